/*
 * Key of a cancellable request in RequestMapForCancel: the cancel type and the id of what the
 * request works on (a box, message, attachment or account id as text). Two keys are equal when both
 * parts are equal.
 */
package com.lge.exchange.data;

import com.lge.emailcommon.data.CancelOperation;

import java.util.Objects;

public class CancelData {
    private final CancelOperation.CancelType mCancelType;
    private final String mId;

    public CancelData(CancelOperation.CancelType cancelType, String id) {
        mCancelType = cancelType;
        mId = id;
    }

    public CancelOperation.CancelType getCancelType() {
        return mCancelType;
    }

    public String getId() {
        return mId;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CancelData)) {
            return false;
        }
        CancelData other = (CancelData) o;
        return mCancelType == other.mCancelType && Objects.equals(mId, other.mId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mCancelType, mId);
    }
}
