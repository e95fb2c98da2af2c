package com.lge.exchange;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.lge.exchange.context.EasContext;
import com.lge.exchange.controller.EventContainer;
import com.lge.exchange.controller.EventMap;
import com.lge.exchange.jni.data.EASEventType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The process start: the Exchange application comes up with the native engine. */
@RunWith(RobolectricTestRunner.class)
public class ExchangeTest {

    /**
     * onCreate stores the context and starts the controller: the three libraries load and the
     * START_EAS event (request id 0) is built in the engine's memory and handed to it.
     */
    @Test
    public void onCreateLoadsTheEngineAndHandsItStartEas() throws Exception {
        assertSame(Exchange.class, RuntimeEnvironment.getApplication().getClass());
        assertNotNull(EasContext.getContext());
        // Initialising the class loads libWbxmlParser, libExchangeActiveSync and libEASInterface.
        Class.forName("com.lge.exchange.jni.NativeMethodCaller");

        EventContainer start = null;
        for (int i = 0; i < 100 && (start == null || start.getAndroidEvt().getReqData() == 0); i++) {
            Thread.sleep(50);
            start = EventMap.getInstance().get(0);
        }
        assertNotNull(start);
        assertSame(EASEventType.ANDROID_EVENT_START_EAS, start.getAndroidEvt().getEventType());
        assertNotEquals(0L, start.getAndroidEvt().getReqData());
    }
}
