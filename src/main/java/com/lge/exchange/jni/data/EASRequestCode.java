/*
 * Lists request codes as enum constants whose int codes follow declaration order from 0 to 64,
 * with EAS_REQ_MAX last. swigValue() gives the code of a constant and swigToEnum(int) turns a code
 * back into the constant, throwing for codes not listed. Only EAS_REQ_NONE sets its code, so every
 * other code is its position in the list.
 */
package com.lge.exchange.jni.data;

/**
 * @desc 각종 Method 들의 요청 상태 값
 */
public enum EASRequestCode {
	EAS_REQ_NONE(0),

	/* Sync */
	EAS_REQ_SYNC_USER_INIT,
    EAS_REQ_START_INITIALSYNC,
    EAS_REQ_START_FULLSYNC_EMAIL,
    EAS_REQ_START_FULLSYNC_CONTACT,
    EAS_REQ_START_FULLSYNC_CALENDAR,
    EAS_REQ_START_FULLSYNC_TASK,
    EAS_REQ_START_FOLDERSYNC,

	/* Folder 관련 */
    EAS_REQ_START_FOLDERCREATE,
    EAS_REQ_START_FOLDERDELETE,
    EAS_REQ_START_FOLDERUPDATE,

    /* MSG 관련 */
    EAS_REQ_MSG_SENDMAIL,
    EAS_REQ_MSG_REPLY,
    EAS_REQ_MSG_SMARTREPLY,
    EAS_REQ_MSG_FORWARD,
    EAS_REQ_MSG_SMARTFORWARD,
    EAS_REQ_MSG_MEETINGRESPONSE,
    EAS_REQ_MSG_GETATTACHMENT,
	EAS_REQ_MSG_GET_INILINE_ATT,
    EAS_REQ_MSG_MOVEITEMS,
    EAS_REQ_MSG_SEARCH,
	EAS_REQ_MSG_SEARCH_EMAIL,
	EAS_REQ_MSG_SEARCH_EMAIL_CANCEL,
    EAS_REQ_MSG_RESOLVERECIPIENTS,
    EAS_REQ_MSG_VALIDATECERT,
    EAS_REQ_MSG_CANCEL,

    EAS_REQ_MSG_ATTACH_CANCEL,

	/**
	 * Gets 27. A constant added anywhere above raises this code and every later one by one.
	 */
	EAS_REQ_START_PING,
	EAS_REQ_START_PROVISION,
	EAS_REQ_SYNC_CANCEL,

	EAS_REQ_ACCOUNT_CHANGED,
	EAS_REQ_ACCOUNT_DELETED,


	/* Comm Event */
	EAS_REQ_DATA_RECEIVED,
	EAS_REQ_PROCESS_TRANSPORT_ERR,

	/* Chunk 처리 */
	EAS_REQ_PROCESS_NEXT_CHUNK,
	EAS_REQ_TIME_OUT,

	EAS_REQ_PROCESS_TRANSPORT_ERR_FM,
	EAS_REQ_PROVISION_COMPLETE,
	EAS_REQ_PROVISION_CANCEL,
	
	EAS_REQ_SET_RECOVERY_PW,

	/* OOF */
	EAS_REQ_SET_OOF,
	EAS_REQ_GET_OOF,
	EAS_REQ_CANCEL_SET_OOF,
	EAS_REQ_CANCEL_GET_OOF,

	/* ItemOperation */
	EAS_REQ_ITEMOPERATION_FETCH,
	EAS_REQ_ITEMOPERATION_EMPTYFOLDER,
	EAS_REQ_ITEMOPERATION_MOVE,

	EAS_REQ_START_FETCH_EMAIL,
	EAS_REQ_FETCH_CANCEL,
	EAS_REQ_X_MS_RP,

	EAS_REQ_SET_INILINE_ATT,
	EAS_REQ_START_AUTODISCOVER,

	/* IRM */
	EAS_REQ_IRM_SETTINGS,
	
	EAS_REQ_ITEMOPERATION_REMOVEIRM,
	
	EAS_REQ_SMS_RECEIVED,

	/* Sync Schedule */
	EAS_REQ_UPDATE_SYNCSCHEDULE,
	
	/* SMS Setting Value */
	EAS_REQ_UPDATE_SMSSETTING,
	
	EAS_REQ_RUN_INSTANCE,
	EAS_REQ_LOGIN_SETTING_CHANGED,
	
	EAS_REQ_SET_DEVICE_INFO,
	
	EAS_REQ_START_UPSYNC_EMAIL,
	EAS_REQ_START_UPSYNC_CONTACT,
	EAS_REQ_START_UPSYNC_CALENDAR,
	EAS_REQ_START_UPSYNC_TASK,

	/**
	 * Gets 64, one more than EAS_REQ_START_UPSYNC_TASK, so it equals the number of constants
	 * before it.
	 */
	EAS_REQ_MAX;

  public final int swigValue() {
    return swigValue;
  }

  public static EASRequestCode swigToEnum(int swigValue) {
    EASRequestCode[] swigValues = EASRequestCode.class.getEnumConstants();
    // The index check works because codes match ordinals. For 64 the lookup hits EAS_REQ_MAX
    // directly, while 65 fails the length test, finds no match in the loop and throws.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (EASRequestCode swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + EASRequestCode.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private EASRequestCode() {
    this.swigValue = SwigNext.next++;
  }

  /**
   * Sets the code explicitly and moves the shared counter to one past it; the next constant
   * without an argument then reads that counter.
   */
  @SuppressWarnings("unused")
  private EASRequestCode(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private EASRequestCode(EASRequestCode swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
