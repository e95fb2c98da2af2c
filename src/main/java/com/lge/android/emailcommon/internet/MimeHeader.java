/*
 * The header fields of one MIME entity in their original order. Names are matched ignoring
 * case; values are kept as received (unfolded lines, encoded-words not decoded).
 */
package com.lge.android.emailcommon.internet;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;

class MimeHeader {

    private final ArrayList<String[]> mFields = new ArrayList<String[]>();

    void addHeader(String name, String value) {
        mFields.add(new String[] { name, value });
    }

    /** Every value of the named field in order, or null when there is none. */
    String[] getHeader(String name) {
        ArrayList<String> values = new ArrayList<String>();
        for (String[] field : mFields) {
            if (field[0].equalsIgnoreCase(name)) {
                values.add(field[1]);
            }
        }
        return values.isEmpty() ? null : values.toArray(new String[values.size()]);
    }

    String getFirstHeader(String name) {
        String[] values = getHeader(name);
        return values == null ? null : values[0];
    }

    /** Writes each field as "Name: value" and CRLF, folded, in UTF-8. */
    void writeTo(OutputStream out) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (String[] field : mFields) {
            sb.append(field[0]).append(": ")
                    .append(MimeUtility.fold(field[1], field[0].length() + 2)).append("\r\n");
        }
        out.write(sb.toString().getBytes(Charset.forName("UTF-8")));
    }
}
