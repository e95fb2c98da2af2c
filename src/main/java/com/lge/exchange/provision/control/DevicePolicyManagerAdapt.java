/*
 * Wraps the platform DevicePolicyManager for one admin component, turning Exchange policy values
 * into framework password, lock, camera and wipe settings. Every call goes through the component
 * given at construction and catches all exceptions, logging them and falling back to a default, so
 * a failed framework call never reaches the caller. Password quality is derived from two policy
 * integers, and setting it also picks which lock-screen features are disabled. The
 * password-sufficiency check also reads a secure setting for the current user, so a knock-on lock
 * never counts as meeting policy.
 */
package com.lge.exchange.provision.control;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import com.lge.exchange.log.EasLog;
import com.lge.exchange.util.MultiUserHandler;
import com.lge.exchangecommon.provider.EasPolicy;

import java.util.ArrayList;
import java.util.List;

class DevicePolicyManagerAdapt {
    private DevicePolicyManager mNativeDPM;
    private ComponentName mComponentName;
    private ContentResolver mCr;

    private static final String KNOCKON_LOCK_SET = "KNOCKON_LOCK_SET";

    /**
     * The component must be the admin registered with the framework; every setter below acts on
     * behalf of this component only.
     */
    DevicePolicyManagerAdapt(final Context context, final ComponentName componentName) {
        mNativeDPM = (DevicePolicyManager) context
                .getSystemService(Context.DEVICE_POLICY_SERVICE);
        mComponentName = componentName;
        mCr = context.getContentResolver();
    }

    boolean isActiveAdmin() {
        boolean result = false;

        try {
            // Any exception, for example from a missing service, is reported as not active.
            result = mNativeDPM.isAdminActive(mComponentName);
            EasLog.d("result = " + result);
        } catch (Exception e) {
            EasLog.e("Exception ", e);
        }

        return result;
    }

    /**
     * Removes every framework admin that equals one of the given components, comparing each
     * requested component with each active admin.
     */
    void removeAllActiveAdmins(final List<ComponentName> componentList) {
        if (componentList == null) {
            EasLog.e("componentList is null!");
        } else {
            final List<ComponentName> componentListInFramwork = mNativeDPM
                    .getActiveAdmins();

            if (componentListInFramwork == null) {
                EasLog.e("componentListInFramwork is null!");
            } else {
                for (final ComponentName component : componentList) {
                    if (component == null) {
                        EasLog.w("component is null!");
                    } else {
                        for (final ComponentName componentInFramework : new ArrayList<ComponentName>(componentListInFramwork)) {
                            if (componentInFramework == null) {
                                EasLog.w("componentInFramework is null!");
                            } else {
                                try {
                                    // Each pair is compared and removed in its own try block, so
                                    // one failed removal does not stop the rest of the loop.
                                    if (componentInFramework.compareTo(component) == 0) {
                                        EasLog.d("removeActiveAdmin!! - "
                                                + componentInFramework.getClassName());
                                        mNativeDPM.removeActiveAdmin(componentInFramework);
                                    }
                                } catch (Exception e) {
                                    EasLog.e("Exception ", e);
                                }
                            }
                        }
                    }
                }

                EasLog.d("Delete all phone administrators from device!!!");
            }
        }
    }

    boolean isActivePasswordSufficient() {
        boolean result = false;

        try {
            // Also false when the framework call throws, since result keeps its initial value.
            result = mNativeDPM.isActivePasswordSufficient();
            if (getKnockOnEnabled()) {
                result = false; // Knock-on lock is never treated as sufficient
            }
            EasLog.d("result = " + result);
        } catch (Exception e) {
            EasLog.e("Exception ", e);
        }

        return result;
    }

    private boolean getKnockOnEnabled() {
        boolean isKnockOn = false;
        // Reads the setting for the user from MultiUserHandler; when the setting is absent the
        // default 0 makes knock-on count as off.
        int result = Settings.Secure.getIntForUser(mCr, KNOCKON_LOCK_SET, 0,
                MultiUserHandler.getUserId());
        EasLog.d("result = " + result);
        if (result == 0) {
            isKnockOn = false;
        } else {
            isKnockOn = true;
        }
        return isKnockOn;
    }

    /**
     * @param lengthInDay unit is "Day"
     */
    void setPasswordExpiration(final long lengthInDay) {
        // 24*60*60*1000 is 86,400,000, which fits in an int and is then widened to long when
        // multiplied by lengthInDay; for example 30 days gives 2,592,000,000 ms.
        final long time = 24 * 60 * 60 * 1000 * lengthInDay; // Milisecond

        try {
            mNativeDPM.setPasswordExpirationTimeout(mComponentName, time);
        } catch (Exception e) {
            EasLog.e("Exception ", e);
        }
    }

    void setMaximumFailedPasswordsForWipe(final int length) {
        try {
            EasLog.d("length = " + length);
            mNativeDPM.setMaximumFailedPasswordsForWipe(mComponentName, length);
        } catch (Exception e) {
            EasLog.e("Exception ", e);
        }
    }

    void setPasswordHistoryLength(final int length) {
        try {
            EasLog.d("length = " + length);
            mNativeDPM.setPasswordHistoryLength(mComponentName, length);
        } catch (Exception e) {
            EasLog.e("Exception ", e);
        }
    }

    void setPasswordMinimumLength(final int length) {
        try {
            EasLog.d("length = " + length);
            mNativeDPM.setPasswordMinimumLength(mComponentName, length);
        } catch (Exception e) {
            EasLog.e("Exception ", e);
        }
    }

    void setPasswordMinimumLowerCase(final int length) {
        try {
            EasLog.d("length = " + length);
            mNativeDPM.setPasswordMinimumLowerCase(mComponentName, length);
        } catch (Exception e) {
            EasLog.e("Exception ", e);
        }
    }

    void setPasswordMinimumUpperCase(final int length) {
        try {
            EasLog.d("length = " + length);
            mNativeDPM.setPasswordMinimumUpperCase(mComponentName, length);
        } catch (Exception e) {
            EasLog.e("Exception ", e);
        }
    }

    void setPasswordMinimumNonLetter(final int length) {
        try {
            EasLog.d("length = " + length);
            mNativeDPM.setPasswordMinimumNonLetter(mComponentName, length);
        } catch (Exception e) {
            EasLog.e("Exception ", e);
        }
    }

    void setPasswordMinimumLetters(final int length) {
        try {
            EasLog.d("length = " + length);
            mNativeDPM.setPasswordMinimumLetters(mComponentName, length);
        } catch (Exception e) {
            EasLog.e("Exception ", e);
        }
    }

    void setPasswordMinimumNumeric(final int length) {
        try {
            EasLog.d("length = " + length);
            mNativeDPM.setPasswordMinimumNumeric(mComponentName, length);
        } catch (Exception e) {
            EasLog.e("Exception ", e);
        }
    }

    void setPasswordMinimumSymbols(final int length) {
        try {
            EasLog.d("length = " + length);
            mNativeDPM.setPasswordMinimumSymbols(mComponentName, length);
        } catch (Exception e) {
            EasLog.e("Exception ", e);
        }
    }

    /**
     * If setting the quality throws, the keyguard features are left unchanged because the
     * exception skips blockExtraLockScreenFeatures.
     */
    void setPasswordQuality(final int alphanumericDevicePasswordRequired, final int complex) {
        try {
            final int quality = getDPManagerPasswordQuality(alphanumericDevicePasswordRequired,
                    complex);

            EasLog.d("quality = " + quality);
            mNativeDPM.setPasswordQuality(mComponentName, quality);

            blockExtraLockScreenFeatures(quality);
        } catch (Exception e) {
            EasLog.e("Exception ", e);
        }
    }

    /**
     * With no password quality required nothing is disabled; any required quality disables trust
     * agents so the keyguard cannot be bypassed by them.
     */
    private void blockExtraLockScreenFeatures(final int quality) {
        if (quality == DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED) {
            EasLog.d("KEYGUARD_DISABLE_FEATURES_NONE -> setKeyguardDisabledFeatures()");
            mNativeDPM.setKeyguardDisabledFeatures(mComponentName,
                    DevicePolicyManager.KEYGUARD_DISABLE_FEATURES_NONE);
        } else {
            EasLog.d("KEYGUARD_DISABLE_TRUST_AGENTS -> setKeyguardDisabledFeatures()");
            mNativeDPM.setKeyguardDisabledFeatures(mComponentName,
                    DevicePolicyManager.KEYGUARD_DISABLE_TRUST_AGENTS);
        }
    }

    void setMaximumTimeToLock(final long timeMs) {
        try {
            EasLog.d("timeMs = " + timeMs);
            mNativeDPM.setMaximumTimeToLock(mComponentName, timeMs);
        } catch (Exception e) {
            EasLog.e("Exception ", e);
        }
    }

    long getMaximumTimeToLock() {
        // -1 is what the caller receives when the framework call throws.
        long result = -1;

        try {
            result = mNativeDPM.getMaximumTimeToLock(mComponentName);
            EasLog.d("result = " + result);
        } catch (Exception e) {
            EasLog.e("Exception ", e);
        }

        return result;
    }

    void setAllowCamera(final int camera) {
        try {
            final boolean allow = EasPolicy.isPolicyTrue(camera);
            EasLog.d("allow = " + allow);
            // The framework takes a disable flag, so the allow value is inverted; any policy value
            // that isPolicyTrue rejects disables the camera.
            mNativeDPM.setCameraDisabled(mComponentName, !allow);
        } catch (Exception e) {
            EasLog.e("Exception ", e);
        }
    }

    void wipeData(final boolean wipeSDCard) {
        try {
            if (wipeSDCard) {
                // WIPE_EXTERNAL_STORAGE also erases external storage; flag 0 wipes only the device
                // data.
                mNativeDPM.wipeData(DevicePolicyManager.WIPE_EXTERNAL_STORAGE);
            } else {
                mNativeDPM.wipeData(0);
            }
        } catch (Exception e) {
            EasLog.e("Exception ", e);
        }
    }

    private int getDPManagerPasswordQuality(
            final int alphanumericDevicePasswordRequired, final int complex) {
        int quality = 0;

        // Example: (0, any) gives NUMERIC, (1, 3) gives COMPLEX, and any first value other than 0
        // or 1 gives UNSPECIFIED, which then clears the keyguard restrictions.
        switch (alphanumericDevicePasswordRequired) {
        case 0:
            // alphanumeric password not required
            quality = DevicePolicyManager.PASSWORD_QUALITY_NUMERIC;
            break;

        case 1:
            // alphanumeric password required
            quality = getStrongPassworQuality(complex);

            break;

        default:
            quality = DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED;
            break;
        }

        return quality;
    }

    private static int getStrongPassworQuality(final int complex) {
        int quality = DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC;

        // 1 maps to ALPHABETIC, 3 and 4 to COMPLEX; 2 and every other value keep ALPHANUMERIC.
        switch (complex) {
        case 1:
            quality = DevicePolicyManager.PASSWORD_QUALITY_ALPHABETIC;

            break;

        case 3:
        case 4:
            quality = DevicePolicyManager.PASSWORD_QUALITY_COMPLEX;

            break;

        default:
            break;
        }

        return quality;
    }

    boolean isPasswordQualitySet() {
        int result = 0;

        try {
            // A null component asks for the combined quality across all active admins, so any
            // admin's requirement counts here.
            result = mNativeDPM.getPasswordQuality(null);
            EasLog.d("result = " + result);
        } catch (Exception e) {
            EasLog.e("Exception ", e);
        }

        // UNSPECIFIED is 0, so any required quality reads as set; an exception leaves 0 and
        // answers false.
        return result > 0;
    }
}
