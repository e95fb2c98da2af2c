/*
 * Checks how ServiceStarter's set of services, receivers and observers starts and stops. It also
 * checks how account settings, sync settings, connectivity and background-data changes turn into
 * engine events. Each test starts from TestProcess.start, Host.install and one account with sync
 * key "1", and tearDown stops the set for that account. Started and stopped service intents are
 * read from the shadow Application's queues. Engine events are counted through QueuedEvents before
 * and after a change, so each assertion is about the difference rather than an absolute count.
 */
package com.lge.exchange.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.INetworkPolicyListener;
import android.net.INetworkPolicyManager;
import android.net.NetworkInfo;
import android.net.NetworkPolicyManager;
import android.os.Looper;

import com.lge.android.emailcommon.provider.Account;
import com.lge.android.emailcommon.provider.AccountSettings;
import com.lge.android.emailcommon.provider.EmailContent;
import com.lge.exchange.jni.data.EASEventType;
import com.lge.exchange.jni.data.EASRequestCode;
import com.lge.exchange.observer.AccountSettingsObserver;
import com.lge.exchange.permission.PermissionReceiver;
import com.lge.exchange.providers.ExchangeProvider;
import com.lge.exchange.receiver.BackgroundDataListener;
import com.lge.exchange.receiver.NetworkStatusReceiver;
import com.lge.exchange.start.Host;
import com.lge.exchange.stub.sync.ContentServiceStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** The service set ServiceStarter keeps, and the changes its listeners carry to the engine. */
@RunWith(RobolectricTestRunner.class)
public class ServiceSetTest {
    /**
     * The engine event type and request code under which a sync schedule update is queued; several
     * tests count these.
     */
    private static final EASEventType SVC = EASEventType.ANDROID_EVENT_REQUEST_EAS_SVC;
    private static final EASRequestCode SCHEDULE = EASRequestCode.EAS_REQ_UPDATE_SYNCSCHEDULE;

    private Application mApp;
    private EasTestAccount mAccount;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        TestProcess.start(mApp);
        Host.install();
        // Sync key "1" puts the account past its first folder sync.
        mAccount = EasTestAccount.create(mApp, "1");
    }

    @After
    public void tearDown() {
        // Stops the set even when a test failed before reaching its own stop.
        ServiceStarter.stopServices(mApp, mAccount.id);
    }

    /**
     * Polls up to 250 times at 20 ms, about five seconds, for a started service intent, then takes
     * it from the queue; returns null if none came in time.
     */
    private Intent awaitStartedService() throws InterruptedException {
        for (int i = 0; i < 250 && shadowOf(mApp).peekNextStartedService() == null; i++) {
            Thread.sleep(20);
        }
        return shadowOf(mApp).getNextStartedService();
    }

    /**
     * Discards every queued started service intent, so later reads see only what the next change
     * causes.
     */
    private void drainStartedServices() {
        while (shadowOf(mApp).getNextStartedService() != null) {
        }
    }

    /**
     * True when a receiver of the given class is registered with a filter that holds the action;
     * the instance check also matches subclasses.
     */
    private boolean registered(Class<?> receiver, String action) {
        for (ShadowApplication.Wrapper w : shadowOf(mApp).getRegisteredReceivers()) {
            if (receiver.isInstance(w.broadcastReceiver) && w.intentFilter.hasAction(action)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs the main looper's pending tasks, which is where Robolectric delivers the sent
     * broadcasts.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void processStartStartsTheSetOnceAndTheLastAccountsCleanupStopsIt() throws Exception {
        // The system creates ExchangeProvider when the process starts; it starts the set on a thread.
        Robolectric.buildContentProvider(ExchangeProvider.class).create();
        // The start runs on a thread named ServiceStarterThread; joining it for up to five seconds
        // lets the checks below see its result.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if ("ServiceStarterThread".equals(t.getName())) {
                t.join(5000);
            }
        }
        Intent started = shadowOf(mApp).getNextStartedService();
        assertEquals(EasManagerService.class.getName(), started.getComponent().getClassName());
        assertEquals("com.lge.exchange.action.StartEasManagerService", started.getAction());
        assertTrue(registered(NetworkStatusReceiver.class, ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(registered(PermissionReceiver.class, "com.lge.exchange.permission.requestPermission"));
        assertTrue(shadowOf(mApp.getContentResolver()).getContentObservers(AccountSettings.CONTENT_URI)
                .contains(AccountSettingsObserver.getInstance()));

        // A second start must queue no new service, so the set is started once.
        ServiceStarter.startServices(mApp, true);
        assertNull(shadowOf(mApp).getNextStartedService());

        // Stopping for the account queues a timer intent of type NONE and stops EasManagerService.
        // It also unregisters the connectivity receiver and removes every AccountSettings
        // observer.
        ServiceStarter.stopServices(mApp, mAccount.id);
        assertEquals(TimerUtil.TIMER_TYPE_NONE,
                shadowOf(mApp).getNextStartedService().getIntExtra(TimerUtil.EXTRA_TIMER_TYPE, -1));
        assertEquals(EasManagerService.class.getName(),
                shadowOf(mApp).getNextStoppedService().getComponent().getClassName());
        assertFalse(registered(NetworkStatusReceiver.class, ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(shadowOf(mApp.getContentResolver())
                .getContentObservers(AccountSettings.CONTENT_URI).isEmpty());
    }

    @Test
    public void unbindingTheEmailServiceWithNoAccountLeftStopsTheServices() throws Exception {
        Intent bind = new Intent("com.android.email.EXCHANGE_INTENT");
        Robolectric.buildService(EmailSyncAdapterService.class, bind).create().bind().unbind();
        // While the account row exists, an unbind must not stop anything; the 200 ms sleep gives a
        // stop time to show up.
        Thread.sleep(200);
        assertNull(shadowOf(mApp).getNextStoppedService());

        // With every account row deleted, the next unbind must stop EmailSyncAdapterService and
        // then EasManagerService, polled for up to about five seconds.
        mApp.getContentResolver().delete(Account.CONTENT_URI, null, null);
        Robolectric.buildService(EmailSyncAdapterService.class, bind).create().bind().unbind();
        Intent stopped = null;
        for (int i = 0; i < 250 && (stopped = shadowOf(mApp).getNextStoppedService()) == null; i++) {
            Thread.sleep(20);
        }
        assertEquals(EmailSyncAdapterService.class.getName(), stopped.getComponent().getClassName());
        assertEquals(EasManagerService.class.getName(),
                shadowOf(mApp).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void aChangedRetrieveIntervalReschedulesTheTimerAndTheEngine() throws Exception {
        ServiceStarter.startServices(mApp, false);
        // Drained so the timer intents read below come only from the settings update.
        drainStartedServices();
        // Baseline count of schedule events before the change.
        int scheduled = QueuedEvents.count(SVC, SCHEDULE);

        ContentValues cv = new ContentValues();
        cv.put("syncInterval", 6);
        // The e-mail app's provider announces the row as .../update/<account id>.
        mApp.getContentResolver().update(AccountSettings.CONTENT_URI, cv, "accountKey=?",
                new String[] {Integer.toString(mAccount.id)});

        // The change first cancels the auto-retrieve timer and then starts a new one. With
        // interval 6 the test expects one hour, 3,600,000 ms, and exactly one more schedule event.
        Intent cancel = awaitStartedService();
        assertEquals(TimerUtil.TIMER_TYPE_CANCEL, cancel.getIntExtra(TimerUtil.EXTRA_TIMER_TYPE, -1));
        assertTrue(cancel.getBooleanExtra(TimerUtil.EXTRA_TIMER_IS_AR, false));
        Intent start = awaitStartedService();
        assertEquals(TimerUtil.TIMER_TYPE_START, start.getIntExtra(TimerUtil.EXTRA_TIMER_TYPE, -1));
        assertEquals(60 * 60 * 1000L, start.getLongExtra(TimerUtil.EXTRA_TIMER_DURATION, 0));
        assertEquals(scheduled + 1, QueuedEvents.count(SVC, SCHEDULE));
    }

    @Test
    public void turningEmailSyncOnRequestsAManualSync() throws Exception {
        ServiceStarter.startServices(mApp, false);
        int scheduled = QueuedEvents.count(SVC, SCHEDULE);

        // Master and per-account email auto-sync are both on before settingsChanged is called; the
        // test then expects exactly one sync request, marked manual, and one more schedule event.
        ContentResolver.setMasterSyncAutomatically(true);
        ContentResolver.setSyncAutomatically(mAccount.system, EmailContent.AUTHORITY, true);
        ContentServiceStub.settingsChanged();

        ShadowContentResolver.Status status =
                ShadowContentResolver.getStatus(mAccount.system, EmailContent.AUTHORITY);
        assertEquals(1, status.syncRequests);
        assertTrue(status.syncExtras.getBoolean(ContentResolver.SYNC_EXTRAS_MANUAL));
        assertEquals(scheduled + 1, QueuedEvents.count(SVC, SCHEDULE));
    }

    @Test
    public void connectivityChangesReachTheEngineOncePerChange() throws Exception {
        ServiceStarter.startServices(mApp, false);
        ConnectivityManager cm = mApp.getSystemService(ConnectivityManager.class);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        // This first broadcast, with Wi-Fi connected, sets a known state; the counts taken after
        // it are the baselines.
        mApp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        int down = QueuedEvents.count(EASEventType.ANDROID_EVENT_NW_NO_SERVICE, null);
        int up = QueuedEvents.count(EASEventType.ANDROID_EVENT_NW_FULL_SERVICE, null);

        shadowOf(cm).setActiveNetworkInfo(null);
        // Two broadcasts of the same loss must add only one NO_SERVICE event, so a repeated state
        // is not passed on twice.
        mApp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        mApp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals(down + 1, QueuedEvents.count(EASEventType.ANDROID_EVENT_NW_NO_SERVICE, null));

        // Returning to Wi-Fi must add one FULL_SERVICE event.
        shadowOf(cm).setActiveNetworkInfo(wifi);
        mApp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals(up + 1, QueuedEvents.count(EASEventType.ANDROID_EVENT_NW_FULL_SERVICE, null));
    }

    /** The platform's network policy service, with a background data switch. */
    private static final class NetworkPolicy extends INetworkPolicyManager.Default {
        /**
         * Holds the listener the app registers, so the test can call its callbacks directly;
         * getRestrictBackground answers from mRestricted, which the test sets.
         */
        INetworkPolicyListener mListener;
        boolean mRestricted;

        @Override
        public void registerListener(INetworkPolicyListener listener) {
            mListener = listener;
        }

        @Override
        public boolean getRestrictBackground() {
            return mRestricted;
        }
    }

    @Test
    public void backgroundDataRestrictionReachesTheEngineUnlessTheAppIsExempt() throws Exception {
        NetworkPolicy policy = new NetworkPolicy();
        // Robolectric's network policy service does nothing; this one has the switch.
        ReflectionHelpers.setField(NetworkPolicyManager.from(mApp), "mService", policy);
        // As the engine controller does when it starts.
        assertTrue(BackgroundDataListener.getInstance().register());
        // A first call without restriction sets the baseline counts.
        policy.mListener.onRestrictBackgroundChanged(false);
        int restricted = QueuedEvents.count(EASEventType.ANDROID_EVENT_BGDATA_RESTRICTED, null);
        int enabled = QueuedEvents.count(EASEventType.ANDROID_EVENT_BGDATA_ENABLED, null);

        // The field is set before the callback so that getRestrictBackground already returns true
        // while the callback runs.
        policy.mRestricted = true;
        policy.mListener.onRestrictBackgroundChanged(true);
        assertEquals(restricted + 1,
                QueuedEvents.count(EASEventType.ANDROID_EVENT_BGDATA_RESTRICTED, null));

        // A policy change for this app that exempts it from Data Saver enables background data.
        shadowOf(mApp.getSystemService(ConnectivityManager.class)).setRestrictBackgroundStatus(
                ConnectivityManager.RESTRICT_BACKGROUND_STATUS_WHITELISTED);
        // A change for another uid must add no ENABLED event; only a change for the app's own uid,
        // with the whitelisted status, must add one.
        policy.mListener.onUidPoliciesChanged(mApp.getApplicationInfo().uid + 1, 0);
        assertEquals(enabled, QueuedEvents.count(EASEventType.ANDROID_EVENT_BGDATA_ENABLED, null));
        policy.mListener.onUidPoliciesChanged(mApp.getApplicationInfo().uid, 0);
        assertEquals(enabled + 1, QueuedEvents.count(EASEventType.ANDROID_EVENT_BGDATA_ENABLED, null));
    }
}
