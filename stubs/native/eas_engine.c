/*
 * Stand-in for the native ActiveSync engine (libWbxmlParser, libExchangeActiveSync, libEASInterface),
 * which is not rebuilt here. The build compiles this one file into all three libraries. It provides
 * only the natives of com.lge.exchange.jni.NativeMethodCaller that the Java code calls:
 *  - struct accessors: a mutex-guarded table from handle (never 0 or negative) to a record of number
 *    slots and copied strings; new_* allocates, *_set stores, *_get reads back, delete_* frees and
 *    ignores unknown handles. pvCmd and pstEASOOFData are kept as numbers and never dereferenced.
 *  - logging and memory-tool switches: kept as given; getPkgLogSetting returns the packet-log mode
 *    and getMemLeakReport the memory-tool level given.
 *  - requestEASService: returns at once. A REQUEST_EAS_SVC request is read from its record (which
 *    the engine owns and frees) and handled on a native thread attached to the JVM: one HTTP round
 *    trip through the project's own stack (HttpAdapt.sendRequest, with host, port, flags and login
 *    from JavaMethodCaller.getHostAuth and the device id from getDeviceId; a send posts the MIME file
 *    the app wrote for the message); a cancel code cancels the
 *    request in flight (HttpAdapt.cancelRequest) and answers it CANCELED_ERROR; a code with no server
 *    command completes locally. Other event types need no answer.
 *  - HTTP callbacks: stopCB answers the request once, from the HTTP thread, through
 *    CommonAdapt.procRespData with a response record whose code is mapped from the HTTP status;
 *    destroyCB without a stopCB answers NETWORK_ERROR (CANCELED_ERROR when cancelled).
 * The engine writes a trace line per event to logcat (android.util.Log, tag "EasEngine").
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define NATIVE(T, name) JNIEXPORT T JNICALL Java_com_lge_exchange_jni_NativeMethodCaller_##name

/* ---------------------------------------------------------------- handle table */

enum { K_REQ = 1, K_OOF, K_ITEMOP, K_RESP, K_CTX };
#define NSLOT 24
#define NBUCKET 256

typedef struct rec {
    jlong handle;
    int kind;
    jlong num[NSLOT];
    char *str[NSLOT];
    struct rec *next;
} rec;

static pthread_mutex_t g_mu = PTHREAD_MUTEX_INITIALIZER;
static rec *g_bucket[NBUCKET];
static jlong g_next_handle = 1;

/* Caller holds g_mu. */
static rec *find(jlong h, int kind) {
    if (h <= 0) return NULL;
    for (rec *r = g_bucket[h % NBUCKET]; r; r = r->next)
        if (r->handle == h) return (kind == 0 || r->kind == kind) ? r : NULL;
    return NULL;
}

static jlong rec_new(int kind) {
    rec *r = calloc(1, sizeof(rec));
    if (!r) return 0;
    pthread_mutex_lock(&g_mu);
    r->handle = g_next_handle++;
    r->kind = kind;
    r->next = g_bucket[r->handle % NBUCKET];
    g_bucket[r->handle % NBUCKET] = r;
    pthread_mutex_unlock(&g_mu);
    return r->handle;
}

static void rec_delete(jlong h, int kind) {
    if (h <= 0) return;
    pthread_mutex_lock(&g_mu);
    for (rec **p = &g_bucket[h % NBUCKET]; *p; p = &(*p)->next) {
        rec *r = *p;
        if (r->handle == h && (kind == 0 || r->kind == kind)) {
            *p = r->next;
            for (int i = 0; i < NSLOT; i++) free(r->str[i]);
            free(r);
            break;
        }
    }
    pthread_mutex_unlock(&g_mu);
}

static void set_num(jlong h, int kind, int slot, jlong v) {
    pthread_mutex_lock(&g_mu);
    rec *r = find(h, kind);
    if (r) r->num[slot] = v;
    pthread_mutex_unlock(&g_mu);
}

static jlong get_num(jlong h, int kind, int slot) {
    pthread_mutex_lock(&g_mu);
    rec *r = find(h, kind);
    jlong v = r ? r->num[slot] : 0;
    pthread_mutex_unlock(&g_mu);
    return v;
}

/* Stores a copy of the Java string (null clears the slot). */
static void set_str(JNIEnv *env, jlong h, int kind, int slot, jstring s) {
    char *copy = NULL;
    if (s) {
        const char *c = (*env)->GetStringUTFChars(env, s, NULL);
        if (!c) return;
        copy = strdup(c);
        (*env)->ReleaseStringUTFChars(env, s, c);
    }
    pthread_mutex_lock(&g_mu);
    rec *r = find(h, kind);
    if (r) {
        free(r->str[slot]);
        r->str[slot] = copy;
        copy = NULL;
    }
    pthread_mutex_unlock(&g_mu);
    free(copy);
}

static jstring get_str(JNIEnv *env, jlong h, int kind, int slot) {
    char *copy = NULL;
    pthread_mutex_lock(&g_mu);
    rec *r = find(h, kind);
    if (r && r->str[slot]) copy = strdup(r->str[slot]);
    pthread_mutex_unlock(&g_mu);
    if (!copy) return NULL;
    jstring s = (*env)->NewStringUTF(env, copy);
    free(copy);
    return s;
}

/* ---------------------------------------------------------------- record slots */

/* stEASRequestData_t: numbers */
enum { RQ_REQ_ID, RQ_REQ_CODE, RQ_ACCOUNT, RQ_CANCEL_REQ_ID, RQ_TIMER_ID, RQ_MEETING_RESP, RQ_SMS,
       RQ_IRM, RQ_PV_CMD, RQ_OOF, RQ_ATTACH_ID, RQ_ATTACH_SIZE, RQ_SERVER_ID_LEN, RQ_ORI_COLL_LEN,
       RQ_ORI_SRV_LEN, RQ_ORI_LONG_LEN, RQ_FILE_PATH_LEN, RQ_FILE_NAME_LEN, RQ_FOLDER_TYPE_LEN,
       RQ_DISPLAY_NAME_LEN, RQ_SEARCH_LEN, RQ_PARENT_LEN, RQ_POLICY_KEY_LEN, RQ_RECOVERY_PW_LEN };
/* stEASRequestData_t: strings */
enum { RS_SERVER_ID, RS_ORI_COLL, RS_ORI_SRV, RS_ORI_LONG, RS_FILE_PATH, RS_FILE_NAME, RS_FOLDER_TYPE,
       RS_DISPLAY_NAME, RS_SEARCH, RS_PARENT, RS_POLICY_KEY, RS_RECOVERY_PW, RS_IRM_TEMPLATE };
/* stEASRequestOOFData_t */
enum { OQ_ACTIVATE, OQ_INTERNAL_ON, OQ_EXT_KNOWN_ON, OQ_EXT_UNKNOWN_ON, OQ_START_LEN, OQ_END_LEN,
       OQ_INTERNAL_LEN, OQ_EXT_KNOWN_LEN, OQ_EXT_UNKNOWN_LEN, OQ_INTERNAL_BODY, OQ_EXT_KNOWN_BODY,
       OQ_EXT_UNKNOWN_BODY, OQ_RETRIEVE_BODY };
enum { OS_START, OS_END, OS_INTERNAL, OS_EXT_KNOWN, OS_EXT_UNKNOWN };
/* stItemOpList_t: the latest values of each kind of entry, and the number of fetch entries */
enum { IQ_FETCHES, IQ_TRUNCATION, IQ_DEEP, IQ_RANGE_START, IQ_RANGE_END, IQ_ITEM_ID, IQ_OPEN_BY,
       IQ_CERT_COUNT, IQ_AMBIGUOUS_COUNT, IQ_CERT_TYPE };
enum { IS_STORE, IS_FILE_REF, IS_SERVER_ID, IS_FILE_NAME, IS_LONG_ID, IS_LINK_ID, IS_MIME, IS_COLLECTION,
       IS_S_STORE, IS_S_CLASS, IS_S_GT, IS_S_LT, IS_S_QUERY, IS_S_PARENT, IS_IRM_LINK, IS_IRM_FOLDER,
       IS_RR_MAILS, IS_RR_START, IS_RR_END };
/* stEASResponseData_t */
enum { RP_REQ_CODE, RP_RESP_CODE, RP_ACCOUNT, RP_COMMON_DATA };
enum { RPS_COLLECTION };
/* HTTP context of a request in flight (the userMem given to sendRequest) */
enum { CX_REQ_ID, CX_REQ_CODE, CX_ACCOUNT, CX_ANSWERED, CX_CANCELLED, CX_RECEIVED };

/* ---------------------------------------------------------------- codes */

enum { EVT_START_EAS = 1, EVT_TERMINATE_EAS = 2, EVT_REQUEST_EAS_SVC = 3 };
static const char *EVENT_NAMES[] = { "NONE", "START_EAS", "TERMINATE_EAS", "REQUEST_EAS_SVC",
    "NW_NO_SERVICE", "NW_FULL_SERVICE", "HTTP", "CALL_ACTIVATE", "CALL_DEACTIVATE",
    "BGDATA_RESTRICTED", "BGDATA_ENABLED" };

enum { RESP_SESSION_SUCCESSFUL = 1, RESP_SESSION_FAIL = 2, RESP_INSUFFICIENT_STORAGE = 7,
       RESP_NETWORK_ERROR = 16, RESP_AUTH_FAIL = 17, RESP_URI_NOT_FOUND = 18, RESP_SERVER_IS_BUSY = 22,
       RESP_INTERNAL_SERVER_ERROR = 23, RESP_PROVISION_NEEDED = 30, RESP_CLIENT_CERT_ERROR = 54,
       RESP_CANCELED_ERROR = 59, RESP_UNKNOWN_HOST = 62, RESP_SOCKET_EXCEPTION = 63,
       RESP_SSL_ERROR_CCMODE = 65 };

/* The ActiveSync command of an EASRequestCode; NULL for codes that need no server command. */
static const char *command_for(int code) {
    switch (code) {
    case 2: case 7: return "FolderSync";                       /* INITIALSYNC, FOLDERSYNC */
    case 3: case 4: case 5: case 6:                             /* FULLSYNC_* */
    case 60: case 61: case 62: case 63: return "Sync";         /* UPSYNC_* */
    case 11: case 12: case 14: return "SendMail";               /* SENDMAIL, REPLY, FORWARD */
    case 13: return "SmartReply";
    case 15: return "SmartForward";
    case 16: return "MeetingResponse";
    case 17: case 18: case 44: case 45: case 46: case 47: case 50: case 53: return "ItemOperations";
    case 19: return "MoveItems";
    case 20: case 21: return "Search";
    case 23: return "ResolveRecipients";
    case 24: return "ValidateCert";
    case 27: return "Ping";
    case 28: case 37: return "Provision";                      /* START_PROVISION, PROVISION_COMPLETE */
    case 8: return "FolderCreate";
    case 9: return "FolderDelete";
    case 10: return "FolderUpdate";
    case 39: case 40: case 41: case 52: case 56: case 59: return "Settings";
    default: return NULL;
    }
}

/* SEARCH_EMAIL_CANCEL, MSG_CANCEL, MSG_ATTACH_CANCEL, SYNC_CANCEL, CANCEL_SET_OOF, CANCEL_GET_OOF, FETCH_CANCEL */
static int is_cancel(int code) {
    return code == 22 || code == 25 || code == 26 || code == 29 || code == 42 || code == 43 || code == 48;
}

static int code_for_status(int status) {
    switch (status) {
    case 200: return RESP_SESSION_SUCCESSFUL;
    case 401: case 403: return RESP_AUTH_FAIL;
    case 449: return RESP_PROVISION_NEEDED;
    case 404: return RESP_URI_NOT_FOUND;
    case 500: return RESP_INTERNAL_SERVER_ERROR;
    case 503: return RESP_SERVER_IS_BUSY;
    case 611: return RESP_UNKNOWN_HOST;
    case 612: return RESP_SOCKET_EXCEPTION;
    case 613: return RESP_SSL_ERROR_CCMODE;
    case 609: return RESP_CLIENT_CERT_ERROR;
    case 602: return RESP_INSUFFICIENT_STORAGE;
    default: return RESP_NETWORK_ERROR;
    }
}

/* EasVersion.SUPPORTED_PROTOCOL_VERSIONS, indexed by the account's protocolVersion. */
static const char *PROTOCOL_VERSIONS[] = { "2.5", "12.0", "12.1", "14.0", "14.1", "16.0", "16.1" };

/* ---------------------------------------------------------------- Java side */

static JavaVM *g_vm;
static int g_ready;
static jobject g_loader;        /* context class loader of the thread that first called in */
static jclass g_http_adapt, g_common_adapt, g_log, g_thread;
static jmethodID m_http_instance, m_send_request, m_cancel_request, m_common_instance, m_proc_resp,
    m_log_i, m_current_thread, m_get_loader, m_set_loader, m_get_host_auth, m_get_device_id, m_get_account,
    m_get_app_dir;

static int log_on, pkg_log, pkg_limit, email_content, mem_tool;

static int check(JNIEnv *env) {
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
        return 0;
    }
    return 1;
}

static void trace(JNIEnv *env, const char *fmt, ...) __attribute__((format(printf, 2, 3)));
static void trace(JNIEnv *env, const char *fmt, ...) {
    char buf[1024];
    va_list ap;
    va_start(ap, fmt);
    vsnprintf(buf, sizeof buf, fmt, ap);
    va_end(ap);
    if (!g_log) return;
    jstring tag = (*env)->NewStringUTF(env, "EasEngine");
    jstring msg = (*env)->NewStringUTF(env, buf);
    (*env)->CallStaticIntMethod(env, g_log, m_log_i, tag, msg);
    check(env);
    (*env)->DeleteLocalRef(env, tag);
    (*env)->DeleteLocalRef(env, msg);
}

static jclass global_class(JNIEnv *env, const char *name) {
    jclass c = (*env)->FindClass(env, name);
    if (!c) return NULL;
    jclass g = (*env)->NewGlobalRef(env, c);
    (*env)->DeleteLocalRef(env, c);
    return g;
}

/* Runs on the thread of a native call from Java, where FindClass sees the application's classes. */
static int init_java(JNIEnv *env, jobject key) {
    pthread_mutex_lock(&g_mu);
    int ready = g_ready;
    pthread_mutex_unlock(&g_mu);
    if (!ready) {
        if (!g_vm) (*env)->GetJavaVM(env, &g_vm);
        g_http_adapt = global_class(env, "com/lge/exchange/jni/HttpAdapt");
        g_common_adapt = global_class(env, "com/lge/exchange/jni/CommonAdapt");
        g_log = global_class(env, "android/util/Log");
        g_thread = global_class(env, "java/lang/Thread");
        if (!g_http_adapt || !g_common_adapt || !g_log || !g_thread) { check(env); return 0; }
        m_http_instance = (*env)->GetStaticMethodID(env, g_http_adapt, "getInstance", "()Lcom/lge/exchange/jni/HttpAdapt;");
        m_send_request = (*env)->GetMethodID(env, g_http_adapt, "sendRequest", "(IILjava/lang/String;Ljava/lang/String;[BIIIJI)V");
        m_cancel_request = (*env)->GetMethodID(env, g_http_adapt, "cancelRequest", "(I)Z");
        m_common_instance = (*env)->GetStaticMethodID(env, g_common_adapt, "getInstance", "()Lcom/lge/exchange/jni/CommonAdapt;");
        m_proc_resp = (*env)->GetMethodID(env, g_common_adapt, "procRespData", "(IJ)V");
        m_log_i = (*env)->GetStaticMethodID(env, g_log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
        m_current_thread = (*env)->GetStaticMethodID(env, g_thread, "currentThread", "()Ljava/lang/Thread;");
        m_get_loader = (*env)->GetMethodID(env, g_thread, "getContextClassLoader", "()Ljava/lang/ClassLoader;");
        m_set_loader = (*env)->GetMethodID(env, g_thread, "setContextClassLoader", "(Ljava/lang/ClassLoader;)V");
        if (!check(env)) return 0;
        jobject t = (*env)->CallStaticObjectMethod(env, g_thread, m_current_thread);
        jobject l = (*env)->CallObjectMethod(env, t, m_get_loader);
        if (l) g_loader = (*env)->NewGlobalRef(env, l);
        pthread_mutex_lock(&g_mu);
        g_ready = 1;
        pthread_mutex_unlock(&g_mu);
    }
    if (key && !m_get_host_auth) {
        jclass kc = (*env)->GetObjectClass(env, key);
        m_get_host_auth = (*env)->GetMethodID(env, kc, "getHostAuth", "(I)Lcom/lge/exchange/db/adapt/email/EasHostAuth;");
        m_get_device_id = (*env)->GetMethodID(env, kc, "getDeviceId", "()Ljava/lang/String;");
        m_get_account = (*env)->GetMethodID(env, kc, "getAccount", "(I)Lcom/lge/exchange/db/adapt/email/EasAccount;");
        m_get_app_dir = (*env)->GetMethodID(env, kc, "getApplicationDir", "()Ljava/lang/String;");
        (*env)->DeleteLocalRef(env, kc);
        if (!check(env)) {
            m_get_host_auth = NULL;
            return 0;
        }
    }
    return 1;
}

/* Answers a request through CommonAdapt.procRespData with a response record, freed afterwards. */
static void answer(JNIEnv *env, int req_id, int req_code, int account, int resp_code) {
    jlong resp = rec_new(K_RESP);
    set_num(resp, K_RESP, RP_REQ_CODE, req_code);
    set_num(resp, K_RESP, RP_RESP_CODE, resp_code);
    set_num(resp, K_RESP, RP_ACCOUNT, account);
    set_num(resp, K_RESP, RP_COMMON_DATA, 0);
    trace(env, "answer reqId=%d reqCode=%d account=%d respCode=%d", req_id, req_code, account, resp_code);
    jobject common = (*env)->CallStaticObjectMethod(env, g_common_adapt, m_common_instance);
    if (check(env) && common) {
        (*env)->CallVoidMethod(env, common, m_proc_resp, (jint) req_id, resp);
        check(env);
        (*env)->DeleteLocalRef(env, common);
    }
    rec_delete(resp, K_RESP);
}

static char *get_string_field(JNIEnv *env, jobject obj, jclass c, const char *name) {
    jfieldID f = (*env)->GetFieldID(env, c, name, "Ljava/lang/String;");
    if (!check(env) || !f) return NULL;
    jstring s = (*env)->GetObjectField(env, obj, f);
    if (!s) return NULL;
    const char *u = (*env)->GetStringUTFChars(env, s, NULL);
    char *copy = u ? strdup(u) : NULL;
    if (u) (*env)->ReleaseStringUTFChars(env, s, u);
    (*env)->DeleteLocalRef(env, s);
    return copy;
}

static int get_int_field(JNIEnv *env, jobject obj, const char *name, int dflt) {
    if (!obj) return dflt;
    jclass c = (*env)->GetObjectClass(env, obj);
    jfieldID f = (*env)->GetFieldID(env, c, name, "I");
    int v = (check(env) && f) ? (*env)->GetIntField(env, obj, f) : dflt;
    (*env)->DeleteLocalRef(env, c);
    return v;
}

static void url_encode(const char *in, char *out, size_t n) {
    static const char *hex = "0123456789ABCDEF";
    size_t o = 0;
    for (const unsigned char *p = (const unsigned char *) (in ? in : ""); *p && o + 4 < n; p++) {
        if ((*p >= 'a' && *p <= 'z') || (*p >= 'A' && *p <= 'Z') || (*p >= '0' && *p <= '9')
                || strchr("-._~@", *p)) {
            out[o++] = *p;
        } else {
            out[o++] = '%';
            out[o++] = hex[*p >> 4];
            out[o++] = hex[*p & 15];
        }
    }
    out[o] = 0;
}

static void base64(const char *in, char *out, size_t n) {
    static const char *b = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    size_t len = strlen(in), o = 0;
    for (size_t i = 0; i < len && o + 5 < n; i += 3) {
        unsigned v = (unsigned char) in[i] << 16;
        if (i + 1 < len) v |= (unsigned char) in[i + 1] << 8;
        if (i + 2 < len) v |= (unsigned char) in[i + 2];
        out[o++] = b[(v >> 18) & 63];
        out[o++] = b[(v >> 12) & 63];
        out[o++] = i + 1 < len ? b[(v >> 6) & 63] : '=';
        out[o++] = i + 2 < len ? b[v & 63] : '=';
    }
    out[o] = 0;
}

/* A request taken by the engine; key is a global reference to the JavaMethodCaller it came with,
   server_id the request's pcServerId (for a send, the id of the message). */
typedef struct job { int req_id, req_code, account, cancel_req_id; jobject key; char server_id[128]; } job;

/* A send posts the MIME file the app wrote for the message (appDir/sendTempFile_<id>): it becomes
   appDir/SendRequestTemp<reqId>, the file the HTTP layer posts and then deletes. 1 if moved. */
static int take_send_file(JNIEnv *env, const job *j) {
    jstring jdir = (*env)->CallObjectMethod(env, j->key, m_get_app_dir);
    if (!check(env) || !jdir) return 0;
    const char *dir = (*env)->GetStringUTFChars(env, jdir, NULL);
    if (!dir) return 0;
    char from[1024], to[1024];
    snprintf(from, sizeof from, "%ssendTempFile_%s", dir, j->server_id);
    snprintf(to, sizeof to, "%sSendRequestTemp%d", dir, j->req_id);
    (*env)->ReleaseStringUTFChars(env, jdir, dir);
    return rename(from, to) == 0;
}

/* One HTTP round trip for the request; returns 0 when it could not be started. */
static int send_http(JNIEnv *env, const job *j, const char *cmd) {
    if (!j->key) return 0;
    jobject ha = (*env)->CallObjectMethod(env, j->key, m_get_host_auth, (jint) j->account);
    if (!check(env) || !ha) return 0;
    jclass hc = (*env)->GetObjectClass(env, ha);
    char *address = get_string_field(env, ha, hc, "address");
    char *login = get_string_field(env, ha, hc, "login");
    char *password = get_string_field(env, ha, hc, "password");
    char *token = get_string_field(env, ha, hc, "accessToken");
    int port = get_int_field(env, ha, "port", 0);
    int flags = get_int_field(env, ha, "flags", 0);
    jstring jdev = (*env)->CallObjectMethod(env, j->key, m_get_device_id);
    check(env);
    const char *dev = jdev ? (*env)->GetStringUTFChars(env, jdev, NULL) : NULL;
    jobject account = (*env)->CallObjectMethod(env, j->key, m_get_account, (jint) j->account);
    check(env);
    int version = get_int_field(env, account, "protocolVersion", 0);
    if (version < 0 || version >= (int) (sizeof PROTOCOL_VERSIONS / sizeof *PROTOCOL_VERSIONS)) version = 0;

    int started = 0;
    if (address && *address) {
        char user[512], url[2048], cred[1024], auth[1500], header[2048];
        url_encode(login, user, sizeof user);
        snprintf(url, sizeof url, "%s://%s:%d/Microsoft-Server-ActiveSync?Cmd=%s&User=%s&DeviceId=%s&DeviceType=Android",
                 (flags & 1) ? "https" : "http", address, port, cmd, user, dev ? dev : "");
        if ((!password || !*password) && token && *token) {
            snprintf(auth, sizeof auth, "Bearer %s", token);
        } else {
            snprintf(cred, sizeof cred, "%s:%s", login ? login : "", password ? password : "");
            strcpy(auth, "Basic ");
            base64(cred, auth + 6, sizeof auth - 6);
        }
        int as_file = (!strncmp(cmd, "Send", 4) || !strncmp(cmd, "Smart", 5)) && take_send_file(env, j);
        snprintf(header, sizeof header,
                 "Authorization: %s\r\nMS-ASProtocolVersion: %s\r\nContent-Type: %s",
                 auth, PROTOCOL_VERSIONS[version], as_file ? "message/rfc822" : "application/vnd.ms-sync.wbxml");

        jlong ctx = rec_new(K_CTX);
        set_num(ctx, K_CTX, CX_REQ_ID, j->req_id);
        set_num(ctx, K_CTX, CX_REQ_CODE, j->req_code);
        set_num(ctx, K_CTX, CX_ACCOUNT, j->account);
        trace(env, "reqId=%d Cmd=%s to %s:%d", j->req_id, cmd, address, port);
        jstring jurl = (*env)->NewStringUTF(env, url);
        jstring jheader = (*env)->NewStringUTF(env, header);
        jobject http = (*env)->CallStaticObjectMethod(env, g_http_adapt, m_http_instance);
        if (check(env) && http) {
            (*env)->CallVoidMethod(env, http, m_send_request, (jint) j->req_id, (jint) 1, jurl, jheader,
                                   (jbyteArray) NULL, (jint) 0, (jint) 0, (jint) as_file, ctx, (jint) j->account);
            started = check(env);
        }
        if (!started) rec_delete(ctx, K_CTX);
    }
    if (dev) (*env)->ReleaseStringUTFChars(env, jdev, dev);
    free(address); free(login); free(password); free(token);
    return started;
}

/* Cancels the request in flight with nReqID cancel_req_id and answers it, then answers the cancel. */
static void do_cancel(JNIEnv *env, const job *j) {
    int found = 0, code = 0, account = 0;
    pthread_mutex_lock(&g_mu);
    for (int b = 0; b < NBUCKET && !found; b++)
        for (rec *r = g_bucket[b]; r && !found; r = r->next)
            if (r->kind == K_CTX && r->num[CX_REQ_ID] == j->cancel_req_id && !r->num[CX_ANSWERED]) {
                r->num[CX_ANSWERED] = 1;
                r->num[CX_CANCELLED] = 1;
                code = (int) r->num[CX_REQ_CODE];
                account = (int) r->num[CX_ACCOUNT];
                found = 1;
            }
    pthread_mutex_unlock(&g_mu);
    trace(env, "reqId=%d cancels reqId=%d (%s)", j->req_id, j->cancel_req_id, found ? "in flight" : "not found");
    if (found) {
        jobject http = (*env)->CallStaticObjectMethod(env, g_http_adapt, m_http_instance);
        if (check(env) && http) {
            (*env)->CallBooleanMethod(env, http, m_cancel_request, (jint) j->cancel_req_id);
            check(env);
        }
        answer(env, j->cancel_req_id, code, account, RESP_CANCELED_ERROR);
    }
    answer(env, j->req_id, j->req_code, j->account, found ? RESP_SESSION_SUCCESSFUL : RESP_SESSION_FAIL);
}

static void *engine_thread(void *arg) {
    job j = *(job *) arg;
    free(arg);
    JNIEnv *env;
    JavaVMAttachArgs args = { JNI_VERSION_1_6, "EasEngine", NULL };
    if ((*g_vm)->AttachCurrentThreadAsDaemon(g_vm, (void **) &env, &args) != JNI_OK) return NULL;
    if (g_loader) {
        jobject t = (*env)->CallStaticObjectMethod(env, g_thread, m_current_thread);
        (*env)->CallVoidMethod(env, t, m_set_loader, g_loader);
        check(env);
    }
    if (is_cancel(j.req_code)) {
        do_cancel(env, &j);
    } else {
        const char *cmd = command_for(j.req_code);
        if (!cmd) {
            answer(env, j.req_id, j.req_code, j.account, RESP_SESSION_SUCCESSFUL);
        } else if (!send_http(env, &j, cmd)) {
            answer(env, j.req_id, j.req_code, j.account, RESP_NETWORK_ERROR);
        }
    }
    (*env)->DeleteGlobalRef(env, j.key);
    (*g_vm)->DetachCurrentThread(g_vm);
    return NULL;
}

/* ---------------------------------------------------------------- natives */

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    g_vm = vm;
    return JNI_VERSION_1_6;
}

NATIVE(void, requestEASService)(JNIEnv *env, jclass c, jobject key, jint event_type, jlong h) {
    if (!init_java(env, key)) return;
    const char *name = (event_type >= 0 && event_type <= 10) ? EVENT_NAMES[event_type] : "?";
    if (event_type != EVT_REQUEST_EAS_SVC) {
        trace(env, "event %s", name);
        rec_delete(h, K_REQ);
        return;
    }
    job *j = malloc(sizeof *j);
    if (!j) return;
    pthread_mutex_lock(&g_mu);
    rec *r = find(h, K_REQ);
    j->req_id = r ? (int) r->num[RQ_REQ_ID] : 0;
    j->req_code = r ? (int) r->num[RQ_REQ_CODE] : 0;
    j->account = r ? (int) r->num[RQ_ACCOUNT] : 0;
    j->cancel_req_id = r ? (int) r->num[RQ_CANCEL_REQ_ID] : 0;
    snprintf(j->server_id, sizeof j->server_id, "%s", r && r->str[RS_SERVER_ID] ? r->str[RS_SERVER_ID] : "");
    pthread_mutex_unlock(&g_mu);
    rec_delete(h, K_REQ);
    j->key = (*env)->NewGlobalRef(env, key);
    trace(env, "event %s reqId=%d reqCode=%d account=%d", name, j->req_id, j->req_code, j->account);

    pthread_t t;
    pthread_attr_t attr;
    pthread_attr_init(&attr);
    pthread_attr_setdetachstate(&attr, PTHREAD_CREATE_DETACHED);
    if (pthread_create(&t, &attr, engine_thread, j) != 0) {
        (*env)->DeleteGlobalRef(env, j->key);
        free(j);
    }
    pthread_attr_destroy(&attr);
}

NATIVE(void, LoggingEnableEAS)(JNIEnv *env, jclass c, jboolean on) { log_on = on; }
NATIVE(void, logEmailContent)(JNIEnv *env, jclass c, jint on) { email_content = on; }
NATIVE(void, enableMemTool)(JNIEnv *env, jclass c, jint level) { mem_tool = level; }
NATIVE(jint, getMemLeakReport)(JNIEnv *env, jclass c) { return mem_tool; }
NATIVE(void, enablePkgLog)(JNIEnv *env, jclass c, jint mode) { pkg_log = mode; }
NATIVE(jint, getPkgLogSetting)(JNIEnv *env, jclass c) { return pkg_log; }
NATIVE(void, setPkgLogLimit)(JNIEnv *env, jclass c, jint size) { pkg_limit = size; }

/* Per-account packet-log status, kept as given. */
#define MAX_PKG 64
static int pkg_account[MAX_PKG], pkg_status[MAX_PKG], pkg_count;
NATIVE(void, updatePkgLogStatus)(JNIEnv *env, jclass c, jint account, jint status) {
    pthread_mutex_lock(&g_mu);
    int i = 0;
    while (i < pkg_count && pkg_account[i] != account) i++;
    if (i < MAX_PKG) {
        pkg_account[i] = account;
        pkg_status[i] = status;
        if (i == pkg_count) pkg_count++;
    }
    pthread_mutex_unlock(&g_mu);
}

NATIVE(void, progressCB)(JNIEnv *env, jclass c, jint req_id, jint status, jint value, jlong ctx) {
}

NATIVE(jint, dataCB)(JNIEnv *env, jclass c, jint req_id, jbyteArray data, jlong size, jlong ctx) {
    pthread_mutex_lock(&g_mu);
    rec *r = find(ctx, K_CTX);
    if (r) r->num[CX_RECEIVED] += size;
    pthread_mutex_unlock(&g_mu);
    return 1;
}

/* Takes the answer of a context once; returns 0 if it was answered already or is unknown. */
static int take_answer(jlong ctx, int *req_id, int *code, int *account, int *cancelled) {
    int ok = 0;
    pthread_mutex_lock(&g_mu);
    rec *r = find(ctx, K_CTX);
    if (r && !r->num[CX_ANSWERED]) {
        r->num[CX_ANSWERED] = 1;
        *req_id = (int) r->num[CX_REQ_ID];
        *code = (int) r->num[CX_REQ_CODE];
        *account = (int) r->num[CX_ACCOUNT];
        *cancelled = (int) r->num[CX_CANCELLED];
        ok = 1;
    }
    pthread_mutex_unlock(&g_mu);
    return ok;
}

NATIVE(void, stopCB)(JNIEnv *env, jclass c, jint req_id, jint status, jstring headers, jint len, jlong ctx) {
    int id, code, account, cancelled;
    if (take_answer(ctx, &id, &code, &account, &cancelled)) {
        trace(env, "reqId=%d HTTP status %d", id, status);
        answer(env, id, code, account, code_for_status(status));
    }
    rec_delete(ctx, K_CTX);
}

NATIVE(void, destroyCB)(JNIEnv *env, jclass c, jint req_id, jlong ctx) {
    int id, code, account, cancelled;
    if (take_answer(ctx, &id, &code, &account, &cancelled)) {
        answer(env, id, code, account, cancelled ? RESP_CANCELED_ERROR : RESP_NETWORK_ERROR);
    }
    rec_delete(ctx, K_CTX);
}

/* Accessor makers: the wrapper object the Java side passes beside the handle is not used. */
#define NUM_SET(sym, T, kind, slot) \
    NATIVE(void, sym)(JNIEnv *env, jclass c, jlong h, jobject o, T v) { set_num(h, kind, slot, (jlong) v); }
#define STR_SET(sym, kind, slot) \
    NATIVE(void, sym)(JNIEnv *env, jclass c, jlong h, jobject o, jstring v) { set_str(env, h, kind, slot, v); }
#define NUM_GET(sym, T, kind, slot) \
    NATIVE(T, sym)(JNIEnv *env, jclass c, jlong h, jobject o) { return (T) get_num(h, kind, slot); }

/* stEASRequestData_t */
NATIVE(jlong, new_1stEASRequestData_1t)(JNIEnv *env, jclass c) { return rec_new(K_REQ); }
NUM_SET(stEASRequestData_1t_1nReqID_1set, jint, K_REQ, RQ_REQ_ID)
NUM_SET(stEASRequestData_1t_1enReqCode_1set, jint, K_REQ, RQ_REQ_CODE)
NUM_SET(stEASRequestData_1t_1uiAccountID_1set, jlong, K_REQ, RQ_ACCOUNT)
NUM_SET(stEASRequestData_1t_1nCancelReqID_1set, jint, K_REQ, RQ_CANCEL_REQ_ID)
NUM_SET(stEASRequestData_1t_1nTimerId_1set, jint, K_REQ, RQ_TIMER_ID)
NUM_SET(stEASRequestData_1t_1enUserMeetingResp_1set, jint, K_REQ, RQ_MEETING_RESP)
NUM_SET(stEASRequestData_1t_1bSMSEnabled_1set, jboolean, K_REQ, RQ_SMS)
NUM_SET(stEASRequestData_1t_1RightManagementTemplateSettings_1set, jboolean, K_REQ, RQ_IRM)
NUM_SET(stEASRequestData_1t_1pvCmd_1set, jlong, K_REQ, RQ_PV_CMD)
NUM_SET(stEASRequestData_1t_1ulAttachId_1set, jlong, K_REQ, RQ_ATTACH_ID)
NUM_SET(stEASRequestData_1t_1ulAttachSize_1set, jlong, K_REQ, RQ_ATTACH_SIZE)
NUM_SET(stEASRequestData_1t_1ulServerIdLen_1set, jlong, K_REQ, RQ_SERVER_ID_LEN)
NUM_SET(stEASRequestData_1t_1ulOriMsgCollectionIdLen_1set, jlong, K_REQ, RQ_ORI_COLL_LEN)
NUM_SET(stEASRequestData_1t_1ulOriMsgServerIdLen_1set, jlong, K_REQ, RQ_ORI_SRV_LEN)
NUM_SET(stEASRequestData_1t_1ulOriMsgLongIdLen_1set, jlong, K_REQ, RQ_ORI_LONG_LEN)
NUM_SET(stEASRequestData_1t_1ulFilePathLen_1set, jlong, K_REQ, RQ_FILE_PATH_LEN)
NUM_SET(stEASRequestData_1t_1ulFileNameLen_1set, jlong, K_REQ, RQ_FILE_NAME_LEN)
NUM_SET(stEASRequestData_1t_1ulFolderTypeLen_1set, jlong, K_REQ, RQ_FOLDER_TYPE_LEN)
NUM_SET(stEASRequestData_1t_1ulDisplayNameLen_1set, jlong, K_REQ, RQ_DISPLAY_NAME_LEN)
NUM_SET(stEASRequestData_1t_1ulSearchStrLen_1set, jlong, K_REQ, RQ_SEARCH_LEN)
NUM_SET(stEASRequestData_1t_1ulParentIdLen_1set, jlong, K_REQ, RQ_PARENT_LEN)
NUM_SET(stEASRequestData_1t_1ulPermanentPolicyKeyLen_1set, jlong, K_REQ, RQ_POLICY_KEY_LEN)
NUM_SET(stEASRequestData_1t_1ulRecoveryPWLength_1set, jlong, K_REQ, RQ_RECOVERY_PW_LEN)
STR_SET(stEASRequestData_1t_1pcServerId_1set, K_REQ, RS_SERVER_ID)
STR_SET(stEASRequestData_1t_1pcOriMsgCollectionId_1set, K_REQ, RS_ORI_COLL)
STR_SET(stEASRequestData_1t_1pcOriMsgServerId_1set, K_REQ, RS_ORI_SRV)
STR_SET(stEASRequestData_1t_1pcOriMsgLongId_1set, K_REQ, RS_ORI_LONG)
STR_SET(stEASRequestData_1t_1pcFilePath_1set, K_REQ, RS_FILE_PATH)
STR_SET(stEASRequestData_1t_1pcFileName_1set, K_REQ, RS_FILE_NAME)
STR_SET(stEASRequestData_1t_1pcFolderType_1set, K_REQ, RS_FOLDER_TYPE)
STR_SET(stEASRequestData_1t_1pcDisplayName_1set, K_REQ, RS_DISPLAY_NAME)
STR_SET(stEASRequestData_1t_1pcSearchStr_1set, K_REQ, RS_SEARCH)
STR_SET(stEASRequestData_1t_1pcParentId_1set, K_REQ, RS_PARENT)
STR_SET(stEASRequestData_1t_1pcPermanentPolicyKey_1set, K_REQ, RS_POLICY_KEY)
STR_SET(stEASRequestData_1t_1pcRecoveryPW_1set, K_REQ, RS_RECOVERY_PW)
STR_SET(stEASRequestData_1t_1uiIrmTemplateID_1set, K_REQ, RS_IRM_TEMPLATE)
NATIVE(void, stEASRequestData_1t_1pstEASOOFData_1set)(JNIEnv *env, jclass c, jlong h, jobject o, jlong oof, jobject oofObj) {
    set_num(h, K_REQ, RQ_OOF, oof);
}

/* stEASRequestOOFData_t */
NATIVE(jlong, new_1stEASRequestOOFData_1t)(JNIEnv *env, jclass c) { return rec_new(K_OOF); }
NUM_SET(stEASRequestOOFData_1t_1bActivateOOF_1set, jint, K_OOF, OQ_ACTIVATE)
NUM_SET(stEASRequestOOFData_1t_1bToInternalEnabled_1set, jint, K_OOF, OQ_INTERNAL_ON)
NUM_SET(stEASRequestOOFData_1t_1bToExternalKnownEnabled_1set, jint, K_OOF, OQ_EXT_KNOWN_ON)
NUM_SET(stEASRequestOOFData_1t_1bToExternalUnknownEnabled_1set, jint, K_OOF, OQ_EXT_UNKNOWN_ON)
NUM_SET(stEASRequestOOFData_1t_1ulStartTimeLen_1set, jlong, K_OOF, OQ_START_LEN)
NUM_SET(stEASRequestOOFData_1t_1ulEndTimeLen_1set, jlong, K_OOF, OQ_END_LEN)
NUM_SET(stEASRequestOOFData_1t_1ulReplyMsgToInternalLen_1set, jlong, K_OOF, OQ_INTERNAL_LEN)
NUM_SET(stEASRequestOOFData_1t_1ulReplyMsgToExternalKnownLen_1set, jlong, K_OOF, OQ_EXT_KNOWN_LEN)
NUM_SET(stEASRequestOOFData_1t_1ulReplyMsgToExternalUnknownLen_1set, jlong, K_OOF, OQ_EXT_UNKNOWN_LEN)
NUM_SET(stEASRequestOOFData_1t_1enToInternalBodyType_1set, jint, K_OOF, OQ_INTERNAL_BODY)
NUM_SET(stEASRequestOOFData_1t_1enToExternalKnownBodyType_1set, jint, K_OOF, OQ_EXT_KNOWN_BODY)
NUM_SET(stEASRequestOOFData_1t_1enToExternalUnknownBodyType_1set, jint, K_OOF, OQ_EXT_UNKNOWN_BODY)
NUM_SET(stEASRequestOOFData_1t_1enBodyTypeForRetrievingServerOOF_1set, jint, K_OOF, OQ_RETRIEVE_BODY)
STR_SET(stEASRequestOOFData_1t_1pcStartTime_1set, K_OOF, OS_START)
STR_SET(stEASRequestOOFData_1t_1pcEndTime_1set, K_OOF, OS_END)
STR_SET(stEASRequestOOFData_1t_1pcReplyMsgToInternal_1set, K_OOF, OS_INTERNAL)
STR_SET(stEASRequestOOFData_1t_1pcReplyMsgToExternalKnown_1set, K_OOF, OS_EXT_KNOWN)
STR_SET(stEASRequestOOFData_1t_1pcReplyMsgToExternalUnknown_1set, K_OOF, OS_EXT_UNKNOWN)

/* stItemOpList_t */
NATIVE(jlong, new_1stItemOpList_1t)(JNIEnv *env, jclass c) { return rec_new(K_ITEMOP); }
NATIVE(void, delete_1stItemOpList_1t)(JNIEnv *env, jclass c, jlong h) { rec_delete(h, K_ITEMOP); }

NATIVE(void, stItemOpList_1t_1fetchData)(JNIEnv *env, jclass c, jlong h, jstring store, jstring fileRef,
        jstring serverId, jstring fileName, jstring longId, jlong truncation, jstring linkId,
        jstring mime, jstring collection) {
    set_str(env, h, K_ITEMOP, IS_STORE, store);
    set_str(env, h, K_ITEMOP, IS_FILE_REF, fileRef);
    set_str(env, h, K_ITEMOP, IS_SERVER_ID, serverId);
    set_str(env, h, K_ITEMOP, IS_FILE_NAME, fileName);
    set_str(env, h, K_ITEMOP, IS_LONG_ID, longId);
    set_str(env, h, K_ITEMOP, IS_LINK_ID, linkId);
    set_str(env, h, K_ITEMOP, IS_MIME, mime);
    set_str(env, h, K_ITEMOP, IS_COLLECTION, collection);
    set_num(h, K_ITEMOP, IQ_TRUNCATION, truncation);
    set_num(h, K_ITEMOP, IQ_FETCHES, get_num(h, K_ITEMOP, IQ_FETCHES) + 1);
}

NATIVE(void, stItemOpList_1t_1severSearchValues_1set)(JNIEnv *env, jclass c, jlong h, jstring store,
        jstring classType, jstring gt, jstring lt, jstring query, jstring parent, jint deep,
        jint rangeStart, jint rangeEnd, jlong itemId, jint openBy) {
    set_str(env, h, K_ITEMOP, IS_S_STORE, store);
    set_str(env, h, K_ITEMOP, IS_S_CLASS, classType);
    set_str(env, h, K_ITEMOP, IS_S_GT, gt);
    set_str(env, h, K_ITEMOP, IS_S_LT, lt);
    set_str(env, h, K_ITEMOP, IS_S_QUERY, query);
    set_str(env, h, K_ITEMOP, IS_S_PARENT, parent);
    set_num(h, K_ITEMOP, IQ_DEEP, deep);
    set_num(h, K_ITEMOP, IQ_RANGE_START, rangeStart);
    set_num(h, K_ITEMOP, IQ_RANGE_END, rangeEnd);
    set_num(h, K_ITEMOP, IQ_ITEM_ID, itemId);
    set_num(h, K_ITEMOP, IQ_OPEN_BY, openBy);
}

NATIVE(void, stItemOpList_1t_1removeIRMProtection_1set)(JNIEnv *env, jclass c, jlong h, jstring link, jstring folder) {
    set_str(env, h, K_ITEMOP, IS_IRM_LINK, link);
    set_str(env, h, K_ITEMOP, IS_IRM_FOLDER, folder);
}

NATIVE(void, EASResolveRecipientRequestData_1Values_1set)(JNIEnv *env, jclass c, jlong h, jstring mails,
        jstring start, jstring end, jint certCount, jint ambiguousCount, jint certType) {
    set_str(env, h, K_ITEMOP, IS_RR_MAILS, mails);
    set_str(env, h, K_ITEMOP, IS_RR_START, start);
    set_str(env, h, K_ITEMOP, IS_RR_END, end);
    set_num(h, K_ITEMOP, IQ_CERT_COUNT, certCount);
    set_num(h, K_ITEMOP, IQ_AMBIGUOUS_COUNT, ambiguousCount);
    set_num(h, K_ITEMOP, IQ_CERT_TYPE, certType);
}

/* stEASResponseData_t (records made by answer()) */
NUM_GET(stEASResponseData_1t_1enEASReqCode_1get, jint, K_RESP, RP_REQ_CODE)
NUM_GET(stEASResponseData_1t_1enEASRespCode_1get, jint, K_RESP, RP_RESP_CODE)
NUM_GET(stEASResponseData_1t_1nAccountId_1get, jint, K_RESP, RP_ACCOUNT)
NUM_GET(stEASResponseData_1t_1pvEASCommonData_1get, jlong, K_RESP, RP_COMMON_DATA)
NATIVE(jstring, stEASResponseData_1t_1pcCollectionId_1get)(JNIEnv *env, jclass c, jlong h, jobject o) {
    return get_str(env, h, K_RESP, RPS_COLLECTION);
}
