/*
 * Builds an iCalendar meeting message (an invite, cancel, reply or counter proposal) from a
 * calendar event entity and stores it as an outgoing email with the ICS file attached.
 * buildIcsAndCreateMessageFromEntity reads the event fields and attendee sub-values and writes
 * VCALENDAR and VEVENT tags through one SimpleIcsWriter, strictly in order. Along the way it fills
 * the EasMessage subject, HTML and text body and recipients, then saves the message, its body row
 * and an invite.ics attachment. The private helpers map the meeting type to the ICS METHOD, derive
 * a missing end time, compose the readable "when/where" lines and filter attendees by meeting
 * type.
 */
package com.lge.exchange.db.adapt.calendar;

import android.content.ContentValues;
import android.content.Context;
import android.content.Entity;
import android.content.res.Resources;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;

import com.lge.android.emailcommon.mail.Address;
import com.lge.exchange.R;
import com.lge.exchange.context.EasContext;
import com.lge.exchange.db.adapt.content.CalendarContent;
import com.lge.exchange.db.adapt.email.EasAccount;
import com.lge.exchange.db.adapt.email.EasAttachment;
import com.lge.exchange.db.adapt.email.EasBody;
import com.lge.exchange.db.adapt.email.EasMailbox;
import com.lge.exchange.db.adapt.email.EasMessage;
import com.lge.exchange.log.EasLog;
import com.lge.exchange.util.ContentValueReader;
import com.lge.exchange.util.HtmlBodyEditor;
import com.lge.exchange.util.Util;
import com.lge.exchange.util.calendar.CalendarUtilities;
import com.lge.exchange.util.calendar.Duration;
import com.lge.exchange.util.calendar.SimpleIcsWriter;
import com.lge.exchange.util.calendar.TimeZoneUtil;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class ICalendarUtil {
    /**
     * Used when the event has no sync_data4 sequence; getTitle leaves the title unprefixed only
     * for MEETING_TYPE_REQUEST with this sequence.
     */
    private static final String SEQUENCE_DEFAULT = "0";

    /**
     * Returns the message id, or -1 when writing the timezone fails, no recipient is found or
     * inserting the message fails. A null msg is replaced by a new one, while a passed message
     * keeps its non-empty subject and HTML body. A non-empty specifiedAttendees list replaces the
     * entity's attendee rows.
     */
    public static long buildIcsAndCreateMessageFromEntity(
            Context context,
            Entity entity,
            EasMessage msg,
            int meetingType,
            int accountKey,
            ArrayList<String> specifiedAttendees) {
        EasLog.d("Start to build ICS message");

        ContentValueReader cvReader = new ContentValueReader(entity.getEntityValues());
        ArrayList<Entity.NamedContentValues> subValues = entity.getSubValues();
        EasAccount account = new EasAccount(accountKey);
        String accountEmail = account.emailAddress;
        String method = getMethodString(meetingType);
        // An event counts as an exception only by the presence of the original_sync_id key, and as
        // recurring only by the presence of rrule, whatever their values.
        boolean isException = cvReader.containsKey("original_sync_id");
        boolean isRecurrence = cvReader.containsKey("rrule");
        boolean isProposeNewTime = method.equalsIgnoreCase("COUNTER");
        // What we request to do
        boolean isRequest = !method.equalsIgnoreCase("REPLY") && !isProposeNewTime;

        // Create a message if needed
        if (msg == null) {
            msg = new EasMessage();
            // A new message gets priority 1, which the switch below writes as PRIORITY 5.
            msg.priority = 1;
        }

        // Set message type
        msg.meetingType = meetingType;

        msg.accountKey = accountKey;
        msg.mailboxKey = EasMailbox.getOutboxKey(accountKey);
        msg.timeStamp = Util.buildEmailDateTimeFromMillis(System.currentTimeMillis());

        // Start writing the ics
        SimpleIcsWriter ics = new SimpleIcsWriter();
        ics.writeTag("BEGIN", "VCALENDAR");

        ics.writeTag("METHOD", method);
        ics.writeTag("PRODID", "AndroidEmail");
        ics.writeTag("VERSION", "2.0");

        // Times are written in GMT, except for timed recurring or exception requests,
        // which use the event's timezone
        TimeZone timeZone = TimeZone.getTimeZone("GMT");

        boolean isAllDay = cvReader.getAsInt("allDay") == 1;
        String vCalendarDateSuffix = "";

        if (isAllDay) {
            // All day events are written as plain dates
            vCalendarDateSuffix = ";VALUE=DATE";
        }
        // Only requests or cancels of timed recurring or exception events switch to the event's
        // own timezone. Its VTIMEZONE block must be written here, before BEGIN:VEVENT, and every
        // date tag then carries the TZID suffix. All-day events keep ";VALUE=DATE" and GMT.
        if (isRequest && !isAllDay && (isRecurrence || isException)) {
            timeZone = TimeZone.getTimeZone(cvReader.getAsString("eventTimezone"));
            try {
                TimeZoneUtil.timeZoneToVTimezone(timeZone, ics);
            } catch (IOException e) {
                EasLog.e("IOException in createMessageForEntity", e);
                return -1;
            }
            vCalendarDateSuffix = ";TZID=" + timeZone.getID();
        }

        ics.writeTag("BEGIN", "VEVENT");

        String uid;
       
        // The check is for the key, not its value, so a present but empty sync_data2 is still used
        // as the UID.
        if(cvReader.containsKey("sync_data2")){
            uid = cvReader.getAsString("sync_data2");
        }else{
            uid = cvReader.getAsString("sync_data3");
        }
        
        ics.writeTag("UID", uid);

        long dtStamp = cvReader.getAsLong("DTSTAMP");
        // A missing or nonpositive stamp is replaced by the current time.
        if (dtStamp <= 0) {
            dtStamp = System.currentTimeMillis();
        }
        ics.writeTag("DTSTAMP", CalendarUtilities.millisToTimeString(dtStamp));

        long startTime = cvReader.getAsLong("dtstart");
        // A nonpositive start is only logged; the DTSTART tag is still written with that value.
        if (startTime <= 0) {
            EasLog.e("startTime(%d) is wrong!", startTime);
        }
        ics.writeTag("DTSTART" + vCalendarDateSuffix, CalendarUtilities.millisToTimeString(
                startTime, timeZone, !isAllDay));

        if (isException) {
            long originalTime = cvReader.getAsLong("originalInstanceTime");
            // RECURRENCE-ID points at the original instance being changed, so it uses the same
            // suffix and timezone as DTSTART.
            ics.writeTag("RECURRENCE-ID" + vCalendarDateSuffix, CalendarUtilities.millisToTimeString(
                    originalTime, timeZone, !isAllDay));
        }

        // Falls back to dtstart plus the duration when dtend is not set.
        long endTime = getEndTime(cvReader);
        ics.writeTag("DTEND" + vCalendarDateSuffix, CalendarUtilities.millisToTimeString(
                endTime, timeZone, !isAllDay));

        String location = cvReader.getAsString("eventLocation");
        ics.writeTag("LOCATION", location);

        String sequence = cvReader.getAsString("sync_data4");
        if (TextUtils.isEmpty(sequence)) {
            sequence = SEQUENCE_DEFAULT;
        }

        // The subject is derived only when the caller left it empty, so a passed message keeps its
        // own subject in SUMMARY.
        if (TextUtils.isEmpty(msg.subject)) {
            String title = cvReader.getAsString("title");
            msg.subject = getTitle(title, meetingType, sequence);
        }
        ics.writeTag("SUMMARY", msg.subject);

        Resources resources = context.getResources();

        StringBuilder sb = new StringBuilder();
        // The editor wraps the existing HTML, so the lines built below are put before any text
        // already in the body.
        HtmlBodyEditor bodyEditor = new HtmlBodyEditor(msg.htmlContent);

        // Add an exception description line
        if (isException && isRequest) {
            Date date = new Date(cvReader.getAsLong("originalInstanceTime"));
            DateFormat exceptionFormat = DateFormat.getDateInstance(DateFormat.LONG);
            if (isAllDay) {
                // An all-day instance time is a GMT midnight, as for the meeting date below
                exceptionFormat.setTimeZone(timeZone);
            }
            String dateString = exceptionFormat.format(date);
            // A cancelled single instance gets the cancel wording and any other exception gets the
            // "updated" wording.
            if (meetingType == EasMessage.MEETING_TYPE_CANCEL) {
                sb.append(resources.getString(R.string.exception_cancel, dateString));
            } else {
                sb.append(resources.getString(R.string.exception_updated, dateString));
            }
            sb.append("<br>");
        }

        // For meeting invites/responses/updates event details
        if (isRequest || isProposeNewTime) {
            // Display times in the event's timezone, or GMT if it has none
            TimeZone setTimeZone = TimeZone.getTimeZone("GMT");
            if (cvReader.getAsString("eventTimezone") != null) {
                setTimeZone = TimeZone.getTimeZone(cvReader.getAsString("eventTimezone"));
            }

            // Two zones are passed: timeZone, which is GMT or the ICS zone, is used to shift
            // all-day dates, and setTimeZone is used to show timed start and end.
            sb.append(buildMeetingInfoString(
                    resources, startTime, endTime, isAllDay, isRecurrence, location,
                    timeZone, setTimeZone));
            sb.append("<br>---------------------------<br>");
        }

        bodyEditor.insertLineToStart(sb.toString());
        
        // A body is filled in only for a message without HTML. The EAS comment stored for the
        // event's _id wins, and otherwise the event description is used.
        if(TextUtils.isEmpty(msg.htmlContent)){
            String commentsStr = CalendarAdapt.getEasComment(cvReader.getAsInt("_id"));
            if(!TextUtils.isEmpty(commentsStr)){
                bodyEditor.insertLineToEnd(commentsStr);
            }
            else{
                bodyEditor.insertLineToEnd(cvReader.getAsString("description"));
            }
        }

        msg.htmlContent = bodyEditor.toString();
        // The plain text is taken from the edited HTML and becomes the ICS DESCRIPTION, so both
        // always hold the same content.
        msg.textContent = Html.fromHtml(bodyEditor.extractBody()).toString();

        ics.writeTag("DESCRIPTION", msg.textContent);

        // Only requests and cancels carry the all-day flag and the RRULE; replies and counters
        // leave them out.
        if (isRequest) {
            ics.writeTag("X-MICROSOFT-CDO-ALLDAYEVENT", (isAllDay ? "TRUE" : "FALSE"));

            String rrule = cvReader.getAsString("rrule");
            ics.writeTag("RRULE", rrule);
        }

        String organizerName = null;
        String organizerEmail = null;
        ArrayList<Address> toList = new ArrayList<Address>();

        boolean specifiedAttendeesExist =
                specifiedAttendees != null && !specifiedAttendees.isEmpty();

        // Go through the attendees
        for (Entity.NamedContentValues ncv : subValues) {
            // When attendees are specified, the loop exits at once. The entity's attendees are
            // then ignored and no organizer is read, so no ORGANIZER tag is written.
            if (specifiedAttendeesExist) break;

            Uri ncvUri = ncv.uri;
            if (ncvUri.equals(CalendarContent.AttendeesTable.CONTENT_URI)) {
                ContentValueReader ncvReader = new ContentValueReader(ncv.values);

                int relationship = ncvReader.getAsInt("attendeeRelationship");
                if (ncvReader.containsKey("attendeeEmail")) {
                    // Relationship 2 marks the organizer
                    if (relationship == 2) {
                        organizerName = ncvReader.getAsString("attendeeName");
                        organizerEmail = ncvReader.getAsString("attendeeEmail");
                    } else {
                        String attendeeEmail =
                                ncvReader.getAsString("attendeeEmail");
                        String attendeeName = ncvReader.getAsString("attendeeName");
                        addAttendeeToMessage(
                                ics, toList, attendeeName,
                                attendeeEmail, meetingType, accountEmail);
                    }
                }
            }
        }

        // Given the break above, toList is always still empty here when specified attendees exist.
        // Each address is added without a display name.
        if (toList.isEmpty() && specifiedAttendeesExist) {
            for (String attendee : specifiedAttendees) {
                addAttendeeToMessage(ics, toList, null, attendee, meetingType, accountEmail);
            }
        }

        if (!TextUtils.isEmpty(organizerEmail)) {
            String icalTag = "ORGANIZER";
            // The CN prefers the stored organizer name. Failing that, when the organizer is this
            // account, the account's display name is used; otherwise no CN is written.
            if (!TextUtils.isEmpty(organizerName)) {
                icalTag += (";CN=" + SimpleIcsWriter.quoteParamValue(organizerName));
            } else if (organizerEmail.equalsIgnoreCase(account.emailAddress)
                    && !TextUtils.isEmpty(account.displayName)) {
                // use account's display name instead of email address
                icalTag += (";CN=" + SimpleIcsWriter.quoteParamValue(account.displayName));
            }
            ics.writeTag(icalTag, "MAILTO:" + organizerEmail);
            // replies go to the organizer
            if (!isRequest) {
                toList.add(TextUtils.isEmpty(organizerName) ? new Address(organizerEmail)
                        : new Address(organizerEmail, organizerName));
            }
        }

        // With no recipient, for example a reply whose event has no organizer email, nothing is
        // written to the database.
        if (toList.isEmpty()) {
            return -1;
        }

        Address[] toArray = new Address[toList.size()];
        int i = 0;
        for (Address address : toList) {
            toArray[i++] = address;
        }
        msg.toList = Address.pack(toArray);
        // The sender is always the account itself, quoted with its sender name.
        msg.fromList = "\"" + account.senderName + "\" <" + accountEmail + ">";

        boolean isCanceled = meetingType == EasMessage.MEETING_TYPE_CANCEL;
        ics.writeTag("CLASS", "PUBLIC");
        ics.writeTag("STATUS", isCanceled ? "CANCELLED" : "CONFIRMED");
        ics.writeTag("TRANSP", "OPAQUE");

        // Maps message priority to ICS priority: 2 gives 1 (high), 0 gives 9 (low), and anything
        // else, including the default 1, gives 5.
        switch (msg.priority) {
            case 2:
                ics.writeTag("PRIORITY", "1");
                break;
            case 0:
                ics.writeTag("PRIORITY", "9");
                break;
            default:
                ics.writeTag("PRIORITY", "5");
                break;
        }
        ics.writeTag("SEQUENCE", sequence);

        // A counter proposal also carries the original times
        if (meetingType == EasMessage.MEETING_TYPE_COUNTER) {
            long oriStartTime = cvReader.getAsLong("oriDtStart");
            long oriEndTime = cvReader.getAsLong("oriDtEnd");

            ics.writeTag("X-MS-OLK-ORIGINALSTART" + vCalendarDateSuffix,
                    CalendarUtilities.millisToTimeString(oriStartTime, timeZone, !isAllDay));
            ics.writeTag("X-MS-OLK-ORIGINALEND" + vCalendarDateSuffix,
                    CalendarUtilities.millisToTimeString(oriEndTime, timeZone, !isAllDay));
        }
        ics.writeTag("END", "VEVENT");
        ics.writeTag("END", "VCALENDAR");

        // An existing message is reused; only a message without an id is inserted, using its
        // outbox mailbox.
        if (msg.id <= 0) {
            msg.id = EasMessage.insert(msg.toAddContentValues(new EasMailbox(msg.mailboxKey)));
            if (msg.id < 0) {
                return -1;
            }
        }

        // The body row is keyed by messageKey: it is updated when one already exists and inserted
        // otherwise, so repeated calls do not create duplicates.
        int bodyId = EasBody.getId(msg.id);
        ContentValues cv = new ContentValues();
        cv.put("htmlContent", msg.htmlContent);
        cv.put("textContent", msg.textContent);
        cv.put("messageKey", msg.id);
        if (bodyId > 0) {
            EasBody.update(bodyId, cv);
        } else {
            EasBody.insert(cv);
        }

        // A failure to store the ICS attachment is only logged, and the message id is still
        // returned.
        if (!insertIcs(ics, method, msg.id)) {
            EasLog.e("Error occured during inserting ICS");
        }

        return msg.id;
    }

    /**
     * Request, cancel and counter give their own method; every other type, including unknown
     * ones, is treated as REPLY.
     */
    private static String getMethodString(int meetingType) {
        String method;
        if (meetingType == EasMessage.MEETING_TYPE_REQUEST) {
            method = "REQUEST";
        } else if (meetingType == EasMessage.MEETING_TYPE_CANCEL) {
            method = "CANCEL";
        } else if (meetingType == EasMessage.MEETING_TYPE_COUNTER) {
            method = "COUNTER";
        } else {
            method = "REPLY";
        }
        return method;
    }

    private static long getEndTime(ContentValueReader cvr) {
        long startTime = cvr.getAsLong("dtstart");
        long endTime = cvr.getAsLong("dtend");
        String duration = cvr.getAsString("duration");

        // A nonpositive dtend counts as absent. For example, with dtend 0 and a duration the
        // parser rejects, the end becomes dtstart + 3,600,000 ms.
        if (endTime <= 0) {  // endTime is not provided
            endTime = startTime + getDurationMillis(duration);
        }
        return endTime;
    }

    private static long getDurationMillis(String durationString) {
        Duration duration = new Duration();
        // One hour in milliseconds, kept when parsing throws ParseException.
        long min = 3600000L;

        try {
            duration.parse(durationString);
            min = duration.getMillis();
        } catch (ParseException e) {
            // keep the one hour default
        }
        return min;
    }

    private static String getTitle(String title, int meetingType, String sequence) {
        // Only a first-issue invite, a request with sequence "0", keeps the bare title. For
        // example, a request with sequence "3" gets the resource prefix for its meeting type,
        // formatted with the title.
        return (meetingType == EasMessage.MEETING_TYPE_REQUEST && SEQUENCE_DEFAULT.equals(sequence))
                ? title
                : EasContext.getContext().getResources().getString(
                        CalendarUtilities.getResIdOfPrefixOfTitle(meetingType), title);
    }

    private static String buildMeetingInfoString(
            Resources resources, long startTime, long endTime, boolean isAllDay,
            boolean isRecurrence, String location, TimeZone timeZone, TimeZone setTimeZone) {
        StringBuilder sb = new StringBuilder();
        int resId;
        String dateTimeString;

        // All-day events show one long date, shifted from GMT into timeZone. Timed events show
        // start to end in setTimeZone, with the end's date left out when both fall on the same
        // day.
        if (isAllDay) { // Display all day meeting date
            Date date = new Date(getLocalAllDayCalendarTime(startTime, timeZone));
            DateFormat allDayFormat = DateFormat.getDateInstance(DateFormat.LONG);
            allDayFormat.setTimeZone(timeZone);
            dateTimeString = allDayFormat.format(date);
            resId = isRecurrence ? R.string.meeting_allday_recurring : R.string.meeting_allday;
        } else { // Display start and end, dropping the end date when it is the same day
            dateTimeString = CalendarUtilities.getDateTimeUsingTimezone(startTime, setTimeZone, true) + " - ";

            if (isSameDate(startTime, endTime, setTimeZone)) {
                dateTimeString += CalendarUtilities.getDateTimeUsingTimezone(endTime, setTimeZone, false);
            } else {
                dateTimeString += CalendarUtilities.getDateTimeUsingTimezone(endTime, setTimeZone, true);
            }
            resId = isRecurrence ? R.string.meeting_recurring : R.string.meeting_when;
        }

        sb.append(resources.getString(resId, dateTimeString));

        // Append the timezone ID used for display
        if (setTimeZone != null) {
            // The display zone ID is appended in brackets after the time line, for example "[GMT]"
            // when the event has no timezone.
            sb.append("[" + setTimeZone.getID() + "]");
        }

        // The "where" line is added only for a non-empty location, on its own HTML line.
        if (!TextUtils.isEmpty(location)) {
            sb.append("<br>");
            sb.append(resources.getString(R.string.meeting_where, location));
        }

        return sb.toString();
    }
    /**
     * Two instants count as the same date when the default date format prints both as the same
     * string.
     */
    private static boolean isSameDate(long startTime, long endTime) {
        Date startDate = new Date(startTime);
        Date endDate = new Date(endTime);
        return DateFormat.getDateInstance().format(startDate).equals(
                DateFormat.getDateInstance().format(endDate));
    }

    /**
     * Two instants count as the same date when the default date format, set to timeZone, prints
     * both as the same string.
     */
    private static boolean isSameDate(long startTime, long endTime, TimeZone timeZone) {
        DateFormat dateFormat = DateFormat.getDateInstance();
        dateFormat.setTimeZone(timeZone);
        return dateFormat.format(new Date(startTime)).equals(
                dateFormat.format(new Date(endTime)));
    }

    private static void addAttendeeToMessage(
            SimpleIcsWriter ics,
            ArrayList<Address> toList,
            String attendeeName,
            String attendeeEmail,
            int meetingType,
            String accountName) {
        // Rows without an email are skipped, so they neither get an ATTENDEE tag nor become
        // recipients.
        if (TextUtils.isEmpty(attendeeEmail)) return;

        String icalTag = CalendarUtilities.getIcalTagForAttendee(meetingType);

        // Invites and cancels write every attendee. Accept, tentative, decline and counter write
        // only the account's own entry, and any other type writes none.
        switch (meetingType) {
            case EasMessage.MEETING_TYPE_REQUEST:
            case EasMessage.MEETING_TYPE_CANCEL:
                // All attendees get invites/cancels
                break;
            case EasMessage.MEETING_TYPE_ACCEPT:
            case EasMessage.MEETING_TYPE_TENTATIVE:
            case EasMessage.MEETING_TYPE_DECLINE:
            case EasMessage.MEETING_TYPE_COUNTER:
                // During these operations, only the account's own attendee entry is written
                if (!attendeeEmail.equalsIgnoreCase(accountName)) return;
                break;
            default:
                // Other meeting types add no attendee
                return;
        }

        // The account's own address is never a recipient, though it is still written as an
        // ATTENDEE. For the response and counter types only that entry reaches here, so nothing is
        // added to toList.
        if (!attendeeEmail.equalsIgnoreCase(accountName)) {
            toList.add(
                TextUtils.isEmpty(attendeeName) ? new Address(attendeeEmail)
                    : new Address(attendeeEmail, attendeeName));
        }

        if (!TextUtils.isEmpty(attendeeName)) {
            icalTag += (";CN=" + SimpleIcsWriter.quoteParamValue(attendeeName));
        }
        ics.writeTag(icalTag, "MAILTO:" + attendeeEmail);
    }

    /**
     * Stores the ICS bytes as an invite.ics attachment whose MIME type carries the method, for
     * example "text/calendar; method=REPLY". Returns true only when the insert yields a positive
     * id.
     */
    private static boolean insertIcs(SimpleIcsWriter ics, String method, long messageKey) {
        EasAttachment att = new EasAttachment();
        att.contentBytes = ics.getBytes();
        att.mimeType = "text/calendar; method=" + method;
        att.fileName = "invite.ics";
        att.size = att.contentBytes.length;
        att.flags = 1;
        att.messageKey = messageKey;
        return EasAttachment.insert(att.toContentValues()) > 0;
    }

    /**
     * Shifts an all-day time stored in GMT into localTimeZone, so the displayed date matches the
     * event's calendar day.
     */
    private static long getLocalAllDayCalendarTime(long time, TimeZone localTimeZone) {
        return CalendarUtilities.transposeAllDayTime(time, TimeZone
                .getTimeZone("GMT"), localTimeZone);
    }
}
