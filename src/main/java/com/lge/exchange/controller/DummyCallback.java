/*
 * No-op IEmailServiceCallback used when a request registered no client callback, so the download
 * paths can report status without null checks.
 */
package com.lge.exchange.controller;

import android.os.IBinder;
import android.os.RemoteException;

import com.lge.android.emailcommon.service.IEmailServiceCallback;
import com.lge.exchange.log.EasLog;

/**
 * This callback classes is dummy.
 * It will be used for when there are no callback setted
 *
 */
public class DummyCallback implements IEmailServiceCallback {

    /**
     * Dummt asBinder
     * @return null
     */
    @Override
    public IBinder asBinder() {
        // No binder backs this local object.
        return null;
    }

    /**
     * there are no callback. do not do anything
     */
    @Override
    public void loadAttachmentStatus(final long callbackData, final long attachmentId, final int statusCode, final int progressOrResultCode,
            final int type) throws RemoteException {
        // Only logs; status reported here reaches no client.
        EasLog.i("There is no callback. Do not anything.");
    }
}
