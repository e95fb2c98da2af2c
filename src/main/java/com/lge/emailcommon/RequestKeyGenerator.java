/*
 * Builds RequestHashMapKey values that label mail engine requests, with one static factory per
 * EEmailEngineRequest kind and one that rebuilds a key from a response Bundle. Each factory starts
 * a RequestHashMapKey.Builder with the request kind, sets only the identifiers that kind uses, and
 * calls build(). Fields a factory does not set keep whatever the builder gives them.
 * createKeyFromResponse instead copies every identifier out of the Bundle, so a response can be
 * turned back into a key for the request it answers. The class keeps no state of its own, so its
 * methods can be called in any order.
 */
package com.lge.emailcommon;

import android.os.Bundle;

import com.lge.emailcommon.data.EEmailEngineRequest;
import com.lge.emailcommon.data.RequestHashMapKey;

public class RequestKeyGenerator {

    /**
     * Reads the request kind from the Serializable stored under "response", and each identifier
     * under the same key names that CancelOperation defines. A missing id or status mask becomes
     * -1 and a missing address becomes the empty string. A missing message array stays null, since
     * Bundle.getLongArray returns null in that case. The cast throws ClassCastException if
     * "response" holds some other Serializable type. For example, a Bundle holding only response =
     * ENGINE_REQUEST_MAIL_SEND and message_id = 42 yields message id 42, account, box and
     * attachment ids of -1, a status mask of -1, an address of "" and a null array.
     */
    public static RequestHashMapKey createKeyFromResponse(Bundle resKey) {

        EEmailEngineRequest request = (EEmailEngineRequest)resKey
                .getSerializable("response");
        long accountId = resKey.getLong("account_id", -1);
        long boxId = resKey.getLong("box_id", -1);
        long messageId = resKey.getLong("message_id", -1);
        long attachId = resKey.getLong("attachment_id", -1);
        String emailAddress = resKey.getString("email_address", "");
        int statusMask = resKey.getInt("status_mask", -1);
        long[] messageArray = resKey.getLongArray("message_array");

        // All eight fields are always set here, even the ones the request kind does not use,
        // unlike the single-purpose factories below.
        RequestHashMapKey key = new RequestHashMapKey.Builder(request)
                .setAccountId(accountId)
                .setBoxId(boxId)
                .setMessageId(messageId)
                .setAttachmentId(attachId)
                .setEmailAddress(emailAddress)
                .setStatusMask(statusMask)
                .setMessageArray(messageArray)
                .build();
        return key;
    }

    /**
     * The verify, auto-discovery and add keys set the email address as their only identifier, and
     * pass it on exactly as the caller gave it.
     */
    public static RequestHashMapKey createKeyVerifyAccount(String emailAddresss) {

        RequestHashMapKey key = new RequestHashMapKey.Builder(
                EEmailEngineRequest.ENGINE_REQUEST_ACCOUNT_VERIFY).setEmailAddress(
                emailAddresss)
                .build();
        return key;
    }

    public static RequestHashMapKey createKeyAutodiscover(String emailAddresss) {

        RequestHashMapKey key = new RequestHashMapKey.Builder(
                EEmailEngineRequest.ENGINE_REQUEST_AUTO_DISCOVERY).setEmailAddress(
                emailAddresss)
                .build();
        return key;
    }

    public static RequestHashMapKey createKeyAddAccount(String emailAddresss) {

        RequestHashMapKey key = new RequestHashMapKey.Builder(
                EEmailEngineRequest.ENGINE_REQUEST_ACCOUNT_ADD).setEmailAddress(
                emailAddresss)
                .build();
        return key;
    }

    /**
     * A mail send key carries the message id as its only identifier.
     */
    public static RequestHashMapKey createKeyMailSend(long messageId) {

        RequestHashMapKey key = new RequestHashMapKey.Builder(
                EEmailEngineRequest.ENGINE_REQUEST_MAIL_SEND).setMessageId(
                (int)messageId)
                .build();
        return key;
    }

    /**
     * An attachment download key is identified by the attachment id alone.
     */
    public static RequestHashMapKey createKeyAttachmentDownload(int attachId) {

        RequestHashMapKey key = new RequestHashMapKey.Builder(
                EEmailEngineRequest.ENGINE_REQUEST_ATTACHMENT_DOWNLOAD).setAttachmentId(
                attachId)
                .build();
        return key;
    }

    /**
     * A full mail sync is keyed by mailbox id through setBoxId, while the folder sync below is
     * keyed by account id.
     */
    public static RequestHashMapKey createKeyMailSync(long mailboxId) {

        RequestHashMapKey key = new RequestHashMapKey.Builder(
                EEmailEngineRequest.ENGINE_REQUEST_MAIL_FULLSYNC).setBoxId(
                (int)mailboxId)
                .build();
        return key;
    }

    public static RequestHashMapKey createKeyFolderSync(long accountId) {

        RequestHashMapKey key = new RequestHashMapKey.Builder(
                EEmailEngineRequest.ENGINE_REQUEST_MAIL_BOXSYNC).setAccountId(
                (int)accountId)
                .build();
        return key;
    }

    public static RequestHashMapKey createKeyMailBodySync(long msgId) {

        RequestHashMapKey key = new RequestHashMapKey.Builder(
                EEmailEngineRequest.ENGINE_REQUEST_MAIL_BODY_DOWNLOAD).setMessageId(
                (int)msgId)
                .build();
        return key;
    }

    public static RequestHashMapKey createKeyRemoveAccount(long accountId) {

        RequestHashMapKey key = new RequestHashMapKey.Builder(
                EEmailEngineRequest.ENGINE_REQUEST_ACCOUNT_REMOVE).setAccountId(
                accountId)
                .build();
        return key;
    }

    /**
     * The move, status change and remove keys pair the box id with the array of affected message
     * ids.
     */
    public static RequestHashMapKey createKeyMailMove(long sourceMsgboxId, long[] messageArray) {

        RequestHashMapKey key = new RequestHashMapKey.Builder(
                EEmailEngineRequest.ENGINE_REQUEST_MAIL_MOVE).setBoxId(
                sourceMsgboxId)
                .setMessageArray(messageArray)
                .build();
        return key;
    }

    /**
     * The status change key also records the status mask, so two changes to the same messages with
     * different masks carry different values.
     */
    public static RequestHashMapKey createKeyMailStatusChange(long boxId,
            int statusMask, long[] messageArray) {

        RequestHashMapKey key = new RequestHashMapKey.Builder(
                EEmailEngineRequest.ENGINE_REQUEST_MAIL_UPDATE).setBoxId(
                boxId)
                .setStatusMask(statusMask)
                .setMessageArray(messageArray)
                .build();
        return key;
    }

    /**
     * Flag change sets no identifier at all, so every key from this method is built from the
     * request kind alone.
     */
    public static RequestHashMapKey createKeyMailFlagChange() {

        RequestHashMapKey key = new RequestHashMapKey.Builder(
                EEmailEngineRequest.ENGINE_REQUEST_MAIL_FALG_UPDATE)
                .build();
        return key;
    }

    /**
     * Folder create, update and delete take an int account id and key on it alone.
     */
    public static RequestHashMapKey createKeyFolderCreate(int accId) {
        RequestHashMapKey key = new RequestHashMapKey.Builder(
                EEmailEngineRequest.ENGINE_REQUEST_FOLDER_CREATE).setAccountId(accId)
                .build();
        return key;
    }

    public static RequestHashMapKey createKeyFolderUpdate(int accId) {
        RequestHashMapKey key = new RequestHashMapKey.Builder(
                EEmailEngineRequest.ENGINE_REQUEST_FOLDER_UPDATE).setAccountId(accId)
                .build();
        return key;
    }

    public static RequestHashMapKey createKeyFolderDelete(int accId) {
        RequestHashMapKey key = new RequestHashMapKey.Builder(
                EEmailEngineRequest.ENGINE_REQUEST_FOLDER_DELETE).setAccountId(accId)
                .build();
        return key;
    }

    public static RequestHashMapKey createKeyMailRemove(long mailboxId, long[] messageArray) {

        RequestHashMapKey key = new RequestHashMapKey.Builder(
                EEmailEngineRequest.ENGINE_REQUEST_MAIL_REMOVE).setBoxId(
                mailboxId)
                .setMessageArray(messageArray)
                .build();
        return key;
    }

    /**
     * Online search, out-of-office, SMS sync, SMS upsync, the IRM factories and upsync all key on
     * account id alone. They differ only in the request kind handed to the builder.
     */
    public static RequestHashMapKey createKeyOnlineSearchSync(long accId) {
        RequestHashMapKey key = new RequestHashMapKey.Builder(
                EEmailEngineRequest.ENGINE_REQUEST_ONLINE_SEARCH_SYNC).setAccountId(accId)
                .build();
        return key;
    }

    public static RequestHashMapKey createKeySetOutOfOffice(long accountId) {
        RequestHashMapKey key = new RequestHashMapKey.Builder(
                EEmailEngineRequest.ENGINE_REQUEST_SET_OUT_OF_OFFICE_DATA).setAccountId(accountId)
                .build();
        return key;
    }

    public static RequestHashMapKey createKeyGetOutOfOffice(long accountId) {
        RequestHashMapKey key = new RequestHashMapKey.Builder(
                EEmailEngineRequest.ENGINE_REQUEST_GET_OUT_OF_OFFICE_DATA).setAccountId(accountId)
                .build();
        return key;
    }

    public static RequestHashMapKey createKeySmsSyncSetting(long accountId) {
        RequestHashMapKey key = new RequestHashMapKey.Builder(
                EEmailEngineRequest.ENGINE_REQUEST_SETTING_SYNC_SMS).setAccountId(accountId)
                .build();
        return key;
    }

    public static RequestHashMapKey createKeyUpsyncSmsMail(long accountId) {
        RequestHashMapKey key = new RequestHashMapKey.Builder(
                EEmailEngineRequest.ENGINE_REQUEST_UPSYNC_SMS_MAIL).setAccountId(accountId)
                .build();
        return key;
    }

    public static RequestHashMapKey createKeyRemoveIrmProtection(int accountId) {
        RequestHashMapKey key = new RequestHashMapKey.Builder(
                EEmailEngineRequest.ENGINE_REQUEST_REMOVE_IRM_PROTECTION).setAccountId(accountId)
                .build();
        return key;
    }

    public static RequestHashMapKey createKeyFetchIrmTemplateList(int accountId) {
        RequestHashMapKey key = new RequestHashMapKey.Builder(
                EEmailEngineRequest.ENGINE_REQUEST_FETCH_IRM_TEMPLATE_LIST).setAccountId(accountId)
                .build();
        return key;
    }

    /**
     * Inline attachment download and meeting response key on the message id, not on an attachment
     * id.
     */
    public static RequestHashMapKey createKeyInlineAttachmentDownload(long msgId) {
        RequestHashMapKey key = new RequestHashMapKey.Builder(
                EEmailEngineRequest.ENGINE_REQUEST_INLINE_ATTACH_DOWNLOAD).setMessageId(
                (int)msgId)
                .build();
        return key;
    }

    public static RequestHashMapKey createKeyMeetingResponse(long msgId) {
        RequestHashMapKey key = new RequestHashMapKey.Builder(
                EEmailEngineRequest.ENGINE_REQUEST_MEETING_RESPONSE).setMessageId(+(int)msgId)
                .build();
        return key;
    }

    public static RequestHashMapKey createKeyUpsync(long accountId) {
        RequestHashMapKey key = new RequestHashMapKey.Builder(
                EEmailEngineRequest.ENGINE_REQUEST_MAIL_UPSYNC).setAccountId(
                accountId)
                .build();
        return key;
    }
}
