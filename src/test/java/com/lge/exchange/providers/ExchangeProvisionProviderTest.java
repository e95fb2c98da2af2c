/*
 * Checks that the provisioning provider serves a stored policy row to other apps and refuses any
 * change. The test provisions one account through the engine callback path, then reads the row
 * through the EasPolicy URI. Inserts, deletes and unknown paths must fail. fails turns the
 * expected exceptions into a boolean.
 */
package com.lge.exchange.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.lge.exchange.provision.ProvisionTestSupport;
import com.lge.exchange.service.EasTestAccount;
import com.lge.exchange.start.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Stored policies read by other apps through the provisioning provider, and only read. */
@RunWith(RobolectricTestRunner.class)
public class ExchangeProvisionProviderTest {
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
    public void servesStoredPoliciesForReadingOnly() {
        EasTestAccount account = EasTestAccount.create(mApp, "1");
        // Provisions a minimum password length of 6, camera 0 and Wi-Fi 1, under the key "key-1".
        ProvisionTestSupport.provision(account.id, EasTestAccount.EMAIL,
                ProvisionTestSupport.policy(6, 0, 1), "key-1");
        ContentResolver cr = mApp.getContentResolver();

        try (Cursor c = cr.query(ProvisionTestSupport.POLICIES,
                new String[] { "accountId", "minDevicePasswordLength", "allowCamera", "allowBluetooth" },
                "mdmAccount=?", new String[] { "0" }, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(account.id, c.getInt(0));
            assertEquals(6, c.getInt(1));
            assertEquals(0, c.getInt(2));
            // Not sent by the server: stored with its default.
            assertEquals(2, c.getInt(3));
        }

        assertTrue(fails(() -> cr.insert(ProvisionTestSupport.POLICIES, new ContentValues())));
        assertTrue(fails(() -> cr.delete(ProvisionTestSupport.POLICIES, null, null)));
        // A path other than EasPolicy is refused.
        assertTrue(fails(() -> cr.query(Uri.parse("content://com.lge.exchange.provision.provider/Other"),
                null, null, null, null)));
    }

    /**
     * True only when the call throws UnsupportedOperationException or IllegalArgumentException.
     * Any other exception propagates and fails the test.
     */
    private static boolean fails(Runnable r) {
        try {
            r.run();
            return false;
        } catch (UnsupportedOperationException | IllegalArgumentException expected) {
            return true;
        }
    }
}
