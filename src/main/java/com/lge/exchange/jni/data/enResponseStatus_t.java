/*
 * Maps response outcomes to native codes and back: RESPONSE_ERROR is -1, and each later constant
 * adds one to the previous constant's code, giving 1, 2, 3 and 4.
 */
package com.lge.exchange.jni.data;

@SuppressWarnings("all")
public enum enResponseStatus_t {
  RESPONSE_ERROR(-1),
  RESPONSE_RESOLVE_SUCCES(1),
  RESPONSE_AMBIGUOUS_ALL(1+RESPONSE_RESOLVE_SUCCES.swigValue()),
  RESPONSE_AMBIGUOUS_PARTIAL(1+RESPONSE_AMBIGUOUS_ALL.swigValue()),
  /**
   * 1 plus RESPONSE_AMBIGUOUS_PARTIAL's 3 gives 4.
   */
  RESPONSE_CANNOT_RESOLVE(1+RESPONSE_AMBIGUOUS_PARTIAL.swigValue());

  public final int swigValue() {
    return swigValue;
  }

  public static enResponseStatus_t swigToEnum(int swigValue) {
    enResponseStatus_t[] swigValues = enResponseStatus_t.class.getEnumConstants();
    // Codes 1 to 4 sit at matching ordinals and resolve by index; -1 fails the bound check and the
    // scan finds RESPONSE_ERROR, while 0 throws.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (enResponseStatus_t swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + enResponseStatus_t.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private enResponseStatus_t() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private enResponseStatus_t(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private enResponseStatus_t(enResponseStatus_t swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
