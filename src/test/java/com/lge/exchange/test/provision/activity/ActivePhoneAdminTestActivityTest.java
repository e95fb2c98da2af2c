/*
 * Tests ActivePhoneAdminTestActivity, which forwards its "account" extra to an activity started
 * for a result and keeps the answer in ActivityResult under the account name. Robolectric does not
 * link the two activities, so each test takes the forwarded intent from the shadow and hands a
 * result back with receiveResult. The result code decides two things: whether a bundle is stored,
 * and whether a later waiter on ActivityResult.lockMonitor is released.
 */
package com.lge.exchange.test.provision.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.os.Bundle;

import com.lge.exchange.provision.ProvisionTestSupport;
import com.lge.exchange.provision.SecurityPolicy;
import com.lge.exchange.provision.activity.ActivePhoneAdminActivity;
import com.lge.exchange.service.EasTestAccount;
import com.lge.exchange.start.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The test activity drives the admin activation and keeps its result for the account. */
@RunWith(RobolectricTestRunner.class)
public class ActivePhoneAdminTestActivityTest {
    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        // Runs before Host.install, and ProvisionTestSupport.reset in tearDown is its counterpart
        // after each test.
        ProvisionTestSupport.newProcess(mApp);
        Host.install();
    }

    @After
    public void tearDown() {
        ProvisionTestSupport.reset();
    }

    @Test
    public void keepsTheActivationResultUnderTheAccountName() {
        EasTestAccount account = EasTestAccount.create(mApp, "1");
        // With the admin component already active, the admin activity has nothing to ask and
        // finishes during create, which the isFinishing check below relies on.
        shadowOf(mApp.getSystemService(DevicePolicyManager.class))
                .setActiveAdmin(SecurityPolicy.getInstance().getAdminComponent());
        ActivePhoneAdminTestActivity testActivity = Robolectric.buildActivity(
                ActivePhoneAdminTestActivity.class,
                new Intent().putExtra("account", account.system)).create().get();
        ShadowActivity test = shadowOf(testActivity);

        ShadowActivity.IntentForResult forwarded = test.getNextStartedActivityForResult();
        // Resolving through the package manager checks that the forwarded intent reaches
        // ActivePhoneAdminActivity, whatever form of target the intent names.
        assertEquals(ActivePhoneAdminActivity.class.getName(), mApp.getPackageManager()
                .resolveActivity(forwarded.intent, 0).activityInfo.name);
        ActivePhoneAdminActivity adminActivity = Robolectric
                .buildActivity(ActivePhoneAdminActivity.class, new Intent(forwarded.intent)).create().get();
        assertTrue(adminActivity.isFinishing());
        ShadowActivity admin = shadowOf(adminActivity);
        // The admin activity's result code and intent are passed back by hand, since Robolectric
        // does not deliver them to the activity that started it.
        test.receiveResult(forwarded.intent, admin.getResultCode(), admin.getResultIntent());

        assertEquals(Activity.RESULT_OK, admin.getResultCode());
        Bundle result = ActivityResult.getResult(EasTestAccount.EMAIL);
        // The default of true makes a missing key fail just as a stored true value would.
        assertFalse(result.getBoolean("security_update_required", true));
        assertTrue(testActivity.isFinishing());
    }

    @Test
    public void aCancelledActivationKeepsNoResult() {
        Account account = new Account("cancelled@example.com", "com.android.exchange");
        ActivePhoneAdminTestActivity testActivity = Robolectric.buildActivity(
                ActivePhoneAdminTestActivity.class,
                new Intent().putExtra("account", account)).create().get();
        ShadowActivity test = shadowOf(testActivity);
        ShadowActivity.IntentForResult forwarded = test.getNextStartedActivityForResult();

        // A cancelled result is dropped even though its intent carries the flag, so nothing is
        // kept under the account name.
        test.receiveResult(forwarded.intent, Activity.RESULT_CANCELED,
                new Intent().putExtra("security_update_required", false));

        assertNull(ActivityResult.getResult(account.name));
        assertTrue(testActivity.isFinishing());
    }

    @Test
    public void aWaiterComingAfterTheResultIsNotLeftWaiting() throws Exception {
        Account account = new Account("early@example.com", "com.android.exchange");
        ActivePhoneAdminTestActivity testActivity = Robolectric.buildActivity(
                ActivePhoneAdminTestActivity.class,
                new Intent().putExtra("account", account)).create().get();
        ShadowActivity test = shadowOf(testActivity);
        test.receiveResult(test.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("security_update_required", false));

        // The result has already arrived, so lockMonitor has to return at once. The daemon flag
        // keeps a waiter that blocks anyway from holding the JVM open, and join bounds the wait at
        // ten seconds.
        Thread waiter = new Thread(() -> ActivityResult.lockMonitor(account.name));
        waiter.setDaemon(true);
        waiter.start();
        waiter.join(10000);
        assertFalse(waiter.isAlive());
    }
}
