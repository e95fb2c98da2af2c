/*
 * Reacts to another package's data being cleared. When the contacts provider is cleared, it resets
 * the contact folder sync key. When the email app is cleared, it deletes all security policies and
 * then clears the system and Exchange accounts.
 */
package com.lge.exchange.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lge.exchange.db.adapt.email.EasMailbox;
import com.lge.exchange.operation.manage.AppDataCleaner;
import com.lge.exchange.provision.SecurityPolicy;

public class AppDataClearReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_PACKAGE_DATA_CLEARED.equals(intent.getAction())) {
            // The package is the data URI's scheme-specific part: "package:com.lge.email" yields
            // "com.lge.email". Intent.toString() no longer shows it (it prints "dat=package:").
            Uri data = intent.getData();
            String intentMsg = (data == null) ? "" : data.getSchemeSpecificPart();

            if (intentMsg.equals("com.android.providers.contacts")) {
                // reset contactFolder(nextSync) value
                EasMailbox.resetContactFolderSyncKey();
                return;
            } else if (intentMsg.equals("com.lge.email")) {

                // Policies are deleted before the accounts and provider data are cleared.
                SecurityPolicy.getInstance().deleteAll();

                // Clear Shared Preference / Account / Provider
                AppDataCleaner.clearSystemtAndExchangeAccount(context);
                return;
            }
        }
        return;
    }
}
