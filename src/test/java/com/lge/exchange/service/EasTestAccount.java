/*
 * Builds an Exchange account for tests in one fixed order. create starts the server stub and
 * inserts a HostAuth row. It then inserts an Account row that points at the HostAuth, five mailbox
 * rows and a settings row that point at the account. Last, it registers the matching system
 * account with the shadow AccountManager. The returned object carries the provider row ids later
 * tests need and the system Account used for sync calls.
 */
package com.lge.exchange.service;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.lge.android.emailcommon.provider.AccountSettings;
import com.lge.android.emailcommon.provider.HostAuth;
import com.lge.android.emailcommon.provider.Mailbox;
import com.lge.android.emailcommon.utility.Utility;
import com.lge.exchange.db.adapt.email.EasMailbox;
import com.lge.exchange.stub.server.ExchangeServerStub;

/**
 * One Exchange account as the e-mail app leaves it after setup, in the e-mail app's provider
 * stand-in and in the system accounts: its receive HostAuth points at the server stand-in without
 * SSL, with an inbox, an outbox, a contacts, a calendar and a tasks folder, and account settings
 * with auto-retrieve every 15 minutes.
 */
public final class EasTestAccount {
    /**
     * The stub's login, so the server stub accepts this account's credentials.
     */
    public static final String EMAIL = ExchangeServerStub.LOGIN;
    public static final String TYPE = "com.android.exchange";

    /**
     * Row id of the provider's Account row, narrowed from the long that the insert returned.
     */
    public final int id;
    public final Account system;
    public final int inbox;
    public final int outbox;

    private EasTestAccount(int id, int inbox, int outbox) {
        this.id = id;
        this.system = new Account(EMAIL, TYPE);
        this.inbox = inbox;
        this.outbox = outbox;
    }

    /** syncKey null makes the account's first sync a folder sync. */
    public static EasTestAccount create(Context context, String syncKey) {
        // The stub has to be running before its host and port are read into the HostAuth row
        // below.
        ExchangeServerStub.start();
        ContentResolver cr = context.getContentResolver();

        ContentValues ha = new ContentValues();
        ha.put("protocol", "eas");
        ha.put("address", ExchangeServerStub.host());
        ha.put("port", ExchangeServerStub.port());
        ha.put("flags", 0);
        ha.put("login", EMAIL);
        // The password is stored in the form Utility.encryptPassword makes from the resolver, the
        // address and the stub's password, not as plain text.
        ha.put("password", Utility.encryptPassword(cr, EMAIL, ExchangeServerStub.PASSWORD));
        // The HostAuth row goes in first because the account row below stores its id as both the
        // receive and the send key.
        long hostAuth = ContentUris.parseId(cr.insert(HostAuth.CONTENT_URI, ha));

        ContentValues acc = new ContentValues();
        acc.put("displayName", EMAIL);
        acc.put("emailAddress", EMAIL);
        acc.put("syncKey", syncKey);
        acc.put("hostAuthKeyRecv", hostAuth);
        acc.put("hostAuthKeySend", hostAuth);
        acc.put("senderName", "Test User");
        acc.put("protocolVersion", 4);
        acc.put("accountType", "1");
        acc.put("EASLoginComplete", 1);
        // Every mailbox row and the settings row need this account id, so their inserts follow it.
        int id = (int) ContentUris.parseId(
                cr.insert(com.lge.android.emailcommon.provider.Account.CONTENT_URI, acc));

        int inbox = mailbox(cr, id, "Inbox", "1", 2);
        int outbox = mailbox(cr, id, "Outbox", "2", 6);
        mailbox(cr, id, "Contacts", "3", 9);
        mailbox(cr, id, "Calendar", "4", 8);
        mailbox(cr, id, "Tasks", "5", 7);

        ContentValues settings = new ContentValues();
        settings.put("accountKey", id);
        settings.put("syncInterval", 4);
        settings.put("autoSyncEnable", 1);
        cr.insert(AccountSettings.CONTENT_URI, settings);

        // The system Account is registered last, under this app's package, so that sync and
        // AccountManager calls find an account that matches the provider rows.
        EasTestAccount account = new EasTestAccount(id, inbox, outbox);
        shadowOf(AccountManager.get(context)).addAccount(account.system, context.getPackageName());
        return account;
    }

    private static int mailbox(ContentResolver cr, int accountId, String name, String serverId,
            int easType) {
        ContentValues cv = new ContentValues();
        cv.put("displayName", name);
        cv.put("serverId", serverId);
        cv.put("parentServerId", "0");
        cv.put("accountKey", accountId);
        // The EAS folder type number is converted into the provider's mailbox type before it is
        // stored; Inbox passes 2 here and stores whatever that conversion returns.
        cv.put("type", EasMailbox.convertToMailboxType(easType));
        // Every mailbox starts with sync key "1" and with sync enabled.
        cv.put("syncKey", "1");
        cv.put("syncEnable", 1);
        Uri uri = cr.insert(Mailbox.CONTENT_URI, cv);
        return (int) ContentUris.parseId(uri);
    }
}
