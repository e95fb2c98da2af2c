/*
 * Builds immutable keys that identify an email engine request by its request code, IDs, address
 * and message-ID array. A Builder starts every optional field at the -1 sentinel, an empty string
 * or an empty array, and build() passes it to the constructor, which copies its values into final
 * fields. equals and hashCode cover the same fields, so keys work in hash maps, while toString
 * prints only the fields that differ from their defaults. EMPTY is a shared key with no request
 * code and every field unset.
 */
package com.lge.emailcommon.data;

import java.util.Arrays;

public class RequestHashMapKey {
    /**
     * Built by the private constructor, so its request code is null; a Builder produces the same
     * only when given a null command.
     */
    public static final RequestHashMapKey EMPTY = new RequestHashMapKey();
    /**
     * Marks an ID or mask that was never set; passing -1 to a setter gives a key indistinguishable
     * from one where that field was left unset.
     */
    private static final int NOT_USED = -1;

    private final EEmailEngineRequest mRequestCode;
    private final long mAccountId;
    private final long mBoxId;
    private final long mMessageId;
    private final long mAttachmentId;
    private final String mEmailAddress;
    private final int mStatusMask;
    /**
     * Held by reference from the builder with no copy, so changing the caller's array after
     * build() changes this key's equality and hash and can strand it inside a hash map.
     */
    private final long[] mMessageArray;

    public EEmailEngineRequest getRequestCode() {
        return mRequestCode;
    }

    public long getAccountId() {
        return mAccountId;
    }

    public long getBoxId() {
        return mBoxId;
    }

    public long getMessageId() {
        return mMessageId;
    }

    public long getAttachmentId() {
        return mAttachmentId;
    }

    public String getEmailAddress() {
        return mEmailAddress;
    }

    /**
     * Returns the internal array itself, so writes through it alter this key.
     */
    public long[] getMessageArray() {
        return mMessageArray;
    }

    public int getStatusMask() {
        return mStatusMask;
    }

    private RequestHashMapKey() {
        mRequestCode = null;
        mAccountId = NOT_USED;
        mBoxId = NOT_USED;
        mMessageId = NOT_USED;
        mAttachmentId = NOT_USED;
        mEmailAddress = "";
        mStatusMask = NOT_USED;
        mMessageArray = new long[0];
    }

    public RequestHashMapKey(RequestHashMapKey.Builder builder) {
        this.mRequestCode = builder.mCommand;
        this.mAccountId = builder.mAccountId;
        this.mBoxId = builder.mBoxId;
        this.mMessageId = builder.mMessageId;
        this.mAttachmentId = builder.mAttachmentId;
        this.mEmailAddress = builder.mEmailAddress;
        this.mStatusMask = builder.mStatusMask;
        this.mMessageArray = builder.mMessageArray;
    }

    /**
     * Each field is appended only when it differs from its default, keeping the text short for
     * mostly unset keys.
     */
    @Override
    public String toString() {
        StringBuilder retStr = new StringBuilder();
        if (mRequestCode != null) {
            retStr.append("requestCode : " + mRequestCode.name());
        } else {
            retStr.append("requestCode : mRequestCode NULL");
        }
        // A null address fails the empty-string test and prints as null.
        retStr.append("".equals(this.mEmailAddress) ? "" : " emailAddress : " + mEmailAddress);
        retStr.append(this.mAccountId == NOT_USED ? "" : " accountId : " + mAccountId);
        retStr.append(this.mBoxId== NOT_USED ? "" : " boxId : " + mBoxId);
        retStr.append(this.mMessageId== NOT_USED ? "" : " messageId : " + mMessageId);
        retStr.append(this.mAttachmentId== NOT_USED ? "" : " attachmentId : " + mAttachmentId);
        retStr.append(this.mStatusMask== NOT_USED ? "" : " statusMask : " + mStatusMask);
        retStr.append(this.mMessageArray.length == 0 ? "" : " mMessageArray : " + Arrays.toString(mMessageArray));
        return retStr.toString();
    }

    /**
     * mStatusMask is not compared, so two keys differing only in status mask are equal; hashCode
     * leaves it out too, which keeps the two methods consistent.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RequestHashMapKey that = (RequestHashMapKey) o;

        if (mAccountId != that.mAccountId) return false;
        if (mBoxId != that.mBoxId) return false;
        if (mMessageId != that.mMessageId) return false;
        if (mAttachmentId != that.mAttachmentId) return false;

        // Enum constants are singletons, so an identity check is enough and also handles null.
        if (mRequestCode != that.mRequestCode) return false;

        if (mEmailAddress != null ? !mEmailAddress.equals(that.mEmailAddress) : that.mEmailAddress != null)
            return false;
        // Compares element by element, so separately built arrays with the same IDs in the same
        // order match, while {1, 2} differs from {2, 1}.
        return Arrays.equals(mMessageArray, that.mMessageArray);

    }

    /**
     * Each long is folded to an int by XOR of its high and low halves, as Long.hashCode does; the
     * unset -1 is all ones and its halves cancel to 0, while an ID of 5 gives 5. Enum hashCode is
     * identity-based, so hash values can differ between runs for equal keys.
     */
    @Override
    public int hashCode() {
        int result = (this.mRequestCode != null ? this.mRequestCode.hashCode() : 0);
        result = 31 * result + (int) (this.mAccountId ^ (this.mAccountId >>> 32));
        result = 31 * result + (int) (this.mBoxId ^ (this.mBoxId>>> 32));
        result = 31 * result + (int) (this.mMessageId ^ (this.mMessageId >>> 32));
        result = 31 * result + (int) (this.mAttachmentId ^ (this.mAttachmentId >>> 32));
        result = 31 * result + (this.mEmailAddress != null ? this.mEmailAddress.hashCode() : 0);
        result = 31 * result + (this.mMessageArray != null ? Arrays.hashCode(this.mMessageArray) : 0);

        return result;
    }

    /**
     * Only the request code is required; the other defaults match those of EMPTY, so an unset
     * field prints and compares the same way in both.
     */
    public static class Builder {
        private final EEmailEngineRequest mCommand;
        private long mAccountId = NOT_USED;
        private long mBoxId = NOT_USED;
        private long mMessageId = NOT_USED;
        private long mAttachmentId = NOT_USED;
        private String mEmailAddress = "";
        private int mStatusMask = NOT_USED;
        private long[] mMessageArray = new long[0];

        public Builder(EEmailEngineRequest command) {
            this.mCommand = command;
        }

        public RequestHashMapKey.Builder setMessageArray(long[] messageArray) {
            // null becomes an empty array, so keys made by the builder never hold a null array and
            // toString's length check cannot throw.
            this.mMessageArray = messageArray == null ? new long[0] : messageArray;
            return this;
        }

        public RequestHashMapKey.Builder setStatusMask(int value) {
            this.mStatusMask = value;
            return this;
        }

        public RequestHashMapKey.Builder setEmailAddress(String extraString) {
            // null is accepted; equals and hashCode treat it as its own value, distinct from the
            // default empty string.
            this.mEmailAddress = extraString;
            return this;
        }

        public RequestHashMapKey.Builder setAccountId(long accountId) {
            this.mAccountId = accountId;
            return this;
        }

        public RequestHashMapKey.Builder setBoxId(long boxId) {
            this.mBoxId = boxId;
            return this;
        }

        public RequestHashMapKey.Builder setMessageId(long messageId) {
            this.mMessageId = messageId;
            return this;
        }

        public RequestHashMapKey.Builder setAttachmentId(long attachmentId) {
            this.mAttachmentId = attachmentId;
            return this;
        }

        public RequestHashMapKey build() {
            // Each call makes a new key, but all keys built from one builder share its current
            // array.
            return new RequestHashMapKey(this);
        }
    }


}
