/*
 * Decides whether the device can honour every setting in a policy, choosing the owner or user
 * account rule set by the isUserAccount flag. Owner accounts fail only on a storage card
 * encryption requirement the device cannot meet. User accounts fail when unsigned installation
 * packages are disallowed, or when device encryption is required on a device that is not encrypted
 * by default.
 */
package com.lge.exchange.provision.control;

import android.content.Context;

import com.lge.exchange.log.EasLog;
import com.lge.exchangecommon.provider.EasPolicy;

public class PolicyCompliance {

    public static boolean isFullySupported(boolean isUserAccount, EasPolicy easPolicy, Context context) {
        boolean ret = false;
        if (!isUserAccount) {
            if (!isOwnerAccountFullySupported(easPolicy, context)) {
                EasLog.w("Policy is not fully supported!");
                return ret;
            }
        } else {
            if (!isUserAccountFullySupported(easPolicy, context)) {
                EasLog.w("Policy is not fully supported!");
                return ret;
            }
        }
        return true;
    }

    private static boolean isOwnerAccountFullySupported(EasPolicy easPolicy, Context context) {
        boolean ret = true;
        if (!EncryptionChecker.isStorageCardEncryptionSupported(context)
                && easPolicy.requireStorageCardEncryption == 1) {
            EasLog.w("This device is not supported storage card encryption!");
            ret = false;
        }
        return ret;
    }

    /**
     * Order matters: a disallowed unsigned-installation value fails even on a default encrypted
     * device, and a requireDeviceEncryption value other than 1 (including -1) passes.
     */
    private static boolean isUserAccountFullySupported(EasPolicy easPolicy, Context context) {
        boolean ret = false;

        if (easPolicy.allowUnsignedInstallationPackages == 0) {
            EasLog.w("Guest account does not support AllowUnsignedInstallationPackages policy.");
        } else if (EncryptionChecker.isDefaultEncryptedDevice(context)) {
            // The device encryption policy is not checked on a default encrypted device.
            EasLog.d("Default encrypted device does not check require device encryption policy in user account.");
            ret = true;
        } else if (easPolicy.requireDeviceEncryption != 1) {
            ret = true;
        } else {
            EasLog.w("Guest account does not support require device encryption policy.");
        }

        return ret;
    }

}
