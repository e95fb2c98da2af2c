/*
 * Contract for a message body's content: writeTo emits the bytes for transport, getInputStream
 * exposes the same content for reading, and either can fail with an I/O or messaging error, so
 * callers handle both.
 */
package com.lge.android.emailcommon.mail;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface Body {

    /**
     * Write out only the content of this body, exactly as should be included in transport.
     *
     * <p><strong>Warning:</strong>
     * Some bodies cannot be written more than once as they do not remember their original content.
     * To reuse the content of a {@code Body}, the contents of the object must be copied and
     * stored elsewhere.
     */
    void writeTo(OutputStream out) throws IOException, MessagingException;

    /**
     * Get the input stream from which this body's content can be read.
     */
    InputStream getInputStream() throws MessagingException;
}
