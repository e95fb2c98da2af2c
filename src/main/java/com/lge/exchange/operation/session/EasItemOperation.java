/*
 * Groups three item operations, fetching a message, downloading an attachment and removing IRM
 * protection, under one perform entry point. Each nested subclass gathers its ids in the
 * constructor, mostly from local message and mailbox lookups, and builds its request in getEvent,
 * wrapping a FetchData list in a native stItemOpList_t whose pointer goes into the event. perform
 * picks the path by the runtime subclass, adds attachment post-processing and cancel cleanup, and
 * guards IRM removal against missing ids.
 */
package com.lge.exchange.operation.session;

import android.database.Cursor;

import com.lge.android.emailcommon.service.IEmailServiceCallback;
import com.lge.emailcommon.data.CancelOperation;
import com.lge.exchange.controller.EasController;
import com.lge.exchange.data.EventData;
import com.lge.exchange.data.FetchData;
import com.lge.exchange.db.adapt.email.EasAttachment;
import com.lge.exchange.db.adapt.email.EasMailbox;
import com.lge.exchange.db.adapt.email.EasMessage;
import com.lge.exchange.jni.data.EASRequestCode;
import com.lge.exchange.jni.data.EasResponseCode;
import com.lge.exchange.jni.stItemOpList_t;
import com.lge.exchange.log.EasLog;
import com.lge.exchange.util.Util;

import java.util.ArrayList;

public class EasItemOperation extends EasOperation {

    public EasItemOperation(int accountKey) {
        super(accountKey);
    }

    /**
     * The plain base class and any other subclass fall through every branch and return
     * EAS_RESP_SESSION_FAIL without sending anything.
     */
    public EasResponseCode perform() {
        EasResponseCode resp = EasResponseCode.EAS_RESP_SESSION_FAIL;
        if (this instanceof GetAttachment) {
            EasLog.d("perform GetAttachment");
            // Only the attachment path hands post-processing data to the operation; afterwards its
            // cancel entry, keyed by the attachment id as text, is removed whether or not the
            // download succeeded.
            resp = super.performOperation(null, ((GetAttachment)this).getProcessData());
            removeFromRequectMapForCancel(
                    CancelOperation.CancelType.REQUEST_ATTACHMENT_DOWNLOAD_CANCEL,
                    Long.toString(((GetAttachment)this).getAttachment().id));
        }
        else if (this instanceof Fetch) {
            EasLog.d("perform Fetch");
            if (((Fetch)this).mMsgServerId != null) {
                resp = performOperation(null, null);
            } else {
                resp = EasResponseCode.EAS_RESP_SESSION_FAIL;
            }
        }
        else if (this instanceof RemoveIrm) {
            EasLog.d("perform RemoveIrmProtection");
            // Both ids come from database lookups in the constructor; if either is null the
            // request is not sent and failure is returned.
            if (((RemoveIrm)this).getServerId() != null &&
                    ((RemoveIrm)this).getCollectionId() != null) {
                resp = performOperation(null, null);
            } else {
                resp = EasResponseCode.EAS_RESP_SESSION_FAIL;
            }
        }

        return resp;
    }

    /**
     * Returns null, because every real request comes from one of the nested subclasses' overrides.
     */
    @Override
    protected EventData getEvent() {
        return null;
    }

    public static class Fetch extends EasItemOperation {

        private String mMsgServerId;
        /**
         * -1 marks an unset message id; the constructor always replaces it before the lookup.
         */
        private long mMessageId = -1L;
        private String mFolderServerId;

        public Fetch(int accountKey, long messageId) {
            super(accountKey);
            mMessageId = messageId;
            getSyncBodyValues();
        }

        /**
         * Reads the message's server id and mailbox key, then turns the key into the folder's
         * server id; if the cursor is null or empty or any exception is thrown, both fields stay
         * null and perform does not send the fetch.
         */
        private void getSyncBodyValues() {
            Cursor c = null;
            try {
                c = EasMessage.getCursorByMsgKey(this.mMessageId);
                if (c != null && c.moveToFirst()) {
                    // column 1: message server id, column 9: mailbox key
                    this.mMsgServerId = c.getString(1);
                    int newMailKey = c.getInt(9);
                    this.mFolderServerId = EasMailbox.getServerId(newMailKey);
                } else {
                    EasLog.e("cursor is null!! ");
                }

            } catch (Exception e) {
                EasLog.e("Exception ", e);
                return;
            } finally {
                Util.closeCursor(c);
            }
        }

        @Override
        protected EventData getEvent() {
            EventData event = new EventData();

            event.setReqCode(EASRequestCode.EAS_REQ_START_FETCH_EMAIL);
            event.setServerId(this.mMsgServerId);
            event.setParentId(this.mFolderServerId);
            // The single FetchData names the message by server id and folder, in the "Mailbox"
            // store; only the native list pointer reaches the event through setPvCmd.
            stItemOpList_t itemOpList = new stItemOpList_t();
            ArrayList<FetchData> fetchDataList = new ArrayList<FetchData>();
            FetchData fetchData = new FetchData();
            fetchData.setStore("Mailbox");
            fetchData.setServerId(this.mMsgServerId);
            fetchData.setCollectionId(this.mFolderServerId);

            fetchDataList.add(fetchData);
            itemOpList.setFetchData(fetchDataList);
            event.setPvCmd(itemOpList.getPtr());

            return event;
        }
    }

    public static class GetAttachment extends EasItemOperation {

        private EasController.PostProcessData mData = null;
        private EasAttachment mAttachment;

        public GetAttachment(EasAttachment attachment, IEmailServiceCallback callback) {
            super(attachment.accountKey);

            this.mAttachment = attachment;
            this.mData = new EasController.PostProcessData(mAttachment, callback);
        }

        public EasController.PostProcessData getProcessData() {
            return this.mData;
        }

        public EasAttachment getAttachment() {
            return this.mAttachment;
        }

        @Override
        protected EventData getEvent() {
            EventData event = new EventData();

            // A standard attachment selects a regular attachment download; any other file type
            // uses the inline attachment request code.
            if (this.mAttachment.fileType == EasAttachment.FILE_TYPE_STANDARD) {
                event.setReqCode(EASRequestCode.EAS_REQ_MSG_GETATTACHMENT);
            } else {
                event.setReqCode(EASRequestCode.EAS_REQ_MSG_GET_INILINE_ATT);
            }
            event.setFilePath(this.mAttachment.location);
            event.setAttchmntSize(this.mAttachment.size);
            event.setAttchmntId(this.mAttachment.id);
            stItemOpList_t itemOpList = new stItemOpList_t();
            ArrayList<FetchData> fetchDataList = new ArrayList<FetchData>();
            FetchData fetchData = new FetchData();

            fetchData.setAttachmentFileRef(this.mAttachment.location);
            fetchData.setFileName(this.mAttachment.fileName);
            fetchData.setStore("Mailbox");

            fetchDataList.add(fetchData);
            itemOpList.setFetchData(fetchDataList);
            event.setPvCmd(itemOpList.getPtr());
            EasLog.d("attachment id : " + this.mAttachment.id);
            // Registers the request as cancellable under REQUEST_ATTACHMENT_DOWNLOAD_CANCEL with
            // the attachment id in decimal text, the same key perform removes once the download
            // ends.
            event.setCalcelAvailable(true);
            event.setCanceltype(CancelOperation.CancelType.REQUEST_ATTACHMENT_DOWNLOAD_CANCEL);
            event.setCancelId(Long.toString(this.mAttachment.id));

            return event;
        }
    }

    public static class RemoveIrm extends EasItemOperation {

        private String mServerId;

        private String mCollectionId;

        /**
         * Three chained lookups: message id to server id, server id to mailbox key, mailbox key to
         * folder server id; a failed step can leave mServerId or mCollectionId null, which perform
         * checks.
         */
        public RemoveIrm(int accountKey, long msgId) {
            super(accountKey);
            mServerId = EasMessage.getServerId(accountKey, msgId);
            int mailboxKey = EasMessage.getMailboxKey(accountKey, mServerId);
            mCollectionId = EasMailbox.getServerId(mailboxKey);
        }

        @Override
        protected EventData getEvent() {
            EventData event = new EventData();
            stItemOpList_t itemOpList = new stItemOpList_t();
            itemOpList.setRemoveIRMReqValues(mServerId, mCollectionId);
            event.setPvCmd(itemOpList.getPtr());
            event.setReqCode(EASRequestCode.EAS_REQ_ITEMOPERATION_REMOVEIRM);
            event.setServerId(mServerId);
            event.setIrmEnabled(true);
            event.setOrgMsgCollectionId(mCollectionId);
            return event;
        }

        public String getServerId() {
            return mServerId;
        }
        public String getCollectionId() {
            return mCollectionId;
        }
    }
}
