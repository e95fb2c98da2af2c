/*
 * Holds three states with codes 0 to 2 in declaration order, and swigToEnum turns a native code
 * back into its state.
 */
package com.lge.exchange.jni.data;

@SuppressWarnings("all")
public enum enOofState_t {
  enOofState_Disabled,
  enOofState_Global,
  enOofState_TimeBased;

  public final int swigValue() {
    return swigValue;
  }

  public static enOofState_t swigToEnum(int swigValue) {
    enOofState_t[] swigValues = enOofState_t.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (enOofState_t swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + enOofState_t.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private enOofState_t() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private enOofState_t(int swigValue) {
    this.swigValue = swigValue;
    // Any later constant declared without a value would get swigValue+1 from here.
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private enOofState_t(enOofState_t swigEnum) {
    this.swigValue = swigEnum.swigValue;
    // Copies another constant's code, so two constants would share one code and the scan would
    // return the first of them.
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
