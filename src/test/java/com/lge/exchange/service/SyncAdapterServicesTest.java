/*
 * Drives the email, contacts, calendar and task sync adapters the way the system sync manager
 * does. sync builds the service and binds it, then calls startSync on its ISyncAdapter binder as
 * the system uid. It waits on an ISyncContext for onFinished while idling the main looper. setUp
 * records how many server commands and status callbacks exist already, and commands and
 * mailStatuses return only what came after. So each test asserts the exact commands and status
 * codes its own syncs caused, steered by provider and calendar rows it inserts.
 */
package com.lge.exchange.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;

import com.lge.android.emailcommon.provider.EmailContent;
import com.lge.android.emailcommon.provider.MessageStateChange;
import com.lge.android.emailcommon.service.EmailServiceStatus;
import com.lge.email.stub.EmailProviderStub;
import com.lge.exchange.receiver.ManifestBroadcasts;
import com.lge.exchange.start.Host;
import com.lge.exchange.stub.server.ExchangeServerStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The four sync adapters, each started through its service's binder as the sync manager does. */
@RunWith(RobolectricTestRunner.class)
public class SyncAdapterServicesTest {
    private Application mApp;
    private EasTestAccount mAccount;
    /**
     * Number of server commands already logged at setUp; commands returns only the later ones.
     */
    private int mCommandsBefore;
    /**
     * The same baseline for the email provider's status callbacks, read by mailStatuses.
     */
    private int mStatusesBefore;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        TestProcess.start(mApp);
        Host.install();
        mAccount = EasTestAccount.create(mApp, "1");
        mCommandsBefore = ExchangeServerStub.commands().size();
        mStatusesBefore = EmailProviderStub.readStatusCallbacks().size();
    }

    /**
     * Records the result of one startSync; the latch opens when the adapter calls onFinished.
     */
    private static final class SyncContext extends ISyncContext.Stub {
        final CountDownLatch mDone = new CountDownLatch(1);
        /**
         * Volatile because onFinished runs on the adapter's thread while the test thread reads the
         * field.
         */
        volatile boolean mAlreadyInProgress;

        @Override
        public void sendHeartbeat() {
        }

        @Override
        public void onFinished(SyncResult result) {
            mAlreadyInProgress = result.syncAlreadyInProgress;
            mDone.countDown();
        }
    }

    private void sync(Class<? extends Service> service, String authority, Bundle extras)
            throws Exception {
        Intent intent = new Intent("android.content.SyncAdapter");
        IBinder binder = Robolectric.buildService(service, intent).create().get().onBind(intent);
        SyncContext context;
        // An adapter reports a sync finished just before its thread leaves the adapter, so a sync
        // started right after the last one may be refused as already in progress: the sync
        // manager then retries it, and so does this.
        for (int i = 0; ; i++) {
            context = new SyncContext();
            // The adapters answer only the system's sync manager.
            ShadowBinder.setCallingUid(Process.SYSTEM_UID);
            ISyncAdapter.Stub.asInterface(binder).startSync(context, authority, mAccount.system, extras);
            // Resetting right after the call keeps the system uid from applying to later binder
            // calls in the test.
            ShadowBinder.reset();
            // Up to 101 attempts, 10 ms apart; a refused start leaves mAlreadyInProgress true, and
            // the loop retries with a fresh context.
            if (!context.mAlreadyInProgress || i == 100) {
                break;
            }
            Thread.sleep(10);
        }
        // Waits in 50 ms slices, at most 600 of them, about 30 seconds, and idles the main looper
        // between them so work the adapter posts there can run. The asserts then require a sync
        // that finished and was not refused.
        for (int i = 0; i < 600 && !context.mDone.await(50, TimeUnit.MILLISECONDS); i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, context.mDone.getCount());
        assertFalse(context.mAlreadyInProgress);
    }

    private List<String> commands() {
        List<String> all = ExchangeServerStub.commands();
        // A copy, so the returned list neither changes nor fails when the server logs more
        // commands.
        return new ArrayList<String>(all.subList(mCommandsBefore, all.size()));
    }

    /** Result codes of the mail status reports for one mailbox, in order. */
    private List<Integer> mailStatuses(long boxId) {
        List<Bundle> all = EmailProviderStub.readStatusCallbacks();
        List<Integer> results = new ArrayList<Integer>();
        // Reports without a box id are skipped; the tests pass -1 to read the reports whose box id
        // is -1.
        for (Bundle b : all.subList(mStatusesBefore, all.size())) {
            if (b.containsKey(EmailServiceStatus.SYNC_BOX_ID)
                    && b.getLong(EmailServiceStatus.SYNC_BOX_ID) == boxId) {
                results.add(b.getInt(EmailServiceStatus.SYNC_RESULT));
            }
        }
        return results;
    }

    private static Bundle extras(String key, boolean value) {
        Bundle b = new Bundle();
        b.putBoolean(key, value);
        return b;
    }

    @Test
    public void emailSyncFetchesFoldersOnInitialKeyThenSyncsTheRequestedMailbox() throws Exception {
        ContentValues initial = new ContentValues();
        // A null sync key on every account row makes this an initial sync, so it must fetch
        // folders before it syncs the inbox.
        initial.putNull("syncKey");
        mApp.getContentResolver().update(com.lge.android.emailcommon.provider.Account.CONTENT_URI,
                initial, null, null);
        Bundle extras = new Bundle();
        extras.putLongArray("__mailboxIds__", new long[] {mAccount.inbox});

        sync(EmailSyncAdapterService.class, EmailContent.AUTHORITY, extras);

        assertEquals(List.of("FolderSync", "Sync"), commands());
        assertEquals(List.of(EmailServiceStatus.START, EmailServiceStatus.SUCCESS),
                mailStatuses(mAccount.inbox));
    }

    @Test
    public void emailSyncIgnoresEmptyExtrasAndRefusesUploadOnlyWhileRoaming() throws Exception {
        // An empty extras Bundle must cause no status report at all.
        sync(EmailSyncAdapterService.class, EmailContent.AUTHORITY, new Bundle());
        assertTrue(EmailProviderStub.readStatusCallbacks().size() == mStatusesBefore);

        // While roaming, an upload-only sync must send nothing and report FAIL under box id -1.
        shadowOf((TelephonyManager) mApp.getSystemService(Context.TELEPHONY_SERVICE))
                .setIsNetworkRoaming(true);
        sync(EmailSyncAdapterService.class, EmailContent.AUTHORITY, extras("__upsync__", true));

        assertTrue(commands().isEmpty());
        assertEquals(List.of(EmailServiceStatus.FAIL), mailStatuses(-1));
    }

    @Test
    public void emailUploadOnlySyncUploadsWithoutAnAccountFailure() throws Exception {
        // A pending read-flag change from 0 to 1 on an inbox message gives the upload-only sync
        // something to send.
        ContentValues read = new ContentValues();
        read.put("messageServerId", "1:5");
        read.put("accountKey", mAccount.id);
        read.put("mailboxKey", mAccount.inbox);
        read.put("oldFlagRead", 0);
        read.put("newFlagRead", 1);
        mApp.getContentResolver().insert(MessageStateChange.CONTENT_URI, read);

        sync(EmailSyncAdapterService.class, EmailContent.AUTHORITY, extras("__upsync__", true));

        assertEquals(List.of("Sync"), commands());
        assertEquals(List.of(EmailServiceStatus.START, EmailServiceStatus.SUCCESS),
                mailStatuses(mAccount.inbox));
        // An upload that succeeds must report no failure under box id -1.
        assertEquals(List.of(), mailStatuses(-1));
    }

    @Test
    public void emailSyncOfAnEmptyMailboxListSyncsTheEnabledMailboxes() throws Exception {
        Bundle extras = new Bundle();
        // An empty id array, unlike empty extras, makes the adapter sync the enabled mailboxes,
        // and those include the inbox.
        extras.putLongArray("__mailboxIds__", new long[0]);

        sync(EmailSyncAdapterService.class, EmailContent.AUTHORITY, extras);

        assertEquals(List.of(EmailServiceStatus.START, EmailServiceStatus.SUCCESS),
                mailStatuses(mAccount.inbox));
    }

    @Test
    public void contactsSyncRunsWhenForcedAndSkipsAnUploadWithNothingDirty() throws Exception {
        // With auto-sync on, the upload goes on to the dirty-row check, which finds nothing.
        ContentResolver.setSyncAutomatically(mAccount.system, ContactsContract.AUTHORITY, true);
        // An upload sync with no dirty contacts sends no command; the forced sync after it sends
        // one Sync.
        sync(ContactSyncAdapterService.class, ContactsContract.AUTHORITY,
                extras(ContentResolver.SYNC_EXTRAS_UPLOAD, true));
        assertTrue(commands().isEmpty());

        sync(ContactSyncAdapterService.class, ContactsContract.AUTHORITY, extras("force", true));
        assertEquals(List.of("Sync"), commands());
    }

    @Test
    public void calendarSyncCreatesTheCalendarAndMailsTheInviteOfANewMeeting() throws Exception {
        sync(CalendarSyncAdapterService.class, CalendarContract.AUTHORITY, extras("force", true));
        assertEquals(List.of("Sync"), commands());
        long calendarId;
        // The first forced sync must create a local calendar whose _sync_id is "4", the server id
        // that EasTestAccount gives the Calendar folder.
        try (Cursor c = mApp.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                new String[] {"_id"}, "_sync_id=?", new String[] {"4"}, null)) {
            assertTrue(c.moveToFirst());
            calendarId = c.getLong(0);
        }

        ContentValues event = new ContentValues();
        event.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        event.put(CalendarContract.Events.TITLE, "Review");
        event.put(CalendarContract.Events.DTSTART, 1700000000000L);
        event.put(CalendarContract.Events.DTEND, 1700003600000L);
        event.put(CalendarContract.Events.EVENT_TIMEZONE, "UTC");
        event.put(CalendarContract.Events.ORGANIZER, EasTestAccount.EMAIL);
        // A dirty event organized by the account, with one attendee, is what the next sync
        // uploads.
        event.put(CalendarContract.Events.DIRTY, 1);
        Uri eventUri = mApp.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, event);
        ContentValues attendee = new ContentValues();
        attendee.put(CalendarContract.Attendees.EVENT_ID, Long.parseLong(eventUri.getLastPathSegment()));
        attendee.put(CalendarContract.Attendees.ATTENDEE_EMAIL, "guest@example.test");
        attendee.put(CalendarContract.Attendees.ATTENDEE_RELATIONSHIP,
                CalendarContract.Attendees.RELATIONSHIP_ATTENDEE);
        mApp.getContentResolver().insert(CalendarContract.Attendees.CONTENT_URI, attendee);

        sync(CalendarSyncAdapterService.class, CalendarContract.AUTHORITY, extras("force", true));
        // The list counts from setUp, so the first Sync belongs to the earlier sync; the second
        // sync adds SendMail for the invite and then Sync.
        assertEquals(List.of("Sync", "SendMail", "Sync"), commands());
    }

    @Test
    public void calendarFolderOnlySyncCreatesANewLocalCalendarOnTheServer() throws Exception {
        ContentValues calendar = new ContentValues();
        calendar.put(CalendarContract.Calendars.ACCOUNT_NAME, EasTestAccount.EMAIL);
        calendar.put(CalendarContract.Calendars.ACCOUNT_TYPE, EasTestAccount.TYPE);
        calendar.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "Trips");
        // A dirty local calendar of the account, with no _sync_id set, is the folder the next sync
        // must create.
        calendar.put(CalendarContract.Calendars.DIRTY, 1);
        Uri uri = mApp.getContentResolver().insert(CalendarContract.Calendars.CONTENT_URI, calendar);

        // metafeedonly together with force limits the sync to folders, so the only command must be
        // FolderCreate, and the calendar's dirty flag must be cleared afterwards.
        Bundle extras = extras("metafeedonly", true);
        extras.putBoolean("force", true);
        sync(CalendarSyncAdapterService.class, CalendarContract.AUTHORITY, extras);

        assertEquals(List.of("FolderCreate"), commands());
        try (Cursor c = mApp.getContentResolver().query(uri, new String[] {"dirty"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(0, c.getInt(0));
        }
    }

    @Test
    public void taskSyncRunsWhileTheTaskAppIsInstalled() throws Exception {
        // The task app is installed (Host.install); the system announces it, and later its removal.
        ManifestBroadcasts.send(mApp, new Intent(
                "com.lge.broadcast.android.intent.action.PACKAGE_ADDED", Uri.parse("package:com.lge.task")));
        // After the added broadcast, the task authority's syncable state for the account must be
        // 2.
        assertEquals(2, ContentResolver.getIsSyncable(mAccount.system, "com.lge.task"));

        sync(TaskSyncAdapterService.class, "com.lge.task",
                extras(ContentResolver.SYNC_EXTRAS_MANUAL, true));
        assertTrue(commands().contains("Sync"));

        ManifestBroadcasts.send(mApp, new Intent(
                "com.lge.broadcast.android.intent.action.PACKAGE_REMOVED", Uri.parse("package:com.lge.task")));
        // After the removal broadcast it must be 0, and a manual sync must then send no command.
        assertEquals(0, ContentResolver.getIsSyncable(mAccount.system, "com.lge.task"));
        int before = commands().size();
        sync(TaskSyncAdapterService.class, "com.lge.task",
                extras(ContentResolver.SYNC_EXTRAS_MANUAL, true));
        assertEquals(before, commands().size());
    }
}
