/*
 * Holds the directory where the library writes temporary files, such as MIME part bodies too large
 * to keep in memory. It is the cache directory of the context last given to setTempDirectory;
 * asking for it before any context was given is a programming error and throws.
 */
package com.lge.android.emailcommon;

import android.content.Context;

import java.io.File;

public class TempDirectory {
    private static File sTempDirectory = null;

    public static void setTempDirectory(Context context) {
        sTempDirectory = context.getCacheDir();
    }

    public static File getTempDirectory() {
        if (sTempDirectory == null) {
            throw new RuntimeException(
                    "TempDirectory not set.  " +
                    "Call TempDirectory.setTempDirectory(context) first.");
        }
        return sTempDirectory;
    }
}
