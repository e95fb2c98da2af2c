/*
 * Declares the Java side of a native bridge: a static initializer loads three shared libraries,
 * and every method after it is a static native entry point with no Java body. Native structures
 * mostly cross the boundary as long handles, which the new_ methods return, the field-named _set
 * and _get methods take, and the matching delete_ methods take back. Most field accessors take
 * both the handle and a Java object of the struct's class, so callers supply the pair together.
 * The libraries load when the class initializes, so the first reference to any member triggers all
 * three loads before any native method can run.
 */
package com.lge.exchange.jni;

import com.lge.exchange.log.EasLog;

public class NativeMethodCaller {

	static {
		// The libraries load in this fixed order during class initialization. If one is missing,
		// System.loadLibrary throws UnsatisfiedLinkError and the later loads and log lines are
		// skipped. The class is then left in an error state, so every later reference to it fails
		// with NoClassDefFoundError.
		System.loadLibrary("WbxmlParser");
		// This line is reached only after the load above returns, so the log shows how far loading
		// got.
		EasLog.i("WbxmlParser--- Load WbxmlParser Library Completed");
		
		System.loadLibrary("ExchangeActiveSync");
		EasLog.i("InterfaceForEmail--- Load ExchangeActiveSync Library Completed");
		
		// This is the last load, and class initialization finishes only after it returns. No
		// native method here can be called before all three libraries are loaded.
		System.loadLibrary("EASInterface");
		EasLog.i("InterfaceForEmail--- Load EmailInterface Library Completed");
	}
	
	/**
	 * key is an arbitrary Object, and req_code is a plain int. The last argument is a long handle
	 * of the kind new_stEASRequestData_t returns. Nothing on the Java side frees that handle, so
	 * the caller still holds it after this returns.
	 */
	public static final native void requestEASService(
			Object key, int req_code, long parameter_instance_of_stEASRequestData_t);
	
	/**
	 * Takes only an account id and returns nothing, so a caller gets no result from this call.
	 */
	public static final native void logEmailContent(int accountid);
	
	/**
	 * The level is a bare int, and no range is checked on the Java side. getMemLeakReport below
	 * returns its report as a single int, not as text.
	 */
	public static final native void enableMemTool(int iLevel);
	
	public static final native int getMemLeakReport();
	
	/**
	 * Takes a handle of the kind new_stEASSettingData_t returns and gives back a Java String. This
	 * call does not free the handle on the Java side.
	 */
	public static final native String getJavaString(long instance_of_stEASSettingData_t);
	
	// Setting EMCLogInterface Methods.
	public static final native void enablePkgLog(int pkid);
	/**
	 * pkid uses the same id that enablePkgLog takes, and status is a plain int, not a boolean.
	 */
	public static final native void updatePkgLogStatus(int pkid, int status);
	/**
	 * The limit is an int, so a size above Integer.MAX_VALUE cannot be passed.
	 */
	public static final native void setPkgLogLimit(int size);
	/**
	 * Returns the whole package-log setting as one int, not one value per package.
	 */
	public static final native int getPkgLogSetting();
	public static final native void setLibaryLogOn(boolean isOn);
	/**
	 * Like setLibaryLogOn above, this takes a single boolean switch and returns nothing.
	 */
	public static final native void LoggingEnableEAS(boolean isOn);
	
	/**
	 * size is a separate long, not read from buffer.length, so it can differ from the array's
	 * length. The int result is returned to the caller.
	 */
	public static final native int dataCB(int stream_handle, byte[] buffer, long size, long type);
	
	/**
	 * Carries a progress value as an int together with a response handle of the kind
	 * new_stEASResponseData_t returns.
	 */
	public static final native void progressCB(int whose_progress, int req_code, int value, long instance_of_stEASResponseData_t);
	
	/**
	 * Being static synchronized, concurrent stopCB calls wait on the NativeMethodCaller.class
	 * monitor. The other natives here are not synchronized and do not wait on it. status_code is a
	 * String, while reason_code and cmd_type are ints.
	 */
	public static final synchronized native void stopCB(int stream_handle, int reason_code, 
			String status_code, int cmd_type, long instance_of_stEASResponseData_t);
	
	/**
	 * Takes the stream handle used by dataCB and stopCB, plus one raw long value.
	 */
	public static final native void destroyCB(int stream_handle, long data);
	
	/**
	 * set_EASSettingData and get_EASSettingData share the same int key. get_EASSettingData returns
	 * a raw long, not a Java object.
	 */
	public static final native void set_EASSettingData(int key, long data);
	
	public static final native long get_EASSettingData(int key);
	
	
	
	/**
	 * Both counts go in as ints, and the outcome comes back only as a boolean.
	 */
	public static final native boolean ProcessEASResetSyncStatus(int totalAccount, int orient);
	
	
	
	/**
	 * The Java side does not check the handle, so any long reaches native code exactly as given.
	 */
	public static final native void delete_stEASSettingData_t(long instance_of_stEASSettingData_t);
	
	/**
	 * Returns a raw long handle. The Java side keeps no copy, so the caller must hold on to it to
	 * pass it to delete_stEASSettingData_t later.
	 */
	public static final native long new_stEASSettingData_t();
	
	
	/**
	 * Takes a handle of the kind new_stEASRequestOOFData_t returns. No Java-side reference is
	 * cleared here.
	 */
	public static final native void delete_stEASRequestOOFData_t(long instance_of_stEASRequestOOFData_t);
	
	/**
	 * The OOF flag setters take an int state rather than a boolean, so any int value is passed
	 * through unchanged.
	 */
	public static final native void stEASRequestOOFData_t_bActivateOOF_set(
			long instance_of_stEASRequestOOFData_t, stEASRequestOOFData_t oofData, int state);
	
	public static final native void stEASRequestOOFData_t_bToInternalEnabled_set(
			long instance_of_stEASRequestOOFData_t, stEASRequestOOFData_t oofData, int state);
	
	public static final native void stEASRequestOOFData_t_bToExternalKnownEnabled_set(
			long instance_of_stEASRequestOOFData_t, stEASRequestOOFData_t oofData, int state);
	
	public static final native void stEASRequestOOFData_t_bToExternalUnknownEnabled_set(
			long instance_of_stEASRequestOOFData_t, stEASRequestOOFData_t oofData, int state);
	
	/**
	 * Start time text and its length are set by separate calls. Nothing here derives
	 * ulStartTimeLen from the string, so setting one does not set the other.
	 */
	public static final native void stEASRequestOOFData_t_pcStartTime_set(
			long instance_of_stEASRequestOOFData_t, stEASRequestOOFData_t oofData, String startTime);
	
	public static final native void stEASRequestOOFData_t_ulStartTimeLen_set(
			long instance_of_stEASRequestOOFData_t, stEASRequestOOFData_t oofData, long length);
	
	/**
	 * Like the start time, the end time pairs with ulEndTimeLen_set, which must be called on its
	 * own.
	 */
	public static final native void stEASRequestOOFData_t_pcEndTime_set(
			long instance_of_stEASRequestOOFData_t, stEASRequestOOFData_t oofData, String endTime);
	
	public static final native void stEASRequestOOFData_t_ulEndTimeLen_set(
			long instance_of_stEASRequestOOFData_t, stEASRequestOOFData_t oofData, long length);
	
	/**
	 * Each reply message setter here has a matching Len setter that takes a long. The Java side
	 * never computes that length.
	 */
	public static final native void stEASRequestOOFData_t_pcReplyMsgToInternal_set(
			long instance_of_stEASRequestOOFData_t, stEASRequestOOFData_t oofData, String replyMsgToInternal);
	
	public static final native void stEASRequestOOFData_t_ulReplyMsgToInternalLen_set(
			long instance_of_stEASRequestOOFData_t, stEASRequestOOFData_t oofData, long length);
	
	public static final native void stEASRequestOOFData_t_pcReplyMsgToExternalKnown_set(
			long instance_of_stEASRequestOOFData_t, stEASRequestOOFData_t oofData, String replyMsgToExternalKnown);
	
	public static final native void stEASRequestOOFData_t_ulReplyMsgToExternalKnownLen_set(
			long instance_of_stEASRequestOOFData_t, stEASRequestOOFData_t oofData, long length);
	
	/**
	 * The parameter name keeps its spelling as written. The argument itself is an ordinary String.
	 */
	public static final native void stEASRequestOOFData_t_pcReplyMsgToExternalUnknown_set(
			long instance_of_stEASRequestOOFData_t, stEASRequestOOFData_t oofData, String replyMsgToExternalUnknwon);
	
	public static final native void stEASRequestOOFData_t_ulReplyMsgToExternalUnknownLen_set(
			long instance_of_stEASRequestOOFData_t, stEASRequestOOFData_t oofData, long length);
	
	/**
	 * Body types go in as ints, one setter for each audience, plus one for reading the server's
	 * OOF settings.
	 */
	public static final native void stEASRequestOOFData_t_enToInternalBodyType_set(
			long instance_of_stEASRequestOOFData_t, stEASRequestOOFData_t oofData, int bodyType);
	
	public static final native void stEASRequestOOFData_t_enToExternalKnownBodyType_set(
			long instance_of_stEASRequestOOFData_t, stEASRequestOOFData_t oofData, int bodyType);
	
	public static final native void stEASRequestOOFData_t_enToExternalUnknownBodyType_set(
			long instance_of_stEASRequestOOFData_t, stEASRequestOOFData_t oofData, int bodyType);
	
	public static final native void stEASRequestOOFData_t_enBodyTypeForRetrievingServerOOF_set(
			long instance_of_stEASRequestOOFData_t, stEASRequestOOFData_t oofData, int bodyType);

	
	// INPUT, OUTPUT
	public static final native long new_stEASRequestOOFData_t();	
	
	/**
	 * Takes two raw handles: the cert structure first, the request data second. No wrapper objects
	 * are passed.
	 */
	public static final native void EASValidateCertRequestData_Values_set( long instance_of_stValidCert_t, 
			long instance_of_stEASRequestData_t);
	/**
	 * Sets every recipient value in a single call on one handle. Unlike the field setters, it
	 * takes no wrapper object. The flag and both maximums are ints.
	 */
	public static final native void EASResolveRecipientRequestData_Values_set( long instance_of_stEASResolveRecipient_t, 
			String displayName, String recipientAddress, String collectionId, int certRetrievalFlag,
			int maxCert, int maxPicure);
	
	/**
	 * Returns a Java object of type stEASResolveRecipientElements_t built from a response handle,
	 * not a raw long.
	 */
	public static final native stEASResolveRecipientElements_t getEASResolceRcipientElements_t(long instance_of_stEASResponseData_t);
	
	// input
	public static final native long new_stEASRequestData_t();
	
	/**
	 * Takes a handle of the kind new_stEASRequestData_t returns. This is the release counterpart
	 * that requestEASService itself never calls.
	 */
	public static final native void delete_stEASRequestData_t(long instance_of_stEASRequestData_t);
	
	/**
	 * The command payload is another raw long handle. The Java side does not track it, so its
	 * lifetime is separate from the request handle.
	 */
	public static final native void stEASRequestData_t_pvCmd_set(
			long instance_of_stEASRequestData_t, stEASRequestData_t requestData, long instanceOfStSmbPath_t);
	
	/**
	 * The thread key is an arbitrary Object. stEASRequestData_t_stThreadKey_get further down
	 * returns an Object through the same handle and wrapper pair.
	 */
	public static final native void stEASRequestData_t_stThreadKey_set(
			long instance_of_stEASRequestData_t, stEASRequestData_t requestData, Object threadkey);
	
	public static final native void stEASRequestData_t_enReqCode_set(
			long instance_of_stEASRequestData_t, stEASRequestData_t requestData, int reqCode);
	
	/**
	 * Takes a handle of the kind new_stEASRequestOOFData_t returns, alongside its wrapper object.
	 * The getter below gives back only the raw long.
	 */
	public static final native void stEASRequestData_t_pstEASOOFData_set(
			long instance_of_stEASRequestData_t, stEASRequestData_t requestData, long typeofstEASOOFData, 
			stEASRequestOOFData_t instance_of_stEASRequestOOFData_t);
	
	public static final native long stEASRequestData_t_pstEASOOFData_get(
			long instance_of_stEASRequestData_t, stEASRequestData_t requestData);
	
	public static final native void stEASRequestData_t_bSMSEnabled_set(
			long instance_of_stEASRequestData_t, stEASRequestData_t requestData, boolean bSMSEnabled);
	
	/**
	 * The IRM template id goes in as a String. No separate length setter is declared for it.
	 */
	public static final native void stEASRequestData_t_uiIrmTemplateID_set(
			long instance_of_stEASRequestData_t, stEASRequestData_t requestData, String irmTemplateID);
	
	public static final native void stEASRequestData_t_RightManagementTemplateSettings_set(
			long instance_of_stEASRequestData_t, 
			stEASRequestData_t requestData, 
			boolean RightManagementTemplateSettings);
	
	/**
	 * The server id has a getter and a separate ulServerIdLen_set. Writing the string does not set
	 * its length on the Java side.
	 */
	public static final native void stEASRequestData_t_pcServerId_set(
			long instance_of_stEASRequestData_t, stEASRequestData_t requestData, String ServerId);
	
	public static final native String stEASRequestData_t_pcServerId_get(
			long instance_of_stEASRequestData_t, stEASRequestData_t requestData);
	
	public static final native void stEASRequestData_t_ulServerIdLen_set(
			long instance_of_stEASRequestData_t, stEASRequestData_t requestData, long ulServerIdLen);
	
	/**
	 * The original-message collection id, server id and long id each follow the same pattern: a
	 * String setter, a String getter and a separate long length setter.
	 */
	public static final native void stEASRequestData_t_pcOriMsgCollectionId_set(
			long instance_of_stEASRequestData_t, stEASRequestData_t requestData, String pcOriMsgCollectionId);
	
	public static final native String stEASRequestData_t_pcOriMsgCollectionId_get(
			long instance_of_stEASRequestData_t, stEASRequestData_t requestData);
	
	public static final native void stEASRequestData_t_ulOriMsgCollectionIdLen_set(
			long instance_of_stEASRequestData_t, stEASRequestData_t requestData, long ulOriMsgCollectionIdLen);
	
	public static final native void stEASRequestData_t_pcOriMsgServerId_set(
			long instance_of_stEASRequestData_t, stEASRequestData_t requestData, String ServerId);
	
	public static final native String stEASRequestData_t_pcOriMsgServerId_get(
			long instance_of_stEASRequestData_t, stEASRequestData_t requestData);
	
	public static final native void stEASRequestData_t_ulOriMsgServerIdLen_set(
			long instance_of_stEASRequestData_t, stEASRequestData_t requestData, long ulOriMsgServerIdLen);
	
	public static final native void stEASRequestData_t_pcOriMsgLongId_set(
			long instance_of_stEASRequestData_t, stEASRequestData_t requestData, String pcOriMsgLongId);
	
	public static final native String stEASRequestData_t_pcOriMsgLongId_get(
			long instance_of_stEASRequestData_t, stEASRequestData_t requestData);
	
	public static final native void stEASRequestData_t_ulOriMsgLongIdLen_set(
			long instance_of_stEASRequestData_t, stEASRequestData_t requestData, long pcOriMsgLongIdLen);
	
	/**
	 * The file path, file name, folder type and display name repeat the string-plus-length
	 * pattern. The attach id and attach size are plain long values with no getter declared.
	 */
	public static final native void stEASRequestData_t_pcFilePath_set(long instance_of_stEASRequestData_t, stEASRequestData_t requestData, String pcFilePath);

	public static final native String stEASRequestData_t_pcFilePath_get(long instance_of_stEASRequestData_t, stEASRequestData_t requestData);

	public static final native void stEASRequestData_t_ulFilePathLen_set(long instance_of_stEASRequestData_t, stEASRequestData_t requestData, long ulFilePathLen);

	public static final native void stEASRequestData_t_pcFileName_set(long instance_of_stEASRequestData_t, stEASRequestData_t requestData, String pcFileName);

	public static final native String stEASRequestData_t_pcFileName_get(long instance_of_stEASRequestData_t, stEASRequestData_t requestData);

	public static final native void stEASRequestData_t_ulFileNameLen_set(long instance_of_stEASRequestData_t, stEASRequestData_t requestData, long ulFileNameLen);

	public static final native void stEASRequestData_t_pcFolderType_set(long instance_of_stEASRequestData_t, stEASRequestData_t requestData, String pcFolderType);

	public static final native String stEASRequestData_t_pcFolderType_get(long instance_of_stEASRequestData_t, stEASRequestData_t requestData);

	public static final native void stEASRequestData_t_ulFolderTypeLen_set(long instance_of_stEASRequestData_t, stEASRequestData_t requestData, long ulFolderTypeLen);

	public static final native void stEASRequestData_t_ulAttachId_set(long instance_of_stEASRequestData_t, stEASRequestData_t requestData, long ulAttachId);

	public static final native void stEASRequestData_t_ulAttachSize_set(long instance_of_stEASRequestData_t, stEASRequestData_t requestData, long ulAttachSize);
	
	public static final native void stEASRequestData_t_pcDisplayName_set(long instance_of_stEASRequestData_t, stEASRequestData_t requestData, String pcDisplayName);

	public static final native String stEASRequestData_t_pcDisplayName_get(long instance_of_stEASRequestData_t, stEASRequestData_t requestData);

	public static final native void stEASRequestData_t_ulDisplayNameLen_set(long instance_of_stEASRequestData_t, stEASRequestData_t requestData, long ulDisplayNameLen);
	
	/**
	 * The meeting response is an int code. stEASRequestData_t_enUserMeetingResp_get reads it back
	 * as an int.
	 */
	public static final native void stEASRequestData_t_enUserMeetingResp_set(long instance_of_stEASRequestData_t, stEASRequestData_t requestData, int enUserMeetingResp);
	
	/**
	 * The search string and the parent id each have their length setter declared separately
	 * further down, at ulSearchStrLen_set and ulParentIdLen_set.
	 */
	public static final native void stEASRequestData_t_pcSearchStr_set(
			long instance_of_stEASRequestData_t, stEASRequestData_t requestData, String searchString);
	
	public static final native String stEASRequestData_t_pcSearchStr_get(
			long instance_of_stEASRequestData_t, stEASRequestData_t requestData);
	
	public static final native void stEASRequestData_t_pcParentId_set(
			long instance_of_stEASRequestData_t, stEASRequestData_t requestData, String collectionId);
	
	public static final native String stEASRequestData_t_pcParentId_get(
			long instance_of_stEASRequestData_t, stEASRequestData_t requestData);
	
	public static final native void stEASRequestData_t_ulParentIdLen_set(
			long instance_of_stEASRequestData_t, stEASRequestData_t requestData, long length);
	
	public static final native void stEASRequestData_t_ulSearchStrLen_set(
			long instance_of_stEASRequestData_t, stEASRequestData_t requestData, long length);

	/**
	 * The account id goes in as a long here. stEASResponseData_t_nAccountId_get returns it as an
	 * int.
	 */
	public static final native void stEASRequestData_t_uiAccountID_set(
			long instance_of_stEASRequestData_t, stEASRequestData_t requestData, long acccount_id);
	
	public static final native long stEASRequestData_t_uiAccountID_get(
			long instance_of_stEASRequestData_t, stEASRequestData_t requestData);

	/**
	 * nReqID and nCancelReqID are separate int fields with their own getters and setters. Setting
	 * one does not touch the other.
	 */
	public static final native void stEASRequestData_t_nReqID_set(
			long instance_of_stEASRequestData_t, stEASRequestData_t requestData, int req_id);
	
	public static final native int stEASRequestData_t_nReqID_get(
			long instance_of_stEASRequestData_t, stEASRequestData_t requestData);

	public static final native int stEASRequestData_t_nCancelReqID_get(
			long instance_of_stEASRequestData_t, stEASRequestData_t requestData);
	
	public static final native void stEASRequestData_t_nCancelReqID_set(
			long instance_of_stEASRequestData_t, stEASRequestData_t requestData, int cancel_req_id);
	
	public static final native void stEASRequestData_t_nTimerId_set(
			long instance_of_stEASRequestData_t, stEASRequestData_t requestData, int timer_id);
	
	/**
	 * The policy key and its length are set by two calls. The length is a long that nothing here
	 * computes from value.
	 */
	public static final native void stEASRequestData_t_pcPermanentPolicyKey_set(
			long instance_of_stEASRequestData_t, stEASRequestData_t requestData, String value);
	
	public static final native void stEASRequestData_t_ulPermanentPolicyKeyLen_set(
			long instance_of_stEASRequestData_t, stEASRequestData_t requestData, long length);
	
	/**
	 * The recovery password length setter is declared before its value setter. The Java side
	 * imposes no order between the two calls.
	 */
	public static final native void stEASRequestData_t_ulRecoveryPWLength_set(
			long instance_of_stEASRequestData_t, stEASRequestData_t requestData, long length);
	
	public static final native void stEASRequestData_t_pcRecoveryPW_set(
			long instance_of_stEASRequestData_t, stEASRequestData_t requestData, String value);
	
	public static final native String stEASRequestData_t_pcRecoveryPW_get(
			long instance_of_stEASRequestData_t, stEASRequestData_t requestData);
	
	public static final native Object stEASRequestData_t_stThreadKey_get(
			long instance_of_stEASRequestData_t, stEASRequestData_t requestData);
	
	public static final native void stEASRequestData_t_enReqCode_get(
			long instance_of_stEASRequestData_t, stEASRequestData_t requestData);
	
	public static final native int stEASRequestData_t_enUserMeetingResp_get(
			long instance_of_stEASRequestData_t, stEASRequestData_t requestData);
	
	// output
	public static final native long new_stEASResponseData_t();

	/**
	 * The request code is set on the response as an int. The getters below read back the request
	 * code and response code as ints.
	 */
	public static final native void stEASResponseData_t_enEASReqCode_set(long instance_of_stEASResponseData_t, stEASResponseData_t responseData, int value);
	
	public static final native int stEASResponseData_t_enEASReqCode_get(long instance_of_stEASResponseData_t, stEASResponseData_t responseData);

	public static final native int stEASResponseData_t_enEASRespCode_get(long instance_of_stEASResponseData_t, stEASResponseData_t responseData);

	/**
	 * The common data travels as a raw long in both directions, not as a Java object.
	 */
	public static final native long stEASResponseData_t_pvEASCommonData_get(long instance_of_stEASResponseData_t, stEASResponseData_t responseData);

	public static final native void stEASResponseData_t_pvEASCommonData_set(long instance_of_stEASResponseData_t, stEASResponseData_t responseData, long value);

	public static final native int stEASResponseData_t_nAccountId_get(long instance_of_stEASResponseData_t, stEASResponseData_t responseData);

	/**
	 * The collection id and SMS body come back as Java Strings.
	 */
	public static final native String stEASResponseData_t_pcCollectionId_get(long instance_of_stEASResponseData_t, stEASResponseData_t responseData);

	public static final native String stEASResponseData_t_pcSmsBody_get(long instance_of_stEASResponseData_t, stEASResponseData_t responseData);
	
	public static final native long stEASResponseData_t_nMaxPingFolders_get(long instance_of_stEASResponseData_t, stEASResponseData_t responseData);
	
	public static final native long stEASResponseData_t_nMaxPingFolders_set(long instance_of_stEASResponseData_t, stEASResponseData_t responseData, int nMaxPingFolders);

	/**
	 * Returns an Object taken from the response, in contrast with the long and String getters
	 * around it.
	 */
	public static final native Object stEASResponseData_t_stThreadKey_get(long instance_of_stEASResponseData_t, stEASResponseData_t responseData);

	/**
	 * Takes a handle of the kind new_stEASResponseData_t returns. No Java-side state is cleared by
	 * this call.
	 */
	public static final native void delete_stEASResponseData_t(long instance_of_stEASResponseData_t);
	
	
	
	// EAS Search(GAL) Methods
	public static final native stEASSearchElements_t getEASGalResultElements_t(long instance_of_stEASResponseData_t); 

	/**
	 * The total, range start, range end and class type of a search item are each read as an int
	 * through the handle and wrapper pair.
	 */
	public static final native int stSearchItem_t_nTotal_get( long instance_of_stSearchItem_t, stSearchItem_t searchItem );
	
	public static final native int stSearchItem_t_nRangeStart_get( long instance_of_stSearchItem_t, stSearchItem_t searchItem );
	
	public static final native int stSearchItem_t_nRangeEnd_get( long instance_of_stSearchItem_t, stSearchItem_t searchItem );
	
	public static final native int stSearchItem_t_nClassType_get( long instance_of_stSearchItem_t, stSearchItem_t searchItem );

	public static final native void delete_stSearchItem_t( long instance_of_stSearchItem_t );
	
	public static final native long new_stSearchItem_t();

	
	/**
	 * The link id, display name and both dates of a document element come back as Strings.
	 */
	public static final native String stEASSearchDocumentElements_t_pcLinkId_get(long instance_of_stEASSearchDocumentElements_t, stEASSearchDocumentElements_t documentElements);
	
	public static final native String stEASSearchDocumentElements_t_pcDisplayName_get( long instance_of_stEASSearchDocumentElements_t, stEASSearchDocumentElements_t documentElements );
	
	public static final native String stEASSearchDocumentElements_t_pcCreationDate_get( long instance_of_stEASSearchDocumentElements_t, stEASSearchDocumentElements_t documentElements );
	
	public static final native String stEASSearchDocumentElements_t_pcLastModifiedDate_get( long instance_of_stEASSearchDocumentElements_t, stEASSearchDocumentElements_t documentElements );
	
	/**
	 * The folder and hidden flags come back as int, not boolean. The content length is also an
	 * int, so values are limited to the int range.
	 */
	public static final native int stEASSearchDocumentElements_t_bIsFolder_get( long instance_of_stEASSearchDocumentElements_t, stEASSearchDocumentElements_t documentElements );
	
	public static final native int stEASSearchDocumentElements_t_bIsHidden_get( long instance_of_stEASSearchDocumentElements_t, stEASSearchDocumentElements_t documentElements );
	
	public static final native int stEASSearchDocumentElements_t_nContentLength_get( long instance_of_stEASSearchDocumentElements_t, stEASSearchDocumentElements_t documentElements );
	
	public static final native String stEASSearchDocumentElements_t_pcContentType_get( long instance_of_stEASSearchDocumentElements_t, stEASSearchDocumentElements_t documentElements );
	
	
	/**
	 * new_ and delete_ pairs for search elements and document elements. Both sides use raw long
	 * handles only.
	 */
	public static final native void delete_stEASSearchElements_t( long instance_of_stEASSearchElements_t );
	
	public static final native long new_stEASSearchElements_t();
	
	public static final native void delete_stEASSearchDocumentElements_t( long instance_of_stEASSearchDocumentElements_t );
	
	public static final native long new_stEASSearchDocumentElements_t();
	
	
	/**
	 * The item-operation list also follows the new_ and delete_ handle pattern.
	 */
	public static final native void delete_stItemOpList_t( long instance_of_stItemOpList_t );
	
	public static final native long new_stItemOpList_t();
	
	/**
	 * The range bounds and DeepTraversal are ints. RebuildResult is a long passed beside a
	 * separate int isRebuildResult flag.
	 */
	public static final native void stItemOpList_t_severSearchValues_set(
			long instance_of_stItemOpList_t, String searchName, String queryString, String mailboxId, String FreeText, String schemaId, String longId, 
			int startRange, int EndRange, int DeepTraversal, long RebuildResult, int isRebuildResult);
	
	public static final native void stItemOpList_t_removeIRMProtection_set(
			long instance_of_stItemOpList_t, String mailboxId, String serverId);
	
	/**
	 * resync is an int here, while stItemOpList_t_moveData takes Boolean values.
	 */
	public static final native void stItemOpList_t_emptyFolderContent(
			long instance_of_stItemOpList_t, String collectionId, int resync);
	
	/**
	 * filter and resync are boxed Booleans, so a Java caller can pass null. They reach native code
	 * as object references, not as primitive flags.
	 */
	public static final native void stItemOpList_t_moveData(
			long instance_of_stItemOpList_t, int cmdId, Boolean filter, Boolean resync,
			String mailboxId);
	
	/**
	 * OofState is the only numeric argument and is a long. The body types, ids and file reference
	 * are all Strings.
	 */
	public static final native void stItemOpList_t_fetchData(
			long instance_of_stItemOpList_t, String collectionId, String mailServerId, 
			String longId, String oofBodyType, String irmInfoBodyType, long OofState, 
			String FolderType, String MailMailId, String FileReference);

	/*stOof_t*/
	public static final native int stOof_t_enCmdType_get(long instance_of_stOof_t, stOof_t oof);

	/**
	 * The OOF state and body type are ints, and the start and end times are Strings.
	 */
	public static final native int stOof_t_enOofState_get(long instance_of_stOof_t, stOof_t oof);

	public static final native String stOof_t_pcStartTime_get(long instance_of_stOof_t, stOof_t oof);

	public static final native String stOof_t_pcEndTime_get(long instance_of_stOof_t, stOof_t oof);

	public static final native int stOof_t_enBodyType_get(long instance_of_stOof_t, stOof_t oof);

	/**
	 * Each message getter returns a raw long handle. That handle is read through the matching
	 * stOofMsgTo accessor group below and has its own delete_ method.
	 */
	public static final native long stOof_t_pstOofMsgToInternal_get(long instance_of_stOof_t, stOof_t oof);

	public static final native long stOof_t_pstOofMsgToExternalKnown_get(long instance_of_stOof_t, stOof_t oof);

	public static final native long stOof_t_pstOofMsgToExternalUnknown_get(long instance_of_stOof_t, stOof_t oof);
	
	/**
	 * Takes an stOof_t handle only. The three message handles from the getters above have separate
	 * delete_ methods.
	 */
	public static final native void delete_stOof_t(long instance_of_stOof_t);
	
	
	/*stOofMsgToInternal_t*/
	
	public static final native int stOofMsgToInternal_t_bEnabled_get(long instance_of_stOofMsgToInternal_t, stOofMsgToInternal_t msgToInternal);

	/**
	 * The enabled flag, read by the declaration above this one, is an int. The reply text comes
	 * back as a String.
	 */
	public static final native String stOofMsgToInternal_t_pcReplyMessage_get(long instance_of_stOofMsgToInternal_t, stOofMsgToInternal_t msgToInternal);

	public static final native int stOofMsgToInternal_t_enInternalMsgBodyType_get(long instance_of_stOofMsgToInternal_t, stOofMsgToInternal_t msgToInternal);
	
	/**
	 * Frees nothing on the Java side. The handle passed here comes from
	 * stOof_t_pstOofMsgToInternal_get.
	 */
	public static final native void delete_stOofMsgToInternal_t(long instance_of_stOofMsgToInternal_t);
	
	
	/*stOofMsgToExternalKnown_t*/
	
	public static final native int stOofMsgToExternalKnown_t_bEnabled_get(long instance_of_stOofMsgToExternalKnown_t, stOofMsgToExternalKnown_t msgToExternalKnown);

	/**
	 * Same shape as the internal-message group: int flag, String reply text, int body type.
	 */
	public static final native String stOofMsgToExternalKnown_t_pcReplyMessage_get(long instance_of_stOofMsgToExternalKnown_t, stOofMsgToExternalKnown_t msgToExternalKnown);

	public static final native int stOofMsgToExternalKnown_t_enExternalKnownMsgBodyType_get(long instance_of_stOofMsgToExternalKnown_t, stOofMsgToExternalKnown_t msgToExternalKnown);
	
	/**
	 * The handle passed here comes from stOof_t_pstOofMsgToExternalKnown_get.
	 */
	public static final native void delete_stOofMsgToExternalKnown_t(long instance_of_stOofMsgToExternalKnown_t);
	
	
	/*stOofMsgToExternalUnknown_t*/
	
	public static final native int stOofMsgToExternalUnknown_t_bEnabled_get(long instance_of_stOofMsgToExternalUnknown_t, stOofMsgToExternalUnknown_t msgToExternalUnknown);

	/**
	 * Same shape again for unknown external senders: String reply text and int body type.
	 */
	public static final native String stOofMsgToExternalUnknown_t_pcReplyMessage_get(long instance_of_stOofMsgToExternalUnknown_t, stOofMsgToExternalUnknown_t msgToExternalUnknown);

	public static final native int stOofMsgToExternalUnknown_t_enExternalUnknownMsgBodyType_get(long instance_of_stOofMsgToExternalUnknown_t, stOofMsgToExternalUnknown_t msgToExternalUnknown);
	
	/**
	 * The handle passed here comes from stOof_t_pstOofMsgToExternalUnknown_get.
	 */
	public static final native void delete_stOofMsgToExternalUnknown_t(long instance_of_stOofMsgToExternalUnknown_t);
	
}
