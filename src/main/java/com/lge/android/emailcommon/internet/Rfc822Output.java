/*
 * Shared pieces for writing a stored message as RFC 822 / MIME text: header lines (plain, with
 * encoded-words, or address lists), boundaries, the body texts of a stored Body and a single
 * base64 text part. Rfc2046Output builds whole messages from them. Headers go through a Writer;
 * body bytes go to the OutputStream under it, so the Writer is flushed before raw bytes follow.
 */
package com.lge.android.emailcommon.internet;

import android.text.TextUtils;
import android.util.Base64;

import com.lge.android.emailcommon.mail.Address;
import com.lge.android.emailcommon.provider.EmailContent;

import org.apache.james.mime4j.codec.EncoderUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public class Rfc822Output {

    /** RFC 5322 date-time, e.g. "Tue, 01 Dec 2026 09:30:00 +0900". */
    protected static final SimpleDateFormat DATE_FORMAT =
            new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);

    private static final AtomicInteger sBoundaryCount = new AtomicInteger();

    /**
     * The stored text and HTML of the body, as {text, html}; both null when there is no body.
     * The stored body already holds everything the user wrote, and with a smart reply or forward
     * the server appends the original message itself, so both modes send the stored texts.
     */
    protected static String[] buildBodyText(EmailContent.Body body, boolean useSmartReply) {
        if (body == null) {
            return new String[2];
        }
        return new String[] { body.mTextContent, body.mHtmlContent };
    }

    /** Writes "name: value" and CRLF, the value folded; nothing when the value is empty. */
    protected static void writeHeader(Writer writer, String name, String value) throws IOException {
        if (!TextUtils.isEmpty(value)) {
            writer.append(name).append(": ")
                    .append(MimeUtility.fold(value, name.length() + 2)).append("\r\n");
        }
    }

    /** As writeHeader, with non-ASCII text turned into RFC 2047 encoded-words. */
    protected static void writeEncodedHeader(Writer writer, String name, String value)
            throws IOException {
        if (!TextUtils.isEmpty(value)) {
            writeHeader(writer, name,
                    EncoderUtil.encodeIfNecessary(value, EncoderUtil.Usage.TEXT_TOKEN, name.length() + 2));
        }
    }

    /**
     * Writes a stored address list as a header, each display name quoted or encoded as needed.
     * Nothing is written when the list is empty or holds no usable address.
     */
    protected static void writeAddressHeader(Writer writer, String name, String value)
            throws IOException {
        Address[] addresses = Address.parse(value);
        StringBuilder sb = new StringBuilder();
        for (Address address : addresses) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            if (address.getPersonal() != null) {
                sb.append(EncoderUtil.encodeAddressDisplayName(address.getPersonal()))
                        .append(" <").append(address.getAddress()).append('>');
            } else {
                sb.append(address.getAddress());
            }
        }
        writeHeader(writer, name, sb.toString());
    }

    /** A boundary that differs from every other one made by this process. */
    protected static String getNextBoundary() {
        return "--_exchange_" + System.nanoTime() + "_" + sBoundaryCount.incrementAndGet();
    }

    /** Writes "--boundary" and CRLF, or "--boundary--" and CRLF for the closing one. */
    protected static void writeBoundary(Writer writer, String boundary, boolean last)
            throws IOException {
        writer.append("--").append(boundary);
        if (last) {
            writer.append("--");
        }
        writer.append("\r\n");
    }

    /**
     * Writes one text part: the plain text when there is some, else the HTML, as UTF-8 in base64
     * with its Content-Type and Content-Transfer-Encoding headers. With neither, only an empty
     * line is written.
     */
    protected static void writeTextWithHeaders(Writer writer, OutputStream out, String[] bodyText)
            throws IOException {
        String text = bodyText[0];
        String mimeType = "text/plain";
        if (TextUtils.isEmpty(text)) {
            text = bodyText[1];
            mimeType = "text/html";
        }
        if (TextUtils.isEmpty(text)) {
            writer.write("\r\n");
            return;
        }
        writeHeader(writer, "Content-Type", mimeType + "; charset=utf-8");
        writeHeader(writer, "Content-Transfer-Encoding", "base64");
        writer.write("\r\n");
        writer.flush();
        out.write(Base64.encode(text.getBytes("UTF-8"), Base64.CRLF));
    }
}
