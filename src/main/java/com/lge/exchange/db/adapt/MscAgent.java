/*
 * Singleton that queues operations for MscAdapt's authority through OpListAgent and applies them
 * per instance key. Its addOp override applies the list once it reaches 1000 operations.
 * deleteRecByList and executeList always report success without looking at the batch result.
 */
package com.lge.exchange.db.adapt;

import android.content.ContentProviderOperation;

import com.lge.exchange.db.adapt.email.MscAdapt;
import com.lge.exchange.log.EasLog;

import java.util.ArrayList;
import java.util.HashMap;

public class MscAgent extends OpListAgent {

    private final static String AUTHORITY = MscAdapt.AUTHORITY;
    private volatile static MscAgent sInstance = null;

    @Override
    protected String getAuthority() {
        return AUTHORITY;
    }

    public static MscAgent getInstance() {
        if (sInstance == null) {
            synchronized (MscAgent.class) {
                if (sInstance == null) {
                    sInstance = new MscAgent();
                }
            }
        }
        return sInstance;
    }

    private MscAgent() {

    }

    public boolean updateServerIdByList(int key, HashMap<Long, String> list) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

        for (Long msgId : list.keySet()) {
            String serverId = list.get(msgId);
            EasLog.d("Update serverId [MSC] : " + "msgId = " + msgId + ", serverId = " + serverId);
            ops.add(MscAdapt.getUpdateServerIdOp(msgId, list.get(msgId)));
        }

        return addOpList(key, ops);
    }

    public boolean deleteRecByList(int instanceId, ArrayList<Integer> list) {
        for (int msgId : list) {
            // Goes through the overriding addOp, so a long list is applied in chunks of 1000, and
            // executeList below applies the rest.
            addOp(instanceId, MscAdapt.convertToDeleteOp(msgId));
        }

        executeList(instanceId);
        return true;
    }

    public boolean executeList(int instanceId) {
        super.execute(instanceId);
        return true;
    }

    /**
     * Adds the operation and executes the list once it holds 1000 or more operations.
     */
    @Override
    protected int addOp(int key, ContentProviderOperation op) {
        // Returns 1 or -1 rather than the value from super.addOp, so callers cannot use the result
        // as a list position.
        int result = super.addOp(key, op);
        // E.g. with 999 ops pending, the next add yields 1000 and triggers the flush.
        if (result >= 1000) {
            EasLog.d("Execute - size = " + result);
            boolean res = executeList(key);

            if (!res) {
                return -1;
            }
        }

        return 1;
    }
}
