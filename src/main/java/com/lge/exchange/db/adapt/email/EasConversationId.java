/*
 * Keeps the table that maps conversation id strings to integer row keys, read and written through
 * the ContentResolver of the context that EasContext holds. Callers can load the whole table as a
 * map, look up one key, insert at once, or get an insert operation to apply later in a batch;
 * failures are logged and reported as -1 or an empty map.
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

import com.lge.android.emailcommon.provider.EASConversation;
import com.lge.exchange.context.EasContext;
import com.lge.exchange.log.EasLog;
import com.lge.exchange.util.Util;

import java.util.HashMap;

public class EasConversationId {

	public static final Uri CONTENT_URI = EASConversation.URI;
	public static final String[] PROJECTION = EASConversation.PROJECTION;

	public static final String ID = "_id";
	public static final String CONVERSATION_ID = "conversationId";

	/**
	 * Positions into PROJECTION; the map and lookup methods read the row id and string through
	 * them.
	 */
	public static final int ID_COLUMN = 0;
	public static final int CONVERSATION_ID_COLUMN = 1;

	public static final int NO_CONVID = -1;

	/**
	 * Builds a map from each stored conversation id string to its row key, read over the full
	 * table. If the same string appears on several rows, the row read last wins, since put
	 * replaces the earlier value; a failed query gives an empty map.
	 */
	public static HashMap<String, Integer> getAllConvIdKeyMap() {
		HashMap<String, Integer> convIdMap = new HashMap<String, Integer>();
		Cursor cursor = null;

		try {
			cursor = EasContext.getContext().getContentResolver()
					.query(CONTENT_URI, PROJECTION, null, null, null);

			if (cursor == null) {
				return convIdMap;
			}

			while (cursor.moveToNext()) {
				convIdMap.put(cursor.getString(CONVERSATION_ID_COLUMN), cursor.getInt(ID_COLUMN));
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

		return convIdMap;
	}

	/**
	 * Returns the row key of the stored conversation id equal to the argument, or -1 when none
	 * matches or the query fails. The loop keeps overwriting the result, so with two matching rows
	 * keyed 4 and 9 in cursor order, 9 is returned.
	 */
	public static int getConvIdKey(String convIdString) {
		int convIdKey = -1;
		Cursor cursor = null;
		try {
			cursor = EasContext
					.getContext()
					.getContentResolver()
					.query(CONTENT_URI, PROJECTION, CONVERSATION_ID + "=?",
							new String[] { String.valueOf(convIdString) }, null);

			if (cursor == null) {
				return convIdKey;
			}

			while (cursor.moveToNext()) {
				convIdKey = cursor.getInt(ID_COLUMN);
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

		return convIdKey;
	}

	/**
	 * Only builds the operation; nothing is written until a caller applies it, for example in a
	 * batch.
	 */
	public static ContentProviderOperation getInsertOp(String convId) {
		ContentProviderOperation insertOp = ContentProviderOperation
				.newInsert(CONTENT_URI).withValue(CONVERSATION_ID, convId)
				.build();
		return insertOp;
	}

	/**
	 * Inserts the string and returns the new row key narrowed to int, or NO_CONVID when the
	 * provider throws or returns no URI.
	 */
	public static int insertConvId(String convIdStr) {

		int convId = NO_CONVID;
		ContentValues cv = new ContentValues();

		cv.put(CONVERSATION_ID, convIdStr);

		Uri uri = null;
		try {
			uri = EasContext.getContext().getContentResolver()
					.insert(CONTENT_URI, cv);
		} catch (SQLiteFullException sqlfe) {
			EasLog.e("SQLiteFullException ", sqlfe);
		} catch (SQLiteException sqle) {
			EasLog.e("SQLiteException ", sqle);
		} catch (SQLException e) {
			EasLog.e("SQLException ", e);
		} catch (Exception e) {
			EasLog.e("Exception ", e);
		}

		if (uri != null) {
			convId = (int) ContentUris.parseId(uri);
		}

		return convId;
	}
}
