/*
 * Acts as the device administrator receiver for Exchange: it logs each admin callback, and when
 * administration is switched off after a disable request it deactivates certain accounts.
 * onDisableRequested sets the static owner flag, and the following onDisabled consumes it. That
 * flag is what makes onDisabled ask AccountServiceProxy to deactivate the accounts that
 * getProtectedAccountList reads from the EasPolicy provider. A disable that was not first
 * requested through onDisableRequested therefore only logs and calls the base class.
 */
package com.lge.exchange.provision.service;

import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.os.UserHandle;

import com.lge.android.emailcommon.service.AccountServiceProxy;
import com.lge.exchange.R;
import com.lge.exchange.context.EasContext;
import com.lge.exchange.db.adapt.email.EasAccount;
import com.lge.exchange.log.EasLog;
import com.lge.exchangecommon.provider.EasPolicy;

public class DevicePolicyReceiver extends DeviceAdminReceiver {
    private static final String TAG = "DeviceAdmin";

    /**
     * Static, so it is shared by every instance and subclass in the process and is lost if the
     * process restarts between the request and the disable.
     */
    static boolean owner = false;

    @Override
    public DevicePolicyManager getManager(Context context) {
        EasLog.d(TAG, "getManager");
        return super.getManager(context);
    }

    @Override
    public ComponentName getWho(Context context) {
        EasLog.d(TAG, "getWho");
        return super.getWho(context);
    }

    @Override
    public void onDisabled(Context context, Intent intent) {
        EasLog.d(TAG, "Device admin has been deactivated");

        // With no EAS account, both the deactivation and the super.onDisabled call are skipped.
        if (EasAccount.getAccNum() == 0) {
            EasLog.e("EAS account is not existed!!");
        } else {
            // Clearing owner first means a second onDisabled without a new request does nothing.
            if (owner) {
                owner = false;
                // Holds null when no policy row matches or the query fails, and this value is
                // still handed to deactivateAccount below.
                int[] removeIds = getProtectedAccountList(context);
                if (removeIds != null) {
                    for (Integer account : removeIds) {
                        EasLog.d(TAG, "Deactivate following account: " + account);

                    }
                }

                // Built from the application context held by EasContext, not from the context
                // passed to this callback.
                AccountServiceProxy mAccountServiceProxy =
                        new AccountServiceProxy(EasContext.getContext());

                mAccountServiceProxy.deactivateAccount(removeIds);
            }
            super.onDisabled(context, intent);
        }
    }

    /**
     * Collects the accountId of every EasPolicy row whose mdmAccount column is 0, in cursor order;
     * for example, three matching rows give an int[3]. It returns null when there are no rows, the
     * cursor is null, or a SQL error is thrown.
     */
    private int[] getProtectedAccountList(Context context) {
        int[] accounts = null;

        Cursor cursor = null;

        try {
            cursor =
                    context.getContentResolver().query(EasPolicy.CONTENT_URI,
                            new String[] {
                                "accountId"
                            }, "mdmAccount=?",
                            new String[] {
                                String.valueOf(0)
                            }, null);

            // moveToFirst leaves the cursor on row 0, so the loop below reads the current row
            // before it advances.
            if (cursor == null || !cursor.moveToFirst() || cursor.getCount() == 0) {
                EasLog.e("None of the accounts need to be removed for deactivation");
                return null;
            } else {
                accounts = new int[cursor.getCount()];
            }

            for (int i = 0; i < cursor.getCount(); i++) {
                accounts[i] = cursor.getInt(0);

                cursor.moveToNext();
            }
        } catch (SQLiteException e) {
            return null;
        } catch (SQLException e) {
            return null;
        } finally {
            // Runs on every path, including the early returns, so the cursor is always released.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return accounts;
    }

    @Override
    public CharSequence onDisableRequested(Context context, Intent intent) {
        EasLog.d(TAG, "onDisableRequested");
        // Arms the account deactivation that the next onDisabled performs; the returned string is
        // the warning the system shows before the user confirms.
        owner = true;
        return context.getString(R.string.sp_deactivate_device_account_NORMAL);
    }

    @Override
    public void onEnabled(Context context, Intent intent) {
        EasLog.d(TAG, "onEnabled");
        super.onEnabled(context, intent);
    }

    @Override
    public void onPasswordChanged(Context context, Intent intent, UserHandle user) {
        EasLog.d(TAG, "onPasswordChanged");
        super.onPasswordChanged(context, intent, user);
    }

    @Override
    public void onPasswordFailed(Context context, Intent intent, UserHandle user) {
        EasLog.d(TAG, "onPasswordFailed");
        super.onPasswordFailed(context, intent, user);
    }

    @Override
    public void onPasswordSucceeded(Context context, Intent intent, UserHandle user) {
        EasLog.d(TAG, "onPasswordSucceeded");
        super.onPasswordSucceeded(context, intent, user);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        EasLog.d(TAG, "onReceive   ACTICON : " + action);

        // The base class routes the intent to the callbacks above, so they still receive their
        // events.
        super.onReceive(context, intent);
    }
}
