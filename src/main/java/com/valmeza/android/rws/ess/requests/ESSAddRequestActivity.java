/*
 * Drives a screen for creating, editing or deleting a leave request, either a whole day off ("D")
 * or a partial-day time off ("T"). Setup reads the cached config and the intent extras, wires the
 * click and text watchers, then either loads the shared AppState.selectedRequest into the form or
 * fetches reason data and resets the form to today. Changes to dates, times or the reason start
 * FetchAccrualTask, whose response fills the balance, duration and conflict rows that the save
 * path reads later. Saving validates the form, can detour through the conflict screen or a
 * leave-limit check, then posts or puts the request.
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
import android.widget.TextView;
import android.widget.TimePicker;

import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.core.BaseActivity;
import com.valmeza.android.rws.ess.core.ESSApplication;
import com.valmeza.android.rws.ess.helpers.ConfigParser;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.helpers.TimeUtils;
import com.valmeza.android.rws.ess.model.BalanceResponse;
import com.valmeza.android.rws.ess.model.DateRangeInfo;
import com.valmeza.android.rws.ess.model.Identity;
import com.valmeza.android.rws.ess.model.IdentityMapResponse;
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
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All clicks on the form go through onClick, which branches on the view id. The requestType,
 * effDateSkey and fromMinutes fields carry state from loading through to the submit task, and the
 * hours JSON carries it between the holiday-hours screen and the submit body.
 */
public class ESSAddRequestActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "$" + ESSAddRequestActivity.class.getSimpleName() + "$";
	private TextView titleView;
	private TextView reasonView;
	private TextView startDateView;
	private TextView endDateView;
	private TextView dueDateView;
	private TextView effDurationView;
	private TextView timeStartView;
	private TextView fromView;
	private TextView durationView;
	private TextView toView;
	private TextView balanceView;
	private TextView balanceMsgView;
	private TextView conflictsView;
	private TextView notesView;
	
	private Button saveButton;
	
	private RadioButton dayOffRadio;
	private RadioButton timeOffRadio;
	
	private LinearLayout dayOffSelectorLayout;
	private LinearLayout timeOffSelectorLayout;
	private LinearLayout dayButtonsLayout;
	private LinearLayout buttonLayout;
	private LinearLayout conflictDetailsLayout;
	private LinearLayout conflictMsgLayout;
	private LinearLayout balanceLayout;
	private LinearLayout notesLayout;
	private LinearLayout dueRowLayout;
	
	/**
	 * Same object as AppState.selectedRequest, taken in initViews. The load methods,
	 * openReasonPicker and both reason tasks read it. DeleteRequestTask reads
	 * AppState.selectedRequest directly instead.
	 */
	private LeaveRequest request;

	/**
	 * Set only from the FROM_EDIT extra. It makes SubmitRequestTask use PUT with a path built from
	 * the stored request, and it picks which result dialog closes the screen.
	 */
	private boolean fromEdit = false;
	/**
	 * Chooses, within edit mode, between loadTimeOffData and loadEditData and the matching
	 * requestType.
	 */
	private boolean editingTimeOff = false;
	/**
	 * Date as a yyyyMMdd integer. 0 means nothing has been loaded, and buildSubmitRequest then
	 * fills it from the form the first time it runs.
	 */
	private int effDateSkey = 0;
	/**
	 * Start of a time-off request as minutes after midnight, held as text. It stays "0" for
	 * day-off requests, and it is written into both the time-off PUT path and the leave-limit
	 * path.
	 */
	private String fromMinutes = "0";

	/**
	 * Either "D" (day off) or "T" (time off). Every branch in this class compares against these
	 * exact strings, so any other value skips both the reset and the validation branches.
	 */
	private String requestType = "D";
	/**
	 * Last balance read from FetchAccrualTask. It is only updated when the first balance entry has
	 * a balance type, so an older value can remain after a later response without one.
	 */
	private double balance = 0;
	/**
	 * Comes from the loaded request or from the reason picker result. When it is blank,
	 * buildAccrualRequest turns off the reason balance and conflict lookups.
	 */
	private String reasonCode = "";
	private String reasonDesc = "";
	/**
	 * Comment text loaded from the stored request. It is sent unchanged when the matching comments
	 * flag does not make the on-screen notes the source.
	 */
	private String empComment = "";

	private SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm' h'", Locale.US);

	private ESSApplication app;

	/**
	 * Read from uicMap.empAvailableHrs in the JSON cache. When it is on, day-off saves need the
	 * holiday hours JSON, and that JSON is added to the submit body.
	 */
	private boolean balanceValidationEnabled = false;

	/**
	 * Most recent parsed accrual response. The save click checks its AVP conflicts before
	 * submitting, so its value depends on when the last fetch finished.
	 */
	private BalanceResponse balanceResponse;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ess_add_request);
		try {
			ViewUtils.applyTheme(this);
			app = (ESSApplication) getApplicationContext();
			ESSApplication app = ESSApplication.getInstance();
			// This preference chooses between the platform date and time dialogs and the app's own
			// DatePickerPopup and picker fragments for every date and From field.
			useNativeCalendar = app.getSharedPreferences("NativeCalender", 0).getBoolean("nativecalenderstatus", false);
			SharedPreferences prefs = ESSApplication.getInstance().getPreferences();
			// Values read here only affect pickTimeOfDay. A missing key leaves them null, which
			// pickTimeOfDay treats as the default 12-hour mode.
			timeFormat = prefs.getString("timeformat", null);
			dateFormat = prefs.getString("dateFormat", null);

			try {
				// Any missing key in this chain throws JSONException. The exception is only
				// logged, so balance validation stays off.
				balanceValidationEnabled = AppState.jsonCache.getJSONObject("uicMap").getJSONObject("empAvailableHrs")
						.getBoolean("ENABLE_EMPLOYEE_AVAILABLE_HRS");
			} catch (JSONException e) {
				EssLog.warnException(TAG, e);
			}

			// get the first day of week from json cache
			try {
			  // When the key is missing, weekStart stays 0, and showDatePicker falls back to
			  // Sunday as the first day.
			  weekStart = AppState.jsonCache.getInt("weekStart");
			} catch (JSONException ex) {
			  EssLog.infoException(TAG, ex);
			}

			Bundle extras = getIntent().getExtras();

			// Without FROM_EDIT the screen starts as a new request with requestType "D".
			// updateFormMode can still switch it to "T" when day off is disabled.
			if (extras != null) {
				if (extras.containsKey("FROM_EDIT")) {
					fromEdit = extras.getBoolean("FROM_EDIT");
					if (extras.containsKey("IS_EDIT_TIMEOFF")) {
						editingTimeOff = extras.getBoolean("IS_EDIT_TIMEOFF");
					} else {
						editingTimeOff = false;
					}

					// In time-off edits the holiday hours link is always hidden. In day-off edits
					// it is hidden only when balance validation is off. New requests leave it as
					// the layout defines it.
					if (editingTimeOff) {
						requestType = "T";
						findViewById(R.id.holidayHoursTV).setVisibility(View.GONE);
					} else {
						requestType = "D";
						if (!balanceValidationEnabled) {
							findViewById(R.id.holidayHoursTV).setVisibility(View.GONE);
						}
					}
				}
			}
			// Any exception above is caught by the outer handler and only logged, so initViews is
			// skipped and the form stays unwired if setup fails early.
			initViews();
		} catch (Exception ex) {
			EssLog.infoException(TAG, ex);
		}
	}

	private void initViews() {
		try {
			titleView = (TextView) findViewById(R.id.tv_add_req_title);
			
			saveButton = (Button) findViewById(R.id.btn_save);
			Button cancelButton = (Button) findViewById(R.id.btn_cancel);
			Button delButton = (Button) findViewById(R.id.btn_delete);
			
			reasonView = (TextView) findViewById(R.id.tv_reason);
			
			startDateView = (TextView) findViewById(R.id.tv_start_dt);
			endDateView = (TextView) findViewById(R.id.tv_end);
			dueDateView = (TextView) findViewById(R.id.tv_due_dt);
			effDurationView = (TextView) findViewById(R.id.tv_eff_duration);

			timeStartView = (TextView) findViewById(R.id.tv_time_start_dt);
			fromView = (TextView) findViewById(R.id.tv_from);
			durationView = (TextView) findViewById(R.id.tv_duration);
			toView = (TextView) findViewById(R.id.tv_to);
			
			balanceView = (TextView) findViewById(R.id.tv_balance);
			balanceMsgView = (TextView) findViewById(R.id.tv_balance_msg);
			conflictsView = (TextView) findViewById(R.id.tv_conflicts);

			notesView = (TextView) findViewById(R.id.et_notes);

			dayOffSelectorLayout = (LinearLayout) findViewById(R.id.ll_day_off_sel);
			timeOffSelectorLayout = (LinearLayout) findViewById(R.id.ll_time_off_sel);
			
			dayButtonsLayout = (LinearLayout) findViewById(R.id.ll_day_btn);
			dueRowLayout = (LinearLayout) findViewById(R.id.main_rl_due_dt);

			dayOffRadio = (RadioButton) findViewById(R.id.btn_day_off);
			timeOffRadio = (RadioButton) findViewById(R.id.btn_time_off);
			
			LinearLayout startDateLayout = (LinearLayout) findViewById(R.id.ll_start_dt);
			LinearLayout endDateLayout = (LinearLayout) findViewById(R.id.ll_end_dt);
			LinearLayout timeStartDateLayout = (LinearLayout) findViewById(R.id.ll_time_start_dt);
			LinearLayout fromLayout = (LinearLayout) findViewById(R.id.ll_from);
			LinearLayout durationLayout = (LinearLayout) findViewById(R.id.ll_duration);
			
			buttonLayout = (LinearLayout) findViewById(R.id.rl_btn);
			conflictDetailsLayout = (LinearLayout) findViewById(R.id.ll_conflict_details);
			conflictMsgLayout = (LinearLayout) findViewById(R.id.ll_conflict_msg);
			balanceLayout = (LinearLayout) findViewById(R.id.ll_balance);
			notesLayout = (LinearLayout) findViewById(R.id.ll_notes);

			// API level 19 and below get extra left padding on both radios, equal to the vertical
			// margin dimension multiplied by the display density.
			final int ROTATE_KITKAT_RADIO = 19;
			if(Build.VERSION.SDK_INT <= ROTATE_KITKAT_RADIO) { // extra left padding for the radio buttons on older devices
				float dpF = getResources().getDisplayMetrics().density;
				dayOffRadio.setPadding(dayOffRadio.getPaddingLeft() + (int) (getResources().getDimension(R.dimen.ess_activity_vertical_margin) * dpF), dayOffRadio.getPaddingTop(), dayOffRadio.getPaddingRight(), dayOffRadio.getPaddingBottom());
				timeOffRadio.setPadding(timeOffRadio.getPaddingLeft() + (int) (getResources().getDimension(R.dimen.ess_activity_vertical_margin) * dpF), timeOffRadio.getPaddingTop(), timeOffRadio.getPaddingRight(), timeOffRadio.getPaddingBottom());
			}
			dayOffRadio.setOnClickListener(this);
			timeOffRadio.setOnClickListener(this);

			startDateLayout.setOnClickListener(this);
			endDateLayout.setOnClickListener(this);
			dueRowLayout.setOnClickListener(this);
			
			timeStartDateLayout.setOnClickListener(this);
			fromLayout.setOnClickListener(this);
			durationLayout.setOnClickListener(this);

			reasonView.setOnClickListener(this);
			
			notesView.setOnClickListener(this);
			
			saveButton.setOnClickListener(this);
			cancelButton.setOnClickListener(this);
			delButton.setOnClickListener(this);

			// Changes to From or Duration recompute the To time and may trigger an accrual fetch.
			fromView.addTextChangedListener(new TimeWatcher());
			durationView.addTextChangedListener(new TimeWatcher());

			// Any change to a date field clears the stored holiday hours JSON, including changes
			// made programmatically by resetFormFields and onDateRangeChanged.
			startDateView.addTextChangedListener(new ClearHoursWatcher());
      endDateView.addTextChangedListener(new ClearHoursWatcher());
      timeStartView.addTextChangedListener(new ClearHoursWatcher());

			// Labels for the radios come from the configured request type names, with the app
			// strings used when a name is blank.
			String to = ConfigParser.getRequestType("TO");
			if (!ViewUtils.isBlank(to)) {
				timeOffRadio.setText(to);
			} else {
				timeOffRadio.setText(getString(R.string.ess_partial_day_off));
			}

			String dO = ConfigParser.getRequestType("DO");
			if (!ViewUtils.isBlank(dO)) {
				dayOffRadio.setText(dO);
			} else {
				dayOffRadio.setText(getString(R.string.ess_day_off));
			}

			// The form reads from and deletes through the shared selected request, so edit mode
			// depends on AppState.selectedRequest being set by the caller.
			request = AppState.selectedRequest;
			// updateFormMode runs before the hours JSON is built below. The date writes it makes
			// therefore clear employeeHoursJson first, and then the value is rebuilt from the
			// selected request.
			updateFormMode();
			// Only new requests fetch reason data. When that task finishes it calls updateFormMode
			// again, which resets the fields to today a second time.
			if (!fromEdit) {
				new FetchReasonDataTask().execute();
			}

			employeeHoursJson = null;
			// Each available-hours entry becomes an object with leaveDateSkey and hours. An entry
			// that fails to serialize is skipped, and the rest are kept.
			JSONArray employeeHours = new JSONArray();
			if (AppState.selectedRequest.getEmployeeAvailableHours() != null) {
				for (DateRangeInfo info : AppState.selectedRequest.getEmployeeAvailableHours()) {
					try {
						JSONObject hours = new JSONObject();
						hours.put("leaveDateSkey", info.getLeaveDateSkey());
						hours.put("hours", info.getHours());
						employeeHours.put(hours);
					} catch (JSONException ex) {
						ex.printStackTrace();
					}
				}
			}
			// An empty list still gives the non-null string "[]", which passes the null check in
			// validateForm.
			employeeHoursJson = employeeHours.toString();
			// The link opens the holiday hours screen with the current start and end text and any
			// stored hours. Request code 1234 routes the returned hours back through
			// onActivityResult.
			findViewById(R.id.holidayHoursTV).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				  String startDateStr = startDateView.getText().toString();
					String endDateStr = endDateView.getText().toString();
					Intent intent = new Intent(ESSAddRequestActivity.this, ESSSelectHolidayHoursActivity.class);
					intent.putExtra("startDate", startDateStr);
					intent.putExtra("endDate", endDateStr);
					if (employeeHoursJson != null) {
						intent.putExtra("employeeAvailableHoursDetail", employeeHoursJson);
					}
					startActivityForResult(intent, 1234);
				}
			});
		} catch (Exception ex) {
			EssLog.infoException(TAG, ex);
		}
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed already finishes the activity by default. The explicit finish keeps
		// the screen closing even if BaseActivity overrides that behavior.
		super.onBackPressed();
		this.finish();
	}

	// ========== UI RELATED METHODS
	// ===============================================================================

	private void updateFormMode() {
		try {
			// When day off is disabled, the day-off radio is hidden and the type is forced to "T"
			// before the reset, so the time-off fields are the ones shown.
			boolean dayOffEnabled = ConfigParser.hasYesFlag("ESSDAYSOFF", "ADD");
			if (!dayOffEnabled){
				dayOffRadio.setVisibility(View.GONE);
			    requestType = "T";
			}
			resetFormFields();
		} catch (Exception ex) {
			EssLog.infoException(TAG, ex);
		}

		try {
			// Edit mode hides both radios and the day buttons, so the request type cannot change.
			// The loaded request decides which load method fills the fields.
			if (fromEdit) {
				buttonLayout.setVisibility(View.VISIBLE);
				titleView.setText(getString(R.string.ess_edit_request));
				dayButtonsLayout.setVisibility(View.GONE);
				saveButton.setText(getString(R.string.ess_save));
				
				if (!editingTimeOff) {
					dayOffRadio.setVisibility(View.GONE);
					timeOffRadio.setVisibility(View.GONE);
					loadEditData();
				} else {
					timeOffRadio.setVisibility(View.GONE);
				    dayOffRadio.setVisibility(View.GONE);
					loadTimeOffData();
				}
			} else {
				// New mode shows each radio according to its ADD flag. When day off is allowed it
				// is checked by default; otherwise the time-off radio is checked.
				buttonLayout.setVisibility(View.GONE);
				dayButtonsLayout.setVisibility(View.VISIBLE);
				saveButton.setText(getString(R.string.ess_submit));
				boolean toEnabled = ConfigParser.hasYesFlag("ESSTMOFF", "ADD");
				if (toEnabled) {
					timeOffRadio.setVisibility(View.VISIBLE);
				} else {
					timeOffRadio.setVisibility(View.GONE);
				}
				boolean dayOffEnabled = ConfigParser.hasYesFlag("ESSDAYSOFF", "ADD");
				if (dayOffEnabled) {
					dayOffRadio.setVisibility(View.VISIBLE);
					dayOffRadio.setChecked(true);
				} else {
                    timeOffRadio.setChecked(true);
				}
				
				// Second reset with the requestType settled above, so the visible section and its
				// today defaults match the checked radio.
				resetFormFields();
			}
		} catch (Exception ex) {
			EssLog.infoException(TAG, ex);
		}
	}

	/**
	 * Fills the day-off form from the selected request. Dates are stored as yyyyMMdd integers and
	 * shown in the slashed app format.
	 */
	private void loadEditData() {
		try {
			if (request != null) {
				reasonCode = request.getReasonCd();
				effDateSkey = request.getEffDateSkey();

				String notes = request.getEmpComment();
				if (!ViewUtils.isBlank(notes)) {
					// First collapses a doubled literal backslash-n sequence into a single one,
					// then turns literal backslash-n and real newlines into the platform line
					// separator.
					notes = notes.replaceAll("\\\\n\\\\n", "\\\\n").replaceAll("\\\\n",
							System.getProperty("line.separator"));
					notes = notes.replaceAll("\\n", System.getProperty("line.separator"));
					empComment = notes;
				}

				// The comment is copied into empComment even when the notes row is hidden, so
				// buildSubmitRequest can send it back unchanged.
				if (ConfigParser.hasYesFlag("DOFF_COMMENTS", "READ")) {
					notesLayout.setVisibility(View.VISIBLE);
					notesView.setText(notes);
				} else {
					notesLayout.setVisibility(View.GONE);
				}

				if (ConfigParser.hasYesFlag("DOFF_DUE_BY", "EDIT")) {
					dueRowLayout.setVisibility(View.VISIBLE);
				} else {
					dueRowLayout.setVisibility(View.GONE);
				}

				// Stored skeys are yyyyMMdd integers. Each one is parsed and reformatted into
				// AppState.dateFormatSlashed for display, so it round-trips through the form's
				// parser.
				String effDateSkeyStr = request.getEffDateSkey() + "";
				SimpleDateFormat format1 = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
				Date effDate1 = format1.parse(effDateSkeyStr);
				SimpleDateFormat format2 = new SimpleDateFormat(AppState.dateFormatSlashed, Locale.getDefault());
				String effDateStr = format2.format(effDate1);
				startDateView.setText(effDateStr);

				String endDateSkeyStr = request.getEndDateSkey() + "";
				SimpleDateFormat format3 = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
				Date endDate = format3.parse(endDateSkeyStr);
				SimpleDateFormat format4 = new SimpleDateFormat(AppState.dateFormatSlashed, Locale.getDefault());
				String endDateStr = format4.format(endDate);
				endDateView.setText(endDateStr);

				// A due skey of 0 means no due date, and the due field keeps the blank that
				// resetFormFields gave it.
				if (request.getDueByDateSkey() != 0) {
					String dueDateSkeyStr = request.getDueByDateSkey() + "";
					SimpleDateFormat format5 = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
					Date dueDate = format5.parse(dueDateSkeyStr);
					SimpleDateFormat format6 = new SimpleDateFormat(AppState.dateFormatSlashed, Locale.getDefault());
					String dueDateStr = format6.format(dueDate);
					dueDateView.setText(dueDateStr);
				}

				if (!ViewUtils.isBlank(startDateView.getText().toString())
						&& !ViewUtils.isBlank(startDateView.getText().toString())) {
					// The balance and conflicts for the loaded dates are fetched right away, so
					// the edit screen opens with current values.
					new FetchAccrualTask().execute();
				}
			}
		} catch (ParseException ex) {
			EssLog.infoException(TAG, ex);
		}
	}

	/**
	 * Fills the time-off form from the selected request. Start time and duration are held in
	 * minutes, and To is derived from them.
	 */
	private void loadTimeOffData() {
		try {
			if (request != null) {
				reasonCode = request.getReasonCd();
				effDateSkey = request.getEffDateSkey();
				// fromMinutes keeps the stored start time and buildSubmitRequest does not
				// overwrite it in edit mode, so the PUT path names the original request.
				fromMinutes = request.getStartTime();

				String notes = request.getEmpComment();
				if (!ViewUtils.isBlank(notes)) {
					notes = notes.replaceAll("\\\\n\\\\n", "\\\\n").replaceAll("\\\\n",
							System.getProperty("line.separator"));
					notes = notes.replaceAll("\\n", System.getProperty("line.separator"));
					empComment = notes;
				}

				if (ConfigParser.hasYesFlag("TOFF_COMMENTS", "READ")) {
					notesLayout.setVisibility(View.VISIBLE);
					notesView.setText(notes);
				} else {
					notesLayout.setVisibility(View.GONE);
				}
				SimpleDateFormat format1 = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
				String effDateSkeyStr = request.getEffDateSkey() + "";
				Date effDate = format1.parse(effDateSkeyStr);
				SimpleDateFormat format2 = new SimpleDateFormat(AppState.dateFormatSlashed, Locale.getDefault());
				String effDateStr = format2.format(effDate);
				timeStartView.setText(effDateStr);
				if (request.getDueByDateSkey() != 0) {
					String dueDateSkeyStr = request.getDueByDateSkey() + "";
					SimpleDateFormat format5 = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
					Date dueDate = format5.parse(dueDateSkeyStr);
					SimpleDateFormat format6 = new SimpleDateFormat(AppState.dateFormatSlashed, Locale.getDefault());
					String dueDateStr = format6.format(dueDate);
					dueDateView.setText(dueDateStr);
				}

				Calendar calLocal = Calendar.getInstance();
				calLocal.set(Calendar.HOUR, 0);
				calLocal.set(Calendar.MINUTE, Integer.parseInt(request.getStartTime()));
				// The stored start minutes are shown through TimeUtils.formatMinutes. Setting From
				// while Duration is still blank from the reset makes TimeWatcher do nothing.
				String fromStr = TimeUtils.formatMinutes(Integer.parseInt(request.getStartTime()), this);
				fromView.setText(fromStr);

				String durationStr = request.getDuration();
				// Writing Duration is the point where both time fields are filled, so TimeWatcher
				// recomputes To and starts an accrual fetch.
				String formatted = TimeUtils.formatHoursMinutes(Integer.parseInt(durationStr));
				durationView.setText(formatted);

				// Example: a start of 1380 (23:00) plus 120 minutes gives 1500, which is above
				// 1440, so To becomes 60, shown as 01:00. A sum of exactly 1440 is left as is.
				int length = Integer.parseInt(request.getStartTime()) + Integer.parseInt(durationStr);
				if (length > (24 * 60)) {
					length = length - (24 * 60);
				}
				String toData = TimeUtils.formatMinutes(length, this);
				toView.setText(toData);
			}

			if (ConfigParser.hasYesFlag("TOFF_DUE_BY", "EDIT")) {
				dueRowLayout.setVisibility(View.VISIBLE);
			} else {
				dueRowLayout.setVisibility(View.GONE);
			}
		} catch (Exception ex) {
			EssLog.infoException(TAG, ex);
		}
	}

	/**
	 * Shows the description for reasonCode when the response map contains it. A missing map, an
	 * empty map or an unknown code all blank the reason text.
	 */
	private void applyReasonCodes(IdentityMapResponse data) {
		try {
			if (data != null && data.getReasonCodeMap() != null) {
				HashMap<String, Identity> validReasons = data.getReasonCodeMap();
				if (validReasons != null && validReasons.size() > 0) {
					if (validReasons.containsKey(reasonCode)) {
						Identity reason = validReasons.get(reasonCode);
						reasonView.setText(reason.getDescription());
					} else {
						reasonView.setText("");
					}
				} else {
					reasonView.setText("");
				}
			} else {
				reasonView.setText("");
			}
		} catch (Exception ex) {
			EssLog.infoException(TAG, ex);
		}
	}

	// ========== EVENT HANDLER ========================================

	@Override
	public void onClick(View v) {
		try {
			if (v.getId() == R.id.btn_cancel) {
				// The cancel result code 101 is set before the screen closes, so the caller can
				// tell a cancel from the save results 1 and RESULT_OK.
				setResult(101);
				onBackPressed();
			} else if (v.getId() == R.id.btn_day_off) {
				// A click on the radio that is already active returns early, so the user's entries
				// are not wiped by resetFormFields.
				if ("D".equals(requestType)) {
					return;
				}
				requestType = "D";
				resetFormFields();
			} else if (v.getId() == R.id.btn_time_off) {
				if ("T".equals(requestType)) {
					return;
				}
				requestType = "T";
				resetFormFields();
			} else if (v.getId() == R.id.btn_save) {
				if (validateForm()) {
					// Only AVP conflicts block submission here; they open the conflict screen with
					// IS_SUBMIT_CLICKED set and nothing is sent. Shift conflicts alone go on to
					// submit.
					if ((balanceResponse != null)
							&& (!ViewUtils.isEmptyList(balanceResponse.getAvpConflicts()))) {
						Intent i = new Intent(this, ESSRequestConflictActivity.class);
						i.putExtra("SHIFT_CONFLICT_DATA", balanceResponse.getShiftConflicts());
						i.putExtra("AVP_CONFLICT_DATA", balanceResponse.getAvpConflicts());
						i.putExtra("IS_SUBMIT_CLICKED", true);
						i.putExtra("REQUEST_TYPE", requestType);
						startActivity(i);
					} else {
						// The limit is read per request type. A value of 0 skips the leave-limit
						// check and submits directly; any other value runs CheckLeaveLimitTask
						// first.
						int maxLimit = "D".equals(requestType) ? ConfigParser
								.getUnitAttrInt("MAX_NO_OF_DAYOFFS_IN_STORE")
								: ConfigParser.getUnitAttrInt("MAX_NO_OF_TIMEOFFS_IN_STORE");
						if (maxLimit != 0) {
							new CheckLeaveLimitTask().execute();
						} else {
							new SubmitRequestTask().execute();
						}
					}
				}
			} else if (v.getId() == R.id.ll_start_dt) {
				if (useNativeCalendar) {
					showDatePicker(startDateView);
				} else {
					showDateRangePicker(startDateView, true);
				}
			} else if (v.getId() == R.id.ll_end_dt) {
				// With a start date set, the custom picker is opened through the variant that
				// takes the start value; the native picker is the same in both cases.
				String startDate = startDateView.getText().toString();
				if (!ViewUtils.isBlank(startDate)) {
					if (useNativeCalendar) {
						showDatePicker(endDateView);
					} else {
						showDateRangePickerWithValue(endDateView, false, startDate);
					}
				} else {
					if (useNativeCalendar) {
						showDatePicker(endDateView);
					} else {
						showDateRangePicker(endDateView, false);
					}
				}
			} else if (v.getId() == R.id.main_rl_due_dt) {
				if (useNativeCalendar) {
					showDatePicker(dueDateView);
				} else {
					showDateRangePicker(dueDateView, false);
				}
			} else if (v.getId() == R.id.ll_time_start_dt) {
				if (useNativeCalendar) {
					showDatePicker(timeStartView);
				} else {
					showDateRangePicker(timeStartView, false);
				}
			} else if (v.getId() == R.id.ll_from) {
				if (useNativeCalendar) {
					pickTimeOfDay(fromView);
				} else {
					showTimePickerDialog(fromView);
				}
			} else if (v.getId() == R.id.ll_duration) {
				showDurationPickerDialog(durationView);
			} else if (v.getId() == R.id.et_notes) {
				// && binds tighter than ||, so notes open only when the EDIT comments flag matches
				// the current request type.
				if ((requestType.equals("D")) && (ConfigParser.hasYesFlag("DOFF_COMMENTS", "EDIT"))
						|| (requestType.equals("T")) && (ConfigParser.hasYesFlag("TOFF_COMMENTS", "EDIT"))) {
					openNotesEditor();
				}
			} else if (v.getId() == R.id.btn_delete) {
				// Deletion needs a confirming Yes. No only dismisses the dialog and leaves the
				// screen open.
				if (!isFinishing()) {
					AlertDialog alertDialog = new AlertDialog.Builder(this).create();
					alertDialog.setTitle(getString(R.string.ess_delete));
					alertDialog.setMessage(getString(R.string.ess_request_del_msg));
					alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ess_yes),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									new DeleteRequestTask().execute();
								}
							});
					alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.ess_no),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									dialog.dismiss();
								}
							});
					alertDialog.show();
				}
			} else if (v.getId() == R.id.tv_reason) {
				openReasonPicker();
			}
		} catch (Exception ex) {
			EssLog.infoException(TAG, ex);
		}
	}

	private void resetFormFields() {
		try {
			conflictMsgLayout.setVisibility(View.GONE);
			// Today's date in the slashed app format becomes the default date for whichever
			// section is shown.
			Date now = new Date();
			SimpleDateFormat formatter = new SimpleDateFormat(AppState.dateFormatSlashed, Locale.getDefault());
			String dateStr = formatter.format(now);
			if ("D".equals(requestType)) {
				dayOffSelectorLayout.setVisibility(View.VISIBLE);
				timeOffSelectorLayout.setVisibility(View.GONE);
				timeStartView.setText("");
				// These writes fire ClearHoursWatcher and drop any holiday hours, but they do not
				// start an accrual fetch, so the balance row stays blank until a field changes.
				startDateView.setText(dateStr);
				endDateView.setText(dateStr);
				dueDateView.setText("");
				balanceView.setText("");
				balanceMsgView.setVisibility(View.GONE);
				notesView.setText("");
				effDurationView.setText("");

				if (ConfigParser.hasYesFlag("DOFF_COMMENTS", "READ")) {
					notesLayout.setVisibility(View.VISIBLE);
				} else {
					notesLayout.setVisibility(View.GONE);
				}

				if (ConfigParser.hasYesFlag("DOFF_DUE_BY", "EDIT")) {
					dueRowLayout.setVisibility(View.VISIBLE);
				} else {
					dueRowLayout.setVisibility(View.GONE);
				}
			} else if ("T".equals(requestType)) {
				// Clearing From and Duration fires TimeWatcher, which does nothing while either is
				// blank.
				dayOffSelectorLayout.setVisibility(View.GONE);
				timeOffSelectorLayout.setVisibility(View.VISIBLE);
				startDateView.setText("");
				timeStartView.setText(dateStr);
				dueDateView.setText("");
				fromView.setText("");
				toView.setText("");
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
					dueRowLayout.setVisibility(View.VISIBLE);
				} else {
					dueRowLayout.setVisibility(View.GONE);
				}
			}
		} catch (Exception ex) {
			EssLog.infoException(TAG, ex);
		}
	}

	public void showTimePickerDialog(View v) {
		try {
			// The USE_24HR_FMT property picks the picker fragment: "Y" uses TimePickerFragment2
			// and anything else, including a missing property, uses TimePickerFragment3.
			if ("Y".equals(AppState.properties.getProperty(getString(R.string.USE_24HR_FMT)))) {
				new TimePickerFragment2((TextView) v).show(getSupportFragmentManager(), "Select Time");
			} else {
				new TimePickerFragment3((TextView) v).show(getSupportFragmentManager(), "Select Time");
			}
		} catch (Exception ex) {
			EssLog.infoException(TAG, ex);
		}
	}

	private String timeFormat;
	private String dateFormat;
	private boolean useNativeCalendar;
	private String amPmSuffix;
	private int weekStart;
	private String employeeHoursJson;

	/**
	 * Native From picker. It opens at the current time and writes the chosen time as text, which
	 * TimeWatcher and readStartMinutes then read.
	 */
	public void pickTimeOfDay(final TextView v) {

		try {

			if (!isFinishing()) {
				final Calendar c = Calendar.getInstance();
				int hour = c.get(Calendar.HOUR_OF_DAY);
				int minute = c.get(Calendar.MINUTE);

				// "(A/P)" selects 12-hour mode and an empty string selects 24-hour mode. Any other
				// value, including a null timeFormat, falls to the last branch, which is also
				// 12-hour.
				if ("(A/P)".equalsIgnoreCase(timeFormat)) {
					// 12 hour time format selection dialog

					TimePickerDialog timeDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
						@Override
						public void onTimeSet(TimePicker view, int hour, int minute) {
							// Converts the 24-hour picker value to 12-hour form. Example: 0
							// becomes 12 with the am suffix, 12 keeps the pm suffix, and 14
							// becomes 2 with the pm suffix.
							if (hour == 0) {
								hour = hour + 12;
								amPmSuffix = getString(R.string.ess_am);
							} else if (hour == 12) {
								amPmSuffix = getString(R.string.ess_pm);
							} else if (hour > 12) {
								hour = hour - 12;
								amPmSuffix = getString(R.string.ess_pm);
							} else {
								amPmSuffix = getString(R.string.ess_am);
							}

							// Minutes are not zero-padded: hour 14 and minute 5 give "2:5"
							// followed by the pm string.
							v.setText(hour + ":" + minute + amPmSuffix);
						}
					}, hour, minute, false);
					timeDialog.show();

				} else if ("".equalsIgnoreCase(timeFormat)) {
					// 24 hour time format selection dialog
					TimePickerDialog timeDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
						@Override
						public void onTimeSet(TimePicker view, int hour, int minute) {
							// 24-hour text is written without padding, for example "9:5" for hour
							// 9 and minute 5.
							v.setText(hour + ":" + minute);
						}
					}, hour, minute, true);
					timeDialog.show();
				} else {
					// default time format selection dialog (12 hours)
					TimePickerDialog timeDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
						@Override
						public void onTimeSet(TimePicker view, int hour, int minute) {
							if (hour == 0) {
								hour = hour + 12;
								amPmSuffix = getString(R.string.ess_am);
							} else if (hour == 12) {
								amPmSuffix = getString(R.string.ess_pm);
							} else if (hour > 12) {
								hour = hour - 12;
								amPmSuffix = getString(R.string.ess_pm);
							} else {
								amPmSuffix = getString(R.string.ess_am);
							}

							v.setText(hour + ":" + minute + amPmSuffix);
						}
					}, hour, minute, false);
					timeDialog.show();
				}

			}
		} catch (Exception e) {
			EssLog.infoException(TAG, e);
		}
	}

	public void showDurationPickerDialog(View v) {
		try {
			if (!isFinishing()) {
				// Duration uses its own fragment whatever the calendar preference is, so its text
				// format follows that fragment.
				new TimePickerFragment((TextView) v).show(getSupportFragmentManager(), "Select Time");
			}
		} catch (Exception ex) {
			EssLog.infoException(TAG, ex);
		}
	}

	public void showDateRangePicker(View v, boolean resetEndDate) {
		try {

			// DatePickerPopup gets the target view. Once a date is chosen, the listener runs
			// onDateRangeChanged, which reads all the date fields back from the screen.
			new DatePickerPopup(this,(TextView) v, 2, new DatePickerPopup.OnDateSelectedListener() {
				@Override
				public void onDateSelected(String dateString) {
					onDateRangeChanged();
				}
			});
		} catch (Exception ex) {
			EssLog.infoException(TAG, ex);
		}
	}

	private void onDateRangeChanged() {
    try {
      String startDate = startDateView.getText().toString();
      String endDate = endDateView.getText().toString();

      try {
        String timeStart = timeStartView.getText().toString();
        // A day-off fetch needs both dates. When the start parses as later than the end, the end
        // is snapped to the start before the fetch, and that write also clears the holiday hours.
        if (requestType.equals("D")) {
          if (!ViewUtils.isBlank(startDate) && !ViewUtils.isBlank(endDate)) {
            SimpleDateFormat formatter = new SimpleDateFormat(AppState.dateFormatSlashed, Locale.getDefault());
            Date date1 = formatter.parse(startDate);
            Date date2 = formatter.parse(endDate);
            if (date1.after(date2)) {
              endDateView.setText(startDate);
            }
            new FetchAccrualTask().execute();
          }
        } else {
          // A time-off fetch waits until the date, From and Duration are all filled.
          if (!ViewUtils.isBlank(timeStart) && !ViewUtils.isBlank(fromView.getText().toString()) && !ViewUtils.isBlank(durationView.getText().toString())) {
            new FetchAccrualTask().execute();
          }
        }
      } catch (Exception ex) {
        EssLog.infoException(TAG, ex);
      }
    } catch (Exception ex) {
      EssLog.infoException(TAG, ex);
    }
  }

	public void showDateRangePickerWithValue(View v, boolean resetEndDate, String startValue) {
		try {

			// Same callback as showDateRangePicker, so choosing an end date re-runs the range
			// check and the fetch.
			new DatePickerPopup(this, (TextView) v, 2, new DatePickerPopup.OnDateSelectedListener() {
				@Override
				public void onDateSelected(String dateString) {
					onDateRangeChanged();
				}
			});

		} catch (Exception ex) {
			EssLog.infoException(TAG, ex);
		}
	}

	/**
	 * Native date picker. It writes month/day/year when the slashed app format is month first,
	 * otherwise day/month/year, and then re-runs the range check.
	 */
	public void showDatePicker(final TextView v) {

		try {

			if (!isFinishing()) {
				final Calendar c = Calendar.getInstance();
				int mYear = c.get(Calendar.YEAR);
				int mMonth = c.get(Calendar.MONTH);
				int mDay = c.get(Calendar.DAY_OF_MONTH);
				DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						// monthOfYear is zero-based, so 1 is added; month index 2 is shown as 3.
						// The order follows whether dateFormatSlashed starts with M.
						if (AppState.dateFormatSlashed.startsWith("M")) {
							v.setText(monthOfYear + 1 + "/" + dayOfMonth + "/" + year);
							onDateRangeChanged();
						} else {
							v.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
							onDateRangeChanged();
						}

					}
				}, mYear, mMonth, mDay);

				// set first day of week in datepickerdialog
				// default: SUNDAY
				if (weekStart == 1) {
					// weekStart values 1 through 7 map to Sunday through Saturday, and any other
					// value uses Sunday. setFirstDayOfWeek exists from API 21, so older devices
					// keep the platform default.
					if (Build.VERSION.SDK_INT >= 21) {
						datePickerDialog.getDatePicker().setFirstDayOfWeek(Calendar.SUNDAY);
					}
				} else if (weekStart == 2) {
					if (Build.VERSION.SDK_INT >= 21) {
						datePickerDialog.getDatePicker().setFirstDayOfWeek(Calendar.MONDAY);
					}
				} else if (weekStart == 3) {
					if (Build.VERSION.SDK_INT >= 21) {
						datePickerDialog.getDatePicker().setFirstDayOfWeek(Calendar.TUESDAY);
					}
				} else if (weekStart == 4) {
					if (Build.VERSION.SDK_INT >= 21) {
						datePickerDialog.getDatePicker().setFirstDayOfWeek(Calendar.WEDNESDAY);
					}
				} else if (weekStart == 5) {
					if (Build.VERSION.SDK_INT >= 21) {
						datePickerDialog.getDatePicker().setFirstDayOfWeek(Calendar.THURSDAY);
					}
				} else if (weekStart == 6) {
					if (Build.VERSION.SDK_INT >= 21) {
						datePickerDialog.getDatePicker().setFirstDayOfWeek(Calendar.FRIDAY);
					}
				} else if (weekStart == 7) {
					if (Build.VERSION.SDK_INT >= 21) {
						datePickerDialog.getDatePicker().setFirstDayOfWeek(Calendar.SATURDAY);
					}
				}else {
					if (Build.VERSION.SDK_INT >= 21) {
						datePickerDialog.getDatePicker().setFirstDayOfWeek(Calendar.SUNDAY);
					}
				}
				datePickerDialog.show();
			}
		} catch (Exception e) {
			EssLog.infoException(TAG, e);
		}

	}

	private void openNotesEditor() {
		try {
			// The current notes are handed to the editor. Request code 10 makes onActivityResult
			// replace the notes text when the editor returns RESULT_OK.
			Intent i = new Intent(this, ESSAddMyNotes.class);
			i.putExtra("MY_NOTES", notesView.getText().toString());
			startActivityForResult(i, 10);
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		} catch (Exception ex) {
			EssLog.infoException(TAG, ex);
		}
	}

	/**
	 * An existing selected request decides DO or TO from its own type. Otherwise the type selected
	 * on screen decides. The date sent is the one from the matching date field.
	 */
	private void openReasonPicker() {
		try {
			Intent i = new Intent(this, ESSSelectAccrualReasonActivity.class);
			String dateStr = "";
			if (request != null) {
				if ("D".equals(request.getAvailCd())) {
					dateStr = startDateView.getText().toString();
					i.putExtra("ACCRUAL_ADD_TYPE", "DO");
				} else {
					dateStr = timeStartView.getText().toString();
					i.putExtra("ACCRUAL_ADD_TYPE", "TO");
				}
				// With a loaded request the reason code is always added, even when blank. Without
				// one it is added below only when it is non-blank. Request code 11 routes the
				// chosen reason back.
				i.putExtra("ACCRUAL_REASON_CD", reasonCode);
				i.putExtra("REQUEST_TYPE", request.getRequestType());
			} else {
				if ("D".equals(requestType)) {
					dateStr = startDateView.getText().toString();
					i.putExtra("ACCRUAL_ADD_TYPE", "DO");
				} else {
					dateStr = timeStartView.getText().toString();
					i.putExtra("ACCRUAL_ADD_TYPE", "TO");
				}
			}
			i.putExtra("EFF_DATE_STR", dateStr);
			if (!ViewUtils.isBlank(reasonCode)) {
				i.putExtra("ACCRUAL_REASON_CD", reasonCode);
			}

			startActivityForResult(i, 11);
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		} catch (Exception ex) {
			EssLog.infoException(TAG, ex);
		}
	}

	// ========== VALIDATION AND VALUE READERS
	// ===========================================

	private boolean validateForm() {
		try {
			// Day-off checks run in a fixed order and the first failure shows its alert and stops:
			// reason, start and end present, holiday hours, start not in the past, due date rules,
			// end not in the past, end not before start, then balance.
			if ("D".equals(requestType)) {
				if ("".equals(reasonView.getText().toString())) {
					showAlert(getString(R.string.ess_day_off_hdr1), getString(R.string.ess_select_reason));
					return false;
				} else if ("".equals(startDateView.getText().toString())) {
					showAlert(getString(R.string.ess_day_off_hdr1), getString(R.string.ess_select_start_date));
					return false;
				} else if ("".equals(endDateView.getText().toString())) {
					showAlert(getString(R.string.ess_day_off_hdr1), getString(R.string.ess_select_end_date));
					return false;
				} else {
					SimpleDateFormat formatter = new SimpleDateFormat(AppState.dateFormatSlashed, Locale.getDefault());
					Date date1 = new Date();
					String startDate1 = "";
					try {
						// A date that fails to parse leaves its yyyyMMdd string empty.
						// Integer.parseInt then throws below, and the outer catch returns false
						// without an alert.
						date1 = formatter.parse(startDateView.getText().toString());
						SimpleDateFormat formatter1 = new SimpleDateFormat("yyyyMMdd");
						startDate1 = formatter1.format(date1);
					} catch (ParseException e) {
						EssLog.infoException(TAG, e);
					}

					// With balance validation on, a null hours string blocks saving. Any date
					// change clears it, so the holiday hours screen must be revisited after
					// editing dates.
					if (balanceValidationEnabled && employeeHoursJson == null) {
						showAlert(getString(R.string.ess_error_title), getString(R.string.ess_requested_hrs_gt_0_hh));
						return false;
					}

					Date date2 = new Date();
					String endDate2 = "";
					try {
						date2 = formatter.parse(endDateView.getText().toString());
						SimpleDateFormat formatter1 = new SimpleDateFormat("yyyyMMdd");
						endDate2 = formatter1.format(date2);
					} catch (ParseException e) {
						EssLog.infoException(TAG, e);
					}

					Date currentDateTime = Calendar.getInstance().getTime();
					SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyyMMdd");
					String currentDate = dateFormat1.format(currentDateTime);

					// Dates are compared as yyyyMMdd integers, which order the same way as the
					// calendar. Today itself is allowed.
					if ((Integer.parseInt(currentDate) > Integer.parseInt(startDate1))) {
						showAlert(getString(R.string.ess_day_off_hdr1), getString(R.string.ess_start_date_gt_curr_date));
						return false;
					}
					if (!ViewUtils.isBlank(dueDateView.getText().toString())) {
						Date date3 = new Date();
						String dueDate3 = "";
						try {
							date3 = formatter.parse(dueDateView.getText().toString());
							SimpleDateFormat formatter1 = new SimpleDateFormat("yyyyMMdd");
							dueDate3 = formatter1.format(date3);
						} catch (ParseException e) {
							EssLog.infoException(TAG, e);
						}
						// The due date may be on or before the start date but not after it, and it
						// may not be earlier than today.
						if (date3.after(date1)) {
							showAlert(getString(R.string.ess_day_off_hdr1), getString(R.string.ess_due_date_after_eff_date));
							return false;
						}
						if ((Integer.parseInt(currentDate) > Integer.parseInt(dueDate3))) {
							showAlert(getString(R.string.ess_day_off_hdr1),getString(R.string.ess_curr_date_dayoff_validation));
							return false;
						}
					}
					if ((Integer.parseInt(currentDate) > Integer.parseInt(endDate2))) {
						showAlert(getString(R.string.ess_day_off_hdr1), getString(R.string.ess_end_date_gt_curr_date));
						return false;
					}
					if (date1.after(date2)) {
						showAlert(getString(R.string.ess_day_off_hdr1), getString(R.string.ess_end_date_before_st_date));
						return false;
					}
					try {
						// The balance check applies only when productFeatures has
						// BALANCE_VALIDATION set to "Y" and the balance row is visible. A balance
						// of zero or less then blocks saving.
						if (AppState.jsonCache.getJSONObject("productFeatures").has("BALANCE_VALIDATION")) {
							if (AppState.jsonCache.getJSONObject("productFeatures").getString("BALANCE_VALIDATION")
									.equals("Y")) {
								if (balanceLayout.getVisibility() == View.VISIBLE) {
									if (balance <= 0.0) {
										showAlert(getString(R.string.ess_day_off_hdr1),
												getString(R.string.ess_not_balance_msg));
										return false;
									}
								}
							}
						}
					} catch (JSONException e) {
						EssLog.infoException(TAG, e);
					}
				}
			} else if ("T".equals(requestType)) {
				// Time-off checks: reason, date, From and Duration present, the duration not zero,
				// then the due date rules, the start not in the past, and the balance.
				if ("".equals(reasonView.getText().toString())) {
					showAlert(getString(R.string.ess_time_off_hdr), getString(R.string.ess_select_reason));
					return false;
				} else if ("".equals(timeStartView.getText().toString())) {
					showAlert(getString(R.string.ess_time_off_hdr), getString(R.string.ess_select_start_date));
					return false;
				} else if ("".equals(fromView.getText().toString())) {
					showAlert(getString(R.string.ess_time_off_hdr), getString(R.string.ess_select_from_time));
					return false;
				} else if (ViewUtils.isBlank(durationView.getText().toString())) {
					showAlert(getString(R.string.ess_time_off_hdr), getString(R.string.ess_select_dur));
					return false;
				} else if (!ViewUtils.isBlank(durationView.getText().toString())
						&& durationView.getText().toString().equals("00:00 h")) {
					// Only the exact text "00:00 h" counts as a zero duration. A duration that
					// fails to parse is read as 0 later without being blocked here.
					showAlert(getString(R.string.ess_time_off_hdr), getString(R.string.ess_dur_zero));
					return false;
				}

				SimpleDateFormat formatter = new SimpleDateFormat(AppState.dateFormatSlashed, Locale.getDefault());
				Date date1 = new Date();
				String startDate1 = "";
				try {
					date1 = formatter.parse(timeStartView.getText().toString());
					SimpleDateFormat formatter1 = new SimpleDateFormat("yyyyMMdd");
					startDate1 = formatter1.format(date1);
				} catch (ParseException e) {
					EssLog.infoException(TAG, e);
				}
				Date currentDateTime = Calendar.getInstance().getTime();
				SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyyMMdd");
				String currentDate = dateFormat1.format(currentDateTime);

				if (!ViewUtils.isBlank(dueDateView.getText().toString())) {
					Date date2 = new Date();
					String dueDate2 = "";
					try {
						date2 = formatter.parse(dueDateView.getText().toString());
						SimpleDateFormat formatter1 = new SimpleDateFormat("yyyyMMdd");
						dueDate2 = formatter1.format(date2);
					} catch (ParseException e) {
						EssLog.infoException(TAG, e);
					}
					// Same due date rules as for a day off, but against the single time-off date.
					if (date2.after(date1)) {
						showAlert(getString(R.string.ess_time_off_hdr), getString(R.string.ess_due_date_after_st_date));
						return false;
					}
					if ((Integer.parseInt(currentDate) > Integer.parseInt(dueDate2))) {
						showAlert(getString(R.string.ess_time_off_hdr),getString(R.string.ess_curr_date_timeoff_validation));
						return false;
					}
				}
				if ((Integer.parseInt(currentDate) > Integer.parseInt(startDate1))) {
					showAlert(getString(R.string.ess_time_off_hdr), getString(R.string.ess_start_date_gt_curr_date));
					return false;
				}
				try {
					if (AppState.jsonCache.getJSONObject("productFeatures").has("BALANCE_VALIDATION")) {
						if (AppState.jsonCache.getJSONObject("productFeatures").getString("BALANCE_VALIDATION")
								.equals("Y")) {
							if (balanceLayout.getVisibility() == View.VISIBLE) {
								if (balance <= 0.0) {
									showAlert(getString(R.string.ess_time_off_hdr),
											getString(R.string.ess_not_balance_msg));
									return false;
								}
							}
						}
					}
				} catch (JSONException e) {
					EssLog.infoException(TAG, e);
				}
			}
			return true;
		} catch (Exception ex) {
			EssLog.infoException(TAG, ex);
			return false;
		}
	}

	private JSONObject buildAccrualRequest() {
		JSONObject requestData = new JSONObject();
		try {
			// Every accrual query carries homeUnitId from the cached associate details. A missing
			// key ends the build early, and the partly filled object is still returned.
			JSONObject obj = AppState.jsonCache.getJSONObject("associateBasicDetailsBO");
			String associateUnitId = obj.getString("homeUnitId");

			if ("D".equals(requestType)) {
				String startDate1String = startDateView.getText().toString();
				SimpleDateFormat format1a = new SimpleDateFormat(AppState.dateFormatSlashed, Locale.getDefault());
				Date effDate1 = format1a.parse(startDate1String);
				SimpleDateFormat format2a = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
				String effDateStr1 = format2a.format(effDate1);

				String endDate1String = endDateView.getText().toString();
				SimpleDateFormat format2b = new SimpleDateFormat(AppState.dateFormatSlashed, Locale.getDefault());
				Date endDate1 = format2b.parse(endDate1String);
				SimpleDateFormat format3b = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
				String endDateStr1 = format3b.format(endDate1);

				JSONArray reqCatArray = new JSONArray();
				reqCatArray.put("DO");

				requestData.put("requestTypeCategories", reqCatArray);
				requestData.put("effDate", effDateStr1);
				requestData.put("endDate", endDateStr1);
				requestData.put("fetchDuration", true);
				// -1 start and end times and fetchDuration true mark a whole-day query. Its
				// response supplies the effective day count shown under the dates.
				requestData.put("startTime", -1);
				requestData.put("endTime", -1);
			} else {
				String startDate2String = timeStartView.getText().toString();
				SimpleDateFormat format1b = new SimpleDateFormat(AppState.dateFormatSlashed, Locale.getDefault());
				Date effDate2 = format1b.parse(startDate2String);
				SimpleDateFormat format2c = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
				String effDateStr2 = format2c.format(effDate2);

				JSONArray reqCatArray = new JSONArray();
				reqCatArray.put("TO");

				requestData.put("requestTypeCategories", reqCatArray);
				requestData.put("effDate", effDateStr2);
				requestData.put("endDate", effDateStr2);
				requestData.put("fetchDuration", false);
				int startMins = readStartMinutes();
				int durationMins = readDurationMinutes();
				requestData.put("startTime", startMins);
				// The end is start plus duration with no wrap. Example: a start of 600 and 90
				// minutes send startTime 600 and endTime 690; a start of 1380 with 120 minutes
				// sends endTime 1500.
				requestData.put("endTime", startMins + durationMins);
			}

			// With no reason chosen, the query asks for neither the reason list nor the reason
			// balance, and it omits fetchConflicts.
			if (ViewUtils.isBlank(reasonCode)) {
				requestData.put("fetchAllReasonCodes", false);
				requestData.put("fetchReasonCdBalance", false);
			} else {
				requestData.put("fetchAllReasonCodes", true);
				requestData.put("fetchReasonCdBalance", true);
			}
			requestData.put("fetchAllBalances", false);

			if (!ViewUtils.isBlank(reasonCode)) {
				requestData.put("fetchConflicts", true);
			}

			requestData.put("reasonCd", reasonCode);
			requestData.put("unitId", associateUnitId);
		} catch (Exception ex) {
			EssLog.infoException(TAG, ex);
		}
		return requestData;
	}

	private JSONObject buildSubmitRequest() {
		JSONObject requestData = new JSONObject();
		try {
			// Every body is sent with status code "R" and availCd equal to the current request
			// type.
			requestData.put("reqStatusCd", "R");
			requestData.put("availCd", requestType);
			
			if ("D".equals(requestType)) {
						// effDateSkey is taken from the form only while it is still 0, which means
						// a new request. On edit it keeps the date loaded from the selected request. The
						// PUT path then names the stored request, while the effDateSkey field in
						// the body carries the date now on screen.
						if (effDateSkey == 0) {
					effDateSkey = Integer.parseInt(TimeUtils.reformatDate(	startDateView.getText().toString(), AppState.dateFormatSlashed, "yyyyMMdd", this));
				}
				requestData.put("effDateSkey",
						TimeUtils.reformatDate(startDateView.getText().toString(), AppState.dateFormatSlashed, "yyyyMMdd", this));
				requestData.put("endDateSkey", TimeUtils.reformatDate(endDateView.getText().toString(), AppState.dateFormatSlashed, "yyyyMMdd", this));
				requestData.put("reasonCd", reasonCode);
				requestData.put("startTime", 0);
				requestData.put("endTime", 0);

				// The holiday hours string is parsed back into a JSON array, so the body holds the
				// array itself and not a quoted string.
				if (balanceValidationEnabled && employeeHoursJson != null) {
					requestData.put("employeeAvailableHoursDetail", new JSONArray(employeeHoursJson));
				}

				// A blank due date defaults to the start date, so the server always gets a
				// dueByDateSkey.
				String dueDate = dueDateView.getText().toString();
				if (!ViewUtils.isBlank(dueDate)) {
					requestData.put("dueByDateSkey",
							TimeUtils.reformatDate(dueDate, AppState.dateFormatSlashed, "yyyyMMdd", this));
				} else {
					requestData.put("dueByDateSkey",
							TimeUtils.reformatDate(startDateView.getText().toString(), AppState.dateFormatSlashed,
									"yyyyMMdd", this));
				}

				// For a day off, the READ comments flag decides whether the on-screen notes or the
				// stored empComment is sent.
				if (ConfigParser.hasYesFlag("DOFF_COMMENTS", "READ")) {
					requestData.put("empComment", notesView.getText().toString());
				} else {
					requestData.put("empComment", empComment);
				}
			} else if ("T".equals(requestType)) {
				if (effDateSkey == 0) {
					effDateSkey = Integer.parseInt(TimeUtils.reformatDate(
							timeStartView.getText().toString(), AppState.dateFormatSlashed, "yyyyMMdd", this));
				}
				requestData.put("effDateSkey",
						TimeUtils.reformatDate(timeStartView.getText().toString(), AppState.dateFormatSlashed, "yyyyMMdd", this));
				requestData.put("endDateSkey",
						TimeUtils.reformatDate(timeStartView.getText().toString(), AppState.dateFormatSlashed, "yyyyMMdd", this));
				requestData.put("reasonCd", reasonCode);

				int startMins = readStartMinutes();
				int durationMins = readDurationMinutes();

				requestData.put("startTime", startMins);
				// On edit, fromMinutes holds the stored request's start time and stays unchanged,
				// because the time-off PUT path in SubmitRequestTask uses it to identify the
				// original request. Only a new request takes the start minutes chosen on the
				// form, each time the body is built.
				if (!fromEdit) {
					fromMinutes = String.valueOf(startMins);
				}
				requestData.put("endTime", startMins + durationMins);

				String dueDate = dueDateView.getText().toString();
				if (!ViewUtils.isBlank(dueDate)) {
					requestData.put("dueByDateSkey", TimeUtils.reformatDate(dueDate, AppState.dateFormatSlashed, "yyyyMMdd", this));
				} else {
					requestData.put("dueByDateSkey",
							TimeUtils.reformatDate(timeStartView.getText().toString(), AppState.dateFormatSlashed, "yyyyMMdd", this));
				}
				// For time off, the EDIT comments flag makes that choice instead.
				if (ConfigParser.hasYesFlag("TOFF_COMMENTS", "EDIT")) {
					requestData.put("empComment", notesView.getText().toString());
				} else {
					requestData.put("empComment", empComment);
				}
			}
		} catch (Exception ex) {
			EssLog.infoException(TAG, ex);
		}
		return requestData;
	}

	// ========== "FETCH ACCRUAL DATA" TASK AND RELATED METHODS
	// ==========================

	private class FetchAccrualTask extends AsyncTask<Void, String, String> {

		/**
		 * The progress dialog shown here is hidden in onPostExecute. Each trigger starts its own
		 * task, so several fetches can be in flight at once.
		 */
		@Override
		protected void onPreExecute() {
			if (!isFinishing()) {
				app.showProgressDialog(ESSAddRequestActivity.this);
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			// The background step sends the body from buildAccrualRequest and returns the raw
			// text; an exception leaves it empty, which onPostExecute treats as no response.
			String response = "";
			try {
				if (!isFinishing()) {
					JSONObject inputData = buildAccrualRequest();
					String resourceUrl = getString(R.string.fetch_accrual_data);
					String data = inputData.toString();
					String method = getString(R.string.POST);
					boolean isAppUrl = false;
					String contentType = getString(R.string.json);
					response = RwsHttpClient.send(resourceUrl, data, method, contentType, ESSAddRequestActivity.this,
							isAppUrl);
				}
			} catch (Exception ex) {
				EssLog.infoException(TAG, ex);
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if (!isFinishing()) {
					if (!ViewUtils.isBlank(result)) {
						// FieldFactorySelector turns the raw JSON into a BalanceResponse, which is
						// kept in balanceResponse for the save click.
						FieldFactorySelector ffs = new FieldFactorySelector();
						balanceResponse = (BalanceResponse) ffs
								.createField(result, 41, "JSON",
										ESSAddRequestActivity.this);

						if (balanceResponse != null) {
							if (balanceResponse.getReasonMap() != null) {
								applyReasonCodes(balanceResponse.getReasonMap());
							}
							// A positive day count is shown with the singular word for exactly 1
							// and the plural word otherwise, for example "1 " plus the day string.
							// A 0 leaves the previous text.
							if (balanceResponse.getDuration() > 0) {
								if (balanceResponse.getDuration() == 1) {
									effDurationView.setText(balanceResponse.getDuration() + " "
											+ getString(R.string.ess_day));
								} else {
									effDurationView.setText(balanceResponse.getDuration() + " "
											+ getString(R.string.ess_days));
								}
							}
							// Only the first balance entry is shown. A blank balance type hides
							// the whole balance row.
							if ((balanceResponse.getBalances() != null) && (balanceResponse.getBalances().size() > 0)) {
								LocationFix balanceItem = balanceResponse.getBalances().get(0);
								if (!ViewUtils.isBlank(balanceItem.getBalanceType())) {
									String asOfDate = "";
									if ("D".equals(requestType)) {
										asOfDate = startDateView.getText().toString();
									} else {
										asOfDate = timeStartView.getText().toString();
									}
									if (!ViewUtils.isBlank(balanceItem.getUnit())) {
										// The balance used by validateForm is stored here and in
										// the branch without a unit.
										balance = balanceItem.getBalance();
										balanceMsgView.setText(getString(R.string.ess_as_of) + " "
												+ asOfDate);
										// A whole balance such as 8.0 shows as "8" plus the unit.
										// Any other value goes through TimeUtils.roundTo with 2
										// places.
										if (balanceItem.getBalance() % 1 == 0) {
											balanceView.setText(String.valueOf(Math.round(balanceItem.getBalance())) + " "
													+ balanceItem.getUnit());
											balanceMsgView.setVisibility(View.VISIBLE);
										} else {
											balanceView.setText(TimeUtils.roundTo(balanceItem.getBalance(), 2) + " "
													+ balanceItem.getUnit());
											balanceMsgView.setVisibility(View.VISIBLE);
										}
									} else {
										balance = balanceItem.getBalance();
										balanceMsgView.setText(getString(R.string.ess_as_of) + " "
												+ asOfDate);
										if (balanceItem.getBalance() % 1 == 0) {
											balanceView.setText(String.valueOf(Math.round(balanceItem.getBalance())));
											balanceMsgView.setVisibility(View.VISIBLE);
										} else {
											// Without a unit, a fractional balance is shown
											// exactly as the double prints.
											balanceView.setText(String.valueOf(balanceItem.getBalance()));
											balanceMsgView.setVisibility(View.VISIBLE);
										}
									}
									balanceLayout.setVisibility(View.VISIBLE);
								} else {
									balanceView.setText("");
									balanceMsgView.setVisibility(View.GONE);
									balanceLayout.setVisibility(View.GONE);
								}

								// the "as of" message is only shown with RTA integration
								try {
									if (!AppState.jsonCache.getJSONObject("productFeatures").has("RTA_INTEGRATION")
											|| !AppState.jsonCache.getJSONObject("productFeatures")
												.getString("RTA_INTEGRATION").equals("Y")) {
										balanceMsgView.setVisibility(View.GONE);
									}
								} catch (JSONException e) {
									EssLog.warnException(TAG, e);
								}
							} else {
								balanceView.setText("");
								balanceMsgView.setVisibility(View.GONE);
								balanceLayout.setVisibility(View.GONE);
							}

							// Old conflict rows are cleared each time, and the conflict message
							// row is shown whenever a response parsed.
							conflictDetailsLayout.removeAllViews();
							conflictMsgLayout.setVisibility(View.VISIBLE);

							if (ViewUtils.isEmptyList(balanceResponse.getShiftConflicts())
									&& ViewUtils.isEmptyList(balanceResponse.getAvpConflicts())) {
								conflictsView.setText(getString(R.string.ess_no_conflict_msg));
								conflictsView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ess_no_conflict, 0, 0,
										0);
								conflictsView.setTextColor(getResources().getColor(R.color.black));

								conflictsView.setClickable(false);
							} else {
								showConflicts(balanceResponse.getShiftConflicts(), balanceResponse.getAvpConflicts());
							}
						} else {
							conflictDetailsLayout.removeAllViews();
							conflictMsgLayout.setVisibility(View.GONE);
							balanceView.setText("");
							balanceMsgView.setVisibility(View.GONE);
						}
					} else {
						// An empty result, which includes a failed request, hides the conflicts
						// and clears the balance text. The balance field and balanceResponse keep
						// their earlier values.
						conflictDetailsLayout.removeAllViews();
						conflictMsgLayout.setVisibility(View.GONE);
						balanceView.setText("");
						balanceMsgView.setVisibility(View.GONE);
					}
					app.hideProgress();
				}
			} catch (Exception ex) {
				EssLog.infoException(TAG, ex);
				// The progress dialog is also hidden on an error, so a failure while filling the
				// rows does not leave the spinner up.
				app.hideProgress();
			}
		}
	}

	/**
	 * Looks up reason codes for the person and the selected request's effective date, then rebuilds the
	 * form mode.
	 */
	private class FetchReasonCodesTask extends AsyncTask<Void, String, String> {
		String requestId;

		@Override
		protected void onPreExecute() {
			if (!isFinishing()) {
				app.showProgressDialog(ESSAddRequestActivity.this);
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			String response = "";
			try {
				if (!isFinishing()) {
					// The path is formatted from the person id and the selected request's effective date,
					// in that order.
					requestId = String.valueOf(request.getEffDateSkey());
					List<String> args = new ArrayList<String>();
					args.add(AppState.jsonCache.getJSONObject("associateBasicDetailsBO").getString("personId"));
					args.add(requestId);

					String resourceUrl = ResourceUtils.formatString(ESSAddRequestActivity.this,
							R.string.fetch_reason_codes, args);
					String data = "";
					String method = getString(com.valmeza.android.rws.ess.quickcheck.quickchek.R.string.GET);
					String contentType = getString(com.valmeza.android.rws.ess.quickcheck.quickchek.R.string.json);
					boolean isAppUrl = false;
					response = RwsHttpClient.send(resourceUrl, data, method, contentType, ESSAddRequestActivity.this,
							isAppUrl);
				}
			} catch (JSONException ex) {
				EssLog.warnException(TAG, ex);
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			// The response text is not read here. Hiding progress and calling updateFormMode
			// resets the form fields for the current mode.
			if (!isFinishing()) {
				app.hideProgress();
				updateFormMode();
			}
		}
	}

	/**
	 * Posts the request category (DO or TO, from the selected request's type) for its effective
	 * date. Then the form mode is rebuilt, after fetching reason codes first when
	 * AppState.reasonCodesEnabled is set.
	 */
	private class FetchReasonDataTask extends AsyncTask<Void, String, String> {
		String requestId;

		@Override
		protected void onPreExecute() {
			if (!isFinishing()) {
				app.showProgressDialog(ESSAddRequestActivity.this);
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			String response = "";
			try {
				if (!isFinishing()) {
					// The path argument is the selected request's effective date as text, from
					// String.valueOf of an int.
					requestId = String.valueOf(request.getEffDateSkey());
					if (ViewUtils.isBlank(requestId)) {
						SimpleDateFormat formatter = new SimpleDateFormat(AppState.dateFormatSlashed, Locale.getDefault());
						Date date1 = formatter.parse(startDateView.getText().toString());
						SimpleDateFormat formatter1 = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
						requestId = formatter1.format(date1);
					}
					List<String> args = new ArrayList<String>();
					args.add(requestId);
					String resourceUrl = ResourceUtils.formatString(ESSAddRequestActivity.this,R.string.fetch_reason_codes_data, args);

					JSONArray reqCatArray = new JSONArray();
					// The category follows the selected request's type. "D" asks for day-off
					// reasons and anything else for time off.
					if ("D".equals(request.getAvailCd())) {
						reqCatArray.put("DO");
					} else {
						reqCatArray.put("TO");
					}
					// The body is a one-element JSON array holding the category, for example
					// ["DO"].
					String data = reqCatArray.toString();
					String method = getString(R.string.POST);
					String contentType = getString(R.string.json);
					boolean isAppUrl = false;
					response = RwsHttpClient.send(resourceUrl, data, method, contentType, ESSAddRequestActivity.this,
							isAppUrl);
				}
			} catch (Exception ex) {
				EssLog.infoException(TAG, ex);
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			if (!isFinishing()) {
				app.hideProgress();
				try {
					// With reason codes enabled, a second lookup runs and that task rebuilds the
					// form; otherwise the form is rebuilt here.
					if (AppState.reasonCodesEnabled) {
						new FetchReasonCodesTask().execute();
					} else {
						updateFormMode();
					}
				} catch (Exception ex) {
					EssLog.infoException(TAG, ex);
				}
			}
		}
	}

	/**
	 * Sends the body from buildSubmitRequest: POST to the day-off or time-off base path for new
	 * requests, and PUT to a path naming the stored request for edits.
	 */
	private class SubmitRequestTask extends AsyncTask<Void, String, ResponseStatus> {

		@Override
		protected void onPreExecute() {
			if (!isFinishing()) {
				app.showProgressDialog(ESSAddRequestActivity.this);
			}
		}

		@Override
		protected ResponseStatus doInBackground(Void... params) {
			ResponseStatus status = null;
			try {
				if (!isFinishing()) {
					JSONObject inputData = buildSubmitRequest();
					String result = "NC";
					// Edit paths use the stored effDateSkey and, for time off, the stored
					// fromMinutes, followed by "/R". The body carries the values now on screen.
					if (fromEdit) {
						if ("D".equals(requestType)) {
							String resourceUrl = getString(R.string.day_off_req) + "/" + effDateSkey + "/R";
							String data = inputData.toString();
							String method = getString(com.valmeza.android.rws.ess.quickcheck.quickchek.R.string.PUT);
							String contentType = getString(com.valmeza.android.rws.ess.quickcheck.quickchek.R.string.json);
							boolean isAppUrl = false;
							result = RwsHttpClient.send(resourceUrl, data, method, contentType,
									ESSAddRequestActivity.this, isAppUrl);
						} else if ("T".equals(requestType)) {
							String resourceUrl = getString(R.string.time_off_req) + "/" + effDateSkey + "/"
									+ fromMinutes + "/R";
							String data = inputData.toString();
							String method = getString(com.valmeza.android.rws.ess.quickcheck.quickchek.R.string.PUT);
							String contentType = getString(com.valmeza.android.rws.ess.quickcheck.quickchek.R.string.json);
							boolean isAppUrl = false;
							result = RwsHttpClient.send(resourceUrl, data, method, contentType,
									ESSAddRequestActivity.this, isAppUrl);
						}
					} else {
						if ("D".equals(requestType)) {
							String resourceUrl = getString(R.string.day_off_req);
							String data = inputData.toString();
							String method = getString(com.valmeza.android.rws.ess.quickcheck.quickchek.R.string.POST);
							String contentType = getString(com.valmeza.android.rws.ess.quickcheck.quickchek.R.string.json);
							boolean isAppUrl = false;
							result = RwsHttpClient.send(resourceUrl, data, method, contentType,
									ESSAddRequestActivity.this, isAppUrl);
						} else if ("T".equals(requestType)) {
							String resourceUrl = getString(R.string.time_off_req);
							String data = inputData.toString();
							String method = getString(com.valmeza.android.rws.ess.quickcheck.quickchek.R.string.POST);
							String contentType = getString(com.valmeza.android.rws.ess.quickcheck.quickchek.R.string.json);
							boolean isAppUrl = false;
							result = RwsHttpClient.send(resourceUrl, data, method, contentType,
									ESSAddRequestActivity.this, isAppUrl);
						}
					}

					// A result of "NC" is not parsed; it becomes a new ResponseStatus object
					// instead.
					if ("NC".equals(result)) {
						status = new ResponseStatus();
					} else {
						status = (ResponseStatus) (new FieldFactorySelector()).createField(result,
								5, "JSON", ESSAddRequestActivity.this);
					}
				}
			} catch (Exception ex) {
				EssLog.infoException(TAG, ex);
			}

			return status;
		}

		@Override
		protected void onPostExecute(ResponseStatus result) {
			if (!isFinishing()) {
				try {
					if (result != null && result.isValid()) {
						if (!ViewUtils.isBlank(result.getMessage())) {
							// A message containing "Successful" or status code 1 counts as
							// success. New requests close through showResultDialogWithDate and
							// edits through showResultDialog.
							if (result.getMessage().contains("Successful") || (result.getStatusCode() == 1)) {
								if (fromEdit) {
									showResultDialog(getString(R.string.ess_submit_request), result.getMessage());
								} else {
									showResultDialogWithDate(getString(R.string.ess_submit_request), result.getMessage());
								}
							} else {
								showAlert(getString(R.string.ess_error_title), result.getMessage());
							}
						} else {
							// With a blank message, status code 1 alone decides success, and the
							// app's own add or edit strings are shown.
							if (result.getStatusCode() == 1) {
								if (fromEdit) {
									showResultDialog(getString(R.string.ess_submit_request),
											getString(R.string.ess_req_edit_suc));
								} else {
									showResultDialogWithDate(getString(R.string.ess_submit_request),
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
						}
					} else {
						// A null status, from an exception or a missing parse, shows the add or
						// edit failure alert.
						if (fromEdit) {
							showAlert(getString(R.string.ess_error_title), getString(R.string.ess_req_edit_unable));
						} else {
							showAlert(getString(R.string.ess_error_title), getString(R.string.ess_req_add_unable));
						}
					}
				} catch (Exception ex) {
					EssLog.infoException(TAG, ex);
					if (fromEdit) {
						showAlert(getString(R.string.ess_error_title), getString(R.string.ess_req_edit_unable));
					} else {
						showAlert(getString(R.string.ess_error_title), getString(R.string.ess_req_add_unable));
					}
				}
				app.hideProgress();
			}
		}
	}

	/**
	 * Deletes the selected request. Day off is addressed by effective date and status, and time
	 * off also by start time.
	 */
	private class DeleteRequestTask extends AsyncTask<Void, String, JSONObject> {

		@Override
		protected void onPreExecute() {
			if (!isFinishing()) {
				app.showProgressDialog(ESSAddRequestActivity.this);
			}
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			JSONObject statusObj = null;
			try {
				if (!isFinishing()) {
					String result = "NC";
					// The path parts come from the selected request, not from the form, so a delete
					// removes the stored request whatever has been edited on screen.
					if ("D".equals(AppState.selectedRequest.getAvailCd())) {
						String resourceUrl = "/" + AppState.selectedRequest.getEffDateSkey() + "/" + AppState.selectedRequest.getReqStatusCd();
						String method = getString(com.valmeza.android.rws.ess.quickcheck.quickchek.R.string.ESS_DELETE);
						String contentType = getString(com.valmeza.android.rws.ess.quickcheck.quickchek.R.string.json);
						boolean isAppUrl = false;
						result = RwsHttpClient.send("controller/ess/dayoff", resourceUrl, method, contentType,
								ESSAddRequestActivity.this, isAppUrl);
					} else {
						String resourceUrl = "/" + AppState.selectedRequest.getEffDateSkey() + "/" + AppState.selectedRequest.getStartTime() + "/"
								+ AppState.selectedRequest.getReqStatusCd();
						String method = getString(com.valmeza.android.rws.ess.quickcheck.quickchek.R.string.ESS_DELETE);
						String contentType = getString(com.valmeza.android.rws.ess.quickcheck.quickchek.R.string.json);
						boolean isAppUrl = false;
						result = RwsHttpClient.send("controller/ess/timeoff", resourceUrl, method, contentType,
								ESSAddRequestActivity.this, isAppUrl);
					}

					// "NC" leaves statusObj null, which onPostExecute reports as a failed delete.
					if (!"NC".equals(result)) {
						statusObj = new JSONObject(result);
					}
				}
			} catch (Exception ex) {
				EssLog.infoException(TAG, ex);
			}

			return statusObj;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			if (!isFinishing()) {
				try {
					// A missing statusCode key makes get throw JSONException, which is caught and
					// shown as a failed delete.
					if (result != null && result.get("statusCode") != null) {
						String message = result.getString("message");
						if (!ViewUtils.isBlank(message)) {
							// Status "1" counts as success and closes the screen through
							// showResultDialog with result 1; any other status leaves the screen
							// open with an alert.
							if ("1".equals(result.getString("statusCode"))) {
								showResultDialog(getString(R.string.ess_del_request), message);
							} else {
								showAlert(getString(R.string.ess_del_request), message);
							}
						} else {
							if ("1".equals(result.getString("statusCode"))) {
								showResultDialog(getString(R.string.ess_del_request),
										getString(R.string.ess_req_delete_suc));
							} else {
								showAlert(getString(R.string.ess_del_request), getString(R.string.ess_req_del_unable));
							}
						}
					} else {
						showAlert(getString(R.string.ess_del_request), getString(R.string.ess_req_del_unable));
					}
				} catch (JSONException e) {
					EssLog.infoException(TAG, e);
					showAlert(getString(R.string.ess_del_request), getString(R.string.ess_req_del_unable));
				}
				app.hideProgress();
			}
		}
	}

	/**
	 * Asks the server whether saving would exceed the configured leave limit, then either submits
	 * or lets the user confirm.
	 */
	private class CheckLeaveLimitTask extends AsyncTask<Void, String, LabeledResponse> {

		@Override
		protected void onPreExecute() {
			if (!isFinishing()) {
				app.showProgressDialog(ESSAddRequestActivity.this);
			}
		}

		@Override
		protected LabeledResponse doInBackground(Void... params) {
			LabeledResponse response = null;
			try {
				if (!isFinishing()) {
					// The body is built first, so for a new time off fromMinutes already holds the
					// form's start minutes when the path is built. A day off keeps "0".
					JSONObject inputData = buildSubmitRequest();
					List<String> args = new ArrayList<String>();
					if (fromEdit) {
						// Edits use the stored date, and new requests use the effDateSkey just
						// written into the body.
						args.add(String.valueOf(effDateSkey));
					} else {
						args.add(inputData.getString("effDateSkey"));
					}
					args.add(String.valueOf(fromMinutes));
					args.add("R");

					String resourceUrl = ResourceUtils.formatString(ESSAddRequestActivity.this,R.string.max_associates_on_leave_exceeded, args);
					String data = inputData.toString();
					String method = getString(R.string.POST);
					String contentType = getString(R.string.json);
					boolean isAppUrl = false;
					String result = RwsHttpClient.send(resourceUrl, data, method, contentType,ESSAddRequestActivity.this, isAppUrl);

					if ("NC".equals(result)) {
						response = new LabeledResponse();
					} else {
						FieldFactorySelector ffs = new FieldFactorySelector();
						response = (LabeledResponse) ffs.createField(result, 17,
								"JSON", ESSAddRequestActivity.this);
					}
				}
			} catch (JSONException ex) {
				EssLog.warnException(TAG, ex);
			}
			return response;
		}

		@Override
		protected void onPostExecute(LabeledResponse result) {
			if (!isFinishing()) {
				app.hideProgress();
				try {
					if (result != null) {
						// Status "1" submits straight away. Any other status with a message lets
						// the user submit anyway with OK or stop with Cancel.
						if ("1".equals(result.getStatusCode())) {
							new SubmitRequestTask().execute();
						} else {
							if (!ViewUtils.isBlank(result.getMessage())) {
								AlertDialog alertDialog = new AlertDialog.Builder(ESSAddRequestActivity.this)
										.create();
								alertDialog.setTitle(getString(R.string.ess_add_request));
								alertDialog.setMessage(result.getMessage());
								alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ess_ok),
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int whichButton) {
												new SubmitRequestTask().execute();
											}
										});

								alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
										getString(R.string.ess_cancel), new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int whichButton) {
												dialog.dismiss();
											}
										});
								alertDialog.show();
							} else {
								// A non-success status with a blank message is treated as an add
								// failure and nothing is submitted.
								showAlert(getString(R.string.ess_error_title),
										getString(R.string.ess_req_add_unable));
							}
						}
					} else {
						showAlert(getString(R.string.ess_error_title),
								getString(R.string.ess_req_add_unable));
					}
				} catch (Exception ex) {
					EssLog.infoException(TAG, ex);
				}
			}
		}
	}

	/**
	 * Shows the result message; OK closes the screen with result 1.
	 */
	public void showResultDialog(String title, String msg) {
		try {
			if (!isFinishing()) {
				AlertDialog alertDialog = new AlertDialog.Builder(ESSAddRequestActivity.this).create();
				alertDialog.setTitle(title);
				alertDialog.setMessage(msg);
				alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ess_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
								setResult(1);
								finish();
							}
						});
				alertDialog.show();
			}
		} catch (Exception ex) {
			EssLog.infoException(TAG, ex);
		}
	}

	/**
	 * Shows the result message; OK closes the screen returning the request date.
	 */
	private void showResultDialogWithDate(String title, String msg) {
		try {
			if (!isFinishing()) {
				AlertDialog alertDialog = new AlertDialog.Builder(ESSAddRequestActivity.this).create();
				alertDialog.setTitle(title);
				alertDialog.setMessage(msg);
				alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ess_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
								Intent returnIntent = new Intent();
								// REQUEST_DATE is the date text of the current type in the slashed
								// app format, returned with RESULT_OK.
								if ("D".equals(requestType)) {
									returnIntent.putExtra("REQUEST_DATE", startDateView.getText().toString());
								} else {
									returnIntent.putExtra("REQUEST_DATE", timeStartView.getText().toString());
								}
								setResult(RESULT_OK, returnIntent);
								finish();
							}
						});
				alertDialog.show();
			}
		} catch (Exception ex) {
			EssLog.infoException(TAG, ex);
		}
	}

	/**
	 * Reads the duration text as a time of day. "02:30 h" matches "HH:mm' h'" and a bare "3h"
	 * matches "HH'h'". If the text does not parse, the result is 0, which validateForm does not
	 * catch.
	 */
	private int readDurationMinutes() {
		long durationMins = 0;
		try {
			if (durationView.getText().toString().contains(":")) {
				Date date = new SimpleDateFormat("HH:mm' h'", Locale.US).parse(durationView.getText().toString());
				durationMins = TimeUtils.minutesOfDay(date);
			} else {
		SimpleDateFormat durationFormatter = new SimpleDateFormat("HH'h'", Locale.US);
		 Date date = durationFormatter.parse(durationView.getText().toString());
				durationMins = TimeUtils.minutesOfDay(date);
			}
		} catch (ParseException ex) {
			EssLog.infoException(TAG, ex);
		}
		return (int) durationMins;
	}

	/**
	 * Parses From with the format that matches USE_24HR_FMT. A failed parse is logged and gives 0,
	 * which reads as midnight.
	 */
	private int readStartMinutes() {
		int startMins = 0;
		SimpleDateFormat formatter = null;
		if ("Y".equals(AppState.properties.getProperty(getString(R.string.USE_24HR_FMT)))) {
			formatter = new SimpleDateFormat("KK:mm", Locale.getDefault());
		} else {
			formatter = new SimpleDateFormat("hh:mm a", Locale.getDefault());
			DateFormatSymbols dfs = new DateFormatSymbols(Locale.getDefault());
			// The am and pm symbols are replaced so that text such as "10:30 am" matches "hh:mm a"
			// whatever the locale's own markers are.
			String[] ampm = new String[] { "am", "pm" };
			dfs.setAmPmStrings(ampm);
			formatter.setDateFormatSymbols(dfs);
		}
		try {
			Date d = formatter.parse(fromView.getText().toString());
			startMins = TimeUtils.minutesOfDay(d);
		} catch (Exception ex) {
			EssLog.infoException(TAG, ex);
		}
		return startMins;
	}

	private void showConflicts(final ArrayList<RangeRecord> shiftConflicts,
			final ArrayList<TextPair> avpConflicts) {
		try {
			if (ViewUtils.isEmptyList(shiftConflicts) && ViewUtils.isEmptyList(avpConflicts)) {
				conflictsView.setText(getString(R.string.ess_no_conflict_msg));
				conflictsView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ess_no_conflict, 0, 0, 0);
				conflictsView.setTextColor(getResources().getColor(R.color.black));

				conflictsView.setClickable(false);
			} else {
				conflictDetailsLayout.setVisibility(View.VISIBLE);
				String msg = "";

				int count = 0;

				// Both lists non-empty give a combined count with its own message. Example: 2
				// shift and 1 AVP conflicts make 3, formatted into the plural combined message as
				// argument {0}.
				if ((!ViewUtils.isEmptyList(shiftConflicts)) && (!ViewUtils.isEmptyList(avpConflicts))) {
					count = shiftConflicts.size() + avpConflicts.size();
					Object[] messageArguments = {count};

					if (count == 1) {
						MessageFormat formatter = new MessageFormat(getResources().getString(R.string.ess_conflict_count_msg),
										Locale.getDefault());
						msg = formatter.format(messageArguments);
					} else {
						MessageFormat formatter = new MessageFormat(getResources().getString(R.string.ess_conflicts_count_msg),
										Locale.getDefault());
						msg = formatter.format(messageArguments);
					}
				} else if (!ViewUtils.isEmptyList(shiftConflicts)) {
					count = shiftConflicts.size();
					Object[] messageArguments = {count};

					if (count == 1) {
						MessageFormat formatter = new MessageFormat(getResources().getString(R.string.ess_schedule_conflict_count_msg),
										Locale.getDefault());
						msg = formatter.format(messageArguments);
					} else {
						MessageFormat formatter = new MessageFormat(getResources().getString(R.string.ess_schedule_conflicts_count_msg),
								Locale.getDefault());
						msg = formatter.format(messageArguments);
					}
				} else if (!ViewUtils.isEmptyList(avpConflicts)) {
					count = avpConflicts.size();
					Object[] messageArguments = {count};

					if (count == 1) {
						MessageFormat formatter = new MessageFormat(getResources().getString(R.string.ess_avp_conflict_count_msg),
										Locale.getDefault());
						msg = formatter.format(messageArguments);
					} else {
						MessageFormat formatter = new MessageFormat(getResources().getString(R.string.ess_avp_conflicts_count_msg),
										Locale.getDefault());
						msg = formatter.format(messageArguments);
					}

				}
				
				// With conflicts, the row gets the alert icon, blue text and a click that opens
				// the conflict screen with IS_SUBMIT_CLICKED false, so it only displays them.
				if (count > 0) {
					conflictsView.setText(msg);
					conflictsView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ess_conflict_alert, 0,
							R.drawable.ess_cal_arrow_right1, 0);
					conflictsView.setTextColor(getResources().getColor(R.color.ess_dark_blue));
					conflictsView.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Intent i = new Intent(ESSAddRequestActivity.this, ESSRequestConflictActivity.class);
							i.putExtra("SHIFT_CONFLICT_DATA", shiftConflicts);
							i.putExtra("AVP_CONFLICT_DATA", avpConflicts);
							i.putExtra("IS_SUBMIT_CLICKED", false);
							i.putExtra("REQUEST_TYPE", requestType);
							startActivity(i);
						}
					});
					conflictsView.setClickable(true);
				} else {
					conflictsView.setText(getString(R.string.ess_no_conflict_msg));
					conflictsView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ess_no_conflict, 0, 0, 0);
					conflictsView.setTextColor(getResources().getColor(R.color.black));

					conflictsView.setClickable(false);
				}
			}
		} catch (Exception ex) {
			EssLog.infoException(TAG, ex);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		try {
			// Request codes: 1234 for holiday hours, 10 for notes and 11 for the reason. Each code
			// is checked against its own result code before anything is read.
			switch (requestCode) {
			case 1234:
				if (resultCode == 1234) {
					Bundle extras = intent.getExtras();
					if (extras != null) {
						// The returned hours replace employeeHoursJson, which validateForm
						// requires and buildSubmitRequest sends when balance validation is on.
						if (extras.containsKey("employeeAvailableHoursDetail")) {
							employeeHoursJson = extras.getString("employeeAvailableHoursDetail");
						}
					}
					break;
				}
				// any other result falls through to the notes handling
			case 10:
				if (resultCode == RESULT_OK) {
					String notesString = "";
					Bundle extras = intent.getExtras();
					if (extras != null && extras.containsKey("MY_NOTES")) {
						notesString = extras.getString("MY_NOTES");
					}
					// A missing MY_NOTES extra sets the notes to empty.
					notesView.setText(notesString);
				}
				break;
			case 11:
				if (resultCode == RESULT_OK) {
					Bundle extras = intent.getExtras();

					if (extras != null) {
						if (extras.containsKey("REASON_CODE")) {
							reasonCode = extras.getString("REASON_CODE");
						}

						if (extras.containsKey("REASON_DESC")) {
							reasonDesc = extras.getString("REASON_DESC");
						}

						// After a new reason the code and description are stored and the accrual
						// data is fetched again, so the balance and conflicts match the reason.
						reasonView.setText(reasonDesc);
						new FetchAccrualTask().execute();
					}
				}
				break;
			default:
				break;
			}
		} catch (Exception ex) {
			EssLog.infoException(TAG, ex);
		}
	}

	/**
	 * Recomputes To from From and Duration on each text change, including writes made by code.
	 */
	private class TimeWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			try {

				String timeFrom = fromView.getText().toString();
				String duration = durationView.getText().toString();
				if (!ViewUtils.isBlank(timeFrom) && !ViewUtils.isBlank(duration)) {
					int timetoInt = readStartMinutes();
					int durationInt = readDurationMinutes();
					// The sum wraps once past 1440 minutes. Example: 1380 + 120 = 1500 becomes 60,
					// shown as 01:00.
					int toTime = timetoInt + durationInt;
					if (toTime > (24 * 60)) {
						toTime = toTime - (24 * 60);
					}
					long timetoInMin = 0;
					if (toTime > (24 * 60)) {
						timetoInMin = toTime - (24 * 60);
					} else {
						timetoInMin = toTime;
					}
					String to = "";
					try {
						to = TimeUtils.formatMinutes(timetoInMin,
								ESSAddRequestActivity.this);
						toView.setText(to);
						// A fetch starts only when the time-off date is set, so To updates even
						// when no balance is queried.
						if (!ViewUtils.isBlank(timeStartView.getText().toString())) {
							new FetchAccrualTask().execute();
						}
					} catch (Exception ex) {
						EssLog.infoException(TAG, ex);
					}
				}
			} catch (Exception ex) {
				EssLog.infoException(TAG, ex);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}

	/**
	 * Clears the holiday hours whenever a date field's text changes, so hours picked for one range
	 * are not sent with another.
	 */
	private class ClearHoursWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
      employeeHoursJson = null;
    }
	}

}
