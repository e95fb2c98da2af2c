/*
 * Bridges Exchange contact sync and the Android contacts provider for accounts of type
 * "com.android.exchange". Downloaded adds, changes and deletes are queued in one shared
 * ContactDBOperation batch and reach the provider only when execute runs, through excuteContactDB
 * or the methods that call execute themselves, so callers must queue first and flush afterwards.
 * Uploads go the other way: getUpsyncItems and getUpsyncItemsByList find raw contacts, rebuild
 * each one from its Data rows and tag it with a cmd code. clearDirtyFields then writes back server
 * ids and clears dirty flags. Folder, server-id and group helpers write straight through the
 * content resolver instead of the batch.
 */
package com.lge.exchange.db.adapt.contacts;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SqliteWrapper;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.util.Base64;
import android.util.SparseArray;

import com.lge.exchange.context.EasContext;
import com.lge.exchange.data.ContactSyncData;
import com.lge.exchange.data.EASMailBoxType;
import com.lge.exchange.db.adapt.ContactDBOperation;
import com.lge.exchange.db.adapt.content.CPAvailableContent;
import com.lge.exchange.db.adapt.content.EasMailboxContent;
import com.lge.exchange.db.adapt.email.EasAccount;
import com.lge.exchange.db.adapt.email.EasMailbox;
import com.lge.exchange.db.adapt.util.CPAvailable;
import com.lge.exchange.db.adapt.util.MailBoxUtil;
import com.lge.exchange.log.EasLog;
import com.lge.exchange.util.Util;
import com.lge.exchange.util.calendar.CalendarUtilities;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Singleton: every caller shares the one mOperations batch, so operations queued by different
 * callers are flushed together by whichever execute runs next.
 */
public class ContactAdapt {

    /**
     * volatile is needed for the double-checked locking in getInstance, so that another thread
     * never sees a reference to an instance that is only partly built.
     */
    private static volatile ContactAdapt sInstance = null;
    /**
     * The pending batch. The add, change and delete methods fill it, execute drains it, and
     * getContactOperation recreates it if it is null.
     */
    private ContactDBOperation mOperations = new ContactDBOperation();
    /**
     * Set to the item passed to addContactItem or changeContactItem, then used to build that
     * call's queued delete and insert.
     */
    ContactSyncData contactSyncData = null;

    private ContactAdapt() {
    }

    /**
     * The first null check skips the lock once the instance exists. The second check, inside the
     * lock, stops two threads that both saw null from each creating an instance.
     */
    public static ContactAdapt getInstance() {
        if (sInstance == null) {
            synchronized (ContactAdapt.class) {
                if (sInstance == null) {
                    sInstance = new ContactAdapt();
                }
            }
        }
        return sInstance;
    }
    // Means return Caller Adapter URI
    private Uri asSyncAdapter(Uri uri, String accountName) {
        // Adds CALLER_IS_SYNCADAPTER=true together with the account name and the Exchange account
        // type. The contacts provider then treats the write as the sync adapter's own and does not
        // mark the touched rows dirty, which would otherwise queue them for upload again.
        return uri.buildUpon().appendQueryParameter(
                ContactsContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(RawContacts.ACCOUNT_NAME, accountName)
                .appendQueryParameter(RawContacts.ACCOUNT_TYPE,
                        "com.android.exchange")
                .build();
    }

    /**
     * Never returns null, because a missing batch is replaced with a new empty one.
     */
    public ContactDBOperation getContactOperation() {
        if (mOperations == null) {
            mOperations = new ContactDBOperation();
            EasLog.d("Alloc New ContactSyncOperation!!");
        }
        return mOperations;
    }

    /**
     * Queues the replacement of a downloaded contact. Any row with the same server id is queued
     * for deletion first, so an Add the server sends twice does not leave a duplicate. Nothing
     * reaches the contacts provider until execute runs.
     */
    public boolean addContactItem(ContactSyncData data,
            String accountName) {
        mOperations = getContactOperation();
        contactSyncData = data;
        // With a null or empty server id no existing row can match, so no delete is queued.
        if (!TextUtils.isEmpty(contactSyncData.ServerId)) {
            mOperations.deleteContact(accountName,
                    contactSyncData.ServerId);
        }
        // Category groups are inserted at once rather than queued, so they already exist when the
        // batch holding the contact insert is executed.
        insertCategory(accountName, contactSyncData);
        mOperations.insertContact(accountName, contactSyncData);
        // True whenever the shared batch is non-empty, including operations queued by earlier
        // calls, so true does not prove this call queued anything.
        return (mOperations.size() > 0 ? true : false);
    }

    /**
     * Counts the raw contacts of this Exchange account. Returns 0 when the query returns null or
     * throws, because each exception is only logged.
     */
    public int getContactDBNum(String accountName) {
        Cursor cursor = null;
        int cnt = 0;
        try {
            cursor = EasContext.getContext().getContentResolver()
                    .query(RawContacts.CONTENT_URI, null,
                            RawContacts.ACCOUNT_TYPE + " = ? AND "
                                    + RawContacts.ACCOUNT_NAME + " = ?",
                            new String[] {
                                    "com.android.exchange",
                                    accountName }, null);
            if (cursor != null) {
                cnt = cursor.getCount();
            }
        } catch (android.database.sqlite.SQLiteFullException sqlfe) {
            EasLog.e("SQLiteFullException ", sqlfe);
        } catch (android.database.sqlite.SQLiteException sqle) {
            EasLog.e("SQLiteException ", sqle);
        } catch (android.database.SQLException e) {
            EasLog.e("SQLException ", e);
        } catch (Exception e) {
            EasLog.e("Exception ", e);
        } finally {
            Util.closeCursor(cursor);
        }
        return cnt;
    }

    /**
     * Only queues the delete. The result is true when the shared batch holds any operation.
     */
    public boolean deleteContactItem(String serverId, String accountName) {
        mOperations = getContactOperation();
        mOperations.deleteContact(accountName, serverId);
        return (mOperations.size() > 0 ? true : false);
    }

    /**
     * Unlike the other delete helpers, this one executes right away and also flushes anything
     * other calls queued earlier. Returns false when nothing is queued; otherwise returns the
     * result of execute.
     */
    public boolean deleteAllContactsInAcc(String accountName) {
        mOperations = getContactOperation();
        mOperations.deleteAllContact(accountName);
        return (mOperations.size() > 0 ? mOperations.execute() : false);
    }

    /**
     * Loads every Data row of one raw contact and folds the rows into a ContactSyncData. Returns
     * null when the query returns null or when any step throws, since data is then never assigned
     * or is discarded.
     */
    private static ContactSyncData fetchContactItem(int rowId) {
        EasLog.d("Start - rawContactId = " + rowId);
        ContactSyncData data = null;
        Cursor cursor = null;
        try {
            cursor = EasContext.getContext().getContentResolver().query(Data.CONTENT_URI, null,
                    ContactsContract.Data.RAW_CONTACT_ID + " = ?",
                    new String[] { Integer.toString(rowId) }, null);
            if (cursor == null || cursor.getCount() < 0) {
                EasLog.e("cursor is null");
                return null;
            }
            // When restoreSyncData fails it returns null, the assignment below then throws, and
            // the generic catch logs it, so null is returned.
            data = restoreSyncData(cursor);
            data.rawContactId = rowId;
        } catch (android.database.sqlite.SQLiteFullException sqlfe) {
            EasLog.e("SQLiteFullException ", sqlfe);
        } catch (android.database.sqlite.SQLiteException sqle) {
            EasLog.e("SQLiteException ", sqle);
        } catch (android.database.SQLException e) {
            EasLog.e("SQLException ", e);
        } catch (Exception e) {
            EasLog.e("Exception ", e);
        } finally {
            Util.closeCursor(cursor);
        }
        return data;
    }

    /**
     * Walks one raw contact's Data rows and dispatches on MIME type to fill the sync fields.
     * Single-valued kinds such as name, mobile, organization, note and nickname take the last
     * matching row. Kinds with several slots fill them in row order. Any exception discards the
     * whole result and returns null. Only the group-title cursor is closed here; the caller owns
     * the outer cursor.
     */
    private static ContactSyncData restoreSyncData(Cursor cursor) {
        ContactSyncData data;
        int n = 0;
        int category = 0;
        Cursor cCursor = null;
        data = new ContactSyncData();
        try {
            while (cursor.moveToNext()) {
                String mimeType = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.Data.MIMETYPE));
                if (StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    data.FileAs = cursor.getString(cursor.getColumnIndex(StructuredName.DISPLAY_NAME));
                    data.Title = cursor.getString(cursor.getColumnIndex(StructuredName.PREFIX));
                    data.FirstName = cursor.getString(cursor.getColumnIndex(StructuredName.GIVEN_NAME));
                    data.MiddleName = cursor.getString(cursor.getColumnIndex(StructuredName.MIDDLE_NAME));
                    data.LastName = cursor.getString(cursor.getColumnIndex(StructuredName.FAMILY_NAME));
                    data.Suffix = cursor.getString(cursor.getColumnIndex(StructuredName.SUFFIX));
                    data.YomiFirstName = cursor.getString(cursor.getColumnIndex(StructuredName.PHONETIC_GIVEN_NAME));
                    data.YomiLastName = cursor.getString(cursor.getColumnIndex(StructuredName.PHONETIC_FAMILY_NAME));
                } else if (Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    // Home and work numbers have two slots. The first number fills the primary
                    // slot and every later one overwrites the second. For example, work numbers A,
                    // B and C give Business=A and Business2=C. Other listed types keep the last
                    // row; unlisted types are logged and dropped.
                    switch (cursor.getInt(cursor.getColumnIndex(Phone.TYPE))) {
                        case Phone.TYPE_HOME:   //1
                            if (TextUtils.isEmpty(data.HomePhoneNumber)) {
                                data.HomePhoneNumber = cursor.getString(cursor
                                        .getColumnIndex(Phone.NUMBER));
                            } else {
                                data.Home2PhoneNumber = cursor.getString(cursor
                                        .getColumnIndex(Phone.NUMBER));
                            }
                            break;
                        case Phone.TYPE_MOBILE: //2
                            data.MobilePhoneNumber = cursor.getString(cursor
                                    .getColumnIndex(Phone.NUMBER));
                            break;
                        case Phone.TYPE_WORK:   //3
                            if (TextUtils.isEmpty(data.BusinessPhoneNumber)) {
                                data.BusinessPhoneNumber = cursor.getString(cursor
                                        .getColumnIndex(Phone.NUMBER));
                            } else {
                                data.Business2PhoneNumber = cursor.getString(cursor
                                        .getColumnIndex(Phone.NUMBER));
                            }
                            break;
                        case Phone.TYPE_FAX_WORK: //4
                            data.BusinessFaxNumber = cursor.getString(cursor
                                    .getColumnIndex(Phone.NUMBER));
                            break;
                        case Phone.TYPE_FAX_HOME: //5
                            data.HomeFaxNumber = cursor.getString(cursor
                                    .getColumnIndex(Phone.NUMBER));
                            break;
                        case Phone.TYPE_PAGER:    //6
                            data.PagerNumber = cursor.getString(cursor
                                    .getColumnIndex(Phone.NUMBER));
                            break;
                        case Phone.TYPE_CAR:      //9
                            data.CarPhoneNumber = cursor.getString(cursor
                                    .getColumnIndex(Phone.NUMBER));
                            break;
                        case Phone.TYPE_COMPANY_MAIN: //10
                            data.CompanyMainPhone = cursor.getString(cursor
                                    .getColumnIndex(Phone.NUMBER));
                            break;
                        case Phone.TYPE_RADIO:  //14
                            data.RadioPhoneNumber = cursor.getString(cursor
                                    .getColumnIndex(Phone.NUMBER));
                            break;
                        case Phone.TYPE_ASSISTANT:  //19
                            data.AssistantTelephoneNumber = cursor.getString(cursor
                                    .getColumnIndex(Phone.NUMBER));
                            break;
                        case Phone.TYPE_MMS:    //20
                            data.MMS = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
                            break;
                        default:
                            EasLog.e("Phone.TYPE is wrong.");
                            break;
                    }
                } else if (Email.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    // n counts email rows. Only the first three are kept, in row order; a fourth
                    // row still advances n but is not stored.
                    if (n == 0) {
                        data.Email1Address = cursor.getString(cursor.getColumnIndex(Email.ADDRESS));
                    } else if (n == 1) {
                        data.Email2Address = cursor.getString(cursor.getColumnIndex(Email.ADDRESS));
                    } else if (n == 2) {
                        data.Email3Address = cursor.getString(cursor.getColumnIndex(Email.ADDRESS));
                    }
                    n++;
                } else if (StructuredPostal.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    // Each postal type fills all five parts of one address. A second address of
                    // the same type overwrites the first, and types other than home, work and
                    // other are dropped.
                    switch (cursor.getInt(cursor.getColumnIndex(StructuredPostal.TYPE))) {
                        case StructuredPostal.TYPE_HOME:    //1
                            data.HomeAddressCountry = cursor.getString(cursor
                                    .getColumnIndex(StructuredPostal.COUNTRY));
                            data.HomeAddressState = cursor.getString(cursor
                                    .getColumnIndex(StructuredPostal.REGION));
                            data.HomeAddressCity = cursor.getString(cursor
                                    .getColumnIndex(StructuredPostal.CITY));
                            data.HomeAddressStreet = cursor.getString(cursor
                                    .getColumnIndex(StructuredPostal.STREET));
                            data.HomeAddressPostalCode = cursor.getString(cursor
                                    .getColumnIndex(StructuredPostal.POSTCODE));
                            break;
                        case StructuredPostal.TYPE_WORK:    //2
                            data.BusinessAddressCountry = cursor.getString(cursor
                                    .getColumnIndex(StructuredPostal.COUNTRY));
                            data.BusinessAddressState = cursor.getString(cursor
                                    .getColumnIndex(StructuredPostal.REGION));
                            data.BusinessAddressCity = cursor.getString(cursor
                                    .getColumnIndex(StructuredPostal.CITY));
                            data.BusinessAddressStreet = cursor.getString(cursor
                                    .getColumnIndex(StructuredPostal.STREET));
                            data.BusinessAddressPostalCode = cursor.getString(cursor
                                    .getColumnIndex(StructuredPostal.POSTCODE));
                            break;
                        case StructuredPostal.TYPE_OTHER:   //3
                            data.OtherAddressCountry = cursor.getString(cursor
                                    .getColumnIndex(StructuredPostal.COUNTRY));
                            data.OtherAddressState = cursor.getString(cursor
                                    .getColumnIndex(StructuredPostal.REGION));
                            data.OtherAddressCity = cursor.getString(cursor
                                    .getColumnIndex(StructuredPostal.CITY));
                            data.OtherAddressStreet = cursor.getString(cursor
                                    .getColumnIndex(StructuredPostal.STREET));
                            data.OtherAddressPostalCode = cursor.getString(cursor
                                    .getColumnIndex(StructuredPostal.POSTCODE));
                            break;
                        default:
                            EasLog.e("StructuredPostal.TYPE is wrong.");
                            break;
                    }
                } else if (Photo.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    byte[] blob = cursor.getBlob(cursor.getColumnIndex(Photo.PHOTO));
                    // Photo blobs of 36864 bytes or more are left out entirely. Smaller ones are
                    // Base64-encoded with NO_WRAP, so the string contains no line breaks.
                    if (blob != null && blob.length < 36864) {
                        EasLog.i("picture length = " + blob.length);
                        data.Picture = Base64.encodeToString(blob, Base64.NO_WRAP);
                    }
                } else if (Organization.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    data.CompanyName = cursor.getString(cursor.getColumnIndex(Organization.COMPANY));
                    data.JobTitle = cursor.getString(cursor.getColumnIndex(Organization.TITLE));
                    data.Department = cursor.getString(cursor.getColumnIndex(Organization.DEPARTMENT));
                    data.OfficeLocation = cursor.getString(cursor.getColumnIndex(Organization.OFFICE_LOCATION));
                } else if (Website.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    data.WebPage = cursor.getString(cursor.getColumnIndex(Website.URL));
                } else if (Note.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    data.Body = cursor.getString(cursor.getColumnIndex(Note.NOTE));
                } else if (Im.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    // IM addresses go into the first empty slot of three, so a fourth and any
                    // later address overwrite IMAddress3.
                    if (TextUtils.isEmpty(data.IMAddress)) {
                        data.IMAddress = cursor.getString(cursor.getColumnIndex(Im.DATA));
                    } else if (TextUtils.isEmpty(data.IMAddress2)) {
                        data.IMAddress2 = cursor.getString(cursor.getColumnIndex(Im.DATA));
                    } else {
                        data.IMAddress3 = cursor.getString(cursor.getColumnIndex(Im.DATA));
                    }
                } else if (Nickname.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    data.NickName = cursor.getString(cursor.getColumnIndex(Nickname.NAME));
                } else if (Event.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    switch (cursor.getInt(cursor.getColumnIndex(Event.TYPE))) {
                        case Event.TYPE_ANNIVERSARY:    //1
                            // A start date is kept only if CalendarUtilities.checkUTCFormat
                            // accepts it; otherwise the field stays unset. A later event of the
                            // same type overwrites an earlier one.
                            if (CalendarUtilities.checkUTCFormat(cursor.getString(cursor
                                    .getColumnIndex(Event.START_DATE)))) {
                                data.Anniversary = cursor.getString(cursor
                                        .getColumnIndex(Event.START_DATE));
                            }
                            break;
                        case Event.TYPE_BIRTHDAY:   //3
                            if (CalendarUtilities.checkUTCFormat(cursor.getString(cursor
                                    .getColumnIndex(Event.START_DATE)))) {
                                data.Birthday = cursor.getString(cursor
                                        .getColumnIndex(Event.START_DATE));
                            }
                            break;
                        default:
                            EasLog.e("Event.TYPE is wrong.");
                            break;
                    }
                } else if (GroupMembership.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    // Each membership row triggers a lookup of its group's title by GROUP_ROW_ID.
                    // Titles fill consecutive category indexes from 0. A group whose row is not
                    // found is skipped without using up an index.
                    String groupId = cursor.getString(cursor
                            .getColumnIndex(ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID));
                    // The previous lookup cursor is closed before the next query, so at most one
                    // is open; the finally block closes the last one.
                    Util.closeCursor(cCursor);
                    cCursor = EasContext.getContext()
                            .getContentResolver()
                            .query(ContactsContract.Groups.CONTENT_URI,
                                    new String[] { ContactsContract.Groups.TITLE },
                                    ContactsContract.Groups._ID + " = ?",
                                    new String[] { groupId }, null);
                    if (cCursor != null && cCursor.moveToFirst()) {
                        String group = cCursor.getString(0);
                        EasLog.d(" FETCH : View GroupName = " + group);
                        data.setCategoryData(category++, group);
                    }
                }
            }
        } catch (android.database.sqlite.SQLiteFullException sqlfe) {
            EasLog.e("SQLiteFullException ", sqlfe);
            // Any partial result is dropped, and the null tells callers to skip this contact.
            data = null;
        } catch (android.database.sqlite.SQLiteException sqle) {
            EasLog.e("SQLiteException ", sqle);
            data = null;
        } catch (android.database.SQLException e) {
            EasLog.e(" SQLException ", e);
            data = null;
        } catch (Exception e) {
            EasLog.e(" Exception ", e);
            data = null;
        } finally {
            Util.closeCursor(cCursor);
        }
        return data;
    }

    /**
     * Replaces an existing contact. Its delete and insert are queued, but its old group-membership
     * rows are deleted and missing groups created immediately. The result is true when the shared
     * batch is non-empty.
     */
    public boolean changeContactItem(ContactSyncData data, String accountName) {
        mOperations = getContactOperation();
        contactSyncData = data;
        // No empty check here, unlike addContactItem, so the server id is passed on as given.
        mOperations.deleteContact(accountName, contactSyncData.ServerId);
        // Runs immediately through the content resolver and has no catch, so a provider exception
        // propagates to the caller.
        deleteCategory(accountName, contactSyncData.ServerId);
        insertCategory(accountName, contactSyncData);
        mOperations.insertContact(accountName, contactSyncData);
        return (mOperations.size() > 0 ? true : false);
    }

    /**
     * Once the server accepts an item that was uploaded under a client id, rewrites that row's
     * SOURCE_ID from clientId to serverId. It also records the mailbox key in SYNC1 and the
     * mailbox display name in SYNC2. The update runs immediately, not through the batch.
     */
    public boolean changeContactServerId(String clientId, String serverId,
            String mailBoxKey, String accountName) {
        EasLog.d("Start - clientId = " + clientId + ", serverId = " + serverId);
        int row = 0;
        // The mailbox is looked up only to get the display name that is stored in SYNC2.
        EasMailbox easMailbox = new EasMailbox(accountName, mailBoxKey);

        ContentValues contentValues = new ContentValues();
        contentValues.put(RawContacts.SOURCE_ID, serverId);
        contentValues.put(RawContacts.SYNC1, mailBoxKey);
        contentValues.put(RawContacts.SYNC2, easMailbox.displayName);

        try {
            row = EasContext
                    .getContext()
                    .getContentResolver()
                    .update(asSyncAdapter(RawContacts.CONTENT_URI, accountName),
                            contentValues,
                            RawContacts.ACCOUNT_TYPE + " = ? AND "
                                    + RawContacts.ACCOUNT_NAME + " = ? AND "
                                    + RawContacts.SOURCE_ID + " = ?",
                            new String[] {
                                    "com.android.exchange",
                                    accountName, clientId });
        } catch (android.database.sqlite.SQLiteFullException sqlfe) {
            EasLog.e("SQLiteFullException ", sqlfe);
        } catch (android.database.sqlite.SQLiteException sqle) {
            EasLog.e("SQLiteException ", sqle);
        } catch (android.database.SQLException e) {
            EasLog.e(" SQLException ", e);
        } catch (Exception e) {
            EasLog.e(" Exception ", e);
        }
        // True when at least one row matched clientId; also false when the update threw, because
        // row stays 0.
        return (row > 0);
    }

    /**
     * Sets DIRTY to the given value on this account's raw contacts with the given server id. It
     * writes immediately and returns true when at least one row changed.
     */
    public boolean setDirtyFlag(String serverId, String mailBoxKey,
            String accountName, int dirty) {
        EasLog.d("Start - serverId = " + serverId);
        int row = 0;

        ContentValues contentValues = new ContentValues();
        contentValues.put(RawContacts.DIRTY, dirty);

        try {
            row = EasContext
                    .getContext()
                    .getContentResolver()
                    .update(asSyncAdapter(RawContacts.CONTENT_URI, accountName),
                            contentValues,
                            RawContacts.ACCOUNT_TYPE + " = ? AND "
                                    + RawContacts.ACCOUNT_NAME + " = ? AND "
                                    + RawContacts.SOURCE_ID + " = ?",
                            new String[] {
                                    "com.android.exchange",
                                    accountName, serverId });
        } catch (android.database.sqlite.SQLiteFullException sqlfe) {
            EasLog.e("SQLiteFullException ", sqlfe);
        } catch (android.database.sqlite.SQLiteException sqle) {
            EasLog.e("SQLiteException ", sqle);
        } catch (android.database.SQLException e) {
            EasLog.e(" SQLException ", e);
        } catch (Exception e) {
            EasLog.e(" Exception ", e);
        }
        return (row > 0);
    }

    /**
     * Renames a folder on its contacts: SYNC2 is set to newName on every raw contact whose SYNC1
     * equals serverId. SYNC1 is the column changeContactServerId fills with the mailbox key.
     */
    public boolean changeContactFolder(String serverId, String newName, String accountName) {
        int row = 0;

        ContentValues contentValues = new ContentValues();
        contentValues.put(RawContacts.SYNC2, newName);
        try {
            row = EasContext
                    .getContext()
                    .getContentResolver()
                    .update(asSyncAdapter(RawContacts.CONTENT_URI, accountName),
                            contentValues,
                            RawContacts.ACCOUNT_TYPE + " = ? AND "
                                    + RawContacts.ACCOUNT_NAME + " = ? AND "
                                    + RawContacts.SYNC1 + " = ?",
                            new String[] {
                                    "com.android.exchange",
                                    accountName, serverId });
        } catch (android.database.sqlite.SQLiteFullException sqlfe) {
            EasLog.e("SQLiteFullException ", sqlfe);
        } catch (android.database.sqlite.SQLiteException sqle) {
            EasLog.e("SQLiteException ", sqle);
        } catch (android.database.SQLException e) {
            EasLog.e(" SQLException ", e);
        } catch (Exception e) {
            EasLog.e(" Exception ", e);
        }

        return (row > 0);
    }

    /**
     * Uses its own batch rather than the shared one. A folder delete is queued for each
     * contact-type subfolder, then for the folder itself.
     */
    public boolean deleteContactFolder(String serverId, String accountName) {
        EasAccount easAccount = new EasAccount(accountName);
        ContactDBOperation ops = new ContactDBOperation();

        // A negative key means no mailbox was found, and then only the folder itself is queued.
        int boxKey = EasMailbox.getMailboxKey(easAccount.id, serverId);

        if (boxKey >= 0) {
            MailBoxUtil mailBoxUtil = new MailBoxUtil(easAccount.id);

            SparseArray<EASMailBoxType> subFolders = mailBoxUtil
                    .getSubFolders(boxKey);
            for (int index = 0; subFolders != null
                    && index < subFolders.size(); index++) {
                EASMailBoxType node = subFolders.valueAt(index);
                int type = EasMailbox.convertToEasFolderType(node.mType);

                if ((type == EasMailboxContent.FOLDER_TYPE_USER_CREATED_CONTACTS
                        || type == EasMailboxContent.FOLDER_TYPE_DEFAULT_CONTACTS)
                        && node.mServerId != null) {
                    ops.deleteContactFolder(accountName, new String[] { node.mServerId });
                    // Flushing once more than 200 operations are queued keeps the batch bounded;
                    // the rest is executed at the end.
                    if (ops.size() > 200) {
                        ops.execute();
                    }
                }
            }
        }

        ops.deleteContactFolder(accountName, new String[] { serverId });
        // The result covers only this final execute; the results of the intermediate flushes are
        // ignored.
        return ops.execute();
    }

    /**
     * Collects this account's dirty raw contacts whose SYNC1 equals mailBoxKey, keyed by server
     * id. New items are keyed by a generated temporary id. When mailBoxType is the default contacts
     * folder, dirty rows with a null SYNC1 are added too.
     */
    public static HashMap<String, ContactSyncData> getUpsyncItems(String accountName,
            String mailBoxKey, int mailBoxType) {
        Cursor cursor = null;
        Cursor subFolderCursor = null;
        HashMap<String, ContactSyncData> upsyncMap = new HashMap<String, ContactSyncData>();

        // Returns an empty map when the contacts provider is not available. If a query throws
        // after the first fill, the items gathered so far are still returned.
        if (CPAvailable.isContactsCPAvailable() == CPAvailableContent.CP_AVAILABLE) {
            try {
                cursor = EasContext
                        .getContext()
                        .getContentResolver()
                        .query(RawContacts.CONTENT_URI,
                                null,
                                RawContacts.ACCOUNT_TYPE + " = ? AND "
                                        + RawContacts.ACCOUNT_NAME
                                        + " = ? AND " + RawContacts.DIRTY + " = 1 AND ? = "
                                        + RawContacts.SYNC1,
                                new String[] { "com.android.exchange",
                                        accountName, mailBoxKey }, null);
                if (cursor != null) {
                    fillUpSyncMapFromCursor(upsyncMap, cursor);
                }

                // The first cursor is closed before the second query opens, so only one is open at
                // a time.
                if (mailBoxType == EasMailboxContent.FOLDER_TYPE_DEFAULT_CONTACTS) {
                    Util.closeCursor(cursor);
                    subFolderCursor = EasContext
                            .getContext()
                            .getContentResolver()
                            .query(RawContacts.CONTENT_URI,
                                    null,
                                    RawContacts.ACCOUNT_TYPE + " = ? AND "
                                            + RawContacts.ACCOUNT_NAME
                                            + " = ? AND " + RawContacts.DIRTY + " = 1 AND "
                                            + RawContacts.SYNC1 + " is null",
                                    new String[] { "com.android.exchange",
                                            accountName }, null);
                    if (subFolderCursor != null) {
                        fillUpSyncMapFromCursor(upsyncMap, subFolderCursor);
                    }
                }
            } catch (android.database.sqlite.SQLiteFullException sqlfe) {
                EasLog.e("SQLiteFullException ", sqlfe);

            } catch (android.database.sqlite.SQLiteException sqle) {
                EasLog.e("SQLiteException ", sqle);
            } catch (android.database.SQLException e) {
                EasLog.e("SQLException ", e);

            } catch (Exception e) {
                EasLog.e("Exception ", e);
            } finally {
                Util.closeCursor(cursor);
                Util.closeCursor(subFolderCursor);
            }

            EasLog.d("End - upsyncMap size = " + upsyncMap.size());
        }
        return upsyncMap;
    }

    /**
     * For each raw contact row, loads its full data, then overlays the raw id, SOURCE_ID and a cmd
     * derived from DELETED. Rows whose data cannot be loaded are skipped.
     */
    private static void fillUpSyncMapFromCursor(final HashMap<String, ContactSyncData> upsyncMap,
            final Cursor cursor) {
        while (cursor.moveToNext()) {
            // Each row triggers its own Data query through fetchContactItem, so n dirty contacts
            // cost n extra queries.
            ContactSyncData upsyncItem = fetchContactItem(cursor.getInt(cursor
                    .getColumnIndex(ContactsContract.RawContacts._ID)));
            if (upsyncItem != null) {
                upsyncItem.rawContactId = cursor.getInt(cursor
                        .getColumnIndex(ContactsContract.RawContacts._ID));

                upsyncItem.ServerId = cursor.getString(cursor
                        .getColumnIndex(ContactsContract.RawContacts.SOURCE_ID));

                int isDeleted = cursor.getInt(cursor
                        .getColumnIndex(ContactsContract.RawContacts.DELETED));

                // Must run before the put below, because it can replace an empty ServerId with a
                // temporary id that becomes the map key.
                setUpsyncFields(upsyncItem, isDeleted);

                // Items with the same key replace one another, so only the last row with a given
                // server id survives.
                upsyncMap.put(upsyncItem.ServerId, upsyncItem);
            }
        }
    }

    /**
     * Example: SOURCE_ID null and DELETED 0 gives cmd 0 and a new temporary ServerId. A SOURCE_ID
     * with DELETED 0 gives cmd 2. DELETED 1 gives cmd 1 whatever the server id is. Any other
     * DELETED value leaves cmd unchanged.
     */
    private static void setUpsyncFields(ContactSyncData upsyncItem, int isDeleted) {
        if (TextUtils.isEmpty(upsyncItem.ServerId) && isDeleted == 0) { // Client DB -> Server DB
            upsyncItem.cmd = 0;
            upsyncItem.ServerId = Util.createTempServerId();
        } else if (!TextUtils.isEmpty(upsyncItem.ServerId) && isDeleted == 0) { // Client DB -> Server DB
            upsyncItem.cmd = 2;
        } else if (isDeleted == 1) {
            upsyncItem.cmd = 1;
        }
    }

    /**
     * Flushes the shared batch. Returns true when nothing is queued; otherwise returns the result
     * of execute.
     */
    public boolean excuteContactDB() {
        boolean bRet = true;
        mOperations = getContactOperation();
        if (mOperations.size() > 0) {
            bRet = mOperations.execute();
        }
        return bRet;
    }

    /**
     * Returns the _ID of the first group of this account with exactly this title. Returns 0 when
     * there is none or the query fails, and insertCategory treats 0 as not found.
     */
    public long getGroupId(String accountName, String group) {
        Cursor cursor = null;
        long rId = 0;
        try {
            cursor = EasContext.getContext().getContentResolver()
                    .query(Groups.CONTENT_URI, new String[] { Groups._ID },
                            Groups.ACCOUNT_TYPE + " = ? AND " + Groups.ACCOUNT_NAME + " = ? AND "
                                    + Groups.TITLE + " = ? ",
                            new String[] { "com.android.exchange", accountName, group }, null);
            if (cursor != null && cursor.moveToFirst()) {
                rId = cursor.getLong(0);
            }
        } catch (android.database.sqlite.SQLiteFullException sqlfe) {
            EasLog.e("SQLiteFullException ", sqlfe);
        } catch (android.database.sqlite.SQLiteException sqle) {
            EasLog.e("SQLiteException ", sqle);
        } catch (android.database.SQLException e) {
            EasLog.e(" SQLException ", e);
        } catch (Exception e) {
            EasLog.e(" Exception ", e);
        } finally {
            Util.closeCursor(cursor);
        }
        return rId;
    }

    /**
     * Creates any category group this account lacks, with one lookup query per category.
     */
    public void insertCategory(String accountName, ContactSyncData data) {
        String[] category = data.getCategoryData();
        // Stops at the first null entry, so {"A","B",null,"C"} processes only A and B.
        for (int i = 0; (i < category.length) && (category[i] != null); i++) {
            if (getGroupId(accountName, category[i]) == 0) {
                EasLog.d(" INSERT : CATEGORY Name = " + accountName + " Category = " + category[i]);
                insertGroup(accountName, category[i]);
            }
        }
    }

    /**
     * Inserts the group immediately as the sync adapter, with DIRTY, SHOULD_SYNC and VERSION set
     * to 1. Failures are only logged, so callers cannot tell whether the group exists.
     */
    public void insertGroup(String accountName, String group) {
        try {
            ContentValues cv = new ContentValues();
            cv.put(Groups.ACCOUNT_TYPE, "com.android.exchange");
            cv.put(Groups.ACCOUNT_NAME, accountName);
            cv.put(Groups.VERSION, 1);
            cv.put(Groups.DIRTY, 1);
            cv.put(Groups.TITLE, group);
            cv.put(Groups.SHOULD_SYNC, 1);
            SqliteWrapper.insert(EasContext.getContext(), EasContext
                    .getContext().getContentResolver(),
                    asSyncAdapter(Groups.CONTENT_URI, accountName), cv);
        } catch (android.database.sqlite.SQLiteFullException sqlfe) {
            EasLog.e("SQLiteFullException ", sqlfe);
        } catch (android.database.sqlite.SQLiteException sqle) {
            EasLog.e("SQLiteException ", sqle);
        } catch (android.database.SQLException e) {
            EasLog.e("SQLException ", e);
        } catch (Exception e) {
            EasLog.e("Exception ", e);
        }
    }

    /**
     * Immediately deletes the group-membership Data rows of this account's raw contacts with the
     * given server id. Other Data rows are untouched.
     */
    public void deleteCategory(String accountName, String serverId) {
        StringBuilder where = new StringBuilder();
        where.append(RawContacts.ACCOUNT_NAME).append("=?")
                .append(" AND ").append(RawContacts.SOURCE_ID).append("=?")
                .append(" AND ").append(GroupMembership.MIMETYPE).append("=?");
        // The arguments follow the placeholder order of the selection: account name, server id,
        // then MIME type.
        String[] selArgs = { accountName, serverId, GroupMembership.CONTENT_ITEM_TYPE };
        EasContext.getContext().getContentResolver()
                .delete(Data.CONTENT_URI, where.toString(), selArgs);
    }

    /**
     * Runs one query per server id. An id with no matching raw contact is left out of the map.
     */
    public static HashMap<String, ContactSyncData> getUpsyncItemsByList(String accountName,
            ArrayList<String> serverIdList) {
        EasLog.d("Start");
        Cursor cursor = null;
        HashMap<String, ContactSyncData> upsyncMap = new HashMap<String, ContactSyncData>();

        if (CPAvailable.isContactsCPAvailable() == CPAvailableContent.CP_AVAILABLE) {
            for (String serverId : serverIdList) {
                EasLog.d("serverId = " + serverId);
                try {
                    cursor = EasContext.getContext().getContentResolver()
                            .query(RawContacts.CONTENT_URI, null,
                                    RawContacts.ACCOUNT_TYPE + " = ? AND " + RawContacts.ACCOUNT_NAME + " = ? AND " +
                                            RawContacts.SOURCE_ID + " = ?",
                                    new String[] { "com.android.exchange",
                                                    accountName,
                                                    serverId }, null);
                    // An id that matches no row, or a null cursor, goes on to the next id. The
                    // finally block still closes the cursor.
                    if (cursor != null && cursor.getCount() > 0) {
                        fillUpSyncMapFromCursor(upsyncMap, cursor);
                    } else {
                        EasLog.e("cursor is null");
                        continue;
                    }
                } catch (android.database.sqlite.SQLiteFullException sqlfe) {
                    EasLog.e("SQLiteFullException ", sqlfe);
                } catch (android.database.sqlite.SQLiteException sqle) {
                    EasLog.e("SQLiteException ", sqle);
                } catch (android.database.SQLException e) {
                    EasLog.e(" SQLException ", e);
                } catch (Exception e) {
                    EasLog.e(" Exception ", e);
                } finally {
                    Util.closeCursor(cursor);
                }
            }
        }
        return upsyncMap;
    }

    /**
     * Bookkeeping after an upload, queued on the shared batch. Added raw ids get their new server
     * id and DIRTY 0, changed ids get DIRTY 0, and deleted ids are queued for deletion. Returns
     * false when queuing an added item's update throws or a batch execution fails.
     */
    public boolean clearDirtyFields(HashMap<Integer, String> addIdMap, ArrayList<Integer> chgIdList,
            ArrayList<Integer> delIdList, String accountName) {
        ContactDBOperation contactOp = getContactOperation();
        boolean result = true;
        ContentValues cv = new ContentValues();
        // Keys are raw contact ids and values are the server ids to store. cv is cleared at the
        // start of each item so values from the previous item do not carry over.
        for (int addRawId : addIdMap.keySet()) {
            cv.clear();
            cv.put(RawContacts.SOURCE_ID, addIdMap.get(addRawId));
            cv.put(RawContacts.DIRTY, 0);
            try {
                contactOp.updateContacts(accountName,
                        RawContacts._ID + " = ?",
                        new String[] { String.valueOf(addRawId) }, cv);
            } catch (android.database.sqlite.SQLiteFullException sqlfe) {
                EasLog.e("SQLiteFullException ", sqlfe);
                return false;
            } catch (android.database.sqlite.SQLiteException sqle) {
                EasLog.e("SQLiteException ", sqle);
                return false;
            } catch (android.database.SQLException e) {
                EasLog.e(" SQLException ", e);
                return false;
            } catch (Exception e) {
                EasLog.e(" Exception ", e);
                return false;
            }
            if (contactOp.size() >= 100) {
                if (!contactOp.execute()) {
                    EasLog.e("apply batch fail clearDirtyFields");
                    result = false;
                }
            }
        }

        // Unlike the add loop, this loop has no catch, so an exception propagates to the caller.
        for (int chgRawId : chgIdList) {
            cv.clear();
            cv.put(RawContacts.DIRTY, 0);
            contactOp.updateContacts(accountName,
                    RawContacts._ID + " = ?",
                    new String[] { String.valueOf(chgRawId) }, cv);
            if (contactOp.size() >= 100) {
                if (!contactOp.execute()) {
                    EasLog.e("apply batch fail clearDirtyFields");
                    result = false;
                }
            }
        }

        // Each deleted raw id is queued as a separate operation, with the same flush at 100 as the
        // other loops.
        for (int delRawId : delIdList) {
            contactOp.deleteContacts(accountName, new String[] { String.valueOf(delRawId) });
            if (contactOp.size() >= 100) {
                if (!contactOp.execute()) {
                    EasLog.e("apply batch fail clearDirtyFields");
                    result = false;
                }
            }
        }
        // The final flush also executes anything other methods had queued before this call.
        if (!contactOp.execute()) {
            EasLog.e("apply batch fail clearDirtyFields");
            result = false;
        }
        return result;
    }
}
