/*
 * Stores and reads Exchange security policies in the local EasPolicy table, one row per account,
 * through one writable database opened when the object is built. Callers save a policy with
 * setPolicy, which inserts or updates, change row status by account or by policy id, delete rows,
 * and read a single policy or single columns back. searchStrongProvisionData merges several policy
 * rows into one policy that keeps the strictest value of each setting. Most entry points are
 * synchronized on the instance, so their checks and writes do not interleave with each other.
 * Database failures are caught and logged instead of thrown, and each method signals them through
 * its return value.
 */
package com.lge.exchange.provision;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteQueryBuilder;

import com.lge.exchange.R;
import com.lge.exchange.log.EasLog;
import com.lge.exchange.util.Util;
import com.lge.exchangecommon.provider.EasPolicy;

import java.util.Arrays;

/**
 * EasPolicy adapt class<br>
 * for DB operations and select
 *
 */
public class EasPolicyAdapt {

    /**
     * Column list for one aggregate query with no GROUP BY, so all matched rows collapse into a
     * single result row. MAX is taken where a larger value is stricter and MIN where a smaller
     * value is stricter. For example, minDevicePasswordLength rows of 4 and 6 give 6, and
     * allowCamera rows of 1 and 0 give 0. _id, accountId and permanentPolicyKey are not
     * aggregated, so SQLite takes them from one of the matched rows and the code does not choose
     * which. With NULLIF, a 0 becomes NULL and MIN skips it, so 0, 300 and 600 give 300, and all
     * zeros give NULL.
     */
    private static final String PROJECTION_SEARCH_STRONG_POLICY = "_id,"
            + "accountId" + ","
            + "MAX(" + "version" + "),"
            + "MAX(" + "aeFrequencyType" + "),"
            + "MAX(" + "devicePasswordEnabled" + "),"
            + "MAX(" + "alphanumericDevicePasswordRequired" + "),"
            + "MAX(" + "passwordRecoveryEnabled" + "),"
            + "MAX(" + "requireStorageCardEncryption" + "),"
            + "MIN(" + "attachmentsEnabled" + "),"
            + "MAX(" + "minDevicePasswordLength" + "),"
            // Value "0" (always locking) is ignored when picking the minimum.
            + "MIN(" + "NULLIF(" + "maxInactivityTimeDeviceLock" + ", 0" +")),"
            // Value "0" (unlimited) is ignored when picking the minimum.
            + "MIN(" + "NULLIF(" + "maxDevicePasswordFailedAttempts" + ", 0" +")),"
            + "MIN(" + "maxAttachmentSize" + "),"
            + "MIN(" + "allowSimpleDevicePassword" + "),"
            // Value "0" is ignored when picking the minimum.
            + "MIN(" + "NULLIF(" + "devicePasswordExpiration" + ", 0" +")),"
            + "MAX(" + "devicePasswordHistory" + "),"
            + "MIN(" + "allowStorageCard" + "),"
            + "MIN(" + "allowCamera" + "),"
            + "MAX(" + "requireDeviceEncryption" + "),"
            + "MIN(" + "allowUnsignedApplications" + "),"
            + "MIN(" + "allowUnsignedInstallationPackages" + "),"
            + "MAX(" + "minDevicePasswordComplexCharacters" + "),"
            + "MIN(" + "allowWiFi" + "),"
            + "MIN(" + "allowTextMessaging" + "),"
            + "MIN(" + "allowPopImapEmail" + "),"
            + "MIN(" + "allowBluetooth" + "),"
            + "MIN(" + "allowIrda" + "),"
            + "MAX(" + "requireManualSyncWhenRoaming" + "),"
            + "MIN(" + "allowDesktopSync" + "),"
            + "MIN(" + "maxCalendarAgeFilter" + "),"
            + "MIN(" + "allowHtmlEmail" + "),"
            + "MIN(" + "maxEmailAgeFilter" + "),"
            + "MIN(" + "maxEmailBodyTruncationSize" + "),"
            + "MIN(" + "maxEmailHtmlBodyTruncationSize" + "),"
            + "MAX(" + "requireSignedSmimeMessages" + "),"
            + "MAX(" + "requireEncryptedSmimeMessages" + "),"
            + "MIN(" + "requireSignedSmimeAlgorithm" + "),"
            + "MIN(" + "requireEncryptionSmimeAlgorithm" + "),"
            + "MIN(" + "allowSmimeEncryptionAlgorithmNegotiation" + "),"
            + "MIN(" + "allowSmimeSoftCerts" + "),"
            + "MIN(" + "allowBrowser" + "),"
            + "MIN(" + "allowConsumerEmail" + "),"
            + "MIN(" + "allowRemoteDesktop" + "),"
            + "MIN(" + "allowInternetSharing" + "),"
            + "MIN(" + "unapprovedInRomApplicationList" + "),"
            + "MIN(" + "approvedApplicationList" + "),"
            + "MIN(" + "irmEnabled" + "),"
            + "MIN(" + "mdmAccount" + "),"
            + "MIN(" + "status" + "),"
            + "permanentPolicyKey";

    /**
     * Opened once in the constructor and shared by every method. All reads and writes go through
     * this handle.
     */
    private final SQLiteDatabase mDb;
    private Context mContext;

    /**
     * Opening the helper's writable database here means a failure to open surfaces from the
     * constructor, not from later calls.
     */
    EasPolicyAdapt(Context context) {
        mContext = context;
        ProvisionDbHelper dbHelper = new ProvisionDbHelper(mContext);
        mDb = dbHelper.getWritableDatabase();
    }

    /**
     * Wraps the table in a query builder and adds no GROUP BY and no LIMIT. The private overload
     * passes empty strings for these, and SQLiteQueryBuilder leaves out empty clauses.
     */
    Cursor query(String table, String[] projection,
            String selection, String[] selectionArgs, String sortOrder) {

        final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(table);
        return query(mDb, qb, projection, selection, selectionArgs, sortOrder, "", "");
    }

    /**
     * Logs every argument before running the query and hands the open cursor to the caller, who
     * must close it. Having clause is always null.
     */
    private Cursor query(SQLiteDatabase db, SQLiteQueryBuilder qb,
            String[] projection, String selection, String[] selectionArgs,
            String sortOrder, String groupBy, String limit) {
        EasLog.d("--- query()" + " projection: " + Arrays.toString(projection)
                + " selection: " + selection + " selectionArgs: "
                + Arrays.toString(selectionArgs) + " sortOrder: " + sortOrder
                + " groupBy: " + groupBy + " limit: " + limit);
        Cursor c = qb.query(db, projection, selection, selectionArgs, groupBy, null, sortOrder, limit);
        return c;
    }

    /**
     * Check that policy is existed or not
     *
     * @param accountId
     *            account id
     *
     * @return true or false
     */
    public boolean isExisted(long accountId) {
        Cursor cursor = null;
        boolean ret = false;
        try {
            // Only the row count matters, so a single column is fetched.
            cursor = mDb.query("EasPolicy", new String[] { "accountId",},
                    "accountId" + "=?",
                    new String[] { String.valueOf(accountId) }, null, null, null);

            // The early return still runs the finally block, so the cursor is closed. ret is never
            // set to true, and every other path, including caught errors, returns false.
            if (cursor != null && cursor.getCount() > 0) {
                return true;
            }

            EasLog.d("There is no policy for account#" + accountId);
        } catch (SQLiteFullException sqlfe) {
            doLowMemory(sqlfe);
            EasLog.e("SQLiteFullException", sqlfe);
        } catch (SQLiteException sqle) {
            doLowMemory(sqle);
            EasLog.e("SQLiteException", sqle);
        } catch (SQLException e) {
            EasLog.e("SQLException", e);
        } catch (Exception e) {
            EasLog.e("Exception", e);
        } finally {
            Util.closeCursor(cursor);
        }

        return ret;
    }

    /**
     * Returns true if at least one account in the array has a policy row. A null array returns
     * false without touching the database.
     */
    synchronized boolean isExisted(long[] accountIds) {
        if (accountIds == null) {
            EasLog.e("accountIds is null!");
            return false;
        }

        Cursor cursor = null;
        try {
            // Builds one placeholder per id, for example "accountId IN (?,?,?)" for three ids, and
            // the ids are bound as strings in the same order.
            StringBuilder selection = getSelectionIn(
                            "accountId", accountIds.length);
            String[] selectionArgs = getSelectionInArgs(accountIds);

            cursor = mDb.query("EasPolicy", new String[] { "_id",},
                    selection.toString(),
                    selectionArgs, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                return true;
            }

            EasLog.d("There is no policy");
        } catch (SQLiteFullException sqlfe) {
            doLowMemory(sqlfe);
            EasLog.e("SQLiteFullException", sqlfe);
        } catch (SQLiteException sqle) {
            doLowMemory(sqle);
            EasLog.e("SQLiteException", sqle);
        } catch (SQLException e) {
            EasLog.e("SQLException", e);
        } catch (Exception e) {
            EasLog.e("Exception", e);
        } finally {
            Util.closeCursor(cursor);
        }
        return false;
    }

    /**
     * Collects the _id of every policy row for the given accounts that also has mdmAccount 0 and
     * status 1 or 2. Returns null for a null input, for no match, or after a caught error. It
     * never returns an empty array.
     */
    synchronized long[] getActiveIds(long[] accountIds) {
        if (accountIds == null) {
            EasLog.e("accountIds is null!");
            return null;
        }

        Cursor cursor = null;
        long[] ids = null;
        try {
            StringBuilder selection = getSelectionInWithActivePolicy(
                            "accountId", accountIds.length);
            String[] selectionArgs = getSelectionInArgs(accountIds);

            cursor = mDb.query("EasPolicy", new String[] { "_id" },
                    selection.toString(), selectionArgs, null, null, null);

            // The array is sized from getCount before iterating, so each matched row fills exactly
            // one slot.
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                ids = new long[cursor.getCount()];
                int index = 0;
                do {
                    ids[index++] = cursor.getLong(0);
                } while(cursor.moveToNext());
            } else {
                EasLog.d("There is no policy matched account IDs");
            }
        } catch (SQLiteFullException sqlfe) {
            doLowMemory(sqlfe);
            EasLog.e("SQLiteFullException", sqlfe);
        } catch (SQLiteException sqle) {
            doLowMemory(sqle);
            EasLog.e("SQLiteException", sqle);
        } catch (SQLException e) {
            EasLog.e("SQLException", e);
        } catch (Exception e) {
            EasLog.e("Exception", e);
        } finally {
            Util.closeCursor(cursor);
        }
        return ids;
    }

    /**
     * Insert policy data
     *
     * @param policy
     *            provision data
     * @return the policy, or null if the insert failed
     */
    private EasPolicy insertPolicy(EasPolicy policy) {
        // The boolean passed to toContentValues differs from updatePolicy's, so inserts and
        // updates may write different column sets.
        ContentValues newValue = policy.toContentValues(true);
        EasPolicy inserted = null;
        mDb.beginTransaction();
        try {
            // insert reports failure as -1 instead of throwing. The early return skips
            // setTransactionSuccessful, so endTransaction in finally rolls back.
            long rowId = mDb.insert("EasPolicy", "NULL", newValue);
            if (rowId == -1) {
                EasLog.e("db.insert() is failed!");
                return null;
            }

            mDb.setTransactionSuccessful();
            inserted = policy;
        } catch (SQLiteFullException sqlfe) {
            doLowMemory(sqlfe);
            EasLog.e("SQLiteFullException", sqlfe);
        } catch (SQLiteException sqle) {
            doLowMemory(sqle);
            EasLog.e("SQLiteException", sqle);
        } catch (SQLException e) {
            EasLog.e("SQLException", e);
        } catch (Exception e) {
            EasLog.e("Exception", e);
        } finally {
            // Runs on every path and commits only if setTransactionSuccessful was reached.
            mDb.endTransaction();
        }

        // Null after the -1 row id and after any caught exception.
        return inserted;
    }

    /**
     * Update policy
     *
     * @param policy
     *            provision data
     * @return the policy, or null if no row was updated
     */
    private EasPolicy updatePolicy(EasPolicy policy) {
        ContentValues newValue = policy.toContentValues(false);
        EasPolicy updated = null;

        mDb.beginTransaction();
        try {
            // Matches on accountId, so every row of that account receives the same values.
            long affectedRowNumber = mDb.update("EasPolicy", newValue,
                    "accountId" + "=?",
                    new String[] { String.valueOf(policy.accountId) });
            // Zero affected rows means no policy exists for the account. Null is returned, and the
            // empty transaction is ended without success.
            if (affectedRowNumber <= 0) {
                EasLog.e("db.update() is failed!");
                return null;
            }

            mDb.setTransactionSuccessful();
            updated = policy;
            EasLog.d("affectedRowNumber = " + affectedRowNumber);
        } catch (SQLiteFullException sqlfe) {
            doLowMemory(sqlfe);
            EasLog.e("SQLiteFullException", sqlfe);
        } catch (SQLiteException sqle) {
            doLowMemory(sqle);
            EasLog.e("SQLiteException", sqle);
        } catch (SQLException e) {
            EasLog.e("SQLException", e);
        } catch (Exception e) {
            EasLog.e("Exception", e);
        } finally {
            mDb.endTransaction();
        }

        return updated;
    }

    /**
     * Update status
     *
     * @param accountKey
     *            account id
     * @param status
     *            new status
     *
     * @return true or false
     */
    synchronized boolean updateStatusByAccountKey(long accountKey, int status) {
        // Delegates to updateStatus with an accountId match. It returns false when no row matched
        // or the update failed.
        if (!updateStatus("accountId" + "=?",
                new String[] { String.valueOf(accountKey) }, status)) {
            EasLog.e("updateStatus is failed!");
            return false;
        }

        return true;
    }

    /**
     * Update status
     *
     * @param policyKeys
     *            polict IDs
     * @param status
     *            new status
     *
     * @return true or false
     */
    synchronized boolean updateStatusByPolicyIds(long[] policyKeys, int status) {
        // A null array is rejected here before getSelectionIn would dereference its length.
        if (policyKeys == null) {
            EasLog.w("policyKeys is null!");
            return false;
        }

        StringBuilder selection = getSelectionIn(
                        "_id", policyKeys.length);
        String[] selectionArgs = getSelectionInArgs(policyKeys);

        if (!updateStatus(selection.toString(), selectionArgs, status)) {
            EasLog.e("updateStatus is failed!");
            return false;
        }

        return true;
    }

    /**
     * Shared writer for both status updates. It sets only the status column on rows matching the
     * given selection. The result is true only when at least one row changed, and rowId stays 0 if
     * an exception is thrown before the update returns.
     */
    private boolean updateStatus(String selection, String[] selectionArgs, int status) {
        long rowId = 0;

        ContentValues newValue = new ContentValues();
        newValue.put("status", status);

        mDb.beginTransaction();
        try {
            rowId = mDb.update("EasPolicy", newValue, selection, selectionArgs);
            if (rowId <= 0) {
                EasLog.e("db.update() is failed!");
                return false;
            }

            mDb.setTransactionSuccessful();
            EasLog.d("affectedRowNumber = " + rowId);
        } catch (SQLiteFullException sqlfe) {
            doLowMemory(sqlfe);
            EasLog.e("SQLiteFullException", sqlfe);
        } catch (SQLiteException sqle) {
            doLowMemory(sqle);
            EasLog.e("SQLiteException", sqle);
        } catch (SQLException e) {
            EasLog.e("SQLException", e);
        } catch (Exception e) {
            EasLog.e("Exception", e);
        } finally {
            mDb.endTransaction();
        }

        return (rowId > 0) ? true : false;
    }

    /**
     * Delete all data
     *
     * @return success or fail
     */
    synchronized boolean deleteAll() {
        // The transaction begins before the try, so endTransaction in finally always pairs with
        // it.
        mDb.beginTransaction();
        EasLog.d("Delete all data from policy table!!!");
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("DELETE FROM ").append("EasPolicy").append(";");
            mDb.execSQL(sb.toString());

            mDb.setTransactionSuccessful();
        } catch (SQLiteFullException sqlfe) {
            // A full-database error here is only logged and reported as failure. Other
            // SQLite errors go through doLowMemory and return false.
            EasLog.e("SQLiteFullException ", sqlfe);
            return false;
        } catch (SQLiteException sqle) {
            doLowMemory(sqle);
            return false;
        } catch (SQLException sqle) {
            EasLog.e("SQLException ", sqle);
            return false;
        } finally {
            mDb.endTransaction();
        }
        return true;
    }

    /**
     * Delete policy
     *
     * @param accountId
     *            account id
     * @return success or fail
     */
    synchronized boolean deletePolicy(int accountId) {

        // Accepts any id of -1 or more. The id is appended into the SQL text as an integer, not
        // bound as an argument.
        if (accountId < -1) {
            EasLog.e("Invalid parameter. accountId = " + accountId);
            return false;
        }

        mDb.beginTransaction();
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("DELETE FROM ").append("EasPolicy").append(" WHERE ")
                    .append("accountId").append("=").append(accountId).append(";");
            mDb.execSQL(sb.toString());

            mDb.setTransactionSuccessful();
        } catch (SQLiteFullException sqlfe) {
            EasLog.e("SQLiteFullException ", sqlfe);
            return false;
        } catch (SQLiteException sqle) {
            doLowMemory(sqle);
            return false;
        } catch (SQLException sqle) {
            EasLog.e("SQLException ", sqle);
            return false;
        } catch (Exception e) {
            // Other exceptions are logged and return false after the
            // transaction ends without success.
            EasLog.e("Exception ", e);
            return false;
        } finally {
            mDb.endTransaction();
        }
        return true;
    }

    /**
     * Shows a toast only when Util.isLowMemory classifies the exception, and logs it in every
     * case. Callers then log the same exception again.
     */
    private void doLowMemory(SQLiteException sqle) {
        if (Util.isLowMemory(sqle)) {
            Util.myToast(mContext, mContext.getString(R.string.sp_insufficient_memory_NORMAL));
        }
        EasLog.e("SQLiteException ", sqle);
    }

    /**
     * Get policy
     *
     * @param accountKey
     *            account id
     * @return policy data
     */
    synchronized EasPolicy getPolicy(int accountKey) {
        Cursor cursor = null;
        EasPolicy policy = null;
        try {
            // Uses the full EasPolicy projection so that restore can fill every field from the
            // cursor.
            cursor = query("EasPolicy", EasPolicy.CONTENT_PROJECTION,
                    "accountId" + "=?",
                    new String[] { String.valueOf(accountKey) }, null);

            // Only the first matching row is read. Null is returned when there is no row or an
            // error was caught.
            if (cursor != null && cursor.moveToFirst()) {
                policy = new EasPolicy();
                policy.restore(cursor);
                return policy;
            }
            EasLog.e("There is no policy for account#" + accountKey);
        } catch (SQLiteFullException sqlfe) {
            doLowMemory(sqlfe);
            EasLog.e("SQLiteFullException", sqlfe);
        } catch (SQLiteException sqle) {
            doLowMemory(sqle);
            EasLog.e("SQLiteException", sqle);
        } catch (SQLException e) {
            EasLog.e("SQLException", e);
        } catch (Exception e) {
            EasLog.e("Exception", e);
        } finally {
            Util.closeCursor(cursor);
        }

        return policy;
    }

    /**
     * Reads one integer column of the account's first policy row. It returns -2 when there is no
     * row or a database error was caught, so callers must treat -2 as "unknown", not as a stored
     * value.
     */
    private int getPolicy(long accountKey, String column) {
        int ret = -2;
        Cursor cursor = null;
        try {
            cursor = query("EasPolicy", new String[] { column },
                    "accountId" + "=?",
                    new String[] { String.valueOf(accountKey) }, null);

            if (cursor != null && cursor.moveToFirst()) {
                ret = cursor.getInt(0);
            } else {
                EasLog.e("There is no policy data. column" + column);
            }
        } catch (SQLiteFullException sqlfe) {
            doLowMemory(sqlfe);
            EasLog.e("SQLiteFullException", sqlfe);
        } catch (SQLiteException sqle) {
            doLowMemory(sqle);
            EasLog.e("SQLiteException", sqle);
        } catch (SQLException e) {
            EasLog.e("SQLException", e);
        } catch (Exception e) {
            EasLog.e("Exception", e);
        } finally {
            Util.closeCursor(cursor);
        }
        return ret;
    }


    /**
     * Set policy
     * @param policy policy to set
     */
    synchronized EasPolicy setPolicy(EasPolicy policy) {
        // Chooses insert when no row exists for policy.accountId and update otherwise. isExisted
        // returns false on a caught error, so an error there leads to the insert path. Both steps
        // run under this method's lock.
        return !isExisted(policy.accountId) ? insertPolicy(policy) : updatePolicy(policy);
    }

    /**
     * Search strong policy data
     *
     * @param policyIds
     *            policy ids
     * @return the strongest combined policy, or null if none found
     */
    synchronized EasPolicy searchStrongProvisionData(long[] policyIds) {
        // An empty array is rejected here as well as null, because getSelectionIn would still emit
        // one placeholder with nothing to bind to it.
        if (policyIds != null && policyIds.length > 0) {
            EasPolicy policy = null;
            Cursor cursor = null;

            try {
                StringBuilder selection = getSelectionIn(
                                "_id", policyIds.length);
                String[] selectionArgs = getSelectionInArgs(policyIds);

                // The whole aggregate list is passed as a single projection entry. The builder
                // joins entries with commas, so the embedded commas form the full column list.
                cursor = query("EasPolicy",
                        new String[] { PROJECTION_SEARCH_STRONG_POLICY },
                        selection.toString(), selectionArgs, null);

                // An aggregate query without GROUP BY returns one row even when no id matches. In
                // that case the aggregated columns and _id are NULL, so a NULL _id means no
                // policy was found.
                if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                    policy = new EasPolicy();
                    policy.restore(cursor);
                    return policy;
                }

                EasLog.e("There is no policies");
            } catch (SQLiteFullException sqlfe) {
                doLowMemory(sqlfe);
                EasLog.e("SQLiteFullException", sqlfe);
            } catch (SQLiteException sqle) {
                doLowMemory(sqle);
                EasLog.e("SQLiteException", sqle);
            } catch (SQLException e) {
                EasLog.e("SQLException", e);
            } catch (Exception e) {
                EasLog.e("Exception", e);
            } finally {
                Util.closeCursor(cursor);
            }

            return policy;
        } else {
            EasLog.e("policy Id is null or empty");
            return null;
        }
    }

    /**
     * Emits one "?" plus one more for each id beyond the first, so ids of 3 gives "col IN
     * (?,?,?)". At least one placeholder is always emitted, even when ids is 0 or less.
     */
    private StringBuilder getSelectionIn(String selection, int ids) {
        StringBuilder sb = new StringBuilder();
        sb.append(selection)
                .append(" IN (").append("?");
                for (int i = 1; i < ids; i++) {
                    sb.append(",").append("?");
                }
        sb.append(")");
        return sb;
    }

    /**
     * Appends fixed filters to the IN clause. For two ids the result is "accountId IN (?,?) and
     * mdmAccount=0 and status IN (1,2)". These literals are written into the SQL text, so only the
     * ids become bound arguments.
     */
    private StringBuilder getSelectionInWithActivePolicy(String selection, int ids) {
        StringBuilder sb = getSelectionIn(selection, ids);
        sb.append(" and ")
                .append("mdmAccount").append("=").append(0)
                .append(" and ")
                .append("status").append(" IN (")
                .append(1).append(",")
                .append(2)
                .append(")");
        return sb;
    }

    /**
     * Converts each id to its decimal string in array order, matching the placeholders from
     * getSelectionIn one to one.
     */
    private String[] getSelectionInArgs(long[] accountIds) {
        String[] selectionArgs = new String[accountIds.length];
        int index = 0;
        for (long id : accountIds) {
            selectionArgs[index++] = String.valueOf(id);
        }
        return selectionArgs;
    }

    /**
     * Check option "passsword recovery" is enabled
     * @param accountKey account id
     */
    synchronized boolean isPasswordRecoveryEnabled(long accountKey) {
        // The raw column value, or -2 when no row was found, is interpreted by
        // EasPolicy.isPolicyTrue.
        int enabled = getPolicy(accountKey, "passwordRecoveryEnabled");
        return EasPolicy.isPolicyTrue(enabled);
    }

    synchronized boolean isUpdatedByUser(long accountId) {
        // Any status of 0 or below gives false. That includes the -2 that getPolicy returns when
        // no row exists or a read fails.
        int status = getPolicy(accountId, "status");

        if (status <= 0) {
            EasLog.d("Policy is not updated!");
            return false;
        }
        // user update
        return true;
    }
}
