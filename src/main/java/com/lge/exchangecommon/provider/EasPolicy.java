/*
 * EasPolicy holds one account's row from the EasPolicy table, with each setting kept as an int in
 * which INITIAL_VALUE (-2) means "not set" and a null permanentPolicyKey means the same.
 * initPolicy must run first so that CONTENT_URI points at the table. After that, the constructor
 * marks every field unset and callers assign only the fields they know. toContentValues can
 * optionally fill in defaults, then builds a map of only the set fields and requires accountId.
 * restore reads a cursor row back by the fixed CONTENT_PROJECTION positions. compareTo tells
 * whether two policies match, field by field, and the static helpers query the table for a whole
 * policy or a combined email truncation size.
 */
package com.lge.exchangecommon.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.util.Log;

/**
 * Implements Comparable so that two policies can be ordered setting by setting. A result of 0 from
 * compareTo means every compared setting matches.
 */
public class EasPolicy extends ProvisionContent implements Comparable<EasPolicy> {
	
    /**
     * Log tag shared by every message in this class, including the per-field difference messages
     * from compareTo and compareInt.
     */
    private static final String TAG = "Exchange/EasPolicy";

    /**
     * Table name that initPolicy appends to the provider base URI, giving base + "/EasPolicy".
     */
    public static final String TABLE_NAME = "EasPolicy";

    /**
     * Boolean-style policy values. isPolicyTrue accepts only POLICY_TRUE, so any other stored
     * number, including the unset marker -2, reads as false.
     */
    public static final int POLICY_FALSE = 0;
    public static final int POLICY_TRUE = 1;

    /**
     * Codes for the status field. setDefaultValue fills an unset status with 0, which equals
     * POLICY_STATUS_NONE.
     */
    public static final int POLICY_STATUS_NONE = 0;
    public static final int POLICY_STATUS_UPDATED = 1;
    public static final int POLICY_STATUS_COMPLETED = 2;

    /**
     * Email age filter codes run from 0 to 5. setDefaultValue writes 0, the sync-all value, when
     * maxEmailAgeFilter was never set.
     */
    public static final int EMAIL_AGE_FILTER_SYNC_ALL = 0;
    public static final int EMAIL_AGE_FILTER_1_DAY = 1;
    public static final int EMAIL_AGE_FILTER_3_DAYS = 2;
    public static final int EMAIL_AGE_FILTER_1_WEEK = 3;
    public static final int EMAIL_AGE_FILTER_2_WEEKS = 4;
    public static final int EMAIL_AGE_FILTER_1_MONTH = 5;

	/**
	 * Calendar codes skip 1 to 3 and continue at 4. An unset maxCalendarAgeFilter defaults to 0,
	 * the all-days value.
	 */
	public static final int CALENDAR_AGE_FILTER_ALL_DAYS = 0;
	public static final int CALENDAR_AGE_FILTER_2_WEEKS = 4;
	public static final int CALENDAR_AGE_FILTER_1_MONTH = 5;
	public static final int CALENDAR_AGE_FILTER_3_MONTHS = 6;
	public static final int CALENDAR_AGE_FILTER_6_MONTHS = 7;

	/**
	 * Markers for the two body-size fields: -1 means no limit and 0 means headers only.
	 * getMaxEmailTruncationSize treats -1 as "no limit from this side".
	 */
	public static final int EMAIL_TRUNCATION_SIZE_NO_TRUNCATION = -1;
	public static final int EMAIL_TRUNCATION_SIZE_ONLY_HEADER = 0;

    /**
     * Marks a field that has not been set. It is -2 rather than -1 so it never collides with
     * EMAIL_TRUNCATION_SIZE_NO_TRUNCATION or with the -1 default of maxAttachmentSize.
     * getContentValues omits any field still holding it.
     */
    public static final int INITIAL_VALUE = -2;
	
	// Algorithm  
	public static final int ENCRYPTION_SMIME_ALGORITHM_TRIPLE_DES = 0;
	/**
	 * Codes for requireEncryptionSmimeAlgorithm, continuing from triple DES at 0. An unset field
	 * defaults to 0.
	 */
	public static final int ENCRYPTION_SMIME_ALGORITHM_DES = 1;
	public static final int ENCRYPTION_SMIME_ALGORITHM_RC2_128 = 2; 
	public static final int ENCRYPTION_SMIME_ALGORITHM_RC2_64 = 3; 
	public static final int ENCRYPTION_SMIME_ALGORITHM_RC2_40 = 4; 
	
	/**
	 * Codes for allowSmimeEncryptionAlgorithmNegotiation. setDefaultValue picks 2, the ANY value,
	 * when the field is unset.
	 */
	public static final int SMIME_ENCRYPTION_ALGORITHM_NEGOTIATION_NOT = 0;
	public static final int SMIME_ENCRYPTION_ALGORITHM_NEGOTIATION_STRONG = 1;
	public static final int SMIME_ENCRYPTION_ALGORITHM_NEGOTIATION_ANY = 2;
	
	/**
	 * Codes for requireSignedSmimeAlgorithm. The default written for an unset field is 0, the SHA1
	 * value.
	 */
	public static final int SIGNED_SMIME_ALGORITHM_SHA1 = 0;
	public static final int SIGNED_SMIME_ALGORITHM_MD5 = 1;
	
	/**
	*	Policy flags for device state
	*/
	public static final int BLUETOOTH_DISALLOWED = 0;
	/**
	 * Codes for allowBluetooth, starting from BLUETOOTH_DISALLOWED at 0. An unset field defaults
	 * to 2, BLUETOOTH_ALLOWED, so Bluetooth is the one allow setting whose default is not 1.
	 */
	public static final int BLUETOOTH_HANDS_FREE_ONLY = 1;
	public static final int BLUETOOTH_ALLOWED = 2;
    
	/**
	 * Column list for full-row queries. Its order defines the CONTENT_*_COLUMN indexes that
	 * restore reads by position, so a new column must be appended here and given the next index,
	 * or every later read shifts. The column is spelled "allowIrda" while the field is allowIrDA.
	 */
	public static final String[] CONTENT_PROJECTION = new String[] {
			"_id",  //0
			"accountId",
			"version",
			"aeFrequencyType",
			"devicePasswordEnabled",
			"alphanumericDevicePasswordRequired",  //5
			"passwordRecoveryEnabled",
			"requireStorageCardEncryption",
			"attachmentsEnabled",
			"minDevicePasswordLength",
			"maxInactivityTimeDeviceLock",  //10
			"maxDevicePasswordFailedAttempts",
			"maxAttachmentSize",
			"allowSimpleDevicePassword",
			"devicePasswordExpiration",
			"devicePasswordHistory",  //15
			"allowStorageCard",
			"allowCamera",
			"requireDeviceEncryption",
			"allowUnsignedApplications",
			"allowUnsignedInstallationPackages",  //20
			"minDevicePasswordComplexCharacters",
			"allowWiFi",
			"allowTextMessaging",
			"allowPopImapEmail",
			"allowBluetooth",  //25
			"allowIrda",
			"requireManualSyncWhenRoaming",
			"allowDesktopSync",
			"maxCalendarAgeFilter",
			"allowHtmlEmail",  //30
			"maxEmailAgeFilter",
			"maxEmailBodyTruncationSize",
			"maxEmailHtmlBodyTruncationSize",
			"requireSignedSmimeMessages",
			"requireEncryptedSmimeMessages",  //35
			"requireSignedSmimeAlgorithm",
			"requireEncryptionSmimeAlgorithm",
			"allowSmimeEncryptionAlgorithmNegotiation",
			"allowSmimeSoftCerts",
			"allowBrowser", //40
			"allowConsumerEmail",
			"allowRemoteDesktop",
			"allowInternetSharing",
			"unapprovedInRomApplicationList",
			"approvedApplicationList", //45
			"irmEnabled",
			"mdmAccount",
			"status",
			"permanentPolicyKey", 
			};

	/**
	 * Positions in CONTENT_PROJECTION, from 0 to 49. They hold only for cursors built from that
	 * projection, not for the two-column projection in getMaxEmailTruncationSize.
	 */
	public static final int CONTENT_ID_COLUMN = 0;
	public static final int CONTENT_ACCOUNT_ID_COLUMN = 1;
	public static final int CONTENT_VERSION_COLUMN = 2;
	public static final int CONTENT_AE_FREQUENCY_TYPE_COLUMN = 3;
	public static final int CONTENT_DEVICE_PASSWORD_ENABLED_COLUMN = 4;
	public static final int CONTENT_ALPHANUMERIC_DEVICE_PASSWORD_REQUIRED_COLUMN = 5;
	public static final int CONTENT_PASSWORD_RECOVERY_ENABLED_COLUMN = 6;
	public static final int CONTENT_REQUIRE_STORAGE_CARD_ENCRYPTION_COLUMN = 7;
	public static final int CONTENT_ATTACHMENTS_ENABLED_COLUMN = 8;
	public static final int CONTENT_MIN_DEVICE_PASSWORD_LENGTH_COLUMN = 9;
	public static final int CONTENT_MAX_INACTIVITY_TIME_DEVICE_LOCK_COLUMN = 10;
	public static final int CONTENT_MAX_DEVICE_PASSWORD_FAILED_ATTEMPTS_COLUMN = 11;
	public static final int CONTENT_MAX_ATTACHMENT_SIZE_COLUMN = 12;
	public static final int CONTENT_ALLOW_SIMPLE_DEVICE_PASSWORD_COLUMN = 13;
	public static final int CONTENT_DEVICE_PASSWORD_EXPIRATION_COLUMN = 14;
	public static final int CONTENT_DEVICE_PASSWORD_HISTORY_COLUMN = 15;
	public static final int CONTENT_ALLOW_STORAGE_CARD_COLUMN = 16;
	public static final int CONTENT_ALLOW_CAMERA_COLUMN = 17;
	public static final int CONTENT_REQUIRE_DEVICE_ENCRYPTION_COLUMN = 18;
	public static final int CONTENT_ALLOW_UNSIGNED_APPLICATIONS_COLUMN = 19;
	public static final int CONTENT_ALLOW_UNSIGNED_INSTALLATION_PACKAGES_COLUMN = 20;
	public static final int CONTENT_MIN_DEVICE_PASSWORD_COMPLEX_CHARACTERS_COLUMN = 21;
	public static final int CONTENT_ALLOW_WIFI_COLUMN = 22;
	public static final int CONTENT_ALLOW_TEXT_MESSAGING_COLUMN = 23;
	public static final int CONTENT_ALLOW_POP_IMAP_EMAIL_COLUMN = 24;
	public static final int CONTENT_ALLOW_BLUETOOTH_COLUMN = 25;
	public static final int CONTENT_ALLOW_IRDA_COLUMN = 26;
	public static final int CONTENT_REQUIRE_MANUAL_SYNC_WHEN_ROAMING_COLUMN = 27;
	public static final int CONTENT_ALLOW_DESKTOP_SYNC_COLUMN = 28;
	public static final int CONTENT_MAX_CALENDAR_AGE_FILTER_COLUMN = 29;
	public static final int CONTENT_ALLOW_HTML_EMAIL_COLUMN = 30;
	public static final int CONTENT_MAX_EMAIL_AGE_FILTER_COLUMN = 31;
	public static final int CONTENT_MAX_EMAIL_BODY_TRUNCATION_SIZE_COLUMN = 32;
	public static final int CONTENT_MAX_EMAIL_HTML_BODY_TRUNCATION_SIZE_COLUMN = 33;
	public static final int CONTENT_REQUIRE_SIGNED_SMIME_MESSAGES_COLUMN = 34;
	public static final int CONTENT_REQUIRE_ENCRYPTED_SMIME_MESSAGES_COLUMN = 35;
	public static final int CONTENT_REQUIRE_SIGNED_SMIME_ALGORITHM_COLUMN = 36;
	public static final int CONTENT_REQUIRE_ENCRYPTION_SMIME_ALGORITHM_COLUMN = 37;
	public static final int CONTENT_ALLOW_SMIME_ENCRYPTION_ALGORITHM_NEGOTIATION_COLUMN = 38;
	public static final int CONTENT_ALLOW_SMIME_SOFTCERTS_COLUMN = 39;
	public static final int CONTENT_ALLOW_BROWSER_COLUMN = 40;
	public static final int CONTENT_ALLOW_CONSUMER_EMAIL_COLUMN = 41;
	public static final int CONTENT_ALLOW_REMOTE_DESKTOP_COLUMN = 42; 
	public static final int CONTENT_ALLOW_INTERNET_SHARING_COLUMN = 43;
	public static final int CONTENT_UNAPPROVED_IN_ROM_APPLICATION_LIST_COLUMN = 44;
	public static final int CONTENT_APPROVED_APPLICATION_LIST_COLUMN = 45;
	public static final int CONTENT_IRM_ENABLED_COLUMN=46;
	public static final int CONTENT_MDM_ACCOUNT_COLUMN=47;
	public static final int CONTENT_STATUS_COLUMN=48;
	/**
	 * Index of the last projected column, read with getString because the key is the only text
	 * column.
	 */
	public static final int CONTENT_PERMANANT_POLICY_KEY_COLUMN = 49;
	
	
	/**
	 * Owning account. It is the one field getContentValues requires, returning null while it is
	 * still INITIAL_VALUE, and setDefaultValue never fills it.
	 */
	public int accountId;
	/**
	 * Not filled by setDefaultValue, so an unset version is left out of the written values even
	 * when defaults are added.
	 */
	public int version;
	public int aeFrequencyType;
	public int devicePasswordEnabled;
	public int alphanumericDevicePasswordRequired;
	public int passwordRecoveryEnabled;
	public int requireStorageCardEncryption;
	public int attachmentsEnabled;
	public int minDevicePasswordLength;
	public int maxInactivityTimeDeviceLock;
	public int maxDevicePasswordFailedAttempts;
	/**
	 * Defaults to -1 rather than 0 when unset, which stays distinct from the -2 marker.
	 */
	public int maxAttachmentSize;
	public int allowSimpleDevicePassword;
	public int devicePasswordExpiration;
	public int devicePasswordHistory;
	public int allowStorageCard;
	public int allowCamera;
	public int requireDeviceEncryption;
	public int allowUnsignedApplications;
	public int allowUnsignedInstallationPackages;
	public int minDevicePasswordComplexCharacters;
	public int allowWiFi;
	public int allowTextMessaging;
	public int allowPopImapEmail;
	/**
	 * Holds a BLUETOOTH_* code rather than a plain 0/1 flag.
	 */
	public int allowBluetooth;
	public int allowIrDA;
	public int requireManualSyncWhenRoaming;
	public int allowDesktopSync;
	public int maxCalendarAgeFilter;
	public int allowHtmlEmail;
	public int maxEmailAgeFilter;
	/**
	 * Holds either a size or one of the EMAIL_TRUNCATION_SIZE_* markers. Both body-size fields
	 * default to -1, the no-limit value.
	 */
	public int maxEmailBodyTruncationSize;
	public int maxEmailHtmlBodyTruncationSize;
	public int requireSignedSmimeMessages;
	public int requireEncryptedSmimeMessages;
	public int requireSignedSmimeAlgorithm;
	public int requireEncryptionSmimeAlgorithm;		// 37
	public int allowSmimeEncryptionAlgorithmNegotiation;
	public int allowSmimeSoftCerts;
	public int allowBrowser;
	public int allowConsumerEmail;
	public int allowRemoteDesktop;
	public int allowInternetSharing;
	/**
	 * Stored as ints like the other settings; both application-list fields default to 0 when
	 * unset.
	 */
	public int unapprovedInRomApplicationList;
	public int approvedApplicationList;
	/**
	 * Assigned by setIrmEnabled or by restore, and defaults to 0 when still unset.
	 */
	public int irmEnabled;
	public int mdmAccount;		// 47
	/**
	 * Not part of compareTo, so two policies that differ only in status compare as equal.
	 */
	public int status;		// 48
	/**
	 * Text key column. null plays the role that INITIAL_VALUE plays for the int fields, and
	 * compareTo ignores this field as well.
	 */
	public String permanentPolicyKey;		// 49
	    
    /**
     * Sets CONTENT_URI to ProvisionContent.CONTENT_URI followed by "/EasPolicy". It has to run
     * before any EasPolicy is constructed and before the static query helpers, because the
     * constructor copies CONTENT_URI into mBaseUri and the helpers query it directly.
     */
    public static void initPolicy() {
    	CONTENT_URI = Uri.parse(ProvisionContent.CONTENT_URI+"/"+TABLE_NAME);
    }
    
    /**
     * Starts with every setting unset. super() runs first, the table URI becomes this row's base
     * URI, and initData marks all fields as INITIAL_VALUE, so only fields the caller assigns later
     * get written.
     */
    public EasPolicy() {
       	super();
    	mBaseUri = CONTENT_URI;
    	initData();
    }
    
    /**
     * Resets every int field to INITIAL_VALUE and the key to null. restore also calls it before
     * reading a row, so nothing from an earlier state survives a reload.
     */
    private void initData(){
    	accountId = INITIAL_VALUE;
    	version = INITIAL_VALUE;
    	aeFrequencyType = INITIAL_VALUE;
    	devicePasswordEnabled = INITIAL_VALUE;
    	alphanumericDevicePasswordRequired = INITIAL_VALUE;
    	passwordRecoveryEnabled = INITIAL_VALUE;	
    	requireStorageCardEncryption = INITIAL_VALUE;
    	attachmentsEnabled = INITIAL_VALUE;
    	minDevicePasswordLength = INITIAL_VALUE;
    	maxInactivityTimeDeviceLock = INITIAL_VALUE;
    	maxDevicePasswordFailedAttempts = INITIAL_VALUE;
    	maxAttachmentSize = INITIAL_VALUE;
    	allowSimpleDevicePassword = INITIAL_VALUE;
    	devicePasswordExpiration = INITIAL_VALUE;
    	devicePasswordHistory = INITIAL_VALUE;
    	allowStorageCard = INITIAL_VALUE;
    	allowCamera = INITIAL_VALUE;
    	requireDeviceEncryption = INITIAL_VALUE;
    	allowUnsignedApplications = INITIAL_VALUE;
    	allowUnsignedInstallationPackages = INITIAL_VALUE;
    	minDevicePasswordComplexCharacters = INITIAL_VALUE;
    	allowWiFi = INITIAL_VALUE;
    	allowTextMessaging = INITIAL_VALUE;
    	allowPopImapEmail = INITIAL_VALUE;
    	allowBluetooth = INITIAL_VALUE;
    	allowIrDA = INITIAL_VALUE;
    	requireManualSyncWhenRoaming = INITIAL_VALUE;
    	allowDesktopSync = INITIAL_VALUE;
    	maxCalendarAgeFilter = INITIAL_VALUE;
    	allowHtmlEmail = INITIAL_VALUE;
    	maxEmailAgeFilter = INITIAL_VALUE;
    	maxEmailBodyTruncationSize = INITIAL_VALUE;
    	maxEmailHtmlBodyTruncationSize = INITIAL_VALUE;
    	requireSignedSmimeMessages = INITIAL_VALUE;
    	requireEncryptedSmimeMessages = INITIAL_VALUE;
    	requireSignedSmimeAlgorithm = INITIAL_VALUE;
    	requireEncryptionSmimeAlgorithm = INITIAL_VALUE;
    	allowSmimeEncryptionAlgorithmNegotiation = INITIAL_VALUE;
    	allowSmimeSoftCerts = INITIAL_VALUE;
    	allowBrowser = INITIAL_VALUE;
    	allowConsumerEmail = INITIAL_VALUE;
    	allowRemoteDesktop = INITIAL_VALUE;
    	allowInternetSharing = INITIAL_VALUE;
    	unapprovedInRomApplicationList = INITIAL_VALUE;
    	approvedApplicationList = INITIAL_VALUE;
    	irmEnabled = INITIAL_VALUE;
    	mdmAccount = INITIAL_VALUE;
    	status = INITIAL_VALUE;
    	permanentPolicyKey = null;    
    }
    
    /**
     * Builds the values to write for this row. With addDefault true, the object itself is changed
     * first: unset settings get their defaults and keep them afterwards. Returns null when
     * accountId is unset, and dump logs the fields either way.
     */
    @Override
    public ContentValues toContentValues(boolean addDefault) {
    	Log.d(TAG, "toContentValues() is strated!");
    	// Defaults are applied before the map is built, so the filled-in values are included in
    	// it.
    	if(addDefault) {
    		setDefaultValue();
    	}
    	ContentValues cv = getContentValues();
    	// dump runs after the map is built, so the log shows any defaults just applied.
    	dump();
    	Log.d(TAG, "toContentValues() is ended!");
    	return cv;
    }
    
    /**
     * Replaces each unset setting with a fixed default and leaves assigned values alone. For
     * example, allowCamera at -2 becomes 1, while allowCamera at 0 stays 0. accountId and version
     * are not touched, and permanentPolicyKey falls back to null, so an unset key still stays out
     * of the written values.
     */
    public void setDefaultValue() {
    	aeFrequencyType = getDefaultValue(aeFrequencyType, 0);
    	devicePasswordEnabled = getDefaultValue(devicePasswordEnabled, 0);
    	alphanumericDevicePasswordRequired = getDefaultValue(alphanumericDevicePasswordRequired, 0); 
    	passwordRecoveryEnabled = getDefaultValue(passwordRecoveryEnabled, 0);	
    	requireStorageCardEncryption = getDefaultValue(requireStorageCardEncryption, 0);
    	attachmentsEnabled = getDefaultValue(attachmentsEnabled, 1);
    	minDevicePasswordLength = getDefaultValue(minDevicePasswordLength, 0);
    	maxInactivityTimeDeviceLock = getDefaultValue(maxInactivityTimeDeviceLock, 0);
    	maxDevicePasswordFailedAttempts = getDefaultValue(maxDevicePasswordFailedAttempts, 0);
    	maxAttachmentSize = getDefaultValue(maxAttachmentSize, -1);
    	allowSimpleDevicePassword = getDefaultValue(allowSimpleDevicePassword, 1);
    	devicePasswordExpiration = getDefaultValue(devicePasswordExpiration, 0);
    	devicePasswordHistory = getDefaultValue(devicePasswordHistory, 0);
    	allowStorageCard = getDefaultValue(allowStorageCard, 1);
    	allowCamera = getDefaultValue(allowCamera, 1);
    	requireDeviceEncryption = getDefaultValue(requireDeviceEncryption, 0);
    	allowUnsignedApplications = getDefaultValue(allowUnsignedApplications, 1);
    	allowUnsignedInstallationPackages = getDefaultValue(allowUnsignedInstallationPackages, 1);
    	minDevicePasswordComplexCharacters = getDefaultValue(minDevicePasswordComplexCharacters, 0);
    	allowWiFi = getDefaultValue(allowWiFi, 1);
    	allowTextMessaging = getDefaultValue(allowTextMessaging, 1);
    	allowPopImapEmail = getDefaultValue(allowPopImapEmail, 1);
    	allowBluetooth = getDefaultValue(allowBluetooth, 2);
    	allowIrDA = getDefaultValue(allowIrDA, 1);
    	requireManualSyncWhenRoaming = getDefaultValue(requireManualSyncWhenRoaming, 0);
    	allowDesktopSync = getDefaultValue(allowDesktopSync, 1);
    	maxCalendarAgeFilter = getDefaultValue(maxCalendarAgeFilter, 0);
    	allowHtmlEmail = getDefaultValue(allowHtmlEmail, 1);
    	maxEmailAgeFilter = getDefaultValue(maxEmailAgeFilter, 0);
    	maxEmailBodyTruncationSize = getDefaultValue(maxEmailBodyTruncationSize,-1);
    	maxEmailHtmlBodyTruncationSize = getDefaultValue(maxEmailHtmlBodyTruncationSize,-1);
    	requireSignedSmimeMessages = getDefaultValue(requireSignedSmimeMessages, 0);
    	requireEncryptedSmimeMessages = getDefaultValue(requireEncryptedSmimeMessages, 0);
    	requireSignedSmimeAlgorithm = getDefaultValue(requireSignedSmimeAlgorithm, 0);
    	requireEncryptionSmimeAlgorithm = getDefaultValue(requireEncryptionSmimeAlgorithm, 0);
    	allowSmimeEncryptionAlgorithmNegotiation = getDefaultValue(allowSmimeEncryptionAlgorithmNegotiation,2);
    	allowSmimeSoftCerts = getDefaultValue(allowSmimeSoftCerts,1);
    	allowBrowser = getDefaultValue(allowBrowser,1);
    	allowConsumerEmail = getDefaultValue(allowConsumerEmail,1);
    	allowRemoteDesktop = getDefaultValue(allowRemoteDesktop,1);
    	allowInternetSharing = getDefaultValue(allowInternetSharing,1);
    	unapprovedInRomApplicationList = getDefaultValue(unapprovedInRomApplicationList,0);
    	approvedApplicationList = getDefaultValue(approvedApplicationList,0);
    	irmEnabled = getDefaultValue(irmEnabled,0);
    	mdmAccount = getDefaultValue(mdmAccount,0);
    	status = getDefaultValue(status,0);
    	permanentPolicyKey = getDefaultValue(permanentPolicyKey, null);
    }
    
    /**
     * Only the exact marker -2 is replaced. Other negatives such as -1 pass through, which lets
     * the -1 no-truncation and no-limit values survive.
     */
    private int getDefaultValue(int valueToCheck, int defaultValue){
    	if(valueToCheck == INITIAL_VALUE){
    		return defaultValue;
    	}
    	
    	return valueToCheck;
    }
    
    /**
     * String form of the same check, treating null as unset.
     */
    private String getDefaultValue(String valueToCheck, String defaultValue){
    	if(valueToCheck == null){
    		return defaultValue;
    	}
    	
    	return valueToCheck;
    }
    
    /**
     * Always puts accountId, then adds every other field that differs from its unset marker, using
     * the column names from CONTENT_PROJECTION. Unset fields are absent from the map rather than
     * written as -2. Returns null after logging when accountId is unset.
     */
    private ContentValues getContentValues() {
    	if(accountId == INITIAL_VALUE) {
    		Log.e(TAG, "mAccountId is not assinged!!");
    		return null;
    	}
    	
    		ContentValues values = new ContentValues();
    		values.put("accountId", accountId);
    		if(version != INITIAL_VALUE)
    			values.put("version", version);
    		if(aeFrequencyType != INITIAL_VALUE)
    			values.put("aeFrequencyType", aeFrequencyType);
    		if(devicePasswordEnabled != INITIAL_VALUE)
    			values.put("devicePasswordEnabled", devicePasswordEnabled);
    		if(alphanumericDevicePasswordRequired != INITIAL_VALUE)
    			values.put("alphanumericDevicePasswordRequired", alphanumericDevicePasswordRequired);
    		if(passwordRecoveryEnabled != INITIAL_VALUE)
    			values.put("passwordRecoveryEnabled", passwordRecoveryEnabled);
    		if(requireStorageCardEncryption != INITIAL_VALUE)
    			values.put("requireStorageCardEncryption", requireStorageCardEncryption);
    		if(attachmentsEnabled != INITIAL_VALUE)
    			values.put("attachmentsEnabled", attachmentsEnabled);
    		if(minDevicePasswordLength != INITIAL_VALUE)
    			values.put("minDevicePasswordLength", minDevicePasswordLength);
    		if(maxInactivityTimeDeviceLock != INITIAL_VALUE)
    			values.put("maxInactivityTimeDeviceLock", maxInactivityTimeDeviceLock);
    		if(maxDevicePasswordFailedAttempts != INITIAL_VALUE)
    			values.put("maxDevicePasswordFailedAttempts", maxDevicePasswordFailedAttempts);
    		if(maxAttachmentSize != INITIAL_VALUE)
    			values.put("maxAttachmentSize", maxAttachmentSize);
    		if(allowSimpleDevicePassword != INITIAL_VALUE)
    			values.put("allowSimpleDevicePassword", allowSimpleDevicePassword);
    		if(devicePasswordExpiration != INITIAL_VALUE)
    			values.put("devicePasswordExpiration", devicePasswordExpiration);
    		if(devicePasswordHistory != INITIAL_VALUE)
    			values.put("devicePasswordHistory", devicePasswordHistory);
    		if(allowStorageCard != INITIAL_VALUE)
    			values.put("allowStorageCard", allowStorageCard);
    		if(allowCamera != INITIAL_VALUE)
    			values.put("allowCamera", allowCamera);
    		if(requireDeviceEncryption != INITIAL_VALUE)
    			values.put("requireDeviceEncryption", requireDeviceEncryption);
    		if(allowUnsignedApplications != INITIAL_VALUE)
    			values.put("allowUnsignedApplications", allowUnsignedApplications);
    		if(allowUnsignedInstallationPackages != INITIAL_VALUE)
    			values.put("allowUnsignedInstallationPackages", allowUnsignedInstallationPackages);
    		if(minDevicePasswordComplexCharacters != INITIAL_VALUE)
    			values.put("minDevicePasswordComplexCharacters", minDevicePasswordComplexCharacters);
    		if(allowWiFi != INITIAL_VALUE)
    			values.put("allowWiFi", allowWiFi);
    		if(allowTextMessaging != INITIAL_VALUE)
    			values.put("allowTextMessaging", allowTextMessaging);
    		if(allowPopImapEmail != INITIAL_VALUE)
    			values.put("allowPopImapEmail", allowPopImapEmail);
    		if(allowBluetooth != INITIAL_VALUE)
    			values.put("allowBluetooth", allowBluetooth);
    		// The field allowIrDA is written under the column name "allowIrda", matching the
    		// projection.
    		if(allowIrDA != INITIAL_VALUE)
    			values.put("allowIrda", allowIrDA);
    		if(requireManualSyncWhenRoaming != INITIAL_VALUE)
    			values.put("requireManualSyncWhenRoaming", requireManualSyncWhenRoaming);
    		if(allowDesktopSync != INITIAL_VALUE)
    			values.put("allowDesktopSync", allowDesktopSync);
    		if(maxCalendarAgeFilter != INITIAL_VALUE)
    			values.put("maxCalendarAgeFilter", maxCalendarAgeFilter);
    		if(allowHtmlEmail != INITIAL_VALUE)
    			values.put("allowHtmlEmail", allowHtmlEmail);
    		if(maxEmailAgeFilter != INITIAL_VALUE)
    			values.put("maxEmailAgeFilter", maxEmailAgeFilter);
    		if(maxEmailBodyTruncationSize != INITIAL_VALUE)
    			values.put("maxEmailBodyTruncationSize", maxEmailBodyTruncationSize);
    		if(maxEmailHtmlBodyTruncationSize != INITIAL_VALUE)
    			values.put("maxEmailHtmlBodyTruncationSize", maxEmailHtmlBodyTruncationSize);
    		if(requireSignedSmimeMessages != INITIAL_VALUE)
    			values.put("requireSignedSmimeMessages", requireSignedSmimeMessages);
    		if(requireEncryptedSmimeMessages != INITIAL_VALUE)
    			values.put("requireEncryptedSmimeMessages", requireEncryptedSmimeMessages);
    		if(requireSignedSmimeAlgorithm != INITIAL_VALUE)
    			values.put("requireSignedSmimeAlgorithm", requireSignedSmimeAlgorithm);
    		if(requireEncryptionSmimeAlgorithm != INITIAL_VALUE)
    			values.put("requireEncryptionSmimeAlgorithm", requireEncryptionSmimeAlgorithm);
    		if(allowSmimeEncryptionAlgorithmNegotiation != INITIAL_VALUE)
    			values.put("allowSmimeEncryptionAlgorithmNegotiation", allowSmimeEncryptionAlgorithmNegotiation);
    		if(allowSmimeSoftCerts != INITIAL_VALUE)
    			values.put("allowSmimeSoftCerts", allowSmimeSoftCerts);
    		if(allowBrowser != INITIAL_VALUE)
    			values.put("allowBrowser", allowBrowser);
    		if(allowConsumerEmail != INITIAL_VALUE)
    			values.put("allowConsumerEmail", allowConsumerEmail);
    		if(allowRemoteDesktop != INITIAL_VALUE)
    			values.put("allowRemoteDesktop", allowRemoteDesktop);
    		if(allowInternetSharing != INITIAL_VALUE)
    			values.put("allowInternetSharing", allowInternetSharing);
    		if(unapprovedInRomApplicationList != INITIAL_VALUE)
    			values.put("unapprovedInRomApplicationList", unapprovedInRomApplicationList);
    		if(approvedApplicationList != INITIAL_VALUE)
    			values.put("approvedApplicationList", approvedApplicationList);
    		if(irmEnabled != INITIAL_VALUE)
    			values.put("irmEnabled", irmEnabled);
    		if(mdmAccount != INITIAL_VALUE)
    			values.put("mdmAccount", mdmAccount);
    		if(status != INITIAL_VALUE)
    			values.put("status", status);
    		// A null key is left out, the same way unset int fields are.
    		if(permanentPolicyKey != null)
    			values.put("permanentPolicyKey", permanentPolicyKey);
    		
    		return values;
    }
        
    /**
     * Logs the superclass state first and then every field as it is, so unset fields show as -2
     * and an unset key as null.
     */
    public void dump() {
    	super.dump();
    	Log.d(TAG, "accountId: "+accountId);
    	Log.d(TAG, "version: "+version);
    	Log.d(TAG, "aeFrequencyType: "+aeFrequencyType);
    	Log.d(TAG, "devicePasswordEnabled: "+devicePasswordEnabled);
    	Log.d(TAG, "alphanumericDevicePasswordRequired: "+alphanumericDevicePasswordRequired);
    	Log.d(TAG, "passwordRecoveryEnabled: "+passwordRecoveryEnabled);
    	Log.d(TAG, "requireStorageCardEncryption: "+requireStorageCardEncryption);
    	Log.d(TAG, "attachmentsEnabled: "+attachmentsEnabled);
    	Log.d(TAG, "minDevicePasswordLength: "+minDevicePasswordLength);
    	Log.d(TAG, "maxInactivityTimeDeviceLock: "+maxInactivityTimeDeviceLock);
    	Log.d(TAG, "maxDevicePasswordFailedAttempts: "+maxDevicePasswordFailedAttempts);
    	Log.d(TAG, "maxAttachmentSize: "+maxAttachmentSize);
    	Log.d(TAG, "allowSimpleDevicePassword: "+allowSimpleDevicePassword);
    	Log.d(TAG, "devicePasswordExpiration: "+devicePasswordExpiration);
    	Log.d(TAG, "devicePasswordHistory: "+devicePasswordHistory);
    	Log.d(TAG, "allowStorageCard: "+allowStorageCard);
    	Log.d(TAG, "allowCamera: "+allowCamera);
    	Log.d(TAG, "requireDeviceEncryption: "+requireDeviceEncryption);
    	Log.d(TAG, "allowUnsignedApplications: "+allowUnsignedApplications);
    	Log.d(TAG, "allowUnsignedInstallationPackages: "+allowUnsignedInstallationPackages);
    	Log.d(TAG, "minDevicePasswordComplexCharacters: "+minDevicePasswordComplexCharacters);
    	Log.d(TAG, "allowWiFi: "+allowWiFi);
    	Log.d(TAG, "allowTextMessaging: "+allowTextMessaging);
    	Log.d(TAG, "allowPopImapEmail: "+allowPopImapEmail);
    	Log.d(TAG, "allowBluetooth: "+allowBluetooth);
    	Log.d(TAG, "allowIrDA: "+allowIrDA);
    	Log.d(TAG, "requireManualSyncWhenRoaming: "+requireManualSyncWhenRoaming);
    	Log.d(TAG, "allowDesktopSync: "+allowDesktopSync);
    	Log.d(TAG, "maxCalendarAgeFilter: "+maxCalendarAgeFilter);
    	Log.d(TAG, "allowHtmlEmail: "+allowHtmlEmail);
    	Log.d(TAG, "maxEmailAgeFilter: "+maxEmailAgeFilter);
    	Log.d(TAG, "maxEmailBodyTruncationSize: "+maxEmailBodyTruncationSize);
    	Log.d(TAG, "maxEmailHtmlBodyTruncationSize: "+maxEmailHtmlBodyTruncationSize);
    	Log.d(TAG, "requireSignedSmimeMessages: "+requireSignedSmimeMessages);
    	Log.d(TAG, "requireEncryptedSmimeMessages: "+requireEncryptedSmimeMessages);
    	Log.d(TAG, "requireSignedSmimeAlgorithm: "+requireSignedSmimeAlgorithm);
    	Log.d(TAG, "requireEncryptionSmimeAlgorithm: "+requireEncryptionSmimeAlgorithm);
    	Log.d(TAG, "allowSmimeEncryptionAlgorithmNegotiation: "+allowSmimeEncryptionAlgorithmNegotiation);
    	Log.d(TAG, "allowSmimeSoftCerts: "+allowSmimeSoftCerts);
    	Log.d(TAG, "allowBrowser: "+allowBrowser);
    	Log.d(TAG, "allowConsumerEmail: "+allowConsumerEmail);
    	Log.d(TAG, "allowRemoteDesktop: "+allowRemoteDesktop);
    	Log.d(TAG, "allowInternetSharing: "+allowInternetSharing);
    	Log.d(TAG, "unapprovedInRomApplicationList: "+unapprovedInRomApplicationList);
    	Log.d(TAG, "approvedApplicationList: "+approvedApplicationList);
    	Log.d(TAG, "irmEnabled: "+irmEnabled);
    	Log.d(TAG, "mdmAccount: "+mdmAccount);
    	Log.d(TAG, "status" + status);
    	Log.d(TAG, "permanentPolicyKey" + permanentPolicyKey);
    }
    
	/**
	 * Loads the cursor's current row into this object. The cursor must already be positioned and
	 * must come from a query using CONTENT_PROJECTION, because every column is read by fixed
	 * index. A null cursor is only logged and leaves the object unchanged.
	 */
	public void restore(Cursor cursor) {
		if(cursor == null)
		{
			Log.e(TAG, "cursor is null!");
		}
		else
		{
			// Clears everything first so the object reflects only this row.
			initData();
			// mId is the row id kept by the superclass.
			mId = cursor.getInt(CONTENT_ID_COLUMN);
			accountId = cursor.getInt(CONTENT_ACCOUNT_ID_COLUMN);
			version = cursor.getInt(CONTENT_VERSION_COLUMN);
			aeFrequencyType = cursor.getInt(CONTENT_AE_FREQUENCY_TYPE_COLUMN);
			devicePasswordEnabled = cursor.getInt(CONTENT_DEVICE_PASSWORD_ENABLED_COLUMN);
			alphanumericDevicePasswordRequired = cursor.getInt(CONTENT_ALPHANUMERIC_DEVICE_PASSWORD_REQUIRED_COLUMN);
			passwordRecoveryEnabled = cursor.getInt(CONTENT_PASSWORD_RECOVERY_ENABLED_COLUMN);
			requireStorageCardEncryption = cursor.getInt(CONTENT_REQUIRE_STORAGE_CARD_ENCRYPTION_COLUMN);
			attachmentsEnabled = cursor.getInt(CONTENT_ATTACHMENTS_ENABLED_COLUMN);
			minDevicePasswordLength = cursor.getInt(CONTENT_MIN_DEVICE_PASSWORD_LENGTH_COLUMN);
			maxInactivityTimeDeviceLock = cursor.getInt(CONTENT_MAX_INACTIVITY_TIME_DEVICE_LOCK_COLUMN);
			maxDevicePasswordFailedAttempts = cursor.getInt(CONTENT_MAX_DEVICE_PASSWORD_FAILED_ATTEMPTS_COLUMN);
			maxAttachmentSize = cursor.getInt(CONTENT_MAX_ATTACHMENT_SIZE_COLUMN);
			allowSimpleDevicePassword = cursor.getInt(CONTENT_ALLOW_SIMPLE_DEVICE_PASSWORD_COLUMN);
			devicePasswordExpiration = cursor.getInt(CONTENT_DEVICE_PASSWORD_EXPIRATION_COLUMN);
			devicePasswordHistory = cursor.getInt(CONTENT_DEVICE_PASSWORD_HISTORY_COLUMN);
			allowStorageCard = cursor.getInt(CONTENT_ALLOW_STORAGE_CARD_COLUMN);
			allowCamera = cursor.getInt(CONTENT_ALLOW_CAMERA_COLUMN);
			requireDeviceEncryption = cursor.getInt(CONTENT_REQUIRE_DEVICE_ENCRYPTION_COLUMN);
			allowUnsignedApplications = cursor.getInt(CONTENT_ALLOW_UNSIGNED_APPLICATIONS_COLUMN);
			allowUnsignedInstallationPackages = cursor.getInt(CONTENT_ALLOW_UNSIGNED_INSTALLATION_PACKAGES_COLUMN);
			minDevicePasswordComplexCharacters = cursor.getInt(CONTENT_MIN_DEVICE_PASSWORD_COMPLEX_CHARACTERS_COLUMN);
			allowWiFi = cursor.getInt(CONTENT_ALLOW_WIFI_COLUMN);
			allowTextMessaging = cursor.getInt(CONTENT_ALLOW_TEXT_MESSAGING_COLUMN);
			allowPopImapEmail = cursor.getInt(CONTENT_ALLOW_POP_IMAP_EMAIL_COLUMN);
			allowBluetooth = cursor.getInt(CONTENT_ALLOW_BLUETOOTH_COLUMN);
			allowIrDA = cursor.getInt(CONTENT_ALLOW_IRDA_COLUMN);
			requireManualSyncWhenRoaming = cursor.getInt(CONTENT_REQUIRE_MANUAL_SYNC_WHEN_ROAMING_COLUMN);
			allowDesktopSync = cursor.getInt(CONTENT_ALLOW_DESKTOP_SYNC_COLUMN);
			maxCalendarAgeFilter = cursor.getInt(CONTENT_MAX_CALENDAR_AGE_FILTER_COLUMN);
			allowHtmlEmail = cursor.getInt(CONTENT_ALLOW_HTML_EMAIL_COLUMN);
			maxEmailAgeFilter = cursor.getInt(CONTENT_MAX_EMAIL_AGE_FILTER_COLUMN);
			maxEmailBodyTruncationSize = cursor.getInt(CONTENT_MAX_EMAIL_BODY_TRUNCATION_SIZE_COLUMN);
			maxEmailHtmlBodyTruncationSize = cursor.getInt(CONTENT_MAX_EMAIL_HTML_BODY_TRUNCATION_SIZE_COLUMN);
			requireSignedSmimeMessages = cursor.getInt(CONTENT_REQUIRE_SIGNED_SMIME_MESSAGES_COLUMN);
			requireEncryptedSmimeMessages = cursor.getInt(CONTENT_REQUIRE_ENCRYPTED_SMIME_MESSAGES_COLUMN);
			requireSignedSmimeAlgorithm = cursor.getInt(CONTENT_REQUIRE_SIGNED_SMIME_ALGORITHM_COLUMN);
			requireEncryptionSmimeAlgorithm = cursor.getInt(CONTENT_REQUIRE_ENCRYPTION_SMIME_ALGORITHM_COLUMN);
			allowSmimeEncryptionAlgorithmNegotiation = cursor.getInt(CONTENT_ALLOW_SMIME_ENCRYPTION_ALGORITHM_NEGOTIATION_COLUMN);
			allowSmimeSoftCerts = cursor.getInt(CONTENT_ALLOW_SMIME_SOFTCERTS_COLUMN);
			allowBrowser = cursor.getInt(CONTENT_ALLOW_BROWSER_COLUMN);
			allowConsumerEmail = cursor.getInt(CONTENT_ALLOW_CONSUMER_EMAIL_COLUMN);
			allowRemoteDesktop = cursor.getInt(CONTENT_ALLOW_REMOTE_DESKTOP_COLUMN);
			allowInternetSharing = cursor.getInt(CONTENT_ALLOW_INTERNET_SHARING_COLUMN);
			unapprovedInRomApplicationList = cursor.getInt(CONTENT_UNAPPROVED_IN_ROM_APPLICATION_LIST_COLUMN);
			approvedApplicationList = cursor.getInt(CONTENT_APPROVED_APPLICATION_LIST_COLUMN);
			irmEnabled = cursor.getInt(CONTENT_IRM_ENABLED_COLUMN);
			mdmAccount = cursor.getInt(CONTENT_MDM_ACCOUNT_COLUMN);
			status = cursor.getInt(CONTENT_STATUS_COLUMN);
			permanentPolicyKey = cursor.getString(CONTENT_PERMANANT_POLICY_KEY_COLUMN);
		}
	}
	
	/**
	 * Orders two policies by comparing fields one at a time, from accountId first to mdmAccount
	 * last, and returns the sign of the first difference after logging which field differed. For
	 * example, equal accountIds with versions 3 and 5 return -1 at the version step. status,
	 * permanentPolicyKey and mId are not compared, so 0 means every other setting matches.
	 */
	public int compareTo(EasPolicy t) {
		// A null argument never reaches the field checks: result is still 1 and is returned at
		// once.
		int result = 1; 
		
		if(t == null)
			return result;
		
		// accountId is compared first, so policies of different accounts always differ whatever
		// their settings.
		result = compareInt(accountId, t.accountId);
		
		if(result != 0) {
			Log.d(TAG, "accountId is different!");
			return result;
		}
		
		result = compareInt(version, t.version);
		
		if(result != 0) {
			Log.d(TAG, "version is different!");
			return result;
		}
		
		result = compareInt(aeFrequencyType, t.aeFrequencyType);
		
		if(result != 0) {
			Log.d(TAG, "aeFrequencyType is different!");
			return result;
		}
		
		result = compareInt(devicePasswordEnabled, t.devicePasswordEnabled);
		
		if(result != 0) {
			Log.d(TAG, "devicePasswordEnabled is different!");
			return result;
		}
		
		result = compareInt(alphanumericDevicePasswordRequired, t.alphanumericDevicePasswordRequired);
		
		if(result != 0) {
			Log.d(TAG, "alphanumericDevicePasswordRequired is different!");
			return result;
		}
		
		result = compareInt(passwordRecoveryEnabled, t.passwordRecoveryEnabled);
		
		if(result != 0) {
			Log.d(TAG, "passwordRecoveryEnabled is different!");
			return result;
		}
		
		result = compareInt(requireStorageCardEncryption, t.requireStorageCardEncryption);
		
		if(result != 0) {
			Log.d(TAG, "requireStorageCardEncryption is different!");
			return result;
		}
		
		result = compareInt(attachmentsEnabled, t.attachmentsEnabled);
		
		if(result != 0) {
			Log.d(TAG, "attachmentsEnabled is different!");
			return result;
		}
		
		result = compareInt(minDevicePasswordLength, t.minDevicePasswordLength);
		
		if(result != 0) {
			Log.d(TAG, "minDevicePasswordLength is different!");
			return result;
		}
		
		result = compareInt(maxInactivityTimeDeviceLock, t.maxInactivityTimeDeviceLock);
		
		if(result != 0) {
			Log.d(TAG, "maxInactivityTimeDeviceLock is different!");
			return result;
		}
		
		result = compareInt(maxDevicePasswordFailedAttempts, t.maxDevicePasswordFailedAttempts);
		
		if(result != 0) {
			Log.d(TAG, "maxDevicePasswordFailedAttempts is different!");
			return result;
		}
		
		result = compareInt(maxAttachmentSize, t.maxAttachmentSize);
		
		if(result != 0) {
			Log.d(TAG, "maxAttachmentSize is different!");
			return result;
		}
		
		result = compareInt(allowSimpleDevicePassword, t.allowSimpleDevicePassword);
		
		if(result != 0) {
			Log.d(TAG, "allowSimpleDevicePassword is different!");
			return result;
		}
		
		result = compareInt(devicePasswordExpiration, t.devicePasswordExpiration);
		
		if(result != 0) {
			Log.d(TAG, "devicePasswordExpiration is different!");
			return result;
		}
		
		result = compareInt(devicePasswordHistory, t.devicePasswordHistory);
		
		if(result != 0) {
			Log.d(TAG, "devicePasswordHistory is different!");
			return result;
		}
		
		result = compareInt(allowStorageCard, t.allowStorageCard);

		if(result != 0) {
			Log.d(TAG, "allowStorageCard is different!");
			return result;
		}
		
		result = compareInt(allowCamera, t.allowCamera);
		
		if(result != 0) {
			Log.d(TAG, "allowCamera is different!");
			return result;
		}
		
		result = compareInt(requireDeviceEncryption, t.requireDeviceEncryption);
		
		if(result != 0) {
			Log.d(TAG, "requireDeviceEncryption is different!");
			return result;
		}
		
		result = compareInt(allowUnsignedApplications, t.allowUnsignedApplications);
		
		if(result != 0) {
			Log.d(TAG, "allowUnsignedApplications is different!");
			return result;
		}
		
		result = compareInt(allowUnsignedInstallationPackages, t.allowUnsignedInstallationPackages);
		
		if(result != 0) {
			Log.d(TAG, "allowUnsignedInstallationPackages is different!");
			return result;
		}
		
		result = compareInt(minDevicePasswordComplexCharacters, t.minDevicePasswordComplexCharacters);
		
		if(result != 0) {
			Log.d(TAG, "minDevicePasswordComplexCharacters is different!");
			return result;
		}
		
		result = compareInt(allowWiFi, t.allowWiFi);
		
		if(result != 0) {
			Log.d(TAG, "allowWiFi is different!");
			return result;
		}
		
		result = compareInt(allowTextMessaging, t.allowTextMessaging);
		
		if(result != 0) {
			Log.d(TAG, "allowTextMessaging is different!");
			return result;
		}
		
		result = compareInt(allowPopImapEmail, t.allowPopImapEmail);
		
		if(result != 0) {
			Log.d(TAG, "allowPopImapEmail is different!");
			return result;
		}
		
		result = compareInt(allowBluetooth, t.allowBluetooth);
		
		if(result != 0) {
			Log.d(TAG, "allowBluetooth is different!");
			return result;
		}
		
		result = compareInt(allowIrDA, t.allowIrDA);
		
		if(result != 0) {
			Log.d(TAG, "allowIrDA is different!");
			return result;
		}
		
		result = compareInt(requireManualSyncWhenRoaming, t.requireManualSyncWhenRoaming);
		
		if(result != 0) {
			Log.d(TAG, "requireManualSyncWhenRoaming is different!");
			return result;
		}
		
		result = compareInt(allowDesktopSync, t.allowDesktopSync);
		
		if(result != 0) {
			Log.d(TAG, "allowDesktopSync is different!");
			return result;
		}
		
		result = compareInt(maxCalendarAgeFilter, t.maxCalendarAgeFilter);
		
		if(result != 0) {
			Log.d(TAG, "maxCalendarAgeFilter is different!");
			return result;
		}
		
		result = compareInt(allowHtmlEmail, t.allowHtmlEmail);
		
		if(result != 0) {
			Log.d(TAG, "allowHtmlEmail is different!");
			return result;
		}
		
		result = compareInt(maxEmailAgeFilter, t.maxEmailAgeFilter);
		
		if(result != 0) {
			Log.d(TAG, "maxEmailAgeFilter is different!");
			return result;
		}
		
		result = compareInt(maxEmailBodyTruncationSize, t.maxEmailBodyTruncationSize);
		
		if(result != 0) {
			Log.d(TAG, "maxEmailBodyTruncationSize is different!");
			return result;
		}
		
		result = compareInt(maxEmailHtmlBodyTruncationSize, t.maxEmailHtmlBodyTruncationSize);
		
		if(result != 0) {
			Log.d(TAG, "maxEmailHtmlBodyTruncationSize is different!");
			return result;
		}
		
		result = compareInt(requireSignedSmimeMessages, t.requireSignedSmimeMessages);
		
		if(result != 0) {
			Log.d(TAG, "requireSignedSmimeMessages is different!");
			return result;
		}
		
		result = compareInt(requireEncryptedSmimeMessages, t.requireEncryptedSmimeMessages);
		
		if(result != 0) {
			Log.d(TAG, "requireEncryptedSmimeMessages is different!");
			return result;
		}
		
		result = compareInt(requireSignedSmimeAlgorithm, t.requireSignedSmimeAlgorithm);
		
		if(result != 0) {
			Log.d(TAG, "requireSignedSmimeAlgorithm is different!");
			return result;
		}
		
		result = compareInt(requireEncryptionSmimeAlgorithm, t.requireEncryptionSmimeAlgorithm);
		
		if(result != 0) {
			Log.d(TAG, "requireEncryptionSmimeAlgorithm is different!");
			return result;
		}
		
		result = compareInt(allowSmimeEncryptionAlgorithmNegotiation, t.allowSmimeEncryptionAlgorithmNegotiation);
		
		if(result != 0) {
			Log.d(TAG, "allowSmimeEncryptionAlgorithmNegotiation is different!");
			return result;
		}
		
		result = compareInt(allowSmimeSoftCerts, t.allowSmimeSoftCerts);
		
		if(result != 0) {
			Log.d(TAG, "allowSmimeSoftCerts is different!");
			return result;
		}
		
		result = compareInt(allowBrowser, t.allowBrowser);
		
		if(result != 0) {
			Log.d(TAG, "allowBrowser is different!");
			return result;
		}
		
		result = compareInt(allowConsumerEmail, t.allowConsumerEmail);
		
		if(result != 0) {
			Log.d(TAG, "allowConsumerEmail is different!");
			return result;
		}
		
		result = compareInt(allowRemoteDesktop, t.allowRemoteDesktop);
		
		if(result != 0) {
			Log.d(TAG, "allowRemoteDesktop is different!");
			return result;
		}
		
		result = compareInt(allowInternetSharing, t.allowInternetSharing);
		
		if(result != 0) {
			Log.d(TAG, "allowInternetSharing is different!");
			return result;
		}
		
		result = compareInt(unapprovedInRomApplicationList, t.unapprovedInRomApplicationList);
		
		if(result != 0) {
			Log.d(TAG, "unapprovedInRomApplicationList is different!");
			return result;
		}
		
		result = compareInt(approvedApplicationList, t.approvedApplicationList);
		
		if(result != 0) {
			Log.d(TAG, "approvedApplicationList is different!");
			return result;
		}
		
		result = compareInt(irmEnabled, t.irmEnabled);
		
		if(result != 0) {
			Log.d(TAG, "irmEnabled is different!");
			return result;
		}
		
		result = compareInt(mdmAccount, t.mdmAccount);
		
		if(result != 0) {
			Log.d(TAG, "mdmAccount is different!");
			return result;
		}
		
		// Reached only when every compared field is equal.
		return 0;
	}
	
	/**
	 * Returns 1, -1 or 0 from direct comparisons rather than from s - t, so values far apart
	 * cannot overflow. For 2 and -2 it returns 1 and logs "2 > -2".
	 */
	private int compareInt(int s, int t) {
		int result = 0;
		
		if(s > t) {
			result = 1;
			Log.d(TAG, s+" > "+t);
		} else if(s < t) {
			result = -1;
			Log.d(TAG, s+" < "+t);
		}
		
		return result;
	}
	
	/**
	 * True only when both allowConsumerEmail and allowPopImapEmail are non-zero. An unset field
	 * holds -2, which counts as allowed here: 1 and -2 give true, while 1 and 0 give false.
	 */
	public boolean isOtherEmailAllowed() {
		return (allowConsumerEmail != 0 && allowPopImapEmail != 0);
	}
	
	/**
	 * Tests for exactly 1, so an unset -2 or any other value counts as not required. Either of the
	 * two fields being 1 is enough.
	 */
	public boolean isEncryptionRequired() {
		return (requireDeviceEncryption == 1 || requireStorageCardEncryption == 1);
	}
	
	
	/**
	 * Sets irmEnabled from the protocol version number alone: a version of 4 or higher gives 1.
	 * For example, 3 gives 0 and 12 gives 1.
	 */
	public void setIrmEnabled(int protocolVersion){
		if(protocolVersion>=4){
			irmEnabled = 1;
		} 
		else
		{
			irmEnabled = 0;
		}
	}
	
	/**
	 * Looks up the two truncation columns for one account and combines them with the int overload.
	 * Returns INITIAL_VALUE when context is null, accountId is negative, no row exists, or an SQL
	 * exception is caught. A result of -2 therefore means the size could not be determined, while
	 * -1 means no limit.
	 */
	public static int getMaxEmailTruncationSize(Context context, int accountId) {
		// Starts at the unset marker so that every failure path returns -2.
		int maxEmailTruncationSize = INITIAL_VALUE;		
		
		// accountId 0 passes this check; only negative ids are rejected.
		if(context == null || accountId < 0) {
			Log.e(TAG, "Invalid parameter! accountId = "+accountId);
			return maxEmailTruncationSize;
		}
		
		ContentResolver cr = context.getContentResolver();
    	// Index 0 is the plain body size and index 1 the HTML body size, matching the getInt calls
    	// below.
    	final String[] PROJECTION = new String[] {
    			"maxEmailBodyTruncationSize",
    			"maxEmailHtmlBodyTruncationSize"
    			};
    	final String SELECTION = "accountId=?";
    	final String[] SELECTION_ARG = new String[] {String.valueOf(accountId)};
    	
        // The query runs before the try block, so only exceptions raised while reading the cursor
        // reach the catch clauses below.
        Cursor cursor = cr.query(CONTENT_URI, PROJECTION, SELECTION, SELECTION_ARG, null);
        
		try {
			// Only the first matching row is read.
			if (cursor == null || !cursor.moveToFirst()) {
				Log.e(TAG, "Account #" + accountId +" is not exist in DB");
				return maxEmailTruncationSize;
			}

			// Both columns come from the first row and are passed in projection order: body first,
			// then HTML.
			maxEmailTruncationSize = getMaxEmailTruncationSize(cursor.getInt(0), cursor.getInt(1));
		} catch (SQLiteException sqle) {
			Log.e(TAG, "SQLiteException e="+sqle.getMessage());
		} catch (SQLException e) {
			Log.e(TAG, " SQLException e = " + e);
		} finally {
			// The finally block also runs on the early return above, so once a cursor exists it is
			// closed on every path.
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		
		return maxEmailTruncationSize;
	}
	
	/**
	 * Reduces the two limits to one. Any value below -1 is first raised to -1, so an unset -2
	 * counts as no limit. If one side is -1, the other side wins; otherwise the smaller value
	 * wins. Examples: (-1, 5000) gives 5000, (2000, 5000) gives 2000, (0, 100) gives 0, and (-2,
	 * -2) gives -1. The result is therefore never below -1.
	 */
	public static int getMaxEmailTruncationSize(int maxEmailBodyTruncationSize, int maxEmailHtmlBodyTruncationSize) {
		int maxEmailTruncationSize = INITIAL_VALUE;
		
		// For example, -2 or -7 become -1 here.
		if(maxEmailBodyTruncationSize < EMAIL_TRUNCATION_SIZE_NO_TRUNCATION)
			maxEmailBodyTruncationSize = EMAIL_TRUNCATION_SIZE_NO_TRUNCATION;
		
		if(maxEmailHtmlBodyTruncationSize < EMAIL_TRUNCATION_SIZE_NO_TRUNCATION)
			maxEmailHtmlBodyTruncationSize = EMAIL_TRUNCATION_SIZE_NO_TRUNCATION;
		
		// The body side has no limit, so the HTML value decides, and it may itself be -1.
		if(maxEmailBodyTruncationSize == EMAIL_TRUNCATION_SIZE_NO_TRUNCATION) {
			maxEmailTruncationSize = maxEmailHtmlBodyTruncationSize;
		} else if(maxEmailHtmlBodyTruncationSize == EMAIL_TRUNCATION_SIZE_NO_TRUNCATION) {
			maxEmailTruncationSize = maxEmailBodyTruncationSize;
		} else {
			// Both sides are real limits at this point, so the smaller, stricter one is kept.
			if(maxEmailHtmlBodyTruncationSize < maxEmailBodyTruncationSize) {
				maxEmailTruncationSize = maxEmailHtmlBodyTruncationSize;
			} else {
				maxEmailTruncationSize = maxEmailBodyTruncationSize;
			}
		}
		
		return maxEmailTruncationSize;
	}
	
	/**
	 * Loads the full policy row for accountId into a new object. Returns null when context is null,
	 * no row matches, or an SQL exception is caught.
	 */
	public static EasPolicy restoreEasPolicyWithId(Context context, long accountId) {
		if(context == null) {
			Log.e(TAG, "context is null");
			return null;
		}
		
		Cursor cursor = null;
		// Constructing reads CONTENT_URI, so initPolicy must already have run.
		EasPolicy data = new EasPolicy();
		
		try {
            cursor = context.getContentResolver().query(CONTENT_URI, CONTENT_PROJECTION, "accountId=?", new String[] {String.valueOf(accountId)}, null);
			// Only the first row is restored if several rows share the accountId.
			if (cursor != null && cursor.moveToFirst()) {
				data.restore(cursor);
			} else {
				Log.e(TAG, "Account #" + accountId +" is not exist in DB");
				return null;
			}
		} catch (SQLiteException sqle) {
			Log.e(TAG, "SQLiteException e="+sqle.getMessage());
			return null;
		} catch (SQLException e) {
			Log.e(TAG, "SQLException e = " + e);
			return null;
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		
		// Reached only after a successful restore.
		return data;
	}
	
	/**
	 * True only for exactly POLICY_TRUE (1). The values 0 and 2 and the unset -2 all give false.
	 */
	public static boolean isPolicyTrue(int policy){
		if( policy == POLICY_TRUE ) {
			return true;
		} else {
			return false;
		}
	}
}
