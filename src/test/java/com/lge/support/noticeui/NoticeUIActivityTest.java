/*
 * Drives NoticeUIActivity through its permission flows: a disclosure screen and a notice screen
 * started for an activity, and requests started for a receiver. A caller activity with its own
 * action starts the notice UI, and launched builds the notice activity from that started intent;
 * once the user accepts, the notice UI restarts the caller by that action and finishes. The
 * platform dialog's answer is given by calling onRequestPermissionsResult with request code 1 and
 * then pausing and resuming, with the shadow application's grants set to match. A denial leads to
 * a no-permission screen, a settings popup, or the next queued request.
 */
package com.lge.support.noticeui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lge.content.LocalBroadcastManager;
import com.lge.exchange.permission.PermissionManager;
import com.lge.exchange.permission.PermissionUIProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NoticeUIActivityTest {
    /**
     * The three permissions of the contacts group; every request in these tests asks for all of
     * them, so each result passes three entries.
     */
    private static final String[] CONTACTS = {
            "android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS",
            "android.permission.GET_ACCOUNTS"};

    /**
     * Set by open or caller and read by launched, so launched must come after one of them in each
     * test.
     */
    private Activity mCaller;

    /**
     * Robolectric's platform permission groups carry no icon, which a device's have; the notice
     * rows draw it.
     */
    @Before
    public void giveContactsGroupAnIcon() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        PermissionGroupInfo group = pm.getPermissionGroupInfo("android.permission-group.CONTACTS", 0);
        group.icon = android.R.drawable.ic_menu_myplaces;
        shadowOf(pm).addPermissionGroupInfo(group);
        // The icon id must also resolve to a drawable in the "android" package, so an empty
        // ColorDrawable is registered for it.
        shadowOf(pm).addDrawableResolution("android", group.icon, new ColorDrawable());
    }

    private static Activity caller() {
        // setup runs create, start and resume, so the caller is live when it starts the notice UI;
        // its unique action lets later assertions recognise its restart.
        return Robolectric.buildActivity(Activity.class,
                new Intent("com.lge.exchange.test.CALLER")).setup().get();
    }

    /** Opens the notice UI that the caller started. */
    private ActivityController<NoticeUIActivity> launched() {
        // Precondition: mCaller has already started the notice UI, or there is no intent to build
        // from.
        Intent started = shadowOf(mCaller).getNextStartedActivity();
        return Robolectric.buildActivity(NoticeUIActivity.class, started).setup();
    }

    private ActivityController<NoticeUIActivity> open(boolean disclosure, int noticeStatus) {
        mCaller = caller();
        NoticeUIActivity.startForActivity(mCaller, CONTACTS, new PermissionUIProvider(),
                disclosure, noticeStatus);
        return launched();
    }

    @Test
    public void disclosureScreenAcceptResumesCaller() {
        NoticeUIActivity activity = open(true, 0).get();
        // The caller finishes as soon as it hands over to the notice UI, which relaunches it
        // later.
        assertTrue(mCaller.isFinishing());

        activity.findViewById(R.id.button_settings).performClick();
        // The settings button opens this app's details screen in system settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                shadowOf(activity).getNextStartedActivity().getAction());

        activity.findViewById(R.id.button_accept).performClick();
        assertEquals("com.lge.exchange.test.CALLER",
                shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noticeScreenAcceptAsksForPermissionsThenResumesCaller() {
        ActivityController<NoticeUIActivity> controller = open(false, 1);
        NoticeUIActivity activity = controller.get();
        ListView list = activity.findViewById(R.id.permissions_listview);
        // The notice screen lists the permissions in more than one row and hides the settings
        // button that the disclosure screen shows.
        assertTrue(list.getAdapter().getCount() > 1);
        assertEquals(View.GONE, activity.findViewById(R.id.button_settings).getVisibility());

        activity.findViewById(R.id.button_accept).performClick();
        // Accepting asks the platform for all three contacts permissions in one request.
        assertEquals(3, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CONTACTS);
        activity.onRequestPermissionsResult(1, CONTACTS, new int[]{
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED});
        // Pausing and resuming mirrors the platform dialog covering the activity; the caller's
        // restart is checked only after resume.
        controller.pause().resume();
        assertEquals("com.lge.exchange.test.CALLER",
                shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deniedForGoodShowsNoPermissionScreen() {
        // Before any account exists the app asks through NoticeUIHelper.
        mCaller = caller();
        // True means the helper started the notice UI to ask, so launched finds its intent.
        assertTrue(PermissionManager.requestPermissionIfNeeded(mCaller,
                PermissionManager.REQUEST_CODE_SYNC_CONTACTS));
        ActivityController<NoticeUIActivity> controller = launched();
        NoticeUIActivity activity = controller.get();
        // The full-screen request goes straight to the platform dialog, which the user denies
        // with "don't ask again" (no rationale is offered afterwards).
        assertEquals(3, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);
        // No rationale is set on the shadow, so after this denial the notice UI treats the
        // permissions as denied for good.
        activity.onRequestPermissionsResult(1, CONTACTS, new int[]{
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_DENIED});
        controller.pause().resume();

        TextView message = activity.findViewById(com.lge.internal.R.id.activity_no_permission_message);
        // The no-permission screen names the denied group by its label.
        assertTrue(message.getText().toString().contains("Contacts"));
        Button settings = activity.findViewById(com.lge.internal.R.id.activity_no_permission_button);
        // Its button is labelled Settings and opens the app's details screen.
        assertEquals("Settings", settings.getText().toString());
        settings.performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void receiverRequestDeniedForGoodShowsSettingsPopup() {
        Application app = RuntimeEnvironment.getApplication();
        // An earlier answer to the platform dialog, after which it is no longer offered.
        app.getSharedPreferences("com.lge.app.permission.request_history", 0).edit()
                .putBoolean(CONTACTS[0], true).commit();
        // Because the history records CONTACTS[0] as already asked, this request gets the settings
        // popup instead of the platform dialog.
        NoticeUIActivity.startForReceiver(app, CONTACTS, new Intent("com.lge.exchange.test.AGAIN"),
                new PermissionUIProvider(), false);
        NoticeUIActivity activity = Robolectric.buildActivity(NoticeUIActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();

        AlertDialog popup = (AlertDialog) ShadowDialog.getLatestDialog();
        // The popup lists each missing group on its own line with a leading dash.
        assertTrue(shadowOf(popup).getMessage().toString().contains("- Contacts"));
        popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work posted by the click; after that the settings screen has been
        // started and the activity is finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aDenialInTheDialogMovesOnToTheQueuedRequest() {
        Application app = RuntimeEnvironment.getApplication();
        List<String> delivered = new ArrayList<String>();
        // The receiver listens only for the SECOND action, so delivered can hold no other
        // broadcast.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                delivered.add(intent.getAction());
            }
        }, new IntentFilter("com.lge.exchange.test.SECOND"));
        NoticeUIActivity.startForReceiver(app, CONTACTS, new Intent("com.lge.exchange.test.FIRST"),
                new PermissionUIProvider(), false);
        ActivityController<NoticeUIActivity> controller = Robolectric.buildActivity(
                NoticeUIActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        NoticeUIActivity activity = controller.get();
        NoticeUIActivity.startForReceiver(app, CONTACTS, new Intent("com.lge.exchange.test.SECOND"),
                new PermissionUIProvider(), false);
        // The second request reaches the running activity through newIntent and waits behind the
        // first.
        controller.newIntent(shadowOf(app).getNextStartedActivity());

        // The user denies the first request in the platform dialog, without "don't ask again".
        for (String p : CONTACTS) {
            // With a rationale available the denial is not final, so the no-permission screen is
            // not shown.
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(p, true);
        }
        activity.onRequestPermissionsResult(1, CONTACTS, new int[]{
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_DENIED});
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // The activity stays open to ask for the queued request.
        assertFalse(activity.isFinishing());

        // The queued request asks again; once granted, its broadcast goes out.
        shadowOf(app).grantPermissions(CONTACTS);
        activity.onRequestPermissionsResult(1, CONTACTS, new int[]{
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED});
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // A single SECOND entry shows that the granted queued request's broadcast went out exactly
        // once; with nothing left queued, the activity finishes.
        assertEquals(List.of("com.lge.exchange.test.SECOND"), delivered);
        assertTrue(activity.isFinishing());
    }
}
