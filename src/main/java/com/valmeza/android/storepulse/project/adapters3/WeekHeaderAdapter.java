/*
 * Renders a row of short weekday names, one cell per DateStatus, with no selection or click
 * handling. The caller decides how many cells appear, and in what order, through the list it
 * passes in.
 */
package com.valmeza.android.storepulse.project.adapters3;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.project.response.DateStatus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WeekHeaderAdapter extends RecyclerView.Adapter {
    /**
     * The initial seven-slot list is replaced by the constructor argument, so it is never
     * displayed.
     */
    private List<DateStatus> items = new ArrayList<>(7);
    private final SimpleDateFormat dayFormat;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindWeekDay((WeekDayHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createWeekDayHolder(parent, viewType);
    }


    public WeekHeaderAdapter(List<DateStatus> items) {
        this.items = items;
        // "EE" gives the locale's short weekday name; in English a Monday date shows as "Mon".
        dayFormat = new SimpleDateFormat("EE", Locale.getDefault());
    }

    public WeekDayHolder createWeekDayHolder(ViewGroup parent, int viewType) {
        return new WeekDayHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.lsc_grid_week_layout, parent, false));
    }


    public void bindWeekDay(WeekDayHolder holder, int position) {

        DateStatus dateStatus = items.get(position);
        // Only the weekday of each date is used; the day of month and the time of day are ignored.
        holder.dayText.setText(dayFormat.format(dateStatus.getDate()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    class WeekDayHolder extends RecyclerView.ViewHolder {

        TextView dayText;

        public WeekDayHolder(View itemView) {
            super(itemView);
            dayText = (TextView) itemView.findViewById(R.id.day_text);

        }
    }

}
