/*
 * Read-only view of a native out-of-office message for unknown external recipients, exposing its
 * enabled flag, reply text and body type through NativeMethodCaller on the held handle. Numeric
 * native values become enums through swigToEnum. When stOof_t creates an instance it borrows the
 * handle, so delete() and finalize() only forget it and never free the native memory.
 */
package com.lge.exchange.jni;

import com.lge.exchange.jni.data.enBOOL_t;
import com.lge.exchange.jni.data.enOofBodyType_t;
import com.lge.exchange.log.EasLog;

public class stOofMsgToExternalUnknown_t {
  protected boolean swigCMemOwn;
  private long swigCPtr;

  protected stOofMsgToExternalUnknown_t(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(stOofMsgToExternalUnknown_t obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
  protected void finalize() {
    try {
      super.finalize();
    } catch (Throwable e) {
      EasLog.e("Throwable ", e); // can't throw here as it will override the finalizer declared
                                 // method
    }
    delete();
  }

  /**
   * Frees native memory only when owned, then zeroes the handle so a repeated call does nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        NativeMethodCaller.delete_stOofMsgToExternalUnknown_t(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public enBOOL_t getBEnabled() {
    return enBOOL_t.swigToEnum(NativeMethodCaller.stOofMsgToExternalUnknown_t_bEnabled_get(
        swigCPtr, this));
  }

  public String getPcReplyMessage() {
    return NativeMethodCaller.stOofMsgToExternalUnknown_t_pcReplyMessage_get(swigCPtr, this);
  }

  public enOofBodyType_t getEnExternalUnknownMsgBodyType() {
    return enOofBodyType_t.swigToEnum(NativeMethodCaller
        .stOofMsgToExternalUnknown_t_enExternalUnknownMsgBodyType_get(swigCPtr, this));
  }
}
