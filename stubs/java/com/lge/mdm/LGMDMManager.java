/*
 * Stand-in for LG's MDM framework service (com.lge.mdm.LGMDMManager), which on LG devices applies
 * device restrictions set by Exchange or an MDM agent. Only the members the app calls are here. Each
 * setter keeps the value it is given and the matching getter returns it; a getter called before any
 * setter returns the unrestricted state. The recovery password is created here when it is first
 * enabled, and wipeData hands the wipe on to the platform's DevicePolicyManager.
 */
package com.lge.mdm;

import android.app.ActivityThread;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import java.security.SecureRandom;

/**
 * Keeps every restriction in a field of the one process-wide instance from getInstance(), so a
 * getter returns what its setter last stored, or the unrestricted value before any set. The admin
 * argument is ignored by every method, and nothing is applied to the device. The recovery password
 * is eight random decimal digits. Only wipeData reaches the platform: it asks DevicePolicyManager
 * for a wipe, and includes external storage when bit 1 of flags is set.
 */
public class LGMDMManager {
    /** wipeData flag: factory reset that also erases the storage card. */
    private static final int WIPE_FACTORY_RESET_AND_SD_CARD = 1;

    private static LGMDMManager sInstance;

    private final SecureRandom mRandom = new SecureRandom();

    private String mRecoveryPassword;
    private boolean mAllowPasswordComplexForEas = true;
    private int mMaxRepeatedPassword;
    private int mMaxSequentialPassword;
    private boolean mAllowNonWebkitBrowser = true;
    private boolean mAllowWifi = true;
    private int mAllowBluetooth = 2;
    private boolean mAllowExternalMemorySlot = true;
    private boolean mAllowSendingSms = true;
    private boolean mAllowTethering = true;
    private boolean mAllowUnsignedApplication = true;
    private boolean mAllowUnknownSourceInstallation = true;
    private boolean mAllowConsumerEmail = true;
    private boolean mAllowPopImapEmail = true;
    private boolean mManualSyncWhenRoaming;
    private int mEncryptionPolicyForEas;
    private boolean mAllowMultiUser = true;

    public static synchronized LGMDMManager getInstance() {
        if (sInstance == null) {
            sInstance = new LGMDMManager();
        }
        return sInstance;
    }

    /**
     * Enabling with create set makes a new recovery password when none exists and returns it;
     * disabling drops it and returns null.
     */
    public synchronized String setPasswordRecoveryEnabled(ComponentName admin, boolean enabled,
            boolean create) {
        if (!enabled) {
            mRecoveryPassword = null;
        } else if (create && mRecoveryPassword == null) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 8; i++) {
                sb.append(mRandom.nextInt(10));
            }
            mRecoveryPassword = sb.toString();
        }
        return mRecoveryPassword;
    }

    public synchronized boolean getPasswordRecoveryEnabled(ComponentName admin) {
        return mRecoveryPassword != null;
    }

    public synchronized void setAllowPasswordComplexForEAS(ComponentName admin, boolean allow) {
        mAllowPasswordComplexForEas = allow;
    }

    public synchronized void setAllowMaximumRepeatedPassword(ComponentName admin, int count) {
        mMaxRepeatedPassword = count;
    }

    public synchronized int getAllowMaximumRepeatedPassword(ComponentName admin) {
        return mMaxRepeatedPassword;
    }

    public synchronized void setAllowMaximumSequentialPassword(ComponentName admin, int count) {
        mMaxSequentialPassword = count;
    }

    public synchronized int getAllowMaximumSequentialPassword(ComponentName admin) {
        return mMaxSequentialPassword;
    }

    public synchronized void setAllowNonWebkitBrowser(ComponentName admin, boolean allow) {
        mAllowNonWebkitBrowser = allow;
    }

    public synchronized boolean getAllowNonWebkitBrowser(ComponentName admin) {
        return mAllowNonWebkitBrowser;
    }

    public synchronized void setAllowWifi(ComponentName admin, boolean allow) {
        mAllowWifi = allow;
    }

    public synchronized boolean getAllowWifi(ComponentName admin) {
        return mAllowWifi;
    }

    /** flag: 0 disallowed, 1 hands-free only, 2 allowed. */
    public synchronized void setAllowBluetooth(ComponentName admin, int flag) {
        mAllowBluetooth = flag;
    }

    public synchronized int getAllowBluetooth(ComponentName admin) {
        return mAllowBluetooth;
    }

    public synchronized void setAllowExternalMemorySlot(ComponentName admin, boolean allow) {
        mAllowExternalMemorySlot = allow;
    }

    public synchronized boolean getAllowExternalMemorySlot(ComponentName admin) {
        return mAllowExternalMemorySlot;
    }

    public synchronized void setAllowSendingSms(ComponentName admin, boolean allow) {
        mAllowSendingSms = allow;
    }

    public synchronized boolean getAllowSendingSms(ComponentName admin) {
        return mAllowSendingSms;
    }

    public synchronized void setAllowTethering(ComponentName admin, boolean allow) {
        mAllowTethering = allow;
    }

    public synchronized boolean getAllowTethering(ComponentName admin) {
        return mAllowTethering;
    }

    public synchronized void setAllowUnsignedApplication(ComponentName admin, boolean allow) {
        mAllowUnsignedApplication = allow;
    }

    public synchronized boolean getAllowUnsignedApplication(ComponentName admin) {
        return mAllowUnsignedApplication;
    }

    public synchronized void setAllowUnknownSourceInstallation(ComponentName admin, boolean allow) {
        mAllowUnknownSourceInstallation = allow;
    }

    public synchronized boolean getAllowUnknownSourceInstallation(ComponentName admin) {
        return mAllowUnknownSourceInstallation;
    }

    public synchronized void setAllowConsumerEmail(ComponentName admin, boolean allow) {
        mAllowConsumerEmail = allow;
    }

    public synchronized boolean getAllowConsumerEmail(ComponentName admin) {
        return mAllowConsumerEmail;
    }

    public synchronized void setAllowPOPIMAPEmail(ComponentName admin, boolean allow) {
        mAllowPopImapEmail = allow;
    }

    public synchronized boolean getAllowPOPIMAPEmail(ComponentName admin) {
        return mAllowPopImapEmail;
    }

    public synchronized void setManualSyncWhenRoaming(ComponentName admin, boolean manual) {
        mManualSyncWhenRoaming = manual;
    }

    public synchronized boolean getManualSyncWhenRoaming(ComponentName admin) {
        return mManualSyncWhenRoaming;
    }

    /** flags: 0 none, 2 storage card encryption. */
    public synchronized void setEncryptionPolicyForEas(ComponentName admin, int flags) {
        mEncryptionPolicyForEas = flags;
    }

    public synchronized int getEncryptionPolicyForEas(ComponentName admin) {
        return mEncryptionPolicyForEas;
    }

    public synchronized void setAllowMultiUser(ComponentName admin, boolean allow) {
        mAllowMultiUser = allow;
    }

    public synchronized boolean getAllowMultiUser(ComponentName admin) {
        return mAllowMultiUser;
    }

    /** The MDM service needs no admin of its own: the platform wipe is asked for directly. */
    public void wipeData(int flags) {
        Application app = ActivityThread.currentApplication();
        DevicePolicyManager dpm = (DevicePolicyManager) app
                .getSystemService(Context.DEVICE_POLICY_SERVICE);
        dpm.wipeData((flags & WIPE_FACTORY_RESET_AND_SD_CARD) != 0
                ? DevicePolicyManager.WIPE_EXTERNAL_STORAGE : 0);
    }
}
