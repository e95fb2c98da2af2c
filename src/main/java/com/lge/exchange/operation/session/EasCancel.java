/*
 * Builds and sends an Exchange cancel request for an earlier cancellable operation such as a mail
 * send, attachment download, out-of-office get or set, full sync, search or IRM permission list
 * fetch. A caller first stores the cancel type and target id through setCancelData; the getEvent
 * override then turns that pair into a cancel request code and a request id looked up in
 * RequestMapForCancel, and performCancel runs the inherited performOperation and logs the outcome.
 * The two static mappers translate either a CancelType or an original request code into the
 * matching cancel code, falling back to EAS_REQ_NONE.
 */
package com.lge.exchange.operation.session;

import com.lge.emailcommon.data.CancelOperation;
import com.lge.exchange.controller.RequestMapForCancel;
import com.lge.exchange.data.CancelData;
import com.lge.exchange.data.EventData;
import com.lge.exchange.jni.data.EASRequestCode;
import com.lge.exchange.jni.data.EasResponseCode;
import com.lge.exchange.log.EasLog;

public class EasCancel extends EasOperation {

    /**
     * Target id kept as a decimal string, because it is both the event's server id and half of the
     * key used to look up the pending request id.
     */
    private String id;

    private CancelOperation.CancelType cancelType;

    public EasCancel(int accountKey) {
        super(accountKey);
    }

    /**
     * Reads both cancelType and id, so setCancelData must run first; the cancel request id comes
     * from the map of requests that registered themselves as cancellable.
     */
    @Override
    protected EventData getEvent() {
        EventData event = new EventData();
        event.setServerId(id);
        event.setReqCode(getCancelRequestCode(this.cancelType));
        event.setCancelReqId(getReqId());
        return event;
    }

    /**
     * Wraps the pair in a CancelData and asks the shared RequestMapForCancel singleton for the id
     * of the request being cancelled.
     */
    private int getReqId() {
        RequestMapForCancel requestMap = RequestMapForCancel.getInstance();
        CancelData cancelData = new CancelData(this.cancelType, id);
        int reqId = requestMap.getReqId(cancelData);
        EasLog.d("SyncCancel", "Sync getReqId : " + reqId);
        return reqId;
    }

    /**
     * Static form of the lookup that passes type and id straight to the map; being static and
     * synchronized, concurrent callers of this method are serialized on the class.
     */
    synchronized public static int getReqId(CancelOperation.CancelType cancelType, String id) {
        RequestMapForCancel requestMap = RequestMapForCancel.getInstance();
        int reqId = requestMap.getReqId(cancelType, id);
        EasLog.d("SyncCancel", "Sync getReqId : " + reqId);
        return reqId;
    }

    /**
     * get request code using CancelType
     * 
     * @param cancelType
     * @return EASRequestCode
     */
    public static EASRequestCode getCancelRequestCode(CancelOperation.CancelType cancelType) {
        // Cancel types with no case below keep this value, so the caller gets EAS_REQ_NONE rather
        // than an exception.
        EASRequestCode easReqCode = EASRequestCode.EAS_REQ_NONE;

        // Switching on an enum throws NullPointerException when cancelType is null, which is what
        // happens if getEvent runs before setCancelData.
        switch (cancelType) {
            case REQUEST_MAIL_SEND_CANCEL:
                easReqCode = EASRequestCode.EAS_REQ_MSG_CANCEL;
                break;
            case REQUEST_ATTACHMENT_DOWNLOAD_CANCEL:
                easReqCode = EASRequestCode.EAS_REQ_MSG_ATTACH_CANCEL;
                break;
            case REQUEST_GET_OUT_OF_OFFICE_CANCEL:
                easReqCode = EASRequestCode.EAS_REQ_CANCEL_GET_OOF;
                break;
            case REQUEST_SET_OUT_OF_OFFICE_CANCEL:
                easReqCode = EASRequestCode.EAS_REQ_CANCEL_SET_OOF;
                break;
            case REQUEST_MAIL_FULLSYNC_CANCEL:
                easReqCode = EASRequestCode.EAS_REQ_SYNC_CANCEL;
                break;
            case REQUEST_MAIL_SEARCH_CANCEL:
                easReqCode = EASRequestCode.EAS_REQ_MSG_SEARCH_EMAIL_CANCEL;
                break;
            case REQUEST_IRM_PERMISSION_LIST_CANCEL:
                easReqCode = EASRequestCode.EAS_REQ_FETCH_CANCEL;
                break;
        }

        return easReqCode;
    }

    /**
     * get the cancel request code matching a request code
     * 
     * @param reqCode
     * @return EASRequestCode
     */
    public static EASRequestCode convertReqCodeToCancelCode(EASRequestCode reqCode) {
        // Several original requests share one cancel code; for example EAS_REQ_MSG_SMARTREPLY maps
        // to EAS_REQ_MSG_CANCEL and EAS_REQ_IRM_SETTINGS to EAS_REQ_FETCH_CANCEL, while any
        // unlisted code returns EAS_REQ_NONE.
        EASRequestCode easReqCode = EASRequestCode.EAS_REQ_NONE;

        switch (reqCode) {
            case EAS_REQ_START_FULLSYNC_CONTACT:
            case EAS_REQ_START_FULLSYNC_EMAIL:
            case EAS_REQ_START_FULLSYNC_TASK:
            case EAS_REQ_START_FULLSYNC_CALENDAR:
                easReqCode = EASRequestCode.EAS_REQ_SYNC_CANCEL;
                break;

            case EAS_REQ_SET_OOF:
                easReqCode = EASRequestCode.EAS_REQ_CANCEL_SET_OOF;
                break;
            case EAS_REQ_GET_OOF:
                easReqCode = EASRequestCode.EAS_REQ_CANCEL_GET_OOF;
                break;

            case EAS_REQ_MSG_GETATTACHMENT:
                easReqCode = EASRequestCode.EAS_REQ_MSG_ATTACH_CANCEL;
                break;

            case EAS_REQ_MSG_SENDMAIL:
            case EAS_REQ_MSG_REPLY:
            case EAS_REQ_MSG_SMARTREPLY:
            case EAS_REQ_MSG_FORWARD:
            case EAS_REQ_MSG_SMARTFORWARD:
            case EAS_REQ_MSG_MEETINGRESPONSE:
                easReqCode = EASRequestCode.EAS_REQ_MSG_CANCEL;
                break;

            case EAS_REQ_MSG_SEARCH_EMAIL:
                easReqCode = EASRequestCode.EAS_REQ_MSG_SEARCH_EMAIL_CANCEL;
                break;

            case EAS_REQ_START_FETCH_EMAIL:
            case EAS_REQ_IRM_SETTINGS:
                easReqCode = EASRequestCode.EAS_REQ_FETCH_CANCEL;
                break;
            default:
                break;

        }
        return easReqCode;
    }

    /**
     * The numeric id becomes its decimal text, e.g. 42 becomes "42", the same Long.toString form
     * GetAttachment uses when it registers its cancel id.
     */
    public void setCancelData(CancelOperation.CancelType cancelType, long id) {
        this.cancelType = cancelType;
        this.id = Long.toString(id);
    }

    /**
     * perform the CANCEL.
     * 
     * @return EasResponseCode. result of operation.
     */
    public EasResponseCode performCancel() {
        EasLog.d("performCancel will be started!!");
        // Both arguments are null because a cancel carries no sync result and no post-processing
        // data.
        EasResponseCode resp = performOperation(null, null);
        // Only EAS_RESP_SESSION_SUCCESSFUL counts as success; every other code is logged as a
        // failure and still returned unchanged to the caller.
        switch (resp) {
            case EAS_RESP_SESSION_SUCCESSFUL:
                EasLog.d("Cancel is success!!");
                break;
            default:
                EasLog.e("Cancel is failed : ");
                break;
        }

        return resp;
    }
}
