/*
 * Drives the hidden log screens the way a user would. Each test writes files under the application
 * directory, opens a screen with Robolectric, clicks its controls, and checks files, preferences,
 * the engine's packet log setting and started intents. EasHiddenMenu turns packet capture on for
 * all accounts or for one, limits log size, and shares, mails, removes or resets logs.
 * EasHiddenLogViewer shows a packet log or a fatal dump, MemoryLeakHiddenMenu switches its own
 * tool, and EasHiddenSetting and EasLogger answer their callers with results. setUp creates one
 * account, so the account spinner has a single real account.
 */
package com.lge.exchange.hidden;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lge.android.emailcommon.provider.EmailContent;
import com.lge.exchange.R;
import com.lge.exchange.context.EasContext;
import com.lge.exchange.hidden.EasHiddenMenu.ProtocolLogPreference;
import com.lge.exchange.jni.CommonAdapt;
import com.lge.exchange.service.EasTestAccount;
import com.lge.exchange.service.TestProcess;
import com.lge.exchange.start.Host;
import com.lge.exchange.stub.server.ExchangeServerStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** The hidden log screens, opened with their intents and driven by their controls. */
@RunWith(RobolectricTestRunner.class)
public class HiddenMenusTest {
    /**
     * The account's address names its own log file, EASPkg(address).log, and its capture
     * preference.
     */
    private static final String EMAIL = EasTestAccount.EMAIL;

    private Application mApp;
    private EasTestAccount mAccount;
    /**
     * write appends its path to this string directly, so paths are relative to the application
     * directory.
     */
    private String mAppDir;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        TestProcess.start(mApp);
        Host.install();
        mAccount = EasTestAccount.create(mApp, "1");
        mAppDir = EasContext.getApplicationDir();
    }

    /**
     * Creates missing parent folders and overwrites any earlier content. The File is returned so a
     * test can later check whether it still exists.
     */
    private File write(String path, String text) throws IOException {
        File file = new File(mAppDir + path);
        file.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(file)) {
            w.write(text);
        }
        return file;
    }

    /**
     * Runs the work that a click or selection posted to the main looper.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup takes the screen through create, start and resume, so its views are ready on
        // return.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void chooseAccount(Activity screen) {
        ((Spinner) screen.findViewById(R.id.pkg_account_spinner)).setSelection(1);
        // With one account the spinner holds two entries, and position 1 is that account.
        idle();
    }

    private static void confirmSecurityAlert(Activity screen, int sendButton) {
        screen.findViewById(sendButton).performClick();
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The send buttons show this alert first, and only its positive button goes on.
        assertEquals("Security Alert", shadowOf(alert).getTitle().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void packetLogCaptureForAllOrOneAccountAndItsSizeLimit() {
        EasHiddenMenu menu = open(EasHiddenMenu.class, null);
        // Two entries for one account.
        assertEquals(2, ((Spinner) menu.findViewById(R.id.pkg_account_spinner)).getCount());
        // Sending a log needs a chosen account.
        assertFalse(menu.findViewById(R.id.pkg_btn_sendlog).isEnabled());

        menu.findViewById(R.id.pkg_full_enable).performClick();
        // Full capture sets the engine's packet log setting to 1 and the FULLLOG preference.
        assertEquals(1, CommonAdapt.getInstance().getPkgLogSetting());
        assertTrue(ProtocolLogPreference.getPreferences("FULLLOG"));

        chooseAccount(menu);
        // Choosing an account names its own log file and swaps the full-capture button for a
        // per-account toggle.
        assertEquals("EASPkg(" + EMAIL + ").log",
                ((EditText) menu.findViewById(R.id.pkg_path)).getText().toString());
        ToggleButton capture = menu.findViewById(R.id.eas_pkg_onoff);
        assertEquals(View.VISIBLE, capture.getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.pkg_full_enable).getVisibility());
        capture.performClick();
        // Per-account capture sets the setting to 2, turns on that account's preference and clears
        // FULLLOG.
        assertEquals(2, CommonAdapt.getInstance().getPkgLogSetting());
        assertTrue(ProtocolLogPreference.getPreferences(EMAIL));
        assertFalse(ProtocolLogPreference.getPreferences("FULLLOG"));

        EditText limit = menu.findViewById(R.id.pkg_size_limit);
        limit.setText("20");
        limit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // 20 is refused and the field falls back to 3, the same limit the reset in another test
        // restores; 7 is then accepted and saved.
        assertEquals("3", limit.getText().toString());
        limit.setText("7");
        limit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(7, ProtocolLogPreference.getUpperLimitForLog());
    }

    @Test
    public void viewSharesTheLogThroughTheFileProviderAndDropsTheCopyAfterwards() throws Exception {
        // EASPkg.log, with no address, is the all-accounts log that View opens when no account is
        // chosen.
        write("EASPkg.log", "RId12 sent\n");
        EasHiddenMenu menu = open(EasHiddenMenu.class, null);
        menu.findViewById(R.id.pkg_view).performClick();

        // The viewer is started for a result, so the menu can clean up when it returns.
        Intent view = shadowOf(menu).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("com.lge.exchange.fileprovider", view.getData().getAuthority());
        // The viewer gets read access to the shared URI.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Reading through the resolver shows that the provider serves the log's content.
        try (InputStream in = mApp.getContentResolver().openInputStream(view.getData())) {
            assertEquals("RId12 sent\n", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        // Delivering the result removes the temporary copy logTemp.txt from the external cache.
        shadowOf(menu).receiveResult(view, Activity.RESULT_OK, null);
        assertFalse(new File(mApp.getExternalCacheDir(), "logTemp.txt").exists());
    }

    @Test
    public void theBuiltInViewerHighlightsRequestIdsAndStaysInTheAppDirectory() throws Exception {
        write("EASPkg.log", "send RId12\n");
        Intent packet = new Intent(mApp, EasHiddenLogViewer.class)
                .putExtra("type", "packet").putExtra("path", "EASPkg.log");
        EasHiddenLogViewer viewer = open(EasHiddenLogViewer.class, packet);
        CharSequence shown = ((TextView) viewer.findViewById(R.id.pkg_detail)).getText();
        assertEquals("send RId12\n", shown.toString());
        BackgroundColorSpan[] spans = ((Spanned) shown).getSpans(0, shown.length(),
                BackgroundColorSpan.class);
        assertEquals(1, spans.length);
        // In "send RId12" the single highlight starts at index 5, where RId12 begins after "send
        // ".
        assertEquals(5, ((Spanned) shown).getSpanStart(spans[0]));

        write("../outside.log", "secret\n");
        packet.putExtra("path", "../outside.log");
        // A path that climbs out of the application directory makes the viewer finish at once.
        assertTrue(open(EasHiddenLogViewer.class, packet).isFinishing());
    }

    @Test
    public void removeDeletesTheShownLogAndTheMenuRemovesAllOrResets() throws Exception {
        File all = write("EASPkg.log", "x");
        File one = write("EASPkg(" + EMAIL + ").log", "y");
        EasHiddenMenu menu = open(EasHiddenMenu.class, null);

        menu.findViewById(R.id.pkg_remove).performClick();
        // Remove deletes only the log being shown, the all-accounts one; the per-account file
        // stays until Remove all.
        assertFalse(all.exists());
        assertTrue(one.exists());
        shadowOf(menu).clickMenuItem(R.id.pkg_menu_removeall);
        assertFalse(one.exists());

        menu.findViewById(R.id.pkg_full_enable).performClick();
        ProtocolLogPreference.setUpperLimitForLog(9);
        // Reset turns FULLLOG off, sets the packet log setting back to 0 and the size limit back
        // to 3.
        shadowOf(menu).clickMenuItem(R.id.pkg_menu_reset);
        assertFalse(ProtocolLogPreference.getPreferences("FULLLOG"));
        assertEquals(0, CommonAdapt.getInstance().getPkgLogSetting());
        assertEquals(3, ProtocolLogPreference.getUpperLimitForLog());
    }

    @Test
    public void sendLogMailsTheAccountsLogToItsOwnAddress() throws Exception {
        write("EASPkg(" + EMAIL + ").log", "RId1 FolderSync\n");
        // Counts the commands already seen, so index before is the first command this test causes.
        int before = ExchangeServerStub.commands().size();
        EasHiddenMenu menu = open(EasHiddenMenu.class, null);
        chooseAccount(menu);
        confirmSecurityAlert(menu, R.id.pkg_btn_sendlog);

        // Waits up to 250 rounds of 20 ms, about five seconds, for a new command.
        for (int i = 0; i < 250 && ExchangeServerStub.commands().size() == before; i++) {
            Thread.sleep(20);
        }
        // The log goes out as a SendMail command.
        assertEquals("SendMail", ExchangeServerStub.commands().get(before));
        // A sent message leaves the outbox.
        for (int i = 0; i < 250 && messagesInOutbox() > 0; i++) {
            Thread.sleep(20);
        }
        assertEquals(0, messagesInOutbox());
    }

    /**
     * Counts message rows whose mailboxKey is the account's outbox.
     */
    private int messagesInOutbox() {
        try (Cursor c = mApp.getContentResolver().query(EmailContent.Message.CONTENT_URI, null,
                "mailboxKey=?", new String[] {Integer.toString(mAccount.outbox)}, null)) {
            return c.getCount();
        }
    }

    @Test
    public void theFatalDumpViewerListsDumpsAndShowsOne() throws Exception {
        // The text up to and including the slash is left out of what the viewer shows.
        write("dump/dump-1", "12:00/crash in sync\n");
        EasHiddenMenu menu = open(EasHiddenMenu.class, null);
        menu.findViewById(R.id.pkg_btn_fatal).performClick();
        // The fatal button starts the viewer, and the test opens it with the intent that was
        // started.
        EasHiddenLogViewer viewer = open(EasHiddenLogViewer.class,
                shadowOf(menu).getNextStartedActivity());

        ListView dumps = viewer.findViewById(R.id.fatal_error_list);
        assertEquals(View.VISIBLE, dumps.getVisibility());
        // Clicking the first dump shows its text.
        shadowOf(dumps).performItemClick(0);
        assertEquals("crash in sync\n",
                ((TextView) viewer.findViewById(R.id.pkg_detail)).getText().toString());
    }

    @Test
    public void memoryLeakToolSwitchesReportsViewsAndRemoves() throws Exception {
        MemoryLeakHiddenMenu menu = open(MemoryLeakHiddenMenu.class, null);
        // The tool's switch stays disabled until the tool is enabled.
        assertFalse(menu.findViewById(R.id.mem_leak).isEnabled());
        menu.findViewById(R.id.mem_leak_enable).performClick();
        // Enabling stores the MYSTIC preference and enables the switch.
        assertTrue(ProtocolLogPreference.getPreferences("MYSTIC"));
        assertTrue(menu.findViewById(R.id.mem_leak).isEnabled());
        chooseAccount(menu);
        // Choosing an account enables sending a report.
        assertTrue(menu.findViewById(R.id.memleak_btn_sendreport).isEnabled());
        menu.findViewById(R.id.mem_leak).performClick();

        // The report is written after the switch is clicked, so it exists when View runs.
        File report = write("MysticToolReport.txt", "leak\n");
        menu.findViewById(R.id.memleak_view).performClick();
        Intent view = shadowOf(menu).getNextStartedActivityForResult().intent;
        assertEquals("text/plain", view.getType());
        // The temporary copy mysticTemp.txt is still there because no result has come back.
        assertTrue(new File(mApp.getExternalCacheDir(), "mysticTemp.txt").exists());

        menu.findViewById(R.id.memleak_remove).performClick();
        assertFalse(report.exists());
    }

    @Test
    public void settingAndLoggerAnswerTheirCallers() {
        Activity setting = open(EasHiddenSetting.class, null);
        // With no log preference on, the screen answers RESULT_CANCELED; once an account's
        // preference is saved as true, it answers RESULT_OK.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(setting).getResultCode());
        ProtocolLogPreference.savePreferences(EMAIL, true);
        setting = open(EasHiddenSetting.class, null);
        assertEquals(Activity.RESULT_OK, shadowOf(setting).getResultCode());

        Activity logger = open(EasLogger.class,
                new Intent(mApp, EasLogger.class).putExtra("request", 2).putExtra("enabled", false));
        assertEquals(Activity.RESULT_OK, shadowOf(logger).getResultCode());
        assertFalse(LogPreference.loadPreference());
        // Request 1 reads the stored value back into the result's enabled extra.
        logger = open(EasLogger.class, new Intent(mApp, EasLogger.class).putExtra("request", 1));
        assertTrue(shadowOf(logger).getResultIntent().hasExtra("enabled"));
        assertFalse(shadowOf(logger).getResultIntent().getBooleanExtra("enabled", true));
    }
}
