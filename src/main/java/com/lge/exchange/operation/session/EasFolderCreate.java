/*
 * Asks the Exchange server to create a folder under a given parent. The constructor stores the
 * parent server id and display name, the getEvent override packs them into an
 * EAS_REQ_START_FOLDERCREATE event, and the no-argument performOperation delegates to the
 * inherited single-argument form with null.
 */
package com.lge.exchange.operation.session;

import com.lge.exchange.data.EventData;
import com.lge.exchange.jni.data.EASRequestCode;
import com.lge.exchange.jni.data.EasResponseCode;
import com.lge.exchange.log.EasLog;

public class EasFolderCreate extends EasOperation {

    private String mParentServrId;
    private String mDisplayName;

    /**
     * parentFolderId is the parent's server id, not a local row key; it is passed unchanged into
     * the event.
     */
    public EasFolderCreate(int accountKey, String parentFolderId, String name) {
        super(accountKey);
        this.mParentServrId = parentFolderId;
        this.mDisplayName = name;
    }

    /* (non-Javadoc)
     * @see com.lge.exchange.operation.session.EasOperation#getEvent()
     */
    @Override
    protected EventData getEvent() {
        EasLog.d("Start - mParentServrId = " + mParentServrId + ", " + "mDisplayName = "
                + mDisplayName);
        EventData event = new EventData();

        event.setReqCode(EASRequestCode.EAS_REQ_START_FOLDERCREATE);
        event.setParentId(this.mParentServrId);
        event.setDisplayName(this.mDisplayName);

        return event;
    }

    /**
     * perform the Folder Create.
     * 
     * @return EasResponseCode. result of operation.
     */
    public EasResponseCode performOperation() {
        EasLog.d("Start");
        // Passing null means no extra data is supplied to the inherited operation.
        return super.performOperation(null);
    }

}
