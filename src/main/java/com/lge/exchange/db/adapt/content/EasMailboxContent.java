/*
 * Gathers mailbox column names, cursor positions into the mailbox projection, folder-status bit
 * values and two separate numbering schemes for folder types. CONTENT_PROJECTION, CONTENT_URI and
 * AUTHORITY are taken from Mailbox, and the *_COLUMN constants are positions into that array.
 * FOLDER_TYPE_* and MAILBOX_TYPE_* number the same kinds of folder differently, so converting
 * between them needs an explicit per-value mapping.
 */
package com.lge.exchange.db.adapt.content;

import android.net.Uri;

import com.lge.android.emailcommon.provider.Mailbox;

public class EasMailboxContent {

    public static final String ID = "_id";
    public static final int BASE_MAILBOX_LEVEL = 1;
    public static final Uri CONTENT_URI = Mailbox.CONTENT_URI;
    /**
     * Each status value is a single bit (256, 512, 1024, 2048), so several fit in one int: e.g.
     * 256 | 1024 = 1280, and (1280 & 512) == 0 shows CANNOT_SYNC is not set.
     */
    public static final int STATUS_INVISIBLE = 1024;
    public static final int STATUS_NO_SELECT = 256;
    public static final int STATUS_CANNOT_SYNC = 512;
    public static final int STATUS_RESYNC = 2048;
    public static final String PARENT_KEY = "parentKey";
    public static final String DISPLAY_NAME = "displayName";
    public static final String SERVER_ID = "serverId";
    public static final String CHILD_ID = "childId";
    public static final String SIBLING_ID = "siblingId";
    public static final String ACCOUNT_KEY = "accountKey";
    public static final String TYPE = "type";
    /**
     * Long sentinel -1 used in place of a mailbox id.
     */
    public static final long NO_MAILBOX = -1L;
    public static final int MAILBOX_KEY_RESYNC_THRESHOLD = -100;
    public static final String SYNC_ENABLE = "syncEnable";
    public static final String FOLDER_STATUS = "folderStatus";
    public static final String SYNC_TIME = "syncTime";
    public static final int DEFAULT_UPDATED_TIME = 0;
    public static final String SYNC_KEY = "syncKey";
    public static final String PARENT_SERVER_ID = "parentServerId";
    
    /**
     * Holds the same array object as Mailbox.CONTENT_PROJECTION, so the *_COLUMN positions below
     * depend on that array's order.
     */
    public static final String[] CONTENT_PROJECTION = 
            Mailbox.CONTENT_PROJECTION;
    public static final String SYNC_INTERVAL = "syncInterval";
    
    public static final String LEVEL = "level";
    /**
     * Positions into CONTENT_PROJECTION, listed out of numeric order: DISPLAY_NAME_COLUMN = 1
     * follows SERVER_ID_COLUMN = 2, and positions 6, 11 and 13 have no constant here.
     */
    public static final int ID_COLUMN = 0;
    public static final int SERVER_ID_COLUMN = 2;
    public static final int PARENT_SERVER_ID_COLUMN = 3;
    public static final int DISPLAY_NAME_COLUMN = 1;
    public static final int TYPE_COLUMN = 5;
    public static final int ACCOUNT_KEY_COLUMN = 4;
    public static final int SYNC_KEY_COLUMN = 7;
    public static final int SYNC_TIME_COLUMN = 9;
    public static final int SYNC_INTERVAL_COLUMN = 8;
    public static final int PARENT_KEY_COLUMN = 10;
    
    public static final int LEVEL_COLUMN = 12;
    
    public static final int FOLDER_STATUS_COLUMN = 14;
    public static final int SYNC_ENABLE_COLUMN = 15;

    /**
     * Consecutive codes 0 to 19.
     */
    public static final int FOLDER_TYPE_NONE = 0;
    public static final int FOLDER_TYPE_USER_CREATED_GENERIC = 1;
    public static final int FOLDER_TYPE_DEFAULT_INBOX = 2;
    public static final int FOLDER_TYPE_DEFAULT_DRAFTS = 3;
    public static final int FOLDER_TYPE_DEFAULT_DELETED_ITEMS = 4;
    public static final int FOLDER_TYPE_DEFAULT_SENT_ITEMS = 5;
    public static final int FOLDER_TYPE_DEFAULT_OUTBOX = 6;
    public static final int FOLDER_TYPE_DEFAULT_TASKS = 7;
    public static final int FOLDER_TYPE_DEFAULT_CALENDAR = 8;
    public static final int FOLDER_TYPE_DEFAULT_CONTACTS = 9;
    public static final int FOLDER_TYPE_DEFAULT_NOTES = 10;
    public static final int FOLDER_TYPE_DEFAULT_JOURNAL = 11;

    public static final int FOLDER_TYPE_USER_CREATED_MAIL = 12;
    public static final int FOLDER_TYPE_USER_CREATED_CALENDAR = 13;
    public static final int FOLDER_TYPE_USER_CREATED_CONTACTS = 14;
    public static final int FOLDER_TYPE_USER_CREATED_TASKS = 15;
    public static final int FOLDER_TYPE_USER_CREATED_JOURNAL = 16;
    public static final int FOLDER_TYPE_USER_CREATED_NOTES = 17;
    public static final int FOLDER_TYPE_UNKNOWN = 18;
    public static final int FOLDER_TYPE_RECIPIENT_INFORMATION_CACHE = 19;

    /**
     * Not consecutive and not aligned with FOLDER_TYPE_*: inbox is 0 here but
     * FOLDER_TYPE_DEFAULT_INBOX is 2, and user-created generic is 25 here but 1 there, so one code
     * cannot be turned into the other by an offset.
     */
    public static final int MAILBOX_TYPE_NONE = -1;
    public static final int MAILBOX_TYPE_INBOX = 0;
    public static final int MAILBOX_TYPE_DRAFTS = 1;
    public static final int MAILBOX_TYPE_OUTBOX = 2;
    public static final int MAILBOX_TYPE_SENT = 3;
    public static final int MAILBOX_TYPE_TRASH = 4;
    public static final int MAILBOX_TYPE_MAIL = 9;
    public static final int MAILBOX_TYPE_CALENDAR = 65;
    public static final int MAILBOX_TYPE_CONTACTS = 66;
    public static final int MAILBOX_TYPE_TASKS = 67;
    public static final int MAILBOX_TYPE_NOTES = 68;
    public static final int MAILBOX_TYPE_JOURNALS = 69;
    public static final int MAILBOX_TYPE_USER_CREATED_GENERIC = 25;
    public static final int MAILBOX_TYPE_USER_CREATED_CALENDAR = 20;
    public static final int MAILBOX_TYPE_USER_CREATED_CONTACTS = 21;
    public static final int MAILBOX_TYPE_USER_CREATED_TASKS = 22;
    public static final int MAILBOX_TYPE_USER_CREATED_JOURNAL = 23;
    public static final int MAILBOX_TYPE_USER_CREATED_NOTES = 24;
    public static final int MAILBOX_TYPE_RECIPIENT_INFORMATION_CACHE = 26;
    public static final int MAILBOX_TYPE_UNKNOWN = 71;
    public static final String AUTHORITY = Mailbox.AUTHORITY;
    public static final String TEMP_OUTBOX_SERVERID = "yb%j1ob#uz=!p+a=";

    /**
     * Item class codes 0 to 3.
     */
    public static final int CLASS_EMAIL          = 0;
    public static final int CLASS_CONTACT        = 1;
    public static final int CLASS_CALENDAR       = 2;
    public static final int CLASS_TASK           = 3;
    
}
