/*
 * Lazily created singleton HashMap from String keys to Object values, built with double-checked
 * locking on a volatile field. Callers put and read entries directly through the inherited HashMap
 * methods.
 */
package com.lge.exchange.controller;

import java.util.HashMap;

public class RequestMapForSetupCancel extends HashMap<String, Object>{
    private static final long serialVersionUID = 1L;
    
    private static volatile RequestMapForSetupCancel mInstance = null;
    
    private RequestMapForSetupCancel () {
    }
    
    public static RequestMapForSetupCancel getInstance(){
        if(mInstance == null) {
            synchronized (RequestMapForCancel.class) {
                if (mInstance == null) {
                    mInstance = new RequestMapForSetupCancel();
                }
            }
        }
        return mInstance;
    }  
}
