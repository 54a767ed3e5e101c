/*
 * Presents a calendar as exactly two rows, each a seven-column grid that never scrolls vertically:
 * row 0 holds a DayAdapter and row 1 holds a CalendarDayAdapter of days. With showFullMonth, both
 * rows draw from the static AbstractCalendarFragment.fiscalDays. Otherwise row 1 is built from
 * CalendarFragment2.selectedMonth and selectedYear and padded with disabled days to whole weeks.
 * Day selections from the inner adapter are forwarded to this adapter's empty onDateSelected hook
 * for subclasses to override.
 */
package com.valmeza.android.storepulse.project.adapters;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.project.calendar.AbstractCalendarFragment;
import com.valmeza.android.storepulse.project.calendar.CalendarFragment2;
import com.valmeza.android.storepulse.project.response.DateStatus;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class MonthPagerAdapter extends RecyclerView.Adapter<MonthPagerAdapter.MonthViewHolder> {

    private boolean showFullMonth;
    private int sourceType;
    private Context context;

    @Override
    public void onBindViewHolder(MonthViewHolder holder, int position) {
        bindMonthRow(holder, position);
    }

    @Override
    public MonthViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMonthViewHolder(parent, viewType);
    }

    public MonthPagerAdapter(Context context, boolean showFullMonth, int sourceType) {
        this.context = context;
        this.showFullMonth = showFullMonth;
        this.sourceType=sourceType;
    }

    public MonthViewHolder createMonthViewHolder(ViewGroup parent, int viewType) {
        return new MonthViewHolder(LayoutInflater.from(context).inflate(R.layout.fragment_grid_calender, parent, false));
    }

    public void bindMonthRow(final MonthViewHolder holder, int position) {
        // Layout managers and adapters are recreated on every bind, so rebinding a row reloads its
        // grid from the current static state.
        position = holder.getAdapterPosition();
        switch (position) {
            case 0:
                holder.grid.setLayoutManager(new GridLayoutManager(context, 7) {
                    @Override
                    public boolean canScrollVertically() {
                        return false;
                    }
                });
                bindFeedGrid(holder.grid);
                break;
            case 1:
                holder.grid.setLayoutManager(new GridLayoutManager(context, 7) {
                    @Override
                    public boolean canScrollVertically() {
                        return false;
                    }
                });
                // showFullMonth uses the shared fiscal day list; otherwise a fresh list is built
                // for the selected month.
                if (showFullMonth) {
                    bindSelectedDates(holder.grid);
                } else {
                    bindCurrentMonth(holder.grid);
                }

                break;
        }
    }

    private void bindCurrentMonth(RecyclerView grid) {
        // addLeadingDays also appends the trailing days, so this one call pads both ends.
        ArrayList<DateStatus> dates = buildMonthDays();
        addLeadingDays(dates);
        CalendarDayAdapter adapter = new CalendarDayAdapter(context, dates,sourceType) {
            @Override
            public void onDateSelected(Date selectedDate) {
                // Logs the calling thread's name before forwarding the selection.
                AppLogger.log("onItemClickListener", Thread.currentThread().getName());
                MonthPagerAdapter.this.onDateSelected(selectedDate);
            }
        };

        grid.setAdapter(adapter);
    }

    private void bindSelectedDates(RecyclerView grid) {

        // With an empty list nothing is set, and the grid keeps whatever adapter it already had.
        // The static list itself, not a copy, goes to the day adapter.
        if (!StorePulseUtils.isEmptyList(AbstractCalendarFragment.fiscalDays)) {
            CalendarDayAdapter adapter = new CalendarDayAdapter(context, AbstractCalendarFragment.fiscalDays,sourceType) {
                @Override
                public void onDateSelected(Date selectedDate) {
                    MonthPagerAdapter.this.onDateSelected(selectedDate);
                }
            };
            grid.setAdapter(adapter);
        }
    }

    private void bindFeedGrid(RecyclerView grid) {
        if (showFullMonth) {
            List<DateStatus> dates = new ArrayList<>(0);
            // The first seven fiscal days, indexes 0 to 6, are used only when the list holds at
            // least eight. With fewer, for example 5, the DayAdapter gets an empty list.
            if (AbstractCalendarFragment.fiscalDays.size() >= 8) {
                dates.addAll(AbstractCalendarFragment.fiscalDays.subList(0, 7));
            }
            DayAdapter feedAdapter;
            feedAdapter = new DayAdapter(dates, true);
            grid.setAdapter(feedAdapter);
        } else {
            DayAdapter feedAdapter;
            feedAdapter = new DayAdapter();
            grid.setAdapter(feedAdapter);
        }
    }

    public void onDateSelected(Date selectedDate) {

    }

    private void addLeadingDays(ArrayList<DateStatus> monthDates) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.MONTH, CalendarFragment2.selectedMonth);
        calendar.set(Calendar.YEAR, CalendarFragment2.selectedYear);
        ArrayList<DateStatus> leading = new ArrayList<>(0);
        // DAY_OF_WEEK runs from Sunday as 1 to Saturday as 7, so the grid's columns start on
        // Sunday. Example: if the first falls on a Wednesday (4), the loop steps back three days
        // to Tuesday, Monday and Sunday. Reversing puts them in order before the first, all
        // disabled.
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        for (int i = day; i > 1; i--) {
            calendar.add(Calendar.DATE, -1);
            leading.add(new DateStatus(calendar.getTime(), false));
        }
        Collections.reverse(leading);
        monthDates.addAll(0, leading);
        leading.clear();
        addTrailingDays(monthDates);
    }

    private void addTrailingDays(ArrayList<DateStatus> dates) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.MONTH, CalendarFragment2.selectedMonth);
        calendar.set(Calendar.YEAR, CalendarFragment2.selectedYear);
        // Moves to the last day of the selected month.
        calendar.set(Calendar.DATE, calendar.getActualMaximum(Calendar.DATE));
        ArrayList<DateStatus> trailing = new ArrayList<>(0);
        // Adds 7 minus the weekday of the last day. A Thursday (5) gets Friday and Saturday, and a
        // Saturday gets none, so the padded total is a multiple of seven.
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        for (int i = day; i < 7; i++) {
            calendar.add(Calendar.DATE, 1);
            trailing.add(new DateStatus(calendar.getTime(), false));
        }
        dates.addAll(trailing);
        trailing.clear();
    }

    private ArrayList<DateStatus> buildMonthDays() {
        ArrayList<DateStatus> dates = new ArrayList<>(0);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.MONTH, CalendarFragment2.selectedMonth);
        calendar.set(Calendar.YEAR, CalendarFragment2.selectedYear);
        int month = calendar.get(Calendar.MONTH);
        // Walks forward from the first until the month changes, giving 28 to 31 enabled days.
        while (month == calendar.get(Calendar.MONTH)) {
            dates.add(new DateStatus(calendar.getTime(), true));
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return dates;
    }

    @Override
    public int getItemCount() {
        // Always two rows, matching the two cases handled in bindMonthRow.
        return 2;
    }

    class MonthViewHolder extends RecyclerView.ViewHolder {
        RecyclerView grid;

        public MonthViewHolder(View itemView) {
            super(itemView);
            grid = (RecyclerView) itemView.findViewById(R.id.grid_cal);
            // Nested scrolling is off so the grid does not take part in scrolling with its parent.
            grid.setNestedScrollingEnabled(false);
        }
    }
}
