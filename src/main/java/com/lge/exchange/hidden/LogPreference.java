/*
 * Holds the main log on/off setting and pushes it to EasLog.sDebugMode and to the native library
 * through CommonAdapt. The value lives in a private shared preference, except on US TMO user
 * builds, where initialization reads it from a persistent system property instead. turnOnLog
 * stores and applies a value at once; initialization only applies the value already held.
 */
package com.lge.exchange.hidden;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemProperties;
import android.util.Log;

import com.lge.exchange.contents.OperatorInfo;
import com.lge.exchange.context.EasContext;
import com.lge.exchange.jni.CommonAdapt;
import com.lge.exchange.log.EasLog;

public class LogPreference {

    private static final String PREFERENCE = "com.lge.exchange.mainlog.preference";
    private static final String MAINLOG_PREF_KEY = "MAINLOG";
    /**
     * Default when no preference is stored: false on user builds, true otherwise, fixed once by
     * the static block below.
     */
    public static boolean sLogDefault = true;

    static {
        if (isUserImage()) {
            EasLog.d("Device is in user mode");
            sLogDefault = false;
        } else {
            EasLog.d("Device is in debugging mode");
            sLogDefault = true;
        }
    }

    public static boolean isUserImage() {
        // The comparison ignores case, so "USER" also counts as a user build.
        return SystemProperties.get("ro.build.type").equalsIgnoreCase("user");
    }

    /**
     * @return the stored main log setting, or the build-type default if none is stored.
     */
    public static boolean loadPreference() {
        SharedPreferences pref = EasContext.getContext().getSharedPreferences(PREFERENCE,
                Context.MODE_PRIVATE);
        return pref.getBoolean(MAINLOG_PREF_KEY, sLogDefault);
    }

    public static void turnOnLog(boolean on) {
        Log.d("Exchange", "Turning " + (on ? "on" : "off") + " log..");
        SharedPreferences pref = EasContext.getContext().getSharedPreferences(PREFERENCE,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(MAINLOG_PREF_KEY, on);
        // commit writes synchronously, so the value is on disk before the in-memory flags change.
        editor.commit();
        EasLog.sDebugMode = on;
        // Keeps the native library's logging in step with the Java-side flag.
        CommonAdapt.getInstance().setLibaryLogOn(on);
    }

    public static void initialization() {
        boolean currentSetting;
        // On US TMO user builds the property, not the stored preference, decides the setting.
        if (isUserImage() && OperatorInfo.isOperatorTMO() && OperatorInfo.matchCountry("US")) {
            currentSetting = loadPreferenceFromHiddenMenu();

        } else {
            currentSetting = loadPreference();
        }
        EasLog.sDebugMode = currentSetting;
        CommonAdapt.getInstance().setLibaryLogOn(currentSetting);
    }

    public static boolean loadPreferenceFromHiddenMenu() {
        int isLogEnable = Integer.parseInt(SystemProperties.get(
                "persist.product.lge.service.email.enable", "0"));
        // Only 1 enables logging; the default "0" and any other number disable it.
        boolean currentSetting = (isLogEnable == 1) ? true : false;
        EasLog.d("loadPreferenceFromHiddenMenu called, currentSetting = " + currentSetting);
        return currentSetting;
    }
}
