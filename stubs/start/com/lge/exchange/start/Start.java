/*
 * The start of the app under Robolectric (stand-in for the device booting it), run by
 *   mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 * Robolectric creates the Exchange application from the manifest (its onCreate loads the native
 * engine and hands it START_EAS); Start then does the host's part (Host.install), starts
 * ExchangeProvider under its manifest authority (which starts the services), binds
 * EmailSyncAdapterService as the e-mail app does, and prints what came up.
 */
package com.lge.exchange.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import com.lge.exchange.controller.EventContainer;
import com.lge.exchange.controller.EventMap;
import com.lge.exchange.providers.ExchangeProvider;
import com.lge.exchange.service.EmailSyncAdapterService;
import com.lge.exchange.stub.server.ExchangeServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        print("application", app.getClass().getName());
        Class.forName("com.lge.exchange.jni.NativeMethodCaller");
        print("engine", "libWbxmlParser, libExchangeActiveSync, libEASInterface loaded");
        EventContainer startEas = null;
        for (int i = 0; i < 100 && (startEas == null || startEas.getAndroidEvt().getReqData() == 0
                || ShadowLog.getLogsForTag("EasEngine").isEmpty()); i++) {
            Thread.sleep(50);
            startEas = EventMap.getInstance().get(0);
        }
        print("engine", startEas != null && startEas.getAndroidEvt().getReqData() != 0
                ? "START_EAS handed to the engine" : "START_EAS not handed to the engine");
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EasEngine")) {
            print("engine log", item.msg);
        }

        Host.install();
        print("Exchange server stand-in", ExchangeServerStub.url());

        String authority = app.getPackageManager()
                .getProviderInfo(new ComponentName(app, ExchangeProvider.class), 0).authority;
        Robolectric.setupContentProvider(ExchangeProvider.class, authority);
        print("provider", ExchangeProvider.class.getName() + " at " + authority);
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if ("ServiceStarterThread".equals(t.getName())) {
                t.join(10000);
            }
        }
        StringBuilder started = new StringBuilder();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            started.append(i.getComponent().getClassName()).append(' ').append(i.getAction()).append("; ");
        }
        print("services started", started.length() > 0 ? started.toString() : "none (no Exchange account yet)");

        Intent intent = new Intent("com.android.email.EXCHANGE_INTENT");
        IBinder binder = Robolectric.buildService(EmailSyncAdapterService.class, intent).create().get()
                .onBind(intent);
        print("bound", EmailSyncAdapterService.class.getName() + ": " + binder.getInterfaceDescriptor());
    }

    private static void print(String what, String value) {
        System.out.println("[start] " + what + ": " + value);
    }
}
