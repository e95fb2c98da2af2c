/*
 * Calendar helpers for Exchange sync. They convert compact UTC time strings of the form
 * yyyyMMdd'T'HHmmss'Z' to and from epoch millis, and shift such strings between time zones. They
 * also build iCalendar RRULE text from numeric recurrence fields, and map meeting-type codes to
 * title string resources and ATTENDEE tags. Everything is static: the only shared state is two
 * lookup tables filled once in static blocks and only read afterwards. String-to-millis conversion
 * always validates with isValidTimeFormat before slicing the string at fixed offsets, and
 * buildRrule delegates the weekday list to buildByDay.
 */
package com.lge.exchange.util.calendar;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.lge.exchange.R;
import com.lge.exchange.log.EasLog;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class CalendarUtilities {
    public static final String CALENDAR_DATE_FORMAT = "yyyyMMdd'T'HHmmss'Z'";
    public static final String EMAIL_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    /**
     * The product is 86,400,000, which still fits in an int, so nothing overflows before the value
     * is widened to long.
     */
    public static final long DAYS = 24 * 60 * 60 * 1000; // It's always 24
                                                         // hours.
    public static final int HOURS = 60 * 60 * 1000;
    public static final int MINUTES = 60 * 1000;
    public static final int SECONDS = 1000;

    // Keyed by meeting type
    private static final SparseIntArray mResIdListForPrefixOfTitle = new SparseIntArray();

    static {
        // Codes 1, 2 and 4 to 7 are mapped and 3 is not; getResIdOfPrefixOfTitle returns the
        // SparseIntArray default of 0 for any unmapped code.
        mResIdListForPrefixOfTitle.put(1, R.string.meeting_updated);
        mResIdListForPrefixOfTitle.put(2, R.string.meeting_canceled);
        mResIdListForPrefixOfTitle.put(7, R.string.sp_meeting_proposed_NORMAL);
        mResIdListForPrefixOfTitle.put(4, R.string.meeting_accepted);
        mResIdListForPrefixOfTitle.put(5, R.string.meeting_tentative);
        mResIdListForPrefixOfTitle.put(6, R.string.meeting_declined);
    }

    static final String ICALENDAR_ATTENDEE = "ATTENDEE;ROLE=REQ-PARTICIPANT";
    static final String ICALENDAR_ATTENDEE_INVITE = ICALENDAR_ATTENDEE
            + ";PARTSTAT=NEEDS-ACTION;RSVP=TRUE";
    static final String ICALENDAR_ATTENDEE_CANCEL = ICALENDAR_ATTENDEE;
    static final String ICALENDAR_ATTENDEE_TENTATIVE = ICALENDAR_ATTENDEE + ";PARTSTAT=TENTATIVE";
    static final String ICALENDAR_ATTENDEE_ACCEPT = ICALENDAR_ATTENDEE + ";PARTSTAT=ACCEPTED";
    static final String ICALENDAR_ATTENDEE_DECLINE = ICALENDAR_ATTENDEE + ";PARTSTAT=DECLINED";
    /**
     * A counter proposal carries the same PARTSTAT as a tentative reply, so codes 5 and 7 yield
     * identical attendee tags.
     */
    static final String ICALENDAR_ATTENDEE_COUNTER = ICALENDAR_ATTENDEE + ";PARTSTAT=TENTATIVE";
    // Keyed by meeting type
    private static final SparseArray<String> mIcalTagListForAttendee = new SparseArray<String>();

    static {
        // Same key set as the title table; for an unmapped code such as 3, getIcalTagForAttendee
        // returns null.
        mIcalTagListForAttendee.put(1, ICALENDAR_ATTENDEE_INVITE);
        mIcalTagListForAttendee.put(2, ICALENDAR_ATTENDEE_CANCEL);
        mIcalTagListForAttendee.put(7, ICALENDAR_ATTENDEE_COUNTER);
        mIcalTagListForAttendee.put(4, ICALENDAR_ATTENDEE_ACCEPT);
        mIcalTagListForAttendee.put(5, ICALENDAR_ATTENDEE_TENTATIVE);
        mIcalTagListForAttendee.put(6, ICALENDAR_ATTENDEE_DECLINE);
    }

    /**
     * Indexed by the recurrence type used in buildRrule: 2 and 3 are both monthly, by day of month
     * and by nth weekday, and 5 and 6 are both yearly in the same two styles. Index 4 is blank
     * because buildRrule returns null for type 4 before reaching this table.
     */
    private static final String[] sTypeToFreqString = {
            "DAILY", "WEEKLY", "MONTHLY", "MONTHLY", "", "YEARLY", "YEARLY"
    };

    private static final String[] sTwoCharacterNumbers = {
            "00", "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12"
    };

    /**
     * Values 0 to 12 come from the table with a leading zero, for example 7 gives "07". Larger
     * values are already two digits up to 99, for example 45 gives "45", so minutes and seconds
     * also come out as two characters.
     */
    public static String formatTwo(int num) {
        if (num <= 12)
            return sTwoCharacterNumbers[num];
        else
            return Integer.toString(num);
    }

    /**
     * Invalid input is logged rather than thrown, and the result stays 0.
     */
    public static long timeStringToMillis(String md) {
        long tMillis = 0;

        // The round-trip check guarantees the string exactly matches the compact pattern, so the
        // fixed substring offsets in timeStringToCalendar line up.
        if (!isValidTimeFormat(md, CALENDAR_DATE_FORMAT)) {
            EasLog.e("input date is not valid");
        } else {
            GregorianCalendar cal = timeStringToCalendar(md);
            tMillis = cal.getTimeInMillis();
        }

        return tMillis;
    }

    private static GregorianCalendar timeStringToCalendar(String md) {
        // Offsets: 0-4 year, 4-6 month (minus 1 because Calendar months are zero-based), 6-8 day,
        // 'T' at 8 skipped, 9-11 hour, 11-13 minute, 13-15 second. The trailing 'Z' is not read.
        GregorianCalendar cal = new GregorianCalendar(Integer.parseInt(md.substring(0, 4)),
                Integer.parseInt(md.substring(4, 6)) - 1, Integer.parseInt(md.substring(6, 8)),
                Integer.parseInt(md.substring(9, 11)), Integer.parseInt(md.substring(11, 13)),
                Integer.parseInt(md.substring(13, 15)));
        // The zone is set before any time is read, so the fields are taken as GMT, matching the
        // 'Z' suffix.
        cal.setTimeZone(TimeZone.getTimeZone("GMT"));
        return cal;
    }

    /**
     * Produces an 8-digit date, optionally followed by 'T' and six time digits. 'Z' is added only
     * when the zone ID is exactly "GMT"; any other zone gives local wall time with no suffix. With
     * withTime false the output is the date alone.
     */
    public static String millisToTimeString(long millis, TimeZone timeZone, boolean withTime) {
        StringBuilder sb = new StringBuilder();
        GregorianCalendar cal = new GregorianCalendar(timeZone);
        cal.setTimeInMillis(millis);
        sb.append(cal.get(GregorianCalendar.YEAR));
        sb.append(formatTwo(cal.get(GregorianCalendar.MONTH) + 1));
        sb.append(formatTwo(cal.get(GregorianCalendar.DAY_OF_MONTH)));
        if (withTime) {
            sb.append('T');
            sb.append(formatTwo(cal.get(GregorianCalendar.HOUR_OF_DAY)));
            sb.append(formatTwo(cal.get(GregorianCalendar.MINUTE)));
            sb.append(formatTwo(cal.get(GregorianCalendar.SECOND)));
            if (timeZone.getID().equals("GMT"))
                sb.append('Z');
        }
        return sb.toString();
    }

    /**
     * Yields the same compact UTC form that timeStringToMillis accepts, so the two convert back
     * and forth.
     */
    public static String millisToTimeString(long millis) {
        return millisToTimeString(millis, TimeZone.getTimeZone("GMT"), true);
    }

    /**
     * The quoted 'Z' in the pattern is only a literal, so the zone comes entirely from inTZ and
     * outTZ. For example, inTZ "GMT+09:00" with a time of 090000Z gives 000000Z for outTZ "GMT".
     */
    public static String changeTimeZone(String inTZ, String outTZ, String inDateStr) {
        String outDateStr = inDateStr;

        DateFormat inDf = new SimpleDateFormat(CALENDAR_DATE_FORMAT, Locale.ENGLISH);
        DateFormat outDf = new SimpleDateFormat(CALENDAR_DATE_FORMAT, Locale.ENGLISH);
        Date inDate = null;

        inDf.setTimeZone(TimeZone.getTimeZone(inTZ));
        outDf.setTimeZone(TimeZone.getTimeZone(outTZ));
        try {
            inDate = inDf.parse(inDateStr);
            outDateStr = outDf.format(inDate);
        } catch (ParseException e) {
            // On a parse failure the input string is returned unchanged.
            EasLog.e("ParseException : ", e);
        }

        return outDateStr;
    }

    /**
     * Parsing alone is lenient and ignores trailing text. Formatting the parsed date back and
     * comparing it with the input rejects rolled-over values such as month 13 and any extra
     * characters. Null or empty arguments give false.
     */
    public static boolean isValidTimeFormat(String input, String format) {
        boolean result = false;

        if (TextUtils.isEmpty(input) || TextUtils.isEmpty(format)) {
            EasLog.e("wrong input!!");
        } else {
            DateFormat expectedDf = new SimpleDateFormat(format, Locale.ENGLISH);
            expectedDf.setTimeZone(TimeZone.getTimeZone("GMT"));
            String testStr = null;
            Date testDate = null;

            try {
                testDate = expectedDf.parse(input);
                testStr = expectedDf.format(testDate);
                result = input.equals(testStr);
            } catch (ParseException e) {
                EasLog.e("ParseException : ", e);
            }
        }
        return result;
    }

    /**
     * Example: an all-day event stored at 00:00 GMT in fromTZ GMT and moved to toTZ GMT+09:00
     * stays on the same calendar day. The result is 00:00 in +09:00, which is 15:00 GMT on the
     * previous day.
     */
    public static long transposeAllDayTime(long date, TimeZone fromTZ, TimeZone toTZ) {
        // Keeps the calendar date of the given time in fromTZ and returns
        // midnight of that date in toTZ
        Calendar fromCal = new GregorianCalendar(fromTZ);
        fromCal.setTimeInMillis(date);
        Calendar toCal = new GregorianCalendar(toTZ);
        toCal.set(fromCal.get(Calendar.YEAR), fromCal.get(Calendar.MONTH),
                fromCal.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        // set() with six fields leaves milliseconds from the calendar's creation time, so they are
        // cleared explicitly.
        toCal.set(Calendar.MILLISECOND, 0);
        return toCal.getTimeInMillis();
    }

    /**
     * The millis are UTC, but the calendar uses the device default zone, so the month is the local
     * one and can differ from the string near a month boundary. Invalid input reads the month of
     * millis 0.
     */
    public static int getMonthFromTimeString(String timeStr) {
        long timeMillies = timeStringToMillis(timeStr);
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTimeInMillis(timeMillies);
        return cal.get(Calendar.MONTH) + 1;
    }

    /**
     * Like getMonthFromTimeString, the day is read in the device default zone, not GMT.
     */
    public static int getDateFromStrDate(String timeStr) {
        long timeMillies = timeStringToMillis(timeStr);
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTimeInMillis(timeMillies);
        return cal.get(Calendar.DAY_OF_MONTH);
    }

    public static String createCalendarUid(int accountId) {
        // Current millis and the account id as decimal text, each character then hex-encoded.
        // Digits become "30" to "39", and a minus sign from a negative id becomes "2D".
        return stringToHex(Long.toString(System.currentTimeMillis()) + Integer.toString(accountId));
    }

    /**
     * Each char becomes two uppercase hex digits of its code, so the result is twice the input
     * length for the ASCII input used here.
     */
    private static String stringToHex(String tmpUid) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < tmpUid.length(); i++) {
            result.append(String.format("%02X", (int) tmpUid.charAt(i)));
        }
        return result.toString();
    }

    /**
     * sTagName must include the '=' to get a bare value; for example "COUNT=" on
     * "FREQ=DAILY;COUNT=10" returns "10". The first segment starting with the tag wins, and null
     * means no match.
     */
    public static String getTagValueFromRrule(String sTagName, String sRrule) {
        String[] sValues = sRrule.split(";");
        String sTagV = null;

        for (int i = 0; i < sValues.length; i++) {
            if (sValues[i].indexOf(sTagName) == 0) {
                try {
                    sTagV = sValues[i].substring(sTagName.length());
                    break;
                } catch (NumberFormatException e) {
                    EasLog.e("NumberFormatException : ", e);
                }
            }
        }

        EasLog.i("GetTagValueFromRecurranceRule", "sTagV  " + sTagV);
        return sTagV;
    }

    /**
     * rrType: 0 daily, 1 weekly, 2 monthly by date, 3 monthly by nth weekday, 5 yearly by date, 6
     * yearly by nth weekday. rrDOW is a bitmask with Sunday 0x01 up to Saturday 0x40. The output
     * order is always FREQ, INTERVAL, COUNT, the BY parts, then UNTIL.
     */
    public static String buildRrule(int rrType, int rrOccurrences, int rrInterval, int rrDOW,
            int rrDOM, int rrWOM, int rrMOY, String rrUntil) {
        StringBuilder rruleBuilder = new StringBuilder();
        String rrDayOfWeek = null;
        String rrule = null;

        // Either a valid type is passed, or the rrule String is null
        if (rrType <= -1 || rrType == 4) {
            return rrule;
        }

        // Build a BYDAY string unless every day is set without an interval
        if (((rrDOW != 127) || (rrInterval > 0))) {
            rrDayOfWeek = buildByDay(rrDOW);
            // Example: type 0 with rrDOW 0x22 becomes FREQ=WEEKLY;BYDAY=MO,FR.
            if (((rrDOW & 0x7F) > 0) && (rrType == 0)) {
                // A daily recurrence with days of week is sent as weekly
                rrType = 1;
            }
        } else {
            rrType = 0;
        }

        if ((rrWOM > 0) && (rrWOM == 5)) {
            // A week of 5 means the last week of the month
            rrWOM = -1;
        }

        rruleBuilder.append("FREQ=").append(sTypeToFreqString[rrType]);

        // An interval of 1 is the RRULE default and is left out.
        if (rrInterval > 1) {
            rruleBuilder.append(";INTERVAL=").append(Integer.toString(rrInterval));
        }

        // COUNT is written only when there is no UNTIL, so the two never appear together.
        if (TextUtils.isEmpty(rrUntil) && (rrOccurrences > 0)) {
            rruleBuilder.append(";COUNT=").append(Integer.toString(rrOccurrences));
        }

        switch (rrType) {
            case 0:
            case 1:
                if (!TextUtils.isEmpty(rrDayOfWeek)) {
                    rruleBuilder.append(";BYDAY=").append(rrDayOfWeek);
                }
                break;

            case 2:
                if (rrDOM > 0) {
                    rruleBuilder.append(";BYMONTHDAY=").append(Integer.toString(rrDOM));
                }
                break;

            case 3:
                if (!TextUtils.isEmpty(rrDayOfWeek)) {

                    // Example for type 3: rrDOW 0x3E with rrWOM 2 gives
                    // BYDAY=MO,TU,WE,TH,FR;BYSETPOS=2. A single day, 0x04 with rrWOM 2, gives
                    // BYDAY=2TU. With rrWOM 5 the prefix is -1.
                    if ((rrDOW == 0x3E) || (rrDOW == 0x41) || (rrDOW == 0x7F)) {
                        // 0x3E is weekdays, 0x41 is weekend days, 0x7F is every day.
                        // Using BYSETPOS for these cases
                        rruleBuilder.append(";BYDAY=").append(rrDayOfWeek).append(";BYSETPOS=")
                                .append(Integer.toString(rrWOM));
                    } else {
                        // Normal case
                        rruleBuilder.append(";BYDAY=").append(Integer.toString(rrWOM))
                                .append(rrDayOfWeek);
                    }
                }
                break;

            case 5:
                if (rrDOM > 0) {
                    rruleBuilder.append(";BYMONTHDAY=").append(Integer.toString(rrDOM));
                }

                if (rrMOY > 0) {
                    rruleBuilder.append(";BYMONTH=").append(Integer.toString(rrMOY));
                }
                break;

            case 6:
                if (!TextUtils.isEmpty(rrDayOfWeek)) {
                    // Example for type 6: rrDOW 0x41 with rrWOM 1 gives BYDAY=1SU,1SA, the number
                    // repeated on every day.
                    if ((rrDOW == 0x3E) || (rrDOW == 0x41) || (rrDOW == 0x7F)) {
                        // 0x3E is weekdays, 0x41 is weekend days, 0x7F is every day.
                        // The week number is put in front of each day
                        String newRrDayOfWeek = new StringBuilder(rrDayOfWeek.replaceAll(",",
                                "," + Integer.toString(rrWOM))).insert(0, Integer.toString(rrWOM))
                                .toString();
                        rruleBuilder.append(";BYDAY=").append(newRrDayOfWeek);
                    } else {
                        rruleBuilder.append(";BYDAY=").append(Integer.toString(rrWOM))
                                .append(rrDayOfWeek);
                    }
                }

                if (rrMOY > 0) {
                    rruleBuilder.append(";BYMONTH=").append(Integer.toString(rrMOY));
                }
                break;
        }

        if (!TextUtils.isEmpty(rrUntil)) {
            rruleBuilder.append(";UNTIL=").append(rrUntil);
        }

        EasLog.i("rruleBuilder", "rrule = " + rruleBuilder.toString());

        rrule = rruleBuilder.toString();
        return rrule;
    }

    /**
     * Appends a comma only when a day is already present, so there is never a leading or trailing
     * comma. rrDOW 0 gives an empty string, and bits above 0x40 are ignored.
     */
    private static String buildByDay(int rrDOW) {
        StringBuilder dayBuilder = new StringBuilder();
        String rrDayOfWeek = null;

        // Days are listed in bit order, Sunday first
        if ((rrDOW & 0x01) > 0) {
            if (dayBuilder.length() > 0) {
                dayBuilder.append(",");
            }
            dayBuilder.append("SU");
        }

        if ((rrDOW & 0x02) > 0) {
            if (dayBuilder.length() > 0) {
                dayBuilder.append(",");
            }
            dayBuilder.append("MO");
        }

        if ((rrDOW & 0x04) > 0) {
            if (dayBuilder.length() > 0) {
                dayBuilder.append(",");
            }
            dayBuilder.append("TU");
        }

        if ((rrDOW & 0x08) > 0) {
            if (dayBuilder.length() > 0) {
                dayBuilder.append(",");
            }
            dayBuilder.append("WE");
        }

        if ((rrDOW & 0x10) > 0) {
            if (dayBuilder.length() > 0) {
                dayBuilder.append(",");
            }
            dayBuilder.append("TH");
        }

        if ((rrDOW & 0x20) > 0) {
            if (dayBuilder.length() > 0) {
                dayBuilder.append(",");
            }
            dayBuilder.append("FR");
        }

        if ((rrDOW & 0x40) > 0) {
            if (dayBuilder.length() > 0) {
                dayBuilder.append(",");
            }
            dayBuilder.append("SA");
        }

        rrDayOfWeek = dayBuilder.toString();
        return rrDayOfWeek;
    }

    /**
     * Only checks that parsing succeeds, with no round trip, so trailing text or overflowing
     * fields still pass, unlike isValidTimeFormat.
     */
    public static boolean checkUTCFormat(String input) {
        String inTime = input;
        boolean result = false;
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                Locale.US);

        try {
            dateFormatter.parse(inTime);
            result = true;
        } catch (ParseException pe) {
            EasLog.e("EAS_PIM", "Cannot convert given date into UTC format", pe);
        }
        return result;
    }

    public static Uri asSyncAdapter(Uri uri, String email) {
        return asSyncAdapter(uri, email, "com.android.exchange");
    }

    /**
     * The CALLER_IS_SYNCADAPTER flag, together with the account name and type, makes the calendar
     * provider treat the request as coming from the sync adapter for that account.
     */
    private static Uri asSyncAdapter(Uri uri, String emailAddress, String accountType) {
        return uri.buildUpon().appendQueryParameter(android.provider.CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(android.provider.CalendarContract.Calendars.ACCOUNT_NAME, emailAddress)
                .appendQueryParameter(android.provider.CalendarContract.Calendars.ACCOUNT_TYPE, accountType)
                .build();
    }

    /**
     * Converts a time without a trailing 'Z' from the given TimeZone offset
     * to GMT.
     */
    public static String adjustTimeZone(String time, String timeZoneOffset) {
        EasLog.d(time + " -> adjust " + timeZoneOffset);

        // A 'Z' in the time means it is already UTC and is returned as is. The same applies to
        // empty arguments.
        if (!TextUtils.isEmpty(time) && !TextUtils.isEmpty(timeZoneOffset) && !time.contains("Z")) {
            String TZ = "GMT";

            if (timeZoneOffset.contains("+") || timeZoneOffset.contains("-")) {
                // The offset is read as "+hhmm" or "-hhmm"; for example "+0530" becomes
                // "GMT+05:30". An offset with no sign stays plain "GMT".
                String h = timeZoneOffset.substring(0, 3);
                String m = timeZoneOffset.substring(3, 5);

                TZ = TZ + h + ":" + m;
            }

            // A 'Z' is appended because changeTimeZone's pattern requires the trailing literal.
            time = changeTimeZone(TZ, "GMT", time + "Z");
        }

        return time;
    }

    public static String getIcalTagForAttendee(int tag) {
        return mIcalTagListForAttendee.get(tag);
    }

    public static int getResIdOfPrefixOfTitle(int tag) {
        return mResIdListForPrefixOfTitle.get(tag);
    }

    /**
     * With isDisplayEndTime true the output has a long date and a short time, and with false only
     * a short time. Both use the default locale and desiredTZ.
     */
    public static String getDateTimeUsingTimezone(long tempDate, java.util.TimeZone desiredTZ,
            boolean isDisplayEndTime) {
        String dateTime = "Tue, Mar 10, 2010 ";
        try {
            Calendar calendar = new GregorianCalendar(desiredTZ);
            calendar.setTimeInMillis(tempDate);
            DateFormat formatter;
            if (isDisplayEndTime) {
                formatter = DateFormat.getDateTimeInstance(DateFormat.LONG,
                        DateFormat.SHORT);
            } else {
                formatter = DateFormat.getTimeInstance(DateFormat.SHORT);
            }
            formatter.setTimeZone(desiredTZ);
            dateTime = formatter.format(calendar.getTime());
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }
        return dateTime;
    }

    /**
     * The first call checks whether the calendar package is installed and stores the answer in
     * default preferences. Later calls read only the stored value, so a later install or removal
     * is not noticed. If no preferences are available, support is assumed.
     */
    public static boolean isCalendarSupport(Context cx) {
        boolean support = true;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(cx);
        if (pref == null) {
            EasLog.e("Default Preference file not found !!!!");
            return support;
        } else if (pref.contains("com.android.calendar")) {
            support = pref.getBoolean("com.android.calendar", support);
        } else {
            PackageManager pm = cx.getPackageManager();
            try {
                pm.getPackageInfo("com.android.calendar", 0);
            } catch (PackageManager.NameNotFoundException e) {
                EasLog.e("NameNotFoundException : ", e);
                support = false;
            } catch (Exception e) {
                EasLog.e("Exception : ", e);
                support = false;
            } finally {
                // Runs on every path, so a failed lookup is cached as false just as success is
                // cached as true.
                pref.edit().putBoolean("com.android.calendar", support).commit();
            }
        }
        EasLog.d("Calendar support : " + support);

        return support;
    }
}
