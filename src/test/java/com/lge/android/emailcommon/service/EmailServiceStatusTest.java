/*
 * Checks the static EmailServiceStatus helpers, which build a result Bundle and deliver it to the
 * e-mail app's provider. EmailProviderStub collects what arrives, and readStatusCallbacks hands
 * the reports back for assertions. A folder status carries the mailbox-sync kind and the account
 * id, while a body status carries the message id. syncRequestFail drops a Bundle that lacks either
 * the response kind or the error detail.
 */
package com.lge.android.emailcommon.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.os.Bundle;

import com.lge.email.stub.EmailProviderStub;
import com.lge.emailcommon.data.EEmailEngineRequest;
import com.lge.exchange.start.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Status reports go to the e-mail app through its provider's status_callback. */
@RunWith(RobolectricTestRunner.class)
public class EmailServiceStatusTest {
    private ContentResolver mResolver;

    @Before
    public void setUp() {
        Host.install();
        mResolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    @Test
    public void folderStatusReachesTheEmailApp() {
        // Account id 5 comes back under SYNC_ACCOUNT_ID and detail 32 under SYNC_ERROR_DETAIL,
        // with the kind ENGINE_REQUEST_MAIL_BOXSYNC.
        EmailServiceStatus.syncFolderStatus(mResolver, 5, EmailServiceStatus.FAIL, 32);

        List<Bundle> reports = EmailProviderStub.readStatusCallbacks();
        assertEquals(1, reports.size());
        Bundle report = reports.get(0);
        assertEquals(EEmailEngineRequest.ENGINE_REQUEST_MAIL_BOXSYNC,
                report.getSerializable(EmailServiceStatus.SYNC_RESPONSE));
        assertEquals(5, report.getLong(EmailServiceStatus.SYNC_ACCOUNT_ID));
        assertEquals(EmailServiceStatus.FAIL, report.getInt(EmailServiceStatus.SYNC_RESULT));
        assertEquals(32, report.getInt(EmailServiceStatus.SYNC_ERROR_DETAIL));
    }

    @Test
    public void errorDetailIsSentOnlyWhenThereIsOne() {
        // Message id 9 is sent with NOT_USED as the detail, so the report keeps SYNC_RESULT but
        // leaves SYNC_ERROR_DETAIL out.
        EmailServiceStatus.syncBodyStatus(mResolver, 9, EmailServiceStatus.SUCCESS,
                EmailServiceStatus.NOT_USED);
        // A failure without a response kind or without an error detail is not reported at all.
        Bundle noDetail = new Bundle();
        noDetail.putSerializable(EmailServiceStatus.SYNC_RESPONSE,
                EEmailEngineRequest.ENGINE_REQUEST_MAIL_SEND);
        EmailServiceStatus.syncRequestFail(mResolver, noDetail);
        Bundle noResponse = new Bundle();
        noResponse.putInt(EmailServiceStatus.SYNC_ERROR_DETAIL, 3);
        EmailServiceStatus.syncRequestFail(mResolver, noResponse);

        List<Bundle> reports = EmailProviderStub.readStatusCallbacks();
        // Only the body status got through; both incomplete failure bundles were dropped.
        assertEquals(1, reports.size());
        assertEquals(9, reports.get(0).getLong(EmailServiceStatus.SYNC_MESSAGE_ID));
        assertTrue(reports.get(0).containsKey(EmailServiceStatus.SYNC_RESULT));
        assertFalse(reports.get(0).containsKey(EmailServiceStatus.SYNC_ERROR_DETAIL));
    }
}
