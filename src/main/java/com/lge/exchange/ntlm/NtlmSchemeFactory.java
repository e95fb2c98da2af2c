/*
 * Gives Apache HttpClient NTLM support. Each newInstance call ignores its params and returns a
 * fresh NTLMScheme backed by a new NtlmAuthentication.
 */
package com.lge.exchange.ntlm;

import org.apache.http.auth.AuthScheme;
import org.apache.http.auth.AuthSchemeFactory;
import org.apache.http.impl.auth.NTLMScheme;
import org.apache.http.params.HttpParams;

public class NtlmSchemeFactory implements AuthSchemeFactory{

    @Override
    public AuthScheme newInstance(final HttpParams params) {
        return new NTLMScheme(new NtlmAuthentication());
    }
}
