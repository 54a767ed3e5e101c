/*
 * Wraps a single log4j Logger that is configured once from the application's resources when the
 * class loads. Every public method logs through it, or through android.util.Log.d whenever it is
 * null. Configuration sets a log file under the app's external cache directory, the root and named
 * levels, rollover size and count, and flush mode, all before configure() is called. Exceptions
 * thrown while logging are printed rather than passed to the caller. The two log overloads,
 * logException, error and debug(String, Exception) only forward to infoException, info,
 * warnException or debug(String, String).
 */
package com.valmeza.android.rws.ess.helpers;

import android.util.Log;

import com.valmeza.android.rws.ess.core.ESSApplication;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;

import java.io.PrintWriter;
import java.io.StringWriter;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class EssLog {

	/**
	 * Used only by createLogger's failure message; the public methods' own tag parameter shadows
	 * it.
	 */
	private static final String tag = "$" + EssLog.class.getSimpleName() + "$";
	/**
	 * Built once at class load. If ESSApplication.getInstance() is null at that moment, an
	 * unconfigured Logger stays in use. If setup fails, this stays null, so every call goes to
	 * Log.d for the life of the process.
	 */
	private static Logger logger = createLogger(EssLog.class);

	/**
	 * When ESSApplication.getInstance() returns null no appender setup runs, but Logger.getLogger(klass) is still returned;
	 * any exception during setup returns null instead.
	 */
	private static Logger createLogger(Class klass) {
		try {
			LogConfigurator fileAppender = new LogConfigurator();
			if (ESSApplication.getInstance() != null) {
				// The log file path is the external cache directory, then "/ESS/", then the
				// ess_log_file_name string. Any exception from these calls ends in the catch,
				// which leaves the logger null.
				fileAppender.setFileName(ESSApplication.getInstance().getExternalCacheDir().toString()+"/ESS/"+ESSApplication.getInstance().getString(R.string.ess_log_file_name));
                // LEVEL values 1 to 7 each pick one Level constant, passed alone and again with the
                // SET_LEVEL string; any other value takes the same choice as 1.
                switch (ESSApplication.getInstance().getResources().getInteger(R.integer.LEVEL)) {
                    case 1:
                        fileAppender.setRootLevel(Level.ALL);
                        fileAppender.setLevel(ESSApplication.getInstance().getResources().getString(R.string.SET_LEVEL),Level.ALL);
                        break;
                    case 2:
                        fileAppender.setRootLevel(Level.DEBUG);
                        fileAppender.setLevel(ESSApplication.getInstance().getResources().getString(R.string.SET_LEVEL),Level.DEBUG);
                        break;
                    case 3:
                        fileAppender.setRootLevel(Level.ERROR);
                        fileAppender.setLevel(ESSApplication.getInstance().getResources().getString(R.string.SET_LEVEL),Level.ERROR);
                        break;
                    case 4:
                        fileAppender.setRootLevel(Level.FATAL);
                        fileAppender.setLevel(ESSApplication.getInstance().getResources().getString(R.string.SET_LEVEL),Level.FATAL);
                        break;
                    case 5:
                        fileAppender.setRootLevel(Level.INFO);
                        fileAppender.setLevel(ESSApplication.getInstance().getResources().getString(R.string.SET_LEVEL),Level.INFO);
                        break;
                    case 6:
                        fileAppender.setRootLevel(Level.TRACE);
                        fileAppender.setLevel(ESSApplication.getInstance().getResources().getString(R.string.SET_LEVEL),Level.TRACE);
                        break;
                    case 7:
                        fileAppender.setRootLevel(Level.WARN);
                        fileAppender.setLevel(ESSApplication.getInstance().getResources().getString(R.string.SET_LEVEL),Level.WARN);
                        break;
                    default:
                        fileAppender.setRootLevel(Level.ALL);
                        fileAppender.setLevel(ESSApplication.getInstance().getResources().getString(R.string.SET_LEVEL),Level.ALL);
                        break;
                }
				fileAppender.setUseFileAppender(ESSApplication.getInstance().getResources().getBoolean(R.bool.FILE_APPENDER));
				fileAppender.setFilePattern(ESSApplication.getInstance().getResources().getString(R.string.PATTERN));
				// The rollover backup count is MAX_BACK_UP_LIMIT parsed as Integer; a non-numeric
				// value throws into the catch.
				fileAppender.setMaxBackupSize(Integer.valueOf(ESSApplication.getInstance().getResources().getString(R.string.MAX_BACK_UP_LIMIT)).intValue());
				// The max size is FILE_LIMIT × FILE_SIZE × FILE_SIZE, each parsed as Long:
				// FILE_LIMIT 5 and FILE_SIZE 1024 give 5 × 1024 × 1024 = 5,242,880.
				fileAppender.setMaxFileSize(Long.valueOf(Long.valueOf(ESSApplication.getInstance().getResources().getString(R.string.FILE_LIMIT)) * Long.valueOf(ESSApplication.getInstance().getResources().getString(R.string.FILE_SIZE)) * Long.valueOf(ESSApplication.getInstance().getResources().getString(R.string.FILE_SIZE))).longValue());
				fileAppender.setImmediateFlush(ESSApplication.getInstance().getResources().getBoolean(R.bool.IMMEDIATE_FLUSH));
				// Applies every setting above, so this call must stay after them.
				fileAppender.configure();
			}
			return Logger.getLogger(klass);
		} catch (Exception e) {
			e.printStackTrace();
			// String.valueOf turns a null exception message into "null" before it is passed to
			// Log.d under the class tag.
			Log.d(tag, String.valueOf(e.getMessage()));
			return null;
		}
	}

	/**
	 * Renders the full stack trace into a String through a PrintWriter over a StringWriter. Any
	 * exception while doing so, including one from a null e, yields an empty string.
	 */
	private static String stackTraceToString(Exception e) {
		try {
			StringWriter errors = new StringWriter();
			e.printStackTrace(new PrintWriter(errors));
			return errors.toString();
		} catch (Exception e1) {
			e1.printStackTrace();
			return "";
		}

	}

	/**
	 * A non-null ex is logged at info level as tag, ": ", then its full stack trace, and a null ex
	 * logs the literal "error". When logger is null, Log.d receives the tag as its Android tag and
	 * the message without the prefix.
	 */
	public static void infoException(String tag, Exception ex) {
		try {
			if (ex != null) {
				if (logger != null)
					logger.info(tag + ": " + EssLog.stackTraceToString(ex));
				else
					Log.d(tag, EssLog.stackTraceToString(ex));
			} else {
				if (logger != null)
					logger.info(tag + ": error");
				else
					Log.d(tag, "error");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A blank info logs "error" in its place, at info level, or through Log.d when logger is null.
	 */
	public static void info(String tag, String info) {
		try {
			if (!com.valmeza.android.common.ViewUtils.isBlank(info)) {
				if (logger != null)
					logger.info(tag + ": " + info);
				else
					Log.d(tag, info);
			} else {
				if (logger != null)
					logger.info(tag + ": error");
				else
					Log.d(tag, "error");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Same rules as info, sent through logger.debug instead of logger.info.
     */
    public static void debug(String tag, String info) {
        try {
            if (!com.valmeza.android.common.ViewUtils.isBlank(info)) {
                if (logger != null)
                    logger.debug((Object) (tag + ": " + info));
                else
                    Log.d(tag, info);
            } else {
                if (logger != null)
                    logger.debug((Object) (tag + ": error"));
                else
                    Log.d(tag, "error");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Same rules as infoException, sent through logger.warn.
	 */
	public static void warnException(String tag, Exception ex) {
		try {
			if (ex != null) {
				if (logger != null)
					logger.warn(tag + ": " + EssLog.stackTraceToString(ex));
				else
					Log.d(tag, EssLog.stackTraceToString(ex));
			} else {
				if (logger != null)
					logger.warn(tag + ": error");
				else
					Log.d(tag, "error");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Forwards to infoException, so exceptions passed here are logged at info level.
	 */
	public static void log(String tag, Exception ex) {
		infoException(tag, ex);
	}

	public static void log(String tag, String info) {
		info(tag, info);
	}

	public static void logException(String tag, Exception ex) {
		infoException(tag, ex);
	}

	/**
	 * Logs at warn level through warnException, not at log4j's error level.
	 */
	public static void error(String tag, Exception ex) {
		warnException(tag, ex);
	}

	/**
	 * Converts ex to its stack trace first, so a null ex becomes an empty string that is handed to
	 * debug(String, String).
	 */
	public static void debug(String tag, Exception ex) {
		debug(tag, stackTraceToString(ex));
	}
}
