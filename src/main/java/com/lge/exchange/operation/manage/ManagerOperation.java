/*
 * Sends account-level service requests for one account: each public method stores a request code,
 * and for timeouts a timer id, in fields and then calls performManager, which reads them back
 * through getEvent.
 */
package com.lge.exchange.operation.manage;

import com.lge.exchange.data.EventData;
import com.lge.exchange.jni.data.EASEventType;
import com.lge.exchange.jni.data.EASRequestCode;
import com.lge.exchange.log.EasLog;

public class ManagerOperation extends EasManager {

	/**
	 * The event type is fixed in the constructor; only the request code changes per call.
	 */
	private EASEventType mEvtType;
	private EASRequestCode mReqCode;
	private int mAccountId;

	public ManagerOperation(int accountKey) {
		super();
		mAccountId = accountKey;
		mEvtType = EASEventType.ANDROID_EVENT_REQUEST_EAS_SVC;
	}

	/**
	 * Stays 0 until processTimeOut runs, then keeps that id, so later requests on the same
	 * instance carry it too.
	 */
	private int mTimerId;

	@Override
	protected EventData getEvent() {
		EasLog.d("Start");

		EventData event = new EventData();
		event.setAccountId(mAccountId);
		event.setReqCode(mReqCode);
		event.setEventType(mEvtType);
		event.setTimerId(mTimerId);

		return event;
	}

	public void refreshSyncSettings() {
		EasLog.d("Start");
		mReqCode = EASRequestCode.EAS_REQ_UPDATE_SYNCSCHEDULE;
		performManager();
	}

	public void processTimeOut(int timerId) {
		EasLog.d("Start");
		mReqCode = EASRequestCode.EAS_REQ_TIME_OUT;
		// The timer id must be stored before performManager, because getEvent copies it onto the
		// event.
		mTimerId = timerId;
		performManager();
	}

	public void deleteAccount() {
		EasLog.d("Start");
		mReqCode = EASRequestCode.EAS_REQ_ACCOUNT_DELETED;
		performManager();
	}
}
