/*
 * Checks the Exchange service's HTTP handling: a cancel sent while the server holds a getOOF
 * request, a cancel of an id with no request, and cookies taken from response headers. Each test
 * builds a new EmailAppSide, and tearDown releases the server, so a held request cannot outlive
 * its test.
 */
package com.lge.exchange.operation.session;

import static com.lge.exchange.operation.session.EmailAppSide.lastCommand;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.lge.emailcommon.data.CancelOperation.CancelType;
import com.lge.exchange.db.adapt.email.EasHostAuth;
import com.lge.exchange.http.CookiesUtil;
import com.lge.exchange.jni.JavaMethodCaller;
import com.lge.exchange.stub.server.ExchangeServerStub;
import com.lge.exchange.util.Util;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.FutureTask;

/**
 * The engine's HTTP goes out through HttpAdapt and HttpController; a cancel the engine sends for a
 * request still waiting on the server aborts it, and the job ends canceled.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpTransportTest {
    /**
     * Value the OOF result is expected to report once its request is cancelled.
     */
    private static final int CANCELED = 19;

    private EmailAppSide mApp;

    @Before
    public void setUp() {
        mApp = new EmailAppSide();
    }

    @After
    public void tearDown() {
        ExchangeServerStub.release();
    }

    @Test
    public void engineCancelAbortsTheRequestInFlight() throws Exception {
        final int account = mApp.account.id;
        ExchangeServerStub.hold();
        FutureTask<Bundle> oof = new FutureTask<>(() -> mApp.proxy().getOOF(account, 1));
        new Thread(oof).start();
        boolean held = false;
        // Idles the main looper so the bind is delivered, and polls awaitHeld(10) up to 2000 times
        // until the server reports a held request.
        for (int i = 0; i < 2000 && !held; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            held = ExchangeServerStub.awaitHeld(10);
        }
        assertTrue(held);
        assertEquals("Settings", lastCommand());

        // The cancel carries the OOF cancel type and the account id.
        Bundle cancel = new Bundle();
        cancel.putSerializable("cancel_type", CancelType.REQUEST_GET_OUT_OF_OFFICE_CANCEL);
        cancel.putLong("account_id", account);
        mApp.call(() -> {
            mApp.proxy().cancelRequestGeneric(cancel);
            return null;
        });
        // The held getOOF finishes without the server being released, and its result carries
        // CANCELED.
        Bundle result = mApp.call(oof::get);
        assertEquals(CANCELED, result.getInt("validate_result_code"));
    }

    @Test
    public void engineCancelOfAnIdWithoutRequestFails() {
        // 424242 is an id under which no request was registered in this test.
        assertFalse(JavaMethodCaller.getInstance().cancelRequest(424242));
    }

    @Test
    public void everyCookieOfAResponseIsGivenToTheEngine() {
        EasHostAuth auth = new EasHostAuth(mApp.account.id);
        CookiesUtil.setCookieFromHeader(Util.getLoginAddress(auth.login, auth.address),
                new Header[] {
                        new BasicHeader("Set-Cookie", "A=1"), new BasicHeader("Set-Cookie", "B=2")
                });
        // Both Set-Cookie values come back joined by a semicolon and space, in header order.
        assertEquals("A=1; B=2", JavaMethodCaller.getInstance().getCookie(mApp.account.id, null));
    }
}
