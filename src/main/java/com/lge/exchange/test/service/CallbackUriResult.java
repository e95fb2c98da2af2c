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

import java.util.HashMap;

public class CallbackUriResult {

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
                    // Waits at most 300000 ms; true is returned for any non-null address whether
                    // it was woken, timed out or interrupted.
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
