/*
 * Reports the outcome of email engine operations to the UI side by packing a Bundle and passing it
 * to a ContentResolver call. Each sync helper makes a fresh Bundle, stores under SYNC_RESPONSE the
 * engine request it reports on, and adds that operation's identifiers. It then hands the Bundle to
 * syncStatus, which appends the result code and any error detail and invokes
 * STATUS_CALLBACK_METHOD on EmailContent.CONTENT_URI. syncMailStatus takes its fields from a
 * SyncMailStatus, while syncRequestFail re-sends a Bundle that already holds a response and an
 * error detail, this time as a failure.
 */
package com.lge.android.emailcommon.service;

import android.content.ContentResolver;
import android.os.Bundle;
import android.text.TextUtils;

import com.lge.android.emailcommon.log.LogUtils;
import com.lge.android.emailcommon.provider.EmailContent;
import com.lge.emailcommon.data.EEmailEngineRequest;

import java.util.HashMap;

/**
 * Handle with sync status and related data.
 * 
 */
public abstract class EmailServiceStatus {

    private interface StatusWriter {
        public void addToStatus(Bundle bundle);
    }

    /**
     * Status codes
     */
    public static final int SUCCESS = 0;
    /**
     * These result codes are written under SYNC_RESULT by syncStatus; syncRequestFail and
     * processCommonError always send FAIL.
     */
    public static final int IN_PROGRESS = 1;
    public static final int FAIL = 2;

    /**
     * Used for result when start requested operation
     */
    public static final int START = 3;
    public static final int START_UI_REQUEST = 4;

    /**
     * Error detail value meaning no error detail is given
     */
    public static final int NOT_USED = -1;

    /**
     * syncMailStatus puts the extra error text under this key, and only when an error detail is
     * also present.
     */
    public static final String SYNC_EXTRA_ERROR_STRING = "extra_error_string";

    /**
     * If failure, provides an indication of why the failure occurred.
     */
    public static final String SYNC_ERROR_DETAIL = "error_detail";

    /**
     * Name of the ContentResolver call method used to report status back to the UI.
     */
    public static final String STATUS_CALLBACK_METHOD = "status_callback";

    public static final String SYNC_STATUS_MASK = "status_mask";
    public static final String SYNC_STATUS_TYPE = "type";
    public static final String SYNC_STATUS_ID = "id";
    public static final String SYNC_STATUS_PROGRESS = "progress";
    public static final String SYNC_STATUS_CODE = "status_code";
    public static final String SYNC_PROGRESS_SIZE = "progressed_size";

    public static final int SYNC_STATUS_TYPE_MAILBOX = 0;

    public static final String SYNC_RESPONSE = "response";
    public static final String SYNC_CONTENT_URI = "content_uri";
    public static final String SYNC_BOX_ID = "box_id";
    public static final String SYNC_MESSAGE_ID = "message_id";
    public static final String SYNC_ATTACHMENT_ID = "attachment_id";
    public static final String SYNC_CID = "cid";
    public static final String SYNC_EMAIL_ADDRESS = "email_address";
    public static final String SYNC_ACCOUNT_ID = "account_id";
    public static final String SYNC_EXTRA_VALUES = "extra_values";
    /**
     * syncStatus writes the result code under this key on every report, replacing any value the
     * Bundle already held.
     */
    public static final String SYNC_RESULT = "result";

    public static final String SYNC_MESSAGE_ARRAY = "message_array";

    public static final String SYNC_EXTRAS_CALLBACK_URI = "callback_uri";
    public static final String SYNC_EXTRAS_CALLBACK_METHOD = "callback_method";
    public static final String SYNC_EXTRAS_CALLBACK_ARG = "callback_arg";
    public static final String SYNC_OBSERVER_URI = "observer_uri";

    /**
     * Finishes and sends a report. The result is always stored, but the error detail key is added
     * only when errorDetail differs from NOT_USED, so a receiver learns there is no detail from
     * the key being absent. The caller's Bundle is changed in place before the call, which means
     * the same Bundle can't be reused expecting its earlier contents.
     */
    public static void syncStatus(ContentResolver resolver, Bundle data, int result, int errorDetail) {
        data.putInt(EmailServiceStatus.SYNC_RESULT, result);
        if (errorDetail != NOT_USED) {
            data.putInt(EmailServiceStatus.SYNC_ERROR_DETAIL, errorDetail);
        }
        resolver.call(EmailContent.CONTENT_URI,
                EmailServiceStatus.STATUS_CALLBACK_METHOD, "", data);
    }

    /**
     * Builds a full-sync report for one mailbox. The message-id map is attached only when it is
     * non-empty, and as a clone, so later changes to the status object's map do not reach the
     * Bundle.
     */
    public static void syncMailStatus(SyncMailStatus status) {
        Bundle data = new Bundle();
        data.putSerializable(EmailServiceStatus.SYNC_RESPONSE,
                EEmailEngineRequest.ENGINE_REQUEST_MAIL_FULLSYNC);
        data.putLong(EmailServiceStatus.SYNC_BOX_ID, status.getBoxId());

        final HashMap<Long, Long> messageIdsMap = status.getMessageIdsMap();
        if (!messageIdsMap.isEmpty()) {
            data.putSerializable(EmailServiceStatus.SYNC_EXTRA_VALUES, (HashMap<Long, Long>)messageIdsMap.clone());
        }

        // The extra error string only goes with an error detail. If setErrorDetail was never
        // called, the detail stays NOT_USED and neither key is sent, even when an extra string was
        // set.
        int errorDetail = status.getErrorDetail();
        if (errorDetail != NOT_USED) {
            data.putString(EmailServiceStatus.SYNC_EXTRA_ERROR_STRING, status.getExtraErrorString());
        }
        syncStatus(status.getContext().getContentResolver(), data, status.getStatusCode(), errorDetail);
    }

    public static void syncFolderStatus(ContentResolver resolver, long accountId, int result, int errorDetail) {
        Bundle data = new Bundle();
        data.putSerializable(EmailServiceStatus.SYNC_RESPONSE,
                EEmailEngineRequest.ENGINE_REQUEST_MAIL_BOXSYNC);
        data.putLong(EmailServiceStatus.SYNC_ACCOUNT_ID, accountId);

        syncStatus(resolver, data, result, errorDetail);
    }

    /**
     * The body-download report and the send report below each carry only the message id.
     */
    public static void syncBodyStatus(ContentResolver resolver, long messageId, int result, int errorDetail) {
        Bundle data = new Bundle();
        data.putSerializable(EmailServiceStatus.SYNC_RESPONSE,
                EEmailEngineRequest.ENGINE_REQUEST_MAIL_BODY_DOWNLOAD);
        data.putLong(EmailServiceStatus.SYNC_MESSAGE_ID, messageId);

        syncStatus(resolver, data, result, errorDetail);
    }

    public static void syncSendMailStatus(ContentResolver resolver, long messageId, int result, int errorDetail) {
        Bundle data = new Bundle();
        data.putSerializable(EmailServiceStatus.SYNC_RESPONSE,
                EEmailEngineRequest.ENGINE_REQUEST_MAIL_SEND);
        data.putLong(EmailServiceStatus.SYNC_MESSAGE_ID, messageId);

        syncStatus(resolver, data, result, errorDetail);
    }

    /**
     * The progressed byte count is sent on every attachment report, including final SUCCESS or
     * FAIL ones.
     */
    public static void syncAttachmentDownloadStatus(ContentResolver resolver, long attId, int result,
            long attachmentProgressedSize, int errorDetail) {
        Bundle data = new Bundle();
        data.putSerializable(EmailServiceStatus.SYNC_RESPONSE,
                EEmailEngineRequest.ENGINE_REQUEST_ATTACHMENT_DOWNLOAD);
        data.putLong(EmailServiceStatus.SYNC_ATTACHMENT_ID, attId);
        data.putLong(EmailServiceStatus.SYNC_PROGRESS_SIZE, attachmentProgressedSize);

        syncStatus(resolver, data, result, errorDetail);
    }

    /**
     * The settings-SMS, upsync-SMS, IRM-removal and template-list reports all follow this
     * account-keyed shape; they differ only in the request value.
     */
    public static void syncSettingSMSStatus(ContentResolver resolver, long accountId, int result, int errorDetail) {
        Bundle data = new Bundle();
        data.putSerializable(EmailServiceStatus.SYNC_RESPONSE,
                EEmailEngineRequest.ENGINE_REQUEST_SETTING_SYNC_SMS);
        data.putLong(EmailServiceStatus.SYNC_ACCOUNT_ID, accountId);

        syncStatus(resolver, data, result, errorDetail);
    }

    public static void syncUpsyncSmsMailStatus(ContentResolver resolver, long accountId, int result, int errorDetail) {
        Bundle data = new Bundle();
        data.putSerializable(EmailServiceStatus.SYNC_RESPONSE,
                EEmailEngineRequest.ENGINE_REQUEST_UPSYNC_SMS_MAIL);
        data.putLong(EmailServiceStatus.SYNC_ACCOUNT_ID, accountId);

        syncStatus(resolver, data, result, errorDetail);
    }

    public static void syncRemoveIrmProtectionStatus(ContentResolver resolver, long accountId, int result,
            int errorDetail) {
        final Bundle data = new Bundle();
        data.putSerializable(EmailServiceStatus.SYNC_RESPONSE,
                EEmailEngineRequest.ENGINE_REQUEST_REMOVE_IRM_PROTECTION);
        data.putLong(EmailServiceStatus.SYNC_ACCOUNT_ID, accountId);

        syncStatus(resolver, data, result, errorDetail);
    }

    public static void syncGetTemplateListStatus(ContentResolver resolver, long accountId, int result,
            int errorDetail) {
        final Bundle data = new Bundle();
        data.putSerializable(EmailServiceStatus.SYNC_RESPONSE,
                EEmailEngineRequest.ENGINE_REQUEST_FETCH_IRM_TEMPLATE_LIST);
        data.putLong(EmailServiceStatus.SYNC_ACCOUNT_ID, accountId);

        syncStatus(resolver, data, result, errorDetail);
    }

    /**
     * The inline-attachment report is keyed by message id. cid and contentUri are added only when
     * they are neither null nor empty, so the receiver must handle either key being missing.
     */
    public static void syncInlineStatus(ContentResolver resolver, long messageId, int result, int errorDetail, final String cid,
            final String contentUri) {
        final Bundle data = new Bundle();
        data.putSerializable(EmailServiceStatus.SYNC_RESPONSE,
                EEmailEngineRequest.ENGINE_REQUEST_INLINE_ATTACH_DOWNLOAD);
        data.putLong(EmailServiceStatus.SYNC_MESSAGE_ID, messageId);
        if (!TextUtils.isEmpty(cid)) {
            data.putString(EmailServiceStatus.SYNC_CID, cid);
        }
        if (!TextUtils.isEmpty(contentUri)) {
            data.putString(EmailServiceStatus.SYNC_CONTENT_URI, contentUri);
        }

        syncStatus(resolver, data, result, errorDetail);
    }

    /**
     * Re-sends a request Bundle as a FAIL report and keeps all of the caller's other keys. If the
     * Bundle lacks SYNC_RESPONSE or carries no error detail, only a log entry is written and
     * nothing reaches the UI.
     */
    public static void syncRequestFail(ContentResolver resolver, final Bundle data) {
        if (!data.containsKey(EmailServiceStatus.SYNC_RESPONSE)) {
            LogUtils.e(LogUtils.TAG, "response is empty : " + data.toString());
            return;
        }

        // getInt falls back to NOT_USED when the key is absent, so a missing detail and an
        // explicit NOT_USED are handled the same way.
        final int errorDetail = data.getInt(EmailServiceStatus.SYNC_ERROR_DETAIL, NOT_USED);
        if (errorDetail == NOT_USED) {
            LogUtils.e(LogUtils.TAG, "errorDetail is NOT_USED : " + data.toString());
            return;
        }

        syncStatus(resolver, data, EmailServiceStatus.FAIL, errorDetail);
    }

    /**
     * Sends a FAIL report that is tied to no particular request: it is marked ENGINE_REQUEST_NONE
     * and keyed by account id.
     */
    public static void processCommonError(ContentResolver resolver, long accountId, int errorDetail) {
        final Bundle data = new Bundle();
        data.putSerializable(EmailServiceStatus.SYNC_RESPONSE, EEmailEngineRequest.ENGINE_REQUEST_NONE);
        data.putLong(EmailServiceStatus.SYNC_ACCOUNT_ID, accountId);

        syncStatus(resolver, data, EmailServiceStatus.FAIL, errorDetail);
    }
}
