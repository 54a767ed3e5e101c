/*
 * Collects filter values for a delegation list (a start date, an end date and a function) and
 * hands them back to the caller. Values arriving as EFF_DATE, END_DATE and FUNCTION extras prefill
 * the screen through updateDisplay, and the function row opens a selector (request code 100) whose
 * result sets both code and label. A DateRangeWatcher on both date fields pulls the end date up to
 * the start date whenever the start is later. Apply returns the shown dates, the function code and
 * IS_FILTER_APPLIED true; Reset returns only IS_FILTER_APPLIED false.
 */
package com.valmeza.android.rws.ess.delegation;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.core.BaseActivity;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.model.ConfigEntry;
import com.valmeza.android.rws.ess.model.ConfigSettings;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.util.AppState;
import com.valmeza.android.rws.ess.util.DatePickerPopup;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * View for delegation filter activity
 */
public class ESSDelegationFilterActivity extends BaseActivity
        implements View.OnClickListener {

    private static final String LOG_TAG = "$" + ESSDelegationFilterActivity.class.getSimpleName() + "$";

    private TextView startDateText;
    private TextView endDateText;
    private TextView functionText;

    /**
     * Dates as received in the extras; shown only when non-blank and not updated afterwards, since
     * applyFilter reads the text fields instead.
     */
    private String effectiveDate, endDate;

    /**
     * Label last returned by the function selector; functionCode below is what applyFilter sends
     * back.
     */
    private String functionName;
    private String functionCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ess_delegation_filter);

        try {
            startDateText = (TextView) findViewById(R.id.tv_start_dt);
            endDateText = (TextView) findViewById(R.id.tv_end);
            functionText = (TextView) findViewById(R.id.tv_function);

            LinearLayout startDateLayout = (LinearLayout)
                    findViewById(R.id.ll_start_dt);
            LinearLayout endDateLayout = (LinearLayout)
                    findViewById(R.id.ll_end_dt);
            LinearLayout functionLayout = (LinearLayout)
                    findViewById(R.id.ll_function);

            Button applyButton = (Button)
                    findViewById(R.id.BTN_apply);
            Button resetButton = (Button)
                    findViewById(R.id.BTN_reset);
           Button homeButton = (Button)findViewById(R.id.btn_home);

            startDateLayout.setOnClickListener(this);
            endDateLayout.setOnClickListener(this);
            functionLayout.setOnClickListener(this);
            applyButton.setOnClickListener(this);
            resetButton.setOnClickListener(this);
            homeButton.setOnClickListener(this);

            // Each field gets its own watcher instance, but both compare the same two fields, so
            // editing either one runs the same check.
            startDateText.addTextChangedListener(new DateRangeWatcher());
            endDateText.addTextChangedListener(new DateRangeWatcher());

            // check for extras that are passed
            Bundle bundle = this.getIntent().getExtras();
            // updateDisplay runs only when some extras exist; with none, every field keeps the
            // layout's initial text.
            if (bundle != null) {
                if (bundle.containsKey("EFF_DATE")) {
                    effectiveDate = bundle.getString("EFF_DATE");
                }
                if (bundle.containsKey("END_DATE")) {
                    endDate = bundle.getString("END_DATE");
                }

                if (bundle.containsKey("FUNCTION")) {
                    functionCode = bundle.getString("FUNCTION");
                }
                updateDisplay();
            }
        } catch (Exception e) {
            EssLog.infoException(LOG_TAG, e);
        }
    }

    /**
     * Update the view fields for displaying the locally saved extras
     */
    public void updateDisplay() {
        try {

            if (!ViewUtils.isBlank(effectiveDate)) {
                startDateText.setText(effectiveDate);
            }

            if (!ViewUtils.isBlank(endDate)) {
                endDateText.setText(endDate);
            }

            // The label comes from AppState.functionSettings when it knows the code and is the raw
            // code otherwise; for example, code "F1" missing from the settings displays "F1".
            if (!ViewUtils.isBlank(functionCode)) {
                ConfigSettings configSettings = AppState.functionSettings;
                if (configSettings != null && configSettings.getSettings() != null && configSettings.getSettings().containsKey
                        (functionCode)) {
                    ConfigEntry mConfigEntry = configSettings.getSettings().get(functionCode);
                    functionText.setText(mConfigEntry.getValue());
                } else {
                    functionText.setText(functionCode);
                }

            }
        } catch (Exception e) {
            EssLog.infoException(LOG_TAG, e);
        }
    }

    @Override
    public void onClick(View view) {

        try {
            if (view.getId() == R.id.ll_start_dt) {
                    openDatePicker(startDateText, true);

            } else if (view.getId() == R.id.ll_end_dt) {
                // When a start date is already shown, it is passed as the default for the end date
                // picker; otherwise the plain picker opens.
                String dString = startDateText.getText().toString();
                    if (!ViewUtils.isBlank(dString)) {
                        openDatePickerWithDefault
                                (endDateText, false, dString);
                    } else {
                        openDatePicker(endDateText, false);
                    }

            } else if (view.getId() == R.id.ll_function) {
                openFunctionSelector();
            } else if (view.getId() == R.id.BTN_apply) {
                applyFilter();
            } else if (view.getId() == R.id.BTN_reset) {
                resetFilter();
            } else if (view.getId() == R.id.btn_home) {
                onBackPressed();
                finish();
            }
        } catch (Exception e) {
            EssLog.infoException(LOG_TAG, e);
        }

    }


    /**
     * The selection callback is empty; the range check runs from DateRangeWatcher when a date
     * field's text changes.
     */
    public void openDatePicker(View v, boolean showNAOption) {
        new DatePickerPopup(this, (TextView) v,
                2,
                new DatePickerPopup.OnDateSelectedListener() {
                    @Override
                    public void onDateSelected(String selectedDate) {

                    }
                });
    }

    public void openDatePickerWithDefault(View v, boolean showNAOption,
                                          String startDateString) {
        new DatePickerPopup(this, (TextView) v,
                2,
                new DatePickerPopup.OnDateSelectedListener() {
                    @Override
                    public void onDateSelected(String selectedDate) {

                    }
                });
    }

    private void openFunctionSelector() {
        try {
            Intent intent = new Intent(this, ESSFunctionSelectorActivity.class);
            // Request code 100 matches the only case handled in onActivityResult.
            startActivityForResult(intent, 100);
        } catch (Exception e) {
            EssLog.infoException(LOG_TAG, e);
        }
    }

    private void applyFilter() {

        try {
            // send back response
            Intent returnIntent = new Intent();
            // The dates are the displayed text, so they may be empty strings; functionCode is null
            // if none came in and none was picked.
            returnIntent.putExtra("EFF_DATE", startDateText.getText().toString());
            returnIntent.putExtra("END_DATE", endDateText.getText().toString());
            returnIntent.putExtra("FUNCTION", functionCode);
            returnIntent.putExtra("IS_FILTER_APPLIED", true);
            setResult(RESULT_OK, returnIntent);
            finish();
        } catch (Exception e) {
            EssLog.infoException(LOG_TAG, e);
        }
    }

    private void resetFilter() {
        try {
            // send back response
            Intent returnIntent = new Intent();
            // Only the flag is sent, so after a reset the caller gets no dates and no function.
            returnIntent.putExtra("IS_FILTER_APPLIED", false);
            setResult(RESULT_OK, returnIntent);
            finish();
        } catch (Exception e) {
            EssLog.infoException(LOG_TAG, e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Any other request code is ignored.
        switch (requestCode) {
            case 100:

                if (resultCode == RESULT_OK) {
                    try {
                        Bundle extras = data.getExtras();
                        if (extras != null
                                && extras.containsKey("SEL_ITEM")) {
                            functionName = extras
                                    .getString("SEL_ITEM");
                        }
                        if (extras != null
                                && extras.containsKey("SEL_ITEM_CODE")) {
                            functionCode = extras
                                    .getString("SEL_ITEM_CODE");
                        }
                        // Set even if SEL_ITEM was missing, which shows the previous name or, on a
                        // first pick, an empty label.
                        functionText.setText(functionName);
                    } catch (Exception e) {
                        EssLog.infoException(LOG_TAG, e);
                    }
                }

                break;
        }
    }

    /**
     * Moves the end date up to the start date when the start date is later.
     */
    private class DateRangeWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            String startDate = startDateText.getText().toString();
            String endDate = endDateText.getText().toString();

            try {
                // Both dates must be non-blank. Text that does not parse with
                // AppState.dateFormatSlashed throws a ParseException, which is logged and leaves
                // the fields unchanged.
                if (!ViewUtils.isBlank(startDate) && !ViewUtils.isBlank(endDate)) {
                    SimpleDateFormat dateFormat = new SimpleDateFormat(AppState.dateFormatSlashed, Locale.getDefault());
                    Date convertedCurrentDate = dateFormat.parse(startDate);
                    Date convertedDateHas = dateFormat.parse(endDate);

                    if (convertedCurrentDate.after(convertedDateHas)) {
                        // Setting the end text fires this watcher again, but then both dates are
                        // equal, after() is false and the chain stops. Example: a start on the
                        // 10th and an end on the 5th of the same month moves the end to the 10th.
                        endDateText.setText(startDate);
                    }
                }
            } catch (Exception exception) {
                EssLog.infoException(LOG_TAG, exception);
            }
        }
    }
}
