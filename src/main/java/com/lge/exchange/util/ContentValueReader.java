/*
 * Wraps a ContentValues so that typed reads of absent keys yield defaults instead of nulls. Absent
 * numbers read as 0 and absent booleans as false, and the missing key is logged. Strings come back
 * as an empty string when they are absent or null.
 */
package com.lge.exchange.util;

import android.content.ContentValues;

import com.lge.exchange.log.EasLog;

public class ContentValueReader {
    private ContentValues mCv;

    public ContentValueReader(ContentValues cv) {
        mCv = cv;
    }

    public long getAsLong(String key) {
        long ret = 0;
        if (mCv.containsKey(key) == false) {
            EasLog.e(key + " is not exist");
        } else {
            final Long value = mCv.getAsLong(key);
            ret = (value != null) ? value : 0;
        }
        return ret;
    }

    public int getAsInt(String key) {
        int ret = 0;
        if (mCv.containsKey(key) == false) {
            EasLog.e(key + " is not exist");
        } else {
            final Integer value = mCv.getAsInteger(key);
            ret = (value != null) ? value : 0;
        }
        return ret;
    }
    
    public boolean getAsBoolean(String key) {
        boolean ret = false;
        if (mCv.containsKey(key) == false) {
            EasLog.e(key + " is not exist");
        } else {
            final Boolean value = mCv.getAsBoolean(key);
            ret = (value != null) ? value : false;
        }
        return ret;
    }
    
    public String getAsString(String key) {
        // Unlike the other getters, this one logs nothing, and a key that is present with a null
        // value also gives an empty string.
        String ret = mCv.getAsString(key);
        if (ret == null) {
            ret = "";
        }
        return ret;
    }

    public boolean containsKey(String key) {
        return mCv.containsKey(key);
    }
}
