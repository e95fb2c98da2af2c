/*
 * Exercises the setup calls on the Exchange service's IEmailService binder against the server
 * stub. setUp prepares the process context and provider, creates EmailSyncAdapterService with the
 * Exchange intent and wraps the binder it returns. Each test then calls validate or autoDiscover
 * and checks the result codes and keys in the returned Bundle. Autodiscover tests point the JVM's
 * HTTP proxy properties at the stub, and cancel tests run the call on a second thread while the
 * stub holds its reply; tearDown undoes both.
 */
package com.lge.exchange.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.lge.android.emailcommon.provider.EmailContent;
import com.lge.android.emailcommon.provider.HostAuth;
import com.lge.android.emailcommon.service.IEmailService;
import com.lge.emailcommon.data.CancelOperation.CancelType;
import com.lge.exchange.context.EasContext;
import com.lge.exchange.contents.EasVersion;
import com.lge.exchange.start.Host;
import com.lge.exchange.stub.server.ExchangeServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Account setup through the IEmailService binder, as the e-mail app does it: validation,
 * autodiscover and their cancel, against the Exchange server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class EmailServiceSetupTest {
    private static final int NO_ERROR = -1;
    private static final int AUTHENTICATION_FAILED = 5;
    private static final int CANCELED = 19;

    private IEmailService mService;
    /**
     * One extra thread, so a blocking validate or autoDiscover can run while the test thread sends
     * the cancel.
     */
    private final ExecutorService mCaller = Executors.newSingleThreadExecutor();

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Context, host install and provider init come before the service is built, since its
        // create and onBind run against them.
        EasContext.setContext(app);
        Host.install();
        // What ExchangeProvider.onCreate does when the system creates it at process start.
        EmailContent.init();
        Intent intent = new Intent("com.android.email.EXCHANGE_INTENT");
        IBinder binder = Robolectric.buildService(EmailSyncAdapterService.class, intent).create()
                .get().onBind(intent);
        mService = IEmailService.Stub.asInterface(binder);
    }

    @After
    public void tearDown() {
        // Releases the stub in case a test left it holding a reply, then clears the proxy
        // properties, because System properties persist into later tests in the same JVM.
        ExchangeServerStub.release();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        mCaller.shutdownNow();
    }

    /**
     * A HostAuth with the stub's port and login; only the address and the password vary between
     * tests.
     */
    private static HostAuth hostAuth(String address, String password) {
        HostAuth hostAuth = new HostAuth();
        hostAuth.mAddress = address;
        hostAuth.mPort = ExchangeServerStub.port();
        hostAuth.mLogin = ExchangeServerStub.LOGIN;
        hostAuth.mPassword = password;
        return hostAuth;
    }

    /** Makes the stand-in the HTTP proxy, so that it is the server of every host name. */
    private static void useStandInAsProxy() {
        useProxy(ExchangeServerStub.port());
    }

    /**
     * After this every HTTP request goes to the stub's host on the given port, whatever host name
     * the request names.
     */
    private static void useProxy(int port) {
        System.setProperty("http.proxyHost", ExchangeServerStub.host());
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /**
     * A cancel request that names the cancel type and the account address the running operation
     * belongs to.
     */
    private static Bundle cancel(CancelType type) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("cancel_type", type);
        bundle.putString("email_address", ExchangeServerStub.LOGIN);
        return bundle;
    }

    /** Runs call on another thread while the stand-in holds its answer, cancels, then releases. */
    private Bundle runCanceled(Callable<Bundle> call, CancelType type) throws Exception {
        // Order matters here. Hold before submitting so the request blocks in the stub, and wait
        // up to 20 seconds until it is held. Send the cancel while it is blocked, and only then
        // release, so the call cannot finish normally before the cancel arrives. The result is
        // awaited for at most 30 seconds.
        ExchangeServerStub.hold();
        Future<Bundle> result = mCaller.submit(call);
        assertTrue(ExchangeServerStub.awaitHeld(20000));
        mService.cancelRequestGeneric(cancel(type));
        ExchangeServerStub.release();
        return result.get(30, TimeUnit.SECONDS);
    }

    @Test
    public void validateAcceptsTheRightPasswordOnly() throws Exception {
        Bundle ok = mService.validate(hostAuth(ExchangeServerStub.host(), ExchangeServerStub.PASSWORD));
        assertEquals(NO_ERROR, ok.getInt("validate_result_code"));
        // The protocol version comes back as an index into SUPPORTED_PROTOCOL_VERSIONS, here the
        // index of "16.1".
        assertEquals(EasVersion.SUPPORTED_PROTOCOL_VERSIONS.indexOf("16.1"),
                ok.getInt("validate_protocol_version"));
        assertFalse(ok.containsKey("validate_redirect_address"));

        Bundle wrong = mService.validate(hostAuth(ExchangeServerStub.host(), "wrong"));
        assertEquals(AUTHENTICATION_FAILED, wrong.getInt("validate_result_code"));
    }

    @Test
    public void validateFollowsTheServersRedirect() throws Exception {
        // Asking "localhost" must still succeed and return the stub's own host as the redirect
        // address.
        Bundle result = mService.validate(hostAuth("localhost", ExchangeServerStub.PASSWORD));
        assertEquals(NO_ERROR, result.getInt("validate_result_code"));
        assertEquals(ExchangeServerStub.host(), result.getString("validate_redirect_address"));
    }

    @Test
    public void validateOverSslAcceptsASelfSignedServerOnlyWhenAllAreTrusted() throws Exception {
        HostAuth secure = hostAuth(ExchangeServerStub.host(), ExchangeServerStub.PASSWORD);
        secure.mPort = ExchangeServerStub.sslPort();
        secure.mFlags = 1;
        // On the SSL port, flag 1 alone must fail with code 0; with 8 added the same call must
        // give NO_ERROR.
        assertEquals(0, mService.validate(secure).getInt("validate_result_code"));

        secure.mFlags = 1 | 8;
        assertEquals(NO_ERROR, mService.validate(secure).getInt("validate_result_code"));
    }

    @Test
    public void autoDiscoverFindsTheServerOfTheAddress() throws Exception {
        useStandInAsProxy();
        Bundle found = mService.autoDiscover(ExchangeServerStub.LOGIN, ExchangeServerStub.PASSWORD,
                null);
        assertEquals(NO_ERROR, found.getInt("autodiscover_error_code"));
        // The Bundle needs HostAuth's class loader before getParcelable can rebuild the HostAuth
        // from it.
        found.setClassLoader(HostAuth.class.getClassLoader());
        HostAuth hostAuth = found.getParcelable("autodiscover_host_auth");
        assertNotNull(hostAuth);
        assertEquals(ExchangeServerStub.host(), hostAuth.mAddress);
        assertEquals(ExchangeServerStub.LOGIN, hostAuth.mLogin);

        // A wrong password must give AUTHENTICATION_FAILED and leave no HostAuth in the result.
        Bundle refused = mService.autoDiscover(ExchangeServerStub.LOGIN, "wrong", null);
        assertEquals(AUTHENTICATION_FAILED, refused.getInt("autodiscover_error_code"));
        assertFalse(refused.containsKey("autodiscover_host_auth"));
    }

    @Test
    public void autoDiscoverWithoutAnyServerAnswersTheGeneralError() throws Exception {
        int closedPort;
        // Binding port 0 gets a free port from the system; closing the socket at once leaves a
        // port that nothing listens on, so each proxied request fails to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        useProxy(closedPort);
        Bundle none = mService.autoDiscover(ExchangeServerStub.LOGIN, ExchangeServerStub.PASSWORD,
                null);
        // With no server reachable, the expected error code is 0.
        assertEquals(0, none.getInt("autodiscover_error_code"));
    }

    @Test
    public void cancelEndsRunningValidateAndAutoDiscover() throws Exception {
        final HostAuth hostAuth = hostAuth(ExchangeServerStub.host(), ExchangeServerStub.PASSWORD);
        Bundle validated = runCanceled(() -> mService.validate(hostAuth),
                CancelType.REQUEST_VALIDATE_CANCEL);
        assertEquals(CANCELED, validated.getInt("validate_result_code"));

        // Autodiscover needs the proxy, while validate above reaches the stub by its host
        // directly.
        useStandInAsProxy();
        Bundle discovered = runCanceled(() -> mService.autoDiscover(ExchangeServerStub.LOGIN,
                ExchangeServerStub.PASSWORD, null), CancelType.REQUEST_AUTO_DISCOVERY_CANCEL);
        assertEquals(CANCELED, discovered.getInt("autodiscover_error_code"));
    }
}
