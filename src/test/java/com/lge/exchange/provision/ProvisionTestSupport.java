package com.lge.exchange.provision;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.lge.android.emailcommon.provider.Account;
import com.lge.android.emailcommon.provider.HostAuth;
import com.lge.exchange.context.EasContext;
import com.lge.exchange.data.EasResponseInfo;
import com.lge.exchange.jni.JavaMethodCaller;
import com.lge.exchange.jni.PushResponse;
import com.lge.exchange.jni.data.EASRequestCode;
import com.lge.exchange.jni.data.EasResponseCode;
import com.lge.exchange.service.TestProcess;
import com.lge.exchange.stub.server.ExchangeServerStub;

import org.robolectric.util.ReflectionHelpers;

/**
 * What the provisioning tests share: a fresh process state, a second Exchange account, the
 * engine's part of a provisioning round, and the stored rows as the provider serves them.
 */
public final class ProvisionTestSupport {
    public static final Uri POLICIES = Uri.parse("content://com.lge.exchange.provision.provider/EasPolicy");

    private ProvisionTestSupport() {
    }

    /**
     * A new process of this application: no context, policy cache, database or MDM state is left
     * from an earlier test, and the content classes are initialised as ExchangeProvider and
     * ExchangeProvisionProvider do when the system creates them at process start.
     */
    public static void newProcess(Context app) {
        TestProcess.start((Application) app.getApplicationContext());
    }

    /** Leaves no stored policy and no provisioning state to the tests that follow. */
    public static void reset() {
        SecurityPolicy sp = ReflectionHelpers.getStaticField(SecurityPolicy.class, "sSp");
        if (sp != null) {
            sp.deleteAll();
        }
        TestProcess.dropSingletons();
    }

    /** An Exchange account of another address on the server stand-in; returns its id. */
    public static int account(String email) {
        ContentResolver cr = EasContext.getContext().getContentResolver();
        ContentValues ha = new ContentValues();
        ha.put("protocol", "eas");
        ha.put("address", ExchangeServerStub.host());
        ha.put("port", ExchangeServerStub.port());
        ha.put("login", email);
        long hostAuth = ContentUris.parseId(cr.insert(HostAuth.CONTENT_URI, ha));
        ContentValues acc = new ContentValues();
        acc.put("displayName", email);
        acc.put("emailAddress", email);
        acc.put("hostAuthKeyRecv", hostAuth);
        acc.put("hostAuthKeySend", hostAuth);
        acc.put("protocolVersion", 4);
        acc.put("accountType", "1");
        return (int) ContentUris.parseId(cr.insert(Account.CONTENT_URI, acc));
    }

    /** A policy as the engine parses it: password required with a minimum length, and two allows. */
    public static EasProvisionData policy(int minLength, int allowCamera, int allowWifi) {
        EasProvisionData data = new EasProvisionData();
        data.getEasPolicy().devicePasswordEnabled = 1;
        data.getEasPolicy().minDevicePasswordLength = minLength;
        data.getEasPolicy().allowCamera = allowCamera;
        data.getEasPolicy().allowWiFi = allowWifi;
        return data;
    }

    /**
     * A provisioning round as the engine runs it: the checkCompliance callback with the parsed
     * policy, then the unsolicited provisioning response carrying the policy key, which
     * CommonAdapt hands to PushResponse.
     */
    public static void provision(int accountId, String email, EasProvisionData data, String key) {
        assertEquals(SecurityPolicy.PROVISION_SUCCESS,
                JavaMethodCaller.getInstance().checkCompliance(data, email));
        push(EasResponseCode.EAS_RESP_PROVISION_CHANGE_POLICY, accountId, key);
    }

    /**
     * An unsolicited response to the engine's own provisioning request, as fillRespInfo leaves it
     * (the engine stand-in has no provisioning of its own).
     */
    public static void push(EasResponseCode code, int accountId, String key) {
        EasResponseInfo info = new EasResponseInfo();
        info.setRespCode(code);
        ReflectionHelpers.setField(info, "mRequestCode", EASRequestCode.EAS_REQ_START_PROVISION);
        ReflectionHelpers.setField(info, "mAccountId", accountId);
        ReflectionHelpers.setField(info, "mEasCommonDataObject", key);
        new PushResponse().procPushResp(info);
    }

    /** The account's stored status and policy key, read through the provider; null if none. */
    public static String[] row(int accountId) {
        try (Cursor c = EasContext.getContext().getContentResolver().query(POLICIES,
                new String[] { "status", "permanentPolicyKey" }, "accountId=?",
                new String[] { String.valueOf(accountId) }, null)) {
            return c.moveToFirst() ? new String[] { c.getString(0), c.getString(1) } : null;
        }
    }

    /** Waits up to 5 s for the server stand-in to receive one more command than before. */
    public static String nextCommand(int before) throws InterruptedException {
        for (int i = 0; i < 250 && ExchangeServerStub.commands().size() <= before; i++) {
            Thread.sleep(20);
        }
        return ExchangeServerStub.commands().size() > before
                ? ExchangeServerStub.commands().get(before) : null;
    }
}
