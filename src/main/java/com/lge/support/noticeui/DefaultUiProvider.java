/*
 * GuideUiProvider with plain answers, used when an app gives none of its own (NoticeUIActivity
 * falls back to it when a provider cannot be read) and as the base that apps extend. Every
 * requested permission is mandatory, the notice text of a permission is its platform description,
 * the icon and name are the app's own, and there is no reason, disabled-feature or full message.
 */
package com.lge.support.noticeui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

public class DefaultUiProvider implements GuideUiProvider {

    private static final long serialVersionUID = 1L;

    @Override
    public Class<? extends NoticeUIActivity> getNoticeUIActivity() {
        return NoticeUIActivity.class;
    }

    @Override
    public boolean isMandatoryPermission(String permission) {
        return true;
    }

    /**
     * The permission's description from the platform, or null when the platform does not know the
     * permission.
     */
    @Override
    public CharSequence getNoticeMessageForRequestingPermission(Context context, String permission) {
        PackageManager pm = context.getPackageManager();
        try {
            return pm.getPermissionInfo(permission, 0).loadDescription(pm);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Why the app needs the permissions; none by default.
     */
    public CharSequence getReasonForRequestingPermissions(Context context, String[] permissions) {
        return null;
    }

    /**
     * Which features stay off without the permissions; none by default.
     */
    public CharSequence getDisabledFeatures(Context context, String[] permissions) {
        return null;
    }

    /**
     * The whole request text; none by default.
     */
    public CharSequence getFullMessageForRequestingPermissions(Context context, String[] permissions) {
        return null;
    }

    @Override
    public Drawable getAppIcon(Context context) {
        return context.getApplicationInfo().loadIcon(context.getPackageManager());
    }

    @Override
    public CharSequence getAppName(Context context, String[] permissions) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager());
    }
}
