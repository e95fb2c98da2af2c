/*
 * Gives recipient kinds the codes 0, 1 and 2, where the later two are derived from
 * RECIPIENT_TYPE_NONE, and converts native codes back to constants.
 */
package com.lge.exchange.jni.data;

@SuppressWarnings("all")
public enum enRecipientType {
  RECIPIENT_TYPE_NONE(0),
  /**
   * Reading RECIPIENT_TYPE_NONE here is legal because it is constructed earlier; its code 0 plus 1
   * gives 1.
   */
  RECIPIENT_TYPE_CONTACT(RECIPIENT_TYPE_NONE.swigValue()+1),
  RECIPIENT_TYPE_GAL(RECIPIENT_TYPE_NONE.swigValue()+2);

  public final int swigValue() {
    return swigValue;
  }

  public static enRecipientType swigToEnum(int swigValue) {
    enRecipientType[] swigValues = enRecipientType.class.getEnumConstants();
    // Codes equal ordinals, so 0 to 2 resolve by index.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (enRecipientType swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    // Any code outside 0 to 2 reaches this throw.
    throw new IllegalArgumentException("No enum " + enRecipientType.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private enRecipientType() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private enRecipientType(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private enRecipientType(enRecipientType swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
