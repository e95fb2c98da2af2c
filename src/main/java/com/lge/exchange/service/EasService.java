/*
 * Turns service requests into one-shot session operations: validation, autodiscover, folder
 * changes, attachment and body fetches, sending, search, out-of-office settings, cancellation and
 * account cleanup. Each public method builds a fresh operation object, runs it synchronously on
 * the caller's thread, and returns its EasResponseCode or result object. Validation and
 * autodiscover register their operation in the RequestMapForSetupCancel singleton while running,
 * so that a later cancelRequestGeneric call can look it up and flag it canceled. Other
 * cancellations are routed by CancelType to EasCancel after resolving the owning account from a
 * mailbox, message or attachment id. The instance holds the SecurityPolicy passed at construction
 * and an mRetData slot that getOOF fills for the caller to read back.
 */
package com.lge.exchange.service;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.lge.android.emailcommon.service.EmailServiceStatus;
import com.lge.android.emailcommon.service.IEmailServiceCallback;
import com.lge.android.emailcommon.service.SearchParams;
import com.lge.android.emailcommon.service.SyncMailStatus;
import com.lge.android.emailcommon.utility.AttachmentUtilities;
import com.lge.emailcommon.data.CancelOperation;
import com.lge.exchange.context.EasContext;
import com.lge.exchange.controller.EasResponseConverter;
import com.lge.exchange.controller.RequestMapForSetupCancel;
import com.lge.exchange.data.EASOOFData;
import com.lge.exchange.db.adapt.MdmPolicyAdapt;
import com.lge.exchange.db.adapt.email.EasAccount;
import com.lge.exchange.db.adapt.email.EasAttachment;
import com.lge.exchange.db.adapt.email.EasHostAuth;
import com.lge.exchange.db.adapt.email.EasMailbox;
import com.lge.exchange.db.adapt.email.EasMessage;
import com.lge.exchange.hidden.EasHiddenMenu;
import com.lge.exchange.http.CookiesUtil;
import com.lge.exchange.jni.data.EasResponseCode;
import com.lge.exchange.jni.stEASSearchEmailElements_t;
import com.lge.exchange.log.EasLog;
import com.lge.exchange.operation.manage.ManagerOperation;
import com.lge.exchange.operation.session.EasAccountDelete;
import com.lge.exchange.operation.session.EasAutoDiscover;
import com.lge.exchange.operation.session.EasCancel;
import com.lge.exchange.operation.session.EasFolderCreate;
import com.lge.exchange.operation.session.EasFolderDelete;
import com.lge.exchange.operation.session.EasFolderSync;
import com.lge.exchange.operation.session.EasFolderUpdate;
import com.lge.exchange.operation.session.EasGetIrmList;
import com.lge.exchange.operation.session.EasItemOperation;
import com.lge.exchange.operation.session.EasMeetingResponse;
import com.lge.exchange.operation.session.EasOptions;
import com.lge.exchange.operation.session.EasSearch;
import com.lge.exchange.operation.session.EasSendMail;
import com.lge.exchange.operation.session.EasSetInlineAttachment;
import com.lge.exchange.operation.session.Settings;
import com.lge.exchange.operation.session.ValidateResponse;
import com.lge.exchange.permission.PermissionManager;
import com.lge.exchange.provision.SecurityPolicy;
import com.lge.exchange.provision.control.PolicyComparator;
import com.lge.exchange.provision.control.UserAction;
import com.lge.exchange.settings.UiSettingsAgent;
import com.lge.exchange.util.Util;
import com.lge.exchange.util.WhiteListUtil;

import java.util.ArrayList;

/**
 * One instance serves all requests; apart from mRetData it keeps no per-request state, so each
 * method depends only on its arguments and the stored data it loads.
 */
public class EasService {
    /**
     * Used by cleanup to delete an account's policy and by updateSecurityPolicy to apply strong
     * policies.
     */
    private SecurityPolicy mSp;
    /**
     * Holds the last result stored by getOOF or setRetData; nothing clears it, so a reader must
     * fetch it right after the call that wrote it.
     */
    private Object mRetData;

    EasService(SecurityPolicy sp) {
        mSp = sp;
    }

    // Login and make OPTIONS call for validation
    ValidateResponse validate(Context context, EasHostAuth hostAuth,
            String emailAddress) {
        // Returns null, not a failed response, when context or hostAuth is missing or the address
        // is empty, so callers must handle a null result.
        ValidateResponse response = null;
        if ((context == null) || (hostAuth == null)
                || TextUtils.isEmpty(emailAddress)) {
            EasLog.e("hostAuth or Email address is null!");
            return response;
        }

        // Logs the address, port, flags, login, domain and certificate alias; the password is not
        // among the fields printed.
        printHostAuth(hostAuth, emailAddress);

        // Create the option for EAS operation
        EasOptions options = new EasOptions(hostAuth);

        // Keep the EasOption operation for cancel
        RequestMapForSetupCancel op = RequestMapForSetupCancel.getInstance();
        // Keyed by the login email address; cancelValidate looks up the same key from the
        // "email_address" bundle value and calls setCanceled on this object while validate() is
        // still running.
        op.put(emailAddress, options);

        // Do validation (login and option call)
        response = options.validate(null);

        // Remove completed validation operation
        op.remove(emailAddress);

        // The map entry is removed before returning, so a cancel arriving after this point finds
        // nothing and has no effect.
        return response;
    }

    private void printHostAuth(EasHostAuth hostAuth, String emailAddress) {
        String temp = emailAddress;
        EasLog.d("LoginAddress = " + temp);

        temp = hostAuth.address;
        EasLog.d("HostAuth.mAddress = " + temp);

        EasLog.d("HostAuth.mPort = " + hostAuth.port);

        EasLog.d("HostAuth.mFlags = " + hostAuth.flags);

        temp = hostAuth.login;
        EasLog.d("HostAuth.mLogin = " + temp);

        temp = hostAuth.domain;
        EasLog.d("HostAuth.mDomain = " + temp);

        temp = hostAuth.certAlias;
        EasLog.d("HostAuth.mClientCertAlias = " + temp);
    }

    // Ask Autodiscover server this hostAuth is valid or not.
    Bundle autoDiscover(String login, String password, String serverName) {
        // Null is returned only for a missing login or password; every other path returns a
        // non-null bundle.
        Bundle ret = null;
        if ((login == null) || (password == null)) {
            EasLog.e("username or password is null");
            return ret;
        }

        // Create the option for EAS operation
        EasAutoDiscover autoDiscover = new EasAutoDiscover(login, password,
                serverName);

        // Keep the EasAutoDiscover operation for cancel
        RequestMapForSetupCancel op = RequestMapForSetupCancel.getInstance();
        // Registered under the login, while cancelAutoDiscovery looks up the "email_address"
        // bundle value, so a cancel reaches this operation only when the caller passes the login
        // under that key.
        op.put(login, autoDiscover);

        ret = autoDiscover.doAutodiscover();
        if (ret == null) {
            // A missing autodiscover response is turned into a one-entry bundle carrying the error
            // code key, so callers can always read "autodiscover_error_code" instead of checking
            // for null.
            ret = new Bundle(1);
            ret.putInt("autodiscover_error_code", 0);
            EasLog.d("Failed to get a response from autodiscover");
        }

        // Remove completed AutoDiscover operation
        op.remove(login);

        return ret;
    }


    public EasResponseCode getIrmList(int accountId) {
        // Ids below 1 are rejected before any operation is built, e.g. accountId 0 returns
        // SESSION_FAIL at once.
        if (accountId < 1) {
            return EasResponseCode.EAS_RESP_SESSION_FAIL;
        }

        EasGetIrmList easGetIrmList = new EasGetIrmList(accountId);
        return easGetIrmList.getIrmList();
    }

    public EasResponseCode updateFolderList(Context context, long accountId) {
        EasLog.d("accountId = " + accountId);

        // The long id is narrowed to int for loading; an id field of 0 after construction is the
        // sign that no account row was found.
        EasAccount account = new EasAccount((int) accountId);
        if (account.id == 0) {
            EasLog.e("account is not loaded.");
            return EasResponseCode.EAS_RESP_SESSION_FAIL;
        }

        EasFolderSync easFolderSync = new EasFolderSync(account);
        // The initial-sync flag is read once before any sync, so both folder sync calls below run
        // with the same value even if the first sync updates the stored key.
        boolean isInitialSync = account.isInitialSyncKey();
        EasResponseCode rcode = easFolderSync.doFolderSync(isInitialSync, null);

        // For MDM accounts the folder sync is run a second time, and only that second call's code
        // is returned; the first result is discarded.
        if (MdmPolicyAdapt.isMdmAccount(accountId)) {
            rcode = easFolderSync.doFolderSync(isInitialSync, null);
        }

        return rcode;
    }

    /**
     * Creates a new folder on the server with a specified name and parent
     * folder.
     */
    public EasResponseCode createFolder(Context context, int accountId,
            String name, String parentServerId) {
        EasLog.d("Start");
        // The constructor takes parent id before name, the reverse of this method's parameter
        // order.
        EasFolderCreate folderCreate = new EasFolderCreate(accountId,
                parentServerId, name);
        return folderCreate.performOperation();
    }

    /**
     * Update a folder on the server with a specified name and parent folder.
     */
    public EasResponseCode updateFolder(Context context, int accountId,
            String name, String serverId, String parentServerId) {
        EasLog.d("Start");
        // Argument order here is server id, parent id, then name.
        EasFolderUpdate folderUpdate = new EasFolderUpdate(accountId, serverId,
                parentServerId, name);
        return folderUpdate.performOperation();
    }

    /**
     * Delete a folder on the server.
     */
    public EasResponseCode deleteFolder(Context context, int accountId,
            String serverId) {
        EasLog.d("Start");
        // The folder is identified only by its server id; no local record is checked first.
        EasFolderDelete folderDelete = new EasFolderDelete(accountId, serverId);
        return folderDelete.performOperation();
    }

    // Call when an account is deleted.
    PolicyComparator cleanup(long accountId, String emailAddress) {
        PolicyComparator ret = null;
        // accountId 0 passes this check, unlike getIrmList which requires at least 1; a null
        // address returns null before anything is deleted.
        if ((accountId < 0) || (emailAddress == null)) {
            EasLog.e("Invalid parameter!");
            EasLog.d("accountId = " + accountId + ", emailAddress = "
                    + emailAddress);
            return ret;
        }
        EasLog.d("accountId = " + accountId + ", emailAddress = "
                + emailAddress);

        // The login address for whitelist and cookie removal is rebuilt from the stored host
        // auth's login and address, while the emailAddress parameter is used only for logging and
        // the protocol log preferences.
        EasHostAuth hostAuth = new EasHostAuth((int)accountId);
        String fullEmailAddress = Util.getLoginAddress(hostAuth.login, hostAuth.address);

        // remove whitelist when account is deleted.
        WhiteListUtil.removeWhiteListedServer(fullEmailAddress);
        // remove memorized cookies
        CookiesUtil.removeCookies(fullEmailAddress);

        // Account data is removed before the policy, so a policy failure below cannot leave the
        // account itself in place.
        EasAccountDelete accountDelete = new EasAccountDelete((int) accountId);
        accountDelete.cleanup();

        // remove security policy data
        ret = mSp.deletePolicy((int) accountId);
        // A null from deletePolicy is only logged; the remaining cleanup steps still run and null
        // is returned, the same value the invalid-parameter path gives.
        if (ret == null) {
            EasLog.w("deletePolicy() is failed!. emailAddress = " + emailAddress);
            // do not return null in this case. account should be deleted
        }

        // Failure to remove UI settings is logged only and does not change the return value.
        if (!UiSettingsAgent.getInstance().removeUiSettings((int) accountId)) {
            EasLog.w("RemoveExchangeSettings is not removed!");
        }

        // Remove protocol log preference
        EasHiddenMenu.ProtocolLogPreference.removePreferences(emailAddress);

        // Returns the comparator produced by deletePolicy, or null when that deletion failed.
        return ret;
    }

    /**
     * Load an attachment.
     * 
     * @param attachment_id the attachment to load
     * @param cbService local Service Callback
     */
    public EasResponseCode loadAttachment(long attachment_id,
            IEmailServiceCallback cbService) {

        // When the attachment row cannot be restored, the failure is reported through the callback
        // before returning, so a caller waiting on the callback still gets a status.
        EasAttachment att = EasAttachment.restoreAttachment(attachment_id);
        if (att == null || att.id == 0) {
            EasLog.e("Fail to load attachment!!");
            // A RemoteException from the callback is logged and swallowed; SESSION_FAIL is
            // returned either way.
            try {
                cbService.loadAttachmentStatus(0, attachment_id,
                        2, 0, 15);
            } catch (RemoteException e) {
                EasLog.e("RemoteException ", e);
            }
            return EasResponseCode.EAS_RESP_SESSION_FAIL;
        }

        // Operation
        EasItemOperation op = new EasItemOperation.GetAttachment(att, cbService);
        // The callback is handed to the operation, which reports status for the download through
        // it; the returned code is that operation's result.
        return op.perform();
    }

    /**
     * Set inline attachments of the message with the given server id.
     */
    public EasResponseCode setInlineAttachment(int accountId, String serverId) {
        // A null server id yields REQUEST_FAILURE, not SESSION_FAIL, and no operation is created.
        if (serverId == null) {
            EasLog.e("msgServerId is null!!");
            return EasResponseCode.EAS_RESP_REQUEST_FAILURE;
        }
        EasLog.d("setInlineAttachment !!!");
        // Operation
        EasSetInlineAttachment op = new EasSetInlineAttachment(accountId,
                serverId);
        return op.doSetInline();
    }

    /**
     * Method to update synced and/or unsynced folders
     * 
     * @param accountId account id
     */
    public void updateFoldersToSync(int accountId) {
        EasLog.d("Start - accountId = " + accountId);
        // Builds a manager for the account and refreshes its sync settings in one step; nothing is
        // returned.
        new ManagerOperation(accountId).refreshSyncSettings();
    }

    public EasResponseCode updateSmsSetting(int accountId, boolean isEnabled) {
        EasLog.d("Update sms sync setting - accId = " + accountId
                + ", isEnabled = " + isEnabled);
        // CANCELED_ERROR is the result whenever the permission check fails; the request then only
        // triggers a permission request and does not retry the update.
        EasResponseCode resp = EasResponseCode.EAS_RESP_CANCELED_ERROR;
        if (PermissionManager.hasPermissions(1)) {
            resp = new Settings.UpdateSmsSetting(accountId, isEnabled).performUpdate();
        } else {
            PermissionManager.requestPermissionIfNeeded("", 1);
        }
        return resp;
    }

    public EasResponseCode sendMeetingResponse(int accountId, String locationId,
            String meetingId, int response) {

        EasMeetingResponse meetingResponse = new EasMeetingResponse(accountId,
                locationId, meetingId, response);
        return meetingResponse.sendMeetingResponse();
    }

    public EasResponseCode removeIrmProtection(long accountKey, long attachmentKey) {

        // attachmentKey 0 is accepted while accountKey must be at least 1.
        if ((accountKey < 1) || (attachmentKey < 0)) {
            // accountKey and messageKey are wrong. Do not create operation
            return EasResponseCode.EAS_RESP_REQUEST_FAILURE;
        }

        // Create operation
        EasItemOperation easRemoveIrm = new EasItemOperation.RemoveIrm(
                (int) accountKey, attachmentKey);

        // Perform operation
        return easRemoveIrm.perform();
    }

    public EasResponseCode sendMailEx(int accountId, long messageId) {
        // The message is identified by its local id; the send result is returned unchanged.
        EasSendMail easSendMail = new EasSendMail(accountId, messageId);
        return easSendMail.sendMail();
    }

    /**
     * Do cancel operation exchange service.
     * 
     * @param bundle
     */
    public void cancelRequestGeneric(Bundle bundle) {
        EasLog.d("cancelRequestGeneric is called!!!!");
        if (bundle == null) {
            EasLog.e("cancelRequestGeneric, extras null");
            return;
        }

        // CancelType
        CancelOperation.CancelType cancelType;
        // The cancel type travels as a Serializable under "cancel_type"; a missing value ends the
        // call here.
        cancelType = (CancelOperation.CancelType) bundle
                .getSerializable("cancel_type");
        if (cancelType == null) {
            EasLog.e("cancelRequestGeneric, cancelType null");
            return;
        }

        // Get IDs
        long id = -1;
        // -1 marks an id not yet resolved; the check after the switch drops any request still
        // holding it.
        int accountId = -1;
        switch (cancelType) {
            case REQUEST_MAIL_FULLSYNC_CANCEL:
                id = bundle.getLong("box_id");
                // The mailbox's account key is read from the mailbox row loaded by id.
                accountId = getAccountKeyByMailboxKey(id);

                // getReqId returns -1 when no request is registered for this type and id string;
                // the mailbox still gets a SESSION_CANCELLED sync status even though no sync was
                // running.
                if (EasCancel.getReqId(cancelType, Long.toString(id)) == -1) {
                    EasLog.e("cancelRequestGeneric Full Sync cancel - No id to cancel!!! : "
                            + id);
                    EasResponseConverter result = new EasResponseConverter(
                            EasResponseCode.EAS_RESP_SESSION_CANCELLED);
                    EmailServiceStatus
                            .syncMailStatus(new SyncMailStatus.Builder(
                                    EasContext.getContext(), id, result
                                            .getStatusCode()).setErrorDetail(
                                    result.getErrorDetail()).build());

                    return;
                }
                break;
            case REQUEST_MAIL_SEARCH_CANCEL:
                // A missing "account_id" yields -1, which the check below then rejects, e.g. a
                // search cancel without the key does nothing.
                id = (int) bundle.getLong("account_id", -1);
                accountId = (int) id;
                if (EasCancel.getReqId(cancelType, Long.toString(id)) == -1) {
                    EasLog.e("cancelRequestGeneric Mail Search cancel - No id to cancel!!! : "
                            + id);
                    return;
                }
                break;
            case REQUEST_MAIL_SEND_CANCEL:
                // Bundle.getLong returns 0 when the key is absent, and getAccountKeyByMessageId
                // returns 0 on failure; neither equals -1, so such values pass the validity check
                // below.
                id = bundle.getLong("message_id");
                accountId = getAccountKeyByMessageId(id);

                if (EasCancel.getReqId(cancelType, Long.toString(id)) == -1) {
                    EasLog.e("cancelRequestGeneric Send Email cancel - No id to cancel!!! : "
                            + id);
                    // A send cancel with no registered request still reports SESSION_CANCELLED for
                    // the message through sendSendMailStatus.
                    sendSendMailStatus(id,
                            EasResponseCode.EAS_RESP_SESSION_CANCELLED);
                    return;
                }
                break;
            case REQUEST_VALIDATE_CANCEL:
                // Setup cancellations never reach EasCancel; they flag the operation object held
                // in the setup request map.
                cancelValidate(bundle);
                return;
            case REQUEST_AUTO_DISCOVERY_CANCEL:
                cancelAutoDiscovery(bundle);
                return;
            case REQUEST_ATTACHMENT_DOWNLOAD_CANCEL:
                // Unlike full sync, search and send, attachment cancels skip the
                // registered-request check and go straight to EasCancel.
                id = bundle.getLong("attachment_id");
                accountId = getAccountKeyByAttachId(id);
                break;
            case REQUEST_GET_OUT_OF_OFFICE_CANCEL:
            case REQUEST_SET_OUT_OF_OFFICE_CANCEL:
            case REQUEST_IRM_PERMISSION_LIST_CANCEL:
                // These three types all use the account id as both id and account key.
                id = (int) bundle.getLong("account_id", -1);
                accountId = (int) id;
                break;
            default:
                EasLog.e("[cancelRequestGeneric] cancelType not match");
                return;
        }
        // Example: a full-sync cancel for box 7 whose mailbox resolves to account 3 passes; an
        // out-of-office cancel without "account_id" has id -1 and stops here.
        if ((accountId == -1) || (id == -1)) {
            // If accountId or id is invalid, not execute
            EasLog.e("account Key is invalid!!!");
            return;
        }

        EasCancel cancelOp = new EasCancel(accountId);
        // The type and id must be set before performCancel, which acts on them.
        cancelOp.setCancelData(cancelType, id);
        // Perform cancel
        cancelOp.performCancel();
    }

    /**
     * Fetches the OOF status and keeps the result as return data.
     */
    public EasResponseCode getOOF(long accountId, int mailboxId) {
        // The account id is narrowed to int; mailboxId is not passed to the operation.
        Settings.EasGetOOF getOOF = new Settings.EasGetOOF((int) accountId);
        EasResponseCode res = getOOF.performGetOOF();
        // The fetched result is kept in mRetData and read back through getRetData; the call
        // returns only the response code.
        setRetData(getOOF.getmResult());
        return res;
    }

    public EasResponseCode setOOF(long accountId, Bundle oof) {

        // Keys missing from the bundle leave the matching EASOOFData fields at their defaults.
        EASOOFData oofData = fillOOFDataFromBundle(oof);

        Settings.EasSetOOF setOOF = new Settings.EasSetOOF(((int) accountId), oofData);
        return setOOF.performSetOOF();
    }

    /**
     * Search messages of the account on the server.
     **/

    public stEASSearchEmailElements_t searchMessages(long accountId, SearchParams searchParams,
            long destMailboxId) {

        /* Assume failure as default */
        stEASSearchEmailElements_t ret = new stEASSearchEmailElements_t();
        // SESSION_FAIL is preset so the null-parameter path returns a failure object instead of
        // null.
        ret.mResp = EasResponseCode.EAS_RESP_SESSION_FAIL;

        EasLog.d("searchMessages is called!!!");

        if (searchParams == null) {
            EasLog.e("searchParams is null");
            return ret;
        }

        // The search runs against the "Mailbox" store, with results bound to destMailboxId.
        EasSearch easSearchEmail = new EasSearch((int) accountId, "Mailbox");
        easSearchEmail.setValue(searchParams, destMailboxId);
        EasResponseCode resp = easSearchEmail.performSearch();

        EasLog.d("resp : " + resp);

        // The operation's result object replaces the default only on success and when non-null;
        // otherwise the empty default is returned.
        if (resp == EasResponseCode.EAS_RESP_SESSION_SUCCESSFUL) {
            stEASSearchEmailElements_t retObj = (stEASSearchEmailElements_t) easSearchEmail
                    .getResult();
            if (retObj != null) {
                ret = retObj;
            }
        }
        // Past the null check, mResp always carries the real search response, even when the
        // default object is kept.
        ret.mResp = resp;
        return ret;
    }

    public void sendSendMailStatus(long messageId, EasResponseCode responseCode) {
        // The response code is converted to the status code and error detail reported for the
        // message.
        EasResponseConverter result = new EasResponseConverter(responseCode);
        EmailServiceStatus.syncSendMailStatus(EasContext.getContext()
                .getContentResolver(), messageId, result.getStatusCode(), result
                .getErrorDetail());
    }
    
    public EasResponseCode syncBody(long messageId) {

        // The message is restored only to learn its account key for the fetch operation.
        EasMessage message = EasMessage.restoreMessage(messageId);
        int accountId = message.accountKey;

        EasLog.e("syncbody!!!");
        // Operation
        EasItemOperation op = new EasItemOperation.Fetch(accountId, messageId);
        EasResponseCode resp = op.perform();

        // since body is fetched. Call set inline attachment!!
        ArrayList<EasAttachment> attlist = EasAttachment
                .restoreAttachments(messageId);
        // At the first inline attachment with status 2, inline categorization runs once
        // for the whole message and the loop stops, so several matches still cause one call; this
        // runs whatever the fetch response was.
        for (EasAttachment att : attlist) {
            if (att.fileType == EasAttachment.FILE_TYPE_INLINE
                    && att.status == 2) {
                AttachmentUtilities.categorizeAttachmentAndInline(
                        EasContext.getContext(), messageId, false);
                EasLog.d("END - SetInlineAttachment while fetching... ");
                break;
            }
        }

        return resp;
    }

    private EASOOFData fillOOFDataFromBundle(Bundle bundle) {
        EASOOFData oofData = new EASOOFData();

        // Each field is set only when its key is present, so a partial bundle updates only the
        // fields it names.
        if (bundle.containsKey("nOofStatus")) {
            int oofStatus = bundle.getInt("nOofStatus", 0);
            oofData.setOofStatus(oofStatus);
        }

        if (bundle.containsKey("start")) {
            // A key present with a null value is read as "" here, not null.
            String start = bundle.getString("start", "");
            oofData.setStartTime(start);
        }

        if (bundle.containsKey("end")) {
            String end = bundle.getString("end", "");
            oofData.setEndtime(end);
        }

        if (bundle.containsKey("ReplyMessage")) {
            String replyMessage = bundle.getString("ReplyMessage", "");
            EasLog.d("internal : " + replyMessage);
            oofData.setReplyMessage(replyMessage);
        } else {
            EasLog.d("internal is not exist");
        }

        // The single external reply text is copied to both the known and unknown external
        // messages.
        if (bundle.containsKey("ReplyMessageExternal")) {
            String replyMessageExt = bundle.getString("ReplyMessageExternal", "");
            oofData.setExternalKnownReplyMessage(replyMessageExt);
            oofData.setExternalUnknownReplyMessage(replyMessageExt);
        }

        if (bundle.containsKey("recipientsType")) {
            int recipientsType = bundle.getInt("recipientsType", 0);

            // 1 enables known external senders only, 2 enables known and unknown, and any other
            // value disables both; an absent key leaves both at their defaults.
            switch (recipientsType) {
                case 1:
                    oofData.setExternalUnknownEnable(false);
                    oofData.setExternalKnownEnable(true);
                    break;
                case 2:
                    oofData.setExternalUnknownEnable(true);
                    oofData.setExternalKnownEnable(true);
                    break;
                default:
                    oofData.setExternalUnknownEnable(false);
                    oofData.setExternalKnownEnable(false);
                    break;
            }
        }

        return oofData;
    }

    // Get the account key of the attachment
    private int getAccountKeyByAttachId(long id) {
        // The account key comes from the attachment row restored by id.
        EasAttachment att = EasAttachment.restoreAttachment(id);
        if (att == null) {
            return -1;
        }
        return att.accountKey;
    }

    private int getAccountKeyByMailboxKey(long id) {
        // The mailbox id is narrowed to int to load the row.
        EasMailbox easMailbox = new EasMailbox((int) id);
        int rtn = easMailbox.accountKey;

        return rtn;
    }

    private void cancelValidate(Bundle extras) {
        // Besides flagging the running validation, the server whitelisted for this address is
        // removed, even when no validation is found in the map.
        if (extras.containsKey("email_address")) {
            String emailAddress = extras.getString("email_address");
            EasLog.d("email address is contained!! : " + emailAddress);
            WhiteListUtil.removeWhiteListedServer(emailAddress);
            RequestMapForSetupCancel reqMap = RequestMapForSetupCancel
                    .getInstance();
            if (reqMap != null) {
                // The stored entry is cast to EasOptions, matching what validate registers under
                // the address.
                EasOptions option = (EasOptions) reqMap.get(emailAddress);
                if (option != null) {
                    option.setCanceled(true);
                }
            }
        } else {
            EasLog.d("email address is not contained!!");
        }
    }

    private void cancelAutoDiscovery(Bundle extras) {
        if (extras.containsKey("email_address")) {
            EasLog.d("email address is contained!!");
            String emailAddress = extras.getString("email_address");
            if (emailAddress != null) {
                RequestMapForSetupCancel reqMap = RequestMapForSetupCancel
                        .getInstance();
                if (reqMap != null) {
                    // The stored entry is cast to EasAutoDiscover; only a matching key reaches an
                    // operation started by autoDiscover.
                    EasAutoDiscover autoDis = (EasAutoDiscover) reqMap.get(emailAddress);
                    if (autoDis != null) {
                        autoDis.setCanceled(true);
                    }
                }
            }
        } else {
            EasLog.d("email address is not contained!!");
        }
    }

    private int getAccountKeyByMessageId(long id) {
        // Returns 0 when the cursor is null or any exception occurs, so callers cannot tell a
        // failure from an account key of 0.
        Cursor c = null;
        try {
            // get The message Cursor
            c = EasMessage.getCursorByMsgKey(id);

            // Check Cursor Nullity
            if (c != null) {
                c.moveToFirst();
                // column 10 holds the account key
                return c.getInt(10);
            } else {
                EasLog.e("cursor is null!! ");
                return 0;
            }

        } catch (Exception e) {
            EasLog.e("Exception ", e);
            return 0;
        } finally {
            // The cursor is closed on every path, including the early returns and the exception
            // path.
            Util.closeCursor(c);
        }
    }

    public Object getRetData() {
        // Returns whatever the last getOOF or setRetData stored, possibly null.
        return mRetData;
    }

    public void setRetData(Object mRetData) {
        this.mRetData = mRetData;
    }

    public UserAction updateSecurityPolicy(long accountId) {
        // Applies strong policies for the account, narrowed to int, and returns the resulting
        // UserAction unchanged.
        return mSp.setStrongPolicies((int) accountId);
    }
}
