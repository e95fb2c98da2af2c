/*
 * Wraps a native response struct by holding its address and an ownership flag, using the same
 * delete and finalize pattern as the request wrapper. Request and response codes cross the native
 * boundary as ints, converted with swigValue() going in and swigToEnum coming back. The
 * no-argument constructor allocates a struct it owns, and the other constructor adopts an address
 * with whatever ownership the caller chooses.
 */
package com.lge.exchange.jni;

import com.lge.exchange.jni.data.EASRequestCode;
import com.lge.exchange.jni.data.EasResponseCode;
import com.lge.exchange.log.EasLog;

public class stEASResponseData_t {
    /**
     * If "swigCMemOwn" is true, the native struct is deleted when
     * this Java object is deleted or garbage collected.
     */
    protected boolean swigCMemOwn;

    private long swigCPtr;

    /**
     * Public, so any caller can wrap an existing native response and decide whether delete should
     * free it.
     */
    public stEASResponseData_t(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    /**
     * Protected, so only this package and subclasses can read the raw address.
     */
    protected static long getCPtr(stEASResponseData_t obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    /**
     * Frees an owned struct at collection if delete was not called; a later call is a no-op
     * because delete zeroes the address.
     */
    @Override
    protected void finalize() {
        delete();

        try {
            super.finalize();
        } catch (Throwable throwable) {
            EasLog.e("Throwable ", throwable);
        }
    }

    /**
     * Clears the flag before freeing and zeroes the address afterwards, so repeated calls never
     * free twice.
     */
    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                NativeMethodCaller.delete_stEASResponseData_t(swigCPtr);
            }

            swigCPtr = 0;
        }
    }

    public void setEnEASReqCode(EASRequestCode value) {
        // swigValue() makes a null value throw NullPointerException before the native call.
        NativeMethodCaller.stEASResponseData_t_enEASReqCode_set(swigCPtr, this, value.swigValue());
    }

    public EASRequestCode getEnEASReqCode() {
        // The native int is mapped back to an enum constant through swigToEnum.
        return EASRequestCode.swigToEnum(NativeMethodCaller.stEASResponseData_t_enEASReqCode_get(swigCPtr, this));
    }

    public EasResponseCode getEnEASRespCode() {
        return EasResponseCode.swigToEnum(NativeMethodCaller.stEASResponseData_t_enEASRespCode_get(swigCPtr, this));
    }

    public void setPvEASCommonData(long value) {
        NativeMethodCaller.stEASResponseData_t_pvEASCommonData_set(swigCPtr, this, value);
    }

    public long getPvEASCommonData() {
        return NativeMethodCaller.stEASResponseData_t_pvEASCommonData_get(swigCPtr, this);
    }

    public long setNMaxPingFolders(int value) {
        return NativeMethodCaller.stEASResponseData_t_nMaxPingFolders_set(swigCPtr, this, value);
    }

    public long getNMaxPingFolders() {
        return NativeMethodCaller.stEASResponseData_t_nMaxPingFolders_get(swigCPtr, this);
    }

    public int getAccountId() {
        return NativeMethodCaller.stEASResponseData_t_nAccountId_get(swigCPtr, this);
    }

    public String getCollectionId() {
        return NativeMethodCaller.stEASResponseData_t_pcCollectionId_get(swigCPtr, this);
    }

    /**
     * Returns whatever object the native side produces, with no cast or check.
     */
    public Object getThreadKey() {
        return NativeMethodCaller.stEASResponseData_t_stThreadKey_get(swigCPtr, this);
    }

    /**
     * Allocates a new native struct and owns it.
     */
    public stEASResponseData_t() {
        this(NativeMethodCaller.new_stEASResponseData_t(), true);
    }

	public String getSmsBody(long pcSmsBody){
		return NativeMethodCaller.stEASResponseData_t_pcSmsBody_get(pcSmsBody, this);
	}
}
