/*
 * Mirrors messages synced from the server into the email content provider. Each instance holds one
 * message with its mailbox, attachments and IRM record. These are either written directly through
 * the ContentResolver or returned as ContentProviderOperation lists for a caller's applyBatch.
 * Direct insertion runs in a fixed order: message, then body, then attachments and IRM info, all
 * keyed by the new row id; the message is removed again if its body cannot be saved. The batch
 * variants link child rows to the message insert through back references. Static helpers build
 * delete and update operations, map server ids to local ids, read and delete temporary body files,
 * and push sync status updates.
 */
package com.lge.exchange.db.adapt.email;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;
import android.text.TextUtils;

import com.lge.android.emailcommon.internet.Rfc2046Output;
import com.lge.android.emailcommon.mail.MessagingException;
import com.lge.android.emailcommon.provider.EmailContent;
import com.lge.android.emailcommon.service.EmailServiceStatus;
import com.lge.android.emailcommon.service.SyncMailStatus;
import com.lge.exchange.context.EasContext;
import com.lge.exchange.db.adapt.content.EasMailboxContent;
import com.lge.exchange.log.EasLog;
import com.lge.exchange.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Public fields are set by the constructors and may be changed by callers before the insert,
 * update or batch-building methods read them.
 */
public class EasEmail {

    public static final String AUTHORITY = EmailContent.AUTHORITY;

    /**
     * Local message id, copied from message.id in both constructors; getUpdateOps targets the
     * message, body, attachment and IRM rows through this key.
     */
    public long messageKey;

    /**
     * Loaded from the database by the id constructor and empty after the add constructor;
     * insertEmail writes these rows only when message.truncated is 1.
     */
    public ArrayList<EasAttachment> attachments;

    public EasMessage message;

    public EasBody body;

    public EasMailbox mailbox;

    /**
     * Written to the database only when its templateId is non-empty, both in direct inserts and in
     * batches.
     */
    public EasIrmMessage irmMessage;

    /**
     * Passed to toUpdateContentValues; when false in the drafts mailbox, getUpdateOps also syncs
     * attachment rows.
     */
    public boolean mFetchItem;

    /**
     * Loads a stored message by id with its mailbox and stored attachments; message.id is read
     * straight away, so msgId must name an existing message.
     */
    public EasEmail(final int msgId) {
	message = EasMessage.restoreMessage(msgId);
	messageKey = message.id;
	mailbox = new EasMailbox(message.mailboxKey);
	irmMessage = new EasIrmMessage();
	attachments = EasAttachment.restoreAttachments(messageKey);
	mFetchItem = false;
    }

    /** Constructor for add */
    public EasEmail(final int accountKey, final String serverId,
	    String parentId, boolean fetchCmd) {
	// A restored mailboxKey of 0 means the message row carries no mailbox yet, so the mailbox is
	// resolved from the account and parentId instead.
	message = EasMessage.restoreMessage(accountKey, serverId);
	if (message.mailboxKey == 0)
	    mailbox = new EasMailbox(accountKey, parentId);
	else
	    mailbox = new EasMailbox(message.mailboxKey);

	// Example: for mailbox id 12 in resync, mailboxKey becomes -100 - 12 = -112;
	// getRestoreMailboxIdOpForResync later selects -112 and sets it back to 12.
	if (mailbox.isInResync()) { // Place the mail into resync mailbox (key offset by -100).
	    message.mailboxKey = -100 - mailbox.id;
	} else {
	    message.mailboxKey = mailbox.id;
	}
	messageKey = message.id;
	// Starts empty so only attachments appended after construction are inserted or batched for
	// this message.
	attachments = new ArrayList<EasAttachment>();
	irmMessage = new EasIrmMessage();
	mFetchItem = fetchCmd;
    }

    /**
     * Inserts a new Email. Should be called after parsing the response for Sync
     * - command's add request
     * 
     * @return - true if successful, otherwise false
     */
    public boolean insertEmail() {
	boolean result = false;
	if (message == null) {
	    EasLog.e("message is null!");
	    return result;
	}

	// Outside resync, any row with the same account and server id is deleted first so the add does
	// not leave two copies. During resync the old rows stay under the real key while the new copy
	// goes under the offset key.
	if (!mailbox.isInResync()) {
	    EasMessage.deleteDuplicatedEmail(message.accountKey, message.serverId);
	}
	// Must run before insertMessage and insertBody, since both read the message's body fields.
	message.readBodyFromFile();

	// 1. Insert message
	Uri msgUri = insertMessage();
	if (msgUri == null) {
	    EasLog.e("fail to insert Message");
	    return false;
	} else {
	    // 2. Insert Body
	    final long msgId = ContentUris.parseId(msgUri);
	    // A message without a saved body is removed again and the method returns false; no
	    // attachment or IRM rows are written in that case.
	    if (!insertBody(msgId)) {
		// 2-1. If failed, delete Message
		removeMessage(msgId);
	    } else {
		// 3. if it has attachments, insert attachments
		if (message.truncated == 1) {
		    removeAttachments(msgId);
		    insertAttachment(msgId);
		}

		// Irm info insert
		insertIrmMessage(msgId);

		// Reports the new id with value 1 in the map, together with the mailbox id, status 1 and
		// error detail -1.
		HashMap<Long, Long> mailStatus = new HashMap<Long, Long>();
		mailStatus.put(msgId, 1l);

		EmailServiceStatus.syncMailStatus(
			new SyncMailStatus.Builder(EasContext.getContext(),
				mailbox.id, 1)
				.setErrorDetail(-1)
				.setMessageIdsMap(mailStatus).build());
		result = true;
	    }
	}
	return result;
    }

    /**
     * Writes the IRM row under the given message id only when a template id is set. Failures are
     * logged and swallowed, so insertEmail still reports success.
     */
    private void insertIrmMessage(long msgId) {

	if (irmMessage != null
		&& !TextUtils.isEmpty(irmMessage.templateId)) {
	    ContentValues irmMessageValues;

	    irmMessage.msgId = msgId;
	    irmMessageValues = irmMessage.toContentValues();

	    try {
		EasContext
		.getContext()
		.getContentResolver()
		.insert(EasIrmMessage.CONTENT_URI, irmMessageValues);
	    } catch (SQLiteFullException sqlfe) {
		EasLog.e("SQLiteFullException ", sqlfe);
	    } catch (SQLiteException sqle) {
		EasLog.e("SQLiteException ", sqle);
	    } catch (SQLException e) {
		EasLog.e("SQLException ", e);
	    } catch (Exception e) {
		EasLog.e("Exception ", e);
	    }

	}

    }

    /**
     * Each attachment is stamped with the new message id before being converted to values. A
     * failure on one attachment is logged and the loop continues with the next.
     */
    private void insertAttachment(final long messageKey) {
	if (attachments != null) {
	    for (EasAttachment att : attachments) {
		att.messageKey = messageKey;
		try {
		    EasContext
		    .getContext()
		    .getContentResolver()
		    .insert(EasAttachment.CONTENT_URI, att.toContentValues());
		} catch (SQLiteFullException sqlfe) {
		    EasLog.e("SQLiteFullException ", sqlfe);
		} catch (SQLiteException sqle) {
		    EasLog.e("SQLiteException ", sqle);
		} catch (SQLException e) {
		    EasLog.e("SQLException ", e);
		} catch (Exception e) {
		    EasLog.e("Exception ", e);
		}

	    }
	}
    }

    /**
     * Deletes every attachment row whose messageKey equals the id. The deleted count is only
     * logged, and all exceptions are swallowed.
     */
    private static void removeAttachments(final long messageKey) {
	StringBuilder selection = new StringBuilder();
	selection.append("messageKey").append("=")
	.append(messageKey);
	int result = 0;
	try {
	    result = EasContext
		    .getContext()
		    .getContentResolver()
		    .delete(EasAttachment.CONTENT_URI, selection.toString(),
			    null);
	} catch (SQLiteFullException sqlfe) {
	    EasLog.e("SQLiteFullException ", sqlfe);
	} catch (SQLiteException sqle) {
	    EasLog.e("SQLiteException ", sqle);
	} catch (SQLException e) {
	    EasLog.e("SQLException ", e);
	} catch (Exception e) {
	    EasLog.e("Exception ", e);
	}

	EasLog.d("removeAttachments result : " + String.valueOf(result));

    }

    /**
     * Insert an Message, attaching its conversation id key if it has one
     * 
     * @return - uri of the inserted message, or null on failure
     */
    private Uri insertMessage() {
	Uri uri = null;

	ContentValues cv = message.toAddContentValues(mailbox);

	// getConvIdKey returns -1 for an unseen conversation id, so that id is inserted first and the
	// returned key is stored. A known id reuses its existing key.
	if (!TextUtils.isEmpty(message.convId)) {
	    int convIdKey = EasConversationId.getConvIdKey(message.convId);
	    if (convIdKey == -1) {
		convIdKey = EasConversationId.insertConvId(message.convId);
	    }
	    cv.put("EAS_ConversationId", convIdKey);
	}

	try {
	    uri = EasContext.getContext().getContentResolver()
		    .insert(EasMessage.CONTENT_URI, cv);
	} catch (SQLiteFullException sqlfe) {
	    EasLog.e("SQLiteFullException ", sqlfe);
	} catch (SQLiteException sqle) {
	    EasLog.e("SQLiteException ", sqle);
	} catch (SQLException e) {
	    EasLog.e("SQLException ", e);
	} catch (Exception e) {
	    EasLog.e("Exception ", e);
	}
	// Null when any exception was raised; insertEmail treats null as failure.
	return uri;
    }

    /**
     * Returns true only when at least one row was deleted; any exception leaves the count at 0 and
     * yields false.
     */
    private boolean removeMessage(final long msgId) {
	StringBuilder selection = new StringBuilder();
	selection.append("_id").append("=").append(msgId);
	int result = 0;

	try {
	    result = EasContext.getContext().getContentResolver()
		    .delete(EasMessage.CONTENT_URI, selection.toString(), null);

	} catch (SQLiteFullException sqlfe) {
	    EasLog.e("SQLiteFullException ", sqlfe);
	} catch (SQLiteException sqle) {
	    EasLog.e("SQLiteException ", sqle);
	} catch (SQLException e) {
	    EasLog.e(" SQLException ", e);
	} catch (Exception e) {
	    EasLog.e("Exception ", e);
	}

	return result > 0;
    }

    /**
     * Insert a Body under a message
     * 
     * @param msgId
     *            - MessageId which this Body belongs to
     * @return - successful or not
     */
    private boolean insertBody(final long msgId) {
	// Body content is chosen by precedence: HTML, else text, else MIME data. MIME data is stored
	// through MimeAdapt with the flag false (updateEmail passes true for an existing body), and a
	// result of 0 or less fails the insert.
	boolean result = false;
	ContentValues cv = new ContentValues();
	Util.putValueIfNotZero(cv, "sourceMessageKey",
		message.sourceKey);

	if (!TextUtils.isEmpty(message.htmlContent)) {
	    Util.putValueIfNotEmpty(cv, "htmlContent",
		    message.htmlContent);
	} else if (!TextUtils.isEmpty(message.textContent)) {
	    Util.putValueIfNotEmpty(cv, "textContent",
		    message.textContent);
	} else if (!TextUtils.isEmpty(message.mimeData)) {
	    if (MimeAdapt.saveOrUpdateMime(message.mimeData, msgId, false) <= 0)
		return result;
	}
	// With no source key and no HTML or text, no Body row is inserted and the method still
	// succeeds. messageKey is added only after this check, so on its own it never triggers an
	// insert.
	if (!cv.keySet().isEmpty()) {
	    cv.put("messageKey", msgId);
	    try {
		EasContext.getContext().getContentResolver()
			.insert(EasBody.CONTENT_URI, cv);
	    } catch (SQLiteFullException sqlfe) {
		EasLog.e("SQLiteFullException ", sqlfe);
		return result;
	    } catch (SQLiteException sqle) {
		EasLog.e("SQLiteException ", sqle);
		return result;
	    } catch (SQLException e) {
		EasLog.e("SQLException ", e);
		return result;
	    } catch (Exception e) {
		EasLog.e("Exception ", e);
		return result;
	    }
	}
	result = true;
	return result;
    }

    /** Updates a existing Email */
    public boolean updateEmail() {

	// Unlike insertEmail, this does not check message for null and does not delete duplicates.
	EasLog.d("Start - accountKey = " + message.accountKey + ", serverId = "
		+ message.serverId);
	message.readBodyFromFile();
	// 1. Update Message
	ContentValues msgCv = message.toUpdateContentValues(mFetchItem,
		mailbox);
	Uri uri = ContentUris.withAppendedId(EasMessage.CONTENT_URI,
		messageKey);

	// Same conversation-key lookup or insert as insertMessage, so an update can attach a newly
	// seen conversation id.
	if (!TextUtils.isEmpty(message.convId)) {
	    int convIdKey = EasConversationId.getConvIdKey(message.convId);
	    if (convIdKey == -1) {
		convIdKey = EasConversationId.insertConvId(message.convId);
	    }
	    msgCv.put("EAS_ConversationId", convIdKey);
	}

	// Not wrapped in try, so a provider exception here reaches the caller before the body is
	// touched.
	EasContext.getContext().getContentResolver()
	.update(uri, msgCv, null, null);

	// 2. Update Body
	ContentValues bodyCv = new ContentValues();

	if (!TextUtils.isEmpty(message.htmlContent)) {
	    Util.putValueIfNotEmpty(bodyCv, "htmlContent",
		    message.htmlContent);
	} else if (!TextUtils.isEmpty(message.textContent)) {
	    Util.putValueIfNotEmpty(bodyCv, "textContent",
		    message.textContent);
	} else if (!TextUtils.isEmpty(message.mimeData)) {
	    // getId returning 0 means no body row exists yet, so the MIME data is saved with the flag
	    // false; otherwise true. Either path returning 0 or less ends the update with false.
	    if (EasBody.getId(message.id) == 0) {
		if (MimeAdapt.saveOrUpdateMime(message.mimeData, message.id,
			false) <= 0)
		    return false;
	    } else {
		if (MimeAdapt.saveOrUpdateMime(message.mimeData, message.id,
			true) <= 0)
		    return false;
	    }
	}

	// Only the HTML or text branch fills bodyCv. A failed body update is logged and the method
	// still returns true.
	if (!bodyCv.keySet().isEmpty()) {
	    try {
		EasContext
		.getContext()
		.getContentResolver()
		.update(EmailContent.Body.sLARGECONTENTURI, bodyCv,
			"messageKey = " + String.valueOf(message.id), null);
	    } catch (Exception e) {
		EasLog.e("Exception ", e);
	    }
	}
	return true;
    }

    /**
     * @param messageBackValue
     *            - refValue needed for adding body, attachments
     * @param convIdKeyOrRefValue
     *            - conversation id key, or its back reference index
     * @param needConvIdReferencing
     *            - whether convIdKeyOrRefValue is a back reference
     * @return - a applyBatch() - Operation
     */
    public ArrayList<ContentProviderOperation> getAddOps(
	    final int messageBackValue, final int convIdKeyOrRefValue,
	    final boolean needConvIdReferencing) {

	// messageBackValue is the index of this message's insert in the caller's full batch. The body,
	// attachment and IRM inserts take their message key from that result.
	EasLog.d("Start - backValue = " + messageBackValue + ", convIdOrRef = " + convIdKeyOrRefValue + ", needRefConvId = " + needConvIdReferencing);
	ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
	if (message == null) {
	    EasLog.e("message is null!");
	    // A null message yields an empty list, but a failed putBodyContent yields null, so callers
	    // must handle both.
	    return ops;
	}

	message.readBodyFromFile();
	ContentValues cv = new ContentValues();
	if (!Util.putBodyContent(EasContext.getContext(), cv,
		message.htmlContent, message.textContent)) {
	    EasLog.e("Failed to save body");
	    return null;
	}

	// 1. Insert Message
	ContentProviderOperation.Builder b = ContentProviderOperation
		.newInsert(EasMessage.CONTENT_URI);
	b.withValues(message.toAddContentValues(mailbox));

	// When referencing, convIdKeyOrRefValue is the index of an earlier operation whose result
	// supplies the key; otherwise it is stored as the key itself.
	if (needConvIdReferencing) {
	    b.withValueBackReference("EAS_ConversationId", convIdKeyOrRefValue);
	} else {
	    b.withValue("EAS_ConversationId", convIdKeyOrRefValue);
	}

	// The message insert is always first in the returned list. Example: if the caller already
	// queued 3 operations, this insert lands at index 3 and messageBackValue must be 3.
	ops.add(b.build());

	// 2. Insert Body
	Util.putValueIfNotZero(cv, "sourceMessageKey",
		message.sourceKey);
	// The body insert is added only when putBodyContent or sourceKey left values to write.
	if (!cv.keySet().isEmpty()) {
	    ops.add(ContentProviderOperation
		    .newInsert(EmailContent.Body.sLARGECONTENTURI)
		    .withValues(cv)
		    .withValueBackReference("messageKey",
			    messageBackValue).build());
	}

	// *. Insert attachments
	if (attachments != null) {
	    for (EasAttachment att : attachments) {
		b = ContentProviderOperation.newInsert(EasAttachment.CONTENT_URI);
		ops.add(b.withValues(att.toContentValues())
			.withValueBackReference("messageKey",
				messageBackValue).build());
	    }
	}

	// Insert Irm info
	if (irmMessage != null && !TextUtils.isEmpty(irmMessage.templateId)) {
	    b = ContentProviderOperation
		    .newInsert(EasIrmMessage.CONTENT_URI);
	    // The IRM table links to the message through its msgID column rather than messageKey.
	    ops.add(b.withValues(irmMessage.toContentValues())
		    .withValueBackReference("msgID", messageBackValue)
		    .build());
	}

	EasLog.d("End");
	return ops;
    }

    /**
     * @return - a applyBatch() - Operation
     */
    public ArrayList<ContentProviderOperation> getUpdateOps() {
	// Builds updates against the stored row messageKey. A null message yields an empty list and a
	// failed putBodyContent yields null.
	ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

	if (message == null) {
	    EasLog.e("message is null!");
	    return ops;
	}
	message.readBodyFromFile();
	ContentValues cv = new ContentValues();
	if (!Util.putBodyContent(EasContext.getContext(), cv,
		message.htmlContent, message.textContent)) {
	    EasLog.e("Failed to save body");
	    return null;
	}

	// Set hasAttachment field
	// Update hasAttachment field for draft item
	if(mailbox.type == EasMailboxContent.FOLDER_TYPE_DEFAULT_DRAFTS && attachments !=null && attachments.size()>0){
		if(!TextUtils.isEmpty(attachments.get(0).clientId)){
		if(EasAttachment.isStandardAttachmentExists(messageKey)){
			message.hasAttachment = 1;
		}else{
			message.hasAttachment =0;
		}
		EasLog.d("getUpdateOps():  message.hasAttachment =" + message.hasAttachment);
		}
	}

	// 0th Update Message
	ContentProviderOperation.Builder b = ContentProviderOperation
		.newUpdate(EasMessage.CONTENT_URI.buildUpon()
			.appendPath(String.valueOf(messageKey)).build());
	// The message update goes to CONTENT_URI with messageKey appended as a path segment.
	ops.add(b.withValues(message.toUpdateContentValues(mFetchItem,mailbox))
		.build());

	// 1. Update Body
	Util.putValueIfNotZero(cv, "sourceMessageKey",
		message.sourceKey);
	if (!cv.keySet().isEmpty()) {
	    b = ContentProviderOperation
		    .newUpdate(EmailContent.Body.sLARGECONTENTURI);
	    // The body row is found by messageKey, since its own id is not known here.
	    ops.add(b.withSelection("messageKey" + "=?",
		    new String[] { Long.toString(messageKey) }).withValues(cv)
		    .build());
	}

	// 2.Udate attachments for draft item
	if(!mFetchItem && mailbox.type == EasMailboxContent.FOLDER_TYPE_DEFAULT_DRAFTS){
		// Update hasAttachment field for draft item
		if(message.hasAttachment !=-1 && attachments !=null && attachments.size()>0){ // update/insert attachment to DB
			EasLog.d("Total attachments in a draft mail : " + attachments.size());
			// Makes sure the delete of rows with originalAttachID 0 is queued once, just before
			// the first new insert. Example: attachments A (clientId "7"), B and C (no clientId)
			// give update _id=7, delete, insert B, insert C.
			boolean isWaitingDeleting =true;
			for (EasAttachment att : attachments) {
				// An attachment with a clientId updates only the location column of the row whose
				// _id equals that clientId.
				if(!TextUtils.isEmpty(att.clientId)){ // Updation from an existing attachment item
					EasLog.d("Updating attachment " + att.clientId);
					b = ContentProviderOperation.newUpdate(EasAttachment.CONTENT_URI);
					ops.add(b.withSelection("_id" + "=?", new String[]{att.clientId})
							.withValue("location", att.location)
							.build());
				}
				else{ // update from a new entry
					if(isWaitingDeleting){//delete all backupAttachments (waiting for updation)
						isWaitingDeleting =false;
						b = ContentProviderOperation.newDelete(EasAttachment.CONTENT_URI);
						ops.add(b.withSelection("messageKey" +"=? AND "+ "originalAttachID" +"=? ",new String[] {(Long.toString(messageKey)),(Long.toString(0))})
								.build());
					}
					EasLog.d("Inserting attachments to db");
					b = ContentProviderOperation.newInsert(EasAttachment.CONTENT_URI);
					// Update batches have no message insert to back-reference, so the known
					// messageKey is set directly.
					att.messageKey = messageKey;
					ops.add(b.withValues(att.toContentValues())
							  .build());
				}
		}
	 }else{ //Delete all attachments from the draft item
		// Reached when hasAttachment is -1 or there are no attachments; removes the message's
		// attachment rows whose originalAttachID is 0.
		EasLog.d("Delete all attachments from Db");
		b = ContentProviderOperation.newDelete(EasAttachment.CONTENT_URI);
		ops.add(b.withSelection("messageKey" +"=? AND "+ "originalAttachID" +"=? ",new String[] {(Long.toString(messageKey)),(Long.toString(0))})
				.build());
	 }
	}

	// Update irm info
	if (irmMessage != null && !TextUtils.isEmpty(irmMessage.templateId)) {
	    // The IRM row is replaced rather than updated. The delete is queued before the insert so
	    // the batch does not remove the new row.
	    b = ContentProviderOperation.newDelete(EasIrmMessage.CONTENT_URI);
	    ops.add(b
		    .withSelection(
			    "msgID" + "=?",
			    new String[] { Long.toString(messageKey) })
			    .build());

	    irmMessage.msgId = messageKey;
	    b = ContentProviderOperation.newInsert(EasIrmMessage.CONTENT_URI);
	    ops.add(b.withValues(irmMessage.toContentValues()).build());
	}

	return ops;
    }

    /**
     * Get message id, that matched serverId, from DB
     * 
     * @param accountId
     * @param mailboxId
     * @param serverId
     * @return - message id, or -1 if not found
     */
    public static long getMessageId(final int accountId, final int mailboxId,
	    final String serverId) {
	// Matches server id, account and mailbox together and takes the first row only. The result
	// stays -1 when nothing matches or the query throws, and the cursor is always closed.
	final String MSG_PROJECTION[] = { "_id" };
	final String selection = "syncServerId" + "=? AND "
		+ "accountKey" + "=? AND "
		+ "mailboxKey" + "=?";
	final String selectionArgs[] = { serverId,
		String.valueOf(accountId), String.valueOf(mailboxId) };

	Cursor c = null;
	long messageId = -1;
	try {
	    c = EasContext
		    .getContext()
		    .getContentResolver()
		    .query(EasMessage.CONTENT_URI, MSG_PROJECTION, selection,
			    selectionArgs, null);

	    if (c != null && c.moveToNext()) {
		messageId = c.getLong(0);
	    }

	} catch (SQLiteFullException sqlfe) {
	    EasLog.e("SQLiteFullException ", sqlfe);
	} catch (SQLiteException sqle) {
	    EasLog.e("SQLiteException ", sqle);
	} catch (SQLException e) {
	    EasLog.e(" SQLException ", e);
	} catch (Exception e) {
	    EasLog.e("Exception ", e);
	} finally {
	    Util.closeCursor(c);
	}

	return messageId;
    }

    /**
     * @param accountId
     * @param messageId
     * @return - a applyBatch() - Operation
     */
    public static ArrayList<ContentProviderOperation> getDeleteOps(
	    final int accountId, final long messageId) {

	// A messageId of -1 (the not-found value of getMessageId) gives an empty list. Otherwise one
	// delete is built on CONTENT_URI_DELETE with account and message ids as path segments.
	EasLog.d("Start - msgId = " + messageId);
	ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

	if (messageId != -1) {
	    ContentProviderOperation.Builder b = ContentProviderOperation
		    .newDelete(EasMessage.CONTENT_URI_DELETE.buildUpon()
			    .appendPath(String.valueOf(accountId))
			    .appendPath(String.valueOf(messageId)).build());
	    ops.add(b.build());
	}
	return ops;
    }

    /**
     * @return - a applyBatch() - Operation
     */
    public static ContentProviderOperation getDeleteByMailboxIdOp(int mailboxId) {
	// Selects every message whose mailboxKey equals the id; no account filter is applied.
	EasLog.d("Start - mailboxId = " + mailboxId);
	ContentProviderOperation.Builder deleteBuilder = ContentProviderOperation
		.newDelete(EasMessage.CONTENT_URI);
	deleteBuilder.withSelection("mailboxKey" + "=?",
		new String[] { Long.toString(mailboxId) });
	return deleteBuilder.build();
    }

    /**
     * @return - a applyBatch () - Operation
     */
    public static ContentProviderOperation getRestoreMailboxIdOpForResync(
	    int mailboxId) {
	// Reverses the add constructor's offset for resync. Example: mailboxId 12 selects mailboxKey
	// -112 and rewrites it to 12.
	EasLog.d("Start - mailboxId = " + mailboxId);
	ContentProviderOperation.Builder updateBuilder = ContentProviderOperation
		.newUpdate(EasMessage.CONTENT_URI);

	updateBuilder
	.withSelection(
		"mailboxKey" + "=?",
		new String[] { Long.toString(-100
			- mailboxId) });
	updateBuilder.withValue("mailboxKey",
		Long.toString(mailboxId));

	return updateBuilder.build();
    }

    /**
     * @return - a applyBatch() - Operation
     */
    public static ContentProviderOperation getUpdateServerIdOp(int accountId,
	    String orgServerId, String newServerId) {
	// Renames the server id on every row of that account still carrying orgServerId.
	ContentProviderOperation op = ContentProviderOperation
		.newUpdate(EasMessage.CONTENT_URI)
		.withValue("syncServerId", newServerId)
		.withSelection(
			"syncServerId" + " =? and "
				+ "accountKey" + " =?",
				new String[] { orgServerId, Integer.toString(accountId) })
				.build();
	return op;
    }

    /**
     * @return - a applyBatch() - Operation
     */
    public static ContentProviderOperation getUpdateMailboxKeyOp(int accountId,
	    String serverId, long newMailboxId) {
	// Moves every row of the account with this server id to newMailboxId.
	ContentProviderOperation op = ContentProviderOperation
		.newUpdate(EasMessage.CONTENT_URI)
		.withValue("mailboxKey", newMailboxId)
		.withSelection(
			"syncServerId" + " =? and "
				+ "accountKey" + " =?",
				new String[] { serverId, Integer.toString(accountId) })
				.build();
	return op;
    }

    /**
     * To use the framework functionality
     */
    public static void writeTo(final long messageId, OutputStream out,
	    boolean smartSend, boolean sendBcc) throws IOException,
	    MessagingException {

	// Restores the full message by id and writes it through Rfc2046Output with a null final
	// argument. IOException and MessagingException propagate to the caller.
	Rfc2046Output.writeTo(EasContext.getContext(),
		EasMessage.restoreEmailMessage(messageId), out, smartSend,
		sendBcc, null);
    }

    /**
     * Maps server ids to their local message ids
     * 
     * @param addList
     *            - server ids to look up
     * @param dupList
     *            - receives the server ids not found in the local db
     * @return - server id to message id of the items found
     */
    public static HashMap<String,Integer> getUpsyncItemsByList(final int accountId,
	    ArrayList<String> addList, ArrayList<String> dupList) {
	// Server ids with no local message are appended to the caller's dupList, which is changed in
	// place. Found ids map to the message id narrowed to int.
	HashMap<String,Integer> itemMap = new HashMap<String,Integer>();
	EasMessage msg;
	for (String serverId : addList) {
	    msg = EasMessage.restoreMessage(accountId, serverId);
	    if (msg.id == 0) { //if msg is not exist on local db then add it dupList ArrayList
		dupList.add(serverId);
		continue;
	    }
	    itemMap.put(serverId,(int)msg.id);
    }
	return itemMap;
}

    /**
     * Delete all the msgs located in a mailbox. (Usually used while resync
     * process)
     * 
     * @param accountId
     * @param mailboxId
     * @return -successful or not
     */
    public static boolean remAllMsgsByParentId(int accountId, int mailboxId) {
	// Builds the selection with accountKey quoted and mailboxKey bare. Returns true only when rows
	// were deleted; any exception gives false.
	EasLog.d("accId : " + String.valueOf(accountId) + ", mailboxId = "
		+ String.valueOf(mailboxId));
	// build select query for delete command
	StringBuilder sb = new StringBuilder();
	sb.append("accountKey").append("=\"").append(String.valueOf(accountId))
	.append("\" ").append("AND ").append("mailboxKey").append("=")
	.append(String.valueOf(mailboxId));

	int result = 0;
	try {
	    result = EasContext
		    .getContext()
		    .getContentResolver()
		    .delete(EasMessage.CONTENT_URI, sb.toString(), null);
	} catch (SQLiteFullException sqlfe) {
	    EasLog.e("SQLiteFullException ", sqlfe);
	} catch (SQLiteException sqle) {
	    EasLog.e("SQLiteException ", sqle);
	} catch (SQLException e) {
	    EasLog.e("SQLException ", e);
	} catch (Exception e) {
	    EasLog.e("Exception ", e);
	}
	EasLog.d("DeletedRowsNum : " + String.valueOf(result));
	return (result > 0);
    }

    /**
     * Get body string from a specified file, deleting the file afterwards
     * 
     * @param filePath
     *            - path of body file
     * @return - body string
     */
    public static String readFromFile(final String filePath) {
	// Reads the whole file with one read call into a buffer sized from the file length cast to
	// int. An empty file returns null, and so does an OutOfMemoryError.
	String bodyFromFile = null;
	File bodyTempFile = null;
	FileInputStream inputStream = null;
	try {
	    bodyTempFile = new File(filePath);
	    int length = (int) bodyTempFile.length();
	    byte[] bytes = new byte[length];
	    inputStream = new FileInputStream(bodyTempFile);

	    if (inputStream.read(bytes, 0, length) > 0) {
		// Decodes with the platform default charset, since no charset is given.
		bodyFromFile = new String(bytes);
	    }
	} catch (FileNotFoundException ex) {
	    EasLog.e("FileNotFoundException ", ex);
	} catch (IOException e) {
	    EasLog.e("IOException ", e);
	} catch (OutOfMemoryError e) {
	    EasLog.e("OutOfMemory!! - Body will not be saved", e);
	} finally {
	    if (inputStream != null) {
		try {
		    inputStream.close();
		} catch (IOException ex) {
		    EasLog.e("IOException ", ex);
		}
	    }
	    // The file is deleted in finally whether or not reading succeeded, so a body file can be
	    // consumed only once.
	    if (bodyTempFile != null) {
		bodyTempFile.delete();
	    }
	}
	return bodyFromFile;
    }

    /**
     * Re-keys the map from server id to local message id, keeping the values
     */
    public static HashMap<Long,String> convertMapSrvIdToMsgId(int accountId, HashMap<String,String> srvIdToServerIdMap){
	// Each key is replaced by the local message key from getMessageKey while the value is kept.
	// Server ids that resolve to the same key collapse into one entry.
	HashMap<Long,String> reflectMap = new HashMap<Long,String>();
	for(String serverId : srvIdToServerIdMap.keySet()){
	    reflectMap.put(EasMessage.getMessageKey(accountId, serverId), srvIdToServerIdMap.get(serverId) );
	}
	return reflectMap;
    }

    /**
     * Stops indicator
     */
    public static void stopIndicator(int mailboxId) {
	// Sends status 0 with error detail -1 for the mailbox; refreshMailList ends with the same
	// update.
	EasLog.d("Stop indicator - mailboxId = " + mailboxId);

	EmailServiceStatus
	.syncMailStatus(new SyncMailStatus.Builder(
		EasContext.getContext(), mailboxId,
		0).setErrorDetail(
			-1).build());
    }

    /**
     * Refresh mailbox list
     * 
     * @param mailboxId
     */
    public static void refreshMailList(int mailboxId) {
	// Sends status 1 and then status 0 for the mailbox, the same pair insertEmail and
	// stopIndicator send separately.
	EmailServiceStatus.syncMailStatus(new SyncMailStatus.Builder(
		EasContext.getContext(), mailboxId, 1)
		.setErrorDetail(-1).build());

	EmailServiceStatus.syncMailStatus(new SyncMailStatus.Builder(
		EasContext.getContext(), mailboxId, 0)
		.setErrorDetail(-1).build());
    }

}
