/*
 * Holds the rights-management record of one message and moves it to and from the MessageIrmData
 * table. toContentValues maps each field to its column name. The static helpers use it to insert a
 * record, to update or insert one keyed by message id, to delete the record of a message found by
 * account and server id, and to read back the template id. Apart from addIrmMsg, provider errors
 * are logged and reported as false or null rather than thrown.
 */
package com.lge.exchange.db.adapt.email;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;

import com.lge.android.emailcommon.provider.MessageIrmData;
import com.lge.exchange.context.EasContext;
import com.lge.exchange.log.EasLog;
import com.lge.exchange.util.Util;

public class EasIrmMessage {

    public static final Uri CONTENT_URI = MessageIrmData.URI;

    /**
     * Message key, stored in the msgID column and used as the lookup key by every helper.
     */
    public long msgId;
    public String templateId;
    public String templateName;
    public String templateDesc;
    public String contentOwner;
    public long expireDate;
    public long status;
    public long lastReceivedTime;
    
    // DB columns
    public static final String MESSAGE_KEY = "msgID";
    public static final String TEMPLATEID = "TemplateID";
    public static final String TEMPLATENAME = "TemplateName";
    public static final String TEMPLATEDESCRIPTION = "TemplateDescription";
    public static final String CONTENTOWNER = "ContentOwner";
    public static final String EXPIREDDATE = "ExpiredDate";
    public static final String ALLOWSTATUS = "AllowStatus";
    public static final String LASTRECEIVETIME = "LastReceiveTime";

    /**
     * Builds a row with all eight columns, msgId included, so each save or update writes every
     * value; null strings are stored as null.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();

        values.put(MESSAGE_KEY, msgId);
        values.put(TEMPLATEID, templateId);
        values.put(TEMPLATENAME, templateName);
        values.put(TEMPLATEDESCRIPTION, templateDesc);
        values.put(CONTENTOWNER, contentOwner);
        values.put(EXPIREDDATE, expireDate);
        values.put(ALLOWSTATUS, status);
        values.put(LASTRECEIVETIME, lastReceivedTime);

        return values;
    }

    /**
     * Returns true whatever MessageIrmData.save reports. Provider exceptions are not caught here,
     * so they reach the caller.
     */
    public static boolean addIrmMsg(EasIrmMessage irmMsg) {
        MessageIrmData.save(EasContext.getContext(), irmMsg.toContentValues());
        EasLog.d("IRM", "Message saved in IRM data table");
        return true;
    }

    // if exist update, else add new.
    public static boolean updateIrmMsg(EasIrmMessage irmMsg) {
        Cursor irmCur = null;

        try {
            // Looks for a row whose msgID equals the message id, passed as a bound string
            // argument; a null cursor or no row leads to an insert.
            irmCur = EasContext
                    .getContext()
                    .getContentResolver()
                    .query(MessageIrmData.URI, null, MESSAGE_KEY + "=?",
                            new String[] {
                                    String.valueOf(irmMsg.msgId)},
                            null);
            if (irmCur == null || irmCur.moveToFirst() == false) {
                EasLog.d("IRM", "Failed to find existing entry, add new row");
                return MessageIrmData.save(EasContext.getContext(),
                        irmMsg.toContentValues());
            } else {
                EasLog.d("IRM", "Updated IRM data table for, " + irmMsg.msgId); 
                // The row is addressed by the message id narrowed to int, and every column is
                // overwritten with the record's values.
                return MessageIrmData.update(EasContext.getContext(),
                        (int)irmMsg.msgId, irmMsg.toContentValues());
            }

        } catch (SQLiteFullException sqliteE) {
            EasLog.e("SQLiteFullException ", sqliteE);
        } catch (SQLiteException sqliteE) {
            EasLog.e("SQLiteException ", sqliteE);
        } catch (SQLException sqlE) {
            EasLog.e(" SQLException ", sqlE);
        } catch (Exception e) {
            EasLog.e(" Exception ", e);
        } finally {
            Util.closeCursor(irmCur);
        }

        // Reached only after an exception, because both branches above return.
        return false;
    }

    /**
     * Resolves the message key from the account key and server id through
     * EasMessage.getMessageKey, then deletes the IRM row for that key narrowed to int. Returns
     * false when an exception is thrown; the log above is written even when nothing is removed.
     */
    public static boolean removeIrmMsg(int accountKey, String serverId) {
        EasLog.d("IRM", "Message removed for " + serverId);
        
        long messageId = EasMessage.getMessageKey(accountKey, serverId);
        boolean bRes = false;
        try {
            bRes = MessageIrmData.delete(EasContext.getContext(), (int)messageId);
        } catch (SQLiteFullException sqliteE) {
            EasLog.e("SQLiteFullException ", sqliteE);
        } catch (SQLiteException sqliteE) {
            EasLog.e("SQLiteException ", sqliteE);
        } catch (SQLException sqlE) {
            EasLog.e(" SQLException ", sqlE);
        } catch (Exception e) {
            EasLog.e(" Exception ", e);
        } 
        
        return bRes;
    }

    /**
     * Returns the TemplateID of the first row whose msgID equals messageKey, or null when there is
     * no such row or a query error occurs. The finally block closes the cursor even on the early
     * return.
     */
    public static String getTemplateId(long messageKey) {
        Cursor irmCur = null;

        try {
            irmCur = EasContext
                    .getContext()
                    .getContentResolver()
                    .query(MessageIrmData.URI, new String[] {
                            TEMPLATEID
                    }, MESSAGE_KEY + "=" + messageKey, null,
                            null);

            if (irmCur != null && irmCur.moveToFirst() == true) {
                //get the rmTemplate ID.
                return irmCur.getString(0);
            }
            EasLog.e("Failed to find matched record for [updateStatus]");
        } catch (SQLiteFullException sqliteE) {
            EasLog.e("SQLiteFullException ", sqliteE);
        } catch (SQLiteException sqliteE) {
            EasLog.e("SQLiteException ", sqliteE);
        } catch (SQLException sqlE) {
            EasLog.e(" SQLException ", sqlE);
        } catch (Exception e) {
            EasLog.e(" Exception ", e);
        } finally {
            Util.closeCursor(irmCur);
        }

        return null;
    }
}
