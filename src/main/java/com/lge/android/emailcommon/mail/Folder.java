/*
 * Abstract handle on one mailbox of a message store, implemented per protocol by subclasses. The
 * declared flow is to open it with an OpenMode, then list, fetch, flag, append, copy, move or
 * expunge messages, and finally close it and drop its connection; open state and mode live in the
 * subclass and are reported through isOpen and getMode. What fetch loads is described by a
 * FetchProfile, and results come back as return values or through a MessageRetrievalListener,
 * while copy and move report old and new uids through MessageUpdateCallbacks.
 */
package com.lge.android.emailcommon.mail;

import android.content.Context;

import com.lge.android.emailcommon.provider.EmailContent;
import com.lge.android.emailcommon.service.SearchParams;

import java.util.ArrayList;

/**
 * A folder provides access to the messages that we know or have obtained at a location regardless
 * of store type.
 */
public abstract class Folder {

    /**
     * Requested from open and echoed back by getMode; besides read/write and read-only there is a
     * third, POP3_RECENT_MODE, whose meaning each subclass defines.
     */
    public enum OpenMode {
        READ_WRITE,
        READ_ONLY,
        POP3_RECENT_MODE
    }

    /**
     * Passed to create and canCreate to say whether a folder will hold folders or messages.
     */
    public enum FolderType {
        /**
         * Indicates that the folder only contains folders
         */
        HOLDS_FOLDERS,
        /**
         * Indicates that the folder contains only messages (most common).
         */
        HOLDS_MESSAGES
    }

    /**
     * Purpose of a folder as reported by getRole; OTHER is a real but non-special folder, while
     * UNKNOWN is what the base getRole returns when a subclass does not override it.
     */
    public enum FolderRole {
        INBOX,
        TRASH,
        SENT,
        DRAFTS,
        OUTBOX,
        // Note: the user may have any number of folders with role OTHER
        OTHER,
        UNKNOWN
    }

    /**
     * Callbacks for {@link #moveMessages(Message[], String, MessageUpdateCallbacks)} and
     * {@link #copyMessages(Message[], String, MessageUpdateCallbacks)}.
     */
    public interface MessageUpdateCallbacks {
        /**
         * Called with the uids of the messages and their resulting uids.
         * @throws MessagingException Throwing it from this method will abort the operation.
         */
        public void onMessageUidBulkUpdate(String[] messageUids, String[] resultUids)
                throws MessagingException;
        /**
         * Reports one message the copy or move could not locate, passing the Message itself rather
         * than uids; it declares MessagingException as the bulk callback does.
         */
        public void onMessageNotFound(Message message) throws MessagingException;
    }

    /**
     * This is a listener that can be used to notify clients that messages were retrieved.
     *
     * Callbacks may come from arbitrary threads and should not be used to access UI directly
     * (unless the implementation specifically takes care of the threading)
     */
    public interface MessageRetrievalListener {

        /**
         * This method is called for each new message that is retrieved from the remote store.
         * You can use this method to build a list of messages for later sorting / display.
         */
        void messageRetrieved(Message message);

        /**
         * This method is called when given messages fail to download completely.
         */
        void messageFailRetrieved(ArrayList<Message> messageList);

        /**
         * This method is called during operations involving an attachment load.
         *
         * @param bytesLoaded A running count of the bytes loaded thus far.
         */
        void loadAttachmentProgress(int bytesLoaded);
    }

    /**
     * Also backs toString, so a printed Folder shows this name.
     */
    public abstract String getName();

    /**
     * Default for subclasses that do not override it, so a base Folder never reports INBOX, TRASH
     * or any other concrete role.
     */
    public FolderRole getRole() {
        return FolderRole.UNKNOWN;
    }

    /**
     * Enable/disable the folder to return messages that are larger than the indicated size.
     */
    public abstract void setMessageSizeLimit(int maximumSize);

    /**
     * Returns whether this folder exists.
     */
    public abstract boolean exists() throws MessagingException;

    /**
     * Create this folder with the given type.
     */
    public abstract boolean create(FolderType type) throws MessagingException;

    /**
     * Returns the Messages in this Folder matching the search parameters.
     * @return Message[]
     */
    public abstract Message[] getMessages(SearchParams searchParams, MessageRetrievalListener listener)
    throws MessagingException;
    /**
     * Returns a ArrayList of the 'new' Messages in this Folder with time priority
     * @return Message[]
     */
    public abstract Message[] getMessages(long flag, long flagMask, long lastSyncEpoch, long timeframe, MessageRetrievalListener listener, String flow)
    throws MessagingException;
    /**
     * @return Message[]
     */
    public abstract Message[] getMultipleMessages(String start)
    throws MessagingException;

    /**
     * Returns the Messages having the given flags set and cleared. Not implemented by default.
     */
    public Message[] getMessages(Flag[] setFlags, Flag[] clearFlags, MessageRetrievalListener listener)
            throws MessagingException {
        // Base behaviour of this overload: every call fails with MessagingException unless a
        // subclass overrides it, so callers querying by flags must handle that.
        throw new MessagingException("Not implemented");
    }

    /**
     * Delete this Folder
     * @param recurse - IMAP only: If true delete all children of this folder.
     */
    public abstract void delete(boolean recurse) throws MessagingException;

    /**
     * @throws MessagingException if the server's reply is anything other than
     * OK. Note, if the old name does not exist, or the new name does exist
     * no MessagingException is thrown and no action is taken.
     */
    public abstract void rename(String oldName, String newName) throws MessagingException;

    /**
     * Returns the count of Messages in this Folder.
     * @return count
     */
    public abstract int getMessageCount() throws MessagingException;

    /**
     * Returns unread message count in this Folder.
     * @return count
     */
    public abstract int getUnreadMessageCount() throws MessagingException;

    /**
     * Returns the flags that are supported by this Folder.
     */
    public abstract Flag[] getPermanentFlags() throws MessagingException;

    /**
     * Open the folder at client's request.
     */
    public abstract void open(OpenMode mode) throws MessagingException;

    /**
     * @return true if the folder is open
     */
    public abstract boolean isOpen();

    /**
     * @return OpenMode if the Folder is open, else null.
     */
    public abstract OpenMode getMode() throws MessagingException;

    /**
     * Returns a flag indicating whether the protocol directly supports UIDEXPUNGE capability
     * (e.g. IMAP)
     */
    public abstract boolean isUIDExpungeSupported();

    /**
     * Capability query answered by each subclass, paired with isUIDExpungeSupported but for moving
     * messages.
     */
    public abstract boolean isUIDMoveSupported();

    /**
     * Close this folder and optionally expunge any messages marked as deleted.
     */
    public abstract void close(boolean expunge) throws MessagingException;

    /**
     * Close and shut down any network connections associated with this object.
     */
    public abstract void closeConnection();

    /**
     * Get the specified the Message.
     */
    public abstract Message getMessage(String uid)
            throws MessagingException;

    /**
     * Get the specified Messages. The Message contents are pulled from the server lazily -- the
     * returned Messages may be proxies.
     * @param uids The uids to search for
     */
    public abstract Message[] getMessages(String[] uids, MessageRetrievalListener listener)
            throws MessagingException;

    /**
     * Capability check that takes the same FolderType as create, letting callers ask before
     * attempting it.
     */
    public abstract boolean canCreate(FolderType type);

    /**
     * Get n-th through m-th message in this Folder.
     * messages are "begin"-th (inclusive) thru "end"-th (inclusive), numbered
     * starting from 1.
     */
    public abstract Message[] getMessages(int start, int end, MessageRetrievalListener listener)
            throws MessagingException;

    /**
     * Returns a new Message for the given uid as the subclass builds it, in contrast to
     * getMessage, which looks one up.
     */
    public abstract Message createMessage(String Uid)
            throws MessagingException;

    /**
     * Appends one provider-side EmailContent.Message instead of mail Message objects, and receives
     * a Context so the subclass can use Android services while doing so.
     */
    public abstract void appendMessagesEx(Context mContext, EmailContent.Message msg)
            throws MessagingException;

    /**
     * Append complete messages to the remote store.
     */
    public abstract void appendMessages(Message[] message) throws MessagingException;

    /**
     * Set/Clear a collection of flags for a collection of messages.
     */
    public abstract void setFlags(Message[] messages, Flag[] flags, boolean value)
            throws MessagingException;

    /**
     * Expunge all deleted messages.
     */
    public abstract Message[] expunge()
            throws MessagingException;

    /**
     * Expunge the specified messages.  This issues a UID EXPUNGE command, provided that the
     * target server supports UIDPLUS (RFC2359).
     * @throws MessagingException Invalid operation, Folder is READ_ONLY or remote server is not
     * UIDPLUS compatible
     */
    public abstract void uidExpunge(Message[] messages)
            throws MessagingException;

    /**
     * Fetch the items of the given profile for the given messages.
     */
    public abstract void fetch(Message[] messages, FetchProfile fp, MessageRetrievalListener listener)
			throws MessagingException;

    /**
     * String representation of this object.
     */
    @Override
    public String toString() {
        // Because this returns getName, a subclass's name is what appears when a Folder is
        // concatenated or logged.
        return getName();
    }

    /**
     * Copies to the folder named by its server id; new uids are reported through callbacks instead
     * of being returned.
     */
    public abstract void copyMessages(Message[] getUidsToCopy, String folderServerId, MessageUpdateCallbacks callbacks) throws MessagingException;

    /**
     * Takes the same arguments as copyMessages and reports resulting uids through the same
     * callbacks.
     */
    public abstract void moveMessages(Message[] getUidsToMove, String folderServerId, MessageUpdateCallbacks callbacks) throws MessagingException;

    /**
     * Returns uids for the range bounded by the two sequence numbers, filtered by searchParams and
     * capped by maxResult; inclusiveness of the bounds and the order of results are up to the
     * subclass.
     */
    public abstract String[] getUids(final int firstKnownSeqNumber, final int lastKnownSquNumer, final SearchParams searchParams, final int maxResult)
            throws MessagingException;
}
