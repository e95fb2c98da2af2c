/*
 * Multipart body of a parsed MIME entity. The boundary comes from the entity's Content-Type;
 * writeTo and getInputStream give the parts back between boundary lines (a preamble or
 * epilogue that was received is not kept).
 */
package com.lge.android.emailcommon.internet;

import com.lge.android.emailcommon.mail.MessagingException;
import com.lge.android.emailcommon.mail.Multipart;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

public class MimeMultipart extends Multipart {

    private final String mBoundary;

    public MimeMultipart(String contentType) {
        mBoundary = MimeUtility.getHeaderParameter(MimeUtility.unfold(contentType), "boundary");
    }

    @Override
    public void writeTo(OutputStream out) throws IOException, MessagingException {
        byte[] delimiter = ("--" + mBoundary + "\r\n").getBytes(Charset.forName("UTF-8"));
        for (int i = 0; i < getCount(); i++) {
            out.write(delimiter);
            getBodyPart(i).writeTo(out);
            out.write('\r');
            out.write('\n');
        }
        out.write(("--" + mBoundary + "--\r\n").getBytes(Charset.forName("UTF-8")));
    }

    @Override
    public InputStream getInputStream() throws MessagingException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            writeTo(out);
        } catch (IOException e) {
            throw new MessagingException("Unable to write multipart", e);
        }
        return new ByteArrayInputStream(out.toByteArray());
    }
}
