/*
 * Wraps a native search item record and reads its class type, range start, range end and total
 * count as ints. The no-argument constructor allocates and owns the record, while the public
 * two-argument one wraps an existing pointer with ownership chosen by the caller. delete() frees
 * only owned memory and zeroes the handle, and finalize() calls it.
 */
package com.lge.exchange.jni;

import com.lge.exchange.log.EasLog;

public class stSearchItem_t {
  protected boolean swigCMemOwn;
  private long swigCPtr;

  public stSearchItem_t(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(stSearchItem_t obj) {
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
   * Ownership is cleared before the native free, so a second call, explicit or from finalize(),
   * cannot free twice.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        NativeMethodCaller.delete_stSearchItem_t(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public int getNClassType() {
    return NativeMethodCaller.stSearchItem_t_nClassType_get(swigCPtr, this);
  }

  public int getNRangeStart() {
    return NativeMethodCaller.stSearchItem_t_nRangeStart_get(swigCPtr, this);
  }

  public int getNRangeEnd() {
    return NativeMethodCaller.stSearchItem_t_nRangeEnd_get(swigCPtr, this);
  }

  public int getNTotal() {
    return NativeMethodCaller.stSearchItem_t_nTotal_get(swigCPtr, this);
  }

  /**
   * Allocates a new native record and takes ownership of it.
   */
  public stSearchItem_t() {
    this(NativeMethodCaller.new_stSearchItem_t(), true);
  }

}
