/*
 * Runs one Exchange request synchronously. A subclass builds the EventData in getEvent. perform
 * stamps it with a fresh request id and the account, checks for account clean-up and provisioning,
 * and hands it to the EasController. It then blocks the calling thread on the request id until
 * woken and reads the response back from the controller. postProcess lets SecurityPolicy judge
 * provisioning and may rerun the whole request. A static table shared by every instance marks
 * accounts whose delete is in progress, so other requests for them fail until that delete returns.
 */
package com.lge.exchange.operation.session;

import android.content.SyncResult;

import com.lge.emailcommon.data.CancelOperation;
import com.lge.exchange.controller.EasController;
import com.lge.exchange.controller.EventMap;
import com.lge.exchange.controller.RequestId;
import com.lge.exchange.controller.RequestMapForCancel;
import com.lge.exchange.data.CancelData;
import com.lge.exchange.data.EasResponseInfo;
import com.lge.exchange.data.EventData;
import com.lge.exchange.jni.data.EASEventType;
import com.lge.exchange.jni.data.EASRequestCode;
import com.lge.exchange.jni.data.EasResponseCode;
import com.lge.exchange.log.EasLog;
import com.lge.exchange.provision.SecurityPolicy;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

public abstract class EasOperation {
    /**
     * The three preProcess outcomes. makeErrorResponse turns the two failures into response codes,
     * while success lets the request go on to the controller.
     */
    private static final int PRE_PROCESS_FAIL = 0;
    private static final int PRE_PROCESS_SUCCESS = 1;
    private static final int PRE_PROCESS_PROVISON_FAIL = -1;

    /**
     * Accounts whose delete request is in flight, with each key stored as its own value. It is
     * static, so every operation in the process sees it. preProcess adds an entry on
     * EAS_REQ_ACCOUNT_DELETED, and postProcess of that same request removes it.
     */
    private static final Hashtable<Long, Long> sAccountOnCleaningUp = new Hashtable<Long, Long>();
    /**
     * Request codes that may only be sent once SecurityPolicy reports provisioning complete for
     * the account. Any code not listed here, such as the account-deleted request, skips that
     * check.
     */
    private static final List<EASRequestCode> requiredProvisionList = Arrays.asList(
            EASRequestCode.EAS_REQ_START_INITIALSYNC,
            EASRequestCode.EAS_REQ_START_FULLSYNC_EMAIL,
            EASRequestCode.EAS_REQ_START_FULLSYNC_CONTACT,
            EASRequestCode.EAS_REQ_START_FULLSYNC_CALENDAR,
            EASRequestCode.EAS_REQ_START_FULLSYNC_TASK,
            EASRequestCode.EAS_REQ_START_FOLDERSYNC,
            EASRequestCode.EAS_REQ_START_FOLDERCREATE,
            EASRequestCode.EAS_REQ_START_FOLDERDELETE,
            EASRequestCode.EAS_REQ_START_FOLDERUPDATE,
            EASRequestCode.EAS_REQ_MSG_SENDMAIL,
            EASRequestCode.EAS_REQ_MSG_REPLY,
            EASRequestCode.EAS_REQ_MSG_SMARTREPLY,
            EASRequestCode.EAS_REQ_MSG_FORWARD,
            EASRequestCode.EAS_REQ_MSG_SMARTFORWARD,
            EASRequestCode.EAS_REQ_MSG_MEETINGRESPONSE,
            EASRequestCode.EAS_REQ_MSG_GETATTACHMENT,
            EASRequestCode.EAS_REQ_MSG_GET_INILINE_ATT,
            EASRequestCode.EAS_REQ_MSG_MOVEITEMS,
            EASRequestCode.EAS_REQ_MSG_SEARCH,
            EASRequestCode.EAS_REQ_MSG_SEARCH_EMAIL,
            EASRequestCode.EAS_REQ_MSG_RESOLVERECIPIENTS,
            EASRequestCode.EAS_REQ_MSG_VALIDATECERT,
            EASRequestCode.EAS_REQ_SET_RECOVERY_PW,
            EASRequestCode.EAS_REQ_SET_OOF,
            EASRequestCode.EAS_REQ_GET_OOF,
            EASRequestCode.EAS_REQ_ITEMOPERATION_FETCH,
            EASRequestCode.EAS_REQ_ITEMOPERATION_EMPTYFOLDER,
            EASRequestCode.EAS_REQ_ITEMOPERATION_MOVE,
            EASRequestCode.EAS_REQ_START_FETCH_EMAIL,
            EASRequestCode.EAS_REQ_X_MS_RP,
            EASRequestCode.EAS_REQ_SET_INILINE_ATT,
            EASRequestCode.EAS_REQ_IRM_SETTINGS,
            EASRequestCode.EAS_REQ_ITEMOPERATION_REMOVEIRM,
            EASRequestCode.EAS_REQ_SMS_RECEIVED,
            EASRequestCode.EAS_REQ_UPDATE_SMSSETTING,
            EASRequestCode.EAS_REQ_SET_DEVICE_INFO
            );

    protected final int mAccountKey;
    /**
     * Counts provisioning-driven retries of this operation. postProcess checks it and resets it to
     * zero after every post-process.
     */
    private int mOperationRetryCount;
    private SecurityPolicy mSp;

    protected EasOperation(int accountKey) {
        // The SecurityPolicy singleton is captured once and used by both preProcess and
        // postProcess.
        mSp = SecurityPolicy.getInstance();
        mAccountKey = accountKey;
        mOperationRetryCount = 0;
    }

    /**
     * Synchronous operation To use this method at EasOperation sub class which is to be a template method
     */
    public final EasResponseCode performOperation(SyncResult syncResult) {
        return performOperation(syncResult, null);
    }

    /**
     * Collapses perform's result to a code. A null result becomes EAS_RESP_SESSION_FAIL, which
     * happens when there is no event, the controller refuses it, or the pre-process value is
     * unmatched. psData is stored with the controller under the new request id.
     */
    protected final EasResponseCode performOperation(SyncResult syncResult, EasController.PostProcessData psData) {
        EasLog.d("Preparing for performOperation");
        EasResponseCode respCode = EasResponseCode.EAS_RESP_SESSION_FAIL;
        EasResponseInfo respInfo = this.perform(syncResult, psData);
        if (respInfo == null) {
            EasLog.e("respInfo is null");
        } else {
            respCode = respInfo.getRespCode();
        }

        return respCode;
    }

    protected final EasResponseInfo perform(SyncResult syncResult, EasController.PostProcessData psData) {
        EasResponseInfo result = null;
        // This same Integer object keys the post-process data, the event and the response lookup.
        // Its monitor is also what the thread waits on, so it must stay the identical instance
        // rather than an equal boxed value.
        Integer reqId = RequestId.allocReqId();
        EasController controller = EasController.getInstance();

        // Registered before the event is built, so it is stored even when getEvent returns null.
        controller.setPostProcData(reqId, psData);
        EventData event = getEvent();

        if (event == null) {

            EasLog.e("event is null!");

        } else {

            event.setReqId(reqId);
            event.setAccountId(mAccountKey);
            event.setEventType(EASEventType.ANDROID_EVENT_REQUEST_EAS_SVC);

            // Only cancelable events are recorded in RequestMapForCancel, under their cancel type
            // and id, so a later cancel can be matched to this request id.
            if (event.isCalcelAvailable()) {
                addRequestMapForCancel(reqId, event);
            }

            EASRequestCode requestCode = event.getReqCode();

            // Runs after the cancel registration, so a request rejected here still leaves its
            // cancel entry in place.
            int preProcessResult = this.preProcess(requestCode, mAccountKey);

            if (PRE_PROCESS_SUCCESS != preProcessResult) {

                result = this.makeErrorResponse(preProcessResult);

            } else {

                // If the controller refuses the event, result stays null and no wait happens.
                if (controller.addEvent(event) == true) {

                    // Blocks until another thread notifies on this same object, unless the engine
                    // has answered already (its notify came before this wait). An interrupt keeps
                    // the thread's interrupt flag and ends the request with a session failure.
                    boolean interrupted = false;
                    synchronized (reqId) {

                        try {
                            EasLog.d("Thread wait... - reqId = " + reqId);
                            if (EventMap.getInstance().get(reqId).getRespInfo().getRespCode() == null) {
                                reqId.wait();
                            }
                            EasLog.d("Thread awake... - reqId = " + reqId);
                        } catch (InterruptedException ie) {
                            EasLog.e("InterruptedException", ie);
                            Thread.currentThread().interrupt();
                            interrupted = true;
                        }
                    }

                    if (interrupted) {
                        clearCleaningUp(requestCode);
                        result = this.makeErrorResponse(PRE_PROCESS_FAIL);
                    } else {
                        EasResponseInfo response = controller.getResponseInfo(reqId);

                        // postProcess may replace this response with one from a retried request.
                        result = this.postProcess(response, syncResult, psData, requestCode);
                    }
                } else {
                    clearCleaningUp(requestCode);
                }
            }
        }

        return result;
    }

    /**
     * Provisioning failure maps to EAS_RESP_PROVISION_INPUT_PASSCODE and general failure to
     * EAS_RESP_SESSION_FAIL. Any other value yields null.
     */
    private EasResponseInfo makeErrorResponse(int preProcessResult) {
        EasResponseInfo easResponseInfo;
        switch (preProcessResult) {
            case PRE_PROCESS_PROVISON_FAIL:
                easResponseInfo = new EasResponseInfo();
                easResponseInfo.setRespCode(EasResponseCode.EAS_RESP_PROVISION_INPUT_PASSCODE);
                break;
            case PRE_PROCESS_FAIL:
                easResponseInfo = new EasResponseInfo();
                easResponseInfo.setRespCode(EasResponseCode.EAS_RESP_SESSION_FAIL);
                break;
            default:
                easResponseInfo = null;
                EasLog.e("There is no matched result! preProcessResult:" + preProcessResult);
                break;
        }
        return easResponseInfo;
    }

    private int preProcess(EASRequestCode requestCode, long accountKey) {
        int result = PRE_PROCESS_SUCCESS;

        // The delete request marks its own account and still carries on. Every other request for a
        // marked account fails at once, skipping the provisioning check. Hashtable.contains tests
        // values, which here equal the keys.
        if (requestCode == EASRequestCode.EAS_REQ_ACCOUNT_DELETED) {
            sAccountOnCleaningUp.put(accountKey, accountKey);
        } else if (sAccountOnCleaningUp.contains(accountKey)) {
            EasLog.e("Account #" + accountKey + "is cleaned up!!!");

            return PRE_PROCESS_FAIL;
        }

        // Example: a folder sync for an account not yet provisioned returns
        // PRE_PROCESS_PROVISON_FAIL, which reaches the caller as
        // EAS_RESP_PROVISION_INPUT_PASSCODE.
        if (requiredProvisionList.contains(requestCode)) {
            if (this.mSp.isProvisionCompleted(accountKey) == false) {
                EasLog.w("Provision is required!");
                result = PRE_PROCESS_PROVISON_FAIL;
            }
        }

        return result;
    }

    private EasResponseInfo postProcess(EasResponseInfo response, SyncResult syncResult,
            EasController.PostProcessData psData, EASRequestCode requestCode) {
        // SecurityPolicy inspects the response for provisioning and returns a code that selects
        // the branch below.
        int processResult = this.mSp.postProcessProvision(response, mAccountKey);

        // 0: failed, 2: retry, 3: user action needed
        switch (processResult) {
            case 0:
                EasLog.e("postProcess is failed!!");
                break;
            case 2:
                // A retry is allowed while the counter is at most 2. It reruns perform from
                // scratch, with a new request id, pre-check and wait, and its response replaces
                // this one. Once past the limit, the existing response is set to
                // EAS_RESP_SESSION_FAIL.
                if (mOperationRetryCount <= 2) {
                    mOperationRetryCount++;
                    response = this.perform(syncResult, psData);
                } else {
                    EasLog.e("Retry count is exceeded!");
                    response.setRespCode(EasResponseCode.EAS_RESP_SESSION_FAIL);
                }
                break;
            case 3:
                EasLog.w("User action is necessary!!");
                break;
            default:
                break;
        }
        // Reset after every post-process, so the next operation on this instance starts counting
        // from zero.
        mOperationRetryCount = 0;

        // Unmarks the account once its delete request has come back, letting later requests for it
        // pass preProcess. Long.valueOf widens the int key to match the stored Long keys.
        if (requestCode == EASRequestCode.EAS_REQ_ACCOUNT_DELETED) {
            sAccountOnCleaningUp.remove(Long.valueOf(mAccountKey));
        }

        return response;
    }

    /**
     * Subclasses build the request here: the request code and command pointer, plus cancel type
     * and id when the event is cancelable. Returning null makes perform return null without
     * sending anything.
     */
    protected abstract EventData getEvent();

    private void clearCleaningUp(EASRequestCode requestCode) {
        if (requestCode == EASRequestCode.EAS_REQ_ACCOUNT_DELETED) {
            sAccountOnCleaningUp.remove(Long.valueOf(mAccountKey));
        }
    }

    private void addRequestMapForCancel(Integer reqId, EventData event) {
        RequestMapForCancel mInstance = RequestMapForCancel.getInstance();

        CancelData cancel = new CancelData(event.getCanceltype(), event.getCancelId());

        mInstance.putRequestMapForCancelData(cancel, reqId);
    }

    /**
     * Removes the entry that addRequestMapForCancel made. The type and id must equal those the
     * subclass put in its event, or nothing matches.
     */
    protected final void removeFromRequectMapForCancel(CancelOperation.CancelType type, String accountkey) {
        RequestMapForCancel mInstance = RequestMapForCancel.getInstance();

        CancelData cancel = new CancelData(type, accountkey);

        mInstance.removeCancelData(cancel);
    }

}
