/*
 * Saves, updates, restores and deletes rows of AccountSettings, Credential, EASConversation,
 * MessageIrmData and AccountIrmTemplate through the app's content resolver, and checks them with
 * raw queries. setUp installs Host and initializes EmailContent before any test touches the
 * provider. count runs a query with a raw SQL selection and closes the cursor. The zero counts
 * after a delete assume each test's tables start empty.
 */
package com.lge.android.emailcommon.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.lge.exchange.start.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rows the library keeps in the e-mail app's provider, written and read back through it. */
@RunWith(RobolectricTestRunner.class)
public class EmailProviderRowsTest {
    private Context mContext;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        Host.install();
        EmailContent.init();
    }

    private int count(Uri uri, String selection) {
        try (Cursor c = mContext.getContentResolver().query(uri, null, selection, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void accountSettingsAreSavedRestoredAndUpdated() {
        AccountSettings settings = new AccountSettings();
        settings.mAccountKey = 3;
        settings.mSyncInterval = 15;
        settings.msignatureData = "sig";
        // save assigns mId, which the restored row must match.
        settings.save(mContext);

        AccountSettings read = AccountSettings.restoreAccountSettingsWithId(mContext, 3);
        assertEquals(settings.mId, read.getId());
        assertEquals(Integer.valueOf(15), read.mSyncInterval);
        assertEquals("sig", read.msignatureData);
        // A setting left null reads back as 0.
        assertEquals(Integer.valueOf(0), read.mUsWhenRoaming);

        ContentValues cv = new ContentValues();
        cv.put("syncInterval", 30);
        // update returns the number of rows changed, here the one row with the restored id.
        assertEquals(1, AccountSettings.update(mContext, AccountSettings.CONTENT_URI, read.getId(), cv));
        assertEquals(Integer.valueOf(30),
                AccountSettings.restoreAccountSettingsWithId(mContext, 3).mSyncInterval);
        // No settings were saved for account 4, so restore gives null.
        assertNull(AccountSettings.restoreAccountSettingsWithId(mContext, 4));
    }

    @Test
    public void credentialTokensAreStoredEncryptedAndRestoredPlain() {
        // NOT_SAVED marks a new row; save inserts it and sets mId, which later calls use.
        Credential credential = new Credential(EmailContent.NOT_SAVED, "oauth", "access", "refresh",
                1234L, "user@example.com");
        credential.save(mContext);

        try (Cursor c = mContext.getContentResolver().query(Credential.sCONTENT_URI,
                Credential.CredentialQuery.PROJECTION, null, null, null)) {
            assertTrue(c.moveToFirst());
            // The raw column must differ from the plain token, which shows it is not stored as
            // given; restore turns it back.
            assertNotEquals("access", c.getString(Credential.CredentialQuery.ACCESS_TOKEN_COLUMN_INDEX));
        }
        Credential read = Credential.restoreCredentialsWithId(mContext, credential.mId);
        // The expected object has id 0 while the read one has the saved id, so this equality holds
        // only if equals leaves ids out; the id is compared on its own next.
        assertEquals(new Credential(0, "oauth", "access", "refresh", 1234L, "user@example.com"),
                read);
        assertEquals(credential.mId, read.mId);

        // Saved again after a token refresh, the row still reads back as the plain tokens.
        credential.mAccessToken = "access-2";
        assertEquals(1, Credential.update(mContext, Credential.sCONTENT_URI, credential.mId,
                credential.toContentValues()));
        read = Credential.restoreCredentialsWithId(mContext, credential.mId);
        assertEquals("access-2", read.mAccessToken);
        // The refresh token was not changed and must survive the re-save.
        assertEquals("refresh", read.mRefreshToken);
    }

    @Test
    public void easConversationRowsAreSavedUpdatedAndDeleted() {
        ContentValues cv = new ContentValues();
        cv.put(EASConversation.CONVERSATIONID, "conv-1");
        assertTrue(EASConversation.save(mContext, cv));
        int id;
        try (Cursor c = mContext.getContentResolver().query(EASConversation.URI,
                EASConversation.PROJECTION, null, null, null)) {
            assertTrue(c.moveToFirst());
            // EASConversation rows are addressed by this row id, taken from the only row in the
            // table.
            id = c.getInt(EASConversation.COLUMN_ID);
        }
        cv.put(EASConversation.CONVERSATIONID, "conv-2");
        assertTrue(EASConversation.update(mContext, id, cv));
        assertEquals(1, count(EASConversation.URI, "conversationId='conv-2'"));
        // Id 0 matches no row, so update reports false.
        assertFalse(EASConversation.update(mContext, 0, cv));
        assertTrue(EASConversation.delete(mContext, id));
        assertEquals(0, count(EASConversation.URI, null));
    }

    @Test
    public void messageIrmDataRowsFollowTheirMessage() {
        ContentValues cv = new ContentValues();
        cv.put("msgID", 7);
        cv.put("TemplateID", "t1");
        assertTrue(MessageIrmData.save(mContext, cv));
        cv.put("TemplateID", "t2");
        // MessageIrmData is updated and deleted by msgID, not by row id.
        assertTrue(MessageIrmData.update(mContext, 7, cv));
        assertEquals(1, count(MessageIrmData.URI, "msgID=7 AND TemplateID='t2'"));
        assertTrue(MessageIrmData.delete(mContext, 7));
        assertEquals(0, count(MessageIrmData.URI, null));
        assertFalse(MessageIrmData.delete(mContext, 0));
    }

    @Test
    public void accountIrmTemplatesAreSavedAndDeletedPerAccount() {
        // Account 5 gets two rows and account 6 gets one, so delete by account must remove both
        // rows of 5 and keep the other.
        for (int account : new int[] {5, 5, 6}) {
            ContentValues cv = new ContentValues();
            cv.put("accountID", account);
            cv.put("TemplateName", "name" + account);
            assertTrue(AccountIrmTemplate.save(mContext, cv));
        }
        assertTrue(AccountIrmTemplate.delete(mContext, 5));
        assertEquals(0, count(AccountIrmTemplate.URI, "accountID=5"));
        assertEquals(1, count(AccountIrmTemplate.URI, "accountID=6"));
        // An account with no templates makes delete return false.
        assertFalse(AccountIrmTemplate.delete(mContext, 0));
    }
}
