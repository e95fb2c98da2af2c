/*
 * Turns synced contact records into one batch of Contacts provider operations and applies that
 * batch in a single call. The class is itself the list of queued operations: insertContact queues
 * one raw-contact insert and then data rows that point back to it, while the delete and update
 * methods queue row-level changes. mCount and mContactBackValue keep the list position of the
 * current raw contact so that later data rows can reference its new ID. Callers queue any number
 * of contacts or deletions, then call execute, which submits the list and always empties it.
 */
package com.lge.exchange.db.adapt;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SqliteWrapper;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.util.Base64;

import com.lge.exchange.context.EasContext;
import com.lge.exchange.data.ContactSyncData;
import com.lge.exchange.db.adapt.email.EasMailbox;
import com.lge.exchange.log.EasLog;
import com.lge.exchange.util.Util;

import java.util.ArrayList;

/**
 * Every queued operation goes into this list, and execute hands the whole list to applyBatch, so
 * list order is the order the provider applies them in.
 */
public class ContactDBOperation extends ArrayList<ContentProviderOperation>{

	private static final long serialVersionUID = 1L;

    /**
     * Counts operations added through add(op) since the last execute. Only the single-argument add
     * below increments it; other ArrayList insertions would leave it behind size() and misplace
     * back references.
     */
    private int mCount = 0;
    /**
     * List index of the raw-contact insert that data rows of the current contact refer to. Field
     * initialisers run in order, so this starts at 0.
     */
    private int mContactBackValue = mCount;
	/**
	 * Holds the group ID from the latest category lookup. It is overwritten on each loop pass in
	 * addCategoryOperation and read only there.
	 */
	private long groupId = 0;

	@Override
	public boolean add(ContentProviderOperation op){
		// Appends and then counts, so after this call mCount is the index the next operation will
		// occupy. The method always reports true whatever the list does.
		super.add(op);
		mCount++;
		return true;
	}

	public void insertContact(String emailAddress, ContactSyncData data){
	    // The raw-contact insert queued next lands at index mCount. Saving that index here lets
	    // every data row below back-reference it. For example, if the first contact used indices 0
	    // to 3 (raw contact, name, two phones), the second contact's raw contact is at 4.
	    mContactBackValue = mCount;
		// TextUtils.isEmpty is true for null as well as "", so a missing first or last name is
		// stored as an empty string, never null.
		if(TextUtils.isEmpty(data.FirstName)){
			data.FirstName = "";
		}
		if(TextUtils.isEmpty(data.LastName)){
			data.LastName = "";
		}
		// Used only to read the display name of the contact's parent folder, which is stored in
		// SYNC2 next to the folder ID in SYNC1.
		EasMailbox parentBox = new EasMailbox(emailAddress, data.ParentId );

        // The raw-contact row has to be queued before any data row, because a back reference can
        // only point at a result that is earlier in the batch. SOURCE_ID holds the server ID that
        // deleteContact later matches, and SYNC1 holds the folder ID that deleteContactFolder
        // matches.
        add(newInsertOperation(ContactsContract.RawContacts.CONTENT_URI, emailAddress, true)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, "com.android.exchange")
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, emailAddress)
                .withValue(ContactsContract.RawContacts.SOURCE_ID, data.ServerId)
                .withValue(ContactsContract.RawContacts.SYNC1, data.ParentId)
                .withValue(ContactsContract.RawContacts.SYNC2, parentBox.displayName )
                .build());

		// Category rows are queued before the name and all other data rows. Each data helper below
		// adds nothing for fields that are empty.
		addCategoryOperation(emailAddress, data);

		addNameOperation(emailAddress, data);

		addPhoneOperation(emailAddress, data);

		addEmailOperation(emailAddress, data);

		addAddressOperation(emailAddress, data);

		addIMOperation(emailAddress, data);
		
		addEventOperation(emailAddress, data);
		
		addOtherFieldsOperation(emailAddress, data);
	}

	/**
	 * Queues website, organization, note, nickname and photo rows. Each row is added only when its
	 * source field is non-empty.
	 */
	private void addOtherFieldsOperation(String emailAddress,
			ContactSyncData data) {
		if(!TextUtils.isEmpty(data.WebPage)){
			add(newInsertOperation(Data.CONTENT_URI, emailAddress, true)
					.withValueBackReference(Website.RAW_CONTACT_ID, mContactBackValue)
					.withValue(Data.MIMETYPE, Website.CONTENT_ITEM_TYPE)
					.withValue(Website.URL, data.WebPage)
					.withValue(Website.TYPE, Website.TYPE_OTHER)
					.build());
		}
		
		// One organization row collects all four work fields. It is created when at least one of
		// them is present, and only the present fields are set on it.
		if(!TextUtils.isEmpty(data.CompanyName) || !TextUtils.isEmpty(data.JobTitle) 
		|| !TextUtils.isEmpty(data.Department) || !TextUtils.isEmpty(data.OfficeLocation)){
			ContentProviderOperation.Builder opbldr = newInsertOperation(Data.CONTENT_URI,
					emailAddress, true);
			opbldr.withValueBackReference(Email.RAW_CONTACT_ID, mContactBackValue);
			opbldr.withValue(Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE);
			if(!TextUtils.isEmpty(data.CompanyName)){
				opbldr.withValue(Organization.COMPANY, data.CompanyName);
			}
			if(!TextUtils.isEmpty(data.JobTitle)){
				opbldr.withValue(Organization.TITLE, data.JobTitle);
			}
			if(!TextUtils.isEmpty(data.Department)){
				opbldr.withValue(Organization.DEPARTMENT, data.Department);
			}
			if(!TextUtils.isEmpty(data.OfficeLocation)){
				opbldr.withValue(Organization.OFFICE_LOCATION, data.OfficeLocation);
			}
			// The type is always work, whichever of the four fields triggered the row.
			opbldr.withValue(Organization.TYPE, Organization.TYPE_WORK);
			add(opbldr.build());
		}
		
		if(!TextUtils.isEmpty(data.Body)){
			add(newInsertOperation(Data.CONTENT_URI, emailAddress, true)
					.withValueBackReference(Website.RAW_CONTACT_ID, mContactBackValue)
					.withValue(Data.MIMETYPE, Note.CONTENT_ITEM_TYPE)
					.withValue(Note.NOTE, data.Body)
					.build());
		}
		
		if(!TextUtils.isEmpty(data.NickName)){
			add(newInsertOperation(Data.CONTENT_URI, emailAddress, true)
					.withValueBackReference(Website.RAW_CONTACT_ID, mContactBackValue)
					.withValue(Data.MIMETYPE, Nickname.CONTENT_ITEM_TYPE)
					.withValue(Nickname.NAME, data.NickName)
					.build());
		}
		
		// The picture arrives as Base64 text and is decoded here to raw bytes for the photo
		// column. Malformed Base64 makes Base64.decode throw IllegalArgumentException, and that
		// escapes insertContact.
		if(!TextUtils.isEmpty(data.Picture)){
			add(newInsertOperation(Data.CONTENT_URI, emailAddress, true)
					.withValueBackReference(Website.RAW_CONTACT_ID, mContactBackValue)
					.withValue(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE)
					.withValue(Photo.PHOTO, Base64.decode(data.Picture.getBytes(), Base64.DEFAULT))
					.build());
		}
		
	}

	/**
	 * Queues up to two event rows. The date strings are stored exactly as received, with no
	 * parsing or reformatting.
	 */
	private void addEventOperation(String emailAddress, ContactSyncData data) {
		if(!TextUtils.isEmpty(data.Anniversary)){
			add(newInsertOperation(ContactsContract.Data.CONTENT_URI, emailAddress, true)
					.withValueBackReference(Event.RAW_CONTACT_ID, mContactBackValue)
					.withValue(Data.MIMETYPE, ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE)
					.withValue(ContactsContract.CommonDataKinds.Event.START_DATE, data.Anniversary)
					.withValue(ContactsContract.CommonDataKinds.Event.TYPE,ContactsContract.CommonDataKinds.Event.TYPE_ANNIVERSARY)
					.build());
		}
		
		if(!TextUtils.isEmpty(data.Birthday)){
			add(newInsertOperation(ContactsContract.Data.CONTENT_URI, emailAddress, true)
					.withValueBackReference(Event.RAW_CONTACT_ID, mContactBackValue)
					.withValue(Data.MIMETYPE, Event.CONTENT_ITEM_TYPE)
					.withValue(ContactsContract.CommonDataKinds.Event.START_DATE, data.Birthday)
					.withValue(ContactsContract.CommonDataKinds.Event.TYPE,ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY)
					.build());
		}
		
	}

	/**
	 * Queues one IM row for each non-empty IM address, up to three. Only the address column and
	 * mimetype are set; no protocol or type value is given.
	 */
	private void addIMOperation(String emailAddress, ContactSyncData data) {
		if(!TextUtils.isEmpty(data.IMAddress)){
			add(newInsertOperation(ContactsContract.Data.CONTENT_URI, emailAddress, true)
					.withValueBackReference(StructuredName.RAW_CONTACT_ID, mContactBackValue)
					.withValue(ContactsContract.CommonDataKinds.Im.MIMETYPE,ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE)
		            .withValue(ContactsContract.CommonDataKinds.Im.DATA1,data.IMAddress)
					.build());
		}
		
		if(!TextUtils.isEmpty(data.IMAddress2)){
			add(newInsertOperation(ContactsContract.Data.CONTENT_URI, emailAddress, true)
					.withValueBackReference(StructuredName.RAW_CONTACT_ID, mContactBackValue)
					.withValue(ContactsContract.CommonDataKinds.Im.MIMETYPE,ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE)
		            .withValue(ContactsContract.CommonDataKinds.Im.DATA1,data.IMAddress2)
					.build());
		}
		
		if(!TextUtils.isEmpty(data.IMAddress3)){
			add(newInsertOperation(ContactsContract.Data.CONTENT_URI, emailAddress, true)
					.withValueBackReference(StructuredName.RAW_CONTACT_ID, mContactBackValue)
					.withValue(ContactsContract.CommonDataKinds.Im.MIMETYPE,ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE)
		            .withValue(ContactsContract.CommonDataKinds.Im.DATA1,data.IMAddress3)
					.build());
		}
		
	}
	
	/**
	 * Queues up to three postal rows, in the fixed order home, business, other.
	 */
	private void addAddressOperation(String emailAddress, ContactSyncData data) {
		addHomeAddressOperation(emailAddress, data);

		addBuisnessAddressOperation(emailAddress, data);

		addOtherAddressOperation(emailAddress, data);
	}

	/**
	 * Builds one postal row from whichever of the five address parts are present. A row is queued
	 * only if at least one part is non-empty.
	 */
	private void addOtherAddressOperation(String emailAddress, ContactSyncData data) {
		if(!TextUtils.isEmpty(data.OtherAddressCountry) || !TextUtils.isEmpty(data.OtherAddressState)
				|| !TextUtils.isEmpty(data.OtherAddressCity) || !TextUtils.isEmpty(data.OtherAddressStreet)
				|| !TextUtils.isEmpty(data.OtherAddressPostalCode)){
			ContentProviderOperation.Builder opbldr = newInsertOperation(ContactsContract.Data.CONTENT_URI,
					emailAddress, true);
			opbldr.withValueBackReference(StructuredPostal.RAW_CONTACT_ID, mContactBackValue);
			opbldr.withValue(StructuredName.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE);
			if(!TextUtils.isEmpty(data.OtherAddressCountry)){
				opbldr.withValue(StructuredPostal.COUNTRY, data.OtherAddressCountry);
			}
			if(!TextUtils.isEmpty(data.OtherAddressState)){
				opbldr.withValue(StructuredPostal.REGION, data.OtherAddressState);
			}
			if(!TextUtils.isEmpty(data.OtherAddressCity)){
				opbldr.withValue(StructuredPostal.CITY, data.OtherAddressCity);
			}
			if(!TextUtils.isEmpty(data.OtherAddressStreet)){
				opbldr.withValue(StructuredPostal.STREET, data.OtherAddressStreet);
			}
			if(!TextUtils.isEmpty(data.OtherAddressPostalCode)){
				opbldr.withValue(StructuredPostal.POSTCODE, data.OtherAddressPostalCode);
			}
			opbldr.withValue(StructuredPostal.TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER);
			add(opbldr.build());
		}
	}

	/**
	 * Same pattern as the other-address helper, using the business fields and the work type.
	 */
	private void addBuisnessAddressOperation(String emailAddress, ContactSyncData data) {
		if(!TextUtils.isEmpty(data.BusinessAddressCountry) || !TextUtils.isEmpty(data.BusinessAddressState)
				|| !TextUtils.isEmpty(data.BusinessAddressCity) || !TextUtils.isEmpty(data.BusinessAddressStreet)
				|| !TextUtils.isEmpty(data.BusinessAddressPostalCode)){
			ContentProviderOperation.Builder opbldr = newInsertOperation(ContactsContract.Data.CONTENT_URI,
					emailAddress, true);
			opbldr.withValueBackReference(StructuredPostal.RAW_CONTACT_ID, mContactBackValue);
			opbldr.withValue(StructuredName.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE);
			if(!TextUtils.isEmpty(data.BusinessAddressCountry)){
				opbldr.withValue(StructuredPostal.COUNTRY, data.BusinessAddressCountry);
			}
			if(!TextUtils.isEmpty(data.BusinessAddressState)){
				opbldr.withValue(StructuredPostal.REGION, data.BusinessAddressState);
			}
			if(!TextUtils.isEmpty(data.BusinessAddressCity)){
				opbldr.withValue(StructuredPostal.CITY, data.BusinessAddressCity);
			}
			if(!TextUtils.isEmpty(data.BusinessAddressStreet)){
				opbldr.withValue(StructuredPostal.STREET, data.BusinessAddressStreet);
			}
			if(!TextUtils.isEmpty(data.BusinessAddressPostalCode)){
				opbldr.withValue(StructuredPostal.POSTCODE, data.BusinessAddressPostalCode);
			}
			opbldr.withValue(StructuredPostal.TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK);
			add(opbldr.build());
		}
	}

	/**
	 * Same pattern as the other-address helper, using the home fields and the home type.
	 */
	private void addHomeAddressOperation(String emailAddress, ContactSyncData data) {
		if(!TextUtils.isEmpty(data.HomeAddressCountry) || !TextUtils.isEmpty(data.HomeAddressState)
				|| !TextUtils.isEmpty(data.HomeAddressCity) || !TextUtils.isEmpty(data.HomeAddressStreet)
				|| !TextUtils.isEmpty(data.HomeAddressPostalCode)){
			ContentProviderOperation.Builder opbldr = newInsertOperation(ContactsContract.Data.CONTENT_URI,
					emailAddress, true);
			opbldr.withValueBackReference(StructuredPostal.RAW_CONTACT_ID, mContactBackValue);
			opbldr.withValue(StructuredName.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE);
			if(!TextUtils.isEmpty(data.HomeAddressCountry)){
				opbldr.withValue(StructuredPostal.COUNTRY, data.HomeAddressCountry);
			}
			if(!TextUtils.isEmpty(data.HomeAddressState)){
				opbldr.withValue(StructuredPostal.REGION, data.HomeAddressState);
			}
			if(!TextUtils.isEmpty(data.HomeAddressCity)){
				opbldr.withValue(StructuredPostal.CITY, data.HomeAddressCity);
			}
			if(!TextUtils.isEmpty(data.HomeAddressStreet)){
				opbldr.withValue(StructuredPostal.STREET, data.HomeAddressStreet);
			}
			if(!TextUtils.isEmpty(data.HomeAddressPostalCode)){
				opbldr.withValue(StructuredPostal.POSTCODE, data.HomeAddressPostalCode);
			}
			opbldr.withValue(StructuredPostal.TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME);
			add(opbldr.build());
		}
	}

	/**
	 * Queues one row per non-empty email field, always with the work type. Each value is first
	 * passed through getEmailAddress so that a "name <address>" form is reduced to the bracketed
	 * part.
	 */
	private void addEmailOperation(String emailAddress, ContactSyncData data) {
		if(!TextUtils.isEmpty(data.Email1Address)){
			add(newInsertOperation(Data.CONTENT_URI, emailAddress, true)
					.withValueBackReference(StructuredName.RAW_CONTACT_ID, mContactBackValue)
					.withValue(Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
					.withValue(ContactsContract.CommonDataKinds.Email.DATA1, getEmailAddress(data.Email1Address))
					.withValue(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK)
					.build());
		}
		if(!TextUtils.isEmpty(data.Email2Address)){
			add(newInsertOperation(Data.CONTENT_URI, emailAddress, true)
					.withValueBackReference(StructuredName.RAW_CONTACT_ID, mContactBackValue)
					.withValue(Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
					.withValue(ContactsContract.CommonDataKinds.Email.DATA1, getEmailAddress(data.Email2Address))
					.withValue(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK)
					.build());
		}
		if(!TextUtils.isEmpty(data.Email3Address)){
			add(newInsertOperation(Data.CONTENT_URI, emailAddress, true)
					.withValueBackReference(StructuredName.RAW_CONTACT_ID, mContactBackValue)
					.withValue(Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
					.withValue(ContactsContract.CommonDataKinds.Email.DATA1, getEmailAddress(data.Email3Address))
					.withValue(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK)
					.build());
		}

	}
	
	/**
	 * Phone rows are queued in three groups, voice, fax and other, and each non-empty number
	 * becomes its own data row.
	 */
	private void addPhoneOperation(String emailAddress, ContactSyncData data) {
		addPhoneTelOperation(emailAddress, data);

		addPhoneFaxOperation(emailAddress, data);
		
		addPhoneOtherOperation(emailAddress, data);

	}
	
	/**
	 * Both home numbers are stored with the home type, and both business numbers with the work
	 * type. Two numbers of the same kind therefore give two rows with the same type.
	 */
	private void addPhoneTelOperation(String emailAddress, ContactSyncData data) {
		if(!TextUtils.isEmpty(data.HomePhoneNumber)){
			add(newInsertOperation(ContactsContract.Data.CONTENT_URI, emailAddress, true)
		            .withValueBackReference(Phone.RAW_CONTACT_ID, mContactBackValue)
		            .withValue(ContactsContract.CommonDataKinds.Organization.MIMETYPE,ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
		            .withValue(ContactsContract.CommonDataKinds.Phone.DATA1,data.HomePhoneNumber)
		            .withValue(ContactsContract.CommonDataKinds.Phone.TYPE,ContactsContract.CommonDataKinds.Phone.TYPE_HOME)
		            .build());
		}
		if(!TextUtils.isEmpty(data.Home2PhoneNumber)){
			add(newInsertOperation(ContactsContract.Data.CONTENT_URI, emailAddress, true)
		            .withValueBackReference(Phone.RAW_CONTACT_ID, mContactBackValue)
		            .withValue(ContactsContract.CommonDataKinds.Organization.MIMETYPE,ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
		            .withValue(ContactsContract.CommonDataKinds.Phone.DATA1,data.Home2PhoneNumber)
		            .withValue(ContactsContract.CommonDataKinds.Phone.TYPE,ContactsContract.CommonDataKinds.Phone.TYPE_HOME)
		            .build());
		}
		
		if(!TextUtils.isEmpty(data.MobilePhoneNumber)){
			add(newInsertOperation(ContactsContract.Data.CONTENT_URI, emailAddress, true)
		            .withValueBackReference(Phone.RAW_CONTACT_ID, mContactBackValue)
		            .withValue(Data.MIMETYPE,Phone.CONTENT_ITEM_TYPE)
		            .withValue(Phone.DATA1,data.MobilePhoneNumber)
		            .withValue(Phone.TYPE,Phone.TYPE_MOBILE)
		            .build());
		}
		
		if(!TextUtils.isEmpty(data.BusinessPhoneNumber)){
			add(newInsertOperation(ContactsContract.Data.CONTENT_URI, emailAddress, true)
		            .withValueBackReference(Phone.RAW_CONTACT_ID, mContactBackValue)
		            .withValue(Data.MIMETYPE,Phone.CONTENT_ITEM_TYPE)
		            .withValue(Phone.DATA1,data.BusinessPhoneNumber)
		            .withValue(Phone.TYPE,Phone.TYPE_WORK)
		            .build());
		}
		
		if(!TextUtils.isEmpty(data.Business2PhoneNumber)){
			add(newInsertOperation(ContactsContract.Data.CONTENT_URI, emailAddress, true)
		            .withValueBackReference(Phone.RAW_CONTACT_ID, mContactBackValue)
		            .withValue(Data.MIMETYPE,Phone.CONTENT_ITEM_TYPE)
		            .withValue(Phone.DATA1,data.Business2PhoneNumber)
		            .withValue(Phone.TYPE,Phone.TYPE_WORK)
		            .build());
		}
	}
	
	/**
	 * Each of these fields maps to a single phone type. Empty or null fields add no row.
	 */
	private void addPhoneOtherOperation(String emailAddress, ContactSyncData data) {
		if(!TextUtils.isEmpty(data.CarPhoneNumber)){
			add(newInsertOperation(ContactsContract.Data.CONTENT_URI, emailAddress, true)
		            .withValueBackReference(Phone.RAW_CONTACT_ID, mContactBackValue)
		            .withValue(Data.MIMETYPE,Phone.CONTENT_ITEM_TYPE)
		            .withValue(Phone.DATA1,data.CarPhoneNumber)
		            .withValue(Phone.TYPE,Phone.TYPE_CAR)
		            .build());
		}
		if(!TextUtils.isEmpty(data.CompanyMainPhone)){
			add(newInsertOperation(ContactsContract.Data.CONTENT_URI, emailAddress, true)
		            .withValueBackReference(Phone.RAW_CONTACT_ID, mContactBackValue)
		            .withValue(Data.MIMETYPE,Phone.CONTENT_ITEM_TYPE)
		            .withValue(Phone.DATA1,data.CompanyMainPhone)
		            .withValue(Phone.TYPE,Phone.TYPE_COMPANY_MAIN)
		            .build());
		}
		if(!TextUtils.isEmpty(data.PagerNumber)){
			add(newInsertOperation(ContactsContract.Data.CONTENT_URI, emailAddress, true)
		            .withValueBackReference(Phone.RAW_CONTACT_ID, mContactBackValue)
		            .withValue(Data.MIMETYPE,Phone.CONTENT_ITEM_TYPE)
		            .withValue(Phone.DATA1,data.PagerNumber)
		            .withValue(Phone.TYPE,Phone.TYPE_PAGER)
		            .build());
		}
		if(!TextUtils.isEmpty(data.RadioPhoneNumber)){
			add(newInsertOperation(ContactsContract.Data.CONTENT_URI, emailAddress, true)
		            .withValueBackReference(Phone.RAW_CONTACT_ID, mContactBackValue)
		            .withValue(Data.MIMETYPE,Phone.CONTENT_ITEM_TYPE)
		            .withValue(Phone.DATA1,data.RadioPhoneNumber)
		            .withValue(Phone.TYPE,Phone.TYPE_RADIO)
		            .build());
		}
		if(!TextUtils.isEmpty(data.MMS)){
			add(newInsertOperation(ContactsContract.Data.CONTENT_URI, emailAddress, true)
		            .withValueBackReference(Phone.RAW_CONTACT_ID, mContactBackValue)
		            .withValue(Data.MIMETYPE,Phone.CONTENT_ITEM_TYPE)
		            .withValue(Phone.DATA1,data.MMS)
		            .withValue(Phone.TYPE,Phone.TYPE_MMS)
		            .build());
		}
		if(!TextUtils.isEmpty(data.AssistantTelephoneNumber)){
			add(newInsertOperation(ContactsContract.Data.CONTENT_URI, emailAddress, true)
		            .withValueBackReference(Phone.RAW_CONTACT_ID, mContactBackValue)
		            .withValue(Data.MIMETYPE,Phone.CONTENT_ITEM_TYPE)
		            .withValue(Phone.DATA1,data.AssistantTelephoneNumber)
		            .withValue(Phone.TYPE,Phone.TYPE_ASSISTANT)
		            .build());
		}
	}

	/**
	 * Home and business fax numbers map to their matching fax types.
	 */
	private void addPhoneFaxOperation(String emailAddress, ContactSyncData data) {
		if(!TextUtils.isEmpty(data.HomeFaxNumber)){
			add(newInsertOperation(ContactsContract.Data.CONTENT_URI, emailAddress, true)
		            .withValueBackReference(Phone.RAW_CONTACT_ID, mContactBackValue)
		            .withValue(Data.MIMETYPE,Phone.CONTENT_ITEM_TYPE)
		            .withValue(Phone.DATA1,data.HomeFaxNumber)
		            .withValue(Phone.TYPE,Phone.TYPE_FAX_HOME)
		            .build());
		}
		if(!TextUtils.isEmpty(data.BusinessFaxNumber)){
			add(newInsertOperation(ContactsContract.Data.CONTENT_URI, emailAddress, true)
		            .withValueBackReference(Phone.RAW_CONTACT_ID, mContactBackValue)
		            .withValue(Data.MIMETYPE,Phone.CONTENT_ITEM_TYPE)
		            .withValue(Phone.DATA1,data.BusinessFaxNumber)
		            .withValue(Phone.TYPE,Phone.TYPE_FAX_WORK)
		            .build());
		}
	}

	/**
	 * Queued for every contact, even when all name fields are empty. FileAs fills the display name
	 * and the Yomi fields fill the phonetic given and family names.
	 */
	private void addNameOperation(String emailAddress, ContactSyncData data) {
		add(newInsertOperation(Data.CONTENT_URI, emailAddress, true).withValueBackReference(StructuredName.RAW_CONTACT_ID, mContactBackValue)
					.withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
					.withValue(StructuredName.DISPLAY_NAME, data.FileAs)
					.withValue(StructuredName.PREFIX, data.Title)
					.withValue(StructuredName.GIVEN_NAME, data.FirstName)
					.withValue(StructuredName.MIDDLE_NAME, data.MiddleName)
					.withValue(StructuredName.FAMILY_NAME, data.LastName)
					.withValue(StructuredName.SUFFIX, data.Suffix)
					.withValue(StructuredName.PHONETIC_GIVEN_NAME, data.YomiFirstName)
					.withValue(StructuredName.PHONETIC_FAMILY_NAME, data.YomiLastName)
					.build());
	}

	/**
	 * Reads category names in order and stops at the first null entry, so any entries after a null
	 * are never looked at.
	 */
	private void addCategoryOperation(String emailAddress, ContactSyncData data) {
		String[] category = data.getCategoryData();
		for (int i = 0; i < category.length; i++) {
			if(category[i] == null){
				break;
			}
			// Looks up the group by title within this account. When no group matches, or the query
			// fails, getGroupId returns 0, and no membership row is queued for that category.
			groupId = getGroupId(emailAddress, category[i]);
			EasLog.d(" INSERT : GroupId = "+groupId+" Category = "+category[i]);
			if (groupId == 0) {
				continue;
			}
			add(newInsertOperation(Data.CONTENT_URI, emailAddress, true).withValueBackReference(Email.RAW_CONTACT_ID, mContactBackValue)
							.withValue(Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE)
							.withValue(GroupMembership.GROUP_ROW_ID, groupId).build());
		}
	}

	/**
	 * Deletes the account's raw contacts whose SOURCE_ID equals the server ID stored by
	 * insertContact. The account type and name in the selection limit the match to this account.
	 */
	public void deleteContact(final String emailAddress, final String serverId) {
		add(newDeleteOperation(ContactsContract.RawContacts.CONTENT_URI, emailAddress, true)
                        .withSelection(ContactsContract.RawContacts.ACCOUNT_TYPE + " = ? AND "
                                        + ContactsContract.RawContacts.ACCOUNT_NAME + " = ? AND "
                                        + ContactsContract.RawContacts.SOURCE_ID + " = ?",
                                        new String[] { "com.android.exchange", 
                                        			   emailAddress, 
                                        			   serverId} )
                        .build());
	}

	/**
	 * Deletes every raw contact of this Exchange account in one operation.
	 */
	public void deleteAllContact(final String emailAddress) {
		add(newDeleteOperation(ContactsContract.RawContacts.CONTENT_URI, emailAddress, true)
                        .withSelection(ContactsContract.RawContacts.ACCOUNT_TYPE + " = ? AND "
                                        + ContactsContract.RawContacts.ACCOUNT_NAME + " = ?",
                                        new String[] { "com.android.exchange", 
                                        			   emailAddress})
                        .build());
	}

	/**
	 * Returns true when the list was empty or the batch applied, and false when any exception was
	 * caught. In both cases the finally block empties the list and resets mCount, so a failed
	 * batch is dropped rather than kept for a retry.
	 */
	public boolean execute() {
		boolean ret = false;
		try {
			if (!isEmpty()) {
				// The list itself is passed as the operation list, which is why the class extends
				// ArrayList. Back references resolve against indices inside this one call.
				EasContext.getContext().getContentResolver()
				.applyBatch(ContactsContract.AUTHORITY, this);
			}
			ret = true;
		} catch (RemoteException e) {
			EasLog.e("RemoteException ", e);
		} catch(OperationApplicationException oae){
		    EasLog.e("OperationApplicationException ", oae );
		} catch (IllegalArgumentException e) {
			EasLog.e("IllegalArgumentException() ", e);
		} catch (SQLiteException e) {
			// SQLite errors are passed to SqliteWrapper.checkSQLiteException instead of the log,
			// unlike the other exception branches.
			SqliteWrapper.checkSQLiteException(EasContext.getContext(), e);
		}catch (Exception e) {
			EasLog.e("Exception ", e);
		} finally {
			clear();
			// mCount must go back to 0 along with the list so that indices restart for the next
			// batch. mContactBackValue is not reset here; the next insertContact sets it again.
			mCount = 0;
		}
		return ret;
	}

	/**
	 * Returns the text between the last "<" and the last ">" when ">" comes at least two
	 * characters after "<". For example, "x <ab>" gives open 2 and close 5, a gap of 3, so it
	 * returns "ab". For "<>" the gap is 1, and when ">" comes before "<" the gap is negative; in
	 * both cases the input is returned unchanged. Null input returns null.
	 */
	private String getEmailAddress(final String inputEmailAddress) {
		if (inputEmailAddress == null) {
			return null;
		}
		int indexClose = inputEmailAddress.lastIndexOf(">");
		int indexOpen = inputEmailAddress.lastIndexOf("<");
		if ((indexClose != -1) && (indexOpen != -1)) {
			if ((indexClose - indexOpen) >= 2) {
				return inputEmailAddress.substring(indexOpen + 1, indexClose);
			}
		}
		return inputEmailAddress;
	}

    // set URI for ContentProvider
    private ContentProviderOperation.Builder newInsertOperation(Uri uri,
            String emailAddress, boolean yield) {
        // Every builder allows yielding, so the provider may yield between operations of a long
        // batch.
        return ContentProviderOperation.newInsert(asSyncAdapter(uri, emailAddress))
                .withYieldAllowed(yield);
    }

    /**
     * Used by updateContacts; it marks the URI the same way as the insert and delete builders.
     */
    private ContentProviderOperation.Builder newUpdateOperation(Uri uri,
            String emailAddress, boolean yield) {
        return ContentProviderOperation.newUpdate(asSyncAdapter(uri, emailAddress))
                .withYieldAllowed(yield);
    }

    /**
     * Used by all delete methods; the target URI is marked with the sync-adapter flag and this
     * account.
     */
    private ContentProviderOperation.Builder newDeleteOperation(Uri uri,
            String emailAddress, boolean yield) {
        return ContentProviderOperation.newDelete(asSyncAdapter(uri, emailAddress))
                .withYieldAllowed(yield);
    }
	
	/**
	 * The caller supplies the whole selection and its arguments. The update is limited only by
	 * that selection and by the account set on the marked URI.
	 */
	public void updateContacts(final String emailAddress, final String where, final String[] selection, final ContentValues values) {
		add(newUpdateOperation(ContactsContract.RawContacts.CONTENT_URI, emailAddress, true)
                .withSelection(where, selection )
                .withValues(values)
                .build());
	}

    /**
     * Deletes raw contacts by row ID, binding the first selection element to the "?" placeholder.
     */
    public void deleteContacts(final String emailAddress, final String[] selection) {
        add(newDeleteOperation(ContactsContract.RawContacts.CONTENT_URI, emailAddress, true)
                .withSelection(ContactsContract.RawContacts._ID + " = ?", selection)
                .build());
    }

    /**
     * Deletes raw contacts by SYNC1, which insertContact sets to the contact's folder ID, so this
     * removes the contacts of one folder.
     */
    public void deleteContactFolder(final String emailAddress, final String[] selection) {
        add(newDeleteOperation(ContactsContract.RawContacts.CONTENT_URI, emailAddress, true)
                .withSelection(ContactsContract.RawContacts.SYNC1 + " = ?", selection)
                .build());
    }

    // mark the URI as a sync adapter call for the given account
    private Uri asSyncAdapter(Uri uri, String emailAddress) {
        // Adds the sync-adapter flag and the account name and type as query parameters. All
        // insert, update and delete builders here use a URI built this way.
        return uri.buildUpon()
                .appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(RawContacts.ACCOUNT_NAME, emailAddress)
                .appendQueryParameter(RawContacts.ACCOUNT_TYPE, "com.android.exchange")
                .build();
    }

    /**
     * Runs a synchronous query, not a queued operation. It returns the first matching group row ID
     * for this account and title, or 0 when there is no match or any exception is caught.
     */
    public long getGroupId(String emailAddress, String groupName) {
        Cursor cursor = null;
        long groupId = 0;
        try {
            cursor = EasContext
                    .getContext()
                    .getContentResolver()
                    .query(
                            ContactsContract.Groups.CONTENT_URI,
                            new String[] { ContactsContract.Groups._ID },
                            ContactsContract.Groups.ACCOUNT_TYPE + " = ? AND "
                                    + ContactsContract.Groups.ACCOUNT_NAME + " = ? AND "
                                    + ContactsContract.Groups.TITLE + " = ? ",
                            new String[] { "com.android.exchange", emailAddress,
                                    groupName }, null);
            // Only the first matching row is read; any further groups with the same title are
            // ignored.
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    groupId = cursor.getLong(0);
                }
            }
        } catch (SQLiteFullException sqlfe) {
            EasLog.e("SQLiteFullException ", sqlfe);
        } catch (SQLiteException sqle) {
            EasLog.e("SQLiteException ", sqle);
        } catch (SQLException e) {
            EasLog.e(" SQLException ", e);
        } catch (Exception e) {
            EasLog.e(" Exception ", e);
        } finally {
            // Runs on success and on every caught exception, so the cursor is always handed to
            // Util.closeCursor, even when it is still null.
            Util.closeCursor(cursor);
        }
        return groupId;
    }
}
