/*
 * Stand-in for LG's task provider (authority com.lge.task) as the task sync code uses it: tasks
 * (table taskTable, the t* columns of TaskContent.TaskColumns), folders (table Folders, the f*
 * columns of TaskFolder plus folder colors), category (one row per task category; _id is the
 * task's _id, _caid the row's own key) and colors (per-account color palette, whose account may
 * come as URI parameters). The task app keeps the dirty and deleted flags itself, so writes here
 * store exactly what they are given; a folder the task app has not changed has fdirty NULL. A
 * folder URI may select its row by an "_id" parameter.
 */
package com.lge.exchange.stub.pim;

public class TaskStandInProvider extends PimStandInProvider {

    public static final String AUTHORITY = "com.lge.task";

    @Override
    protected String authority() {
        return AUTHORITY;
    }

    @Override
    protected String databaseName() {
        return "task.db";
    }

    @Override
    protected String[] schema() {
        return new String[] {
            "CREATE TABLE taskTable (_id INTEGER PRIMARY KEY AUTOINCREMENT, titemid TEXT, "
                    + "tfolderid TEXT, taccountname TEXT, taccounttype TEXT, "
                    + "tdirty INTEGER NOT NULL DEFAULT 0, tdeleted INTEGER NOT NULL DEFAULT 0, "
                    + "tdescription TEXT, tbodysize INTEGER, tbodytruncated INTEGER, "
                    + "tcomplete INTEGER, tdatecompleted TEXT, tduedate TEXT, "
                    + "tisrecurring INTEGER, treminder INTEGER, tremindertime TEXT, "
                    + "tstartdate TEXT, tsubject TEXT, tutcduedate TEXT, tutcstartdate TEXT, "
                    + "tpriority INTEGER, tsensitivity INTEGER, trepetition TEXT, trtf TEXT, "
                    + "tdeadoccur INTEGER, tregenerate INTEGER, trecurrencestart TEXT, "
                    + "tdstfolderid TEXT)",
            "CREATE TABLE Folders (_id INTEGER PRIMARY KEY AUTOINCREMENT, fserverid TEXT, "
                    + "fdisplayname TEXT, fsynckey TEXT, ftobesynced INTEGER, "
                    + "faccountname TEXT, faccounttype TEXT, fsyncchoic INTEGER, fparentid TEXT, "
                    + "fdirty INTEGER, folder_color INTEGER, "
                    + "folder_color_index INTEGER)",
            "CREATE TABLE category (_caid INTEGER PRIMARY KEY AUTOINCREMENT, _id INTEGER, "
                    + "taccountname TEXT, tcategory TEXT)",
            "CREATE TABLE colors (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT, "
                    + "account_type TEXT, color INTEGER, color_index INTEGER, "
                    + "color_type INTEGER)",
        };
    }

    @Override
    protected void defineTables() {
        table("tasks", "taskTable");

        Table folders = table("folders", "Folders");
        folders.queryParamId = true;

        Table category = table("category", "category");
        category.key = "_caid";

        Table colors = table("colors", "colors");
        colors.accountName = "account_name";
        colors.accountType = "account_type";
    }
}
