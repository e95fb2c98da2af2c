/*
 * Runs one piece of work against a bound Android service and lets a worker thread block until that
 * work finishes. setTask binds the service. When the connection arrives, ProxyConnection gives the
 * binder to onConnected, runs the task on a new thread, marks completion, wakes any thread in
 * waitForCompletion and unbinds. mConnection serves as both the lock and the wait/notify monitor
 * around mTaskCompleted. Each instance allows one task.
 */
package com.lge.android.emailcommon.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Debug;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.lge.android.emailcommon.log.LogUtils;

public abstract class ServiceProxy {

    protected final Context mContext;
    protected final Intent mIntent;
    private final String mTag;
    private final ServiceConnection mConnection = new ProxyConnection();

    /**
     * This is the wait limit in seconds; the constructor quadruples it when a debugger is
     * attached, turning 45 into 180.
     */
    private int mTimeout = 45;
    private boolean mTaskSet = false;
    private boolean mTaskCompleted = false;
    private String mName = " unnamed";
    private long mStartTime;
    private ProxyTask mTask;

    public static final String EXTRA_FORCE_SHUTDOWN =
            "ServiceProxy.FORCE_SHUTDOWN";

    // The action is built from the calling package's prefix and targets the email package
    public static Intent getIntentForEmailPackage (Context from, String newAction) {
        Intent intent = new Intent(getIntentStringForEmailPackage(from, newAction));
        intent.setPackage("com.lge.email");
        return intent;
    }

    /**
     * Replaces the last segment of the caller's package name with "email." plus the action. For
     * example, package a.b.mail with action X gives a.b.email.X. A name with no dot gives lastDot
     * -1, so nothing of the package is kept.
     */
    public static String getIntentStringForEmailPackage (Context from, String newAction) {
        String fromPackage = from.getPackageName();
        int lastDot = fromPackage.lastIndexOf('.');
        String base = fromPackage.substring(0, lastDot + 1);
        return base + "email." + newAction;
    }

    public ServiceProxy(Context context, Intent intent) {
        mContext = context;
        mIntent = intent;
        mTag = getClass().getSimpleName();
        if (Debug.isDebuggerConnected()) {
            mTimeout <<= 2;
        }
    }

    public ServiceProxy setTimeout(int seconds) {
        mTimeout = seconds;
        return this;
    }

    public int getTimeout() {
        return mTimeout;
    }

    /**
     * The task and start time are recorded before binding because the connection callback reads
     * them. A second call throws even if the first bind failed. If bindService returns false,
     * onRequestFail runs at once on this thread and no connection callback follows.
     */
    protected boolean setTask(ProxyTask task, String name) throws IllegalStateException {
        if (mTaskSet) {
            throw new IllegalStateException("Cannot call setTask twice on the same ServiceProxy.");
        } else {
            mTaskSet = true;
            mName = name;
            mTask = task;
            mStartTime = System.currentTimeMillis();

            LogUtils.v(mTag, "Bind requested for task " + mName);
            boolean isServiceBinded = mContext.bindService(mIntent, mConnection, Context.BIND_AUTO_CREATE);
            if (!isServiceBinded) {
                LogUtils.e(mTag, "Unable to bind the service, Intent action " + mIntent.getAction() + ", package is " + mIntent.getPackage());
                task.onRequestFail(52);
            }
            return isServiceBinded;
        }
    }

    public abstract void onConnected(IBinder binder);

    /**
     * Blocks until the task completes, the service disconnects, or mTimeout seconds pass; 45
     * seconds becomes a 45000 ms wait, computed in long arithmetic. Checking mTaskCompleted under
     * the lock keeps a notify that already happened from being missed. This must not run on the
     * main thread, where connection callbacks are delivered by default.
     */
    protected void waitForCompletion() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("This cannot be called on the main thread.");
        }

        synchronized (mConnection) {
            long time = System.currentTimeMillis();

            try {
                if (!mTaskCompleted) {
                    LogUtils.v(mTag, "Waiting for task " + mName + " to complete...");
                    mConnection.wait(mTimeout * 1000L);
                }
            } catch (InterruptedException e) {
                LogUtils.w(LogUtils.TAG, "InterruptedException while [Connection waiting] ", e);
            }
            LogUtils.v(mTag, "Wait for " + mName + (mTaskCompleted ? " finished" : " timed out")
                + " in " + (System.currentTimeMillis() - time) + "ms");
        }
    }

    /**
     * Binds with a task that only logs the connect time and returns whether the bind succeeded; it
     * does not wait for the task.
     */
    public boolean test() {
        try {
            return setTask(new ProxyTask() {
                @Override
                public void run() {
                    LogUtils.v(mTag, "Connection test succeeded in "
                            + (System.currentTimeMillis() - mStartTime) + "ms");
                }

                @Override
                public void onRequestFail(int error) {
                }
            }, "test");
        } catch (Exception e) {
            LogUtils.e(LogUtils.TAG, "Exception while [run of Connection test]", e);
            return false;
        }
    }

    protected interface ProxyTask {
        void run() throws RemoteException;

        void onRequestFail(int error);
    }

    private class ProxyConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtils.v(mTag, "Connected: " + name.getShortClassName() + " at "
                    + (System.currentTimeMillis() - mStartTime + "ms"));

            // onConnected runs first on the callback thread, so the subclass holds the binder
            // before mTask starts on its own thread. A task exception becomes onRequestFail(0).
            // Completion is flagged and the waiter notified even after a failure, and unbinding
            // happens only after that.
            ServiceProxy.this.onConnected(service);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        mTask.run();
                    } catch (Exception e) {
                        LogUtils.e(LogUtils.TAG, "Exception while [run of AsyncTask]", e);
                        mTask.onRequestFail(0);
                    }

                    synchronized (mConnection) {
                        mTaskCompleted = true;
                        LogUtils.v(mTag, "Task " + mName + " completed; disconnecting");
                        mConnection.notify();
                    }
                    unbindSafely(mContext, mConnection);
                }
            }, mName).start();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtils.v(mTag, "Disconnected: " + name.getShortClassName() + " at "
                    + (System.currentTimeMillis() - mStartTime + "ms"));
            LogUtils.w(mTag, "Task " + mName + " onServiceDisconnected");
            // The waiter is woken without mTaskCompleted being set, so waitForCompletion returns
            // and logs a timeout.
            mTask.onRequestFail(73);

            synchronized (mConnection) {
                LogUtils.d(mTag, "Task " + mName + " disconnecting");
                mConnection.notify();
            }
        }

    }

    /**
     * Exceptions from unbindService are logged, not thrown out of the worker thread.
     */
    private void unbindSafely(Context context, final ServiceConnection conn) {
        try {
            context.unbindService(conn);
        } catch (Exception e) {
            LogUtils.w(mTag, "Task " + mName + " Exception" + e);
        }
    }
}
