/*
 * Runs the account timers as a foreground service driven only by start intents, with no binding.
 * Boot and start actions schedule a periodic auto-retrieve alarm for each account. Timer intents
 * carry a timer_type extra that says whether to clear, start, cancel or handle a timer that has
 * fired. Each alarm is a foreground-service PendingIntent that targets this service with the
 * timeout type. When it fires, auto-retrieve timers request a sync and reschedule themselves, and
 * other timers are passed to ManagerOperation.
 */
package com.lge.exchange.service;

import android.accounts.Account;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.SparseArray;

import com.lge.android.emailcommon.provider.EmailContent;
import com.lge.exchange.context.EasContext;
import com.lge.exchange.db.adapt.email.EasAccount;
import com.lge.exchange.log.EasLog;
import com.lge.exchange.operation.manage.ManagerOperation;
import com.lge.exchange.operation.manage.NetworkStatusChecker;
import com.lge.exchange.settings.UiSettings;
import com.lge.exchange.settings.UiSettingsAgent;
import com.lge.exchange.util.NotificationUtil;

import java.util.ArrayList;

/**
 * This service handles timer operations
 *
 */
public class EasManagerService extends Service {

    //This will be used to process the request from system for auto retrieve timer
    private final static String ACTION_START_SERVICE = "com.lge.exchange.action.StartEasManagerService";

    //This will be used to process the request from system on boot
    private final static String ACTION_BOOT_COMPLETE = "com.lge.exchange.action.StartEasManagerService.Boot";

    //This will be used to process timer events
    private final static String ACTION_EAS_TIMER = "com.lge.exchange.action.timer";

    /**
     * Maps a timer id to its scheduled PendingIntent so that cancel and clear requests can find
     * it. Because the map is static, it is lost when the process dies, which is why cancelling an
     * auto-retrieve timer falls back to a system lookup.
     */
    private static SparseArray<PendingIntent> sTimerMap = new SparseArray<PendingIntent>();

    @Override
    public void onCreate() {
        super.onCreate();
        
        // Runs on every creation, including starts from the foreground-service PendingIntents
        // built below.
        NotificationUtil.startForegroundService(this);
        EasLog.d("Service started in foreground ");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        EasLog.d("onDestroy");
        super.onDestroy();
    }

    /**
     * Cancels every alarm recorded in sTimerMap. Alarms whose PendingIntent was never recorded in
     * this process are left running.
     */
    private void removeAllTimer() {
        int sizeOfTimerMap = sTimerMap.size();
        if (sizeOfTimerMap <= 0) {
            EasLog.d("Timer map is empty!");
            return;
        }
        PendingIntent pi = null;
        AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        int key = 0;
        for(int i=0; i<sizeOfTimerMap; i++) {
            key = sTimerMap.keyAt(i);
            pi = sTimerMap.get(key);
            if(pi == null) {
            	EasLog.d("pi is null!");
            	continue;
            }
			// Cancelling the PendingIntent stops it from being sent even if the alarm still fires,
			// and am.cancel then removes the alarm itself.
			pi.cancel();

			am.cancel(pi);
		}
	}
	/**
     * {@inheritDoc}
     */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int retCode = super.onStartCommand(intent, flags, startId);
		// A null intent arrives when the system recreates the sticky service after killing it, so
		// there is nothing to route.
		if(intent == null){
			EasLog.e("intent is null re-create the service");
			
			return retCode;
    	}
		String inputIntentAction = intent.getAction();
		if(TextUtils.isEmpty(inputIntentAction)){
			   EasLog.e("action is null");
		}else{
		
		       switch(inputIntentAction) { 
			     case ACTION_START_SERVICE: 
				    // A plain start only fills in accounts that have no alarm yet, so accounts
				    // that are already scheduled keep their next fire time.
				    checkAndResetArTimer(false);
				    break; 
			
			     case ACTION_BOOT_COMPLETE: 
				    // Alarms do not survive a reboot, so every account is rescheduled regardless
				    // of lookup results.
				    checkAndResetArTimer(true);
				    break; 
			
			    case ACTION_EAS_TIMER: 
				   processTimerEvents(intent);
				   break; 
				} 
			  // End of the switch
		}
		return retCode;
	} 

    private void processTimerEvents(Intent intent){
     
        // A missing timer_type defaults to 0, which clears all timers rather than being ignored.
        int type = intent.getIntExtra("timer_type", 0);
    	EasLog.d("Intent - type = " + type);

	    final int TIMER_TYPES_START= 1;
	    final int TIMER_TYPES_CANCEL= 2;
	    final int TIMER_TYPES_TIMEOUT= 3;
	    final int TIMER_TYPES_CLEAR= 0;  
	
	    switch(type) { 
	         case TIMER_TYPES_CLEAR: 
	        	// clear request
	        	removeAllTimer();
	        	break; 
	
	        case TIMER_TYPES_START: 
			   // make timer event from input
		  	   processStartTimer(intent);
			   break; 
	
			case TIMER_TYPES_CANCEL: 
				processCancelTimer(intent); 
				break; 
	
			case TIMER_TYPES_TIMEOUT: 
				// handle the timer expiration
				processTimeout(intent); 
				
				break; 
			// End of the switch
	   }
	   EasLog.d("End");
       
    }

    // AR is checking the timer for retrieve period.
    private void checkAndResetArTimer(boolean forceReset) {
        EasLog.d("Start - forceReset = " + forceReset);
        // For each account, an interval of 0 (also returned when settings are missing) means no
        // auto-retrieve alarm is scheduled.
        ArrayList<Integer> accountIdList = EasAccount.getAccountIdList();
        for (int accountId : accountIdList) {   	
			if(forceReset == false){
				PendingIntent pi = getExistingPendingIntentForAr(accountId);						
				if (pi != null) {
					EasLog.d("Pending intent exists. - accountId = " + accountId);
					continue;
				}
			}
			
			int interval = getRetrieveIntervalTime(accountId);
			if (interval > 0) {
				TimerUtil tu = new TimerUtil();
				tu.startARTimer(accountId,  UiSettings.getIntervalInSec(interval));
			}
		}
    }

    /**
     * Returns the account's syncInterval setting, or 0 if the settings cannot be loaded.
     * UiSettings.getIntervalInSec converts this value before scheduling.
     */
    private int getRetrieveIntervalTime(int accountId) {
        int retrieveIntervalTime = 0;
        UiSettings uiSettings = UiSettingsAgent.getInstance().getUiSettings(accountId);
        if (uiSettings == null) {
            EasLog.e("uiSettings is null!");
        } else {
            retrieveIntervalTime = uiSettings.syncInterval;
        }
        return retrieveIntervalTime;
    }

    // returns null when no pending intent for the AR timer exists
    private PendingIntent getExistingPendingIntentForAr(int accountId) {
        Intent intent = makeIntentForAr(accountId);
        int timerId = intent.getIntExtra("timer_id", 0);
		EasLog.d("timerId = " + timerId);
        // FLAG_NO_CREATE returns null instead of creating an intent. PendingIntent matching uses
        // the action, component, package and request code, not the extras, so this finds the alarm
        // made by processStartTimer for the same account.
        return PendingIntent.getForegroundService(this, timerId, intent, PendingIntent.FLAG_NO_CREATE);
    }

    // sync for specified account . with respect to account setting.
    private void requestSyncAsPerSetting(int accountId){
		EasLog.d("Start - accountId = " + accountId);
		// With no network, or with background data restricted, the sync is skipped but the timer
		// is left alone, so processTimeout still schedules the next attempt.
		if (!NetworkStatusChecker.getInstance().isNetworkConnected()
			|| NetworkStatusChecker.getInstance().isBgDataRestricted()) {
				EasLog.d("Auto sync is not performed");
				return;
			}
		EasAccount easAccount = new EasAccount(accountId);
		TimerUtil tu = new TimerUtil();
		// A deleted or invalid account stops its retrieve cycle.
		if(easAccount.isValid() == false ){
			EasLog.d("Invalid account");
			tu.cancelARTimer(accountId);
			return;
		}
		EasAccount account = new EasAccount(accountId);
		Account easAccoumt = new Account(account.emailAddress,  "com.android.exchange");
	
        UiSettings uiSettings = UiSettingsAgent.getInstance().getUiSettings(accountId);
		// If the settings are missing, no sync is requested and the timer is not cancelled.
		if (uiSettings == null) {
            EasLog.e("uiSettings is null!");
        } else {
		    if (uiSettings.autoSyncStatus == false) {
				EasLog.d("Autosync is disabled");
				tu.cancelARTimer(accountId);
		    }else{
		        Bundle bundle = new Bundle();	
		        // Makes the sync run even when the system's auto-sync settings would otherwise
		        // block it, since this alarm is the account's own schedule.
		        bundle.putBoolean(ContentResolver.SYNC_EXTRAS_IGNORE_SETTINGS, true ); 
					
				if(uiSettings.autoSyncEmail == true){
					EasLog.d("Request sync for Email");
					ContentResolver.requestSync(easAccoumt, EmailContent.AUTHORITY, bundle);
				}
		
		        if(uiSettings.autoSyncCalendar == true){
				   EasLog.d("Request sync for Calendar");
				   ContentResolver.requestSync(easAccoumt, "com.android.calendar", bundle);
				}

				if(uiSettings.autoSyncContact == true){
					EasLog.d("Request sync for Contact");
					ContentResolver.requestSync(easAccoumt, "com.android.contacts", bundle);
				}

				if(uiSettings.autoSyncTask == true){
					EasLog.d("Request sync for Task");
					ContentResolver.requestSync(easAccoumt, "com.lge.task", bundle);
				}
		    }
    	}
    }

    /**
     * Derives a fixed request code per account so that start, lookup and cancel all reach the same
     * PendingIntent. For example, account 5 gives 1073741823 + 5 = 1073741828.
     */
    private int generateReqIdForArTimer(int accountId) {
        int reqId = TimerUtil.MAX_NORMAL_TIMER_REQUEST_ID + accountId;
        return reqId;
    }

	/**
	 * Builds the intent that the auto-retrieve alarm delivers. timer_type 3 routes it to
	 * processTimeout and timer_is_ar selects the sync branch there.
	 */
	private Intent makeIntentForAr(int accountId) {
		EasLog.d("Start - accountId = " + accountId);
		int reqId = generateReqIdForArTimer(accountId);
		Intent intent = new Intent(EasContext.getContext(), EasManagerService.class);
		intent.setAction(ACTION_EAS_TIMER);
		intent.setPackage(getPackageName());
		intent.putExtra("timer_is_ar", true);
		intent.putExtra("timer_type", 3);
		intent.putExtra("timer_id", reqId);
		intent.putExtra("timer_instanceid", 0);
		intent.putExtra("timer_accountid", accountId);
		return intent;
	}

	/**
	 * Copies the id, instance and account from a start request into a timeout intent (type 3, not
	 * auto-retrieve), so that when the alarm fires ManagerOperation receives the original timer
	 * id.
	 */
	private Intent makeIntentForTimer(Intent intent) {
		int timerId = intent.getIntExtra("timer_id", 0);
		int instanceId = intent.getIntExtra("timer_instanceid", 0);
		int accountId = intent.getIntExtra("timer_accountid", 0);
		EasLog.d("Start - accountId = " + accountId);
		Intent newIntent = new Intent(EasContext.getContext(), EasManagerService.class);
		newIntent.setAction(ACTION_EAS_TIMER);
		newIntent.setPackage(getPackageName());
		newIntent.putExtra("timer_is_ar", false);
		newIntent.putExtra("timer_type", 3);
		newIntent.putExtra("timer_id", timerId);
		newIntent.putExtra("timer_instanceid", instanceId);
		newIntent.putExtra("timer_accountid", accountId);
		return newIntent;
	}

	// process a timer start request
	private void processStartTimer(Intent intent) {
		if(intent==null){
			EasLog.w("intent is null");
			return ;
		}
		boolean isAr = intent.getBooleanExtra("timer_is_ar", false);
		// The duration is in milliseconds added to elapsed realtime. A missing duration of 0 makes
		// the alarm fire immediately.
		long lTimer = intent.getLongExtra("timer_duration", 0);
		int timerId = intent.getIntExtra("timer_id", 0);
		EasLog.d("Start - isAr = " + isAr
				+ ", duration = " + lTimer + ", timerId = " + timerId);

		Intent newIntent = null;
		if(isAr){
			int accountId = intent.getIntExtra("timer_accountid", 0);		
			newIntent = makeIntentForAr(accountId);
			// For auto-retrieve timers the caller's timer_id is ignored and the per-account
			// request code is used.
			timerId = newIntent.getIntExtra("timer_id", 0);
		}else {
			newIntent = makeIntentForTimer(intent);
		}

		EasLog.d("Set timerId = " + timerId);

		// make pendingIntent per each requestId
		PendingIntent pi = PendingIntent.getForegroundService(this, timerId, newIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		// FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with the same id, and put
		// overwrites the map entry, so a repeated start reschedules the timer rather than adding
		// another.
		sTimerMap.put(timerId, pi);

    	long sec = SystemClock.elapsedRealtime();
    	// For example, a duration of 60000 with elapsedRealtime at 1000000 gives a fire time of
    	// 1060000, so the alarm fires one minute from now, waking the device and running even in
    	// idle mode.
    	long startTime = sec + lTimer;

		// set timer via AlarmManager
		AlarmManager am =(AlarmManager)getSystemService(Context.ALARM_SERVICE);	
		am.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, startTime, pi);

		EasLog.d("End");

	}

    // process a timer cancel request
	private void processCancelTimer(Intent intent) {
	    boolean isAr = intent.getBooleanExtra("timer_is_ar", false);
		int timerId = intent.getIntExtra("timer_id", 0);
		int accountId = intent.getIntExtra("timer_accountid", 0);
		int instanceId = intent.getIntExtra("timer_instanceid", 0);

		EasLog.d("Cancel timer - isAr = " + isAr
				+ ", accountId = " + accountId + ", instanceId = " + instanceId);

		PendingIntent pi = null;
		if(isAr){
			timerId = generateReqIdForArTimer(accountId);
			pi = sTimerMap.get(timerId);
			if(pi == null) {
			  // The map may have been lost with the process, so the system is asked for a live
			  // PendingIntent for the account's request code.
			  pi = getExistingPendingIntentForAr(accountId);
			}

			if(pi == null) {
				EasLog.d("Cannot find intent to cancel - accountId = " + accountId);
				return;
			}
		}else{
			// Non-auto-retrieve timers can only be found through the map, so after a process
			// restart their alarms cannot be cancelled here.
			pi = sTimerMap.get(timerId);
			if(pi == null) {
				EasLog.d("Cannot find timerId ="+ timerId);
				return;
			}
		}

		EasLog.d("Cancel timerId = " + timerId);
		sTimerMap.remove(timerId);
		AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		am.cancel(pi);
		pi.cancel();
		am.cancel(pi);
	}

    // AlarmManager sent intent for timeout
	private void processTimeout(Intent intent) {
		boolean isAr = intent.getBooleanExtra("timer_is_ar", false);
		int timerId = intent.getIntExtra("timer_id", 0);
		int accountId = intent.getIntExtra("timer_accountid", 0);
		int instanceId = intent.getIntExtra("timer_instanceid", 0);		

		EasLog.d("Timer has expired - isAr = " + isAr
				+ ", timerId = " + timerId
				+ ", accountId = " + accountId
				+ ", instanceId = " + instanceId);
		
		// Non-auto-retrieve timers are single alarms handed to ManagerOperation for the instance
		// they were started for.
		if(!isAr){
			ManagerOperation manager = new ManagerOperation(instanceId);
			manager.processTimeOut(timerId);
		}else{
			// start sync for specified account
			requestSyncAsPerSetting(accountId);
			// start new timer
			int interval = getRetrieveIntervalTime(accountId);
			if (interval > 0) {
				TimerUtil tu = new TimerUtil();
				tu.startARTimer(accountId,  UiSettings.getIntervalInSec(interval));
			}

		}
	}
}
