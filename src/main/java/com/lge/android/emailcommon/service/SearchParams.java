/*
 * What the e-mail app asks a server-side mail search for: the mailbox to search (and whether its
 * sub-folders count), the query text, an optional date window and the page of results wanted
 * (offset and limit). It crosses the IEmailService binder, so it is Parcelable; the fields are
 * written and read in one fixed order, a missing date travelling as -1.
 */
package com.lge.android.emailcommon.service;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class SearchParams implements Parcelable {

    public long mMailboxId;
    public boolean mIncludeChildren;
    public String mFilter;
    public Date mStartDate;
    public Date mEndDate;
    public int mOffset;
    public int mLimit;

    public SearchParams(long mailboxId, String filter) {
        mMailboxId = mailboxId;
        mFilter = filter;
    }

    public SearchParams(Parcel in) {
        mMailboxId = in.readLong();
        mIncludeChildren = in.readInt() != 0;
        mFilter = in.readString();
        long start = in.readLong();
        mStartDate = (start == -1) ? null : new Date(start);
        long end = in.readLong();
        mEndDate = (end == -1) ? null : new Date(end);
        mOffset = in.readInt();
        mLimit = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mMailboxId);
        dest.writeInt(mIncludeChildren ? 1 : 0);
        dest.writeString(mFilter);
        dest.writeLong(mStartDate == null ? -1 : mStartDate.getTime());
        dest.writeLong(mEndDate == null ? -1 : mEndDate.getTime());
        dest.writeInt(mOffset);
        dest.writeInt(mLimit);
    }

    public static final Parcelable.Creator<SearchParams> CREATOR =
            new Parcelable.Creator<SearchParams>() {
        @Override
        public SearchParams createFromParcel(Parcel in) {
            return new SearchParams(in);
        }

        @Override
        public SearchParams[] newArray(int size) {
            return new SearchParams[size];
        }
    };
}
