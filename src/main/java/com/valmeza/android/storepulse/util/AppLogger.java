/*
 * Writes log messages to logcat and to a size-rotated text file under the app's files directory,
 * gated by a level read lazily from AppPreferences. Each level method compares its Android Log
 * priority with that level. The many log, logDebug, logError and similar methods only forward to
 * debug, info, warning or error. Exceptions are turned into stack trace text before logging, and
 * writeSsoLog appends to a separate file in another folder with no rotation.
 */
package com.valmeza.android.storepulse.util;

import android.content.Context;
import android.util.Log;

import com.valmeza.android.components.ValmezaApplication;
import com.valmeza.android.storepulse.data.AppPreferences;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/*
    Utility class for writing log messages to logcat and the Storage.
*/
public final class AppLogger {

    /**
     * Whether to display log messages on logcat
     */
    private static boolean logcatEnabled = true;
    /**
     * Number of rotated backups kept beside the current file, named MyWorkLog1.txt through
     * MyWorkLog3.txt.
     */
    private static int maxFiles = 3;
    /**
     * -1 marks the level as not yet read. getLevel loads it on first use, and refreshLevel reloads
     * it after the stored setting changes.
     */
    private static int logLevel = -1;

    /**
     * Reads the level stored under "88", defaulting to Log.ERROR when nothing is stored.
     */
    public static void refreshLevel () {
        logLevel = AppPreferences.getInstance().getInt("88", Log.ERROR);
    }

    private static int getLevel () {
        if (logLevel == -1) {
            logLevel = AppPreferences.getInstance().getInt("88", Log.ERROR);
        }
        return logLevel;
    }

    public static void verbose (String msgTag, String msgContent) {
        // A message passes when its priority is at least the level. With the default Log.ERROR
        // (6), verbose (2), debug (3), info (4) and warning (5) messages are all dropped.
        if (Log.VERBOSE >= getLevel()) {
            if (logcatEnabled) {
                Log.v(msgTag, msgContent);
            }
            writeWorkLog("v\\ " + msgTag + " : " + msgContent);
        }
    }

    public static void debug (String msgTag, String msgContent) {
        if (Log.DEBUG >= getLevel()) {
            if (logcatEnabled) {
                Log.d(msgTag, msgContent);
            }
            writeWorkLog("d\\ " + msgTag + " : " + msgContent);
        }
    }

    public static void info (String msgTag, String msgContent) {
        if (Log.INFO >= getLevel()) {
            if (logcatEnabled) {
                Log.i(msgTag, msgContent);
            }
            writeWorkLog("i\\ " + msgTag + " : " + msgContent);
        }
    }

    public static void error (String msgTag, String msgContent) {
        if (Log.ERROR >= getLevel()) {
            if (logcatEnabled) {
                Log.e(msgTag, msgContent);
            }
        }
        writeWorkLog("e\\ " + msgTag + " : " + msgContent);
    }

    /**
     * Both exception overloads log the full stack trace at error priority.
     */
    public static void error (String msgTag, Exception ex) {
        error(msgTag, stackTraceOf(ex));
    }

    public static void reconfigure () {
        refreshLevel();
    }

    public static void reloadLogLevel () {
        refreshLevel();
    }

    public static void warning (String msgTag, String msgContent) {
        if (Log.WARN >= getLevel()) {
            if (logcatEnabled) {
                Log.w(msgTag, msgContent);
            }
            writeWorkLog("w\\ " + msgTag + " : " + msgContent);
        }
    }

    public static void error (String msgTag, Throwable ex) {
        error(msgTag, stackTraceOf(ex));
    }

    public static void debug (String msgContent) {
        debug(AppLogger.class.getSimpleName(), msgContent);
    }

    public static void log (String msgContent) {
        debug(msgContent);
    }

    public static void log (String msgTag, String msgContent) {
        debug(msgTag, msgContent);
    }

    public static void log (String msgTag, Throwable ex) {
        error(msgTag, ex);
    }

    public static void logDebug (String msgContent) {
        debug(msgContent);
    }

    public static void logDebug (String msgTag, String msgContent) {
        debug(msgTag, msgContent);
    }

    public static void logInfo (String msgTag, String msgContent) {
        info(msgTag, msgContent);
    }

    public static void logMessage (String msgTag, String msgContent) {
        info(msgTag, msgContent);
    }

    public static void logWarning (String msgTag, String msgContent) {
        warning(msgTag, msgContent);
    }

    public static void logError (String msgTag, String msgContent) {
        error(msgTag, msgContent);
    }

    public static void logError (String msgTag, Throwable ex) {
        error(msgTag, ex);
    }

    public static void logException (String msgTag, Throwable ex) {
        error(msgTag, ex);
    }

    /**
     * Uses the app-specific external files directory, falling back to internal storage when
     * getExternalFilesDir returns null, for example when external storage is unavailable.
     */
    private static File logBaseDir () {
        Context context = ValmezaApplication.getInstance();
        File dir = context.getExternalFilesDir(null);
        return dir != null ? dir : context.getFilesDir();
    }

    /**
     * Prints the throwable's stack trace, including causes, into an in-memory string.
     */
    private static String stackTraceOf (Throwable t) {
        final StringWriter result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        t.printStackTrace(printWriter);

        return result.toString();
    }

    public static void writeWorkLog (String message) {

        // Any failure, from creating folders to writing the line, is caught here, so logging never
        // throws to the caller.
        try {
            File dir = new File(logBaseDir(), "MyWorklogs");

            if (!dir.exists()) {
                dir.mkdirs();
            }

            File file = new File(dir, "MyWorkLog.txt");
            if (!file.exists()) {
                file.createNewFile();
            } else {
                // Rotation starts once the current file is larger than 2 MiB, which is 2,097,152
                // bytes.
                if (Long.valueOf(file.length()) > (1024 * 1024 * 2)) {
                    // Renames from the oldest slot downward: MyWorkLog2 to 3, then 1 to 2, then
                    // the current file to 1. Going downward moves each file out before its name is
                    // reused.
                    for (int i = maxFiles; i > 0; i--) {
                        File f = new File(dir, "MyWorkLog" + i + ".txt");

                        File f0;
                        if (i != 1) {
                            f0 = new File(dir, "MyWorkLog" + (i - 1) + ".txt");
                        } else {
                            f0 = new File(dir, "MyWorkLog.txt");
                        }

                        if (f0.exists()) {
                            f0.renameTo(f);
                        }
                    }
                }

                // After a rotation this creates a fresh empty current file. When no rotation
                // happened the file already exists, and createNewFile leaves it unchanged.
                file = new File(dir, "MyWorkLog.txt");
                file.createNewFile();
            }

            // Opens the file in append mode, and each line is prefixed with the current
            // Date.toString().
            PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(file, true)));

            Date date = new Date();
            message = (date.toString() + ": " + message);

            out.println(message);
            out.flush();
            out.close();
        } catch (Exception e) {
        }

    }

    public static void writeSsoLog(String message) {
        try {
            Locale locale = Locale.getDefault();
            // The pattern gives day, short month name, year and 12-hour time with an AM/PM marker,
            // in the default locale.
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy hh:mm:ss a", locale);
            File dir = new File(logBaseDir(),"SSO_LOGS");
            if(!dir.exists())
                dir.mkdirs();
            File file = new File(dir,"ssoLogs.txt");
            if(!file.exists())
                file.createNewFile();

            FileWriter fileWriter = new FileWriter(file,true);
            try {
                Date date = new Date();
                // Each entry starts with CRLF, so the file begins with an empty line and the last
                // entry has no trailing line break.
                fileWriter.append("\r\n").append(dateFormat.format(date))
                        .append(" : ").append(message);
                fileWriter.flush();
            } finally {
                // Closed in finally, so the writer is released even when append or flush fails.
                fileWriter.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
