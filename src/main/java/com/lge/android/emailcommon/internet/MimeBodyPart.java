/*
 * A part inside a MimeMultipart: its own header fields and a body, which is either an
 * EncodedBody leaf or a nested MimeMultipart.
 */
package com.lge.android.emailcommon.internet;

import com.lge.android.emailcommon.mail.Body;
import com.lge.android.emailcommon.mail.BodyPart;
import com.lge.android.emailcommon.mail.MessagingException;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Header reads go through MimeMessage's shared helpers, so a part answers Content-Type and
 * Content-ID the same way a whole message does; MimeMessage's parser fills mHeader and mBody
 * directly, and writeTo emits the header, a blank line, then the body.
 */
public class MimeBodyPart extends BodyPart {

    final MimeHeader mHeader = new MimeHeader();
    /**
     * Stays null when no body event reaches this part; writeTo then writes the header and blank
     * line only.
     */
    Body mBody;

    @Override
    public Body getBody() {
        return mBody;
    }

    @Override
    public String getContentType() {
        return MimeMessage.contentTypeOf(mHeader);
    }

    @Override
    public String getDisposition() {
        return mHeader.getFirstHeader("Content-Disposition");
    }

    @Override
    public String getContentId() {
        return MimeMessage.contentIdOf(mHeader);
    }

    @Override
    public String[] getHeader(String name) {
        return mHeader.getHeader(name);
    }

    @Override
    public String getMimeType() {
        // A part without Content-Type reports text/plain, because contentTypeOf supplies that
        // default.
        return MimeUtility.getHeaderParameter(getContentType(), null);
    }

    @Override
    public boolean isMimeType(String mimeType) {
        return getMimeType().equalsIgnoreCase(mimeType);
    }

    @Override
    public void writeTo(OutputStream out) throws IOException, MessagingException {
        MimeMessage.writePart(mHeader, mBody, out);
    }
}
