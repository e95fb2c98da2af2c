/*
 * Sets the shared temporary directory from the given context, logging any exception instead of
 * passing it to the caller.
 */
package com.lge.exchange.util;

import android.content.Context;

import com.lge.android.emailcommon.TempDirectory;
import com.lge.exchange.log.EasLog;

public class ApplicationUtil {
    
	public static void setEASCacheDirectory(Context context){
        try {
            TempDirectory.setTempDirectory(context);
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }
	}
}
