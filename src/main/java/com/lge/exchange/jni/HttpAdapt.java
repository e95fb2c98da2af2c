/*
 * Connects the native EAS library to the Java HTTP stack in both directions. Outgoing request,
 * cancel and shutdown calls are forwarded to the HttpController singleton. Transfer callbacks
 * (progress, stop, data, destroy) are passed back to native code through NativeMethodCaller. Each
 * callback carries the request id and the native mem value that came with the request, so the
 * library can find its own context.
 */
package com.lge.exchange.jni;

import com.lge.exchange.http.HttpController;
import com.lge.exchange.log.EasLog;

public class HttpAdapt {

    private final HttpController mHttpController;
    private volatile static HttpAdapt sInstance = null;

    public static HttpAdapt getInstance() {
        if (sInstance == null) {
            synchronized (HttpAdapt.class) {
                if (sInstance == null) {
                    sInstance = new HttpAdapt();
                }
            }
        }
        return sInstance;
    }

    /**
     * Unlike CommonAdapt, the constructor is public, so instances besides the one from getInstance
     * can be created; each one takes the same HttpController singleton.
     */
    public HttpAdapt() {
        mHttpController = HttpController.getInstance();
    }

    public void sendRequest(int ReqId, int httpMethod,
            String queryString, String requestHeader, byte[] entity, int entityLength, int interval,
            int bodySavedAtFile, long userMem, int accountId) {
        mHttpController.sendRequest(ReqId, httpMethod, queryString, requestHeader,
                entity, entityLength, interval, bodySavedAtFile, userMem, accountId);
    }

    public boolean cancelRequest(int reqId) {
        return mHttpController.cancelRequest(reqId);
    }

    public boolean connectionShutdown() {
        return mHttpController.connectionShutdown();
    }

    public void progressCB(int reqId, int progressStatus, int dataLength, long mem) {
       NativeMethodCaller.progressCB(reqId, progressStatus, dataLength, mem);
    }
    
    public void stopCB(int reqId, int responseCode, String headers, int headersLength, long mem) {
        EasLog.d("Stop Callback has been called");
        NativeMethodCaller.stopCB(reqId, responseCode, headers, headersLength, mem);
    }
    
    /**
     * Logs the call and returns the native code's int result unchanged to the HTTP layer.
     */
    public int dataCB(int reqId, byte[] strData, int dataSize, long mem) {
        EasLog.d("Data Callback has been called");
        return NativeMethodCaller.dataCB(reqId, strData, dataSize, mem);
    }
    
    public void destroyCB(int reqId, long mem) {
        EasLog.d("Destroy Callback has been called");
        NativeMethodCaller.destroyCB(reqId, mem);
    }
}
