/*
 * Runs once as a background thread to finish a resync for every mailbox that EasMailbox reports as
 * resyncing. For each mailbox id, switchMailboxId sends three content provider operations in one
 * applyBatch call, in list order: two built by EasEmail for that mailbox and one from the mailbox
 * that resets its resync status. Only when the batch returns results does run ask EasEmail to
 * refresh that mailbox's mail list.
 */
package com.lge.exchange.db.adapt.email;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import com.lge.android.emailcommon.provider.EmailContent;
import com.lge.exchange.context.EasContext;
import com.lge.exchange.log.EasLog;

import java.util.ArrayList;

public class PostProcForResync extends Thread {

    public static final String ThreadName = "PostProcForResync";
    
    @Override
    public void run() {
        ArrayList<Integer> mailboxIdList = EasMailbox
                .getResyncMailboxIdList();
        // A null or empty list ends the thread at once without touching the provider.
        if(mailboxIdList==null || mailboxIdList.isEmpty()){
            EasLog.e("There is no mailbox in Resync");
            return;
        }

        for (int mailboxId : mailboxIdList) {
            // A mailbox whose batch fails is only logged and skipped, so its mail list is not
            // refreshed.
            if (!switchMailboxId(new EasMailbox(mailboxId))) {
                EasLog.d("Failed to switch - MailboxId = " + mailboxId);
                continue;
            }
            EasLog.d("Succeeded to switch - MailboxId = " + mailboxId);
            EasEmail.refreshMailList(mailboxId);
        }
    }

    /**
     * Returns true only when applyBatch returned a non-empty result array. Every exception is
     * logged and caught here, which leaves ret null and the result false.
     */
    public static boolean switchMailboxId(EasMailbox temp_mailbox) {
        ContentProviderResult[] ret = null;
        boolean result = false;
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        ops.add(EasEmail.getDeleteByMailboxIdOp(temp_mailbox.id));
        ops.add(EasEmail.getRestoreMailboxIdOpForResync(temp_mailbox.id));
        ops.add(temp_mailbox.getResetResyncStatusOp());
        
        try {
            ret = EasContext.getContext().getContentResolver().applyBatch(
                    EmailContent.AUTHORITY, ops);
        } catch (RemoteException e) {
            EasLog.e(e.toString());
        } catch (OperationApplicationException e) {
            EasLog.e(e.toString());
        } catch (IllegalArgumentException e) {
            EasLog.e(e.toString());
        } catch (Exception e) {
            EasLog.e(e.toString());
        } finally {
            // The finally block runs after any catch, so the null check is what keeps a failed
            // batch from counting as success.
            if (ret != null && ret.length > 0) {
                int i = 0;
                for (ContentProviderResult cpr : ret) {
                    EasLog.d("idx = " + i + ", ret = " + cpr);
                    i++;
                }
                result = true;
            }
        }
        return result;
    }

}
