/*
 * Application entry point that, when the process starts, stores the application context once in
 * EasContext. It then passes the app version and data directory to EasLog and initialises
 * LogPreference. The context is stored first because both logging calls read it back.
 */
package com.lge.exchange;

import android.app.Application;

import com.lge.exchange.context.EasContext;
import com.lge.exchange.hidden.LogPreference;
import com.lge.exchange.log.EasLog;

public class Exchange extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        EasLog.d("onCreate!!");

        if (EasContext.getContext() == null) {
            EasContext.setContext(getApplicationContext());
        }

        //get email version and set in log
        EasLog.setAppVersion(EasContext.getContext());
        //get email apps file path and set in log
        EasLog.setAppDir(EasContext.getApplicationDir());

        LogPreference.initialization();
    }
}
