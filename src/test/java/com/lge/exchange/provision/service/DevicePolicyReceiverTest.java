/*
 * Tests the device admin receiver when the user turns the admin off. Two accounts get the same
 * policy, and one of them is also registered in the mdmPolicy table. The system's order is
 * simulated: an ordered disable-requested broadcast whose result extras carry the warning, then a
 * disabled broadcast. Deactivation runs off the main thread and is reported through
 * AccountServiceStub, so the test polls for it.
 */
package com.lge.exchange.provision.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.admin.DeviceAdminReceiver;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.lge.android.emailcommon.provider.EmailContent;
import com.lge.email.stub.AccountServiceStub;
import com.lge.exchange.provision.ProvisionTestSupport;
import com.lge.exchange.provision.SecurityPolicy;
import com.lge.exchange.service.EasTestAccount;
import com.lge.exchange.start.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Turning off the device admin deactivates the accounts that rely on it. */
@RunWith(RobolectricTestRunner.class)
public class DevicePolicyReceiverTest {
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

    @Test
    public void disablingAdminDeactivatesAccountsWithNonMdmPolicies() throws Exception {
        EasTestAccount account = EasTestAccount.create(mApp, "1");
        // This second account is added to the mdmPolicy table below, which keeps it from being
        // deactivated.
        int mdm = ProvisionTestSupport.account("mdm@example.test");
        ContentValues cv = new ContentValues();
        cv.put("AccountKey", mdm);
        mApp.getContentResolver().insert(Uri.parse(EmailContent.CONTENT_URI + "/mdmPolicy"), cv);
        ProvisionTestSupport.provision(account.id, EasTestAccount.EMAIL,
                ProvisionTestSupport.policy(4, 1, 1), "key-1");
        ProvisionTestSupport.provision(mdm, "mdm@example.test",
                ProvisionTestSupport.policy(4, 1, 1), "key-2");
        ComponentName admin = SecurityPolicy.getInstance().getAdminComponent();

        // The system asks for the warning first, then reports the admin disabled.
        final CharSequence[] warning = new CharSequence[1];
        // An ordered broadcast with a final receiver lets the test read the warning that the admin
        // receiver writes into the result extras.
        mApp.sendOrderedBroadcast(
                new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLE_REQUESTED).setComponent(admin),
                null, new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        warning[0] = getResultExtras(true)
                                .getCharSequence(DeviceAdminReceiver.EXTRA_DISABLE_WARNING);
                    }
                }, null, Activity.RESULT_OK, null, null);
        // The broadcasts and the final receiver run on the main looper, so nothing is received
        // until it is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(mApp.getString(com.lge.exchange.R.string.sp_deactivate_device_account_NORMAL),
                warning[0]);
        mApp.sendBroadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED)
                .setComponent(admin));
        shadowOf(Looper.getMainLooper()).idle();

        List<int[]> deactivated = AccountServiceStub.readDeactivatedAccounts();
        // Deactivation finishes on another thread. The loop polls up to 250 × 20 ms = 5 s and
        // idles the looper each time in case results are posted back.
        for (int i = 0; i < 250 && deactivated.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            deactivated = AccountServiceStub.readDeactivatedAccounts();
        }
        assertEquals(1, deactivated.size());
        // The list has exactly one entry, and it names only the non-MDM account's id.
        assertArrayEquals(new int[] { account.id }, deactivated.get(0));

        // A disable the user did not ask for first deactivates nothing.
        mApp.sendBroadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED)
                .setComponent(admin));
        shadowOf(Looper.getMainLooper()).idle();
        // The wait gives a wrongly started deactivation time to show up before the count is
        // checked again.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, AccountServiceStub.readDeactivatedAccounts().size());
    }
}
