/*
 * Stand-in for Android's Contacts provider (authority com.android.contacts, ContactsContract) as
 * the contact sync code uses it: raw_contacts (per-account rows with sourceid, sync1..sync4, dirty
 * and deleted), data (one row per name, phone, e-mail, address, photo, group membership ..., in the
 * generic data1..data15 columns, queried together with its raw contact's account and sync columns)
 * and groups. Writes follow the real provider's sync-adapter rules (see PimStandInProvider): a
 * user's change marks the raw contact dirty, a user's delete only marks it deleted, and the sync
 * adapter's delete removes the raw contact with its data.
 */
package com.lge.exchange.stub.pim;

public class ContactsStandInProvider extends PimStandInProvider {

    public static final String AUTHORITY = "com.android.contacts";

    private static final String SYNC = "sync1 TEXT, sync2 TEXT, sync3 TEXT, sync4 TEXT";

    @Override
    protected String authority() {
        return AUTHORITY;
    }

    @Override
    protected String databaseName() {
        return "contacts2.db";
    }

    @Override
    protected String[] schema() {
        StringBuilder dataColumns = new StringBuilder();
        for (int i = 1; i <= 14; i++) {
            dataColumns.append("data").append(i).append(" TEXT, ");
        }
        return new String[] {
            "CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "account_name TEXT, account_type TEXT, sourceid TEXT, "
                    + "version INTEGER NOT NULL DEFAULT 1, dirty INTEGER NOT NULL DEFAULT 0, "
                    + "deleted INTEGER NOT NULL DEFAULT 0, " + SYNC + ")",
            "CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "raw_contact_id INTEGER NOT NULL, mimetype TEXT NOT NULL, "
                    + "is_primary INTEGER NOT NULL DEFAULT 0, "
                    + "is_super_primary INTEGER NOT NULL DEFAULT 0, "
                    + "data_version INTEGER NOT NULL DEFAULT 0, " + dataColumns
                    + "data15 BLOB, data_sync1 TEXT, data_sync2 TEXT, data_sync3 TEXT, "
                    + "data_sync4 TEXT)",
            "CREATE VIEW view_data AS SELECT data.*, raw_contacts.account_name AS account_name, "
                    + "raw_contacts.account_type AS account_type, "
                    + "raw_contacts.sourceid AS sourceid, raw_contacts.dirty AS dirty, "
                    + "raw_contacts.deleted AS deleted, raw_contacts.sync1 AS sync1, "
                    + "raw_contacts.sync2 AS sync2, raw_contacts.sync3 AS sync3, "
                    + "raw_contacts.sync4 AS sync4 "
                    + "FROM data JOIN raw_contacts ON data.raw_contact_id = raw_contacts._id",
            "CREATE TABLE contact_groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "account_name TEXT, account_type TEXT, sourceid TEXT, title TEXT, "
                    + "notes TEXT, system_id TEXT, version INTEGER NOT NULL DEFAULT 1, "
                    + "dirty INTEGER NOT NULL DEFAULT 0, deleted INTEGER NOT NULL DEFAULT 0, "
                    + "group_visible INTEGER NOT NULL DEFAULT 0, "
                    + "should_sync INTEGER NOT NULL DEFAULT 1, " + SYNC + ")",
        };
    }

    @Override
    protected void defineTables() {
        Table rawContacts = table("raw_contacts", "raw_contacts");
        rawContacts.accountName = "account_name";
        rawContacts.accountType = "account_type";
        rawContacts.dirty = "dirty";
        rawContacts.deleted = "deleted";

        Table data = table("data", "data");
        data.source = "view_data";
        data.accountName = "account_name";
        data.accountType = "account_type";
        data.parent = rawContacts;
        data.parentKey = "raw_contact_id";
        data.dirtiesParent = true;

        Table groups = table("groups", "contact_groups");
        groups.accountName = "account_name";
        groups.accountType = "account_type";
        groups.dirty = "dirty";
        groups.deleted = "deleted";
    }
}
