/*
 * Shows one cell per DateStatus with its two-digit day of month. The cell whose date equals
 * CalendarPhoneFragment.selectedDate is tinted, and dates in a local selection set get a mark. A
 * tap hands the tapped date to the subclass through onDateSelected and then rebinds every cell, so
 * the shared reference date and the selection set are read fresh on each bind. Subclasses supply
 * onDateSelected, and callers update the marks through setSelectedDates.
 */
package com.valmeza.android.storepulse.project.adapters3;

import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.project.calendar.fragments.CalendarPhoneFragment;
import com.valmeza.android.storepulse.project.response.DateStatus;
import com.valmeza.android.storepulse.theme.StyleHelper;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public abstract class CalendarMonthAdapter extends RecyclerView.Adapter {

    final List<DateStatus> items;
    private final SimpleDateFormat dayFormat;
    private final boolean highlightEnabled;
    /**
     * Owned by the adapter: setSelectedDates copies entries into it rather than keeping the
     * caller's set.
     */
    private HashSet<Date> selectedDates = new HashSet<>(0);

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindDay((DayCellHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createDayHolder(parent, viewType);
    }


    public CalendarMonthAdapter(List<DateStatus> items, boolean highlightEnabled) {
        this.items = items;
        // "dd" pads to two digits, so the 5th of a month shows as "05".
        this.dayFormat = new SimpleDateFormat("dd", Locale.getDefault());
        this.highlightEnabled = highlightEnabled;
    }

    /**
     * Reads a static field shared with the fragment, so each bind compares against its current
     * value rather than one captured at construction.
     */
    private Date getToday() {
        return CalendarPhoneFragment.selectedDate;
    }

    public DayCellHolder createDayHolder(ViewGroup parent, int viewType) {
        return new DayCellHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.lsc_grid_cal_item, parent, false));
    }


    public void bindDay(DayCellHolder holder, int position) {

        DateStatus dateStatus = items.get(position);
        holder.dayText.setText(dayFormat.format(dateStatus.getDate()));

        // The cast expects the cell layout's background to be a GradientDrawable; the color filter
        // below retints that same shape with SRC_IN.
        GradientDrawable bgShape = (GradientDrawable) holder.cellContainer.getBackground();

        // Date.equals compares exact milliseconds, so a date on the same day with a different time
        // of day does not match.
        if (dateStatus.getDate().equals(getToday())) {
            bgShape.setColorFilter(StyleHelper.getInstance().getColor("POSITIVE_ACTION_COLOR"), PorterDuff.Mode.SRC_IN);
            holder.highlightView.setVisibility(View.GONE);
        } else {
            bgShape.setColorFilter(ContextCompat.getColor(holder.dayText.getContext(), R.color.white), PorterDuff.Mode.SRC_IN);

            if (selectedDates.contains(dateStatus.getDate())) {
                holder.highlightView.setVisibility(View.VISIBLE);
            } else {
                holder.highlightView.setVisibility(View.GONE);
            }

        }

    }

    /**
     * Replaces the contents without notifying the adapter, so the caller has to trigger a rebind
     * before visible cells change.
     */
    public void setSelectedDates(HashSet<Date> selectedItems) {
        this.selectedDates.clear();
        this.selectedDates.addAll(selectedItems);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returns null when the list is empty, otherwise the date of the first item.
     */
    public Date getFirstDate() {
        if (!StorePulseUtils.isEmptyList(items)) {
            DateStatus status = items.get(0);
            return status.getDate();
        }
        return null;
    }


    class DayCellHolder extends RecyclerView.ViewHolder {

        TextView dayText;
        LinearLayout cellContainer;
        View highlightView;

        public DayCellHolder(View itemView) {
            super(itemView);
            dayText = (TextView) itemView.findViewById(R.id.day_text);
            cellContainer = (LinearLayout) itemView.findViewById(R.id.cell_container);
            highlightView = itemView.findViewById(R.id.highlight_iv);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    // NO_POSITION means the holder has no current adapter position, so the tap is
                    // ignored instead of indexing the list.
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    DateStatus item = items.get(position);
                    CalendarMonthAdapter.this.onDateSelected(item.getDate());
                    // Rebinds every cell so each one re-reads the shared reference date and the
                    // selection set after the subclass has handled the tap.
                    CalendarMonthAdapter.this.notifyDataSetChanged();
                }
            });
        }
    }

    public abstract void onDateSelected(Date item);
}
