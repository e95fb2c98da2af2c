/*
 * Tells whether the task app (package com.lge.task, which also holds the task provider) is
 * installed, and whether it is switched off so that its task storage cannot be used.
 */
package com.lge.exchangecommon;

import android.content.Context;
import android.content.pm.PackageManager;

public class TaskAppInfo {
    private static final String TASK_PACKAGE = "com.lge.task";

    public static boolean isExistTaskApp(Context context) {
        if (context == null) {
            return false;
        }
        try {
            return context.getPackageManager().getPackageInfo(TASK_PACKAGE, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * True when the task package is disabled (by the system or the user) or not installed at
     * all, i.e. there is no task storage to write to.
     */
    public static boolean isTaskStorageDisabled(Context context) {
        if (context == null) {
            return true;
        }
        int state;
        try {
            state = context.getPackageManager().getApplicationEnabledSetting(TASK_PACKAGE);
        } catch (IllegalArgumentException e) {
            return true;
        }
        return state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED;
    }
}
