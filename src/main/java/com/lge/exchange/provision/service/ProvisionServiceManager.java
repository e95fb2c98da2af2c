/*
 * Maps the current device type to one of the six DevicePolicyReceiver component names. It can also
 * list all six. getComponentName checks three facts in a fixed order: user account first, then SD
 * card slot, then Wi-Fi-only. getComponentNameList ignores the device and returns every variant.
 */
package com.lge.exchange.provision.service;

import android.content.ComponentName;
import android.content.Context;

import com.lge.exchange.data.DeviceInfo;
import com.lge.exchange.log.EasLog;
import com.lge.exchange.util.MultiUserHandler;

import java.util.ArrayList;
import java.util.List;

public class ProvisionServiceManager {

    public static ComponentName getComponentName(Context context) {
        ComponentName resultComponentName = null;

        // A null context is only logged, and execution continues with it.
        if (context == null) {
            EasLog.e("Context is null");
        }

        boolean isSDCardSlot = DeviceInfo.isSDCardSlotExisted(context);
        boolean isUserAccountDevice = MultiUserHandler.isUserAccount();
        boolean isWifiOnlyDevice = DeviceInfo.isWifiOnlyDevice(context);

        // The user-account check wins over the others. A user-account device with an SD slot that
        // is Wi-Fi-only still gets DevicePolicyReceiverUserAccount. A non-user-account, Wi-Fi-only
        // device with no SD slot gets DevicePolicyReceiverNoSdCardWifiOnly.
        if (isUserAccountDevice) {
            resultComponentName = new ComponentName(context, DevicePolicyReceiverUserAccount.class);
        } else if (isSDCardSlot) { // SDcard is existed
            if (isWifiOnlyDevice) {
                EasLog.d("Wifi only device!!");
                resultComponentName = new ComponentName(context, DevicePolicyReceiverWifiOnly.class);
            } else {
                resultComponentName = new ComponentName(context, DevicePolicyReceiver.class);
            }
        } else { // SDcard is not existed
            EasLog.d("Not supported external memory slot!!");
            if (isWifiOnlyDevice) {
                EasLog.d("Wifi only device!!");
                resultComponentName =
                        new ComponentName(context, DevicePolicyReceiverNoSdCardWifiOnly.class);
            } else {
                resultComponentName = new ComponentName(context, DevicePolicyReceiverNoSdCard.class);
            }
        }

        if (resultComponentName == null) {
            resultComponentName = new ComponentName(context, DevicePolicyReceiverDpm.class);
        }

        return resultComponentName;
    }

    /**
     * Returns null for a null context; otherwise it returns a new list of all six components in a
     * fixed order, whatever the device is.
     */
    public static List<ComponentName> getComponentNameList(Context context) {
        List<ComponentName> resultComponentNameList = null;
        if (context == null) {
            EasLog.e("context is null!");
        } else {
            resultComponentNameList = new ArrayList<ComponentName>();

            resultComponentNameList
                    .add(new ComponentName(context, DevicePolicyReceiverUserAccount.class));
            resultComponentNameList
                    .add(new ComponentName(context, DevicePolicyReceiverWifiOnly.class));
            resultComponentNameList
                    .add(new ComponentName(context, DevicePolicyReceiver.class));
            resultComponentNameList
                    .add(new ComponentName(context, DevicePolicyReceiverNoSdCardWifiOnly.class));
            resultComponentNameList
                    .add(new ComponentName(context, DevicePolicyReceiverNoSdCard.class));
            resultComponentNameList.add(new ComponentName(context, DevicePolicyReceiverDpm.class));
        }

        return resultComponentNameList;
    }
}
