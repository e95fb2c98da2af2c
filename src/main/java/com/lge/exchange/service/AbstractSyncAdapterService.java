/*
 * Base of the four sync adapter services. Each subclass builds its own process-wide
 * AbstractThreadedSyncAdapter in getSyncAdapter, and a bind from the sync manager is answered
 * with that adapter's binder.
 */
package com.lge.exchange.service;

import android.app.Service;
import android.content.AbstractThreadedSyncAdapter;
import android.content.Intent;
import android.os.IBinder;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public abstract class AbstractSyncAdapterService extends Service {

    /**
     * Threads of syncs cancelled through the adapter's onSyncCanceled(Thread), weakly held. Each
     * sync runs on its own thread, so a cancel stops only that sync.
     */
    protected final Set<Thread> mCanceledThreads = Collections.newSetFromMap(
            Collections.synchronizedMap(new WeakHashMap<Thread, Boolean>()));

    /**
     * Returns the adapter whose binder is handed to the sync manager.
     */
    protected abstract AbstractThreadedSyncAdapter getSyncAdapter();

    @Override
    public IBinder onBind(Intent intent) {
        return getSyncAdapter().getSyncAdapterBinder();
    }
}
