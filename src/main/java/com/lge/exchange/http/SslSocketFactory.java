/*
 * Apache scheme socket factory that opens SSL connections through a JSSE SSLSocketFactory. Unless
 * it was made "insecure" (scheme httpts: any server is accepted), the handshake is completed at
 * once and the server certificate must name the host connected to. Each socket is limited to the
 * strong cipher suites of setupCipherSuites; for a server the user allowed to use outdated
 * security settings ("legacy"), every suite and protocol the platform supports stays enabled.
 * It serves both the older SocketFactory interface (schemes built with a port after the factory)
 * and SchemeLayeredSocketFactory, which connects to the address already resolved.
 */
package com.lge.exchange.http;

import com.lge.exchange.log.EasLog;
import com.lge.exchange.validator.DomainNameChecker;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpInetSocketAddress;
import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.SchemeLayeredSocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class SslSocketFactory implements LayeredSocketFactory, SchemeLayeredSocketFactory {
    private static final String LOG_TAG = "HTTP";

    /** Name parts of cipher suites too weak to offer. */
    private static final String[] WEAK_CIPHER_PARTS = {
            "_NULL_", "_anon_", "_EXPORT", "_DES_", "_DES40_", "_RC4_", "_MD5", "_3DES_"
    };

    private final SSLSocketFactory mFactory;
    private final boolean mInsecure;
    private final boolean mLegacy;

    /**
     * @param factory the JSSE factory the sockets come from
     * @param insecure true to skip the host name check (trust-all connections)
     * @param legacy true to keep every supported protocol and cipher suite enabled
     */
    public SslSocketFactory(SSLSocketFactory factory, boolean insecure, boolean legacy) {
        mFactory = factory;
        mInsecure = insecure;
        mLegacy = legacy;
    }

    /**
     * The default cipher suites of factory without the weak ones (no encryption, no
     * authentication, export grade, DES, RC4, 3DES, MD5).
     */
    public static String[] setupCipherSuites(SSLSocketFactory factory) {
        List<String> suites = new ArrayList<String>();
        for (String suite : factory.getDefaultCipherSuites()) {
            boolean weak = false;
            String upper = suite.toUpperCase(Locale.ROOT);
            for (String part : WEAK_CIPHER_PARTS) {
                if (upper.contains(part.toUpperCase(Locale.ROOT))) {
                    weak = true;
                    break;
                }
            }
            if (!weak) {
                suites.add(suite);
            }
        }
        return suites.toArray(new String[suites.size()]);
    }

    private SSLSocket configure(SSLSocket socket) {
        if (mLegacy) {
            socket.setEnabledProtocols(socket.getSupportedProtocols());
            socket.setEnabledCipherSuites(socket.getSupportedCipherSuites());
        } else {
            socket.setEnabledCipherSuites(setupCipherSuites(mFactory));
        }
        return socket;
    }

    @Override
    public Socket createSocket() throws IOException {
        return configure((SSLSocket) mFactory.createSocket());
    }

    @Override
    public Socket createSocket(HttpParams params) throws IOException {
        return createSocket();
    }

    @Override
    public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress,
            int localPort, HttpParams params) throws IOException, UnknownHostException,
            ConnectTimeoutException {
        if (host == null) {
            throw new IllegalArgumentException("Target host may not be null.");
        }
        InetSocketAddress local = (localAddress != null || localPort > 0)
                ? new InetSocketAddress(localAddress, Math.max(localPort, 0)) : null;
        return connect(sock, new InetSocketAddress(host, port), host, local, params);
    }

    @Override
    public Socket connectSocket(Socket sock, InetSocketAddress remoteAddress,
            InetSocketAddress localAddress, HttpParams params) throws IOException,
            UnknownHostException, ConnectTimeoutException {
        if (remoteAddress == null) {
            throw new IllegalArgumentException("Remote address may not be null.");
        }
        // The name the caller asked for, not a reverse lookup of the resolved address.
        String host = (remoteAddress instanceof HttpInetSocketAddress)
                ? ((HttpInetSocketAddress) remoteAddress).getHttpHost().getHostName()
                : remoteAddress.getHostString();
        return connect(sock, remoteAddress, host, localAddress, params);
    }

    private Socket connect(Socket sock, InetSocketAddress remoteAddress, String host,
            InetSocketAddress localAddress, HttpParams params) throws IOException {
        if (params == null) {
            throw new IllegalArgumentException("Parameters may not be null.");
        }
        SSLSocket sslSocket = (SSLSocket) ((sock != null) ? sock : createSocket());
        try {
            if (localAddress != null) {
                sslSocket.bind(localAddress);
            }
            int connTimeout = HttpConnectionParams.getConnectionTimeout(params);
            int soTimeout = HttpConnectionParams.getSoTimeout(params);
            try {
                sslSocket.connect(remoteAddress, connTimeout);
            } catch (SocketTimeoutException e) {
                throw new ConnectTimeoutException("Connect to " + remoteAddress + " timed out");
            }
            sslSocket.setSoTimeout(soTimeout);
            verifyHost(sslSocket, host);
        } catch (IOException e) {
            if (sock == null) {
                try {
                    sslSocket.close();
                } catch (IOException ignored) {
                }
            }
            throw e;
        }
        return sslSocket;
    }

    @Override
    public boolean isSecure(Socket sock) throws IllegalArgumentException {
        if (!(sock instanceof SSLSocket)) {
            throw new IllegalArgumentException("Socket not created by this factory.");
        }
        if (sock.isClosed()) {
            throw new IllegalArgumentException("Socket is closed.");
        }
        return true;
    }

    /**
     * SSL over a socket that is already connected, e.g. a tunnel through a proxy.
     */
    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
            throws IOException, UnknownHostException {
        SSLSocket sslSocket = configure((SSLSocket) mFactory.createSocket(socket, host, port,
                autoClose));
        verifyHost(sslSocket, host);
        return sslSocket;
    }

    @Override
    public Socket createLayeredSocket(Socket socket, String target, int port, HttpParams params)
            throws IOException, UnknownHostException {
        return createSocket(socket, target, port, true);
    }

    private void verifyHost(SSLSocket socket, String host) throws IOException {
        if (mInsecure) {
            return;
        }
        socket.startHandshake();
        Certificate[] certificates = socket.getSession().getPeerCertificates();
        if (certificates == null || certificates.length == 0
                || !(certificates[0] instanceof X509Certificate)
                || !DomainNameChecker.match((X509Certificate) certificates[0], host)) {
            EasLog.d(LOG_TAG, "Certificate is not for host " + host);
            socket.close();
            throw new SSLPeerUnverifiedException("certificate not for this host: " + host);
        }
    }
}
