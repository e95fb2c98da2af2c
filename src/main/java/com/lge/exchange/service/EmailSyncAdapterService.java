/*
 * Bridges an Exchange (EAS) engine to the Android email framework through two binder surfaces: an
 * IEmailService stub for direct requests such as validation, folder edits, out-of-office settings,
 * attachments and search, and a threaded sync adapter that the system drives for mailbox sync.
 * Both surfaces call one EasService instance held by the service. Engine results come back as
 * EasResponseCode values. EasResponseConverter turns these into integer error details, which are
 * either returned to the caller or written as status rows through EmailServiceStatus and the
 * content resolver. onBind chooses the surface by intent action, and onUnbind stops the services
 * once no Exchange account remains.
 */
package com.lge.exchange.service;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.lge.android.emailcommon.provider.EmailContent;
import com.lge.android.emailcommon.provider.HostAuth;
import com.lge.android.emailcommon.provider.Mailbox;
import com.lge.android.emailcommon.service.AccountServiceProxy;
import com.lge.android.emailcommon.service.EmailServiceStatus;
import com.lge.android.emailcommon.service.IEmailService;
import com.lge.android.emailcommon.service.IEmailServiceCallback;
import com.lge.android.emailcommon.service.SearchParams;
import com.lge.android.emailcommon.service.SyncMailStatus;
import com.lge.exchange.contents.EasVersion;
import com.lge.exchange.context.EasContext;
import com.lge.exchange.controller.EasResponseConverter;
import com.lge.exchange.controller.UpsyncManager;
import com.lge.exchange.data.EASOOFData;
import com.lge.exchange.db.adapt.calendar.CalendarAdapt;
import com.lge.exchange.db.adapt.contacts.ContactAdapt;
import com.lge.exchange.db.adapt.email.EasAccount;
import com.lge.exchange.db.adapt.email.EasHostAuth;
import com.lge.exchange.db.adapt.email.EasMailbox;
import com.lge.exchange.db.adapt.email.EasMessage;
import com.lge.exchange.db.adapt.email.PostProcForResync;
import com.lge.exchange.db.adapt.tasks.TaskAdapt;
import com.lge.exchange.http.CookiesUtil;
import com.lge.exchange.jni.data.EasResponseCode;
import com.lge.exchange.jni.stEASSearchEmailElements_t;
import com.lge.exchange.log.EasLog;
import com.lge.exchange.operation.session.EasMoveItems;
import com.lge.exchange.operation.session.EasSync;
import com.lge.exchange.operation.session.ValidateResponse;
import com.lge.exchange.provision.SecurityPolicy;
import com.lge.exchange.provision.control.PolicyComparator;
import com.lge.exchange.provision.control.UserAction;
import com.lge.exchange.util.ApplicationUtil;
import com.lge.exchange.util.Util;
import com.lge.exchange.util.WhiteListUtil;

import java.util.HashSet;
import java.util.Iterator;

public class EmailSyncAdapterService extends AbstractSyncAdapterService {

    /**
     * Guards the lazy creation of sSyncAdapter in getSyncAdapter; being static, it is shared by
     * every instance of this service in the process.
     */
    private static final Object SYNC_ADAPTER_LOCK = new Object();
    /**
     * One adapter per process. SyncAdapterImpl is an inner class, so the adapter keeps using the
     * mEasService, mContext and mCr of the service instance that first created it, even when a
     * later instance calls getSyncAdapter.
     */
    private static AbstractThreadedSyncAdapter sSyncAdapter = null;
    
    /**
     * Binder handed out by onBind for the EXCHANGE_INTENT action. Each method runs synchronously
     * on the calling binder thread, forwards to mEasService, and maps the EasResponseCode through
     * EasResponseConverter.
     */
    private final IEmailService.Stub mBinder = new IEmailService.Stub() {

        @Override
        public void loadAttachment(IEmailServiceCallback callback, long attachmentId, boolean background) {
            // The attachment is fetched before this method returns. The outcome is not returned;
            // it is written as an attachment download status keyed by attachmentId.
            EasLog.d("IEmailService.loadAttachment: " + attachmentId);
            EasResponseCode respCode = mEasService.loadAttachment(attachmentId, callback);
            sendSyncAttachmentDownloadStatus(attachmentId, respCode);
        }

        @Override
        public int sendMeetingResponse(long messageKey, int response) {
            EasLog.d("IEmailService.sendMeetingResponse: " + messageKey + ", " + response);
            // The stored message supplies three inputs: its account key, its own server id, and
            // the server id of the mailbox it sits in, which is passed as the calendar server id.
            // The long keys are cast to int, so only the low 32 bits are kept.
            EmailContent.Message message = EasMessage.restoreEmailMessage(messageKey);
            int accountId = (int)message.mAccountKey;
            String requestServerId = message.mServerId;
            String calendarServerId = EasMailbox.getServerId((int)message.mMailboxKey);
            EasResponseCode result = mEasService.sendMeetingResponse(accountId, requestServerId, calendarServerId, response);
            EasResponseConverter easResult = new EasResponseConverter(result);
            // Returns the converter's integer error detail, not the raw response code.
            return easResult.getErrorDetail();
        }

        /**
         * Checks the account settings against the server without modifying the account.
         */
        @Override
        public Bundle validate(HostAuth hostauth) {
            // Stays null when hostauth or the engine response is null, so in those cases the
            // caller gets no bundle at all rather than an error code.
            Bundle result = null;
            EasLog.d("IEmailService.validate() is started.");

            if(hostauth == null){
                EasLog.e("hostAuth is null!");
            } else { 
    
                // Get login address for white list feature.
                String loginAddress= Util.getLoginAddress(hostauth.mLogin, hostauth.mAddress); 
                
                // The loginAddress built above is also the key used to drop white-list and cookie
                // entries when validation fails.
                EasLog.d("Validation [LoginAddress]: " + loginAddress);
                EasLog.d("Validation [ID]: " + hostauth.mLogin);
                EasLog.d("Validation [Cert]: " + hostauth.mClientCertAlias);
                EasLog.d("Validation [DOMAIN]: " + hostauth.mDomain);
                EasLog.d("Validation [ADDR]: " + hostauth.mAddress);
                ValidateResponse validateResponse = mEasService.validate(EmailSyncAdapterService.this, new EasHostAuth(hostauth), loginAddress);
                
                if (validateResponse == null) {
                    EasLog.e("response is null!");
                } else {
                    EasResponseCode validateResultCode = validateResponse.getResult();
                    // Every non-null response yields a bundle holding "validate_result_code", on
                    // success and on failure alike.
                    result = getValidateResponseBundle(validateResultCode);
    
                    if (!(validateResultCode == EasResponseCode.EAS_RESP_SESSION_SUCCESSFUL)) {
                        // A failed validation discards the white-list entry and cookies for this
                        // login, so the next attempt with the same login starts without them.
                        EasLog.e("Result is not ok. result = " + validateResultCode);
                        //white list
                        WhiteListUtil.removeWhiteListedServer(loginAddress);
                        //cookie
                        CookiesUtil.removeCookies(loginAddress);
                    } else {
                        // The protocol version is stored as its position in
                        // SUPPORTED_PROTOCOL_VERSIONS, not as the version itself; indexOf yields
                        // -1 when the server's version is not found there.
                        result.putInt("validate_protocol_version", EasVersion.SUPPORTED_PROTOCOL_VERSIONS.indexOf(validateResponse.getVersion()));
                        // "validate_redirect_address" is added only for a non-empty redirect, so
                        // callers must treat a missing key as no redirect.
                        if(!TextUtils.isEmpty(validateResponse.getRedirectUrl())){
                            result.putString("validate_redirect_address", validateResponse.getRedirectUrl());
                        }
                        // Services are started only after a successful validation; the sync path
                        // in onPerformSync passes false here instead of true.
                        ServiceStarter.startServices(mContext, true);
                        EasLog.d("IEmailService.validate() is finished.");
                    }
                }
            }
            return result;
        }
        
        // Shared by validate, getOOF and searchMessages, so all three report their outcome under
        // the same "validate_result_code" key.
        private Bundle getValidateResponseBundle(EasResponseCode easResponseCode) {
            Bundle result = new Bundle();

            EasResponseConverter easResponseConverter = new EasResponseConverter(easResponseCode);
            int messagingExceptionCode = easResponseConverter.getErrorDetail();

            EasLog.d("messagingExceptionCode = " + messagingExceptionCode);
            result.putInt("validate_result_code", messagingExceptionCode);

            return result;
        }
        

        @Override
        public Bundle autoDiscover(String userName, String password, String domain) {
            EasLog.d("IEmailService.autoDiscover");
            // Passes the arguments straight through; the returned bundle is built entirely by
            // EasService.
            return mEasService.autoDiscover(userName, password, domain);
        }
        
        @Override
        public void updateFolderList(long accountId) {
            EasLog.d("updateFolderList() is started.");
            // The cache directory is set before the folder sync runs, as onPerformSync also does
            // before any mailbox work.
            ApplicationUtil.setEASCacheDirectory(EmailSyncAdapterService.this);
            EasResponseCode respCode = mEasService.updateFolderList(EmailSyncAdapterService.this, accountId);
            EasLog.d("Response code = " + respCode);

            EasResponseConverter easResponseConverter = new EasResponseConverter(respCode);
            // The result is not returned to the caller. It is written as a folder status row for
            // accountId, and callers watch that row for the outcome.
            EmailServiceStatus.syncFolderStatus(mCr, accountId, 
                    easResponseConverter.getStatusCode(), easResponseConverter.getErrorDetail());
            EasLog.d("updateFolderList() is finished");
        }
        
        @Override
        public int createFolder(long accountKey, String name, String parentServerId) {
            EasLog.d("Start - accountId = " + accountKey + ", name = " + name + ", parentFolderId = " + parentServerId);
            // The account key is narrowed to int for the engine. The caller gets the converter's
            // error detail as its result.
            EasResponseCode respCode = mEasService.createFolder(EmailSyncAdapterService.this, (int) accountKey, name, parentServerId);
            EasResponseConverter easResponseConverter = new EasResponseConverter(respCode);
            EasLog.d("End - return " + easResponseConverter.getErrorDetail());
            return easResponseConverter.getErrorDetail();
        }

        @Override
        public int deleteFolder(long accountKey, String serverId) {
            EasLog.d("Start, accountId = " + accountKey + " serverId = " + serverId);
            // Same pattern as createFolder: int account key in, converter error detail out.
            EasResponseCode respCode = mEasService.deleteFolder(EmailSyncAdapterService.this, (int)accountKey, serverId);
            EasResponseConverter easResponseConverter = new EasResponseConverter(respCode);
            EasLog.d("End - return " + easResponseConverter.getErrorDetail());
            return easResponseConverter.getErrorDetail();
        }

        @Override
        public int renameFolder(long accountKey, String parentFolderId, String serverId, String newName) {
            EasLog.d("Start - accountId = " + accountKey + ", newName = " + newName + ", parentFolderId = " + parentFolderId + "serverID = " + serverId);
            // The engine's updateFolder takes its arguments in the order name, serverId,
            // parentFolderId, which differs from this method's parameter order.
            EasResponseCode respCode = mEasService.updateFolder(EmailSyncAdapterService.this, (int)accountKey, newName, serverId, parentFolderId);
            EasResponseConverter easResponseConverter = new EasResponseConverter(respCode);
            EasLog.d("End - return " + easResponseConverter.getErrorDetail());
            return easResponseConverter.getErrorDetail();
        }

        @Override
        public Bundle updateSecurity(long accountKey) throws RemoteException {
            // The policy update result is reported as four flags, built by
            // getUpdateSecurityPolicyResponseBundle, telling the caller what the user must do.
            UserAction userAction = mEasService.updateSecurityPolicy(accountKey);
            return getUpdateSecurityPolicyResponseBundle(userAction);
        }
        
        private Bundle getUpdateSecurityPolicyResponseBundle(UserAction userAction) {
            Bundle result = new Bundle();
            
            // A null UserAction yields all four flags false, so the caller sees no required user
            // step.
            if(userAction == null){
                result.putBoolean("consumer_email", false);
                result.putBoolean("input_passcode", false);
                result.putBoolean("device_encryption", false);
                result.putBoolean("sd_card_encryption", false);
            } else {
                result.putBoolean("consumer_email", userAction.isDeletingOtherEmailRequired());
                result.putBoolean("input_passcode", userAction.isNewPasswordRequired());
                result.putBoolean("device_encryption", userAction.isDeviceEncryptionRequired());
                result.putBoolean("sd_card_encryption", userAction.isSdCardEncryptionRequired());
            }

            EasLog.d("Consumer email:" + result.getBoolean("consumer_email"));
            EasLog.d("Input passcode:" + result.getBoolean("input_passcode"));
            EasLog.d("Device encryption:" + result.getBoolean("device_encryption"));
            EasLog.d("SD card encryption:" + result.getBoolean("sd_card_encryption"));
            
            return result;
        }

        @Override
        public synchronized Bundle cleanup(long accountId, String emailAddress) throws RemoteException {
            EasLog.d("clean up is called!!!!");

            if(emailAddress == null){
                EasLog.e("emailAddress is null!");
            } else {
                // The policy comparison is taken from the engine cleanup before the account's
                // services are stopped. A null address skips both steps and returns null.
                PolicyComparator comparator = mEasService.cleanup(accountId, emailAddress);
                ServiceStarter.stopServices(mContext, accountId);
                return getCleanupResponseBundle(comparator);
            }
            
            return null;
        }
        

        private Bundle getCleanupResponseBundle(PolicyComparator comparator) {
            Bundle bundle = new Bundle();

            // A null comparator is reported as both policy flags false, the same as "nothing
            // removed".
            if (comparator == null) {
                EasLog.w("comparator is null");
                bundle.putBoolean("password_policy_changed", false);
                bundle.putBoolean("strong_policy_changed", false);

            } else {
                boolean isPasswordChanged = false;
                boolean isStrongPolicyChanged = false;
                
                isPasswordChanged = comparator.isPasswordPolicyRemoved();
                isStrongPolicyChanged = comparator.isDeviceOrEncryptionPolicyRemoved();

                EasLog.d("isPasswordChanged = " + isPasswordChanged);
                EasLog.d("isStrongPolicyChanged = " + isStrongPolicyChanged);

                bundle.putBoolean("password_policy_changed", isPasswordChanged);
                bundle.putBoolean("strong_policy_changed", isStrongPolicyChanged);
            }

            return bundle;
        }

        @Override
        public void sendMailEx(long accountKey, long msgId) throws RemoteException {
            // Negative ids are only logged. No send is attempted and no send status is written, so
            // callers get no status row for them.
            if (accountKey < 0 || msgId < 0) {
                EasLog.e("Invalid accountId!");
            }else{
                EasResponseCode result = mEasService.sendMailEx((int)accountKey, msgId);
                // The send result is reported through sendSendMailStatus keyed by msgId rather
                // than returned.
                mEasService.sendSendMailStatus(msgId, result);
            }

        }
        
        @Override
        public void syncBody(Bundle bundle) throws RemoteException {
            EasLog.d("syncBody is called!!!");

            // -1 means no message id was given. Without "message_id" in the bundle, no body sync
            // runs and no status is written.
            long messageId = -1;
            if(bundle.containsKey("message_id")){
                messageId = bundle.getLong("message_id", 0);
            }
            
            if (messageId != -1) {
                EasResponseCode syncResult = mEasService.syncBody(messageId);
                sendSyncBodyStatus(messageId, syncResult);
            }
        }

        private void sendSyncBodyStatus(long msgId, EasResponseCode syncResult) {
            EasLog.d("sendSyncBodyStatus is called!!!");

            EasResponseConverter easResponseConverter = new EasResponseConverter(syncResult);
            // The outcome is written as a body status row keyed by the message id.
            EmailServiceStatus.syncBodyStatus(mCr, msgId, easResponseConverter.getStatusCode(),
                    easResponseConverter.getErrorDetail());

            EasLog.d("mailboxId = " + msgId);
            EasLog.d("resultCode = " + syncResult.swigValue());
            EasLog.d("statusCode = " + easResponseConverter.getStatusCode());
            EasLog.d("errorDetail = " + easResponseConverter.getErrorDetail());
        }
        
        @Override
        public Bundle getOOF(long accountKey, int type) throws RemoteException {
            EasLog.d("getOOF is called");
            Bundle oofBundle = null;

            // A negative account key returns null, not a bundle with an error code.
            if(accountKey < 0)
            {
                EasLog.d("Invalid parameter");
                return null;
            }
            
            EasResponseCode respCode = mEasService.getOOF(accountKey, type);
            oofBundle = getValidateResponseBundle(respCode);
            
            // OOF fields are added only when the call succeeded and mEasService.getRetData() holds
            // data. The data is read from the engine right after getOOF and cast to EASOOFData, so
            // this depends on that call leaving its result there.
            if(EasResponseCode.EAS_RESP_SESSION_SUCCESSFUL == respCode && mEasService.getRetData() != null){
                EasLog.d("getOOF is success");
                EASOOFData easOofData = (EASOOFData)mEasService.getRetData();
                fillOOFData(oofBundle, easOofData);

            } else {
                EasLog.d("getOOF is fail");
            }
            
            return oofBundle;
        }
        
        private void fillOOFData(Bundle oofBundle, EASOOFData oofData)
        {
            EasLog.d("fillOOFData is called");
            // Precedence of the recipient type: unknown-external enabled gives 2 whatever the
            // known flag says, known-external alone gives 1, and neither gives 0. For example,
            // both flags true gives 2.
            int recipientType = 0;
            oofBundle.putString("start", oofData.getStartTime());
            oofBundle.putString("end", oofData.getEndtime());
            oofBundle.putString("ReplyMessage", oofData.getReplyMessage());
            oofBundle.putString("ReplyMessageExternal", oofData.getExternalKnownReplyMessage());
            oofBundle.putInt("nOofStatus", oofData.getOofStatus());
            
            if(oofData.getExternalUnknownEnable() == true){
                recipientType = 2;
            } else if (oofData.getExternalKnownEnable() == true){
                recipientType = 1;
            } else {
                recipientType = 0;
            }
            oofBundle.putInt("recipientsType", recipientType);
            
        }

        @Override
        public int setOOF(long accountKey, Bundle oofBundle)
                throws RemoteException {
            EasLog.d("setOOF is called");
            int statusCode = 0;

            // A negative key or null bundle returns 0 without contacting the server.
            if(accountKey < 0 || oofBundle == null)
            {
                return 0;
            }

            EasResponseCode respCode = mEasService.setOOF(accountKey, oofBundle);
            EasResponseConverter easResponseConverter = new EasResponseConverter(respCode);
            // Otherwise the caller receives the converter's error detail for the server's
            // response.
            statusCode = easResponseConverter.getErrorDetail();
            
            return statusCode;
        }
        
        @Override
        public void setLogging(int flags) {
        }

        @Override
        public void deleteAccountPIMData(String emailAddress) {
            EasLog.d("IEmailService.deleteAccountPIMData");
            // A null address does nothing beyond the log; no PIM data is removed.
            if(emailAddress == null){
                EasLog.e("emailAddress is null!");
            } else {
                // Clear calendar events related to the given account
                if(!CalendarAdapt.deleteCalendars(emailAddress)){
                    EasLog.e("Failed to clear calendar events");
                }
        
                // Clear contacts data related to the given account
                if(!ContactAdapt.getInstance().deleteAllContactsInAcc(emailAddress)){
                    EasLog.e("Failed to delete contacts");
                }

                // Clear tasks data related to the given account
                if (!TaskAdapt.getInstance().deleteAllTasksInAcc(emailAddress)) {
                    EasLog.e("Failed to delete tasks");
                }
            }

        }

        @Override
        public void cancelRequestGeneric(Bundle args) throws RemoteException {
            // Passed through unchanged; the bundle is interpreted by EasService.
            mEasService.cancelRequestGeneric(args);
        }

        @Override
        public void inlineAttachmentDownload(long messageId)
                throws RemoteException {
            // The message row supplies the account key, narrowed to int, and the server id that
            // the engine needs for the inline download.
            EmailContent.Message message = EmailContent.Message.restoreMessageWithId(mContext, messageId);
            if (message == null) {
                EasLog.e("message is null!");
                sendSyncInlineStatus(messageId, EasResponseCode.EAS_RESP_SESSION_FAIL);
                return;
            }
            EasResponseCode respCode = mEasService.setInlineAttachment((int) message.mAccountKey,
                    message.mServerId);
            // Like the other download paths, the result goes out as a status row keyed by message
            // id rather than as a return value.
            sendSyncInlineStatus(messageId, respCode);
        }

        private void sendSyncInlineStatus(long msgId, EasResponseCode syncResult) {
            EasResponseConverter easResponseConverter = new EasResponseConverter(syncResult);
            // The two trailing arguments are passed as null.
            EmailServiceStatus.syncInlineStatus(mCr, msgId, 
                                                easResponseConverter.getStatusCode(),
                                                easResponseConverter.getErrorDetail(), null, null);
        }

        private void sendSyncAttachmentDownloadStatus(long attachId, EasResponseCode syncResult) {
            EasResponseConverter easResponseConverter = new EasResponseConverter(syncResult);
            // Writes the attachment status keyed by attachment id, using the converter's status
            // code and error detail.
            EmailServiceStatus.syncAttachmentDownloadStatus(mCr,
                                                            attachId,
                                                            easResponseConverter.getStatusCode(),
                                                            0,
                                                            easResponseConverter.getErrorDetail());
        }

        @Override
        public void updateFoldersToSync(long accountId) throws RemoteException {
            // Forwards with the account id narrowed to int.
            mEasService.updateFoldersToSync((int) accountId);
        }

        @Override
        public int updateSmsSyncSetting(long accountId, boolean isEnabled) throws RemoteException {
            // Returns the converter's error detail for the SMS sync setting change.
            EasResponseCode resultCode = mEasService.updateSmsSetting((int) accountId, isEnabled);
            EasResponseConverter easResult = new EasResponseConverter(resultCode);
            return easResult.getErrorDetail();
        }

        @Override
        public void upsyncSmsMail(long accountId, String text) throws RemoteException {
            // Only logs; the text argument is not used and nothing is sent.
            EasLog.d("Deprecated function");
        }

        @Override
        public int getIrmTemplateList(long accountId) throws RemoteException {
            EasLog.d("get Irm templates");

            // Only the converted result code is returned; the templates themselves are not part of
            // this return value.
            EasResponseCode resultCode = mEasService.getIrmList((int) accountId);
            EasResponseConverter easResponseConverter= new EasResponseConverter(resultCode);
            EasLog.d("getIrmTemplateList result is " + easResponseConverter.getErrorDetail());
            return easResponseConverter.getErrorDetail();
        }

        @Override
        public int removeIrmProtection(long accountId, long serverId) throws RemoteException {
            EasLog.d("remove IRM protection");

            EasResponseCode resultCode = mEasService.removeIrmProtection(accountId, serverId);
            EasResponseConverter easResponseConverter= new EasResponseConverter(resultCode);

            return easResponseConverter.getErrorDetail();
        }

        @Override
        public Bundle searchMessages(long accountId, SearchParams searchParams,
                long destMailboxId) {
            EasLog.d("IEmailService.searchMessages");
            stEASSearchEmailElements_t retData;
            retData = mEasService.searchMessages(accountId, searchParams, destMailboxId);
            // The bundle always carries "validate_result_code". On success it also gains "status",
            // "endindex" and "total" from the engine's search result.
            Bundle ret = getValidateResponseBundle(retData.mResp);
            if (retData.mResp == EasResponseCode.EAS_RESP_SESSION_SUCCESSFUL) {
                EasLog.d("end_index : " + retData.mCurrentIndex);
                EasLog.d("total : " + retData.mTotal);
                ret.putInt("status", -1);
                ret.putInt("endindex", retData.mCurrentIndex);
                ret.putInt("total", retData.mTotal);
                EasLog.d("IEmailService.searchMessages End!!! ");
            }
            return ret;
        }
    };
    
    /**
     * Created with autoInitialize and allowParallelSyncs both true, so the framework may run
     * onPerformSync for different accounts at the same time, all sharing one mEasService.
     */
    private class SyncAdapterImpl extends AbstractThreadedSyncAdapter {
        public SyncAdapterImpl(Context context) {
            super(context, true /* autoInitialize */, true /* allowParallelSyncs */);
        }

        /**
         * Order of work: reject empty extras, start services, set the cache directory, optionally
         * refuse a roaming upload-only sync, fetch folders for an account still on its initial
         * sync key, upload pending changes, drain pending moves, then sync the requested or
         * enabled mailboxes unless the request is upload-only.
         */
        @Override
        public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider,
                SyncResult syncResult) {
            EasLog.d("onPerformSync Start");

            // An empty or null extras bundle ends the sync without starting services or writing
            // any status.
            if(extras == null || extras.isEmpty()){
                EasLog.d("onPerformSync reject sync - Bundle extras is empty");
                return;
            }
            EasLog.d("extras = " + extras.toString());
            
            // start sync service
            ServiceStarter.startServices(mContext, false);
            
            ApplicationUtil.setEASCacheDirectory(EmailSyncAdapterService.this);
            // The account is resolved from the system account name; its id keys all the upsync,
            // move and mailbox lookups below.
            EasAccount easAccount = new EasAccount(account.name);
            
            // if this is an upload only sync
            // and syncing in the roaming area is not allowed then reject sync
            if(isUpsyncOnly(extras) && !new AccountServiceProxy(EasContext.getContext()).canSyncRoamingArea(account.name)){
                // This refusal is reported against mailbox id -1 rather than a particular mailbox.
                EasLog.d("Reject sync - roaming area");
                sendSyncStatus(-1L, EasResponseCode.EAS_RESP_SESSION_FAIL);
                return;
            }
            
            // An account still on its initial sync key gets its folder list fetched before any
            // mailbox is synced or uploaded.
            if (easAccount.isInitialSyncKey()) {
                doInitialSync(easAccount.id);
            }
            
            HashSet<Integer> syncMailboxList = new HashSet<Integer>();

            // Load mailbox list which tasks will be executed and perform immediate UpSync
            Iterator<Integer> upSyncList = UpsyncManager.getMailboxIdListToUpsync(easAccount.id).iterator();
            // Upload pass with isUpsyncOnly true, so an empty upload list writes no status.
            doSyncByList(upSyncList, true, syncResult);
            
            // Load mailbox list which move items tasks will be executed and perform move items
            while (UpsyncManager.isNeedMove(easAccount.id)) {
                // Repeats while UpsyncManager reports pending moves for the account, creating a
                // fresh EasMoveItems each round; the loop ends only once the move work leaves no
                // pending moves.
                EasMoveItems moveItems = new EasMoveItems(easAccount.id);
                moveItems.doMoveItems(syncResult); 
            }

            // if this sync is not a request for upsync only
            if(!isUpsyncOnly(extras)){
                // perform full sync for the mailbox list passed with extras
                long[] mailboxIds = Mailbox.getMailboxIdsFromBundle(extras);
                // Mailbox ids supplied in the extras narrow the sync; without them, every
                // sync-enabled mailbox of the account is used.
                syncMailboxList = getSyncableMailboxIdList(mailboxIds, easAccount.id);
                // Full sync pass (isUpsyncOnly false), so an empty set produces the account-level
                // failure status.
                doSyncByList(syncMailboxList.iterator(), false, syncResult);
            }
            
            EasLog.d("onPerformSync is finished");
        }

        private void doInitialSync(int accountId) {
            // Same folder sync and status write as updateFolderList, without the cache-directory
            // call, which onPerformSync has already made.
            EasResponseCode respCode = mEasService.updateFolderList(EmailSyncAdapterService.this, accountId);
            EasResponseConverter easResponseConverter = new EasResponseConverter(respCode);
            EmailServiceStatus.syncFolderStatus(mCr, accountId, 
                    easResponseConverter.getStatusCode(), easResponseConverter.getErrorDetail());
        }

        private HashSet<Integer> getSyncableMailboxIdList(long[] mailboxIds, int easAccountId) {
            // Worked example: ids {5, 0, -1, 5} give {5}, because non-positive ids are dropped and
            // the set removes duplicates. A null or empty array falls back to all sync-enabled
            // mailboxes.
            HashSet<Integer> syncableMailboxIdList = new HashSet<Integer>();

            if (mailboxIds != null && mailboxIds.length > 0) {
                // perform sync for only syncable mailbox list 
                for(long mailboxId : mailboxIds){
                    if(mailboxId > 0){
                        EasLog.d("perform sync for mailboxId " + mailboxId);
                        syncableMailboxIdList.add((int) mailboxId);
                    } else {
                        EasLog.w("Invalid mailboxId - " + mailboxId);
                    }
                }
            } else {
                // Fallback used when no ids came with the request.
                syncableMailboxIdList = EasMailbox.getSyncEnabledMailboxIdList(easAccountId);

                if(syncableMailboxIdList.isEmpty()){
                    EasLog.w("There is no syncable mailbox.");
                } else {
                    EasLog.d("perform sync for all enabled boxes");
                }       
            }
            
            return syncableMailboxIdList;
        }

        @Override
        public void onSyncCanceled() {
            // Only logs; nothing here interrupts a box sync already in progress.
            EasLog.d("onPerformSyncEmail", "Sync has been canceled for EmailSync");
        }

        @Override
        public void onSyncCanceled(Thread thread) {
            EasLog.d("onPerformSyncEmail", "Sync has been canceled for EmailSync" + " [Multi-thread]");
        }

        private void notifyStartSync(long mailboxId) {
            // Posted before each mailbox sync with status 3 and error detail -1, ahead of the
            // final status that sendSyncStatus writes for the same mailbox.
            EmailServiceStatus.syncMailStatus(
                    new SyncMailStatus.Builder(EasContext.getContext(),
                            mailboxId, 3)
                    .setErrorDetail(-1).build());
            EasLog.d("notifyStartSync - mailboxId = " + mailboxId);
        }

        private void sendSyncStatus(long mailboxId, EasResponseCode syncResult) {
            // Per-mailbox result status. A mailboxId of -1 is used for outcomes that concern the
            // whole request rather than one mailbox.
            EasResponseConverter easResponseConverter = new EasResponseConverter(syncResult);
            EmailServiceStatus.syncMailStatus(
                    new SyncMailStatus.Builder(EasContext.getContext(),
                            mailboxId, easResponseConverter.getStatusCode())
                           .setErrorDetail(easResponseConverter.getErrorDetail()).build());
            
            EasLog.d("mailboxId = " + mailboxId);
            EasLog.d("resultCode = " + syncResult.swigValue());
            EasLog.d("statusCode = " + easResponseConverter.getStatusCode());
            EasLog.d("errorDetail = " + easResponseConverter.getErrorDetail());
        }

        private void doSyncByList(Iterator<Integer> mailboxIdList, boolean isUpsyncOnly,
                SyncResult syncResult) {
            // No mailboxes: only a full-sync pass reports failure (mailbox -1); the upload pass
            // returns silently.
            if(mailboxIdList == null || !mailboxIdList.hasNext()){
                EasLog.d("There is no syncable mailbox list");
                if(!isUpsyncOnly){
                    sendSyncStatus(-1L, EasResponseCode.EAS_RESP_SESSION_FAIL);
                }
                return;
            }
            // synchronize each mailbox in the list
            while (mailboxIdList.hasNext()) {
                // Unboxes the Integer id; each id is handled on its own, and one mailbox's failure
                // does not stop the loop.
                int mailboxId = mailboxIdList.next();
                EasMailbox emailMbx = new EasMailbox(mailboxId);

                // Mailboxes whose type fails isFolderSyncable get a failure status and are
                // skipped, without a start notice.
                if ((EasMailbox.isFolderSyncable(0, emailMbx.type) == false)) {
                    sendSyncStatus(mailboxId, EasResponseCode.EAS_RESP_SESSION_FAIL);
                    continue;
                }
                
                EasLog.d("Perform sync for " + emailMbx.displayName);
                EasSync easSync = new EasSync(emailMbx, isUpsyncOnly);
            
                notifyStartSync(mailboxId);
                // The engine sync runs synchronously and records its counts in the framework's
                // SyncResult.
                EasResponseCode respCode = easSync.doBoxSync(syncResult);

                // The mailbox is loaded again after the sync, so the resync check below sees the
                // state left by doBoxSync rather than the copy read before it.
                EasMailbox easMailbox = new EasMailbox(mailboxId);

                // It's server Id switch rule when incomplete recovery case.
                if ((easMailbox.isInResync() == true)
                        && (respCode != EasResponseCode.EAS_RESP_BOX_SYNCKEY_MISMATCH)) {
                    PostProcForResync.switchMailboxId(easMailbox);
                }

                // Every synced mailbox ends with exactly one result status after its start notice.
                sendSyncStatus(mailboxId, respCode);
            }            
        }
        
        private boolean isUpsyncOnly(Bundle extras){
            // Read from the "__upsync__" extra with false as default; onPerformSync calls this
            // twice, and each call logs.
            boolean isUpsyncOnly = extras.getBoolean("__upsync__", false);
            EasLog.d("isUpsyncOnly = " + isUpsyncOnly);
            return isUpsyncOnly;
        }
    }
    
    /**
     * Instance fields filled at construction from EasContext. The single EasService, built around
     * the SecurityPolicy instance, serves both the stub methods and the sync adapter.
     */
    private Context mContext= EasContext.getContext();
    private SecurityPolicy mSp = SecurityPolicy.getInstance();
    private EasService mEasService = new EasService(mSp);
    private ContentResolver mCr = EasContext.getContext().getContentResolver();

    @Override
    public void onCreate() {
        EasLog.v("onCreate()");
        super.onCreate();
    }
    
    @Override
    public void onDestroy() {
        EasLog.v("onDestroy()");
        super.onDestroy();
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        EasLog.v("onBind()");
        // The EXCHANGE_INTENT action gets the IEmailService stub; any other action is handled by
        // the superclass.
        return intent.getAction().equals("com.android.email.EXCHANGE_INTENT") ? mBinder : super.onBind(intent);
    }
    
    @Override
    public boolean onUnbind(Intent intent) {
        EasLog.v("onUnbind()");
        // The account check and the stop requests run on a separate thread, not the one that
        // delivers onUnbind.
        EmailSyncAdapterServiceStopper stopServiceThread = new EmailSyncAdapterServiceStopper(this);
        stopServiceThread.start();

        // Returning true asks the framework to call onRebind when clients bind again.
        return true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && TextUtils.equals("com.android.email.EXCHANGE_INTENT", intent.getAction())) {
        }
        // Start requests are handled entirely by the superclass.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * One-shot thread that stops this service and EasManagerService when no Exchange account is
     * left.
     */
    private class EmailSyncAdapterServiceStopper extends Thread 
    {
        EmailSyncAdapterService mService;

        EmailSyncAdapterServiceStopper(EmailSyncAdapterService service)
        {
            super("EmailSyncAdapterServiceStopperThread");
            mService = service;
        }

        @Override
        public void run() 
        {
            // While any Exchange account exists, both services keep running after an unbind.
            if(EasAccount.isExisted()){
                EasLog.d("Exchange account is existed!");
            } else {
                mService.stopService(new Intent(mService,
                        EmailSyncAdapterService.class));
                mService.stopService(new Intent(mService,
                        EasManagerService.class));
            }
        } 
    }

    @Override
    protected AbstractThreadedSyncAdapter getSyncAdapter() {
        // Lazy creation under the static lock, so concurrent first calls in the process build only
        // one adapter.
        synchronized (SYNC_ADAPTER_LOCK) {
            if (sSyncAdapter == null) {
                sSyncAdapter = new SyncAdapterImpl(this);
            }
        }
        return sSyncAdapter;
    }


}
