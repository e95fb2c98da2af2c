/*
 * Two complexity settings carry codes 0 and 2 with nothing at 1, and swigToEnum converts native
 * codes back to these constants.
 */
package com.lge.exchange.jni.data;

@SuppressWarnings("all")
public enum enPasswordComplexity_t {
  enPasswordComplexity_Alphanumeric,
  /**
   * The explicit 2 skips 1, so swigToEnum(1) finds no match and throws.
   */
  enPasswordComplexity_AllowNumericOrAlphanumeric(2);

  public final int swigValue() {
    return swigValue;
  }

  public static enPasswordComplexity_t swigToEnum(int swigValue) {
    enPasswordComplexity_t[] swigValues = enPasswordComplexity_t.class.getEnumConstants();
    // For 2 the array has length 2, so the bound check fails and the scan below finds
    // enPasswordComplexity_AllowNumericOrAlphanumeric.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (enPasswordComplexity_t swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + enPasswordComplexity_t.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private enPasswordComplexity_t() {
    // Gives enPasswordComplexity_Alphanumeric the code 0, the counter's starting value.
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private enPasswordComplexity_t(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private enPasswordComplexity_t(enPasswordComplexity_t swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
