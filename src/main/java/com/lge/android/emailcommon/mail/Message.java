/*
 * A whole mail message: a Part that also knows when it was sent. Folder hands these out and
 * MessageDateComparator sorts them by getSentDate.
 */
package com.lge.android.emailcommon.mail;

import java.util.Date;

public abstract class Message implements Part {

    /** The date the message was sent, or null when it carries none that can be read. */
    public abstract Date getSentDate() throws MessagingException;
}
