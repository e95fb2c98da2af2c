/*
 * Queues message-deletion database operations per instanceId in the shared queue inherited from
 * OpListAgent and applies them as one batch to the MsgDelAdapt authority. One lazily created
 * instance serves all callers. Deletes go through the addOp override, which flushes a queue once
 * it reaches MAX_OP_NUM, and deleteRecByList then flushes whatever is left. Server-id updates are
 * only queued, and they run on the next executeList for the same instanceId.
 */
package com.lge.exchange.db.adapt;

import android.content.ContentProviderOperation;

import com.lge.exchange.db.adapt.email.MsgDelAdapt;
import com.lge.exchange.log.EasLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 
 * MsgDelAgent
 * 
 * DB agent for Msg Deletion.
 *
 */
public class MsgDelAgent extends OpListAgent {

    private static final String AUTHORITY = MsgDelAdapt.AUTHORITY;

    /**
     * volatile lets the unlocked first check in getInstance see a fully built instance once
     * another thread has published it.
     */
    private static volatile MsgDelAgent sInstance = null;

    private MsgDelAgent() {
    }

    @Override
    protected String getAuthority() {
        return AUTHORITY;
    }

    /**
     * 
     * getInstance
     * 
     * getting instance.
     *
     * @return
     */
    public static MsgDelAgent getInstance() {

        if (sInstance == null) {
            synchronized (MsgDelAgent.class) {
                // double-locking
                if (sInstance == null) {
                    sInstance = new MsgDelAgent();
                }
            }
        }
        return sInstance;
    }

    /**
     * 
     * updateServerIdByList
     * 
     * update Server ID by List.
     *
     * @param instanceId
     * @param msgIdList
     * @return
     */
    public boolean updateServerIdByList(int instanceId, HashMap<Long, String> msgIdList) {

        ArrayList<ContentProviderOperation> list = new ArrayList<ContentProviderOperation>();
        // Keys come in HashMap order, which is unspecified, so the queued updates have no set
        // order between messages. addOpList appends them without the MAX_OP_NUM check, so a large
        // map lands in the queue as one block.
        Iterator<?> msgIter = msgIdList.keySet().iterator();
        while (msgIter.hasNext()) {
            Long msgId = (Long)msgIter.next();
            String newServerId = msgIdList.get(msgId);
            EasLog.d("Update serverId [DEL] : msgId = " + msgId + ", serverId = " + newServerId);

            list.add(MsgDelAdapt.getUpdateServerIdOp(msgId.longValue(), newServerId));
        }
        return addOpList(instanceId, list);
    }

    /**
     * 
     * deleteRecByList
     * 
     * Deleting records of given list.
     *
     * @param instanceId
     * @param dbIdList
     * @return
     */
    public boolean deleteRecByList(int instanceId, ArrayList<Integer> dbIdList) {

        Iterator<Integer> iter = dbIdList.iterator();
        while (iter.hasNext()) {
            int dbId = iter.next();
            addOp(instanceId, MsgDelAdapt.convertToDeleteOp(dbId));
        }
        // Flushes whatever the addOp calls left below the limit. With an empty dbIdList and
        // nothing queued before, execute only logs and returns null.
        executeList(instanceId);
        return true;
    }

    /**
     * 
     * executeList
     * 
     * Execute operation list.
     *
     * @param instanceId
     * @return
     */
    public boolean executeList(int instanceId) {
        // The result of execute is dropped, so this returns true even when the batch failed or
        // there was nothing to run.
        super.execute(instanceId);
        return true;
    }

    /**
     *  This method checks a limit of operation count and execute them.
     *  @see com.lge.exchange.db.adapt.OpListAgent#addOp(int, android.content.ContentProviderOperation)
     */
    protected int addOp(int instanceId, ContentProviderOperation op) {
        int size = super.addOp(instanceId, op);

        if (size >= MAX_OP_NUM) {
            EasLog.d("Execute - size = " + size);
            boolean ret = executeList(instanceId);
            if (ret == false) {
                return -1;
            }
        }
        return 1;
    }
}
