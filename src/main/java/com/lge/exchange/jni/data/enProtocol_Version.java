/*
 * Lists protocol version constants in ascending order with codes 0 to 6 taken from the counter, so
 * reordering or inserting a constant changes the codes that native code receives.
 */
package com.lge.exchange.jni.data;

@SuppressWarnings("all")
public enum enProtocol_Version {
  EAS_PROTOCOL_VER_2_5,
  EAS_PROTOCOL_VER_12_0,
  EAS_PROTOCOL_VER_12_1,
  EAS_PROTOCOL_VER_14_0,
  EAS_PROTOCOL_VER_14_1,
  EAS_PROTOCOL_VER_16_0,
  EAS_PROTOCOL_VER_16_1;

  public final int swigValue() {
    return swigValue;
  }

  public static enProtocol_Version swigToEnum(int swigValue) {
    enProtocol_Version[] swigValues = enProtocol_Version.class.getEnumConstants();
    // Each code from 0 to 6 sits at its own ordinal, so lookups succeed by index; 7 or -1 fall
    // through and throw.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (enProtocol_Version swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + enProtocol_Version.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private enProtocol_Version() {
    // The first constant gets 0 and each later one the next integer.
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private enProtocol_Version(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private enProtocol_Version(enProtocol_Version swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
