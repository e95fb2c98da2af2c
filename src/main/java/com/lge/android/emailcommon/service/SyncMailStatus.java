/*
 * Holds one mailbox sync result for EmailServiceStatus.syncMailStatus to send. The Builder takes
 * context, mailbox id and status code up front and sets defaults for the rest: an empty message-id
 * map, NOT_USED error detail and an empty extra string. With those defaults, the report leaves out
 * the map and the error keys unless a setter changes them.
 */
package com.lge.android.emailcommon.service;

import android.content.Context;

import java.util.HashMap;

public class SyncMailStatus {
    private final Context mContext;
    private final long mBoxId;
    private final int mStatusCode;
    private final HashMap<Long, Long> mMessageIdsMap;
    private final int mErrorDetail;
    private final String mExtraErrorString;

    public Context getContext() {
        return mContext;
    }

    public long getBoxId() {
        return mBoxId;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public int getErrorDetail() {
        return mErrorDetail;
    }

    public String getExtraErrorString() {
        return mExtraErrorString;
    }

    public HashMap<Long, Long> getMessageIdsMap() {
        return mMessageIdsMap;
    }

    /**
     * All fields are final, but the map is kept by reference, so the builder's caller still shares
     * it; syncMailStatus clones it when sending.
     */
    public SyncMailStatus(Builder builder) {
        mContext = builder.mContext;
        mBoxId = builder.mBoxId;
        mStatusCode = builder.mStatusCode;
        mErrorDetail = builder.mErrorDetail;
        mMessageIdsMap = builder.mMessageIdsMap;
        mExtraErrorString = builder.mExtraErrorString;
    }

    public static class Builder {
        private final Context mContext;
        private final long mBoxId;
        private final int mStatusCode;
        private HashMap<Long, Long> mMessageIdsMap;
        private int mErrorDetail;
        private String mExtraErrorString;

        public Builder(Context context, long boxId, int statusCode) {
            this.mContext = context;
            this.mBoxId = boxId;
            this.mStatusCode = statusCode;

            mMessageIdsMap = new HashMap<Long, Long>();
            mErrorDetail = EmailServiceStatus.NOT_USED;
            mExtraErrorString = "";
        }

        /**
         * The setters return the builder so calls can be chained before build.
         */
        public Builder setMessageIdsMap(HashMap<Long, Long> value) {
            mMessageIdsMap = value;
            return this;
        }

        public Builder setErrorDetail(int value) {
            mErrorDetail = value;
            return this;
        }

        public Builder setExtraErrorString(String value) {
            mExtraErrorString = value;
            return this;
        }

        public SyncMailStatus build() {
            return new SyncMailStatus(this);
        }
    }
}
