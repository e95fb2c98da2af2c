/*
 * Holds two blocking FIFO queues of EventData: GAL events go to a priority queue and all other
 * events to a normal queue. putEvt() routes each event. takeEvt() always takes from the priority
 * queue first when it holds anything, and otherwise blocks on the normal queue. clearQ() empties
 * both queues.
 */
package com.lge.exchange.controller;

import com.lge.exchange.data.EventData;
import com.lge.exchange.log.EasLog;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class EasQueueManager {
	private static volatile EasQueueManager QInstance = null;
	protected BlockingQueue<EventData> normalEvtQ = new LinkedBlockingQueue<EventData>();
	protected BlockingQueue<EventData> primeEvtQ = new LinkedBlockingQueue<EventData>();
	
	private EasQueueManager() {
		// No instantiating
	}
	
	protected static EasQueueManager getInstance() {
		if (QInstance == null) {
			synchronized (EasQueueManager.class) {
				if (QInstance == null) {
					QInstance = new EasQueueManager();
				}
			}
		}
		
		return QInstance;
	}
	
	protected boolean putEvt(EventData evt){
		boolean result = false;
		try {
			if(evt.isGalEvt()){
				EasLog.d("Add prime event to Q");
				primeEvtQ.put(evt);
				
				/***************** Push empty event ********************/				
				EventData maintenanceEvt= new EventData();
				maintenanceEvt.setEmptyEvt(true);
				normalEvtQ.put(maintenanceEvt);
				result = true;
			}else {
				EasLog.d("Add noraml event to Q");
				normalEvtQ.put(evt);
				result = true;
			}

		} catch (InterruptedException ie) {
			EasLog.e("InterruptedException  : ", ie);
		} catch (Exception e) {
			EasLog.e("Exception  : ", e);
		}	
		// Returns false when put was interrupted or evt was null, since isGalEvt() then throws
		// into the generic catch.
		return result;
	}
	
	protected EventData takeEvt()throws Exception{
		EventData retEvt;
		EasLog.d("Queue blocked...");
				
		if(this.primeEvtQ.size() > 0){// if prime event Queue isn't empty			
			retEvt = primeEvtQ.take();
			EasLog.i("Take Evt from primeEvtQ");
			
		}else{ // otherwise block on normal event Queue
			retEvt = normalEvtQ.take();
			EasLog.i("Take Evt from normalEvtQ");
			
		}
		return retEvt;
	}
	
	protected void clearQ(){
		EasLog.d("Start clear queue");
		while(!primeEvtQ.isEmpty() || !normalEvtQ.isEmpty()){
			primeEvtQ.poll();
			normalEvtQ.poll();
		}
	}

}
