/*
 * Reads and writes the upsync queue through the content resolver at UpSyncContent.CONTENT_URI. The
 * deletes and the per-folder read run at once against the provider. They log and swallow any
 * exception, so callers see only a false result or a partly filled map. Inserts and single-row
 * deletes are instead returned as ContentProviderOperation objects, which UpsyncQAgent queues per
 * task and applies in batches. UpsyncData is the row shape shared by both paths: getUpsyncItems
 * fills it from a cursor, and inserts turn it into ContentValues.
 */
package com.lge.exchange.db.adapt.upsync;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SqliteWrapper;
import android.net.Uri;
import android.text.TextUtils;

import com.lge.exchange.context.EasContext;
import com.lge.exchange.jni.data.enEASClass;
import com.lge.exchange.log.EasLog;
import com.lge.exchange.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class UpsyncQAdapt {

    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile UpsyncQAdapt sInstance = null;

    public static final String AUTHORITY = UpSyncContent.AUTHORITY;

    public static final Uri CONTENT_URI = UpSyncContent.CONTENT_URI;

    public static final String[] CONTENT_PROJECTION = UpSyncContent.CONTENT_PROJECTION;

    /**
     * Class codes come from the native enEASClass enumeration, so a stored classType is whatever
     * swigValue yields for that class.
     */
    public static final int CLASS_EMAIL = enEASClass.EAS_EMAIL_CLASS.swigValue();
    public static final int CLASS_CALENDAR = enEASClass.EAS_CALENDAR_CLASS.swigValue();
    public static final int CLASS_TASKS = enEASClass.EAS_TASKS_CLASS.swigValue();
    public static final int CLASS_CONTACTS = enEASClass.EAS_CONTACTS_CLASS.swigValue();
    public static final int CLASS_DOCUMENT = enEASClass.EAS_DOCUMENT_CLASS.swigValue();
    public static final int CLASS_GAL = enEASClass.EAS_GAL_CLASS.swigValue();
    public static final int CLASS_SMS = enEASClass.EAS_SMS_CLASS.swigValue();

    /**
     * These values are stored in the cmd column: item commands are 0 to 3 and folder commands are
     * 4 to 6.
     */
    public static final int CMD_ITEM_ADD = 0;
    public static final int CMD_ITEM_DELETE = 1;
    public static final int CMD_ITEM_CHANGE = 2;
    public static final int CMD_ITEM_FETCH = 3;
    public static final int CMD_FOLDER_ADD = 4;
    public static final int CMD_FOLDER_DELETE = 5;
    public static final int CMD_FOLDER_CHANGE = 6;

    UpsyncQAdapt() {
    }

    /**
     * Lazily creates the shared instance. The second null check inside the lock stops two threads
     * that both saw null from each creating one. Every other member is static, so the instance
     * holds no state.
     */
    public static UpsyncQAdapt getInstance() {
        if (sInstance == null) {
            synchronized (UpsyncQAdapt.class) {
                if (sInstance == null) {
                    sInstance = new UpsyncQAdapt();
                }
            }
        }
        return sInstance;
    }

    /**
     * Deletes the queued rows of one account and instance, optionally limited to one folder, and
     * reports whether any row was removed. For example, accountKey 3, instanceId 7 and
     * collectionId "5" give "accountId=3 AND instanceId=7 AND parentId=?" with the argument "5".
     */
    public static boolean deleteSyncedItem(int accountKey, int instanceId, String collectionId) {
        StringBuilder whereClause = new StringBuilder();
        whereClause.append(UpSyncContent.ACCOUNTID).append("=").append(accountKey).append(" AND ")
                .append(UpSyncContent.INSTANCE_ID).append("=").append(instanceId);
        String[] whereArgs = null;
        // A null or empty collectionId drops the folder filter, so every matching row of that
        // account and instance is deleted.
        if (!TextUtils.isEmpty(collectionId)) {
            whereClause.append(" AND ").append(UpSyncContent.PARENTID).append("=?");
            whereArgs = new String[] {collectionId};
        }

        int DeletedRowsNum = 0;
        // Any exception is logged and leaves the count at 0, so a failed delete and a delete that
        // matched nothing both return false.
        try {
            DeletedRowsNum = SqliteWrapper.delete(EasContext.getContext(), EasContext.getContext().getContentResolver(),
                    CONTENT_URI, whereClause.toString(), whereArgs);
        } catch (SQLiteFullException sqlfe) {
            EasLog.e("SQLiteFullException ", sqlfe);
        } catch (SQLiteException sqle) {
            EasLog.e("SQLiteException ", sqle);
        } catch (SQLException sqlex) {
            EasLog.e(" SQLException ", sqlex);
        } catch (Exception e) {
            EasLog.e(" Exception ", e);
        }
        EasLog.d("DeletedRowsNum : " + DeletedRowsNum);

        return DeletedRowsNum > 0;
    }

    /**
     * Removes every queued row of the account by writing the account number into the clause; for
     * accountKey 4 the clause reads accountId="4". It returns true only when at least one row was
     * deleted, and false after any caught exception.
     */
    public static boolean clearDb(int accountKey) {
        EasLog.d("accountId : " + accountKey);
        StringBuilder whereClause = new StringBuilder();
        whereClause.append("accountId").append("=\"").append(Integer.toString(accountKey)).append("\"");
        int DeletedRowsNum = 0;

        try {
            DeletedRowsNum = EasContext.getContext().getContentResolver()
                    .delete(CONTENT_URI, whereClause.toString(), null);
        } catch (SQLiteFullException sqlfe) {
            EasLog.e("SQLiteFullException ", sqlfe);
        } catch (SQLiteException sqle) {
            EasLog.e("SQLiteException ", sqle);
        } catch (SQLException sqlex) {
            EasLog.e(" SQLException ", sqlex);
        } catch (Exception e) {
            EasLog.e(" Exception ", e);
        }
        EasLog.d("DeletedRowsNum : " + DeletedRowsNum);

        return DeletedRowsNum > 0;
    }

    /**
     * Works like clearDb but is limited to one folder, with collectionId bound as the parentId
     * argument rather than pasted into the clause.
     */
    public static boolean clearDbByFolder(int accountKey, String collectionId) {
        EasLog.d("accountId : " + accountKey + ", collectionId = " + collectionId);
        StringBuilder whereClause = new StringBuilder();
        whereClause.append("accountId").append("=\"").append(Integer.toString(accountKey)).append("\"")
                .append(" AND ");
        whereClause.append("parentId").append("=?");
        int DeletedRowsNum = 0;

        try {
            DeletedRowsNum = EasContext.getContext().getContentResolver()
                    .delete(CONTENT_URI, whereClause.toString(), new String[] {collectionId});
        } catch (SQLiteFullException sqlfe) {
            EasLog.e("SQLiteFullException ", sqlfe);
        } catch (SQLiteException sqle) {
            EasLog.e("SQLiteException ", sqle);
        } catch (SQLException sqlex) {
            EasLog.e(" SQLException ", sqlex);
        } catch (Exception e) {
            EasLog.e(" Exception ", e);
        }
        EasLog.d("DeletedRowsNum : " + DeletedRowsNum);

        return DeletedRowsNum > 0;
    }

    /**
     * Loads the queued rows of one account and parent folder into a map keyed by serverId. It also
     * appends each row's _id to prevId, so the caller can later delete exactly the rows it read,
     * for example through UpsyncQAgent.deleteRecByList. If prevId is null, the ids go to a local
     * list and are lost.
     */
    public static HashMap<String, UpsyncData> getUpsyncItems(int accountId, String parentId, ArrayList<Integer> prevId) {
        HashMap<String, UpsyncData> upsyncMap = new HashMap<String, UpsyncData>();
        ArrayList<Integer> prevIdList = prevId;
        if (prevIdList == null) {
            prevIdList = new ArrayList<Integer>();
        }

        Cursor c = null;
        try {
            c = EasContext
                    .getContext()
                    .getContentResolver()
                    .query(CONTENT_URI, CONTENT_PROJECTION,
                            UpSyncContent.ACCOUNTID + "=? AND " + UpSyncContent.PARENTID + "=?",
                            new String[] {Integer.toString(accountId), parentId}, null);
            if (c == null) {
                // A null cursor gives null, whereas a query that throws gives the map filled up to
                // that point.
                return null;
            }

            while (c.moveToNext()) {
                UpsyncData upsyncItem = new UpsyncData();
                upsyncItem.id = c.getInt(UpSyncContent.INDEX_COLUMNINDEX);
                upsyncItem.accountKey = c.getInt(UpSyncContent.ACCOUNTID_COLUMNINDEX);
                upsyncItem.classType = c.getInt(UpSyncContent.CLASS_TYPE_COLUMNINDEX);
                upsyncItem.cmd = c.getInt(UpSyncContent.CMD_COLUMNINDEX);
                upsyncItem.serverId = c.getString(UpSyncContent.SERVERID_COLUMNINDEX);
                upsyncItem.parentServerId = c.getString(UpSyncContent.PARENTID_COLUMNINDEX);
                upsyncItem.isFolder = c.getInt(UpSyncContent.ISFOLDER_COLUMNINDEX);
                upsyncItem.instanceId = c.getInt(UpSyncContent.INSTANCEID_COLUMNINDEX);
                upsyncItem.read = c.getInt(UpSyncContent.READ_COLUMNINDEX);
                upsyncItem.flag = c.getInt(UpSyncContent.FLAG_COLUMNINDEX);

                // The id list gets every row, but the map keeps one row per serverId. Two rows
                // with the same serverId leave both ids in the list and only the later row in the
                // map.
                prevIdList.add(c.getInt(UpSyncContent.INDEX_COLUMNINDEX));
                upsyncMap.put(upsyncItem.serverId, upsyncItem);
            }
        } catch (SQLiteFullException sqlfe) {
            EasLog.e("SQLiteFullException ", sqlfe);
        } catch (SQLiteException sqle) {
            EasLog.e("SQLiteException ", sqle);
        } catch (SQLException sqlex) {
            EasLog.e("SQLException ", sqlex);
        } catch (Exception e) {
            EasLog.e("Exception ", e);
        } finally {
            // Runs on every exit, including the early null return and after a caught exception.
            Util.closeCursor(c);
        }

        EasLog.d("End - upsyncList size = " + upsyncMap.size());

        return upsyncMap;
    }

    // DB - Store / upsync queue
    public static ContentProviderOperation getInsertOp(UpsyncData upsyncItem) {
        // Only builds the insert. Nothing reaches the provider until the operation is applied,
        // which UpsyncQAgent does in batches.
        EasLog.d("Start - serverId = " + upsyncItem.serverId);

        ContentValues cv = convertToContentValues(upsyncItem);
        ContentProviderOperation op = ContentProviderOperation.newInsert(CONTENT_URI).withValues(cv).build();

        return op;
    }

    /**
     * Copies every stored field except id, so the provider assigns _id on insert; dateCompleted
     * and completeTime are never written.
     */
    private static ContentValues convertToContentValues(UpsyncData upsyncItem) {
        ContentValues cv = new ContentValues();

        cv.put(UpSyncContent.ACCOUNTID, Integer.valueOf(upsyncItem.accountKey));
        cv.put(UpSyncContent.CLASS_TYPE, Integer.valueOf(upsyncItem.classType));
        cv.put(UpSyncContent.CMD, Integer.valueOf(upsyncItem.cmd));
        cv.put(UpSyncContent.SERVERID, upsyncItem.serverId);
        cv.put(UpSyncContent.PARENTID, upsyncItem.parentServerId);
        cv.put(UpSyncContent.ISFOLDER, Integer.valueOf(upsyncItem.isFolder));
        cv.put(UpSyncContent.INSTANCE_ID, Integer.valueOf(upsyncItem.instanceId));
        cv.put(UpSyncContent.READ, Integer.valueOf(upsyncItem.read));
        cv.put(UpSyncContent.FLAG, Integer.valueOf(upsyncItem.flag));

        return cv;
    }

    public static ContentProviderOperation convertToDeleteOp(int upsyncId) {
        ContentProviderOperation op = ContentProviderOperation.newDelete(
                CONTENT_URI.buildUpon().appendPath(String.valueOf(upsyncId)).build()).build();

        return op;
    }

    /**
     * One queue row, with parentServerId holding the parentId column. dateCompleted and
     * completeTime have no column in UpSyncContent, so they are neither read from nor written to
     * the table here.
     */
    public static class UpsyncData {
        public int    id;
        public int    accountKey;
        public int    classType;
        public int    cmd;
        public String serverId;
        public String parentServerId;
        public int    isFolder;
        public int    instanceId;
        public int    read;
        public int    flag;
        public String dateCompleted;
        public String completeTime;

        /**
         * Writes each field, including the two unstored ones, to the debug log on its own line.
         */
        public void dump() {
            EasLog.d("id = " + this.id);
            EasLog.d("accountKey = " + this.accountKey);
            EasLog.d("classType = " + this.classType);
            EasLog.d("cmd = " + this.cmd);
            EasLog.d("serverId = " + this.serverId);
            EasLog.d("parentServerId = " + this.parentServerId);
            EasLog.d("isFolder = " + this.isFolder);
            EasLog.d("instanceId = " + this.instanceId);
            EasLog.d("read = " + this.read);
            EasLog.d("flag = " + this.flag);
            EasLog.d("dateCompleted = " + this.dateCompleted);
            EasLog.d("completeTime = " + this.completeTime);
        }
    }
}
