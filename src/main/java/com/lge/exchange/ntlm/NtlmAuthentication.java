/*
 * NTLM message engine for NTLMScheme (see NtlmSchemeFactory). It hands both messages to Apache
 * HttpClient's own NTLM implementation, which the library keeps package-private and therefore is
 * created reflectively; the Type 1 message opens the handshake, the Type 3 message answers the
 * server's Type 2 challenge with the user's credentials.
 */
package com.lge.exchange.ntlm;

import java.lang.reflect.Constructor;

import org.apache.http.impl.auth.NTLMEngine;
import org.apache.http.impl.auth.NTLMEngineException;

public class NtlmAuthentication implements NTLMEngine {
    private static final String ENGINE_CLASS = "org.apache.http.impl.auth.NTLMEngineImpl";

    private final NTLMEngine mEngine;

    public NtlmAuthentication() {
        mEngine = createEngine();
    }

    private static NTLMEngine createEngine() {
        try {
            Constructor<?> constructor = Class.forName(ENGINE_CLASS).getDeclaredConstructor();
            constructor.setAccessible(true);
            return (NTLMEngine) constructor.newInstance();
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new IllegalStateException("HttpClient NTLM engine is not available", e);
        }
    }

    @Override
    public String generateType1Msg(String domain, String workstation)
            throws NTLMEngineException {
        return mEngine.generateType1Msg(domain, workstation);
    }

    @Override
    public String generateType3Msg(String username, String password, String domain,
            String workstation, String challenge) throws NTLMEngineException {
        return mEngine.generateType3Msg(username, password, domain, workstation, challenge);
    }
}
