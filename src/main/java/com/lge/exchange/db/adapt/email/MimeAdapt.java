/*
 * Stores a downloaded message's full MIME text: it parses the text, saves the body, replaces the
 * message's attachments and writes the updated message fields back through the content resolver.
 * The order is fixed. The body is saved first because inline image matching reads the stored HTML.
 * Stored attachments are deleted before LegacyConversions adds them again. The message row is
 * updated last, with the status, meeting and attachment values set along the way. The result is
 * the message id on success and -1 on any failure.
 */
package com.lge.exchange.db.adapt.email;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;
import android.text.TextUtils;

import com.lge.android.emailcommon.internet.ConversionUtilities;
import com.lge.android.emailcommon.internet.MimeMessage;
import com.lge.android.emailcommon.internet.MimeUtility;
import com.lge.android.emailcommon.mail.Part;
import com.lge.android.emailcommon.provider.EmailContent;
import com.lge.android.emailcommon.service.EmailServiceStatus;
import com.lge.exchange.context.EasContext;
import com.lge.exchange.log.EasLog;
import com.lge.exchange.util.ApplicationUtil;
import com.lge.exchange.util.Util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class MimeAdapt {

    public static final int LOAD_TYPE_FECH = 0;

    /**
     * fullLoad chooses between updating an existing body row and inserting a new one. Runtime, I/O
     * and other exceptions are logged, and the method then returns -1.
     */
    public static long saveOrUpdateMime(String mime, long msgId, boolean fullLoad) {
        ByteArrayInputStream in = new ByteArrayInputStream(mime.getBytes());
        EmailContent.Message msg =
                EmailContent.Message.restoreMessageWithId(EasContext.getContext(), msgId);
        try {
            MimeMessage mime4j = new MimeMessage(in);
            ArrayList<Part> viewables = new ArrayList<Part>();
            ArrayList<Part> attachments = new ArrayList<Part>();
            ArrayList<Part> inlines = new ArrayList<Part>();
            // collectParts splits the tree into viewable text parts, attachments and inline parts;
            // only the viewable parts feed the body and the snippet.
            MimeUtility.collectParts(mime4j, viewables, attachments,inlines);
            ConversionUtilities.BodyFieldData data = ConversionUtilities.parseBodyFields(viewables);
            // Status bit 0x400 follows whether a Disposition-Notification-To header is present,
            // and it is set or cleared on every load.
            if(null!=mime4j.getHeader("Disposition-Notification-To"))
            {
                msg.mMessageStatus |=0x400;
            }
            else
            {
                msg.mMessageStatus &=~0x400;
            }
            msg.mSmimeType = LegacyConversions.getSmimeType(mime4j);
            // Keep an existing snippet
            if(TextUtils.isEmpty(msg.mSnippet)) {
                msg.mSnippet = data.snippet;
            }
            // This return happens before deleteAll, so a failed body save leaves the old
            // attachments and the message row untouched.
            if(!saveOrUpdateBody(msgId, data.htmlContent, data.textContent, fullLoad)) {
                //prevent any message loss when body download failed.
                return -1;
            }
            // Parse/save attachments

            EasAttachment.deleteAll(msg.mId);

            // Only clear-signed messages, type 1, keep the raw MIME as a temporary attachment. It
            // is added after deleteAll, so it survives the attachment reset.
            if (msg.mSmimeType == 1) {
                LegacyConversions.saveSignedData(msg, mime, EasContext.getContext());
            }
            LegacyConversions.updateAttachments(EasContext.getContext(), msg,
                    attachments, inlines);

            // The three fields changed during attachment handling are put explicitly so that this
            // update carries them.
            ContentValues cv = msg.toContentValues();
            cv.put("meetingInfo",msg.mMeetingInfo);
            cv.put("meetingRequest",msg.mMeetingRequest);
            cv.put("messageStatus", msg.mMessageStatus);
            Uri uri = ContentUris.withAppendedId(EmailContent.Message.CONTENT_URI, msg.mId);
            EasContext.getContext().getContentResolver().update(uri, cv, null, null);

            // Messages carrying a meeting request also get a body sync status report for this
            // message id.
            if(msg.mMeetingRequest != 0) {
            	EmailServiceStatus.syncBodyStatus(EasContext.getContext().getContentResolver(), msg.mId, 0, -1);
            }

            return msg.mId;
        } catch (RuntimeException rte) {
            EasLog.e("Error while storing downloaded message." + rte.toString(), rte);
            ApplicationUtil.setEASCacheDirectory(EasContext.getContext());
        } catch (IOException ioe) {
            EasLog.e("Error while storing attachment." + ioe.toString(), ioe);
        } catch (Exception e) {
            EasLog.e("Error while copying downloaded message." + e);
        }
        return -1;
    }

    /**
     * Empty HTML and empty text count as success, and nothing is written. A false result from
     * Util.putBodyContent, or any database exception including a full database, gives false, which
     * makes the caller return -1. With updateId true, the rows whose messageKey equals the id are
     * updated; with false, a new row carrying that key is inserted.
     */
    private static boolean saveOrUpdateBody(long messageId, String html, String text, boolean updateId) {
        if(TextUtils.isEmpty(html) && TextUtils.isEmpty(text)) {
            EasLog.d("Empty");
            return true;
        }
        ContentValues cv = new ContentValues();
        if(!Util.putBodyContent(EasContext.getContext(), cv, html, text)) {
            return false;
        }
        try {
            if (updateId) {
                EasContext.getContext().getContentResolver().update(
                        EmailContent.Body.sLARGECONTENTURI, cv,
                               "messageKey = " + String.valueOf(messageId), null);
            } else {
                cv.put("messageKey", messageId);
                EasContext.getContext().getContentResolver().insert(EmailContent.Body.sLARGECONTENTURI, cv);
            }
        } catch (SQLiteFullException sqlfe) {
            // no space left in the db
            EasLog.e("SQLiteFullException ", sqlfe);
            return false;
        } catch (SQLiteException sqle) {
            EasLog.e("SQLiteException ", sqle);
            return false;
        } catch (SQLException e) {
            EasLog.e(" SQLException ", e);
            return false;
        } catch (Exception ne) {
            EasLog.e(" Exception ", ne);
            return false;
        }
        return true;
    }
}
