/*
 * Lets callers start a per-account timer with an interval, and cancel it.
 */
package com.lge.exchange.settings;

public interface ITimerUtilProxy {
    void startARTimer(int accountId, long intervalInSec);
    void cancelARTimer(int accountId);

}
