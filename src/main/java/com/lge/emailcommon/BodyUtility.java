/*
 * Writes message bodies through a content-provider URI and reads them back once. saveLargeBody
 * gets a fresh URI from getBodyContentUri, copies the text into it with copyFile, and returns the
 * URI string only when the copy finished. getDataFromContentUri later reads that URI into a string
 * and then deletes it, so a saved body can normally be read one time. closeOpenedStreams closes
 * whichever streams are non-null and logs close failures rather than throwing.
 */
package com.lge.emailcommon;

import android.content.Context;
import android.net.Uri;

import com.lge.android.emailcommon.log.LogUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;

import org.apache.commons.io.IOUtils;

public class BodyUtility {
    private static final String BODY_TEXT = "Body_";
    private static final String BODY_CONTENT_URI = "content://com.lge.email.bodyprovider";

    private static final String BODY_TEMP_DIR = "BodyData";
    private static final String LOG_TAG = "BodyUtility";

    /**
     * Builds <authority>/BodyData/Body_<millis>, for example Body_1000 at time 1000; two calls in
     * the same millisecond return the same URI.
     */
    public static Uri getBodyContentUri() {
        Uri baseUri = Uri.parse(BODY_CONTENT_URI);
        StringBuffer uriString = new StringBuffer(BODY_TEXT);
        uriString.append(System.currentTimeMillis());
        return baseUri.buildUpon().appendPath(BODY_TEMP_DIR)
                .appendPath(uriString.toString()).build();
    }

    /**
     * Returns null for a null body, when the stream cannot be opened, or when the copy fails.
     */
    public static String saveLargeBody(final Context context, final String body) {
        if (body == null) {
            // No body data available to save
            LogUtils.e(LOG_TAG, "saveLargeBody body null ");
            return null;
        }
        OutputStream out = null;
        String contenturiString = null;
        Uri outputUri = getBodyContentUri();
        try {
            out = context.getContentResolver().openOutputStream(outputUri);
            // copyFile closes out itself. If openOutputStream throws, out is still null here and
            // the finally skips it.
            if (copyFile(new StringReader(body), out)) {
                contenturiString = outputUri.toString();
            }
        } catch (FileNotFoundException fnfe) {
            LogUtils.e(LOG_TAG, "saveLargeBody FileNotFoundException " +
                    fnfe.toString());
            return contenturiString;
        } finally {
            closeOpenedStreams(null, out);
        }
        return contenturiString;
    }

    /**
     * Returns true only when the whole reader was written. A non-null out is closed here in every
     * case, and an IOException is logged and reported as false. commons-io writes the characters
     * in the platform default encoding.
     */
    private static boolean copyFile(final StringReader in, final OutputStream out) {
        boolean bResult = false;
        if (in == null || out == null) {
            return bResult;
        }
        try {
            try {
                IOUtils.copy(in, out);
                bResult = true;
            } catch (IOException ioe) {
                LogUtils.e(LOG_TAG, "copyFile IOException " + ioe.toString());
            }
        } finally {
            closeOpenedStreams(null, out);
        }
        return bResult;
    }

    public static File getBodyDirectory(final Context context) {
        // getDir creates the private directory if it does not exist yet.
        return context.getDir(BODY_TEMP_DIR, Context.MODE_PRIVATE);
    }

    /**
     * A null contentUri yields an empty string. An IOException while reading yields null and
     * leaves the data in place. A FileNotFoundException yields an empty string but still attempts
     * the delete.
     */
    public static String getDataFromContentUri(final Context context, final String contentUri) {
        String inputText = null;
        StringWriter data = new StringWriter();
        if (contentUri != null) {
            InputStream in = null;
            Uri u = Uri.parse(contentUri);
            boolean readFailed = false;
            try {
                in = context.getContentResolver().openInputStream(u);
                if (in != null) {
                    IOUtils.copy(in, data);
                }
            } catch (FileNotFoundException fe) {
                LogUtils.e(LOG_TAG, "getTextFromContentUri FileNotFoundException:" +
                        fe.toString());
            } catch (IOException ioe) {
                LogUtils.e(LOG_TAG, "getTextFromContentUri IOException: " +
                        ioe.toString());
                // Only a failed read skips the delete below, so the stored body stays available.
                readFailed = true;
            } finally {
                closeOpenedStreams(in, null);
                //Delete contents by content URI
                if (!readFailed) {
                    context.getContentResolver().delete(u, null, null);
                }
            }
            if (readFailed) {
                return null;
            }
        }
        inputText = data.toString();
        return inputText;
    }

    /**
     * Closes each non-null stream independently, so a failure on the input side still lets the
     * output side close.
     */
    private static void closeOpenedStreams(final InputStream in, final OutputStream out) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException ioe) {
                LogUtils.e(LOG_TAG, "closeOpenedStreams in IOException: " +
                        ioe.toString());
            }
        }
        if (out != null) {
            try {
                out.close();
            } catch (IOException ioe) {
                LogUtils.e(LOG_TAG, "closeOpenedStreams out IOException: " +
                        ioe.toString());
            }
        }
    }
}
