/*
 * One exception (a changed or cancelled instance) of a recurring synced event. Times are compact
 * UTC strings (yyyyMMdd'T'HHmmss'Z'); exceptionExStartTime names the original instance the
 * exception replaces. exceptionIsDeleted is a bit set: 0x01 cancels the instance, 0x10, 0x100 and
 * 0x1000 mark subject, location and description as removed. Attendees go into a fixed 100-slot
 * array that setExceptionAttendeeData creates on first use.
 */
package com.lge.exchange.data;

public class CalendarSyncExceptionData {

    public static final int EAS_CALENDAR_MAX_ATTENDEE = 100;

    public int exceptionIsDeleted;
    public String exceptionExStartTime;
    public String exceptionStartTime;
    public String exceptionEndTime;
    public String exceptionSubject;
    public String exceptionLocation;
    public String exceptionDescription;
    public int exceptionAlldayEvent;
    // -1 when the server gave none: the instance keeps no busy status of its own.
    public int exceptionBusyStatus = -1;
    public int exceptionMeetingStatus;
    // -1 when the instance has no reminder of its own; the parent's reminder is used then.
    public int exceptionReminder = -1;
    public CalendarSyncAttendeeData[] exceptionAttendees = null;

    /**
     * An exception can only be written when it names the original instance it replaces.
     */
    public boolean needToWrite() {
        return exceptionExStartTime != null && exceptionExStartTime.length() > 0;
    }

    /**
     * Stores a copy of the attendee at nIndex (0 to 99), so the caller may reuse its object for
     * the next attendee. Always returns true.
     */
    public boolean setExceptionAttendeeData(int nIndex, CalendarSyncAttendeeData attendee) {
        if (exceptionAttendees == null) {
            exceptionAttendees = new CalendarSyncAttendeeData[EAS_CALENDAR_MAX_ATTENDEE];
        }
        exceptionAttendees[nIndex] = CalendarSyncData.copyOf(attendee);
        return true;
    }
}
