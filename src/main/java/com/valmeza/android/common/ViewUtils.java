/*
 * Gathers independent static helpers for checking input, handling views and list items, checking
 * installed services, and formatting dates and times. Date parsing and formatting use the device's
 * default locale.
 */
package com.valmeza.android.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.valmeza.android.rws.ess.core.ESSApplication;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.util.RwsHttpClient;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class ViewUtils {

    private static final String TAG = "$" + ViewUtils.class.getSimpleName() + "$";

    public static boolean enabled = true;

    /**
     * The literal text "null" also counts as blank, e.g. null, "  " and "null" all give true.
     */
    public static boolean isBlank(String str) {
        return (str == null || str.trim().length() == 0 || "null".equals(str));
    }

    public static boolean isEmptyList(List<?> list) {
        return (list == null || list.isEmpty());
    }

    public static boolean isEmptySet(Set<?> set) {
        return (set == null || set.isEmpty());
    }

    public static boolean isEmptyMap(Map<?, ?> map) {
        return (map == null || map.isEmpty());
    }

    public static void showToast(int resId, Context context) {
        Toast.makeText(context, context.getResources().getString(resId), Toast.LENGTH_SHORT).show();
    }

    /**
     * Clears session cookies, syncs the cookie store, then calls RwsHttpClient.resetClient().
     */
    public static void clearCookies() {
        CookieManager.getInstance().removeSessionCookie();
        CookieSyncManager.getInstance().sync();
        RwsHttpClient.resetClient();
    }

    public static void applyTheme(Context context) {
        SharedPreferences sharedPreferences = ESSApplication.getInstance().getPreferences();
        // ThemeWhite is the default when nothing is stored, and any stored value other than the
        // two names leaves the theme unchanged.
        String appTheme = sharedPreferences.getString(context.getString(R.string.AppTheme), "ThemeWhite");
        if (appTheme.equals("ThemeBlack"))
            context.setTheme(R.style.ThemeBlack);
        else if (appTheme.equals("ThemeWhite")) {
            context.setTheme(R.style.ThemeWhite);
        }
    }

    //Get ListView items
    public static View getListItemView(int position, ListView listView) {
        // A visible position returns its existing child, and any other position gets a new view
        // from the adapter with no recycled view; e.g. first visible 10 with 5 children covers 10
        // to 14, so 12 is child 2 and 20 is built fresh.
        int firstListItemPosition = listView.getFirstVisiblePosition();
        int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;
        if (position < firstListItemPosition || position > lastListItemPosition) {
            return listView.getAdapter().getView(position, null, listView);
        } else {
            final int childIndex = position - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    /**
     * Plain views are removed and nested groups are searched recursively, but the first
     * AdapterView found is removed and ends the loop, so its later siblings stay.
     */
    public static void removeAllViews(ViewGroup root) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View v = root.getChildAt(i);
            if (v instanceof ViewGroup) {
                if (v instanceof AdapterView) {
                    root.removeView(v);
                    break;
                } else
                    removeAllViews((ViewGroup) v);
            } else {
                root.removeView(v);
                // Stepping the index back after a removal keeps the next child, which has shifted
                // into this slot, from being skipped.
                i--;
            }
        }
    }

    public static boolean isPlayServicesAvailable(Context context) {
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        // True only when Play services report SUCCESS.
        return !(status != ConnectionResult.SUCCESS);
    }

    public static boolean isMapsInstalled(Context context) {
        try {
            // The lookup throws NameNotFoundException when the Maps package is not installed.
            context.getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getAppName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        // A labelRes of 0 means there is no label resource, so nonLocalizedLabel is used instead.
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
    }

    /**
     * Returns an empty string for blank input, for "0", or when strDate does not match
     * srcDateFormat.
     */
    public static String formatDate(String strDate, String srcDateFormat, String dstDateFormat, Context context) {
        String result = "";
        try {
            if (!isBlank(strDate) && !strDate.equals("0")) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(srcDateFormat, Locale.getDefault());
                Date date = simpleDateFormat.parse(strDate);
                SimpleDateFormat newDateFormat = new SimpleDateFormat(dstDateFormat, Locale.getDefault());
                result = newDateFormat.format(date);
            }
        } catch (ParseException e) {
            EssLog.infoException(TAG, e);
        }
        return result;
    }

    /**
     * Converts 24-hour values to lower-case 12-hour text: 0 becomes 12 am, 12 stays 12 pm and 13
     * becomes 1 pm; e.g. 14 and 5 give "02:05 pm".
     */
    public static String formatTime(int hours, int minutes) {
        String formattedTime;
        String amPm;
        if (hours == 0) {
            hours += 12;
            amPm = "AM";
        } else if (hours == 12) {
            amPm = "PM";
        } else if (hours > 12) {
            hours -= 12;
            amPm = "PM";
        } else {
            amPm = "AM";
        }
        formattedTime = String.format("%02d", hours) + ":" + String.format("%02d", minutes) + " " + amPm;
        return formattedTime.toLowerCase();
    }

    public static List<String> getDateRange(Date startDate, Date endDate) {
        ArrayList<String> dates = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startDate);

        Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTime(endDate);

        // The comparison uses full timestamps, so an end time earlier in its day than the start
        // time drops that last day, and a start after the end gives an empty list.
        while (calendar.before(endCalendar)
                || calendar.equals(endCalendar)) {
            String dateString = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(calendar.getTime());
            dates.add(dateString);
            calendar.add(Calendar.DATE, 1);
        }
        return dates;
    }
}
