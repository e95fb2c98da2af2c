/*
 * Hands out request ids from one shared counter that wraps around.
 */
package com.lge.exchange.controller;

import com.lge.exchange.log.EasLog;

/**
 * This class manage request ID for inner management event between activity
 * manager and exchange service.
 *
 */
public class RequestId{
    private static final int MAX_REQUEST_ID = 1000000;
    private static final int DEFAULT_REQUEST_ID = 1;
    private static Integer sRequestId = DEFAULT_REQUEST_ID;
    
    /**
     * The counter increments before returning, so the first id is 2. When the counter reaches
     * 999999 it resets to 1, which keeps ids in the range 1 to 999998.
     */
    public synchronized static int allocReqId(){
        sRequestId++;
        if (sRequestId >= MAX_REQUEST_ID - 1) {
            sRequestId = DEFAULT_REQUEST_ID;
        }
        
        EasLog.d("Allocated requestId = " + sRequestId);
        return sRequestId;
    }
}
