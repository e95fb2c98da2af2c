/*
 * Where and how to reach an account's mail server: address, port, connection flags (bit values as
 * in EasHostAuth: 1 SSL, 2 TLS, 4 authenticate, 8 trust all certificates), login, password, domain
 * and client certificate alias, and for OAuth accounts the Credential holding the access token.
 * Rows live in the e-mail app's provider table at CONTENT_URI; readers take the columns by their
 * position in CONTENT_PROJECTION. An in-memory HostAuth crosses the IEmailService binder and
 * travels in Bundles, so it is Parcelable: the fields are written and read in one fixed order, the
 * credential last and only when present.
 */
package com.lge.android.emailcommon.provider;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class HostAuth implements Parcelable {

    public static final String TABLE_NAME = "HostAuth";
    public static final Uri CONTENT_URI = Uri.parse(EmailContent.CONTENT_URI + "/hostAuth");

    /** Readers use these positions by number, so entries may only be appended. */
    public static final String[] CONTENT_PROJECTION = new String[] {
            "_id",        // 0
            "protocol",   // 1
            "address",    // 2
            "port",       // 3
            "flags",      // 4
            "login",      // 5
            "password",   // 6
            "domain",     // 7
            "certAlias"   // 8
    };

    public String mAddress;
    public int mPort;
    public int mFlags;
    public String mLogin;
    public String mPassword;
    public String mDomain;
    public String mClientCertAlias;
    /** Set for accounts that sign in with an OAuth token instead of a password. */
    public Credential mCredential;

    public HostAuth() {
    }

    public HostAuth(Parcel in) {
        mAddress = in.readString();
        mPort = in.readInt();
        mFlags = in.readInt();
        mLogin = in.readString();
        mPassword = in.readString();
        mDomain = in.readString();
        mClientCertAlias = in.readString();
        if (in.readInt() != 0) {
            mCredential = new Credential(in);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mAddress);
        dest.writeInt(mPort);
        dest.writeInt(mFlags);
        dest.writeString(mLogin);
        dest.writeString(mPassword);
        dest.writeString(mDomain);
        dest.writeString(mClientCertAlias);
        if (mCredential != null) {
            dest.writeInt(1);
            mCredential.writeToParcel(dest, flags);
        } else {
            dest.writeInt(0);
        }
    }

    public static final Parcelable.Creator<HostAuth> CREATOR = new Parcelable.Creator<HostAuth>() {
        @Override
        public HostAuth createFromParcel(Parcel in) {
            return new HostAuth(in);
        }

        @Override
        public HostAuth[] newArray(int size) {
            return new HostAuth[size];
        }
    };
}
