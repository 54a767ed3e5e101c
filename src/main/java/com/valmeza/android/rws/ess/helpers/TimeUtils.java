/*
 * Static helpers for week and month boundaries, minute-of-day clock formatting, durations,
 * inserting a device calendar event, a geofence feature check and a Glide image request that
 * carries session headers. Week boundaries follow AppState.dayStart, and the clock formatters read
 * the 24-hour setting from AppState.properties on every call, storing it in the shared static
 * use24Hour before reading it. Times of day are passed as minutes since midnight, so 90 means
 * 01:30, and several formatters accept values above 1440 for times past midnight. Date helpers use
 * the default time zone and locale of Calendar.getInstance.
 */
package com.valmeza.android.rws.ess.helpers;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.core.ESSApplication;
import com.valmeza.android.rws.ess.core.SessionKey;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.util.AppState;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Helper class for Time Service calculations
 */
public class TimeUtils {

    private final static String logTag = "$" + TimeUtils.class.getSimpleName() + "$";
    /**
     * Pads whole numbers to at least two digits, so 5 becomes "05" while 125 stays "125"; every
     * formatter here shares this one instance.
     */
    private final static NumberFormat twoDigitFormat = new DecimalFormat("00");

    /**
     * Each formatter assigns this from the USE_24HR_FMT property just before branching on it, so
     * no value from an earlier call carries over.
     */
    private static Boolean use24Hour;

    /**
     * Moves to day 1 of the same month at 00:00:00.000; setting the day field leaves year and
     * month unchanged.
     */
    public static Date startOfMonth(@NonNull Date currentDate) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(currentDate);
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMinimum(Calendar.DAY_OF_MONTH));
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    /**
     * The result is midnight at the start of the month's last day, not the end of that day; any
     * time in a 30-day month gives day 30 at 00:00.
     */
    public static Date endOfMonth(@NonNull Date currentDate) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(currentDate);
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    public static Date startOfWeek(@NonNull Date currentDate) {
        // Uses Calendar's day numbering, 1 for Sunday to 7 for Saturday, the same numbering
        // weekdayNames uses to order its names.
        int startDay = AppState.dayStart;

        Calendar cal = Calendar.getInstance();
        cal.setTime(currentDate);
        // Adding to DAY_OF_WEEK moves by whole days and may cross into another week or month; with
        // dayStart 2 (Monday) a Wednesday (4) moves back 2 days to Monday.
        cal.add(Calendar.DAY_OF_WEEK, startDay - cal.get(Calendar.DAY_OF_WEEK));
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        // When the start day comes later in the week than today, the shift above lands in the
        // future; e.g. Sunday (1) with dayStart 2 lands on the following Monday.
        if (cal.getTime().after(currentDate)) {
            cal = Calendar.getInstance();
            cal.setTime(clearTime(currentDate));
            // Steps back (today - startDay + 7) days from today's midnight; for Sunday with
            // dayStart 2 that is 1 - 2 + 7 = 6 days, giving the previous Monday.
            cal.add(Calendar.DAY_OF_WEEK, -(cal.get(Calendar.DAY_OF_WEEK) - startDay + 7));
        }

        return cal.getTime();
    }

    /**
     * Six days after startOfWeek, at midnight; with dayStart 2 every date from Monday to Sunday of
     * a week gives that Sunday at 00:00.
     */
    public static Date endOfWeek(@NonNull Date currentDate) {
        int startDay = AppState.dayStart;

        Calendar cal = Calendar.getInstance();
        cal.setTime(startOfWeek(currentDate));
        cal.add(Calendar.DAY_OF_WEEK, 6);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        return cal.getTime();
    }

    /**
     * Parses with oldFormat and prints with newFormat, both in the default locale; e.g. "1330"
     * with "HHmm" to "h:mm a" gives "1:30 pm". Blank input, "0" and unparsable text all give an
     * empty string.
     */
    public static String reformatDate(String sourceDate,
                                      String oldFormat,
                                      String newFormat,
                                      Context ctx) {

        String result = "";

        // "0" is treated like a missing date and never reaches the parser.
        if (!ViewUtils.isBlank(sourceDate) &&
            !sourceDate.equals("0")) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat(oldFormat, Locale.getDefault());
                Date parsedDate = sdf.parse(sourceDate);

                sdf = new SimpleDateFormat(newFormat, Locale.getDefault());

                DateFormatSymbols symbols = new DateFormatSymbols(Locale.getDefault());
                // Replaces the locale's AM/PM texts so an "a" pattern letter prints lowercase am
                // or pm in any locale.
                symbols.setAmPmStrings(new String[]{"am", "pm"});
                sdf.setDateFormatSymbols(symbols);

                result = sdf.format(parsedDate);
            }
            catch (ParseException e) {
                result = "";
                // The failure is only logged; the caller receives the empty string set above.
                EssLog.infoException(logTag, e);
            }
        }


        return result;
    }

    /**
     * Returns seven localized day names rotated to begin at AppState.dayStart, e.g. 2 gives Monday
     * through Sunday; each case builds a fresh array from the string resources.
     */
    public static String[] weekdayNames(Context ctx) {
        String[] result = null;

        switch (AppState.dayStart) {
            case 7: {
                result = new String[]{
                        ctx.getString(R.string.ess_sat),
                        ctx.getString(R.string.ess_sun),
                        ctx.getString(R.string.ess_mon),
                        ctx.getString(R.string.ess_tue),
                        ctx.getString(R.string.ess_wed),
                        ctx.getString(R.string.ess_thu),
                        ctx.getString(R.string.ess_fri),
                };
            } break;
            case 6: {
                result = new String[]{
                        ctx.getString(R.string.ess_fri),
                        ctx.getString(R.string.ess_sat),
                        ctx.getString(R.string.ess_sun),
                        ctx.getString(R.string.ess_mon),
                        ctx.getString(R.string.ess_tue),
                        ctx.getString(R.string.ess_wed),
                        ctx.getString(R.string.ess_thu),
                };
            } break;
            case 5: {
                result = new String[]{
                        ctx.getString(R.string.ess_thu),
                        ctx.getString(R.string.ess_fri),
                        ctx.getString(R.string.ess_sat),
                        ctx.getString(R.string.ess_sun),
                        ctx.getString(R.string.ess_mon),
                        ctx.getString(R.string.ess_tue),
                        ctx.getString(R.string.ess_wed),
                };
            } break;
            case 4: {
                result = new String[]{
                        ctx.getString(R.string.ess_wed),
                        ctx.getString(R.string.ess_thu),
                        ctx.getString(R.string.ess_fri),
                        ctx.getString(R.string.ess_sat),
                        ctx.getString(R.string.ess_sun),
                        ctx.getString(R.string.ess_mon),
                        ctx.getString(R.string.ess_tue),
                };
            } break;
            case 3: {
                result = new String[]{
                        ctx.getString(R.string.ess_tue),
                        ctx.getString(R.string.ess_wed),
                        ctx.getString(R.string.ess_thu),
                        ctx.getString(R.string.ess_fri),
                        ctx.getString(R.string.ess_sat),
                        ctx.getString(R.string.ess_sun),
                        ctx.getString(R.string.ess_mon),
                };
            } break;
            case 2: {
                result = new String[]{
                        ctx.getString(R.string.ess_mon),
                        ctx.getString(R.string.ess_tue),
                        ctx.getString(R.string.ess_wed),
                        ctx.getString(R.string.ess_thu),
                        ctx.getString(R.string.ess_fri),
                        ctx.getString(R.string.ess_sat),
                        ctx.getString(R.string.ess_sun),
                };
            } break;
            // Covers Sunday (1) and also any value outside 2..7, so an unexpected dayStart still
            // yields a Sunday-first week.
            case 1:
            default: {
                result = new String[]{
                        ctx.getString(R.string.ess_sun),
                        ctx.getString(R.string.ess_mon),
                        ctx.getString(R.string.ess_tue),
                        ctx.getString(R.string.ess_wed),
                        ctx.getString(R.string.ess_thu),
                        ctx.getString(R.string.ess_fri),
                        ctx.getString(R.string.ess_sat),
                };
            } break;
        }

        return result;
    }


    /**
     * Core time formatting helper
     *
     * @param mins start time in minutes
     * @param maxs end time in minutes
     * @param ctx context
     * @return formatted time range string
     */
    public static String formatTimeRange(int mins, int maxs, Context ctx) {
        String result;

        // The property key is the text of the USE_24HR_FMT string resource, and only the exact
        // value "Y" selects 24-hour output; a missing property means 12-hour.
        use24Hour = "Y".equals(AppState.properties.getProperty(ctx.getString(R.string.USE_24HR_FMT)));

        if (use24Hour) {
            // The start is printed as hours and minutes from mins directly, e.g. 540 gives 09:00.
            result = twoDigitFormat.format(mins / 60) + ":" + twoDigitFormat.format(mins % 60);
            // An end above 1440 is folded back by one day, so 1380 to 1560 prints 23:00 - 02:00;
            // an end of exactly 1440 is not folded and prints 24:00.
            if (maxs > 24 * 60) {
                result += " - " + twoDigitFormat.format(maxs / 60 - 24) + ":" + twoDigitFormat.format(maxs % 60);
            }
            else {
                result += " - " + twoDigitFormat.format(maxs / 60) + ":" + twoDigitFormat.format(maxs % 60);
            }
        }
        else {
            // Hour 24 (1440..1499) and exactly 0 both print as 12 with the AM string.
            if (mins / 60 == 24 || mins == 0) {
                result = "12:" + twoDigitFormat.format(mins % 60) + " " + ctx.getString(R.string.ess_am);
            }
            else if (mins / 60 > 12) {
                // Hours 13 and above drop by 12 and take the PM string, e.g. 810 gives 01:30 PM.
                result = twoDigitFormat.format(mins / 60 - 12) + ":" + twoDigitFormat.format(mins % 60) + " " + ctx.getString(R.string.ess_pm);
            }
            else if (mins / 60 == 12) {
                // The noon hour keeps 12 but is PM, e.g. 735 gives 12:15 PM.
                result = twoDigitFormat.format(mins / 60) + ":" + twoDigitFormat.format(mins % 60) + " " + ctx.getString(R.string.ess_pm);
            }
            else if (mins / 60 == 0){
                // Reached for 1..59 minutes after midnight, since 0 was caught above; 30 gives
                // 12:30 AM.
                result = "12:" + twoDigitFormat.format(mins % 60) + " " + ctx.getString(R.string.ess_am);
            }
            else {
                result = twoDigitFormat.format(mins / 60) + ":" + twoDigitFormat.format(mins % 60) + " " + ctx.getString(R.string.ess_am);
            }

            // The end uses the same hour mapping and is appended after " - "; e.g. 540 and 1020
            // give 09:00 AM - 05:00 PM, and an end of 1440 gives 12:00 AM.
            if (maxs / 60 == 24 || maxs == 0) {
                result += " - 12:" + twoDigitFormat.format(maxs % 60) + " " + ctx.getString(R.string.ess_am);
            }
            else if (maxs / 60 > 12) {
                result += " - " + twoDigitFormat.format(maxs / 60 - 12) + ":" + twoDigitFormat.format(maxs % 60) + " " + ctx.getString(R.string.ess_pm);
            }
            else if (maxs / 60 == 12) {
                result += " - " + twoDigitFormat.format(maxs / 60) + ":" + twoDigitFormat.format(maxs % 60) + " " + ctx.getString(R.string.ess_pm);
            }
            else {
                result += " - " + twoDigitFormat.format(maxs / 60) + ":" + twoDigitFormat.format(maxs % 60) + " " + ctx.getString(R.string.ess_am);
            }
        }

        return result;
    }

    /**
     * Core time formatting helper
     *
     * @param mins time in minutes
     * @param ctx context
     * @return formatted time string
     */
    public static String formatMinutes(long mins, Context ctx) {
        String result;

        // Folds one day off values above 1440, so 1500 becomes 60 and prints 01:00; exactly 1440
        // is kept and prints 24:00 in 24-hour mode or 12:00 AM in 12-hour mode.
        if (mins > 1440) {
            mins -= 1440;
        }

        use24Hour = "Y".equals(AppState.properties.getProperty(ctx.getString(R.string.USE_24HR_FMT)));

        if (use24Hour) {
            result = twoDigitFormat.format(mins / 60) + ":" + twoDigitFormat.format(mins % 60);
        }
        else {
            // Same hour mapping as the start time in formatTimeRange: 750 gives 12:30 PM, 30 gives
            // 12:30 AM, 1005 gives 04:45 PM.
            if (mins / 60 == 24 || mins == 0) {
                result = "12:" + twoDigitFormat.format(mins % 60) + " " + ctx.getString(R.string.ess_am);
            }
            else if (mins / 60 > 12) {
                result = twoDigitFormat.format(mins / 60 - 12) + ":" + twoDigitFormat.format(mins % 60) + " " + ctx.getString(R.string.ess_pm);
            }
            else if (mins / 60 == 12) {
                result = twoDigitFormat.format(mins / 60) + ":" + twoDigitFormat.format(mins % 60) + " " + ctx.getString(R.string.ess_pm);
            }
            else if (mins / 60 == 0){
                result = "12:" + twoDigitFormat.format(mins % 60) + " " + ctx.getString(R.string.ess_am);
            }
            else {
                result = twoDigitFormat.format(mins / 60) + ":" + twoDigitFormat.format(mins % 60) + " " + ctx.getString(R.string.ess_am);
            }
        }

        return result;
    }

    /**
     * Duration formatting helper
     *
     * @param minutes duration
     * @return formatted duration string
     */
    public static String formatDuration(long minutes) {
        // Hours pad to two digits only below 10 and never wrap at a day, and zero minutes are
        // dropped: 125 gives "02h 05m", 120 gives "02h", 1500 gives "25h".
        return twoDigitFormat.format(minutes % 60).equals("00")
                ? "" + (minutes / 60 < 10 ? ("0" + minutes / 60) : minutes / 60) + "h"
                : "" + (minutes / 60 < 10 ? ("0" + minutes / 60) : minutes / 60) + "h " + twoDigitFormat.format(minutes % 60) + "m";
    }

    /**
     * Duration formatting helper
     *
     * @param minutes duration
     * @return formatted duration string
     */
    public static String formatHoursMinutes(long minutes) {
        use24Hour = "Y".equals(AppState.properties.getProperty("USE_24HR_FMT"));

        // Always uses hours:minutes followed by " h", with ":00" when minutes are zero: 125 gives
        // "02:05 h", 120 gives "02:00 h", 630 gives "10:30 h".
        return twoDigitFormat.format(minutes % 60).equals("00")
                ? "" + (minutes / 60 < 10 ? ("0" + minutes / 60) : minutes / 60) + ":00 h"
                : "" + (minutes / 60 < 10 ? ("0" + minutes / 60) : minutes / 60) + ":" + twoDigitFormat.format(minutes % 60) + " h";
    }

    /**
     * Time formatter
     *
     * @param minutes total minutes of day
     * @param ctx context
     * @return string formatted clock time
     * @throws Exception if the value is not a number
     */
    public static String formatClockTime(String minutes, Context ctx) throws Exception {
        String result = "";

        if (!ViewUtils.isBlank(minutes)) {
            // Integer.parseInt throws NumberFormatException on non-numeric text; the modulo wraps
            // times past midnight into one day, so 1500 becomes 60 and prints as 01:00.
            int mts = Integer.parseInt(minutes) % (24 * 60);

            int hrs = mts / 60;
            int mns = mts % 60;

            // Starts as the AM string and is switched to PM only in the 12-hour branch below;
            // 24-hour output carries no marker.
            String meridian = ctx.getString(R.string.ess_am);

            use24Hour = "Y".equals(AppState.properties.getProperty(ctx.getString(R.string.USE_24HR_FMT)));

            if (use24Hour) {
                if (hrs < 10) {
                    result += "0" + String.valueOf(hrs);
                }
                else {
                    result += String.valueOf(hrs);
                }

                result += ":";

                if (mns < 10) {
                    result += "0" + String.valueOf(mns);
                }
                else {
                    result += String.valueOf(mns);
                }
            }
            else {
                // The midnight hour prints as 12 and keeps the AM marker, so 30 gives 12:30 AM.
                if (hrs == 24 || hrs == 0) {
                    hrs = 12;
                }

                if (mts == 24 * 60) {
                    mts = 0;
                }

                // From 720 on the marker is PM and hours 13..23 drop by 12 while hour 12 stays, so
                // 750 gives 12:30 PM and 1005 gives 04:45 PM.
                if (mts >= (12 * 60)) {
                    meridian = ctx.getString(R.string.ess_pm);
                    if (hrs > 12) {
                        hrs -= 12;
                    }
                }

                if (hrs < 10) {
                    result += "0" + String.valueOf(hrs);
                }
                else {
                    result += String.valueOf(hrs);
                }

                result += ":";

                if (mns < 10) {
                    result += "0" + String.valueOf(mns);
                }
                else {
                    result += String.valueOf(mns);
                }

                result += " " + meridian;
            }
        }

        return result;
    }

    /**
     * Produces the same output as formatClockTime(String, Context) for every input, including the
     * modulo-1440 wrap and the exception on non-numeric text.
     */
    public static String formatClockTimeAlt(String minutes, Context ctx) throws Exception {
        String result = "";

        if (!ViewUtils.isBlank(minutes)) {
            int mts = Integer.parseInt(minutes) % (24 * 60);

            int hrs = mts / 60;
            int mns = mts % 60;

            String meridian = ctx.getString(R.string.ess_am);

            use24Hour = "Y".equals(AppState.properties.getProperty(ctx.getString(R.string.USE_24HR_FMT)));

            if (use24Hour) {
                if (hrs < 10) {
                    result += "0" + String.valueOf(hrs);
                }
                else {
                    result += String.valueOf(hrs);
                }

                result += ":";

                if (mns < 10) {
                    result += "0" + String.valueOf(mns);
                }
                else {
                    result += String.valueOf(mns);
                }
            }
            else {
                if (hrs == 24 || hrs == 0) {
                    hrs = 12;
                }

                if (mts == 24 * 60) {
                    mts = 0;
                }

                if (mts >= (12 * 60)) {
                    meridian = ctx.getString(R.string.ess_pm);
                    if (hrs > 12) {
                        hrs -= 12;
                    }
                }

                if (hrs < 10) {
                    result += "0" + String.valueOf(hrs);
                }
                else {
                    result += String.valueOf(hrs);
                }

                result += ":";

                if (mns < 10) {
                    result += "0" + String.valueOf(mns);
                }
                else {
                    result += String.valueOf(mns);
                }

                result += " " + meridian;
            }
        }

        return result;
    }

    /**
     * Time of day in minutes
     *
     * @param date date
     * @return time of day in minutes
     */
    public static int minutesOfDay(Date date) {
        // Reads hour and minute in the default time zone and discards seconds, so 14:05:59 local
        // gives 845, the minute count the formatters here take.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
    }

    /**
     * Lists each day from startDate to endDate inclusive as yyyyMMdd strings, stepping one day
     * from startDate's own time of day; an end earlier in the day than the start drops the last
     * day, so day 1 at 10:00 to day 3 at 09:00 gives two entries. A start after the end gives an
     * empty list.
     */
    public static List<String> datesBetween(Date startDate, Date endDate) {
        List<String> dates = new ArrayList<>();
        Calendar start = Calendar.getInstance();
        start.setTime(startDate);

        Calendar end = Calendar.getInstance();
        end.setTime(endDate);

        // Calendar.equals also compares calendar settings, but both instances come from
        // getInstance, so this amounts to the same instant.
        while(start.before(end) || start.equals(end)) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
            String result = sdf.format(start.getTime());

            dates.add(result);

            start.add(Calendar.DATE, 1);
        }

        return dates;
    }

    /**
     * Round a double to decimal places
     *
     * @param value value to round
     * @param places decimal places
     * @return rounded double
     */
    public static double roundTo(double value, int places) {
        // Negative places are rejected. new BigDecimal(double) keeps the exact binary value, so
        // 2.675, stored just below 2.675, rounds to 2.67 at two places, not 2.68.
        if (places < 0) throw new IllegalArgumentException();

        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(places, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }

    public static Calendar calendarFromMillis(long timeMillis) {
        // Uses the default time zone and locale.
        Calendar ret = Calendar.getInstance();
        ret.setTimeInMillis(timeMillis);
        return ret;
    }

    /**
     * Inserts an event into the device calendar and replaces its reminders.
     *
     * @param calendarDatabasePosition calendar id
     * @param startTime event start in millis
     * @param endTime event end in millis
     * @param eventTitle event title
     * @param eventMessage event description
     * @param eventLocation event location
     * @param context context
     * @param alignActivity activity used for permissions and content access
     * @param notificationLeadTime reminder lead time in minutes, negative for none
     */
    public static void addCalendarEvent(final int calendarDatabasePosition,
                                        final long startTime,
                                        final long endTime,
                                        final String eventTitle,
                                        final String eventMessage,
                                        final String eventLocation,
                                        final Context context,
                                        final Activity alignActivity,
                                        final int notificationLeadTime) {

        try {
            // The calendar provider requires EVENT_TIMEZONE for an insert; using the device zone
            // keeps DTSTART and DTEND at the same local clock times.
            ContentValues values = new ContentValues();

            values.put(CalendarContract.Events.DTSTART, startTime);
            values.put(CalendarContract.Events.DTEND, endTime);
            values.put(CalendarContract.Events.TITLE, eventTitle);
            values.put(CalendarContract.Events.DESCRIPTION, eventMessage);
            values.put(CalendarContract.Events.CALENDAR_ID, calendarDatabasePosition);
            values.put(CalendarContract.Events.EVENT_LOCATION, eventLocation);
            values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
            values.put(CalendarContract.Events.ORGANIZER, "ESS");

            // On API 23 and above this only starts the permission request; the insert below runs
            // at once without waiting, so while permission is missing it throws SecurityException
            // and the catch shows the dialog. The answer arrives in alignActivity with request
            // code 123.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (context.checkSelfPermission(Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(alignActivity,
                                                      new String[]{
                                                          Manifest.permission.WRITE_CALENDAR,
                                                      },
                                                      123);
                }
            }
            // insert returns the new event's URI, whose last path segment is the event row id
            // parsed next.
            Uri uri = alignActivity.getContentResolver()
                                   .insert(CalendarContract.Events.CONTENT_URI, values);

            // ID of the newly inserted event
            final long eventID = Long.parseLong(uri.getLastPathSegment());
            // Only the reminder _ID column is needed to build each delete URI.
            final String[] reminderProjection = new String[]{CalendarContract.Reminders._ID};

            // Get rid of all old reminders for the current schedule.
            Cursor reminderCursor = CalendarContract.Reminders.query(alignActivity.getContentResolver(),
                                                                     eventID,
                                                                     reminderProjection);

            // Each row id is appended to Reminders.CONTENT_URI so the delete removes exactly that
            // reminder; uri is reused here and no longer holds the event URI afterwards.
            while (reminderCursor.moveToNext()) {
                uri = ContentUris.withAppendedId(CalendarContract.Reminders.CONTENT_URI,
                                                 reminderCursor.getInt(0));
                alignActivity.getContentResolver().delete(uri,
                                                          null,
                                                          null);
            }
            reminderCursor.close();
            // Creates a new reminder for the schedule created with the given leadtime.
            if (notificationLeadTime >= 0) {
                // A lead time of 0 still adds a reminder at the start time; only negative values
                // add none. METHOD_ALERT requests an on-device alert.
                values = new ContentValues();

                values.put(CalendarContract.Reminders.EVENT_ID,
                           eventID);

                values.put(CalendarContract.Reminders.METHOD,
                           CalendarContract.Reminders.METHOD_ALERT);

                values.put(CalendarContract.Reminders.MINUTES,
                           notificationLeadTime);

                alignActivity.getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI,
                                                          values);
            }
        }
        catch (SecurityException se) {
            // Only SecurityException is handled here; any other exception goes to the caller. The
            // dialog is built on context, which therefore must be able to show a dialog, such as
            // an Activity.
            EssLog.infoException(logTag, se);

            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            final AlertDialog failedToSyncDialog;

            alertDialogBuilder.setCancelable(true);
            alertDialogBuilder.setTitle(context.getString(R.string.ess_sync_failed));
            alertDialogBuilder.setMessage(context.getString(R.string.ess_calendar_permission));

            failedToSyncDialog = alertDialogBuilder.create();
            failedToSyncDialog.show();
        }
    }

    /**
     * With geofencing off every feature is enabled. With it on, the feature's code in the cached
     * geoFenceMenuOptions object decides: "G" enables it, "S" only after a completed store search
     * found the device inside a store, "OS" only after one found it outside. A missing key, a
     * missing object or a cache error (logged) leaves the code empty, which disables the feature.
     */
    public static boolean isFeatureEnabled(@NonNull String feature) {
        boolean result = true;

        if (AppState.mobileGeofencingEnabled) {

            String menuOption = "";
            try {
                if (AppState.jsonCache.getJSONObject("geoFenceMenuOptions").has(feature)) {
                    menuOption = AppState.jsonCache.getJSONObject("geoFenceMenuOptions").getString(feature);
                }
            }
            catch (Exception je) {
                EssLog.infoException(logTag, je);
            }

            switch (menuOption) {
                case "G": {
                    result = true;
                } break;
                case "S": {
                    result = AppState.withinStore && AppState.storeSearchCompleted;
                } break;
                case "OS": {
                    result = !AppState.withinStore && AppState.storeSearchCompleted;
                } break;
                default: {
                    result = false;
                } break;
            }
        }

        return result;
    }

    /**
     * Wraps an image URL for Glide with a Referer equal to the URL and the session's CSRF token
     * header, adding a Cookie header only when the session's cookie map holds JSESSIONID.
     */
    public static GlideUrl buildAuthenticatedRequest(String imgSrc, Context ctx) {
        GlideUrl result;

        ESSApplication app = (ESSApplication)ctx.getApplicationContext();

        String cookie = "";
        @SuppressWarnings("unchecked")
        Map<String, String> cookies = (Map<String, String>)app.getSessionValue(SessionKey.COOKIE_MAP);

        // A null or empty map leaves cookie empty, which selects the header set without Cookie
        // below.
        if (cookies != null && cookies.size() > 0) {
            for (Map.Entry<String, String> entry : cookies.entrySet()) {
                // Only the JSESSIONID entry is sent, as "JSESSIONID=value"; other cookies in the
                // map are not included.
                if (entry.getKey().equals("JSESSIONID")) {
                    cookie = entry.getKey() + "=" + entry.getValue();
                }
            }
        }

        if (!ViewUtils.isBlank(cookie)) {
            result = new GlideUrl(
                    imgSrc,
                    new LazyHeaders.Builder()
                            .addHeader("Referer", imgSrc)
                            .addHeader("Cookie", cookie)
                            .addHeader("X-valmeza-csrf-token-X", (String)app.getSessionValue(SessionKey.AUTH_TOKEN))
                            .build()
            );
        } else {
            result = new GlideUrl(
                    imgSrc,
                    new LazyHeaders.Builder()
                            .addHeader("Referer", imgSrc)
                            .addHeader("X-valmeza-csrf-token-X", (String)app.getSessionValue(SessionKey.AUTH_TOKEN))
                            .build()
            );
        }

        return result;
    }

    /**
     * Takes a 0..23 hour and lowercases the whole result: (0, 5) gives "12:05 am", (12, 0) gives
     * "12:00 pm", (18, 30) gives "06:30 pm". It uses fixed English markers, not the am/pm string
     * resources.
     */
    public static String formatTimeAmPm(int hours, int minutes) {
        String ampm;

        if (hours == 0) {
            hours += 12;
            ampm = "AM";
        }
        else if (hours == 12) {
            ampm = "PM";
        }
        else if (hours > 12) {
            hours -= 12;
            ampm = "PM";
        }
        else {
            ampm = "AM";
        }

        return (String.format("%02d", hours) + ":" + String.format("%02d", minutes) + " " + ampm).toLowerCase();
    }

    public static <E> boolean isNullOrEmpty(Collection<E> collection) {
        // A null collection counts as empty.
        return collection == null || collection.isEmpty();
    }

    public static String reformatJsonDate(String sourceDate, String oldFormat, String newFormat, Context ctx) {
        // Delegates unchanged to reformatDate, so blank, "0" and unparsable input all give an
        // empty string.
        return reformatDate(sourceDate, oldFormat, newFormat, ctx);
    }

    public static Date getWeekStart(Date currentDate) {
        // Same result as startOfWeek, so it follows AppState.dayStart.
        return startOfWeek(currentDate);
    }

    public static Date getWeekEnd(Date currentDate) {
        // Same result as endOfWeek: midnight six days after the week start.
        return endOfWeek(currentDate);
    }

    public static String formatTimeOfDay(int minutes, Context ctx) {
        // Widens to long and uses formatMinutes, so values above 1440 lose one day and 1440 itself
        // prints as 24:00 or 12:00 AM.
        return formatMinutes(minutes, ctx);
    }

    public static String formatMinutesOfDay(int minutes, Context ctx) {
        // Gives the same result as formatTimeOfDay.
        return formatMinutes(minutes, ctx);
    }

    public static String formatClockTime(int minutes, Context ctx) throws Exception {
        // Goes through the String overload, so the value wraps modulo 1440; String.valueOf never
        // gives a blank string, so the result is never empty.
        return formatClockTime(String.valueOf(minutes), ctx);
    }

    /**
     * The same day at 00:00:00.000.
     */
    public static Date clearTime(Date date) {
        // Keeps the date in the default time zone and zeroes the time fields; startOfWeek relies
        // on it when it steps back to the previous week.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }
}
