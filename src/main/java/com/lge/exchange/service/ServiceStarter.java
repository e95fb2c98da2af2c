/*
 * Starts the Exchange manager service once and registers the listeners it depends on: a
 * sync-settings status listener, an account-settings content observer, a connectivity receiver and
 * a permission-request receiver. After that it loads the UI settings. Static fields hold each
 * registration handle and the sIsStarted flag, so start and stop behave like a process-wide
 * switch. Both public methods are synchronized on the class, so a start and a stop never
 * interleave. Teardown happens only when the last account goes away: timers are removed first,
 * then listeners are unregistered, then the service is stopped.
 */
package com.lge.exchange.service;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SyncStatusObserver;
import android.net.ConnectivityManager;

import com.lge.android.emailcommon.provider.AccountSettings;
import com.lge.exchange.context.EasContext;
import com.lge.exchange.db.adapt.email.EasAccount;
import com.lge.exchange.log.EasLog;
import com.lge.exchange.observer.AccountSettingsObserver;
import com.lge.exchange.permission.PermissionReceiver;
import com.lge.exchange.receiver.NetworkStatusReceiver;
import com.lge.exchange.settings.UiSettingsAgent;
import com.lge.exchange.util.Util;

public class ServiceStarter {
    
    /**
     * Handle returned by ContentResolver.addStatusChangeListener; removing the listener later
     * requires it, and a non-null value marks the listener as registered.
     */
    private static Object sSyncStatusObject = null;
    private static SyncStatusObserver sSyncSettingsObserver = null;
    private static NetworkStatusReceiver sNetworkStateReceiver = null;
    private static PermissionReceiver sPermissionReceiver = null;
    /**
     * True from a completed startServices until the matching stopServices; while it is set,
     * repeated start calls return at once.
     */
    private static boolean sIsStarted = false;
    
    synchronized public static void startServices(Context context, boolean isForce) {
        if (context == null) {
            EasLog.e("Context is null!!");
            return;
        }
        
        if (sIsStarted) {
            EasLog.d("Services are already started!");
            return;
        }
        
        // isForce skips the account check; without it nothing starts until an Exchange account
        // exists.
        if (!isForce && !EasAccount.isExisted()) {
            EasLog.w("There is no exchange account.");
            return;
        }
        
        // The sync listener and the two receivers each skip registration when their static field
        // is already set, so they are never registered twice.
        startManagerService(context);

        registerSyncSettingsObserver();

        registerAccountSettingsObserver(context);

        registerNetworkChangeReceiver(context);

        registerPermissionReceiver(context);
        
        // A false result is only logged; the services still count as started.
        if (!UiSettingsAgent.getInstance().loadAllSettings()) {
            EasLog.w("loadAllSettings returns false.");
        }

        sIsStarted = true;
    }

    synchronized public static void stopServices(Context context, long oldAccountId) {
        if (context == null) {
            EasLog.e("Context is null!!");
            return;
        }
        
        if (!sIsStarted) {
            EasLog.d("Services are already stoped!");
            return;
        }
        
        // Services stay up while other accounts remain; for a non-last account this returns and
        // sIsStarted stays true.
        if (!EasAccount.isLastOne(oldAccountId)) {
            EasLog.d("It is not last one. accountId = " + oldAccountId);
            return;
        }

        // The remove-all request goes to EasManagerService through startForegroundService, so it
        // is sent before stopManagerService stops that same service.
        TimerUtil.removeAllTimers();

        unregisterObserversAndReceivers(context);

        stopManagerService(context);
        
        sIsStarted = false;
    }
    
    private static void startManagerService(Context context) {
        Intent intent = new Intent(context, EasManagerService.class);
        intent.setAction("com.lge.exchange.action.StartEasManagerService");

        // Android requires a service started this way to call startForeground shortly afterwards.
        context.startForegroundService(intent);
    }
    
    private static void stopManagerService(Context context) {
        Intent intent = new Intent(context, EasManagerService.class);
        intent.setAction("com.lge.exchange.action.StartEasManagerService");

        context.stopService(intent);
    }
    
    private static void registerSyncSettingsObserver() {
        if (sSyncSettingsObserver != null) {
            EasLog.d("SyncStatusObserver already registered !!!!");
            return;
        }

        // which is the changed status-type mask and is passed on unchanged; a failed refresh is
        // only logged. The callback takes its context from EasContext because none is passed in.
        sSyncSettingsObserver = new SyncStatusObserver() {
            @Override
            public synchronized void onStatusChanged(int which) {
                EasLog.d("onStatusChanged() is called. which = " + which);

                UiSettingsAgent uiSettingsAgent = UiSettingsAgent.getInstance();
                if (!uiSettingsAgent.refreshSyncSettings(EasContext.getContext(), which)) {
                    EasLog.e("refreshSyncSettings() is failed!");
                }
            }
        };
        sSyncStatusObject = ContentResolver.addStatusChangeListener(ContentResolver.SYNC_OBSERVER_TYPE_SETTINGS, sSyncSettingsObserver);
        EasLog.d("register sync Status observer !");
    }

    private static void registerAccountSettingsObserver(Context context) {
        if (Util.hasContentProvider(context, AccountSettings.AUTHORITY)) {
            // Passing true for descendants means a change on any URI under CONTENT_URI also
            // notifies the singleton observer.
            context.getContentResolver().registerContentObserver(AccountSettings.CONTENT_URI, true, AccountSettingsObserver.getInstance());
            EasLog.d("register Account setting Observer !!!!");
        } else {
            EasLog.e("Not found provider: " + AccountSettings.AUTHORITY);
        }
    }
    
    private static void registerPermissionReceiver(Context context) {
        if (sPermissionReceiver != null) {
            EasLog.d("Permission Receiver already registered !!!!");
        } else {
            sPermissionReceiver = new PermissionReceiver();
            IntentFilter iFilter = new IntentFilter("com.lge.exchange.permission.requestPermission");
            context.registerReceiver(sPermissionReceiver, iFilter);
            EasLog.d("register permission receiver for runtime permission");
        }
    }

    private static void registerNetworkChangeReceiver(Context context) {
        if (sNetworkStateReceiver != null) {
            EasLog.d("Network Change Receiver already registered !!!!");
        } else {
            sNetworkStateReceiver = new NetworkStatusReceiver();
            IntentFilter iFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            context.registerReceiver(sNetworkStateReceiver, iFilter);
            EasLog.d("register Network Change receiver !!!!");
        }
    }

    /**
     * Each handle is cleared after removal, so the next startServices creates and registers fresh
     * instances.
     */
    private static void unregisterObserversAndReceivers(Context context) {
        context.getContentResolver().unregisterContentObserver(AccountSettingsObserver.getInstance());

        if (sSyncStatusObject != null) {
            ContentResolver resolver = context.getContentResolver();
            ContentResolver.removeStatusChangeListener(sSyncStatusObject);
            sSyncSettingsObserver = null;
            sSyncStatusObject = null;
            EasLog.i(" sSyncSettingsObserver and sSyncStatusObject reset to null !!!!");
        }

        if (sNetworkStateReceiver != null) {
            context.unregisterReceiver(sNetworkStateReceiver);
            sNetworkStateReceiver = null;
            EasLog.i(" sNetworkStateReceiver reset to null !!!!");
        }

        if (sPermissionReceiver != null) {
            context.unregisterReceiver(sPermissionReceiver);
            sPermissionReceiver = null;
            EasLog.i(" sPermissionReceiver reset to null !!!!");
        }
    }
}
