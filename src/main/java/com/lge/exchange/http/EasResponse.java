/*
 * One HTTP exchange's outcome as the Java-side operations see it: either a real response from the
 * server, or only a status number that HttpController made up for a failure before any response
 * came (611 unknown host, 612 socket error or timeout, 613 SSL handshake failure). A server that
 * keeps the mailbox elsewhere answers 451 with the new location in X-MS-Location; isRedirectError
 * and getRedirectAddress report it. The body is read through getInputStream and released by close.
 */
package com.lge.exchange.http;

import android.net.Uri;
import android.text.TextUtils;

import com.lge.exchange.log.EasLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

public class EasResponse {
    private static final String LOG_TAG = "HTTP";

    /** "Mailbox is on another server": the address to use is in X-MS-Location. */
    public static final int HTTP_REDIRECT_ERROR = 451;
    private static final String HEADER_MS_LOCATION = "X-MS-Location";

    /** Null for a status made up without a response. */
    private final HttpResponse mResponse;
    private final int mStatus;
    private InputStream mInputStream;
    private boolean mClosed;

    public EasResponse(HttpResponse response) {
        mResponse = response;
        mStatus = response.getStatusLine().getStatusCode();
    }

    public EasResponse(int status) {
        mResponse = null;
        mStatus = status;
    }

    public int getStatus() {
        return mStatus;
    }

    public boolean isRedirectError() {
        return mStatus == HTTP_REDIRECT_ERROR;
    }

    /**
     * Host named by the X-MS-Location of a redirect (for example "mail2.example.com" for
     * "https://mail2.example.com/Microsoft-Server-ActiveSync"), or null when there is none.
     */
    public String getRedirectAddress() {
        Header location = getHeader(HEADER_MS_LOCATION);
        if (location == null || TextUtils.isEmpty(location.getValue())) {
            return null;
        }
        String host = Uri.parse(location.getValue().trim()).getHost();
        EasLog.d(LOG_TAG, "Redirect location: " + location.getValue() + " host: " + host);
        return host;
    }

    /**
     * First header with this name (names compare without case), or null.
     */
    public Header getHeader(String name) {
        if (mResponse == null) {
            return null;
        }
        return mResponse.getFirstHeader(name);
    }

    /**
     * Every header with this name, in the order received; empty without a response.
     */
    public Header[] getHeaders(String name) {
        if (mResponse == null) {
            return new Header[0];
        }
        return mResponse.getHeaders(name);
    }

    /**
     * The body, gunzipped when the server sent it gzip-encoded. The same stream is returned on
     * every call.
     *
     * @throws IOException when there is no body or it cannot be opened
     */
    public InputStream getInputStream() throws IOException {
        if (mInputStream == null) {
            HttpEntity entity = (mResponse == null) ? null : mResponse.getEntity();
            if (entity == null) {
                throw new IOException("No response body, status " + mStatus);
            }
            InputStream content = entity.getContent();
            Header encoding = mResponse.getFirstHeader("Content-Encoding");
            if (encoding != null
                    && encoding.getValue().toLowerCase(Locale.ENGLISH).contains("gzip")) {
                content = new GZIPInputStream(content);
            }
            mInputStream = content;
        }
        return mInputStream;
    }

    /**
     * Reads and discards what is left of the body, so the connection can serve the next request.
     */
    public void close() {
        if (mClosed || mResponse == null) {
            return;
        }
        mClosed = true;
        HttpEntity entity = mResponse.getEntity();
        try {
            if (entity != null) {
                entity.consumeContent();
            }
        } catch (IOException e) {
            EasLog.e(LOG_TAG, "Failed to release the response : ", e);
        }
        if (mInputStream instanceof GZIPInputStream) {
            try {
                mInputStream.close();
            } catch (IOException e) {
                EasLog.e(LOG_TAG, "Failed to close the response stream : ", e);
            }
        }
    }
}
