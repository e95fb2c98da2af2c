/*
 * Pushes locally changed folders to the Exchange server and then clears their local change marks.
 * sync walks a subclass-supplied cursor of changed rows, turns each row into FolderOperationArgs,
 * and decides whether a server call is needed. It runs the matching folder operation and, on
 * success, resets the dirty field or deletes the row. Subclasses supply the query, the row-to-args
 * mapping, the dirty column name and the per-row URI.
 */
package com.lge.exchange.operation.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.lge.exchange.context.EasContext;
import com.lge.exchange.db.adapt.email.EasAccount;
import com.lge.exchange.db.adapt.email.EasMailbox;
import com.lge.exchange.jni.data.EasResponseCode;
import com.lge.exchange.log.EasLog;
import com.lge.exchange.operation.session.EasFolderCreate;
import com.lge.exchange.operation.session.EasFolderDelete;
import com.lge.exchange.operation.session.EasFolderUpdate;
import com.lge.exchange.operation.session.EasOperation;
import com.lge.exchange.operation.session.EmptyOperation;
import com.lge.exchange.util.Util;

public abstract class AbstractFolderSyncer {
    /**
     * Command codes that subclasses set in FolderOperationArgs; createOperation throws
     * UnsupportedOperationException for any other value.
     */
    protected static final int CMD_ADD = 1;
    protected static final int CMD_NONE = 0;
    protected static final int CMD_UPDATE = 2;
    protected static final int CMD_DELETE = 3;
    protected EasAccount mAccount;
    protected ContentResolver mCr;

    public AbstractFolderSyncer(EasAccount account) {
        mAccount = account;
        mCr = EasContext.getContext().getContentResolver();
    }

    public void sync() {
        Cursor c = null;
        try {
            c = getChangedFolderCursor();
            
            // A null or empty cursor ends the pass with no operations.
            if (c == null || c.getCount() <= 0) {
                EasLog.d("there is no folder to sync");
                return;
            }
            
            while (c.moveToNext()) {
                // The position is saved and restored because getFolderOpArgs may move the cursor;
                // without this, moveToNext could skip or repeat rows.
                final int position = c.getPosition();
                
                FolderOperationArgs args = getFolderOpArgs(c);
                c.moveToPosition(position);
                EasLog.d("Args "  + args.toString());
                if (operationIsNeeded(args)) {
                    // One operation runs per row, in cursor order; on failure the row is only
                    // logged and keeps its dirty mark.
                    EasResponseCode retCode = createOperation(args).performOperation(null);

                    if (retCode == EasResponseCode.EAS_RESP_SESSION_SUCCESSFUL) {
                        EasLog.d("Operation success : ");
                        // The boolean from clearDirty is ignored.
                        clearDirty(args.mCmd, args.mId);
                    } else {
                        EasLog.e("Operation failed : ");
                    }
                }


            }
        } finally {
            Util.closeCursor(c);
        }
    }

    /**
     * Add and delete always need a server call. An update needs one only when the parent or name
     * differs from the stored mailbox, but a sync-enable change is written locally first in every
     * case. Example: same name and parent, syncEnable going from 0 to 1: setSyncEnable runs, false
     * is returned, and the row's dirty mark is cleared here.
     */
    private boolean operationIsNeeded(FolderOperationArgs args) {
        boolean opNeeded = false;
        if (args.mCmd != CMD_NONE) {
            if (args.mCmd == CMD_UPDATE) {
                EasMailbox mailbox = new EasMailbox(mAccount.id, args.mServerId);
                if (args.mSyncEnable != mailbox.syncEnable) {
                    EasMailbox.setSyncEnable(mAccount.id, args.mServerId, args.mSyncEnable == 1);
                }
                opNeeded = folderInfoChanged(args, mailbox);
                if (!opNeeded) {
                    clearDirty(args.mCmd, args.mId);
                }
            } else {
                opNeeded = true;
            }
        }
        return opNeeded;
    }

    private boolean folderInfoChanged(FolderOperationArgs args, EasMailbox mailbox) {
        // TextUtils.equals treats two nulls as equal, so a parent that is missing on both sides
        // counts as unchanged.
        return (!TextUtils.equals(args.mParentId, mailbox.parentServerId)) ||
          (!TextUtils.equals(args.mFolderName, mailbox.displayName));
    }

    private EasOperation createOperation(FolderOperationArgs args) {
        EasOperation operation = null;
        switch (args.mCmd) {
        // Not reached from sync, because operationIsNeeded returns false for CMD_NONE.
        case CMD_NONE:
            operation = new EmptyOperation(mAccount.id);
            break;

        case CMD_ADD:
            operation = new EasFolderCreate(mAccount.id, args.mParentId, args.mFolderName);
            break;

        case CMD_UPDATE:
            operation = new EasFolderUpdate(mAccount.id, args.mServerId, args.mParentId,
                    args.mFolderName);
            break;

        case CMD_DELETE:
            operation = new EasFolderDelete(mAccount.id, args.mServerId);
            break;

        default:
            throw new UnsupportedOperationException();
        }
        return operation;
    }

    private boolean clearDirty(int cmd, int id) {
        final Uri uriWithPath = getUriSelectId(id);
        // A deleted folder's row is removed outright; any other command only resets the dirty
        // field to 0.
        return cmd == CMD_DELETE ? deleteFolderFromDb(uriWithPath) : clearDirtyFromDb(uriWithPath);
    }

    private boolean clearDirtyFromDb(Uri uriWithPath) {
        ContentValues cv = new ContentValues();
        cv.put(getDirtyFieldName(), 0);
        // True only when exactly one row was updated.
        return mCr.update(uriWithPath, cv, null, null) == 1;
    }

    protected boolean deleteFolderFromDb(Uri uriWithPath) {
        // True only when exactly one row was deleted.
        return mCr.delete(uriWithPath, null, null) == 1;
    }

    /**
     * Returns the rows to push, or null or an empty cursor when there are none; sync closes it.
     */
    protected abstract Cursor getChangedFolderCursor();

    protected abstract FolderOperationArgs getFolderOpArgs(Cursor cursor);

    protected abstract String getDirtyFieldName();

    /**
     * Builds the single-row URI used for both the dirty reset and the delete.
     */
    protected abstract Uri getUriSelectId(int id);

    /**
     * A non-static inner class, so instances are created through a syncer; subclasses fill it with
     * the setters, and sync reads the fields directly.
     */
    protected class FolderOperationArgs {
        private int mCmd;
        private int mId;
        private String mServerId;
        private String mParentId;
        private String mFolderName;
        /**
         * Compared with the stored mailbox value, and passed to setSyncEnable as a boolean where 1
         * means enabled.
         */
        private int mSyncEnable;


        protected void setCmd(int cmd) {
            mCmd = cmd;
        }

        protected void setId (int id) {
            mId = id;
        }

        protected void setServerId (String serverId) {
            mServerId = serverId;
        }

        protected void setParentId (String parendtId) {
            mParentId = parendtId;
        }

        protected void setFolderName(String folderName) {
            mFolderName = folderName;
        }

        protected void setSyncEnable (int syncEnable) {
            mSyncEnable = syncEnable;
        }

        @Override
        public String toString() {
            return "[cmd:" + mCmd +
                    ", id:" + mId + 
                    ", serverId:" + mServerId +
                    ", parentId:" + mParentId +
                    ", folderName:" + mFolderName +
                    ", syncEnable:" + mSyncEnable + "]";
        }


    }

}
