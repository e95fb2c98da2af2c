/*
 * Looks up the accounts registered under the Exchange account type that are visible to the calling
 * app's package.
 */
package com.lge.exchange.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.lge.exchange.Configuration;
import com.lge.exchange.log.EasLog;

/**
 * getAccountManagerExchangeAccount
 *
 */
public class SystemAccount {

    /**
     * Account list
     *
     * @param context
     * @return account list array
     */
    public static Account[] getExchangeAccountList(final Context context) {
        // A null context is logged and returns null rather than an empty array, so callers must
        // check for null.
        if (context == null) {
            EasLog.e("context is null");
            return null;
        }
        return AccountManager.get(context).getAccountsByTypeForPackage(Configuration.EXCHANGE_ACCOUNT_MANAGER_TYPE, context.getPackageName());
    }

}
