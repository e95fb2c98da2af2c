/*
 * Static helpers that insert and delete rows of the account IRM template table through the content
 * resolver at URI. Each method first checks its arguments, logging and returning false on bad
 * input, and otherwise turns the provider's result into a boolean.
 */
package com.lge.android.emailcommon.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.lge.android.emailcommon.log.LogTag;
import com.lge.android.emailcommon.log.LogUtils;

public class AccountIrmTemplate {

    public static final String LOG_TAG = LogTag.getLogTag();
    public static final int NORMAL_TABLE_ROW = 0;
    public static final int NORMAL_ACCOUNTID_VALUE = 1;

    /**
     * Built once from EmailContent.CONTENT_URI when the class loads, so both methods always
     * address the same table.
     */
    public static final Uri URI = (Uri.parse(EmailContent.CONTENT_URI + "/accountIRMTemplate"));

    // Save the Account IRM Template
    public static boolean save(Context context, ContentValues contentValues) {
        boolean returnValue = false;
        if (null == context) {
            LogUtils.e(LOG_TAG, "context is null");
            return returnValue;
        } else if (null == contentValues) {
            LogUtils.e(LOG_TAG, "contentValues is null");
            return returnValue;
        }
        final Uri resultUri = context.getContentResolver().insert(URI, contentValues);
        // ContentUris.parseId reads the last path segment of the returned URI and yields -1 when
        // it is not a number, so such a result falls below NORMAL_TABLE_ROW and is reported as a
        // failure.
        final int id = (null == resultUri) ? -1 : (int) ContentUris.parseId(resultUri);

        if (id < NORMAL_TABLE_ROW) {
            LogUtils.e(LOG_TAG, "save fails");
        } else {
            returnValue = true;
            LogUtils.d(LOG_TAG, "save success");
        }
        return returnValue;
    }

    // Delete the Account IRM Template of a particular Account
    public static boolean delete(Context context, int accountId) {
        boolean returnValue = false;
        if (null == context) {
            LogUtils.e(LOG_TAG, "context is null");
            return returnValue;
        } else if (accountId < NORMAL_ACCOUNTID_VALUE) {
            LogUtils.e(LOG_TAG, "accountId is abnormal");
            return returnValue;
        }

        // The numeric id is concatenated straight into the selection, for example accountId 7
        // gives "accountID=7", so no selection arguments are passed.
        String where = "accountID=" + accountId;
        final int deletedRow = context.getContentResolver().delete(URI, where, null);

        // A count of 0 is not below NORMAL_TABLE_ROW, so deleting when the account had no template
        // still returns true.
        if (deletedRow < NORMAL_TABLE_ROW) {
            LogUtils.e(LOG_TAG, "delete fails");
        } else {
            returnValue = true;
            LogUtils.d(LOG_TAG, "delete success");
        }
        return returnValue;
    }
}
