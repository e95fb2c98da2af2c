/*
 * Lets callers change a calendar event, delete it, or add an exception row for one of its
 * instances, where the event is found by its sync_data2 value within an Exchange account. update
 * and delete parse the selection into an ArgsMap of column to value and resolve the account's
 * email address. They then check calendar availability and permission before using the calendar
 * store through the shared EasContext resolver. A messageKey in the selection pulls the account,
 * UID, start, end and recurrence ID from the stored message instead. query, insert and getType
 * throw UnsupportedOperationException.
 */
package com.lge.exchange.providers;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;

import com.lge.exchange.context.EasContext;
import com.lge.exchange.db.adapt.calendar.CalendarAdapt;
import com.lge.exchange.db.adapt.content.CPAvailableContent;
import com.lge.exchange.db.adapt.content.CalendarContent;
import com.lge.exchange.db.adapt.email.EasAccount;
import com.lge.exchange.db.adapt.email.EasEmail;
import com.lge.exchange.db.adapt.util.CPAvailable;
import com.lge.exchange.log.EasLog;
import com.lge.exchange.permission.PermissionManager;
import com.lge.exchange.util.Util;
import com.lge.exchange.util.calendar.CalendarUtilities;

import java.util.HashMap;

public class ExchangeCalendarProvider extends ContentProvider {
    /**
     * Keys looked up in the parsed selection; UID is the literal column name sync_data2 that
     * callers write in their selection.
     */
    private static final String ACCOUNT_KEY = "accountKey";
    private static final String MESSAGE_KEY = "messageKey";
    private static final String RECURRENCE_ID = "recurrenceId";
    private static final String UID = "sync_data2";
    private static final String DTSTART = "dtstart";
    private static final String DTEND = "dtend";

    @Override
    public String getType(final Uri uri) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean onCreate() {
        EasLog.d("onCreate");
        // The shared context is set only when none exists yet, so one set earlier elsewhere is
        // kept.
        if (EasContext.getContext() == null) {
            EasContext.setContext(getContext());
        }
        return true;
    }

    @Override
    public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Uri insert(final Uri uri, final ContentValues cv) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(final Uri uri, final ContentValues cv, final String selection, final String[] selectionArgs) {
        int result = -1;

        // If the selection is null or fails checkSelectionArgs, the map stays empty, so
        // accountName and uid both come back null.
        ArgsMap<String, String> argsMap = new ArgsMap<String, String>(selection, selectionArgs);
        String accountName = getAccountName(argsMap);
        String uid = argsMap.get(UID);

        // When the calendar provider check fails and the permission is missing, a permission
        // request is raised for the account and -2 is returned without touching the store.
        if (CPAvailable.isCalendarCPAvailable() != CPAvailableContent.CP_AVAILABLE && !PermissionManager.hasPermissions(4)) {
            EasLog.d("Permission unavailable [update] and requested for the calendar !!!!");
            PermissionManager.requestPermissionIfNeeded(accountName, 4);
            return -2;
        }

        // The event id is looked up by UID within the account and appended to the events URI, so
        // the update hits that one row; the caller's selection is not passed on.
        int id = CalendarAdapt.getEventIdByUid(uid, accountName);
        Uri updateUri = CalendarContent.EventsTable.CONTENT_URI.buildUpon().appendPath(id + "").build();
        result = (EasContext.getContext()).getContentResolver().update(updateUri, cv, null, null);

        return result;
    }

    @Override
    public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        int result = 0;

        ArgsMap<String, String> argsMap = new ArgsMap<String, String>(selection, selectionArgs);
        String accountName = getAccountName(argsMap);
        String uid = argsMap.get(UID);
        // A null converted recurrence ID sends delete down the whole-event path; a non-null one
        // adds an exception for a single instance instead.
        String recurrenceId = Util.convertDateFormatToCalendar(argsMap.get(RECURRENCE_ID));
        if (CPAvailable.isCalendarCPAvailable() != CPAvailableContent.CP_AVAILABLE && !PermissionManager.hasPermissions(4)) {
            EasLog.d("Permission unavailable [delete] and requested for the calendar !!!!");
            PermissionManager.requestPermissionIfNeeded(accountName, 4);
            return -2;
        }

        int id = CalendarAdapt.getEventIdByUid(uid, accountName);

        if (recurrenceId != null) {
            String dtstart = Util.convertDateFormatToCalendar(argsMap.get(DTSTART));
            String dtend = Util.convertDateFormatToCalendar(argsMap.get(DTEND));

            // Returns 0 if either start or end cannot be converted to the calendar date format.
            if (dtstart == null || dtend == null) {
                EasLog.e("fail to date format converting");
                return 0;
            }

            long dtstartMillis = CalendarUtilities.timeStringToMillis(dtstart);
            long dtendMillis = CalendarUtilities.timeStringToMillis(dtend);
            long recurrenceIdmillis = CalendarUtilities.timeStringToMillis(recurrenceId);

            // Any non-positive millisecond value counts as a parse failure, so an instance at or
            // before the epoch also returns 0.
            if (dtstartMillis > 0 && dtendMillis > 0 && recurrenceIdmillis > 0) {
                // addException's boolean becomes the row count: 1 on success, 0 on failure.
                result = addException(id, dtstartMillis, dtendMillis, recurrenceIdmillis, accountName) ? 1 : 0;
            } else {
                EasLog.e("parsing error is occured");
                return 0;
            }

        } else {
            try {
                // Deletes the event row by id; exceptions from the delete or from
                // setDoNotSendResponse are logged, not rethrown, and if the delete itself throws,
                // result stays 0.
                Uri deleteUri = CalendarContent.EventsTable.CONTENT_URI.buildUpon().appendPath(id + "").build();

                result = (EasContext.getContext()).getContentResolver().delete(deleteUri, null, null);
                CalendarAdapt.setDoNotSendResponse(id, accountName);
            } catch (SQLiteFullException sqlfe) {
                EasLog.e("SQLiteFullException", sqlfe);
            } catch (SQLiteException sqle) {
                EasLog.e("SQLiteException", sqle);
            } catch (SQLException e) {
                EasLog.e(" SQLException", e);
            } catch (Exception e) {
                EasLog.e(" Exception", e);
            }

        }
        return result;
    }

    /**
     * Inserts an exception row for one instance of event oriEvtId with eventStatus 2, copying
     * calendar, ids, organizer and time zone from the base event and taking start, end and
     * original instance time from the arguments.
     */
    private boolean addException(final int oriEvtId, final long dtstartMillis, final long dtendMillis, final long recurrenceId, final String accountName) {
        Cursor baseEventCursor = null;
        int result = 0;
        ContentResolver cr = (EasContext.getContext()).getContentResolver();
        try {

            Uri uri = ContentUris.withAppendedId(CalendarContent.EventsTable.CONTENT_URI, oriEvtId);
            baseEventCursor = cr.query(uri, CalendarContent.EventsTable.PROJECTION, null, null, null);

            // A missing base event returns false before anything is written.
            if (!baseEventCursor.moveToNext()) {
                EasLog.e("cannot find " + oriEvtId);
                return false;
            }

            ContentValues cv = new ContentValues();

            // Values are read by position in EventsTable.PROJECTION, so those positions must stay
            // in step with that projection.
            cv.put("calendar_id", baseEventCursor.getInt(3));
            cv.put("eventStatus", 2);
            cv.put("original_id", baseEventCursor.getInt(0));
            cv.put("original_sync_id", baseEventCursor.getString(1));
            cv.put("originalInstanceTime", recurrenceId);
            cv.put("organizer", baseEventCursor.getString(24));
            cv.put("dtstart", dtstartMillis);
            cv.put("dtend", dtendMillis);
            cv.put("eventTimezone", baseEventCursor.getString(11));
            cv.put("dirty", 1);

            // Delete any existing exception that might be present
            long extra_id = 0;

            // Any earlier exception row for the same calendar, original event and start time is
            // removed first, so repeating the call leaves one exception row instead of duplicates.
            cr.delete(CalendarContent.EventsTable.CONTENT_URI, "calendar_id=" + baseEventCursor.getInt(3) + " AND original_id=" + baseEventCursor.getInt(0)
                    + " AND dtstart=" + dtstartMillis, null);
            // The insert goes through the sync-adapter form of the events URI for this account.
            Uri newUri = cr.insert(CalendarUtilities.asSyncAdapter(CalendarContent.EventsTable.CONTENT_URI, accountName), cv);
            if (newUri == null) {
                EasLog.e("fail to insert Exception");
                return false;
            }
            extra_id = ContentUris.parseId(newUri);
            // The new row id, cast to int, is both flagged with setDoNotSendResponse and kept as
            // the result.
            CalendarAdapt.setDoNotSendResponse((int) extra_id, accountName);

            result = (int) extra_id;

        } catch (SQLiteFullException sqlfe) {
            EasLog.e("SQLiteFullException", sqlfe);
        } catch (SQLiteException sqle) {
            EasLog.e("SQLiteException", sqle);
        } catch (SQLException e) {
            EasLog.e(" SQLException", e);
        } catch (Exception e) {
            EasLog.e(" Exception", e);
        } finally {
            // The cursor is closed on every path, including the early false returns inside the
            // try.
            Util.closeCursor(baseEventCursor);
        }

        // Only a positive new row id counts as success; any caught exception leaves result at 0.
        if (result <= 0) {
            return false;
        }

        return true;
    }

    /**
     * With no args, a selection passes only if it has no '?'. With args, it must name both
     * accountKey and sync_data2 and hold one '?' per arg. For "accountKey=? AND sync_data2=?", the
     * split gives 3 pieces, so exactly 2 args are needed.
     */
    private boolean checkSelectionArgs(final String selection, final String[] selectionArgs) {
        if (selectionArgs == null) {
            if (!selection.contains("?")) {
                return true;
            } else {
                return false;
            }
        }

        boolean result = true;

        if (selection.contains(ExchangeCalendarProvider.ACCOUNT_KEY) && selection.contains(ExchangeCalendarProvider.UID)) {
            // Limit -1 keeps the trailing empty piece, so a '?' at the very end is still counted.
            String[] selections = selection.split("\\?", -1);
            if (selections. length - 1 != selectionArgs.length) {
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }

    private String getAccountName(final ArgsMap<String, String> argsMap) {
        String accountKey = argsMap.get(ACCOUNT_KEY);
        if (accountKey == null) {
            return null;
        }
        // A non-numeric accountKey makes Integer.parseInt throw NumberFormatException.
        return EasAccount.getEmailAddress(Integer.parseInt(accountKey));
    }

    /**
     * Splits a selection of "column=value" clauses joined by " AND " into mMap. '?' values are
     * taken from selectionArgs in order; the others are used literally with single quotes removed.
     * For "accountKey=? AND sync_data2='abc'" with args {"7"}, accountKey maps to 7 and sync_data2
     * to abc.
     */
    class ArgsMap<K, V> extends HashMap<String, String> {
        private static final long serialVersionUID = 1L;
        private HashMap<String, String> mMap = new HashMap<String, String>();

        public ArgsMap(final String selection, final String[] selectionArgs) {
            if (selection == null) {
                EasLog.e("selection is null!");
            } else {
                if (!checkSelectionArgs(selection, selectionArgs)) {
                    EasLog.e("checkSelectionArgs returns false!");
                } else {
                    String[] args = selection.split(" AND ");
                    int idx = 0;
                    String[] tmp;
                    for (int i = 0; i < args. length; i++) {
                        tmp = new String[2];
                        // Each clause must contain '='; otherwise indexOf gives -1 and substring
                        // throws.
                        tmp[0] = args[i].substring(0, args[i].indexOf("=")).trim();
                        tmp[1] = args[i].substring(args[i].indexOf("=") + 1).trim().replaceAll("\\'", "");
                        if ("?".equals(tmp[1])) {
                            mMap.put(tmp[0], selectionArgs[idx++]);
                        } else {
                            mMap.put(tmp[0], tmp[1]);
                        }
                    }
                    // Runs after parsing, so message values replace any parsed values for the same
                    // keys.
                    loadMoreDataFromMessage();
                }
            }
        }

        private void loadMoreDataFromMessage() {
            // Without a messageKey, the map keeps only the parsed clauses.
            if (!mMap.containsKey(MESSAGE_KEY)) {
                EasLog.d("Fail to load meetingInfo");

            } else {
                String messageKey = mMap.get(MESSAGE_KEY);
                EasEmail easEmail = new EasEmail(Integer.parseInt(messageKey));

                String accountKey = Integer.toString(easEmail.message.accountKey);
                mMap.put(ACCOUNT_KEY, accountKey);
                mMap.put(UID, easEmail.message.uid);
                mMap.put(DTSTART, easEmail.message.dtStart);
                mMap.put(DTEND, easEmail.message.dtEnd);
                mMap.put(RECURRENCE_ID, easEmail.message.recurrenceId);
            }
        }

        @Override
        public String get(final Object key) {
            // Reads mMap only; an absent key gives null, and a non-String key throws
            // ClassCastException.
            String k = (String) key;
            if (!mMap.containsKey(k)) {
                return null;
            } else {
                return mMap.get(k);
            }
        }
    }
}
