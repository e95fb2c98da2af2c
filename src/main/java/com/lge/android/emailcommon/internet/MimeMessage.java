/*
 * A whole MIME message parsed from a stream with mime4j's MimeStreamParser. Every entity keeps
 * its header fields; multipart entities get a MimeMultipart of MimeBodyParts and leaves an
 * EncodedBody holding the received bytes. Attached messages (message/rfc822) are kept as leaves,
 * not parsed further, so they can be saved whole.
 */
package com.lge.android.emailcommon.internet;

import com.lge.android.emailcommon.mail.Body;
import com.lge.android.emailcommon.mail.Message;
import com.lge.android.emailcommon.mail.MessagingException;

import org.apache.commons.io.IOUtils;
import org.apache.james.mime4j.MimeException;
import org.apache.james.mime4j.codec.DecodeMonitor;
import org.apache.james.mime4j.parser.AbstractContentHandler;
import org.apache.james.mime4j.parser.MimeStreamParser;
import org.apache.james.mime4j.stream.BodyDescriptor;
import org.apache.james.mime4j.stream.BodyDescriptorBuilder;
import org.apache.james.mime4j.stream.Field;
import org.apache.james.mime4j.stream.MimeConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Locale;

public class MimeMessage extends Message {

    private final MimeHeader mHeader = new MimeHeader();
    private Body mBody;

    /**
     * Parses the whole stream. A stream mime4j cannot parse gives a MessagingException; read
     * errors are passed on.
     */
    public MimeMessage(InputStream in) throws IOException, MessagingException {
        MimeStreamParser parser = new MimeStreamParser(MimeConfig.PERMISSIVE, DecodeMonitor.SILENT,
                (BodyDescriptorBuilder) null);
        parser.setContentDecoding(false);
        parser.setNoRecurse();
        parser.setContentHandler(new PartBuilder());
        try {
            parser.parse(in);
        } catch (MimeException me) {
            throw new MessagingException(me.getMessage(), me);
        }
    }

    @Override
    public Body getBody() {
        return mBody;
    }

    @Override
    public String getContentType() {
        return contentTypeOf(mHeader);
    }

    @Override
    public String getDisposition() {
        return mHeader.getFirstHeader("Content-Disposition");
    }

    @Override
    public String getContentId() {
        return contentIdOf(mHeader);
    }

    @Override
    public String[] getHeader(String name) {
        return mHeader.getHeader(name);
    }

    @Override
    public String getMimeType() {
        return MimeUtility.getHeaderParameter(getContentType(), null);
    }

    @Override
    public boolean isMimeType(String mimeType) {
        return getMimeType().equalsIgnoreCase(mimeType);
    }

    /**
     * The Date header read as RFC 5322 date-time (the day name is optional); null when the header
     * is missing or unreadable.
     */
    @Override
    public Date getSentDate() {
        String date = MimeUtility.unfold(mHeader.getFirstHeader("Date"));
        if (date == null) {
            return null;
        }
        date = date.trim();
        int comma = date.indexOf(',');
        if (comma >= 0) {
            date = date.substring(comma + 1).trim();
        }
        SimpleDateFormat format = new SimpleDateFormat("d MMM yyyy HH:mm:ss Z", Locale.US);
        return format.parse(date, new ParsePosition(0));
    }

    @Override
    public void writeTo(OutputStream out) throws IOException, MessagingException {
        writePart(mHeader, mBody, out);
    }

    static String contentTypeOf(MimeHeader header) {
        String contentType = header.getFirstHeader("Content-Type");
        return contentType == null ? "text/plain" : contentType;
    }

    static String contentIdOf(MimeHeader header) {
        String contentId = MimeUtility.unfold(header.getFirstHeader("Content-ID"));
        if (contentId == null) {
            return null;
        }
        contentId = contentId.trim();
        if (contentId.startsWith("<") && contentId.endsWith(">")) {
            contentId = contentId.substring(1, contentId.length() - 1);
        }
        return contentId;
    }

    static void writePart(MimeHeader header, Body body, OutputStream out)
            throws IOException, MessagingException {
        header.writeTo(out);
        out.write('\r');
        out.write('\n');
        if (body != null) {
            body.writeTo(out);
        }
    }

    /**
     * Builds the part tree from the parser's events. The stack holds the entity whose header or
     * body comes next: this message, a MimeBodyPart or a MimeMultipart waiting for its parts.
     */
    private class PartBuilder extends AbstractContentHandler {
        private final ArrayDeque<Object> mStack = new ArrayDeque<Object>();

        @Override
        public void startMessage() {
            if (mStack.isEmpty()) {
                mStack.push(MimeMessage.this);
            }
        }

        @Override
        public void startBodyPart() {
            MimeBodyPart part = new MimeBodyPart();
            ((MimeMultipart) mStack.peek()).addBodyPart(part);
            mStack.push(part);
        }

        @Override
        public void endBodyPart() {
            mStack.pop();
        }

        @Override
        public void field(Field field) {
            // The raw bytes are read as UTF-8 so that unencoded 8-bit header text survives.
            String raw = new String(field.getRaw().toByteArray(), Charset.forName("UTF-8"));
            int colon = raw.indexOf(':');
            String value = MimeUtility.unfold(colon < 0 ? "" : raw.substring(colon + 1)).trim();
            headerOf(mStack.peek()).addHeader(field.getName(), value);
        }

        @Override
        public void startMultipart(BodyDescriptor bd) {
            Object entity = mStack.peek();
            MimeMultipart multipart = new MimeMultipart(contentTypeOf(headerOf(entity)));
            setBodyOf(entity, multipart);
            mStack.push(multipart);
        }

        @Override
        public void endMultipart() {
            mStack.pop();
        }

        @Override
        public void body(BodyDescriptor bd, InputStream in) throws IOException {
            Object entity = mStack.peek();
            String encoding = headerOf(entity).getFirstHeader("Content-Transfer-Encoding");
            setBodyOf(entity, new EncodedBody(IOUtils.toByteArray(in), encoding));
        }

        private MimeHeader headerOf(Object entity) {
            return entity == MimeMessage.this ? mHeader : ((MimeBodyPart) entity).mHeader;
        }

        private void setBodyOf(Object entity, Body body) {
            if (entity == MimeMessage.this) {
                mBody = body;
            } else {
                ((MimeBodyPart) entity).mBody = body;
            }
        }
    }
}
