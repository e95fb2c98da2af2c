/*
 * Static helpers for the hidden menu: a byte-for-byte file copy, deletion of directory entries
 * accepted by the prefix filter, and a spinner adapter of account choices. The adapter always
 * starts with the ACCOUNT_ALL placeholder, followed by the email address of each account reported
 * as complete.
 */
package com.lge.exchange.hidden;

import android.widget.ArrayAdapter;

import com.lge.exchange.context.EasContext;
import com.lge.exchange.db.adapt.email.EasAccount;
import com.lge.exchange.log.EasLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class EasHiddenUtility {
    /**
     * Always item 0 of the adapter built by loadAccountList.
     */
    public static final String ACCOUNT_ALL = "Choose account..";

    /**
     * Copy files from source location to destination
     * 
     * @param src, source file
     * @param dst, destination
     * @throws IOException
     */
    public static void copyLogFile(File src, File dst) throws IOException {
        InputStream in = null;
        OutputStream out = null;

        try {
            in = new FileInputStream(src);
            // FileOutputStream truncates an existing dst, so its old content is replaced.
            out = new FileOutputStream(dst);

            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            // Copies in 1024-byte chunks until read returns -1 at end of file.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } finally {
            // A failure closing the input is only logged, so the output still gets closed; a
            // failure closing the output propagates to the caller.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    EasLog.d("EXCHGTOOLS", "Failed to copy log");
                }
            }
            if (out != null) {
                out.close();
            }
        }

    }

    /**
     * Delete all files in the directory whose names match the prefix
     */
    public static void deleteFiles(String directory, String prefix) {

        EasHiddenMenu.PrefixFilter filter = new EasHiddenMenu.PrefixFilter(prefix);
        File dir = new File(directory);
        String[] list = dir.list(filter);
        if (list != null && list.length != 0) {
            for (int i = 0; i < list.length; i++) {
                File file = new File(directory, list[i]);
                // delete's result is ignored, so a file that cannot be removed is skipped without
                // notice.
                file.delete();
            }
        } else {
            EasLog.d("EXCHGTOOLS", "Cannot find pkg log files");
        }
    }

    /**
     * Get existing accounts
     * 
     * @return ArrayAdapter<String>, list
     */
    public static ArrayAdapter<String> loadAccountList() {
        ArrayList<String> accList = new ArrayList<String>();
        ArrayAdapter<String> mAccAdapter;
        String mailAddress = null;

        /* set default item */
        accList.add(ACCOUNT_ALL);
        mAccAdapter = new ArrayAdapter<String>(EasContext.getContext(),
                android.R.layout.simple_spinner_item, accList);

        EasLog.d("EXCHGTOOLS", "Get existing accounts");
        long[] ids = EasAccount.getAccountIds();
        if (ids != null) {
            for (int i = 0; i < ids.length; i++) {
                // Ids are narrowed from long to int for the EasAccount lookups; accounts failing
                // isCompleteAccount are left out.
                if (EasAccount.isCompleteAccount((int) ids[i])) {
                    mailAddress = EasAccount.getEmailAddress((int) ids[i]);
                    // ArrayAdapter.add appends to accList, the list the adapter was built on.
                    mAccAdapter.add(mailAddress);
                }
            }
        } else {
            EasLog.d("EXCHGTOOLS", "No EAS accounts");
        }
        mAccAdapter.notifyDataSetChanged();
        return mAccAdapter;
    }
}
