/*
 * Maps enFALSE and enTRUE to the ints 0 and 1 and back.
 */
package com.lge.exchange.jni.data;

public enum enBOOL_t {
    enFALSE(0),
    /**
     * Has no argument, so it takes 1 from the counter set by enFALSE(0).
     */
    enTRUE,

    ;

  public final int swigValue() {
    return swigValue;
  }

  /** Unknown values map to enFALSE. */
  public static enBOOL_t swigToEnum(int swigValue) {
    enBOOL_t[] swigValues = enBOOL_t.class.getEnumConstants();
    // Both codes match their index. Any other int, such as 5 or -1, fails here, finds nothing in
    // the loop and ends at enFALSE instead of an exception.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (enBOOL_t swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    return enFALSE;
  }

  @SuppressWarnings("unused")
  private enBOOL_t() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private enBOOL_t(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private enBOOL_t(enBOOL_t swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
