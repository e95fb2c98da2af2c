/*
 * Runs IEmailService jobs through EmailServiceProxy against the bound Exchange service, and checks
 * each job's outcome and the last command ExchangeServerStub recorded. Each test gets a new
 * EmailAppSide in setUp, and tearDown closes it, which releases held server answers and resets
 * provisioning state. Status reports are read back through mApp.status by a per-request index, so
 * a second run of the same request after wrongPassword reads index 1. Attachment downloads hold
 * the server, wait for its command, then hand over a file through
 * JavaMethodCaller.postDownloadComplete before releasing the server.
 */
package com.lge.exchange.operation.session;

import static com.lge.exchange.operation.session.EmailAppSide.lastCommand;
import static com.lge.exchange.operation.session.EmailAppSide.outcome;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lge.android.emailcommon.provider.EmailContent;
import com.lge.android.emailcommon.service.EmailServiceProxy;
import com.lge.android.emailcommon.service.IEmailServiceCallback;
import com.lge.android.emailcommon.service.SearchParams;
import com.lge.emailcommon.data.CancelOperation.CancelType;
import com.lge.emailcommon.data.EEmailEngineRequest;
import com.lge.exchange.controller.EventContainer;
import com.lge.exchange.controller.EventMap;
import com.lge.exchange.controller.RequestMapForCancel;
import com.lge.exchange.data.EASOOFData;
import com.lge.exchange.jni.JavaMethodCaller;
import com.lge.exchange.jni.data.EASRequestCode;
import com.lge.exchange.jni.data.EasResponseCode;
import com.lge.exchange.jni.data.enBOOL_t;
import com.lge.exchange.jni.data.enOofState_t;
import com.lge.exchange.jni.stOofMsgToExternalKnown_t;
import com.lge.exchange.jni.stOofMsgToExternalUnknown_t;
import com.lge.exchange.jni.stOofMsgToInternal_t;
import com.lge.exchange.jni.stOof_t;
import com.lge.exchange.permission.PermissionManager;
import com.lge.exchange.stub.server.ExchangeServerStub;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * IEmailService jobs that go through the engine to the server stand-in, each called by the e-mail
 * app through EmailServiceProxy.
 */
@RunWith(RobolectricTestRunner.class)
public class BinderOperationsTest {
    private static final int OK = EmailAppSide.OK;
    /**
     * Outcome the tests expect from a job run after wrongPassword has replaced the account's
     * stored password.
     */
    private static final int AUTH = 5;
    /**
     * Bytes written as the received file, then compared byte for byte with what the attachment's
     * content URI yields.
     */
    private static final byte[] PDF = {'%', 'P', 'D', 'F', 0, 1, (byte) 0xff};

    private EmailAppSide mApp;
    /**
     * Account id read once from the EmailAppSide account and passed to every account-scoped proxy
     * call.
     */
    private int mAccount;

    @Before
    public void setUp() {
        mApp = new EmailAppSide();
        mAccount = mApp.account.id;
    }

    @After
    public void tearDown() {
        // Releases any server answer a test left held, so no thread stays blocked into the next
        // test.
        mApp.close();
    }

    private EmailServiceProxy proxy() {
        return mApp.proxy();
    }

    /** How many queued requests with this code the engine has answered. */
    private static int answered(EASRequestCode code) {
        // Repeats until one full pass over the EventMap finishes without a
        // ConcurrentModificationException; each retry restarts the count at zero.
        while (true) {
            try {
                int n = 0;
                // The loop runs over a copy of the values, not over the live map.
                for (EventContainer c : new ArrayList<>(EventMap.getInstance().values())) {
                    // A container counts only when its request code matches and its response is
                    // EAS_RESP_SESSION_SUCCESSFUL; for example, three matching containers with one
                    // failed give 2.
                    n += c.getAndroidEvt().getReqCode() == code && c.getRespInfo().getRespCode()
                            == EasResponseCode.EAS_RESP_SESSION_SUCCESSFUL ? 1 : 0;
                }
                return n;
            } catch (ConcurrentModificationException retry) {
                // the engine's thread changed the map meanwhile
            }
        }
    }

    @Test
    public void folderJobsReachTheServerWithTheirOwnCommands() throws Exception {
        // This job's outcome is read from the first MAIL_BOXSYNC status report the provider
        // received, not from the call.
        proxy().updateFolderList(mAccount);
        assertEquals(OK, outcome(mApp.status(EEmailEngineRequest.ENGINE_REQUEST_MAIL_BOXSYNC, 0)));
        assertEquals("FolderSync", lastCommand());
        // mApp.call runs the blocking proxy call on another thread while the main looper is idled,
        // so the bind can be delivered.
        assertEquals(OK, (int) mApp.call(() -> proxy().createFolder(mAccount, "New", "1")));
        assertEquals("FolderCreate", lastCommand());
        assertEquals(OK, (int) mApp.call(() -> proxy().renameFolder(mAccount, "7", "1", "Old")));
        assertEquals("FolderUpdate", lastCommand());
        assertEquals(OK, (int) mApp.call(() -> proxy().deleteFolder(mAccount, "7")));
        assertEquals("FolderDelete", lastCommand());

        // Updating the sync schedule needs no server command: the engine takes the new schedule and
        // answers.
        int scheduled = answered(EASRequestCode.EAS_REQ_UPDATE_SYNCSCHEDULE);
        // The baseline is taken first, so the wait below needs one more successful answer than
        // before the call, not just any existing one.
        proxy().updateFoldersToSync(mAccount);
        mApp.await(() -> answered(EASRequestCode.EAS_REQ_UPDATE_SYNCSCHEDULE) > scheduled);

        // From here the stored password no longer matches, so each job that reaches the server is
        // expected to end with AUTH.
        mApp.wrongPassword();
        assertEquals(AUTH, (int) mApp.call(() -> proxy().createFolder(mAccount, "New", "1")));
        proxy().updateFolderList(mAccount);
        // Index 1, because the successful folder list sync earlier in this test produced the
        // status at index 0.
        assertEquals(AUTH, outcome(mApp.status(EEmailEngineRequest.ENGINE_REQUEST_MAIL_BOXSYNC, 1)));
    }

    /** A callback that keeps each attachment status as "message attachment status progress error". */
    private static IEmailServiceCallback reportingTo(List<String> reports) {
        // Only loadAttachmentStatus is overridden, and each report becomes one string appended to
        // the list; every caller passes a CopyOnWriteArrayList, since the callback appends while
        // the test reads.
        return new IEmailServiceCallback.Stub() {
            public void loadAttachmentStatus(long m, long a, int status, int progress, int error) {
                reports.add(m + " " + a + " " + status + " " + progress + " " + error);
            }
        };
    }

    /** Asks for the attachment; the engine, once the server is asked, hands the app that file. */
    private void download(IEmailServiceCallback cb, long att, File file) throws Exception {
        // Holding the server keeps the ItemOperations request unanswered while its request id is
        // looked up and the completion is posted.
        ExchangeServerStub.hold();
        int before = ExchangeServerStub.commands().size();
        proxy().loadAttachment(cb, att, false);
        // A larger command count shows the engine has reached the server for this attachment.
        mApp.await(() -> ExchangeServerStub.commands().size() > before);
        // The request id is found by the attachment id, as a string, under the download-cancel
        // type; postDownloadComplete is given that id.
        int reqId = RequestMapForCancel.getInstance().getReqId(
                CancelType.REQUEST_ATTACHMENT_DOWNLOAD_CANCEL, String.valueOf(att));
        // Reports the download as complete with the given file path.
        JavaMethodCaller.getInstance().postDownloadComplete(1, att, file.getPath(), reqId, null);
        ExchangeServerStub.release();
    }

    @Test
    public void attachmentBodyAndInlineDownloadsReportTheirStatus() throws Exception {
        // A message with server id 1:1 and an attachment of file type 1, both in the account's
        // inbox.
        long msg = mApp.message(mApp.account.inbox, "1:1", new ContentValues());
        long att = mApp.attachment(msg, "a.pdf", "1:1:att", 1, null);
        List<String> reports = new CopyOnWriteArrayList<>();
        // Command count before any download, used at the end to check the next three commands.
        int before = ExchangeServerStub.commands().size();
        // The engine saved what the server sent.
        File file = new File(mApp.app.getCacheDir(), "received");
        Files.write(file.toPath(), PDF);
        download(reportingTo(reports), att, file);
        assertEquals(OK, outcome(mApp.status(EEmailEngineRequest.ENGINE_REQUEST_ATTACHMENT_DOWNLOAD, 0)));
        // Exactly one report: message id, attachment id, status 0, progress -1, error -1.
        assertEquals(List.of(msg + " " + att + " 0 -1 -1"), reports);
        // Reads the row back so the stored bytes can be fetched through its content URI.
        EmailContent.Attachment saved = EmailContent.Attachment.restoreAttachmentWithId(mApp.app, att);
        try (InputStream in = mApp.app.getContentResolver().openInputStream(
                Uri.parse(saved.getContentUri()))) {
            assertArrayEquals(PDF, IOUtils.toByteArray(in));
        }

        // With its body fetched, the message's downloaded inline image is pointed at from the HTML.
        ContentValues body = new ContentValues();
        body.put("messageKey", msg);
        body.put("htmlContent", "<p><img src=\"cid:img1\"></p>");
        mApp.app.getContentResolver().insert(EmailContent.Body.CONTENT_URI, body);
        // Gives a second attachment, of file type 2, the content id img1, a content URI and status
        // 2.
        ContentValues inline = new ContentValues();
        inline.put("contentId", "img1");
        inline.put("contentUri", "content://img/1");
        inline.put("status", 2);
        mApp.app.getContentResolver().update(EmailContent.Attachment.CONTENT_URI, inline, "_id=?",
                new String[] {String.valueOf(mApp.attachment(msg, "i.png", "1:1:i", 2, null))});
        Bundle b = new Bundle();
        // syncBody finds the message through the message_id key of this Bundle.
        b.putLong("message_id", msg);
        proxy().syncBody(b);
        assertEquals(OK, outcome(mApp.status(EEmailEngineRequest.ENGINE_REQUEST_MAIL_BODY_DOWNLOAD, 0)));
        // The cid:img1 reference has been replaced by the inline attachment's content URI.
        assertEquals("<p><img src=\"content://img/1\"></p>",
                EmailContent.Body.restoreBodyHtmlWithMessageId(mApp.app, msg));
        proxy().inlineAttachmentDownload(msg);
        assertEquals(OK, outcome(mApp.status(EEmailEngineRequest.ENGINE_REQUEST_INLINE_ATTACH_DOWNLOAD, 0)));
        // The attachment download, the body fetch and the inline download each sent one
        // ItemOperations, in that order.
        assertEquals(List.of("ItemOperations", "ItemOperations", "ItemOperations"),
                ExchangeServerStub.commands().subList(before, before + 3));

        mApp.wrongPassword();
        proxy().syncBody(b);
        // Index 1, because the earlier body fetch produced the status at index 0.
        assertEquals(AUTH, outcome(mApp.status(EEmailEngineRequest.ENGINE_REQUEST_MAIL_BODY_DOWNLOAD, 1)));
    }

    @Test
    public void attachmentDownloadOfAMissingRowReportsTheFailure() throws Exception {
        List<String> reports = new CopyOnWriteArrayList<>();
        // Attachment id 999 has no row, so the report carries 0 where the message id would be.
        proxy().loadAttachment(reportingTo(reports), 999, false);
        // This only waits for the download status; the assertion is on the callback report.
        mApp.status(EEmailEngineRequest.ENGINE_REQUEST_ATTACHMENT_DOWNLOAD, 0);
        assertEquals(List.of("0 999 2 0 15"), reports);
    }

    @Test
    public void attachmentWhoseFileIsMissingIsReportedFailedOnly() throws Exception {
        long msg = mApp.message(mApp.account.inbox, "1:4", new ContentValues());
        long att = mApp.attachment(msg, "a.pdf", "1:4:att", 1, null);
        List<String> reports = new CopyOnWriteArrayList<>();
        // The completion names a path that was never written.
        download(reportingTo(reports), att, new File(mApp.app.getCacheDir(), "missing"));
        mApp.status(EEmailEngineRequest.ENGINE_REQUEST_ATTACHMENT_DOWNLOAD, 0);
        // Exactly one report; the message id is present because the attachment row still exists.
        assertEquals(List.of(msg + " " + att + " 2 0 15"), reports);
    }

    @Test
    public void attachmentDeletedWhileDownloadingIsReportedFailed() throws Exception {
        long msg = mApp.message(mApp.account.inbox, "1:5", new ContentValues());
        long att = mApp.attachment(msg, "a.pdf", "1:5:att", 1, null);
        List<String> reports = new CopyOnWriteArrayList<>();
        File file = new File(mApp.app.getCacheDir(), "received");
        Files.write(file.toPath(), PDF);
        // Same steps as download(), with the row deletion placed between the id lookup and the
        // completion.
        ExchangeServerStub.hold();
        int before = ExchangeServerStub.commands().size();
        proxy().loadAttachment(reportingTo(reports), att, false);
        mApp.await(() -> ExchangeServerStub.commands().size() > before);
        int reqId = RequestMapForCancel.getInstance().getReqId(
                CancelType.REQUEST_ATTACHMENT_DOWNLOAD_CANCEL, String.valueOf(att));
        // The user deletes the message's attachment before the engine hands over the file.
        mApp.app.getContentResolver().delete(EmailContent.Attachment.CONTENT_URI, "_id=?",
                new String[] {String.valueOf(att)});
        JavaMethodCaller.getInstance().postDownloadComplete(1, att, file.getPath(), reqId, null);
        ExchangeServerStub.release();
        mApp.status(EEmailEngineRequest.ENGINE_REQUEST_ATTACHMENT_DOWNLOAD, 0);
        // The report carries 0 for the message id, unlike the missing-file case, where the row
        // still exists.
        assertEquals(List.of("0 " + att + " 2 0 15"), reports);
    }

    @Test
    public void outOfOfficeTurnsOffWithoutAnExternalReply() throws Exception {
        Bundle off = new Bundle();
        // Only nOofStatus 0 is set, with no reply message keys.
        off.putInt("nOofStatus", 0);
        assertEquals(OK, (int) mApp.call(() -> proxy().setOOF(mAccount, off)));
        assertEquals("Settings", lastCommand());
    }

    @Test
    public void anOutOfOfficeReplyToUnknownSendersIsReadWithoutAKnownSendersBlock() {
        // The anonymous subclass overrides the getters, so the values EASOOFData reads come from
        // these overrides.
        stOofMsgToExternalUnknown_t unknown = new stOofMsgToExternalUnknown_t(0, false) {
            @Override
            public enBOOL_t getBEnabled() {
                return enBOOL_t.enTRUE;
            }

            @Override
            public String getPcReplyMessage() {
                return "Out";
            }
        };
        // Every block getter except the unknown-senders one returns null, including the
        // known-senders block.
        EASOOFData data = new EASOOFData(new stOof_t(0, false) {
            @Override
            public enOofState_t getEnOofState() {
                return null;
            }

            @Override
            public String getPcStartTime() {
                return null;
            }

            @Override
            public String getPcEndTime() {
                return null;
            }

            @Override
            public stOofMsgToInternal_t getPstOofMsgToInternal() {
                return null;
            }

            @Override
            public stOofMsgToExternalKnown_t getPstOofMsgToExternalKnown() {
                return null;
            }

            @Override
            public stOofMsgToExternalUnknown_t getPstOofMsgToExternalUnknown() {
                return unknown;
            }
        });
        assertEquals("Out", data.getExternalUnknownReplyMessage());
        // enBOOL_t.enTRUE comes back as true.
        assertTrue(data.getExternalUnknownEnable());
    }

    @Test
    public void meetingResponseSearchAndOutOfOffice() throws Exception {
        long msg = mApp.message(mApp.account.inbox, "1:2", new ContentValues());
        // Meeting response value 1 for the stored message.
        assertEquals(OK, (int) mApp.call(() -> proxy().sendMeetingResponse(msg, 1)));
        assertEquals("MeetingResponse", lastCommand());

        SearchParams params = new SearchParams(mApp.account.inbox, "invoice");
        // Search limited to 10 results in the inbox for the term invoice.
        params.mLimit = 10;
        Bundle found = mApp.call(() -> proxy().searchMessages(mAccount, params, 0));
        assertEquals(OK, found.getInt("validate_result_code"));
        // Besides the outcome, the returned Bundle's status key is expected to be -1.
        assertEquals(-1, found.getInt("status"));
        assertEquals("Search", lastCommand());

        Bundle oof = mApp.call(() -> proxy().getOOF(mAccount, 1));
        assertEquals(OK, oof.getInt("validate_result_code"));
        assertEquals("Settings", lastCommand());
        Bundle set = new Bundle();
        set.putInt("nOofStatus", 1);
        set.putString("start", "2026-01-01T00:00:00.000Z");
        set.putString("end", "2026-01-02T00:00:00.000Z");
        set.putString("ReplyMessage", "Away");
        set.putString("ReplyMessageExternal", "Out");
        // A full set request: status 1, start and end times, internal and external replies, and
        // recipientsType 2.
        set.putInt("recipientsType", 2);
        int before = ExchangeServerStub.commands().size();
        assertEquals(OK, (int) mApp.call(() -> proxy().setOOF(mAccount, set)));
        // Exactly one Settings command follows the set; the sublist starts at the count taken just
        // before it.
        assertEquals(List.of("Settings"), ExchangeServerStub.commands().subList(before, before + 1));

        mApp.wrongPassword();
        // Both getOOF and searchMessages report AUTH through validate_result_code once the
        // password is wrong.
        assertEquals(AUTH, mApp.call(() -> proxy().getOOF(mAccount, 1))
                .getInt("validate_result_code"));
        assertEquals(AUTH, mApp.call(() -> proxy().searchMessages(mAccount, params, 0))
                .getInt("validate_result_code"));
    }

    @Test
    public void irmJobsAndTheSmsSettingWhichNeedsThePhonePermission() throws Exception {
        // Fetching the IRM template list goes out as a Settings command.
        assertEquals(OK, (int) mApp.call(() -> proxy().getIrmTemplateList(mAccount)));
        assertEquals("Settings", lastCommand());
        long msg = mApp.message(mApp.account.inbox, "1:3", new ContentValues());
        assertEquals(OK, (int) mApp.call(() -> proxy().removeIrmProtection(mAccount, msg)));
        assertEquals("ItemOperations", lastCommand());

        // Without READ_PHONE_STATE nothing is sent: the request is cancelled and asked for.
        int before = ExchangeServerStub.commands().size();
        // 19 is the value HttpTransportTest names CANCELED; an unchanged command count shows
        // nothing reached the server.
        assertEquals(19, (int) mApp.call(() -> proxy().updateSmsSyncSetting(mAccount, true)));
        assertEquals(before, ExchangeServerStub.commands().size());
        // The last broadcast sent is the permission request, carrying EXTRA_PERMISSIONS 1.
        List<Intent> asked = shadowOf(mApp.app).getBroadcastIntents();
        Intent request = asked.get(asked.size() - 1);
        assertEquals(PermissionManager.ACTION_REQUEST_PERMISSION, request.getAction());
        assertEquals(1, request.getIntExtra("EXTRA_PERMISSIONS", 0));

        // After READ_PHONE_STATE is granted, the same call goes out as a Settings command.
        shadowOf(mApp.app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals(OK, (int) mApp.call(() -> proxy().updateSmsSyncSetting(mAccount, true)));
        assertEquals("Settings", lastCommand());
        mApp.wrongPassword();
        assertEquals(AUTH, (int) mApp.call(() -> proxy().getIrmTemplateList(mAccount)));
    }
}
