/*
 * Tests the app's manifest receivers for package broadcasts. ManifestBroadcasts delivers each
 * broadcast to the receivers whose whole filter matches. The tests cover contacts data being
 * cleared, the e-mail app's data being cleared or the app removed, the task app being turned off,
 * and the log toggle. Each send() asserts that exactly one receiver matches, so a change in the
 * manifest filters fails here rather than being ignored.
 */
package com.lge.exchange.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.lge.android.emailcommon.provider.Mailbox;
import com.lge.exchange.hidden.LogPreference;
import com.lge.exchange.provision.ProvisionTestSupport;
import com.lge.exchange.provision.SecurityPolicy;
import com.lge.exchange.service.EasTestAccount;
import com.lge.exchange.service.TestProcess;
import com.lge.exchange.start.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The package broadcasts the system sends the app's manifest receivers. */
@RunWith(RobolectricTestRunner.class)
public class PackageReceiversTest {
    /**
     * Vendor form of the package-removed action; the tests send it the same way as the platform
     * actions.
     */
    private static final String LG_REMOVED = "com.lge.broadcast.android.intent.action.PACKAGE_REMOVED";

    private Application mApp;
    private EasTestAccount mAccount;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        TestProcess.start(mApp);
        Host.install();
        mAccount = EasTestAccount.create(mApp, "1");
    }

    /**
     * Builds a package: data URI, which the receivers' data filters need in order to match. The
     * main looper is idled afterwards so that work the receivers post to it also runs.
     */
    private void send(String action, String pkg, boolean dataRemoved) throws Exception {
        Intent intent = new Intent(action, Uri.parse("package:" + pkg));
        if (dataRemoved) {
            intent.putExtra(Intent.EXTRA_DATA_REMOVED, true);
        }
        assertEquals(1, ManifestBroadcasts.send(mApp, intent));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Exchange data counts as cleared only when the app's user data was cleared and no account of
     * the test type is left.
     */
    private boolean exchangeDataCleared() {
        return shadowOf(mApp.getSystemService(ActivityManager.class)).isApplicationUserDataCleared()
                && AccountManager.get(mApp).getAccountsByType(EasTestAccount.TYPE).length == 0;
    }

    @Test
    public void clearedContactsDataMakesTheContactsFolderSyncFromScratch() throws Exception {
        send(Intent.ACTION_PACKAGE_DATA_CLEARED, "com.android.providers.contacts", false);
        try (Cursor c = mApp.getContentResolver().query(Mailbox.CONTENT_URI,
                new String[] {"displayName", "syncKey"}, null, null, null)) {
            while (c.moveToNext()) {
                // Only the Contacts mailbox has its sync key reset to "0"; every other mailbox
                // keeps "1". The failure message is the mailbox name.
                assertEquals(c.getString(0), c.getString(0).equals("Contacts") ? "0" : "1",
                        c.getString(1));
            }
        }
        assertFalse(exchangeDataCleared());
    }

    @Test
    public void clearedEmailDataClearsExchangeData() throws Exception {
        send(Intent.ACTION_PACKAGE_DATA_CLEARED, "com.lge.email", false);
        assertTrue(exchangeDataCleared());
    }

    @Test
    public void clearedEmailDataDeletesThePolicyRows() throws Exception {
        shadowOf(mApp.getSystemService(DevicePolicyManager.class))
                .setActiveAdmin(SecurityPolicy.getInstance().getAdminComponent());
        // The admin has to be active here so that provisioning writes a row that the clearing can
        // then delete.
        ProvisionTestSupport.provision(mAccount.id, EasTestAccount.EMAIL, ProvisionTestSupport.policy(4, 1, 1), "key-1");
        assertNotNull(ProvisionTestSupport.row(mAccount.id));
        send(Intent.ACTION_PACKAGE_DATA_CLEARED, "com.lge.email", false);
        assertNull(ProvisionTestSupport.row(mAccount.id));
    }

    @Test
    public void removingTheEmailAppClearsExchangeDataOnlyWithItsData() throws Exception {
        // Without EXTRA_DATA_REMOVED the removal is taken as an update and nothing is cleared;
        // with the extra set, it is.
        send(LG_REMOVED, "com.lge.email", false);
        assertFalse(exchangeDataCleared());
        send(LG_REMOVED, "com.lge.email", true);
        assertTrue(exchangeDataCleared());
    }

    @Test
    public void disablingTheTaskAppTurnsTaskSyncOff() throws Exception {
        // The task app comes with the host (Host.install).
        send(Intent.ACTION_PACKAGE_CHANGED, "com.lge.task", false);
        // While the task app is enabled the receiver leaves syncable at 2; disabling the app sets
        // it to 0.
        assertEquals(2, ContentResolver.getIsSyncable(mAccount.system, "com.lge.task"));

        mApp.getPackageManager().setApplicationEnabledSetting("com.lge.task",
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER, 0);
        send(Intent.ACTION_PACKAGE_CHANGED, "com.lge.task", false);
        assertEquals(0, ContentResolver.getIsSyncable(mAccount.system, "com.lge.task"));
    }

    @Test
    public void theLogToggleIsOnlyForUsTmoUserBuilds() throws Exception {
        boolean before = LogPreference.loadPreference();
        assertEquals(1, ManifestBroadcasts.send(mApp,
                new Intent("com.lge.email.intent.action.TOGGLE_LOG")));
        // The preference is unchanged after the toggle, because this build does not meet the
        // toggle's condition.
        assertEquals(before, LogPreference.loadPreference());
    }
}
