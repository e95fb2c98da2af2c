/*
 * Unchecked exception for when a provider is unavailable, so callers need not declare or catch it.
 */
package com.lge.android.emailcommon.provider;

public class ProviderUnavailableException extends RuntimeException {
    private static final long serialVersionUID = 1;

    /** Constructs a new ProviderUnavailableException with no detail message. */
    public ProviderUnavailableException() {
        super();
    }
}
