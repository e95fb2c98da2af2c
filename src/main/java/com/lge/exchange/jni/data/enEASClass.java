/*
 * Pairs each constant with an integer code for native calls, where swigValue returns the code and
 * swigToEnum finds the constant; SwigNext carries the next code while the constants are built.
 */
package com.lge.exchange.jni.data;

@SuppressWarnings("all")
public enum enEASClass {
  EAS_CLASS_NONE(-1),
  EAS_EMAIL_CLASS(0),
  EAS_CALENDAR_CLASS(EAS_EMAIL_CLASS.swigValue()+1),
  EAS_TASKS_CLASS(EAS_EMAIL_CLASS.swigValue()+2),
  EAS_CONTACTS_CLASS(EAS_EMAIL_CLASS.swigValue()+3),
  EAS_DOCUMENT_CLASS(EAS_EMAIL_CLASS.swigValue()+4),
  EAS_GAL_CLASS(EAS_EMAIL_CLASS.swigValue()+5),
  EAS_SMS_CLASS(EAS_EMAIL_CLASS.swigValue()+9),
  /**
   * Takes SwigNext.next, which EAS_SMS_CLASS at 9 left at 10, so this constant's code is 10.
   */
  EAS_MAX_NUM_CLASS;

  public final int swigValue() {
    return swigValue;
  }

  public static enEASClass swigToEnum(int swigValue) {
    enEASClass[] swigValues = enEASClass.class.getEnumConstants();
    // For 0 the slot holds EAS_CLASS_NONE (-1), so this test misses and the scan finds
    // EAS_EMAIL_CLASS; codes 6 to 8 match nothing and throw.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (enEASClass swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + enEASClass.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private enEASClass() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private enEASClass(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private enEASClass(enEASClass swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
