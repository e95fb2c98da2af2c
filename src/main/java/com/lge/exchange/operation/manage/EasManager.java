/*
 * Base for manager operations: performManager allocates a request id, asks the subclass for an
 * event through getEvent, stamps the id on it and queues it on the shared EasController.
 */
package com.lge.exchange.operation.manage;

import com.lge.exchange.controller.EasController;
import com.lge.exchange.controller.RequestId;
import com.lge.exchange.data.EventData;
import com.lge.exchange.log.EasLog;

public abstract class EasManager {

	protected EasManager() {
	}

	protected final void performManager() {
		Integer reqId = RequestId.allocReqId();
		EasController controller = EasController.getInstance();

		EventData event = getEvent();

		// A subclass returns null to mean nothing should be sent; the id allocated above is then
		// left unused.
		if (event == null) {
			EasLog.e("event is null!");
			return;
		}

		event.setReqId(reqId);
		// A queueing failure is only logged; callers get no signal either way.
		if (!controller.addEvent(event)) {
			EasLog.e("addEvent() is failed!");
			return;
		}
	}

	protected abstract EventData getEvent();
}
