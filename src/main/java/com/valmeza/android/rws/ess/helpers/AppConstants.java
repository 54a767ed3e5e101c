/*
 * Shared constants read from the platform once at class load, plus a number format that prints two
 * decimals with at least one integer digit, such as 0.50.
 */
package com.valmeza.android.rws.ess.helpers;

import android.os.Environment;

import java.text.DecimalFormat;

public class AppConstants {

    public static String ANDROID_NAMESPACE = "http://schemas.android.com/apk/res/android";
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");

    public static final String FILE_SEPARATOR = System.getProperty("file.separator");

    public static final String EXTERNAL_STORAGE_DIR = Environment.getExternalStorageDirectory().
            toString();

    public static final DecimalFormat DECIMAL_FORMAT=new DecimalFormat("##0.00");
}
