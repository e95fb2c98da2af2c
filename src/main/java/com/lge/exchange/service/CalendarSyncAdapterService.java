/*
 * Runs the Exchange calendar sync when the Android sync framework calls this service.
 * onPerformSync reads the request extras and goes on only if auto-sync is on or "force" is set.
 * performSync then does one of two things: it runs a folder-only sync, or it walks each
 * calendar-type mailbox of the account, creating any missing calendar, sending pending meeting
 * items and running a box sync. One adapter is shared by every service instance and is built
 * lazily under a static lock. onSyncCanceled() clears mSyncable, onSyncCanceled(Thread) marks that
 * sync's thread, and the mailbox loop checks both before each mailbox.
 */
package com.lge.exchange.service;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SyncResult;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.os.Bundle;

import com.lge.android.emailcommon.service.EmailServiceStatus;
import com.lge.exchange.context.EasContext;
import com.lge.exchange.controller.EasResponseConverter;
import com.lge.exchange.db.adapt.calendar.CalendarAdapt;
import com.lge.exchange.db.adapt.content.CPAvailableContent;
import com.lge.exchange.db.adapt.content.CalendarContent;
import com.lge.exchange.db.adapt.email.EasAccount;
import com.lge.exchange.db.adapt.email.EasMailbox;
import com.lge.exchange.db.adapt.util.CPAvailable;
import com.lge.exchange.jni.data.EasResponseCode;
import com.lge.exchange.log.EasLog;
import com.lge.exchange.operation.session.EasSync;
import com.lge.exchange.operation.util.CalendarFolderSyncer;
import com.lge.exchange.operation.util.MeetingHandler;
import com.lge.exchange.util.Util;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Sync adapter service for the Calendar contract
 */
public class CalendarSyncAdapterService extends AbstractSyncAdapterService {

    /**
     * Guards the lazy creation of sSyncAdapter, so concurrent getSyncAdapter calls build only one
     * adapter.
     */
    private static final Object SYNC_ADAPTER_LOCK = new Object();
    /**
     * Static, so one SyncAdapterImpl serves all instances of this service; it is an inner class
     * bound to the service instance that first created it.
     */
    private static AbstractThreadedSyncAdapter sSyncAdapter = null;
    /**
     * Cancellation flag for the non-parallel cancel path: onPerformSync sets it to true,
     * onSyncCanceled() sets it to false, and the mailbox loop reads it.
     */
    private volatile boolean mSyncable = true; 

    @Override
    protected AbstractThreadedSyncAdapter getSyncAdapter() {
        EasLog.d("getSyncAdapter");
        synchronized (SYNC_ADAPTER_LOCK) {
            if (sSyncAdapter == null) {
                sSyncAdapter = new SyncAdapterImpl(this);
            }
        }
        return sSyncAdapter;
    }

    private class SyncAdapterImpl extends AbstractThreadedSyncAdapter {

        public SyncAdapterImpl(Context context) {
            // The flags are autoInitialize and allowParallelSyncs; with parallel syncs allowed,
            // the framework cancels a sync through onSyncCanceled(Thread).
            super(context, true, true);
        }

        @Override
        public void onPerformSync(Account acct, Bundle extra, String authority,
                ContentProviderClient provider, SyncResult syncResult) {

            EasLog.d("onPerformSync Start");
            // Reset at the start of each run so that a cancel from an earlier run does not stop
            // this one at once.
            mSyncable = true;
            final boolean syncAuto = ContentResolver.getSyncAutomatically(acct, authority);
            boolean syncForce = false;
            boolean performFullFolderSyncOnly = false; 
            boolean isUploadOperation = false;
            // With no extras, all three flags stay false, so a sync with auto-sync off returns
            // without doing anything.
            if (extra != null) {
                EasLog.d("extra : " + extra.toString());
                syncForce = extra.getBoolean("force");
                // When "metafeedonly" is set, only the calendar folders are synced and the
                // per-mailbox sync is skipped.
                performFullFolderSyncOnly = extra.getBoolean("metafeedonly", false);
                // An upload request narrows the calendar query to changed calendars and prevents
                // insertOmittedBox from running.
                isUploadOperation = extra.getBoolean(ContentResolver.SYNC_EXTRAS_UPLOAD);
            }

            /*
             * check the parameters for whether or not to perform sync operation. 
             * Only syncAuto or syncForce is true, sync operation can be performed.
             */
            if (!syncAuto && !syncForce) {
                EasLog.d("Only manual sync is approved when turn off Calendar sync.");
                return;
            }

            performSync(syncAuto, syncForce, performFullFolderSyncOnly, isUploadOperation,
                    authority, acct);

            EasLog.d("onPerformSync is finished");
        }


        private void performSync(boolean syncAuto, boolean syncForce,
                boolean performFullFolderSyncOnly, boolean isUploadOperation, String authority,
                Account acct) {
            EasAccount account = new EasAccount(acct.name);

            // An invalid account or an unavailable calendar provider ends the sync with nothing
            // done.
            if (!account.isValid()
                    || (CPAvailable.isCalendarCPAvailable() != CPAvailableContent.CP_AVAILABLE)) {
                return;
            }

            if (performFullFolderSyncOnly) {
                CalendarFolderSyncer calendarFolderSyncer = new CalendarFolderSyncer(account);
                calendarFolderSyncer.sync();
            } else {
                // Holds the _sync_id of each calendar already in the provider for this account, or
                // only the changed ones when uploading.
                HashSet<String> calendarServerIdsToSync = getCalendarServerIdsToSync(acct.name,
                        isUploadOperation);
                ArrayList<String> mailboxServerIds = getMailboxServerIds(account.id);

                for (String mailboxServerId : mailboxServerIds) {
                    // Checked once per mailbox, so a cancel takes effect between mailboxes; a
                    // doBoxSync already running finishes first.
                    if (mSyncable == false
                            || mCanceledThreads.contains(Thread.currentThread())) {
                        EasLog.d("Subsequent operation has been canceled");
                        return;
                    }
                    EasMailbox mailbox = new EasMailbox(account.id, mailboxServerId);
                    if (!mailbox.isValidMailbox()) {
                        continue;
                    }
                    
                    // In upload mode the set holds only changed calendars, so a missing id does
                    // not mean the calendar is absent, and no calendar is created.
                    if (!calendarServerIdsToSync.contains(mailboxServerId) && !isUploadOperation) {
                        insertOmittedBox(mailbox);
                    }
                    // Runs after the calendar check, so a mailbox with syncEnable other than 1
                    // still gets its calendar created but is not synced.
                    if (mailbox.syncEnable != 1) {
                        continue;
                    }

                    MeetingHandler meetingHandler = new MeetingHandler(acct.name, mailboxServerId);
                    // Pending meeting items for this mailbox are sent before its box sync.
                    meetingHandler.sendMeetingIfNeeded();

                    EasSync calendarSync = new EasSync(mailbox, false);
                    // Given null, so this sync adds nothing to the framework's SyncResult.
                    EasResponseCode respCode = calendarSync.doBoxSync(null);
                    if (respCode == EasResponseCode.EAS_RESP_SESSION_SUCCESSFUL) {
                        continue;
                    }

                    EasResponseConverter result = new EasResponseConverter(respCode);
                    // For codes that need account-level handling, the error detail is recorded
                    // against the account.
                    if (result.isNecessaryCommonResp()) {
                        EmailServiceStatus.processCommonError(EasContext.getContext()
                                .getContentResolver(), account.id, result.getErrorDetail());
                    }

                    // Mailbox-full and auth failures stop the whole run; any other failure moves
                    // on to the next mailbox.
                    if (respCode == EasResponseCode.EAS_RESP_SERVER_MAILBOX_FULL
                            || respCode == EasResponseCode.EAS_RESP_AUTH_FAIL) {
                        return;
                    }
                }
            }
        }

        /**
         * If a query throws, the error is logged and the set is returned partly filled or empty;
         * an empty set in non-upload mode makes every valid mailbox go through insertOmittedBox.
         */
        private HashSet<String> getCalendarServerIdsToSync(String accountName, boolean isUpload) {
            HashSet<String> calendarServerIdSet = new HashSet<String>();
            Context context = getContext();
            ContentResolver cr = context.getContentResolver();

            Cursor c = null;

            try {
                if (isUpload) {
                    // Upload mode reads the calendar view and keeps rows where dirty=1 or
                    // sync_data1=1.
                    c = cr.query(CalendarContent.View.CONTENT_URI, new String[] {
                        "_sync_id"
                    },
                            "account_type=\"com.android.exchange\" AND account_name=?"
                                    + " AND (dirty=1 OR sync_data1=1)", new String[] {
                                accountName
                            }, null);
                } else {
                    c = cr.query(CalendarContent.CalendarsTable.CONTENT_URI, new String[] {
                        "_sync_id"
                    },
                            "account_type=\"com.android.exchange\" AND account_name=?", new String[] {
                                accountName
                            }, null);
                }

                // moveToNext starts from before the first row, so every row is added; a null or
                // empty cursor leaves the set empty.
                if (c != null && c.getCount() > 0) {
                    while (c.moveToNext()) {
                        calendarServerIdSet.add(c.getString(0));
                    }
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
                // Runs on every path, including the exceptions caught above.
                Util.closeCursor(c);
            }
            return calendarServerIdSet;
        }

        /**
         * Returns the serverId of each matching mailbox for the account; the list is empty when
         * the cursor is null or empty, or partial if reading throws.
         */
        private ArrayList<String> getMailboxServerIds(int accountId) {
            ArrayList<String> mailboxServerIdList = new ArrayList<String>();

            Cursor c = null;
            try {
                // Mailbox types holding calendar data
                c = EasMailbox.getCursorByTypes(new String[] {
                        "serverId"
                }, accountId, new int[] {
                        8, 13
                });
                if (c == null || c.getCount() <= 0) {
                    // This early return still closes the cursor through the finally block.
                    return mailboxServerIdList;
                }
                while (c.moveToNext()) {
                    mailboxServerIdList.add(c.getString(0));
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

            return mailboxServerIdList;
        }

        /*
         * Inserts a calendar for a mailbox that has no calendar in the provider yet
         * and resets the mailbox's sync key so that it is synced from the start.
         */
        private void insertOmittedBox(EasMailbox mailbox) {
            CalendarAdapt.getInstance().insertCalendar(mailbox);
            ContentValues cv = new ContentValues();
            cv.put("syncKey", "0");
            EasMailbox.updateMailbox(mailbox.accountKey, mailbox.serverId, cv);
        }

        @Override
        public void onSyncCanceled() {
            EasLog.d("Sync has been canceled for CalendarSync");
            // Only clears the flag; performSync stops when it next checks the flag at the top of
            // its loop.
            mSyncable = false; 
        }

        @Override
        public void onSyncCanceled(Thread thread) {
            EasLog.d("Sync has been canceled for CalendarSync [Multi-thread]");
            mCanceledThreads.add(thread);
        }
    }

}
