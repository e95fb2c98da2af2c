/*
 * Reads the deleted-message rows of one account and prepares them for sync. getMsgDelList keeps
 * the rows of one mailbox, or rows that moveMap shows were moved out of it, and fills delList with
 * row id to syncServerId and deletedMsgId with the row ids. getMsgDelMap maps every serverId to
 * its mailboxKey with no mailbox filter. The two builders return provider operations that set
 * syncServerId by messageId or delete one row by _id.
 */
package com.lge.exchange.db.adapt.email;

import android.content.ContentProviderOperation;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;

import com.lge.android.emailcommon.provider.EmailContent;
import com.lge.exchange.context.EasContext;
import com.lge.exchange.log.EasLog;
import com.lge.exchange.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class MsgDelAdapt {
	public static final String AUTHORITY = EmailContent.AUTHORITY;
	public static final Uri CONTENT_URI = EmailContent.Message.DELETED_CONTENT_URI;
	
	/**
	 * Indices below follow this array's order.
	 */
	private static final String[] DEL_PROJECTION = new String[] {
		"_id", "syncServerId", "mailboxKey"};
	
	private static final int COLUMN_INDEX_ID = 0;
	private static final int COLUMN_INDEX_SERVER_ID = 1;
	private static final int COLUMN_INDEX_MAILBOX_KEY = 2;

	/**
	 * Returns true only after every row was walked; a null cursor or exception gives false, while
	 * entries added before an exception stay in the collections.
	 */
	public static boolean getMsgDelList(int accId, int mailboxId,
			HashMap<Integer, String> delList, ArrayList<Integer> deletedMsgId,
			HashMap<String, MsgMoveAdapt> moveMap) {

		boolean retVal = false;

		Cursor cursor = null;
		try {
			// Only the account is filtered in SQL; a row moved out of this mailbox must still
			// count by its source mailbox, which is checked per row below.
			String where = "accountKey = " + accId;

			cursor = EasContext.getContext().getContentResolver().query(
					CONTENT_URI, DEL_PROJECTION, where, null, null);
			if (cursor == null) {
				EasLog.d("There is no item to sync");
				return retVal;
			}
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) {
				// Same keep rule as for state changes: listed in moveMap with this mailbox as
				// source, or mailboxKey equal to this mailbox.
				if (moveMap.get(cursor.getString(COLUMN_INDEX_SERVER_ID)) != null
						&& mailboxId == moveMap.get(cursor.getString(COLUMN_INDEX_SERVER_ID)).srcMailboxId) {
					EasLog.d("Delete moved item - serverId "
							+ cursor.getString(COLUMN_INDEX_SERVER_ID));
				} else if (mailboxId == cursor.getInt(COLUMN_INDEX_MAILBOX_KEY)) {
				} else {
					// go to next item
					cursor.moveToNext();
					continue;
				}

				// Collect the deleted message data
				int id = cursor.getInt(COLUMN_INDEX_ID);
				String serverId = cursor
						.getString(COLUMN_INDEX_SERVER_ID);

				deletedMsgId.add(id);

				// Keyed by row id, so each row gives its own entry even when two rows share a
				// serverId; a null syncServerId is stored as null.
				delList.put(id, serverId);
				
				cursor.moveToNext();
			} // while
			retVal = true;
		} catch (SQLiteFullException sqlfe) {
			EasLog.e("SQLiteFullException ", sqlfe);
		} catch (SQLiteException sqle) {
			EasLog.e("SQLiteException ", sqle);
		} catch (android.database.SQLException e) {
			EasLog.e("SQLException ", e);
		} catch (Exception e) {
			EasLog.e("Exception ", e);
		} finally {
			Util.closeCursor(cursor);
		}

		EasLog.d("End - upsyncMap size = " + delList.size()
				+ ", delIdList size = " + deletedMsgId.size());
		return retVal;
	}

    /**
     * Build an operation that updates the serverId of a deleted message
     */
    public static ContentProviderOperation getUpdateServerIdOp(
    		long msgId, String serverId) {
    	// Selects by the messageId column, not _id, so every deleted row of that message receives
    	// the serverId.
    	ContentProviderOperation op = ContentProviderOperation.newUpdate(
    			CONTENT_URI).withValue("syncServerId", serverId)
                .withSelection("messageId =?", new String[]{Long.toString(msgId)})
                .build();
    	return op;
    }

    /**
     * Convert to delete Operation
     */
    public static ContentProviderOperation convertToDeleteOp(int id) {
    	// Removes one deleted-message row by its _id, the same ids collected in deletedMsgId.
    	ContentProviderOperation op = ContentProviderOperation.newDelete(
    			CONTENT_URI).withSelection("_id=?",
                new String[] {
                String.valueOf(id)
    	}).build();
    	return op;
    }

	/**
	 * Maps serverId to mailboxKey for every deleted row of the account; a repeated serverId keeps
	 * the last row's mailbox. Returns false on a null map, null cursor or exception, and true
	 * otherwise, even with no rows.
	 */
	public static boolean getMsgDelMap(int accountId,
			HashMap<String, Integer> deletedMap) {

		boolean ret = false;

		if (deletedMap == null) {
			EasLog.e("Error - Invalid param");
			return ret;
		}

		Cursor cursor = null;
		try {
			String where = "accountKey = " + accountId;

			cursor = EasContext.getContext().getContentResolver().query(
					CONTENT_URI, new String[] { "syncServerId", "mailboxKey"},
					where, null, null);
			if (cursor == null) {
				EasLog.d("There is no item to sync");
				return ret;
			}
			
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) {
				EasLog.d("Deleted msg serverId = " + cursor.getString(0));
				deletedMap.put(cursor.getString(0), cursor.getInt(1));
				cursor.moveToNext();
			}
		} catch (SQLiteFullException sqlfe) {
			EasLog.e("SQLiteFullException ", sqlfe);
			return ret;
		} catch (SQLiteException sqle) {
			EasLog.e("SQLiteException ", sqle);
			return ret;
		} catch (android.database.SQLException e) {
			EasLog.e("SQLException ", e);
			return ret;
		} catch (Exception e) {
			EasLog.e("Exception ", e);
			return ret;
		} finally {
			Util.closeCursor(cursor);
		}
		return true;
	}
}
