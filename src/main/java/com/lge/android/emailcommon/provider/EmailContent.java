/*
 * Base of the row classes kept by the e-mail app's provider (authority com.lge.email.provider), and
 * home of the provider's message, body and attachment tables. A row object remembers the table URI
 * it belongs to (mBaseUri) and its row id (mId, NOT_SAVED until the row is written or read);
 * subclasses turn their fields into ContentValues with toContentValues and read them back from a
 * cursor with restore. restoreContentWithId reads one row through "<table uri>/<id>" and hands the
 * cursor to a new instance's restore, so the projection passed must be the one that restore's
 * column indexes follow. Every *_PROJECTION below fixes column positions that readers elsewhere
 * use by number, so its order must not change. init fills in the table URIs that are built at run
 * time rather than at class load.
 */
package com.lge.android.emailcommon.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

public abstract class EmailContent {

    public static final String AUTHORITY = "com.lge.email.provider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    public static final long NOT_SAVED = -1;

    /** The table URI this row belongs to. */
    public Uri mBaseUri;
    /** Row id, NOT_SAVED until the row is saved or restored. */
    public long mId = NOT_SAVED;

    /**
     * Builds the table URIs that hang off CONTENT_URI at run time. It can run more than once.
     */
    public static synchronized void init() {
        AccountSettings.initAccountSettings();
        Credential.initCredential();
    }

    /** The values to write for this row; the row id is not among them. */
    public abstract ContentValues toContentValues();

    /** Reads this row's fields from the cursor's current row. */
    public abstract void restore(Cursor cursor);

    /**
     * Inserts this row into mBaseUri and takes the new id from the returned URI. A row that is
     * already saved is not inserted twice.
     */
    public Uri save(Context context) {
        if (mId != NOT_SAVED) {
            throw new UnsupportedOperationException();
        }
        Uri res = context.getContentResolver().insert(mBaseUri, toContentValues());
        if (res != null) {
            mId = ContentUris.parseId(res);
        }
        return res;
    }

    /** Updates row id of the table at baseUri; returns the number of rows changed. */
    public static int update(Context context, Uri baseUri, long id, ContentValues contentValues) {
        return context.getContentResolver()
                .update(ContentUris.withAppendedId(baseUri, id), contentValues, null, null);
    }

    /** Deletes row id of the table at baseUri; returns the number of rows removed. */
    public static int delete(Context context, Uri baseUri, long id) {
        return context.getContentResolver()
                .delete(ContentUris.withAppendedId(baseUri, id), null, null);
    }

    /**
     * Reads row id of the table at contentUri with the given projection into a new instance of
     * klass. Returns null when there is no such row or the provider gives no cursor.
     */
    public static <T extends EmailContent> T restoreContentWithId(Context context,
            Class<T> klass, Uri contentUri, String[] contentProjection, long id) {
        Uri u = ContentUris.withAppendedId(contentUri, id);
        Cursor c = context.getContentResolver().query(u, contentProjection, null, null, null);
        if (c == null) {
            return null;
        }
        try {
            if (c.moveToFirst()) {
                return getContent(c, klass);
            }
            return null;
        } finally {
            c.close();
        }
    }

    private static <T extends EmailContent> T getContent(Cursor cursor, Class<T> klass) {
        try {
            T content = klass.getDeclaredConstructor().newInstance();
            content.restore(cursor);
            return content;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + klass.getName(), e);
        }
    }

    /**
     * Columns of the per-account options table; AccountSettings names them as literals in its
     * projection, toContentValues and restore.
     */
    public interface AccountSettingsColumns {
    }

    /**
     * One mail message. The list columns (from, to, cc, bcc, reply-to) hold packed address
     * strings; messageStatus is a bit set whose bits the sync code defines (0x10 attachment, 0x400
     * and 0x800 receipt requests, ...). mAttachments is not stored with the row: it is filled by
     * code that builds the attachments of a message in memory.
     */
    public static final class Message extends EmailContent {
        public static final String TABLE_NAME = "Message";
        public static final Uri CONTENT_URI = Uri.parse(EmailContent.CONTENT_URI + "/message");
        /** Rows of messages the user deleted that the server has still to be told of. */
        public static final Uri DELETED_CONTENT_URI =
                Uri.parse(EmailContent.CONTENT_URI + "/deletedMessage");
        /**
         * Deletes one message given as ".../<account id>/<message id>", so a message is removed
         * only from the account it belongs to.
         */
        public static final Uri sCONTENT_URI_MESSAGE_ID_WITH_ACCOUNT_ID =
                Uri.parse(EmailContent.CONTENT_URI + "/messageIdWithAccountId");

        /**
         * Positions are read by number elsewhere (the sync code's *_COLUMN constants and the
         * CONTENT_*_COLUMN constants below), so entries may only be appended.
         */
        public static final String[] CONTENT_PROJECTION = new String[] {
                "_id",                  // 0
                "syncServerId",         // 1
                "messageId",            // 2
                "timeStamp",            // 3
                "subject",              // 4
                "snippet",              // 5
                "flagLoaded",           // 6
                "flags",                // 7
                "prefixSubject",        // 8
                "mailboxKey",           // 9
                "accountKey",           // 10
                "fromList",             // 11
                "fromAddress",          // 12
                "decodedFrom",          // 13
                "toList",               // 14
                "decodedTo",            // 15
                "replyToList",          // 16
                "TOCount",              // 17
                "ccList",               // 18
                "decodedCc",            // 19
                "bccList",              // 20
                "CCCount",              // 21
                "limitedTo",            // 22
                "protocolSearchInfo",   // 23
                "meetingInfo",          // 24
                "plainTextSize",        // 25
                "htmlSize",             // 26
                "msgSize",              // 27
                "displayName",          // 28
                "messageStatus",        // 29
                "flagRead",             // 30
                "priority",             // 31
                "meetingRequest",       // 32
                "searchIsSearchResult", // 33
                "sendType",             // 34
                "originalId",           // 35
                "flagFavorite",         // 36
                "flagAttachment",       // 37
                "EAS_ConversationId",   // 38
                "clientId",             // 39
                "SMimeType"             // 40
        };

        private static final int CONTENT_ID_COLUMN = 0;
        private static final int CONTENT_SERVER_ID_COLUMN = 1;
        private static final int CONTENT_MESSAGE_ID_COLUMN = 2;
        private static final int CONTENT_TIMESTAMP_COLUMN = 3;
        private static final int CONTENT_SUBJECT_COLUMN = 4;
        private static final int CONTENT_SNIPPET_COLUMN = 5;
        private static final int CONTENT_FLAGS_COLUMN = 7;
        private static final int CONTENT_MAILBOX_KEY_COLUMN = 9;
        private static final int CONTENT_ACCOUNT_KEY_COLUMN = 10;
        private static final int CONTENT_FROM_LIST_COLUMN = 11;
        private static final int CONTENT_TO_LIST_COLUMN = 14;
        private static final int CONTENT_REPLY_TO_COLUMN = 16;
        private static final int CONTENT_CC_LIST_COLUMN = 18;
        private static final int CONTENT_BCC_LIST_COLUMN = 20;
        private static final int CONTENT_MEETING_INFO_COLUMN = 24;
        private static final int CONTENT_MESSAGE_STATUS_COLUMN = 29;
        private static final int CONTENT_PRIORITY_COLUMN = 31;
        private static final int CONTENT_MEETING_REQUEST_COLUMN = 32;
        private static final int CONTENT_SMIME_TYPE_COLUMN = 40;

        public String mServerId;
        public String mMessageId;
        public long mTimeStamp;
        public String mSubject;
        public String mSnippet;
        public int mFlags;
        public long mMailboxKey;
        public long mAccountKey;
        public String mFrom;
        public String mTo;
        public String mReplyTo;
        public String mCc;
        public String mBcc;
        public String mMeetingInfo;
        public int mMessageStatus;
        public int mPriority;
        public int mMeetingRequest;
        public int mSmimeType;

        /** The message's attachments as built in memory; never written with the row. */
        public transient ArrayList<Attachment> mAttachments = null;

        public Message() {
            mBaseUri = CONTENT_URI;
        }

        public static Message restoreMessageWithId(Context context, long id) {
            return EmailContent.restoreContentWithId(context, Message.class,
                    Message.CONTENT_URI, Message.CONTENT_PROJECTION, id);
        }

        @Override
        public void restore(Cursor cursor) {
            mBaseUri = CONTENT_URI;
            mId = cursor.getLong(CONTENT_ID_COLUMN);
            mServerId = cursor.getString(CONTENT_SERVER_ID_COLUMN);
            mMessageId = cursor.getString(CONTENT_MESSAGE_ID_COLUMN);
            mTimeStamp = cursor.getLong(CONTENT_TIMESTAMP_COLUMN);
            mSubject = cursor.getString(CONTENT_SUBJECT_COLUMN);
            mSnippet = cursor.getString(CONTENT_SNIPPET_COLUMN);
            mFlags = cursor.getInt(CONTENT_FLAGS_COLUMN);
            mMailboxKey = cursor.getLong(CONTENT_MAILBOX_KEY_COLUMN);
            mAccountKey = cursor.getLong(CONTENT_ACCOUNT_KEY_COLUMN);
            mFrom = cursor.getString(CONTENT_FROM_LIST_COLUMN);
            mTo = cursor.getString(CONTENT_TO_LIST_COLUMN);
            mReplyTo = cursor.getString(CONTENT_REPLY_TO_COLUMN);
            mCc = cursor.getString(CONTENT_CC_LIST_COLUMN);
            mBcc = cursor.getString(CONTENT_BCC_LIST_COLUMN);
            mMeetingInfo = cursor.getString(CONTENT_MEETING_INFO_COLUMN);
            mMessageStatus = cursor.getInt(CONTENT_MESSAGE_STATUS_COLUMN);
            mPriority = cursor.getInt(CONTENT_PRIORITY_COLUMN);
            mMeetingRequest = cursor.getInt(CONTENT_MEETING_REQUEST_COLUMN);
            mSmimeType = cursor.getInt(CONTENT_SMIME_TYPE_COLUMN);
        }

        @Override
        public ContentValues toContentValues() {
            ContentValues values = new ContentValues();
            values.put("syncServerId", mServerId);
            values.put("messageId", mMessageId);
            values.put("timeStamp", mTimeStamp);
            values.put("subject", mSubject);
            values.put("snippet", mSnippet);
            values.put("flags", mFlags);
            values.put("mailboxKey", mMailboxKey);
            values.put("accountKey", mAccountKey);
            values.put("fromList", mFrom);
            values.put("toList", mTo);
            values.put("replyToList", mReplyTo);
            values.put("ccList", mCc);
            values.put("bccList", mBcc);
            values.put("meetingInfo", mMeetingInfo);
            values.put("messageStatus", mMessageStatus);
            values.put("priority", mPriority);
            values.put("meetingRequest", mMeetingRequest);
            values.put("SMimeType", mSmimeType);
            return values;
        }
    }

    /**
     * The body of one message, keyed by messageKey. htmlContent and textContent hold the text
     * itself. Written through sLARGECONTENTURI instead of CONTENT_URI, the two columns may carry
     * the content URI of a body file (see com.lge.emailcommon.BodyUtility) whose text the provider
     * stores in their place.
     */
    public static final class Body extends EmailContent {
        public static final String TABLE_NAME = "Body";
        public static final Uri CONTENT_URI = Uri.parse(EmailContent.CONTENT_URI + "/body");
        public static final Uri sLARGECONTENTURI =
                Uri.parse(EmailContent.CONTENT_URI + "/largeBody");

        /** HTML comes before text; readers use these positions by number. */
        public static final String[] CONTENT_PROJECTION = new String[] {
                "_id",              // 0
                "messageKey",       // 1
                "htmlContent",      // 2
                "textContent",      // 3
                "sourceMessageKey"  // 4
        };

        private static final int CONTENT_ID_COLUMN = 0;
        private static final int CONTENT_MESSAGE_KEY_COLUMN = 1;
        private static final int CONTENT_HTML_CONTENT_COLUMN = 2;
        private static final int CONTENT_TEXT_CONTENT_COLUMN = 3;
        private static final int CONTENT_SOURCE_KEY_COLUMN = 4;

        private static final String[] ID_PROJECTION = new String[] { "_id" };
        private static final String[] HTML_PROJECTION = new String[] { "htmlContent" };
        private static final String SELECTION_BY_MESSAGE_KEY = "messageKey=?";

        public long mMessageKey;
        public String mHtmlContent;
        public String mTextContent;
        public long mSourceKey;

        public Body() {
            mBaseUri = CONTENT_URI;
        }

        /** The body of message messageId, or null when it has none. */
        public static Body restoreBodyWithMessageId(Context context, long messageId) {
            Cursor c = context.getContentResolver().query(Body.CONTENT_URI,
                    Body.CONTENT_PROJECTION, SELECTION_BY_MESSAGE_KEY,
                    new String[] { Long.toString(messageId) }, null);
            if (c == null) {
                return null;
            }
            try {
                if (c.moveToFirst()) {
                    Body body = new Body();
                    body.restore(c);
                    return body;
                }
                return null;
            } finally {
                c.close();
            }
        }

        /** The HTML of message messageId's body, or null when there is none. */
        public static String restoreBodyHtmlWithMessageId(Context context, long messageId) {
            Cursor c = context.getContentResolver().query(Body.CONTENT_URI, HTML_PROJECTION,
                    SELECTION_BY_MESSAGE_KEY, new String[] { Long.toString(messageId) }, null);
            if (c == null) {
                return null;
            }
            try {
                return c.moveToFirst() ? c.getString(0) : null;
            } finally {
                c.close();
            }
        }

        /** The row id of message messageId's body, or -1 when it has none. */
        public static long lookupBodyIdWithMessageId(Context context, long messageId) {
            Cursor c = context.getContentResolver().query(Body.CONTENT_URI, ID_PROJECTION,
                    SELECTION_BY_MESSAGE_KEY, new String[] { Long.toString(messageId) }, null);
            if (c == null) {
                return -1;
            }
            try {
                return c.moveToFirst() ? c.getLong(0) : -1;
            } finally {
                c.close();
            }
        }

        @Override
        public void restore(Cursor cursor) {
            mBaseUri = CONTENT_URI;
            mId = cursor.getLong(CONTENT_ID_COLUMN);
            mMessageKey = cursor.getLong(CONTENT_MESSAGE_KEY_COLUMN);
            mHtmlContent = cursor.getString(CONTENT_HTML_CONTENT_COLUMN);
            mTextContent = cursor.getString(CONTENT_TEXT_CONTENT_COLUMN);
            mSourceKey = cursor.getLong(CONTENT_SOURCE_KEY_COLUMN);
        }

        @Override
        public ContentValues toContentValues() {
            ContentValues values = new ContentValues();
            values.put("messageKey", mMessageKey);
            values.put("htmlContent", mHtmlContent);
            values.put("textContent", mTextContent);
            values.put("sourceMessageKey", mSourceKey);
            return values;
        }
    }

    /**
     * One attachment of a message. Its data lives either in the row (content_bytes) or in a file
     * reached through contentUri, with an optional local copy at cachedFile. filetype tells a
     * regular attachment (1) from an inline one (2); flags bit 1 marks an alternative part.
     */
    public static final class Attachment extends EmailContent {
        public static final String TABLE_NAME = "Attachment";
        public static final Uri CONTENT_URI = Uri.parse(EmailContent.CONTENT_URI + "/attachment");
        /** The attachments of one message, as ".../<message id>". */
        public static final Uri MESSAGE_ID_URI =
                Uri.parse(EmailContent.CONTENT_URI + "/attachment/message");

        /** Readers use these positions by number, so entries may only be appended. */
        public static final String[] CONTENT_PROJECTION = new String[] {
                "_id",                // 0
                "fileName",           // 1
                "mimeType",           // 2
                "size",               // 3
                "contentId",          // 4
                "contentUri",         // 5
                "cachedFile",         // 6
                "messageKey",         // 7
                "location",           // 8
                "encoding",           // 9
                "flags",              // 10
                "content_bytes",      // 11
                "accountKey",         // 12
                "SMimeType",          // 13
                "originalAttachID",   // 14
                "downloadedSize",     // 15
                "status",             // 16
                "markedForDownload",  // 17
                "downloadError",      // 18
                "filetype"            // 19
        };

        private static final int CONTENT_ID_COLUMN = 0;
        private static final int CONTENT_FILENAME_COLUMN = 1;
        private static final int CONTENT_MIME_TYPE_COLUMN = 2;
        private static final int CONTENT_SIZE_COLUMN = 3;
        private static final int CONTENT_CONTENT_ID_COLUMN = 4;
        private static final int CONTENT_CONTENT_URI_COLUMN = 5;
        private static final int CONTENT_CACHED_FILE_COLUMN = 6;
        private static final int CONTENT_MESSAGE_ID_COLUMN = 7;
        private static final int CONTENT_ENCODING_COLUMN = 9;
        private static final int CONTENT_FLAGS_COLUMN = 10;
        private static final int CONTENT_CONTENT_BYTES_COLUMN = 11;
        private static final int CONTENT_ACCOUNT_KEY_COLUMN = 12;
        private static final int CONTENT_SMIME_TYPE_COLUMN = 13;
        private static final int CONTENT_STATUS_COLUMN = 16;
        private static final int CONTENT_FILE_TYPE_COLUMN = 19;

        public String mFileName;
        public String mMimeType;
        public long mSize;
        public String mContentId;
        private String mContentUri;
        private String mCachedFileUri;
        public long mMessageKey;
        public String mEncoding;
        public int mFlags;
        public byte[] mContentBytes;
        public long mAccountKey;
        public int mSmimeType;
        /** Download state kept in the status column. */
        public int mstatus;
        public int mFileType;

        public Attachment() {
            mBaseUri = CONTENT_URI;
        }

        public String getContentUri() {
            return mContentUri;
        }

        public void setContentUri(String contentUri) {
            mContentUri = contentUri;
        }

        public String getCachedFileUri() {
            return mCachedFileUri;
        }

        public static Attachment restoreAttachmentWithId(Context context, long id) {
            return EmailContent.restoreContentWithId(context, Attachment.class,
                    Attachment.CONTENT_URI, Attachment.CONTENT_PROJECTION, id);
        }

        /** Every attachment of message messageId, in row order; empty when it has none. */
        public static Attachment[] restoreAttachmentsWithMessageId(Context context,
                long messageId) {
            Uri uri = ContentUris.withAppendedId(MESSAGE_ID_URI, messageId);
            Cursor c = context.getContentResolver().query(uri, CONTENT_PROJECTION, null, null,
                    null);
            if (c == null) {
                return new Attachment[0];
            }
            try {
                Attachment[] attachments = new Attachment[c.getCount()];
                for (int i = 0; c.moveToNext(); i++) {
                    Attachment attach = new Attachment();
                    attach.restore(c);
                    attachments[i] = attach;
                }
                return attachments;
            } finally {
                c.close();
            }
        }

        @Override
        public void restore(Cursor cursor) {
            mBaseUri = CONTENT_URI;
            mId = cursor.getLong(CONTENT_ID_COLUMN);
            mFileName = cursor.getString(CONTENT_FILENAME_COLUMN);
            mMimeType = cursor.getString(CONTENT_MIME_TYPE_COLUMN);
            mSize = cursor.getLong(CONTENT_SIZE_COLUMN);
            mContentId = cursor.getString(CONTENT_CONTENT_ID_COLUMN);
            mContentUri = cursor.getString(CONTENT_CONTENT_URI_COLUMN);
            mCachedFileUri = cursor.getString(CONTENT_CACHED_FILE_COLUMN);
            mMessageKey = cursor.getLong(CONTENT_MESSAGE_ID_COLUMN);
            mEncoding = cursor.getString(CONTENT_ENCODING_COLUMN);
            mFlags = cursor.getInt(CONTENT_FLAGS_COLUMN);
            mContentBytes = cursor.getBlob(CONTENT_CONTENT_BYTES_COLUMN);
            mAccountKey = cursor.getLong(CONTENT_ACCOUNT_KEY_COLUMN);
            mSmimeType = cursor.getInt(CONTENT_SMIME_TYPE_COLUMN);
            mstatus = cursor.getInt(CONTENT_STATUS_COLUMN);
            mFileType = cursor.getInt(CONTENT_FILE_TYPE_COLUMN);
        }

        @Override
        public ContentValues toContentValues() {
            ContentValues values = new ContentValues();
            values.put("fileName", mFileName);
            values.put("mimeType", mMimeType);
            values.put("size", mSize);
            values.put("contentId", mContentId);
            values.put("contentUri", mContentUri);
            values.put("cachedFile", mCachedFileUri);
            values.put("messageKey", mMessageKey);
            values.put("encoding", mEncoding);
            values.put("flags", mFlags);
            values.put("content_bytes", mContentBytes);
            values.put("accountKey", mAccountKey);
            values.put("SMimeType", mSmimeType);
            values.put("status", mstatus);
            values.put("filetype", mFileType);
            return values;
        }
    }
}
