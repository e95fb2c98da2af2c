/*
 * Watches content changes and acts on change URIs under the AccountSettings content URI. From the
 * path it reads an operation and an account id, then hands them to UiSettingsAgent on a background
 * thread. onChange(boolean) forwards to the URI form, which skips self changes and empty URIs.
 * getOperation maps an /insert, /update or /delete segment after the base path to 0, 1 or 2, and
 * getId takes the trailing number. Each accepted change starts its own RefreshAccountSettings
 * thread, so refreshes can overlap, and getInstance hands out one shared observer.
 */
package com.lge.exchange.observer;

import android.content.ContentUris;
import android.database.ContentObserver;
import android.net.Uri;

import com.lge.android.emailcommon.provider.AccountSettings;
import com.lge.exchange.log.EasLog;
import com.lge.exchange.service.TimerUtil;
import com.lge.exchange.settings.UiSettingsAgent;

public class AccountSettingsObserver extends ContentObserver {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile AccountSettingsObserver sInstance = null;

    private AccountSettingsObserver() {
        // With a null Handler, notifications are dispatched directly instead of being posted to a
        // looper.
        super(null);
    }

    public static AccountSettingsObserver getInstance() {
        if (sInstance == null) {
            synchronized (AccountSettingsObserver.class) {
                if (sInstance == null) {
                    sInstance = new AccountSettingsObserver();
                }
            }
        }
        return sInstance;
    }

    @Override
    public void onChange(boolean selfChange) {
        EasLog.d("onChange() is called. selfChange = " + selfChange);

        // Passing null makes the URI form log an error unless selfChange is true.
        onChange(selfChange, null);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        if (selfChange) {
            EasLog.d("selfChange is true. Do not refresh account settings");
        } else if (uri == null || uri.getPath().equals("")) {
            EasLog.e("uri is null or equals \"\"");
        } else {
            EasLog.d("onChange() is called. selfChange = " + selfChange + ", uri = " + uri.getPath());

            int operation = getOperation(uri, AccountSettings.CONTENT_URI.getEncodedPath());
            if (operation == -1) {
                EasLog.d("There is no operation");
            } else {
                int accountId = getId(uri);
                if (accountId == -1) {
                    EasLog.d("account id is -1");
                } else {
                    Thread thread = new RefreshAccountSettings(operation, accountId);

                    EasLog.d("Start 'RefreshAccountSettings' thread");
                    thread.start();
                    EasLog.d("End");
                }
            }
        }
    }

    /**
     * For the path base + "/update/5", the text after the base is "/update/5", which gives 1. Any
     * other suffix gives -1, and the caller then does nothing.
     */
    private int getOperation(Uri uri, String pathBase) {
        int result = -1;

        String path = uri.getEncodedPath();
        if (path == null || path.equals("")) {
            EasLog.d("There is no operation!");
        } else {
            int opreationIndex = path.indexOf(pathBase);
            opreationIndex += pathBase.length();

            String operation = path.substring(opreationIndex);
            if (operation.startsWith("/insert")) {
                result = 0;
            } else if (operation.startsWith("/update")) {
                result = 1;
            } else if (operation.startsWith("/delete")) {
                result = 2;
            }
        }

        return result;
    }

    private int getId(Uri uri) {
        int id = -1;
        try {
            // parseId reads the last path segment, for example 5 from ".../update/5"; a
            // non-numeric segment is caught and leaves -1.
            id = (int)ContentUris.parseId(uri);
        } catch (UnsupportedOperationException uoe) {
            EasLog.e("UnsupportedOperationException ", uoe);
        } catch (NumberFormatException nfe) {
            EasLog.e("NumberFormatException ", nfe);
        }

        return id;
    }

    private class RefreshAccountSettings extends Thread {
        int mOperation;
        int mAccountId;

        RefreshAccountSettings(int operation, int accountId) {
            super("RefreshAccountSettings");
            this.mOperation = operation;
            this.mAccountId = accountId;
        }

        @Override
        public void run() {
            EasLog.d("Start - accountId = " + mAccountId + ", operation = " + mOperation);

            // A new TimerUtil is made for every refresh, and a false return is only logged, never
            // retried.
            if (!UiSettingsAgent.getInstance().refreshAccountSettings(mOperation, mAccountId, new TimerUtil())) {
                EasLog.w("refreahAccountSettings() is failed!");
            } else {
                EasLog.d("End");
            }
        }
    }
}
