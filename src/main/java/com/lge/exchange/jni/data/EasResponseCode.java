/*
 * Lists response codes as constants whose int codes run from 0 in declaration order, so
 * EAS_RESP_SESSION_FAIL is 2 and EAS_RESP_NETWORK_ERROR is 16. swigValue() reads a constant's code
 * and swigToEnum(int) maps an int back, throwing IllegalArgumentException when no constant carries
 * it. Constants with the EN_EAS_ or EAS_CLIENT_ prefix are numbered the same way and continue the
 * sequence.
 */
package com.lge.exchange.jni.data;

/**
 * @desc Client <-> Server 문서 통신과정에서 발생하는 상태값
 */
public enum EasResponseCode {
	EAS_RESP_NONE(0),
	EAS_RESP_SESSION_SUCCESSFUL,
	EAS_RESP_SESSION_FAIL,
	EAS_RESP_DEV_WIPED,
	EAS_RESP_DEV_WIPED_ALREADY,

    EAS_RESP_GET_ATTACHMENT_STARTED,
    EAS_RESP_GET_ATTACHMENT_SUCCESS,
    EAS_RESP_INSUFFICIENT_STORAGE,

    EAS_RESP_FOLDERCREATE_ALREADY_EXIST,
    EAS_RESP_FOLDERCREATE_PARENT_NOT_FOUND,
    EAS_RESP_FOLDER_ACCESS_DENIED,
    EAS_RESP_FOLDER_SPECIFIED_SPECIAL_FOLDER,
    EAS_RESP_FOLDER_NON_EXISTENT,
    EAS_RESP_MOVEITEMS_SAME_DST_SRC,
    EAS_RESP_MOVEITEMS_SAME_ITEM_NAME_EXIST,

    EAS_RESP_SEARCH_INVALID_REQUEST,

	/**
	 * Gets 16 because the fifteen constants after EAS_RESP_NONE above take 1 to 15.
	 */
	EAS_RESP_NETWORK_ERROR,
	EAS_RESP_AUTH_FAIL,
	EAS_RESP_SPECIFIED_URI_NOT_FOUND,
	EAS_RESP_SSL_CONN_REQUIRED,
	EAS_RESP_SERVER_MAILBOX_FULL,
	EAS_RESP_SESSION_CANCELLED,
	EAS_RESP_SERVER_IS_BUSY,
	EAS_RESP_INTERNAL_SERVER_ERROR,
	EAS_RESP_SERVICE_NOT_SUPPORTED,
	EAS_RESP_PROXY_INVALID,
	EAS_RESP_FOLDERUPDATE_ALREADY_EXIST,

	EAS_RESP_PROVISION_INPUT_PASSCODE,
	EAS_RESP_PROVISION_CHANGE_POLICY,
	EAS_RESP_PROVISION_FAIL,
	EAS_RESP_PROVISION_NEEDED,

	EAS_RESP_FATAL_ERROR,
	EAS_RESP_TOO_LARGE_ATTACHEDFILE,
	EAS_RESP_ACCPT_ALLCERT,
	EN_EAS_RESP_ITEMOPERATION_DOCURIBAD,
	EN_EAS_RESP_ITEMOPERATION_DOCACCESSDENIED,
	EN_EAS_RESP_ITEMOPERATION_MAILOPTIONINVALID,
	EN_EAS_RESP_ITEMOPERATION_DOCBYTERANGEINVALID,
	EN_EAS_RESP_ITEMOPERATION_DOCDATALARGE,
	EN_EAS_RESP_SEARCH_CONNECTION_FAILED,
	EN_EAS_RESP_SEARCH_BADLINK,
	EN_EAS_RESP_ITEMOPERATION_DOC_EMPTY_FILE,
	EN_EAS_RESP_AUTODISCOVER_ERROR,
	EN_EAS_RESP_X_MS_RP,

	EN_EAS_RESP_MAXIMUM_DEVICE_REACHED,

	EN_EAS_RESP_COMMON_STATUS_SERVER_ERROR,
	
	EN_EAS_RESP_MOVE_INVALID_DEST_FOLDER,

	EN_EAS_RESP_SEND_SMS,

	EN_EAS_RESP_ITEMOPERATION_FETCH_REMOVEIRM_FAILURE,

	EAS_RESP_IRM_FEATURE_DISABLED,
	EAS_RESP_IRM_TRANSIENT_ERROR,
	EAS_RESP_IRM_PERMANENT_ERROR,
	EAS_RESP_IRM_INVALID_TEMPLATEID,
	EAS_RESP_IRM_OPERATION_NOTPERMITTED,
	EAS_RESP_CLIENT_CERT_ERROR,
	EAS_RESP_CERT_SERVER_ERROR ,
	EAS_RESP_PING_EXCEEDMAXFOLDERS,
	EAS_RESP_DEVICE_BLOCKED,
	EAS_RESP_CONNECT_TIMED_OUT,
	EAS_RESP_CANCELED_ERROR,
	EAS_RESP_REQUEST_FAILURE,

	EAS_RESP_PROTOCOL_VERSION_UNSUPPORTED,

	EAS_CLIENT_UNKNOWN_HOST,
	EAS_CLIENT_SOCKET_EXCEPTION,
	
	EAS_RESP_PERMANENT_SERVER_ERROR,
	EAS_RESP_SSL_ERROR_CCMODE,
	EAS_RESP_BOX_SYNCKEY_MISMATCH,
	EAS_RESP_ACCOUNT_ONLY_WIPE,

	/**
	 * Gets one more than EAS_RESP_ACCOUNT_ONLY_WIPE, so its code is the count of constants before
	 * it.
	 */
	EAS_RESP_MAX;

  public final int swigValue() {
    return swigValue;
  }

  public static EasResponseCode swigToEnum(int swigValue) {
    EasResponseCode[] swigValues = EasResponseCode.class.getEnumConstants();
    // Fast path: since codes equal ordinals, a valid code indexes straight to its constant. Only
    // negative codes or codes above EAS_RESP_MAX reach the loop, and they then end in the throw.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (EasResponseCode swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + EasResponseCode.class + " with value " + swigValue);
  }

  /**
   * Every constant without an argument uses this constructor: it takes the counter and advances
   * it, so each value follows the previous constant's code.
   */
  @SuppressWarnings("unused")
  private EasResponseCode() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private EasResponseCode(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private EasResponseCode(EasResponseCode swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  /**
   * Set at construction and never changed; swigValue() returns this value, not the ordinal.
   */
  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
