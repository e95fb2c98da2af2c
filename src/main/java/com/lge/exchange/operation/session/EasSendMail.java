/*
 * Sends one stored outgoing message over Exchange ActiveSync and then removes its local copy. The
 * constructor loads the message and records whether it is a smart send. sendMail runs the base
 * operation, and the getEvent override builds its EventData: a request code from the S/MIME flag
 * and send type, references to the original mail or calendar item, cancel data keyed by the
 * message id and an optional template id. For non-S/MIME messages getEvent also writes a temp file
 * holding the serialized message, and meeting messages first get iCalendar data from prepareIcs.
 */
package com.lge.exchange.operation.session;

import android.content.ContentValues;
import android.content.Entity;
import android.text.TextUtils;

import com.lge.android.emailcommon.mail.Address;
import com.lge.emailcommon.data.CancelOperation;
import com.lge.exchange.context.EasContext;
import com.lge.exchange.data.EventData;
import com.lge.exchange.db.adapt.calendar.CalendarAdapt;
import com.lge.exchange.db.adapt.calendar.ICalendarUtil;
import com.lge.exchange.db.adapt.content.CalendarContent;
import com.lge.exchange.db.adapt.email.EasAccount;
import com.lge.exchange.db.adapt.email.EasIrmMessage;
import com.lge.exchange.db.adapt.email.EasMailbox;
import com.lge.exchange.db.adapt.email.EasMessage;
import com.lge.exchange.jni.data.EASRequestCode;
import com.lge.exchange.jni.data.EasResponseCode;
import com.lge.exchange.log.EasLog;
import com.lge.exchange.util.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class EasSendMail extends EasOperation {
    private static final int TYPE_REPLY = 1;
    private static final int TYPE_REPLYALL = 2;
    private static final int TYPE_FORWARD = 3;
    private static final int TYPE_FORWARD_FROM_INTERNAL_SERVER_ERROR = 26;
    private static final int TYPE_SMART_FORWARD = 8;

    private static final int TYPE_SMART_REPLY = 15;
    private static final int TYPE_SMART_REPLYALL = 16;
    private static final int TYPE_SMART_REPLY_FROM_OUTER_APP = 17;
    private static final int TYPE_SMART_REPLYALL_FROM_OUTER_APP = 18;
    private static final int TYPE_SMART_FORWARD_FROM_OUTER_APP = 14;
    /**
     * Shares the value 14 with TYPE_SMART_FORWARD_FROM_OUTER_APP, so any check against either
     * constant matches both, and getReqCode sends 14 to its smart-forward branch.
     */
    private static final int TYPE_CALENDAR_FORWARD = 14;
    private static final int TYPE_CALENDAR_WRITE_FORWARD = 27;

    /**
     * Prefix of the per-message temp file name; getEvent appends the message id, so message 42
     * writes sendTempFile_42 in the application directory.
     */
    private final String EAS_SEND_EMAIL_FILE_PATH = "sendTempFile_";

    private EasMessage mMessage;
    private boolean mIsSmartSend;

    /**
     * The message row is restored right away and read at the next line, so msgKey must name a
     * stored message.
     */
    public EasSendMail(int accountKey, long msgKey) {
        super(accountKey);
        mMessage = EasMessage.restoreMessage(msgKey);
        mIsSmartSend = isSmartSend(mMessage.sendType);
    }

    /**
     * Process mail sending for the message.
     * 
     * @return response code
     */
    public EasResponseCode sendMail() {
        EasLog.d("Start");

        // Success and cancellation both delete the local message; any other result leaves it in
        // place.
        EasResponseCode resp = performOperation(null, null);
        switch (resp) {
        case EAS_RESP_SESSION_SUCCESSFUL:
            EasLog.e("Sendmail successful : " + mMessage.id);
            EasMessage.delete(mAccountKey, mMessage.id);
            break;

        case EAS_RESP_CANCELED_ERROR:
            EasLog.e("Sendmail canceled : " + mMessage.id);
            EasMessage.delete(mAccountKey, mMessage.id);
            break;

        default:
            EasLog.e("Sendmail failed : " + mMessage.id);
            break;
        }
        // The cancel entry registered in getEvent under the message id is removed on every
        // outcome, including failure.
        removeFromRequectMapForCancel(CancelOperation.CancelType.REQUEST_MAIL_SEND_CANCEL, Long.toString(mMessage.id));
        
        return resp;
    }

    @Override
    protected EventData getEvent() {
        EventData event = new EventData();
        EASRequestCode requestCode = getReqCode();

        // Only a message already saved (id above zero) that has a meeting type gets iCalendar
        // data, built before the rest of the request.
        if ((mMessage.id > 0) && (mMessage.meetingType != EasMessage.MEETING_TYPE_NONE)) {     // Stored meeting message
            prepareIcs();
        }

        // Calendar forwards reference the calendar item instead of an original mail, with the
        // collection id looked up from the account address and the item's server id; without a
        // calendarServerId they are handled like any other message with an original mail key.
        if (((mMessage.sendType == TYPE_CALENDAR_FORWARD) || (mMessage.sendType == TYPE_CALENDAR_WRITE_FORWARD))
                && (mMessage.calendarServerId != null)) {
            String accountName = EasAccount.getEmailAddress(mMessage.accountKey);
            String collectionId = CalendarAdapt.getCollectionId(accountName, mMessage.calendarServerId);
            event.setOrgMsgServerId(mMessage.calendarServerId);
            event.setOrgMsgCollectionId(collectionId);
        } else if (mMessage.oriMsgKey > 0) {
            EasMessage oriMsg = EasMessage.restoreMessage(mMessage.oriMsgKey);
            String collectionId = EasMailbox.getServerId(oriMsg.mailboxKey);
            setOrgIdForSmartSending(event,oriMsg, collectionId);

            // The starting code from getReqCode falls back to a plain send when
            // setOrgIdForSmartSending set nothing or the original belongs to another account.
            // Example: a reply (sendType 1) to a message with an empty serverId turns
            // EAS_REQ_MSG_REPLY into EAS_REQ_MSG_SENDMAIL.
            if (TextUtils.isEmpty(oriMsg.serverId) || TextUtils.isEmpty(collectionId)
                    || (oriMsg.accountKey != mMessage.accountKey)) {
                requestCode = EASRequestCode.EAS_REQ_MSG_SENDMAIL;
            }
        }

        event.setReqCode(requestCode);
        event.setServerId(Long.toString(mMessage.id));

        event.setCalcelAvailable(true);
        event.setCanceltype(CancelOperation.CancelType.REQUEST_MAIL_SEND_CANCEL);
        event.setCancelId(Long.toString(mMessage.id));

        String templateId = EasIrmMessage.getTemplateId(mMessage.id);
        if ((templateId != null) && (!templateId.isEmpty())) {
            event.setTemplateId(templateId);
        }

        // S/MIME messages skip the temp file; getReqCode also forces them to a plain send.
        if (mMessage.smimeType == EasMessage.SMIME_NONE) {
            File sendfile = null;
            try {
                // createNewFile does nothing if the file exists, and FileOutputStream truncates it
                // when writing, so a leftover file for the same id is overwritten.
                sendfile = new File(EasContext.getApplicationDir() + EAS_SEND_EMAIL_FILE_PATH + Long.toString(mMessage.id));
                sendfile.createNewFile();
            } catch (IOException e) {
                EasLog.e("IOException ", e);
            }
            writeMessageToTempFile(sendfile, mMessage.id);
        }

        return event;
    }

    /**
     * @return EASRequestCode
     */
    private EASRequestCode getReqCode() {
        // Checks run in order and the first match wins: S/MIME, smart forward, smart reply, reply,
        // forward, else plain send. Example: sendType 16 gives EAS_REQ_MSG_SMARTREPLY, 27 gives
        // EAS_REQ_MSG_FORWARD, and an unlisted type such as 0 gives EAS_REQ_MSG_SENDMAIL.
        EASRequestCode reqCode;
        
        if (mMessage.smimeType != EasMessage.SMIME_NONE) {
            reqCode = EASRequestCode.EAS_REQ_MSG_SENDMAIL;
        } else if (mMessage.sendType == TYPE_SMART_FORWARD || mMessage.sendType == TYPE_SMART_FORWARD_FROM_OUTER_APP) {
            reqCode = EASRequestCode.EAS_REQ_MSG_SMARTFORWARD;
        } else if (mMessage.sendType == TYPE_SMART_REPLY || mMessage.sendType == TYPE_SMART_REPLY_FROM_OUTER_APP
                || mMessage.sendType == TYPE_SMART_REPLYALL || mMessage.sendType == TYPE_SMART_REPLYALL_FROM_OUTER_APP) {
            reqCode = EASRequestCode.EAS_REQ_MSG_SMARTREPLY;
        } else if (mMessage.sendType == TYPE_REPLY || mMessage.sendType == TYPE_REPLYALL) {
            reqCode =  EASRequestCode.EAS_REQ_MSG_REPLY;
        } else if (mMessage.sendType == TYPE_FORWARD || mMessage.sendType == TYPE_FORWARD_FROM_INTERNAL_SERVER_ERROR
                || mMessage.sendType == TYPE_CALENDAR_WRITE_FORWARD) {                                  //26 일 keep 할 것 인지 확인 해 봐야 함.
            reqCode = EASRequestCode.EAS_REQ_MSG_FORWARD;
        } else {
            reqCode = EASRequestCode.EAS_REQ_MSG_SENDMAIL;
        }
        
        return reqCode;
    }

    /**
     * SendType에 따라 smart message인지 아닌지 셋팅 한다.
     * 
     * @param sendType
     * @return
     */
    private boolean isSmartSend (int sendType) {
        // True for 8, 14, 15, 16, 17 and 18; 14 covers both calendar forwards and smart forwards
        // from outer apps, while 26, 27 and plain reply or forward are not smart.
        if (sendType == TYPE_SMART_FORWARD
                || sendType == TYPE_CALENDAR_FORWARD
                || sendType == TYPE_SMART_REPLY
                || sendType == TYPE_SMART_REPLY_FROM_OUTER_APP
                || sendType == TYPE_SMART_REPLYALL
                || sendType == TYPE_SMART_REPLYALL_FROM_OUTER_APP) {
            return true;
        } else {
            return false;
        }

    }

    private boolean isSentFromEmailApp (int sendType) {
        if (sendType == TYPE_SMART_FORWARD
               || sendType == TYPE_FORWARD
               || sendType == TYPE_SMART_REPLY
               || sendType == TYPE_REPLY
               || sendType == TYPE_SMART_REPLYALL
               || sendType == TYPE_REPLYALL) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Serializes the message into tmpFile through EasMessage.writeTo with the smart-send flag.
     * Returns false if the file cannot be opened or writing throws; the stream is closed in every
     * case, and a failed close is only logged, so the result can still be true.
     */
    private boolean writeMessageToTempFile(File tmpFile, long messageKey) {
        FileOutputStream fOutputStream = null;
        try {
            fOutputStream = new FileOutputStream(tmpFile);
        } catch (FileNotFoundException e1) {
            EasLog.e("writeMessageToTempFile FileNotFoundException");
            return false;
        }
        try {
            EasMessage.writeTo(messageKey, fOutputStream, mIsSmartSend, true);
        } catch (Exception e) {
            EasLog.e("writeMessageToTempFile File writeTo is fail");
            return false;
        } finally {
            try {
                if (fOutputStream != null) {
                    fOutputStream.close();
                }
            } catch (IOException e) {
                EasLog.e("writeMessageToTempFile closeStream is fail");
            }
        }
        return true;
    }

    /**
     * Calendar region. Build a .ics file and add reference to calendar's MIME
     * structure
     */
    private void prepareIcs() {
        // Exactly one parsed organizer address is required; zero or several addresses return
        // without building anything, and getEvent carries on with the message as stored.
        Address[] addrs = Address.parse(mMessage.organizerEmail);
        String organizerEmail;
        if (addrs.length != 1) {
            EasLog.e("OrganizerEmail is not exist.");
            return;
        } else {
            organizerEmail = addrs[0].getAddress();
        }

        String accountName = EasAccount.getEmailAddress(mMessage.accountKey);

        ContentValues calValues = new ContentValues(12);
        Entity calendar = new Entity(calValues);

        calValues.put("DTSTAMP",
                Long.valueOf(Util.parseEmailDateTimeToMillis(mMessage.dtStamp)));

        if (mMessage.meetingType == EasMessage.MEETING_TYPE_COUNTER) {  // To support Update Meeting Request
            // For this meeting type the new start and end become the event times, and the previous
            // ones are kept under oriDtStart and oriDtEnd.
            calValues.put("dtstart",
                    Long.valueOf(Util.parseEmailDateTimeToMillis(mMessage.newDtStart)));
            calValues.put("dtend",
                    Long.valueOf(Util.parseEmailDateTimeToMillis(mMessage.newDtEnd)));
            calValues.put("oriDtStart",
                    Long.valueOf(Util.parseEmailDateTimeToMillis(mMessage.dtStart)));
            calValues.put("oriDtEnd",
                    Long.valueOf(Util.parseEmailDateTimeToMillis(mMessage.dtEnd)));
        } else {
            calValues.put("dtstart",
                    Long.valueOf(Util.parseEmailDateTimeToMillis(mMessage.dtStart)));
            calValues.put("dtend",
                    Long.valueOf(Util.parseEmailDateTimeToMillis(mMessage.dtEnd)));
        }
        calValues.put("eventLocation", mMessage.location);
        calValues.put("title", mMessage.meetingTitle);
        calValues.put("allDay", Integer.valueOf(mMessage.allday));
        calValues.put("sync_data2", mMessage.uid);
        calValues.put("sync_data4", mMessage.sequence);
        calValues.put("organizer", organizerEmail);

        // Attendee Request code insert
        ContentValues attValues = new ContentValues(2);
        attValues.put("attendeeRelationship", Integer.valueOf(1));
        attValues.put("attendeeEmail", accountName);

        calendar.addSubValue(CalendarContent.AttendeesTable.CONTENT_URI, attValues);

        // for organizer
        ContentValues attOrganizerValues = new ContentValues(2);
        attOrganizerValues.put("attendeeRelationship", Integer.valueOf(2));
        attOrganizerValues.put("attendeeEmail", organizerEmail);

        calendar.addSubValue(CalendarContent.AttendeesTable.CONTENT_URI, attOrganizerValues);

        ICalendarUtil.buildIcsAndCreateMessageFromEntity(EasContext.getContext(), calendar, mMessage, mMessage.meetingType, mMessage.accountKey, null);
    }

    /**
     * Smartreply, Smartforward, smartreplyAll setting orgid
     * */
    private void setOrgIdForSmartSending(EventData event, EasMessage oriMsg, String collectionId) {
        // Nothing is set when either id is empty; getEvent checks the same condition and then
        // falls back to a plain send.
        if (TextUtils.isEmpty(oriMsg.serverId) || TextUtils.isEmpty(collectionId)) {
            return;
        }
        // Originals whose mailbox server id is SEARCH, in any case, are referenced by a long id
        // alone instead of a server id plus collection id.
        if("SEARCH".equalsIgnoreCase(collectionId)) {
            event.setOrgMsgLongId(oriMsg.serverId);
        } else {
            event.setOrgMsgServerId(oriMsg.serverId);
            event.setOrgMsgCollectionId(collectionId);
        }
    }
}
