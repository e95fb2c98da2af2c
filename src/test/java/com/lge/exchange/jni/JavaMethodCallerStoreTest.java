/*
 * Drives JavaMethodCaller's store calls inside a Robolectric process and checks their effects by
 * querying the providers directly through the ContentResolver. setUp starts the test process,
 * installs the host, initialises EmailContent and creates account "1", and only then fetches the
 * JavaMethodCaller singleton. Nickname, IRM, session and device-id tests write through the caller
 * and count rows with the count helper. The timer test instead watches AlarmManager's scheduled
 * alarms, and runTimerService must follow each timer call because the caller only starts
 * EasManagerService with an intent.
 */
package com.lge.exchange.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.lge.android.emailcommon.provider.AccountIrmTemplate;
import com.lge.android.emailcommon.provider.EmailContent;
import com.lge.android.emailcommon.provider.MessageIrmData;
import com.lge.exchange.db.adapt.email.EasAccount;
import com.lge.exchange.db.adapt.email.EasIrmMessage;
import com.lge.exchange.db.adapt.email.NicknameCacheAdapt;
import com.lge.exchange.db.adapt.session.EasSessionAdapt;
import com.lge.exchange.db.adapt.session.EasSessionContent;
import com.lge.exchange.service.EasManagerService;
import com.lge.exchange.service.EasTestAccount;
import com.lge.exchange.service.TestProcess;
import com.lge.exchange.start.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;

/**
 * The engine's other stores through JavaMethodCaller: the recipient nickname cache, IRM templates
 * and message rights (e-mail app provider), EAS session data and the device id (the app's own
 * session provider) and engine timers (alarms of the timer service).
 */
@RunWith(RobolectricTestRunner.class)
public class JavaMethodCallerStoreTest {
    private Application mApp;
    private ContentResolver mCr;
    private EasTestAccount mAccount;
    private JavaMethodCaller mCaller;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        TestProcess.start(mApp);
        Host.install();
        EmailContent.init();
        mCr = mApp.getContentResolver();
        // mAccount.id is the account key that every test passes to the caller and uses to match
        // stored rows.
        mAccount = EasTestAccount.create(mApp, "1");
        mCaller = JavaMethodCaller.getInstance();
    }

    /**
     * Counts rows at uri that match a raw SQL selection, where a null selection counts every row;
     * try-with-resources closes the cursor.
     */
    private int count(Uri uri, String selection) {
        try (Cursor c = mCr.query(uri, null, selection, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void nicknamesAreCachedUpdatedAndRemoved() {
        // The full row is added first and the later update carries only an alias. Reading back the
        // address and rank 3 shows that the update merges into the stored row rather than
        // replacing it.
        NicknameCacheAdapt.NicknameCache nick = new NicknameCacheAdapt.NicknameCache();
        nick.accountKey = mAccount.id;
        nick.serverId = "RI:1";
        nick.emailAddress = "kim@example.com";
        nick.displayName = "Kim";
        nick.weightedRank = 3;
        assertTrue(mCaller.addNicknameCache(nick));

        NicknameCacheAdapt.NicknameCache change = new NicknameCacheAdapt.NicknameCache();
        change.alias = "JK";
        assertTrue(mCaller.updateNicknameCache(mAccount.id, "RI:1", change));
        NicknameCacheAdapt.NicknameCache stored = mCaller.getNicknameCache(mAccount.id, "RI:1");
        assertEquals("kim@example.com", stored.emailAddress);
        assertEquals("JK", stored.alias);
        assertEquals(3, stored.weightedRank);

        // After the delete, getNicknameCache returns null for the same keys rather than an empty
        // object.
        assertTrue(mCaller.deleteNicknameCache(mAccount.id, "RI:1"));
        assertNull(mCaller.getNicknameCache(mAccount.id, "RI:1"));
    }

    @Test
    public void aNicknameUpdateWithoutAStoredRowIsAddedUnderItsKeys() {
        // No row exists for RI:2, so the update has nothing to merge into. The change sets neither
        // accountKey nor serverId, and reading it back by those keys shows the row is added under
        // the keys passed to the call.
        NicknameCacheAdapt.NicknameCache change = new NicknameCacheAdapt.NicknameCache();
        change.emailAddress = "lee@example.com";
        change.displayName = "Lee";
        assertTrue(mCaller.updateNicknameCache(mAccount.id, "RI:2", change));
        NicknameCacheAdapt.NicknameCache stored = mCaller.getNicknameCache(mAccount.id, "RI:2");
        assertNotNull(stored);
        assertEquals("lee@example.com", stored.emailAddress);
    }

    @Test
    public void irmTemplatesAndMessageRightsAreStored() {
        EasAccount.IrmTemplate template = new EasAccount.IrmTemplate();
        template.accountId = mAccount.id;
        template.templateId = "T1";
        template.templateName = "Do not forward";
        // updateIRMList writes what is in the static EasAccount.sIRM_TEMPLATE_LIST, so the
        // template goes into that list instead of into the call. resetTemplateList must then clear
        // both the provider rows and the list, because a static list would otherwise keep T1.
        EasAccount.sIRM_TEMPLATE_LIST.add(template);
        assertTrue(mCaller.updateIRMList(mAccount.id));
        assertEquals(1, count(AccountIrmTemplate.URI, "TemplateID = 'T1'"));
        mCaller.resetTemplateList(mAccount.id);
        // The count has no selection, so it proves every template row is gone, not only T1.
        assertEquals(0, count(AccountIrmTemplate.URI, null));
        assertTrue(EasAccount.sIRM_TEMPLATE_LIST.isEmpty());

        EasIrmMessage rights = new EasIrmMessage();
        rights.msgId = 42;
        rights.templateId = "T1";
        rights.status = 1;
        // The same rights object is added with status 1 and then updated to 7. One row for msgID
        // 42 with AllowStatus 7 shows that the update changed that row instead of adding a second
        // one.
        assertTrue(mCaller.addIrmMsg(rights));
        rights.status = 7;
        assertTrue(mCaller.updateIrmMsg(rights));
        try (Cursor c = mCr.query(MessageIrmData.URI, new String[] { "AllowStatus" },
                "msgID = 42", null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(7, c.getInt(0));
        }
    }

    @Test
    public void sessionDataAndDeviceIdAreKept() {
        EasSessionAdapt.SessionData session = new EasSessionAdapt.SessionData();
        session.accountId = mAccount.id;
        session.heartBeatInterval = 480;
        session.policyKey = "123";
        // The heartbeat goes from 480 at insert to 960 at update, getSessionData returns 960 and
        // the table holds one row, so the update is matched by the account id given as its second
        // argument.
        mCaller.insertSessionData(session);
        session.heartBeatInterval = 960;
        mCaller.updateSessionData(session, mAccount.id);
        assertEquals(960, mCaller.getSessionData(mAccount.id).heartBeatInterval);
        try (Cursor c = mCr.query(EasSessionContent.CONTENT_URI, null, null, null, null)) {
            assertEquals(1, c.getCount());
        }
        // deleteSessionData leaves the session table empty; the count has no selection, so no row
        // of any account remains.
        mCaller.deleteSessionData(mAccount.id);
        assertEquals(0, count(EasSessionContent.CONTENT_URI, null));

        // The device id is made once, kept, and made anew after it was removed.
        String deviceId = mCaller.getDeviceId();
        assertNotNull(deviceId);
        // The second call must return the same string, so the id is read back rather than
        // generated again.
        assertEquals(deviceId, mCaller.getDeviceId());
        // Exactly one device info row exists after two calls, so the second read added no row.
        assertEquals(1, count(EasSessionContent.DEVICE_INFO_CONTENT_URI, null));
        mCaller.removeDeviceIdFromDB();
        assertEquals(0, count(EasSessionContent.DEVICE_INFO_CONTENT_URI, null));
    }

    @Test
    public void deviceIdFromTheOldFileIsKept() throws Exception {
        // A device id in EAS_PERMANENT_DATA.dat under the app's data directory is used instead of
        // a new one. The file line has a trailing newline that the returned id lacks, so the id is
        // read as a line.
        File old = new File(mApp.getApplicationInfo().dataDir, "EAS_PERMANENT_DATA.dat");
        try (FileWriter w = new FileWriter(old)) {
            w.write("OLDDEVICEID\n");
        }
        assertEquals("OLDDEVICEID", mCaller.getDeviceId());
        // A second call still returns the id taken from the file.
        assertEquals("OLDDEVICEID", mCaller.getDeviceId());
    }

    @Test
    public void engineTimersBecomeAlarmsOfTheTimerService() {
        AlarmManager alarms = (AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE);
        // Alarms already scheduled are counted first, so the assertions measure only the change
        // made by this timer.
        int before = shadowOf(alarms).getScheduledAlarms().size();
        // setTimer returns a positive id for the account with a delay of 60000; killTimer later
        // takes this same id.
        int timerId = mCaller.setTimer(mAccount.id, 60000);
        assertTrue(timerId > 0);
        runTimerService();
        assertEquals(before + 1, shadowOf(alarms).getScheduledAlarms().size());

        // The alarm goes away only when the service handles the kill intent, so runTimerService is
        // needed again before the count drops back to before.
        mCaller.killTimer(timerId);
        runTimerService();
        assertEquals(before, shadowOf(alarms).getScheduledAlarms().size());
    }

    /** Delivers the intent the timer call sent to the timer service. */
    private void runTimerService() {
        // Takes the next started-service intent that Robolectric recorded and checks that it
        // targets EasManagerService. It then runs the service's create and startCommand with flags
        // 0 and start id 1, which is where the alarm count changes.
        Intent intent = shadowOf(mApp).getNextStartedService();
        assertEquals(EasManagerService.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildService(EasManagerService.class, intent).create().startCommand(0, 1);
    }
}
