/*
 * Defines the contract for the upsync queue content provider: its authority, the content URI of
 * the UpsyncRec table, and each column's name paired with a position. Readers query with
 * CONTENT_PROJECTION and then read cursor columns through the matching *_COLUMNINDEX constants, so
 * names, positions and projection order must change together.
 */
package com.lge.exchange.db.adapt.upsync;

import android.net.Uri;

public class UpSyncContent {
    
    public final static String AUTHORITY = "com.lge.exchange.providers.upsyncq";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + "/UpsyncRec");

    /**
     * Standard projection for the table. 
     * ACCOUNTID / int
     * cmd / int
     * serverId / String
     * classType / int
     */

    public static final String INDEX = "_id";
    /**
     * Each *_COLUMNINDEX is the column's position in CONTENT_PROJECTION, not in the table, so it
     * is valid only on cursors queried with that projection.
     */
    public static final int INDEX_COLUMNINDEX = 0;
    public static final String ACCOUNTID = "accountId";
    public static final int ACCOUNTID_COLUMNINDEX = 1;
    public static final String CLASS_TYPE = "classType";
    public static final int CLASS_TYPE_COLUMNINDEX = 2;
    public static final String CMD = "cmd";
    public static final int CMD_COLUMNINDEX = 3;
    public static final String SERVERID = "serverId";
    public static final int SERVERID_COLUMNINDEX = 4;
    public static final String PARENTID = "parentId";
    public static final int PARENTID_COLUMNINDEX = 5;
    public static final String ISFOLDER = "isFolder";
    public static final int ISFOLDER_COLUMNINDEX = 6;
    public static final String INSTANCE_ID = "instanceId";
    public static final int INSTANCEID_COLUMNINDEX = 7;
    public static final String READ = "readStatus";
    public static final int READ_COLUMNINDEX = 8;
    public static final String FLAG = "flagStatus";
    public static final int FLAG_COLUMNINDEX = 9;

    /**
     * This order fixes the index constants above, from _id at 0 to flagStatus at 9; inserting a
     * column here shifts every later index.
     */
    public static final String[] CONTENT_PROJECTION = new String[]{UpSyncContent.INDEX, UpSyncContent.ACCOUNTID,
            UpSyncContent.CLASS_TYPE, UpSyncContent.CMD, UpSyncContent.SERVERID, UpSyncContent.PARENTID,
            UpSyncContent.ISFOLDER, UpSyncContent.INSTANCE_ID, UpSyncContent.READ, UpSyncContent.FLAG};

}
