/*
 * Edits how a schedule ends, with no end date, after a number of occurrences or on an end date,
 * against the shared ProjectFormState. onViewCreated labels the three radios from the settings'
 * end-after options, storing each option's value in the radio's tag, and checks the one matching
 * the current schedule code. It also prepares the occurrence field and an end-date picker limited
 * to the days from the start date to the settings' latest valid date. Clicks write the tag into
 * the schedule params' code, typing writes the occurrence count, and the picker listener writes
 * the end date and refreshes its label.
 */
package com.valmeza.android.storepulse.project.schedule;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model.addtask.SelectItem;
import com.valmeza.android.storepulse.util.ProgressPagerFragment;
import com.valmeza.android.storepulse.util.StorePulseUtils;
import com.valmeza.android.storepulse.util.ViewUtils;
import com.valmeza.android.storepulse.project.schedule2.ProjectFormState;
import com.valmeza.android.storepulse.project.schedule2.ScheduleParams;
import com.valmeza.android.storepulse.project.schedule2.SettingsHolder;
import com.valmeza.android.storepulse.project.schedule2.TaskSettings;
import com.valmeza.android.storepulse.project.schedule2.ValueRange;
import com.valmeza.android.storepulse.project.storework.InputRangeFilter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class EndAfterOptionsFragment extends ProgressPagerFragment implements TextWatcher, View.OnClickListener {

    private TextView endDateText;
    private RadioButton noEndDateRadio;
    private RadioButton occurrencesRadio;
    private RadioButton endDateRadio;

    private DatePicker endDatePicker;

    public static EndAfterOptionsFragment newInstance() {
        Bundle args = new Bundle();
        EndAfterOptionsFragment fragment = new EndAfterOptionsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_end_after_options, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TaskSettings settings = SettingsHolder.getInstance().getSettings();
        List<SelectItem> options = settings.getEndAfterOptions();
        // Indexes 0 to 2 are read in this order, so a non-empty list must hold at least three
        // options, mapped to no end date, occurrences and end date.
        if (!StorePulseUtils.isEmptyList(options)) {

            noEndDateRadio = ViewUtils.findView(view, R.id.radioNoEndDate);
            noEndDateRadio.setOnClickListener(this);
            noEndDateRadio.setText(options.get(0).getName());
            noEndDateRadio.setTag(options.get(0).getValue());

            occurrencesRadio = ViewUtils.findView(view, R.id.radioOccurrences);
            occurrencesRadio.setOnClickListener(this);
            occurrencesRadio.setText(options.get(1).getName());
            occurrencesRadio.setTag(options.get(1).getValue());

            endDateRadio = ViewUtils.findView(view, R.id.radioEndDate);
            endDateRadio.setOnClickListener(this);
            endDateRadio.setText(options.get(2).getName());
            endDateRadio.setTag(options.get(2).getValue());

            ScheduleParams scheduleParams = ProjectFormState.getInstance().getScheduleParams();
            if (scheduleParams != null) {
                // Any code other than NE or OC checks the end-date radio; with no schedule params
                // nothing is checked.
                if ("NE".equals(scheduleParams.getCode())) {
                    noEndDateRadio.setChecked(true);
                } else if ("OC".equals(scheduleParams.getCode())) {
                    occurrencesRadio.setChecked(true);
                } else {
                    endDateRadio.setChecked(true);
                }
            }
        }
        endDateText = ViewUtils.findView(view, R.id.tvEndDate);
        EditText occurrences = ViewUtils.findView(view, R.id.etOccurrences);
        ValueRange valueRange = settings.getOccurNumber();
        if (valueRange != null) {
            // Limits typed occurrence counts to the settings' range; without a range no such
            // filter is added.
            occurrences.setFilters( new InputFilter[] {new  InputRangeFilter( valueRange.getMinVal(),  valueRange.getMaxVal())});
        }

        ScheduleParams currentParams = ProjectFormState.getInstance().getScheduleParams();
        if (currentParams != null) {
            // The stored count is shown before the watcher is attached, so filling the field does
            // not write it back.
            occurrences.setText(String.valueOf(currentParams.getValue()));
        }
        occurrences.addTextChangedListener(this);

        View row3 = ViewUtils.findView(view, R.id.row3);
        row3.setOnClickListener(this);
        endDatePicker = ViewUtils.findView(view, R.id.datePicker);
        Calendar now = Calendar.getInstance();
        now.setTime(ProjectFormState.getInstance().getStartDate());
        Calendar maxDateCal = Calendar.getInstance();
        maxDateCal.setTime(new Date(settings.getMaxValidDate()));
        Calendar endDateCal = Calendar.getInstance();
        endDateCal.setTime(ProjectFormState.getInstance().getEndDate());
        // Times of day are cleared so the comparison and the picker limits work on whole days.
        StorePulseUtils.clearTime(endDateCal);
        StorePulseUtils.clearTime(now);
        StorePulseUtils.clearTime(maxDateCal);
        // An end date before the start date is moved up to the start, e.g. a start on day 12 and
        // an end on day 8 of the same month open the picker on day 12; only the picker changes,
        // not the stored end date.
        if (now.after(endDateCal)) {
            endDateCal.setTime(now.getTime());
        }
        endDatePicker.init(endDateCal.get(Calendar.YEAR),
                endDateCal.get(Calendar.MONTH),
                endDateCal.get(Calendar.DAY_OF_MONTH),
                new EndDateListener(settings.getDateFormat()));
        // The earliest pickable day is the start date and the latest is maxValidDate from the
        // settings, read as epoch milliseconds.
        endDatePicker.setMinDate(now.getTimeInMillis());
        endDatePicker.setMaxDate(maxDateCal.getTimeInMillis());

        // The label shows the stored end date, even when the picker was moved to the start date.
        showEndDate(settings.getDateFormat(), ProjectFormState.getInstance().getEndDate());
    }

    @Override
    public void onClick(View v) {
        if (v instanceof RadioButton) {
            String selected = (String) v.getTag();
            // The tag holds the option value from the settings; only NE, OC and ED change the
            // radios and the picker, but any tag is still written to the params code.
            switch (selected) {
                case "NE":
                    noEndDateRadio.setChecked(true);
                    occurrencesRadio.setChecked(false);
                    endDateRadio.setChecked(false);
                    endDatePicker.setVisibility(View.GONE);
                    break;
                case "OC":
                    noEndDateRadio.setChecked(false);
                    occurrencesRadio.setChecked(true);
                    endDateRadio.setChecked(false);
                    endDatePicker.setVisibility(View.GONE);
                    break;
                case "ED":
                    noEndDateRadio.setChecked(false);
                    occurrencesRadio.setChecked(false);
                    endDateRadio.setChecked(true);
                    endDatePicker.setVisibility(View.VISIBLE);
                    break;
            }
            ScheduleParams params = ProjectFormState.getInstance().getScheduleParams();
            if (params != null) {
                params.setCode((String) v.getTag());
            }
        } else if (v.getId() == R.id.row3) {
            // Tapping the end-date row toggles the picker without changing the selected radio.
            endDatePicker.setVisibility(endDatePicker.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Without schedule params there is nowhere to store the count, so typing is ignored.
        if (ProjectFormState.getInstance().getScheduleParams() == null) {
            return;
        }
        // Unlike the daily count field, empty text is stored too, as an empty string.
        if (editable != null) {
            ProjectFormState.getInstance().getScheduleParams().setValue(editable.toString());
        } else {
            ProjectFormState.getInstance().getScheduleParams().setValue("");
        }
    }

    private void showEndDate(String pattern, Date endDate) {
        try {
            // The pattern comes from the settings and uses the default locale; a bad pattern or
            // date is printed and leaves the label unchanged.
            SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
            endDateText.setText(sdf.format(endDate));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class EndDateListener implements DatePicker.OnDateChangedListener {

        private String pattern;

        EndDateListener(String pattern) {
            this.pattern = pattern;
        }

        @Override
        public void onDateChanged(DatePicker datePicker, int year, int month, int day) {
            // DatePicker and Calendar both count months from zero, so month passes through
            // unchanged; the time of day stays the current one rather than being cleared.
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.YEAR, year);
            cal.set(Calendar.MONTH, month);
            cal.set(Calendar.DAY_OF_MONTH, day);

            // The pick is stored in the shared state first, then the label is refreshed from the
            // same date.
            ProjectFormState.getInstance().setEndDate(cal.getTime());
            showEndDate(pattern, cal.getTime());
        }
    }

}
