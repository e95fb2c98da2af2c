/*
 * Unchecked exception that carries nothing but its message.
 */
package com.lge.android.emailcommon.service;

public class ServiceUnavailableException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public ServiceUnavailableException(final String message) {
        super(message);

    }
}
