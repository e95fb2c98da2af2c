/*
 * Shared constants for the email common layer: status bit flags, numbered codes, Android system
 * property names, account type strings, bundle keys and a calendar colour table. Every field of an
 * interface is implicitly public static final and every nested interface is implicitly static, so
 * the nested interfaces only group names and hold no state. Primitive and String constants are
 * compile-time constants that javac copies into each class that reads them, so changing a value
 * needs those classes rebuilt; the colour array is the only field computed at run time. Some
 * groups are independent bit flags and others are sequential codes written as bit expressions.
 */
package com.lge.emailcommon.data;

import android.graphics.Color;

public interface EmailConstants {

    int FLAG_NOT_SET = 0;
    int FLAG_SET = 1;
    int LIMIT_TO_COUNT = 5;
    int GLOBAL_SEARCH_KEYWORD_URI_INDX = 1;

    /**
     * Code point 1, a non-printing control character, so as a separator it does not clash with
     * printable address text.
     */
    char EMAIL_ADDRESS_DELIMITER = (char) 0x01;

    interface DeleteFromServerType {
        int Never = 0;
        int WhenIDeleteFromTrash = 1;
    }

    /**
     * Byte codes with INVALID_REQUEST at -1 and the real requests numbered 0 to 2, so no valid
     * request is negative.
     */
    interface FolderMangementEventType {
        byte INVALID_REQUEST = -1;
        byte CREATE_REQUEST = 0;
        byte DELETE_REQUEST = 1;
        byte UPDATE_REQUEST = 2;
    }

    /**
     * Each value equals the count in its name, from 0 to 1000; these are plain counts, not flags.
     */
    interface MaxMailCountType {
        int MAX_EMAIL_LIST_0 = 0;
        int MAX_EMAIL_LIST_20 = 20;
        int MAX_EMAIL_LIST_40 = 40;
        int MAX_EMAIL_LIST_60 = 60;
        int MAX_EMAIL_LIST_80 = 80;
        int MAX_EMAIL_LIST_100 = 100;
        int MAX_EMAIL_LIST_200 = 200;
        int MAX_EMAIL_LIST_500 = 500;
        int MAX_EMAIL_LIST_1000 = 1000;
    }

    interface SmtpSenderEncodingType {
        int CONTENT_TRANSFER_ENCODING_TYPE_BASE64 = 0;
        int CONTENT_TRANSFER_ENCODING_TYPE_8BIT = 1;
    }

    /**
     * Long-typed single-bit flags (1 and 2), so both can be set in one value and tested separately
     * with AND.
     */
    interface SyncMailType {
        long MESSAGE_STATUS_NEW_MAIL = 1;
        long MESSAGE_STATUS_INDEXING_REMOVED = 1 << 1;
    }

    /**
     * Single-bit flags 1, 2 and 4; NO_AUTH is the absence of every bit, so a mask test with it
     * always yields zero and it can only be checked by equality.
     */
    interface AuthenticationType {
        int AUTHENTICATION_TYPE_NO_AUTH = 0;
        int AUTHENTICATION_TYPE_SMTP_AUTH = 1;
        int AUTHENTICATION_TYPE_APOP = 1 << 1;
        int AUTHENTICATION_TYPE_EAS_PROVISIONING = 1 << 2;
    }

    /**
     * Names of Android system properties, not their values; by platform convention ro. keys are
     * read-only once set and persist. keys keep their value across reboots.
     */
    interface SysProperty {
        String TELEPHONY_DEFAULT_NETWORK = "ro.telephony.default_network";
        String TARGET_OPERATOR = "ro.vendor.lge.build.target_operator";
        String TARGET_COUNTRY = "ro.vendor.lge.build.target_country";
        String TARGET_REGION = "ro.vendor.lge.build.target_region";
        String PERSIST_SIM_OPERATOR = "persist.vendor.lge.sim.operator";
        String LGE_CAPP_CUPSS_ROOTDIR = "ro.vendor.lge.capp_cupss.rootdir";
        String LGE_PETNAME = "ro.boot.vendor.lge.petname";
        String LGE_SW_SHORT_VER = "ro.vendor.lge.swversion_short";
        String BUILD_CHARACTERISTICS = "ro.build.characteristics";
        String BUILD_TYPE = "ro.build.type";
        String GOOGLE_CLIENTIDBASE_AM = "ro.com.google.clientidbase.am";
        String GOOGLE_CLIENTIDBASE_MS = "ro.com.google.clientidbase.ms";
        String PERSIST_SERVICE_EMAIL_ENABLE = "persist.product.lge.service.email.enable";
        String PERSIST_CUSTOM_EMAIL_RINGTONE = "persist.product.lge.cust.emailringtone";

    }

    interface AccountType {
        String LGEMAIL_ACCOUNT_TYPE_OTHER = "com.lge.email.account";
        String LGEMAIL_ACCOUNT_TYPE_EAS = "com.android.exchange";
        String LGEMAIL_ACCOUNT_CALENDAR_AUTHORITY = "com.android.calendar";
        String LGEMAIL_ACCOUNT_TASK_AUTHORITY = "com.lge.task";
    }

    /**
     * Sequential codes 0 to 6 written as bit expressions, for example 1WEEK is 2|1 = 3 and 2MONTH
     * is 4|2 = 6; they are not independent flags, because 1WEEK carries the bits of both 1DAY and
     * 3DAY.
     */
    interface EmailRetrieveDate {

        int EMAIL_ACCOUNT_RETRIEVE_DATE_ALL = 0;
        int EMAIL_ACCOUNT_RETRIEVE_DATE_1DAY = 1;
        int EMAIL_ACCOUNT_RETRIEVE_DATE_3DAY = 1 << 1;
        int EMAIL_ACCOUNT_RETRIEVE_DATE_1WEEK = 1 << 1 | 1 << 0;
        int EMAIL_ACCOUNT_RETRIEVE_DATE_2WEEK = 1 << 2;
        int EMAIL_ACCOUNT_RETRIEVE_DATE_1MONTH = 1 << 2 | 1 << 0;
        int EMAIL_ACCOUNT_RETRIEVE_DATE_2MONTH = 1 << 2 | 1 << 1;
        /**
         * 255 lies outside the 0 to 6 range of the other choices, so it cannot collide with any of
         * them.
         */
        int EMAIL_ACCOUNT_RETRIEVE_DATE_INIT = 0xFF;
    }

    /**
     * Codes 0 to 7 in binary form, not combinable flags: NOPICTURE is 1|2 = 3 and
     * HEADER_BODY_INLINE is 4|2|1 = 7, so a bitwise test for HEADER_ONLY also matches 3, 5 and 7
     * and only equality tells the codes apart.
     */
    interface EmailRetrieveType {
        int EMAIL_RETRIEVE_TYPE_NONE = 0;
        int EMAIL_RETRIEVE_TYPE_HEADER_ONLY = 1 << 0;
        int EMAIL_RETRIEVE_TYPE_ALL = 1 << 1;
        int EMAIL_RETRIEVE_TYPE_NOPICTURE = 1 << 0 | 1 << 1;
        int EMAIL_RETRIEVE_TYPE_ACCOUNTSIZELIMIT = 1 << 2;
        int EMAIL_RETRIEVE_TYPE_HEADER_TRUNCATEDBODY = 1 << 2 | 1 << 0;
        int EMAIL_RETRIEVE_TYPE_HEADER_BODY = 1 << 2 | 1 << 1;
        int EMAIL_RETRIEVE_TYPE_HEADER_BODY_INLINE = 1 << 2 | 1 << 1 | 1 << 0;
    }

    /**
     * Unlike the neighbouring code groups, these are four separate bits that can be combined in
     * one mask.
     */
    interface BodyPart {

        int EMAIL_BODYPART_TYPE_NONE = 0;
        int EMAIL_BODYPART_TYPE_ATTACHCONTENT = 1 << 0;
        int EMAIL_BODYPART_TYPE_INLINECONTENT = 1 << 1;
        int EMAIL_BODYPART_TYPE_TEXTCONTENT = 1 << 2;
        int EMAIL_BODYPART_TYPE_MULTIPART = 1 << 3;
        /**
         * 8|4|2|1 = 15, every body part bit set, so AND-ing a mask with it keeps any combination
         * of the four types.
         */
        int EMAIL_BODYPART_TYPE_ALL = 1 << 3 | 1 << 2 | 1 << 1 | 1 << 0;
    }

    /**
     * Codes 0 to 4; UNKNOWN is 2|1 = 3, which carries the bits of both DOWNLOADING and DOWNLOADED,
     * so a mask test cannot separate it from those two.
     */
    interface AttachmentStatus {
        int ATTACHMENT_STATUS_PREPARE = 0;
        int ATTACHMENT_STATUS_DOWNLOADING = 1;
        int ATTACHMENT_STATUS_DOWNLOADED = 1 << 1;
        int ATTACHMENT_STATUS_UNKNOWN = 1 << 1 | 1 << 0;
        int ATTACHMENT_STATUS_COPYEND = 1 << 2;
    }

    /**
     * Sequential codes 0 to 27 with no gaps or repeats; they are distinct values, not bits to
     * combine.
     */
    interface WriteType {

        int WRITE_TYPE_NORMAL = 0;
        int WRITE_TYPE_REPLY = 1;
        int WRITE_TYPE_REPLYALL = 2;
        int WRITE_TYPE_FORWARD = 3;
        int WRITE_TYPE_DRAFT = 4;
        int WRITE_TYPE_OUTBOX = 5;
        int WRITE_TYPE_RESEND = 6;
        int WRITE_TYPE_WRITE_FROM_OUTER_APP = 7;
        int WRITE_TYPE_SMART_FORWARD = 8;
        int WRITE_TYPE_MEETING_RESP_ACCEPT = 9;
        int WRITE_TYPE_MEETING_RESP_MAYBE = 10;
        int WRITE_TYPE_MEETING_RESP_DECLINE = 11;
        int WRITE_TYPE_MEETING_RESP_PROPOSE_NEW_TIME = 12;
        int WRITE_TYPE_MEETING_RESP_PROPOSE_NEW_TIME_FROM_OUTER_APP = 13;
        int WRITE_TYPE_SMART_FORWARD_FROM_OUTER_APP = 14;
        int WRITE_TYPE_SMART_REPLY = 15;
        int WRITE_TYPE_SMART_REPLYALL = 16;
        int WRITE_TYPE_SMART_REPLY_FROM_OUTER_APP = 17;
        int WRITE_TYPE_SMART_REPLYALL_FROM_OUTER_APP = 18;
        int WRITE_TYPE_QUICK_REPLY_DOC = 19;
        int WRITE_TYPE_QUICK_REPLYALL_DOC = 20;
        int WRITE_TYPE_MEETING_RESP_ACCEPT_FROM_OUTER_APP = 21;
        int WRITE_TYPE_MEETING_RESP_MAYBE_FROM_OUTER_APP = 22;
        int WRITE_TYPE_MEETING_RESP_DECLINE_FROM_OUTER_APP = 23;
        int WRITE_TYPE_SERVER_DRAFT = 24;
        int WRITE_TYPE_SERVER_DRAFT_WITH_ATTACHMENT = 25;
        int WRITE_TYPE_FORWARD_FROM_INTERNAL_SERVER_ERROR = 26;
        int WRITE_TYPE_FORWARD_FROM_OUTER_APP = 27;
    }

    /**
     * Values 1, 3 and 5 with 0 for not present; LAST is 6, one above LOW.
     */
    interface MsgPriority {
        int MSG_PRIORITY_NOT_PRESENT = 0;
        int MSG_PRIORITY_HIGH = 1;
        int MSG_PRIORITY_NORMAL = 3;
        int MSG_PRIORITY_LOW = 5;
        int MSG_PRIORITY_LAST = 6;
    }

    /**
     * Compile-time constants set to true, so javac can drop branches guarded by their negation in
     * the classes that read them; changing one takes a rebuild of those classes.
     */
    interface SupportFeature {
        boolean SUPPORT_DRAFTS_UPSYNC = true;
        boolean SUPPORT_8BITMIME = true;
    }

    /**
     * Twenty-five colours, each parsed from a #RRGGBB string into an opaque ARGB int by
     * Color.parseColor when the interface is first initialised; a malformed string would throw
     * IllegalArgumentException during that initialisation.
     */
    int[] CALENDAR_COLOR_ARR = {Color.parseColor("#d7e000"), Color.parseColor("#067100"),
            Color.parseColor("#00a0c2"), Color.parseColor("#5b6770"), Color.parseColor("#4baaff"), Color.parseColor("#0036d8"),
            Color.parseColor("#8501bb"), Color.parseColor("#db80ff"), Color.parseColor("#d4008d"), Color.parseColor("#a0a0a0"),
            Color.parseColor("#af7d4b"), Color.parseColor("#d20111"), Color.parseColor("#ff7d7d"), Color.parseColor("#ff4f00"),
            Color.parseColor("#ffe700"), Color.parseColor("#aeb900"), Color.parseColor("#038961"), Color.parseColor("#2670ec"),
            Color.parseColor("#431cca"), Color.parseColor("#b041dd"), Color.parseColor("#d840c6"), Color.parseColor("#c13f2e"),
            Color.parseColor("#e93f47"), Color.parseColor("#ff663f"), Color.parseColor("#ff9b00")
    };

    /**
     * Key strings for Bundle entries; writer and reader must use the same constant for a value to
     * be found.
     */
    interface BundleKey {
        String BUNDLE_KEY_MESSAGE_ID = "message_id";
        String BUNDLE_KEY_STATUS = "status";
        String BUNDLE_KEY_TOTAL = "total";
        String BUNDLE_KEY_END_INDEX = "endindex";
    }

    /**
     * Sequential codes 0 to 5, each naming one whole combination of S/MIME signing and encryption,
     * so they are not combined with OR.
     */
    interface Smime {
        int SMIME_NONE = 0;
        int SMIME_SIGNED_DATA = 1;
        int SMIME_SIGNED_ENVELOPED_DATA = 2;
        int SMIME_ENCRYPTED_DATA = 3;
        int SMIME_SIGNED_ENCRYPTED_DATA = 4;
        int SMIME_SIGNED_ENVELOPED_ENCRYPTED_DATA = 5;
    }

    /**
     * Codes 0 to 7 in binary form, not flags: REPLY is 2|1 = 3 and COUNTER is 4|2|1 = 7, so (REPLY
     * & REQUEST) is nonzero and only equality tells the codes apart.
     */
    interface MeetingRequest {
        int MEETING_REQUEST_NONE = 0;
        int MEETING_REQUEST_REQUEST = 1;
        int MEETING_REQUEST_CANCEL = 1 << 1;
        int MEETING_REQUEST_REPLY = 1 << 1 | 1 << 0;
        int MEETING_REQUEST_ACCEPT = 1 << 2;
        int MEETING_REQUEST_TENTATIVE = 1 << 2 | 1 << 0;
        int MEETING_REQUEST_DECLINE = 1 << 2 | 1 << 1;
        int MEETING_REQUEST_COUNTER = 1 << 2 | 1 << 1 | 1 << 0;
    }

    /**
     * Flags for one int status word, each on its own bit with no overlaps; DELETED (0x4000) falls
     * between FORWARD and DRAFT numerically although listed later. The NOT_ and CLEAR values are
     * bitwise complements of flags, so AND-ing a status with one clears just those bits and keeps
     * the rest.
     */
    interface MessageStatus {
        int MESSAGE_STATUS_READ = 0x00000001;
        /**
         * Equals ~MESSAGE_STATUS_READ; for example status 0x11 & 0xFFFFFFFE gives 0x10, dropping
         * the read bit and keeping the attachment bit.
         */
        int MESSAGE_STATUS_NOT_READ = 0xFFFFFFFE;
        int MESSAGE_STATUS_PROTECT = 0x00000002;
        int MESSAGE_STATUS_NOT_PROTECT = 0xFFFFFFFD;
        int MESSAGE_STATUS_DRM = 0x00000004;
        int MESSAGE_STATUS_NOT_DRM = 0xFFFFFFFB;
        int MESSAGE_STATUS_NOTESYNC_MESSAGE = 0x00000008;
        int MESSAGE_STATUS_ATTACH = 0x00000010;
        int MESSAGE_STATUS_NOT_ATTACH = 0xFFFFFFEF;
        int MESSAGE_STATUS_IRM = 0x00000020;
        int MESSAGE_STATUS_IRM_EXPIRED = 0x00000040;
        int MESSAGE_STATUS_REMOVED_FROM_SERVER = 0x00000080;
        int MESSAGE_STATUS_EAS_SMS_MESSAGE = 0x00000100;
        int MESSAGE_STATUS_EAS_DOWNLOAD_FOR_MIME = 0x00000200;
        int MESSAGE_STATUS_OPTION_READ_REPORT = 0x00000400;
        int MESSAGE_STATUS_OPTION_DELIVERY_REPORT = 0x00000800;
        int MESSAGE_STATUS_REPLY = 0x00001000;
        int MESSAGE_STATUS_FORWARD = 0x00002000;
        int MESSAGE_STATUS_DRAFT = 0x00008000;
        int MESSAGE_STATUS_BODY_SIZEOVER = 0x00010000;
        int MESSAGE_STATUS_ANSWERRED = 0x00020000;
        int MESSAGE_STATUS_DELETED = 0x00004000;
        int MESSAGE_STATUS_DUPLICATED_UID = 0x00040000;
        int MESSAGE_STATUS_INVALID_SMIME = 0x00100000;
        int MESSAGE_STATUS_VALID_SMIME = 0x00080000;
        int MESSAGE_STATUS_SMIME_PART_COMPLETE = 0x00200000;
        int MESSAGE_STATUS_FLAG_COMPLETE = 0x00400000;
        int MESSAGE_STATUS_FLAG_ACTIVE = 0x00800000;
        int MESSAGE_STATUS_FLAG_STARRED = 0x01000000;
        /**
         * Equals ~(FLAG_COMPLETE | FLAG_ACTIVE) = ~0x00C00000, so one AND clears both of those
         * bits while FLAG_STARRED at 0x01000000 is kept.
         */
        int MESSAGE_STATUS_FLAG_CLEAR = 0xFF3FFFFF;
        /**
         * Equals ~FLAG_STARRED, so AND-ing clears only bit 24.
         */
        int MESSAGE_STATUS_STARRED_CLEAR = 0xFEFFFFFF;
        int MESSAGE_STATUS_SENT_8BITMESSAGE = 0x02000000;
    }
}
