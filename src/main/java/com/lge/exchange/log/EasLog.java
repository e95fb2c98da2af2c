/*
 * Wraps android.util.Log so that every message ends with the app version and, for plain-string
 * calls, also names the calling file, method and line. Info, debug, verbose and warning output,
 * plus one error overload, is dropped unless the public sDebugMode flag is set; the other error
 * overloads always log. Tags are either the fixed app tag or a caller tag that buildTag forces to
 * the same 12-character width. Call setAppVersion once before logging, or the suffix reads
 * "[vnull]". Call setAppDir before dumpLog, which copies the logcat buffer into a file under that
 * directory.
 */
package com.lge.exchange.log;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class EasLog {
    private static final String Prefix = "EXCHG_";
    private static final String AppTag = "EXCHG_DEBUGS";
    /**
     * Gates every info, debug, verbose and warning overload and e(String, String); the remaining e
     * overloads ignore it.
     */
    public static boolean sDebugMode = true;
    /**
     * Set by setAppVersion; until then it is null and appears as "null" in every suffix.
     */
    private static String sAppVersion;
    /**
     * Joined to "dump" with no separator in between, so it must end with a path separator.
     */
    private static String sAppDir;
    /**
     * 12, the width that every caller tag from buildTag is padded or cut to.
     */
    private final static int AppTagLength = AppTag.length();


    private static String getCallerInfo() {
        String result = " ";

        // The fixed depth 4 assumes exactly one public EasLog method sits between the calling code
        // and this helper. Routing a call through another helper layer shifts the frame and
        // reports the wrong location. A stack with no frame at that depth (a thread whose run()
        // logs directly, on a VM that puts fewer frames above this helper) gives no location.
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        StackTraceElement ste = (stack.length > 4) ? stack[4] : null;
        if(null != ste){
            String fileName = ste.getFileName();
            String methodName = ste.getMethodName();
            int lineNumber = ste.getLineNumber();

            // Produces text such as "(at Foo.java sync 120)"; the default single space is returned
            // only when there is no such frame.
            result = "(at " + fileName + " " + methodName + " " + Integer.toString (lineNumber) + ")";
        }

        return result;
    }

    /**
     * Keeps logcat columns aligned, because every result is exactly AppTagLength characters long.
     */
    private static String buildTag(String tag) {
        String newTag;

        // A null tag throws here; tags of 0 or 1 character fall back to the shared app tag.
        if (tag.length() < 2) {
            newTag = AppTag;
        }
        else {
            // The upper-cased form is used only when it must be cut. For example, "Account" gives
            // "EXCHG_ACCOUNT" (13 chars), which is cut to "EXCHG_ACCOUN".
            String appendedTag = Prefix + tag.toUpperCase();
            if (appendedTag.length() > AppTagLength) {
                newTag = appendedTag.substring(0, AppTagLength);
            }
            else {
                // Shorter tags keep their original case and are left-justified with trailing
                // spaces: "Sync" becomes "EXCHG_Sync" plus two spaces, 12 chars in all.
                newTag = String.format("%1$-" + AppTagLength + "s", Prefix + tag);
            }
        }

        return newTag;
    }

    /**
     * Reads versionName of the calling app's own package. On NameNotFoundException the earlier
     * value, possibly null, is kept and the error goes through e(String, Throwable).
     */
    public static void setAppVersion(Context context) {
        try {
            Context appContext = context.getApplicationContext();
            PackageInfo pkgInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
            sAppVersion = pkgInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e("NameNotFoundException : ", e);
        }
    }

    public static void setAppDir(String dir) {
        sAppDir = dir;
    }

    /**
     * Plain-string overloads append the caller location. The format overloads below do not, and
     * they hand args straight to String.format, so a malformed format throws out of the logging
     * call.
     */
    public static void i(String logs) {
        if(sDebugMode) {
            Log.i(AppTag, (logs) + " " + getCallerInfo() + "[v" + sAppVersion + "]");
        }
    }

    /**
     * Returns what Log.i returns, or 0 when sDebugMode is off and nothing is written.
     */
    public static int i(String format, Object... args) {
        int result = 0;

        if (sDebugMode) {
            result = Log.i(AppTag, String.format(format, args) + "[v" + sAppVersion + "]");
        }

        return result;
    }

    public static int i(String tag, String format, Object... args) {
        int result = 0;

        if (sDebugMode) {
            result = Log.i(buildTag(tag), String.format(format, args) + "[v" + sAppVersion + "]");
        }

        return result;
    }

    /**
     * With a Throwable, Log.i prints the stack trace of tr after the message.
     */
    public static int i(String tag, Throwable tr, String format, Object... args) {
        int result = 0;

        if (sDebugMode) {
            result = Log.i(buildTag(tag), String.format(format, args) + "[v" + sAppVersion + "]", tr);
        }

        return result;
    }

    public static int d(String format, Object... args) {
        int result = 0;

        if (sDebugMode) {
            result = Log.d(AppTag, String.format(format, args) + "[v" + sAppVersion + "]");
        }

        return result;
    }

    public static int d(String tag, String format, Object... args) {
        int result = 0;

        if (sDebugMode) {
            result = Log.d(buildTag(tag), String.format(format, args) + "[v" + sAppVersion + "]");
        }

        return result;
    }

    public static int d(String tag, Throwable tr, String format, Object... args) {
        int result = 0;

        if (sDebugMode) {
            result = Log.d(buildTag(tag), String.format(format, args) + "[v" + sAppVersion + "]", tr);
        }

        return result;
    }

    public static void d(String logs) {
        if(sDebugMode) {
            Log.d(AppTag, (logs) + " " + getCallerInfo() + "[v" + sAppVersion + "]");
        }
    }

    public static void v(String logs) {
        if(sDebugMode) {
            Log.v(AppTag, (logs) + " " + getCallerInfo() + "[v" + sAppVersion + "]");
        }
    }

    /**
     * Unlike the gated levels, this overload writes even when sDebugMode is off.
     */
    public static void e(String logs) {
        Log.e(AppTag, (logs) + " " + getCallerInfo() + "[v" + sAppVersion + "]");
    }

    /**
     * A call with two Strings, such as e("x", s), binds to e(String, String) instead of here, and
     * is then gated by sDebugMode.
     */
    public static int e(String format, Object... args) {
        return Log.e(AppTag, String.format(format, args) + "[v" + sAppVersion + "]");
    }

    public static int e(String tag, String format, Object... args) {
        return Log.e(buildTag(tag), String.format(format, args) + "[v" + sAppVersion + "]");
    }

    public static int e(String tag, Throwable tr, String format, Object... args) {
        return Log.e(buildTag(tag), String.format(format, args) + "[v" + sAppVersion + "]", tr);
    }

    /**
     * Two String arguments resolve here rather than to the varargs format overload, because Java
     * tries non-varargs methods first. The second string is logged as is, not formatted.
     */
    public static void i(String logName, String logs) {
        if(sDebugMode) {
            Log.i(buildTag(logName), (logs) + " " + getCallerInfo() + "[v" + sAppVersion + "]");
        }
    }

    /**
     * A call with exactly one argument after the format binds to this non-varargs form, which
     * returns nothing.
     */
    public static void i(String logName , String format, Object args) {
        if(sDebugMode) {
            Log.i(buildTag(logName), String.format(format, args) + "[v" + sAppVersion + "]");
        }
    }
    public static void d(String logName, String logs) {
        if(sDebugMode) {
            Log.d(buildTag(logName), (logs) + " " + getCallerInfo() + "[v" + sAppVersion + "]");
        }
    }

    public static void v(String logName, String logs) {
        if(sDebugMode) {
            Log.v(buildTag(logName), (logs) + " " + getCallerInfo() + "[v" + sAppVersion + "]");
        }
    }

    /**
     * This is the one error overload gated by sDebugMode, so nothing is logged when debug output
     * is off.
     */
    public static void e(String logName, String logs) {
        if(sDebugMode) {
            Log.e(buildTag(logName), (logs) + " " + getCallerInfo() + "[v" + sAppVersion + "]");
        }
    }
    public static void w(String logs) {
        if(sDebugMode) Log.w(AppTag, (logs) + " " + getCallerInfo() + "[v" + sAppVersion + "]");
        return;
    }
    public static void w(String logName, String logs) {
        if(sDebugMode) {
            Log.w(buildTag(logName), (logs) + " " + getCallerInfo() + "[v" + sAppVersion + "]");
        }
    }

    /**
     * A (String, Throwable) call lands here rather than in e(String, Object...), because the
     * non-varargs match wins. The suffix here uses "[v:" instead of "[v".
     */
    public static int e(String logs, Throwable tr) {
        return Log.e(AppTag, (logs) + " " + getCallerInfo() + "[v:" + sAppVersion + "]", tr);
    }

    /**
     * (String, String, Throwable) calls also land here instead of in e(String, String, Object...),
     * so the message is not formatted.
     */
    public static int e(String logName, String logs, Throwable tr) {
        return Log.e(buildTag(logName), (logs) + " " + getCallerInfo() + "[v:" + sAppVersion + "]", tr);
    }

    /**
     * Reads the whole logcat buffer into memory, then writes it to sAppDir +
     * "dump/dump-<minute>.log". Two dumps in the same minute share one name, and the later one
     * replaces the earlier file.
     */
    public static void dumpLog() {
        boolean error = false;
        String dumpDirPath = "dump";
        File outDir;

        BufferedReader bufferedReader = null;
        BufferedWriter bufferedWriter = null;
        StringBuilder contents = null;
        Process process = null;

        try {
            // -d prints the current buffer and exits, so the read loop ends at end of stream; -v
            // time puts a timestamp on each line.
            String logcatCmd = "logcat -d -v time";
            process = Runtime.getRuntime().exec(logcatCmd);

            bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            contents = new StringBuilder();
            String line;

            while ((line = bufferedReader.readLine()) != null) {
                contents.append(line).append("\n");
            }

            // For example, an sAppDir of "/data/app/" gives the directory "/data/app/dump".
            outDir = new File(sAppDir + dumpDirPath);

            if (!outDir.isDirectory()) {
                // mkdir creates only the last level and its result is not checked here; the
                // recheck below turns a failure into an IOException.
                outDir.mkdir();
            }

            // failures while writing the file are reported separately from reading failures
            try {
                if (!outDir.isDirectory()) {
                    throw new IOException("Unable to create directory " + dumpDirPath);
                }

                Calendar c = Calendar.getInstance();
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH-mm", Locale.ENGLISH);
                String formattedDate = df.format(c.getTime());
                File outFile = new File(outDir, "dump-" + formattedDate + ".log");
                bufferedWriter = new BufferedWriter(new FileWriter(outFile));
                bufferedWriter.write(contents.toString());
            } catch (IOException e) {
                error = true;
            }
        } catch(IOException e) {
            // Failures in starting logcat or reading its output go only through d, so they are
            // silent when sDebugMode is off.
            d("Failed to write crash log");
        } finally {
            // Write failures are reported at error level, which is not gated.
            if (error) {
                e("Failed to write crash log to a file");
            }

            // Both streams are closed here whether or not an earlier step failed; closing the
            // writer also flushes the buffered text to the file.
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                } catch (IOException e) {
                    d("Failed to clsoe fatal log writer");
                }
            }

            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    d("Failed to clsoe fatal log reader");
                }
            }

            if (process != null) {
                process.destroy();
            }
        }
    }
}
