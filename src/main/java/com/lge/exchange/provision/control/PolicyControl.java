/*
 * Applies Exchange policy values through DevicePolicyManagerAdapt and answers questions about the
 * device administrator state; each method builds a fresh adapter from the stored context and
 * component name. setPolicy writes camera and password settings only while the component is an
 * active admin. removeAll first restores settings while admin rights still exist, then removes
 * every admin component listed by ProvisionServiceManager. PolicyComparator calls
 * isPasswordPolicySet to learn whether a password quality is already set.
 */
package com.lge.exchange.provision.control;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.lge.exchange.contents.OperatorInfo;
import com.lge.exchange.context.EasContext;
import com.lge.exchange.log.EasLog;
import com.lge.exchange.provision.service.ProvisionServiceManager;
import com.lge.exchangecommon.provider.EasPolicy;

import java.util.List;

public class PolicyControl {
    /**
     * Action sent as a broadcast by restoreSettings when the operator check passes.
     */
    protected static final String ACTION_INIT_LOCK_TIME_BY_EMAIL = "INIT_LOCK_TIME_BY_EMAIL";

    Context mContext;
    ComponentName mComponentName;

    /**
     * Package-private constructor: instances come from code in this package.
     */
    PolicyControl(Context context, ComponentName componentName) {
        mContext = context;
        mComponentName = componentName;
    }

    public boolean removeAll() {
        return removeAllActiveAdmins();
    }

    /**
     * Any exception during restore or removal is logged and reported as false, so a failed step
     * never propagates to the caller.
     */
    private boolean removeAllActiveAdmins() {

        DevicePolicyManagerAdapt dpm = new DevicePolicyManagerAdapt(mContext, mComponentName);
        try {
            removeAllActiveAdmins(dpm);
        } catch (Exception e) {
            EasLog.e("Exception occured while removeActiveAdmin() ", e);
            return false;
        }
        return true;
    }

    /**
     * Returns false for a null policy or when the component is not an active admin; otherwise
     * applies device and password settings and returns true without checking the individual
     * adapter calls.
     */
    public boolean setPolicy(EasPolicy policy) {
        boolean ret = false;

        if (policy == null) {
            EasLog.e("policy is null!");
            // do nothing!
            return ret;
        }

        DevicePolicyManagerAdapt dpm = new DevicePolicyManagerAdapt(mContext, mComponentName);

        if (!isActiveAdmin(dpm)) {
            EasLog.e("Active admin is not required!");
            return ret;
        }

        setDevicePolicies(dpm, policy);
        setPasswordPolicies(dpm, policy);

        ret = true;

        return ret;
    }

    /**
     * Only the camera setting is applied; a negative value leaves it untouched.
     */
    void setDevicePolicies(DevicePolicyManagerAdapt dpm, EasPolicy policy) {
        if (policy.allowCamera >= 0) {
            dpm.setAllowCamera(policy.allowCamera);
        }
    }

    /**
     * Fields below zero are skipped, leaving the previous device setting in place. When a password
     * is not required, quality is reset with the same (-1, -1) call used by restoreSettings, and
     * length and other limits still apply if set.
     */
    void setPasswordPolicies(DevicePolicyManagerAdapt dpm, EasPolicy policy) {

        boolean isPassWordRequired = EasPolicy.isPolicyTrue(policy.devicePasswordEnabled);

        if (isPassWordRequired) {
            if (policy.alphanumericDevicePasswordRequired >= 0) {
                dpm.setPasswordQuality(policy.alphanumericDevicePasswordRequired,
                        policy.minDevicePasswordComplexCharacters);
                // Minimum character counts follow the complexity value given to
                // setPasswordQuality, so the two stay consistent.
                setComplexCharacters(dpm, policy.minDevicePasswordComplexCharacters);
            }
        } else {
            dpm.setPasswordQuality(-1, -1);
        }

        if (policy.minDevicePasswordLength >= 0) {
            dpm.setPasswordMinimumLength(policy.minDevicePasswordLength);
        }
        if (policy.maxInactivityTimeDeviceLock >= 0) {
            dpm.setMaximumTimeToLock(policy.maxInactivityTimeDeviceLock * 1000L);
        }
        if (policy.maxDevicePasswordFailedAttempts >= 0) {
            dpm.setMaximumFailedPasswordsForWipe(policy.maxDevicePasswordFailedAttempts);
        }
        if (policy.devicePasswordHistory >= 0) {
            dpm.setPasswordHistoryLength(policy.devicePasswordHistory);
            // A history length of 0 also clears the stored password history setting; a failure is
            // only logged.
            if (policy.devicePasswordHistory == 0) {
                if (!deletePasswordHistoryFile()) {
                    EasLog.e("deletePasswordHistoryFile() is failed!");
                }
            }
        }
        if (policy.devicePasswordExpiration >= 0) {
            dpm.setPasswordExpiration(policy.devicePasswordExpiration);
        }
    }

    /**
     * Writes the password history key in Settings.Secure and returns whether the write succeeded;
     * a thrown exception gives false.
     */
    private boolean deletePasswordHistoryFile() {
        boolean ret = false;

        ContentResolver cr = mContext.getContentResolver();

        try {
            if (!Settings.Secure.putString(cr, "lockscreen.passwordhistory",
                    "")) {
                EasLog.e("Settings.Secure.putString() is failed!");
            } else {
                ret = true;
            }
        } catch (Exception e) {
            EasLog.e("Exception ", e);
        }
        return ret;
    }

    /**
     * Sets the minimum character counts for the given complex characters value.
     * 
     * @param complexChars
     *            0none 1alphabetic only 2alphanumeric 3complex chars 4complex alphabets
     */
    void setComplexCharacters(DevicePolicyManagerAdapt dpm, int complexChars) {
        // Every case sets all six minimums so that values from an earlier, stricter level are
        // overwritten. Example: 3 gives letters 1, numeric 1, symbols 1 and the rest 0; 0 or any
        // value outside 1 to 4 zeroes them all.
        switch (complexChars) {
            case 1:
                dpm.setPasswordMinimumLetters(1);
                dpm.setPasswordMinimumNumeric(0);
                dpm.setPasswordMinimumLowerCase(0);
                dpm.setPasswordMinimumUpperCase(0);
                dpm.setPasswordMinimumSymbols(0);
                dpm.setPasswordMinimumNonLetter(0);
                break;
            case 2:
                dpm.setPasswordMinimumLetters(1);
                dpm.setPasswordMinimumNumeric(1);
                dpm.setPasswordMinimumLowerCase(0);
                dpm.setPasswordMinimumUpperCase(0);
                dpm.setPasswordMinimumSymbols(0);
                dpm.setPasswordMinimumNonLetter(0);
                break;
            case 3:
                dpm.setPasswordMinimumLetters(1);
                dpm.setPasswordMinimumNumeric(1);
                dpm.setPasswordMinimumLowerCase(0);
                dpm.setPasswordMinimumUpperCase(0);
                dpm.setPasswordMinimumSymbols(1);
                dpm.setPasswordMinimumNonLetter(0);
                break;
            case 4:
                dpm.setPasswordMinimumLetters(1);
                dpm.setPasswordMinimumNumeric(1);
                dpm.setPasswordMinimumLowerCase(1);
                dpm.setPasswordMinimumUpperCase(1);
                dpm.setPasswordMinimumSymbols(1);
                dpm.setPasswordMinimumNonLetter(0);
                break;
            default:
                dpm.setPasswordMinimumLetters(0);
                dpm.setPasswordMinimumNumeric(0);
                dpm.setPasswordMinimumLowerCase(0);
                dpm.setPasswordMinimumUpperCase(0);
                dpm.setPasswordMinimumSymbols(0);
                dpm.setPasswordMinimumNonLetter(0);
        }
    }

    /**
     * Settings are restored before the admins are removed, because the restore calls are guarded
     * by isActiveAdmin. A null component list skips removal and is only logged.
     */
    private void removeAllActiveAdmins(DevicePolicyManagerAdapt dpm) {

        restoreSettings(dpm);

        List<ComponentName> list = ProvisionServiceManager.getComponentNameList(mContext);
        if (list == null) {
            EasLog.e("componentList is null!");
        } else {
            dpm.removeAllActiveAdmins(list);
        }
    }

    /**
     * When the operator check passes, broadcasts the lock-time reset action and, if still active
     * admin, sets the maximum time to lock to a fixed value. History clearing always runs; quality
     * is reset only while active admin.
     */
    private void restoreSettings(DevicePolicyManagerAdapt dpm) {

        if (OperatorInfo.isOperatorATT()) {
            Intent intent = new Intent();
            intent.setAction(ACTION_INIT_LOCK_TIME_BY_EMAIL);
            EasContext.getContext().sendBroadcast(intent);
            if (dpm.isActiveAdmin()) {
                dpm.setMaximumTimeToLock(1800000L);
            }
        }
        if (!deletePasswordHistoryFile()) {
            EasLog.e("deletePasswordHistoryFile() is failed!");
        }
        if (dpm.isActiveAdmin()) {
            dpm.setPasswordQuality(-1, -1);
        }
    }

    boolean isActiveAdmin(DevicePolicyManagerAdapt dpm) {
        return dpm.isActiveAdmin();
    }

    public boolean isActiveAdmin() {
        DevicePolicyManagerAdapt dpm = new DevicePolicyManagerAdapt(mContext, mComponentName);
        return dpm.isActiveAdmin();
    }

    public void remoteWipe() {
        DevicePolicyManagerAdapt dpm = new DevicePolicyManagerAdapt(mContext, mComponentName);
        dpm.wipeData(true);
    }

    /**
     * True unless the adapter reports that the current device password already meets the policy.
     */
    boolean isNewPasswordRequired() {
        boolean ret = true;

        DevicePolicyManagerAdapt dpm = new DevicePolicyManagerAdapt(mContext, mComponentName);
        if (dpm.isActivePasswordSufficient()) {
            EasLog.d("Sufficient password is already set.");
            ret = false;
        }
        return ret;
    }

    /**
     * Both parameters are unused; the result is always true, and the power button broadcast is
     * attempted on the way.
     */
    public boolean provisionComplete(long easAccountId, boolean recoveryPasswordExist) {

        if (!uncheckPowerButtonInstantlyLocks()) {
            EasLog.d("uncheckPowerButtonInstantlyLocks() returns false");
        }

        return true;
    }

    /**
     * Sends the power button broadcast only when the operator check passes and a positive maximum
     * time to lock is set; returns whether it was sent.
     */
    private boolean uncheckPowerButtonInstantlyLocks() {
        boolean ret = false;

        if (!OperatorInfo.isOperatorATT()) {
            EasLog.d("The device is not for ATT");
        } else if (!isSetMaxInactivityTimeValue()) {
            EasLog.d("isSetMaxInactivityTimeValue() returns false.");
        } else {
            EasLog.d("Power button instantly locks is unchcked!");
            Intent intent = new Intent("com.lge.intent.action.DISABLED_POWER_BUTTON_LOCK");
            mContext.sendBroadcast(intent);
            ret = true;
        }

        return ret;
    }

    private boolean isSetMaxInactivityTimeValue() {
        DevicePolicyManagerAdapt dpm = new DevicePolicyManagerAdapt(mContext, mComponentName);
        boolean ret = false;
        if (dpm.getMaximumTimeToLock() > 0) {
            ret = true;
        }
        return ret;
    }

    /**
     * Fixed answers: the adapter is not queried for encryption, so both encryption checks report
     * false.
     */
    boolean isDeviceEncryptionSet() {
        EasLog.d("DPM does not support device encryption");
        return false;
    }

    boolean isSdCardEncryptionSet() {
        EasLog.d("DPM does not support device encryption");
        return false;
    }

    /**
     * Always true; no device query is made.
     */
    boolean isAllowedOtherEmail() {
        EasLog.d("DPM does not support allowed other email policy");
        return true;
    }

    /**
     * Used by PolicyComparator to suppress a password removal while a password quality is still
     * set.
     */
    boolean isPasswordPolicySet() {
        DevicePolicyManagerAdapt dpm = new DevicePolicyManagerAdapt(mContext, mComponentName);
        return dpm.isPasswordQualitySet();
    }

    /**
     * Always returns false and ignores the path.
     */
    public boolean setGrantToReadPrivateKey(String unqualifiedCertificatePath) {
        EasLog.e("It's not supported method in this device that is not included LGMDM");
        return false;
    }
}
