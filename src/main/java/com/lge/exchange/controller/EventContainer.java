/*
 * Pairs a request's EventData with its EasResponseInfo so that both can be stored under one
 * request id, as EventMap does. Either field stays null when the no-argument constructor is used
 * and its setter is never called.
 */
package com.lge.exchange.controller;

import com.lge.exchange.data.EasResponseInfo;
import com.lge.exchange.data.EventData;

/**
 * This class contain Android event and response information to manage 
 * request and response pairs 
 *
 */
public class EventContainer {
    
    private EventData mAndroidEvt = null;
    private EasResponseInfo mRespInfo = null;

    protected EventContainer() {
    }    
    
    protected EventContainer(EventData androidEvt, EasResponseInfo respInfo) {
        mAndroidEvt = androidEvt;
        mRespInfo = respInfo;
    }    

    public EventData getAndroidEvt() {
        return mAndroidEvt;
    }


    protected void setAndroidEvt(EventData androidEvt) {
        this.mAndroidEvt = androidEvt;
    }


    public EasResponseInfo getRespInfo() {
        return mRespInfo;
    }


    protected void setRespInfo(EasResponseInfo mRespInfo) {
        this.mRespInfo = mRespInfo;
    }

}
