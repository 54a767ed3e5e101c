/*
 * Edits the daily repeat option of the shared ad hoc schedule: a choice between two radio buttons
 * and a number typed into a field. The option object, keyed "AD", lives in ProjectFormState and is
 * created and registered there on first use, so edits persist after the fragment goes away. Labels
 * and the number's allowed range come from SettingsHolder's daily frequency settings.
 * onActivityCreated fills missing values with defaults and shows the stored state, and the click
 * and text listeners then write each change straight back into the option.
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
import android.widget.EditText;
import android.widget.RadioButton;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model.addtask.SelectItem;
import com.valmeza.android.storepulse.util.ProgressPagerFragment;
import com.valmeza.android.storepulse.project.schedule2.AdhocSchedule;
import com.valmeza.android.storepulse.project.schedule2.DailyScheduleData;
import com.valmeza.android.storepulse.project.schedule2.ProjectFormState;
import com.valmeza.android.storepulse.project.schedule2.SettingsHolder;
import com.valmeza.android.storepulse.project.schedule2.ValueRange;
import com.valmeza.android.storepulse.project.storework.InputRangeFilter;

import java.util.Iterator;

public class DailyOptionsFragment extends ProgressPagerFragment implements TextWatcher, View.OnClickListener {
    private EditText dailyWorkInput;
    private RadioButton daysRadio;
    private RadioButton weekRadio;
    private AdhocSchedule.DailyOption selectionStore;
    private DailyScheduleData dailyOptions;
    /**
     * Default keys for the two radios; the loop in onCreateView only overwrites them with the same
     * values, because the switch matches only "1" and "2".
     */
    private String daysKey = String.valueOf(1);
    private String weekKey = String.valueOf(2);

    public static DailyOptionsFragment newInstance() {
        Bundle args = new Bundle();
        DailyOptionsFragment fragment = new DailyOptionsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_daily_options, container, false);
        try {
            // Lookup and creation are wrapped so any exception is printed rather than stopping
            // view creation.
            this.selectionStore = (AdhocSchedule.DailyOption)ProjectFormState.getInstance().getAdhocSchedule().getOption("AD");
            if(this.selectionStore == null) {
                this.selectionStore = ProjectFormState.getInstance().getAdhocSchedule().new DailyOption();
                ProjectFormState.getInstance().getAdhocSchedule().addOption(this.selectionStore);
            }

            Log.d("DailyOptionsFragment", "onCreateView: ");
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.dailyOptions = SettingsHolder.getInstance().getSettings().getAdhocDailyFreq();
        ValueRange dailyDays = this.dailyOptions.getDailyDays();
        this.daysRadio = (RadioButton) view.findViewById(R.id.radioDays);
        this.weekRadio = (RadioButton) view.findViewById(R.id.radioWeek);
        this.dailyWorkInput = (EditText) view.findViewById(R.id.etDailyWork);

        // A settings option with value "1" labels the days radio and sets the input's range, value
        // "2" labels the week radio, and other values are ignored.
        for (SelectItem option : this.dailyOptions.getDailyOptDetails()) {
            switch(option.getValue())
            {
                case "1":
                    this.daysKey = option.getValue();
                    this.daysRadio.setText(option.getName());
                    // The range filter is attached only when a "1" option exists.
                    this.dailyWorkInput.setFilters( new InputFilter[] {new  InputRangeFilter( dailyDays.getMinVal(),  dailyDays.getMaxVal())});
                    break;
                case "2":
                    this.weekKey = option.getValue();
                    this.weekRadio.setText(option.getName());
                    break;
            }
        }

        this.daysRadio.setOnClickListener(this);
        this.weekRadio.setOnClickListener(this);
        this.dailyWorkInput.addTextChangedListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Defaults are filled only on a fresh start, not when restoring from saved state.
        if(savedInstanceState == null) {
            // With no stored option, the first option flagged primary becomes the choice; if none
            // is primary the option stays empty.
            if (TextUtils.isEmpty(this.selectionStore.getDailyOption())) {
                Iterator<SelectItem> iterator = this.dailyOptions.getDailyOptDetails().iterator();

                while (iterator.hasNext()) {
                    SelectItem selectItem = iterator.next();
                    if (selectItem.isPrimary()) {
                        this.selectionStore.setDailyOption(selectItem.getValue());
                        break;
                    }
                }
            }

            if (TextUtils.isEmpty(this.selectionStore.getDailyDays())) {
                ValueRange dailyDays = this.dailyOptions.getDailyDays();
                // An empty day count takes the range's current value, e.g. currVal 3 stores "3".
                this.selectionStore.setDailyDays(String.valueOf(dailyDays.getCurrVal()));
            }
        }

        // Compared ignoring case; any stored value other than the days key, including an empty
        // one, checks the week radio.
        if (this.daysKey.equalsIgnoreCase(this.selectionStore.getDailyOption())) {
            this.daysRadio.setChecked(true);
            this.weekRadio.setChecked(false);
        } else {
            this.daysRadio.setChecked(false);
            this.weekRadio.setChecked(true);
        }

        // The text listener is already attached, so setting the text runs afterTextChanged, which
        // stores the same non-empty value back.
        this.dailyWorkInput.setText(this.selectionStore.getDailyDays());
    }

    @Override
    public void onClick(View view) {
        // Each radio unchecks the other by hand and records its key in the shared option.
        switch(view.getId()) {
            case R.id.radioDays:
                this.weekRadio.setChecked(false);
                selectionStore.setDailyOption(this.daysKey);
                break;
            case R.id.radioWeek:
                this.daysRadio.setChecked(false);
                selectionStore.setDailyOption(this.weekKey);
                break;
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
        // Empty text is not stored, so clearing the field keeps the last non-empty count in the
        // option.
        if(editable.length() > 0) {
            this.selectionStore.setDailyDays(editable.toString());
        }

    }
}
