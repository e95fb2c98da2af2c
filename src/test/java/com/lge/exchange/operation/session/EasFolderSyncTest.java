/*
 * Runs EasFolderSync.doFolderSync on a thread of its own against the server stub and checks its
 * response code, first with the account's stored password and then after that password is
 * replaced. setUp starts a new provisioning process and installs Host, and tearDown resets
 * provisioning state.
 */
package com.lge.exchange.operation.session;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;

import com.lge.android.emailcommon.provider.HostAuth;
import com.lge.android.emailcommon.utility.Utility;
import com.lge.exchange.db.adapt.email.EasAccount;
import com.lge.exchange.jni.data.EasResponseCode;
import com.lge.exchange.provision.ProvisionTestSupport;
import com.lge.exchange.service.EasTestAccount;
import com.lge.exchange.start.Host;
import com.lge.exchange.stub.server.ExchangeServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * An EasOperation completes through EasController, the engine (stand-in) and the Java HTTP stack
 * against the Exchange server stand-in, with the result computed from the server's HTTP status.
 */
@RunWith(RobolectricTestRunner.class)
public class EasFolderSyncTest {
    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        ProvisionTestSupport.newProcess(mApp);
        Host.install();
    }

    @After
    public void tearDown() {
        ProvisionTestSupport.reset();
    }

    private EasResponseCode folderSync(int accountId) throws Exception {
        EasFolderSync op = new EasFolderSync(new EasAccount(accountId));
        // doFolderSync blocks until it has a result, so it runs on a separate thread while the
        // caller waits up to 60 seconds; a timeout surfaces as a TimeoutException from get.
        FutureTask<EasResponseCode> task = new FutureTask<>(() -> op.doFolderSync(false, null));
        new Thread(task, "FolderSync").start();
        return task.get(60, TimeUnit.SECONDS);
    }

    @Test
    public void folderSyncReachesTheServerAndWrongPasswordGivesAuthFail() throws Exception {
        EasTestAccount account = EasTestAccount.create(mApp, null);

        // The last recorded command shows the sync reached the server.
        assertEquals(EasResponseCode.EAS_RESP_SESSION_SUCCESSFUL, folderSync(account.id));
        List<String> commands = ExchangeServerStub.commands();
        assertEquals("FolderSync", commands.get(commands.size() - 1));

        ContentResolver cr = mApp.getContentResolver();
        ContentValues cv = new ContentValues();
        // The replacement password is encrypted the same way as the stored one, and only HostAuth
        // rows whose login is the test e-mail change.
        cv.put("password", Utility.encryptPassword(cr, EasTestAccount.EMAIL, "wrong"));
        cr.update(HostAuth.CONTENT_URI, cv, "login=?", new String[] {EasTestAccount.EMAIL});
        assertEquals(EasResponseCode.EAS_RESP_AUTH_FAIL, folderSync(account.id));
    }
}
