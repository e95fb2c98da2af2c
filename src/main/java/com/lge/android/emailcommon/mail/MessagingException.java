/*
 * Checked exception of the mail layer. Each instance carries a numeric type code next to its
 * message: the plain constructors use 0 (unspecified), while subclasses such as
 * CertificateValidationException (10) and CancelationException (19) pass their own code.
 */
package com.lge.android.emailcommon.mail;

public class MessagingException extends Exception {
    public static final long serialVersionUID = -1;

    /** The type code given by the constructor; 0 when none was given. */
    protected int mExceptionType;

    public MessagingException(String message) {
        this(0, message, null);
    }

    public MessagingException(String message, Throwable throwable) {
        this(0, message, throwable);
    }

    public MessagingException(int exceptionType) {
        this(exceptionType, null, null);
    }

    public MessagingException(int exceptionType, String message) {
        this(exceptionType, message, null);
    }

    public MessagingException(int exceptionType, String message, Throwable throwable) {
        super(message, throwable);
        mExceptionType = exceptionType;
    }

    /**
     * Returns the type code, so a caller can tell a certificate failure (10) or a cancel (19)
     * from an unspecified error (0).
     */
    public int getExceptionType() {
        return mExceptionType;
    }
}
