/*
 * Edits the weekly ("AW") recurrence option of the ad hoc schedule held in ProjectFormState.
 * onCreateView fetches that option, or creates and registers it if absent, and reads the weekly
 * frequency settings from SettingsHolder. onActivityCreated then builds one checkbox per
 * configured day and fills in the week count. After that, checkbox clicks and text edits write
 * straight into the shared option object, so no separate save step exists. onCreateView must run
 * before onActivityCreated, because the second relies on weeklyOptions and weekData set by the
 * first.
 */
package com.valmeza.android.storepulse.project.schedule;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.android.flexbox.FlexboxLayout;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model.addtask.SelectItem;
import com.valmeza.android.storepulse.project.storework.InputRangeFilter;
import com.valmeza.android.storepulse.project.schedule2.AdhocSchedule.WeeklyOption;
import com.valmeza.android.storepulse.project.schedule2.ProjectFormState;
import com.valmeza.android.storepulse.project.schedule2.RecurrenceSchedule;
import com.valmeza.android.storepulse.project.schedule2.SettingsHolder;
import com.valmeza.android.storepulse.project.schedule2.ValueRange;
import com.valmeza.android.storepulse.util.ProgressPagerFragment;

import java.util.ArrayList;

public class WeeklyOptionsFragment extends ProgressPagerFragment implements TextWatcher, View.OnClickListener {


    /**
     * Weekly frequency settings, giving the day list and the min, current and max week counts.
     */
    private RecurrenceSchedule weekData;
    private FlexboxLayout weekDaysLayout;
    private EditText weekCountInput;
    /**
     * Shared option object kept in the ad hoc schedule; changes here are visible to anything else
     * reading ProjectFormState.
     */
    private WeeklyOption weeklyOptions;


    public WeeklyOptionsFragment() {
    }


    public static WeeklyOptionsFragment newInstance() {
        Bundle args = new Bundle();


        WeeklyOptionsFragment fragment = new WeeklyOptionsFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragment = inflater.inflate(R.layout.fragment_weekly_options, container, false);
        // Exceptions here are only printed, so the rest of the view is still inflated and wired.
        try {
            // "AW" is the key of the weekly option
            weeklyOptions = (WeeklyOption) ProjectFormState.getInstance().getAdhocSchedule().getOption("AW");
            if (weeklyOptions == null) {
                weeklyOptions = ProjectFormState.getInstance().getAdhocSchedule().new WeeklyOption();
                ProjectFormState.getInstance().getAdhocSchedule().addOption(weeklyOptions);
            }
            Log.d("WeeklyOptionsFragment", "onCreateView: ");
        } catch (Exception e) {
            e.printStackTrace();
        }
        weekDaysLayout = fragment.findViewById(R.id.flexBox);
        weekCountInput = fragment.findViewById(R.id.etWeeksNoCurrVal);

        weekData = SettingsHolder.getInstance().getSettings().getAdhocWeeklyFreq();
        ValueRange value = weekData.getWeeks();
        // The input filter is built from the settings range, so the allowed week count follows the
        // weeks min and max values.
        weekCountInput.setFilters(new InputFilter[]{new InputRangeFilter(value.getMinVal(), value.getMaxVal())});
        weekCountInput.addTextChangedListener(this);

        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        populateWeekDays();
        // The week count defaults to the settings' current value only when none is stored, so a
        // value entered on an earlier visit is kept. Setting the text below also fires
        // afterTextChanged, which writes the same value back.
        if (TextUtils.isEmpty(weeklyOptions.getWeeksNo())) {
            weeklyOptions.setWeeksNo(String.valueOf(weekData.getWeeks().getCurrVal()));
        }
        weekCountInput.setText(weeklyOptions.getWeeksNo());
    }

    /**
     * On the first visit (selectedDays null) the primary days are checked and seeded into the
     * list; for example, with Monday as the only primary day, the list starts as [Monday]. On
     * later visits, a box is checked only if its item is already in the stored list, which depends
     * on SelectItem's equals.
     */
    private void populateWeekDays() {
        boolean isFirstTime = false;
        if (weeklyOptions.getSelectedDays() == null) {
            isFirstTime = true;
            weeklyOptions.setSelectedDays(new ArrayList<SelectItem>());
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        for (SelectItem item : weekData.getDays()) {
            View view = inflater.inflate(R.layout.storework_week_item, weekDaysLayout, false);
            CheckBox chkBox = view.findViewById(R.id.weekDayChkBox);
            if (isFirstTime) {
                chkBox.setChecked(item.isPrimary());
                if (item.isPrimary()) {
                    weeklyOptions.getSelectedDays().add(item);
                }
            } else if (weeklyOptions.getSelectedDays().contains(item)) {
                chkBox.setChecked(true);
            }

            // The day item is stored as the tag so onClick can add or remove exactly this item
            // without a lookup.
            chkBox.setTag(item);
            chkBox.setText(item.getName());
            chkBox.setOnClickListener(this);
            weekDaysLayout.addView(view);// add the week checkbox to layout
        }
    }

    @Override
    public void onClick(View view) {
        if (view instanceof CheckBox) {
            // isChecked already reflects the new state when the click is delivered, so a check
            // adds the item and an uncheck removes it.
            if (((CheckBox) view).isChecked()) {
                weeklyOptions.getSelectedDays().add((SelectItem) view.getTag());
            } else {
                weeklyOptions.getSelectedDays().remove((SelectItem) view.getTag());
            }
        }
    }


    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }


    @Override
    public void afterTextChanged(Editable editable) {
        // Clearing the field is not saved: deleting "3" leaves weeksNo at "3" until a new
        // non-empty value is typed.
        if (editable.length() > 0) {
            weeklyOptions.setWeeksNo(editable.toString());
        }
    }
}
