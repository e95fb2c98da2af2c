/*
 * Sends the user's answer to a meeting request to the Exchange server. The constructor keeps the
 * item's server id, its parent folder id and the response value; the getEvent override puts them
 * into an EAS_REQ_MSG_MEETINGRESPONSE event, and sendMeetingResponse runs the inherited operation.
 */
package com.lge.exchange.operation.session;

import com.lge.exchange.data.EventData;
import com.lge.exchange.jni.data.EASRequestCode;
import com.lge.exchange.jni.data.EasResponseCode;
import com.lge.exchange.log.EasLog;

public class EasMeetingResponse extends EasOperation {

    private String mServerId;

    private int mUserResponse;

    private String mParentId;

    public EasMeetingResponse(int accountId, String serverId, String parentId, int userResponse) {
        super(accountId);
        this.mServerId = serverId;
        this.mUserResponse = userResponse;
        this.mParentId = parentId;
    }

    @Override
    protected EventData getEvent() {
        EventData event = new EventData();

        event.setReqCode(EASRequestCode.EAS_REQ_MSG_MEETINGRESPONSE);
        event.setParentId(this.mParentId);
        event.setServerId(this.mServerId);
        // The response value is passed through as an int with no range check.
        event.setUserResponse(mUserResponse);

        return event;
    }

    public EasResponseCode sendMeetingResponse() {
        EasLog.d("Start - serverId = " + mServerId);
        // No sync result or extra data is needed.
        return performOperation(null, null);
    }

}
