/*
 * Gives each operation constant an int code, from 0 for EAS_OPERATION_NONE up to 5 for
 * EAS_OPERATION_MAX, and converts between code and constant with swigValue() and swigToEnum(int).
 */
package com.lge.exchange.jni.data;

/**
 * @desc 각종 요소들의 상태를 표현하는 상태값 리스트
 */
public enum EASOperation {
    EAS_OPERATION_NONE(0),
    EAS_OPERATION_ADD,
    EAS_OPERATION_CHANGE,
    EAS_OPERATION_DELETE,
    EAS_OPERATION_EMAIL_LIST_UPDATE,

    EAS_OPERATION_MAX;

  public final int swigValue() {
    return swigValue;
  }

  public static EASOperation swigToEnum(int swigValue) {
    EASOperation[] swigValues = EASOperation.class.getEnumConstants();
    // Codes equal ordinals here, so a code such as 3 is found by index as EAS_OPERATION_DELETE.
    // The loop below runs only for codes outside 0..5, and those then throw.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (EASOperation swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + EASOperation.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private EASOperation() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private EASOperation(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private EASOperation(EASOperation swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
