/*
 * Collects the parameters of one Exchange request on the Java side through plain setters.
 * setReqDataAtCMem then copies them into a stEASRequestData_t and keeps the long handle from
 * stEASRequestData_t.getEASReqDataCPtr in mReqData. Callers must set every field before that call:
 * it only builds while mReqData is 0, so values changed afterwards never reach the request that
 * was built. The same call also recomputes the GAL flag from the request code. The event type, the
 * empty flag and the cancel flag, type and id stay Java-only and are never copied.
 */
package com.lge.exchange.data;

import com.lge.emailcommon.data.CancelOperation;
import com.lge.exchange.jni.data.EASEventType;
import com.lge.exchange.jni.data.EASRequestCode;
import com.lge.exchange.jni.stEASRequestData_t;
import com.lge.exchange.jni.stEASRequestOOFData_t;

public class EventData {

    /**
     * Boxed request id, 0 until set; copied into the request structure as NReqId.
     */
    private Integer mReqId = 0;
    private boolean mIsGalEvt;
    private boolean mIsEmptyEvt;
    /**
     * Defaults to ANDROID_EVENT_NONE and is not copied into the request structure; only
     * getEventType exposes it.
     */
    private EASEventType mEventType = EASEventType.ANDROID_EVENT_NONE;
    /**
     * Defaults to EAS_REQ_NONE; setReqDataAtCMem sends its swigValue() and also uses it to decide
     * mIsGalEvt.
     */
    private EASRequestCode mReqCode = EASRequestCode.EAS_REQ_NONE;
    /**
     * Handle of the built request. 0 means none has been built yet. Any nonzero value, whether it
     * comes from setReqDataAtCMem or setReqData, makes setReqDataAtCMem do nothing.
     */
    private long mReqData = 0l;
    private int mAccountId = 0;
    private String mServerId = null;
    private String mOrgMsgServerId = null;
    private String mOrgMsgCollectionId = null;
    private String mOrgMsgLongId = null;
    private String mSearchStr = null;
    private String mFilePath = null;
    private String mFileName = null;
    private String mParentId = null;
    private String mDisplayName = null;
    private String mFolderType = null;
    private String mRecoveryPW = null;
    private long mAttchmntSize = 0;
    private long mAttchmntId = 0;
    private String mTemplateId = null;
    private boolean mIsIrmEnabled = false;
    /**
     * No initializer, so it is 0 until setUserResponse is called; sent as EnUserMeetingResp.
     */
    private int mUserResponse;
    /**
     * The cancel flag, type and id below are kept only here; of the cancel fields, only
     * mCancelReqId is copied into the request structure.
     */
    private boolean mCalcelAvailable = false;
    private CancelOperation.CancelType mCanceltype =
        CancelOperation.CancelType.REQUEST_MAIL_SEND_CANCEL;
    private Integer mCancelReqId = 0;
    private String mCancelId = null;
    private stEASRequestOOFData_t mRequestOofData = null;
    private long mPvCmd = 0l;
    private boolean mIsSmsEnabled = false;
    private String mPermanentPolicyKey;
    /**
     * -1 until a timer id is set; copied as NTimerId.
     */
    private int mTimerId = -1;

    public Integer getReqId() {
        return mReqId;
    }

    public void setReqId(Integer id) {
        mReqId = id;
    }

    public boolean isGalEvt() {
        return mIsGalEvt;
    }

    public void setGalEvt(boolean isGAL) {
        mIsGalEvt = isGAL;
    }

    public boolean isEmptyEvt() {
        return mIsEmptyEvt;
    }

    public void setEmptyEvt(boolean value) {
        mIsEmptyEvt = value;
    }

    public EASEventType getEventType() {
        return mEventType;
    }

    public void setEventType(EASEventType type) {
        mEventType = type;
    }

    public EASRequestCode getReqCode() {
        return mReqCode;
    }

    public void setReqCode(EASRequestCode code) {
        mReqCode = code;
    }

    public long getReqData() {
        return mReqData;
    }

    /**
     * A nonzero value set here stops setReqDataAtCMem from building its own request, so this value
     * is kept as given.
     */
    public void setReqData(long reqData) {
        mReqData = reqData;
    }

    /**
     * Returns the same flag as isRightsManagementEnabled and does not look at mTemplateId.
     */
    public boolean isIrmTemplate() {
        return mIsIrmEnabled;
    }

    /**
     * Writes the same field as setTemplateID.
     */
    public void setTemplateId(String templateId) {
        mTemplateId = templateId;
    }

    public int getAccountId() {
        return mAccountId;
    }

    public void setAccountId(int accountID) {
        mAccountId = accountID;
    }

    public String getServerId() {
        return mServerId;
    }

    public void setServerId(String id) {
        mServerId = id;
    }

    public String getOrgMsgServerId() {
        return mOrgMsgServerId;
    }

    public void setOrgMsgServerId(String id) {
        mOrgMsgServerId = id;
    }

    public String getOrgMsgCollectionId() {
        return mOrgMsgCollectionId;
    }

    public void setOrgMsgCollectionId(String id) {
        mOrgMsgCollectionId = id;
    }

    public String getOrgMsgLongId() {
        return mOrgMsgLongId;
    }

    public void setOrgMsgLongId(String id) {
        mOrgMsgLongId = id;
    }

    public int getUserResponse() {
        return mUserResponse;
    }

    public void setUserResponse(int id) {
        mUserResponse = id;
    }

    public String getSearchStr() {
        return mSearchStr;
    }

    public void setSearchStr(String searchName) {
        mSearchStr = searchName;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public void setFilePath(String filepath) {
        mFilePath = filepath;
    }

    public String getFileName() {
        return mFileName;
    }

    public void setFileName(String filename) {
        mFileName = filename;
    }

    public String getParentId() {
        return mParentId;
    }

    public void setParentId(String parentId) {
        mParentId = parentId;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public void setDisplayName(String displayName) {
        mDisplayName = displayName;
    }

    public String getFolderType() {
        return mFolderType;
    }

    public void setFolderType(String folderType) {
        mFolderType = folderType;
    }

    public String getRecoveryPW() {
        return mRecoveryPW;
    }

    public void setRecoveryPW(String recoveryPW) {
        mRecoveryPW = recoveryPW;
    }

    public long getAttchmntSize() {
        return mAttchmntSize;
    }

    public void setAttchmntSize(long attchmntSize) {
        mAttchmntSize = attchmntSize;
    }

    public long getAttchmntId() {
        return mAttchmntId;
    }

    public void setAttchmntId(long attchmId) {
        mAttchmntId = attchmId;
    }

    public String getTemplateId() {
        return mTemplateId;
    }

    public void setTemplateID(String templateID) {
        mTemplateId = templateID;
    }

    public boolean isRightsManagementEnabled() {
        return mIsIrmEnabled;
    }

    public void setIrmEnabled(boolean isIrmEnabled) {
        mIsIrmEnabled = isIrmEnabled;
    }

    public boolean isCalcelAvailable() {
        return mCalcelAvailable;
    }

    public void setCalcelAvailable(boolean mCalcelAvailable) {
        this.mCalcelAvailable = mCalcelAvailable;
    }

    public CancelOperation.CancelType getCanceltype() {
        return mCanceltype;
    }

    public void setCanceltype(CancelOperation.CancelType mCanceltype) {
        this.mCanceltype = mCanceltype;
    }

    public Integer getCancelReqId() {
        return mCancelReqId;
    }

    public void setCancelReqId(Integer mCancelReqId) {
        this.mCancelReqId = mCancelReqId;
    }

    public String getCancelId() {
        return mCancelId;
    }

    public void setCancelId(String mCancelId) {
        this.mCancelId = mCancelId;
    }

    public stEASRequestOOFData_t getRequestOofData() {
        return mRequestOofData;
    }

    public void setRequestOofData(stEASRequestOOFData_t mRequestOofData) {
        this.mRequestOofData = mRequestOofData;
    }

    public long getPvCmd() {
        return mPvCmd;
    }

    public void setPvCmd(long pvCmd) {
        mPvCmd = pvCmd;
    }

    public void setIsSmsEnabled(boolean smsEnabled) {
        mIsSmsEnabled = smsEnabled;
    }

    public void setPermanentPolicyKey(String data) {
        mPermanentPolicyKey = data;
    }

    public int getTimerId() {
        return mTimerId;
    }

    public void setTimerId(int mTimerId) {
        this.mTimerId = mTimerId;
    }

    /**
     * Builds the request structure from the current fields at most once. With mReqData at 0 it
     * copies every request field, sets mIsGalEvt and stores the new handle; otherwise it returns
     * without changing anything.
     */
    public void setReqDataAtCMem() {
        if (mReqData == 0L) {
            // Each setter below copies one field as it stands, so unset strings go over as null
            // and unset numbers as their defaults.
            stEASRequestData_t reqData = new stEASRequestData_t(false);
            reqData.setNReqId(mReqId);
            reqData.setReqCode(mReqCode.swigValue());
            reqData.setUiAccountId(mAccountId);
            reqData.setPcDisplayName(mDisplayName);
            reqData.setPcFileName(mFileName);
            reqData.setPcFilePath(mFilePath);
            reqData.setUlAttachSize(mAttchmntSize);
            reqData.setUlAttachId(mAttchmntId);
            reqData.setPcFolderType(mFolderType);
            reqData.setPcOriMsgCollectionId(mOrgMsgCollectionId);
            reqData.setPcOriMsgLongId(mOrgMsgLongId);
            reqData.setPcOriMsgServerId(mOrgMsgServerId);
            reqData.setPcParentId(mParentId);
            reqData.setPcRecoveryPw(mRecoveryPW);
            reqData.setPcSearchStr(mSearchStr);
            reqData.setPcServerId(mServerId);
            reqData.setPvCmd(mPvCmd);
            reqData.setNCancelReqId(mCancelReqId);
            reqData.setPstEasOofData(mRequestOofData);
            reqData.setIrmTemplateId(mTemplateId);
            reqData.setRightManagementEnabled(mIsIrmEnabled);
            reqData.setEnUserMeetingResp(mUserResponse);
            reqData.setBSMSEnabled(mIsSmsEnabled);
            reqData.setpcPermanentPolicyKey(mPermanentPolicyKey);
            reqData.setNTimerId(mTimerId);

            // The GAL flag follows the request code: EAS_REQ_MSG_SEARCH or
            // EAS_REQ_MSG_SEARCH_EMAIL gives true, and every other code gives false. This replaces
            // any value set through setGalEvt before the call.
            if ((mReqCode != EASRequestCode.EAS_REQ_MSG_SEARCH)
                    && (mReqCode != EASRequestCode.EAS_REQ_MSG_SEARCH_EMAIL)) {
                mIsGalEvt = false;
            } else {
                mIsGalEvt = true;
            }

            // Once a nonzero handle is stored here, later calls skip the build, so field changes
            // made after this point are not sent.
            mReqData = stEASRequestData_t.getEASReqDataCPtr(reqData);
        }
    }
}
