/*
 * Static helpers for MIME text: unfolding and decoding header values, reading header parameters
 * (quoted values and RFC 2231 extended or continued values included), folding header and body
 * lines for transport, turning address arrays into display strings, reading the text of a part
 * and sorting the parts of a parsed message into viewable text, attachments and inline parts.
 */
package com.lge.android.emailcommon.internet;

import android.text.TextUtils;

import com.lge.android.emailcommon.mail.Address;
import com.lge.android.emailcommon.mail.Body;
import com.lge.android.emailcommon.mail.MessagingException;
import com.lge.android.emailcommon.mail.Multipart;
import com.lge.android.emailcommon.mail.Part;

import org.apache.commons.io.IOUtils;
import org.apache.james.mime4j.codec.DecodeMonitor;
import org.apache.james.mime4j.codec.DecoderUtil;
import org.apache.james.mime4j.util.MimeUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TreeMap;

public class MimeUtility {

    /** Longest header line, in characters, that fold leaves unbroken. */
    private static final int MAX_HEADER_LINE_LENGTH = 76;
    /** Longest body line, in UTF-8 bytes, that foldBodyText leaves unbroken (RFC 5322). */
    private static final int MAX_BODY_LINE_BYTES = 998;

    /** Removes the line breaks of a folded header value; null stays null. */
    public static String unfold(String s) {
        if (s == null) {
            return null;
        }
        return MimeUtil.unfold(s);
    }

    /** Decodes RFC 2047 encoded-words; text without them is returned unchanged. */
    public static String decode(String s) {
        if (s == null) {
            return null;
        }
        return DecoderUtil.decodeEncodedWords(s, DecodeMonitor.SILENT);
    }

    public static String unfoldAndDecode(String s) {
        return decode(unfold(s));
    }

    /**
     * Breaks a header value at whitespace so that no line exceeds 76 characters, the first line
     * counting usedCharacters already taken by the header name. Line breaks already in the value
     * are kept and start a new count. A run without whitespace longer than a line stays whole.
     */
    public static String fold(String s, int usedCharacters) {
        if (s == null) {
            return null;
        }
        String[] lines = s.split("\r\n", -1);
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < lines.length; i++) {
            if (i > 0) {
                sb.append("\r\n");
            }
            foldLine(sb, lines[i], i == 0 ? usedCharacters : 0);
        }
        return sb.toString();
    }

    private static void foldLine(StringBuilder sb, String line, int used) {
        int start = 0;
        while (used + line.length() - start > MAX_HEADER_LINE_LENGTH) {
            int limit = Math.min(start + MAX_HEADER_LINE_LENGTH - used, line.length() - 1);
            int breakAt = -1;
            for (int i = limit; i > start; i--) {
                if (isWsp(line.charAt(i))) {
                    breakAt = i;
                    break;
                }
            }
            if (breakAt < 0) {
                for (int i = Math.max(limit, start) + 1; i < line.length(); i++) {
                    if (isWsp(line.charAt(i))) {
                        breakAt = i;
                        break;
                    }
                }
            }
            if (breakAt < 0) {
                break;
            }
            // The whitespace starts the continuation line, as RFC 5322 folding requires.
            sb.append(line, start, breakAt).append("\r\n");
            start = breakAt;
            used = 0;
        }
        sb.append(line, start, line.length());
    }

    private static boolean isWsp(char c) {
        return c == ' ' || c == '\t';
    }

    /**
     * Breaks body lines longer than 998 UTF-8 bytes with CRLF, after the last blank of the line
     * when there is one, otherwise at the limit (never inside a character). Shorter lines and the
     * existing line ends are left as they are.
     */
    public static String foldBodyText(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length() + 16);
        int lineStart = 0;
        int lineBytes = 0;
        int lastBlank = -1;
        int i = 0;
        while (i < text.length()) {
            int cp = text.codePointAt(i);
            int cpChars = Character.charCount(cp);
            if (cp == '\n' || cp == '\r') {
                sb.append((char) cp);
                lineStart = sb.length();
                lineBytes = 0;
                lastBlank = -1;
                i += cpChars;
                continue;
            }
            int cpBytes = cp < 0x80 ? 1 : cp < 0x800 ? 2 : cp < 0x10000 ? 3 : 4;
            if (lineBytes + cpBytes > MAX_BODY_LINE_BYTES) {
                int breakAt = lastBlank > lineStart ? lastBlank + 1 : sb.length();
                sb.insert(breakAt, "\r\n");
                lineStart = breakAt + 2;
                lineBytes = utf8Length(sb, lineStart);
                lastBlank = -1;
            }
            sb.appendCodePoint(cp);
            lineBytes += cpBytes;
            if (cp == ' ' || cp == '\t') {
                lastBlank = sb.length() - 1;
            }
            i += cpChars;
        }
        return sb.toString();
    }

    private static int utf8Length(CharSequence s, int from) {
        return s.subSequence(from, s.length()).toString().getBytes(Charset.forName("UTF-8")).length;
    }

    /**
     * Returns a parameter of a header value such as
     * {@code attachment; filename="a b.txt"; size=12}: with a null name the leading value
     * ("attachment"), otherwise the named parameter (name matched ignoring case) with its quotes
     * removed, or null when the header or the parameter is missing. RFC 2231 forms (name*=,
     * name*0=, name*1*= ...) are decoded and win over a plain name=.
     */
    public static String getHeaderParameter(String header, String name) {
        if (header == null) {
            return null;
        }
        ArrayList<String> segments = splitOutsideQuotes(unfold(header), ';');
        if (name == null) {
            return segments.get(0).trim();
        }
        String lowerName = name.toLowerCase(Locale.US);
        String plain = null;
        String extended = null;
        TreeMap<Integer, String> pieces = new TreeMap<Integer, String>();
        TreeMap<Integer, Boolean> piecesEncoded = new TreeMap<Integer, Boolean>();
        for (int i = 1; i < segments.size(); i++) {
            String segment = segments.get(i);
            int eq = segment.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String paramName = segment.substring(0, eq).trim().toLowerCase(Locale.US);
            String value = unquote(segment.substring(eq + 1).trim());
            if (paramName.equals(lowerName)) {
                plain = value;
            } else if (paramName.equals(lowerName + "*")) {
                extended = decodeExtendedValue(value);
            } else if (paramName.startsWith(lowerName + "*")) {
                String index = paramName.substring(lowerName.length() + 1);
                boolean encoded = index.endsWith("*");
                if (encoded) {
                    index = index.substring(0, index.length() - 1);
                }
                try {
                    int n = Integer.parseInt(index);
                    pieces.put(n, value);
                    piecesEncoded.put(n, encoded);
                } catch (NumberFormatException e) {
                    // not a continuation of this parameter
                }
            }
        }
        if (extended != null) {
            return extended;
        }
        if (!pieces.isEmpty()) {
            return joinContinuation(pieces, piecesEncoded);
        }
        return plain;
    }

    private static ArrayList<String> splitOutsideQuotes(String s, char separator) {
        ArrayList<String> result = new ArrayList<String>();
        boolean quoted = false;
        int start = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && quoted) {
                i++;
            } else if (c == '"') {
                quoted = !quoted;
            } else if (c == separator && !quoted) {
                result.add(s.substring(start, i));
                start = i + 1;
            }
        }
        result.add(s.substring(start));
        return result;
    }

    private static String unquote(String value) {
        if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
            return value.substring(1, value.length() - 1).replaceAll("\\\\(.)", "$1");
        }
        return value;
    }

    /** charset'language'percent-encoded-text (RFC 2231) to text. */
    private static String decodeExtendedValue(String value) {
        int first = value.indexOf('\'');
        int second = first < 0 ? -1 : value.indexOf('\'', first + 1);
        if (second < 0) {
            return value;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        percentDecode(value.substring(second + 1), bytes);
        return new String(bytes.toByteArray(), charsetOrUtf8(value.substring(0, first)));
    }

    private static String joinContinuation(TreeMap<Integer, String> pieces,
            TreeMap<Integer, Boolean> encoded) {
        String charset = null;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (Integer n : pieces.keySet()) {
            String piece = pieces.get(n);
            if (encoded.get(n)) {
                if (charset == null) {
                    int first = piece.indexOf('\'');
                    int second = first < 0 ? -1 : piece.indexOf('\'', first + 1);
                    if (second >= 0) {
                        charset = piece.substring(0, first);
                        piece = piece.substring(second + 1);
                    }
                }
                percentDecode(piece, bytes);
            } else {
                byte[] raw = piece.getBytes(Charset.forName("UTF-8"));
                bytes.write(raw, 0, raw.length);
            }
        }
        return new String(bytes.toByteArray(), charsetOrUtf8(charset));
    }

    private static void percentDecode(String s, ByteArrayOutputStream out) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length() && isHex(s.charAt(i + 1)) && isHex(s.charAt(i + 2))) {
                out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                byte[] raw = String.valueOf(c).getBytes(Charset.forName("UTF-8"));
                out.write(raw, 0, raw.length);
            }
        }
    }

    private static boolean isHex(char c) {
        return Character.digit(c, 16) >= 0;
    }

    private static Charset charsetOrUtf8(String name) {
        if (!TextUtils.isEmpty(name)) {
            try {
                return Charset.forName(name.trim());
            } catch (IllegalArgumentException e) {
                // unknown or illegal charset name: fall back below
            }
        }
        return Charset.forName("UTF-8");
    }

    /** The addresses as a ", "-separated display string; null for a null array. */
    public static String addressToString(Address[] addresses) {
        return addressToString(addresses, Integer.MAX_VALUE);
    }

    /** As addressToString(Address[]), keeping only the first limit addresses. */
    public static String addressToString(Address[] addresses, int limit) {
        if (addresses == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < addresses.length && i < limit; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(addresses[i].toString());
        }
        return sb.toString();
    }

    /**
     * Reads the decoded content of a text part as a string, in the charset its Content-Type
     * names. Without a charset, the legacy charset of the device language is tried, then UTF-8.
     * Returns null for a non-text part, a part without a body or unreadable content.
     */
    public static String getTextFromPart(Part part) {
        try {
            if (part == null || part.getBody() == null) {
                return null;
            }
            String mimeType = part.getMimeType();
            if (mimeType == null || !mimeType.toLowerCase(Locale.US).startsWith("text")) {
                return null;
            }
            InputStream in = part.getBody().getInputStream();
            if (in == null) {
                return null;
            }
            byte[] bytes;
            try {
                bytes = IOUtils.toByteArray(in);
            } finally {
                in.close();
            }
            String charset = getHeaderParameter(unfoldAndDecode(part.getContentType()), "charset");
            if (TextUtils.isEmpty(charset)) {
                Locale locale = Locale.getDefault();
                charset = LocaleCharsetUtil.getLanguageDefaultEncoding(
                        locale.getLanguage() + "-" + locale.getCountry());
                if (charset == null) {
                    charset = LocaleCharsetUtil.getLanguageDefaultEncoding(locale.getLanguage());
                }
            }
            return new String(bytes, charsetOrUtf8(charset));
        } catch (MessagingException e) {
            return null;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Walks a part tree and sorts its leaves. Multiparts are walked in order; inside
     * multipart/alternative the text/plain parts are skipped when a text/html part, or a
     * multipart/related one holding the HTML with its images, is present.
     * text/plain and text/html leaves without an attachment disposition or a file name are
     * viewable. Other leaves with a Content-ID and no attachment disposition go to inlines (the
     * images an HTML body points at with cid:), and everything else, text/calendar and
     * message/rfc822 included, goes to attachments.
     */
    public static void collectParts(Part part, ArrayList<Part> viewables,
            ArrayList<Part> attachments, ArrayList<Part> inlines) throws MessagingException {
        Body body = part.getBody();
        if (body instanceof Multipart) {
            Multipart mp = (Multipart) body;
            boolean foundHtml = false;
            if (part.isMimeType("multipart/alternative")) {
                for (int i = 0; i < mp.getCount(); i++) {
                    if (mp.getBodyPart(i).isMimeType("text/html")
                            || mp.getBodyPart(i).isMimeType("multipart/related")) {
                        foundHtml = true;
                        break;
                    }
                }
            }
            for (int i = 0; i < mp.getCount(); i++) {
                Part child = mp.getBodyPart(i);
                if (foundHtml && child.isMimeType("text/plain")) {
                    continue;
                }
                collectParts(child, viewables, attachments, inlines);
            }
            return;
        }
        String disposition = unfoldAndDecode(part.getDisposition());
        String dispositionType = getHeaderParameter(disposition, null);
        boolean isAttachment = "attachment".equalsIgnoreCase(dispositionType);
        if (!isAttachment && (part.isMimeType("text/plain") || part.isMimeType("text/html"))
                && getHeaderParameter(disposition, "filename") == null
                && getHeaderParameter(unfoldAndDecode(part.getContentType()), "name") == null) {
            viewables.add(part);
        } else if (!isAttachment && !TextUtils.isEmpty(part.getContentId())) {
            inlines.add(part);
        } else {
            attachments.add(part);
        }
    }
}
