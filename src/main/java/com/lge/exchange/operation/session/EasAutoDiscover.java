/*
 * Finds the ActiveSync server of an e-mail address by Exchange autodiscover. The mobile-sync
 * autodiscover request is POSTed, with the user's Basic credentials, to
 * https://<domain>/autodiscover/autodiscover.xml and then to
 * https://autodiscover.<domain>/autodiscover/autodiscover.xml; when neither answers, the plain
 * HTTP GET of http://autodiscover.<domain>/autodiscover/autodiscover.xml tells, by its redirect,
 * where to POST instead. A server that only offers NTLM is asked again with NTLM. Redirects
 * (HTTP 301/302/451 to another URL, or an autodiscover Redirect naming another e-mail address)
 * are followed up to MAX_REDIRECTS times. ParseAutoDiscover reads the answer.
 *
 * The result is a Bundle with "autodiscover_error_code" (the EasResponseConverter error detail)
 * and, on success, "autodiscover_host_auth": a HostAuth for the server found (SSL on port 443,
 * with the given login, password and domain). A canceled run answers the canceled code once its
 * current HTTP request has returned; a run that found nothing answers null.
 */
package com.lge.exchange.operation.session;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.lge.android.emailcommon.provider.HostAuth;
import com.lge.exchange.controller.EasResponseConverter;
import com.lge.exchange.controller.RequestId;
import com.lge.exchange.data.DeviceInfo;
import com.lge.exchange.db.adapt.email.EasHostAuth;
import com.lge.exchange.http.EasResponse;
import com.lge.exchange.http.HttpController;
import com.lge.exchange.jni.data.EasResponseCode;
import com.lge.exchange.log.EasLog;

import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

public class EasAutoDiscover {
    private static final String TAG = "AUTO";

    private static final String AUTODISCOVER_PAGE = "/autodiscover/autodiscover.xml";
    private static final String REQUEST_SCHEMA =
            "http://schemas.microsoft.com/exchange/autodiscover/mobilesync/requestschema/2006";
    private static final String RESPONSE_SCHEMA =
            "http://schemas.microsoft.com/exchange/autodiscover/mobilesync/responseschema/2006";

    private static final String BUNDLE_ERROR_CODE = "autodiscover_error_code";
    private static final String BUNDLE_HOST_AUTH = "autodiscover_host_auth";

    private static final int MAX_REDIRECTS = 5;
    private static final int STANDARD_SSL_PORT = 443;

    private final String mLogin;
    private final String mPassword;
    private final String mDomain;

    private volatile boolean mIsCanceled = false;

    /** Set when a server refused the credentials. */
    private boolean mAuthFailed;
    /** E-mail address an autodiscover answer redirected to, for the current round. */
    private String mRedirectEmail;
    private int mRedirectCount;

    /**
     * @param login the user's e-mail address (its domain is where the search starts)
     * @param password the user's password
     * @param domain Windows domain for the credentials, or null/empty
     */
    public EasAutoDiscover(String login, String password, String domain) {
        mLogin = login;
        mPassword = password;
        mDomain = domain;
    }

    public boolean isCanceled() {
        return mIsCanceled;
    }

    /**
     * Read between the HTTP requests of the run, so a request already sent still completes.
     */
    public void setCanceled(boolean isCanceled) {
        mIsCanceled = isCanceled;
    }

    public Bundle doAutodiscover() {
        if (TextUtils.isEmpty(mLogin) || mLogin.indexOf('@') < 0) {
            EasLog.e(TAG, "Autodiscover needs an e-mail address as login");
            return null;
        }

        String emailAddress = mLogin;
        HostAuth hostAuth = null;
        while (!isCanceled()) {
            mRedirectEmail = null;
            hostAuth = discover(emailAddress);
            if (hostAuth != null || mRedirectEmail == null
                    || mRedirectEmail.equalsIgnoreCase(emailAddress) || !countRedirect()) {
                break;
            }
            EasLog.d(TAG, "Autodiscover redirected to another address");
            emailAddress = mRedirectEmail;
        }

        if (isCanceled()) {
            EasLog.d(TAG, "Autodiscover is canceled");
            return makeResult(EasResponseCode.EAS_RESP_CANCELED_ERROR, null);
        }
        if (hostAuth != null) {
            hostAuth.mLogin = mLogin;
            hostAuth.mPassword = mPassword;
            hostAuth.mDomain = mDomain;
            hostAuth.mPort = STANDARD_SSL_PORT;
            hostAuth.mFlags = EasHostAuth.FLAG_SSL | EasHostAuth.FLAG_AUTHENTICATE;
            return makeResult(EasResponseCode.EAS_RESP_SESSION_SUCCESSFUL, hostAuth);
        }
        if (mAuthFailed) {
            return makeResult(EasResponseCode.EAS_RESP_AUTH_FAIL, null);
        }
        return null;
    }

    private Bundle makeResult(EasResponseCode code, HostAuth hostAuth) {
        Bundle result = new Bundle();
        result.putInt(BUNDLE_ERROR_CODE, new EasResponseConverter(code).getErrorDetail());
        if (hostAuth != null) {
            result.putParcelable(BUNDLE_HOST_AUTH, hostAuth);
        }
        return result;
    }

    private boolean countRedirect() {
        return ++mRedirectCount <= MAX_REDIRECTS;
    }

    /**
     * One round for one e-mail address: the two https URLs, then the http redirect lookup.
     */
    private HostAuth discover(String emailAddress) {
        String domain = emailAddress.substring(emailAddress.indexOf('@') + 1);
        String[] urls = {
                "https://" + domain + AUTODISCOVER_PAGE,
                "https://autodiscover." + domain + AUTODISCOVER_PAGE
        };
        for (String url : urls) {
            if (isCanceled()) {
                return null;
            }
            HostAuth hostAuth = post(url, emailAddress);
            if (hostAuth != null || mRedirectEmail != null) {
                return hostAuth;
            }
        }
        if (isCanceled()) {
            return null;
        }
        String location = HttpController.getInstance().getRedirectAddress(
                RequestId.allocReqId(),
                new HttpGet("http://autodiscover." + domain + AUTODISCOVER_PAGE), mLogin);
        if (location == null || isCanceled() || !countRedirect()) {
            return null;
        }
        EasLog.d(TAG, "Autodiscover location from redirect: " + location);
        return post(location, emailAddress);
    }

    /**
     * POSTs the request to url and follows HTTP redirects.
     */
    private HostAuth post(String url, String emailAddress) {
        String target = url;
        while (true) {
            EasResponse resp = send(target, emailAddress, false);
            if (resp != null && resp.getStatus() == 401 && offersNtlm(resp) && !isCanceled()) {
                resp.close();
                resp = send(target, emailAddress, true);
            }
            if (resp == null || isCanceled()) {
                if (resp != null) {
                    resp.close();
                }
                return null;
            }
            try {
                int status = resp.getStatus();
                EasLog.d(TAG, "Autodiscover response " + status + " from " + target);
                if (status == 200) {
                    ParseAutoDiscover parser = new ParseAutoDiscover(resp);
                    HostAuth hostAuth = parser.parseAutodiscover();
                    if (hostAuth == null && !TextUtils.isEmpty(parser.getRedirectAddress())) {
                        mRedirectEmail = parser.getRedirectAddress().trim();
                    }
                    return hostAuth;
                } else if (status == 401 || status == 403) {
                    mAuthFailed = true;
                    return null;
                }
                String location = getLocation(resp);
                if (location == null || location.equalsIgnoreCase(target) || !countRedirect()) {
                    return null;
                }
                target = location;
            } finally {
                resp.close();
            }
        }
    }

    private static String getLocation(EasResponse resp) {
        Header header = null;
        int status = resp.getStatus();
        if (status == 301 || status == 302 || status == 307) {
            header = resp.getHeader("Location");
        } else if (resp.isRedirectError()) {
            header = resp.getHeader("X-MS-Location");
        }
        return (header == null || TextUtils.isEmpty(header.getValue())) ? null
                : header.getValue().trim();
    }

    private static boolean offersNtlm(EasResponse resp) {
        for (Header header : resp.getHeaders("WWW-Authenticate")) {
            if (header.getValue() != null
                    && header.getValue().trim().toUpperCase(Locale.ROOT).startsWith("NTLM")) {
                return true;
            }
        }
        return false;
    }

    private EasResponse send(String url, String emailAddress, boolean ntlm) {
        HttpPost post;
        try {
            post = new HttpPost(url);
            StringEntity entity = new StringEntity(makeRequest(emailAddress), "UTF-8");
            entity.setContentType("text/xml; charset=utf-8");
            post.setEntity(entity);
        } catch (IllegalArgumentException e) {
            EasLog.e(TAG, "Bad autodiscover URL " + url + " : ", e);
            return null;
        }
        post.setHeader("Content-Type", "text/xml; charset=utf-8");
        post.setHeader("User-Agent", DeviceInfo.getUserAgent());
        if (!ntlm) {
            post.setHeader("Authorization", "Basic " + Base64.encodeToString(
                    (userName() + ":" + mPassword).getBytes(), Base64.NO_WRAP));
        }
        return HttpController.getInstance().sendAutodiscover(RequestId.allocReqId(), post,
                mLogin, ntlm, ntlm ? userName() + ":" + mPassword : "");
    }

    /** "DOMAIN\login" when a domain is given, else the login. */
    private String userName() {
        return TextUtils.isEmpty(mDomain) ? mLogin : mDomain + "\\" + mLogin;
    }

    private static String makeRequest(String emailAddress) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n"
                + "<Autodiscover xmlns=\"" + REQUEST_SCHEMA + "\">\r\n"
                + "<Request>\r\n"
                + "<EMailAddress>" + emailAddress.replace("&", "&amp;").replace("<", "&lt;")
                        .replace(">", "&gt;") + "</EMailAddress>\r\n"
                + "<AcceptableResponseSchema>" + RESPONSE_SCHEMA + "</AcceptableResponseSchema>\r\n"
                + "</Request>\r\n"
                + "</Autodiscover>\r\n";
    }
}
