/*
 * Sends the account-deleted request for an account that is already gone, through the inherited
 * performOperation.
 */
package com.lge.exchange.operation.session;

import com.lge.exchange.data.EventData;
import com.lge.exchange.jni.data.EASRequestCode;
import com.lge.exchange.jni.data.EasResponseCode;

public class EasAccountDelete extends EasOperation {

	public EasAccountDelete(int accountKey) {
		super(accountKey);
	}

	@Override
	protected EventData getEvent() {
		// Only the request code is set here; no account id or event type is placed on the event.
		EventData event = new EventData();
		event.setReqCode(EASRequestCode.EAS_REQ_ACCOUNT_DELETED);
		return event;
	}

	public EasResponseCode cleanup() {
		// The account is already deleted, so the operation runs without an
		// account and without an account handler.
		return performOperation(null,null);
	}

}
