/*
 * Keeps a per-account cache of recently used mail addresses, one row per server id with address,
 * display name, weighted rank and alias, through the EAS recent-used-address content URI.
 * NicknameCache is the plain record that the add, update and get methods move between callers and
 * the provider. Every method rejects account ids below 1 and logs and swallows database errors,
 * signalling failure by a false or null return instead of throwing. updateNicknameCache falls back
 * to addNicknameCache when no row matches, and addNicknameCache first removes an older row holding
 * the same address through deleteNicknameCache.
 */
package com.lge.exchange.db.adapt.email;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;

import com.lge.android.emailcommon.provider.Account;
import com.lge.exchange.context.EasContext;
import com.lge.exchange.log.EasLog;
import com.lge.exchange.util.Util;

/**
 * This is a Class - Util for Nickname Cache.
 * | accountID | serverID | emailAddress | displayName | weightedRank | alias |
 */
public class NicknameCacheAdapt {
	public static final String TAG = "Nickname";

	/**
	 * Helper class to manage the Nickname Cache.
	 */
	public static class NicknameCache {
		public int accountKey;
		public String serverId;
		public String emailAddress;
		public String displayName;
		public int weightedRank;
		public String alias;
	}
	
	/**
	 * Column order here must match the index constants below, which getNicknameCache uses to read
	 * a row.
	 */
	public static final String[] CONTENT_PROJECTION = {
		"accountID",			// 0
		"serverID",				// 1
		"emailAddress",			// 2
		"displayName",			// 3
		"weightedRank",			// 4
		"alias"					// 5		
	};

	private static final int ACCOUNTID = 0;
	private static final int SERVERID = 1;
	private static final int EMAIL_ADDRESS = 2;
	private static final int DISPLAY_NAME = 3;
	private static final int WEIGHTED_RANK = 4;
	private static final int ALIAS = 5;
	
	/** Delete previous cached items for this account
	 * @param accountId The accountId
	 * @return true if any record was deleted
	 */
	static public boolean emptyRIFolder(int accountId) {

		boolean success = true;
		int delCount = 0; 

		if (accountId < 1 ) {
			EasLog.d(TAG, "Failed to wipe nickname cache table, wrong accountId");
			return false;
		}

		try {
			EasLog.d(TAG, "emptyRIFolder()- account --> " + accountId);
			delCount = EasContext.getContext().getContentResolver().delete(
							Account.sCONTENT_URI_EAS_RECENTUSED_MAILADDRESS,
							"accountID = ?",
							new String[] {String.valueOf(accountId)});
			EasLog.d(TAG, "Cached nickname has been cleared #" + delCount);	
			
		} catch (SQLiteFullException sqlfe) {
			EasLog.e("SQLiteFullException ", sqlfe);
		} catch (SQLiteException sqle) {
			EasLog.e("SQLiteException ", sqle);
		} catch (SQLException e) {
			EasLog.e("SQLException ", e);
		} catch (Exception e) {
			EasLog.e(TAG, "emptyRIFolder()- Exception --> ", e);
		}

		if (delCount <= 0) {
			success = false;
		}
		
		return success;
	}
	
	/**
	 * Remove a cached nickname item from DB
	 * @param accountId The accountId
	 * @param serverId  The server Id
	 * @return true if any record was deleted
	 */
	static public boolean deleteNicknameCache(int accountId, String serverId) {

		boolean success = true;
		int delCount = 0;

		if (accountId < 1 || serverId == null || serverId.isEmpty()) {
			EasLog.d(TAG, "Failed to delete nickname cache, null parameters");
			return false;
		}

		try {
			EasLog.d(TAG, "deleteNicknameCache()- account --> " + accountId);
			
			delCount = EasContext.getContext().getContentResolver().delete(
							Account.sCONTENT_URI_EAS_RECENTUSED_MAILADDRESS,
							"serverID = ? AND accountID = ?",
							new String[] {serverId, String.valueOf(accountId)});
			
			EasLog.d(TAG, "Cached nickname has been deleted #" + delCount);
			
		} catch (SQLiteFullException sqlfe) {
			EasLog.e("SQLiteFullException ", sqlfe);
		} catch (SQLiteException sqle) {
			EasLog.e("SQLiteException ", sqle);
		} catch (SQLException e) {
			EasLog.e(" SQLException ", e);
		} catch (Exception e) {
			EasLog.e(TAG, "deleteNicknameCache()- Exception --> ", e);
		}

		if (delCount <= 0) {
			success = false;
		}

		return success;
	}
	
	/**
	 * Insert a cached nickname item to DB
	 * @param nickName The nickname cache record
	 * @return true/false - successful?
	 */
	static public boolean addNicknameCache (NicknameCache nickName) {

		boolean success = false;

		if (nickName == null) {
			EasLog.d(TAG, "Failed to add cached Nickname, parameter is NULL");
			return success;
		}
		
		/* If found duplicated record, remove it and insert a new record */
		final String where = "emailAddress = ? AND accountID = ?";

		Cursor c = null;

		try {
			// The address lookup is limited to the record's account; only the first match is
			// handled.
			c = EasContext.getContext().getContentResolver().query(
				Account.sCONTENT_URI_EAS_RECENTUSED_MAILADDRESS,
				new String[] {"serverID"},
				where, new String[] {String.valueOf(nickName.emailAddress),
						String.valueOf(nickName.accountKey)}, null);

			if (c != null && c.moveToFirst() && c.getCount() > 0) {
				EasLog.d(TAG, "Found duplicated record, removing old one");
				String serverId = c.getString(0);
				// Deletes by the old row's server id combined with the new record's accountKey, so
				// the old row is removed only when it belongs to that account.
				NicknameCacheAdapt.deleteNicknameCache(nickName.accountKey, serverId);
			}
			
			ContentValues cv = new ContentValues();
			cv.put("accountID", nickName.accountKey);
			cv.put("serverID", nickName.serverId);
			cv.put("weightedRank", nickName.weightedRank);
			cv.put("emailAddress", nickName.emailAddress);
			cv.put("displayName", nickName.displayName);
			cv.put("alias", nickName.alias);

			EasLog.d(TAG, "Cached Nickname has been added");
			EasContext.getContext().getContentResolver().insert(
					Account.sCONTENT_URI_EAS_RECENTUSED_MAILADDRESS, cv);
			success = true;
		} catch (SQLiteFullException sqlfe) {
			EasLog.e("SQLiteFullException ", sqlfe);
		} catch (SQLiteException sqle) {
			EasLog.e("SQLiteException ", sqle);
		} catch (SQLException e) {
			EasLog.e(" SQLException ", e);
		} catch (Exception e) {
			EasLog.e(TAG, "Failed to add cached Nickname to DB", e);
		} finally {
			Util.closeCursor(c);
		}

		return success;
	}
	
	/**
	 * Only fields holding a value are written: weightedRank 0 and null or empty strings leave the
	 * stored value unchanged, so this path cannot reset a rank to 0. serverId of the record is not
	 * written.
	 */
	static public boolean updateNicknameCache (int accountId, String serverId,
			NicknameCache nickName) {

		boolean success = true;

		if (accountId < 1 || serverId == null || serverId.isEmpty()) {
			EasLog.d(TAG, "Failed to update cached Nickname, parameter is NULL");
			return false;
		}

		if (nickName == null) {
			EasLog.d(TAG, "Failed to update cached Nickname, parameter is NULL");
			return false;
		}
		
		ContentValues cv = new ContentValues();

		if (nickName.weightedRank != 0) {
			cv.put("weightedRank", nickName.weightedRank);
		}
		
		if (nickName.emailAddress != null && !nickName.emailAddress.isEmpty()) {
			cv.put("emailAddress", nickName.emailAddress);
		}
		
		if (nickName.displayName != null && !nickName.displayName.isEmpty()) {
			cv.put("displayName", nickName.displayName);
		}
		
		if (nickName.alias != null && !nickName.alias.isEmpty()) { 
			cv.put("alias", nickName.alias);
		}
		
		int updatedNumb = 0;
		try {
			updatedNumb = EasContext.getContext().getContentResolver().update(
					Account.sCONTENT_URI_EAS_RECENTUSED_MAILADDRESS, cv,
					"serverID = ? AND accountID = ?",
					new String[] {serverId, Integer.toString(accountId)});
			
			if (updatedNumb > 0) {
				EasLog.d(TAG, "Cached Nickname has been updated");
			} else {
				EasLog.d(TAG, "No existing record to update, add as new record");
				// No row for this server id and account, so the record is inserted instead and the
				// add result becomes this method's result.
				nickName.accountKey = accountId;
				nickName.serverId = serverId;
				return addNicknameCache(nickName);
			}
		} catch (SQLiteFullException sqlfe) {
			EasLog.e("SQLiteFullException ", sqlfe);
		} catch (SQLiteException sqle) {
			EasLog.e("SQLiteException ", sqle);
		} catch (SQLException e) {
			EasLog.e("SQLException ", e);
		} catch (Exception e) {
			EasLog.e(TAG, "Failed to update cached Nickname to DB", e);
		} 
		
		// Reached after a successful update or after a logged exception; an exception leaves
		// updatedNumb at 0 and yields false.
		if (updatedNumb <= 0) {
			success = false;
		}

		return success;
	}
	
	/**
	 * Find the cached nickname item in DB
	 * @param accountId  The accountId
	 * @param serverId   The server Id
	 * @return The cached record of nickname
	 */
	static public NicknameCache getNicknameCache (int accountId, String serverId) {

		NicknameCache nickName = null; 

		if (accountId < 1 || serverId == null || serverId.isEmpty()) {
			EasLog.d(TAG, "Failed to read cached Nickname, NULL parameters");
			return nickName;
		}

		/** Get cached item */
		final String where =
				"accountID = " + accountId
				+ " AND "
				+ "serverID = ?";
		
		Cursor c = null;
		try {
			c = EasContext.getContext().getContentResolver().query(
					Account.sCONTENT_URI_EAS_RECENTUSED_MAILADDRESS,
					CONTENT_PROJECTION,
					where, new String[] {serverId}, null);

			if (c != null && c.moveToFirst()) {
				EasLog.d(TAG, "Get stored cache item");	
				
				nickName = new NicknameCache();
				nickName.accountKey = c.getInt(ACCOUNTID); 
				nickName.serverId = c.getString(SERVERID);
				nickName.emailAddress = c.getString(EMAIL_ADDRESS);
				nickName.displayName = c.getString(DISPLAY_NAME);
				nickName.weightedRank = c.getInt(WEIGHTED_RANK);
				nickName.alias = c.getString(ALIAS);
			} else {
				EasLog.e("Failed to find matched record for [nicknameCache]");
			}
		} catch (SQLiteFullException sqlfe) {
			EasLog.e("SQLiteFullException ", sqlfe);
		} catch (SQLiteException sqle) {
			EasLog.e("SQLiteException ", sqle);
		} catch (SQLException e) {
			EasLog.e("SQLException ", e);
		} catch (Exception e) {
			EasLog.e("Failed to access/write database [nicknameCache] exception: ", e);
		} finally {
			Util.closeCursor(c);
		}

		return nickName;
	}
}
