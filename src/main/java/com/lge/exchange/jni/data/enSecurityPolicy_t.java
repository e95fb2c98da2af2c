/*
 * Two policy states, enSecurityPolicy_On with code 0 and enSecurityPolicy_Off with code 1,
 * converted to and from native integer codes.
 */
package com.lge.exchange.jni.data;

@SuppressWarnings("all")
public enum enSecurityPolicy_t {
  enSecurityPolicy_On,
  enSecurityPolicy_Off;

  public final int swigValue() {
    return swigValue;
  }

  public static enSecurityPolicy_t swigToEnum(int swigValue) {
    enSecurityPolicy_t[] swigValues = enSecurityPolicy_t.class.getEnumConstants();
    // Both codes equal their ordinals, so 0 and 1 return here; the && order evaluates the bound
    // checks before the array read.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (enSecurityPolicy_t swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + enSecurityPolicy_t.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private enSecurityPolicy_t() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private enSecurityPolicy_t(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private enSecurityPolicy_t(enSecurityPolicy_t swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    /**
     * Starts at 0 and is advanced by each counted constant during class initialization.
     */
    private static int next = 0;
  }
}
