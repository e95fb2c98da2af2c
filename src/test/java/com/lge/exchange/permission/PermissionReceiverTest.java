/*
 * Starts the Exchange services the way the platform does, by creating ExchangeProvider, and
 * follows a contacts permission request through PermissionReceiver and NoticeUIActivity to a
 * resumed contacts sync. setUp waits for the receiver to be registered, because the provider
 * starts the services on its own thread, and tearDown stops the services for the test account. The
 * test idles the main looper by hand at each step, since the request broadcast and the activity
 * start wait on it.
 */
package com.lge.exchange.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.IContentService;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.ContactsContract;

import com.lge.android.emailcommon.provider.EmailContent;
import com.lge.exchange.context.EasContext;
import com.lge.exchange.providers.ExchangeProvider;
import com.lge.exchange.service.EasTestAccount;
import com.lge.exchange.service.ServiceStarter;
import com.lge.exchange.settings.UiSettingsAgent;
import com.lge.exchange.start.Host;
import com.lge.support.noticeui.NoticeUIActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowServiceManager;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PermissionReceiverTest {
    private Application mApp;
    private EasTestAccount mAccount;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        EasContext.setContext(mApp);
        Host.install();
        // The platform's content service, which takes the sync-settings listener of the start.
        ShadowServiceManager.addBinderService("content", IContentService.class,
                new IContentService.Default());
        EmailContent.init();
        mAccount = EasTestAccount.create(mApp, "1");
        // The system creates ExchangeProvider at process start; it starts the services, with
        // PermissionReceiver, on a thread of its own.
        Robolectric.buildContentProvider(ExchangeProvider.class).create();
        // Polls up to 250 times, 20 ms apart; setUp goes on even if the receiver never appears,
        // and the later assertions then fail.
        for (int i = 0; i < 250 && !receiverRegistered(); i++) {
            Thread.sleep(20);
        }
    }

    private boolean receiverRegistered() {
        // Matches by the receiver's class, because the instance is created during the service
        // start.
        for (ShadowApplication.Wrapper w : shadowOf(mApp).getRegisteredReceivers()) {
            if (w.broadcastReceiver instanceof PermissionReceiver) {
                return true;
            }
        }
        return false;
    }

    @After
    public void tearDown() {
        // Stops the services ExchangeProvider started for this account.
        ServiceStarter.stopServices(mApp, mAccount.id);
    }

    /**
     * A contacts sync without the contacts permissions: the request broadcast reaches
     * PermissionReceiver, which opens the notice UI; once the user grants them, the follow-up
     * broadcast turns contact sync on for the account and requests a contacts sync.
     */
    @Test
    public void grantedContactsRequestResumesContactsSync() throws Exception {
        PermissionManager.requestPermissionIfNeeded(EasTestAccount.EMAIL,
                PermissionManager.REQUEST_CODE_SYNC_CONTACTS);
        // Idling the main looper delivers the request broadcast, and PermissionReceiver then
        // starts the notice activity.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(mApp).getNextStartedActivity();
        assertEquals(NoticeUIActivity.class.getName(), started.getComponent().getClassName());

        ActivityController<NoticeUIActivity> notice =
                Robolectric.buildActivity(NoticeUIActivity.class, started).setup();
        String[] asked = shadowOf(notice.get()).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(PermissionManager.getPermissionsByRequestCode(
                PermissionManager.REQUEST_CODE_SYNC_CONTACTS), asked);

        shadowOf(mApp).grantPermissions(asked);
        // Three PERMISSION_GRANTED results are passed for the asked permissions, after the
        // application itself was granted them.
        notice.get().onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // The activity goes through pause and resume before it is expected to be finishing.
        notice.pause().resume();
        assertTrue(notice.get().isFinishing());

        // The receiver's worker waits 100 ms on its own looper before it acts.
        for (int i = 0; i < 100 && ShadowContentResolver.getStatus(mAccount.system,
                ContactsContract.AUTHORITY, true).syncRequests == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        ShadowContentResolver.Status status =
                ShadowContentResolver.getStatus(mAccount.system, ContactsContract.AUTHORITY);
        // Exactly one sync request, marked force, and contact auto-sync is now on in the account's
        // UI settings.
        assertEquals(1, status.syncRequests);
        assertTrue(status.syncExtras.getBoolean("force"));
        assertTrue(UiSettingsAgent.getInstance().getUiSettings(mAccount.id).autoSyncContact);
    }
}
