/*
 * Shared constants naming provider query paths, call methods, columns and search parameters, plus
 * integer codes for attachment type, state and destination and for sync results. None of it holds
 * logic, but code on both sides of the provider must use the same values, so changing any of them
 * changes that contract.
 */
package com.lge.android.emailcommon.provider;

public class UIProvider {
    public final static String AUTHORITY = "com.android.mail.providers";

    public static final String QUERY_LOAD_MORE = "uiloadMore";

    public static final String QUERY_UISEARCH ="uisearch";

    public static final String QUERY_SYNC_MESSAGE_BODY ="syncBody";

    public static final String QUERY_SYNC_FOLDERLIST ="syncFolderList";

    /**
     * Unlike the other query names, this one is neither final nor a compile-time constant, so any
     * code may reassign it and every later reader sees the new value.
     */
    public static String sQUERY_UIREFRESH ="uiRefresh";

    /**
     * Fields declared in an interface are implicitly public, static and final, so these behave
     * like the class constants around them.
     */
    public interface EasAuthCallbackMethods {

        String DECRYPT_KEY = "decrypt_key";
        String ENCRYPT_KEY = "encrypt_key";
        String GET_ACCESS_TOKEN = "get_accesstoken";
    }

    public static final class MessageOperations {
        public static final String RESPOND_COLUMN = "respond";
    }

    public static final class MessageColumns {
        /**
         * URI of the message.
         */
        public static final String URI = "messageUri";
    }

    public static final class SearchQueryParameters {
        public static final String SEARCH_CATEGORY = "searchcategory";
        public static final String QUERY = "query";
    }

    public static final class AttachmentType {

        public static final int NONE = 0;
        public static final int STANDARD = 1;
        public static final int INLINE_CURRENT_MESSAGE = 2;
    }

    public static final class AttachmentState {
        public static final int NOT_SAVED = 0;
        public static final int FAILED = 1;
        public static final int DOWNLOADING = 2;
        public static final int SAVED = 3;
    }

    public static final class AttachmentDestination {
        public static final int CACHE = 0;
    }

    public static final class AttachmentColumns {
        public static final String STATE = "state";
        public static final String DESTINATION = "destination";
    }

    /**
     * Success is -1, so it cannot collide with the positive error codes shown here, which are not
     * contiguous.
     */
    public static final class LastSyncResult {

        public static final int SUCCESS = -1;
        public static final int CONNECTION_ERROR = 1;
        public static final int STORAGE_ERROR = 37;
    }

    public static final class AccountCallMethods {
        public static final String SET_CURRENT_ACCOUNT = "set_current_account";
        public static final String SAVE_MESSAGE = "save_message";
        public static final String SEND_MESSAGE = "send_message";
        public static final String STATUS_CHANGE_MESSAGE = "status_change_message";
        public static final String MOVE_MESSAGE = "move_message";
        public static final String DELETE_MESSAGE = "delete_message";
    }
}
