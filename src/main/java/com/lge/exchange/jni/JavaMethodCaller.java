/*
 * Exposes one object whose methods wrap the account, mailbox, email, attachment, contact,
 * calendar, task, HTTP, timer, security-policy, upsync and session helpers, so a caller on the
 * other side of the jni interface can reach them by flat, primitive-friendly calls. Almost every
 * method has the same shape: it seeds a default result, calls one helper inside a try block, logs
 * any exception through EasLog and returns the default. No exception crosses back to the caller.
 * Contact and calendar calls first check that the matching content provider is available. Upsync
 * calls hand out queued items by index and record results, and HTTP and download callbacks are
 * forwarded to HttpAdapt and CommonAdapt.
 */
package com.lge.exchange.jni;

import android.content.ContentValues;
import android.net.Uri;
import android.os.SystemProperties;
import android.text.TextUtils;

import com.lge.exchange.context.EasContext;
import com.lge.exchange.controller.UpsyncManager;
import com.lge.exchange.data.CalendarSyncData;
import com.lge.exchange.data.ContactSyncData;
import com.lge.exchange.data.DeviceInfo;
import com.lge.exchange.data.TaskSyncData;
import com.lge.exchange.db.adapt.EmailAgent;
import com.lge.exchange.db.adapt.MailboxAgent;
import com.lge.exchange.db.adapt.calendar.CalendarAdapt;
import com.lge.exchange.db.adapt.contacts.ContactAdapt;
import com.lge.exchange.db.adapt.content.CPAvailableContent;
import com.lge.exchange.db.adapt.content.TaskFolder;
import com.lge.exchange.db.adapt.email.EasAccount;
import com.lge.exchange.db.adapt.email.EasAttachment;
import com.lge.exchange.db.adapt.email.EasEmail;
import com.lge.exchange.db.adapt.email.EasHostAuth;
import com.lge.exchange.db.adapt.email.EasIrmMessage;
import com.lge.exchange.db.adapt.email.EasMailbox;
import com.lge.exchange.db.adapt.email.EasMessage;
import com.lge.exchange.db.adapt.email.MsgMoveAdapt;
import com.lge.exchange.db.adapt.email.NicknameCacheAdapt;
import com.lge.exchange.db.adapt.email.PostProcForResync;
import com.lge.exchange.db.adapt.session.EasSessionAdapt;
import com.lge.exchange.db.adapt.tasks.TaskAdapt;
import com.lge.exchange.db.adapt.upsync.UpsyncQAdapt;
import com.lge.exchange.db.adapt.util.CPAvailable;
import com.lge.exchange.hidden.EasHiddenMenu;
import com.lge.exchange.http.CookiesUtil;
import com.lge.exchange.log.EasLog;
import com.lge.exchange.permission.PermissionManager;
import com.lge.exchange.provision.EasProvisionData;
import com.lge.exchange.provision.SecurityPolicy;
import com.lge.exchange.service.TimerUtil;
import com.lge.exchange.settings.UiSettings;
import com.lge.exchange.settings.UiSettingsAgent;
import com.lge.exchange.util.Util;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.commons.io.IOUtils;

/**
 * Implements IJavaMethodCaller as a process-wide singleton. Callers get it only through
 * getInstance, because the constructor is private. The failure defaults differ from method to
 * method: false, 0, -1, 3 or null. A caller must compare against the default of the method it
 * called to spot a failure.
 */
public class JavaMethodCaller implements IJavaMethodCaller{
    /**
     * Volatile, so the double-checked locking in getInstance never hands another thread a
     * reference to a half-built instance.
     */
    private static volatile JavaMethodCaller sInstance = null;
    /**
     * These helper singletons are fetched once in the constructor and reused. The HTTP, common,
     * security-policy, contact, calendar and task calls below go through them and never look the
     * helpers up again.
     */
    private CommonAdapt mCommon = null;
    private SecurityPolicy mSp = null;
    private HttpAdapt mHTTP = null;
    private ContactAdapt mContactDB = null;
    private CalendarAdapt mCalendarDB = null;
    private TaskAdapt mTaskDB = null;

    /**
     * Lazy, thread-safe creation. The unsynchronized null check keeps later calls lock-free. The
     * second check inside the lock stops two racing threads from both building an instance and
     * both starting the resync thread.
     */
    public static JavaMethodCaller getInstance() {
        if (sInstance == null) {
            synchronized (JavaMethodCaller.class) {
                if (sInstance == null) {
                    sInstance = new JavaMethodCaller();
                    // Starts the PostProcForResync worker only when the singleton is first
                    // created, so at most one such thread is launched per process by this class.
                    // The thread is named so it can be found in thread dumps and logs.
                    Thread postProc = new PostProcForResync();
                    postProc.setName("PostProcForResync");
                    postProc.start();
                }
            }
        }
        return sInstance;
    }

    /**
     * Fetches each helper through its own getInstance. Creating this object therefore also
     * initializes those singletons if nothing else has done so yet.
     */
    private JavaMethodCaller() {
        this.mCommon = CommonAdapt.getInstance();
        this.mSp = SecurityPolicy.getInstance();
        this.mHTTP = HttpAdapt.getInstance();
        this.mContactDB = ContactAdapt.getInstance();
        this.mCalendarDB = CalendarAdapt.getInstance();
        this.mTaskDB = TaskAdapt.getInstance();
    }
    
    
     
     //////////////////////////////////////////////////////////////
     ////////////   Start for EasAccount   ////////////////////////
     //////////////////////////////////////////////////////////////


    @Override
    public int getAccNum() {
        // Stays 0 when the lookup throws, so a failure looks the same as an empty account list.
        int numOfAccounts = 0;
        try {
            numOfAccounts = EasAccount.getAccNum();
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }
        return numOfAccounts;
    }

    @Override
    public boolean getAccIds(int[] ids) {
        boolean bRet = false;
        try {
            // The caller's array goes to EasAccount.getAccIds unchanged. A false result covers
            // both a lookup that reports failure and one that throws.
            bRet = EasAccount.getAccIds(ids);
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }
        return bRet;
    }

    @Override
    public boolean updateAccount(int mAccountKey, ContentValues cv) {
        boolean bRet = false;
        try {
            bRet = EasAccount.updateAccount(mAccountKey, cv);
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }
        return bRet;
    }

    @Override
    public EasAccount getAccount(int accountId) {
        EasAccount account = null;
        try {
            // The lookup happens in the EasAccount constructor. If it throws, null comes back, so
            // callers must null-check before using the account.
            account = new EasAccount(accountId);
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }
        return account;
    }

    //////////////////////////////////////////////////////////////
    ////////////   Start for EasHostAuth   ////////////////////////
     //////////////////////////////////////////////////////////////

    @Override
    public EasHostAuth getHostAuth(int accountId) {
        EasHostAuth hostAuth = null;
        try {
            // As with getAccount, a constructor failure becomes a null return rather than an
            // exception.
            hostAuth = new EasHostAuth(accountId);
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }
        return hostAuth;
    }

    @Override
    public boolean updateHostAuth(int mAccountKey, ContentValues cv) {
        boolean bRet = false;
        try {
            // The ContentValues are forwarded without inspection. Which columns change is decided
            // entirely by EasHostAuth.updateHostAuth.
            bRet = EasHostAuth.updateHostAuth(mAccountKey, cv);
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }
        return bRet;
    }

    //////////////////////////////////////////////////////////////
    ////////////  Start for EasMailbox   ////////////////////////
     //////////////////////////////////////////////////////////////

    @Override
    public boolean insertMailbox(int oplistId, EasMailbox mailbox, boolean isAccountSetup) {
        boolean bRet = false;
        try {
            // During account setup the mailbox is handed to MailboxAgent.insertMailboxByList under
            // oplistId, and executeMailboxOpList later runs executeList for that same id. Outside
            // setup the mailbox inserts itself directly, and oplistId is not used.
            if (isAccountSetup) {
                bRet = MailboxAgent.getInstance().insertMailboxByList(oplistId, mailbox);
            } else {
                bRet = mailbox.insertMailbox();
            }
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }
        return bRet;
    }

    @Override
    public boolean updateMailbox(int accountId, int mailboxId, String box_name,
            ContentValues cv) {
        boolean bRet = false;
        try {
            bRet = EasMailbox.updateMailbox(accountId, mailboxId, box_name, cv);
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }
        return bRet;
    }

    @Override
    public boolean deleteMailbox(int accountId, int mailboxId, String box_name) {
        boolean bRet = false;
        try {
            bRet = EasMailbox.deleteMailbox(accountId, mailboxId, box_name);
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }
        return bRet;
    }

    @Override
    public boolean executeMailboxOpList(int accountId, int oplistId) {
        boolean bRet = false;
        try {
            // Runs the list built by insertMailbox while isAccountSetup is true. The true flag is
            // passed to executeList as given.
            bRet = MailboxAgent.getInstance().executeList(accountId, oplistId, true);
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }
        return bRet;
    }
    
    @Override
    public int getMailboxNum(int accountId) {
        int numOfMailbox = 0;
        try {
            // Returns 0 both for an account with no mailboxes and for a failed count.
            numOfMailbox = EasMailbox.getMailboxNum(accountId);
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }
        return numOfMailbox;
    }

    @Override
    public EasMailbox createMailbox() {
        EasMailbox mailbox = null;
        try {
            // Builds an empty EasMailbox for the caller to fill before passing it to
            // insertMailbox.
            mailbox = new EasMailbox();
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }
        return mailbox;
    }

    @Override
    public EasMailbox getMailbox(int accountId, String mailboxServerId) {
        EasMailbox mailbox = null;
        try {
            // Looks the mailbox up by account and server id in its constructor. The result can
            // still be non-null but not valid, so callers check validMailbox as the methods below
            // do.
            mailbox = new EasMailbox(accountId, mailboxServerId);
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }
        return mailbox;
    }

    @Override
    public int deleteAllMailbox(int accountId) {
        int returnValue = 0;
        try {
            // The count comes from EasMailbox.deleteAllMailbox. 0 means either nothing matched or
            // the call threw.
            returnValue = EasMailbox.deleteAllMailbox(accountId);
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }
        return returnValue;
    }

    @Override
    public boolean updateSyncKey(int accountId, String box_name, String sync_key) {
        boolean bRet = false;
        try {
            // The mailbox is matched by account and box name, not by numeric id.
            bRet = EasMailbox.updateSyncKey(accountId, box_name, sync_key);
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }
        return bRet;
    }

    @Override
    public boolean enableResyncStatus(int accountId, String mailboxServerId) {
        boolean bRet = false;
        try {
            // An invalid mailbox returns false at once without touching any resync state.
            EasMailbox mailbox = new EasMailbox(accountId, mailboxServerId);
            if (!mailbox.validMailbox) return false;
            // If the mailbox is already in resync when this is called again, its id is first
            // switched through PostProcForResync before resync is re-enabled. This order makes the
            // switch happen before the mailbox is marked again.
            if (mailbox.isInResync()) {
                EasLog.d("SyncKey mismatch occurs in Resync session");
                PostProcForResync.switchMailboxId(mailbox);
            }
            bRet = mailbox.enableResyncStatus();
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }
        return bRet;
    }

    @Override
    public boolean updateSyncTime(int accountId, String box_name) {
        boolean bRet = false;
        try {
            // Matched by account and box name, like updateSyncKey.
            bRet = EasMailbox.updateSyncTime(accountId, box_name);
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }
        return bRet;
    }

    //////////////////////////////////////////////////////////////
    ////////////  Start for NicknameCache   ////////////////////////
    //////////////////////////////////////////////////////////////

    @Override
    public boolean setRIFolerSyncable(int accountId) {
        boolean bRet = false;
        try {
            // Unlike the other calls in this block, which go through NicknameCacheAdapt, this one
            // is handled by EasMailbox.
            bRet = EasMailbox.setRIFolerSyncable(accountId);
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }
        return bRet;
    }
    
    @Override
    public boolean emptyRIFolder(int accountId) {
        boolean bRet = false;
        try {
            // Empties the folder for the whole account through NicknameCacheAdapt.
            bRet = NicknameCacheAdapt.emptyRIFolder(accountId);
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }
        return bRet;
    }

    @Override
    public boolean addNicknameCache(NicknameCacheAdapt.NicknameCache nickName) {
        boolean bRet = false;
        try {
            // The cache entry carries its own keys, so no account or server id is passed
            // separately here.
            bRet = NicknameCacheAdapt.addNicknameCache(nickName);
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }
        return bRet;
    }

    @Override
    public boolean deleteNicknameCache(int accountId, String serverId) {
        boolean bRet = false;
        try {
            bRet = NicknameCacheAdapt.deleteNicknameCache(accountId, serverId);
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }
        return bRet;
    }

    @Override
    public boolean updateNicknameCache(int accountId, String serverId,
            NicknameCacheAdapt.NicknameCache nickName) {
        boolean bRet = false;
        try {
            // The entry to change is found by accountId and serverId. Its new contents come from
            // nickName.
            bRet = NicknameCacheAdapt.updateNicknameCache(accountId, serverId, nickName);
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }
        return bRet;
    }

    @Override
    public NicknameCacheAdapt.NicknameCache getNicknameCache(int accountId, String serverId) {
        NicknameCacheAdapt.NicknameCache nickname = null;
        try {
            // Null means either no entry or a failed lookup.
            nickname = NicknameCacheAdapt.getNicknameCache(accountId, serverId);
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }
        return nickname;
    }
    

    @Override
    public String[] getServerIdListBySyncEnable(int accountId) {
        String[] serverIdList = null;
        try {
            // May return null on failure, so callers must null-check the array before reading its
            // length.
            serverIdList = EasMailbox.getServerIdListBySyncEnable(accountId);
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }
        return serverIdList;
    }
    
    @Override
    public String[] getServerIdListByType(int accountId, int sync_enabled) {
        String[] serverIdList = null;
        try {
            // The sync_enabled value is forwarded as the second argument of getServerIdListByType
            // without being checked.
            serverIdList = EasMailbox.getServerIdListByType(accountId, sync_enabled);
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }
        return serverIdList;
    }

    @Override
    public String getServerIdByMailBoxId(int mailboxId) {
        String serverId = null;
        try {
            // Null if the id has no mailbox or the lookup throws.
            serverId = EasMailbox.getServerId(mailboxId);
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }
        return serverId;
    }

    @Override
    public int getMailboxIdByServerId(int accountId, String serverId) {
        int mailboxId = 0;
        try {
            // Returns 0 on failure. Callers should not treat 0 as a real mailbox key.
            mailboxId = EasMailbox.getMailboxKey(accountId, serverId);
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }
        return mailboxId;
    }

    @Override
    public int getMailboxTypeByServerId(int accountId, String serverId) {
        int mailboxId = 0;
        try {
            // Returns 0 on failure, the same value an actual type of 0 would give.
            mailboxId = EasMailbox.getTypeByServerId(accountId, serverId);
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }
        return mailboxId;
    }

    //////////////////////////////////////////////////////////////
    ////////////  Start for EasEmail   ////////////////////////
    //////////////////////////////////////////////////////////////

    @Override
    public boolean insertEmailOp(int accId, EasEmail email) {
        boolean bRet = false;
        try {
            // The op variants go through EmailAgent, and excuteEmailOpList later calls executeList
            // for the account. The plain insertEmail and updateEmail below act on the EasEmail
            // object directly.
            bRet = EmailAgent.getInstance().insertEmailOp(accId, email);
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }
        return bRet;
    }
      
    @Override
    public boolean insertEmail(int instanceId, EasEmail email) {
        boolean bRet = false;
        try {
            // The email inserts itself. instanceId is not read.
            bRet = email.insertEmail();
        } catch (Exception e) {
            EasLog.e("Exception : ", e);            
        }
        return bRet;
    }

    @Override
    public boolean updateEmail(int accId,  EasEmail email) {        
        boolean bRet = false;
        try {
            // The email updates itself. accId is not read.
            bRet = email.updateEmail();
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }
        return bRet;
    }
    
    @Override
    public boolean updateEmailOp(int accId,  EasEmail email) {
        boolean bRet = false;
        try {
            // Goes through EmailAgent.updateEmail with the account, matching the insertEmailOp
            // path.
            bRet = EmailAgent.getInstance().updateEmail(accId, email);
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }
        return bRet;
    }
    
    @Override
    public boolean deleteEmail(int accId, int msgId, String needSync, String boxServerId) {
        boolean bRet = false;
        try {
            // Resolves a mailbox key with EasMailbox.getMailboxKey from msgId and boxServerId,
            // then deletes through EmailAgent with that key. needSync is passed through as a
            // string.
            int mailboxId = EasMailbox.getMailboxKey(msgId, boxServerId);
            bRet = EmailAgent.getInstance().deleteEmail(accId, msgId, needSync, mailboxId);            
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }
        return bRet;
    }

    @Override
    public boolean excuteEmailOpList(int accountId) {
        boolean bRet = false;
        try {
            // Runs the EmailAgent work for the account that the op variants above hand it.
            bRet = EmailAgent.getInstance().executeList(accountId);
        } catch (Exception e) {
            EasLog.e("Exception : ", e); 
        }
        return bRet;
    }


    @Override
    public void notifyEmail(int accountId, String serverId) {
        try {
            // Builds the mailbox from account and server id so its numeric id can be passed to
            // EmailAgent.
            EasMailbox mailbox = new EasMailbox(accountId, serverId);            
            // No notification is sent for an unknown mailbox or for one still in resync.
            if (!mailbox.validMailbox || mailbox.isInResync() ) return;
            EmailAgent.getInstance().notifyEmail(mailbox.id);            
        } catch (Exception e) {
            EasLog.e("Exception : ", e); 
        }
    }

    @Override
    public boolean updateMsgStatus(int messageKey, int flag){
        boolean bRet = false;
        try {
            // The flag is handed to EasMessage.updateStatus as given. Its meaning lives there.
            bRet = EasMessage.updateStatus(messageKey, flag);
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }
        return bRet;
    }

    @Override
    public boolean updateMsgStatusByServerId(int accountId, String serverId) {
        boolean bRet = false;
        try {
            // This call passes only the account and server id, with no flag.
            bRet = EasMessage.updateStatusByServerId(accountId, serverId);
        } catch (Exception e) {
            EasLog.e("Exception ", e);
        }
        return bRet;
    }

    @Override
    public boolean removeMsgStatus(int messageKey, int flag){
        boolean bRet = false;
        try {
            // The reverse of updateMsgStatus: the same key and flag go to EasMessage.removeStatus.
            bRet = EasMessage.removeStatus(messageKey, flag);
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }
        return bRet;
    }

    @Override
    public long getMsgIdFromServerId(int accountId, String serverId) {
        // Starts at -1, so a failed lookup returns -1, unlike the mailbox lookups above, which
        // return 0.
        long messageId = -1;
        try {
            messageId = EasMessage.getMessageKey(accountId, serverId);
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }
        return messageId;
    }

    @Override
    public String getServerIdFromMsgId(int accountId, long messageId) {
        String serverId = null;
        try {
            // Null when the message is unknown or the lookup throws.
            serverId = EasMessage.getServerId(accountId, messageId);
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }
        return serverId;
    }            

    @Override
    public boolean updateServerIdByList(int accountId, int opListId,
            HashMap<String ,String >rsrList) {
        boolean bRet = false;
        try {
            // The map is forwarded whole to UpsyncManager, which applies it for the given op list.
            bRet = UpsyncManager.updateServerIdByList(accountId, opListId, rsrList);
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }
        return bRet;
    }

    @Override
    public long getMessageKey(int mailboxKey, String serverId) {
        // Same helper as getMsgIdFromServerId, here with a mailbox key as the first argument. The
        // failure value is -1.
        long returnValue = -1;
        try {
            returnValue = EasMessage.getMessageKey(mailboxKey, serverId);
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }
        return returnValue;
    }

    @Override
    public int getMessageStatus(int messageKey, String serverId) {
        int returnValue = -1;
        try {
            // -1 on failure, so callers can tell a failure apart from any status that a successful
            // call returns.
            returnValue = EasMessage.getStatus(messageKey, serverId);
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }
        return returnValue;
    }

    @Override
    public int getMeetingType(int messageKey, String serverId) {
        int returnValue = -1;
        try {
            // Same -1 failure convention as getMessageStatus.
            returnValue = EasMessage.getMeetingType(messageKey, serverId);
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }
        return returnValue;
    }

    @Override
    public int getSmimeType(int messageKey, String serverId) {
        int returnValue = -1;
        try {
            // Same -1 failure convention as getMessageStatus.
            returnValue = EasMessage.getSmimeType(messageKey, serverId);
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }
        return returnValue;
    }


    //////////////////////////////////////////////////////////////
    /////////////   Start for EasAttachment   ////////////////////////
    //////////////////////////////////////////////////////////////

    @Override
    public ArrayList<EasAttachment> getAttachments(int messageKey, String serverId,
            boolean draftUpsync) {
        ArrayList<EasAttachment> attList = null;
        ArrayList<EasAttachment> newList = null;
        try {
            // First resolves the message row id from messageKey and serverId, then loads every
            // attachment row for that id.
            attList = EasAttachment.restoreAttachments(EasMessage.getMessageKey(messageKey, serverId));
            // For a draft upsync only attachments with an empty location or an inline file type
            // are kept. For example, three attachments where only the second has a location and
            // is a standard attachment give a list of the first and third. If restoreAttachments
            // returns null, the loop throws, the exception is logged and null is returned.
            if (draftUpsync) {
                newList = new ArrayList<EasAttachment>();
                for (EasAttachment att : attList) {
                    if (TextUtils.isEmpty(att.location)||
                            att.fileType == EasAttachment.FILE_TYPE_INLINE) {
                        newList.add(att);
                    } 
                }
                return newList;
            }
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }
        return attList;
    }

    @Override
    public String[] getDeletedAttachmentList(int messageKey, String serverId) {
        String[] attList = null;
        try {
            // Returns the file references of attachments marked as deleted for the resolved
            // message, or null on failure.
            attList = EasAttachment.getDeletedAttFileReference(EasMessage.getMessageKey(messageKey, serverId));
        } catch (Exception e) {
            EasLog.e("Exception ", e);
        }
        return attList;
    }

    @Override
    public String getDecodedAddress(String address) {
        String decodedAddress = null;
        try {
            // Decoding is left to Util.getDecodedAddress.
            decodedAddress = Util.getDecodedAddress(address);
        } catch (Exception e) {
            EasLog.e("Exception ", e);
            // On failure the raw input is returned, not null, so callers always get a usable
            // address string back when the input was non-null.
            decodedAddress = address;
        }
        return decodedAddress;
    }

    @Override
    public boolean deleteAttachmentData(int accountId, String messageId) {
        // Not wrapped in try, so an exception from the delete reaches the caller. Only a positive
        // deleted-row count gives true. Zero rows give false.
        int returnValue = EasAttachment.deleteDraftUpSyncAttachments(accountId, messageId);
        return (returnValue>0);
    }

    @Override
    public ArrayList<EasAttachment> getAttachments(long messageKey) {
        ArrayList<EasAttachment> attList = null;
        try {
            // Takes the message row id directly, unlike the overload above that resolves it from a
            // key and server id.
            attList = EasAttachment.restoreAttachments(messageKey);
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }
        return attList;
    }

    @Override
    public ArrayList<EasAttachment> getAttachmentsByType(int messageKey,
            String serverId, int type) {
        ArrayList<EasAttachment> attList = null;
        try {
            // Resolves the message row id as in getAttachments, then filters by the given
            // attachment type in restoreAttachmentsByType.
            long messageId = EasMessage.getMessageKey(messageKey, serverId);
            attList = EasAttachment.restoreAttachmentsByType(messageId, type);
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }
        return attList;
    }

    @Override
    public EasAttachment getAttachment(long id) {
        EasAttachment attAdapt = null;
        try {
            // Loads a single attachment by its row id. Null when missing or on failure.
            attAdapt = EasAttachment.restoreAttachment(id);
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }
        return attAdapt;
    }

    @Override
    public boolean updateAttachment(long attId, ContentValues cv) {
        boolean bRet = false;
        try {
            // Writes arbitrary column values for the attachment. updateAttachStatus below changes
            // only its status.
            bRet = EasAttachment.update(attId, cv);
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }
        return bRet;
    }

    @Override
    public boolean updateAttachStatus(long attId, int status) {
        boolean bRet = false;
        try {
            // The status code is forwarded unchecked.
            bRet = EasAttachment.updateStatus(attId, status);
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }
        return bRet;
    }

    @Override
    public boolean remAllMsgsByParentId(int mailboxId, String serverId) {
        boolean bRet = false;
        try {
            // The mailbox key is resolved from the same pair of arguments, and then both the
            // original mailboxId and the resolved key go to EasEmail.remAllMsgsByParentId.
            int mailboxIdentifier = EasMailbox.getMailboxKey(mailboxId, serverId);
            bRet = EasEmail.remAllMsgsByParentId(mailboxId, mailboxIdentifier);
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }
        return bRet;
    }

    @Override
    public void stopIndicator(int mailboxId, String serverId) {
        try {
            // Resolves the mailbox key the same way as remAllMsgsByParentId before calling
            // EasEmail.stopIndicator. There is no result to report.
            int mailboxIdentifier = EasMailbox.getMailboxKey(mailboxId, serverId);
            EasEmail.stopIndicator(mailboxIdentifier);
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }
    }

    //////////////////////////////////////////////////////////////
    /////////////   Start for ContactAdapt   ////////////////////////
    //////////////////////////////////////////////////////////////

    @Override
    public int getContactDBNum(int accountId) {
        int numOfContacts = 0;
        // When the contacts provider is not available the call returns 0 at once without logging.
        // Every contact method below uses this same guard, with its own default.
        if (CPAvailable.isContactsCPAvailable() != CPAvailableContent.CP_AVAILABLE) {
            return numOfContacts;
        }
        
        try {
            // Contact rows are keyed by the account's email address, not its numeric id, so each
            // contact call first looks the address up.
            String userAccount = EasAccount.getEmailAddress(accountId);
            numOfContacts = mContactDB.getContactDBNum(userAccount);
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }
        return numOfContacts;
    }

    @Override
    public boolean addContactItem(ContactSyncData contactItem, int accountId) {
        boolean bRet = false;
        if (CPAvailable.isContactsCPAvailable() != CPAvailableContent.CP_AVAILABLE) {
            return bRet;
        }
        
        try {
            String userAccount = EasAccount.getEmailAddress(accountId);
            // Adds under the account's email address. false covers an unavailable provider, a
            // failed lookup and a failed insert alike.
            bRet = mContactDB.addContactItem(contactItem, userAccount);
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }
        return bRet;
    }
    

    @Override
    public boolean deleteContactItem(String serverId, int accountId) {
        boolean bRet = false;
        if (CPAvailable.isContactsCPAvailable() != CPAvailableContent.CP_AVAILABLE) {
            return bRet;
        }
        
        try {
            String userAccount = EasAccount.getEmailAddress(accountId);
            // The item is found by its server id within the account's address.
            bRet = mContactDB.deleteContactItem(serverId, userAccount);
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }
        return bRet;
    }

    @Override
    public boolean changeContactItem(ContactSyncData contactItem, int accountId) {
        boolean bRet = false;
        if (CPAvailable.isContactsCPAvailable() != CPAvailableContent.CP_AVAILABLE) {
            return bRet;
        }
        
        try {
            String userAccount = EasAccount.getEmailAddress(accountId);
            // The changed item carries its own server id. Only the account address is resolved
            // here.
            bRet = mContactDB.changeContactItem(contactItem, userAccount);
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }
        return bRet;
    }

    @Override
    public boolean changeContactFolder(String folderServerId, String newName, int accountId) {
        boolean bRet = false;
        if (CPAvailable.isContactsCPAvailable() != CPAvailableContent.CP_AVAILABLE) {
            return bRet;
        }
        
        try {
            String userAccount = EasAccount.getEmailAddress(accountId);
            // Renames a contact folder in place through ContactAdapt, keyed by its server id.
            bRet = mContactDB.changeContactFolder(folderServerId, newName, userAccount);
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }
        return bRet;
    }

    @Override
    public boolean deleteContactFolder(String folderServerId, int accountId) {
        boolean bRet = false;
        if (CPAvailable.isContactsCPAvailable() != CPAvailableContent.CP_AVAILABLE) {
            return bRet;
        }
        
        try {
            String userAccount = EasAccount.getEmailAddress(accountId);
            // Removes the contact folder by server id within the account's address.
            bRet = mContactDB.deleteContactFolder(folderServerId, userAccount);
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }
        return bRet;
    }

    @Override
    public boolean changeContactServerId(String oldServerId, String newServerId,
            String serverId, int accountId) {
        boolean bRet = false;
        if (CPAvailable.isContactsCPAvailable() != CPAvailableContent.CP_AVAILABLE) {
            return bRet;
        }
        
        try {
            String userAccount = EasAccount.getEmailAddress(accountId);
            // Both the old and the new server id are forwarded, along with a third serverId
            // argument, all unchanged.
            bRet = mContactDB.changeContactServerId(oldServerId, newServerId,
                    serverId, userAccount);
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }
        return bRet;
    }

    @Override
    public boolean setContactDirtyFlag(String serverId, String parentServerId,
            int accountId, int flag) {
        boolean bRet = false;
        if (CPAvailable.isContactsCPAvailable() != CPAvailableContent.CP_AVAILABLE) {
            return bRet;
        }
        
        try {
            String userAccount = EasAccount.getEmailAddress(accountId);
            // The flag value is passed to ContactAdapt.setDirtyFlag unchanged, with the item and
            // parent server ids.
            bRet = mContactDB.setDirtyFlag(serverId, parentServerId,
                    userAccount, flag);
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }
        return bRet;
    }

    @Override
    public boolean excuteContactDB() {
        boolean bRet = false;
        if (CPAvailable.isContactsCPAvailable() != CPAvailableContent.CP_AVAILABLE) {
            return bRet;
        }
        try {
            // Takes no account argument, so it runs whatever the ContactAdapt instance has
            // gathered from the calls above.
            bRet = mContactDB.excuteContactDB();
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }
        return bRet;
    }

    @Override
    public String getContactCategoryData(ContactSyncData contactItem, int index){
        String category = null;        
        if (CPAvailable.isContactsCPAvailable() != CPAvailableContent.CP_AVAILABLE) {
            return category;
        }
        
        try{
            // Guarded by contacts-provider availability even though it only reads the category at
            // index from the given item.
            category = contactItem.getCategoryData(index);
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }
        return category;
    }

    @Override
    public boolean clearContacts(int accountId) {
        boolean ret = false;
        if (CPAvailable.isContactsCPAvailable() != CPAvailableContent.CP_AVAILABLE) {
            return ret;
        }
        
        try {
            String userAccount = EasAccount.getEmailAddress(accountId);
            // Removes every contact stored under the account's email address.
            ret = mContactDB.deleteAllContactsInAcc(userAccount);
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }
        return ret;
    }


    //////////////////////////////////////////////////////////////
    /////////////   Start for CalendarAdapt   ////////////////////////
    //////////////////////////////////////////////////////////////

    @Override
    public boolean insertColors(int accountKey) {
        boolean ret = false;
        // Calendar calls use the same guard, checking the calendar provider instead, and return
        // their default at once when it is unavailable.
        if (CPAvailable.isCalendarCPAvailable() != CPAvailableContent.CP_AVAILABLE) {
            return ret;
        }
        try {            
            ret = mCalendarDB.insertColor(accountKey);
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }
        return ret;
    } 

    @Override
    public long insertCalendar(EasMailbox folder){  
        // Returns -1 when the provider is unavailable or the insert throws. Any other value is
        // whatever CalendarAdapt.insertCalendar returns.
        long ret = -1;
        if (CPAvailable.isCalendarCPAvailable() != CPAvailableContent.CP_AVAILABLE) {
            return ret;
        }
        try { 
            ret = mCalendarDB.insertCalendar(folder);
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }
        return ret;
    }
    
    @Override
    public boolean updateCalendar(int accountId, String serverId, ContentValues cv){        
        boolean ret = false;
        if (CPAvailable.isCalendarCPAvailable() != CPAvailableContent.CP_AVAILABLE) {
            return ret;
        }
        try {            
            // updateCalendar and deleteCalendar call static CalendarAdapt methods, while the rest
            // of this block uses the cached instance. Both are keyed by account id and server id.
            ret = CalendarAdapt.updateCalendar(accountId, serverId, cv);            
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }
        return ret;
    }

    @Override
    public boolean deleteCalendar(int accountId, String serverId) {
        boolean ret = false;
        if (CPAvailable.isCalendarCPAvailable() != CPAvailableContent.CP_AVAILABLE) {
            return ret;
        }
        try {            
            ret = CalendarAdapt.deleteCalendar(accountId, serverId);            
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }
        return ret;
    }

    @Override
    public boolean deleteCalendars(int accountId) {
        boolean ret = false;
        if (CPAvailable.isCalendarCPAvailable() != CPAvailableContent.CP_AVAILABLE) {
            return ret;
        }
        try {            
            // Removes every calendar for the account id. Calendar calls use the numeric account
            // id, not the email address.
            ret = mCalendarDB.deleteCalendars(accountId);            
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }        
        return ret;
    }

    @Override
    public int getCalendarDBNum(int accountId) {
        int numOfCalendar = 0;
        if (CPAvailable.isCalendarCPAvailable() != CPAvailableContent.CP_AVAILABLE) {
            return numOfCalendar;
        }
        
        try {            
            // 0 both for no calendars and for an unavailable provider or failed count.
            numOfCalendar = mCalendarDB.getCalendarDBNum(accountId);
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }
        return numOfCalendar;
    }

    @Override
    public boolean validateCalendar(String caldavId, int accountId) {
        boolean ret = false;
        if (CPAvailable.isCalendarCPAvailable() != CPAvailableContent.CP_AVAILABLE) {
            return ret;
        }
        try {
            // The caldavId and account id are forwarded unchanged to
            // CalendarAdapt.validateCalendar.
            ret = mCalendarDB.validateCalendar(caldavId, accountId);
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }
        return ret;
    }

    @Override
    public boolean insertEvent(CalendarSyncData syncData, int accountId) {
        boolean ret = false;
        if (CPAvailable.isCalendarCPAvailable() != CPAvailableContent.CP_AVAILABLE) {
            return ret;
        }
        
        try {            
            // The event data is handed over whole to the cached CalendarAdapt, keyed by account
            // id.
            ret = mCalendarDB.insertEvent(syncData, accountId);
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }
        return ret;
    }

    @Override
    public boolean updateEvent(CalendarSyncData syncData, int accountId) {
        boolean ret = false;
        if (CPAvailable.isCalendarCPAvailable() != CPAvailableContent.CP_AVAILABLE) {
            return ret;
        }
        
        try {            
            // The event data is handed over whole to the cached CalendarAdapt, keyed by account
            // id.
            ret = mCalendarDB.updateEvent(syncData, accountId);
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }
        return ret;
    }

    @Override
    public boolean deleteEvent(String serverId, int accountId) {
        boolean ret = false;
        if (CPAvailable.isCalendarCPAvailable() != CPAvailableContent.CP_AVAILABLE) {
            return ret;
        }        
        try {            
            // Deletes one event by its server id.
            ret = mCalendarDB.deleteEvent(serverId, accountId);
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }        
        return ret;
    }

    @Override
    public boolean deleteEvents(String parentServerId, int accountId) {
        boolean ret = false;
        if (CPAvailable.isCalendarCPAvailable() != CPAvailableContent.CP_AVAILABLE) {
            return ret;
        }
        
        try {            
            // Deletes every event under the parent folder's server id.
            ret = mCalendarDB.deleteEvents(parentServerId, accountId);
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }        
        return ret;
    }

    @Override
    public boolean replaceServerId(String oldServerId, String newServerId,
            int accountId) {
        boolean ret = false;
        if (CPAvailable.isCalendarCPAvailable() != CPAvailableContent.CP_AVAILABLE) {
            return ret;
        }        
        try {            
            // Renames an event's server id for the account id.
            ret = mCalendarDB.replaceServerId(oldServerId, newServerId, accountId);
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }        
        return ret;
    }

    @Override
    public boolean setCalendarDirtyFlag(String serverId, String parentServerId,
            int accountId, int flag) {
        boolean ret = false;
        if (CPAvailable.isCalendarCPAvailable() != CPAvailableContent.CP_AVAILABLE) {
            return ret;
        }        
        try {            
            // The only calendar call that resolves the email address, because
            // CalendarAdapt.setDirtyFlag is keyed by it, like the contact variant.
            String userAccount = EasAccount.getEmailAddress(accountId);
            ret = mCalendarDB.setDirtyFlag(serverId, parentServerId,
                    userAccount, flag);
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }        
        return ret;
    }

    @Override
    public boolean excuteCalendarDB() {
        boolean ret = false;
        if (CPAvailable.isCalendarCPAvailable() != CPAvailableContent.CP_AVAILABLE) {
            return ret;
        }
        try {
            // Like excuteContactDB, takes no account and runs whatever the cached CalendarAdapt
            // holds.
            ret = mCalendarDB.excuteCalendarDB();
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }
        return ret;
    }


    //////////////////////////////////////////////////////////////
    /////////////   Start for TaskAdapt   ////////////////////////
    //////////////////////////////////////////////////////////////

    @Override
    public TaskFolder createTaskFolder() {
        TaskFolder taskFolder = null;
        try {
            // Task calls have no provider-availability guard and reach TaskAdapt directly. Only
            // the try and catch shape the failure default.
            taskFolder = new TaskFolder();
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }        
        return taskFolder;
    }


    @Override
    public int getTaskDBNum(int accountId) {
        int numOfTasks = 0;
        try {
            // 0 on failure, the same as an empty task store.
            numOfTasks = mTaskDB.getTaskDBNum(accountId);
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }
        return numOfTasks;
    }

    @Override
    public boolean addTaskItem(TaskSyncData syncItem, int accountId) {
        boolean ret = false;
        try {
            // The item is added under the numeric account id, not the email address.
            ret = mTaskDB.addTaskItem(syncItem, accountId);
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }
        return ret;        
    }

    @Override
    public boolean changeTaskItem(String parentServerId, ContentValues cv) {
        boolean ret = false;
        try {
            // This overload changes items under a parent server id with raw ContentValues. The
            // other changeTaskItem takes a TaskSyncData with an account id.
            ret = mTaskDB.changeTaskItem(parentServerId, cv);                    
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }
        return ret;
    }

    @Override
    public boolean deleteTaskItem(String serverId, int accountId) {
        boolean ret = false;
        try {
            // Removes one task by server id within the account.
            ret = mTaskDB.deleteTaskItem(serverId, accountId);
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }
        return ret;
    }

    @Override
    public boolean deleteTaskItems(String parentServerId, int accountId) {
        boolean ret = false;
        try {
            // Removes every task under the parent folder's server id.
            ret = mTaskDB.deleteTaskItems(parentServerId, accountId);
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }
        return ret;
    }

    @Override
    public boolean insertTaskFolder(int accountId, TaskFolder taskFolder) {
        boolean ret = false;
        try {
            // Folder operations use static TaskAdapt methods, while item operations use the cached
            // instance.
            ret = TaskAdapt.insertTaskFolder(accountId, taskFolder);
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }
        return ret;
    }

    @Override
    public boolean updateTaskFolder(int accountId, String serverId, ContentValues cv) {
        boolean ret = false;
        try {
            // Updates the folder with the given ContentValues.
            ret = TaskAdapt.updateTaskFolder(accountId, serverId, cv);
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }
        return ret;
    }
    
    @Override
    public boolean updateTaskFolderServerId(int accountId, String serverId, ContentValues cv) {
        boolean ret = false;
        try {
            // Routed to TaskAdapt.updateFolderServerId. The folder is matched by the current
            // serverId, and the new values come from cv.
            ret = TaskAdapt.updateFolderServerId(accountId, serverId, cv);
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }
        return ret;
    }

    @Override
    public boolean deleteTaskFolder(int accountId, String serverId) {
        boolean ret = false;
        try {
            // Removes one folder by server id. deleteTaskFolders below removes all of them for the
            // account.
            ret = TaskAdapt.deleteTaskFolder(accountId, serverId);
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }
        return ret;
    }

   
    @Override
    public boolean deleteTaskFolders(int accountId) {
        boolean ret = false;
        try {
            ret = mTaskDB.deleteTaskFolders(accountId);
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }
        return ret;
    }

    @Override
    public boolean changeTaskItem(TaskSyncData syncItem, int accountId) {
        boolean ret = false;
        try {
            // Overload that takes a full TaskSyncData, as opposed to raw column values.
            ret = mTaskDB.changeTaskItem(syncItem, accountId);
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }
        return ret;                
    }    

    @Override
    public boolean changeTaskServerId(String oldServerId, String newServerId, int accountId) {
        boolean ret = false;
        try {
            // Same pattern as the contact and calendar server-id renames.
            ret = mTaskDB.changeTaskServerId(oldServerId, newServerId, accountId);
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }
        return ret;
    }


    @Override
    public boolean setTaskDirtyFlag(String serverId, int accountId, int dirty) {
        boolean ret = false;
        try {
            // The dirty value is passed through unchecked.
            ret = mTaskDB.setTaskDirtyFlag(serverId, accountId, dirty);
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }
        return ret;
    }

    @Override
    public boolean excuteTaskDB() {
        boolean ret = false;
        try {
            // Runs the cached TaskAdapt's pending work, like the contact and calendar execute
            // calls.
            ret = mTaskDB.excuteTaskDB();
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }
        return ret;
    }

    @Override
    public String getTaskCategoryData(int category, String name, int value) {
        String categoryData = null;
        // The debug line is logged on every call, before the lookup.
        EasLog.d("getTaskCateory is called!! ");
        try {
             // Category lookup is done by UpsyncManager, not TaskAdapt. Null on failure.
             categoryData = UpsyncManager.getTaskCategoryData(category, name, value);
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }        
        return categoryData;
    }

    @Override
    public TaskFolder getTaskFolderInfo(int accountId, String serverId) {
        TaskFolder folder = null;
        try {
            // The folder is looked up in the TaskFolder constructor. Null only if that throws.
            folder = new TaskFolder(accountId, serverId);
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }        
        return folder;
    }

    @Override
    public boolean updateTaskSyncKey(int accountId, String serverId, String syncKey) {
        boolean ret = false;
        try {
            // Stores the sync key on the task folder matched by account and server id.
            ret = TaskAdapt.updateSyncKey(accountId, serverId, syncKey);
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }
        return ret;
    }
    

    // ////////////////////////////////////
    // Http API
    // ////////////////////////////////////

    @Override
    public void sendRequest(int reqMethod, int reqType,
                            String url,
                            String extraHeader, byte[] reqBody, int reqBodySize,                            
                            int reqId,
                            int attID, String attName,
                            long pRequestData, int instanceId) {
        // Forwards every argument to HttpAdapt. The body length is given separately as
        // reqBodySize, and pRequestData and instanceId pass through as opaque values. There is no
        // return value, so a failure to start the request shows only in the log.
        try {
            mHTTP.sendRequest(reqMethod, reqType, url, extraHeader,
                              reqBody, reqBodySize, reqId, attID,                               
                              pRequestData, instanceId);
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }
    }


    @Override
    public boolean cancelRequest(int reqMethod) {
        boolean retVal = false;
        try {
            // False on failure, so the caller cannot tell a cancel that throws from one that
            // reports false.
            retVal = mHTTP.cancelRequest(reqMethod);
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }
        return retVal;
    }

    @Override
    public boolean connectionShutdown() {
        boolean retVal = false;
        try {
            // Same false default as cancelRequest.
            retVal = mHTTP.connectionShutdown();
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }
        return retVal;
    }

    // ////////////////////////////////////
    // Common API
    // ////////////////////////////////////

    @Override
    public void addEventFromLib(int eventId, long pEventData, boolean accountIndependent) {
        try {
            // The event id, data handle and the account-independence flag pass straight to
            // CommonAdapt.
            mCommon.addEventFromLib(eventId, pEventData, accountIndependent);
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }
    }

    @Override
    public void procRespData(int reqId, long pResponseData) {
        try {
            // Response data for a given request id is handled in CommonAdapt. Failures are only
            // logged.
            mCommon.procRespData(reqId, pResponseData);
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }
    }

    @Override
    public void postDownloadProgress(long attId, long currentLen, int reqId) {
        try {
            // Progress is reported as attachment id, bytes so far and request id.
            mCommon.postDownloadProgress(attId, currentLen, reqId);
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }

    }

    @Override
    public void postDownloadComplete(int attId, long loadedBytes, String fileName,
                                     int reqId, String mimeType) {
        try {
            // mimeType is logged before forwarding so completed downloads can be traced with their
            // type.
            EasLog.d("In  postDownloadComplete mimeType = " + mimeType);
            mCommon.postDownloadComplete(attId, loadedBytes, fileName,  reqId, mimeType);               
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }
    }

    @Override
    public int setTimer(int interval, long elapsedMsecs) {
        int retVal = -1;
        try {
            // Returns -1 on failure. Otherwise the id from TimerUtil.startTimer, which killTimer
            // expects back.
            retVal = TimerUtil.startTimer(interval, elapsedMsecs);
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }
        return retVal;
    }

    @Override
    public void killTimer(long timerId) {
        try {
            // The id arrives as a long and is narrowed to int. Ids that started as the int from
            // setTimer survive the round trip unchanged.
            TimerUtil.cancelTimer((int) timerId);
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }
    }

    @Override
    public String getUserAgent() {
        String uri = null;
        try {
            // Null on failure, so callers need a fallback user agent string.
            uri = DeviceInfo.getUserAgent();
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }
        return uri;
    }

    @Override
    public DeviceInfo getDevInfo() {
        DeviceInfo deviceInfo = null;
        try {
            // Device info comes from CommonAdapt. On failure null is returned.
            deviceInfo = mCommon.getDevInfo();
        } catch (Exception e) {
             // If the failure happens while permission group 1 is not yet granted, a permission
             // request is raised with an empty tag. This call still returns null, so device info
             // is only available on a later call after the grant.
             if (!PermissionManager.hasPermissions(1)) {
                 EasLog.e("Exception : ", e);
                 PermissionManager.requestPermissionIfNeeded("", 1);
             }
             EasLog.e("Exception : ", e);
        }
        return deviceInfo;
    }

    @Override
    public String getApplicationDir() {
        String savedPath = null;
        try {
            // Also used by getDraftAttachmentToExchDir as the prefix of the copied file's path.
            // Null on failure.
            savedPath = mCommon.getApplicationDir();
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }
        return savedPath;
    }

    @Override
    public long getCurrentTimeMillis() {
        long systemTime = 0;
        try {
            // 0 on failure, the epoch start, so a caller comparing times should watch for that
            // value.
            systemTime = mCommon.getCurrentTimeMillis();
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }
        return systemTime;
    }
    

    // ////////////////////////////////////
    // SecurityPolicy API
    // ////////////////////////////////////

    @Override
    public int checkCompliance(EasProvisionData info, String userInput) {
        // The compliance result starts at 3, and that value is returned unchanged whenever
        // SecurityPolicy.checkCompliance throws.
        int ret = 3;
        try {
            ret = mSp.checkCompliance(info, userInput);
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }
        return ret;
    }

    @Override
    public String getPermaPolicyKey(int accountId) {
        String permaPolicyKey = null;
        try {
            // Null when there is no key or the lookup throws.
            permaPolicyKey = mSp.getPermaPolicyKey(accountId);
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }
        return permaPolicyKey;
    }


    //////////////////////////////////////////////
    /////////////  UpsyncRequest /////////////////////
    ////////////////////////////////////////////// 

    @Override
    public int loadItemsToSync(int accountId, int opListId,
            String exchCollectionID) {
        int ret = -1;
        try {
            // Returns -1 on failure. Otherwise the count or code from
            // UpsyncManager.loadItemsToSync, whose items are then read one at a time with
            // getUpsyncItemByIdx.
            ret = UpsyncManager.loadItemsToSync(accountId, opListId, exchCollectionID);
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }
        return ret;
    }

    @Override
    public UpsyncQAdapt.UpsyncData getUpsyncItemByIdx(int accountId, int index) {
        UpsyncQAdapt.UpsyncData id = null;
        try {
            // Items are addressed by index into what loadItemsToSync loaded for the account.
            id = UpsyncManager.getUpsyncItemByIdx(accountId, index);
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }
        // The dump runs outside the try block, so an exception raised there reaches the caller. It
        // also runs only for a non-null item.
        if (id != null) id.dump();
        return id;
    }

    @Override
    public ContactSyncData getContactUpsyncItem(int accountId, String localID) {
        ContactSyncData csd = null;
        try {
            // Looked up by the local id of the queued contact.
            csd = UpsyncManager.getContactUpsyncItem(accountId, localID);
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }
        return csd;
    }

    @Override
    public TaskSyncData getTaskUpsyncItem(int accountId, String localID) {
        TaskSyncData tsd = null;
        try {
            // Looked up by the local id of the queued task.
            tsd = UpsyncManager.getTaskUpsyncItem(accountId, localID);
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }
        return tsd;
    }

    @Override
    public CalendarSyncData getCalendarUpsyncItem(int accountId, String localId) {
        CalendarSyncData cs = null;
        try {
            // Looked up by the local id of the queued calendar item.
            cs = UpsyncManager.getCalendarUpsyncItem(accountId, localId);
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }        
        return cs;
    }

    @Override
    public EasMessage getEmailItemToAdd(int accountId, String serverId) {
        EasEmail emailItem = null;
        
        try {
            // UpsyncManager returns an EasEmail wrapper. Only its message field is handed back.
            emailItem = UpsyncManager.getEmailItemToAdd(accountId, serverId);               
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }
        
        // A failed lookup and a missing item both lead here and return null.
        if (emailItem == null) {
            EasLog.e("emailItem is null!");           
            return null;
        }
        return emailItem.message;
    }

    @Override
    public EasMessage getEmailItemToChange(int accountId, String serverId) {
        EasEmail emailItem = null;        
        try {
            // Same unwrap and null handling as getEmailItemToAdd.
            emailItem = UpsyncManager.getEmailItemToChange(accountId, serverId);
        } catch (Exception e) {
            EasLog.e("Exception ", e);
        }
        
        if (emailItem == null) {
            EasLog.e("emailItem is null!");
            return null;
        }
        return emailItem.message;
    }

    @Override
    public String getDraftAttachmentToExchDir(int accountId, int attID,
            long messageId) {
        String destFile = null;
        // Zero for either id means no copy is attempted and null is returned.
        if (attID == 0 || messageId == 0) return null;
                    
        InputStream in = null;
        OutputStream out = null;
        
        try {
            // Destination file in the application directory
            Uri fileUri = EasAttachment.getContentUriByAttId(attID);
            // The destination path is built before the source is opened, so it is returned even
            // when the copy fails. For example, attID 12 and messageId 345 give the application
            // directory followed by 12_345.
            destFile = mCommon.getApplicationDir() + attID + "_" + messageId;
            // With no content URI for the attachment, the path is returned without any file being
            // written.
            if (fileUri == null) {
                EasLog.e("fileUri is null ");
                return destFile;
            }
            EasLog.d("Attachment path: " + fileUri.toString());

            // Copy the attachment data
            in = EasContext.getContext().getContentResolver()
                    .openInputStream(fileUri);
            out = new FileOutputStream(destFile);
            // Copies the whole stream from the content resolver into the file, overwriting any
            // earlier copy at the same path.
            IOUtils.copy(in, out);

        } catch (Exception e) {
            EasLog.e("Failed to access : ", e);
        } finally {
            // Each stream is closed in its own try block, so a failure closing one never skips
            // closing the other.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    EasLog.e("input stream exception : ", e);
                }
            }
            if (out != null) {
                try {
                    // The output is flushed before closing, and a flush failure is logged without
                    // stopping the close.
                    out.flush();
                } catch (Exception e) {
                    EasLog.e("output flush exception : ", e);
                }
                try {
                    out.close();
                } catch (Exception e) {
                    EasLog.e("ouput stream exception : ", e);
                }
            }
        }
        EasLog.d("Copy files to exch dir: " + destFile);
        return destFile;
    }

    @Override
    public boolean deleteSyncedItem(int accountId, int opListId,
            String serverId) {
        boolean ret=false;
        
        try {
            // Removes the item from the given op list once the server has taken it.
            ret=UpsyncManager.deleteSyncedItem(accountId, opListId, serverId);
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }
        return ret;
    }

    @Override
    public boolean clearUpsyncQ(int accountId) {
        boolean ret=false;
        try {
            // Empties the whole upsync queue for the account. clearUpsyncQByFolder limits this to
            // one folder's local id.
            ret=UpsyncQAdapt.clearDb(accountId);

        } catch (Exception e) {
            EasLog.e("Exception : ", e);            
        }
        return ret;
    }

    @Override
    public boolean clearUpsyncQByFolder(int accountId, String localID) {
        boolean ret=false;
        try {
            ret=UpsyncQAdapt.clearDbByFolder(accountId, localID);

        } catch (Exception e) {
            EasLog.e("Exception : ", e);            
        }
        return ret;
    }

    @Override
    public int getNumOfMovedItems(int accountId) {
        int size=0;
        try {
            // 0 on failure, which looks the same as having no moved items.
            size=UpsyncManager.getNumOfMovedItems(accountId);
        } catch (Exception e) {
            EasLog.e("Exception : ", e);            
        }
        return size;
    }

    @Override
    public MsgMoveAdapt getMovedItemByIdx(int accountId, int index) {
        MsgMoveAdapt item=null;
        
        try {            
            // Reads moved items by index, up to the count from getNumOfMovedItems.
            item= UpsyncManager.getMovedItemByIdx(accountId, index);
            
        } catch (Exception e) {
            EasLog.e("Exception : ", e);            
        }
        return item;
    }

    @Override
    public boolean procMoveResult(int accountId, int status, ArrayList<String> serverIdList, int dstSyncKeyCount) {
        boolean ret = false;
        try {
            // The server status, the server ids and the destination sync-key count are forwarded
            // unchanged to UpsyncManager.
            ret=UpsyncManager.procMoveResult(accountId, status, serverIdList, dstSyncKeyCount);

        } catch (Exception e) {
            EasLog.e("Exception : ", e);          
        }
        // The result is logged even when the call threw, showing false.
        EasLog.d("End - result = " + ret);
        return ret;
    }

    @Override
    public boolean resetMoveStatus(int accountId, String dstBoxServerId) {
        boolean ret = false;
        try {
            // Resets move records whose destination box matches dstBoxServerId for the account.
            ret=MsgMoveAdapt.resetStatusByDstBoxServerId(accountId, dstBoxServerId);       
        } catch (Exception e) {
            EasLog.e("Exception : ", e); 
        }
        return ret;
    }

    @Override
    public boolean addIrmMsg(EasIrmMessage msg) {
        boolean ret = false;
        try{
            // The message carries its own keys, so nothing else is passed.
            ret = EasIrmMessage.addIrmMsg(msg);
            
        } catch(Exception e) {
            EasLog.e("Exception : ", e);
        }
        return ret;
    }

    @Override
    public boolean removeIrmMsg(int accountKey, String serverId) {
        boolean ret = false;
        try{
            // Removes the message by account key and server id.
            ret = EasIrmMessage.removeIrmMsg(accountKey, serverId);
        } catch(Exception e) {
            EasLog.e("Exception : ", e);
        }
        return ret;
    }

    @Override
    public void resetTemplateList(int accountKey) {
        try {
            // There is no result, so the caller cannot learn whether the reset worked.
            EasAccount.resetTemplateList(accountKey);
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }
    }

    @Override
    public boolean updateIRMList(int accountKey) {
        boolean ret = false;
        try {
            // Refreshes the account's list through EasAccount.updateIRMList. False on failure.
            ret = EasAccount.updateIRMList(accountKey);
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }
        return ret;
    }

    @Override
    public UiSettings getUiSettings(int accountKey) {
        UiSettings uiSettings = null;
         try{
             // Settings come from the UiSettingsAgent singleton. Null on failure.
             uiSettings = UiSettingsAgent.getInstance().getUiSettings(accountKey);
         } catch(Exception e) {
             EasLog.e("Exception : ", e);
         }
         return uiSettings;
    }

    @Override
    public boolean removeMsgStatusByServerId(String serverId, int flag) {
        boolean ret = false;
        try{
            // Unlike removeMsgStatus, this matches the message by server id alone, with no
            // account.
            ret = EasMessage.removeStatusByServerId(serverId, flag)  ;
        } catch(Exception e) {
            EasLog.e("Exception : ", e);
        }
        return ret;
    }

    @Override
    public String getEmailAddress(int accountId) {
        String ret = null;
        try{
            // The same lookup the contact and calendar calls use internally, exposed directly.
            // Null on failure.
            ret = EasAccount.getEmailAddress(accountId);
        } catch(Exception e) {
            EasLog.e("Exception : ", e);
        }
        return ret;
    }

    @Override
    public boolean loadPkgSetting() {
        // Always returns true, even when initializePreference throws, because ret is never
        // reassigned.
        boolean ret = true;
        try{
            EasHiddenMenu.initializePreference();
        } catch(Exception e) {
            EasLog.e("Exception : ", e);
        }
        return ret;
    }

    @Override
    public int getDeviceType() {
        // Reads the build characteristics system property.
        String sDeviceType = SystemProperties.get("ro.build.characteristics");
        EasLog.d("devType : " + sDeviceType);
        // Returns 2 only when the property equals Tablet, ignoring case. Any other value gives 1.
        return (sDeviceType.equalsIgnoreCase("Tablet")) ? 2 : 1;       
    }

    @Override
    public void dumpLog() {
        try {
            // Dumps the log through EasLog, and any failure in the dump is itself logged.
            EasLog.dumpLog();
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }
    }

    @Override
    public boolean updateIrmMsg(EasIrmMessage irmMsg) {
        boolean ret = false;
        try {
            // The message carries its own keys. False on failure.
            ret = EasIrmMessage.updateIrmMsg(irmMsg);
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }
        return ret;
    }

    @Override
    public String convertToUTF8(String input) {
        String returnValue = null;
        try {
            // URL-decodes the input as UTF-8. For example, a%20b+c becomes a b c, because a plus
            // sign decodes to a space. Malformed percent sequences and a null input throw, and
            // both give null.
            returnValue = URLDecoder.decode(input, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            EasLog.e("UnsupportedEncodingException : ", e);
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }
        return returnValue;
    }

    @Override
    public void insertSessionData(EasSessionAdapt.SessionData webCacheData) {
        try {            
            // Session calls carry no result. insertSessionData, updateSessionData and
            // deleteSessionData report failures only in the log.
            EasSessionAdapt.insertSessionData(webCacheData);       
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }
    }

    @Override
    public void updateSessionData(EasSessionAdapt.SessionData webCacheData, int accountId) {
        try {            
            // The data is stored against the given account id.
            EasSessionAdapt.updateSessionData(webCacheData, accountId);       
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }    
    }

    @Override
    public void deleteSessionData(int accountId) {
        try {            
            // Clears the stored session data for the account.
            EasSessionAdapt.deleteSessionData(accountId);       
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }
    }

    @Override
    public EasSessionAdapt.SessionData getSessionData(int accountId) {
        EasSessionAdapt.SessionData webCacheData = null;
        try {            
            // Null when nothing is stored or the load throws.
            webCacheData = EasSessionAdapt.loadSessionData(accountId);       
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }
        return webCacheData;
    }

    @Override
    public String getDeviceId() {
        String uniqueID = null;
        try {            
            // The id is written to the debug log on success.
            uniqueID = EasSessionAdapt.getDeviceId();
            EasLog.d("uniqueId : " + uniqueID);     
        } catch (Exception e) {
            EasLog.e("Exception : ", e);
        }

        return uniqueID;
    }

    @Override
    public String getCookie(int accountId, String cookie) {
        try{
        // An empty or null cookie from the caller means the stored cookies for the account are
        // fetched instead. A non-empty one is passed through CookiesUtil.validateCookie.
        if (TextUtils.isEmpty(cookie)) {
            EasLog.d("getCookie():cookie is null accountId =" + accountId);
                cookie = CookiesUtil.getCookies(accountId);

        } else {
            EasLog.d("getCookie():cookie is there");
                cookie = CookiesUtil.validateCookie(cookie);
            }
        } catch (Exception e){
            // On failure the cookie argument keeps the value it came in with, so the caller's
            // input is returned unchanged.
            EasLog.e("Exception : ", e);
        }
        EasLog.d("return to native: cookie");
        return cookie;
    }

    @Override
    public void removeDeviceIdFromDB() {
        try{
            // Removes the stored device id. getDeviceId then reads whatever EasSessionAdapt has
            // afterwards.
            EasSessionAdapt.removeDeviceId();
        } catch(Exception e)
        {
            EasLog.e("Exception : ", e);
        }
    }

	@Override
	public boolean isInlineConversionNeeded(ArrayList<String> fileNameList) {
		boolean bret = false;
		// A null list gives false without scanning. An empty list also gives false, because the
		// loop never runs.
		if (fileNameList == null) {
			EasLog.e("Empty ArrayList");
			return false;
		}
		try {
			// Stops at the first file that needs conversion. For example, with three paths where
			// only the second matches, the third is never checked.
			for (String fileNamePath : fileNameList) {
				if (Util.isFileTypeConversionNeeded(fileNamePath)) {
					bret = true;
					break;
				}
			}
		} catch (Exception e) {
			// A failure partway through returns whatever bret held, which is false, since a match
			// breaks out before anything can throw.
			EasLog.e("Exception : ", e);
		}
		EasLog.d("isInlineConversionNeeded ret val: " + bret);
		return bret;
	}
}
