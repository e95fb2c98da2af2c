/*
 * Checks that AccountServiceProxy calls reach the account service and return its answers, with
 * AccountServiceStub recording each call. Host.install and EmailContent.init run first so the
 * account and settings rows can be saved.
 */
package com.lge.android.emailcommon.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.lge.android.emailcommon.provider.Account;
import com.lge.android.emailcommon.provider.AccountSettings;
import com.lge.android.emailcommon.provider.EmailContent;
import com.lge.email.stub.AccountServiceStub;
import com.lge.exchange.start.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.FutureTask;

/** The Exchange side's calls into the e-mail app's account service. */
@RunWith(RobolectricTestRunner.class)
public class AccountServiceProxyTest {
    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        Host.install();
        EmailContent.init();
    }

    private boolean canSync(String email) throws Exception {
        // The proxy call runs on its own thread while this thread idles the main looper. That lets
        // work the call waits for on the main thread, such as Robolectric's service connection
        // callbacks, run; called here directly, it could wait on a looper nobody drains.
        FutureTask<Boolean> task = new FutureTask<>(
                () -> new AccountServiceProxy(mApp).canSyncRoamingArea(email));
        new Thread(task).start();
        while (!task.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return task.get();
    }

    @Test
    public void roamingSyncFollowsTheAccountSetting() throws Exception {
        Account account = new Account();
        account.mEmailAddress = "user@example.com";
        account.save(mApp);
        AccountSettings settings = new AccountSettings();
        settings.mAccountKey = account.mId;
        // With zero in this setting the account syncs only while not roaming: true first, then
        // false once the shadow reports roaming.
        settings.mUsWhenRoaming = 0;
        settings.save(mApp);

        assertTrue(canSync("user@example.com"));
        shadowOf((TelephonyManager) mApp.getSystemService(Context.TELEPHONY_SERVICE))
                .setIsNetworkRoaming(true);
        assertFalse(canSync("user@example.com"));
        // Each canSync reached the service once, so two queries are recorded.
        assertEquals(2, AccountServiceStub.readRoamingQueries().size());
    }

    @Test
    public void deactivationReachesTheService() throws Exception {
        // deactivateAccount returns before the stub records the call, so the loop polls up to 200
        // times, idling the main looper and sleeping 5 ms each round.
        new AccountServiceProxy(mApp).deactivateAccount(new int[] {4, 6});

        for (int i = 0; i < 200 && AccountServiceStub.readDeactivatedAccounts().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertEquals(1, AccountServiceStub.readDeactivatedAccounts().size());
        assertArrayEquals(new int[] {4, 6}, AccountServiceStub.readDeactivatedAccounts().get(0));
    }
}
