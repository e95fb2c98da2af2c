/*
 * Queue of message moves the user made in the e-mail app that the server has still to be told of,
 * kept in its provider's table at CONTENT_URI (columns named by MsgMoveAdapt: messageKey,
 * messageServerId, accountKey, status, srcFolderKey, dstFolderKey, srcFolderServerId,
 * dstFolderServerId).
 */
package com.lge.android.emailcommon.provider;

import android.net.Uri;

public class MessageMove {
    public static final String TABLE_NAME = "MessageMove";
    public static final Uri CONTENT_URI = Uri.parse(EmailContent.CONTENT_URI + "/messageMove");
}
