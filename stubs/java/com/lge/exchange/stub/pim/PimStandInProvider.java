/*
 * Stand-in support (no real counterpart of its own): the small SQLite ContentProvider that the
 * stand-ins for Android's Contacts and Calendar providers and LG's task provider build on. Each URI
 * path names a table ("name" for the table, "name/#" for one row) and is queried through a view
 * when the real provider shows joined columns (e.g. an event's account). It keeps the rules those
 * providers share and the sync code relies on:
 * - a URI with caller_is_syncadapter=true writes as the sync adapter; any other insert or update of
 *   a row with a dirty flag sets it, and any other delete of such a row only marks it deleted;
 * - account_name/account_type URI parameters limit the rows seen and fill missing account values;
 * - a change that is not the sync adapter's to a child row (a contact's data, an event's attendee)
 *   marks its parent dirty, and deleting a parent deletes its children;
 * - applyBatch runs in one transaction, with ContentProvider's own back-reference handling.
 */
package com.lge.exchange.stub.pim;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class PimStandInProvider extends ContentProvider {

    /** How one URI path maps onto the database. */
    protected static final class Table {
        final String path;
        final String table;
        String source;              // table or view that queries and selections run against
        String key = "_id";         // column a "path/#" URI and the internal row lists use
        String accountName;         // account columns of the source, if any
        String accountType;
        String dirty;               // dirty flag column, if any
        String deleted;             // deleted flag column, if any (non-sync deletes only mark)
        Table parent;               // parent table whose rows own these rows
        String parentKey;           // column holding the parent's key
        boolean dirtiesParent;      // a non-sync change here marks the parent dirty
        boolean queryParamId;       // an "_id" URI parameter selects the row (task provider)

        protected Table(String path, String table) {
            this.path = path;
            this.table = table;
            this.source = table;
        }
    }

    private final List<Table> mTables = new ArrayList<Table>();
    private final UriMatcher mMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private SQLiteOpenHelper mHelper;

    protected abstract String authority();

    protected abstract String databaseName();

    /** CREATE statements for tables and views, run once on a new database. */
    protected abstract String[] schema();

    /** Declares the tables; called from onCreate. */
    protected abstract void defineTables();

    protected Table table(String path, String table) {
        Table t = new Table(path, table);
        int code = mTables.size() * 2;
        mTables.add(t);
        mMatcher.addURI(authority(), path, code);
        mMatcher.addURI(authority(), path + "/#", code + 1);
        return t;
    }

    /** Hook: adjust the values of an insert before it is written. */
    protected void beforeInsert(SQLiteDatabase db, Table t, ContentValues values) {
    }

    /** Hook: follow-up writes after a row was inserted. */
    protected void afterInsert(SQLiteDatabase db, Table t, long rowId, ContentValues values) {
    }

    @Override
    public boolean onCreate() {
        defineTables();
        mHelper = new SQLiteOpenHelper(getContext(), databaseName(), null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String sql : schema()) {
                    db.execSQL(sql);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    protected SQLiteDatabase db() {
        return mHelper.getWritableDatabase();
    }

    private Table match(Uri uri) {
        int code = mMatcher.match(uri);
        if (code < 0) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return mTables.get(code / 2);
    }

    /** True for "path/#". */
    private boolean isRowUri(Uri uri) {
        return mMatcher.match(uri) % 2 == 1;
    }

    private static boolean isSyncAdapter(Uri uri) {
        return "true".equalsIgnoreCase(uri.getQueryParameter("caller_is_syncadapter"));
    }

    /** The caller's selection plus the row id and account limits the URI carries. */
    private String where(Uri uri, Table t, String selection, List<String> args) {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(selection)) {
            sb.append('(').append(selection).append(')');
        }
        String id = null;
        if (isRowUri(uri)) {
            id = uri.getLastPathSegment();
        } else if (t.queryParamId) {
            id = uri.getQueryParameter("_id");
        }
        if (id != null) {
            and(sb).append(t.key).append(" = ?");
            args.add(id);
        }
        String accountName = uri.getQueryParameter("account_name");
        String accountType = uri.getQueryParameter("account_type");
        if (t.accountName != null && accountName != null && accountType != null) {
            and(sb).append(t.accountName).append(" = ? AND ").append(t.accountType).append(" = ?");
            args.add(accountName);
            args.add(accountType);
        }
        return sb.length() > 0 ? sb.toString() : null;
    }

    private static StringBuilder and(StringBuilder sb) {
        return sb.length() > 0 ? sb.append(" AND ") : sb;
    }

    private static List<String> argList(String[] selectionArgs) {
        List<String> args = new ArrayList<String>();
        if (selectionArgs != null) {
            for (String arg : selectionArgs) {
                args.add(arg);
            }
        }
        return args;
    }

    private List<Long> selectKeys(Uri uri, Table t, String selection, String[] selectionArgs) {
        List<String> args = argList(selectionArgs);
        String sel = where(uri, t, selection, args);
        List<Long> keys = new ArrayList<Long>();
        Cursor c = db().query(t.source, new String[] { t.key }, sel, args.toArray(new String[0]),
                null, null, null);
        try {
            while (c.moveToNext()) {
                keys.add(c.getLong(0));
            }
        } finally {
            c.close();
        }
        return keys;
    }

    private static String inList(String column, List<Long> keys) {
        StringBuilder sb = new StringBuilder(column).append(" IN (");
        for (int i = 0; i < keys.size(); i++) {
            sb.append(i > 0 ? "," : "").append(keys.get(i));
        }
        return sb.append(')').toString();
    }

    /** Sets the dirty flag of the parents of the given child rows. */
    private void markParentsDirty(Table t, List<Long> keys) {
        if (t.parent == null || !t.dirtiesParent || t.parent.dirty == null || keys.isEmpty()) {
            return;
        }
        db().execSQL("UPDATE " + t.parent.table + " SET " + t.parent.dirty + " = 1 WHERE "
                + t.parent.key + " IN (SELECT " + t.parentKey + " FROM " + t.table + " WHERE "
                + inList(t.key, keys) + ")");
    }

    /** Deletes the rows and, first, the rows of every table that names them as parent. */
    private void deleteWithChildren(Table t, List<Long> keys) {
        if (keys.isEmpty()) {
            return;
        }
        for (Table child : mTables) {
            if (child.parent == t) {
                List<Long> childKeys = new ArrayList<Long>();
                Cursor c = db().query(child.table, new String[] { child.key },
                        inList(child.parentKey, keys), null, null, null, null);
                try {
                    while (c.moveToNext()) {
                        childKeys.add(c.getLong(0));
                    }
                } finally {
                    c.close();
                }
                deleteWithChildren(child, childKeys);
            }
        }
        db().delete(t.table, inList(t.key, keys), null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        Table t = match(uri);
        List<String> args = argList(selectionArgs);
        String sel = where(uri, t, selection, args);
        Cursor c = db().query(t.source, projection, sel, args.toArray(new String[0]), null, null,
                sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        Table t = match(uri);
        if (isRowUri(uri)) {
            throw new IllegalArgumentException("Cannot insert into " + uri);
        }
        ContentValues values = new ContentValues(initialValues);
        if (t.accountName != null && t.source.equals(t.table)) {
            if (!values.containsKey(t.accountName) && uri.getQueryParameter("account_name") != null) {
                values.put(t.accountName, uri.getQueryParameter("account_name"));
            }
            if (!values.containsKey(t.accountType) && uri.getQueryParameter("account_type") != null) {
                values.put(t.accountType, uri.getQueryParameter("account_type"));
            }
        }
        boolean sync = isSyncAdapter(uri);
        if (!sync && t.dirty != null && !values.containsKey(t.dirty)) {
            values.put(t.dirty, 1);
        }
        beforeInsert(db(), t, values);
        long rowId = db().insertOrThrow(t.table, null, values);
        afterInsert(db(), t, rowId, values);
        if (!sync) {
            List<Long> keys = new ArrayList<Long>();
            keys.add(rowId);
            markParentsDirty(t, keys);
        }
        notifyChange(uri);
        return ContentUris.withAppendedId(Uri.parse("content://" + authority() + "/" + t.path), rowId);
    }

    @Override
    public int update(Uri uri, ContentValues initialValues, String selection,
            String[] selectionArgs) {
        Table t = match(uri);
        List<Long> keys = selectKeys(uri, t, selection, selectionArgs);
        if (keys.isEmpty()) {
            return 0;
        }
        ContentValues values = new ContentValues(initialValues);
        boolean sync = isSyncAdapter(uri);
        if (!sync && t.dirty != null && !values.containsKey(t.dirty)) {
            values.put(t.dirty, 1);
        }
        int count = db().update(t.table, values, inList(t.key, keys), null);
        if (!sync) {
            markParentsDirty(t, keys);
        }
        notifyChange(uri);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Table t = match(uri);
        List<Long> keys = selectKeys(uri, t, selection, selectionArgs);
        if (keys.isEmpty()) {
            return 0;
        }
        if (!isSyncAdapter(uri)) {
            markParentsDirty(t, keys);
            if (t.deleted != null) {
                ContentValues values = new ContentValues();
                values.put(t.deleted, 1);
                if (t.dirty != null) {
                    values.put(t.dirty, 1);
                }
                int count = db().update(t.table, values, inList(t.key, keys), null);
                notifyChange(uri);
                return count;
            }
        }
        deleteWithChildren(t, keys);
        notifyChange(uri);
        return keys.size();
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            ContentProviderResult[] results = super.applyBatch(operations);
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public String getType(Uri uri) {
        Table t = match(uri);
        return (isRowUri(uri) ? "vnd.android.cursor.item/" : "vnd.android.cursor.dir/")
                + authority() + "." + t.path;
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null, false);
    }
}
