/*
 * Singleton that passes requests to the native EAS library and routes its results back. addEvent
 * stores a response container in EventMap under the request id and queues the event. One
 * background thread takes events from EasQueueManager and hands each one to the library while
 * holding a wake lock. The library queues its own events through addEventFromLib, wakes waiters
 * with procRespData, and reports attachment download progress and completion to callbacks
 * registered by setPostProcData. getResponseInfo hands back a result and removes its entry.
 */
package com.lge.exchange.controller;

import android.os.RemoteException;
import android.text.TextUtils;
import android.util.SparseArray;

import com.lge.android.emailcommon.provider.EmailContent;
import com.lge.android.emailcommon.service.IEmailServiceCallback;
import com.lge.android.emailcommon.utility.AttachmentUtilities;
import com.lge.exchange.context.EasContext;
import com.lge.exchange.data.EasResponseInfo;
import com.lge.exchange.data.EventData;
import com.lge.exchange.db.adapt.email.EasAttachment;
import com.lge.exchange.jni.JavaMethodCaller;
import com.lge.exchange.jni.NativeMethodCaller;
import com.lge.exchange.jni.data.EASEventType;
import com.lge.exchange.jni.data.EasResponseCode;
import com.lge.exchange.log.EasLog;
import com.lge.exchange.operation.manage.NetworkStatusChecker;
import com.lge.exchange.receiver.BackgroundDataListener;
import com.lge.exchange.util.ApplicationUtil;
import com.lge.exchange.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class EasController {

    /**
     * Volatile for the double-checked creation below; the worker thread resets it to null after a
     * terminate event, so the next getInstance builds and starts a new controller.
     */
    private static volatile EasController sInstance;
    /**
     * Set only by the worker thread after a terminate event, and checked at the top of each loop
     * pass.
     */
    private boolean mTerminateEas = false;
    private Thread mReqThread = null;
    // To send callback data to UI module
    private SparseArray<PostProcessData> mPostProcData = new SparseArray<PostProcessData>();

    private EasController() {
    }

    /**
     * A null id returns null; otherwise the entry is removed right after it is read.
     */
    public EasResponseInfo getResponseInfo(final Integer id) {
        EasLog.d("Resp container - reqId = " + id);
        if (id == null) {
            return null;
        }
        final EasResponseInfo info = EventMap.getInstance().getRespInfo(id);
        EventMap.getInstance().remove(id);
        return info;
    }

    public static EasController getInstance() {
        if (sInstance == null) {
            synchronized (EasController.class) {
                if (sInstance == null) {
                    sInstance = new EasController();
                    // Runs inside the lock, so each instance gets exactly one worker thread and
                    // one start event.
                    sInstance.startController();
                }
            }
        }
        return sInstance;
    }

    private void startController() {

        EasLog.d("Start Controller!!");

        // The worker must exist to take the ANDROID_EVENT_START_EAS event queued below, which is
        // the first event this controller queues.
        startThreadForLib();
        mTerminateEas = false;

        //make Eas directory
        ApplicationUtil.setEASCacheDirectory(EasContext.getContext());

        // The start event goes through addEvent like a client request, so it also gets an EventMap
        // entry under its request id.
        EventData mr = new EventData();
        mr.setEventType(EASEventType.ANDROID_EVENT_START_EAS);
        addEvent(mr);

        // Add a network up/down information listener
        NetworkStatusChecker.getInstance();

        // Set up a listener for background data setting.
        BackgroundDataListener.getInstance().register();
    }

    public synchronized boolean addEvent(final EventData evtData) {
        EasLog.d("Add Evt from agent - EventType = " + evtData.getEventType() + ", ReqCode = " + evtData.getReqCode() + ", ReqId = "
                + evtData.getReqId());
        // A request id already in the map is replaced: its old entry is removed and any thread
        // waiting on that id object is woken.
        final EventContainer prevEvtCont = EventMap.getInstance().remove(evtData.getReqId());
        if (prevEvtCont != null) {
            final Integer key = evtData.getReqId();
            EasLog.w("Duplicated reqId - key = " + key);
            synchronized (key) {
                key.notifyAll();
            }
        }
        // An empty EasResponseInfo is stored before queueing, so a container for the library's
        // answer already exists when the event is processed.
        final EventContainer evtCont = new EventContainer(evtData, new EasResponseInfo());
        EventMap.getInstance().put(evtData.getReqId(), evtCont);

        // Returns whatever putEvt reports; the EventMap entry is kept either way.
        return EasQueueManager.getInstance().putEvt(evtData);
    }

    /**
     * Events raised by the library bypass EventMap and get no request id; they go straight onto
     * the same queue.
     */
    public void addEventFromLib(final int eventType, final long requestEasData, final boolean isGalEvt) {
        EasLog.d("Add Evt from lib - EventType = " + eventType);
        final EventData evtData = new EventData();
        // eventType is the library's integer code, turned back into the enum by swigToEnum.
        evtData.setEventType(EASEventType.swigToEnum(eventType));
        evtData.setReqData(requestEasData);
        evtData.setGalEvt(isGalEvt);
        EasQueueManager.getInstance().putEvt(evtData);
    }

    /**
     * Wakes every thread waiting on this request id object.
     */
    public void procRespData(final Integer key) {
        synchronized (key) {
            EasLog.d("Notify thread - key = " + key);
            key.notifyAll();
        }
    }

    /**
     * Sends partial download progress to the callback stored for reqId; if none was stored,
     * nothing is sent.
     */
    public void postDownloadProgress(final long attId, final long rcvdSize, final int reqId) {
        EasLog.d("postDownloadProgress - attachId = %d, rcvdSize = %d, reqId = %d", attId, rcvdSize, reqId);
        PostProcessData data = getPostProcData(reqId);
        IEmailServiceCallback cb;
        EasAttachment eaAtt;

        if (data == null) {
            EasLog.e("data is null");
            return;
        }

        cb = data.getCallback();
        // Uses the attachment stored with the callback when present, otherwise reloads it by id;
        // if neither gives one, no progress is sent.
        if (data.getData() != null) {
            eaAtt = (EasAttachment) data.getData();
        } else {
            eaAtt = EasAttachment.restoreAttachment(attId);
        }
        if (eaAtt != null) {
            try {
                // Status 1 carries the received byte count as progress, narrowed to int.
                cb.loadAttachmentStatus(eaAtt.messageKey, attId, 1, (int) rcvdSize, -1);
            } catch (final RemoteException e) {
                EasLog.e("Exception downloading attachment", e);
            }
        }
    }

    /**
     * Saves a finished download into the attachment store and reports the final status to the
     * request's callback, or to a DummyCallback when none was registered.
     */
    public void postDownloadComplete(final int respCode, final long attId, final String fileName, final int reqId, final String mimeType) {

        EasLog.d("postDownloadComplete - attachId = %d, reqId = %d mimeType = %s", attId, reqId, mimeType);
        final PostProcessData data = getPostProcData(reqId);
        final EmailContent.Attachment att = EasAttachment.restoreEmailAttachment(attId);
        if (att == null) {
            EasLog.e("attachment is null - attachId = " + attId);
            if (data != null) {
                try {
                    data.getCallback().loadAttachmentStatus(0, attId, 2, 0, 15);
                } catch (final RemoteException e) {
                    EasLog.e("RemoteException ", e);
                }
            }
            return;
        }
        final EasResponseCode eaRespCode = EasResponseCode.swigToEnum(respCode);

        // The MIME type is derived again from the stored file name and the type the library
        // reported.
        att.mMimeType = Util.getMimeTypeFromFileName(Util.getPlainFileName(att.mFileName), mimeType);
        IEmailServiceCallback cb;

        try {

            if (data != null) {
                cb = data.getCallback();
            } else {
                cb = new DummyCallback();
            }

            // Maps the library response code to the status and error detail passed to
            // loadAttachmentStatus.
            final EasResponseConverter converter = new EasResponseConverter(eaRespCode);

            switch (eaRespCode) {
            case EAS_RESP_SESSION_SUCCESSFUL: {
                EasLog.d("postDownloadComplete Success Case!!! ");
                InputStream is = null;

                try {
                    is = new FileInputStream(new File(fileName));
                    // Non-image attachments have their content id cleared so they are saved as
                    // ordinary attachments; an empty MIME type keeps it.
                    if (!TextUtils.isEmpty(att.mMimeType) && !att.mMimeType.startsWith("image")) {
                        att.mContentId = null;
                        EasLog.d("Save as normal attachments for mime : " + att.mMimeType);
                    }
                    AttachmentUtilities.saveAttachment(EasContext.getContext(), is, att);
                } catch (final FileNotFoundException e) {
                    EasLog.e("FileNotFoundException ", e);
                    cb.loadAttachmentStatus(att.mMessageKey, att.mId, 2, 0, 15);
                    return;
                } finally {
                    // The stream is closed whether or not saving succeeded; a failure to close is
                    // only logged.
                    if (is != null) {
                        try {
                            is.close();
                        } catch (final IOException e) {
                            EasLog.e("IOException ", e);
                        }
                    }
                }
                // The final status is sent after the save, with -1 as progress.
                cb.loadAttachmentStatus(att.mMessageKey, att.mId, converter.getStatusCode(), -1, converter.getErrorDetail());
                break;
            }
            default:
                // Any other response code skips the save and sends the mapped status with 0
                // progress.
                cb.loadAttachmentStatus(att.mMessageKey, att.mId, converter.getStatusCode(), 0, converter.getErrorDetail());
                EasLog.d("postDownloadComplete session cancelled.");
                break;
            }

        } catch (final RemoteException e) {
            EasLog.e("RemoteException ", e);
        }

    }

    /**
     * The only consumer of the event queue: each pass takes one event, skips empty ones and calls
     * the library while holding the wake lock.
     */
    private void startThreadForLib() {
        mReqThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    if (mTerminateEas) {
                        break;
                    }
                    try {
                        final EventData evtData = EasQueueManager.getInstance().takeEvt();

                        if (evtData.isEmptyEvt()) {
                            continue;
                        }

                        evtData.setReqDataAtCMem();

                        EasLog.d("Event posted to library :EventType : " + evtData.getEventType() + ", ReqCode : " + evtData.getReqCode() + ",data="
                                + evtData.getReqData());

                        // The finally block releases the wake lock after every pass, including one
                        // that ends in an exception.
                        WakeLockManager.getInstance().acquire();
                        NativeMethodCaller.requestEASService(JavaMethodCaller.getInstance(), evtData.getEventType().swigValue(),
                                evtData.getReqData());

                        // After the library handles a terminate event, the queue is cleared, the
                        // loop stops, and sInstance is reset so that a new controller can be
                        // created.
                        if (evtData.getEventType() == EASEventType.ANDROID_EVENT_TERMINATE_EAS) {
                            EasLog.d("EventType == ANDROID_EVENT_TERMINATE_EAS (2)");
                            EasQueueManager.getInstance().clearQ();
                            mTerminateEas = true;
                            sInstance = null;
                        }
                    } catch (final Exception e) {
                        EasLog.e("Exception ", e);
                    } catch (final NoSuchMethodError e) {
                        EasLog.e("NoSuchMethodError ", e);
                    } finally {
                        WakeLockManager.getInstance().release();
                    }
                }
            }
        }, "EasController");
        mReqThread.start();
    }

    /**
     * Null data is logged but still stored, and it replaces any earlier entry for reqId; nothing
     * in this class removes entries.
     */
    public synchronized void setPostProcData(final Integer reqId, final PostProcessData data) {
        if (data == null) {
            EasLog.d("data is null");
        }
        mPostProcData.put(reqId, data);
    }

    private synchronized PostProcessData getPostProcData(final int reqId) {
        return mPostProcData.get(reqId, null);
    }

    /**
     * Pairs a request's callback with an optional object, which postDownloadProgress casts to
     * EasAttachment.
     */
    public static class PostProcessData {
        private Object mData;
        private IEmailServiceCallback mCallback;

        public PostProcessData(final Object data, final IEmailServiceCallback cb) {
            mData = data;
            mCallback = cb;
        }

        public Object getData() {
            return mData;
        }

        public IEmailServiceCallback getCallback() {
            return mCallback;
        }
    }
}
