/*
 * Sends a move-items request for one account. The getEvent override produces an event carrying
 * only EAS_REQ_MSG_MOVEITEMS, and doMoveItems runs the inherited performOperation with the
 * caller's SyncResult.
 */
package com.lge.exchange.operation.session;

import android.content.SyncResult;

import com.lge.exchange.data.EventData;
import com.lge.exchange.jni.data.EASRequestCode;
import com.lge.exchange.jni.data.EasResponseCode;
import com.lge.exchange.log.EasLog;

public class EasMoveItems extends EasOperation {

    public EasMoveItems(int accountKey) {
        super(accountKey);
    }

    /* (non-Javadoc)
     * @see com.lge.exchange.operation.session.EasOperation#getEvent()
     */
    @Override
    protected EventData getEvent() {
        EasLog.d("Start - mAccountKey = " + mAccountKey);
        EventData event = new EventData();
        // No item ids are placed in the event; only the request code and account are set here.
        event.setReqCode(EASRequestCode.EAS_REQ_MSG_MOVEITEMS);
        return event;
    }

    /**
     * perform the Move Items.
     * 
     * @return EasResponseCode. result of operation.
     */
    public EasResponseCode doMoveItems(SyncResult syncResult) {
        EasLog.d("Start");
        return performOperation(syncResult, null);
    }
}
