/*
 * Validates an Exchange account by sending an HTTP OPTIONS request to the ActiveSync endpoint of
 * the host in EasHostAuth. When the server redirects to a different address, the host address is
 * rewritten and the request is sent again. The status is mapped to a response code, and on success
 * the version and command headers decide which protocol version to use. validate bundles the
 * resulting code, the chosen version and any redirect address. A cancel flag set from outside
 * turns a finished exchange into a cancel error.
 */
package com.lge.exchange.operation.session;

import android.content.Context;
import android.content.SyncResult;
import android.text.TextUtils;
import android.util.Base64;

import com.lge.exchange.contents.EasVersion;
import com.lge.exchange.controller.RequestId;
import com.lge.exchange.data.DeviceInfo;
import com.lge.exchange.db.adapt.email.EasHostAuth;
import com.lge.exchange.http.CookiesUtil;
import com.lge.exchange.http.EasResponse;
import com.lge.exchange.http.HttpClientConnectionManager;
import com.lge.exchange.http.HttpController;
import com.lge.exchange.http.HttpUtils;
import com.lge.exchange.jni.data.EasResponseCode;
import com.lge.exchange.log.EasLog;
import com.lge.exchange.util.Util;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpOptions;

public class EasOptions {
    public Context mContext = null;
    /**
     * Supplies address, login, credentials, port and SSL settings. A redirect overwrites its
     * address in place, so the caller's object ends up pointing at the new server.
     */
    public EasHostAuth mHostAuth = null;
    /**
     * Set by handleResponse. It stays null if the request failed or no advertised version is
     * supported.
     */
    private String mProtocolVersion = null; // Most recent version of protocol, supported by server
    private volatile boolean mIsCanceled = false;

    /**
     * Set only when the response is a redirect. It is reported by validate even when the redirect
     * pointed at the current address.
     */
    private String mRedirectURL = null;

    private static final String LOG_TAG = "OPTION";

    /**
     * Constructor for EasOptions
     * 
     * @param hostAuth the host auth to use with validation
     */
    public EasOptions(EasHostAuth hostAuth) {
        mHostAuth = hostAuth;
    }

    /**
     * Runs the whole OPTIONS exchange on the calling thread, including any redirect resend, before
     * building the result.
     */
    public ValidateResponse validate(SyncResult syncResult) {

        EasResponseCode result = getProtocolVersionFromServer(syncResult);
        return new ValidateResponse(result, mProtocolVersion, mRedirectURL);
    }

    /**
     * Maps a status number to a response code; for example, 401 and 609 both give
     * EAS_RESP_AUTH_FAIL. Any value not listed, including other 2xx and 5xx codes, gives
     * EAS_RESP_SESSION_FAIL.
     */
    public EasResponseCode convertResponse(int status) {

        EasResponseCode eResponseCode;

        switch (status) {
            case 200:
                eResponseCode = EasResponseCode.EAS_RESP_SESSION_SUCCESSFUL;
                break;

            case 403:
                eResponseCode = EasResponseCode.EAS_RESP_SSL_CONN_REQUIRED;
                break;

            case 401:
            case 609:
                eResponseCode = EasResponseCode.EAS_RESP_AUTH_FAIL;
                break;

            case 404:
                eResponseCode = EasResponseCode.EAS_RESP_SPECIFIED_URI_NOT_FOUND;
                break;

            case 600:
                eResponseCode = EasResponseCode.EAS_RESP_REQUEST_FAILURE;
                break;

            case 611:
                eResponseCode = EasResponseCode.EAS_CLIENT_UNKNOWN_HOST;
                break;

            case 612:
                eResponseCode = EasResponseCode.EAS_CLIENT_SOCKET_EXCEPTION;
                break;

            default:
                eResponseCode = EasResponseCode.EAS_RESP_SESSION_FAIL;
                break;
        }

        return eResponseCode;
    }

    private EasResponseCode getProtocolVersionFromServer(SyncResult syncResult) {

        EasResponse resp;
        EasResponseCode status = EasResponseCode.EAS_RESP_SESSION_FAIL;

        resp = sendOption();

        // A null response, such as when the URL could not be encoded, ends the check at once with
        // EAS_RESP_SESSION_FAIL, before the cancel check.
        if (resp == null) {
            status = EasResponseCode.EAS_RESP_SESSION_FAIL;
            return status;
        } else {

            // A status of -8 is mapped directly to EAS_RESP_SSL_ERROR_CCMODE and is checked before
            // any redirect handling.
            if (resp.getStatus() == -8) {
                status = EasResponseCode.EAS_RESP_SSL_ERROR_CCMODE;
            } else if (resp.isRedirectError()) {
                mRedirectURL = resp.getRedirectAddress();
                // Follows a redirect only when the new address is non-empty and differs, ignoring
                // case, from the current one. A redirect to the same address goes through
                // convertResponse instead, which ends the recursion. The nested call's result is
                // returned unchanged, with its own cancel and header handling already applied.
                if (!TextUtils.isEmpty(mRedirectURL) && !mHostAuth.address.equalsIgnoreCase(mRedirectURL)) {
                    EasLog.d(LOG_TAG, "Options command received the redirect address as " + mRedirectURL
                            + ", hence posting back the options command with new address");
                    mHostAuth.address = mRedirectURL;
                    status = getProtocolVersionFromServer(null);
                    return status;
                } else {
                    status = convertResponse(resp.getStatus());
                }
            } else {
                status = convertResponse(resp.getStatus());
            }
        }

        EasLog.d(LOG_TAG, status + "");
        // Cancel overrides any status, success included, because it is checked only after the
        // request has finished.
        if (isCanceled()) {
            EasLog.d(LOG_TAG, "Validate is Cancelled!!");
            status = EasResponseCode.EAS_RESP_CANCELED_ERROR;
        } else if (status == EasResponseCode.EAS_RESP_SESSION_SUCCESSFUL) {
            // Only a successful status goes on to header parsing, which can still turn it into
            // EAS_RESP_PROTOCOL_VERSION_UNSUPPORTED.
            status = handleResponse(resp);
        }

        return status;
    }

    public EasResponse sendOption() {
        // Uses the same SSL flags and address as getScheme. HttpUtils combines both with the
        // encoded certificate alias into the final URL, and a null URL aborts the request.
        String uriRaw = makeBaseUriString();
        EasResponse resp;
        EasLog.d(LOG_TAG, "HostAuth for Option : " + mHostAuth.login);

        String urlBody = HttpUtils.getUrlBody(getScheme(), uriRaw);
        String encodedAlias = HttpUtils.getEncodedAlias(mHostAuth.certAlias);
        String url = HttpUtils.getEncodedURL(getScheme(), encodedAlias, urlBody, uriRaw);
        if (url == null) {
            return null;
        }

        final HttpOptions method = new HttpOptions(url);
        method.setHeader("Authorization", makeAuthString());
        method.setHeader("User-Agent", DeviceInfo.getUserAgent());
        // A cookie is attached only for token-based accounts, looked up by the login address built
        // from login and host.
        if(!TextUtils.isEmpty(mHostAuth.accessToken)){
        	String emailAddress =  Util.getLoginAddress(mHostAuth.login, mHostAuth.address);
        	String cookie = CookiesUtil.getCookies(emailAddress);
        	if(!TextUtils.isEmpty(cookie)){
        		method.setHeader("Cookie",cookie);
        	}
        }

        EasLog.d(LOG_TAG, "Encoded URL for Options: " + url);
        EasLog.d(LOG_TAG, "Login: " + mHostAuth.login + "@" + mHostAuth.address);
        EasLog.d(LOG_TAG, "Port: " + mHostAuth.port);

        encodedAlias = HttpUtils.getEncodedAlias(mHostAuth.certAlias);
        // Each OPTIONS request gets its own request id. The HttpController singleton receives the
        // login address, port, SSL flag, the raw and encoded certificate alias and an encoded
        // scheme.
        resp = HttpController.getInstance().sendOptionRequest(RequestId.allocReqId(), method,
                Util.getLoginAddress(mHostAuth.login, mHostAuth.address), mHostAuth.port, mHostAuth.shouldUseSsl(),
                mHostAuth.certAlias, encodedAlias, HttpUtils.getEncodedScheme(getScheme(), encodedAlias));
        return resp;

    }

    private String getScheme() {
        // No SSL gives "http", SSL gives "https", and SSL with trust-all certificates gives
        // "httpts".
        return mHostAuth.shouldUseSsl() ? (mHostAuth.shouldTrustAllServerCerts() ? "httpts" : "https") : "http";
    }

    private String makeAuthString() {
        String result;

        // make token
        if (!TextUtils.isEmpty(mHostAuth.accessToken)) {
            result = "Bearer " + mHostAuth.accessToken;
        } else {
            // make basic auth
            String cs;
            if (mHostAuth.domain == null || mHostAuth.domain.isEmpty()) {
                cs = mHostAuth.login + ":" + mHostAuth.password;
            } else {
                cs = mHostAuth.domain + "\\" + mHostAuth.login + ":" + mHostAuth.password;

            }
            result = "Basic " + Base64.encodeToString(cs.getBytes(), Base64.NO_WRAP);
        }

        return result;
    }

    private String makeBaseUriString() {
        return HttpClientConnectionManager.makeScheme(mHostAuth.shouldUseSsl(), mHostAuth.shouldTrustAllServerCerts(),
                null)
                + "://" + mHostAuth.address + "/Microsoft-Server-ActiveSync";
    }

    protected EasResponseCode handleResponse(final EasResponse response) {
        // Both headers must be present for success, but the command list is only checked for
        // presence, never read.
        Header commands = response.getHeader("MS-ASProtocolCommands"); // Available commands
        Header versions = response.getHeader("ms-asprotocolversions"); // Supported protocol
                                                                       // versions

        boolean supports = true;
        String protocolVersion = null;

        // Make sure we get expected headers
        if (commands == null || versions == null) {
            EasLog.e("OPTIONS response without commands or versions");

            supports = false;
        } else {
            protocolVersion = getProtocolVersionFromHeader(versions);
            // Stored even when null, so validate then reports no version.
            mProtocolVersion = protocolVersion;
            if (protocolVersion == null) {
                supports = false;
            }
        }
        EasResponseCode result = supports ? EasResponseCode.EAS_RESP_SESSION_SUCCESSFUL
                : EasResponseCode.EAS_RESP_PROTOCOL_VERSION_UNSUPPORTED;
        return result;
    }

    private String getProtocolVersionFromHeader(Header versionHeader) {
        String supportedVersions = versionHeader.getValue();
        String protocolVersion = null;
        EasLog.i("Server supports versions: " + supportedVersions);
        // Split these; they come back as comma separated list
        String[] supportedVersionsArray = supportedVersions.split(",");
        for (String version : supportedVersionsArray) {
            if (EasVersion.SUPPORTED_PROTOCOL_VERSIONS.contains(version)) {
                // Keep the last supported version in the list

                protocolVersion = version;
            }
        }

        return protocolVersion;
    }

    public boolean isCanceled() {
        return mIsCanceled;
    }

    /**
     * Read only after the OPTIONS request returns, so setting it does not stop a request already
     * in flight. It only changes the final code to EAS_RESP_CANCELED_ERROR.
     */
    public void setCanceled(boolean isCanceled) {
        this.mIsCanceled = isCanceled;
    }

}
