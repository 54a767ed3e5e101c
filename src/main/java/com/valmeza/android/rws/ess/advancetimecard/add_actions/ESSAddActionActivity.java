/*
 * Collects the fields of a new timecard entry, shows only the rows that fit the action type and
 * posts the entry to the server. onCreate reads the action label and start date, builds the
 * transaction type map from the cached JSON and hides unused rows. Clicks open pickers, and
 * onActivityResult stores each result as a code plus display text. save checks the required fields
 * for the action, builds either a notes body or a TimecardData with punches or a special pay, and
 * hands it to SaveTask, which posts it off the main thread.
 */
package com.valmeza.android.rws.ess.advancetimecard.add_actions;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.Gson;
import com.valmeza.android.common.JsonMaps;
import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.advancetimecard.AdvanceTimecardFragment;
import com.valmeza.android.rws.ess.advancetimecard.AdvanceTimecardRegistry;
import com.valmeza.android.rws.ess.advancetimecard.model.ActivityCode;
import com.valmeza.android.rws.ess.advancetimecard.model.ActualPunch;
import com.valmeza.android.rws.ess.advancetimecard.model.PayCode;
import com.valmeza.android.rws.ess.advancetimecard.model.ResponseStatus;
import com.valmeza.android.rws.ess.advancetimecard.model.SaveResult;
import com.valmeza.android.rws.ess.advancetimecard.model.SpecialPay;
import com.valmeza.android.rws.ess.advancetimecard.model.StatusFlag;
import com.valmeza.android.rws.ess.advancetimecard.model.TimecardData;
import com.valmeza.android.rws.ess.advancetimecard.model.Unit;
import com.valmeza.android.rws.ess.core.BaseActivity;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.helpers.TimeUtils;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.util.AppState;
import com.valmeza.android.rws.ess.util.ResourceUtils;
import com.valmeza.android.rws.ess.util.RwsHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Adds an entry to the week's timecard: a punch (add punch, add lunch), a shift (start and end
 * punch), a special pay or a note. ActionsDialogFragment starts it with the action's label as
 * "actionType" and the selected day, or the week's first day, (yyyyMMdd) as "weekStartDate": the
 * date the entry starts on. It is posted to the week that holds its date. Codes are picked in
 * ESSTimeCardActionsCommonListActivity, which answers with result code 9999 and the picked
 * "code - description" text as SELECTED_ITEM.
 */
public class ESSAddActionActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "$" + ESSAddActionActivity.class.getSimpleName() + "$";
    /**
     * Request code shared by every list pick; the ACTION_CODE extra of the result, not the request
     * code, tells which field the result belongs to.
     */
    private static final int PICK = 1;
    /**
     * Punch types written for the start and end punch of a shift.
     */
    private static final int SHIFT_START = 1;
    private static final int SHIFT_END = 2;

    /** The locations found by the last location search of the pick list. */
    public static List<Unit> locationUnits = new ArrayList<>();

    /**
     * Empty by default, so the label comparisons in onCreate and save never meet null.
     */
    private String actionType = "";
    private String weekStartDate;
    /**
     * Date the entry is posted for. It starts as now, is replaced by the weekStartDate extra when
     * that parses, and changes with the date picker.
     */
    private Calendar date = Calendar.getInstance();
    /**
     * Each holds {hour, minute} from the time picker and stays null until picked; save requires
     * startTime, and endTime as well for a shift.
     */
    private int[] startTime, endTime;
    private Map<Integer, String> transactionTypes;
    /**
     * Stays 0 until a type is chosen, and save rejects 0 for a single punch.
     */
    private int transactionType;
    private String activityCode, reasonCode, locationId, payCode;
    private TextView dateView, timeView, endTimeView, typeView, activityView, reasonView, locationView, payCodeView;
    private EditText amountInput, notesInput;

    /** The request body of the timecard data: its punches, special pays and last update time. */
    public static JSONObject toJson(TimecardData data) throws JSONException {
        // Gson writes the JSON keys from TimecardData's fields and by default leaves out null
        // fields, so a punch save carries no special pays and a special pay save carries no
        // punches.
        return new JSONObject(new Gson().toJson(data));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ess_add_action);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            actionType = extras.getString("actionType", "");
            weekStartDate = extras.getString("weekStartDate");
        }
        // A missing or unparsable date keeps the current day; the error is only logged.
        try {
            if (!ViewUtils.isBlank(weekStartDate))
                date.setTime(new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).parse(weekStartDate));
        } catch (Exception e) {
            EssLog.infoException(TAG, e);
        }
        // Maps type numbers to labels; onClick lists them as "number - label" lines for the type
        // pick.
        transactionTypes = JsonMaps.getTransactionTypeMap(AppState.jsonCache.toString(), this);

        ((TextView) findViewById(R.id.tv_title)).setText(actionType);
        dateView = (TextView) findViewById(R.id.tv_date);
        timeView = (TextView) findViewById(R.id.tv_time);
        endTimeView = (TextView) findViewById(R.id.tv_end_time);
        typeView = (TextView) findViewById(R.id.tv_transaction_type);
        activityView = (TextView) findViewById(R.id.tv_activity);
        reasonView = (TextView) findViewById(R.id.tv_reason);
        locationView = (TextView) findViewById(R.id.tv_location);
        payCodeView = (TextView) findViewById(R.id.tv_pay_code);
        amountInput = (EditText) findViewById(R.id.et_amount);
        notesInput = (EditText) findViewById(R.id.et_notes);
        // One handler serves both buttons and every picker field, telling them apart by view id in
        // onClick.
        for (View v : new View[]{findViewById(R.id.btn_back), findViewById(R.id.btn_save), dateView, timeView,
                endTimeView, typeView, activityView, reasonView, locationView, payCodeView})
            v.setOnClickListener(this);

        // Action types are told apart by comparing the label with localized strings, so the extra
        // has to carry the same resource text.
        boolean shift = actionType.equals(getString(R.string.ess_add_shift));
        boolean specialPay = actionType.equals(getString(R.string.ess_add_special_pay));
        boolean notes = actionType.equals(getString(R.string.ess_add_notes));
        // Any label other than special pay or notes counts as a punch action, shift included.
        boolean punch = !specialPay && !notes;
        show(R.id.ll_time, punch);
        show(R.id.ll_end_time, shift);
        // A shift has no type row, because its two punch types are fixed.
        show(R.id.ll_transaction_type, punch && !shift);
        show(R.id.ll_activity, punch);
        // Reason and location apply to punches and special pays alike; notes carry only text.
        show(R.id.ll_reason, !notes);
        show(R.id.ll_location, !notes);
        show(R.id.ll_pay_code, specialPay);
        show(R.id.ll_amount, specialPay);
        show(R.id.ll_notes, notes);
        if (shift)
            transactionType = SHIFT_START;
        showDate();
    }

    private void show(int id, boolean visible) {
        findViewById(id).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void showDate() {
        dateView.setText(new SimpleDateFormat(AppState.dateFormatSlashed, Locale.getDefault()).format(date.getTime()));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            finish();
        } else if (id == R.id.btn_save) {
            hideKeyboard();
            save();
        } else if (id == R.id.tv_date) {
            pickDate();
        } else if (id == R.id.tv_time || id == R.id.tv_end_time) {
            pickTime((TextView) v);
        } else if (id == R.id.tv_transaction_type) {
            // The same number comes back as ACTION_CODE and is matched in onActivityResult to
            // store the choice in this field.
            pick(15, typeView, entries(transactionTypes));
        } else if (id == R.id.tv_activity) {
            ArrayList<String> items = new ArrayList<>();
            // Each line is "code - description"; onActivityResult takes the text before the first
            // " - " as the code.
            for (ActivityCode code : AdvanceTimecardRegistry.getActivityCodes())
                items.add(code.getActivityCode() + " - " + code.getDescription());
            pick(11, activityView, items);
        } else if (id == R.id.tv_reason) {
            ArrayList<String> items = new ArrayList<>();
            try {
                // Reason codes are the keys of this cached map; when the map is missing, the error
                // is logged and the list opens with whatever was collected, possibly nothing.
                JSONObject reasons = AppState.jsonCache.getJSONObject("punchReasonCodeDescriptionMap");
                for (Iterator<String> keys = reasons.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    items.add(key + " - " + reasons.getString(key));
                }
            } catch (JSONException e) {
                EssLog.infoException(TAG, e);
            }
            pick(12, reasonView, items);
        } else if (id == R.id.tv_location) {
            pick(14, locationView, new ArrayList<String>());
        } else if (id == R.id.tv_pay_code) {
            // Pay codes go as StatusFlag objects, each disabled and labelled "code - description",
            // under the same ITEM_LIST key that the other picks fill with strings.
            ArrayList<StatusFlag> flags = new ArrayList<>();
            for (PayCode code : AdvanceTimecardRegistry.payCodes.values()) {
                StatusFlag flag = new StatusFlag();
                flag.setEnabled(false);
                flag.setLabel(code.getPayCode() + " - " + code.getDescription());
                flags.add(flag);
            }
            Intent intent = listIntent(16, payCodeView);
            intent.putExtra("ITEM_LIST", flags);
            startActivityForResult(intent, PICK);
        }
    }

    private ArrayList<String> entries(Map<Integer, String> map) {
        ArrayList<String> items = new ArrayList<>();
        for (Map.Entry<Integer, String> e : map.entrySet())
            items.add(e.getKey() + " - " + e.getValue());
        return items;
    }

    private Intent listIntent(int actionCode, TextView field) {
        Intent intent = new Intent(this, ESSTimeCardActionsCommonListActivity.class);
        intent.putExtra("ACTION_CODE", actionCode);
        intent.putExtra("ACTION_TYPE", actionType);
        // The field's current text goes along, so an earlier choice is passed to the list screen.
        intent.putExtra("SELECTED_ITEM", field.getText().toString());
        return intent;
    }

    private void pick(int actionCode, TextView field, ArrayList<String> items) {
        Intent intent = listIntent(actionCode, field);
        intent.putStringArrayListExtra("ITEM_LIST", items);
        startActivityForResult(intent, PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores cancelled picks and every result code but 9999, the only one that carries a
        // selection.
        if (requestCode != PICK || resultCode != 9999 || data == null)
            return;
        String item = data.getStringExtra("SELECTED_ITEM");
        // The limit of 2 keeps a description that contains " - " in one piece: "10 - Meal - paid"
        // gives the code "10".
        String code = item == null ? null : item.split(" - ", 2)[0];
        switch (data.getIntExtra("ACTION_CODE", 0)) {
            case 11: activityCode = code; activityView.setText(item); break;
            case 12: reasonCode = code; reasonView.setText(item); break;
            case 14: locationId = code; locationView.setText(item); break;
            // Only this field parses its code to an int; a null item or a non-numeric code throws
            // NumberFormatException here.
            case 15: transactionType = Integer.parseInt(code); typeView.setText(item); break;
            case 16: payCode = code; payCodeView.setText(item); break;
            default: break;
        }
    }

    private void pickDate() {
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // Only year, month and day change; punch later overwrites hour and minute anyway.
                date.set(year, month, day);
                showDate();
            }
        }, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void pickTime(final TextView field) {
        // Always opens at 09:00 in 24-hour mode; the chosen time goes to startTime or endTime
        // depending on which field was tapped.
        new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hour, int minute) {
                int[] time = {hour, minute};
                if (field == timeView) startTime = time; else endTime = time;
                field.setText(String.format(Locale.getDefault(), "%02d:%02d", hour, minute));
            }
        }, 9, 0, true).show();
    }

    private int dateKey() {
        // Date as a yyyyMMdd integer: day 5 of month 3 ends in 0305 after the four year digits.
        return Integer.parseInt(new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(date.getTime()));
    }

    /**
     * Builds one punch on the current date at the given time with seconds zeroed. actualTime is a
     * yyyyMMddHHmmss number, so 08:30 gives a value ending in 083000. The location, reason and
     * activity picked so far go on the punch, null where nothing was chosen.
     */
    private ActualPunch punch(int type, int[] time) {
        Calendar c = (Calendar) date.clone();
        c.set(Calendar.HOUR_OF_DAY, time[0]);
        c.set(Calendar.MINUTE, time[1]);
        c.set(Calendar.SECOND, 0);
        ActualPunch actual = new ActualPunch();
        actual.setPunchType(type);
        // Reads the field date, not the clone, which gives the same day because only the clone's
        // time differs.
        actual.setPunchDate(dateKey());
        actual.setActualTime(Long.parseLong(new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(c.getTime())));
        actual.setUnitId(locationId);
        actual.setReasonCode(reasonCode);
        actual.setActivityCode(activityCode);
        return actual;
    }

    private void save() {
        String title = getString(R.string.ess_timecard);
        try {
            // Notes skip TimecardData: the body holds only the text, and the end point is built
            // from the person id, the date key and "D".
            if (actionType.equals(getString(R.string.ess_add_notes))) {
                if (ViewUtils.isBlank(notesInput.getText().toString())) {
                    showAlert(title, getString(R.string.ess_notes_err_msg));
                    return;
                }
                ArrayList<String> values = new ArrayList<>();
                // Throws JSONException when the cached details lack personId, which the outer
                // catch turns into the generic failure alert.
                values.add(AppState.jsonCache.getJSONObject("associateBasicDetailsBO").getString("personId"));
                values.add(String.valueOf(dateKey()));
                values.add("D");
                JSONObject body = new JSONObject();
                body.put("notes", notesInput.getText().toString());
                new SaveTask(ResourceUtils.formatString(this, R.string.timecard_add_notes, values)).execute(body.toString());
                return;
            }
            TimecardData data = new TimecardData();
            // Sends the last update time of the loaded timecard along with the change.
            data.setLastUpdateTimeLoaded(AdvanceTimecardFragment.timecardData.getLastUpdateTime());
            if (actionType.equals(getString(R.string.ess_add_special_pay))) {
                if (ViewUtils.isBlank(payCode) || ViewUtils.isBlank(amountInput.getText().toString())) {
                    showAlert(title, getString(R.string.ess_select_valid_reason));
                    return;
                }
                SpecialPay pay = new SpecialPay();
                pay.setSegmentDate(dateKey());
                pay.setPayCode(payCode);
                // Double.valueOf throws on text that is not a number, which ends in the catch
                // below with the generic failure alert.
                pay.setAmount(Double.valueOf(amountInput.getText().toString()));
                pay.setReasonCode(reasonCode);
                pay.setUnitId(locationId);
                List<SpecialPay> pays = new ArrayList<>();
                pays.add(pay);
                data.setSpecialPays(pays);
            } else {
                if (startTime == null) {
                    showAlert(title, getString(R.string.ess_select_valid_start_time));
                    return;
                }
                List<ActualPunch> actuals = new ArrayList<>();
                if (actionType.equals(getString(R.string.ess_add_shift))) {
                    if (endTime == null) {
                        showAlert(title, getString(R.string.ess_select_valid_start_time));
                        return;
                    }
                    actuals.add(punch(SHIFT_START, startTime));
                    // Compares minutes since midnight; an end before the start means the shift
                    // ends on the next day. A start at 22:00 is 1320 and an end at 06:00 is 360,
                    // so the end punch takes the next day; equal times stay on the same day.
                    boolean overnight = endTime[0] * 60 + endTime[1] < startTime[0] * 60 + startTime[1];
                    // The day is added before the end punch is built and taken back after it, so
                    // date, and the week computed from it below, stay on the start day.
                    if (overnight) date.add(Calendar.DAY_OF_MONTH, 1);
                    actuals.add(punch(SHIFT_END, endTime));
                    if (overnight) date.add(Calendar.DAY_OF_MONTH, -1);
                } else {
                    if (transactionType == 0) {
                        showAlert(title, getString(R.string.ess_select_activity));
                        return;
                    }
                    actuals.add(punch(transactionType, startTime));
                }
                data.setActuals(actuals);
            }
            // The week comes from the entry's date, not from the weekStartDate extra, so a date
            // picked in another week posts to that week.
            String startOfWeek = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(TimeUtils.startOfWeek(date.getTime()));
            String endPoint = getString(R.string.timecard_add_punch) + "/" + AdvanceTimecardRegistry.getAssociateDetails().getUserNumber() + "/" + startOfWeek;
            new SaveTask(endPoint).execute(toJson(data).toString());
        } catch (Exception e) {
            // Any exception while building the request, such as a missing cache key or a malformed
            // amount, shows the generic alert and keeps the screen open with its fields.
            EssLog.infoException(TAG, e);
            showAlert(title, getString(R.string.ess_action_unable));
        }
    }

    /** Posts the body to the end point; a status code "1" reloads the timecard and closes the screen. */
    private class SaveTask extends AsyncTask<String, Void, String> {
        private final String endPoint;

        SaveTask(String endPoint) {
            this.endPoint = endPoint;
        }

        @Override
        protected String doInBackground(String... body) {
            // body[0] is the one string execute was given, posted as JSON from the background
            // thread.
            return RwsHttpClient.send(endPoint, body[0], getString(R.string.POST), getString(R.string.json), ESSAddActionActivity.this, false);
        }

        @Override
        protected void onPostExecute(String response) {
            // The screen may have closed while the request ran; then the result is dropped and no
            // alert is shown.
            if (isFinishing())
                return;
            try {
                ResponseStatus status = ResourceUtils.parseResponse(ESSAddActionActivity.this, response);
                // Success posts a SaveResult on the EventBus and closes the screen; any other
                // status shows the server's message and keeps the entered fields.
                if ("1".equals(status.getStatusCode())) {
                    EventBus.getDefault().post(new SaveResult(true, status.getMessage(), false));
                    finish();
                } else {
                    showAlert(getString(R.string.ess_timecard), status.getMessage());
                }
            } catch (Exception e) {
                // An unparsable response ends in the same generic alert as a failed save.
                EssLog.infoException(TAG, e);
                showAlert(getString(R.string.ess_timecard), getString(R.string.ess_action_unable));
            }
        }
    }
}
