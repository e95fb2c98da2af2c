/*
 * One account of the e-mail app, as kept in its provider's table at CONTENT_URI. Readers take the
 * columns by their position in CONTENT_PROJECTION (4 is the receive HostAuth key, 5 the send one,
 * 7 the protocol version), so the order must not change. The table also has an accountType column
 * ("1" for Exchange mail accounts) and an EASLoginComplete column, which readers select by name.
 * sCONTENT_URI_EAS_RECENTUSED_MAILADDRESS is the per-account cache of recently used addresses
 * (accountID, serverID, emailAddress, displayName, weightedRank, alias).
 */
package com.lge.android.emailcommon.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public final class Account extends EmailContent {

    public static final String TABLE_NAME = "Account";
    public static final Uri CONTENT_URI = Uri.parse(EmailContent.CONTENT_URI + "/account");
    public static final Uri sCONTENT_URI_EAS_RECENTUSED_MAILADDRESS =
            Uri.parse(EmailContent.CONTENT_URI + "/easRecentUsedMailAddress");

    public static final String[] CONTENT_PROJECTION = new String[] {
            "_id",              // 0
            "displayName",      // 1
            "emailAddress",     // 2
            "syncKey",          // 3
            "hostAuthKeyRecv",  // 4
            "hostAuthKeySend",  // 5
            "senderName",       // 6
            "protocolVersion"   // 7
    };

    private static final int CONTENT_ID_COLUMN = 0;
    private static final int CONTENT_DISPLAY_NAME_COLUMN = 1;
    private static final int CONTENT_EMAIL_ADDRESS_COLUMN = 2;
    private static final int CONTENT_SYNC_KEY_COLUMN = 3;
    private static final int CONTENT_HOST_AUTH_KEY_RECV_COLUMN = 4;
    private static final int CONTENT_HOST_AUTH_KEY_SEND_COLUMN = 5;
    private static final int CONTENT_SENDER_NAME_COLUMN = 6;
    private static final int CONTENT_PROTOCOL_VERSION_COLUMN = 7;

    public String mDisplayName;
    public String mEmailAddress;
    public String mSyncKey;
    public long mHostAuthKeyRecv;
    public long mHostAuthKeySend;
    public String mSenderName;
    public int mProtocolVersion;

    public Account() {
        mBaseUri = CONTENT_URI;
    }

    /** The account with row id id, or null when there is none. */
    public static Account restoreAccountWithId(Context context, long id) {
        return EmailContent.restoreContentWithId(context, Account.class, Account.CONTENT_URI,
                Account.CONTENT_PROJECTION, id);
    }

    @Override
    public void restore(Cursor cursor) {
        mBaseUri = CONTENT_URI;
        mId = cursor.getLong(CONTENT_ID_COLUMN);
        mDisplayName = cursor.getString(CONTENT_DISPLAY_NAME_COLUMN);
        mEmailAddress = cursor.getString(CONTENT_EMAIL_ADDRESS_COLUMN);
        mSyncKey = cursor.getString(CONTENT_SYNC_KEY_COLUMN);
        mHostAuthKeyRecv = cursor.getLong(CONTENT_HOST_AUTH_KEY_RECV_COLUMN);
        mHostAuthKeySend = cursor.getLong(CONTENT_HOST_AUTH_KEY_SEND_COLUMN);
        mSenderName = cursor.getString(CONTENT_SENDER_NAME_COLUMN);
        mProtocolVersion = cursor.getInt(CONTENT_PROTOCOL_VERSION_COLUMN);
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("displayName", mDisplayName);
        values.put("emailAddress", mEmailAddress);
        values.put("syncKey", mSyncKey);
        values.put("hostAuthKeyRecv", mHostAuthKeyRecv);
        values.put("hostAuthKeySend", mHostAuthKeySend);
        values.put("senderName", mSenderName);
        values.put("protocolVersion", mProtocolVersion);
        return values;
    }
}
