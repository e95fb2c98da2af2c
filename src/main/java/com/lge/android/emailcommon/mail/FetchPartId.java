/*
 * Immutable Fetchable holding one part-id string for a FetchProfile entry.
 */
package com.lge.android.emailcommon.mail;

public class FetchPartId implements Fetchable {
    private final String mPartId;

    public FetchPartId(final String id) {
        mPartId = id;
    }

    public String getPartId() {
        return mPartId;
    }
}
