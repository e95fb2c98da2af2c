/*
 * Account variant of the MDM policy control that forces three policy fields before delegating to
 * it.
 */
package com.lge.exchange.provision.control;

import android.content.ComponentName;
import android.content.Context;

import com.lge.exchange.log.EasLog;
import com.lge.exchangecommon.provider.EasPolicy;

class PolicyControlForUserAccount extends PolicyControlForMdm {
    public PolicyControlForUserAccount(Context context, ComponentName admin) {
        super(context, admin);
    }

    /**
     * Edits the caller's policy object itself; since 0 is not negative, an encryption call with
     * both values 0 still reaches the MDM. A null policy returns false.
     */
    @Override
    public boolean setPolicy(EasPolicy policy) {
        boolean result = false;
        if (policy == null) {
            EasLog.e("policy is null!");
        } else {
            policy.allowUnsignedInstallationPackages = 1;

            policy.requireDeviceEncryption = 0;
            policy.requireStorageCardEncryption = 0;

            result = super.setPolicy(policy);
        }
        
        return result;
    }
}
