/*
 * Keeps Exchange task sync and stored data in step with package events. When the task package
 * changes, each account gets task support turned on or off, depending on whether task storage is
 * disabled. Installing or removing the task package sets the static TaskAdapt.supportTaskSync flag
 * and then updates every account the same way. Removing the email package together with its data
 * deletes all policies and clears the Exchange accounts.
 */
package com.lge.exchange.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.lge.exchange.db.adapt.email.EasAccount;
import com.lge.exchange.db.adapt.tasks.TaskAdapt;
import com.lge.exchange.log.EasLog;
import com.lge.exchange.operation.manage.AppDataCleaner;
import com.lge.exchange.provision.SecurityPolicy;
import com.lge.exchangecommon.TaskAppInfo;

public class PackageChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Uri data = intent.getData();
        String action = intent.getAction();
        // Both an action and a data URI are required, because the package name is read from the
        // URI.
        if (TextUtils.isEmpty(action) || data == null) {
            EasLog.e("getData or action is null !!!");
            return;
        }
        EasLog.i("intent action : " + action);
        // For a URI such as "package:com.lge.task", this gives "com.lge.task"; later matches
        // ignore case.
        String packageName = data.getSchemeSpecificPart();
        if (Intent.ACTION_PACKAGE_CHANGED.equals(action)) {
            if (packageName.equalsIgnoreCase("com.lge.task")) {
                boolean isTaskDisabled = TaskAppInfo.isTaskStorageDisabled(context);
                EasLog.i("isTaskDisabled : " + isTaskDisabled);
                long[] allAccountId = EasAccount.getAccountIds();
                // The null check sits in the loop condition, so a null id array simply means no
                // iterations.
                for (int i = 0; (null != allAccountId) && (i < allAccountId.length); i++) {
                    // Account ids are narrowed from long to int for the EasAccount constructor.
                    EasAccount account = new EasAccount((int) allAccountId[i]);
                    if (isTaskDisabled) {
                        TaskAdapt.disableTaskSync(account);
                    } else {
                        TaskAdapt.enableTaskSync(account);
                    }
                }
            }
        } else if ("com.lge.broadcast.android.intent.action.PACKAGE_ADDED".equals(action)) {
            if (packageName.equalsIgnoreCase("com.lge.task")) {
                EasLog.i("installed : " + packageName);
                // The static flag is set before the per-account updates run.
                TaskAdapt.supportTaskSync = true;
                long[] allAccountId = EasAccount.getAccountIds();
                for (int i = 0; (null != allAccountId) && (i < allAccountId.length); i++) {
                    EasAccount account = new EasAccount((int) allAccountId[i]);
                    TaskAdapt.enableTaskSync(account);
                }
            }
        } else if ("com.lge.broadcast.android.intent.action.PACKAGE_REMOVED".equals(action)) {
            if (packageName.equalsIgnoreCase("com.lge.task")) {
                EasLog.i("uninstalled : " + packageName);
                TaskAdapt.supportTaskSync = false;
                long[] allAccountId = EasAccount.getAccountIds();
                for (int i = 0; (null != allAccountId) && (i < allAccountId.length); i++) {
                    EasAccount account = new EasAccount((int) allAccountId[i]);
                    TaskAdapt.disableTaskSync(account);
                }
            }

            // Clear Exchange data if the E-Mail package was removed together with its data
            if (packageName.equalsIgnoreCase("com.lge.email")) {
                // The extra defaults to false when absent, so cleanup runs only when the removal
                // explicitly reports that the data was removed.
                boolean isEmailRemoved = intent
                        .getBooleanExtra(Intent.EXTRA_DATA_REMOVED, false);
                EasLog.d("Intent.EXTRA_DATA_REMOVED: " + isEmailRemoved);

                if (isEmailRemoved) {
                    // clear policy
                    EasLog.d("LGEmail is downgraded, so deleting Exchange data");
                    SecurityPolicy.getInstance().deleteAll();
                    // Clear Shared Preference / Account / Provider
                    AppDataCleaner.clearSystemtAndExchangeAccount(context);
                } else {
                    EasLog.i("Downgrade did not happen, so ignoring");
                }
                return;
            }
        }
    }
}
