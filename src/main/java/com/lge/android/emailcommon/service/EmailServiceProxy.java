/*
 * Gives callers the IEmailService interface on top of a bound email service, with every request
 * running through ServiceProxy's task mechanism. Each public method builds an anonymous ProxyTask
 * whose run() forwards the call to mService, the interface obtained in onConnected, and passes it
 * to setTask with a label string. Methods that return a value have run() store the result in the
 * shared mReturn field, then call waitForCompletion and read mReturn, using a fixed default when
 * it is still null. The other methods return right after setTask. Several of those give their task
 * an onRequestFail that reports the failure through EmailServiceStatus.syncRequestFail, as a
 * Bundle naming the request kind, the affected id and the response code.
 */
package com.lge.android.emailcommon.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.lge.android.emailcommon.TempDirectory;
import com.lge.android.emailcommon.log.LogUtils;
import com.lge.android.emailcommon.provider.HostAuth;
import com.lge.emailcommon.data.EEmailEngineRequest;

public class EmailServiceProxy extends ServiceProxy implements IEmailService {

    /**
     * Keys of the Bundles returned by autoDiscover and validate. This class reads only the two
     * code keys, for logging and for validate's default result.
     */
    public static final String AUTO_DISCOVER_BUNDLE_ERROR_CODE = "autodiscover_error_code";
    public static final String AUTO_DISCOVER_BUNDLE_HOST_AUTH = "autodiscover_host_auth";
    public static final String VALIDATE_BUNDLE_ERROR_MESSAGE = "validate_error_message";
    public static final String VALIDATE_BUNDLE_RESULT_CODE = "validate_result_code";
    public static final String VALIDATE_BUNDLE_REDIRECT_ADDRESS = "validate_redirect_address";
    public static final String VALIDATE_BUNDLE_UNSUPPORTED_POLICIES = "validate_unsupported_policies";
    public static final String VALIDATE_BUNDLE_PROTOCOL_VERSION = "validate_protocol_version";
    public static final String VALIDATE_BUNDLE_POLICY_SET = "validate_policy_set";

    /**
     * Flags for setLogging. They are distinct powers of two, so they combine by OR: DEBUG_BIT |
     * DEBUG_FILE_BIT is 0x05, and adding DEBUG_VERBOSE_BIT gives 0x07.
     */
    public static final int DEBUG_BIT = 0x01;
    public static final int DEBUG_VERBOSE_BIT = 0x02;
    public static final int DEBUG_FILE_BIT = 0x04;
    public static final int DEBUG_ENABLE_STRICT_MODE = 0x08;
    /**
     * Keys of the Bundles from updateSecurity and cleanup. cleanup's default result sets the two
     * CLEANUP keys to false.
     */
    public static final String UPDATE_SECURITY_BUNDLE_DEVICE_ENCRYPTION = "device_encryption";
    public static final String UPDATE_SECURITY_BUNDLE_SD_CARD_ENCRYPTION = "sd_card_encryption";
    public static final String UPDATE_SECURITY_BUNDLE_CONSUMER_EMAIL = "consumer_email";
    public static final String UPDATE_SECURITY_BUNDLE_INPUT_PASSCODE = "input_passcode";
    public static final String CLEANUP_CHANGE_IN_PASSPWORD_POLICY = "password_policy_changed";
    public static final String CLEANUP_CHANGE_IN_STRONG_POLICY = "strong_policy_changed";
    private static final String TAG = "EmailServiceProxy";

    /**
     * Set only in onConnected. Every run() below dereferences it, so tasks depend on a connection
     * having been made first.
     */
    private IEmailService mService;
    /**
     * The result slot shared by all value-returning calls. run() writes it and the calling method
     * reads it after waitForCompletion. A null here is what each caller turns into its own
     * default.
     */
    private Object mReturn = null;

    /**
     * True when the proxy is built from a caller-supplied Intent and false when it is built from a
     * component class. It is fixed at construction.
     */
    private final boolean isRemote;

    public EmailServiceProxy(Context _context, Intent _intent) {
        super(_context, _intent);
        // Both constructors set the temp directory from the context before any request is queued.
        TempDirectory.setTempDirectory(_context);
        isRemote = true;
    }

    public EmailServiceProxy(Context _context, Class<?> _class) {
        super(_context, new Intent(_context, _class));
        TempDirectory.setTempDirectory(_context);
        isRemote = false;
    }

    @Override
    public void onConnected(IBinder _iBinder) {
        // Stub.asInterface returns the local object when the binder lives in this process and a
        // proxy otherwise, so the same calls work either way.
        mService = IEmailService.Stub.asInterface(_iBinder);
    }

    public boolean isRemote() {
        return isRemote;
    }

    @Override
    public void loadAttachment(IEmailServiceCallback cb, long attachmentId, boolean background)
            throws RemoteException {
        // No waitForCompletion follows, so the caller learns the outcome only through cb or
        // through the failure status posted by onRequestFail.
        setTask(new ProxyTask() {
            @Override
            public void run() throws RemoteException {
                try {
                    mService.loadAttachment(cb, attachmentId, background);
                } catch (RemoteException e) {
                    // The exception is logged and swallowed, not rethrown. run() therefore ends
                    // normally, and the caller hears of the failure through cb instead.
                    LogUtils.e(LogUtils.TAG,
                            "RemoteException while [loading Attachment Id = " + attachmentId
                                    + " ]",
                            e);
                    try {
                        // Report the failed load to the caller
                        if (cb != null) {
                            // A null cb skips the report. The fixed status values are passed to
                            // loadAttachmentStatus as they stand, with attachmentId identifying
                            // the load that failed.
                            cb.loadAttachmentStatus(-1L, attachmentId, 2, -1, 32);
                        }
                    } catch (RemoteException e1) {
                        LogUtils.e(LogUtils.TAG,
                                "RemoteException while [while Trying to send a callback]",
                                e1);
                    }
                }
            }
            @Override
            public void onRequestFail(int responseCode) {
                // Builds the failure record for syncRequestFail: the request kind under
                // "response", the attachment id, and the response code under "error_detail". The
                // later failure handlers use the same layout with their own kind and id key.
                Bundle bundle = new Bundle();
                bundle.putSerializable("response",
                        EEmailEngineRequest.ENGINE_REQUEST_ATTACHMENT_DOWNLOAD);
                bundle.putLong("attachment_id", attachmentId);

                bundle.putInt("error_detail", responseCode);
                EmailServiceStatus.syncRequestFail(mContext.getContentResolver(), bundle);
            }
        }, "loadAttachment");
    }

    public Bundle validate(final HostAuth hostAuth)
            throws RemoteException {
        setTask(new ProxyTask() {
            @Override
            public void run() throws RemoteException {
                // Stores the service's Bundle so the calling method can read it after
                // waitForCompletion.
                mReturn = mService.validate(hostAuth);
            }
            @Override
            public void onRequestFail(int responseCode) {
            }
        }, "validate");
        // The read of mReturn below relies on waitForCompletion returning only after run() has
        // finished.
        waitForCompletion();
        // With no result, the caller gets a Bundle holding only VALIDATE_BUNDLE_RESULT_CODE = 0,
        // so validate never returns null.
        if (mReturn == null) {
            Bundle data = new Bundle();
            data.putInt(VALIDATE_BUNDLE_RESULT_CODE, 0);
            return data;
        } else {
            Bundle data = (Bundle) mReturn;
            LogUtils.v(TAG, "validate returns " + data.getInt(VALIDATE_BUNDLE_RESULT_CODE));
            return data;
        }

    }

    public Bundle autoDiscover(final String userName, final String password,
            final String serverAddress) throws RemoteException {
        setTask(new ProxyTask() {
            @Override
            public void run() throws RemoteException {
                mReturn = mService.autoDiscover(userName, password, serverAddress);
            }
            @Override
            public void onRequestFail(int responseCode) {
            }
        }, "autoDiscover");
        waitForCompletion();
        // Unlike validate, a missing result is passed back as null, so callers must check for it.
        if (mReturn == null) {
            return null;
        } else {
            Bundle data = (Bundle) mReturn;
            // The Bundle may carry a HostAuth under AUTO_DISCOVER_BUNDLE_HOST_AUTH. Setting
            // HostAuth's class loader lets that value be unparcelled when it is read.
            data.setClassLoader(HostAuth.class.getClassLoader());
            LogUtils.v(TAG,
                    "autoDiscover returns " + data.getInt(AUTO_DISCOVER_BUNDLE_ERROR_CODE));
            return data;
        }
    }

    public void updateFolderList(final long accountId) throws RemoteException {
        setTask(new ProxyTask() {
            @Override
            public void run() throws RemoteException {
                mService.updateFolderList(accountId);
            }
            // Reported as a mailbox-sync failure keyed by account id. updateFoldersToSync reports
            // its failures in exactly the same way.
            @Override
            public void onRequestFail(int responseCode) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("response",
                        EEmailEngineRequest.ENGINE_REQUEST_MAIL_BOXSYNC);
                bundle.putLong("account_id", accountId);

                bundle.putInt("error_detail", responseCode);
                EmailServiceStatus.syncRequestFail(mContext.getContentResolver(), bundle);
            }
        }, "updateFolderList");
    }

    public void setLogging(final int flags) throws RemoteException {
        setTask(new ProxyTask() {
            @Override
            public void run() throws RemoteException {
                // Fire-and-forget with an empty onRequestFail, so this class reports nothing when
                // a setLogging request fails.
                mService.setLogging(flags);
            }
            @Override
            public void onRequestFail(int responseCode) {
            }
        }, "setLogging");
    }

    public int sendMeetingResponse(final long messageId, final int response) throws RemoteException {
        setTask(new ProxyTask() {
            @Override
            public void run() throws RemoteException {
                // Stores the boxed Integer result for the caller to unbox after waitForCompletion.
                mReturn = mService.sendMeetingResponse(messageId, response);
            }
            @Override
            public void onRequestFail(int responseCode) {
            }
        }, "sendMeetingResponse");
        waitForCompletion();
        // A null result maps to 0; otherwise the Integer is unboxed. For example, a service result
        // of 3 returns 3 and no result returns 0. createFolder, deleteFolder, renameFolder and
        // setOOF follow the same rule.
        return (mReturn == null) ? 0 : (Integer) mReturn;
    }

    public int createFolder(final long accountId, final String name,
            final String parentFolderId) throws RemoteException {
        setTask(new ProxyTask() {
            @Override
            public void run() throws RemoteException {
                // parentFolderId and name go to the service unchanged; this proxy does no checks
                // on them.
                mReturn = mService.createFolder(accountId, name, parentFolderId);
            }
            @Override
            public void onRequestFail(int responseCode) {
            }
        }, "createFolder");
        waitForCompletion();
        return (mReturn == null) ? 0 : (Integer) mReturn;
    }

    public int deleteFolder(final long accountId, final String folderId) throws RemoteException {
        setTask(new ProxyTask() {
            @Override
            public void run() throws RemoteException {
                mReturn = mService.deleteFolder(accountId, folderId);
            }
            @Override
            public void onRequestFail(int responseCode) {
            }
        }, "deleteFolder");
        waitForCompletion();
        return (mReturn == null) ? 0 : (Integer) mReturn;
    }

    public int renameFolder(final long accountId, final String parentFolderId,
            final String serverId, final String newName) throws RemoteException {
        setTask(new ProxyTask() {
            @Override
            public void run() throws RemoteException {
                mReturn = mService.renameFolder(accountId, parentFolderId, serverId, newName);
            }
            @Override
            public void onRequestFail(int responseCode) {
            }
        }, "renameFolder");
        waitForCompletion();
        return (mReturn == null) ? 0 : (Integer) mReturn;
    }

    /**
     * No result is awaited and no failure record is posted for this request.
     */
    public void deleteAccountPIMData(final String emailAddress) throws RemoteException {
        setTask(new ProxyTask() {
            @Override
            public void run() throws RemoteException {
                mService.deleteAccountPIMData(emailAddress);
            }
            @Override
            public void onRequestFail(int responseCode) {
            }
        }, "deleteAccountPIMData");
    }

    public Bundle searchMessages(final long accountId, final SearchParams searchParams,
            final long destMailboxId) throws RemoteException {
        setTask(new ProxyTask() {
            @Override
            public void run() throws RemoteException {
                mReturn = mService.searchMessages(accountId, searchParams, destMailboxId);
            }
            @Override
            public void onRequestFail(int responseCode) {
            }
        }, "searchMessages");
        waitForCompletion();
        if (mReturn == null) {
            Bundle b = new Bundle();
            // A missing result becomes a Bundle with only "status" set to 59, so callers always
            // receive a non-null Bundle.
            b.putInt("status", 59);
            return b;
        } else {
            return (Bundle) mReturn;
        }
    }

    @Override
	public IBinder asBinder() {
		return null;
	}

    public void sendMailEx(final long accountId, final long messageId) throws RemoteException {
        setTask(new ProxyTask() {
            @Override
            public void run() throws RemoteException {
                mService.sendMailEx(accountId, messageId);
            }
            @Override
            public void onRequestFail(int responseCode) {
                // Send failures are keyed by message id; accountId does not appear in the failure
                // record.
                Bundle bundle = new Bundle();
                bundle.putSerializable("response",
                        EEmailEngineRequest.ENGINE_REQUEST_MAIL_SEND);
                bundle.putLong("message_id", messageId);

                bundle.putInt("error_detail", responseCode);
                EmailServiceStatus.syncRequestFail(mContext.getContentResolver(), bundle);
            }
        }, "sendMailEx");
    }

    @Override
    public Bundle cleanup(final long accountId, final String password) throws RemoteException {
        setTask(new ProxyTask() {
            @Override
            public void run() throws RemoteException {
                mReturn = mService.cleanup(accountId, password);
            }
            @Override
            public void onRequestFail(int responseCode) {
            }
        }, "cleanup");
        waitForCompletion();
        // A null result yields both CLEANUP flags as false, so a caller reading them sees no
        // policy change.
        if (mReturn == null) {
            LogUtils.v(TAG, "cleanup returns null");
            Bundle data = new Bundle();
            data.putBoolean(CLEANUP_CHANGE_IN_PASSPWORD_POLICY, false);
            data.putBoolean(CLEANUP_CHANGE_IN_STRONG_POLICY, false);
            return data;
        } else {
            // The service's Bundle is returned unchanged; unlike autoDiscover, no class loader is
            // set on it.
            Bundle data = (Bundle) mReturn;
            LogUtils.v(TAG, "cleanup returns ");
            return data;
        }
    }

    public void syncBody(final Bundle extras) throws RemoteException {
        setTask(new ProxyTask() {
            @Override
            public void run() throws RemoteException {
                mService.syncBody(extras);
            }
            @Override
            public void onRequestFail(int responseCode) {
                // The id comes from the caller's extras. Bundle.getLong returns 0 when
                // "message_id" is absent, so the record then carries 0.
                long messageId = extras.getLong("message_id");
                // Reported as a body-download failure; the extras themselves are not copied into
                // the record.
                Bundle bundle = new Bundle();
                bundle.putSerializable("response",
                        EEmailEngineRequest.ENGINE_REQUEST_MAIL_BODY_DOWNLOAD);
                bundle.putLong("message_id", messageId);

                bundle.putInt("error_detail", responseCode);
                EmailServiceStatus.syncRequestFail(mContext.getContentResolver(), bundle);
            }
        }, "syncBody");
    }

    public void cancelRequestGeneric(final Bundle extras) throws RemoteException {
        setTask(new ProxyTask() {
            @Override
            public void run() throws RemoteException {
                // The extras pass through unchanged. There is no result to wait for and no failure
                // record.
                mService.cancelRequestGeneric(extras);
            }
            @Override
            public void onRequestFail(int responseCode) {
            }
        }, "cancelRequestGeneric");
    }

    @Override
    public Bundle getOOF(final long accountId, final int bodyType) throws RemoteException {
        setTask(new ProxyTask() {
            @Override
            public void run() throws RemoteException {
                mReturn = mService.getOOF(accountId, bodyType);
            }
            @Override
            public void onRequestFail(int responseCode) {
            }
        }, "getOOF");
        waitForCompletion();
        // As in autoDiscover, a missing result is returned as null rather than as an empty Bundle.
        if (mReturn == null) {
            return null;
        } else {
            Bundle data = (Bundle) mReturn;
            LogUtils.v(TAG, "getOOF returns ");
            return data;
        }
    }

    @Override
    public int setOOF(final long accountId, final Bundle oofSettings)
            throws RemoteException {
        setTask(new ProxyTask() {
            @Override
            public void run() throws RemoteException {
                mReturn = mService.setOOF(accountId, oofSettings);
            }
            @Override
            public void onRequestFail(int responseCode) {
            }
        }, "setOOF");
        waitForCompletion();
        // A null result becomes 0, the same default the folder calls use.
        return (mReturn == null) ? 0 : (Integer) mReturn;
    }

    public int removeIrmProtection(final long accountId, final long messageId)
            throws RemoteException {
        setTask(new ProxyTask() {
            @Override
            public void run() throws RemoteException {
                mReturn = mService.removeIrmProtection(accountId, messageId);
            }
            @Override
            public void onRequestFail(int responseCode) {
            }
        }, "removeIrmProtection");
        waitForCompletion();

        // Uses the same null-to-0 rule as the other int calls, written out in two steps.
        if (mReturn == null) {
            return 0;
        }

        int status = (Integer) mReturn;
        return status;
    }

    public int getIrmTemplateList(final long accountId)
            throws RemoteException {
        setTask(new ProxyTask() {
            @Override
            public void run() throws RemoteException {
                mReturn = mService.getIrmTemplateList(accountId);
            }
            @Override
            public void onRequestFail(int responseCode) {
            }
        }, "getIrmTemplateList");
        waitForCompletion();

        // The template list itself does not come back here; only the service's int status is
        // returned, with 0 when there is none.
        if (mReturn == null) {
            return 0;
        }

        int status = (Integer) mReturn;
        return status;
    }

    @Override
    public void updateFoldersToSync(final long accountId) throws RemoteException {
        setTask(new ProxyTask() {
            @Override
            public void run() throws RemoteException {
                mService.updateFoldersToSync(accountId);
            }
            @Override
            public void onRequestFail(int responseCode) {
                // Posts the same mailbox-sync failure record as updateFolderList, keyed by account
                // id.
                Bundle bundle = new Bundle();
                bundle.putSerializable("response",
                        EEmailEngineRequest.ENGINE_REQUEST_MAIL_BOXSYNC);
                bundle.putLong("account_id", accountId);

                bundle.putInt("error_detail", responseCode);
                EmailServiceStatus.syncRequestFail(mContext.getContentResolver(), bundle);
            }
        }, "updateFoldersToSync");
    }

    @Override
    public int updateSmsSyncSetting(final long accountId, final boolean settingValue)
            throws RemoteException {
        setTask(new ProxyTask() {
            @Override
            public void run() throws RemoteException {
                mReturn = mService.updateSmsSyncSetting(accountId, settingValue);
            }
            @Override
            public void onRequestFail(int responseCode) {
            }
        }, "updateSmsSyncSetting");
        waitForCompletion();

        // A null result becomes 0; otherwise the Integer from the service is unboxed.
        if (mReturn == null) {
            return 0;
        }

        int status = (Integer) mReturn;
        return status;
    }

    @Override
    public void upsyncSmsMail(final long accountId, final String intentAction) throws RemoteException {
        setTask(new ProxyTask() {
            @Override
            public void run() throws RemoteException {
                // Fire-and-forget: intentAction is forwarded as given, and a failure is not
                // reported by this class.
                mService.upsyncSmsMail(accountId, intentAction);
            }
            @Override
            public void onRequestFail(int responseCode) {
            }
        }, "upsyncSmsMail");
    }

    public void inlineAttachmentDownload(final long messageId) throws RemoteException {
        setTask(new ProxyTask() {
            @Override
            public void run() throws RemoteException {
                mService.inlineAttachmentDownload(messageId);
            }
            public void onRequestFail(int responseCode) {
                // Reported as an inline-attachment download failure keyed by message id, so it can
                // be told apart from loadAttachment failures, which are keyed by attachment id.
                Bundle bundle = new Bundle();
                bundle.putSerializable("response",
                        EEmailEngineRequest.ENGINE_REQUEST_INLINE_ATTACH_DOWNLOAD);
                bundle.putLong("message_id", messageId);

                bundle.putInt("error_detail", responseCode);
                EmailServiceStatus.syncRequestFail(mContext.getContentResolver(), bundle);
            }
        }, "InlineAttachmentDownload");

    }

    @Override
    public Bundle updateSecurity(final long accountId) throws RemoteException {
        setTask(new ProxyTask() {
            @Override
            public void run() throws RemoteException {
                mReturn = mService.updateSecurity(accountId);
            }
            @Override
            public void onRequestFail(int responseCode) {
            }
        }, "updateSecurity");
        waitForCompletion();
        // A null result becomes an empty Bundle, so any key a caller reads falls back to Bundle's
        // default value, such as false for getBoolean.
        return mReturn == null ? new Bundle() : (Bundle) mReturn;
    }
}
