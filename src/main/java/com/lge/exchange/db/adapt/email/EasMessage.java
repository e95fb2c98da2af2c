/*
 * Maps Exchange ActiveSync message data onto rows of the email provider's message table and back.
 * Sync code fills the public fields, then toAddContentValues or toUpdateContentValues turn them,
 * through convertFlagStatus, setAddressFields, setSubjectFields and buildMeetingInfo, into
 * ContentValues that insert or update write through the ContentResolver of EasContext.
 * restoreMessage works the other way: it reads a row and its body row into a new object and
 * unpacks the status bits and meeting info into the same fields. The static helpers query rows,
 * patch status bits, delete rows or build ContentProviderOperations for batches. Nearly all of
 * them log and swallow database exceptions, returning -1, null or false instead.
 */
package com.lge.exchange.db.adapt.email;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import com.lge.android.emailcommon.internet.MimeUtility;
import com.lge.android.emailcommon.internet.Rfc2046Output;
import com.lge.android.emailcommon.mail.Address;
import com.lge.android.emailcommon.mail.MessagingException;
import com.lge.android.emailcommon.mail.PackedString;
import com.lge.android.emailcommon.provider.EmailContent;
import com.lge.android.emailcommon.utility.TextUtilities;
import com.lge.android.emailcommon.utility.Utility;
import com.lge.exchange.context.EasContext;
import com.lge.exchange.db.adapt.content.EasMailboxContent;
import com.lge.exchange.log.EasLog;
import com.lge.exchange.util.Util;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class EasMessage {

	public static final Uri CONTENT_URI = EmailContent.Message.CONTENT_URI;
	/**
	 * delete appends the account key and then the message key as path segments to this URI.
	 */
	public static final Uri CONTENT_URI_DELETE = EmailContent.Message.sCONTENT_URI_MESSAGE_ID_WITH_ACCOUNT_ID;
	public static final String[] CONTENT_PROJECTION = EmailContent.Message.CONTENT_PROJECTION;
	public static final String SERVER_ID = "syncServerId";
	public static final String SERVER_TIMESTAMP = "syncServerTimeStamp";
	public static final String MESSAGE_SIZE = "msgSize";
	public static final String TEXT_SIZE = "plainTextSize";
	public static final String HTML_SIZE = "htmlSize";
	// Message columns
	public static final String ID = "_id";
	public static final String TIMESTAMP = "timeStamp";
	public static final String SUBJECT = "subject";
	public static final String FLAG_LOADED = "flagLoaded";
	public static final String FLAGS = "flags";
	public static final String ACCOUNT_KEY = "accountKey";
	public static final String MAILBOX_KEY = "mailboxKey";
	public static final String FROM_LIST = "fromList";
	public static final String TO_LIST = "toList";
	public static final String CC_LIST = "ccList";
	public static final String REPLY_TO_LIST = "replyToList";
	public static final String BCC_LIST = "bccList";
	public static final String PREFIX_SUBJECT = "prefixSubject";
	public static final String FROM_ADDRESS = "fromAddress";
	public static final String TO_COUNT = "TOCount";
	public static final String LIMITED_TO = "limitedTo";
	public static final String CC_COUNT = "CCCount";
	public static final String DECODED_FROM = "decodedFrom";
	public static final String DECODED_TO = "decodedTo";
	public static final String DECODED_CC = "decodedCc";
	/**
	 * Bits of the messageStatus column; convertFlagStatus sets them from the sync fields, and
	 * restoreMessage reads them back into read, hasAttachment and flags.
	 */
	public static final int MESSAGE_STATUS_READ = 0x1;
	public static final int MESSAGE_STATUS_ATTACH = 0x10;
	public static final int MESSAGE_STATUS_DRAFT = 0x8000;
	public static final int MESSAGE_STATUS_REPLY = 0x1 << 12;
	public static final int MESSAGE_STATUS_FORWARD = 0x1 << 13;
	/**
	 * Complement of 0xC00000, which is MESSAGE_STATUS_COMPLETE (0x400000) together with
	 * MESSAGE_STATUS_FLAGGED (0x800000), so ANDing a status with it clears both follow-up bits and
	 * keeps every other bit.
	 */
	public static final int MESSAGE_STATUS_CLEAR = ~0xC00000;
	public static final int MESSAGE_STATUS_COMPLETE = 1 << 22;
	public static final int MESSAGE_STATUS_FLAGGED = 1 << 23;
	public static final int MESSAGE_STATUS_IRM = 0x20;
	public static final int MESSAGE_STATUS_SMS = 0x100;
	public static final String MESSAGE_STATUS = "messageStatus";
	public static final String SNIPPET = "snippet";
	public static final String PROTOCOL_SEARCH_INFO = "protocolSearchInfo";
	public static final String SEND_TYPE = "sendType";
	public static final String IS_SEARCH_RESULT = "searchIsSearchResult";
	public static final String PRIORITY = "priority";
	public static final String MEETING_INFO = "meetingInfo";
	public static final String MEETING_TYPE = "meetingRequest";
	// Keys of the packed meeting info
	public static final String MEETING_DTSTART = "DTSTART";
	public static final String MEETING_DTEND = "DTEND";
	public static final String MEETING_DTSTAMP = "DTSTAMP";
	public static final String MEETING_LOCATION = "LOC";
	public static final String MEETING_ORGANIZER_EMAIL = "ORGMAIL";
	public static final String MEETING_ALL_DAY = "ALLDAY";
	public static final String MEETING_TITLE = "TITLE";
	public static final String MEETING_UID = "UID";
	public static final String MEETING_SERVER_ID = "SERVERID";
	public static final String MEETING_NEW_DTSTART = "PNTSTART";
	public static final String MEETING_NEW_DTEND = "PNTEND";
	public static final String MEETING_SEQUENCE = "SEQUENCE";
	public static final String MEETING_RECURRENCE_ID = "RECURRENCE-ID";
	public static final String MEETING_RRULE = "RRULE";
	public static final String CONVERSATIONID = "EAS_ConversationId";
	// Message smime types
	public static final int SMIME_NONE = 0;
	public static final int SMIME_SIGNED_DATA = 1;
	public static final int SMIME_SIGNED_ENVELOPED_DATA = 2;
	public static final int SMIME_ENCRYPTED_DATA = 3;
	public static final int SMIME_SIGNED_ENCRYPTED_DATA = 4;
	public static final int SMIME_SIGNED_ENVELOPED_ENCRYPTED_DATA = 5;
	/**
	 * Column for smimeType, written unchanged by getContentsValue and read back by restoreMessage
	 * and getSmimeType.
	 */
	public static final String SMIME_TYPE = "SMimeType";
	// common EAS priority
	public static final int EAS_PRIORITY_LOW = 0;
	public static final int EAS_PRIORITY_NORMAL = 1;
	public static final int EAS_PRIORITY_HIGH = 2;
	// Email application priority
	public static final int MESSAGE_PRIORITY_NOT_PRESENT = 0;
	public static final int MESSAGE_PRIORITY_HIGH = 1;
	public static final int MESSAGE_PRIORITY_NORMAL = 3;
	public static final int MESSAGE_PRIORITY_LOW = 5;
	// set flag loaded
	public static final int FLAG_LOADED_UNLOADED = 0;
	public static final int FLAG_LOADED_COMPLETE = 1;
	public static final int FLAG_LOADED_TRUNCATED = 5;
	// Message column indexes
	public static final int ID_COLUMN = 0;
	public static final int SERVER_ID_COLUMN = 1;
	public static final int TIMESTAMP_COLUMN = 3;
	public static final int SUBJECT_COLUMN = 4;
	public static final int FROM_LIST_COLUMN = 11;
	public static final int ACCOUNT_KEY_COLUMN = 10;
	public static final int MAILBOX_KEY_COLUMN = 9;
	public static final int TO_LIST_COLUMN = 14;
	public static final int CC_LIST_COLUMN = 18;
	public static final int BCC_LIST_COLUMN = 20;
	public static final int MESSAGE_STATUS_COLUMN = 29;
	public static final int MESSAGE_SIZE_COLUMN = 27;
	public static final int REPLY_TO_LIST_COLUMN = 16;
	public static final int FLAGS_COLUMN = 7;
	public static final int FLAG_LOADED_COLUMN = 6;
	public static final int ORIGINAL_ID_COLUMN = 35;
	public static final int SEND_TYPE_COLUMN = 34;
	public static final int SEARCH_IS_SEARCHRESULT_COLUMN = 33;
	public static final int PRIORITY_COLUMN = 31;
	public static final int MEETING_INFO_COLUMN = 24;
	public static final int MEETING_TYPE_COLUMN = 32;
	/**
	 * Values of the MEETING_TYPE column; buildMeetingInfo writes no meeting info for
	 * MEETING_TYPE_NONE.
	 */
	public static final int MEETING_TYPE_NONE = 0;
	public static final int MEETING_TYPE_REQUEST = 1;
	public static final int MEETING_TYPE_CANCEL = 2;
	public static final int MEETING_TYPE_COUNTER = 7;
	public static final int MEETING_TYPE_DECLINE = 6;
	public static final int MEETING_TYPE_ACCEPT = 4;
	public static final int MEETING_TYPE_TENTATIVE = 5;
	public static final int CONVERSATION_ID_COLUMN = 38;
	public static final int SMIME_TYPE_COLUMN = 40;

	public long id;
	public String serverId;
	public String timeStamp;
	public String subject;
	public int mailboxKey;
	public int accountKey;
	public String fromList;
	public String toList;
	public String ccList;
	public String replyToList;
	public String bccList;
	public String fromAddress;
	public String prefixSubject;
	/**
	 * -1 marks a value the sync data did not supply: convertFlagStatus leaves the follow-up and
	 * reply/forward bits alone for flags and lastVerbExecuted of -1, and getContentsValue omits
	 * FLAG_LOADED when truncated is -1 and MESSAGE_SIZE when messageSize is -1.
	 */
	public int flags = -1;
	public int messageSize = -1;
	public int truncated = -1;
	public int read = -1;
	public int hasAttachment = -1;
	public int lastVerbExecuted = -1;
	public String htmlContent;
	public String textContent;
	/**
	 * Starting bit set for convertFlagStatus, which edits it in place; restoreMessage fills it
	 * from the stored row, so bits that no sync field covers are carried through to the next
	 * write. A value of -1 is reset to 0 first.
	 */
	public int messageStatus;
	public long sourceKey;
	public String mimeData;
	public int isIrmMsg = -1;
	public int isSms = -1;
	public long oriMsgKey;
	public int sendType;
	public int priority;
	public int meetingType;
	public String dtStart;
	public String dtEnd;
	public String dtStamp;
	public String location;
	public String organizerEmail;
	public int allday;
	public String uid;
	public String meetingTitle;
	public String newDtStart;
	public String newDtEnd;
	public String sequence;
	public String recurrenceId;
	public String calendarServerId;
	public String convId;
	public String parentServerId;
	public int smimeType;
	public String threadTopic;

	/**
	 * Values for a new row; the attachment bit is always rewritten from hasAttachment here.
	 */
	public ContentValues toAddContentValues(EasMailbox mailbox) {
		ContentValues cv = getContentsValue(false, false, mailbox);
		return cv;
	}

	/**
	 * Values for an existing row; the attachment bit is rewritten only in drafts, so elsewhere it
	 * stays as convertFlagStatus left it in messageStatus.
	 */
	public ContentValues toUpdateContentValues(boolean isFetchedItem, EasMailbox mailbox) {
		ContentValues cv = getContentsValue(true, isFetchedItem, mailbox);
		return cv;
	}

	/**
	 * Builds the column set shared by add and update: status bits first, then addresses, subject,
	 * snippet and body size, timestamps, load state, keys, meeting info, size, send type, priority
	 * and S/MIME type. Columns whose source field is -1 or empty are left out as noted below, so
	 * an update keeps the stored value for them.
	 */
	private ContentValues getContentsValue(boolean isUpdate, boolean isFetchedItem, EasMailbox mailbox) {
		ContentValues cv = new ContentValues();
		// convertFlagStatus must run first: the draft and attachment bits are added on top of the
		// status it returns.
		int messageStatus = convertFlagStatus();
		if (mailbox.type == EasMailboxContent.FOLDER_TYPE_DEFAULT_DRAFTS) {
			messageStatus |= (MESSAGE_STATUS_DRAFT);
		}
		// Adding a new email.
		// Update only when fetching a draft item from server.
		if (!isUpdate || (mailbox.type == EasMailboxContent.FOLDER_TYPE_DEFAULT_DRAFTS)) {
			// Runs for every insert, and on update only in the drafts mailbox.
			messageStatus = Util.setOrClearFlag(messageStatus, MESSAGE_STATUS_ATTACH,
					hasAttachment);
		}
		cv.put(MESSAGE_STATUS, messageStatus);
		setAddressFields(cv);
		setSubjectFields(cv);
		// Plain text wins over HTML: when textContent is non-empty, the snippet and TEXT_SIZE come
		// from it and HTML_SIZE is not written. HTML is used only when there is no text, and with
		// neither the snippet stays null.
		String snippet = null;
		if (!TextUtils.isEmpty(textContent)) {
			snippet = TextUtilities.makeSnippetFromPlainText(textContent);
			cv.put(TEXT_SIZE, textContent.length());
		} else if (!TextUtils.isEmpty(htmlContent)) {
			snippet = TextUtilities.makeSnippetFromHtmlText(htmlContent);
			cv.put(HTML_SIZE, htmlContent.length());
		}
		cv.put(SERVER_TIMESTAMP, System.currentTimeMillis());
		// The EAS date string in timeStamp becomes epoch millis; restoreMessage converts it back
		// with buildEmailDateTimeFromMillis.
		cv.put(TIMESTAMP, Util.parseEmailDateTimeToMillis(timeStamp));
		// truncated 1 stores FLAG_LOADED_TRUNCATED (5), 0 stores FLAG_LOADED_COMPLETE (1), and any
		// other value, such as the -1 default, leaves FLAG_LOADED out.
		if (truncated == 1) {
			cv.put(FLAG_LOADED, FLAG_LOADED_TRUNCATED);
		} else if (truncated == 0) {
			cv.put(FLAG_LOADED, FLAG_LOADED_COMPLETE);
		}
		cv.put(FLAGS, flags);
		cv.put(SERVER_ID, serverId);
		cv.put(MAILBOX_KEY, mailboxKey);
		// Rows synced into the mailbox whose server id is SEARCH, in any letter case, are marked
		// as search results; other rows get no IS_SEARCH_RESULT value at all.
		if ("SEARCH".equalsIgnoreCase(mailbox.serverId)) {
			cv.put(IS_SEARCH_RESULT, 1);
		}
		cv.put(ACCOUNT_KEY, accountKey);
		cv.put(MEETING_TYPE, meetingType);
		// buildMeetingInfo returns an empty string when the meeting type is none or there is no
		// start time.
		Util.putValueIfNotEmpty(cv, MEETING_INFO, buildMeetingInfo());
		// Drafts also keep an empty snippet.
		if (!TextUtils.isEmpty(snippet) ||
				(snippet != null && mailbox.type == EasMailboxContent.FOLDER_TYPE_DEFAULT_DRAFTS)) {
			// Reached with a non-empty snippet, or with an empty one in drafts; a null snippet,
			// meaning no text and no HTML, is never written.
			cv.put(SNIPPET, snippet);
		}
		if (messageSize != -1) {
			cv.put(MESSAGE_SIZE, messageSize);
		}
		cv.put(EasMessage.SEND_TYPE, sendType);
		// Example: EAS priority 2 is stored as 1, 1 as 3, 0 as 5, and an unknown value such as 7
		// as MESSAGE_PRIORITY_NOT_PRESENT (0).
		cv.put(PRIORITY, convertEasPriorityToEmail(priority));
		cv.put(SMIME_TYPE, smimeType);
		return cv;
	}

	/**
	 * A null or whitespace-only subject stores empty strings in both columns. SUBJECT holds the
	 * trimmed text, while PREFIX_SUBJECT is derived by Utility.removePrefixForSubject from the
	 * untrimmed subject.
	 */
	private void setSubjectFields(ContentValues cv) {
		if (!TextUtils.isEmpty(subject) && !TextUtils.isEmpty(subject.trim())) {
			cv.put(SUBJECT, subject.trim());
			cv.put(PREFIX_SUBJECT, Utility.removePrefixForSubject(subject));
		} else {
			cv.put(SUBJECT, "");
			cv.put(PREFIX_SUBJECT, "");
		}
	}

	/**
	 * Writes the raw lists and the columns derived from them: decoded display strings, the first
	 * From address, the To and Cc counts, and a To string that addressToString limits to 5
	 * entries. Cc and Bcc end up in packed form from Address.pack; BCC_LIST is put twice, and the
	 * packed value at the end replaces the raw one put first.
	 */
	private void setAddressFields(ContentValues cv) {
		cv.put(FROM_LIST, fromList);
		cv.put(TO_LIST, toList);
		cv.put(REPLY_TO_LIST, replyToList);
		cv.put(BCC_LIST, bccList);
		Address[] addrList = Address.parse(fromList);
		cv.put(DECODED_FROM, MimeUtility.addressToString(addrList));
		// An empty or unparsable From list stores an empty FROM_ADDRESS rather than leaving the
		// column out.
		if (addrList != null && addrList.length > 0) {
			cv.put(FROM_ADDRESS, addrList[0].getAddress());
		} else {
			cv.put(FROM_ADDRESS, "");
		}
		addrList = Address.parse(toList);
		cv.put(DECODED_TO, MimeUtility.addressToString(addrList));
		cv.put(TO_COUNT, addrList.length);
		cv.put(LIMITED_TO, MimeUtility.addressToString(addrList, 5));
		addrList = Address.parse(ccList);
		cv.put(CC_LIST, Address.pack(addrList));
		cv.put(DECODED_CC, MimeUtility.addressToString(addrList));
		cv.put(CC_COUNT, addrList.length);
		cv.put(BCC_LIST, Address.pack(Address.parse(bccList)));
	}

	/**
	 * Merges the sync fields into messageStatus and returns the result; the field itself changes
	 * too. Example, leaving aside the setOrClearFlag steps: starting from 0x1 with flags 2 and
	 * lastVerbExecuted 3, COMPLETE is cleared and FLAGGED set (0x800001), then REPLY is cleared
	 * and FORWARD set, giving 0x802001.
	 */
	private int convertFlagStatus() {
		EasLog.d("originalMessageKey BEFORE = " + messageStatus);
		if (messageStatus == -1) {
			this.messageStatus = 0;
		}
		EasLog.d("read " + read);
		EasLog.d("hasAttachment " + hasAttachment);
		EasLog.d("isIrmMsg " + isIrmMsg);
		EasLog.d("isSms " + isSms);
		EasLog.d("flags " + flags);
		EasLog.d("lastVerbExecuted " + lastVerbExecuted);
		messageStatus = Util.setOrClearFlag(messageStatus, MESSAGE_STATUS_READ, read);
		messageStatus = Util.setOrClearFlag(messageStatus, MESSAGE_STATUS_IRM, isIrmMsg);
		messageStatus = Util.setOrClearFlag(messageStatus, MESSAGE_STATUS_SMS, isSms);

		// flags 0 clears both follow-up bits, 1 marks complete and 2 marks flagged; each branch
		// clears the other bit, so at most one is set. Other values, such as the -1 default, keep
		// the bits as they were.
		if (flags == 0) {
			messageStatus &= ~MESSAGE_STATUS_FLAGGED;
			messageStatus &= ~MESSAGE_STATUS_COMPLETE;
		} else if (flags == 1) {
			messageStatus &= ~MESSAGE_STATUS_FLAGGED;
			messageStatus |= MESSAGE_STATUS_COMPLETE;
		} else if (flags == 2) {
			messageStatus &= ~MESSAGE_STATUS_COMPLETE;
			messageStatus |= MESSAGE_STATUS_FLAGGED;
		}

		// 1 and 2: replied, 3: forwarded
		if (lastVerbExecuted == 1
				|| lastVerbExecuted == 2) {
			// Reply and forward exclude each other: setting one clears the other, and any other
			// lastVerbExecuted value leaves both untouched.
			messageStatus &= ~MESSAGE_STATUS_FORWARD;
			messageStatus |= MESSAGE_STATUS_REPLY;
		} else if (lastVerbExecuted == 3) {
			messageStatus &= ~MESSAGE_STATUS_REPLY;
			messageStatus |= MESSAGE_STATUS_FORWARD;
		}

		EasLog.d("originalMessageKey AFTER = " + messageStatus);
		return messageStatus;
	}

	/**
	 * Returns the new row id parsed from the returned URI, or -1 when the provider returned null
	 * or an exception was caught and logged.
	 */
	public static long insert(ContentValues cv) {
		Uri uri = null;
		try {
			uri = EasContext.getContext().getContentResolver().insert(CONTENT_URI, cv);
		} catch (SQLiteFullException sqlfe) {
			EasLog.e("SQLiteFullException ", sqlfe);
		} catch (SQLiteException sqle) {
			EasLog.e("SQLiteException ", sqle);
		} catch (SQLException e) {
			EasLog.e("SQLException ", e);
		} catch (Exception e) {
			EasLog.e("Exception ", e);
		}
		return (uri != null) ? ContentUris.parseId(uri) : -1;
	}

	/**
	 * An id of 0 or below means the row is not stored yet, so the values are inserted instead, and
	 * success means a positive new id. Otherwise the target is CONTENT_URI/id and success means at
	 * least one row changed; caught exceptions give false.
	 */
	public static boolean update(long id, ContentValues cv) {
		if (id <= 0) {
			EasLog.e("id is less than 0");
			return (insert(cv) > 0 ? true : false);
		}
		Uri uri = CONTENT_URI.buildUpon().appendPath(String.valueOf(id))
				.build();
		int result = 0;
		try {
			result = EasContext.getContext().getContentResolver().update(uri, cv, null, null);
		} catch (SQLiteFullException sqlfe) {
			EasLog.e("SQLiteFullException ", sqlfe);
		} catch (SQLiteException sqle) {
			EasLog.e("SQLiteException ", sqle);
		} catch (SQLException e) {
			EasLog.e(" SQLException ", e);
		} catch (Exception e) {
			EasLog.e("Exception ", e);
		}
		return (result > 0 ? true : false);
	}

	/**
	 * Deletes one message by account key and message key; true only when the provider reports at
	 * least one deleted row.
	 */
	public static boolean delete(int accountKey, long messageKey) {
		Uri uri = CONTENT_URI_DELETE.buildUpon()
				.appendPath(String.valueOf(accountKey))
				.appendPath(String.valueOf(messageKey)).build();
		int rows = 0;
		try {
			rows = EasContext.getContext().getContentResolver().delete(uri, null, null);
		} catch (SQLiteFullException sqlfe) {
			EasLog.e("SQLiteFullException ", sqlfe);
		} catch (SQLiteException sqle) {
			EasLog.e("SQLiteException ", sqle);
		} catch (SQLException e) {
			EasLog.e("SQLException ", e);
		} catch (Exception e) {
			EasLog.e("Exception ", e);
		}
		return rows > 0;
	}

	/**
	 * Returns an open cursor over the full projection for one row id, or null on failure; the
	 * caller must close it, as restoreMessage(Cursor) does.
	 */
	public static Cursor getCursorByMsgKey(long messageKey) {
		Cursor c = null;
		try {
			c = EasContext.getContext().getContentResolver().query(CONTENT_URI,
					CONTENT_PROJECTION, ID + "=" + messageKey, null, null);
		} catch (SQLiteFullException sqlfe) {
			EasLog.e("SQLiteFullException ", sqlfe);
		} catch (SQLiteException sqle) {
			EasLog.e("SQLiteException ", sqle);
		} catch (SQLException e) {
			EasLog.e(" SQLException ", e);
		} catch (Exception e) {
			EasLog.e("Exception ", e);
		}
		return c;
	}

	public static EasMessage restoreMessage(long messageKey) {
		return restoreMessage(getCursorByMsgKey(messageKey));
	}

	/**
	 * Looks the row up by account and server id; serverId goes in as a bind argument through
	 * String.valueOf, so a null becomes the text "null".
	 */
	public static EasMessage restoreMessage(int accountKey, String serverId) {
		Cursor cursor = null;
		try {
			cursor = EasContext.getContext().getContentResolver().query(CONTENT_URI,
					CONTENT_PROJECTION, ACCOUNT_KEY + "=" + accountKey + " AND " + SERVER_ID
							+ "=?", new String[] { String.valueOf(serverId) }, null);
		} catch (SQLiteFullException sqlfe) {
			EasLog.e("SQLiteFullException ", sqlfe);
		} catch (SQLiteException sqle) {
			EasLog.e("SQLiteException ", sqle);
		} catch (SQLException e) {
			EasLog.e("SQLException ", e);
		} catch (Exception e) {
			EasLog.e("Exception ", e);
		}
		return restoreMessage(cursor);
	}

	/**
	 * Always returns a new object: when the cursor is null or empty, it keeps its defaults (id 0,
	 * flags -1), so callers test id to learn whether a row was found. Only the first row is read,
	 * and both the given cursor and the body cursor are closed in finally, even after an
	 * exception.
	 */
	private static EasMessage restoreMessage(Cursor cursor) {
		EasMessage message = new EasMessage();
		Cursor bodyCursor = null;
		try {
			if (cursor != null && cursor.moveToNext()) {
				message.id = cursor.getLong(ID_COLUMN);
				message.serverId = cursor.getString(SERVER_ID_COLUMN);
				message.timeStamp = Util.buildEmailDateTimeFromMillis(cursor
						.getLong(TIMESTAMP_COLUMN));
				message.subject = cursor.getString(SUBJECT_COLUMN);
				message.mailboxKey = cursor.getInt(MAILBOX_KEY_COLUMN);
				message.accountKey = cursor.getInt(ACCOUNT_KEY_COLUMN);
				message.fromList = cursor.getString(FROM_LIST_COLUMN);
				message.toList = cursor.getString(TO_LIST_COLUMN);
				message.ccList = cursor.getString(CC_LIST_COLUMN);
				message.bccList = cursor.getString(BCC_LIST_COLUMN);
				message.replyToList = cursor.getString(REPLY_TO_LIST_COLUMN);
				message.messageSize = cursor.getInt(MESSAGE_SIZE_COLUMN);
				message.sendType = cursor.getInt(SEND_TYPE_COLUMN);
				message.oriMsgKey = cursor.getLong(ORIGINAL_ID_COLUMN);
				// Stored priority 3 and 0 both read back as EAS normal (1), so a row holding
				// MESSAGE_PRIORITY_NOT_PRESENT is written as MESSAGE_PRIORITY_NORMAL on the next
				// update.
				message.priority = convertEmailPriorityToEas(cursor.getInt(PRIORITY_COLUMN));
				message.meetingType = cursor.getInt(MEETING_TYPE_COLUMN);
				message.smimeType = cursor.getInt(SMIME_TYPE_COLUMN);
				message.convId = cursor.getString(CONVERSATION_ID_COLUMN);
				message.messageStatus = cursor.getInt(MESSAGE_STATUS_COLUMN);
				// read, hasAttachment and flags are rebuilt from the stored bits, the inverse of
				// convertFlagStatus: FLAGGED gives flags 2, otherwise COMPLETE gives 1, otherwise
				// 0.
				message.read = (message.messageStatus & MESSAGE_STATUS_READ) == MESSAGE_STATUS_READ ? 1
						: 0;
				message.hasAttachment = (message.messageStatus & MESSAGE_STATUS_ATTACH) == MESSAGE_STATUS_ATTACH ? 1
						: 0;
				message.flags = ((message.messageStatus & MESSAGE_STATUS_FLAGGED) == MESSAGE_STATUS_FLAGGED) ? 2
						: ((message.messageStatus & MESSAGE_STATUS_COMPLETE) == MESSAGE_STATUS_COMPLETE) ? 1
								: 0;
				int loaded = cursor.getInt(FLAG_LOADED_COLUMN);
				// Example: FLAG_LOADED_TRUNCATED (5) gives truncated 1 and FLAG_LOADED_COMPLETE
				// (1) gives 0.
				message.truncated = ((loaded & 5) == 5) ? 1 : 0;
				String meetingInfo = cursor.getString(MEETING_INFO_COLUMN);
				if (!TextUtils.isEmpty(meetingInfo)) {
					message.unPackMeetingInfo(meetingInfo);
				}
				// Body text comes from EasBody's row for this message id; without one, htmlContent
				// and textContent stay null.
				bodyCursor = EasBody.getCursorByMsgKey(message.id);
				if (bodyCursor != null && bodyCursor.moveToNext()) {
					// body columns: 2 = html content, 3 = text content
					message.htmlContent = bodyCursor
							.getString(2);
					message.textContent = bodyCursor
							.getString(3);
				}
			} else {
				EasLog.w("cursor null");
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
			Util.closeCursor(cursor);
			Util.closeCursor(bodyCursor);
		}
		return message;
	}

	/**
	 * Loads the provider's own Message object for the row, the form that writeTo hands to
	 * Rfc2046Output.
	 */
	public static EmailContent.Message restoreEmailMessage(long messageKey) {
		return EmailContent.Message.restoreMessageWithId(EasContext.getContext(), messageKey);
	}

	/**
	 * Returns the _id of the first row for this account and server id, or -1 when none matches or
	 * an error is logged; deleteDuplicatedEmail takes -1 to mean no such row.
	 */
	public static long getMessageKey(int accountKey, String serverId) {
		Cursor cursor = null;
		try {
			cursor = EasContext.getContext().getContentResolver().query(CONTENT_URI,
					new String[] { ID },
					ACCOUNT_KEY + "=" + accountKey + " AND " + SERVER_ID
							+ "=?", new String[] { String.valueOf(serverId) }, null);
			if (cursor != null && cursor.moveToNext()) {
				return cursor.getLong(0);
			} else {
				EasLog.e("cursor error.");
				return -1;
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
			Util.closeCursor(cursor);
		}
		EasLog.e("Exception occured.");
		return -1;
	}

	/**
	 * Reverse of getMessageKey: the server id of one row of this account, or null when the row is
	 * missing or an error is logged.
	 */
	public static String getServerId(int accountKey, long messageKey) {
		Cursor cursor = null;
		try {
			cursor = EasContext.getContext().getContentResolver().query(CONTENT_URI,
					new String[] { SERVER_ID },
					ACCOUNT_KEY + "=" + accountKey + " AND " + ID + "="
							+ messageKey, null, null);
			if (cursor != null && cursor.moveToNext()) {
				return cursor.getString(0);
			} else {
				EasLog.e("cursor error.");
				return null;
			}
		} catch (SQLiteFullException sqlfe) {
			EasLog.e("SQLiteFullException ", sqlfe);
		} catch (SQLiteException sqle) {
			EasLog.e("SQLiteException ", sqle);
		} catch (SQLException e) {
			EasLog.e("SQLException ", e);
		} catch (Exception e) {
			EasLog.e("Exception ", e);
		} finally {
			Util.closeCursor(cursor);
		}
		EasLog.e("Exception occured.");
		return null;
	}

	public static int getMailboxKey(int accountKey, String serverId) {
		return getIntDataByServerId(accountKey, serverId, MAILBOX_KEY);
	}

	/**
	 * Delete records selected by the where clauses built from the ID list.
	 * 
	 * @param dbIdList
	 *            ArrayList contains values which are used for compare with key
	 *            column
	 */
	public static boolean deleteRecsWithoutKey(
			ArrayList<Integer> dbIdList) {
		ArrayList<ContentProviderOperation> opList =
				new ArrayList<ContentProviderOperation>();
		// The loop ends only when dbIdList is empty, so each makeWhereStringByIdList call must
		// shrink the list; every non-empty where clause it yields becomes one delete in the batch,
		// and the caller's list is left empty.
		while (dbIdList.size() > 0) {
			String where = Util.makeWhereStringByIdList(dbIdList, ID);
			if (!TextUtils.isEmpty(where)) {
				opList.add(ContentProviderOperation.newDelete(CONTENT_URI)
						.withSelection(where, null)
						.build());
			}
		}
		// All deletes are applied as one batch; false comes only from the two batch exceptions,
		// and opList is cleared in every case.
		try {
			EasContext.getContext().getContentResolver().applyBatch(
					EasEmail.AUTHORITY, opList);
		} catch (OperationApplicationException opE) {
			EasLog.e("OperationApplicationException ", opE);
			return false;
		} catch (RemoteException rE) {
			EasLog.e("RemoteException ", rE);
			return false;
		} finally {
			opList.clear();
		}
		EasLog.d("End");
		return true;
	}

	/**
	 * Reads the stored status, ORs the given bits into it and writes it back through update; false
	 * when the row is missing or an error is caught. Example: stored 0x1 with
	 * MESSAGE_STATUS_FORWARD (0x2000) becomes 0x2001.
	 */
	public static boolean updateStatus(int messageKey, int status) {

		Cursor c = null;
		try {
			c = EasContext.getContext().getContentResolver().query(CONTENT_URI,
					new String[] { MESSAGE_STATUS }, ID + "=" + messageKey, null, null);
			if (c != null && c.moveToFirst()) {
				int msgStatus = c.getInt(0);
				msgStatus |= status;
				ContentValues updatedStatus = new ContentValues();
				updatedStatus.put(MESSAGE_STATUS, msgStatus);
				return update(messageKey, updatedStatus);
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
		return false;
	}

	/**
	 * serverId here names a mailbox: every message in that mailbox that has a server id and lacks
	 * the draft bit gets MESSAGE_STATUS_DRAFT added, all in one batch. A mailbox with no such
	 * messages returns true, and a mailbox key of 0 is treated as not found.
	 */
	public static boolean updateStatusByServerId(int accountKey, String serverId) {
		EasLog.d("updateStatusByServerId() accountKey : " + accountKey + " serverId : " + serverId);
		int mailboxId = EasMailbox.getMailboxKey(accountKey, serverId);
		if (mailboxId == 0) {
			EasLog.e("invalid Mailbox id !!!!");
			return false;
		}
		// The selection skips rows with an empty server id and rows that already carry the draft
		// bit, tested with a bitwise AND in SQL.
		String selection =  MAILBOX_KEY + "=" + mailboxId +
				" AND " + SERVER_ID + " != \"\" AND "
				+ "(" + MESSAGE_STATUS + "&" + MESSAGE_STATUS_DRAFT + ")=0";
		Cursor c = null;
		ContentResolver cr = EasContext.getContext().getContentResolver();
		try {
			c = cr.query(CONTENT_URI, new String[] { ID, MESSAGE_STATUS },
					selection, null, null);
			if (c == null) {
				EasLog.e("cursor is null !!");
				return false;
			} else if (!c.moveToFirst()) {
				return true;
			}
			ArrayList<ContentProviderOperation> opList =
					new ArrayList<ContentProviderOperation>();
			EasLog.d("Server Draft Message count "  + c.getCount());
			do {
				long messageKey = c.getLong(0);
				int msgStatus = c.getInt(1);

				// Each update ORs into the value just read, so the row's other status bits are
				// kept.
				msgStatus |= MESSAGE_STATUS_DRAFT;
				opList.add(ContentProviderOperation.newUpdate(CONTENT_URI)
						.withValue(MESSAGE_STATUS, msgStatus)
						.withSelection(ID + "=?",
								new String[] { String.valueOf(messageKey) })
						.build());
			} while (c.moveToNext());

			if (!opList.isEmpty()) {
				cr.applyBatch(EmailContent.AUTHORITY, opList);
			}
		} catch (SQLiteFullException sqlfe) {
			EasLog.e("SQLiteFullException ", sqlfe);
			return false;
		} catch (SQLiteException sqle) {
			EasLog.e("SQLiteException ", sqle);
			return false;
		} catch (SQLException e) {
			EasLog.e(" SQLException ", e);
			return false;
		} catch (Exception e) {
			EasLog.e("Exception ", e);
			return false;
		} finally {
			Util.closeCursor(c);
		}
		return true;
	}

	public static int getStatus(int accountKey, String serverId) {
		return getIntDataByServerId(accountKey, serverId, MESSAGE_STATUS);
	}

	/**
	 * Clears the given bits from one row's status. Example: stored 0x2001 with status 0x2000
	 * becomes 0x1. Returns true once the update is issued, whatever row count it reports; false
	 * when the row is missing or an error is caught.
	 */
	public static boolean removeStatus(int messageKey, int status) {
		Cursor c = null;
		try {
			c = EasContext.getContext().getContentResolver().query(CONTENT_URI,
					new String[] { MESSAGE_STATUS }, ID + "=" + messageKey, null, null);
			if (c != null && c.moveToFirst()) {
				EasLog.d("Get status of message");
				int msgStatus = c.getInt(0);
				msgStatus &= ~status;
				ContentValues updatedStatus = new ContentValues();
				updatedStatus.put(MESSAGE_STATUS, msgStatus);
				EasContext.getContext().getContentResolver().update(CONTENT_URI,
						updatedStatus, ID + " =?",
						new String[] { Integer.toString(messageKey) });
				EasLog.d("Removed message status, " + msgStatus);
				return true;
			}
			EasLog.e("Failed to find matched record for [removeStatus]");
		} catch (SQLiteFullException sqlfe) {
			EasLog.e("SQLiteFullException ", sqlfe);
			return false;
		} catch (SQLiteException sqle) {
			EasLog.e("SQLiteException ", sqle);
			return false;
		} catch (SQLException e) {
			EasLog.e("SQLException ", e);
			return false;
		} catch (Exception e) {
			EasLog.e("Failed to access/write database [removeStatus]", e);
			return false;
		} finally {
			Util.closeCursor(c);
		}
		return false;
	}

	/**
	 * Like removeStatus, but matched by server id alone with no account filter: the status is read
	 * from the first matching row, and that one value is written to every row with this server id.
	 */
	public static boolean removeStatusByServerId(String serverId, int status) {
		Cursor c = null;
		try {
			c = EasContext.getContext().getContentResolver().query(CONTENT_URI,
					new String[] { MESSAGE_STATUS }, SERVER_ID +" =?",
					new String[] {serverId}, null);
			if (c != null && c.moveToFirst()) {
				EasLog.d("Get status of message");
				int msgStatus = c.getInt(0);
				msgStatus &= ~status;
				ContentValues updatedStatus = new ContentValues();
				updatedStatus.put(MESSAGE_STATUS, msgStatus);
				EasContext.getContext().getContentResolver().update(CONTENT_URI,
						updatedStatus, SERVER_ID + " =?",
						new String[] { serverId });
				EasLog.d("Removed message status, " + msgStatus);
				return true;
			}
			EasLog.e("Failed to find matched record for [removeStatusByServerId]");
		} catch (SQLiteFullException sqlfe) {
			EasLog.e("SQLiteFullException ", sqlfe);
			return false;
		} catch (SQLiteException sqle) {
			EasLog.e("SQLiteException ", sqle);
			return false;
		} catch (SQLException e) {
			EasLog.e("SQLException ", e);
			return false;
		} catch (Exception e) {
			EasLog.e("Failed to access/write database [removeStatusByServerId]", e);
			return false;
		} finally {
			Util.closeCursor(c);
		}
		return false;
	}

	public static int getMeetingType(int accountKey, String serverId) {
		return getIntDataByServerId(accountKey, serverId, MEETING_TYPE);
	}

	public static int getSmimeType(int accountKey, String serverId) {
		return getIntDataByServerId(accountKey, serverId, SMIME_TYPE);
	}

	/**
	 * Builds, without applying, an update that sets one row's server id; callers collect such
	 * operations for a batch.
	 */
	public static ContentProviderOperation getUpdateServerIdOp(int dbId,
			String newServerId) {
		ContentProviderOperation op =
				ContentProviderOperation.newUpdate(CONTENT_URI)
					.withValue(SERVER_ID, newServerId)
					.withSelection(ID + " =?",
					new String[] { String.valueOf(dbId) })
					.build();
		return op;
	}

	/**
	 * Builds, without applying, an update that moves every row of the account with this server id
	 * into mailboxKey.
	 */
	public static ContentProviderOperation getUpdateMailboxKeyOp(int accId,
			String serverId, long mailboxKey) {
		ContentProviderOperation op = ContentProviderOperation
				.newUpdate(CONTENT_URI)
				.withValue(MAILBOX_KEY, mailboxKey)
				.withSelection(SERVER_ID + " =? and " + ACCOUNT_KEY + " =?",
						new String[] { serverId, Integer.toString(accId) })
				.build();

		return op;
	}

	/**
	 * Serializes the stored message as MIME into out through Rfc2046Output; smartSend and sendBcc
	 * are passed on unchanged.
	 */
	public static void writeTo(long messageKey, OutputStream out, boolean smartSend,
			boolean sendBcc) throws IOException, MessagingException {
		Rfc2046Output.writeTo(EasContext.getContext(),
				restoreEmailMessage(messageKey), out, smartSend, sendBcc, null);
	}

	private static int convertEasPriorityToEmail(int priority) {
		int convertedPriority;
		switch (priority) {
		case EasMessage.EAS_PRIORITY_HIGH:
			convertedPriority = MESSAGE_PRIORITY_HIGH;
			break;
		case EasMessage.EAS_PRIORITY_NORMAL:
			convertedPriority = MESSAGE_PRIORITY_NORMAL;
			break;
		case EasMessage.EAS_PRIORITY_LOW:
			convertedPriority = MESSAGE_PRIORITY_LOW;
			break;
		default:
			convertedPriority = MESSAGE_PRIORITY_NOT_PRESENT;
			break;
		}
		return convertedPriority;
	}

	/**
	 * Not a strict inverse of convertEasPriorityToEmail: only HIGH and LOW map back, and every
	 * other value, including MESSAGE_PRIORITY_NOT_PRESENT, becomes EAS normal.
	 */
	private static int convertEmailPriorityToEas(int priority) {
		int convertedPriority;
		switch (priority) {
		case EasMessage.MESSAGE_PRIORITY_HIGH:
			convertedPriority = EasMessage.EAS_PRIORITY_HIGH;
			break;
		case EasMessage.MESSAGE_PRIORITY_LOW:
			convertedPriority = EasMessage.EAS_PRIORITY_LOW;
			break;
		default:
			convertedPriority = EasMessage.EAS_PRIORITY_NORMAL;
			break;
		}
		return convertedPriority;
	}

	/**
	 * Packs the meeting fields into one PackedString under the MEETING_ keys, with dates converted
	 * to calendar format; unPackMeetingInfo reverses this when a row is restored. A missing dtEnd
	 * defaults to dtStart, which also changes the field, and allday is stored as "1" only for the
	 * value 1, otherwise "0".
	 */
	private String buildMeetingInfo() {
		if (meetingType == MEETING_TYPE_NONE || TextUtils.isEmpty(dtStart)) {
			return "";
		}
		PackedString.Builder packedString = new PackedString.Builder();
		packedString.put(MEETING_DTSTAMP, Util.convertDateFormatToCalendar(dtStamp));
		packedString.put(MEETING_DTSTART, Util.convertDateFormatToCalendar(dtStart));

		if (dtEnd == null || dtEnd.equals("")) {
			dtEnd = dtStart;
		}
		packedString.put(MEETING_DTEND, Util.convertDateFormatToCalendar(dtEnd));
		packedString.put(MEETING_ORGANIZER_EMAIL, organizerEmail);
		packedString.put(MEETING_LOCATION, location);
		packedString.put(MEETING_UID, uid);
		packedString.put(MEETING_ALL_DAY, allday == 1 ? "1" : "0");
		packedString.put(MEETING_TITLE, meetingTitle);

		packedString.put(MEETING_NEW_DTSTART,
				Util.convertDateFormatToCalendar(newDtStart));
		packedString.put(MEETING_NEW_DTEND, Util.convertDateFormatToCalendar(newDtEnd));
		packedString.put(MEETING_RECURRENCE_ID,
				Util.convertDateFormatToCalendar(recurrenceId));
		packedString.put(MEETING_SERVER_ID, calendarServerId);
		packedString.put(MEETING_SEQUENCE, sequence);

		return packedString.toString();
	}

	/**
	 * Inverse of buildMeetingInfo: dates are converted back to the email format, and allday
	 * becomes 1 only for the exact text "1".
	 */
	private void unPackMeetingInfo(String meetingInfo) {
		PackedString packedString = new PackedString(meetingInfo);
		dtStamp = Util.convertDateFormatToEmail(packedString.get(MEETING_DTSTAMP));
		dtStart = Util.convertDateFormatToEmail(packedString.get(MEETING_DTSTART));
		dtEnd = Util.convertDateFormatToEmail(packedString.get(MEETING_DTEND));
		organizerEmail = packedString.get(MEETING_ORGANIZER_EMAIL);
		location = packedString.get(MEETING_LOCATION);
		uid = packedString.get(MEETING_UID);
		allday = "1".equals(packedString.get(MEETING_ALL_DAY)) ? 1 : 0;
		meetingTitle = packedString.get(MEETING_TITLE);

		newDtStart = Util.convertDateFormatToEmail(packedString.get(MEETING_NEW_DTSTART));
		newDtEnd = Util.convertDateFormatToEmail(packedString.get(MEETING_NEW_DTEND));
		recurrenceId = Util.convertDateFormatToEmail(packedString.get(MEETING_RECURRENCE_ID));
		calendarServerId = packedString.get(MEETING_SERVER_ID);
		sequence = packedString.get(MEETING_SEQUENCE);
	}

	/**
	 * Reads the int column named by field from the first row, in _id order, for this account and
	 * server id. Returns -1 when no row matches or an error is caught; getMailboxKey, getStatus,
	 * getMeetingType and getSmimeType pass that value on.
	 */
	private static int getIntDataByServerId(int accountKey, String serverId, String field) {
		String selection = ACCOUNT_KEY + "=" + accountKey + " AND " + SERVER_ID +
				"=?";
		Cursor c = null;
		try {
			c = EasContext.getContext().getContentResolver().query(CONTENT_URI,
					new String[] { field }, selection,
					new String[] { String.valueOf(serverId) }, ID);
			if (c != null && c.moveToFirst()) {
				return c.getInt(0);
			}
			EasLog.e("Did not match with selection{%s}", selection );
		} catch (SQLiteFullException sqlfe) {
			EasLog.e("SQLiteFullException ", sqlfe);
			return -1;
		} catch (SQLiteException sqle) {
			EasLog.e("SQLiteException ", sqle);
			return -1;
		} catch (SQLException e) {
			EasLog.e("SQLException ", e);
			return -1;
		} catch (Exception e) {
			EasLog.e("Failed to access %s field", field);
			EasLog.e(" Exception ", e);
			return -1;
		} finally {
			Util.closeCursor(c);
		}

		return -1;
	}

	/**
	 * Replaces only the first non-empty body field, checked in the order HTML, text, MIME, with
	 * what EasEmail.readFromFile returns for its current content; the other two stay as they are.
	 */
	public void readBodyFromFile() {
		if (!TextUtils.isEmpty(htmlContent)) {
			htmlContent = EasEmail.readFromFile(htmlContent);
		} else if (!TextUtils.isEmpty(textContent)) {
			textContent = EasEmail.readFromFile(textContent);
		} else if (!TextUtils.isEmpty(mimeData)) {
			mimeData = EasEmail.readFromFile(mimeData);
		}
	}

	/**
	 * Removes any row of the account that already holds this server id; only the first match
	 * returned by getMessageKey is deleted.
	 */
	public static void deleteDuplicatedEmail(int accountId, String serverId) {
		long dupMsgId = EasMessage.getMessageKey(accountId, serverId);
		if (dupMsgId != -1) {
			EasLog.d("Duplicated email!!(serverId = " + serverId + ") - remove previous one");
			EasMessage.delete(accountId, dupMsgId);
		}
	}
}
