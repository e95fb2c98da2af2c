/*
 * Serves the EasPolicy table read-only through a single URI, passing each query on to the
 * SecurityPolicy singleton. The static block runs ProvisionContent.init() and registers that path
 * before any request is matched. onCreate only fills the shared EasContext if it is empty. delete,
 * insert and update throw UnsupportedOperationException, and getType returns null.
 */
package com.lge.exchange.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;

import com.lge.exchange.context.EasContext;
import com.lge.exchange.log.EasLog;
import com.lge.exchange.provision.SecurityPolicy;
import com.lge.exchangecommon.provider.ProvisionContent;

public class ExchangeProvisionProvider extends ContentProvider {
    private static final int POLICY_TABLE = 0;
    /**
     * Only the EasPolicy path under this authority maps to POLICY_TABLE; every other URI yields
     * NO_MATCH.
     */
    private final static UriMatcher sURIMatcher;
    static {
        ProvisionContent.init();
        sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        sURIMatcher.addURI("com.lge.exchange.provision.provider", "EasPolicy", POLICY_TABLE);
    }

    @Override
    public boolean onCreate() {

        EasLog.d("onCreate!!");
        if (EasContext.getContext() == null) {
            EasContext.setContext(getContext());
        }
        return true;
    }

    @Override
    public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getType(final Uri uri) {
        return null;
    }

    @Override
    public Uri insert(final Uri uri, final ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {

        EasLog.d("query start!");

        Cursor cursor = null;
        final SecurityPolicy sp = SecurityPolicy.getInstance();
        try {
            switch (sURIMatcher.match(uri)) {
            case POLICY_TABLE:
                // Projection, selection, arguments and sort order are passed through unchanged, so
                // the returned cursor comes straight from SecurityPolicy.query.
                cursor = sp.query("EasPolicy", projection, selection, selectionArgs, sortOrder);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
            }
        } catch (final SQLiteFullException sqlfe) {
            EasLog.e("SQLiteFullException", sqlfe);
            throw sqlfe;
        } catch (final SQLiteException sqle) {
            EasLog.e("SQLiteException", sqle);
            throw sqle;
        } catch (final RuntimeException re) {
            EasLog.e("RuntimeException", re);
            throw re;
        } catch (final Exception e) {
            EasLog.e(" Exception", e);
            throw e;
        }
        return cursor;
    }

    @Override
    public int update(final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
