/*
 * The host's part of the start under Robolectric (stand-in for the device that runs the app): starts
 * the Exchange server stand-in and registers the other apps' stand-in providers and services, so that
 * the application Robolectric created from the manifest finds them. It does no more than that.
 */
package com.lge.exchange.start;

public final class Host {
    private Host() {
    }

    /** Call once the application exists (in a Robolectric test, from @Before). */
    public static void install() {
        // Each stand-in in stubs/ that another app or host would provide is registered here, one line each.
        org.robolectric.shadows.ShadowServiceManager.addBinderService(com.lge.exchange.stub.sync.ContentServiceStub.SERVICE_NAME, android.content.IContentService.class, new com.lge.exchange.stub.sync.ContentServiceStub());
        com.lge.exchange.stub.server.ExchangeServerStub.start();
        com.lge.exchange.stub.pim.PimHost.installContacts();
        com.lge.exchange.stub.pim.PimHost.installCalendar();
        com.lge.exchange.stub.pim.PimHost.installTasks();
        com.lge.exchange.stub.keystore.AndroidKeyStoreStandIn.install();
        com.lge.email.stub.EmailAppHost.installProvider();
        com.lge.email.stub.EmailAppHost.installBodyProvider();
        com.lge.email.stub.EmailAppHost.installAttachmentProvider();
        com.lge.email.stub.EmailAppHost.installAccountService();
    }
}
