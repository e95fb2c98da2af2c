/*
 * Builds a native item-operations request list through a handle allocated by the constructor,
 * adding one kind of entry per setter: folder emptying, server search, fetch, move, recipient
 * resolution, certificate validation or protection removal. Every setter forwards its arguments
 * together with the handle to NativeMethodCaller, so the handle must still be live; after delete()
 * it is zero. Unlike the other wrappers, this object always owns its handle, and finalize() calls
 * delete() so the native list is freed even without an explicit call.
 */
package com.lge.exchange.jni;

import com.lge.exchange.data.FetchData;
import com.lge.exchange.data.ResolveRecipientRequestData;
import com.lge.exchange.log.EasLog;

import java.util.ArrayList;

public class stItemOpList_t {
  /**
   * Native list handle, non-zero from construction until delete() sets it to zero.
   */
  private long ptr;

  /**
   * This creates a new <code>stItemOpList_t</code> object and assigns it to its pointer.
   */
  public stItemOpList_t() {
    this.ptr = NativeMethodCaller.new_stItemOpList_t();
  }

  /**
   * This returns the pointer to the object after the creation.
   * 
   * @return A valid pointer - in case of success or 0 - in case of failure.
   */
  public long getPtr() {
    // A negative handle is reported as 0, for example -8 gives 0, while a positive value such as
    // 4096 is returned unchanged.
    return ptr >= 0 ? ptr : 0;
  }

  /**
   * This is the overriding of the default finalize method, to delete the object before cleanup.
   */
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
   * This method is called explicitly to delete the <code>stItemOpList_t</code> object and assign its pointer to 0.
   */
  public synchronized void delete() {
    // The zero check turns repeated calls, including the one from finalize(), into no-ops, so the
    // native free runs at most once per list.
    if (this.ptr != 0) {
      NativeMethodCaller.delete_stItemOpList_t(this.ptr);
      this.ptr = 0;
    }
  }

  /**
   * This method is called to set values of <code>emptyFolderContents</code> in the stItemOpList.
   * 
   * @param parentIds
   *          is the array of parent folder ids of the folder.
   * @param recursive
   *          represents whether the action must take place on the specified folder or both folders
   *          and all its subfolders.
   */
  public void setEmptyContentData(ArrayList<String> parentIds, int recursive) {
    // Makes one native call per parent id, all with the same recursive flag; an empty list adds
    // nothing, and a null list throws NullPointerException from the loop.
    for (String id : parentIds) {
      NativeMethodCaller.stItemOpList_t_emptyFolderContent(this.ptr, id, recursive);
    }
  }

  /**
   * This method is called to set values of <code>serverSearchValues</code> in the stItemOpList.
   * 
   * @param storeName
   *          represents the server to fetch the appropriate file from, ie local or server.
   * @param classType
   *          represents whether this is for searching emails or contacts on global address list.
   * @param GT
   *          represents search the return messages that were received after the specified date.
   * @param LT
   *          represents search the return messages that were received before the specified date.
   * @param search
   *          represents the string which is added to the search mail.
   * @param parentId
   *          represents the unique identifier of the parent folder.
   * @param deeptraversal
   *          represents 0/1 to indicate if the subfolders should be searched.
   * @param rStart
   *          represents the start of the range.
   * @param rEnd
   *          represents the end of the range.
   * @param itemId
   *          represents the message identifier.
   * @param openby
   *          integer flag passed through to the native search request.
   */
  public void setSeverSearchValues(String storeName, String classType, String GT, String LT, String search,
                                   String parentId, int deeptraversal, int rStart, int rEnd, long itemId, int openby) {

    // All arguments go straight through without checks; the range bounds, traversal flag, item id
    // and open flag are interpreted only by the native side.
    NativeMethodCaller.stItemOpList_t_severSearchValues_set(this.ptr, storeName, classType, GT, LT, search, parentId,
        deeptraversal, rStart, rEnd, itemId, openby);
  }

  /**
   * This method is called to set values of <code>fetchData</code> in the stItemOpList.
   * 
   * @param fetchData
   *          the item to fetch; nothing is set when it is null.
   */
  public void setFetchData(FetchData fetchData) {
    if (fetchData != null) {
      NativeMethodCaller.stItemOpList_t_fetchData(this.ptr, fetchData.getStore(),
          fetchData.getAttachmentFileRef(), fetchData.getServerId(), fetchData.getFileName(),
          fetchData.getLongId(), fetchData.getTruncationSize(), fetchData.getUriLinkId(), fetchData.getOptMimeSupport(),fetchData.getCollectionId());

    }
  }

  /**
   * Adds one fetch entry per list element. The field variables are declared outside the loop, so a
   * null element sends the values of the last non-null element before it, or nulls and a zero
   * truncation size if none came before; for example [a, null] sends a's values twice.
   */
  public void setFetchData(ArrayList<FetchData> fetchDataList) {
    String store = null;
    String AttachmentFileRef = null;
    String serverId = null;
    String fileName = null;
    String longId = null;
    long truncationSize = 0;
    String uriLinkId = null;
    String optMimeSupport = null;
    String sCollectionId = null;
    for (FetchData nextFetchData : fetchDataList) {
      if (nextFetchData != null) {
        AttachmentFileRef = nextFetchData.getAttachmentFileRef();
        store = nextFetchData.getStore();
        fileName = nextFetchData.getFileName();
        serverId = nextFetchData.getServerId();
        longId = nextFetchData.getLongId();
        truncationSize = nextFetchData.getTruncationSize();
        uriLinkId = nextFetchData.getUriLinkId();
        optMimeSupport = nextFetchData.getOptMimeSupport();
        sCollectionId = nextFetchData.getCollectionId();

      }
      NativeMethodCaller.stItemOpList_t_fetchData(this.ptr, store, AttachmentFileRef, serverId,
          fileName, longId, truncationSize, uriLinkId, optMimeSupport, sCollectionId);
    }
  }

  /**
   * moveAlways and noReply are boxed Boolean values handed to the native call as they are.
   */
  public void setMoveData(int accId, Boolean moveAlways, Boolean noReply, String dstFldrId) {

    NativeMethodCaller.stItemOpList_t_moveData(this.ptr, accId, moveAlways, noReply, dstFldrId);
  }

  /**
   * RRData must not be null, because its getters are called for the log lines before anything
   * reaches the native side; the START and END lines bracket the native call under the "RR" tag.
   */
  public void setResolveRecipientValues(ResolveRecipientRequestData RRData) {
    EasLog.d("RR", "INSIDE setResolveRecipientValues START--");
    EasLog.d("RR", "INSIDE setResolveRecipientValues MAILLIST DATA " + RRData.getmMailidList());
    EasLog.d("RR", "INSIDE setResolveRecipientValues START TIME " + RRData.getmStartTime());
    EasLog.d("RR", "INSIDE setResolveRecipientValues END TIME " + RRData.getmEndTime());
    EasLog.d("RR", "INSIDE setResolveRecipientValues CERT COUNT " + RRData.getmCertificateCount());
    EasLog.d("RR", "INSIDE setResolveRecipientValues AMBG COUNT " + RRData.getmAmbiguousCount());
    EasLog.d("RR", "INSIDE setResolveRecipientValues CERT TYPE " + RRData.getmCertificateType());
    NativeMethodCaller.EASResolveRecipientRequestData_Values_set(this.ptr, RRData.getmMailidList(),
        RRData.getmStartTime(), RRData.getmEndTime(), RRData.getmCertificateCount(),
        RRData.getmAmbiguousCount(), RRData.getmCertificateType());
    EasLog.d("RR", "INSIDE setResolveRecipientValues END--");
  }

  /**
   * certData is a raw long passed to native code unchanged; the START and END logs bracket the
   * native call, so a missing END line points at that call.
   */
  public void setValidateCertReqValues(long certData) {
    EasLog.d("VALCERT", "INSIDE setValidateCertReqValues START");
    NativeMethodCaller.EASValidateCertRequestData_Values_set(this.ptr, certData);
    EasLog.d("VALCERT", "INSIDE setValidateCertReqValues END");
  }

  /**
   * Logs both identifiers, then adds a protection-removal entry for that link and folder.
   */
  public void setRemoveIRMReqValues(String linkId, String folderId) {
    EasLog.d("stItemOpList_t.setRemoveIRMReqValues : "+linkId+" "+folderId);
    NativeMethodCaller.stItemOpList_t_removeIRMProtection_set(this.ptr, linkId, folderId);
  }

}
