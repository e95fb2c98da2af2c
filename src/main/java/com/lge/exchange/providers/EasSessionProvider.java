/*
 * Content provider that keeps Exchange session state and device information in an SQLite database
 * with two tables, EasSession and DeviceInfo. onCreate opens one writable database through the
 * nested helper, which creates or upgrades the schema, and every query, insert, delete and update
 * works on that handle. Each operation maps the URI path to a table with the static UriMatcher and
 * throws IllegalArgumentException for any other path. On a database failure it logs and returns
 * null or 0 instead of throwing, and selection and projection arguments are passed to SQLite
 * unchanged.
 */
package com.lge.exchange.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SqliteWrapper;
import android.net.Uri;

import com.lge.exchange.context.EasContext;
import com.lge.exchange.db.adapt.session.EasSessionContent;
import com.lge.exchange.log.EasLog;

public class EasSessionProvider extends ContentProvider {
    /**
     * SESSION DB VERSIONS.
     */
    private static final int DATABASE_VERSION = 3;

    /**
     * SESSION DB NAME.
     */
    private static final String DATABASE_NAME = "EasSessionDB.db";

    /**
     * Null when onCreate could not open the database; each operation then fails inside its try
     * block, and the general catch leaves the empty result.
     */
    private SQLiteDatabase easSessionDB ;
    /**
     * Matches the authority com.lge.exchange.providers.eassession with path EasSession or
     * DeviceInfo. Any other path, including one with a row id appended, gives NO_MATCH.
     */
    private static final UriMatcher sUri;
    private SessionDatabaseHelper sessionDbHelper;

    private static final int SESSIONDB_TABLE = 1;
    private static final int SESSIONDB_DEVICEINFO_TABLE = 2;

    /**
     * Creates and migrates the schema. SQLiteOpenHelper calls onCreate for a new file and
     * onUpgrade when the stored version is below DATABASE_VERSION.
     */
    private static class SessionDatabaseHelper extends SQLiteOpenHelper {
        public SessionDatabaseHelper(Context context) {
            super(context, EasSessionProvider.DATABASE_NAME, null,
                    EasSessionProvider.DATABASE_VERSION);
        }

        /**
         * A new database gets both tables at the current schema, with the cookie column already
         * included, so no upgrade step runs for it.
         */
        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {
            EasLog.d("Creating Session data Base Session table");
            createSessionTable(sqLiteDatabase);
            createDeviceInfoTable(sqLiteDatabase);
        }

        /**
         * Steps add up, and each one checks only oldVersion. A version 1 database gets the
         * DeviceInfo table and then the cookie column; a version 2 database gets only the cookie
         * column. A later schema change needs its own oldVersion check after these.
         */
        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
            if(oldVersion < 2){
                createDeviceInfoTable(sqLiteDatabase);
            }
            if(oldVersion < 3){
                // TEXT matches the cookie column in the create statement, and the column is added
                // last as it is there, so upgraded and new databases end up with the same
                // EasSession columns.
                addColumnOnUpgrade(sqLiteDatabase, "EasSession", "cookie", DB_COLUMN_TYPE_STRING);
            }
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            super.onOpen(db);
        }
        //============================================================================
        // Table Schema
        //============================================================================

        private static final String DB_COLUMN_TYPE_STRING = "TEXT";

        /**
         * EasSession table
         */
        private static final String CREATE_TABLE_EAS_SESSIONDB = "CREATE TABLE IF NOT EXISTS "
                + "EasSession" + "(" +  "_id"
                + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "accountId" + " INTEGER, "
                + "heartbeatInterval" + " INTEGER, "
                + "minHeartbeatInterval" + " INTEGER, "
                + "maxHeartbeatInterval" + " INTEGER, "
                + "prevExpiredNum" + " INTEGER, "
                + "expiredNum" + " INTEGER, "
                + "initialSyncCompleted" + " INTEGER, "
                + "provisionCompleted" + " INTEGER, "
                + "protocolVersion" + " INTEGER, "
                + "sessionSyncKey" + " TEXT, "
                + "policyKey" + " TEXT, "
                + "uniquedId" + " TEXT, "
                + "cookie" + " TEXT);";

        /**
         * IF NOT EXISTS lets the same statement run from both onCreate and onUpgrade without
         * failing when the table already exists.
         */
        private static final String CREATE_TABLE_EAS_DEVICE_INFO = "CREATE TABLE IF NOT EXISTS "
                + "DeviceInfo" + "(" + "_id"
                + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "deviceId" + " TEXT);";

        /**
         * Create the EasSession database table.
         * @param db Sqlite database.
         */
        private static void createSessionTable(SQLiteDatabase db){
            db.execSQL(CREATE_TABLE_EAS_SESSIONDB);
        }

        private static void createDeviceInfoTable(SQLiteDatabase db){
            db.execSQL(CREATE_TABLE_EAS_DEVICE_INFO);
        }
        /**
         * Add columnName at upgrade time.
         * @param database Sqlite Database
         * @param tableName Table Name need to be altered
         * @param columnName columnName need to add
         * @param dbColumnType Constrains
         */
        private static void addColumnOnUpgrade(SQLiteDatabase database, String tableName, String columnName, String dbColumnType)
        {
            // Null arguments are only logged. Every SQL failure, such as adding a column that
            // already exists, is logged and swallowed, so onUpgrade goes on and the version is
            // still raised. The catches run from the most specific class to the most general,
            // because SQLiteFullException extends SQLiteException, which extends SQLException.
            if (database != null && tableName != null && columnName != null){
                try{
                    // The names are joined straight into the statement, so they must be fixed
                    // identifiers like the ones onUpgrade passes.
                    database.execSQL("alter table " + tableName + " add column " + columnName + " " + dbColumnType);
                }catch (SQLiteFullException sqlfe){
                    EasLog.e("SQLiteFullException in addColumnOnUpgrade ",sqlfe);
                }catch (SQLiteException sqle){
                    EasLog.e("SQLiteException in addColumnOnUpgrade ",sqle);
                }catch (SQLException sqe){
                    EasLog.e("SQLException in addColumnOnUpgrade ",sqe);
                }catch (Exception e){
                    EasLog.e("General Exception in addColumnOnUpgrade ",e);
                }
            }else{
                EasLog.e("addColumnOnUpgrade "+database+"database Name"+tableName+"tableName"+" "+"ColumnName "+columnName);
            }
        }
    }

    static {
        // Built once when the class loads; both paths share one authority.
        sUri = new UriMatcher(UriMatcher.NO_MATCH);
        sUri.addURI("com.lge.exchange.providers.eassession", "EasSession",
                SESSIONDB_TABLE);
        sUri.addURI("com.lge.exchange.providers.eassession", "DeviceInfo",
                SESSIONDB_DEVICEINFO_TABLE);
    }

    @Override
    public boolean onCreate() {
        EasLog.d("onCreate EasSession Provider");
        Context context = getContext();
        // Fills the shared EasContext only when none is set, so an existing one is kept.
        if(EasContext.getContext() == null)
        {
            EasContext.setContext(context);
        }

        try {
            sessionDbHelper = new SessionDatabaseHelper(context);
            // Opening the database here runs the helper's onCreate or onUpgrade before the
            // provider serves any request.
            easSessionDB = sessionDbHelper.getWritableDatabase();
        } catch (SQLiteException e) {
            SqliteWrapper.checkSQLiteException(context, e);
            easSessionDB = null;
            EasLog.e("Exception thrown in EasSession DB Creation");
        } catch (Exception e) {
            easSessionDB = null;
            EasLog.e("Exception thrown in EasSession DB Creation");
        }
        EasLog.d("onCreate EasSession Provider DB Creation success");
        // Both catch paths null the handle, so the return value shows only whether
        // getWritableDatabase succeeded.
        return easSessionDB != null;
    }

    /**
     * Returns a cursor over the matched table, or null when the query fails or the database is not
     * open, so callers must handle null.
     */
    @Override
    public Cursor query(Uri uri,
                        String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        Cursor c = null;
        // There is no row-id path, so filtering by id goes through selection and selectionArgs.
        switch (sUri.match(uri)) {
            case SESSIONDB_TABLE:
                try {
                    // No grouping or having is applied; a null sortOrder leaves the order to
                    // SQLite.
                    c = easSessionDB.query("EasSession", projection, selection,
                            selectionArgs, null, null, sortOrder);
                } catch (SQLiteFullException sqlfe) {
                    // Only the SQLite-specific failures are passed to
                    // SqliteWrapper.checkSQLiteException; a plain SQLException and other
                    // exceptions are only logged.
                    SqliteWrapper.checkSQLiteException(getContext(),sqlfe);
                    EasLog.e("SQLiteFullException Thrown in EasSession Provider will query for Eas Session Data");
                } catch (SQLiteException sqle) {
                    SqliteWrapper.checkSQLiteException(getContext(),sqle);
                    EasLog.e("SQLiteException Thrown in EasSession Provider will query for Eas Session Data");
                } catch (SQLException sqlex) {
                    EasLog.e("SQLException Thrown in EasSession Provider will query for Eas Session Data");
                } catch (Exception e) {
                    EasLog.e("Exception Thrown in EasSession Provider will query for Eas Session Data");
                }
                break;

            case SESSIONDB_DEVICEINFO_TABLE:
                try {
                    c = easSessionDB.query("DeviceInfo", projection, selection,
                            selectionArgs, null, null, sortOrder);
                } catch (SQLiteFullException sqlfe) {
                    SqliteWrapper.checkSQLiteException(getContext(),sqlfe);
                    EasLog.e("SQLiteFullException Thrown in EasSession Provider will query for Eas Session Data");
                } catch (SQLiteException sqle) {
                    SqliteWrapper.checkSQLiteException(getContext(),sqle);
                    EasLog.e("SQLiteException Thrown in EasSession Provider will query for Eas Session Data");
                } catch (SQLException sqlex) {
                    EasLog.e("SQLException Thrown in EasSession Provider will query for Eas Session Data");
                } catch (Exception e) {
                    EasLog.e("Exception Thrown in EasSession Provider will query for Eas Session Data");
                }
                break;

            default:
                // An unknown URI is the only failure in these operations that reaches the caller
                // as an exception.
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return c;
    }

    /**
     * No MIME type is given for either table.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Returns the matched content URI with the new row id appended, or null when an exception is
     * caught.
     */
    @Override
    public Uri insert(Uri uri,
                      ContentValues initialValues) {
        Uri result = null;
        long rowId;
        switch (sUri.match(uri)) {
            case SESSIONDB_TABLE:
                try {
                    // The value "foo" is the null-column hack, which SQLite uses only when
                    // initialValues is empty. SQLiteDatabase.insert returns -1 instead of throwing
                    // when a row is rejected, and that value is still appended to the URI.
                    rowId = easSessionDB.insert("EasSession", "foo", initialValues);
                    result = ContentUris.withAppendedId(EasSessionContent.CONTENT_URI, rowId);
                } catch (SQLiteFullException sqlfe) {
                    SqliteWrapper.checkSQLiteException(getContext(), sqlfe);
                    EasLog.e("SQLiteFullException Thrown in EasSession Provider while query for Eas Session Data");
                } catch (SQLiteException sqle) {
                    SqliteWrapper.checkSQLiteException(getContext(), sqle);
                    EasLog.e("SQLiteException Thrown in EasSession Provider while query for Eas Session Data");
                } catch (SQLException sqlex) {
                    EasLog.e("SQLException Thrown in EasSession Provider while query for Eas Session Data");
                } catch (Exception e) {
                    EasLog.e("Exception Thrown in EasSession Provider while query for Eas Session Data");
                }
                break;

            case SESSIONDB_DEVICEINFO_TABLE:
                try {
                    rowId = easSessionDB.insert("DeviceInfo", "foo", initialValues);
                    result = ContentUris.withAppendedId(uri, rowId);
                } catch (SQLiteFullException sqlfe) {
                    SqliteWrapper.checkSQLiteException(getContext(), sqlfe);
                    EasLog.e("SQLiteFullException Thrown in EasSession Provider will query for Eas Session Data");
                } catch (SQLiteException sqle) {
                    SqliteWrapper.checkSQLiteException(getContext(), sqle);
                    EasLog.e("SQLiteException Thrown in EasSession Provider while query for Eas Session Data");
                } catch (SQLException sqlex) {
                    EasLog.e("SQLException Thrown in EasSession Provider will query for Eas Session Data");
                } catch (Exception e) {
                    EasLog.e("Exception Thrown in EasSession Provider will query for Eas Session Data");
                }
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return result;
    }

    /**
     * Returns the number of rows removed, or 0 on failure. A null selection removes every row in
     * the matched table.
     */
    @Override
    public int delete(Uri uri,
                      String selection, String[] selectionArgs) {
        int result = 0;
        switch (sUri.match(uri)) {
            case SESSIONDB_TABLE:
                try {
                    result = easSessionDB.delete("EasSession", selection, selectionArgs);
                } catch (SQLiteFullException sqlfe) {
                    SqliteWrapper.checkSQLiteException(getContext(),sqlfe);
                    EasLog.e("SQLiteFullException Thrown in EasSession Provider while deleting Eas Session Data");
                } catch (SQLiteException sqle) {
                    SqliteWrapper.checkSQLiteException(getContext(),sqle);
                    EasLog.e("SQLiteException Thrown in EasSession Provider while deleting Eas Session Data");
                } catch (SQLException sqlex) {
                    EasLog.e("SQLException Thrown in EasSession Provider while deleting Eas Session Data");
                } catch (Exception e) {
                    EasLog.e("Exception Thrown in EasSession Provider while deleting Eas Session Data");
                }
                break;

            case SESSIONDB_DEVICEINFO_TABLE:
                try {
                    result = easSessionDB.delete("DeviceInfo", selection, selectionArgs);
                } catch (SQLiteFullException sqlfe) {
                    SqliteWrapper.checkSQLiteException(getContext(),sqlfe);
                    EasLog.e("SQLiteFullException Thrown in EasSession Provider while deleting Eas Session Data");
                } catch (SQLiteException sqle) {
                    SqliteWrapper.checkSQLiteException(getContext(),sqle);
                    EasLog.e("SQLiteException Thrown in EasSession Provider while deleting Eas Session Data");
                } catch (SQLException sqlex) {
                    EasLog.e("SQLException Thrown in EasSession Provider while deleting Eas Session Data");
                } catch (Exception e) {
                    EasLog.e("Exception Thrown in EasSession Provider while deleting Eas Session Data");
                }
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return result;
    }

    /**
     * Returns the number of rows changed: 0 when nothing matches or the update fails. A null
     * selection updates every row in the matched table.
     */
    @Override
    public int update(Uri uri,
                      ContentValues values, String selection,
                      String[] selectionArgs) {
        int result = 0;
        switch (sUri.match(uri)) {
            case SESSIONDB_TABLE:
                try {
                    result = easSessionDB.update("EasSession", values, selection,
                            selectionArgs);
                } catch (SQLiteFullException sqlfe) {
                    SqliteWrapper.checkSQLiteException(getContext(),sqlfe);
                    EasLog.e("SQLiteFullException in EasSession Provider while updating Eas Session Data");
                } catch (SQLiteException sqle) {
                    SqliteWrapper.checkSQLiteException(getContext(),sqle);
                    EasLog.e("SQLiteException in EasSession Provider while updating Eas Session Data");
                } catch (SQLException sqlex) {
                    EasLog.e("SQLException in EasSession Provider while updating Eas Session Data");
                } catch (Exception e) {
                    EasLog.e("Exception in EasSession Provider while updating Eas Session Data");
                }
                break;

            case SESSIONDB_DEVICEINFO_TABLE:
                try {
                    result = easSessionDB.update("DeviceInfo", values, selection,
                            selectionArgs);
                } catch (SQLiteFullException sqlfe) {
                    SqliteWrapper.checkSQLiteException(getContext(),sqlfe);
                    EasLog.e("SQLiteFullException Thrown in EasSession Provider while updating Eas Session Data");
                } catch (SQLiteException sqle) {
                    SqliteWrapper.checkSQLiteException(getContext(),sqle);
                    EasLog.e("SQLiteException Thrown in EasSession Provider while updating Eas Session Data");
                } catch (SQLException sqlex) {
                    EasLog.e("SQLException Thrown in EasSession Provider while updating Eas Session Data");
                } catch (Exception e) {
                    EasLog.e("Exception Thrown in EasSession Provider while updating Eas Session Data");
                }
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return result;
    }
}
