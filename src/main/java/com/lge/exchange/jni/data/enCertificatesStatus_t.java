/*
 * Maps certificate status constants to the sparse int codes -1, 1 and 7 to 9, and back through
 * swigValue() and swigToEnum(int).
 */
package com.lge.exchange.jni.data;

public enum enCertificatesStatus_t {
    CERTIFICATES_ERROR(-1),
    CERTIFICATES_SUCCESS(1),                 /* Success */
    CERTIFICATES_NOT_EXIST(7),
    CERTIFICATES_NOT_RETURNED(8),            /* No certificates returned */
    CERTIFICATES_EXPANSION_FAILED(9),        /* Certificates expansion failed*/

    ;
	  public final int swigValue() {
	    return swigValue;
	  }

	  public static enCertificatesStatus_t swigToEnum(int swigValue) {
	    enCertificatesStatus_t[] swigValues = enCertificatesStatus_t.class.getEnumConstants();
	    // Only 1 resolves by index here, since index 1 holds CERTIFICATES_SUCCESS. 7, 8 and 9 lie
	    // past the five-entry array and come from the loop. Codes such as 0 or 2 find a different
	    // code at their index, miss in the loop and reach the throw.
	    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
	      return swigValues[swigValue];
	    for (enCertificatesStatus_t swigEnum : swigValues)
	      if (swigEnum.swigValue == swigValue)
	        return swigEnum;
	    throw new IllegalArgumentException("No enum " + enCertificatesStatus_t.class + " with value " + swigValue);
	  }

	  @SuppressWarnings("unused")
	  private enCertificatesStatus_t() {
	    this.swigValue = SwigNext.next++;
	  }

	  /**
	   * Stores the explicit code and moves the counter past it; every constant here passes a code.
	   */
	  @SuppressWarnings("unused")
	  private enCertificatesStatus_t(int swigValue) {
	    this.swigValue = swigValue;
	    SwigNext.next = swigValue+1;
	  }

	  @SuppressWarnings("unused")
	  private enCertificatesStatus_t(enCertificatesStatus_t swigEnum) {
	    this.swigValue = swigEnum.swigValue;
	    SwigNext.next = this.swigValue+1;
	  }

	  private final int swigValue;

	  private static class SwigNext {
	    private static int next = 0;
	  }

}
