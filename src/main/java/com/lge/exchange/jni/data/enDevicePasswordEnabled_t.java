/*
 * Maps the two device password constants to fixed ints, enDevicePasswordEnabled_On to 0 and
 * enDevicePasswordEnabled_Off to 1, and back.
 */
package com.lge.exchange.jni.data;

/**
 * enum enDevicePasswordEnabled_t Custom data type
 */
public enum enDevicePasswordEnabled_t {
    enDevicePasswordEnabled_On(0),
    enDevicePasswordEnabled_Off(1),

    ;

  public final int swigValue() {
    return swigValue;
  }

  public static enDevicePasswordEnabled_t swigToEnum(int swigValue) {
    enDevicePasswordEnabled_t[] swigValues = enDevicePasswordEnabled_t.class.getEnumConstants();
    // Both codes equal their ordinals, so 0 and 1 always resolve here. Any other int, including 2,
    // misses in the loop and throws IllegalArgumentException.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (enDevicePasswordEnabled_t swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + enDevicePasswordEnabled_t.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private enDevicePasswordEnabled_t() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private enDevicePasswordEnabled_t(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private enDevicePasswordEnabled_t(enDevicePasswordEnabled_t swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  /**
   * Holds the code given in the constant's declaration, so swapping the two declarations would not
   * change their ints.
   */
  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
