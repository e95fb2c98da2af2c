/*
 * Maps one row of the task provider's folders table to a plain object and back. The two-argument
 * constructor queries that table through the content resolver by account email and server id, and
 * copies the first matching row into the public fields. toContentValues turns those fields into
 * values for an insert or update, and toString builds a short line for logging. The column index
 * constants depend on the order of CONTENT_PROJECTION, so the projection and the constants must
 * change together.
 */
package com.lge.exchange.db.adapt.content;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;

import com.lge.exchange.context.EasContext;
import com.lge.exchange.db.adapt.email.EasAccount;
import com.lge.exchange.log.EasLog;
import com.lge.exchange.util.Util;

public class TaskFolder extends TaskContent {
    public String mDisplayName;
    public String mServerId;
    public String mSyncKey;
    public String mParentId;
    public String mAccName;
    public String mAccType;
    public int mSyncChoic;
    public int mFolderType;
    public int mId;

    public TaskFolder() {

    }

    /**
     * Loading never throws. When no row matches or a query error is caught, the fields keep their
     * defaults (null strings, zero ints), so mId stays 0.
     */
    public TaskFolder(int accountId, String folderId) {
        loadTaskFolder(accountId, folderId);
    }

    public static final String ID = "_id";
    public static final String SERVER_ID = "fserverid";
    public static final String DISPLAY_NAME = "fdisplayname";
    public static final String SYNC_KEY = "fsynckey";
    public static final String SYNC_MARK = "ftobesynced";
    public static final String ACCOUNT_NAME = "faccountname";
    public static final String ACCOUNT_TYPE = "faccounttype";
    public static final String SYNC_CHOIC = "fsyncchoic";
    public static final String PARENT_ID = "fparentid";
    public static final String DIRTY = "fdirty";
    public static final String FOLDER_COLOR = "folder_color";
    public static final String FOLDER_COLOR_INDEX = "folder_color_index";

    public static final Uri CONTENT_URI = Uri.parse(CONTENT_TASK_URI + "/folders");
    public static final String TABLE_NAME = "Folders";

    public static final String ACCOUNT_DIRTY_SELECTION = DIRTY + " =?";
    public static final String ACCOUNT_DISPLAYNAME_SELECTION = DISPLAY_NAME + " =?";
    /**
     * These selections pin the account type to a quoted literal and bind the rest in order:
     * account name, then dirty, then display name, with server id first where it appears.
     */
    public static final String ACCOUNT_NAME_SELECTION = ACCOUNT_TYPE + "=\"com.android.exchange\" and " + ACCOUNT_NAME + " =?";
    public static final String TASK_SERVERID_SELECTION = SERVER_ID + " =?";
    public static final String TASK_SERVERID_ACCOUNT_SELECTION = SERVER_ID + " =?" + " and " + ACCOUNT_TYPE + "=\"com.android.exchange\" and " + ACCOUNT_NAME + " =?";
    public static final String ACCOUNT_TYPE_ACCOUNT_DIRTY_SELECTION = ACCOUNT_TYPE + "=\"com.android.exchange\" and " + ACCOUNT_NAME + " =?" + " and " + DIRTY + " =?";
    public static final String ACCOUNT_TYPE_ACCOUNT_DIRTY_DISPLAYNAME_SELECTION = ACCOUNT_TYPE + "=\"com.android.exchange\" and " + ACCOUNT_NAME + " =?" + " and " + DIRTY + " =?" + " and " + DISPLAY_NAME + " =?";

    public static final int CMD_NONE = 0;
    public static final int CMD_ADD = 1;
    public static final int CMD_UPDATE = 2;
    public static final int CMD_DELETE = 3;

    public static final String[] CONTENT_PROJECTION = {
        ID, SERVER_ID, DISPLAY_NAME, SYNC_KEY, SYNC_MARK, ACCOUNT_NAME, ACCOUNT_TYPE, SYNC_CHOIC, PARENT_ID, DIRTY
    };

    /**
     * This holds the first eight columns of CONTENT_PROJECTION in the same order, so column
     * constants 0 to 7 fit both projections. CONTENT_PARENT_ID_COLUMN and CONTENT_DIRTY fit only
     * the full one.
     */
    public static final String[] CONTENT_PROJECTION10 = {
        ID, SERVER_ID, DISPLAY_NAME, SYNC_KEY, SYNC_MARK, ACCOUNT_NAME, ACCOUNT_TYPE, SYNC_CHOIC
    };

    public static final int CONTENT_ID_COLUMN = 0;
    public static final int CONTENT_SERVER_ID_COLUMN = 1;
    public static final int CONTENT_DISPLAY_NAME_COLUMN = 2;
    public static final int CONTENT_SYNC_KEY_COLUMN = 3;
    public static final int CONTENT_SYNC_MARK_COLUMN = 4;
    public static final int CONTENT_ACCOUNT_NAME_COLUMN = 5;
    public static final int CONTENT_ACCOUNT_TYPE_COLUMN = 6;
    public static final int CONTENT_SYNC_CHOIC_COLUMN = 7;
    public static final int CONTENT_PARENT_ID_COLUMN = 8;
    public static final int CONTENT_DIRTY = 9;

    private boolean loadTaskFolder(int accountId, String folderId) {
        // The account's emailAddress is matched against the folder's account name column.
        // String.valueOf turns a null address or folder id into the text "null" instead of passing
        // null as an argument.
        EasAccount account = new EasAccount(accountId);

        StringBuilder sb = new StringBuilder();
        sb.append(ACCOUNT_NAME).append(" = ?");
        sb.append(" and ").append(SERVER_ID).append(" = ?");
        // Bound as arguments so quotes in the values cannot alter the query
        String[] args = {String.valueOf(account.emailAddress), String.valueOf(folderId)};

        Cursor c = null;
        boolean ret = false;
        try {
            c = EasContext.getContext().getContentResolver().query(CONTENT_URI, CONTENT_PROJECTION, sb.toString(), args, null);
            // moveToFirst is false for an empty result. When several rows match, only the first is
            // read.
            if (null == c || !c.moveToFirst()) {
                EasLog.d("cannot load mailbox");
                return ret;
            }
            mId = c.getInt(CONTENT_ID_COLUMN);
            mServerId = c.getString(CONTENT_SERVER_ID_COLUMN);
            mParentId = c.getString(CONTENT_PARENT_ID_COLUMN);
            mDisplayName = c.getString(CONTENT_DISPLAY_NAME_COLUMN);
            mSyncKey = c.getString(CONTENT_SYNC_KEY_COLUMN);
            mAccName = c.getString(CONTENT_ACCOUNT_NAME_COLUMN);
            mAccType = c.getString(CONTENT_ACCOUNT_TYPE_COLUMN);
            mSyncChoic = c.getInt(CONTENT_SYNC_CHOIC_COLUMN);
            ret = true;
        } catch (SQLiteFullException sqlfu) {
            EasLog.e("SQLiteFullException ", sqlfu);
        } catch (SQLiteException sqli) {
            EasLog.e("SQLiteException ", sqli);
        } catch (SQLException sqle) {
            EasLog.e("SQLException ", sqle);
        } catch (Exception e) {
            EasLog.e("Exception ", e);
        } finally {
            // The finally block also runs on the early return for an empty result, so the cursor
            // is closed on every path.
            Util.closeCursor(c);
        }
        EasLog.d("End - folderId = " + mId);
        return ret;
    }

    /**
     * _id, dirty and the colour columns are left out, so an insert leaves them to the provider and
     * an update leaves them unchanged. The sync mark is always set to 1 whatever the folder's
     * state.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(SERVER_ID, mServerId);
        values.put(PARENT_ID, mParentId);
        values.put(DISPLAY_NAME, mDisplayName);
        values.put(SYNC_KEY, mSyncKey);
        values.put(SYNC_CHOIC, mSyncChoic);
        values.put(SYNC_MARK, 1);
        values.put(ACCOUNT_NAME, mAccName);
        values.put(ACCOUNT_TYPE, mAccType);

        return values;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("DisplayName : ");
        sb.append(mDisplayName);
        sb.append(" , AccName : ");
        sb.append(mAccName);
        sb.append(" , ServerId : ");
        sb.append(mServerId);
        sb.append(" , ParentID : ");
        sb.append(mParentId);

        return sb.toString();
    }
}
