/*
 * Singleton that turns EasEmail objects into content-provider operations queued under a
 * caller-supplied key through OpListAgent, applies them, and reports per-message sync status.
 * insertEmailOp links each message to a conversation row: either one already stored, or one
 * inserted earlier in the same pending list and tracked in sConvIdMapToInsert. executeList applies
 * the list, clears that map and keeps the results. notifyEmail then scans those results for
 * inserted message URIs, so it has to follow executeList. sMailSyncStatus collects message ids,
 * with 2 for deleted and 1 for inserted, until notifyEmail posts and clears it.
 */
package com.lge.exchange.db.adapt;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.text.TextUtils;

import com.lge.android.emailcommon.service.EmailServiceStatus;
import com.lge.android.emailcommon.service.SyncMailStatus;
import com.lge.exchange.context.EasContext;
import com.lge.exchange.db.adapt.email.EasConversationId;
import com.lge.exchange.db.adapt.email.EasEmail;
import com.lge.exchange.db.adapt.email.EasMessage;
import com.lge.exchange.log.EasLog;

import java.util.ArrayList;
import java.util.HashMap;

public class EmailAgent extends OpListAgent {

    private final static String AUTHORITY = EasEmail.AUTHORITY;
    private volatile static EmailAgent sInstance = null;
    /**
     * Maps a conversation id to the position of its insert operation in the pending list; the
     * positions hold only until that list runs, which is why executeList clears the map.
     */
    private static HashMap<String, Integer> sConvIdMapToInsert = new HashMap<String, Integer>();
    public static HashMap<Long, Long> sMailSyncStatus = new HashMap<Long, Long>();

    private ContentProviderResult[] mResults = null;

    public static EmailAgent getInstance() {
        if (sInstance == null) {
            synchronized (EmailAgent.class) {
                if (sInstance == null) {
                    sInstance = new EmailAgent();
                }
            }
        }
        return sInstance;
    }

    @Override
    protected String getAuthority() {
        return AUTHORITY;
    }

    public boolean insertEmailOp(int key, EasEmail easEmail) {
        boolean ret = false;

        if (easEmail.message == null || easEmail.mailbox == null) {
            EasLog.e("message or mailbox is null");
            return ret;
        }

        // Outside a resync, a delete of any stored copy of the message is queued first. idx is
        // read after that, so those delete operations count toward the base index of the new ones.
        if (!easEmail.mailbox.isInResync()) {
            deleteEmail(key, easEmail.message.accountKey, easEmail.message.serverId, easEmail.mailbox.id);
        }

        int idx = getOpListSize(key);

        ArrayList<ContentProviderOperation> msgOps = null;

        if (easEmail.message != null && !TextUtils.isEmpty(easEmail.message.convId)) {
            // Three cases. A conversation already queued in this list is referenced by its op
            // position, with the back-reference flag true. One already stored is referenced by its
            // key, with the flag false. A new one gets its insert queued first.
            if (sConvIdMapToInsert.get(easEmail.message.convId) != null) {
                msgOps = easEmail.getAddOps(idx, sConvIdMapToInsert.get(easEmail.message.convId), true);
                if (msgOps == null) {
                    return ret;
                }
                ret = addOpList(key, msgOps);
            } else {

                int existConvId = EasConversationId.getConvIdKey(easEmail.message.convId);

                if (existConvId != -1) {
                    msgOps = easEmail.getAddOps(idx, existConvId, false);
                    if (msgOps == null) {
                        return ret;
                    }
                    ret = addOpList(key, msgOps);
                } else {
                    // The new conversation id is inserted first; the message refers to it by its op index
                    idx = addOp(key, EasConversationId.getInsertOp(easEmail.message.convId));
                    sConvIdMapToInsert.put(easEmail.message.convId, idx - 1);
                    msgOps = easEmail.getAddOps(idx, idx - 1, true);
                    if (msgOps == null) {
                        return ret;
                    }
                    ret = addOpList(key, msgOps);
                }
            }
        } else {
            // Without a conversation id, the message ops get -1 as their conversation reference.
            msgOps = easEmail.getAddOps(idx, -1, false);
            if (msgOps == null) {
                return ret;
            }
            ret = addOpList(key, msgOps);
        }
        return ret;
    }

    public boolean updateEmail(int key, EasEmail easEmail) {
        ArrayList<ContentProviderOperation> updateList = easEmail.getUpdateOps();
        boolean ret = false;

        if (updateList == null) {
            EasLog.e("Failed to generate updateOps");
        } else {
            ret = addOpList(key, updateList);
        }

        return ret;
    }

    public boolean updateServerIdByMap(int key, HashMap<Long, String> list) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

        for (Long msgId : list.keySet()) {
            String serverId = list.get(msgId);
            EasLog.d("Update serverId [MSG] : " + "msgId = " + msgId + ", serverId = " + serverId);
            ops.add(EasMessage.getUpdateServerIdOp(msgId.intValue(), serverId));
        }

        return addOpList(key, ops);
    }

    public boolean updateServerIdByList(int key, HashMap<Integer, String> list) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

        for (Integer msgId : list.keySet()) {
            ops.add(EasMessage.getUpdateServerIdOp(msgId, list.get(msgId)));
        }

        boolean ret = addOpList(key, ops);
        // The list is applied at once; the conversation positions refer to it, so they are dropped
        // first. False is returned when queuing or applying the list fails.
        sConvIdMapToInsert.clear();
        if (getOpListSize(key) > 0 && execute(key) == null) {
            ret = false;
        }

        return ret;
    }

    public boolean updateParentIdByList(int key, int accId, HashMap<String, Long> list) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        for (String srId : list.keySet()) {
            ops.add(EasMessage.getUpdateMailboxKeyOp(accId, srId, list.get(srId)));
        }
        return addOpList(key, ops);
    }

    public boolean deleteEmail(int key, int accountKey, String serverId, int parentId) {

        // A message found in the store (id not -1) is recorded with status 2 for the next
        // notifyEmail; the delete operations are queued even when the lookup gave -1.
        long msgId = EasEmail.getMessageId(accountKey, parentId, serverId);
        if(msgId != -1) {
            sMailSyncStatus.put(msgId, 2L);
        }

        ArrayList<ContentProviderOperation> deleteList =
                EasEmail.getDeleteOps(accountKey, msgId);
        return addOpList(key, deleteList);
    }

    public boolean executeList(int key) {
        boolean ret = true;
        // The conversation positions refer to the list being applied, so they are dropped before
        // it runs, even when there is nothing to run.
        sConvIdMapToInsert.clear();
        if (getOpListSize(key) > 0) {
            // A null result means failure. When the list is empty, mResults keeps the previous
            // run's value and true is returned.
            mResults = execute(key);
            if(mResults == null) {
                ret = false;
            }
        }
        return ret;
    }

    public void notifyEmail(int parentId) {
        String msgUri;

        if(mResults != null && mResults.length > 0) {

            for(int resultListIdx = 0; resultListIdx < mResults.length; resultListIdx++) {
                if(mResults[resultListIdx].uri != null) {
                    msgUri = mResults[resultListIdx].uri.toString();

                    // Only results whose URI lies under the message content URI count, e.g. .../17
                    // under that URI marks message 17 with 1; other inserts and update results are
                    // skipped.
                    if(msgUri.contains(EasMessage.CONTENT_URI.toString() + "/")) {
                        sMailSyncStatus.put(ContentUris.parseId(mResults[resultListIdx].uri), 1L);
                    }
                }
            }

            EasLog.d("Start indicator - mailboxId = " + parentId);
            for(long msgId : sMailSyncStatus.keySet()) {
                EasLog.d("Post to EmailCommon - (" + msgId + ", " + String.valueOf(sMailSyncStatus.get(msgId)) + ")");
            }

          EmailServiceStatus.syncMailStatus(new SyncMailStatus.Builder(EasContext.getContext(), parentId, 1).
                  setMessageIdsMap(sMailSyncStatus).setErrorDetail(-1).build());

          // Both the status map and the results are reset after posting, so a second call without
          // a new executeList only logs a warning.
          sMailSyncStatus.clear();
          mResults = null;
        } else {
            EasLog.w("mResults is null");
        }
    }
}
