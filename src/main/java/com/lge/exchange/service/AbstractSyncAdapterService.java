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

public abstract class AbstractSyncAdapterService extends Service {

    /**
     * Returns the adapter whose binder is handed to the sync manager.
     */
    protected abstract AbstractThreadedSyncAdapter getSyncAdapter();

    @Override
    public IBinder onBind(Intent intent) {
        return getSyncAdapter().getSyncAdapterBinder();
    }
}
