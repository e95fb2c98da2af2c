/*
 * Converts between Java time zones and the two forms calendar sync exchanges them in. EAS sends a
 * time zone as a Base64 TIME_ZONE_INFORMATION blob of 172 bytes, little endian: Bias (minutes,
 * UTC = local + bias), StandardName (32 UTF-16 chars), StandardDate (SYSTEMTIME), StandardBias,
 * DaylightName, DaylightDate, DaylightBias. A SYSTEMTIME with year 0 is a yearly rule: month, day
 * of week (0 = Sunday) and week of month in wDay (5 = last); its time is the local wall time just
 * before the switch. Meeting mail carries the zone as an iCalendar VTIMEZONE, which
 * timeZoneToVTimezone writes from the same yearly rules.
 */
package com.lge.exchange.util.calendar;

import android.text.TextUtils;
import android.util.Base64;

import com.lge.exchange.log.EasLog;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.DateTimeException;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.temporal.TemporalAdjusters;
import java.time.zone.ZoneOffsetTransitionRule;
import java.time.zone.ZoneRules;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public class TimeZoneUtil {
    private static final int TZI_SIZE = 172;
    private static final int NAME_CHARS = 32;
    private static final long MINUTE_MILLIS = 60 * 1000L;

    /** One SYSTEMTIME of the blob; month 0 means "no transition". */
    private static class SystemTime {
        int year;
        int month;
        int dayOfWeek;      // 0 = Sunday
        int day;            // week of month 1..5 (5 = last) when year is 0, else day of month
        int hour;
        int minute;
        int second;
    }

    /** The blob's fields that matter for finding a zone. */
    private static class TimeZoneInfo {
        int bias;
        String standardName;
        int standardBias;
        int daylightBias;
        SystemTime standardDate = new SystemTime();
        SystemTime daylightDate = new SystemTime();
    }

    /**
     * Encodes the zone's current yearly rules. A zone without daylight saving, or whose rules
     * java.time cannot give, is written with its raw offset only.
     */
    public static String getB64StrFromTimeZone(TimeZone tz) {
        ByteBuffer buf = ByteBuffer.allocate(TZI_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        buf.putInt(-(tz.getRawOffset() / 60000));
        putName(buf, tz.getDisplayName(false, TimeZone.LONG, Locale.US));

        ZoneOffsetTransitionRule[] rules = getDstRules(tz);
        SystemTime standardDate = new SystemTime();
        SystemTime daylightDate = new SystemTime();
        int daylightBias = 0;
        if (rules != null) {
            standardDate = toSystemTime(rules[0]);
            daylightDate = toSystemTime(rules[1]);
            daylightBias = -((rules[1].getOffsetAfter().getTotalSeconds()
                    - rules[1].getStandardOffset().getTotalSeconds()) / 60);
        }
        putSystemTime(buf, standardDate);
        buf.putInt(0);
        putName(buf, tz.getDisplayName(true, TimeZone.LONG, Locale.US));
        putSystemTime(buf, daylightDate);
        buf.putInt(daylightBias);
        return Base64.encodeToString(buf.array(), Base64.NO_WRAP);
    }

    /**
     * Decodes the blob and returns a zone with the same offsets and switches in the year of
     * startTime (a compact UTC string; the current year when it does not parse). The device zone
     * is preferred, then any named zone that matches; when none does, a zone is built from the
     * blob's own rules. Returns null for an empty or malformed blob.
     */
    public static TimeZone getTimeZoneFromB64Str(String b64Str, String startTime) {
        if (TextUtils.isEmpty(b64Str)) {
            return null;
        }
        TimeZoneInfo info;
        try {
            info = decode(Base64.decode(b64Str, Base64.DEFAULT));
        } catch (IllegalArgumentException e) {
            EasLog.e("Invalid time zone data", e);
            return null;
        }
        if (info == null) {
            EasLog.e("Invalid time zone data length");
            return null;
        }

        long when = CalendarUtilities.timeStringToMillis(startTime);
        if (when <= 0) {
            when = System.currentTimeMillis();
        }
        GregorianCalendar utc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        utc.setTimeInMillis(when);
        int year = utc.get(Calendar.YEAR);

        int rawOffset = (int) (-(info.bias + info.standardBias) * MINUTE_MILLIS);
        int dstOffset = (int) (-(info.bias + info.daylightBias) * MINUTE_MILLIS);
        boolean hasDst = info.standardDate.month != 0 && info.daylightDate.month != 0
                && rawOffset != dstOffset;

        long[] checks;
        int[] expected;
        if (hasDst) {
            long dstStart = transitionMillis(info.daylightDate, year, rawOffset);
            long dstEnd = transitionMillis(info.standardDate, year, dstOffset);
            checks = new long[] { dstStart - MINUTE_MILLIS, dstStart + MINUTE_MILLIS,
                    dstEnd - MINUTE_MILLIS, dstEnd + MINUTE_MILLIS };
            expected = new int[] { rawOffset, dstOffset, dstOffset, rawOffset };
        } else {
            GregorianCalendar jan = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
            jan.clear();
            jan.set(year, Calendar.JANUARY, 15);
            GregorianCalendar jul = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
            jul.clear();
            jul.set(year, Calendar.JULY, 15);
            checks = new long[] { jan.getTimeInMillis(), jul.getTimeInMillis() };
            expected = new int[] { rawOffset, rawOffset };
        }

        // The device zone first, then zones named like the blob's standard name, then region
        // zones ("Area/City") before the old three-letter ids.
        List<String> candidates = new ArrayList<String>();
        candidates.add(TimeZone.getDefault().getID());
        for (int pass = 0; pass < 3; pass++) {
            for (String id : TimeZone.getAvailableIDs(rawOffset)) {
                boolean named = info.standardName.length() > 0 && info.standardName.equals(
                        TimeZone.getTimeZone(id).getDisplayName(false, TimeZone.LONG, Locale.US));
                boolean region = id.indexOf('/') > 0;
                if ((pass == 0 && named && region) || (pass == 1 && !named && region)
                        || (pass == 2 && !region)) {
                    candidates.add(id);
                }
            }
        }
        for (String id : candidates) {
            TimeZone tz = TimeZone.getTimeZone(id);
            boolean match = true;
            for (int i = 0; i < checks.length && match; i++) {
                match = tz.getOffset(checks[i]) == expected[i];
            }
            if (match) {
                return tz;
            }
        }

        String id = gmtId(rawOffset);
        if (!hasDst) {
            return TimeZone.getTimeZone(id);
        }
        return new SimpleTimeZone(rawOffset, id,
                info.daylightDate.month - 1, weekInMonth(info.daylightDate),
                dayOfWeekInMonthMode(info.daylightDate), wallMillis(info.daylightDate),
                info.standardDate.month - 1, weekInMonth(info.standardDate),
                dayOfWeekInMonthMode(info.standardDate), wallMillis(info.standardDate),
                dstOffset - rawOffset);
    }

    /**
     * Writes a VTIMEZONE block for the zone: STANDARD and DAYLIGHT parts with yearly RRULEs when
     * the zone has daylight saving, otherwise one STANDARD part. Throws IOException when the zone
     * has no rules that can be written.
     */
    public static void timeZoneToVTimezone(TimeZone tz, SimpleIcsWriter writer)
            throws IOException {
        ZoneRules zoneRules;
        try {
            zoneRules = tz.toZoneId().getRules();
        } catch (DateTimeException e) {
            throw new IOException("No rules for time zone " + tz.getID(), e);
        }
        ZoneOffsetTransitionRule[] rules = getDstRules(zoneRules);
        String standard = utcOffsetString(tz.getRawOffset());

        writer.writeTag("BEGIN", "VTIMEZONE");
        writer.writeTag("TZID", tz.getID());
        if (rules == null) {
            writer.writeTag("BEGIN", "STANDARD");
            writer.writeTag("DTSTART", "16010101T000000");
            writer.writeTag("TZOFFSETFROM", standard);
            writer.writeTag("TZOFFSETTO", standard);
            writer.writeTag("END", "STANDARD");
        } else {
            String daylight = utcOffsetString(rules[1].getOffsetAfter().getTotalSeconds() * 1000);
            writeObservance(writer, "STANDARD", toSystemTime(rules[0]), daylight, standard);
            writeObservance(writer, "DAYLIGHT", toSystemTime(rules[1]), standard, daylight);
        }
        writer.writeTag("END", "VTIMEZONE");
    }

    private static void writeObservance(SimpleIcsWriter writer, String name, SystemTime st,
            String from, String to) {
        writer.writeTag("BEGIN", name);
        writer.writeTag("DTSTART", "16010101T" + CalendarUtilities.formatTwo(st.hour)
                + CalendarUtilities.formatTwo(st.minute) + CalendarUtilities.formatTwo(st.second));
        String byDay = (st.day >= 5 ? "-1" : Integer.toString(st.day))
                + new String[] { "SU", "MO", "TU", "WE", "TH", "FR", "SA" }[st.dayOfWeek];
        writer.writeTag("RRULE", "FREQ=YEARLY;BYMONTH=" + st.month + ";BYDAY=" + byDay);
        writer.writeTag("TZOFFSETFROM", from);
        writer.writeTag("TZOFFSETTO", to);
        writer.writeTag("END", name);
    }

    /** "+0900" / "-0330" */
    private static String utcOffsetString(int offsetMillis) {
        int minutes = Math.abs(offsetMillis) / 60000;
        return (offsetMillis < 0 ? "-" : "+") + CalendarUtilities.formatTwo(minutes / 60)
                + CalendarUtilities.formatTwo(minutes % 60);
    }

    /** "GMT+09:00" */
    private static String gmtId(int offsetMillis) {
        int minutes = Math.abs(offsetMillis) / 60000;
        return "GMT" + (offsetMillis < 0 ? "-" : "+") + CalendarUtilities.formatTwo(minutes / 60)
                + ":" + CalendarUtilities.formatTwo(minutes % 60);
    }

    private static ZoneOffsetTransitionRule[] getDstRules(TimeZone tz) {
        try {
            return getDstRules(tz.toZoneId().getRules());
        } catch (DateTimeException e) {
            EasLog.w("No rules for time zone " + tz.getID());
            return null;
        }
    }

    /**
     * Returns {standard rule, daylight rule} when the zone switches every year, otherwise null.
     */
    private static ZoneOffsetTransitionRule[] getDstRules(ZoneRules zoneRules) {
        ZoneOffsetTransitionRule standard = null;
        ZoneOffsetTransitionRule daylight = null;
        for (ZoneOffsetTransitionRule rule : zoneRules.getTransitionRules()) {
            if (rule.getOffsetAfter().getTotalSeconds() > rule.getStandardOffset().getTotalSeconds()) {
                daylight = rule;
            } else {
                standard = rule;
            }
        }
        return (standard != null && daylight != null)
                ? new ZoneOffsetTransitionRule[] { standard, daylight } : null;
    }

    private static SystemTime toSystemTime(ZoneOffsetTransitionRule rule) {
        SystemTime st = new SystemTime();
        st.month = rule.getMonth().getValue();
        int indicator = rule.getDayOfMonthIndicator();
        DayOfWeek dow = rule.getDayOfWeek();
        if (dow == null) {
            // A fixed date has no yearly form in the blob: use this year's date.
            st.year = LocalDate.now().getYear();
            st.day = indicator;
        } else {
            st.dayOfWeek = dow.getValue() % 7;
            if (indicator < 0 || indicator + 6 >= rule.getMonth().maxLength()) {
                st.day = 5;
            } else {
                st.day = (indicator - 1) / 7 + 1;
            }
        }
        LocalDateTime at = LocalDateTime.of(2001, 1, 1, 0, 0).with(rule.getLocalTime());
        if (rule.isMidnightEndOfDay()) {
            at = at.plusDays(1);
        }
        LocalDateTime wall = rule.getTimeDefinition().createDateTime(at, rule.getStandardOffset(),
                rule.getOffsetBefore());
        st.hour = wall.getHour();
        st.minute = wall.getMinute();
        st.second = wall.getSecond();
        return st;
    }

    private static TimeZoneInfo decode(byte[] data) {
        if (data == null || data.length < TZI_SIZE) {
            return null;
        }
        ByteBuffer buf = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        TimeZoneInfo info = new TimeZoneInfo();
        info.bias = buf.getInt(0);
        String name = new String(data, 4, NAME_CHARS * 2, StandardCharsets.UTF_16LE);
        int end = name.indexOf('\0');
        info.standardName = end >= 0 ? name.substring(0, end) : name;
        readSystemTime(buf, 4 + NAME_CHARS * 2, info.standardDate);
        info.standardBias = buf.getInt(84);
        readSystemTime(buf, 88 + NAME_CHARS * 2, info.daylightDate);
        info.daylightBias = buf.getInt(168);
        return info;
    }

    private static void readSystemTime(ByteBuffer buf, int offset, SystemTime st) {
        st.year = buf.getShort(offset) & 0xffff;
        st.month = buf.getShort(offset + 2) & 0xffff;
        st.dayOfWeek = buf.getShort(offset + 4) & 0xffff;
        st.day = buf.getShort(offset + 6) & 0xffff;
        st.hour = buf.getShort(offset + 8) & 0xffff;
        st.minute = buf.getShort(offset + 10) & 0xffff;
        st.second = buf.getShort(offset + 12) & 0xffff;
    }

    private static void putSystemTime(ByteBuffer buf, SystemTime st) {
        buf.putShort((short) st.year);
        buf.putShort((short) st.month);
        buf.putShort((short) st.dayOfWeek);
        buf.putShort((short) st.day);
        buf.putShort((short) st.hour);
        buf.putShort((short) st.minute);
        buf.putShort((short) st.second);
        buf.putShort((short) 0);
    }

    private static void putName(ByteBuffer buf, String name) {
        byte[] chars = new byte[NAME_CHARS * 2];
        if (name != null) {
            byte[] encoded = name.getBytes(StandardCharsets.UTF_16LE);
            // The last character stays 0 as the terminator.
            System.arraycopy(encoded, 0, chars, 0, Math.min(encoded.length, chars.length - 2));
        }
        buf.put(chars);
    }

    /** The switch instant in the year, given the offset in force just before it. */
    private static long transitionMillis(SystemTime st, int year, int offsetBefore) {
        LocalDate date;
        if (st.year != 0) {
            date = LocalDate.of(year, st.month, st.day);
        } else {
            DayOfWeek dow = DayOfWeek.of(st.dayOfWeek == 0 ? 7 : st.dayOfWeek);
            LocalDate first = LocalDate.of(year, st.month, 1);
            date = (st.day >= 5) ? first.with(TemporalAdjusters.lastInMonth(dow))
                    : first.with(TemporalAdjusters.dayOfWeekInMonth(st.day, dow));
        }
        long local = date.atTime(st.hour, st.minute, st.second).toEpochSecond(ZoneOffset.UTC)
                * 1000L;
        return local - offsetBefore;
    }

    /** SimpleTimeZone day field: week in month (-1 = last), or the day of month for a date. */
    private static int weekInMonth(SystemTime st) {
        if (st.year != 0) {
            return st.day;
        }
        return st.day >= 5 ? -1 : st.day;
    }

    /** SimpleTimeZone day-of-week field: Calendar.SUNDAY.. for a weekly rule, 0 for a date. */
    private static int dayOfWeekInMonthMode(SystemTime st) {
        return st.year != 0 ? 0 : st.dayOfWeek + 1;
    }

    private static int wallMillis(SystemTime st) {
        return (int) (((st.hour * 60L + st.minute) * 60L + st.second) * 1000L);
    }
}
