/*
 * Writes one message with a text body, an HTML body with an inline image and a file attachment
 * through Rfc2046Output. It parses the bytes back with MimeMessage and checks the headers, the
 * MIME tree, and how MimeUtility.collectParts and ConversionUtilities sort the result. The body
 * comes from the provider, so Host.install and EmailContent.init must run before the Body row is
 * inserted.
 */
package com.lge.android.emailcommon.internet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.lge.android.emailcommon.mail.Address;
import com.lge.android.emailcommon.mail.Multipart;
import com.lge.android.emailcommon.mail.Part;
import com.lge.android.emailcommon.provider.EmailContent;
import com.lge.exchange.start.Host;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class Rfc2046OutputTest {

    private static final String HTML = "<p>Hi <img src=\"content://att/7\"></p>";

    @Test
    public void writesMixedMessageThatParsesBack() throws Exception {
        Host.install();
        EmailContent.init();
        ContentValues body = new ContentValues();
        // messageKey 5 matches msg.mId below; the writer finds the text and HTML through this row.
        body.put("messageKey", 5L);
        body.put("htmlContent", HTML);
        body.put("textContent", "Hello\r\nworld");
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(EmailContent.Body.CONTENT_URI, body);
        EmailContent.Message msg = new EmailContent.Message();
        msg.mId = 5;
        msg.mSubject = "Réunion 회의 agenda";
        msg.mFrom = "\"Kim, Jin\" <kim@example.com>";
        msg.mTo = "=?UTF-8?B?7J20?= <lee@example.com>, park@example.com";
        // With this status the output carries Disposition-Notification-To set to the From value,
        // as asserted below.
        msg.mMessageStatus = 0x400;
        EmailContent.Attachment pdf = new EmailContent.Attachment();
        pdf.mFileName = "report 2026.pdf";
        pdf.mMimeType = "application/pdf";
        pdf.mFileType = 1;
        pdf.mContentBytes = new byte[] { 0, 1, 2, (byte) 0xff };
        EmailContent.Attachment png = new EmailContent.Attachment();
        png.mFileName = "pic.png";
        png.mMimeType = "image/png";
        png.mFileType = 2;
        // The content id and a content URI equal to the img src in HTML make this image inline.
        // The writer rewrites the src to cid:img1 and places the image in multipart/related next
        // to the HTML, not in the outer mixed part.
        png.mContentId = "img1";
        png.setContentUri("content://att/7");
        png.mContentBytes = new byte[] { 9, 8, 7 };

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Rfc2046Output.writeTo(RuntimeEnvironment.getApplication(), msg, out, false, false, Arrays.asList(pdf, png));

        MimeMessage mime = new MimeMessage(new ByteArrayInputStream(out.toByteArray()));
        // The subject mixes accented and Hangul characters, so it is written encoded and must
        // decode back to the exact string.
        assertEquals(msg.mSubject, MimeUtility.unfoldAndDecode(mime.getHeader("Subject")[0]));
        Address[] to = Address.parse(mime.getHeader("To")[0]);
        assertEquals("이", to[0].getPersonal());
        assertEquals("park@example.com", to[1].getAddress());
        assertEquals(msg.mFrom, mime.getHeader("Disposition-Notification-To")[0]);
        assertTrue(mime.isMimeType("multipart/mixed"));

        Multipart mixed = (Multipart) mime.getBody();
        // Only two parts: the alternative body and the PDF; the PNG is nested under related.
        assertEquals(2, mixed.getCount());
        Part alternative = mixed.getBodyPart(0);
        assertTrue(alternative.isMimeType("multipart/alternative"));
        Multipart alt = (Multipart) alternative.getBody();
        assertEquals("Hello\r\nworld", MimeUtility.getTextFromPart(alt.getBodyPart(0)));
        Multipart related = (Multipart) alt.getBodyPart(1).getBody();
        assertEquals("<p>Hi <img src=\"cid:img1\"></p>",
                MimeUtility.getTextFromPart(related.getBodyPart(0)));
        assertEquals("img1", related.getBodyPart(1).getContentId());

        Part attachment = mixed.getBodyPart(1);
        // The disposition is unfolded and decoded first, so the name with its space compares
        // exactly.
        assertEquals("report 2026.pdf", MimeUtility.getHeaderParameter(
                MimeUtility.unfoldAndDecode(attachment.getDisposition()), "filename"));
        assertArrayEquals(pdf.mContentBytes,
                IOUtils.toByteArray(attachment.getBody().getInputStream()));

        // The program's reading path sorts the same message into body text, inline and file.
        ArrayList<Part> viewables = new ArrayList<Part>();
        ArrayList<Part> attachments = new ArrayList<Part>();
        ArrayList<Part> inlines = new ArrayList<Part>();
        MimeUtility.collectParts(mime, viewables, attachments, inlines);
        assertEquals(1, viewables.size());
        assertEquals(Arrays.asList(related.getBodyPart(1)), inlines);
        assertEquals(Arrays.asList(attachment), attachments);
        ConversionUtilities.BodyFieldData data = ConversionUtilities.parseBodyFields(viewables);
        // With one viewable and a null textContent, the snippet Hi comes from the HTML with its
        // tags and the image dropped.
        assertNull(data.textContent);
        assertEquals("Hi", data.snippet);
    }
}
