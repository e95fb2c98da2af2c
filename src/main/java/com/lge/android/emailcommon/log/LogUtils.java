/*
 * Log front end of the e-mail library. Each level takes a tag, a message that may hold
 * String.format placeholders, and the values for them; a Throwable given as the last value is
 * logged with its stack trace instead of being formatted. The message is formatted only when
 * values are left to put into it, so a message holding a bare '%' and no values is logged as it
 * stands.
 */
package com.lge.android.emailcommon.log;

import android.util.Log;

public class LogUtils {

    /** Tag shared by the library's classes, the process-wide tag of LogTag. */
    public static final String TAG = LogTag.getLogTag();

    public static int v(String tag, String format, Object... args) {
        return println(Log.VERBOSE, tag, format, args);
    }

    public static int d(String tag, String format, Object... args) {
        return println(Log.DEBUG, tag, format, args);
    }

    public static int w(String tag, String format, Object... args) {
        return println(Log.WARN, tag, format, args);
    }

    public static int e(String tag, String format, Object... args) {
        return println(Log.ERROR, tag, format, args);
    }

    /** Logs the message with its Throwable under the shared TAG. */
    public static int e(String message, Throwable tr) {
        return Log.e(TAG, message, tr);
    }

    /** A condition that should never happen, logged through Log.wtf. */
    public static int wtf(String tag, String format, Object... args) {
        Throwable tr = lastThrowable(args);
        String msg = format(format, args, tr);
        return (tr == null) ? Log.wtf(tag, msg) : Log.wtf(tag, msg, tr);
    }

    private static int println(int priority, String tag, String format, Object[] args) {
        Throwable tr = lastThrowable(args);
        String msg = format(format, args, tr);
        if (tr != null) {
            msg = msg + '\n' + Log.getStackTraceString(tr);
        }
        return Log.println(priority, tag, msg);
    }

    private static Throwable lastThrowable(Object[] args) {
        if (args != null && args.length > 0 && args[args.length - 1] instanceof Throwable) {
            return (Throwable) args[args.length - 1];
        }
        return null;
    }

    private static String format(String format, Object[] args, Throwable tr) {
        int count = (args == null) ? 0 : args.length;
        if (tr != null) {
            count--;
        }
        if (format == null || count <= 0) {
            return String.valueOf(format);
        }
        Object[] values = new Object[count];
        System.arraycopy(args, 0, values, 0, count);
        return String.format(format, values);
    }
}
