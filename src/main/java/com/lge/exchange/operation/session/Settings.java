/*
 * Builds the request event for an Exchange account's out-of-office fetch, out-of-office update and
 * SMS sync setting change, with one nested subclass per request. Each subclass constructor fixes
 * the request code, and its perform method calls the inherited performOperation or perform.
 * getEvent switches on that code and downcasts this to read the subclass's data, so each case
 * depends on being run by the matching subclass. Both out-of-office requests are registered as
 * cancellable under the account key, and their perform methods remove that entry afterwards.
 */
package com.lge.exchange.operation.session;

import com.lge.emailcommon.data.CancelOperation;
import com.lge.exchange.data.EASOOFData;
import com.lge.exchange.data.EasResponseInfo;
import com.lge.exchange.data.EventData;
import com.lge.exchange.jni.data.EASRequestCode;
import com.lge.exchange.jni.data.EasResponseCode;
import com.lge.exchange.jni.data.enEASOOFMsgBodyType_t;
import com.lge.exchange.jni.stEASRequestOOFData_t;
import com.lge.exchange.log.EasLog;

public class Settings extends EasOperation {
    /**
     * Selects which branch of getEvent fills the event; each nested class passes one fixed code.
     */
    private EASRequestCode mReqCode;

    public Settings(int accountKey, EASRequestCode reqCode) {
        super(accountKey);
        mReqCode = reqCode;
    }

    @Override
    protected EventData getEvent() {
        // Scratch value reused for the OOF status and the two 0/1 enable flags, which the request
        // structure takes as ints.
        int temp;
        EventData event = new EventData();
        event.setReqCode(mReqCode);
        stEASRequestOOFData_t easOofReqData = new stEASRequestOOFData_t();

        switch (mReqCode) {
        // A fetch sets only the body type, asking for the server's OOF messages as text.
        case EAS_REQ_GET_OOF:
            easOofReqData
                    .setEnBodyTypeForRetrievingServerOOF(enEASOOFMsgBodyType_t.enEASOOF_MSGBODYTYPE_TEXT);
            event.setRequestOofData(easOofReqData);

            // Cancellation is keyed by type plus the account key as a string; performGetOOF
            // removes the same key when a response comes back.
            event.setCalcelAvailable(true);
            event
                    .setCanceltype(CancelOperation.CancelType.REQUEST_GET_OUT_OF_OFFICE_CANCEL);
            event.setCancelId(Integer.toString(mAccountKey));
            break;

        case EAS_REQ_SET_OOF:
            // The downcast holds because the EasSetOOF constructor passes this code; the status
            // value is copied through unchanged.
            temp = ((EasSetOOF) this).mReqData.getOofStatus();
            easOofReqData.setBActivateOOF(temp);

            // Statuses 1 and 2 turn on the internal reply; any other value, such as 0, leaves that
            // flag unset here.
            if (temp == 1 || temp == 2) {
                easOofReqData.setBToInternalEnabled(1);
            }
            String startTime = ((EasSetOOF) this).mReqData.getStartTime();

            easOofReqData.setPcStartTime(startTime);
            // Time lengths are String character counts, while the reply lengths below are getBytes
            // counts in the platform default charset; for "é" in UTF-8 that is 1 character but 2
            // bytes.
            easOofReqData.setUlStartTimeLen(startTime.length());

            String endTime = ((EasSetOOF) this).mReqData.getEndtime();

            easOofReqData.setPcEndTime(endTime);
            easOofReqData.setUlEndTimeLen(endTime.length());

            String internalOOFReply = ((EasSetOOF) this).mReqData
                    .getReplyMessage();

            easOofReqData.setPcReplyMsgToInternal(internalOOFReply);
            easOofReqData.setUlReplyMsgToInternalLen(internalOOFReply.getBytes().length);

            String externalKnownOOFReply = ((EasSetOOF) this).mReqData
                    .getExternalKnownReplyMessage();

            easOofReqData.setPcReplyMsgToExternalKnown(externalKnownOOFReply);

            // The known-sender reply is also used for unknown external senders
            easOofReqData.setPcReplyMsgToExternalUnknown(externalKnownOOFReply);

            // Both external lengths come from the same known-sender string, so they are always
            // equal.
            easOofReqData
                    .setUlReplyMsgToExternalKnownLen(externalKnownOOFReply.getBytes().length);

            easOofReqData
                    .setUlReplyMsgToExternalUnknownLen(externalKnownOOFReply.getBytes().length);

            // The boolean becomes 1 or 0 because the request structure stores these flags as ints.
            temp = ((EasSetOOF) this).mReqData.getExternalKnownEnable() ? 1
                    : 0;

            easOofReqData
                    .setBToExternalKnownEnabled(temp);

            temp = ((EasSetOOF) this).mReqData.getExternalUnknownEnable() ? 1
                    : 0;

            easOofReqData
                    .setBToExternalUnknownEnabled(temp);

            event.setRequestOofData(easOofReqData);

            // Uses the same cancel registration as the fetch, under the set-OOF type;
            // performSetOOF removes it after the call.
            event.setCalcelAvailable(true);
            event
                    .setCanceltype(CancelOperation.CancelType.REQUEST_SET_OUT_OF_OFFICE_CANCEL);
            event.setCancelId(Integer.toString(mAccountKey));
            break;

        case EAS_REQ_UPDATE_SMSSETTING:

            event.setIsSmsEnabled(((UpdateSmsSetting) this).mIsSmsEnabled);
            break;

        // Any other request code returns an event that carries only the code.
        default:
            break;
        }
        return event;
    }

    public static class UpdateSmsSetting extends Settings {
        private boolean mIsSmsEnabled;

        public UpdateSmsSetting(int accountKey, boolean isSmsEnableForSync) {
            super(accountKey, EASRequestCode.EAS_REQ_UPDATE_SMSSETTING);

            mIsSmsEnabled = isSmsEnableForSync;
        }

        public EasResponseCode performUpdate() {
            EasLog.d("Update sms sync setting");
            // Both arguments are null, and the result code is returned unchanged.
            EasResponseCode retCode = performOperation (null, null);

            return retCode;
        }
        
    }

    public static class EasSetOOF extends Settings {
        private EASOOFData mReqData;

        public EasSetOOF(int accountKey, EASOOFData reqData) {
            super(accountKey, EASRequestCode.EAS_REQ_SET_OOF);

            mReqData = reqData;
        }

        public EasResponseCode performSetOOF() {
            EasLog.d("performSetOOF will be started!!");
            EasResponseCode retCode = performOperation (null, null);

            // The entry is removed whatever the result code, so the cancel registration made in
            // getEvent does not outlive the call.
            removeFromRequectMapForCancel(
                    CancelOperation.CancelType.REQUEST_SET_OUT_OF_OFFICE_CANCEL,
                    Integer.toString(mAccountKey));

            return retCode;
        }
    }

    public static class EasGetOOF extends Settings {
        private EASOOFData mResultData;

        public EasGetOOF(int accountKey) {
            super(accountKey, EASRequestCode.EAS_REQ_GET_OOF);
        }

        public EasResponseCode performGetOOF() {
            EasLog.d("performGetOOF will be started!!");
            // perform returns the whole response so the OOF object can be read from it; a null
            // response is reported as EAS_RESP_SESSION_FAIL.
            EasResponseInfo resultData = perform (null, null);
            EasResponseCode retCode;

            if (null == resultData) {
                retCode = EasResponseCode.EAS_RESP_SESSION_FAIL;
                EasLog.e("Operation failed : ");
            } else {
                retCode = resultData.getRespCode();

                // Only a successful response stores data; any other code leaves mResultData as it
                // was, which is null on a fresh instance.
                switch (retCode) {
                case EAS_RESP_SESSION_SUCCESSFUL:
                    // The object may still be null on success; that case is only logged.
                    mResultData = (EASOOFData)resultData
                    .getEasDataObject();
                    if (mResultData == null){
                        EasLog.d("performGetOOF : null ");
                    } else {
                        EasLog.d("performGetOOF is not null ");
                    }
                    EasLog.d("Operation success : ");
                    break;
                case EAS_RESP_SESSION_FAIL:
                default:
                    EasLog.e("Operation failed : ");
                }
                // The cancel entry is removed only on this branch, when a response object came
                // back.
                removeFromRequectMapForCancel(
                        CancelOperation.CancelType.REQUEST_GET_OUT_OF_OFFICE_CANCEL,
                        Integer.toString(mAccountKey));
            }

            return retCode;
        }

        /**
         * Returns null until a performGetOOF call has succeeded.
         */
        public EASOOFData getmResult() {
            return mResultData;
        }
    }
}
