/*
 * Entry points of the notice UI for the app's code, and the permission checks that
 * NoticeUIActivity makes. A request for an activity or a broadcast receiver starts
 * NoticeUIActivity only while some mandatory permission (as the GuideUiProvider decides) is not
 * granted; the activity then asks for it and, once granted, relaunches the caller's activity or
 * sends the receiver's intent again through LocalBroadcastManager, where this helper has registered
 * the receiver for it. A permission is force-denied when it was asked for before (the request
 * history NoticeUIActivity keeps), is still not granted and the platform no longer offers its
 * dialog; only Settings can grant it then.
 */
package com.lge.support.noticeui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.net.Uri;
import android.provider.Settings;

import com.lge.content.LocalBroadcastManager;

import java.util.ArrayList;

public class NoticeUIHelper {

    /**
     * Preferences where NoticeUIActivity records, per permission name, that it has been asked for.
     */
    private static final String PREFS_REQUEST_HISTORY = "com.lge.app.permission.request_history";

    private NoticeUIHelper() {
    }

    /**
     * True when every permission is granted to the context's app.
     */
    public static boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * For an activity that needs the permissions before it can show itself. Returns false when the
     * mandatory ones are granted and the activity can go on; otherwise starts NoticeUIActivity,
     * which finishes the activity and relaunches it once they are granted, and returns true.
     */
    public static boolean requestPermissionsIfNeeded(Activity activity, String[] permissions,
                                                     GuideUiProvider uiProvider) {
        if (grantedMandatoryPermissions(activity, permissions, uiProvider)) {
            return false;
        }
        NoticeUIActivity.startForActivity(activity, permissions, uiProvider, false, 0);
        return true;
    }

    /**
     * For a broadcast receiver. Returns false when the mandatory permissions are granted;
     * otherwise registers the receiver with LocalBroadcastManager for the intent's action, starts
     * NoticeUIActivity, which sends the intent there once the permissions are granted, and returns
     * true.
     */
    public static boolean requestPermissionsIfNeeded(Context context, BroadcastReceiver receiver,
                                                     Intent intent, String[] permissions,
                                                     GuideUiProvider uiProvider) {
        if (grantedMandatoryPermissions(context, permissions, uiProvider)) {
            return false;
        }
        // Registered once per receiver, so repeated requests do not deliver the intent twice.
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context.getApplicationContext());
        lbm.unregisterReceiver(receiver);
        lbm.registerReceiver(receiver, new IntentFilter(intent.getAction()));
        NoticeUIActivity.startForReceiver(context, permissions, intent, uiProvider, false);
        return true;
    }

    /**
     * True when no mandatory permission is missing. Without a provider no permission is mandatory.
     */
    static boolean grantedMandatoryPermissions(Context context, String[] permissions,
                                               GuideUiProvider uiProvider) {
        return filterOutGrantedMandatoryPermissions(context, permissions, uiProvider).length == 0;
    }

    /**
     * The mandatory permissions that are not granted yet, in the given order.
     */
    static String[] filterOutGrantedMandatoryPermissions(Context context, String[] permissions,
                                                         GuideUiProvider uiProvider) {
        ArrayList<String> remaining = new ArrayList<String>();
        for (String permission : permissions) {
            if (uiProvider != null && uiProvider.isMandatoryPermission(permission)
                    && context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                remaining.add(permission);
            }
        }
        return remaining.toArray(new String[remaining.size()]);
    }

    /**
     * True when some permission is force-denied: asked for before, not granted, and the platform
     * would no longer show its dialog.
     */
    static boolean hasForceDeniedPermission(Activity activity, String[] permissions) {
        SharedPreferences history = activity.getSharedPreferences(PREFS_REQUEST_HISTORY,
                Context.MODE_PRIVATE);
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED
                    && history.getBoolean(permission, false)
                    && !activity.shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Label of the permission's group, as a String. A permission without a known group gives its
     * own label.
     *
     * @throws IllegalArgumentException when the platform does not know the permission
     */
    static CharSequence getPermissionGroupName(Context context, String permission) {
        PackageManager pm = context.getPackageManager();
        PermissionInfo pi;
        try {
            pi = pm.getPermissionInfo(permission, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalArgumentException("Unknown permission " + permission, e);
        }
        if (pi.group != null) {
            try {
                PermissionGroupInfo gi = pm.getPermissionGroupInfo(pi.group, 0);
                return gi.loadLabel(pm).toString();
            } catch (PackageManager.NameNotFoundException e) {
                // Falls through to the permission's own label.
            }
        }
        return pi.loadLabel(pm).toString();
    }

    /**
     * Opens the app's page in Settings, from where its permissions are changed.
     */
    static Intent intentForPermissionSettings(Context context) {
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
    }
}
