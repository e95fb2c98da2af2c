/*
 * Runs ServerCertificateChecker against ExchangeServerStub's TLS port and reads the int it leaves
 * in the "ServerVerifier.result" extra. The helper start builds the screen with the stub's host,
 * port and credentials. runUntilWarningOrEnd then alternates idling the main looper with real
 * sleeps, so both the checker's worker threads and its UI work advance until the warning shows or
 * the screen finishes. The helper result requires that finish and returns the code, which the
 * tests compare with the three constants.
 */
package com.lge.exchange.validator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.lge.exchange.R;
import com.lge.exchange.context.EasContext;
import com.lge.exchange.permission.PermissionManager;
import com.lge.exchange.start.Host;
import com.lge.exchange.stub.server.ExchangeServerStub;
import com.lge.exchangecommon.ServerCertificateVerifier.SetupType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

/**
 * The e-mail app starts the certificate check for the stand-in's HTTPS listener, whose
 * certificate is self-signed; the user decides in the SSL warning, and the screen answers the
 * verification status.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerCertificateCheckerTest {
    /**
     * Values of the "ServerVerifier.result" extra that the tests expect: a refusal, an acceptance,
     * and a check skipped without TLS.
     */
    private static final int REJECTED = 1;
    private static final int CONTINUE = 5;
    private static final int NO_SSL = 7;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        EasContext.setContext(app);
        Host.install();
        // Granting every permission of REQUEST_CODE_ALL_PERMISSION lets the checker begin without
        // asking; the last test denies them again to reach the request path.
        shadowOf(app).grantPermissions(PermissionManager.getPermissionsByRequestCode(
                PermissionManager.REQUEST_CODE_ALL_PERMISSION));
    }

    private static ServerCertificateChecker start(SetupType type, int flags) {
        Intent intent = new Intent()
                .putExtra("ServerVerifier.type", type)
                .putExtra("ServerVerifier.flags", flags)
                .putExtra("ServerVerifier.server", ExchangeServerStub.host())
                .putExtra("ServerVerifier.port", ExchangeServerStub.sslPort())
                .putExtra("ServerVerifier.login", ExchangeServerStub.LOGIN)
                .putExtra("ServerVerifier.password", ExchangeServerStub.PASSWORD);
        ActivityController<ServerCertificateChecker> controller =
                Robolectric.buildActivity(ServerCertificateChecker.class, intent);
        // Started for a result, as the dialogs are shown only to a waiting caller.
        shadowOf(controller.get()).setCallingActivity(new ComponentName("com.lge.email", "Setup"));
        // create runs only after the calling activity is set, so onCreate already sees a caller
        // waiting for a result.
        return controller.create().get();
    }

    /**
     * Lets the checker's threads and the main looper run until the SSL warning shows (returned)
     * or the screen finishes (null).
     */
    private static AlertDialog runUntilWarningOrEnd(ServerCertificateChecker checker)
            throws InterruptedException {
        // At most 600 rounds, each idling 50 ms of looper time and sleeping 20 ms of real time, so
        // the real worker threads get about twelve seconds before the test fails.
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Dialog dialog = ShadowDialog.getLatestDialog();
            // ProgressDialog is itself an AlertDialog, so it is excluded to skip the progress
            // shown while the check runs; only a warning that is showing counts.
            if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog)
                    && dialog.isShowing()) {
                return (AlertDialog) dialog;
            }
            if (checker.isFinishing()) {
                return null;
            }
            Thread.sleep(20);
        }
        fail("the certificate check neither warned nor finished");
        return null;
    }

    private static int result(ServerCertificateChecker checker) throws InterruptedException {
        // Requires that the screen finished with no further warning. The -1 default matches none
        // of the constants, so a missing extra fails the comparison.
        assertEquals(null, runUntilWarningOrEnd(checker));
        return shadowOf(checker).getResultIntent().getIntExtra("ServerVerifier.result", -1);
    }

    @Test
    public void untrustedCertificateAcceptedByTheUserContinues() throws Exception {
        ServerCertificateChecker checker = start(SetupType.AUTOSETUP, 1);
        AlertDialog warning = runUntilWarningOrEnd(checker);
        assertEquals(checker.getString(R.string.ssl_warnings_header_email),
                shadowOf(warning).getMessage().toString());
        // The warning's message is the e-mail header string, and its positive button accepts the
        // certificate.
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(CONTINUE, result(checker));
    }

    @Test
    public void untrustedCertificateRefusedByTheUserIsRejected() throws Exception {
        ServerCertificateChecker checker = start(SetupType.MANUALSETUP, 1);
        // The negative button refuses the certificate.
        runUntilWarningOrEnd(checker).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(REJECTED, result(checker));
    }

    @Test
    public void manualSetupWithoutSslSkipsTheCheck() throws Exception {
        ServerCertificateChecker checker = start(SetupType.MANUALSETUP, 4);
        // With these flags the checker finishes with NO_SSL without ever showing a warning.
        assertEquals(NO_SSL, result(checker));
    }

    @Test
    public void checkRunsOnceTheUserGrantsThePermissions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String[] permissions = PermissionManager.getPermissionsByRequestCode(
                PermissionManager.REQUEST_CODE_ALL_PERMISSION);
        // A system app asks through the platform dialog, whose answer comes to the activity.
        EasContext.getContext().getApplicationInfo().flags |= ApplicationInfo.FLAG_SYSTEM;
        shadowOf(app).denyPermissions(permissions);
        ServerCertificateChecker checker = start(SetupType.MANUALSETUP, 4);
        // Cleared right after creation, so only the checker's start sees a system app.
        EasContext.getContext().getApplicationInfo().flags &= ~ApplicationInfo.FLAG_SYSTEM;

        shadowOf(app).grantPermissions(permissions);
        int[] granted = new int[permissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // Robolectric records the permission request as an activity started for a result. Its
        // request code is passed back with every permission granted, after the shadow has granted
        // them too, so later permission checks agree.
        checker.onRequestPermissionsResult(
                shadowOf(checker).getNextStartedActivityForResult().requestCode, permissions, granted);
        assertEquals(NO_SSL, result(checker));
    }
}
