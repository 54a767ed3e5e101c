/*
 * Supplies a RecyclerView with one text cell per day label: either the locale's short weekday
 * names, or an abbreviated day name formatted from each DateStatus date. The mode flag fixed at
 * construction drives both getItemCount and bindWeek, so the count and the bound text come from
 * the same list. onCreateViewHolder and onBindViewHolder only delegate to createWeekViewHolder and
 * bindWeek.
 */
package com.valmeza.android.storepulse.project.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.project.response.DateStatus;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DayAdapter extends RecyclerView.Adapter {

    private ArrayList<String> weekNames;
    private List<DateStatus> dateStatuses;
    /**
     * Chooses date mode; it stays false after the no-argument constructor, which therefore lists
     * weekday names.
     */
    boolean showDatesOnly;
    /**
     * Pattern EE yields the abbreviated day name of a date, such as Mon in an English locale; it
     * is read only in date mode.
     */
    private SimpleDateFormat dayFormat;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindWeek((WeekViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createWeekViewHolder(parent, viewType);
    }


    /**
     * Weekday mode: dateStatuses and dayFormat stay null, and showDatesOnly stays false, so
     * neither is read.
     */
    public DayAdapter() {
        weekNames = buildShortWeekdays();
    }


    /**
     * Date mode is only taken when onlyNumber is true. Otherwise weekNames is built for weekday mode.
     */
    public DayAdapter(List<DateStatus> dateStatuses, boolean onlyNumber) {
        this.dateStatuses = dateStatuses;
        showDatesOnly = onlyNumber;
        if (!onlyNumber) {
            weekNames = buildShortWeekdays();
        }
        this.dayFormat = new SimpleDateFormat("EE", Locale.getDefault());
    }

    public WeekViewHolder createWeekViewHolder(ViewGroup parent, int viewType) {
        return new WeekViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cal_grid_week_item, null));
    }

    public void bindWeek(WeekViewHolder holder, int position) {
        holder.weekName.setText(showDatesOnly ? dayFormat.format(dateStatuses.get(position).getDate()) : weekNames.get(position));
    }

    @Override
    public int getItemCount() {
        return showDatesOnly ? dateStatuses.size() : weekNames.size();
    }

    class WeekViewHolder extends RecyclerView.ViewHolder {

        private final TextView weekName;

        public WeekViewHolder(View itemView) {
            super(itemView);
            this.weekName = (TextView) itemView.findViewById(R.id.week_name);
        }
    }

    /**
     * getShortWeekdays returns an array indexed by the Calendar day constants, with an empty entry
     * at index 0. Dropping empty strings leaves seven names in Sunday-first order, so positions 0
     * to 6 map to Sunday through Saturday.
     */
    private ArrayList<String> buildShortWeekdays() {
        ArrayList<String> weekdays;
        DateFormatSymbols symbols = new DateFormatSymbols(Locale.getDefault());

        weekdays = new ArrayList<>();
        for (String weekday : symbols.getShortWeekdays()) {
            if (!StorePulseUtils.isEmptyString(weekday)) {
                weekdays.add(weekday);
            }
        }
        return weekdays;
    }
}
