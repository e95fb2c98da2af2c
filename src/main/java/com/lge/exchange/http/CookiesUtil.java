/*
 * Keeps one cookie string per login address in a private SharedPreferences file, reached through a
 * lazily created singleton. Header values pass through validateCookie, which drops route-refresh
 * and ClientId cookies and trims cookies that carry an expiry, before setCookies writes them.
 * getCookies reads them back either by address or by account id; the account id is first turned
 * into a login address through EasHostAuth and Util.getLoginAddress. All static methods go through
 * getInstance, so the first call of any of them opens the preference file.
 */
package com.lge.exchange.http;

import android.content.Context;
import android.content.SharedPreferences;

import com.lge.exchange.context.EasContext;
import com.lge.exchange.db.adapt.email.EasHostAuth;
import com.lge.exchange.log.EasLog;
import com.lge.exchange.util.Util;

import org.apache.http.Header;

/**
 *  CookiesUtil class getting Cookies for given emailAddress,
 *  set cookies for given emailAddress by string from pass header.
 *  Cookie values taken from headers are filtered by validateCookie().
 */
public class CookiesUtil {

    private static final String PREFERENCES_NAME = "com.lge.exchange.cookiesPref";

    /**
     * Stays null when EasContext.getContext() returned null at construction time.
     */
    private SharedPreferences mSharedPreferences = null;

    private CookiesUtil() {
        Context context = EasContext.getContext();
        if (context != null) {
            mSharedPreferences = context.getSharedPreferences(
                    PREFERENCES_NAME, Context.MODE_PRIVATE);
        }
    }

    /**
     * The holder class is initialized, and the constructor run, only on the first getInstance
     * call, and class initialization runs it once.
     */
    private static class CookiesUtilHelper {
        private static final CookiesUtil sINSTANCE = new CookiesUtil();
    }

    public static CookiesUtil getInstance() {
        return CookiesUtilHelper.sINSTANCE;
    }

    /**
     * Get internal stored cookies for emailAddress.
     * @param emailAddress : emailAddress is a key, after successful login
     *                       proper key should be set.
     * @return cookies/null : returns cookies value or if no value for key,
     *                        it returns null. It may not mean error case.
     */
    public static String getCookies(String emailAddress) {
        return getInstance().mSharedPreferences.getString(emailAddress, null);
    }

    /**
     * Get internal stored cookies for emailAddress.
     * This getCookies method if used to get current used cookies value.
     * @param nAccountId : nAccountId is a major key to get emailAddress.
     * @return cookies/null : returns cookies value or if no value for key,
     *                        it returns null. It may not mean error case.
     */
    public static String getCookies(int nAccountId) {
        EasHostAuth auth = new EasHostAuth(nAccountId);
        // The key is built from the stored login and address, so it must match the address string
        // used when the cookie was set.
        String emailAddress = Util.getLoginAddress(auth.login, auth.address);
        EasLog.d("getCookies(int nAccountId) : loginAddress = " + emailAddress);
        return getCookies(emailAddress);
    }

    /**
     * Remove internal stored cookies for emailAddress.
     * @param emailAddress : key for internal cookie value.
     */
    public static void removeCookies(String emailAddress) {
        // Checks that the key is present first, so an absent key makes no editor write.
        if (null != getCookies(emailAddress)) {
            EasLog.d("removeCookies: emailAddress value is " + emailAddress);
            SharedPreferences.Editor editor =
                    getInstance().mSharedPreferences.edit();
            editor.remove(emailAddress).apply();
        }
    }

    /**
     * Set cookies with emailAddress as a key.
     * This setCookies is a private setter, only
     * setCookieFromHeader fills the cookies value.
     *
     * @param emailAddress
     * @param value: cookie value of emailAddress.
     */
    private static void setCookies(String emailAddress, String value){
        EasLog.e("setCookies called");
        // key-value pairs are stored asynchronously.
        getInstance().mSharedPreferences.edit().putString(emailAddress, value).apply();
    }
    /**
     * Removes all stored cookies.
     */
    public static void removeAllCookies() {
        EasLog.d("removeAllCookies called");
        SharedPreferences pref = getInstance().mSharedPreferences;
        SharedPreferences.Editor editor = pref.edit();
        // Every key in this preference file is removed, and the whole batch is applied in one
        // apply call.
        for (String key : pref.getAll().keySet()) {
            editor.remove(key);
        }
        editor.apply();
    }

    /**
     * setCookieFromHeader with emailAddress as a key to set cookie
     * value.
     *
     * @param emailAddress: main key to set cookie value.
     * @param headers: headers for emailAddress.
     */
    public static void setCookieFromHeader(String emailAddress, Header[] headers) {
        // Null inputs are ignored and nothing stored is changed.
        if (null == headers || null == emailAddress) {
            return;
        }
        String cookie = null;
        StringBuilder cookies = new StringBuilder();
        // Accepted values are joined in header order and stored once under the key, so headers
        // "A=1" then "B=2" leave "A=1; B=2" stored.
        for (Header header : headers) {
           cookie = validateCookie(header.getValue());
            if (null != cookie) {
                if (cookies.length() > 0) {
                    if (cookies.charAt(cookies.length() - 1) != ';') {
                        cookies.append(';');
                    }
                    cookies.append(' ');
                }
                cookies.append(cookie);
            }
        }
        if (cookies.length() > 0) {
            setCookies(emailAddress, cookies.toString());
        }
        // Reports whether any accepted header value was stored.
        EasLog.d("setCookieFromHeader():Cookie present : " + (cookies.length() > 0));
    }

    /**
     * Returns null for null input or a dropped cookie, otherwise the value unchanged or trimmed;
     * contains is case-sensitive, so only the lowercase "expires" triggers trimming.
     */
    public static String validateCookie(String cookieData) {
        // X-RouteRefreshCookie and ClientId cookies are not kept
        if (cookieData != null && !cookieData.contains("X-RouteRefreshCookie=")
                && !cookieData.contains("ClientId=")){
            // keep only the name=value part when an expiry is given
            if (cookieData.contains("expires")){
                // The text is cut just after the first semicolon, so "sid=abc; expires=Wed"
                // becomes "sid=abc;".
                cookieData = cookieData.substring(0, cookieData.indexOf(";")+1);
            }
        } else{
                return null;
        }
        return cookieData;
    }
}
