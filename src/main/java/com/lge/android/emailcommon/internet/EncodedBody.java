/*
 * Leaf body of a parsed MIME entity, kept exactly as it was received. writeTo gives those bytes
 * back unchanged (they still match the entity's Content-Transfer-Encoding), while getInputStream
 * undoes a base64 or quoted-printable transfer encoding so readers see the real content.
 */
package com.lge.android.emailcommon.internet;

import com.lge.android.emailcommon.mail.Body;

import org.apache.james.mime4j.codec.Base64InputStream;
import org.apache.james.mime4j.codec.DecodeMonitor;
import org.apache.james.mime4j.codec.QuotedPrintableInputStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class EncodedBody implements Body {

    private final byte[] mData;
    private final String mTransferEncoding;

    /** transferEncoding is the Content-Transfer-Encoding value, or null for none. */
    EncodedBody(byte[] data, String transferEncoding) {
        mData = data;
        mTransferEncoding = transferEncoding == null ? null : transferEncoding.trim();
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        out.write(mData);
    }

    @Override
    public InputStream getInputStream() {
        InputStream in = new ByteArrayInputStream(mData);
        if ("base64".equalsIgnoreCase(mTransferEncoding)) {
            return new Base64InputStream(in, DecodeMonitor.SILENT);
        } else if ("quoted-printable".equalsIgnoreCase(mTransferEncoding)) {
            return new QuotedPrintableInputStream(in, DecodeMonitor.SILENT);
        }
        return in;
    }
}
