/*
 * Checks Utility against the e-mail app's provider. A password encrypts to something other than
 * itself and decrypts back with the same address, and an account's access token is looked up by
 * account id. hasUnloadedAttachments tells whether a message has attachments with no data behind
 * them. saveAccount stores a bare account so later rows can point at its id. An attachment whose
 * content URI finds no data makes the check true and is gone afterwards, while one with bytes in
 * its row leaves the check false and stays.
 */
package com.lge.android.emailcommon.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import com.lge.android.emailcommon.provider.Account;
import com.lge.android.emailcommon.provider.Credential;
import com.lge.android.emailcommon.provider.EmailContent;
import com.lge.exchange.start.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Utility's calls into the e-mail app's provider. */
@RunWith(RobolectricTestRunner.class)
public class UtilityTest {
    private Context mContext;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        Host.install();
        EmailContent.init();
    }

    /**
     * Returns the id the save assigned, which later rows use as their account key.
     */
    private long saveAccount(String email) {
        Account account = new Account();
        account.mEmailAddress = email;
        account.save(mContext);
        return account.mId;
    }

    @Test
    public void passwordsAndAccessTokensComeFromTheEmailApp() {
        ContentResolver cr = mContext.getContentResolver();
        String encrypted = Utility.encryptPassword(cr, "user@example.com", "secret");
        assertNotEquals("secret", encrypted);
        assertEquals("secret", Utility.decryptPassword(cr, "user@example.com", encrypted));

        long accountId = saveAccount("user@example.com");
        new Credential(EmailContent.NOT_SAVED, "oauth", "token-1", "refresh", 0,
                "user@example.com").save(mContext);
        assertEquals("token-1", Utility.getAccessToken(cr, accountId));
        // An id with no account gives an empty string, not null.
        assertEquals("", Utility.getAccessToken(cr, accountId + 1));
    }

    @Test
    public void anUnloadedAttachmentNotMarkedForDownloadIsDropped() {
        EmailContent.Message message = new EmailContent.Message();
        message.mAccountKey = saveAccount("user@example.com");
        message.save(mContext);
        EmailContent.Attachment missing = new EmailContent.Attachment();
        missing.mMessageKey = message.mId;
        // Points at body data that was never saved, so the attachment has nothing behind it.
        missing.setContentUri("content://com.lge.email.bodyprovider/BodyData/none");
        missing.save(mContext);
        EmailContent.Message other = new EmailContent.Message();
        other.save(mContext);
        EmailContent.Attachment inRow = new EmailContent.Attachment();
        inRow.mMessageKey = other.mId;
        // One byte stored in the row itself is enough for the attachment to count as loaded.
        inRow.mContentBytes = new byte[] {1};
        inRow.save(mContext);

        assertTrue(Utility.hasUnloadedAttachments(mContext, message.mId));
        assertNull(EmailContent.Attachment.restoreAttachmentWithId(mContext, missing.mId));
        assertFalse(Utility.hasUnloadedAttachments(mContext, other.mId));
        assertEquals(1, EmailContent.Attachment
                .restoreAttachmentsWithMessageId(mContext, other.mId).length);
    }
}
