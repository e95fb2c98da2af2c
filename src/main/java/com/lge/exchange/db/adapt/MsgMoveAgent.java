/*
 * Queues message-move records in the per-instanceId queue from OpListAgent and applies them as one
 * batch to the MsgMoveAdapt authority, through one lazily created instance. Inserts, status
 * updates, deletes and server-id updates only append operations. The addOp override flushes a
 * queue when it reaches MAX_OP_NUM; otherwise nothing reaches the provider until executeList is
 * called for that instanceId. The queue map is static and keyed by instanceId alone, so operations
 * queued here and by MsgDelAgent under the same id share one list.
 */
package com.lge.exchange.db.adapt;

import android.content.ContentProviderOperation;
import android.content.ContentValues;

import com.lge.exchange.db.adapt.email.MsgMoveAdapt;
import com.lge.exchange.log.EasLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 
 * MsgMoveAgent
 * 
 * DB agent for Msg Move.
 *
 */
public class MsgMoveAgent extends OpListAgent {

    private static final String AUTHORITY = MsgMoveAdapt.AUTHORITY;

    /**
     * volatile lets the unlocked null check in getInstance see a fully constructed instance.
     */
    private static volatile MsgMoveAgent sInstance = null;

    private MsgMoveAgent() {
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
    public static MsgMoveAgent getInstance() {

        if (sInstance == null) {
            synchronized (MsgMoveAgent.class) {
                // double-locking
                if (sInstance == null) {
                    sInstance = new MsgMoveAgent();
                }
            }
        }
        return sInstance;
    }

    /**
     * 
     * insertMoveRec
     * 
     * Inserting Move Record.
     *
     * @param instanceId
     * @param moveRec
     * @return
     */
    public boolean insertMoveRec(int instanceId, MsgMoveAdapt moveRec) {
        // The list from generateAddOp is appended as a whole through addOpList, which skips the
        // MAX_OP_NUM flush check.
        return addOpList(instanceId, moveRec.generateAddOp());
    }

    /**
     * 
     * updateStatusByDbIdList
     * 
     * update column  "status" by DB ID List.
     *
     * @param instanceId
     * @param dbIdList
     * @param status
     * @return
     */
    public boolean updateStatusByDbIdList(int instanceId, ArrayList<Integer> dbIdList, int status) {

        // Built once and handed to every update op in the loop, so each op sets only the status
        // column.
        ContentValues cv = new ContentValues();
        cv.put("status", status);

        Iterator<Integer> iter = dbIdList.iterator();
        while (iter.hasNext()) {
            int dbId = iter.next();
            addOp(instanceId, MsgMoveAdapt.convertToUpdateOp(dbId, cv));
        }
        return true;
    }

    /**
     * 
     * updateStatusByServerIdList
     * 
     * update column status for Server ID List.
     *
     * @param instanceId
     * @param accountId
     * @param serverIdList
     * @param status
     * @return
     */
    public boolean updateStatusByServerIdList(int instanceId, int accountId, ArrayList<String> serverIdList, int status) {

        ContentValues cv = new ContentValues();
        cv.put("status", status);

        // Each server id becomes its own update op. If the queue reaches MAX_OP_NUM mid-loop, the
        // ops so far run at once and the rest start a new queue.
        Iterator<String> iter = serverIdList.iterator();
        while (iter.hasNext()) {
            String serverId = iter.next();
            addOp(instanceId, MsgMoveAdapt.convertToUpdateOp(serverId, cv));
        }
        return true;
    }

    /**
     * 
     * deleteRecByList
     * 
     * Deleting Records of given List Items.
     *
     * @param instanceId
     * @param dbIdList
     * @return
     */
    public boolean deleteRecByList(int instanceId, ArrayList<Integer> dbIdList) {

        // After the loop the deletes stay queued unless the limit was reached. Unlike
        // MsgDelAgent.deleteRecByList, this method does not flush the remainder.
        Iterator<Integer> iter = dbIdList.iterator();
        while (iter.hasNext()) {
            int dbId = iter.next();
            addOp(instanceId, MsgMoveAdapt.convertToDeleteOp(dbId));
        }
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
        // Always returns true; the ContentProviderResult array or null from execute is discarded.
        super.execute(instanceId);
        return true;
    }

    /**
     * 
     * updateServerIdByList
     *
     * @param instanceId
     * @param msgIdList
     * @return
     */
    public boolean updateServerIdByList(int instanceId, HashMap<Long, String> msgIdList) {

        ArrayList<ContentProviderOperation> list = new ArrayList<ContentProviderOperation>();
        // Key order follows the HashMap and is unspecified. addOpList queues these updates without
        // the limit check.
        Iterator<?> msgIter = msgIdList.keySet().iterator();
        while (msgIter.hasNext()) {
            Long msgId = (Long)msgIter.next();
            String newServerId = msgIdList.get(msgId);
            EasLog.d("Update serverId [MOVE] : msgId = " + msgId + ", serverId = " + newServerId);

            list.add(MsgMoveAdapt.getUpdateServerIdOp(msgId.longValue(), newServerId));
        }
        return addOpList(instanceId, list);
    }

    /** 
     *  This method checks a limit of operation count and execute them.
     *  @see com.lge.exchange.db.adapt.OpListAgent#addOp(int, android.content.ContentProviderOperation)
     */
    protected int addOp(int instanceId, ContentProviderOperation op) {
        int size = super.addOp(instanceId, op);

        // Example: with 999 ops queued, the next add makes size 1000 and triggers executeList.
        // That removes the queue, so the following add starts a fresh list at size 1. Either way
        // the method returns 1, not the queue size.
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
