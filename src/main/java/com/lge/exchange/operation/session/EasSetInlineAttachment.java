/*
 * Sends one set-inline-attachment request for the message with the given server id; getEvent fills
 * only the request code and server id and adds no cancel data.
 */
package com.lge.exchange.operation.session;

import com.lge.exchange.data.EventData;
import com.lge.exchange.jni.data.EASRequestCode;
import com.lge.exchange.jni.data.EasResponseCode;

public class EasSetInlineAttachment extends EasOperation {

    private String msgServerId;
    
    public EasSetInlineAttachment(int accountKey, String msgServerId) {
        super(accountKey);
        this.msgServerId = msgServerId;
    }

    @Override
    protected EventData getEvent() {
        EventData event = new EventData();
        event.setReqCode(EASRequestCode.EAS_REQ_SET_INILINE_ATT);
        event.setServerId(msgServerId);
        return event;
    }
    
    /**
     * Runs the base operation with both arguments null and returns its code unchanged.
     */
    public EasResponseCode doSetInline() {
        return super.performOperation(null, null);
    }
}
