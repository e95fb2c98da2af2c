/*
 * Turns a calendar-provider event's times into what an Exchange upload carries. The provider keeps
 * an all-day event at UTC midnights with the zone "UTC"; Exchange wants the local midnights of the
 * device zone, given in UTC, with that zone. A timed event keeps its instants and its own zone.
 * Recurring events (and rows without dtend) take their end from dtstart plus the duration. For
 * accounts older than protocol 16.0 an all-day event must span whole days; otherwise it is sent
 * as a timed event. Results are compact UTC strings (yyyyMMdd'T'HHmmss'Z').
 */
package com.lge.exchange.data;

import android.text.TextUtils;
import android.text.format.DateUtils;

import com.lge.exchange.util.calendar.CalendarUtilities;
import com.lge.exchange.util.calendar.Duration;

import java.text.ParseException;
import java.util.TimeZone;

public class AlldayAdjust {
    private final String mTimeZone;
    private final String mNewStartTime;
    private final String mNewEndTime;
    private final int mAllDay;

    public AlldayAdjust(boolean isVer16Account, long dtStart, long dtEnd, String duration,
            String eventTimezone, int allDay, String rrule) {
        long end = dtEnd;
        if (!TextUtils.isEmpty(rrule) || end <= 0) {
            end = dtStart + durationMillis(duration, allDay == 1);
        }

        TimeZone device = TimeZone.getDefault();
        boolean wholeDays = end > dtStart && (end - dtStart) % DateUtils.DAY_IN_MILLIS == 0;
        if (allDay == 1 && (isVer16Account || wholeDays)) {
            if (end <= dtStart) {
                end = dtStart + DateUtils.DAY_IN_MILLIS;
            }
            // UTC midnight of the day -> midnight of the same day in the device zone
            long start = CalendarUtilities.transposeAllDayTime(dtStart,
                    TimeZone.getTimeZone("UTC"), device);
            end = CalendarUtilities.transposeAllDayTime(end, TimeZone.getTimeZone("UTC"), device);
            mTimeZone = device.getID();
            mNewStartTime = CalendarUtilities.millisToTimeString(start);
            mNewEndTime = CalendarUtilities.millisToTimeString(end);
            mAllDay = 1;
        } else {
            mTimeZone = TextUtils.isEmpty(eventTimezone) ? device.getID() : eventTimezone;
            mNewStartTime = CalendarUtilities.millisToTimeString(dtStart);
            mNewEndTime = CalendarUtilities.millisToTimeString(end);
            mAllDay = 0;
        }
    }

    /** Parsed duration; one day for an all-day event and one hour otherwise when it is unusable. */
    private static long durationMillis(String duration, boolean allDay) {
        Duration d = new Duration();
        try {
            d.parse(duration);
            return d.getMillis();
        } catch (ParseException e) {
            return allDay ? DateUtils.DAY_IN_MILLIS : DateUtils.HOUR_IN_MILLIS;
        }
    }

    /** Zone id to send with the event. */
    public String getTimeZone() {
        return mTimeZone;
    }

    public String getNewStartTime() {
        return mNewStartTime;
    }

    public String getNewEndTime() {
        return mNewEndTime;
    }

    /** 1 when the event goes out as an all-day event, else 0. */
    public int isAllDay() {
        return mAllDay;
    }
}
