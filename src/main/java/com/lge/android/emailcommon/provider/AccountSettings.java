/*
 * Row model for the per-account options table, covering signature, sync schedule, peak and
 * off-peak timing, download limits and notification choices. initAccountSettings must run before
 * any instance is built, because the constructor and restore copy CONTENT_URI into mBaseUri.
 * toContentValues maps the public fields to column names for writes. restore reads a cursor row
 * back into the fields by column name. The static helpers query one row by account key or update
 * one row by id through the content resolver.
 */
package com.lge.android.emailcommon.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;

import com.lge.android.emailcommon.log.LogUtils;

/* ************************************************
 * Users Setting related by Account(Options)
 * ************************************************
 */

public final class AccountSettings extends EmailContent implements EmailContent.AccountSettingsColumns {

    public static final String TABLE_NAME = "AccountSettings";
    /**
     * Stays null until initAccountSettings assigns it; instances built before then carry a null
     * mBaseUri.
     */
    public static Uri CONTENT_URI;

    /**
     * restore looks columns up by name, so the order here does not matter, but every column that
     * restore reads must be present. "fileSizeDownloadOverWifi" is fetched here yet neither
     * restore nor toContentValues touches it.
     */
    public static final String[] CONTENT_PROJECTION = new String[] {
            "_id",
            "accountKey",
            "useSignature",
            "signatureData",
            "htmlSignatureData",
            "syncInterval",
            "usPeakDay",
            "usPeakStartTimeH",
            "usPeakStartTimeM",
            "usPeakEndTimeH",
            "usPeakEndTimeM",
            "usInPeakInterval",
            "usOffPeakInterval",
            "usWhenRoaming",
            "emailRetrieveDate",
            "maxMailCount",
            "messageFormat",
            "messageSizeLimit",
            "downloadOverWifi",
            "fileSizeDownloadOverWifi",
            "deleteFromServer",
            "syncSMS",
            "syncNote",
            "calendarSyncDate",
            "autoResendTime",
            "alwaysCcBcc",
            "galSearch",
            "notifyNewEmail",
            "notiRingtoneData",
            "notiVibrateType",
            "autoSyncEnable",
            "headersForUnreadEmail",
            "notifySentMail"
    };

    public static void initAccountSettings() {
        AccountSettings.CONTENT_URI = Uri.parse(EmailContent.CONTENT_URI + "/accountSettings");
    }

    // Public Fields
    public long mAccountKey;
    /**
     * Boxed Integer fields let a setting be left null; toContentValues then still writes the key
     * with a null value.
     */
    public Integer mUseSignature;
    public String msignatureData;
    public String mHtmlSignatureData;
    public Integer mSyncInterval;
    public Integer mUsPeakDay;
    public Integer mUsPeakStartTimeH;
    public Integer mUsPeakStartTimeM;
    public Integer mUsPeakEndTimeH;
    public Integer mUsPeakEndTimeM;
    public Integer mUsInPeakInterval;
    public Integer mUsOffPeakInterval;
    public Integer mUsWhenRoaming;
    public Integer mEmailRetrieveDate;
    public Integer mMaxMailCount;
    public Integer mMessageFormat;
    public Integer mMessageSizeLimit;
    public Integer mDownloadOverWifi;
    public Integer mDeleteFromServer;
    public Integer mSyncSMS;
    public Integer mSyncNote;
    public Integer mCalendarSyncDate;
    public Integer mAutoResendTime;
    public Integer mAlwaysCcBcc;
    public Integer mGalSearch;
    public Integer mNotifyNewEmail;
    public String mNotiRingtoneData;
    public Integer mNotiVibrateType;
    public Integer mAutoSyncEnable;
    public Integer mHeadersForUnreadEmail;
    public Integer mNotifySentMail;

    public AccountSettings() {
        mBaseUri = CONTENT_URI;
    }

    @Override
    public ContentValues toContentValues() {

        ContentValues values = new ContentValues();
        // mAccountKey is a primitive long, so it is always written, as 0 on a fresh object. "_id"
        // is never put, so the row id comes from mId and the URI rather than from these values.
        values.put("accountKey", mAccountKey);
        values.put("useSignature", mUseSignature);
        values.put("signatureData", msignatureData);
        values.put("htmlSignatureData", mHtmlSignatureData);
        values.put("syncInterval", mSyncInterval);
        values.put("usPeakDay", mUsPeakDay);
        values.put("usPeakStartTimeH", mUsPeakStartTimeH);
        values.put("usPeakStartTimeM", mUsPeakStartTimeM);
        values.put("usPeakEndTimeH", mUsPeakEndTimeH);
        values.put("usPeakEndTimeM", mUsPeakEndTimeM);
        values.put("usInPeakInterval", mUsInPeakInterval);
        values.put("usOffPeakInterval", mUsOffPeakInterval);
        values.put("usWhenRoaming", mUsWhenRoaming);
        values.put("emailRetrieveDate", mEmailRetrieveDate);
        values.put("maxMailCount", mMaxMailCount);
        values.put("messageFormat", mMessageFormat);
        values.put("messageSizeLimit", mMessageSizeLimit);
        values.put("downloadOverWifi", mDownloadOverWifi);
        values.put("deleteFromServer", mDeleteFromServer);
        values.put("syncSMS", mSyncSMS);
        values.put("syncNote", mSyncNote);
        values.put("calendarSyncDate", mCalendarSyncDate);
        values.put("autoResendTime", mAutoResendTime);
        values.put("alwaysCcBcc", mAlwaysCcBcc);
        values.put("galSearch", mGalSearch);
        values.put("notifyNewEmail", mNotifyNewEmail);
        values.put("notiRingtoneData", mNotiRingtoneData);
        values.put("notiVibrateType", mNotiVibrateType);
        values.put("autoSyncEnable", mAutoSyncEnable);
        values.put("headersForUnreadEmail", mHeadersForUnreadEmail);
        values.put("notifySentMail", mNotifySentMail);

        return values;
    }

    @Override
    public void restore(Cursor cursor) {
        // getColumnIndex returns -1 for a column the cursor lacks, so the cursor must come from a
        // query that includes every column read below, such as one using CONTENT_PROJECTION.
        mId = cursor.getLong(cursor.getColumnIndex("_id"));
        mBaseUri = CONTENT_URI;
        mAccountKey = cursor.getLong(cursor.getColumnIndex("accountKey"));
        // cursor.getInt returns a primitive that is autoboxed, so after restore none of the
        // Integer fields is null.
        mUseSignature = cursor.getInt(cursor.getColumnIndex("useSignature"));
        msignatureData = cursor.getString(
                cursor.getColumnIndex("signatureData"));
        mHtmlSignatureData = cursor.getString(
                cursor.getColumnIndex("htmlSignatureData"));
        mSyncInterval = cursor.getInt(cursor.getColumnIndex("syncInterval"));
        mUsPeakDay = cursor.getInt(cursor.getColumnIndex("usPeakDay"));
        mUsPeakStartTimeH = cursor.getInt(
                cursor.getColumnIndex("usPeakStartTimeH"));
        mUsPeakStartTimeM = cursor.getInt(
                cursor.getColumnIndex("usPeakStartTimeM"));
        mUsPeakEndTimeH = cursor.getInt(
                cursor.getColumnIndex("usPeakEndTimeH"));
        mUsPeakEndTimeM = cursor.getInt(
                cursor.getColumnIndex("usPeakEndTimeM"));
        mUsInPeakInterval = cursor.getInt(
                cursor.getColumnIndex("usInPeakInterval"));
        mUsOffPeakInterval = cursor.getInt(
                cursor.getColumnIndex("usOffPeakInterval"));
        mUsWhenRoaming = cursor.getInt(cursor.getColumnIndex("usWhenRoaming"));
        mEmailRetrieveDate = cursor.getInt(
                cursor.getColumnIndex("emailRetrieveDate"));
        mMaxMailCount = cursor.getInt(cursor.getColumnIndex("maxMailCount"));
        mMessageFormat = cursor.getInt(cursor.getColumnIndex("messageFormat"));
        mMessageSizeLimit = cursor.getInt(
                cursor.getColumnIndex("messageSizeLimit"));
        mDownloadOverWifi = cursor.getInt(cursor.getColumnIndex("downloadOverWifi"));
        mDeleteFromServer = cursor.getInt(cursor.getColumnIndex("deleteFromServer"));
        mSyncSMS = cursor.getInt(cursor.getColumnIndex("syncSMS"));
        mSyncNote = cursor.getInt(cursor.getColumnIndex("syncNote"));
        mCalendarSyncDate = cursor.getInt(
                cursor.getColumnIndex("calendarSyncDate"));
        mAutoResendTime = cursor.getInt(cursor.getColumnIndex("autoResendTime"));
        mAlwaysCcBcc = cursor.getInt(cursor.getColumnIndex("alwaysCcBcc"));
        mGalSearch = cursor.getInt(cursor.getColumnIndex("galSearch"));
        mNotifyNewEmail = cursor.getInt(cursor.getColumnIndex("notifyNewEmail"));
        mNotiRingtoneData = cursor.getString(cursor.getColumnIndex("notiRingtoneData"));
        mNotiVibrateType = cursor.getInt(cursor.getColumnIndex("notiVibrateType"));
        mAutoSyncEnable = cursor.getInt(cursor.getColumnIndex("autoSyncEnable"));
        mHeadersForUnreadEmail = cursor.getInt(
                cursor.getColumnIndex("headersForUnreadEmail"));
        mNotifySentMail = cursor.getInt(cursor.getColumnIndex("notifySentMail"));
    }

    /**
     * @return long
     */
    public long getId() {
        return mId;
    }


    /**
     * Takes the account key as an int even though mAccountKey is a long. It returns null when the
     * cursor is null, empty, or when any exception is thrown. The finally block closes the cursor
     * on every path, including both early returns.
     */
    public static AccountSettings restoreAccountSettingsWithId(Context context, int accountKey) {
        AccountSettings accountSettings = null;
        Cursor cursor = null;

        // The key is concatenated into the selection, so accountKey 3 gives "accountKey=3" with no
        // selection arguments.
        String selection = "accountKey=" + accountKey;
        try {
            cursor = context.getContentResolver().query(AccountSettings.CONTENT_URI,
                    AccountSettings.CONTENT_PROJECTION, selection, null, null);
            // If several rows match, only the first is used.
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }

            accountSettings = new AccountSettings();
            accountSettings.restore(cursor);
        } catch (Exception e) {
            LogUtils.e(LogUtils.TAG,"Exception while [restoring AccountSettings] ", e);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return accountSettings;

    }

    /**
     * Update
     */
    public static int update(Context context, Uri uri, long id, ContentValues cv) {

        // -1 is returned only when SQLiteFullException is caught, which separates a full database
        // from an update that matched 0 rows. Any other exception reaches the caller.
        int rowsUpdated = -1;
        try {
            // The row id is appended to the given URI, for example id 5 on CONTENT_URI addresses
            // ".../accountSettings/5", so the selection stays null.
            rowsUpdated = context.getContentResolver().update(ContentUris.withAppendedId(
                    uri, id), cv, null, null);
        } catch (SQLiteFullException e) {
            LogUtils.e("SQLiteFullException in update , when device memory is full " , e);
        }
        return rowsUpdated;
    }

}
