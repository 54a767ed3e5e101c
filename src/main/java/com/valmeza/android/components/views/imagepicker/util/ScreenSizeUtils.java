/*
 * Returns the display width and height in pixels, each read afresh from the context's resource
 * display metrics on every call.
 */
package com.valmeza.android.components.views.imagepicker.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenSizeUtils {

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }
}
