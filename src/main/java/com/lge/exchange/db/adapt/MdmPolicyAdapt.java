/*
 * Reports whether an account has at least one row in the e-mail provider's mdmPolicy table, looked
 * up by AccountKey.
 */
package com.lge.exchange.db.adapt;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;

import com.lge.android.emailcommon.provider.EmailContent;
import com.lge.exchange.context.EasContext;
import com.lge.exchange.log.EasLog;
import com.lge.exchange.util.Util;

public class MdmPolicyAdapt {

    private static Uri MDM_POLICY_CONTENT_URI = Uri.parse(EmailContent.CONTENT_URI + "/mdmPolicy");

    private static final String ACCOUNT_KEY = "AccountKey";

    public static boolean isMdmAccount(long accountId) {
        boolean isMdmAccount = false;
        Cursor c = null;
        int count = 0;
        try {
            c = EasContext.getContext().getContentResolver()
                    .query(MDM_POLICY_CONTENT_URI, new String[] {
                        ACCOUNT_KEY
                    }, ACCOUNT_KEY + "=?", new String[] {
                        String.valueOf(accountId)
                    }, null);

            // Returning here still runs the finally block, so the cursor is closed on this path as
            // well.
            if (c == null || c.moveToFirst() == false) {
                EasLog.d("Account " + accountId + " is not exist in DB");
                return false;
            }

            count = c.getCount();
        } catch (SQLiteFullException sqlfe) {
            EasLog.e("SQLiteFullException ", sqlfe);
        } catch (SQLiteException sqle) {
            EasLog.e("SQLiteException ", sqle);
        } catch (SQLException e) {
            EasLog.e(" SQLException ", e);
        } catch (Exception e) {
            EasLog.e("Exception ", e);
        } finally {
            Util.closeCursor(c);
        }

        // Any caught exception leaves count at 0, so a failed query reads as a non-MDM account.
        isMdmAccount = count > 0;
        return isMdmAccount;
    }
}
