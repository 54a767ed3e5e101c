/*
 * Static view helpers for dp-to-pixel conversion, typed view lookup, localized text from a string
 * cache, and finding the Activity behind a context. setTextFromAttributes reads a TextView's
 * android:text resource ID from its XML attributes and sends it through the same string-cache path
 * as setTextFromResource.
 */
package com.valmeza.android.storepulse.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.valmeza.android.storepulse.data.AppPreferences;
import com.valmeza.android.storepulse.strings.StringCache;

public class ViewUtils {

    /**
     * Scales by the display density; for example, 24dp at density 2.0 gives 48.0 px.
     */
    public static float dpToPx(@NonNull Context context, float dp) {
        return applyDimension(context, dp, TypedValue.COMPLEX_UNIT_DIP);
    }
    private static float applyDimension(@NonNull Context context, float dpValue, int complexUnit) {
        return TypedValue.applyDimension(complexUnit, dpValue, context.getResources().getDisplayMetrics());
    }

    /**
     * The cast is unchecked, so a wrong target type shows up as a ClassCastException where the
     * result is assigned.
     */
    @SuppressWarnings("unchecked")
    public static <T> T findView(View view, int resId) {
        return (T) view.findViewById(resId);
    }

    public static void setTextFromResource(TextView view, @StringRes int key) {
        StringCache.getInstance().setTextFromResource(key, view);
    }

    /**
     * Runs the callback only when an Activity is found behind the context; otherwise nothing
     * happens.
     */
    public static void withActivity(Context context, ActivityCallback callback) {
        Activity activity = findActivity(context);
        if (activity != null) {
            callback.accept(activity);
        }
    }

    public static void setTextFromAttributes(TextView textView, AttributeSet attrs) {
        // Works only when the preference key "114" is present; its value is not read.
        if (!AppPreferences.getInstance().contains("114"))
            return;

        TypedArray a = null;
        try {
            a = textView.getContext().obtainStyledAttributes(attrs, new int[] {
                    android.R.attr.text });
            // A result of -1 means android:text is missing or is a literal string rather than a
            // resource reference.
            int key = a.getResourceId(0, -1);
            if (key != -1) {
                setTextFromResource(textView, key);
            }
        } catch (Exception e) {
            AppLogger.logException("AndroidUtils", e);
        } finally {
            // Recycling in finally returns the pooled TypedArray even after a failure has been
            // logged.
            if (a != null)
                a.recycle();
        }
    }

    @Nullable
    private static Activity findActivity(Context context) {
        if (context instanceof Activity) {
            return (Activity) context;
        } else {
            if (context instanceof ContextWrapper) {
                return findActivity(((ContextWrapper) context).getBaseContext());
            } else {
                return null;
            }
        }
    }

    public interface ActivityCallback {
        void accept(Activity activity);
    }

}
