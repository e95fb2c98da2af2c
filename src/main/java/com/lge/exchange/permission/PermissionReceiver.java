/*
 * Handles the permission broadcast in two passes. A broadcast with the user-event flag makes the
 * receiver store the request code and ask NoticeUIHelper for the permissions, handing it a
 * follow-up intent with the same address and code and the flag cleared. When a follow-up with the
 * stored code arrives, a separate looper thread waits 100 ms, turns on contact or calendar
 * auto-sync in the account's UiSettings and requests a manual sync. Static fields carry the stored
 * code and a busy flag across receiver instances.
 */
package com.lge.exchange.permission;

import android.accounts.Account;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.lge.exchange.db.adapt.email.EasAccount;
import com.lge.exchange.log.EasLog;
import com.lge.exchange.settings.UiSettings;
import com.lge.exchange.settings.UiSettingsAgent;
import com.lge.support.noticeui.NoticeUIHelper;

public class PermissionReceiver extends BroadcastReceiver{

    /**
     * Set before the worker starts and cleared by its delayed task, so follow-up broadcasts with
     * the same code that arrive in between are dropped; volatile because the worker thread writes
     * it.
     */
    private static volatile boolean sProcessed = false;
    /**
     * Code of the latest user-triggered request; a follow-up is acted on only if its code matches,
     * so a newer request replaces the pending follow-up of an older one.
     */
    private static int sRequestCode = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            EasLog.e("Context or intent is null !!");
            return;
        }

        // A missing extra reads as 0, which maps to the full six-permission set.
        int requestCode = intent.getIntExtra(PermissionManager.EXTRA_REQUEST_CODE,0);
        String[] permissions = PermissionManager.getPermissionsByRequestCode(requestCode);
        String emailAdd = intent.getStringExtra(PermissionManager.EXTRA_EMAIL_ADDRESS);
        EasLog.d("request Code : " + requestCode);

        // User-triggered pass. The rebuilt intent carries the flag as false, so if it is delivered
        // here it takes the second branch instead of prompting again.
        if (intent.getBooleanExtra(PermissionManager.EXTRA_USER_EVENT, false)) {
            Intent _intent = new Intent(PermissionManager.ACTION_REQUEST_PERMISSION);
            _intent.setPackage(context.getPackageName());
            _intent.putExtra(PermissionManager.EXTRA_USER_EVENT, false);
            _intent.putExtra(PermissionManager.EXTRA_EMAIL_ADDRESS, emailAdd);
            _intent.putExtra(PermissionManager.EXTRA_REQUEST_CODE, requestCode);
            // Stored before the request so that the follow-up can be matched against it.
            sRequestCode = requestCode;
            boolean bRet = NoticeUIHelper.requestPermissionsIfNeeded(context, this, _intent, permissions, new PermissionUIProvider());
            if(bRet){
                EasLog.d("Request runtime Permission to Framework ");
            }
        }else if (sRequestCode == requestCode && !sProcessed) {
            sProcessed = true;

            // Sync is requested from a separate looper thread after a short delay
            RefreshUiSettings thread = new RefreshUiSettings(sRequestCode,emailAdd);
            thread.start();
        }
    }
    /**
     * Worker with its own Looper so that a Handler can be created on it; onReceive returns without
     * waiting for it.
     */
    private class RefreshUiSettings extends Thread {
        int requestCode = 0;
        String emailAddress = null;

        RefreshUiSettings(int reqCode,String emailAdd) {
            super("RefreshUiSettings");
            requestCode=reqCode;
            emailAddress=emailAdd;
        }

        public void run() {
            // A Handler needs a Looper on the current thread, so prepare must come before the
            // Handler is built and loop after the post, or the delayed task never runs.
            Looper.prepare();
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    EasLog.d("Start RefreshUiSettings thread");
                    // With no address no sync is requested, but the busy flag is still cleared.
                    if(!TextUtils.isEmpty(emailAddress)){
                        requestSync(emailAddress, requestCode);
                    }
                    sProcessed = false;
                    Looper.myLooper().quit();
                }
            }, 100);
            Looper.loop();
        }
    }

    /**
     * Only the contacts and calendar codes request a sync; email invitation and every other code
     * only log. The account type is fixed to com.android.exchange and the sync is marked manual.
     * If the account has no UiSettings, the flag update is skipped but the sync is still
     * requested.
     */
    private static void requestSync(String emailAdd,int requestCode){
        Account account = new Account(emailAdd, "com.android.exchange");
        Bundle extras = new Bundle();
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        int accountId = EasAccount.getAccountId(emailAdd);
        UiSettings uiSettings = UiSettingsAgent.getInstance().getUiSettings(accountId);

        switch(requestCode){
            case PermissionManager.REQUEST_CODE_SYNC_CONTACTS :
                EasLog.d("Request sync for Contacts :" + emailAdd);
                if(uiSettings != null)
                    uiSettings.autoSyncContact = true;

                ContentResolver.requestSync(account, ContactsContract.AUTHORITY, extras);
                return;

            case PermissionManager.REQUEST_CODE_SYNC_CALENDAR :
                EasLog.d("Request sync for Calendar:" + emailAdd);
                if(uiSettings != null)
                    uiSettings.autoSyncCalendar = true;

                ContentResolver.requestSync(account, CalendarContract.AUTHORITY, extras);
                return;

            default :
                EasLog.d("invalid Request code ");
                break;
        }

    }

}
