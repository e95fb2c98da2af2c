/*
 * Checks ICalendarUtil.buildIcsAndCreateMessageFromEntity against rows in the calendar provider.
 * Each test inserts a calendar for the test account through CalendarAdapt, inserts an event under
 * it, reads the event back as an Entity and hands that to the utility. Passing null as the message
 * makes it create and save a new message, which is then read back with its body and invite.ics
 * attachment. Passing an existing EasMessage makes it rewrite that message's body in place. The
 * attachment is parsed with SimpleICalendar, whose searchComponet moves its current component, so
 * each searchValue reads from whatever component was found last.
 */
package com.lge.exchange.db.adapt.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Entity;
import android.database.Cursor;
import android.provider.CalendarContract;

import com.lge.android.emailcommon.provider.EmailContent;
import com.lge.exchange.data.SimpleICalendar;
import com.lge.exchange.db.adapt.email.EasAttachment;
import com.lge.exchange.db.adapt.email.EasBody;
import com.lge.exchange.db.adapt.email.EasMailbox;
import com.lge.exchange.db.adapt.email.EasMessage;
import com.lge.exchange.service.EasTestAccount;
import com.lge.exchange.start.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

/**
 * A meeting request built from a calendar-provider event: an outbox message whose body says when
 * and where, with an invite.ics attachment that reads back as the same meeting.
 */
@RunWith(RobolectricTestRunner.class)
public class ICalendarUtilTest {
    private Application mApp;
    private EasTestAccount mAccount;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        Host.install();
        EmailContent.init();
        // Provides the account id and the outbox mailbox used below.
        mAccount = EasTestAccount.create(mApp, "1");
    }

    @Test
    public void recurringMeetingRequestCarriesTimeZoneAndAttendees() throws Exception {
        ContentResolver cr = mApp.getContentResolver();
        // The calendar belongs to mailbox "4" of the test account, and calendar_id ties the event
        // to it.
        long calendarId = CalendarAdapt.getInstance().insertCalendar(
                new EasMailbox(mAccount.id, "4"));
        ContentValues event = new ContentValues();
        event.put("calendar_id", calendarId);
        event.put("title", "Plan");
        event.put("eventLocation", "Room 1");
        event.put("dtstart", 1718067600000L);        // 2024-06-11 10:00 in Seoul
        // No dtend is given, so the end comes from this duration: 3600 seconds, or one hour after
        // the start, as the DTEND check below shows.
        event.put("duration", "P3600S");
        // The zone and the rrule together produce the "(recurring)[Asia/Seoul]" text in the body
        // and the VTIMEZONE block in the attachment.
        event.put("eventTimezone", "Asia/Seoul");
        event.put("rrule", "FREQ=WEEKLY;BYDAY=TU");
        event.put("organizer", EasTestAccount.EMAIL);
        // sync_data2 comes out as the event's UID.
        event.put("sync_data2", "uid-9");
        long eventId = ContentUris.parseId(cr.insert(CalendarContract.Events.CONTENT_URI, event));
        ContentValues attendee = new ContentValues();
        // Linked by event_id, so the entity iterator returns this attendee as one of the event's
        // sub-values.
        attendee.put("event_id", eventId);
        attendee.put("attendeeEmail", "kim@example.com");
        attendee.put("attendeeName", "Kim, Jin");
        attendee.put("attendeeRelationship", 1);
        cr.insert(CalendarContract.Attendees.CONTENT_URI, attendee);

        Entity entity;
        try (Cursor c = cr.query(CalendarContract.Events.CONTENT_URI, null, "_id = " + eventId,
                null, null)) {
            // The iterator also reads the event's attendee rows. The try closes the cursor once
            // next has built the entity.
            entity = CalendarContract.EventsEntity.newEntityIterator(c, cr).next();
        }
        // A null message makes the utility create and save one, and its id is returned.
        long msgId = ICalendarUtil.buildIcsAndCreateMessageFromEntity(mApp, entity, null, 1,
                mAccount.id, null);

        EasMessage msg = EasMessage.restoreMessage((int) msgId);
        assertEquals("Plan", msg.subject);
        // The new meeting request is saved in the account's outbox.
        assertEquals(mAccount.outbox, msg.mailboxKey);
        assertTrue(msg.toList.contains("kim@example.com"));
        String html;
        // The body lives in its own table and is read back by messageKey.
        try (Cursor c = cr.query(EasBody.CONTENT_URI, new String[] { "htmlContent" },
                "messageKey = " + msgId, null, null)) {
            assertTrue(c.moveToFirst());
            html = c.getString(0);
        }
        assertTrue(html, html.contains("(recurring)[Asia/Seoul]"));
        assertTrue(html, html.contains("Where: Room 1"));

        EasAttachment ics = EasAttachment.restoreAttachments(msgId).get(0);
        assertEquals("invite.ics", ics.fileName);
        SimpleICalendar ical = new SimpleICalendar(
                new String(ics.contentBytes, StandardCharsets.UTF_8));
        // Finds VCALENDAR from the root; the next two searches start from the component found
        // here.
        ical.searchComponet(ical.getRootComponent(), "VCALENDAR");
        assertEquals("REQUEST", ical.searchValue("METHOD"));
        ical.searchComponet(ical.getCurrentComponent(), "VTIMEZONE");
        ical.searchComponet(ical.getCurrentComponent(), "STANDARD");
        // This is the standard-time offset of the event's zone.
        assertEquals("+0900", ical.searchValue("TZOFFSETFROM"));
        ical.searchComponet(ical.getRootComponent(), "VEVENT");
        assertEquals("uid-9", ical.searchValue("UID"));
        // Start and end are written as local wall-clock time in the event's zone, with no UTC
        // suffix, and DTEND is DTSTART plus the one-hour duration.
        assertEquals("20240611T100000", ical.searchValue("DTSTART"));
        assertEquals("20240611T110000", ical.searchValue("DTEND"));
        assertEquals("FREQ=WEEKLY;BYDAY=TU", ical.searchValue("RRULE"));
        // The attendee's address carries a MAILTO prefix.
        assertEquals("MAILTO:kim@example.com", ical.searchValue("ATTENDEE"));
    }

    @Test
    public void aBodyWithoutItsClosingTagGetsTheMeetingLines() throws Exception {
        ContentResolver cr = mApp.getContentResolver();
        long calendarId = CalendarAdapt.getInstance().insertCalendar(
                new EasMailbox(mAccount.id, "4"));
        ContentValues event = new ContentValues();
        event.put("calendar_id", calendarId);
        event.put("title", "Plan");
        event.put("eventLocation", "Room 1");
        event.put("dtstart", 1718067600000L);
        // This time the end is given directly, 3,600,000 ms after dtstart, with no rrule or time
        // zone.
        event.put("dtend", 1718071200000L);
        event.put("organizer", EasTestAccount.EMAIL);
        event.put("sync_data2", "uid-10");
        long eventId = ContentUris.parseId(cr.insert(CalendarContract.Events.CONTENT_URI, event));
        Entity entity;
        try (Cursor c = cr.query(CalendarContract.Events.CONTENT_URI, null, "_id = " + eventId,
                null, null)) {
            entity = CalendarContract.EventsEntity.newEntityIterator(c, cr).next();
        }
        // A body cut off before its closing tags, as a truncated message leaves it.
        EasMessage msg = new EasMessage();
        // The body has no closing body and html tags.
        msg.htmlContent = "<html><body><p>See you there</p>";

        // The returned id is not needed, because the utility changes msg itself.
        ICalendarUtil.buildIcsAndCreateMessageFromEntity(mApp, entity, msg, 1, mAccount.id, null);

        assertTrue(msg.htmlContent, msg.htmlContent.contains("Where: Room 1"));
        // The meeting lines go before the original text, which still ends the body.
        assertTrue(msg.htmlContent, msg.htmlContent.endsWith("<p>See you there</p>"));
        // The plain-text body is filled too and keeps the original sentence.
        assertTrue(msg.textContent, msg.textContent.contains("See you there"));
    }
}
