/*
 * Pooled connection manager of one account (EasHttp keeps one per login address). Its scheme
 * registry knows "http", "https" (server checked against the trusted authorities) and "httpts"
 * (any server accepted), plus one "<scheme>+clientCert+<alias>" scheme per client certificate
 * registered. URLs carry no port: the account's port is made the default port of its scheme by
 * updatePortNumber (HttpClient fills in 80 or 443 for an http or https URL without port, and the
 * connection operator here turns that into the port set for the account). A server the user allowed to use outdated security settings (WhiteListUtil)
 * gets sockets with every protocol and cipher suite enabled.
 */
package com.lge.exchange.http;

import com.lge.exchange.context.EasContext;
import com.lge.exchange.http.HttpStandards.HttpConnOptions;
import com.lge.exchange.http.HttpStandards.HttpStatusCode;
import com.lge.exchange.log.EasLog;
import com.lge.exchange.util.WhiteListUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.security.cert.CertificateException;
import java.util.Locale;

import javax.net.ssl.KeyManager;

import org.apache.http.HttpHost;
import org.apache.http.conn.ClientConnectionOperator;
import org.apache.http.conn.OperatedClientConnection;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.conn.DefaultClientConnectionOperator;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

public class HttpClientConnectionManager extends ThreadSafeClientConnManager {
    private static final String LOG_TAG = "HTTP";

    private static final String SCHEME_HTTP = "http";
    private static final String SCHEME_HTTPS = "https";
    private static final String SCHEME_HTTPTS = "httpts";

    /** Notes when a server asks for a client certificate this account has none for. */
    private final SslUtils.TrackingKeyManager mTrackingKeyManager;
    private final boolean mLegacy;

    private HttpClientConnectionManager(HttpParams params, SchemeRegistry registry,
            SslUtils.TrackingKeyManager trackingKeyManager, boolean legacy) {
        super(params, registry);
        mTrackingKeyManager = trackingKeyManager;
        mLegacy = legacy;
    }

    /**
     * @param params pool limits (ConnManagerPNames)
     * @param loginAddress the account, checked against the outdated-security white list
     */
    public static HttpClientConnectionManager newInstance(HttpParams params,
            String loginAddress) {
        boolean legacy = WhiteListUtil.isWhiteListedServer(loginAddress);
        SslUtils.TrackingKeyManager trackingKeyManager = new SslUtils.TrackingKeyManager();

        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme(SCHEME_HTTP, HttpConnOptions.STANDARD_PORT,
                PlainSocketFactory.getSocketFactory()));
        registry.register(new Scheme(SCHEME_HTTPS, HttpConnOptions.STANDARD_SSL_PORT,
                sslFactory(false, trackingKeyManager, legacy)));
        registry.register(new Scheme(SCHEME_HTTPTS, HttpConnOptions.STANDARD_SSL_PORT,
                sslFactory(true, trackingKeyManager, legacy)));

        EasLog.d(LOG_TAG, "New connection manager for " + loginAddress
                + (legacy ? " (outdated security allowed)" : ""));
        return new HttpClientConnectionManager(params, registry, trackingKeyManager, legacy);
    }

    @Override
    protected ClientConnectionOperator createConnectionOperator(final SchemeRegistry registry) {
        return new DefaultClientConnectionOperator(registry) {
            @Override
            public void openConnection(OperatedClientConnection conn, HttpHost target,
                    InetAddress local, HttpContext context, HttpParams params)
                    throws IOException {
                super.openConnection(conn, accountTarget(registry, target), local, context,
                        params);
            }
        };
    }

    /**
     * The standard port of an http or https target stands for the port set for the account.
     */
    private static HttpHost accountTarget(SchemeRegistry registry, HttpHost target) {
        String name = target.getSchemeName();
        int standardPort = SCHEME_HTTP.equals(name) ? HttpConnOptions.STANDARD_PORT
                : SCHEME_HTTPS.equals(name) ? HttpConnOptions.STANDARD_SSL_PORT : -1;
        Scheme scheme = registry.get(name);
        if (standardPort < 0 || target.getPort() != standardPort || scheme == null
                || scheme.getDefaultPort() == standardPort) {
            return target;
        }
        return new HttpHost(target.getHostName(), scheme.getDefaultPort(), name);
    }

    private static SslSocketFactory sslFactory(boolean insecure, KeyManager keyManager,
            boolean legacy) {
        return new SslSocketFactory(SslUtils.getSSLSocketFactory(insecure, keyManager), insecure,
                legacy);
    }

    /**
     * Scheme name for an account: "http" without SSL, "https", or "httpts" when every server
     * certificate is trusted; with a client certificate "+clientCert+" and the alias encoded as
     * HttpUtils.getEncodedAlias does follow, e.g. "https+clientCert+my+cert" for "my cert".
     */
    public static String makeScheme(boolean useSsl, boolean trustAllServerCerts,
            String clientCertAlias) {
        String scheme = useSsl ? (trustAllServerCerts ? SCHEME_HTTPTS : SCHEME_HTTPS)
                : SCHEME_HTTP;
        if (clientCertAlias != null && !clientCertAlias.isEmpty()) {
            scheme = scheme + "+clientCert+" + HttpUtils.getEncodedAlias(clientCertAlias);
        }
        return scheme;
    }

    /**
     * Makes port the default port of the account's schemes (http, or https and httpts), so URLs
     * without a port reach it. Port 0 keeps the standard port.
     */
    public synchronized void updatePortNumber(int port, boolean isSsl, String account) {
        SchemeRegistry registry = getSchemeRegistry();
        String[] names = isSsl ? new String[] {
                SCHEME_HTTPS, SCHEME_HTTPTS
        } : new String[] {
                SCHEME_HTTP
        };
        for (String name : names) {
            Scheme scheme = registry.get(name);
            int newPort = (port == 0) ? (isSsl ? HttpConnOptions.STANDARD_SSL_PORT
                    : HttpConnOptions.STANDARD_PORT) : port;
            if (scheme != null && scheme.getDefaultPort() != newPort) {
                registry.register(new Scheme(name, newPort, scheme.getSchemeSocketFactory()));
                EasLog.d(LOG_TAG, "Port of " + name + " for " + account + " is now " + newPort);
            }
        }
    }

    /**
     * Registers the scheme "scheme" (as built by makeScheme / HttpUtils.getEncodedScheme) whose
     * connections present the KeyChain certificate alias.
     *
     * @return 0 when the scheme is usable, -1 when the certificate could not be loaded
     */
    public synchronized int registerClientCert(String alias, String encodedAlias, String scheme,
            int port) {
        if (scheme == null || scheme.isEmpty() || alias == null || alias.isEmpty()) {
            return HttpStatusCode.CERTIFICATION_FAIL_UNKNOWN;
        }
        SchemeRegistry registry = getSchemeRegistry();
        int schemePort = (port == 0) ? HttpConnOptions.STANDARD_SSL_PORT : port;
        // Scheme names are kept in lower case.
        Scheme registered = registry.get(scheme.toLowerCase(Locale.ENGLISH));
        if (registered != null && registered.getDefaultPort() == schemePort) {
            return HttpStatusCode.CERTIFICATION_SUCCESS;
        }
        try {
            KeyManager keyManager = SslUtils.KeyChainKeyManager.fromAlias(EasContext.getContext(),
                    alias, encodedAlias);
            boolean insecure = scheme.toLowerCase(Locale.ENGLISH).startsWith(SCHEME_HTTPTS);
            registry.register(new Scheme(scheme, schemePort,
                    sslFactory(insecure, keyManager, mLegacy)));
            EasLog.d(LOG_TAG, "Client certificate scheme registered: " + scheme);
            return HttpStatusCode.CERTIFICATION_SUCCESS;
        } catch (CertificateException e) {
            EasLog.e(LOG_TAG, "Failed to load client certificate " + alias + " : ", e);
            return HttpStatusCode.CERTIFICATION_FAIL_UNKNOWN;
        }
    }

    /**
     * True if a server asked for a client certificate at or after time (ms) and got none.
     */
    public boolean hasDetectedUnsatisfiedCertReq(long time) {
        return mTrackingKeyManager.getLastCertReqTime() >= time;
    }
}
