/*
 * Part inside a Multipart; subclasses set mParent, which getParent returns.
 */
package com.lge.android.emailcommon.mail;

public abstract class BodyPart implements Part {

    protected Multipart mParent;

    public Multipart getParent() {
        return mParent;
    }
}
