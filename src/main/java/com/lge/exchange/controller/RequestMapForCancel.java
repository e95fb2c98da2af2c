/*
 * Singleton registry that maps a CancelData describing a pending operation to its request id.
 * Entries are added with putRequestMapForCancelData() and are found either by equals() or by
 * cancel type plus id. They are removed once handled, and a lookup that finds nothing returns -1.
 */
package com.lge.exchange.controller;

import com.lge.emailcommon.data.CancelOperation;
import com.lge.exchange.data.CancelData;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This class manage event list for cancel
 *
 */
public class RequestMapForCancel {
    private static volatile RequestMapForCancel mInstance = null;
    /**
     * Created together with the instance, so getInstance() must run before any other method
     * touches this map.
     */
    private static Map<CancelData, Integer> mRequestMap = null;
    
    private RequestMapForCancel () {
    }
    
    public static RequestMapForCancel getInstance(){
        if(mInstance == null) {
            synchronized (RequestMapForCancel.class) {
                if ((mInstance == null) && (mRequestMap == null)) {
                    mInstance = new RequestMapForCancel();
                    mRequestMap = new ConcurrentHashMap<CancelData, Integer>();
                }
            }
        }
        return mInstance;
    }   
    
    public int getReqId(CancelData reqObj) {
        Set<CancelData> list = mRequestMap.keySet();
        
        for (CancelData data : list) {
            if(data.equals(reqObj)) {
                return mRequestMap.get(data);
            }
        }
        
        return -1;
    }    
    
    /**
     * Matches an entry whose type is the same enum constant and whose id equals id ignoring case;
     * for example, "abc" matches "ABC".
     */
    public int getReqId(CancelOperation.CancelType cancelType, String id) {
        Set<CancelData> list = mRequestMap.keySet();
        
        for (CancelData data : list) {
            if((data.getCancelType() == cancelType)&&(data.getId().equalsIgnoreCase(id))){
                return mRequestMap.get(data);
            }
        }
        
        return -1;
    }
    
    /**
     * Removing through the key-set iterator deletes the whole entry from the backing map. The
     * result is 1 when an equal key was found and -1 otherwise, not the stored id.
     */
    public Integer removeCancelData(CancelData reqObj) {
        Set<CancelData> list = mRequestMap.keySet();
        
        for (Iterator<CancelData> iterator = list.iterator(); iterator.hasNext();) {
            CancelData data = iterator.next();
            if(data.equals(reqObj)) {
                iterator.remove();
                
                return 1;
            }
        }
        
        return -1;
    }
    
    public void putRequestMapForCancelData(CancelData cancel, Integer reqId) {
        mRequestMap.put(cancel, reqId);
    }
}
