/*
 * Static rendezvous that lets one thread wait for a Bundle that another component delivers, keyed
 * by an email address. The waiter calls lockMonitor, which registers a per-address monitor and
 * blocks on it. putResult stores the Bundle and wakes that monitor, and the waiter then reads it
 * with getResult. Stored results are never removed, so getResult returns the latest Bundle put for
 * the address.
 */
package com.lge.exchange.test.provision.activity;

import android.os.Bundle;

import com.lge.exchange.log.EasLog;

import java.util.HashMap;

public class ActivityResult {

    private static HashMap<String, Object> sMonitors = new HashMap<String, Object>();
    private static HashMap<String, Bundle> sResults = new HashMap<String, Bundle>();
    
    public static boolean lockMonitor(String emailAddress) {
        boolean result = false;
        if (emailAddress != null) {
            Object monitor = sMonitors.get(emailAddress);
            if (monitor == null) {
                monitor = new Object();
            }
            synchronized (monitor) {
                try {
                    sMonitors.put(emailAddress, monitor);
                    // 5 * 60 * 1000 = 300000 ms; the method returns true after a wake-up, the
                    // timeout or an interrupt alike.
                    monitor.wait(5 * 60 * 1000);
                } catch (InterruptedException e) {
                    EasLog.e("InterruptedException ", e);
                }
                result = true;
            }
        }
        return result;
    }
    
    public static Bundle getResult(String emailAddress) {
        return emailAddress == null ? null : sResults.get(emailAddress);
    }

    public static boolean putResult(String emailAddress, Bundle result) {
        boolean retVal = false;
        if (emailAddress != null && result != null) {
            sResults.put(emailAddress, result);
            
            Object monitor = sMonitors.get(emailAddress);
            if (monitor != null) {
                synchronized (monitor) {
                    monitor.notifyAll();
                }
            }
            retVal = true;
        }
        return retVal;
    }
}
