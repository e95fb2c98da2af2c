/*
 * Builds a batch of task-provider operations, using the object itself as the operation list, and
 * applies it in one applyBatch call. Helper methods queue inserts, updates and deletes for tasks,
 * their category rows and task folders, and they only append. Two of them also query the provider
 * right away to find the rows involved. execute sends everything to the fixed task authority and
 * empties the list whatever the outcome. insertTask and updateTask return the add count taken
 * before their operation, and insertTaskCategory links to the result of the latest insertTask.
 */
package com.lge.exchange.db.adapt;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SqliteWrapper;
import android.net.Uri;
import android.os.RemoteException;

import com.lge.exchange.context.EasContext;
import com.lge.exchange.data.TaskSyncData;
import com.lge.exchange.db.adapt.content.TaskContent;
import com.lge.exchange.db.adapt.content.TaskFolder;
import com.lge.exchange.db.adapt.email.EasAccount;
import com.lge.exchange.log.EasLog;
import com.lge.exchange.util.Util;

import java.util.ArrayList;

public class TaskDBOperation extends ArrayList<ContentProviderOperation> {

    private static final long serialVersionUID = 1954014204757941443L;

    public static final String TAG = TaskDBOperation.class.getSimpleName();

    public static final String SELECT_NOT_DELETED_TASK_ITEM_BY_ID = "_id = ? AND tdeleted = 0";

    /**
     * Counts the operations appended through the add override; execute resets it with clear().
     */
    public int mCount = 0;
    /**
     * Holds the mCount value taken just before the latest insertTask or updateTask appended its
     * operation.
     */
    private int mEventStart = 0;

    /**
     * Call ArrayList.add() to keep track of "mCount"
     * @see java.util.ArrayList#add(java.lang.Object)
     * @param op
     * @return boolean
     */
    @Override
    public boolean add(ContentProviderOperation op) {
        // The super.add result is ignored and true is returned, as ArrayList.add always returns
        // true.
        super.add(op);
        mCount++;
        return true;
    }

    public int insertTask(EasAccount account, TaskSyncData data) {
        // Taken before the add, so the return value counts the operations added ahead of this
        // insert; for example, with two already added it returns 2.
        mEventStart = mCount;
        TaskContent.Task task = new TaskContent.Task(account, data);
        add(ContentProviderOperation
                .newInsert(TaskContent.Task.CONTENT_URI)
                .withValues(task.toContentValues())
                .build());
        EasLog.i(TAG, "insertTask");
        return mEventStart;
    }

    public int updateTask(EasAccount account, TaskSyncData data) {
        mEventStart = mCount;
        StringBuilder sb = new StringBuilder();
        // Builds "titemid =? and taccountname =?", which matches the row by server id and account
        // email address, in that argument order.
        sb.append("titemid").append(" =? and ").append("taccountname")
                .append(" =?");
        String whereClause = sb.toString();
        String[] selection = { data.serverId, account.emailAddress };
        TaskContent.Task task = new TaskContent.Task(account, data);
        // The matched rows receive the values of a Task built from the same account and sync data
        // as an insert would use.
        add(ContentProviderOperation.newUpdate(TaskContent.Task.CONTENT_URI)
                    .withSelection(whereClause, selection)
                    .withValues(task.toContentValues())
                    .build());
        EasLog.i(TAG, "updateTask");
        return mEventStart;
    }

    public void updateTask(String where, String[] selection, ContentValues values) {
        add(ContentProviderOperation
                .newUpdate(TaskContent.Task.CONTENT_URI)
                .withSelection(where, selection)
                .withValues(values)
                .build());
    }

    /**
     * The serverId argument is matched against the tfolderid column, so the values go to every
     * task row in that folder.
     */
    public void updateTask(String serverId, ContentValues value) {
        add(ContentProviderOperation
                .newUpdate(TaskContent.Task.CONTENT_URI)
                .withValues(value)
                .withSelection("tfolderid =? ",
                        new String[] { serverId })
                .build());
    }

    public void deleteTask(String[] selection) {
        // The same selection argument serves as _id for both the task table and the category
        // table, so a category row is deleted only when its _id equals the task's.
        add(ContentProviderOperation
                .newDelete(TaskContent.Task.CONTENT_URI)
                .withSelection("_id = ? ", selection)
                .build());
        add(ContentProviderOperation
                .newDelete(TaskContent.TaskCategory.CONTENT_URI)
                .withSelection("_id = ?", selection)
                .build());
    }

    /**
     * 
     * deleteAllTasks
     * 
     * <!-- Example SQL Query -->
     * <br>DELETE FROM Task
     * <br>WHERE accounttype="com.android.exchange"
     * <br>AND accountname=?
     * <br>;
     *
     * @param email
     */
    public void deleteAllTasks(String email) {
        // Queues three deletes in order: the account's Exchange tasks, its category rows, then its
        // folders. The category and folder deletes filter on account name only.
        add(ContentProviderOperation.newDelete(TaskContent.Task.CONTENT_URI)
                .withSelection("taccounttype=\"com.android.exchange\" and taccountname =?", new String[] { email })
                .build());
        add(ContentProviderOperation.newDelete(TaskContent.TaskCategory.CONTENT_URI)
                .withSelection("taccountname =?", new String[] { email })
                .build());
        add(ContentProviderOperation.newDelete(TaskFolder.CONTENT_URI)
                .withSelection("faccountname =?", new String[] { email })
                .build());
    }

    public void deleteAllTasks(String email, String folderID) {
        // Removes task rows only; the folder row and the category rows for this folder are left in
        // place.
        add(ContentProviderOperation.newDelete(TaskContent.Task.CONTENT_URI)
                .withSelection("tfolderid =? and taccounttype=\"com.android.exchange\" and taccountname =?",
                        new String[] { folderID, email })
                .build());
    }

    /**
     * 
     * getAllEASAccount
     * 
     * <!-- Example SQL Query -->
     * <br>SELECT DISTINCT(accountname) as account_name FROM folder
     * <br>WHERE accounttype = com.android.exchange
     * <br>;
     *
     * @return
     */
    public ArrayList<String> getAllEASAccount() {

        ArrayList<String> retArray = null;
        Cursor listCursor = null;
        try {
            // The distinct projection yields one row per folder account name, under the alias
            // account_name, which is read back below by column index.
            listCursor = EasContext.getContext().getContentResolver()
                    .query(TaskFolder.CONTENT_URI, new String[] { "distinct(faccountname) as account_name" },
                            "faccounttype =? ", new String[] { "com.android.exchange" },
                            null);

            // A null cursor or a query that throws gives null. A cursor with no rows gives an
            // empty list, because moveToFirst leaves it after the last row and the loop never
            // runs.
            if (listCursor != null) {
                EasLog.i(TAG, "cursor count : " + listCursor.getCount());
                retArray = new ArrayList<String>();
                int index = listCursor.getColumnIndex("account_name");
                listCursor.moveToFirst();
                while (!listCursor.isAfterLast()) {
                    retArray.add(listCursor.getString(index));
                    listCursor.moveToNext();
                }
            }
        } catch (Exception e) {
            EasLog.e("Exception ", e);
        } finally {
            Util.closeCursor(listCursor);
        }
        return retArray;
    }

    /**
     * 
     * deleteAllEASTasks
     * 
     * <!-- Example SQL Query -->
     * <br>DELETE FROM Task
     * <br> WHERE accounttype="com.android.exchange"
     * <br> ; 
     * <br>DELETE FROM TaskCategory
     * <br> WHERE accounttype="com.android.exchange"
     * <br> ; 
     * <br>DELETE FROM TaskFolder
     * <br> WHERE accounttype="com.android.exchange"
     * <br> ;
     *
     */
    public void deleteAllEASTasks() {

        // Get accountNames of EAS accounts
        ArrayList<String> account_names = getAllEASAccount();

        // Delete every Tasks belonging to accounts listed on account_names
        if (account_names != null) {
            // Only queues deletes; nothing is removed until execute is called. An exception
            // partway through keeps the deletes already queued for earlier accounts.
            try {
                for (String account_name : account_names) {
                    EasLog.i(TAG, "deleteAllEASTasks delete Task name : " + account_name);
                    deleteAllTasks(account_name);
                }
            } catch (Exception e) {
                EasLog.e("Exception ", e);
            }
        }
    }

    public void insertTaskFolder(ContentValues value) {
        add(ContentProviderOperation
                .newInsert(TaskFolder.CONTENT_URI)
                .withValues(value)
                .build());
    }

    public void updateTaskFolder(int id, ContentValues value) {
        add(ContentProviderOperation
                .newUpdate(TaskFolder.CONTENT_URI)
                .withValues(value)
                .withSelection("_id =?",
                    new String[] { Integer.toString(id) })
                .build());
    }

    /**
     * The int folder id is converted to a string so it can be bound to fserverid, and rows of
     * every account with that server id match.
     */
    public void updateFolder(int folderID, ContentValues value) {
        add(ContentProviderOperation
                .newUpdate(TaskFolder.CONTENT_URI)
                .withValues(value)
                .withSelection("fserverid =? ", new String[] { Integer.toString(folderID) })
                .build());
    }

    public void updateFolder(String account, String folderID, ContentValues value) {
        add(ContentProviderOperation
                .newUpdate(TaskFolder.CONTENT_URI)
                .withValues(value)
                .withSelection("fserverid =? AND faccountname =? ",
                        new String[] { folderID, account })
                .build());
    }

    /**
     * Matches the folder by display name and account name rather than by server id.
     */
    public void updateFolderServerId(String accountName, String displayName,
            ContentValues values) {
        add(ContentProviderOperation
                .newUpdate(TaskFolder.CONTENT_URI)
                .withValues(values)
                .withSelection("fdisplayname =? AND faccountname =? ",
                        new String[] { displayName, accountName })
                .build());
    }

    public void deleteTaskFolder(int accountId, String folderId) {

        // Get EAS account
        EasAccount account = new EasAccount(accountId);
        Cursor listCursor = null;

        // WHERE and SELECTION select this account's Exchange folder row and are used only by the
        // last delete.
        final String WHERE = "fserverid =? and faccounttype=\"com.android.exchange\" and faccountname =?";
        final String[] SELECTION = { folderId, account.emailAddress };

        try {
            // Unlike the deletes, this query runs immediately, listing the _id of every task in
            // the folder.
            listCursor = EasContext.getContext().getContentResolver()
                    .query(TaskContent.Task.CONTENT_URI,
                            new String[] { "_id" },
                            "tfolderid =? and taccountname =? ",
                            new String[] { folderId, account.emailAddress },
                            null);

            if (listCursor != null) {
                EasLog.i(TAG, "cursor count : " + listCursor.getCount());
                while (listCursor.moveToNext()) {
                    // Each task _id is reused as the category row id, so category rows are deleted
                    // one at a time by matching _id.
                    int taskCategoryRowID = listCursor.getInt(0);
                    add(ContentProviderOperation
                            .newDelete(TaskContent.TaskCategory.CONTENT_URI)
                            .withSelection("_id =? ",
                                    new String[] { Integer.toString(taskCategoryRowID) })
                            .build());
                }
            }
            // Queues in the order categories, then tasks, then folder. If the query throws, no
            // delete is queued, because all the adds sit inside the same try.
            add(ContentProviderOperation
                    .newDelete(TaskContent.Task.CONTENT_URI)
                    .withSelection("tfolderid =? and taccountname =? ",
                            new String[] { folderId, account.emailAddress })
                    .build());
            add(ContentProviderOperation
                    .newDelete(TaskFolder.CONTENT_URI)
                    .withSelection(WHERE, SELECTION)
                    .build());
        } catch (Exception e) {
            EasLog.e("Exception ", e);
        } finally {
            Util.closeCursor(listCursor);
        }
    }

    public void insertTaskCategory(ContentValues value) {
        EasLog.i(TAG, "insertTaskCategory");
        // _id is filled from the result of the latest insertTask of this batch.
        // withYieldAllowed(false) adds no yield point after this step.
        add(ContentProviderOperation
                .newInsert(TaskContent.TaskCategory.CONTENT_URI)
                .withValueBackReference("_id", mEventStart)
                .withValues(value)
                .withYieldAllowed(false)
                .build());
    }

    public void updateTaskCategory(ContentValues value) {
        // Queues an insert, not an update, into the category table. No back-reference is set, so
        // the values are inserted as given.
        add(ContentProviderOperation
                .newInsert(TaskContent.TaskCategory.CONTENT_URI)
                .withValues(value)
                .withYieldAllowed(false)
                .build());
        EasLog.i(TAG, "updateTaskCategory");
    }

    public boolean execute() {
        boolean ret = false;
        try {
            // An empty batch skips the provider call but still returns true.
            if (!isEmpty()) {
                EasLog.i(TAG, "Task Operations count : " + size());
                // The applyBatch results are discarded; success means only that no exception was
                // thrown.
                EasContext.getContext().getContentResolver()
                        .applyBatch("com.lge.task", this);
            }
            ret = true;
        } catch (RemoteException e) {
            EasLog.e("RemoteException ", e);
        } catch (OperationApplicationException e) {
            EasLog.e("OperationApplicationException ", e);
        } catch (IllegalArgumentException e) {
            EasLog.e("IllegalArgumentException ", e);
        } catch (SQLiteException e) {
            // Every caught failure leaves ret false. SQLite errors are passed to
            // SqliteWrapper.checkSQLiteException rather than logged.
            SqliteWrapper.checkSQLiteException(EasContext.getContext(), e);
        } catch (Exception e) {
            EasLog.e("Exception ", e);
        } finally {
            // Always empties the list, so a failed batch is not kept for another attempt.
            clear();
            mCount = 0;
        }
        return ret;
    }

    public void newColor(Uri uri, ContentValues cv) {
        // The caller chooses the URI, but the operation still runs in the batch that execute sends
        // to the task authority.
        add(ContentProviderOperation.newInsert(uri)
                .withValues(cv)
                .build());
    }
}
