/*
 * Gives each command constant an integer code for native calls and maps codes back to constants;
 * with no explicit values, every code equals the ordinal, from 0 for enItem_Add to 6 for
 * enFolder_Change.
 */
package com.lge.exchange.jni.data;

@SuppressWarnings("all")
public enum enEASCmd_t {
  enItem_Add,
  enItem_Delete,
  enItem_Change,
  enItem_Fetch,
  enFolder_Add,
  enFolder_Delete,
  enFolder_Change;

  public final int swigValue() {
    return swigValue;
  }

  public static enEASCmd_t swigToEnum(int swigValue) {
    enEASCmd_t[] swigValues = enEASCmd_t.class.getEnumConstants();
    // Since codes match ordinals, 0 to 6 resolve here by direct index; any other code also finds
    // nothing in the scan below and throws.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (enEASCmd_t swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + enEASCmd_t.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private enEASCmd_t() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private enEASCmd_t(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private enEASCmd_t(enEASCmd_t swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
