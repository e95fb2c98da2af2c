/*
 * Stand-in for the platform's content service (android.content.IContentService, registered with
 * ServiceManager as "content") as far as the app uses it: the sync manager's status listeners,
 * added by ContentResolver.addStatusChangeListener and removed by removeStatusChangeListener.
 * Robolectric has no such service. As the sync manager does after a sync setting (automatic sync,
 * syncable, master sync) changes, settingsChanged() tells each listener whose mask covers
 * SYNC_OBSERVER_TYPE_SETTINGS. The listeners are kept per process, like the service's, because
 * ContentResolver keeps the first service it finds for the whole process.
 */
package com.lge.exchange.stub.sync;

import android.content.ContentResolver;
import android.content.IContentService;
import android.content.ISyncStatusObserver;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public class ContentServiceStub extends IContentService.Default {
    public static final String SERVICE_NAME = "content";

    private static final class Listener {
        final int mMask;
        final ISyncStatusObserver mCallback;

        Listener(int mask, ISyncStatusObserver callback) {
            mMask = mask;
            mCallback = callback;
        }
    }

    private static final List<Listener> sListeners = new ArrayList<Listener>();

    @Override
    public void addStatusChangeListener(int mask, ISyncStatusObserver callback) {
        synchronized (sListeners) {
            sListeners.add(new Listener(mask, callback));
        }
    }

    @Override
    public void removeStatusChangeListener(ISyncStatusObserver callback) {
        synchronized (sListeners) {
            for (int i = sListeners.size() - 1; i >= 0; i--) {
                if (sListeners.get(i).mCallback.asBinder() == callback.asBinder()) {
                    sListeners.remove(i);
                }
            }
        }
    }

    /** What the sync manager does after a sync setting changed. */
    public static void settingsChanged() throws RemoteException {
        List<Listener> listeners;
        synchronized (sListeners) {
            listeners = new ArrayList<Listener>(sListeners);
        }
        for (Listener l : listeners) {
            if ((l.mMask & ContentResolver.SYNC_OBSERVER_TYPE_SETTINGS) != 0) {
                l.mCallback.onStatusChanged(ContentResolver.SYNC_OBSERVER_TYPE_SETTINGS);
            }
        }
    }
}
