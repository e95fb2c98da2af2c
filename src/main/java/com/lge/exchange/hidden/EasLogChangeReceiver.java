/*
 * On the TOGGLE_LOG broadcast, copies the persistent system property into the stored log setting
 * and applies it, but only on a user build for the TMO operator in the US; other devices and
 * actions are ignored.
 */
package com.lge.exchange.hidden;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemProperties;

import com.lge.exchange.contents.OperatorInfo;
import com.lge.exchange.log.EasLog;

public class EasLogChangeReceiver extends BroadcastReceiver {

    private static final String ACTION_CHANGE_LOG = "com.lge.email.intent.action.TOGGLE_LOG";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        EasLog.d("Broadcast received for Log toggle, intent.getAction() = " + action);

        if (ACTION_CHANGE_LOG.equals(action)) {
            // An unset property reads as "0"; only 1 turns logging on, and a non-numeric value
            // makes parseInt throw.
            int isLogEnable = Integer.parseInt(SystemProperties.get(
                    "persist.product.lge.service.email.enable", "0"));
            EasLog.d("isLogEnable = " + isLogEnable);
            if (LogPreference.isUserImage() && OperatorInfo.isOperatorTMO()
                    && OperatorInfo.matchCountry("US")) {
                LogPreference.turnOnLog((isLogEnable == 1) ? true : false);
            }

        }
    }
}
