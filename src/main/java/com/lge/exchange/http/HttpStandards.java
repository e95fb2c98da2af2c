/*
 * Holds the shared constants of the HTTP layer in two nested holder classes. HttpConnOptions
 * carries sizes, ports and timeout values. HttpStatusCode carries HTTP status numbers along with
 * the result codes that the native callbacks and HttpResponseHandler exchange.
 */
package com.lge.exchange.http;

public class HttpStandards {

    /**
     * Inner (non-static) classes may declare these static final constants because they are
     * compile-time constants; callers reach them through the outer class name.
     */
    public class HttpConnOptions {

        public static final int HTTP_STACK_TIMEOUT = 60 * 1000;

        public static final int CONNECTION_TIMEOUT = 1000 * 20;

        /**
         * HttpUtils.isStandardPort treats this port as standard for http, and STANDARD_SSL_PORT as
         * standard for https and httpts.
         */
        public static final int STANDARD_PORT = 80;

        public static final int STANDARD_SSL_PORT = 443;

        /**
         * 512 * 1024 = 524,288 bytes: the amount HttpResponseHandler gathers before each dataCB
         * hand-off, and also the GZIPInputStream buffer size.
         */
        public static final int BUFFER_SIZE = 512 * 1024;

        /**
         * 16 * 1024 = 16,384 bytes: the most read from the response stream in one call.
         */
        public static final int CHUNK_SIZE = 1024 * 16;

        public static final int TIME_SLICE = 1000 * 20;

        public static final String SEND_REQUEST_TEMP_FINE_NAME = "SendRequestTemp";

        public static final int HTTP_STACK_DEFAULT_TIMEOUT = 90 * 1000;

        public static final int HTTP_STACK_MAX_TIMEOUT = 60 * 60 * 1000;
    }

    /**
     * Values -1, -2 and 0 each stand for several outcomes; -1 is both REQUEST_FAIL_GENERAL and
     * ATTACH_CANCEL, and -2 is both REQUEST_FAIL_CERT_ERROR and AUTH_FAIL. The meaning of a code
     * therefore depends on which call returned it.
     */
    public class HttpStatusCode {
        public static final int REQUEST_FAIL_GENERAL = -1;
        public static final int REQUEST_FAIL_CERT_ERROR = -2;
        public static final int REQUEST_FAIL_SSL_ERROR = -3;
        public static final int REQUEST_FAIL_SOCKET_EXCEPTION = -6;
        public static final int REQUEST_FAIL_UNKNOWN_HOST = -7;
        public static final int REQUEST_FAIL_CCMODE = -8;
        public static final int RECEIVE_SUCESS = 0;
        public static final int CERTIFICATION_SUCCESS = 0;
        public static final int CERTIFICATION_FAIL_UNKNOWN = -1;
        public static final int ATTACH_CANCEL = -1;
        public static final int AUTH_FAIL = -2;
        public static final int REQUEST_SUCCESS = 0;
        /**
         * Results of the native dataCB call; HttpResponseHandler aborts on 0 and 2 and carries on
         * for any other value.
         */
        public static final int MEMORY_SUCESS = 1;
        public static final int MEMORY_FULL_ERR = 2;
        public static final int MEMORY_FAIL_UNKOWN = 0;

        // HTTP Response
        public static final int HTTP_RESPONSE_SUCCESS = 200;

        public static final int HTTP_RESPONSE_ERROR_AUTEHTICATION_FAIL = 401;
        public static final int HTTP_RESPONSE_ERROR_FORBIDDEN = 403;
        /**
         * isProvisionError matches this code and 403, while isAuthError matches 401 and 403, so
         * 403 satisfies both.
         */
        public static final int HTTP_RESPONSE_NEED_PROVISIONING = 449;

        // Server Error
        public static final int HTTP_RESPONSE_SERVER_ERROR_CODE = 600;

        // Client Error
        public static final int CLIENT_ERROR_CERT = 609;
        public static final int REQUEST_FAIL_SSL_EXCEPTION = 613;

        public static final int CLIENT_ERROR_MEMORY_FULL = 602;

        public static final int CLIENT_ERROR_UNKNOWN_HOST = 611;
        public static final int CLIENT_ERROR_SOCKET_EXCEPTION = 612;
        public static final int HTTP_RESPONSE_SSL_ERROR_CCMOD = 613;

        public static final int MAX_RETRY_COUNT = 3;

        // HTTP Status
        public static final int HTTP_STATUS_CONNECTING = 2;
        public static final int HTTP_STATUS_SENDINGREQUEST = 3;
        public static final int HTTP_STATUS_REQUESTED = 4;
        public static final int HTTP_STATUS_RECEIVINGRESPONSE = 5;
        public static final int HTTP_STATUS_REDIRECTING = 6;
        public static final int HTTP_STATUS_CACHE_FILE_NAME = 7;
        /**
         * Status passed to progressCB with the running byte total, both during a chunked read and
         * at its end.
         */
        public static final int HTTP_STATUS_CHUNKED_CONTENT = 27;

    }

    public HttpStandards() {
        super();
    }

}
