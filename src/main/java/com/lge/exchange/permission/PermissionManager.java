/*
 * Builds the runtime permission sets the Exchange code needs for phone state, contact sync,
 * calendar sync and invitations, checks them, and starts requests for them.
 * getPermissionsByRequestCode is the single table from request code to permission names, and
 * hasPermissions and both request methods go through it. The Activity variant asks directly,
 * choosing a helper by whether an account exists or the app is a system app. The address variant
 * only broadcasts ACTION_REQUEST_PERMISSION, so PermissionReceiver makes the request and later
 * starts the matching sync.
 */
package com.lge.exchange.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;

import com.lge.app.permission.RequestPermissionsHelper;
import com.lge.exchange.context.EasContext;
import com.lge.exchange.db.adapt.email.EasAccount;
import com.lge.exchange.log.EasLog;
import com.lge.support.noticeui.NoticeUIHelper;

import java.util.ArrayList;

public class PermissionManager {
    /**
     * Action shared with PermissionReceiver; the broadcasts built here and there are limited to
     * this app's own package.
     */
    public static final String ACTION_REQUEST_PERMISSION = "com.lge.exchange.permission.requestPermission";

    public static final int REQUEST_CODE_READ_PHONE_STATE = 1;
    public static final int REQUEST_CODE_SYNC_CONTACTS = 2;
    public static final int REQUEST_CODE_SYNC_CALENDAR = 3;
    public static final int REQUEST_CODE_EMAIL_INVITATION = 4;
    public static final int REQUEST_CODE_ALL_PERMISSION = 5;

    /**
     * Extra keys are protected so that PermissionReceiver in the same package can read the values
     * these methods put in.
     */
    protected static final String EXTRA_REQUEST_CODE = "EXTRA_PERMISSIONS";
    protected static final String EXTRA_EMAIL_ADDRESS = "EXTRA_EMAIL_ADDRESS";
    protected static final String EXTRA_USER_EVENT = "EXTRA_USER_EVENT";

    /**
     * Checks the whole set mapped from requestCode through NoticeUIHelper, so an unknown code
     * checks all six permissions.
     */
    public static boolean hasPermissions(int requestCode){
        return NoticeUIHelper.hasPermissions(EasContext.getContext() ,getPermissionsByRequestCode(requestCode));
    }

    /**
     * Does not prompt here: it broadcasts with the user-event flag set, and PermissionReceiver
     * then requests the permissions and keeps requestCode so that a matching follow-up broadcast
     * can start a sync for emailAdd. The broadcast is sent whether or not the permissions are
     * already held.
     */
    public static void requestPermissionIfNeeded(String emailAdd,int requestCode){
        Context context = EasContext.getContext();
        Intent intent = new Intent(PermissionManager.ACTION_REQUEST_PERMISSION);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_USER_EVENT, true);
        intent.putExtra(EXTRA_EMAIL_ADDRESS, emailAdd);
        intent.putExtra(EXTRA_REQUEST_CODE, requestCode);
        context.sendBroadcast(intent);
    }

    /**
     * Returns the chosen helper's result, or false when no permissions map to the code.
     */
    public static boolean requestPermissionIfNeeded(Activity activity,int requestCode){
        boolean bReturn = false;
        String[] permissions = getPermissionsByRequestCode(requestCode);
        if(permissions != null && permissions.length != 0){
            // With an existing account, or as a system app, the plain RequestPermissionsHelper is
            // used; otherwise NoticeUIHelper is given a PermissionUIProvider, which marks every
            // permission mandatory and supplies the notice text for each one.
            if(EasAccount.isExisted() || isSystemApp(EasContext.getContext()))
                bReturn = RequestPermissionsHelper.requestPermissionsIfNeeded(activity, permissions);
            else
            bReturn = NoticeUIHelper.requestPermissionsIfNeeded(activity, permissions, new PermissionUIProvider());
        }
        EasLog.d("requestPermissionsIfNeeded return : " + bReturn);
        return bReturn;
    }

    /**
     * Always returns a new, non-empty array. Calendar sync and email invitation share the calendar
     * pair. REQUEST_CODE_ALL_PERMISSION and any unmapped code, including the 0 that
     * PermissionReceiver reads when the extra is missing, get all six. For example, code 2 gives
     * READ_CONTACTS, WRITE_CONTACTS and GET_ACCOUNTS.
     */
    public static String[] getPermissionsByRequestCode(int requestCode){
        ArrayList<String> permissionList =  new ArrayList<String>();
        switch(requestCode){
            case REQUEST_CODE_READ_PHONE_STATE:
                permissionList.add("android.permission.READ_PHONE_STATE");
                break;
            case REQUEST_CODE_SYNC_CONTACTS:
                permissionList.add("android.permission.READ_CONTACTS");
                permissionList.add("android.permission.WRITE_CONTACTS");
                permissionList.add("android.permission.GET_ACCOUNTS");
                break;
            case REQUEST_CODE_SYNC_CALENDAR:
            case REQUEST_CODE_EMAIL_INVITATION:
                permissionList.add("android.permission.READ_CALENDAR");
                permissionList.add("android.permission.WRITE_CALENDAR");
                break;
            case REQUEST_CODE_ALL_PERMISSION:
            default:
                permissionList.add("android.permission.READ_CALENDAR");
                permissionList.add("android.permission.READ_CONTACTS");
                permissionList.add("android.permission.READ_PHONE_STATE");
                permissionList.add("android.permission.WRITE_CONTACTS");
                permissionList.add("android.permission.WRITE_CALENDAR");
                permissionList.add("android.permission.GET_ACCOUNTS");
                break;
        }

        return permissionList.toArray(new String[permissionList.size()]);
    }


    /**
     * Tests FLAG_SYSTEM in the application info. A null context or a caught exception gives false,
     * while a null ApplicationInfo keeps the starting value true.
     */
    private static boolean isSystemApp(Context context){
        ApplicationInfo appInfo;
        boolean result = true;
        if(context == null){
            result = false;
            EasLog.e(" context is null ");
        }
        else{
            try {
                appInfo = context.getApplicationInfo();
                if (appInfo != null) {
                    result = ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM);
                }
            } catch (Exception e) {
              result = false;
              EasLog.e(" Unable to read appInfo "+e);
            }
            EasLog.d(" This app flag_system set : "+result);
        }
        return result;
    }

}
