/*
 * Asks the Exchange server to rename or move a folder. The constructor keeps the folder's server
 * id, its new parent server id and new display name; the getEvent override copies all three into
 * an EAS_REQ_START_FOLDERUPDATE event, and performOperation delegates to the inherited form with
 * null.
 */
package com.lge.exchange.operation.session;

import com.lge.exchange.data.EventData;
import com.lge.exchange.jni.data.EASRequestCode;
import com.lge.exchange.jni.data.EasResponseCode;
import com.lge.exchange.log.EasLog;

public class EasFolderUpdate extends EasOperation {

    private String mServerId;
    private String mParentServerId;
    private String mDisplayName;

    /**
     * parentFolderId is the server id of the destination parent, so a move and a rename use the
     * same request.
     */
    public EasFolderUpdate(int accountKey, String serverId, String parentFolderId, String name) {
        super(accountKey);
        this.mServerId = serverId;
        this.mParentServerId = parentFolderId;
        this.mDisplayName = name;
    }

    /* (non-Javadoc)
     * @see com.lge.exchange.operation.session.EasOperation#getEvent()
     */
    @Override
    protected EventData getEvent() {
        EasLog.d("Start - mServerId = " + mServerId + ", " + "mParentServerId = "
                + mParentServerId + ", " + "mDisplayName = " + mDisplayName);

        EventData event = new EventData();

        // The request code is fixed, so only the three stored values vary between calls.
        event.setReqCode(EASRequestCode.EAS_REQ_START_FOLDERUPDATE);
        event.setServerId(this.mServerId);
        event.setParentId(this.mParentServerId);
        event.setDisplayName(this.mDisplayName);

        return event;
    }

    /**
     * perform the Folder Update.
     * 
     * @return EasResponseCode. result of operation.
     */
    public EasResponseCode performOperation() {
        EasLog.d("Start");
        return super.performOperation(null);
    }

}
