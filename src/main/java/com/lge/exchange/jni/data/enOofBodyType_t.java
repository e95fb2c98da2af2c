/*
 * Carries codes 0, 1 and 2 for enOofBodyType_None, _Text and _HTML, and converts between those
 * codes and the constants for native calls.
 */
package com.lge.exchange.jni.data;

@SuppressWarnings("all")
public enum enOofBodyType_t {
  enOofBodyType_None,
  enOofBodyType_Text,
  enOofBodyType_HTML;

  public final int swigValue() {
    return swigValue;
  }

  public static enOofBodyType_t swigToEnum(int swigValue) {
    enOofBodyType_t[] swigValues = enOofBodyType_t.class.getEnumConstants();
    // The bound checks run first, so a negative or too-large code never indexes the array; 3 fails
    // them, misses in the scan and throws.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (enOofBodyType_t swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + enOofBodyType_t.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private enOofBodyType_t() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private enOofBodyType_t(int swigValue) {
    this.swigValue = swigValue;
    // Resets the counter so that constants declared later continue from this value.
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private enOofBodyType_t(enOofBodyType_t swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
