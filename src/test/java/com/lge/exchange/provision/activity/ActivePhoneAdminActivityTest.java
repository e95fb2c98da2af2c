/*
 * Tests the activity that asks the user to activate the app's device admin for an account. The
 * activity is started with the account in the intent, and in onCreate it launches the system's
 * add-device-admin screen for result. The answer it gets back decides its own result code and its
 * security_update_required extra. The test runs the activity twice, once declined and once
 * accepted, against the same stored policy.
 */
package com.lge.exchange.provision.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;

import com.lge.exchange.R;
import com.lge.exchange.provision.ProvisionTestSupport;
import com.lge.exchange.provision.SecurityPolicy;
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

/** Device admin activation for an account. */
@RunWith(RobolectricTestRunner.class)
public class ActivePhoneAdminActivityTest {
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

    /**
     * Builds the activity with the action and the account extra it reads, and runs only create(),
     * which is where the admin request is launched.
     */
    private ActivePhoneAdminActivity start(EasTestAccount account) {
        Intent intent = new Intent("com.lge.exchange.action.ACTIVE_SECURITY_POLICIES")
                .putExtra("account", account.system);
        return Robolectric.buildActivity(ActivePhoneAdminActivity.class, intent).create().get();
    }

    @Test
    public void asksForDeviceAdminAndReturnsWhetherSecurityUpdateIsRequired() {
        EasTestAccount account = EasTestAccount.create(mApp, "1");
        // A stored policy has to exist for the accepted case to report that an update is required.
        ProvisionTestSupport.provision(account.id, EasTestAccount.EMAIL,
                ProvisionTestSupport.policy(6, 0, 1), "key-1");
        ComponentName admin = SecurityPolicy.getInstance().getAdminComponent();

        // Declined: cancelled, and no update is reported.
        ShadowActivity declined = shadowOf(start(account));
        ShadowActivity.IntentForResult request = declined.getNextStartedActivityForResult();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.intent.getAction());
        // The request names the app's admin component and explains it with the admininfo string,
        // formatted with the account address.
        assertEquals(admin, request.intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        assertEquals(mApp.getString(R.string.admininfo, EasTestAccount.EMAIL),
                request.intent.getStringExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION));
        declined.receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals(Activity.RESULT_CANCELED, declined.getResultCode());
        // The default given here is true, so a false result proves the activity set the extra
        // explicitly.
        assertFalse(declined.getResultIntent().getBooleanExtra("security_update_required", true));

        // Activated: the stored policy is stricter than none, so the e-mail app must apply it.
        ActivePhoneAdminActivity activity = start(account);
        ShadowActivity accepted = shadowOf(activity);
        request = accepted.getNextStartedActivityForResult();
        // The admin has to be active before the result arrives, since the activity checks it when
        // it handles RESULT_OK.
        shadowOf(mApp.getSystemService(DevicePolicyManager.class)).setActiveAdmin(admin);
        accepted.receiveResult(request.intent, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, accepted.getResultCode());
        assertTrue(accepted.getResultIntent().getBooleanExtra("security_update_required", false));
    }
}
