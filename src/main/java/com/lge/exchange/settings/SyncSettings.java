/*
 * Reads whether automatic sync is on for an Exchange system account, for each data type: email,
 * contacts, calendar and tasks. The Context overload finds the system account whose name equals
 * the email address and passes it to the Account overload. That overload fills the four protected
 * flags from ContentResolver. UiSettings and UiSettingsAgent in the same package read those flags
 * directly, or write them to build a snapshot for comparison.
 */
package com.lge.exchange.settings;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.provider.CalendarContract;
import android.provider.ContactsContract;

import com.lge.android.emailcommon.provider.EmailContent;
import com.lge.exchange.account.SystemAccount;
import com.lge.exchange.log.EasLog;

class SyncSettings {
    protected boolean emailSyncOnOff;
    protected boolean contactsSyncOnOff;
    protected boolean calendarSyncOnOff;
    protected boolean taskSyncOnOff;

    // load from system settings database
    boolean load(Context context, String emailAddress) {
        // A null context or address fails early and leaves all four flags at their default of
        // false.
        if (context == null || emailAddress == null) {
            EasLog.e("Invalid Parameter !!");
            EasLog.w("emailAddress = " + emailAddress);
            return false;
        }

        Account[] accountList = SystemAccount.getExchangeAccountList(context);
        Account target = null;

        // The match is an exact, case-sensitive equality on the account name, and the first match
        // wins.
        for (Account account : accountList) {
            if (account.name.equals(emailAddress)) {
                target = account;
                break;
            }
        }

        if (target == null) {
            EasLog.e("Email address is not found in system accounts");
            EasLog.w("emailAddress = " + emailAddress);
            return false;
        }
        
        if (load(target) == false ) {
            EasLog.e("load(account) is failed!");
            return false;
        }
        return true;
    }

    // load from system settings database
    boolean load(Account account) {
        // With master sync off, every flag is forced false without querying the per-authority
        // settings, so a type reads as off even if its own toggle is on.
        if (ContentResolver.getMasterSyncAutomatically() == false) {
            EasLog.d("Master sync is off!");

            emailSyncOnOff = false;
            contactsSyncOnOff = false;
            calendarSyncOnOff = false;
            taskSyncOnOff = false;
        }
        else {
            emailSyncOnOff = ContentResolver.getSyncAutomatically(account, EmailContent.AUTHORITY);
            contactsSyncOnOff = ContentResolver.getSyncAutomatically(account, ContactsContract.AUTHORITY);
            calendarSyncOnOff = ContentResolver.getSyncAutomatically(account, CalendarContract.AUTHORITY);
            taskSyncOnOff = ContentResolver.getSyncAutomatically(account, "com.lge.task");            

            dump();
        }
        // Both branches return true, so the caller's failure path is reached only from the lookups
        // in the Context overload.
        return true;
    }

    private void dump() {
        EasLog.d("emailSyncOnOff = " + emailSyncOnOff);
        EasLog.d("contactsSyncOnOff = " + contactsSyncOnOff);
        EasLog.d("calendarSyncOnOff = " + calendarSyncOnOff);
        EasLog.d("taskSyncOnOff = " + taskSyncOnOff);
    }

}
