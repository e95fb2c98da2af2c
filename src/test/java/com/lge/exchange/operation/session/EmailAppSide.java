package com.lge.exchange.operation.session;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.lge.android.emailcommon.provider.EmailContent;
import com.lge.android.emailcommon.provider.HostAuth;
import com.lge.android.emailcommon.service.EmailServiceProxy;
import com.lge.android.emailcommon.utility.Utility;
import com.lge.email.stub.EmailProviderStub;
import com.lge.emailcommon.data.EEmailEngineRequest;
import com.lge.exchange.provision.ProvisionTestSupport;
import com.lge.exchange.service.EasTestAccount;
import com.lge.exchange.service.EmailSyncAdapterService;
import com.lge.exchange.start.Host;
import com.lge.exchange.stub.server.ExchangeServerStub;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

/**
 * The e-mail app's side of the binder tests: a new process with the hosts' stand-ins, one account
 * on the server stand-in, the Exchange service bound by its action, and the proxy calls made off
 * the main thread while the main looper delivers the bind.
 */
final class EmailAppSide {
    /** Error detail of a success. */
    static final int OK = -1;
    static final Intent EXCHANGE =
            new Intent("com.android.email.EXCHANGE_INTENT").setPackage("com.lge.exchange");

    final Application app = RuntimeEnvironment.getApplication();
    final EasTestAccount account;

    EmailAppSide() {
        ProvisionTestSupport.newProcess(app);
        Host.install();
        account = EasTestAccount.create(app, "1");
        EmailSyncAdapterService service =
                Robolectric.buildService(EmailSyncAdapterService.class, EXCHANGE).create().get();
        // As on a device, unbinding does not report a disconnect (which the proxy takes as failure).
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(EXCHANGE,
                new ComponentName(app, EmailSyncAdapterService.class), service.onBind(EXCHANGE));
    }

    /** Lets held server answers go and drops this process's provisioning state. */
    void close() {
        ExchangeServerStub.release();
        ProvisionTestSupport.reset();
    }

    EmailServiceProxy proxy() {
        return new EmailServiceProxy(app, EXCHANGE);
    }

    /** Runs a proxy call on another thread, as the e-mail app does, and returns its result. */
    <T> T call(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        await(task::isDone);
        return task.get();
    }

    /** Waits up to 30 s for done, while the main looper runs. */
    void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The n-th (from 0) status the e-mail app's provider got for request. */
    Bundle status(EEmailEngineRequest request, int n) throws InterruptedException {
        List<Bundle> found = new ArrayList<>();
        await(() -> {
            found.clear();
            for (Bundle b : EmailProviderStub.readStatusCallbacks()) {
                if (b.getSerializable("response") == request) {
                    found.add(b);
                }
            }
            return found.size() > n;
        });
        return found.get(n);
    }

    /** The error detail of a status report, OK for a success. */
    static int outcome(Bundle status) {
        return status.getInt("result") == 0 ? OK : status.getInt("error_detail");
    }

    static String lastCommand() {
        List<String> commands = ExchangeServerStub.commands();
        return commands.isEmpty() ? null : commands.get(commands.size() - 1);
    }

    void wrongPassword() {
        ContentValues cv = new ContentValues();
        cv.put("password", Utility.encryptPassword(app.getContentResolver(), EasTestAccount.EMAIL,
                "wrong"));
        app.getContentResolver().update(HostAuth.CONTENT_URI, cv, null, null);
    }

    /** A message of the account in mailbox, with the given server id and values. */
    long message(int mailbox, String serverId, ContentValues values) {
        values.put("syncServerId", serverId);
        values.put("mailboxKey", mailbox);
        values.put("accountKey", account.id);
        return ContentUris.parseId(app.getContentResolver().insert(
                EmailContent.Message.CONTENT_URI, values));
    }

    long attachment(long message, String name, String location, int fileType, byte[] content) {
        ContentValues cv = new ContentValues();
        cv.put("fileName", name);
        cv.put("mimeType", "application/octet-stream");
        cv.put("size", content == null ? 10 : content.length);
        cv.put("messageKey", message);
        cv.put("location", location);
        cv.put("accountKey", account.id);
        cv.put("filetype", fileType);
        cv.put("content_bytes", content);
        return ContentUris.parseId(app.getContentResolver().insert(
                EmailContent.Attachment.CONTENT_URI, cv));
    }
}
