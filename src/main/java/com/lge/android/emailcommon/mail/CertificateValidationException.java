/*
 * MessagingException subtype whose constructors always pass numeric code 10, with a message and an
 * optional cause, so callers can recognise it by type or code.
 */
package com.lge.android.emailcommon.mail;

/**
 * This is the exception that is thrown when there is a problem with a certificate when connecting
 * to a server.
 */
public class CertificateValidationException extends MessagingException {

    public static final long serialVersionUID = -1;

    public CertificateValidationException(final String message) {
        super(10, message);
    }

    public CertificateValidationException(final String message, final Throwable exception) {
        super(10, message, exception);
    }

}
