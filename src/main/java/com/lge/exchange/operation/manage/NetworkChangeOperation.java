/*
 * Reports network and background-data changes as events: each process method stores an event type
 * and calls performManager, whose getEvent builds an event only when an EAS account exists.
 */
package com.lge.exchange.operation.manage;

import com.lge.exchange.data.EventData;
import com.lge.exchange.db.adapt.email.EasAccount;
import com.lge.exchange.jni.data.EASEventType;
import com.lge.exchange.log.EasLog;

/**
 * Network state and Background data state handling class
 */

public class NetworkChangeOperation extends EasManager {

	/**
	 * Null until one of the process methods sets it.
	 */
	private EASEventType mEvtType;

	@Override
	protected EventData getEvent() {
		EasLog.d("Start");
		boolean isAccountExist = EasAccount.isExisted();
		EventData event = null;
		EasLog.d("NetworkChangeOperation: getEvent - isAccountExist is "
				+ isAccountExist);
		// With no account the method returns null, so performManager logs and queues nothing; the
		// event carries only its type, with no account id or request code.
		if (isAccountExist) {
			event = new EventData();
			event.setEventType(mEvtType);
		}
		return event;
	}

	public void processFullService() {
		EasLog.d("Start");
		mEvtType = EASEventType.ANDROID_EVENT_NW_FULL_SERVICE;
		performManager();
	}

	public void processNoService() {
		EasLog.d("Start");
		mEvtType = EASEventType.ANDROID_EVENT_NW_NO_SERVICE;
		performManager();
	}

	// BackgroundData restriction
	public void processBgDataRestrict() {
		EasLog.d("Start");
		mEvtType = EASEventType.ANDROID_EVENT_BGDATA_RESTRICTED;
		performManager();
	}

	// BackgroundData restriction
	public void processBgDataEnable() {
		EasLog.d("Start");
		mEvtType = EASEventType.ANDROID_EVENT_BGDATA_ENABLED;
		performManager();
	}
}
