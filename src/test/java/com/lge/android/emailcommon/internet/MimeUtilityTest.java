/*
 * Checks MimeUtility's header handling along the paths that use it: S/MIME type detection from a
 * parsed message's Content-Type, reading parameters in encoded, continued and quoted forms, and
 * folding long header values. Each test builds its input inline and needs no stored state; parse
 * is the only helper.
 */
package com.lge.android.emailcommon.internet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import com.lge.exchange.db.adapt.email.LegacyConversions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;

@RunWith(RobolectricTestRunner.class)
public class MimeUtilityTest {

    private static MimeMessage parse(String contentType) throws Exception {
        // The CRLF blank line ends the header block, so a CRLF-tab inside contentType stays a
        // folded continuation of the same Content-Type header.
        String mime = "Content-Type: " + contentType + "\r\n\r\nbody\r\n";
        return new MimeMessage(new ByteArrayInputStream(mime.getBytes("UTF-8")));
    }

    /** LegacyConversions reads the folded smime-type parameter through unfoldAndDecode. */
    @Test
    public void smimeTypeFromFoldedContentType() throws Exception {
        // Only this case has smime-type after a fold, so a failure here alone points at unfolding
        // rather than at the mapping from type to code.
        assertEquals(2, LegacyConversions.getSmimeType(
                parse("application/pkcs7-mime; name=smime.p7m;\r\n\tsmime-type=\"Signed-Data\"")));
        assertEquals(3, LegacyConversions.getSmimeType(
                parse("application/x-pkcs7-mime; smime-type=enveloped-data")));
        assertEquals(1, LegacyConversions.getSmimeType(
                parse("multipart/signed; protocol=\"application/pkcs7-signature\"; boundary=b")));
        assertEquals(0, LegacyConversions.getSmimeType(parse("text/plain")));
    }

    /** File names as attachments carry them: encoded-word, RFC 2231 continuation, quoted ';'. */
    @Test
    public void headerParameterForms() {
        String encoded = MimeUtility.unfoldAndDecode(
                "image/png;\r\n name=\"=?UTF-8?B?7IKs7KeELnBuZw==?=\"");
        assertEquals("사진.png", MimeUtility.getHeaderParameter(encoded, "name"));
        assertEquals("image/png", MimeUtility.getHeaderParameter(encoded, null));
        // filename*0* carries a charset and percent-encoding, and filename*1 is a plain quoted
        // piece; they are joined in index order, and the result is preferred over the plain
        // filename parameter.
        String continued = "attachment; filename*0*=UTF-8''%EC%82%AC; filename*1=\"진 a.txt\";"
                + " filename=\"fallback.txt\"; size=42";
        assertEquals("사진 a.txt", MimeUtility.getHeaderParameter(continued, "filename"));
        // Parameter names match regardless of case, so SIZE finds size.
        assertEquals("42", MimeUtility.getHeaderParameter(continued, "SIZE"));
        assertEquals("a;b.doc",
                MimeUtility.getHeaderParameter("attachment; filename=\"a;b.doc\"", "filename"));
        // A header without parameters, or no header at all, gives null rather than an empty
        // string.
        assertNull(MimeUtility.getHeaderParameter("attachment", "filename"));
        assertNull(MimeUtility.getHeaderParameter(null, null));
    }

    /** Folding keeps the line breaks a header value already has and never leaves an empty line. */
    @Test
    public void foldKeepsExistingBreaks() {
        String value = "multipart/alternative;\r\n\tboundary=\"--_exchange_1234567890123456789_"
                + "12345678901234567890123456789012345678901234567890\"";
        // The second line of this value is far over 76 characters, yet fold returns it unchanged
        // because it already holds a CRLF-tab break.
        assertEquals(value, MimeUtility.fold(value, 14));
        // 30 words make a 149-character value, so folding must produce at least two lines.
        String folded = MimeUtility.fold("word ".repeat(30).trim(), 9);
        for (String line : folded.split("\r\n")) {
            assertTrue(line.length() <= 76 && !line.trim().isEmpty());
        }
        assertEquals("word ".repeat(30).trim(), MimeUtility.unfold(folded));
    }
}
