/*
 * Wraps one native request struct by holding its address and an ownership flag, and forwards every
 * getter and setter to NativeMethodCaller with that address and this object. Each string setter
 * writes the text and then its byte length into a paired length field, so the two always change
 * together; a null string is ignored and leaves both fields as they were. A request is built with
 * a constructor, filled through the setters, and its address is then passed to native code through
 * getCPtr or getEASReqDataCPtr. Finally it is released by delete, or by the finalizer if delete
 * was never called, and the native struct is freed only when this wrapper owns it.
 */
package com.lge.exchange.jni;

import com.lge.exchange.log.EasLog;

public class stEASRequestData_t
{
    /**
     * If "swigCMemOwn" is true, the native struct is deleted when
     * this Java object is deleted or garbage collected.
     */
    protected boolean swigCMemOwn;

    /**
     * Address of the native struct that every accessor passes on; 0 means no struct, either
     * because none was given or because delete has run.
     */
    private long swigCPtr;

    /**
     * Adopts an existing address without allocating anything; cMemoryOwn alone decides whether
     * delete will free the struct. Both values are logged.
     */
    public stEASRequestData_t(long cPtr , boolean cMemoryOwn){
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
        EasLog.d("stEASRequestData_t() - cMemoryOwn : " + cMemoryOwn + ", cPtr : " + cPtr);
    }

    /**
     * A null wrapper maps to 0, so callers can pass a missing request to native code as a null
     * pointer without a separate check.
     */
    public static long getCPtr(stEASRequestData_t obj){
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    /**
     * Safety net for a request that is collected without an explicit delete. Because delete resets
     * the address, running this after an explicit delete frees nothing a second time.
     */
    @Override
    protected void finalize() {
        delete();

        try {
            super.finalize();
        } catch (Throwable throwable) {
            EasLog.e("Throwable ",throwable);
        }
    }

    /**
     * The ownership flag is cleared before the native free, and the address is zeroed after it, so
     * a second call (explicit or from finalize) skips both steps and never frees twice. An unowned
     * wrapper only drops the address and leaves the struct allocated. The method is synchronized,
     * so two threads cannot both pass the nonzero check.
     */
    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                NativeMethodCaller.delete_stEASRequestData_t(swigCPtr);
            }

            swigCPtr = 0;
        }
    }

    /**
     * Same result as getCPtr, including 0 for null, with a debug log added.
     */
    public static long getEASReqDataCPtr(stEASRequestData_t obj){
        EasLog.d("getEASReqDataCPtr()");
        return stEASRequestData_t.getCPtr(obj);
    }
    /*
     * String pcServerId; // server id
     */
    public void setPcServerId(String value) {
        EasLog.d("setPcServerId() - value : " + value);
        if (value != null) {
            // The text is written first and the length is then taken from the same value, so the
            // length always matches the string just stored.
            NativeMethodCaller.stEASRequestData_t_pcServerId_set(swigCPtr, this, value);
            // getBytes uses the platform default charset, so this is a byte count, not a char
            // count: under UTF-8, "héllo" has 5 chars but gives 6. An empty string is still
            // stored, with length 0.
            setUlServerIdLen(value.getBytes().length);
        }
    }

    public String getPcServerId() {
        return NativeMethodCaller.stEASRequestData_t_pcServerId_get(swigCPtr, this);
    }

    /**
     * The length setters are private, so a length can only change together with its string.
     */
    private void setUlServerIdLen(long value) {
        EasLog.d("setUlServerIdLen() - value : " + value);
        NativeMethodCaller.stEASRequestData_t_ulServerIdLen_set(swigCPtr, this, value);
    }

    /*
     * String pcOriMsgServerId; // original message server id
     */
    public void setPcOriMsgServerId(String value) {
        if (value != null) {
            NativeMethodCaller.stEASRequestData_t_pcOriMsgServerId_set(swigCPtr, this, value);
            setUlOriMsgServerIdLen(value.getBytes().length);
        }
    }

    public String getPcOriMsgServerId() {
        return NativeMethodCaller.stEASRequestData_t_pcOriMsgServerId_get(swigCPtr, this);
    }

    private void setUlOriMsgServerIdLen(long value) {
        NativeMethodCaller.stEASRequestData_t_ulOriMsgServerIdLen_set(swigCPtr, this, value);
    }

    /*
     * String pcOriMsgCollectionId; // original message collection id
     */
    public void setPcOriMsgCollectionId(String value) {
        if (value != null) {
            NativeMethodCaller.stEASRequestData_t_pcOriMsgCollectionId_set(swigCPtr, this, value);
            setUlOriMsgCollectionIdLen(value.getBytes().length);
        }
    }

    public String getPcOriMsgCollectionId() {
        return NativeMethodCaller.stEASRequestData_t_pcOriMsgCollectionId_get(swigCPtr, this);
    }

    private void setUlOriMsgCollectionIdLen(long value) {
        NativeMethodCaller.stEASRequestData_t_ulOriMsgCollectionIdLen_set(swigCPtr, this, value);
    }

    /*
     * String pcOriMsgLongId; // original message long id
     */
    public void setPcOriMsgLongId(String value) {
        if (value != null) {
            NativeMethodCaller.stEASRequestData_t_pcOriMsgLongId_set(swigCPtr, this, value);
            setUlOriMsgLongIdLen(value.getBytes().length);
        }
    }

    public String getPcOriMsgLongId() {
        return NativeMethodCaller.stEASRequestData_t_pcOriMsgLongId_get(swigCPtr, this);
    }

    private void setUlOriMsgLongIdLen(long value) {
        NativeMethodCaller.stEASRequestData_t_ulOriMsgLongIdLen_set(swigCPtr, this, value);
    }

    /*
     * enUserMeetingResp; // user meeting response
     */
    public void setEnUserMeetingResp(int value) {
        // The int is passed through unchanged; Java does no range check on it.
        NativeMethodCaller.stEASRequestData_t_enUserMeetingResp_set(swigCPtr, this, value);
    }

    public int getEnUserMeetingResp() {
        return NativeMethodCaller.stEASRequestData_t_enUserMeetingResp_get(swigCPtr, this);
    }

    /*
     * String pcSearchStr;//String to be search
     */
    public void setPcSearchStr(String value) {
        if (value != null) {
            NativeMethodCaller.stEASRequestData_t_pcSearchStr_set(swigCPtr, this, value);
            setUlSearchStrLen(value.getBytes().length);
        }
    }

    public String getPcSearchStr() {
        return NativeMethodCaller.stEASRequestData_t_pcSearchStr_get(swigCPtr, this);
    }

    private void setUlSearchStrLen(long value) {
        NativeMethodCaller.stEASRequestData_t_ulSearchStrLen_set(swigCPtr, this, value);
    }

    /*
     * String pcFilePath;//File path
     */
    public void setPcFilePath(String value) {
        if (value != null) {
            NativeMethodCaller.stEASRequestData_t_pcFilePath_set(swigCPtr, this, value);
            setUlFilePathLen(value.getBytes().length);
        }
    }

    public String getPcFilePath() {
        return NativeMethodCaller.stEASRequestData_t_pcFilePath_get(swigCPtr, this);
    }

    private void setUlFilePathLen(long value) {
        NativeMethodCaller.stEASRequestData_t_ulFilePathLen_set(swigCPtr, this, value);
    }

    /*
     * String pcFileName;//File Name
     */
    public void setPcFileName(String value) {
        if (value != null) {
            NativeMethodCaller.stEASRequestData_t_pcFileName_set(swigCPtr, this, value);
            setUlFileNameLen(value.getBytes().length);
        }
    }

    public String getPcFileName() {
        return NativeMethodCaller.stEASRequestData_t_pcFileName_get(swigCPtr, this);
    }

    private void setUlFileNameLen(long value) {
        NativeMethodCaller.stEASRequestData_t_ulFileNameLen_set(swigCPtr, this, value);
    }

    /*
     * String pcParentId; //Parent Server Id
     */
    public void setPcParentId(String value) {
        if (value != null) {
            NativeMethodCaller.stEASRequestData_t_pcParentId_set(swigCPtr, this, value);
            setUlParentIdLen(value.getBytes().length);
        }
    }

    public String getPcParentId() {
        return NativeMethodCaller.stEASRequestData_t_pcParentId_get(swigCPtr, this);
    }

    private void setUlParentIdLen(long value) {
        NativeMethodCaller.stEASRequestData_t_ulParentIdLen_set(swigCPtr, this, value);
    }

    /*
     * String pcDisplayName; //Display Name
     */
    public void setPcDisplayName(String value) {
        if (value != null) {
            NativeMethodCaller.stEASRequestData_t_pcDisplayName_set(swigCPtr, this, value);
            setUlDisplayNameLen(value.getBytes().length);
        }
    }

    public String getPcDisplayName() {
        return NativeMethodCaller.stEASRequestData_t_pcDisplayName_get(swigCPtr, this);
    }

    private void setUlDisplayNameLen(long value) {
        NativeMethodCaller.stEASRequestData_t_ulDisplayNameLen_set(swigCPtr, this, value);
    }

    /*
     * String pcFolderType; // Folder Type
     */
    public void setPcFolderType(String value) {
        if (value != null) {
            NativeMethodCaller.stEASRequestData_t_pcFolderType_set(swigCPtr, this, value);
            setUlFolderTypeLen(value.getBytes().length);
        }
    }

    public String getPcFolderType() {
        return NativeMethodCaller.stEASRequestData_t_pcFolderType_get(swigCPtr, this);
    }

    private void setUlFolderTypeLen(long value) {
        NativeMethodCaller.stEASRequestData_t_ulFolderTypeLen_set(swigCPtr, this, value);
    }

    /*
     * stEASRequestOOFData_t *pstEASOOFData; // out-of-office data
     */
    public void setPstEasOofData(stEASRequestOOFData_t value) {
        // A null value makes getCPtr return 0, so the native field is set to a null pointer. The
        // Java object is passed along with its address.
        NativeMethodCaller.stEASRequestData_t_pstEASOOFData_set(swigCPtr, this, stEASRequestOOFData_t.getCPtr(value),
                value);
    }

    public stEASRequestOOFData_t getPstEasOofData() {
        long cPtr = NativeMethodCaller.stEASRequestData_t_pstEASOOFData_get(swigCPtr, this);
        // The wrapper is created with ownership false, so deleting it or letting it be collected
        // never frees the OOF struct. Each call builds a new wrapper around the same address, and
        // a 0 address gives null.
        return (cPtr == 0) ? null : new stEASRequestOOFData_t(cPtr, false);
    }

    /*
     * String pcRecoveryPW; // recovery password
     */
    public void setPcRecoveryPw(String value) {
        // Same text-then-length pattern as the other string setters, but this value is not logged,
        // unlike the server id.
        if (value != null) {
            NativeMethodCaller.stEASRequestData_t_pcRecoveryPW_set(swigCPtr, this, value);
            setUlRecoveryPwLen(value.getBytes().length);
        }
    }

    public String getPcRecoveryPw() {
        return NativeMethodCaller.stEASRequestData_t_pcRecoveryPW_get(swigCPtr, this);
    }

    private void setUlRecoveryPwLen(long value) {
        NativeMethodCaller.stEASRequestData_t_ulRecoveryPWLength_set(swigCPtr, this, value);
    }

    /*
     * uiAccountID; // account id on which the action is performed
     */
    public void setUiAccountId(long value) {
        NativeMethodCaller.stEASRequestData_t_uiAccountID_set(swigCPtr, this, value);
    }

    public long getUiAccountId() {
        return NativeMethodCaller.stEASRequestData_t_uiAccountID_get(swigCPtr, this);
    }

    /*
     * int nReqID; // request id
     */
    public void setNReqId(int value) {
        NativeMethodCaller.stEASRequestData_t_nReqID_set(swigCPtr, this, value);
    }

    public int getNReqId() {
        return NativeMethodCaller.stEASRequestData_t_nReqID_get(swigCPtr, this);
    }

    /*
     * enReqCode; // request code
     */
    public void setReqCode(int value) {
        NativeMethodCaller.stEASRequestData_t_enReqCode_set(swigCPtr, this, value);
    }

    public void getReqCode(int value) {
        NativeMethodCaller.stEASRequestData_t_enReqCode_get(swigCPtr, this);
    }

    /*
     * int nCancelReqID; // ReqId which needs to be cancelled
     */
    public void setNCancelReqId(int value) {
        NativeMethodCaller.stEASRequestData_t_nCancelReqID_set(swigCPtr, this, value);
    }

    public int getNCancelReqId() {
        return NativeMethodCaller.stEASRequestData_t_nCancelReqID_get(swigCPtr, this);
    }


    /**
     * Allocates a fresh native struct and owns it, so delete or the finalizer frees it.
     */
    public stEASRequestData_t() {
        this(NativeMethodCaller.new_stEASRequestData_t(), true);
    }
    
    /**
     * Also allocates a fresh struct. When bOwner is false, delete and finalize only drop the
     * address, and the struct stays allocated.
     */
    public stEASRequestData_t(boolean bOwner) {
        this(NativeMethodCaller.new_stEASRequestData_t(), bOwner);
    }

	public void setUlAttachSize(long attachSize) {
		NativeMethodCaller.stEASRequestData_t_ulAttachSize_set(swigCPtr, this, attachSize);
	}

	public void setUlAttachId(long attachId) {
		NativeMethodCaller.stEASRequestData_t_ulAttachId_set(swigCPtr, this, attachId);		
	}

	/**
	 * The raw address is stored as given; this wrapper takes no ownership of what it points to.
	 */
	public void setPvCmd(long ptr) {
		NativeMethodCaller.stEASRequestData_t_pvCmd_set(swigCPtr, this, ptr);		
	}

    public void setIrmTemplateId(String irmTemplateId) {
        // Skips both null and empty values, unlike the other string setters, which store an empty
        // string. No length field is set with it.
        if (irmTemplateId != null && !irmTemplateId.isEmpty()) {
            EasLog.d("stEASRequestData_t.setUiIrmTemplateID : " + irmTemplateId);
            NativeMethodCaller.stEASRequestData_t_uiIrmTemplateID_set(swigCPtr, this, irmTemplateId);
        }
    }

    public void setRightManagementEnabled(boolean isIrmEnabled) {
        EasLog.d("stEASRequestData_t.setRightManagementSettingsData : " + isIrmEnabled);
        NativeMethodCaller.stEASRequestData_t_RightManagementTemplateSettings_set(swigCPtr, this, isIrmEnabled);
    }

    public void setBSMSEnabled(boolean bIsEnabled){
        NativeMethodCaller.stEASRequestData_t_bSMSEnabled_set(swigCPtr, this, bIsEnabled);
    }
    /**
     * Same text-then-length pairing as the other string setters; null leaves both fields
     * unchanged.
     */
    public void setpcPermanentPolicyKey(String value){
        if (value != null) {
            NativeMethodCaller.stEASRequestData_t_pcPermanentPolicyKey_set(swigCPtr, this, value);
            setUlPermanentPolicyKeyLen(value.getBytes().length);
        }
    }
    private void setUlPermanentPolicyKeyLen(long value){
        NativeMethodCaller.stEASRequestData_t_ulPermanentPolicyKeyLen_set(swigCPtr, this, value);
    }

    public void setNTimerId(int value){
        NativeMethodCaller.stEASRequestData_t_nTimerId_set(swigCPtr, this, value);
    }
}
