/*
 * Reads and writes the mail server credentials of an Exchange account through the email content
 * provider. An instance is filled either from the database, by following an account row to its
 * receive HostAuth row, or by copying an in-memory HostAuth. Afterwards the public fields hold the
 * server address, port, flag bits, login, password or access token, domain and client certificate
 * alias. Static helpers update the HostAuth row of an account, list the ids of rows whose protocol
 * is "eas", and test for rows of any other protocol. Every query logs and swallows provider
 * exceptions and closes its cursor in a finally block, so callers see failure only as false or
 * null.
 */
package com.lge.exchange.db.adapt.email;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.text.TextUtils;

import com.lge.android.emailcommon.provider.Account;
import com.lge.android.emailcommon.provider.HostAuth;
import com.lge.android.emailcommon.utility.Utility;
import com.lge.exchange.context.EasContext;
import com.lge.exchange.log.EasLog;
import com.lge.exchange.util.Util;

public class EasHostAuth {

    public String address;
    public int port;
    /**
     * Bit set built from the FLAG_ constants below, and each should... method tests one bit: flags
     * = 9 (FLAG_SSL | FLAG_TRUST_ALL) makes both shouldUseSsl and shouldTrustAllServerCerts return
     * true.
     */
    public int flags;
    public String login;
    /**
     * After a database load this holds the decrypted password; when the stored password is empty
     * it keeps the stored value and accessToken is fetched instead.
     */
    public String password = null;
    public String domain;
    public String certAlias;
    /**
     * Set only when the database row has no password, or when the copied HostAuth has a
     * credential; otherwise it stays null.
     */
    public String accessToken;

    /**
     * Each flag is a distinct power of two, so flags combine with | and are tested with &.
     */
    public static final int FLAG_NONE = 0;
    public static final int FLAG_SSL = 1;
    public static final int FLAG_TLS = 2;
    public static final int FLAG_AUTHENTICATE = 4;

    public static final int FLAG_TRUST_ALL = 8;

    /**
     * Protocol value that marks Exchange rows in the HostAuth table; the static queries select on
     * it.
     */
    public static final String HOSTAUTH_PROTOCOL_EAS = "eas";

    /**
     * The boolean from loadHostAuth is dropped, so an unknown account or a failed query leaves the
     * fields at their defaults (null strings, zero numbers) and callers must check them.
     */
    public EasHostAuth(final int accountKey) {
        loadHostAuth(accountKey);
    }

    /**
     * Copies the fields from an in-memory HostAuth; no database access is made.
     */
    public EasHostAuth(final HostAuth hostAuth) {
        loadHostAuth(hostAuth);
    }

    /**
     * Finds the account row to get its receive HostAuth id, then updates that HostAuth row with
     * values, and returns true only if at least one row changed. When values hold both login and
     * password, the password in values is replaced by its encrypted form, so the caller's
     * ContentValues is changed. A password without a login is written as given.
     */
    public static boolean updateHostAuth(final int accountKey, final ContentValues values) {

        EasLog.d("updateHostAuth Start - accountKey = "+accountKey);

        long hostAuthKeyRecv = 0;
        ContentResolver contentResolver = EasContext.getContext().getContentResolver();

        Cursor accCur = null;
        try {
            accCur = contentResolver.query(Account.CONTENT_URI,
                    Account.CONTENT_PROJECTION, "_id="
                    + accountKey, null, null);

            // On a new cursor moveToNext moves to the first row, so only the first matching
            // account is read.
            if (accCur != null && accCur.moveToNext() == true) {
                // column 4 of the account projection holds the receive HostAuth key
                hostAuthKeyRecv = accCur.getLong(4);
                if (values.containsKey("password") && values.containsKey("login")) {
                    String encryptedPwd = Utility.encryptPassword(contentResolver, values.getAsString("login"), values.getAsString("password"));
                    values.put("password", encryptedPwd);
                }
            } else {
                EasLog.e("Account #" + accountKey +" is not exist in DB");
                return false;
            }
        } catch (SQLiteFullException sqliteE) {
            EasLog.e("SQLiteFullException ", sqliteE);
        } catch (SQLiteException sqliteE) {
            EasLog.e("SQLiteException ", sqliteE);
        } catch (SQLException sqlE) {
            EasLog.e(" SQLException ", sqlE);
        } catch (Exception e) {
            EasLog.e("Exception ", e);
        } finally {
            Util.closeCursor(accCur);
        }

        // A missing account has already returned false; an exception in the query leaves the key
        // at 0, which also ends here with false.
        if (hostAuthKeyRecv <= 0)
            return false;
        int iRows = 0;
        try {
            // The single row is addressed by appending its id to HostAuth.CONTENT_URI, so no
            // selection is passed. An exception leaves iRows at 0, and the method returns false.
            iRows = contentResolver.update(
                    HostAuth.CONTENT_URI.buildUpon()
                            .appendPath(String.valueOf(hostAuthKeyRecv))
                            .build(), values, null, null);
        } catch (SQLiteFullException sqliteE) {
            EasLog.e("SQLiteFullException ", sqliteE);
        } catch (SQLiteException sqliteE) {
            EasLog.e("SQLiteException ", sqliteE);
        } catch (SQLException sqlE) {
            EasLog.e("SQLException ", sqlE);
        } catch (Exception e) {
            EasLog.e("Exception ", e);
        }

        EasLog.d("updateHostAuth - iRows : "+iRows);

        return ((iRows > 0) ? true : false);
    }

    /**
     * Returns the _id of every HostAuth row with protocol "eas", in cursor order, or null when
     * there is none or the cursor is null. If an exception is thrown inside the loop, the partly
     * filled array is still returned, with the unread slots left at 0.
     */
    public static long[] getExchangeHostAuthIds() {

        final String[] HOSTAUTH_ID_PROJECTION = new String[] {
                "_id",
        };
        final int HOSTAUTH_ID_COLUMN = 0;

        Cursor cursor = null;
        long[] idList = null;
        try {
            ContentResolver contentResolver = EasContext.getContext().getContentResolver();
            cursor = contentResolver.query(HostAuth.CONTENT_URI,
                    HOSTAUTH_ID_PROJECTION, "protocol=?", new String[] {EasHostAuth.HOSTAUTH_PROTOCOL_EAS}, null);

            if (cursor == null || cursor.moveToFirst() == false) {
                EasLog.w("Exchange account is not existed!");
                return null;
            }
            // The array is sized from the row count, so the do-while fills it exactly, starting
            // from the row moveToFirst already selected.
            idList = new long[cursor.getCount()];
            int idIndex = 0;
            do {
                idList[idIndex++] = cursor.getLong(HOSTAUTH_ID_COLUMN);
            } while (cursor.moveToNext());
        } catch (SQLiteFullException sqliteE) {
            EasLog.e("SQLiteFullException ", sqliteE);
        } catch (SQLiteException sqliteE) {
            EasLog.e("SQLiteException ", sqliteE);
        } catch (SQLException sqlE) {
            EasLog.e(" SQLException ", sqlE);
        } catch (Exception e) {
            EasLog.e(" Exception ", e);
        } finally {
            Util.closeCursor(cursor);
        }

        return idList;
    }

    /**
     * True when at least one HostAuth row has a protocol other than "eas". By SQL rules a row
     * whose protocol is NULL does not match "!=". No such row, a null cursor or any exception
     * gives false.
     */
    public static boolean isOtherEmailExisted() {

        final String[] HOSTAUTH_ID_PROJECTION = new String[] {
                "_id",
        };

        boolean isExist = false;
        Cursor cursor = null;
        try {
            ContentResolver contentResolver = EasContext.getContext().getContentResolver();
            cursor = contentResolver.query(HostAuth.CONTENT_URI,
                    HOSTAUTH_ID_PROJECTION, "protocol!=?", new String[] {EasHostAuth.HOSTAUTH_PROTOCOL_EAS}, null);

            if (cursor == null || cursor.moveToFirst() == false) {
                EasLog.d("Other email account is not existed!");
            } else if (cursor.getCount() > 0) {
                isExist = true;
            } else {
                EasLog.d("Other email account is not existed!");
            }
        } catch (SQLiteFullException sqliteE) {
            EasLog.e("SQLiteFullException ", sqliteE);
        } catch (SQLiteException sqliteE) {
            EasLog.e("SQLiteException ", sqliteE);
        } catch (SQLException sqlE) {
            EasLog.e(" SQLException ", sqlE);
        } catch (Exception e) {
            EasLog.e(" Exception ", e);
        } finally {
            Util.closeCursor(cursor);
        }

        return isExist;
    }

    /**
     * Runs two queries: the account row by id gives the receive HostAuth key, then that HostAuth
     * row fills the fields. Returns true only when the HostAuth row was read to the end. Fields
     * assigned before an exception stay set even though false is returned.
     */
    private boolean loadHostAuth(final int accountKey) {

        EasLog.d("loadHostAuth Start - accountKey = "+accountKey);

        long hostAuthKeyRecv = 0;
        ContentResolver contentResolver = EasContext.getContext().getContentResolver();

        Cursor accCur = null;

        try {
            accCur = contentResolver.query(Account.CONTENT_URI,
                    Account.CONTENT_PROJECTION, "_id=\""
                    + accountKey + "\"", null, null);

            if (accCur != null && accCur.moveToNext() == true) {
                // column 4 of the account projection holds the receive HostAuth key
                hostAuthKeyRecv = accCur.getLong(4);
            } else {
                EasLog.e("Account #" + accountKey +" is not exist in DB");
                return false;
            }

        } catch (SQLiteFullException sqliteE) {
            EasLog.e("SQLiteFullException ", sqliteE);
        } catch (SQLiteException sqliteE) {
            EasLog.e("SQLiteException ", sqliteE);
        } catch (SQLException sqlE) {
            EasLog.e("SQLException ", sqlE);
        } catch (Exception e) {
            EasLog.e("Exception ", e);
        } finally {
            Util.closeCursor(accCur);
        }

        if (hostAuthKeyRecv <= 0)
            return false;

        Cursor hostAuthCur = null;
        boolean loaded = false;

        try {
            hostAuthCur = contentResolver.query(HostAuth.CONTENT_URI,
                    HostAuth.CONTENT_PROJECTION, "_id="
                    + hostAuthKeyRecv, null, null);

            // Columns are read by position in HostAuth.CONTENT_PROJECTION, so the order of that
            // projection must keep matching these indexes.
            if (hostAuthCur != null && hostAuthCur.moveToNext() == true) {
                address = hostAuthCur
                        .getString(2);
                port = hostAuthCur.getInt(3);
                flags = hostAuthCur.getInt(4);
                login = hostAuthCur.getString(5);
                password = hostAuthCur
                        .getString(6);
                // An empty stored password means the account uses a token, so accessToken is
                // fetched by account id and password keeps its stored value. Otherwise the
                // password is decrypted with login, which is why login is read before this step.
                if (TextUtils.isEmpty(password)) {
                    accessToken = Utility.getAccessToken(contentResolver, accountKey);
                } else {
                    password = Utility.decryptPassword( contentResolver, login, password);
                }

                domain = hostAuthCur.getString(7);

                certAlias = hostAuthCur.getString(8);

                loaded = true;
            } else {
                EasLog.e("HostAuth info for account #" + accountKey + " is not found.");
                return false;
            }
        } catch (SQLiteFullException sqliteE) {
            EasLog.e("SQLiteFullException ", sqliteE);
        } catch (SQLiteException sqliteE) {
            EasLog.e("SQLiteException ", sqliteE);
        } catch (SQLException sqlE) {
            EasLog.e("SQLException ", sqlE);
        } catch (Exception e) {
            EasLog.e("Exception ", e);
        } finally {
            Util.closeCursor(hostAuthCur);
        }

        EasLog.d("loadHostAuth End ");

        return loaded;
    }

    /**
     * Copies the HostAuth fields as held in memory, and the password is not decrypted here, unlike
     * the database path. accessToken is set only when a credential is present. Always returns
     * true.
     */
    private boolean loadHostAuth(final HostAuth hostAuth) {

        this.address = hostAuth.mAddress;
        this.port = hostAuth.mPort;
        this.flags = hostAuth.mFlags;
        this.login = hostAuth.mLogin;
        this.password = hostAuth.mPassword;
        this.domain = hostAuth.mDomain;
        this.certAlias = hostAuth.mClientCertAlias;
        if (hostAuth.mCredential != null) {
            this.accessToken = hostAuth.mCredential.mAccessToken;
        }

        return true;
    }

    /**
     * Return whether or not the connection should use SSL.
     * 
     * @return whether or not the connection should use SSL
     */
    public boolean shouldUseSsl() {
        return (flags & EasHostAuth.FLAG_SSL) != 0;
    }

    /**
     * Returns whether all server certificates should be trusted.
     * 
     * @return whether all server certificates should be trusted
     */
    public boolean shouldTrustAllServerCerts() {
        return (flags & EasHostAuth.FLAG_TRUST_ALL) != 0;
    }

}
