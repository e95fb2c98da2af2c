/*
 * Carries one synced calendar event as public values, in both directions: the engine fills it
 * from a server item for the calendar adapter to store, and the adapter fills it from a provider
 * row for upload. Times are compact UTC strings (yyyyMMdd'T'HHmmss'Z'), the time zone is the
 * Base64 EAS time-zone blob, codes are EAS codes. Attendees and exceptions go into fixed 100-slot
 * arrays created on first use; the first null entry ends each list. reminder is -1 when there is
 * none and recurrenceType is -1 for a single event.
 */
package com.lge.exchange.data;

import android.text.TextUtils;

public class CalendarSyncData {

    public static final int EAS_CALENDAR_MAX_ATTENDEE = 100;
    public static final int EAS_CALENDAR_MAX_EXCEPTION = 100;

    public int id;                  // provider event _id, for uploads
    public int cmd;                 // upsync command: 0 add, 1 delete, 2 change
    public String serverId;
    public String parentServerId;
    public String uId;
    public String dtStamp;
    public String subject;
    public String location;
    public String description;
    public String categories;
    public String organizerEmail;
    public String organizerName;
    public String b64Timezone;
    public String startTime;
    public String endTime;
    public int allDayEvent;
    public int busyStatus;
    public int sensitivity;
    public int meetingStatus;
    public String responseType;
    public int reminder = -1;

    public int recurrenceType = -1;
    public int recurrenceOccurrences;
    public int recurrenceInterval;
    public int recurrenceDayOfWeek;
    public int recurrenceDayOfMonth;
    public int recurrenceWeekOfMonth;
    public int recurrenceMonthOfYear;
    public String recurrenceUntil;
    public int recurrenceIsExceptionFlag;

    public CalendarSyncAttendeeData[] attendees = null;
    public CalendarSyncExceptionData[] exceptions = null;

    /**
     * Stores a copy of the attendee at nIndex (0 to 99), so the caller may reuse its object for
     * the next attendee. Always returns true.
     */
    public boolean setAttendeeData(int nIndex, CalendarSyncAttendeeData attendee) {
        if (attendees == null) {
            attendees = new CalendarSyncAttendeeData[EAS_CALENDAR_MAX_ATTENDEE];
        }
        attendees[nIndex] = copyOf(attendee);
        return true;
    }

    /**
     * Stores the exception at nIndex (0 to 99). Always returns true.
     */
    public boolean setExceptionData(int nIndex, CalendarSyncExceptionData exception) {
        if (exceptions == null) {
            exceptions = new CalendarSyncExceptionData[EAS_CALENDAR_MAX_EXCEPTION];
        }
        exceptions[nIndex] = exception;
        return true;
    }

    /**
     * False when the item carries nothing but its ids and DTSTAMP, i.e. the server only touched
     * the stamp, so the stored event needs no write.
     */
    public boolean needToUpdate() {
        String[] texts = { uId, subject, location, description, categories, organizerEmail,
                organizerName, b64Timezone, startTime, endTime, responseType, recurrenceUntil };
        for (String text : texts) {
            if (!TextUtils.isEmpty(text)) {
                return true;
            }
        }
        return attendees != null || exceptions != null || recurrenceType != -1
                || reminder != -1 || allDayEvent != 0 || busyStatus != 0 || sensitivity != 0
                || meetingStatus != 0;
    }

    static CalendarSyncAttendeeData copyOf(CalendarSyncAttendeeData src) {
        if (src == null) {
            return null;
        }
        CalendarSyncAttendeeData copy = new CalendarSyncAttendeeData();
        copy.name = src.name;
        copy.email = src.email;
        copy.status = src.status;
        copy.type = src.type;
        return copy;
    }

    @Override
    public String toString() {
        return "Event serverId = " + serverId + ", parent = " + parentServerId + ", uid = " + uId
                + ", subject = " + subject + ", start = " + startTime + ", end = " + endTime
                + ", allDay = " + allDayEvent + ", reminder = " + reminder + ", recurrence = "
                + recurrenceType + ", organizer = " + organizerEmail + ", cmd = " + cmd;
    }
}
