/*
 * Lets a thread block until a Bundle arrives for an email address, using static maps shared by
 * every caller. lockMonitor registers a per-address monitor and waits on it. putResult stores the
 * Bundle and notifies that monitor, and getResult then hands back whatever Bundle was last stored
 * for the address. Entries stay in both maps after use, so a later wait on the same address reuses
 * its monitor.
 */
package com.lge.exchange.test.service;

import android.os.Bundle;

import com.lge.exchange.log.EasLog;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class CallbackUriResult {

    private static HashMap<String, Object> sMonitors = new HashMap<String, Object>();
    private static HashMap<String, Bundle> sResults = new HashMap<String, Bundle>();
    private static final Set<String> sPending = Collections.synchronizedSet(new HashSet<String>());

    private static Object getMonitor(String emailAddress) {
        synchronized (sMonitors) {
            Object monitor = sMonitors.get(emailAddress);
            if (monitor == null) {
                monitor = new Object();
                sMonitors.put(emailAddress, monitor);
            }
            return monitor;
        }
    }
    
    public static boolean lockMonitor(String emailAddress) {
        boolean result = false;
        if (emailAddress != null) {
            Object monitor = getMonitor(emailAddress);
            synchronized (monitor) {
                try {
                    // Waits at most 300000 ms; true is returned for any non-null address whether
                    // it was woken, timed out or interrupted.
                    if (!sPending.remove(emailAddress)) {
                        monitor.wait(5 * 60 * 1000);
                    }
                } catch (InterruptedException e) {
                    EasLog.e("InterruptedException ", e);
                }
                sPending.remove(emailAddress);
                result = true;
            }
        }
        return result;
    }
    
    public static Bundle getResult(String emailAddress) {
        if (emailAddress == null) {
            return null;
        }
        synchronized (sResults) {
            return sResults.get(emailAddress);
        }
    }

    public static boolean putResult(String emailAddress, Bundle result) {
        boolean retVal = false;
        if (emailAddress != null && result != null) {
            synchronized (sResults) {
                sResults.put(emailAddress, result);
            }
            
            Object monitor = getMonitor(emailAddress);
            synchronized (monitor) {
                sPending.add(emailAddress);
                monitor.notifyAll();
            }
            retVal = true;
        }
        return retVal;
    }
}
