/*
 * One attendee of a synced event or exception: display name, e-mail address, EAS attendee status
 * and EAS attendee type. status stays -1 when the server gave no status, which the calendar adapter
 * reads as "work the status out itself".
 */
package com.lge.exchange.data;

public class CalendarSyncAttendeeData {

    public String name;
    public String email;
    public int status = -1;
    public int type;

    @Override
    public String toString() {
        return "Attendee name = " + name + ", email = " + email + ", status = " + status
                + ", type = " + type;
    }
}
