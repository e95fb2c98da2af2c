/*
 * Process-wide holder for the application context, written once and then read through static calls
 * throughout the service.
 */
package com.lge.exchange.context;

import android.content.Context;

import com.lge.exchange.log.EasLog;

public class EasContext {
    public static volatile Context sContext = null;

    /**
     * @return Context.
     *
     */
    public static Context getContext() {
        return sContext;
    }

    public static void setContext(final Context context) {
        if (sContext == null) {
            synchronized (EasContext.class) {
                if (sContext == null) {
                    // Stores the application context rather than the argument, so no activity or
                    // service is kept alive; once a value is set, later calls change nothing.
                    sContext = context.getApplicationContext();
                }
            }
        }
    }

    public static String getApplicationDir() {
        String ret = null;
        try {
            // Adds a trailing slash; if no context is set, the exception is caught and null is
            // returned.
            ret = getContext().getApplicationInfo().dataDir + "/";
        } catch (final Exception e) {
            EasLog.e("Exception : ", e);
        }
        return ret;
    }

}
