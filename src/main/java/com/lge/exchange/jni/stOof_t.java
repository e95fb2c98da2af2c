/*
 * Wraps a native out-of-office settings record and exposes its command type, body type, state,
 * start and end times, and three message records, one per audience. Each nested record comes back
 * as a new wrapper that borrows a pointer held inside this record, so it is only meaningful while
 * this record's native memory lives, and its own delete() never frees it. The public constructor
 * wraps a pointer obtained elsewhere and lets the caller decide whether this wrapper frees it.
 */
package com.lge.exchange.jni;

import com.lge.exchange.jni.data.enOofBodyType_t;
import com.lge.exchange.jni.data.enOofState_t;
import com.lge.exchange.jni.data.enSettingsCmdType_t;
import com.lge.exchange.log.EasLog;

public class stOof_t {
  protected boolean swigCMemOwn;
  private long swigCPtr;

  public stOof_t(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(stOof_t obj) {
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
   * Frees native memory only when owned; afterward the handle is zero and nested getters pass zero
   * to the native side.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        NativeMethodCaller.delete_stOof_t(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public enSettingsCmdType_t getEnCmdType() {
    return enSettingsCmdType_t.swigToEnum(NativeMethodCaller.stOof_t_enCmdType_get(swigCPtr, this));
  }

  public enOofBodyType_t getEnBodyType() {
    return enOofBodyType_t
        .swigToEnum(NativeMethodCaller.stOof_t_enBodyType_get(swigCPtr, this));
  }

  public enOofState_t getEnOofState() {
    return enOofState_t.swigToEnum(NativeMethodCaller.stOof_t_enOofState_get(swigCPtr, this));
  }

  public String getPcStartTime() {
    return NativeMethodCaller.stOof_t_pcStartTime_get(swigCPtr, this);
  }

  public String getPcEndTime() {
    return NativeMethodCaller.stOof_t_pcEndTime_get(swigCPtr, this);
  }

  public stOofMsgToInternal_t getPstOofMsgToInternal() {
    // A zero pointer means the record has no internal message and yields null; otherwise a new
    // borrowed wrapper is made on every call, so two calls give distinct objects over the same
    // native memory.
    long cPtr = NativeMethodCaller.stOof_t_pstOofMsgToInternal_get(swigCPtr, this);
    return (cPtr == 0) ? null : new stOofMsgToInternal_t(cPtr, false);
  }

  public stOofMsgToExternalKnown_t getPstOofMsgToExternalKnown() {
    // Same rule: zero gives null, anything else a new borrowed wrapper.
    long cPtr = NativeMethodCaller.stOof_t_pstOofMsgToExternalKnown_get(swigCPtr, this);
    return (cPtr == 0) ? null : new stOofMsgToExternalKnown_t(cPtr, false);
  }

  public stOofMsgToExternalUnknown_t getPstOofMsgToExternalUnknown() {
    // Same rule: zero gives null, anything else a new borrowed wrapper.
    long cPtr = NativeMethodCaller.stOof_t_pstOofMsgToExternalUnknown_get(swigCPtr, this);
    return (cPtr == 0) ? null : new stOofMsgToExternalUnknown_t(cPtr, false);
  }

}
