/*
 * Shared string keys for meeting fields, from times and location to organizer, recurrence and
 * sequence, so all code names them alike.
 */
package com.lge.android.emailcommon.mail;

public class MeetingInfo {

    public static final String MEETING_SERVER_ID = "SERVERID";
    public static final String MEETING_DTSTAMP = "DTSTAMP";
    /**
     * Several values differ from their constant names, as LOC and ORGMAIL do, so use the constants
     * rather than typing keys.
     */
    public static final String MEETING_LOCATION = "LOC";
    public static final String MEETING_DTSTART = "DTSTART";
    public static final String MEETING_DTEND = "DTEND";
    public static final String MEETING_TITLE = "TITLE";
    public static final String MEETING_ALL_DAY = "ALLDAY";
    public static final String MEETING_ORGANIZER_EMAIL = "ORGMAIL";
    public static final String MEETING_RRULE = "RRULE";
    public static final String MEETING_RECURRENCE_ID = "RECURRENCE-ID";
    public static final String MEETING_SEQUENCE = "SEQUENCE";
    public static final String MEETING_PNT_STARTTIME = "PNTSTART";
    public static final String MEETING_PNT_ENDTIME = "PNTEND";
    public static final String MEETING_UID = "UID";

}
