/*
 * Carries one task's fields for sync as public values, using ints for flags and recurrence
 * settings and strings for dates and text. Categories go into a fixed 30-slot array that
 * setCategoryData creates on first use. dump writes every field and every slot to EasLog.
 */
package com.lge.exchange.data;

import com.lge.exchange.log.EasLog;

public class TaskSyncData {

    public String serverId;
    public String parentServerId;
    public String body;
    public int bodySize;
    public int bodyTruncated;
    public int complete;
    public String dateCompleted;
    public String dueDate;
    public int isRecurring;
    public int reminderSet;
    public String reminderTime;
    public String startDate;
    public String subject;
    public String utcDueDate;
    public String utcStartDate;
    public int importance;
    public int sensitivity;
    public int recurrenceType;
    public int recurrenceOccurrences;
    public int recurrenceInterval;
    public int recurrenceDayOfWeek;
    public int recurrenceDayOfMonth;
    public int recurrenceWeekOfMonth;
    public int recurrenceMonthOfYear;
    public int recurrenceRegenerate;
    public int recurrenceDeadOccur;
    public String recurrenceStart;
    public String recurrenceUntil;

    public static final int EAS_TASK_MAX_CATEGORY = 30;      // max 30 category allowed
    public String[] taskSyncCategory = null;    // Task Sync Category

    /**
     * Stores a category at nIndex, which must be 0 to 29 or the array access throws
     * ArrayIndexOutOfBoundsException. The first value stored at an index is kept, so a later call
     * for the same index leaves it unchanged. Always returns true.
     */
    public boolean setCategoryData(int nIndex, String pTaskSyncCategory) {
        EasLog.i("Task Sync Category index = " + nIndex + ", category = " +
                pTaskSyncCategory);
        // The array is allocated lazily, so taskSyncCategory stays null for tasks that never get a
        // category.
        if (taskSyncCategory == null) {
            taskSyncCategory = new String[EAS_TASK_MAX_CATEGORY];
        }

        // The null check makes the first category at an index win; for example, calls with index 2
        // and "A", then 2 and "B", leave "A".
        if (taskSyncCategory[nIndex] == null) {
            taskSyncCategory[nIndex] = pTaskSyncCategory;
        }
        return true;
    }

    // Dump TaskSync data to the log
    public void dump() {
        EasLog.d("ServerId  "+ serverId);
        EasLog.d("ParentServerId  "+ parentServerId);
        EasLog.d("Body  "+ body);
        EasLog.d("BodySize  "+ bodySize);
        EasLog.d("BodyTruncated  "+ bodyTruncated);
        EasLog.d("Complete  "+ complete);
        EasLog.d("DateCompleted  "+ dateCompleted);
        EasLog.d("DueDate  "+ dueDate);
        EasLog.d("IsRecurring  "+ isRecurring);
        EasLog.d("ReminderSet  "+ reminderSet);
        EasLog.d("ReminderTime  "+ reminderTime);
        EasLog.d("StartDate  "+ startDate);
        EasLog.d("Subject  "+ subject);
        EasLog.d("UtcDueDate  "+ utcDueDate);
        EasLog.d("UtcStartDate  "+ utcStartDate);
        EasLog.d("Importance  " + importance);
        EasLog.d("Sensitivity  " + sensitivity);
        EasLog.d("Recurrence_Type  " + recurrenceType);
        EasLog.d("Recurrence_Occurrences  " + recurrenceOccurrences);
        EasLog.d("Recurrence_Interval  " + recurrenceInterval);
        EasLog.d("Recurrence_DayOfWeek  " + recurrenceDayOfWeek);
        EasLog.d("Recurrence_DayOfMonth  " + recurrenceDayOfMonth);
        EasLog.d("Recurrence_WeekOfMonth  " + recurrenceWeekOfMonth);
        EasLog.d("Recurrence_MonthOfYear  " + recurrenceMonthOfYear);
        EasLog.d("Recurrence_Start  " + recurrenceStart);
        EasLog.d("Recurrence_Until  " + recurrenceUntil);
        EasLog.d("Recurrence_DeadOccur  " + recurrenceDeadOccur);
        EasLog.d("Recurrence_Regenerate  " + recurrenceRegenerate);
        EasLog.d("Recurrence_Start  " + recurrenceStart);

        // Walks all 30 slots, so unused ones are logged as null.
        if (taskSyncCategory != null) {
            for (int i = 0; i < taskSyncCategory.length; i++) {
                EasLog.i("getTaskCategoryData = " + taskSyncCategory[i]);
            }
        }
    }
}
