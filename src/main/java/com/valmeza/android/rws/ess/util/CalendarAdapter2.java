/*
 * Shows one month as a 42-cell RecyclerView grid of day numbers. The constructor moves the given
 * calendar to the first of its month and calls buildMonth. buildMonth fills the static dates list
 * with yyyyMMdd strings, borrowing days from the previous month so the 1st lands in the column set
 * by AppState.dayStart. getItemCount and bindCell read that same static list, so every instance
 * sees the list built last. bindCell greys out and disables days outside minDate and maxDate,
 * gives today the date_selector background, and highlights the day of the constructor's calendar
 * through selectView.
 */
package com.valmeza.android.rws.ess.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class CalendarAdapter2 extends RecyclerView.Adapter{


        /**
         * Clone of month moved back one month, used only to count its days and to seed gridCursor.
         */
        private GregorianCalendar previousMonth;
        /**
         * Walks forward one day per grid cell while buildMonth fills the list.
         */
        private GregorianCalendar gridCursor;
        private int firstWeekdayOffset;
        private int previousMonthDays;
        private int leadingDays;
        private String dateString;
        private String selectedDate;
        private String dayText;
        private View selectedView;
        private Context context;
        private Calendar month;
        private String dateFrom;
        private String dateTo;
        private String todayString;
        private String currentDateString;
        private ArrayList<String> cells;
        /**
         * When true, selectView only styles the new cell and leaves the previously selected one
         * unchanged.
         */
        private boolean selectOnly;
        private GregorianCalendar currentDate;

        private DateFormat dateFormat;
        /**
         * Static, so it is shared by every instance; building a new adapter replaces the list any
         * older instance reads.
         */
        protected static List<String> dates;
        private static final String logTag = "$" + CalendarAdapter2.class.getSimpleName() + "$";

        /**
         * Counts non-date cells bound so far and resets to 0 at position 0.
         */
        private int skipCount = 0;
        private View itemView = null;
        /**
         * Both bounds are yyyyMMdd numbers, and 0 means that side has no limit.
         */
        private int minDate = 0;
        private int maxDate = 0;

        public static class DayViewHolder extends RecyclerView.ViewHolder {
            TextView dayText;
            TextView nonDateText;

            public DayViewHolder(View itemView) {
                super(itemView);
                dayText = (TextView)itemView.findViewById(R.id.tv);
                nonDateText = (TextView)itemView.findViewById(R.id.nondate);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindCell((DayViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateDayView(parent, viewType);
        }

        public CalendarAdapter2(Context context, GregorianCalendar monthCalendar, String dateFrom, String dateTo, boolean selectOnly, int minDate, int maxDate )
        {
            try {
            setDates(new ArrayList<String>());
            month = monthCalendar;
            this.selectOnly = selectOnly;
            // Cloned before month is moved to day 1, so currentDateString keeps the caller's
            // actual day for the highlight check in bindCell.
            currentDate = (GregorianCalendar)monthCalendar.clone();
            this.context = context;
            this.dateFrom = dateFrom;
            this.dateTo = dateTo;
            // month is the caller's own object, so the caller's calendar also moves to the 1st.
            this.month.set(Calendar.DAY_OF_MONTH, 1);
            this.cells = new ArrayList<String>();
            // Today, the current date and every list entry use this one format, which lets
            // bindCell match cells by plain string equality.
            this.dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
            GregorianCalendar today = (GregorianCalendar)GregorianCalendar.getInstance();
            String dateString = dateFormat.format(today.getTime());
            todayString = dateString;
            dateString = dateFormat.format(currentDate.getTime());
            currentDateString = dateString;
            this.minDate = minDate;
            this.maxDate = maxDate;
            buildMonth();
            } catch(Exception e){
                EssLog.infoException(logTag,e);
            }
        }


        /**
         * Every position reports type 1, the date-cell layout.
         */
        @Override
        public int getItemViewType(int position) {
            return 1;
        }

        /**
         * Type 1 inflates the date layout and type 2 the non-date layout; the returned holder
         * wraps whichever view was inflated.
         */
        public DayViewHolder inflateDayView(ViewGroup parent, int viewType) {
            switch (viewType) {
                case 1:
                    itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cal_date_phone_item,
                            parent, false);
                    itemView.setTag(new DayViewHolder(itemView));
                    break;
                case 2:
                    itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cal_nondate_phone_item,
                            parent, false);
                    itemView.setTag(new DayViewHolder(itemView));
                    break;
            }
            return new DayViewHolder(itemView);
        }

        public void bindCell(DayViewHolder holder, int position) {

            switch (getItemViewType(position)) {
                case 1:
                    try {

                        View itemView = holder.itemView;
                        // selectedDate keeps the full yyyyMMdd key for comparisons, while the
                        // number shown comes from s, the parsed date reformatted as dd.
                        selectedDate = dayText = String.valueOf(getDates().get(position));
                        dayText = dayText.substring(dayText.length() - 2);
                        String s = (String) android.text.format.DateFormat.format("dd", dateFormat.parse(selectedDate));
                        holder.dayText.setVisibility(View.VISIBLE);

                        int[] rgb = {R.color.black};
                        // Starts the text as black, with Color.BLACK as the fallback, before the
                        // range rules below choose the final color.
                        final TypedArray ta = context.obtainStyledAttributes(rgb);
                        holder.dayText.setTextColor(ta.getColor(0, Color.BLACK));
                        ta.recycle();

                        holder.dayText.setText(s);
                        // Stores the full yyyyMMdd key on the view so the date can be read back
                        // from it.
                        holder.dayText.setTag(selectedDate);

                        //make present day distinct
                        if (selectedDate.equals(todayString))
                            holder.dayText.setBackground(ContextCompat.getDrawable(context, R.drawable.date_selector));

                        // Compares dates as numbers, which works because yyyyMMdd order matches
                        // calendar order; for example, a date ending 0131 is less than one ending
                        // 0201 in the same year. With both bounds set, days outside the range turn
                        // ess_cancel_btn_color and are not clickable.
                        if(minDate !=0 && maxDate != 0) {

                            // minInt and maxInt both hold this cell's own date as a number,
                            // checked against the lower and upper bound respectively.
                            long minInt = Long.valueOf(new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).parse(selectedDate)));
                            long maxInt = Long.valueOf(new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).parse(selectedDate)));

                            if(minInt >=  (long)minDate && maxInt <= (long)maxDate) {
                                holder.dayText.setTextColor(context.getResources().getColor(R.color.black));
                                itemView.setClickable(true);
                                itemView.setFocusable(true);

                            }else{
                                holder.dayText.setTextColor(context.getResources().getColor(R.color.ess_cancel_btn_color));
                                itemView.setClickable(false);
                                itemView.setFocusable(false);
                            }
                        }else if(minDate != 0){
                            long checkMin = Long.valueOf(new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).parse(selectedDate)));
                            if(checkMin < minDate){
                                holder.dayText.setTextColor(context.getResources().getColor(R.color.ess_text_grey));
                                itemView.setClickable(false);
                                itemView.setFocusable(false);

                            }else{
                                holder.dayText.setTextColor(context.getResources().getColor(R.color.black));
                                itemView.setClickable(true);
                                itemView.setFocusable(true);
                            }
                        }
                        else if(maxDate != 0){
                            long checkMax = Long.valueOf(new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).parse(selectedDate)));
                            if(checkMax > maxDate){
                                holder.dayText.setTextColor(context.getResources().getColor(R.color.ess_text_grey));
                                itemView.setClickable(false);
                                itemView.setFocusable(false);
                            }else{
                                holder.dayText.setTextColor(context.getResources().getColor(R.color.black));
                                itemView.setClickable(true);
                                itemView.setFocusable(true);
                            }

                        }else{
                            holder.dayText.setTextColor(context.getResources().getColor(R.color.black));
                            itemView.setClickable(true);
                            itemView.setFocusable(true);
                        }

                        if (selectedDate.equals(todayString))
                            holder.dayText.setBackground(ContextCompat.getDrawable(context, R.drawable.date_selector));

                        // Matches the day the adapter was built for. The else branch resets the
                        // background because RecyclerView reuses holders, and a reused holder may
                        // still carry another day's highlight.
                        if (selectedDate.equals(currentDateString)) {
                            this.selectView(holder.dayText);
                            // Replaces the text view that selectView stored with the whole row
                            // view, so a later selectView call clears this row's tv child.
                            selectedView = itemView;
                            // When selectOnly is false, this overrides the bold face selectView
                            // just set with the light face, while the white-on-blue colors stay.
                            if (!selectOnly)
                                holder.dayText.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));

                        } else {
                            holder.dayText.setBackground(selectedDate.equals(todayString) ? ContextCompat.getDrawable(context, R.drawable.date_selector) : null);
                            holder.dayText.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
                        }
                    } catch(Exception e){
                        EssLog.infoException(logTag,e);
                    }
                    break;

                // Position minus the number of earlier non-date cells gives a dates index; the
                // start and end entries, six apart, span one week.
                case 2: // NON DATE CELL
                    try{
                        if (position != 0)
                            skipCount++;
                        else
                            skipCount = 0;
                        holder.nonDateText.setVisibility(View.VISIBLE);

                        int tempSize = getDates().size();
                        int tempStart = (position) - skipCount;
                        int tempEnd = (position) - skipCount + 6;

                        String newFormatStart = ViewUtils.formatDate(getDates().get(tempStart), "yyyyMMdd", "yyyyMMdd", context);
                        String newFormatEnd = ViewUtils.formatDate(getDates().get(tempEnd), "yyyyMMdd", "yyyyMMdd", context);
                        holder.nonDateText.setText(R.string.ess_lbl_na);

                        Date d1 = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).parse(newFormatStart);
                        Date dTemp = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).parse(newFormatStart);
                        Date d2 = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).parse(newFormatEnd);
                        if ((d1.compareTo(dTemp) >= 0 && (d1.compareTo(d2) <= 0))) {
                            holder.nonDateText.setTypeface(Typeface.create("sans-serif-light", Typeface.BOLD));
                            holder.nonDateText.setTextColor(ContextCompat.getColor(context, R.color.ess_text_grey));
                        } else {
                            styleEmptyCell(holder.nonDateText);
                        }
                    } catch(Exception e){
                        EssLog.infoException(logTag,e);
                    }

                    break;
            }
        }

        @Override
        public int getItemCount()
        {
                // The count follows the static list, which is 42 after buildMonth.
                return getDates().size();
        }

        public void styleEmptyCell(TextView cell) {
            cell.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
            cell.setTextColor(ContextCompat.getColor(context, R.color.black));
        }

        /**
         * The cell may be the row view or its tv text view, since findViewById also matches a
         * view's own id. The new cell gets bold white text on ess_text_blue in both modes.
         */
        public View selectView(View cell) {
            if (!selectOnly){
                // Before highlighting the new cell, this returns the previous selection to the
                // light face with no background.
                if (selectedView != null) {
                    // change state of previously selected view
                    TextView previousCell = (TextView) selectedView.findViewById(R.id.tv);
                    previousCell.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
                    previousCell.setBackground(null);
                }
                selectedView = cell;

                // newly selected
                TextView newCell = (TextView) cell.findViewById(R.id.tv);
                newCell.setTypeface(null, Typeface.BOLD);
                newCell.setTextColor(ContextCompat.getColor(context, R.color.white));
                newCell.setBackgroundColor(ContextCompat.getColor(context, R.color.ess_text_blue));
            } else {
                selectedView = cell;
                // newly selected
                TextView newCell = (TextView) cell.findViewById(R.id.tv);
                newCell.setTypeface(null, Typeface.BOLD);
                newCell.setTextColor(ContextCompat.getColor(context, R.color.white));
                newCell.setBackgroundColor(ContextCompat.getColor(context, R.color.ess_text_blue));
            }



            return cell;
        }

        /**
         * Rebuilds the grid from month, which must sit on day 1, because the weekday of the 1st
         * drives the offset.
         */
        public void buildMonth() {

            cells.clear();
            getDates().clear();

            previousMonth = (GregorianCalendar)month.clone();

            // compute leading offset
            firstWeekdayOffset = month.get(Calendar.DAY_OF_WEEK);
            //leading offset relative to the configured first day of the week
            firstWeekdayOffset = month.get(Calendar.DAY_OF_WEEK);
            // Example with dayStart 1: a month starting on Wednesday (DAY_OF_WEEK 4) gives 4 - 1 =
            // 3, then an offset of 4, so the 1st is the fourth cell. With dayStart 2 and a month
            // starting on Sunday (1), 1 - 2 = -1 gives 7 - 1 + 1 = 7, so the 1st sits in the last
            // column.
            firstWeekdayOffset = firstWeekdayOffset - AppState.dayStart;
            if (firstWeekdayOffset < 0)
                firstWeekdayOffset = 7 + firstWeekdayOffset + 1;
            else
                firstWeekdayOffset = firstWeekdayOffset + 1;

            previousMonthDays = previousMonthLength();
            // Counts the previous-month days placed before the 1st. Example: if the previous month
            // has 30 days and the offset is 4, leadingDays is 30 - 3 = 27, so the grid opens on
            // days 28, 29 and 30.
            leadingDays = previousMonthDays - (firstWeekdayOffset - 1);

            gridCursor = (GregorianCalendar)previousMonth.clone();
            // Day leadingDays + 1 is the first cell; with an offset of 1 this is the previous
            // month's last day + 1, which GregorianCalendar's default lenient mode rolls forward
            // to the 1st of the shown month.
            gridCursor.set(Calendar.DAY_OF_MONTH, leadingDays + 1);


            // Six weeks always cover the month, since at most 6 leading days plus 31 days make 37
            // cells; the rest spill into the next month.
            for (int i = 0; i < 42; i++) { //42 cells or 6 weeks
                dateString = dateFormat.format(gridCursor.getTime());
                gridCursor.add(GregorianCalendar.DATE, 1);
                getDates().add(dateString);
            }
        }
        //days in previous month
        private int previousMonthLength() {
            // For the first month of the year, moves to the last month of the previous year;
            // otherwise, steps the month back by one. previousMonth is cloned from month on day 1,
            // so the day cannot overflow into another month.
            if (month.get(GregorianCalendar.MONTH) == month.getActualMinimum(GregorianCalendar.MONTH)) {
                previousMonth.set(month.get(GregorianCalendar.YEAR) - 1, month.getActualMaximum(GregorianCalendar.MONTH), 1);
            } else {
                previousMonth.set(Calendar.MONTH, month.get(GregorianCalendar.MONTH)-1);
            }

            return previousMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
        }

        /**
         * Returns the shared static list itself, not a copy, so callers that change it change what
         * every adapter shows.
         */
        public static List<String> getDates() {
            return dates;
        }

        public static void setDates(List<String> dates) {
            CalendarAdapter2.dates = dates;
        }

}
