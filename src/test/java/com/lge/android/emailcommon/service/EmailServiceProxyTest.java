/*
 * Checks that EmailServiceProxy reaches a bound service through real binder parcels and reports a
 * failed bind back to the e-mail app. A Binder registered on the Robolectric application forwards
 * every transaction to the in-process IEmailService.Stub. That stub's methods append a line to
 * mCalls and return fixed values, so a test can compare both what arrived and what came back.
 * Proxy calls run through offMain, which keeps the main looper turning so the bind can complete.
 * The second test makes the intent unbindable and reads the failure report from EmailProviderStub
 * instead.
 */
package com.lge.android.emailcommon.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.lge.android.emailcommon.provider.HostAuth;
import com.lge.email.stub.EmailProviderStub;
import com.lge.emailcommon.data.EEmailEngineRequest;
import com.lge.exchange.start.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/** The e-mail app's side of the Exchange service binder: bind, call, and report what fails. */
@RunWith(RobolectricTestRunner.class)
public class EmailServiceProxyTest {
    /**
     * The shadow registration and every proxy use this same intent, and bind requests are matched
     * against it. A proxy built with a different action or package would not reach the registered
     * binder.
     */
    private static final Intent EXCHANGE =
            new Intent("com.android.email.EXCHANGE_INTENT").setPackage("com.lge.exchange");

    private Application mApp;
    /**
     * The stub fills this in arrival order. The tests compare the whole list, so the order of the
     * proxy calls is part of what they check.
     */
    private final List<String> mCalls = new ArrayList<>();

    /** A service in another process: calls reach it only as parcels through IEmailService.Stub. */
    private final IEmailService.Stub mService = new IEmailService.Stub() {
        // Logs the address, port, login and the nested credential's access token, which shows that
        // the HostAuth and its Credential both survived being written to and read from a parcel.
        // The -1 result code lets the test see the reply bundle come back.
        public Bundle validate(HostAuth h) {
            mCalls.add("validate " + h.mAddress + ":" + h.mPort + " " + h.mLogin + " "
                    + h.mCredential.mAccessToken);
            Bundle b = new Bundle();
            b.putInt(EmailServiceProxy.VALIDATE_BUNDLE_RESULT_CODE, -1);
            return b;
        }
        // Answers null, so the test can see what the proxy returns when the service gives no
        // Bundle.
        public Bundle searchMessages(long a, SearchParams p, long d) {
            mCalls.add("search " + a + " " + p.mMailboxId + " " + p.mFilter + " " + p.mOffset + " " + d);
            return null;
        }
        // The 7 shows that an int return value crosses the binder unchanged.
        public int renameFolder(long a, String p, String f, String n) {
            mCalls.add("rename " + a + " parent " + p + " folder " + f + " " + n);
            return 7;
        }
        // The remaining methods only satisfy the interface and record nothing, so a call to any of
        // them would not appear in mCalls.
        public void loadAttachment(IEmailServiceCallback cb, long id, boolean bg) {}
        public Bundle autoDiscover(String u, String p, String d) { return null; }
        public void updateFolderList(long a) {}
        public void setLogging(int f) {}
        public int sendMeetingResponse(long m, int r) { return 0; }
        public int createFolder(long a, String n, String p) { return 0; }
        public int deleteFolder(long a, String f) { return 0; }
        public void deleteAccountPIMData(String e) {}
        public void sendMailEx(long a, long m) {}
        public Bundle cleanup(long a, String e) { return null; }
        public void syncBody(Bundle b) {}
        public void cancelRequestGeneric(Bundle b) {}
        public Bundle getOOF(long a, int t) { return null; }
        public int setOOF(long a, Bundle b) { return 0; }
        public int removeIrmProtection(long a, long m) { return 0; }
        public int getIrmTemplateList(long a) { return 0; }
        public void updateFoldersToSync(long a) {}
        public int updateSmsSyncSetting(long a, boolean v) { return 0; }
        public void upsyncSmsMail(long a, String i) {}
        public void inlineAttachmentDownload(long m) {}
        public Bundle updateSecurity(long a) { return null; }
    };

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        Host.install();
    }

    /** Runs a blocking proxy call off the main thread while the main looper delivers the bind. */
    private static <T> T offMain(Callable<T> call) throws Exception {
        // The FutureTask holds the callable's result, and get rethrows anything the callable
        // threw, wrapped in an ExecutionException.
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        while (!task.isDone()) {
            // The bind's connection callback is delivered on the main looper, which Robolectric
            // runs only when idled. Without this loop the worker thread would keep waiting for it.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return task.get();
    }

    @Test
    public void callsReachTheBoundServiceAcrossTheBinder() throws Exception {
        // A plain Binder with no attached interface makes IEmailService.Stub.asInterface build its
        // parcel-writing proxy instead of returning mService directly, so arguments and results
        // really go through parcels.
        Binder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                    throws RemoteException {
                return mService.onTransact(code, data, reply, flags);
            }
        };
        // From here on, bindService for EXCHANGE connects to remote under this component name.
        shadowOf(mApp).setComponentNameAndServiceForBindServiceForIntent(EXCHANGE,
                new ComponentName("com.lge.exchange", "Service"), remote);

        HostAuth hostAuth = new HostAuth();
        hostAuth.mAddress = "mail.example.com";
        hostAuth.mPort = 443;
        hostAuth.mLogin = "user";
        hostAuth.mCredential = new com.lge.android.emailcommon.provider.Credential(
                1, "oauth", "token", "refresh", 0, "user@example.com");
        // Each call uses a fresh proxy, so every call binds on its own.
        Bundle validated = offMain(() -> new EmailServiceProxy(mApp, EXCHANGE).validate(hostAuth));
        SearchParams params = new SearchParams(12, "invoice");
        // The expected log line "search 3 12 invoice 20 99" shows the mapping: 3 is the account,
        // 12 the mailbox id given to the constructor, invoice the filter, 20 this offset and 99
        // the last argument.
        params.mOffset = 20;
        Bundle searched = offMain(() ->
                new EmailServiceProxy(mApp, EXCHANGE).searchMessages(3, params, 99));
        int renamed = offMain(() ->
                new EmailServiceProxy(mApp, EXCHANGE).renameFolder(3, "p1", "f1", "New"));

        assertEquals(-1, validated.getInt(EmailServiceProxy.VALIDATE_BUNDLE_RESULT_CODE));
        // The service answered no Bundle, so the proxy's default comes back.
        assertEquals(59, searched.getInt("status"));
        assertEquals(7, renamed);
        // offMain returns only after its call finishes, so the three calls reach the stub strictly
        // in this order.
        assertEquals(List.of("validate mail.example.com:443 user token",
                "search 3 12 invoice 20 99", "rename 3 parent p1 folder f1 New"), mCalls);
    }

    @Test
    public void aRequestThatCannotBindIsReportedAsFailed() throws Exception {
        // Binding any intent with this action now fails, so the proxy never gets a binder.
        shadowOf(mApp).declareActionUnbindable(EXCHANGE.getAction());

        // Called straight on the test thread without offMain, because the failed bind leaves
        // nothing to wait for.
        new EmailServiceProxy(mApp, EXCHANGE).sendMailEx(3, 41);

        List<Bundle> reports = EmailProviderStub.readStatusCallbacks();
        assertEquals(1, reports.size());
        Bundle report = reports.get(0);
        assertEquals(EEmailEngineRequest.ENGINE_REQUEST_MAIL_SEND,
                report.getSerializable(EmailServiceStatus.SYNC_RESPONSE));
        // 41 is the message id passed as sendMailEx's second argument, and the report's kind is
        // ENGINE_REQUEST_MAIL_SEND.
        assertEquals(41, report.getLong(EmailServiceStatus.SYNC_MESSAGE_ID));
        assertEquals(EmailServiceStatus.FAIL, report.getInt(EmailServiceStatus.SYNC_RESULT));
        assertEquals(52, report.getInt(EmailServiceStatus.SYNC_ERROR_DETAIL));
        // The stub was never reached, so nothing was logged.
        assertTrue(mCalls.isEmpty());
    }
}
