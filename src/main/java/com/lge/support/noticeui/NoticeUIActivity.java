/*
 * Runs a permission-request and notice screen for another component: an activity, service,
 * broadcast receiver, app widget or bound-service client. When the required permissions are
 * granted, it resumes that component. The static start methods build an intent that carries the
 * permission list, a GuideUiProvider and the caller's own intent. Each launch becomes a Request in
 * mRequestQueue. handleNextRequest peeks at the head request and posts a message, and the Handler
 * chooses the disclosure screen, the notice screen or the system permission dialog. Permission
 * results are stored in mMessage and replayed in onResume. tryFinishWithNoAni removes the finished
 * head and either moves on to the next request or finishes the activity; Request is Parcelable so
 * the queue survives an instance-state save.
 */
package com.lge.support.noticeui;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Service;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lge.content.LocalBroadcastManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.TreeSet;

/**
 * This is a dummy activity that requests runtime permissions on behalf of given
 * original activity.
 */
public class NoticeUIActivity extends Activity {

    /**
     * Enable debug message.
     */
    private final static boolean DEBUG = true;
    private final static boolean DISABLE_PERMISSION_UI = true;
    /**
     * Log tag shared by the static launch helpers, the activity callbacks and the nested Request
     * class.
     */
    private final static String TAG = NoticeUIActivity.class.getSimpleName();
    /**
     * Prefix of arguments to be passed to this activity.
     */
    private final static String PREFIX = "com.lge.app.noticeui.";
    /** Previous activity's AssetSeq. */
    private final static String EXTRA_ASSETSEQ = PREFIX + "asset_seq";
    /** Intent extra name for previous activity's intent. */
    private final static String EXTRA_PREVIOUS_ACTIVITY_INTENT = PREFIX + "previous_activity_intent";
    /** Intent extra name for previous service's intent. */
    private final static String EXTRA_PREVIOUS_SERVICE_INTENT = PREFIX + "previous_service_intent";
    /** Intent extra name for broadcast intent. */
    private final static String EXTRA_PREVIOUS_BROADCAST_INTENT = PREFIX + "previous_broadcast_intent";
    /** Intent extra name for appwidget update intent. */
    private final static String EXTRA_WIDGET_UPDATE_INTENT = PREFIX + "appwidget_update_intent";
    /** {@link GuideUiProvider} instance. */
    private final static String EXTRA_UIPROVIDER = PREFIX + "ui_provider";
    /** Status bar color of previous activity. */
    private final static String EXTRA_STATUSBAR_COLOR = PREFIX + "statusbar_color";
    /** Title bar color of previous activity. */
    private final static String EXTRA_TITLEBAR_COLOR = PREFIX + "titlebar_color";
    /** Light status bar flag of previous activity. */
    private final static String EXTRA_LIGHT_STATUSBAR_COLOR = PREFIX + "light_statusbar_color";
    /** Extra name for showing full screen UI. */
    private final static String EXTRA_FULL_SCREEN_UI = PREFIX + "full_screen";
    /** Extra name for showing disclosure UI. */
    private final static String EXTRA_SHOW_DISCLOSURE_UI = PREFIX + "disclosure_ui";
    /** Extra name for showing NoticeUI. */
    private final static String EXTRA_NOTICE_STATUS = PREFIX + "notice_ui_status";

    /** Extra name for showing Permissions. */
    private final static String EXTRA_PERMISSIONS = PREFIX + "permissions";
    /** Extra name for binder objects. */
    private final static String EXTRA_BINDERS = PREFIX + "binder";
    /** Key for client interface. */
    private final static String KEY_CLIENT_BINDER = PREFIX + "client_binder";
    /** Key for service interface. */
    private final static String KEY_SERVICE_BINDER = PREFIX + "service_binder";
    /**
     * Package name of the application launched to request RuntimePermissions.
     */
    private String mPackageName;
    /**
     * PackageManager of the application launched to request RuntimePermissions.
     */
    private PackageManager mPm;
    /**
     * PackageInfo of the application launched to request RuntimePermissions.
     */
    private PackageInfo mPackageInfo;
    /** Items to be displayed on NoticeUI. */
    private ArrayList<PermissionsItem> mPermissionsData = new ArrayList<PermissionsItem>();
    /**
     * Rows for the notice screen, rebuilt by loadPermissionInfoForNoticeUI and shown through
     * NoticeListviewAdapter, which holds this same list. Rows come in three kinds, chosen by which
     * fields are null: an app header (icon and name), a section subtitle (message only) and a
     * permission group (icon, name and message).
     */
    private ArrayList<PermissionNoticeItem> mPermissionNoticesData = new ArrayList<PermissionNoticeItem>();
    /**
     * Request code passed to the platform requestPermissions call. onRequestPermissionsResult does
     * not compare it, so every permission result is treated as belonging to the current request.
     */
    private static final int PERMISSIONS_REQUEST_ALL_PERMISSIONS = 1;
    /**
     * Notification for current request state of Activity.
     */
    private final static int MSG_ALL_GRANTED = 1;
    /**
     * Sent when mandatory permissions are still missing. arg1 is 1 for a first-time pass, which
     * the handler turns into the firstTime argument of handleSomePermissionsNotGranted.
     */
    private final static int MSG_SOME_DENIED = 2;
    /**
     * Posted by handleNextRequest when the head request asks for the disclosure screen; disclosure
     * takes priority over every other check.
     */
    private final static int MSG_SHOW_DISCLOSURE = 3;
    /**
     * Posted by handleNextRequest when the notice status is 1, before any permission is checked.
     */
    private final static int MSG_SHOW_NOTICEUI = 4;
    /**
     * Static hand-off of the extras from the most recent startWithoutAni call. onCreate copies
     * them into its intent when that intent arrives without a permissions array, then clears this
     * field. Because it is static, a later launch overwrites the extras of an earlier one that has
     * not yet reached onCreate.
     */
    private static Bundle mBundleForNewReq = null;
    /**
     * Header text field of disclosure UI.
     */
    private TextView mHeader;
    /**
     * Footer text field of disclosure UI.
     */
    private TextView mFooter;
    /**
     * Handler which platform uses to perform an action.
     */
    private Handler mMyHandler = new Handler() {
        // Work is posted here instead of being run directly, so screen setup happens after the
        // current lifecycle callback returns. The Handler is created with the default looper of
        // the thread that builds the activity.
        @Override
        public void handleMessage(Message msg) {
            // Every branch reads mCur, so these messages assume the head request is still set when
            // they are delivered.
            switch (msg.what) {
                case MSG_ALL_GRANTED:
                    // Notice status 3 is also the value that makes startForActivity leave the
                    // caller running. Here it sends even a fully granted request to the notice
                    // screen instead of resuming the caller. handleShowNoticeUI treats any status
                    // other than 1 or 2 as the menu variant.
                    if (3 == mCur.mNoticeUiStatusRequested) {
                        handleShowNoticeUI();
                    } else {
                        handleAllPermissionsGranted();
                    }
                    break;
                case MSG_SOME_DENIED:
                    // handleNextRequest always sends arg1 as 1. onRequestPermissionsResult sends 1
                    // only when the platform returned an empty permission array.
                    boolean isFirstTime = (msg.arg1 == 1);
                    handleSomePermissionsNotGranted(isFirstTime);
                    // The disclosure check runs after the denial handling. It does nothing unless
                    // the disclosure flag is set, and it logs and returns if the denial handling
                    // already finished the last request and cleared mCur.
                    handleShowDislcoureUI();
                    break;
                case MSG_SHOW_DISCLOSURE:
                    handleShowDislcoureUI();
                    break;
                case MSG_SHOW_NOTICEUI:
                    handleShowNoticeUI();
                    break;
            }
        }
    };
    /**
     * Request queue.
     */
    private Queue<Request> mRequestQueue = new LinkedList<Request>();
    /**
     * Current request.
     */
    private Request mCur = null;
    /**
     * Flag to indicate if finish() is requested.
     */
    private boolean mIsFinishRequested = false;
    private boolean mIsFinishedRequestedAndStopped = false;
    /**
     * Stand-by message to be sent on next resume.
     */
    private Message mMessage = null;

    /**
     * Start NoticeUIActivity for specified Activity.
     */
    static void startForActivity(Activity activity,
                                 String[] permissions, GuideUiProvider uiProvider,
                                 boolean showDisclosure, int noticeStatus) {
        // This check only logs; the launch continues either way.
        if (activity.getWindow().getDecorView() != null) {
            Log.w(TAG, "Activity " + activity.getComponentName()
                    + " already has a content view.");
            Log.w(TAG, "requestPermissionsIfNeeded() "
                    + "must be called before calling setContentView()");
        }

        // makeIntent supplies the target class, the provider and the permission array. The
        // caller's own intent is stored next, so handleAllPermissionsGranted can relaunch it once
        // permissions are granted.
        Intent intent = makeIntent(activity, permissions, uiProvider);
        intent.putExtra(EXTRA_PREVIOUS_ACTIVITY_INTENT,
                activity.getIntent());
        // The caller's data URI, clip data and URI grant flags are copied, so the new activity
        // receives the same URI access and passes it on when it relaunches the caller.
        copyUriPermissionInfo(intent, activity.getIntent());
        // The caller is finished below, so FORWARD_RESULT passes any result expected from the
        // caller on to whoever started the caller.
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        // Colors are read from the caller's window style so the full-screen UI can match them. If
        // the style has no value, the window's current status bar color is used.
        TypedArray ta = activity.getWindow().getWindowStyle();
        // Window style attribute index of the status bar color
        int statusbar_color = ta.getColor(
                35,
                activity.getWindow().getStatusBarColor());
        intent.putExtra(EXTRA_STATUSBAR_COLOR,
                statusbar_color);

        // Window style attribute index of the light status bar flag
        boolean light_statusbar_color = ta.getBoolean(
                46,
                false);
        intent.putExtra(EXTRA_LIGHT_STATUSBAR_COLOR,
                light_statusbar_color);

        // The title bar color reuses the status bar value. setupFullScreenWindowsProperties
        // applies it to the action bar unless it is 0 or white.
        intent.putExtra(EXTRA_TITLEBAR_COLOR,
                statusbar_color);
        // The asset sequence is recorded only on SDK 24 and above. The reflected field is read as
        // "assetSeq" on SDK 24 and 25 and as "assetsSeq" from 26 on.
        // setupFullScreenWindowsProperties compares this value with the current one to decide
        // whether to copy the caller's colors.
        if (Build.VERSION.SDK_INT >= 24) {
            Configuration config =
                    activity.getApplicationContext().getResources().getConfiguration();
            if (config != null) {
                if (Build.VERSION.SDK_INT <= 25) {
                    Log.d(TAG, "Current assetSeq is (" + Build.VERSION.SDK_INT + ") " +
                            getAssetSeq(config, "assetSeq"));
                    intent.putExtra(EXTRA_ASSETSEQ,
                            getAssetSeq(config, "assetSeq"));
                } else {
                    Log.d(TAG, "Current assetSeq is (" + Build.VERSION.SDK_INT + ") " +
                            getAssetSeq(config, "assetsSeq"));
                    intent.putExtra(EXTRA_ASSETSEQ,
                            getAssetSeq(config, "assetsSeq"));
                }
            }
        }
        // Only activity launches set the full-screen flag. As a result, needFullScreenUi is true
        // for every activity request, and service, receiver, widget and bind requests get the
        // transparent path unless other requests are queued.
        intent.putExtra(EXTRA_FULL_SCREEN_UI, true);
        intent.putExtra(EXTRA_SHOW_DISCLOSURE_UI, showDisclosure);
        intent.putExtra(EXTRA_NOTICE_STATUS, noticeStatus);
        Log.d(TAG, "Launched for activity: " + activity.getComponentName());
        // A SecurityException whose message mentions missing URI or content permission triggers
        // one retry with every URI grant flag removed. Any other SecurityException is logged and
        // the method returns without finishing the caller. A failure on the retry is not caught.
        try {
            startWithoutAni(activity, intent);
        } catch (SecurityException e) {
            if (!e.getMessage().contains("does not have permission to uri")
                    && !e.getMessage().contains("does not have permission to content")) {
                Log.e(TAG, "Cannot start activity using " + intent, e);
                return;
            }
            // Retry without the URI grant flags.
            intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
            startWithoutAni(activity, intent);
        }
        // With notice status 3 the caller stays alive under this activity; every other status
        // finishes the caller, and it is relaunched later from the stored intent.
        if (3 != noticeStatus) {
            activity.finish();
        }
    }

    /**
     * Reads a public int field of Configuration by reflection. It returns 0 when the field is
     * missing or cannot be read. Callers treat 0 as "no sequence recorded", because
     * setupFullScreenWindowsProperties acts only when the stored value is above 0.
     */
    static int getAssetSeq(Configuration config, String FieldName) {
        int iTmp = 0;
        Log.d(TAG, "getAssetSeq with " + FieldName);
        try {
            Field seq = Configuration.class.getField(FieldName);
            iTmp = seq.getInt(config);
        } catch (NoSuchFieldException ex) {
            Log.e(TAG, "NoSuchFieldException");
        } catch (IllegalAccessException ex) {
            Log.e(TAG, "IllegalAccessException");
        }
        return iTmp;
    }

    /**
     * PackageManager.setDisclosureAppList exists only on LG's platform, so it is called by
     * reflection; on a platform without it the record is skipped and logged.
     */
    private static void setDisclosureAppList(PackageManager pm, int userId, String packageName,
                                             boolean disclosed) {
        try {
            pm.getClass().getMethod("setDisclosureAppList", int.class, String.class, boolean.class)
                    .invoke(pm, userId, packageName, disclosed);
        } catch (ReflectiveOperationException ex) {
            Log.w(TAG, "setDisclosureAppList not available: " + ex);
        }
    }

    /**
     * Start NoticeUIActivity for specified Service.
     */
    static void startForService(Service service,
                                String[] permissions, Intent serviceIntent,
                                GuideUiProvider uiProvider, boolean showDisclosure) {
        // Service launches carry no full-screen or notice extras, so the Request sees false and 0
        // for them.
        Intent intent = makeIntent(service, permissions, uiProvider);
        intent.putExtra(EXTRA_PREVIOUS_SERVICE_INTENT, serviceIntent);
        intent.putExtra(EXTRA_SHOW_DISCLOSURE_UI, showDisclosure);
        Log.d(TAG, "Launched for service: "
                + new ComponentName(service, service.getClass()));
        startWithoutAni(service, intent);
        // The service stops itself here. handleAllPermissionsGranted restarts it with
        // serviceIntent once the mandatory permissions are granted.
        service.stopSelf();
    }

    /**
     * Start NoticeUIActivity for specified BroadcastReceiver.
     */
    static void startForReceiver(Context context,
                                 String[] permissions, Intent broadcastIntent,
                                 GuideUiProvider uiProvider, boolean showDisclosure) {
        // The broadcast intent is kept and sent again through LocalBroadcastManager once the
        // permissions are granted.
        Intent intent = makeIntent(context, permissions, uiProvider);
        intent.putExtra(EXTRA_PREVIOUS_BROADCAST_INTENT, broadcastIntent);
        intent.putExtra(EXTRA_SHOW_DISCLOSURE_UI, showDisclosure);
        // MULTIPLE_TASK together with NEW_TASK and NEW_DOCUMENT starts a separate task for each
        // receiver launch, and EXCLUDE_FROM_RECENTS keeps that task out of the recents list.
        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        Log.d(TAG, "Launched for broadcast receiver: "
                + new ComponentName(context, context.getClass()));
        startWithoutAni(context, intent);
    }

    /**
     * Return intent for AppWidget.
     */
    static Intent getIntentForAppWidget(Context context,
                                        String[] permissions, Intent updateIntent,
                                        GuideUiProvider uiProvider) {
        // The intent is returned instead of started, so it never goes through startWithoutAni and
        // mBundleForNewReq is not set for this path.
        Intent intent = makeIntent(context, permissions, uiProvider);
        intent.putExtra(EXTRA_WIDGET_UPDATE_INTENT, updateIntent);
        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        Log.d(TAG, "Preparing intent for appwidget: " + intent.toString());
        return intent;
    }

    /**
     * Start NoticeUIActivity for specified bindService().
     */
    static void startForBindService(Context context,
                                    ComponentName intentComponent,
                                    String[] permissions, IClient.Stub client, IBinder service,
                                    boolean showDisclosure) {
        // The provider is passed as null, so makeIntent sets no target class; the component comes
        // from intentComponent instead. The Request constructor later fetches the provider through
        // the service binder.
        Intent intent = makeIntent(context, permissions, null);
        intent.setComponent(intentComponent);
        Bundle b = new Bundle();
        // The client and service binders travel together in one Bundle under EXTRA_BINDERS. The
        // Request constructor turns them back into IClient and IService proxies.
        b.putBinder(KEY_CLIENT_BINDER, client);
        b.putBinder(KEY_SERVICE_BINDER, service);
        intent.putExtra(EXTRA_BINDERS, b);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        intent.putExtra(EXTRA_SHOW_DISCLOSURE_UI, showDisclosure);
        Log.d(TAG, "Launched for bind service: "
                + new ComponentName(context, context.getClass()));
        startWithoutAni(context, intent);
    }

    /**
     * Make intent using given arguments.
     */
    private static Intent makeIntent(Context context, String[] permissions,
                                     GuideUiProvider provider) {
        // Shared base for every launch path. It sets the target class and provider extra only when
        // a provider is given, stores the permissions and adds the task flags.
        Intent intent = new Intent();
        if (provider != null) {
            intent.setClass(context, provider.getNoticeUIActivity());
            intent.putExtra(EXTRA_UIPROVIDER, provider);
        }
        // The assert states the precondition that permissions is non-empty; nothing else here
        // rejects an empty or null array.
        assert (permissions != null && permissions.length != 0);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        // A context that is not an Activity has no task to launch into, so NEW_TASK is added, with
        // EXCLUDE_FROM_RECENTS to keep that task out of recents.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // CLEAR_TOP with SINGLE_TOP makes a running instance receive the new launch in
        // onNewIntent, where it is queued, instead of a second instance being created.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    /**
     * Start given intent, keeping its extras for the new request.
     */
    private static void startWithoutAni(Context context, Intent intent) {
        // The extras are saved before the launch so onCreate can restore them if the delivered
        // intent lacks the permission array.
        mBundleForNewReq = intent.getExtras();
        context.startActivity(intent);
    }

    /**
     * Copy data, mClipData and additional URI access permission from given
     * source intent to the destination intent.
     */
    private static void copyUriPermissionInfo(Intent intent, Intent src) {
        // Only the four URI grant bits are taken from the source flags; all of the source's other
        // flags are dropped.
        intent.addFlags(src.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
        Uri data = src.getData();
        if (data != null) {
            intent.setData(data);
        }
        ClipData clip = src.getClipData();
        if (clip != null) {
            intent.setClipData(clip);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The package manager and package name are cached before super.onCreate. Both are used
        // later for the disclosure list, the package lookups and the core-permission resource
        // name.
        mPm = getPackageManager();
        mPackageName = getPackageName();
        // The class loader must be set before any Request is read back from savedInstanceState
        // below. The Parcel constructor uses it to read Intents and the provider.
        Request.setClassLoader(getApplicationContext().getClassLoader());
        // The theme is set before super.onCreate so it applies when the window is created.
        if (com.lge.os.Build.LGUI_VERSION.RELEASE < 4) {
            setTheme(com.lge.internal.R.style.Theme_RuntimePermissionsActivity);
        }
        super.onCreate(savedInstanceState);
        if (DEBUG) Log.d(TAG, "onCreate");

        // On a fresh start a single Request is built from the launch intent. On a restore, the
        // whole saved queue is rebuilt in its original order.
        if (savedInstanceState == null) {
            // The queue of a new instance starts empty. Anything found here is discarded together
            // with mCur before the launch request is added.
            if (mRequestQueue.isEmpty() == false) {
                if(DEBUG) Log.d(TAG, "mRequestQueue.clear");
                mRequestQueue.clear();
                mCur = null;
            }

            Intent intent = getIntent();
            // The extras are replaced only when the permission array is missing. An intent that
            // already carries permissions keeps its own extras, and the static bundle is still
            // cleared below.
            if (mBundleForNewReq != null &&
                    intent.getStringArrayExtra(EXTRA_PERMISSIONS) == null) {
                intent.replaceExtras(mBundleForNewReq);
            }
            if (DEBUG) Log.d(TAG, "mRequestQueue.add");
            // getIntent is read again after replaceExtras so the Request sees the restored extras.
            mRequestQueue.add(new Request(getIntent(), this));
            mBundleForNewReq = null;
        } else {
            Parcelable[] parcelables
                    = savedInstanceState.getParcelableArray("requests");
            if (parcelables != null) {
                for (Parcelable p : parcelables) {
                    mRequestQueue.add((Request) p);
                    if (DEBUG) Log.d(TAG, "mRequestQueue.add : " + (Request) p);
                }
            }
        }
        // Starts work on the head of the queue. If the queue is empty this finishes the activity
        // at once.
        handleNextRequest();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (DEBUG) Log.d(TAG, "onSaveInstanceState");
        // The head request is saved too, since it stays in the queue until tryFinishWithNoAni
        // removes it. A restore therefore resumes the same request first.
        Request[] requests = new Request[mRequestQueue.size()];
        requests = mRequestQueue.toArray(requests);
        outState.putParcelableArray("requests", requests);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (DEBUG) Log.d(TAG, "onNewIntent");
        // The new request is only queued here and is not started. It runs after the current head
        // finishes, or in onResume when mCur no longer matches the head. Duplicates, as judged by
        // Request.equals, are dropped.
        Request newReq = new Request(intent, this);
        if (!mRequestQueue.contains(newReq)) {
            mRequestQueue.add(newReq);
            if (DEBUG) Log.d(TAG, "mRequestQueue.add : " + newReq);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    /**
     * Handle next request. If there is no more request, which means all
     * requested works are done, finish this activity.
     *
     * @return Result of tryFinishWithNoAni() if there is no more request. False otherwise.
     */
    private boolean handleNextRequest() {
        // The head is peeked, not removed; only tryFinishWithNoAni removes it. The checks run in
        // priority order: disclosure, then notice status 1, then missing mandatory permissions,
        // then all granted.
        mCur = mRequestQueue.peek();

        if (mCur != null) {
            if (DEBUG) Log.d(TAG, "Handle next request. Request=" + mCur);
            if (DEBUG) mCur.dump();
            if (mCur.mIsDisclosureUiRequested) {
                mMyHandler.sendMessage(mMyHandler.obtainMessage(MSG_SHOW_DISCLOSURE));
            } else if(1 == mCur.mNoticeUiStatusRequested) {
                mMyHandler.sendMessage(mMyHandler.obtainMessage(MSG_SHOW_NOTICEUI));
            } else if (!NoticeUIHelper.grantedMandatoryPermissions(this,
                    mCur.mPermissions, mCur.mUiProvider)) {
                // The list of still-missing mandatory permissions is refreshed just before the
                // denial path uses it to build its messages.
                mCur.mRemainingPermissions =
                        NoticeUIHelper.filterOutGrantedMandatoryPermissions(this,
                                mCur.mPermissions, mCur.mUiProvider);
                mMyHandler.sendMessage(mMyHandler.obtainMessage(MSG_SOME_DENIED, 1, 0));
            } else {
                mMyHandler.sendMessage(mMyHandler.obtainMessage(MSG_ALL_GRANTED));
            }
            // false means a request was dispatched and the activity stays open.
            return false;
        } else {
            if (DEBUG) Log.d(TAG, "No remaining request. Finishing.");
            return tryFinishWithNoAni();
        }
    }

    @Override
    protected void onRestart() {
        if (DEBUG) Log.d(TAG, "onRestart");
        super.onRestart();
        if (mCur != null && DEBUG) {
            Log.d(TAG, "mCur : " + mCur);
        }
        // Rebuilds a Request from the launch intent. It is queued and started only if no equal
        // request is still waiting. For example, if that request was already completed and
        // removed, it is added and handled again.
        if (getIntent() != null) {
            Request newReq = new Request(getIntent(), this);
            if (!mRequestQueue.contains(newReq)) {
                mRequestQueue.add(newReq);
                if (DEBUG) Log.d(TAG, "mRequestQueue.add : " + newReq);
                handleNextRequest();
            }
        }
    }

    @Override
    protected void onPause() {
        if (DEBUG) Log.d(TAG, "onPause");
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Records that the activity stopped after a real finish was requested. onResume and
        // onTouchEvent use this to handle the lock-task case.
        if (mIsFinishRequested == true) {
            mIsFinishedRequestedAndStopped = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (DEBUG) Log.d(TAG, "onResume");
        if (mCur != null && DEBUG) {
            mCur.dump();
        }

        // A result stored by onRequestPermissionsResult is posted now that the activity is resumed
        // again.
        if (mMessage != null) {
            mMyHandler.sendMessage(mMessage);
            mMessage = null;
        }

        // The head differs from mCur when a request was completed or added while mCur still
        // pointed at an older one. If both are null nothing happens.
        if (mCur != mRequestQueue.peek()) {
            if (DEBUG) Log.d(TAG, "Visible again. Proceed to next request");
            handleNextRequest();
        } else if (mCur != null) {
            // Grants are checked again on every resume, because the Settings buttons on these
            // screens let the user change permissions outside this activity.
            boolean isGrantedMandatoryPermissions =
                    NoticeUIHelper.grantedMandatoryPermissions(this, mCur.mPermissions, mCur.mUiProvider);
            if (!isGrantedMandatoryPermissions) {
                mCur.mRemainingPermissions =
                        NoticeUIHelper.filterOutGrantedMandatoryPermissions(this,
                                mCur.mPermissions, mCur.mUiProvider);
            }
            // removeCallbacksAndMessages(null) drops every queued message, including one just
            // posted from mMessage above, so the direct call in each branch is the only action
            // taken. Status values other than 0, 1 or 2 match no case, and the screen is not
            // refreshed.
            switch (mCur.mNoticeUiStatusRequested) {
                case 0:
                    // Status 0 resumes the caller when everything is granted and no disclosure is
                    // pending. Otherwise a full-screen request restarts the denial flow; in any
                    // other case the current screen is left as it is.
                    if ((true == isGrantedMandatoryPermissions)
                            && (false == mCur.mIsDisclosureUiRequested)) {
                        mMyHandler.removeCallbacksAndMessages(null);
                        handleAllPermissionsGranted();
                    } else if (mCur.mIsFullScreenUiRequested && (false == mCur.mIsDisclosureUiRequested)) {
                        mMyHandler.removeCallbacksAndMessages(null);
                        handleSomePermissionsNotGranted(true);
                    } else {
                        if (DEBUG) Log.d(TAG, "onResume, no refresh");
                    }
                    break;
                case 1:
                    // Status 1 redraws the notice screen on every resume until its accept button
                    // sets the status back to 0.
                    mMyHandler.removeCallbacksAndMessages(null);
                    handleShowNoticeUI();
                    break;
                case 2:
                    // Status 2 behaves like status 0, except that its fallback is the notice
                    // screen instead of leaving the screen unchanged.
                    if ((true == isGrantedMandatoryPermissions)
                            && (false == mCur.mIsDisclosureUiRequested)) {
                        mMyHandler.removeCallbacksAndMessages(null);
                        handleAllPermissionsGranted();
                    } else if (mCur.mIsFullScreenUiRequested && (false == mCur.mIsDisclosureUiRequested)) {
                        mMyHandler.removeCallbacksAndMessages(null);
                        handleSomePermissionsNotGranted(true);
                    } else {
                        mMyHandler.removeCallbacksAndMessages(null);
                        handleShowNoticeUI();
                    }
                    break;
            }
        }
        // A finished activity that stopped while the task is in lock-task mode can still be on
        // screen. It is turned into a dimmed, zero-size window, and onTouchEvent then retries
        // finishing on a touch.
        if (mIsFinishedRequestedAndStopped == true) {
            ActivityManager am = (ActivityManager) getSystemService(Activity.ACTIVITY_SERVICE);
            if (am.getLockTaskModeState() != ActivityManager.LOCK_TASK_MODE_NONE) {
                makeSemiTransparent();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Clearing the flag lets requestPermissions open the system dialog again for this request.
        if (mCur != null) {
            mCur.mIsRequestingPermissions = false;
        }
        if (DEBUG) Log.d(TAG, "onRequestPermissionsResult: permissions="
                + Arrays.toString(permissions) + " grantResults=" + Arrays.toString(grantResults));
        // An empty permission array counts as a first-time pass and is not written to the request
        // history.
        boolean isFirstTime = permissions.length == 0;

        // Each permission in the result is saved as true under its own name. commit writes the
        // preferences synchronously before the result is handled.
        if (!isFirstTime) {
            // Record that these permissions have been requested
            SharedPreferences.Editor prefs
                    = getSharedPreferences("com.lge.app.permission.request_history",
                    Context.MODE_PRIVATE).edit();
            for (String p : permissions) {
                prefs.putBoolean(p, true);
            }
            prefs.commit();
        }
        // isMandatoryPermissionsAllGranted returns false for an empty array, so an empty result
        // always takes the denial branch.
        if (this.isMandatoryPermissionsAllGranted(permissions,
                grantResults, mCur.mUiProvider)) {
            // The message is stored instead of sent; onResume posts it once the permission dialog
            // has gone.
            mMessage = mMyHandler.obtainMessage(MSG_ALL_GRANTED);
            // A blank view replaces the current content until the stored message resumes the
            // caller.
            if (needFullScreenUi()) {
                View v = new View(this);
                setContentView(v);
            }
        } else {
            mCur.mRemainingPermissions =
                    NoticeUIHelper.filterOutGrantedMandatoryPermissions(this,
                            mCur.mPermissions, mCur.mUiProvider);
            // When the user answered the dialog and none of the request's permissions is
            // force-denied, the request is completed directly through tryFinishWithNoAni, which
            // notifies the bind client and advances the queue. Otherwise the denial
            // screen is shown on the next resume.
            if (permissions.length > 0 && grantResults.length > 0 &&
                    !NoticeUIHelper.hasForceDeniedPermission(this, mCur.mPermissions)) {
                tryFinishWithNoAni();
            } else {
                mMessage = mMyHandler.obtainMessage(MSG_SOME_DENIED, isFirstTime ? 1 : 0, 0);
            }
        }
    }

    /**
     * All mandatory permissions are granted. Resume the original component and
     * proceed to next request.
     */
    private void handleAllPermissionsGranted() {
        // Exactly one target is resumed, in this order: activity, service, broadcast, widget
        // update, bind client. The Request constructor fills at most one of these through its
        // else-if chain.
        Log.d(TAG, "All permissions granted");
        assert (NoticeUIHelper.grantedMandatoryPermissions(this, mCur.mPermissions, mCur.mUiProvider) == true);

        if (mCur.mPreviousActivityIntent != null) {
            // The stored intent is copied so it stays unchanged. NO_ANIMATION and FORWARD_RESULT
            // are added and NEW_TASK is removed, so the caller reopens in this task without
            // animation. For example, a stored intent with NEW_TASK set is relaunched without it.
            Intent intent = new Intent(mCur.mPreviousActivityIntent);
            int flags = (intent.getFlags()
                    | Intent.FLAG_ACTIVITY_NO_ANIMATION
                    | Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            // Make sure to remove NEW_TASK flag.
            flags = flags & ~Intent.FLAG_ACTIVITY_NEW_TASK;
            intent.setFlags(flags);
            try {
                startActivity(intent);
            } catch (SecurityException e) {
                // The same single retry as startForActivity: only a URI-permission
                // SecurityException is retried, with the grant flags removed; anything else is
                // logged.
                if (!e.getMessage().contains("does not have permission to uri")
                        && !e.getMessage().contains("does not have permission to content")) {
                    Log.e(TAG, "Cannot re-start " + intent, e);
                } else {
                    // Retry without the URI grant flags.
                    intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                            | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                            | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                    startActivity(intent);
                }
            }
        } else if (mCur.mPreviousServiceIntent != null) {
            startService(mCur.mPreviousServiceIntent);
        } else if (mCur.mPreviousBroadcastIntent != null) {
            // The saved broadcast is delivered through LocalBroadcastManager, while a widget
            // update below goes out with the context's sendBroadcast.
            LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getApplicationContext());
            lbm.sendBroadcast(mCur.mPreviousBroadcastIntent);
        } else if (mCur.mWidgetUpdateIntent != null) {
            sendBroadcast(mCur.mWidgetUpdateIntent);
            if (DEBUG) Log.d(TAG, "update widget broadcast");
        } else if (mCur.mBindClient != null) {
            try {
                // A bind client is told over its binder that the permissions were granted; a
                // RemoteException is only logged.
                mCur.mBindClient.onPermissionGranted();
            } catch (RemoteException e) {
                Log.e(TAG, "Failed to notify client application"
                        + " that all permissions are granted.", e);
            }
        }
        // The request is completed even if relaunching the caller failed.
        tryFinishWithNoAni();
    }

    /**
     * Handler in case some permissions not having been granted are denied. If
     * permission(s) are never asked before, RequestPermissionsDialog is shown.
     * Otherwise, some kind of dialog is shown.
     *
     * @param firstTime True if permission dialog is shown first time, False otherwise.
     */
    private void handleSomePermissionsNotGranted(boolean firstTime) {
        // Three paths: a request with a notice status shows the notice screen; a full-screen
        // request shows the denial screen; anything else shows a transparent window with the
        // system dialog or a Settings popup.
        if (DEBUG) Log.d(TAG, "Some permissions not granted. firstTime=" + firstTime);
        assert (NoticeUIHelper.grantedMandatoryPermissions(this, mCur.mPermissions, mCur.mUiProvider) == false);

        if (mCur.mNoticeUiStatusRequested != 0) {
            handleShowNoticeUI();
        } else if (needFullScreenUi()) {
            setupFullScreenUi();
        } else {
            if (DEBUG) Log.d(TAG, "Make transparent UI");
            // Outside the first pass, the request is completed first. If that finished the
            // activity, nothing more happens. If more requests remain, execution continues below
            // with whatever mCur now holds.
            if (firstTime == false) {
                boolean finished = tryFinishWithNoAni();
                if (finished == true) {
                    return;
                }
            }

            // The window becomes a borderless, wrap-content overlay above the caller, so only the
            // dialog is visible.
            makeTransparent();
            // If none of the permissions is force-denied, the system dialog is opened. Otherwise
            // the Settings popup is shown, and closing it by either button completes the request.
            if (!NoticeUIHelper.hasForceDeniedPermission(this, mCur.mPermissions)) {
                requestPermissions();
            } else {
                NoticeUIActivity.showPopup(NoticeUIActivity.this,
                        mCur.mRemainingPermissions, mCur.mUiProvider,
                        new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                tryFinishWithNoAni();
                            }
                        });
            }
        }
    }

    /**
     * Show disclosure UI, or notice UI if a notice status is requested.
     */
    private void handleShowDislcoureUI() {
        if (DEBUG) Log.d(TAG, "Show Disclosure UI Screen!");
        // mCur is null once the last request has finished, so a message that arrives late is
        // ignored here.
        if (mCur == null) {
            Log.e(TAG, "Ignore multiple finishing");
            return;
        }

        if (mCur.mIsDisclosureUiRequested == true) {
            // A request with a notice status shows the notice screen even when disclosure was
            // requested.
            if (mCur.mNoticeUiStatusRequested != 0) {
                handleShowNoticeUI();
            } else {
                setupDisclosureScreenUi();
            }
        }
    }

    /**
     * Inflate layout for disclosure screen and set up adapter for the list
     * view.
     */
    private void setupDisclosureScreenUi() {
        // Order matters here: the layout is set before the views are looked up, and the adapter
        // wraps mPermissionsData before loadPackageInfoForDisclosureUI fills it. setAdapter runs
        // last, after the list is complete.
        setContentView(com.lge.internal.R.layout.disclosure_activity);
        setupFullScreenWindowsProperties();
        ListView listView = (ListView) findViewById(com.lge.internal.R.id.permissions_listview);

        ListviewAdapter adapter = new ListviewAdapter(this, com.lge.internal.R.layout.permissions_item,
                mPermissionsData);

        listView.setDivider(null);
        mHeader = new TextView(this);
        // The text size is 15sp by default. On release 4 and above it comes from a dimension
        // resource read as a string, with the text from "sp" onward removed; for example "16.0sp"
        // gives 16.0.
        float defaultValue = 15;
        if (com.lge.os.Build.LGUI_VERSION.RELEASE >= 4) {
            defaultValue = Float.parseFloat(getResources().getString(
                    com.lge.R.dimen.type_d03_sp).split("sp")[0]);
        }
        // The gap between the header and the list, and between the list and the footer, is 18dp,
        // or 10dp from release 5 on. The header also has 24dp on top and the footer 16dp below.
        // applyDimension converts dp to pixels; for example, 24dp at density 3.0 is 72px.
        int btmpaddingTable = 18;
        int btmpaddingOLed = 10;
        if (com.lge.os.Build.LGUI_VERSION.RELEASE >= 5) {
            btmpaddingTable = btmpaddingOLed;
        }
        mHeader.setTextSize(defaultValue);
        mHeader.setPadding(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        24, getResources().getDisplayMetrics()), 0,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        btmpaddingTable, getResources().getDisplayMetrics()));
        mHeader.setIncludeFontPadding(false);
        listView.addHeaderView(mHeader);

        mFooter = new TextView(this);
        mFooter.setTextSize(defaultValue);
        mFooter.setPadding(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        btmpaddingTable, getResources().getDisplayMetrics()), 0,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        16, getResources().getDisplayMetrics()));
        mFooter.setIncludeFontPadding(false);
        listView.addFooterView(mFooter);

        // Opening Settings leaves this screen open; onResume checks the grants again when the user
        // comes back.
        Button button_settings = (Button) findViewById(R.id.button_settings);
        button_settings.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Navigate user to the permission settings screen
                startActivity(NoticeUIHelper.intentForPermissionSettings(NoticeUIActivity.this));
            }
        });
        Button button_accept = (Button) findViewById(R.id.button_accept);
        button_accept.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Log.i(TAG, "User has accepted permissions for package "
                        + mPackageName + ".");
                // Accepting records the package in the user's disclosure list and resumes the
                // caller as if every permission were granted.
                setDisclosureAppList(mPm, getUserId(), mPackageName, true);
                handleAllPermissionsGranted();
            }
        });
        // Must run after mHeader and mFooter are created, because it sets their text.
        loadPackageInfoForDisclosureUI();

        listView.setAdapter(adapter);
        Log.i(TAG, "Disclosure UI for package " + mPackageName + " is started.");

    }

    private void handleShowNoticeUI() {
        if (DEBUG) Log.d(TAG, "Show Notice UI Screen!");
        // Status 1 or 2 gives the accept variant. Any other value, including 3, gives the menu
        // variant with only the Settings button.
        if (1 == mCur.mNoticeUiStatusRequested || 2 == mCur.mNoticeUiStatusRequested) {
            setupNoticeScreenUi(false);
        } else {
            setupNoticeScreenUi(true);
        }
    }

    /**
     * Inflate layout for notice screen and set up adapter for the list
     * view.
     */
    private void setupNoticeScreenUi(final boolean isMenuNoticeUI) {
        // If no permission is force-denied, the notice list with accept or Settings buttons is
        // shown. Otherwise a screen lists the missing permission groups and offers only a Settings
        // button.
        if (NoticeUIHelper.hasForceDeniedPermission(this, mCur.mPermissions) == false) {
            setContentView(R.layout.noticeui_activity);
            setupFullScreenWindowsProperties();
            setTitle(getString(R.string.kcc_policy_app_permission));
            ListView listView = (ListView) findViewById(R.id.permissions_listview);
            listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
            listView.setDivider(null);
            listView.setFocusable(false);

            // The adapter wraps mPermissionNoticesData, which loadPermissionInfoForNoticeUI fills
            // before setAdapter is called below.
            NoticeListviewAdapter listviewadapter = new NoticeListviewAdapter(this,
                    R.layout.notices_item, mPermissionNoticesData);

            Button button_settings = (Button) findViewById(R.id.button_settings);
            button_settings.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // From the menu variant, Settings ends the activity with a plain finish, so
                    // the queue is not advanced.
                    startActivity(NoticeUIHelper.intentForPermissionSettings(NoticeUIActivity.this));
                    finish();
                }
            });
            Button button_accept = (Button) findViewById(R.id.button_accept);
            button_accept.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // A second tap after the request has already finished finds mCur null and is
                    // ignored.
                    if (mCur == null) {
                        Log.e(TAG, "Ignore multiple finishing");
                        return;
                    }
                    // Acceptance is recorded in the disclosure list only for disclosure requests
                    // or notice status 1.
                    if (mCur.mIsDisclosureUiRequested == true ||
                            1 == mCur.mNoticeUiStatusRequested) {
                        setDisclosureAppList(mPm, getUserId(), mPackageName, true);
                    }
                    // Resetting the status to 0 makes later resumes take the plain path in
                    // onResume and stop redrawing the notice screen.
                    mCur.mNoticeUiStatusRequested = 0;

                    // The menu variant just finishes. Otherwise, if no disclosure is pending and
                    // some requested permission is mandatory, the system dialog follows; in every
                    // other case the caller is resumed at once.
                    if (isMenuNoticeUI) {
                        finish();
                    } else if (mCur.mIsDisclosureUiRequested == false &&
                            hasMandatoryPermission(mCur.mPermissions, mCur.mUiProvider)) {
                        requestPermissions();
                    } else {
                        handleAllPermissionsGranted();
                    }
                }
            });
            if (isMenuNoticeUI) {
                button_accept.setVisibility(View.GONE);
                getActionBar().setDisplayHomeAsUpEnabled(true);
            } else {
                button_settings.setVisibility(View.GONE);
                getActionBar().setDisplayHomeAsUpEnabled(false);
            }
            loadPermissionInfoForNoticeUI();
            listView.setAdapter(listviewadapter);
            // Focus goes to whichever button is left visible, so keyboard or D-pad users land on
            // the only action available.
            if (isMenuNoticeUI) {
                button_accept.setVisibility(View.GONE);
                Log.i(TAG, "Request focus for settings : " + button_settings.requestFocus());
            } else {
                button_settings.setVisibility(View.GONE);
                Log.i(TAG, "Request focus for accept : " + button_accept.requestFocus());
            }
            Log.i(TAG, "Notice UI for package " + mPackageName + " is started.");
        } else {
            setContentView(com.lge.internal.R.layout.activity_no_permission);
            setupFullScreenWindowsProperties();

            StringBuilder sb = new StringBuilder();
            ImageView appIcon = (ImageView) findViewById(com.lge.internal.R.id.activity_no_permission_appicon);
            appIcon.setImageDrawable(mCur.mUiProvider.getAppIcon(this));

            TextView messageView = (TextView) findViewById(com.lge.internal.R.id.activity_no_permission_message);

            Button b = (Button) findViewById(com.lge.internal.R.id.activity_no_permission_button);

            CharSequence appName = mCur.mUiProvider.getAppName(this, mCur.mPermissions);
            sb.append(getString(com.lge.internal.R.string.allow_app_to, appName));
            // The TreeSet removes duplicates and sorts the group names. For example, two
            // permissions in the same group produce one bullet line. A permission whose group
            // lookup throws IllegalArgumentException is left out.
            Set<String> groupNames = new TreeSet<String>();
            if (mCur.mRemainingPermissions.length > 0) {
                for (String p : mCur.mRemainingPermissions) {
                    try {
                        groupNames.add((String) NoticeUIHelper.getPermissionGroupName(this, p));
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
            for (String g : groupNames) {
                sb.append("\n");
                sb.append(getString(com.lge.internal.R.string.bullet) + " ");
                sb.append(g);
            }
            messageView.setText(sb.toString());

            TextView subMessageView = (TextView) findViewById(com.lge.internal.R.id.activity_no_permission_sub_message);
            // The instruction text is built from Settings labels and may be null when a lookup
            // fails.
            CharSequence subMessage = getGoToSettingsInstruction(this, appName,
                    com.lge.internal.R.string.instructions_to_go_permission);
            subMessageView.setText(subMessage);
            subMessageView.setVisibility(View.VISIBLE);

            b.setText(com.lge.internal.R.string.settings);
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(NoticeUIHelper.intentForPermissionSettings(NoticeUIActivity.this));
                }
            });

            Log.i(TAG, "No permission NoticeUI for package " + mPackageName + " is started.");
        }
    }

    /**
     * Returns true as soon as any permission is mandatory according to the provider. A null
     * provider, or a null or empty array, gives false.
     */
    private boolean hasMandatoryPermission(String[] permissions, GuideUiProvider uiProvider) {
        if ((permissions == null) || (permissions.length <= 0)) {
            return false;
        }
        for (String permission : permissions) {
            if ((uiProvider != null) && (true == uiProvider.isMandatoryPermission(permission))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Notify client application that not all permissions are granted.
     */
    private void notifyPermissionDenialIfNeeded() {
        // Only a bind client is told about a denial, and only while mandatory permissions are
        // still missing. Other request kinds have no callback.
        if (mCur == null
                || NoticeUIHelper.grantedMandatoryPermissions(this, mCur.mPermissions, mCur.mUiProvider) == true) {
            return;
        }
        if (mCur != null) {
            if (mCur.mBindClient != null) {
                try {
                    mCur.mBindClient.onPermissionDenied();
                } catch (RemoteException e) {
                    Log.e(TAG, "Failed to notify client application"
                            + " that some permissions are not granted.", e);
                }
            }
        }
    }

    /**
     * The two arrays are matched by index. A permission fails the check only if it was not
     * granted, is in the current request, and the provider marks it mandatory. For example,
     * [CAMERA, LOCATION] with results [GRANTED, DENIED] and LOCATION optional gives true. An empty
     * array gives false.
     */
    private boolean isMandatoryPermissionsAllGranted(String[] permissions, int[] grantResult, GuideUiProvider uiProvider) {
        if (permissions.length == 0) {
            return false;
        }
        for (int i = 0; i < permissions.length; i++) {
            if (grantResult[i] != PackageManager.PERMISSION_GRANTED
                    && isPermissionRequired(permissions[i])) {
                if ((true == uiProvider.isMandatoryPermission(permissions[i])))
                    return false;
            }
        }

        return true;
    }

    /**
     * Returns the head request's array itself, so mCur must be non-null.
     */
    private String[] getRequiredPermissions() {
        return mCur.mPermissions;
    }

    /**
     * A linear search through a fixed-size list view of the current request's permissions.
     */
    private boolean isPermissionRequired(String p) {
        List<String> permissions = Arrays.asList(getRequiredPermissions());
        return permissions.contains(p);
    }

    /**
     * Asks the platform only for mandatory permissions that are not yet granted. If there are
     * none, the caller is resumed. The guard flag stops repeated calls from onResume or the
     * handler from opening a second dialog while one is pending.
     */
    private void requestPermissions() {
        if (mCur == null) {
            Log.w(TAG, "mCur is null. Is task pinned?? Do nothing.");
            return;
        }
        if (mCur.mIsRequestingPermissions) {
            if (DEBUG) Log.d(TAG, "requestPermissions() ignored during permission request process.");
            return;
        }
        ArrayList<String> unsatisfiedPermissions = new ArrayList<String>();
        for (String permission : getRequiredPermissions()) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED &&
                    (mCur.mUiProvider != null) && (true == mCur.mUiProvider.isMandatoryPermission(permission))) {
                unsatisfiedPermissions.add(permission);
                if (DEBUG) Log.d(TAG, "Mandatory Permission " + permission + " unsatisfied. Adding.");
            }
        }
        if (unsatisfiedPermissions.size() == 0) {
            if (DEBUG) Log.d(TAG, "unsatisfiedPermissions size 0");
            // No mandatory permission left to request; proceed as granted.
            handleAllPermissionsGranted();
        } else {
            if (DEBUG) Log.d(TAG, "Open GrantPermissions dialog.");
            // This is the platform's two-argument Activity.requestPermissions, not this
            // no-argument method. The result arrives later in onRequestPermissionsResult.
            requestPermissions(
                    unsatisfiedPermissions.toArray(new String[unsatisfiedPermissions.size()]),
                    PERMISSIONS_REQUEST_ALL_PERMISSIONS);
            // The flag is set after the call and cleared again in onRequestPermissionsResult.
            mCur.mIsRequestingPermissions = true;
        }
    }

    /**
     * Do we need Full Screen UI?
     */
    private boolean needFullScreenUi() {
        // A full-screen request, or any queue with more than one request, gets the opaque screen.
        // For example, a service request queued behind an activity request is not shown as a
        // transparent overlay.
        return mCur.mIsFullScreenUiRequested || (mRequestQueue.size() > 1);
    }

    /**
     * Inflate full screen UI of permission denial layout and set click handler
     * for buttons.
     */
    private void setupFullScreenUi() {
        // The layout for force-denied permissions is also used as a plain backdrop. When nothing
        // is force-denied, its views are hidden and only the system dialog appears over it.
        if (DEBUG) Log.d(TAG, "Setup full screen ui");
        setContentView(com.lge.internal.R.layout.activity_no_permission);

        StringBuilder sb = new StringBuilder();

        ImageView appIcon = (ImageView) findViewById(com.lge.internal.R.id.activity_no_permission_appicon);
        appIcon.setImageDrawable(mCur.mUiProvider.getAppIcon(this));

        TextView messageView = (TextView) findViewById(com.lge.internal.R.id.activity_no_permission_message);

        Button b = (Button) findViewById(com.lge.internal.R.id.activity_no_permission_button);

        CharSequence appName = mCur.mUiProvider.getAppName(this, mCur.mPermissions);
        // If the divider id field is missing when the code runs, NoSuchFieldError is raised and
        // ignored, and the divider step is skipped.
        try {
            ImageView divider = (ImageView) findViewById(com.lge.internal.R.id.activity_no_permission_divider);
            if (NoticeUIHelper.hasForceDeniedPermission(this, mCur.mPermissions) == false) {
                divider.setVisibility(View.GONE);
            }
        } catch (NoSuchFieldError e) {

        }

        // With no force-denied permission the icon, message and button are hidden and the system
        // dialog is requested right away. Otherwise the missing groups are listed with a button
        // that opens Settings.
        if (NoticeUIHelper.hasForceDeniedPermission(this, mCur.mPermissions) == false) {
            appIcon.setVisibility(View.GONE);
            messageView.setVisibility(View.GONE);
            b.setVisibility(View.GONE);
            requestPermissions();
        } else {
            sb.append(getString(com.lge.internal.R.string.allow_app_to, appName));
            Set<String> groupNames = new TreeSet<String>();
            if (mCur.mRemainingPermissions.length > 0) {
                for (String p : mCur.mRemainingPermissions) {
                    try {
                        groupNames.add((String) NoticeUIHelper.getPermissionGroupName(this, p));
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
            for (String g : groupNames) {
                sb.append("\n");
                sb.append(getString(com.lge.internal.R.string.bullet) + " ");
                sb.append(g);
            }
            messageView.setText(sb.toString());
            TextView subMessageView = (TextView) findViewById(com.lge.internal.R.id.activity_no_permission_sub_message);
            CharSequence subMessage = getGoToSettingsInstruction(this, appName,
                    com.lge.internal.R.string.instructions_to_go_permission);
            subMessageView.setText(subMessage);
            subMessageView.setVisibility(View.VISIBLE);

            b.setText(com.lge.internal.R.string.settings);
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(NoticeUIHelper.intentForPermissionSettings(
                            NoticeUIActivity.this));
                }
            });
        }

        // Window properties are applied after the content is set, for either branch.
        setupFullScreenWindowsProperties();
        assert (getWindow().isFloating() == false);
    }

    /**
     * Returns white unless the theme's uselgtheme flag is true. In that case the theme's
     * colorBackground is returned, or 0 (fully transparent) if the theme does not define it.
     */
    public int getColorBackgroundFromTheme(Context context) {
        int defaultColor = Color.WHITE;
        TypedArray lgTa = context.obtainStyledAttributes(new int[]{
                com.lge.R.attr.uselgtheme
        });
        boolean isUseLGTheme = lgTa.getBoolean(0, false);
        lgTa.recycle();

        if (isUseLGTheme) {
            TypedArray ta = context.getTheme().obtainStyledAttributes(
                    new int[]{android.R.attr.colorBackground});
            defaultColor = ta.getColor(0, 0);
            ta.recycle();
        }
        return defaultColor;
    }

    /**
     * Setup window properties for full screen ui.
     */
    private void setupFullScreenWindowsProperties() {
        // Turns the window into an opaque full-screen one: a theme background, match-parent size,
        // layout within the screen and decor, no translucent status bar, and
        // convertFromTranslucent.
        getWindow().setBackgroundDrawable(new ColorDrawable(
                getColorBackgroundFromTheme(this)));
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        convertFromTranslucent();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The sequence recorded by startForActivity is 0 when absent, for example on a service
            // launch.
            int oldAssetSeq = getIntent().getIntExtra(EXTRA_ASSETSEQ, 0);
            int currentAssetSeq = 0;

            Configuration config = getResources().getConfiguration();
            if (config != null) {
                if (Build.VERSION.SDK_INT <= 25) {
                    currentAssetSeq = getAssetSeq(config, "assetSeq");
                } else {
                    currentAssetSeq = getAssetSeq(config, "assetsSeq");
                }
            }

            // When the caller's recorded sequence is older than the current one, the theme has
            // changed since the caller read its colors, so the caller's colors are not applied.
            // For example, old 5 and current 7 returns here, while old 0 never does.
            if ((oldAssetSeq > 0) && (oldAssetSeq < currentAssetSeq)) {
                Log.d(TAG, "setupFullScreenWindowsProperties notifyed theme changed. " + oldAssetSeq + " -> " + currentAssetSeq);
                return;
            }
        }

        // 0 and opaque white are both treated as "no custom color" and leave the action bar as it
        // is.
        int titleBarColor = getIntent().getIntExtra(EXTRA_TITLEBAR_COLOR, 0);
        if (titleBarColor != 0 && titleBarColor != Color.WHITE) {
            ActionBar ab = getActionBar();
            if (ab != null) {
                ab.setBackgroundDrawable(new ColorDrawable(titleBarColor));
            }
        }
        // A status bar color that is not fully opaque falls back to the title bar color. For
        // example, alpha 0x80 (128) is replaced. The result is then skipped if it is 0 or white.
        int statusBarColor = getIntent().getIntExtra(EXTRA_STATUSBAR_COLOR, titleBarColor);
        if (Color.alpha(statusBarColor) < 255) {
            statusBarColor = titleBarColor;
        }
        if ((statusBarColor != 0) && (statusBarColor != Color.WHITE)) {
            getWindow().setStatusBarColor(statusBarColor);
        }
        boolean light_statusbar_color =
                getIntent().getBooleanExtra(EXTRA_LIGHT_STATUSBAR_COLOR, false);
        // The light-status-bar bit is added to the decor's existing system UI flags without
        // clearing any others.
        if (light_statusbar_color) {
            View decoView = getWindow().getDecorView();
            decoView.setSystemUiVisibility(decoView.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * Shrinks the window to its content, makes the status bar translucent, follows the orientation
     * of the activity behind, and hides the action bar and title. Only a dialog or popup is then
     * visible over the caller.
     */
    private void makeTransparent() {
        getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);
        ActionBar ab = getActionBar();
        if (ab != null) {
            ab.setBackgroundDrawable(new ColorDrawable(0x0));
            ab.hide();
        }
        getWindow().setTitle("");
    }

    /**
     * After the transparent setup the window is resized to 0 by 0 and dims everything behind it at
     * 0.8. The screen looks dimmed with no content, and a touch lets onTouchEvent retry finishing.
     */
    private void makeSemiTransparent() {
        makeTransparent();
        getWindow().setLayout(0, 0);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.dimAmount = 0.8f;
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND
                | WindowManager.LayoutParams.FLAG_SPLIT_TOUCH);
    }

    /**
     * Show popup dialog to open setting page related with permission settings.
     */
    static void showPopup(final Activity activity, String[] permissions,
                          GuideUiProvider uiProvider,
                          DialogInterface.OnDismissListener dismissListener) {
        // Builds a Settings popup: a "cannot" line, the sorted unique group names each prefixed
        // with "- ", a blank line, then the Settings instructions. An AlertDialog button also
        // dismisses the dialog, so the dismiss listener runs after either button.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity,
                com.lge.R.style.Theme_LGE_White_Dialog_Alert);

        CharSequence appName = uiProvider.getAppName(activity, permissions);

        StringBuilder sb = new StringBuilder();
        // The TreeSet both removes duplicate group names and sorts them alphabetically.
        sb.append(activity.getString(com.lge.internal.R.string.cannot));
        Set<String> ss = new TreeSet<String>();
        if (permissions.length > 0) {
            for (String p : permissions) {
                ss.add((String) NoticeUIHelper.getPermissionGroupName(activity, p));
            }
            for (String s : ss) {
                sb.append("\n");
                sb.append("- ");
                sb.append(s);
            }
        }
        sb.append("\n");
        CharSequence instruction = getGoToSettingsInstruction(
                activity, appName, com.lge.internal.R.string.instructions_to_go_permission);
        sb.append("\n");
        sb.append(instruction);

        builder
                .setTitle(appName)
                .setMessage(sb.toString())
                .setNegativeButton(com.lge.internal.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        }
                )
                .setPositiveButton(com.lge.internal.R.string.settings,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                activity.startActivity(NoticeUIHelper.intentForPermissionSettings(activity));
                            }
                        }
                );

        AlertDialog dialog = builder.create();
        if (dismissListener != null) {
            dialog.setOnDismissListener(dismissListener);
        }
        dialog.show();
    }

    /**
     * Destroy current request task if there is no more request. Otherwise,
     * proceed to the next request.
     */
    private boolean tryFinishWithNoAni() {
        // Completes the head request. The denial notice runs first, while mCur still points at
        // that request. If the queue is then empty, the activity finishes with no exit animation
        // and all state is cleared.
        boolean ret = true;
        if (DEBUG) Log.d(TAG, "Finish current request");
        notifyPermissionDenialIfNeeded();
        mRequestQueue.poll();
        if (mRequestQueue.isEmpty()) {
            if (DEBUG) Log.d(TAG, "Really finish");
            finish();
            mRequestQueue.clear();
            mCur = null;
            mIsFinishRequested = true;
            overridePendingTransition(0, 0);
        } else {
            // A service, broadcast, widget or bind request moves straight on to the next request.
            // An activity request returns false and waits. For example, with [A activity, S
            // service], A is removed and onResume later sees that mCur (A) differs from the head
            // (S) and calls handleNextRequest.
            if (mCur.mPreviousServiceIntent != null
                    || mCur.mPreviousBroadcastIntent != null
                    || mCur.mWidgetUpdateIntent != null
                    || mCur.mBindClient != null) {
                ret = handleNextRequest();
            } else {
                ret = false;
            }
        }
        return ret;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Only a touch-down in the stopped-after-finish state retries finishing. With the queue
        // already empty, this just calls finish again.
        if (mIsFinishedRequestedAndStopped == true
                && e.getAction() == MotionEvent.ACTION_DOWN) {
            tryFinishWithNoAni();
        }
        return super.onTouchEvent(e);
    }

    /**
     * Builds the notice rows: an app header, then a "required" subtitle with the mandatory groups,
     * then a subtitle with the optional groups. Two passes over the same permission list keep
     * every mandatory row above the optional ones.
     */
    private void loadPermissionInfoForNoticeUI() {
        try {
            mPackageInfo = mPm.getPackageInfo(mPackageName,
                    PackageManager.GET_PERMISSIONS);
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "Package not found." + e);
        }
        if (mPackageInfo == null) {
            Log.w(TAG, "mPackageInfo is null");
            return;
        }

        mPermissionNoticesData.clear();
        String[] mDisplayPermissions = null;
        String[] requestedAllPermissions = mPackageInfo.requestedPermissions;
        ApplicationInfo appInfo = mPackageInfo.applicationInfo;
        CharSequence appName = appInfo.loadLabel(mPm);
        Drawable icon = mCur.mUiProvider.getAppIcon(this);
        // Status 1 or 2 uses the first guide text for the header row; every other status uses the
        // second. Both are formatted with the app label.
        if ((1 == mCur.mNoticeUiStatusRequested) || (2 == mCur.mNoticeUiStatusRequested)) {
            mPermissionNoticesData.add(new PermissionNoticeItem(icon,
                    getString(R.string.kcc_policy_guide_text1, appName), null));
        } else {
            mPermissionNoticesData.add(new PermissionNoticeItem(icon,
                    getString(R.string.kcc_policy_guide_text2, appName), null));
        }

        // For disclosure requests, the permissions come from a system array resource whose name is
        // built from the package. For example, package a.b.c gives core_permissions_of_a_b_c. If
        // no such array exists, the list holds only the header row.
        if (mCur.mIsDisclosureUiRequested) {
            String arrayName = "core_permissions_of_"
                    + mPackageName.replace(".", "_");
            int arrayId = Resources.getSystem().getIdentifier(arrayName,
                    "array", "com.lge.internal");
            if (arrayId == 0) {
                return;
            }
            ArrayList<String> requestedPermissions = new ArrayList<String>();
            Collections.addAll(requestedPermissions, Resources.getSystem()
                    .getStringArray(arrayId));
            String[] desiredPermissions = new String[requestedPermissions
                    .size()];
            requestedPermissions.toArray(desiredPermissions);
            mDisplayPermissions = desiredPermissions;
        } else {
            if (1 == mCur.mNoticeUiStatusRequested) {
                mDisplayPermissions = mCur.mPermissions;
            } else if (2 == mCur.mNoticeUiStatusRequested) {
                mDisplayPermissions = mCur.mPermissions;
            } else {
                mDisplayPermissions = mCur.mPermissions;
            }
        }

        boolean addedMandatoryTitle = false;
        // Only dangerous permissions get a group name. Any other permission keeps a null group and
        // adds no row.
        if (mDisplayPermissions != null && mDisplayPermissions.length > 0) {
            ArrayList<CharSequence> ssGroup = new ArrayList<CharSequence>();
            for (String p : mDisplayPermissions) {
                CharSequence groupName = null;
                Drawable groupIcon = null;
                try {
                    PermissionInfo pi = mPm.getPermissionInfo(p,
                            PackageManager.GET_META_DATA);
                    // Runtime permissions are detected by testing the PROTECTION_DANGEROUS bits of
                    // protectionLevel.
                    boolean isRuntimePermission = (PermissionInfo.PROTECTION_DANGEROUS
                            == (pi.protectionLevel & PermissionInfo.PROTECTION_DANGEROUS));
                    if (isRuntimePermission) {
                        PermissionGroupInfo gi = mPm.getPermissionGroupInfo(
                                pi.group, PackageManager.GET_META_DATA);
                        groupName = gi.loadLabel(mPm);
                        // The group icon is a resource of the "android" package. It is tinted with
                        // the theme's textColorPrimary using SRC_ATOP, so it takes on the text
                        // color.
                        groupIcon = mPm
                                .getDrawable("android", gi.icon, null);
                        TypedArray ta = getTheme().obtainStyledAttributes(
                                new int[]{android.R.attr.textColorPrimary});
                        int defaultColor = ta.getColor(0, 0);
                        ta.recycle();
                        groupIcon.setTint(defaultColor);
                        groupIcon.setTintMode(PorterDuff.Mode.SRC_ATOP);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    Log.w(TAG, "Package not found." + e);
                    // One unknown permission or group ends the whole load, keeping only the rows
                    // added so far.
                    return;
                }
                if (groupName != null && !ssGroup.contains(groupName)) {
                    ssGroup.add(groupName);
                    CharSequence noticeMsg = mCur.mUiProvider
                            .getNoticeMessageForRequestingPermission(this, p);
                    // The provider must supply a notice message for every group shown; a null
                    // message throws and stops the activity.
                    if (noticeMsg == null) {
                        throw new RuntimeException(
                                "App should returns a notice messages.");
                    }
                    PermissionNoticeItem permission = new PermissionNoticeItem(
                            groupIcon, groupName.toString(), noticeMsg.toString());
                    // The subtitle row has only a message and no icon, which NoticeListviewAdapter
                    // draws as a section heading. It is added once, before the first mandatory
                    // group.
                    if ((true == mCur.mUiProvider.isMandatoryPermission(p))) {
                        if (!addedMandatoryTitle) {
                            mPermissionNoticesData.add(new PermissionNoticeItem(
                                    null, null, getString(R.string.kcc_policy_required)));
                            addedMandatoryTitle = true;
                        }
                        mPermissionNoticesData.add(permission);
                    }
                }
            }
        }

        boolean addedOptionalTitle = false;
        if (mDisplayPermissions != null && mDisplayPermissions.length > 0) {
            // Each pass starts a fresh group list, so a group's section is decided within each
            // pass by the first permission seen in that group.
            ArrayList<CharSequence> ssGroup = new ArrayList<CharSequence>();
            for (String p : mDisplayPermissions) {
                CharSequence groupName = null;
                Drawable groupIcon = null;
                try {
                    PermissionInfo pi = mPm.getPermissionInfo(p,
                            PackageManager.GET_META_DATA);
                    boolean isRuntimePermission = (PermissionInfo.PROTECTION_DANGEROUS
                            == (pi.protectionLevel & PermissionInfo.PROTECTION_DANGEROUS));
                    if (isRuntimePermission) {
                        PermissionGroupInfo gi = mPm.getPermissionGroupInfo(
                                pi.group, PackageManager.GET_META_DATA);
                        groupName = gi.loadLabel(mPm);
                        groupIcon = mPm
                                .getDrawable("android", gi.icon, null);
                        TypedArray ta = getTheme().obtainStyledAttributes(
                                new int[]{android.R.attr.textColorPrimary});
                        int defaultColor = ta.getColor(0, 0);
                        ta.recycle();
                        groupIcon.setTint(defaultColor);
                        groupIcon.setTintMode(PorterDuff.Mode.SRC_ATOP);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    Log.w(TAG, "Package not found." + e);
                    return;
                }
                if (groupName != null && !ssGroup.contains(groupName)) {
                    ssGroup.add(groupName);
                    CharSequence noticeMsg = mCur.mUiProvider
                            .getNoticeMessageForRequestingPermission(this, p);
                    if (noticeMsg == null) {
                        throw new RuntimeException(
                                "App should returns a notice messages.");
                    }
                    PermissionNoticeItem permission = new PermissionNoticeItem(
                            groupIcon, groupName.toString(), noticeMsg.toString());
                    // Optional groups get their own subtitle row, added once, before the first
                    // optional group.
                    if ((false == mCur.mUiProvider.isMandatoryPermission(p))) {

                        if (!addedOptionalTitle) {
                            mPermissionNoticesData.add(new PermissionNoticeItem(
                                    null, null, getString(R.string.kcc_policy_permissions)));
                            addedOptionalTitle = true;
                        }
                        mPermissionNoticesData.add(permission);
                    }
                }
            }
        }
    }

    /**
     * Only the two known instruction ids produce text; any other id returns null. From Android P
     * on, the id is swapped for a "_param_5" string looked up through the android package's
     * resources. getIdentifier returns 0 if that string is missing, which then makes the
     * formatting step fail and return null.
     */
    private static String getGoToSettingsInstruction(Context context,
                                                     CharSequence appName, int id) {
        String ins = null;
        if ((id == com.lge.internal.R.string.disclosure_go_to_settings)
                || (id == com.lge.internal.R.string.instructions_to_go_permission)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                try {
                    Resources ress = context.getPackageManager().getResourcesForApplication("android");
                    if (id == com.lge.internal.R.string.disclosure_go_to_settings) {
                        id = ress.getIdentifier("disclosure_go_to_settings_param_5", "string", "com.lge");
                    } else {
                        id = ress.getIdentifier("instructions_to_go_permission_param_5", "string", "com.lge");
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    Log.e(TAG, "android resource not found" + e);
                }
            }
            ins = getGoToSettingsInstruction_POS(context, appName, id);
        } else {
            ins = null;
        }

        return ins;
    }

    /**
     * Formats the instruction with five arguments: four labels read from the Settings app's
     * resources, plus the app name in fourth place. A missing package or resource, or a null, is
     * logged and gives null.
     */
    private static String getGoToSettingsInstruction_POS(Context context,
                                                         CharSequence appName, int id) {
        String ins = null;
        try {
            Resources RSettings = context.getPackageManager()
                    .getResourcesForApplication("com.android.settings");
            String settings = RSettings
                    .getString(RSettings.getIdentifier("settings_label", "string", "com.android.settings"));
            String apps_and_notifications = RSettings
                    .getString(RSettings.getIdentifier("lge_app_and_notification_dashboard_title", "string", "com.android.settings"));
            String application_info = RSettings
                    .getString(RSettings.getIdentifier("application_info_label", "string", "com.android.settings"));
            String permissions = RSettings
                    .getString(RSettings.getIdentifier("permissions_label", "string", "com.android.settings"));

            ins = context.getString(id, settings, apps_and_notifications,
                    application_info, appName, permissions);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Settings Package not found." + e);
        } catch (Resources.NotFoundException e) {
            Log.e(TAG, "Resource not found" + " : string name" + " = "
                    + "lge_app_and_notification_dashboard_title" + " or "
                    + "application_info_label", e);
        } catch (NullPointerException e) {
            Log.e(TAG, "Failed to get resources");
        }
        return ins;
    }

    private static String getGoToSettingsInstruction_OOS(Context context,
                                                         CharSequence appName, int id) {
        String ins = null;
        if ("VZW".equals(com.lge.os.Build.CA_TARGET.OPERATOR)) {
        }
        try {
            Resources ResourcesSettings = context.getPackageManager().getResourcesForApplication("com.android.settings");
            String settings = ResourcesSettings
                    .getString(ResourcesSettings.getIdentifier("settings_label", "string", "com.android.settings"));
            String apps_and_notifications = ResourcesSettings
                    .getString(ResourcesSettings.getIdentifier("lge_app_and_notification_dashboard_title", "string", "com.android.settings"));
            String application_info = ResourcesSettings
                    .getString(ResourcesSettings.getIdentifier("application_info_label", "string", "com.android.settings"));
            String permissions = ResourcesSettings
                    .getString(ResourcesSettings.getIdentifier("permissions_label", "string", "com.android.settings"));

            ins = context.getString(id, settings, apps_and_notifications,
                    application_info, appName, permissions);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Settings Package not found." + e);
        } catch (Resources.NotFoundException e) {
            Log.e(TAG, "Resource not found" + " : string name" + " = "
                    + "lge_app_and_notification_dashboard_title" + " or "
                    + "application_info_label");
        } catch (NullPointerException e) {
            Log.e(TAG, "Failed to get resources");
        }
        return ins;
    }

    /**
     * Sets the disclosure title and header text from this package's label, and sets the footer
     * only when an instruction is available. It then fills mPermissionsData with the groups of the
     * permissions that the package requests and that also appear in its core-permission array.
     */
    private void loadPackageInfoForDisclosureUI() {
        try {
            mPackageInfo = mPm.getPackageInfo(mPackageName,
                    PackageManager.GET_PERMISSIONS);
        } catch (PackageManager.NameNotFoundException e) {
        }

        String[] requestedAllPermissions = mPackageInfo.requestedPermissions;
        ApplicationInfo appInfo = mPackageInfo.applicationInfo;
        CharSequence appName = appInfo.loadLabel(mPm);

        this.setTitle(appName);
        mHeader.setText(getString(R.string.disclosure_description, appName));
        String goTo = getGoToSettingsInstruction(this, appName,
                com.lge.internal.R.string.disclosure_go_to_settings);
        if (goTo != null) {
            mFooter.setText(goTo);
        }

        String arrayName = "core_permissions_of_"
                + mPackageName.replace(".", "_");
        int arrayId = Resources.getSystem().getIdentifier(arrayName, "array",
                "com.lge.internal");
        if (arrayId == 0) {
            return;
        }
        ArrayList<String> requestedPermissions = new ArrayList<String>();
        Collections.addAll(requestedPermissions, Resources.getSystem()
                .getStringArray(arrayId));
        ArrayList<CharSequence> ssGroup = new ArrayList<CharSequence>();
        PermissionsItem permission;
        // Rows follow the package's requested-permission order, not the order of the core array.
        // Each group is listed once, and non-dangerous permissions are skipped.
        for (int i = 0; i < requestedAllPermissions.length; i++) {
            if (requestedPermissions.contains(requestedAllPermissions[i])) {
                Drawable groupIcon = null;
                CharSequence groupName = null;
                try {

                    PermissionInfo pi = mPm.getPermissionInfo(
                            requestedAllPermissions[i],
                            PackageManager.GET_META_DATA);
                    boolean isRuntimePermission = (PermissionInfo.PROTECTION_DANGEROUS == (pi.protectionLevel & PermissionInfo.PROTECTION_DANGEROUS));
                    if (isRuntimePermission) {
                        PermissionGroupInfo gi = mPm.getPermissionGroupInfo(
                                pi.group, PackageManager.GET_META_DATA);
                        groupName = gi.loadLabel(mPm);
                        groupIcon = mPm
                                .getDrawable("android", gi.icon, null);
                    }

                } catch (PackageManager.NameNotFoundException e) {

                }
                if (groupName != null && !ssGroup.contains(groupName)) {
                    ssGroup.add(groupName);
                    permission = new PermissionsItem(groupIcon,
                            groupName.toString());
                    mPermissionsData.add(permission);
                }
            }
        }

    }

    /**
     * Forces 15sp only before release 4; later releases keep the size set by the layout.
     */
    private void setTextSize(TextView name) {
        if (com.lge.os.Build.LGUI_VERSION.RELEASE < 4) {
            name.setTextSize(15);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The Up button acts like Back. super.onOptionsItemSelected still runs and its result
            // is returned.
            case android.R.id.home:
                Log.i(TAG, "HomeAsUp");
                super.onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    //Listview adapter for Permission view
    class NoticeListviewAdapter extends BaseAdapter {
        private LayoutInflater inflater = null;
        private ArrayList<PermissionNoticeItem> data = null;
        private int layout = 0;

        public NoticeListviewAdapter(Context context, int layout,
                                     ArrayList<PermissionNoticeItem> data) {
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.data = data;
            this.layout = layout;
        }

        public int getCount() {
            return data.size();
        }

        public String getItem(int position) {
            return data.get(position).getName();
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows cannot be selected or clicked; the list is display only.
         */
        public boolean isEnabled(int position) {
            return false;
        }

        /**
         * Row views are reused, so each branch sets visibility and text again instead of relying
         * on the state left by a previous row.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(layout, parent, false);
            }

            PermissionNoticeItem listviewitem = data.get(position);
            PermissionNoticeItem nextitem = null;
            // The next row is looked at so the divider can be hidden above a section subtitle.
            if (position + 1 < data.size()) {
                nextitem = data.get(position + 1);
            }

            ImageView icon = (ImageView) convertView.findViewById(R.id.imageview);
            if (listviewitem.getIcon() != null) {
                icon.setImageDrawable(listviewitem.getIcon());
                icon.setVisibility(View.VISIBLE);
            } else {
                icon.setVisibility(View.GONE);
            }
            TextView name = (TextView) convertView.findViewById(R.id.textview);
            if (listviewitem.getName() != null) {
                setTextSize(name);
                name.setText(listviewitem.getName());
                name.setVisibility(View.VISIBLE);
            } else {
                name.setVisibility(View.GONE);
            }

            ImageView subtitleDividerUp = (ImageView) convertView
                    .findViewById(R.id.list_subtitle_divider_up);
            ImageView subtitleDividerDown = (ImageView) convertView
                    .findViewById(R.id.list_subtitle_divider_down);
            ImageView listDivider = (ImageView) convertView
                    .findViewById(R.id.noticeui_list_divider);

            TextView message = (TextView) convertView.findViewById(R.id.messageview);
            LinearLayout item_message = (LinearLayout) convertView.findViewById(R.id.item_message);
            TextView list_subtitle = (TextView) convertView.findViewById(R.id.list_subtitle);
            LinearLayout ln_item = (LinearLayout) convertView.findViewById(R.id.notices_item);

            // A message with an icon makes a permission row, a message without an icon makes a
            // section subtitle, and no message makes the app header. For example, the last
            // mandatory row before the optional subtitle has no divider below it.
            if (listviewitem.getMessage() != null) {
                if (listviewitem.getIcon() != null) {
                    list_subtitle.setVisibility(View.GONE);
                    message.setText(listviewitem.getMessage());
                    if (message.getTag() != null) {
                        message.setTextSize(TypedValue.COMPLEX_UNIT_PX, (Float) message.getTag());
                    }
                    message.setVisibility(View.VISIBLE);
                    subtitleDividerUp.setVisibility(View.GONE);
                    subtitleDividerDown.setVisibility(View.GONE);
                    if (nextitem != null && nextitem.getIcon() == null) {
                        listDivider.setVisibility(View.GONE);
                    } else {
                        listDivider.setVisibility(View.VISIBLE);
                    }
                    item_message.setVisibility(View.VISIBLE);
                } else {
                    list_subtitle.setVisibility(View.VISIBLE);
                    list_subtitle.setText(listviewitem.getMessage());
                    subtitleDividerUp.setVisibility(View.VISIBLE);
                    subtitleDividerDown.setVisibility(View.VISIBLE);
                    listDivider.setVisibility(View.GONE);
                    item_message.setVisibility(View.GONE);
                }
            } else {
                // For the header row the message text is set to size 0 and made invisible, while
                // its container stays visible.
                if (message.getTag() == null) {
                    message.setTag(message.getTextSize());
                }
                message.setTextSize(0);
                message.setVisibility(View.INVISIBLE);
                listDivider.setVisibility(View.GONE);
                item_message.setVisibility(View.VISIBLE);
                list_subtitle.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    // Listview adapter for Permission view
    class ListviewAdapter extends BaseAdapter {

        private LayoutInflater inflater = null;
        private ArrayList<PermissionsItem> data = null;
        private int layout = 0;

        public ListviewAdapter(Context context, int layout,
                               ArrayList<PermissionsItem> data) {
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.data = data;
            this.layout = layout;
        }

        public int getCount() {
            return data.size();
        }

        public String getItem(int position) {
            return data.get(position).getName();
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Disclosure rows always show both the icon and the group name.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(layout, parent, false);
            }
            PermissionsItem listviewitem = data.get(position);

            ImageView icon = (ImageView) convertView
                    .findViewById(R.id.imageview);
            icon.setImageDrawable(listviewitem.getIcon());
            TextView name = (TextView) convertView.findViewById(R.id.textview);
            setTextSize(name);
            name.setText(listviewitem.getName());
            return convertView;
        }
    }

    // Item for Permission view
    public class PermissionsItem {

        private Drawable icon;
        private String name;

        public Drawable getIcon() {
            return icon;
        }

        public String getName() {
            return name;
        }

        /**
         * Row for the disclosure list: a group icon and its label.
         */
        public PermissionsItem(Drawable icon, String name) {
            this.icon = icon;
            this.name = name;
        }
    }

    // Item for Permission view
    public class PermissionNoticeItem {

        private Drawable icon;
        private String name;
        private String message;

        public Drawable getIcon() {
            return icon;
        }

        public String getName() {
            return name;
        }

        public String getMessage() {
            return message;
        }

        /**
         * Which fields are null decides the row kind that NoticeListviewAdapter draws: icon and
         * name for the header, message only for a subtitle, all three for a permission group.
         */
        public PermissionNoticeItem(Drawable icon, String name, String message) {
            this.icon = icon;
            this.name = name;
            this.message = message;
        }
    }

    /**
     * Request residing within this activity.
     */
    private static class Request implements Parcelable {
        /**
         * Used when "requests" is restored from the saved state. It reads through the private
         * Parcel constructor.
         */
        public static final Parcelable.Creator<Request> CREATOR
                = new Creator<Request>() {

            @Override
            public Request createFromParcel(Parcel source) {
                return new Request(source);
            }

            @Override
            public Request[] newArray(int size) {
                return new Request[size];
            }
        };
        /**
         * Exactly one of the caller targets below is set by the intent constructor.
         * handleAllPermissionsGranted and tryFinishWithNoAni branch on which one it is.
         */
        private Intent mPreviousActivityIntent;
        /** Previous {@link Service}'s intent. */
        private Intent mPreviousServiceIntent;
        private Intent mPreviousBroadcastIntent;
        private Intent mWidgetUpdateIntent;
        /**
         * Proxies for the bind-service client and service, rebuilt from the binders carried in the
         * intent or parcel.
         */
        private IClient mBindClient;
        private IService mBindService;
        /**
         * Permissions that should be requested.
         */
        private String[] mPermissions;
        /**
         * Permissions that remains to be requested when this request was
         * launched.
         */
        private String[] mRemainingPermissions;
        /** {@link GuideUiProvider} instance. */
        private GuideUiProvider mUiProvider;
        /**
         * Flag to indicate that this request is requesting permissions now.
         * Infinite recursive permission requests can be prevented using this
         * flag.
         */
        private boolean mIsRequestingPermissions = false;
        /**
         * Set once from onCreate and shared by every Request read from a Parcel.
         */
        private static ClassLoader sClassLoader;
        /**
         * Requested that full screen UI is shown.
         */
        private boolean mIsFullScreenUiRequested = false;
        /**
         * Set only when the launch asked for the disclosure screen. It outranks every other check
         * in handleNextRequest.
         */
        private boolean mIsDisclosureUiRequested = false;
        /**
         * 0 is the plain permission flow. 1 shows the notice screen first, and its accept records
         * disclosure. 2 falls back to the notice screen in onResume. 3 keeps the caller alive and
         * turns an all-granted result into the menu notice screen. Accepting a notice resets the
         * status to 0.
         */
        private int mNoticeUiStatusRequested = 0;

        /**
         * Reads every setting from the intent extras, which makeIntent always fills. The caller
         * target is chosen by an else-if chain, so an intent with several target extras keeps only
         * the first in the order below.
         */
        private Request(Intent intent, Activity activity) {
            if (DEBUG) {
                Log.d(TAG, "New Request. intent=" + intent.toString()
                        + ", package=" + activity.getPackageName());
            }
            mPermissions = intent.getStringArrayExtra(EXTRA_PERMISSIONS);
            mUiProvider = (GuideUiProvider) intent.getSerializableExtra(
                    EXTRA_UIPROVIDER);
            // The still-missing mandatory permissions are computed when the request is created and
            // refreshed later by the handlers.
            mRemainingPermissions = NoticeUIHelper.filterOutGrantedMandatoryPermissions(activity,
                    mPermissions,
                    mUiProvider);
            mIsFullScreenUiRequested = intent.getExtras().getBoolean(
                    EXTRA_FULL_SCREEN_UI);
            mIsDisclosureUiRequested = intent.getExtras().getBoolean(
                    EXTRA_SHOW_DISCLOSURE_UI);
            mNoticeUiStatusRequested = intent.getExtras().getInt(
                    EXTRA_NOTICE_STATUS);

            if (intent.hasExtra(EXTRA_PREVIOUS_ACTIVITY_INTENT)) {
                mPreviousActivityIntent = (Intent) intent.getExtras().get(
                        EXTRA_PREVIOUS_ACTIVITY_INTENT);
            } else if (intent.hasExtra(EXTRA_PREVIOUS_SERVICE_INTENT)) {
                mPreviousServiceIntent = (Intent) intent.getExtras().get(
                        EXTRA_PREVIOUS_SERVICE_INTENT);
            } else if (intent.hasExtra(EXTRA_PREVIOUS_BROADCAST_INTENT)) {
                mPreviousBroadcastIntent = (Intent) intent.getExtras().get(
                        EXTRA_PREVIOUS_BROADCAST_INTENT);
            } else if (intent.hasExtra(EXTRA_WIDGET_UPDATE_INTENT)) {
                mWidgetUpdateIntent = (Intent) intent.getExtras().get(
                        EXTRA_WIDGET_UPDATE_INTENT);
            } else if (intent.hasExtra(EXTRA_BINDERS)) {
                mBindClient = IClient.Stub.asInterface(intent
                        .getBundleExtra(
                                EXTRA_BINDERS).getBinder(KEY_CLIENT_BINDER));
                mBindService = IService.Stub.asInterface(intent
                        .getBundleExtra(
                                EXTRA_BINDERS).getBinder(KEY_SERVICE_BINDER));

                Bundle uiProviderBundle;
                try {
                    // The bind path has no provider in its extras, so one is fetched as a
                    // Serializable inside a Bundle from the service binder. A RemoteException
                    // falls back to DefaultUiProvider.
                    uiProviderBundle = mBindService.getUiProviderAsBundle();
                    mUiProvider = (GuideUiProvider) uiProviderBundle
                            .getSerializable("ui_provider");
                } catch (RemoteException e) {
                    mUiProvider = new DefaultUiProvider();
                    Log.e(TAG, "Failed to get GuideUiProvider: " + e.toString());
                    Log.e(TAG, "Fall back to DefaultUiProvider.");
                }
            }
            assert (mUiProvider != null);
            if (DEBUG) dump();
        }

        /**
         * Fields must be read in exactly the order writeToParcel writes them; any change to one
         * side must be made to the other.
         */
        private Request(Parcel in) {
            mPreviousActivityIntent =
                    (Intent) in.readParcelable(sClassLoader);
            mPreviousServiceIntent =
                    (Intent) in.readParcelable(sClassLoader);
            mPreviousBroadcastIntent =
                    (Intent) in.readParcelable(sClassLoader);
            mWidgetUpdateIntent =
                    (Intent) in.readParcelable(sClassLoader);
            // Null binders are written as null, so a missing client or service is restored as null
            // instead of an empty proxy.
            IBinder binder = in.readStrongBinder();
            mBindClient = binder != null ?
                    IClient.Stub.asInterface(binder) : null;
            binder = in.readStrongBinder();
            mBindService = binder != null ?
                    IService.Stub.asInterface(binder) : null;
            mPermissions = in.readStringArray();
            mRemainingPermissions = in.readStringArray();
            try {
                // If the provider cannot be read, for example because its class is missing, the
                // request falls back to DefaultUiProvider instead of failing the whole restore.
                mUiProvider = (GuideUiProvider) in.readValue(sClassLoader);
            } catch (RuntimeException e) {
                mUiProvider = new DefaultUiProvider();
                Log.w(TAG, "Failed to get GuideUiProvider: " + e.toString());
                Log.w(TAG, "Fall back to DefaultUiProvider.");
            }
            mIsRequestingPermissions = in.readInt() == 1 ? true : false;
            mIsFullScreenUiRequested = in.readInt() == 1 ? true : false;
            mIsDisclosureUiRequested = in.readInt() == 1 ? true : false;
            mNoticeUiStatusRequested = in.readInt();
        }

        private static void setClassLoader(ClassLoader cl) {
            sClassLoader = cl;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes the four intents, two binders, two string arrays, the provider value, then
            // the three flags as 1 or 0 and the notice status. Null intents and arrays are
            // allowed.
            dest.writeParcelable(mPreviousActivityIntent, 0);
            dest.writeParcelable(mPreviousServiceIntent, 0);
            dest.writeParcelable(mPreviousBroadcastIntent, 0);
            dest.writeParcelable(mWidgetUpdateIntent, 0);
            dest.writeStrongBinder(mBindClient != null ?
                    mBindClient.asBinder() : null);
            dest.writeStrongBinder(mBindService != null ?
                    mBindService.asBinder() : null);
            dest.writeStringArray(mPermissions);
            dest.writeStringArray(mRemainingPermissions);
            dest.writeValue(mUiProvider);
            dest.writeInt(mIsRequestingPermissions ? 1 : 0);
            dest.writeInt(mIsFullScreenUiRequested ? 1 : 0);
            dest.writeInt(mIsDisclosureUiRequested ? 1 : 0);
            dest.writeInt(mNoticeUiStatusRequested);
        }

        private void dump() {
            Log.d(TAG, "Dump of request " + this);
            Log.d(TAG, "mPermissions=" + Arrays.toString(mPermissions));
            Log.d(TAG, "mRemainingPermissions=" + Arrays.toString(mRemainingPermissions));
            Log.d(TAG, "mUiProvider=" + mUiProvider);
            if (mPreviousActivityIntent != null) {
                Log.d(TAG, "mPreviousActivityIntent=" + mPreviousActivityIntent);
            }
            if (mPreviousServiceIntent != null) {
                Log.d(TAG, "mPreviousServiceIntent=" + mPreviousServiceIntent);
            }
            if (mPreviousBroadcastIntent != null) {
                Log.d(TAG, "mPreviousBroadcastIntent=" + mPreviousBroadcastIntent);
            }
            if (mWidgetUpdateIntent != null) {
                Log.d(TAG, "mWidgetUpdateIntent=" + mWidgetUpdateIntent);
            }
            if (mBindClient != null) {
                Log.d(TAG, "mBindClient=" + mBindClient);
            }
            if (mBindService != null) {
                Log.d(TAG, "mBindService=" + mBindService);
            }
            Log.d(TAG, "mIsFullScreenUiRequested=" + mIsFullScreenUiRequested);
            Log.d(TAG, "mIsDisclosureUiRequested=" + mIsDisclosureUiRequested);
            Log.d(TAG, "mNoticeUiStatusRequested=" + mNoticeUiStatusRequested);
        }

        @Override
        public boolean equals(Object o) {
            boolean ret = false;
            if (o == null || !(o instanceof Request)) {
                ret = super.equals(o);
            } else {
                Request rhs = (Request) o;
                // Two requests are equal when their caller intents match under filterEquals
                // (action, data, type, class and categories; extras are ignored) and their binders
                // are equal. Permissions and flags are not compared, so a repeat launch for the
                // same caller is dropped by onNewIntent and onRestart.
                ret = isSame(mPreviousActivityIntent, rhs.mPreviousActivityIntent)
                        && isSame(mPreviousBroadcastIntent, rhs.mPreviousBroadcastIntent)
                        && isSame(mPreviousServiceIntent, rhs.mPreviousServiceIntent)
                        && isSame(mWidgetUpdateIntent, rhs.mWidgetUpdateIntent)
                        && isSame(mBindClient, rhs.mBindClient)
                        && isSame(mBindService, rhs.mBindService);
            }
            return ret;
        }

        /**
         * null only matches null; two Intents are compared with filterEquals, and any other
         * objects with equals.
         */
        private boolean isSame(Object lhs, Object rhs) {
            if (lhs == null) {
                return rhs == null;
            } else {
                if ((lhs instanceof Intent) && (rhs instanceof Intent)) {
                    return ((Intent) lhs).filterEquals((Intent) rhs);
                } else {
                    return lhs.equals(rhs);
                }
            }
        }
    }
}
