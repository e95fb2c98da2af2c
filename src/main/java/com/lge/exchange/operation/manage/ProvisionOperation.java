/*
 * Sends provisioning requests for one account: completeProvision and sendRecoveryPassword each
 * store a request code plus a string in fields, then performManager pulls them into an event
 * through getEvent.
 */
package com.lge.exchange.operation.manage;

import com.lge.exchange.data.EventData;
import com.lge.exchange.jni.data.EASEventType;
import com.lge.exchange.jni.data.EASRequestCode;
import com.lge.exchange.log.EasLog;

public class ProvisionOperation extends EasManager {

	private EASEventType mEvtType;
	private EASRequestCode mReqCode;
	private int mAccountId;
	/**
	 * Both strings persist on the instance, so a recovery-password request sent after
	 * completeProvision on the same object also carries the policy key.
	 */
	private String mPermanentPolicyKey;
	private String mRecoveryPassword;

	public ProvisionOperation(int accountKey) {
		super();
		mAccountId = accountKey;
		// The event type is fixed here; only the request code and strings change per call.
		mEvtType = EASEventType.ANDROID_EVENT_REQUEST_EAS_SVC;
	}

	@Override
	protected EventData getEvent() {
		EasLog.d("Start");

		EventData event = new EventData();
		event.setAccountId(mAccountId);
		event.setReqCode(mReqCode);
		event.setEventType(mEvtType);
		// Null strings are left off the event rather than set as null.
		if (mPermanentPolicyKey != null) {
			event.setPermanentPolicyKey(mPermanentPolicyKey);
		}
		if (mRecoveryPassword != null) {
			event.setRecoveryPW(mRecoveryPassword);
		}
		return event;
	}

	public void completeProvision(String permanentPolicyKey) {
		EasLog.d("Start");
		mReqCode = EASRequestCode.EAS_REQ_PROVISION_COMPLETE;
		mPermanentPolicyKey = permanentPolicyKey;
		performManager();
	}

	public void sendRecoveryPassword(String recoveryPassword) {
		EasLog.d("Start");
		mReqCode = EASRequestCode.EAS_REQ_SET_RECOVERY_PW;
		mRecoveryPassword = recoveryPassword;
		performManager();
	}
}
