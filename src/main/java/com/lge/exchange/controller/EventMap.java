/*
 * Singleton HashMap from request id to EventContainer, created lazily by double-checked locking on
 * a volatile field. The two getters unwrap the container stored for an id.
 */
package com.lge.exchange.controller;

import com.lge.exchange.data.EasResponseInfo;
import com.lge.exchange.data.EventData;
import com.lge.exchange.log.EasLog;

import java.util.HashMap;

/**
 * This class manage event container list as reqId
 *
 */
public class EventMap extends HashMap<Integer, EventContainer>{
	private static final long serialVersionUID = 5957228809884009979L;
	private static volatile EventMap mInstance = null;
    
    private EventMap() {
    }
    
    public static EventMap getInstance() {
        if(mInstance == null) {
            synchronized (EventMap.class) {
                if(mInstance == null) {
                    mInstance = new EventMap();
                }
            }
        }
        
        return mInstance;
    }
    
    /**
     * reqId must already be mapped; otherwise get() returns null and the dereference throws
     * NullPointerException.
     */
    protected EventData getReqEvt(Integer reqId) {
        EventContainer container = this.get(reqId);
        return container.getAndroidEvt();
    }    

    /**
     * The same precondition applies, and the stored EasResponseInfo must be non-null because its
     * response code is logged before returning.
     */
    protected EasResponseInfo getRespInfo(Integer reqId) {
        EventContainer container = this.get(reqId);
        EasResponseInfo respInfo = container.getRespInfo();
        EasLog.d("reqId = " + reqId + ", mRespCode = " + respInfo.getRespCode());
        return respInfo;
    }
}
