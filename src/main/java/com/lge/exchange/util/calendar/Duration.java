/*
 * An iCalendar/calendar-provider duration such as "P1D", "PT1H30M", "-P2W" or the provider's own
 * seconds form "P3600S". parse reads the text into weeks, days, hours, minutes and seconds, and
 * getMillis returns the signed length. The "T" between the date and time parts is optional, so
 * "P3600S" and "PT3600S" read the same; there are no months or years in a duration.
 */
package com.lge.exchange.util.calendar;

import java.text.ParseException;

public class Duration {
    private int sign = 1;
    private int weeks;
    private int days;
    private int hours;
    private int minutes;
    private int seconds;

    /**
     * Replaces the current value. Throws ParseException for null, empty or malformed text; the
     * value is then left at zero.
     */
    public void parse(String str) throws ParseException {
        sign = 1;
        weeks = days = hours = minutes = seconds = 0;
        if (str == null || str.trim().length() == 0) {
            throw new ParseException("empty duration", 0);
        }
        String s = str.trim();
        int i = 0;
        char c = s.charAt(i);
        if (c == '-' || c == '+') {
            sign = (c == '-') ? -1 : 1;
            i++;
        }
        if (i >= s.length() || Character.toUpperCase(s.charAt(i)) != 'P') {
            throw new ParseException("duration must start with P: " + str, i);
        }
        i++;
        int n = 0;
        boolean haveDigits = false;
        boolean haveUnit = false;
        for (; i < s.length(); i++) {
            c = Character.toUpperCase(s.charAt(i));
            if (c >= '0' && c <= '9') {
                n = n * 10 + (c - '0');
                haveDigits = true;
                continue;
            }
            if (c == 'T') {
                if (haveDigits) {
                    weeks = days = hours = minutes = seconds = 0;
                    throw new ParseException("number before T: " + str, i);
                }
                continue;
            }
            if (!haveDigits) {
                weeks = days = hours = minutes = seconds = 0;
                throw new ParseException("unit without number: " + str, i);
            }
            switch (c) {
                case 'W': weeks = n; break;
                case 'D': days = n; break;
                case 'H': hours = n; break;
                case 'M': minutes = n; break;
                case 'S': seconds = n; break;
                default:
                    weeks = days = hours = minutes = seconds = 0;
                    throw new ParseException("unknown unit " + c + ": " + str, i);
            }
            n = 0;
            haveDigits = false;
            haveUnit = true;
        }
        if (haveDigits || !haveUnit) {
            weeks = days = hours = minutes = seconds = 0;
            throw new ParseException("incomplete duration: " + str, s.length());
        }
    }

    public long getMillis() {
        long secs = (((weeks * 7L + days) * 24L + hours) * 60L + minutes) * 60L + seconds;
        return sign * secs * 1000L;
    }
}
