/*
 * Drives JavaMethodCaller for contacts, calendar events and tasks, and reads the results from the
 * Android Contacts and Calendar providers and from the task provider at the TASKS URIs. Server
 * items are queued through add, change or insert calls and written by excuteContactDB,
 * excuteCalendarDB or excuteTaskDB. Edits the user makes directly in a provider are picked up by
 * loadItemsToSync and read back as upload objects. Several tests check that values survive the
 * round trip from server fields to provider rows and back, such as recurrence, categories, due
 * dates and time zones.
 */
package com.lge.exchange.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.lge.android.emailcommon.provider.EmailContent;
import com.lge.android.emailcommon.provider.Mailbox;
import com.lge.exchange.data.CalendarSyncAttendeeData;
import com.lge.exchange.data.CalendarSyncData;
import com.lge.exchange.data.CalendarSyncExceptionData;
import com.lge.exchange.data.ContactSyncData;
import com.lge.exchange.data.TaskSyncData;
import com.lge.exchange.db.adapt.content.TaskFolder;
import com.lge.exchange.db.adapt.email.EasMailbox;
import com.lge.exchange.db.adapt.upsync.UpsyncQAdapt;
import com.lge.exchange.service.EasTestAccount;
import com.lge.exchange.start.Host;
import com.lge.exchange.util.calendar.TimeZoneUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.TimeZone;

/**
 * Contacts, calendar events and tasks the engine stores through JavaMethodCaller, each read back
 * from the provider it was written to (the Contacts, Calendar and task provider stand-ins).
 */
@RunWith(RobolectricTestRunner.class)
public class JavaMethodCallerPimTest {
    /**
     * Task rows are matched by server id in titemid. Category rows carry the task row's _id, so
     * one task can own several category rows.
     */
    private static final Uri TASKS = Uri.parse("content://com.lge.task/tasks");
    private static final Uri TASK_CATEGORIES = Uri.parse("content://com.lge.task/category");

    private ContentResolver mCr;
    private EasTestAccount mAccount;
    private JavaMethodCaller mCaller;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        Host.install();
        EmailContent.init();
        mCr = app.getContentResolver();
        mAccount = EasTestAccount.create(app, "1");
        mCaller = JavaMethodCaller.getInstance();
    }

    /**
     * Reads one column of the first matching row, binding args to the selection's ? placeholders,
     * or returns null when nothing matches.
     */
    private String value(Uri uri, String column, String selection, String... args) {
        try (Cursor c = mCr.query(uri, new String[] { column }, selection, args, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /**
     * Counts matching rows; with no args given, an empty array is passed as the selection
     * arguments.
     */
    private int count(Uri uri, String selection, String... args) {
        try (Cursor c = mCr.query(uri, null, selection, args, null)) {
            return c.getCount();
        }
    }

    @Test
    public void contactsAreStoredReplacedUploadedAndDeleted() {
        ContactSyncData contact = new ContactSyncData();
        contact.ServerId = "3:1";
        contact.ParentId = "3";
        contact.FirstName = "Jin";
        contact.LastName = "Kim";
        contact.MobilePhoneNumber = "010-1111";
        contact.Email1Address = "jin@example.com";
        contact.setCategoryData(0, "Friends");
        assertTrue(mCaller.addContactItem(contact, mAccount.id));
        assertTrue(mCaller.excuteContactDB());
        // Phone rows are found by mimetype and by sourceid, which holds the contact's server id
        // "3:1".
        String phone = "mimetype = ? AND sourceid = ?";
        assertEquals("010-1111", value(ContactsContract.Data.CONTENT_URI, Phone.NUMBER, phone,
                Phone.CONTENT_ITEM_TYPE, "3:1"));
        // The category set with setCategoryData is stored as a contact group titled Friends.
        assertEquals("Friends", value(ContactsContract.Groups.CONTENT_URI,
                ContactsContract.Groups.TITLE, null));

        // A server change replaces the contact as a whole.
        contact.MobilePhoneNumber = "010-2222";
        assertTrue(mCaller.changeContactItem(contact, mAccount.id));
        assertTrue(mCaller.excuteContactDB());
        // One raw contact after the change shows the old contact was replaced, not left beside a
        // new copy.
        assertEquals(1, count(ContactsContract.RawContacts.CONTENT_URI, null));
        assertEquals("010-2222", value(ContactsContract.Data.CONTENT_URI, Phone.NUMBER, phone,
                Phone.CONTENT_ITEM_TYPE, "3:1"));

        // The user edits the number: the contact goes up as a change and is clean afterwards.
        ContentValues cv = new ContentValues();
        cv.put(Phone.NUMBER, "010-3333");
        // Editing the data row outside a sync adapter marks the contact dirty. The loaded upload
        // item carries the edited number and its category, and the load clears the dirty flag.
        mCr.update(ContactsContract.Data.CONTENT_URI, cv, phone, new String[] {
                Phone.CONTENT_ITEM_TYPE, "3:1" });
        assertEquals(1, mCaller.loadItemsToSync(mAccount.id, mAccount.id, "3"));
        assertEquals(UpsyncQAdapt.CMD_ITEM_CHANGE, mCaller.getUpsyncItemByIdx(mAccount.id, 0).cmd);
        ContactSyncData upload = mCaller.getContactUpsyncItem(mAccount.id, "3:1");
        assertEquals("010-3333", upload.MobilePhoneNumber);
        assertEquals("Friends", mCaller.getContactCategoryData(upload, 0));
        assertEquals(0, count(ContactsContract.RawContacts.CONTENT_URI, "dirty = 1"));

        assertTrue(mCaller.deleteContactItem("3:1", mAccount.id));
        assertTrue(mCaller.excuteContactDB());
        // Deleting by server id removes the raw contact and every data row with it.
        assertEquals(0, count(ContactsContract.RawContacts.CONTENT_URI, null));
        assertEquals(0, count(ContactsContract.Data.CONTENT_URI, null));
    }

    @Test
    public void calendarEventsKeepAttendeesExceptionsAndReminders() {
        // The calendar for folder "4" must exist before events go in; validateCalendar confirms it
        // by server id and account.
        long calendarId = mCaller.insertCalendar(mCaller.getMailbox(mAccount.id, "4"));
        assertTrue(calendarId > 0);
        assertTrue(mCaller.validateCalendar("4", mAccount.id));

        CalendarSyncData event = event("Weekly", "20240610T010000Z", "20240610T020000Z");
        event.uId = "uid-1";
        event.b64Timezone = TimeZoneUtil.getB64StrFromTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
        event.busyStatus = 2;
        event.reminder = 15;
        event.organizerEmail = "boss@example.com";
        event.recurrenceType = 0;
        // recurrenceType 0 with 5 occurrences is expected to be stored as the rule
        // FREQ=DAILY;COUNT=5.
        event.recurrenceOccurrences = 5;
        CalendarSyncAttendeeData attendee = new CalendarSyncAttendeeData();
        attendee.email = EasTestAccount.EMAIL;
        attendee.type = 1;
        event.setAttendeeData(0, attendee);
        attendee.email = "kim@example.com";
        attendee.status = 4;
        event.setAttendeeData(1, attendee);
        CalendarSyncExceptionData cancelled = new CalendarSyncExceptionData();
        cancelled.exceptionExStartTime = "20240611T010000Z";
        // exceptionIsDeleted 1 makes this occurrence an exception row with eventStatus 2, found by
        // its originalInstanceTime.
        cancelled.exceptionIsDeleted = 1;
        event.setExceptionData(0, cancelled);
        CalendarSyncExceptionData moved = new CalendarSyncExceptionData();
        moved.exceptionExStartTime = "20240612T010000Z";
        moved.exceptionStartTime = "20240612T030000Z";
        moved.exceptionEndTime = "20240612T040000Z";
        moved.exceptionSubject = "Moved";
        event.setExceptionData(1, moved);

        assertTrue(mCaller.insertEvent(event, mAccount.id));
        assertTrue(mCaller.excuteCalendarDB());

        Uri events = CalendarContract.Events.CONTENT_URI;
        String seriesId = value(events, "_id", "_sync_id = ?", "4:1");
        assertEquals("FREQ=DAILY;COUNT=5", value(events, "rrule", "_id = " + seriesId));
        // The server's time zone comes back as a zone with the same offsets (Seoul: +9, no DST).
        TimeZone zone = TimeZone.getTimeZone(value(events, "eventTimezone", "_id = " + seriesId));
        assertEquals(9 * 3600000, zone.getRawOffset());
        assertFalse(zone.useDaylightTime());
        // 1718067600000 is the cancelled exception's exceptionExStartTime in epoch milliseconds.
        // 1718161200000, exactly 26 hours later, is the moved exception's new start time, by which
        // its title is found.
        assertEquals("2", value(events, "eventStatus", "original_id = " + seriesId
                + " AND originalInstanceTime = 1718067600000"));
        assertEquals("Moved", value(events, "title", "original_id = " + seriesId
                + " AND dtstart = 1718161200000"));
        Uri attendees = CalendarContract.Attendees.CONTENT_URI;
        String ofSeries = "event_id = " + seriesId + " AND attendeeEmail = ?";
        // The organizer is stored as an attendee row with relationship 2, next to the two
        // attendees from the server.
        assertEquals("2", value(attendees, "attendeeRelationship", ofSeries, "boss@example.com"));
        // No status from the server: the account's own answer follows its busy status (accepted).
        assertEquals("1", value(attendees, "attendeeStatus", ofSeries, EasTestAccount.EMAIL));
        // kim's server status 4 is expected to be stored as attendee status 2.
        assertEquals("2", value(attendees, "attendeeStatus", ofSeries, "kim@example.com"));
        // All attendee addresses are also kept in an extended property named attendees, each
        // followed by one backslash; the Java literal \\ is a single backslash.
        assertEquals(EasTestAccount.EMAIL + "\\kim@example.com\\", value(
                CalendarContract.ExtendedProperties.CONTENT_URI, "value",
                "event_id = " + seriesId + " AND name = 'attendees'"));
        assertEquals("15", value(CalendarContract.Reminders.CONTENT_URI, "minutes",
                "event_id = " + seriesId));

        // A change that only carries a new DTSTAMP leaves the stored event as it is.
        CalendarSyncData stamp = new CalendarSyncData();
        stamp.serverId = "4:1";
        stamp.dtStamp = "20240701T000000Z";
        // No excuteCalendarDB follows, and the stamp object has no subject, so the unchanged title
        // shows that the stored fields were not cleared.
        assertTrue(mCaller.updateEvent(stamp, mAccount.id));
        assertEquals("Weekly", value(events, "title", "_id = " + seriesId));

        // deleteEvent takes effect without a batch run and removes the event's attendee rows as
        // well.
        assertTrue(mCaller.deleteEvent("4:1", mAccount.id));
        assertEquals(0, count(events, null));
        assertEquals(0, count(attendees, null));
    }

    @Test
    public void taskFoldersAndTasksAreStored() {
        TaskFolder folder = mCaller.createTaskFolder();
        folder.mServerId = "5";
        folder.mParentId = "0";
        folder.mFolderType = 7;
        assertTrue(mCaller.insertTaskFolder(mAccount.id, folder));
        // The folder was given no display name, and the stored name is expected to be the
        // account's e-mail address.
        assertEquals(EasTestAccount.EMAIL, mCaller.getTaskFolderInfo(mAccount.id, "5").mDisplayName);
        assertTrue(mCaller.updateTaskSyncKey(mAccount.id, "5", "7"));
        assertEquals("7", mCaller.getTaskFolderInfo(mAccount.id, "5").mSyncKey);

        TaskSyncData task = new TaskSyncData();
        task.serverId = "5:1";
        task.parentServerId = "5";
        task.subject = "Report";
        task.importance = 2;
        task.recurrenceType = -1;
        task.setCategoryData(0, "Work");
        // addTaskItem only queues the task; the task row and its category row are written by
        // excuteTaskDB.
        mCaller.addTaskItem(task, mAccount.id);
        assertTrue(mCaller.excuteTaskDB());
        String taskId = value(TASKS, "_id", "titemid = ?", "5:1");
        assertNotNull(taskId);
        assertEquals("Report", value(TASKS, "tsubject", "_id = " + taskId));
        assertEquals("Work", value(TASK_CATEGORIES, "tcategory", "_id = " + taskId));

        // After the server id changes to 5:2, deleting by the new id removes the task and its
        // category rows; a second delete of the same id returns false.
        assertTrue(mCaller.changeTaskServerId("5:1", "5:2", mAccount.id));
        assertTrue(mCaller.deleteTaskItem("5:2", mAccount.id));
        assertEquals(0, count(TASKS, null));
        assertEquals(0, count(TASK_CATEGORIES, null));
        assertFalse(mCaller.deleteTaskItem("5:2", mAccount.id));
    }

    @Test
    public void deletingACalendarFolderLeavesItsSiblingsCalendar() {
        ContentValues top = new ContentValues();
        top.put("parentKey", -1);
        top.put("level", 0);
        // As in the mail tests, rows without a parent are made top-level before folders are added
        // under them.
        mCr.update(Mailbox.CONTENT_URI, top, "parentKey IS NULL", null);
        // Two user calendars under the account's calendar folder: 4 -> 6, 7.
        for (String serverId : new String[] { "6", "7" }) {
            EasMailbox box = mCaller.createMailbox();
            box.accountKey = mAccount.id;
            box.serverId = serverId;
            box.parentServerId = "4";
            box.displayName = "Calendar " + serverId;
            box.type = 13;
            assertTrue(mCaller.insertMailbox(1, box, true));
        }
        assertTrue(mCaller.executeMailboxOpList(mAccount.id, 1));
        assertTrue(mCaller.insertCalendar(mCaller.getMailbox(mAccount.id, "6")) > 0);
        assertTrue(mCaller.insertCalendar(mCaller.getMailbox(mAccount.id, "7")) > 0);

        assertTrue(mCaller.deleteCalendar(mAccount.id, "6"));
        assertFalse(mCaller.validateCalendar("6", mAccount.id));
        assertTrue(mCaller.validateCalendar("7", mAccount.id));
    }

    @Test
    public void taskCategoriesGoToTheirOwnTaskAfterAFlush() {
        mCaller.addTaskItem(task("5:1"), mAccount.id);
        assertTrue(mCaller.excuteTaskDB());
        // The next batch: a task without categories, then one with two.
        mCaller.addTaskItem(task("5:2"), mAccount.id);
        TaskSyncData withCategories = task("5:3");
        withCategories.setCategoryData(0, "X");
        withCategories.setCategoryData(1, "Y");
        mCaller.addTaskItem(withCategories, mAccount.id);
        assertTrue(mCaller.excuteTaskDB());
        String taskId = value(TASKS, "_id", "titemid = ?", "5:3");
        assertEquals(2, count(TASK_CATEGORIES, "_id = " + taskId));
        assertEquals(2, count(TASK_CATEGORIES, null));
    }

    /**
     * Every event built here has server id 4:1 in folder 4, so each test works on a single series;
     * times are UTC strings in the form the tests pass to the engine.
     */
    private static CalendarSyncData event(String subject, String startTime, String endTime) {
        CalendarSyncData event = new CalendarSyncData();
        event.serverId = "4:1";
        event.parentServerId = "4";
        event.subject = subject;
        event.startTime = startTime;
        event.endTime = endTime;
        return event;
    }

    /**
     * The user edits the stored task in folder 5; it is loaded to go up and read as the engine
     * reads it.
     */
    private TaskSyncData uploadAfterAnEdit(String serverId) {
        // Setting tdirty to 1 stands for the edit. Exactly one item must then be loaded for folder
        // 5 before the upload object is read by server id.
        ContentValues cv = new ContentValues();
        cv.put("tdirty", 1);
        mCr.update(TASKS, cv, "titemid = ?", new String[] { serverId });
        assertEquals(1, mCaller.loadItemsToSync(mAccount.id, mAccount.id, "5"));
        return mCaller.getTaskUpsyncItem(mAccount.id, serverId);
    }

    /**
     * The subject equals the server id; recurrenceType -1 is set with no other recurrence fields.
     */
    private static TaskSyncData task(String serverId) {
        TaskSyncData task = new TaskSyncData();
        task.serverId = serverId;
        task.parentServerId = "5";
        task.subject = serverId;
        task.recurrenceType = -1;
        return task;
    }

    @Test
    public void contactUploadResumesPastAContactTheServerRemoved() {
        // Both contacts are edited, so the first load queues two items. After the server deletes
        // 3:1, a second load returns one, and index 0 is now 3:2.
        for (String serverId : new String[] { "3:1", "3:2" }) {
            ContactSyncData contact = new ContactSyncData();
            contact.ServerId = serverId;
            contact.ParentId = "3";
            contact.MobilePhoneNumber = "010-1111";
            assertTrue(mCaller.addContactItem(contact, mAccount.id));
        }
        assertTrue(mCaller.excuteContactDB());
        // The user edits both numbers; their upload is cut off before the server answers.
        ContentValues cv = new ContentValues();
        cv.put(Phone.NUMBER, "010-2222");
        mCr.update(ContactsContract.Data.CONTENT_URI, cv, "mimetype = ?", new String[] {
                Phone.CONTENT_ITEM_TYPE });
        assertEquals(2, mCaller.loadItemsToSync(mAccount.id, mAccount.id, "3"));

        // Meanwhile the server deletes 3:1; the resumed upload still carries 3:2.
        assertTrue(mCaller.deleteContactItem("3:1", mAccount.id));
        assertTrue(mCaller.excuteContactDB());
        assertEquals(1, mCaller.loadItemsToSync(mAccount.id, mAccount.id, "3"));
        assertEquals("3:2", mCaller.getUpsyncItemByIdx(mAccount.id, 0).serverId);
    }

    @Test
    public void monthlyEventWithAnEndDateGoesUp() {
        assertTrue(mCaller.insertCalendar(mCaller.getMailbox(mAccount.id, "4")) > 0);
        CalendarSyncData event = event("Rent", "20240610T010000Z", "20240610T020000Z");
        event.b64Timezone = TimeZoneUtil.getB64StrFromTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
        // recurrenceType 2 with day of month 10 and an until time; the upload of the renamed event
        // is expected to keep recurrenceDayOfMonth 10.
        event.recurrenceType = 2;
        event.recurrenceDayOfMonth = 10;
        event.recurrenceUntil = "20241210T010000Z";
        assertTrue(mCaller.insertEvent(event, mAccount.id));
        assertTrue(mCaller.excuteCalendarDB());

        // The user renames it, so it goes up as a change with its recurrence.
        ContentValues cv = new ContentValues();
        cv.put("title", "Rent due");
        // Changing the title through the provider marks the event dirty, so loadItemsToSync picks
        // it up for folder 4.
        mCr.update(CalendarContract.Events.CONTENT_URI, cv, "_sync_id = ?", new String[] { "4:1" });
        assertEquals(1, mCaller.loadItemsToSync(mAccount.id, mAccount.id, "4"));
        assertEquals(10, mCaller.getCalendarUpsyncItem(mAccount.id, "4:1").recurrenceDayOfMonth);
    }

    @Test
    public void aServerChangeOfOnlyTheUidIsStored() {
        assertTrue(mCaller.insertCalendar(mCaller.getMailbox(mAccount.id, "4")) > 0);
        CalendarSyncData event = event("Plan", "20240610T010000Z", "20240610T020000Z");
        event.uId = "uid-1";
        assertTrue(mCaller.insertEvent(event, mAccount.id));
        assertTrue(mCaller.excuteCalendarDB());

        // Unlike the DTSTAMP-only change in the first calendar test, this change carries a new uid
        // and is run with excuteCalendarDB; the uid is read back from sync_data2.
        CalendarSyncData change = new CalendarSyncData();
        change.serverId = "4:1";
        change.uId = "uid-2";
        change.dtStamp = "20240701T000000Z";
        assertTrue(mCaller.updateEvent(change, mAccount.id));
        assertTrue(mCaller.excuteCalendarDB());
        assertEquals("uid-2", value(CalendarContract.Events.CONTENT_URI, "sync_data2",
                "_sync_id = ?", "4:1"));
    }

    @Test
    public void anEventWithoutOrganizerKeepsItsAttendeesWhenTheServerChangesIt() {
        assertTrue(mCaller.insertCalendar(mCaller.getMailbox(mAccount.id, "4")) > 0);
        CalendarSyncData event = event("Plan", "20240610T010000Z", "20240610T020000Z");
        CalendarSyncAttendeeData me = new CalendarSyncAttendeeData();
        me.email = EasTestAccount.EMAIL;
        me.type = 1;
        event.setAttendeeData(0, me);
        // The account is an attendee, so the event is stored without an organizer.
        assertTrue(mCaller.insertEvent(event, mAccount.id));
        assertTrue(mCaller.excuteCalendarDB());

        CalendarSyncAttendeeData kim = new CalendarSyncAttendeeData();
        kim.email = "kim@example.com";
        kim.type = 1;
        // The same event object is reused: it keeps the account as entry 0, gains kim as entry 1
        // and gets a new subject before going through updateEvent.
        event.setAttendeeData(1, kim);
        event.subject = "Plan B";
        assertTrue(mCaller.updateEvent(event, mAccount.id));
        assertTrue(mCaller.excuteCalendarDB());
        String eventId = value(CalendarContract.Events.CONTENT_URI, "_id", "_sync_id = ?", "4:1");
        // Both attendees must be stored after the change, the account's own entry included.
        assertEquals(2, count(CalendarContract.Attendees.CONTENT_URI, "event_id = " + eventId));
    }

    @Test
    public void yearlyEventOnAnNthWeekdayGoesUpWithItsMonthAndDay() {
        assertTrue(mCaller.insertCalendar(mCaller.getMailbox(mAccount.id, "4")) > 0);
        // It starts on the 2nd Tuesday of June.
        CalendarSyncData event = event("Review", "20240611T010000Z", "20240611T020000Z");
        event.recurrenceType = 6;
        event.recurrenceWeekOfMonth = 2;
        event.recurrenceDayOfWeek = 4;
        event.recurrenceMonthOfYear = 6;
        assertTrue(mCaller.insertEvent(event, mAccount.id));
        assertTrue(mCaller.excuteCalendarDB());

        ContentValues cv = new ContentValues();
        cv.put("title", "Annual review");
        mCr.update(CalendarContract.Events.CONTENT_URI, cv, "_sync_id = ?", new String[] { "4:1" });
        assertEquals(1, mCaller.loadItemsToSync(mAccount.id, mAccount.id, "4"));
        // All four recurrence fields must come back exactly as they were given on insert.
        CalendarSyncData upload = mCaller.getCalendarUpsyncItem(mAccount.id, "4:1");
        assertEquals(6, upload.recurrenceType);
        assertEquals(6, upload.recurrenceMonthOfYear);
        assertEquals(2, upload.recurrenceWeekOfMonth);
        assertEquals(4, upload.recurrenceDayOfWeek);
    }

    @Test
    public void aTaskDueDateGoesUpOnItsOwnDayWestOfGmt() {
        // The JVM default time zone is global, so it is saved and restored in finally to keep New
        // York from leaking into later tests.
        TimeZone saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            TaskSyncData task = task("5:1");
            // Midnight UTC falls on the previous evening in New York; the round trip must still
            // return the same UTC string.
            task.dueDate = "2026-12-17T00:00:00.000Z";
            mCaller.addTaskItem(task, mAccount.id);
            assertTrue(mCaller.excuteTaskDB());
            assertEquals("2026-12-17T00:00:00.000Z", uploadAfterAnEdit("5:1").dueDate);
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void yearlyTaskOnTheLastWeekdayGoesUpUnchanged() {
        TaskSyncData task = task("5:1");
        task.recurrenceType = 6;
        task.recurrenceWeekOfMonth = 5;
        // Week of month 5 with day value 0x20 is expected to be stored in trepetition ending in
        // ;BYDAY=-1FR, and to come back with the same four fields.
        task.recurrenceDayOfWeek = 0x20;
        task.recurrenceMonthOfYear = 5;
        task.recurrenceInterval = 1;
        mCaller.addTaskItem(task, mAccount.id);
        assertTrue(mCaller.excuteTaskDB());
        assertTrue(value(TASKS, "trepetition", "titemid = ?", "5:1").endsWith(";BYDAY=-1FR"));

        TaskSyncData upload = uploadAfterAnEdit("5:1");
        assertEquals(6, upload.recurrenceType);
        assertEquals(5, upload.recurrenceMonthOfYear);
        assertEquals(5, upload.recurrenceWeekOfMonth);
        assertEquals(0x20, upload.recurrenceDayOfWeek);
    }
}
