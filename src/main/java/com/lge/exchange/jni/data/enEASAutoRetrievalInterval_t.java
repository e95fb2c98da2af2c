/*
 * Maps retrieval interval constants to the ints 0 to 9, with INIT_VALUE as 0 and INTERVAL_24HOUR
 * as 9, and back through swigValue() and swigToEnum(int).
 */
package com.lge.exchange.jni.data;

public enum enEASAutoRetrievalInterval_t {
	INIT_VALUE(0),
	INTERVAL_5MIN(1),
	INTERVAL_10MIN(2),
	INTERVAL_15MIN(3),
	INTERVAL_30MIN(4),
	INTERVAL_1HOUR(5),
	INTERVAL_2HOUR(6),
	INTERVAL_4HOUR(7),
	INTERVAL_8HOUR(8),
	INTERVAL_24HOUR(9),

    ;

  public final int swigValue() {
    return swigValue;
  }

  public static enEASAutoRetrievalInterval_t swigToEnum(int swigValue) {
    enEASAutoRetrievalInterval_t[] swigValues = enEASAutoRetrievalInterval_t.class.getEnumConstants();
    // Each explicit code equals its ordinal, so 0 to 9 resolve by index; for example, 4 gives
    // INTERVAL_30MIN. 10 or -1 goes through the loop without a match and throws.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (enEASAutoRetrievalInterval_t swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + enEASAutoRetrievalInterval_t.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private enEASAutoRetrievalInterval_t() {
    this.swigValue = SwigNext.next++;
  }

  /**
   * Each constant passes its code, so the values do not depend on the counter.
   */
  @SuppressWarnings("unused")
  private enEASAutoRetrievalInterval_t(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private enEASAutoRetrievalInterval_t(enEASAutoRetrievalInterval_t swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
