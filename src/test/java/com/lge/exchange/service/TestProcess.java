package com.lge.exchange.service;

import android.app.Application;
import android.support.v4.content.FileProvider;

import com.lge.android.emailcommon.provider.EmailContent;
import com.lge.exchange.context.EasContext;
import com.lge.exchange.db.adapt.email.EasAccount;
import com.lge.exchange.jni.JavaMethodCaller;
import com.lge.exchange.provision.SecurityPolicy;
import com.lge.exchange.settings.UiSettingsAgent;
import com.lge.exchangecommon.provider.ProvisionContent;
import com.lge.mdm.LGMDMManager;

import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/**
 * Robolectric makes a new application for every test but keeps the statics of earlier tests. A
 * test is a new process start: the holders that the code fills with the application context once
 * per process (Exchange.onCreate, first use) are given this test's application, the process-wide
 * singletons and caches are dropped, and the content classes are initialised as ExchangeProvider
 * and ExchangeProvisionProvider do when the system creates them at process start.
 */
public final class TestProcess {
    private TestProcess() {
    }

    public static void start(Application app) {
        EasContext.sContext = app;
        ReflectionHelpers.setStaticField(EasAccount.class, "sContext", null);
        ReflectionHelpers.setStaticField(UiSettingsAgent.class, "sInstance", null);
        // ServiceStarter's services are not started and its listeners not registered yet.
        for (String field : new String[] { "sSyncStatusObject", "sSyncSettingsObserver",
                "sNetworkStateReceiver", "sPermissionReceiver" }) {
            ReflectionHelpers.setStaticField(ServiceStarter.class, field, null);
        }
        ReflectionHelpers.setStaticField(ServiceStarter.class, "sIsStarted", false);
        dropSingletons();
        // FileProvider keeps each authority's roots, e.g. this application's external cache.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        EmailContent.init();
        ProvisionContent.init();
    }

    /** The policy cache, the engine's callback target and the MDM service of this process. */
    public static void dropSingletons() {
        ReflectionHelpers.setStaticField(SecurityPolicy.class, "sSp", null);
        ReflectionHelpers.setStaticField(JavaMethodCaller.class, "sInstance", null);
        ReflectionHelpers.setStaticField(LGMDMManager.class, "sInstance", null);
    }
}
