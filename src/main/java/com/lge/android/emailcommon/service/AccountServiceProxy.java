/*
 * Client-side proxy for an account service. Each call wraps the remote method in a task passed to
 * the inherited setTask, and that task calls the interface obtained in onConnected.
 * canSyncRoamingArea waits for completion and reads its answer from the shared mReturn field,
 * while deactivateAccount returns without waiting.
 */
package com.lge.android.emailcommon.service;

import android.content.Context;
import android.graphics.Color;
import android.os.IBinder;
import android.os.RemoteException;

public class AccountServiceProxy extends ServiceProxy implements IAccountService {
    /**
     * The default account color.
     */
    public static final int DEFAULT_ACCOUNT_COLOR = Color.parseColor("#87038F");

    private IAccountService mService = null;
    /**
     * Holds the result written by a task's run method; it is read after waitForCompletion, with
     * null mapped to false.
     */
    private Object mReturn;

    public AccountServiceProxy (Context _context) {
        super(_context, getIntentForEmailPackage(_context, "ACCOUNT_INTENT"));
    }

    @Override
    public void onConnected(final IBinder binder) {
        mService = IAccountService.Stub.asInterface(binder);
    }

    @Override
    public IBinder asBinder() {
        return null;
    }

    @Override
    public boolean canSyncRoamingArea(String emailAddress) {
        // The final copy lets the anonymous task capture the argument.
        final String _emailAddress = emailAddress;
        setTask(new ProxyTask() {
            @Override
            public void run() throws RemoteException {
                mReturn = mService.canSyncRoamingArea(_emailAddress);
            }
            @Override
            public void onRequestFail(int failReason) {
            }
        }, "canSyncRoamingArea");
        waitForCompletion();
        return mReturn == null ? false : (Boolean)mReturn;
    }

    @Override
    public void deactivateAccount(int[] accountList) {
        final int[] _accountList = accountList;
        setTask(new ProxyTask() {
            @Override
            public void run() throws RemoteException {
                mService.deactivateAccount(_accountList);
            }
            @Override
            public void onRequestFail(int failReason) {
            }
        }, "deactivateAccount");
    }
}
