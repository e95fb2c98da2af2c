/*
 * Stand-in for Android's Calendar provider (authority com.android.calendar, CalendarContract) as
 * the calendar sync and meeting code use it: Calendars, Events (queried as the real provider's
 * event view, i.e. with the calendar's account, name and sync columns), Attendees, Reminders,
 * ExtendedProperties and Colors, with the column names of CalendarContract plus the LG column
 * eas_comment. Writes follow the real provider's sync-adapter rules (see PimStandInProvider): a
 * user's change to an event or to its attendees, reminders or properties marks the event dirty, a
 * user's delete of an event only marks it deleted, a calendar is always deleted with its events,
 * and an exception gets original_id of its series' event (matched by original_sync_id in the same
 * calendar), whichever of the two is inserted first.
 */
package com.lge.exchange.stub.pim;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Maps six URI paths onto SQLite tables, reading events through the joined view but writing them
 * to Events. Two hooks fill in original_id: one before an event is inserted and one after.
 */
public class CalendarStandInProvider extends PimStandInProvider {

    public static final String AUTHORITY = "com.android.calendar";

    private Table mEvents;

    @Override
    protected String authority() {
        return AUTHORITY;
    }

    @Override
    protected String databaseName() {
        return "calendar.db";
    }

    private static String columns(String prefix, int count, String type) {
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i <= count; i++) {
            sb.append(prefix).append(i).append(' ').append(type).append(", ");
        }
        return sb.toString();
    }

    @Override
    protected String[] schema() {
        StringBuilder calSyncInView = new StringBuilder();
        for (int i = 1; i <= 10; i++) {
            calSyncInView.append(i > 1 ? ", " : "").append("Calendars.cal_sync").append(i)
                    .append(" AS cal_sync").append(i);
        }
        return new String[] {
            "CREATE TABLE Calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT, "
                    + "account_type TEXT, _sync_id TEXT, dirty INTEGER NOT NULL DEFAULT 0, "
                    + "deleted INTEGER NOT NULL DEFAULT 0, mutators TEXT, name TEXT, "
                    + "calendar_displayName TEXT, calendar_color INTEGER, "
                    + "calendar_color_index TEXT, calendar_access_level INTEGER, "
                    + "visible INTEGER NOT NULL DEFAULT 1, sync_events INTEGER NOT NULL DEFAULT 0, "
                    + "calendar_location TEXT, calendar_timezone TEXT, ownerAccount TEXT, "
                    + "isPrimary INTEGER, canOrganizerRespond INTEGER NOT NULL DEFAULT 1, "
                    + "canModifyTimeZone INTEGER DEFAULT 1, canPartiallyUpdate INTEGER DEFAULT 0, "
                    + "maxReminders INTEGER DEFAULT 5, allowedReminders TEXT, "
                    + "allowedAvailability TEXT, allowedAttendeeTypes TEXT, "
                    + columns("cal_sync", 9, "TEXT") + "cal_sync10 TEXT)",
            "CREATE TABLE Events (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "calendar_id INTEGER NOT NULL, _sync_id TEXT, "
                    + "dirty INTEGER NOT NULL DEFAULT 0, deleted INTEGER NOT NULL DEFAULT 0, "
                    + "mutators TEXT, lastSynced INTEGER DEFAULT 0, title TEXT, "
                    + "eventLocation TEXT, description TEXT, eventColor INTEGER, "
                    + "eventColor_index TEXT, eventStatus INTEGER, "
                    + "selfAttendeeStatus INTEGER NOT NULL DEFAULT 0, dtstart INTEGER, "
                    + "dtend INTEGER, eventTimezone TEXT, eventEndTimezone TEXT, duration TEXT, "
                    + "allDay INTEGER NOT NULL DEFAULT 0, accessLevel INTEGER NOT NULL DEFAULT 0, "
                    + "availability INTEGER NOT NULL DEFAULT 0, hasAlarm INTEGER NOT NULL DEFAULT 0, "
                    + "hasExtendedProperties INTEGER NOT NULL DEFAULT 0, rrule TEXT, rdate TEXT, "
                    + "exrule TEXT, exdate TEXT, original_id INTEGER, original_sync_id TEXT, "
                    + "originalInstanceTime INTEGER, originalAllDay INTEGER, lastDate INTEGER, "
                    + "hasAttendeeData INTEGER NOT NULL DEFAULT 0, "
                    + "guestsCanModify INTEGER NOT NULL DEFAULT 0, "
                    + "guestsCanInviteOthers INTEGER NOT NULL DEFAULT 1, "
                    + "guestsCanSeeGuests INTEGER NOT NULL DEFAULT 1, organizer TEXT, "
                    + "isOrganizer INTEGER, customAppPackage TEXT, customAppUri TEXT, "
                    + "uid2445 TEXT, " + columns("sync_data", 10, "TEXT") + "eas_comment TEXT)",
            "CREATE VIEW view_events AS SELECT Events.*, "
                    + "Calendars.account_name AS account_name, "
                    + "Calendars.account_type AS account_type, "
                    + "Calendars.calendar_displayName AS calendar_displayName, "
                    + "Calendars.calendar_color AS calendar_color, "
                    + "Calendars.calendar_access_level AS calendar_access_level, "
                    + "Calendars.calendar_timezone AS calendar_timezone, "
                    + "Calendars.ownerAccount AS ownerAccount, Calendars.visible AS visible, "
                    + "Calendars.sync_events AS sync_events, "
                    + "Calendars.canOrganizerRespond AS canOrganizerRespond, "
                    + "Calendars.maxReminders AS maxReminders, "
                    + "Calendars.allowedReminders AS allowedReminders, "
                    + calSyncInView + " FROM Events JOIN Calendars ON Events.calendar_id = Calendars._id",
            "CREATE TABLE Attendees (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER, "
                    + "attendeeName TEXT, attendeeEmail TEXT, attendeeStatus INTEGER, "
                    + "attendeeRelationship INTEGER, attendeeType INTEGER, "
                    + "attendeeIdentity TEXT, attendeeIdNamespace TEXT)",
            "CREATE TABLE Reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER, "
                    + "minutes INTEGER, method INTEGER NOT NULL DEFAULT 0)",
            "CREATE TABLE ExtendedProperties (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "event_id INTEGER, name TEXT, value TEXT)",
            "CREATE TABLE Colors (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT, "
                    + "account_type TEXT, data TEXT, color_type INTEGER NOT NULL DEFAULT 0, "
                    + "color_index TEXT NOT NULL, color INTEGER NOT NULL)",
        };
    }

    @Override
    protected void defineTables() {
        Table calendars = table("calendars", "Calendars");
        calendars.accountName = "account_name";
        calendars.accountType = "account_type";
        calendars.dirty = "dirty";

        mEvents = table("events", "Events");
        mEvents.source = "view_events";
        mEvents.accountName = "account_name";
        mEvents.accountType = "account_type";
        mEvents.dirty = "dirty";
        mEvents.deleted = "deleted";
        mEvents.parent = calendars;
        mEvents.parentKey = "calendar_id";

        for (String[] child : new String[][] { { "attendees", "Attendees" },
                { "reminders", "Reminders" }, { "extendedproperties", "ExtendedProperties" } }) {
            Table t = table(child[0], child[1]);
            t.parent = mEvents;
            t.parentKey = "event_id";
            // Adding a reminder here does not set its event's hasAlarm, which the platform's
            // provider does.
            t.dirtiesParent = true;
        }

        // Any caller can write colors here, while the platform's provider accepts color changes
        // only from the sync adapter.
        Table colors = table("colors", "Colors");
        colors.accountName = "account_name";
        colors.accountType = "account_type";
    }

    /** An exception row points at its series' event by original_id, as the real provider does. */
    @Override
    protected void beforeInsert(SQLiteDatabase db, Table t, ContentValues values) {
        // No check is made of dtstart, dtend, duration or the timezone, and lastDate is never
        // computed. The platform's provider rejects an event that lacks them and derives lastDate
        // itself.
        if (t != mEvents || values.getAsString("original_sync_id") == null
                || values.containsKey("original_id")) {
            return;
        }
        Cursor c = db.query("Events", new String[] { "_id" },
                "_sync_id = ? AND calendar_id = ?",
                new String[] { values.getAsString("original_sync_id"),
                        String.valueOf(values.getAsLong("calendar_id")) }, null, null, null);
        try {
            if (c.moveToFirst()) {
                values.put("original_id", c.getLong(0));
            }
        } finally {
            c.close();
        }
    }

    /** Exceptions written before their series' event get its original_id now. */
    @Override
    protected void afterInsert(SQLiteDatabase db, Table t, long rowId, ContentValues values) {
        if (t != mEvents || values.getAsString("_sync_id") == null) {
            return;
        }
        db.execSQL("UPDATE Events SET original_id = ? WHERE original_sync_id = ? "
                + "AND calendar_id = ? AND original_id IS NULL",
                new Object[] { rowId, values.getAsString("_sync_id"),
                        values.getAsLong("calendar_id") });
    }
}
