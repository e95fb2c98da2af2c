/*
 * Sorts messages newest sent date first, placing undated messages after dated ones.
 */
package com.lge.android.emailcommon.mail;

import com.lge.android.emailcommon.log.LogUtils;

import java.util.Comparator;

public class MessageDateComparator implements Comparator<Message> {
    @Override
    public int compare(Message object1, Message object2) {
        int result = 0;
        try {
            if (object1.getSentDate() == null) {
                result = (object2.getSentDate() == null) ? 0 : 1;
            } else if (object2.getSentDate() == null) {
                result = -1;
            } else {
                // Operands swapped for descending order: a newer object1 yields a negative result
                // and sorts first.
                result = object2.getSentDate().compareTo(object1.getSentDate());
            }
        } catch (Exception e) {
            LogUtils.e(LogUtils.TAG, "Exception while " +
                    "[comparing the SentDate of the given messages]", e);
        }
        return result;
    }
}
