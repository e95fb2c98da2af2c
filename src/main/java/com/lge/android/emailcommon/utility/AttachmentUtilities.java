/*
 * Attachment helpers: the MIME type to record for a file, where the e-mail app's attachment
 * provider keeps an attachment's data, copying downloaded data there, and telling inline images
 * (referenced from the HTML body by cid:) from ordinary attachments once a body is stored.
 */
package com.lge.android.emailcommon.utility;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.lge.android.emailcommon.log.LogUtils;
import com.lge.android.emailcommon.provider.EmailContent;

import org.apache.commons.io.IOUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AttachmentUtilities {

    /** The e-mail app's attachment provider, which keeps the data of every attachment. */
    private static final String AUTHORITY = "com.lge.email.attachmentprovider";
    private static final Uri ATTACHMENT_URI = Uri.parse("content://" + AUTHORITY);

    private static final String GENERIC_MIME_TYPE = "application/octet-stream";
    private static final int STATUS_DOWNLOADED = 2;
    private static final int FILE_TYPE_STANDARD = 1;
    private static final int FILE_TYPE_INLINE = 2;

    /** The data of attachment id of account accountId: content://.../accountId/id/RAW. */
    public static Uri getAttachmentUri(long accountId, long id) {
        return ATTACHMENT_URI.buildUpon().appendPath(Long.toString(accountId))
                .appendPath(Long.toString(id)).appendPath("RAW").build();
    }

    /**
     * A specific given type is kept (lower-cased). A missing or generic one
     * (application/octet-stream, text/plain) is replaced by the type of the file name's
     * extension, from the platform table first and the predefined table second; when neither
     * knows it the given type stays, or application/octet-stream when none was given.
     */
    public static String inferMimeType(String fileName, String mimeType) {
        boolean generic = TextUtils.isEmpty(mimeType) || GENERIC_MIME_TYPE.equalsIgnoreCase(mimeType)
                || "text/plain".equalsIgnoreCase(mimeType);
        if (!generic) {
            return mimeType.toLowerCase(Locale.US);
        }
        String result = null;
        String extension = getFilenameExtension(fileName);
        if (extension != null) {
            result = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            if (TextUtils.isEmpty(result)) {
                result = MimeTypeMapPredefined.getInstance().getMimeTypeFromExtension(extension);
            }
        }
        if (TextUtils.isEmpty(result)) {
            result = TextUtils.isEmpty(mimeType) ? GENERIC_MIME_TYPE : mimeType;
        }
        return result.trim().toLowerCase(Locale.US);
    }

    /** The lower-cased text after the last '.' of the name, or null when there is none. */
    private static String getFilenameExtension(String fileName) {
        if (fileName == null) {
            return null;
        }
        int dot = fileName.lastIndexOf('.');
        if (dot < 0 || dot == fileName.length() - 1) {
            return null;
        }
        return fileName.substring(dot + 1).toLowerCase(Locale.US);
    }

    /**
     * Copies the stream into the attachment provider under the attachment's id, then records
     * the real size, the content URI and the downloaded status both in the object and in its
     * row. The attachment must already be saved (have an id). The stream is not closed. A failed
     * copy is logged and leaves the object and the row as they were.
     */
    public static void saveAttachment(Context context, InputStream in,
            EmailContent.Attachment attachment) {
        ContentResolver resolver = context.getContentResolver();
        Uri attachmentUri = getAttachmentUri(attachment.mAccountKey, attachment.mId);
        OutputStream out = null;
        long size;
        try {
            out = resolver.openOutputStream(attachmentUri);
            if (out == null) {
                throw new FileNotFoundException(attachmentUri.toString());
            }
            size = IOUtils.copyLarge(in, out);
            out.close();
            out = null;
        } catch (IOException ioe) {
            LogUtils.e(LogUtils.TAG, "IOException while [saving attachment %d]", attachment.mId, ioe);
            return;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ioe) {
                    LogUtils.w(LogUtils.TAG, "IOException while [closing attachment %d]",
                            attachment.mId, ioe);
                }
            }
        }
        attachment.mSize = size;
        attachment.setContentUri(attachmentUri.toString());
        attachment.mstatus = STATUS_DOWNLOADED;
        ContentValues cv = new ContentValues();
        cv.put("size", size);
        cv.put("contentUri", attachmentUri.toString());
        cv.put("status", STATUS_DOWNLOADED);
        EmailContent.update(context, EmailContent.Attachment.CONTENT_URI, attachment.mId, cv);
    }

    /**
     * Sorts the attachments with a Content-ID of a message by its stored HTML. One the HTML
     * points at (src="cid:<id>", or already its content URI) becomes inline (file type 2), and
     * when its data is stored the cid: references are rewritten to its content URI. An inline
     * one the HTML does not point at becomes an ordinary attachment without Content-ID, unless
     * keepUnreferenced is set. Changed rows and a changed HTML are written back.
     */
    public static void categorizeAttachmentAndInline(Context context, long messageId,
            boolean keepUnreferenced) {
        String html = EmailContent.Body.restoreBodyHtmlWithMessageId(context, messageId);
        String newHtml = html;
        for (EmailContent.Attachment att
                : EmailContent.Attachment.restoreAttachmentsWithMessageId(context, messageId)) {
            if (TextUtils.isEmpty(att.mContentId)) {
                continue;
            }
            String contentUri = att.getContentUri();
            boolean referenced = false;
            if (!TextUtils.isEmpty(newHtml)) {
                Matcher matcher = Pattern.compile("\\s+(?i)src=\"cid(?-i):"
                        + Pattern.quote(att.mContentId) + "\"").matcher(newHtml);
                if (matcher.find()) {
                    referenced = true;
                    if (!TextUtils.isEmpty(contentUri)) {
                        newHtml = matcher.replaceAll(
                                Matcher.quoteReplacement(" src=\"" + contentUri + "\""));
                    }
                } else if (!TextUtils.isEmpty(contentUri) && newHtml.contains(contentUri)) {
                    referenced = true;
                }
            }
            ContentValues cv = new ContentValues();
            if (referenced && att.mFileType != FILE_TYPE_INLINE) {
                cv.put("filetype", FILE_TYPE_INLINE);
            } else if (!referenced && !keepUnreferenced && att.mFileType == FILE_TYPE_INLINE) {
                cv.put("filetype", FILE_TYPE_STANDARD);
                cv.putNull("contentId");
            }
            if (cv.size() > 0) {
                EmailContent.update(context, EmailContent.Attachment.CONTENT_URI, att.mId, cv);
            }
        }
        if (newHtml != null && !newHtml.equals(html)) {
            long bodyId = EmailContent.Body.lookupBodyIdWithMessageId(context, messageId);
            if (bodyId != -1) {
                ContentValues cv = new ContentValues();
                cv.put("htmlContent", newHtml);
                context.getContentResolver().update(
                        ContentUris.withAppendedId(EmailContent.Body.CONTENT_URI, bodyId), cv,
                        null, null);
            }
        }
    }
}
