/*
 * Pushes locally changed meeting events of one Exchange calendar to the server as mail or meeting
 * responses. sendMeetingIfNeeded walks every dirty event of the calendar. For each event it
 * assigns a UID if one is missing, works out a meeting type with getMeetingType, and hands the
 * event to sendMeeting. That path either sends an EAS meeting response, builds and sends an ICS
 * message, or both. For organizers it then diffs the stored "attendees" extended property against
 * the current attendees, so that people who were removed get a cancellation. The account key,
 * name, collection and calendar id are resolved once in the constructor and shared by every step.
 */
package com.lge.exchange.operation.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Entity;
import android.content.EntityIterator;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Attendees;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.ExtendedProperties;
import android.text.TextUtils;

import com.lge.android.emailcommon.service.EmailServiceStatus;
import com.lge.exchange.context.EasContext;
import com.lge.exchange.controller.EasResponseConverter;
import com.lge.exchange.db.adapt.calendar.CalendarAdapt;
import com.lge.exchange.db.adapt.calendar.ICalendarUtil;
import com.lge.exchange.db.adapt.content.CalendarContent;
import com.lge.exchange.db.adapt.content.CalendarContent.AttendeesTable;
import com.lge.exchange.db.adapt.email.EasAccount;
import com.lge.exchange.db.adapt.email.EasMessage;
import com.lge.exchange.jni.data.EasResponseCode;
import com.lge.exchange.log.EasLog;
import com.lge.exchange.operation.session.EasMeetingResponse;
import com.lge.exchange.operation.session.EasSendMail;
import com.lge.exchange.util.ContentValueReader;
import com.lge.exchange.util.Util;
import com.lge.exchange.util.calendar.CalendarUtilities;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class MeetingHandler {
	private int mAccountKey;
	private String mAccountName;
	private String mCollectionId;
	private int mCalendarId;
	
	/**
	 * Both lookups happen once here, so every later query and send uses this account key and
	 * calendar id.
	 */
	public MeetingHandler(String accountName, String collectionId) {
		mAccountKey = EasAccount.getAccountId(accountName);
		mAccountName = accountName;
		mCollectionId = collectionId;
		mCalendarId = CalendarAdapt.getCalendarId(collectionId, accountName);
	}
	
	/**
	 * Failures of any kind are logged and swallowed, so one bad event stops the rest of this pass
	 * but never reaches the caller. The finally block always closes the iterator and the cursor.
	 */
	public void sendMeetingIfNeeded() {
		EasLog.d("Start sendMeetingIfNeeded");
		ContentResolver cr = EasContext.getContext().getContentResolver();
		Cursor entityCursor = null;
		EntityIterator entityIterator = null;
		
		try {
			// locally changed (dirty) events of this calendar
			entityCursor = cr.query(
					CalendarUtilities.asSyncAdapter(CalendarContent.EventsTable.CONTENT_URI, mAccountName),
					null, 
					Events.CALENDAR_ID + "=? AND dirty=1",
					new String[]{Integer.toString(mCalendarId)}, 
					null);
			if (entityCursor == null) {
				EasLog.d("There is no item to send meeting");
				return;
			}
			
			// Each Entity carries the event row as its values and its attendees and extended
			// properties as sub-values, which the later steps scan by URI.
			entityIterator = CalendarContract.EventsEntity.newEntityIterator(entityCursor, cr);
			if (entityIterator == null) {
				EasLog.d("There is no event to send meeting");
				return;
			}
			
			while (entityIterator.hasNext()) {
				Entity entity = entityIterator.next();
				ContentValues cv = entity.getEntityValues();
				ContentValueReader cvReader = new ContentValueReader(cv);
				
				// cv is the entity's own values, so the UID that insertUid writes into it travels
				// with the entity into sendMeeting.
				if (TextUtils.isEmpty(cvReader.getAsString(Events.SYNC_DATA2))) {
					// no UID yet, create one
					insertUid(cv);
				}
				
				int originalId = -1;
				// For a cancelled exception, the attendees of the original event are copied into
				// the entity first, so getMeetingType and the ICS builder have recipients for the
				// cancel.
				if (cvReader.containsKey(Events.ORIGINAL_SYNC_ID)) {
					originalId = cvReader.getAsInt(Events.ORIGINAL_ID);
					if (cvReader.getAsInt(Events.STATUS) == Events.STATUS_CANCELED) {
						loadOriginalAttendeeInfo(entity, originalId, false);
					}
				}
				
				int meetingType = getMeetingType(entity);
				if (meetingType != EasMessage.MEETING_TYPE_NONE)
				{
					// The sync version is bumped only after an invite or cancel succeeded, and
					// never for responses.
					if (sendMeeting(entity, meetingType)) {
						if (meetingType == EasMessage.MEETING_TYPE_REQUEST
								|| meetingType == EasMessage.MEETING_TYPE_CANCEL)
							updateSyncVersion(cv);
					}
				}
				
				// Only the organizer tracks attendee removals, and this runs whether or not a
				// meeting mail was sent.
				if (mAccountName != null && mAccountName.equalsIgnoreCase(
						cvReader.getAsString(Events.ORGANIZER))) {
					sendMeetingCancelToDeletedAttendees(entity, originalId);
				}
			}
		} catch (SQLiteFullException sqlfe) {
			EasLog.e("SQLiteFullException", sqlfe);
		} catch (SQLiteException sqle) {
			EasLog.e("SQLiteException", sqle);
		} catch (SQLException e) {
			EasLog.e("SQLException", e);
		} catch (Exception e) {
			EasLog.e("Exception", e);
		} finally {
			if (entityIterator != null)
				entityIterator.close();
			Util.closeCursor(entityCursor);
		}
	}
	/**
	 * Works in two modes. With isExternalProperty false, it copies each attendee row of the
	 * original event into the entity as an attendee sub-value; columns 1 to 4 are read as name,
	 * email, relationship and status. With it true, it joins the non-null emails into a
	 * backslash-separated string, such as "a@x\\b@x\\", and stores that as this event's
	 * "attendees" extended property.
	 */
	private void loadOriginalAttendeeInfo(Entity entity, int originalEventId, boolean isExternalProperty) {
		ContentResolver cr = EasContext.getContext().getContentResolver();
		Cursor attendeeCursor = null;
		StringBuilder originalAttendees = new StringBuilder();
		
		try {
			attendeeCursor = cr.query(AttendeesTable.CONTENT_URI, 
					AttendeesTable.PROJECTION, 
					"event_id=?",
					new String[] {originalEventId + "" }, 
					null);
			if (attendeeCursor != null && attendeeCursor.getCount() > 0) {
				while (attendeeCursor.moveToNext()) {
					if(isExternalProperty) {
						String attendeeEmail = attendeeCursor.getString(2);
						if(attendeeEmail == null) {
							EasLog.d("attendee mailId is null");
							continue;
						}
						originalAttendees.append(attendeeEmail).append("\\");
					} else {
						ContentValues attendee = new ContentValues();
						attendee.put(Attendees.ATTENDEE_EMAIL, attendeeCursor.getString(2));
						attendee.put(Attendees.ATTENDEE_NAME, attendeeCursor.getString(1));
						attendee.put(Attendees.ATTENDEE_STATUS, attendeeCursor.getString(4));
						attendee.put(Attendees.ATTENDEE_RELATIONSHIP, attendeeCursor.getString(3));
						entity.addSubValue(AttendeesTable.CONTENT_URI, attendee);
					}
				}
			}
		} catch (SQLiteFullException sqlfe) {
			EasLog.e("SQLiteFullException", sqlfe);
		} catch (SQLiteException sqle) {
			EasLog.e("SQLiteException", sqle);
		} catch (SQLException e) {
			EasLog.e("SQLException", e);
		} catch (Exception e) {
			EasLog.e("Exception", e);
		} finally {
			Util.closeCursor(attendeeCursor);
		}
		
		// The new property is added to the entity only when the insert returned an id. This lets
		// getExternalAttendeeList find it and later update or delete the same row.
		if(isExternalProperty) {
			if (originalAttendees.length() > 0 ) {
				int eventId = entity.getEntityValues().getAsInteger(Events._ID);
				ContentValues attendee = new ContentValues();
				attendee.put(ExtendedProperties.NAME, "attendees");
				attendee.put(ExtendedProperties.VALUE, originalAttendees.toString());
				
				long id = CalendarAdapt.insertExtendedProperty(attendee, eventId, mAccountName);
				
				if(id < 0) {
					EasLog.e("fail to insertExtendedProperty");
				} else {
					attendee.put(ExtendedProperties._ID, (int)id);
					entity.addSubValue(CalendarContent.ExtendedPropertiesTable.CONTENT_URI, attendee);
				}
			}
		}
	}
	
	/**
	 * Increments the numeric version in SYNC_DATA4 and writes it to both cv and the database. For
	 * example, "3" becomes "4" and an empty value becomes "1". A non-numeric value such as "abc"
	 * returns false with nothing changed.
	 */
	private boolean updateSyncVersion(ContentValues cv) {
		ContentValueReader cvReader = new ContentValueReader(cv);
		String version = cvReader.getAsString(Events.SYNC_DATA4);
		if (!TextUtils.isEmpty(version)) {
			try {
				int value = Integer.parseInt(version);
				version = Integer.toString(value+1);
			} catch (NumberFormatException e) {
				EasLog.e("syncVersion(%s) is not number!", version);
				return false;
			}
		} else 
			version = "1";
		
		cv.put(Events.SYNC_DATA4, version);
		
		return CalendarAdapt.updateSyncVersion(cvReader.getAsInt(Events._ID), version, mAccountName);
	}
	
	/**
	 * An exception event, marked by ORIGINAL_SYNC_ID, takes its parent's UID into SYNC_DATA3 and
	 * clears SYNC_DATA2. A standalone event gets a fresh UID built from its id in SYNC_DATA2 and
	 * clears SYNC_DATA3. An id of zero or less is rejected before anything is written.
	 */
	private boolean insertUid(ContentValues cv) {
		boolean result = false;
		ContentValueReader cvReader = new ContentValueReader(cv);
		
		int id = cvReader.getAsInt(Events._ID);
		if (id <= 0) {
			EasLog.e("id(%d) is wrong!", id);
			return false;
		}
		
		boolean isException = cvReader.containsKey(Events.ORIGINAL_SYNC_ID);
		String uid = null;
		if (isException) {
			// exception event - gets parent's UID
			uid = CalendarAdapt.getUidByEventId(cvReader.getAsInt(Events.ORIGINAL_ID));
			cv.put(Events.SYNC_DATA3, uid);
			cv.remove(Events.SYNC_DATA2);
		} else {
			// standalone event - create a new UID
			EasLog.e("UID is not exist. Create new one.");
			uid = CalendarUtilities.createCalendarUid(id);
			cv.put(Events.SYNC_DATA2, uid);
			cv.remove(Events.SYNC_DATA3);
		}
		result = CalendarAdapt.insertUid(id, uid, mAccountName, isException);
		return result;
	}
	
	/**
	 * Returns true when nothing more is needed or the mail went out, and false when building or
	 * sending the message failed. On true, the event is marked as sent so that alreadySent can
	 * skip it later.
	 */
	private boolean sendMeeting(Entity entity, int meetingType) {
		boolean result = true;
		ContentValueReader cvReader = new ContentValueReader(entity.getEntityValues());
		
		ArrayList<Entity.NamedContentValues> subValues = entity.getSubValues();
		/* if the meeting mail was already sent, nothing to do */
		if (alreadySent(cvReader)) {
			EasLog.d("Meeting mail is already sent");
			return true;
		}
		
		// Send a meeting response if needed.
		if (isResponse(meetingType)) {
			sendMeetingResponse(entity, meetingType);
			// The sendResponse extended property can suppress the reply mail after the EAS
			// response has been sent; without that property, the mail is still sent.
			if (!needToSendResponseMail(meetingType, subValues)) {
				EasLog.d("doNotSendResponseMail");
				return true;
			}
		}
		
		EasAccount account = new EasAccount(mAccountName);
		// if server is EasVersion 5 or above, server sends the invitation itself.
		if (meetingType == EasMessage.MEETING_TYPE_REQUEST && account.protocolVersion >= 5) {
			EasLog.d("Server handles sending new mail !!!!"); 
		} else {
			// create ICS
			long msgKey = ICalendarUtil.buildIcsAndCreateMessageFromEntity(EasContext.getContext(), entity, 
					null, meetingType, mAccountKey, null);
			if (msgKey <  0) 
				return false;
			
			EasSendMail sendMail = new EasSendMail(mAccountKey, msgKey);
			EasResponseCode respCode = sendMail.sendMail();
			if (respCode != EasResponseCode.EAS_RESP_SESSION_SUCCESSFUL)
			{
				EasLog.d("Failed to send meeting - respCode = " + respCode);
				EasResponseConverter converter = new EasResponseConverter(respCode);			
				EasLog.d("status = " + converter.getStatusCode() + ", ErrorDetail = " + converter.getErrorDetail());
				// Errors the converter classes as common are reported to the account status. A
				// mailbox-full failure also deletes the message that was just built.
				if (converter.isNecessaryCommonResp())
				{
					
					EmailServiceStatus.processCommonError(EasContext.getContext().getContentResolver(),mAccountKey, converter.getErrorDetail());
				}
				if (respCode == EasResponseCode.EAS_RESP_SERVER_MAILBOX_FULL) {
					EasMessage.delete(mAccountKey, msgKey);
				}
				result = false;
			}
			
		}
		
		if(result) CalendarAdapt.setSentMeeting(cvReader.getAsInt(Events._ID), mAccountName);
		
		return result;
	}

	/**
	 * Pairs the extended-property row id with its stored attendee string. An id of -1 and a null
	 * list mean no "attendees" property was found.
	 */
	private class ExternalAttendeeList {
		public int mId=-1;
		public String mAttendeeList = null;
		public ExternalAttendeeList(int id, String attendeeList) {
			this.mId = id;
			this.mAttendeeList = attendeeList;
		}
	}
	/**
	 * Only the first extended property named "attendees" is used.
	 */
	private ExternalAttendeeList getExternalAttendeeList(ArrayList<Entity.NamedContentValues> subValues) {
		int id = -1;
		String attendeesString = null;
		for (Entity.NamedContentValues ncv: subValues) {
			if (ncv.uri.equals(CalendarContent.ExtendedPropertiesTable.CONTENT_URI)) {
				String propertyName = ncv.values.getAsString(ExtendedProperties.NAME);
				if ("attendees".equals(propertyName)) {
					id = ncv.values.getAsInteger(ExtendedProperties._ID);
					attendeesString = ncv.values.getAsString(ExtendedProperties.VALUE);
					break;
				}
			}
		}	
		ExternalAttendeeList attendees = new ExternalAttendeeList(id, attendeesString);
		return attendees;
	}
	
	/**
	 * Computes the removed attendees as the stored list minus the account and every current
	 * attendee email. For example, a stored "a@x\\b@x\\" with current attendees a@x and c@x leaves
	 * [b@x]. The stored property is then rewritten to "a@x\\c@x\\", or deleted when no attendee
	 * has an email. A cancel (type 2) is sent only to the removed addresses.
	 */
	private void sendMeetingCancelToDeletedAttendees(Entity entity, int originalId) {
		ArrayList<Entity.NamedContentValues> subValues = entity.getSubValues();
		ExternalAttendeeList attendees = getExternalAttendeeList(subValues);		
		
		//for deleted non-modified event, attendee members have to be initialized.
		if (attendees.mAttendeeList == null && originalId != -1) {
			EasLog.d("need to update AttendeeList!!!! ");
			// The property is created from the original event and then read back, so id and list
			// refer to the newly inserted row.
			loadOriginalAttendeeInfo(entity,originalId,true);
			subValues = entity.getSubValues();
			
			attendees = getExternalAttendeeList(subValues);
		}
		int id = attendees.mId;
		String attendeesString = attendees.mAttendeeList;

		ArrayList<String> deletedAttendeeList = convertAttendeesStringToList(attendeesString);
		StringBuilder currentAttendees = new StringBuilder();
		/* deletedAttendee list */
		deletedAttendeeList.remove(mAccountName);
		for (Entity.NamedContentValues ncv: subValues) {
			if (ncv.uri.equals(AttendeesTable.CONTENT_URI)) {
				String attendeeEmail = ncv.values.getAsString(Attendees.ATTENDEE_EMAIL);
				
				// rare case: if attendeeEmail is null		
				if(TextUtils.isEmpty(attendeeEmail)) continue;	
				deletedAttendeeList.remove(attendeeEmail);
				currentAttendees.append(attendeeEmail);
				currentAttendees.append("\\");
			}
		}	

		//update extended property
		String newAttendeesString = currentAttendees.toString();

		// This runs before the empty check, so the stored list is brought up to date even when
		// nobody was removed.
		if(newAttendeesString.isEmpty()) {
			//delete extended property
			CalendarAdapt.deleteExtendedProperty(id, mAccountName);
		} else {
			ContentValues cv = new ContentValues();
			int eventId = entity.getEntityValues().getAsInteger( Events._ID);
			cv.put(ExtendedProperties.VALUE, newAttendeesString);
			cv.put(ExtendedProperties.NAME, "attendees");
			CalendarAdapt.updateOrInsertExtendedProperty(cv, id, eventId, mAccountName);
		}

		if (deletedAttendeeList.isEmpty()) {
			EasLog.d("Deleted Attendee list is empty, returning");
			return;
		} 
		
		/* send cancel message (type 2) to deletedAttendeeList */
		long msgKey = ICalendarUtil.buildIcsAndCreateMessageFromEntity(EasContext.getContext(), entity, 
				null, 2, mAccountKey, deletedAttendeeList);		
		if (msgKey >=  0) {
			EasSendMail sendMail = new EasSendMail(mAccountKey, msgKey);
			EasResponseCode respCode = sendMail.sendMail();
			if (respCode != EasResponseCode.EAS_RESP_SESSION_SUCCESSFUL)
			{
				EasLog.d("Failed to send meeting - respCode = " + respCode);
				EasResponseConverter converter = new EasResponseConverter(respCode);			
				EasLog.d("status = " + converter.getStatusCode() + ", ErrorDetail = " + converter.getErrorDetail());
				if (converter.isNecessaryCommonResp())
				{

					EmailServiceStatus.processCommonError(EasContext.getContext().getContentResolver(),mAccountKey, converter.getErrorDetail());
				}
				if (respCode == EasResponseCode.EAS_RESP_SERVER_MAILBOX_FULL) {
					EasMessage.delete(mAccountKey, msgKey);
				}
			}
		}	
	}

	/**
	 * StringTokenizer skips empty tokens, so a trailing or doubled backslash adds no empty entry,
	 * and a null string gives an empty list.
	 */
	private ArrayList<String> convertAttendeesStringToList(String attendeesString) {
		ArrayList<String> deletedAttendeeList = new ArrayList<String>();
		//convert attendeesString to ArrayList
		if (attendeesString != null) {
			StringTokenizer st = new StringTokenizer(attendeesString,"\\");
			while (st.hasMoreTokens()) {
				deletedAttendeeList.add(st.nextToken());
			}
		}
		return deletedAttendeeList;
	}

	private boolean isResponse(int meetingType) {
		return (meetingType == EasMessage.MEETING_TYPE_ACCEPT 
				|| meetingType == EasMessage.MEETING_TYPE_DECLINE 
				|| meetingType == EasMessage.MEETING_TYPE_TENTATIVE );
	}

	/**
	 * Sent means SYNC_DATA1 is 1 while the event is no longer dirty.
	 */
	private boolean alreadySent(ContentValueReader cvReader) {
		return (cvReader.getAsInt(Events.SYNC_DATA1) == 1 && cvReader.getAsInt(Events.DIRTY) == 0);
	}

	/**
	 * The sendResponse property is deleted as soon as it is found, so it affects only one send. A
	 * VALUE of 1 means send the mail, and any other value means skip it.
	 */
	private boolean needToSendResponseMail(int meetingType, ArrayList<Entity.NamedContentValues> subValues) {
		for (Entity.NamedContentValues ncv: subValues) {
			if (ncv.uri.equals(CalendarContent.ExtendedPropertiesTable.CONTENT_URI)) {
				ContentValueReader cvReader = new ContentValueReader(ncv.values);
				String propertyName = cvReader.getAsString(ExtendedProperties.NAME);
				if ("sendResponse".equals(propertyName)) {
					// delete this value
					CalendarAdapt.deleteSendResponse(cvReader.getAsInt(ExtendedProperties._ID), mAccountName);
					if (cvReader.getAsInt(ExtendedProperties.VALUE) == 1)
						return true;
					else return false;
				}
			}
		}
		return true;
	}

	/**
	 * Only meeting types 4 to 6 map to a response, and protocol versions below 3 get none. The
	 * event's server id is required because the EAS response refers to the item by it.
	 */
	private void sendMeetingResponse(Entity entity, int meetingType) {
		int easVersion = EasAccount.getProtocolVersion(mAccountKey);
		int response = getResponse(meetingType);
		if (response == 0 || easVersion < 3) {
			EasLog.d("MeetingResponse is not required! resp : %d, ver : %d", response, easVersion);
			return;
		}
		
		String serverId = entity.getEntityValues().getAsString(Events._SYNC_ID);
		if (TextUtils.isEmpty(serverId)) {
			EasLog.e("serverId is empty");
			return;
		}
		
		EasMeetingResponse mr = new EasMeetingResponse(mAccountKey, serverId, mCollectionId, response);
		mr.sendMeetingResponse();
	}

	/*
	 * Returns MEETING_TYPE_NONE (nothing to send), MEETING_TYPE_REQUEST (invite),
	 * MEETING_TYPE_CANCEL, MEETING_TYPE_ACCEPT, MEETING_TYPE_TENTATIVE or MEETING_TYPE_DECLINE.
	 */
	private int getMeetingType(Entity entity) {
		// The first attendee row other than the organizer decides the result. If the account is
		// the organizer, the result is invite or cancel. If that row is the account, the result is
		// decline when cancelled, or else follows its attendee status. An event with no such
		// attendee row yields 0.
		if (TextUtils.isEmpty(mAccountName)) {
			EasLog.e("accountName is empty!");
			return EasMessage.MEETING_TYPE_NONE;
		}
		ContentValueReader cvReader = new ContentValueReader(entity.getEntityValues());
		ArrayList<Entity.NamedContentValues> subValues = entity.getSubValues();
		
		int meetingType = EasMessage.MEETING_TYPE_NONE;
		boolean isCancelled = false;
		// A deleted event and a cancelled status are treated the same way.
		isCancelled = cvReader.getAsInt(Events.DELETED) == 1
				|| cvReader.getAsInt(Events.STATUS) == Events.STATUS_CANCELED;
		String organizer = cvReader.getAsString(Events.ORGANIZER);
		
		for (Entity.NamedContentValues ncv: subValues) {
			if (ncv.uri.equals(AttendeesTable.CONTENT_URI)) {
				ContentValueReader attendeeValueReader = new ContentValueReader(ncv.values);
				String attendee = attendeeValueReader.getAsString(Attendees.ATTENDEE_EMAIL);
				if (organizer != null && organizer.equalsIgnoreCase(attendee)) continue;
				
				// if an user is organizer...
				if (mAccountName.equalsIgnoreCase(organizer)) {
					if (isCancelled)
						meetingType = EasMessage.MEETING_TYPE_CANCEL;
					else 
						meetingType = EasMessage.MEETING_TYPE_REQUEST;
					
					break;
					
				} else if (mAccountName.equalsIgnoreCase(attendee)) {
					if (isCancelled)
						meetingType = EasMessage.MEETING_TYPE_DECLINE;
					else {
						int attendeeStatus = attendeeValueReader.getAsInt(Attendees.ATTENDEE_STATUS); 
						meetingType = meetingTypeFromAttendeeStatus(attendeeStatus);
					}
					break;
				}
			}
		}
		return meetingType;
	}
	
	/**
	 * Statuses other than accepted, tentative and declined map to MEETING_TYPE_NONE, and
	 * sendMeeting is then never called for that event.
	 */
	private int meetingTypeFromAttendeeStatus(int attendeeStatus) {
		int meetingType = EasMessage.MEETING_TYPE_NONE;
		switch(attendeeStatus) {
		case Attendees.ATTENDEE_STATUS_ACCEPTED    : meetingType = EasMessage.MEETING_TYPE_ACCEPT; break;
		case Attendees.ATTENDEE_STATUS_TENTATIVE   : meetingType = EasMessage.MEETING_TYPE_TENTATIVE; break;
		case Attendees.ATTENDEE_STATUS_DECLINED    : meetingType = EasMessage.MEETING_TYPE_DECLINE; break;
		}
		return meetingType;
	}
	
	/**
	 * Maps the accept, tentative and decline meeting types to the response codes below, and all
	 * other types to EAS_RESPONSE_NONE, which makes sendMeetingResponse return early.
	 */
	private int getResponse(int meetingType) {
		int response = EAS_RESPONSE_NONE;
		switch (meetingType) {
		case EasMessage.MEETING_TYPE_ACCEPT: 	response = EAS_RESPONSE_ACCEPT; break;
		case EasMessage.MEETING_TYPE_TENTATIVE:	response = EAS_RESPONSE_TENTATIVE; break;
		case EasMessage.MEETING_TYPE_DECLINE:  	response = EAS_RESPONSE_DECLINE; break;
		} 
		return response;
	}
	
	/**
	 * Response codes passed to EasMeetingResponse.
	 */
	public static final int EAS_RESPONSE_NONE = 0;
	public static final int EAS_RESPONSE_ACCEPT = 1;
	public static final int EAS_RESPONSE_TENTATIVE = 2;
	public static final int EAS_RESPONSE_DECLINE = 3;
}
