/*
 * Binds a start-date or end-date row. The item's secondary text picks the date: "SD" edits the
 * start date in ProjectFormState and any other value edits the end date. The tertiary text is the
 * display pattern. Tapping the row toggles an inline DatePicker bounded by the schedule's valid
 * dates and collapses the other row's picker. Each picked date is written back to ProjectFormState
 * and fires a change to the other key, so the end date can never stay before the start. The holder
 * registers under its own key to receive those events.
 */
package com.valmeza.android.storepulse.project.task.view;

import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.project.schedule2.ProjectFormState;
import com.valmeza.android.storepulse.project.schedule2.ScheduleItem;
import com.valmeza.android.storepulse.project.schedule2.TextScheduleItem;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DatePickerViewHolder extends BaseViewHolder implements View.OnClickListener, ProjectFormState.FormListener {
    private View rowView;
    private TextView dateView;
    private TextView titleView;
    private DatePicker datePicker;

    public DatePickerViewHolder(View itemView) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.tvTitle);
        dateView = (TextView) itemView.findViewById(R.id.tvDate);
        datePicker = (DatePicker) itemView.findViewById(R.id.datePicker);
        rowView = itemView.findViewById(R.id.row);
    }

    @Override
    public void bind(ScheduleItem item) {
        super.bind(item);
        if (item instanceof TextScheduleItem) {
            TextScheduleItem tsi = (TextScheduleItem) item;
            titleView.setText(tsi.getPrimary());
            Calendar min = Calendar.getInstance();
            min.setTime(new Date(item.getSchedule().getMinValidDate()));
            Calendar max = Calendar.getInstance();
            max.setTime(new Date(item.getSchedule().getMaxValidDate()));
            Calendar selected = Calendar.getInstance();
            // An "SD" row opens on the stored start date, and any other row opens on the stored
            // end date.
            selected.setTime("SD".equals(tsi.getSecondary()) ? ProjectFormState.getInstance().getStartDate() :
                    ProjectFormState.getInstance().getEndDate());
            // All three calendars go through the same clearTime call, so the comparison and the
            // picker limits use values normalized the same way.
            StorePulseUtils.clearTime(selected);
            StorePulseUtils.clearTime(min);
            StorePulseUtils.clearTime(max);
            // Raises a selection that falls before the minimum. For example, with a minimum of 10
            // March and a stored 5 March, the picker opens on 10 March.
            if (min.after(selected)) {
                selected.setTime(min.getTime());
            }
            datePicker.init(selected.get(Calendar.YEAR), selected.get(Calendar.MONTH), selected.get(Calendar.DAY_OF_MONTH),
                    new DateChangedListener(tsi.getSecondary(), tsi.getTertiary()));
            datePicker.setMinDate(min.getTimeInMillis());
            datePicker.setMaxDate(max.getTimeInMillis());
            rowView.setOnClickListener(new RowClickListener(tsi.getSecondary()));
            showFormattedDate(tsi.getTertiary(), selected.getTime());
            // Listening under its own key lets the other row's fireValueChanged reach
            // onValueChanged here.
            ProjectFormState.getInstance().addListener(tsi.getSecondary(), this);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.row:
                datePicker.setVisibility(datePicker.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
        }
    }

    private class DateChangedListener implements DatePicker.OnDateChangedListener {
        private String mode;
        private String dateFormat;

        DateChangedListener(String mode, String dateFormat) {
            this.mode = mode;
            this.dateFormat = dateFormat;
        }

        @Override
        public void onDateChanged(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
            // The calendar starts from now, so the stored date keeps the current time of day; only
            // the year, month and day come from the picker.
            Calendar newDate = Calendar.getInstance();
            newDate.set(Calendar.YEAR, year);
            newDate.set(Calendar.MONTH, monthOfYear);
            newDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            if ("SD".equals(mode)) {
                ProjectFormState.getInstance().setStartDate(newDate.getTime());
                // Lets the end-date row push its date forward when the new start passes it.
                ProjectFormState.getInstance().fireValueChanged("ED", dateFormat);
            } else {
                Date startDate = ProjectFormState.getInstance().getStartDate();
                // An end date before the start is raised to the start. For example, with a start
                // of 12 May and a picked 8 May, 12 May is stored and shown.
                if (newDate.getTime().before(startDate)) {
                    newDate.setTime(startDate);
                }
                ProjectFormState.getInstance().setEndDate(newDate.getTime());
                ProjectFormState.getInstance().fireValueChanged("SD", dateFormat);
            }
            showFormattedDate(dateFormat, newDate.getTime());
        }
    }

    private class RowClickListener implements View.OnClickListener {
        private String mode;

        RowClickListener(String mode) {
            this.mode = mode;
        }

        @Override
        public void onClick(View view) {
            datePicker.setVisibility(datePicker.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            // Refreshes the opposite key, whose onRefresh hides that row's picker.
            ProjectFormState.getInstance().fireRefresh("SD".equals(mode) ? "ED" : "SD");
        }
    }

    private void showFormattedDate(String dateFormat, Date date) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(dateFormat, Locale.getDefault());
            dateView.setText(format.format(date));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onValueChanged(String field, String format) {
        Date startDate = ProjectFormState.getInstance().getStartDate();
        Date endDate = ProjectFormState.getInstance().getEndDate();
        // Only the "ED" field is handled; any other field leaves this row as it is.
        if (field.equals("ED")) {
            if (startDate.after(endDate)) {
                ProjectFormState.getInstance().setEndDate(startDate);
                showFormattedDate(format, startDate);
            }
            // Stops the end picker from offering days before the current start date.
            datePicker.setMinDate(startDate.getTime());
        }
    }

    @Override
    public void onRefresh() {
        // Called when the other date row is tapped, so the picker here closes.
        datePicker.setVisibility(View.GONE);
    }
}
