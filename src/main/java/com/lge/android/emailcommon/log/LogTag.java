/*
 * Holds one process-wide log tag, read and replaced through static accessors.
 */
package com.lge.android.emailcommon.log;

public class LogTag {
    private static String sLogTag = "UnifiedEmail";

    public static String getLogTag(){
        return sLogTag;
    }

    public static void setLogTag(String app){
        sLogTag = app;
    }
}
