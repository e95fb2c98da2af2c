/*
 * Runs Exchange task synchronization as an Android sync adapter. The framework binds the service
 * and receives the binder of one process-wide adapter. Each sync request is filtered by the
 * auto-sync setting and the manual-sync extra. It then refreshes the folder list and folder
 * database and asks the manager to refresh sync settings when folders changed. Last, it gathers
 * collection ids (folders holding dirty tasks on upload, otherwise selected folders) and runs one
 * EasSync per collection until the sync is canceled.
 */
package com.lge.exchange.service;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.lge.exchange.db.adapt.content.TaskContent;
import com.lge.exchange.db.adapt.content.TaskFolder;
import com.lge.exchange.db.adapt.email.EasAccount;
import com.lge.exchange.db.adapt.email.EasMailbox;
import com.lge.exchange.db.adapt.tasks.TaskAdapt;
import com.lge.exchange.log.EasLog;
import com.lge.exchange.operation.manage.ManagerOperation;
import com.lge.exchange.operation.session.EasSync;
import com.lge.exchange.operation.util.TaskFolderSyncer;
import com.lge.exchange.util.Util;
import com.lge.exchangecommon.TaskAppInfo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class TaskSyncAdapterService extends AbstractSyncAdapterService {

    /**
     * Guards the lazy creation below, so concurrent onBind calls end up sharing one adapter.
     */
    private static final Object SYNC_ADAPTER_LOCK = new Object();
    /**
     * Static, so every service instance in the process uses the same adapter. Its autoInitialize
     * value is fixed when it is first created, from whether the task app existed at that moment.
     */
    private static AbstractThreadedSyncAdapter sSyncAdapter = null;

    // Set when the running sync has been canceled
    private volatile boolean mIsCanceled = true;

    @Override
    public IBinder onBind(Intent intent) {
        return getSyncAdapter().getSyncAdapterBinder();
    }

    @Override
    protected AbstractThreadedSyncAdapter getSyncAdapter() {
        synchronized (SYNC_ADAPTER_LOCK) {
            if (sSyncAdapter == null) {
                sSyncAdapter = new SyncAdapterImpl(this, TaskAppInfo.isExistTaskApp(this));
            }
        }
        return sSyncAdapter;
    }

    private class SyncAdapterImpl extends AbstractThreadedSyncAdapter {

        public SyncAdapterImpl(Context context, boolean autoInitialize) {
            // With parallel syncs allowed, the framework may run syncs for different accounts on
            // separate threads at the same time.
            super(context, autoInitialize, true /* allowParallelsyncs */);
            EasLog.d("TaskSync autoInitialize : " + autoInitialize);
        }

        @Override
        public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient cpClient, SyncResult syncResult) {
            // When task sync is disabled, the method returns before reading extras or touching any
            // state.
            if (!TaskAdapt.supportTaskSync) {
                return;
            }
            
            EasLog.d("onPerformSync Start");

            mIsCanceled = false;

            boolean autoSync = ContentResolver.getSyncAutomatically(account, authority);
            boolean forceSync = false;
            boolean metaDataOnly = false;
            boolean upload = false;
            // EAS extra features
            if (extras != null) {
                EasLog.d(extras.toString());
                // A manual request bypasses the auto-sync gate below. metafeedonly limits the run
                // to folder work, and upload marks a sync triggered by local changes.
                forceSync = extras.getBoolean(ContentResolver.SYNC_EXTRAS_MANUAL);
                metaDataOnly = extras.getBoolean("metafeedonly", false);
                upload = extras.getBoolean(ContentResolver.SYNC_EXTRAS_UPLOAD);
            }

            // If sync is turned off and it isn't manual sync, no sync occurs.
            if ((!autoSync) && (!forceSync)) {
                EasLog.d("Only manual sync is approved when turn off Task sync.");
                return;
            }
            
            performSync(autoSync, forceSync, metaDataOnly, upload, authority, account);
            EasLog.i("onPerformSync is finished");
        }

        private void performSync(boolean isAutoSync, boolean isForceSync, boolean isMetaDataOnly, boolean isUpload, String authority, Account account) {
            // The framework account is matched by name; when the resulting EasAccount is invalid,
            // nothing is synced.
            EasAccount easAcct = new EasAccount(account.name);
            if(!easAcct.isValid()) {
                return;
            }

            // && binds tighter than ||, so the folder list is synced on every auto-sync, or on a
            // manual sync without metafeedonly. Example: auto off, manual on, metafeedonly true,
            // so the syncer is skipped; with auto on it runs regardless of metafeedonly.
            if (isForceSync && !isMetaDataOnly || isAutoSync) {
                TaskFolderSyncer taskFolderSyncer =  new TaskFolderSyncer(easAcct);
                taskFolderSyncer.sync();
            }
            
            TaskAdapt.getInstance().EAS_FolderDB_Sync(easAcct, true);

            /* For Background Sync Ping [STR] */
            HashMap<String, Boolean> syncFolderMap = TaskAdapt.getInstance().EAS_SetSyncFolderInfo(easAcct);
            boolean isNeedToCancelPING = false;
            // A null or empty map means no folder changed its sync choice; any entry makes the
            // manager refresh sync settings for this account.
            if (null != syncFolderMap && syncFolderMap.isEmpty() == false) {
                isNeedToCancelPING = true;
            }
            
            if (isNeedToCancelPING) {
                EasLog.i("setFolderSyncEnable :: PING CMD is triggered from Task App UI !!!");
                ManagerOperation managerOperation = new ManagerOperation(easAcct.id);
                managerOperation.refreshSyncSettings();
            }
            /* For Background Sync Ping [END] */

            if(isMetaDataOnly) {
                EasLog.i("Skip sync because metafeedonly is true.");
                return;
            }

            if(isUpload) {
                EasLog.d("performSync need to check change!!! ");
                // An upload request with no local changes cancels the pending sync and returns, so
                // no collection is contacted.
                boolean isChange = TaskAdapt.getInstance().isChagedDB(easAcct);
                if(!isChange) {
                    EasLog.i("performSync will be End.");
                    ContentResolver.cancelSync(account, authority);
                    return;
                }
            }
                        
            doMailboxSync(isUpload, easAcct);
        }

        private void doMailboxSync(boolean isUpload, EasAccount easAcct) {
            // A HashSet removes duplicates, so several dirty tasks in one folder cause a single
            // sync of that folder; iteration order is unspecified.
            HashSet<String> collectionIds = getCollectionIdsToSync(easAcct.emailAddress, isUpload);
            for(String collectionId : collectionIds) {
                if (mIsCanceled || mCanceledThreads.contains(Thread.currentThread())) {
                    EasLog.d("Subsequent operation has been canceled");
                    break;
                }
                syncOneMailbox(easAcct.id, collectionId);
            }
        }

        private HashSet<String> getCollectionIdsToSync(String emailAddress, boolean isUpload) {
            ContentResolver cr = this.getContext().getContentResolver();
            Cursor cursor = null;
            HashSet<String> collectionIds = new HashSet<String>();
            try {
                // Select by account type and name as the content provider enforces.
                if (isUpload) { // dirty records
                    // Upload mode selects the folder ids of dirty tasks for this account, skipping
                    // folder ids that contain "tmp".
                    cursor = cr.query(TaskContent.Task.CONTENT_URI, new String[] { "tfolderid" },
                            "taccounttype=\"com.android.exchange\"" +
                            " and taccountname =? and tdirty = 1 and tfolderid not like '%tmp%'",
                            new String[] { emailAddress }, null);
                } else { // no dirty folder
                    // Otherwise it selects the server ids of this account's folders whose
                    // fsyncchoic is 0 and whose fdirty is NULL.
                    cursor = cr.query(TaskFolder.CONTENT_URI, new String[] { "fserverid" },
                            "fsyncchoic = 0 and fdirty IS NULL " +
                            "and faccounttype=\"com.android.exchange\"" +
                            " and faccountname =?",
                            new String[] { emailAddress }, null);
                }

                // A null cursor or zero rows gives an empty set, so doMailboxSync syncs nothing.
                if (cursor == null) {
                    return collectionIds;
                }

                if (cursor.getCount() <= 0) {
                    return collectionIds;
                }

                while (cursor.moveToNext()) {
                    collectionIds.add(cursor.getString(0));
                }

            } catch (SQLiteFullException sqlfe) {
                // Any failure during the query or the read is logged, and the ids gathered so far
                // are returned; the finally block closes the cursor on every path.
                EasLog.e("SQLiteFullException", sqlfe);
            } catch (SQLiteException sqle) {
                EasLog.e("SQLiteException", sqle);
            } catch (SQLException e) {
                EasLog.e("SQLException", e);
            } catch (Exception e) {
                EasLog.e("Exception", e);
            } finally {
                Util.closeCursor(cursor);
            }

            return collectionIds;
        }

        private void syncOneMailbox(int accountId, String collectionID) {
            // Null or empty ids, such as a NULL column value, are skipped without a sync.
            if (!TextUtils.isEmpty(collectionID)) {
                EasLog.i("Task Full Sync for mailbox " + collectionID);
                EasMailbox mailBox = new EasMailbox(accountId,collectionID);
                EasSync easSync = new EasSync(mailBox,false);
                easSync.doBoxSync(null);
            }
        }

        @Override
        public void onSyncCanceled() {
            EasLog.d("Sync has been canceled for TaskSync");
            mIsCanceled = true;
        }

        @Override
        public void onSyncCanceled(final Thread thread) {
            EasLog.d("Sync has been canceled for TaskSync [Multi-thread]");
            mCanceledThreads.add(thread);
        }
    }
}
