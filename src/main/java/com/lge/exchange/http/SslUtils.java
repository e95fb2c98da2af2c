/*
 * Building blocks of the SSL connections: JSSE socket factories that either check the server
 * against the device's trusted authorities or trust any server (the "httpts" scheme, chosen when
 * the account says to trust all certificates), the Apache scheme socket factories built on them,
 * and the two key managers a connection can present a client certificate with: TrackingKeyManager
 * has none and only notes when a server asked for one, KeyChainKeyManager presents a certificate
 * the user installed in the system KeyChain.
 */
package com.lge.exchange.http;

import android.content.Context;
import android.security.KeyChain;
import android.security.KeyChainException;

import com.lge.exchange.log.EasLog;

import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509ExtendedKeyManager;
import javax.net.ssl.X509TrustManager;

public class SslUtils {
    private static final String LOG_TAG = "HTTP";

    private SslUtils() {
    }

    /**
     * JSSE factory for a plain SSL socket without client certificate.
     *
     * @param insecure true to accept any server certificate
     */
    public static SSLSocketFactory getSSLSocketFactory(boolean insecure) {
        return getSSLSocketFactory(insecure, null);
    }

    static SSLSocketFactory getSSLSocketFactory(boolean insecure, KeyManager keyManager) {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keyManager == null ? null : new KeyManager[] {
                    keyManager
            }, insecure ? new TrustManager[] {
                    new TrustAllManager()
            } : null, null);
            return context.getSocketFactory();
        } catch (GeneralSecurityException e) {
            EasLog.e(LOG_TAG, "Failed to create SSL context, using the default one : ", e);
            return (SSLSocketFactory) SSLSocketFactory.getDefault();
        }
    }

    /**
     * Apache scheme socket factory for https ("insecure" false) or httpts ("insecure" true),
     * presenting the client certificate of keyManager when the server asks for one.
     */
    public static SslSocketFactory getHttpSocketFactory(boolean insecure, KeyManager keyManager) {
        return new SslSocketFactory(getSSLSocketFactory(insecure, keyManager), insecure, false);
    }

    /**
     * Makes a string usable inside a URI scheme name, which allows only letters, digits, '+', '-'
     * and '.', and which HTTP clients compare in lower case: each other character, and each
     * upper-case letter, becomes '-', its hex code and '-'; '-' itself becomes "--". Different
     * strings thus stay different: "My%40b" becomes "-4d-y-25-40b".
     */
    public static String escapeForSchemeName(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')
                    || c == '+' || c == '.') {
                sb.append(c);
            } else if (c == '-') {
                sb.append("--");
            } else {
                sb.append('-').append(Integer.toHexString(c)).append('-');
            }
        }
        return sb.toString();
    }

    /**
     * Accepts every server certificate; used for servers the user chose to trust.
     */
    private static class TrustAllManager implements X509TrustManager {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }

    /**
     * Key manager without any key that records when a server last asked for a client
     * certificate, so a rejected request can be told apart as "certificate required".
     */
    public static class TrackingKeyManager extends X509ExtendedKeyManager {
        private volatile long mLastTimeCertRequested = 0L;

        @Override
        public String chooseClientAlias(String[] keyTypes, Principal[] issuers, Socket socket) {
            mLastTimeCertRequested = System.currentTimeMillis();
            EasLog.d(LOG_TAG, "Server requested a client certificate, none is set up");
            return null;
        }

        @Override
        public String chooseEngineClientAlias(String[] keyTypes, Principal[] issuers,
                SSLEngine engine) {
            return chooseClientAlias(keyTypes, issuers, null);
        }

        @Override
        public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
            return null;
        }

        @Override
        public X509Certificate[] getCertificateChain(String alias) {
            return null;
        }

        @Override
        public String[] getClientAliases(String keyType, Principal[] issuers) {
            return null;
        }

        @Override
        public String[] getServerAliases(String keyType, Principal[] issuers) {
            return null;
        }

        @Override
        public PrivateKey getPrivateKey(String alias) {
            return null;
        }

        /** Time (ms) a server last asked for a client certificate, 0 if never. */
        public long getLastCertReqTime() {
            return mLastTimeCertRequested;
        }
    }

    /**
     * Key manager presenting one certificate chain and key from the system KeyChain.
     */
    public static class KeyChainKeyManager extends X509ExtendedKeyManager {
        private final String mClientAlias;
        private final X509Certificate[] mCertificateChain;
        private final PrivateKey mPrivateKey;

        private KeyChainKeyManager(String clientAlias, X509Certificate[] certificateChain,
                PrivateKey privateKey) {
            mClientAlias = clientAlias;
            mCertificateChain = certificateChain;
            mPrivateKey = privateKey;
        }

        /**
         * Loads the certificate chain and private key that the user granted this app under
         * alias. Blocks on the KeyChain service, so it must not run on the main thread.
         *
         * @param alias the KeyChain alias of the client certificate
         * @param clientAlias the name this manager answers when the SSL layer asks for an alias
         * @throws CertificateException when the KeyChain has no usable key for alias
         */
        public static KeyChainKeyManager fromAlias(Context context, String alias,
                String clientAlias) throws CertificateException {
            X509Certificate[] certificateChain;
            PrivateKey privateKey;
            try {
                certificateChain = KeyChain.getCertificateChain(context, alias);
                privateKey = KeyChain.getPrivateKey(context, alias);
            } catch (KeyChainException e) {
                throw new CertificateException("Can't access certificate " + alias, e);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new CertificateException("Interrupted while loading certificate " + alias, e);
            }
            if (certificateChain == null || certificateChain.length == 0 || privateKey == null) {
                throw new CertificateException("No certificate or key for " + alias);
            }
            return new KeyChainKeyManager(clientAlias, certificateChain, privateKey);
        }

        @Override
        public String chooseClientAlias(String[] keyTypes, Principal[] issuers, Socket socket) {
            EasLog.d(LOG_TAG, "Presenting client certificate " + mClientAlias);
            return mClientAlias;
        }

        @Override
        public String chooseEngineClientAlias(String[] keyTypes, Principal[] issuers,
                SSLEngine engine) {
            return mClientAlias;
        }

        @Override
        public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
            return null;
        }

        @Override
        public X509Certificate[] getCertificateChain(String alias) {
            return mCertificateChain;
        }

        @Override
        public String[] getClientAliases(String keyType, Principal[] issuers) {
            return new String[] {
                    mClientAlias
            };
        }

        @Override
        public String[] getServerAliases(String keyType, Principal[] issuers) {
            return null;
        }

        @Override
        public PrivateKey getPrivateKey(String alias) {
            return mPrivateKey;
        }
    }
}
