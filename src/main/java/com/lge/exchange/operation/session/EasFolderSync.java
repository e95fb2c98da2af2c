/*
 * Runs either the initial sync or a folder hierarchy sync for one account. doFolderSync records
 * which kind was asked for and then calls the inherited performOperation with the caller's
 * SyncResult; the getEvent override reads that flag to pick the request code.
 */
package com.lge.exchange.operation.session;

import android.content.SyncResult;

import com.lge.exchange.data.EventData;
import com.lge.exchange.db.adapt.email.EasAccount;
import com.lge.exchange.jni.data.EASRequestCode;
import com.lge.exchange.jni.data.EasResponseCode;
import com.lge.exchange.log.EasLog;

public class EasFolderSync extends EasOperation {

    public static final int RESULT_OK = 1;

    public static final int RESULT_WRONG_OPERATION = 2;

    public static boolean debuggingMode = false;

    public static boolean nonInitialSync = false;

    private boolean mIsInitialSync = false;

    private final EasAccount mAccount;

    public EasFolderSync(EasAccount account) {
        super(account.id);
        this.mAccount = account;
    }

    public EasResponseCode doFolderSync(boolean isInitialSync, SyncResult syncResult) {
        // The flag must be set before performOperation, because getEvent reads it to choose the
        // request code.
        this.mIsInitialSync = isInitialSync;
        EasLog.d("Performing sync for account " + mAccount.emailAddress);
        return performOperation(syncResult, null);
    }

    @Override
    protected EventData getEvent() {
        EventData event = new EventData();

        // true selects EAS_REQ_START_INITIALSYNC, false the ordinary EAS_REQ_START_FOLDERSYNC; the
        // field starts false, so a folder sync is the default.
        if (this.mIsInitialSync) {
            event.setReqCode(EASRequestCode.EAS_REQ_START_INITIALSYNC);
        } else {
            event.setReqCode(EASRequestCode.EAS_REQ_START_FOLDERSYNC);
        }

        return event;
    }

}
