/*
 * Stores and queries rows of the mailbox table through the content resolver at
 * EasMailboxContent.CONTENT_URI, and each EasMailbox instance holds one row's columns. An instance
 * can be loaded by _id, by account id and server id, or by account email and server id. Loading
 * also loads the parent row, recursively, into parentMailbox. Before an insert, the folder-type
 * code in type is mapped to the stored type by convertToMailboxType, status bits are derived from
 * the parent and the type, and parentKey and level are filled from the parent row. Loading maps
 * the type back with convertToEasFolderType. Every database call logs SQL and other exceptions and
 * returns a neutral result (0, -1, null, false or an empty collection) instead of throwing.
 */
package com.lge.exchange.db.adapt.email;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;
import android.text.TextUtils;

import com.lge.exchange.context.EasContext;
import com.lge.exchange.db.adapt.content.EasMailboxContent;
import com.lge.exchange.db.adapt.util.MailBoxUtil;
import com.lge.exchange.log.EasLog;
import com.lge.exchange.util.Util;
import com.lge.exchange.util.calendar.CalendarUtilities;

import java.util.ArrayList;
import java.util.HashSet;

public class EasMailbox {
    /**
     * Row _id. It stays 0 when nothing was loaded, and isDuplicated and updateMailbox use that as
     * the not-found test.
     */
    public int id;
    public String displayName;
    public String serverId;
    public String parentServerId;
    public String syncKey;
    public int accountKey;
    public int parentKey;
    /**
     * After a load this holds the folder-type code produced by convertToEasFolderType. getInsertOp
     * and insertMailbox overwrite it in place with the stored code from convertToMailboxType.
     */
    public int type;
    public int syncInterval;
    public int syncEnable;
    public int level;
    /**
     * Bit field of EasMailboxContent.STATUS_* values. STATUS_INVISIBLE is inherited from the parent
     * or set for some types by setFolderStatus, and STATUS_CANNOT_SYNC is set for the temporary
     * outbox. STATUS_RESYNC is set by enableResyncStatus, tested by isInResync and cleared by
     * getResetResyncStatusOp.
     */
    public int folderStatus;

    /**
     * False when a loading constructor found no row or hit an error; the no-argument constructor
     * leaves it true.
     */
    public boolean validMailbox = true;
    /**
     * Set by a load (from parentKey) or by insertMailbox (from parentServerId). setFolderStatus
     * reads it, so it must be set before that call.
     */
    public EasMailbox parentMailbox;

    /**
     * Resets syncKey to "0" for every row, across all accounts, whose stored type matches folder
     * codes 9 or 14, with one update per row selected by _id.
     */
    public static void resetContactFolderSyncKey() {
        Cursor cursor = null;
        try {
            // The overload without an account adds no account filter and no ordering; inside it,
            // codes 9 and 14 become stored types 66 and 21.
            cursor = getCursorByTypes(new String[] { "_id" }, new int[] {
                    EasMailboxContent.FOLDER_TYPE_DEFAULT_CONTACTS,
                    EasMailboxContent.FOLDER_TYPE_USER_CREATED_CONTACTS});

            if (cursor == null) {
                EasLog.e("Contact cursor is null!!");
                return;

            }
            int id = -1;
            // On an empty cursor moveToFirst fails and isAfterLast is already true, so the loop
            // body never runs.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                id = cursor.getInt(0);
                if (id != -1) {
                    ContentValues cv = new ContentValues();
                    cv.put("syncKey", "0");

                    EasContext.getContext().getContentResolver()
                            .update(EasMailboxContent.CONTENT_URI, cv, "_id=?", new String[] {
                                String.valueOf(id)
                            });
                }
                cursor.moveToNext();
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
            // Closes the cursor on every exit path, including the early return above.
            Util.closeCursor(cursor);
        }
    }

    /**
     * Builds an unloaded mailbox with default fields, which callers fill in before inserting.
     */
    public EasMailbox() {
        validMailbox = true;
    }

    /**
     * Loads by _id. The load also recurses into the parent through parentKey, so one construction
     * may query the whole ancestor chain.
     */
    public EasMailbox(int mailboxId) {
        validMailbox = restoreMailbox(mailboxId);
    }

    /**
     * Loads by account id and server id; restoreMailbox(int, String) rejects some inputs without
     * querying, leaving id at 0.
     */
    public EasMailbox(int accountId, String serverId) {
        validMailbox = restoreMailbox(accountId, serverId);
    }

    public EasMailbox(String accountEmail, String serverId) {
        validMailbox = restoreMailbox(accountEmail, serverId);
    }

    public boolean isValidMailbox() {
        return validMailbox;
    }

    /**
     * Builds a batch insert without touching the database yet. Unlike insertMailbox, it does not
     * check for duplicates, call fillAdaptInfo or notify MailBoxUtil, so level and parentKey come
     * from the caller. parentMailbox must already be set because setFolderStatus reads it.
     */
    public ContentProviderOperation getInsertOp(boolean isBackRefIdx, int refValue) {
        ContentProviderOperation operation = null;

        // On entry type must hold a folder-type code; from here on the field holds the stored
        // code.
        type = convertToMailboxType(type);
        setFolderStatus(type);
        setGoogleCalendarSyncEnable(type);

        ContentValues cv = EasMailbox.toContentValues(this);

        EasLog.d("DisplayName = " + displayName + ", SyncEnable = " + syncEnable
                + ", serverId = " + serverId + ", parentServerId = " + parentServerId
                + ", isBackRefIdx = " + isBackRefIdx + ", refValue = " + refValue);

        // With a back reference, parentKey takes the _id returned by the operation at index
        // refValue in the same applyBatch call, so a parent and its child can be inserted in one
        // batch. Otherwise refValue is written as the literal parentKey. Either way it replaces
        // the parentKey already in cv.
        if (isBackRefIdx) {
            operation = ContentProviderOperation.newInsert(EasMailboxContent.CONTENT_URI)
                    .withValues(cv).withValueBackReference("parentKey", refValue)
                    .build();
        } else {
            operation = ContentProviderOperation.newInsert(EasMailboxContent.CONTENT_URI)
                    .withValues(cv).withValue("parentKey", refValue).build();
        }

        EasLog.d("insertMailbox End");

        return operation;
    }

    /**
     * Returns false when a row with the same accountKey and serverId already exists, or when the
     * insert fails or yields a non-positive id. On success it registers the new id with
     * MailBoxUtil.
     */
    public boolean insertMailbox() {
        boolean ret = true;
        EasLog.d("Start");

        if (isDuplicated(accountKey, serverId)) {
            EasLog.e("Duplicated mailbox");
            ret = false;
        } else {
            Uri uri = null;
            EasLog.d("Parent serverId : " + parentServerId);
            // load the parent mailbox
            parentMailbox = new EasMailbox(this.accountKey, this.parentServerId);

            type = convertToMailboxType(type);
            setFolderStatus(type);
            // Example: a parent found with _id 40 and level 2 gives parentKey 40 and level 3. A
            // missing parent gives parentKey -1 and level 1.
            fillAdaptInfo(this);
            setGoogleCalendarSyncEnable(type);

            try {
                uri = EasContext.getContext().getContentResolver()
                        .insert(EasMailboxContent.CONTENT_URI, toContentValues(this));
            } catch (SQLiteFullException sqlfe) {
                EasLog.e("SQLiteFullException ", sqlfe);
            } catch (SQLiteException sqle) {
                EasLog.e("SQLiteException ", sqle);
            } catch (SQLException e) {
                EasLog.e(" SQLException ", e);
            }

            if (uri == null) {
                EasLog.e("fail insert mailbox");
                ret = false;
            } else {
                EasLog.d("uri = " + uri);
                // parseId reads the trailing numeric segment of the returned row URI as the new
                // _id.
                long folderId = ContentUris.parseId(uri);
                MailBoxUtil mailBoxUtil = new MailBoxUtil(accountKey);
                mailBoxUtil.addFolder((int) folderId);
                ret = (folderId > 0) ? true : false;
            }
        }

        return ret;
    }

    /**
     * instanceId is only logged. When the row exists, cv is changed in place (parentKey, type) and
     * applied. When it does not exist, cv must hold every column that
     * restoreMailbox(ContentValues) reads, including _id, and the mailbox is inserted instead.
     */
    public static boolean updateMailbox(int instanceId, int accountKey, String serverId,
            ContentValues cv) {
        boolean bRet = false;
        EasLog.d("Start - instanceId = " + instanceId + ", accountKey = " + accountKey
                + ", serverId = " + serverId);

        EasMailbox orgMailbox = new EasMailbox(accountKey, serverId);
        if (orgMailbox.id > 0) {
            String parentServerId = cv.getAsString("parentServerId");
            // parentKey is recomputed only when the parent changed. fillAdaptInfo also recomputes
            // level on orgMailbox, but only parentKey is copied into cv.
            if (!parentServerId.equals(orgMailbox.parentServerId)) {
                orgMailbox.accountKey = accountKey;
                orgMailbox.parentServerId = parentServerId;
                fillAdaptInfo(orgMailbox);
                cv.put("parentKey", Integer.valueOf(orgMailbox.parentKey));
            }

            // Without a type in cv, the stored type becomes 71, which is what convertToMailboxType
            // gives for code 18 and for unknown codes. Example: a cv type of 6 is replaced by 2.
            int type = EasMailboxContent.MAILBOX_TYPE_UNKNOWN;
            if (cv.containsKey("type")) {
                type = convertToMailboxType(cv.getAsInteger("type"));
                cv.remove("type");
            }
            cv.put("type", Integer.valueOf(type));

            if (updateMailbox(accountKey, serverId, cv) > 0) {
                // The id is read back after the update because MailBoxUtil works with mailbox ids,
                // not server ids.
                int mailboxId = getMailboxKey(accountKey, serverId);
                MailBoxUtil mailBoxUtil = new MailBoxUtil(accountKey);
                mailBoxUtil.moveFolder(mailboxId);
                bRet = true;
            }
        } else {
            EasLog.e("Org mailbox missing");
            if (orgMailbox.restoreMailbox(cv)) {
                bRet = orgMailbox.insertMailbox();
            } else {
                EasLog.e("mailbox restoring failed");
            }
        }
        return bRet;
    }

    /**
     * Applies cv to every row that matches accountKey and serverId and returns the number of rows
     * changed, or 0 on any exception.
     */
    public static int updateMailbox(int accountKey, String serverId, ContentValues cv) {
        EasLog.d("Start - serverId = " + serverId);

        int ret = 0;
        try {
            ret = EasContext.getContext().getContentResolver()
                    .update(EasMailboxContent.CONTENT_URI, cv, "accountKey =? AND serverId =? ",
                            new String[] { String.valueOf(accountKey), serverId });
        } catch (SQLiteFullException sqlfe) {
            EasLog.e("SQLiteFullException ", sqlfe);
        } catch (SQLiteException sqle) {
            EasLog.e("SQLiteException ", sqle);
        } catch (SQLException e) {
            EasLog.e("SQLException ", e);
        } catch (Exception e) {
            EasLog.e("Exception ", e);
        }

        EasLog.d("End - ret = " + ret);
        return ret;
    }

    /**
     * Removes every mailbox row of one account and returns the number removed, or 0 on failure.
     */
    public static int deleteAllMailbox(int accountKey) {
        EasLog.d("Start - accountKey = " + accountKey);

        int ret = 0;
        try {
            ret = EasContext
                    .getContext()
                    .getContentResolver()
                    .delete(EasMailboxContent.CONTENT_URI, "accountKey =?",
                            new String[] { String.valueOf(accountKey) });
        } catch (SQLiteFullException sqlfe) {
            EasLog.e("SQLiteFullException ", sqlfe);
        } catch (SQLiteException sqle) {
            EasLog.e("SQLiteException ", sqle);
        } catch (SQLException e) {
            EasLog.e("SQLException ", e);
        } catch (Exception e) {
            EasLog.e("Exception ", e);
        }

        EasLog.d("ret = " + ret);
        return ret;
    }

    /**
     * The id is looked up before deleting, because after the delete the lookup would return 0.
     * MailBoxUtil.deleteFolder is called first, and the result is true only when at least one row
     * is removed.
     */
    public static boolean deleteMailbox(int instanceId, int accountKey, String serverId) {
        EasLog.d("Start - instanceId = " + instanceId + ", accountKey = " + accountKey
                + ", serverId = " + serverId);
        int mailboxId = getMailboxKey(accountKey, serverId);
        MailBoxUtil mailBoxUtil = new MailBoxUtil(accountKey);
        mailBoxUtil.deleteFolder(mailboxId);
        return (deleteMailbox(accountKey, serverId) > 0);
    }

    /**
     * Returns the number of rows removed for the account and server id, or 0 when the delete
     * throws.
     */
    public static int deleteMailbox(int accountKey, String serverId) {
        EasLog.d("Start - accId = " + accountKey + ", serverId = " + serverId);

        int ret = 0;
        try {
            ret = EasContext.getContext().getContentResolver()
                    .delete(EasMailboxContent.CONTENT_URI, "accountKey =? AND serverId =? ",
                            new String[] { String.valueOf(accountKey), serverId });
        } catch (SQLiteFullException sqlfe) {
            EasLog.e("SQLiteFullException ", sqlfe);
        } catch (SQLiteException sqle) {
            EasLog.e("SQLiteException ", sqle);
        } catch (SQLException e) {
            EasLog.e(" SQLException ", e);
        } catch (Exception e) {
            EasLog.e("Exception ", e);
        }

        EasLog.d("End - ret = " + ret);
        return ret;
    }

    /**
     * private method.
     */
    private boolean restoreMailbox(ContentValues cv) {
        // Fills fields from cv, where type is a folder-type code that is kept as is; insertMailbox
        // converts it to the stored code. If an integer key is missing, getAsInteger returns null and unboxing throws
        // NullPointerException; that is caught and the result is false, but fields set before the
        // missing key keep their new values.
        boolean ret = false;
        try {
            this.id = cv.getAsInteger("_id").intValue();
            this.displayName = cv.getAsString("displayName");
            this.serverId = cv.getAsString("serverId");
            this.parentServerId = cv.getAsString("parentServerId");
            this.parentKey = cv.getAsInteger("parentKey").intValue();
            this.accountKey = cv.getAsInteger("accountKey").intValue();
            this.type = cv.getAsInteger("type").intValue();
            this.syncKey = cv.getAsString("syncKey");
            this.syncInterval = cv.getAsInteger("syncInterval").intValue();
            this.syncEnable = cv.getAsInteger("syncEnable").intValue();
            this.level = cv.getAsInteger("level").intValue();
            this.folderStatus = cv.getAsInteger("folderStatus").intValue();
            ret = true;
        } catch (NullPointerException npe) {
            EasLog.e("NullPointerException ", npe);
        }

        return ret;
    }

    /**
     * Reads only the first row by fixed column positions, which must match the order of
     * EasMailboxContent.CONTENT_PROJECTION. The stored type is converted back to a folder-type
     * code. This method takes ownership of the cursor and always closes it, even on the early
     * return.
     */
    private boolean restoreMailbox(Cursor cursor) {
        boolean ret = true;
        try {
            if (cursor == null || !cursor.moveToFirst()) {
                ret = false;
                EasLog.d("cannot load mailbox");
                return ret;
            }

            this.id = cursor.getInt(EasMailboxContent.ID_COLUMN);
            this.displayName = cursor.getString(EasMailboxContent.DISPLAY_NAME_COLUMN);
            this.serverId = cursor.getString(EasMailboxContent.SERVER_ID_COLUMN);
            this.parentServerId = cursor.getString(EasMailboxContent.PARENT_SERVER_ID_COLUMN);
            this.parentKey = cursor.getInt(EasMailboxContent.PARENT_KEY_COLUMN);
            this.accountKey = cursor.getInt(EasMailboxContent.ACCOUNT_KEY_COLUMN);
            this.type = convertToEasFolderType(cursor.getInt(EasMailboxContent.TYPE_COLUMN));
            this.syncKey = cursor.getString(EasMailboxContent.SYNC_KEY_COLUMN);
            this.syncInterval = cursor.getInt(EasMailboxContent.SYNC_INTERVAL_COLUMN);
            this.syncEnable = cursor.getInt(EasMailboxContent.SYNC_ENABLE_COLUMN);
            this.level = cursor.getInt(EasMailboxContent.LEVEL_COLUMN);
            this.folderStatus = cursor.getInt(EasMailboxContent.FOLDER_STATUS_COLUMN);

            // The recursion stops when no row matches parentKey, for example -1 for a top-level
            // mailbox, because that load finds no first row.
            parentMailbox = new EasMailbox(this.parentKey);
            EasLog.d("loadMailbox End - folderId = " + this.id);

        } catch (SQLiteFullException sqlfe) {
            EasLog.e("SQLiteFullException ", sqlfe);
            ret = false;
        } catch (SQLiteException sqle) {
            EasLog.e("SQLiteException ", sqle);
            ret = false;
        } catch (SQLException e) {
            EasLog.e("SQLException ", e);
            ret = false;
        } catch (Exception e) {
            EasLog.e("Exception ", e);
            ret = false;
        } finally {
            Util.closeCursor(cursor);
        }

        return ret;
    }

    /**
     * If the query throws, cursor stays null, and restoreMailbox(Cursor) reports false.
     */
    private boolean restoreMailbox(int mailboxId) {
        Cursor cursor = null;

        try {
            cursor = EasContext.getContext().getContentResolver()
                    .query(EasMailboxContent.CONTENT_URI, EasMailboxContent.CONTENT_PROJECTION,
                            "_id" + "=" + mailboxId, null, null);
        } catch (SQLiteFullException sqlfe) {
            EasLog.e("SQLiteFullException ", sqlfe);
        } catch (SQLiteException sqle) {
            EasLog.e("SQLiteException ", sqle);
        } catch (SQLException e) {
            EasLog.e(" SQLException ", e);
        } catch (Exception e) {
            EasLog.e("Exception ", e);
        }
        return restoreMailbox(cursor);
    }

    private boolean restoreMailbox(int accountId, String serverId) {
        boolean ret = false;

        // Rejects account ids of 0 or less and server ids that are empty, "0" or "-1" without
        // querying, so such lookups always leave an unloaded mailbox with id 0.
        if (accountId > 0 && !TextUtils.isEmpty(serverId) && !serverId.equals("0")
                && !serverId.equals("-1")) {
            StringBuilder where = new StringBuilder();
            where.append("accountKey").append(" = ?");
            where.append(" and ").append("serverId")
                    .append(" = ?");

            Cursor cursor = null;

            try {
                cursor = EasContext.getContext().getContentResolver()
                        .query(EasMailboxContent.CONTENT_URI, EasMailboxContent.CONTENT_PROJECTION,
                                where.toString(),
                                new String[] { String.valueOf(accountId), serverId }, null);
            } catch (SQLiteFullException sqlfe) {
                EasLog.e("SQLiteFullException ", sqlfe);
            } catch (SQLiteException sqle) {
                EasLog.e("SQLiteException e=", sqle);
            } catch (SQLException e) {
                EasLog.e(" SQLException ", e);
            } catch (Exception e) {
                EasLog.e("Exception ", e);
            }
            ret = restoreMailbox(cursor);
        } else {
            EasLog.w("Invalid param");
            ret = false;
        }

        return ret;
    }

    private boolean restoreMailbox(String accountEmail, String serverId) {

        // Relies on account.id being positive for a found account, since the next call rejects ids
        // of 0 or less.
        EasAccount account = new EasAccount(accountEmail);

        return restoreMailbox(account.id, serverId);
    }

    /**
     * Counts every mailbox row of the account; 0 when the query fails or returns null.
     */
    public static int getMailboxNum(int accountKey) {
        EasLog.d("getMailboxNum Start - accountKey = " + accountKey);
        Cursor cursor = null;
        int ret = 0;
        try {
            cursor = EasContext.getContext().getContentResolver()
                    .query(EasMailboxContent.CONTENT_URI, EasMailboxContent.CONTENT_PROJECTION,
                            "accountKey" + "=" + accountKey, null, null);

            if (cursor != null) {
                ret = cursor.getCount();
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
            Util.closeCursor(cursor);
        }

        EasLog.d("getMailboxNum End - count = " + ret);
        return ret;
    }

    /**
     * Returns the _id of the first matching row, or 0 when no row matches or the query fails.
     */
    public static int getMailboxKey(int accountId, String serverId) {

        int mailboxId = 0;
        Cursor cursor = null;

        StringBuilder where = new StringBuilder();
        where.append("accountKey").append(" = ?").append(" and ")
                .append("serverId").append(" = ?");

        try {
            cursor = EasContext.getContext().getContentResolver()
                    .query(EasMailboxContent.CONTENT_URI,
                            new String[] { "_id" },
                            where.toString(),
                            new String[] { String.valueOf(accountId), serverId }, null);
            // The cursor starts before the first row, so moveToNext lands on the first row and
            // fails only when there are no rows.
            if (cursor == null || !cursor.moveToNext()) {
                EasLog.e("There is no mailbox in account");
                return 0;
            }
            mailboxId = cursor.getInt(0);
        } catch (SQLiteFullException sqlfe) {
            EasLog.e("SQLiteFullException ", sqlfe);
        } catch (SQLiteException sqle) {
            EasLog.e("SQLiteException ", sqle);
        } catch (SQLException e) {
            EasLog.e("SQLException ", e);
        } catch (Exception e) {
            EasLog.e("Exception ", e);
        } finally {
            Util.closeCursor(cursor);
        }

        return mailboxId;
    }

    /**
     * mailbox query method without using mailbox record.
     */
    public static int getOutboxKey(int accountKey) {

        // Returns -1, not 0, when absent, unlike getMailboxKey. Folder code 6 becomes stored type
        // 2 inside getCursorByType.
        int outboxId = -1;
        Cursor cursor = null;
        try {
            cursor = getCursorByType(new String[] { "_id" },
                    accountKey, EasMailboxContent.FOLDER_TYPE_DEFAULT_OUTBOX);

            if (cursor == null || !cursor.moveToNext()) {
                EasLog.e("There is no Outbox in account");
                return -1;
            }
            outboxId = cursor.getInt(0);
        } catch (SQLiteFullException sqlfe) {
            EasLog.e("SQLiteFullException ", sqlfe);
        } catch (SQLiteException sqle) {
            EasLog.e("SQLiteException ", sqle);
        } catch (SQLException e) {
            EasLog.e(" SQLException ", e);
        } catch (Exception e) {
            EasLog.e("Exception ", e);
        } finally {
            Util.closeCursor(cursor);
        }

        EasLog.d("outboxId = " + outboxId);
        return outboxId;
    }

    public static String getServerId(int mailboxId) {
        Cursor cursor = null;
        String serverId = null;

        try {
            cursor = EasContext
                    .getContext()
                    .getContentResolver()
                    .query(EasMailboxContent.CONTENT_URI, new String[] { "serverId" },
                            "_id" + " =? ",
                            new String[] { Integer.toString(mailboxId) }, null);
            // When no row matches, getString throws on the empty cursor, and the generic catch
            // turns that into a null result.
            if (cursor != null) {
                cursor.moveToFirst();
                serverId = cursor.getString(0);
            } else {
                EasLog.e("cursor is null!! ");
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
            Util.closeCursor(cursor);
        }

        EasLog.d("serverId : " + serverId);
        return serverId;
    }

    /**
     * Returns the folder-type code of the matching row, or 0 when no row matches or the query
     * fails.
     */
    public static int getTypeByServerId(int accountId, String id) {

        int type = 0;
        Cursor cursor = null;

        StringBuilder where = new StringBuilder();
        where.append("accountKey").append(" =? ").append(" and ")
                .append("serverId").append(" =? ");

        try {
            cursor = EasContext
                    .getContext()
                    .getContentResolver()
                    .query(EasMailboxContent.CONTENT_URI,
                            new String[] { "type" }, where.toString(),
                            new String[] { String.valueOf(accountId), id }, null);

            if (cursor == null || !cursor.moveToNext()) {
                EasLog.e("Cursor null");
                return 0;
            }

            type = convertToEasFolderType(cursor.getInt(0));
        } catch (SQLiteFullException sqlfe) {
            EasLog.e("SQLiteFullException ", sqlfe);
        } catch (SQLiteException sqle) {
            EasLog.e("SQLiteException ", sqle);
        } catch (SQLException e) {
            EasLog.e("SQLException ", e);
        } catch (Exception e) {
            EasLog.e("Exception ", e);
        } finally {
            Util.closeCursor(cursor);
        }

        return type;
    }

    /**
     * Returns null when the query fails, an empty array when no row matches, and otherwise one
     * server id per row in cursor order.
     */
    public static String[] getServerIdListByType(int accountKey, int type) {

        int count = 0;
        String ret[] = null;
        EasLog.d("Start - accountKey = " + accountKey + ", type = " + type);

        Cursor cursor = null;
        try {
            cursor = getCursorByType(new String[] { "serverId" }, accountKey, type);

            if (cursor != null) {
                count = cursor.getCount();
                ret = new String[count];
                int idx = 0;

                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    ret[idx++] = cursor.getString(0);
                    cursor.moveToNext();
                }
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
            Util.closeCursor(cursor);
        }

        EasLog.d("End - count = " + count);
        return ret;
    }

    /**
     * Unlike getServerIdListByType, this returns null rather than an empty array when no enabled
     * mailbox exists.
     */
    public static String[] getServerIdListBySyncEnable(int accountId) {
        int count = 0;
        String[] ret = null;

        EasLog.d("Start - accountId = " + accountId);

        Cursor cursor = null;
        try {

            cursor = getSyncEnabledMailboxList(accountId, "serverId");

            if (cursor == null || !cursor.moveToFirst()) {
                EasLog.e("Server ID is not found! accountId = " + accountId);
                ret = null;
                return null;
            }
            count = cursor.getCount();
            ret = new String[count];
            int idx = 0;
            while (!cursor.isAfterLast()) {
                ret[idx++] = cursor.getString(0);
                cursor.moveToNext();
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
            Util.closeCursor(cursor);
        }

        EasLog.d("End - count = " + count);
        return ret;
    }

    /**
     * Never returns null: the set is empty when nothing matches or the query fails.
     */
    public static HashSet<Integer> getSyncEnabledMailboxIdList(int accountId) {

        EasLog.d("Start - accountId = " + accountId);
        HashSet<Integer> mailboxIdList = new HashSet<Integer>();

        Cursor cursor = null;
        try {
            cursor = getSyncEnabledMailboxList(accountId, "_id");

            if (cursor == null || cursor.getCount() <= 0) {
                EasLog.e("Not found! accountId = " + accountId);
                return mailboxIdList;
            }

            while (cursor.moveToNext()) {
                mailboxIdList.add(cursor.getInt(0));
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
            Util.closeCursor(cursor);
        }

        EasLog.d("End");
        return mailboxIdList;
    }

    /**
     * Only rows with syncEnable exactly 1 match. The caller owns and must close the returned
     * cursor, which is null when the query throws.
     */
    private static Cursor getSyncEnabledMailboxList(int accountId, String column) {

        StringBuilder where = new StringBuilder();
        where.append("accountKey").append("=?").append(" and ")
                .append("syncEnable").append("=1");

        Cursor cursor = null;

        try {
            cursor = EasContext.getContext().getContentResolver()
                    .query(EasMailboxContent.CONTENT_URI, new String[] { column },
                            where.toString(), new String[] { String.valueOf(accountId) }, null);
        } catch (SQLiteFullException sqlfe) {
            EasLog.e("SQLiteFullException ", sqlfe);
        } catch (SQLiteException sqle) {
            EasLog.e("SQLiteException ", sqle);
        } catch (SQLException e) {
            EasLog.e("SQLException ", e);
        } catch (Exception e) {
            EasLog.e("Exception ", e);
        }

        return cursor;
    }

    /**
     * True when at least one row of the account and server id was updated.
     */
    public static boolean setSyncEnable(int accountId, String serverId, boolean syncEnable) {
        EasLog.d("Start - accountId = " + accountId, ", serverId = " + serverId);
        ContentValues cont = new ContentValues();
        cont.put("syncEnable", Boolean.valueOf(syncEnable));
        return (updateMailbox(accountId, serverId, cont) > 0);
    }

    /**
     * cursor.
     */
    public static Cursor getCursorByType(String[] projection, int accountKey, int folderType) {
        // The selection is built by concatenating integers. folderType is a folder-type code
        // converted to the stored type, so folder code 6 selects type=2. The caller closes the
        // returned cursor, which is null on failure.
        Cursor cursor = null;
        try {
            cursor = EasContext.getContext().getContentResolver()
                    .query(EasMailboxContent.CONTENT_URI, projection,
                            "type" + "=" + convertToMailboxType(folderType)
                                    + " and " + "accountKey" + "="
                                    + accountKey, null, null);
        } catch (SQLiteFullException sqlfe) {
            EasLog.e("SQLiteFullException ", sqlfe);
        } catch (SQLiteException sqle) {
            EasLog.e("SQLiteException ", sqle);
        } catch (SQLException e) {
            EasLog.e("SQLException ", e);
        } catch (Exception e) {
            EasLog.e("Exception ", e);
        }

        return cursor;
    }

    /**
     * Runs the same query but returns every column of EasMailboxContent.CONTENT_PROJECTION.
     */
    public static Cursor getCursorByType(int accountKey, int folderType) {

        return getCursorByType(EasMailboxContent.CONTENT_PROJECTION, accountKey, folderType);
    }

    /**
     * Example: accountKey 5 with codes {9, 14} builds "accountKey=5 and (type=66 or type=21)", and
     * rows come back ordered by _id.
     */
    public static Cursor getCursorByTypes(String[] projection, int accountKey, int[] folderType) {
        StringBuilder sb = new StringBuilder();
        sb.append("accountKey").append("=").append(accountKey)
                .append(" and (");

        for (int type : folderType) {
            sb.append("type").append("=").append(convertToMailboxType(type))
                    .append(" or ");
        }

        // Replaces the trailing " or " (four characters) with the closing parenthesis, which
        // requires folderType to have at least one element.
        sb.replace(sb.length() - 4, sb.length(), ")");

        Cursor cursor = null;
        try {
            cursor = EasContext.getContext().getContentResolver()
                    .query(EasMailboxContent.CONTENT_URI, projection,
                            sb.toString(), null, "_id");
        } catch (SQLiteFullException sqlfe) {
            EasLog.e("SQLiteFullException ", sqlfe);
        } catch (SQLiteException sqle) {
            EasLog.e("SQLiteException ", sqle);
        } catch (SQLException e) {
            EasLog.e("SQLException ", e);
        } catch (Exception e) {
            EasLog.e("Exception ", e);
        }

        return cursor;
    }

    /**
     * Uses the same OR filter as the previous overload, but across all accounts and with no
     * ordering.
     */
    public static Cursor getCursorByTypes(String[] projection, int[] type) {
        StringBuilder sb = new StringBuilder();
        sb.append("(");

        for (int i : type) {
            sb.append("type").append("=").append(convertToMailboxType(i))
                    .append(" or ");
        }

        sb.replace(sb.length() - 4, sb.length(), ")");

        Cursor cursor = null;
        try {
            cursor = EasContext.getContext().getContentResolver()
                    .query(EasMailboxContent.CONTENT_URI, projection,
                            sb.toString(), null, null);
        } catch (SQLiteFullException sqlfe) {
            EasLog.e("SQLiteFullException ", sqlfe);
        } catch (SQLiteException sqle) {
            EasLog.e("SQLiteException ", sqle);
        } catch (SQLException e) {
            EasLog.e("SQLException ", e);
        } catch (Exception e) {
            EasLog.e("Exception ", e);
        }

        return cursor;
    }

    /**
     * Writes the new syncKey to the row matching account and server id; true when a row changed.
     */
    public static boolean updateSyncKey(int accountKey, String mailboxServerId, String syncKey) {
        int rows = 0;
        ContentValues cv = new ContentValues();

        cv.put("syncKey", syncKey);

        try {
            rows = EasContext
                    .getContext()
                    .getContentResolver()
                    .update(EasMailboxContent.CONTENT_URI, cv,
                            "accountKey" + "=?" + " and "
                                    + "serverId" + "=?",
                            new String[] { String.valueOf(accountKey), mailboxServerId });
        } catch (SQLiteFullException sqlfe) {
            EasLog.e("SQLiteFullException ", sqlfe);
        } catch (SQLiteException sqle) {
            EasLog.e("SQLiteException ", sqle);
        } catch (SQLException e) {
            EasLog.e("SQLException ", e);
        } catch (Exception e) {
            EasLog.e("Exception ", e);
        }

        return rows > 0;
    }

    /**
     * Writes folderStatus with STATUS_RESYNC added to the database row only. This object's
     * folderStatus keeps its old value, so isInResync on this object still reads the earlier state.
     */
    public boolean enableResyncStatus() {
        return maskFolderStatus(EasMailboxContent.STATUS_RESYNC);
    }

    /**
     * Stamps syncTime with the current wall-clock milliseconds; toContentValues writes 0 to the
     * same column on insert.
     */
    public static boolean updateSyncTime(int accId, String mailServerId) {
        ContentValues cv = new ContentValues();
        cv.put("syncTime", System.currentTimeMillis());
        int rows = 0;

        try {
            rows = EasContext
                    .getContext()
                    .getContentResolver()
                    .update(EasMailboxContent.CONTENT_URI, cv,
                            "accountKey" + "=?"
                                    + " and " + "serverId" + "=?",
                            new String[] { String.valueOf(accId), mailServerId });
        } catch (SQLiteFullException sqlfe) {
            EasLog.e("SQLiteFullException ", sqlfe);
        } catch (SQLiteException sqle) {
            EasLog.e("SQLiteException ", sqle);
        } catch (SQLException e) {
            EasLog.e(" SQLException ", e);
        } catch (Exception e) {
            EasLog.e("Exception ", e);
        }

        return rows > 0;
    }

    /**
     * Uses a full load, so invalid account ids or server ids are never reported as duplicates: the
     * load is skipped and id stays 0.
     */
    private static boolean isDuplicated(int accountId, String serverId) {
        boolean ret = false;
        EasLog.d("Start - serverId = " + serverId);

        EasMailbox mailbox = new EasMailbox(accountId, serverId);
        if (mailbox.id > 0) {
            ret = true;
        }

        EasLog.d("End - ret = " + ret);
        return ret;
    }

    /**
     * Changes only parentKey and level of mailbox; the parent is looked up by mailbox.accountKey
     * and mailbox.parentServerId.
     */
    private static void fillAdaptInfo(EasMailbox mailbox) {
        EasLog.d("Start");

        EasMailbox pMailbox = new EasMailbox(mailbox.accountKey, mailbox.parentServerId);
        if (pMailbox.id > 0) {
            mailbox.parentKey = pMailbox.id;
            mailbox.level = pMailbox.level + 1;
        } else {
            mailbox.parentKey = -1;
            mailbox.level = 1;
        }
    }

    /**
     * _id is left out so the provider assigns it, and syncTime always starts at 0. type is written
     * as held, so it must already be the stored code.
     */
    public static ContentValues toContentValues(EasMailbox mailbox) {
        ContentValues cv = new ContentValues();
        cv.put("displayName", mailbox.displayName);
        cv.put("serverId", mailbox.serverId);
        cv.put("parentKey", Integer.valueOf(mailbox.parentKey));
        cv.put("parentServerId", mailbox.parentServerId);
        cv.put("accountKey", Integer.valueOf(mailbox.accountKey));
        cv.put("type", Integer.valueOf(mailbox.type));
        cv.put("syncKey", mailbox.syncKey);
        cv.put("syncInterval", Integer.valueOf(mailbox.syncInterval));
        cv.put("syncTime", Integer.valueOf(0));
        cv.put("syncEnable", Integer.valueOf(mailbox.syncEnable));
        cv.put("level", Integer.valueOf(mailbox.level));
        cv.put("folderStatus", Integer.valueOf(mailbox.folderStatus));
        return cv;
    }

    /**
     * Returns true only for the listed type codes of folder classes 0 to 3. Any other class, or
     * any other type within a class, gives false.
     */
    public static boolean isFolderSyncable(int folderClass, int easFolderType) {
        boolean ret = false;

        if (folderClass == EasMailboxContent.CLASS_EMAIL) {
            switch (easFolderType) {
                case EasMailboxContent.FOLDER_TYPE_USER_CREATED_GENERIC:
                case EasMailboxContent.FOLDER_TYPE_DEFAULT_INBOX:
                case EasMailboxContent.FOLDER_TYPE_DEFAULT_DRAFTS:
                case EasMailboxContent.FOLDER_TYPE_DEFAULT_DELETED_ITEMS:
                case EasMailboxContent.FOLDER_TYPE_DEFAULT_SENT_ITEMS:
                case EasMailboxContent.FOLDER_TYPE_DEFAULT_OUTBOX:
                case EasMailboxContent.FOLDER_TYPE_DEFAULT_JOURNAL:
                case EasMailboxContent.FOLDER_TYPE_USER_CREATED_MAIL:
                case EasMailboxContent.FOLDER_TYPE_USER_CREATED_JOURNAL:
                    ret = true;
                    break;
                default:
                    ret = false;
                    break;
            }
        } else if (folderClass == EasMailboxContent.CLASS_CONTACT) {
            switch (easFolderType) {
                case EasMailboxContent.FOLDER_TYPE_DEFAULT_CONTACTS:
                case EasMailboxContent.FOLDER_TYPE_USER_CREATED_CONTACTS:
                    ret = true;
                    break;
                default:
                    ret = false;
                    break;
            }
        } else if (folderClass == EasMailboxContent.CLASS_CALENDAR) {
            switch (easFolderType) {
                case EasMailboxContent.FOLDER_TYPE_DEFAULT_CALENDAR:
                case EasMailboxContent.FOLDER_TYPE_USER_CREATED_CALENDAR:
                    ret = true;
                    break;
                default:
                    ret = false;
                    break;
            }
        } else if (folderClass == EasMailboxContent.CLASS_TASK) {
            switch (easFolderType) {
                case EasMailboxContent.FOLDER_TYPE_DEFAULT_TASKS:
                case EasMailboxContent.FOLDER_TYPE_USER_CREATED_TASKS:
                    ret = true;
                    break;
                default:
                    ret = false;
                    break;
            }
        }

        return ret;
    }

    /**
     * Maps a folder-type code to the stored mailbox type and is the inverse of
     * convertToEasFolderType for every listed code, for example 9 to 66 and back to 9, or 1 to 25
     * and back to 1. Code 18 and all unknown codes map to 71, so an unknown code comes back as 18.
     */
    public static int convertToMailboxType(int type) {
        int ret;

        switch (type) {
            case EasMailboxContent.FOLDER_TYPE_NONE:
                ret = EasMailboxContent.MAILBOX_TYPE_NONE;
                break;
            case EasMailboxContent.FOLDER_TYPE_USER_CREATED_GENERIC:
                ret = EasMailboxContent.MAILBOX_TYPE_USER_CREATED_GENERIC;
                break;
            case EasMailboxContent.FOLDER_TYPE_DEFAULT_INBOX:
                ret = EasMailboxContent.MAILBOX_TYPE_INBOX;
                break;
            case EasMailboxContent.FOLDER_TYPE_DEFAULT_DRAFTS:
                ret = EasMailboxContent.MAILBOX_TYPE_DRAFTS;
                break;
            case EasMailboxContent.FOLDER_TYPE_DEFAULT_DELETED_ITEMS:
                ret = EasMailboxContent.MAILBOX_TYPE_TRASH;
                break;
            case EasMailboxContent.FOLDER_TYPE_DEFAULT_SENT_ITEMS:
                ret = EasMailboxContent.MAILBOX_TYPE_SENT;
                break;
            case EasMailboxContent.FOLDER_TYPE_DEFAULT_OUTBOX:
                ret = EasMailboxContent.MAILBOX_TYPE_OUTBOX;
                break;
            case EasMailboxContent.FOLDER_TYPE_DEFAULT_TASKS:
                ret = EasMailboxContent.MAILBOX_TYPE_TASKS;
                break;
            case EasMailboxContent.FOLDER_TYPE_DEFAULT_CALENDAR:
                ret = EasMailboxContent.MAILBOX_TYPE_CALENDAR;
                break;
            case EasMailboxContent.FOLDER_TYPE_DEFAULT_CONTACTS:
                ret = EasMailboxContent.MAILBOX_TYPE_CONTACTS;
                break;
            case EasMailboxContent.FOLDER_TYPE_DEFAULT_NOTES:
                ret = EasMailboxContent.MAILBOX_TYPE_NOTES;
                break;
            case EasMailboxContent.FOLDER_TYPE_DEFAULT_JOURNAL:
                ret = EasMailboxContent.MAILBOX_TYPE_JOURNALS;
                break;
            case EasMailboxContent.FOLDER_TYPE_USER_CREATED_MAIL:
                ret = EasMailboxContent.MAILBOX_TYPE_MAIL;
                break;
            case EasMailboxContent.FOLDER_TYPE_USER_CREATED_CALENDAR:
                ret = EasMailboxContent.MAILBOX_TYPE_USER_CREATED_CALENDAR;
                break;
            case EasMailboxContent.FOLDER_TYPE_USER_CREATED_CONTACTS:
                ret = EasMailboxContent.MAILBOX_TYPE_USER_CREATED_CONTACTS;
                break;
            case EasMailboxContent.FOLDER_TYPE_USER_CREATED_TASKS:
                ret = EasMailboxContent.MAILBOX_TYPE_USER_CREATED_TASKS;
                break;
            case EasMailboxContent.FOLDER_TYPE_USER_CREATED_JOURNAL:
                ret = EasMailboxContent.MAILBOX_TYPE_USER_CREATED_JOURNAL;
                break;
            case EasMailboxContent.FOLDER_TYPE_USER_CREATED_NOTES:
                ret = EasMailboxContent.MAILBOX_TYPE_USER_CREATED_NOTES;
                break;
            case EasMailboxContent.FOLDER_TYPE_UNKNOWN:
                ret = EasMailboxContent.MAILBOX_TYPE_UNKNOWN;
                break;
            case EasMailboxContent.FOLDER_TYPE_RECIPIENT_INFORMATION_CACHE:
                ret = EasMailboxContent.MAILBOX_TYPE_RECIPIENT_INFORMATION_CACHE;
                break;
            default:
                ret = EasMailboxContent.MAILBOX_TYPE_UNKNOWN;
                break;
        }

        return ret;
    }

    /**
     * Maps a stored type back to a folder-type code. Stored types not listed, such as 5, become
     * 18, the same as 71.
     */
    public static int convertToEasFolderType(int mailboxType) {
        int ret;

        switch (mailboxType) {
            case EasMailboxContent.MAILBOX_TYPE_NONE:
                ret = EasMailboxContent.FOLDER_TYPE_NONE;
                break;
            case EasMailboxContent.MAILBOX_TYPE_INBOX:
                ret = EasMailboxContent.FOLDER_TYPE_DEFAULT_INBOX;
                break;
            case EasMailboxContent.MAILBOX_TYPE_DRAFTS:
                ret = EasMailboxContent.FOLDER_TYPE_DEFAULT_DRAFTS;
                break;
            case EasMailboxContent.MAILBOX_TYPE_OUTBOX:
                ret = EasMailboxContent.FOLDER_TYPE_DEFAULT_OUTBOX;
                break;
            case EasMailboxContent.MAILBOX_TYPE_SENT:
                ret = EasMailboxContent.FOLDER_TYPE_DEFAULT_SENT_ITEMS;
                break;
            case EasMailboxContent.MAILBOX_TYPE_TRASH:
                ret = EasMailboxContent.FOLDER_TYPE_DEFAULT_DELETED_ITEMS;
                break;
            case EasMailboxContent.MAILBOX_TYPE_MAIL:
                ret = EasMailboxContent.FOLDER_TYPE_USER_CREATED_MAIL;
                break;
            case EasMailboxContent.MAILBOX_TYPE_USER_CREATED_CALENDAR:
                ret = EasMailboxContent.FOLDER_TYPE_USER_CREATED_CALENDAR;
                break;
            case EasMailboxContent.MAILBOX_TYPE_USER_CREATED_CONTACTS:
                ret = EasMailboxContent.FOLDER_TYPE_USER_CREATED_CONTACTS;
                break;
            case EasMailboxContent.MAILBOX_TYPE_USER_CREATED_TASKS:
                ret = EasMailboxContent.FOLDER_TYPE_USER_CREATED_TASKS;
                break;
            case EasMailboxContent.MAILBOX_TYPE_USER_CREATED_JOURNAL:
                ret = EasMailboxContent.FOLDER_TYPE_USER_CREATED_JOURNAL;
                break;
            case EasMailboxContent.MAILBOX_TYPE_USER_CREATED_NOTES:
                ret = EasMailboxContent.FOLDER_TYPE_USER_CREATED_NOTES;
                break;
            case EasMailboxContent.MAILBOX_TYPE_USER_CREATED_GENERIC:
                ret = EasMailboxContent.FOLDER_TYPE_USER_CREATED_GENERIC;
                break;
            case EasMailboxContent.MAILBOX_TYPE_RECIPIENT_INFORMATION_CACHE:
                ret = EasMailboxContent.FOLDER_TYPE_RECIPIENT_INFORMATION_CACHE;
                break;
            case EasMailboxContent.MAILBOX_TYPE_CALENDAR:
                ret = EasMailboxContent.FOLDER_TYPE_DEFAULT_CALENDAR;
                break;
            case EasMailboxContent.MAILBOX_TYPE_CONTACTS:
                ret = EasMailboxContent.FOLDER_TYPE_DEFAULT_CONTACTS;
                break;
            case EasMailboxContent.MAILBOX_TYPE_TASKS:
                ret = EasMailboxContent.FOLDER_TYPE_DEFAULT_TASKS;
                break;
            case EasMailboxContent.MAILBOX_TYPE_NOTES:
                ret = EasMailboxContent.FOLDER_TYPE_DEFAULT_NOTES;
                break;
            case EasMailboxContent.MAILBOX_TYPE_JOURNALS:
                ret = EasMailboxContent.FOLDER_TYPE_DEFAULT_JOURNAL;
                break;
            case EasMailboxContent.MAILBOX_TYPE_UNKNOWN:
                ret = EasMailboxContent.FOLDER_TYPE_UNKNOWN;
                break;
            default:
                ret = EasMailboxContent.FOLDER_TYPE_UNKNOWN;
                break;
        }

        return ret;
    }

    /**
     * type here is the stored code. Bits are only ORed in, never cleared, and parentMailbox must
     * already be set.
     */
    private void setFolderStatus(int type) {
        // Check parent folder status
        if ((parentMailbox.folderStatus & EasMailboxContent.STATUS_INVISIBLE) > 0) {
            EasLog.d("Parent is Hidden!! --> Hide this - serverId : " + this.serverId);
            this.folderStatus |= EasMailboxContent.STATUS_INVISIBLE;
        }

        switch (type) {
            case EasMailboxContent.MAILBOX_TYPE_OUTBOX:
                // Only the temporary outbox gets STATUS_CANNOT_SYNC.
                if (EasMailboxContent.TEMP_OUTBOX_SERVERID.equals(this.serverId)) {
                    this.folderStatus |= EasMailboxContent.STATUS_CANNOT_SYNC;
                }
                break;
            case EasMailboxContent.MAILBOX_TYPE_USER_CREATED_CALENDAR:
            case EasMailboxContent.MAILBOX_TYPE_USER_CREATED_CONTACTS:
            case EasMailboxContent.MAILBOX_TYPE_USER_CREATED_TASKS:
            case EasMailboxContent.MAILBOX_TYPE_USER_CREATED_JOURNAL:
            case EasMailboxContent.MAILBOX_TYPE_USER_CREATED_NOTES:
            case EasMailboxContent.MAILBOX_TYPE_RECIPIENT_INFORMATION_CACHE:
            case EasMailboxContent.MAILBOX_TYPE_CALENDAR:
            case EasMailboxContent.MAILBOX_TYPE_CONTACTS:
            case EasMailboxContent.MAILBOX_TYPE_TASKS:
            case EasMailboxContent.MAILBOX_TYPE_NOTES:
            case EasMailboxContent.MAILBOX_TYPE_JOURNALS:
                // These stored types always get STATUS_INVISIBLE, whatever the parent's status.
                this.folderStatus |= EasMailboxContent.STATUS_INVISIBLE;
                break;
            default:
                break;
        }
    }

    /**
     * Writes the in-memory status combined with mask to the row; true when a row matched
     * accountKey and serverId.
     */
    private boolean maskFolderStatus(int mask) {
        ContentValues cv = new ContentValues();
        cv.put("folderStatus", folderStatus | mask);
        return (updateMailbox(accountKey, serverId, cv) > 0);
    }

    /**
     * Logs each column field at debug level; parentMailbox and validMailbox are not printed.
     */
    public void dump() {
        EasLog.d("id = " + this.id);
        EasLog.d("displayName = " + this.displayName);
        EasLog.d("serverId = " + this.serverId);
        EasLog.d("parentServerId = " + this.parentServerId);
        EasLog.d("parentKey = " + this.parentKey);
        EasLog.d("accountKey = " + this.accountKey);
        EasLog.d("type = " + this.type);
        EasLog.d("syncKey = " + this.syncKey);
        EasLog.d("syncInterval = " + this.syncInterval);
        EasLog.d("syncEnable = " + this.syncEnable);
        EasLog.d("level = " + this.level);
        EasLog.d("folderStatus = " + this.folderStatus);
    }

    /**
     * Sets syncEnable to 1 on the account's row whose serverId is the literal "RI". Returns false
     * when no row matched or the update threw.
     */
    public static boolean setRIFolerSyncable(int accountKey) {
        boolean ret = true;

        ContentValues cv = new ContentValues();
        cv.put("syncEnable", 1);

        int rows = 0;
        try {
            rows = EasContext
                    .getContext()
                    .getContentResolver()
                    .update(EasMailboxContent.CONTENT_URI, cv,
                            "accountKey" + "=" + accountKey
                                    + " and " + "serverId" + "=\""
                                    + "RI" + "\"", null);
        } catch (SQLiteFullException sqlfe) {
            EasLog.e("SQLiteFullException ", sqlfe);
        } catch (SQLiteException sqle) {
            EasLog.e("SQLiteException ", sqle);
        } catch (SQLException e) {
            EasLog.e("SQLException ", e);
        } catch (Exception e) {
            EasLog.e("Exception ", e);
        }

        if (rows <= 0) {
            ret = false;
        }

        return ret;
    }

    /**
     * Collects the _id of every mailbox, across all accounts, whose folderStatus has bit 2048 set.
     * In SQLite, & binds tighter than =, so folderStatus 2049 gives 2048 and matches. The list is
     * empty, never null, when nothing matches.
     */
    public static ArrayList<Integer> getResyncMailboxIdList() {

        ArrayList<Integer> mailboxIdList = new ArrayList<Integer>();
        String selection = "folderStatus" + "&"
                + EasMailboxContent.STATUS_RESYNC + "=" + EasMailboxContent.STATUS_RESYNC;

        Cursor cursor = null;
        try {
            cursor = EasContext
                    .getContext()
                    .getContentResolver()
                    .query(EasMailboxContent.CONTENT_URI,
                            new String[] { "_id" },
                            selection, null, null);

            if (cursor == null || cursor.getCount() <= 0) {
                EasLog.e("There is no mailbox in Resync");
                return mailboxIdList;
            }

            while (cursor.moveToNext()) {
                mailboxIdList.add(cursor.getInt(0));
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
            Util.closeCursor(cursor);
        }

        return mailboxIdList;
    }

    /**
     * Builds an update for this row that writes folderStatus with STATUS_RESYNC cleared, computed
     * from the in-memory value and passed as a string. For example, 2049 is written as "1". The
     * object's own field is left unchanged.
     */
    public ContentProviderOperation getResetResyncStatusOp() {
        ContentProviderOperation.Builder resetResyncStatusBuilder = ContentProviderOperation
                .newUpdate(EasMailboxContent.CONTENT_URI);

        resetResyncStatusBuilder
                .withSelection("_id=?", new String[] {
                    Integer.toString(this.id)
                }).withValue(
                        "folderStatus",
                        Integer.toString(this.folderStatus
                                & ~EasMailboxContent.STATUS_RESYNC));

        return resetResyncStatusBuilder.build();
    }

    /**
     * True exactly when STATUS_RESYNC is set in the in-memory status.
     */
    public boolean isInResync() {
        return ((this.folderStatus & EasMailboxContent.STATUS_RESYNC)
                == EasMailboxContent.STATUS_RESYNC);
    }

    /**
     * Forces syncEnable to 1 for stored type 20 (folder code 13) when CalendarUtilities reports no
     * calendar support. In every other case syncEnable is left as it is.
     */
    private void setGoogleCalendarSyncEnable(int mailBoxType) {
        if ((mailBoxType == EasMailboxContent.MAILBOX_TYPE_USER_CREATED_CALENDAR)
                && !CalendarUtilities.isCalendarSupport(EasContext.getContext())) {
            syncEnable = 1;
        }
    }
}
