/*
 * Reports the Android user the process runs as. Releases before API 17, and a missing UserHandle
 * class, are treated as having no user id.
 */
package com.lge.exchange.util;

import android.os.Build;
import android.os.UserHandle;

import com.lge.exchange.log.EasLog;

public class MultiUserHandler {

	public static int getUserId() {
		int userId = -1;
		try {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
				userId = -1;
			} else {
				userId = UserHandle.myUserId();
				EasLog.d("userId = " + userId);
			}
		}
        catch(NoClassDefFoundError e){
            EasLog.e("NoClassDefFoundError ", e);
        }

        return userId;
	}

	public static boolean isUserAccount() {
		// Stays false before API 17 or when the class cannot be found.
		boolean guestMode = false;
		try {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
				guestMode = false;
			} else {
				// User 0 is Android's primary user; every other user id gives true.
				guestMode = UserHandle.myUserId() == 0 ? false : true;
				EasLog.d("guestMode = " + guestMode);
			}
		}
        catch(NoClassDefFoundError e){
            EasLog.e("NoClassDefFoundError ", e);
        }

		return guestMode;
	}
}
