/*
 * Gathers CalendarContract column names, content URIs, projections and selection strings for
 * calendars, events, attendees, reminders, extended properties and colors, under the names the
 * adapter layer uses. Each table class pairs a PROJECTION array with an index interface whose
 * constants are the cursor positions of that array, so the two must be edited together. Several
 * adapter names point at generic sync columns, such as UID on SYNC_DATA2 and PARENT_SYNC_ID on
 * CAL_SYNC1. Selection strings leave ? placeholders that callers fill, in order, with selection
 * args. View reuses the event columns and appends three more.
 */
package com.lge.exchange.db.adapt.content;

import android.net.Uri;
import android.provider.CalendarContract;

/**
 * Holds only static nested classes and constants; nothing here keeps state or is meant to be
 * instantiated.
 */
public class CalendarContent {
    /**
     * Name of a URI query parameter; under CalendarContract, a write made with it set to true
     * counts as a sync adapter write, so the provider does not set DIRTY on the rows it changes.
     */
    public static final String CALLER_IS_SYNCADAPTER = 
            CalendarContract.CALLER_IS_SYNCADAPTER;
    /**
     * Authority of the calendar provider, taken from CalendarContract rather than written as a
     * literal.
     */
    public static final String AUTHORITY = 
            CalendarContract.AUTHORITY;

    public static class CalendarsTable{
        public static final Uri CONTENT_URI = 
                CalendarContract.Calendars.CONTENT_URI;
        /**
         * Column order here is the contract for CalendarsIndex: array position n is cursor column
         * n, so inserting a column shifts every later index.
         */
        public static final String[] PROJECTION = new String[] {
            CalendarContract.Calendars._ID,                           // 0 
            CalendarContract.Calendars.ACCOUNT_NAME,
            CalendarContract.Calendars.ACCOUNT_TYPE,
            CalendarContract.Calendars._SYNC_ID,                      // 3
            CalendarContract.Calendars.SYNC_EVENTS,                   // 4
            CalendarContract.Calendars.DELETED,
            CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
            CalendarContract.Calendars.CAL_SYNC1,
        };
        /**
         * Cursor positions for PROJECTION above; e.g. cursor.getString(CalendarsIndex._SYNC_ID)
         * reads column 3, which is _SYNC_ID only because it is the fourth array entry.
         */
        public static interface CalendarsIndex {
            int _ID = 0;
            int ACCOUNT_NAME = 1;
            int ACCOUNT_TYPE = 2;
            int _SYNC_ID = 3;
            int SYNC_EVENTS = 4;
            int DELETED = 5;
            /**
             * Named DISPLAY_NAME here, but it reads CALENDAR_DISPLAY_NAME, the seventh projection
             * entry.
             */
            int DISPLAY_NAME = 6;
            /**
             * Position 7 is CAL_SYNC1, the same column this class later exposes as PARENT_SYNC_ID.
             */
            int PARENT_SYNC_ID = 7;
        }
        
        /**
         * Takes two selection args in order: account name, then the calendar _SYNC_ID. The account
         * type is fixed inside the string, so calendars of any other account type never match; the
         * value is in double quotes, which SQLite reads as a string literal when no column has
         * that name.
         */
        public static final String SELECT_BY_ACCOUNT_AND_SERVER_ID = CalendarContract.Calendars.ACCOUNT_TYPE + "=\"com.android.exchange\" AND " + 
                CalendarContract.Calendars.ACCOUNT_NAME + "=? AND " +
                CalendarContract.Calendars._SYNC_ID + "=?";
        /**
         * One arg, the account name; returns every calendar of that account with no filter on
         * DELETED or DIRTY.
         */
        public static final String SELECT_BY_ACCOUNT = CalendarContract.Calendars.ACCOUNT_TYPE + "=\"com.android.exchange\" AND " + 
                CalendarContract.Calendars.ACCOUNT_NAME + "=?";
        /**
         * One arg, the account name; DIRTY=1 keeps only calendars the provider has marked as
         * changed by a write that was not flagged as a sync adapter write.
         */
        public static final String SELECT_CHANGED_CALENDAR_IN_ACCOUNT = CalendarContract.Calendars.ACCOUNT_TYPE + "=\"com.android.exchange\" AND " + 
                CalendarContract.Calendars.ACCOUNT_NAME + "=?" +" AND " +
                CalendarContract.Calendars.DIRTY + "=1" ;
        
        /**
         * Column names for building ContentValues and selections; unlike the projection, their
         * declaration order carries no meaning.
         */
        public static final String _ID = CalendarContract.Calendars._ID;
        public static final String ACCOUNT_NAME = CalendarContract.Calendars.ACCOUNT_NAME;
        public static final String ACCOUNT_TYPE = CalendarContract.Calendars.ACCOUNT_TYPE;
        public static final String _SYNC_ID = CalendarContract.Calendars._SYNC_ID;
        public static final String DIRTY = CalendarContract.Calendars.DIRTY;
        /**
         * COLOR and COLOR_KEY map to CALENDAR_COLOR and CALENDAR_COLOR_KEY; ColorsTable.COLOR_KEY
         * names the matching key column in the colors table.
         */
        public static final String COLOR = CalendarContract.Calendars.CALENDAR_COLOR;
        public static final String COLOR_KEY = CalendarContract.Calendars.CALENDAR_COLOR_KEY;
        public static final String ACCESS_LEVEL = CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL;
        public static final String VISIBLE = CalendarContract.Calendars.VISIBLE;
        public static final String SYNC_EVENTS = CalendarContract.Calendars.SYNC_EVENTS;
        public static final String TIME_ZONE = CalendarContract.Calendars.CALENDAR_TIME_ZONE;
        public static final String OWNER_ACCOUNT = CalendarContract.Calendars.OWNER_ACCOUNT;
        public static final String CAN_ORGANIZER_RESPOND = 
                CalendarContract.Calendars.CAN_ORGANIZER_RESPOND;
        public static final String CAN_MODIFY_TIME_ZONE = 
                CalendarContract.Calendars.CAN_MODIFY_TIME_ZONE;
        public static final String MAX_REMINDERS = CalendarContract.Calendars.MAX_REMINDERS;
        public static final String ALLOWED_REMINDERS = 
                CalendarContract.Calendars.ALLOWED_REMINDERS;
        public static final String ALLOWED_AVAILABILITY = 
                CalendarContract.Calendars.ALLOWED_AVAILABILITY;
        public static final String ALLOWED_ATTENDEE_TYPES = 
                CalendarContract.Calendars.ALLOWED_ATTENDEE_TYPES;
        public static final String DELETED = CalendarContract.Calendars.DELETED;
        // stores the server id of the parent folder/calendar
        public static final String PARENT_SYNC_ID = CalendarContract.Calendars.CAL_SYNC1;
        public static final String DISPLAY_NAME = CalendarContract.Calendars.CALENDAR_DISPLAY_NAME;
        
        /**
         * Value for comparing against or writing into the ACCESS_LEVEL column.
         */
        public static final int CAL_ACCESS_OWNER = CalendarContract.Calendars.CAL_ACCESS_OWNER;
    }
    
    /**
     * Event columns, with several generic SYNC_DATA slots given adapter names.
     */
    public static class EventsTable{
        public static final Uri CONTENT_URI = 
                CalendarContract.Events.CONTENT_URI;
        /**
         * Thirty columns at positions 0 to 29, mirrored one to one by EventsIndex; View.PROJECTION
         * copies this order and appends to it, so a change here must be made in both arrays and
         * both index interfaces.
         */
        public static final String[] PROJECTION = new String[] {
            CalendarContract.Events._ID,                            // 0
            CalendarContract.Events._SYNC_ID,                       // 1
            CalendarContract.Events.DIRTY,                          // 2
            CalendarContract.Events.CALENDAR_ID,                    // 3
            CalendarContract.Events.TITLE,                          // 4
            CalendarContract.Events.EVENT_LOCATION,                 // 5
            CalendarContract.Events.DESCRIPTION,                    // 6 
            CalendarContract.Events.STATUS,                         // 7
            CalendarContract.Events.SELF_ATTENDEE_STATUS,           // 8
            CalendarContract.Events.DTSTART,                        // 9
            CalendarContract.Events.DTEND,                          // 10
            CalendarContract.Events.EVENT_TIMEZONE,                 // 11
            CalendarContract.Events.DURATION,                       // 12
            CalendarContract.Events.ALL_DAY,                        // 13
            CalendarContract.Events.ACCESS_LEVEL,                   // 14
            CalendarContract.Events.AVAILABILITY,                   // 15
            CalendarContract.Events.RRULE,                          // 16
            CalendarContract.Events.EXRULE,                         // 17
            CalendarContract.Events.EXDATE,                         // 18
            CalendarContract.Events.ORIGINAL_ID,                   // 19
            CalendarContract.Events.ORIGINAL_SYNC_ID,                   // 20
            CalendarContract.Events.ORIGINAL_INSTANCE_TIME,         // 21
            CalendarContract.Events.ORIGINAL_ALL_DAY,               // 22
            CalendarContract.Events.HAS_ATTENDEE_DATA,              // 23
            CalendarContract.Events.ORGANIZER,                      // 24 
            CalendarContract.Events.DELETED,                        // 25
            CalendarContract.Events.SYNC_DATA1,                      // 26 - sent meeting flag, 1 or 0
            CalendarContract.Events.SYNC_DATA2,                      // 27 - Uid value
            CalendarContract.Events.SYNC_DATA4,                      // 28 - Version property
            CalendarContract.Events.SYNC_DATA5,                      // 29 - Category
        };
        /**
         * Must agree with PROJECTION: e.g. UID = 27 reads SYNC_DATA2 because that is the 28th
         * entry, the same column the UID alias below names.
         */
        public static interface EventsIndex {
            int _ID = 0;
            int _SYNC_ID = 1;
            int DIRTY = 2;
            int CALENDAR_ID = 3;
            int TITLE = 4;
            int EVENT_LOCATION = 5;
            int DESCRIPTION = 6;
            int STATUS = 7;
            int SELF_ATTENDEE_STATUS = 8;
            int DTSTART = 9;
            int DTEND = 10;
            int EVENT_TIMEZONE = 11;
            int DURATION = 12;
            int ALL_DAY = 13;
            int ACCESS_LEVEL = 14;
            int AVAILABILITY = 15;
            int RRULE = 16;
            int EXRULE = 17;
            int EXDATE = 18;
            int ORIGINAL_ID = 19;
            int ORIGINAL_SYNC_ID = 20;
            int ORIGINAL_INSTANCE_TIME = 21;
            int ORIGINAL_ALL_DAY = 22;
            int HAS_ATTENDEE_DATA = 23;
            int ORGANIZER = 24;
            int DELETED = 25;
            /**
             * SENT_MEETING, UID, SYNC_VERSION and CATEGORIES index SYNC_DATA1, SYNC_DATA2,
             * SYNC_DATA4 and SYNC_DATA5; SYNC_DATA3 is not in the projection, so ORIGINAL_UID has
             * no index here.
             */
            int SENT_MEETING = 26;
            int UID = 27;
            int SYNC_VERSION = 28;
            int CATEGORIES = 29;
        }
        
        public static final String _ID = CalendarContract.Events._ID;
        public static final String _SYNC_ID = CalendarContract.Events._SYNC_ID;
        public static final String DIRTY  = CalendarContract.Events.DIRTY;
        public static final String CALENDAR_ID = CalendarContract.Events.CALENDAR_ID;
        public static final String TITLE = CalendarContract.Events.TITLE;
        public static final String EVENT_LOCATION = CalendarContract.Events.EVENT_LOCATION;
        public static final String DESCRIPTION = CalendarContract.Events.DESCRIPTION;
        public static final String STATUS = CalendarContract.Events.STATUS;
        
        public static final String SELF_ATTENDEE_STATUS = CalendarContract.Events.SELF_ATTENDEE_STATUS;
        public static final String DTSTART = CalendarContract.Events.DTSTART;
        public static final String DTEND = CalendarContract.Events.DTEND;
        public static final String EVENT_TIMEZONE = CalendarContract.Events.EVENT_TIMEZONE;
        public static final String DURATION = CalendarContract.Events.DURATION;
        public static final String ALL_DAY = CalendarContract.Events.ALL_DAY;
        
        public static final String ACCESS_LEVEL = CalendarContract.Events.ACCESS_LEVEL;
        public static final String AVAILABILITY = CalendarContract.Events.AVAILABILITY;
        public static final String RRULE = CalendarContract.Events.RRULE;
        public static final String EXRULE = CalendarContract.Events.EXRULE;
        public static final String EXDATE = CalendarContract.Events.EXDATE;
     // used as original uid for recurrence event
        public static final String ORIGINAL_UID = CalendarContract.Events.SYNC_DATA3;
     // used as original event id for recurrence event
        public static final String ORIGINAL_ID = CalendarContract.Events.ORIGINAL_ID;
        public static final String ORIGINAL_SYNC_ID = CalendarContract.Events.ORIGINAL_SYNC_ID;
        public static final String ORIGINAL_INSTANCE_TIME = 
                CalendarContract.Events.ORIGINAL_INSTANCE_TIME;
        public static final String ORIGINAL_ALL_DAY = CalendarContract.Events.ORIGINAL_ALL_DAY;
        public static final String HAS_ATTENDEE_DATA = CalendarContract.Events.HAS_ATTENDEE_DATA;
        // Used as uid
        public static final String UID = CalendarContract.Events.SYNC_DATA2;
        public static final String ORGANIZER = CalendarContract.Events.ORGANIZER;
        public static final String DELETED = CalendarContract.Events.DELETED;
        /**
         * Read back through EventsIndex.SENT_MEETING; View.SELECT_CHANGED_ITEM also counts
         * SYNC_DATA1=1 as a pending change.
         */
        public static final String SENT_MEETING = CalendarContract.Events.SYNC_DATA1;
        public static final String SYNC_VERSION = CalendarContract.Events.SYNC_DATA4;
        public static final String CATEGORIES = CalendarContract.Events.SYNC_DATA5;
        /**
         * Plain literal column name, unlike every other column here, which are all
         * CalendarContract constants.
         */
        public static final String EAS_COMMENT = "eas_comment";
        
        
        public static final int STATUS_CANCELED = CalendarContract.Events.STATUS_CANCELED;

        /**
         * One arg, the calendar _ID; no DELETED filter is applied, so rows marked deleted also
         * match.
         */
        public static final String SELECT_BY_CALENDAR_ID = CalendarContract.Events.CALENDAR_ID + "=?";
        /**
         * Two args in order: account name, then the UID value; the string names SYNC_DATA2
         * directly, the same column as the UID alias.
         */
        public static final String SELECT_BY_ACCOUNT_AND_UID = CalendarContract.Events.ACCOUNT_TYPE + "=\"com.android.exchange\" AND " + 
                CalendarContract.Events.ACCOUNT_NAME + "=? AND " + CalendarContract.Events.SYNC_DATA2 + "=?";
        /**
         * One arg, the calendar _ID; only events with DIRTY=1 are returned.
         */
        public static final String SELECT_BY_CALENDAR_ID_AND_DIRTY = CalendarContract.Events.CALENDAR_ID + "=? AND " + CalendarContract.Events.DIRTY + "=1";

        public static final int AVAILABILITY_BUSY = CalendarContract.Events.AVAILABILITY_BUSY; 
        public static final int AVAILABILITY_FREE = CalendarContract.Events.AVAILABILITY_FREE;
        public static final int AVAILABILITY_TENTATIVE = CalendarContract.Events.AVAILABILITY_TENTATIVE;
        /**
         * Unlike the three availability values above, this one is a plain literal, not taken from
         * CalendarContract.
         */
        public static final int AVAILABILITY_OOF = 3;
        
        /**
         * Values for comparing against or writing into the event ACCESS_LEVEL column.
         */
        public static final int ACCESS_DEFAULT = CalendarContract.Events.ACCESS_DEFAULT;
        public static final int ACCESS_CONFIDENTIAL = CalendarContract.Events.ACCESS_CONFIDENTIAL;
        public static final int ACCESS_PRIVATE = CalendarContract.Events.ACCESS_PRIVATE;
        public static final int ACCESS_PUBLIC = CalendarContract.Events.ACCESS_PUBLIC;
    }
    
    /**
     * The static CONTENT_URI and PROJECTION here hide the inherited ones rather than override
     * them, so which array a caller gets depends on whether the code names View or EventsTable.
     */
    public static class View extends EventsTable {
        /**
         * Parsed from a literal rather than taken from CalendarContract.Events.CONTENT_URI.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://com.android.calendar/events");
        /**
         * Entries 0 to 29 repeat EventsTable.PROJECTION in the same order, so the inherited
         * EventsIndex positions still hold; entries 30 to 32 add the calendar display name,
         * account type and account name, and the trailing comma adds no element, leaving 33
         * entries.
         */
        public static final String[] PROJECTION = new String[] {
            CalendarContract.Events._ID,                            
            CalendarContract.Events._SYNC_ID,                       
            CalendarContract.Events.DIRTY,                          
            CalendarContract.Events.CALENDAR_ID,                    
            CalendarContract.Events.TITLE,                          
            CalendarContract.Events.EVENT_LOCATION,                 
            CalendarContract.Events.DESCRIPTION,           
            CalendarContract.Events.STATUS,
            CalendarContract.Events.SELF_ATTENDEE_STATUS,
            CalendarContract.Events.DTSTART,               
            CalendarContract.Events.DTEND,                        
            CalendarContract.Events.EVENT_TIMEZONE,                 
            CalendarContract.Events.DURATION, 
            CalendarContract.Events.ALL_DAY, 
            CalendarContract.Events.ACCESS_LEVEL, 
            CalendarContract.Events.AVAILABILITY, 
            CalendarContract.Events.RRULE, 
            CalendarContract.Events.EXRULE, 
            CalendarContract.Events.EXDATE, 
            CalendarContract.Events.ORIGINAL_ID, 
            CalendarContract.Events.ORIGINAL_SYNC_ID, 
            CalendarContract.Events.ORIGINAL_INSTANCE_TIME, 
            CalendarContract.Events.ORIGINAL_ALL_DAY, 
            CalendarContract.Events.HAS_ATTENDEE_DATA, 
            CalendarContract.Events.ORGANIZER, 
            CalendarContract.Events.DELETED, 
            CalendarContract.Events.SYNC_DATA1,                
            CalendarContract.Events.SYNC_DATA2,             
            CalendarContract.Events.SYNC_DATA4,    
            CalendarContract.Events.SYNC_DATA5,
            CalendarContract.Events.CALENDAR_DISPLAY_NAME,
            CalendarContract.Events.ACCOUNT_TYPE,
            CalendarContract.Events.ACCOUNT_NAME,
            
        };
        /**
         * Extends EventsIndex so positions 0 to 29 are inherited; e.g. ACCOUNT_NAME = 32 is the
         * 33rd and last entry of View.PROJECTION.
         */
        public static interface ViewIndex extends EventsIndex {
            int CALENDAR_DISPLAYNAME = 30;
            int ACCOUNT_TYPE = 31;
            int ACCOUNT_NAME = 32;
        }
        
        /**
         * Column names for the three entries View.PROJECTION appends.
         */
        public static final String ACCOUNT_NAME = CalendarContract.Events.ACCOUNT_NAME;
        public static final String ACCOUNT_TYPE = CalendarContract.Events.ACCOUNT_TYPE;
        public static final String CALENDAR_DISPLAYNAME = CalendarContract.Events.CALENDAR_DISPLAY_NAME;
        
        /**
         * Parenthesized because SQL binds AND tighter than OR; without the parentheses,
         * SELECT_CHANGED_ITEM_IN_ACCOUNT would read as (type AND name AND DIRTY=1) OR SYNC_DATA1=1
         * and return flagged events from every account.
         */
        public static final String SELECT_CHANGED_ITEM = "(" + CalendarContract.Events.DIRTY 
                + "=1 OR " + CalendarContract.Events.SYNC_DATA1 + "=1)";
        /**
         * One arg, the account name; matches that account's events that are dirty or have
         * SYNC_DATA1 equal to 1.
         */
        public static final String SELECT_CHANGED_ITEM_IN_ACCOUNT = CalendarContract.Events.ACCOUNT_TYPE + "=\"com.android.exchange\" AND " + 
                CalendarContract.Events.ACCOUNT_NAME + "=? AND " + SELECT_CHANGED_ITEM;
    }

    public static class AttendeesTable{
        public static final Uri CONTENT_URI = 
                CalendarContract.Attendees.CONTENT_URI;
        /**
         * Six columns read by position through AttendeesIndex; EVENT_ID is not read back and
         * appears only as a column name and in SELECT_BY_EVENT_ID.
         */
        public static final String[] PROJECTION = new String[] {
            CalendarContract.Attendees._ID,
            CalendarContract.Attendees.ATTENDEE_NAME,
            CalendarContract.Attendees.ATTENDEE_EMAIL,
            CalendarContract.Attendees.ATTENDEE_RELATIONSHIP,
            CalendarContract.Attendees.ATTENDEE_STATUS,
            CalendarContract.Attendees.ATTENDEE_TYPE,
        };
        public static interface AttendeesIndex {
            int _ID = 0;
            int ATTENDEE_NAME = 1;
            int ATTENDEE_EMAIL = 2;
            int ATTENDEE_RELATIONSHIP = 3;
            int ATTENDEE_STATUS = 4;
            int ATTENDEE_TYPE = 5;
        }

        public static final String _ID = CalendarContract.Attendees._ID;
        public static final String EVENT_ID = CalendarContract.Attendees.EVENT_ID;
        public static final String ATTENDEE_NAME = CalendarContract.Attendees.ATTENDEE_NAME;
        public static final String ATTENDEE_EMAIL = CalendarContract.Attendees.ATTENDEE_EMAIL;
        public static final String ATTENDEE_RELATIONSHIP = 
                CalendarContract.Attendees.ATTENDEE_RELATIONSHIP;
        public static final String ATTENDEE_TYPE = CalendarContract.Attendees.ATTENDEE_TYPE;
        public static final String ATTENDEE_STATUS = CalendarContract.Attendees.ATTENDEE_STATUS;
        
        /**
         * Type, status and relationship values for comparing against or writing into the attendee
         * columns above.
         */
        public static final int TYPE_NONE = CalendarContract.Attendees.TYPE_NONE;
        
        public static final int ATTENDEE_STATUS_NONE = CalendarContract.Attendees.ATTENDEE_STATUS_NONE; 
        public static final int ATTENDEE_STATUS_ACCEPTED = CalendarContract.Attendees.ATTENDEE_STATUS_ACCEPTED;
        public static final int ATTENDEE_STATUS_TENTATIVE = CalendarContract.Attendees.ATTENDEE_STATUS_TENTATIVE;
        public static final int ATTENDEE_STATUS_DECLINED = CalendarContract.Attendees.ATTENDEE_STATUS_DECLINED;
        public static final int RELATIONSHIP_ATTENDEE = CalendarContract.Attendees.RELATIONSHIP_ATTENDEE;
        public static final int RELATIONSHIP_ORGANIZER = CalendarContract.Attendees.RELATIONSHIP_ORGANIZER;
        
        /**
         * One arg, the event _ID; returns every attendee row of that event.
         */
        public static final String SELECT_BY_EVENT_ID = CalendarContract.Attendees.EVENT_ID + "=?";
        
        
    }
    
    public static class RemindersTable{
        public static final Uri CONTENT_URI = 
                CalendarContract.Reminders.CONTENT_URI;
        /**
         * Only _ID and MINUTES are read, at positions 0 and 1; EVENT_ID and METHOD appear below
         * only as column names.
         */
        public static final String[] PROJECTION = new String[] {
            CalendarContract.Reminders._ID,
            CalendarContract.Reminders.MINUTES,
        };
        public static interface RemindersIndex {
            int _ID = 0;
            int MINUTES = 1;
        }

        public static final String _ID = CalendarContract.Reminders._ID;
        public static final String EVENT_ID = CalendarContract.Reminders.EVENT_ID;
        public static final String METHOD = CalendarContract.Reminders.METHOD;
        public static final String MINUTES = CalendarContract.Reminders.MINUTES;
        
    }
    
    public static class ExtendedPropertiesTable{
        public static final Uri CONTENT_URI = 
                CalendarContract.ExtendedProperties.CONTENT_URI;
        /**
         * Rows are name/value pairs tied to an event through EVENT_ID; NAME and VALUE are read at
         * positions 1 and 2.
         */
        public static final String[] PROJECTION = new String[] {
            CalendarContract.ExtendedProperties._ID,
            CalendarContract.ExtendedProperties.NAME,
            CalendarContract.ExtendedProperties.VALUE,
        };
        public static interface ExtendedPropertiesIndex {
            int _ID = 0;
            int NAME = 1;
            int VALUE = 2;
        }

        public static final String _ID = CalendarContract.ExtendedProperties._ID;
        public static final String EVENT_ID = CalendarContract.ExtendedProperties.EVENT_ID;
        public static final String NAME = CalendarContract.ExtendedProperties.NAME;
        public static final String VALUE = CalendarContract.ExtendedProperties.VALUE;
        
    }
    
    /**
     * No projection or index interface is defined for this table, only column names and one
     * selection.
     */
    public static class ColorsTable{
        public static final Uri CONTENT_URI = 
                CalendarContract.Colors.CONTENT_URI;
        
        public static final String _ID = CalendarContract.Colors._ID;
        public static final String ACCOUNT_NAME = CalendarContract.Colors.ACCOUNT_NAME;
        public static final String ACCOUNT_TYPE = CalendarContract.Colors.ACCOUNT_TYPE;
        public static final String COLOR = CalendarContract.Colors.COLOR;
        public static final String COLOR_KEY = CalendarContract.Colors.COLOR_KEY;
        public static final String COLOR_TYPE = CalendarContract.Colors.COLOR_TYPE;

        /**
         * Built from the Events account column names, so it matches here only while those names
         * equal this table's ACCOUNT_TYPE and ACCOUNT_NAME; takes one arg, the account name.
         */
        public static final String SELECT_BY_ACCOUNT = CalendarContract.Events.ACCOUNT_TYPE + "=\"com.android.exchange\" AND " + 
                CalendarContract.Events.ACCOUNT_NAME + "=?";
        /**
         * COLOR_TYPE value marking a row as a calendar color rather than an event color.
         */
        public static final int TYPE_CALENDAR = CalendarContract.Colors.TYPE_CALENDAR;
    }
 
}
