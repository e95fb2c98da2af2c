/*
 * Row model for stored OAuth credentials, one provider and email address with its access and
 * refresh tokens and their expiry. toContentValues encrypts both tokens with Aes256Cipher keyed by
 * the email address before writing. restore reads that address first and uses it to decrypt them.
 * The class is also Parcelable, writing and reading the same six fields in a fixed order.
 * initCredential must set sCONTENT_URI before instances are created, because every constructor
 * copies it into mBaseUri.
 */
package com.lge.android.emailcommon.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.lge.android.emailcommon.log.LogUtils;
import com.lge.emailcommon.Aes256Cipher;

/**
 * A class that manages OAuth tokens. This can be anything from Google, Live, etc.
 */
public class Credential extends EmailContent implements Parcelable, BaseColumns {

    /**
     * Placeholder credential holding no data.
     */
    public static final Credential EMPTY = new Credential(-1, "", "", "", 0, "");

    /**
     * It has no initializer and is assigned only by initCredential. EMPTY is built during class
     * initialization, before initCredential can run, so its mBaseUri is null.
     */
    public static Uri sCONTENT_URI;

    public static final String TABLE_NAME = "Credential";

    /** Indicates which cloud service provider the credentials are for */
    public static final String PROVIDER_COLUMN = "provider";
    /** The OAuth access token for the account / provider combo */
    public static final String ACCESS_TOKEN_COLUMN = "accessToken";
    /** The OAuth refresh token for the account / provider combo */
    public static final String REFRESH_TOKEN_COLUMN = "refreshToken";
    /** Expiration of access token in ms since epoch */
    public static final String EXPIRATION_COLUMN = "expiration";
    /** associated email address(refer the mEmailAddress in Account) */
    public static final String EMAILADDRESS_COLUMN = "emailAddress";

    /**
     * The index constants must match the positions in PROJECTION, because restore reads by index
     * rather than by column name.
     */
    public interface CredentialQuery {
        String[] PROJECTION = new String[] {
                BaseColumns._ID, PROVIDER_COLUMN, ACCESS_TOKEN_COLUMN, REFRESH_TOKEN_COLUMN,
                EXPIRATION_COLUMN, EMAILADDRESS_COLUMN
        };

        int ID_COLUMN_INDEX = 0;
        int PROVIDER_COLUMN_INDEX = 1;
        int ACCESS_TOKEN_COLUMN_INDEX = 2;
        int REFRESH_TOKEN_COLUMN_INDEX = 3;
        int EXPIRATION_COLUMN_INDEX = 4;
        int EMAILADDRESS_COLUMN_INDEX = 5;
    }


    // These values are persisted on the database, so they should not be changed once they have
    // been set.
    public String mProviderId;
    public String mAccessToken;
    public String mRefreshToken;
    public long mExpiration;
    public String mEmailAddress;

    /**
     * Must run before any constructor or restore call that relies on mBaseUri being set.
     */
    public static void initCredential() {
        Credential.sCONTENT_URI = Uri.parse(EmailContent.CONTENT_URI + "/credential");
    }

    public Credential() {
        mBaseUri = sCONTENT_URI;
    }

    public Credential(long id, String providerId, String accessToken, String refreshToken,
            long expiration, String emailAddress) {
        mBaseUri = sCONTENT_URI;
        mId = id;
        mProviderId = providerId;
        mAccessToken = accessToken;
        mRefreshToken = refreshToken;
        mExpiration = expiration;
        mEmailAddress = emailAddress;
    }



    /**
     * Passes CredentialQuery.PROJECTION so that the cursor handed to restore has the column order
     * its fixed indices expect.
     */
    public static Credential restoreCredentialsWithId(Context context, long id) {
        return restoreContentWithId(context, Credential.class, Credential.sCONTENT_URI,
                CredentialQuery.PROJECTION, id);
    }

    @Override
    public void restore(Cursor cursor) {
        mBaseUri = sCONTENT_URI;
        mId = cursor.getLong(CredentialQuery.ID_COLUMN_INDEX);
        mProviderId = cursor.getString(CredentialQuery.PROVIDER_COLUMN_INDEX);
        // The email address is the key for decrypting the tokens, so it is read first
        mEmailAddress = cursor.getString(CredentialQuery.EMAILADDRESS_COLUMN_INDEX);

        // If decryption throws, the error is logged and mAccessToken keeps the raw stored string.
        mAccessToken = cursor.getString(CredentialQuery.ACCESS_TOKEN_COLUMN_INDEX);
        try {
            mAccessToken = Aes256Cipher.decrypt(mEmailAddress, mAccessToken);
        } catch (Exception e) {
            LogUtils.e(LogUtils.TAG, " Exception during AccessToken decrypt with Aes256Cipher", e);
        }

        // Decrypted with the same email-address key as the access token; on failure the stored
        // value is kept in the same way.
        mRefreshToken = cursor.getString(CredentialQuery.REFRESH_TOKEN_COLUMN_INDEX);
        try {
                mRefreshToken = Aes256Cipher.decrypt(mEmailAddress, mRefreshToken);
        } catch (Exception e) {
            LogUtils.e(LogUtils.TAG,
                    " Exception during RefreshToken decrypt with Aes256Cipher", e);
        }
        mExpiration = cursor.getLong(CredentialQuery.EXPIRATION_COLUMN_INDEX);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the reads in Credential(Parcel): long, three strings, long,
        // string. Tokens are written in whatever form the fields hold at that moment.
        dest.writeLong(mId);
        dest.writeString(mProviderId);
        dest.writeString(mAccessToken);
        dest.writeString(mRefreshToken);
        dest.writeLong(mExpiration);
        dest.writeString(mEmailAddress);
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; any change to one side must
     * be mirrored on the other.
     */
    public Credential(Parcel in) {
        mBaseUri = sCONTENT_URI;
        mId = in.readLong();
        mProviderId = in.readString();
        mAccessToken = in.readString();
        mRefreshToken = in.readString();
        mExpiration = in.readLong();
        mEmailAddress = in.readString();
    }

    public static final Parcelable.Creator<Credential> CREATOR = new Parcelable.Creator<Credential>() {
        @Override
        public Credential createFromParcel(Parcel in) {
            return new Credential(in);
        }

        @Override
        public Credential[] newArray(int size) {
            return new Credential[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        // mId and mBaseUri are not compared, so two credentials with different ids but the same
        // provider, tokens, expiry and address are equal.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Credential that = (Credential) o;

        if (mExpiration != that.mExpiration) return false;
        if (mProviderId != null ? !mProviderId.equals(that.mProviderId) : that.mProviderId != null)
            return false;
        if (mAccessToken != null ? !mAccessToken.equals(that.mAccessToken) : that.mAccessToken != null)
            return false;
        if (mRefreshToken != null ? !mRefreshToken.equals(that.mRefreshToken)
                : that.mRefreshToken != null) return false;
        return !(mEmailAddress != null ? !mEmailAddress.equals(that.mEmailAddress)
                : that.mEmailAddress != null);

    }

    @Override
    public int hashCode() {
        // Uses the same five fields as equals, which keeps equal objects hashing alike.
        int result = mProviderId != null ? mProviderId.hashCode() : 0;
        result = 31 * result + (mAccessToken != null ? mAccessToken.hashCode() : 0);
        result = 31 * result + (mRefreshToken != null ? mRefreshToken.hashCode() : 0);
        // Folds the 64-bit expiry into an int by XOR-ing its high 32 bits onto its low 32 bits.
        result = 31 * result + (int)(mExpiration ^ (mExpiration >>> 32));
        result = 31 * result + (mEmailAddress != null ? mEmailAddress.hashCode() : 0);
        return result;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();

        // An empty provider is only logged; the row is still written with that value.
        if (TextUtils.isEmpty(mProviderId)) {
            LogUtils.wtf(LogUtils.TAG, "Credential being saved with no provider");
        }
        values.put(PROVIDER_COLUMN, mProviderId);

        // The encrypted tokens go only into the values, so the fields keep the plain tokens and a
        // later save encrypts them afresh. If encryption throws, the plain value is written.
        String accessToken = mAccessToken;
        try {
            accessToken = Aes256Cipher.encrypt(mEmailAddress, mAccessToken);
        } catch (Exception e) {
            LogUtils.e(LogUtils.TAG, " Exception during AccessToken encrypt with Aes256Cipher", e);
        }

        values.put(ACCESS_TOKEN_COLUMN, accessToken);

        String refreshToken = mRefreshToken;
        try {
                refreshToken = Aes256Cipher.encrypt(mEmailAddress, mRefreshToken);
        } catch (Exception e) {
            LogUtils.e(LogUtils.TAG,
                    " Exception during RefreshToken encrypt with Aes256Cipher", e);
        }

        values.put(REFRESH_TOKEN_COLUMN, refreshToken);
        values.put(EXPIRATION_COLUMN, mExpiration);
        // The address is stored unencrypted because restore needs it as the key to decrypt both
        // tokens.
        values.put(EMAILADDRESS_COLUMN, mEmailAddress);

        return values;
    }
}
