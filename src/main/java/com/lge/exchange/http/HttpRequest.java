/*
 * Holds one request's inputs and derives from the request URL and client certificate alias, via
 * HttpUtils, its scheme, URL body, encoded alias, encoded scheme and encoded URL. The parse runs
 * only inside getEncodedURL. The derived getters therefore return whatever the last getEncodedURL
 * call produced, and they stay null until it has been called at least once.
 */
package com.lge.exchange.http;

import org.apache.http.client.methods.HttpRequestBase;

public class HttpRequest {
    /**
     * Public and also settable; zero means no engine object, and HttpController checks for that
     * before calling DestroyCB.
     */
    public long mEngineHttpObject = 0;
    private int mHttpMethod;
    private String mRequestURL;
    private String mRequestHeader;
    private byte[] mRequestEntity;
    private int mAccountId;
    private int mEntityAsFile;
    /**
     * Volatile so a timeout read on the worker thread sees the value written on the creating
     * thread. The 90000 default is always replaced by the constructor argument.
     */
    private volatile int mCommandTimeOut = 90000;
    private String mAccountAddress;
    private int mPortNumber;
    private String mClientCertAlias;

    private String mScheme;
    private String mUrlBody;
    private String mEncodedScheme;
    private String mEncodedAlias;
    private String mEncodedURL;

    private HttpRequestBase mMethod;

    public HttpRequest(int httpMethodCode, String requestURL, String requestHeader
            , byte[] requestEntity, int entityAsFile,int CommandTimeout, long httpObject,
            String accountAddress, int accountId, int portNumber, String clientcertAlias) {
        this.mHttpMethod = httpMethodCode;
        this.mRequestURL = requestURL;
        this.mRequestHeader = requestHeader;
        this.mRequestEntity = requestEntity;
        this.mEntityAsFile = entityAsFile;
        this.mCommandTimeOut = CommandTimeout;
        this.mEngineHttpObject = httpObject;

        this.mAccountAddress = accountAddress;
        this.mClientCertAlias = clientcertAlias;
        this.mPortNumber = portNumber;
        this.mAccountId = accountId;
    }

    /**
     * Recomputes every derived field from the current URL and alias. Returns false when the scheme
     * or body cannot be found or no encoded URL results. The alias is encoded before the null
     * check, so it updates even on failure, while the encoded scheme and URL keep their earlier
     * values in that case.
     */
    private boolean parseRequestURL() {
        mScheme = HttpUtils.getScheme(getRequestURL());
        mUrlBody = HttpUtils.getUrlBody(mScheme, getRequestURL());
        mEncodedAlias = HttpUtils.getEncodedAlias(getClientCertAlias());
        if(mScheme == null || mUrlBody == null) {
            return false;
        }
        mEncodedScheme = HttpUtils.getEncodedScheme(mScheme, mEncodedAlias);
        mEncodedURL = HttpUtils.getEncodedURL(mScheme, mEncodedAlias, mUrlBody, getRequestURL());
        return (mEncodedURL == null) ? false : true;
    }

    public int getHttpMethod() {
        return mHttpMethod;
    }

    public HttpRequestBase getMethod() {
        return mMethod;
    }

    public void setMethod(HttpRequestBase method) {
        this.mMethod = method;
    }

    public String getClientCertAlias() {
        return mClientCertAlias;
    }

    public void setClientCertAlias(String alias) {
        this.mClientCertAlias = alias;
    }

    public String getRequestURL() {
        return mRequestURL;
    }

    public void setRequestURL(String url) {
        this.mRequestURL = url;
    }

    public String getRequestHeader() {
        return mRequestHeader;
    }

    public byte[] getRequestEntity() {
        return mRequestEntity;
    }

    public int getAccountId() {
        return mAccountId;
    }

    public String getAccountAddress() {
        return mAccountAddress;
    }

    public int getEntityAsFile() {
        return mEntityAsFile;
    }

    public long getEngineHttpObject() {
        return mEngineHttpObject;
    }

    public void setEngineHttpObject(long mEngineHttpObject) {
        this.mEngineHttpObject = mEngineHttpObject;
    }

    public int getCommandTimeOut() {
        return mCommandTimeOut;
    }

    public int getPortNumber() {
        return mPortNumber;
    }

    public String getEncodedScheme() {
        return mEncodedScheme;
    }

    public String getScheme() {
        return mScheme;
    }

    public String getUrlBody() {
        return mUrlBody;
    }

    public String getmEncodedAlias() {
        return mEncodedAlias;
    }

    /**
     * Parses on every call, so a URL or alias changed through the setters is reflected. Returns
     * null when parsing fails.
     */
    public String getEncodedURL() {
        return parseRequestURL() ? mEncodedURL : null;
    }
}
