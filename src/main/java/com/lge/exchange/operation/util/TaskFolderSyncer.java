/*
 * Supplies the task-folder queries and column mapping that AbstractFolderSyncer uses to push local
 * folder changes of one account.
 */
package com.lge.exchange.operation.util;

import android.database.Cursor;
import android.net.Uri;

import com.lge.exchange.db.adapt.content.TaskFolder;
import com.lge.exchange.db.adapt.email.EasAccount;

public class TaskFolderSyncer extends AbstractFolderSyncer {
    public TaskFolderSyncer(EasAccount account) {
        super(account);
    }

    @Override
    protected FolderOperationArgs getFolderOpArgs(Cursor c) {
        FolderOperationArgs folderOpArgs = new FolderOperationArgs();
        // The fdirty value itself becomes the command. A nonzero fsyncchoic gives a sync-enable
        // flag of 0, and a zero gives 1.
        folderOpArgs.setCmd(c.getInt(Index.DIRTY));
        folderOpArgs.setId(c.getInt(Index.ID));
        folderOpArgs.setServerId(c.getString(Index.SERVER_ID));
        folderOpArgs.setParentId(c.getString(Index.PARENT_ID));
        folderOpArgs.setFolderName(c.getString(Index.DISPLAY_NAME));
        folderOpArgs.setSyncEnable(c.getInt(Index.SYNC_CHOIC) != 0 ? 0 : 1);
        return folderOpArgs;
    }

    @Override
    protected Cursor getChangedFolderCursor() {
        // Returns the dirty task folders of this account, ordered by server id.
        String selection = "fdirty > 0 and faccounttype=\"com.android.exchange\" and faccountname =?";
        String[] selectionArgs = {mAccount.emailAddress };
        return mCr.query(CONTENT_URI, PROJECTION, selection, selectionArgs, "fserverid");
    }

    @Override
    protected Uri getUriSelectId(int id) {
        // The row id is passed as an "_id" query parameter rather than as a path segment.
        return CONTENT_URI.buildUpon().appendQueryParameter("_id", "" + id).build();
    }

    @Override
    protected String getDirtyFieldName() {
        return "fdirty";
    }

    private final String[] PROJECTION = new String[] {
        "_id",
        "fserverid",
        "fparentid",
        "fdirty",
        "fdisplayname",
        "fsyncchoic",
    };

    private final Uri CONTENT_URI = TaskFolder.CONTENT_URI;

    /**
     * These positions must match the order of PROJECTION.
     */
    private interface Index {
            int ID = 0;
            int SERVER_ID = 1;
            int PARENT_ID = 2;
            int DIRTY = 3;
            int DISPLAY_NAME = 4;
            int SYNC_CHOIC = 5;
    }
}
