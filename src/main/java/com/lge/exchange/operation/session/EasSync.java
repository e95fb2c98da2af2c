/*
 * Syncs one mailbox, either upload-only or full, picking the request family from the mailbox type.
 * getEvent builds the request with cancel data keyed by the mailbox id, and doBoxSync runs it,
 * clears moved emails after success and always drops the cancel registration.
 */
package com.lge.exchange.operation.session;

import android.content.SyncResult;

import com.lge.emailcommon.data.CancelOperation;
import com.lge.exchange.controller.UpsyncManager;
import com.lge.exchange.data.EventData;
import com.lge.exchange.db.adapt.email.EasMailbox;
import com.lge.exchange.jni.data.EASRequestCode;
import com.lge.exchange.jni.data.EasResponseCode;
import com.lge.exchange.log.EasLog;

/**
 * Sync mailbox
 */
public class EasSync extends EasOperation {
    /**
     * When true, the upsync variant of each request code is chosen instead of the full sync.
     */
    private final boolean mIsUpsyncOnly;
    private final EasMailbox mMailbox;

    public EasSync(EasMailbox mailbox, boolean isUpsyncOnly) {
        super(mailbox.accountKey);
        mMailbox = mailbox;
        mIsUpsyncOnly = isUpsyncOnly;
    }

    /**
     * process sync operation for mailbox
     * @param syncResult
     * @return response result
     */
    public EasResponseCode doBoxSync(final SyncResult syncResult) {

        // Moved-email cleanup for this mailbox's server id happens only on success; the cancel
        // entry, keyed by the mailbox id string set in getEvent, is removed on every result.
        EasResponseCode runResult = performOperation(syncResult, null);

        if (runResult == EasResponseCode.EAS_RESP_SESSION_SUCCESSFUL) {
            UpsyncManager.removeMovedEmails(mAccountKey, mMailbox.serverId);
        }
        removeFromRequectMapForCancel(CancelOperation.CancelType.REQUEST_MAIL_FULLSYNC_CANCEL,Integer.toString(mMailbox.id));
        return runResult;
    }

    @Override
    protected EventData getEvent() {
        EventData event = new EventData();

        // A mailbox without a server id yields a null event and no request code.
        if (mMailbox.serverId == null) {
            EasLog.e("mServerId is null");
            event = null;
        } else {
            event.setServerId(mMailbox.serverId);
            // Types 8 and 13 get calendar codes, 7 and 15 task codes, 9 and 14 contact codes, and
            // every other type email codes. Example: type 14 with mIsUpsyncOnly false gives
            // EAS_REQ_START_FULLSYNC_CONTACT.
            switch (mMailbox.type) {
                case 8:
                case 13:
                    if (mIsUpsyncOnly) {
                        event.setReqCode(EASRequestCode.EAS_REQ_START_UPSYNC_CALENDAR);
                    } else {
                        event.setReqCode(EASRequestCode.EAS_REQ_START_FULLSYNC_CALENDAR);
                    }
                    break;

                case 7:
                case 15:
                    if (mIsUpsyncOnly) {
                        event.setReqCode(EASRequestCode.EAS_REQ_START_UPSYNC_TASK);
                    } else {
                        event.setReqCode(EASRequestCode.EAS_REQ_START_FULLSYNC_TASK);
                    }
                    break;

                case 9:
                case 14:
                    if (mIsUpsyncOnly) {
                        event.setReqCode(EASRequestCode.EAS_REQ_START_UPSYNC_CONTACT);
                    } else {
                        event.setReqCode(EASRequestCode.EAS_REQ_START_FULLSYNC_CONTACT);
                    }
                    break;

                default:
                    if (mIsUpsyncOnly) {
                        event.setReqCode(EASRequestCode.EAS_REQ_START_UPSYNC_EMAIL);
                    } else {
                        event.setReqCode(EASRequestCode.EAS_REQ_START_FULLSYNC_EMAIL);
                    }
                    break;
            }

            event.setCalcelAvailable(true);
            event.setCanceltype(CancelOperation.CancelType.REQUEST_MAIL_FULLSYNC_CANCEL);
            event.setCancelId(Integer.toString(mMailbox.id));
        }

        return event;
    }
}
