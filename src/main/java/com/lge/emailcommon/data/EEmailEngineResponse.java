/*
 * Lists the response kinds the mail engine reports, each with a text code that toString() returns
 * in place of the constant name. The codes follow no single casing rule: some start with "Res" and
 * others with "res". The auto-discovery code reads "ResAccountAutoDiscovery", so comparisons must
 * use the exact string.
 */
package com.lge.emailcommon.data;

public enum EEmailEngineResponse {
    ENGINE_RESPONSE_ACCOUNT_VERIFY("ResAccountVerify"),
    ENGINE_RESPONSE_ACCOUNT_ADD("ResAccountAdd"),
    ENGINE_RESPONSE_ACCOUNT_UPDATE("ResAccountUpdate"),
    ENGINE_RESPONSE_ACCOUNT_REMOVE("ResAccountRemove"),
    ENGINE_RESPONSE_MAIL_FULLSYNC("ResMailFullSync"),
    ENGINE_RESPONSE_MAIL_TRANSACTION_PUSH("ResMailTransactionPush"),
    ENGINE_RESPONSE_MAIL_BOXSYNC("ResMailBoxSync"),
    ENGINE_RESPONSE_MAIL_SEND("ResMailSend"),
    ENGINE_RESPONSE_MAIL_SMART_SEND("ResMailSmartSend"),
    ENGINE_RESPONSE_MAIL_REMOVE("ResMailRemove"),
    ENGINE_RESPONSE_MAIL_NETWORK_REMOVE("ResMailNetworkRemove"),
    ENGINE_RESPONSE_MAIL_BODY_DOWNLOAD("ResMailBodyDownload"),
    ENGINE_RESPONSE_MAIL_BODY_DOWNLOAD_CANCEL("ResMailBodyDownloadCancel"),
    ENGINE_RESPONSE_MAIL_UPDATE("ResMailUpdate"),
    ENGINE_RESPONSE_MAIL_FLAG_UPDATE("ResMailFlagUpdate"),
    ENGINE_RESPONSE_MAIL_MOVE("ResMailMove"),
    ENGINE_RESPONSE_MAIL_MEETING_RESPONSE("ResMailMeetingResponse"),
    ENGINE_RESPONSE_ATTACHMENT_DOWNLOAD("ResAttachmentDownload"),
    ENGINE_RESPONSE_ATTACHMENT_DOWNLOAD_CANCEL("ResAttachmentDownloadCancel"),
    ENGINE_RESPONSE_PUSHED_MAIL_ADD("ResPushedMailAdd"),
    ENGINE_RESPONSE_PUSHED_MAIL_UPDATE("ResPushedMailUpdate"),
    ENGINE_RESPONSE_PUSHED_MAIL_DELETE("ResPushedMailDelete"),
    ENGINE_RESPONSE_GET_OUT_OF_OFFICE_DATA("ResGetOutOfOfficeData"),
    ENGINE_RESPONSE_SET_OUT_OF_OFFICE_DATA("ResSetOutOfOfficeData"),
    ENGINE_RESPONSE_ONLINE_SEARCH_SYNC("resOnlineSearchsync"),
    ENGINE_RESPONSE_MEETING_RESPONSE("resMeetingResponse"),
    ENGINE_RESPONSE_AUTO_DISCOVERY("ResAccountAutoDiscovery"),
    ENGINE_RESPONSE_BODY_ATTACHMENT_DOWNLOAD("ResBodyAttachmentDownload"),
    ENGINE_RESPONSE_REMOVE_IRM_PROTECTION("ResRemoveIrmProtection"),
    ENGINE_RESPONSE_FETCH_TEMPLATE_LIST("ResFetchTemplateList"),
    /**
     * Check expired date, resolve recipients and set recovery password have response kinds here
     * but no matching entry in EEmailEngineRequest.
     */
    ENGINE_RESPONSE_CHECK_EXPIRED_DATE("ResCheckExpiredDate"),
    ENGINE_RESPONSE_SETTING_SMS_SYNC("ResSettingSmsSync"),
    ENGINE_RESPONSE_UPSYNC_SMS_MAIL("ResUpsyncSmsMail"),
    ENGINE_RESPONSE_RESOLVE_RECIPIENTS("resResolveRecipients"),
    ENGINE_RESPONSE_SET_RECOVERY_PW("resSetRecoveryPw"),
    ENGINE_RESPONSE_FOLDER_CREATE("resFolderCreate"),
    ENGINE_RESPONSE_FOLDER_UPDATE("resFolderUpdate"),
    ENGINE_RESPONSE_FOLDER_DELETE("resFolderDelete"),
    ENGINE_RESPONSE_INLINE_ATTACH_DOWNLOAD("ResInlineAttachDownload"),
    /**
     * There are two separate end values, NONE with code "resNone" and NULL with code "resNull".
     * They are different constants and compare unequal.
     */
    ENGINE_RESPONSE_NONE("resNone"),
    ENGINE_RESPONSE_NULL("resNull");

    /**
     * Assigned only by the constructor, once for each constant.
     */
    private String mStrCode = null;

    EEmailEngineResponse(String aStrCode) {
        this.mStrCode = aStrCode;
    }

    @Override
    public String toString() {
        return mStrCode;
    }
};
