/*
 * Holds a validation outcome, made up of a result code, a version string and a redirect URL,
 * stored exactly as passed (nulls included) and read back through getters.
 */
package com.lge.exchange.operation.session;

import com.lge.exchange.jni.data.EasResponseCode;

public class ValidateResponse {
    EasResponseCode mResult;
    String mVersion;
    private String mRedirectUrl;

    public ValidateResponse(EasResponseCode result, String version, String url) {
        this.mResult = result;
        this.mVersion = version;
        this.mRedirectUrl = url;
    }

    public EasResponseCode getResult() {
        return mResult;
    }

    public String getVersion() {
        return mVersion;
    }

    public String getRedirectUrl () {
        return mRedirectUrl;
    }
}
