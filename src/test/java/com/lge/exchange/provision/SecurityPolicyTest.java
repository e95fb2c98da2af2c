/*
 * Tests how an Exchange account's security policy moves through provisioning, and checks this
 * against the shadowed DevicePolicyManager and LGMDMManager. Each test starts a fresh process
 * through ProvisionTestSupport, installs the host and creates one test account, and reset() runs
 * after each test. The helpers store a policy row through provision(), bind the sync adapter
 * service to call updateSecurity(), and simulate server responses with push(). The assertions then
 * read the policy row as a state and policy-key pair, the admin's enforced settings, and the
 * Provision commands the server stub received. Most tests make the app's admin component active
 * first, because with no active admin nothing is applied.
 */
package com.lge.exchange.provision;

import static com.lge.exchange.provision.ProvisionTestSupport.account;
import static com.lge.exchange.provision.ProvisionTestSupport.nextCommand;
import static com.lge.exchange.provision.ProvisionTestSupport.policy;
import static com.lge.exchange.provision.ProvisionTestSupport.provision;
import static com.lge.exchange.provision.ProvisionTestSupport.push;
import static com.lge.exchange.provision.ProvisionTestSupport.row;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.os.Looper;

import com.lge.android.emailcommon.provider.HostAuth;
import com.lge.android.emailcommon.service.IEmailService;
import com.lge.exchange.R;
import com.lge.exchange.jni.JavaMethodCaller;
import com.lge.exchange.jni.data.EasResponseCode;
import com.lge.exchange.service.EasTestAccount;
import com.lge.exchange.service.EmailSyncAdapterService;
import com.lge.exchange.start.Host;
import com.lge.exchange.stub.server.ExchangeServerStub;
import com.lge.mdm.LGMDMManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Provisioning rounds, enforcing the strongest policy, and remote wipes. */
@RunWith(RobolectricTestRunner.class)
public class SecurityPolicyTest {
    /**
     * Address of the single test account; it is passed to every provisioning call made for
     * mAccount.
     */
    private static final String EMAIL = EasTestAccount.EMAIL;

    private Application mApp;
    private DevicePolicyManager mDpm;
    private ComponentName mAdmin;
    private EasTestAccount mAccount;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        ProvisionTestSupport.newProcess(mApp);
        Host.install();
        mAccount = EasTestAccount.create(mApp, "1");
        mDpm = mApp.getSystemService(DevicePolicyManager.class);
        // The admin component the shadowed DevicePolicyManager is told is active, and that its
        // getters are queried for.
        mAdmin = SecurityPolicy.getInstance().getAdminComponent();
    }

    @After
    public void tearDown() {
        ProvisionTestSupport.reset();
    }

    /**
     * Creates the sync adapter service in Robolectric and wraps its binder as IEmailService, so
     * that the tests call updateSecurity() as the e-mail app would. The intent action has to be
     * the one the service's onBind() is given.
     */
    private static IEmailService bind() {
        Intent intent = new Intent("com.android.email.EXCHANGE_INTENT");
        return IEmailService.Stub.asInterface(Robolectric
                .buildService(EmailSyncAdapterService.class, intent).create().get().onBind(intent));
    }

    @Test
    public void provisioningRoundStoresPolicyThenAppliesRelaxedChangeAndCompletes() throws Exception {
        shadowOf(mDpm).setActiveAdmin(mAdmin);
        SecurityPolicy sp = SecurityPolicy.getInstance();

        // The account's first policy is stored and waits for the e-mail app to apply it.
        provision(mAccount.id, EMAIL, policy(6, 0, 0), "key-1");
        // The row holds state "0" and the first key, so the policy is only stored, with nothing
        // enforced yet.
        assertArrayEquals(new String[] { "0", "key-1" }, row(mAccount.id));
        assertFalse(sp.isProvisionCompleted(mAccount.id));
        assertFalse(mDpm.getCameraDisabled(mAdmin));

        // A relaxed policy from the server is applied at once and provisioning is completed.
        int before = ExchangeServerStub.commands().size();
        // Going from policy(6,0,0) to policy(4,1,0) counts as a relaxation. The asserts show the
        // first argument becoming a minimum length of 4 and quality becoming NUMERIC, with the
        // camera still allowed.
        provision(mAccount.id, EMAIL, policy(4, 1, 0), "key-2");
        assertEquals(4, mDpm.getPasswordMinimumLength(mAdmin));
        assertEquals(DevicePolicyManager.PASSWORD_QUALITY_NUMERIC, mDpm.getPasswordQuality(mAdmin));
        assertFalse(mDpm.getCameraDisabled(mAdmin));
        assertFalse(LGMDMManager.getInstance().getAllowWifi(null));
        // State "2" with the new key, together with one Provision command sent to the stub, marks
        // the round as complete.
        assertArrayEquals(new String[] { "2", "key-2" }, row(mAccount.id));
        assertEquals("Provision", nextCommand(before));
        assertTrue(sp.isProvisionCompleted(mAccount.id));
    }

    @Test
    public void restrictedChangeOrInactiveAdminWaitsForTheUser() {
        SecurityPolicy sp = SecurityPolicy.getInstance();
        // No admin has been activated yet in this test, so this first policy can only be stored.
        provision(mAccount.id, EMAIL, policy(4, 1, 1), "key-1");

        // Without an active admin a changed policy stays pending.
        provision(mAccount.id, EMAIL, policy(4, 1, 1), "key-2");
        // The row still has key-1, so a change that arrives without an active admin does not even
        // replace the stored key.
        assertArrayEquals(new String[] { "0", "key-1" }, row(mAccount.id));
        assertFalse(sp.isProvisionCompleted(mAccount.id));

        // A stricter policy is stored but not applied.
        shadowOf(mDpm).setActiveAdmin(mAdmin);
        provision(mAccount.id, EMAIL, policy(8, 0, 1), "key-3");
        // The stricter policy replaces the key but keeps state "0", and the admin's minimum length
        // stays at its default of 0.
        assertArrayEquals(new String[] { "0", "key-3" }, row(mAccount.id));
        assertEquals(0, mDpm.getPasswordMinimumLength(mAdmin));
        assertFalse(mDpm.getCameraDisabled(mAdmin));
    }

    @Test
    public void updateSecurityEnforcesStrongestPolicyAndReportsUserSteps() throws Exception {
        shadowOf(mDpm).setActiveAdmin(mAdmin);
        // A second account lets the test check that updateSecurity() enforces the stronger of the
        // two stored policies.
        int second = account("second@example.test");
        provision(mAccount.id, EMAIL, policy(6, 1, 0), "key-1");
        provision(second, "second@example.test", policy(8, 0, 1), "key-2");
        IEmailService service = bind();

        // Only the first account's policy (length 6, camera allowed) is stored as stricter at this
        // point, so that is what gets enforced.
        service.updateSecurity(mAccount.id);
        assertEquals(6, mDpm.getPasswordMinimumLength(mAdmin));
        assertFalse(mDpm.getCameraDisabled(mAdmin));

        // Applying the second account's policy raises the length to 8 and disables the camera. The
        // returned Bundle lists the steps the user still has to take; here only entering a
        // passcode.
        Bundle steps = service.updateSecurity(second);
        assertEquals(8, mDpm.getPasswordMinimumLength(mAdmin));
        assertTrue(mDpm.getCameraDisabled(mAdmin));
        assertFalse(LGMDMManager.getInstance().getAllowWifi(null));
        assertTrue(steps.getBoolean("input_passcode"));
        assertFalse(steps.getBoolean("consumer_email"));
        assertFalse(steps.getBoolean("device_encryption"));
        assertFalse(steps.getBoolean("sd_card_encryption"));
        // State "1" means applied but waiting for the user's password, since a password that meets
        // the policy is not yet set.
        assertArrayEquals(new String[] { "1", "key-2" }, row(second));

        // Once the user has set a sufficient password the next check completes provisioning.
        SecurityPolicy sp = SecurityPolicy.getInstance();
        assertFalse(sp.isProvisionCompleted(second));
        shadowOf(mDpm).setActivePasswordSufficient(true);
        int before = ExchangeServerStub.commands().size();
        // When the shadow reports the active password as sufficient, isProvisionCompleted() moves
        // the row to "2" and sends the Provision command itself.
        assertTrue(sp.isProvisionCompleted(second));
        assertArrayEquals(new String[] { "2", "key-2" }, row(second));
        assertEquals("Provision", nextCommand(before));
    }

    @Test
    public void updateSecurityAsksToRemoveOtherEmailAccountsThePolicyForbids() throws Exception {
        shadowOf(mDpm).setActiveAdmin(mAdmin);
        ContentValues imap = new ContentValues();
        imap.put("protocol", "imap");
        // A HostAuth row with protocol imap stands for a non-Exchange e-mail account that the
        // policy forbids.
        mApp.getContentResolver().insert(HostAuth.CONTENT_URI, imap);
        EasProvisionData data = new EasProvisionData();
        data.getEasPolicy().devicePasswordEnabled = 0;
        data.getEasPolicy().allowConsumerEmail = 0;
        data.getEasPolicy().allowPopImapEmail = 0;
        // Password is off and consumer and POP/IMAP mail are disallowed, so the only step left for
        // the user is removing the other account.
        provision(mAccount.id, EMAIL, data, "key-1");

        Bundle steps = bind().updateSecurity(mAccount.id);
        assertTrue(steps.getBoolean("consumer_email"));
        assertFalse(steps.getBoolean("input_passcode"));
        assertFalse(LGMDMManager.getInstance().getAllowPOPIMAPEmail(null));
    }

    @Test
    public void remoteWipeWipesDeviceWhileAccountOnlyWipeDropsPendingPolicy() {
        SecurityPolicy sp = SecurityPolicy.getInstance();
        // Calling checkCompliance() straight from the engine side leaves a pending policy for the
        // account, without going through provision().
        JavaMethodCaller.getInstance().checkCompliance(policy(6, 1, 1), EMAIL);
        assertFalse(sp.isProvisionCompleted(mAccount.id));

        // An account-only wipe deletes the pending row and counts as completed, but does not wipe
        // the device.
        push(EasResponseCode.EAS_RESP_ACCOUNT_ONLY_WIPE, mAccount.id, null);
        assertTrue(sp.isProvisionCompleted(mAccount.id));
        assertNull(row(mAccount.id));
        assertEquals(0, shadowOf(mDpm).getWipeCalledTimes());

        // A device-wipe response is the only one that reaches DevicePolicyManager's wipe.
        push(EasResponseCode.EAS_RESP_DEV_WIPED, mAccount.id, null);
        assertEquals(1, shadowOf(mDpm).getWipeCalledTimes());
    }

    @Test
    public void inactivityLockIsAppliedInMilliseconds() throws Exception {
        shadowOf(mDpm).setActiveAdmin(mAdmin);
        EasProvisionData data = policy(4, 1, 1);
        // The policy gives the inactivity lock in seconds; 300 s must become 300 × 1000 = 300000
        // ms in the admin.
        data.getEasPolicy().maxInactivityTimeDeviceLock = 300;
        provision(mAccount.id, EMAIL, data, "key-1");
        bind().updateSecurity(mAccount.id);
        assertEquals(300000L, mDpm.getMaximumTimeToLock(mAdmin));
    }

    @Test
    public void fullStorageShowsTheLowStorageToast() {
        shadowOf(mDpm).setActiveAdmin(mAdmin);
        provision(mAccount.id, EMAIL, policy(6, 1, 1), "key-1");
        // The storage fills up: the policy database grows no more, and a longer key needs a page.
        SQLiteDatabase db = ReflectionHelpers.getField(
                ReflectionHelpers.getField(SecurityPolicy.getInstance(), "mDb"), "mDb");
        // SQLite rounds a maximum size up to whole pages, so 1 byte freezes the file at its
        // current page count.
        db.setMaximumSize(1);
        try {
            // An 8192-character key does not fit in the existing pages, so writing it makes SQLite
            // report that the storage is full.
            provision(mAccount.id, EMAIL, policy(6, 1, 1), "k".repeat(8192));
        } catch (SQLiteException e) {
            // EasPolicyAdapt then ends the transaction that SQLite has already rolled back.
        }
        // The toast is posted to the main looper, so it only exists after the looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(mApp.getString(R.string.sp_insufficient_memory_NORMAL), ShadowToast.getTextOfLatestToast());
    }
}
