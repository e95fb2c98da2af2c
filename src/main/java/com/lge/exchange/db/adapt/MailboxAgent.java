/*
 * Singleton that queues mailbox inserts during a folder sync and keeps parent links right across
 * batches. insertMailboxByList records each mailbox in static state keyed by server id. sOpIdxMap
 * holds its op position in the current batch, sServerIdList holds insert order, and sMailboxMap
 * holds the objects. executeList applies the batch, copies new row ids back onto the mailbox
 * objects for intermediate batches, and resets the per-batch state. The final call, with
 * isLastBulk, clears the map and fills child and sibling links through MailBoxUtil.
 */
package com.lge.exchange.db.adapt;

import android.content.ContentProviderResult;
import android.content.ContentUris;

import com.lge.exchange.db.adapt.content.EasMailboxContent;
import com.lge.exchange.db.adapt.email.EasMailbox;
import com.lge.exchange.db.adapt.util.MailBoxUtil;
import com.lge.exchange.log.EasLog;

import java.util.ArrayList;
import java.util.HashMap;

public class MailboxAgent extends OpListAgent {

    private final static String AUTHORITY = EasMailboxContent.AUTHORITY;
    private volatile static MailboxAgent sInstance = null;

    private static HashMap<String, EasMailbox> sMailboxMap = new HashMap<String, EasMailbox>();
    private static ArrayList<String> sServerIdList = new ArrayList<String>();
    private static HashMap<String, Integer> sOpIdxMap = new HashMap<String, Integer>();
    private static int sOpCnt = 0;

    private MailboxAgent() {
    }

    @Override
    protected String getAuthority() {
        return AUTHORITY;
    }

    public static MailboxAgent getInstance() {
        if (sInstance == null) {
            synchronized (MailboxAgent.class) {
                if (sInstance == null) {
                    sInstance = new MailboxAgent();
                }
            }
        }
        return sInstance;
    }

    public boolean executeList(int accountKey, int instanceId, boolean isLastBulk) {
        boolean res = false;

        EasLog.d("Start - List size = " + sOpCnt);

        int idx = 0;
        EasMailbox tempMailbox = null;

        ContentProviderResult[] resultList = super.execute(instanceId);

        if(isLastBulk) {
            sMailboxMap.clear();

            MailBoxUtil mailBoxUtil = new MailBoxUtil(accountKey);
            mailBoxUtil.fillChildNSibling();
        } else {
            if(resultList != null) {
                // Results come back in insertion order, matching sServerIdList
                for(ContentProviderResult result : resultList) {
                    // Relies on every op in the instance's list being a mailbox insert added by
                    // insertMailboxByList, so the nth result belongs to the nth server id. The ids
                    // let children in later batches point at their parent by real id.
                    tempMailbox = sMailboxMap.get(sServerIdList.get(idx++));
                    tempMailbox.id = (int)ContentUris.parseId(result.uri);
                }
            }
        }

        sOpCnt = 0;
        sOpIdxMap.clear();
        sServerIdList.clear();

        if(resultList != null) {
            res= true;
        }

        return res;
    }

    public boolean insertMailboxByList(int instanceId, EasMailbox mailbox) {
        EasLog.d("Start - instanceId = " + instanceId);

        mailbox.parentMailbox = sMailboxMap.get(mailbox.parentServerId);
        if(mailbox.parentMailbox == null) {
            // A parent not seen yet gets a placeholder mailbox, so later lookups by its server id
            // return this same object.
            mailbox.parentMailbox = new EasMailbox(mailbox.accountKey, mailbox.parentServerId);
            sMailboxMap.put(mailbox.parentMailbox.serverId, mailbox.parentMailbox);
        }

        Integer parentIdx = sOpIdxMap.get(mailbox.parentServerId);

        // A parent queued in this batch is referenced by its op position; otherwise its stored id
        // is used when validMailbox is set, else -1. E.g. a parent queued as the third op is
        // passed as position 2 with the back-reference flag true.
        if(parentIdx == null) {
            this.addOp(instanceId,
                mailbox.getInsertOp(false,
                (mailbox.parentMailbox.validMailbox == true ? mailbox.parentMailbox.id : -1)));
        } else {
            this.addOp(instanceId, mailbox.getInsertOp(true, parentIdx.intValue()));
        }

        sServerIdList.add(mailbox.serverId);
        sOpIdxMap.put(mailbox.serverId, sOpCnt);
        sMailboxMap.put(mailbox.serverId, mailbox);
        sOpCnt++;
        // The batch is flushed on the 1001st queued mailbox; sOpCnt then restarts at 0, so
        // positions match the new list.
        if(sOpCnt > 1000) {
            this.executeList(mailbox.accountKey, instanceId, false);
        }

        return true;
    }
}
