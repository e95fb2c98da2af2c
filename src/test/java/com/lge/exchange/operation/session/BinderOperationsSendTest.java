/*
 * Sends outbox mails and cancels requests through EmailAppSide's binder proxy, then reads what
 * ExchangeServerStub received. The outgoing helper stores a message with a body row and a PDF
 * attachment. Each send is followed by mApp.status, which returns the e-mail app's report; its
 * outcome, lastCommand and the MIME body the stub recorded under the command name are then
 * checked. The cancel test uses the stub's hold and release to keep a send running while the
 * cancel arrives.
 */
package com.lge.exchange.operation.session;

import static com.lge.exchange.operation.session.EmailAppSide.OK;
import static com.lge.exchange.operation.session.EmailAppSide.lastCommand;
import static com.lge.exchange.operation.session.EmailAppSide.outcome;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;

import com.lge.android.emailcommon.internet.MimeMessage;
import com.lge.android.emailcommon.internet.MimeUtility;
import com.lge.android.emailcommon.mail.Multipart;
import com.lge.android.emailcommon.mail.PackedString;
import com.lge.android.emailcommon.mail.Part;
import com.lge.android.emailcommon.provider.EmailContent;
import com.lge.emailcommon.data.CancelOperation.CancelType;
import com.lge.emailcommon.data.EEmailEngineRequest;
import com.lge.exchange.service.EasTestAccount;
import com.lge.exchange.stub.server.ExchangeServerStub;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;

/**
 * Sending a mail and cancelling a running request through the binder, against the server
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BinderOperationsSendTest {
    /**
     * The decoded attachment is later compared byte for byte against this exact array, including
     * its non-text bytes.
     */
    private static final byte[] PDF = {'%', 'P', 'D', 'F', 0, 1, 2, (byte) 0xff};

    private EmailAppSide mApp;
    private int mAccount;

    @Before
    public void setUp() {
        mApp = new EmailAppSide();
        mAccount = mApp.account.id;
    }

    @After
    public void tearDown() {
        mApp.close();
    }

    /** A new mail in the outbox with a text body and a PDF attachment. */
    private long outgoing(String subject) {
        ContentValues cv = new ContentValues();
        cv.put("subject", subject);
        cv.put("fromList", EasTestAccount.EMAIL);
        cv.put("toList", "boss@example.test");
        // A null server id makes this a local outbox message; the body row and the attachment are
        // then tied to it by its id.
        long msg = mApp.message(mApp.account.outbox, null, cv);
        ContentValues body = new ContentValues();
        body.put("messageKey", msg);
        body.put("textContent", "See the report.");
        mApp.app.getContentResolver().insert(EmailContent.Body.CONTENT_URI, body);
        // The attachment name report.pdf is what the test later finds in the part's
        // Content-Disposition.
        mApp.attachment(msg, "report.pdf", null, 1, PDF);
        return msg;
    }

    /**
     * True while the message row still exists; a successful send removes it and a failed one keeps
     * it.
     */
    private boolean stored(long msg) {
        try (Cursor c = mApp.app.getContentResolver().query(EmailContent.Message.CONTENT_URI,
                null, "_id=?", new String[] {String.valueOf(msg)}, null)) {
            return c.getCount() == 1;
        }
    }

    @Test
    public void sendPostsTheMailWithItsAttachmentAndRemovesIt() throws Exception {
        long msg = outgoing("Quarterly report");
        mApp.proxy().sendMailEx(mAccount, msg);
        // The second argument of status is 0 here and grows by one with each later send in this
        // test (1, 2, then 3).
        assertEquals(OK, outcome(mApp.status(EEmailEngineRequest.ENGINE_REQUEST_MAIL_SEND, 0)));
        assertEquals("SendMail", lastCommand());
        assertFalse(stored(msg));

        // lastBody gives the raw body of the last SendMail the stub received, parsed as MIME; part
        // 0 holds the text body and part 1 the attachment.
        MimeMessage mime = new MimeMessage(
                new ByteArrayInputStream(ExchangeServerStub.lastBody("SendMail")));
        assertEquals("Quarterly report", mime.getHeader("Subject")[0]);
        assertEquals("boss@example.test", mime.getHeader("To")[0]);
        Multipart mixed = (Multipart) mime.getBody();
        assertEquals("See the report.", MimeUtility.getTextFromPart(mixed.getBodyPart(0)));
        Part pdf = mixed.getBodyPart(1);
        assertTrue(pdf.getDisposition().contains("report.pdf"));
        assertArrayEquals(PDF, IOUtils.toByteArray(pdf.getBody().getInputStream()));

        // A smart reply names the original on the server; one the server does not know is sent whole.
        long known = mApp.message(mApp.account.inbox, "1:9", new ContentValues());
        long local = mApp.message(mApp.account.inbox, null, new ContentValues());
        for (long original : new long[] {known, local}) {
            long reply = outgoing("Re: report");
            ContentValues cv = new ContentValues();
            cv.put("sendType", 15);
            cv.put("originalId", original);
            mApp.app.getContentResolver().update(EmailContent.Message.CONTENT_URI, cv, "_id=?",
                    new String[] {String.valueOf(reply)});
            mApp.proxy().sendMailEx(mAccount, reply);
            mApp.status(EEmailEngineRequest.ENGINE_REQUEST_MAIL_SEND, original == known ? 1 : 2);
            assertEquals(original == known ? "SmartReply" : "SendMail", lastCommand());
        }

        // After wrongPassword, the send ends with outcome 5 and the mail stays stored.
        mApp.wrongPassword();
        long kept = outgoing("Again");
        mApp.proxy().sendMailEx(mAccount, kept);
        assertEquals(5, outcome(mApp.status(EEmailEngineRequest.ENGINE_REQUEST_MAIL_SEND, 3)));
        assertTrue(stored(kept));
    }

    @Test
    public void meetingReplyMailCarriesItsCalendarReply() throws Exception {
        // The meeting fields are packed into one PackedString for the meetingInfo column. The
        // reply part must carry its UID, the organizer and an ACCEPTED status for the account's
        // own address.
        PackedString.Builder info = new PackedString.Builder();
        info.put("ORGMAIL", "boss@example.test");
        info.put("DTSTAMP", "20260101T080000Z");
        info.put("DTSTART", "20260105T090000Z");
        info.put("DTEND", "20260105T100000Z");
        info.put("UID", "uid-7");
        info.put("TITLE", "Review");
        ContentValues cv = new ContentValues();
        cv.put("subject", "Accepted: Review");
        cv.put("toList", "boss@example.test");
        cv.put("meetingRequest", 4);
        cv.put("meetingInfo", info.toString());
        long msg = mApp.message(mApp.account.outbox, null, cv);
        mApp.proxy().sendMailEx(mAccount, msg);
        assertEquals(OK, outcome(mApp.status(EEmailEngineRequest.ENGINE_REQUEST_MAIL_SEND, 0)));

        MimeMessage mime = new MimeMessage(
                new ByteArrayInputStream(ExchangeServerStub.lastBody("SendMail")));
        // Part 1 of the multipart holds the calendar reply; the contains checks require its lines
        // to end in CRLF.
        Part ics = ((Multipart) mime.getBody()).getBodyPart(1);
        assertTrue(ics.isMimeType("text/calendar"));
        String reply = MimeUtility.getTextFromPart(ics);
        assertTrue(reply, reply.contains("METHOD:REPLY\r\n"));
        assertTrue(reply, reply.contains("UID:uid-7\r\n"));
        assertTrue(reply, reply.contains("PARTSTAT=ACCEPTED:MAILTO:" + EasTestAccount.EMAIL));
        assertTrue(reply, reply.contains("ORGANIZER:MAILTO:boss@example.test"));
    }

    @Test
    public void cancelEndsARunningSendAndReportsOneThatIsNotRunning() throws Exception {
        long msg = outgoing("Never mind");
        // hold makes the stub keep the next request open. The command count taken before the send
        // lets the test wait until the send reaches the stub, and awaitHeld(20000) then confirms
        // that it is held.
        ExchangeServerStub.hold();
        int before = ExchangeServerStub.commands().size();
        mApp.proxy().sendMailEx(mAccount, msg);
        mApp.await(() -> ExchangeServerStub.commands().size() > before);
        assertTrue(ExchangeServerStub.awaitHeld(20000));
        Bundle cancel = new Bundle();
        cancel.putSerializable("cancel_type", CancelType.REQUEST_MAIL_SEND_CANCEL);
        cancel.putLong("message_id", msg);
        // The cancel names the message, and the send report ends with outcome 19. release then
        // lets the held request finish, and the message is no longer stored.
        mApp.proxy().cancelRequestGeneric(cancel);
        assertEquals(19, outcome(mApp.status(EEmailEngineRequest.ENGINE_REQUEST_MAIL_SEND, 0)));
        ExchangeServerStub.release();
        assertFalse(stored(msg));

        // Nothing of this mailbox is syncing: the e-mail app is still told it was cancelled.
        Bundle sync = new Bundle();
        // The box_id given in the cancel comes back in the status bundle, which the test checks
        // along with outcome 19.
        sync.putSerializable("cancel_type", CancelType.REQUEST_MAIL_FULLSYNC_CANCEL);
        sync.putLong("box_id", mApp.account.inbox);
        mApp.proxy().cancelRequestGeneric(sync);
        Bundle status = mApp.status(EEmailEngineRequest.ENGINE_REQUEST_MAIL_FULLSYNC, 0);
        assertEquals(mApp.account.inbox, status.getLong("box_id"));
        assertEquals(19, outcome(status));
    }
}
