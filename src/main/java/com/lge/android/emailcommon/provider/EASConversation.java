/*
 * Static helpers that insert, update and delete rows of the EAS conversation table, which holds an
 * _id and a conversationId, through the content resolver at URI. Each method validates its
 * arguments, logs, and returns false early when they are bad. It then maps the provider's result
 * to a boolean. update and delete target a single row by building an "_id=" selection from the
 * given id.
 */
package com.lge.android.emailcommon.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.lge.android.emailcommon.log.LogTag;
import com.lge.android.emailcommon.log.LogUtils;

public class EASConversation {

    public static final String LOG_TAG = LogTag.getLogTag();
    /**
     * Results below 0 count as failure for both insert ids and affected-row counts.
     */
    public static final int NORMAL_TABLE_ROW = 0 ;
    /**
     * Smallest id accepted by update and delete, so 0 and negative ids are rejected before any
     * query runs.
     */
    public static final int NORMAL_ID_VALUE = 1 ;

    // Database Row
    public static final String ID = "_id";
    public static final String CONVERSATIONID = "conversationId";

    public static final Uri URI = Uri.parse(EmailContent.CONTENT_URI + "/" + "easConversation");

    // All the Columns needed for this table.
    public static final String[] PROJECTION = new String[] {
        ID,
        CONVERSATIONID
    };

    // Database ColumnIndices
    public static final int COLUMN_ID             = 0;
    /**
     * These positions match the order of PROJECTION and are meant for reading a cursor built with
     * it.
     */
    public static final int COLUMN_CONVERSATION_ID = 1;

    // Methods

    // Save a Record in the table
    public static boolean save(Context context, ContentValues contentValues) {
        boolean returnStatus = false;
        if(null == context) {
            LogUtils.e(LOG_TAG, "context is null");
            return returnStatus;
        } else if(null == contentValues) {
            LogUtils.e(LOG_TAG, "contentValues is null");
            return returnStatus;
        }

        final Uri resultUri = context.getContentResolver().insert(URI, contentValues);
        // parseId yields -1 when the returned URI does not end in a numeric id, and that value
        // falls below NORMAL_TABLE_ROW.
        final int id = (null == resultUri) ? -1 : (int) ContentUris.parseId(resultUri);

        if(id < NORMAL_TABLE_ROW) {
            LogUtils.e(LOG_TAG, "save fails in EASConversation Table");
        } else {
            LogUtils.d(LOG_TAG, "save success in EASConversation Table");
            returnStatus = true;
        }
        return returnStatus;
    }

    // Update a Record in the table
    public static boolean update(Context context, int id, ContentValues contentValues) {
        boolean returnStatus = false;
        if(null == context) {
            LogUtils.e(LOG_TAG, "context is null");
            return returnStatus;
        } else if(id < NORMAL_ID_VALUE) {
            LogUtils.e(LOG_TAG, "id is abnormal");
            return returnStatus;
        } else if(null == contentValues) {
            LogUtils.e(LOG_TAG, "contentValues is null");
            return returnStatus;
        }

        // The id is concatenated directly into the selection, for example id 12 gives "_id=12".
        final String where=EASConversation.ID + "=" + id;
        final int updatedRow = context.getContentResolver().update(URI, contentValues, where, null);
        // Zero updated rows is not below NORMAL_TABLE_ROW, so an id that matches no row still
        // returns true.
        if(updatedRow < NORMAL_TABLE_ROW) {
            LogUtils.e(LOG_TAG, "update fails for " + id + " in EASConversation Table");
        } else {
            LogUtils.d(LOG_TAG, "update success for " + id + " in EASConversation Table");
            returnStatus = true;
        }
        return returnStatus;
    }

    // Delete a Record from the table
    public static boolean delete(Context context, int id) {
        boolean returnStatus = false;
        if(null == context) {
            LogUtils.e(LOG_TAG, "context is null");
            return returnStatus;
        } else if(id < NORMAL_ID_VALUE) {
            LogUtils.e(LOG_TAG, "id is abnormal");
            return returnStatus;
        }

        final String where=EASConversation.ID + "=" + id;
        final int deletedRow = context.getContentResolver().delete(URI, where, null);
        // As with update, deleting a nonexistent id returns 0 and is reported as success.
        if(deletedRow < NORMAL_TABLE_ROW) {
            LogUtils.e(LOG_TAG, "delete fails for " + id + " in EASConversation Table");
        } else {
            LogUtils.d(LOG_TAG, "delete success for " + id + " in EASConversation Table");
            returnStatus = true;
        }
        return returnStatus;
    }

}
