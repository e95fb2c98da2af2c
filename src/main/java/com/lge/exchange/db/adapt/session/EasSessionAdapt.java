/*
 * Stores per-account session state and a device id through the session content provider. A static
 * cache keyed by account id sits in front of the session table: writes go to the provider first
 * and then to the cache, and loadSessionData reads the cache before it queries. getDeviceId looks
 * for an id in three places in order: the DeviceInfo table, then a one-time file, then a newly
 * generated id that is inserted into the table. Every provider and file error is logged and
 * swallowed, so a failure shows up to callers as a null or as an unchanged row, never as an
 * exception.
 */
package com.lge.exchange.db.adapt.session;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;

import com.lge.exchange.context.EasContext;
import com.lge.exchange.data.DeviceInfo;
import com.lge.exchange.log.EasLog;
import com.lge.exchange.util.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Hashtable;

public class EasSessionAdapt {
    /**
     * Holds the caller's own SessionData objects, not copies, so later changes to an object passed
     * in are also seen by later loads from the cache.
     */
    private static Hashtable<Integer, SessionData> sCachedSessionData = new Hashtable<Integer, SessionData>();
    /**
     * In-memory copy of one session row; toContentValues and loadSessionData map each field to the
     * column of the same meaning.
     */
    public static class SessionData {
        public int accountId;
        public int heartBeatInterval;
        public int minHeartBeatInterval;
        public int maxHeartBeatInterval;
        public int prevExpiredNum;
        public int expiredNum;
        public int initialSyncCompleted;
        public int provisionCompleted;
        public int protocolVer;
        public String sessionSyncKey;
        public String policyKey;
        public String uniqueId;
        public String cookie;

    }

    /**
     * Inserts without checking for an existing row for the account.
     */
    public static void insertSessionData(SessionData data) {
        ContentValues values = toContentValues(data);

        try {
            EasContext.getContext().getContentResolver().insert(
                    EasSessionContent.CONTENT_URI, values);
        } catch (SQLiteFullException sqlfe) {
            EasLog.e("SQLiteFullException ", sqlfe);
        } catch (SQLiteException sqle) {
            EasLog.e("SQLiteException ", sqle);
        } catch (SQLException e) {
            EasLog.e(" SQLException ", e);
        } catch (Exception e) {
            EasLog.e("Exception ", e);
        }
        // The cache is written even when the insert threw, because every exception is caught
        // above.
        sCachedSessionData.put(data.accountId, data);
    }

    /**
     * Acts as update-or-insert keyed by the accountId argument, while the written ACCOUNT_ID
     * column comes from data.accountId. For example, if account 5 has no row, the update returns
     * 0, the query finds nothing, and the values are inserted and cached under 5.
     */
    public static void updateSessionData(SessionData data, int accountId) {
        String where = EasSessionContent.ACCOUNT_ID + "=?";
        ContentValues values = toContentValues(data);
        Cursor c = null;
        try {
            int succ = EasContext.getContext().getContentResolver().update(
                    EasSessionContent.CONTENT_URI, values, where,
                    new String[] { String.valueOf(accountId) });
            if (succ > 0) {
                sCachedSessionData.put(accountId, data);
                return;
            }
            
            c = EasContext.getContext().getContentResolver().query(
                            EasSessionContent.CONTENT_URI,
                            EasSessionContent.CONTENT_PROJECTION, where,
                            new String[] { String.valueOf(accountId) }, null);
            // When a row exists but the update changed nothing, neither the table nor the cache is
            // changed.
            if (c == null || c.moveToFirst() == false) {
                EasLog.d("Insert Session Data - accountId = " + accountId);
                EasContext.getContext().getContentResolver().insert(
                        EasSessionContent.CONTENT_URI, values);
                sCachedSessionData.put(accountId, data);
            }
        } catch (NullPointerException npe) {
            EasLog.d("NullPointerException - ", npe);
        } catch (SQLiteFullException sqlfe) {
            EasLog.e("SQLiteFullException ", sqlfe);
        } catch (SQLiteException sqle) {
            EasLog.e("SQLiteException ", sqle);
        } catch (SQLException e) {
            EasLog.e(" SQLException ", e);
        } catch (Exception e) {
            EasLog.d("Exception - ", e);
        } finally {
            Util.closeCursor(c);
        }
    }

    /**
     * Removes the cache entry even if the delete threw, so the next load goes back to the
     * provider.
     */
    public static void deleteSessionData(int accountId) {
        String where = EasSessionContent.ACCOUNT_ID + "=?";
        try {
            EasContext.getContext().getContentResolver().delete(
                    EasSessionContent.CONTENT_URI, where,
                    new String[] { String.valueOf(accountId) });
        } catch (SQLiteFullException sqlfe) {
            EasLog.e("SQLiteFullException ", sqlfe);
        } catch (SQLiteException sqle) {
            EasLog.e("SQLiteException ", sqle);
        } catch (SQLException e) {
            EasLog.e("SQLException ", e);
        } catch (Exception e) {
            EasLog.e("Exception ", e);
        }
        sCachedSessionData.remove(accountId);
    }

    /**
     * Passes a null selection, so every row of the DeviceInfo table is deleted; the permanent file
     * is not touched.
     */
    public static void removeDeviceId() {

        EasLog.d("In removeDeviceIdFromDB : ");
        try {
            EasContext.getContext().getContentResolver().delete(
                    EasSessionContent.DEVICE_INFO_CONTENT_URI, null, null);
        } catch (SQLiteFullException sqlfe) {
            EasLog.e("SQLiteFullException ", sqlfe);
        } catch (SQLiteException sqle) {
            EasLog.e("SQLiteException ", sqle);
        } catch (SQLException e) {
            EasLog.e(" SQLException ", e);
        } catch (Exception e) {
            EasLog.e("Exception - ", e);
        }
    }

    public static String getDeviceId() {
        Cursor c = null;
        String devId = null;
        try {
            c = EasContext.getContext().getContentResolver().query(
                    EasSessionContent.DEVICE_INFO_CONTENT_URI,
                    new String[] { EasSessionContent.DEVICEID }, null, null,
                    null);
            // Only the first row's deviceId is used.
            if (c != null && c.moveToFirst()) {
                devId = c.getString(0);
                EasLog.d("cursor not null : " + devId);
            } else {
                // The file is read only when the table has no id, and an id found there is
                // inserted into the table.
                devId = getDeviceIdFromFile();
                if (devId != null) {
                    EasLog.d("cursor not null : " + devId);
                    insertDeviceIdIntoDB(devId);
                    return devId;
                }
                // Can return null if no id could be generated.
                devId = generateAndInsertNewDeviceId();
                EasLog.d("deviceId : " + devId);
            }
        } catch (SQLiteFullException sqlfe) {
            EasLog.e("SQLiteFullException ", sqlfe);
        } catch (SQLiteException sqle) {
            EasLog.e("SQLiteException ", sqle);
        } catch (SQLException e) {
            EasLog.e("SQLException ", e);
        } catch (Exception e) {
            EasLog.e("EasSessionAdapt : generateDeviceId exception ", e);
        } finally {
            Util.closeCursor(c);
        }
        // Stays null when an exception was caught before an id was assigned.
        return devId;
    }

    /**
     * Returns null and inserts nothing when DeviceInfo.getDevId gives null; an insert failure is
     * only logged, and the id is still returned.
     */
    private static String generateAndInsertNewDeviceId() {

        EasLog.d("Start generateAndInsertNewDeviceId : ");

        String deviceId = DeviceInfo.getDevId();
        if (deviceId == null) {
            EasLog.e("Failed to generate DeviceId");
            return null;
        }
        insertDeviceIdIntoDB(deviceId);
        EasLog.d("End generateAndInsertNewDeviceId  ");
        return deviceId;
    }

    private static void insertDeviceIdIntoDB(String deviceId) {
        ContentValues values = new ContentValues();
        values.put(EasSessionContent.DEVICEID, deviceId);
        try {
            EasContext.getContext().getContentResolver().insert(
                    EasSessionContent.DEVICE_INFO_CONTENT_URI, values);
        } catch (SQLiteFullException sqlfe) {
            EasLog.e("SQLiteFullException ", sqlfe);
        } catch (SQLiteException sqle) {
            EasLog.e("SQLiteException ", sqle);
        } catch (SQLException e) {
            EasLog.e(" SQLException ", e);
        } catch (Exception e) {
            EasLog.d("Exception - ", e);
        }
    }

    /**
     * Reads only the first line of the file in the application directory. The result is null if
     * the file is missing, empty or unreadable.
     */
    private static String getDeviceIdFromFile() {

        String deviceId = null;
        BufferedReader reader = null;

        String path = EasSessionContent.PERMANENT_DATA_FILE_PATH;
        File permanentDataFile = new File(EasContext.getApplicationDir(), path);

        if (permanentDataFile.exists()) {

            try {
                reader = new BufferedReader(new FileReader(permanentDataFile));
                if (reader != null) {
                    deviceId = reader.readLine();
                }
                EasLog.d("deviceId read from file : " + deviceId);
            } catch (IOException e1) {
                EasLog.e("Failed to read Permanent File");
            } finally {
                // The permanent file is used only once and removed after reading
                try {
                    if (reader != null) {
                        reader.close();
                    }
                    // The delete runs after a failed read too, but it is skipped if close throws,
                    // because both share one try block.
                    permanentDataFile.delete();
                } catch (IOException e) {
                    EasLog.e("Failed to close BufferedReader object");
                }

            }
        }

        return deviceId;
    }

    /**
     * A cache hit returns the cached object without a query. On a miss, the first query result
     * that has a row is cached; an account with no row returns null and is queried again on every
     * call.
     */
    public static SessionData loadSessionData(int accountId) {
        SessionData data = sCachedSessionData.get(accountId);
        if (data == null) {
            Cursor c = null;

            String where = EasSessionContent.ACCOUNT_ID + "=?";
            try {
                c = EasContext.getContext().getContentResolver().query(
                        EasSessionContent.CONTENT_URI,
                        EasSessionContent.CONTENT_PROJECTION, where,
                        new String[] { String.valueOf(accountId) }, null);
                if (c != null && c.moveToFirst()) {
                    data = new SessionData();
                    // Each row overwrites the same object, so if several rows match, the last
                    // row's values are the ones kept.
                    do {
                        data.accountId = c.getInt(EasSessionContent.CONTENT_ACCOUNT_ID);
                        data.heartBeatInterval = c.getInt(EasSessionContent.CONTENT_HEARTBEATINTERVAL);
                        data.minHeartBeatInterval = c.getInt(EasSessionContent.CONTENT_MINHEARTBEATINTERVAL);
                        data.maxHeartBeatInterval = c.getInt(EasSessionContent.CONTENT_MAXHEARTBEATINTERVAL);
                        data.prevExpiredNum = c.getInt(EasSessionContent.CONTENT_PREVEXPIREDNUM);
                        data.expiredNum = c.getInt(EasSessionContent.CONTENT_EXPIREDNUM);
                        data.initialSyncCompleted = c.getInt(EasSessionContent.CONTENT_INITIALSYNCCOMPLEATED);
                        data.provisionCompleted = c.getInt(EasSessionContent.CONTENT_PROVISIONCOMPLETED);
                        data.protocolVer = c.getInt(EasSessionContent.CONTENT_PROTOCOLVERSION);
                        data.sessionSyncKey = c.getString(EasSessionContent.CONTENT_SESSIONSYNCKEY);
                        data.policyKey = c.getString(EasSessionContent.CONTENT_POLICYKEY);
                        data.uniqueId = c.getString(EasSessionContent.CONTENT_UNIQUEID);
                        data.cookie = c.getString(EasSessionContent.CONTENT_COOKIE);
                    } while (c.moveToNext());
                    sCachedSessionData.put(accountId, data);
                }
            } catch (SQLiteFullException sqlfe) {
                EasLog.e("SQLiteFullException ", sqlfe);
            } catch (SQLiteException sqle) {
                EasLog.e("SQLiteException ", sqle);
            } catch (SQLException e) {
                EasLog.e(" SQLException ", e);
            } catch (Exception e) {
                EasLog.e("EasSessionAdapt : loadSessionData exception ", e);
            } finally {
                Util.closeCursor(c);
            }
        }
        return data;
    }

    /**
     * Writes every field, including null strings, so an update replaces all thirteen columns.
     */
    private static ContentValues toContentValues(SessionData data) {
        ContentValues values = new ContentValues();
        values.put(EasSessionContent.ACCOUNT_ID, data.accountId);
        values.put(EasSessionContent.HEARTBEATINTERVAL, data.heartBeatInterval);
        values.put(EasSessionContent.MINHEARTBEATINTERVAL, data.minHeartBeatInterval);
        values.put(EasSessionContent.MAXHEARTBEATINTERVAL, data.maxHeartBeatInterval);
        values.put(EasSessionContent.PREVEXPIREDNUM, data.prevExpiredNum);
        values.put(EasSessionContent.EXPIREDNUM, data.expiredNum);
        values.put(EasSessionContent.INITIALSYNCCOMPLEATED, data.initialSyncCompleted);
        values.put(EasSessionContent.PROVISIONCOMPLETED, data.provisionCompleted);
        values.put(EasSessionContent.PROTOCOLVERSION, data.protocolVer);
        values.put(EasSessionContent.SESSIONSYNCKEY, data.sessionSyncKey);
        values.put(EasSessionContent.POLICYKEY, data.policyKey);
        values.put(EasSessionContent.UNIQUEID, data.uniqueId);
        values.put(EasSessionContent.COOKIE, data.cookie);
        return values;
    }

}
