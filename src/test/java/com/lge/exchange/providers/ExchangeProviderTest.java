/*
 * Exercises ExchangeProvider's read paths as the contacts, calendar and e-mail apps call them: the
 * directory list, server version and device id, GAL search, contact entities, GAL photos and
 * free/busy lookup. Queries go through the content resolver with the account name in the URI, and
 * errors come back as a RESULT int in the cursor extras. Some tests call buildGalResultCursor
 * directly with hand-made GAL data and a match code. Two race tests swap the provider's static
 * sGalManager map for a subclass that forces a timing, then restore the original map in finally.
 * ExchangeServerStub's command list shows which command reached the server.
 */
package com.lge.exchange.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.lge.android.emailcommon.mail.PackedString;
import com.lge.android.emailcommon.provider.Account;
import com.lge.android.emailcommon.provider.HostAuth;
import com.lge.android.emailcommon.utility.Utility;
import com.lge.exchange.R;
import com.lge.exchange.data.DeviceInfo;
import com.lge.exchange.data.GalResultData;
import com.lge.exchange.provision.ProvisionTestSupport;
import com.lge.exchange.service.EasTestAccount;
import com.lge.exchange.start.Host;
import com.lge.exchange.stub.server.ExchangeServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;

/** What the contacts, calendar and e-mail apps read from ExchangeProvider. */
@RunWith(RobolectricTestRunner.class)
public class ExchangeProviderTest {
    /**
     * Every query path is appended to this authority root.
     */
    private static final String BASE = "content://" + ExchangeProvider.EXCHANGE_AUTHORITY + "/";
    /**
     * Added after a path to name the account. Further parameters are appended with "&".
     */
    private static final String ACC = "?account_name=" + Uri.encode(EasTestAccount.EMAIL);
    private Application mApp;
    private ContentResolver mCr;
    private EasTestAccount mAccount;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        ProvisionTestSupport.newProcess(mApp);
        Host.install();
        mAccount = EasTestAccount.create(mApp, "1");
        mCr = mApp.getContentResolver();
    }

    @After
    public void tearDown() throws InterruptedException {
        // The provider starts the services on a thread; it ends before the next test's process.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if ("ServiceStarterThread".equals(t.getName())) {
                t.join(10000);
            }
        }
        ProvisionTestSupport.reset();
    }

    /**
     * Builds the URI from the path, with no sort order. When no args are given, args is an empty
     * array, not null.
     */
    private Cursor query(String path, String[] projection, String selection, String... args) {
        return mCr.query(Uri.parse(BASE + path), projection, selection, args, null);
    }

    /**
     * Bundle.getInt gives 0 when the key is absent, so a cursor without a RESULT code reads 0.
     */
    private static int result(Cursor c) {
        return c.getExtras().getInt("RESULT");
    }

    /**
     * The name of the most recent command the server received. An empty list throws.
     */
    private String lastCommand() {
        List<String> commands = ExchangeServerStub.commands();
        return commands.get(commands.size() - 1);
    }

    @Test
    public void listsAccountsAsDirectoriesAndServesVersionAndDeviceId() {
        try (Cursor c = query("directories", new String[] { "accountName", "accountType",
                "typeResourceId", "displayName", "exportSupport", "shortcutSupport" }, null)) {
            assertTrue(c.moveToFirst());
            // One account gives one directory row.
            assertEquals(1, c.getCount());
            assertEquals(EasTestAccount.EMAIL, c.getString(0));
            assertEquals(EasTestAccount.TYPE, c.getString(1));
            // typeResourceId carries the resource id of the app name, not a string.
            assertEquals(R.string.app_name, c.getInt(2));
            assertEquals("Example.test", c.getString(3));
            assertEquals(1, c.getInt(4));
            assertEquals(0, c.getInt(5));
        }
        // The projection "x" does not shape the result: the cursor still has a serverVersion
        // column, so it is read by name.
        try (Cursor c = query("serverVersion" + ACC, new String[] { "x" }, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(4, c.getInt(c.getColumnIndexOrThrow("serverVersion")));
        }
        try (Cursor c = query("deviceId", new String[] { "x" }, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(DeviceInfo.getDevId(), c.getString(c.getColumnIndexOrThrow("deviceId")));
            // The id is 32 uppercase hex characters, and column 0 is the deviceId column itself.
            assertTrue(c.getString(0).matches("[0-9A-F]{32}"));
        }
        // No projection: a wrong-parameter error cursor.
        assertEquals(5, result(query("serverVersion" + ACC, null, null)));
    }

    @Test
    public void galSearchGoesToTheServerAndAnswersErrorsInExtras() {
        String[] projection = { "contact_id", "display_name", "data1", "photo_thumb_uri" };
        // The engine stand-in answers without entries: the server was asked, nothing matched.
        for (String path : new String[] { "contacts/filter/ann", "data/emails/filter/ann",
                "data/phones_emails/filter/ann" }) {
            // Paging parameters follow the account name. Each of the three filter paths answers 7
            // and sends one Search command.
            try (Cursor c = query(path + ACC + "&offset=1&limit=20", projection, null)) {
                assertEquals(7, result(c));
            }
            assertEquals("Search", lastCommand());
        }
        // No account name, an empty one, then a server refusal.
        assertEquals(5, result(query("contacts/filter/ann", projection, null)));
        // An empty account name answers 6, which differs from the 5 for a missing one.
        assertEquals(6, result(query("contacts/filter/ann?account_name=", projection, null)));
        ContentValues cv = new ContentValues();
        // Stores an encrypted wrong password in the HostAuth row whose login is the account
        // address. The next search then answers 1.
        cv.put("password", Utility.encryptPassword(mCr, EasTestAccount.EMAIL, "wrong"));
        mCr.update(HostAuth.CONTENT_URI, cv, "login=?", new String[] { EasTestAccount.EMAIL });
        assertEquals(1, result(query("contacts/filter/ann" + ACC, projection, null)));
    }

    @Test
    public void galSearchEndingBeforeTheQueryWaitsIsAnswered() {
        // The real map is kept so that finally can put it back for later tests.
        HashMap<Object, Integer> states = ReflectionHelpers.getStaticField(ExchangeProvider.class, "sGalManager");
        // Recording the query's state first lets any search already running end: a search that
        // ends before the query waits.
        ReflectionHelpers.setStaticField(ExchangeProvider.class, "sGalManager", new HashMap<Object, Integer>() {
            @Override
            public Integer put(Object lock, Integer state) {
                for (Thread t : Thread.getAllStackTraces().keySet()) {
                    if (state == ExchangeProvider.NO_RESPONSE_YET && t instanceof ExchangeProvider.GalSearchThread) {
                        try {
                            t.join();
                        } catch (InterruptedException e) {
                            throw new AssertionError(e);
                        }
                    }
                }
                return super.put(lock, state);
            }
        });
        try (Cursor c = query("contacts/filter/ann" + ACC, new String[] { "display_name" }, null)) {
            assertEquals(7, result(c));
        } finally {
            // Restored even if the query or the assertion throws.
            ReflectionHelpers.setStaticField(ExchangeProvider.class, "sGalManager", states);
        }
    }

    @Test
    public void galPhoneRowsArePhoneNumbers() {
        // One GAL entry with an address, a work phone and a mobile phone.
        GalResultData result = new GalResultData();
        GalResultData.GalData d = new GalResultData.GalData();
        d.put("emailAddress", "ann@example.test");
        d.put("workPhone", "555-2");
        d.put("mobilePhone", "555-1");
        result.addGalData(d);
        StringBuilder rows = new StringBuilder();
        // Match code of data/phones_emails/filter.
        try (Cursor c = new ExchangeProvider().buildGalResultCursor(new String[] { "mimetype", "data2", "data1" },
                result, EasTestAccount.EMAIL, 5)) {
            while (c.moveToNext()) {
                rows.append(c.getString(0)).append(' ').append(c.getInt(1)).append(' ').append(c.getString(2)).append('|');
            }
        }
        // The address row comes first, then the work phone, then the mobile phone. In
        // ContactsContract terms, email type 2 is work, phone type 3 is work and phone type 2 is
        // mobile.
        assertEquals("vnd.android.cursor.item/email_v2 2 ann@example.test|vnd.android.cursor.item/phone_v2 3 555-2|"
                + "vnd.android.cursor.item/phone_v2 2 555-1|", rows.toString());
    }

    @Test
    public void galRowsFollowTheFilter() {
        // Ann has an address and a mobile phone. Bob has no address, only a work phone.
        GalResultData result = new GalResultData();
        String[][] entries = { { "Ann Lee", "ann@example.test", "mobilePhone", "555-1" },
                { "Bob Kim", null, "workPhone", "555-2" } };
        for (String[] e : entries) {
            GalResultData.GalData d = new GalResultData.GalData();
            d.put("displayName", e[0]);
            d.put("emailAddress", e[1]);
            d.put(e[2], e[3]);
            result.addGalData(d);
        }
        String[] projection = { "contact_id", "display_name", "data1" };
        ExchangeProvider provider = new ExchangeProvider();
        // Match codes of contacts/filter, data/emails/filter and data/phones_emails/filter.
        int[] matches = { 1, 4, 5 };
        // Code 1 gives one row per entry with the address in data1, so Bob's is null. Code 4 keeps
        // only entries with an address. Code 5 adds a phone row for each entry. contact_id is the
        // entry's position counted from 1, so all of Ann's rows share 1.
        String[] expected = { "1 Ann Lee ann@example.test|2 Bob Kim null", "1 Ann Lee ann@example.test",
                "1 Ann Lee ann@example.test|1 Ann Lee 555-1|2 Bob Kim 555-2" };
        for (int m = 0; m < matches.length; m++) {
            StringBuilder rows = new StringBuilder();
            try (Cursor c = provider.buildGalResultCursor(projection, result, EasTestAccount.EMAIL, matches[m])) {
                while (c.moveToNext()) {
                    rows.append(rows.length() > 0 ? "|" : "").append(c.getInt(0)).append(' ')
                            .append(c.getString(1)).append(' ').append(c.getString(2));
                }
            }
            assertEquals(expected[m], rows.toString());
        }
    }

    @Test
    public void contactEntitiesComeFromTheLookupKey() {
        PackedString.Builder b = new PackedString.Builder();
        b.put("displayName", "Ann Lee");
        b.put("firstName", "Ann");
        b.put("emailAddress", "ann@example.test");
        b.put("mobilePhone", "555-1");
        b.put("company", "Example");
        // The lookup key is the URI-encoded PackedString of the contact's fields.
        String key = Uri.encode(b.toString());
        String[] projection = { "contact_id", "mimetype", "data1", "data2", "display_name", "is_read_only" };
        // The 7 in the path becomes the contact_id of every row.
        try (Cursor c = query("contacts/lookup/" + key + "/7/entities" + ACC, projection, null)) {
            assertEquals(4, c.getCount());
            // The rows come as address, phone, name, then company, all read-only and all showing
            // the display name.
            String[] expected = { "ann@example.test", "555-1", "Ann Lee", "Example" };
            for (int i = 0; c.moveToNext(); i++) {
                assertEquals(7, c.getInt(0));
                assertEquals(expected[i], c.getString(2));
                assertEquals("Ann Lee", c.getString(4));
                assertEquals(1, c.getInt(5));
            }
            c.moveToPosition(2);
            assertEquals("vnd.android.cursor.item/name", c.getString(1));
            // In the name row, data2 holds the given name.
            assertEquals("Ann", c.getString(3));
        }
        // Without an account name, the lookup answers 5.
        assertEquals(5, result(query("contacts/lookup/" + key + "/entities", projection, null)));
    }

    @Test
    public void galPhotoIsReadOnlyAndDeletable() throws Exception {
        // Photos are served from the GAL folder under the app's data directory.
        File dir = new File(mApp.getDataDir(), "GAL");
        dir.mkdirs();
        Files.write(new File(dir, "p1.jpg").toPath(), new byte[] { 1, 2, 3 });
        Uri uri = Uri.parse(BASE + "GAL/p1.jpg");

        try (ParcelFileDescriptor pfd = mCr.openFileDescriptor(uri, "r");
                FileInputStream in = new FileInputStream(pfd.getFileDescriptor())) {
            // Reading back shows all 3 bytes written.
            assertEquals(3, in.available());
        }
        try {
            // Opening for writing is refused with FileNotFoundException.
            mCr.openFileDescriptor(uri, "w");
            fail();
        } catch (FileNotFoundException expected) {
        }
        assertEquals(1, mCr.delete(uri, null, null));
        // The first delete removes the file. The second finds nothing and returns 0.
        assertEquals(0, mCr.delete(uri, null, null));
    }

    @Test
    public void freeBusyLookupResolvesRecipientsOnTheServer() {
        String[] projection = { "_id", "emailAddress", "status", "mergedFreeBusy" };
        String selection = "emailAddress=? AND startTime=? AND endTime=?";
        // The three selection arguments must match the three placeholders in selection, in order.
        String[] args = { "ann@example.test", "2024-05-01T08:00:00.000Z", "2024-05-01T18:00:00.000Z" };
        // Answered without recipients by the engine stand-in: a server error cursor.
        assertEquals(1, result(query("calendar/lookup/busyStatus" + ACC, projection, selection, args)));
        assertEquals("ResolveRecipients", lastCommand());
        // A selection with only emailAddress answers 5, and so does a query without an account
        // name.
        assertEquals(5, result(query("calendar/lookup/busyStatus" + ACC, projection, "emailAddress=?", args[0])));
        assertEquals(5, result(query("calendar/lookup/busyStatus", projection, selection, args)));
        // Exchange 2007 and later only.
        ContentValues cv = new ContentValues();
        cv.put("protocolVersion", 2);
        // With protocolVersion set to 2 on the account, the lookup answers 3 and does not reach
        // the server.
        mCr.update(Account.CONTENT_URI, cv, "_id=?", new String[] { String.valueOf(mAccount.id) });
        assertEquals(3, result(query("calendar/lookup/busyStatus" + ACC, projection, selection, args)));
    }

    @Test
    public void galSearchEndingJustBeforeItsTimerFiresIsAnswered() {
        HashMap<Object, Integer> states = ReflectionHelpers.getStaticField(ExchangeProvider.class, "sGalManager");
        // The test's own thread, so that the timer fires only on the query's reads.
        final Thread query = Thread.currentThread();
        // The ten second timer fires right after the search has answered, just as the query
        // reads the answer.
        ReflectionHelpers.setStaticField(ExchangeProvider.class, "sGalManager", new HashMap<Object, Integer>() {
            // Acts only on the query thread, and only once the state for this lock is
            // RESPONSE_SUCCESS. It then interrupts each GalTimerThread and waits up to 1 s for it,
            // as if the timer had fired.
            private void fireTimer(Object lock) {
                if (Thread.currentThread() != query
                        || !Integer.valueOf(ExchangeProvider.RESPONSE_SUCCESS).equals(super.get(lock))) {
                    return;
                }
                for (Thread t : Thread.getAllStackTraces().keySet()) {
                    if (t instanceof ExchangeProvider.GalTimerThread) {
                        t.interrupt();
                        try {
                            t.join(1000);
                        } catch (InterruptedException e) {
                            throw new AssertionError(e);
                        }
                    }
                }
            }

            // Both get and remove are hooked, so the timer fires on whichever of the two the query
            // uses to read the answer.
            @Override
            public Integer get(Object lock) {
                fireTimer(lock);
                return super.get(lock);
            }

            @Override
            public Integer remove(Object lock) {
                fireTimer(lock);
                return super.remove(lock);
            }
        });
        try (Cursor c = query("contacts/filter/ann" + ACC, new String[] { "display_name" }, null)) {
            // The answer already stored must still be returned, 7, and not a timeout.
            assertEquals(7, result(c));
        } finally {
            ReflectionHelpers.setStaticField(ExchangeProvider.class, "sGalManager", states);
        }
    }

    @Test
    public void freeBusyLookupWithoutAllSelectionPartsAnswersWrongParameter() {
        String[] projection = { "_id", "emailAddress", "status", "mergedFreeBusy" };
        // A null selection answers 5. So does the full selection with only one of its three
        // arguments.
        assertEquals(5, result(query("calendar/lookup/busyStatus" + ACC, projection, null)));
        assertEquals(5, result(query("calendar/lookup/busyStatus" + ACC, projection,
                "emailAddress=? AND startTime=? AND endTime=?", "ann@example.test")));
    }
}
