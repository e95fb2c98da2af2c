/*
 * Moves calendar data between Exchange ActiveSync records and the Android calendar provider in
 * both directions. Server items (CalendarSyncData with its exceptions and attendees) become event,
 * exception, attendee, reminder and extended-property rows. Dirty local rows are read back into
 * CalendarSyncData records for upload. One shared instance holds the current account and a single
 * CalendarDBOperation batch; instance methods call updateAccountInfoByAccId first so both match
 * the account, then queue work that execute or excuteCalendarDB applies. Static helpers query the
 * provider through EasContext directly and, after logging any exception, return -1, 0, null or
 * false. SparseIntArray tables, filled when the instance is built, translate attendee status,
 * availability and sensitivity codes between the two models.
 */
package com.lge.exchange.db.adapt.calendar;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SqliteWrapper;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.lge.emailcommon.data.EmailConstants;
import com.lge.exchange.context.EasContext;
import com.lge.exchange.data.AlldayAdjust;
import com.lge.exchange.data.CalendarSyncAttendeeData;
import com.lge.exchange.data.CalendarSyncData;
import com.lge.exchange.data.CalendarSyncExceptionData;
import com.lge.exchange.data.EASMailBoxType;
import com.lge.exchange.data.SimpleICalendar;
import com.lge.exchange.db.adapt.CalendarDBOperation;
import com.lge.exchange.db.adapt.content.CPAvailableContent;
import com.lge.exchange.db.adapt.content.CalendarContent;
import com.lge.exchange.db.adapt.content.EasMailboxContent;
import com.lge.exchange.db.adapt.email.EasAccount;
import com.lge.exchange.db.adapt.email.EasAttachment;
import com.lge.exchange.db.adapt.email.EasMailbox;
import com.lge.exchange.db.adapt.util.CPAvailable;
import com.lge.exchange.db.adapt.util.ColorDBUtil;
import com.lge.exchange.db.adapt.util.MailBoxUtil;
import com.lge.exchange.log.EasLog;
import com.lge.exchange.util.Util;
import com.lge.exchange.util.calendar.CalendarUtilities;
import com.lge.exchange.util.calendar.TimeZoneUtil;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.TimeZone;

public class CalendarAdapt {

	/**
	 * Command codes put in CalendarSyncData.cmd by the upsync readers: add for a row with no
	 * server id, delete for a row flagged deleted, change for a row that has a server id.
	 */
	public static final int CMD_ADD = 0;
	public static final int CMD_DELETE = 1;
	public static final int CMD_CHANGE = 2;

	/**
	 * Meeting status codes written by getAttendee into meetingStatus or exceptionMeetingStatus,
	 * and returned by getMeetingType.
	 */
	public static final int IS_NOT_MEETING = 0;
	public static final int IS_MEETING = 1;
	public static final int MEETING_RECEIVED = 3;

	/**
	 * Extended property name for the attendee list that addAttendee writes: every attendee email,
	 * each one followed by ATTENDEE_TOKENIZER_DELIMITER.
	 */
	public static final String EXTENDED_PROPERTY_ATTENDEES = "attendees";

	public static final String ORIGINAL_DTSTART = "oriDtStart";
	public static final String ORIGINAL_DTEND = "oriDtEnd";

	/**
	 * Extended property name read and written by setDoNotSendResponse, which stores
	 * DO_NOT_SEND_RESPONSE under it for an event.
	 */
	public static final String EXTENDED_PROPERTY_SEND_RESPONSE = "sendResponse";

	public static final int SEND_RESPONSE_NOW = 1;
	public static final int DO_NOT_SEND_RESPONSE = 3;

	public static final int EAS_RESPONSE_ACCEPT = 1;
	public static final int EAS_RESPONSE_TENTATIVE = 2;
	public static final int EAS_RESPONSE_DECLINE = 3;

	/**
	 * EAS busy status codes; initConvertingMaps maps them one to one onto provider availability
	 * values 0 to 3 and back.
	 */
	public static final int EAS_BUSY_STATUS_FREE = 0;
	public static final int EAS_BUSY_STATUS_TENTATIVE = 1;
	public static final int EAS_BUSY_STATUS_BUSY = 2;
	public static final int EAS_BUSY_STATUS_OOF = 3;

	/**
	 * Provider attendeeStatus values that sEasAttendeeStatusToAndroid produces. Status 0 is used
	 * for EAS statuses that carry no answer.
	 */
	public static final int ANDROID_RESPONSE_YES = 1;
	public static final int ANDROID_RESPONSE_NO = 2;
	public static final int ANDROID_RESPONSE_MAYBE = 4;

	public static final int CREATED_EVENT = 1;
	public static final int EDITED_EVENT = 2;
	public static final int DELETED_EVENT = 3;
	public static final int CREATED_EXCEPTION = 4;
	public static final int EDITED_EXCEPTION = 5;
	public static final int DELETED_EXCEPTION = 6;

	/**
	 * The Java literal is one backslash. Because it is appended after every email, the attendees
	 * property value always ends with a trailing backslash.
	 */
	public static final String ATTENDEE_TOKENIZER_DELIMITER = "\\";
	/**
	 * Comma-separated lists that insertCalendar stores on each new calendar row. They tell the
	 * provider which reminder methods, attendee types and availability values the calendar
	 * accepts.
	 */
	private static final String ALLOWED_REMINDER_TYPES = "0,1";
	private static final String ALLOWED_ATTENDEE_TYPES = "0,1,2";
	private static final String ALLOWED_AVAILABILITIES = "0,1,2,3";

	/**
	 * Size of the single buffer that getICalendar reads an ics attachment into: 100 * 1024 =
	 * 102400 bytes.
	 */
	private static final int ICS_BUFFER_SIZE = 100 * 1024;

	/**
	 * EAS sensitivity codes. sSensitivityToAccess and sAccessToSensitivity convert them to and
	 * from provider access levels, with personal handled only as a default.
	 */
	private static final int EAS_SENSITIVITY_NORMAL = 0;
	private static final int EAS_SENSITIVITY_PERSONAL = 1;
	private static final int EAS_SENSITIVITY_PRIVATE = 2;
	private static final int EAS_SENSITIVITY_CONFIDENTIAL = 3;

	/**
	 * EAS attendee status codes as sent by the server. Both conversion tables key on or produce
	 * these values.
	 */
	private static final int EAS_ATTENDEE_STATUS_UNKNOWN = 0;
	private static final int EAS_ATTENDEE_STATUS_ORGANIZER = 1;
	private static final int EAS_ATTENDEE_STATUS_TENTATIVE = 2;
	private static final int EAS_ATTENDEE_STATUS_ACCEPT = 3;
	private static final int EAS_ATTENDEE_STATUS_DECLINE = 4;
	private static final int EAS_ATTENDEE_STATUS_NO_RESPONSE = 5;

	/**
	 * Internal markers above the EAS range. INIT comes from getPreviousAttendeeStatus when the
	 * stored response must be dropped. PREUSED tells getAndroidAttendeeStatus to keep the stored
	 * provider status unchanged.
	 */
	private static final int EAS_ATTENDEE_STATUS_PREUSED = 100;
	private static final int EAS_ATTENDEE_STATUS_INIT = 101;

	/**
	 * Static lookup tables filled by initConvertingMaps. Every get() on them in this class passes
	 * an explicit default for codes the table lacks.
	 */
	private static SparseIntArray sEasAttendeeStatusToAndroid = new SparseIntArray();
	private static SparseIntArray sAndroidAttendeeStatusToEas = new SparseIntArray();
	private static SparseIntArray sBusyStatusToAvailability = new SparseIntArray();
	private static SparseIntArray sAvailabilityToBusyStatus = new SparseIntArray();
	private static SparseIntArray sBusyStatusToAttendeeStatus = new SparseIntArray();
	private static SparseIntArray sSensitivityToAccess = new SparseIntArray();
	private static SparseIntArray sAccessToSensitivity = new SparseIntArray();

	/**
	 * volatile, so the double-checked locking in getInstance never lets another thread see a
	 * half-built instance.
	 */
	private static volatile CalendarAdapt sInstance = null;
	/**
	 * The account that instance methods act on. updateAccountInfoByAccId replaces it whenever a
	 * different account id is passed in.
	 */
	private EasAccount mCurrentAccount = null;
	/**
	 * The shared operation batch, created lazily by getCalendarOperations. Instance methods queue
	 * into it; excuteCalendarDB, deleteEvents and deleteAllEasCalendar apply it.
	 */
	private CalendarDBOperation mOperations = null;

	/**
	 * Builds the single instance lazily with double-checked locking. The outer null check skips
	 * the lock once the instance exists. The inner check stops two threads that both saw null from
	 * each building an instance.
	 */
	public static CalendarAdapt getInstance() {
		if (sInstance == null) {
			synchronized (CalendarAdapt.class) {
				if (sInstance == null)
					sInstance = new CalendarAdapt();
			}
		}
		return sInstance;
	}

	/**
	 * The constructor is private, so getInstance is the only way to get an instance. The
	 * conversion tables are static but filled only here, so they stay empty until the first
	 * getInstance call. The static helpers getEvent, getAttendee and getRecurrence read those
	 * tables.
	 */
	private CalendarAdapt() {
		initConvertingMaps();
	}

	/**
	 * EAS unknown, organizer and no-response all map to provider status 0. Converting back through
	 * sAndroidAttendeeStatusToEas turns 0 into no-response (5), so unknown and organizer do not
	 * survive a round trip. Tentative, accept and decline map to maybe, yes and no.
	 */
	private void initConvertingMaps() {
		sEasAttendeeStatusToAndroid.put(EAS_ATTENDEE_STATUS_UNKNOWN, 0);
		sEasAttendeeStatusToAndroid.put(EAS_ATTENDEE_STATUS_ORGANIZER, 0);
		sEasAttendeeStatusToAndroid.put(EAS_ATTENDEE_STATUS_NO_RESPONSE, 0);
		sEasAttendeeStatusToAndroid.put(EAS_ATTENDEE_STATUS_TENTATIVE,
				ANDROID_RESPONSE_MAYBE);
		sEasAttendeeStatusToAndroid.put(EAS_ATTENDEE_STATUS_ACCEPT,
				ANDROID_RESPONSE_YES);
		sEasAttendeeStatusToAndroid.put(EAS_ATTENDEE_STATUS_DECLINE,
				ANDROID_RESPONSE_NO);

		// Reverse table from provider status to EAS status. Provider status 3 has no entry, so
		// getAttendee falls back to unknown (0) for it.
		sAndroidAttendeeStatusToEas.put(0, EAS_ATTENDEE_STATUS_NO_RESPONSE);
		sAndroidAttendeeStatusToEas.put(ANDROID_RESPONSE_MAYBE,
				EAS_ATTENDEE_STATUS_TENTATIVE);
		sAndroidAttendeeStatusToEas.put(ANDROID_RESPONSE_YES,
				EAS_ATTENDEE_STATUS_ACCEPT);
		sAndroidAttendeeStatusToEas.put(ANDROID_RESPONSE_NO,
				EAS_ATTENDEE_STATUS_DECLINE);

		// Availability and busy status are exact inverses. Example: busy (2) becomes availability
		// 0, and availability 0 comes back as busy (2).
		sAvailabilityToBusyStatus.put(0, EAS_BUSY_STATUS_BUSY);
		sAvailabilityToBusyStatus.put(1, EAS_BUSY_STATUS_FREE);
		sAvailabilityToBusyStatus.put(2, EAS_BUSY_STATUS_TENTATIVE);
		sAvailabilityToBusyStatus.put(3, EAS_BUSY_STATUS_OOF);

		sBusyStatusToAvailability.put(EAS_BUSY_STATUS_BUSY, 0);
		sBusyStatusToAvailability.put(EAS_BUSY_STATUS_FREE, 1);
		sBusyStatusToAvailability.put(EAS_BUSY_STATUS_TENTATIVE, 2);
		sBusyStatusToAvailability.put(EAS_BUSY_STATUS_OOF, 3);

		// Guesses the account's own answer from its busy status: free becomes decline, tentative
		// stays tentative, busy becomes accept. Out of office has no entry, so callers fall back
		// to no-response.
		sBusyStatusToAttendeeStatus.put(EAS_BUSY_STATUS_FREE,
				EAS_ATTENDEE_STATUS_DECLINE);
		sBusyStatusToAttendeeStatus.put(EAS_BUSY_STATUS_TENTATIVE,
				EAS_ATTENDEE_STATUS_TENTATIVE);
		sBusyStatusToAttendeeStatus.put(EAS_BUSY_STATUS_BUSY,
				EAS_ATTENDEE_STATUS_ACCEPT);

		// Personal (1) has no entry, so setContentValues writes access level 0 for it. In the
		// other direction getEvent turns any unmapped access level, 0 included, back into
		// personal.
		sSensitivityToAccess.put(EAS_SENSITIVITY_CONFIDENTIAL, 1);
		sSensitivityToAccess.put(EAS_SENSITIVITY_PRIVATE, 2);
		sSensitivityToAccess.put(EAS_SENSITIVITY_NORMAL, 3);

		sAccessToSensitivity.put(2, EAS_SENSITIVITY_PRIVATE);
		sAccessToSensitivity.put(1, EAS_SENSITIVITY_CONFIDENTIAL);
		sAccessToSensitivity.put(3, EAS_SENSITIVITY_NORMAL);
	}

	/**
	 * Reloads the account only when the id differs from the cached one, and points the shared
	 * batch at the new address so later rows carry it. Returns false when the account has no email
	 * address. Every public instance method checks this first and stops when it is false.
	 */
	public boolean updateAccountInfoByAccId(int accId) {
		if ((mCurrentAccount == null) || (mCurrentAccount.id != accId)) {
			mCurrentAccount = new EasAccount(accId);
			this.getCalendarOperations().setMailAddress(
					mCurrentAccount.emailAddress);
		}

		// An empty address means the id did not resolve to a usable account. The cached object is
		// still replaced by it, so the next call with the same id fails the same way.
		if (TextUtils.isEmpty(mCurrentAccount.emailAddress)) {
			EasLog.e("account is invalid!");
			return false;
		}

		EasLog.d("Account #" + mCurrentAccount.id + " - "
				+ mCurrentAccount.emailAddress);

		return true;
	}

	/**
	 * Lazy getter for the shared batch. The first call fixes the batch's address; later account
	 * changes reach it through setMailAddress in updateAccountInfoByAccId.
	 */
	CalendarDBOperation getCalendarOperations() {
		if (mOperations == null) {
			mOperations = new CalendarDBOperation(mCurrentAccount.emailAddress);
			EasLog.d("Alloc New mOperation for "
					+ mCurrentAccount.emailAddress);
		}

		return mOperations;
	}

	/**
	 * True only when the account is valid, the collection id is not empty, and a calendar row with
	 * that _sync_id exists for the account.
	 */
	public boolean validateCalendar(String collectionId, int accId) {

		if (updateAccountInfoByAccId(accId) == false) {
			return false;
		}

		if (TextUtils.isEmpty(collectionId)) {
			EasLog.e("serverId is null");

			return false;
		}

		if (getCalendarId(collectionId, mCurrentAccount.emailAddress) != -1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Counts the account's Exchange calendar rows. Returns 0 for an invalid account, a null cursor
	 * or any query error.
	 */
	public int getCalendarDBNum(int accId) {
		int count = 0;

		if (updateAccountInfoByAccId(accId) == false) {
			return count;
		}

		Cursor cursorCalendar = null;
		try {
			cursorCalendar = SqliteWrapper.query(EasContext.getContext(),
					EasContext.getContext().getContentResolver(),
					CalendarContent.CalendarsTable.CONTENT_URI, null,
					"account_type=\"com.android.exchange\" AND account_name=?",
					new String[] { mCurrentAccount.emailAddress }, null);

			if (cursorCalendar != null) {
				count = cursorCalendar.getCount();
			}
		} catch (SQLiteFullException sqlfe) {
			EasLog.e("SQLiteFullException ", sqlfe);
		} catch (SQLiteException sqle) {
			EasLog.e("SQLiteException ", sqle);
		} catch (SQLException sqle) {
			EasLog.e(" SQLException ", sqle);
		} catch (Exception ex) {
			EasLog.e(" Exception ", ex);
		} finally {
			Util.closeCursor(cursorCalendar);
		}

		return count;

	}

	/**
	 * Maps a folder collection id to the provider _id of the calendar whose _sync_id holds it,
	 * within this Exchange account. Returns -1 when no row matches or the query throws. When
	 * several rows match, the first one wins.
	 */
	public static int getCalendarId(String collectionId, String accountName) {
		int id = -1;
		Cursor c = null;

		try {
			StringBuilder select = new StringBuilder();
			select.append("_sync_id").append(" = ?").append(" and ");
			select.append("account_name").append(" = ? and ");
			// The account type is inlined as a literal; the id and name are bound as arguments.
			// String.valueOf turns a null account name into the text "null", so a null name
			// matches no calendar instead of throwing.
			select.append("account_type").append(
					" = \"com.android.exchange\"");

			c = EasContext
					.getContext()
					.getContentResolver()
					.query(CalendarContent.CalendarsTable.CONTENT_URI, new String[] { "_id" },
							select.toString(),
							new String[] { collectionId, String.valueOf(accountName) },
							null);

			if (c != null) {
				if (c.moveToNext()) {
					id = c.getInt(0);
				} else {
					EasLog.e("getCalendarId Fail");
				}
			}
		} catch (SQLiteFullException sqlfe) {
			EasLog.e("SQLiteFullException ", sqlfe);
		} catch (SQLiteException sqle) {
			EasLog.e("SQLiteException ", sqle);
		} catch (SQLException sqle) {
			EasLog.e("SQLException ", sqle);
		} catch (Exception ex) {
			EasLog.e("Exception ", ex);
		} finally {
			Util.closeCursor(c);
		}

		EasLog.i("getCalendarId = " + id);
		return id;
	}

	/**
	 * Finds which calendar holds an event by reading calendar_id from the events view for the
	 * account and server id. Returns -1 when none is found.
	 */
	private static int getCalendarIdByServerId(String accountName,
			String eventServerId) {
		int id = -1;
		Cursor c = null;

		try {
			c = EasContext
					.getContext()
					.getContentResolver()
					.query(CalendarContent.View.CONTENT_URI,
							new String[] { "calendar_id" },
							"account_name=? AND _sync_id=?",
							new String[] { String.valueOf(accountName),
									String.valueOf(eventServerId) }, null);

			if (c != null) {
				if (c.moveToNext()) {
					id = c.getInt(0);
				} else {
					EasLog.e("getCalendarIdByServerId Fail");
				}
			}
		} catch (SQLiteFullException sqlfe) {
			EasLog.e("SQLiteFullException ", sqlfe);
		} catch (SQLiteException sqle) {
			EasLog.e("SQLiteException ", sqle);
		} catch (SQLException sqle) {
			EasLog.e("SQLException ", sqle);
		} catch (Exception ex) {
			EasLog.e("Exception ", ex);
		} finally {
			Util.closeCursor(c);
		}

		EasLog.i("ServerId = " + eventServerId + ", CalendarId = " + id);

		return id;
	}

	/**
	 * Two-step lookup: first the event server id to its calendar _id, then that calendar's
	 * _sync_id, which is the folder's collection id. Returns null if either step finds nothing.
	 */
	public static String getCollectionId(String accountName,
			String eventServerId) {
		String id = null;
		Cursor c = null;

		int calendarId = getCalendarIdByServerId(accountName, eventServerId);

		if (calendarId == -1) {
			EasLog.e("Invalid calendarId : " + calendarId);

			return id;
		}

		try {
			// calendarId is an int read from the provider, so appending it to the selection adds
			// only digits.
			c = EasContext
					.getContext()
					.getContentResolver()
					.query(CalendarContent.CalendarsTable.CONTENT_URI, new String[] { "_sync_id" },
							"_id=" + calendarId, null, null);

			if (c != null) {
				if (c.moveToNext()) {
					id = c.getString(0);
				} else {
					EasLog.e("getCollectionId Fail");
				}
			}
		} catch (SQLiteFullException sqlfe) {
			EasLog.e("SQLiteFullException ", sqlfe);
		} catch (SQLiteException sqle) {
			EasLog.e("SQLiteException ", sqle);
		} catch (SQLException sqle) {
			EasLog.e("SQLException ", sqle);
		} catch (Exception ex) {
			EasLog.e("Exception ", ex);
		} finally {
			Util.closeCursor(c);
		}

		EasLog.i("getCollectionId = " + id);

		return id;
	}

	/**
	 * Insert with replace. Any rows holding this server id, or naming it as original_sync_id (its
	 * exceptions), are deleted first, then the item is added. The delete result is ignored, so an
	 * item with no old row is still inserted.
	 */
	public boolean insertEvent(CalendarSyncData cal, int accId) {
		if (updateAccountInfoByAccId(accId) == false) {
			return false;
		}

		mOperations = this.getCalendarOperations();

		if (!TextUtils.isEmpty(cal.serverId)) {
			// 1. delete the existing event
			deleteEvent(cal.serverId, accId);
		}
		// 2. insert the event
		if (addEvent(cal)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Deletes the event with this server id and every exception whose original_sync_id names it,
	 * each row through the sync-adapter URI. Returns false when nothing matched or a step threw.
	 * Rows deleted before a failure stay deleted.
	 */
	public boolean deleteEvent(String evtServerId, int accId) {
		EasLog.i("ServerId = " + evtServerId);

		if (updateAccountInfoByAccId(accId) == false) {
			return false;
		}

		mOperations = this.getCalendarOperations();

		StringBuilder where = new StringBuilder();
		where.append("account_type")
				.append(" = \"com.android.exchange\" and ");
		where.append("account_name").append(" = ? AND ( ");
		where.append("_sync_id").append(" = ? OR ");
		where.append("original_sync_id").append(" = ? )");
		String[] whereArgs = { mCurrentAccount.emailAddress,
				String.valueOf(evtServerId), String.valueOf(evtServerId) };

		Cursor cursor = null;

		try {
			cursor = SqliteWrapper
					.query(EasContext.getContext(),
							EasContext.getContext().getContentResolver(),
							CalendarContent.View.CONTENT_URI,
							new String[] { "_id" },
							where.toString(), whereArgs, null);

			if ((cursor == null) || (cursor.getCount() <= 0)) {
				return false;
			}

			int deleteEventID = 0;
			while (cursor.moveToNext()) {
				deleteEventID = cursor.getInt(0);
				EasLog.i("deleteEventID : " + deleteEventID);

				// Each delete goes straight to the provider through SqliteWrapper. It is not
				// queued on the shared batch.
				Uri deleteEventUri = ContentUris.withAppendedId(
						CalendarContent.EventsTable.CONTENT_URI, deleteEventID);
				SqliteWrapper
						.delete(EasContext.getContext(),
								EasContext.getContext().getContentResolver(),
								CalendarUtilities.asSyncAdapter(
										deleteEventUri, mCurrentAccount.emailAddress),
								null, null);
			}
		} catch (SQLiteFullException sqlfe) {
			EasLog.e("SQLiteFullException ", sqlfe);
			return false;
		} catch (SQLiteException sqle) {
			EasLog.e("SQLiteException ", sqle);
			return false;
		} catch (SQLException e) {
			EasLog.e(" SQLException e", e);
			return false;
		} catch (Exception e) {
			EasLog.e(" Exception ", e);
			return false;
		} finally {
			Util.closeCursor(cursor);
		}

		return true;
	}

	/**
	 * Queues removal of every event in the calendar mapped from collectionId, then applies the
	 * shared batch. That also applies anything other methods had already queued on it.
	 */
	public boolean deleteEvents(String collectionId, int accId) {

		if (updateAccountInfoByAccId(accId) == false) {
			return false;
		}
		int calendarId = getCalendarId(collectionId,
				mCurrentAccount.emailAddress);

		mOperations = this.getCalendarOperations();
		mOperations.deleteAllEvent(calendarId);

		return mOperations.execute();
	}

	/**
	 * Builds an upload record from the current row of a cursor that must use
	 * CalendarContent.View.PROJECTION; the numeric indexes are positions in that projection.
	 * Besides reading the row, it runs further queries for the reminder, the recurrence with its
	 * exceptions, and the attendees. It never moves the cursor, so callers can loop with
	 * moveToNext.
	 */
	public static CalendarSyncData getEvent(String emailAddress, Cursor cv) {

		CalendarSyncData calendarsyncdata = new CalendarSyncData();

		String serverId = cv.getString(1);
		int selectEventID = cv.getInt(0);
		String uId = cv.getString(27);
		String title = cv.getString(4);
		String eventLocation = cv.getString(5);
		long dtStart = cv.getLong(9);
		long dtEnd = cv.getLong(10);
		int allDay = cv.getInt(13);
		int accessLevel = cv.getInt(14);
		int availability = cv.getInt(15);
		String rrule = cv.getString(16);
		String description = cv.getString(6);
		String duration = cv.getString(12);
		String organizer = cv.getString(24);
		String eventTimezone = cv.getString(11);
		String categories = cv.getString(29);
		int calendarId = cv.getInt(3);

		// The account is loaded from the address only to learn its protocol version.
		EasAccount account = new EasAccount(emailAddress);

		calendarsyncdata.id = selectEventID;
		calendarsyncdata.serverId = serverId;
		calendarsyncdata.subject = title;
		calendarsyncdata.location = eventLocation;
		calendarsyncdata.description = description;
		calendarsyncdata.uId = uId;
		calendarsyncdata.reminder = getReminder(selectEventID);
		calendarsyncdata.organizerEmail = organizer;

		// A protocolVersion of 5 or more counts as the newer protocol. AlldayAdjust uses the flag
		// when it converts start, end, time zone and the all-day flag for sending.
		boolean isVer16Account = false;
		if (account.protocolVersion >= 5) {
			isVer16Account = true;
		} else {
			isVer16Account = false;
		}

		AlldayAdjust adjustAllDay = new AlldayAdjust(isVer16Account, dtStart,
				dtEnd, duration, eventTimezone, allDay, rrule);

		calendarsyncdata.b64Timezone = TimeZoneUtil
				.getB64StrFromTimeZone(TimeZone.getTimeZone(adjustAllDay
						.getTimeZone()));
		calendarsyncdata.startTime = adjustAllDay.getNewStartTime();
		calendarsyncdata.endTime = adjustAllDay.getNewEndTime();
		calendarsyncdata.allDayEvent = adjustAllDay.isAllDay();
		// DTSTAMP is set to the current time; it is not read from the row.
		calendarsyncdata.dtStamp = CalendarUtilities
				.millisToTimeString(System.currentTimeMillis());
		calendarsyncdata.categories = categories;

		EasLog.d(calendarsyncdata.toString());
		EasLog.d("Timezone : " + adjustAllDay.getTimeZone());

		// Set default value for recurrence
		calendarsyncdata.recurrenceType = RecurrenceType.NONE;
		// With an empty rrule, getRecurrence leaves these defaults alone, so a single event goes
		// out with no recurrence fields set.
		calendarsyncdata.recurrenceOccurrences = 0;
		calendarsyncdata.recurrenceDayOfWeek = 0;
		calendarsyncdata.recurrenceDayOfMonth = 0;
		calendarsyncdata.recurrenceWeekOfMonth = 0;
		calendarsyncdata.recurrenceMonthOfYear = 0;

		// Receives the start time and all-day flag already adjusted by AlldayAdjust. getRecurrence
		// needs them to rebuild an all-day UNTIL value.
		calendarsyncdata = getRecurrence(emailAddress, calendarsyncdata, rrule,
				calendarId, serverId, calendarsyncdata.allDayEvent,
				calendarsyncdata.startTime);
		calendarsyncdata = (CalendarSyncData) getAttendee(calendarsyncdata,
				null, selectEventID, emailAddress);
		// Unknown availability falls back to tentative, and an unknown access level falls back to
		// personal.
		calendarsyncdata.busyStatus = sAvailabilityToBusyStatus.get(
				availability, EAS_BUSY_STATUS_TENTATIVE);
		EasLog.d("BusyStatus : " + calendarsyncdata.busyStatus);
		calendarsyncdata.sensitivity = sAccessToSensitivity.get(accessLevel,
				EAS_SENSITIVITY_PERSONAL);
		EasLog.d("Sensitivity : " + calendarsyncdata.sensitivity);

		return calendarsyncdata;
	}

	/**
	 * Finds the event whose sync_data2 holds the given uid. Returns 0 when nothing is found or on
	 * error, unlike most lookups here, which return -1.
	 */
	public static int getEventIdByUid(String uid, String emailAddress) {
		Cursor c = null;
		int eventId = 0;

		String selection = "account_type=\"com.android.exchange\" AND account_name=? AND sync_data2=?";
		String[] selectionArgs = { emailAddress, uid };

		try {
			c = EasContext
					.getContext()
					.getContentResolver()
					.query(CalendarContent.EventsTable.CONTENT_URI,
							new String[] { "_id" }, selection,
							selectionArgs, null);

			if ((c != null) && c.moveToFirst()) {
				eventId = c.getInt(0);
			}
			EasLog.d("uid = %s, email = %s, eventId = %s", uid, emailAddress,
					eventId);
		} catch (SQLiteFullException sqlfe) {
			EasLog.e("SQLiteFullException ", sqlfe);
		} catch (SQLiteException sqle) {
			EasLog.e("SQLiteException ", sqle);
		} catch (SQLException sqle) {
			EasLog.e(" SQLException ", sqle);
		} catch (Exception ex) {
			EasLog.e(" Exception ", ex);
		} finally {
			Util.closeCursor(c);
		}

		return eventId;
	}

	/**
	 * Returns the _id of the event's extended property with the given name, or -1 when there is
	 * none. With several matches the first one wins.
	 */
	public static int getExtendedPropertyId(int evtId, String name) {
		Cursor c = null;
		int epEntryId = -1;

		String selection = "event_id=? AND name=?";
		String[] selectionArgs = { Integer.toString(evtId), name };

		try {
			c = EasContext
					.getContext()
					.getContentResolver()
					.query(CalendarContent.ExtendedPropertiesTable.CONTENT_URI,
							new String[] { "_id" }, selection,
							selectionArgs, null);

			if ((c != null) && c.moveToFirst()) {
				epEntryId = c.getInt(0);
			}
		} catch (SQLiteFullException sqlfe) {
			EasLog.e("SQLiteFullException ", sqlfe);
		} catch (SQLiteException sqle) {
			EasLog.e("SQLiteException ", sqle);
		} catch (SQLException sqle) {
			EasLog.e(" SQLException ", sqle);
		} catch (Exception ex) {
			EasLog.e(" Exception ", ex);
		} finally {
			Util.closeCursor(c);
		}

		return epEntryId;
	}

	/**
	 * Reads the events with the given server ids for upload, keyed by server id. Returns null for
	 * an empty address or an empty list. Returns an empty map when the calendar provider is
	 * unavailable or the query fails.
	 */
	public static HashMap<String, CalendarSyncData> getUpsyncEventsByList(
			String accountEmail, ArrayList<String> serverIdList) {
		EasLog.d("Start");

		if (TextUtils.isEmpty(accountEmail)
				|| (serverIdList == null || serverIdList.size() <= 0)) {
			EasLog.w("Invalid parameter");
			return null;
		}

		HashMap<String, CalendarSyncData> itemMap = new HashMap<String, CalendarSyncData>();

		if (CPAvailable.isCalendarCPAvailable() == CPAvailableContent.CP_AVAILABLE) {
			Cursor c = null;

			ArrayList<String> selectionArgs = new ArrayList<String>();
			selectionArgs.add(accountEmail);

			// Builds "account_type=... AND account_name=? AND (_sync_id=? OR _sync_id=? ...)" with
			// one placeholder per id. The placeholders line up with the argument list built
			// alongside, which starts with the account name.
			StringBuilder selectionArg = new StringBuilder();
			selectionArg.append("account_type").append("=\"")
					.append("com.android.exchange")
					.append("\"").append(" AND ").append("account_name").append("=?")
					.append(" AND (");

			for (String srcId: serverIdList) {
				selectionArg.append("_sync_id").append("=?")
						.append(" OR ");
				selectionArgs.add(String.valueOf(srcId));
			}
			// Replaces the trailing " OR " (4 characters) with the closing parenthesis. Example
			// with ids A and B: "(_sync_id=? OR _sync_id=? OR " becomes "(_sync_id=? OR
			// _sync_id=?)".
			selectionArg.replace(selectionArg.length() - 4,
					selectionArg.length(), ")");
			EasLog.d("selectionArg = " + selectionArg.toString());

			try {
				c = EasContext
						.getContext()
						.getContentResolver()
						.query(CalendarContent.View.CONTENT_URI,
								CalendarContent.View.PROJECTION,
								selectionArg.toString(),
								selectionArgs.toArray(new String[selectionArgs.size()]),
								null);

				if (c == null) {
					EasLog.d("Can not find previsouly queued items from Task.db");
					return itemMap;
				} else {
					while (c.moveToNext()) {
						CalendarSyncData calItem = CalendarAdapt.getEvent(
								accountEmail, c);

						// In the View projection, column 25 is the deleted flag and column 27 the
						// uid.
						int isDeleted = c.getInt(25);
						String uid = c.getString(27);

						setUpsyncFields(calItem, isDeleted, uid);

						// Keyed after setUpsyncFields runs, so a new item is keyed by its
						// temporary server id. A repeated id overwrites the earlier entry.
						itemMap.put(calItem.serverId, calItem);
					}
				}
			} catch (SQLiteFullException sqlfe) {
				EasLog.e("SQLiteFullException ", sqlfe);
			} catch (SQLiteException sqle) {
				EasLog.e("SQLiteException ", sqle);
			} catch (SQLException sqle) {
				EasLog.e("SQLException ", sqle);
			} catch (Exception ex) {
				EasLog.e("Exception ", ex);
			} finally {
				Util.closeCursor(c);
			}
			EasLog.d("End - itemMap size = " + itemMap.size());
		}

		return itemMap;
	}

	/**
	 * Picks the command. No server id and not deleted gives add, with a temporary server id and a
	 * uid: the stored one, or one created from the event id. A server id and not deleted gives
	 * change. Deleted (1) gives delete. Any other deleted value leaves cmd as it was.
	 */
	private static void setUpsyncFields(CalendarSyncData dst, int isDeleted,
			String uid) {
		if (TextUtils.isEmpty(dst.serverId) && isDeleted == 0) {
			dst.cmd = CMD_ADD;
			dst.serverId = Util.createTempServerId();
			dst.uId = TextUtils.isEmpty(uid) ? CalendarUtilities
					.createCalendarUid(dst.id) : uid;
		} else if (!TextUtils.isEmpty(dst.serverId) && isDeleted == 0) {
			dst.cmd = CMD_CHANGE;
		} else if (isDeleted == 1) {
			dst.cmd = CMD_DELETE;
		}
	}

	/**
	 * Applies a server change to the stored event with the same server id. If only DTSTAMP
	 * differs, it reports success without writing. If no stored row exists, it falls back to
	 * addEvent, provided at least one time is given. Otherwise it queues a uid change when needed,
	 * the field update and reminder when the start time is valid, and always rebuilds the
	 * attendees.
	 */
	public boolean updateEvent(CalendarSyncData cal, int accId) {
		EasLog.d("Start - ServerId = " + cal.serverId);

		if (updateAccountInfoByAccId(accId) == false) {
			return false;
		} else if (!cal.needToUpdate()) {
			EasLog.d("DTStamp is only changed. This event is not needed to update.");
			return true;
		}

		mOperations = this.getCalendarOperations();

		StringBuilder where = new StringBuilder();
		where.append("account_type")
				.append(" = \"com.android.exchange\" AND ");
		where.append("account_name").append(" = ? AND ");
		where.append("_sync_id").append(" = ?");
		String[] whereArgs = { mCurrentAccount.emailAddress,
				String.valueOf(cal.serverId) };

		// Starts from the server's organizer; replaced below by the stored organizer when the row
		// exists.
		String organizer = cal.organizerEmail;
		int updateEventID = -1;
		int calendarId = -1;
		long oriStart = -1;
		long oriEnd = -1;
		String uId = null;

		Cursor cursor = null;
		try {
			cursor = SqliteWrapper
					.query(EasContext.getContext(),
							EasContext.getContext().getContentResolver(),
							CalendarContent.View.CONTENT_URI,
							CalendarContent.View.PROJECTION, where.toString(), whereArgs, null);

			if (cursor != null && cursor.moveToFirst()) {
				updateEventID = cursor.getInt(0);
				calendarId = cursor.getInt(3);
				organizer = cursor.getString(24);
				// The stored start and end are kept to detect a time change, which decides whether
				// the account's earlier answer is reused.
				oriStart = cursor.getLong(9);
				oriEnd = cursor.getLong(10);
				uId = cursor.getString(27);
				EasLog.d("updateEvent(): cursor.getString(ViewIndex.UID) = "
						+ uId);
			}
		} catch (Exception e) {
			EasLog.e("Exception e = " + e);
		} finally {
			Util.closeCursor(cursor);
		}

		// Still -1 when the lookup found nothing or threw, since the catch above swallows the
		// error.
		if (updateEventID <= 0) {
			if (cal.startTime == null && cal.endTime == null) {
				EasLog.e("updateEvent(): startTime and endTime is null,cannot be added as event!!");
				return false;
			}

			EasLog.e("Item is not exist in DB. Call addEvent()");

			return addEvent(cal);
		} else {

			// Update uid in db
			if (cal.uId != null && !cal.uId.equals(uId)) {
				EasLog.i("updateevent(): uid updation in db uId=" + uId
						+ "data.uId=" + cal.uId);
				ContentValues contentValues = new ContentValues();
				contentValues.put("sync_data2", cal.uId);
				mOperations.updateEvent(contentValues, updateEventID);
			}

			// An empty or unparseable start time skips the event fields and the reminder, but the
			// attendees below are still rewritten.
			if (timeValidationCheck(cal.startTime)) {
				ContentValues contentValues = setContentValues(cal, calendarId);
				if (contentValues == null) {
					EasLog.e("ContentValues is null!!");
					return false;
				}

				mOperations.updateEvent(contentValues, updateEventID);
				updateReminder(cal, updateEventID);
			}

			// All attendee rows are queued for deletion before the new ones, so the stored list
			// ends up matching the server's list.
			mOperations.deleteAllAttendee(updateEventID);
			updateAttendee(cal, organizer, updateEventID, oriStart, oriEnd);
		}

		return true;
	}

	/**
	 * Reuses the account's earlier answer only when the account is the organizer or the times did
	 * not change. Example: stored 10:00–11:00, server 10:00–12:00, received meeting: tSync is
	 * true, so INIT is returned and addAttendee marks the account tentative. Times that fail to
	 * parse (0 or less) never count as a change.
	 */
	private void updateAttendee(CalendarSyncData cal, String organizerEmail,
			int eventId, long oriStart, long oriEnd) {
		if (cal.attendees != null) {
			long newStart = CalendarUtilities.timeStringToMillis(cal.startTime);
			long newEnd = CalendarUtilities.timeStringToMillis(cal.endTime);
			boolean isOrganizer = mCurrentAccount.emailAddress
					.equalsIgnoreCase(organizerEmail);

			int preAtndStatus = getPreviousAttendeeStatus(
					eventId,
					isOrganizer,
					(newStart > 0 && newEnd > 0)
							&& (oriStart != newStart || oriEnd != newEnd));

			addAttendee(cal, preAtndStatus, eventId);
		}
	}

	/**
	 * A reminder of 0 or more is written or updated, and -1 removes every reminder. Any other
	 * negative value leaves reminders untouched.
	 */
	private void updateReminder(CalendarSyncData cal, int updateEventID) {
		if (cal.reminder >= 0) {
			EasLog.d("update reminder");
			updateReminder(cal.reminder, updateEventID);
		} else if (cal.reminder == -1) {
			EasLog.d("remove all reminders");
			mOperations.deleteAllReminder(updateEventID);
		}
	}

	/**
	 * After the server accepts an added item, swaps its temporary client id for the real server id
	 * on the event and on its exceptions. The changes are only queued on the shared batch. When no
	 * event holds the client id, exceptions filed under it are queued for deletion and false is
	 * returned.
	 */
	public boolean replaceServerId(String clientId, String serverId, int accId) {

		EasLog.i("replaceServerId", "clientId" + clientId);
		EasLog.i("replaceServerId", "serverId" + serverId);
		int calendarId = -1;

		if (updateAccountInfoByAccId(accId) == false) {
			return false;
		}

		mOperations = this.getCalendarOperations();

		StringBuilder where = new StringBuilder();
		where.append("account_type")
				.append(" = \"com.android.exchange\" and ");
		where.append("account_name").append(" = ? AND ");
		where.append("_sync_id").append(" = ?");
		String[] whereArgs = { mCurrentAccount.emailAddress,
				String.valueOf(clientId) };

		Cursor cursor = null;

		try {
			cursor = EasContext
					.getContext()
					.getContentResolver()
					.query(CalendarContent.View.CONTENT_URI,
							CalendarContent.View.PROJECTION,
							where.toString(), whereArgs,
							null);

			int selectEventID = 0;

			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				selectEventID = cursor.getInt(0);
				calendarId = cursor.getInt(3);

				ContentValues contentValues = new ContentValues();
				contentValues.put("_sync_id", serverId);
				mOperations.updateEvent(contentValues, selectEventID);
				updateServerIdOfExceptions(clientId, serverId,
						mCurrentAccount.emailAddress, calendarId);
			} else {
				EasLog.e("replaceServerId", "There is No Item with that ClientId");
				// calendarId is still -1 here, since no row was read.
				mOperations.deleteAllException(clientId, calendarId);
				return false;
			}

		} catch (SQLiteFullException sqlfe) {
			EasLog.e("SQLiteFullException ", sqlfe);
			return false;
		} catch (SQLiteException sqle) {
			EasLog.e("SQLiteException ", sqle);
			return false;
		} catch (SQLException sqle) {
			EasLog.e("SQLException ", sqle);
			return false;
		} catch (Exception ex) {
			EasLog.e("Exception ", ex);
			return false;
		} finally {
			Util.closeCursor(cursor);
		}

		return true;
	}

	/**
	 * Sets the dirty column of one event found by account, calendar and server id. It uses its own
	 * batch, applied at once, separate from the shared one. Returns false when the event is not
	 * found or an error occurs.
	 */
	public boolean setDirtyFlag(String serverId, String collectionId,
			String emailAddress, int setValue) {
		EasLog.d("Start - serverId = " + serverId + ", emailAddress = "
				+ emailAddress + ", dirty = " + setValue);

		Cursor cursor = null;
		int id = 0;

		int calendarID = getCalendarId(collectionId, emailAddress);

		StringBuilder selection = new StringBuilder();
		selection.append("account_type")
				.append("='com.android.exchange' AND ")
				.append("account_name").append("=?")
				.append(" AND ").append("calendar_id").append("=?")
				.append(" AND ").append("_sync_id").append(" = ?");

		String selectionArgs[] = { emailAddress,
				String.valueOf(calendarID), serverId };

		try {
			cursor = EasContext
					.getContext()
					.getContentResolver()
					.query(CalendarContent.View.CONTENT_URI,
							new String[] { "_id" },
							selection.toString(), selectionArgs,
							null);

			if (cursor == null || !cursor.moveToFirst()) {
				EasLog.d("Item not found");
				return false;
			}

			id = cursor.getInt(0);

			ContentValues cv = new ContentValues();

			cv.put("dirty", setValue);

			CalendarDBOperation calOp = new CalendarDBOperation(emailAddress);
			calOp.updateEvent(cv, id);

			return calOp.execute();

		} catch (SQLiteFullException sqlfe) {
			EasLog.e("SQLiteFullException ", sqlfe);
		} catch (SQLiteException sqle) {
			EasLog.e("SQLiteException ", sqle);
		} catch (SQLException sqle) {
			EasLog.e(" SQLException ", sqle);
		} catch (Exception ex) {
			EasLog.e(" Exception ", ex);
		} finally {
			Util.closeCursor(cursor);
		}

		return false;
	}

	/**
	 * Insert calendar information to Calendar DB Provider.
	 * 
	 * @param folder
	 *            Folder to insert
	 */
	public long insertCalendar(EasMailbox folder) {
		// Returns 1, not a row id, when a calendar with this server id already exists for the
		// account. Otherwise returns the new row's _id, or -1 on failure. The account's color rows
		// are seeded first, because the row below stores a calendar_color_index.
		String emailAddress = EasAccount.getEmailAddress(folder.accountKey);
		ContentValues cv = null;
		Uri uri = null;
		boolean isDupUri = false;
		int colorIndex = 0;

		isDupUri = Util.alreadyExist(EasContext.getContext()
				.getContentResolver(),
				CalendarContent.CalendarsTable.CONTENT_URI,
				"account_type=\"com.android.exchange\" AND account_name=? AND _sync_id=?",
				new String[] { emailAddress, folder.serverId });

		if (isDupUri == true) {
			return 1;
		}

		cv = new ContentValues();
		try {
			insertColor(folder.accountKey);

			// The default calendar folder is forced to sync and named after the account address.
			// Other folders keep their own sync setting and display name.
			if (folder.type == EasMailboxContent.FOLDER_TYPE_DEFAULT_CALENDAR) {
				folder.syncEnable = 1;
				cv.put("calendar_displayName", emailAddress);
			} else {
				cv.put("calendar_displayName", folder.displayName);
			}
			cv.put("account_name", emailAddress);
			cv.put("account_type", "com.android.exchange");
			// Visibility follows the sync flag, so a calendar that is not synced is also hidden.
			cv.put("sync_events", folder.syncEnable);
			cv.put("visible", folder.syncEnable);
			cv.put("_sync_id", folder.serverId);
			// cal_sync1 keeps the parent folder's server id.
			cv.put("cal_sync1", folder.parentServerId);
			cv.put("canOrganizerRespond", 0);
			cv.put("canModifyTimeZone", 0);
			cv.put("maxReminders", 1);
			cv.put("allowedReminders", ALLOWED_REMINDER_TYPES);
			cv.put("allowedAttendeeTypes", ALLOWED_ATTENDEE_TYPES);
			cv.put("allowedAvailability", ALLOWED_AVAILABILITIES);

			// Takes a color not yet used by other calendars and stores both the color value and
			// its index.
			List<Integer> unusedColors = ColorDBUtil.getCurrentColors(true);
			int targetColor = Util.getColor(unusedColors);
			cv.put("calendar_color", targetColor);
			colorIndex = Util.getColorIndex(targetColor);
			cv.put("calendar_color_index", colorIndex);
			cv.put("calendar_timezone", Time.getCurrentTimezone());
			cv.put("calendar_access_level", 700);
			cv.put("ownerAccount", emailAddress);

			uri = EasContext
					.getContext()
					.getContentResolver()
					.insert(CalendarUtilities.asSyncAdapter(CalendarContent.CalendarsTable.CONTENT_URI,
									emailAddress), cv);
		} catch (IllegalArgumentException iae) {
			EasLog.e("IllegalArgumentException ", iae);
		} catch (SQLiteFullException sqlfe) {
			EasLog.e("SQLiteFullException ", sqlfe);
		} catch (SQLiteException sqle) {
			EasLog.e("SQLiteException ", sqle);
		} catch (SQLException sqle) {
			EasLog.e("SQLException ", sqle);
		} catch (Exception ex) {
			EasLog.e("Exception ", ex);
		}

		// parseId reads the trailing id segment of the URI returned by the insert.
		return (uri != null) ? ContentUris.parseId(uri) : -1;
	}

	/**
	 * Applies whatever instance methods queued on the shared batch. Returns true when nothing was
	 * queued.
	 */
	public boolean excuteCalendarDB() {
		boolean bRet = true;
		mOperations = this.getCalendarOperations();
		EasLog.i("excuteCalendarDB", "Start");
		if (mOperations.size() > 0) {
			EasLog.i("excuteCalendarDB", "apply batch");
			bRet = mOperations.execute();
		}

		return bRet;
	}

	/**
	 * Delete calendar information to Calendar DB Provider.
	 * 
	 * @param accountId
	 *            Account's id
	 */
	public static boolean deleteCalendar(int accountId, String serverId) {

		// Deletes the calendar for serverId. When the folder is known locally, it also deletes the
		// calendars of its sub-folders of type 13 or 8, all through a batch bound to the account.
		// The batch is flushed each time it holds more than 200 operations. Only the last execute
		// decides the return value; results of earlier flushes are dropped.
		EasAccount account = new EasAccount(accountId);
		CalendarDBOperation op = new CalendarDBOperation(account.emailAddress);

		int index = EasMailbox.getMailboxKey(accountId, serverId);
		SparseArray<EASMailBoxType> calendarsArray;

		// A negative mailbox key means the folder is not known locally, so only the named calendar
		// is deleted.
		if (index >= 0) {
			MailBoxUtil mailboxOp = new MailBoxUtil(accountId);
			calendarsArray = mailboxOp.getSubFolders(index);

			// index is reused as the loop counter over the sub-folders. A null sub-folder array
			// ends the loop at once.
			for (index = 0; calendarsArray != null
					&& index < calendarsArray.size(); index++) {
				EASMailBoxType node = calendarsArray.valueAt(index);
				int type = EasMailbox.convertToEasFolderType(node.mType);
				if (type == EasMailboxContent.FOLDER_TYPE_USER_CREATED_CALENDAR
						|| type == EasMailboxContent.FOLDER_TYPE_DEFAULT_CALENDAR) {
					if (node.mServerId != null) {
						op.deleteCalendar(node.mServerId, account.emailAddress);
						// flush the batch once it grows beyond 200 operations
						if (op.size() > 200) {
							op.execute();
						}
					}
				}
			}
		}

		op.deleteCalendar(serverId, account.emailAddress);
		return op.execute();
	}

	/**
	 * Delete all of calendar information to Calendar DB Provider.(accountId)
	 * 
	 * @param accountId
	 *            Account's id
	 */
	public boolean deleteCalendars(int accountId) {
		// Checks the account, then deletes all of its calendars by address.
		if (updateAccountInfoByAccId(accountId) == false) {
			return false;
		}

		return deleteCalendars(mCurrentAccount.emailAddress);
	}

	/**
	 * Delete all of calendar information to Calendar DB Provider.(accountName)
	 * 
	 * @param emailAddress
	 *            Account's email address
	 */
	public static boolean deleteCalendars(String emailAddress) {
		// Queues removal of every calendar of the account on a fresh batch and applies it. Returns
		// false for an empty address.
		CalendarDBOperation op;

		if (TextUtils.isEmpty(emailAddress)) {
			EasLog.e("emailAddress is empty!");
			return false;
		}

		op = new CalendarDBOperation(emailAddress);

		op.deleteAllCalendar(emailAddress);
		return op.execute();
	}

	/**
	 * Renames the calendar matched by the folder's server id, through its own batch. When no
	 * calendar matches, calendarID is -1 and the update is still queued with that id.
	 */
	public boolean updateCalendar(String accountEmailAddress, EasMailbox folder) {
		CalendarDBOperation op = new CalendarDBOperation(accountEmailAddress);
		ContentValues cv = new ContentValues();
		int calendarID = getCalendarId(folder.serverId, accountEmailAddress);

		cv.put("calendar_displayName", folder.displayName);
		cv.put("_sync_id", folder.serverId);
		op.updateCalendar(cv, calendarID);

		return op.execute();
	}

	/**
	 * One sync-adapter update that applies the given values to every calendar row of the account
	 * whose _sync_id is serverId.
	 */
	public static boolean updateCalendar(int accountId, String serverId,
			ContentValues value) {
		final String where = "_sync_id =? AND account_name =? ";
		EasAccount account = new EasAccount(accountId);
		CalendarDBOperation op = new CalendarDBOperation(account.emailAddress);
		op.add(ContentProviderOperation
				.newUpdate(
						CalendarUtilities
								.asSyncAdapter(
										CalendarContent.CalendarsTable.CONTENT_URI,
										account.emailAddress))
				.withValues(value)
				.withSelection(where,
						new String[] { serverId, account.emailAddress })
				.build());

		return op.execute();
	}

	/**
	 * Delete all of calendar information to Calendar DB Provider.
	 * 
	 */
	public boolean deleteAllEasCalendar() {
		// Queues removal of every Exchange calendar on the shared batch and applies it at once.
		mOperations = this.getCalendarOperations();
		mOperations.deleteAllEASCalendar();

		return mOperations.execute();
	}

	/**
	 * Adds one color row per entry of CALENDAR_COLOR_ARR for the account, but only when the
	 * account has no color rows yet. When rows already exist, it writes nothing and returns true.
	 */
	public boolean insertColor(int accId) {
		String accountName = EasAccount.getEmailAddress(accId);
		boolean isDupUri = false;

		isDupUri = Util.alreadyExist(EasContext.getContext()
				.getContentResolver(),
				CalendarContent.ColorsTable.CONTENT_URI,
				"account_type=\"com.android.exchange\" AND account_name=?",
				new String[] { accountName });

		if (isDupUri == false) {
			int index;
			ContentValues commonCv = new ContentValues();
			CalendarDBOperation ops = new CalendarDBOperation(accountName);

			int[] colorList = EmailConstants.CALENDAR_COLOR_ARR;
			commonCv.put("account_name", accountName);
			commonCv.put("account_type", "com.android.exchange");
			commonCv.put("color_type", 0);

			// Indexes start at 1. With three colors, the rows get color_index 1, 2 and 3 in array
			// order.
			index = 1;
			for (int color : colorList) {
				// Each row copies the shared account fields, so the loop only adds the color and
				// its index.
				ContentValues cv = new ContentValues(commonCv);

				cv.put("color", color);
				cv.put("color_index", index++);
				ops.newColor(cv);
			}
			return ops.execute();
		}
		return true;
	}

	/**
	 * Collects one calendar's events that need upload: rows marked dirty or with sync_data1 = 1.
	 * Each becomes a record with a command, and its event id goes into addIdMap (with the
	 * temporary server id), chgIdList or delIdList, so clearDirtyFields can reset them after the
	 * upload. Dirty exceptions are not sent as records; their parent events are reloaded and sent
	 * as changes instead.
	 */
	public static HashMap<String, CalendarSyncData> getUpsyncEvents(
			String accountEmailAddress, String collectionId,
			HashMap<Integer, String> addIdMap, ArrayList<Integer> chgIdList,
			ArrayList<Integer> delIdList) {

		HashMap<String, CalendarSyncData> itemMap = new HashMap<String, CalendarSyncData>();
		if (CPAvailable.isCalendarCPAvailable() == CPAvailableContent.CP_AVAILABLE) {

			int calendarId = getCalendarId(collectionId, accountEmailAddress);

			Cursor cursor = null;
			Cursor cursorExceptions = null;

			try {

				cursor = EasContext
						.getContext()
						.getContentResolver()
						.query(CalendarContent.View.CONTENT_URI,
								CalendarContent.View.PROJECTION,
								"account_type=\"com.android.exchange\" AND account_name=? AND (dirty=1 OR sync_data1=1) AND calendar_id=?",
								new String[] { accountEmailAddress,
										String.valueOf(calendarId) }, null);

				if (cursor == null) {
					EasLog.d("There is no item to upsync");
					return itemMap;
				} else {
					HashSet<Integer> orgEvtIdSet = new HashSet<Integer>();

					while (cursor.moveToNext()) {
						int isDeleted = cursor.getInt(25);
						int evtId = cursor.getInt(0);
						int oriEvtId = cursor.getInt(19);
						String uid = cursor.getString(27);

						// Column 19 is nonzero for an exception. Its id goes on the change list so
						// its flags get cleared later, and its parent id is kept for the second
						// query.
						if (oriEvtId != 0) {
							EasLog.e("Exception event found");
							chgIdList.add(evtId);
							orgEvtIdSet.add(oriEvtId);
							continue;
						}

						CalendarSyncData calItem = CalendarAdapt.getEvent(
								accountEmailAddress, cursor);

						if (TextUtils.isEmpty(calItem.serverId)
								&& isDeleted == 0) {
							calItem.cmd = CMD_ADD;
							calItem.serverId = Util.createTempServerId();
							uid = (TextUtils.isEmpty(uid) ? CalendarUtilities
									.createCalendarUid(calItem.id) : uid);
							calItem.uId = uid;
							addIdMap.put(evtId, calItem.serverId);
						} else if (!TextUtils.isEmpty(calItem.serverId)
								&& isDeleted == 0) {
							calItem.cmd = CMD_CHANGE;
							chgIdList.add(evtId);
						} else if (isDeleted == 1) {
							calItem.cmd = CMD_DELETE;
							delIdList.add(evtId);
						}

						// The map key is the server id, which is the temporary one for adds.
						itemMap.put(calItem.serverId, calItem);
					}

					if (orgEvtIdSet.size() <= 0) {
						EasLog.d("There is no exception events");
						return itemMap;
					}

					// Parent ids are integers from the provider, so they are appended directly
					// rather than bound.
					StringBuilder selectionArg = new StringBuilder();
					for (int orgEvtId : orgEvtIdSet) {
						selectionArg.append("_id").append("=")
								.append(String.valueOf(orgEvtId))
								.append(" OR ");
					}
					EasLog.d("selectionArg = " + selectionArg.toString());

					// Delete the last OR text and put it into WHERE
					// phrase.
					selectionArg.delete(selectionArg.length() - 4,
							selectionArg.length());

					cursorExceptions = EasContext
							.getContext()
							.getContentResolver()
							.query(CalendarContent.View.CONTENT_URI,
									CalendarContent.View.PROJECTION,
									selectionArg.toString(), null, null);

					if (cursorExceptions == null) {
						EasLog.d("Can not find previsouly queued items from Calendar");
						return itemMap;
					} else {
						while (cursorExceptions.moveToNext()) {
							CalendarSyncData calItem = CalendarAdapt.getEvent(
									accountEmailAddress, cursorExceptions);

							// Each parent goes out as a change. It replaces any entry collected
							// above under the same server id.
							calItem.cmd = CMD_CHANGE;
							itemMap.put(calItem.serverId, calItem);
						}
					}
				}
			} catch (SQLiteFullException sqlfe) {
				EasLog.e("SQLiteFullException ", sqlfe);
			} catch (SQLiteException sqle) {
				EasLog.e("SQLiteException ", sqle);
			} catch (SQLException sqle) {
				EasLog.e(" SQLException ", sqle);
			} catch (Exception ex) {
				EasLog.e(" Exception ", ex);
			} finally {

				Util.closeCursor(cursorExceptions);
				Util.closeCursor(cursor);
			}
			return itemMap;
		}
		return itemMap;
	}

	/**
	 * Turns server times, time zone and recurrence into provider columns, and decides all-day
	 * itself. Returns null when a time fails to parse or the duration is negative. For a recurring
	 * event it also deletes and re-adds every exception, applying the shared batch in between. So
	 * calling it has effects beyond the returned values.
	 */
	private ContentValues setContentValues(CalendarSyncData cal, int calendarId) {
		mOperations = this.getCalendarOperations();
		ContentValues contentValues = new ContentValues();

		TimeZone deviceTimeZone = TimeZone.getDefault();
		TimeZone evtTimeZone = TimeZoneUtil.getTimeZoneFromB64Str(
				cal.b64Timezone, cal.startTime);

		// Falls back to the device zone when the server's time zone cannot be decoded.
		evtTimeZone = (evtTimeZone == null) ? deviceTimeZone : evtTimeZone;

		long dtStart = CalendarUtilities.timeStringToMillis(cal.startTime);
		long dtEnd = CalendarUtilities.timeStringToMillis(cal.endTime);

		if (dtEnd < 0 || dtStart < 0) {
			EasLog.e("Time is wrong!!");
			return null;
		}

		long dtDur = dtEnd - dtStart;
		if (dtDur < 0) {
			EasLog.e("Duration is wrong!!");
			return null;
		}

		// Example: 2 days = 172800000 ms divides evenly into days and gives duration "P2D". If the
		// start is also 00:00 in the device zone, the event becomes all-day.
		if (dtDur % DateUtils.DAY_IN_MILLIS == 0) {
			GregorianCalendar cal_at_0 = new GregorianCalendar(deviceTimeZone);
			cal_at_0.setTimeInMillis(dtStart);

			if ((cal_at_0.get(Calendar.HOUR_OF_DAY) == 0)
					&& (cal_at_0.get(Calendar.MINUTE) == 0)) {
				cal.allDayEvent = 1;
				// Adding the offset turns local midnight into the same wall-clock midnight in UTC
				// milliseconds. Example in UTC+9: 15:00 UTC the day before (local 00:00) plus 9
				// hours gives 00:00 UTC.
				dtStart += deviceTimeZone.getOffset(dtStart);
				dtEnd += deviceTimeZone.getOffset(dtEnd);
				EasLog.e("setContentValues",
						"getOffset(dtStart) : "
								+ deviceTimeZone.getOffset(dtStart)
								+ " , getOffset(dtEnd) : "
								+ deviceTimeZone.getOffset(dtEnd));
			} else {
				// The length is whole days but the start is not local midnight. The event stays
				// timed, yet its duration is still written in days.
				cal.allDayEvent = 0;
				EasLog.i("Not an all-day event locally: "
						+ deviceTimeZone.getID());
			}

			contentValues.put("duration",
					"P" + dtDur / DateUtils.DAY_IN_MILLIS + "D");
		}
		else if (cal.allDayEvent == 1
				&& mCurrentAccount.protocolVersion >= 5) {
			// For protocol version 5 or newer, the server's all-day flag is trusted even when the
			// length is not whole days, and the duration is forced to one day.
			dtStart += deviceTimeZone.getOffset(dtStart);
			dtEnd += deviceTimeZone.getOffset(dtEnd);
			contentValues.put("duration", "P1D");
			EasLog.e(
					"setContentValues",
					"getOffset(dtStart) : "
							+ deviceTimeZone.getOffset(dtStart)
							+ " , getOffset(dtEnd) : "
							+ deviceTimeZone.getOffset(dtEnd));
		} else {
			cal.allDayEvent = 0;
			// Timed event: duration is written in seconds. Example: 90 minutes gives "P5400S".
			contentValues.put("duration", "P" + dtDur / 1000 + "S");
			EasLog.d("AllDay Event not set here !!!!");
		}
		EasLog.e("dtDur : " + dtDur);
		contentValues.put("dtstart", dtStart);
		contentValues.put("dtend", dtEnd);
		contentValues.put("allDay", cal.allDayEvent);
		contentValues.put("eventTimezone", evtTimeZone.getID());

		String rrule = null;
		EasLog.e("Recurrence_Type : " + cal.recurrenceType);
		// A non-recurring event gets rrule null, which clears any recurrence on update.
		if (cal.recurrenceType != RecurrenceType.NONE) {

			rrule = buildRrule(cal);

			// if update already in DB, delete all exceptions and add exception
			// again
			EasLog.i("deleteAllException of " + cal.serverId);
			// Old exceptions are deleted and the batch applied now, before the new exception rows
			// are queued, so no old row is left beside the new ones.
			mOperations.deleteAllException(cal.serverId, calendarId);
			mOperations.execute();

			// The exceptions array holds at most 100 entries, and the first null ends the list.
			if (cal.exceptions != null && cal.exceptions[0] != null) {
				for (int exceptionCount = 0; exceptionCount < 100
							&& cal.exceptions[exceptionCount] != null; exceptionCount++) {
					EasLog.i("process Exception  " + exceptionCount);
					addException(cal, dtDur,
							cal.exceptions[exceptionCount], evtTimeZone,
							deviceTimeZone, calendarId);
				}
			}
		}

		contentValues.put("rrule", rrule);
		EasLog.i("rrule : " + rrule);
		contentValues.put("title", cal.subject);
		contentValues.put("eventLocation", cal.location);
		contentValues.put("description", cal.description);
		// Unmapped sensitivity writes access level 0, and unmapped busy status writes availability
		// 2.
		contentValues.put("accessLevel",
				sSensitivityToAccess.get(cal.sensitivity, 0));
		contentValues.put("availability",
				sBusyStatusToAvailability.get(cal.busyStatus, 2));
		contentValues.put("sync_data5", cal.categories);

		// hasAlarm and hasAttendeeData are only ever set to 1 here, never back to 0.
		if (cal.reminder >= 0) {
			contentValues.put("hasAlarm", 1);
		}

		if (cal.attendees != null) {
			contentValues.put("hasAttendeeData", 1);
		}

		return contentValues;
	}

	/**
	 * Passes every recurrence field of the record to CalendarUtilities.buildRrule.
	 */
	private static String buildRrule(CalendarSyncData data) {
		return CalendarUtilities.buildRrule(data.recurrenceType,
				data.recurrenceOccurrences, data.recurrenceInterval,
				data.recurrenceDayOfWeek, data.recurrenceDayOfMonth,
				data.recurrenceWeekOfMonth, data.recurrenceMonthOfYear,
				data.recurrenceUntil);
	}

	/**
	 * Inserts a new event into the calendar named by the item's parentServerId, then queues its
	 * organizer row, attendees and reminder. Returns false when the content values cannot be built
	 * or the insert gives no id.
	 */
	private boolean addEvent(CalendarSyncData cal) {
		mOperations = this.getCalendarOperations();
		int calendarId = getCalendarId(cal.parentServerId, mCurrentAccount.emailAddress);

		ContentValues contentValues = setContentValues(cal, calendarId);
		if (contentValues == null) {
			EasLog.e("addEvent", "cv is null!");
			return false;
		}

		contentValues.put("_sync_id", cal.serverId);
		contentValues.put("sync_data2", cal.uId);
		contentValues.put("calendar_id", calendarId);

		// Without an organizer the account is the organizer, unless it is one of the attendees
		if (TextUtils.isEmpty(cal.organizerEmail)) {
			cal.organizerEmail = mCurrentAccount.emailAddress;
			// The scan stops at 100 entries or at the first null. If the account is one of the
			// attendees, the organizer stays null and no organizer row is added below.
			if(cal.attendees != null){
				for (int attendeeCount = 0; attendeeCount < 100
						&& cal.attendees[attendeeCount] != null; attendeeCount++) {
					if (cal.attendees[attendeeCount].email.equalsIgnoreCase(mCurrentAccount.emailAddress)) {
						cal.organizerEmail = null;
						break;
					}
				}
			}
		}
		contentValues.put("organizer", cal.organizerEmail);

		// newEvent returns the new row's id, which the attendee and reminder rows below need. A
		// value of 0 or less is treated as failure.
		int eventId = mOperations.newEvent(contentValues);
		if (eventId <= 0) {
			EasLog.e("fail to insert event");
			return false;
		} else {
			if (!TextUtils.isEmpty(cal.organizerEmail)) {
				addOrganizerToAttendees(cal, eventId);
			}

			if (cal.attendees != null) {
				addAttendee(cal, -1, eventId);
			}

			if (cal.reminder >= 0) {
				addReminder(cal.reminder, eventId);
			}

			return true;
		}
	}

	/**
	 * Queues one reminder row with method 1 for the event.
	 */
	private void addReminder(int reminder, int evtId) {
		ContentValues contentValues = new ContentValues();

		contentValues.clear();
		contentValues.put("minutes", reminder);
		contentValues.put("method", 1);
		mOperations.newReminder(contentValues, evtId);
	}

	/**
	 * Returns the minutes of the event's first reminder row. Returns -1 when there is no row, the
	 * id is not positive or the query fails. -1 is the value updateReminder reads as "remove all
	 * reminders".
	 */
	private static int getReminder(int evtId) {
		Cursor cursor = null;
		int Reminder = -1;

		if (evtId > 0) {
			StringBuilder where = new StringBuilder();
			where.append("event_id").append(" = ").append(evtId);

			try {
				cursor = EasContext
						.getContext()
						.getContentResolver()
						.query(CalendarContent.RemindersTable.CONTENT_URI,
								new String[] { "_id", "minutes" },
								where.toString(),
								null, null);

				if ((cursor != null) && (cursor.getCount() > 0)) {
					cursor.moveToFirst();
					Reminder = cursor.getInt(1);
				}
			} catch (SQLiteFullException sqlfe) {
				EasLog.e("SQLiteFullException ", sqlfe);
			} catch (SQLiteException sqle) {
				EasLog.e("SQLiteException ", sqle);
			} catch (SQLException sqle) {
				EasLog.e(" SQLException ", sqle);
			} catch (Exception ex) {
				EasLog.e(" Exception ", ex);
			} finally {
				Util.closeCursor(cursor);
			}
		}

		return Reminder;
	}

	/**
	 * Updates the minutes of the first existing reminder, or adds one when the event has none. Any
	 * other reminder rows are left as they are.
	 */
	private void updateReminder(int reminder, int evtId) {
		mOperations = this.getCalendarOperations();
		Cursor cursor = null;

		if (evtId > 0) {
			StringBuilder where = new StringBuilder();
			where.append("event_id").append(" = ").append(evtId);

			try {
				cursor = EasContext
						.getContext()
						.getContentResolver()
						.query(CalendarContent.RemindersTable.CONTENT_URI,
								new String[] { "_id" }, where.toString(),
								null, null);

				if ((cursor != null) && (cursor.getCount() > 0)) {
					cursor.moveToFirst();
					int selectReminderID = cursor.getInt(0);
					ContentValues contentValues = new ContentValues();
					contentValues.put("minutes", reminder);
					mOperations.updateReminder(contentValues, selectReminderID);
				} else {
					addReminder(reminder, evtId);
				}
			} catch (SQLiteFullException sqlfe) {
				EasLog.e("SQLiteFullException ", sqlfe);
			} catch (SQLiteException sqle) {
				EasLog.e("SQLiteException ", sqle);
			} catch (SQLException sqle) {
				EasLog.e(" SQLException ", sqle);
			} catch (Exception ex) {
				EasLog.e(" Exception ", ex);
			} finally {
				Util.closeCursor(cursor);
			}
		}
	}

	/**
	 * Fills the columns every exception row needs: the parent server id, the calendar and
	 * originalInstanceTime. Returns null when the server gave no original start time. For an
	 * all-day parent, the GMT time string is first read in the device zone. A result of 0 or less
	 * leaves originalInstanceTime unset.
	 */
	private ContentValues setCommonException(ContentValues cv,CalendarSyncData oriData,
											 TimeZone systemTimeZone, CalendarSyncExceptionData exData, int calendarId) {
		// An exception needs the start time of the original instance
		if (TextUtils.isEmpty(exData.exceptionExStartTime)) {
			EasLog.e("setCommonException", "Exception_ExStartTime is wrong!!");
			return null;
		}

		cv.put("original_sync_id", oriData.serverId);
		cv.put("calendar_id", calendarId);

		long dtExStart = 0;
		if (oriData.allDayEvent == 1) {
			// All-day: read the original instance time in the device time zone
			dtExStart = CalendarUtilities.timeStringToMillis(
					CalendarUtilities.changeTimeZone("GMT",
									systemTimeZone.getID(),
					exData.exceptionExStartTime));

		} else {
			dtExStart = CalendarUtilities
							.timeStringToMillis(exData.exceptionExStartTime);
		}

		if (dtExStart > 0) {
			cv.put("originalInstanceTime", dtExStart);
		}

		return cv;
	}

	/**
	 * Describes a cancelled instance: eventStatus 2 plus the parent's title, zone and times. An
	 * all-day parent spans one day from originalInstanceTime. A timed parent copies the parent's
	 * own start and end, not the instance's. Times that do not parse to positive values are left
	 * out.
	 */
	private ContentValues setDeletedException(ContentValues cv, CalendarSyncData oriData,
			TimeZone evtTimeZone) {
		long dtStart = 0, dtEnd = 0;

		if (oriData.allDayEvent == 1) {
			Long originalInstanceTime = cv.getAsLong("originalInstanceTime");
			if (originalInstanceTime != null) {
				dtStart = originalInstanceTime;
				dtEnd = dtStart + DateUtils.DAY_IN_MILLIS;
				cv.put("allDay", 1);
			}
		} else {
			dtStart = CalendarUtilities.timeStringToMillis(oriData.startTime);
			dtEnd = CalendarUtilities.timeStringToMillis(oriData.endTime);
		}

		if (dtStart > 0) {
			cv.put("dtstart", dtStart);
		}

		if (dtEnd > 0) {
			cv.put("dtend", dtEnd);
		}

		if (!TextUtils.isEmpty(oriData.subject)) {
			cv.put("title", oriData.subject);
		}

		if (evtTimeZone != null) {
			cv.put("eventTimezone", evtTimeZone.getID());
		}

		cv.put("eventStatus", 2);

		return cv;
	}

	/**
	 * Builds an edited instance. Each text field takes the exception's value; otherwise it takes
	 * the parent's, unless its bit in exceptionIsDeleted marks it removed (0x10 subject, 0x100
	 * location, 0x1000 description). The instance is all-day when either the exception or the
	 * parent is all-day. Returns null when a time fails to parse.
	 */
	private ContentValues setNewEditException(ContentValues cv,
				CalendarSyncData oriData, CalendarSyncExceptionData exData,
											  TimeZone evtTimeZone, TimeZone deviceTimeZone) {
		int state = 0;

		if (!TextUtils.isEmpty(exData.exceptionSubject)) {
			cv.put("title", exData.exceptionSubject);
		} else {
			// If null, but not deleted
			if ((exData.exceptionIsDeleted & 0x10) != 0x10) {
				cv.put("title", oriData.subject);
			}
		}

		if (!TextUtils.isEmpty(exData.exceptionLocation)) {
			cv.put("eventLocation", exData.exceptionLocation);
		} else {
			if ((exData.exceptionIsDeleted & 0x100) != 0x100) {
				cv.put("eventLocation", oriData.location);
			}
		}

		if (!TextUtils.isEmpty(exData.exceptionDescription)) {
			cv.put("description", exData.exceptionDescription);
		} else {
			if ((exData.exceptionIsDeleted & 0x1000) != 0x1000) {
				cv.put("description", oriData.description);
			}
		}

		if((exData.exceptionAlldayEvent) == 1 || oriData.allDayEvent == 1){
			state = 1;
		}

		cv.put("allDay", state);

		String convertedStartDate, convertedEndDate;
		long dtStart = 0, dtEnd = 0;
		// All_DAY
		if (state == 1) {
			state = 1;
			cv.put("originalAllDay", state);
			// TIME_ZONE : DeviceTimeZone
			if (!TextUtils.isEmpty(exData.exceptionStartTime)) {
				// All-day times arrive as GMT strings and are read in the device zone, while the
				// row's zone is set to UTC below. This matches the midnight shift in
				// setContentValues.
				convertedStartDate = CalendarUtilities.changeTimeZone("GMT", deviceTimeZone.getID(), exData.exceptionStartTime);
			}else{
				convertedStartDate = CalendarUtilities.changeTimeZone("GMT", deviceTimeZone.getID(), oriData.startTime);
			}

			if (!TextUtils.isEmpty(exData.exceptionEndTime)) {
				convertedEndDate = CalendarUtilities.changeTimeZone("GMT", deviceTimeZone.getID(), exData.exceptionEndTime);
			} else {
				convertedEndDate = CalendarUtilities.changeTimeZone("GMT", deviceTimeZone.getID(), oriData.endTime);
			}

			dtStart = CalendarUtilities.timeStringToMillis(convertedStartDate);
			dtEnd = CalendarUtilities.timeStringToMillis(convertedEndDate);
			cv.put("eventTimezone", "UTC");

		} else {
			// overwrite with new startTime/endTime
			if (!TextUtils.isEmpty(exData.exceptionStartTime)) {
				dtStart = CalendarUtilities.timeStringToMillis(exData.exceptionStartTime);
			} else {
				dtStart = CalendarUtilities.timeStringToMillis(oriData.startTime);
			}

			if (!TextUtils.isEmpty(exData.exceptionEndTime)) {
				dtEnd = CalendarUtilities.timeStringToMillis(exData.exceptionEndTime);
			} else {
				dtEnd = CalendarUtilities.timeStringToMillis(oriData.endTime);
			}

			if (evtTimeZone != null){
				cv.put("eventTimezone", evtTimeZone.getID());
			}
		}

		// The organizer is the parent's, or the account's when the parent has none.
		if (!TextUtils.isEmpty(oriData.organizerEmail)) {
			cv.put("organizer",oriData.organizerEmail);
		} else {
			cv.put("organizer",mCurrentAccount.emailAddress);
		}

		if (dtStart < 0 || dtEnd < 0) {
			EasLog.e("setNewEditException", "Time is wrong!!");
			return null;
		}

		cv.put("dtstart", dtStart);
		cv.put("dtend", dtEnd);

		return cv;
	}

	/**
	 * Writes one exception row of a recurring event. Items that needToWrite rejects are skipped
	 * and count as success. Bit 0x01 of exceptionIsDeleted marks a cancelled instance. An edited
	 * instance uses its own attendees if it has any, else the parent's organizer and attendees,
	 * and its own reminder if set, else the parent's.
	 */
	private boolean addException(CalendarSyncData oriData, long duration,
			CalendarSyncExceptionData exData, TimeZone evtTimeZone,
								 TimeZone deviceTimeZone, int calendarId) {

		mOperations = this.getCalendarOperations();

		ContentValues contentValues = new ContentValues();

		if (!exData.needToWrite()) {
			EasLog.e("ExceptionStartTime is not exist");
			return true;
		}

		contentValues = setCommonException(contentValues, oriData,
				deviceTimeZone, exData, calendarId);
		if (contentValues == null) {
			return false;
		}

		if ((exData.exceptionIsDeleted & 0x01) == 0x01) {
			contentValues = setDeletedException(contentValues, oriData,
					evtTimeZone);
		} else {
			contentValues = setNewEditException(contentValues, oriData, exData,
							evtTimeZone, deviceTimeZone);
		}

		if (contentValues == null) {
			return false;
		}

		int eventId = mOperations.newEvent(contentValues);
		if (eventId <= 0) {
			EasLog.e("fail to insert exception event");
			return false;
		} else {

			if ((exData.exceptionIsDeleted & 0x01) == 0x01) {
				// A cancelled instance keeps only the common and cancelled columns: no attendees
				// and no reminder.
				return true;
			}

			if (exData.exceptionAttendees != null
					&& exData.exceptionAttendees[0] != null) {
				addAttendeeOfException(exData, -1, eventId);
			} else if (oriData.attendees != null && oriData.attendees[0] != null) {
				addOrganizerToAttendees(oriData, eventId);
				addAttendee(oriData, -1, eventId);
			}

			if (exData.exceptionReminder >= 0) {
				addReminder(exData.exceptionReminder, eventId);
			} else if (oriData.reminder >= 0) {
				addReminder(oriData.reminder, eventId);
			}

			return true;
		}
	}

	/**
	 * Queues a change of original_sync_id from the client id to the server id for each exception
	 * in the calendar, so exceptions stay linked to their parent after replaceServerId.
	 */
	private void updateServerIdOfExceptions(String oldServerId,
			String newServerId, String accountName, int calendarId) {
		mOperations = this.getCalendarOperations();
		EasLog.i("updateServerIdOfExceptions", "ServerId : " + oldServerId
				+ ", NewId : " + newServerId + ", calendarId : " + calendarId);

		StringBuilder where = new StringBuilder();
		where.append("calendar_id").append(" = ? AND ");
		where.append("original_sync_id").append(" = ?");
		String[] whereArgs = { String.valueOf(calendarId),
				String.valueOf(oldServerId) };

		Cursor cursor = null;
		try {
			cursor = EasContext
					.getContext()
					.getContentResolver()
					.query(CalendarContent.EventsTable.CONTENT_URI,
							new String[] { "_id" },
							where.toString(), whereArgs, null);

			// Point every exception to the new server id
			if ((cursor != null) && (cursor.getCount() > 0)) {
				int updateEventID = 0;
				ContentValues contentValues = new ContentValues();
				while (cursor.moveToNext()) {
					updateEventID = cursor.getInt(0);
					contentValues.put("original_sync_id", newServerId);
					mOperations.updateEvent(contentValues, updateEventID);
					contentValues.clear();

				}
			}
		} catch (SQLiteFullException sqlfe) {
			EasLog.e("SQLiteFullException ", sqlfe);
		} catch (SQLiteException sqle) {
			EasLog.e("SQLiteException ", sqle);
		} catch (SQLException sqle) {
			EasLog.e(" SQLException ", sqle);
		} catch (Exception ex) {
			EasLog.e(" Exception ", ex);
		} finally {
			Util.closeCursor(cursor);
		}
	}

	/**
	 * Queues the organizer as an attendee row with status 1, relationship 2 and type 0. Without an
	 * organizer email it uses the account address.
	 */
	private void addOrganizerToAttendees(CalendarSyncData cal, int eventId) {
		mOperations = this.getCalendarOperations();
		ContentValues contentValues = new ContentValues();

		contentValues.put("attendeeName", cal.organizerName);

		if (!TextUtils.isEmpty(cal.organizerEmail)) {
			contentValues.put("attendeeEmail", cal.organizerEmail);
		} else if (mCurrentAccount == null) {
			EasLog.e("addOrganizerToAttendees", "mCurrentAccount is null");
		} else {
			contentValues.put("attendeeEmail", mCurrentAccount.emailAddress);
		}

		contentValues.put("attendeeStatus", 1);
		contentValues.put("attendeeRelationship", 2);
		contentValues.put("attendeeType", 0);

		mOperations.newAttendee(contentValues, eventId);
	}

	/**
	 * Queues one attendee row per entry, up to 100 and stopping at the first null, then writes the
	 * attendees extended property. A status from the server always wins. For the account's own row
	 * without one, the order is: the item's responseType, then the previous answer (INIT gives
	 * tentative; a previous provider status 0–4 is kept through PREUSED), then a guess from the
	 * busy status. Other attendees without a status get -1, which becomes provider status 0.
	 */
	private void addAttendee(CalendarSyncData cal,
			int preAtndStatus, int evtId) {
		int atndStatus;
		ContentValues cv;
		CalendarSyncAttendeeData calendarsyncAtnddata = new CalendarSyncAttendeeData();
		mOperations = this.getCalendarOperations();
		StringBuilder sb = new StringBuilder();

		for (int attendeeCount = 0; attendeeCount < 100
				&& cal.attendees[attendeeCount] != null; attendeeCount++) {
			EasLog.i("addAttendee", "process Attendee : " + attendeeCount);

			calendarsyncAtnddata = cal.attendees[attendeeCount];
			atndStatus = -1;
			cv = new ContentValues();
			sb.append(calendarsyncAtnddata.email);
			sb.append(ATTENDEE_TOKENIZER_DELIMITER);

			cv.put("attendeeName", calendarsyncAtnddata.name);
			cv.put("attendeeEmail", calendarsyncAtnddata.email);
			cv.put("attendeeRelationship", 1);
			cv.put("attendeeType", calendarsyncAtnddata.type);

			if (calendarsyncAtnddata.status != -1) {
				EasLog.i("addAttendee", "Status : " + calendarsyncAtnddata.status);
				atndStatus = calendarsyncAtnddata.status;
			} else if (mCurrentAccount.emailAddress.equalsIgnoreCase(calendarsyncAtnddata.email)) {
				if (!TextUtils.isEmpty(cal.responseType)) {
					EasLog.i("addAttendee", "ResponseType : " + cal.responseType);
					// responseType is parsed as an EAS attendee status number and then converted
					// like any other status.
					atndStatus = Integer.parseInt(cal.responseType);
				} else {
					if (preAtndStatus == EAS_ATTENDEE_STATUS_INIT) {
						atndStatus = EAS_ATTENDEE_STATUS_TENTATIVE;
					} else if ((preAtndStatus >= EAS_ATTENDEE_STATUS_UNKNOWN
									&& preAtndStatus <= EAS_ATTENDEE_STATUS_DECLINE)) {
						EasLog.i("addAttendee", "preAtndStatus : " + preAtndStatus);
						atndStatus = EAS_ATTENDEE_STATUS_PREUSED;
					} else {
						atndStatus = sBusyStatusToAttendeeStatus
								.get(cal.busyStatus, EAS_ATTENDEE_STATUS_NO_RESPONSE);
					}
				}
			}

			cv.put("attendeeStatus", getAndroidAttendeeStatus(atndStatus, preAtndStatus));
			mOperations.newAttendee(cv, evtId);
		}

		// Example: attendees a@x and b@y give the value a@x\b@y\ with a trailing backslash.
		ContentValues epContentValues = new ContentValues();

		epContentValues.clear();
		epContentValues.put("name", EXTENDED_PROPERTY_ATTENDEES);
		epContentValues.put("value", sb.toString());
		// Looks up an existing property row so it can be updated in place. The lookup returns -1
		// when there is none.
		int epEntryId = getExtendedPropertyId(evtId, EXTENDED_PROPERTY_ATTENDEES);
		mOperations.updateExtendedProperty(evtId,epEntryId, epContentValues);
	}

	/**
	 * PREUSED returns the previous provider status unchanged. Any other code goes through the
	 * table, and unknown codes become 0. Example: accept (3) gives 1; PREUSED with previous 4
	 * gives 4.
	 */
	private int getAndroidAttendeeStatus(int atndStatus, int preAtndStatus) {
		return (atndStatus != EAS_ATTENDEE_STATUS_PREUSED)? sEasAttendeeStatusToAndroid.get(
				atndStatus,	0) : preAtndStatus;
	}

	/**
	 * Works like addAttendee for an exception's own attendee list, but adds no organizer row and
	 * no attendees property. A missing status comes from the exception's busy status.
	 */
	private void addAttendeeOfException(CalendarSyncExceptionData cal, int preAtndStatus, int evtId) {
		mOperations = this.getCalendarOperations();
		EasLog.i("addAttendeeOfException", "evtId = " + evtId);
		CalendarSyncAttendeeData calendarsyncAtnddata = new CalendarSyncAttendeeData();

		for (int attendeeCount = 0; attendeeCount < 100
				&& cal.exceptionAttendees[attendeeCount] != null; attendeeCount++) {

			EasLog.i("addAttendeeOfException", "process Exception_Attendee : " + attendeeCount);
			calendarsyncAtnddata = cal.exceptionAttendees[attendeeCount];
			ContentValues cv = new ContentValues();

			cv.put("attendeeName", calendarsyncAtnddata.name);
			cv.put("attendeeEmail", calendarsyncAtnddata.email);
			cv.put("attendeeRelationship", 1);
			cv.put("attendeeType", calendarsyncAtnddata.type);

			// Without a status, derive it from the busy status
			int atndStatus;
			if (calendarsyncAtnddata.status != -1) {
				EasLog.i("addAttendeeOfException", "Status : " + calendarsyncAtnddata.status);
				atndStatus = calendarsyncAtnddata.status;
			} else {
				atndStatus = sBusyStatusToAttendeeStatus.get(cal.exceptionBusyStatus, EAS_ATTENDEE_STATUS_NO_RESPONSE);
			}
			cv.put("attendeeStatus", getAndroidAttendeeStatus(atndStatus, preAtndStatus));
			mOperations.newAttendee(cv, evtId);
		}
	}

	/**
	 * Returns INIT when the account is not the organizer and the times changed, so the old answer
	 * is dropped. Otherwise returns the account's stored provider attendeeStatus for the event.
	 * Returns -1 when there is no row, the id is not positive or the query fails.
	 */
	private int getPreviousAttendeeStatus(int evtId, boolean isOrganizer,
			boolean tSync) {
		int preAtndStatus = -1;

		// Not organizer and the time has changed: do not use the previous status
		if (isOrganizer == false && tSync == true) {
			preAtndStatus = EAS_ATTENDEE_STATUS_INIT;
		} else if (evtId > 0) {
			Cursor cursorAtnd = null;
			StringBuilder where = new StringBuilder();
			where.append("event_id").append(" =? ").append(" AND ")
					.append("attendeeEmail").append(" =? ");

			try {
				cursorAtnd = EasContext
						.getContext()
						.getContentResolver()
						.query(CalendarContent.AttendeesTable.CONTENT_URI,
								new String[] { "attendeeStatus" },
								where.toString(),
								new String[] { String.valueOf(evtId),
												mCurrentAccount.emailAddress },
								null);
				if (cursorAtnd != null) {
					if (cursorAtnd.moveToFirst()) {
						preAtndStatus = cursorAtnd.getInt(0);
					}
				}
			} catch (SQLiteFullException sqlfe) {
				EasLog.e("SQLiteFullException ", sqlfe);
			} catch (SQLiteException sqle) {
				EasLog.e("SQLiteException ", sqle);
			} catch (SQLException sqle) {
				EasLog.e(" SQLException ", sqle);
			} catch (Exception ex) {
				EasLog.e(" Exception ", ex);
			} finally {
				Util.closeCursor(cursorAtnd);
			}
		}

		return preAtndStatus;
	}

	/**
	 * Reads the event's attendee rows into the event record when calSyncExData is null, else into
	 * the exception record, skipping the organizer's own row. Provider statuses are turned back
	 * into EAS codes. Meeting status: no attendees means not a meeting; the account as organizer
	 * means a meeting; anything else means received. Returns the record it filled, so callers cast
	 * the result.
	 */
	private static Object getAttendee(CalendarSyncData data, CalendarSyncExceptionData calSyncExData,
									  int pEvtId, String syncAccount) {
		Cursor cursorAtnd = null;
		StringBuilder where = new StringBuilder();

		where.append("event_id").append(" = ").append(pEvtId);
		int tempMeetingStatus;
		try {
			cursorAtnd = SqliteWrapper
					.query(EasContext.getContext(),
							EasContext.getContext().getContentResolver(),
							CalendarContent.AttendeesTable.CONTENT_URI,
							CalendarContent.AttendeesTable.PROJECTION,
							where.toString(),
							null, null);

			int nAttendeeCount = 0;

			if ((cursorAtnd != null) && (cursorAtnd.getCount() > 0)) {
				CalendarSyncAttendeeData calendarsyncAtnddata = new CalendarSyncAttendeeData();

				while (cursorAtnd.moveToNext()) {

					if (data.organizerEmail
							.equalsIgnoreCase(cursorAtnd.getString(2))) {
						continue;
					}
					calendarsyncAtnddata.name = cursorAtnd.getString(1);
					calendarsyncAtnddata.email = cursorAtnd.getString(2);

					if (TextUtils.isEmpty(calendarsyncAtnddata.name)) {
						// An empty name is replaced by the email.
						calendarsyncAtnddata.name = calendarsyncAtnddata.email;
					}

					calendarsyncAtnddata.status = sAndroidAttendeeStatusToEas
							.get(cursorAtnd.getInt(4),
									EAS_ATTENDEE_STATUS_UNKNOWN);
					calendarsyncAtnddata.type = cursorAtnd.getInt(5);

					EasLog.i(calendarsyncAtnddata.toString());
					if (calSyncExData == null) {
						data.setAttendeeData(nAttendeeCount,
								calendarsyncAtnddata);
					} else {
						calSyncExData.setExceptionAttendeeData(nAttendeeCount,
								calendarsyncAtnddata);

					}

					nAttendeeCount++;
					// At most 100 attendees are kept, matching the 100-entry limit used when
					// attendees are written.
					if (nAttendeeCount > 99)
						break;
				}
			}

			if (nAttendeeCount > 0) {
				tempMeetingStatus = IS_NOT_MEETING;

				if (data.organizerEmail.equalsIgnoreCase(syncAccount)) {
					tempMeetingStatus = IS_MEETING;
				} else {
					tempMeetingStatus = MEETING_RECEIVED;
				}
			} else {
				tempMeetingStatus = IS_NOT_MEETING;
			}

			EasLog.i("MeetingStatus : " + tempMeetingStatus);

			if (calSyncExData == null) {
				data.meetingStatus = tempMeetingStatus;
			} else {
				calSyncExData.exceptionMeetingStatus = tempMeetingStatus;
			}

		} catch (SQLiteFullException sqlfe) {
			EasLog.e("SQLiteFullException ", sqlfe);
		} catch (SQLiteException sqle) {
			EasLog.e("SQLiteException ", sqle);
		} catch (SQLException sqle) {
			EasLog.e(" SQLException ", sqle);
		} catch (Exception ex) {
			EasLog.e(" Exception ", ex);
		} finally {
			Util.closeCursor(cursorAtnd);
		}

		return (calSyncExData != null) ? calSyncExData : data;
	}

	/**
	 * Parses the stored rrule text back into EAS recurrence fields using substring checks. It then
	 * loads the stored exceptions, meaning rows in the same calendar whose original_sync_id is
	 * serverId, into data. recurrenceIsExceptionFlag becomes 1 when any exception exists.
	 */
	private static CalendarSyncData getRecurrence(String accEmailAddress, CalendarSyncData data,
												  String rrule, int calendarId, String serverId,
												  int allDay, String startTime) {
		Cursor cursorExc = null;
		int nExceptCount;

		if (!TextUtils.isEmpty(rrule)) {
			// Recurrence_Type
			if (rrule.contains("FREQ=DAILY")) {
				data.recurrenceType = RecurrenceType.DAILY;
			} else if (rrule.contains("FREQ=WEEKLY")) {
				data.recurrenceType = RecurrenceType.WEEKLY;
			} else if (rrule.contains("FREQ=MONTHLY")) {
				// Example: "FREQ=MONTHLY;BYDAY=2TU" contains BYDAY and becomes MONTHLY_NTHDAY;
				// "FREQ=MONTHLY;BYMONTHDAY=15" becomes MONTHLY.
				if (rrule.contains("BYDAY=")) {
					data.recurrenceType = RecurrenceType.MONTHLY_NTHDAY;
				} else {
					data.recurrenceType = RecurrenceType.MONTHLY;
				}
			} else if (rrule.contains("FREQ=YEARLY")) {
				if (rrule.contains("BYDAY=")) {
					data.recurrenceType = RecurrenceType.YEARLY_NTHDAY;
				} else {
					data.recurrenceType = RecurrenceType.YEARLY;
				}
			}
			EasLog.i("Recurrence_Type : " + data.recurrenceType);

			// Recurrence_Interval
			data.recurrenceInterval = 1;
			// The interval stays 1 when the rule has no INTERVAL or its value is empty.
			if (rrule.contains("INTERVAL=")) {
				int nInterval = 1;
				String sInterval = CalendarUtilities.getTagValueFromRrule(
						"INTERVAL=", rrule);
				if (!TextUtils.isEmpty(sInterval)) {
					nInterval = Integer.valueOf(sInterval);
				}
				data.recurrenceInterval = nInterval;
				EasLog.i("Recurrence_Interval : " + data.recurrenceInterval);
			}

			// Recurrence_Until ,Occurrence
			if (rrule.contains("UNTIL=")) {
				// UNTIL takes precedence: COUNT is read only when the rule has no UNTIL.
				String untilDay = "";
				untilDay = CalendarUtilities.getTagValueFromRrule("UNTIL=",
						rrule);

				if (!TextUtils.isEmpty(untilDay)) {
					// For an all-day event with a date-only UNTIL (no "Z"), the first 8 characters
					// (the yyyyMMdd date) are joined with the rest of startTime from index 8 on,
					// its "T" time part. The sent UNTIL therefore carries the same time as the
					// start.
					if (allDay == 1 && !untilDay.contains("Z")
							&& !TextUtils.isEmpty(startTime)) {
						data.recurrenceUntil = untilDay.substring(0, 8)
								+ startTime.substring(8);
					} else {
						data.recurrenceUntil = untilDay;
					}
				}
				EasLog.i("Recurrence_Until : " + data.recurrenceUntil);
			} else if (rrule.contains("COUNT=")) {
				// An empty COUNT value falls back to one occurrence.
				String sCount = CalendarUtilities.getTagValueFromRrule("COUNT=",
						rrule);
				if (!TextUtils.isEmpty(sCount)) {
					data.recurrenceOccurrences = Integer.valueOf(sCount);
				} else {
					data.recurrenceOccurrences = 1;
				}
				EasLog.i("Recurrence_Occurrences: "
							+ data.recurrenceOccurrences);
			}

			// Recurrence_DayOfWeek
			int last_index;
			// Each weekday token sets one bit, from Sunday = 1 to Saturday = 64. Example:
			// BYDAY=MO,WE,FR gives 2 + 8 + 32 = 42.
			if (data.recurrenceType == RecurrenceType.WEEKLY) {
				last_index = rrule.lastIndexOf("BYDAY=");
				// A match at index 0 counts as no match, so the day mask stays 0.
				if (last_index > 0) {
					String byDay = rrule.substring("BYDAY=".length() + last_index);
					EasLog.i("Test", "byDay" + byDay);
					if (byDay.contains("SU")) {
						data.recurrenceDayOfWeek |= (1 << 0);
					}
					if (byDay.contains("MO")) {
						data.recurrenceDayOfWeek |= (1 << 1);
					}
					if (byDay.contains("TU")) {
						data.recurrenceDayOfWeek |= (1 << 2);
					}
					if (byDay.contains("WE")) {
						data.recurrenceDayOfWeek |= (1 << 3);
					}
					if (byDay.contains("TH")) {
						data.recurrenceDayOfWeek |= (1 << 4);
					}
					if (byDay.contains("FR")) {
						data.recurrenceDayOfWeek |= (1 << 5);
					}
					if (byDay.contains("SA")) {
						data.recurrenceDayOfWeek |= (1 << 6);
					}
				}
				EasLog.i("Recurrence_DayOfWeek : " + data.recurrenceDayOfWeek);
			}

			// Recurrence_DayOfMonth
			if (data.recurrenceType == RecurrenceType.MONTHLY) {
				last_index = rrule.lastIndexOf("BYMONTHDAY=");
				if (last_index > 0) {
					String byDay = CalendarUtilities.getTagValueFromRrule("BYMONTHDAY=", rrule);
					data.recurrenceDayOfMonth = Integer.valueOf(byDay);
				}
				EasLog.i("Recurrence_DayOfMonth : " + data.recurrenceDayOfMonth);
			}

			// Recurrence_WeekOfMonth, Recurrence_DayOfWeek
			if (data.recurrenceType == RecurrenceType.MONTHLY_NTHDAY) {
				last_index = rrule.lastIndexOf("BYDAY=");
				if (last_index > 0) {
					String byNthDay;
					int begin_index;
					begin_index = last_index + "BYDAY=".length();
					// Only the single character after BYDAY= is the week number, and a leading "-"
					// becomes week 5. Example: BYDAY=2TU gives week 2 with the Tuesday bit 4;
					// BYDAY=-1FR gives week 5 with the Friday bit 32.
					byNthDay = rrule.substring(begin_index,
							begin_index + 1);

					String byDayofWeek = rrule.substring(begin_index);
					if (byNthDay.contains("-")) {
						data.recurrenceWeekOfMonth = 5;
					} else {
						data.recurrenceWeekOfMonth = Integer.valueOf(byNthDay);
					}

					if (byDayofWeek.contains("SU")) {
						data.recurrenceDayOfWeek |= (1 << 0);
					}
					if (byDayofWeek.contains("MO")) {
						data.recurrenceDayOfWeek |= (1 << 1);
					}
					if (byDayofWeek.contains("TU")) {
						data.recurrenceDayOfWeek |= (1 << 2);
					}
					if (byDayofWeek.contains("WE")) {
						data.recurrenceDayOfWeek |= (1 << 3);
					}
					if (byDayofWeek.contains("TH")) {
						data.recurrenceDayOfWeek |= (1 << 4);
					}
					if (byDayofWeek.contains("FR")) {
						data.recurrenceDayOfWeek |= (1 << 5);
					}
					if (byDayofWeek.contains("SA")) {
						data.recurrenceDayOfWeek |= (1 << 6);
					}
				}

				EasLog.i("Recurrence_WeekOfMonth : "
							+ data.recurrenceWeekOfMonth);
				EasLog.i("Recurrence_DayOfWeek : " + data.recurrenceDayOfWeek);
			}

			// Recurrence_DayOfMonth, Recurrence_MonthOfYear
			if (data.recurrenceType == RecurrenceType.YEARLY) {
				// A yearly rule by date takes its day and month from the event's start time, not
				// from the rule.
				int date = CalendarUtilities.getDateFromStrDate(data.startTime);
				int month = CalendarUtilities
						.getMonthFromTimeString(data.startTime);

				data.recurrenceDayOfMonth = date;
				data.recurrenceMonthOfYear = month;

				EasLog.i("Recurrence_DayOfMonth : " + data.recurrenceDayOfMonth);
				EasLog.i("Recurrence_MonthOfYear : " + data.recurrenceMonthOfYear);
			}

			// Same parsing as monthly nth-day, except the weekday part stops at the next ";".
			// recurrenceMonthOfYear comes from the event's start time, as for a yearly rule by date.
			if (data.recurrenceType == RecurrenceType.YEARLY_NTHDAY) {
				data.recurrenceMonthOfYear = CalendarUtilities
						.getMonthFromTimeString(data.startTime);
				last_index = rrule.lastIndexOf("BYDAY=");
				if (last_index > 0) {
					String byNthDay;
					int begin_index;
					begin_index = last_index + "BYDAY=".length();
					byNthDay = rrule.substring(begin_index,
							begin_index + 1);

					int end_index = rrule.indexOf(';', begin_index);
					String byDayofWeek = (end_index < 0) ? rrule.substring(begin_index)
							: rrule.substring(begin_index, end_index);
					if (byNthDay.contains("-")) {
						data.recurrenceWeekOfMonth = 5;
					} else {
						data.recurrenceWeekOfMonth = Integer.valueOf(byNthDay);
					}
					if (byDayofWeek.contains("SU")) {
						data.recurrenceDayOfWeek |= (1 << 0);
					}
					if (byDayofWeek.contains("MO")) {
						data.recurrenceDayOfWeek |= (1 << 1);
					}
					if (byDayofWeek.contains("TU")) {
						data.recurrenceDayOfWeek |= (1 << 2);
					}
					if (byDayofWeek.contains("WE")) {
						data.recurrenceDayOfWeek |= (1 << 3);
					}
					if (byDayofWeek.contains("TH")) {
						data.recurrenceDayOfWeek |= (1 << 4);
					}
					if (byDayofWeek.contains("FR")) {
						data.recurrenceDayOfWeek |= (1 << 5);
					}
					if (byDayofWeek.contains("SA")) {
						data.recurrenceDayOfWeek |= (1 << 6);
					}
				}

				EasLog.i("Recurrence_WeekOfMonth:" + data.recurrenceWeekOfMonth);
				EasLog.i("Recurrence_DayOfWeek:" + data.recurrenceDayOfWeek);
			}
		}

		// calendarId is an int and is appended directly; the server id is bound.
		StringBuilder where = new StringBuilder();
		where.append("calendar_id").append(" = ").append(calendarId)
				.append(" AND ");
		where.append("original_sync_id").append(" = ?");

		try {
			cursorExc  = EasContext
					.getContext()
					.getContentResolver()
					.query(CalendarContent.EventsTable.CONTENT_URI,
							CalendarContent.EventsTable.PROJECTION,
							where.toString(),
							new String[] { String.valueOf(serverId) }, null);

			nExceptCount = 0;

			if ((cursorExc != null) && (cursorExc.getCount() > 0)) {
				data.recurrenceIsExceptionFlag = 1;

				while (cursorExc.moveToNext()) {
					CalendarSyncExceptionData calendarsyncExdata = new CalendarSyncExceptionData();

					calendarsyncExdata.exceptionAlldayEvent = cursorExc.getInt(13);
					// The device zone id is used to turn local all-day times back into GMT
					// strings.
					String deviceTimeZone = Time.getCurrentTimezone();

					// Exception_ExStartTime
					String tmpExEXST = CalendarUtilities
							.millisToTimeString(cursorExc
									.getLong(21));

					// Column 21, read just above, is the original instance time; column 22 is the
					// original all-day flag.
					int nOriginalAllday = cursorExc.getInt(22);
					EasLog.i("nOriginalAllday : " + nOriginalAllday);

					// All-day instance times are stored as local midnights, so they are read from
					// the device zone into GMT before sending.
					if (nOriginalAllday == 1 || cursorExc.getInt(13) == 1) {
						// recurred event was All-day
						calendarsyncExdata.exceptionExStartTime = CalendarUtilities
								.changeTimeZone(deviceTimeZone,
										"GMT",
										tmpExEXST);
					} else {
						// recurred event was not all-day
						calendarsyncExdata.exceptionExStartTime = tmpExEXST;
					}

					EasLog.i("Exception_ExStartTime : "
							+ calendarsyncExdata.exceptionExStartTime);

					// exceptionStartTime + exceptionEndTime
					if (cursorExc.getInt(7) != 2) { // Added or Changed
						String tmpExST = CalendarUtilities
								.millisToTimeString(cursorExc
										.getLong(9));
						String tmpExET;
						long lEt;
						if (calendarsyncExdata.exceptionAlldayEvent == 1) {
							// all-day: dtstart plus one day
							lEt = cursorExc
									.getLong(9)
									+ DateUtils.DAY_IN_MILLIS;
						} else if (cursorExc.getLong(10) > 0) {
							// if dtend not null, tmpExET=dtend
							lEt = cursorExc.getLong(10);
						} else {
							// if dtend is null, calculate dtstart+dur = dtend
							// dur is like P123456S
							String Dur = cursorExc.getString(12);
							// Strips the leading "P" and the trailing "S". Example: "P3600S" gives
							// 3600, so end = start + 3,600,000 ms. This path expects the seconds
							// form that setContentValues writes for timed events.
							Dur = Dur.substring(1, Dur.length() - 1);
							lEt = cursorExc.getLong(9)
									+ (Integer.valueOf(Dur) * 1000L);
						}
						tmpExET = CalendarUtilities.millisToTimeString(lEt);

						if (calendarsyncExdata.exceptionAlldayEvent == 1) {
							calendarsyncExdata.exceptionStartTime = CalendarUtilities
									.changeTimeZone(deviceTimeZone, "GMT",
											tmpExST);
							calendarsyncExdata.exceptionEndTime = CalendarUtilities
									.changeTimeZone(deviceTimeZone, "GMT",
											tmpExET);
						} else {
							calendarsyncExdata.exceptionStartTime = tmpExST;
							calendarsyncExdata.exceptionEndTime = tmpExET;
							EasLog.i("Exception_StartTime : "
									+ calendarsyncExdata.exceptionStartTime);
							EasLog.i("Exception_EndTime : "
									+ calendarsyncExdata.exceptionEndTime);
						}

						// An unknown availability on the exception falls back to tentative, as it
						// does for the event.
						int availability = cursorExc.getInt(15);

						calendarsyncExdata.exceptionBusyStatus = sAvailabilityToBusyStatus
								.get(availability, EAS_BUSY_STATUS_TENTATIVE);
						calendarsyncExdata.exceptionSubject = cursorExc.getString(4);
						calendarsyncExdata.exceptionLocation = cursorExc.getString(5);
						calendarsyncExdata.exceptionDescription = cursorExc.getString(6);
						// The reminder is looked up by the exception row's own id, not the
						// parent's.
						calendarsyncExdata.exceptionReminder = getReminder(cursorExc.getInt(0));
						calendarsyncExdata.exceptionIsDeleted = 0x00;

						// Attendees of the exception row go into the exception record. The
						// parent's organizer decides which row is skipped.
						calendarsyncExdata = (CalendarSyncExceptionData) getAttendee(
								data, calendarsyncExdata,
								cursorExc.getInt(0), accEmailAddress);

						EasLog.i("Exception_Subject : " + calendarsyncExdata.exceptionSubject);
						EasLog.i("Exception_Location : " + calendarsyncExdata.exceptionLocation);
						EasLog.i("Exception_Description : " + calendarsyncExdata.exceptionDescription);
						EasLog.i("Exception_Reminder : " + calendarsyncExdata.exceptionReminder);
						EasLog.i("Exception_IsDeleted : " + calendarsyncExdata.exceptionIsDeleted);

					} else {
						calendarsyncExdata.exceptionIsDeleted = 0x01;
						EasLog.i("Exception_IsDeleted : " + calendarsyncExdata.exceptionIsDeleted);
					}

					// At most 100 exceptions are collected; the rest are ignored.
					data.setExceptionData(nExceptCount, calendarsyncExdata);
					nExceptCount++;
					if (nExceptCount > 99) {
						break;
					}

				}
			}
		} catch (SQLiteFullException sqlfe) {
			EasLog.e("SQLiteFullException ", sqlfe);
		} catch (SQLiteException sqle) {
			EasLog.e("SQLiteException ", sqle);
		} catch (SQLException sqle) {
			EasLog.e(" SQLException ", sqle);
		} catch (Exception ex) {
			EasLog.e(" Exception ", ex);
		} finally {
			Util.closeCursor(cursorExc);
		}

		return data;
	}

	/**
	 * For one event, walks its attendee emails, skipping the organizer's row. At the first other
	 * attendee it returns IS_MEETING if the account is the organizer. Otherwise it keeps scanning
	 * and returns MEETING_RECEIVED when one of those attendees is the account. Relies on
	 * mCurrentAccount, so updateAccountInfoByAccId must have run first.
	 */
	public int getMeetingType(int evtId) {
		Cursor cursor = null;
		Cursor cursorAtnd = null;
		int ret = IS_NOT_MEETING;

		StringBuilder where = new StringBuilder();
		where.append("_id").append(" = ").append(evtId);
		try {
			cursor = EasContext
					.getContext()
					.getContentResolver()
					.query(CalendarContent.EventsTable.CONTENT_URI,
							new String[] { "organizer" },
							where.toString(), null,
							null);

			if ((cursor != null) && (cursor.getCount() > 0)) {
				StringBuilder whereAtnd = new StringBuilder();
				whereAtnd.append("event_id").append(" = ")
						.append(evtId);
				String attendee, organizer;

				cursor.moveToFirst();
				cursorAtnd = EasContext
						.getContext()
						.getContentResolver()
						.query(CalendarContent.AttendeesTable.CONTENT_URI,
								new String[] { "attendeeEmail" },
								whereAtnd.toString(), null,
								null);

				if ((cursorAtnd != null) && (cursorAtnd.getCount() > 0)) {
					organizer = cursor.getString(0);
					while (cursorAtnd.moveToNext()) {
						attendee = cursorAtnd.getString(0);

						if (!organizer.equalsIgnoreCase(attendee)) {
							if (mCurrentAccount.emailAddress
									.equalsIgnoreCase(organizer)) {
								return IS_MEETING;
							}
							if (mCurrentAccount.emailAddress
									.equalsIgnoreCase(attendee)) {
								return MEETING_RECEIVED;
							}
						}
					}
				}
			}
		} catch (SQLiteException sqle) {
			EasLog.e("SQLiteException ", sqle);
		} catch (SQLException sqle) {
			EasLog.e(" SQLException ", sqle);
		} catch (Exception ex) {
			EasLog.e(" Exception ", ex);
		} finally {
			Util.closeCursor(cursor);
			Util.closeCursor(cursorAtnd);
		}
		return ret;
	}

	/**
	 * Matches _sync_id and organizer together. Returns -1 when nothing is found or the query
	 * throws.
	 */
	private int getEventIdByServerId(String serverId, String organizer) {
		Cursor c = null;
		int ret = -1;

		StringBuilder select = new StringBuilder();
		select.append("_sync_id").append(" = ? AND ");
		select.append("organizer").append(" = ?");

		EasLog.i("getEventIdbyServerId", "serverId : " + serverId);

		try {
			c = EasContext
					.getContext()
					.getContentResolver()
					.query(CalendarContent.EventsTable.CONTENT_URI,
							new String[] { "_id" },
							select.toString(),
							new String[] { serverId, String.valueOf(organizer) }, null);

			if ((c != null) && (c.getCount() > 0)) {
				c.moveToFirst();
				ret = c.getInt(0);
			}
			EasLog.i("getEventIdbyServerId", "_id : " + ret);
		} catch (Exception e) {
			EasLog.e(" Exception e = " + e);
		} finally {
			Util.closeCursor(c);
		}
		return ret;
	}

	/**
	 * Reads an exception's original_sync_id and organizer, then finds the parent event with that
	 * server id and the same organizer. Returns -1 when either step fails.
	 */
	public int getOriginalEventId(int evtId) {
		Cursor c = null;
		int ret = -1;

		try {
			c = EasContext
					.getContext()
					.getContentResolver()
					.query(CalendarContent.EventsTable.CONTENT_URI,
							new String[] { "original_sync_id",
											"organizer" },
							"_id = ?",
							new String[] { Integer.toString(evtId) },
							null);

			if ((c != null) && (c.getCount() > 0)) {
				c.moveToFirst();
				ret = getEventIdByServerId(c.getString(0), c.getString(1));
				EasLog.i("getOriginalEventId", "originalEvent : "
										+ c.getString(0));
			}
			EasLog.i("getOriginalEventId", "_id : " + ret);
		} catch (Exception e) {
			EasLog.e(" Exception e = " + e);
		} finally {
			Util.closeCursor(c);
		}
		return ret;
	}

	/**
	 * Reads the eas_comment column, but only for a positive id and when CalendarUtilities reports
	 * calendar support. Returns null otherwise or when the row is not found.
	 */
	public static String getEasComment(int evtId) {
		String ret = null;
		Cursor cursor = null;

		if (evtId <= 0) {
			EasLog.e("eventId < 0");
		} else if (!CalendarUtilities.isCalendarSupport(EasContext.getContext())) {
			EasLog.w("!!!! getEasComment() :: Device preloaded with google calender !!!!");
		} else {
			try {
				cursor = EasContext
						.getContext()
						.getContentResolver()
						.query(CalendarContent.EventsTable.CONTENT_URI,
								new String[] { "eas_comment" },
								"_id=" + evtId, null,
								null);

				if (cursor != null) {
					if (cursor.moveToNext()) {
						ret = cursor.getString(0);
					}
				}
			} catch (SQLiteFullException sqlfe) {
				EasLog.e("SQLiteFullException ", sqlfe);
			} catch (SQLiteException sqle) {
				EasLog.e("SQLiteException ", sqle);
			} catch (SQLException sqle) {
				EasLog.e("SQLException ", sqle);
			} catch (Exception ex) {
				EasLog.e("Exception ", ex);
			} finally {
				Util.closeCursor(cursor);
			}
		}
		return ret;
	}

	/**
	 * After an upload, resets dirty and sync_data1 on the rows that were sent, storing the server
	 * ids recorded in addIdMap for adds, then deletes the rows sent as deletions, all in one
	 * batch. Returns false when applying the batch fails or queuing an add update throws.
	 */
	public static boolean clearDirtyFields(HashMap<Integer, String> addIdMap,
			ArrayList<Integer> chgIdList, ArrayList<Integer> delIdList,
			String emailAddress) {
		CalendarDBOperation calOp = new CalendarDBOperation(emailAddress);
		ContentValues cv = new ContentValues();

		for (Integer dbId : addIdMap.keySet()) { // {ADD}
			cv.clear();
			cv.put("_sync_id", addIdMap.get(dbId));
			cv.put("dirty", 0);
			cv.put("sync_data1", 0);
			try {
				calOp.updateEvent(cv, dbId);
			} catch (SQLiteFullException sqlfe) {
				EasLog.e("SQLiteFullException ", sqlfe);
				return false;
			} catch (SQLiteException sqle) {
				EasLog.e("SQLiteException ", sqle);
				return false;
			} catch (SQLException sqle) {
				EasLog.e(" SQLException ", sqle);
				return false;
			} catch (Exception ex) {
				EasLog.e(" Exception ", ex);
				return false;
			}
		}

		for (Integer chgId : chgIdList) { // {CHANGE}
			cv.clear();
			cv.put("dirty", 0);
			cv.put("sync_data1", 0);
			calOp.updateEvent(cv, chgId);
		}

		for (Integer delRawId : delIdList) {
			calOp.deleteEvent(delRawId);
		}

		if (!calOp.execute()) {
			EasLog.e("apply batch fail clearDirtyFields");
			return false;
		}

		return true;
	}

	/**
	 * Writes the uid at once as the sync adapter: into sync_data3 for an exception, into
	 * sync_data2 otherwise. True when a row changed.
	 */
	public static boolean insertUid(int id, String uid, String accountName,
			boolean isException) {
		boolean retVal = true;
		ContentValues cv = new ContentValues();

		if (isException) {
			cv.put("sync_data3", uid);
		} else {
			cv.put("sync_data2", uid);
		}

		Uri uri = CalendarContent.EventsTable.CONTENT_URI.buildUpon()
				.appendPath(String.valueOf(id)).build();
		uri = CalendarUtilities.asSyncAdapter(uri, accountName);

		int rows = 0;
		try {

			rows = EasContext.getContext().getContentResolver()
					.update(uri, cv, null, null);

		} catch (SQLiteFullException sqlfe) {
			EasLog.e("SQLiteFullException ", sqlfe);
		} catch (SQLiteException sqle) {
			EasLog.e("SQLiteException ", sqle);
		} catch (SQLException sqle) {
			EasLog.e(" SQLException ", sqle);
		} catch (Exception ex) {
			EasLog.e(" Exception ", ex);
		} finally {
			EasLog.d(" insertUid rows " + rows);
		}

		retVal = (rows > 0) ? true : false;
		return retVal;
	}

	/**
	 * Clears the dirty flag and sets sync_data1 to 1. getUpsyncEvents still selects rows with
	 * sync_data1 = 1 until clearDirtyFields resets it to 0.
	 */
	public static boolean setSentMeeting(int id, String accountName) {
		boolean retVal = true;
		ContentValues cv = new ContentValues();
		// clear the dirty flag and mark the meeting as sent
		cv.put("dirty", 0);
		cv.put("sync_data1", 1);

		Uri uri = CalendarContent.EventsTable.CONTENT_URI.buildUpon()
				.appendPath(String.valueOf(id)).build();
		uri = CalendarUtilities.asSyncAdapter(uri, accountName);
		int rows = 0;
		try {
			rows = EasContext.getContext().getContentResolver()
					.update(uri, cv, null, null);
		} catch (SQLiteFullException sqlfe) {
			EasLog.e("SQLiteFullException ", sqlfe);
		} catch (SQLiteException sqle) {
			EasLog.e("SQLiteException ", sqle);
		} catch (SQLException sqle) {
			EasLog.e("SQLException ", sqle);
		} catch (Exception ex) {
			EasLog.e("Exception ", ex);
		} finally {
			EasLog.d(" setSentMeeting ret " + rows);
		}

		retVal = (rows > 0) ? true : false;
		return retVal;
	}

	/**
	 * Upserts the event's sendResponse property with value 3: updates the existing row by its id,
	 * or inserts a new row. True when a row changed or the insert returned a positive id.
	 */
	public static boolean setDoNotSendResponse(int id, String accountName) {
		boolean retVal = true;
		int epEntryId = getExtendedPropertyId(id,
				EXTENDED_PROPERTY_SEND_RESPONSE);
		ContentValues cv = new ContentValues();
		cv.put("event_id", id);
		cv.put("name", EXTENDED_PROPERTY_SEND_RESPONSE);
		cv.put("value", DO_NOT_SEND_RESPONSE);

		Uri uri = CalendarUtilities
				.asSyncAdapter(
						CalendarContent.ExtendedPropertiesTable.CONTENT_URI,
						accountName);

		if (epEntryId > 0) {
			int rows = 0;
			uri = uri.buildUpon().appendPath(String.valueOf(epEntryId)).build();
			try {
				rows = EasContext.getContext().getContentResolver()
						.update(uri, cv, null, null);
			} catch (SQLiteFullException sqlfe) {
				EasLog.e("SQLiteFullException ", sqlfe);
			} catch (SQLiteException sqle) {
				EasLog.e("SQLiteException ", sqle);
			} catch (SQLException sqle) {
				EasLog.e("SQLException ", sqle);
			} catch (Exception ex) {
				EasLog.e("Exception ", ex);
			} finally {
				EasLog.d(" setDoNotSendResponse rows " + rows);
			}

			retVal = (rows > 0) ? true : false;
		} else {
			Uri insertedUri = null;
			try {
				insertedUri = EasContext.getContext().getContentResolver()
						.insert(uri, cv);
			} catch (SQLiteFullException sqlfe) {
				EasLog.e("SQLiteFullException ", sqlfe);
			} catch (SQLiteException sqle) {
				EasLog.e("SQLiteException ", sqle);
			} catch (SQLException sqle) {
				EasLog.e(" SQLException ", sqle);
			} catch (Exception ex) {
				EasLog.e(" Exception ", ex);
			} finally {
				EasLog.d(" setDoNotSendResponse retVal " + insertedUri);
			}

			retVal = (insertedUri != null && ContentUris.parseId(insertedUri) > 0) ? true
					: false;
		}
		return retVal;
	}

	/**
	 * Stores the given value in the event's sync_data4 column, written at once as the sync
	 * adapter. True when a row changed.
	 */
	public static boolean updateSyncVersion(int id, String syncVersion,
			String accountName) {
		boolean retVal = true;
		ContentValues cv = new ContentValues();
		cv.put("sync_data4", syncVersion);
		Uri uri = CalendarContent.EventsTable.CONTENT_URI.buildUpon()
				.appendPath(String.valueOf(id)).build();
		uri = CalendarUtilities.asSyncAdapter(uri, accountName);
		int rows = 0;
		try {
			rows = EasContext.getContext().getContentResolver()
					.update(uri, cv, null, null);
		} catch (SQLiteFullException sqlfe) {
			EasLog.e("SQLiteFullException ", sqlfe);
		} catch (SQLiteException sqle) {
			EasLog.e("SQLiteException ", sqle);
		} catch (SQLException sqle) {
			EasLog.e(" SQLException ", sqle);
		} catch (Exception ex) {
			EasLog.e(" Exception e ", ex);
		} finally {
			EasLog.d(" updateSyncVersion  rows : " + rows);
		}
		retVal = (rows > 0) ? true : false;
		return retVal;
	}

	/**
	 * The id is an extended property row id, not an event id. The row is deleted through the
	 * sync-adapter URI.
	 */
	public static boolean deleteSendResponse(int id, String accountName) {
		Uri uri = CalendarContent.ExtendedPropertiesTable.CONTENT_URI
				.buildUpon().appendPath(String.valueOf(id)).build();
		uri = CalendarUtilities.asSyncAdapter(uri, accountName);
		int rows = 0;
		try {
			rows = EasContext.getContext().getContentResolver()
					.delete(uri, null, null);
		} catch (SQLiteFullException sqlfe) {
			EasLog.e("SQLiteFullException ", sqlfe);
		} catch (SQLiteException sqle) {
			EasLog.e("SQLiteException ", sqle);
		} catch (SQLException sqle) {
			EasLog.e("SQLException ", sqle);
		} catch (Exception ex) {
			EasLog.e("Exception ", ex);
		} finally {
			EasLog.d(" deleteSendResponse  rows : " + rows);
		}

		return (rows > 0) ? true : false;
	}

	/** get the .ics file info begin */
	public static SimpleICalendar getICalendar(long messageKey) {

		// Loads the message's attachments with type 0 and looks among them for the calendar
		// invite.
		ArrayList<EasAttachment> allAttachments = null;
		allAttachments = EasAttachment.restoreAttachmentsByType(messageKey, 0);

		return getICalendar(allAttachments);
	}

	/**
	 * Uses the last attachment whose MIME type is text/calendar. The URI stays null when there is
	 * none.
	 */
	public static SimpleICalendar getICalendar(ArrayList<EasAttachment> attachments) {
		Uri iCalUri = null;
		for (EasAttachment attachment : attachments) {
			if ("text/calendar".equalsIgnoreCase(attachment.mimeType)) {
				iCalUri = Uri.parse(attachment.contentUri);
			}
		}

		return getICalendar(iCalUri);
	}

	/**
	 * Parses all bytes read, in chunks of ICS_BUFFER_SIZE, as a SimpleICalendar.
	 * Returns null when there is no URI, nothing was read, the file is missing or parsing fails.
	 * The stream is closed in every case.
	 */
	public static SimpleICalendar getICalendar(Uri iCalUri) {

		if (iCalUri == null) {
			// there is not calendar invite "ics" content.
			EasLog.i("iCalUri is null");
			return null;
		}

		SimpleICalendar retval = null;
		InputStream inputSteam = null;
		try {
			inputSteam = EasContext.getContext().getContentResolver()
					.openInputStream(iCalUri);
			byte[] buf = new byte[ICS_BUFFER_SIZE];

			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int len;
			while ((len = inputSteam.read(buf)) > 0) {
				out.write(buf, 0, len);
			}

			if (out.size() > 0) {
				retval = new SimpleICalendar(out.toString());
			}
		} catch (FileNotFoundException e) {
			EasLog.e("FileNotFoundException ", e);
		} catch (IOException e) {
			EasLog.e("IOException ", e);
		} catch (SimpleICalendar.FormatException e) {
			EasLog.e("FormatException ", e);
		} finally {

			if (inputSteam != null) {
				try {
					inputSteam.close();
					EasLog.d("inputStream is closed");
				} catch (IOException e) {
					EasLog.e("IOException ", e);
				}
			}
		}
		return retval;
	}

	/** get the .ics file info end */

	public static String getUidByEventId(int eventId) {
		// Returns the event's sync_data2 uid. Returns an empty string when the value is null, the
		// event is missing or the query fails.
		Cursor c = null;

		try {
			Uri uri = CalendarContent.EventsTable.CONTENT_URI.buildUpon()
					.appendPath("" + eventId).build();

			c = EasContext.getContext().getContentResolver().query(uri,
					new String[] { "sync_data2" }, null, null, null);

			if ((c != null) && c.moveToNext()) {
				return (c.getString(0) != null) ? c.getString(0) : "";
			}

		} catch (SQLiteFullException sqlfe) {
			EasLog.e("SQLiteFullException ", sqlfe);
		} catch (SQLiteException sqle) {
			EasLog.e("SQLiteException ", sqle);
		} catch (SQLException sqle) {
			EasLog.e("SQLException ", sqle);
		} catch (Exception ex) {
			EasLog.e("Exception ", ex);
		} finally {
			Util.closeCursor(c);
		}

		return "";
	}

	/**
	 * Tries to update row entryId first. Only when that update throws an exception other than
	 * SQLiteFullException does it insert the values with event_id added. An update that changes 0
	 * rows leads to no insert and returns false. rows holds either the update count or the new row
	 * id, so any positive value means true.
	 */
	public static boolean updateOrInsertExtendedProperty(ContentValues cv,
			int entryId, int eventId, String accountName) {
		boolean retVal = true;

		if (eventId <= 0) {
			EasLog.e("eventId is less than ZERO");
			retVal = false;
		} else {
			Uri uri = CalendarUtilities
					.asSyncAdapter(
							CalendarContent.ExtendedPropertiesTable.CONTENT_URI,
							accountName);
			int rows = 0;
			Uri insertedUri = null;

			try {
				rows = EasContext
						.getContext()
						.getContentResolver()
						.update(ContentUris.withAppendedId(uri, entryId), cv,
								null, null);
			} catch (SQLiteFullException sqlfe) {
				EasLog.e("SQLiteFullException ", sqlfe);
			} catch (Exception uf) {
				cv.put("event_id", eventId);
				try {
					insertedUri = EasContext.getContext().getContentResolver()
							.insert(uri, cv);
				} catch (SQLiteFullException sqlfe) {
					EasLog.e("SQLiteFullException ", sqlfe);
				} catch (SQLiteException sqle) {
					EasLog.e("SQLiteException ", sqle);
				} catch (SQLException sqle) {
					EasLog.e("SQLException ", sqle);
				} catch (Exception ex) {
					EasLog.e("Exception ", ex);
				} finally {
					if (insertedUri != null) {
						rows = (int) ContentUris.parseId(insertedUri);
					}
				}
			} finally {
				EasLog.d(" updateOrInsertExtendedProperty  rows " + rows);
			}
			retVal = (rows > 0) ? true : false;
		}
		return retVal;
	}

	/**
	 * Adds event_id to the caller's ContentValues and inserts them. Returns the new row id, or -1
	 * for a non-positive event id or a failed insert.
	 */
	public static long insertExtendedProperty(ContentValues cv, int eventId,
			String accountName) {

		long retVal = -1;

		if (eventId <= 0) {
			EasLog.e("eventId is less than ZERO");
			retVal = -1;
		} else {
			cv.put("event_id", eventId);
			Uri uri = CalendarUtilities
					.asSyncAdapter(
							CalendarContent.ExtendedPropertiesTable.CONTENT_URI,
							accountName);
			try {
				Uri uriRet = EasContext.getContext().getContentResolver()
						.insert(uri, cv);
				retVal = (uriRet != null) ? ContentUris.parseId(uriRet) : -1;
			} catch (SQLiteFullException sqlfe) {
				EasLog.e("SQLiteFullException ", sqlfe);
			} catch (SQLiteException sqle) {
				EasLog.e("SQLiteException ", sqle);
			} catch (SQLException sqle) {
				EasLog.e(" SQLException ", sqle);
			} catch (Exception ex) {
				EasLog.e(" Exception ", ex);
			}
		}

		return retVal;
	}

	/**
	 * Deletes one extended property row by its _id through the sync-adapter URI. Returns false for
	 * a non-positive id or when no row was deleted.
	 */
	public static boolean deleteExtendedProperty(int id, String accountName) {
		boolean retVal = false;

		if (id <= 0) {
			EasLog.e("id is less than ZERO");
			retVal = false;
		} else {
			int rows = 0;
			Uri uri = CalendarUtilities
					.asSyncAdapter(
							CalendarContent.ExtendedPropertiesTable.CONTENT_URI,
							accountName);

			try {
				rows = EasContext.getContext().getContentResolver()
						.delete(uri, "_id=" + id, null);
			} catch (SQLiteFullException sqlfe) {
				EasLog.e("SQLiteFullException ", sqlfe);
			} catch (SQLiteException sqle) {
				EasLog.e("SQLiteException ", sqle);
			} catch (SQLException sqle) {
				EasLog.e(" SQLException ", sqle);
			} catch (Exception ex) {
				EasLog.e(" Exception ", ex);
			}
			retVal = (rows > 0) ? true : false;
		}
		return retVal;
	}

	/**
	 * A time counts as valid when it is not empty and parses to a non-negative millisecond value.
	 */
	private boolean timeValidationCheck(String time) {

		if (TextUtils.isEmpty(time)
				|| CalendarUtilities.timeStringToMillis(time) < 0) {
			EasLog.e("timeValidationCheck", "Time is wrong! - " + time);
			return false;
		}

		return true;
	}

	/**
	 * Recurrence codes held in CalendarSyncData.recurrenceType and passed to buildRrule; NONE (-1)
	 * means the event has no rrule. getRecurrence can set every code except NOT_DEFINED.
	 */
	public interface RecurrenceType {
		public static final int DAILY = 0;
		public static final int WEEKLY = 1;
		public static final int MONTHLY = 2;
		public static final int MONTHLY_NTHDAY = 3;
		public static final int NONE = -1;
		public static final int NOT_DEFINED = 4;
		public static final int YEARLY = 5;
		public static final int YEARLY_NTHDAY = 6;

	}
}
