package com.valmeza.android.rws.ess.helpers;

import android.util.Log;

import com.valmeza.android.rws.ess.core.ESSApplication;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.log4j.j;
import org.apache.log4j.l;

/**
 * Static logging front end: every method falls back to Log.d while the file logger is null and
 * swallows its own exceptions, so logging never throws into the caller.
 */
public class EssLog {

	private static final String tag = "$" + EssLog.class.getSimpleName() + "$";
	/**
	 * Built once when the class loads; it is null if setup threw, and every method checks for
	 * that.
	 */
	private static l logger = createLogger(EssLog.class);

	/**
	 * When configureTabs() returns null no appender setup runs, but l.a(klass) is still returned;
	 * any exception during setup returns null instead.
	 */
	private static l createLogger(Class klass) {
		try {
			de.a.a.a.a.b fileAppender = new de.a.a.a.a.b();
			if (ESSApplication.configureTabs() != null) {
				fileAppender.b(ESSApplication.configureTabs().getExternalCacheDir().toString()+"/ESS/"+ESSApplication.configureTabs().getString(R.string.ess_log_file_name));
                // LEVEL values 1 to 7 each pick one j constant, passed alone and again with the
                // SET_LEVEL string; any other value takes the same choice as 1.
                switch (ESSApplication.configureTabs().getResources().getInteger(R.integer.LEVEL)) {
                    case 1:
                        fileAppender.a(j.h);
                        fileAppender.a(ESSApplication.configureTabs().getResources().getString(R.string.SET_LEVEL),j.h);
                        break;
                    case 2:
                        fileAppender.a(j.f);
                        fileAppender.a(ESSApplication.configureTabs().getResources().getString(R.string.SET_LEVEL),j.f);
                        break;
                    case 3:
                        fileAppender.a(j.c);
                        fileAppender.a(ESSApplication.configureTabs().getResources().getString(R.string.SET_LEVEL),j.c);
                        break;
                    case 4:
                        fileAppender.a(j.b);
                        fileAppender.a(ESSApplication.configureTabs().getResources().getString(R.string.SET_LEVEL),j.b);
                        break;
                    case 5:
                        fileAppender.a(j.e);
                        fileAppender.a(ESSApplication.configureTabs().getResources().getString(R.string.SET_LEVEL),j.e);
                        break;
                    case 6:
                        fileAppender.a(j.g);
                        fileAppender.a(ESSApplication.configureTabs().getResources().getString(R.string.SET_LEVEL),j.g);
                        break;
                    case 7:
                        fileAppender.a(j.d);
                        fileAppender.a(ESSApplication.configureTabs().getResources().getString(R.string.SET_LEVEL),j.d);
                        break;
                    default:
                        fileAppender.a(j.h);
                        fileAppender.a(ESSApplication.configureTabs().getResources().getString(R.string.SET_LEVEL),j.h);
                        break;
                }
				fileAppender.b(ESSApplication.configureTabs().getResources().getBoolean(R.bool.FILE_APPENDER));
				fileAppender.a(ESSApplication.configureTabs().getResources().getString(R.string.PATTERN));
				// MAX_BACK_UP_LIMIT must parse as an int, or the catch below returns null.
				fileAppender.a(Integer.valueOf(ESSApplication.configureTabs().getResources().getString(R.string.MAX_BACK_UP_LIMIT)).intValue());
				// The value passed is FILE_LIMIT times FILE_SIZE squared: 5 and 1024 give
				// 5,242,880. All three strings must parse as long.
				fileAppender.a(Long.valueOf(Long.valueOf(ESSApplication.configureTabs().getResources().getString(R.string.FILE_LIMIT)) * Long.valueOf(ESSApplication.configureTabs().getResources().getString(R.string.FILE_SIZE)) * Long.valueOf(ESSApplication.configureTabs().getResources().getString(R.string.FILE_SIZE))).longValue());
				fileAppender.a(ESSApplication.configureTabs().getResources().getBoolean(R.bool.IMMEDIATE_FLUSH));
				fileAppender.a();
			}
			return l.a(klass);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(tag, e.getMessage());
			return null;
		}
	}

	/**
	 * Returns the whole stack trace as text, or an empty string if printing it fails.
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
	 * A null exception logs the word "error" in place of a trace.
	 */
	public static void infoException(String tag, Exception ex) {
		try {
			if (ex != null) {
				if (logger != null)
					logger.a(tag + ": " + EssLog.stackTraceToString(ex));
				else
					Log.d(tag, EssLog.stackTraceToString(ex));
			} else {
				if (logger != null)
					logger.a(tag + ": error");
				else
					Log.d(tag, "error");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A blank info is logged as "error", so a call never writes an empty line.
	 */
	public static void info(String tag, String info) {
		try {
			if (!com.valmeza.android.common.ViewUtils.isBlank(info)) {
				if (logger != null)
					logger.a(tag + ": " + info);
				else
					Log.d(tag, info);
			} else {
				if (logger != null)
					logger.a(tag + ": error");
				else
					Log.d(tag, "error");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Same rules as info, sent through logger.b instead of logger.a.
     */
    public static void debug(String tag, String info) {
        try {
            if (!com.valmeza.android.common.ViewUtils.isBlank(info)) {
                if (logger != null)
                    logger.b((Object) (tag + ": " + info));
                else
                    Log.d(tag, info);
            } else {
                if (logger != null)
                    logger.b((Object) (tag + ": error"));
                else
                    Log.d(tag, "error");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Same rules as infoException, sent through logger.c.
	 */
	public static void warnException(String tag, Exception ex) {
		try {
			if (ex != null) {
				if (logger != null)
					logger.c(tag + ": " + EssLog.stackTraceToString(ex));
				else
					Log.d(tag, EssLog.stackTraceToString(ex));
			} else {
				if (logger != null)
					logger.c(tag + ": error");
				else
					Log.d(tag, "error");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
