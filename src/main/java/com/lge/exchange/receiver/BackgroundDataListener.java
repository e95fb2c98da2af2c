/*
 * Gives the process one shared instance that subscribes to NetworkPolicyManager changes. When
 * background data restriction changes, either globally or for this app's own uid, the listener
 * makes NetworkStatusChecker re-apply its restriction status. UID rule, metered-interface and
 * subscription-override events are ignored or only logged.
 */
package com.lge.exchange.receiver;

import android.content.Context;
import android.net.INetworkPolicyListener;
import android.net.NetworkPolicyManager;
import android.os.RemoteException;
import android.telephony.SubscriptionPlan;

import com.lge.exchange.context.EasContext;
import com.lge.exchange.log.EasLog;
import com.lge.exchange.operation.manage.NetworkStatusChecker;

public class BackgroundDataListener {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile BackgroundDataListener sInstance = null;

    /**
     * Only the first call, checked again under the class lock, creates the instance.
     */
    public static BackgroundDataListener getInstance() {
        if (sInstance == null) {
            synchronized (BackgroundDataListener.class) {
                if (sInstance == null) {
                    sInstance = new BackgroundDataListener();
                }
            }
        }
        return sInstance;
    }

    /**
     * Each call builds and registers a new listener, and no reference to it is kept here, so two
     * calls leave two listeners that both react to every change.
     */
    public boolean register() {
        INetworkPolicyListener mListener = new INetworkPolicyListener.Stub() {

            @Override
            public void onUidRulesChanged(int uid, int uidRules) throws RemoteException {

            }

            @Override
            public void onMeteredIfacesChanged(String[] meteredIfaces) throws RemoteException {
            }

            @Override
            public void onRestrictBackgroundChanged(boolean restrictBackground)
                    throws RemoteException {

                NetworkStatusChecker.getInstance().applyBgDataRestrictStatus();
            }

            // Policy changes arrive for every uid, so only those matching this app's own uid
            // trigger a re-check.
            @Override
            public void onUidPoliciesChanged(int uid, int uidPolicies) throws RemoteException {
                Context context = EasContext.getContext();
                if (context != null) {
                    int easUid = context.getApplicationInfo().uid;

                    if (uid == easUid) {
                        EasLog.d("easuid=" + uid + ", policy = " + uidPolicies);
                        NetworkStatusChecker.getInstance().applyBgDataRestrictStatus();
                    }
                }
            }

            public void onSubscriptionOverride(int subId, int overrideMask, int overrideValue)
                    throws RemoteException {
                EasLog.e("onSubscriptionOverride -> i: " + subId + " i1: " + overrideMask
                        + " i2: " + overrideValue);
            }

            // The platform's listener also declares these; nothing here depends on them.
            @Override
            public void onSubscriptionOverride(int subId, int overrideMask, int overrideValue,
                    int[] networkTypes) throws RemoteException {
            }

            @Override
            public void onSubscriptionPlansChanged(int subId, SubscriptionPlan[] plans)
                    throws RemoteException {
            }

            @Override
            public void onBlockedReasonChanged(int uid, int oldBlockedReasons, int newBlockedReasons)
                    throws RemoteException {
            }

        };

        boolean registered = false;

        // Returns false only when no NetworkPolicyManager is obtained.
        NetworkPolicyManager networkPolicyManager = NetworkPolicyManager
                .from(EasContext.getContext());

        if (networkPolicyManager == null) {
            EasLog.e("Failed to get NetworkPolicyManager");
        } else {
            networkPolicyManager.registerListener(mListener);
            EasLog.d("Background data listener registered");
            registered = true;
        }

        return registered;
    }

}
