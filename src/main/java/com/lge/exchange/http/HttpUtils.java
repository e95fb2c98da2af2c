/*
 * Static helpers for building and inspecting request URLs and reading connection settings.
 * makeRequestURI turns a request string into a java.net.URI, with up to three parsing attempts.
 * getScheme and getUrlBody split a URL; getEncodedAlias, getEncodedScheme and getEncodedURL
 * rebuild it with a "+clientCert+" alias part after the scheme. The is* predicates classify
 * schemes, ports and response codes, and getProxySettings reads the JVM proxy properties. No
 * method keeps state, so they can be called in any order.
 */
package com.lge.exchange.http;

import android.os.SystemProperties;
import android.util.Base64;

import com.lge.exchange.http.HttpStandards.HttpStatusCode;
import com.lge.exchange.log.EasLog;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.http.HttpHost;

public class HttpUtils {

    private static final String LOG_TAG = "HTTPU";

    /**
     * First tries the URL with spaces turned into %20. On failure it URL-encodes the text between
     * "User=" and "DeviceId=" and retries. If that fails too, it parses with java.net.URL and
     * rebuilds the URI from encodedScheme, authority, path and query, which drops the
     * fragment. Returns null for null or empty input, when every attempt fails, or when the last
     * step has no encodedScheme.
     */
    public static URI makeRequestURI(String requestURL, String encodedScheme) {

        URI reqUri = null;
        String urlName = "User=";
        String devIdName = "DeviceId=";

        if (requestURL == null || requestURL.isEmpty()) {
            EasLog.d(LOG_TAG, "requestURL is null");
            return reqUri;
        }

        try {
            reqUri = new URI(requestURL.replace(" ", "%20"));
        } catch (URISyntaxException e) {
            EasLog.d(LOG_TAG, requestURL + " contains unrecognizable characters. try to encode username");
            // For "...&User=a b&DeviceId=X", urlPos points just past "User=" and devIdPos at the
            // "&", giving "a b". If either marker is missing, the substring below throws
            // StringIndexOutOfBoundsException, which is not caught here.
            int urlPos = requestURL.indexOf(urlName) + urlName.length();
            int devIdPos = requestURL.indexOf(devIdName) - 1;

            String username = requestURL.substring(urlPos, devIdPos);
            // Retry with the user name URL-encoded as US-ASCII
            String encodedName = null;
            try {
                // For example, "a b" becomes "a+b".
                encodedName = URLEncoder.encode(username, "US-ASCII");
            } catch (UnsupportedEncodingException e1) {
                EasLog.d(LOG_TAG, "User = " + username + "US-ASCII encoding fail !!");
                // Clearing username skips the replacement below, so the retry uses the unchanged
                // text.
                username = null;
            }

            // Encode URL username output not null
            if (!(username == null)) {
                // replace changes every occurrence of "User=" plus the name, not only the first.
                requestURL = requestURL.replace(urlName + username, urlName + encodedName);
            }

            try {
                reqUri = new URI(requestURL.replace(" ", "%20"));
            } catch (URISyntaxException e1) {
                EasLog.d(LOG_TAG, requestURL + " contains unrecognizable characters");

                try {
                    // Before using java.net.URL, URL of httpts has to be replaced to https to make java.net.URL
                    // properly work
                    if (requestURL.startsWith("httpts")) {
                        requestURL = requestURL.replaceFirst("httpts", "https");
                    }
                    URL url = new URL(requestURL.replace(" ", "%20"));

                    if (encodedScheme != null && !encodedScheme.isEmpty()) {
                        reqUri = new URI(encodedScheme, url.getAuthority(), url.getPath(), url.getQuery(), null);
                        EasLog.d(LOG_TAG, "URI " + reqUri.toString() + "is OK");
                    }

                } catch (MalformedURLException e2) {
                    EasLog.d(LOG_TAG, requestURL + " is a malformed URL");
                    reqUri = null;
                } catch (URISyntaxException e2) {
                    EasLog.d(LOG_TAG, requestURL + " : finally fail to make request URI");
                    reqUri = null;
                }

            }
        }

        return reqUri;
    }

    /**
     * Finds protocol, command, user part, device id and server text by fixed markers. Any missing
     * marker or null uri makes a call throw, and the catch below logs it, so this method never
     * passes an exception to its caller.
     */
    public static void logging(String uri) {
        try {
            int start = uri.indexOf("://") + "://".length();
            int end = uri.indexOf("User=");
            int userRefStart = end;
            int userRefEnd = uri.indexOf("DeviceId=") - 1;

            int deviceStart = uri.indexOf("DeviceId=") + "DeviceId=".length();
            int deviceEnd = uri.indexOf("DeviceType=") - 1;
            int commandStart = uri.indexOf("Cmd=") + "Cmd=".length();

            String userRef = uri.substring(userRefStart, userRefEnd);

            EasLog.d(LOG_TAG, "Protocol: " + uri.substring(0, start - "://".length()));

            // When "Cmd=" is absent, commandStart is -1 + 4 = 3, which fails this test, so the
            // command is logged as Option.
            if (commandStart > "Cmd=".length()) {
                EasLog.d(LOG_TAG, "Command: " + uri.substring(commandStart));
            } else {
                EasLog.d(LOG_TAG, "Command: Option");
            }

            if (userRef != null && !userRef.isEmpty()) {
                // userRef still begins with "User=", so the marker is part of the encoded bytes;
                // flag 0 is Base64.DEFAULT.
                EasLog.d(LOG_TAG, "UserReference: " + new String(Base64.encode(userRef.getBytes(), 0)));
            }

            EasLog.d(LOG_TAG, "Device: " + uri.substring(deviceStart, deviceEnd));
            // The server text runs from after "://" up to, but not including, the separator before
            // "User=", so any path is included.
            EasLog.d(LOG_TAG, "Server: " + uri.substring(start, end - 1));
        } catch (Exception e) {
            EasLog.e(LOG_TAG, "Failed to log : ", e);
        }
    }

    /**
     * Returns null for null or empty input. Otherwise it URL-encodes the alias as UTF-8, falling
     * back to the raw alias if that throws, and passes the result through
     * SslUtils.escapeForSchemeName.
     */
    public static String getEncodedAlias(String clientCertAlias) {

        if (clientCertAlias == null || clientCertAlias.isEmpty()) {
            return null;
        }

        String encodedAlias = "";

        try {
            encodedAlias = URLEncoder.encode(clientCertAlias, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            encodedAlias = clientCertAlias;
            EasLog.e(LOG_TAG, "Failed to encoded clientcert alias : ", e);
        }

        return SslUtils.escapeForSchemeName(encodedAlias);
    }

    public static String getEncodedURL(String aScheme, String aEncodedAlias, String aUrlBody, String aOriginUrl) {
        String encodedURL;

        if ((aOriginUrl == null) || aOriginUrl.isEmpty() || (aScheme == null) || aScheme.isEmpty()) {
            return null;
        }

        if ((aEncodedAlias == null) || aEncodedAlias.isEmpty()) {
            encodedURL = aOriginUrl;
        } else {
            encodedURL = aScheme + "+" + "clientCert" + "+" + aEncodedAlias + aUrlBody;
        }

        return encodedURL;
    }

    /**
     * Longer prefixes are tested first because "httpts" and "https" also start with "http".
     * Matching is case-sensitive, other schemes give null, and a null aUrl throws
     * NullPointerException.
     */
    public static String getScheme(String aUrl) {
        String scheme = null;

        if (aUrl.startsWith("httpts")) {
            scheme = "httpts";
        } else if (aUrl.startsWith("https")) {
            scheme = "https";
        } else if (aUrl.startsWith("http")) {
            scheme = "http";
        }

        return scheme;
    }

    public static String getEncodedScheme(String aScheme, String aEncodedAlias) {
        String encodedURL;

        if ((aScheme == null) || aScheme.isEmpty()) {
            return null;
        }

        if ((aEncodedAlias == null) || aEncodedAlias.isEmpty()) {
            encodedURL = aScheme;
        } else {
            encodedURL = aScheme + "+" + "clientCert" + "+" + aEncodedAlias;
        }

        return encodedURL;
    }

    public static String getUrlBody(String aScheme, String aUrl) {
        String url;
        if ((aScheme == null) || aScheme.isEmpty() || (aUrl == null) || aUrl.isEmpty()) {
            return null;
        }

        url = aUrl.substring(aScheme.length());

        return url;
    }

    public static boolean isAuthError(int aResponseCode) {
        if ((aResponseCode == HttpStatusCode.HTTP_RESPONSE_ERROR_AUTEHTICATION_FAIL)
                || (aResponseCode == HttpStatusCode.HTTP_RESPONSE_ERROR_FORBIDDEN)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Matches "https" or "httpts" anywhere in the lower-cased URL, not only as a prefix as
     * isInsecureSslUsed does.
     */
    public static boolean isSslUsed(String url) {
        return (url.toLowerCase().contains("https") || url.toLowerCase().contains("httpts"));
    }

    public static boolean isInsecureSslUsed(String url) {
        return url.toLowerCase().startsWith("httpts");
    }

    public static boolean isProvisionError(int responseCode) {
        if ((responseCode == HttpStatusCode.HTTP_RESPONSE_NEED_PROVISIONING)
                || (responseCode == HttpStatusCode.HTTP_RESPONSE_ERROR_FORBIDDEN)) {
            return true;
        } else {
            return false;
        }
    }

    public static HttpHost getProxySettings() {

        // These two values only feed the log line below and do not affect the result.
        String operator_code = SystemProperties.get("ro.vendor.lge.build.target_operator");
        String country_code = SystemProperties.get("ro.vendor.lge.build.target_country");
        EasLog.d(LOG_TAG, "Operator: " + operator_code + " Country_Code: " + country_code);

        HttpHost proxySetting = null;
        EasLog.d(LOG_TAG, "Checking a proxy setting...");

        String proxyAddress = System.getProperty("http.proxyHost");
        String strProxyPort = System.getProperty("http.proxyPort");
        int proxyPort = -1;

        // The port stays -1 when its property is missing, unparsable or 0, and HttpHost takes -1
        // to mean no port was given.
        if (proxyAddress != null) {
            if (strProxyPort != null) {
                try {
                    proxyPort = Integer.parseInt(strProxyPort);
                    if (proxyPort == 0) {
                        proxyPort = -1;
                    }
                } catch (NumberFormatException nfe) {
                    // If the number format is incorrect, the default will be used
                    EasLog.e(LOG_TAG, "NumberFormatException  : ", nfe);
                }
            }
            // An empty host property gives null, the same as having no proxy.
            if (!proxyAddress.isEmpty()) {
                proxySetting = new HttpHost(proxyAddress, proxyPort);
            }

        }

        if ((proxySetting != null) && (proxySetting.getHostName() != null) && !proxySetting.getHostName().isEmpty()) {
            EasLog.d(LOG_TAG, "ProxyHost: [" + proxySetting.getHostName() + "] ProxyPort: ["
                    + proxySetting.getPort() + "]");
        }

        return proxySetting;
    }

    /**
     * Port 0 counts as standard for any scheme; otherwise 443 counts for https and httpts and 80
     * for http, with case-sensitive scheme matching. A null scheme throws only when the port is
     * non-zero.
     */
    public static boolean isStandardPort(int portNumb, String scheme) {

        if (portNumb == 0) {
            return true;
        } else if ((scheme.equals("https") || scheme.equals("httpts")) && portNumb == HttpStandards.HttpConnOptions.STANDARD_SSL_PORT) {
            return true;
        } else if ((scheme.equals("http")) && portNumb == HttpStandards.HttpConnOptions.STANDARD_PORT) {
            return true;
        }

        return false;

    }
}
