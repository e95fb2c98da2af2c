/*
 * Reads and writes message body rows of the email provider through the ContentResolver of the
 * context that EasContext holds, keyed either by row id or by the owning message's key. As in the
 * attachment adapter, update falls back to insert for ids of 0 or less, and every provider
 * exception is logged and turned into -1, false, 0 or null.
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

public class EasBody {

	public static final Uri CONTENT_URI = EmailContent.Body.CONTENT_URI;
	public static final String[] CONTENT_PROJECTION = EmailContent.Body.CONTENT_PROJECTION;

	public static final String MESSAGE_KEY = "messageKey";
	public static final String TEXT_CONTENT = "textContent";
	public static final String HTML_CONTENT = "htmlContent";
	public static final String SOURCE_MESSAGE_KEY = "sourceMessageKey";

	public static final String ID = "_id";
	/**
	 * Positions into CONTENT_PROJECTION; HTML comes before text, so the two must not be swapped
	 * when reading a cursor.
	 */
	public static final int ID_COLUMN = 0;
	public static final int MESSAGE_KEY_COLUMN = 1;
	public static final int HTML_CONTENT_COLUMN = 2;
	public static final int TEXT_CONTENT_COLUMN = 3;
	public static final int SOURCE_KEY_COLUMN = 4;

	/**
	 * Inserts a body row and returns its new id from the returned URI, or -1 when the provider
	 * throws or returns nothing; no check on the message key is made here.
	 */
	public static long insert(ContentValues cv) {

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
		long key = -1;
		if (uri != null) {
			key = ContentUris.parseId(uri);
		}
		return key;
	}

	/**
	 * Updates the body row with this id and returns true only if at least one row changed; an id
	 * of 0 or less inserts the values instead, and success then means a positive new id.
	 */
	public static boolean update(long id, ContentValues cv) {
		boolean ret = true;
		if (id <= 0) {
			EasLog.e("id is less than 0");
			long insertId = EasBody.insert(cv);
			if (insertId <= 0) {
				ret = false;
			}
		} else {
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
	 * Deletes the body rows of the message and returns true if any was removed, false both when
	 * none matched and when the provider threw.
	 */
	public static boolean delete(long messageKey) {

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

		if (deletedNum > 0) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Returns an open cursor over the message's body rows, or null on failure; the caller must
	 * close it.
	 */
	public static Cursor getCursorByMsgKey(long messageKey) {
		Cursor cursor = null;

		try {

			cursor = EasContext.getContext().getContentResolver()
					.query(CONTENT_URI, CONTENT_PROJECTION, MESSAGE_KEY + "=" + messageKey, null, null);

		} catch (SQLiteFullException sqlfe) {
			EasLog.e("SQLiteFullException ", sqlfe);
		} catch (SQLiteException sqle) {
			EasLog.e("SQLiteException ", sqle);
		} catch (SQLException e) {
			EasLog.e(" SQLException ", e);
		} catch (Exception e) {
			EasLog.e("Exception ", e);
		}

		return cursor;
	}

	/**
	 * Returns the row id of the first body row of the message, or 0 when there is none or the
	 * query fails; the cursor is closed in finally, also on the early return.
	 */
	public static int getId(long messageKey) {
		Cursor cursor = null;
		int id = 0;
		try {
			cursor = EasContext.getContext().getContentResolver()
					.query(CONTENT_URI, new String[] { ID }, MESSAGE_KEY + "=" + messageKey, null, null);
			if (cursor == null || !cursor.moveToFirst()) {
				return id;
			}

			id = cursor.getInt(0);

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
		return id;
	}

}
