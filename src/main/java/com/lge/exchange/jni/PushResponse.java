/*
 * Routes one EAS response to the matching status report. procPushResp converts the response code
 * once through EasResponseConverter, then takes exactly one of three branches. Provisioning codes
 * go to the SecurityPolicy singleton, full-sync responses and ping responses with a collection id
 * update the mailbox sync status, and anything else may raise an account-level common error. The
 * two private checks choose the branch and only read the response.
 */
package com.lge.exchange.jni;

import android.text.TextUtils;

import com.lge.android.emailcommon.service.EmailServiceStatus;
import com.lge.android.emailcommon.service.SyncMailStatus;
import com.lge.exchange.context.EasContext;
import com.lge.exchange.controller.EasResponseConverter;
import com.lge.exchange.data.EasResponseInfo;
import com.lge.exchange.db.adapt.email.EasMailbox;
import com.lge.exchange.db.adapt.email.PostProcForResync;
import com.lge.exchange.jni.data.EASRequestCode;
import com.lge.exchange.jni.data.EasResponseCode;
import com.lge.exchange.log.EasLog;
import com.lge.exchange.provision.SecurityPolicy;

public class PushResponse {

    public void procPushResp(EasResponseInfo info) {

        EasResponseCode respCode = info.getRespCode();
        EasResponseConverter respResult = new EasResponseConverter(respCode);
        EasLog.d("status = " + respResult.getStatusCode() + ", ErrorDetail = " + respResult.getErrorDetail());

        // check if this response is for provision
        if (isProvisionResp(respCode)) {
        	SecurityPolicy sp = SecurityPolicy.getInstance();
        	// A postResult of 2 returns before the common-error check, so a retry reports no
        	// error. Results 0 and 3 only log and then still fall through to that check.
        	int postResult = sp.postProcessProvision(info, info.getAccountId());

        	switch (postResult) {
        	case 0 :
        		EasLog.e("postProcess is failed!!");
        		break;
			case 2 :
				EasLog.e("Need retry previous event");
				return;
        	case 3 :
        		EasLog.w("User action is necessary!!");
        		break;
        	default :
        		break;
        	}
        	
        	if (respResult.isNecessaryCommonResp()) {
        		EmailServiceStatus.processCommonError(EasContext.getContext()
                        .getContentResolver(), info.getAccountId(), respResult.getErrorDetail());
        	}
        } else if (isResponseForEmailSync(info)) {
			EasMailbox box = new EasMailbox(info.getAccountId(), info.getCollectionId());
			// Example: for a box in resync, a response with any code except
			// EAS_RESP_BOX_SYNCKEY_MISMATCH switches the mailbox and reports status 1. The later
			// call then reports the converter's status as well, so listeners get two updates.
			if (box.isInResync() && respCode != EasResponseCode.EAS_RESP_BOX_SYNCKEY_MISMATCH) {
				PostProcForResync.switchMailboxId(box);
				// rollback the resync status...
				EmailServiceStatus.syncMailStatus(new SyncMailStatus.Builder(
						EasContext.getContext(), box.id, 1)
						.setErrorDetail(respResult.getErrorDetail()).build());
			}
			EasLog.d("mailboxId = " + box.id + ", status = " + respResult.getStatusCode() + ", ErrorDetail = " + respResult.getErrorDetail());
            // Uses box.id as it stands after switchMailboxId. Sync responses never reach
            // processCommonError, even when isNecessaryCommonResp is true.
            EmailServiceStatus.syncMailStatus(new SyncMailStatus.Builder(
                    EasContext.getContext(), box.id, respResult.getStatusCode())
                    .setErrorDetail(respResult.getErrorDetail()).build());
        } else if (respResult.isNecessaryCommonResp()) {
            EmailServiceStatus.processCommonError(EasContext.getContext()
                    .getContentResolver(), info.getAccountId(), respResult.getErrorDetail());
        }
    }

    private boolean isResponseForEmailSync(EasResponseInfo info) {

        if (info.getRequestCode() == EASRequestCode.EAS_REQ_START_FULLSYNC_EMAIL) {
            return true;
        }

        String collectionId = info.getCollectionId();
        // A ping with a null or empty collection id does not count as email sync, so it falls
        // through to the common-error branch.
        if (info.getRequestCode() == EASRequestCode.EAS_REQ_START_PING
                && !TextUtils.isEmpty(collectionId)) {
            return true;
        }

        return false;
    }

    private boolean isProvisionResp(EasResponseCode respCode) {
        boolean ret;
        // A switch on a null enum throws NullPointerException, so respCode must be non-null. Any
        // code not listed here counts as non-provisioning.
        switch (respCode) {
            case EAS_RESP_PROVISION_INPUT_PASSCODE:
            case EAS_RESP_PROVISION_CHANGE_POLICY:
            case EAS_RESP_DEV_WIPED:
            case EAS_RESP_DEV_WIPED_ALREADY:
            case EAS_RESP_ACCOUNT_ONLY_WIPE:
                ret = true;
                break;
            default:
                ret = false;
                break;
        }

        return ret;
    }
}
