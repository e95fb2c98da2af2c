/*
 * Opens the local provisioning database that EasPolicyAdapt works on. It holds one table,
 * EasPolicy, one row per account, with a column for each name in EasPolicy.CONTENT_PROJECTION in
 * the same order: the row id, then integer settings, and permanentPolicyKey as the only text
 * column.
 */
package com.lge.exchange.provision;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lge.exchange.log.EasLog;
import com.lge.exchangecommon.provider.EasPolicy;

class ProvisionDbHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "EasProvision.db";
    private static final int DATABASE_VERSION = 1;

    ProvisionDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Stored policies are dropped; the server sends them again on the next provisioning.
        EasLog.i("Upgrading database from version " + oldVersion + " to " + newVersion
                + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS " + EasPolicy.TABLE_NAME + ";");
        createTables(db);
    }

    private static void createTables(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS ").append(EasPolicy.TABLE_NAME).append("(")
                .append(EasPolicy.CONTENT_PROJECTION[EasPolicy.CONTENT_ID_COLUMN])
                .append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (int i = EasPolicy.CONTENT_ACCOUNT_ID_COLUMN;
                i < EasPolicy.CONTENT_PERMANANT_POLICY_KEY_COLUMN; i++) {
            sb.append(", ").append(EasPolicy.CONTENT_PROJECTION[i]).append(" INTEGER");
        }
        sb.append(", ")
                .append(EasPolicy.CONTENT_PROJECTION[EasPolicy.CONTENT_PERMANANT_POLICY_KEY_COLUMN])
                .append(" TEXT);");
        db.execSQL(sb.toString());
    }
}
