/*
 * Gives the native EAS library one Java entry point for request dispatch, response handling,
 * download progress, device and time queries, and logging switches. Most calls pass straight
 * through to EasController, DeviceInfo, EasContext or the static NativeMethodCaller bridge. The
 * only logic is in procRespData, which decides whether a native response belongs to a waiting
 * request or is an unsolicited push. The single instance takes the EasController singleton once in
 * its constructor and keeps it for its lifetime.
 */
package com.lge.exchange.jni;

import com.lge.exchange.context.EasContext;
import com.lge.exchange.controller.EasController;
import com.lge.exchange.controller.EventContainer;
import com.lge.exchange.controller.EventMap;
import com.lge.exchange.data.DeviceInfo;
import com.lge.exchange.data.EasResponseInfo;
import com.lge.exchange.log.EasLog;

public class CommonAdapt {

    private final EasController mEasController;
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private volatile static CommonAdapt sInstance = null;

    private CommonAdapt() {
        mEasController = EasController.getInstance();
    }

    public static CommonAdapt getInstance() {
        if (sInstance == null) {
            synchronized (CommonAdapt.class) {
                if (sInstance == null) {
                    sInstance = new CommonAdapt();
                }
            }
        }
        return sInstance;
    }

    public void addEventFromLib(int eventType, long pRequestData, boolean isGalEvt) {
        mEasController.addEventFromLib(eventType, pRequestData, isGalEvt);
    }

    /**
     * The native reqId only finds the EventContainer; what goes on to the controller is the
     * Android event's own request id.
     */
    public void procRespData(int reqId, long pResponseData) {
        EasLog.d("EXCHGTOOLS", "Response - reqId = " + reqId);
        EventContainer evtCont = EventMap.getInstance().get(reqId);
        EasResponseInfo easResponseInfo;
        Integer key;
        // With no container registered for reqId, for example reqId 7 unknown to EventMap, the
        // response is treated as a push: a fresh EasResponseInfo is filled and the key is set to
        // 0.
        if (evtCont == null) {
            // Push event
            easResponseInfo = new EasResponseInfo();
            key = 0;
        } else {
            easResponseInfo = evtCont.getRespInfo();
            key = evtCont.getAndroidEvt().getReqId();

        }

        // Filling must happen before dispatch, because the controller gets only the key and the
        // response data lands in the container's EasResponseInfo.
        easResponseInfo.fillRespInfo(pResponseData);
        easResponseInfo.dump();

        // A registered container whose Android event has a null or 0 request id also takes this
        // push path.
        if ((key == null) || (key == 0)) {
            EasLog.d("EXCHGTOOLS", "key is 0");
            // It is not needed to find Event in this case.

            PushResponse pushResp = new PushResponse();
            pushResp.procPushResp(easResponseInfo);

        } else {
            mEasController.procRespData(key);
        }

    }

    public void postDownloadProgress(long attachmentId, long receivedSize, int reqId) {
        mEasController.postDownloadProgress(attachmentId, receivedSize, reqId);
    }

    public void postDownloadComplete(int responseCode, long attachId, String fileName, int reqId,
            String mimeType) {
        EasLog.d("EXCHGTOOLS", "In CommonAdapt postDownloadComplete mimeType = ", mimeType);
        mEasController.postDownloadComplete(responseCode, attachId, fileName, reqId, mimeType);
    }

    public DeviceInfo getDevInfo() {
        return DeviceInfo.getDevInfo();
    }

    public String getApplicationDir() {
        return EasContext.getApplicationDir();
    }

    public long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    public boolean resetSyncStatus(int accId, int classType) {
        return NativeMethodCaller.ProcessEASResetSyncStatus(accId, classType);
    }

    public void enableEASLog(boolean enable_log) {
        NativeMethodCaller.LoggingEnableEAS(enable_log);
    }

    public void enablePkgLog(int pkgOn) {
        EasLog.d("EXCHGTOOLS", "Pkg status [" + pkgOn + "]");
        NativeMethodCaller.enablePkgLog(pkgOn);
    }
    public void enableMemTool(int memToolOn) {
        EasLog.d("EXCHGTOOLS", "Mem leak status [" + memToolOn + "]");
        NativeMethodCaller.enableMemTool(memToolOn);
    }
    public int getPkgLogSetting() {
        return NativeMethodCaller.getPkgLogSetting();
    }

    public void updatePkgLogStatus(int accKey, int pkgOn) {
        NativeMethodCaller.updatePkgLogStatus(accKey, pkgOn);
    }

    /**
     * Calls the same native switch as enableEASLog, so the two methods have the same effect.
     */
    public void setLibaryLogOn(boolean on) {
        NativeMethodCaller.LoggingEnableEAS(on);
    }

    public void setPkgLogLimit(int size) {
        EasLog.d("EXCHGTOOLS", "Set log limit: " + size + "MB");
        // Converts megabytes to bytes in int arithmetic: 5 becomes 5242880. 2047 is the largest
        // value that fits, and 2048 wraps to a negative number.
        NativeMethodCaller.setPkgLogLimit(size * 1024 * 1024);
    }
    
    public void logEmailContent(boolean on) {
        EasLog.d("EXCHGTOOLS", "Show email content: " + (on ? "true" : "false"));
        if (on) {
            // The native side takes the flag as an int, 0x01 to show email content and 0x00 to
            // hide it.
            NativeMethodCaller.logEmailContent(0x01);
        } else {
            NativeMethodCaller.logEmailContent(0x00);
        }
    }
    
    public void getMemLeakReport() {
        EasLog.d("EXCHGTOOLS", "Get memory leak report");
        NativeMethodCaller.getMemLeakReport();
    }
}
