/*
 * Stands in for the LG framework's com.lge.app.permission.RequestPermissionsHelper: asks the
 * platform for the runtime permissions an activity still lacks, with the platform's own dialog.
 */
package com.lge.app.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;

public class RequestPermissionsHelper {

    /** Request code of the platform request; the result goes to the activity's callback. */
    private static final int REQUEST_CODE = 1;

    /**
     * Returns false when every permission is granted; otherwise asks for the missing ones and
     * returns true.
     */
    public static boolean requestPermissionsIfNeeded(Activity activity, String[] permissions) {
        ArrayList<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return false;
        }
        activity.requestPermissions(missing.toArray(new String[missing.size()]), REQUEST_CODE);
        return true;
    }
}
