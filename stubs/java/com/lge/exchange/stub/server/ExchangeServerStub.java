/*
 * Stand-in for the Exchange server the app talks to: a small working
 * server on the loopback address, on ports chosen at run time, one plain HTTP listener (the one
 * accounts point at) and one HTTPS listener with a self-signed certificate made at start for
 * 127.0.0.1 (for the certificate check). It has one mailbox, LOGIN with PASSWORD, and checks the
 * Basic credentials of every request (401 when they are wrong or missing):
 * - OPTIONS /Microsoft-Server-ActiveSync answers the protocol versions and commands it supports;
 * - POST /Microsoft-Server-ActiveSync?Cmd=... records the Cmd (and keeps the last body of each Cmd)
 *   and answers 200 with no body;
 * - a request to /Microsoft-Server-ActiveSync that names the server other than 127.0.0.1 (e.g.
 *   "localhost") is redirected there with 451 and X-MS-Location, as a server does for a mailbox
 *   it keeps elsewhere;
 * - POST /autodiscover/autodiscover.xml answers the mobile-sync autodiscover XML for the
 *   EMailAddress of the request, naming this server's own ActiveSync URL;
 * - GET /autodiscover/autodiscover.xml redirects (302) to the URL the autodiscover POST goes to.
 * Requests for any host reach it when it is used as the HTTP proxy (absolute request URIs).
 * hold() keeps answers back until release(), so a test can act while a request is in flight.
 */
package com.lge.exchange.stub.server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.X509ExtendedKeyManager;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;

public final class ExchangeServerStub {
    /** The mailbox's user and password. */
    public static final String LOGIN = "user@example.test";
    public static final String PASSWORD = "Secret-1";

    private static final String HOST = "127.0.0.1";
    private static final String EAS_PATH = "/Microsoft-Server-ActiveSync";
    private static final String AUTODISCOVER_PATH = "/autodiscover/autodiscover.xml";
    private static final String VERSIONS = "2.5,12.0,12.1,14.0,14.1,16.0,16.1";
    private static final String COMMANDS = "Sync,SendMail,SmartForward,SmartReply,GetAttachment,"
            + "GetHierarchy,CreateCollection,DeleteCollection,MoveCollection,FolderSync,"
            + "FolderCreate,FolderDelete,FolderUpdate,MoveItems,GetItemEstimate,MeetingResponse,"
            + "Search,Settings,Ping,ItemOperations,Provision,ResolveRecipients,ValidateCert,Find";
    private static final String RESPONSE_SCHEMA =
            "http://schemas.microsoft.com/exchange/autodiscover/mobilesync/responseschema/2006";
    private static final Pattern EMAIL_ELEMENT =
            Pattern.compile("<(?:\\w+:)?EMailAddress>\\s*([^<\\s]+)\\s*</(?:\\w+:)?EMailAddress>");

    private static HttpServer sServer;
    private static HttpsServer sSslServer;
    private static final List<String> sCommands = new ArrayList<String>();
    private static final java.util.Map<String, byte[]> sLastBodies = new java.util.HashMap<>();

    private static final Object sHoldLock = new Object();
    private static boolean sHolding;
    private static int sHeld;

    private ExchangeServerStub() {
    }

    /** Starts both listeners once; later calls do nothing. */
    public static synchronized void start() {
        if (sServer != null) {
            return;
        }
        try {
            InetSocketAddress any = new InetSocketAddress(InetAddress.getByName(HOST), 0);
            ExecutorService executor = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "ExchangeServerStub");
                t.setDaemon(true);
                return t;
            });
            HttpServer server = HttpServer.create(any, 0);
            HttpsServer sslServer = HttpsServer.create(any, 0);
            sslServer.setHttpsConfigurator(new HttpsConfigurator(makeSslContext()));
            for (HttpServer s : new HttpServer[] {server, sslServer}) {
                s.createContext(EAS_PATH, new ActiveSyncHandler());
                s.createContext(AUTODISCOVER_PATH, new AutodiscoverHandler());
                s.setExecutor(executor);
                s.start();
            }
            sServer = server;
            sSslServer = sslServer;
        } catch (Exception e) {
            throw new IllegalStateException("Exchange server stand-in failed to start", e);
        }
    }

    public static String host() {
        return HOST;
    }

    /** Port of the plain HTTP listener. */
    public static int port() {
        return sServer.getAddress().getPort();
    }

    /** Port of the HTTPS listener. */
    public static int sslPort() {
        return sSslServer.getAddress().getPort();
    }

    /** Base URL of the plain HTTP listener, e.g. "http://127.0.0.1:40123". */
    public static String url() {
        return "http://" + HOST + ":" + port();
    }

    /** The Cmd of every ActiveSync POST received so far, oldest first. */
    public static List<String> commands() {
        synchronized (sCommands) {
            return new ArrayList<String>(sCommands);
        }
    }

    /** The body of the last ActiveSync POST with this Cmd, or null if none came. */
    public static byte[] lastBody(String cmd) {
        synchronized (sCommands) {
            return sLastBodies.get(cmd);
        }
    }

    /** From now on, requests wait before they are answered, until release(). */
    public static void hold() {
        synchronized (sHoldLock) {
            sHolding = true;
        }
    }

    /** Answers the held requests and stops holding. */
    public static void release() {
        synchronized (sHoldLock) {
            sHolding = false;
            sHoldLock.notifyAll();
        }
    }

    /** Waits until a request is being held; false if none came within timeoutMillis. */
    public static boolean awaitHeld(long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        synchronized (sHoldLock) {
            while (sHeld == 0) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return false;
                }
                sHoldLock.wait(left);
            }
            return true;
        }
    }

    private static void waitIfHolding() {
        synchronized (sHoldLock) {
            if (!sHolding) {
                return;
            }
            sHeld++;
            sHoldLock.notifyAll();
            try {
                while (sHolding) {
                    sHoldLock.wait();
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } finally {
                sHeld--;
            }
        }
    }

    private static boolean isSsl(HttpExchange exchange) {
        return exchange.getLocalAddress().getPort() == sslPort();
    }

    /** This server's own URL for path, on the listener the exchange came in on. */
    private static String selfUrl(HttpExchange exchange, String path) {
        return (isSsl(exchange) ? "https://" : "http://") + HOST + ":"
                + exchange.getLocalAddress().getPort() + path;
    }

    /** True if the Basic credentials name the mailbox (user as LOGIN, its local part or DOMAIN\\user). */
    private static boolean isAuthorized(HttpExchange exchange) {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.regionMatches(true, 0, "Basic ", 0, 6)) {
            return false;
        }
        String decoded;
        try {
            decoded = new String(Base64.getDecoder().decode(auth.substring(6).trim()),
                    StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return false;
        }
        int colon = decoded.indexOf(':');
        if (colon < 0) {
            return false;
        }
        String user = decoded.substring(0, colon);
        user = user.substring(user.lastIndexOf('\\') + 1);
        String localPart = LOGIN.substring(0, LOGIN.indexOf('@'));
        return (user.equalsIgnoreCase(LOGIN) || user.equalsIgnoreCase(localPart))
                && decoded.substring(colon + 1).equals(PASSWORD);
    }

    private static void sendUnauthorized(HttpExchange exchange) throws IOException {
        exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"" + HOST + "\"");
        send(exchange, 401, null, null);
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body)
            throws IOException {
        waitIfHolding();
        if (contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", contentType);
        }
        if (body == null || body.length == 0) {
            exchange.sendResponseHeaders(status, -1);
        } else {
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private static byte[] readBody(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        return out.toByteArray();
    }

    private static String queryValue(String query, String name) {
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equalsIgnoreCase(name)) {
                return pair.substring(eq + 1);
            }
        }
        return null;
    }

    /** Host part of the Host header (or of the absolute request URI when used as a proxy). */
    private static String requestedHost(HttpExchange exchange) {
        String host = exchange.getRequestURI().getHost();
        if (host == null) {
            host = exchange.getRequestHeaders().getFirst("Host");
        }
        if (host == null) {
            return HOST;
        }
        if (host.startsWith("[")) {
            return host.substring(1, host.indexOf(']'));
        }
        int colon = host.indexOf(':');
        return colon < 0 ? host : host.substring(0, colon);
    }

    private static final class ActiveSyncHandler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            try {
                String method = exchange.getRequestMethod();
                if ("POST".equalsIgnoreCase(method)) {
                    byte[] body = readBody(exchange);
                    // The POST is logged before its credentials and Host are checked, so
                    // commands() and lastBody() also show POSTs later answered 401 or 451. A POST
                    // with no Cmd parameter is logged under null.
                    String cmd = queryValue(exchange.getRequestURI().getRawQuery(), "Cmd");
                    synchronized (sCommands) {
                        sCommands.add(cmd);
                        sLastBodies.put(cmd, body);
                    }
                } else if (!"OPTIONS".equalsIgnoreCase(method)) {
                    exchange.getResponseHeaders().set("Allow", "OPTIONS,POST");
                    send(exchange, 405, null, null);
                    return;
                }
                if (!isAuthorized(exchange)) {
                    sendUnauthorized(exchange);
                    return;
                }
                Headers headers = exchange.getResponseHeaders();
                // A real Exchange server sends 451 only for a mailbox kept on another server. Here
                // any other name, for example "localhost", gets it, with X-MS-Location pointing at
                // the same listener and port.
                if (!HOST.equals(requestedHost(exchange))) {
                    headers.set("X-MS-Location", selfUrl(exchange, EAS_PATH));
                    send(exchange, 451, null, null);
                    return;
                }
                headers.set("MS-Server-ActiveSync", "15.1");
                if ("OPTIONS".equalsIgnoreCase(method)) {
                    headers.set("Allow", "OPTIONS,POST");
                    headers.set("MS-ASProtocolVersions", VERSIONS);
                    headers.set("MS-ASProtocolCommands", COMMANDS);
                    send(exchange, 200, null, null);
                } else {
                    // A real server answers Sync, FolderSync and the other commands with a WBXML
                    // body. This stub sends only the content type, with no body.
                    send(exchange, 200, "application/vnd.ms-sync.wbxml", null);
                }
            } finally {
                exchange.close();
            }
        }
    }

    private static final class AutodiscoverHandler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            try {
                String method = exchange.getRequestMethod();
                if ("GET".equalsIgnoreCase(method)) {
                    // The "HTTP redirect" step of autodiscover: where the POST must go.
                    exchange.getResponseHeaders().set("Location",
                            selfUrl(exchange, AUTODISCOVER_PATH));
                    send(exchange, 302, null, null);
                    return;
                }
                if (!"POST".equalsIgnoreCase(method)) {
                    exchange.getResponseHeaders().set("Allow", "GET,POST");
                    send(exchange, 405, null, null);
                    return;
                }
                String request = new String(readBody(exchange), StandardCharsets.UTF_8);
                if (!isAuthorized(exchange)) {
                    sendUnauthorized(exchange);
                    return;
                }
                Matcher m = EMAIL_ELEMENT.matcher(request);
                String response = m.find()
                        ? settingsResponse(m.group(1), selfUrl(exchange, EAS_PATH))
                        : errorResponse();
                send(exchange, 200, "text/xml; charset=utf-8",
                        response.getBytes(StandardCharsets.UTF_8));
            } finally {
                exchange.close();
            }
        }

        private static String settingsResponse(String email, String easUrl) {
            String name = email.indexOf('@') > 0 ? email.substring(0, email.indexOf('@')) : email;
            return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n"
                    + "<Autodiscover xmlns=\"http://schemas.microsoft.com/exchange/autodiscover/"
                    + "responseschema/2006\">\r\n"
                    + "<Response xmlns=\"" + RESPONSE_SCHEMA + "\">\r\n"
                    + "<Culture>en:us</Culture>\r\n"
                    + "<User><DisplayName>" + xml(name) + "</DisplayName><EMailAddress>"
                    + xml(email) + "</EMailAddress></User>\r\n"
                    + "<Action><Settings><Server><Type>MobileSync</Type><Url>" + xml(easUrl)
                    + "</Url><Name>" + xml(easUrl) + "</Name></Server></Settings></Action>\r\n"
                    + "</Response>\r\n"
                    + "</Autodiscover>\r\n";
        }

        private static String errorResponse() {
            return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n"
                    + "<Autodiscover xmlns=\"http://schemas.microsoft.com/exchange/autodiscover/"
                    + "responseschema/2006\">\r\n"
                    + "<Response xmlns=\"" + RESPONSE_SCHEMA + "\">\r\n"
                    + "<Action><Error><Status>2</Status><Message>Invalid Request</Message>"
                    + "</Error></Action>\r\n"
                    + "</Response>\r\n"
                    + "</Autodiscover>\r\n";
        }

        private static String xml(String s) {
            return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        }
    }

    /**
     * TLS for the HTTPS listener: a fresh RSA key and a self-signed certificate for 127.0.0.1,
     * on the JVM's default providers (under Robolectric those of the platform).
     */
    private static SSLContext makeSslContext() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keyPair = generator.generateKeyPair();
        X509Certificate certificate = selfSignedCertificate(keyPair);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(new KeyManager[] {new ServerKeyManager(keyPair.getPrivate(), certificate)},
                null, null);
        return context;
    }

    /** Presents the server's one key and certificate for RSA key exchanges. */
    private static final class ServerKeyManager extends X509ExtendedKeyManager {
        private static final String ALIAS = "server";
        private final PrivateKey mKey;
        private final X509Certificate[] mChain;

        ServerKeyManager(PrivateKey key, X509Certificate certificate) {
            mKey = key;
            mChain = new X509Certificate[] {certificate};
        }

        private static String aliasFor(String keyType) {
            return (keyType == null || keyType.toUpperCase().contains("RSA")
                    || keyType.equalsIgnoreCase("GENERIC")) ? ALIAS : null;
        }

        @Override
        public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
            return aliasFor(keyType);
        }

        @Override
        public String chooseEngineServerAlias(String keyType, Principal[] issuers,
                SSLEngine engine) {
            return aliasFor(keyType);
        }

        @Override
        public String[] getServerAliases(String keyType, Principal[] issuers) {
            return aliasFor(keyType) == null ? null : new String[] {ALIAS};
        }

        @Override
        public String chooseClientAlias(String[] keyTypes, Principal[] issuers, Socket socket) {
            return null;
        }

        @Override
        public String[] getClientAliases(String keyType, Principal[] issuers) {
            return null;
        }

        @Override
        public X509Certificate[] getCertificateChain(String alias) {
            return ALIAS.equals(alias) ? mChain.clone() : null;
        }

        @Override
        public PrivateKey getPrivateKey(String alias) {
            return ALIAS.equals(alias) ? mKey : null;
        }
    }

    private static X509Certificate selfSignedCertificate(KeyPair keyPair) throws Exception {
        X500Name name = new X500Name("CN=" + HOST + ",O=Exchange stand-in");
        long now = System.currentTimeMillis();
        AlgorithmIdentifier signatureAlgorithm = new AlgorithmIdentifier(
                PKCSObjectIdentifiers.sha256WithRSAEncryption, DERNull.INSTANCE);
        GeneralNames altNames = new GeneralNames(new GeneralName[] {
                new GeneralName(GeneralName.iPAddress, HOST),
                new GeneralName(GeneralName.dNSName, "localhost")
        });

        V3TBSCertificateGenerator tbs = new V3TBSCertificateGenerator();
        tbs.setSerialNumber(new ASN1Integer(now));
        tbs.setIssuer(name);
        tbs.setSubject(name);
        tbs.setStartDate(new Time(new Date(now - 24L * 3600 * 1000)));
        tbs.setEndDate(new Time(new Date(now + 365L * 24 * 3600 * 1000)));
        tbs.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(
                keyPair.getPublic().getEncoded()));
        tbs.setSignature(signatureAlgorithm);
        tbs.setExtensions(new Extensions(new Extension(Extension.subjectAlternativeName, false,
                new DEROctetString(altNames))));
        TBSCertificate tbsCertificate = tbs.generateTBSCertificate();

        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(keyPair.getPrivate());
        signer.update(tbsCertificate.getEncoded(ASN1Encoding.DER));

        ASN1EncodableVector certificate = new ASN1EncodableVector();
        certificate.add(tbsCertificate);
        certificate.add(signatureAlgorithm);
        certificate.add(new DERBitString(signer.sign()));
        byte[] der = new DERSequence(certificate).getEncoded(ASN1Encoding.DER);
        return (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(der));
    }
}
