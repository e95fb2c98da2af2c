/*
 * Public-field holder for a meeting response's details, with no methods or checks. Strings stay
 * null and the ints AllDayEvent, Method and UserResponse stay 0 until assigned.
 */
package com.lge.exchange.data;

public class MeetingRespData{
    public String Body;
    public String AttendeeName;
    public String PntStartTime;
    public String PntEndTime;
    public String Location;
    public String TimeZone;
    public int AllDayEvent;
    public String StartTime;
    public String EndTime;
    public String DtStamp;
    public String OrganizerName;
    public String OrganizerEmail;
    public String Subject;
    public int Method;
    public String Rrule;
    public String CalUId;
    public String AttendeeEmlAddr;
    public int UserResponse;
}
