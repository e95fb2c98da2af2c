/*
 * Holds the inputs of a recipient resolution request: the mail ids as one string, a start and end
 * time as strings, and counts and a certificate type as ints. Setters store values unchanged, so
 * unset strings stay null and unset ints stay 0.
 */
package com.lge.exchange.data;

public class ResolveRecipientRequestData {
    /**
     * The whole list lives in one string; any separator between ids is left to the caller.
     */
    private String  mMailidList;
    private String  mStartTime;
    private String  mEndTime;
    private int     mAmbiguousCount;
    private int     mCertificateCount;
    private int     mCertificateType;

    public void setmMailidList(String p_mMailidList) {
        this.mMailidList = p_mMailidList;
    }

    public String getmMailidList() {
        return mMailidList;
    }

    public void setmStartTime(String mStartTime) {
        this.mStartTime = mStartTime;
    }

    public String getmStartTime() {
        return mStartTime;
    }

    public void setmEndTime(String mEndTime) {
        this.mEndTime = mEndTime;
    }

    public String getmEndTime() {
        return mEndTime;
    }

    public void setmAmbiguousCount(int mAmbiguousCount) {
        this.mAmbiguousCount = mAmbiguousCount;
    }

    public int getmAmbiguousCount() {
        return mAmbiguousCount;
    }

    public void setmCertificateCount(int mCertificateCount) {
        this.mCertificateCount = mCertificateCount;
    }

    public int getmCertificateCount() {
        return mCertificateCount;
    }

    public int getmCertificateType() {
        return mCertificateType;
    }

    public void setmCertificateType(int mCertificateType) {
        this.mCertificateType = mCertificateType;
    }
}
