package com.lge.exchange.db.adapt.session;

import android.net.Uri;

public class EasSessionContent{
		
	public static final String TABLE_NAME = "EasSession";
	
	public static final String DEVICE_INFO_TABLE_NAME = "DeviceInfo";
	/**
	 * EasSessionAdapt resolves this name against the application directory, reads the file once
	 * and then deletes it.
	 */
	public static final String PERMANENT_DATA_FILE_PATH = "EAS_PERMANENT_DATA.dat";
	
	public static final String AUTHORITY = "com.lge.exchange.providers.eassession";
	
	public static final Uri CONTENT_URI = Uri.parse("content://"+AUTHORITY+"/"+TABLE_NAME);
	
	/**
	 * Not part of CONTENT_PROJECTION, so loaded SessionData never carries the row id.
	 */
	public static final String ID = "_id";
	public static final String ACCOUNT_ID = "accountId";
	public static final String HEARTBEATINTERVAL = "heartbeatInterval";
	public static final String MINHEARTBEATINTERVAL = "minHeartbeatInterval";
	public static final String MAXHEARTBEATINTERVAL = "maxHeartbeatInterval";
	public static final String PREVEXPIREDNUM = "prevExpiredNum";
	public static final String EXPIREDNUM = "expiredNum";
	public static final String INITIALSYNCCOMPLEATED = "initialSyncCompleted";
	public static final String PROVISIONCOMPLETED = "provisionCompleted";
	public static final String PROTOCOLVERSION = "protocolVersion";
	public static final String SESSIONSYNCKEY = "sessionSyncKey";
	public static final String POLICYKEY = "policyKey";
	public static final String UNIQUEID = "uniquedId";
	public static final String COOKIE = "cookie";
	public static final String DEVICEID = "deviceId";
	
	
	
	/**
	 * The position of each column here must equal its CONTENT_* index below; for example, COOKIE
	 * is the thirteenth entry, so CONTENT_COOKIE is 12. A new column must be added in both places,
	 * and in toContentValues.
	 */
	public static final String[] CONTENT_PROJECTION = new String[] {
        ACCOUNT_ID, HEARTBEATINTERVAL, MINHEARTBEATINTERVAL, MAXHEARTBEATINTERVAL, PREVEXPIREDNUM,
        EXPIREDNUM, INITIALSYNCCOMPLEATED, PROVISIONCOMPLETED, PROTOCOLVERSION, SESSIONSYNCKEY,
        POLICYKEY, UNIQUEID, COOKIE
    };
	
	public static final Uri DEVICE_INFO_CONTENT_URI = Uri.parse("content://"+AUTHORITY+"/"+DEVICE_INFO_TABLE_NAME);
    
	public static final int CONTENT_ACCOUNT_ID = 0;
	public static final int CONTENT_HEARTBEATINTERVAL = 1;
	public static final int CONTENT_MINHEARTBEATINTERVAL = 2;
	public static final int CONTENT_MAXHEARTBEATINTERVAL = 3;
	public static final int CONTENT_PREVEXPIREDNUM = 4;
	public static final int CONTENT_EXPIREDNUM = 5;
	public static final int CONTENT_INITIALSYNCCOMPLEATED = 6;
	public static final int CONTENT_PROVISIONCOMPLETED = 7;
	public static final int CONTENT_PROTOCOLVERSION = 8;
	public static final int CONTENT_SESSIONSYNCKEY = 9;
	public static final int CONTENT_POLICYKEY = 10;
	public static final int CONTENT_UNIQUEID = 11;
	public static final int CONTENT_COOKIE = 12;
	/**
	 * Index into the one-column projection that getDeviceId queries, which holds only DEVICEID.
	 */
	public static final int CONTENT_DEVICE_ID = 0;
}
