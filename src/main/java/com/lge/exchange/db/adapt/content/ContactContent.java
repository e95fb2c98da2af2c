/*
 * Holds column names, a projection with matching positions, and ? selection strings for a
 * calendar-style folder table, plus raw selection strings for account-scoped rows.
 * CONTENT_PROJECTION is built from ContactFolderColumn and read back through ContactFolderIndex,
 * so the array order and the index values must change together. Every selection string is filled
 * positionally, with selection args in the order its ? marks appear.
 */
package com.lge.exchange.db.adapt.content;

public class ContactContent {
    
    /**
     * Operation codes with distinct values 0, 1 and 2.
     */
    public static final int CMD_ADD = 0;
    public static final int CMD_DELETE = 1;
    public static final int CMD_CHANGE = 2;
    public static final int APPLYBATCH_THRESHOLD = 100;
    public static final boolean YIELD = true;

    /**
     * 22 columns; position n here is ContactFolderIndex value n, e.g. DELETED sits at 20 and
     * CALENDAR_MODIFIED_TIME at 21 even though ContactFolderColumn declares them in the opposite
     * order.
     */
    public static final String[] CONTENT_PROJECTION = new String[] {
        ContactFolderColumn.ID,
        ContactFolderColumn.ACCOUNT_NAME,
        ContactFolderColumn.ACCOUNT_TYPE,
        ContactFolderColumn.SYNC_ID,
        ContactFolderColumn.DIRTY,
        ContactFolderColumn.NAME,
        ContactFolderColumn.CALENDAR_DISPLAYNAME,
        ContactFolderColumn.CALENDAR_COLOR,
        ContactFolderColumn.CALENDAR_ACCESS_LEVEL,
        ContactFolderColumn.VISIBLE,
        ContactFolderColumn.SYNC_EVENTS,
        ContactFolderColumn.CALENDAR_TIMEZONE,
        ContactFolderColumn.OWNER_ACCOUNT,
        ContactFolderColumn.ORGANIZER_RESPOND,
        ContactFolderColumn.MODIFY_TIMEZONE,
        ContactFolderColumn.PARTIALLY_UPDATE,
        ContactFolderColumn.MAX_REMINDERS,
        ContactFolderColumn.ALLOWED_REMINDERS,
        ContactFolderColumn.ALLOWED_AVAILABILITY,
        ContactFolderColumn.ALLOWED_ATTENDEE_TYPES,
        ContactFolderColumn.DELETED,
        ContactFolderColumn.CALENDAR_MODIFIED_TIME,
    };
    
    /**
     * Package-private, yet its fields are implicitly public static final, so CONTENT_PROJECTION
     * can expose their values through the public array.
     */
    static interface ContactFolderColumn {
        String ID = "_id";
        String ACCOUNT_NAME = "account_name";
        String ACCOUNT_TYPE = "account_type";
        String SYNC_ID = "_sync_id";
        String DIRTY  = "dirty";
        String NAME = "name";
        String CALENDAR_DISPLAYNAME = "calendar_displayName";
        String CALENDAR_COLOR = "calendar_color";
        String CALENDAR_ACCESS_LEVEL = "calendar_access_level";
        String VISIBLE = "visible";
        String SYNC_EVENTS = "sync_events";
        String CALENDAR_TIMEZONE = "calendar_timezone";
        String OWNER_ACCOUNT = "ownerAccount";
        String ORGANIZER_RESPOND = "canOrganizerRespond";
        String MODIFY_TIMEZONE = "canModifyTimeZone";
        String PARTIALLY_UPDATE = "canPartiallyUpdate";
        String MAX_REMINDERS = "maxReminders";
        String ALLOWED_REMINDERS = "allowedReminders";
        String ALLOWED_AVAILABILITY = "allowedAvailability";
        String ALLOWED_ATTENDEE_TYPES = "allowedAttendeeTypes";
        String CALENDAR_MODIFIED_TIME = "calendar_modified_time";
        String DELETED = "deleted";
    }
    
    /**
     * Must mirror the order of CONTENT_PROJECTION, not the declaration order of
     * ContactFolderColumn.
     */
    public static interface ContactFolderIndex {
        int ID = 0;
        int ACCOUNT_NAME = 1;
        int ACCOUNT_TYPE = 2;
        int SYNC_ID = 3;
        int DIRTY  = 4;
        int NAME = 5;
        int CALENDAR_DISPLAYNAME = 6;
        int CALENDAR_COLOR = 7;
        int CALENDAR_ACCESS_LEVEL = 8;
        int VISIBLE = 9;
        int SYNC_EVENTS = 10;
        int CALENDAR_TIMEZONE = 11;
        int OWNER_ACCOUNT = 12;
        int ORGANIZER_RESPOND = 13;
        int MODIFY_TIMEZONE = 14;
        int PARTIALLY_UPDATE = 15;
        int MAX_REMINDERS = 16;
        int ALLOWED_REMINDERS = 17;
        int ALLOWED_AVAILABILITY = 18;
        int ALLOWED_ATTENDEE_TYPES = 19;
        int DELETED = 20;
        int CALENDAR_MODIFIED_TIME = 21;
    }
    
    public static final String ACCOUNT_TYPE_SELECTION = ContactFolderColumn.ACCOUNT_TYPE + " =?";
    /**
     * Two args in order: account type, then account name.
     */
    public static final String ACCOUNT_TYPE_NAME_SELECTION = ContactFolderColumn.ACCOUNT_TYPE + " =? and " + ContactFolderColumn.ACCOUNT_NAME + " =?";
    public static final String CALENDAR_SERVERID_SELECTION = ContactFolderColumn.SYNC_ID + " =?";
    /**
     * Three args in order: sync id, account type, account name.
     */
    public static final String CALENDAR_SERVERID_ACCOUNT_SELECTION = ContactFolderColumn.SYNC_ID + " =? and " + ContactFolderColumn.ACCOUNT_TYPE + " =? and " + ContactFolderColumn.ACCOUNT_NAME + " =?";
    /**
     * The dirty value is a selection arg, so it is passed as a string such as "1".
     */
    public static final String ACCOUNT_DIRTY_SELECTION = ContactFolderColumn.DIRTY + " =?";
    public static final String ACCOUNT_TYPE_ACCOUNT_DIRTY_SELECTION = ContactFolderColumn.ACCOUNT_TYPE + " =? and " + ContactFolderColumn.ACCOUNT_NAME + " =? and " + ContactFolderColumn.DIRTY + " =?";
    public static final String ACCOUNT_DISPLAYNAME_SELECTION = ContactFolderColumn.CALENDAR_DISPLAYNAME + " =?";
    /**
     * Four args in order: account type, account name, dirty value, display name.
     */
    public static final String ACCOUNT_TYPE_ACCOUNT_DIRTY_DISPLAYNAME_SELECTION = ContactFolderColumn.ACCOUNT_TYPE + " =? and " + ContactFolderColumn.ACCOUNT_NAME + " =? and " + ContactFolderColumn.DIRTY + " =? and " + ContactFolderColumn.CALENDAR_DISPLAYNAME + " =?";
    
    /**
     * Uses raw column names such as sourceid, sync1 and title rather than ContactFolderColumn
     * constants.
     */
    public interface ContactTable{
        String SELECT_ACCOUNT_TYPE = "account_type = ?";
        String SELECT_ACCOUNT_TYPE_NAME = "account_type = ? AND account_name = ?";
        String SELECT_ACCOUNT_TYPE_NAME_SERVER_ID = "account_type = ? AND account_name = ? AND sourceid = ?";
        String SELECT_ACCOUNT_TYPE_NAME_SYNC1 = "account_type = ? AND account_name = ? AND sync1 = ?";
        /**
         * Only two args; the dirty and null-parent conditions are fixed, and sync1 is tested with
         * IS NULL because a comparison with = NULL never matches in SQL.
         */
        String SELECT_ACCOUNT_TYPE_NAME_PARENTIDISNULL_DIRTY = "account_type = ? AND account_name = ? AND dirty = 1 AND sync1 is null";
        /**
         * Three args; the third is compared to sync1 with the placeholder on the left, which SQL
         * evaluates the same as sync1 = ?.
         */
        String SELECT_ACCOUNT_TYPE_NAME_PARENTID_DIRTY = "account_type = ? AND account_name = ? AND dirty = 1 AND ? = sync1";
        String SELECT_RAW_CONTACT_ID = "_id = ?";
        /**
         * Three args in order: account type, account name, title; the trailing space has no effect
         * on the query.
         */
        String SELECT_GROUP_ID = "account_type = ? AND account_name = ? AND title = ? ";
        String SELECT_SYNC1_ID = "sync1 = ?";
    }    
}
