/*
 * Defines the string keys that name a cancel request's kind, its target identifiers and its
 * protocol, and the CancelType values that say which operation to cancel. The id and address keys
 * use the same texts that RequestKeyGenerator reads from a response Bundle.
 */
package com.lge.emailcommon.data;

public class CancelOperation {
    public static final String CANCEL_REQUEST = "cancel_request";
    public static final String CANCEL_TYPE = "cancel_type";
    public static final String ACCOUNT_ID = "account_id";
    public static final String MESSAGE_ID = "message_id";
    public static final String ATTACHMENT_ID = "attachment_id";
    public static final String EMAIL_ADDRESS = "email_address";
    public static final String BOX_ID = "box_id";
    public static final String PROTOCOL = "protocol";

    public enum CancelType {
        REQUEST_MAIL_SEND_CANCEL("REQUEST_MAIL_SEND_CANCEL"),
        REQUEST_ATTACHMENT_DOWNLOAD_CANCEL("REQUEST_ATTACHMENT_DOWNLOAD_CANCEL"),
        REQUEST_MAIL_FULLSYNC_CANCEL("REQUEST_MAIL_FULLSYNC_CANCEL"),
        REQUEST_SET_OUT_OF_OFFICE_CANCEL("REQUEST_SET_OUT_OF_OFFICE_CANCEL"),
        REQUEST_GET_OUT_OF_OFFICE_CANCEL("REQUEST_GET_OUT_OF_OFFICE_CANCEL"),
        REQUEST_VALIDATE_CANCEL("REQUEST_VALIDATE_CANCEL"),
        REQUEST_AUTO_DISCOVERY_CANCEL("REQUEST_AUTO_DISCOVERY_CANCEL"),
        REQUEST_MAIL_SEARCH_CANCEL("REQUEST_MAIL_SEARCH_CANCEL"),
        REQUEST_IRM_PERMISSION_LIST_CANCEL("REQUEST_IRM_PERMISSION_LIST_CANCEL");

        /**
         * Each detail string is identical to its constant's name, so getDetail() returns the same
         * text as name().
         */
        final String detail;

        private CancelType(String detail) {
            this.detail = detail;
        }

        public String getDetail() {
            return detail;
        }
    }
}
