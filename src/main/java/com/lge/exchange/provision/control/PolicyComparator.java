/*
 * Compares a stored Exchange security policy (previous) with a newly received one (current) to
 * decide whether restrictions were lifted or tightened. Callers build it with the previous policy
 * and a PolicyControl, pass the new policy to setCurrentPolicy, and record with
 * setRemovedPolicyStatus whether the change was applied; only then are the query methods
 * meaningful. The public queries chain private group checks for password, storage card, mobile
 * network, encryption and other device policies, each built on the 0/1 flip helpers. Null policies
 * are replaced by default-valued ones, so no comparison dereferences null.
 */
package com.lge.exchange.provision.control;

import android.content.Context;

import com.lge.exchange.data.DeviceInfo;
import com.lge.exchange.log.EasLog;
import com.lge.exchange.util.MultiUserHandler;
import com.lge.exchangecommon.provider.EasPolicy;

public class PolicyComparator {
    private Context mContext;
    private EasPolicy mPrevious, mCurrent;
    private PolicyControl mControl;
    /**
     * Defaults to false, so isPasswordPolicyRemoved and isDeviceOrEncryptionPolicyRemoved both
     * return false until setRemovedPolicyStatus(true) is called.
     */
    private boolean mIsRemovedPolicyUpdated;

    /**
     * mCurrent starts as a default policy, so querying before setCurrentPolicy compares the
     * previous policy against defaults rather than failing.
     */
    public PolicyComparator(Context context, EasPolicy previous, PolicyControl control) {
        mContext = context;
        if (previous == null) {
            EasLog.w("Previous policy is null!");
            mPrevious = new EasPolicy();
            mPrevious.setDefaultValue();
        } else {
            mPrevious = previous;
        }
        mCurrent = new EasPolicy();
        mCurrent.setDefaultValue();
        mControl = control;
    }

    /**
     * A null argument resets the current policy to defaults instead of keeping the last one set.
     */
    public void setCurrentPolicy(EasPolicy current) {
        if (current == null) {
            EasLog.w("Current policy is null!");
            mCurrent = new EasPolicy();
            mCurrent.setDefaultValue();
        } else {
            mCurrent = current;
        }
    }

    public void setRemovedPolicyStatus(boolean updated) {
        mIsRemovedPolicyUpdated = updated;
    }

    /**
     * Returns true only when devicePasswordEnabled went exactly from 1 to 0 and no other device
     * administrator holds a password quality. On an owner account, an encrypted storage card that
     * supports encryption also blocks it.
     */
    public boolean isPasswordPolicyRemoved() {
        boolean ret = false;

        if (!mIsRemovedPolicyUpdated) {
            EasLog.w("Policy is not applied to device!");
        } else {
            if (!isPolicyChangedToFalse(mPrevious.devicePasswordEnabled, mCurrent.devicePasswordEnabled)) {
                EasLog.d("Password policy is not changed!");
            } else if (mControl.isPasswordPolicySet()) {
                EasLog.w("Password policy is set by other device administrator.");
            } else if (MultiUserHandler.isUserAccount()) {
                EasLog.d("User account does not support encryption policies.");
                ret = true;
            } else if (EncryptionChecker.isStorageCardEncryptionSupported(mContext)
                    && EncryptionChecker.isStorageCardEncrypted(mContext)) {
                EasLog.w("Storage card is encrypted!");
            } else {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Checks groups in a fixed order and stops at the first hit: storage card allowance, mobile
     * network policies, encryption, then the remaining device policies.
     */
    public boolean isDeviceOrEncryptionPolicyRemoved() {
        boolean ret = false;

        if (!mIsRemovedPolicyUpdated) {
            EasLog.w("Policy is not applied to device!");
            // do nothing;
        } else if (isAllowStorageCardPolicyChanged(true)) {
            ret = true;
        } else if (isPoliciesRelatedMobileNetworkRemoved()) {
            ret = true;
        } else if (isEncryptionPolicesRemoved()) {
            ret = true;
        } else if (isOtherDevicePoliciesRemoved()) {
            ret = true;
        }

        return ret;
    }

    /**
     * Encryption removal counts only on an owner account whose previous policy had
     * devicePasswordEnabled non-zero; a require flag must then drop from 1 to 0.
     */
    private boolean isEncryptionPolicesRemoved() {
        boolean ret = false;

        if (MultiUserHandler.isUserAccount()) {
            // do nothing;
        } else if (mPrevious.devicePasswordEnabled == 0) {
            // do nothing;
        } else if (isPolicyChangedToFalse(mPrevious.requireDeviceEncryption, mCurrent.requireDeviceEncryption)) {
            ret = true;
        } else if (isPolicyChangedToFalse(mPrevious.requireStorageCardEncryption, mCurrent.requireStorageCardEncryption)) {
            ret = true;
        }

        return ret;
    }

    /**
     * Mirror of the removal check, but it does not depend on the previous password setting.
     */
    private boolean isEncryptionPolicesAdded() {
        boolean ret = false;

        if (MultiUserHandler.isUserAccount()) {
            // do nothing;
        } else if (isPolicyChangedToTrue(mPrevious.requireDeviceEncryption, mCurrent.requireDeviceEncryption)) {
            ret = true;
        } else if (isPolicyChangedToTrue(mPrevious.requireStorageCardEncryption, mCurrent.requireStorageCardEncryption)) {
            ret = true;
        }

        return ret;
    }

    /**
     * For "allow" fields a 0 to 1 flip lifts a restriction, so it counts as removed; Bluetooth
     * uses its own multi-value helper. The unsigned installation packages field is skipped on user
     * accounts.
     */
    private boolean isOtherDevicePoliciesRemoved() {
        return isBlutoothPolicyRemoved(mPrevious.allowBluetooth, mCurrent.allowBluetooth)
                || isPolicyChangedToTrue(mPrevious.allowBrowser, mCurrent.allowBrowser)
                || isPolicyChangedToTrue(mPrevious.allowCamera, mCurrent.allowCamera)
                || isPolicyChangedToTrue(mPrevious.allowConsumerEmail, mCurrent.allowConsumerEmail)
                || isPolicyChangedToTrue(mPrevious.allowPopImapEmail, mCurrent.allowPopImapEmail)
                || isPolicyChangedToTrue(mPrevious.allowUnsignedApplications,
                        mCurrent.allowUnsignedApplications)
                || isPolicyChangedToTrue(mPrevious.allowWiFi, mCurrent.allowWiFi)
                // do not check below policy in user account
                || ((!MultiUserHandler.isUserAccount())
                        && isPolicyChangedToTrue(mPrevious.allowUnsignedInstallationPackages,
                                mCurrent.allowUnsignedInstallationPackages));
    }

    /**
     * Inverse of isOtherDevicePoliciesRemoved: an allow field dropping from 1 to 0 adds a
     * restriction.
     */
    private boolean isOtherDevicePoliciesAdded() {
        return isBlutoothPolicyAdded(mPrevious.allowBluetooth, mCurrent.allowBluetooth)
                || isPolicyChangedToFalse(mPrevious.allowBrowser, mCurrent.allowBrowser)
                || isPolicyChangedToFalse(mPrevious.allowCamera, mCurrent.allowCamera)
                || isPolicyChangedToFalse(mPrevious.allowConsumerEmail, mCurrent.allowConsumerEmail)
                || isPolicyChangedToFalse(mPrevious.allowPopImapEmail, mCurrent.allowPopImapEmail)
                || isPolicyChangedToFalse(mPrevious.allowUnsignedApplications,
                        mCurrent.allowUnsignedApplications)
                || isPolicyChangedToFalse(mPrevious.allowWiFi, mCurrent.allowWiFi)
                // do not check below policy in user account
                || ((!MultiUserHandler.isUserAccount())
                        && isPolicyChangedToFalse(mPrevious.allowUnsignedInstallationPackages,
                                mCurrent.allowUnsignedInstallationPackages));
    }

    /**
     * isRequired true checks allowStorageCard going 0 to 1 (restriction lifted); false checks 1 to
     * 0 (restriction added). Both give false with no card slot or on a user account.
     */
    private boolean isAllowStorageCardPolicyChanged(boolean isRequired) {
        boolean ret = false;

        if (!DeviceInfo.isSDCardSlotExisted(mContext)) {
            EasLog.d("Storage card is not supported in device.");
        } else if (MultiUserHandler.isUserAccount()) {
            EasLog.d("User account does not support storage card.");
        } else if (isRequired) {
            ret = isPolicyChangedToTrue(mPrevious.allowStorageCard, mCurrent.allowStorageCard);
        } else {
            ret = isPolicyChangedToFalse(mPrevious.allowStorageCard, mCurrent.allowStorageCard);
        }
        return ret;
    }

    /**
     * Allow fields count when they go 0 to 1, the roaming manual-sync requirement when it goes 1
     * to 0; Wi-Fi-only devices always give false.
     */
    private boolean isPoliciesRelatedMobileNetworkRemoved() {
        boolean ret = false;

        if (DeviceInfo.isWifiOnlyDevice(mContext)) {
            EasLog.d("Wifi only device!");
            // do nothing
        } else if (isPolicyChangedToTrue(mPrevious.allowInternetSharing, mCurrent.allowInternetSharing)) {
            ret = true;
        } else if (isPolicyChangedToTrue(mPrevious.allowTextMessaging, mCurrent.allowTextMessaging)) {
            ret = true;
        } else if (isPolicyChangedToFalse(mPrevious.requireManualSyncWhenRoaming, mCurrent.requireManualSyncWhenRoaming)) {
            ret = true;
        }

        return ret;
    }

    private boolean isPoliciesRelatedMobileNetworkAdded() {
        boolean ret = false;

        if (DeviceInfo.isWifiOnlyDevice(mContext)) {
            EasLog.d("Wifi only device!");
            // do nothing
        } else if (isPolicyChangedToFalse(mPrevious.allowInternetSharing, mCurrent.allowInternetSharing)) {
            ret = true;
        } else if (isPolicyChangedToFalse(mPrevious.allowTextMessaging, mCurrent.allowTextMessaging)) {
            ret = true;
        } else if (isPolicyChangedToTrue(mPrevious.requireManualSyncWhenRoaming, mCurrent.requireManualSyncWhenRoaming)) {
            ret = true;
        }

        return ret;
    }

    /**
     * Only the exact pair 1 then 0 matches; for example -1 to 0 or 2 to 0 returns false.
     */
    private boolean isPolicyChangedToFalse(int previous, int current) {
        return ((previous == 1) && (current == 0));
    }

    /**
     * Only the exact pair 0 then 1 matches; any other value on either side returns false.
     */
    private boolean isPolicyChangedToTrue(int previous, int current) {
        return ((previous == 0) && (current == 1));
    }

    /**
     * A higher Bluetooth value counts as removal: 0 to 1, 0 to 2 and 1 to 2 return true, while
     * equal or lower values and any previous outside 0 and 1 return false.
     */
    private boolean isBlutoothPolicyRemoved(int previous, int current) {
        switch (previous) {
            case 0: {
                if ((current == 1)
                        || (current == 2)) {
                    return true;
                }
            }
                break;
            case 1: {
                if (current == 2) {
                    return true;
                }
            }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Opposite direction: 1 to 0, 2 to 1 and 2 to 0 return true; anything else, including a
     * previous of 0, returns false.
     */
    private boolean isBlutoothPolicyAdded(int previous, int current) {

        switch (previous) {
            case 1: {
                if (current == 0) {
                    return true;
                }
            }
                break;
            case 2: {
                if ((current == 1)
                        || (current == 0)) {
                    return true;
                }
            }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Not gated by mIsRemovedPolicyUpdated. Checks password, storage card, mobile network,
     * encryption and other device policies in that order, logging and stopping at the first
     * tightened group.
     */
    public boolean isRestrictedPolicyAdded() {
        boolean ret = false;

        if (isPasswordPoliciesAdded()) {
            EasLog.d("Password policy is changed!");
            ret = true;
        } else if (isAllowStorageCardPolicyChanged(false)) {
            EasLog.d("Storage card is changed!");
            ret = true;
        } else if (isPoliciesRelatedMobileNetworkAdded()) {
            EasLog.d("Policy related mobile network is changed!");
            ret = true;
        } else if (isEncryptionPolicesAdded()) {
            EasLog.d("Encryption policy is changed!");
            ret = true;
        } else if (isOtherDevicePoliciesAdded()) {
            EasLog.d("Other device policy is changed!");
            ret = true;
        }

        return ret;
    }

    /**
     * Each test means stricter: password enabled, simple passwords disallowed, alphanumeric
     * required, or a larger minimum; the remaining fields are delegated to
     * isExtraPasswordPoliciesAdded.
     */
    private boolean isPasswordPoliciesAdded() {
        boolean ret = false;

        if (isPolicyChangedToTrue(mPrevious.devicePasswordEnabled, mCurrent.devicePasswordEnabled)) {
            EasLog.d("Device password enabled is changed!");
            ret = true;
        } else if (isPolicyChangedToFalse(mPrevious.allowSimpleDevicePassword,
                mCurrent.allowSimpleDevicePassword)) {
            EasLog.d("Allow simple device password is changed!");
            ret = true;
        } else if (isPolicyChangedToTrue(mPrevious.alphanumericDevicePasswordRequired,
                mCurrent.alphanumericDevicePasswordRequired)) {
            EasLog.d("Alphanumeric device password required is changed!");
            ret = true;
        } else if (mPrevious.minDevicePasswordComplexCharacters < mCurrent.minDevicePasswordComplexCharacters) {
            EasLog.d("Min device password complex characters is changed!");
            ret = true;
        } else if (mPrevious.minDevicePasswordLength < mCurrent.minDevicePasswordLength) {
            EasLog.d("Min device password length is changed!");
            ret = true;
        } else {
            ret = isExtraPasswordPoliciesAdded();
        }

        return ret;
    }

    private boolean isExtraPasswordPoliciesAdded() {
        boolean ret = false;

        // Expiration, failed attempts and inactivity lock treat a non-positive value as no limit
        // and a smaller positive value as stricter, via isCurrentPolicyStronger.
        if (isCurrentPolicyStronger(mPrevious.devicePasswordExpiration, mCurrent.devicePasswordExpiration)) {
            EasLog.d("Device password expiration is changed!");
            ret = true;
        } else if (mPrevious.devicePasswordHistory < mCurrent.devicePasswordHistory) {
            EasLog.d("Device password history is changed!");
            ret = true;
        } else if (isCurrentPolicyStronger(mPrevious.maxDevicePasswordFailedAttempts,
                mCurrent.maxDevicePasswordFailedAttempts)) {
            EasLog.d("Max device password failed attempts is changed!");
            ret = true;
        } else if (isCurrentPolicyStronger(mPrevious.maxInactivityTimeDeviceLock, mCurrent.maxInactivityTimeDeviceLock)) {
            EasLog.d("Max inactivity time device lock is changed!");
            ret = true;
        } else if (isPolicyChangedToTrue(mPrevious.passwordRecoveryEnabled, mCurrent.passwordRecoveryEnabled)) {
            EasLog.d("Password recovery rnabled is changed!");
            ret = true;
        }

        return ret;
    }

    /**
     * A non-positive previous means no limit, so any positive current is stronger: 0 to 10 is
     * true. Otherwise a smaller positive value is stronger: 30 to 15 is true, 15 to 30 and 30 to 0
     * are false.
     */
    private boolean isCurrentPolicyStronger(int previous, int current) {

        if (previous <= 0) {
            if (current > 0) {
                EasLog.d("Current policy is more stronger than previous one!");
                return true;
            }
        } else {
            if (previous > current && current > 0) {
                EasLog.d("Current policy is more stronger than previous one!");
                return true;
            }
        }
        return false;
    }
}
