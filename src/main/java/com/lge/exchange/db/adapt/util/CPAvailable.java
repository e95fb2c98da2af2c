/*
 * Checks whether the contacts and calendar content providers can be queried, and sorts the result
 * into three outcomes: available, no permission (the query returned null) or not available (the
 * query threw). Both public methods pass a fixed URI to one private probe, which opens a cursor
 * over the whole table and closes it.
 */
package com.lge.exchange.db.adapt.util;

import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.lge.exchange.context.EasContext;
import com.lge.exchange.db.adapt.content.CPAvailableContent;
import com.lge.exchange.db.adapt.content.CalendarContent;
import com.lge.exchange.log.EasLog;
import com.lge.exchange.util.Util;

public class CPAvailable {

    /**
     * Runs a bare query on the URI only to see whether it succeeds, and never reads the rows. A
     * null cursor maps to CP_NO_PERMISSION, any thrown exception maps to CP_NOT_AVAILABLE, and
     * anything else keeps CP_AVAILABLE.
     */
    private static CPAvailableContent isCPAvailable(Uri uri) {
        Cursor c = null;
        CPAvailableContent retVal = CPAvailableContent.CP_AVAILABLE;

        try {
            c = EasContext.getContext().getContentResolver().query(uri, null, null, null, null);
            if (c == null) {
                retVal = CPAvailableContent.CP_NO_PERMISSION;
            }
        } catch (RuntimeException e) {
            EasLog.e("isCPAvailable : " + e);
            retVal = CPAvailableContent.CP_NOT_AVAILABLE;
        } catch (Exception e) {
            EasLog.e("isCPAvailable : " + e);
            retVal = CPAvailableContent.CP_NOT_AVAILABLE;
        } finally {
            Util.closeCursor(c);
        }
        return retVal;
    }

    public static CPAvailableContent isContactsCPAvailable() {
        Uri uri = ContactsContract.RawContacts.CONTENT_URI;
        return isCPAvailable(uri);
    }

    public static CPAvailableContent isCalendarCPAvailable() {
        Uri uri = CalendarContent.CalendarsTable.CONTENT_URI;
        return isCPAvailable(uri);
    }
}
