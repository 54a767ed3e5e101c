/*
 * Shared string and number constants: response status values, yes/no/cancel flags, a list
 * separator and SimpleDateFormat-style date and time patterns, all exposed as public static
 * fields.
 */
package com.valmeza.android.storepulse.util;

public class Constants {
	public static String ANDROID_NAMESPACE = "http://schemas.android.com/apk/res/android";
	public static String STATUS_OK = "OK";
	public static String DATA_KEY = "DATA";
	public static String STATUS_SUCCESS = "Success";
	/**
	 * Has the form of a regular-expression alternation of STATUS_OK and STATUS_SUCCESS.
	 */
	public static String STATUS_OK_OR_SUCCESS = "OK|Success";
	public static String FLAG_YES = "Y";
	public static String FLAG_NO = "N";
	public static String FLAG_CANCEL = "C";
	public static int ERROR_CODE = -111;
	public static String DATE_TIME_FORMAT_KEY = "DATE_TIME_FORMAT";
	public static String DATE_TIME_ZONE_FORMAT = "EEE MMM dd HH:mm:ss ZZZ yyyy";
	public static String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static String DATE_TIME_SLASH_FORMAT = "MM/dd/yyyy HH:mm:ss";
    /**
     * Uses hh and a, so hours run on a 12-hour clock followed by an AM/PM marker.
     */
    public static String DATE_TIME_12H_FORMAT = "MM/dd/yyyy hh:mm a";
    public static String DATE_FORMAT = "MM/dd/yyyy";
    public static String TIME_12H_FORMAT = "hh:mm a";
	public static String LIST_SEPARATOR = ";";
}
