/*
 * Edits the yearly ("AY") recurrence option of the ad hoc schedule in ProjectFormState. Two radio
 * buttons choose between the "every" form (value "1") and the "the" form (value "2"), and a
 * day-number field is limited by the settings range. Four read-only fields each open a
 * single-choice ValueSelectionDialogFragment. onCreateView fetches or creates the option and wires
 * the views. onActivityCreated fills every field from the stored option, defaulting each empty one
 * from the SettingsHolder yearly frequency settings. Picker results return through
 * onValueSelected, with a request code telling which field to update, and every change is written
 * directly into the shared option object.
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
import com.valmeza.android.storepulse.project.schedule2.AdhocSchedule.YearlyOption;
import com.valmeza.android.storepulse.project.schedule2.ProjectFormState;
import com.valmeza.android.storepulse.project.schedule2.SettingsHolder;
import com.valmeza.android.storepulse.project.schedule2.ValueRange;
import com.valmeza.android.storepulse.project.schedule2.YearlyFrequency;
import com.valmeza.android.storepulse.util.ProgressPagerFragment;

import java.util.ArrayList;
import java.util.List;

public class YearlyOptionsFragment extends ProgressPagerFragment implements View.OnClickListener, ValueSelectionDialogFragment.OnValueSelectedListener {
    private RadioButton everyRadio;
    private RadioButton theRadio;
    /**
     * Defaults stay "1" and "2" unless the settings provide items with those values; they are
     * compared with the stored year option to decide which radio is checked.
     */
    private String everyValue = String.valueOf(1);
    private String theValue = String.valueOf(2);

    private EditText monthInput;
    private EditText yearDayInput;
    private EditText yearWeekInput;
    private EditText yearWeekDayInput;
    private EditText yearMonthInput;
    private YearlyFrequency yearlyData;
    private YearlyOption yearlyOptions;
    /**
     * Constant-initialised final fields are compile-time constants, so they can serve as case
     * labels in onValueSelected; each identifies which picker produced a result.
     */
    public final int monthRequestCode = 111, weekRequestCode = 222, weekDayRequestCode = 333, yearMonthRequestCode = 444;


    public YearlyOptionsFragment() {
    }


    public static YearlyOptionsFragment newInstance() {
        Bundle args = new Bundle();


        YearlyOptionsFragment fragment = new YearlyOptionsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_yearly_options, container, false);
        // Exceptions are only printed, so the view is still wired even if the option could not be
        // fetched or created.
        try {
            // "AY" is the key of the yearly option
            yearlyOptions = (YearlyOption) ProjectFormState.getInstance().getAdhocSchedule().getOption("AY");
            if (yearlyOptions == null) {
                yearlyOptions = ProjectFormState.getInstance().getAdhocSchedule().new YearlyOption();
                ProjectFormState.getInstance().getAdhocSchedule().addOption(yearlyOptions);
            }
            Log.d("YearlyOptionsFragment", "onCreateView: ");
        } catch (Exception e) {
            e.printStackTrace();
        }
        everyRadio = view.findViewById(R.id.radioEvery);
        everyRadio.setOnClickListener(this);

        theRadio = view.findViewById(R.id.radioThe);
        theRadio.setOnClickListener(this);

        monthInput = view.findViewById(R.id.whichMonth);
        monthInput.setOnClickListener(this);

        yearDayInput = view.findViewById(R.id.yearDayNo);

        yearWeekInput = view.findViewById(R.id.whichYearWeek);
        yearWeekInput.setOnClickListener(this);

        yearWeekDayInput = view.findViewById(R.id.whichYearWeekDay);
        yearWeekDayInput.setOnClickListener(this);

        yearMonthInput = view.findViewById(R.id.yearMonth);
        yearMonthInput.setOnClickListener(this);

        yearlyData = SettingsHolder.getInstance().getSettings().getAdhocYearlyFreq();
        // Only items whose value is "1" or "2" are matched; they supply the radio labels, and any
        // other value is ignored.
        for (SelectItem item : yearlyData.getYearOptValsList()) {
            switch (item.getValue()) {
                case "1":
                    everyValue = item.getValue();
                    everyRadio.setText(item.getName());
                    break;
                case "2":
                    theValue = item.getValue();
                    theRadio.setText(item.getName());
                    break;

            }
        }
        // The day-number field is filtered to the settings' min and max, and, like the weekly
        // count, an empty edit is not written back, so the last non-empty value stays stored.
        ValueRange value = yearlyData.getYearDayNo();
        yearDayInput.setFilters(new InputFilter[]{new InputRangeFilter(value.getMinVal(), value.getMaxVal())});
        yearDayInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0) {
                    yearlyOptions.setYearDayNo(editable.toString());
                }
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        restoreSelections();
    }

    /**
     * Each stored value is defaulted from the settings only when it is missing, so choices from an
     * earlier visit survive re-creation of the view.
     */
    private void restoreSelections() {
        // With no stored option, the first primary item's value is used; if none is primary, the
        // option stays empty and the "the" radio is checked below.
        if (TextUtils.isEmpty(yearlyOptions.getYearOption())) {
            for (SelectItem item : yearlyData.getYearOptValsList()) {
                if (item.isPrimary()) {
                    yearlyOptions.setYearOption(item.getValue());
                    break;
                }
            }
        }
        // Only a case-insensitive match with everyValue checks "every"; any other value, including
        // null, checks "the". For example, a stored "2" gives theRadio checked.
        if (everyValue.equalsIgnoreCase(yearlyOptions.getYearOption())) {
            everyRadio.setChecked(true);
            theRadio.setChecked(false);
        } else {
            everyRadio.setChecked(false);
            theRadio.setChecked(true);
        }
        if (TextUtils.isEmpty(yearlyOptions.getYearDayNo())) {
            yearlyOptions.setYearDayNo(String.valueOf(yearlyData.getYearDayNo().getCurrVal()));
        }
        // Setting the text fires the day-number watcher, which stores the same value again.
        yearDayInput.setText(yearlyOptions.getYearDayNo());

        // Each picker field defaults to the first settings item flagged as selected, and the loop
        // stops at that first match.
        if (yearlyOptions.getSelectedMonth() == null) {
            for (SelectItem item : yearlyData.getWhichMonth()) {
                if (item.isSelected()) {
                    yearlyOptions.setSelectedMonth(item);
                    break;
                }
            }
        }
        monthInput.setText(yearlyOptions.getSelectedMonth().getName());

        if (yearlyOptions.getWeekOfYear() == null) {
            for (SelectItem item : yearlyData.getWhichYearWeek()) {
                if (item.isSelected()) {
                    yearlyOptions.setWeekOfYear(item);
                    break;
                }
            }
        }
        yearWeekInput.setText(yearlyOptions.getWeekOfYear().getName());

        if (yearlyOptions.getDayOfWeek() == null) {
            for (SelectItem item : yearlyData.getWhichYearWeekDay()) {
                if (item.isSelected()) {
                    yearlyOptions.setDayOfWeek(item);
                    break;
                }
            }
        }
        yearWeekDayInput.setText(yearlyOptions.getDayOfWeek().getName());

        if (yearlyOptions.getYearMonth() == null) {
            for (SelectItem item : yearlyData.getYearMonth()) {
                if (item.isSelected()) {
                    yearlyOptions.setYearMonth(item);
                    break;
                }
            }
        }
        // The year month is shown through String.valueOf, which calls the item's toString, whereas
        // the other three pickers show getName.
        yearMonthInput.setText(String.valueOf(yearlyOptions.getYearMonth()));

    }

    @Override
    public void onClick(View view) {
        // Holds the current value of the field being opened, so the dialog starts with that item
        // preselected.
        List<SelectItem> selets = new ArrayList<>(0);
        switch (view.getId()) {
            // Each radio clears the other by hand and stores its own value, keeping exactly one
            // choice in the option.
            case R.id.radioEvery:
                theRadio.setChecked(false);
                yearlyOptions.setYearOption(everyValue);
                break;
            case R.id.radioThe:
                everyRadio.setChecked(false);
                yearlyOptions.setYearOption(theValue);
                break;
            case R.id.whichMonth:
                selets.add(yearlyOptions.getSelectedMonth());
                showPicker("Which Month", yearlyData.getWhichMonth(), selets, monthRequestCode);
                break;
            case R.id.whichYearWeek:
                selets.add(yearlyOptions.getWeekOfYear());
                showPicker("Which Year Week", yearlyData.getWhichYearWeek(), selets, weekRequestCode);
                break;
            case R.id.whichYearWeekDay:
                selets.add(yearlyOptions.getDayOfWeek());
                showPicker("Which Year Week Day", yearlyData.getWhichYearWeekDay(), selets, weekDayRequestCode);
                break;
            case R.id.yearMonth:
                selets.add(yearlyOptions.getYearMonth());
                showPicker("Which Year Month", yearlyData.getYearMonth(), selets, yearMonthRequestCode);
                break;
        }


    }

    /**
     * The context is cast to AppCompatActivity to reach the support fragment manager; this
     * fragment registers itself as the listener so the result returns to onValueSelected with the
     * same request code.
     */
    private void showPicker(String title, List<SelectItem> values, List<SelectItem> selections, int requestCode) {
        ValueSelectionDialogFragment.newInstance(title, requestCode, values, selections)
                .setOnValueSelectedListener(this)
                .show(((AppCompatActivity) context).getSupportFragmentManager(), "YearlyOptionsFragment");

    }

    @Override
    public void onValueSelected(int requestCode, List<SelectItem> selections) {
        // Only the first selection is used, as every picker here is single-choice, and an empty
        // list would throw at get(0). Each case stores the item and then refreshes its field the
        // same way restoreSelections does.
        SelectItem value = selections.get(0);
        switch (requestCode) {
            case monthRequestCode:
                yearlyOptions.setSelectedMonth(value);
                monthInput.setText(yearlyOptions.getSelectedMonth().getName());
                break;
            case weekRequestCode:
                yearlyOptions.setWeekOfYear(value);
                yearWeekInput.setText(yearlyOptions.getWeekOfYear().getName());
                break;
            case weekDayRequestCode:
                yearlyOptions.setDayOfWeek(value);
                yearWeekDayInput.setText(yearlyOptions.getDayOfWeek().getName());
                break;
            case yearMonthRequestCode:
                yearlyOptions.setYearMonth(value);
                yearMonthInput.setText(String.valueOf(yearlyOptions.getYearMonth()));
                break;

        }

    }
}
