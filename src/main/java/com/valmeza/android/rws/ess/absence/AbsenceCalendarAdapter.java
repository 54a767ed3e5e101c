/*
 * Supplies the day cells of a month grid for an absence calendar. refreshDates builds a list of
 * yyyyMMdd strings that covers whole weeks, starting with the last days of the previous month and
 * ending with the first days of the next, and getCount, getItem and getView all read that list.
 * getView shows each cell's day number, draws cells outside the month in white, and shows an icon
 * when a profile entry is keyed by that date. The date list is static, so every instance of this
 * adapter reads and replaces the same list.
 */
package com.valmeza.android.rws.ess.absence;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmeza.android.rws.ess.core.ESSApplication;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.model.ProfileEntry;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.util.AppState;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class AbsenceCalendarAdapter extends BaseAdapter {

    private static final String TAG = "$" + AbsenceCalendarAdapter.class.getSimpleName()+ "$";
    ProfileEntry selectedEntry = null;
    private Context context;
    private Calendar calendar;
    private GregorianCalendar monthStart;
    private GregorianCalendar cursor;
    private String currentDateKey;
    private ArrayList<String> dayLabels;
    private int selectionCount = 0;
    /**
     * One more than the count of previous-month cells, so the 1st sits at index leadingBlanks - 1.
     */
    private int leadingBlanks;
    private int weekRows;
    private int cellCount;
    private int previousMonthLength;
    private int firstDate;
    private static List<String> dates;
    private HashMap<String, ProfileEntry> entriesByDate;
    private ESSApplication app;

    public AbsenceCalendarAdapter(Context context, GregorianCalendar gregorianCalendar, List<ProfileEntry> timeOffDate) {

        // Entries are keyed by their description, and getView looks them up with a yyyyMMdd
        // string, so only descriptions in that form produce an icon.
        if (timeOffDate == null) {
            entriesByDate = new HashMap<String, ProfileEntry>();
        } else {
            entriesByDate = new HashMap<String, ProfileEntry>(timeOffDate.size());
            for (int i = 0, timeOffDateSize = timeOffDate.size(); i < timeOffDateSize; i++) {
                entriesByDate.put(timeOffDate.get(i).getDescription(), timeOffDate.get(i));
            }
        }

        app = (ESSApplication) context.getApplicationContext();
        setDates(new ArrayList<String>());
        Locale.setDefault(Locale.getDefault());
        calendar = gregorianCalendar;
        this.context = context;
        // refreshDates reads this calendar's DAY_OF_WEEK as the weekday of the 1st; the calendar
        // is kept without a copy, so the caller's object also moves to day 1.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        dayLabels = new ArrayList<String>();
        refreshDates();

    }

    public int getCount() {
        return getDates().size();
    }

    public Object getItem(int position) {
        return getDates().get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    // create a new view for each item referenced by the Adapter
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;
        if (v == null) {

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.ess_absence_calendar_model, parent, false);

        }

        try {
            TextView tv = (TextView) v.findViewById(R.id.date);
            ImageView indicator = (ImageView) v.findViewById(R.id.special_day_icon);
            // Recycled cells may still carry a background and a visible icon from their previous
            // date, so both are reset first.
            tv.setBackground(null);
            indicator.setVisibility(View.GONE);
            String rawDate = getDates().get(position);
            // Takes the last two digits and strips leading zeros, e.g. 20240305 gives 05, then 5.
            String day = rawDate.substring(rawDate.length() - 2);
            day = day.replaceFirst("^0*", "");
            // Days above 1 before index leadingBlanks are previous-month cells, and days below 7
            // past index 28 are next-month cells, e.g. 2 at index 33 of 35; in-month days never
            // meet either test, since day 6 lands at index 11 at most.
            if (Integer.parseInt(day) > 1 && position < leadingBlanks) {
                tv.setTextColor(Color.WHITE);
                v.setClickable(false);
                v.setFocusable(false);
            } else if (Integer.parseInt(day) < 7 && position > 28) {
                tv.setTextColor(Color.WHITE);
                v.setClickable(false);
                v.setFocusable(false);
            } else {

                int[] tintDefaultTextCOLOR= new int[]{
                        R.attr.ess_default_text_color,
                };
                TypedArray a = context.obtainStyledAttributes(tintDefaultTextCOLOR);
                tv.setTextColor(a.getColor(0,Color.WHITE));
                a.recycle();
            }

            tv.setText(day);
            String dateKey = getDates().get(position).replaceAll("-", "");
            if (entriesByDate != null) {
                selectedEntry = entriesByDate.get(dateKey);
                if (selectedEntry != null)
                    indicator.setVisibility(View.VISIBLE);
            }

        } catch (Exception ex) {
            EssLog.infoException(TAG, ex);
        }
        return v;
    }

    public void refreshDates() {
        dayLabels.clear();
        getDates().clear();
        Locale.setDefault(Locale.getDefault());
        // dayStart values 1 to 7 match Calendar's SUNDAY to SATURDAY constants; any other value
        // falls back to Sunday.
        switch (AppState.dayStart) {
            case 1:
                calendar.setFirstDayOfWeek(Calendar.SUNDAY);
                break;
            case 2:
                calendar.setFirstDayOfWeek(Calendar.MONDAY);
                break;
            case 3:
                calendar.setFirstDayOfWeek(Calendar.TUESDAY);
                break;
            case 4:
                calendar.setFirstDayOfWeek(Calendar.WEDNESDAY);
                break;
            case 5:
                calendar.setFirstDayOfWeek(Calendar.THURSDAY);
                break;
            case 6:
                calendar.setFirstDayOfWeek(Calendar.FRIDAY);
                break;
            case 7:
                calendar.setFirstDayOfWeek(Calendar.SATURDAY);
                break;
            default:
                calendar.setFirstDayOfWeek(Calendar.SUNDAY);
                break;

        }
        monthStart = (GregorianCalendar) calendar.clone();

        leadingBlanks = calendar.get(Calendar.DAY_OF_WEEK);// obtain
        // the
        // position
        // of
        //first day
        // of week
        leadingBlanks -= calendar.getFirstDayOfWeek();
        // A 1st on Wednesday (4) with weeks starting Monday (2) gives 4 - 2 + 1 = 3, two leading
        // cells; a 1st on Sunday (1) gives 1 - 2 + 8 = 7, six leading cells.
        if (leadingBlanks < 0)
            leadingBlanks = leadingBlanks + 7 + 1; // correction added
        else
            leadingBlanks++;

        // Rounds the leading cells plus the month's days up to whole weeks: 2 + 31 + 6 = 39, and
        // 39 / 7 = 5 rows, so 35 cells.
        weekRows = (leadingBlanks - 1 + calendar.getActualMaximum(Calendar.DAY_OF_MONTH) + 6) / 7;
        cellCount = 7 * weekRows;
        previousMonthLength = getPreviousMonthLength();
        // A 30-day previous month with leadingBlanks 3 gives 28, so the grid opens on the 29th and
        // 30th.
        firstDate = (previousMonthLength - (leadingBlanks - 1));
        // monthStart now holds the previous month; with no leading cells the day is one past its
        // end, which the lenient calendar rolls to the shown month's 1st.
        cursor = (GregorianCalendar) monthStart.clone();
        cursor.set(Calendar.DAY_OF_MONTH, firstDate + 1); // set the
        // cursor at
        // the starting
        // point
        getDates().clear();
        setDates(new ArrayList<String>(cellCount));// total cell of calendar set
        // here

        for (int i = 0; i < cellCount; i++) {
            currentDateKey = new SimpleDateFormat("yyyyMMdd",
                    Locale.US).format(cursor.getTime());
            cursor.add(Calendar.DAY_OF_MONTH, 1);
            getDates().add(currentDateKey);
        }
    }

    // return the length of the previous month
    private int getPreviousMonthLength() {

        // Moves monthStart back one month as a side effect, stepping from January to December of
        // the prior year; it is on day 1 here, so the shorter month cannot overflow.
        if (calendar.get(Calendar.MONTH) == calendar
                .getActualMinimum(Calendar.MONTH))
            monthStart.set(calendar.get(Calendar.YEAR) - 1,
                    calendar.getActualMaximum(Calendar.MONTH), 1);
        else
            monthStart.set(Calendar.MONTH,
                    calendar.get(Calendar.MONTH) - 1);
        return monthStart.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    public static List<String> getDates() {
        return dates;
    }

    public static void setDates(List<String> dates) {
        AbsenceCalendarAdapter.dates = dates;
    }
}
