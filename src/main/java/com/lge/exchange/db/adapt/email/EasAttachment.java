/*
 * Maps attachment rows of the email provider to EasAttachment objects and back, doing every read
 * and write through the ContentResolver of the context that EasContext holds. Writers build a
 * ContentValues with toContentValues and pass it to insert or update, and update falls back to
 * insert when it is given no valid row id. Readers query by message key, row id or file type, then
 * turn each row into an object with the private cursor reader, which reads fixed column positions
 * of CONTENT_PROJECTION. Provider exceptions are logged and swallowed, so callers see a failure
 * only as -1, false, 0, null or an empty list.
 */
package com.lge.exchange.db.adapt.email;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;

import com.lge.android.emailcommon.provider.EmailContent;
import com.lge.exchange.context.EasContext;
import com.lge.exchange.log.EasLog;
import com.lge.exchange.util.Util;

import java.util.ArrayList;

public class EasAttachment {

	public static final Uri CONTENT_URI = EmailContent.Attachment.CONTENT_URI;
	public static final Uri MESSAGE_KEY_URI = EmailContent.Attachment.MESSAGE_ID_URI;
	/**
	 * Values stored in the filetype column; restoreAttachmentsByType and
	 * isStandardAttachmentExists filter on them.
	 */
	public static final int FILE_TYPE_NONE = 0;
	public static final int FILE_TYPE_STANDARD = 1;
	public static final int FILE_TYPE_INLINE = 2;

	public static final String FILENAME = "fileName";
	public static final String MIME_TYPE = "mimeType";
	public static final String MIME_TYPE_CALENDAR = "text/calendar";
	public static final String SIZE = "size";
	public static final String CONTENT_ID = "contentId";
	public static final String MESSAGE_KEY = "messageKey";
	public static final String LOCATION = "location";
	public static final String ENCODING = "encoding";
	public static final String CONTENT_BYTES = "content_bytes";
	public static final String STATUS = "status";
	public static final String ACCOUNT_KEY = "accountKey";
	public static final String MARKED_FOR_DOWNLOAD = "markedForDownload";
	public static final String ORIGINAL_ATTACHID = "originalAttachID";
	public static final String FLAGS = "flags";
	public static final String FILE_TYPE = "filetype";

	public static final String ID = "_id";
	/**
	 * Positions into CONTENT_PROJECTION, read by restoreAttachment(Cursor); they must stay in step
	 * with that projection's column order, or every field is read from the wrong column.
	 */
	public static final int ID_COLUMN = 0;
	public static final int FILENAME_COLUMN = 1;
	public static final int MIME_TYPE_COLUMN = 2;
	public static final int SIZE_COLUMN = 3;
	public static final int CONTENT_ID_COLUMN = 4;
	public static final int CONTENT_URI_COLUMN = 5;
	public static final int MESSAGE_ID_COLUMN = 7;
	public static final int LOCATION_COLUMN = 8;
	public static final int ENCODING_COLUMN = 9;
	public static final int FLAGS_COLUMN = 10;
	public static final int CONTENT_BYTES_COLUMN = 11;
	public static final int ACCOUNT_KEY_COLUMN = 12;
	public static final int STATUS_COLUMN = 16;
	public static final int MARKED_FOR_DOWNLOAD_COLUMN = 17;
	public static final int FILE_TYPE_COLUMN = 19;

	public static final int FLAG_ICS_ALTERNATIVE_PART = 1;
	public static final String[] CONTENT_PROJECTION = EmailContent.Attachment.CONTENT_PROJECTION;
	/**
	 * Single-column projection used by getDeletedAttFileReference, which reads it at index 0.
	 */
	public static final String[] CONTENT_ATTDELETED_PROJECTION = { LOCATION };

	public static final int ATT_STATUS_PREPARE = 0;
	public static final int ATT_STATUS_DOWNLOADING = 1;
	public static final int ATT_STATUS_DOWNLOADED = 2;
	public static final int ATT_STATUS_UNKNOWN = 3;
	public static final int ATT_STATUS_COPYEND = 4;// to be not downloaded but
													// shared from as messageId

	public long id;
	public String clientId;
	public String fileName;
	public String mimeType;
	public long size;
	public String contentId;
	public long messageKey;
	public String location;
	public String encoding;
	public byte[] contentBytes;
	public int accountKey;
	public int flags;
	/**
	 * New objects start as ATT_STATUS_PREPARE, which toContentValues writes unless the caller
	 * changes it.
	 */
	public int status = ATT_STATUS_PREPARE;
	public int markedForDownload = 0;
	public int fileType;
	public String contentUri;

	/**
	 * Builds the values for an insert or update; the file name and MIME type pass through Util
	 * helpers rather than being copied as they are, while id, clientId and contentUri are never
	 * written. Calling this can change the object itself, because fileType may be rewritten below.
	 */
	public ContentValues toContentValues() {

		ContentValues values = new ContentValues();


		values.put(FILENAME, Util.getPlainFileName(fileName));
		values.put(MIME_TYPE, Util.getMimeTypeFromFileName(fileName, mimeType));
		values.put(SIZE, size);
		values.put(CONTENT_ID, contentId);
		values.put(MESSAGE_KEY, messageKey);
		values.put(LOCATION, location);
		values.put(ENCODING, encoding);
		values.put(FLAGS, flags);
		values.put(CONTENT_BYTES, contentBytes);
		values.put(ACCOUNT_KEY, accountKey);
		values.put(STATUS, status);

		values.put(MARKED_FOR_DOWNLOAD, markedForDownload);
		// Inline attachments that need conversion are stored as standard attachments
		if (fileType == FILE_TYPE_INLINE && Util.isFileTypeConversionNeeded(fileName)){
			EasLog.d("MimeType is not image so set as standard attachment");
			fileType = FILE_TYPE_STANDARD;
		}
		values.put(FILE_TYPE, fileType);
		// Always stored as 0 by this method.
		values.put(ORIGINAL_ATTACHID, 0);

		return values;
	}

	/**
	 * Inserts one attachment row and returns its new id, or -1 when the message key is missing or
	 * not positive, or when the provider throws or returns no URI. For example, values with
	 * messageKey 0 are refused before any provider call.
	 */
	public static long insert(ContentValues cv) {

		long key = -1;
		if (!cv.containsKey(MESSAGE_KEY) || (cv.getAsLong(MESSAGE_KEY) <= 0)) {
			EasLog.e("messageKey less than 0");
			return key;
		}
		Uri uri = null;
		try {

			uri = EasContext.getContext().getContentResolver()
					.insert(CONTENT_URI, cv);
		} catch (SQLiteFullException sqlfe) {
			EasLog.e("SQLiteFullException ", sqlfe);
		} catch (SQLiteException sqle) {
			EasLog.e("SQLiteException ", sqle);
		} catch (SQLException e) {
			EasLog.e(" SQLException ", e);
		} catch (Exception e) {
			EasLog.e("Exception ", e);
		}
		if (uri != null) {
			// The new row id is the last path segment of the URI the provider returns.
			key = ContentUris.parseId(uri);
		}
		return key;
	}

	/**
	 * Updates the row with this id and returns true only if at least one row changed. An id of 0
	 * or less means no row exists yet, so the same values are inserted instead; that path succeeds
	 * only when cv holds a positive messageKey, since insert refuses anything else.
	 */
	public static boolean update(long id, ContentValues cv) {
		boolean ret = true;
		if (id <= 0) {
			EasLog.e("id is less than 0");
			long insertId = EasAttachment.insert(cv);
			if (insertId <= 0) {
				ret = false;
			}
		} else {
			// Targets the single row by appending the id to the table URI, so no selection is
			// passed.
			Uri uri = CONTENT_URI.buildUpon().appendPath(String.valueOf(id))
					.build();

			int updatedNum = 0;
			try {

				updatedNum = EasContext.getContext().getContentResolver()
						.update(uri, cv, null, null);

			} catch (SQLiteFullException sqlfe) {
				EasLog.e("SQLiteFullException ", sqlfe);
			} catch (SQLiteException sqle) {
				EasLog.e("SQLiteException ", sqle);
			} catch (SQLException e) {
				EasLog.e("SQLException ", e);
			} catch (Exception e) {
				EasLog.e("Exception ", e);
			}

			if (updatedNum <= 0) {
				ret = false;
			}
		}
		return ret;
	}

	/**
	 * Deletes the rows of one message whose location equals the given text, returning true if any
	 * row was removed. The message key is put into the SQL text as a number, while location is a
	 * bound argument; String.valueOf turns a null location into the text "null", which does not
	 * match a SQL NULL.
	 */
	public static boolean delete(long messageKey, String location) {

		int deletedNum = 0;
		try {
			deletedNum = EasContext.getContext()
					.getContentResolver()
					.delete(CONTENT_URI,
							MESSAGE_KEY + "=" + messageKey + " and "
									+ LOCATION + "=?",
							new String[] { String.valueOf(location) });

		} catch (SQLiteFullException sqlfe) {
			EasLog.e("SQLiteFullException ", sqlfe);
		} catch (SQLiteException sqle) {
			EasLog.e("SQLiteException ", sqle);
		} catch (SQLException e) {
			EasLog.e("SQLException ", e);
		} catch (Exception e) {
			EasLog.e("Exception ", e);
		}

		if (deletedNum > 0) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Deletes every attachment row of the message and returns how many went, with 0 both when none
	 * matched and when the provider threw.
	 */
	public static int deleteAll(long messageKey) {

		int deletedNum = 0;
		try {
			deletedNum = EasContext.getContext().getContentResolver()
					.delete(CONTENT_URI, MESSAGE_KEY + "=" + messageKey, null);

		} catch (SQLiteFullException sqlfe) {
			EasLog.e("SQLiteFullException ", sqlfe);
		} catch (SQLiteException sqle) {
			EasLog.e("SQLiteException ", sqle);
		} catch (SQLException e) {
			EasLog.e("SQLException ", e);
		} catch (Exception e) {
			EasLog.e("Exception ", e);
		}

		return deletedNum;
	}

	/**
	 * Returns an open cursor over all columns of the message's attachments, or null on failure;
	 * the caller owns it and must close it.
	 */
	public static Cursor getCursorByMsgKey(long messageKey) {
		Cursor cursor = null;

		try {

			cursor = EasContext.getContext()
					.getContentResolver()
					.query(CONTENT_URI, CONTENT_PROJECTION,
							MESSAGE_KEY + "=" + messageKey, null, null);

		} catch (SQLiteFullException sqlfe) {
			EasLog.e("SQLiteFullException ", sqlfe);
		} catch (android.database.sqlite.SQLiteException sqle) {
			EasLog.e("SQLiteException ", sqle);
		} catch (SQLException e) {
			EasLog.e("SQLException ", e);
		} catch (Exception e) {
			EasLog.e("Exception ", e);
		}

		return cursor;
	}

	/**
	 * Looks up the contentUri column of one attachment row. Returns null when the row is missing
	 * or when reading or parsing throws; the cursor is closed in finally, even on the early
	 * return.
	 */
	public static Uri getContentUriByAttId(long attId) {
		final String[] ATTACHMENT_CONTENT_PROJECTION = { "contentUri" };

		Cursor cursor = null;
		Uri uri = null;
		try {
			cursor = EasContext.getContext().getContentResolver()
					.query(CONTENT_URI, ATTACHMENT_CONTENT_PROJECTION,
							EasAttachment.ID + "=" + attId, null, null);
			if (cursor == null || !cursor.moveToFirst()) {
				EasLog.e("Attachment does not exist!");
				return null;
			}

			uri = Uri.parse(cursor.getString(0));

		} catch (SQLiteFullException sqlfe) {
			EasLog.e("SQLiteFullException ", sqlfe);
		} catch (android.database.sqlite.SQLiteException sqle) {
			EasLog.e("SQLiteException ", sqle);
		} catch (SQLException e) {
			EasLog.e("SQLException ", e);
		} catch (Exception e) {
			EasLog.e("Exception ", e);
		} finally {
			Util.closeCursor(cursor);
		}

		return uri;
	}

	/**
	 * Returns an open cursor for the row with this id, or null on failure; the caller must close
	 * it.
	 */
	public static Cursor getCursorById(long id) {
		Cursor cursor = null;

		try {

			cursor = EasContext.getContext()
					.getContentResolver()
					.query(CONTENT_URI, CONTENT_PROJECTION, ID + "=" + id,
							null, null);

		} catch (SQLiteFullException sqlfe) {
			EasLog.e("SQLiteFullException ", sqlfe);
		} catch (SQLiteException sqle) {
			EasLog.e("SQLiteException ", sqle);
		} catch (SQLException e) {
			EasLog.e("SQLException ", e);
		} catch (Exception e) {
			EasLog.e("Exception ", e);
		}
		return cursor;
	}

	/**
	 * Takes ownership of the cursor: it is always closed here, even when it is empty or a read
	 * throws. An exception part way through leaves the list holding the rows read so far.
	 */
	private static ArrayList<EasAttachment> restoreAttachments(Cursor cursor) {
		ArrayList<EasAttachment> lstAttachment = new ArrayList<EasAttachment>();
		try {
			if (cursor == null) {
				return lstAttachment;
			}

			if (cursor.getCount() <= 0) {
				return lstAttachment;
			}
			// Starts from before the first row, so moveToNext visits every row in order.
			while (cursor.moveToNext()) {

				lstAttachment.add(restoreAttachment(cursor));
			}
		} catch (SQLiteFullException sqlfe) {
			EasLog.e("SQLiteFullException ", sqlfe);
		} catch (android.database.sqlite.SQLiteException sqle) {
			EasLog.e("SQLiteException ", sqle);
		} catch (SQLException e) {
			EasLog.e("SQLException ", e);
		} catch (Exception e) {
			EasLog.e("Exception ", e);
		} finally {
			Util.closeCursor(cursor);
		}
		return lstAttachment;
	}

	public static ArrayList<EasAttachment> restoreAttachments(long messageKey) {
		Cursor cursor = getCursorByMsgKey(messageKey);
		return restoreAttachments(cursor);
	}

	/**
	 * Deletes rows with markedForDownload 1 whose emlMessageId equals the key that EasMessage
	 * returns for this account and server id, and returns the count. A null server id returns 0
	 * without a lookup. Unlike the other methods, nothing here catches provider exceptions, so
	 * they reach the caller.
	 */
	public static int deleteDraftUpSyncAttachments(int accountKey,
			String messageServerId) {
		int deleteNum = 0;
		if (messageServerId == null) {
			return deleteNum;
		}
		long messageKey = EasMessage.getMessageKey(accountKey, messageServerId);
		deleteNum = EasContext
				.getContext()
				.getContentResolver()
				.delete(CONTENT_URI,
						MARKED_FOR_DOWNLOAD + "=1 AND emlMessageId="
								+ messageKey, null);
		return deleteNum;
	}

	/**
	 * Collects the location of each row with markedForDownload 1 for this message. It returns null
	 * when nothing matches or the query fails, otherwise an array with one entry per row; if a
	 * read throws part way, the rest of the array stays null.
	 */
	public static String[] getDeletedAttFileReference(long messageKey) {
		EasLog.d("In getDeletedAttFileReference ");
		final String SELECTION = MARKED_FOR_DOWNLOAD + "=1" + " AND "
				+ "emlMessageId=" + messageKey;
		String[] deletedAttFile = null;
		Cursor cursor = null;

		try {
			cursor = EasContext
					.getContext()
					.getContentResolver()
					.query(CONTENT_URI, CONTENT_ATTDELETED_PROJECTION,
							SELECTION, null, null);

			if (cursor == null || !cursor.moveToFirst()) {
				return null;
			}
			// The array is sized from the row count before the loop, so the loop fills exactly
			// getCount entries, for example three matching rows give indexes 0 to 2.
			deletedAttFile = new String[cursor.getCount()];

			int i = 0;
			while (!cursor.isAfterLast()) {
				deletedAttFile[i++] = cursor.getString(0);
				cursor.moveToNext();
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
		return deletedAttFile;
	}

	/**
	 * Selects the message's attachments whose filetype equals the given value, for example
	 * FILE_TYPE_STANDARD, and hands the cursor to restoreAttachments, which closes it; a failed
	 * query yields an empty list.
	 */
	public static ArrayList<EasAttachment> restoreAttachmentsByType(
			long messageKey, int fileType) {
		Cursor cursor = null;
		try {
			cursor = EasContext
					.getContext()
					.getContentResolver()
					.query(CONTENT_URI,
							CONTENT_PROJECTION,
							MESSAGE_KEY + "=" + messageKey + " AND "
									+ FILE_TYPE + "=" + fileType, null, null);

		} catch (SQLiteFullException sqlfe) {
			EasLog.e("SQLiteFullException ", sqlfe);
		} catch (android.database.sqlite.SQLiteException sqle) {
			EasLog.e("SQLiteException ", sqle);
		} catch (SQLException e) {
			EasLog.e("SQLException ", e);
		} catch (Exception e) {
			EasLog.e("Exception ", e);
		}

		return restoreAttachments(cursor);
	}

	/**
	 * Loads one attachment by id. When no row matches, it returns a new default object with id 0
	 * rather than null; null comes back only if reading the row throws.
	 */
	public static EasAttachment restoreAttachment(long id) {
		EasAttachment attach = null;
		Cursor cursor = null;

		try {
			cursor = EasAttachment.getCursorById(id);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToNext();
				attach = restoreAttachment(cursor);
			} else {
				attach = new EasAttachment();
			}

		} catch (Exception e) {
			EasLog.e("Exception ", e);
		} finally {

			Util.closeCursor(cursor);
		}

		return attach;
	}

	/**
	 * Reads the row the cursor is currently on without moving it, so the caller must position the
	 * cursor first; clientId is left unset.
	 */
	private static EasAttachment restoreAttachment(Cursor cursor) {

		EasAttachment attach = new EasAttachment();
		attach.id = cursor.getLong(ID_COLUMN);
		attach.fileName = cursor.getString(FILENAME_COLUMN);
		attach.mimeType = cursor.getString(MIME_TYPE_COLUMN);
		attach.size = cursor.getLong(SIZE_COLUMN);
		attach.contentId = cursor.getString(CONTENT_ID_COLUMN);
		attach.messageKey = cursor.getLong(MESSAGE_ID_COLUMN);
		attach.location = cursor.getString(LOCATION_COLUMN);
		attach.encoding = cursor.getString(ENCODING_COLUMN);
		attach.flags = cursor.getInt(FLAGS_COLUMN);
		attach.contentBytes = cursor.getBlob(CONTENT_BYTES_COLUMN);
		attach.accountKey = cursor.getInt(ACCOUNT_KEY_COLUMN);
		attach.status = cursor.getInt(STATUS_COLUMN);
		attach.markedForDownload = cursor.getInt(MARKED_FOR_DOWNLOAD_COLUMN);
		attach.fileType = cursor.getInt(FILE_TYPE_COLUMN);
		attach.contentUri = cursor.getString(CONTENT_URI_COLUMN);
		return attach;
	}

	public static EmailContent.Attachment restoreEmailAttachment(long id) {
		return EmailContent.Attachment.restoreAttachmentWithId(
				EasContext.getContext(), id);
	}

	/**
	 * Writes only the status column through update. Because update inserts when the id is 0 or
	 * less, and these values hold no messageKey, such a call always returns false without touching
	 * the table.
	 */
	public static boolean updateStatus(long id, int status) {
		ContentValues cv = new ContentValues();
		cv.put(STATUS, status);
		return update(id, cv);
	}

	/**
	 * Returns true when the message has at least one FILE_TYPE_STANDARD attachment; the list is
	 * loaded in full only to test its size.
	 */
	public static boolean isStandardAttachmentExists(long messageKey) {
		ArrayList<EasAttachment> lstAttachment = restoreAttachmentsByType(
				messageKey, EasAttachment.FILE_TYPE_STANDARD);

		if (lstAttachment.size() > 0) {
			lstAttachment.clear();
		} else {
			return false;
		}
		return true;
	}

}
