/*
 * Declares a factory that builds an HTTP AuthScheme from a request's HttpContext.
 */
package com.lge.exchange.ntlm;

import org.apache.http.auth.AuthScheme;
import org.apache.http.protocol.HttpContext;

public interface AuthSchemeProvider {

    AuthScheme create(HttpContext context);

}
