/*
 * Static helpers that save, update and delete rows of IRM data for email messages, all through the
 * content resolver at one provider URI. Each method checks its arguments in order, logs the first
 * failing check and returns false without calling the provider. Otherwise it makes one resolver
 * call and turns the result into a boolean. Update and delete find rows by the msgID column.
 */
package com.lge.android.emailcommon.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.lge.android.emailcommon.log.LogTag;
import com.lge.android.emailcommon.log.LogUtils;

public class MessageIrmData {

    public static final String LOG_TAG = LogTag.getLogTag();

    public static final int NORMAL_TABLE_ROW = 0;

    public static final int NORMAL_ACCOUNTID_VALUE = 1;

    public static final int NORMAL_MESSAGEID_VALUE = 1;

    /**
     * Appends the path segment to the shared email content URI; all three methods address this one
     * URI.
     */
    public static final Uri URI = Uri.parse(EmailContent.CONTENT_URI + "/messageIRMData");

    public static boolean save(Context context, ContentValues contentValues) {
        boolean result = false;

        if (context == null) {
            LogUtils.e(LOG_TAG, "context is null");
        } else if (contentValues == null) {
            LogUtils.e(LOG_TAG, "contentValues is null");
        } else {
            Uri uri = context.getContentResolver().insert(URI, contentValues);
            // The new row id is read from the last path segment of the returned URI; any id of 0
            // or more counts as saved, so id 5 returns true.
            int id = uri == null ? -1 : (int) ContentUris.parseId(uri);

            if (id < NORMAL_TABLE_ROW) {
                LogUtils.e(LOG_TAG, "save fails");
            } else {
                LogUtils.d(LOG_TAG, "save success");
                result = true;
            }
        }

        return result;
    }

    public static boolean update(Context context, int messageId, ContentValues contentValues) {
        boolean result = false;

        if (context == null) {
            LogUtils.e(LOG_TAG, "context is null");
        } else if (messageId < NORMAL_MESSAGEID_VALUE) {
            LogUtils.e(LOG_TAG, "messageId is abnormal");
        } else if (contentValues == null) {
            LogUtils.e(LOG_TAG, "contentValues is null");
        } else {
            // The id is joined straight into the selection with no selection arguments, so id 42
            // gives msgID=42.
            String whereClause = "msgID=" + messageId;

            int updatedRow = context.getContentResolver().
                    update(URI, contentValues, whereClause, null);

            // Any non-negative count is success, so an update that matches no row still returns
            // true.
            if (updatedRow < 0) {
                LogUtils.e(LOG_TAG, "update fails");
            } else {
                LogUtils.d(LOG_TAG, "update success");
                result = true;
            }
        }

        return result;
    }

    public static boolean delete(Context context, int messageId) {
        boolean result = false;

        if (context == null) {
            LogUtils.e(LOG_TAG, "context is null");
        } else if (messageId < NORMAL_MESSAGEID_VALUE) {
            LogUtils.e(LOG_TAG, "messageId is abnormal");
        } else {
            String whereClause = "msgID=" + messageId;

            int removedRow = context.getContentResolver().
                    delete(URI, whereClause, null);

            // Likewise, when no row has this msgID the count is 0 and the method returns true.
            if (removedRow < 0) {
                LogUtils.e(LOG_TAG, "delete fails");
            } else {
                LogUtils.d(LOG_TAG, "delete success");
                result = true;
            }
        }

        return result;
    }
}
