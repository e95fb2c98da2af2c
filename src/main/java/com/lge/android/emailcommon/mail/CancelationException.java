/*
 * MessagingException subtype with no message, always built with code 19.
 */
package com.lge.android.emailcommon.mail;

public class CancelationException extends MessagingException {
    public static final long serialVersionUID = -1;

    public CancelationException() {
        super(19);
    }
}
