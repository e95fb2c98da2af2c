package com.lge.android.emailcommon.internet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.lge.android.emailcommon.mail.Address;
import com.lge.android.emailcommon.mail.Multipart;
import com.lge.android.emailcommon.mail.Part;
import com.lge.android.emailcommon.provider.EmailContent;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class Rfc2046OutputTest {

    private static final String HTML = "<p>Hi <img src=\"content://att/7\"></p>";

    /** Answers the body query of message 5 with fixed text and HTML. */
    public static class BodyProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection,
                String[] selectionArgs, String sortOrder) {
            MatrixCursor c = new MatrixCursor(projection);
            if ("5".equals(selectionArgs[0])) {
                c.addRow(new Object[] { 1L, 5L, HTML, "Hello\r\nworld", 0L });
            }
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void writesMixedMessageThatParsesBack() throws Exception {
        Robolectric.setupContentProvider(BodyProvider.class, EmailContent.AUTHORITY);
        EmailContent.Message msg = new EmailContent.Message();
        msg.mId = 5;
        msg.mSubject = "Réunion 회의 agenda";
        msg.mFrom = "\"Kim, Jin\" <kim@example.com>";
        msg.mTo = "=?UTF-8?B?7J20?= <lee@example.com>, park@example.com";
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
        png.mContentId = "img1";
        png.setContentUri("content://att/7");
        png.mContentBytes = new byte[] { 9, 8, 7 };

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Rfc2046Output.writeTo(RuntimeEnvironment.getApplication(), msg, out, false, false, Arrays.asList(pdf, png));

        MimeMessage mime = new MimeMessage(new ByteArrayInputStream(out.toByteArray()));
        assertEquals(msg.mSubject, MimeUtility.unfoldAndDecode(mime.getHeader("Subject")[0]));
        Address[] to = Address.parse(mime.getHeader("To")[0]);
        assertEquals("이", to[0].getPersonal());
        assertEquals("park@example.com", to[1].getAddress());
        assertEquals(msg.mFrom, mime.getHeader("Disposition-Notification-To")[0]);
        assertTrue(mime.isMimeType("multipart/mixed"));

        Multipart mixed = (Multipart) mime.getBody();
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
        assertNull(data.textContent);
        assertEquals("Hi", data.snippet);
    }
}
