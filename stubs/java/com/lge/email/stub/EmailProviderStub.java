/*
 * Stand-in for the e-mail app's (com.lge.email) content provider at EmailContent.AUTHORITY. A small
 * SQLite provider: each table is made from the column list the library itself declares for it
 * (EmailContent.Message/Body/Attachment, Account, HostAuth, Mailbox, AccountSettings, Credential,
 * EASConversation), in that order, and the tables the library only names by URI take the columns
 * their readers and writers use. "path" addresses a table and "path/#" one row; besides those it
 * serves the URIs the library defines for special cases:
 * - largeBody: the body table, where an htmlContent or textContent value that is the content URI of
 *   a body file (com.lge.email.bodyprovider) is replaced by the file's text, and the file removed;
 * - messageIdWithAccountId/<account id>/<message id>: one message, only within its account;
 * - attachment/message/<message id>: the attachments of one message.
 * A change to an AccountSettings row is announced as accountSettings/insert|update|delete/<account
 * key>, the form the Exchange side's observer reads. applyBatch is ContentProvider's own.
 * call() serves the methods the library calls on CONTENT_URI:
 * - status_callback: keeps a copy of each Bundle it is given, for readStatusCallbacks();
 * - encrypt_key / decrypt_key: encrypts or decrypts hostAuth_password with a key made from
 *   hostAuth_emailAddress, answering under hostAuth_password;
 * - get_accesstoken: the access token of the account whose id is the argument, from the credential
 *   row with the account's e-mail address, answered under access_token.
 */
package com.lge.email.stub;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.lge.android.emailcommon.provider.Account;
import com.lge.android.emailcommon.provider.AccountSettings;
import com.lge.android.emailcommon.provider.Credential;
import com.lge.android.emailcommon.provider.EASConversation;
import com.lge.android.emailcommon.provider.EmailContent;
import com.lge.android.emailcommon.provider.HostAuth;
import com.lge.android.emailcommon.provider.Mailbox;
import com.lge.emailcommon.Aes256Cipher;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EmailProviderStub extends ContentProvider {

    private static final String DATABASE_NAME = "EmailProviderStub.db";
    private static final String BODY_FILE_URI_PREFIX = "content://com.lge.email.bodyprovider/";

    /** Bundle keys of the call() methods, as the library's Utility names them. */
    private static final String KEY_EMAIL_ADDRESS = "hostAuth_emailAddress";
    private static final String KEY_PASSWORD = "hostAuth_password";
    private static final String KEY_ACCESS_TOKEN = "access_token";

    /** Columns holding text; every other column is an integer, content_bytes a blob. */
    private static final Set<String> TEXT_COLUMNS = new HashSet<String>(Arrays.asList(
            "displayName", "emailAddress", "syncKey", "senderName", "accountType",
            "protocol", "address", "login", "password", "domain", "certAlias",
            "serverId", "parentServerId",
            "syncServerId", "messageId", "subject", "snippet", "prefixSubject", "fromList",
            "fromAddress", "decodedFrom", "toList", "decodedTo", "replyToList", "ccList",
            "decodedCc", "bccList", "limitedTo", "protocolSearchInfo", "meetingInfo", "clientId",
            "htmlContent", "textContent",
            "fileName", "mimeType", "contentId", "contentUri", "cachedFile", "location",
            "encoding",
            "messageServerId", "srcFolderServerId", "dstFolderServerId",
            "signatureData", "htmlSignatureData", "notiRingtoneData",
            "provider", "accessToken", "refreshToken",
            "conversationId",
            "TemplateDescription", "TemplateID", "TemplateName", "ContentOwner", "ExpiredDate",
            "serverID", "alias"));

    private static final class Table {
        final String path;
        final String name;
        final String[] columns;

        Table(String path, String name, String[] columns) {
            this.path = path;
            this.name = name;
            this.columns = columns;
        }
    }

    private static final List<Table> TABLES = new ArrayList<Table>();

    static {
        TABLES.add(new Table("account", Account.TABLE_NAME,
                concat(Account.CONTENT_PROJECTION, "accountType", "EASLoginComplete")));
        TABLES.add(new Table("hostAuth", "HostAuth", HostAuth.CONTENT_PROJECTION));
        TABLES.add(new Table("mailbox", "Mailbox", Mailbox.CONTENT_PROJECTION));
        TABLES.add(new Table("message", EmailContent.Message.TABLE_NAME,
                concat(EmailContent.Message.CONTENT_PROJECTION, "syncServerTimeStamp")));
        TABLES.add(new Table("deletedMessage", "Message_Deletes",
                EmailContent.Message.CONTENT_PROJECTION));
        TABLES.add(new Table("body", EmailContent.Body.TABLE_NAME,
                EmailContent.Body.CONTENT_PROJECTION));
        TABLES.add(new Table("attachment", EmailContent.Attachment.TABLE_NAME,
                EmailContent.Attachment.CONTENT_PROJECTION));
        TABLES.add(new Table("messageMove", "MessageMove", new String[] {
                "_id", "messageKey", "messageServerId", "accountKey", "status", "srcFolderKey",
                "dstFolderKey", "srcFolderServerId", "dstFolderServerId" }));
        TABLES.add(new Table("messageStateChange", "MessageStateChange", new String[] {
                "_id", "messageKey", "messageServerId", "accountKey", "oldFlagRead",
                "newFlagRead", "oldFlagFavorite", "newFlagFavorite", "mailboxKey" }));
        TABLES.add(new Table("accountSettings", AccountSettings.TABLE_NAME,
                AccountSettings.CONTENT_PROJECTION));
        TABLES.add(new Table("credential", Credential.TABLE_NAME,
                Credential.CredentialQuery.PROJECTION));
        TABLES.add(new Table("easConversation", "EASConversation", EASConversation.PROJECTION));
        TABLES.add(new Table("accountIRMTemplate", "AccountIrmTemplate", new String[] {
                "_id", "accountID", "LastReceiveTime", "TemplateDescription", "TemplateID",
                "TemplateName" }));
        TABLES.add(new Table("messageIRMData", "MessageIrmData", new String[] {
                "_id", "msgID", "TemplateID", "TemplateName", "TemplateDescription",
                "ContentOwner", "ExpiredDate", "AllowStatus", "LastReceiveTime" }));
        TABLES.add(new Table("mdmPolicy", "MdmPolicy", new String[] { "_id", "AccountKey" }));
        TABLES.add(new Table("easRecentUsedMailAddress", "RecentUsedMailAddress", new String[] {
                "_id", "accountID", "serverID", "emailAddress", "displayName", "weightedRank",
                "alias" }));
    }

    private static final int BODY_TABLE = indexOf("body");
    private static final int MESSAGE_TABLE = indexOf("message");
    private static final int ATTACHMENT_TABLE = indexOf("attachment");
    private static final int SETTINGS_TABLE = indexOf("accountSettings");

    /** URI codes: table index * 2 for "path", + 1 for "path/#"; special forms above that. */
    private static final int LARGE_BODY = 1000;
    private static final int LARGE_BODY_ID = 1001;
    private static final int MESSAGE_ID_WITH_ACCOUNT_ID = 1002;
    private static final int ATTACHMENTS_OF_MESSAGE = 1003;

    private static final UriMatcher sMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        String authority = EmailContent.AUTHORITY;
        for (int i = 0; i < TABLES.size(); i++) {
            sMatcher.addURI(authority, TABLES.get(i).path, i * 2);
            sMatcher.addURI(authority, TABLES.get(i).path + "/#", i * 2 + 1);
        }
        sMatcher.addURI(authority, "largeBody", LARGE_BODY);
        sMatcher.addURI(authority, "largeBody/#", LARGE_BODY_ID);
        sMatcher.addURI(authority, "messageIdWithAccountId/#/#", MESSAGE_ID_WITH_ACCOUNT_ID);
        sMatcher.addURI(authority, "attachment/message/#", ATTACHMENTS_OF_MESSAGE);
    }

    private static final List<Bundle> sStatusCallbacks = new ArrayList<Bundle>();

    private SQLiteOpenHelper mHelper;

    /** Copies of the Bundles given to status_callback, oldest first. */
    public static List<Bundle> readStatusCallbacks() {
        synchronized (sStatusCallbacks) {
            return new ArrayList<Bundle>(sStatusCallbacks);
        }
    }

    @Override
    public boolean onCreate() {
        mHelper = new SQLiteOpenHelper(getContext(), DATABASE_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (Table t : TABLES) {
                    db.execSQL(createStatement(t));
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        synchronized (sStatusCallbacks) {
            sStatusCallbacks.clear();
        }
        return true;
    }

    /** Where one URI leads: a table and the selection its path adds. */
    private static final class Target {
        Table table;
        String where;
        String[] whereArgs = new String[0];
        boolean largeBody;
    }

    private static Target target(Uri uri) {
        int code = sMatcher.match(uri);
        Target t = new Target();
        List<String> seg = uri.getPathSegments();
        switch (code) {
            case LARGE_BODY:
                t.table = TABLES.get(BODY_TABLE);
                t.largeBody = true;
                break;
            case LARGE_BODY_ID:
                t.table = TABLES.get(BODY_TABLE);
                t.largeBody = true;
                t.where = "_id=?";
                t.whereArgs = new String[] { seg.get(1) };
                break;
            case MESSAGE_ID_WITH_ACCOUNT_ID:
                t.table = TABLES.get(MESSAGE_TABLE);
                t.where = "accountKey=? AND _id=?";
                t.whereArgs = new String[] { seg.get(1), seg.get(2) };
                break;
            case ATTACHMENTS_OF_MESSAGE:
                t.table = TABLES.get(ATTACHMENT_TABLE);
                t.where = "messageKey=?";
                t.whereArgs = new String[] { seg.get(2) };
                break;
            default:
                if (code < 0) {
                    throw new IllegalArgumentException("Unknown URI " + uri);
                }
                t.table = TABLES.get(code / 2);
                if (code % 2 == 1) {
                    t.where = "_id=?";
                    t.whereArgs = new String[] { seg.get(1) };
                }
        }
        return t;
    }

    private static String combine(String where, String selection) {
        if (TextUtils.isEmpty(where)) {
            return selection;
        }
        if (TextUtils.isEmpty(selection)) {
            return where;
        }
        return "(" + where + ") AND (" + selection + ")";
    }

    private static String[] combineArgs(String[] whereArgs, String[] selectionArgs) {
        if (selectionArgs == null || selectionArgs.length == 0) {
            return whereArgs;
        }
        String[] all = new String[whereArgs.length + selectionArgs.length];
        System.arraycopy(whereArgs, 0, all, 0, whereArgs.length);
        System.arraycopy(selectionArgs, 0, all, whereArgs.length, selectionArgs.length);
        return all;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        Target t = target(uri);
        Cursor c = mHelper.getReadableDatabase().query(t.table.name, projection,
                combine(t.where, selection), combineArgs(t.whereArgs, selectionArgs), null, null,
                sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Target t = target(uri);
        if (t.where != null) {
            throw new IllegalArgumentException("Cannot insert into " + uri);
        }
        ContentValues v = new ContentValues(values);
        if (t.largeBody) {
            readBodyFiles(v);
        }
        long id = mHelper.getWritableDatabase().insertOrThrow(t.table.name, null, v);
        Uri tableUri = Uri.parse(EmailContent.CONTENT_URI + "/" + t.table.path);
        Uri result = ContentUris.withAppendedId(tableUri, id);
        if (t.table == TABLES.get(SETTINGS_TABLE)) {
            notifySettings("insert", v.getAsLong("accountKey"));
        } else {
            getContext().getContentResolver().notifyChange(result, null);
        }
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Target t = target(uri);
        ContentValues v = new ContentValues(values);
        if (t.largeBody) {
            readBodyFiles(v);
        }
        String where = combine(t.where, selection);
        String[] args = combineArgs(t.whereArgs, selectionArgs);
        List<Long> settingsAccounts = settingsAccounts(t, where, args);
        int count = mHelper.getWritableDatabase().update(t.table.name, v, where, args);
        notifyChanged(uri, t, count, settingsAccounts, "update");
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Target t = target(uri);
        String where = combine(t.where, selection);
        String[] args = combineArgs(t.whereArgs, selectionArgs);
        List<Long> settingsAccounts = settingsAccounts(t, where, args);
        int count = mHelper.getWritableDatabase().delete(t.table.name, where, args);
        notifyChanged(uri, t, count, settingsAccounts, "delete");
        return count;
    }

    /** The account keys of the AccountSettings rows a change is about to touch. */
    private List<Long> settingsAccounts(Target t, String where, String[] args) {
        List<Long> keys = new ArrayList<Long>();
        if (t.table != TABLES.get(SETTINGS_TABLE)) {
            return keys;
        }
        Cursor c = mHelper.getReadableDatabase().query(t.table.name,
                new String[] { "accountKey" }, where, args, null, null, null);
        try {
            while (c.moveToNext()) {
                keys.add(c.getLong(0));
            }
        } finally {
            c.close();
        }
        return keys;
    }

    private void notifyChanged(Uri uri, Target t, int count, List<Long> settingsAccounts,
            String operation) {
        if (count <= 0) {
            return;
        }
        if (t.table == TABLES.get(SETTINGS_TABLE)) {
            for (Long accountKey : settingsAccounts) {
                notifySettings(operation, accountKey);
            }
        } else {
            getContext().getContentResolver().notifyChange(uri, null);
        }
    }

    private void notifySettings(String operation, Long accountKey) {
        Uri uri = Uri.parse(EmailContent.CONTENT_URI + "/accountSettings/" + operation + "/"
                + (accountKey == null ? 0 : accountKey));
        getContext().getContentResolver().notifyChange(uri, null);
    }

    /** Replaces body-file URIs among the body values by the files' text, removing the files. */
    private void readBodyFiles(ContentValues v) {
        for (String column : new String[] { "htmlContent", "textContent" }) {
            String value = v.getAsString(column);
            if (value == null || !value.startsWith(BODY_FILE_URI_PREFIX)) {
                continue;
            }
            Uri fileUri = Uri.parse(value);
            try (InputStream in = getContext().getContentResolver().openInputStream(fileUri)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                v.put(column, new String(out.toByteArray(), StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new IllegalArgumentException("Cannot read body file " + value, e);
            }
            getContext().getContentResolver().delete(fileUri, null, null);
        }
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        switch (method) {
            case "status_callback":
                synchronized (sStatusCallbacks) {
                    sStatusCallbacks.add(new Bundle(extras));
                }
                return null;
            case "encrypt_key":
            case "decrypt_key": {
                String email = extras.getString(KEY_EMAIL_ADDRESS);
                String value = extras.getString(KEY_PASSWORD);
                Bundle b = new Bundle();
                b.putString(KEY_PASSWORD, "encrypt_key".equals(method)
                        ? encrypt(email, value) : decrypt(email, value));
                return b;
            }
            case "get_accesstoken": {
                Bundle b = new Bundle();
                b.putString(KEY_ACCESS_TOKEN, accessToken(arg));
                return b;
            }
            default:
                throw new IllegalArgumentException("Unknown method " + method);
        }
    }

    private static SecretKeySpec key(String emailAddress) throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        byte[] digest = md.digest(String.valueOf(emailAddress).getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(digest, "AES");
    }

    /** "<iv>:<cipher text>", both Base64; an empty or missing value stays empty. */
    private static String encrypt(String emailAddress, String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key(emailAddress), new IvParameterSpec(iv));
            byte[] data = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(iv) + ":"
                    + Base64.getEncoder().encodeToString(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The plain text of encrypt's output; "" when the value is not such output for this key. */
    private static String decrypt(String emailAddress, String value) {
        if (TextUtils.isEmpty(value) || value.indexOf(':') < 0) {
            return "";
        }
        try {
            String[] parts = value.split(":", 2);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key(emailAddress),
                    new IvParameterSpec(Base64.getDecoder().decode(parts[0])));
            byte[] data = cipher.doFinal(Base64.getDecoder().decode(parts[1]));
            return new String(data, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The access token of account accountId: the credential row with the account's address holds
     * it encrypted as Credential writes it. "" when there is no such account or credential.
     */
    private String accessToken(String accountId) {
        SQLiteDatabase db = mHelper.getReadableDatabase();
        String email = null;
        try (Cursor c = db.query(Account.TABLE_NAME, new String[] { "emailAddress" }, "_id=?",
                new String[] { accountId }, null, null, null)) {
            if (c.moveToFirst()) {
                email = c.getString(0);
            }
        }
        if (email == null) {
            return "";
        }
        String token = null;
        try (Cursor c = db.query(Credential.TABLE_NAME,
                new String[] { Credential.ACCESS_TOKEN_COLUMN },
                Credential.EMAILADDRESS_COLUMN + "=?", new String[] { email }, null, null,
                null)) {
            if (c.moveToFirst()) {
                token = c.getString(0);
            }
        }
        if (token == null) {
            return "";
        }
        try {
            return Aes256Cipher.decrypt(email, token);
        } catch (Exception e) {
            return token;
        }
    }

    private static String createStatement(Table t) {
        StringBuilder sb = new StringBuilder("CREATE TABLE ").append(t.name).append(" (");
        for (int i = 0; i < t.columns.length; i++) {
            String column = t.columns[i];
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(column);
            if ("_id".equals(column)) {
                sb.append(" INTEGER PRIMARY KEY AUTOINCREMENT");
            } else if ("content_bytes".equals(column)) {
                sb.append(" BLOB");
            } else if (TEXT_COLUMNS.contains(column)) {
                sb.append(" TEXT");
            } else {
                sb.append(" INTEGER");
            }
        }
        return sb.append(")").toString();
    }

    private static String[] concat(String[] first, String... more) {
        String[] all = Arrays.copyOf(first, first.length + more.length);
        System.arraycopy(more, 0, all, first.length, more.length);
        return all;
    }

    private static int indexOf(String path) {
        for (int i = 0; i < TABLES.size(); i++) {
            if (TABLES.get(i).path.equals(path)) {
                return i;
            }
        }
        throw new IllegalStateException(path);
    }
}
