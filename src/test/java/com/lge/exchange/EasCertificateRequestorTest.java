/*
 * Checks EasCertificateRequestor, a screen that is started with host and port extras, opens the
 * KeyChain chooser, and finishes with the alias the chooser returns. pick builds the activity
 * through its full lifecycle and checks the chooser intent. It then answers through the response
 * binder the chooser received, and idles the main looper before checking that the screen is
 * finishing. A real alias gives RESULT_OK with the alias under RESULT_ALIAS; a null alias gives
 * RESULT_CANCELED.
 */
package com.lge.exchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.security.IKeyChainAliasCallback;
import android.security.KeyChain;

import com.lge.android.emailcommon.utility.CertificateRequestor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * The e-mail app asks for a client certificate; the system KeyChain chooser opens and the alias
 * picked there comes back as the screen's result.
 */
@RunWith(RobolectricTestRunner.class)
public class EasCertificateRequestorTest {

    /** Opens the screen and answers its KeyChain chooser with alias. */
    private static ShadowActivity pick(String alias) throws Exception {
        Intent intent = new Intent()
                .putExtra(CertificateRequestor.EXTRA_HOST, "mail.example.test")
                .putExtra(CertificateRequestor.EXTRA_PORT, 443);
        ActivityController<EasCertificateRequestor> controller =
                Robolectric.buildActivity(EasCertificateRequestor.class, intent).setup();
        ShadowActivity activity = shadowOf((Activity) controller.get());

        Intent chooser = activity.getNextStartedActivity();
        assertEquals("com.android.keychain.CHOOSER", chooser.getAction());
        // The chooser's URI authority is the host and port joined by a colon, built from the two
        // extras.
        assertEquals("mail.example.test:443",
                chooser.getParcelableExtra(KeyChain.EXTRA_URI, Uri.class).getAuthority());
        IBinder response = chooser.getExtras().getBinder(KeyChain.EXTRA_RESPONSE);
        // The test answers in place of the chooser, and the alias passed here is what the screen
        // returns.
        IKeyChainAliasCallback.Stub.asInterface(response).alias(alias);
        // Lets main-looper work posted by the callback run before the screen is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().isFinishing());
        return activity;
    }

    @Test
    public void returnsTheChosenAlias() throws Exception {
        ShadowActivity activity = pick("client-cert");
        assertEquals(Activity.RESULT_OK, activity.getResultCode());
        assertEquals("client-cert",
                activity.getResultIntent().getStringExtra(CertificateRequestor.RESULT_ALIAS));
    }

    @Test
    public void noChoiceCancels() throws Exception {
        assertEquals(Activity.RESULT_CANCELED, pick(null).getResultCode());
    }
}
