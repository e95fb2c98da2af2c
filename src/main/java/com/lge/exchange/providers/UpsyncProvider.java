/*
 * Keeps a queue of pending upsync records in one SQLite table and serves it through a
 * ContentProvider under the authority com.lge.exchange.providers.upsyncq. onCreate opens the
 * database once through the nested helper and keeps the writable handle in upsyncDB, which query,
 * insert, update and delete then use directly. The UriMatcher splits URIs into the whole table or
 * one row by numeric id, and the row form adds an _id condition ahead of any caller selection.
 * Database errors are logged rather than thrown, so callers see a zero count or a null cursor, and
 * only successful changes notify observers.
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
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SqliteWrapper;
import android.net.Uri;
import android.text.TextUtils;

import com.lge.exchange.context.EasContext;
import com.lge.exchange.db.adapt.upsync.UpSyncContent;
import com.lge.exchange.log.EasLog;
import com.lge.exchange.util.Util;

public class UpsyncProvider extends ContentProvider {

	private static final String DATABASE_NAME = "EasUpsyncQ.db";
	private static final int DATABASE_VERSION = 1;
	
	/**
	 * Maps ".../UpsyncRec" to UPSYNCREC and ".../UpsyncRec/<digits>" to UPSYNCREC_ID; any other
	 * URI gives NO_MATCH, which every method rejects with an exception.
	 */
	private static final UriMatcher sUriMatcher;
	
	private static final int UPSYNCREC = 1;
	private static final int UPSYNCREC_ID = 2;
	
	private static final String UPSYNC_TABLE_NAME = "UpsyncRec";
	private UpsyncDatabaseHelper mOpenHelper;
	/**
	 * Set once in onCreate and shared by all operations; it stays null if the database could not
	 * be opened.
	 */
	private SQLiteDatabase upsyncDB;
	
	static {
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        sUriMatcher.addURI("com.lge.exchange.providers.upsyncq", UPSYNC_TABLE_NAME, UPSYNCREC);
        sUriMatcher.addURI("com.lge.exchange.providers.upsyncq", UPSYNC_TABLE_NAME + "/#", UPSYNCREC_ID);
    }
	
	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		String seg = null;
		int count = 0;
		
		switch (sUriMatcher.match(uri)) {
		case UPSYNCREC:
			// Handlers run from the most specific type to the most general, because
			// SQLiteFullException extends SQLiteException, which extends SQLException; any caught
			// failure leaves count at 0.
			try {
				count = upsyncDB.delete(UPSYNC_TABLE_NAME, where, whereArgs);
			} catch (SQLiteFullException sqlfe) { 
				SqliteWrapper.checkSQLiteException(getContext(),sqlfe); 
				EasLog.e("SQLiteFullException",sqlfe); 
			} catch (SQLiteException sqle) { 
				SqliteWrapper.checkSQLiteException(getContext(),sqle); 
				EasLog.e("SQLiteException",sqle); 
			} catch (SQLException sqe) { 
				EasLog.e("SQLException",sqe); 
			} catch (Exception e) { 
				EasLog.e("Exception", e); 
			}
			break;
		case UPSYNCREC_ID:
			// For ".../UpsyncRec/7" the path segments are ["UpsyncRec", "7"], so index 1 is the
			// row id, and the "#" pattern already guarantees it is digits.
			seg = uri.getPathSegments().get(1);
			try {
				// With id 7 and where "cmd=?" the clause becomes "_id=7 AND (cmd=?)"; the
				// parentheses keep an OR inside the caller's clause from reaching rows beyond that
				// id.
				count = upsyncDB.delete(UPSYNC_TABLE_NAME, "_id" + "=" + seg
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
			} catch (SQLiteFullException sqlfe) { 
				SqliteWrapper.checkSQLiteException(getContext(),sqlfe); 
				EasLog.e("SQLiteFullException",sqlfe); 
			} catch (SQLiteException sqle) { 
				SqliteWrapper.checkSQLiteException(getContext(),sqle); 
				EasLog.e("SQLiteException",sqle); 
			} catch (SQLException sqe) { 
				EasLog.e("SQLException",sqe); 
			} catch (Exception e) { 
				EasLog.e("Exception", e); 
			}
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		
		// Observers are notified only when rows actually changed and Util.hasContentProvider finds
		// this authority; otherwise the count is still returned.
		if (count > 0) {
			if(Util.hasContentProvider(getContext(), "com.lge.exchange.providers.upsyncq")) {
	            getContext().getContentResolver().notifyChange(uri, null);
			} else {
                EasLog.e("Not found provider: "+"com.lge.exchange.providers.upsyncq");
			}
		}
		
        return count;
	}

	@Override
	public String getType(Uri uri) {
		String type = null;
		 switch (sUriMatcher.match(uri)) {
         case UPSYNCREC:
             type = "vnd.android.cursor.dir/vnd.lge.providers.UpsyncRec";
             break;
         case UPSYNCREC_ID:
             type = "vnd.android.cursor.item/vnd.lge.providers.UpsyncRec";
             break;
         default:
             throw new IllegalArgumentException("Unsupported URI: " + uri);
		 }
		 
		 return type;
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		// Validate the requested uri
		if (sUriMatcher.match(uri) != UPSYNCREC) { throw new IllegalArgumentException("Unknown URI " + uri); }
		// Works on a copy so the instanceId default added below never changes the caller's
		// ContentValues.
		ContentValues values;
		if (initialValues != null) {
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}
		
		// These six columns are mandatory: a missing one rejects the insert with SQLException
		// before the database is touched.
		if(values.containsKey("classType") == false) {
			throw new SQLException("classType is not set!!");
		}
		
		if(values.containsKey("accountId") == false) {
			throw new SQLException("accountId is not set!!");
		}
		
		if(values.containsKey("cmd") == false) {
			throw new SQLException("cmd is not set!!");
		}
		
		if(values.containsKey("serverId") == false) {
			throw new SQLException("serverId is not set!!");
		}

		if(values.containsKey("parentId") == false) {
			throw new SQLException("parentId is not set!!");
		}

		if(values.containsKey("isFolder") == false) {
			throw new SQLException("isFolder is not set!!");
		}
		
		// When the caller leaves instanceId out it is stored as -1.
		if(values.containsKey("instanceId") == false) {
			values.put("instanceId", -1);
		}

		long rowId = 0;
		try{
			// classType is the null-column hack for an empty row, though the checks above mean
			// values is never empty here.
			rowId = upsyncDB.insert(UPSYNC_TABLE_NAME, "classType",values);
		} catch (SQLiteFullException sqlfe) { 
			SqliteWrapper.checkSQLiteException(getContext(),sqlfe); 
			EasLog.e("SQLiteFullException",sqlfe); 
		} catch (SQLiteException sqle) { 
			SqliteWrapper.checkSQLiteException(getContext(),sqle); 
			EasLog.e("SQLiteException",sqle); 
		} catch (SQLException sqe) { 
			EasLog.e("SQLException",sqe); 
		} catch (Exception e) { 
			EasLog.e("Exception", e); 
		}
		// SQLiteDatabase.insert returns -1 on failure and rowId stays 0 if an exception was
		// caught, so only a positive id counts as success; the returned URI is built from
		// UpSyncContent.CONTENT_URI plus that id, not from the request URI.
		if (rowId > 0) {
            Uri upsyncQUri = ContentUris.withAppendedId(UpSyncContent.CONTENT_URI, rowId);
            if(Util.hasContentProvider(getContext(), "com.lge.exchange.providers.upsyncq")) {
                getContext().getContentResolver().notifyChange(upsyncQUri, null);
                return upsyncQUri;
            }
            EasLog.e("Not found provider: "+"com.lge.exchange.providers.upsyncq");
        }

		// Reached both when no row id was produced and when the authority check did not pass after
		// a successful insert.
		throw new SQLException("Failed to insert row into " + uri);	
	}

	@Override
	public boolean onCreate() {
		EasLog.d("Create");
		boolean bReturn = false;
		Context context = getContext();
		// The shared EasContext is filled in only when nothing has set it yet, so an existing
		// context is kept.
		if(EasContext.getContext() == null) {
			EasContext.setContext(context);
		}
        try {
            mOpenHelper = new UpsyncDatabaseHelper(context);
            upsyncDB = mOpenHelper.getWritableDatabase();
        } catch (SQLiteException e) {
            SqliteWrapper.checkSQLiteException(context, e);
        	upsyncDB = null;
        } catch (Exception e) {
        	upsyncDB = null;
        }

        // Returning false reports that the provider could not open its database.
        if (upsyncDB != null) {
            bReturn = true;
        } else {
            bReturn = false;
        }
        
		return bReturn;
	}

	@Override
	public Cursor query(Uri uri, String[] projectionIn, String selection, String[] selectionArgs, String sort) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		switch (sUriMatcher.match(uri)) {
		case UPSYNCREC:
			qb.setTables(UPSYNC_TABLE_NAME);
			break;
		case UPSYNCREC_ID:
			qb.setTables(UPSYNC_TABLE_NAME);

			// Takes the row id the same way delete does; SQLiteQueryBuilder ANDs this condition
			// with the caller's selection when the query runs.
			qb.appendWhere("_id" + "=" + uri.getPathSegments().get(1));
			break;
		default:
			throw new IllegalStateException("Unknown URL: " + uri.toString());
		}

		// If no sort order is specified use the default
		String orderBy;
		// Because _id is AUTOINCREMENT and only grows, the default order returns records oldest
		// first, in the order they were queued.
		if (TextUtils.isEmpty(sort)) {
			orderBy = "_id";
		} else {
			orderBy = sort;
		}

		/* Run the query */
		Cursor c = null;
		try {
		    c = qb.query(upsyncDB, projectionIn, selection, selectionArgs, null, null, orderBy);
		}  catch (SQLiteFullException sqlfe) { 
			SqliteWrapper.checkSQLiteException(getContext(),sqlfe); 
			EasLog.e("SQLiteFullException",sqlfe); 
		} catch (SQLiteException sqle) { 
			SqliteWrapper.checkSQLiteException(getContext(),sqle); 
			EasLog.e("SQLiteException",sqle); 
		} catch (SQLException sqe) { 
			EasLog.e("SQLException",sqe); 
		} catch (Exception e) { 
			EasLog.e("Exception", e); 
		}

		// A null cursor means the query failed; otherwise the cursor is registered on the request
		// URI so it learns of later changes notified for it.
		if (c != null) {
			c.setNotificationUri(getContext().getContentResolver(), uri);
		}
		
		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
		int count = 0;
		switch (sUriMatcher.match(uri)) {
		case UPSYNCREC:
			try {
				count = upsyncDB.update(UPSYNC_TABLE_NAME, values, where, whereArgs);
			}  catch (SQLiteFullException sqlfe) { 
				SqliteWrapper.checkSQLiteException(getContext(),sqlfe); 
				EasLog.e("SQLiteFullException",sqlfe); 
			} catch (SQLiteException sqle) { 
				SqliteWrapper.checkSQLiteException(getContext(),sqle); 
				EasLog.e("SQLiteException",sqle); 
			} catch (SQLException sqe) { 
				EasLog.e("SQLException",sqe); 
			} catch (Exception e) { 
				EasLog.e("Exception", e); 
			}
			
			break;

		case UPSYNCREC_ID:
			String seg = uri.getPathSegments().get(1);
			try
			{
				// Builds the same "_id=<seg> AND (where)" clause as delete, so a caller's where
				// can only narrow the single row.
				count = upsyncDB.update(UPSYNC_TABLE_NAME, values, "_id" + "=" + seg
				        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
			}  catch (SQLiteFullException sqlfe) { 
				SqliteWrapper.checkSQLiteException(getContext(),sqlfe); 
				EasLog.e("SQLiteFullException",sqlfe); 
			} catch (SQLiteException sqle) { 
				SqliteWrapper.checkSQLiteException(getContext(),sqle); 
				EasLog.e("SQLiteException",sqle); 
			} catch (SQLException sqe) { 
				EasLog.e("SQLException",sqe); 
			} catch (Exception e) { 
				EasLog.e("Exception", e); 
			}
			
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// Same notification rule as delete: only a positive count, and only when the authority is
		// found.
		if (count > 0) {
		    if(Util.hasContentProvider(getContext(), "com.lge.exchange.providers.upsyncq")) {
		        getContext().getContentResolver().notifyChange(uri, null);
		    } else {
		        EasLog.e("Not found provider: "+"com.lge.exchange.providers.upsyncq");
		    }
		}
		
		return count;
	}
	
	/**
     * This class helps open, create, and upgrade the database file.
     */
    private static class UpsyncDatabaseHelper extends SQLiteOpenHelper {

        UpsyncDatabaseHelper(Context context) {

            // calls the super constructor, requesting the default cursor
            // factory.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * Creates the underlying database with the UpsyncRec table.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            createTables(db);
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            super.onOpen(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Runs only when DATABASE_VERSION is raised above the version stored in the file;
            // every queued record is dropped and the table is rebuilt empty.
            EasLog.i("Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");
            dropTables(db);
            createTables(db);
        }

        private static void createTables(SQLiteDatabase db) {
    		// IF NOT EXISTS lets this run without error on a file that already holds the table;
    		// readStatus and flagStatus are not required by insert and stay null when not given.
    		db.execSQL("CREATE TABLE IF NOT EXISTS " + UPSYNC_TABLE_NAME + "(" 
    				+ "_id"         + " INTEGER PRIMARY KEY AUTOINCREMENT, " 
					+ "accountId"   + " INTEGER, " 
					+ "classType"   + " INTEGER, " 
					+ "cmd"         + " INTEGER, " 
					+ "serverId"    + " TEXT, "
					+ "parentId"    + " TEXT, "
					+ "isFolder"    + " INTEGER, "
					+ "instanceId"  + " INTEGER, "
                    + "readStatus"  + " INTEGER, "
                    + "flagStatus"  + " INTEGER"
					+ ");");
        }

        private static void dropTables(SQLiteDatabase db) {
            // Used only by onUpgrade, immediately before createTables rebuilds the table.
            db.execSQL("DROP TABLE IF EXISTS " + UPSYNC_TABLE_NAME + ";");
        }
    }

}
