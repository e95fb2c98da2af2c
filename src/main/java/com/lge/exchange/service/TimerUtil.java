/*
 * Turns timer requests into ACTION_EAS_TIMER intents aimed at EasManagerService, with the request
 * type, target and duration carried in extras. Normal timers are named by a random id that
 * startTimer returns and cancelTimer takes back. AR timers are keyed by account id and carry
 * EXTRA_TIMER_IS_AR set to true. removeAllTimers sends TIMER_TYPE_NONE with no target. Every
 * method is synchronized, and static and instance methods lock on different objects.
 */
package com.lge.exchange.service;

import android.content.Context;
import android.content.Intent;

import com.lge.exchange.context.EasContext;
import com.lge.exchange.log.EasLog;
import com.lge.exchange.settings.ITimerUtilProxy;

import java.util.Random;

public class TimerUtil implements ITimerUtilProxy {
    
    public static final String ACTION_EAS_TIMER = "com.lge.exchange.action.timer";
    public static final String EXTRA_TIMER_TYPE = "timer_type";
    public static final String EXTRA_TIMER_ID = "timer_id";
    public static final String EXTRA_TIMER_DURATION = "timer_duration";
    public static final String EXTRA_TIMER_IS_AR = "timer_is_ar";
    public static final String EXTRA_TIMER_ACCOUNTID = "timer_accountid";
    public static final String EXTRA_TIMER_INSTANCEID = "timer_instanceid";
    /**
     * Equals 1073741823 and serves as the exclusive bound for nextInt, so generated ids fall in
     * 0..1073741822.
     */
    public static final int MAX_NORMAL_TIMER_REQUEST_ID = (1<<30) - 1;
    public static final int TIMER_TYPE_NONE = 0;
    public static final int TIMER_TYPE_START = 1;
    public static final int TIMER_TYPE_CANCEL = 2;
    public static final int TIMER_TYPE_TIMEOUT = 3;

    /**
     * One generator for the process, so two timers started within the same millisecond still get
     * different ids.
     */
    private static final Random sRandom = new Random();

    public synchronized static int startTimer(int instancdId, long duration) {
        int id = sRandom.nextInt(MAX_NORMAL_TIMER_REQUEST_ID);
        EasLog.d("Start"
                + " - id = " + id
                + ", duration = " + duration
                + ", instanceId : "+instancdId);
        
        // nextInt can return 0, which fails this check just as a non-positive duration does. In
        // both cases nothing is sent, but the id is still returned.
        if (id <= 0 || duration <= 0) {
            EasLog.e("Invalid id or duration");
            return id;
        }
        
        Context context = EasContext.getContext();

        Intent i = new Intent(ACTION_EAS_TIMER);
        i.setClass(context, EasManagerService.class);
        i.putExtra(EXTRA_TIMER_TYPE, TIMER_TYPE_START);
        i.putExtra(EXTRA_TIMER_ID, id);
        i.putExtra(EXTRA_TIMER_DURATION, duration);
        i.putExtra(EXTRA_TIMER_IS_AR, false);
        i.putExtra(EXTRA_TIMER_INSTANCEID, instancdId);
        // Starting the service delivers the intent to it whether or not it is already running.
        context.startForegroundService(i);
        return id;
    }

    public synchronized static void cancelTimer(int id) {
        EasLog.e("Start"
                + " - id = " + id);
        
        // Ids of 0 or below never name a sent timer, because startTimer only sends positive ids.
        if (id <= 0) {
            EasLog.e("Invalid id");
            return;
        }
        
        Context context = EasContext.getContext();

        Intent i = new Intent(ACTION_EAS_TIMER);
        i.setClass(context, EasManagerService.class);
        i.putExtra(EXTRA_TIMER_TYPE, TIMER_TYPE_CANCEL);
        i.putExtra(EXTRA_TIMER_ID, id);
        context.startForegroundService(i);
    }

    @Override
    public synchronized void startARTimer(int accountId, long duration) {
        EasLog.d("Start"
                + " - accountId = " + accountId
                + ", duration : " + duration);
        
        if (duration <= 0) {
            EasLog.e("Invalid duration");
            return;
        }
        
        Context context = EasContext.getContext();

        Intent i = new Intent(ACTION_EAS_TIMER);
        i.setClass(context, EasManagerService.class);
        i.putExtra(EXTRA_TIMER_TYPE, TIMER_TYPE_START);
        i.putExtra(EXTRA_TIMER_DURATION, duration);
        i.putExtra(EXTRA_TIMER_IS_AR, true);
        i.putExtra(EXTRA_TIMER_ACCOUNTID, accountId);
        context.startForegroundService(i);
    }

    @Override
    public synchronized void cancelARTimer(int accountId) {
        EasLog.e("Start"
                + " - accountId = " + accountId);
        
        // Account id 0 is accepted here, while cancelTimer rejects an id of 0.
        if (accountId < 0) {
            EasLog.e("Invalid accountId");
            return;
        }
        
        Context context = EasContext.getContext();

        Intent i = new Intent(ACTION_EAS_TIMER);
        i.setClass(context, EasManagerService.class);
        i.putExtra(EXTRA_TIMER_TYPE, TIMER_TYPE_CANCEL);
        i.putExtra(EXTRA_TIMER_IS_AR, true);
        i.putExtra(EXTRA_TIMER_ACCOUNTID, accountId);
        context.startForegroundService(i);
    }

    public synchronized static void removeAllTimers() {
        Context context = EasContext.getContext();

        Intent i = new Intent(ACTION_EAS_TIMER);
        // No id or account is attached; ServiceStarter.stopServices calls this just before
        // stopping the service.
        i.putExtra(EXTRA_TIMER_TYPE, TIMER_TYPE_NONE);
        i.setClass(context, EasManagerService.class);
        context.startForegroundService(i);
    }
}
