/*
 * Sends the local changes of one folder to the server as one upsync batch per instance, and then
 * gives callers the loaded items by instance and server Id. loadItemsToSync reloads the items an
 * earlier run left in the upsync queue and drops those whose local record is gone. It then adds
 * fresh changes for the folder's class, queues the items, executes the queue and only after that
 * clears the dirty state. Static Hashtables keyed by instance Id keep the loaded items, so for the
 * same instance loadItemsToSync must run before the get methods. A second flow, loadMovedItems
 * followed by procMoveResult, stages message moves in sMovePool and applies the server's result to
 * the move records.
 */
package com.lge.exchange.controller;

import android.text.TextUtils;
import android.util.SparseArray;

import com.lge.exchange.data.CalendarSyncData;
import com.lge.exchange.data.ContactSyncData;
import com.lge.exchange.data.TaskSyncData;
import com.lge.exchange.db.adapt.EmailAgent;
import com.lge.exchange.db.adapt.MscAgent;
import com.lge.exchange.db.adapt.MsgDelAgent;
import com.lge.exchange.db.adapt.MsgMoveAgent;
import com.lge.exchange.db.adapt.calendar.CalendarAdapt;
import com.lge.exchange.db.adapt.contacts.ContactAdapt;
import com.lge.exchange.db.adapt.content.EasMailboxContent;
import com.lge.exchange.db.adapt.content.TaskContent.Task;
import com.lge.exchange.db.adapt.email.EasAccount;
import com.lge.exchange.db.adapt.email.EasAttachment;
import com.lge.exchange.db.adapt.email.EasEmail;
import com.lge.exchange.db.adapt.email.EasMailbox;
import com.lge.exchange.db.adapt.email.EasMessage;
import com.lge.exchange.db.adapt.email.MscAdapt;
import com.lge.exchange.db.adapt.email.MsgDelAdapt;
import com.lge.exchange.db.adapt.email.MsgMoveAdapt;
import com.lge.exchange.db.adapt.tasks.TaskAdapt;
import com.lge.exchange.db.adapt.upsync.UpsyncQAdapt;
import com.lge.exchange.db.adapt.upsync.UpsyncQAdapt.UpsyncData;
import com.lge.exchange.db.adapt.upsync.UpsyncQAgent;
import com.lge.exchange.log.EasLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * All state is held in static fields that every caller shares; each pool entry is keyed by an
 * instance Id (or, for moves, by the caller's key), so separate upsync instances keep separate
 * data.
 */
public class UpsyncManager {

    /**
     * Number of items per run that keep their instance Id. loadItemsToSync sets instanceId to 0
     * from the 51st item on, but it still queues those items. Example: 70 items give 50 with the
     * instance Id and 20 with 0, and all 70 are queued.
     */
    private static final int UPSYNC_WINDOW_SIZE = 50;

    /**
     * Last upsync data of each upsync instance.
     */
    private static Hashtable<Integer, ArrayList<UpsyncData>> sUpsyncPool =
            new Hashtable<Integer, ArrayList<UpsyncData>>();

    /**
     * Per instance, server Id to local DB Id of email messages to be added; getEmailItemToAdd
     * rebuilds the message from this DB Id.
     */
    private static Hashtable<Integer, HashMap<String, Integer>> sAddEmailPool =
            new Hashtable<Integer, HashMap<String, Integer>>();

    /**
     * Per instance, contacts to upsync keyed by server Id; filled by loadPrevUpsyncItems and
     * getUpsyncListByClass and read by getContactUpsyncItem.
     */
    private static Hashtable<Integer, HashMap<String, ContactSyncData>> sContactPool =
            new Hashtable<Integer, HashMap<String, ContactSyncData>>();

    /**
     * Per instance, tasks to upsync keyed by server Id; read by getTaskUpsyncItem and
     * getTaskCategoryData.
     */
    private static Hashtable<Integer, HashMap<String, Task>> sTaskPool =
            new Hashtable<Integer, HashMap<String, Task>>();

    /**
     * Per instance, calendar events to upsync keyed by server Id; read by getCalendarUpsyncItem.
     */
    private static Hashtable<Integer, HashMap<String, CalendarSyncData>> sCalPool =
            new Hashtable<Integer, HashMap<String, CalendarSyncData>>();

    /**
     * Moves staged by loadMovedItems under the caller's key. resetAllPools does not touch it;
     * procMoveResult is the only method that removes an entry.
     */
    private static Hashtable<Integer, ArrayList<MsgMoveAdapt>> sMovePool =
            new Hashtable<Integer, ArrayList<MsgMoveAdapt>>();


    /**
     * Returns the number of items queued and executed, 0 when there is nothing to send, or -1 when
     * execution or clearing dirty fields fails. Reloaded queue items are put in the map first and
     * fresh items second, so a fresh item replaces a reloaded one with the same server Id.
     */
    public static int loadItemsToSync(int instanceId, int accountId, String collectionId) {
        EasLog.d("Start - instanceId = " + instanceId + ", accountId = " + accountId
                + ", serverId = " + collectionId);

        // Clear previous data
        resetAllPools(instanceId);

        // Receives the queue row Ids of the reloaded items. These rows are deleted only after
        // executeList succeeds, so a failed run leaves them for the next call.
        ArrayList<Integer> prevIdList = new ArrayList<Integer>();
        // Local DB Id to server Id for added items; chgIdList and delIdList hold the DB Ids of
        // changed and deleted items. The conversion helpers and adapters fill them, and
        // clearDirtyFiled uses them after execution.
        HashMap<Integer, String> addIdMap = new HashMap<Integer, String>();
        ArrayList<Integer> chgIdList = new ArrayList<Integer>();
        ArrayList<Integer> delIdList = new ArrayList<Integer>();
        ArrayList<UpsyncData> upsyncItemList = new ArrayList<UpsyncData>();

        EasMailbox mailbox = new EasMailbox(accountId, collectionId);
        // The task, calendar and contact adapters use this address to select the account's local
        // records.
        String emailAddress = EasAccount.getEmailAddress(mailbox.accountKey);        

        // Load upsync data dumped last time
        HashMap<String, UpsyncData> upsyncItemMap = new HashMap<String, UpsyncData>();
        // Queue rows keyed by server Id; prevIdList is filled with their row Ids as a side effect.
        upsyncItemMap.putAll(UpsyncQAdapt.getUpsyncItems(accountId, collectionId, prevIdList));

        if (upsyncItemMap.size() > 0) {
            // Load previous data again
            ArrayList<Integer> missingItemList = new ArrayList<Integer>();
            // Rebinds this folder's reloaded items to the instance and refills the pools. It also
            // removes from the map any item whose local record no longer exists and collects that
            // item's queue row Id.
            loadPrevUpsyncItems(instanceId, upsyncItemMap, mailbox, emailAddress,
                    missingItemList);

            // Delete missing items in advance.
            UpsyncQAgent.getInstance().deleteRecByList(instanceId, missingItemList);            
        }

        // Make and put upsync items
        upsyncItemMap.putAll(getUpsyncListByClass(instanceId, mailbox, emailAddress, addIdMap,
                chgIdList, delIdList));

        int result = 0;
        // With no items, neither the queue nor the dirty-field clearing is run, and sUpsyncPool
        // keeps no entry for the instance.
        if (upsyncItemMap.size() <= 0) {
            EasLog.d("There is no item to upsync");
        } else {
            // Put upsync items to operation list; items beyond the window size get no instance
            int itemCnt = 0;
            // HashMap iteration order is unspecified, so which items land beyond the window does
            // not follow the order in which the changes were made.
            for (String serverId : upsyncItemMap.keySet()) {
                itemCnt++;
                UpsyncData upsyncItem = upsyncItemMap.get(serverId);
                // Example: with UPSYNC_WINDOW_SIZE 50, the item counted as 51 and every later one
                // get instanceId 0.
                if (itemCnt > UPSYNC_WINDOW_SIZE) {
                    upsyncItem.instanceId = 0;
                }

                UpsyncQAgent.getInstance().addUpsyncItemToList(instanceId, upsyncItem);
                // upsyncItemList keeps the iteration order used here; getUpsyncItemByIdx indexes
                // into this same order.
                upsyncItemList.add(upsyncItem);
            }

            // Executes upsync items
            EasLog.d("Execute upsync items");
            // Returning here skips deleting prevIdList and clearing dirty fields, so the local
            // changes stay pending for the next run, while the pools stay filled.
            if (!UpsyncQAgent.getInstance().executeList(instanceId)) {
                EasLog.e("execute fail");
                return -1;
            }

            // Remove previous upsync data from DB
            EasLog.d("Remove previous upsync items");
            // The old rows are deleted only after the new ones were added and executed, so a crash
            // before this point leaves the old rows in the queue.
            UpsyncQAgent.getInstance().deleteRecByList(instanceId, prevIdList);

            // Clear dirty field of each upsync target items
            if (!clearDirtyFiled(instanceId, mailbox, emailAddress, addIdMap, chgIdList, delIdList)) {
                EasLog.e("Error - Failed to clear dirty field");
                return -1;
            }

            // Save upsync item to show, if it is required.
            sUpsyncPool.put(instanceId, upsyncItemList);
            EasLog.d("End - upsyncItemList size = " + upsyncItemMap.size());
            // Equals the size of upsyncItemList, so valid indexes for getUpsyncItemByIdx run from
            // 0 to result minus 1.
            result = upsyncItemMap.size();
        }

        return result;
    }

    /**
     * Drops the instance's entries in the item pools so that a new load starts empty; staged moves
     * in sMovePool are kept.
     */
    private static void resetAllPools(int instanceId) {
        sAddEmailPool.remove(instanceId);
        sCalPool.remove(instanceId);
        sContactPool.remove(instanceId);
        sTaskPool.remove(instanceId);
        sUpsyncPool.remove(instanceId);
    }

    /**
     * Chooses the data source by mailbox type. For each class it merges fresh items into any pool
     * entry that loadPrevUpsyncItems left, so a fresh item with the same server Id replaces the
     * reloaded one. It stores the merged map back in the pool and converts it to queue items keyed
     * by server Id. Any other type returns an empty map.
     */
    private static HashMap<String, UpsyncData> getUpsyncListByClass(int instanceId,
            EasMailbox mailbox, String emailAddr, HashMap<Integer, String> addIdMap,
            ArrayList<Integer> chgIdList, ArrayList<Integer> delIdList) {
        HashMap<String, UpsyncData> upsyncMap;
        EasLog.d("Start - mailbox type = " + mailbox.type);

        upsyncMap = new HashMap<String, UpsyncData>();

        switch (mailbox.type) {
            // Email folders
            case EasMailboxContent.FOLDER_TYPE_DEFAULT_INBOX:
            case EasMailboxContent.FOLDER_TYPE_DEFAULT_DRAFTS:
            case EasMailboxContent.FOLDER_TYPE_DEFAULT_DELETED_ITEMS:
            case EasMailboxContent.FOLDER_TYPE_DEFAULT_SENT_ITEMS:
            case EasMailboxContent.FOLDER_TYPE_DEFAULT_OUTBOX:
            case EasMailboxContent.FOLDER_TYPE_USER_CREATED_MAIL:
                // Holds only reloaded add items (cmd 0), as set by loadPrevUpsyncItems.
                HashMap<String, Integer> prevEmailMap = sAddEmailPool.get(instanceId);
                HashMap<String, Integer> emailMap = new HashMap<String, Integer>();
                // Changed message records read from the MSC table; mscToUpsyncData turns each into
                // a change item.
                SparseArray<MscAdapt> mscMap = new SparseArray<MscAdapt>();

                // Load moved emails, so that they are taken into account when loading upsync items.
                HashMap<String, MsgMoveAdapt> moveMap =
                        MsgMoveAdapt.getMovedItems(mailbox.accountKey, null, 0);

                // Load upsync item from MSC table
                MscAdapt.getMscItems(mailbox.accountKey, mailbox.id, emailMap, mscMap, chgIdList,
                        moveMap);

                // Merge to previous item
                if (prevEmailMap != null) {
                    // The pool map is changed in place: fresh entries overwrite reloaded ones with
                    // the same server Id.
                    prevEmailMap.putAll(emailMap);
                    emailMap = prevEmailMap;
                }
                // The pool now holds every add item, reloaded and fresh, for getEmailItemToAdd to
                // look up by server Id.
                sAddEmailPool.put(instanceId, emailMap);

                // New item converted to upsync data
                HashMap<String, UpsyncData> emailMscMap =
                        mscToUpsyncData(instanceId, emailMap, mscMap, mailbox, addIdMap);
                // Add and change items are put before delete items, so a server Id that also
                // appears in the delete list ends up as a delete item.
                upsyncMap.putAll(emailMscMap);

                // Load deleted email
                HashMap<Integer, String> msgDelMap = new HashMap<Integer, String>();
                // Fills msgDelMap with DB Id to server Id of deleted messages and delIdList with
                // their DB Ids; delIdList is cleared later by clearDirtyFiled.
                MsgDelAdapt.getMsgDelList(mailbox.accountKey, mailbox.id,
                        msgDelMap, delIdList, moveMap);

                // Generate upsync data item
                HashMap<String, UpsyncData> delItemMap =
                        delToUpsyncData(instanceId, msgDelMap, mailbox, UpsyncQAdapt.CLASS_EMAIL, 1);
                // Command 1 is the one delToUpsyncData stamps on every deleted message.
                upsyncMap.putAll(delItemMap);

                // Clear move records of deleted emails
                ArrayList<Integer> emailIdArr = new ArrayList<Integer>(msgDelMap.keySet());
                // Runs with the DB Ids of the deleted messages, after their delete items were
                // built from msgDelMap.
                MsgMoveAdapt.deleteRecsWithoutKey(emailIdArr);
                break;

            // Task folders
            case EasMailboxContent.FOLDER_TYPE_DEFAULT_TASKS:
            case EasMailboxContent.FOLDER_TYPE_USER_CREATED_TASKS:
                // Tasks are converted after the merge, so reloaded tasks also reach addIdMap,
                // chgIdList and delIdList and have their dirty fields cleared after execution.
                HashMap<String, Task> prevTaskMap = sTaskPool.get(instanceId);
                HashMap<String, Task> taskMap =
                        TaskAdapt.getUpsyncItems(emailAddr, mailbox.serverId);
                if (prevTaskMap != null) {
                    prevTaskMap.putAll(taskMap);
                    taskMap = prevTaskMap;
                }

                HashMap<String, UpsyncData> taskItems =
                        taskToUpsyncData(instanceId, taskMap, mailbox, addIdMap,
                                chgIdList, delIdList);
                upsyncMap.putAll(taskItems);
                // Stored after conversion; getTaskUpsyncItem and getTaskCategoryData read this map
                // while the request is built.
                sTaskPool.put(instanceId, taskMap);
                break;

            // Calendar folders
            case EasMailboxContent.FOLDER_TYPE_DEFAULT_CALENDAR:
            case EasMailboxContent.FOLDER_TYPE_USER_CREATED_CALENDAR:
                HashMap<String, CalendarSyncData> prevCalMap = sCalPool.get(instanceId);
                // Unlike the task and contact branches, the calendar adapter fills addIdMap,
                // chgIdList and delIdList itself, and calToUpsyncData only builds queue items.
                HashMap<String, CalendarSyncData> calMap =
                        CalendarAdapt.getUpsyncEvents(emailAddr, mailbox.serverId, addIdMap,
                        chgIdList, delIdList);

                if (prevCalMap != null) {
                    prevCalMap.putAll(calMap);
                    calMap = prevCalMap;
                }

                HashMap<String, UpsyncData> calItems = calToUpsyncData(instanceId, calMap, mailbox);
                upsyncMap.putAll(calItems);
                sCalPool.put(instanceId, calMap);
                break;

            // Contact folders
            case EasMailboxContent.FOLDER_TYPE_DEFAULT_CONTACTS:
            case EasMailboxContent.FOLDER_TYPE_USER_CREATED_CONTACTS:
                HashMap<String, ContactSyncData> prevContactMap = sContactPool.get(instanceId);
                // The mailbox type is passed through so the contact adapter can select records for
                // this kind of folder.
                HashMap<String, ContactSyncData> contactMap =
                        ContactAdapt.getUpsyncItems(emailAddr, mailbox.serverId, mailbox.type);
                if (prevContactMap != null) {
                    prevContactMap.putAll(contactMap);
                    contactMap = prevContactMap;
                }

                HashMap<String, UpsyncData> conItems =
                        contactToUpsyncData(instanceId, contactMap, mailbox, addIdMap,
                                chgIdList, delIdList);
                upsyncMap.putAll(conItems);
                sContactPool.put(instanceId, contactMap);
                break;

            default:
                break;
        }

        EasLog.d("End - upsyncItemList size = " + upsyncMap.size());
        return upsyncMap;
    }

    /**
     * Runs only after the queue executed successfully. The email branch gives its work to the
     * agents and always reports true. The other branches return false when their adapter fails,
     * which makes loadItemsToSync return -1.
     */
    private static boolean clearDirtyFiled(int instanceId, EasMailbox mailbox, String emailAddr,
            HashMap<Integer, String> addIdMap, ArrayList<Integer> chgIdList,
            ArrayList<Integer> delIdList) {

        switch (mailbox.type) {
            case EasMailboxContent.FOLDER_TYPE_DEFAULT_INBOX:
            case EasMailboxContent.FOLDER_TYPE_DEFAULT_DRAFTS:
            case EasMailboxContent.FOLDER_TYPE_DEFAULT_DELETED_ITEMS:
            case EasMailboxContent.FOLDER_TYPE_DEFAULT_SENT_ITEMS:
            case EasMailboxContent.FOLDER_TYPE_DEFAULT_OUTBOX:
            case EasMailboxContent.FOLDER_TYPE_USER_CREATED_MAIL:
                // Update dirty field of table - email, msc, delmsg
                EmailAgent.getInstance().updateServerIdByList(instanceId, addIdMap);
                MscAgent.getInstance().deleteRecByList(instanceId, chgIdList);
                MsgDelAgent.getInstance().deleteRecByList(instanceId, delIdList);
                break;

            case EasMailboxContent.FOLDER_TYPE_DEFAULT_TASKS:
            case EasMailboxContent.FOLDER_TYPE_USER_CREATED_TASKS:
                // Clear dirty fields of tasks
                if (!TaskAdapt.getInstance().clearDirtyFields(addIdMap, chgIdList, delIdList))
                    return false;
                break;

            case EasMailboxContent.FOLDER_TYPE_DEFAULT_CALENDAR:
            case EasMailboxContent.FOLDER_TYPE_USER_CREATED_CALENDAR:
                // Clear dirty fields of calendar events
                if (!CalendarAdapt.clearDirtyFields(addIdMap, chgIdList, delIdList, emailAddr))
                    return false;
                break;

            case EasMailboxContent.FOLDER_TYPE_DEFAULT_CONTACTS:
            case EasMailboxContent.FOLDER_TYPE_USER_CREATED_CONTACTS:
                // Clear dirty fields of contacts
                if (!ContactAdapt.getInstance().clearDirtyFields(addIdMap, chgIdList, delIdList, emailAddr))
                   return false;
                break;

            default:
                break;
        }

        return true;
    }

    /**
     * Only items whose parentServerId equals this folder's server Id are rebound and reloaded.
     * Items of other folders stay in prevList with their old instance Id, and the caller still
     * queues them.
     */
    private static void loadPrevUpsyncItems(int instanceId, HashMap<String, UpsyncData> prevList,
            EasMailbox parentMailbox, String emailAddress, ArrayList<Integer> missingItemList) {
        String serverId;
        UpsyncData upsyncItem;
        ArrayList<String> prevServerIdList = new ArrayList<String>();
        Set<String> prevIdList = prevList.keySet();

        // Make previous server Id list
        for (String key : prevIdList) {
            upsyncItem = prevList.get(key);

            // Only items of this folder are reloaded
            if (parentMailbox.serverId.equals(upsyncItem.parentServerId)) {
                // Rebinding matters because the caller queues these items under the current
                // instance.
                upsyncItem.instanceId = instanceId;
                serverId = upsyncItem.serverId;
                prevServerIdList.add(serverId);
            }
        }

        // Load items upsynced previously
        switch (parentMailbox.type) {
            case EasMailboxContent.FOLDER_TYPE_DEFAULT_INBOX:
            case EasMailboxContent.FOLDER_TYPE_DEFAULT_DRAFTS:
            case EasMailboxContent.FOLDER_TYPE_DEFAULT_DELETED_ITEMS:
            case EasMailboxContent.FOLDER_TYPE_DEFAULT_SENT_ITEMS:
            case EasMailboxContent.FOLDER_TYPE_DEFAULT_OUTBOX:
            case EasMailboxContent.FOLDER_TYPE_USER_CREATED_MAIL:
                ArrayList<String> missingList = new ArrayList<String>();
                // Returns server Id to DB Id for messages that still exist, and puts the server
                // Ids that no longer exist into missingList.
                HashMap<String, Integer> emailItems = EasEmail.getUpsyncItemsByList(
                        parentMailbox.accountKey, prevServerIdList, missingList);
                Set<String> emailServerIdSet = emailItems.keySet();

                // Exclude data that is not add command
                HashMap<String, Integer> addItems = new HashMap<String, Integer>();
                for (String id : emailServerIdSet) {
                    upsyncItem = prevList.get(id);
                    // Only add items go into the pool, because only they are rebuilt from the DB
                    // through getEmailItemToAdd.
                    if (upsyncItem.cmd == 0) {
                        addItems.put(id, emailItems.get(id));
                    }
                }
                // Replaces any earlier entry; getUpsyncListByClass later merges the fresh add
                // items into this map.
                sAddEmailPool.put(instanceId, addItems);

                // Remove upsync data of missing items
                for (String missed : missingList) {
                    // The queue row Id is recorded before the item is removed, so the caller can
                    // delete the orphaned row.
                    missingItemList.add(prevList.get(missed).id);
                    prevList.remove(missed);
                }
                break;

            case EasMailboxContent.FOLDER_TYPE_DEFAULT_TASKS:
            case EasMailboxContent.FOLDER_TYPE_USER_CREATED_TASKS:
                HashMap<String, Task> taskItems =
                        TaskAdapt.getUpsyncItemsByList(emailAddress, prevServerIdList);
                // A null or empty result returns early: the task pool stays unset and nothing is
                // marked missing, so all reloaded task items remain in prevList.
                if ((taskItems == null) || (taskItems.isEmpty())) {
                    EasLog.w("Empty map");
                    return;
                }

                sTaskPool.put(instanceId, taskItems);

                // Comparing sizes avoids the scan when every item was found. Example: 5 reloaded
                // Ids with 3 found means the loop marks 2 as missing.
                if (taskItems.size() != prevServerIdList.size()) {
                    EasLog.d("There are missing items");
                    // Find missing items
                    for (String dumpedItem : prevServerIdList) {
                        if (taskItems.get(dumpedItem) == null) {
                            missingItemList.add(prevList.get(dumpedItem).id);
                            prevList.remove(dumpedItem);
                        }
                    }
                }
                break;

            case EasMailboxContent.FOLDER_TYPE_DEFAULT_CALENDAR:
            case EasMailboxContent.FOLDER_TYPE_USER_CREATED_CALENDAR:
                HashMap<String, CalendarSyncData> calendarItems =
                        CalendarAdapt.getUpsyncEventsByList(emailAddress, prevServerIdList);
                // Same early return as for tasks: nothing is marked missing when no event comes
                // back.
                if ((calendarItems == null) || (calendarItems.isEmpty())) {
                    EasLog.w("Empty map");
                    return;
                }

                sCalPool.put(instanceId, calendarItems);

                if (calendarItems.size() != prevServerIdList.size()) {
                    EasLog.d("There are missing items");
                    // Find missing items
                    for (String dumpedItem : prevServerIdList) {
                        if (calendarItems.get(dumpedItem) == null) {
                            missingItemList.add(prevList.get(dumpedItem).id);
                            prevList.remove(dumpedItem);
                        }
                    }
                }
                break;
                
            case EasMailboxContent.FOLDER_TYPE_DEFAULT_CONTACTS:
            case EasMailboxContent.FOLDER_TYPE_USER_CREATED_CONTACTS:
                // No empty check here: an empty result marks every reloaded contact as missing.
                // Example: 3 reloaded Ids and 0 found means all 3 rows go to missingItemList.
                HashMap<String, ContactSyncData> contactItems =
                      ContactAdapt.getUpsyncItemsByList(emailAddress, prevServerIdList);
                sContactPool.put(instanceId, contactItems);

                if (contactItems.size() != prevServerIdList.size()) {
                    EasLog.d("There are missing items");
                    // Find missing items
                    for (String dumpedItem : prevServerIdList) {
                        if (contactItems.get(dumpedItem) == null) {
                            missingItemList.add(prevList.get(dumpedItem).id);
                            prevList.remove(dumpedItem);
                        }
                    }
                }
                break;

            default:
                break;
        }
    }

    // generate for calendar event upsync data
    private static HashMap<String, UpsyncData> calToUpsyncData(int instanceId,
            HashMap<String, CalendarSyncData> calMap, EasMailbox parnetMailbox) {
        // Builds one calendar queue item per event. The cmd is copied when it is 0, 1 or 2, and
        // otherwise stays -1.
        HashMap<String, UpsyncData> upsyncMap;

        upsyncMap = new HashMap<String, UpsyncData>();
        for (String key : calMap.keySet()) {
            CalendarSyncData calItem = calMap.get(key);
            UpsyncData upsyncItem = new UpsyncData();
            int cmd = -1;
            String serverId;

            serverId = calItem.serverId;
            // An event with any other cmd is still queued, with cmd -1.
            if (calItem.cmd == 0) {
                cmd = 0;
            } else if (calItem.cmd == 2) {
                cmd = 2;
            } else if (calItem.cmd == 1) {
                cmd = 1;
            }

            upsyncItem.accountKey = parnetMailbox.accountKey;
            upsyncItem.classType = UpsyncQAdapt.CLASS_CALENDAR;
            upsyncItem.cmd = cmd;
            upsyncItem.isFolder = 0;
            upsyncItem.instanceId = instanceId;
            upsyncItem.parentServerId = parnetMailbox.serverId;
            upsyncItem.serverId = serverId;

            // The key is the event's own serverId rather than the calMap key, so events that share
            // a server Id collapse into one item.
            upsyncMap.put(upsyncItem.serverId, upsyncItem);
        }

        EasLog.d("End - upsyncMap size = " + upsyncMap.size());
        return upsyncMap;
    }

    // generate for task upsync data
    private static HashMap<String, UpsyncData> taskToUpsyncData(int instanceId,
            HashMap<String, Task> taskMap, EasMailbox parnetMailbox,
            HashMap<Integer, String> addIdMap, ArrayList<Integer> chgIdList,
            ArrayList<Integer> delIdList) {
        // Besides building queue items, records each task's DB Id by command so that
        // clearDirtyFiled clears exactly the tasks that were queued.
        HashMap<String, UpsyncData> upsyncMap;

        upsyncMap = new HashMap<String, UpsyncData>();
        for (String key : taskMap.keySet()) {
            Task taskItem = taskMap.get(key);
            UpsyncData upsyncItem = new UpsyncData();
            int cmd = -1;
            String serverId;

            serverId = taskItem.taskSyncData.serverId;
            // Example: a task with id 12 and cmd 0 adds the entry 12 to its server Id in addIdMap;
            // with cmd 2 or 1, the id 12 goes to chgIdList or delIdList instead.
            if (taskItem.cmd == 0) {
                cmd = 0;
                addIdMap.put(taskItem.id, serverId);
            } else if (taskItem.cmd == 2) {
                cmd = 2;
                chgIdList.add(taskItem.id);
            } else if (taskItem.cmd == 1) {
                cmd = 1;
                delIdList.add(taskItem.id);
            }

            upsyncItem.accountKey = parnetMailbox.accountKey;
            upsyncItem.classType = UpsyncQAdapt.CLASS_TASKS;
            upsyncItem.cmd = cmd;
            upsyncItem.isFolder = 0;
            upsyncItem.instanceId = instanceId;
            upsyncItem.parentServerId = parnetMailbox.serverId;
            upsyncItem.serverId = serverId;

            upsyncMap.put(upsyncItem.serverId, upsyncItem);
        }

        EasLog.d("End - upsyncMap size = " + upsyncMap.size());
        return upsyncMap;
    }

    private static HashMap<String, UpsyncData> contactToUpsyncData(int instanceId,
            HashMap<String, ContactSyncData> contactMap, EasMailbox parnetMailbox,
            HashMap<Integer, String> addIdMap, ArrayList<Integer> chgIdList,
            ArrayList<Integer> delIdList) {
        // Same scheme as for tasks, but the local Id recorded is rawContactId, which
        // clearDirtyFiled passes to the contact adapter.
        HashMap<String, UpsyncData> upsyncMap;

        upsyncMap = new HashMap<String, UpsyncData>();
        for (String key : contactMap.keySet()) {
            ContactSyncData contactItem = contactMap.get(key);
            UpsyncData upsyncItem = new UpsyncData();
            int cmd = -1;
            String serverId;

            serverId = contactItem.ServerId;
            if (contactItem.cmd == 0) {
                cmd = 0;
                addIdMap.put(contactItem.rawContactId, serverId);
            } else if (contactItem.cmd == 2) {
                cmd = 2;
                chgIdList.add(contactItem.rawContactId);
            } else if (contactItem.cmd == 1) {
                cmd = 1;
                delIdList.add(contactItem.rawContactId);
            }

            upsyncItem.accountKey = parnetMailbox.accountKey;
            upsyncItem.classType = UpsyncQAdapt.CLASS_CONTACTS;
            upsyncItem.cmd = cmd;
            upsyncItem.isFolder = 0;
            upsyncItem.instanceId = instanceId;
            upsyncItem.parentServerId = parnetMailbox.serverId;
            upsyncItem.serverId = serverId;

            upsyncMap.put(upsyncItem.serverId, upsyncItem);
        }

        EasLog.d("End - upsyncMap size = " + upsyncMap.size());
        return upsyncMap;
    }

    /**
     * Builds change items first and add items second in one map keyed by server Id, so an add item
     * replaces a change item with the same server Id.
     */
    private static HashMap<String, UpsyncData> mscToUpsyncData(int instanceId,
            HashMap<String, Integer> mscAddMap, SparseArray<MscAdapt> mscChangeMap,
            EasMailbox parentMailbox, HashMap<Integer, String> addIdMap) {
        HashMap<String, UpsyncData> upsyncMap;
        UpsyncData upsyncItem;
        MscAdapt mscItem;
        String serverId;

        upsyncMap = new HashMap<String, UpsyncData>();

        // Messages changed
        int size = mscChangeMap.size();
        for (int index = 0; index < size; index++) {
            mscItem = mscChangeMap.valueAt(index);
            upsyncItem = new UpsyncData();

            upsyncItem.accountKey = parentMailbox.accountKey;
            upsyncItem.classType = UpsyncQAdapt.CLASS_EMAIL;
            // Change items carry the flag, read state and completion fields, so the request can be
            // built without loading the message again.
            upsyncItem.cmd = 2;
            upsyncItem.flag = mscItem.flag;
            upsyncItem.isFolder = 0;
            upsyncItem.instanceId = instanceId;
            upsyncItem.parentServerId = parentMailbox.serverId;
            upsyncItem.read = mscItem.read;
            upsyncItem.serverId = mscItem.serverId;
            upsyncItem.dateCompleted = mscItem.dateCompleted;
            upsyncItem.completeTime = mscItem.completeTime;

            upsyncMap.put(upsyncItem.serverId, upsyncItem);
        }

        // Messages added
        for (String addServerId : mscAddMap.keySet()) {
            // Add items carry no message data; getEmailItemToAdd loads it later through
            // sAddEmailPool.
            upsyncItem = new UpsyncData();
            serverId = addServerId;

            upsyncItem.accountKey = parentMailbox.accountKey;
            upsyncItem.classType = UpsyncQAdapt.CLASS_EMAIL;
            upsyncItem.cmd = 0;
            upsyncItem.isFolder = 0;
            upsyncItem.instanceId = instanceId;
            upsyncItem.parentServerId = parentMailbox.serverId;
            upsyncItem.serverId = serverId;

            upsyncMap.put(upsyncItem.serverId, upsyncItem);
            // Maps the message's DB Id to its server Id so that clearDirtyFiled can write server
            // Ids to the added messages.
            addIdMap.put(mscAddMap.get(addServerId), serverId);
        }

        return upsyncMap;
    }

    /**
     * Generates UpsyncData for deleted items. Records of the message deletion
     * table (MsgDel) are not cleared here.
     * 
     * @param instanceId upsync instance
     * @param serverIdMap server Ids of deleted items by DB Id
     * @param parentMailbox parent folder
     * @param classType class of the items
     * @param cmd upsync command
     * @return upsync data by server Id
     */
    private static HashMap<String, UpsyncData> delToUpsyncData(int instanceId,
            HashMap<Integer, String> serverIdMap, EasMailbox parentMailbox, int classType, int cmd) {
        UpsyncData upsyncItem;
        HashMap<String, UpsyncData> upsyncMap = new HashMap<String, UpsyncData>();
        for (int key : serverIdMap.keySet()) {
            String serverId = serverIdMap.get(key);
            upsyncItem = new UpsyncData();

            upsyncItem.accountKey = parentMailbox.accountKey;
            upsyncItem.classType = classType;
            upsyncItem.cmd = cmd;
            upsyncItem.isFolder = 0;
            upsyncItem.instanceId = instanceId;
            upsyncItem.parentServerId = parentMailbox.serverId;
            upsyncItem.serverId = serverId;

            // Keyed by server Id, so two DB Ids with the same server Id give a single item.
            upsyncMap.put(serverId, upsyncItem);
        }

        return upsyncMap;
    }

    /**
     * Returns null when the instance has no calendar pool or no event with this server Id; the
     * second lookup gives the same result as the first.
     */
    public static CalendarSyncData getCalendarUpsyncItem(int instanceId, String serverId) {
        CalendarSyncData upsyncItem = null;

        HashMap<String, CalendarSyncData> calUpsyncMap = sCalPool.get(instanceId);
        if (calUpsyncMap == null) {
            return null;
        }

        upsyncItem = calUpsyncMap.get(serverId);
        if (calUpsyncMap.get(serverId) == null) {
            upsyncItem = null;
        }

        return upsyncItem;
    }

    /**
     * The index follows the order of upsyncItemList from loadItemsToSync; an index outside 0 to
     * count minus 1 makes ArrayList throw IndexOutOfBoundsException.
     */
    public static UpsyncData getUpsyncItemByIdx(int instanceId, int index) {
        ArrayList<UpsyncData> upsyncList = sUpsyncPool.get(instanceId);
        if (upsyncList == null) {
            return null;
        }

        return upsyncList.get(index);
    }

    private static final String CONTENT_ID_STRING = "cid:";

    /**
     * For each inline attachment with a content Id, replaces every literal occurrence of
     * its content URI in the HTML body with "cid:" plus the content Id. The body is written back
     * after each replacement so later attachments work on the updated text. Example: a URI that
     * appears twice, with content Id "a", becomes "cid:a" in both places.
     */
    public static void setHtmlBodyWithCid(List<EasAttachment> aList, EasMessage message) {
        String bodyText = message.htmlContent;
        // An empty or null body is left as it is.
        if (!TextUtils.isEmpty(bodyText)) {
            for (EasAttachment item : aList) {
                if (item.fileType == EasAttachment.FILE_TYPE_INLINE
                        && !TextUtils.isEmpty(item.contentId)) {
                    String cid = CONTENT_ID_STRING + item.contentId;
                    String contentUri = item.contentUri;
                    if (!TextUtils.isEmpty(contentUri) && !TextUtils.isEmpty(cid) && bodyText.contains(contentUri)) {
                        // Pattern.quote makes the URI match as literal text, so regex characters
                        // in it are not interpreted.
                        message.htmlContent = bodyText.replaceAll(Pattern.quote(contentUri),
                                Matcher.quoteReplacement(cid));
                        bodyText = message.htmlContent;
                    }
                }
            }
        }
    }


    /**
     * Looks up the local DB Id in sAddEmailPool by server Id and builds the message from it;
     * returns null when the instance has no add pool or the pool is empty.
     */
    public static EasEmail getEmailItemToAdd(int instanceId, String serverId) {
        EasEmail emailItem = null;

        HashMap<String, Integer> emailAddMap = sAddEmailPool.get(instanceId);
        if ((emailAddMap == null) || (emailAddMap.size() <= 0)) {
            return null;
        }

        // Make message and add to EAS DB
        int dbId = emailAddMap.get(serverId);
        // Loading the message also loads its attachments, which the body rewrite below needs.
        emailItem = new EasEmail(dbId);

        // modify html text src for inline content
        ArrayList<EasAttachment> aList = emailItem.attachments;
        if(aList != null && aList.size()>0){
            setHtmlBodyWithCid(aList, emailItem.message);
        }

        return emailItem;
    }

    /**
     * Finds the message from the account and server Id rather than from a pool, so it works
     * without loadItemsToSync; a null server Id returns null.
     */
    public static EasEmail getEmailItemToChange(int accID, String serverId) {
        EasEmail emailItem = null;
        if (serverId == null)
            return null;

        long msgkey = EasMessage.getMessageKey(accID, serverId);
        // The message key is read as a long and narrowed to int for the EasEmail constructor.
        emailItem = new EasEmail((int) msgkey);

        // modify html text src for inline content
        ArrayList<EasAttachment> aList = emailItem.attachments;
        if(aList != null && aList.size()>0) {
            setHtmlBodyWithCid(aList, emailItem.message);
        }

        return emailItem;
    }

    /**
     * Returns the task's sync data, or null when the instance has no task pool or no task with
     * this server Id.
     */
    public static TaskSyncData getTaskUpsyncItem(int instanceId, String serverId) {
        TaskSyncData upsyncItem = null;

        HashMap<String, Task> taskUpsyncMap = sTaskPool.get(instanceId);
        if (taskUpsyncMap == null) {
            return null;
        }

        Task taskItem = taskUpsyncMap.get(serverId);
        if (taskUpsyncMap.get(serverId) != null) {
            upsyncItem = taskItem.taskSyncData;
        }

        return upsyncItem;
    }

    /**
     * Returns the category at idx, or null when the pool, task, sync data or category array is
     * missing; idx must lie within the category array.
     */
    public static String getTaskCategoryData(int instanceId, String serverId, int idx) {
        String category = null;

        if (sTaskPool != null) {        
           HashMap<String, Task> taskUpsyncMap = sTaskPool.get(instanceId);
            if (taskUpsyncMap != null) {
                Task upsyncItem = taskUpsyncMap.get(serverId);
                if (upsyncItem != null && upsyncItem.taskSyncData != null
                        && upsyncItem.taskSyncData.taskSyncCategory != null)
                    category = upsyncItem.taskSyncData.taskSyncCategory[idx];
            }
        }
        return category;
    }

    /**
     * Returns null when the instance has no contact pool or the server Id is not in it.
     */
    public static ContactSyncData getContactUpsyncItem(int instanceId, String serverId) {
        ContactSyncData upsyncItem = null;

        HashMap<String, ContactSyncData> contactUpsyncMap = sContactPool.get(instanceId);
        if (contactUpsyncMap == null) {
            return null;
        }

        upsyncItem = contactUpsyncMap.get(serverId);
        return upsyncItem;
    }

    /**
     * Clears the pools of the instance and deletes its synced upsync records.
     * 
     * @param accountId account of the records
     * @param instanceId upsync instance
     * @param serverId server Id of the collection
     * @return deletion result
     */
    public static boolean deleteSyncedItem(int accountId, int instanceId, String serverId) {
        resetAllPools(instanceId);
        return UpsyncQAdapt.deleteSyncedItem(accountId, instanceId, serverId);
    }

    /**
     * Works in two phases. First, records loaded with flag 1 are set to status 2 and executed.
     * Then the current move records are loaded, and moves of messages that still have MSC changes
     * are left out. The rest are staged in sMovePool under key, and their records are set to
     * status 1. Returns the staged list.
     */
    public static ArrayList<MsgMoveAdapt> loadMovedItems(int key, int accountId) {
        EasLog.d("Start - key = " + key + ", accoutId = " + accountId);

        // Set failed move records to revert state.
        ArrayList<Integer> failedIdList = new ArrayList<Integer>();
        // Only failedIdList is used here; the returned map is dropped.
        MsgMoveAdapt.getMovedItems(accountId, failedIdList, 1);
        MsgMoveAgent.getInstance().updateStatusByDbIdList(key, failedIdList, 2);
        MsgMoveAgent.getInstance().executeList(key);

        // Retrieve new move data of DB
        ArrayList<Integer> moveIdList = new ArrayList<Integer>();
        HashMap<String, MsgMoveAdapt> movedMap =
                MsgMoveAdapt.getMovedItems(accountId, moveIdList, 0);

        // Load upsync items from MSC table
        HashMap<String, Integer> upsyncMap = new HashMap<String, Integer>();
        MscAdapt.getMscItems(accountId, upsyncMap);

        // Exclude moved items that still have pending changes
        ArrayList<MsgMoveAdapt> movedList = new ArrayList<MsgMoveAdapt>();
        MsgMoveAdapt moveItem;
        for (String serverId : upsyncMap.keySet()) {
            moveItem = movedMap.get(serverId);
            if (moveItem != null) {
                // The cast selects List.remove(Object), so the Id is removed by value rather than
                // treated as a position.
                if (!moveIdList.remove((Object)moveItem.id)) {
                    for(int idx = 0; idx < moveIdList.size(); idx++){
                        if(moveIdList.get(idx) == moveItem.id)
                            moveIdList.remove(idx);
                    }
                }
                // Removing the entry keeps a move with pending changes out of the staged list, and
                // removing its Id keeps its record out of the status update below.
                movedMap.remove(serverId);
            }
        }

        // The staged order follows HashMap iteration; getMovedItemByIdx and getNumOfMovedItems
        // read this list.
        for (String serverId : movedMap.keySet()){
                movedList.add(movedMap.get(serverId));
        }

        sMovePool.put(key, movedList);

        // Update status of the remaining move records.
        MsgMoveAgent.getInstance().updateStatusByDbIdList(key, moveIdList, 1);
        MsgMoveAgent.getInstance().executeList(key);

        EasLog.d("End - moveCnt = " + movedList.size());
        return movedList;
    }

    /**
     * Runs the full loadMovedItems with the account Id as key, so it also updates move statuses
     * and stages an sMovePool entry under that key.
     */
    public static boolean isNeedMove(int accountId) {
        if (loadMovedItems(accountId, accountId).size() <= 0) {
            EasLog.d("There is no item to move");
            return false;
        } else {
            return true;
        }
    }

    public static int getNumOfMovedItems(int key) {
        ArrayList<MsgMoveAdapt> movedList = sMovePool.get(key);
        return (movedList == null) ? 0 : movedList.size();
    }

    public static MsgMoveAdapt getMovedItemByIdx(int key, int index) {
        ArrayList<MsgMoveAdapt> movedList = sMovePool.get(key);
        if (movedList == null) {
            return null;
        } else {
            return movedList.get(index);
        }
    }

    /**
     * These values are compared with the status argument of procMoveResult; the values written
     * into moveRec.status are separate numbers.
     */
    private static final int MOVE_STATUS_SUCCESS    = 0;
    private static final int MOVE_STATUS_FAIL       = 1;
    private static final int MOVE_STATUS_REVERT     = 2;

    /**
     * Repeatedly loads the records with flag 1, applies the given status to the listed server Ids,
     * deletes the loaded records and executes the agents. It stops when the reload comes back
     * empty, then drops the staged moves for key. It returns false only for a null list.
     */
    public static boolean procMoveResult(int key, int accId, ArrayList<String> serverIdList,
            int status) {
        if (serverIdList == null) {
            EasLog.e("Empty ArrayList");
            return false;
        }

        MsgMoveAgent moveAgent = MsgMoveAgent.getInstance();
        EmailAgent emailAgent = EmailAgent.getInstance();
        ArrayList<Integer> dbIdList = new ArrayList<Integer>();
        HashMap<String, MsgMoveAdapt> movedMap =
                MsgMoveAdapt.getMovedItems(accId, dbIdList, 1);

        // Each pass deletes the records it loaded through dbIdList, and the loop ends only when
        // getMovedItems returns an empty map.
        while (true) {
            switch (status) {
                case MOVE_STATUS_SUCCESS:
                    for (String serverId : serverIdList) {
                        MsgMoveAdapt moveRec = movedMap.get(serverId);

                        if (moveRec != null) {
                            // Only records whose server Id is in the answer are rewritten; records
                            // not in the list are still deleted below.
                            moveRec.status = 3;
                            moveAgent.insertMoveRec(key, moveRec);
                        }
                    }
                    break;

                case MOVE_STATUS_FAIL:
                    for (String serverId : serverIdList) {
                        MsgMoveAdapt moveRec = movedMap.get(serverId);
                        // The message is looked up for every listed server Id, and when it exists
                        // it is deleted through the email agent in its mailbox.
                        EasMessage easMsg = EasMessage.restoreMessage(accId, serverId);
                        if (moveRec != null) {
                            moveRec.status = 2;
                            moveAgent.insertMoveRec(key, moveRec);
                        }
                        if (easMsg != null) {
                            emailAgent.deleteEmail(key, accId, serverId, easMsg.mailboxKey);
                        }
                    }
                    break;

                case MOVE_STATUS_REVERT:
                    // Collects each moved message's source mailbox by server Id, and the email
                    // agent then sets the messages' parent back to that mailbox.
                    HashMap<String, Long> mailboxKeyMap = new HashMap<String, Long>();

                    for (String serverId : serverIdList) {
                        MsgMoveAdapt movedItem = movedMap.get(serverId);
                        if (movedItem != null) {
                            mailboxKeyMap.put(serverId, movedItem.srcMailboxId);
                        }
                    }

                    emailAgent.updateParentIdByList(key, accId, mailboxKeyMap);

                // The revert case has no break and reaches default, which only breaks, so the flow
                // continues to the cleanup below.
                default:
                    break;
            }

            // Deletion, move execution and email execution happen in this order on every pass,
            // whatever the status was.
            moveAgent.deleteRecByList(key, dbIdList);
            moveAgent.executeList(key);
            emailAgent.executeList(key);
            movedMap.clear();
            dbIdList.clear();

            movedMap = MsgMoveAdapt.getMovedItems(accId, dbIdList, 1);
            if(movedMap.isEmpty())
                break;
        }

        sMovePool.remove(key);
        return true;
    }

    /**
     * Returns the result of the last deletion performed: false when there is nothing to delete,
     * and the move-record result whenever move records exist, even if the message deletion failed.
     */
    public static boolean removeMovedEmails(int accId, String folderId) {
        ArrayList<Integer> msgIdList = new ArrayList<Integer>();
        ArrayList<Integer> moveIdList = new ArrayList<Integer>();
        boolean ret = false;

        // Load message and move records to delete
        MsgMoveAdapt.getMovedRecsToDel(accId, folderId, msgIdList, moveIdList);
        if (msgIdList.size() > 0) {
            ret = EasMessage.deleteRecsWithoutKey(msgIdList);
        }

        if (moveIdList.size() > 0) {
            // delete move rec
            ret = MsgMoveAdapt.deleteRecsWithoutKey(moveIdList);
        }

        return ret;
    }

    /**
     * Converts the server Id map to message Ids once, then applies it to the email, MSC, delete
     * and move tables, executing each agent right after its update. Returns true only if all four
     * update calls returned true; the execute results are not checked.
     */
    public static boolean updateServerIdByList(int key, int accId, HashMap<String, String> serverIdMap) {
        boolean ret;
        
        HashMap<Long, String> msgIdMap = EasEmail.convertMapSrvIdToMsgId(accId, serverIdMap);
        boolean msgRet = EmailAgent.getInstance().updateServerIdByMap(key, msgIdMap);
        EmailAgent.getInstance().executeList(key);

        boolean chgRet = MscAgent.getInstance().updateServerIdByList(key, msgIdMap);
        MscAgent.getInstance().executeList(key);
        
        boolean delRet = MsgDelAgent.getInstance().updateServerIdByList(key, msgIdMap);
        MsgDelAgent.getInstance().executeList(key);

        boolean movRet = MsgMoveAgent.getInstance().updateServerIdByList(key, msgIdMap);
        MsgMoveAgent.getInstance().executeList(key); 
        
        if (msgRet && chgRet && delRet && movRet)
            ret = true;
        else
            ret = false;

        return ret;
    }

    /**
     * Collects the Ids of mailboxes that have pending changes or deletes. For a message that was
     * moved, the source mailbox is used instead of the current one. The HashSet drops duplicates,
     * and a null move map gives an empty set.
     */
    public static HashSet<Integer> getMailboxIdListToUpsync(int accId) {
        HashSet<Integer> mailboxList = new HashSet<Integer>();
        HashMap<String, Integer> upsyncMap = new HashMap<String, Integer>();
        
        MscAdapt.getMscItems(accId, upsyncMap);
        // Both calls fill the same map keyed by server Id, so a delete record replaces a change
        // record for the same message; only the mailbox Id is used afterwards.
        MsgDelAdapt.getMsgDelMap(accId, upsyncMap);

        HashMap<String, MsgMoveAdapt> moveMap =
                MsgMoveAdapt.getMovedItems(accId, null, 0);
        if (moveMap == null) {
            EasLog.e("moveMap is null!");
            return mailboxList;
        }

        for (String serverId : upsyncMap.keySet()) {
            if (moveMap.get(serverId) == null) {
                mailboxList.add(upsyncMap.get(serverId));
            } else {
                // Narrowed to int to fit the set; this is the mailbox the message was moved from.
                mailboxList.add((int) moveMap.get(serverId).srcMailboxId);
            }
        }

        return mailboxList;
    }
}
