/*
 * Mails a log collected by the hidden menus to the account's own address, through the app's own
 * send path: the log files become attachments of a new message in the account's outbox, which
 * EasSendMail then sends and, on success, deletes. For the packet log the account's own capture
 * file "EASPkg(<address>).log" and the all-accounts file "EASPkg.log" are attached when present;
 * for the memory report it is "MysticToolReport.txt". All files are read from the application
 * directory, where the hidden menus view and remove them.
 */
package com.lge.exchange.hidden;

import android.content.ContentValues;
import android.net.Uri;

import com.lge.android.emailcommon.mail.Address;
import com.lge.exchange.context.EasContext;
import com.lge.exchange.db.adapt.email.EasAccount;
import com.lge.exchange.db.adapt.email.EasAttachment;
import com.lge.exchange.db.adapt.email.EasBody;
import com.lge.exchange.db.adapt.email.EasMailbox;
import com.lge.exchange.db.adapt.email.EasMessage;
import com.lge.exchange.jni.data.EasResponseCode;
import com.lge.exchange.log.EasLog;
import com.lge.exchange.operation.session.EasSendMail;
import com.lge.exchange.util.Util;

import java.io.File;
import java.util.ArrayList;

public class EasHiddenSendLog {
    private static final String TAG = "EXCHGTOOLS";
    private static final String PACKET_LOG_ALL = "EASPkg.log";
    private static final String MEMORY_REPORT = "MysticToolReport.txt";
    /** Column of the attachment row that Rfc2046Output reads the data from. */
    private static final String ATTACHMENT_CONTENT_URI = "contentUri";

    private final int mAccountKey;
    private final boolean mIsMemoryReport;

    public EasHiddenSendLog(int accountKey, boolean isMemoryReport) {
        mAccountKey = accountKey;
        mIsMemoryReport = isMemoryReport;
    }

    /**
     * Returns at once: the send blocks until the engine answers, so it runs on its own thread
     * rather than on the dialog's (UI) thread.
     */
    public void sendMail() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                send();
            }
        }, "EasHiddenSendLog").start();
    }

    private void send() {
        EasAccount account = new EasAccount(mAccountKey);
        if (!account.isValid()) {
            EasLog.e(TAG, "No account for key " + mAccountKey);
            return;
        }
        ArrayList<File> logFiles = getLogFiles(account.emailAddress);
        if (logFiles.isEmpty()) {
            EasLog.e(TAG, "No log file to send");
            return;
        }
        long msgKey = createMessage(account, logFiles);
        if (msgKey <= 0) {
            EasLog.e(TAG, "Failed to create the log mail");
            return;
        }
        EasResponseCode resp = new EasSendMail(mAccountKey, msgKey).sendMail();
        EasLog.d(TAG, "Log mail sent - result = " + resp);
    }

    private ArrayList<File> getLogFiles(String emailAddress) {
        String dir = EasContext.getApplicationDir();
        String[] names = mIsMemoryReport
                ? new String[] { MEMORY_REPORT }
                : new String[] { "EASPkg(" + emailAddress + ").log", PACKET_LOG_ALL };
        ArrayList<File> files = new ArrayList<File>();
        for (String name : names) {
            File file = new File(dir + name);
            if (file.isFile()) {
                files.add(file);
            }
        }
        return files;
    }

    /**
     * Stores the message in the account's outbox, addressed from and to the account, with its
     * body and one attachment per file; returns the message id, or -1.
     */
    private long createMessage(EasAccount account, ArrayList<File> logFiles) {
        Address self = new Address(account.emailAddress, account.senderName);
        String what = mIsMemoryReport ? "Mystic Tool report" : "Exchange packet log";

        EasMessage msg = new EasMessage();
        msg.accountKey = mAccountKey;
        msg.mailboxKey = EasMailbox.getOutboxKey(mAccountKey);
        if (msg.mailboxKey <= 0) {
            return -1;
        }
        msg.timeStamp = Util.buildEmailDateTimeFromMillis(System.currentTimeMillis());
        msg.priority = EasMessage.EAS_PRIORITY_NORMAL;
        msg.fromList = Address.pack(new Address[] { self });
        msg.toList = Address.pack(new Address[] { new Address(account.emailAddress) });
        msg.subject = what + " - " + account.emailAddress;
        msg.textContent = what + " attached.";
        msg.hasAttachment = 1;

        msg.id = EasMessage.insert(msg.toAddContentValues(new EasMailbox(msg.mailboxKey)));
        if (msg.id <= 0) {
            return -1;
        }

        ContentValues body = new ContentValues();
        body.put(EasBody.TEXT_CONTENT, msg.textContent);
        body.put(EasBody.MESSAGE_KEY, msg.id);
        EasBody.insert(body);

        for (File file : logFiles) {
            EasAttachment att = new EasAttachment();
            att.fileName = file.getName();
            att.mimeType = "text/plain";
            att.size = file.length();
            att.messageKey = msg.id;
            att.accountKey = mAccountKey;
            att.fileType = EasAttachment.FILE_TYPE_STANDARD;
            ContentValues cv = att.toContentValues();
            cv.put(ATTACHMENT_CONTENT_URI, Uri.fromFile(file).toString());
            if (EasAttachment.insert(cv) <= 0) {
                EasLog.e(TAG, "Failed to attach " + file.getName());
            }
        }
        return msg.id;
    }
}
