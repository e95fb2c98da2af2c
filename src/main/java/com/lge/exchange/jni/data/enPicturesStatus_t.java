/*
 * Maps picture retrieval outcomes to the native codes -1, 1, 173, 174 and 175 and back, with every
 * code set explicitly rather than counted.
 */
package com.lge.exchange.jni.data;

@SuppressWarnings("all")
public enum enPicturesStatus_t {
  PICTURES_ERROR(-1),
  PICTURES_RETRIEVE_SUCCESS(1),
  PICTURES_NOT_EXIST(1+172),
  PICTURES_EXCEED_MAX_SIZE(1+173),
  PICTURES_EXCEED_MAX_NUM(1+174);

  public final int swigValue() {
    return swigValue;
  }

  public static enPicturesStatus_t swigToEnum(int swigValue) {
    enPicturesStatus_t[] swigValues = enPicturesStatus_t.class.getEnumConstants();
    // Only 1 is found by index, because slot 1 holds PICTURES_RETRIEVE_SUCCESS; -1 and 173 to 175
    // need the scan.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (enPicturesStatus_t swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    // Codes 0, 2 to 172 and anything above 175 have no constant and throw.
    throw new IllegalArgumentException("No enum " + enPicturesStatus_t.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private enPicturesStatus_t() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private enPicturesStatus_t(int swigValue) {
    this.swigValue = swigValue;
    // Leaves the counter one past the last explicit code, which is 176 after
    // PICTURES_EXCEED_MAX_NUM.
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private enPicturesStatus_t(enPicturesStatus_t swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
