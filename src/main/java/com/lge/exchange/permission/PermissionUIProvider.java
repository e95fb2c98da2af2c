/*
 * Supplies the permission notice texts that NoticeUIHelper shows when PermissionManager or
 * PermissionReceiver requests permissions. Every permission is reported as mandatory, and only the
 * per-permission notice has content. The reason, disabled-feature and full messages are always the
 * shared empty string.
 */
package com.lge.exchange.permission;

import android.content.Context;
import android.text.TextUtils;

import com.lge.exchange.R;
import com.lge.exchange.log.EasLog;
import com.lge.support.noticeui.DefaultUiProvider;

public class PermissionUIProvider extends DefaultUiProvider {

    /**
     * Single instance returned by every path that has no message.
     */
    private static final String sEMPTY_STRING = new String("");

    @Override
    public boolean isMandatoryPermission(String permission) {
        return true;
    }

    @Override
    public CharSequence getNoticeMessageForRequestingPermission(Context context, String permission) {
        return getMessageForPermission(context,permission);
    }

    @Override
    public CharSequence getReasonForRequestingPermissions(Context context, String[] permissions) {
        return sEMPTY_STRING;
    }

    @Override
    public CharSequence getDisabledFeatures(Context context, String[] permissions) {
        return sEMPTY_STRING;
    }

    @Override
    public CharSequence getFullMessageForRequestingPermissions(Context context, String[] permissions) {
        return sEMPTY_STRING;
    }

    /**
     * Picks a string resource by permission name. Both calendar permissions share one text, the
     * two contact permissions and GET_ACCOUNTS share another, and READ_PHONE_STATE has its own. A
     * null context, an empty name or an unknown permission returns the shared empty string and
     * logs an error.
     */
    private String getMessageForPermission(Context context, String permission){
        String message=sEMPTY_STRING;
        if(context != null && !TextUtils.isEmpty(permission)){
        switch(permission){
            case "android.permission.READ_CALENDAR":
            case "android.permission.WRITE_CALENDAR":
                message = context.getResources().getString(R.string.permission_read_write_calendar);
                break;

            case "android.permission.READ_CONTACTS":
            case "android.permission.WRITE_CONTACTS":
            case "android.permission.GET_ACCOUNTS":
                message = context.getResources().getString(R.string.permission_read_contact);
                break;

            case "android.permission.READ_PHONE_STATE":
                message = context.getResources().getString(R.string.permission_read_phone_state);
                break;

            default:
                message = sEMPTY_STRING;
                EasLog.e("Invalid permission request !!!");
                break;
        }
        }else{
            EasLog.e("Invalid Context or Empty permission !!!");
        }
        return message;
    }
}
