/*
 * Queue of read and favorite flag changes the user made in the e-mail app that the server has still
 * to be told of, kept in its provider's table at CONTENT_URI (columns named by MscAdapt:
 * messageKey, messageServerId, accountKey, oldFlagRead, newFlagRead, oldFlagFavorite,
 * newFlagFavorite, mailboxKey).
 */
package com.lge.android.emailcommon.provider;

import android.net.Uri;

public class MessageStateChange {
    public static final String TABLE_NAME = "MessageStateChange";
    public static final Uri CONTENT_URI =
            Uri.parse(EmailContent.CONTENT_URI + "/messageStateChange");
}
