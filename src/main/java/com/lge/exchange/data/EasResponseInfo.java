/*
 * Reads the address of a native response record into Java fields: request code, response code,
 * account id, collection id and a raw pointer to request-specific payload. fillRespInfo then
 * converts that payload into a Java object, chosen first by response code and then by request
 * code, and leaves it null when no case applies. Callers read the result through getEasDataObject
 * and cast it according to getRequestCode. The ping folder count is never set from native data;
 * only its setter changes it.
 */
package com.lge.exchange.data;

import com.lge.exchange.jni.NativeMethodCaller;
import com.lge.exchange.jni.data.EASRequestCode;
import com.lge.exchange.jni.data.EasResponseCode;
import com.lge.exchange.jni.stEASResolveRecipientElements_t;
import com.lge.exchange.jni.stEASResponseData_t;
import com.lge.exchange.jni.stEASSearchElements_t;
import com.lge.exchange.jni.stEASSearchEmailElements_t;
import com.lge.exchange.jni.stOof_t;
import com.lge.exchange.jni.stSearchItem_t;
import com.lge.exchange.log.EasLog;

public class EasResponseInfo {

    private EASRequestCode mRequestCode;
    private EasResponseCode mRespCode;
    private long mEasCommonData;
    /**
     * Set to null at the start of every fill that passes the zero-address check, then replaced
     * with a String, a search result, a recipient result or an EASOOFData, or left null.
     */
    private Object mEasCommonDataObject;
    private int mMaxPingFolders;
    private String mCollectionId;
    private int mAccountId;

    public EasResponseInfo() {
    }

    public EasResponseInfo(long addrFromLib) {
        fillRespInfo(addrFromLib);
    }

    /**
     * This method converts EAS response address long value from JNI layer to
     * java readable data.<br>
     */
    public boolean fillRespInfo(long addrFromLib) {

        // A zero address returns false before any field is touched, so the object keeps whatever
        // values an earlier fill or the default constructor left.
        if (addrFromLib == 0) {
            EasLog.e("addrFromLib EQ null");
            return false;
        }

        // The false flag is SWIG's ownership argument: the wrapper does not take ownership of the
        // native record, so its memory is not freed through this object.
        stEASResponseData_t responseInfo = new stEASResponseData_t(addrFromLib, false);

        mRequestCode = responseInfo.getEnEASReqCode();

        mRespCode = responseInfo.getEnEASRespCode();
        mAccountId = responseInfo.getAccountId();
        mEasCommonData = responseInfo.getPvEASCommonData();
        mCollectionId = responseInfo.getCollectionId();
        mEasCommonDataObject = null;

        // Zero or a negative value means there is no payload; the method still reports success,
        // with the codes filled in and the data object null.
        if (mEasCommonData <= 0) {
            EasLog.e("mEasCommon Data has no data.");
            return true;
        }

        // Checked before the switch, so these two response codes give a String payload whatever
        // the request code is.
        if (mRespCode == EasResponseCode.EAS_RESP_PROVISION_INPUT_PASSCODE
                || mRespCode == EasResponseCode.EAS_RESP_PROVISION_CHANGE_POLICY) {
            // Provisioning responses carry a plain string
            mEasCommonDataObject = NativeMethodCaller.getJavaString(mEasCommonData);
            return true;
        }

        switch (mRequestCode) {
            // Only the total count and the range end are copied into the result; the native search
            // items themselves are not converted here.
            case EAS_REQ_MSG_SEARCH_EMAIL:
                stSearchItem_t searchResult = new stSearchItem_t(mEasCommonData, false);
                if (searchResult != null) {
                    int nTotal = searchResult.getNTotal();
                    int nCurEndIndex = searchResult.getNRangeEnd();

                    stEASSearchEmailElements_t result = new stEASSearchEmailElements_t();
                    result.mCurrentIndex = nCurEndIndex;
                    result.mTotal = nTotal;

                    EasLog.d("EAS_REQ_MSG_SEARCH_EMAIL get result!! ");
                    mEasCommonDataObject = result;
                }
                break;

            case EAS_REQ_MSG_SEARCH:

                // Here and for resolve-recipients, any response code other than success leaves the
                // data object null even though a payload pointer exists.
                if (mRespCode == EasResponseCode.EAS_RESP_SESSION_SUCCESSFUL) {

                    stEASSearchElements_t pSearchResult =
                        NativeMethodCaller.getEASGalResultElements_t(mEasCommonData);

                    if (pSearchResult == null) {
                        EasLog.d("pSearchResult is null !!!");
                    } else {
                        EasLog.d("pSearchResult : " + pSearchResult.getSearchCount());
                    }

                    mEasCommonDataObject = pSearchResult;
                }
                break;

            case EAS_REQ_MSG_RESOLVERECIPIENTS:

                if (mRespCode == EasResponseCode.EAS_RESP_SESSION_SUCCESSFUL) {

                    stEASResolveRecipientElements_t pResolveRecipientResult =
                        NativeMethodCaller.getEASResolceRcipientElements_t(mEasCommonData);

                    mEasCommonDataObject = pResolveRecipientResult;
                }
                break;

            // Converted whatever the response code, unlike the two search cases; EASOOFData turns
            // missing parts of the record into empty strings or defaults.
            case EAS_REQ_GET_OOF:
                stOof_t poof = new stOof_t(mEasCommonData, false);
                mEasCommonDataObject = new EASOOFData(poof);
                break;

            default:
                break;
        }

        // Every path past the zero-address check returns true, including request codes that fall
        // to the default case.
        return true;
    }

    public EasResponseCode getRespCode() {
        return mRespCode;
    }

    public void setRespCode(EasResponseCode respCode) {
        mRespCode = respCode;
    }

    public EASRequestCode getRequestCode() {
        return mRequestCode;
    }

    public long getPvEASCommonData() {
        return mEasCommonData;
    }

    public Object getEasDataObject() {
        return mEasCommonDataObject;
    }

    public int getnMaxPingFolders() {
        return mMaxPingFolders;
    }

    public void setnMaxPingFolders(int nMaxPingFolderNum) {
        this.mMaxPingFolders = nMaxPingFolderNum;
    }

    public String getCollectionId() {
        return mCollectionId;
    }


    public int getAccountId() {
        return mAccountId;
    }

    public void dump() {
        EasLog.i("Dumping request/response send to UI");
        EasLog.i("mRequestCode = " + mRequestCode);
        EasLog.i("mResponseCode = " + mRespCode);
        EasLog.i("mEasCommonData = " + mEasCommonData);
        EasLog.i("mEasCommonDataObject = " + mEasCommonDataObject);
        EasLog.i("mCollectionId = " + mCollectionId);
        EasLog.i("mAccountId = " + mAccountId);
    }
}
