/*
 * One MIME entity: a whole message or a part inside a multipart. Header lookups return the
 * values as stored (folded, possibly encoded); callers unfold and decode them with MimeUtility.
 * A Part can also be named in a FetchProfile, hence Fetchable.
 */
package com.lge.android.emailcommon.mail;

import java.io.IOException;
import java.io.OutputStream;

public interface Part extends Fetchable {

    /** The content: a Multipart for multipart entities, otherwise the leaf body; may be null. */
    Body getBody() throws MessagingException;

    /** The Content-Type header value, "text/plain" when the header is missing (RFC 2045). */
    String getContentType() throws MessagingException;

    /** The Content-Disposition header value, or null when there is none. */
    String getDisposition() throws MessagingException;

    /** The Content-ID without its angle brackets, or null when there is none. */
    String getContentId() throws MessagingException;

    /** Every value of the named header in order (name matched ignoring case), or null. */
    String[] getHeader(String name) throws MessagingException;

    /** The type/subtype of getContentType, without parameters. */
    String getMimeType() throws MessagingException;

    /** True when getMimeType equals the given type, ignoring case. */
    boolean isMimeType(String mimeType) throws MessagingException;

    /** Writes the headers, a blank line and the body in transport form. */
    void writeTo(OutputStream out) throws IOException, MessagingException;
}
