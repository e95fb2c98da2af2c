/*
 * Asks the Exchange server to delete one folder identified by its server id. The id comes in
 * through the constructor, the getEvent override puts it into an EAS_REQ_START_FOLDERDELETE event,
 * and performOperation delegates to the inherited form with null.
 */
package com.lge.exchange.operation.session;

import com.lge.exchange.data.EventData;
import com.lge.exchange.jni.data.EASRequestCode;
import com.lge.exchange.jni.data.EasResponseCode;
import com.lge.exchange.log.EasLog;

public class EasFolderDelete extends EasOperation {

    private String mServerId;

    public EasFolderDelete(int accountKey, String serverId) {
        super(accountKey);
        this.mServerId = serverId;
    }

    /* (non-Javadoc)
     * @see com.lge.exchange.operation.session.EasOperation#getEvent()
     */
    @Override
    protected EventData getEvent() {
        EasLog.d("Start - mServerId = " + mServerId);
        EventData event = new EventData();

        // The same server id is placed in both the display name and the server id fields of the
        // event.
        event.setReqCode(EASRequestCode.EAS_REQ_START_FOLDERDELETE);
        event.setDisplayName(this.mServerId);
        event.setServerId(this.mServerId);

        return event;
    }

    /**
     * perform the Folder Delete.
     * 
     * @return EasResponseCode. result of operation.
     */
    public EasResponseCode performOperation() {
        EasLog.d("Start");
        return super.performOperation(null);
    }

}
