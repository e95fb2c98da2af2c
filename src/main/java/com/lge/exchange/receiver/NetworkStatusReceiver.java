/*
 * Registered by ServiceStarter for CONNECTIVITY_ACTION. Each connectivity broadcast makes
 * NetworkStatusChecker re-read the active network; only a change between connected and not
 * connected reaches the engine, as a NetworkChangeOperation event.
 */
package com.lge.exchange.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lge.exchange.log.EasLog;
import com.lge.exchange.operation.manage.NetworkStatusChecker;

public class NetworkStatusReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        EasLog.d("Connectivity changed");
        NetworkStatusChecker.getInstance().applyNetworkStatus(context);
    }
}
