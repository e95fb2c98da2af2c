/*
 * Lists every request kind the mail engine accepts, each paired with a text code and a flag saying
 * whether that kind supports a transaction. toString() returns the code instead of the constant
 * name, so text produced by toString() cannot be parsed back with valueOf(), which expects the
 * name. RequestKeyGenerator passes these constants to RequestHashMapKey.Builder. Because every
 * enum is Serializable, a constant can travel in a Bundle under "response".
 */
package com.lge.emailcommon.data;

public enum EEmailEngineRequest {

    /**
     * The second argument becomes isSupportTransaction(). It is true only for account add and
     * verify, the full sync for push, network remove, the two out-of-office data requests, and the
     * box sync, full sync, body download, attachment download and send kinds.
     */
    ENGINE_REQUEST_ACCOUNT_ADD("ReqAccountAdd", true),

    // for transaction push.
    ENGINE_REQUEST_MAIL_FULLSYNC_FOR_PUSH("ReqMailFullSyncForPush", true),
    /**
     * The transaction push kind does not support a transaction itself, although the full sync
     * started for push does.
     */
    ENGINE_REQUEST_MAIL_TRANSACTION_PUSH("ReqMailTransactionPush", false),

    ENGINE_REQUEST_ACCOUNT_VERIFY("ReqAccountVerify", true),
    ENGINE_REQUEST_ACCOUNT_VERIFY_CANCEL("ReqAccountVerifyCancel", false),
    ENGINE_REQUEST_MAIL_NETWORK_REMOVE("ReqMailNetworkRemove", true),
    ENGINE_REQUEST_ACCOUNT_UPDATE("ReqAccountUpdate", false),
    ENGINE_REQUEST_ACCOUNT_REMOVE("ReqAccountRemove", false),
    ENGINE_REQUEST_ACCOUNT_ADD_CANCEL("ReqAccountAddCancel", false),
    ENGINE_REQUEST_ACCOUNT_IMAP_IDLE_START("ReqAccountImapIdleStart", false),
    ENGINE_REQUEST_ACCOUNT_IMAP_IDLE_STOP("ReqAccountImapIdleStop", false),
    ENGINE_REQUEST_MAIL_FULLSYNC_CANCEL("ReqMailFullSyncCancel", false),
    ENGINE_REQUEST_MAIL_BOXSYNC_CANCEL("ReqMailBoxSyncCancel", false),
    ENGINE_REQUEST_MAIL_SEND_CANCEL("ReqMailSendCancel", false),
    ENGINE_REQUEST_MAIL_SMART_SEND("ReqMailSmartSend", false),
    ENGINE_REQUEST_MAIL_REMOVE("ReqMailRemove", false),
    ENGINE_REQUEST_MAIL_BODY_DOWNLOAD_CANCEL("ReqMailBodyDownloadCancel", false),
    ENGINE_REQUEST_MAIL_UPDATE("ReqMailUpdate", false),
    ENGINE_REQUEST_MAIL_FALG_UPDATE("ReqMailFlagUpdate", false),
    ENGINE_REQUEST_MAIL_MOVE("ReqMailMove", false),
    ENGINE_REQUEST_MAIL_MEETING_REQUEST("ReqMailMeetingRequest", false),
    ENGINE_REQUEST_ATTACHMENT_DOWNLOAD_CANCEL("ReqAttachmentDownloadCancel", false),
    ENGINE_REQUEST_GET_BUSY_STATUS("ReqGetBusyStatus", false),
    ENGINE_REQUEST_IS_SUPPORT_OPERATION("ReqIsSupportOperation", false),
    ENGINE_REQUEST_PUSHED_MAIL_ADD("ReqPushedMailAdd", false),
    ENGINE_REQUEST_PUSHED_MAIL_UPDATE("ReqPushedMailUpdate", false),
    ENGINE_REQUEST_PUSHED_MAIL_DELETE("ReqPushedMailDelete", false),
    ENGINE_REQUEST_GET_OUT_OF_OFFICE_DATA("ReqGetOutOfOfficeData", true),
    ENGINE_REQUEST_GET_OUT_OF_OFFICE_DATA_CANCEL("ReqGetOutOfOfficeDataCancel", false),
    ENGINE_REQUEST_SET_OUT_OF_OFFICE_DATA("ReqSetOutOfOfficeData", true),
    ENGINE_REQUEST_SET_OUT_OF_OFFICE_DATA_CANCEL("ReqSetOutOfOfficeDataCancel", false),
    ENGINE_REQUEST_BROADCAST_CONN_STATUS("ReqBroadcastConnStatus", false),
    ENGINE_PROTOCOL_SELF_CHECK_NETWORK("ProtocolSelfCheckNetwork", false),
    ENGINE_PROTOCOL_SELF_CHECK_STORAGE("ProtocolSelfCheckStorage", false),
    ENGINE_PROTOCOL_SELF_CHECK_NET_STORAGE("ProtocolSelfCheckNetworkAndStorage", false),
    ENGINE_REQUEST_ONLINE_SEARCH_SYNC("ReqOnlineSearchsync", false),
    ENGINE_REQUEST_MEETING_RESPONSE("ReqMeetingResponse", false),
    ENGINE_REQUEST_AUTO_DISCOVERY("ReqAutoDiscovery", false),
    ENGINE_REQUEST_CANCEL_AUTO_DISCOVERY("ReqCancelAutoDiscovery", false),
    ENGINE_REQUEST_ONLINE_SEARCH_SYNC_CANCEL("ReqOnlineSearchsyncCancel", false),
    ENGINE_REQUEST_BODY_ATTACHMENT_DOWNLOAD("ReqBodyAttachmentDownload", false),
    ENGINE_REQUEST_CANCEL_BODY_ATTACHMENT_DOWNLOAD("ReqCancelBodyAttachmentDownload", false),
    ENGINE_REQUEST_FOLDER_CREATE("ReqFolderCreate", false),
    ENGINE_REQUEST_FOLDER_UPDATE("ReqFolderUpdate", false),
    ENGINE_REQUEST_FOLDER_DELETE("ReqFolderDelete", false),
    ENGINE_REQUEST_FOLDER_SYNCABLE_UPDATED("ReqFolderSyncableUpdated", false),
    ENGINE_REQUEST_SETTING_SYNC_SMS("ReqSettingSyncSms", false),
    /**
     * Unlike the codes around it, this one has no "Req" prefix, so codes must be matched by their
     * exact text.
     */
    ENGINE_REQUEST_UPSYNC_SMS_MAIL("UpsyncSmsMail", false),
    ENGINE_REQUEST_INLINE_ATTACH_DOWNLOAD("ReqInlineAttachDownload", false),

    ENGINE_REQUEST_MAIL_BOXSYNC("ReqMailBoxSync", true),
    ENGINE_REQUEST_MAIL_FULLSYNC("ReqMailFullSync", true),
    ENGINE_REQUEST_MAIL_BODY_DOWNLOAD("ReqMailBodyDownload", true),
    ENGINE_REQUEST_ATTACHMENT_DOWNLOAD("ReqAttachmentDownload", true),
    ENGINE_REQUEST_MAIL_SEND("ReqMailSend", true),
    ENGINE_REQUEST_REMOVE_IRM_PROTECTION("ReqRemoveIrmProtection", false),
    ENGINE_REQUEST_FETCH_IRM_TEMPLATE_LIST("ReqFetchIrmTemplateList", false),
    ENGINE_REQUEST_MAIL_UPSYNC("ReqMailUpsync", false),
    ENGINE_REQUEST_IRM_PERMISSION_LIST_CANCEL("ReqIrmPermissionListCancel", false),
    /**
     * ENGINE_REQUEST_NONE is a real constant, with code "None" and no transaction support, and is
     * distinct from a null reference.
     */
    ENGINE_REQUEST_NONE("None", false);

    /**
     * Set once by the constructor, which overwrites the initializers here for every constant.
     */
    private String mStrCode = null;

    private boolean mbSupportTransaction = false;

    EEmailEngineRequest(String aStrCode, boolean aSupportTransaction) {
        this.mStrCode = aStrCode;
        this.mbSupportTransaction = aSupportTransaction;
    }

    @Override
    public String toString() {
        return mStrCode;
    }

    /**
     * Reports the flag given in the declaration; it never changes at run time.
     */
    public boolean isSupportTransaction() {
        return mbSupportTransaction;
    }
};
