/*
 * Edits the monthly option of the ad-hoc schedule held in ProjectFormState. The user picks between
 * a day-based mode and a week-based mode and fills in bounded numbers and week choices.
 * onCreateView fetches or creates the option, builds labels and input limits from SettingsHolder's
 * monthly frequency settings, and attaches watchers that write typed values into the option.
 * onActivityCreated then fills empty fields with defaults from the same settings and updates the
 * views. Week and weekday choices go through a ValueSelectionDialogFragment and come back in
 * onValueSelected. Because the watchers and setters write straight into the shared option, its
 * values outlast this fragment.
 */
package com.valmeza.android.storepulse.project.schedule;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;

import com.valmeza.android.components.views.ValueSelectionDialogFragment;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model.addtask.SelectItem;
import com.valmeza.android.storepulse.project.storework.InputRangeFilter;
import com.valmeza.android.storepulse.project.schedule2.AdhocSchedule;
import com.valmeza.android.storepulse.project.schedule2.MonthlyScheduleData;
import com.valmeza.android.storepulse.project.schedule2.ProjectFormState;
import com.valmeza.android.storepulse.project.schedule2.SettingsHolder;
import com.valmeza.android.storepulse.project.schedule2.ValueRange;
import com.valmeza.android.storepulse.util.ProgressPagerFragment;

import java.util.ArrayList;
import java.util.List;

public class MonthlyOptionsFragment extends ProgressPagerFragment implements View.OnClickListener, ValueSelectionDialogFragment.OnValueSelectedListener {

    /**
     * The request codes are sent with each dialog so that onValueSelected can tell which field the
     * returned item belongs to.
     */
    public final int weekRequestCode = 111;
    public final int weekDayRequestCode = 222;
    private RadioButton daysRadio;
    private RadioButton weekRadio;
    /**
     * These default keys are the values the radio buttons write into the option. They are compared
     * with the option's stored mode to decide which radio is checked.
     */
    private String daysKey = String.valueOf(1);
    private String weekKey = String.valueOf(2);
    private EditText dayOptionEdit;
    private EditText monthOptionEdit;
    private EditText whichWeekEdit;
    private EditText whichWeekDayEdit;
    private EditText monthNoEdit;
    private MonthlyScheduleData scheduleData;
    private AdhocSchedule.MonthlyOption monthlyOption;

    public MonthlyOptionsFragment() {
    }

    public static MonthlyOptionsFragment newInstance() {
        Bundle args = new Bundle();

        MonthlyOptionsFragment fragment = new MonthlyOptionsFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_monthly_options, container, false);
        try {
            // Reuses the option already registered under "AM", so values entered earlier are kept
            // when the page is rebuilt. When there is none, a new option is created from the
            // schedule and added to it, so later lookups return this same object.
            monthlyOption = (AdhocSchedule.MonthlyOption) ProjectFormState.getInstance().getAdhocSchedule().getOption("AM");
            if (monthlyOption == null) {
                monthlyOption = ProjectFormState.getInstance().getAdhocSchedule().new MonthlyOption();
                ProjectFormState.getInstance().getAdhocSchedule().addOption(monthlyOption);
            }
            Log.d("MonthlyOptionsFragment", "onCreateView: ");
        } catch (Exception e) {
            e.printStackTrace();
        }
        daysRadio = (RadioButton) v.findViewById(R.id.radioDays);
        weekRadio = (RadioButton) v.findViewById(R.id.radioWeek);



        daysRadio.setOnClickListener(this);
        weekRadio.setOnClickListener(this);

        dayOptionEdit = (EditText) v.findViewById(R.id.etDayOption);
        monthOptionEdit = (EditText) v.findViewById(R.id.etMonthOption);
        whichWeekEdit = (EditText) v.findViewById(R.id.etWhichWeek);
        whichWeekDayEdit = (EditText) v.findViewById(R.id.etWhichWeekDay);
        monthNoEdit = (EditText) v.findViewById(R.id.etMonthNo);

        scheduleData = SettingsHolder.getInstance().getSettings().getAdhocMonthlyFreq();

        // Each case assigns the value it matched, so the keys stay "1" and "2". What this loop
        // actually takes from the settings is the radio labels, and items with any other value are
        // skipped.
        for (SelectItem item : scheduleData.getMonthOptDetails()) {
            switch (item.getValue()) {
                case "2":
                    weekKey = item.getValue();
                    weekRadio.setText(item.getName());
                    break;
                case "1":
                    daysKey = item.getValue();
                    daysRadio.setText(item.getName());
                    break;
                default:
                    break;
            }
        }

        ValueRange dayVal = scheduleData.getMonthDay();
        // The day field accepts only input within the min and max of the month-day range from the
        // settings.
        dayOptionEdit.setFilters(new InputFilter[]{new InputRangeFilter(dayVal.getMinVal(), dayVal.getMaxVal())});
        dayOptionEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only non-empty text is stored. Clearing the field leaves the previous value in
                // the option rather than erasing it.
                if (s.length() > 0) {
                    monthlyOption.setMonthDay(s.toString());
                }
            }
        });

        ValueRange monthVal = scheduleData.getMonthNo();
        // This field is bound to the monthNo range and writes monthNo. The separate monthNoEdit
        // below uses the monthNo1 range and value.
        monthOptionEdit.setFilters(new InputFilter[]{new InputRangeFilter(monthVal.getMinVal(), monthVal.getMaxVal())});
        monthOptionEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    monthlyOption.setMonthNo(s.toString());
                }
            }
        });

        ValueRange monthNoVal = scheduleData.getMonthNo1();
        monthNoEdit.setFilters(new InputFilter[]{new InputRangeFilter(monthNoVal.getMinVal(), monthNoVal.getMaxVal())});
        monthNoEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    monthlyOption.setMonthNo1(s.toString());
                }
            }
        });
        whichWeekEdit.setOnClickListener(this);
        whichWeekDayEdit.setOnClickListener(this);
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // Empty fields get the current value from the settings ranges. The setText calls that
        // follow also fire the watchers, which write the same strings back into the option.
        if (TextUtils.isEmpty(monthlyOption.getMonthDay())) {
            monthlyOption.setMonthDay(String.valueOf(scheduleData.getMonthDay().getCurrVal()));
        }
        if (TextUtils.isEmpty(monthlyOption.getMonthNo())) {
            monthlyOption.setMonthNo(String.valueOf(scheduleData.getMonthNo().getCurrVal()));
        }
        if (TextUtils.isEmpty(monthlyOption.getMonthNo1())) {
            monthlyOption.setMonthNo1(String.valueOf(scheduleData.getMonthNo1().getCurrVal()));
        }
        dayOptionEdit.setText(monthlyOption.getMonthDay());
        monthOptionEdit.setText(monthlyOption.getMonthNo());
        monthNoEdit.setText(monthlyOption.getMonthNo1());



        // With no stored mode, the first primary item becomes the default. If no item is primary
        // the mode stays empty, which later leaves the week radio checked.
        if (TextUtils.isEmpty(monthlyOption.getMonthOption())) {
            for (SelectItem i : scheduleData.getMonthOptDetails()) {
                if (i.isPrimary()) {
                    monthlyOption.setMonthOption(i.getValue());
                    break;
                }
            }
        }
        // The week and weekday defaults also use the first primary item in each list. They stay
        // null when no item is primary.
        if (monthlyOption.getWeekOfMonth() == null) {

            for (SelectItem i : scheduleData.getWhichWeek()) {
                if (i.isPrimary()) {
                    monthlyOption.setWeekOfMonth(i);
                    break;
                }
            }
        }
        if (monthlyOption.getDayOfWeek() == null) {

            for (SelectItem i : scheduleData.getWhichWeekDay()) {
                if (i.isPrimary()) {
                    monthlyOption.setDayOfWeek(i);
                    break;
                }
            }
        }

        if(monthlyOption.getWeekOfMonth()!=null) {
            whichWeekEdit.setText(monthlyOption.getWeekOfMonth().getName());
        }
        if(monthlyOption.getDayOfWeek()!=null) {
            whichWeekDayEdit.setText(monthlyOption.getDayOfWeek().getName());
        }else{
            whichWeekDayEdit.setText(null);
        }

        // The comparison ignores case. Any mode other than the days key, including an empty one,
        // selects the week radio.
        if (daysKey.equalsIgnoreCase(monthlyOption.getMonthOption())) {
            daysRadio.setChecked(true);
            weekRadio.setChecked(false);
        } else {
            daysRadio.setChecked(false);
            weekRadio.setChecked(true);
        }
    }

    @Override
    public void onClick(View v) {
        // Starts empty. Only the current choice, if there is one, is added, so the dialog opens
        // with at most one item preselected.
        List<SelectItem> selectedItems = new ArrayList<>(0);
        switch (v.getId()) {
            case R.id.radioWeek:
                // Unchecks the other radio by hand and records the clicked radio's key as the
                // monthly mode.
                daysRadio.setChecked(false);
                monthlyOption.setMonthOption(weekKey);
                break;
            case R.id.radioDays:
                weekRadio.setChecked(false);
                monthlyOption.setMonthOption(daysKey);
                break;
            case R.id.etWhichWeek:
                if (monthlyOption.getWeekOfMonth() != null) {
                    selectedItems.add(monthlyOption.getWeekOfMonth());
                }
                ValueSelectionDialogFragment.newInstance("", weekRequestCode, scheduleData.getWhichWeek(), selectedItems)
                        .setOnValueSelectedListener(this)
                        .show((((AppCompatActivity) context)).getSupportFragmentManager(), "MonthlyOptionsFragment");
                break;
            case R.id.etWhichWeekDay:
                if (monthlyOption.getDayOfWeek() != null) {
                    selectedItems.add(monthlyOption.getDayOfWeek());
                }
                ValueSelectionDialogFragment.newInstance("", weekDayRequestCode, scheduleData.getWhichWeekDay(), selectedItems)
                        .setOnValueSelectedListener(this)
                        .show((((AppCompatActivity) context)).getSupportFragmentManager(), "MonthlyOptionsFragment");
                break;
        }
    }

    @Override
    public void onValueSelected(int requestCode, List<SelectItem> selectedItems) {
        switch (requestCode) {
            case weekRequestCode:
                // Only the first returned item is used, and the text field is updated to show its
                // name.
                monthlyOption.setWeekOfMonth(selectedItems.get(0));
                whichWeekEdit.setText(monthlyOption.getWeekOfMonth().getName());
                break;
            case weekDayRequestCode:
                monthlyOption.setDayOfWeek(selectedItems.get(0));
                whichWeekDayEdit.setText(monthlyOption.getDayOfWeek().getName());
                break;
        }

    }
}
