/*
 * Supplies AbstractFolderSyncer with one account's dirty Exchange calendar rows and maps each
 * row's columns to a folder command and its arguments.
 */
package com.lge.exchange.operation.util;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.lge.exchange.db.adapt.content.CalendarContent;
import com.lge.exchange.db.adapt.email.EasAccount;
import com.lge.exchange.util.calendar.CalendarUtilities;

public class CalendarFolderSyncer extends AbstractFolderSyncer {

    
    public CalendarFolderSyncer(EasAccount account) {
        super(account);
    }
    
    @Override
    protected FolderOperationArgs getFolderOpArgs(Cursor c) {
        FolderOperationArgs args = new FolderOperationArgs();
        args.setCmd(getCmd(c));
        // Column indices follow the order of CalendarsTable.PROJECTION; changing that projection
        // shifts every index here and in getCmd.
        args.setId(c.getInt(0));
        args.setServerId(c.getString(3));
        args.setParentId(c.getString(7));
        args.setFolderName(c.getString(6));
        // Any value other than 1 is stored as 0.
        args.setSyncEnable(c.getInt(4) == 1 ? 1 : 0);
        return args;
    }

    @Override
    protected Cursor getChangedFolderCursor() {
        // Matches account_name against the account's email, returns only rows with dirty=1, and
        // orders them by _sync_id.
        return mCr.query(CalendarContent.CalendarsTable.CONTENT_URI, 
                CalendarContent.CalendarsTable.PROJECTION, 
                "account_type=\"com.android.exchange\" AND account_name=? AND dirty=1", 
                new String[]{mAccount.emailAddress},
                "_sync_id");
    }

    @Override
    protected Uri getUriSelectId(int id) {
        Uri uri =  CalendarContent.CalendarsTable.CONTENT_URI.buildUpon()
                .appendPath("" + id).build();
        // The row id becomes the last path segment, and the URI is then passed through
        // CalendarUtilities.asSyncAdapter with the account's email.
        return CalendarUtilities.asSyncAdapter(uri, mAccount.emailAddress);
    }

    @Override
    protected String getDirtyFieldName() {
        // Names the column that is reset after a successful push; it matches the dirty=1 filter in
        // the query.
        return "dirty";
    }

    // Column 3 holds the server id, column 5 the deleted flag
    private int getCmd(Cursor c) {
        // Examples: an empty server id with a flag of 1 gives CMD_NONE, and with any other flag
        // gives CMD_ADD; a non-empty id gives CMD_DELETE when the flag is 1, otherwise CMD_UPDATE.
        final int flag = c.getInt(5);
        if (TextUtils.isEmpty(c.getString(3))) {
            return flag == 1 ? CMD_NONE : CMD_ADD;
        }
        return flag == 1 ? CMD_DELETE : CMD_UPDATE;
    }

}
