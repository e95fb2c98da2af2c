package com.lge.exchange.service;

import com.lge.exchange.controller.EventContainer;
import com.lge.exchange.controller.EventMap;
import com.lge.exchange.data.EventData;
import com.lge.exchange.jni.data.EASEventType;
import com.lge.exchange.jni.data.EASRequestCode;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;

/** The events the app has queued for the engine: EasController keeps each under its request id. */
final class QueuedEvents {
    private QueuedEvents() {
    }

    /** Events of this type (and request code, unless null) queued so far. */
    static int count(EASEventType type, EASRequestCode code) {
        while (true) {
            try {
                int n = 0;
                for (EventContainer c : new ArrayList<EventContainer>(EventMap.getInstance().values())) {
                    EventData e = c.getAndroidEvt();
                    if (e.getEventType() == type && (code == null || e.getReqCode() == code)) {
                        n++;
                    }
                }
                return n;
            } catch (ConcurrentModificationException retry) {
                // the engine's thread changed the map meanwhile
            }
        }
    }
}
