/*
 * Fetches the account's IRM permission list as a cancellable request. The getEvent override
 * registers a REQUEST_IRM_PERMISSION_LIST_CANCEL entry keyed by the account key, and getIrmList
 * runs the operation and then removes that entry.
 */
package com.lge.exchange.operation.session;

import com.lge.emailcommon.data.CancelOperation;
import com.lge.exchange.data.EventData;
import com.lge.exchange.jni.data.EASRequestCode;
import com.lge.exchange.jni.data.EasResponseCode;

public class EasGetIrmList extends EasOperation {

    public EasGetIrmList(int accountKey) {
        super(accountKey);
    }

    @Override
    protected EventData getEvent() {
        EventData event = new EventData();

        event.setReqCode(EASRequestCode.EAS_REQ_IRM_SETTINGS);
        event.setIrmEnabled(true);
        event.setCalcelAvailable(true);
        event.setCanceltype(CancelOperation.CancelType.REQUEST_IRM_PERMISSION_LIST_CANCEL);
        // The account key in decimal text is the cancel id, so at most one such request per
        // account can be told apart.
        event.setCancelId(Integer.toString(mAccountKey));

        return event;
    }

    public EasResponseCode getIrmList() {
        EasResponseCode resp = performOperation(null, null);

        // The entry is removed whatever the result, so a later cancel cannot match a finished
        // request.
        removeFromRequectMapForCancel(CancelOperation.CancelType.REQUEST_IRM_PERMISSION_LIST_CANCEL, Integer
                .toString(mAccountKey));

        return resp;
    }

}
