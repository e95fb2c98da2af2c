/*
 * Picks the policy control class by user type, returning a new instance on every call: a user
 * account gets the account variant, otherwise the MDM one.
 */
package com.lge.exchange.provision.control;

import android.content.ComponentName;
import android.content.Context;

import com.lge.exchange.util.MultiUserHandler;

public class PolicyControlManager {
    public static PolicyControl getInstance(Context context, ComponentName admin) {
        if (MultiUserHandler.isUserAccount()) {
            return new PolicyControlForUserAccount(context, admin);
        } else {
            return new PolicyControlForMdm(context, admin);
        }
    }
}
