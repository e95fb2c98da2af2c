/*
 * Turns the parsed MIME parts of a downloaded message into stored attachment rows and files, and
 * classifies the message's S/MIME form. updateAttachments is the entry point: it runs
 * addOneAttachment over inline parts first and regular attachments second. Each call names the
 * part, saves its row, streams the part body to storage, rewrites matching cid: image references
 * in the stored HTML body to the saved content URI, and for calendar parts merges iCalendar fields
 * into the message's packed meeting info. The message object is shared state: its attachment list,
 * status bits and meeting fields are changed in place, and the caller writes them back.
 * getSmimeType and saveSignedData sit alongside, classifying the message and keeping a copy of
 * clear-signed MIME as a temporary attachment.
 */
package com.lge.exchange.db.adapt.email;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.lge.android.emailcommon.internet.MimeUtility;
import com.lge.android.emailcommon.mail.Message;
import com.lge.android.emailcommon.mail.MessagingException;
import com.lge.android.emailcommon.mail.PackedString;
import com.lge.android.emailcommon.mail.Part;
import com.lge.android.emailcommon.provider.EmailContent;
import com.lge.android.emailcommon.utility.AttachmentUtilities;
import com.lge.exchange.context.EasContext;
import com.lge.exchange.data.SimpleICalendar;
import com.lge.exchange.db.adapt.calendar.CalendarAdapt;
import com.lge.exchange.log.EasLog;
import com.lge.exchange.util.calendar.CalendarUtilities;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds only static helpers; no state is kept between calls.
 */
public class LegacyConversions {


    private static final String SIGNED_DATA = "signed-data";
    private static final String SMIME_TYPE = "smime-type";
    private static final String MULTIPART_SIGNED = "multipart/signed";
    private static final String PKCS7_MIME = "application/pkcs7-mime";
    private static final String EML_ATTACHMENT_CONTENT_TYPE = "message/rfc822";
    private static final String CONTENT_TYPE_MULTIPART_SIGNED = "Content-Type: multipart/signed";

    // S/MIME
    private static final String SMIME_TEMP_FILE_NAME = "smime_content.tmp";
    private static final String SMIME_TEMP_MIME_TYPE = "application/tmp";
    private static final String PKCS7_SIGNATURE = "application/pkcs7-signature";
    private static final String X_PKCS7_SIGNATURE = "application/x-pkcs7-signature";
    private static final String X_PKCS7_MIME = "application/x-pkcs7-mime";

    public static final String CALENDER_CONTENT_TYPE = "text/calendar";

    /**
     * Returns 0 when the message is null or neither content type matches. For pkcs7-mime, the
     * smime-type parameter decides: "signed-data" in any case gives 2, and any other value,
     * including a missing parameter, gives 3. For example, application/pkcs7-mime;
     * smime-type=enveloped-data yields 3.
     */
    public static int getSmimeType(Message message) throws com.lge.android.emailcommon.mail.MessagingException {
        // 0: none, 1: clear signed, 2: opaque signed, 3: encrypted
        int smimeType = 0;
        if (message != null) {
            if (message.isMimeType(MULTIPART_SIGNED)) {
                EasLog.d("CLEAR SIGNED!!");
                smimeType = 1;
            } else if (message.isMimeType(PKCS7_MIME)||(message.isMimeType(X_PKCS7_MIME))) {
                String sType = MimeUtility.getHeaderParameter(
                        MimeUtility.unfoldAndDecode(message.getContentType()),
                        SMIME_TYPE);
                if (sType != null && sType.equalsIgnoreCase(SIGNED_DATA)) {
                    EasLog.d("OPAQUE SIGNED!!");
                    smimeType = 2;
                } else {
                    EasLog.d("ENCRYPTED!!");
                    smimeType = 3;
                }
            }
        }
        return smimeType;
    }

    /**
     * Copies the raw MIME text, from the first "Content-Type: multipart/signed" header to the end,
     * into a new attachment row of this message with S/MIME type 1 and a fixed temporary name and
     * type. The row is saved before the bytes, so saveAttachment receives an attachment that
     * already has an id. mSize is the string length of the copied text.
     */
    public static void saveSignedData(EmailContent.Message message, String mime,
            Context context) {
        // backup signed data to EAS attachment as temp file.
        Matcher header = Pattern.compile("Content-Type\\s*:\\s*multipart/signed",
                Pattern.CASE_INSENSITIVE).matcher(mime);
        String data = mime.substring(header.find() ? header.start() : mime
                .indexOf(CONTENT_TYPE_MULTIPART_SIGNED));
        InputStream input = new ByteArrayInputStream(data.getBytes());
        EmailContent.Attachment atta = new EmailContent.Attachment();
        atta.mAccountKey = message.mAccountKey;
        atta.mMessageKey = message.mId;
        atta.mSize = data.length();
        atta.mEncoding = "B";
        atta.mMimeType = SMIME_TEMP_MIME_TYPE;
        atta.mFileName = SMIME_TEMP_FILE_NAME;


        atta.mSmimeType = 1;
        atta.save(context);
        AttachmentUtilities.saveAttachment(context, input, atta);
    }

    /**
     * Updates the given message's attachment body parts from bodyPart.This is dependent on a
     * delete all attachment calls that remove all existing attachments from a message before these
     * calls are made.
     *
     * @param context application context.
     */
    public static void updateAttachments(Context context, EmailContent.Message message,
            ArrayList<Part> attachments,ArrayList<Part> inlines) throws MessagingException,
            IOException {
        // Clearing first means the list afterwards holds only attachments added by this call, and
        // bit 0x10 is set again only if one of them qualifies.
        message.mAttachments = null;
        message.mMessageStatus    &= ~0x10;
		
        // Inline parts go in with viewable true, giving file type 2, and regular attachments with
        // file type 1. Per-part handling in addOneAttachment can still change that type.
        for (Part part : inlines) {
            addOneAttachment(context, message, part, true);
        }

        for (Part part : attachments) {
            addOneAttachment(context, message, part, false);
        }
        // Bit 0x10 ends up set when at least one saved attachment kept file type 1. A message
        // whose only part is an inline image referenced from the HTML ends with the bit cleared,
        // while any ordinary attachment sets it.
        if(message.mAttachments != null) {
            for (EmailContent.Attachment item : message.mAttachments) {
	                	if(item.mFileType == 1){
		             		message.mMessageStatus	|= 0x10;
		                	break;
	                	}
            }
        }
    }
    /**
     * Builds, saves and records one attachment for a part. The row is saved before the body so the
     * body can be stored under its id. The content URI used for the HTML rewrite is read only
     * after the body is saved. An exception here leaves attachments already added for the same
     * message saved.
     */
    private static void addOneAttachment(Context context,
            EmailContent.Message message, Part part, boolean viewable) throws MessagingException,
            IOException {
        EmailContent.Attachment attachment = new EmailContent.Attachment();

        String disposition = MimeUtility.unfoldAndDecode(part.getDisposition());
        String contentType = MimeUtility.unfoldAndDecode(part.getContentType());
        String name = getName(contentType, disposition);
        // Size comes only from the disposition's size parameter and is 0 when that parameter is
        // absent.
        long size = getSize(disposition);
        attachment.mstatus = 0;
        attachment.mFileType  = getFileType(viewable);
        attachment.mMimeType = AttachmentUtilities.inferMimeType(name, part.getMimeType());
        attachment.mFileName = name;
        attachment.mSize = size;
        attachment.mContentId = part.getContentId();
        attachment.setContentUri(null);
        attachment.mMessageKey = message.mId;
        // Without a Content-Transfer-Encoding header the part is recorded as base64; when there
        // are several, the first one is used.
        String encoding = null;
        String[] encodings = part.getHeader("Content-Transfer-Encoding");
        if (encodings != null && encodings.length > 0) {
            encoding = encodings[0];
        } else {
            encoding = "base64";
        }
        attachment.mEncoding = encoding;
        attachment.mAccountKey = message.mAccountKey;
        attachment.mSmimeType = getSmimeTypeFromMimeType(attachment.mMimeType);
        boolean update=false;

        // A text/calendar part whose leading disposition value is not "attachment", such as inline
        // or no disposition at all, becomes file type 4. That keeps it out of the type-1 check for
        // bit 0x10 in updateAttachments.
        if (contentType.startsWith(CALENDER_CONTENT_TYPE)){
            final String dis = MimeUtility.getHeaderParameter(disposition, null);
            final boolean attatchMent = "attachment".equalsIgnoreCase(dis);
            if(!attatchMent) {
                attachment.mFileType  = 4;
            }
        }

        Pattern pattern = null;
        Matcher matcher = null;

        // Only parts with a Content-ID are matched against the message's stored HTML body.
        if(part.getContentId()!=null){
        	String INLINE_IMAGE_REGEX_PATTERN="";
        	String INLINE_IMAGE_NORMAL_TEMP = "";
        	String html = EmailContent.Body.restoreBodyHtmlWithMessageId(context, message.mId);

        	if(!TextUtils.isEmpty(html)) {
	                // The pattern needs whitespace, then src=" and cid, both case-insensitive,
	                // then ":", the Content-ID taken literally between \Q and \E, and a closing
	                // quote. For example, Content-ID abc@x matches ' SRC="CID:abc@x"' but not '
	                // src="cid:ABC@x"', because only the id part is case-sensitive.
	                INLINE_IMAGE_NORMAL_TEMP = "\\s+(?i)src=\"cid(?-i):\\Q";
	            INLINE_IMAGE_REGEX_PATTERN = INLINE_IMAGE_NORMAL_TEMP
	                    + part.getContentId().replace("\\E", "\\E\\\\E\\Q") + "\\E\"";

	            pattern = java.util.regex.Pattern.compile(INLINE_IMAGE_REGEX_PATTERN, Pattern.DOTALL);
	            matcher = pattern.matcher(html);
	            if (matcher.find()) {
	                update =true;
	            }
                // This runs only when an HTML body exists. A part that the HTML references becomes
                // file type 2 and keeps its Content-ID.
                updateAttachmentTypeForInline(attachment, update);
	        }
        }
        EasLog.d("Add attachment "+attachment);
        // The row must exist before the body is stored and before updateMeetingInfo builds a URI
        // from attachment.mId.
        attachment.save(context);
        saveAttachmentBody(context, part, attachment, message.mAccountKey);
        updateMeetingInfo(message, attachment);

        if(message.mAttachments == null){
            message.mAttachments = new ArrayList<EmailContent.Attachment>();
        }
        message.mAttachments.add(attachment);

        String contentURI = attachment.getContentUri();
        // The rewrite runs only if the HTML referenced this part and the saved attachment has a
        // content URI. matcher still works on the HTML read earlier, so replaceAll rewrites every
        // occurrence: ' src="cid:abc@x"' becomes ' src="<content uri>"', and the whole htmlContent
        // column is replaced.
        if(update && contentURI!=null) {
        	long bodyId = EmailContent.Body.lookupBodyIdWithMessageId(context, message.mId);
            if(bodyId == -1L)  // the body may not exist
                return;

            // point the inline image references at the saved attachment
            String newHtml = matcher.replaceAll(" src=\"" + contentURI + "\"");
            ContentValues values = new ContentValues();
            values.put("htmlContent", newHtml);
            context.getContentResolver().update(
                    ContentUris.withAppendedId(EmailContent.Body.CONTENT_URI, bodyId), values, null, null);
	    }
    }
    /**
     * Acts only on an attachment whose type equals text/calendar, ignoring case, and only when the
     * message already has meeting info. It reads the stored iCalendar back through the attachment
     * URI, so the body must already be saved. The merged packed string is written to
     * message.mMeetingInfo, which the caller persists.
     */
    private static void updateMeetingInfo(EmailContent.Message message, EmailContent.Attachment attach) {
        if (CALENDER_CONTENT_TYPE.equalsIgnoreCase(attach.mMimeType)
            && message.mMeetingInfo != null) {
            Uri uri = AttachmentUtilities.getAttachmentUri(attach.mAccountKey, attach.mId);
            SimpleICalendar iCal = CalendarAdapt.getICalendar(uri);
            if (iCal == null) {
                EasLog.e("can not fetch ICalendar");
                return;
            }
            PackedString.Builder packedString = new PackedString.Builder(message.mMeetingInfo);

            // searchComponet moves a current-component cursor. VTIMEZONE and then STANDARD are
            // searched under the current component, so this order is needed to reach TZOFFSETFROM.
            // VEVENT is then searched again from the root.
            iCal.searchComponet(iCal.getRootComponent(), "VCALENDAR");
            String method = iCal.searchValue("METHOD");
            iCal.searchComponet(iCal.getCurrentComponent(),"VTIMEZONE");
            iCal.searchComponet(iCal.getCurrentComponent(),"STANDARD");
            String tzOffset = iCal.searchValue("TZOFFSETFROM");

            iCal.searchComponet(iCal.getRootComponent(), "VEVENT");
            String uid = iCal.searchValue("UID");
            String start = iCal.searchValue("DTSTART");
            String end = iCal.searchValue("DTEND");
            String oriStart = iCal.searchValue("X-MS-OLK-ORIGINALSTART");
            String oriEnd = iCal.searchValue("X-MS-OLK-ORIGINALEND");
            String rrule = iCal.searchValue("RRULE");
            String recurrenctId = iCal.searchValue("RECURRENCE-ID");
            String sequence = iCal.searchValue("SEQUENCE");

            // update the sync version of the existing event with the same uid
            String accountName = EasAccount.getEmailAddress((int)message.mAccountKey);
            // An existing event with this UID for the account gets its sync version set from
            // SEQUENCE; nothing is updated when rowId is not positive.
            int rowId = CalendarAdapt.getEventIdByUid(uid, accountName);
            if (rowId > 0) {
                CalendarAdapt.updateSyncVersion(rowId, sequence, accountName);
            }
            // ORGMAIL and RECURRENCE-ID keep any values already in the packed info, while RRULE
            // and SEQUENCE are overwritten every time.
            String orgmail = packedString.get("ORGMAIL");
            if (orgmail == null) {
                // for notifying to organizer
                orgmail = iCal.searchValue("ORGANIZER");
                if (orgmail != null) {
                    packedString.put("ORGMAIL", orgmail);
                }
            }
            packedString.put("RRULE", rrule);
            String recurrenceId = packedString.get("RECURRENCE-ID");
            if (recurrenceId == null) {
                packedString.put("RECURRENCE-ID", CalendarUtilities.adjustTimeZone(recurrenctId, tzOffset));
            }
            packedString.put("SEQUENCE", sequence);

            // A COUNTER reply sets meeting request 7. The original times go into DTSTART/DTEND and
            // the proposed times into PNTSTART/PNTEND, all shifted by TZOFFSETFROM. If either
            // original time is missing, the method returns before writing back, so mMeetingInfo
            // keeps its previous value.
            if ("COUNTER".equals(method)) {
                message.mMeetingRequest = 7;
                if(oriStart != null && oriEnd != null) {
                    packedString.put("DTSTART", CalendarUtilities.adjustTimeZone(oriStart, tzOffset));
                    packedString.put("DTEND", CalendarUtilities.adjustTimeZone(oriEnd, tzOffset));
                    packedString.put("PNTSTART", CalendarUtilities.adjustTimeZone(start, tzOffset));
                    packedString.put("PNTEND", CalendarUtilities.adjustTimeZone(end, tzOffset));
                } else {
                    EasLog.d("can not find start/end time");
                    return;
                }
            }

            message.mMeetingInfo = packedString.toString();
        } else {
            EasLog.d("update is not needed");
        }
    }

    /**
     * Streams the part body into attachment storage under the saved attachment; a part without a
     * body gets only its row.
     */
    private static void saveAttachmentBody(Context context, Part part, EmailContent.Attachment attachment,
            long accountId) throws MessagingException, IOException {
            if (part.getBody() != null) {
                InputStream in = part.getBody().getInputStream();
                AttachmentUtilities.saveAttachment(EasContext.getContext(), in, attachment);
            }
    }

    /**
     * Uses the same codes as getSmimeType: signatures and multipart/signed give 1, pkcs7-mime
     * gives 3, and anything else gives 0. It never returns 2, because telling that an item is
     * opaque-signed needs the smime-type parameter.
     */
    private static int getSmimeTypeFromMimeType(String mimeType) {
        if (MULTIPART_SIGNED.equalsIgnoreCase(mimeType)
                || PKCS7_SIGNATURE.equalsIgnoreCase(mimeType)
                || X_PKCS7_SIGNATURE.equalsIgnoreCase(mimeType)) {
            return 1;
        } else if (PKCS7_MIME.equalsIgnoreCase(mimeType)
                || X_PKCS7_MIME.equalsIgnoreCase(mimeType)) {
            return 3;
        }
        return 0;
    }

    /**
     * Prefers the content type's name parameter, then the disposition's filename. Failing both, it
     * builds "noName", System.nanoTime() and an extension. The extension is .eml when the whole
     * content type is exactly message/rfc822, .ics for text/calendar, otherwise MimeTypeMap's
     * extension with a dot prefixed, or .dat. For example, image/png gives noName<nanos>.png.
     */
    private static String getName(String contentType, String disposition) {
        String name = MimeUtility.getHeaderParameter(contentType, "name");

        if(name == null)
            name = MimeUtility.getHeaderParameter(disposition, "filename");

        if(name == null) {
        	StringBuilder sb = new StringBuilder();

            if (contentType.equals(LegacyConversions.EML_ATTACHMENT_CONTENT_TYPE)) {
        		sb.append("noName").append(System.nanoTime()).append(".eml");
        	} else if (contentType.startsWith(CALENDER_CONTENT_TYPE)) {
        		sb.append("noName").append(System.nanoTime()).append(".ics");
            } else {
        		MimeTypeMap mime = MimeTypeMap.getSingleton();
        		String extention = mime.getExtensionFromMimeType(contentType);
        		extention = (extention == null) ? ".dat" : extention;
        		extention = (extention.contains(".")) ? extention : "." + extention;
        		sb.append("noName").append(System.nanoTime()).append(extention);
        	}

            name = sb.toString();
        }

        return name;
    }

    /**
     * A null disposition or a missing size parameter gives 0.
     */
    private static long getSize(String disposition) {
        long size = 0;
        if (disposition != null) {
            String sizeParam = MimeUtility.getHeaderParameter(disposition, "size");
            if (sizeParam != null) {
                try {
                    size = Long.parseLong(sizeParam);
                } catch (NumberFormatException e) {
                    size = 0;
                }
            }
        }
        return size;
    }

    /**
     * Treats null as empty: (null, null) and (null, "") both give false, while (null, "a") gives
     * true.
     */
    static boolean stringNotEqual(String str1, String str2) {
        if (str1 == null && str2 == null) return false;
        if (str1 == null) str1 = "";
        if (str2 == null) str2 = "";
        return !str1.equals(str2);
    }

    private static int getFileType(boolean viewable) {
        return viewable ? 2 : 1;
    }

    /**
     * A part that the HTML references gets file type 2 and keeps its Content-ID.
     */
    private static void updateAttachmentTypeForInline(final EmailContent.Attachment attachment, final boolean update) {
        if (update) {
            attachment.mFileType  = 2;
        } else if (!TextUtils.isEmpty(attachment.mMimeType) || attachment.mMimeType.startsWith("image", 0)) {
            attachment.mContentId = null;
            attachment.mFileType  = 1;
        }
    }
}
