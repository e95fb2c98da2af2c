/*
 * Checks a server's TLS certificate and, where needed, a credentialed OPTIONS request, then
 * returns an integer status to the caller in the ServerVerifier.result extra. onCreate reads the
 * server, port, client-certificate alias, credentials, flags and optional access token from the
 * Intent, and starts a ServerVerifier thread once permissions are held. That thread pre-loads the
 * server through Apache HttpClient, opens a raw SSLSocket, and checks the leaf against the host
 * and the platform trust manager, falling back to a manual walk of the presented chain; a
 * certificate problem or I/O failure opens a blocking dialog. The resulting status selects new
 * flag bits, and a non-zero value starts a ServerConnectionVerifier thread that runs
 * trustServerConnection before the result is sent. Worker threads post dialogs with runOnUiThread
 * and wait on the shared awaiting monitor until a button or cancel handler sets status and
 * notifies, while mAwait holds the progress spinner for its minimum time.
 */
package com.lge.exchange.validator;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lge.exchange.R;
import com.lge.exchange.controller.RequestId;
import com.lge.exchange.data.DeviceInfo;
import com.lge.exchange.db.adapt.session.EasSessionAdapt;
import com.lge.exchange.http.EasHttp;
import com.lge.exchange.http.EasResponse;
import com.lge.exchange.http.HttpClientConnectionManager;
import com.lge.exchange.http.HttpController;
import com.lge.exchange.http.HttpUtils;
import com.lge.exchange.http.SslSocketFactory;
import com.lge.exchange.http.SslUtils;
import com.lge.exchange.log.EasLog;
import com.lge.exchange.permission.PermissionManager;
import com.lge.exchange.util.Util;
import com.lge.exchange.util.WhiteListUtil;
import com.lge.exchangecommon.ServerCertificateVerifier.GuiStyle;
import com.lge.exchangecommon.ServerCertificateVerifier.SetupType;

import java.io.IOException;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpOptions;
import org.apache.http.conn.params.ConnManagerPNames;
import org.apache.http.conn.params.ConnPerRoute;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultConnectionKeepAliveStrategy;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

/**
 * Keeps all verification state in instance fields shared by the UI thread and the worker threads;
 * status and mFlags are plain fields written from dialog handlers and read by workers after the
 * awaiting monitor is notified.
 */
public class ServerCertificateChecker extends Activity {
    private static final String TAG = "VERIFIER";

    /**
     * Caller's setup kind: BACKUPRESTORE reads server data only for OAuth, READY2GO suppresses the
     * progress spinner, and MANUALSETUP or BACKUPRESTORE with flags 4 skips verification entirely.
     */
    private SetupType mType;

    /**
     * Only GMSSTYLE is acted on, switching mThemeResId to the setup-wizard theme for every dialog.
     */
    private GuiStyle mStyle;

    /**
     * 15000 ms, used as the HttpClient connect and read timeout, as the keep-alive fallback and as
     * the HttpTimer abort delay.
     */
    private static final int MAX_TIMER = 15000;

    /**
     * Default when the Intent carries no port, and the value validatePortNumber substitutes for an
     * out-of-range one.
     */
    private static final int STANDARD_SSL_PORT = 443;
    /**
     * Inclusive bounds for a valid TCP port; 0 is let through separately in validatePortNumber.
     */
    private static final int PORT_NUM_MIN_LIMIT = 1;
    private static final int PORT_NUM_MAX_LIMIT = 65535;

    /**
     * Bit set from the caller, where bit 1 selects SSL and bit 8 trust-all in shouldUseSsl and
     * shouldTrustAllServerCerts; ServerVerifier overwrites it with 5, 13 or 0 according to the
     * verification status.
     */
    private int mFlags;

    /**
     * Optional domain; when non-empty, makeAuthString puts it before the login with a backslash.
     */
    private String mDomain;
    private String mLogin;
    private String mPwd;

    /**
     * Host part of the server extra, with everything from the first slash removed by
     * getServerAddress.
     */
    private String mServerAddr;
    /**
     * Port used by both the pre-load request and the raw socket; validatePortNumber may replace it
     * before either runs.
     */
    private int mPort;
    /**
     * KeyChain alias of a client certificate; when set it is loaded into the pre-load connection
     * manager and passed on to the OPTIONS request.
     */
    private String mCertAlias;

    /**
     * First X509TrustManager from the platform's default TrustManagerFactory, set by
     * initCertificateValidator before validateServer checks the chain with it.
     */
    private X509TrustManager mDefaultTrustManager;

    /**
     * Monitor a worker thread waits on while a modal dialog is up; every button and cancel handler
     * sets status first and then notifies it.
     */
    private Object awaiting = new Object();
    // Verification status, see getErrorMessage()
    private int status = 0;

    private boolean unknownHost;

    /**
     * Address built by Util.getLoginAddress from login and server; used as the OPTIONS target and
     * as the whitelisting key in showTrustServerDialog.
     */
    private String mLoginAddress = null;

    /**
     * A non-empty token sets mOAuthFlow, which replaces Basic auth with a Bearer header and drops
     * the password requirement in verifyServerConnection.
     */
    private String mAccessToken;
    private boolean mOAuthFlow = false;

    // Default dialog theme
    private int mThemeResId = 34210245;

    // Dialog Handler
    private Handler mHandler;

    // Lock for keeping the progress dialog for a minimum duration
    private Object mAwait;

    /**
     * Created on the UI thread by showProgressDialog and dismissed from worker threads and from
     * onDestroy; null until first shown.
     */
    private ProgressDialog mProgressDialog;
    // Minimum time to keep the progress dialog displayed
    private long LOADING_DLG_MIN_DURATION = 500;
    /**
     * Wall-clock time the spinner was shown, set on the UI thread; it stays 0 if no spinner has
     * been shown.
     */
    private long mLoadingDlgStartTime;
    /**
     * Posted with a delay by displayDelayedProgressDialog; when it runs it wakes the worker
     * waiting on mAwait, ending the minimum display time.
     */
    private final Runnable mWaitDlgRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (mAwait) {
                mAwait.notifyAll();
            }
        }
    };

    // Allow up to 8 connections per route
    public static ConnPerRoute sConnPerRoute = new ConnPerRoute() {
        @Override
        public int getMaxForRoute(HttpRoute route) {
            return 8;
        }
    };

    /**
     * The Handler is created while the activity is constructed on the main thread, so
     * mWaitDlgRunnable is delivered there while a worker blocks on mAwait.
     */
    public ServerCertificateChecker() {
        super();
        mHandler = new Handler();
        mAwait = new Object();
    }

    /**
     * Reads the parameters, picks the dialog theme and starts verification on a worker thread, or
     * asks for permissions first; nothing network-related runs on the main thread.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EasLog.d(TAG, "Verification starts...");
        Intent intent = getIntent();

        // Without an Intent there are no parameters, so the activity reports status 4 and
        // finishes.
        if (intent == null) {
            EasLog.e(TAG, "intent is null1!!");
            status = 4;
            sendActivityResult();
            return;
        } else {
            // 1. Retrieve parameters from the caller
            mType = (SetupType) intent.getSerializableExtra("ServerVerifier.type");
            mFlags = intent.getIntExtra("ServerVerifier.flags", 0);
            mStyle = (GuiStyle) intent.getSerializableExtra("ServerVerifier.guistyle");
            mAccessToken = intent.getStringExtra("ServerVerifier.accesstoken");

            if (!TextUtils.isEmpty(mAccessToken)) {
                mOAuthFlow = true;
                EasLog.d(TAG, "OAuth Flow : " + mOAuthFlow);
            }

            // Non-restore setups need the full set of server, port, certificate and credentials; a
            // restore reads server, port and login only in the OAuth case, and leaves the other
            // fields null.
            if (mType != SetupType.BACKUPRESTORE) {
                mServerAddr = getServerAddress(intent);
                // No port extra means 443; an explicit value is checked later by
                // validatePortNumber.
                mPort = intent.getIntExtra("ServerVerifier.port", STANDARD_SSL_PORT);
                mCertAlias = intent.getStringExtra("ServerVerifier.clientcert");
                EasLog.d(TAG, "Verify for, [" + mServerAddr + "] [" + mPort + "] [" + mCertAlias
                        + "]");

                mDomain = intent.getStringExtra("ServerVerifier.domain");

                mLogin = intent.getStringExtra("ServerVerifier.login");
                mPwd = intent.getStringExtra("ServerVerifier.password");
                EasLog.d(TAG, "Trust for, [" + mDomain + "] [" + mLogin + "]");
            } else {
                if (mOAuthFlow) {
                    mServerAddr = getServerAddress(intent);
                    mPort = intent.getIntExtra("ServerVerifier.port", STANDARD_SSL_PORT);
                    mLogin = intent.getStringExtra("ServerVerifier.login");

                    EasLog.d(TAG, "Restore OAuth for, [" + mServerAddr + "] [" + mPort + "] ["
                            + mLogin + "]");
                }
            }
        }

        // Finally, kick the verification process
        // First, server certificate checking
        // Second, trust marking if necessary

        if (mStyle == GuiStyle.GMSSTYLE) {
            // Setup-wizard styled callers get that theme for every dialog built with mThemeResId.
            mThemeResId = R.style.DeviceSetupWizardTheme;
        }
        EasLog.d(TAG, "Style [" + mStyle + "] Type [" + mType + "] Flags [" + mFlags + "]");

        // Verification starts only when permission set 5 is held; otherwise the answer arrives in
        // onRequestPermissionsResult, which makes the same check.
        if (PermissionManager.hasPermissions(5)) {
            new ServerVerifier().start();
        } else {
            PermissionManager.requestPermissionIfNeeded(this, 5);
        }
    }

    /**
     * Rechecks the permissions instead of reading grantResults; a refusal ends the activity with
     * status 4 and no network access.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (PermissionManager.hasPermissions(5)) {
            new ServerVerifier().start();
        } else {
            status = 4;
            sendActivityResult();
        }
    }

    /**
     * Returns the server extra without its path, e.g. host/owa becomes host. An empty extra
     * reports status 4 and finishes the activity, but the empty or null value is still returned to
     * the caller.
     */
    private String getServerAddress(Intent intent) {
        String serverAddr = intent.getStringExtra("ServerVerifier.server");

        if (TextUtils.isEmpty(serverAddr)) {
            EasLog.e(TAG, "serverAddr is empty !!!");
            status = 4;
            sendActivityResult();
        } else if (serverAddr.contains("/")) {
            EasLog.d(TAG, "remove sub directory from an address");
            serverAddr = serverAddr.substring(0, serverAddr.indexOf("/"));
        }
        return serverAddr;
    }

    /**
     * Verify certificate of target server from given URL address.
     *
     * @param serverURL given HTTPS address
     */
    public void verifyServerCertificate(String serverURL) {
        // Runs on a worker thread and blocks through any dialog; its only outcome is the status
        // field. A null address means getServerAddress already failed, so status 4 is set without
        // any network access.
        if (mServerAddr == null) {
            EasLog.d(TAG, "Server address is empty");
            status = 4;
        } else {
            try {
                // 1. Create progress dialog and display
                showProgressDialog();

                // 2. Start verification process
                SslError certError = validateServer(serverURL);

                // 3. Keep progress dialog displayed for at least 500 msec
                final long currentLoadingDuration = System.currentTimeMillis()
                        - mLoadingDlgStartTime;
                // Blocks before any alert appears, so the spinner is not replaced too quickly; on
                // success status 3 is set and the finally block closes the spinner.
                displayDelayedProgressDialog(currentLoadingDuration);

                if (certError == null) {
                    status = 3;
                    return;
                } else {
                    // The spinner is closed before the modal SSL alert, and showSslAlertDialog
                    // blocks until the user chooses: Continue leaves status 5, Cancel or back
                    // leaves 1.
                    closeProgressDialog();
                    showSslAlertDialog(certError, true);
                }
            } catch (UnknownHostException e) {
                // UnknownHostException is a subclass of IOException, so it has to be caught first;
                // it marks the host as unknown for ServerVerifier's retry instead of offering to
                // continue.
                EasLog.e(TAG, "UnknownHostException has occurred : ", e);
                unknownHost = true;
                status = 4;
            } catch (IOException e) {
                // Other I/O failures, including the SSLHandshakeException thrown when no peer
                // certificate can be read, let the user choose to continue anyway.
                EasLog.e(TAG, "IOException has occurred : ", e);
                closeProgressDialog();
                showForceContinueDialog();
            } catch (Exception e) {
                // Any other exceptions that are not defined in normal case
                EasLog.e(TAG, "GeneralException has occurred : ", e);
                // Any unexpected error, such as a runtime exception during the chain check, ends
                // verification as failed with status 4.
                status = 4;
            } finally {
                // Runs on every path, including after a dialog has already closed the spinner,
                // which closeProgressDialog tolerates.
                closeProgressDialog();
            }
        }
    }

    /**
     * Pads the spinner's display to LOADING_DLG_MIN_DURATION. For example, 120 ms elapsed posts
     * mWaitDlgRunnable after 380 ms and blocks on mAwait until it notifies, while 500 ms or more
     * returns at once. When mLoadingDlgStartTime is still 0 the elapsed value is the whole epoch
     * time, so there is no wait. This must run off the main thread, since the runnable that ends
     * the wait is delivered there.
     */
    private void displayDelayedProgressDialog(long currentLoadingDuration) {
        EasLog.d(TAG, "displayDelayedProgressDialog LoadingDuration " + currentLoadingDuration);
        if (currentLoadingDuration < LOADING_DLG_MIN_DURATION) {
            mHandler.postDelayed(mWaitDlgRunnable, LOADING_DLG_MIN_DURATION
                    - currentLoadingDuration);
            synchronized (mAwait) {
                try {
                    mAwait.wait();
                } catch (InterruptedException e) {
                    EasLog.e(TAG,
                            "verifyServerCertificate error has occured during verification : ", e);
                }
            }
        }
    }

    /**
     * Create {@link HttpClient} used for pre-loading the target server.
     *
     * @return {@link HttpClient} object with the given timeout
     * @throws CertificateException
     * @throws NoSuchAlgorithmException
     * @throws KeyStoreException
     * @throws NoSuchProviderException
     * @throws UnrecoverableKeyException
     * @throws KeyManagementException
     */
    private HttpClient getHttpClient(int commandTimeout) throws CertificateException,
            NoSuchAlgorithmException, KeyStoreException, NoSuchProviderException,
            UnrecoverableKeyException, KeyManagementException {

        // The same limit of MAX_TIMER applies to connecting and to each read.
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, commandTimeout);
        HttpConnectionParams.setSoTimeout(params, commandTimeout);
        HttpConnectionParams.setSocketBufferSize(params, 8192);

        // Each call builds a new connection manager, which initCertificateValidator shuts down
        // after its single pre-load request.
        DefaultHttpClient client = new DefaultHttpClient(getClientConnectionManager(), params);
        // Use a 15 sec keep-alive when the server doesn't specify one
        client.setKeepAliveStrategy(new DefaultConnectionKeepAliveStrategy() {
            @Override
            public long getKeepAliveDuration(HttpResponse response, HttpContext context) {
                long keepAlive = super.getKeepAliveDuration(response, context);
                if (keepAlive == -1) {
                    keepAlive = MAX_TIMER;
                }
                return keepAlive;
            }
        });

        // Proxy settings come from the JVM system properties; a missing, zero or unparsable port
        // stays -1, which HttpHost treats as the scheme's default port.
        String proxyAddress = System.getProperty("http.proxyHost");
        int proxyPort = -1;
        try {
            String port = System.getProperty("http.proxyPort");
            if (port != null) {
                proxyPort = Integer.parseInt(port);

                if (proxyPort == 0) {
                    proxyPort = -1;
                }
            }
        } catch (NumberFormatException nfe) {
            EasLog.e(TAG, "Exception while parsing proxyport  : ", nfe);
        }
        // A proxy is installed as the default route only when a host is set, even if no port was
        // given.
        if (proxyAddress != null && !proxyAddress.isEmpty()) {
            EasLog.d(TAG, "Registering proxy info, ProxyAddr[" + proxyAddress + "] Port["
                    + proxyPort + "]");
            client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
                    new HttpHost(proxyAddress, proxyPort));
        }
        return client;
    }

    /**
     * Caps the pool at 25 connections in total and, through sConnPerRoute, at 8 per route; a new
     * manager is built on every call.
     */
    public synchronized ThreadSafeClientConnManager getClientConnectionManager() {
        HttpParams params = new BasicHttpParams();
        params.setIntParameter(ConnManagerPNames.MAX_TOTAL_CONNECTIONS, 25);
        params.setParameter(ConnManagerPNames.MAX_CONNECTIONS_PER_ROUTE, sConnPerRoute);
        return createConnectionManager(params);
    }

    /*
     * Returns a connection manager with an HTTPS scheme, using the client certificate if one is
     * given.
     */
    private ThreadSafeClientConnManager createConnectionManager(HttpParams params) {

        // The tracking key manager is kept whenever no alias is given or the KeyChain lookup
        // fails.
        KeyManager mKeyManager = new SslUtils.TrackingKeyManager();
        SchemeRegistry registry = new SchemeRegistry();
        if (mCertAlias != null && !mCertAlias.isEmpty()) {
            try {
                EasLog.d(TAG, "Registering client certificate, " + mCertAlias);
                mKeyManager = SslUtils.KeyChainKeyManager.fromAlias(this, mCertAlias, mCertAlias);
            } catch (CertificateException e) {
                // A loading failure is only logged, so the pre-load handshake goes ahead without a
                // client certificate.
                EasLog.e(TAG, "Failed to load client certificate : ", e);
            }
        } else {
            EasLog.e(TAG, "client certificate is null or empty");
        }
        // Only https is registered, bound to mPort, which is why initCertificateValidator targets
        // an https HttpHost with that port.
        registry.register(new Scheme("https", SslUtils.getHttpSocketFactory(true, mKeyManager),
                mPort));

        return new ThreadSafeClientConnManager(params, registry);
    }

    /**
     * Send the current status to the caller and finish.
     */
    private void sendActivityResult() {
        // RESULT_OK is sent even on failure; the caller reads the outcome from the
        // ServerVerifier.result extra. This is called from the main thread and from worker
        // threads.
        Intent ret = new Intent();

        ret.putExtra("ServerVerifier.result", status);
        setResult(RESULT_OK, ret);

        finish();
    }

    /**
     * Pre-load the target server and initialize the default X509TrustManager.
     */
    private void initCertificateValidator(String serverURL) throws UnknownHostException,
            IOException {
        // A null or empty URL is reported as an unknown host, so it goes down the caller's retry
        // path.
        if (serverURL == null || serverURL.isEmpty()) {
            EasLog.d(TAG, "Server address is necessary for verification process");
            throw new UnknownHostException();
        }

        HttpClient client = null;
        try {
            client = getHttpClient(MAX_TIMER);
            HttpGet request = new HttpGet(serverURL);

            // Started before execute, so a request still running after MAX_TIMER is aborted while
            // status is still 0; the abort then surfaces as an exception from execute.
            HttpTimer timer = new HttpTimer(request);
            timer.start();

            // HttpClient 4.3+ sends a URL without port to 443, not to the https scheme's port
            client.execute(new HttpHost(request.getURI().getHost(), mPort, "https"), request);

            // Pick the default X509 trust manager
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance("X509");
            // A null KeyStore makes the factory use the platform's default trusted CA store.
            trustManagerFactory.init((KeyStore) null);
            TrustManager[] tmm = trustManagerFactory.getTrustManagers();

            // Only the first X509TrustManager is kept; if there is none, mDefaultTrustManager
            // keeps whatever value it had.
            if (tmm != null && tmm.length > 0) {
                for (TrustManager tm : tmm) {
                    if (tm instanceof X509TrustManager) {
                        mDefaultTrustManager = (X509TrustManager) tm;
                        break;
                    }
                }
            }
        } catch (UnknownHostException uhe) {
            // Rethrown without the cause, so verifyServerCertificate can tell an unresolved host
            // apart from other failures.
            EasLog.e(TAG, "UnknownHostException, failed to pre-load target server : ", uhe);
            throw new UnknownHostException();
        } catch (Exception exc) {
            // Every other failure, including an abort by HttpTimer and key or trust setup errors,
            // becomes a plain IOException, which leads to the force-continue dialog.
            EasLog.e(TAG, "Other errors, failed to pre-load target server : ", exc);
            throw new IOException();
        } finally {
            // The per-call connection manager is shut down on every path, which releases the
            // pre-load connection.
            if (client != null) {
                client.getConnectionManager().shutdown();
            }
        }
    }

    /**
     * Retrieve peer certificate from established SSL session. If peer's certificate can not be
     * loaded, error type will be SSLHandshakeException.
     *
     * @param sslSocket SSLSocket object of given HTTPS url
     * @return array of retrieved certificate from loaded certificate
     * @throws IOException it occurs when no peer certificate could be retrieved
     */
    private X509Certificate[] retrieveCertificates(SSLSocket sslSocket) throws IOException {
        // Copies the session's peer chain in the order the server sent it, with its own
        // certificate first. An empty chain closes the socket and throws SSLHandshakeException, so
        // this never returns an empty array.
        X509Certificate[] serverCertificates = null;
        Certificate[] coreCerts = sslSocket.getSession().getPeerCertificates();

        if (coreCerts != null && coreCerts.length > 0) {
            // Convert certificate types from core to X509 specified types
            int index = 0;
            serverCertificates = new X509Certificate[coreCerts.length];
            for (Certificate cert : coreCerts) {
                serverCertificates[index++] = (X509Certificate) cert;
            }
        } else {
            closeSocketThrowException(sslSocket, "failed to retrieve peer certificates");
        }
        return serverCertificates;
    }

    /**
     * Validate server certificate from the given HTTPS address.
     *
     * @param serverURL HTTPS address of requested server
     * @return SSL-aware exception when certificate validation has been failed. Otherwise, null.
     */
    private SslError validateServer(String serverURL) throws UnknownHostException, IOException {
        // Returns null only when the default trust manager accepts the chain and the leaf's
        // signature algorithm contains neither SHA1 nor MD5; every other outcome is an SslError or
        // an exception.
        SSLSocket sslSocket = null;
        SslError certError = null;
        X509Certificate[] serverCertificates = null;

        // Normalised before the pre-load and the raw socket both use mPort; for example, 70000
        // becomes 443.
        mPort = validatePortNumber(mPort);

        // 1. Load a client certificate and pre-load the target server
        initCertificateValidator(serverURL);

        try {
            // 2. Establish SSL connection with a given server
            SSLSocketFactory socketFactory = SslUtils.getSSLSocketFactory(true);
            // A second, direct TLS connection to the host at mPort, separate from the pre-load, is
            // used to read the certificate chain.
            sslSocket = (SSLSocket) socketFactory.createSocket(mServerAddr, mPort);
            sslSocket.setEnabledCipherSuites(SslSocketFactory.setupCipherSuites(socketFactory));

            // 3. Start handshake
            establishConnection(sslSocket);

            // Index 0 is the server's own certificate, and the last index is treated as the root
            // in the fallback path.
            serverCertificates = retrieveCertificates(sslSocket);
            if (serverCertificates == null) {
                closeSocketThrowException(sslSocket, "failed to retrieve server certificates");
            }

            X509Certificate currCertificate = serverCertificates[0];
            // A host mismatch is reported before any trust check, so a mismatched certificate
            // yields SSL_IDMISMATCH even when it is otherwise trusted.
            if (!validateDomain(currCertificate, mServerAddr)) {
                SslError error = new SslError(SslError.SSL_IDMISMATCH, currCertificate,
                        mServerAddr);
                return error;
            }

            try {
                // The authType is fixed at RSA. A CertificateException from this check sends
                // control to the manual chain walk below.
                mDefaultTrustManager.checkServerTrusted(serverCertificates, "RSA");

                // Certificate just received from server is trusted by one of
                // registered root certificates in the device
                EasLog.d(TAG, "No error!!");
                // A trusted chain still fails if the leaf's algorithm name contains SHA1 or MD5,
                // e.g. SHA1withRSA gives error code 7, while SHA256withRSA passes and null is
                // returned.
                if (currCertificate.getSigAlgName().contains("SHA1")
                        || currCertificate.getSigAlgName().contains("MD5")) {
                    // Outdated signature algorithm
                    SslError error = new CertificateError(7, currCertificate,
                            mServerAddr);
                    return error;
                } else {
                    return certError;
                }
            } catch (CertificateException e) {
                // 3-1. Can't locate specific root certificate in local device
                // Try to find out root CA in current link and detection
                // will be done.
                EasLog.e(TAG, "Standard validation failed : ", e);
                // The session is invalidated so it cannot be resumed; the socket itself is closed
                // in finally.
                sslSocket.getSession().invalidate();

                // Get root certificate in certificate chains received from server
                currCertificate = serverCertificates[serverCertificates.length - 1];

                if (currCertificate == null) {
                    closeSocketThrowException(sslSocket, "root certificate is null");
                }
                X509Certificate[] rootCertificateChain = new X509Certificate[] {
                    currCertificate
                };

                // An expired or not-yet-valid root is recorded and skips the root trust check;
                // otherwise the root alone must be accepted by the default manager, or
                // SSL_UNTRUSTED is returned at once.
                certError = validateRootCertificate(rootCertificateChain[0], sslSocket);
                if (certError == null) {
                    try {
                        mDefaultTrustManager.checkServerTrusted(rootCertificateChain, "RSA");
                    } catch (CertificateException ce) {
                        EasLog.e(TAG, "root certificate is not trusted", ce);

                        SslError error = new SslError(SslError.SSL_UNTRUSTED, currCertificate);
                        return error;
                    }
                }

                // The walk may keep a date error, replace it with SSL_UNTRUSTED or return code 7;
                // if it finds nothing, SSL_INVALID is used because the default manager already
                // rejected the chain, so this path never returns null.
                certError = validateCertificateChain(certError, sslSocket, serverCertificates);
                if (certError == null) {
                    EasLog.d(TAG, "Invalid certificate!!");
                    certError = new SslError(SslError.SSL_INVALID, rootCertificateChain[0]);
                }
            }
        } finally {
            // Also runs when an SslError is returned early from inside the try.
            destroySocket(sslSocket);
        }

        return certError;
    }

    /**
     * Handshake failures are only logged and do not stop validateServer; the next step reads the
     * peer certificates from whatever session the socket then reports.
     */
    private void establishConnection(SSLSocket sslSocket) {
        try {
            EasLog.d(TAG, "Starting SSL handshake");

            sslSocket.setUseClientMode(true);
            sslSocket.startHandshake();

            EasLog.d(TAG, "Successfully complete SSL Handshake");
        } catch (Exception e) {
            // Handshake SocketException also considered same as
            // SSLHandshakeException
            EasLog.e(TAG, "Handshake exception has occured during 1st validation : ", e);
        }
    }

    /**
     * A null certificate throws SSLHandshakeException, an IOException, which leads to the
     * force-continue dialog; a failed DomainNameChecker.match returns false, which leads to
     * SSL_IDMISMATCH.
     */
    private boolean validateDomain(X509Certificate certificate, String serverAddr)
            throws IOException {
        if (certificate == null) {
            throw new SSLHandshakeException("certificate for this site is null");
        } else {
            if (!DomainNameChecker.match(certificate, serverAddr)) {
                String errorMessage = "certificate not for this host: " + serverAddr;
                EasLog.d(TAG, errorMessage);
                return false;
            }
        }
        return true;
    }

    /**
     * Verify root certificate's validity.
     *
     * @param trustedCertificate a root certificate in received certificate chain from peer
     * @return certificate error based on certificate validation
     * @throws IOException
     */
    private SslError validateRootCertificate(X509Certificate trustedCertificate, SSLSocket sslSocket)
            throws IOException {
        // Checks only the root's validity dates against the current time: it returns SSL_EXPIRED
        // or SSL_NOTYETVALID for the root, otherwise null.
        SslError certError = null;
        try {
            trustedCertificate.checkValidity();
        } catch (CertificateExpiredException e) {
            EasLog.e(TAG, "root certificate has expired : ", e);
            certError = new SslError(SslError.SSL_EXPIRED, trustedCertificate);
        } catch (CertificateNotYetValidException e) {
            EasLog.e(TAG, "root certificate not valid yet : ", e);
            certError = new SslError(SslError.SSL_NOTYETVALID, trustedCertificate);
        }

        return certError;
    }

    private SslError validateCertificateChain(SslError certError, SSLSocket sslSocket,
            X509Certificate[] serverCertificates) throws IOException {

        // Walks from the certificate just below the root toward the leaf, requiring each one to be
        // issued and signed by the one above it. For [leaf, intermediate, root] it checks the
        // intermediate against the root, then the leaf against the intermediate; a one-element
        // chain skips the loop and returns certError unchanged.
        X509Certificate trustedCertificate = serverCertificates[serverCertificates.length - 1];
        for (int i = serverCertificates.length - 2; i >= 0; i--) {
            X509Certificate currCertificate = serverCertificates[i];
            if (currCertificate == null) {
                closeSocketThrowException(sslSocket, "null certificate in the chain");
            }

            try {
                // Date errors do not stop the walk. An expired certificate replaces the carried
                // error only when that error's primary code is below SSL_EXPIRED, so it overrides
                // an earlier SSL_NOTYETVALID but not SSL_UNTRUSTED; a not-yet-valid certificate is
                // recorded only when no error is carried.
                currCertificate.checkValidity();
            } catch (CertificateExpiredException e) {
                String errorMessage = "certificate expired";

                EasLog.e(TAG, errorMessage);
                if (certError == null
                        || certError.getPrimaryError() < SslError.SSL_EXPIRED) {
                    certError = new SslError(SslError.SSL_EXPIRED,
                            currCertificate);
                }
            } catch (CertificateNotYetValidException e) {
                String errorMessage = "certificate not valid yet";

                EasLog.e(TAG, errorMessage);
                if (certError == null
                        || certError.getPrimaryError() < SslError.SSL_NOTYETVALID) {
                    certError = new SslError(SslError.SSL_NOTYETVALID,
                            currCertificate);
                }
            }

            // An intermediate or the leaf using SHA1 or MD5 ends the walk with code 7, dropping
            // any date error found so far.
            if (currCertificate.getSigAlgName().contains("SHA1")
                    || currCertificate.getSigAlgName().contains("MD5")) {
                // Outdated signature algorithm
                SslError error = new CertificateError(7,
                        currCertificate, mServerAddr);
                return error;
            }

            // Check issuer certificate validity
            if (trustedCertificate.getSubjectDN().equals(currCertificate.getIssuerDN())) {
                try {
                    currCertificate.verify(trustedCertificate.getPublicKey());
                    trustedCertificate = currCertificate;
                    continue;
                } catch (GeneralSecurityException e) {
                    EasLog.e(TAG, "GeneralSecurityException not trusted by chain : ", e);
                    certError = new SslError(SslError.SSL_UNTRUSTED,
                            currCertificate);
                }
                // A bad signature ends the walk with SSL_UNTRUSTED for that certificate.
                break;
            } else {
                // An issuer name that does not match the subject of the certificate above also
                // ends the walk as SSL_UNTRUSTED.
                String errorMessage = "not trusted by chain";
                EasLog.d(TAG, errorMessage);
                certError = new SslError(SslError.SSL_UNTRUSTED,
                        currCertificate);
            }
            break;
        }

        return certError;
    }

    /**
     * Close used in validateServer's finally, which accepts a null socket; a failed close is
     * logged and swallowed, so it cannot replace the verification result.
     */
    private void destroySocket(SSLSocket sslSocket) {
        if (sslSocket != null) {
            // Terminate current SSL session
            SSLSession sslSession = sslSocket.getSession();
            if (sslSession != null) {
                sslSession.invalidate();
            }

            try {
                sslSocket.close();
            } catch (IOException e) {
                EasLog.e("Failed to close socket, ignore error");
            }
        }
    }

    /**
     * Watchdog thread for the pre-load GET: it sleeps for MAX_TIMER and then aborts the request if
     * status is still 0.
     */
    class HttpTimer extends Thread {
        HttpGet client = null;

        public HttpTimer(HttpGet client) {
            this.client = client;
        }

        @Override
        public void run() {
            try {
                // Give the pre-load request up to MAX_TIMER to finish
                Thread.sleep(MAX_TIMER);
            } catch (InterruptedException e) {
                // An interrupt only shortens the wait; the abort check still runs afterwards.
                EasLog.e(TAG, "Timer thread has been interrupted : ", e);
            }

            // Abort the request if verification is still in its initial status
            if (client != null && status == 0) {
                EasLog.d(TAG, "Timed out, disconnect!");
                client.abort();
            }
        }
    }

    /**
     * First worker thread: it runs the certificate check, maps the resulting status to new flags,
     * and then either hands off to ServerConnectionVerifier or sends the result.
     */
    class ServerVerifier extends Thread {
        @Override
        public void run() {
            String devId = EasSessionAdapt.getDeviceId();
            EasLog.d(TAG, "Device Id : " + devId);

            // Must check whether SSL connection is needed or not
            boolean noSSL = (mType == SetupType.MANUALSETUP || mType == SetupType.BACKUPRESTORE)
                    && mFlags == 4;

            // With no SSL requested the result is status 7, and neither the certificate check nor
            // the connection test runs.
            if (noSSL) {
                // Skip server verification
                status = 7;
                EasLog.d(TAG, "Non Secure connection !!!!");
                sendActivityResult();
            } else {
                verifyServerCertificate(getExchangeActiveURL(mServerAddr));
                if (unknownHost) {
                    EasLog.d(TAG, "Try with alternative address");
                    verifyServerCertificate("https://" + mServerAddr);
                }
                EasLog.d(TAG, "Verification done.. [" + getErrorMessage(status) + "]");

                // Status 3 (root trusted) gives flags 5, bits 1 and 4, so SSL without trust-all;
                // status 5 (user chose Continue) gives 13, adding bit 8 for trust-all; any other
                // status, such as 1 or 4, gives 0 and ends here.
                switch (status) {
                    case 3:
                        mFlags = 5;
                        break;

                    case 5:
                        mFlags = 13;
                        break;

                    default:
                        mFlags = 0;
                        EasLog.d(TAG, "Flags reset !!!!");
                        break;
                }

                if (mFlags == 0) {
                    sendActivityResult();
                } else {
                    new ServerConnectionVerifier().start();
                }
            }
        }
    }

    /**
     * Second worker thread: it tests the credentials against the server with the flags
     * ServerVerifier chose, then sends the result whatever the outcome.
     */
    class ServerConnectionVerifier extends Thread {
        @Override
        public void run() {
            trustServerConnection();
            EasLog.d(TAG, "TrustServer done.. [" + getErrorMessage(status) + "]");
            sendActivityResult();
        }
    }

    /**
     * Shown when the server could not be checked; status is 2 while the dialog waits, and Continue
     * sets it to 5 while Cancel or back sets 1. With no calling activity, or while finishing,
     * nothing is shown and status is left as it was.
     */
    private void showForceContinueDialog() {
        if (getCallingActivity() != null && !isFinishing()) {
            status = 2;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(
                            ServerCertificateChecker.this, mThemeResId))
                            .setMessage(R.string.ssl_force_continue)
                            .setIconAttribute(android.R.attr.alertDialogIcon)
                            .setPositiveButton(R.string.btn_continue,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            status = 5;
                                            dialog.dismiss();

                                            synchronized (awaiting) {
                                                awaiting.notify();
                                            }
                                        }
                                    })
                            .setNegativeButton(R.string.btn_cancel,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            status = 1;
                                            dialog.dismiss();

                                            synchronized (awaiting) {
                                                awaiting.notify();
                                            }
                                        }
                                    });
                    AlertDialog dialog = builder.create();
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            status = 1;
                            dialog.dismiss();

                            synchronized (awaiting) {
                                awaiting.notify();
                            }
                        }
                    });

                    dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    dialog.show();
                }
            });

            // The worker blocks here until one of the handlers notifies; an interrupt counts as
            // failure with status 4.
            synchronized (awaiting) {
                try {
                    awaiting.wait();
                } catch (InterruptedException e) {
                    EasLog.e(TAG, "Internal error has occured during verifcition");
                    status = 4;
                }
            }
        } else {
            EasLog.e(TAG, "Parent Activity is unavailable !!!");
        }
    }

    /**
     * Create and return {@link AlertDialog} object with given {@link SslError} object
     *
     * @param error SslError parameter to be used
     * @return AlertDialogObject
     */
    private AlertDialog createSslAlertDialog(final SslError error) {
        // Builds the warning dialog without showing it. Continue and Cancel set status 5 or 1 and
        // release the waiting worker; View opens the certificate details without notifying, so the
        // worker keeps waiting while the user reads them.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this,
                mThemeResId))
                .setTitle(R.string.ssl_certificate)
                .setMessage(R.string.ssl_warnings_header_email)
                .setPositiveButton(R.string.btn_continue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        status = 5;
                        dialog.dismiss();
                        synchronized (awaiting) {
                            awaiting.notify();
                        }
                    }
                }).setNeutralButton(R.string.txt_view, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Clicking View dismisses this alert; showSSLCertificateOnError brings a
                        // new one back when the details are closed.
                        showSSLCertificateOnError(error);
                    }
                })
                .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        status = 1;
                        dialog.dismiss();
                        synchronized (awaiting) {
                            awaiting.notify();
                        }
                    }
                });

        final AlertDialog dialog = builder.create();

        // Once the dialog is shown, all three buttons get zero side margins and the dimension
        // resource as their text size, in pixels.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMarginStart(0);
                layoutParams.setMarginEnd(0);
                Button positiveButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                Button negativeButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE);
                Button neutralButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEUTRAL);
                positiveButton.setLayoutParams(layoutParams);
                negativeButton.setLayoutParams(layoutParams);
                neutralButton.setLayoutParams(layoutParams);
                positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimension(R.dimen.server_cert_btn_font_size));
                negativeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimension(R.dimen.server_cert_btn_font_size));
                neutralButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimension(R.dimen.server_cert_btn_font_size));
            }
        });

        return dialog;
    }

    /**
     * READY2GO callers get no spinner, so mLoadingDlgStartTime is not set for them. The dialog is
     * built on the UI thread, and this call returns before it appears.
     */
    private void showProgressDialog() {
        if (mType == SetupType.READY2GO) {
            // No progress dialog will be displayed
            EasLog.d(TAG, "Verifier called from Ready2Go");
        } else if (getCallingActivity() != null && !isFinishing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    EasLog.d(TAG, "Show progress dialog...");

                    String message = null;
                    if (mType == SetupType.AUTOSETUP) {
                        EasLog.d(TAG, "Verifier called from autodiscover");
                        message = getString(R.string.sp_auto_discover_progress_NORMAL);
                    } else {
                        EasLog.d(TAG, "Verifier called from manual-setup");
                        message = getString(R.string.sp_new_account_server_title_NORMAL);
                    }

                    mProgressDialog = new ProgressDialog(new ContextThemeWrapper(
                            ServerCertificateChecker.this, mThemeResId));
                    mProgressDialog.setMessage(Html.fromHtml(message));
                    mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    mProgressDialog.setCancelable(false);

                    mProgressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    mProgressDialog.show();

                    // Recorded after show on the UI thread; this is the time the worker subtracts
                    // when computing how long the spinner has been visible.
                    mLoadingDlgStartTime = System.currentTimeMillis();
                }
            });
        } else {
            EasLog.e(TAG, "Parent Activity is unavailable !!!");
        }
    }

    /**
     * Accepts a dialog that was never created or is already hidden, so callers may close it more
     * than once.
     */
    private void closeProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * needWaiting true is used from the worker, which then blocks until the user chooses; false is
     * used when the alert is shown again from the UI thread after the details dialog, because the
     * original worker is still waiting on awaiting and blocking the UI thread would freeze it.
     */
    private void showSslAlertDialog(final SslError error, boolean needWaiting) {
        if (getCallingActivity() != null && !isFinishing()) {
            status = 2;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog dialog = createSslAlertDialog(error);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            status = 1;
                            dialog.dismiss();

                            synchronized (awaiting) {
                                awaiting.notify();
                            }
                        }
                    });

                    dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    dialog.show();
                }
            });

            if (needWaiting) {
                synchronized (awaiting) {
                    try {
                        awaiting.wait();
                    } catch (InterruptedException e) {
                        EasLog.e(TAG, "Internal error has occured during verifcition");
                        status = 4;
                    }
                }
            }
        } else {
            EasLog.e(TAG, "Parent Activity is unavailable !!!");
        }
    }

    /**
     * Runs on the UI thread from the View button. Closing the details, by button or by back, shows
     * the warning again without waiting; when the error carries no certificate, nothing is shown.
     */
    private void showSSLCertificateOnError(final SslError error) {
        SslCertificate mSslCert = error.getCertificate();
        if (mSslCert == null) {
            EasLog.e(TAG, "SSL Certificate is null, returning");
            return;
        }

        AlertDialog.Builder builder = createSslCertificateDialog(mSslCert, error);

        builder.setPositiveButton(R.string.option_close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                showSslAlertDialog(error, false);
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                showSslAlertDialog(error, false);
            }
        });

        AlertDialog certificateDialog = builder.create();
        certificateDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        certificateDialog.show();
    }

    /**
     * A null error shows a single line saying the certificate is valid; otherwise one warning row
     * is added for each code the SslError holds, in a fixed order, e.g. a mismatched and expired
     * certificate lists the mismatch before the expiry.
     */
    private AlertDialog.Builder createSslCertificateDialog(SslCertificate certificate, SslError error) {
        // Generate the certificate view to be displayed
        final CustomSslCertificate customSslCertificate = new CustomSslCertificate(certificate);
        final View certificateView = customSslCertificate.inflateCertificateView(this);

        LinearLayout placeholder = (LinearLayout) certificateView.findViewById(R.id.placeholder);

        LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(this, mThemeResId));
        if (error == null) {
            LinearLayout ok_layout = (LinearLayout) inflater.inflate(R.layout.ssl_success,
                    placeholder);
            TextView ok_textview = (TextView) ok_layout.findViewById(R.id.success);
            ok_textview.setText(R.string.ssl_certificate_is_valid);
        } else {
            // Use placeholder's layout params, as they are matching what we need
            if (error.hasError(7)) {
                addError(inflater, placeholder, R.string.outdated_security_settings);
            }
            if (error.hasError(SslError.SSL_UNTRUSTED)) {
                addError(inflater, placeholder, R.string.ssl_untrusted);
            }
            if (error.hasError(SslError.SSL_IDMISMATCH)) {
                addError(inflater, placeholder, R.string.ssl_server_mismatch);
            }
            if (error.hasError(SslError.SSL_EXPIRED)) {
                addError(inflater, placeholder, R.string.ssl_expired);
            }
            if (error.hasError(SslError.SSL_NOTYETVALID)) {
                addError(inflater, placeholder, R.string.ssl_not_yet_valid);
            }
            if (error.hasError(SslError.SSL_DATE_INVALID)) {
                addError(inflater, placeholder, R.string.ssl_date_invalid);
            }
            if (error.hasError(SslError.SSL_INVALID)) {
                addError(inflater, placeholder, R.string.ssl_invalid);
            }

            // If none of the listed codes is set, a generic unknown-error row keeps the list from
            // being empty.
            if (placeholder.getChildCount() == 0) {
                addError(inflater, placeholder, R.string.ssl_unknown);
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this,
                mThemeResId)).setTitle(R.string.ssl_certificate).setView(certificateView);
        return builder;
    }

    /**
     * Fills the custom certificate layout from an SslCertificate: the subject and issuer names and
     * the validity dates.
     */
    class CustomSslCertificate {
        private SslCertificate mCert;

        /**
         * Creates a new CustomSslCertificate
         *
         * @param certificate SSL certificate to be displayed
         */
        public CustomSslCertificate(SslCertificate certificate) {
            mCert = certificate;
        }

        /**
         * Inflates the SSL certificate view (helper method).
         *
         * @return A View for the SSL Certificate Dialog
         */
        @SuppressLint("InflateParams")
        public View inflateCertificateView(Context context) {
            // Inflates with the activity and the dialog theme; the context argument is used only
            // for date formatting.
            LayoutInflater factory = LayoutInflater.from(new ContextThemeWrapper(
                    ServerCertificateChecker.this, mThemeResId));

            View certificateView = factory.inflate(R.layout.ssl_certificate_custom, null);

            certificateView.getWidth();

            // Issued to:
            SslCertificate.DName issuedTo = mCert.getIssuedTo();
            // A missing subject or issuer name leaves those fields as they were inflated.
            if (issuedTo != null) {
                TextView to_common =
                        (TextView) certificateView.findViewById(R.id.to_common);
                to_common.setText(issuedTo.getCName());

                TextView to_org = (TextView) certificateView.findViewById(R.id.to_org);
                to_org.setText(issuedTo.getOName());

                TextView to_org_unit =
                        (TextView) certificateView.findViewById(R.id.to_org_unit);
                to_org_unit.setText(issuedTo.getUName());
            }

            // Issued by:
            SslCertificate.DName issuedBy = mCert.getIssuedBy();
            if (issuedBy != null) {
                TextView by_common =
                        (TextView) certificateView.findViewById(R.id.by_common);
                by_common.setText(issuedBy.getCName());

                TextView by_org = (TextView) certificateView.findViewById(R.id.by_org);
                by_org.setText(issuedBy.getOName());

                TextView by_org_unit =
                        (TextView) certificateView.findViewById(R.id.by_org_unit);
                by_org_unit.setText(issuedBy.getUName());
            }

            // Issued on:
            String issuedOn = formatCertificateDate(context, mCert.getValidNotBeforeDate());
            TextView issuedOnView = (TextView) certificateView.findViewById(R.id.issued_on);
            issuedOnView.setText(issuedOn);

            // Expires on:
            String expiresOn = formatCertificateDate(context, mCert.getValidNotAfterDate());
            TextView expiresOnView = (TextView) certificateView.findViewById(R.id.expires_on);
            expiresOnView.setText(expiresOn);

            return certificateView;
        }

        /**
         * Formats a given date. If date is empty, "" will be returned.
         *
         * @param certificateDate the Date to be formated
         */
        private String formatCertificateDate(Context context, Date certificateDate) {

            if (certificateDate == null) {
                return "";
            }
            // Uses the device's locale and date-format setting and shows the date without the
            // time.
            java.text.DateFormat dateFormat = DateFormat.getDateFormat(context);
            return dateFormat.format(certificateDate);
        }
    }

    private String getExchangeActiveURL(String domainURL) {
        return "https://" + domainURL + "/Microsoft-Server-ActiveSync";
    }

    /**
     * 0 and 1 to 65535 pass unchanged; any other value becomes 443, e.g. -1 or 70000.
     */
    private int validatePortNumber(int portNumber) {
        return (portNumber != 0 && (portNumber < PORT_NUM_MIN_LIMIT
                || portNumber > PORT_NUM_MAX_LIMIT)) ? STANDARD_SSL_PORT : portNumber;
    }

    /**
     * Throws SSLHandshakeException after invalidating the session and closing the socket when one
     * is given; an IOException from close propagates instead.
     */
    private void closeSocketThrowException(SSLSocket socket, String errorMessage)
            throws IOException {
        if (socket != null) {

            SSLSession sslSession = socket.getSession();
            if (sslSession != null) {
                sslSession.invalidate();
            }

            socket.close();
        }
        throw new SSLHandshakeException(errorMessage);
    }

    /**
     * Inflates with the parent so the row gets matching layout params, but attaches it explicitly,
     * one TextView per warning.
     */
    private void addError(LayoutInflater inflater, LinearLayout parent, int error) {
        TextView warning = (TextView) inflater.inflate(R.layout.ssl_warning, parent, false);
        warning.setText(error);
        parent.addView(warning);
    }

    /**
     * Log text for status codes 0 to 6; the switch reads the status field.
     */
    private String getErrorMessage(int stauts) {
        String errorMessage;
        switch (status) {
            case 0:
                errorMessage = "still in an initial status";
                break;
            case 1:
                errorMessage = "user has rejected to continue";
                break;
            case 2:
                errorMessage = "awaiting for user's action";
                break;
            case 3:
                errorMessage = "server has certified root";
                break;
            case 4:
                errorMessage = "failed to load server";
                break;
            case 5:
                errorMessage = "continue to the validation procedure";
                break;
            case 6:
                errorMessage = "timer has been expired, " + MAX_TIMER + "ms";
                break;

            default:
                errorMessage = "not possible to reach here";
                break;
        }
        return errorMessage;
    }

    /**
     * Dismisses the spinner so it does not outlive the activity's window.
     */
    @Override
    protected void onDestroy() {
        EasLog.d(TAG, "OnDestroy is called");

        // Close the progress dialog if it's displayed
        closeProgressDialog();
        mProgressDialog = null;

        super.onDestroy();
    }

    /**
     * On success, status keeps the value from the certificate check, except that an OAuth restore
     * reports 7. If the OPTIONS test fails, the user may connect anyway, which whitelists
     * mLoginAddress and keeps status, or cancel, which sets 1; exceptions are only logged.
     */
    private void trustServerConnection() {
        try {
            // 1. Create progress dialog and display
            showProgressDialog();
            // Keep progress dialog displayed for at least 500 msec
            final long currentLoadingDuration = System.currentTimeMillis()
                    - mLoadingDlgStartTime;
            displayDelayedProgressDialog(currentLoadingDuration);

            // 2. Verification
            if (verifyServerConnection()) {
                EasLog.d(TAG, "!!! trustServerConnection Success !!!");

                if (mType == SetupType.BACKUPRESTORE && mOAuthFlow) {
                    status = 7;
                }
                return;
            } else {
                closeProgressDialog();
                showTrustServerDialog();
            }
        } catch (Exception e) {
            EasLog.e(TAG, "GeneralException has occurred : ", e);
        } finally {
            closeProgressDialog();
        }
    }

    /**
     * Returns false only when an OPTIONS request was sent and came back with status 613; a missing
     * login, a missing password outside OAuth, or a null response all count as success.
     */
    public boolean verifyServerConnection() {
        // Send option to acquire server capabilities
        HttpOptions method = null;
        boolean ok = true;

        if (!TextUtils.isEmpty(mLogin) && (!TextUtils.isEmpty(mPwd) || mOAuthFlow)) {
            mLoginAddress = Util.getLoginAddress(mLogin, mServerAddr);
            EasLog.d(TAG, "Trust for  [" + mLoginAddress + "] [" + mFlags + "]");

            // The URL pieces depend on getScheme, so they follow the flags ServerVerifier set; for
            // example, flags 13 give the httpts scheme.
            String uriRaw = makeBaseUriString();
            String urlBody = HttpUtils.getUrlBody(getScheme(), uriRaw);
            String encodedUrl =
                    HttpUtils.getEncodedURL(getScheme(),
                            HttpUtils.getEncodedAlias(mCertAlias), urlBody, uriRaw);
            String encodedAlias = HttpUtils.getEncodedAlias(mCertAlias);
            method = new HttpOptions(encodedUrl);

            // Credentials travel in the Authorization header built by makeAuthString, as Bearer or
            // Basic.
            method.setHeader("Authorization", makeAuthString());
            method.setHeader("User-Agent", DeviceInfo.getUserAgent());

            EasResponse optionResponse = HttpController.getInstance().sendOptionRequest(
                    RequestId.allocReqId(),
                    method,
                    mLoginAddress,
                    mPort,
                    shouldUseSsl(),
                    mCertAlias,
                    encodedAlias,
                    HttpUtils.getEncodedScheme(getScheme(), encodedAlias));

            // 613: request failed with an SSL exception
            if (optionResponse != null
                    && optionResponse.getStatus() == 613) {
                // The cached connection manager for this address is removed after the SSL failure,
                // before false is returned.
                EasHttp.uncacheConnectionManager(mLoginAddress);
                EasLog.e(TAG, "Option returns with REQUEST_FAIL_SSL_EXCEPTION !!!!");
                ok = false;
            }
        } else {
            EasLog.e(TAG, "Invalid Login informations !!!!");
        }
        return ok;
    }

    /**
     * Scheme from makeScheme for the current SSL and trust-all bits, then the host and the fixed
     * sync path.
     */
    private String makeBaseUriString() {
        return HttpClientConnectionManager.makeScheme(shouldUseSsl(),
                shouldTrustAllServerCerts(),
                null)
                + "://" + mServerAddr + "/Microsoft-Server-ActiveSync";
    }

    /**
     * Flags 13 have bits 1 and 8 and give httpts, flags 5 give https, and flags 0 give http.
     */
    private String getScheme() {
        return shouldUseSsl() ? (shouldTrustAllServerCerts() ? "httpts"
                : "https")
                : "http";
    }

    public boolean shouldUseSsl() {
        return (mFlags & 1) != 0;
    }

    public boolean shouldTrustAllServerCerts() {
        return (mFlags & 8) != 0;
    }

    private String makeAuthString() {
        String auth = null;

        if (mOAuthFlow) {
            auth = "Bearer " + mAccessToken;
        } else {
            if (mDomain != null && !mDomain.isEmpty()) {
                auth = mDomain + "\\" + mLogin + ":" + mPwd;
            } else {
                auth = mLogin + ":" + mPwd;
            }
            auth = "Basic " + Base64.encodeToString(auth.getBytes(),
                    Base64.NO_WRAP);
        }
        return auth;
    }

    /**
     * Connect whitelists mLoginAddress and leaves status unchanged; Cancel or back sets 1. The
     * worker blocks on awaiting as it does for the other dialogs.
     */
    private void showTrustServerDialog() {
        if (getCallingActivity() != null && !isFinishing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(
                            ServerCertificateChecker.this, mThemeResId))
                            .setTitle(R.string.ssl_exception_title)
                            .setMessage(
                                    String.format(
                                            getString(R.string.ssl_exception_context),
                                            mServerAddr))
                            .setIconAttribute(android.R.attr.alertDialogIcon)
                            .setPositiveButton(R.string.btn_connect,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            WhiteListUtil.setWhiteListedServer(mLoginAddress, true);
                                            dialog.dismiss();

                                            synchronized (awaiting) {
                                                awaiting.notify();
                                            }
                                        }
                                    })
                            .setNegativeButton(R.string.btn_cancel,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            status = 1;
                                            dialog.dismiss();

                                            synchronized (awaiting) {
                                                awaiting.notify();
                                            }
                                        }
                                    });
                    AlertDialog dialog = builder.create();
                    dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            status = 1;
                            dialog.dismiss();

                            synchronized (awaiting) {
                                awaiting.notify();
                            }
                        }
                    });
                    dialog.show();
                }
            });

            synchronized (awaiting) {
                try {
                    awaiting.wait();
                } catch (InterruptedException e) {
                    EasLog.e(TAG, "Internal error has occured during verifcition : ", e);
                    status = 4;
                }
            }
        } else {
            EasLog.e(TAG, "Parent Activity is unavailable !!!");
        }
    }

}
