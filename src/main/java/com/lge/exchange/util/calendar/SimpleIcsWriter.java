/*
 * Writes iCalendar (RFC 5545) text one content line at a time. writeTag appends "NAME:value" with
 * CRLF, escaping the value of text properties (SUMMARY, DESCRIPTION, LOCATION, COMMENT) and folding
 * lines longer than 75 octets onto continuation lines that start with a space. A tag whose value is
 * null or empty is left out. getBytes returns everything written so far as UTF-8.
 */
package com.lge.exchange.util.calendar;

import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

public class SimpleIcsWriter {
    private static final int MAX_LINE_OCTETS = 75;

    private final StringBuilder mBuilder = new StringBuilder();

    /**
     * name may carry parameters, e.g. "DTSTART;TZID=Asia/Seoul"; only the part before the first
     * ';' decides whether the value is escaped as text.
     */
    public void writeTag(String name, String value) {
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(value)) {
            return;
        }
        int paramStart = name.indexOf(';');
        String property = (paramStart < 0 ? name : name.substring(0, paramStart))
                .toUpperCase(Locale.US);
        if (property.equals("SUMMARY") || property.equals("DESCRIPTION")
                || property.equals("LOCATION") || property.equals("COMMENT")) {
            value = escapeText(value);
        }
        writeLine(name + ":" + value);
    }

    public byte[] getBytes() {
        return mBuilder.toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Makes a parameter value (such as a CN display name) safe: double quotes are dropped, and the
     * value is quoted when it holds ':', ';' or ','. Null stays null.
     */
    public static String quoteParamValue(String paramValue) {
        if (paramValue == null) {
            return null;
        }
        String value = paramValue.replace("\"", "");
        if (value.indexOf(':') >= 0 || value.indexOf(';') >= 0 || value.indexOf(',') >= 0) {
            return "\"" + value + "\"";
        }
        return value;
    }

    private static String escapeText(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\':
                    sb.append("\\\\");
                    break;
                case ';':
                    sb.append("\\;");
                    break;
                case ',':
                    sb.append("\\,");
                    break;
                case '\r':
                    // CRLF and a lone CR both become one escaped newline.
                    if (i + 1 < value.length() && value.charAt(i + 1) == '\n') {
                        i++;
                    }
                    sb.append("\\n");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                default:
                    sb.append(c);
                    break;
            }
        }
        return sb.toString();
    }

    /**
     * Folds by UTF-8 octets without splitting a character: the first line takes up to 75 octets,
     * each continuation line a space plus up to 74.
     */
    private void writeLine(String line) {
        int octets = 0;
        for (int i = 0; i < line.length(); ) {
            int cp = line.codePointAt(i);
            int len = utf8Length(cp);
            if (octets + len > MAX_LINE_OCTETS) {
                mBuilder.append("\r\n ");
                octets = 1;
            }
            mBuilder.appendCodePoint(cp);
            octets += len;
            i += Character.charCount(cp);
        }
        mBuilder.append("\r\n");
    }

    private static int utf8Length(int cp) {
        if (cp < 0x80) {
            return 1;
        } else if (cp < 0x800) {
            return 2;
        } else if (cp < 0x10000) {
            return 3;
        }
        return 4;
    }
}
