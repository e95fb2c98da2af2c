/*
 * Connects Exchange sync to the task provider. It reads, inserts, updates and deletes task rows,
 * category rows, folder rows and color rows through the content resolver, always scoped to one
 * account by account name and the com.android.exchange account type. A lazily built singleton
 * holds two shared TaskDBOperation batches, one for tasks and one for folders. Many methods only
 * queue work on these batches, and that work is applied when a later call, or excuteTaskDB, runs
 * execute. Other paths, such as server-id changes, dirty-flag marks and single deletes, write
 * through the resolver at once. Upsync readers tag dirty or listed rows with an add, change or
 * delete command, and clearDirtyFields later records assigned ids, clears the flags or removes the
 * rows.
 */
package com.lge.exchange.db.adapt.tasks;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;

import com.lge.emailcommon.data.EmailConstants;
import com.lge.exchange.account.SystemAccount;
import com.lge.exchange.context.EasContext;
import com.lge.exchange.data.EASMailBoxType;
import com.lge.exchange.data.TaskSyncData;
import com.lge.exchange.db.adapt.TaskDBOperation;
import com.lge.exchange.db.adapt.content.EasMailboxContent;
import com.lge.exchange.db.adapt.content.TaskContent;
import com.lge.exchange.db.adapt.content.TaskContent.Task;
import com.lge.exchange.db.adapt.content.TaskContent.TaskCategory;
import com.lge.exchange.db.adapt.content.TaskContent.TaskColors;
import com.lge.exchange.db.adapt.content.TaskFolder;
import com.lge.exchange.db.adapt.email.EasAccount;
import com.lge.exchange.db.adapt.email.EasMailbox;
import com.lge.exchange.db.adapt.util.ColorDBUtil;
import com.lge.exchange.db.adapt.util.MailBoxUtil;
import com.lge.exchange.log.EasLog;
import com.lge.exchange.util.Util;
import com.lge.exchangecommon.TaskAppInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class TaskAdapt {

    public static final String TAG = TaskAdapt.class.getSimpleName();

    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile TaskAdapt instance = null;

    /**
     * Command codes that the upsync readers store in Task.cmd.
     */
    public static final int CMD_ADD = 0;
    public static final int CMD_DELETE = 1;
    public static final int CMD_CHANGE = 2;
    /**
     * Flush point used only by clearDirtyFields; addTaskItem and deleteTaskFolder compare against
     * a literal 200 instead.
     */
    private static final int APPLYBATCH_THRESHOLD = 100;
    public static final String SELECT_NOT_DELETED_TASK_ITEM_BY_ID = "_id = ? AND tdeleted = 0";
    /**
     * Version code threshold checked against getTaskVersion in insertTaskFolder; at or above it
     * the account's color table is seeded and each new folder gets a color.
     */
    public static final int TASK_APP_VERSION_COLOR = 45000500;
    /**
     * Starts true and is recomputed only when the singleton is constructed, so a static method
     * that reads it before the first getInstance call sees true.
     */
    public static boolean supportTaskSync = true;
    /**
     * Shared batch for task and category rows, created on first use; work queued by one method
     * stays pending until some method calls execute on it.
     */
    private TaskDBOperation mTaskOperations = null;
    /**
     * Separate shared batch for folder rows; deleteAllTasksInAcc also queues on this one rather
     * than on the task batch.
     */
    private TaskDBOperation mTaskFolderOperations = null;
    TaskContent.Task task = null;

    private TaskAdapt() {
        // Decided once, when the instance is built, from whether the task app is installed.
        supportTaskSync = TaskAppInfo.isExistTaskApp(EasContext.getContext());
        EasLog.d("supportTaskSync : " + supportTaskSync);
    }
    public static final TaskAdapt getInstance(){

        // The unlocked check skips the class lock once the instance exists; the second check
        // inside the lock keeps two threads that both saw null from building two instances.
        if(instance == null){
            synchronized (TaskAdapt.class) {
                if(instance == null) {
                    instance = new TaskAdapt();
                }
            }
        }
        return instance;
    }
    public synchronized TaskDBOperation getTaskOperations(){

        // Reused after the first call, so every caller of this method shares the same pending
        // operations.
        if(mTaskOperations == null){
            mTaskOperations = new TaskDBOperation();
        }
        return mTaskOperations;
    }
    public TaskDBOperation getTaskFolderOperations(){

        if(mTaskFolderOperations == null){
            mTaskFolderOperations = new TaskDBOperation();
        }
        return mTaskFolderOperations;
    }
    /**
     * EAS_TaskDB_GetDBNum
     */
    public int getTaskDBNum(int accId){
        // Returns -1 when task sync is off, which callers can tell apart from the 0 returned for
        // no rows or a failed query.
        if(!supportTaskSync){
            EasLog.e(TAG,"Task Sync not support");
            return -1;
        }
        EasLog.d(TAG,"EAS_TaskDB_GetDBNum");

        Cursor taskCusor = null;
        int nDBNum = 0;
        EasAccount account = new EasAccount(accId);
        String []formatArgs = {account.emailAddress};
        try{
            // Counts every task row of this Exchange account whatever its dirty or deleted state,
            // because the selection filters only by account type and name.
            taskCusor = EasContext.getContext().getContentResolver().query(Task.CONTENT_URI,
                    Task.CONTENT_PROJECTION,
                    "taccounttype=\"com.android.exchange\" and taccountname =?"
                    ,formatArgs, null);

            if(null != taskCusor){
                // The result of moveToFirst is ignored; getCount alone gives the answer, so an
                // empty cursor yields 0.
                taskCusor.moveToFirst();
                nDBNum = taskCusor.getCount();
            }
        }catch(SQLiteFullException sqlfe){
            EasLog.e("SQLiteFullException ", sqlfe);
        }catch(SQLiteException sqle){
            EasLog.e("SQLiteException ", sqle);
        }catch(SQLException e){
            EasLog.e(" SQLException ", e);
        }catch(Exception e){
            EasLog.e(" Exception ", e);
        }
        finally{
            Util.closeCursor(taskCusor);
        }
        EasLog.d(account.emailAddress +" count = " + nDBNum);
        return nDBNum;

    }
    /**
     * EAS_TaskDB_AddItem
     */
    public synchronized boolean addTaskItem(TaskSyncData taskSyncData, int accId){

        if(!supportTaskSync){
            EasLog.e( "Task Sync not support");
            return false;
        }
        if(taskSyncData == null) {
            EasLog.e("EAS_TaskDB_AddItem - taskSyncData is null!!!");
            return false;
        }
        boolean bRet = false;
        EasLog.d("EAS_TaskDB_AddItem --> " + taskSyncData.subject);
        EasAccount account = new EasAccount(accId);
        TaskDBOperation taskOp = getTaskOperations();
        // The parent mailbox is looked up by its server id so that items filed under the trash
        // folder are dropped before anything is written.
        EasMailbox folderInfo = new EasMailbox(accId, taskSyncData.parentServerId);
        // type 4: trash box
        if (folderInfo.type == 4) {
        	EasLog.i("EAS_DB_AddItem : " + taskSyncData.subject + " in trash box");
        	return bRet;
        }
        // Deleting any existing row with the same server id first makes a repeated add replace the
        // old task instead of duplicating it; this delete runs at once, while the insert below is
        // only queued.
        if(taskSyncData.serverId != null){
            TaskDB_DeleteItem(account, taskSyncData.serverId, accId);
        }

        taskOp.insertTask(account, taskSyncData);
        if (taskSyncData.taskSyncCategory != null) {
            ContentValues values = null;
            // Categories are read in order and the loop stops at the first null slot; each
            // category row carries only the category text and the account name.
            for (int i = 0; i < taskSyncData.taskSyncCategory.length;i++) {
                if (taskSyncData.taskSyncCategory[i] == null) {
                    break;
                }
                values = new ContentValues();
                values.put("tcategory", taskSyncData.taskSyncCategory[i]);
                values.put("taccountname", account.emailAddress);
                taskOp.insertTaskCategory(values);
            }
        }
        // Flushes only when the batch holds more than 200 operations, and only then can true be
        // returned. Example: with 50 operations pending this call returns false although the task
        // was queued, and it stays pending until a later execute, such as excuteTaskDB.
        if(taskOp.size() > 200){
            bRet = taskOp.execute();
        }

        return bRet;
    }

    /**
     * Queues an update of one task by id on the shared batch without executing it; bRet is never
     * set, so the result is false on every path, and exceptions from queuing are only logged.
     */
    public synchronized boolean changeTaskItem(String id, ContentValues value) {

        boolean bRet = false;
        try {
            TaskDBOperation taskOp = getTaskOperations();
            taskOp.updateTask(id, value);
        } catch (Exception e) {
            EasLog.e("Exception ",e);
        }

        return bRet;
    }
    /**
     * EAS_TaskDB_DeleteItem
     */
    public boolean deleteTaskItem(String serverId, int accId) {

        if(!supportTaskSync){
            EasLog.e( "Task Sync not support");
            return false;
        }
        EasLog.d("EAS_TaskDB_DeleteItem");
        // Passing null makes TaskDB_DeleteItem load the account from accId.
        return TaskDB_DeleteItem(null, serverId, accId);

    }

    public boolean deleteAllTasksInAcc(String emailAddress) {
        boolean brt = false;
        if(!supportTaskSync){
            EasLog.e(TAG, "Task Sync not support");
            return false;
        }
        // Executes only when deleteAllTasks queued something, so an empty batch reports false.
        mTaskFolderOperations = getTaskFolderOperations();
        mTaskFolderOperations.deleteAllTasks(emailAddress);
        if(mTaskFolderOperations.size() > 0){
            brt = mTaskFolderOperations.execute();
        }

        return brt;
    }

    /**
     * EAS_TaskDB_ClearDBbyFolderId
     */
    public synchronized boolean deleteTaskItems(String collectionId, int accId) {

        if(!supportTaskSync){
            EasLog.e(TAG, "Task Sync not support");
            return false;
        }
        EasLog.d(TAG,"EAS_TaskDB_ClearDBbyFolderId");
        TaskDBOperation taskOp = getTaskOperations();

        // A null address means the account could not be resolved; nothing is queued and false is
        // returned.
        String account = EasAccount.getEmailAddress(accId);
        if (account == null) {
            EasLog.d(TAG,"CLEAR_DB OF TASK FAILED!!!!!");
            return false;
        }
        // Queues removal of the account's tasks in this collection, then executes the whole shared
        // task batch, so operations queued earlier by addTaskItem or changeTaskItem are applied in
        // the same call.
        taskOp.deleteAllTasks(account, collectionId);
        return taskOp.execute();
    }

    /**
     * TaskDB_DeleteItem
     */
    public boolean TaskDB_DeleteItem(EasAccount account, String ServerId, int accId) {


        EasLog.d("TaskDB_DeleteItem");
        // Callers that already hold the account pass it to skip a second lookup; null falls back
        // to loading it from accId.
        if (account == null) {
            account = new EasAccount(accId);
        }
        boolean bRet = false;
        Cursor cursor = null;
        try {
            EasLog.d("TaskDB_DeleteItem()- account --> "
                    + account.emailAddress);
            if (null != ServerId) {
                String []formatArgs = { ServerId, account.emailAddress};
                // The row id is read before the delete because category rows are keyed by the
                // task's _id, and that id can no longer be read once the task row is gone.
                cursor = EasContext.getContext().getContentResolver().query(Task.CONTENT_URI,
                        Task.CONTENT_PROJECTION,
                        "titemid =? and taccounttype=\"com.android.exchange\" and taccountname =?"
                        ,formatArgs, null);

                if (null != cursor && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    // Only the first matching row's id is used: if several rows share the server
                    // id, all of them are deleted below, but only the first one's categories are
                    // removed.
                    int id = cursor.getInt(0);
                    EasLog.i("task id = " + id);
                    // Both deletes go straight through the resolver rather than a batch, so they
                    // take effect at once; true is returned only when at least one task row was
                    // removed, whatever the category delete did.
                    if (EasContext.getContext().getContentResolver().delete(Task.CONTENT_URI,
                            "titemid =? and taccounttype=\"com.android.exchange\" and taccountname =?", formatArgs) > 0) {
                        String where = "_id = ?";
                        String []selectionArgs = { String.valueOf(id)};
                        EasContext.getContext()
                                .getContentResolver()
                                .delete(TaskCategory.CONTENT_URI, where, selectionArgs);
                        bRet = true;
                    }
                }
            }
        } catch (SQLiteFullException sqlfe) {
            EasLog.e("SQLiteFullException ", sqlfe);
        } catch (SQLiteException sqle) {
            EasLog.e("SQLiteException ", sqle);
        } catch (SQLException e) {
            EasLog.e("SQLException ", e);
        } catch (Exception e) {
            EasLog.e("TaskDB_DeleteItem()- Exception --> ", e);
        } finally {
            Util.closeCursor(cursor);
        }
        return bRet;
    }

    /**
     * EAS_TaskDB_ChangeItem
     */
    public synchronized boolean changeTaskItem(Object syncData, int accId) {

        if(!supportTaskSync){
            EasLog.e( "Task Sync not support");
            return false;
        }

        EasLog.d("EAS_TaskDB_ChangeItem");
        TaskSyncData taskSyncData;
        // The cast is unchecked, so any object other than TaskSyncData throws a ClassCastException
        // that this method does not catch.
        taskSyncData = (TaskSyncData) syncData;

        EasAccount account = new EasAccount(accId);
        TaskDBOperation taskOp = getTaskOperations();
        int id = -1;
        EasLog.d("TaskDB_ChangeItem()- account --> "
                + account.emailAddress);
        // Task data have no ServerId, then Add.
        if(taskSyncData.serverId != null){
            // Removes the existing categories at once and returns the task's row id, or -1 when no
            // row has this server id or the lookup fails.
            id = TaskDB_DeleteCategoryItem(account, taskSyncData.serverId, accId);
        }

        // An existing row is updated and its categories are re-added under the same _id, stopping
        // at the first null entry; an unknown server id turns the change into an insert. The
        // category removal above has already been applied, while these writes wait for execute
        // below.
        if (id != -1) {
            taskOp.updateTask(account, taskSyncData);
            for (int i = 0; taskSyncData.taskSyncCategory != null && i < taskSyncData.taskSyncCategory.length;i++) {
                if (taskSyncData.taskSyncCategory[i] == null) {
                    break;
                }
                ContentValues values = new ContentValues();
                values.put("tcategory", taskSyncData.taskSyncCategory[i]);
                values.put("taccountname", account.emailAddress);
                values.put("_id", id);
                taskOp.updateTaskCategory(values);
            }
        } else {
            taskOp.insertTask(account, taskSyncData);
        }
        // Executes the whole shared task batch, including any operations queued by earlier calls.
        return taskOp.execute();
    }

    /**
     * EAS_TaskDB_ChangeServerId
     */
    public boolean changeTaskServerId(String clientId, String serverId, int accId) {
        int result = 0;
        // bRet starts true and is cleared when no row changed; a caught exception leaves result at
        // 0, so failures also report false.
        boolean bRet = true;
        if(!supportTaskSync){
            EasLog.e("Task Sync not support");
            return false;
        }

        EasAccount account = new EasAccount(accId);
        EasLog.d("EAS_TaskDB_ChangeServerId()- ClientId --> "+clientId+" , ServerId -->"+serverId);
        try {
            String []formatArgs = {clientId,account.emailAddress};
            ContentValues values = new ContentValues();
            // Rewrites titemid from the client-assigned id to the server id for this account's row
            // whose titemid equals clientId; the write is immediate.
            values.put("titemid", serverId);
            result = EasContext.getContext().getContentResolver().update(Task.CONTENT_URI, values,
                    "titemid =? and taccounttype=\"com.android.exchange\" and taccountname =?",formatArgs);

        } catch (SQLiteFullException sqlfe) {
            EasLog.e("SQLiteFullException ", sqlfe);
        } catch (SQLiteException sqle) {
            EasLog.e("SQLiteException ", sqle);
        } catch (SQLException e) {
            EasLog.e(" SQLException ", e);
        } catch (Exception e) {
            EasLog.e(" Exception ", e);
        }

        if (result <=0) {
            bRet = false;
        }

        return bRet;
    }

    /**
     * EAS_TaskDB_MarkItem
     */
    public boolean setTaskDirtyFlag(String ServerId, int accId, int dirty) {

        boolean bRet = true;
        int result = 0;
        if(!supportTaskSync){
            EasLog.e("Task Sync not support");
            return false;
        }
        EasAccount account = new EasAccount(accId);
        EasLog.d("Start - ServerId = " + ServerId);
        try{
            String []formatArgs = {ServerId, account.emailAddress};
            ContentValues values = new ContentValues();
            values.put("tdirty", dirty);
            // Writes tdirty directly on the row with this server id; true only when at least one
            // row was updated, false when nothing matched or an exception was caught.
            result = EasContext.getContext().getContentResolver().update(Task.CONTENT_URI, values,
                    "titemid =? and taccounttype=\"com.android.exchange\" and taccountname =?",formatArgs);

        }catch(SQLiteFullException sqlfe){
            EasLog.e("SQLiteFullException ", sqlfe);
        }catch(SQLiteException sqle){
            EasLog.e("SQLiteException ", sqle);
        }catch(SQLException e){
            EasLog.e(" SQLException ", e);
        }catch(Exception e){
            EasLog.e(" Exception ", e);
        }

        if (result <=0) {
            bRet = false;
        }
        return bRet;
        }

    public static HashMap<String, Task> getUpsyncItemsByList(String emailAddress, ArrayList<String> serverIdList) {
        EasLog.d("Start");
        HashMap<String, Task> itemMap = null;

        // Bad input returns null rather than an empty map, while a null cursor or a failed query
        // returns an empty map, so callers must handle both.
        if (TextUtils.isEmpty(emailAddress) || serverIdList == null || serverIdList.size() <= 0) {
            EasLog.w("Invalid parameter");
            return itemMap;
        }

        itemMap = new HashMap<String, Task>();
        String[] projection = Task.CONTENT_PROJECTION;
        ArrayList<String> selectionArgs = new ArrayList<String>();

        StringBuilder selectionArg = new StringBuilder();
        selectionArg
                .append("taccounttype")
                .append("=\"")
                .append("com.android.exchange")
                .append("\" AND ")
                .append("taccountname")
                .append("=?")
                .append(" AND ");
        selectionArgs.add(emailAddress);

        // One placeholder per id. Example: ids a, b and c give "... AND titemid in (?,?,?)" with
        // args emailAddress, a, b, c; the trailing comma the loop leaves is removed just below.
        selectionArg.append("titemid").append(" in (");
        Iterator<String> serverIdIt = serverIdList.iterator();
        while(serverIdIt.hasNext()){
            String serverId = serverIdIt.next();
            selectionArg.append("?").append(",");
            selectionArgs.add(serverId);
        }
        selectionArg.delete(selectionArg.length() - 1, selectionArg.length());
        selectionArg.append(")");

        Cursor cursor = null;

        try{
            cursor = EasContext.getContext().getContentResolver()
                    .query(Task.CONTENT_URI, projection, selectionArg.toString(),
                            selectionArgs.toArray(new String[selectionArgs.size()]), null);


            if(cursor == null){
                EasLog.d("Can not find previsouly queued items from Task.db");
                return itemMap;
            }
            while(cursor.moveToNext()){
                Task upsyncItem = new Task();
                upsyncItem.restore(cursor);
                // The delete mark column is read as the deleted flag; unlike
                // getUpsyncItems, rows here are not filtered by tdirty or by folder.
                int isDeleted = cursor.getInt(Task.CONTENT_DELETE_MARK_COLUMN);
                setUpsyncFields(upsyncItem, isDeleted);
                // Keyed by server id after setUpsyncFields runs, so a new item is stored under its
                // freshly created temporary id; a later row with the same key replaces an earlier
                // one.
                itemMap.put(upsyncItem.taskSyncData.serverId, upsyncItem);
            }
        }catch(SQLiteFullException sqlfe){
            EasLog.e("SQLiteFullException ", sqlfe);
        }catch(SQLiteException sqle){
            EasLog.e("SQLiteException ", sqle);
        }catch(SQLException e){
            EasLog.e(" SQLException ", e);
        }catch(Exception e){
            EasLog.e(" Exception ", e);
        }
        finally{
            Util.closeCursor(cursor);
        }
        EasLog.d("End - itemMap size = " + itemMap.size());
        return itemMap;
    }

    /**
     * No server id and not deleted means an add, and the item receives a temporary server id; a
     * server id and not deleted means a change; a deleted flag of 1 means a delete whatever the
     * server id. Any other flag value leaves cmd as it was.
     */
    private static void setUpsyncFields(Task upsyncItem, int isDeleted) {
        if (TextUtils.isEmpty(upsyncItem.taskSyncData.serverId) && isDeleted == 0) {
            upsyncItem.cmd = CMD_ADD;
            upsyncItem.taskSyncData.serverId = Util.createTempServerId();
        } else if (!TextUtils.isEmpty(upsyncItem.taskSyncData.serverId) && isDeleted == 0) {
            upsyncItem.cmd = CMD_CHANGE;
        } else if (isDeleted == 1) {
            upsyncItem.cmd = CMD_DELETE;
        }
    }

    public static HashMap<String, Task> getUpsyncItems(String emailAddress, String parentId) {

        EasLog.d("Start - emailAddress = "+emailAddress);
        HashMap<String, Task> itemMap = new HashMap<String, Task>();

        Cursor cursor = null;

        try {
            // Selects only dirty rows of this account in the given folder; deleted rows still come
            // back and are told apart by the delete mark column.
            cursor = EasContext.getContext().getContentResolver()
                    .query(Task.CONTENT_URI, Task.CONTENT_PROJECTION,
                            "taccounttype=\"com.android.exchange\" and taccountname =?"
                                    + " and tdirty = 1"
                                    + " and tfolderid =?",
                            new String[] {
                                    emailAddress, parentId
                            },
                            null);

            if (cursor == null) {
                EasLog.d("There is no item to upsync");
                return itemMap;
            }

            while (cursor.moveToNext()) {
                Task upsyncItem = new Task();
                upsyncItem.restore(cursor);

                int isDeleted = cursor.getInt(Task.CONTENT_DELETE_MARK_COLUMN);

                // Repeats the rules of setUpsyncFields inline; a change to either place needs the
                // same change in the other.
                if (TextUtils.isEmpty(upsyncItem.taskSyncData.serverId) && isDeleted == 0) {
                    upsyncItem.cmd = CMD_ADD;
                    upsyncItem.taskSyncData.serverId = Util.createTempServerId();
                } else if (!TextUtils.isEmpty(upsyncItem.taskSyncData.serverId) && isDeleted == 0) {
                    upsyncItem.cmd = CMD_CHANGE;
                } else if (isDeleted == 1) {
                    upsyncItem.cmd = CMD_DELETE;
                }
                itemMap.put(upsyncItem.taskSyncData.serverId, upsyncItem);
            }
        } catch (SQLiteFullException sqlfe) {
            EasLog.e("SQLiteFullException ", sqlfe);
        } catch (SQLiteException sqle) {
            EasLog.e("SQLiteException ", sqle);
        } catch (SQLException e) {
            EasLog.e(" SQLException ", e);
        } catch (Exception e) {
            EasLog.e(" Exception ", e);
        } finally {
            Util.closeCursor(cursor);
        }

        EasLog.d("End - itemMap size = "+itemMap.size());
        return itemMap;
    }

    public synchronized boolean excuteTaskDB(){
        boolean result = false;
        if(!supportTaskSync){
            EasLog.e( "Task Sync not support");
            return false;
        }

        mTaskOperations = getTaskOperations();
        // result is set to true before the size check, so an empty batch reports success;
        // otherwise the outcome of applying the pending batch is returned.
        result =true;

        EasLog.i("EAS_TaskDB_ExcuteDB");
        if(mTaskOperations.size() > 0){
            EasLog.i("apply batch");
            result = mTaskOperations.execute();
        }

        return result;
    }

    /**
     * Deletes the categories of the task with the given server id.
     *
     * @return the task row id, or -1 if not found
     */
    private int TaskDB_DeleteCategoryItem(EasAccount account, String ServerId, int accId) {

        // The task row itself stays in place; only its category rows, matched by the task's _id,
        // are deleted, immediately rather than through a batch.
        if (account == null) {
            account = new EasAccount(accId);
        }
        int id = -1;
        Cursor cursor = null;
        try {
            EasLog.d("TaskDB_DeleteCategoryItem()- account --> "
                    + account.emailAddress);
            if (null != ServerId) {
                String []formatArgs = { ServerId, account.emailAddress};
                cursor = EasContext.getContext().getContentResolver().query(Task.CONTENT_URI,
                        Task.CONTENT_PROJECTION,
                        "titemid =? and taccounttype=\"com.android.exchange\" and taccountname =?"
                        ,formatArgs, null);
                if (null != cursor && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    // Only the first match is used; id is set before the category delete, so an
                    // exception thrown by that delete still returns the id.
                    id = cursor.getInt(0);
                    EasLog.i("task id = " + id);
                    String where = "_id = ?";
                    String []selectionArgs = { String.valueOf(id)};
                    EasContext.getContext().getContentResolver().delete(TaskCategory.CONTENT_URI, where, selectionArgs);
                }
            }
        } catch (SQLiteFullException sqlfe) {
            EasLog.e("SQLiteFullException ", sqlfe);
        } catch (SQLiteException sqle) {
            EasLog.e("SQLiteException ", sqle);
        } catch (SQLException e) {
            EasLog.e("SQLException ", e);
        } catch (Exception e) {
            EasLog.e("TaskDB_DeleteItem()- Exception --> ", e);
        } finally {
            Util.closeCursor(cursor);
        }

        return id;
    }

    public  boolean EAS_FolderDeleteItem(String ServerId, int accId){

        EasLog.d("EAS_FolderDeleteItem");
        EasAccount account = new EasAccount(accId);
        EasLog.d("EAS_FolderDeleteItem()- account --> "
                + account.emailAddress);
        // Deletes every task whose tfolderid equals this folder server id, directly through the
        // resolver; there is no supportTaskSync check and no catch here, so provider exceptions
        // reach the caller. True only when at least one row was removed.
        if(null != ServerId) {
            String []formatArgs = { ServerId, account.emailAddress};
            int nDeleteCount = EasContext.getContext().getContentResolver().delete(Task.CONTENT_URI,
                    "tfolderid =? and taccounttype=\"com.android.exchange\" and taccountname =?"
                    ,formatArgs);
            if(nDeleteCount > 0) {
                return true;
            }
        }
        return false;
    }
    /**
     * Finds the system account whose name matches the mail address ignoring case and marks it not
     * syncable for the task authority; only the first match changes, and nothing happens when none
     * matches.
     */
    public static void disableTaskSync(EasAccount mailAccount) {
        if (mailAccount == null) {
            EasLog.e("mailAccount is null!");
            return;
        }
        Account[] account = SystemAccount.getExchangeAccountList(EasContext.getContext());
        if (null != account) {
            int size = account.length;
            for (int i = 0; i < size; i++) {
                if (account[i].name.equalsIgnoreCase(mailAccount.emailAddress)) {
                    ContentResolver.setIsSyncable(account[i], "com.lge.task", 0);
                    EasLog.i("is not support task sync : " + account[i].name);
                    break;
                }
            }
        } else {
            EasLog.e("account is null!");
        }
    }
    /**
     * Same lookup as disableTaskSync, but sets a syncable value of 2; the platform treats any
     * positive value as syncable.
     */
    public static void enableTaskSync(EasAccount mailAccount) {
        if (mailAccount == null) {
            EasLog.e("mailAccount is null!");
            return;
        }
        Account[] account = SystemAccount.getExchangeAccountList(EasContext.getContext());
        if (null != account) {
            int size = account.length;
            for (int i = 0; i < size; i++) {
                if (account[i].name.equalsIgnoreCase(mailAccount.emailAddress)) {
                    ContentResolver.setIsSyncable(account[i], "com.lge.task", 2);
                    EasLog.i("is support task sync : " + account[i].name);
                    break;
                }
            }
        } else {
            EasLog.e("account is null!");
        }
    }

    public static int getTaskVersion() {
        int ver = 0;
        PackageManager pm = EasContext.getContext().getPackageManager();
        if (pm != null) {
            try {
                // A missing task app raises NameNotFoundException, caught below, so the result is
                // 0, which stays under TASK_APP_VERSION_COLOR.
                PackageInfo packageInfo = pm.getPackageInfo("com.lge.task", 0);
                if (packageInfo != null) {
                    ver = packageInfo.versionCode;
                }
            } catch (Exception e) {
                EasLog.e("Exception ",e);
            }
        }
        EasLog.i("Task App Version :: " + ver);
        return ver;
    }

    public boolean isChagedTaskItemDB(EasAccount account) {
        Cursor cursor = null;
        try {
            // True when at least one task of the account has tdirty = 1; any failure, including a
            // null account, ends in a catch and reports false.
            String where = "tdirty = 1 AND taccountname = ?  AND taccounttype = ?";

            cursor = EasContext.getContext().getContentResolver().query(
                    Task.CONTENT_URI, new String[] {
                            "_id"
                    }, where, new String[] {
                            account.emailAddress, "com.android.exchange"
                    }, null);

            if (cursor == null) {
                return false;
            }

            if (cursor.getCount() <= 0) {
                return false;
            }
        } catch (SQLiteFullException sqlfe) {
            EasLog.e("SQLiteFullException ", sqlfe);
            return false;
        } catch (SQLiteException sqle) {
            EasLog.e("SQLiteException ", sqle);
            return false;
        } catch (SQLException e) {
            EasLog.e("SQLException ", e);
            return false;
        } catch (Exception e) {
            EasLog.e("Exception ", e);
            return false;
        } finally {
            Util.closeCursor(cursor);
        }
        return true;
    }
    public boolean isChagedTaskFolderDB(EasAccount account) {
        Cursor cursor = null;
        try {
            // Same check on the folder table, using fdirty.
            String where = "fdirty = 1 AND faccountname = ? AND faccounttype = ?";

            cursor = EasContext.getContext().getContentResolver().query(
                    TaskFolder.CONTENT_URI, new String[] {
                            "_id"
                    }, where, new String[] {
                            account.emailAddress, "com.android.exchange"
                    }, null);

            if (cursor == null) {
                return false;
            }

            if (cursor.getCount() <= 0) {
                return false;
            }
        } catch (SQLiteFullException sqlfe) {
            EasLog.e("SQLiteFullException ", sqlfe);
            return false;
        } catch (SQLiteException sqle) {
            EasLog.e("SQLiteException ", sqle);
            return false;
        } catch (SQLException e) {
            EasLog.e("SQLException ", e);
            return false;
        } catch (Exception e) {
            EasLog.e("Exception ", e);
            return false;
        } finally {
            Util.closeCursor(cursor);
        }
        return true;
    }

    public boolean isChagedDB(EasAccount account) {
        boolean result = false;
        if (!supportTaskSync) {
            EasLog.e("Task Sync not support");
            return result;
        }
        // The || short-circuits, so the folder table is queried only when no task row is dirty.
        if (isChagedTaskItemDB(account) || isChagedTaskFolderDB(account)) {
            result = true;
        } else {
            EasLog.d("No Change at Task!!");
        }

        return result;
    }
    public static boolean insertTaskFolder(int accountKey, TaskFolder taskFolder) {
        EasLog.d("Start");
        boolean ret = false;

        // When storage is disabled or task sync is unsupported, true is returned without writing,
        // so the caller still advances its sync key.
        boolean isTaskDisabled = TaskAppInfo.isTaskStorageDisabled(EasContext.getContext());
        if(isTaskDisabled) {
            EasLog.d("Task Storage is disabled. but returns true for updating sync key");
            return true;
        }
        if(!supportTaskSync){
            EasLog.d("Not support Tasks syncs. but returns true for updating sync key");
            return true;
        }

        TaskDBOperation taskOp = getInstance().getTaskFolderOperations();
        EasAccount account = new EasAccount(accountKey);
        String emailAddress = account.emailAddress;

        // A folder already stored for this account is left as it is and still counts as success.
        boolean alreadyExist = Util.alreadyExist(
                EasContext.getContext().getContentResolver(),
                TaskFolder.CONTENT_URI,
                "fserverid =? and faccounttype=\"com.android.exchange\" and faccountname =?",
                new String[] {
                        taskFolder.mServerId, emailAddress
                });

        if (alreadyExist) {
            return true;
        }
        boolean supportColor = false;
        // insertColor is attempted on every insert while the app is new enough; it returns early
        // once the account's colors exist.
        if (getTaskVersion() >= TASK_APP_VERSION_COLOR) {
            supportColor = true;
            insertColor(account.id);
        }
        ContentValues values = new ContentValues();
        // The default task folder takes the account address as display name and sync choice 0.
        // Every other folder gets sync choice 1 and is added only when its parent is already in the
        // folder table; without the parent it is skipped, yet true is still returned.
        if (taskFolder.mFolderType == EasMailboxContent.FOLDER_TYPE_DEFAULT_TASKS) {
            taskFolder.mDisplayName = account.emailAddress;
            taskFolder.mSyncChoic = 0;
        } else {
            taskFolder.mSyncChoic = 1;
            Cursor taskFoldercursor = null;
            // If the parent lookup throws, the exception is only logged and the insert goes on as
            // if the parent existed.
            try {
                taskFoldercursor = EasContext
                        .getContext()
                        .getContentResolver()
                        .query(TaskFolder.CONTENT_URI,
                                new String[] {
                                    "_id"
                                },
                                "fserverid =? and faccounttype=\"com.android.exchange\" and faccountname =?",
                                new String[] {
                                        taskFolder.mParentId,
                                        account.emailAddress
                                }, null);

                if (taskFoldercursor == null
                        || taskFoldercursor.getCount() == 0) {
                    EasLog.d("There is no parentFolder in TaskDB");
                    return true;
                }
            } catch (SQLiteFullException sqlfe) {
                EasLog.e("SQLiteFullException ", sqlfe);
            } catch (SQLiteException sqle) {
                EasLog.e("SQLiteException ", sqle);
            } catch (SQLException e) {
                EasLog.e(" SQLException ", e);
            } catch (Exception e) {
                EasLog.e("Exception ", e);
            } finally {
                Util.closeCursor(taskFoldercursor);
            }
        }
        // Root markers are stored as null. Example: EAS_FolderDB_Sync passes "0" for a mailbox
        // whose parent server id is null or "-1", so the saved fparentid is null.
        if (taskFolder.mParentId.isEmpty() || taskFolder.mParentId.equals("0")) {
            taskFolder.mParentId = null;
        }
        taskFolder.mAccName = account.emailAddress;

        EasLog.i(TAG, taskFolder.mDisplayName);

        values.put("fserverid", taskFolder.mServerId);
        values.put("fparentid", taskFolder.mParentId);
        values.put("fdisplayname", taskFolder.mDisplayName);
        values.put("fsynckey", taskFolder.mSyncKey);
        // New folders are always stored with ftobesynced 1; fsyncchoic comes from the branch
        // above.
        values.put("ftobesynced", 1);
        values.put("fsyncchoic", taskFolder.mSyncChoic);
        values.put("faccountname", account.emailAddress);
        values.put("faccounttype", "com.android.exchange");
        if (supportColor) {
            // The color is picked by Util.getColor from the colors already in use, and its index
            // is stored with it.
            List<Integer> currentColors = ColorDBUtil.getCurrentColors(false);
            int color = Util.getColor(currentColors);
            values.put("folder_color", color);
            values.put("folder_color_index", Util.getColorIndex(color));
        }

        taskOp.insertTaskFolder(values);
        // Executes the shared folder batch, so folder operations queued earlier by other methods
        // are applied in the same call.
        ret = taskOp.execute();
        EasLog.d("End - ret = " + ret);
        return ret;
    }

    public static boolean updateTaskFolder(int accountKey, String serverId,
            ContentValues cv) {
        EasAccount account = new EasAccount(accountKey);
        EasLog.d("Start");

        // Queues the update for the folder with this server id in this account and executes the
        // folder batch at once.
        if (supportTaskSync) {
            TaskDBOperation taskOp = getInstance().getTaskFolderOperations();
            taskOp.updateFolder(account.emailAddress, serverId, cv);
            return taskOp.execute();
        }
        EasLog.e("tasksync is not supported..");
        return false;
    }
    /**
     * EAS_FolderDB_UpdateFolderServerId
     *
     * @return true if success
     */
    public static boolean updateFolderServerId(int accountKey, String displayName,
            ContentValues cv) {
        EasAccount account = new EasAccount(accountKey);
        EasLog.d("Start");

        // The target folder is found by display name rather than by server id; the batch is
        // executed at once.
        if (supportTaskSync) {
            TaskDBOperation taskOp = getInstance().getTaskFolderOperations();
            taskOp.updateFolderServerId(account.emailAddress, displayName, cv);
            return taskOp.execute();
        }
        EasLog.e("tasksync is not supported..");
        return false;
    }

    /**
     * EAS_TaskFolderDB_UpdateFolder
     *
     * @return true if success
     */
    public static boolean updateTaskFolder(int id, ContentValues cv) {

        EasLog.d("Start");
        // Targets a folder by its row id; returns false without logging when task sync is off.
        if (supportTaskSync) {
            TaskDBOperation taskOp = getInstance().getTaskFolderOperations();
            taskOp.updateTaskFolder(id, cv);
            return taskOp.execute();
        }
        return false;
    }

    public static boolean deleteTaskFolder(int accountKey, String serverId) {
        EasLog.d("Start");
        boolean ret = false;

        if (supportTaskSync) {
            TaskDBOperation taskOp = getInstance().getTaskFolderOperations();
            // The email mailbox key is used to gather subfolders; a negative key means no mailbox
            // was found, and then only the named folder is deleted.
            int index = EasMailbox.getMailboxKey(accountKey, serverId);
            if (index >= 0) {
                MailBoxUtil mailboxOp = new MailBoxUtil(accountKey);
                SparseArray<EASMailBoxType> taskFolderArray = mailboxOp
                        .getSubFolders(index);
                for (int i = 0; taskFolderArray != null
                        && i < taskFolderArray.size(); i++) {
                    EASMailBoxType node = taskFolderArray.valueAt(i);
                    int type = EasMailbox.convertToEasFolderType(node.mType);
                    // Only task subfolders get a task folder deletion;
                    // other types and nodes without a server id are passed over.
                    if (type == EasMailboxContent.FOLDER_TYPE_USER_CREATED_TASKS
                            || type == EasMailboxContent.FOLDER_TYPE_DEFAULT_TASKS) {
                        if (node.mServerId != null) {
                            taskOp.deleteTaskFolder(accountKey, node.mServerId);
                            // Intermediate flushes above 200 pending operations ignore their
                            // result; only the final execute below sets the return value.
                            if (taskOp.size() > 200) {
                                taskOp.execute();
                            }
                        }
                    }
                }
            }
            // The folder itself is queued after its subfolders, and then everything pending on the
            // folder batch is applied.
            taskOp.deleteTaskFolder(accountKey, serverId);
            ret = taskOp.execute();
        }

        return ret;
    }

    public synchronized boolean deleteTaskFolders(int acctId) {
        boolean result = false;
        if (!supportTaskSync) {
            EasLog.e( "Task Sync not support");
            return result;
        }
        EasLog.d("EAS_TaskDB_ClearDB");
        EasAccount account = new EasAccount(acctId);
        // An account whose address is empty is rejected before anything is queued.
        if (TextUtils.isEmpty(account.emailAddress)) {
            EasLog.e("emailAddress is null");
            return result;
        }

        // Queues deleteAllTasks for the account address on the task batch and applies it together
        // with anything else pending there.
        TaskDBOperation taskOp = getTaskOperations();
        taskOp.deleteAllTasks(account.emailAddress);
            result = taskOp.execute();
        return result;
    }
    public static boolean updateSyncKey(int accountKey, String serverId,
            String syncKey) {
        EasLog.d("Start");
        int rows = 0;
        ContentValues cv = new ContentValues();
        EasAccount account = new EasAccount(accountKey);
        // Writes the folder sync key directly; there is no supportTaskSync check, and the
        // selection matches account name and server id but not account type. True only when a row
        // was updated.
        cv.put("fsynckey", syncKey);

        try{
            rows = EasContext.getContext().getContentResolver().update(
                    TaskFolder.CONTENT_URI, cv,
                    "faccountname=? and fserverid=?",
                    new String[] {account.emailAddress, serverId});

        }catch(SQLiteFullException sqlfe){
            EasLog.e("SQLiteFullException ", sqlfe);
        }catch(SQLiteException sqle){
            EasLog.e("SQLiteException ", sqle);
        }catch(SQLException e){
            EasLog.e(" SQLException ", e);
        }catch(Exception e){
            EasLog.e(" Exception ", e);
        }

        EasLog.d("End - rows = "+rows);
        return rows > 0 ? true : false;
    }

    // EAS_TaskDB_ClearDirtyFields
    public synchronized boolean clearDirtyFields(HashMap<Integer, String> addIdMap,
                                    ArrayList<Integer> chgIdList,
                                    ArrayList<Integer> delIdList) {
        // result stays true unless queuing an add update throws or a batch execution fails;
        // failures are logged.
        boolean result = true;
        TaskDBOperation taskOp = getTaskOperations();

        ContentValues cv = new ContentValues();
        int dbId;


        // For each added item the map gives the server-assigned id, which is written as titemid
        // together with tdirty 0 on the row with that _id.
        for (Integer integer : addIdMap.keySet()) {
            dbId = integer;
            cv.clear();
            cv.put("titemid", addIdMap.get(dbId));
            cv.put("tdirty", 0);

            try {
                taskOp.updateTask("_id = ?", new String[]{String.valueOf(dbId)}, cv);
            } catch (SQLiteFullException sqlfe) {
                EasLog.e("SQLiteFullException ", sqlfe);
                return false;
            } catch (SQLiteException sqle) {
                EasLog.e("SQLiteException ", sqle);
                return false;
            } catch (SQLException e) {
                EasLog.e(" SQLException ", e);
                return false;
            } catch (Exception e) {
                EasLog.e(" Exception ", e);
                return false;
            }
            // Applies the batch whenever it holds at least APPLYBATCH_THRESHOLD operations, so
            // long lists are written in several smaller batches.
            if (taskOp.size() >= APPLYBATCH_THRESHOLD) {
                if(!taskOp.execute()) {
                    EasLog.e("apply batch fail clearDirtyFields");
                    result = false;
                }
            }
        }

        // Changed items only need their dirty flag cleared; unlike the add loop, exceptions from
        // queuing are not caught here.
        for (Integer integer : chgIdList) {
            dbId = integer;

            cv.clear();
            cv.put("tdirty", 0);
            taskOp.updateTask("_id = ?", new String[] {String.valueOf(dbId)}, cv);
            if (taskOp.size() >= APPLYBATCH_THRESHOLD) {
                if (! taskOp.execute()) {
                    EasLog.e("apply batch fail clearDirtyFields");
                    result = false;
                }
            }
        }

        // Rows in the delete list are removed by their row id.
        for (Integer integer : delIdList) {
            dbId = integer;
            taskOp.deleteTask(new String[]{String.valueOf(dbId)});

            if (taskOp.size() >= APPLYBATCH_THRESHOLD) {
                if (! taskOp.execute()) {
                    EasLog.e("apply batch fail clearDirtyFields");
                    result = false;
                }
            }
        }

        // Applies whatever is left after the three loops; it runs even when all three inputs are
        // empty.
        if (! taskOp.execute()) {
            EasLog.e("apply batch fail clearDirtyFields");
            result = false;
        }
        return result;
    }
    // EAS_FolderDB_Sync
    public boolean EAS_FolderDB_Sync(EasAccount account, boolean resetSyncKey) {

        Cursor mailboxCursor = null;
        boolean result = false;

        int trashFolderID = -1;
        boolean isChanged =false;
        if (null == account) {
            EasLog.d("account is null!!! ");
            return result;
        }
        // If the folder table already holds any folder of this account, the copy is skipped and
        // true is returned; a failed check counts as no folders, so copying goes ahead.
        if (isExistTaskFolderInTaskDB(account))
            return true;
            try {

            // Email folders of types 7 and 15 are the source; a null cursor also counts as
            // success.
            mailboxCursor = getTaskFolderFromEmailDB(account);
            if (mailboxCursor == null)
                return true;
            trashFolderID = getTrashFolderId(account);
            mailboxCursor.moveToFirst();

            while (mailboxCursor.isAfterLast() == false) {
                EasMailbox folder = new EasMailbox(mailboxCursor.getInt(0));
                // Invalid mailboxes are skipped and the cursor still advances before continue, so
                // the loop cannot stall on them.
                if (!folder.isValidMailbox()) {
                    mailboxCursor.moveToNext();
                    continue;
                }
                // Folders whose direct parent is the trash folder are not copied; deeper
                // descendants of trash are not filtered here, and when no trash folder exists
                // every valid folder is copied.
                if (trashFolderID <= 0 || folder.parentKey != trashFolderID) {
                    TaskFolder taskFolder = new TaskFolder();
                    taskFolder.mServerId = folder.serverId;
                    if (folder.parentServerId == null
                            || folder.parentServerId
                                    .equalsIgnoreCase("-1")) {
                        // A null or "-1" parent becomes "0", which insertTaskFolder turns into a
                        // null fparentid.
                        taskFolder.mParentId = "0";
                    } else {
                        taskFolder.mParentId = folder.parentServerId;
                    }
                    taskFolder.mDisplayName = folder.displayName;
                    // New task folders start with sync key "0".
                    taskFolder.mSyncKey = "0";
                    taskFolder.mAccName = account.emailAddress;
                    taskFolder.mAccType = "com.android.exchange";
                    taskFolder.mSyncChoic = folder.syncEnable;
                    taskFolder.mFolderType = folder.type;

                    // The insert result is ignored, so isChanged turns true for every folder that
                    // reaches this call, even one that insertTaskFolder skips for a missing
                    // parent. With resetSyncKey set, the mailbox's own sync key is reset to "0" as
                    // well.
                    insertTaskFolder(account.id, taskFolder);
                    isChanged = true;
                    if (resetSyncKey) {
                        ContentValues values = new ContentValues();
                        values.put("syncKey","0");
                        EasMailbox.updateMailbox(account.id, folder.serverId, values);
                    }
                }

                mailboxCursor.moveToNext();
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
            Util.closeCursor(mailboxCursor);
        }
        EasLog.d("EAS_FolderDB_Sync is ENDED ");
        // Reports whether at least one folder reached insertTaskFolder before the loop ended or an
        // exception stopped it.
        result = isChanged;
        return result;
    }
    public HashMap<String, Boolean> EAS_SetSyncFolderInfo(EasAccount account) {
        Cursor syncFolderCoursor = null;
        HashMap<String, Boolean> syncFolder = new HashMap<String, Boolean>();
        if (account == null) {
            return syncFolder;
        }
        try{
            // Reads server id and sync choice of this account's task folders whose fdirty is NULL.
            syncFolderCoursor = getTaskDBSyncEnableInfo(account);
            if (syncFolderCoursor == null) {
                EasLog.d("syncFolderCoursor is invalid");
                return syncFolder;
            }
            if (syncFolder != null) {
                syncFolder.clear();
                syncFolderCoursor.moveToFirst();
                while (syncFolderCoursor.isAfterLast() == false) {
                    String serverID = syncFolderCoursor.getString(0);
                    // A sync choice of 0 maps to TRUE and any other value to FALSE.
                    syncFolder.put(serverID,
                            (syncFolderCoursor.getInt(1) == 0) ?
                                    Boolean.TRUE :
                                    Boolean.FALSE);
                    syncFolderCoursor.moveToNext();
                }
                // setFolderSyncEnable prunes the map in place, so the returned map keeps the
                // folders whose mailbox flag differed and was written, plus task folders with no
                // matching type 7 or 15 mailbox.
                setFolderSyncEnable(account, syncFolder);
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
            Util.closeCursor(syncFolderCoursor);
        }
        return syncFolder;
    }
    /**
     * Set syncenable based on syncfolder.
     * if syncfolder's folder(contain in syncfolder) is equal to status in emaildb.
     * don't do anything, and need to remove it from syncfolder.
     * otherwise, need to update the syncenable in folder.
     */
    private boolean setFolderSyncEnable(EasAccount account,
        HashMap<String, Boolean> syncFolder) {

        Cursor cursor = null;
        boolean bRet = false;
        // An empty or null map returns false before any query runs.
        if (syncFolder == null || syncFolder.size() <= 0) {
            EasLog.e("syncFolder is invalid");
            return false;
        }
        try {
            cursor = getTaskFolderFromEmailDB(account);
            if (null == cursor) {
                return false;
            }
            cursor.moveToFirst();

            EasMailbox folder;
            while (cursor != null && cursor.isAfterLast() == false) {
                folder = new EasMailbox(cursor.getInt(0));
                Boolean syncEnable = syncFolder.get(folder.serverId);
                // A mailbox with no entry in the map is left alone; removing its absent key
                // changes nothing.
                if (syncEnable == null) {
                    // no exist in cache
                    syncFolder.remove(folder.serverId);
                } else if ((folder.syncEnable == 1) == syncEnable.booleanValue()) {
                    // The mailbox flag counts as enabled only when it equals 1; entries that
                    // already agree with it are dropped from the map.
                    EasLog.d("enable is equal!!!");
                    syncFolder.remove(folder.serverId);
                } else {
                    // need to update the syncenable
                    EasLog.d("need to update the syncenable : " + folder.serverId);
                    // bRet holds the result of the last update made, or false when no mailbox
                    // needed one.
                    bRet = EasMailbox.setSyncEnable(account.id, folder.serverId, syncEnable);
                }
                cursor.moveToNext();

            }
        } catch (SQLiteFullException sqlfe) {
            EasLog.e("SQLiteFullException ", sqlfe);
        } catch (SQLiteException sqle) {
            EasLog.e("SQLiteException ", sqle);
        } catch (SQLException e) {
            EasLog.e(" SQLException ", e);
        } catch (Exception e) {
            EasLog.e(" Exception ", e);
        } finally {
            Util.closeCursor(cursor);
        }
        return bRet;
    }

    private int getTrashFolderId(EasAccount account) {
        int trashFolderID = -1;
        Cursor cursor = null;
        try {
            // type 4: trash box
            cursor = EasMailbox.getCursorByType(account.id, 4);
            if (cursor != null) {
                cursor.moveToFirst();
                // All rows are walked and the last id is kept; -1 is returned when there is no
                // trash folder or the query fails.
                while (!cursor.isAfterLast()) {
                    trashFolderID = cursor.getInt(0);
                    cursor.moveToNext();
                }
            }
        } catch (SQLiteFullException sqlfe) {
            EasLog.e("SQLiteFullException ", sqlfe);
        } catch (SQLiteException sqle) {
            EasLog.e("SQLiteException e=" + sqle);
        } catch (SQLException e) {
            EasLog.e("SQLException ", e);
        } catch (Exception e) {
            EasLog.e("Exception ", e);
        } finally {
            Util.closeCursor(cursor);
        }
        return trashFolderID;
    }

    private Cursor getTaskFolderFromEmailDB(EasAccount account) {
        // Only _id is projected, so callers build an EasMailbox per id to read the other fields;
        // the caller closes the cursor.
        return EasMailbox.getCursorByTypes(new String[] {
                "_id"
            }, account.id, new int[]{EasMailboxContent.FOLDER_TYPE_DEFAULT_TASKS,
                    EasMailboxContent.FOLDER_TYPE_USER_CREATED_TASKS});
    }

    private boolean isExistTaskFolderInTaskDB(EasAccount account) {
        Cursor taskFoldercursor = null;
        try{
            // Any folder row of the account counts, whatever its type or dirty state.
            taskFoldercursor = EasContext.getContext().getContentResolver().query(TaskFolder.CONTENT_URI,
                    new String[]{"_id"},
                    "faccounttype=\"com.android.exchange\" and faccountname =?"
                    ,new String[] {account.emailAddress}, null);
            if(taskFoldercursor == null) {
                return false;
            }
            int count = taskFoldercursor.getCount();
            if(count <= 0) {
                return false;
            }
            EasLog.d("TaskDB has folders : "+count);
        }catch(SQLiteFullException sqlfe){
            EasLog.e("SQLiteFullException ", sqlfe);
            return false;
        }catch(SQLiteException sqle){
            EasLog.e("SQLiteException ", sqle);
            return false;
        }catch(SQLException e){
            EasLog.e("SQLException ", e);
            return false;
        }catch(Exception e){
            EasLog.e("Exception ", e);
            return false;
        }
        finally{
            Util.closeCursor(taskFoldercursor);
        }
        return true;
    }
    private Cursor getTaskDBSyncEnableInfo(EasAccount account) {
        Cursor taskFoldercursor = null;
        try{
            // The cursor is returned open and the caller closes it; its columns are fserverid then
            // fsyncchoic, the order EAS_SetSyncFolderInfo reads. A generic Exception is not caught
            // here and reaches the caller's handler.
            taskFoldercursor = EasContext.getContext().getContentResolver().query(TaskFolder.CONTENT_URI,
                    new String[]{"fserverid","fsyncchoic"},
                    "fdirty IS NULL and faccounttype=\"com.android.exchange\" and faccountname =?"
                    ,new String[] {account.emailAddress}, null);

        }catch(SQLiteFullException sqlfe){
            EasLog.e("SQLiteFullException ", sqlfe);
        }catch(SQLiteException sqle){
            EasLog.e("SQLiteException ", sqle);
        }catch(SQLException e){
            EasLog.e(" SQLException ", e);
        }
        return taskFoldercursor;
    }
    private int getColorIndex(int color) {
        int[] currentColors = EmailConstants.CALENDAR_COLOR_ARR;
        // A linear search returns the color's position in the color array; an unknown color maps
        // to 0, the same as the first entry.
        for (int i = 0; i < currentColors.length; i++) {
            if (currentColors[i] == color) {
                return i;
            }
        }
        return 0;
    }
    public static boolean insertColor(int accountKey) {
        boolean bret = true;
        String accountName = EasAccount.getEmailAddress(accountKey);
        // Seeding runs once per account; if any color row already exists for the account, true is
        // returned without writing.
        boolean alreadyExist = Util.alreadyExist(EasContext.getContext().getContentResolver(),
                TaskColors.CONTENT_URI, "account_type=\"com.android.exchange\" AND account_name=?",
                new String[] {
                    accountName
                });
        if (alreadyExist) {
            EasLog.e("Task color is aleady exist.");
            return bret;
        }
        ContentValues contentValues = new ContentValues();
        // Uses its own batch, separate from the shared task and folder batches, so executing it
        // applies only these color rows.
        TaskDBOperation ops = new TaskDBOperation();
        int[] colorList = EmailConstants.CALENDAR_COLOR_ARR;
        int index = 1;
        Uri.Builder builder = TaskColors.CONTENT_URI.buildUpon();
        // The account name and type are also passed as query parameters on the insert URI.
        builder.appendQueryParameter("account_name", accountName).appendQueryParameter(
                "account_type", "com.android.exchange");
        contentValues.put("color_type", 0);
        for (int color : colorList) {
            ContentValues cv = new ContentValues(contentValues);
            cv.put("color", color);
            // Indexes start at 1, unlike the zero-based positions from getColorIndex. Example: a
            // color array of three entries gives rows with color_index 1, 2 and 3, each with
            // color_type 0.
            cv.put("color_index", index++);
            ops.newColor(builder.build(), cv);
        }
        bret = ops.execute();
        EasLog.e("Task color insert : " + bret);
        return bret;
    }
}
