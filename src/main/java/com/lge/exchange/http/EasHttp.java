/*
 * Runs the HTTP side of Exchange ActiveSync requests for a native engine and reports each outcome
 * back through the HttpAdapt callbacks. Each request id maps to one EasHttp in a static map.
 * createRequest stores the request, executeRequest sends it through sendRequest, passes the
 * response to HttpResponseHandler and finishes with StopCB. createRequest must run first, because
 * ProgressCB, StopCB and DestroyCB all read mRequest. Connection managers are cached per account
 * login address and shared by every DefaultHttpClient that getHttpClient builds, so certificate
 * and port registrations persist between requests. Autodiscover, OPTIONS and redirect probes use
 * the same client factory but return their results straight to the caller.
 */
package com.lge.exchange.http;

import android.annotation.SuppressLint;

import com.lge.exchange.context.EasContext;
import com.lge.exchange.db.adapt.email.EasHostAuth;
import com.lge.exchange.http.HttpStandards.HttpConnOptions;
import com.lge.exchange.http.HttpStandards.HttpStatusCode;
import com.lge.exchange.jni.HttpAdapt;
import com.lge.exchange.log.EasLog;
import com.lge.exchange.ntlm.NtlmSchemeFactory;
import com.lge.exchange.util.Util;
import com.lge.exchange.util.WhiteListUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.NTCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpOptions;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.conn.params.ConnPerRoute;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultConnectionKeepAliveStrategy;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

/**
 * Per-request state such as mRequest, mHttpResponse and the flags lives in each instance. The
 * instance map and the connection-manager map are static and shared by all requests.
 */
public class EasHttp {
    private final static String LOG_TAG = "HTTP";
    private final static String DEBUG_TAG = "DEBUG_HTTP";
    private static final boolean IS_DEBUGGING = false;

    /**
     * class for sending HttpEntities which resides in a file
     */
    class CustomInputStreamEntity extends AbstractHttpEntity {
        /**
         * Each read moves at most 25600 bytes. When the length is known, a progress callback fires
         * once per chunk: a 60000-byte file is sent as 25600, 25600 and 8800 bytes, with three
         * callbacks.
         */
        private static final int BUFFER_SIZE = 25 * 1024;
        private final InputStream mContent;
        private final long mLength;

        /**
         * A negative length means "unknown", and writeTo then copies until end of stream. Any
         * other value caps how many bytes are sent.
         */
        public CustomInputStreamEntity(final InputStream instream, final long length) {
            super();
            if (instream == null) {
                throw new IllegalArgumentException("Source input stream may not be null");
            }
            this.mContent = instream;
            this.mLength = length;
        }

        /**
         * @see org.apache.http.HttpEntity#isRepeatable()
         */
        @Override
        public boolean isRepeatable() {
            // The stream is read once and closed by writeTo, so the body cannot be written a
            // second time.
            return false;
        }

        /**
         * @see org.apache.http.HttpEntity#getContentLength()
         */
        @Override
        public long getContentLength() {
            return this.mLength;
        }

        /**
         * @see org.apache.http.HttpEntity#getContent()
         */
        @Override
        public InputStream getContent() throws IOException {
            return this.mContent;
        }

        /**
         * @see org.apache.http.HttpEntity#writeTo(java.io.OutputStream)
         */
        @Override
        public void writeTo(final OutputStream outstream) throws IOException {
            // Streams the file body to the connection. In the known-length case it also reports
            // progress to the engine using the enclosing instance's request id and engine object.
            EasLog.d("HTTP", "Sending data initiation");
            if (outstream == null) {
                throw new IllegalArgumentException("Output stream may not be null");
            }
            InputStream instream = this.mContent;
            try {
                byte[] buffer = new byte[BUFFER_SIZE];
                int l;
                // Only the unknown-length path skips progress callbacks, because it has no
                // remaining count to report.
                if (this.mLength < 0) {
                    // consume until EOF
                    while ((l = instream.read(buffer)) != -1) {
                        outstream.write(buffer, 0, l);
                    }
                } else {
                    // consume no more than length
                    long remaining = this.mLength;
                    // remaining counts down by the bytes actually read, so short reads are
                    // handled. For example, 30000 bytes gives one read of 25600 and then one of
                    // 4400.
                    while (remaining > 0) {
                        EasLog.d("HTTP", "Sending data in progress, remaining data: " + remaining);
                        // This inner class reads mJni, mRequestId and mRequest from the enclosing
                        // EasHttp, so createRequest must have set mRequest before the body is
                        // written.
                        mJni.progressCB(mRequestId, HttpStatusCode.HTTP_STATUS_SENDINGREQUEST, 0,
                                mRequest.getEngineHttpObject());
                        // The cast to int is within range because the value never exceeds
                        // BUFFER_SIZE.
                        l = instream.read(buffer, 0, (int)Math.min(BUFFER_SIZE, remaining));
                        // If the file ends early, the loop stops without raising an error.
                        if (l == -1) {
                            break;
                        }
                        outstream.write(buffer, 0, l);
                        remaining -= l;

                    }
                }
            } catch (Exception e) {
                EasLog.e("HTTP", "Exception occured sending data to output stream", e);
                // Non-IO failures, including a failing progress callback, are wrapped so that
                // writeTo keeps its IOException-only signature.
                throw (e instanceof IOException) ? (IOException) e : new IOException(e);
            } finally {
                // The input is closed whether the copy succeeds or fails, which is why the entity
                // can only be written once.
                instream.close();
            }
            EasLog.d("HTTP", "Sending data completed");
        }

        /**
         * @see org.apache.http.HttpEntity#isStreaming()
         */
        @Override
        public boolean isStreaming() {
            // Reports the entity as streaming, since its content comes from an open stream rather
            // than from memory.
            return true;
        }

        @Override
        public void consumeContent() throws IOException {
            // Closing the stream is the only cleanup this entity needs.
            this.mContent.close();
        }
    }

    /**
     * The HTTP classes used for performing HTTP transactions
     */

    private HttpRequest mRequest;
    /**
     * Set by sendRequest, read by executeRequest and cleared by abortConnection.
     */
    private HttpResponse mHttpResponse;

    /**
     * Turned on only by setCancelled and never turned off. Error paths and the retry loop check it
     * so that a cancelled request sends no error report.
     */
    private boolean mIsCancelled;
    /**
     * Bridge used for every progress, stop and destroy callback to the engine.
     */
    private HttpAdapt mJni = HttpAdapt.getInstance();
    /**
     * True while executeRequest runs. abortConnection acts only while it is true and clears it, so
     * a repeated abort does nothing.
     */
    private volatile boolean mIsThreadAlive = false;
    private int mRequestId;
    /**
     * When true, executeRequest reads the response but skips the final StopCB.
     */
    private volatile boolean mDiscardResponse;
    /**
     * Decides whether sendRequest asks for "Connection: close" (true) or "keep-alive" (false).
     */
    public volatile boolean isPingThread;
    public static KeyStore sKeyStore;
    @SuppressLint("UseSparseArrays")
    private static HashMap<Integer, EasHttp> sEasHttpMap = new HashMap<Integer, EasHttp>();
    /**
     * Keyed by account login address, or by "default" when the address is null or empty. Filled by
     * getClientConnectionManager and emptied by uncacheConnectionManager and shutdownConnection.
     */
    public static HashMap<String, HttpClientConnectionManager> sClientConnectionManagers = new HashMap<String, HttpClientConnectionManager>();
    /**
     * Allows at most 8 pooled connections per route, within the total of 25 set in
     * getClientConnectionManager.
     */
    public static ConnPerRoute sConnPerRoute = new ConnPerRoute() {
        @Override
        public int getMaxForRoute(HttpRoute route) {
            return 8;
        }
    };

    /**
     * Only the id is stored here. mRequest stays null until createRequest is called.
     */
    public EasHttp(int reqId) {
        this.mRequestId = reqId;
        EasLog.d(LOG_TAG, "HTTP Transaction thread is created");
    }

    /**
     * Method used for creating current server request object.
     * 
     * @param requestURL Current server request url.
     * @param requestHeader Current server headers.
     * @param entity Current server request entity.
     * @param commandTimeout Current server time-out value.
     * @param engineHttpObject Engine HTTP object.
     */
    public void createRequest(int httpMethod, String requestURL, String requestHeader,
            byte[] entity, int entityLength, int entityAsFile, int commandTimeout,
            long engineHttpObject, int accountId) {

        EasLog.d("creating HTTP Request for requestURL = " + requestURL);

        // Host auth settings for the account supply the login, address, port and client
        // certificate alias.
        EasHostAuth hostAuth = new EasHostAuth(accountId);
        // This login address becomes the request's account address, which keys the shared
        // connection-manager map in sendRequest and executeRequest.
        String loginAddress = Util.getLoginAddress(hostAuth.login, hostAuth.address);

        // Adds 20 seconds to the engine's command timeout, so 30000 ms becomes 50000 ms. A null
        // certificate alias becomes "", which lets sendRequest test it with isEmpty alone.
        this.mRequest = new HttpRequest(httpMethod, requestURL, requestHeader, entity,
                entityAsFile, commandTimeout + (20 * 1000),
                engineHttpObject, loginAddress, accountId, hostAuth.port,
                (hostAuth.certAlias == null) ? "" : hostAuth.certAlias);
    }

    /**
     * sending autodiscover request
     *
     * @param post
     * @param address account address, used as a key for the client connection manager
     * @return HttpResponse
     * @throws UnrecoverableKeyException
     * @throws KeyManagementException
     * @throws CertificateException
     * @throws NoSuchAlgorithmException
     * @throws KeyStoreException
     * @throws NoSuchProviderException
     * @throws SocketException
     */
    public synchronized HttpResponse sendAutoDiscover(HttpPost post, String address,
            boolean bNegotiate,
            String curAddress)
            throws UnrecoverableKeyException, KeyManagementException, CertificateException,
            NoSuchAlgorithmException, KeyStoreException, NoSuchProviderException, SocketException {
        // Stays null when the request fails with any of the IOException types caught below, so
        // callers must handle a null response. Security exceptions from building the client still
        // propagate.
        HttpResponse resp = null;
        EasLog.d(LOG_TAG, "Sending autodiscover request");

        try {
            // Uses the fixed stack timeout, not a per-request command timeout. The address picks,
            // or creates, the shared connection manager.
            HttpClient httpClient = getHttpClient(HttpConnOptions.HTTP_STACK_TIMEOUT, address);
            if (bNegotiate) {
                // getHttpClient makes a new client on every call, so this NTLM setup applies only
                // to this autodiscover request.
                registerNTLMScheme(httpClient, curAddress);
            }
            EasLog.d(LOG_TAG, "Executing autodiscover-url: " + post.getURI());
            resp = httpClient.execute(post);
            EasLog.d(LOG_TAG, "Response received for autodiscover");
        } catch (final ClientProtocolException e) {
            EasLog.e(LOG_TAG, "ClientProtoclException has occured while autodiscover : ", e);
        } catch (final SSLException e) {
            EasLog.e(LOG_TAG, "SSLException has occured while autodiscover : ", e);
        } catch (final HttpHostConnectException e) {
            EasLog.e(LOG_TAG, "HttpHostConnectException has occured while autodiscover : ", e);
        } catch (final IOException e) {
            EasLog.e(LOG_TAG, "IOException has occured while autodiscover : ", e);
        }
        return resp;
    }

    /**
     * Casts to DefaultHttpClient, which holds for clients built by getHttpClient. Nothing is
     * registered if the client is null or the address is empty.
     */
    public void registerNTLMScheme(HttpClient httpClient, String currentAddr) {
        if (httpClient != null && !currentAddr.isEmpty()) {
            EasLog.d(LOG_TAG, "Trying NTLM authentication");

            // Register for NTLM authentication scheme
            ((DefaultHttpClient)httpClient).getAuthSchemes().register("ntlm",
                    new NtlmSchemeFactory());

            // Create NTLM credentials
            NTCredentials ntCredentials = new NTCredentials(currentAddr);
            if (ntCredentials != null) {
                ((DefaultHttpClient)httpClient).getCredentialsProvider().setCredentials(
                        AuthScope.ANY,
                        ntCredentials);
            }
        } else {
            EasLog.d(LOG_TAG, "Failed to regiser NTLM scheme");
        }
    }

    public synchronized HttpResponse sendOption(HttpOptions req, String account, int portNumber,
            boolean isSslUsed, String clientCertAlias, String encodedAlias, String scheme)
                    throws UnrecoverableKeyException, KeyManagementException,
                    CertPathValidatorException, CertificateException, NoSuchAlgorithmException,
                    KeyStoreException, NoSuchProviderException, ClientProtocolException,
                    SSLException, UnknownHostException, SocketException, SocketTimeoutException,
                    ConnectTimeoutException, IOException {

        // Building the client first creates the account's connection manager if it is missing, and
        // the lookups below depend on it.
        HttpClient httpClient = getHttpClient(HttpConnOptions.HTTP_STACK_TIMEOUT, account);

        // Applies the caller's port and SSL choice to the account's manager before anything is
        // sent.
        sClientConnectionManagers.get(account).updatePortNumber(
                portNumber, isSslUsed, account);

        EasLog.d(LOG_TAG, "Account:" + account + " scheme:" + scheme + " isSsl:" + isSslUsed
                + " portNumber: " + portNumber);

        if (clientCertAlias != null && !clientCertAlias.isEmpty()) {
            EasLog.d(LOG_TAG, "ClientCertification initiation for " + clientCertAlias);

            // A non-zero result from registerClientCert means failure. The method then returns
            // null without sending the OPTIONS request.
            if (sClientConnectionManagers.get(account).registerClientCert(clientCertAlias,
                    encodedAlias, scheme, portNumber) != 0) {
                EasLog.d(LOG_TAG, "Failed to register client certificate on Option cmd");
                return null;
            }
        }
        EasLog.d(LOG_TAG, "Executing option command");

        // Unlike sendAutoDiscover, transport exceptions here are not caught and propagate to the
        // caller.
        HttpResponse resp = httpClient.execute(req);
        EasLog.d(LOG_TAG, "Response received for option");
        return resp;

    }

    /**
     * Sends the stored request, then either reports a mapped failure code or hands the response to
     * HttpResponseHandler and reports its status code and headers through StopCB.
     */
    public void executeRequest() {
        EasLog.d(LOG_TAG, "Prepare to send HTTP reqeust to the server");
        try {
            // Marks the transfer active so that abortConnection from another thread can abort it.
            setIsThreadAlive(true);

            ProgressCB(this.mRequestId, HttpStatusCode.HTTP_STATUS_SENDINGREQUEST, 0);
            // Sending request to the server to fetch the response
            int requestResult = this.sendRequest();

            // Error has occured while obtaining the http response
            if (requestResult != HttpStatusCode.REQUEST_SUCCESS) {
                setIsThreadAlive(false);
                // A cancelled request returns with no StopCB.
                if (this.mIsCancelled) {
                    EasLog.d(LOG_TAG, "Previous request has been cancelled");
                    return;
                }
                // SSL error is reported to the engine as 403
                if (requestResult == HttpStatusCode.REQUEST_FAIL_SSL_ERROR) {
                    EasLog.d(LOG_TAG, "403 forbidden, please check if your password is expired.");
                    StopCB(this.mRequestId, HttpStatusCode.HTTP_RESPONSE_ERROR_FORBIDDEN, null, 0);
                    return;
                } else if (requestResult == HttpStatusCode.REQUEST_FAIL_CERT_ERROR) {
                    EasLog.d(LOG_TAG, "CertificationError: Client Cert Exception");
                    StopCB(this.mRequestId, HttpStatusCode.CLIENT_ERROR_CERT, null, 0);
                    return;
                } else if (requestResult == HttpStatusCode.REQUEST_FAIL_UNKNOWN_HOST) {
                    EasLog.d(LOG_TAG, "UnknownHostException has occurred");
                    StopCB(this.mRequestId, HttpStatusCode.CLIENT_ERROR_UNKNOWN_HOST, null, 0);
                    return;
                } else if (requestResult == HttpStatusCode.REQUEST_FAIL_SOCKET_EXCEPTION) {
                    EasLog.d(LOG_TAG, "SocketException has occurred");
                    StopCB(this.mRequestId, HttpStatusCode.CLIENT_ERROR_SOCKET_EXCEPTION, null, 0);
                    return;
                } else if (requestResult == HttpStatusCode.REQUEST_FAIL_CCMODE) {
                    EasLog.d(LOG_TAG, "SSL Error has occured in CC mode");
                    StopCB(this.mRequestId, HttpStatusCode.HTTP_RESPONSE_SSL_ERROR_CCMOD, null, 0);
                    return;
                } else {
                    // Every other code, including REQUEST_FAIL_GENERAL, is reported as the generic
                    // server error code.
                    EasLog.d(LOG_TAG, "ErrCode " + HttpStatusCode.HTTP_RESPONSE_SERVER_ERROR_CODE
                            + ", ServerException: Failed to fetch the response");
                    StopCB(this.mRequestId, HttpStatusCode.HTTP_RESPONSE_SERVER_ERROR_CODE, null, 0);
                    return;
                }
            }

            ProgressCB(this.mRequestId, HttpStatusCode.HTTP_STATUS_RECEIVINGRESPONSE, 0);

            // Received response. Prepare to read contents.
            HttpResponseHandler responseHandler = new HttpResponseHandler(this.mJni,
                    this.mRequest.getEngineHttpObject(),
                    this.mRequestId);

            EasLog.d(LOG_TAG, mRequest.getAccountAddress() + " : " + mRequest.getAccountId());

            // The stored httpMethod is used only here. The account's manager is passed along with
            // the response.
            int respResult = responseHandler.execute(mRequest.getHttpMethod(), mHttpResponse,
                    sClientConnectionManagers.get(
                            mRequest.getAccountAddress()));

            switch (respResult) {
                // Returns without a StopCB from this method.
                case HttpStatusCode.AUTH_FAIL:
                    EasLog.d(LOG_TAG, "ClientCertification has been failed");
                    return;
                case HttpStatusCode.ATTACH_CANCEL:
                    // Also returns without a StopCB. The interrupt check only affects what is
                    // logged.
                    if (Thread.currentThread().isInterrupted()) {
                        EasLog.d(LOG_TAG, "Download has been cancelled - COMPLETED");
                    }
                    return;
                case 0:
                    EasLog.d(LOG_TAG, "Response Received Sucessfully");
                    break;
                // Unrecognized result codes still go on to report the response below.
                default:
                    EasLog.d(LOG_TAG, "Unkown response has been received");
                    break;
            }

            int responseCode = responseHandler.getResponseCode();
            String responseHeaders = responseHandler.getResponseHeaders();
            int responseLength = responseHandler.getResponseLength();

            EasLog.d(LOG_TAG, "Received response for ID: " + this.mRequestId);

            // The map entry is removed before StopCB, so a later getHttpInstanceByReqId with the
            // same id creates a new instance. The failure returns above do not remove the entry.
            deleteHttpInstance(this.mRequestId);

            EasLog.d(LOG_TAG, ">>> Response check : Response Header Length ="
                    + responseHeaders.length() + ", Body Length =" + responseLength);

            if (getDiscardResponse() == false) {
                EasLog.d(LOG_TAG, "Returning to EAS Engine [" + responseCode + "]");
                // The header length is the Java string length of the header text.
                StopCB(this.mRequestId, responseCode, responseHeaders, responseHeaders.length());
            } else {
                EasLog.d(LOG_TAG, "Terminated: Response has been discarded");
            }

            try {
                // Consumes any unread body so that HttpClient can release the connection back to
                // the shared manager. A failure here is only logged.
                mHttpResponse.getEntity().consumeContent();
            } catch (final Exception e) {
                EasLog.e(LOG_TAG, "Data consumption failed, but no problem  : ", e);
            }
        } catch (HttpExceptions.DataCBException e) {
            EasLog.d(LOG_TAG, e.getErrMsg());
            switch (e.getErrType()) {
                case HttpStatusCode.MEMORY_FAIL_UNKOWN:
                    return;

                case HttpStatusCode.MEMORY_FULL_ERR:
                    StopCB(this.mRequestId, HttpStatusCode.CLIENT_ERROR_MEMORY_FULL, null, 0);
                    return;

                default:
                    return;
            }
        } catch (final IOException e) {
            EasLog.e(LOG_TAG, "*************************************************");
            EasLog.e(LOG_TAG, "IOException " + Thread.currentThread().getName()
                    + "Request Id = " + this.mRequestId);
            EasLog.e(LOG_TAG, "*************************************************");
            if (!this.mIsCancelled)
                StopCB(this.mRequestId, HttpStatusCode.HTTP_RESPONSE_SERVER_ERROR_CODE, null, 0);
            return;
        } catch (final Exception e) {
            EasLog.e(LOG_TAG, "*************************************************");
            EasLog.e(LOG_TAG, "Exception " + Thread.currentThread().getName()
                    + "Request Id = " + this.mRequestId);
            EasLog.e(LOG_TAG, "*************************************************");
            return;
        } finally {
            // Runs on every exit, so the instance no longer counts as alive once executeRequest
            // finishes.
            setIsThreadAlive(false);
        }

    }

    /**
     * Acts only when the body was sent as a file. It returns true only when a delete actually
     * succeeded, and repeat calls are harmless because it checks that the file exists.
     */
    private boolean removeEntityFile(File tempBodyEntity) {
        boolean ret = false;
        // Remove body entity temporary file if it exists
        if (mRequest.getEntityAsFile() == 1) {
            if (tempBodyEntity != null && tempBodyEntity.exists()) {
                boolean isSuccessDeleted = tempBodyEntity.delete();
                if (isSuccessDeleted) {
                    EasLog.d(LOG_TAG, "Message body temporary file succesfully deleted");
                    ret = true;
                } else {
                    EasLog.d(LOG_TAG, "Message body temporary file deletion failed");
                    ret = false;
                }
            }
        }
        return ret;
    }

    /**
     * Method used for sending the request to server using Http client.
     * 
     * @return 0 on success, a negative error code otherwise
     */
    public int sendRequest() {
        // tempBodyStream is kept outside the try blocks so the finally block can close it on every
        // exit path.
        File tempBodyEntity = null;
        FileInputStream tempBodyStream = null;
        try {
            EasLog.d(LOG_TAG, "Start sendRequest");

            boolean isSuccess = false;
            boolean isSsl = false;
            // Counts SSLException failures. The third failure ends the retry loop with an SSL
            // error.
            int certificationRetryCount = 0;
            try {
                // Creating the client also creates the account's connection manager when needed,
                // so the get calls below find it.
                HttpClient httpClient = this.getHttpClient(this.mRequest.getCommandTimeOut(),
                        this.mRequest.getAccountAddress());

                String encodedUrl = mRequest.getEncodedURL();

                // A missing encoded URL fails the request before anything is sent.
                if (encodedUrl == null || encodedUrl.isEmpty()) {
                    removeEntityFile(tempBodyEntity);
                    return HttpStatusCode.REQUEST_FAIL_GENERAL;
                }

                // Register client certificate
                if (!mRequest.getClientCertAlias().isEmpty()) {
                    EasLog.d(LOG_TAG, "ClientCertification initiation for "
                            + mRequest.getClientCertAlias());

                    String alias = HttpUtils.getEncodedAlias(mRequest.getClientCertAlias());
                    String scheme = HttpUtils.getEncodedScheme(mRequest.getScheme(), alias);

                    if (sClientConnectionManagers.get(mRequest.getAccountAddress())
                            .registerClientCert(mRequest.getClientCertAlias(),
                                    alias, scheme, mRequest.getPortNumber()) != 0) {
                        mRequest.setClientCertAlias(null);
                    }

                }
                // Only non-standard ports for the scheme update the manager. SSL is decided from
                // the request URL.
                if (!HttpUtils.isStandardPort(mRequest.getPortNumber(), mRequest.getScheme())) {
                    sClientConnectionManagers.get(mRequest.getAccountAddress())
                            .updatePortNumber(mRequest.getPortNumber(),
                                    HttpUtils.isSslUsed(mRequest.getRequestURL()),
                                    mRequest.getAccountAddress());
                }

                HttpUtils.logging(mRequest.getRequestURL());

                // A URI that cannot be built ends the request with REQUEST_FAIL_GENERAL.
                URI httpUri = HttpUtils.makeRequestURI(mRequest.getEncodedURL(),
                        mRequest.getEncodedScheme());
                if (httpUri == null) {
                    removeEntityFile(tempBodyEntity);
                    return HttpStatusCode.REQUEST_FAIL_GENERAL;
                }
                // The request is sent as POST, and abortConnection later aborts this same method
                // object.
                mRequest.setMethod(new HttpPost(httpUri));
                EasLog.d(LOG_TAG, "Method Type: Post");
                CustomInputStreamEntity reqEntity = null;
                // Set current server headers.
                String[] headers = mRequest.getRequestHeader().split("\r\n");
                for (String header : headers) {
                    String[] headerElement = header.split(":", 2);
                    if (headerElement.length < 2) {
                        continue;
                    }
                    String type = headerElement[0].trim();
                    String value = headerElement[1].trim();
                    mRequest.getMethod().setHeader(type, value);
                }

                // Set after the engine's headers, so it overrides any Connection header they
                // contained.
                if (isPingThread == true) {
                    mRequest.getMethod().setHeader("Connection", "close");
                } else {
                    mRequest.getMethod().setHeader("Connection", "keep-alive");
                }
                EasLog.d(LOG_TAG, "Set Connection type");
                // The in-memory body is used unless the request is flagged as a file. A null byte
                // array sends a POST with no body.
                if (this.mRequest.getEntityAsFile() != 1) {
                    if (this.mRequest.getRequestEntity() != null)
                        ((HttpPost)this.mRequest.getMethod())
                                .setEntity(new ByteArrayEntity(
                                        this.mRequest.getRequestEntity()));
                } else {
                    // Each request id has its own temp file under the application directory. If
                    // the file is missing, FileInputStream throws, the generic Exception catch
                    // handles it and REQUEST_FAIL_GENERAL is returned.
                    tempBodyEntity = new File(EasContext.getApplicationDir() + "SendRequestTemp"
                            + this.mRequestId);
                    FileInputStream fis = new FileInputStream(tempBodyEntity);
                    tempBodyStream = fis;

                    EasLog.d(LOG_TAG,
                            "Load message body from a file to send mail, SIZE"
                                    + tempBodyEntity.length());
                    // send it to server in chunk via ClientConnection
                    reqEntity = new CustomInputStreamEntity(fis,
                            tempBodyEntity.length());
                    ((HttpPost)this.mRequest.getMethod()).setEntity(reqEntity);
                }

                // Execute the command
                EasLog.d(LOG_TAG, "Cmd Execution Start " + Thread.currentThread().getName()
                        + " Id = " + this.mRequestId + " method = " + this.mRequest.getMethod());
                // Loops until a response arrives or the request is cancelled. SSL failures keep it
                // going, while any other exception leaves through the outer catches.
                while (!isSuccess && !this.mIsCancelled) {
                    try {
                        mHttpResponse = httpClient.execute(this.mRequest.getMethod());
                        isSuccess = true;
                    } catch (SSLHandshakeException e) {
                        EasLog.e(LOG_TAG, "*************************************************");
                        EasLog.e(LOG_TAG, "SSLHandshakeException: " + this.mRequestId
                                + " isPingThread:" + this.isPingThread);
                        EasLog.e(LOG_TAG, "*************************************************");
                        isSsl = true;
                        WhiteListUtil.setWhiteListedServer(mRequest.getAccountAddress(), true);
                        uncacheConnectionManager(mRequest.getAccountAddress());
                    } catch (SSLException e) {
                        EasLog.e(LOG_TAG, "*************************************************");
                        EasLog.e(LOG_TAG, "SSL CertificationException: " + this.mRequestId
                                + " isPingThread:" + this.isPingThread);
                        EasLog.e(LOG_TAG, "*************************************************");
                        certificationRetryCount++;
                        EasLog.e(LOG_TAG, "Remaining retry count: "
                                + (3 - certificationRetryCount));
                        if (certificationRetryCount < 3) {
                            continue;
                        }
                        isSsl = true;
                        break;
                    }
                }
                // Deletes the temp file once sending is done. The finally block also tries again.
                if (this.mRequest.getEntityAsFile() == 1) {
                    removeEntityFile(tempBodyEntity);
                }
                if (this.isPingThread == true) {
                    EasLog.d(LOG_TAG, "Ping Cmd Execution Complete");
                } else {
                    EasLog.d(LOG_TAG, "Cmd Execution Complete : " + this.mRequestId);
                }
                EasLog.d(LOG_TAG, "mIsCancelled = " + this.mIsCancelled + "sslError = " + isSsl);
            } catch (final UnknownHostException e) {
                if (!this.mIsCancelled) {
                    EasLog.e(LOG_TAG, "*************************************************");
                    EasLog.e(LOG_TAG, "UnknownHostException: " + this.mRequestId
                            + " isPingThread:"
                            + this.isPingThread, e);
                    EasLog.e(LOG_TAG, "*************************************************");

                    removeEntityFile(tempBodyEntity);
                    return HttpStatusCode.REQUEST_FAIL_UNKNOWN_HOST;
                } else {
                    removeEntityFile(tempBodyEntity);
                    return HttpStatusCode.REQUEST_FAIL_GENERAL;
                }

            } catch (final SocketException e) {
                if (!this.mIsCancelled) {
                    EasLog.e(LOG_TAG, "*************************************************");
                    EasLog.e(LOG_TAG, "SocketException: " + this.mRequestId
                            + " isPingThread:"
                            + this.isPingThread, e);
                    EasLog.e(LOG_TAG, "*************************************************");

                    removeEntityFile(tempBodyEntity);
                    return HttpStatusCode.REQUEST_FAIL_SOCKET_EXCEPTION;
                } else {
                    removeEntityFile(tempBodyEntity);
                    return HttpStatusCode.REQUEST_FAIL_GENERAL;
                }
            } catch (final SocketTimeoutException e) {
                if (!this.mIsCancelled) {
                    EasLog.e(LOG_TAG, "*************************************************");
                    EasLog.e(LOG_TAG, "SocketTimeoutException: " + this.mRequestId
                            + " isPingThread:"
                            + this.isPingThread, e);
                    EasLog.e(LOG_TAG, "*************************************************");

                    removeEntityFile(tempBodyEntity);
                    return HttpStatusCode.REQUEST_FAIL_SOCKET_EXCEPTION;
                } else {
                    removeEntityFile(tempBodyEntity);
                    return HttpStatusCode.REQUEST_FAIL_GENERAL;
                }

            } catch (final ConnectTimeoutException e) {
                if (!this.mIsCancelled) {
                    EasLog.e(LOG_TAG, "*************************************************");
                    EasLog.e(LOG_TAG, "TimedOut: ", e);
                    EasLog.e(LOG_TAG, "*************************************************");

                    removeEntityFile(tempBodyEntity);
                    return HttpStatusCode.REQUEST_FAIL_SOCKET_EXCEPTION;
                } else {
                    removeEntityFile(tempBodyEntity);
                    return HttpStatusCode.REQUEST_FAIL_GENERAL;
                }
            } catch (Exception e) {
                if (!this.mIsCancelled) {
                    EasLog.e(LOG_TAG, "*************************************************");
                    EasLog.e(LOG_TAG, "Exception : ", e);
                    EasLog.e(LOG_TAG, "*************************************************");
                }
                removeEntityFile(tempBodyEntity);
                return HttpStatusCode.REQUEST_FAIL_GENERAL;
            } catch (AssertionError e) {
                EasLog.d("EAS_HTT", "Assertion has been occured");
                removeEntityFile(tempBodyEntity);
                return HttpStatusCode.REQUEST_FAIL_GENERAL;
            }

            // Cancellation is checked before the SSL flag, so a cancelled request never reports an
            // SSL error.
            if (this.mIsCancelled) {
                return HttpStatusCode.REQUEST_FAIL_GENERAL;
            } else if (isSsl) {
                return HttpStatusCode.REQUEST_FAIL_SSL_ERROR;
            } else {
                return HttpStatusCode.REQUEST_SUCCESS;
            }
        } finally {
            // writeTo may already have closed this stream. Closing a FileInputStream a second time
            // has no effect.
            if (tempBodyStream != null) {
                try {
                    tempBodyStream.close();
                } catch (IOException e) {
                    EasLog.e(LOG_TAG, "Failed to close message body stream", e);
                }
            }
            removeEntityFile(tempBodyEntity);
        }
    }


    /**
     * Static and synchronized, so concurrent callers share a single manager per address. A null or
     * empty address falls back to the "default" key.
     */
    public static synchronized ClientConnectionManager getClientConnectionManager(
            String loginAddr) {
        if (loginAddr == null || loginAddr.isEmpty()) {
            EasLog.d("HTTP", "Error has been occured while establishing connection using address, use 'default'");
            loginAddr = "default";
        } else {
            EasLog.d("HTTP", "Connection established : " + loginAddr);
        }

        HttpClientConnectionManager clientConnectionManager = sClientConnectionManagers
                .get(loginAddr);

        if (clientConnectionManager == null) {
            HttpParams params = new BasicHttpParams();
            // Limits the pool to 25 connections in total, with the per-route limit taken from
            // sConnPerRoute (8).
            params.setIntParameter("http.conn-manager.max-total", 25);
            params.setParameter("http.conn-manager.max-per-route", sConnPerRoute);

            clientConnectionManager = HttpClientConnectionManager
                    .newInstance(params, loginAddr);

            sClientConnectionManagers.put(loginAddr, clientConnectionManager);
        }
        return clientConnectionManager;
    }

    /**
     * Close all expired and idle connections
     */
    private void closeIdleConnections() {
        // Closes expired connections first, then any idle for more than 10 seconds, on the current
        // request account's manager only.
        if (sClientConnectionManagers.get(this.mRequest.getAccountAddress()) != null) {
            EasLog.d("HTTP", "closeExpiredConnections");
            sClientConnectionManagers.get(this.mRequest.getAccountAddress())
                    .closeExpiredConnections();
            sClientConnectionManagers.get(this.mRequest.getAccountAddress()).closeIdleConnections(
                    10,
                    TimeUnit.SECONDS);
        }
    }

    /**
     * HTTP Abort connection used to abort the connections.
     */
    public void abortConnection() {
        // Works only while a transfer is active, and clears the flag first so that concurrent
        // aborts do not repeat the work.
        if (getIsThreadAlive()) {
            setIsThreadAlive(false);
            EasLog.d("HTTP", "ENTER abortConnection");
            if (this.mRequest != null && this.mRequest.getMethod() != null) {
                // Aborting the method from this thread makes a blocked execute or read in
                // executeRequest fail with an IOException.
                this.mRequest.getMethod().abort();
            }
            this.mHttpResponse = null;
            if (mRequest != null) {
                closeIdleConnections();
            }
        }

    }

    /**
     * Shutdown the http connections
     */
    public static void shutdownConnection() {
        // Shuts down and forgets every cached manager, clears the instance map under the class
        // lock, and then removes cookies and whitelist preferences.
        EasLog.d("HTTP", "ENTER shutdownConnection");
        for (String idx : sClientConnectionManagers.keySet()) {
            sClientConnectionManagers.get(idx).shutdown();
        }
        sClientConnectionManagers.clear();
        EasLog.d("HTTP", "clear http instance map");
        synchronized (EasHttp.class) {
            sEasHttpMap.clear();
        }

        CookiesUtil.removeAllCookies();
        WhiteListUtil.removeAllPreferences();
    }

    /**
     * Returns the existing instance for the id, or creates and stores a new one.
     */
    public static synchronized EasHttp getHttpInstanceByReqId(int ReqId) {
        EasHttp httpEntity = sEasHttpMap.get(ReqId);
        if (httpEntity == null) {
            httpEntity = new EasHttp(ReqId);
            sEasHttpMap.put(ReqId, httpEntity);
            EasLog.d("HTTP", "Inserting http object into a map");
        }
        return httpEntity;
    }

    /**
     * Never creates an instance and returns null for unknown ids.
     */
    public static synchronized EasHttp findHttpInstanceByReqId(int ReqId) {
        return sEasHttpMap.get(ReqId);
    }

    /**
     * Returns false whether or not an entry was removed.
     */
    public static synchronized boolean deleteHttpInstance(int ReqId) {
        sEasHttpMap.remove(ReqId);
        return false;
    }

    /**
     * Read by executeRequest before it sends the final StopCB.
     */
    synchronized public void setDiscardResponse(boolean val) {
        this.mDiscardResponse = val;
    }

    synchronized public boolean getDiscardResponse() {
        return this.mDiscardResponse;
    }

    synchronized public void setIsThreadAlive(boolean val) {
        this.mIsThreadAlive = val;
    }

    synchronized public boolean getIsThreadAlive() {
        return this.mIsThreadAlive;
    }

    synchronized public boolean isCancelled() {
        return this.mIsCancelled;
    }

    /**
     * There is no way to reset cancellation, so a cancelled instance stays cancelled.
     */
    synchronized public void setCancelled() {
        this.mIsCancelled = true;
    }

    /**
     * Progress CallBack method
     * 
     * @param reqId Request identifier.
     * @param progressStatus Status of the progress.
     * @param dataLength Length of the data to be download or upload.
     */
    public void ProgressCB(int reqId, int progressStatus, int dataLength) {
        // Requires mRequest to be set, so it must not be called before createRequest.
        mJni.progressCB(reqId, progressStatus, dataLength, mRequest.getEngineHttpObject());
    }

    /**
     * Stop CallBack method
     * 
     * @param reqId Request identifier.
     * @param responseCode Current response code.
     * @param responseHeader Current response header received.
     * @param responseHeaderLength Length of the current response header received.
     */
    public void StopCB(int reqId, int responseCode, String responseHeader,
            int responseHeaderLength) {
        // The engine handle is set to 0 after the call, so any later callback on this request
        // passes 0 instead of the old handle.
        mJni.stopCB(reqId, responseCode, responseHeader, responseHeaderLength,
                mRequest.getEngineHttpObject());
        mRequest.setEngineHttpObject(0);
    }

    /**
     * Destroy CallBack method
     * 
     * @param reqId Request identifier.
     */
    public void DestroyCB(int reqId) {
        // Also zeroes the engine handle after notifying the engine.
        mJni.destroyCB(reqId, mRequest.getEngineHttpObject());
        mRequest.setEngineHttpObject(0);
    }

    /**
     * @return the mRequest
     */
    public HttpRequest getRequest() {
        return this.mRequest;
    }

    /**
     * A null address is only logged, and processing continues with a null map key.
     */
    public static synchronized void uncacheConnectionManager(String address) {
        if (address == null) {
            EasLog.d(LOG_TAG, "Wrong parameter, uncacheConnection");
        }
        EasLog.d(LOG_TAG, "Uncaching connection manager for account " + address);
        HttpClientConnectionManager connectionManager = sClientConnectionManagers.get(address);
        if (connectionManager != null) {
            // Shutting down before removal closes the pooled connections. The next
            // getClientConnectionManager call for this address builds a new manager.
            connectionManager.shutdown();
        }
        sClientConnectionManagers.remove(address);
    }

    /**
     * Returns the Location value of a 302 response, or null for any other status or for a caught
     * IO failure. Redirects are turned off in getHttpClient, so the 302 reaches this method
     * instead of being followed.
     */
    public String getRedirectAddress(HttpGet get, String address) throws UnrecoverableKeyException,
            KeyManagementException, CertificateException, NoSuchAlgorithmException,
            KeyStoreException, NoSuchProviderException, SocketException {
        HttpClient httpClient;
        HttpResponse redirectResp = null;
        String redirectURL = null;

        try {
            httpClient = getHttpClient(HttpConnOptions.HTTP_STACK_TIMEOUT, address);
            EasLog.d(LOG_TAG, "Executing Get request");

            redirectResp = httpClient.execute(get);

            int responseCode = redirectResp.getStatusLine().getStatusCode();

            EasLog.d(LOG_TAG, "Redirect Response code  " + responseCode);

            // Only 302 is handled; 301 and 307 return null.
            if (responseCode == 302) {
                Header hdr = redirectResp.getFirstHeader("Location");
                redirectURL = hdr.getValue();

                EasLog.d(LOG_TAG, "Redirect url  " + redirectURL);
            }
            // Consumes the body so the connection can go back to the shared pool.
            if (redirectResp.getEntity() != null) {
                redirectResp.getEntity().consumeContent();
            }

        } catch (final ClientProtocolException e) {
            EasLog.e(LOG_TAG, "ClientProtoclException has occurred while autodiscover : ", e);
        } catch (final SSLException e) {
            EasLog.e(LOG_TAG, "SSLException has occured while autodiscover");
        } catch (final HttpHostConnectException e) {
            EasLog.e(LOG_TAG, "HttpHostConnectException has occurred while autodiscover : ", e);
        } catch (final IOException e) {
            EasLog.e(LOG_TAG, "IOException has occurred while autodiscover : ", e);
        }
        return redirectURL;
    }

    /**
     * Builds a new DefaultHttpClient on each call on top of the account's shared manager. The
     * connect timeout is 20 s, the socket timeout is commandTimeOut in milliseconds, the buffer is
     * 8 KB and automatic redirects are off.
     */
    public HttpClient getHttpClient(final int commandTimeOut, String account)
            throws CertificateException, NoSuchAlgorithmException, KeyStoreException,
            NoSuchProviderException, UnrecoverableKeyException, KeyManagementException {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, 20000);
        HttpConnectionParams.setSoTimeout(params, commandTimeOut);
        HttpConnectionParams.setSocketBufferSize(params, 8192);
        params.setParameter("http.protocol.handle-redirects", false);

        AbstractHttpClient httpClient = new DefaultHttpClient(
                getClientConnectionManager(account),
                params);
        /*
         * If the server sets a keep-alive timeout, use that value; otherwise
         * use 15 sec.
         */
        httpClient.setKeepAliveStrategy(new DefaultConnectionKeepAliveStrategy() {
            @Override
            public long getKeepAliveDuration(HttpResponse response, HttpContext arg1) {
                // The parent returns -1 when the response gives no Keep-Alive timeout, and that
                // case becomes 15000 ms. "Keep-Alive: timeout=5" gives 5000 ms.
                long keepAlive = super.getKeepAliveDuration(response, arg1);
                if (keepAlive == -1) {
                    // Keep connections alive by 15 sec.
                    keepAlive = 15000;
                }
                return keepAlive;
            }
        });

        // When a system proxy is configured, it becomes the default route for this client.
        HttpHost proxy = HttpUtils.getProxySettings();
        if (proxy != null) {
            httpClient.getParams().setParameter("http.route.default-proxy", proxy);
            EasLog.d(LOG_TAG, "Proxy setting has been applied");
        } else {
            EasLog.d(LOG_TAG, "No proxy used");
        }
        return httpClient;
    }
}
