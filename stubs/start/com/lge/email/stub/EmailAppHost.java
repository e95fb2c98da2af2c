/*
 * The host's part for the e-mail app (com.lge.email) under Robolectric: registers the stand-ins of
 * its provider, its body and attachment file providers and its account service with the running
 * application, one method each, for Host.install(). Each provider is also declared to the package
 * manager as one of package com.lge.email, so that looking its authority up finds the e-mail app.
 */
package com.lge.email.stub;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ProviderInfo;

import com.lge.android.emailcommon.provider.EmailContent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

public final class EmailAppHost {
    private EmailAppHost() {
    }

    public static void installProvider() {
        install(EmailProviderStub.class, EmailContent.AUTHORITY);
    }

    public static void installBodyProvider() {
        install(BodyProviderStub.class, BodyProviderStub.AUTHORITY);
    }

    public static void installAttachmentProvider() {
        install(AttachmentProviderStub.class, AttachmentProviderStub.AUTHORITY);
    }

    public static void installAccountService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(AccountServiceStub.ACTION).setPackage(AccountServiceStub.PACKAGE);
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(AccountServiceStub.PACKAGE, AccountServiceStub.class.getName()),
                new AccountServiceStub(app));
    }

    private static void install(Class<? extends ContentProvider> provider, String authority) {
        ProviderInfo info = new ProviderInfo();
        info.packageName = AccountServiceStub.PACKAGE;
        info.name = provider.getName();
        info.authority = authority;
        info.exported = true;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = AccountServiceStub.PACKAGE;
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addOrUpdateProvider(info);
        Robolectric.setupContentProvider(provider, authority);
    }
}
