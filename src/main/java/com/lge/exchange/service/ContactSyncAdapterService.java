/*
 * Runs the Exchange contacts sync for the Android sync framework. onBind hands every caller the
 * binder of one shared, lazily built adapter. onPerformSync checks the account and the contacts
 * provider, then goes on only if auto-sync is on or "force" is set. For an upload request,
 * performSync first looks for dirty raw contacts and then dirty groups, and returns if there are
 * none. Otherwise it syncs each contact-type mailbox through EasSync, passing the framework's
 * SyncResult, and checks the cancellation flag between mailboxes.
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
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.ContactsContract;

import com.lge.exchange.db.adapt.content.CPAvailableContent;
import com.lge.exchange.db.adapt.email.EasAccount;
import com.lge.exchange.db.adapt.email.EasMailbox;
import com.lge.exchange.db.adapt.util.CPAvailable;
import com.lge.exchange.log.EasLog;
import com.lge.exchange.operation.session.EasSync;
import com.lge.exchange.util.Util;

public class ContactSyncAdapterService extends AbstractSyncAdapterService {

    /**
     * Makes sure concurrent getSyncAdapter calls create only one SyncAdapterImpl.
     */
    private static final Object SYNC_ADAPTER_LOCK = new Object();

    private static AbstractThreadedSyncAdapter sSyncAdapter = null;
    /**
     * Cancellation flag: set to true when onPerformSync starts, set to false by onSyncCanceled(),
     * and checked before each mailbox.
     */
    public volatile boolean mSyncable = true;
    /**
     * The mailbox being synced; it is replaced for each mailbox and still holds the last one after
     * the loop.
     */
    public EasMailbox mMailBox;
     
    @Override
    public IBinder onBind(Intent intent) {
        IBinder ret = null;
        // Every bind returns the binder of the same shared adapter.
        ret = getSyncAdapter().getSyncAdapterBinder();
        return ret;
    }

    @Override
    protected AbstractThreadedSyncAdapter getSyncAdapter() {
        synchronized (SYNC_ADAPTER_LOCK) {
            if (sSyncAdapter == null) {
                sSyncAdapter = new SyncAdapterImpl(this);
            }
        }
        return sSyncAdapter;
    }

    private class SyncAdapterImpl extends AbstractThreadedSyncAdapter {

        public SyncAdapterImpl(Context context) {
            super(context, true, true);
        }

        /**
         * Counts rows with DIRTY=1 at the given URI; a query error is logged and leaves the count
         * at 0, so it reads as "no changes".
         */
        private boolean hasDirtyRows(ContentResolver cr, Uri uri) {
            Cursor c = null;
            int count = 0;
            try {
                c = cr.query(uri, new String[] {
                    ContactsContract.RawContacts._ID
                }, ContactsContract.RawContacts.DIRTY + "=1", null, null);
                if (c != null) {
                    count = c.getCount();
                }
            } catch (SQLiteFullException sqlfe) {
                EasLog.e("SQLiteFullException", sqlfe);
            } catch (SQLiteException sqle) {
                EasLog.e("SQLiteException", sqle);
            } catch (SQLException e) {
                EasLog.e("SQLException", e);
            } catch (Exception e) {
                EasLog.e("Exception", e);
            } finally {
                Util.closeCursor(c);
            }
            return count > 0;
        }

        @Override
        public void onPerformSync(Account acct, Bundle extra, String authority,
                ContentProviderClient provider, SyncResult syncResult) {
            EasLog.d("onPerformSync");
            // Reset so that a cancel from an earlier sync does not stop this one.
            mSyncable = true;
            EasAccount account = new EasAccount(acct.name);

            // An invalid account or an unavailable contacts provider ends the sync before any
            // extras are read.
            if (!account.isValid()
                    || (CPAvailable.isContactsCPAvailable() != CPAvailableContent.CP_AVAILABLE)) {
                return;
            }

            final boolean syncAuto = ContentResolver.getSyncAutomatically(acct, authority);

            boolean syncForce = false;
            boolean isUploadOperation = false;
            if (extra != null) {
                EasLog.d("extra : " + extra.toString());
                syncForce = extra.getBoolean("force");
                isUploadOperation = extra.getBoolean(ContentResolver.SYNC_EXTRAS_UPLOAD);
            }

            /*
             * check the parameters for whether or not to perform sync operation. 
             * Only syncAuto or syncForce is true, sync operation can be performed.
             */
            if (!syncAuto && !syncForce) {
                EasLog.d("Only manual sync is approved when turn off Contacts sync.");
                return;
            }

            performSync(account, syncResult, isUploadOperation);

            EasLog.d("onPerformSync is finished");
        }

        private void performSync(EasAccount account, SyncResult syncResult,
                boolean isUploadOperation) {

            Context context = getContext();
            ContentResolver cr = context.getContentResolver();
            // The dirty-row check applies only to upload requests; other requests always go on to
            // the mailbox sync.
            if (isUploadOperation) {
                boolean dirty = false;
                // Find the dirty rows
                Uri realRaw = ContactsContract.RawContacts.CONTENT_URI.buildUpon().appendQueryParameter(
                        ContactsContract.RawContacts.ACCOUNT_NAME, account.emailAddress).appendQueryParameter(
                        ContactsContract.RawContacts.ACCOUNT_TYPE, "com.android.exchange").build();
                dirty = hasDirtyRows(cr, realRaw);

                // If no dirty rows in contacts, check groups
                if (!dirty) {
                    Uri realGroups = ContactsContract.Groups.CONTENT_URI.buildUpon().appendQueryParameter(
                            ContactsContract.Groups.ACCOUNT_NAME, account.emailAddress).appendQueryParameter(
                            ContactsContract.Groups.ACCOUNT_TYPE, "com.android.exchange").build();
                    dirty = hasDirtyRows(cr, realGroups);
                }

                // If no dirty rows in groups either, we're finished
                if (!dirty) {
                    EasLog.d("No changes for " + account.emailAddress);
                    return;
                }
            }

            Cursor c = null;
            try {
                // Mailbox types holding contact data
                c = EasMailbox.getCursorByTypes(new String[] {
                        "_id"
                }, account.id, new int[] {
                        9, 14
                });
                // A null cursor ends the sync; an empty one skips the loop, because isAfterLast is
                // then true after moveToFirst.
                if (null == c) {
                    EasLog.e("Contact cursor is null!!");
                    return;
                }
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    // Checked before each mailbox, so a cancel stops the loop between mailboxes
                    // and never during doBoxSync.
                    if (mSyncable == false
                            || mCanceledThreads.contains(Thread.currentThread())) {
                        EasLog.e("mSyncable is false!!");
                        return;
                    }

                    int mailBoxKey = c.getInt(0);
                    // Rows whose _id is -1 are skipped.
                    if (mailBoxKey != -1) {
                        mMailBox = new EasMailbox(mailBoxKey);
                        final EasSync contactSync = new EasSync(mMailBox, false);
                        // The result code is ignored, so each mailbox is tried whatever the
                        // previous one returned; sync counts go to the framework's syncResult.
                        contactSync.doBoxSync(syncResult);
                    }
                    c.moveToNext();
                }

            } catch (SQLiteFullException sqlfe) {
                EasLog.e("SQLiteFullException", sqlfe);
                syncResult.databaseError = true;
            } catch (SQLiteException sqle) {
                EasLog.e("SQLiteException", sqle);
                syncResult.databaseError = true;
            } catch (SQLException e) {
                EasLog.e("SQLException", e);
                syncResult.databaseError = true;
            } catch (Exception e) {
                EasLog.e("Exception", e);
                syncResult.stats.numIoExceptions++;
            } finally {
                Util.closeCursor(c);
            }
        }

        @Override
        public void onSyncCanceled() {
            EasLog.d("Sync has been canceled for ContactSync");
            mSyncable = false;
        }

        @Override
        public void onSyncCanceled(Thread thread) {
            EasLog.d("Sync has been canceled for ContactSync [Multi-thread]");
            // Used for cancels of parallel syncs; only the canceled sync's thread is marked, so
            // it stops at its next check and a later reset of mSyncable does not resume it.
            mCanceledThreads.add(thread);
        }

    }

}
