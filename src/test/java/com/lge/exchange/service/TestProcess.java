package com.lge.exchange.service;

import android.app.Application;
import android.support.v4.content.FileProvider;

import com.lge.exchange.context.EasContext;
import com.lge.exchange.db.adapt.email.EasAccount;
import com.lge.exchange.settings.UiSettingsAgent;

import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/**
 * Robolectric makes a new application for every test but keeps the statics of earlier tests. A
 * test is a new process start: the holders that the code fills with the application context once
 * per process (Exchange.onCreate, first use) are given this test's application, and caches of
 * its directories are emptied.
 */
public final class TestProcess {
    private TestProcess() {
    }

    public static void start(Application app) {
        EasContext.sContext = app;
        ReflectionHelpers.setStaticField(EasAccount.class, "sContext", null);
        ReflectionHelpers.setStaticField(UiSettingsAgent.class, "sInstance", null);
        // FileProvider keeps each authority's roots, e.g. this application's external cache.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }
}
