/*
 * The settings command types None, Get and Set carry codes 0, 1 and 2 in declaration order and
 * convert back from native codes through swigToEnum.
 */
package com.lge.exchange.jni.data;

@SuppressWarnings("all")
public enum enSettingsCmdType_t {
  enSettingsCmd_None,
  enSettingsCmd_Get,
  enSettingsCmd_Set;

  public final int swigValue() {
    return swigValue;
  }

  public static enSettingsCmdType_t swigToEnum(int swigValue) {
    enSettingsCmdType_t[] swigValues = enSettingsCmdType_t.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (enSettingsCmdType_t swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    // Any code other than 0 to 2 throws, since neither the index nor the scan matches.
    throw new IllegalArgumentException("No enum " + enSettingsCmdType_t.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private enSettingsCmdType_t() {
    // The post-increment gives this constant the current counter value and leaves the next one for
    // the following constant.
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private enSettingsCmdType_t(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private enSettingsCmdType_t(enSettingsCmdType_t swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
