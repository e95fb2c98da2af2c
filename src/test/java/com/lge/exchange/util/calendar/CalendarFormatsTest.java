/*
 * Round-trip and parsing checks for the calendar helpers: EAS time-zone blobs in Base64 through
 * TimeZoneUtil, Duration parsing, SimpleIcsWriter output read back by SimpleICalendar,
 * AlldayAdjust's conversion of provider all-day rows, and CalendarUtilities.timeStringToMillis.
 * Tests that depend on the default zone set it and restore the saved one in finally, so later
 * tests are not affected.
 */
package com.lge.exchange.util.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.util.Base64;

import com.lge.exchange.data.AlldayAdjust;
import com.lge.exchange.data.SimpleICalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.TimeZone;

/** The calendar formats the sync rests on: EAS time zones, durations, iCalendar text, all-day. */
@RunWith(RobolectricTestRunner.class)
public class CalendarFormatsTest {
    /**
     * Two epoch-millisecond instants, one on each side of the summer span in the custom zone
     * below, where they must give 5 h and 6 h.
     */
    private static final long JAN_2024 = 1704067200000L;
    private static final long JUL_2024 = 1719792000000L;

    @Test
    public void easTimeZonesKeepTheirOffsetsAndSwitches() {
        for (String id : new String[] { "America/New_York", "Europe/Berlin", "Australia/Sydney" }) {
            TimeZone zone = TimeZone.getTimeZone(id);
            TimeZone back = TimeZoneUtil.getTimeZoneFromB64Str(
                    TimeZoneUtil.getB64StrFromTimeZone(zone), "20240301T000000Z");
            // Sampling every 86400000 / 4 ms, six hours, for 366 days gives 1464 instants, so a
            // wrong switch day or offset in any zone fails at some sample.
            for (long t = JAN_2024; t < JAN_2024 + 366L * 86400000L; t += 86400000L / 4) {
                assertEquals(id + " at " + t, zone.getOffset(t), back.getOffset(t));
            }
        }

        // A rule no named zone has (+05:00, one hour more from the 2nd Sunday of February to the
        // last Sunday of October, at 03:00) is built from the blob itself.
        ByteBuffer tzi = ByteBuffer.allocate(172).order(ByteOrder.LITTLE_ENDIAN);
        tzi.putInt(0, -300);
        tzi.putShort(70, (short) 10).putShort(74, (short) 5).putShort(76, (short) 3);
        tzi.putShort(154, (short) 2).putShort(158, (short) 2).putShort(160, (short) 3);
        tzi.putInt(168, -60);
        // The assertions expect the base offset at JAN_2024 and one hour more at JUL_2024, which
        // lies inside the rule's summer span.
        TimeZone odd = TimeZoneUtil.getTimeZoneFromB64Str(
                Base64.encodeToString(tzi.array(), Base64.NO_WRAP), "20240601T000000Z");
        assertEquals(5 * 3600000, odd.getOffset(JAN_2024));
        assertEquals(6 * 3600000, odd.getOffset(JUL_2024));

        // An empty or malformed string yields null instead of an exception.
        assertNull(TimeZoneUtil.getTimeZoneFromB64Str("", null));
        assertNull(TimeZoneUtil.getTimeZoneFromB64Str("AAAA", null));
    }

    @Test
    public void durationsReadProviderAndIcsForms() throws Exception {
        Duration d = new Duration();
        d.parse("P3600S");
        // "P3600S" has no T, yet it is read as 3600 seconds, giving 3600000 ms.
        assertEquals(3600000L, d.getMillis());
        d.parse("-PT1H30M");
        // The sign applies to the whole value: -(1 h + 30 min) = -5400 s = -5400000 ms.
        assertEquals(-5400000L, d.getMillis());
        d.parse("P1W2D");
        // Weeks and days add up: 7 + 2 = 9 days.
        assertEquals(9 * 86400000L, d.getMillis());
        for (String bad : new String[] { null, "", "PT", "P1X", "1D", "P5" }) {
            try {
                d.parse(bad);
                fail(bad);
            } catch (ParseException expected) {
                // A failed parse leaves the value at 0, not at the 9 days from the last successful
                // parse, so a stale duration is never read.
                assertEquals(0L, d.getMillis());
            }
        }
    }

    @Test
    public void icsTextIsEscapedFoldedAndReadBack() throws Exception {
        SimpleIcsWriter ics = new SimpleIcsWriter();
        ics.writeTag("BEGIN", "VCALENDAR");
        ics.writeTag("BEGIN", "VEVENT");
        // Sixty two-byte UTF-8 characters push the value past 120 bytes, so the line must fold;
        // the semicolon, commas and newline must also be escaped.
        String description = "Notes; part 1, part 2\n" + "é".repeat(60);
        ics.writeTag("DESCRIPTION", description);
        ics.writeTag("LOCATION", null);
        ics.writeTag("ORGANIZER;CN=" + SimpleIcsWriter.quoteParamValue("Kim, \"J\""),
                "MAILTO:kim@example.com");
        ics.writeTag("END", "VEVENT");
        ics.writeTag("END", "VCALENDAR");
        String text = new String(ics.getBytes(), StandardCharsets.UTF_8);
        for (String line : text.split("\r\n")) {
            // Folding is measured in UTF-8 bytes, not chars: each physical line, without its CRLF,
            // is at most 75 bytes.
            assertTrue(line, line.getBytes(StandardCharsets.UTF_8).length <= 75);
        }
        // A null value writes no line at all.
        assertFalse(text.contains("LOCATION"));
        // The parameter value is quoted because it holds a comma, and its inner double quotes are
        // dropped because iCalendar allows none inside a quoted value.
        assertTrue(text.contains("ORGANIZER;CN=\"Kim, J\":MAILTO:"));

        SimpleICalendar ical = new SimpleICalendar(text + "\0\0");
        ical.searchComponet(ical.getRootComponent(), "VEVENT");
        // The parser joins the folded lines but keeps the escapes, so the value comes back with
        // its backslashes.
        assertEquals("Notes\\; part 1\\, part 2\\n" + "é".repeat(60),
                ical.searchValue("DESCRIPTION"));
        assertEquals("MAILTO:kim@example.com", ical.searchValue("ORGANIZER"));
        assertNull(ical.searchComponet(ical.getCurrentComponent(), "VALARM"));
        // After the failed VALARM search, the current component no longer yields the VEVENT's
        // DESCRIPTION, so the results depend on the order of the searches.
        assertNull(ical.searchValue("DESCRIPTION"));

        for (String broken : new String[] { "", "BEGIN:VCALENDAR\r\n",
                "BEGIN:VCALENDAR\r\nEND:VEVENT\r\n" }) {
            try {
                // Each of these throws FormatException: empty text, an unclosed VCALENDAR, and an
                // END that does not match the open component.
                new SimpleICalendar(broken);
                fail(broken);
            } catch (SimpleICalendar.FormatException expected) {
            }
        }
    }

    @Test
    public void allDayEventsGoUpAsLocalMidnights() {
        TimeZone saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Seoul"));
        try {
            // Provider all-day rows are UTC midnights; Exchange gets the device zone's midnights.
            AlldayAdjust allDay = new AlldayAdjust(false, 1718064000000L, 1718150400000L, null,
                    "UTC", 1, null);
            // Start and end are exactly 86400000 ms apart at UTC midnights, so the row counts as
            // all-day.
            assertEquals(1, allDay.isAllDay());
            assertEquals("Asia/Seoul", allDay.getTimeZone());
            // Seoul is nine hours ahead of UTC, so the start moves back to the Seoul midnight,
            // which is 15:00Z the day before.
            assertEquals("20240610T150000Z", allDay.getNewStartTime());
            assertEquals("20240611T150000Z", allDay.getNewEndTime());

            // A recurring row has no dtend: its end comes from the duration.
            AlldayAdjust recurring = new AlldayAdjust(false, 1718064000000L, 0, "P1D", "UTC", 1,
                    "FREQ=DAILY");
            // With end 0, the end is the start plus the "P1D" duration, giving the same Seoul
            // midnight as the row above.
            assertEquals("20240611T150000Z", recurring.getNewEndTime());

            // Before protocol 16.0 an all-day event must span whole days, else it goes up timed.
            AlldayAdjust partial = new AlldayAdjust(false, 1718064000000L, 1718067600000L, null,
                    "Europe/Paris", 1, null);
            // The span is 1718067600000 - 1718064000000 = 3600000 ms, one hour. With false as the
            // first argument it goes up timed, in the row's own zone, and its end is the unchanged
            // UTC value at 01:00Z.
            assertEquals(0, partial.isAllDay());
            assertEquals("Europe/Paris", partial.getTimeZone());
            assertEquals("20240611T010000Z", partial.getNewEndTime());
            // With true as the first argument, the same one-hour row stays all-day.
            assertEquals(1, new AlldayAdjust(true, 1718064000000L, 1718067600000L, null,
                    "Europe/Paris", 1, null).isAllDay());
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void aUtcTimeInTheLocalSpringForwardHourIsRead() {
        TimeZone saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        // The expected value is the UTC instant named by the string itself; reading it as New York
        // local time would fall into the missing hour.
        try {
            // 02:30 does not exist on New York clocks that day, but the string is UTC.
            assertEquals(1710037800000L, CalendarUtilities.timeStringToMillis("20240310T023000Z"));
        } finally {
            TimeZone.setDefault(saved);
        }
    }
}
