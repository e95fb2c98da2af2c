/*
 * Wraps a native document search result record behind a handle and reads each of its fields
 * through a getter that passes the handle and this object to NativeMethodCaller. The handle is
 * owned when the no-argument constructor allocates it, or borrowed when the protected constructor
 * receives it with ownership false. delete() frees native memory only for an owned handle, and
 * finalize() calls delete() so collection still releases it. After delete() the handle is zero,
 * and getters then pass zero to the native side.
 */
package com.lge.exchange.jni;

import com.lge.exchange.log.EasLog;

public class stEASSearchDocumentElements_t {
  protected boolean swigCMemOwn;
  private long swigCPtr;

  protected stEASSearchDocumentElements_t(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public stEASSearchDocumentElements_t(stEASSearchDocumentElements_t obj) {
  }

  /**
   * Returns zero for a null wrapper, so callers can pass an absent record as a null handle.
   */
  protected static long getCPtr(stEASSearchDocumentElements_t obj) {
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
   * Clears ownership before the native free and zeroes the handle afterward, so a second call,
   * explicit or from finalize(), does nothing; a borrowed handle is only forgotten, never freed.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        NativeMethodCaller.delete_stEASSearchDocumentElements_t(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public String getLinkId() {
    return NativeMethodCaller.stEASSearchDocumentElements_t_pcLinkId_get(swigCPtr, this);
  }

  public String getDisplayName() {
    return NativeMethodCaller.stEASSearchDocumentElements_t_pcDisplayName_get(swigCPtr, this);
  }

  public String getLastModifiedDate() {
    return NativeMethodCaller.stEASSearchDocumentElements_t_pcLastModifiedDate_get(swigCPtr, this);
  }

  public String getpcCreationDate() {
    return NativeMethodCaller.stEASSearchDocumentElements_t_pcCreationDate_get(swigCPtr, this);
  }

  public String getContentType() {
    return NativeMethodCaller.stEASSearchDocumentElements_t_pcContentType_get(swigCPtr, this);
  }

  public int getIsHidden() {
    return NativeMethodCaller.stEASSearchDocumentElements_t_bIsHidden_get(swigCPtr, this);
  }

  public int getContentLength() {
    return NativeMethodCaller.stEASSearchDocumentElements_t_nContentLength_get(swigCPtr, this);
  }

  public int getIsFolder() {
    return NativeMethodCaller.stEASSearchDocumentElements_t_bIsFolder_get(swigCPtr, this);
  }

  /**
   * Allocates a fresh native record and takes ownership, so delete() or finalization frees it.
   */
  public stEASSearchDocumentElements_t() {
    this(NativeMethodCaller.new_stEASSearchDocumentElements_t(), true);
  }
}
