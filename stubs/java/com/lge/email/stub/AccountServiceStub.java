/*
 * Stand-in for the e-mail app's (com.lge.email) account service, bound with action
 * com.lge.email.ACCOUNT_INTENT. canSyncRoamingArea answers as the e-mail app's settings say: away
 * from roaming any account may sync; while roaming, only an account whose AccountSettings row
 * allows syncing when roaming (usWhenRoaming not 0). deactivateAccount records the ids it is given
 * (readDeactivatedAccounts), as does canSyncRoamingArea the addresses it is asked about.
 */
package com.lge.email.stub;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.lge.android.emailcommon.provider.EmailContent;
import com.lge.android.emailcommon.service.IAccountService;

import java.util.ArrayList;
import java.util.List;

public class AccountServiceStub extends IAccountService.Stub {

    public static final String ACTION = "com.lge.email.ACCOUNT_INTENT";
    public static final String PACKAGE = "com.lge.email";

    private static final List<int[]> sDeactivated = new ArrayList<int[]>();
    private static final List<String> sRoamingQueries = new ArrayList<String>();

    private final Context mContext;

    public AccountServiceStub(Context context) {
        mContext = context;
        synchronized (sDeactivated) {
            sDeactivated.clear();
            sRoamingQueries.clear();
        }
    }

    /** The id arrays given to deactivateAccount, oldest first. */
    public static List<int[]> readDeactivatedAccounts() {
        synchronized (sDeactivated) {
            return new ArrayList<int[]>(sDeactivated);
        }
    }

    /** The addresses canSyncRoamingArea was asked about, oldest first. */
    public static List<String> readRoamingQueries() {
        synchronized (sDeactivated) {
            return new ArrayList<String>(sRoamingQueries);
        }
    }

    @Override
    public boolean canSyncRoamingArea(String emailAddress) {
        synchronized (sDeactivated) {
            sRoamingQueries.add(emailAddress);
        }
        TelephonyManager tm =
                (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null || !tm.isNetworkRoaming()) {
            return true;
        }
        Uri accounts = Uri.parse(EmailContent.CONTENT_URI + "/account");
        Uri settings = Uri.parse(EmailContent.CONTENT_URI + "/accountSettings");
        long accountId;
        try (Cursor c = mContext.getContentResolver().query(accounts, new String[] { "_id" },
                "emailAddress=?", new String[] { emailAddress }, null)) {
            if (c == null || !c.moveToFirst()) {
                return false;
            }
            accountId = c.getLong(0);
        }
        try (Cursor c = mContext.getContentResolver().query(settings,
                new String[] { "usWhenRoaming" }, "accountKey=?",
                new String[] { Long.toString(accountId) }, null)) {
            return c != null && c.moveToFirst() && c.getInt(0) != 0;
        }
    }

    @Override
    public void deactivateAccount(int[] accountId) {
        synchronized (sDeactivated) {
            sDeactivated.add(accountId == null ? null : accountId.clone());
        }
    }
}
