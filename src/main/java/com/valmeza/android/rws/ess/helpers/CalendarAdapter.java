/*
 * Feeds a GridView month calendar in which each cell is a yyyy-MM-dd string, running from padding
 * days of the previous month through trailing days of the next. rebuildDays fills the static DATES
 * list, which every instance shares, using the first weekday taken from AppState.dayStart. getView
 * then draws each cell, greying padding cells and, for days found in dayStatuses, coloring the
 * number and showing time-off and shift icons. setShiftsByDate and setDayStatuses only store their
 * maps, keyed by the date without dashes, and take effect the next time the grid draws its cells.
 */
package com.valmeza.android.rws.ess.helpers;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmeza.android.rws.ess.model.PagedQuery;
import com.valmeza.android.rws.ess.model.StatusFlags;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.util.AppState;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CalendarAdapter extends BaseAdapter {
        private static final String logTag = "$" + CalendarAdapter.class.getSimpleName() + "$";


    /**
     * Static, so every CalendarAdapter instance reads and rebuilds the same list; constructing a
     * second adapter replaces the dates the first one shows.
     */
    private static List<String> DATES = new ArrayList<String>();
    public String selectedDate;
    private Calendar calendar;
    private GregorianCalendar monthCalendar;
    private Context context;
    private ArrayList<String> pendingDates;
    private Map<String, ArrayList<PagedQuery>> shiftsByDate;
    private HashMap<Integer, StatusFlags> dayStatuses;
    /**
     * One more than the number of previous-month cells placed before day 1; it is 1 when the month
     * starts on the first weekday, meaning no padding.
     */
    private int firstDayOffset;

    /**
     * The cell currently shown in bold; selectView uses it to undo the old bold before bolding a
     * new cell.
     */
    private View selectedView;

    public CalendarAdapter(Context context, GregorianCalendar cal) {
        Locale.setDefault(Locale.getDefault());
        this.calendar = cal;
        // Cloned before the day is reset below, so selectedDate keeps the caller's original day,
        // in the same yyyy-MM-dd form as the cells, which lets getView match it with equals.
        GregorianCalendar originalCal = (GregorianCalendar) cal.clone();
        this.context = context;
        // rebuildDays reads the weekday of this day 1 to compute the padding, and
        // getPreviousMonthDays steps the month back from it without rolling into another month.
        this.calendar.set(GregorianCalendar.DATE, 1); //setting to the first day of the month
        pendingDates = new ArrayList<String>();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        this.selectedDate = sdf.format(originalCal.getTime());
        rebuildDays(); // this provides the String array of days
    }

    public void setShiftsByDate(Map<String, ArrayList<PagedQuery>> shiftsByDate) {
        this.shiftsByDate = shiftsByDate;
    }

    public void setDayStatuses(HashMap<Integer, StatusFlags> dayStatuses) {
        this.dayStatuses = dayStatuses;
    }

    /**
     * Gets the number of days shown
     */
    @Override
    public int getCount() {
        return getDates().size();
    }

    /**
     * gets the date for that position
     */

    @Override
    public Object getItem(int position) {
        return getDates().get(position);
    }

    /*
     * the views should not be clickable if date is empty in the background.
     */
    @Override
    public boolean isEnabled(int position) {
        // Uses the same two tests as getView. Leading padding cells show days above 1 at positions
        // below firstDayOffset; the day-above-1 test spares position firstDayOffset - 1, which
        // holds day 1 itself. Trailing cells show days 1 to 6 past position 28, where a
        // current-month day is at least 24. For example, with three padding cells firstDayOffset
        // is 4, and positions 0 to 2 are disabled.
        String s = getDates().get(position);
        String[] data = s.split("-");
        String days = data[2].replaceFirst("^0*", "");
        // setting the offset if days greater than 1 but less than offSet of date
        return Integer.parseInt(days) > 1 && position < firstDayOffset ? false : Integer.parseInt(days) < 7 && position > 28 ? false : true;
    }

    /*
     * Every view individually used in the GridView
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only NumberFormatException is caught here; other failures propagate to the GridView.
        try {
            if (convertView == null) {
                convertView = ((LayoutInflater) this.context.getSystemService(context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.ess_thm2_111_cal_item, null);
            }
            TextView num = (TextView) convertView.findViewById(R.id.date);
            ImageView dateIcon = (ImageView) convertView.findViewById(R.id.date_icon);
            ImageView shiftIcon = (ImageView) convertView.findViewById(R.id.shift_icon);
            ImageView blackoutIcon = (ImageView) convertView.findViewById(R.id.blackout_icon);
            ImageView specialDayIcon = (ImageView) convertView.findViewById(R.id.special_day_icon);
            ImageView storeEventIcon = (ImageView) convertView.findViewById(R.id.store_event_icon);
            // A recycled view may still carry a previous day's background and icons, so they are
            // cleared before this day is styled.
            num.setBackground(null);
            dateIcon.setVisibility(View.GONE);
            shiftIcon.setVisibility(View.GONE);

            String date = getDates().get(position);

            String[] separatedTime = date.split("-");
            String days = separatedTime[2];
            days = days.replaceFirst("^0*", "");// for modify 08, 09 to 8, 9
            boolean offsetPosition = false;
            // Padding cells get white text and stop taking clicks and focus; offsetPosition then
            // keeps status colors and icons off them.
            if (Integer.parseInt(days) > 1 && position < firstDayOffset) {
                num.setTextColor(Color.WHITE);
                convertView.setClickable(false);
                convertView.setFocusable(false);
                offsetPosition = true;
            } else if (Integer.parseInt(days) < 7 && position > 28) {
                num.setTextColor(Color.WHITE);
                convertView.setClickable(false);
                convertView.setFocusable(false);
                offsetPosition = true;
            } else {
                // Current-month days take the theme's ess_default_text_color, falling back to
                // white if the attribute is absent.
                int[] attrs = new int[]{R.attr.ess_default_text_color};
                TypedArray ta = this.context.obtainStyledAttributes(attrs);
                num.setTextColor(ta.getColor(0, Color.WHITE));
                ta.recycle();
            }

            // selectView also removes the bold from whichever cell was selected before.
            if (getDates().get(position).equals(this.selectedDate)) {
                selectView(convertView);
                selectedView = convertView;
            }
            num.setText(days);
            String stripedDate = (getDates().get(position)).replaceAll("-", "");// for removing the '-' from the date for checking date key
            int day = 0;
            try {
                // A yyyy-MM-dd cell becomes the integer yyyyMMdd used as the dayStatuses key,
                // while the dashless string keys shiftsByDate. If parsing fails, day stays 0 and
                // the lookup still uses it.
                day = Integer.parseInt(stripedDate);
            } catch (NumberFormatException e) {
                EssLog.infoException(logTag,e);
            }
            if (dayStatuses != null && dayStatuses.get(day) != null && !offsetPosition) {
                // The order of these attributes fixes indexes 0 to 4 used with getDrawable below,
                // so changing one list means changing the other.
                TypedArray appShiftIcons = this.context.obtainStyledAttributes(new int[]{
                        R.attr.ess_avail_shift_dot_icon,
                        R.attr.ess_extra_work_shift_dot_icon,
                        R.attr.ess_advertised_shift_dot_icon,
                        R.attr.ess_swapshift_shift_dot_icon,
                        R.attr.ess_offered_shift_dot_icon
                });
                boolean blackout = false;

                // A day counts as blackout when any active entry on it has tag "B", whatever the
                // other entries hold.
                if (shiftsByDate != null && shiftsByDate.containsKey(stripedDate)) {
                    ArrayList<PagedQuery> currentDayShift = shiftsByDate.get(stripedDate);
                    for (int i = 0; i < currentDayShift.size(); i++) {
                        PagedQuery shiftData = currentDayShift.get(i);
                        if (shiftData.isActive() && shiftData.getTag().equals("B")) {
                            blackout = true;
                        }
                    }
                }

                // These checks run in sequence and each later one overwrites the background, so
                // blackout beats day off, which beats scheduled.
                if (dayStatuses.get(day).isScheduled()) { // condition for checking work schedule or not
                    num.setBackgroundColor(this.context.getResources().getColor(R.color.ess_schedule_green));
                    num.setTextColor(Color.BLACK);
                }
                if (dayStatuses.get(day).isDayOff()) { // condition for checking day off or not
                    num.setBackgroundColor(this.context.getResources().getColor(R.color.ess_day_off_red));
                    num.setTextColor(Color.WHITE);
                }
                if (blackout) {
                    num.setBackgroundColor(this.context.getResources().getColor(R.color.ess_blackout_day));
                    num.setTextColor(Color.WHITE);
                }
                if (dayStatuses.get(day).isTimeOff()) { // condition for showing the date icon
                    dateIcon.setVisibility(View.VISIBLE);
                }
                // Only one shift icon is shown. The first flag set, in the order below, decides
                // which.
                if (dayStatuses.get(day).hasResponsesToAvailableShifts()) {// condition for checking whether day is avability or not
                    shiftIcon.setVisibility(View.VISIBLE);
                    shiftIcon.setImageDrawable(appShiftIcons.getDrawable(0));
                } else if (dayStatuses.get(day).hasExtraWorkRequests()) { // condition for checking the OverTime
                    shiftIcon.setVisibility(View.VISIBLE);
                    shiftIcon.setImageDrawable(appShiftIcons.getDrawable(1));
                } else if (dayStatuses.get(day).hasAdvertisedShiftRequests()) { // condition for checking the Advertised Shift
                    shiftIcon.setVisibility(View.VISIBLE);
                    shiftIcon.setImageDrawable(appShiftIcons.getDrawable(2));
                } else if (dayStatuses.get(day).hasSwapShiftRequests()) { // condition for checking the Swap Shift
                    shiftIcon.setVisibility(View.VISIBLE);
                    shiftIcon.setImageDrawable(appShiftIcons.getDrawable(3));
                } else if (dayStatuses.get(day).hasResponsesToAdvertisedShifts()) { // condition for checking the Offered Shift
                    shiftIcon.setVisibility(View.VISIBLE);
                    shiftIcon.setImageDrawable(appShiftIcons.getDrawable(4));
                }
                // recycle hands the TypedArray back to the system, so no drawable may be read from
                // it after this line.
                appShiftIcons.recycle();
            }
        } catch (NumberFormatException e) {
            EssLog.infoException(logTag,e);
        }
        return convertView;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the GridView ask isEnabled for each position, which is how padding
        // cells become unselectable.
        return false;
    }

    /**
     * Moves the bold style from the previous selected cell to dayView and stores dayView in
     * selectedView; selectedDate is left unchanged.
     */
    public View selectView(View dayView) {
        // Clear old selection
        if (selectedView != null) {
            TextView selectedNumber = (TextView) selectedView.findViewById(R.id.date);
            selectedNumber.setTypeface(null, Typeface.NORMAL);
        }

        // Store selected view
        selectedView = dayView;

        // Set new selection
        TextView num = (TextView) dayView.findViewById(R.id.date);
        num.setTypeface(null, Typeface.BOLD);

        // Return our current view for future reference
        return dayView;
    }

    /*
     * Rebuild the dates
     */
    public void rebuildDays() {
        // Clearing the shared DATES list means every adapter instance sees the rebuilt month.
        pendingDates.clear();
        getDates().clear();
        Locale.setDefault(Locale.getDefault());

        // Values 1 to 7 map to Sunday through Saturday, matching Calendar's own constants; any
        // other value falls back to Sunday.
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

        // Cloned before getPreviousMonthDays moves monthCalendar back a month; the clone c below
        // then starts from that previous month.
        monthCalendar = (GregorianCalendar) calendar.clone();
        firstDayOffset = calendar.get(GregorianCalendar.DAY_OF_WEEK);
        // E.g. a month starting on Wednesday (4) with weeks starting Sunday (1) gives 4 - 1 + 1 =
        // 4, i.e. three padding cells. A month starting Monday (2) with weeks from Tuesday (3)
        // gives 2 - 3 = -1, then -1 + 8 = 7, i.e. six padding cells.
        firstDayOffset = firstDayOffset - calendar.getFirstDayOfWeek();

        if (firstDayOffset < 0) firstDayOffset = firstDayOffset + 7 + 1;
        else firstDayOffset = firstDayOffset + 1;

        // One grid row per calendar week of the month as counted under the chosen first weekday,
        // e.g. five weeks give 35 cells.
        int totalItems = calendar.getActualMaximum(GregorianCalendar.WEEK_OF_MONTH) * 7;
        // Continuing the Wednesday example with a 30-day previous month: day is 30 - (4 - 1) = 27,
        // and c starts on 28, giving 28, 29 and 30 before day 1.
        int day = getPreviousMonthDays() - (firstDayOffset - 1);
        GregorianCalendar c = (GregorianCalendar) monthCalendar.clone();
        c.set(GregorianCalendar.DAY_OF_MONTH, day + 1);

        for (int i = 0; i < totalItems; i++) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            // Each date is formatted before c advances, so the first cell is the starting day
            // itself.
            String date = sdf.format(c.getTime());
            c.add(GregorianCalendar.DATE, 1);
            getDates().add(date);
        }
    }

    private int getPreviousMonthDays() {
        int previousMonthDays;
        // In January the previous month is December of the prior year, set on its day 1. Otherwise
        // the month is decremented, which cannot roll into another month because the day is
        // already 1.
        if (calendar.get(GregorianCalendar.MONTH) == calendar
                .getActualMinimum(GregorianCalendar.MONTH)) {
            monthCalendar.set((calendar.get(GregorianCalendar.YEAR) - 1),
                    calendar.getActualMaximum(GregorianCalendar.MONTH), 1);
        } else {
            monthCalendar.set(GregorianCalendar.MONTH, calendar
                    .get(GregorianCalendar.MONTH) - 1);
        }
        previousMonthDays = monthCalendar
                .getActualMaximum(GregorianCalendar.DAY_OF_MONTH);

        return previousMonthDays;
    }

    public static List<String> getDates() {
        return DATES;
    }

    /*
     * get the id of the each views
     */
    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an id refers to a different date after rebuildDays.
        return position;
    }

}
