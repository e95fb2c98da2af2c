/*
 * Reads and writes Exchange account rows through the content resolver, and keeps an in-memory list
 * of IRM templates for all accounts. An instance loads one account row, either by id or by email
 * address, and the constructor records whether a row was found; updateAccount writes the loaded
 * fields back. The static helpers each run one query and return a fallback (null, NOT_SAVED, zero
 * or false) instead of throwing, because every database exception is caught and logged. Exchange
 * accounts are found either by accountType "1" or, in getAccountIds, by matching their receive
 * host auth against EasHostAuth's Exchange host auth ids. The context and resolver are fetched
 * once and cached in static fields shared by all callers.
 */
package com.lge.exchange.db.adapt.email;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;

import com.lge.android.emailcommon.provider.Account;
import com.lge.android.emailcommon.provider.AccountIrmTemplate;
import com.lge.exchange.context.EasContext;
import com.lge.exchange.log.EasLog;
import com.lge.exchange.util.Util;

import java.util.ArrayList;

public class EasAccount {
    /**
     * Returned by getAccountId and getProtocolVersion when the row is missing or a query exception
     * is caught; getAccountId also returns it for a null address.
     */
    public static final int NOT_SAVED = -1;

    /**
     * Value of the accountType column that getAccNum, getEmailAddressList and
     * restoreAccount(String) match to select Exchange email accounts.
     */
    public static final String ACCOUNT_TYPE_EAS_FOR_EMAIL = "1";
    public static final String ACCOUNT_TYPE_EAS_FOR_SYSTEM = "com.android.exchange";

    private static Context sContext = null;
    private static ContentResolver sCr = null;

    /**
     * Templates for all accounts share this static list and are told apart by accountId.
     * resetTemplateList removes an account's entries and updateIRMList persists whatever entries
     * remain, so after a reset the list must be refilled for that account before updateIRMList, or
     * nothing is saved for it.
     */
    public static ArrayList<IrmTemplate> sIRM_TEMPLATE_LIST = new ArrayList<EasAccount.IrmTemplate>();

    public int id;
    public String displayName;
    public String emailAddress;
    public String syncKey;
    public long hostAuthRecv;
    public long hostAuthSend;
    public int protocolVersion;
    public String senderName;
    /**
     * Set only by the constructors, from the restore result; when false, the other fields keep
     * their defaults, so id stays 0.
     */
    public boolean validAccount;

    public boolean isValid() {
        return validAccount;
    }

    /**
     * Fetched from EasContext on first use and cached, so later calls reuse the same context.
     */
    public static Context getContext() {
        if (sContext == null) {
            sContext = EasContext.getContext();
        }
        return sContext;
    }

    /**
     * Cached like the context; every query and update in this class goes through this resolver.
     */
    public static ContentResolver getContentResolver() {
        if (sCr == null) {
            sCr = getContext().getContentResolver();
        }
        return sCr;
    }

    /**
     * Loads the row whose _id equals accountKey; check isValid before using the fields.
     */
    public EasAccount(int accountKey) {
        validAccount = restoreAccount(accountKey);
    }

    /**
     * Loads the Exchange email account (accountType "1") that has this address.
     */
    public EasAccount(String emailAddress) {
        validAccount = restoreAccount(emailAddress);
    }

    /**
     * One IRM template entry held in the shared list; the string constants are the provider column
     * names that updateIRMList uses as keys when it saves an entry.
     */
    public static class IrmTemplate {
        public int id;
        public int accountId;
        public String description;
        public String templateId;
        public String templateName;
        public long receiveTime;
        public static Uri sCONTENT_URI = AccountIrmTemplate.URI;

        public static final String ACCOUNTID = "accountID";
        public static final String LASTRECEIVETIME = "LastReceiveTime";
        public static final String TEMPLATEDESCRIPTION = "TemplateDescription";
        public static final String TEMPLATEID = "TemplateID";
        public static final String TEMPLATENAME = "TemplateName";
    }

    /**
     * Removes the account's entries from memory, then deletes its stored templates through
     * AccountIrmTemplate, so memory and storage are both cleared for that account.
     */
    public static void resetTemplateList(int accountKey) {
        EasLog.d("IRM", "resetting template list for " + accountKey);
        int tempNumb = 0;
        for (int idx = 0; idx < sIRM_TEMPLATE_LIST.size(); idx++) {
            // After a removal the next element shifts into idx, so idx is stepped back to check
            // that element too; for accountIds [5,5,7] and key 5, both 5s are removed and 7
            // remains.
            if (sIRM_TEMPLATE_LIST.get(idx).accountId == accountKey) {
                sIRM_TEMPLATE_LIST.remove(idx);
                idx--;
                tempNumb++;
            }
        }
        EasLog.d("IRM", "# of templates removed, " + tempNumb);
        AccountIrmTemplate.delete(getContext(), accountKey);
    }

    /**
     * Saves each in-memory template of the account as a row through AccountIrmTemplate.save, one
     * ContentValues per template. It does not clear existing rows first, and the result is always
     * true.
     */
    public static boolean updateIRMList(int accountKey) {
        EasLog.d("Start updateIRMList");
        int tempNumb = 0;
        for (IrmTemplate temp : sIRM_TEMPLATE_LIST) {
            //  Skip templates that do not belong to the given account
            if (temp.accountId < 0 || temp.accountId != accountKey) {
                continue;
            }
            tempNumb++;
            ContentValues cv = new ContentValues();
            cv.put(IrmTemplate.ACCOUNTID, accountKey);
            cv.put(IrmTemplate.LASTRECEIVETIME, temp.receiveTime);
            cv.put(IrmTemplate.TEMPLATEDESCRIPTION, temp.description);
            cv.put(IrmTemplate.TEMPLATEID, temp.templateId);
            cv.put(IrmTemplate.TEMPLATENAME, temp.templateName);
            AccountIrmTemplate.save(getContext(), cv);
            EasLog.d("IRM", "Saved " + temp.templateName);

        }
        EasLog.d("IRM", "# of templates added, " + tempNumb);
        return true;
    }

    /**
     * Counts rows with accountType "1", passed as a selection argument. A null cursor or any
     * caught exception yields 0, and the cursor is closed in every case.
     */
    public static int getAccNum() {
        int count = 0;
        Cursor c = null;
        try {
            c = getContentResolver().query(Account.CONTENT_URI, null, "accountType=?",
                    new String[] {ACCOUNT_TYPE_EAS_FOR_EMAIL}, null);
            if (c != null) {
                count = c.getCount();
            } else {
                EasLog.d("No account present to update IRM List");
            }
        } catch (SQLiteFullException sqlfe) {
            EasLog.e("SQLiteFullException ", sqlfe);
        } catch (SQLiteException sqle) {
            EasLog.e("SQLiteException ", sqle);
        } catch (SQLException e) {
            EasLog.e("SQLException ", e);
        } catch (Exception e) {
            EasLog.e("Exception ", e);
        } finally {
            Util.closeCursor(c);
        }

        EasLog.d("[GetAccNum] END!! count = " + count);
        return count;
    }

    /**
     * Copies the ids from getAccountIds into the caller's array, narrowed to int, and stops when
     * the array is full: with 3 ids and an array of length 2, the first two are copied, a mismatch
     * is logged and true is still returned. False comes only from a null array or when no ids were
     * found.
     */
    public static boolean getAccIds(int[] accountKeys) {
        if (accountKeys == null) {
            EasLog.e("accountKeys is null!");
            return false;
        }

        long[] accountList = getAccountIds();
        if (accountList == null) {
            EasLog.e("accountList is null");
            return false;
        }
        for (int accountLength = 0; accountLength < accountList.length; accountLength++) {
            if (accountLength < accountKeys.length && accountLength < accountList.length) {
                accountKeys[accountLength] = (int)accountList[accountLength];
            } else {
                EasLog.e("accountLength is mismatched! "
                        + "accountKeys.length = " + accountKeys.length
                        + ", accountIds.length = " + accountList.length);
                break;
            }
        }
        EasLog.d("[GetIDByAccType] END!!");
        return true;
    }

    /**
     * Get id list of exchange account.
     * The caller should consider the case there is no exchange account.
     */
    public static ArrayList<Integer> getAccountIdList() {
        // Returns an empty list rather than null when getAccountIds finds nothing, so callers can
        // iterate directly.
        ArrayList<Integer> accountIdList = new ArrayList<Integer>();
        long[] accountIds = getAccountIds();
        if (accountIds == null) {
            EasLog.w("There is no EAS account");
            return accountIdList;
        }
        for (int idx = 0; idx < accountIds.length; idx++) {
            accountIdList.add((int)accountIds[idx]);
        }
        return accountIdList;
    }

    /**
     * Finds accounts whose receive host auth is one of EasHostAuth.getExchangeHostAuthIds. Returns
     * null when there are no such host auths or no matching accounts. After a caught database
     * exception, the exception is logged and whatever array was built so far, possibly null, is
     * returned.
     */
    public static long[] getAccountIds() {
        long[] hostAuthIdList = EasHostAuth.getExchangeHostAuthIds();
        long[] accountIds = null;

        if (hostAuthIdList == null) {
            EasLog.w("hostAuthIds is null!");
            return null;
        }

        String[] idArg = new String[hostAuthIdList.length];
        int lenIdArg = 0;

        for (lenIdArg = 0; lenIdArg < hostAuthIdList.length; lenIdArg++) {
            idArg[lenIdArg] = String.valueOf(hostAuthIdList[lenIdArg]);
        }

        // Builds the selection from the numeric ids directly: host auth ids [3,7] give
        // "hostAuthKeyRecv IN (3,7)", with no comma after the last id.
        StringBuilder whereAccount = new StringBuilder();
        whereAccount.append("hostAuthKeyRecv").append(" IN (");
        for (int index = 0; index < hostAuthIdList.length; index++) {
            whereAccount.append(hostAuthIdList[index]);
            if (index != (hostAuthIdList.length - 1)) {
                whereAccount.append(",");
            }
        }
        whereAccount.append(")");

        Cursor accountCursor = null;

        try {
            accountCursor = getContentResolver().query(
                    Account.CONTENT_URI,
                    new String[] {
                        "_id" // 0
                    },
                    whereAccount.toString(),
                    null, null);

            // The array is sized from the row count, one id per row. An empty result returns null
            // rather than an empty array, and the finally block still closes the cursor.
            if (accountCursor != null && accountCursor.moveToFirst()) {
                accountIds = new long[accountCursor.getCount()];
                int index =0;
                do {
                    accountIds[index++] = accountCursor.getInt(0);
                } while (accountCursor.moveToNext());
            } else {
                EasLog.e("Exchange account is not existed!");
                return null;
            }
        } catch (SQLiteFullException sqlfe) {
            EasLog.e("SQLiteFullException ", sqlfe);
        } catch (SQLiteException sqle) {
            EasLog.e("SQLiteException ", sqle);
        } catch (SQLException e) {
            EasLog.e(" SQLException ", e);
        } catch (Exception e) {
            EasLog.e(" Exception ", e);
        } finally {
            Util.closeCursor(accountCursor);
        }

        EasLog.d("[GetIDByAccType] END!!");
        return accountIds;
    }

    /**
     * True when getAccountIds returns at least one id.
     */
    public static boolean isExisted() {
        long[] accountList = getAccountIds();

        if (accountList == null || accountList.length <= 0) {
            EasLog.e("There is no EAS account");
            return false;
        }
        return true;
    }

    /**
     * Tells whether accountId is the only Exchange account left. No accounts gives true, two or
     * more gives false, and a single account gives true only if its id matches: for ids [12] and
     * accountId 12 the result is true, and for [9] it is false.
     */
    public static boolean isLastOne(long accountId) {
        long[] accountList = getAccountIds();

        if (accountList == null || accountList.length <= 0) {
            EasLog.e("There is no EAS account");
            return true;
        }

        if (accountList.length >= 2) {
            EasLog.d("Another account is existed.");
            return false;
        }

        if (accountList[0] != accountId) {
            EasLog.e("Another account is existed. accountId = " + accountList[0]);
            return false;
        }
        return true;
    }

    /**
     * Lists the addresses of accounts with accountType "1"; returns null rather than an empty list
     * when none exist.
     */
    public static ArrayList<String> getEmailAddressList() {
        StringBuilder whereAccount = new StringBuilder();
        // The type is appended into the selection text, so the query passes no selection
        // arguments.
        whereAccount.append("accountType")
                    .append(" = ").append(ACCOUNT_TYPE_EAS_FOR_EMAIL);

        Cursor accountCursor = null;
        ArrayList<String> accountList = null;

        try {
            accountCursor = getContentResolver().query(
                    Account.CONTENT_URI,
                    new String[] {
                        "emailAddress" // 0
                    },
                    whereAccount.toString(),
                    null, null);

            if (accountCursor != null && accountCursor.moveToFirst()) {
                accountList = new ArrayList<String>();
                do {
                    accountList.add(accountCursor.getString(0));
                } while (accountCursor.moveToNext());
            } else {
                EasLog.e("Exchange account does not exist!");
                return null;
            }
        } catch (SQLiteFullException sqlfe) {
            EasLog.e("SQLiteFullException ", sqlfe);
        } catch (SQLiteException sqle) {
            EasLog.e("SQLiteException ", sqle);
        } catch (SQLException e) {
            EasLog.e(" SQLException ", e);
        } catch (Exception e) {
            EasLog.e(" Exception ", e);
        } finally {
            Util.closeCursor(accountCursor);
        }

        EasLog.d("[getEmailAddressList] END!!");
        return accountList;
    }

    /**
     * Writes cv to the row at the account URI with accountKey appended as a path segment. Keys of
     * 0 or below are rejected without a query. A caught exception leaves the row count at 0, so
     * true means at least one row changed.
     */
    public static boolean updateAccount(int accountKey, ContentValues cv) {
        if (accountKey <= 0) {
            EasLog.d("account id #" + accountKey + " is wrong!");
            return false;
        }

        int rows = 0;
        try {
            rows = getContentResolver().update(
                    Account.CONTENT_URI.buildUpon().appendPath(
                            String.valueOf(accountKey)).build(), cv, null, null);
        } catch (SQLiteFullException sqlfe) {
            EasLog.e("SQLiteFullException ", sqlfe);
        } catch (SQLiteException sqle) {
            EasLog.e("SQLiteException ", sqle);
        } catch (SQLException e) {
            EasLog.e("SQLException ", e);
        } catch (Exception e) {
            EasLog.e("Exception ", e);
        }

        EasLog.d("[UpdateAccount] rows of Account : " + rows);
        return (rows > 0)? true : false;
    }

    /**
     * Writes this object's fields back to row id. An instance whose restore failed still has id 0,
     * so the static overload rejects it.
     */
    public boolean updateAccount() {
        ContentValues cv = toContentValues();
        return updateAccount(this.id, cv);
    }

    /**
     * Reads the first row whose _id matches. Values are taken by fixed position in
     * Account.CONTENT_PROJECTION, so these indexes must follow that projection's order.
     */
    private boolean restoreAccount(int accountKey) {
        EasLog.d("loadAccount Start - accountKey = " + accountKey);

        Cursor accountCursor = null;
        boolean result = false;

        try {
            accountCursor = getContentResolver().query(
                    Account.CONTENT_URI,
                    Account.CONTENT_PROJECTION,
                    "_id=" + accountKey,
                    null, null);

            if (accountCursor != null && accountCursor.moveToNext()) {
                this.id = accountCursor.getInt(0);
                this.displayName = accountCursor.getString(1);
                this.emailAddress = accountCursor.getString(2);
                this.syncKey = accountCursor.getString(3);
                this.senderName = accountCursor.getString(6);
                this.hostAuthRecv =
                        accountCursor.getLong(4);
                this.hostAuthSend =
                        accountCursor.getLong(5);
                this.protocolVersion = accountCursor.getInt(7);

                result = true;
            } else {
                EasLog.e("Account #" + accountKey + " is not exist in DB");
            }
        } catch (SQLiteFullException sqlfe) {
            EasLog.e("SQLiteFullException ", sqlfe);
        } catch (SQLiteException sqle) {
            EasLog.e("SQLiteException ", sqle);
        } catch (SQLException e) {
            EasLog.e("SQLException ", e);
        } catch (Exception e) {
            EasLog.e("Exception ", e);
        } finally {
            Util.closeCursor(accountCursor);
        }

        EasLog.d("loadAccount End ");
        return result;
    }

    /**
     * Works like the id overload, but selects by email address, passed as an argument, together
     * with accountType "1".
     */
    private boolean restoreAccount(String emailAddress) {
        EasLog.d("[loadAccount] Start - emailAddress = " + emailAddress);

        Cursor accountCursor = null;
        boolean result = false;
        try {
            accountCursor = getContentResolver().query(
                    Account.CONTENT_URI,
                    Account.CONTENT_PROJECTION,
                    "emailAddress=?" +
                    " AND " + "accountType" + "=" + ACCOUNT_TYPE_EAS_FOR_EMAIL,
                    new String[] { String.valueOf(emailAddress) }, null);

            if (accountCursor != null && accountCursor.moveToNext()) {
                this.id = accountCursor.getInt(0);
                this.displayName = accountCursor.getString(1);
                this.emailAddress =
                        accountCursor.getString(2);
                this.syncKey = accountCursor.getString(3);
                this.hostAuthRecv =
                        accountCursor.getLong(4);
                this.hostAuthSend =
                        accountCursor.getLong(5);
                this.protocolVersion =
                        accountCursor.getInt(7);
                result = true;
            } else {
                EasLog.e("Account is not exist in DB !!!");
            }

        } catch (SQLiteFullException sqlfe) {
            EasLog.e("SQLiteFullException ", sqlfe);
        } catch (SQLiteException sqle) {
            EasLog.e("SQLiteException ", sqle);
        } catch (SQLException e) {
            EasLog.e(" SQLException ", e);
        } catch (Exception e) {
            EasLog.e(" Exception ", e);
        } finally {
            Util.closeCursor(accountCursor);
        }

        EasLog.d("loadAccount End ");
        return result;
    }

    /**
     * Builds the update values with the provider's column names. id and validAccount are left out,
     * since the id goes into the update URI instead.
     */
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("displayName", displayName);
        cv.put("emailAddress", emailAddress);
        cv.put("synckey", syncKey);
        cv.put("hostAuthKeyRecv", hostAuthRecv);
        cv.put("hostAuthKeySend", hostAuthSend);
        cv.put("protocolVersion", protocolVersion);
        return cv;
    }

    /**
     * Returns the address of account accountKey, or null when the row is missing or a query
     * exception is caught.
     */
    public static String getEmailAddress(int accountKey) {
        Cursor accountCursor = null;
        String emailAddress = null;
        String[] accountQueryColumn = new String[] { "emailAddress" };

        try {
            accountCursor = getContentResolver().query(
                    Account.CONTENT_URI,
                    accountQueryColumn,
                    "_id=?",
                    new String[] { String.valueOf(accountKey) },
                    null);

            if (accountCursor != null && accountCursor.moveToFirst()) {
                emailAddress = accountCursor.getString(0);
            } else {
                EasLog.e("Account #" + accountKey + " is not exist in DB");
            }
        } catch (SQLiteFullException sqlfe) {
            EasLog.e("SQLiteFullException ", sqlfe);
        } catch (SQLiteException sqle) {
            EasLog.e("SQLiteException ", sqle);
        } catch (SQLException e) {
            EasLog.e(" SQLException ", e);
        } catch (Exception e) {
            EasLog.e("Exception ", e);
        } finally {
            Util.closeCursor(accountCursor);
        }

        return emailAddress;
    }

    /**
     * Reads the account's EASLoginComplete column, where any positive value means complete. A
     * missing row gives false, and so does a caught exception, which leaves the value at 0.
     */
    public static boolean isCompleteAccount(int accountKey) {
        Cursor accountCursor = null;
        int numAccounts = 0;
        String[] countQueryColumn = new String[] { "EASLoginComplete" };

        try {
            accountCursor = getContentResolver().query(
                    Account.CONTENT_URI,
                    countQueryColumn,
                    "_id=?",
                    new String[] { String.valueOf(accountKey) },
                    null);

            if (accountCursor != null && accountCursor.moveToFirst()) {
                numAccounts = accountCursor.getInt(0);
            } else {
                EasLog.e("Accounts are not exist in DB");
                return false;
            }
        } catch (SQLiteFullException sqlfe) {
            EasLog.e("SQLiteFullException ", sqlfe);
        } catch (SQLiteException sqle) {
            EasLog.e("SQLiteException ", sqle);
        } catch (SQLException e) {
            EasLog.e("SQLException ", e);
        } catch (Exception e) {
            EasLog.e("Exception ", e);
        } finally {
            Util.closeCursor(accountCursor);
        }

        return (numAccounts > 0) ? true : false;
    }

    /**
     * Looks up the first account with this address, of any accountType, and returns its id.
     * Returns NOT_SAVED for a null address, no match or a caught exception.
     */
    public static int getAccountId(String emailAddress) {
        if (emailAddress == null) {
            EasLog.e("Invalid parameter!");
            return EasAccount.NOT_SAVED;
        }

        EasLog.d("getAccountId () for emailAddress = " + emailAddress);

        Cursor accountCursor = null;
        int accountId = EasAccount.NOT_SAVED;
        String[] accountQueryColumn = new String[] { "_id" };

        try {
            accountCursor = getContentResolver().query(
                    Account.CONTENT_URI,
                    accountQueryColumn,
                    "emailAddress=?",
                    new String[] { emailAddress },
                    null);
            if (accountCursor != null && accountCursor.moveToFirst()) {
                accountId = accountCursor.getInt(0);
            } else {
                EasLog.e("Account is not exist in DB");
                return EasAccount.NOT_SAVED;
            }
        } catch (SQLiteFullException sqlfe) {
            EasLog.e("SQLiteFullException ", sqlfe);
        } catch (SQLiteException sqle) {
            EasLog.e("SQLiteException ", sqle);
        } catch (SQLException e) {
            EasLog.e("SQLException ", e);
        } catch (Exception e) {
            EasLog.e("Exception ", e);
        } finally {
            Util.closeCursor(accountCursor);
        }

        return accountId;
    }

    /**
     * Returns the stored protocol version, or NOT_SAVED when the row is missing or a query
     * exception is caught.
     */
    public static int getProtocolVersion(int accountKey) {
        Cursor accountCursor = null;
        int protocolVersion = NOT_SAVED;
        String[] accountQueryColumn = new String[] { "protocolVersion" };

        try {
            accountCursor = getContentResolver().query(
                    Account.CONTENT_URI,
                    accountQueryColumn,
                    "_id=?",
                    new String[] { String.valueOf(accountKey) },
                    null);

            if (accountCursor != null && accountCursor.moveToFirst()) {
                protocolVersion = accountCursor.getInt(0);
            } else {
                EasLog.e("Account #" + accountKey + " is not exist in DB");
                return NOT_SAVED;
            }
        } catch (SQLiteFullException sqlfe) {
            EasLog.e("SQLiteFullException ", sqlfe);
        } catch (SQLiteException sqle) {
            EasLog.e("SQLiteException ", sqle);
        } catch (SQLException e) {
            EasLog.e("SQLException ", e);
        } catch (Exception e) {
            EasLog.e("Exception ", e);
        } finally {
            Util.closeCursor(accountCursor);
        }

        return protocolVersion;
    }

    /**
     * A null, empty or "0" sync key counts as initial; any other value, such as "1", does not.
     */
    public boolean isInitialSyncKey() {
        return ((syncKey == null) || (syncKey.isEmpty()) || (syncKey.equals("0"))) ? true : false;
    }
}
