/*
 * Runs a ResolveRecipients request through EasOperation's blocking perform, sending the request
 * data given to setValue as the command. On a successful answer it keeps the returned recipient
 * elements.
 */
package com.lge.exchange.operation.session;

import com.lge.exchange.data.EasResponseInfo;
import com.lge.exchange.data.EventData;
import com.lge.exchange.data.ResolveRecipientRequestData;
import com.lge.exchange.jni.data.EASRequestCode;
import com.lge.exchange.jni.data.EasResponseCode;
import com.lge.exchange.jni.stEASResolveRecipientElements_t;
import com.lge.exchange.jni.stItemOpList_t;
import com.lge.exchange.log.EasLog;

public class EasResolveRecipients extends EasOperation {
    /**
     * Must be set with setValue before performResolveRecipients, because getEvent reads it when
     * building the command.
     */
    private ResolveRecipientRequestData mResolve;
    /**
     * Holds the last successful result. A failed call leaves it unchanged, so it may still hold an
     * earlier call's data.
     */
    private stEASResolveRecipientElements_t mResult;

    public EasResolveRecipients(int accountIid) {
        super(accountIid);
    }

    @Override
    protected EventData getEvent() {
        EventData event = new EventData();
        event.setReqCode(EASRequestCode.EAS_REQ_MSG_RESOLVERECIPIENTS);

        // The request data is set into a native item-op list, and that list's pointer travels in
        // the event. The event is not marked cancelable.
        stItemOpList_t resolve = new stItemOpList_t();
        resolve.setResolveRecipientValues(mResolve);

        event.setPvCmd(resolve.getPtr());
        return event;
    }

    public EasResponseCode performResolveRecipients() {
        EasLog.d("performResolveRecipients will be started!");
        // Calls perform directly, with no sync result or post-process data. A null result becomes
        // EAS_RESP_SESSION_FAIL; otherwise the server's code is returned as is.
        EasResponseInfo resultData = this.perform(null, null);
        EasResponseCode result;

        if (resultData == null) {
            EasLog.e("Operation failed : ");
            result = EasResponseCode.EAS_RESP_SESSION_FAIL;
        } else {
            result = resultData.getRespCode();
            switch (result) {
                case EAS_RESP_SESSION_SUCCESSFUL:
                    mResult = (stEASResolveRecipientElements_t) resultData.getEasDataObject();
                    if (mResult == null) {
                        EasLog.d("ResolveRecipitent result : null ");
                    } else
                        EasLog.d("ResolveRecipitent result : " + mResult.getCount());
                    EasLog.d("Operation success : ");
                    break;
                default:
                    EasLog.e("Operation failed : ");
                    break;
            }
        }

        return result;
    }

    public void setValue(ResolveRecipientRequestData resolveData) {
        this.mResolve = resolveData;
    }

    public stEASResolveRecipientElements_t getmResult() {
        return mResult;
    }
}
