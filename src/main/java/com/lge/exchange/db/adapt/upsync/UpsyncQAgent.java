/*
 * Batches writes to the upsync queue per task on top of OpListAgent, and getAuthority binds it to
 * the upsync provider's authority. Callers add insert or delete operations under a taskId. The
 * addOp override applies the pending list once it reaches 1000 operations, and executeList applies
 * whatever remains.
 */
package com.lge.exchange.db.adapt.upsync;

import android.content.ContentProviderOperation;

import com.lge.exchange.db.adapt.OpListAgent;
import com.lge.exchange.log.EasLog;

import java.util.ArrayList;

public class UpsyncQAgent extends OpListAgent {

    private final static String AUTHORITY = UpsyncQAdapt.AUTHORITY;

    private static volatile UpsyncQAgent sInstance = null;

    private UpsyncQAgent() {
        super();
    }

    @Override
    protected String getAuthority() {
        return AUTHORITY;
    }

    public static UpsyncQAgent getInstance() {
        if (sInstance == null) {
            synchronized (UpsyncQAgent.class) {
                if (sInstance == null) {
                    sInstance = new UpsyncQAgent();
                }
            }
        }
        return sInstance;
    }

    public boolean addUpsyncItemToList(int taskId, UpsyncQAdapt.UpsyncData upsyncItem) {
        int result = addOp(taskId, UpsyncQAdapt.getInsertOp(upsyncItem));

        return result != -1;
    }

    /**
     * Queues one delete for each _id, such as the ids getUpsyncItems collected, then applies the
     * whole list at once. It returns true regardless of the outcome.
     */
    public boolean deleteRecByList(int taskId, ArrayList<Integer> upsyncList) {
        for (int id : upsyncList) {
            addOp(taskId, UpsyncQAdapt.convertToDeleteOp(id));
        }
        executeList(taskId);

        return true;
    }

    public boolean executeList(int taskId) {
        super.execute(taskId);
        return true;
    }

    @Override
    protected int addOp(int taskId, ContentProviderOperation op) {
        int size = super.addOp(taskId, op);

        // With 999 operations pending, the next add makes size 1000 and applies the list, which
        // keeps any single batch from growing past that size.
        if (size >= 1000) {
            EasLog.d("Execute - size = " + size);
            boolean ret = executeList(taskId);
            if (ret == false) {
                return -1;
            }
        }

        return 1;

    }
}
