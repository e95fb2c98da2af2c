/*
 * Wraps the native out-of-office settings struct that a request points to through
 * setPstEasOofData. Each setter forwards one field to NativeMethodCaller using the stored address.
 * Unlike the request struct, each string and its length are separate public setters, so callers
 * must set every Len field themselves to match its text. Flags are ints, and body types are
 * converted from enEASOOFMsgBodyType_t with swigValue(). The public constructor allocates the
 * struct without ownership, so no Java-side delete ever frees it.
 */
package com.lge.exchange.jni;

import com.lge.exchange.jni.data.enEASOOFMsgBodyType_t;
import com.lge.exchange.log.EasLog;

public class stEASRequestOOFData_t
{
    /**
     * If "swigCMemOwn" is true, the native struct is deleted when
     * this Java object is deleted or garbage collected.
     */
    protected boolean swigCMemOwn;

    /**
     * Native address used by every setter; 0 once delete has run.
     */
    private long swigCPtr;

    /**
     * Protected, so only this package and subclasses can adopt an address. Other callers get
     * wrappers from the public constructor or from the request's getPstEasOofData.
     */
    protected stEASRequestOOFData_t(long cPtr , boolean cMemoryOwn){
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    /**
     * Null maps to 0, which lets setPstEasOofData clear the request's pointer.
     */
    public static long getCPtr(stEASRequestOOFData_t obj)
    {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    /**
     * Calls delete before the superclass finalizer and logs, rather than rethrows, anything that
     * finalizer throws.
     */
    @Override
    protected void finalize() {
        delete();

        try {
            super.finalize();
        } catch (Throwable throwable) {
            EasLog.e("Throwable ",throwable);
        }
    }

    /**
     * Idempotent: the flag is cleared before the free and the address is zeroed after it. For
     * wrappers from the public constructor the flag is false, so this only drops the address.
     */
    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                NativeMethodCaller.delete_stEASRequestOOFData_t(swigCPtr);
            }

            swigCPtr = 0;
        }
    }

    /*
     * int bActivateOOF;//To Activate OOF
     */
    public void setBActivateOOF(int value) {
        // The flag is an int and is passed through unchanged.
        NativeMethodCaller.stEASRequestOOFData_t_bActivateOOF_set(swigCPtr, this, value);
    }

    /*
     * enBodyTypeForRetrievingServerOOF; // body type of the OOF message retrieved from the server
     */
    public void setEnBodyTypeForRetrievingServerOOF(enEASOOFMsgBodyType_t value) {
        // swigValue() is called on the argument, so a null value throws NullPointerException
        // before any native call is made.
        NativeMethodCaller.stEASRequestOOFData_t_enBodyTypeForRetrievingServerOOF_set(swigCPtr, this, value.swigValue());
    }

    /*
     * String pcStartTime; //OOF Start Time
     */
    public void setPcStartTime(String value) {
        // The string is forwarded as is, with no null check and no length update. Pair it with
        // setUlStartTimeLen.
        NativeMethodCaller.stEASRequestOOFData_t_pcStartTime_set(swigCPtr, this, value);
    }

    /*
     * ulStartTimeLen; // start time length
     */
    public void setUlStartTimeLen(long value) {
        // The length is stored independently of pcStartTime; the caller must supply the matching
        // byte count.
        NativeMethodCaller.stEASRequestOOFData_t_ulStartTimeLen_set(swigCPtr, this, value);
    }

    /*
     * String pcEndTime;//OOF End Time
     */
    public void setPcEndTime(String value) {
        // As with the start time, set the matching length separately with setUlEndTimeLen.
        NativeMethodCaller.stEASRequestOOFData_t_pcEndTime_set(swigCPtr, this, value);
    }

    /*
     * ulEndTimeLen; // end time length
     */
    public void setUlEndTimeLen(long value) {
        NativeMethodCaller.stEASRequestOOFData_t_ulEndTimeLen_set(swigCPtr, this, value);
    }

    /*
     * String pcReplyMsgToInternal;
     */
    public void setPcReplyMsgToInternal(String value) {
        // Text only; the length comes from setUlReplyMsgToInternalLen.
        NativeMethodCaller.stEASRequestOOFData_t_pcReplyMsgToInternal_set(swigCPtr, this, value);
    }

    /*
     * ulReplyMsgToInternalLen;
     */
    public void setUlReplyMsgToInternalLen(long value) {
        NativeMethodCaller.stEASRequestOOFData_t_ulReplyMsgToInternalLen_set(swigCPtr, this, value);
    }

    /*
     * int bToInternalEnabled;
     */
    public void setBToInternalEnabled(int value) {
        NativeMethodCaller.stEASRequestOOFData_t_bToInternalEnabled_set(swigCPtr, this, value);
    }

    /*
     * enToInternalBodyType;
     */
    public void setEnToInternalBodyType(enEASOOFMsgBodyType_t value) {
        // Like the other enum setters, this throws NullPointerException on null before reaching
        // native code.
        NativeMethodCaller.stEASRequestOOFData_t_enToInternalBodyType_set(swigCPtr, this, value.swigValue());
    }

    /*
     * String pcReplyMsgToExternalKnown;
     */
    public void setPcReplyMsgToExternalKnown(String value) {
        // Text only; pair it with setUlReplyMsgToExternalKnownLen.
        NativeMethodCaller.stEASRequestOOFData_t_pcReplyMsgToExternalKnown_set(swigCPtr, this, value);
    }

    /*
     * ulReplyMsgToExternalKnownLen;
     */
    public void setUlReplyMsgToExternalKnownLen(long value) {
        NativeMethodCaller.stEASRequestOOFData_t_ulReplyMsgToExternalKnownLen_set(swigCPtr, this, value);
    }

    /*
     * int bToExternalKnownEnabled;
     */
    public void setBToExternalKnownEnabled(int value) {
        NativeMethodCaller.stEASRequestOOFData_t_bToExternalKnownEnabled_set(swigCPtr, this, value);
    }

    /*
     * enToExternalKnownBodyType;
     */
    public void setEnToExternalKnownBodyType(enEASOOFMsgBodyType_t value) {
        NativeMethodCaller.stEASRequestOOFData_t_enToExternalKnownBodyType_set(swigCPtr, this, value.swigValue());
    }

    /*
     * String pcReplyMsgToExternalUnknown;
     */
    public void setPcReplyMsgToExternalUnknown(String value) {
        // Text only; pair it with setUlReplyMsgToExternalUnknownLen.
        NativeMethodCaller.stEASRequestOOFData_t_pcReplyMsgToExternalUnknown_set(swigCPtr, this, value);
    }

    /*
     * ulReplyMsgToExternalUnknownLen;
     */
    public void setUlReplyMsgToExternalUnknownLen(long value) {
        NativeMethodCaller.stEASRequestOOFData_t_ulReplyMsgToExternalUnknownLen_set(swigCPtr, this, value);
    }

    /*
     * int bToExternalUnknownEnabled;
     */
    public void setBToExternalUnknownEnabled(int value) {
        NativeMethodCaller.stEASRequestOOFData_t_bToExternalUnknownEnabled_set(swigCPtr, this, value);
    }

    /*
     * enToExternalUnknownBodyType;
     */
    public void setEnToExternalUnknownBodyType(enEASOOFMsgBodyType_t value) {
        NativeMethodCaller.stEASRequestOOFData_t_enToExternalUnknownBodyType_set(swigCPtr, this, value.swigValue());
    }


    /**
     * Allocates a new native struct but passes ownership false, so delete and finalize never free
     * it from Java.
     */
    public stEASRequestOOFData_t() {
        this(NativeMethodCaller.new_stEASRequestOOFData_t(), false);
    }


}
