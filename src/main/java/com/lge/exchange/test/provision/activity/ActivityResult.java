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
import java.util.HashSet;

public class ActivityResult {

    private static HashMap<String, Object> sMonitors = new HashMap<String, Object>();
    private static HashMap<String, Bundle> sResults = new HashMap<String, Bundle>();
    private static HashSet<String> sPending = new HashSet<String>();

    private static synchronized Object getMonitor(String emailAddress) {
        Object monitor = sMonitors.get(emailAddress);
        if (monitor == null) {
            monitor = new Object();
            sMonitors.put(emailAddress, monitor);
        }
        return monitor;
    }

    private static synchronized boolean takePending(String emailAddress) {
        return sPending.remove(emailAddress);
    }
    
    public static boolean lockMonitor(String emailAddress) {
        boolean result = false;
        if (emailAddress != null) {
            Object monitor = getMonitor(emailAddress);
            synchronized (monitor) {
                try {
                    // 5 * 60 * 1000 = 300000 ms; the method returns true after a wake-up, the
                    // timeout or an interrupt alike.
                    long deadline = System.currentTimeMillis() + 5 * 60 * 1000;
                    long remaining = 5 * 60 * 1000;
                    while (!takePending(emailAddress) && remaining > 0) {
                        monitor.wait(remaining);
                        remaining = deadline - System.currentTimeMillis();
                    }
                } catch (InterruptedException e) {
                    EasLog.e("InterruptedException ", e);
                }
                result = true;
            }
        }
        return result;
    }
    
    public static Bundle getResult(String emailAddress) {
        synchronized (ActivityResult.class) {
            return emailAddress == null ? null : sResults.get(emailAddress);
        }
    }

    public static boolean putResult(String emailAddress, Bundle result) {
        boolean retVal = false;
        if (emailAddress != null && result != null) {
            Object monitor = getMonitor(emailAddress);
            synchronized (monitor) {
                synchronized (ActivityResult.class) {
                    sResults.put(emailAddress, result);
                    sPending.add(emailAddress);
                }
                monitor.notifyAll();
            }
            retVal = true;
        }
        return retVal;
    }
}
