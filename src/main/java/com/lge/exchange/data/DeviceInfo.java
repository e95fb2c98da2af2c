/*
 * What the service knows about the device it runs on. The static helpers give the ActiveSync
 * device id (32 upper-case hex digits derived from the device's ANDROID_ID, so the same device
 * always gets the same id), the User-Agent, and whether the device has a removable storage slot or
 * no telephony. getDevInfo fills the device information the engine reports to the server; reading
 * the phone details needs READ_PHONE_STATE and throws SecurityException without it.
 */
package com.lge.exchange.data;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.lge.exchange.context.EasContext;
import com.lge.exchange.log.EasLog;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class DeviceInfo {
    public final String model;
    public final String imei;
    public final String os;
    public final String osLanguage;
    public final String phoneNumber;
    public final String mobileOperator;
    public final String userAgent;

    private DeviceInfo(Context context) {
        TelephonyManager tm = context.getSystemService(TelephonyManager.class);
        model = Build.MODEL;
        os = "Android " + Build.VERSION.RELEASE;
        osLanguage = Locale.getDefault().getDisplayLanguage(Locale.ENGLISH);
        userAgent = getUserAgent();
        imei = (tm == null) ? null : tm.getImei();
        phoneNumber = (tm == null) ? null : tm.getLine1Number();
        mobileOperator = (tm == null) ? null : tm.getNetworkOperatorName();
    }

    public static DeviceInfo getDevInfo() {
        return new DeviceInfo(EasContext.getContext());
    }

    /**
     * Null when there is no context. A device without ANDROID_ID uses its build fingerprint.
     */
    public static String getDevId() {
        Context context = EasContext.getContext();
        if (context == null) {
            return null;
        }
        String source = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(source)) {
            source = Build.FINGERPRINT;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(source.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format(Locale.US, "%02X", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            EasLog.e("NoSuchAlgorithmException ", e);
            return null;
        }
    }

    public static String getUserAgent() {
        return "Android-" + Build.MODEL.replace(' ', '_') + "/" + Build.VERSION.RELEASE;
    }

    public static boolean isSDCardSlotExisted(Context context) {
        StorageManager sm = context.getSystemService(StorageManager.class);
        if (sm != null) {
            for (StorageVolume volume : sm.getStorageVolumes()) {
                if (volume.isRemovable()) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isWifiOnlyDevice(Context context) {
        return !context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }
}
