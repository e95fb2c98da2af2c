/*
 * Read-only view of a native out-of-office message for known external recipients, giving its
 * enabled flag, reply text and body type through NativeMethodCaller on the held handle. Numeric
 * native values are mapped to enums with swigToEnum. Instances made by stOof_t borrow their
 * handle, so delete() and finalize() then only drop it without freeing native memory.
 */
package com.lge.exchange.jni;

import com.lge.exchange.jni.data.enBOOL_t;
import com.lge.exchange.jni.data.enOofBodyType_t;
import com.lge.exchange.log.EasLog;

public class stOofMsgToExternalKnown_t {
  protected boolean swigCMemOwn;
  private long swigCPtr;

  protected stOofMsgToExternalKnown_t(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(stOofMsgToExternalKnown_t obj) {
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
   * Frees native memory only when owned; zeroing the handle makes later calls no-ops and leaves
   * getters passing zero.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        NativeMethodCaller.delete_stOofMsgToExternalKnown_t(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public enBOOL_t getBEnabled() {
    return enBOOL_t.swigToEnum(NativeMethodCaller.stOofMsgToExternalKnown_t_bEnabled_get(
        swigCPtr, this));
  }

  public String getPcReplyMessage() {
    return NativeMethodCaller.stOofMsgToExternalKnown_t_pcReplyMessage_get(swigCPtr, this);
  }

  public enOofBodyType_t getEnExternalKnownMsgBodyType() {
    return enOofBodyType_t.swigToEnum(NativeMethodCaller
        .stOofMsgToExternalKnown_t_enExternalKnownMsgBodyType_get(swigCPtr, this));
  }
}
