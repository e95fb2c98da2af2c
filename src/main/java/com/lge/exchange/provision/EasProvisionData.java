/*
 * The security policy the engine parsed from a provisioning response, handed to
 * JavaMethodCaller.checkCompliance. The engine fills the settings of the policy that getEasPolicy
 * returns, one field per policy element it received; elements the server did not send stay at
 * EasPolicy.INITIAL_VALUE, so they are written with defaults later. Account, version, status and
 * key are not part of the response and are set when SecurityPolicy stores the policy.
 */
package com.lge.exchange.provision;

import com.lge.exchangecommon.provider.EasPolicy;

public class EasProvisionData {
    private final EasPolicy mEasPolicy = new EasPolicy();

    public EasPolicy getEasPolicy() {
        return mEasPolicy;
    }
}
