/*
 * Lets an employee create, edit or delete a day-off ("D") or partial time-off ("T") leave request
 * for a reason code. onCreate reads preferences, cached JSON and intent extras into fields.
 * initViews then wires the listeners and picks add or edit mode; edit mode fills the form from
 * AppState.selectedRequest. Text watchers on the date, start-time and duration views start
 * FetchAccrualTask, whose BalanceResponse fills the balance, effective-duration and conflict rows
 * and is kept for the save check. Saving runs validateInput, then either AddRequestTask, a
 * capacity check that leads into SubmitRequestTask, or SubmitRequestTask directly.
 */
package com.valmeza.android.rws.ess.requests;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.core.BaseActivity;
import com.valmeza.android.rws.ess.core.ESSApplication;
import com.valmeza.android.rws.ess.helpers.ConfigParser;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.helpers.TimeUtils;
import com.valmeza.android.rws.ess.model.BalanceResponse;
import com.valmeza.android.rws.ess.model.LabeledResponse;
import com.valmeza.android.rws.ess.model.LeaveRequest;
import com.valmeza.android.rws.ess.model.LocationFix;
import com.valmeza.android.rws.ess.model.RangeRecord;
import com.valmeza.android.rws.ess.model.ResponseStatus;
import com.valmeza.android.rws.ess.model.TextPair;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.shiftrequest.ESSAddMyNotes;
import com.valmeza.android.rws.ess.util.AppState;
import com.valmeza.android.rws.ess.util.DatePickerPopup;
import com.valmeza.android.rws.ess.util.FieldFactorySelector;
import com.valmeza.android.rws.ess.util.ResourceUtils;
import com.valmeza.android.rws.ess.util.RwsHttpClient;
import com.valmeza.android.rws.ess.util.TimePickerFragment;
import com.valmeza.android.rws.ess.util.TimePickerFragment2;
import com.valmeza.android.rws.ess.util.TimePickerFragment3;

import java.text.DateFormatSymbols;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the single click listener for the controls registered in initViews; onClick dispatches
 * on the view id, while the holiday-hours text and the conflict row get their own anonymous
 * listeners.
 */
public class ESSAddAccrualRequestActivity extends BaseActivity implements View.OnClickListener {
    private static final String logTag = "$" + ESSAddAccrualRequestActivity.class.getSimpleName() + "$";
    private ESSApplication essApplication;
    /**
     * Set from the FROM_EDIT extra. It switches the form to edit mode, makes SubmitRequestTask use
     * PUT against the original keys, and makes a successful save close with result code 1 instead
     * of returning RESULT_OK with a date.
     */
    private boolean fromEdit = false;
    /**
     * Only read when fromEdit is set: true means a time-off request is being edited, false a
     * day-off request.
     */
    private boolean editTimeOff = false;
    /**
     * yyyyMMdd date key of the request as loaded for editing. SubmitRequestTask puts it in the PUT
     * path, so the stored record is addressed by its old date even after the dates on screen
     * change.
     */
    private int originalDate = 0;
    /**
     * Start-time text of the edited time-off request, used with originalDate in the time-off PUT
     * path; it stays null for day-off edits and new requests.
     */
    private String originalStartTime = null;
    /**
     * Last parsed fetch response. onClick reads its AVP conflicts on save to decide whether to
     * open the conflict screen instead of submitting; it stays null until a fetch returns a
     * parseable reply.
     */
    private BalanceResponse accrualData;

    /**
     * The day-off and time-off field groups are shown one at a time by refreshFieldsForType, while
     * the due-date and notes rows follow per-type configuration flags.
     */
    private LinearLayout dayOffSelLayout;
    private LinearLayout timeOffSelLayout;
    private LinearLayout dueDateLayout;
    private LinearLayout notesLayout;

    private Spinner reasonSpinner;

    private TextView startDateView;
    private TextView endDateView;
    private TextView dueDateView;

    private TextView effectiveDurationView;
    private TextView holidayHoursView;
    private TextView timeStartView;
    private TextView fromTimeView;
    private TextView durationView;
    private TextView toTimeView;
    private TextView reasonView;

    /**
     * Filled by FetchAccrualTask. The visibility of balanceLayout, set once from hasBalance, is
     * also what validateInput tests before it requires a positive balance.
     */
    private TextView balanceView;
    private TextView balanceMsgView;
    private TextView conflictsView;

    private TextView notesView;

    private LinearLayout conflictMsgLayout;
    private LinearLayout conflictDetailsLayout;
    private LinearLayout balanceLayout;

    /**
     * Written by the native time-picker callbacks just before they build the displayed time, so it
     * holds the localized am or pm label of the most recent pick.
     */
    String amPmLabel;

    // Default to day off, 'D'.
    private String requestType = "D";

    /**
     * Reason code sent as reasonCd in the fetch and submit bodies. It comes from the PAY_CODE
     * extra or, when editing, from the selected request; when blank, buildFetchRequest leaves out
     * fetchConflicts.
     */
    private String payCode = "";
    private String payCodeDesc = "";
    /**
     * From the HAS_BALANCE extra; it decides whether the balance row is shown, which in turn gates
     * the balance check in validateInput.
     */
    private boolean hasBalance = false;
    /**
     * Balance of the first entry in the last fetch's balance list, reset to 0 when that list is
     * empty. validateInput rejects the request when this is 0 or less, the balance row is visible
     * and BALANCE_VALIDATION is Y.
     */
    private double availableBalance = 0;
    /**
     * JSON array text returned by ESSSelectHolidayHoursActivity under request code 1234. Both text
     * watchers reset it to null on any date, start or duration change, so the hours must be picked
     * again; validateInput refuses a day off while it is null and available hours are enabled, and
     * buildSubmitRequest parses it into the body.
     */
    private String employeeAvailableHoursDetail = null;
    /**
     * ENABLE_EMPLOYEE_AVAILABLE_HRS from the cached uicMap. It stays false when any key on that
     * path is missing, and then onCreate hides the holiday-hours holder.
     */
    private boolean availableHoursEnabled = false;
    /**
     * When true, the date fields and the from-time field open the platform pickers; otherwise the
     * app's DatePickerPopup and time-picker fragments are used.
     */
    boolean nativeCalendarEnabled;
    /**
     * Preference value read in onCreate; showNativeTimePicker compares it to choose between the
     * 12-hour and 24-hour picker.
     */
    String timeFormat;
    String dateFormat;
    /**
     * First-day-of-week value from the cached JSON, handed to the native date picker. It stays 0
     * when the key is absent, and showNativeDatePicker maps that to 1.
     */
    int weekStart;
    /**
     * Both are set from the same BALANCE_DATE extra. refreshFieldsForType copies them into the
     * date fields on every type switch, so the form starts on that date.
     */
    String balanceStartDate;
    String balanceEndDate;
    /**
     * Parses durations written as two-digit hours and minutes followed by a space and h, such as
     * 01:30 h. The 00:00 h comparison in validateInput relies on the same shape.
     */
    private SimpleDateFormat durationFormat = new SimpleDateFormat("HH:mm' h'",
            Locale.US);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ess_add_accrual_request);

        // All setup steps share one try. An exception in any of them is logged, and the steps
        // after it, including initViews, are skipped.
        try {
            ViewUtils.applyTheme(this);
            essApplication = (ESSApplication) getApplicationContext();
            // The calendar choice is kept in its own preferences file named NativeCalender; a
            // missing key selects the app's own date picker.
            SharedPreferences shared = ESSApplication.getInstance().getSharedPreferences(
                    "NativeCalender", 0);
            nativeCalendarEnabled = shared.getBoolean("nativecalenderstatus",
                    false);

            SharedPreferences prefs = ESSApplication.getInstance().getPreferences();
            timeFormat = prefs.getString("timeformat", null);
            dateFormat = prefs.getString("dateFormat", null);

            // get Enable Employee Available Hrs property
            JSONObject uicMap;
            // A missing uicMap, empAvailableHrs or flag key throws JSONException. It is logged and
            // leaves availableHoursEnabled false.
            try {
                uicMap = AppState.jsonCache.getJSONObject("uicMap");
                JSONObject empAvailableHrsObj = uicMap.getJSONObject("empAvailableHrs");
                availableHoursEnabled = empAvailableHrsObj.getBoolean("ENABLE_EMPLOYEE_AVAILABLE_HRS");
            } catch (JSONException e) {
                EssLog.warnException(logTag, e);
            }
            try {
                weekStart = AppState.jsonCache.getInt("weekStart");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            // The extras steer the whole form: FROM_EDIT and IS_EDIT_TIMEOFF pick edit mode and
            // its type, ADD_TYPE the first request type, PAY_CODE and PAY_CODE_DESC the reason,
            // HAS_BALANCE the balance row, and BALANCE_DATE the starting dates. Keys that are
            // absent keep the field defaults.
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                if (extras.containsKey("FROM_EDIT")) {
                    fromEdit = extras.getBoolean("FROM_EDIT");
                    // IS_EDIT_TIMEOFF is only read when FROM_EDIT is present; without it the edit
                    // is treated as a day off.
                    editTimeOff = extras.containsKey("IS_EDIT_TIMEOFF") && extras.getBoolean("IS_EDIT_TIMEOFF") ? true : false;
                }
                if (extras.containsKey("ADD_TYPE")) {
                    requestType = extras.getString("ADD_TYPE");
                }
                if (extras.containsKey("PAY_CODE")) {
                    payCode = extras.getString("PAY_CODE");
                }
                if (extras.containsKey("PAY_CODE_DESC")) {
                    payCodeDesc = extras.getString("PAY_CODE_DESC");
                }
                if (extras.containsKey("HAS_BALANCE")) {
                    hasBalance = extras.getBoolean("HAS_BALANCE");
                }
                // Set available balance date
                if (extras.containsKey("BALANCE_DATE")) {
                    balanceStartDate = extras.getString("BALANCE_DATE");
                    balanceEndDate = extras.getString("BALANCE_DATE");
                }
            }

            // With available hours disabled, the hhHolderRL container is hidden for the rest of
            // the screen's life; nothing later makes it visible again.
            if (!availableHoursEnabled) {
                View holdersRLayout = findViewById(R.id.hhHolderRL);
                holdersRLayout.setVisibility(View.GONE);
            }
            initViews();
        } catch (Exception e) {
            EssLog.infoException(logTag, e);
        }
    }

    /**
     * Binds views, registers listeners and then decides between edit and add mode. Listeners are
     * attached before any text is set, so the date and duration watchers already fire when the
     * edit or type-switch code fills the fields.
     */
    private void initViews() {
        final TextView title = (TextView) findViewById(R.id.tv_add_req_title);

        final Button submitBtn = (Button) findViewById(R.id.btn_save);
        final Button cancelBtn = (Button) findViewById(R.id.btn_cancel);
        Button deleteBtn = (Button) findViewById(R.id.btn_delete);

        // Day off
        reasonSpinner = (Spinner) findViewById(R.id.tv_reason);
        startDateView = (TextView) findViewById(R.id.tv_start_dt);
        endDateView = (TextView) findViewById(R.id.tv_end);
        dueDateView = (TextView) findViewById(R.id.tv_due_dt);
        effectiveDurationView = (TextView) findViewById(R.id.tv_eff_duration);
        holidayHoursView = (TextView) findViewById(R.id.holidayHoursTV);

        // Time off
        timeStartView = (TextView) findViewById(R.id.tv_time_start_dt);
        fromTimeView = (TextView) findViewById(R.id.tv_from);
        durationView = (TextView) findViewById(R.id.tv_duration);
        toTimeView = (TextView) findViewById(R.id.tv_to);
        reasonView = (TextView) findViewById(R.id.tv_reason1);

        //Balances
        balanceView = (TextView) findViewById(R.id.tv_balance);
        balanceMsgView = (TextView) findViewById(R.id.tv_balance_msg);
        conflictsView = (TextView) findViewById(R.id.tv_conflicts);

        // Notes
        notesView = (TextView) findViewById(R.id.et_notes);

        // Layouts
        dayOffSelLayout = (LinearLayout) findViewById(R.id.ll_day_off_sel);
        timeOffSelLayout = (LinearLayout) findViewById(R.id.ll_time_off_sel);

        final LinearLayout dayTypeBtnLayout = (LinearLayout) findViewById(R.id.ll_day_btn);
        dueDateLayout = (LinearLayout) findViewById(R.id.main_rl_due_dt);
        notesLayout = (LinearLayout) findViewById(R.id.ll_notes);

        RadioButton dayOffBtn = (RadioButton) findViewById(R.id.btn_day_off);
        RadioButton timeOffBtn = (RadioButton) findViewById(R.id.btn_time_off);
        LinearLayout startDateLayout = (LinearLayout) findViewById(R.id.ll_start_dt);
        LinearLayout endDateLayout = (LinearLayout) findViewById(R.id.ll_end_dt);

        LinearLayout timeStartDateLayout = (LinearLayout) findViewById(R.id.ll_time_start_dt);

        LinearLayout timeFromLayout = (LinearLayout) findViewById(R.id.ll_from);
        LinearLayout durationLayout = (LinearLayout) findViewById(R.id.ll_duration);

        LinearLayout reasonLayout = (LinearLayout) findViewById(R.id.ll_reason);
        RelativeLayout buttonLayout = (RelativeLayout) findViewById(R.id.rl_btn);
        conflictDetailsLayout = (LinearLayout) findViewById(R.id.ll_conflict_details);
        conflictMsgLayout = (LinearLayout) findViewById(R.id.ll_conflict_msg);
        balanceLayout = (LinearLayout) findViewById(R.id.ll_balance);

        // On API 19 and lower, both radio buttons get the ess_activity_vertical_margin dimension
        // added to their existing left padding; the other padding sides are kept.
        if (Build.VERSION.SDK_INT <= 19) {
            float scale = getResources().getDisplayMetrics().density;
            // extra left padding for the radio buttons on older platforms
            int paddingLeftDp = (int) (getResources().getDimension(R.dimen.ess_activity_vertical_margin));

            int dayOffPaddingLeft = dayOffBtn.getPaddingLeft() + paddingLeftDp;
            dayOffBtn.setPadding(dayOffPaddingLeft, dayOffBtn.getPaddingTop(), dayOffBtn.getPaddingRight(),
                    dayOffBtn.getPaddingBottom());
            int timeOffPaddingLeft = timeOffBtn.getPaddingLeft() + paddingLeftDp;
            timeOffBtn.setPadding(timeOffPaddingLeft, timeOffBtn.getPaddingTop(), timeOffBtn.getPaddingRight(),
                    timeOffBtn.getPaddingBottom());
        }

        //Set click listener for buttons
        dayOffBtn.setOnClickListener(this);
        timeOffBtn.setOnClickListener(this);
        startDateLayout.setOnClickListener(this);
        endDateLayout.setOnClickListener(this);
        dueDateLayout.setOnClickListener(this);
        timeStartDateLayout.setOnClickListener(this);
        timeFromLayout.setOnClickListener(this);
        durationLayout.setOnClickListener(this);
        reasonLayout.setOnClickListener(this);
        notesView.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        deleteBtn.setOnClickListener(this);

        // One watcher class serves several fields. A change to from-time or duration recomputes
        // the end time, and a change to a date field may start a fetch; both kinds also clear the
        // chosen holiday hours.
        fromTimeView.addTextChangedListener(new DurationWatcher());
        durationView.addTextChangedListener(new DurationWatcher());
        startDateView.addTextChangedListener(new DateWatcher());
        endDateView.addTextChangedListener(new DateWatcher());
        timeStartView.addTextChangedListener(new DateWatcher());
        // click listener for available hours view
        findViewById(R.id.holidayHoursTV).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in = new Intent(ESSAddAccrualRequestActivity.this, ESSSelectHolidayHoursActivity.class);
                in.putExtra("startDate", startDateView.getText().toString());
                in.putExtra("endDate", endDateView.getText().toString());
                if (employeeAvailableHoursDetail != null) {
                    in.putExtra("employeeAvailableHoursDetail", employeeAvailableHoursDetail);
                }
                startActivityForResult(in, 1234);
            }
        });

        // Set label value for request type selection
        String typeTO = ConfigParser.getRequestType("TO");
        if (!ViewUtils.isBlank(typeTO)) {
            timeOffBtn.setText(typeTO);
        } else {
            timeOffBtn.setText(getString(R.string.ess_partial_day_off));
        }

        String typeDO = ConfigParser.getRequestType("DO");
        if (!ViewUtils.isBlank(typeDO)) {
            dayOffBtn.setText(typeDO);
        } else {
            dayOffBtn.setText(getString(R.string.ess_day_off));
        }

        // Balance row visibility is fixed here from hasBalance; FetchAccrualTask only changes the
        // texts inside it.
        try {
            if (hasBalance) {
                balanceLayout.setVisibility(View.VISIBLE);
            } else {
                balanceLayout.setVisibility(View.GONE);
            }
            // In edit mode the type cannot change, so the type row and both buttons are hidden.
            // performClick runs onClick first; for a type other than the current one, that sets
            // requestType and clears the fields through refreshFieldsForType. The populate method
            // runs afterwards, so its values are not wiped.
            if (fromEdit) {
                buttonLayout.setVisibility(View.VISIBLE);
                title.setText(getString(R.string.ess_edit_request));
                dayTypeBtnLayout.setVisibility(View.GONE);
                if (!editTimeOff) {
                    dayOffBtn.performClick();
                    dayOffBtn.setVisibility(View.GONE);
                    timeOffBtn.setVisibility(View.GONE);
                    populateDayOffEdit();
                } else {
                    timeOffBtn.performClick();
                    timeOffBtn.setVisibility(View.GONE);
                    dayOffBtn.setVisibility(View.GONE);
                    populateTimeOffEdit();
                }
            } else {
                // The rl_btn layout is only shown in edit mode; add mode shows the type selection
                // row instead.
                buttonLayout.setVisibility(View.GONE);
                dayTypeBtnLayout.setVisibility(View.VISIBLE);

                if (!ViewUtils.isBlank(payCodeDesc)) {
                    reasonView.setText(payCodeDesc);
                }

                // When adding a day off is allowed, it is checked. Otherwise the form is forced to
                // time off. The requestType value, possibly just replaced with T, then decides
                // which buttons stay visible below.
                if (ConfigParser.hasYesFlag("ESSDAYSOFF", "ADD")) {
                    dayOffBtn.setVisibility(View.VISIBLE);
                    dayOffBtn.setChecked(true);
                } else {
                    timeOffBtn.setChecked(true);
                    requestType = "T";
                    holidayHoursView.setVisibility(View.GONE);
                }

                if ("D".equals(requestType)) {
                    holidayHoursView.setVisibility(View.VISIBLE);
                    timeOffBtn.setVisibility(View.GONE);
                    dayOffBtn.setVisibility(View.VISIBLE);
                    dayOffBtn.setChecked(true);
                    refreshFieldsForType();
                } else if ("T".equals(requestType)) {
                    findViewById(R.id.holidayHoursTV).setVisibility(View.GONE);
                    dayOffBtn.setVisibility(View.GONE);
                    timeOffBtn.setVisibility(View.VISIBLE);
                    timeOffBtn.setChecked(true);
                    refreshFieldsForType();
                } else {
                    // Any other request type defaults to Day Off
                    requestType = "D";
                    holidayHoursView.setVisibility(View.VISIBLE);
                    if (ConfigParser.hasYesFlag("ESSTMOFF", "ADD")) {
                        timeOffBtn.setVisibility(View.VISIBLE);
                    } else {
                        timeOffBtn.setVisibility(View.GONE);
                    }
                    dayOffBtn.setVisibility(View.VISIBLE);
                    dayOffBtn.setChecked(true);
                    refreshFieldsForType();
                }
            }

        } catch (Exception e) {
            EssLog.infoException(logTag, e);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Fills the day-off form from AppState.selectedRequest. Date keys are yyyyMMdd integers that are
     * parsed and reshown in the slashed display format.
     */
    private void populateDayOffEdit() {
        LeaveRequest selectedRequest = AppState.selectedRequest;
        try {
            // payCode is replaced by the request's own reason code, so that the fetch and the
            // later submit use it.
            payCode = selectedRequest.getReasonCode();
            reasonView.setText(ConfigParser.getTimeOffReason(selectedRequest.getReasonCode()));

            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
            // String.valueOf turns the integer key into the eight digits the yyyyMMdd parser
            // expects. A ParseException on any of the three dates skips the remaining dates, the
            // fetch and the due-date visibility, but the notes and originalDate below still run.
            Date startDate = sdf.parse(String.valueOf(selectedRequest.getEffDateSkey()));
            // Setting the start and end texts also runs DateWatcher. It clears any chosen holiday
            // hours and can start its own fetch once both dates are filled.
            startDateView.setText(new SimpleDateFormat(AppState.dateFormatSlashed, Locale.getDefault()).format(startDate));

            SimpleDateFormat sdf_end = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
            Date endDate = sdf_end.parse(String.valueOf(selectedRequest.getEndDateSkey()));
            endDateView.setText(new SimpleDateFormat(AppState.dateFormatSlashed, Locale.getDefault()).format(endDate));

            SimpleDateFormat sdf_dueDate = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
            Date dueDate = sdf_dueDate.parse(String.valueOf(selectedRequest.getDueByDateSkey()));
            dueDateView.setText(new SimpleDateFormat(AppState.dateFormatSlashed, Locale.getDefault()).format(dueDate));

            if (!ViewUtils.isBlank(startDateView.getText().toString())
                    && !ViewUtils.isBlank(selectedRequest.getReasonCode())) {
                new FetchAccrualTask().execute();
            }

            if (ConfigParser.hasYesFlag("DOFF_DUE_BY", "EDIT")) {
                dueDateLayout.setVisibility(View.VISIBLE);
            } else {
                dueDateLayout.setVisibility(View.GONE);
            }

        } catch (ParseException e) {
            EssLog.infoException(logTag, e);
        }

        // The stored comment can hold escaped newlines, a backslash followed by n, as plain text.
        // The first replacement collapses a doubled escape into one. The second turns each
        // remaining escape into the platform line separator, and the third does the same for real
        // newline characters.
        if (ConfigParser.hasYesFlag("DOFF_COMMENTS", "READ")) {
            notesLayout.setVisibility(View.VISIBLE);
            String notes = selectedRequest.getEmpComment();
            if (!ViewUtils.isBlank(notes)) {
                String notes_view = notes.replaceAll("\\\\n\\\\n", "\\\\n");
                notes_view = notes_view.replaceAll("\\\\n", System.getProperty("line.separator"));
                notes_view = notes_view.replaceAll("\\n", System.getProperty("line.separator"));

                notesView.setText(notes_view);
            }
        } else {
            notesLayout.setVisibility(View.GONE);
        }

        // Saved after filling, so that SubmitRequestTask can address the stored record by its
        // original start date.
        originalDate = selectedRequest.getEffDateSkey();
    }

    /**
     * Fills the time-off form from AppState.selectedRequest. Start time and duration are minute counts
     * stored as text.
     */
    private void populateTimeOffEdit() {
        LeaveRequest selectedRequest = AppState.selectedRequest;
        // Unlike the day-off variant, a ParseException here still lets the times, notes and
        // original keys below be filled.
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
            Date startDate = sdf.parse(String.valueOf(selectedRequest.getEffDateSkey()));
            timeStartView.setText(new SimpleDateFormat(AppState.dateFormatSlashed, Locale.getDefault()).format(startDate));

            SimpleDateFormat sdf_dueDate = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
            Date dueDate = sdf_dueDate.parse(String.valueOf(selectedRequest.getDueByDateSkey()));
            dueDateView.setText(new SimpleDateFormat(AppState.dateFormatSlashed, Locale.getDefault()).format(dueDate));

            payCode = selectedRequest.getReasonCode();
            reasonView.setText(ConfigParser.getTimeOffReason(selectedRequest.getReasonCode()));

            if (!ViewUtils.isBlank(timeStartView.getText().toString())
                    && !ViewUtils.isBlank(selectedRequest.getReasonCode())) {
                new FetchAccrualTask().execute();
            }
        } catch (ParseException e) {
            EssLog.infoException(logTag, e);
        }

        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR, 0);
        cal.set(Calendar.MINUTE, Integer.parseInt(selectedRequest.getStartTime()));
        // getStartTime is parsed as an integer minute count. Non-numeric text throws
        // NumberFormatException, which is not caught here and reaches the try in initViews.
        String from = TimeUtils.formatMinutesOfDay(Integer.parseInt(selectedRequest.getStartTime()), this);
        fromTimeView.setText(from);

        // Setting the duration text runs DurationWatcher, which computes its own end time and
        // starts a fetch; the end time set just below then replaces the watcher's text.
        String dur = selectedRequest.getDuration();
        durationView.setText(TimeUtils.formatHoursMinutes(Integer.parseInt(dur)));

        // The end minute is start plus duration, pulled back by one day when past 1440. For
        // example, a start of 1380 with 120 minutes gives 1500, which is shown as 60.
        int toMinutes = Integer.parseInt(selectedRequest.getStartTime())
                + Integer.parseInt(dur);
        if (toMinutes > 1440) {
            toMinutes -= 1440;
        }
        String to = TimeUtils.formatMinutesOfDay(toMinutes, this);
        toTimeView.setText(to);

        if (ConfigParser.hasYesFlag("TOFF_COMMENTS", "READ")) {
            notesLayout.setVisibility(View.VISIBLE);

            String notes = selectedRequest.getEmpComment();
            if (!ViewUtils.isBlank(notes)) {
                String notes_view = notes.replaceAll("\\\\n\\\\n", "\\\\n");
                notes_view = notes_view.replaceAll("\\\\n", System.getProperty("line.separator"));
                notes_view = notes_view.replaceAll("\\n", System.getProperty("line.separator"));

                notesView.setText(notes_view);
            }
        } else {
            notesLayout.setVisibility(View.GONE);
        }

        originalDate = selectedRequest.getEffDateSkey();
        // Kept as the original text, because the time-off PUT path inserts it exactly as stored.
        originalStartTime = selectedRequest.getStartTime();

        if (ConfigParser.hasYesFlag("TOFF_DUE_BY", "EDIT")) {
            dueDateLayout.setVisibility(View.VISIBLE);
        } else {
            dueDateLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // All branches share one try, so a failure in any handler, validation included, is
            // logged instead of ending the activity.
            if (v.getId() == R.id.btn_cancel) {
                onBackPressed();
            } else if (v.getId() == R.id.btn_day_off) {
                // Returning early when the type is already selected keeps a repeated tap from
                // clearing the fields through refreshFieldsForType.
                if ("D".equals(requestType)) {
                    return;
                }
                holidayHoursView.setVisibility(View.VISIBLE);
                requestType = "D";
                refreshFieldsForType();
            } else if (v.getId() == R.id.btn_time_off) {
                if ("T".equals(requestType)) {
                    return;
                }
                holidayHoursView.setVisibility(View.GONE);
                requestType = "T";
                refreshFieldsForType();

            } else if (v.getId() == R.id.btn_save) {
                // Only AVP conflicts from the last fetch divert the save to the conflict screen,
                // with both lists passed and IS_SUBMIT_CLICKED true; shift conflicts alone do not
                // stop it. With no completed fetch, accrualData is null and the request goes
                // straight to sending.
                if (validateInput()) {
                    // Check for conflicts
                    if (accrualData != null
                            && !ViewUtils.isEmptyList(accrualData.getAvpConflicts())) {
                        // Show conflict screen
                        Intent i = new Intent(this, ESSRequestConflictActivity.class);
                        i.putExtra("SHIFT_CONFLICT_DATA", accrualData.getShiftConflicts());
                        i.putExtra("AVP_CONFLICT_DATA", accrualData.getAvpConflicts());
                        i.putExtra("IS_SUBMIT_CLICKED", true);
                        i.putExtra("REQUEST_TYPE", requestType);
                        startActivity(i);
                    } else {
                        // A nonzero in-store limit for the current type sends the request through
                        // AddRequestTask's capacity check first; a limit of 0 submits directly.
                        int maxRequestInStore = ConfigParser.getUnitAttrInt("D".equals(requestType) ? "MAX_NO_OF_DAYOFFS_IN_STORE" : "MAX_NO_OF_TIMEOFFS_IN_STORE");
                        if (maxRequestInStore != 0) {
                            new AddRequestTask().execute();
                        } else {
                            new SubmitRequestTask().execute();
                        }
                    }
                }
            } else if (v.getId() == R.id.ll_start_dt) {
                if (nativeCalendarEnabled) {
                    showNativeDatePicker(startDateView);
                } else {
                    showCustomDatePicker(startDateView,
                            true);
                }
            } else if (v.getId() == R.id.ll_end_dt) {
                // Once a start date is chosen, the custom picker also receives it as a third
                // argument; the native picker is opened the same way in both cases.
                String startDate = startDateView.getText().toString();
                if (!ViewUtils.isBlank(startDate)) {
                    if (nativeCalendarEnabled) {
                        showNativeDatePicker(endDateView);
                    } else {
                        showCustomDatePicker(endDateView,
                                false, startDate);
                    }
                } else {
                    if (nativeCalendarEnabled) {
                        showNativeDatePicker(endDateView);
                    } else {
                        showCustomDatePicker(endDateView,
                                false);
                    }
                }
            } else if (v.getId() == R.id.main_rl_due_dt) {
                if (nativeCalendarEnabled) {
                    showNativeDatePicker(dueDateView);
                } else {
                    showCustomDatePicker(dueDateView, false);
                }
            } else if (v.getId() == R.id.ll_time_start_dt) {
                if (nativeCalendarEnabled) {
                    showNativeDatePicker(timeStartView);
                } else {
                    showCustomDatePicker(timeStartView, false);
                }
            } else if (v.getId() == R.id.ll_from) {
                if (nativeCalendarEnabled) {
                    showNativeTimePicker(fromTimeView);
                } else {
                    showTimePickerDialog(fromTimeView);
                }
            } else if (v.getId() == R.id.ll_duration) {
                // Duration always uses the fragment picker, even when the native calendar is
                // enabled.
                showDurationPickerDialog(durationView);
            } else if (v.getId() == R.id.et_notes) {
                openNotesEditor();
            } else if (v.getId() == R.id.btn_delete) {
                // Deletion asks for confirmation first, and only the positive button starts
                // DeleteRequestTask. The isFinishing check avoids showing a dialog on a closing
                // activity.
                if (!isFinishing()) {
                    AlertDialog alertDialog = new AlertDialog.Builder(
                            this).create();
                    alertDialog.setTitle(getString(R.string.ess_delete));
                    alertDialog.setMessage(getString(R.string.ess_request_del_msg));
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                            getString(R.string.ess_yes),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    new DeleteRequestTask().execute();
                                }
                            });
                    alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                            getString(R.string.ess_no),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    alertDialog.show();
                }
            }
        } catch (Exception e) {
            EssLog.infoException(logTag, e);
        }
    }

    /**
     * Resets the fields of the newly selected type and shows only its field group. Setting texts
     * here runs the watchers: with a BALANCE_DATE extra both day-off dates are filled and
     * DateWatcher starts a fetch, while without it the dates are set to null and stay empty. The
     * notes and due-date rows follow the DOFF_ or TOFF_ configuration flags.
     */
    private void refreshFieldsForType() {
        try {
            // The conflict row is hidden until the next fetch response makes it visible again.
            conflictMsgLayout.setVisibility(View.GONE);
            if ("D".equals(requestType)) {
                dayOffSelLayout.setVisibility(View.VISIBLE);
                timeOffSelLayout.setVisibility(View.GONE);

                startDateView.setText(balanceStartDate);
                endDateView.setText(balanceEndDate);
                dueDateView.setText("");
                balanceView.setText("");
                balanceMsgView.setVisibility(View.GONE);
                notesView.setText("");
                effectiveDurationView.setText("");

                if (ConfigParser.hasYesFlag("DOFF_COMMENTS", "READ")) {
                    notesLayout.setVisibility(View.VISIBLE);
                } else {
                    notesLayout.setVisibility(View.GONE);
                }
                if (ConfigParser.hasYesFlag("DOFF_DUE_BY", "EDIT")) {
                    dueDateLayout.setVisibility(View.VISIBLE);
                } else {
                    dueDateLayout.setVisibility(View.GONE);
                }
            } else if ("T".equals(requestType)) {
                dayOffSelLayout.setVisibility(View.GONE);
                timeOffSelLayout.setVisibility(View.VISIBLE);

                timeStartView.setText(balanceStartDate);
                dueDateView.setText("");
                fromTimeView.setText("");
                toTimeView.setText("");
                durationView.setText("");

                balanceView.setText("");
                balanceMsgView.setVisibility(View.GONE);
                notesView.setText("");

                if (ConfigParser.hasYesFlag("TOFF_COMMENTS", "READ")) {
                    notesLayout.setVisibility(View.VISIBLE);
                } else {
                    notesLayout.setVisibility(View.GONE);
                }
                if (ConfigParser.hasYesFlag("TOFF_DUE_BY", "EDIT")) {
                    dueDateLayout.setVisibility(View.VISIBLE);
                } else {
                    dueDateLayout.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            EssLog.infoException(logTag, e);
        }
    }

    /**
     * A USE_24HR_FMT property value of Y picks TimePickerFragment2; any other or missing value
     * picks TimePickerFragment3. Both receive the target view.
     */
    public void showTimePickerDialog(View v) {
        try {
            String use24HourFormat = AppState.properties
                    .getProperty(getString(R.string.USE_24HR_FMT));
            if ("Y".equals(use24HourFormat)) {
                new TimePickerFragment2((TextView) v).show(getSupportFragmentManager(), "Select Time");
            } else {
                new TimePickerFragment3((TextView) v).show(getSupportFragmentManager(), "Select Time");
            }
        } catch (Exception e) {
            EssLog.infoException(logTag, e);
        }
    }

    /**
     * Opens the platform time picker on the current time and writes the chosen time into the given
     * view as text.
     */
    public void showNativeTimePicker(final TextView view) {
        try {
            // Use the current time as the default values for the picker
            final Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);
            // timeFormat comes from preferences and may be null. Then the 12-hour picker in the
            // last branch opens.
            if ("(A/P)".equalsIgnoreCase(timeFormat)) {
                new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker picker, int hourOfDay,
                                          int minute) {

                        int hour;
                        // Converts the 0 to 23 hour to a 12-hour clock. 0 becomes 12 with the am
                        // label, and 12 stays 12 with pm. 13 to 23 lose 12 and get pm, so 15
                        // becomes 3, while 1 to 11 are kept with am.
                        if (hourOfDay == 0) {

                            hour = hourOfDay + 12;

                            amPmLabel = getString(R.string.ess_am);
                        } else if (hourOfDay == 12) {
                            hour = hourOfDay;
                            amPmLabel = getString(R.string.ess_pm);
                        } else if (hourOfDay > 12) {
                            hour = hourOfDay - 12;
                            amPmLabel = getString(R.string.ess_pm);
                        } else {
                            hour = hourOfDay;
                            amPmLabel = getString(R.string.ess_am);
                        }
                        // The label is appended with no space. amPmLabel is a field, so it still
                        // holds the last pick's label after the dialog closes.
                        String time = hour + ":" + minute + (amPmLabel);
                        view.setText(time);
                    }
                }, hour, minute, false).show();

            } else if ("".equalsIgnoreCase(timeFormat)) {
                new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(TimePicker picker, int hourOfDay,
                                          int minute) {
                        String time = hourOfDay + ":" + minute;
                        view.setText(time);
                    }
                }, hour, minute, true).show();

            } else {
                // This branch builds the same 12-hour text as the (A/P) branch and is reached by
                // every other format value.
                new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker picker, int hourOfDay,
                                          int minute) {

                        int hour;
                        if (hourOfDay == 0) {

                            hour = hourOfDay + 12;

                            amPmLabel = getString(R.string.ess_am);
                        } else if (hourOfDay == 12) {
                            hour = hourOfDay;
                            amPmLabel = getString(R.string.ess_pm);
                        } else if (hourOfDay > 12) {
                            hour = hourOfDay - 12;
                            amPmLabel = getString(R.string.ess_pm);
                        } else {
                            hour = hourOfDay;
                            amPmLabel = getString(R.string.ess_am);
                        }
                        String time = hour + ":" + minute + (amPmLabel);
                        view.setText(time);
                    }
                }, hour, minute, false).show();
            }
        } catch (Exception e) {
            EssLog.infoException(logTag, e);
        }

    }

    /**
     * TimePickerFragment is reused for the duration field; whatever text ends up in the view is
     * parsed back by getDurationMinutes.
     */
    public void showDurationPickerDialog(View v) {
        new TimePickerFragment((TextView) v).show(getSupportFragmentManager(), "Select Time");
    }

    public void showCustomDatePicker(View v, boolean isStart) {
        new DatePickerPopup(this, (TextView) v, 2, new DatePickerPopup.OnDateSelectedListener() {

            @Override
            public void onDateSelected(String formattedDate) {
            }
        });
    }

    public void showCustomDatePicker(View v, boolean isStart, String startDate) {
        new DatePickerPopup(this, (TextView) v, 2, new DatePickerPopup.OnDateSelectedListener() {

            @Override
            public void onDateSelected(String formattedDate) {
            }
        });
    }

    /**
     * Opens on today's date and writes the picked date in the order of AppState.dateFormatSlashed,
     * which parses it.
     */
    public void showNativeDatePicker(final TextView view) {
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dpd = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view1, int year,
                                  int monthOfYear, int dayOfMonth) {
                // Picker months are 0-based, hence the +1. A format starting with M gets
                // month/day/year and any other format day/month/year, without zero padding.
                if (AppState.dateFormatSlashed.startsWith("M")) {
                    String date = (monthOfYear + 1) + "/"
                            + dayOfMonth + "/" + year;
                    view.setText(date);
                } else {
                    String date = dayOfMonth + "/"
                            + (monthOfYear + 1) + "/" + year;
                    view.setText(date);
                }
            }
        }, year, month, day);


        // setFirstDayOfWeek exists only from Lollipop on, so older devices keep the picker's
        // default. Values 1 to 7 are passed through unchanged, and any other value, including the
        // 0 left when weekStart was missing, falls back to 1.
        if (weekStart == 1) { //if 1 - sunday
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                dpd.getDatePicker().setFirstDayOfWeek(1);
            }
        } else if (weekStart == 2) { //if 2 - monday
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                dpd.getDatePicker().setFirstDayOfWeek(2);
            }
        } else if (weekStart == 3) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                dpd.getDatePicker().setFirstDayOfWeek(3);
            }
        } else if (weekStart == 4) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                dpd.getDatePicker().setFirstDayOfWeek(4);
            }
        } else if (weekStart == 5) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                dpd.getDatePicker().setFirstDayOfWeek(5);
            }
        } else if (weekStart == 6) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                dpd.getDatePicker().setFirstDayOfWeek(6);
            }
        } else if (weekStart == 7) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                dpd.getDatePicker().setFirstDayOfWeek(7);
            }
        } else {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                dpd.getDatePicker().setFirstDayOfWeek(1);
            }
        }
        dpd.show();
    }

    /**
     * Passes the current notes to ESSAddMyNotes under MY_NOTES with request code 10;
     * onActivityResult writes the edited text back only on RESULT_OK.
     */
    private void openNotesEditor() {
        Intent intent = new Intent(this, ESSAddMyNotes.class);
        intent.putExtra("MY_NOTES", notesView.getText().toString());
        startActivityForResult(intent, 10);
        overridePendingTransition(android.R.anim.slide_in_left,
                android.R.anim.slide_out_right);
    }

    /**
     * Checks the current type's fields in order and shows the first failure in an alert, returning
     * false; true lets the save go on. Dates are compared with today as yyyyMMdd integers, which
     * sort in calendar order.
     */
    private boolean validateInput() {
        if ("D".equals(requestType)) {
            // Position 0 of the reason spinner counts as no reason chosen.
            if (reasonSpinner.getSelectedItemPosition() == 0) {
                showAlert(getString(R.string.ess_day_off_hdr1), getString(R.string.ess_select_reason));
                return false;
            }

            if ("".equals(startDateView.getText().toString())) {
                showAlert(
                        getString(R.string.ess_day_off_hdr1),
                        getString(R.string.ess_select_start_date));
                return false;
            }

            if ("".equals(endDateView.getText().toString())) {
                showAlert(getString(R.string.ess_day_off_hdr1), getString(R.string.ess_select_end_date));
                return false;
            }

            // Display dates are parsed with the slashed format and reformatted to yyyyMMdd. On a
            // ParseException the date stays at the current time and its formatted text stays
            // empty.
            SimpleDateFormat sdf =
                    new SimpleDateFormat(AppState.dateFormatSlashed, Locale.getDefault());
            Date eff_date = new Date();
            String eff_date_formatted = "";
            try {
                eff_date = sdf.parse(startDateView.getText().toString());
                SimpleDateFormat ft =
                        new SimpleDateFormat("yyyyMMdd");
                eff_date_formatted = ft.format(eff_date);
            } catch (ParseException e) {
                EssLog.infoException(logTag, e);
            }
            // validate selected hours, when employeeAvailableHoursEnabled is true
            if (availableHoursEnabled && employeeAvailableHoursDetail == null) {
                showAlert(getString(R.string.ess_error_title), getString(R.string.ess_requested_hrs_gt_0_hh));
                return false;
            }
            Date end_date = new Date();
            String end_date_formatted = "";
            try {
                end_date = sdf.parse(endDateView.getText().toString());
                SimpleDateFormat ft =
                        new SimpleDateFormat("yyyyMMdd");
                end_date_formatted = ft.format(end_date);
            } catch (ParseException e) {
                EssLog.infoException(logTag, e);
            }

            Calendar c = Calendar.getInstance();
            Date today = c.getTime();
            String today_date_formatted = new SimpleDateFormat("yyyyMMdd").format(today);

            // Day-off date checks run in this order: the start must not be before today; then an
            // optional due date must be on or before the start and not before today; then the end
            // must not be before today or before the start.
            if (Integer.parseInt(today_date_formatted) >
                    Integer.parseInt(eff_date_formatted)) {
                showAlert(getString(R.string.ess_day_off_hdr1), getString(R.string.ess_start_date_gt_curr_date));
                return false;
            } else if (dueDateLayout.getVisibility() == View.VISIBLE && !ViewUtils.isBlank(dueDateView.getText().toString())) {
                Date due_date = new Date();
                String due_date_formatted = "";
                try {
                    due_date = sdf.parse(dueDateView.getText().toString());
                    SimpleDateFormat ft =
                            new SimpleDateFormat("yyyyMMdd");
                    due_date_formatted = ft.format(due_date);
                } catch (ParseException e) {
                    EssLog.infoException(logTag, e);
                }

                // Both dates come from the same date-only format, so a due date on the same day as
                // the start passes this check.
                if (due_date.after(eff_date)) {
                    showAlert(
                            getString(R.string.ess_day_off_hdr1),
                            getString(R.string.ess_due_date_after_eff_date));
                    return false;
                } else if (Integer.parseInt(today_date_formatted) >
                        Integer.parseInt(due_date_formatted)) {
                    showAlert(
                            getString(R.string.ess_day_off_hdr1),
                            getString(R.string.ess_curr_date_dayoff_validation));
                    return false;
                }
            }

            if (Integer.parseInt(today_date_formatted) >
                    Integer.parseInt(end_date_formatted)) {
                showAlert(getString(R.string.ess_day_off_hdr1), getString(R.string.ess_end_date_gt_curr_date));
                return false;
            } else if (eff_date.after(end_date)) {
                showAlert(getString(R.string.ess_day_off_hdr1), getString(R.string.ess_end_date_before_st_date));
                return false;
            }

            // check for balance conditions
            try {
                if (AppState.jsonCache.getJSONObject("productFeatures").has("BALANCE_VALIDATION") &&
                        AppState.jsonCache.getJSONObject("productFeatures").getString("BALANCE_VALIDATION").equals("Y")) {
                    // If hasBalance is false dont check balance
                    if (balanceLayout.getVisibility() == View.VISIBLE && availableBalance <= 0) {
                        showAlert(getString(R.string.ess_day_off_hdr1),
                                getString(R.string.ess_not_balance_msg));
                        return false;
                    }
                }
            } catch (Exception e) {
                EssLog.infoException(logTag, e);
                return false;
            }
        } else if ("T".equals(requestType)) {
            // Time off checks the reason, start date, from time and a nonzero duration. 00:00 h is
            // the text durationFormat produces for zero minutes.
            if (reasonSpinner.getSelectedItemPosition() == 0) {
                showAlert(getString(R.string.ess_time_off_hdr),
                        getString(R.string.ess_select_reason));
                return false;
            }
            if ("".equals(timeStartView.getText().toString())) {
                showAlert(getString(R.string.ess_time_off_hdr),
                        getString(R.string.ess_select_start_date));
                return false;
            }
            if ("".equals(fromTimeView.getText().toString())) {
                showAlert(getString(R.string.ess_time_off_hdr),
                        getString(R.string.ess_select_from_time));
                return false;
            }

            if (ViewUtils.isBlank(durationView.getText().toString())) {
                showAlert(getString(R.string.ess_time_off_hdr),
                        getString(R.string.ess_select_dur));
                return false;
            }

            if (!ViewUtils.isBlank(durationView.getText().toString()) && durationView.getText().toString().equals("00:00 h")) {
                showAlert(getString(R.string.ess_time_off_hdr),
                        getString(R.string.ess_dur_zero));
                return false;
            }

            SimpleDateFormat sdf =
                    new SimpleDateFormat(AppState.dateFormatSlashed, Locale.getDefault());
            Date eff_date = new Date();
            String eff_date_formatted = "";
            try {
                eff_date = sdf.parse(timeStartView.getText().toString());
                SimpleDateFormat ft =
                        new SimpleDateFormat("yyyyMMdd");
                eff_date_formatted = ft.format(eff_date);
            } catch (ParseException e) {
                EssLog.infoException(logTag, e);
            }

            Calendar c = Calendar.getInstance();
            Date today = c.getTime();
            String today_date_formatted = new SimpleDateFormat("yyyyMMdd").format(today);

            // For time off the due date is checked before the start date, so when both are wrong
            // the due-date message appears first.
            if (dueDateLayout.getVisibility() == View.VISIBLE && !ViewUtils.isBlank(dueDateView.getText().toString())) {
                Date due_date = new Date();
                String due_date_formatted = "";
                try {
                    due_date = sdf.parse(dueDateView.getText().toString());
                    SimpleDateFormat ft =
                            new SimpleDateFormat("yyyyMMdd");
                    due_date_formatted = ft.format(due_date);
                } catch (ParseException e) {
                    EssLog.infoException(logTag, e);
                }

                if (due_date.after(eff_date)) {
                    showAlert(
                            getString(R.string.ess_time_off_hdr),
                            getString(R.string.ess_due_date_after_st_date));
                    return false;
                } else if (Integer.parseInt(today_date_formatted) >
                        Integer.parseInt(due_date_formatted)) {
                    showAlert(
                            getString(R.string.ess_time_off_hdr),
                            getString(R.string.ess_curr_date_timeoff_validation));
                    return false;
                }
            }

            if (Integer.parseInt(today_date_formatted) >
                    Integer.parseInt(eff_date_formatted)) {
                showAlert(getString(R.string.ess_time_off_hdr), getString(R.string.ess_start_date_gt_curr_date));
                return false;
            }

            // check for balance conditions
            try {
                if (AppState.jsonCache.getJSONObject("productFeatures").has("BALANCE_VALIDATION") &&
                        AppState.jsonCache.getJSONObject("productFeatures").getString("BALANCE_VALIDATION").equals("Y")) {
                    // If hasBalance is false dont check balance
                    if (balanceLayout.getVisibility() == View.VISIBLE && availableBalance <= 0) {
                        showAlert(getString(R.string.ess_time_off_hdr),
                                getString(R.string.ess_not_balance_msg));
                        return false;
                    }
                }
            } catch (Exception e) {
                EssLog.infoException(logTag, e);
                return false;
            }

        }
        return true;
    }

    /**
     * Builds the accrual-fetch body from the form. A day off sends the DO category, the date
     * range, fetchDuration true and -1 times. Time off sends TO, the same date as start and end,
     * and its time window in minutes. Any exception is printed and the partly built object is
     * returned, so fields after the failure point are absent.
     */
    private JSONObject buildFetchRequest() {
        JSONObject requestJSON = new JSONObject();
        try {

            // The homeUnitId from the cached associate details is sent as unitId; if it is
            // missing, nothing after this point is added.
            String unitId = AppState.jsonCache.getJSONObject("associateBasicDetailsBO").getString("homeUnitId");

            if ("D".equals(requestType)) {
                Date startDate = new SimpleDateFormat(AppState.dateFormatSlashed, Locale.getDefault()).parse(startDateView.getText().toString());
                String effDate = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(startDate);

                Date endDate = new SimpleDateFormat(AppState.dateFormatSlashed, Locale.getDefault()).parse(endDateView.getText().toString());
                String to = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(endDate);

                // DayOff
                JSONArray typesArray = new JSONArray();
                typesArray.put("DO");

                requestJSON.put("requestTypeCategories", typesArray);
                requestJSON.put("effDate", effDate);
                requestJSON.put("endDate", to);

                requestJSON.put("fetchDuration", true);
                requestJSON.put("startTime", -1);
                requestJSON.put("endTime", -1);

            } else {
                Date startDate = new SimpleDateFormat(AppState.dateFormatSlashed, Locale.getDefault()).parse(timeStartView.getText().toString());
                String effDate = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(startDate);
                String endDate = effDate;

                // TimeOff
                JSONArray typesArray = new JSONArray();
                typesArray.put("TO");

                requestJSON.put("requestTypeCategories", typesArray);
                requestJSON.put("effDate", effDate);
                requestJSON.put("endDate", endDate);

                requestJSON.put("fetchDuration", false);
                int startTime = getStartMinutes();
                int duration = getDurationMinutes();
                requestJSON.put("startTime", startTime);
                // endTime is start plus duration without the midnight wrap used for the on-screen
                // end time, so 1380 with 120 minutes sends 1500.
                requestJSON.put("endTime", startTime + duration);
            }
            requestJSON.put("fetchAllReasonCodes", false);
            requestJSON.put("fetchAllBalances", false);
            requestJSON.put("fetchReasonCdBalance", true);
            // fetchConflicts is set only when a reason code is present; otherwise the key is left
            // out entirely.
            if (!ViewUtils.isBlank(payCode)) {
                requestJSON.put("fetchConflicts", true);
            }
            requestJSON.put("reasonCd", payCode);
            requestJSON.put("unitId", unitId);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return requestJSON;
    }

    /**
     * Builds the add or edit body with status R and availCd equal to the current type, with dates
     * reformatted from display form to yyyyMMdd. Exceptions inside are logged and the object built
     * so far is returned.
     */
    private JSONObject buildSubmitRequest() throws JSONException {
        JSONObject regObj = new JSONObject();
        try {
            regObj.put("reqStatusCd", "R");
            regObj.put("availCd", requestType);
            if ("D".equals(requestType)) {
                String effDate = TimeUtils.reformatDate(startDateView.getText().toString(), AppState.dateFormatSlashed, "yyyyMMdd", this);
                String endDate = TimeUtils.reformatDate(endDateView.getText().toString(), AppState.dateFormatSlashed, "yyyyMMdd", this);

                regObj.put("effDateSkey", effDate);
                regObj.put("endDateSkey", endDate);
                regObj.put("reasonCd", payCode);
                // A day off covers whole days and is sent with start and end time 0.
                regObj.put("startTime", 0);
                regObj.put("endTime", 0);

                // selected holiday hours
                if (availableHoursEnabled && employeeAvailableHoursDetail != null) {
                    try {
                        JSONArray empHoursList = new JSONArray(employeeAvailableHoursDetail);
                        regObj.put("employeeAvailableHoursDetail", empHoursList);
                    } catch (JSONException e) {
                        EssLog.warnException(logTag, e);
                    }
                }
                // Due by date
                String dueByDate = dueDateView.getText().toString();
                if (!ViewUtils.isBlank(dueByDate)) {
                    String dueDate = TimeUtils.reformatDate(dueByDate, AppState.dateFormatSlashed, "yyyyMMdd", this);
                    regObj.put("dueByDateSkey", dueDate);
                } else {
                    String dueDate = TimeUtils.reformatDate(startDateView.getText().toString(), AppState.dateFormatSlashed, "yyyyMMdd", this);
                    regObj.put("dueByDateSkey", dueDate);
                }

                // Notes are sent only when the DOFF_COMMENTS READ flag is on; otherwise an empty
                // comment is sent, whatever the notes view holds.
                if (ConfigParser.hasYesFlag("DOFF_COMMENTS", "READ")) {
                    regObj.put("empComment", notesView.getText().toString());
                } else {
                    regObj.put("empComment", "");
                }
            } else if ("T".equals(requestType)) {
                String effDate = TimeUtils.reformatDate(timeStartView.getText().toString(), AppState.dateFormatSlashed, "yyyyMMdd", this);

                regObj.put("effDateSkey", effDate);
                // Time off stays within one day, so effDateSkey and endDateSkey are equal, and
                // endTime is start plus duration in minutes.
                regObj.put("endDateSkey", effDate);
                regObj.put("reasonCd", payCode);
                int startTime = getStartMinutes();
                int duration = getDurationMinutes();
                regObj.put("startTime", startTime);
                regObj.put("endTime", startTime + duration);

                // Due by date
                String dueByDate = dueDateView.getText().toString();
                if (!ViewUtils.isBlank(dueByDate)) {
                    String dueDate = TimeUtils.reformatDate(dueByDate, AppState.dateFormatSlashed, "yyyyMMdd", this);
                    regObj.put("dueByDateSkey", dueDate);
                } else {
                    String dueDate = TimeUtils.reformatDate(timeStartView.getText().toString(), AppState.dateFormatSlashed, "yyyyMMdd", this);
                    regObj.put("dueByDateSkey", dueDate);
                }

                if (ConfigParser.hasYesFlag("TOFF_COMMENTS", "READ")) {
                    regObj.put("empComment", notesView.getText().toString());
                } else {
                    regObj.put("empComment", "");
                }
            }
        } catch (Exception e) {
            EssLog.infoException(logTag, e);
        }
        return regObj;
    }

    /**
     * Shows a one-button alert; pressing OK sets result code 1 and finishes. It is used after
     * edits, deletes and a failed capacity check.
     */
    public void showAlertAndClose(String title, String message) {
        try {
            if (!isFinishing()) {
                AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setTitle(title);
                alertDialog.setMessage(message);
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ess_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        setResult(1);
                        finish();

                    }
                });
                alertDialog.show();
            }
        } catch (Exception e) {
            EssLog.infoException(logTag, e);
        }
    }

    /**
     * After a successful add, returns RESULT_OK with REQUEST_DATE, the current type's start date
     * in display form, so the caller can refresh that date.
     */
    private void showAlertAndReturn(String title, String message) {
        try {
            if (!isFinishing()) {
                AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setTitle(title);
                alertDialog.setMessage(message);

                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ess_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent();
                        // Set the request date for status update
                        if ("D".equals(requestType)) {
                            intent.putExtra("REQUEST_DATE", startDateView.getText().toString());
                        } else {
                            intent.putExtra("REQUEST_DATE", timeStartView.getText().toString());
                        }
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
                alertDialog.show();
            }

        } catch (Exception e) {
            EssLog.infoException(logTag, e);
        }
    }

    /**
     * Parses the duration text into minutes. Text with a colon uses durationFormat, as in 01:30 h;
     * other text uses a bare-hours pattern such as 02h. TimeUtils.minutesOfDay turns the parsed
     * time into the count, and a parse failure gives 0.
     */
    private int getDurationMinutes() {
        long durationMinutes = 0;
        try {
            if (durationView.getText().toString().contains(":")) {
                Date duration = durationFormat.parse(durationView.getText().toString());
                durationMinutes = TimeUtils.minutesOfDay(duration);
            } else {
                durationMinutes = TimeUtils.minutesOfDay(new SimpleDateFormat("HH'h'", Locale.US).parse(
                        durationView.getText().toString()));
            }
        } catch (ParseException e) {
            EssLog.infoException(logTag, e);
        }
        return (int) durationMinutes;
    }

    /**
     * Parses the from-time text with the pattern that matches the 24-hour property. In 12-hour
     * mode the am/pm symbols are replaced with lowercase am and pm, so those strings parse
     * whatever the locale. Any exception gives 0, which the fetch and submit bodies then send as
     * the start.
     */
    private int getStartMinutes() {
        SimpleDateFormat from;
        String use24HourFormat = AppState.properties.getProperty(
                getString(R.string.USE_24HR_FMT));
        if ("Y".equals(use24HourFormat)) {
            from = new SimpleDateFormat("KK:mm", Locale.getDefault());
        } else {
            from = new SimpleDateFormat("hh:mm a", Locale.getDefault());
            DateFormatSymbols symbols = new DateFormatSymbols(
                    Locale.getDefault());
            String[] amPmStrings = {"am", "pm"};
            symbols.setAmPmStrings(amPmStrings);
            from.setDateFormatSymbols(symbols);
        }
        int minutes = 0;
        try {
            minutes = TimeUtils.minutesOfDay(from.parse(fromTimeView.getText().toString()));
        } catch (Exception e) {
            EssLog.infoException(logTag, e);
        }
        return minutes;
    }

    /**
     * Fills the conflict row from the two lists. With both empty it shows the no-conflict text,
     * icon and black colour and disables clicks. Otherwise a combined message is used when both
     * lists have entries, and a shift-only or AVP-only message when one does; each has a singular
     * form for exactly 1. For example, 2 shift and 1 AVP conflict give the combined plural message
     * with 3.
     */
    private void updateConflicts(final ArrayList<RangeRecord> shiftConflicts, final ArrayList<TextPair> avpConflicts) {
        if (ViewUtils.isEmptyList(shiftConflicts) && ViewUtils.isEmptyList(avpConflicts)) {
            conflictsView
                    .setText(getString(R.string.ess_no_conflict_msg));
            conflictsView.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ess_no_conflict, 0, 0, 0);
            conflictsView.setTextColor(getResources().getColor(R.color.black));
            conflictsView.setClickable(false);
        } else {
            conflictDetailsLayout.setVisibility(View.VISIBLE);

            String conflictsMsg = "";
            int conflictsCount = 0;
            if (!ViewUtils.isEmptyList(shiftConflicts) &&
                    !ViewUtils.isEmptyList(avpConflicts)) {
                conflictsCount = shiftConflicts.size() + avpConflicts.size();
                // Conflicts found
                if (conflictsCount == 1) {
                    MessageFormat conflictMessage = new MessageFormat(
                            getResources().getString(
                                    R.string.ess_conflict_count_msg),
                            Locale.getDefault());
                    conflictsMsg = conflictMessage
                            .format(new Object[]{conflictsCount});
                } else {
                    MessageFormat conflictMessage = new MessageFormat(
                            getResources().getString(
                                    R.string.ess_conflicts_count_msg),
                            Locale.getDefault());
                    conflictsMsg = conflictMessage
                            .format(new Object[]{conflictsCount});
                }
            } else if (!ViewUtils.isEmptyList(shiftConflicts)) {
                conflictsCount = shiftConflicts.size();
                if (conflictsCount == 1) {
                    MessageFormat conflictMessage = new MessageFormat(getResources().getString(R.string.ess_schedule_conflict_count_msg), Locale.getDefault());
                    conflictsMsg = conflictMessage.format(new Object[]{conflictsCount});
                } else {
                    MessageFormat conflictMessage = new MessageFormat(getResources().getString(R.string.ess_schedule_conflicts_count_msg), Locale.getDefault());
                    conflictsMsg = conflictMessage.format(new Object[]{conflictsCount});
                }
            } else if (!ViewUtils.isEmptyList(avpConflicts)) {
                conflictsCount = avpConflicts.size();
                if (conflictsCount == 1) {
                    MessageFormat conflictMessage = new MessageFormat(getResources().getString(R.string.ess_avp_conflict_count_msg), Locale.getDefault());
                    conflictsMsg = conflictMessage.format(new Object[]{conflictsCount});
                } else {
                    MessageFormat conflictMessage = new MessageFormat(getResources().getString(R.string.ess_avp_conflicts_count_msg), Locale.getDefault());
                    conflictsMsg = conflictMessage.format(new Object[]{conflictsCount});
                }
            }
            if (conflictsCount > 0) {
                conflictsView.setText(conflictsMsg);
                conflictsView.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.ess_conflict_alert,
                        0,
                        R.drawable.ess_cal_arrow_right1,
                        0);
                conflictsView.setTextColor(getResources().getColor(R.color.ess_dark_blue));
                // Tapping opens the conflict screen for viewing only, with IS_SUBMIT_CLICKED false
                // and the same two lists.
                conflictsView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Intent i = new Intent(ESSAddAccrualRequestActivity.this, ESSRequestConflictActivity.class);
                        i.putExtra("SHIFT_CONFLICT_DATA", shiftConflicts);
                        i.putExtra("AVP_CONFLICT_DATA", avpConflicts);
                        i.putExtra("IS_SUBMIT_CLICKED", false);
                        i.putExtra("REQUEST_TYPE", requestType);
                        startActivity(i);
                    }
                });
                conflictsView.setClickable(true);
            } else {
                conflictsView
                        .setText(getString(R.string.ess_no_conflict_msg));
                conflictsView.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.ess_no_conflict, 0, 0, 0);
                conflictsView.setTextColor(getResources().getColor(R.color.black));
                conflictsView.setClickable(false);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10) {
            // Notes editor result
            if (resultCode == RESULT_OK) {
                Bundle extras = data.getExtras();
                String notes = extras != null && extras.containsKey("MY_NOTES") ? extras.getString("MY_NOTES") : "";
                notesView.setText(notes);
            }
        } else if (requestCode == 1234 && resultCode == 1234) {
            // Holiday hours selection result
            Bundle extras = data.getExtras();
            if (extras != null && extras.containsKey("employeeAvailableHoursDetail")) {
                employeeAvailableHoursDetail = extras.getString("employeeAvailableHoursDetail");
            }
        }
    }

    /**
     * Asks the server whether adding this request would exceed the store limit before submitting.
     * The request date and start minute are read from the views in onPreExecute on the UI thread,
     * then placed with status R into the max_associates_on_leave_exceeded resource path.
     */
    private class AddRequestTask extends AsyncTask<Void, Void, LabeledResponse> {
        String requestDate = "";
        /**
         * Stays 0 for a day off, and that 0 is what goes into the path as the start minute.
         */
        int startMinutes = 0;

        @Override
        protected void onPreExecute() {
            try {
                if (!isFinishing()) {
                    essApplication.showProgressDialog(ESSAddAccrualRequestActivity.this);
                    if ("D".equals(requestType)) {
                        requestDate = TimeUtils.reformatDate(startDateView.getText().toString(),
                                AppState.dateFormatSlashed, "yyyyMMdd", ESSAddAccrualRequestActivity.this);
                    } else {
                        requestDate = TimeUtils.reformatDate(timeStartView.getText().toString(),
                                AppState.dateFormatSlashed, "yyyyMMdd", ESSAddAccrualRequestActivity.this);
                        startMinutes = getStartMinutes();
                    }
                }
            } catch (Exception e) {
                EssLog.infoException(logTag, e);
            }
        }

        @Override
        protected LabeledResponse doInBackground(Void... arg0) {
            try {
                if (!isFinishing()) {
                    JSONObject regObj = buildSubmitRequest();
                    ArrayList<String> args = new ArrayList<String>();
                    args.add(requestDate);
                    args.add(String.valueOf(startMinutes));
                    args.add("R");
                    String resourceUrl = ResourceUtils.formatString(ESSAddAccrualRequestActivity.this,
                            R.string.max_associates_on_leave_exceeded, args);
                    String response = RwsHttpClient.send(resourceUrl, regObj.toString(),
                            getString(R.string.POST),
                            getString(R.string.json),
                            ESSAddAccrualRequestActivity.this,
                            false);
                    // NC from the client produces an empty LabeledResponse, which onPostExecute
                    // handles like any other reply without status 1.
                    if ("NC".equals(response)) {
                        return new LabeledResponse();
                    }
                    FieldFactorySelector ffs = new FieldFactorySelector();
                    return (LabeledResponse) ffs.createField(response,
                            17,
                            "JSON",
                            ESSAddAccrualRequestActivity.this);
                }
            } catch (JSONException ex) {
                EssLog.warnException(logTag, ex);
            }
            return null;
        }

        @Override
        protected void onPostExecute(LabeledResponse result) {
            // Once the activity is finishing the result is dropped. Otherwise hideProgress runs
            // first, so every result path starts after it.
            if (!isFinishing()) {
                essApplication.hideProgress();
            } else {
                return;
            }
            try {
                if (result != null) {
                    // Status 1 means the limit is not reached, and the request is submitted at
                    // once. Any other status with a message asks the user: OK submits anyway,
                    // while Cancel keeps the form open. With neither, or with no result, the
                    // screen closes with an error.
                    if ("1".equals(result.getStatusCode())) {
                        //Submit request
                        new SubmitRequestTask().execute();
                    } else if (!ViewUtils.isBlank(result.getMessage())) {
                        if (!isFinishing()) {
                            AlertDialog alertDialog = new AlertDialog.Builder(
                                    ESSAddAccrualRequestActivity.this).create();
                            alertDialog.setTitle(getString(R.string.ess_add_request));
                            alertDialog.setMessage(result.getMessage());
                            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                                    getString(R.string.ess_ok),
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            new SubmitRequestTask().execute();
                                        }
                                    });
                            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                                    getString(R.string.ess_cancel),
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            alertDialog.show();
                        }
                    } else {
                        showAlertAndClose(getString(R.string.ess_error_title),
                                getString(R.string.ess_req_add_unable));
                    }
                } else {
                    showAlertAndClose(getString(R.string.ess_error_title),
                            getString(R.string.ess_req_add_unable));
                }
            } catch (Exception e) {
                EssLog.infoException(logTag, e);
            }
        }
    }

    /**
     * Sends the request itself. A new request is POSTed to the day-off or time-off resource; an
     * edit is PUT to that resource plus the original keys and status R.
     */
    private class SubmitRequestTask extends AsyncTask<Void, Void, ResponseStatus> {
        @Override
        protected void onPreExecute() {
            if (!isFinishing()) {
                essApplication.showProgressDialog(ESSAddAccrualRequestActivity.this);
            }
        }

        @Override
        protected ResponseStatus doInBackground(Void... arg0) {
            try {
                if (!isFinishing()) {
                    JSONObject requestBody = buildSubmitRequest();
                    // Starts as NC, so a type other than D or T sends nothing and ends as an empty
                    // ResponseStatus.
                    String response = "NC";
                    if (fromEdit) {
                        if ("D".equals(requestType)) {
                            // Edits are addressed by the date key loaded from the selected request, not the
                            // date now on screen. The server record is found by where it was, and
                            // the new dates travel in the body.
                            String resourceUrl = getString(R.string.day_off_req) + "/" + originalDate + "/R";
                            response = RwsHttpClient.send(resourceUrl, requestBody.toString(),
                                    getString(R.string.PUT),
                                    getString(R.string.json),
                                    ESSAddAccrualRequestActivity.this,
                                    false);
                        } else if ("T".equals(requestType)) {
                            // Time-off records are keyed by date and start time, so both original
                            // values go into the path.
                            String resourceUrl = getString(R.string.time_off_req) + "/" + originalDate + "/" + originalStartTime + "/R";
                            response = RwsHttpClient.send(resourceUrl, requestBody.toString(),
                                    getString(R.string.PUT),
                                    getString(R.string.json),
                                    ESSAddAccrualRequestActivity.this,
                                    false);
                        }
                    } else {
                        if ("D".equals(requestType)) {
                            String resourceUrl = getString(R.string.day_off_req);
                            response = RwsHttpClient.send(resourceUrl, requestBody.toString(),
                                    getString(R.string.POST),
                                    getString(R.string.json),
                                    ESSAddAccrualRequestActivity.this,
                                    false);
                        } else if ("T".equals(requestType)) {
                            String resourceUrl = getString(R.string.time_off_req);
                            response = RwsHttpClient.send(resourceUrl, requestBody.toString(),
                                    getString(R.string.POST),
                                    getString(R.string.json),
                                    ESSAddAccrualRequestActivity.this,
                                    false);
                        }
                    }
                    if ("NC".equals(response)) {
                        return new ResponseStatus();
                    }
                    FieldFactorySelector ffs = new FieldFactorySelector();
                    return (ResponseStatus) ffs.createField(response,
                            5,
                            "JSON",
                            ESSAddAccrualRequestActivity.this);
                }
            } catch (JSONException ex) {
                EssLog.warnException(logTag, ex);
            }
            return null;
        }

        @Override
        protected void onPostExecute(ResponseStatus result) {
            if (!isFinishing()) {
                essApplication.hideProgress();
            } else {
                return;
            }
            // Success needs isSuccess. With a message containing Successful, or code 1, the screen
            // closes or returns with that message; other messages are shown as errors and the form
            // stays open. With no message, code 1 uses the built-in success text. Every other
            // outcome keeps the screen open with an edit or add error.
            if (result != null && result.isSuccess()) {
                if (!ViewUtils.isBlank(result.getMessage())) {
                    if (result.getMessage().contains("Successful") || result.getCode() == 1) {
                        if (fromEdit) {
                            showAlertAndClose(getString(R.string.ess_submit_request),
                                    result.getMessage());
                        } else {
                            showAlertAndReturn(getString(R.string.ess_submit_request),
                                    result.getMessage());
                        }
                    } else {
                        showAlert(getString(R.string.ess_error_title),
                                result.getMessage());
                    }
                } else if (result.getCode() == 1) {
                    if (fromEdit) {
                        showAlertAndClose(getString(R.string.ess_submit_request),
                                getString(R.string.ess_req_edit_suc));
                    } else {
                        showAlertAndReturn(getString(R.string.ess_submit_request),
                                getString(R.string.ess_req_add_suc));
                    }
                } else {
                    if (fromEdit) {
                        showAlert(getString(R.string.ess_error_title),
                                getString(R.string.ess_req_edit_unable));
                    } else {
                        showAlert(getString(R.string.ess_error_title),
                                getString(R.string.ess_req_add_unable));
                    }
                }
            } else {
                if (fromEdit) {
                    showAlert(getString(R.string.ess_error_title),
                            getString(R.string.ess_req_edit_unable));
                } else {
                    showAlert(getString(R.string.ess_error_title),
                            getString(R.string.ess_req_add_unable));
                }
            }
        }
    }

    /**
     * Deletes the request loaded in AppState.selectedRequest after the user confirms.
     */
    private class DeleteRequestTask extends AsyncTask<Void, Void, JSONObject> {
        @Override
        protected void onPreExecute() {
            if (!isFinishing()) {
                essApplication.showProgressDialog(ESSAddAccrualRequestActivity.this);
            }
        }

        @Override
        protected JSONObject doInBackground(Void... arg0) {
            String response;
            try {
                if (!isFinishing()) {
                    // Deletion follows the selected request's availability code, not the on-screen
                    // type. Day off is keyed by date and status, time off also by start time.
                    if ("D".equals(AppState.selectedRequest.getAvailCd())) {
                        String requestPath = "/" + AppState.selectedRequest.getEffDateSkey() +
                                "/" + AppState.selectedRequest.getReqStatusCd();
                        response = RwsHttpClient.send("controller/ess/dayoff",
                                requestPath,
                                getString(R.string.ESS_DELETE),
                                getString(R.string.json),
                                ESSAddAccrualRequestActivity.this,
                                false);
                    } else {
                        String requestPath = "/" + AppState.selectedRequest.getEffDateSkey() +
                                "/" + AppState.selectedRequest.getStartTime() +
                                "/" + AppState.selectedRequest.getReqStatusCd();
                        response = RwsHttpClient.send("controller/ess/timeoff",
                                requestPath,
                                getString(R.string.ESS_DELETE),
                                getString(R.string.json),
                                ESSAddAccrualRequestActivity.this,
                                false);
                    }
                    // NC gives null, which onPostExecute reports as unable to delete. Any other
                    // text must parse as JSON, or the JSONException is logged and null is
                    // returned.
                    if ("NC".equals(response)) {
                        return null;
                    }
                    return new JSONObject(response);
                }
            } catch (JSONException ex) {
                EssLog.infoException(logTag, ex);
            }
            return null;
        }


        @Override
        protected void onPostExecute(JSONObject result) {
            if (!isFinishing()) {
                essApplication.hideProgress();
            } else {
                return;
            }
            try {
                // result.get throws JSONException when statusCode is missing; that is caught and
                // logged without any alert. Status 1 closes the screen with result code 1, and
                // other statuses keep it open, in both cases preferring the server message over
                // built-in text.
                if (result != null && result.get("statusCode") != null) {
                    String statusMsg = result.getString("message");
                    if ("1".equals(result.getString("statusCode"))) {
                        if (!ViewUtils.isBlank(statusMsg)) {
                            showAlertAndClose(getString(R.string.ess_del_request), statusMsg);
                        } else {
                            showAlertAndClose(getString(R.string.ess_del_request), getString(R.string.ess_req_delete_suc));
                        }
                    } else {
                        if (!ViewUtils.isBlank(statusMsg)) {
                            showAlert(getString(R.string.ess_del_request), statusMsg);
                        } else {
                            showAlert(getString(R.string.ess_del_request), getString(R.string.ess_req_del_unable));
                        }
                    }
                } else {
                    showAlert(getString(R.string.ess_del_request), getString(R.string.ess_req_del_unable));
                }
            } catch (JSONException e) {
                EssLog.warnException(logTag, e);
            }
        }
    }

    /**
     * Fetches effective duration, reason-code balance and conflicts for the current form. It is
     * started from the edit populate methods and from both text watchers, so several fetches can
     * run for one change and the last to finish sets the screen.
     */
    private class FetchAccrualTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            if (!isFinishing()) {
                essApplication.showProgressDialog(ESSAddAccrualRequestActivity.this);
            }
        }

        @Override
        protected String doInBackground(Void... arg0) {
            // Stays empty when the activity is finishing or sending throws. onPostExecute then
            // only hides progress and leaves the screen as it was.
            String response = "";
            try {
                if (!isFinishing()) {
                    JSONObject requestJSON = buildFetchRequest();
                    String resourceUrl = getString(R.string.fetch_accrual_data);
                    response = RwsHttpClient.send(resourceUrl, requestJSON.toString(),
                            getString(R.string.POST),
                            getString(R.string.json),
                            ESSAddAccrualRequestActivity.this,
                            false);
                }
            } catch (Exception ex) {
                EssLog.infoException(logTag, ex);
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            if (!isFinishing()) {
                essApplication.hideProgress();
            } else {
                return;
            }

            try {
                if (!ViewUtils.isBlank(result)) {
                    FieldFactorySelector ffs = new FieldFactorySelector();
                    accrualData = (BalanceResponse) ffs.createField(result, 41, "JSON", ESSAddAccrualRequestActivity.this);
                    if (accrualData != null) {
                        // Effective duration is shown only for a positive day count, with the
                        // singular text for exactly 1; otherwise the earlier text stays.
                        if (accrualData.getDurationDays() > 0) {
                            if (accrualData.getDurationDays() == 1) {
                                effectiveDurationView.setText(accrualData.getDurationDays() + " " + getString(R.string.ess_day));
                            } else {
                                effectiveDurationView.setText(accrualData.getDurationDays() + " " + getString(R.string.ess_days));
                            }

                        }
                        if (accrualData.getBalances() != null
                                && accrualData.getBalances().size() > 0) {
                            // Only the first balance entry is used, and its value becomes
                            // availableBalance for the save check.
                            LocationFix balanceData = accrualData.getBalances().get(0);
                            String balanceDate = null;
                            if ("D".equals(requestType)) {
                                balanceDate = startDateView.getText().toString();
                            } else {
                                balanceDate = timeStartView.getText().toString();
                            }

                            // Set available balance
                            availableBalance = balanceData.getBalance();

                            if (!ViewUtils.isBlank(balanceData.getUnit())) {
                                balanceMsgView.setText(getString(R.string.ess_as_of) + " " + balanceDate);
                                // A whole number is shown without decimals, so 8.0 becomes 8.
                                // Otherwise, with a unit, TimeUtils.roundTo with 2 formats the
                                // value; without a unit the raw double is shown, such as 7.25.
                                if (balanceData.getBalance() % 1 == 0) { //checking decimal part is zero then showing values without decimal (rounding off)
                                    balanceView.setText(String.valueOf(Math.round(balanceData.getBalance())) + " " + balanceData.getUnit());
                                    balanceMsgView.setVisibility(View.VISIBLE);
                                } else {
                                    balanceView.setText(TimeUtils
                                            .roundTo(balanceData.getBalance(), 2) + " " + balanceData.getUnit());
                                    balanceMsgView.setVisibility(View.VISIBLE);
                                }
                            } else {
                                balanceMsgView.setText(getString(R.string.ess_as_of) + " " + balanceDate);
                                if (balanceData.getBalance() % 1 == 0) { //checking decimal part is zero then showing values without decimal (rounding off)
                                    balanceView.setText(String.valueOf(Math.round(balanceData.getBalance())));
                                    balanceMsgView.setVisibility(View.VISIBLE);
                                } else {
                                    balanceView.setText(String.valueOf(balanceData.getBalance()));
                                    balanceMsgView.setVisibility(View.VISIBLE);
                                }
                            }

                        } else {
                            // Reset available balance
                            balanceView.setText("");
                            balanceMsgView.setVisibility(View.GONE);
                            availableBalance = 0;
                        }
                        // The conflict row is rebuilt on every parsed response and made visible; a
                        // null parse result hides it and clears the balance texts instead.
                        conflictDetailsLayout.removeAllViews();
                        conflictMsgLayout.setVisibility(View.VISIBLE);
                        if (ViewUtils.isEmptyList(accrualData.getShiftConflicts()) &&
                                ViewUtils.isEmptyList(accrualData.getAvpConflicts())) {
                            conflictsView.setText(getString(R.string.ess_no_conflict_msg));
                            conflictsView.setCompoundDrawablesWithIntrinsicBounds(
                                    R.drawable.ess_no_conflict, 0, 0, 0);
                            conflictsView.setTextColor(getResources().getColor(R.color.black));
                            conflictsView.setClickable(false);
                        } else {
                            updateConflicts(accrualData.getShiftConflicts(), accrualData.getAvpConflicts());
                        }
                    } else {
                        // Reset available balance and conflicts
                        conflictDetailsLayout.removeAllViews();
                        conflictMsgLayout.setVisibility(View.GONE);
                        balanceView.setText("");
                        balanceMsgView.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                EssLog.infoException(logTag, e);
            }
        }
    }

    /**
     * Watches from-time and duration. Each change clears the holiday-hours choice. When both
     * fields are filled it shows the end time, wrapped past midnight like populateTimeOffEdit, and
     * starts a fetch if a start date is set.
     */
    private class DurationWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            try {
                employeeAvailableHoursDetail = null;
                String from = fromTimeView.getText().toString();
                String duration = durationView.getText().toString();
                if (!ViewUtils.isBlank(from) && !ViewUtils.isBlank(duration)) {
                    int startMin = getStartMinutes();
                    int durationMin = getDurationMinutes();
                    int toMin = startMin + durationMin;
                    if (toMin > 1440) {
                        toMin = toMin - 1440;
                    }

                    try {
                        String to = TimeUtils.formatMinutes(toMin, ESSAddAccrualRequestActivity.this);
                        toTimeView.setText(to);
                        if (!ViewUtils.isBlank(timeStartView.getText().toString())) {
                            new FetchAccrualTask().execute();
                        }
                    } catch (Exception e) {
                        EssLog.infoException(logTag, e);
                    }
                }
            } catch (Exception e) {
                EssLog.infoException(logTag, e);
            }
        }
    }

    /**
     * Attached to the start, end and time-off start date views. For a day off with both dates set,
     * it moves the end date up to the start when the start is later and then fetches. For time off
     * it fetches only when date, from time and duration are all filled.
     */
    private class DateWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) {
            try {
                employeeAvailableHoursDetail = null;
                String startDate = startDateView.getText().toString();
                String endDate = endDateView.getText().toString();
                try {
                    String date = timeStartView.getText().toString();
                    if (requestType.equals("D")) {
                        if (!ViewUtils.isBlank(startDate) && !ViewUtils.isBlank(endDate)) {

                            SimpleDateFormat sdf = new SimpleDateFormat(AppState.dateFormatSlashed,
                                    Locale.getDefault());
                            Date toDate = sdf.parse(startDate);
                            Date fromDate = sdf.parse(endDate);
                            // set end date
                            if (toDate.after(fromDate)) {
                                endDateView.setText(startDate);
                            }
                            new FetchAccrualTask().execute();
                        }
                    } else {
                        if (!ViewUtils.isBlank(date) &&
                                !ViewUtils.isBlank(fromTimeView.getText().toString()) && !ViewUtils.isBlank(durationView.getText().toString())) {
                            new FetchAccrualTask().execute();
                        }
                    }
                } catch (Exception e) {
                    EssLog.infoException(logTag, e);
                }
            } catch (Exception e) {
                EssLog.infoException(logTag, e);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

    }
}
