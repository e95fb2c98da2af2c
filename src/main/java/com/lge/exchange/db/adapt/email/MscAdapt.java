/*
 * Reads the pending message state change rows of one account and turns them into sync inputs. The
 * first getMscItems keeps the rows of one mailbox, or rows that moveMap shows were moved out of
 * it. It resolves UNCHANGED read and favorite values from an earlier entry for the same message or
 * from the old columns. It then sorts each message into addEmailMap (no serverId yet, so it gets a
 * temporary one) or changeMap, and records every consumed row id in mscIdArr. The second overload
 * only maps server ids to mailbox keys, and the two static builders produce provider operations
 * that set serverId by message key or delete one row by id.
 */
package com.lge.exchange.db.adapt.email;

import android.content.ContentProviderOperation;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;

import com.lge.android.emailcommon.provider.EmailContent;
import com.lge.android.emailcommon.provider.MessageStateChange;
import com.lge.exchange.context.EasContext;
import com.lge.exchange.log.EasLog;
import com.lge.exchange.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class MscAdapt {
	public static final Uri CONTENT_URI = MessageStateChange.CONTENT_URI;
	
	public static final String AUTHORITY = EmailContent.AUTHORITY;

	/**
	 * Stored in NEW_FLAG_READ or NEW_FLAG_FAVORITE when the row did not change that value;
	 * getMscItems then fills the value from another source.
	 */
	public static final int UNCHANGED = -1;

	public static final String ID = "_id";
	public static final String MESSAGE_KEY = "messageKey";
	public static final String SERVER_ID = "messageServerId";
	public static final String ACCOUNT_KEY = "accountKey";
	public static final String OLD_FLAG_READ = "oldFlagRead";
	public static final String NEW_FLAG_READ = "newFlagRead";
	public static final String OLD_FLAG_FAVORITE = "oldFlagFavorite";
	public static final String NEW_FLAG_FAVORITE = "newFlagFavorite";
	public static final String MAILBOX_KEY = "mailboxKey";
	
	/**
	 * Positions of the columns in CONTENT_PROJECTION; they must stay in the same order as that
	 * array.
	 */
	public static final int COLUMN_ID = 0;
	public static final int COLUMN_MESSAGE_KEY = 1;
	public static final int COLUMN_SERVER_ID = 2;
	public static final int COLUMN_ACCOUNT_KEY = 3;
	public static final int COLUMN_OLD_FLAG_READ = 4;
	public static final int COLUMN_NEW_FLAG_READ = 5;
	public static final int COLUMN_OLD_FLAG_FAVORITE = 6;
	public static final int COLUMN_NEW_FLAG_FAVORITE = 7;
	public static final int COLUMN_MAILBOX_KEY = 8;

	public static final String CONTENT_PROJECTION[] = { ID, MESSAGE_KEY,
			SERVER_ID, ACCOUNT_KEY, OLD_FLAG_READ, NEW_FLAG_READ,
			OLD_FLAG_FAVORITE, NEW_FLAG_FAVORITE, MAILBOX_KEY };

	public int id;
	public int accId;
	public int msgId;
	public int mailboxId;

	public int read;

	/**
	 * Holds the favorite state; after convertFlagStatusToEasForm it is 0, 1 or 2 when the raw
	 * value was 0 or had bit 0x400000 or 0x800000 set.
	 */
	public int flag;
	/**
	 * Both completion strings are set only by convertFlagStatusToEasForm or copied from an earlier
	 * entry of the same message.
	 */
	public String completeTime;
	public String dateCompleted;
	public String serverId;

	/**
	 * Instances are only created inside getMscItems.
	 */
	private MscAdapt() {
	}

	/**
	 * Returns true only when the whole cursor was walked; a null cursor or any exception gives
	 * false, though the collections keep entries added before the failure. Entries already in
	 * changeMap on entry act as the earlier state of a message, since the map is both read and
	 * written.
	 */
	public static boolean getMscItems(int accountId, int mailboxId,
			HashMap<String, Integer> addEmailMap,
			SparseArray<MscAdapt> changeMap, ArrayList<Integer> mscIdArr,
			HashMap<String, MsgMoveAdapt> moveMap) {

		boolean ret = false;
		ArrayList<Integer> addModMsgId = new ArrayList<Integer>(); // ids of added messages

		if (addEmailMap == null || changeMap == null || mscIdArr == null) {
			EasLog.e("Error - Invalid param!!");
			return ret;
		}

		Cursor cursor = null;
		try {
			// Only the account is filtered in SQL; the mailbox is checked per row because a moved
			// item must match by its source mailbox instead of its current mailboxKey.
			String where = ACCOUNT_KEY + " = " + accountId;

			cursor = EasContext.getContext().getContentResolver().query(CONTENT_URI,
					CONTENT_PROJECTION, where, null, null);
			if (cursor == null) {
				EasLog.d("There is no item to sync");
				return ret;
			}

			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) {

				// A row is kept when moveMap lists its serverId with this mailbox as source, or
				// when its mailboxKey is this mailbox; any other row is skipped without touching
				// the outputs.
				if (moveMap.get(cursor.getString(COLUMN_SERVER_ID)) != null
						&& mailboxId == moveMap.get(cursor.getString(COLUMN_SERVER_ID)).srcMailboxId) {
						EasLog.d("Upsync moved item - serverId " + cursor.getString(COLUMN_SERVER_ID));
				} else if (mailboxId == cursor.getInt(COLUMN_MAILBOX_KEY)) {
				} else {
					// go to next item
					cursor.moveToNext();
					continue;
				}

				// Read before this row is stored, so it is the entry an earlier row of the same
				// message left in changeMap, or null.
				MscAdapt modMsg = changeMap.get(cursor.getInt(COLUMN_MESSAGE_KEY));

				// Collect the message state change data
				MscAdapt addedMsg = new MscAdapt();
				{
					addedMsg.id = cursor.getInt(COLUMN_ID);
					addedMsg.accId = cursor.getInt(COLUMN_ACCOUNT_KEY);
					addedMsg.msgId = cursor.getInt(COLUMN_MESSAGE_KEY);
					addedMsg.mailboxId = cursor.getInt(COLUMN_MAILBOX_KEY);

					addedMsg.read = cursor.getInt(COLUMN_NEW_FLAG_READ);
					addedMsg.flag = cursor.getInt(COLUMN_NEW_FLAG_FAVORITE);

					addedMsg.serverId = cursor.getString(COLUMN_SERVER_ID);
				}

				// already added msg: only remember the state change id
				if (addModMsgId.contains(addedMsg.msgId)) {
					mscIdArr.add(addedMsg.id);
				} else {

					// fill-up flag column (which is opposite with NEW_FLAG)
					// when either is UNCHANGED
					if (addedMsg.read == UNCHANGED) {
						if (modMsg != null) {
							addedMsg.read = modMsg.read;
						} else {
							addedMsg.read = cursor.getInt(COLUMN_OLD_FLAG_READ);
						}
					}

					if (addedMsg.flag == UNCHANGED) {
						if (modMsg != null) {
							// modMsg.flag is already converted, so it is copied with its
							// completion strings and not converted again.
							addedMsg.flag = modMsg.flag;

							/* flag complete_time date_completed */
							addedMsg.completeTime = modMsg.completeTime;
							addedMsg.dateCompleted = modMsg.dateCompleted;

						} else {
							addedMsg.flag = cursor.getInt(COLUMN_OLD_FLAG_FAVORITE);
							addedMsg.convertFlagStatusToEasForm();
						}
					} else {
						// The row's new favorite value is raw, so it is converted here.
						addedMsg.convertFlagStatusToEasForm();
					}

					// An empty serverId means the message is reported as an add under a temporary
					// serverId; otherwise the entry replaces any earlier changeMap entry for the
					// message, so the last row wins.
					if (TextUtils.isEmpty(addedMsg.serverId)) {

						// Remember added msg id to avoid duplication
						addModMsgId.add(addedMsg.msgId);

						addedMsg.serverId = Util.createTempServerId();
						addEmailMap.put(addedMsg.serverId, addedMsg.msgId);

					} else {
						// change msg
						changeMap.put(addedMsg.msgId, addedMsg);
					}

					mscIdArr.add(addedMsg.id);
					addedMsg.dump();
				}
				cursor.moveToNext();
			} // while
			ret = true;
		} catch (SQLiteFullException sqlfe) {
			EasLog.e("SQLiteFullException ", sqlfe);
		} catch (SQLiteException sqle) {
			EasLog.e("SQLiteException ", sqle);
		} catch (android.database.SQLException e) {
			EasLog.e(" SQLException ", e);
		} catch (Exception e) {
			EasLog.e("Exception ", e);
		} finally {
			// Runs on every path, including the early return for a null cursor, which sits inside
			// the try.
			Util.closeCursor(cursor);
		}

		EasLog.d("End - addEmailMap size = " + addEmailMap.size()
				+ ", changeMap size = " + changeMap.size()
				+ ", mscIdList size = " + mscIdArr.size());
		return ret;
	}

	/**
	 * Maps each state change row's serverId to its mailboxKey for the account; a later row with
	 * the same serverId overwrites the earlier mailbox. Returns false on a null map, null cursor
	 * or exception, and true otherwise, even with no rows.
	 */
	public static boolean getMscItems(int accountId,
			HashMap<String, Integer> upsyncMap) {

		boolean ret = false;

		if (upsyncMap == null) {
			EasLog.e("Error - Invalid param");
			return ret;
		}

		Cursor cursor = null;

		try {
			String where = ACCOUNT_KEY + " = " + accountId;

			cursor = EasContext.getContext().getContentResolver().query(CONTENT_URI,
					new String[] { SERVER_ID, MAILBOX_KEY }, where, null, null);
			if (cursor == null) {
				EasLog.d("There is no item to sync");
				return ret;
			}

			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) {
				EasLog.d("Changed msg serverId = " + cursor.getString(0)
						+ ", mailboxId = " + cursor.getInt(1));
				upsyncMap.put(cursor.getString(0), cursor.getInt(1));
				cursor.moveToNext();
			}
		} catch (SQLiteFullException sqlfe) {
			EasLog.e("SQLiteFullException ", sqlfe);
			return ret;
		} catch (SQLiteException sqle) {
			EasLog.e("SQLiteException ", sqle);
			return ret;
		} catch (android.database.SQLException e) {
			EasLog.e(" SQLException ", e);
			return ret;
		} catch (Exception e) {
			EasLog.e("Exception ", e);
			return ret;
		} finally {
			Util.closeCursor(cursor);
		}

		return true;
	}

	// Convert database's flag status to EasForm status.
	private void convertFlagStatusToEasForm() {
		// Rewrites flag in place: 0 stays 0; bit 0x400000 gives 1 and sets both completion strings
		// from the current time; otherwise bit 0x800000 gives 2. The 0x400000 test comes first, so a value
		// with both bits yields 1, and any other value is left unchanged.
		if (this.flag == 0)
			this.flag = 0;
		else if ((this.flag & 0x400000) > 0) {
			this.flag = 1;
			// In case of complete, it requires 2 flags.(date_completed,
			// complete_time)
			this.completeTime = this.dateCompleted = Util
					.buildEmailDateTimeFromMillis(System.currentTimeMillis());
		} else if ((this.flag & 0x800000) > 0)
			this.flag = 2;
	}

	/**
	 * Selects by messageKey, so every state change row of that message gets the new serverId, not
	 * just one row.
	 */
	public static ContentProviderOperation getUpdateServerIdOp(long msgId,
			String serverId) {
		ContentProviderOperation op = ContentProviderOperation
				.newUpdate(CONTENT_URI).withValue(SERVER_ID, serverId)
				.withSelection("messageKey =?", new String[]{Long.toString(msgId)})
				.build();
		return op;
	}

    /**
     * Convert to delete Operation
     */
    public static ContentProviderOperation convertToDeleteOp(int id) {
    	// Deletes one state change row by its _id, the same ids collected in mscIdArr.
    	ContentProviderOperation op = ContentProviderOperation.newDelete(
    			CONTENT_URI).withSelection("_id=?",
                new String[] {
                String.valueOf(id)
    	}).build();
    	return op;
    }

	/**
	 * Logs each field of the entry at debug level, after the entry has been resolved and stored.
	 */
	private void dump() {
		EasLog.d("id : " + this.id);
		EasLog.d("accId : " + this.accId);
		EasLog.d("msgId : " + this.msgId);
		EasLog.d("mailboxId : " + this.mailboxId);
		EasLog.d("read : " + this.read);
		EasLog.d("flag : " + this.flag);
		EasLog.d("serverId : " + this.serverId);
		EasLog.d("dateCompleted : " + this.dateCompleted);
		EasLog.d("completeTime : " + this.completeTime);
	}
}
