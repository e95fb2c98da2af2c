/*
 * Checks, through the content resolver, four content providers other than ExchangeProvider: server
 * capabilities, EAS sessions and device ids, the upsync queue, and meeting events that the e-mail
 * app changes in the Calendar. Before each test, setUp starts a fresh process state and creates
 * one test account, so every test works on a new database. tearDown clears the stored provisioning
 * state afterwards. Most reads go through firstString, which closes the cursor it is given. The
 * meeting test builds its calendar and event as a sync adapter, then reads the results back
 * through the plain Calendar URIs.
 */
package com.lge.exchange.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.provider.CalendarContract;

import com.lge.android.emailcommon.mail.PackedString;
import com.lge.android.emailcommon.provider.EmailContent;
import com.lge.exchange.db.adapt.session.EasSessionAdapt;
import com.lge.exchange.db.adapt.upsync.UpsyncQAdapt;
import com.lge.exchange.provision.ProvisionTestSupport;
import com.lge.exchange.service.EasTestAccount;
import com.lge.exchange.start.Host;
import com.lge.exchange.util.calendar.CalendarUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * The app's other providers as the e-mail app and the engine's storage use them: server
 * capabilities, sessions and device ids, the upsync queue and meeting events in the Calendar.
 */
@RunWith(RobolectricTestRunner.class)
public class AppProvidersTest {
    /**
     * Fixed provider URIs. The sessions and device-info tables share one authority.
     */
    private static final Uri SESSIONS = Uri.parse("content://com.lge.exchange.providers.eassession/EasSession");
    private static final Uri DEVICES = Uri.parse("content://com.lge.exchange.providers.eassession/DeviceInfo");
    private static final Uri UPSYNC = Uri.parse("content://com.lge.exchange.providers.upsyncq/UpsyncRec");
    private static final Uri MEETINGS = Uri.parse("content://com.lge.exchange.calendar.provider/event");
    /**
     * Set again in setUp before each test, so no test sees another test's account or resolver.
     */
    private Application mApp;
    private ContentResolver mCr;
    private EasTestAccount mAccount;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        // The fresh process state comes first, so the account created two lines below lands in the
        // new database.
        ProvisionTestSupport.newProcess(mApp);
        Host.install();
        mAccount = EasTestAccount.create(mApp, "1");
        mCr = mApp.getContentResolver();
    }

    @After
    public void tearDown() {
        // Drops any stored policy and singletons, so the next test's newProcess starts empty.
        ProvisionTestSupport.reset();
    }

    /**
     * Returns the given column of the first row, or null when the cursor is empty. The
     * try-with-resources closes the cursor, so callers can pass a query straight in.
     */
    private static String firstString(Cursor c, int column) {
        try (Cursor cursor = c) {
            return cursor.moveToFirst() ? cursor.getString(column) : null;
        }
    }

    @Test
    public void serverCapabilitiesFollowTheProtocolVersion() {
        Uri uri = Uri.parse("content://com.lge.exchange.servercapability.provider/serverCapability");
        // Selects the test account by type and name. The five flags are read in projection order.
        try (Cursor c = mCr.query(uri, new String[] { "oof", "busyLookup", "sms", "draftupsync", "other" },
                "account_type=? AND account_name=?", new String[] { EasTestAccount.TYPE, EasTestAccount.EMAIL }, null)) {
            assertTrue(c.moveToFirst());
            // The five flags are joined into one string, so a single assertion compares them all
            // at once.
            assertEquals("1 1 1 0 0", c.getInt(0) + " " + c.getInt(1) + " " + c.getInt(2) + " "
                    + c.getInt(3) + " " + c.getInt(4));
        }
        // An account type that matches no account answers RESULT 5 in the extras, the same code
        // that a missing selection gets.
        try (Cursor c = mCr.query(uri, new String[] { "oof" }, "account_type=?", new String[] { "x" }, null)) {
            assertEquals(5, c.getExtras().getInt("RESULT"));
        }
    }

    @Test
    public void serverCapabilitiesWithoutSelectionAnswerWrongParameter() {
        Uri uri = Uri.parse("content://com.lge.exchange.servercapability.provider/serverCapability");
        try (Cursor c = mCr.query(uri, new String[] { "oof" }, null, null, null)) {
            assertEquals(5, c.getExtras().getInt("RESULT"));
        }
    }

    @Test
    public void sessionsAndDeviceIdsAreStored() {
        ContentValues cv = new ContentValues();
        cv.put("accountId", mAccount.id);
        cv.put("policyKey", "k1");
        // The returned URI ends in the new row's id, which must be positive.
        assertTrue(ContentUris.parseId(mCr.insert(SESSIONS, cv)) > 0);
        cv.put("policyKey", "k2");
        String[] byAccount = { String.valueOf(mAccount.id) };
        // Exactly one row matches the account, so the insert above made one session row.
        assertEquals(1, mCr.update(SESSIONS, cv, "accountId=?", byAccount));
        assertEquals("k2", firstString(mCr.query(SESSIONS, new String[] { "policyKey" }, "accountId=?", byAccount, null), 0));
        assertEquals(1, mCr.delete(SESSIONS, "accountId=?", byAccount));

        // The engine's device id is made once and kept in the DeviceInfo table.
        String id = EasSessionAdapt.getDeviceId();
        // The DeviceInfo query has no selection, so it reads the first, and expected only, row.
        assertEquals(id, firstString(mCr.query(DEVICES, new String[] { "deviceId" }, null, null, null), 0));
        EasSessionAdapt.removeDeviceId();
        // After removal the table is empty, so firstString returns null.
        assertNull(firstString(mCr.query(DEVICES, null, null, null, null), 0));
        try {
            // An id appended to the sessions URI is rejected with IllegalArgumentException.
            mCr.query(ContentUris.withAppendedId(SESSIONS, 1), null, null, null, null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void upsyncQueueKeepsRecordsInOrder() {
        ContentValues cv = new ContentValues();
        // The values build up one column per pass, so each insert has one more column than the
        // last. Even the last pass, with all five columns, lacks isFolder, and every one of these
        // inserts must throw SQLException.
        for (String column : new String[] { "classType", "accountId", "cmd", "serverId", "parentId" }) {
            // Only accountId carries the account's id. classType, cmd, serverId and parentId are
            // all "1".
            cv.put(column, column.equals("accountId") ? String.valueOf(mAccount.id) : "1");
            try {
                mCr.insert(UPSYNC, cv);
                fail(column);
            } catch (SQLException expected) {
            }
        }
        cv.put("isFolder", 0);
        // With isFolder added the record is complete. The second record differs only in serverId
        // "2".
        Uri first = mCr.insert(UPSYNC, cv);
        cv.put("serverId", "2");
        mCr.insert(UPSYNC, cv);
        // There is no sort order. The first row must still be the first record inserted, and
        // instanceId, never put, reads -1.
        try (Cursor c = mCr.query(UPSYNC, new String[] { "_id", "serverId", "instanceId" }, null, null, null)) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals(ContentUris.parseId(first), c.getLong(0));
            assertEquals(-1, c.getInt(2));
        }
        ContentValues read = new ContentValues();
        read.put("readStatus", 1);
        // The update is on the item URI, and its extra selection cmd=1 still matches, so one row
        // changes.
        assertEquals(1, mCr.update(first, read, "cmd=?", new String[] { "1" }));
        assertEquals("1", firstString(mCr.query(first, new String[] { "readStatus" }, null, null, null), 0));
        assertEquals(1, mCr.delete(first, null, null));
        // The sync code clears a folder's records of instance -1.
        assertTrue(UpsyncQAdapt.deleteSyncedItem(mAccount.id, -1, "1"));
        assertEquals(0, mCr.query(UPSYNC, null, null, null, null).getCount());
        try {
            // Inserting on an item URI is refused with IllegalArgumentException.
            mCr.insert(first, cv);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    /**
     * Marks a Calendar URI as coming from the sync adapter of the test account's address.
     */
    private Uri asSyncAdapter(Uri uri) {
        return CalendarUtilities.asSyncAdapter(uri, EasTestAccount.EMAIL);
    }

    @Test
    public void meetingEventIsUpdatedAndDeletedFromTheMail() {
        ContentValues cal = new ContentValues();
        cal.put("name", "Calendar");
        // The calendar and the event are written as the sync adapter. The event's sync_data2 holds
        // the meeting UID "uid-1", which the meeting provider matches on.
        long calendar = ContentUris.parseId(mCr.insert(asSyncAdapter(CalendarContract.Calendars.CONTENT_URI), cal));
        ContentValues ev = new ContentValues();
        ev.put("calendar_id", calendar);
        ev.put("_sync_id", "s1");
        ev.put("sync_data2", "uid-1");
        ev.put("title", "Weekly");
        ev.put("dtstart", 1714640400000L);
        ev.put("duration", "P1H");
        ev.put("rrule", "FREQ=WEEKLY");
        ev.put("eventTimezone", "UTC");
        ev.put("organizer", "boss@example.test");
        long event = ContentUris.parseId(mCr.insert(asSyncAdapter(CalendarContract.Events.CONTENT_URI), ev));
        // A plain Events URI without the sync-adapter marking, used only to read the event back.
        Uri eventUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, event);

        // The e-mail app moves the meeting.
        ContentValues change = new ContentValues();
        change.put("title", "Moved");
        // Selection arguments: the account id and the meeting UID.
        String[] key = { String.valueOf(mAccount.id), "uid-1" };
        // The update on the meeting provider reaches the one Calendar event with that account and
        // UID.
        assertEquals(1, mCr.update(MEETINGS, change, "accountKey=? AND sync_data2=?", key));
        assertEquals("Moved", firstString(mCr.query(eventUri, new String[] { "title" }, null, null, null), 0));

        // A cancellation mail for one occurrence adds a cancelled exception.
        ContentValues msg = new ContentValues();
        msg.put("accountKey", mAccount.id);
        msg.put("mailboxKey", mAccount.inbox);
        msg.put("meetingRequest", 2);
        PackedString.Builder info = new PackedString.Builder();
        info.put("UID", "uid-1");
        info.put("DTSTART", "20240509T090000Z");
        info.put("DTEND", "20240509T100000Z");
        info.put("RECURRENCE-ID", "20240509T090000Z");
        // The meeting data is stored in the message as a PackedString. Its UID matches the event,
        // and its RECURRENCE-ID names the 9 May occurrence.
        msg.put("meetingInfo", info.toString());
        long message = ContentUris.parseId(mCr.insert(EmailContent.Message.CONTENT_URI, msg));
        // Deleting by messageKey reads that message's meeting data and reports one row.
        assertEquals(1, mCr.delete(MEETINGS, "messageKey=" + message, null));
        // The expected occurrence time, converted from the same string as RECURRENCE-ID.
        long instance = CalendarUtilities.timeStringToMillis("20240509T090000Z");
        try (Cursor c = mCr.query(CalendarContract.Events.CONTENT_URI, new String[] { "_id", "eventStatus", "originalInstanceTime" },
                "original_id=?", new String[] { String.valueOf(event) }, null)) {
            assertTrue(c.moveToFirst());
            // In CalendarContract, eventStatus 2 is STATUS_CANCELED.
            assertEquals(2, c.getInt(1));
            assertEquals(instance, c.getLong(2));
            // The exception row carries a sendResponse extended property with value "3".
            assertEquals("3", sendResponse(c.getLong(0)));
        }

        // The whole meeting is deleted, and no response is sent for it.
        assertEquals(1, mCr.delete(MEETINGS, "accountKey=? AND sync_data2=?", key));
        // The whole event is only marked deleted, so it can still be read with deleted = 1.
        assertEquals("1", firstString(mCr.query(eventUri, new String[] { "deleted" }, null, null, null), 0));
        assertEquals("3", sendResponse(event));

        // Without the Calendar and its permissions nothing changes, and the permissions are asked for.
        ShadowContentResolver.registerProviderInternal(CalendarContract.AUTHORITY, null);
        // Without the Calendar provider, the update returns -2 instead of a row count.
        assertEquals(-2, mCr.update(MEETINGS, change, "accountKey=? AND sync_data2=?", key));
        // The permission request is the last broadcast sent.
        Intent asked = shadowOf(mApp).getBroadcastIntents().get(shadowOf(mApp).getBroadcastIntents().size() - 1);
        assertEquals(4, asked.getIntExtra("EXTRA_PERMISSIONS", 0));
    }

    /**
     * Reads the value of the event's sendResponse extended property, or null if it has none.
     */
    private String sendResponse(long eventId) {
        return firstString(mCr.query(CalendarContract.ExtendedProperties.CONTENT_URI, new String[] { "value" },
                "event_id=? AND name=?", new String[] { String.valueOf(eventId), "sendResponse" }, null), 0);
    }
}
