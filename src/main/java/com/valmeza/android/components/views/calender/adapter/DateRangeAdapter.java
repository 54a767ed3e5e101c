/*
 * Feeds a list of WeekInfo entries to a list or spinner. Each row shows the week number with a
 * short start–end date span, or the localized "all" label for the week number -1 entry. getView
 * inflates a row only when no recycled view is passed in, then sets its text color and label.
 * getItem returns null and getItemId returns 0, so callers have to map a chosen position back to
 * the list they passed in. Start and end strings are parsed with DatePickerActivity.dateFormat and
 * reformatted with the short date format.
 */
package com.valmeza.android.components.views.calender.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valmeza.android.components.activities.DatePickerActivity;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.project.response.WeekInfo;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.text.DateFormat;
import java.util.ArrayList;

@SuppressWarnings("squid:MaximumInheritanceDepth")
public class DateRangeAdapter extends BaseAdapter {
    private static final String TAG = "DateRangeAdapter";
    /**
     * Holds the caller's list reference as given, so changes the caller makes to that list change
     * what getCount and getView see.
     */
    ArrayList<WeekInfo> ranges;
    private final Context context;

    public DateRangeAdapter(ArrayList<WeekInfo> ranges, Context context) {
        this.ranges = ranges;
        this.context = context;
    }

    @Override
    public int getCount() {
        // The row count includes the -1 "all" entry when the list contains one.
        return ranges.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WeekInfo info = ranges.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.spinner_dropdown_item, parent, false);
        }
        TextView tv = (TextView) convertView.findViewById(R.id.text1);
        tv.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.text_color));
        // A week number of -1 stands for the "all weeks" entry
        if(info.getWeekNo() == -1) {
            tv.setText(context.getString(R.string.ALL));
        } else {
            String weekRange = "";
            try {
                DateFormat format = StorePulseUtils.getShortDateFormat();
                // Both dates go through the same parse-then-format path, so a string the shared
                // parser rejects throws and skips the whole span.
                weekRange = String.format("%s - %s", format.format(DatePickerActivity.dateFormat.parse(info.getStartDate())), format.format(DatePickerActivity.dateFormat.parse(info.getEndDate())));
            } catch (Exception e) {
                // A parse failure is only logged; weekRange stays empty and the row is still
                // drawn.
                AppLogger.logException(TAG, e);
            }
            // After a failed parse this fills the WEEK_RANGE template with the week number and an
            // empty span, rather than leaving the row blank.
            tv.setText(context.getString(R.string.WEEK_RANGE, String.valueOf(info.getWeekNo()), weekRange));
        }

        return convertView;
    }
}
