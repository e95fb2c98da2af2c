/*
 * Base of the row classes served by the provisioning provider (authority
 * com.lge.exchange.provision.provider). init sets CONTENT_URI to the provider's root and lets each
 * table class derive its own URI from it; EasPolicy, the only table, turns it into the
 * ".../EasPolicy" URI that readers then query, so init always starts again from the root and can
 * run more than once. A row object keeps the URI it belongs to and its row id, and builds the
 * values to write through toContentValues.
 */
package com.lge.exchangecommon.provider;

import android.content.ContentValues;
import android.net.Uri;
import android.util.Log;

public abstract class ProvisionContent {
    private static final String TAG = "Exchange/ProvisionContent";

    public static final String AUTHORITY = "com.lge.exchange.provision.provider";

    public static Uri CONTENT_URI;

    /** The table URI this row belongs to, copied from the table class when the row is built. */
    public Uri mBaseUri;
    /** Row id, -1 until a row is read back. */
    public long mId = -1;

    public static synchronized void init() {
        CONTENT_URI = Uri.parse("content://" + AUTHORITY);
        EasPolicy.initPolicy();
    }

    /**
     * Values to write for this row; addDefault asks the row to fill unset fields with defaults
     * first.
     */
    public abstract ContentValues toContentValues(boolean addDefault);

    public void dump() {
        Log.d(TAG, "mBaseUri: " + mBaseUri);
        Log.d(TAG, "mId: " + mId);
    }
}
