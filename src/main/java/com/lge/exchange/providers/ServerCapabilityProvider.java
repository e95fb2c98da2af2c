/*
 * Answers which optional Exchange features an account's server supports, through one query URI. A
 * caller passes feature names as the projection and the account name in the selection. query finds
 * the account, buildServerCapaCursor reads its host address, and isSupportedFeature decides each
 * column from protocol version and server name. The reply is a one-row cursor of 1 or 0 per
 * column; bad input instead yields a one-column cursor whose extras hold RESULT. onCreate fills
 * the shared context if empty and runs EmailContent.init().
 */
package com.lge.exchange.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;

import com.lge.android.emailcommon.provider.EmailContent;
import com.lge.exchange.context.EasContext;
import com.lge.exchange.db.adapt.email.EasAccount;
import com.lge.exchange.db.adapt.email.EasHostAuth;
import com.lge.exchange.log.EasLog;

public class ServerCapabilityProvider extends ContentProvider {
    private static final String TAG = "PROVIDER";

    public static final String EXCHANGE_AUTHORITY = "com.lge.exchange.servercapability.provider";
    /**
     * Feature column names that isSupportedFeature recognises; any other name reports 0.
     */
    public static final String OOF = "oof";
    public static final String BUSYLOOKUP = "busyLookup";
    public static final String SMS = "sms";

    //[Email][Start]add draft up sync option
    public static final String DRAFTUPSYNC = "draftupsync";
    //[Email][End]add draft up sync option

    public static final int EXCHANGE_PROVIDER_UNKNOWN_ERROR = 100;
    /**
     * RESULT codes put into an error cursor's extras: 5 for a missing projection or account name,
     * 100 for anything else.
     */
    public static final int EXCHANGE_PROVIDER_WRONG_PARAMETER = 5;

    /**
     * Matched as substrings of the host address, so any host containing one of these names is
     * refused SMS.
     */
    private final static String[] SMS_UNSUPPORTED_SERVERS = { "outlook.com", "hotmail.com",
            "i.163.com", "ex.qq.com", "office365.com" };

    private static final int SERVER_BASE = 0;
    private static final int SERVER_CAPABILITY = SERVER_BASE + 0;

    private final static UriMatcher sURIMatcher;
    static {
        sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        sURIMatcher.addURI(EXCHANGE_AUTHORITY, "serverCapability", SERVER_CAPABILITY);
    }

    @Override
    public boolean onCreate() {

        EasLog.d("ServerCapabilityProvider : onCreate!!");
        final Context context = getContext();
        if (EasContext.getContext() == null) {
            EasContext.setContext(context);
        }

        EmailContent.init();

        return true;
    }

    @Override
    public Cursor query(final Uri uri, final String[] projection, final String selection,
            final String[] selectionArgs, final String sortOrder) {
        Cursor result = null;

        EasLog.d(TAG, "ServerCapabilityProvider : Query start ");

        final int match = sURIMatcher.match(uri);
        // A null projection gets the error cursor at once, before the URI is even checked.
        if (projection == null) {
            result = buildErrorCursor(new String[] { "" },
                    ServerCapabilityProvider.EXCHANGE_PROVIDER_WRONG_PARAMETER);
            return result;
        } else {
            EasLog.d(TAG, "ServerCapabilityProvider : Query match : " + match);
            switch (match) {
            case SERVER_CAPABILITY:
                String accountName = null;

                // The account name comes from the arg whose index matches the clause containing
                // account_name, which relies on one '?' per clause in order. For "type=? AND
                // account_name=?" with args {"x", "user"}, accountName is user.
                final String[] select = selection == null ? new String[0] : selection.split(" AND ");
                for (int i = 0; i < select.length; i++) {
                    if (select[i].contains("account_name")) {
                        accountName = selectionArgs[i];
                    }
                }

                // With no account_name clause, error 5 is returned and the projection columns are
                // not used.
                if (accountName == null) {
                    result = buildErrorCursor(projection,
                            ServerCapabilityProvider.EXCHANGE_PROVIDER_WRONG_PARAMETER);
                    return result;
                }
                final EasAccount account = new EasAccount(accountName);
                result = buildServerCapaCursor(projection, account);
                break;
            // An unmatched URI leaves result null, so the caller gets no cursor.
            default:
                EasLog.d(TAG, "ServerCapabilityProvider : default case for match : " + match);
            }
        }
        return result;
    }

    /**
     * Builds one row in projection order: each column starts at 0 and becomes 1 when
     * isSupportedFeature accepts it. For example, {oof, sms} with a protocol version above 3 on a
     * host outside the SMS list gives {1, 1}.
     */
    Cursor buildServerCapaCursor(final String[] projection, final EasAccount account) {
        final MatrixCursor mc = new MatrixCursor(projection);
        final Object[] row = new Object[projection.length];

        final EasHostAuth hostAuth = new EasHostAuth(account.id);
        final String server = hostAuth.address;
        // Without a host address no feature can be judged, so error 100 is returned instead of a
        // row.
        if (server == null) {
            return buildErrorCursor(projection, ServerCapabilityProvider.EXCHANGE_PROVIDER_UNKNOWN_ERROR);
        }

        for (int i = 0; i < projection.length; i++) {
            final String columnName = projection[i];
            row[i] = 0;

            if (isSupportedFeature(columnName, account, server)) {
                row[i] = 1;
            }
        }
        mc.addRow(row);
        return mc;
    }

    /**
     * Each feature has its own protocol version floor: oof above 0, busyLookup at least 3 and not
     * on hotmail.com or outlook.com hosts, sms above 3 on no listed host, and draftupsync above 4.
     * A version of exactly 3 therefore passes busyLookup but not sms.
     */
    private boolean isSupportedFeature(final String featureID, final EasAccount account,
            final String server) {
        boolean retvalue = false;

        EasLog.d(TAG, "isSupportedFeature : featureID:" + featureID);
        if (featureID == null) {
            return retvalue;
        }

        if (ServerCapabilityProvider.OOF.equals(featureID) && account.protocolVersion > 0) { // OOF
            retvalue = true;
        } else if (ServerCapabilityProvider.BUSYLOOKUP.equals(featureID)
                && account.protocolVersion >= 3 && (!server.contains("hotmail.com"))
                && (!server.contains("outlook.com"))) { // Look-up free/busy
            retvalue = true;
        } else if (ServerCapabilityProvider.SMS.equals(featureID) && account.protocolVersion > 3) {
            // SMS
            for (final String unsupportedServer : ServerCapabilityProvider.SMS_UNSUPPORTED_SERVERS) {
                if (server.contains(unsupportedServer)) {
                    EasLog.d(TAG, "ServerCapabilityProvider : unsupported server!!");
                    return false;
                }
            }
            retvalue = true;
        }
        //[Email][Start]add draft up sync option
        else if (ServerCapabilityProvider.DRAFTUPSYNC.equals(featureID)
                && account.protocolVersion > 4) {
            retvalue = true;
        }
        //[Email][End]add draft up sync option

        EasLog.d(TAG, "isSupportedFeature : " + featureID + ":" + retvalue);
        return retvalue;
    }

    @Override
    public String getType(final Uri uri) {
        return null;
    }

    /**
     * Always returns an empty cursor with one blank column, whatever projection is given; the
     * outcome is carried only in the RESULT extra. Code 5 is kept, and every other code is logged
     * as undefined and stored as 100.
     */
    private Cursor buildErrorCursor(final String[] projection, int result) {
        final Cursor c = new MatrixCursor(new String[] { "" });
        final Bundle extras = new Bundle();

        switch (result) {
        case EXCHANGE_PROVIDER_WRONG_PARAMETER:
            EasLog.e(TAG, "ServerCapabilityProvider : EXCHANGE_PROVIDER_WRONG_PARAMETER");
            break;
        default:
            EasLog.e(TAG, "ServerCapabilityProvider : Undefined result!!");
            result = EXCHANGE_PROVIDER_UNKNOWN_ERROR;
            break;
        }

        extras.putInt("RESULT", result);
        c.setExtras(extras);
        return c;
    }

    @Override
    public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Uri insert(final Uri uri, final ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(final Uri uri, final ContentValues values, final String selection,
            final String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
