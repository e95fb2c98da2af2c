/*
 * Loads one account's settings row, selected by accountKey, into public fields through the content
 * resolver of EasContext's context. load reads the first matching row, turns the two flag columns
 * into booleans and returns whether a row was found; database exceptions are logged and end as
 * false. Values are read by position, so the column index constants must stay in step with the
 * order of CONTENT_PROJECTION.
 */
package com.lge.exchange.db.adapt.email;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;

import com.lge.android.emailcommon.provider.AccountSettings;
import com.lge.exchange.context.EasContext;
import com.lge.exchange.log.EasLog;
import com.lge.exchange.util.Util;

public class EasAccountSettings {

    public static final int SYNC_INTERVAL_PUSH = 0;
    public static final int SYNC_INTERVAL_MANUAL = 1;
    public static final int SYNC_INTERVAL_5MINS = 2;
    public static final int SYNC_INTERVAL_10MINS = 3;
    public static final int SYNC_INTERVAL_15MINS = 4;
    public static final int SYNC_INTERVAL_30MINS = 5;
    public static final int SYNC_INTERVAL_60MINS = 6;
    public static final int SYNC_INTERVAL_2HRS = 7;
    public static final int SYNC_INTERVAL_4HRS = 8;
    public static final int SYNC_INTERVAL_8HRS = 9;
    public static final int SYNC_INTERVAL_INIT = 99;

    /**
     * The order of these columns defines the positions held by the CONTENT_*_COLUMN constants
     * below; reordering one without the other reads the wrong column.
     */
    public static final String[] CONTENT_PROJECTION = new String[] {
        "_id",
        "accountKey",
        "syncInterval",
        "autoSyncEnable",
        "messageFormat",
        "emailRetrieveDate",
        "messageSizeLimit",
        "syncSMS",
        "calendarSyncDate",
    };

    private static final int CONTENT_ID_COLUMN = 0;
    private static final int CONTENT_ACCOUNTKEY_COLUMN = 1;
    private static final int CONTENT_SYNCINTERVAL_COLUMN = 2;
    private static final int CONTENT_AUTOSYNCSTATE_COLUMN = 3;
    private static final int CONTENT_MESSAGEFORMAT_COLUMN = 4;
    private static final int CONTENT_EMAILRETRIEVEDATE_COLUMN = 5;
    private static final int CONTENT_MESSAGESIZELIMIT_COLUMN = 6;
    private static final int CONTENT_SYNCSMS_COLUMN = 7;
    private static final int CONTENT_CALENDARSYNCDATE_COLUMN = 8;

    public int id;
    public int accountKey;
    public int syncInterval;
    /**
     * True only when the stored autoSyncEnable value is exactly 1.
     */
    public boolean autoSyncStatus;
    public int emailRetrieveDate;
    public int messageFormat;
    public int messageSizeLimit;
    public boolean syncSMS;
    public int calendarSyncDate;

    /**
     * Only the first row is read if several rows share the accountKey. On a miss or a caught
     * exception the fields keep their previous values, which dump still logs.
     */
    public boolean load(int accountId) {
        Cursor adjacentAccountCursor = null;
        boolean result = false;
        try {
            adjacentAccountCursor = EasContext.getContext().getContentResolver().query(
                    AccountSettings.CONTENT_URI,
                    EasAccountSettings.CONTENT_PROJECTION,
                    "accountKey" + "=?",
                    new String[] { String.valueOf(accountId) }, null);

            if (adjacentAccountCursor != null
                    && adjacentAccountCursor.moveToNext()) {
                this.id = adjacentAccountCursor.getInt(CONTENT_ID_COLUMN);
                this.accountKey = adjacentAccountCursor.getInt(CONTENT_ACCOUNTKEY_COLUMN);
                this.syncInterval = adjacentAccountCursor.getInt(CONTENT_SYNCINTERVAL_COLUMN);
                // Any value other than 1, such as 0 or 2, reads as false; syncSMS below follows
                // the same rule.
                this.autoSyncStatus =
                        (adjacentAccountCursor.getInt(CONTENT_AUTOSYNCSTATE_COLUMN)
                                == 1) ? true : false;
                this.emailRetrieveDate =
                        adjacentAccountCursor.getInt(CONTENT_EMAILRETRIEVEDATE_COLUMN);
                this.messageFormat = adjacentAccountCursor.getInt(CONTENT_MESSAGEFORMAT_COLUMN);
                this.messageSizeLimit =
                        adjacentAccountCursor.getInt(CONTENT_MESSAGESIZELIMIT_COLUMN);
                this.syncSMS =
                        (adjacentAccountCursor.getInt(CONTENT_SYNCSMS_COLUMN)
                                == 1) ? true : false;
                this.calendarSyncDate =
                        adjacentAccountCursor.getInt(CONTENT_CALENDARSYNCDATE_COLUMN);

                result = true;
            } else {
                EasLog.e("Account #" + accountId + " is not exist in DB");
            }

        } catch (SQLiteFullException sqlfe) {
            EasLog.e("SQLiteFullException ", sqlfe);
        } catch (SQLiteException sqle) {
            EasLog.e("SQLiteException ", sqle);
        } catch (SQLException e) {
            EasLog.e("SQLException ", e);
        } catch (Exception e) {
            EasLog.e("Exception ", e);
        } finally {
            Util.closeCursor(adjacentAccountCursor);
        }

        dump();
        return result;
    }

    /**
     * Logs every field at debug level; load calls it whether or not a row was found, so after a
     * miss the logged values are defaults or earlier ones.
     */
    private void dump() {
        EasLog.d("id = " + this.id);
        EasLog.d("accountKey = " + this.accountKey);
        EasLog.d("syncInterval = " + this.syncInterval);
        EasLog.d("autoSyncStatus = " + this.autoSyncStatus);
        EasLog.d("emailRetrieveDate = " + this.emailRetrieveDate);
        EasLog.d("messageFormat = " + this.messageFormat);
        EasLog.d("messageSizeLimit = " + this.messageSizeLimit);
        EasLog.d("syncSMS = " + this.syncSMS);
        EasLog.d("calendarSyncDate = " + this.calendarSyncDate);
    }
}
