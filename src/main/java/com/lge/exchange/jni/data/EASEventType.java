/*
 * Maps event constants to int codes and back: swigValue() returns a constant's code and
 * swigToEnum(int) returns the constant for a code. Codes follow declaration order from 0, so
 * ANDROID_EVENT_HTTP is 6 and PUSH_SVC_MAX is 11.
 */
package com.lge.exchange.jni.data;

/**
 * @desc 장치상태값
 */
public enum EASEventType {
	/* EVENT */
	ANDROID_EVENT_NONE(0),
    /**
     * Has no argument, so it takes 1, the counter value left by ANDROID_EVENT_NONE(0). Adding or
     * reordering constants shifts every later code.
     */
    ANDROID_EVENT_START_EAS,
    ANDROID_EVENT_TERMINATE_EAS,
	ANDROID_EVENT_REQUEST_EAS_SVC,

	/* NW EVENT */
	ANDROID_EVENT_NW_NO_SERVICE,
    ANDROID_EVENT_NW_FULL_SERVICE,

    /* HTTP */
    ANDROID_EVENT_HTTP,
    
    /* Call */
    ANDROID_EVENT_CALL_ACTIVATE,
    ANDROID_EVENT_CALL_DEACTIVATE,
    
    /* enable settings data background */
    ANDROID_EVENT_BGDATA_RESTRICTED,
    ANDROID_EVENT_BGDATA_ENABLED,

    PUSH_SVC_MAX;

  public final int swigValue() {
    return swigValue;
  }

  public static EASEventType swigToEnum(int swigValue) {
    EASEventType[] swigValues = EASEventType.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (EASEventType swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + EASEventType.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private EASEventType() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private EASEventType(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private EASEventType(EASEventType swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  /**
   * The counter lives in a nested class because enum constants are built before the enum's own
   * static fields, so the constructors could not read a static field declared in the enum itself.
   */
  private static class SwigNext {
    private static int next = 0;
  }
}
