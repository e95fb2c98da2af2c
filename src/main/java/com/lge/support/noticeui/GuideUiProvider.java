/*
 * What an app tells the notice UI about its permissions: which activity runs the screens, which
 * permissions it cannot work without, the notice text for each permission, and the app's icon and
 * name. NoticeUIActivity carries the provider in its launch intent and in its saved state, so an
 * implementation must be Serializable and keep no Context.
 */
package com.lge.support.noticeui;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.Serializable;

public interface GuideUiProvider extends Serializable {

    /**
     * Activity class that NoticeUIHelper starts for a request.
     */
    Class<? extends NoticeUIActivity> getNoticeUIActivity();

    /**
     * True when the app cannot go on without the permission; only mandatory permissions are asked
     * for and block the caller.
     */
    boolean isMandatoryPermission(String permission);

    /**
     * Text shown on the notice screen beside the permission's group; it must not be null for a
     * permission that is shown.
     */
    CharSequence getNoticeMessageForRequestingPermission(Context context, String permission);

    /**
     * Icon shown in the notice screen's header row and on the no-permission screen.
     */
    Drawable getAppIcon(Context context);

    /**
     * Name used in the texts that ask to allow the permissions.
     */
    CharSequence getAppName(Context context, String[] permissions);
}
