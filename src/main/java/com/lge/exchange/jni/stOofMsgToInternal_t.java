/*
 * Read-only view of a native out-of-office message for internal recipients, returning its enabled
 * flag, reply text and body type by passing the held handle to NativeMethodCaller. Native numbers
 * become enums via swigToEnum. Wrappers built by stOof_t borrow the handle, so delete() and
 * finalize() only clear it and leave the native memory alone.
 */
package com.lge.exchange.jni;

import com.lge.exchange.jni.data.enBOOL_t;
import com.lge.exchange.jni.data.enOofBodyType_t;
import com.lge.exchange.log.EasLog;

public class stOofMsgToInternal_t {
  protected boolean swigCMemOwn;
  private long swigCPtr;

  protected stOofMsgToInternal_t(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(stOofMsgToInternal_t obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
  protected void finalize() {
    delete();
    try {
      super.finalize();
    } catch (Throwable e) {
      EasLog.e("Throwable ", e); // can't throw here as it will override the finalizer declared
                                 // method
    }
  }

  /**
   * Frees native memory only when owned and zeroes the handle, so later calls are no-ops.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        NativeMethodCaller.delete_stOofMsgToInternal_t(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public enBOOL_t getBEnabled() {
    return enBOOL_t.swigToEnum(NativeMethodCaller.stOofMsgToInternal_t_bEnabled_get(swigCPtr,
        this));
  }

  public String getPcReplyMessage() {
    return NativeMethodCaller.stOofMsgToInternal_t_pcReplyMessage_get(swigCPtr, this);
  }

  public enOofBodyType_t getEnInternalMsgBodyType() {
    return enOofBodyType_t.swigToEnum(NativeMethodCaller
        .stOofMsgToInternal_t_enInternalMsgBodyType_get(swigCPtr, this));
  }

}
