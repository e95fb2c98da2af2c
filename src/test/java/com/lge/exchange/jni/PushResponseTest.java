package com.lge.exchange.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.os.Bundle;

import com.lge.android.emailcommon.provider.EmailContent;
import com.lge.android.emailcommon.provider.HostAuth;
import com.lge.android.emailcommon.service.EmailServiceStatus;
import com.lge.android.emailcommon.utility.Utility;
import com.lge.email.stub.EmailProviderStub;
import com.lge.exchange.jni.data.EASEventType;
import com.lge.exchange.jni.data.EASRequestCode;
import com.lge.exchange.service.EasTestAccount;
import com.lge.exchange.start.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Responses to requests the engine starts on its own (through addEventFromLib), whose request ids
 * the app never handed out: CommonAdapt.procRespData routes them to PushResponse, and the e-mail
 * app hears of them through its status callback.
 */
@RunWith(RobolectricTestRunner.class)
public class PushResponseTest {
    private static final int ENGINE_REQ_ID = 9001;

    private Application mApp;
    private EasTestAccount mAccount;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        Host.install();
        EmailContent.init();
        mAccount = EasTestAccount.create(mApp, "1");
    }

    /** The status callback about the account, waiting for the engine's HTTP thread. */
    private Bundle awaitAccountStatus() throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            for (Bundle b : EmailProviderStub.readStatusCallbacks()) {
                if (b.getLong(EmailServiceStatus.SYNC_ACCOUNT_ID, -1) == mAccount.id) {
                    return b;
                }
            }
            Thread.sleep(25);
        }
        return null;
    }

    @Test
    public void refusedPingOfTheEngineReachesTheAppAsAccountError() throws Exception {
        // The password changed on the server side: the stored one is now refused.
        ContentResolver cr = mApp.getContentResolver();
        ContentValues ha = new ContentValues();
        ha.put("password", Utility.encryptPassword(cr, EasTestAccount.EMAIL, "outdated"));
        cr.update(HostAuth.CONTENT_URI, ha, null, null);

        stEASRequestData_t ping = new stEASRequestData_t(false);
        ping.setNReqId(ENGINE_REQ_ID);
        ping.setReqCode(EASRequestCode.EAS_REQ_START_PING.swigValue());
        ping.setUiAccountId(mAccount.id);
        JavaMethodCaller.getInstance().addEventFromLib(
                EASEventType.ANDROID_EVENT_REQUEST_EAS_SVC.swigValue(),
                stEASRequestData_t.getCPtr(ping), false);

        Bundle status = awaitAccountStatus();
        assertNotNull(status);
        // Error detail 5: authentication failed.
        assertEquals(5, status.getInt(EmailServiceStatus.SYNC_ERROR_DETAIL));
    }
}
