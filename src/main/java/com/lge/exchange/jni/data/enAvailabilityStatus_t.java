/*
 * Maps availability results to the sparse int codes -1, 1 and 160 to 163, and back through
 * swigValue() and swigToEnum(int).
 */
package com.lge.exchange.jni.data;

public enum enAvailabilityStatus_t {
    AVAILABILITY_ERROR(-1),
    AVAILABILITY_RETRIEVE_SUCCESS(1),        /* Free/busy retrieved */
    AVAILABILITY_EXCEED_100_RECIPIENTS(160), /* Too many recipients */
    AVAILABILITY_EXCEED_20_DISTRIBUTION(161),/* Too many distribution lists */
    AVAILABILITY_RETRIEVE_FAIL_BY_TIMEOUT(162),/* Fail to Retrieve free/busy */
    AVAILABILITY_CANNOT_RETRIEVE(163),       /* Cannot Retrieve free/busy */
    ;

  public final int swigValue() {
    return swigValue;
  }

  public static enAvailabilityStatus_t swigToEnum(int swigValue) {
    enAvailabilityStatus_t[] swigValues = enAvailabilityStatus_t.class.getEnumConstants();
    // Codes here don't match ordinals. 1 passes this check because index 1 holds code 1. 160 lies
    // past the six-entry array and is found by the loop. 0 reaches index 0, sees -1 there and
    // falls through to the throw.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (enAvailabilityStatus_t swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + enAvailabilityStatus_t.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private enAvailabilityStatus_t() {
    this.swigValue = SwigNext.next++;
  }

  /**
   * Each constant passes its code explicitly; this constructor stores it and moves the counter to
   * one past it.
   */
  @SuppressWarnings("unused")
  private enAvailabilityStatus_t(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private enAvailabilityStatus_t(enAvailabilityStatus_t swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
