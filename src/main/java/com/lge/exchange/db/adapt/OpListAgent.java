/*
 * Collects ContentProviderOperation lists per integer instanceId and applies a whole list in one
 * applyBatch call against the authority a subclass supplies. The map is static, so every subclass
 * reads and writes the same queues. Callers append with addOp or addOpList, which create the list
 * on first use. They then call execute, which sends the list and always drops it afterwards,
 * whether or not the batch succeeded.
 */
package com.lge.exchange.db.adapt;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.OperationApplicationException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SqliteWrapper;
import android.os.RemoteException;
import android.util.SparseArray;

import com.lge.exchange.context.EasContext;
import com.lge.exchange.log.EasLog;

import java.util.ArrayList;

/**
 * 
 * OpListAgent
 * 
 * DB operation by applyBatch method.
 */
public abstract class OpListAgent {

    /**
     * Keyed by instanceId. An entry exists only between the first append and the next execute for
     * that id.
     */
    protected static SparseArray<ArrayList<ContentProviderOperation>> sOpListMap =
        new SparseArray<ArrayList<ContentProviderOperation>>();

    /**
     * Flush threshold that the subclasses' addOp overrides compare with the current queue size.
     */
    protected static final int MAX_OP_NUM = 1000;

    protected static final long serialVersionUID = 9188528296138914965L;

    /**
     * 
     * getAuthority
     * 
     * Get Authority by child class.
     *
     * @return
     */
    protected abstract String getAuthority();

    /**
     * 
     * addOp
     * 
     * Adding Operation.
     *
     * @param instanceId
     * @param op
     * @return
     */
    protected int addOp(int instanceId, ContentProviderOperation op) {

        ArrayList<ContentProviderOperation> list = sOpListMap.get(instanceId);

        if (list == null) {
            list = new ArrayList<ContentProviderOperation>();
            sOpListMap.put(instanceId, list);
        }
        // Returns the new list length so callers can test it against MAX_OP_NUM; for example, the
        // third op queued for an id returns 3.
        boolean ret = list.add(op);

        if (ret == true) {
            return list.size();
        }
        return -1;
    }

    /**
     * 
     * addOpList
     * 
     * Adding Operation Item.
     *
     * @param instanceId
     * @param newOpList
     * @return
     */
    protected boolean addOpList(int instanceId, ArrayList<ContentProviderOperation> newOpList) {

        ArrayList<ContentProviderOperation> oldOpList = sOpListMap.get(instanceId);

        if (oldOpList == null) {
            oldOpList = new ArrayList<ContentProviderOperation>();
            sOpListMap.put(instanceId, oldOpList);
        }
        // An empty newOpList still creates the entry, so a later execute sends an empty batch
        // rather than returning null.
        return oldOpList.addAll(newOpList);
    }

    /**
     * 
     * getOpList
     * 
     * Gettting Operation Item.
     *
     * @param instanceId
     * @return
     */
    protected ArrayList<ContentProviderOperation> getOpList(int instanceId) {
        return sOpListMap.get(instanceId);
    }

    /**
     * 
     * getOpListSize
     * 
     * Getting Operation List Size.
     *
     * @param instanceId
     * @return
     */
    protected int getOpListSize(int instanceId) {
        ArrayList<ContentProviderOperation> list = sOpListMap.get(instanceId);
        if (list == null) {
            return 0;
        } else {
            return list.size();
        }

    }

    /**
     * 
     * execute
     * 
     * Execute operation list.
     *
     * @param instanceId
     * @return
     */
    protected ContentProviderResult[] execute(int instanceId) {
        ContentProviderResult[] result = null;

        // A missing entry means nothing was queued since the last execute, so null is returned
        // without calling the provider.
        ArrayList<ContentProviderOperation> list = sOpListMap.get(instanceId);
        if (list == null) {
            EasLog.d("There is no item to execute");
            return null;
        }
        EasLog.d("Operation count = " + list.size());
        // Every failure is logged and swallowed, leaving result null. SQLite errors go to
        // SqliteWrapper.checkSQLiteException instead of the log.
        try {
            result = EasContext.getContext().getContentResolver().applyBatch(getAuthority(), list);
        } catch (RemoteException e) {
            EasLog.e("RemoteException ", e);
        } catch (OperationApplicationException e) {
            EasLog.e("OperationApplicationException ", e);
        } catch (IllegalArgumentException e) {
            EasLog.e("IllegalArgumentException ", e);
        } catch (SQLiteException e) {
            SqliteWrapper.checkSQLiteException(EasContext.getContext(), e);
        } catch (Exception e) {
            EasLog.e("Exception ", e);
        } finally {
            // Runs on success and on failure, so failed operations are not retried, and the next
            // addOp for this id starts a new list.
            list.clear();
            sOpListMap.remove(instanceId);
        }
        EasLog.d("End");
        return result;
    }
}
