/*
 * Stores and reads queued message moves for an Exchange account through the MessageMove content
 * provider, one row per move holding message key, message server id, source and destination folder
 * keys and folder server ids, and a status. Instances carry one row: generateAddOp turns a filled
 * instance into an insert, and getMovedItems reads up to fifty pending rows into instances keyed
 * by message server id. While reading, it merges chained moves of the same message and drops pairs
 * that undo each other, deleting those rows through deleteRecsWithoutKey. The remaining static
 * methods change a row's status, server id or existence, either directly or as
 * ContentProviderOperations that the caller applies in a batch.
 */
package com.lge.exchange.db.adapt.email;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import com.lge.android.emailcommon.provider.EmailContent;
import com.lge.android.emailcommon.provider.MessageMove;
import com.lge.exchange.context.EasContext;
import com.lge.exchange.log.EasLog;
import com.lge.exchange.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Helper class to insert update item of MoveList.
 */
public class MsgMoveAdapt {

    public static final String ID = "_id"; // int
    public static final String MESSAGE_KEY = "messageKey";
    public static final String SERVER_ID = "messageServerId";
    public static final String ACCOUNT_KEY = "accountKey";
    public static final String STATUS = "status";
    public static final String SRC_FOLDER_KEY = "srcFolderKey";
    public static final String DST_FOLDER_KEY = "dstFolderKey";
    public static final String SRC_FOLDER_SERVER_ID = "srcFolderServerId";
    public static final String DST_FOLDER_SERVER_ID = "dstFolderServerId";


    public static final String AUTHORITY = EmailContent.AUTHORITY;

	public static final Uri CONTENT_URI = MessageMove.CONTENT_URI;

	/**
	 * Row states kept in the STATUS column; the query, update and reset methods below select or
	 * write rows by these values.
	 */
	static public final int STATUS_NONE = 0;
	static public final int STATUS_PROCESSING = 1;
	static public final int STATUS_FAILED = 2;

	/*
	 * Server is postProcessed that deletes or move ListItem at the Server.
	 * If succeeded, Client has to delete the records which has this status.
	 */
	static public final int STATUS_NEED_POSTPRECESS = 3;

	/**
	 * Caps how many rows one getMovedItems call reads, so a single pass handles at most fifty
	 * moves in ascending _id order.
	 */
	static public final int MOVE_LIMIT_COUNT = 50;

	///////////////////////////////////////////////////////////////////////////////////
	// interface ProjectionMoveQuery
	///////////////////////////////////////////////////////////////////////////////////
	private interface ProjectionMoveQuery {
		/**
		 * Column order here fixes the COLUMN_* indices below; adding or reordering a column needs
		 * both changed together. STATUS is not in the projection, so instances read by
		 * getMovedItems keep status 0.
		 */
		String[] PROJECTION = {
				ID, // 0
				MESSAGE_KEY, // 1
				SERVER_ID, // 2
				ACCOUNT_KEY, // 3
				SRC_FOLDER_KEY, // 4
				DST_FOLDER_KEY, // 5
				SRC_FOLDER_SERVER_ID, // 6
				DST_FOLDER_SERVER_ID, // 7
		};

		int COLUMN_ID = 0;
		int COLUMN_MESSAGE_KEY = 1;
		int COLUMN_SERVER_ID = 2;
		int COLUMN_ACCOUNT_ID = 3;
		int COLUMN_SRC_FOLDER_KEY = 4;
		int COLUMN_DST_FOLDER_KEY = 5;
		int COLUMN_SRC_FOLDER_SERVER_ID = 6;
		int COLUMN_DST_FOLDER_SERVER_ID = 7;
	}
	///////////////////////////////////////////////////////////////////////////////////

	///////////////////////////////////////////////////////////////////////////////////
	// field
	///////////////////////////////////////////////////////////////////////////////////
	public int id;
	public long msgKey;
	public String serverId;
	public int accountId;
	public long srcMailboxId;
	public long dstMailboxId;
	public int status;
	public String srcServerId;
	public String dstServerId;

	private static final String ACCOUNT_SELECT = ACCOUNT_KEY + "=?";
	private static final String ACCOUNT_AND_STATUS_SELECT = 
			ACCOUNT_SELECT + " AND " + STATUS + "=?";

	/**
	 * Returns a one-element list, so the caller can append it to a larger batch. The _id is
	 * dropped from the values, letting the provider assign a new row id instead of reusing
	 * this.id.
	 */
	public ArrayList<ContentProviderOperation> generateAddOp() {
		ArrayList<ContentProviderOperation> opList =
				new ArrayList<ContentProviderOperation>();

		    ContentValues cv = this.toContentValues();
			cv.remove(MsgMoveAdapt.ID);

			ContentProviderOperation op =
					ContentProviderOperation.newInsert(CONTENT_URI)
												.withValues(cv).build();
			opList.add(op);

		return opList;
	}

	/**
	 * Reads rows for accId with the given status and returns them keyed by message server id; each
	 * kept row's _id is appended to moveIdList, which the caller must pass in to get the ids back,
	 * since a null argument is replaced by a local list. Errors are logged and whatever was
	 * gathered so far is returned.
	 */
	public static HashMap<String, MsgMoveAdapt> getMovedItems(int accId,
			ArrayList<Integer> moveIdList,
			int status) {

		if (moveIdList == null)
			moveIdList = new ArrayList<Integer>();

		HashMap<String, MsgMoveAdapt> movesMap = new HashMap<String, MsgMoveAdapt>();
		ArrayList<Integer> revertedRecs = new ArrayList<Integer>();
		HashMap<String, ArrayList<Integer>> chainIds = new HashMap<String, ArrayList<Integer>>();

		Cursor c = null;

		try {
			c = EasContext.getContext().getContentResolver().query(
							CONTENT_URI,
							ProjectionMoveQuery.PROJECTION,
				            ACCOUNT_AND_STATUS_SELECT,
				            new String[]{String.valueOf(accId),
							             String.valueOf(status)},
							 ID 
							 + " ASC LIMIT " + MOVE_LIMIT_COUNT);
			if (c == null) {
		    	EasLog.d("There is no item to move");
				return movesMap;
			}

		    // Rows arrive in _id order, so a later row for the same server id is a later move of
		    // the same message.
		    while (c.moveToNext()) {

		    	MsgMoveAdapt moveItem = new MsgMoveAdapt();;

		    	moveItem.id = c.getInt(ProjectionMoveQuery.COLUMN_ID);
		    	moveItem.msgKey = c.getLong(ProjectionMoveQuery.COLUMN_MESSAGE_KEY);
		    	moveItem.serverId = c.getString(ProjectionMoveQuery.COLUMN_SERVER_ID);
		    	moveItem.accountId = c.getInt(ProjectionMoveQuery.COLUMN_ACCOUNT_ID);
		    	moveItem.srcMailboxId = c.getLong(ProjectionMoveQuery.COLUMN_SRC_FOLDER_KEY);
		    	moveItem.dstMailboxId = c.getLong(ProjectionMoveQuery.COLUMN_DST_FOLDER_KEY);
		    	moveItem.srcServerId = c.getString(ProjectionMoveQuery.COLUMN_SRC_FOLDER_SERVER_ID);
		    	moveItem.dstServerId = c.getString(ProjectionMoveQuery.COLUMN_DST_FOLDER_SERVER_ID);

		    	MsgMoveAdapt existingMove = movesMap.get(moveItem.serverId);

		    	if (existingMove != null) {
		    		// Reverted pair, e.g. row 5 moves server id A from folder X to Y and row 9
		    		// moves A from Y back to X; 9's destination X equals 5's source X, so both
		    		// rows are queued for deletion and A leaves the map. If a third row then moves
		    		// A again, it starts a fresh entry.
		    		if (moveItem.dstServerId.equals(existingMove.srcServerId)) {

			    		// remove reverted moves 
		    			revertedRecs.add(moveItem.id);
		    			revertedRecs.addAll(chainIds.remove(existingMove.serverId));

		    			EasLog.d("Ignore reverted items - serverId = " + existingMove.serverId);

		    			movesMap.remove(existingMove.serverId);
		    			moveIdList.removeAll(revertedRecs);

		    			continue;
		    		} else {
		    			// Chained move, e.g. X to Y then Y to Z: the kept item takes the first
		    			// source X so one move X to Z is sent. The earlier row's _id remains in
		    			// moveIdList alongside the new one.
		    			moveItem.srcServerId = existingMove.srcServerId;
		    		}
		    	}

		    	movesMap.put(moveItem.serverId, moveItem);
    			moveIdList.add(Integer.valueOf(moveItem.id));
		    	if (!chainIds.containsKey(moveItem.serverId))
		    		chainIds.put(moveItem.serverId, new ArrayList<Integer>());
		    	chainIds.get(moveItem.serverId).add(Integer.valueOf(moveItem.id));

		    	EasLog.d("ServerId = " + moveItem.serverId + ", from : " + moveItem.srcServerId
		    			+ ", To : " + moveItem.dstServerId);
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
			Util.closeCursor(c);
		}

		// Runs after the cursor is closed, deleting every row of the reverted pairs found above;
		// with an empty list the batch holds no operations.
		deleteRecsWithoutKey(revertedRecs);

		return movesMap;
	}

	/**
	 * Appends to the two lists the _id and message key of every row of accId whose destination
	 * folder server id is parentId and whose status is post-process or failed. Always returns
	 * true, also when the query fails or finds nothing.
	 */
	public static boolean getMovedRecsToDel(
			int accId, String parentId,
			ArrayList<Integer> msgIdList, ArrayList<Integer> moveIdList) {

		StringBuilder where = new StringBuilder();

		EasLog.d("Start - parentId = " + parentId);

		where.append(MsgMoveAdapt.ACCOUNT_KEY + "=" + accId)
		      .append(" AND ")
		      .append(MsgMoveAdapt.DST_FOLDER_SERVER_ID)
		      .append("=? AND (")
		      .append(MsgMoveAdapt.STATUS + "=" + STATUS_NEED_POSTPRECESS)
		      .append(" OR ")
		      .append(MsgMoveAdapt.STATUS + "=" + STATUS_FAILED)
		      .append(")");

		Cursor c = null;

		try {
			c = EasContext.getContext().getContentResolver().query(
					MsgMoveAdapt.CONTENT_URI,
					new String[] {MsgMoveAdapt.ID, MsgMoveAdapt.MESSAGE_KEY},
		            where.toString(), new String[] {String.valueOf(parentId)}, null);

			if (c == null) {
		    	EasLog.d("There is no item to delete");
				return true;
			}

		    while (c.moveToNext()) {
		    	moveIdList.add(c.getInt(0));
		    	msgIdList.add(c.getInt(1));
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

		EasLog.d("End - size = " + msgIdList.size());

		return true;
	}

	/**
	 * Sets status on every row of accId whose message server id is in serverIdList; three ids give
	 * the clause IN (?,?,?) with the ids as arguments. Returns true only when at least one row
	 * changed. Exceptions from the update are not caught here.
	 */
	public static boolean updateStatusByServerIdList(int accId,
			ArrayList<String> serverIdList, int status) {

		ContentValues cv = new ContentValues();
		int count = 0;

		cv.put(STATUS, status);

		String dbs = serverIdList.toString();
		EasLog.d(dbs);

		String[] serverIdSelectionArgs = new String[serverIdList.size()];
		StringBuilder inClause = new StringBuilder();

		for (int index = 0; index < serverIdSelectionArgs.length; index++) {
			serverIdSelectionArgs[index] = serverIdList.get(index);
			// one placeholder per server id
			inClause.append(index == 0 ? "?" : ",?");
		}

		count = EasContext.getContext().getContentResolver().update(
				MsgMoveAdapt.CONTENT_URI,
				cv,
				MsgMoveAdapt.ACCOUNT_KEY + " = " + String.valueOf(accId)
				+ " AND " + MsgMoveAdapt.SERVER_ID + " IN (" + inClause + ")",
				serverIdSelectionArgs);
		return count > 0;
	}

	/**
	 * Sets every row of accId whose destination folder server id equals serverId back to
	 * STATUS_NONE. Returns false both when nothing matched and when the update threw, since count
	 * then stays 0.
	 */
	public static boolean resetStatusByDstBoxServerId(int accId, String serverId) {

		ContentValues cv = new ContentValues();
		cv.put(MsgMoveAdapt.STATUS, STATUS_NONE);

	    int count = 0;

		try {
			count = EasContext.getContext().getContentResolver().update(
					MsgMoveAdapt.CONTENT_URI,
					cv,
					MsgMoveAdapt.ACCOUNT_KEY + " =? "
					+ " AND " + MsgMoveAdapt.DST_FOLDER_SERVER_ID + " =? ",
					new String[] {String.valueOf(accId), serverId});

		} catch (SQLiteFullException sqlfe) {
			EasLog.e("SQLiteFullException ", sqlfe);
		} catch (SQLiteException sqle) {
			EasLog.e("SQLiteException ", sqle);
		} catch (SQLException e) {
			EasLog.e(" SQLException ", e);
		} catch (Exception e) {
			EasLog.e("Exception ", e);
		}

		return count > 0;
	}

	/**
	 * Builds delete operations from dbIdList with Util.makeWhereStringByIdList and applies them in
	 * one batch. Returns false on OperationApplicationException or RemoteException; any other
	 * exception is logged and the method still returns true.
	 */
	public static boolean deleteRecsWithoutKey(ArrayList<Integer> dbIdList) {

		ArrayList<ContentProviderOperation> opList =
				new ArrayList<ContentProviderOperation>();

		while (dbIdList.size() > 0) {
			String where = Util.makeWhereStringByIdList(dbIdList, MsgMoveAdapt.ID);

			if (!TextUtils.isEmpty(where)) {
				opList.add(ContentProviderOperation.newDelete(CONTENT_URI)
						.withSelection(where, null)
						.build());
			}
		}

		try {
			EasContext.getContext().getContentResolver()
									  .applyBatch(AUTHORITY, opList);
		} catch (OperationApplicationException opE) {
			EasLog.e("OperationApplicationException ", opE);
			return false;
		} catch (RemoteException rE) {
			EasLog.e("RemoteException ", rE);
			return false;
		} catch (Exception e) {
			EasLog.e("Exception ", e);
		} finally {
			opList.clear();
		}

		EasLog.d("End");

		return true;
	}


	///////////////////////////////////////////////////////////////////////////////////
	// ContentProviderOperation
	///////////////////////////////////////////////////////////////////////////////////
	public static ContentProviderOperation convertToUpdateOp(int dbId,
			ContentValues cv) {

		return ContentProviderOperation
				.newUpdate(CONTENT_URI)
				.withValues(cv)
				.withSelection(
						MsgMoveAdapt.ID + " =? ",
						new String[] { String.valueOf(dbId) }).build();
	}

	/**
	 * Matches rows with this message server id only while they are in STATUS_PROCESSING, so rows
	 * in other states are left untouched.
	 */
	public static ContentProviderOperation convertToUpdateOp(
			String serverId,
			ContentValues cv) {

		return ContentProviderOperation
				.newUpdate(CONTENT_URI)
				.withValues(cv)
				.withSelection(
						MsgMoveAdapt.SERVER_ID + " =? " 
						+ " AND "
						+ MsgMoveAdapt.STATUS + " =? ",
						new String[] {
								serverId, String.valueOf(STATUS_PROCESSING)})
				.build();
	}

	/**
	 * Delete of the single row with this _id, for the caller to apply in a batch.
	 */
	public static ContentProviderOperation convertToDeleteOp(int dbId) {

		return ContentProviderOperation.newDelete(CONTENT_URI)
				.withSelection(MsgMoveAdapt.ID + "=?",
				new String[] { String.valueOf(dbId) })
				.build();
	}

	/**
	 * Rewrites the message server id on every move row of this message key, so queued moves follow
	 * the message's new server id.
	 */
	public static ContentProviderOperation getUpdateServerIdOp(long msgId,
			String newServerId) {

		ContentProviderOperation op = ContentProviderOperation
				.newUpdate(CONTENT_URI)
				.withValue(SERVER_ID, newServerId)
				.withSelection(MESSAGE_KEY + " =?",
						new String[] { Long.toString(msgId) })
				.build();

		return op;
	}

	/**
	 * Includes _id; generateAddOp removes it before inserting.
	 */
	private ContentValues toContentValues() {
		ContentValues cv = new ContentValues();

	    cv.put(ID, this.id);
	    cv.put(MESSAGE_KEY, this.msgKey);
	    cv.put(SERVER_ID, this.serverId);
	    cv.put(ACCOUNT_KEY, this.accountId);
	    cv.put(STATUS, this.status);
	    cv.put(SRC_FOLDER_KEY, this.srcMailboxId);
	    cv.put(DST_FOLDER_KEY, this.dstMailboxId);
	    cv.put(SRC_FOLDER_SERVER_ID, this.srcServerId);
	    cv.put(DST_FOLDER_SERVER_ID, this.dstServerId);

		return cv;
	}

}
