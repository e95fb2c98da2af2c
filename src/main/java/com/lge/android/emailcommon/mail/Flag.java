/*
 * Message states set and cleared in bulk by Folder.setFlags: the IMAP-style system flags first,
 * then X_-prefixed local states for deletion, sending and POP3 download tracking.
 */
package com.lge.android.emailcommon.mail;

/**
 * Flags that can be applied to Messages.
 */
public enum Flag {

    /* Note that new values must be appended to the end; the corresponding numeric value
     * is used in the database (IMAP flags column).
     */

    // Marks that a message should be deleted
    DELETED,

    // Marks that a message has been viewed
    SEEN,

    // Marks that a message has been answered
    ANSWERED,

    // Marks that a message is flagged
    FLAGGED,

    // Marks that a message is a draft
    DRAFT,

    /**
     * Ordinal 5, counting DELETED as 0; inserting a constant above it would renumber it and every
     * later flag.
     */
    RECENT,

    X_DESTROYED,

    // Marks that a message was attempted to be sent, but it failed.
    X_SEND_FAILED,

    // Marks that a message is currently in the process of being sent
    X_SEND_IN_PROGRESS,

    // Marks that a (POP3) message is fully downloaded but not yet processed
    X_DOWNLOADED_FULL,

    // Marks that a (POP3) message is partially downloaded but not yet processed
    X_DOWNLOADED_PARTIAL,

    // Signals clients should make an attempt to mark the message with their own flag of choice
    X_STORE_1,

    // Another optional flag
    X_STORE_2,
}
