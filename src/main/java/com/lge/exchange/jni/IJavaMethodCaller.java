/*
 * Declares the Java operations that the native library calls for its storage and platform needs.
 * These cover email, mailbox, contact, calendar, task, attachment, IRM, session, nickname-cache
 * and upsync records, identified mostly by an int account key plus a server id string. HTTP,
 * timer, logging and device queries are also included. Several methods have exactly the signatures
 * of CommonAdapt and HttpAdapt methods, so an implementation can forward those calls to the
 * adapters. Native code finds Java methods through JNI by name and type signature, so changing a
 * name, parameter type or return type here must be matched in the library.
 */
package com.lge.exchange.jni;

import android.content.ContentValues;

import com.lge.exchange.data.CalendarSyncData;
import com.lge.exchange.data.ContactSyncData;
import com.lge.exchange.data.DeviceInfo;
import com.lge.exchange.data.TaskSyncData;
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
import com.lge.exchange.db.adapt.session.EasSessionAdapt;
import com.lge.exchange.db.adapt.upsync.UpsyncQAdapt;
import com.lge.exchange.provision.EasProvisionData;
import com.lge.exchange.settings.UiSettings;

import java.util.ArrayList;
import java.util.HashMap;

/** Java methods called back from the native EAS library. */
public interface IJavaMethodCaller {
    // Email Operation
    boolean insertEmail(int account_key, EasEmail le);

    /**
     * Has the same parameters as insertEmail, so native code can tell the two apart only by name;
     * updateEmail and updateEmailOp are in the same position.
     */
    boolean insertEmailOp(int account_key, EasEmail le);

    boolean updateEmail(int account_key, EasEmail le);

    boolean updateEmailOp(int account_key, EasEmail le);

    // Mailbox
    int getMailboxNum(int account_key);

    EasMailbox getMailbox(int account_key, String serverId);

    String getServerIdByMailBoxId(int box_id);

    /**
     * Takes both the local box_id and the server id the mailbox had before the change, with the
     * new column values in cv.
     */
    boolean updateMailbox(int account_key, int box_id, String old_serverId, ContentValues cv);

    int getMailboxIdByServerId(int account_key, String serverId);

    int getMailboxTypeByServerId(int account_key, String serverId);

    boolean insertMailbox(int account_key, EasMailbox le, boolean isRootFolder);

    boolean deleteMailbox(int account_key, int box_id, String serverId);

    boolean deleteEmail(int account_key, int box_id, String id, String serverId);

    // Sync Settings
    int loadItemsToSync(int account_key, int settings_id, String serverId);

    // Account
    String getEmailAddress(int account_key);

    EasAccount getAccount(int account_key);

    int deleteAllMailbox(int account_key);

    // return the number of Account which is key
    int getAccNum();

    // stopping the sync start indicator
    void stopIndicator(int accountId, String serverId);

    boolean changeContactItem(ContactSyncData data, int accountKey);

    boolean deleteContactItem(String saveId, int accountKey);

    boolean changeTaskItem(String tableName, ContentValues contentValue);

    boolean addContactItem(ContactSyncData dd, int accountKey);

    boolean deleteSyncedItem(int accountKey, int flag, String serverId);

    boolean addTaskItem(TaskSyncData dd, int accountKey);

    boolean deleteTaskItem(String id, int accountKey);

    boolean deleteTaskItems(String folderId, int accountKey);

    UiSettings getUiSettings(int accountKey);

    /**
     * Overloads changeTaskItem(String, ContentValues). Through JNI each overload is looked up by
     * its own signature, so both must keep their exact parameter types.
     */
    boolean changeTaskItem(TaskSyncData dd, int accountKey);

    long getMsgIdFromServerId(int accountKey, String saveId);

    boolean clearContacts(int accountKey);

    EasMailbox createMailbox();

    boolean changeTaskServerId(String from, String to, int accountKey);

    boolean removeMsgStatusByServerId(String id, int accountKey);

    boolean changeContactServerId(String oldServerId, String changeServerId, String folderId,
            int accountKey);

    boolean changeContactFolder(String serverId, String name, int accountKey);

    boolean deleteContactFolder(String serverId, int accountKey);

    int getDeviceType();

    // get Account ID List
    boolean getAccIds(int[] accList);

    String getDeviceId();

    boolean deleteTaskFolder(int accountKey, String serverId);

    boolean setTaskDirtyFlag(String saveId, int accountKey, int flag);

    boolean updateTaskSyncKey(int accountKey, String serverId, String syncKey);

    String getContactCategoryData(ContactSyncData cci, int accountId);

    EasMessage getEmailItemToChange(int accountKey, String serverId);

    boolean updateMsgStatusByServerId(int accountKey, String serverId);

    boolean clearUpsyncQ(int accountKey);

    int getMessageStatus(int accountKey, String serverId);

    boolean insertTaskFolder(int accountKey, TaskFolder tf);

    boolean updateMsgStatus(int accountKey, int messageKey);

    boolean deleteTaskFolders(int accountKey);

    boolean removeMsgStatus(int accountKey, int messageKey);

    long getMessageKey(int accountKey, String serverId);

    boolean updateTaskFolder(int accountKey, String folderId, ContentValues cv);

    CalendarSyncData getCalendarUpsyncItem(int accountKey, String serverId);

    ContactSyncData getContactUpsyncItem(int accountKey, String serverId);

    /**
     * Overloaded with getAttachments(int, String, boolean), which looks attachments up by account
     * and message id rather than by the long message key.
     */
    ArrayList<EasAttachment> getAttachments(long messageKey);

    boolean remAllMsgsByParentId(int accountKey, String parentId);

    boolean deleteCalendar(int accountKey, String serverId);

    long insertCalendar(EasMailbox cal);

    boolean insertEvent(CalendarSyncData data, int accountKey);

    boolean updateEvent(CalendarSyncData data, int accountKey);

    boolean setCalendarDirtyFlag(String calendarId, String saveId, int accountKey, int flag);

    boolean updateCalendar(int accountKey, String serverId, ContentValues cv);

    boolean deleteCalendars(int accountKey);

    /**
     * Unlike insertEvent and updateEvent, which take an account key, this method and deleteEvents
     * take an int DbName as the second argument.
     */
    boolean deleteEvent(String serverId, int DbName);

    boolean deleteEvents(String calendarId, int DbName);

    void addEventFromLib(int eventType, long pRequestData, boolean isGalEvt);

    // Native calls these method. direct to EasController.
    void procRespData(int reqId, long resp_ptr);

    // download callbacks
    void postDownloadProgress(long attachmentId, long progress, int reqId);

    void postDownloadComplete(int responseCode, long attachId, String fileName, int reqId,
            String mimeType);

    /**
     * This signature differs from HttpAdapt.sendRequest. It carries url, authorization, cookie and
     * ContentType where the adapter takes a query string, request header and interval.
     */
    void sendRequest(int reqId, int sync_type, String url, String authorization, byte[] request,
            int request_size, int ContentType, int bodySavedAtFile, String cookie, long userMemory,
            int nAccountId);

    String getCookie(int accountKey, String url);

    boolean cancelRequest(int reqId);

    boolean connectionShutdown();

    // fill the device information struct
    DeviceInfo getDevInfo();

    String getApplicationDir();

    // System API
    long getCurrentTimeMillis();

    /**
     * The same long kick value is the only argument killTimer takes, so it is what links a later
     * kill to this timer.
     */
    int setTimer(int minutes, long kick);

    void killTimer(long kick);

    EasAttachment getAttachment(long attachmentKey);

    /**
     * Returns server ids as a plain String array, which native code can walk directly.
     */
    String[] getServerIdListBySyncEnable(int syncFlag);

    String getDraftAttachmentToExchDir(int accountId, int messageId, long messageKey);

    String getTaskCategoryData(int accountKey, String serverId, int taskType);

    TaskSyncData getTaskUpsyncItem(int accountKey, String serverId);

    int getTaskDBNum(int accountKey);

    String convertToUTF8(String asTxt);

    boolean validateCalendar(String syncKey, int accountKey);

    String[] getServerIdListByType(int ContentType, int accountKey);

    TaskFolder getTaskFolderInfo(int accountKey, String saveKey);

    boolean enableResyncStatus(int accountKey, String serverId);

    String getPermaPolicyKey(int accountId);

    String[] getDeletedAttachmentList(int accountId, String serverId);

    boolean resetMoveStatus(int accountKey, String messageId);

    boolean executeMailboxOpList(int accountKey, int mailboxKey);

    String getDecodedAddress(String data);

    // Native code uses this api for Move Operation
    int getNumOfMovedItems(int accountKey);

    MsgMoveAdapt getMovedItemByIdx(int accountKey, int pos);

    // Native code use this api for updating destServerkey
    boolean updateServerIdByList(int accountKeyl, int mailboxKey,
            HashMap<String, String> moveItemIds);

    /**
     * The ids of items that moved and the number that failed to move are reported separately.
     */
    boolean procMoveResult(int accountKey, int destMailboxKey, ArrayList<String> destItemIds,
            int nMoveFailItems);
    
    boolean updateAccount(int accountKeyl, ContentValues map);

    void notifyEmail(int msgId, String subject);

    boolean insertColors(int accountKey);

    boolean replaceServerId(String clientId, String serverId, int accountKey);

    int getSmimeType(int accountKey, String serverId);

    int getMeetingType(int accountKey, String serverId);

    /**
     * Compares the provisioning data with the given device id and reports the outcome as an int.
     */
    int checkCompliance(EasProvisionData ped, String devId);

    String getUserAgent();

    boolean updateIRMList(int accountKey);

    boolean addIrmMsg(EasIrmMessage irmMessage);

    boolean removeIrmMsg(int accountKey, String airSyncBaseServerId);

    boolean updateIrmMsg(EasIrmMessage irm);

    boolean emptyRIFolder(int accountKey);
    
    int getContactDBNum(int accountKey);
    
    int getCalendarDBNum(int accountKey);

    ArrayList<EasAttachment> getAttachments(int accountKey, String messageId, boolean appendContent);

    ArrayList<EasAttachment> getAttachmentsByType(int accountKey, String messageId, int contentType);

    boolean updateAttachStatus(long messageKey, int contentId);

    /**
     * Takes an account id, while excuteCalendarDB, excuteContactDB and excuteTaskDB that follow
     * take no arguments at all.
     */
    boolean excuteEmailOpList(int accountId);

    boolean excuteCalendarDB();

    boolean excuteContactDB();

    boolean excuteTaskDB();

    boolean updateSyncKey(int accountKey, String datasource, String syncKey);

    boolean setRIFolerSyncable(int accountKey);

    boolean setContactDirtyFlag(String saveId, String syncKey, int accountKey, int dirtyFlag);

    String getServerIdFromMsgId(int accountKey, long messageKey);

    void removeDeviceIdFromDB();

    EasMessage getEmailItemToAdd(int accountKey, String serverId);
    
    boolean updateSyncTime(int accountKey, String serverId);

    /**
     * Session data is keyed by account for update, get and delete, while insertSessionData takes
     * no separate account key.
     */
    void updateSessionData(EasSessionAdapt.SessionData sessionData, int accountKey);
    
    void insertSessionData(EasSessionAdapt.SessionData sessionData);
    
    EasSessionAdapt.SessionData getSessionData(int accountKey);

    void deleteSessionData(int accountKey);
    
    boolean updateTaskFolderServerId(int accountKey, String serverId, ContentValues cv);

    EasHostAuth getHostAuth(int accountKey);
    
    boolean updateHostAuth(int accountKey, ContentValues updateValues);
    
    /**
     * Index-based like getMovedItemByIdx, so native code reads upsync items one position at a
     * time.
     */
    UpsyncQAdapt.UpsyncData getUpsyncItemByIdx(int accountKey, int pos);

    void resetTemplateList(int accountKey);
    
    boolean updateAttachment(long attachmentKey, ContentValues updateValues);
    
    boolean deleteAttachmentData(int accountKey, String messageServerId);

    TaskFolder createTaskFolder();

    /**
     * Cache entries are keyed by account and comparable email for update, get and delete, while
     * addNicknameCache takes only the entry.
     */
    boolean updateNicknameCache(int accountKey, String comparableEmail,
            NicknameCacheAdapt.NicknameCache nicknameCache);

    NicknameCacheAdapt.NicknameCache getNicknameCache(int accountKey, String comparableEmail);

    boolean deleteNicknameCache(int accountKey, String comparableEmail);

    boolean addNicknameCache(NicknameCacheAdapt.NicknameCache nicknameCache);

    boolean clearUpsyncQByFolder(int accountKey, String updateSyncServerId);

    boolean loadPkgSetting();

    void dumpLog();
    
    /**
     * Takes a whole list of items and gives a single boolean answer for all of them.
     */
    boolean isInlineConversionNeeded(ArrayList<String> itemList);
}
