/*
 * Maps the message body kinds NONE, TEXT and HTML to codes 0, 1 and 2 for native calls and back
 * again, using the counter in SwigNext while the constants are built.
 */
package com.lge.exchange.jni.data;

@SuppressWarnings("all")
public enum enEASOOFMsgBodyType_t {
  enEASOOF_MSGBODYTYPE_NONE,
  enEASOOF_MSGBODYTYPE_TEXT,
  enEASOOF_MSGBODYTYPE_HTML;

  public final int swigValue() {
    return swigValue;
  }

  public static enEASOOFMsgBodyType_t swigToEnum(int swigValue) {
    enEASOOFMsgBodyType_t[] swigValues = enEASOOFMsgBodyType_t.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (enEASOOFMsgBodyType_t swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + enEASOOFMsgBodyType_t.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private enEASOOFMsgBodyType_t() {
    // Takes the shared counter and then increments it, so declaration order fixes each code.
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private enEASOOFMsgBodyType_t(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private enEASOOFMsgBodyType_t(enEASOOFMsgBodyType_t swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    /**
     * Kept in a nested class because an enum constructor may not read its own enum's non-constant
     * static fields.
     */
    private static int next = 0;
  }
}
