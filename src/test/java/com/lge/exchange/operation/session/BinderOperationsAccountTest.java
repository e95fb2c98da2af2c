/*
 * Checks the account removal calls that the e-mail app makes through EmailAppSide's binder proxy.
 * setUp builds a new EmailAppSide for each test and tearDown closes it. Calls go through
 * mApp.call, and results are read back from the provision row, the returned Bundle, and provider
 * queries on contacts, calendars and the task provider at TASKS.
 */
package com.lge.exchange.operation.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.ContactsContract.RawContacts;

import com.lge.exchange.provision.ProvisionTestSupport;
import com.lge.exchange.service.EasTestAccount;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The e-mail app removes an account: cleanup and its contacts, events and tasks. */
@RunWith(RobolectricTestRunner.class)
public class BinderOperationsAccountTest {
    private static final String EMAIL = EasTestAccount.EMAIL;
    private static final String OTHER = "other@example.test";
    /**
     * Task provider rows are matched by the taccounttype and taccountname columns rather than by
     * ContactsContract-style names.
     */
    private static final Uri TASKS = Uri.parse("content://com.lge.task/tasks");

    private EmailAppSide mApp;
    private ContentResolver mCr;

    @Before
    public void setUp() {
        mApp = new EmailAppSide();
        mCr = mApp.app.getContentResolver();
    }

    @After
    public void tearDown() {
        mApp.close();
    }

    /**
     * Counts rows whose column equals name; the name is bound as a selection argument, so values
     * with symbols need no quoting.
     */
    private int count(Uri uri, String column, String name) {
        try (Cursor c = mCr.query(uri, null, column + "=?", new String[] {name}, null)) {
            return c.getCount();
        }
    }

    @Test
    public void cleanupDropsTheAccountsPolicy() throws Exception {
        int id = mApp.account.id;
        // The account is provisioned first so cleanup has a policy row to remove. The row is
        // asserted present, so the later null shows that cleanup removed it.
        ProvisionTestSupport.provision(id, EMAIL, ProvisionTestSupport.policy(4, 1, 1), "key-1");
        assertNotNull(ProvisionTestSupport.row(id));

        Bundle cleaned = mApp.call(() -> mApp.proxy().cleanup(id, EMAIL));
        assertNull(ProvisionTestSupport.row(id));
        // The policy was never applied to the device, so no device policy went away.
        assertFalse(cleaned.getBoolean("password_policy_changed", true));
        // Both getBoolean calls default to true, so these asserts pass only when cleanup put false
        // into the bundle, not when a key is absent.
        assertFalse(cleaned.getBoolean("strong_policy_changed", true));
    }

    @Test
    public void deletePimDataRemovesOnlyThatAccountsItems() throws Exception {
        // Each of the two account names gets one contact, one calendar and one task under the same
        // account type, so the deletion must filter by name rather than by type.
        for (String name : new String[] {EMAIL, OTHER}) {
            ContentValues contact = new ContentValues();
            contact.put(RawContacts.ACCOUNT_TYPE, EasTestAccount.TYPE);
            contact.put(RawContacts.ACCOUNT_NAME, name);
            mCr.insert(RawContacts.CONTENT_URI, contact);
            ContentValues calendar = new ContentValues();
            calendar.put(CalendarContract.Calendars.ACCOUNT_NAME, name);
            calendar.put(CalendarContract.Calendars.ACCOUNT_TYPE, EasTestAccount.TYPE);
            mCr.insert(CalendarContract.Calendars.CONTENT_URI, calendar);
            ContentValues task = new ContentValues();
            task.put("taccounttype", EasTestAccount.TYPE);
            task.put("taccountname", name);
            mCr.insert(TASKS, task);
        }

        mApp.call(() -> {
            mApp.proxy().deleteAccountPIMData(EMAIL);
            return null;
        });
        // Task removal is awaited instead of asserted at once; contacts and calendars are checked
        // only after that wait.
        mApp.await(() -> count(TASKS, "taccountname", EMAIL) == 0);
        assertEquals(0, count(RawContacts.CONTENT_URI, RawContacts.ACCOUNT_NAME, EMAIL));
        assertEquals(0, count(CalendarContract.Calendars.CONTENT_URI, "account_name", EMAIL));
        // The other account keeps exactly its one row of each kind.
        assertEquals(1, count(RawContacts.CONTENT_URI, RawContacts.ACCOUNT_NAME, OTHER));
        assertEquals(1, count(CalendarContract.Calendars.CONTENT_URI, "account_name", OTHER));
        assertEquals(1, count(TASKS, "taccountname", OTHER));
    }
}
