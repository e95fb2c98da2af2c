/*
 * Keeps one account's settings as public fields, merged from the account settings record and the
 * system sync toggles, and reacts when either side changes. Loading goes from the account id to
 * its email address, then reads the record through EasAccountSettings and the toggles through
 * SyncSettings before copying both into the fields. Each refresh method first snapshots the
 * current fields into a new object of the same type, then overwrites the fields from the new
 * values. It then compares old against new to decide whether to refresh the account's sync through
 * ManagerOperation, reset the timer, ask for a battery exemption, request a calendar sync or ask
 * for permissions.
 */
package com.lge.exchange.settings;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.CalendarContract;
import android.provider.Settings;

import com.lge.android.emailcommon.provider.EmailContent;
import com.lge.exchange.db.adapt.email.EasAccount;
import com.lge.exchange.db.adapt.email.EasAccountSettings;
import com.lge.exchange.log.EasLog;
import com.lge.exchange.operation.manage.ManagerOperation;
import com.lge.exchange.permission.PermissionManager;

public class UiSettings {
    private Context mContext;

    public int accountId;
    public int accountSettingsId;

    // parameters of sync setting
    public boolean autoSyncEmail;           // mail sync on off
    public boolean autoSyncContact;         // contacts sync on off
    public boolean autoSyncCalendar;        // calendar setting on off    
    public boolean autoSyncTask;            // task sync on off

    // parameters of account setting 
    public boolean autoSyncSms;             // sms sync
    public int syncInterval;                // retrieval auto timer
    public boolean autoSyncStatus;          // status sync
    public int emailFilterType;          // email store size
    public int calFilterType;           // calendar store size
    public int emailBodyTruncationSize;     // download email truncation size
    public int allowHtmlEmail;              // message format

    public String emailAddress;

    /**
     * These hold the unmasked system values for contacts and calendar. autoSyncContact and
     * autoSyncCalendar may be forced off when a permission is missing, but these keep what the
     * system reported, so later comparisons set system values against system values.
     */
    private boolean autoSyncSettingContact;
    private boolean autoSyncSettingCalendar;

    UiSettings(Context context) {
        if (context == null) {
            EasLog.e("Invalid parameter!");
            return;
        }
        mContext = context;
    }

    boolean load(int accountId) {
        // Any negative id is rejected, while zero passes.
        if (accountId <= -1) {
            EasLog.e("Invalid parameter!, accountKey = " + accountId);
            return false;
        }

        String email = EasAccount.getEmailAddress(accountId);
        if (email == null) {
            EasLog.e("email is not found!");
            return false;
        }

        if (load(accountId, email) == false) {
            EasLog.e("load() is failed!");
            return false;
        }

        return true;
    }

    /**
     * The account record must load, but a failed sync-settings load only logs a warning and goes
     * on with all four toggles false, so the object is still filled.
     */
    private boolean load(int accountId, String email) {
        EasAccountSettings accountSettings = new EasAccountSettings();

        if (accountSettings.load(accountId) == false) {
            EasLog.e("Account settings is not loaded!");
            return false;
        }

        SyncSettings syncSettings = new SyncSettings();

        if (syncSettings.load(mContext, email) == false) {
            EasLog.w("Sync settings is not loaded! All parameters in sync setting have false value.");
        }

        // Fields are assigned only after the record has loaded, so a failure above leaves this
        // object unchanged.
        this.accountId = accountId;
        this.emailAddress = email;
        loadAccountSettings(accountSettings);
        loadSyncSettings(syncSettings);

        return true;
    }

    private void loadAccountSettings(EasAccountSettings eas) {

        // This logs the id held before this call: the previous record id on a refresh, and zero on
        // first load.
        EasLog.d("Start - accountSettingsId = " + accountSettingsId);

        accountSettingsId = eas.id;
        autoSyncSms = eas.syncSMS;
        syncInterval = eas.syncInterval;
        autoSyncStatus = eas.autoSyncStatus;
        emailFilterType = eas.emailRetrieveDate;
        calFilterType = eas.calendarSyncDate;
        emailBodyTruncationSize = eas.messageSizeLimit;
        allowHtmlEmail = eas.messageFormat;
        
        EasLog.d("End");
    }

    private void loadSyncSettings(SyncSettings syncSettings) {        
        EasLog.d("Start");

        // autoSyncContact and autoSyncCalendar start equal to the system values and may be lowered
        // below; the autoSyncSetting fields never are.
        autoSyncEmail = syncSettings.emailSyncOnOff;
        autoSyncContact = autoSyncSettingContact = syncSettings.contactsSyncOnOff;
        autoSyncCalendar = autoSyncSettingCalendar = syncSettings.calendarSyncOnOff;
        autoSyncTask = syncSettings.taskSyncOnOff;

        // 3: calendar permission group, 2: contacts permission group
        if (autoSyncCalendar && !PermissionManager.hasPermissions(3)) {
            autoSyncCalendar = false;
            EasLog.d("autoSyncCalendar set false");
        }
        if (autoSyncContact && !PermissionManager.hasPermissions(2)) {
            autoSyncContact = false;
            EasLog.d("autoSyncContact set false");
        }

        EasLog.d("End");
    }

    /**
     * The order matters. The snapshot must be taken before loadAccountSettings overwrites the
     * fields, otherwise previous and current would be identical and no action would fire.
     */
    boolean refreshAccountSettings(EasAccountSettings accountSettings, ITimerUtilProxy tu) {
        EasLog.d("Start");

        if (accountSettings == null) {
            EasLog.e("accountSettings is null!");
            return false;
        }

        EasAccountSettings previous = getCurrentAccountSettings();
        loadAccountSettings(accountSettings);
        compareAndAction(previous, accountSettings, tu);

        EasLog.d("End");
        return true;
    }

    /**
     * Builds a separate EasAccountSettings from the current fields; only the eight copied fields
     * carry values.
     */
    private EasAccountSettings getCurrentAccountSettings() {
        EasAccountSettings settings = new EasAccountSettings();

        settings.id = accountSettingsId;
        settings.syncSMS = autoSyncSms;
        settings.syncInterval = syncInterval;
        settings.autoSyncStatus = autoSyncStatus;
        settings.emailRetrieveDate = emailFilterType;
        settings.calendarSyncDate = calFilterType;
        settings.messageSizeLimit = emailBodyTruncationSize;
        settings.messageFormat = allowHtmlEmail;

        return settings;
    }

    private void compareAndAction(EasAccountSettings previous, EasAccountSettings current, ITimerUtilProxy tu) {
        // A change to SMS sync, interval or status sync always refreshes the account's sync
        // settings. Otherwise, a change to the filter dates, size limit or format refreshes only
        // when the new interval code is 0 and SMS sync is on. For example, interval 4 with a new
        // size limit triggers nothing here.
        if ((previous.syncSMS != current.syncSMS) || (previous.syncInterval != current.syncInterval) || (previous.autoSyncStatus != current.autoSyncStatus)) {
            new ManagerOperation(accountId).refreshSyncSettings();
        }
        else if (previous.emailRetrieveDate != current.emailRetrieveDate
                    || previous.calendarSyncDate != current.calendarSyncDate
                    || previous.messageSizeLimit != current.messageSizeLimit
                    || previous.messageFormat != current.messageFormat) {
            if ( current.syncInterval == 0 && current.syncSMS == true) {
                new ManagerOperation(accountId).refreshSyncSettings();
            }
        }

        // The timer is reset on any interval change, including a change to a code with no timer,
        // so the old timer is always cancelled.
        if (previous.syncInterval != current.syncInterval) {
            resetAutoRetrieve(tu);
        }

        // Codes 0 and 1 run no timer. Moving from either to a timed code such as 2 asks the user
        // to exempt the package from battery optimization, while moving between two timed codes,
        // say 2 to 5, does not.
        if ((previous.syncInterval == 0 || previous.syncInterval == 1)
                && current.syncInterval != 0 && current.syncInterval != 1) {
            ignoreOptimizationDialog();
        }

        // A new calendar sync window starts an immediate calendar sync with empty extras, for the
        // account identified by its email address and the account type string.
        if (previous.calendarSyncDate != current.calendarSyncDate) {
            EasLog.d("Request sync for Calendar");
            Account acc = new Account(emailAddress, "com.android.exchange");
            Bundle extras = new Bundle();
            ContentResolver.requestSync(acc, CalendarContract.AUTHORITY, extras);
        }
    }

    private void resetAutoRetrieve(ITimerUtilProxy timerUtil) {
        if (timerUtil == null) {
            EasLog.e("TimerUtil is null");
            return;
        }

        // Cancel always runs first, so a timer never keeps running on the old interval.
        timerUtil.cancelARTimer(accountId);

        // This uses the field just written by loadAccountSettings, not the record argument. Code 5
        // gives 30*60*1000 = 1800000, which is passed as intervalInSec.
        if (syncInterval != 0 && syncInterval != 1) {
            long intervalInSec = getIntervalInSec(syncInterval);
            timerUtil.startARTimer(accountId, intervalInSec);
        }
    }

    boolean refreshSyncSettings(SyncSettings syncSettings) {
        EasLog.d("Start");

        if (syncSettings == null) {
            EasLog.e("syncSettings is null!");
            return false;
        }

        // Follows the same snapshot-then-overwrite order as the account-settings refresh; dump
        // logs the newly merged fields before the comparison.
        SyncSettings previous = getCurrentSyncSettings();
        loadSyncSettings(syncSettings);
        dump();
        compareAndAction(previous, syncSettings);

        EasLog.d("End");
        return true;
    }

    /**
     * Copies the unmasked contacts and calendar values, because the incoming SyncSettings also
     * carries unmasked system values.
     */
    private SyncSettings getCurrentSyncSettings() {
        SyncSettings settings = new SyncSettings();

        settings.emailSyncOnOff = autoSyncEmail;
        settings.contactsSyncOnOff = autoSyncSettingContact;
        settings.calendarSyncOnOff = autoSyncSettingCalendar;
        settings.taskSyncOnOff = autoSyncTask;

        return settings;
    }

    private void compareAndAction(SyncSettings previous, SyncSettings current) {
        // Holds at most one group. If both calendar and contacts were just turned on without
        // permission, the contacts check runs last and group 2 is requested.
        int perGroup = 0;

        // A permission request is made only when a type goes from off to on and its group is not
        // yet granted; types that were already on are not asked about again.
        if (!PermissionManager.hasPermissions(3)) {
            if (!previous.calendarSyncOnOff && current.calendarSyncOnOff) {
                perGroup = 3;
            }
        }

        if (!PermissionManager.hasPermissions(2)) {
            if (!previous.contactsSyncOnOff && current.contactsSyncOnOff) {
                perGroup = 2;
            }
        }

        if (perGroup > 0) {
            PermissionManager.requestPermissionIfNeeded(emailAddress, perGroup);
        }

        // Turning email on also requests an immediate manual email sync, while turning it off only
        // refreshes.
        if (previous.emailSyncOnOff != current.emailSyncOnOff) {
            if (current.emailSyncOnOff) {
                Account acc = new Account(emailAddress, "com.android.exchange");
                Bundle extras = new Bundle();
                extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
                ContentResolver.requestSync(acc, EmailContent.AUTHORITY, extras);
            }

            new ManagerOperation(accountId).refreshSyncSettings();
        }

        // If email and another type change together, refreshSyncSettings runs twice.
        if (previous.contactsSyncOnOff != current.contactsSyncOnOff || previous.calendarSyncOnOff != current.calendarSyncOnOff
                || previous.taskSyncOnOff != current.taskSyncOnOff) {
            new ManagerOperation(accountId).refreshSyncSettings();
        }
    }

    /**
     * The value built is in milliseconds (intervalInMSec); code 4 gives 15*60*1000 = 900000. Codes
     * 0, 1 and any unlisted value fall through to 0. The largest case, 8*60*60*1000 = 28800000,
     * fits in int arithmetic.
     */
    public static long getIntervalInSec(int autoRIntervalMMid) {
        long intervalInMSec = 0;
        switch (autoRIntervalMMid) {
            case 2: // 5min
                intervalInMSec = 5 * 60 * 1000;
                break;
            case 3: // 10min
                intervalInMSec = 10 * 60 * 1000;
                break;
            case 4: // 15min
                intervalInMSec = 15 * 60 * 1000;
                break;
            case 5: // 30min
                intervalInMSec = 30 * 60 * 1000;
                break;
            case 6: // 60min
                intervalInMSec = 60 * 60 * 1000;
                break;
            case 7: // 120min
                intervalInMSec = 2 * 60 * 60 * 1000;
                break;
            case 8: // 240min
                intervalInMSec = 4 * 60 * 60 * 1000;
                break;
            case 9: // 480min
                intervalInMSec = 8 * 60 * 60 * 1000;
                break;
        }

        return intervalInMSec;
    }

    /**
     * Opens the system prompt as a new task kept out of recents, since starting an activity from a
     * non-activity context needs FLAG_ACTIVITY_NEW_TASK. Nothing happens if the package is already
     * exempt.
     */
    private void ignoreOptimizationDialog() {
        PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        String packageName = mContext.getPackageName();

        if (pm.isIgnoringBatteryOptimizations(packageName) == false) {
            Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:" + packageName));
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
            EasLog.d("Action Request Ignore Optimization !!!!");
        }
    }

    /**
     * Logs the merged fields; autoSyncContact and autoSyncCalendar appear after permission
     * masking.
     */
    void dump() {
        EasLog.d("accountId = " + accountId);
        EasLog.d("accountSettingsId = " + accountSettingsId);
        EasLog.d("autoSyncEmail = " + autoSyncEmail);
        EasLog.d("autoSyncContact = " + autoSyncContact);
        EasLog.d("autoSyncCalendar = " + autoSyncCalendar);
        EasLog.d("autoSyncTask = " + autoSyncTask);
        EasLog.d("autoSyncSms = " + autoSyncSms);
        EasLog.d("autoRetreiveInterval = " + syncInterval);
        EasLog.d("autoSyncStatus = " + autoSyncStatus);
        EasLog.d("emailFilterType = " + emailFilterType);
        EasLog.d("calFilterType = " + calFilterType);
        EasLog.d("emailBodyTruncationSize = " + emailBodyTruncationSize);
        EasLog.d("allowHtmlEmail = " + allowHtmlEmail);      
    }
}
