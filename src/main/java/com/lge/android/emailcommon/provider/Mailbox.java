/*
 * The folders of the e-mail app's accounts, kept in its provider's table at CONTENT_URI. Readers
 * take the columns by their position in CONTENT_PROJECTION (see EasMailboxContent's *_COLUMN
 * constants), so the order must not change. getMailboxIdsFromBundle reads the folders a sync
 * request names from the request's extras.
 */
package com.lge.android.emailcommon.provider;

import android.net.Uri;
import android.os.Bundle;

public class Mailbox {

    public static final String TABLE_NAME = "Mailbox";
    public static final String AUTHORITY = EmailContent.AUTHORITY;
    public static final Uri CONTENT_URI = Uri.parse(EmailContent.CONTENT_URI + "/mailbox");

    public static final String[] CONTENT_PROJECTION = new String[] {
            "_id",             // 0
            "displayName",     // 1
            "serverId",        // 2
            "parentServerId",  // 3
            "accountKey",      // 4
            "type",            // 5
            "childId",         // 6
            "syncKey",         // 7
            "syncInterval",    // 8
            "syncTime",        // 9
            "parentKey",       // 10
            "siblingId",       // 11
            "level",           // 12
            "unreadCount",     // 13
            "folderStatus",    // 14
            "syncEnable"       // 15
    };

    /** Extras key of a sync request under which the e-mail app lists the mailbox ids to sync. */
    private static final String SYNC_EXTRA_MAILBOX_IDS = "__mailboxIds__";

    /**
     * The mailbox ids a sync request's extras name, or null when they name none, which means the
     * request is not limited to particular mailboxes.
     */
    public static long[] getMailboxIdsFromBundle(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        return bundle.getLongArray(SYNC_EXTRA_MAILBOX_IDS);
    }
}
