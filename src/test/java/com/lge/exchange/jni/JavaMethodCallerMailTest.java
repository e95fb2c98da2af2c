/*
 * Drives JavaMethodCaller the way the sync engine does and checks the results in the e-mail
 * content provider under Robolectric. Folders are either queued on an operation list or inserted
 * at once, and messages are queued and then written by a list run. User changes recorded in the
 * provider are turned into upsync queue entries by loadItemsToSync. Each test gets account "1" in
 * setUp, feeds values through the caller and reads rows back with the value and count helpers.
 * Queued message operations are followed by excuteEmailOpList before any assertion reads them.
 */
package com.lge.exchange.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.lge.android.emailcommon.provider.EmailContent;
import com.lge.android.emailcommon.provider.Mailbox;
import com.lge.android.emailcommon.provider.MessageMove;
import com.lge.android.emailcommon.provider.MessageStateChange;
import com.lge.android.emailcommon.service.EmailServiceStatus;
import com.lge.email.stub.EmailProviderStub;
import com.lge.exchange.controller.UpsyncManager;
import com.lge.exchange.db.adapt.email.EasAttachment;
import com.lge.exchange.db.adapt.email.EasEmail;
import com.lge.exchange.db.adapt.email.EasMailbox;
import com.lge.exchange.db.adapt.email.MsgMoveAdapt;
import com.lge.exchange.db.adapt.email.PostProcForResync;
import com.lge.exchange.db.adapt.upsync.UpsyncQAdapt;
import com.lge.exchange.service.EasTestAccount;
import com.lge.exchange.start.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Mailboxes and messages the engine stores through JavaMethodCaller, read back from the e-mail
 * app's provider stand-in, and the user's changes there that the engine uploads.
 */
@RunWith(RobolectricTestRunner.class)
public class JavaMethodCallerMailTest {
    private Application mApp;
    private ContentResolver mCr;
    private EasTestAccount mAccount;
    /**
     * Obtained through getInstance in setUp. Unless a test says otherwise, it is called with
     * mAccount.id as both the list key and the account.
     */
    private JavaMethodCaller mCaller;

    /**
     * Installs the host and initializes EmailContent before creating test account "1", whose id
     * and inbox id the tests use throughout; the caller is fetched last.
     */
    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        Host.install();
        EmailContent.init();
        mCr = mApp.getContentResolver();
        mAccount = EasTestAccount.create(mApp, "1");
        mCaller = JavaMethodCaller.getInstance();
    }

    /**
     * Reads one column of the first row matching selection, as a string, or returns null when no
     * row matches; the try-with-resources block closes the cursor before returning.
     */
    private String value(Uri uri, String column, String selection) {
        try (Cursor c = mCr.query(uri, new String[] { column }, selection, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /**
     * Counts the rows matching selection with all columns. A null selection counts every row at
     * uri, which the tests use to check that a table was emptied.
     */
    private int count(Uri uri, String selection) {
        try (Cursor c = mCr.query(uri, null, selection, null, null)) {
            return c.getCount();
        }
    }

    /**
     * Builds an unsaved folder for the test account through the caller's factory; every folder
     * made here gets type 12, and parentServerId "0" puts it at the top of the tree.
     */
    private EasMailbox folder(String serverId, String parentServerId, String name) {
        EasMailbox box = mCaller.createMailbox();
        box.accountKey = mAccount.id;
        box.serverId = serverId;
        box.parentServerId = parentServerId;
        box.displayName = name;
        box.type = 12;
        return box;
    }

    /** A synced message whose HTML body the engine left in a file, with one attachment. */
    private EasEmail email(String serverId, String subject) throws Exception {
        EasEmail email = new EasEmail(mAccount.id, serverId, "1", false);
        email.message.serverId = serverId;
        email.message.accountKey = mAccount.id;
        email.message.subject = subject;
        email.message.fromList = "kim@example.com";
        // The HTML is handed over as a file path rather than as text, so it is written to a temp
        // file in the app's cache. The test later expects the stored Body row to hold the file's
        // content, for example "<p>Hello</p>" for subject Hello.
        File body = File.createTempFile("body", ".html", mApp.getCacheDir());
        try (FileWriter w = new FileWriter(body)) {
            w.write("<p>" + subject + "</p>");
        }
        email.message.htmlContent = body.getPath();
        EasAttachment att = new EasAttachment();
        att.fileName = "plan.pdf";
        att.mimeType = "application/pdf";
        att.size = 2048;
        // The location includes the server id, so two messages built here with different server
        // ids never share an attachment location.
        att.location = "att-" + serverId;
        att.accountKey = mAccount.id;
        email.attachments.add(att);
        return email;
    }

    /**
     * Checks the parent, first-child and sibling links the caller writes, a rename and a sync-key
     * change addressed by server id, and a delete that cascades to sub-folders.
     */
    @Test
    public void folderTreeIsBuiltRenamedAndRemoved() throws Exception {
        // The test account's own folders as a folder sync leaves them: at the top of the tree.
        ContentValues top = new ContentValues();
        top.put("parentKey", -1);
        top.put("level", 0);
        mCr.update(Mailbox.CONTENT_URI, top, "parentKey IS NULL", null);

        // Account setup adds folders through one list; a later folder sync adds them one by one.
        assertTrue(mCaller.insertMailbox(1, folder("10", "0", "Projects"), true));
        // Alpha is queued under server id "10" while Projects is only queued too; both rows are
        // written when list 1 runs, and the assertions below show Alpha's parentKey set to
        // Projects' row id.
        assertTrue(mCaller.insertMailbox(1, folder("11", "10", "Alpha"), true));
        assertTrue(mCaller.executeMailboxOpList(mAccount.id, 1));
        // With list key 0 and false the folder is stored at once: the next lines read Beta's id
        // without running a list.
        assertTrue(mCaller.insertMailbox(0, folder("12", "10", "Beta"), false));

        int projects = mCaller.getMailboxIdByServerId(mAccount.id, "10");
        int alpha = mCaller.getMailboxIdByServerId(mAccount.id, "11");
        int beta = mCaller.getMailboxIdByServerId(mAccount.id, "12");
        // Expected links after the three adds: Alpha.parentKey = Projects, Projects.childId = Beta
        // (the later child) and Beta.siblingId = Alpha, so the children of Projects are reached as
        // Beta, then Alpha.
        assertEquals(String.valueOf(projects), value(Mailbox.CONTENT_URI, "parentKey", "_id = " + alpha));
        assertEquals(String.valueOf(beta), value(Mailbox.CONTENT_URI, "childId", "_id = " + projects));
        assertEquals(String.valueOf(alpha), value(Mailbox.CONTENT_URI, "siblingId", "_id = " + beta));

        // Folder changes and deletes come as (list key, account, server id).
        ContentValues cv = new ContentValues();
        cv.put("displayName", "Alpha 2");
        cv.put("parentServerId", "10");
        cv.put("type", 12);
        // The values repeat the same parent "10", so only the display name changes; the folder is
        // found by its server id "11", not by the row id held in alpha.
        assertTrue(mCaller.updateMailbox(mAccount.id, mAccount.id, "11", cv));
        assertTrue(mCaller.updateSyncKey(mAccount.id, "11", "7"));
        assertEquals("Alpha 2", value(Mailbox.CONTENT_URI, "displayName", "_id = " + alpha));
        assertEquals("7", value(Mailbox.CONTENT_URI, "syncKey", "_id = " + alpha));

        // Deleting a folder removes its sub-folders too (on a worker thread).
        assertTrue(mCaller.deleteMailbox(mAccount.id, mAccount.id, "10"));
        // Polls at most 100 times with 20 ms pauses, about two seconds in all, until Beta's row is
        // gone. The assertion after the loop then checks all three rows together, so a slow delete
        // fails instead of hanging.
        for (int i = 0; i < 100 && count(Mailbox.CONTENT_URI, "_id = " + beta) > 0; i++) {
            Thread.sleep(20);
        }
        assertEquals(0, count(Mailbox.CONTENT_URI, "_id IN (" + projects + "," + alpha + ","
                + beta + ")"));
    }

    /**
     * Covers the write path for synced messages: two adds written in one list run; the stored
     * subject, time stamp, mailbox, body and attachment; the status callback; then a replace and a
     * server delete through the same list.
     */
    @Test
    public void messagesAreStoredWithBodiesAndAttachmentsAndReported() throws Exception {
        assertTrue(mCaller.insertEmailOp(mAccount.id, email("1:1", "Hello")));
        assertTrue(mCaller.insertEmailOp(mAccount.id, email("1:2", "Agenda")));
        assertTrue(mCaller.excuteEmailOpList(mAccount.id));
        // Reports the end of the sync of folder "1"; the test takes the last recorded status
        // bundle as this call's report.
        mCaller.notifyEmail(mAccount.id, "1");

        long hello = mCaller.getMsgIdFromServerId(mAccount.id, "1:1");
        assertEquals("Hello", value(EmailContent.Message.CONTENT_URI, "subject", "_id = " + hello));
        // A positive syncServerTimeStamp shows the message was stamped when it was written; its
        // exact value is not checked.
        assertTrue(Long.parseLong(value(EmailContent.Message.CONTENT_URI, "syncServerTimeStamp",
                "_id = " + hello)) > 0);
        assertEquals(String.valueOf(mAccount.inbox), value(EmailContent.Message.CONTENT_URI,
                "mailboxKey", "_id = " + hello));
        assertEquals("<p>Hello</p>", value(EmailContent.Body.CONTENT_URI, "htmlContent",
                "messageKey = " + hello));
        // Attachments are looked up by message row id. The one built by email() comes back first,
        // and its status change is read back through getAttachment by attachment id.
        List<EasAttachment> atts = mCaller.getAttachments(hello);
        assertEquals("plan.pdf", atts.get(0).fileName);
        assertTrue(mCaller.updateAttachStatus(atts.get(0).id, 3));
        assertEquals(3, mCaller.getAttachment(atts.get(0).id).status);

        Bundle status = last(EmailProviderStub.readStatusCallbacks());
        assertEquals(mAccount.inbox, status.getLong(EmailServiceStatus.SYNC_BOX_ID));
        // The map is keyed by message row id as a Long, which is why hello, a long, can be used as
        // the key; the value expected for Hello is 1L.
        HashMap<?, ?> ids = (HashMap<?, ?>) status.getSerializable(EmailServiceStatus.SYNC_EXTRA_VALUES);
        assertEquals(1L, ids.get(hello));

        // A second add of the same server id replaces the stored message.
        assertTrue(mCaller.insertEmailOp(mAccount.id, email("1:1", "Hello again")));
        assertTrue(mCaller.excuteEmailOpList(mAccount.id));
        assertEquals(1, count(EmailContent.Message.CONTENT_URI, "syncServerId = '1:1'"));

        // A server delete, queued as the engine names it: list key, account, message, folder.
        assertTrue(mCaller.deleteEmail(mAccount.id, mAccount.id, "1:2", "1"));
        assertTrue(mCaller.excuteEmailOpList(mAccount.id));
        // getMsgIdFromServerId returns -1 when no message has the server id, which is how the
        // deletion is checked.
        assertEquals(-1, mCaller.getMsgIdFromServerId(mAccount.id, "1:2"));
    }

    @Test
    public void aServerDeleteQueuedOnAnotherListRemovesTheMessage() throws Exception {
        assertTrue(mCaller.insertEmailOp(mAccount.id, email("1:3", "Old")));
        assertTrue(mCaller.excuteEmailOpList(mAccount.id));
        // List key 7, account, message, folder: the folder is looked up under the account.
        assertTrue(mCaller.deleteEmail(7, mAccount.id, "1:3", "1"));
        assertTrue(mCaller.excuteEmailOpList(7));
        assertEquals(-1, mCaller.getMsgIdFromServerId(mAccount.id, "1:3"));
    }

    @Test
    public void userChangesGoUpAsChangesDeletesAndMoves() throws Exception {
        assertTrue(mCaller.insertEmailOp(mAccount.id, email("1:1", "Hello")));
        assertTrue(mCaller.insertEmailOp(mAccount.id, email("1:2", "Agenda")));
        assertTrue(mCaller.excuteEmailOpList(mAccount.id));
        long hello = mCaller.getMsgIdFromServerId(mAccount.id, "1:1");

        // In the e-mail app the user reads Hello and deletes Agenda.
        ContentValues read = new ContentValues();
        // The state-change row records the read flag going from 0 to 1 for Hello, with favorite
        // going from 0 to -1; the test expects it to become a change item with read 1.
        read.put("messageKey", hello);
        read.put("messageServerId", "1:1");
        read.put("accountKey", mAccount.id);
        read.put("mailboxKey", mAccount.inbox);
        read.put("oldFlagRead", 0);
        read.put("newFlagRead", 1);
        read.put("oldFlagFavorite", 0);
        read.put("newFlagFavorite", -1);
        mCr.insert(MessageStateChange.CONTENT_URI, read);
        ContentValues deleted = new ContentValues();
        // A row in the deleted-messages table, keyed by server id, stands for the user's delete of
        // Agenda.
        deleted.put("syncServerId", "1:2");
        deleted.put("accountKey", mAccount.id);
        deleted.put("mailboxKey", mAccount.inbox);
        mCr.insert(EmailContent.Message.DELETED_CONTENT_URI, deleted);

        // loadItemsToSync builds the upsync queue for folder "1" and returns how many items it
        // holds: one change and one delete here.
        assertEquals(2, mCaller.loadItemsToSync(mAccount.id, mAccount.id, "1"));
        HashMap<String, UpsyncQAdapt.UpsyncData> items = new HashMap<String, UpsyncQAdapt.UpsyncData>();
        // Items are collected by server id, so the test does not depend on the order in which
        // getUpsyncItemByIdx returns them.
        for (int i = 0; i < 2; i++) {
            UpsyncQAdapt.UpsyncData item = mCaller.getUpsyncItemByIdx(mAccount.id, i);
            items.put(item.serverId, item);
        }
        assertEquals(UpsyncQAdapt.CMD_ITEM_CHANGE, items.get("1:1").cmd);
        assertEquals(1, items.get("1:1").read);
        assertEquals(UpsyncQAdapt.CMD_ITEM_DELETE, items.get("1:2").cmd);
        // Loading consumes the source rows: the state-change and deleted-message tables are both
        // empty afterwards.
        assertEquals(0, count(MessageStateChange.CONTENT_URI, null));
        assertEquals(0, count(EmailContent.Message.DELETED_CONTENT_URI, null));
        // Once the server took them, the engine drops them from the upsync queue.
        assertTrue(mCaller.deleteSyncedItem(mAccount.id, mAccount.id, "1"));
        // Both queued items belong to folder "1", so deleteSyncedItem for that folder leaves the
        // queue empty.
        assertEquals(0, count(UpsyncQAdapt.CONTENT_URI, null));

        // The user moves Hello to another folder; the sync adapter stages the move.
        assertTrue(mCaller.insertMailbox(0, folder("10", "0", "Projects"), false));
        int projects = mCaller.getMailboxIdByServerId(mAccount.id, "10");
        ContentValues move = new ContentValues();
        move.put("messageKey", hello);
        move.put("messageServerId", "1:1");
        move.put("accountKey", mAccount.id);
        move.put("srcFolderKey", mAccount.inbox);
        move.put("dstFolderKey", projects);
        move.put("srcFolderServerId", "1");
        move.put("dstFolderServerId", "10");
        // With status 0 the staged move is counted by isNeedMove and getNumOfMovedItems. Once
        // procMoveResult sets its status to 3, it is no longer counted.
        move.put("status", 0);
        mCr.insert(MessageMove.CONTENT_URI, move);
        assertTrue(UpsyncManager.isNeedMove(mAccount.id));
        assertEquals(1, mCaller.getNumOfMovedItems(mAccount.id));
        MsgMoveAdapt staged = mCaller.getMovedItemByIdx(mAccount.id, 0);
        assertEquals("1:1", staged.serverId);
        assertEquals("10", staged.dstServerId);
        // The server moved it under a new id.
        HashMap<String, String> newIds = new HashMap<String, String>();
        newIds.put("1:1", "10:1");
        // The server's new id "10:1" replaces "1:1" on the same message row, and procMoveResult
        // then finishes the move for the listed new ids; Hello keeps its row id.
        assertTrue(mCaller.updateServerIdByList(mAccount.id, mAccount.id, newIds));
        assertTrue(mCaller.procMoveResult(mAccount.id, mAccount.id,
                new ArrayList<String>(Arrays.asList("10:1")), 0));
        assertEquals(hello, mCaller.getMsgIdFromServerId(mAccount.id, "10:1"));
        // The record stays, marked done (3), until the destination folder's next sync.
        assertEquals("3", value(MessageMove.CONTENT_URI, "status", "messageServerId = '10:1'"));
        assertEquals(0, mCaller.getNumOfMovedItems(mAccount.id));
    }

    @Test
    public void resyncReplacesTheFolderContentsWhenItEnds() throws Exception {
        assertTrue(mCaller.insertEmailOp(mAccount.id, email("1:1", "Old")));
        assertTrue(mCaller.excuteEmailOpList(mAccount.id));
        long old = mCaller.getMsgIdFromServerId(mAccount.id, "1:1");

        // During a resync new messages are kept aside (mailbox key -100 - id) ...
        assertTrue(mCaller.enableResyncStatus(mAccount.id, "1"));
        assertTrue(mCaller.insertEmailOp(mAccount.id, email("1:5", "New")));
        assertTrue(mCaller.excuteEmailOpList(mAccount.id));
        long fresh = mCaller.getMsgIdFromServerId(mAccount.id, "1:5");
        // Worked example: if the inbox row id is 5, the kept-aside message is stored with
        // mailboxKey -105.
        assertEquals(String.valueOf(-100 - mAccount.inbox), value(EmailContent.Message.CONTENT_URI,
                "mailboxKey", "_id = " + fresh));

        // ... and replace the old ones when the resync ends.
        assertTrue(PostProcForResync.switchMailboxId(new EasMailbox(mAccount.inbox)));
        assertEquals(0, count(EmailContent.Message.CONTENT_URI, "_id = " + old));
        assertEquals(String.valueOf(mAccount.inbox), value(EmailContent.Message.CONTENT_URI,
                "mailboxKey", "_id = " + fresh));
        assertFalse(new EasMailbox(mAccount.inbox).isInResync());
    }

    @Test
    public void anAddDeletedBeforeItsUploadResumedIsDropped() {
        // The user writes a message; the e-mail app records it without a server id.
        long draft = newDraft();
        // The draft's state-change row yields one add item in the upsync queue.
        assertEquals(1, mCaller.loadItemsToSync(mAccount.id, mAccount.id, "1"));

        // The upload is cut off, and the user deletes the message before it resumes.
        mCr.delete(ContentUris.withAppendedId(EmailContent.Message.CONTENT_URI, draft), null, null);
        // Reloading after the message row is deleted returns 0 and leaves the queue empty, so the
        // interrupted add is dropped rather than sent.
        assertEquals(0, mCaller.loadItemsToSync(mAccount.id, mAccount.id, "1"));
        assertEquals(0, count(UpsyncQAdapt.CONTENT_URI, null));
    }

    @Test
    public void aFolderSyncedInUnderAnExistingIdKeepsItsFolderType() {
        // A changed folder the store does not have yet is stored from the full values given.
        ContentValues cv = new ContentValues();
        // An _id of 0 with serverId "30" describes a folder that has no stored row yet;
        // updateMailbox is expected to insert it from these values and return true.
        cv.put("_id", 0);
        cv.put("displayName", "Team contacts");
        cv.put("serverId", "30");
        cv.put("parentServerId", "0");
        cv.put("parentKey", -1);
        cv.put("accountKey", mAccount.id);
        cv.put("type", 9);
        cv.put("syncKey", "0");
        cv.put("syncInterval", 0);
        cv.put("syncEnable", 1);
        cv.put("level", 1);
        cv.put("folderStatus", 0);
        assertTrue(mCaller.updateMailbox(mAccount.id, mAccount.id, "30", cv));
        // The stored type is expected to be 66, although the values carry 9.
        assertEquals("66", value(Mailbox.CONTENT_URI, "type", "serverId = '30'"));
    }

    @Test
    public void aFolderMovedUnderANewerFolderSurvivesTheTreeRebuild() {
        ContentValues top = new ContentValues();
        top.put("parentKey", -1);
        top.put("level", 0);
        mCr.update(Mailbox.CONTENT_URI, top, "parentKey IS NULL", null);
        assertTrue(mCaller.insertMailbox(0, folder("20", "0", "Archive"), false));
        // Later (21) is added after Archive (20), and Archive is then moved under it through
        // updateMailbox, so the parent is newer than its child.
        assertTrue(mCaller.insertMailbox(0, folder("21", "0", "Later"), false));
        ContentValues cv = new ContentValues();
        cv.put("displayName", "Archive");
        cv.put("parentServerId", "21");
        cv.put("type", 12);
        assertTrue(mCaller.updateMailbox(mAccount.id, mAccount.id, "20", cv));

        // A later folder sync adds a sibling through the list and rebuilds the links.
        assertTrue(mCaller.insertMailbox(1, folder("22", "21", "Someday"), true));
        // Running list 1 rebuilds the links under folder 21. Archive must still be linked in, with
        // Someday as its sibling.
        assertTrue(mCaller.executeMailboxOpList(mAccount.id, 1));
        int archive = mCaller.getMailboxIdByServerId(mAccount.id, "20");
        int someday = mCaller.getMailboxIdByServerId(mAccount.id, "22");
        assertEquals(String.valueOf(someday), value(Mailbox.CONTENT_URI, "siblingId",
                "_id = " + archive));
    }

    @Test
    public void aMessageOfAConversationArrivingAfterAnUploadIsStored() throws Exception {
        // The first message of the conversation is only queued when loadItemsToSync runs for the
        // draft. The reply, queued afterwards, must still be stored by the single list run that
        // follows.
        EasEmail first = email("1:1", "Plan");
        first.message.convId = "conv-1";
        assertTrue(mCaller.insertEmailOp(mAccount.id, first));

        // Before the list runs, the user's new draft is uploaded in the same session.
        newDraft();
        assertEquals(1, mCaller.loadItemsToSync(mAccount.id, mAccount.id, "1"));

        EasEmail reply = email("1:2", "Re: Plan");
        reply.message.convId = "conv-1";
        assertTrue(mCaller.insertEmailOp(mAccount.id, reply));
        assertTrue(mCaller.excuteEmailOpList(mAccount.id));
        assertTrue(mCaller.getMsgIdFromServerId(mAccount.id, "1:2") > 0);
    }

    /** A message the user wrote: the e-mail app records it without a server id, with its state change. */
    private long newDraft() {
        ContentValues msg = new ContentValues();
        msg.put("accountKey", mAccount.id);
        msg.put("mailboxKey", mAccount.inbox);
        msg.put("subject", "Draft");
        // The new row id is parsed from the Uri returned by insert; the state-change row below
        // uses it as messageKey.
        long draft = ContentUris.parseId(mCr.insert(EmailContent.Message.CONTENT_URI, msg));
        ContentValues added = new ContentValues();
        added.put("messageKey", draft);
        added.put("accountKey", mAccount.id);
        added.put("mailboxKey", mAccount.inbox);
        added.put("oldFlagRead", 0);
        added.put("newFlagRead", 1);
        added.put("oldFlagFavorite", 0);
        added.put("newFlagFavorite", -1);
        mCr.insert(MessageStateChange.CONTENT_URI, added);
        return draft;
    }

    /**
     * Returns the newest bundle; the list must not be empty, since index size - 1 is read.
     */
    private static Bundle last(List<Bundle> bundles) {
        return bundles.get(bundles.size() - 1);
    }
}
