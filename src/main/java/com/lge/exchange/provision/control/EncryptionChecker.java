/*
 * Answers encryption questions for provisioning: whether the device supports and defaults to
 * full-device encryption, whether it is encrypted now, and the same for the storage card. Support
 * and default flags come from bool resources looked up by name in the "com.lge" package. Current
 * device state is read by calling getEncryptionState on the mount service through reflection, and
 * storage card state comes from the LG SD encryption service. Every method catches or checks its
 * failures and returns a fixed fallback rather than throwing.
 */
package com.lge.exchange.provision.control;

import android.content.Context;
import android.content.res.Resources;
import android.os.IBinder;
import android.os.ServiceManager;
import android.os.storage.IStorageManager;

import com.lge.exchange.log.EasLog;
import com.lge.systemservice.core.LGContext;
import com.lge.systemservice.core.LGSDEncManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class EncryptionChecker {
    /**
     * The encryption state that means the device is not encrypted; every other state is treated as
     * encrypted.
     */
    private static final int ENCRYPTION_STATE_NONE = 1;

    static boolean isDeviceEncryptionSupported(final Context context) {
        boolean isSupportDeviceEncryption = false;

        // Support Encryption feature
        final int deviceEncryptionId = context.getResources().getIdentifier(
                "config_data_encrypt", "bool", "com.lge");

        EasLog.d("deviceEncryptionId = " + deviceEncryptionId);
        try {
            isSupportDeviceEncryption = context.getResources().getBoolean(
                    deviceEncryptionId);
        } catch (Resources.NotFoundException nfe) {
            EasLog.e("NotFoundException ", nfe);
        }
        EasLog.d("isSupportDeviceEncryption = "
                + isSupportDeviceEncryption);

        return isSupportDeviceEncryption;
    }

    static boolean isDefaultEncryptedDevice(final Context context) {
        // Same lookup pattern as the support flag; a missing resource leaves the answer false.
        final int defaultDeviceEncryptId = context.getResources().getIdentifier(
                "config_default_encrypt", "bool", "com.lge");

        EasLog.d("defaultDeviceEncryptId = " + defaultDeviceEncryptId);

        boolean isDefaultEncrypted = false;

        try {
            isDefaultEncrypted = context.getResources().getBoolean(
                    defaultDeviceEncryptId);
        } catch (Resources.NotFoundException nfe) {
            EasLog.e("NotFoundException ", nfe);
        }

        EasLog.d("isDefaultEncrypted = " + isDefaultEncrypted);
        return isDefaultEncrypted;
    }

    /**
     * Get the encryption status for the device.
     * @return boolean flag indicating whether the device is encrypted.
     */
    static boolean isDeviceEncrypted() {
        final IStorageManager service = getMountService();
        boolean isEncrypted = false;

        if (service == null) {
            EasLog.e("service is null!");
        } else {
            final Method method = getEncryptionStateMethod();

            if (method == null) {
                EasLog.e("method is null!");
            } else {
                int encryptionState = 0;
                try {
                    // The method is invoked reflectively on the service proxy, and the boxed
                    // Integer result is unboxed into the state.
                    encryptionState = (Integer) method.invoke(service);

                    // Example: state 1 gives false; any other value, such as 0 or 2, gives true.
                    isEncrypted = (encryptionState != ENCRYPTION_STATE_NONE);
                } catch (IllegalArgumentException e) {
                    EasLog.e("IllegalArgumentException ", e);
                } catch (IllegalAccessException e) {
                    EasLog.e("IllegalAccessException ", e);
                } catch (InvocationTargetException e) {
                    EasLog.e("InvocationTargetException ", e);
                }
            }
        }

        return isEncrypted;
    }

    private static Method getEncryptionStateMethod() {
        Method method = null;
        try {
            // C.f. android.os.storage IStorageManager.java
            final Class<?> c = IStorageManager.class;
            // getMethod finds only public methods; if the interface has none by this name the
            // lookup fails, null is returned and the device reads as not encrypted.
            method = c.getMethod("getEncryptionState");
        } catch (NoSuchMethodException nsme) {
            EasLog.e("NoSuchMethodException:getEncryptionState method is not available! ",
                    nsme);
        }
        return method;
    }

    private static IStorageManager getMountService() {
        IStorageManager ret = null;
        // The storage manager binder is registered under the service name "mount"; a null binder
        // leaves the result null.
        final IBinder service = ServiceManager.getService("mount");
        final String errMessage = "service is null";

        if (service == null) {
            EasLog.e(errMessage);
        } else {
            ret = IStorageManager.Stub.asInterface(service);
        }
        return ret;
    }

    static boolean isStorageCardEncrypted(final Context context) {
        // Starts true, so a null context or an unavailable manager reports the card as encrypted.
        boolean ret = true;

        if (context == null) {
            EasLog.e("context is null!");
        } else {
            final LGContext lgcontext = new LGContext(context);
            final LGSDEncManager lgsdencmanager = (LGSDEncManager) lgcontext
                    .getLGSystemService("lgsdencryption");
            if (lgsdencmanager == null) {
                EasLog.e("manager is null");
            } else {
                ret = lgsdencmanager.MDMStorageEncryptionStatus();
            }
        }

        return ret;
    }

    static boolean isStorageCardEncryptionSupported(final Context context) {
        // Starts false, so a null context reports that card encryption is not supported.
        boolean ret = false;

        if (context == null) {
            EasLog.e("context is null!");
        } else {
            ret = LGSDEncManager.getSDEncSupportStatus(context);
        }

        return ret;
    }
}
