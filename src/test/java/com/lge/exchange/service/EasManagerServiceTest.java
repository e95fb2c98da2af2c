/*
 * Tests the timers that EasManagerService runs: an auto-retrieve alarm for each account, and the
 * timers that the engine asks for through JavaMethodCaller. The service is only created in setUp.
 * Intents are delivered by hand with startCommand(), and deliverStarted() passes on the start
 * requests the service or the engine make for it, as the system would. Master sync and e-mail sync
 * are switched on for the account, so the alarm has something to request. The last test checks the
 * foreground notification and the service stopping once no account is left.
 */
package com.lge.exchange.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;

import com.lge.android.emailcommon.provider.Account;
import com.lge.android.emailcommon.provider.EmailContent;
import com.lge.exchange.R;
import com.lge.exchange.jni.JavaMethodCaller;
import com.lge.exchange.jni.data.EASEventType;
import com.lge.exchange.jni.data.EASRequestCode;
import com.lge.exchange.settings.UiSettingsAgent;
import com.lge.exchange.start.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowContentResolver;

import java.time.Duration;
import java.util.List;

/** EasManagerService's timers: the auto-retrieve alarm per account and the engine's timers. */
@RunWith(RobolectricTestRunner.class)
public class EasManagerServiceTest {
    private static final String START = "com.lge.exchange.action.StartEasManagerService";
    private static final String BOOT = "com.lge.exchange.action.StartEasManagerService.Boot";

    private Application mApp;
    private EasTestAccount mAccount;
    private ServiceController<EasManagerService> mService;
    /**
     * Incremented on each delivery, so every startCommand gets a new start id.
     */
    private int mStartId;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        TestProcess.start(mApp);
        Host.install();
        mAccount = EasTestAccount.create(mApp, "1");
        ContentResolver.setMasterSyncAutomatically(true);
        ContentResolver.setSyncAutomatically(mAccount.system, EmailContent.AUTHORITY, true);
        // What ServiceStarter does before it starts the service.
        UiSettingsAgent.getInstance().loadAllSettings();
        mService = Robolectric.buildService(EasManagerService.class).create();
    }

    private void deliver(Intent intent) {
        mService.withIntent(intent).startCommand(0, ++mStartId);
    }

    /** Hands the service each start request made for it, as the system does; returns how many. */
    private int deliverStarted() {
        int n = 0;
        Intent intent;
        while ((intent = shadowOf(mApp).getNextStartedService()) != null) {
            if (EasManagerService.class.getName().equals(intent.getComponent().getClassName())) {
                deliver(intent);
                n++;
            }
        }
        return n;
    }

    private ShadowAlarmManager alarmManager() {
        return shadowOf(mApp.getSystemService(AlarmManager.class));
    }

    private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        return alarmManager().getScheduledAlarms();
    }

    @Test
    public void startSchedulesEachAccountsAutoRetrieveOnceAndBootReschedulesIt() {
        deliver(new Intent(START));
        assertEquals(1, deliverStarted());
        assertEquals(1, alarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().get(0);
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
        // The alarm is set for 15 minutes (900000 ms) after the current elapsed time.
        assertEquals(SystemClock.elapsedRealtime() + 15 * 60 * 1000, alarm.triggerAtTime);
        // The request code is a fixed base plus the account id, which gives each account its own
        // PendingIntent.
        assertEquals(1073741823 + mAccount.id, shadowOf(alarm.operation).getRequestCode());

        deliver(new Intent(START));
        // A second START finds the alarm already scheduled and starts nothing.
        assertEquals(0, deliverStarted());
        // The e-mail app sends Boot, so the service takes requests from other apps.
        assertTrue(mApp.getPackageManager().resolveService(
                new Intent(BOOT).setPackage(mApp.getPackageName()), 0).serviceInfo.exported);
        deliver(new Intent(BOOT));
        assertEquals(1, deliverStarted());
        assertEquals(1, alarms().size());
    }

    @Test
    public void theAutoRetrieveAlarmRequestsTheEnabledSyncsAndComesBack() {
        deliver(new Intent(START));
        deliverStarted();

        alarmManager().fireAlarm(alarms().get(0));
        // The timeout itself, then its request for the next alarm.
        assertEquals(2, deliverStarted());

        ShadowContentResolver.Status email =
                ShadowContentResolver.getStatus(mAccount.system, EmailContent.AUTHORITY);
        assertEquals(1, email.syncRequests);
        assertTrue(email.syncExtras.getBoolean(ContentResolver.SYNC_EXTRAS_IGNORE_SETTINGS));
        // Contacts sync was never enabled for the account, so only the e-mail authority gets a
        // request, with ignore-settings set.
        assertEquals(0, ShadowContentResolver.getStatus(mAccount.system, ContactsContract.AUTHORITY,
                true).syncRequests);
        // The next alarm replaces the one that fired, so the count stays at one.
        assertEquals(1, alarms().size());
    }

    @Test
    public void engineTimersFireBackToTheEngineUnlessKilled() {
        // The baseline count is taken first, because other events of this kind may already be
        // queued.
        int timeouts = QueuedEvents.count(EASEventType.ANDROID_EVENT_REQUEST_EAS_SVC,
                EASRequestCode.EAS_REQ_TIME_OUT);
        // Two timers started back to back (within a millisecond) are still two timers.
        int kept = JavaMethodCaller.getInstance().setTimer(7, 30000);
        int killed = JavaMethodCaller.getInstance().setTimer(8, 30000);
        assertNotEquals(kept, killed);
        JavaMethodCaller.getInstance().killTimer(killed);
        // The three timer calls leave three start requests; once they are handled, only the timer
        // that was not killed still has an alarm.
        assertEquals(3, deliverStarted());
        assertEquals(1, alarms().size());

        ShadowAlarmManager.ScheduledAlarm alarm = alarms().get(0);
        assertEquals(SystemClock.elapsedRealtime() + 30000, alarm.triggerAtTime);
        alarmManager().fireAlarm(alarm);
        assertEquals(1, deliverStarted());
        // Firing it queues exactly one more timeout event for the engine.
        assertEquals(timeouts + 1, QueuedEvents.count(EASEventType.ANDROID_EVENT_REQUEST_EAS_SVC,
                EASRequestCode.EAS_REQ_TIME_OUT));
    }

    @Test
    public void itRunsInTheForegroundOnAHiddenChannelAndStopsWhenNoAccountIsLeft() {
        Notification notification = shadowOf(mService.get()).getLastForegroundNotification();
        assertEquals(mApp.getString(R.string.foreground_notification_body_text),
                notification.extras.getString(Notification.EXTRA_TITLE));
        // The status bar draws the small icon from a bitmap's alpha.
        assertTrue(mApp.getDrawable(notification.getSmallIcon().getResId()) instanceof BitmapDrawable);

        // Removing every account gives the service nothing left to run for.
        mApp.getContentResolver().delete(Account.CONTENT_URI, null, null);
        // A second later the channel is deleted and made again, and the service is stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(EasManagerService.class.getName(),
                shadowOf(mApp).getNextStoppedService().getComponent().getClassName());
        NotificationChannel channel = mApp.getSystemService(NotificationManager.class)
                .getNotificationChannel(notification.getChannelId());
        // The channel has minimum importance and the services name, so the required foreground
        // notification stays hidden.
        assertEquals(NotificationManager.IMPORTANCE_MIN, channel.getImportance());
        assertEquals(mApp.getString(R.string.noti_channel_services), channel.getName().toString());
    }
}
