/*
 * Content provider that answers contacts-directory queries by searching an account's global
 * address list, returns busy status through resolve-recipient requests, reports an account's
 * protocol version and the device id, and serves or deletes cached photo files by name. query
 * matches the URI, checks the parameters and turns each outcome into either a MatrixCursor or a
 * one-column error cursor whose extras carry a RESULT code. A GAL search runs on a GalSearchThread
 * that also starts a GalTimerThread. query blocks on a per-search lock object whose state lives in
 * the static sGalManager map, and whichever thread changes that state first wakes it. Search rows
 * carry a lookup key that packs the whole entry, so a later contacts/lookup query rebuilds the
 * contact's data rows from that key without another search.
 */
package com.lge.exchange.providers;

import android.accounts.Account;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.text.TextUtils;

import com.android.org.bouncycastle.jce.provider.BouncyCastleProvider;
import com.lge.android.emailcommon.mail.PackedString;
import com.lge.android.emailcommon.provider.EmailContent;
import com.lge.exchange.R;
import com.lge.exchange.account.SystemAccount;
import com.lge.exchange.context.EasContext;
import com.lge.exchange.data.DeviceInfo;
import com.lge.exchange.data.GalResultData;
import com.lge.exchange.data.ResolveRecipientRequestData;
import com.lge.exchange.db.adapt.email.EasAccount;
import com.lge.exchange.jni.data.EasResponseCode;
import com.lge.exchange.jni.data.enAvailabilityStatus_t;
import com.lge.exchange.jni.data.enResponseStatus_t;
import com.lge.exchange.jni.stEASResolveRecipientElements_t;
import com.lge.exchange.jni.stEASSearchElements_t;
import com.lge.exchange.log.EasLog;
import com.lge.exchange.operation.session.EasResolveRecipients;
import com.lge.exchange.operation.session.EasSearch;
import com.lge.exchange.service.ServiceStarter;

import java.io.File;
import java.io.FileNotFoundException;
import java.security.Security;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

public class ExchangeProvider extends ContentProvider {
	private static final String TAG = "PROVIDER";
	public static final String EXCHANGE_AUTHORITY = "com.android.exchange.directory.provider";

	/**
	 * Codes placed under the "RESULT" extra by buildErrorCursor; a code not in this list is logged
	 * and replaced by EXCHANGE_PROVIDER_UNKNOWN_ERROR.
	 */
	public static final int EXCHANGE_PROVIDER_SERVER_ERROR = 1;
	public static final int EXCHANGE_PROVIDER_TIMEOUT = 2;
	public static final int EXCHANGE_PROVIDER_BAD_REQUEST = 3;
	public static final int EXCHANGE_PROVIDER_NETWORK_ERROR = 4;
	public static final int EXCHANGE_PROVIDER_WRONG_PARAMETER = 5;
	public static final int EXCHANGE_PROVIDER_ACCOUNT_NOT_EXIST = 6;
	public static final int EXCHANGE_PROVIDER_MATCHINGDATA_NOT_EXIST = 7;
	public static final int EXCHANGE_PROVIDER_UNKNOWN_ERROR = 100;

	/**
	 * Match codes returned by sURIMatcher. GAL_BASE also serves as the default start index of a
	 * GAL search range in query.
	 */
	private static final int GAL_BASE = 0;
    private static final int GAL_DIRECTORIES = GAL_BASE;
    private static final int GAL_FILTER = GAL_BASE + 1;
    private static final int GAL_CONTACT = GAL_BASE + 2;
    private static final int GAL_CONTACT_WITH_ID = GAL_BASE + 3;
    private static final int GAL_EMAIL_FILTER = GAL_BASE + 4;
    private static final int GAL_PHONE_EMAIL_FILTER = GAL_BASE + 5;
    private static final int RR_BASE = 100;
    private static final int RR_BUSYSTATUS = RR_BASE + 1;
    private static final int SERVER_BASE = 200;
    private static final int SERVER_VERSION = SERVER_BASE + 1;
	private static final int DEVICE_BASE = 1000;
    private static final int DEVICE_ID = DEVICE_BASE;
	/**
	 * Inclusive end indexes for a search with no usable offset/limit, in the same form
	 * getRangeFromUri builds: the default range is 0-99, or 0-19 when the projection asks for
	 * photo thumbnails.
	 */
	private static final int SEARCH_LIMIT_DEFAULT = 99;
	private static final int SEARCH_LIMIT_WITH_PHOTO = 19;

    public static final String GAL_ACCOUNT_TYPE = "com.android.exchange.gal";

    /** Contact id used when the lookup uri carries none. */
    private static final int DEFAULT_CONTACT_ID = 1;

	/**
	 * Column names of the busy-status cursor, and the words query looks for in the busy-status
	 * selection clauses.
	 */
	public static final String EMAIL_ADDRESS = "emailAddress";
	public static final String START_TIME = "startTime";
	public static final String END_TIME = "endTime";
	
	public static final String MERGED_FREE_BUSY = "mergedFreeBusy";
	public static final String STATUS = "status";
	public static final String OFFSET_PARAM_KEY = "offset";
	
	/**
	 * Values stored per search in sGalManager: NO_RESPONSE_YET while waiting, TIME_OUT_ERROR once
	 * the timer fires, RESPONSE_SUCCESS once the search thread returns.
	 */
	public static final int NO_RESPONSE_YET = 0;
	public static final int TIME_OUT_ERROR = 1001;
	
	public static final int RESPONSE_SUCCESS = 1000;
	public static final int CB_RESP_SUCCESS = 200;
    
    /**
     * Built with -1 as the no-match code, so an unknown URI hits no case in query and, given a
     * projection, yields a null cursor.
     */
    private static final UriMatcher sURIMatcher = new UriMatcher(-1);
    private static final String GAL_PHOTO_DIR = "GAL";
    public static int bNeedLoadLibrary = 0;
    /**
     * Base of the photo URIs handed out in rows; getGalPhotoContentUri appends "GAL" and a file
     * name, and openFile and delete read that last segment back.
     */
    private static final Uri GAL_PHOTO_CONTENT_URI = Uri.parse("content://"
    		+ EXCHANGE_AUTHORITY);
    
    
    
    /**
     * Shared by every GAL query: maps each search's lock object to its current state. All reads
     * and writes synchronize on the map itself; query adds the entry before starting the search
     * thread and removes it after waking, and the worker threads change it only while it is still
     * present.
     */
    private static HashMap<Object, Integer> sGalManager = new HashMap<Object, Integer>();
    
    
    static {		
		sURIMatcher.addURI(EXCHANGE_AUTHORITY, "directories", GAL_DIRECTORIES);		
        sURIMatcher.addURI(EXCHANGE_AUTHORITY, "contacts/filter/*", GAL_FILTER);
        sURIMatcher.addURI(EXCHANGE_AUTHORITY, "contacts/lookup/*/entities", GAL_CONTACT);
        // "#" matches digits only, so the segment query parses as a contact id is numeric.
        sURIMatcher.addURI(EXCHANGE_AUTHORITY, "contacts/lookup/*/#/entities", GAL_CONTACT_WITH_ID);
        sURIMatcher.addURI(EXCHANGE_AUTHORITY, "data/emails/filter/*", GAL_EMAIL_FILTER);
        sURIMatcher.addURI(EXCHANGE_AUTHORITY, "data/phones_emails/filter/*", GAL_PHONE_EMAIL_FILTER);
        sURIMatcher.addURI(EXCHANGE_AUTHORITY, "calendar/lookup/busyStatus", RR_BUSYSTATUS);
        sURIMatcher.addURI(EXCHANGE_AUTHORITY, "serverVersion", SERVER_VERSION);
		sURIMatcher.addURI(EXCHANGE_AUTHORITY, "deviceId", DEVICE_ID);
    }
    
    /**
     * Maps each projection column name to its index, for GalContactRow; if a name appears twice,
     * the later index wins.
     */
    static class GalProjection {
        final HashMap<String, Integer> columnMap = new HashMap<String, Integer>();
        final int size;

        GalProjection(String[] projection) {
            size = projection.length;
            for (int i = 0; i <projection.length; i++) {
                columnMap.put(projection[i], i);
            }
        }
    }
    
    final HashMap<String, Long> mAccountIdMap = new HashMap<String, Long>();

    
    
    /**
     * Builds one data row of the single-contact lookup: the constructor fills the columns shared
     * by every row of the contact, and the static helpers add the MIME type and values for one
     * kind of data.
     */
    static class GalContactRow {
        /**
         * Static and never reset, so data ids keep rising across rows, contacts and queries for
         * the life of the process.
         */
        static long dataId = 1;
        private final GalProjection mProjection;
        private Object[] row;

        GalContactRow(GalProjection projection, long contactId,
                String lookupKey, String accountName, String displayName) {
            mProjection = projection;
            row = new Object[projection.size];

            put(ContactsContract.Data.CONTACT_ID, contactId);
            put(ContactsContract.Data.RAW_CONTACT_ID, contactId);
            put(ContactsContract.Contacts.Entity.DATA_ID, dataId++);    
			put(ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY,displayName);
			put(ContactsContract.RawContacts.DISPLAY_NAME_ALTERNATIVE,displayName);
            put(ContactsContract.RawContacts.ACCOUNT_TYPE, GAL_ACCOUNT_TYPE);
            put(ContactsContract.RawContacts.ACCOUNT_NAME, accountName);  
            
            // Set by literal column name; like every put, ignored when the projection lacks the
            // column.
            put("raw_contact_is_read_only", 1);
            put("is_read_only", 1);    
        }        

        Object[] getRow() {
            return row;
        }

        /**
         * Writes value at the column's projection index; a column not in the projection is only
         * printed to standard output, so callers may put columns freely.
         */
        void put(String columnName, Object value) {
            Integer column = mProjection.columnMap.get(columnName);
            if (column != null) {   
                row[column] = value;
            } else {
                System.out.println("Unsupported column: " + columnName);
            }
            
        }

        /**
         * Unlike the phone and email helpers, adds its row even when the given and family names
         * are null.
         */
        public static void addNameRow(MatrixCursor cursor, GalProjection galProjection,
                long contactId, String lookupKey,
                String accountName,String displayName,String givenName,String familyName){
            GalContactRow r = new GalContactRow(galProjection, contactId, lookupKey,
                    accountName, displayName);
            	r.put(ContactsContract.Data.MIMETYPE,ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
            	r.put(ContactsContract.Data.DATA2,givenName);
            	r.put(ContactsContract.Data.DATA3,familyName);
            	r.put(ContactsContract.Data.DATA1,displayName);
            	
            cursor.addRow(r.getRow());
        	}
        	
        	
        public static void addOrganizationRow(MatrixCursor cursor, GalProjection galProjection,
                long contactId, String lookupKey,String accountName,
                String displayName, String companyName,String title, String office){
            
        	GalContactRow r = new GalContactRow(galProjection, contactId, lookupKey,
                        accountName, displayName);
			r.put(ContactsContract.Data.MIMETYPE,ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);   
            r.put(ContactsContract.Data.DATA1,companyName);            
            r.put(ContactsContract.Data.DATA4,title);            
            r.put(ContactsContract.Data.DATA9,office);         
            
            cursor.addRow(r.getRow());
        }
        	
        /**
         * Adds nothing when the number is null or empty, so the lookup cursor only lists phone
         * kinds the entry has.
         */
        static void addPhoneRow(MatrixCursor cursor, GalProjection galProjection,
                	long contactId, String lookupKey,String accountName,
                	String displayName, int type, String phoneNumber){
            if (!TextUtils.isEmpty(phoneNumber)) {                
                GalContactRow r = new GalContactRow(galProjection, contactId, lookupKey,
                        accountName, displayName);
	            r.put(ContactsContract.Data.MIMETYPE,ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);   
	                     
	            r.put(ContactsContract.CommonDataKinds.Phone.TYPE,type);            
	            r.put(ContactsContract.CommonDataKinds.Phone.NUMBER,phoneNumber);
	            
	            cursor.addRow(r.getRow());
            	}		   	
        	}
        	
        /**
         * Adds nothing for an empty address. The type is always TYPE_WORK, and the photo URI is
         * set only when a photo path was packed into the lookup key.
         */
        static void addEmailAddress(MatrixCursor cursor, GalProjection galProjection,
                	     long contactId, String lookupKey,String accountName,
                	     String displayName, String emailId, String photoPath) {
	            if (!TextUtils.isEmpty(emailId)) {                
	                GalContactRow r = new GalContactRow(galProjection, contactId, lookupKey,
	                        accountName, displayName);
		            r.put(ContactsContract.Data.MIMETYPE,ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);    
		            // Email Type is must be work
		            r.put(ContactsContract.CommonDataKinds.Email.TYPE,ContactsContract.CommonDataKinds.Email.TYPE_WORK);    
		            r.put(ContactsContract.CommonDataKinds.Email.DATA,emailId);
		            
		            if (photoPath != null) {
		            	// An empty path makes getGalPhotoContentUri return null, so PHOTO_URI then
		            	// holds null.
		            	Uri photoUri = getGalPhotoContentUri(photoPath);
		            	// URI is must be Uri Object

		            	r.put(ContactsContract.Data.PHOTO_URI,photoUri);
		            }
		            
		            cursor.addRow(r.getRow());
	            	}		   
	 
        	}
    	}
    
    /**
     * Runs once when the provider is created; it returns true without waiting for the services,
     * which start on their own thread.
     */
    @Override
    public boolean onCreate() {
    	EasLog.d("onCreate!!");

		/** To get application context */
		final Context context = getContext();
		// Kept only when no context is set yet; query, openFile and delete later read it back
		// through EasContext.getContext().
		if (EasContext.getContext() == null) {
			EasContext.setContext(context);
		}

		// Initialize EmailContent
        EmailContent.init();
		
		/** Start service */
		ServiceStarterThread serviceStarterThread =
				new ServiceStarterThread(context);
		serviceStarterThread.start();
			
		
		// The JCA keeps only the first provider registered under a name, so a second call adds
		// nothing and returns -1.
		Security.addProvider(new BouncyCastleProvider());
		return true;
    }
		
    
	
	
	/**
	 * Runs ServiceStarter.startServices at the highest thread priority, off the thread that called
	 * onCreate.
	 */
	private class ServiceStarterThread extends Thread {

		private Context mContext = null;

		protected ServiceStarterThread(Context context) {
			super("ServiceStarterThread");
			setPriority(Thread.MAX_PRIORITY);
			mContext = context;
		}

		@Override
		public void run() {
			ServiceStarter.startServices(mContext,false);
		}
	}

	/**
	 * Dispatches on the URI match. Every failure path returns buildErrorCursor's one-column cursor
	 * instead of throwing, so callers must check for the RESULT extra rather than rely on the
	 * column names.
	 */
	@Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
	    EasLog.d(TAG, "query start - 1st line");
    	int match = sURIMatcher.match(uri);
    	Cursor resultCursor = null; 

    	// Checked before matching because every case that builds rows sizes them from the
    	// projection.
    	if (projection == null) {
    		resultCursor = buildErrorCursor(new String[] { "" },
    			EXCHANGE_PROVIDER_WRONG_PARAMETER);
    		return resultCursor;
    	}

		EasLog.d(TAG, "Query start!! match : " + match);

		switch(match) {
			// One row per account; a projection column not listed below stays null.
			case GAL_DIRECTORIES:{
				Account[] accounts = SystemAccount.getExchangeAccountList(EasContext.getContext());
				resultCursor = new MatrixCursor(projection);
				if (accounts != null) {
					for (Account account : accounts) {
						EasLog.d(TAG, account.name);
						Object[] row = new Object[projection.length];
						for (int i=0;i<projection.length;i++) {
							String column = projection[i];
							if (column.equals(ContactsContract.Directory.ACCOUNT_NAME)) {
								row[i] = account.name;
							} else if (column.equals(ContactsContract.Directory.ACCOUNT_TYPE)) {
								row[i] = account.type;
							} else if (column.equals(ContactsContract.Directory.TYPE_RESOURCE_ID)) {
								row[i] = R.string.app_name;
							} else if (column.equals(ContactsContract.Directory.DISPLAY_NAME)) {
								// Domain part of the account name, first letter upper-cased
								String name = account.name;
								int separateIndex = name.indexOf('@');
								if (separateIndex != -1 && separateIndex < name.length()-2 )
								{
									char firstChar = Character.toUpperCase(name.charAt(separateIndex+1));
									row[i] = firstChar + name.substring(separateIndex+2);
								}
								else
								{
									row[i] = account.name;
								}
							} else if (column.equals(ContactsContract.Directory.EXPORT_SUPPORT)) {
								row[i] = ContactsContract.Directory.EXPORT_SUPPORT_SAME_ACCOUNT_ONLY;
							} else if (column.equals(ContactsContract.Directory.SHORTCUT_SUPPORT)) {
								row[i] = ContactsContract.Directory.SHORTCUT_SUPPORT_NONE;
							}
						}
						((MatrixCursor)resultCursor).addRow(row);
					}
				}
				return resultCursor;    			
			}
			case GAL_FILTER:
		    case GAL_EMAIL_FILTER:
		    case GAL_PHONE_EMAIL_FILTER: {
		    	// The last path segment is the search text; the account comes from the
		    	// account_name query parameter.
		    	String query = uri.getLastPathSegment();
		    	String accountName = uri.getQueryParameter(ContactsContract.RawContacts.ACCOUNT_NAME);

				// Null text or account gives WRONG_PARAMETER, but an empty account name gives
				// ACCOUNT_NOT_EXIST.
				if ((query == null) || (accountName == null))
				{
					if (query == null)
					{
						EasLog.e(TAG, "query string is null!!");
					}
			    	resultCursor = buildErrorCursor(projection, EXCHANGE_PROVIDER_WRONG_PARAMETER);
					return resultCursor;
				}

				else if(accountName.length()==0)
				{
					EasLog.e(TAG, "account name is null ");
			    	resultCursor = buildErrorCursor(projection, EXCHANGE_PROVIDER_ACCOUNT_NOT_EXIST);
					return resultCursor;
				}
		    	
				// Photo
		    	boolean bContainPhoto = false;
		    	// Asking for PHOTO_THUMBNAIL_URI both lowers the default range and makes the
		    	// search request pictures (last argument 1).
		    	for (String column : projection) {
		    		if ((ContactsContract.Data.PHOTO_THUMBNAIL_URI).equals(column)) {
			    		bContainPhoto = true;
			    		EasLog.d(TAG, "GAL Photo request");  
			    		break;
		    		}
		    	}

		    	// null when there is no limit parameter, a value does not parse, or the window
		    	// goes past 100 entries; the defaults then apply.
		    	int[] range = getRangeFromUri(uri);
				if (range == null) {
					/** Set default */
					range = new int[2];					
					range[0] = GAL_BASE;
					if (bContainPhoto)
					{
						range[1] = SEARCH_LIMIT_WITH_PHOTO; 			
					}
					else
					{
						range[1] = SEARCH_LIMIT_DEFAULT;						
					}

					EasLog.d(TAG, "Fail to get range from uri");
				}
				EasLog.d(TAG, "range = " + range[0] + "-" + range[1]);
				
		    	// The account lookup, search and result handling run under the provider's own
		    	// identity; the finally block restores the caller's on every return below.
		    	final long token = Binder.clearCallingIdentity();
		        try {	            
					/** To get account */
					EasAccount account = new EasAccount(accountName);
		            EasSearch galSearch = new EasSearch(account.id, "Gal");
		            galSearch.setValue(query,range[0],range[1],bContainPhoto ? 1 : 0);
					/** Start searching */
					Object lock = new Object();
					
					// The search thread starts its own GalTimerThread, so one query uses two
					// worker threads.
					Thread th = new GalSearchThread(lock, galSearch);
					
					// Registered before the thread starts so both worker threads find the key; a
					// thread that finds no key changes nothing and only notifies.
					synchronized (sGalManager) {
						sGalManager.put(lock, NO_RESPONSE_YET);
					}
		            th.start();
            

					/** Wait for the search or its timer to notify */
					synchronized(lock){
						try{
							boolean waiting;
							synchronized (sGalManager) {
								waiting = sGalManager.get(lock) == NO_RESPONSE_YET;
							}
							if (waiting) lock.wait();
						}catch (InterruptedException e) {
			                EasLog.e("InterruptedException while holding lock : ", e);
						}
					}
				
		            int nResult;
		            synchronized (sGalManager) {
		            	// Removing the entry marks the search finished; late worker threads then
		            	// leave the map alone.
		            	nResult = sGalManager.remove(lock);
		            }
		            EasLog.d(TAG, "GAL result : " +nResult);
		          
		            // On timeout the search thread keeps running, and its result is never read.
		            if(nResult==TIME_OUT_ERROR || nResult == NO_RESPONSE_YET)
		            {
				    		resultCursor = buildErrorCursor(projection, EXCHANGE_PROVIDER_TIMEOUT);
						return resultCursor;
		            }

		            // RESPONSE_SUCCESS only means performSearch returned; success of the search
		            // itself is judged by this response code.
		            EasResponseCode rc=galSearch.getResponseCode();
					if( rc == EasResponseCode.EAS_RESP_SESSION_SUCCESSFUL){

						// Each server entry is copied under fixed keys; buildGalResultCursor reads
						// them back, and the GAL_CONTACT case reads the same keys after unpacking
						// the lookup key, so the names must stay in step.
						GalResultData galData = new GalResultData();
						stEASSearchElements_t result = (stEASSearchElements_t) galSearch.getResult();

				
						if (result != null) {
							stEASSearchElements_t.GalResult[] gallist = result.getGalResultList();
					
							for (stEASSearchElements_t.GalResult gal : gallist) {
								GalResultData.GalData data = new GalResultData.GalData();
							    data.displayName = gal.getDisplayName();
							    data.put("displayName", gal.getDisplayName());
							    data.put("firstName", gal.getFirstname());
							    data.put("lastName", gal.getLastname());
																	
								data.emailAddress = gal.getEmailaddress();
								data.put("emailAddress", gal.getEmailaddress());
								data.put("workPhone",gal.getPhone());
								data.put("homePhone",gal.getHomephone());
								data.put("mobilePhone",gal.getMobilephone());
								data.put("office", gal.getOffice());			
								data.put("title", gal.getTitle());								

								data.put("company", gal.getCompany());
								data.put("alias", gal.getAlias());	
								data.put("photo_uri", gal.getPicture());

								if (galData != null) {
									galData.addGalData(data);
								}
							}
				
							if (galData != null) {
								EasLog.d(TAG, "GAL COUNT #: " + String.valueOf(galData.galDataList.size()));
								resultCursor = buildGalResultCursor(projection, galData, accountName, match);
							}
						}
						else
						{
							// A successful response with no result object is reported as no
							// matching data, while a failed response gives SERVER_ERROR.
							resultCursor = buildErrorCursor(projection, EXCHANGE_PROVIDER_MATCHINGDATA_NOT_EXIST);
							return resultCursor;
						}
					}
					else{
						EasLog.e("Galsearch failed!!");
						resultCursor = buildErrorCursor(projection, EXCHANGE_PROVIDER_SERVER_ERROR);
						return resultCursor;
					}
		        } finally {
		            Binder.restoreCallingIdentity(token);
		        }
		    }break;

			// Rebuilds one contact from its lookup key, a PackedString made in
			// buildGalResultCursor; no search is run.
			case GAL_CONTACT:
			case GAL_CONTACT_WITH_ID: {
				
                final GalProjection galProjection = new GalProjection(projection);

                String accountName = uri.getQueryParameter(ContactsContract.RawContacts.ACCOUNT_NAME);     
				if(accountName == null){
					resultCursor = buildErrorCursor(projection,EXCHANGE_PROVIDER_WRONG_PARAMETER);
					return resultCursor;
				}
				else
				{
	                List<String> pathSegments = uri.getPathSegments();
	                // Path segments come back decoded: "contacts/lookup/<key>/entities" puts the
	                // key at index 2, and the longer pattern puts the contact id at index 3.
	                String packedString = pathSegments.get(2);
	                long contactId = (match == GAL_CONTACT_WITH_ID) ?
	                        Long.parseLong(pathSegments.get(3)) : DEFAULT_CONTACT_ID;
	                PackedString data = new PackedString(packedString);
	                String displayName = data.get("displayName");
	                MatrixCursor contactCursor = new MatrixCursor(projection);
	                
	                // Rows come out in a fixed order: email, home, work and mobile phone, then
	                // name and organization, each sharing contactId. Name and organization rows
	                // are always added, while empty emails and phones are skipped.
	                GalContactRow.addEmailAddress(contactCursor, galProjection, contactId,
	                        packedString, accountName, displayName, data.get("emailAddress"), data.get("photo_uri"));
	                GalContactRow.addPhoneRow(contactCursor, galProjection, contactId,
	                        packedString, accountName, displayName, CommonDataKinds.Phone.TYPE_HOME, data.get("homePhone"));
	                GalContactRow.addPhoneRow(contactCursor, galProjection, contactId,
	                        packedString, accountName, displayName, CommonDataKinds.Phone.TYPE_WORK, data.get("workPhone"));
	                GalContactRow.addPhoneRow(contactCursor, galProjection, contactId, packedString,
	                        accountName, displayName, CommonDataKinds.Phone.TYPE_MOBILE, data.get("mobilePhone"));  

					/* Add name and organzation*/
					GalContactRow.addNameRow(contactCursor, galProjection, contactId, packedString, accountName,
						     displayName, data.get("firstName"),data.get("lastName"));

					GalContactRow.addOrganizationRow(contactCursor, galProjection, contactId,
	                        packedString, accountName, displayName, data.get("company"),
	                        			data.get("title"), data.get("office"));		  				
                
	                return contactCursor;
            	}
            
            
            }

            
			// Busy status needs the account parameter, a protocol version of at least 3, and a
			// selection naming emailAddress, startTime and endTime.
			case RR_BUSYSTATUS: {
			        
			    		String accountName = uri.getQueryParameter(ContactsContract.RawContacts.ACCOUNT_NAME);
					
					if( accountName==null ){
						resultCursor = buildErrorCursor(projection,EXCHANGE_PROVIDER_WRONG_PARAMETER);
						return resultCursor;
					}
					
					// To get account
				        EasAccount account = new EasAccount(accountName);
					
					if( account.protocolVersion < 3){
						resultCursor = buildErrorCursor(projection, EXCHANGE_PROVIDER_BAD_REQUEST);
						return resultCursor;
					}

						/** 
						 *  Check selection
						 */
						if( selection == null || selectionArgs == null
								|| ( selection.contains(EMAIL_ADDRESS)&&selection.contains(START_TIME)&&selection.contains(END_TIME))==false){
							EasLog.e(TAG, "EXCHANGE_PROVIDER_WRONG_PARAMETER : lack selection");
							resultCursor = buildErrorCursor(projection, EXCHANGE_PROVIDER_WRONG_PARAMETER);
							return resultCursor;
						}

					
					final long token = Binder.clearCallingIdentity();
    			   try {
						ResolveRecipientRequestData rrp = new ResolveRecipientRequestData();
						
						// The i-th clause of the selection, split on " AND ", is paired with the
						// i-th argument. For "emailAddress=? AND startTime=? AND endTime=?" with
						// arguments {"a@x OR b@x", "t1", "t2"}, the mail list becomes "a@x;b@x"
						// and the times become t1 and t2.
						for( int i=0; i<selection.split(" AND ").length && i<selectionArgs.length ; i++){
							if(selection.split(" AND ")[i].contains(EMAIL_ADDRESS)){
								rrp.setmMailidList((selectionArgs[i]).replaceAll(" OR ", ";"));
							}
							else if(selection.split(" AND ")[i].contains(START_TIME)){
								rrp.setmStartTime(selectionArgs[i]);
							}
							else if(selection.split(" AND ")[i].contains(END_TIME)){
								rrp.setmEndTime(selectionArgs[i]);
							}
						}

					// A clause naming a key does not guarantee a matching argument, so each value
					// is checked again after pairing.
					if (rrp.getmMailidList()==null || rrp.getmStartTime()==null || rrp.getmEndTime()==null){
						EasLog.e(TAG, "EXCHANGE_PROVIDER_WRONG_PARAMETER : lack selectionArgs");
						resultCursor = buildErrorCursor(projection,  EXCHANGE_PROVIDER_WRONG_PARAMETER);
						return resultCursor;
					}
					rrp.setmAmbiguousCount(0);
				     rrp.setmCertificateCount(0);
					
					EasResolveRecipients resolveRecipitents = new EasResolveRecipients(account.id);
				       resolveRecipitents.setValue(rrp);

					// Called directly on the query thread; unlike the GAL search, no timer bounds
					// it.
					EasResponseCode rc = resolveRecipitents.performResolveRecipients();

			        if(rc == EasResponseCode.EAS_RESP_SESSION_SUCCESSFUL)
			        {
	    	             	stEASResolveRecipientElements_t result=resolveRecipitents.getmResult();

					if(result!=null)
					{
						resultCursor = buildResolveResultCursor(projection, result, rrp, accountName);
					}
					else
					{
						resultCursor = buildErrorCursor(projection, EXCHANGE_PROVIDER_SERVER_ERROR);
					}
	    	      		}
					else{
						EasLog.e("resolveRecipitents failed!!");
						resultCursor = buildErrorCursor(projection, EXCHANGE_PROVIDER_SERVER_ERROR);
					}
				}
		        finally {
		            Binder.restoreCallingIdentity(token);
		        }
			}break;
			// Ignores the projection: one column "serverVersion" and one row holding the account's
			// protocol version.
			case SERVER_VERSION: {
				String [] serverversion  = new String[1];
				serverversion[0] = "serverVersion";
				String accountName = uri.getQueryParameter(ContactsContract.RawContacts.ACCOUNT_NAME);
				if (accountName == null) {
					resultCursor = buildErrorCursor(serverversion, EXCHANGE_PROVIDER_WRONG_PARAMETER);
					return resultCursor;
				}
		        EasAccount account = new EasAccount(accountName);
				resultCursor = new MatrixCursor(serverversion);
				((MatrixCursor)resultCursor).newRow().add(account.protocolVersion);
				return resultCursor;
			}

			// Ignores the projection and returns null, not an error cursor, when no device id is
			// available.
			case DEVICE_ID: {
				MatrixCursor result = null;

				String deviceID = DeviceInfo.getDevId();

				EasLog.i(TAG, "ExchangeProvider device id = " + deviceID);
				if(deviceID != null) {
					result = new MatrixCursor(new String[] {"deviceId"});
					result.newRow().add(deviceID);
				}
				return result;
			}
		}
		return resultCursor;
	}

	/**
	 * Maps each resolved recipient to a row of id, address, requested times, availability status
	 * and merged free/busy, then adds CANNOT_RETRIEVE rows for requested addresses the server left
	 * out. Any column absent from the projection keeps index -1 and is never written.
	 */
	Cursor buildResolveResultCursor(String[] projection, stEASResolveRecipientElements_t result, ResolveRecipientRequestData resolveRecipientRequestData,String accountName){
		MatrixCursor resultCursor = new MatrixCursor(projection);

		/** Set projction */
		int resolveIdId = -1;
		int resolveEmailId = -1;
		int resolveStarttimeId = -1;
		int resolveEndtimeId = -1;
		int resolveStatusId = -1;
		int resolveMergedfreebusyId = -1;

		for (int i=0;i<projection.length;i++) {
			String column = projection[i];
            if (MERGED_FREE_BUSY.equals(column)) {
				resolveMergedfreebusyId = i;
			} else if (EMAIL_ADDRESS.equals(column)) {
				resolveEmailId = i;
			} else if (START_TIME.equals(column)) {
				resolveStarttimeId = i;
			} else if (END_TIME.equals(column)) {
				resolveEndtimeId = i;
			} else if (STATUS.equals(column)) {
				resolveStatusId = i;
			} else if (BaseColumns._ID.equals(column)) {
				resolveIdId = i;
			}
		}

		// One array is reused for every row added; each row that gets added sets every projected
		// column.
		Object[] row = new Object[projection.length];
		// Increments for each result that passes the recipient checks, before the mail-list check,
		// so ids can skip a number when a result is dropped.
		int nId = 1;
		int nCount = result.getCount();
		for (int index=0;index<nCount;index++) {
			stEASResolveRecipientElements_t.ResolveResult cur = result.getResult(index);
			if(cur == null) {
				EasLog.e(TAG, "result(" + index + ") is null");
				continue;
			}
			if (resolveIdId != -1) {
				row[resolveIdId] = nId++;
			}
			if (resolveEmailId != -1) {
				row[resolveEmailId] = cur.getTo();
			}
			if (resolveStarttimeId != -1) {
				row[resolveStarttimeId] = resolveRecipientRequestData.getmStartTime();
			}
			if (resolveEndtimeId != -1) {
				row[resolveEndtimeId] = resolveRecipientRequestData.getmEndTime();
			}
			// Availability is used only when the status is success and there is exactly one
			// recipient; merged free/busy is given only when availability itself was retrieved.
			// Otherwise the row reports CANNOT_RETRIEVE with null free/busy.
			if( cur.getStatus().swigValue() == enResponseStatus_t.RESPONSE_RESOLVE_SUCCES.swigValue()
			 && cur.getRecipientCount() == 1) {
				if (cur.getRecipient(0) != null) {
						stEASResolveRecipientElements_t.Recipient recipient = cur.getRecipient(0);
						// A null recipient or availability drops the result without a row.
						if(recipient == null) {
							EasLog.e(TAG, "recipient is null!");
							continue;
						}
					stEASResolveRecipientElements_t.Availability availability = recipient.getAvailability();

					if(availability == null) {
						EasLog.e(TAG, "result(" + index + ").availability is null");
						continue;
					}
					if (resolveStatusId != -1) {
						row[resolveStatusId] = availability.getStatus().swigValue();
					}
				if (resolveMergedfreebusyId != -1) {
					if (availability.getStatus().swigValue() == enAvailabilityStatus_t.AVAILABILITY_RETRIEVE_SUCCESS.swigValue()) {
						row[resolveMergedfreebusyId] = availability.getMergedFreeBusy();
					} else {
						row[resolveMergedfreebusyId] = null;
					}
				}
				} else {
					continue;
			}
			} else {
				if (resolveStatusId != -1) {
					row[resolveStatusId] = enAvailabilityStatus_t.AVAILABILITY_CANNOT_RETRIEVE.swigValue();
				}
				if (resolveMergedfreebusyId != -1) {
					row[resolveMergedfreebusyId] = null;
				}
			}
			// Substring test against the ";"-joined request string, case-sensitive: "a@x" is kept
			// for "a@x;b@x", while "A@X" is not.
			if (resolveRecipientRequestData.getmMailidList().contains(cur.getTo())){
				resultCursor.addRow(row);
			} else {
				continue;
			}
		}
		// Runs only when at least one row was added, so a response in which no address matched
		// returns an empty cursor. nCount includes dropped results, so any drop starts the fill-in
		// pass.
		if( resultCursor.getCount()> 0) {
 		if( nCount != resultCursor.getCount() && resolveEmailId != -1) {
				EasLog.e(TAG, "there is some data faild to resolve");
				StringTokenizer mails = new StringTokenizer(resolveRecipientRequestData.getmMailidList(), ";");
				while(mails.hasMoreTokens()) {
     			String tmp = mails.nextToken();
     			boolean bExist = false;
					// The scan also covers rows added by earlier fill-ins, so an address listed
					// twice gets one extra row. Matching here ignores case, unlike the test above.
					resultCursor.moveToFirst();
     			do {
          	   			if (tmp.equalsIgnoreCase(resultCursor.getString(resolveEmailId))) {
	     				bExist = true;
	     			}
				} while (!bExist && resultCursor.moveToNext());

     			if(!bExist) {
						if (resolveIdId != -1) {
							row[resolveIdId] = nId++;
						}
						if (resolveEmailId != -1) {
							row[resolveEmailId] = tmp;
						}
						if (resolveStarttimeId != -1) {
							row[resolveStarttimeId] = resolveRecipientRequestData.getmStartTime();
						}
						if (resolveEndtimeId != -1) {
							row[resolveEndtimeId] = resolveRecipientRequestData.getmEndTime();
						}
						if (resolveStatusId != -1) {
							row[resolveStatusId] = enAvailabilityStatus_t.AVAILABILITY_CANNOT_RETRIEVE.swigValue();
						}
						if (resolveMergedfreebusyId != -1) {
							row[resolveMergedfreebusyId] = null;
						}
						resultCursor.addRow(row);
    				}
				}
			}
		}
		return resultCursor;
	}
	
	/**
	 * Turns each GAL entry into rows: contact id is the entry's position plus one, and data _IDs
	 * start at 1 and rise per data row. GAL_FILTER adds one row per entry even without an email.
	 * Email filters add rows only for entries with an email, and the phones-and-emails filter adds
	 * one more row per phone. For example, an entry with email and mobile gives email _ID 1 and
	 * mobile _ID 2, both with the same CONTACT_ID.
	 */
	Cursor buildGalResultCursor(String[] projection, GalResultData result, String accountName, int match) {
		MatrixCursor resultCursor = new MatrixCursor(projection);
		ArrayList<String> projList;
		projList = new ArrayList<String>(projection.length);
		for(int i=0;i<projection.length;i++){
			projList.add(i,projection[i]);
		}
		Object[] row = new Object[projection.length];
		int dataId = 1;
		int galDataCnt=result.galDataList.size();
		for (int i=0; i < galDataCnt; ++i) {
			GalResultData.GalData cur = result.galDataList.get(i);								
			// Cleared once per entry but not between that entry's data rows, so a phone row keeps
			// the contact columns and overwrites only data1, data2, mimetype and _id.
			Arrays.fill(row, null);

			// Must precede the name columns, since it fills a missing display name from the first
			// and last names.
			updateDisplayName(cur);
			setValue(row, projList, ContactsContract.Data.CONTACT_ID, i + 1);			
			setValue(row, projList, ContactsContract.Contacts.DISPLAY_NAME, cur.get("displayName"));
			// Name Source
			setValue(row, projList, ContactsContract.Contacts.DISPLAY_NAME_SOURCE, ContactsContract.DisplayNameSources.STRUCTURED_NAME);			
			setValue(row, projList, ContactsContract.Contacts.DISPLAY_NAME_ALTERNATIVE, getAlternateDisplayName(cur));
			
			// These organization constants name the generic data1, data4 and data9 columns, so
			// setDataColumn later replaces the company in data1 on each data row; a GAL_FILTER row
			// without email keeps it.
			setValue(row, projList, CommonDataKinds.Organization.DATA1, cur.get("company"));			
			setValue(row, projList, CommonDataKinds.Organization.DATA4, cur.get("title"));			
			setValue(row, projList, CommonDataKinds.Organization.DATA9, cur.get("office"));			
			
			setValue(row, projList, ContactsContract.RawContacts.ACCOUNT_TYPE, GAL_ACCOUNT_TYPE);
			setValue(row, projList, ContactsContract.RawContacts.ACCOUNT_NAME, accountName);	
			
			setValue(row, projList, ContactsContract.Contacts.PHOTO_THUMBNAIL_URI, getPhotoUri(cur));	
			
			// The whole entry, packed and URI-encoded, becomes the lookup key that the GAL_CONTACT
			// case unpacks.
			setValue(row, projList, ContactsContract.Contacts.LOOKUP_KEY, Uri.encode(cur.toPackedString()));    			
			

			/**
	            	Data
	            */
			String email = cur.get("emailAddress");
	            	String homePhone = cur.get("homePhone");
	            	String workPhone = cur.get("workPhone");
			String mobilePhone = cur.get("mobilePhone");		
	
			boolean hasEmail = !TextUtils.isEmpty(email);
			boolean hasPhoneNumber = !TextUtils.isEmpty(homePhone) || !TextUtils.isEmpty(workPhone) || !TextUtils.isEmpty(mobilePhone);

			setValue(row, projList, ContactsContract.Contacts.HAS_PHONE_NUMBER, (hasPhoneNumber ? "1" : "0"));

 			if (hasEmail) {														
				setDataColumn(row, projList, cur.get("emailAddress"), CommonDataKinds.Email.TYPE_WORK, CommonDataKinds.Email.CONTENT_ITEM_TYPE, dataId++);
				resultCursor.addRow(row);
			} else {
				/** 
				 * Client list same gal result count 
				 */				
				if (match == GAL_FILTER)
					resultCursor.addRow(row);
			}
			
			if (match == GAL_PHONE_EMAIL_FILTER) {
				if (!TextUtils.isEmpty(cur.get("homePhone"))) {														
					setDataColumn(row, projList, cur.get("homePhone"), CommonDataKinds.Phone.TYPE_HOME, CommonDataKinds.Phone.CONTENT_ITEM_TYPE, dataId++);
					resultCursor.addRow(row);
				}

				if (!TextUtils.isEmpty(cur.get("workPhone"))) {														
					setDataColumn(row, projList, cur.get("workPhone"), CommonDataKinds.Phone.TYPE_WORK, CommonDataKinds.Phone.CONTENT_ITEM_TYPE, dataId++);
					resultCursor.addRow(row);
				}		

				if (!TextUtils.isEmpty(cur.get("mobilePhone"))) {														
					setDataColumn(row, projList, cur.get("mobilePhone"), CommonDataKinds.Phone.TYPE_MOBILE, CommonDataKinds.Phone.CONTENT_ITEM_TYPE, dataId++);
					resultCursor.addRow(row);
				}		
			}						
		}
		return resultCursor;
	}
	
	/**
	 * Stores the value in data1, the type in data2, the MIME type and the per-cursor data id.
	 */
	private void setDataColumn(Object[] row, ArrayList<String> projList, String data, int type, String mimeType, int dataId) {
		setValue(row, projList, ContactsContract.Data.DATA1, data);
		setValue(row, projList, ContactsContract.Data.DATA2, type);
		setValue(row, projList, ContactsContract.Data.MIMETYPE, mimeType);
		setValue(row, projList, ContactsContract.Data._ID, dataId);	
	}
	
	/**
	 * Null when the entry has no "photo_uri" key, and also when the path is empty, through
	 * getGalPhotoContentUri.
	 */
	private Uri getPhotoUri(GalResultData.GalData cur) {
		Uri photoUri = null;
		
		if (cur.get("photo_uri") != null) {
			// Setting Photo
			photoUri = getGalPhotoContentUri(cur.get("photo_uri"));  
		} else {
			EasLog.d(TAG, "no GAL Photo");
		}
		
		return photoUri;
	}

	/**
	 * Gives "last first" when both names exist ("Ann", "Lee" gives "Lee Ann"); otherwise the
	 * display name, already filled in by updateDisplayName.
	 */
	private String getAlternateDisplayName(GalResultData.GalData cur) {
		String firstName, lastName, displayName ;
		
		displayName = cur.get("displayName");
		firstName = cur.get("firstName");
		lastName = cur.get("lastName");
		
		// DISPLAYNAME_ALTERNATIVE
		
		if (firstName != null && lastName != null) {
			displayName = lastName + " " + firstName;
		}
				
		return displayName;
	}
	
	/**
	 * Columns missing from the projection are skipped; for a name listed twice, indexOf fills only
	 * the first occurrence.
	 */
	private void setValue(Object[] row, ArrayList<String> projList, String column, Object value) {
		if (projList.contains(column)) {
			row[projList.indexOf(column)] = value;
		}
	}

	/**
	 * Changes nothing when a display name exists; otherwise it uses "first last", or whichever
	 * name is present, and writes null back when both are missing.
	 */
	private void updateDisplayName(GalResultData.GalData cur) {
		String firstName, lastName, displayName ;
		
		firstName = cur.get("firstName");
		lastName = cur.get("lastName");
		
		displayName = cur.get("displayName");
		
		if (displayName == null) {
			if (firstName != null && lastName != null) {
				displayName = firstName + " " + lastName;
			} else if (firstName != null) {
				displayName = firstName;
			} else if (lastName != null) {
				displayName = lastName;
			}
		}
		
		cur.put("displayName", displayName);
	}
	
	/**
	 * Turns the 1-based offset (1 when absent) and the limit into 0-based inclusive indexes.
	 * Offset 11 with limit 20 gives 10-29; offset 90 with limit 20 gives 89+20 = 109, which is
	 * over 100, so null is returned and query uses the default range.
	 */
	private int[] getRangeFromUri(Uri uri) {
		int offset, limit;
		int[] range = null;

		offset = 1; 
		String strOffset = uri.getQueryParameter(OFFSET_PARAM_KEY);
		String strLimit = uri.getQueryParameter(ContactsContract.LIMIT_PARAM_KEY);

		try {
			if (strOffset != null) {
				offset = Integer.parseInt(strOffset);
			}
			
			if (strLimit != null) {
				limit = Integer.parseInt(strLimit);
				if (offset - 1 + limit > 100) {
					/** To exceed range */
				} else {
					
					range = new int[2];
        			
					range[0] = offset - 1;
					range[1] = range[0] + limit -1;
				}
			}

		} catch (NumberFormatException  ex) {
			/** Invalid parameter */
		}
		
		return range;
	}
	
    /**
     * Only the contacts filter URI has a MIME type; every other URI, matched or not, gets null.
     */
    @Override
    public String getType(Uri uri) {
    	int match = sURIMatcher.match(uri);
    	String type = null;

        switch (match) {
            case GAL_FILTER:
				type = ContactsContract.Contacts.CONTENT_ITEM_TYPE;
            	break;
        }
        
        return type;
    }

    /**
     * Ignores the given projection: the cursor has a single column named "" and no rows, and the
     * outcome is carried only by the int under "RESULT" in its extras.
     */
    private Cursor buildErrorCursor(String[] projection, int result) 
	{
    	MatrixCursor cursor = new MatrixCursor(new String[] { "" });
    	Bundle bundle = new Bundle();

		switch(result)
		{
			case EXCHANGE_PROVIDER_SERVER_ERROR:
				EasLog.e(TAG, "EXCHANGE_PROVIDER_SERVER_ERROR");  
				break;
			case EXCHANGE_PROVIDER_TIMEOUT:
				EasLog.e(TAG, "EXCHANGE_PROVIDER_TIMEOUT");  
				break;
			case EXCHANGE_PROVIDER_BAD_REQUEST:
				EasLog.e(TAG, "EXCHANGE_PROVIDER_BAD_REQUEST");  
				break;
			case EXCHANGE_PROVIDER_NETWORK_ERROR:
				EasLog.e(TAG, "EXCHANGE_PROVIDER_NETWORK_ERROR");  
				break;
			case EXCHANGE_PROVIDER_WRONG_PARAMETER:
				EasLog.e(TAG, "EXCHANGE_PROVIDER_WRONG_PARAMETER");  
				break;
			case EXCHANGE_PROVIDER_ACCOUNT_NOT_EXIST:
				EasLog.e(TAG, "EXCHANGE_PROVIDER_ACCOUNT_NOT_EXIST");  
				break;
			case EXCHANGE_PROVIDER_MATCHINGDATA_NOT_EXIST:
				EasLog.e(TAG, "EXCHANGE_PROVIDER_MATCHINGDATA_NOT_EXIST");
				break;
			case EXCHANGE_PROVIDER_UNKNOWN_ERROR:
				EasLog.e(TAG, "EXCHANGE_PROVIDER_UNKNOWN_ERROR");  			
				break;
			default:
				EasLog.e(TAG, "Undefined result!!");  
				result = EXCHANGE_PROVIDER_UNKNOWN_ERROR;
				break;			
		}		
    	
    	bundle.putInt("RESULT", result);
    	cursor.setExtras(bundle);    	

    	return cursor;
    }
    
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

	@Override
	public int update(Uri uri, ContentValues values, String where,
			String[] whereArgs) {
		throw new UnsupportedOperationException();
	}    

    private static Uri getGalPhotoContentUri(String path) {
		Uri photoContentUri = null;

		if (TextUtils.isEmpty(path)) {
			EasLog.e("File path is empty...");
			return photoContentUri;
		}
		
		photoContentUri = GAL_PHOTO_CONTENT_URI.buildUpon().appendPath(
                        GAL_PHOTO_DIR).appendPath(
                                        new File(path).getName()).build();

		EasLog.d(TAG, "photoContentUri : " + photoContentUri);
		
		return photoContentUri;
	}


    /**
     * Opens a file from the GAL directory under the app's data directory, named by the URI's last
     * segment, and always opens it read-only.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode)
                    throws FileNotFoundException {
		// File read
		ParcelFileDescriptor parcelFileDescriptor = null;
		
		if(uri == null) {
			EasLog.e("openFile()  :  invalid Uri ...");
			return parcelFileDescriptor;
		}

		// File Path
		String fileName = uri.getLastPathSegment();
		if (TextUtils.isEmpty(fileName)) {
			EasLog.e("File name is empty...");
			return parcelFileDescriptor;
		}

		// Only plain file names inside the photo directory are served
		if (!fileName.equals(new File(fileName).getName())) {
			EasLog.e("openFile() : invalid file name...");
			return parcelFileDescriptor;
		}
		
		File dir = new File(EasContext.getContext().getDataDir(), ExchangeProvider.GAL_PHOTO_DIR);
		// Only the exact mode "w" is refused; every other mode falls through to the same read-only
		// open.
		if (dir == null || mode.equals("w")) {
			EasLog.e("openFile() : other apps doesn't have write permission....");
			throw new FileNotFoundException();
		}

		// file read only....
		final long token = Binder.clearCallingIdentity();
        try {
			parcelFileDescriptor = ParcelFileDescriptor.open(
				new File(dir, fileName),
				ParcelFileDescriptor.MODE_READ_ONLY);
		} finally {
            Binder.restoreCallingIdentity(token);
        }

		return parcelFileDescriptor;
	}
	

    /**
     * Deletes one cached photo named by the URI's last segment and returns 1, or 0 when the name
     * is rejected, the file is absent or deletion fails. The where arguments are ignored.
     */
    @Override
    public int delete(Uri uri, String where, String[] selectionArgs) {
		int count = 0;

		if(uri == null) {
			EasLog.e("delete() : invalid Uri ...");
			return count;
		}

		// File Path
		String fileName = uri.getLastPathSegment();
		if (TextUtils.isEmpty(fileName)) {
			EasLog.e("File name is empty...");
			return count;
		}

		// Only plain file names inside the photo directory may be deleted
		if (!fileName.equals(new File(fileName).getName())) {
			EasLog.e("delete() : invalid file name...");
			return count;
		}
		
		File dir = new File(EasContext.getContext().getDataDir(), ExchangeProvider.GAL_PHOTO_DIR);
		File file = new File(dir, fileName);
		
		if (file.exists() && file.delete()) {
			count = 1;
		}

		return count;
	}
	
	/**
	 * Ends a GAL search's wait after 10 seconds. An interrupt cuts the sleep short and goes on to
	 * the same check, and the state changes to TIME_OUT_ERROR only if it is still NO_RESPONSE_YET.
	 */
	class GalTimerThread extends Thread {
		private Object mLock = null;
	
		public GalTimerThread(Object lock) {
			mLock = lock;
		}

		@Override
		public void run() {
			try {
				Thread.sleep(10000);
			} catch (InterruptedException e) {
				EasLog.e(TAG, "TimerThread InterruptedException");
			}
			
			boolean timedOut = false;
			synchronized (sGalManager) {
				if(sGalManager.containsKey(mLock)){
					if (sGalManager.get(mLock) == NO_RESPONSE_YET)
					{
						sGalManager.put(mLock, TIME_OUT_ERROR);
						timedOut = true;
					}
				}
			}
			// Notifies after leaving the sGalManager block because query holds the lock while
			// taking sGalManager; taking them in the opposite nested order could deadlock.
			if (timedOut) {
				synchronized(mLock){
					mLock.notify();
				}
			}
		}
	}

	/**
	 * Starts the timer, runs the search, then marks the entry RESPONSE_SUCCESS and wakes query.
	 * The timer is not stopped and later finds the entry gone or already changed.
	 */
	class GalSearchThread extends Thread{

		private Object mLock = null;
		private EasSearch mGalSearch = null;

		public GalSearchThread(Object lock, EasSearch galSearch) {
			mLock = lock;
			mGalSearch = galSearch;
		}

		@Override
		public void run() {
			Thread timerTh = new GalTimerThread(mLock);
			timerTh.start();

			mGalSearch.performSearch();
			
			synchronized (sGalManager) {
				// Overwrites TIME_OUT_ERROR too, so a search that finishes after the timer but
				// before query removes the entry is still read as a success and its result is
				// used.
				if (sGalManager.containsKey(mLock)) {
					sGalManager.put(mLock, RESPONSE_SUCCESS);
				}
			}
			
			synchronized(mLock){
				mLock.notify();
			}
			
		}

	}


}
