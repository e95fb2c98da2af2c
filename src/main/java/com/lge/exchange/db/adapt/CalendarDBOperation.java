/*
 * Queues calendar-provider insert, update and delete operations for one Exchange account and
 * applies them in batches against the "com.android.calendar" authority. The class is itself the
 * queue. Each helper builds a ContentProviderOperation on a URI passed through asSyncAdapter with
 * mailAddress, then hands it to add, which applies and empties the list once it grows past 200
 * entries. Events are the exception: newEvent inserts at once, outside the batch, so the caller
 * gets a row id to pass to newAttendee, newReminder and newExtendedProperty. Callers call execute
 * at the end to apply whatever is still queued.
 */
package com.lge.exchange.db.adapt;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SqliteWrapper;
import android.net.Uri;
import android.os.RemoteException;

import com.lge.exchange.context.EasContext;
import com.lge.exchange.db.adapt.content.CalendarContent;
import com.lge.exchange.log.EasLog;
import com.lge.exchange.util.calendar.CalendarUtilities;

import java.util.ArrayList;

/**
 * The Class CalendarDBOperation.
 */
public class CalendarDBOperation extends ArrayList<ContentProviderOperation> {

    private static final long serialVersionUID = 1L;

    /**
     * Account name fed into asSyncAdapter; URIs are built when an operation is queued, so a change
     * made through setMailAddress affects only operations built afterwards.
     */
    private String mailAddress = null;

    /**
     * Sets the mail address.
     *
     * @param mailAddress
     *            the new mail address
     */
    public void setMailAddress(String mailAddress) {
        this.mailAddress = mailAddress;
    }

    public CalendarDBOperation(String mailAddress) {
        this.mailAddress = mailAddress;
    }

    /**
     * Every queued operation's URI passes through here by way of the newInsertOperation,
     * newUpdateOperation and newDeleteOperation helpers; the one exception is the delete built in
     * deleteAllEASCalendar.
     */
    private Uri asSyncAdapter(Uri uri) {
        return CalendarUtilities.asSyncAdapter(uri, mailAddress);
    }

    /**
     * The Constant YIELD.
     */
    private static final boolean YIELD = false;

    /**
     * Adds the operation and executes the batch once it holds more than 200 operations.
     */
    @Override
    public boolean add(ContentProviderOperation operation) {
        super.add(operation);
        // The check runs after the append, so the batch is applied on the 201st operation,
        // including it, and execute then empties the list. The result of execute is dropped and
        // true is always returned, so a failed flush shows only in the log.
        if (size() > 200) {
            execute();
        }
        return true;
    }

    /**
     * New event.
     *
     * @param cv
     *            the cv
     * @return the id of the inserted event, or -1
     */
    public int newEvent(ContentValues cv) {
        // Unlike the other helpers, this insert runs immediately through the content resolver
        // instead of being queued, because the caller needs the new event's id for its attendees,
        // reminders and extended properties.
        Uri uri = asSyncAdapter(CalendarContent.EventsTable.CONTENT_URI);
        Uri inserted = null;
        try {
            // Java requires this catch order: SQLiteFullException comes before its superclass
            // SQLiteException, which comes before SQLException.
            inserted = EasContext.getContext().getContentResolver().insert(uri, cv);
        } catch (SQLiteFullException sqlfe) {
            EasLog.e("SQLiteFullException ", sqlfe);
        } catch (SQLiteException sqle) {
            EasLog.e("SQLiteException ", sqle);
        } catch (SQLException e) {
            EasLog.e(" SQLException ", e);
        } catch (Exception e) {
            EasLog.e(" Exception ", e);
        }
        // The row id is parsed from the last path segment of the returned URI and narrowed from
        // long to int; a null URI from insert gives -1.
        return inserted != null ? (int) ContentUris.parseId(inserted) : -1;
    }

    /**
     * New attendee.
     *
     * @param cv
     *            the cv
     * @param eventId
     *            the event id
     */
    public void newAttendee(ContentValues cv, int eventId) {
        // The event id is written into the caller's own ContentValues object. It is a plain row
        // id, not a back-reference into the batch, so the event must already exist, as it does
        // after newEvent.
        cv.put("event_id", eventId);
        add(newInsertOperation(CalendarContent.AttendeesTable.CONTENT_URI, YIELD).withValues(cv).build());
    }

    /**
     * New reminder.
     *
     * @param cv
     *            the cv
     * @param eventId
     *            the event id
     */
    public void newReminder(ContentValues cv, int eventId) {
        cv.put("event_id", eventId);
        add(newInsertOperation(CalendarContent.RemindersTable.CONTENT_URI, YIELD).withValues(cv).build());
    }

    public void newExtendedProperty(ContentValues cv, int eventId) {
        cv.put("event_id", eventId);
        add(newInsertOperation(CalendarContent.ExtendedPropertiesTable.CONTENT_URI, YIELD).withValues(cv).build());
    }

    /**
     * New color.
     *
     * @param cv
     *            the cv
     */
    public void newColor(ContentValues cv) {
        add(newInsertOperation(CalendarContent.ColorsTable.CONTENT_URI, YIELD).withValues(cv).build());
    }

    /**
     * Update event.
     *
     * @param cv
     *            the cv
     * @param eventId
     *            the event id
     */
    public void updateEvent(ContentValues cv, int eventId) {
        // Targets one row by appending the id to the events URI, e.g. id 42 gives .../42, so no
        // selection is needed.
        Uri selectEventUri = ContentUris.withAppendedId(CalendarContent.EventsTable.CONTENT_URI, eventId);
        add(newUpdateOperation(selectEventUri, YIELD).withValues(cv).build());
    }

    /**
     * Update selected event.
     *
     * @param cv
     *            the cv
     * @param selection
     *            the selection
     * @param selectArgs
     *            the select args
     */
    public void updateSelectedEvent(ContentValues cv, String selection, String[] selectArgs) {
        // Unlike updateEvent, this can change several rows in one operation: as many as the
        // selection and its arguments match.
        add(newUpdateOperation(CalendarContent.EventsTable.CONTENT_URI, YIELD).withSelection(selection, selectArgs)
                .withValues(cv).build());

    }

    /**
     * Update attendee.
     *
     * @param cv
     *            the cv
     * @param attendeeId
     *            the attendee id
     */
    public void updateAttendee(ContentValues cv, int attendeeId) {
        Uri uri = ContentUris.withAppendedId(CalendarContent.AttendeesTable.CONTENT_URI, attendeeId);
        add(newUpdateOperation(uri, YIELD).withValues(cv).build());
    }

    /**
     * Update reminder.
     *
     * @param cv
     *            the cv
     * @param reminderId
     *            the reminder id
     */
    public void updateReminder(ContentValues cv, int reminderId) {
        Uri uri = ContentUris.withAppendedId(CalendarContent.RemindersTable.CONTENT_URI, reminderId);
        add(newUpdateOperation(uri, YIELD).withValues(cv).build());
    }

    /**
     * Update calendar.
     *
     * @param cv
     *            the cv
     * @param calendarId
     *            the calendar id
     */
    public void updateCalendar(ContentValues cv, int calendarId) {
        Uri uri = ContentUris.withAppendedId(CalendarContent.CalendarsTable.CONTENT_URI, calendarId);
        add(newUpdateOperation(uri, YIELD).withValues(cv).build());
    }

    public void updateExtendedProperty(ContentValues cv, int extendedPropertyId) {
        Uri selectExtendedPropertiesUri =
                ContentUris.withAppendedId(CalendarContent.ExtendedPropertiesTable.CONTENT_URI, extendedPropertyId);
        add(newUpdateOperation(selectExtendedPropertiesUri, YIELD).withValues(cv).build());
    }

    public void updateExtendedProperty(int eventId, int extendedPropertyId, ContentValues cv) {
        // Chooses update or insert by the id. A positive extendedPropertyId, e.g. 7, updates that
        // row, while 0 or -1 inserts a new row linked to eventId. The argument order alone tells
        // this overload apart from the two-argument one above.
        if (extendedPropertyId > 0) {
            updateExtendedProperty(cv, extendedPropertyId);
        } else {
            newExtendedProperty(cv, eventId);
        }
    }

    /**
     * Delete event and its exceptions.
     *
     * @param calendarId
     *            the calendar id
     * @param serverId
     *            the server id
     */
    public void deleteEvent(int calendarId, String serverId) {
        StringBuilder select = new StringBuilder();
        String[] args = new String[] {
                Integer.toString(calendarId),
                serverId,
                serverId,
        };
        // Matches the event by _sync_id and its exception instances by original_sync_id within one
        // calendar. E.g. calendarId 3 and serverId "A1" give calendar_id=? AND (_sync_id=? OR
        // original_sync_id=?) with args 3, A1, A1; the parentheses keep the OR inside the calendar
        // filter.
        select.append("calendar_id=?")
                .append(" AND ")
                .append("(")
                .append("_sync_id" + "=?")
                .append(" OR ")
                .append("original_sync_id" + "=?")
                .append(")");
        deleteSelectedEvent(select.toString(), args);
    }

    /**
     * Delete by primary key.
     *
     * @param eventId
     *            the event id
     */
    public void deleteEvent(int eventId) {
        // The id is concatenated into the selection text, so no arguments are bound.
        deleteSelectedEvent("_id=" + eventId, null);

    }

    /**
     * Delete selected event.
     *
     * @param selection
     *            the selection
     * @param selectArgs
     *            the select args
     */
    public void deleteSelectedEvent(String selection, String[] selectArgs) {
        add(newDeleteOperation(CalendarContent.EventsTable.CONTENT_URI, YIELD).withSelection(selection, selectArgs)
                .build());
    }

    /**
     * Delete calendar.
     *
     * @param calendarId
     *            the calendar server id
     * @param accountName
     *            the account name
     */
    public void deleteCalendar(String calendarId, String accountName) {
        // Rows must also carry the Exchange account type literal; the account name and calendar
        // server id are bound in that order.
        String selection = "account_type=\"com.android.exchange\" AND account_name=? AND _sync_id=?";
        String[] selectArgs = {
                accountName,
                calendarId,
        };
        deleteSelectedCalendar(selection, selectArgs);
    }

    /**
     * Delete selected calendar.
     *
     * @param selection
     *            the selection
     * @param selectArgs
     *            the select args
     */
    public void deleteSelectedCalendar(String selection, String[] selectArgs) {
        add(newDeleteOperation(CalendarContent.CalendarsTable.CONTENT_URI, YIELD).withSelection(selection, selectArgs)
                .build());
    }

    /**
     * Delete all calendar.
     *
     * @param account
     *            the account
     */
    public void deleteAllCalendar(String account) {
        StringBuilder select = new StringBuilder();
        select.append("account_name").append(" = ?");
        // String.valueOf turns a null account into the text "null", so the delete then matches an
        // account of that name instead of failing.
        add(newDeleteOperation(CalendarContent.CalendarsTable.CONTENT_URI, YIELD).withSelection(select.toString(),
                new String[] {
                        String.valueOf(account)
                }).build());
    }

    /**
     * Delete all event.
     *
     * @param calendarId
     *            the calendar id
     */
    public void deleteAllEvent(int calendarId) {
        StringBuilder select = new StringBuilder();
        // The calendar id is appended as a literal, so id 5 gives "calendar_id = 5" and no
        // arguments are bound.
        select.append("calendar_id").append(" = " + calendarId);
        add(newDeleteOperation(CalendarContent.EventsTable.CONTENT_URI, YIELD).withSelection(select.toString(), null)
                .build());
    }

    /**
     * Delete all eascalendar.
     */
    public void deleteAllEASCalendar() {
        // Matches calendars of every account with the Exchange account type, not only the one in
        // mailAddress.
        String selection = "account_type" + "=?";
        String[] selectArgs = {
                "com.android.exchange"
        };

        // Built directly with ContentProviderOperation.newDelete, so its URI does not pass through
        // asSyncAdapter and carries no account parameters.
        add(ContentProviderOperation
                .newDelete(((CalendarContent.CalendarsTable.CONTENT_URI).buildUpon().build()))
                .withSelection(selection, selectArgs)
                .build());
    }

    /**
     * Delete all attendee.
     *
     * @param eventId
     *            the event id
     */
    public void deleteAllAttendee(int eventId) {

        StringBuilder select = new StringBuilder();
        // Only the event's attendee rows whose attendeeRelationship is 1 are deleted; its other
        // attendee rows stay.
        select.append("event_id").append("=? AND ");
        select.append("attendeeRelationship").append("=?");
        add(newDeleteOperation(CalendarContent.AttendeesTable.CONTENT_URI, YIELD).withSelection(select.toString(),
                new String[] {
                        "" + eventId,
                        "1"
                }).build());

    }

    /**
     * Delete all exception event.
     *
     * @param serverId
     *            the server id of the original event
     * @param calendarId
     *            the calendar id
     */
    public void deleteAllException(String serverId, int calendarId) {

        // Matches the exception instances of a recurring event by original_sync_id in the given
        // calendar; the master event, whose _sync_id is serverId, is not matched.
        StringBuilder select = new StringBuilder();
        select.append("calendar_id" + "=?").append(" AND ");
        select.append("original_sync_id" + "=?");
        add(newDeleteOperation(CalendarContent.EventsTable.CONTENT_URI, YIELD).withSelection(select.toString(),
                new String[] {
                        "" + calendarId,
                        serverId
                }).build());
    }

    /**
     * Delete all reminder.
     *
     * @param eventId
     *            the event id
     */
    public void deleteAllReminder(int eventId) {

        StringBuilder select = new StringBuilder();
        // Matches every reminder of the event; like all queued operations, it takes effect only
        // when the batch is applied.
        select.append("event_id").append("=?");
        add(newDeleteOperation(CalendarContent.RemindersTable.CONTENT_URI, YIELD).withSelection(select.toString(),
                new String[] {
                        Integer.toString(eventId)
                }).build());
    }

    public void deleteExtendedProperty(int extndedId) {
        add(newDeleteOperation(CalendarContent.ExtendedPropertiesTable.CONTENT_URI, YIELD).withSelection(
                "_id" + "=" + extndedId, null).build());
    }

    /**
     * Applies the queued operations as one batch and clears the queue.
     *
     * @return false if applying the batch failed
     */
    public boolean execute() {
        // The finally block clears the list whether applying succeeded, failed or threw, so failed
        // operations are dropped and not retried on the next flush.
        try {
            return executeList();
        } finally {
            clear();
        }
    }

    private boolean executeList() {
        boolean ret = false;
        try {
            // An empty list skips the provider call and still counts as success.
            if (!isEmpty()) {
                // The whole list goes as one batch. Any failure leaves ret false and is logged,
                // except SQLiteException, which is handed to SqliteWrapper.checkSQLiteException.
                EasContext.getContext().getContentResolver().applyBatch("com.android.calendar", this);
            }
            ret = true;
        } catch (RemoteException e) {
            EasLog.e("RemoteException ", e);
        } catch (OperationApplicationException e) {
            EasLog.e("OperationApplicationException ", e);

        } catch (IllegalArgumentException e) {
            EasLog.e("IllegalArgumentException ", e);

        } catch (SQLiteException e) {
            SqliteWrapper.checkSQLiteException(EasContext.getContext(), e);
        } catch (Exception e) {
            EasLog.e("Exception ", e);
        }

        return ret;
    }

    private ContentProviderOperation.Builder newInsertOperation(Uri uri, boolean yield) {
        // Every helper passes YIELD, which is false, so no operation in a batch is marked as a
        // yield point.
        return ContentProviderOperation.newInsert(asSyncAdapter(uri)).withYieldAllowed(yield);
    }

    private ContentProviderOperation.Builder newUpdateOperation(Uri uri, boolean yield) {
        return ContentProviderOperation.newUpdate(asSyncAdapter(uri)).withYieldAllowed(yield);
    }

    private ContentProviderOperation.Builder newDeleteOperation(Uri uri, boolean yield) {
        return ContentProviderOperation.newDelete(asSyncAdapter(uri)).withYieldAllowed(yield);
    }

}
