/*
 * Maps Exchange tasks between the sync layer's TaskSyncData and rows of a task content provider,
 * and translates between EAS recurrence fields and RRULE strings. Task.toContentValues turns a
 * synced item into a row, with a recurrence rule built by makeRRule in the constructor.
 * Task.restore reads a row back and rebuilds the recurrence fields with restoreRRule and the
 * categories with restoreCategories. The selection strings and the projection with its matching
 * column indexes define how callers must query the provider. Date strings use one fixed pattern,
 * are parsed as GMT and are written out in the device's default zone.
 */
package com.lge.exchange.db.adapt.content;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;
import android.text.TextUtils;

import com.lge.exchange.context.EasContext;
import com.lge.exchange.data.TaskSyncData;
import com.lge.exchange.db.adapt.email.EasAccount;
import com.lge.exchange.log.EasLog;
import com.lge.exchange.util.Util;
import com.lge.exchange.util.calendar.CalendarUtilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public abstract class TaskContent {
    public static final String AUTHORITY = "com.lge.task";
    /**
     * Base URI for the provider; the colors, category and tasks URIs below are built by appending
     * a path segment to it.
     */
    public static final Uri CONTENT_TASK_URI = Uri.parse("content://" + AUTHORITY);
    
    /**
     * Integer codes kept in TaskSyncData.recurrenceType. makeRRule emits a rule for -1 and 0 to 6,
     * except 4, which falls to the switch default and yields an empty string. It also treats -2
     * specially.
     */
    private interface Def_Recurrence_Type {
        int enEAS_RecurType_None 	=-1;
        int enEAS_Daily    			= 0;	/* daily occurrence                 */
        int enEAS_Weekly   			= 1;	/* weekly occurrence                */
        int enEAS_Monthly  			= 2;	/* monthly occurrence (DayOfMonth)  */
        int enEAS_MonthlyNthDay 	= 3;	/* monthly occurrence (NthDayOfWeek)*/
        int enEAS_Not_Defined   	= 4;
        int enEAS_Yearly            = 5;	/* yearly occurrence (DayOfMonth)   */
        int enEAS_YearlyNthDay      = 6;	/* yearly occurrence (NthDayOfWeek) */
    }

    /**
     * Column names and URI for the provider's color table, kept apart from the task columns.
     */
    public static class TaskColors {
        public static final String _ID = "_id";
        public static final String ACCOUNT_NAME = "account_name";
        public static final String ACCOUNT_TYPE = "account_type";
        public static final String COLOR = "color";
        public static final String COLOR_KEY = "color_index";
        public static final String COLOR_TYPE = "color_type";
        public static final int TYPE_CALENDAR = 0;
        /**
         * Limits rows to the exchange account type; the single argument is the account name.
         */
        public static final String SELECT_BY_ACCOUNT = ACCOUNT_TYPE + "=\"com.android.exchange\" AND " + ACCOUNT_NAME + "=?";
        public static final Uri CONTENT_URI = Uri.parse(CONTENT_TASK_URI + "/colors");
    }
    
    public interface CategoryColumns {
        public static final String ID = "_id";
        public static final String CA_ID = "_caid";
        public static final String ACCOUNT_NAME = "taccountname";
        public static final String CATEGORY = "tcategory";
    }

    /**
     * URI of the category table. restoreCategories matches its _id column against the task row id.
     */
    public static class TaskCategory implements CategoryColumns {
        public static final Uri CONTENT_URI = Uri.parse(CONTENT_TASK_URI + "/category");
    }

    /**
     * Database column names for the task table; the CONTENT_* indexes in Task follow the order in
     * which these appear in CONTENT_PROJECTION.
     */
    public interface TaskColumns {
        public static final String ID = "_id";
        public static final String SERVER_ID = "titemid";
        public static final String PARENT_SERVER_ID = "tfolderid";
        public static final String ACCOUNT_NAME = "taccountname";
        public static final String ACCOUNT_TYPE = "taccounttype";
        public static final String DIRTY = "tdirty";
        public static final String DELETE_MARK = "tdeleted";
        public static final String BODY = "tdescription";
        public static final String BODY_SIZE = "tbodysize";
        public static final String BODY_TRUNCATED = "tbodytruncated";
        public static final String COMPLETE = "tcomplete";
        public static final String DATECOMPLETED = "tdatecompleted";
        public static final String DUEDATE = "tduedate";
        public static final String ISRECURRING = "tisrecurring";
        public static final String REMINDERSET = "treminder";
        public static final String REMINDERTIME = "tremindertime";
        public static final String STARTDATE = "tstartdate";
        public static final String SUBJECT = "tsubject";
        public static final String UTCDUEDATE = "tutcduedate";
        public static final String UTCSTARTDATE = "tutcstartdate";
        public static final String IMPORTANCE = "tpriority";
        public static final String SENSITIVITY = "tsensitivity";
        public static final String RRULE = "trepetition";
        public static final String RTF = "trtf";
        public static final String RECURRENCE_DEADOCCUR = "tdeadoccur";
        public static final String RECURRENCE_REGENERATE = "tregenerate";
        public static final String RECURRENCE_START = "trecurrencestart";
        public static final String FOLDER_DEST_ID = "tdstfolderid";
    }
    
    /**
     * One task row together with the TaskSyncData it mirrors. It adds account fields, the row id,
     * the dirty flag and the RRULE string derived from the sync data.
     */
    public static class Task extends TaskContent implements TaskColumns {
        public static final Uri CONTENT_URI = Uri.parse(CONTENT_TASK_URI + "/tasks");
        public static final String TABLE_NAME = "taskTable";
        public static final String TASK_SERVERID_SELECTION = SERVER_ID + " =?";
        public static final String TASK_PARENT_ID_SELECTION = PARENT_SERVER_ID + " =?";

        /**
         * Takes two selection arguments in this order: the server item id, then the account name.
         */
        public static final String TASK_SERVERID_ACCOUNT_SELECTION =
            SERVER_ID + " =?" + " and " 
            + ACCOUNT_TYPE + "=\"com.android.exchange\" and "
            + ACCOUNT_NAME + " =?";
        /**
         * Matches exchange rows that are both dirty and delete-marked and whose server id is null
         * or begins with Tmp. SQLite LIKE ignores ASCII case, so tmp and TMP match as well. It
         * takes no arguments.
         */
        public static final String SERVERID_DIRTY_DELETED_SELECTION =
            "(" + SERVER_ID + " like \"Tmp%\" or titemid is null) and "
            + DIRTY + " = 1 and "
            + DELETE_MARK + " = 1 and "
            + ACCOUNT_TYPE  + "=\"com.android.exchange\"";

        /**
         * Takes the parent folder server id and then the account name. It selects every exchange
         * task of that account that lives in one folder.
         */
        public static final String FOLDER_DELETE_TASK_SERVERID_ACCOUNT_SELECTION =
            PARENT_SERVER_ID + " =?" + " and "
            + ACCOUNT_TYPE + "=\"com.android.exchange\" and "
            + ACCOUNT_NAME + " =?";	

        /**
         * Cursors passed to restore must use exactly this projection, because restore reads by the
         * fixed indexes below. A column added here needs a matching index constant in the same
         * position.
         */
        public static final String[] CONTENT_PROJECTION = {
            ID, SERVER_ID, PARENT_SERVER_ID, ACCOUNT_NAME, ACCOUNT_TYPE,
            DIRTY, DELETE_MARK, BODY, BODY_SIZE, BODY_TRUNCATED, 
            COMPLETE, DATECOMPLETED, DUEDATE, ISRECURRING, REMINDERSET, 
            REMINDERTIME, STARTDATE, SUBJECT, UTCDUEDATE, UTCSTARTDATE,
            IMPORTANCE, SENSITIVITY, RRULE, RTF, RECURRENCE_DEADOCCUR,
            RECURRENCE_REGENERATE, RECURRENCE_START, FOLDER_DEST_ID
        };
        public static final int CONTENT_ID_COLUMN = 0;
        public static final int CONTENT_SERVER_ID_COLUMN = 1;
        public static final int CONTENT_PARENT_SERVER_ID_COLUMN = 2;
        public static final int CONTENT_ACCOUNT_NAME_COLUMN = 3;
        public static final int CONTENT_ACCOUNT_TYPE_COLUMN = 4;
        public static final int CONTENT_DIRTY_COLUMN = 5;
        public static final int CONTENT_DELETE_MARK_COLUMN = 6;
        public static final int CONTENT_BODY_COLUMN = 7;
        public static final int CONTENT_BODY_SIZE_COLUMN = 8;
        public static final int CONTENT_BODY_TRUNCATED_COLUMN = 9;
        public static final int CONTENT_COMPLETE_COLUMN = 10;
        public static final int CONTENT_DATECOMPLETED_COLUMN = 11;
        public static final int CONTENT_DUEDATE_COLUMN = 12;
        public static final int CONTENT_ISRECURRING_COLUMN = 13;
        public static final int CONTENT_REMINDERSET_COLUMN = 14;
        public static final int CONTENT_REMINDERTIME_COLUMN = 15;
        public static final int CONTENT_STARTDATE_COLUMN = 16;
        public static final int CONTENT_SUBJECT_COLUMN = 17;
        public static final int CONTENT_UTCDUEDATE_COLUMN = 18;
        public static final int CONTENT_UTCSTARTDATE_COLUMN = 19;
        public static final int CONTENT_IMPORTANCE_COLUMN = 20;
        public static final int CONTENT_SENSITIVITY_COLUMN = 21;
        public static final int CONTENT_RRULE_COLUMN = 22;
        public static final int CONTENT_RTF_COLUMN = 23;

        /**
         * Indexes 24 to 27 continue the projection order; FOLDER_DEST_ID is the last entry, at 27.
         */
        public static final int CONTENT_DEADOCCUR_COLUMN = 24;
        public static final int CONTENT_REGENERATE_COLUMN = 25;
        public static final int CONTENT_RECURRENCE_START_COLUMN = 26;
        public static final int CONTENT_DEST_ID_COLUMN = 27;

        public static final String ACCOUNT_TYPE_SELECTION = TaskContent.TaskColumns.ACCOUNT_TYPE + "=\"com.android.exchange\"";
        /**
         * Takes one argument, the account name, and selects only rows whose dirty and delete flags
         * are both 1.
         */
        public static final String ACCOUNT_NAME_DIRTY_DELETED_SELECTION = ACCOUNT_TYPE + "=\"com.android.exchange\" and "
                                                                                                + TaskContent.TaskColumns.ACCOUNT_NAME + " =? and "
                                                                                                + TaskContent.TaskColumns.DIRTY + " = 1 AND "
                                                                                                + DELETE_MARK + " = 1";

        public static final String ACCOUNT_NAME_SELECTION = TaskContent.TaskColumns.ACCOUNT_TYPE + "=\"com.android.exchange\" and "
                                                                                                + TaskContent.TaskColumns.ACCOUNT_NAME + " =?";
        
        /**
         * Takes the account name; it matches dirty rows whether or not they are delete-marked.
         */
        public static final String ACCOUNT_NAME_DIRTY_SELECTION = TaskContent.TaskColumns.ACCOUNT_TYPE + "=\"com.android.exchange\" and "
                                                                                                + TaskContent.TaskColumns.ACCOUNT_NAME + " =? and "
                                                                                                + TaskContent.TaskColumns.DIRTY + " = 1";

        public String accountName;
        public String accountType;
        /**
         * Row _id, filled by restore. restoreCategories uses it as the key into the category
         * table.
         */
        public int id;
        /**
         * Read from the cursor by restore; toContentValues ignores it and always writes 0.
         */
        public int dirty;
        public int cmd;
        /**
         * RRULE text written to and read from the trepetition column. It is rebuilt into the
         * recurrence fields by restoreRRule.
         */
        public String rRule;
        /**
         * Holds every synced field. Both constructors and restore keep writing into this one
         * object, never a copy.
         */
        public TaskSyncData taskSyncData;

        /**
         * Used before restore(Cursor): it gives restore an empty TaskSyncData to fill.
         */
        public Task() {
            taskSyncData = new TaskSyncData();
        }

        /**
         * Keeps a reference to data rather than copying it. makeRRule can rewrite
         * data.recurrenceType and data.recurrenceWeekOfMonth, so the caller's object changes too.
         */
        public Task(EasAccount easAccount, TaskSyncData data) {
            taskSyncData = data;
            accountName = easAccount.emailAddress;
            accountType = "com.android.exchange";

            rRule = makeRRule(data);

        }

        /**
         * Returns the 1-based month of a timestamp in the shared date pattern, or 0 if parsing
         * fails. The string is parsed in zone TZ, and the calendar that reads the month uses the
         * same zone. The third parameter does not affect the result.
         */
        private int getMonthFromStrDate(String dateInt64String, String TZ, int mLocalRepeat) {
            SimpleDateFormat dfm = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);

            dfm.setTimeZone(TimeZone.getTimeZone(TZ));
            int recurrenceMonth = 0;

            try {
                Date date = dfm.parse(dateInt64String);
                GregorianCalendar recurrenceCal = new GregorianCalendar(TimeZone.getTimeZone(TZ));
                recurrenceCal.setTime(date);

                recurrenceMonth = recurrenceCal.get(GregorianCalendar.MONTH);

                // Calendar.MONTH counts from 0, so a March timestamp reads 2 and is returned as 3.
                recurrenceMonth += 1;
            } catch (ParseException e) {
                EasLog.e("ParseException ",e);
            }

            return recurrenceMonth;
        }


        /**
         * Returns the day of month, from 1 to 31, of a timestamp in the shared date pattern, or 0
         * on a ParseException. The calendar it reads from uses zone TZ.
         */
        private int getDateFromStrDate(String dateInt64String, String TZ, int mLocalRepeat) {
            SimpleDateFormat dfm = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);

            dfm.setTimeZone(TimeZone.getTimeZone(TZ));
            int recurrenceDate = 0;

            try {
                Date date = dfm.parse(dateInt64String);
                GregorianCalendar recurrenceCal = new GregorianCalendar(TimeZone.getTimeZone(TZ));
                recurrenceCal.setTime(date);

                recurrenceDate = recurrenceCal.get(GregorianCalendar.DATE);

            } catch (ParseException e) {
                EasLog.e("ParseException ",e);
            }

            return recurrenceDate;
        }

        /**
         * Rebuilds the EAS recurrence fields from an RRULE by searching for substrings, not by
         * tokenizing the rule. It expects the tag order makeRRule writes: BYDAY or BYMONTHDAY
         * last, so that everything after the tag can be taken as its value. For yearly rules it
         * also needs taskSyncData.recurrenceStart to be set already.
         */
        public void restoreRRule(String rRule) {
            // Clears the recurrence fields first, so an empty rule leaves the task non-recurring.
            // recurrenceInterval and recurrenceUntil are not cleared here.
            taskSyncData.recurrenceType = Def_Recurrence_Type.enEAS_RecurType_None;
            taskSyncData.recurrenceOccurrences = 0;
            taskSyncData.recurrenceDayOfWeek = 0;
            taskSyncData.recurrenceDayOfMonth = 0;
            taskSyncData.recurrenceWeekOfMonth = 0;
            taskSyncData.recurrenceMonthOfYear = 0;

            if( TextUtils.isEmpty(rRule) == true ) {
                return;
            }

            // A rule whose FREQ is none of these four keeps type -1, but the interval and end tags
            // below are still parsed.
            if( rRule.contains("FREQ=DAILY") == true ) {
                taskSyncData.recurrenceType = Def_Recurrence_Type.enEAS_Daily;
            } else if( rRule.contains("FREQ=WEEKLY") == true ) {
                taskSyncData.recurrenceType = Def_Recurrence_Type.enEAS_Weekly;
            } else if( rRule.contains("FREQ=MONTHLY") == true ) {
                // A monthly rule with BYDAY means the nth weekday of the month (type 3); without
                // it, the rule is a day-of-month rule (type 2).
                if( rRule.contains("BYDAY=") == true ) {
                    taskSyncData.recurrenceType = Def_Recurrence_Type.enEAS_MonthlyNthDay;
                } else {
                    taskSyncData.recurrenceType = Def_Recurrence_Type.enEAS_Monthly;
                }
            } else if( rRule.contains("FREQ=YEARLY") == true ) {
                // A yearly rule with BYDAY was written from type 6; without it, it is type 5.
                if( rRule.contains("BYDAY=") == true ) {
                    taskSyncData.recurrenceType = Def_Recurrence_Type.enEAS_YearlyNthDay;
                } else {
                    taskSyncData.recurrenceType = Def_Recurrence_Type.enEAS_Yearly;
                }
            }
            EasLog.i("Calendar", "Recurrence_Type:" + taskSyncData.recurrenceType);

            // Interval defaults to 1 because makeRRule leaves INTERVAL out when it is 1 or less.
            taskSyncData.recurrenceInterval = 1;
            if( rRule.contains("INTERVAL=") == true ) {
                int nInterval = 1;
                String sInterval = CalendarUtilities.getTagValueFromRrule("INTERVAL=", rRule);
                if( sInterval != null ) {
                    // A non-numeric INTERVAL value makes Integer.valueOf throw
                    // NumberFormatException, and nothing here catches it.
                    nInterval = Integer.valueOf(sInterval);
                }
                taskSyncData.recurrenceInterval = nInterval;

                EasLog.i("Calendar", "Recurrence_Interval:" + taskSyncData.recurrenceInterval);
            }

            // UNTIL wins over COUNT, as in makeRRule, which writes at most one of the two.
            if( rRule.contains("UNTIL=") == true ) {
                String UntilDay = CalendarUtilities.getTagValueFromRrule("UNTIL=", rRule);
                if( UntilDay != null ) {
                    taskSyncData.recurrenceUntil = UntilDay;
                }
                EasLog.i("Task", "Recurrence_Until:" + taskSyncData.recurrenceUntil);
            } else if( rRule.contains("COUNT=") == true ) {
                int nCount = 1;
                String sCount = CalendarUtilities.getTagValueFromRrule("COUNT=", rRule);
                if( sCount != null ) {
                    nCount = Integer.valueOf(sCount);
                }
                taskSyncData.recurrenceOccurrences = nCount;

                EasLog.i("Calendar", "Recurrence_Occurrences:" + taskSyncData.recurrenceOccurrences);
            }

            // Builds a day bitmask with SU=0x01 up to SA=0x40. For example, BYDAY=SU,TU gives
            // 0x01|0x04 = 5.
            if( taskSyncData.recurrenceType == Def_Recurrence_Type.enEAS_Weekly ) {
                String byDay = null;
                int last_index = rRule.lastIndexOf("BYDAY=");
                // The test is > 0, not >= 0, so BYDAY is only found after the first character.
                // Rules from makeRRule always begin with FREQ.
                if (last_index > 0) {
                    byDay = rRule.substring(last_index+"BYDAY=".length());
                    EasLog.i("Test","byDay" + byDay);
                    if (byDay.contains("SU"))
                        taskSyncData.recurrenceDayOfWeek |= 0x01;
                    if (byDay.contains("MO"))
                        taskSyncData.recurrenceDayOfWeek |= 0x02;
                    if (byDay.contains("TU"))
                        taskSyncData.recurrenceDayOfWeek |= 0x04;
                    if (byDay.contains("WE"))
                        taskSyncData.recurrenceDayOfWeek |= 0x08;
                    if (byDay.contains("TH"))
                        taskSyncData.recurrenceDayOfWeek |= 0x10;
                    if (byDay.contains("FR"))
                        taskSyncData.recurrenceDayOfWeek |= 0x20;
                    if (byDay.contains("SA"))
                        taskSyncData.recurrenceDayOfWeek |= 0x40;
                }
                EasLog.i("Task", "Recurrence_DayOfWeek:" + taskSyncData.recurrenceDayOfWeek);
            }

            if( taskSyncData.recurrenceType == Def_Recurrence_Type.enEAS_Monthly ) {
                String byDay = null;
                int last_index = rRule.lastIndexOf("BYMONTHDAY=");
                if (last_index > 0) {
                    // Takes everything after BYMONTHDAY= as a number, so BYMONTHDAY=15 at the end
                    // gives 15. Any tag after it would make Integer.valueOf throw.
                    byDay = rRule.substring(last_index+"BYMONTHDAY=".length());
                    taskSyncData.recurrenceDayOfMonth = Integer.valueOf(byDay);
                }
                EasLog.i("Task", "Recurrence_DayOfMonth:" + taskSyncData.recurrenceDayOfMonth);
            }

            // The first character after BYDAY= is the week number; a leading minus means the last
            // week and is stored as 5. BYDAY=2TU gives week 2 and mask 0x04, and BYDAY=-1FR gives
            // week 5 and mask 0x20.
            if( taskSyncData.recurrenceType == Def_Recurrence_Type.enEAS_MonthlyNthDay
                    || taskSyncData.recurrenceType == Def_Recurrence_Type.enEAS_YearlyNthDay ) {
                String byDay = null;
                int last_index = rRule.lastIndexOf("BYDAY=");
                if (last_index > 0) {
                    int begin_index = last_index + "BYDAY=".length();
                    // Only one character is read, so only week numbers 1 to 9 or a minus sign are
                    // handled.
                    byDay = rRule.substring(begin_index, begin_index + 1);
                    String byDayofWeek = rRule.substring(begin_index);
                    if( byDay.contains("-") )
                        taskSyncData.recurrenceWeekOfMonth = 5;
                    else
                        taskSyncData.recurrenceWeekOfMonth = Integer.valueOf(byDay);
                    if( byDayofWeek.contains("SU") )
                        taskSyncData.recurrenceDayOfWeek |= 0x01;
                    if( byDayofWeek.contains("MO") )
                        taskSyncData.recurrenceDayOfWeek |= 0x02;
                    if( byDayofWeek.contains("TU") )
                        taskSyncData.recurrenceDayOfWeek |= 0x04;
                    if( byDayofWeek.contains("WE") )
                        taskSyncData.recurrenceDayOfWeek |= 0x08;
                    if( byDayofWeek.contains("TH") )
                        taskSyncData.recurrenceDayOfWeek |= 0x10;
                    if( byDayofWeek.contains("FR") )
                        taskSyncData.recurrenceDayOfWeek |= 0x20;
                    if( byDayofWeek.contains("SA") )
                        taskSyncData.recurrenceDayOfWeek |= 0x40;
                }
                EasLog.i("Calendar", "Recurrence_WeekOfMonth:" + taskSyncData.recurrenceWeekOfMonth);
                EasLog.i("Calendar", "Recurrence_DayOfWeek:" + taskSyncData.recurrenceDayOfWeek);
            }

            if( taskSyncData.recurrenceType == Def_Recurrence_Type.enEAS_YearlyNthDay ) {
                if( rRule.contains("BYMONTH=") == true ) {
                    String sMonth = CalendarUtilities.getTagValueFromRrule("BYMONTH=", rRule);
                    if( sMonth != null ) {
                        taskSyncData.recurrenceMonthOfYear = Integer.valueOf(sMonth);
                    }
                }
                EasLog.i("task", "Recurrence_MonthOfYear:" + taskSyncData.recurrenceMonthOfYear);
            }

            // makeRRule writes no BYMONTH or BYMONTHDAY for type 5, so the day and month are taken
            // from recurrenceStart, read as GMT. This is why restore sets recurrenceStart before
            // it calls this method.
            if( taskSyncData.recurrenceType == Def_Recurrence_Type.enEAS_Yearly ) {
                int recurrenceDate = getDateFromStrDate(taskSyncData.recurrenceStart, "GMT", 0);
                int recurrenceMonth = getMonthFromStrDate(taskSyncData.recurrenceStart, "GMT", 0);

                taskSyncData.recurrenceDayOfMonth = recurrenceDate;
                taskSyncData.recurrenceMonthOfYear = recurrenceMonth;

                EasLog.i("task", "Recurrence_DayOfMonth:" + taskSyncData.recurrenceDayOfMonth);
                EasLog.i("task", "Recurrence_MonthOfYear:" + taskSyncData.recurrenceMonthOfYear);
            }

        }


        // Builds an RRULE string from the recurrence fields of data; may adjust
        // data.recurrenceType and data.recurrenceWeekOfMonth along the way.
        public String makeRRule( TaskSyncData data )
        {
            // -2 skips rule building and returns null; type -1 falls through to the empty switch
            // case and returns an empty string.
            if( data.recurrenceType == -2 )
                return null;
            else {
                StringBuilder RuleBuilder  = new StringBuilder();   // eg 'FREQ=WEEKLY;INTERVAL=2;UNTIL=20101012T080000Z;WKST=SU;BYDAY=SU,TU,TH\0'
                StringBuilder byDayBuilder = new StringBuilder();	// eg 'BYDAY=SU,TU,TH\0'
                String UntilDay 	= null;
                int	 Count 			= 0;
                int	 Interval 		= 1;

                // The day-list, interval and end values are collected only for recurring types.
                // The switch then decides which of them go into the rule.
                if( data.recurrenceType != Def_Recurrence_Type.enEAS_RecurType_None ) {
                    // add BYDAY=xx,xx string from RecurrDayOfWeek
                    int nDayOfWeek = data.recurrenceDayOfWeek;		// only valid if recur type Weekly or NthDay
                    // All seven days set means every day, so treat it as daily
                    if( nDayOfWeek == 0x7f ) {
                        // byDayBuilder stays empty in this branch, so a daily rule gets no BYDAY.
                        data.recurrenceType = Def_Recurrence_Type.enEAS_Daily;
                    } else {
                        // Check for SU MO TU WE TH FR SA bits set
                        if( (nDayOfWeek & 0x01) > 0 ) {
                            // Days go in the fixed order SU, MO, TU, WE, TH, FR, SA, joined by
                            // commas. A mask of 0x2A (MO|WE|FR) gives MO,WE,FR.
                            if( byDayBuilder.length() > 0) {
                                byDayBuilder.append(",");
                            }
                            byDayBuilder.append("SU");
                        }
                        if( (nDayOfWeek & 0x02) > 0 ) {
                            if( byDayBuilder.length() > 0) {
                                byDayBuilder.append(",");
                            }
                            byDayBuilder.append("MO");
                        }
                        if( (nDayOfWeek & 0x04) > 0 ) {
                            if( byDayBuilder.length() > 0) {
                                byDayBuilder.append(",");
                            }
                            byDayBuilder.append("TU");
                        }
                        if( (nDayOfWeek & 0x08) > 0 ) {
                            if( byDayBuilder.length() > 0) {
                                byDayBuilder.append(",");
                            }
                            byDayBuilder.append("WE");
                        }
                        if( (nDayOfWeek & 0x10) > 0 ) {
                            if( byDayBuilder.length() > 0) {
                                byDayBuilder.append(",");
                            }
                            byDayBuilder.append("TH");
                        }
                        if( (nDayOfWeek & 0x20) > 0 ) {
                            if( byDayBuilder.length() > 0) {
                                byDayBuilder.append(",");
                            }
                            byDayBuilder.append("FR");
                        }
                        if( (nDayOfWeek & 0x40) > 0 ) {
                            if( byDayBuilder.length() > 0) {
                                byDayBuilder.append(",");
                            }
                            byDayBuilder.append("SA");
                        }


                        // A daily recurrence limited to some days of the week becomes weekly
                        if( (nDayOfWeek & 0x7f) > 0 ) {
                            // This rewrites the caller's TaskSyncData, so after the call
                            // recurrenceType shows the weekly type that was really used.
                            if( data.recurrenceType == Def_Recurrence_Type.enEAS_Daily ) {
                                data.recurrenceType = Def_Recurrence_Type.enEAS_Weekly;
                            }
                        }
                    }

                    // An interval of 1 or less is left out of the rule, which restoreRRule reads
                    // back as 1.
                    if( data.recurrenceInterval > 1 ) {
                        Interval = data.recurrenceInterval;
                    }

                    // Now add terminating tags (eg UNTIL, COUNT)
                    if( data.recurrenceUntil != null ) {
                        // UNTIL is copied as given; an occurrence count is used only when no until
                        // value exists.
                        UntilDay = data.recurrenceUntil;
                    } else if( data.recurrenceOccurrences > 0 ) {
                        Count = data.recurrenceOccurrences;
                    }
                }


                // The switch runs on the type as it stands after the day-mask step above. For
                // example, type 1 with mask 0x2A, interval 2 and 10 occurrences gives
                // FREQ=WEEKLY;INTERVAL=2;COUNT=10;WKST=MO;BYDAY=MO,WE,FR.
                switch( data.recurrenceType ) { /* may change after processing byDay attribute */
                case Def_Recurrence_Type.enEAS_RecurType_None:
                    break;

                case Def_Recurrence_Type.enEAS_Daily:
                    RuleBuilder.append("FREQ=DAILY");
                    if( Interval > 1 ) {
                        RuleBuilder.append(";INTERVAL=" + Integer.toString(Interval));
                    }

                    if( UntilDay != null ) {
                        RuleBuilder.append(";UNTIL=" + UntilDay);
                    } else if( Count > 0 ) {
                        RuleBuilder.append(";COUNT=" + Integer.toString(Count));
                    }

                    RuleBuilder.append(";WKST=MO");

                    break;

                case Def_Recurrence_Type.enEAS_Weekly:
                    RuleBuilder.append("FREQ=WEEKLY");
                    if( Interval > 1 ) {
                        RuleBuilder.append(";INTERVAL=" + Integer.toString(Interval));
                    }

                    if( UntilDay != null ) {
                        RuleBuilder.append(";UNTIL=" + UntilDay);
                    } else if( Count > 0 ) {
                        RuleBuilder.append(";COUNT=" + Integer.toString(Count));
                    }

                    RuleBuilder.append(";WKST=MO");

                    if( byDayBuilder.length() > 0 ) {
                        RuleBuilder.append(";BYDAY=" + byDayBuilder.toString());
                    }

                    break;

                case Def_Recurrence_Type.enEAS_Monthly:
                    RuleBuilder.append("FREQ=MONTHLY");
                    if( Interval > 1 ) {
                        RuleBuilder.append(";INTERVAL=" + Integer.toString(Interval));
                    }

                    if( UntilDay != null ) {
                        RuleBuilder.append(";UNTIL=" + UntilDay);
                    } else if( Count > 0 ) {
                        RuleBuilder.append(";COUNT=" + Integer.toString(Count));
                    }

                    RuleBuilder.append(";WKST=MO");

                    // BYMONTHDAY is written last, which restoreRRule relies on when it takes the
                    // rest of the string as the number.
                    if( data.recurrenceDayOfMonth > 0 ) {
                        RuleBuilder.append(";BYMONTHDAY=" + Integer.toString(data.recurrenceDayOfMonth));
                    }

                    break;

                case Def_Recurrence_Type.enEAS_MonthlyNthDay:
                    // Without a week number greater than 0, no rule is written and an empty string
                    // is returned. Week 5 is written as -1, meaning the last week, and the
                    // caller's field is changed to -1.
                    if( data.recurrenceWeekOfMonth > 0 ) {
                        if( data.recurrenceWeekOfMonth == 5 )
                            data.recurrenceWeekOfMonth = -1;

                        RuleBuilder.append("FREQ=MONTHLY");
                        if( Interval > 1 ) {
                            RuleBuilder.append(";INTERVAL=" + Integer.toString(Interval));
                        }

                        if( UntilDay != null ) {
                            RuleBuilder.append(";UNTIL=" + UntilDay);
                        } else if( Count > 0 ) {
                            RuleBuilder.append(";COUNT=" + Integer.toString(Count));
                        }

                        RuleBuilder.append(";WKST=MO");

                        if( byDayBuilder.length() > 0 ) {
                            // The week number is put only before the first day, so week 2 with
                            // mask 0x04 gives BYDAY=2TU. With more days the result is 2TU,TH and
                            // so on.
                            RuleBuilder.append(";BYDAY=" + Integer.toString(data.recurrenceWeekOfMonth) + byDayBuilder.toString());
                        }
                    }

                    break;

                // No BYMONTH or BYMONTHDAY is written for this type; restoreRRule takes both from
                // recurrenceStart.
                case Def_Recurrence_Type.enEAS_Yearly:
                    RuleBuilder.append("FREQ=YEARLY");
                    if( Interval > 1 ) {
                        RuleBuilder.append(";INTERVAL=" + Integer.toString(Interval));
                    }

                    if( UntilDay != null ) {
                        RuleBuilder.append(";UNTIL=" + UntilDay);
                    } else if( Count > 0 ) {
                        RuleBuilder.append(";COUNT=" + Integer.toString(Count));
                    }

                    RuleBuilder.append(";WKST=MO");

                    break;

                case Def_Recurrence_Type.enEAS_YearlyNthDay:
                    RuleBuilder.append("FREQ=YEARLY");
                    if( Interval > 1 ) {
                        RuleBuilder.append(";INTERVAL=" + Integer.toString(Interval));
                    }

                    if( UntilDay != null ) {
                        RuleBuilder.append(";UNTIL=" + UntilDay);
                    } else if( Count > 0 ) {
                        RuleBuilder.append(";COUNT=" + Integer.toString(Count));
                    }

                    // Only this yearly type writes BYMONTH, and it does so only when the month is
                    // greater than 0.
                    if( data.recurrenceMonthOfYear > 0 ) {
                        RuleBuilder.append(";BYMONTH=" + Integer.toString(data.recurrenceMonthOfYear));
                    }

                    RuleBuilder.append(";WKST=MO");

                    if( byDayBuilder.length() > 0 ) {
                        if( data.recurrenceWeekOfMonth == 5 )
                            data.recurrenceWeekOfMonth = -1;
                        RuleBuilder.append(";BYDAY=" + Integer.toString(data.recurrenceWeekOfMonth) + byDayBuilder.toString());
                    }

                    break;

                default:
                    break;
                }

                return RuleBuilder.toString();
            }
        }

        public TaskSyncData getTaskSyncData() {
            return taskSyncData;
        }

        /**
         * Builds the row for inserting or updating a synced task. RTF and FOLDER_DEST_ID are not
         * put, and neither is the row id.
         */
        public ContentValues toContentValues() {
            ContentValues cv = new ContentValues();

            cv.put(TaskColumns.SERVER_ID, taskSyncData.serverId);
            cv.put(TaskColumns.PARENT_SERVER_ID, taskSyncData.parentServerId);
            cv.put(TaskColumns.ACCOUNT_NAME, this.accountName);
            cv.put(TaskColumns.ACCOUNT_TYPE, this.accountType);

            // The row is always written as clean and not deleted, whatever the dirty field holds.
            cv.put(TaskColumns.DIRTY, 0);
            cv.put(TaskColumns.DELETE_MARK, 0);

            cv.put(TaskColumns.BODY, taskSyncData.body);
            cv.put(TaskColumns.BODY_SIZE, taskSyncData.bodySize);
            cv.put(TaskColumns.BODY_TRUNCATED, taskSyncData.bodyTruncated);
            cv.put(TaskColumns.COMPLETE, taskSyncData.complete);
            cv.put(TaskColumns.DATECOMPLETED, taskSyncData.dateCompleted);
            cv.put(TaskColumns.DUEDATE, taskSyncData.dueDate);
            cv.put(TaskColumns.ISRECURRING, taskSyncData.isRecurring);
            cv.put(TaskColumns.REMINDERSET, taskSyncData.reminderSet);
            cv.put(TaskColumns.REMINDERTIME, taskSyncData.reminderTime);
            cv.put(TaskColumns.STARTDATE, taskSyncData.startDate);
            cv.put(TaskColumns.SUBJECT, taskSyncData.subject);
            cv.put(TaskColumns.UTCDUEDATE, taskSyncData.utcDueDate);
            cv.put(TaskColumns.UTCSTARTDATE, taskSyncData.utcStartDate);
            cv.put(TaskColumns.IMPORTANCE, taskSyncData.importance);
            cv.put(TaskColumns.SENSITIVITY, taskSyncData.sensitivity);
            // An empty rule, as makeRRule returns for the none type, is stored as SQL NULL. The
            // field itself is set to null as well.
            if( "".equals(rRule) == true )
                rRule = null;
            cv.put(TaskColumns.RRULE, rRule);
            cv.put(TaskColumns.RECURRENCE_DEADOCCUR, taskSyncData.recurrenceDeadOccur);
            cv.put(TaskColumns.RECURRENCE_REGENERATE, taskSyncData.recurrenceRegenerate);
            cv.put(TaskColumns.RECURRENCE_START, taskSyncData.recurrenceStart);

            return cv;
        }

        /**
         * Fills this object from the current cursor row, which must come from a query with
         * CONTENT_PROJECTION. The order matters: id is read first because restoreCategories uses
         * it, and recurrenceStart is set before restoreRRule because yearly rules need it.
         */
        public Task restore(Cursor c) {
            id = c.getInt(CONTENT_ID_COLUMN);
            taskSyncData.serverId = c.getString(CONTENT_SERVER_ID_COLUMN);
            taskSyncData.parentServerId = c.getString(CONTENT_PARENT_SERVER_ID_COLUMN);
            accountName = c.getString(CONTENT_ACCOUNT_NAME_COLUMN);
            accountType = c.getString(CONTENT_ACCOUNT_TYPE_COLUMN);
            dirty = c.getInt(CONTENT_DIRTY_COLUMN);

            rRule = c.getString(CONTENT_RRULE_COLUMN);

            taskSyncData.body = c.getString(CONTENT_BODY_COLUMN);
            taskSyncData.bodySize = c.getInt(CONTENT_BODY_SIZE_COLUMN);
            taskSyncData.bodyTruncated = c.getInt(CONTENT_BODY_TRUNCATED_COLUMN);
            taskSyncData.complete = c.getInt(CONTENT_COMPLETE_COLUMN);
            taskSyncData.dateCompleted = c.getString(CONTENT_DATECOMPLETED_COLUMN);
            // Due, start and recurrence-start values pass through getTime, which moves them to
            // midnight in the default zone.
            taskSyncData.dueDate = getTime(c.getString(CONTENT_DUEDATE_COLUMN));
            taskSyncData.isRecurring = c.getInt(CONTENT_ISRECURRING_COLUMN);
            taskSyncData.reminderSet = c.getInt(CONTENT_REMINDERSET_COLUMN);
            taskSyncData.reminderTime = c.getString(CONTENT_REMINDERTIME_COLUMN);
            taskSyncData.startDate = getTime(c.getString(CONTENT_STARTDATE_COLUMN));
            taskSyncData.subject = c.getString(CONTENT_SUBJECT_COLUMN);
            taskSyncData.utcDueDate = c.getString(CONTENT_UTCDUEDATE_COLUMN);
            taskSyncData.utcStartDate = c.getString(CONTENT_UTCSTARTDATE_COLUMN);
            taskSyncData.importance = c.getInt(CONTENT_IMPORTANCE_COLUMN);
            taskSyncData.sensitivity = c.getInt(CONTENT_SENSITIVITY_COLUMN);
            
            taskSyncData.recurrenceDeadOccur = c.getInt(CONTENT_DEADOCCUR_COLUMN);
            taskSyncData.recurrenceRegenerate = c.getInt(CONTENT_REGENERATE_COLUMN);
            taskSyncData.recurrenceStart = getTime(c.getString(CONTENT_RECURRENCE_START_COLUMN));
            
            EasLog.i("Task Recurrence_Start  " + taskSyncData.recurrenceStart);
            EasLog.i("Task DueDate  " + taskSyncData.dueDate);
            EasLog.i("Task StartDate  " + taskSyncData.startDate);
            
            // This overwrites the recurrence fields in taskSyncData with values parsed from the
            // stored rule.
            restoreRRule(rRule);
                        
            // This does a second provider query for every task restored.
            restoreCategories();
            
            return this; 
        }

        /**
         * Loads the category strings for the current id into taskSyncData at slots 0, 1, 2 and so
         * on, in cursor order. It needs EasContext to hold a context. Query failures are logged
         * and dropped, so the task keeps whatever categories it had before.
         */
        private void restoreCategories() {
            Cursor c = null;
            int count = 0;

            try {
                c = EasContext.getContext().getContentResolver().query(
                        TaskCategory.CONTENT_URI,
                        new String[] {TaskCategory.CATEGORY},
                        TaskCategory.ID + " =?",
                        new String[] { String.valueOf(id) },
                        null);
                
                if(c == null) {
                    EasLog.d("There is no category");
                    return;
                }
                
                if(c != null) {
                    while(c.moveToNext() == true) {
                        // The slot index rises by one per row, so three rows fill slots 0 to 2.
                        taskSyncData.setCategoryData(count++,c.getString(0));
                    }
                }
                
            }catch (SQLiteFullException e) {
                EasLog.e("SQLiteFullException ", e);
            } catch (SQLiteException e) {
                EasLog.e("SQLiteException ", e);
            } catch (SQLException e) {
                EasLog.e(" SQLException ", e);
            }catch (Exception e) {
                EasLog.e(" Exception ", e);
            } finally {
                // The finally block closes the cursor on success, early return or exception alike.
                Util.closeCursor(c);
            }
        }

        /**
         * Reads categories from column 0 of a cursor that the caller has already moved to its
         * first row. The do-while reads the current row before it advances, so an unpositioned or
         * empty cursor fails on the first getString.
         */
        public TaskContent.Task setCategory(Cursor c) {
            int count = 0;
            
            do {
                taskSyncData.setCategoryData(count++,c.getString(0));
            } while(c.moveToNext());
            
            return this;
        }
        
        /**
         * Turns a stored timestamp, local wall-clock time as toDBFormat writes it, into midnight
         * of the same day, formatted by toDBFormat; a null input gives null. The day is kept in
         * every zone, so a restored and re-saved task keeps its dates.
         */
        public String getTime(String timeString) {

            if( timeString == null ) {
                return null;
            }
            SimpleDateFormat commonFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
            commonFormat.setTimeZone(TimeZone.getDefault());
            // The calendar starts at the current time. If parsing fails, that current time is
            // formatted and returned without being set to midnight.
            Calendar cal = Calendar.getInstance();
            try {
                Date startDate = commonFormat.parse(timeString);

                cal.setTime(startDate);
                // The time fields are cleared in the calendar's default zone, the zone parsed in.
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);

            } catch (ParseException e) {
                EasLog.e("ParseException ",e);
            }
            return toDBFormat(cal.getTime());
        }
        /**
         * Formats in the device's default zone, but the Z in the pattern is a quoted literal. The
         * text therefore shows local wall-clock time followed by Z, not a UTC time.
         */
        public static String toDBFormat(Date date) {
            String dbDateTimeString = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
            SimpleDateFormat commonFormat = new SimpleDateFormat(dbDateTimeString, Locale.ENGLISH);
            TimeZone timeZone = TimeZone.getDefault();
            commonFormat.setTimeZone(timeZone);
            return commonFormat.format(date);
        }

    }
}
