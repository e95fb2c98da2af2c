/*
 * Manages Exchange ActiveSync security policies per account. A policy parsed from a provisioning
 * response is held in an in-memory cache keyed by email address (checkCompliance). When the
 * provisioning response arrives, postProcessProvision persists it, applies it and turns the
 * response code into a POST_PROCESS_* result. Applying means asking the database adapter for the
 * strongest of all accounts' active policies and pushing that one to the device through
 * PolicyControl. A stored row's status moves from 0 (stored) to 1 (updated to device) to 2
 * (provision completed), and checkCompliance must run before postProcessProvision for the same
 * address.
 */
package com.lge.exchange.provision;

import android.content.ComponentName;
import android.content.Context;
import android.database.Cursor;
import android.os.SystemClock;
import android.text.TextUtils;

import com.lge.exchange.context.EasContext;
import com.lge.exchange.data.EasResponseInfo;
import com.lge.exchange.db.adapt.MdmPolicyAdapt;
import com.lge.exchange.db.adapt.email.EasAccount;
import com.lge.exchange.jni.data.EASRequestCode;
import com.lge.exchange.jni.data.EasResponseCode;
import com.lge.exchange.log.EasLog;
import com.lge.exchange.operation.manage.ProvisionOperation;
import com.lge.exchange.provision.control.PolicyComparator;
import com.lge.exchange.provision.control.PolicyCompliance;
import com.lge.exchange.provision.control.PolicyControl;
import com.lge.exchange.provision.control.PolicyControlManager;
import com.lge.exchange.provision.control.UserAction;
import com.lge.exchange.provision.service.ProvisionServiceManager;
import com.lge.exchange.util.MultiUserHandler;
import com.lge.exchangecommon.provider.EasPolicy;

import java.util.Hashtable;

public final class SecurityPolicy {

    /**
     * Lazily created singleton; volatile makes the double-checked locking in getInstance publish a
     * fully constructed instance.
     */
    private static volatile SecurityPolicy sSp = null;

    private Context mContext = null;
    private EasPolicyAdapt mDb = null;
    private ComponentName mAdminName = null;
    private PolicyControl mPolicyCtrl = null;
    /**
     * Pending policies keyed by email address: added by checkCompliance, removed once persisted or
     * when provisioning ends without persisting. A present entry means the policy has not reached
     * the database yet.
     */
    private Hashtable<String, EasPolicy> mCachedPolicy = null;

    /**
     * Results of postProcessProvision. RETRY is returned after provisioning was completed locally,
     * and USER_ACTION when the device admin is inactive or a restricted policy was added.
     */
    public static final int POST_PROCESS_FAIL = 0;
    public static final int POST_PROCESS_SUCCESS = 1;
    public static final int POST_PROCESS_RETRY = 2;
    public static final int POST_PROCESS_USER_ACTION = 3;

    /**
     * Results of checkCompliance; this class never returns PROVISION_APPLIED_BY_THIRD_PARTY.
     */
    public static final int PROVISION_SUCCESS = 1;
    public static final int PROVISION_PARTIAL_SUCCESS = 2;
    public static final int PROVISION_NOT_APPLIED = 3;
    public static final int PROVISION_APPLIED_BY_THIRD_PARTY = 4;

    public static SecurityPolicy getInstance() {
        if (sSp == null) {
            synchronized (SecurityPolicy.class) {
                if (sSp == null) {
                    sSp = new SecurityPolicy();
                }
            }
        }

        return sSp;
    }

    /**
     * The context is read first because the admin component, the policy control and the database
     * adapter are all built from it.
     */
    private SecurityPolicy() {
        mContext = EasContext.getContext();
        mAdminName = ProvisionServiceManager.getComponentName(mContext);
        mPolicyCtrl = PolicyControlManager.getInstance(mContext, mAdminName);
        mDb = new EasPolicyAdapt(mContext);
        mCachedPolicy = new Hashtable<String, EasPolicy>();
    }

    /**
     * Persists the policy cached for emailAddress with the account's id, protocol version, MDM
     * flag and key, resetting status to 0. Returns null when nothing is cached or the database
     * write fails, and in both cases the cache is left as it was. For MDM accounts provisioning is
     * completed right away, so the row ends at status 2.
     */
    private EasPolicy setPolicy(String emailAddress, int accountId, int version,
            String permanentPolicyKey, boolean isMdm) {
        if (emailAddress == null) {
            EasLog.e("emailAddress is null!");
            return null;
        }
        EasPolicy policy = mCachedPolicy.get(emailAddress);
        if (policy == null) {
            EasLog.e("policy is null!");
            return null;
        }
        policy.accountId = accountId;
        policy.version = version;
        policy.mdmAccount = isMdm ? 1 : 0;
        policy.setIrmEnabled(version);
        policy.status = 0;
        policy.permanentPolicyKey = permanentPolicyKey;
        EasPolicy resultPolicy = mDb.setPolicy(policy);
        if (resultPolicy == null) {
            EasLog.e("setPolicy() is failed!");
            return null;
        }
        if (isMdm) {
            provisionComplete(accountId, permanentPolicyKey);
        }
        // Dropping the entry only after a successful write keeps isProvisionCompleted reporting
        // false while the policy is still unsaved.
        if (mCachedPolicy.remove(emailAddress) == null) {
            EasLog.e("Removing cached policy is failed!");
        }

        return resultPolicy;
    }

    /**
     * Caches the parsed policy even when the device cannot fully support it, so a later
     * postProcessProvision still stores it. A second call for the same address replaces the
     * earlier entry.
     */
    public int checkCompliance(EasProvisionData provisionData, String emailAddress) {
        if (provisionData == null) {
            EasLog.e("provisionData is null!");
            return PROVISION_NOT_APPLIED;
        }
        if (emailAddress == null) {
            EasLog.e("emailAddress is null!");
            return PROVISION_NOT_APPLIED;
        }

        EasPolicy policyToCompare = provisionData.getEasPolicy();
        // Hashtable rejects null values, so getEasPolicy must return a policy here.
        mCachedPolicy.put(emailAddress, policyToCompare);

        if (!PolicyCompliance.isFullySupported(MultiUserHandler.isUserAccount(), policyToCompare,
                mContext)) {
            EasLog.w("Policy is not fully supported!");
            return PROVISION_PARTIAL_SUCCESS;
        }

        return PROVISION_SUCCESS;
    }

    /**
     * Returns null when no policy row exists for the account.
     */
    public String getPermaPolicyKey(int accountId) {
        String permanentPolicyKey = null;
        EasPolicy policy = mDb.getPolicy(accountId);
        if (policy != null) {
            permanentPolicyKey = policy.permanentPolicyKey;
        }
        return permanentPolicyKey;
    }

    /**
     * Each step only logs its failure, so the row is marked status 2 even if the device control
     * rejected completion. Long.intValue keeps only the low 32 bits of accountId.
     */
    private void provisionComplete(long accountId, String permanentPolicyKey) {
        ProvisionOperation po = new ProvisionOperation(Long.valueOf(accountId).intValue());
        po.completeProvision(permanentPolicyKey);
        boolean isPasswordRecoveryEnabled = mDb
                .isPasswordRecoveryEnabled(accountId);
        if (!mPolicyCtrl.provisionComplete(accountId,
                isPasswordRecoveryEnabled)) {
            EasLog.d("provisionComplete() return false.");
        }
        // Status 2: provision completed
        if (!mDb.updateStatusByAccountKey(accountId, 2)) {
            EasLog.e("updateProvisionCompleted() is failed!");
        }
    }

    public ComponentName getAdminComponent() {
        return mAdminName;
    }

    public boolean isActiveAdmin() {
        return mPolicyCtrl.isActiveAdmin();
    }

    /**
     * Blocks the calling thread for one second before asking the policy control to wipe the
     * device.
     */
    private void remoteWipe() {
        EasLog.w("Wipe device!!!");
        SystemClock.sleep(1000);
        mPolicyCtrl.remoteWipe();
    }

    /**
     * Marks this account's row as status 1, then applies the strongest policy across all accounts.
     * A failure to apply is only logged. Returns a UserAction for this account's stored policy, or
     * null if the status update or the reload fails.
     */
    public UserAction setStrongPolicies(int accountId) {
        // Status 1: policy updated to device
        if (!mDb.updateStatusByAccountKey(accountId, 1)) {
            EasLog.e("updateStatusByAccountKey() is failed!");
            return null;
        }
        long[] policyIds = getValidPolicyIDs();

        EasPolicy strongestPolicy = setStrongPolicies(policyIds);

        if (strongestPolicy == null) {
            EasLog.e("setStringPolicies() is failed!!");
        }

        EasPolicy policy = mDb.getPolicy(accountId);
        if (policy == null) {
            EasLog.e("getPolicy() is failed!");
            return null;
        }

        return new UserAction(mContext, policy, mPolicyCtrl);
    }

    /**
     * Re-applies the strongest policy across every account, marking all active rows as status 1
     * first. Does nothing when no account or active policy exists.
     */
    public void setStrongPolicies() {
        long[] policyIds = getValidPolicyIDs();
        if (policyIds == null) {
            EasLog.w("policyIds is null!");
            return;
        }

        if (!mDb.updateStatusByPolicyIds(policyIds, 1)) {
            EasLog.w("updateStatusByPolicyKeys() is failed!");
        }

        EasPolicy strongestPolicy = setStrongPolicies(policyIds);

        if (strongestPolicy == null) {
            EasLog.e("setStringPolicies() is failed!!");
        }
    }

    /**
     * Returns null when the device control refuses the policy, so callers can tell an applied
     * policy from a rejected one.
     */
    private EasPolicy setStrongPolicies(long[] policyIds) {
        EasPolicy strongestPolicy = mDb.searchStrongProvisionData(policyIds);
        if (!mPolicyCtrl.setPolicy(strongestPolicy)) {
            EasLog.w("setPolicy() is failed!");
            strongestPolicy = null;
        }

        return strongestPolicy;
    }

    /**
     * Returns null rather than an empty array when there are no EAS accounts or no active policies
     * for them.
     */
    private long[] getValidPolicyIDs() {
        long[] accountIds = EasAccount.getAccountIds();
        if (accountIds == null || accountIds.length <= 0) {
            EasLog.e("There is no EAS account");
            return null;
        }
        long[] policyIds = mDb.getActiveIds(accountIds);
        if (policyIds == null || policyIds.length <= 0) {
            EasLog.e("There is no valid policy Ids");
            return null;
        }

        return policyIds;
    }

    /**
     * Like getValidPolicyIDs but ignores accountId, and returns null when it was the only account.
     */
    private long[] getValidPolicyIDsExceptCurrentAccount(long accountId) {
        long[] accountIds = EasAccount.getAccountIds();
        if (accountIds == null || accountIds.length <= 0) {
            EasLog.e("There is no EAS account.");
            return null;
        }

        accountIds = getAccountIdsExceptCurrentAccount(accountIds, accountId);
        if (accountIds == null || accountIds.length <= 0) {
            EasLog.w("There is no EAS account except current account.");
            return null;
        }

        long[] policyIds = mDb.getActiveIds(accountIds);
        if (policyIds == null || policyIds.length <= 0) {
            EasLog.e("There is no valid policy Ids.");
            return null;
        }
        return policyIds;
    }

    /**
     * Copies accountIds without accountId. For {3,5,7} and id 5 the size is 2 and the result is
     * {3,7}. For an absent id the copy has the full length, and for {5} alone null is returned.
     */
    private long[] getAccountIdsExceptCurrentAccount(long[] accountIds, long accountId) {
        long[] ret = null;
        if (hasAccountKey(accountIds, accountId)) {
            int size = accountIds.length - 1;
            if (size <= 0) {
                EasLog.w("There is other exchange account except current account.");
                return null;
            }
            ret = new long[size];
        } else {
            ret = new long[accountIds.length];
        }

        int i = 0;
        for (long id : accountIds) {
            if (id != accountId) {
                ret[i++] = id;
            }
        }

        return ret;
    }

    private boolean hasAccountKey(long[] accountIds, long accountId) {
        boolean isFound = false;
        for (long id : accountIds) {
            if (id == accountId) {
                isFound = true;
                break;
            }
        }
        return isFound;
    }

    /**
     * Stops at the first failure, so when the device control cannot remove its policies the
     * database rows are left untouched.
     */
    public boolean deleteAll() {
        if (!mPolicyCtrl.removeAll()) {
            EasLog.e("removeActiveAdminIfAny() is failed!");
            return false;
        }
        if (!mDb.deleteAll()) {
            EasLog.d("deleteAll() is failed!");
            return false;
        }
        return true;
    }

    /**
     * Snapshots the strongest policy before deleting this account's row, then recomputes it, so
     * the returned comparator holds both the previous and the current strongest policy. When no
     * active policy remains, all device policies are removed instead. Returns null on no accounts
     * or a failed delete.
     */
    public PolicyComparator deletePolicy(int accountId) {
        long[] accountIds = EasAccount.getAccountIds();
        if (accountIds == null || accountIds.length <= 0) {
            EasLog.e("There is no EAS account");
            return null;
        }
        long[] policyIds = mDb.getActiveIds(accountIds);
        if (policyIds == null || policyIds.length <= 0) {
            EasLog.d("There is no valid policy Ids");
        }

        EasPolicy previousStrongestPolicy = mDb.searchStrongProvisionData(policyIds);
        PolicyComparator pc = new PolicyComparator(mContext, previousStrongestPolicy,
                mPolicyCtrl);
        // Read before the delete because the row is gone afterwards.
        boolean isUpdateByUser = mDb.isUpdatedByUser(accountId);
        pc.setRemovedPolicyStatus(isUpdateByUser);

        if (!mDb.deletePolicy(accountId)) {
            EasLog.e("deletePolicy is failed!!");
            return null;
        }

        policyIds = mDb.getActiveIds(accountIds);
        if (policyIds == null || policyIds.length <= 0) {
            EasLog.d("There is no valid policy Ids");
            if (!mPolicyCtrl.removeAll()) {
                EasLog.e("removeActiveAdminIfAny() is failed!");
            }
        } else {
            EasPolicy currentStrongestPolicy = setStrongPolicies(policyIds);
            pc.setCurrentPolicy(currentStrongestPolicy);
        }

        // Clears the whole table once none of the accounts has any policy left in it.
        if (!mDb.isExisted(accountIds)) {
            EasLog.w("There is no policy in table.");
            if (!mDb.deleteAll()) {
                EasLog.e("delateAll() is failed!");
            }
        }

        return pc;
    }

    /**
     * Responses to requests other than start, complete or cancel provision are SUCCESS and leave
     * the cache untouched. Provisioning responses are mapped per code below.
     */
    public int postProcessProvision(EasResponseInfo respInfo, int accountId) {
        if (respInfo == null) {
            EasLog.e("respInfo is null");
            return POST_PROCESS_FAIL;
        }

        EasResponseCode respCode = respInfo.getRespCode();
        if (respCode == null) {
            EasLog.e("respCode is null!");
            return POST_PROCESS_FAIL;
        }
        if (!isProvisionRequest(respInfo)) {
            return POST_PROCESS_SUCCESS;
        }
        EasLog.d("respCode is " + respCode);

        int ret = POST_PROCESS_FAIL;
        switch (respCode) {
            // The cache result is overwritten, so a wipe always reports SUCCESS; the pending
            // policy is dropped before the device is wiped.
            case EAS_RESP_DEV_WIPED:
                ret = removePolicyInCache(accountId);
                remoteWipe();
                ret = POST_PROCESS_SUCCESS;
                break;
            case EAS_RESP_ACCOUNT_ONLY_WIPE:
                ret = removePolicyInCache(accountId);
                ret = POST_PROCESS_SUCCESS;
                break;
            // The response carries the permanent policy key. A stored row means the policy is
            // being refreshed, otherwise it is stored for the first time.
            case EAS_RESP_PROVISION_INPUT_PASSCODE:
            case EAS_RESP_PROVISION_CHANGE_POLICY:
                String permanentPolicyKey = (String) respInfo.getEasDataObject();
                if (mDb.isExisted(accountId)) {
                    ret = refreshPolicy(accountId, permanentPolicyKey);
                } else {
                    ret = setPolicy(accountId, permanentPolicyKey);
                }
                break;
            case EAS_RESP_SESSION_SUCCESSFUL:
                ret = POST_PROCESS_SUCCESS;
                break;
            // SUCCESS only if a pending policy was actually removed, otherwise FAIL.
            case EAS_RESP_PROVISION_FAIL:
                ret = removePolicyInCache(accountId);
                break;
            // Drops any pending policy; always SUCCESS.
            default:
                if (isPolicyAvailableInCache(accountId)) {
                    ret = removePolicyInCache(accountId);
                }
                ret = POST_PROCESS_SUCCESS;
                break;
        }
        return ret;
    }

    /**
     * First-time store. An account id of 0 after loading means the account could not be read.
     * Returns SUCCESS only when the cached policy was written.
     */
    private int setPolicy(int accountId, String permanentPolicyKey) {
        if (permanentPolicyKey == null) {
            EasLog.e("permanentPolicyKey is null!");
            return POST_PROCESS_FAIL;
        }

        EasAccount account = new EasAccount(accountId);
        if (account.id == 0) {
            EasLog.e("account is not loaded.");
            return POST_PROCESS_FAIL;
        }
        EasPolicy newPolicy = setPolicy(account.emailAddress, account.id,
                account.protocolVersion, permanentPolicyKey,
                MdmPolicyAdapt.isMdmAccount(accountId));
        if (newPolicy == null) {
            EasLog.e("setPolicy is failed!");
            return POST_PROCESS_FAIL;
        }
        return POST_PROCESS_SUCCESS;
    }

    /**
     * With no stored row, defers to the cache check. With a stored row but nothing cached, the old
     * row is deleted and provisioning is completed with the new key (RETRY). With both, the stored
     * version and old policy are passed on so the new policy can be compared with the old.
     */
    private int refreshPolicy(int accountId, String permanentPolicyKey) {
        int ret = POST_PROCESS_FAIL;
        if (permanentPolicyKey == null) {
            EasLog.e("permanentPolicyKey is null!");
            return ret;
        }

        String emailAddress = EasAccount.getEmailAddress(accountId);
        if (emailAddress == null) {
            EasLog.e("emailAddress is null!");
            return ret;
        }

        EasPolicy policy = mDb.getPolicy(accountId);
        if (policy == null) {
            ret = checkToNotifyUi(accountId, permanentPolicyKey, emailAddress);
        } else {
            EasPolicy newPolicy = mCachedPolicy.get(emailAddress);
            if (newPolicy == null) {
                EasLog.w("New Policy is null! Policy data will be deleted in easPolicy table");
                if (!mDb.deletePolicy(accountId)) {
                    EasLog.e("deletePolicy() is failed!");
                }
                provisionComplete(accountId, permanentPolicyKey);
                ret = POST_PROCESS_RETRY;
            } else {
                ret = checkToNotifyUi(accountId, policy.version, permanentPolicyKey, emailAddress,
                        policy);
            }
        }

        return ret;
    }

    /**
     * SUCCESS only when an entry existed for the account's address.
     */
    private int removePolicyInCache(int accountId) {
        int ret = POST_PROCESS_FAIL;
        String emailAddress = EasAccount.getEmailAddress(accountId);
        if (emailAddress == null) {
            EasLog.e("emailAddress is null!");
        } else {
            if (mCachedPolicy.remove(emailAddress) == null) {
                EasLog.e("Removing cache is failed!");
            } else {
                ret = POST_PROCESS_SUCCESS;
            }
        }
        return ret;
    }

    /**
     * With nothing cached there is no new policy to store, so provisioning is completed with the
     * key and RETRY is returned. Otherwise the account's protocol version is used, with -1 mapped
     * to 0, and no previous policy is passed.
     */
    private int checkToNotifyUi(int accountId, String permanentPolicyKey, String emailAddress) {
        EasPolicy newPolicy = mCachedPolicy.get(emailAddress);
        if (newPolicy == null) {
            EasLog.d("Policy is not changed! Retry operation!");
            provisionComplete(accountId, permanentPolicyKey);
            return POST_PROCESS_RETRY;
        }
        int version = EasAccount.getProtocolVersion(accountId);
        if (version == -1) {
            EasLog.e("getProtocolVersion() is failed! Default version will be set.");
            version = 0;
        }

        return checkToNotifyUi(accountId, version, permanentPolicyKey, emailAddress, null);
    }

    /**
     * MDM accounts are always persisted and return RETRY, even if the write failed. For other
     * accounts, an inactive admin yields USER_ACTION and leaves the policy cached. With an active
     * admin, the policy is persisted and compared with the previous one (null on first
     * provisioning). A new restricted policy yields USER_ACTION with the row still at status 0.
     * Otherwise the strongest policy is applied and provisioning completed, moving the row to
     * status 2, and RETRY is returned.
     */
    private int checkToNotifyUi(int accountId, int version, String permanentPolicyKey,
            String emailAddress, EasPolicy policy) {
        int ret = POST_PROCESS_FAIL;
        if (MdmPolicyAdapt.isMdmAccount(accountId)) {
            EasLog.d("It's policy for MDM account.");
            EasPolicy newPolicy = setPolicy(emailAddress, accountId, version,
                    permanentPolicyKey, true);
            if (newPolicy == null) {
                EasLog.e("setPolicy() is failed!");
            }
            ret = POST_PROCESS_RETRY;
        } else {
            if (!mPolicyCtrl.isActiveAdmin()) {
                EasLog.d("Policy is changed! Not activated phone administrator.");
                ret = POST_PROCESS_USER_ACTION;
            } else {
                EasPolicy newPolicy = setPolicy(emailAddress, accountId, version,
                        permanentPolicyKey, false);
                if (newPolicy == null) {
                    EasLog.e("setPolicy() is failed!");
                    return POST_PROCESS_FAIL;
                }
                PolicyComparator pc = new PolicyComparator(mContext, policy, mPolicyCtrl);
                pc.setCurrentPolicy(newPolicy);
                if (pc.isRestrictedPolicyAdded()) {
                    EasLog.d("Policy is changed! Restricted policy is added!");
                    ret = POST_PROCESS_USER_ACTION;
                } else {
                    setStrongPolicies(newPolicy.accountId);
                    provisionComplete(newPolicy.accountId, newPolicy.permanentPolicyKey);
                    ret = POST_PROCESS_RETRY;
                }
            }
        }

        return ret;
    }

    /**
     * MDM accounts always count as complete. A pending cached policy means not complete, and no
     * stored row means provisioning is not required. Otherwise the stored status decides.
     */
    public boolean isProvisionCompleted(long accountId) {
        boolean isCompleted = true;

        if (MdmPolicyAdapt.isMdmAccount(accountId)) {
            EasLog.d("account is mdm account. Policy is ignored.");
            return true;
        }

        String emailAddress = EasAccount.getEmailAddress((int) accountId);
        if (emailAddress == null) {
            EasLog.e("emailAddress is null!");
            return false;
        }

        if (mCachedPolicy.get(emailAddress) != null) {
            EasLog.d("EasPolicy is not null! Policy is not set to database!");
            return false;
        }

        EasPolicy policy = mDb.getPolicy((int) accountId);
        if (policy == null) {
            EasLog.d("policy is null! Provision is not required!");
            return true;
        }

        isCompleted = isProvisionCompleted(policy, accountId);

        return isCompleted;
    }

    /**
     * Requires an active device admin. Status 2 is complete and status 0 is not. For status 1 the
     * answer comes from UserAction, and when no action is needed provisioning is completed here,
     * moving the row to status 2.
     */
    private boolean isProvisionCompleted(EasPolicy policy, long accountId) {
        boolean isComplete = false;

        if (!mPolicyCtrl.isActiveAdmin()) {
            EasLog.e("Phone administrator should be activated!");
            return isComplete;
        }

        if (policy.status == 2) {
            EasLog.d("Provisioin is already completed!");
            isComplete = true;
            return isComplete;
        }

        if (policy.status == 0) {
            EasLog.d("Security policy is not updated to device!");
            return isComplete;
        }

        UserAction action = new UserAction(mContext, policy, mPolicyCtrl);
        isComplete = !action.isUserActionRequired();
        if (isComplete == false) {
            EasLog.e("User action is necessary!");
        } else {
            provisionComplete(policy.accountId, policy.permanentPolicyKey);
        }
        return isComplete;
    }

    public Cursor query(String table, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return mDb.query(table, projection, selection, selectionArgs, sortOrder);
    }

    /**
     * Compares the strongest policy of the other accounts with this account's stored policy. When
     * the comparator finds no restricted policy added, the row is marked status 1 without pushing
     * anything to the device. policyIds is null when this is the only account.
     */
    public boolean isSecurityUpdateRequired(long accountId) {
        long[] policyIds = getValidPolicyIDsExceptCurrentAccount(accountId);
        EasPolicy strongestPolicy = mDb.searchStrongProvisionData(policyIds);
        EasPolicy currentPolicy = mDb.getPolicy((int) accountId);

        PolicyComparator pc = new PolicyComparator(mContext, strongestPolicy, mPolicyCtrl);
        pc.setCurrentPolicy(currentPolicy);

        boolean isSecurityUpdateRequired = pc.isRestrictedPolicyAdded();

        if (!isSecurityUpdateRequired) {
            if (!mDb.updateStatusByAccountKey(accountId, 1)) {
                EasLog.e("updateStatus() is failed!");
            }
        }
        return isSecurityUpdateRequired;
    }

    public boolean setGrantToReadPrivateKey(String alias) {
        return mPolicyCtrl.setGrantToReadPrivateKey(alias);
    }

    /**
     * A null or empty email address counts as no cached policy.
     */
    private boolean isPolicyAvailableInCache(int accountId) {
        boolean isPolicyAvailable = false;
        String emailAddress = EasAccount.getEmailAddress(accountId);
        if (!TextUtils.isEmpty(emailAddress)
                && mCachedPolicy.containsKey(emailAddress)) {
            isPolicyAvailable = true;
        }
        EasLog.d("isPolicyAvailableInCache : isPolicyAvailable " + isPolicyAvailable);
        return isPolicyAvailable;
    }

    /**
     * Only start, complete and cancel provision requests count as provisioning.
     */
    private boolean isProvisionRequest(EasResponseInfo respInfo) {
        EASRequestCode requestCode = respInfo.getRequestCode();
        if (requestCode == EASRequestCode.EAS_REQ_START_PROVISION ||
                requestCode == EASRequestCode.EAS_REQ_PROVISION_COMPLETE ||
                requestCode == EASRequestCode.EAS_REQ_PROVISION_CANCEL) {
            return true;
        }
        return false;
    }
}
