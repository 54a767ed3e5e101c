/*
 * Lets the user review and submit an extra-work request for one shift. Shift date, start and end
 * times, duration, time off and notes come from the launching intent's extras, and the user can
 * change times through picker dialogs and notes through a separate activity. On save, "MyEW"
 * requests are checked and their displayed times parsed back into minutes. The request is then
 * posted by SubmitRequestTask, or first sent to an alerts endpoint by FetchAlertsTask when the
 * violation-check feature is on. A non-empty alert list opens an alerts screen whose OK result
 * starts the submit. Shared AppState statics supply the cached JSON, properties and released-to
 * stores.
 */
package com.valmeza.android.rws.ess.shiftrequest;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.method.ScrollingMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.core.BaseActivity;
import com.valmeza.android.rws.ess.core.ESSApplication;
import com.valmeza.android.rws.ess.helpers.ConfigParser;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.helpers.TimeUtils;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.util.AppState;
import com.valmeza.android.rws.ess.util.ResourceUtils;
import com.valmeza.android.rws.ess.util.RwsHttpClient;
import com.valmeza.android.rws.ess.util.TimePickerFragment;
import com.valmeza.android.rws.ess.util.TimePickerFragment2;
import com.valmeza.android.rws.ess.util.TimePickerFragment3;

import java.io.Serializable;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * This activity represents the screen which displays fields for add extra work
 * request.
 */
public class ESSAddExtraWorkRequest extends BaseActivity implements
		View.OnClickListener {

	/** The TextView title. */
	private TextView titleView;

	/** The notes view. */
	private TextView notesView;

	/** The TextView start time view. */
	private TextView startTimeView;

	/** The TextView end time view. */
	private TextView endTimeView;

	/** The TextView duration view. */
	private TextView durationView;

	/** The TextView schedule day view. */
	private TextView scheduleDayView;

	/** The LinearLayout release to layout view. */
	private LinearLayout releasedToLayout;

	/** The LinearLayout time off layout view. */
	private LinearLayout timeOffLayout;

	/** The TextView time off view. */
	private TextView timeOffView;

	/** The TextView released to view. */
	private TextView releasedToView;

	/** The TextView released to label view. */
	private TextView releasedToLabelView;

	/** The LinearLayout notes view. */
	private LinearLayout notesLayout;

	/** The App object. */
	private ESSApplication app;

	/** The time off. */
	private String timeOff;

	/** The unit ID. */
	private String unitId = null;

	/** The duration. */
	private int duration;

	/** The start time. */
	private int startTime;

	/** The end time. */
	private int endTime;

	/** The boolean flag value that indicates hour format. */
	private boolean use24HourFormat = false;

	/** The boolean flag value that indicates violation check. */
	private boolean violationCheckEnabled = false;

	/** The tag used to identify the class in the log statements. */
	private static final String logTag = "$"
			+ ESSAddExtraWorkRequest.class.getSimpleName() + "$";

	/** The string genShiftID. */
	private String genShiftId;

	/** The string shiftDate. */
	private String shiftDate;

	/** The amPmTimeFormat. */
	private SimpleDateFormat amPmTimeFormat = new SimpleDateFormat("hh:mm a",
			Locale.getDefault());

	/** The 24-hour time format. */
	private SimpleDateFormat twentyFourHourFormat = new SimpleDateFormat(
			"HH:mm", Locale.getDefault());

	/** The duration format. */
	private SimpleDateFormat durationFormat = new SimpleDateFormat(
			"HH:mm' h'", Locale.getDefault());

	/** The request type. */
	private String requestType;

	/** {@inheritDoc} */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ess_show_extra_work);
		// Any failure during setup is only logged, so the screen can open with some fields
		// unfilled.
		try {
			app = (ESSApplication) this.getApplicationContext();
			initViews();
		} catch (Exception e) {
			EssLog.warnException(logTag, e);
		}
	}

	/** This methods does field initialization. */
	@SuppressLint("ClickableViewAccessibility")
	private void initViews() {
		try {
			titleView = (TextView) findViewById(R.id.tv_title);
			final ScrollView detailScrollView = (ScrollView) findViewById(R.id.extra_work_req_details);
			final ImageButton homeimageBTN = (ImageButton) findViewById(R.id.btn_home);
			final Button saveBTN = (Button) findViewById(R.id.BTN_save);
			notesView = (TextView) findViewById(R.id.et_notes);
			startTimeView = (TextView) findViewById(R.id.tv_start_time);
			endTimeView = (TextView) findViewById(R.id.tv_end_time);
			durationView = (TextView) findViewById(R.id.tv_duration);
			scheduleDayView = (TextView) findViewById(R.id.TV_sch_day);
			timeOffLayout = (LinearLayout) findViewById(R.id.ll_time_off);
			timeOffView = (TextView) findViewById(R.id.tv_time_off);
			releasedToLayout = (LinearLayout) findViewById(R.id.ll_released_to);
			releasedToView = (TextView) findViewById(R.id.tv_released_to);
			releasedToLabelView = (TextView) findViewById(R.id.tv_released_to_label);
			notesLayout = (LinearLayout) findViewById(R.id.ll_notes);

			// Missing extras leave every field at its default, and updateViews then works from
			// those defaults.
			final Bundle bundle = this.getIntent().getExtras();
			if (bundle != null) {
				requestType = bundle.getString("requestType");
				genShiftId = bundle.getString("genShiftID");
				// Notes are copied only when present, non-null and not the literal text "null".
				if (bundle.containsKey("myNotesTV")
						&& bundle.getString("myNotesTV") != null
						&& !"null".equals(bundle.getString("myNotesTV"))) {
					notesView.setText(bundle.getString("myNotesTV"));
				}
				shiftDate = bundle.getString("date");
				// Absent start or end times fall back to AppState.defaultTimeValue, while an
				// absent duration becomes 0 through Bundle.getInt's default.
				if (bundle.containsKey("startTime")) {
					startTime = bundle.getInt("startTime");
				} else {
					startTime = AppState.defaultTimeValue;
				}
				if (bundle.containsKey("endTime")) {
					endTime = bundle.getInt("endTime");
				} else {
					endTime = AppState.defaultTimeValue;
				}
				duration = bundle.getInt("duration");
				if (bundle.containsKey("timeOff")) {
					timeOff = bundle.getString("timeOff");
				}

			}
			// The feature counts as on only when the cached value equals "Y" in any letter case.
			// If jsonCache exists but has no productFeatures object, getJSONObject throws and the
			// outer catch skips all the listener setup and updateViews below.
			if ((AppState.jsonCache != null)
					&& AppState.jsonCache.getJSONObject("productFeatures")
							.has("CHK_VIOLATIONS_WHILE_ADD_REQUEST")) {
				violationCheckEnabled = AppState.jsonCache
						.getJSONObject("productFeatures")
						.getString("CHK_VIOLATIONS_WHILE_ADD_REQUEST")
						.toUpperCase(Locale.getDefault()).equals("Y");
			}

			homeimageBTN.setOnClickListener(this);
			saveBTN.setOnClickListener(this);
			notesView.setOnClickListener(this);
			// This listener pairs with the notes listener below: touching the page lets the
			// ScrollView intercept again, so the page scrolls. Both return false, so normal touch
			// handling still runs.
			detailScrollView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(final View v, final MotionEvent event) {
					notesView.getParent().requestDisallowInterceptTouchEvent(
							false);
					return false;
				}
			});
			// Touching the notes view stops its parent from intercepting the gesture, so the notes
			// text scrolls inside itself instead of the whole page.
			notesView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(final View v, final MotionEvent event) {
					notesView.getParent().requestDisallowInterceptTouchEvent(
							true);
					return false;
				}
			});
			notesView.setMovementMethod(new ScrollingMovementMethod());
			// This flag decides which format submitRequest uses to parse the displayed start and
			// end times.
			use24HourFormat = "Y".equals(properties
					.getProperty(getString(R.string.USE_24HR_FMT)));
			updateViews();

		} catch (Exception e) {
			EssLog.warnException(logTag, e);
		}
	}

	/** This methods sets values to various fields. */
	private void updateViews() {
		try {
			// The date is read again from the extras, so this method gives the same result whether
			// or not initViews set it.
			final Bundle extras = this.getIntent().getExtras();
			if (extras != null) {
				shiftDate = extras.getString("date");
			}
			// The notes row is visible only when the XTRASHIFT_COMMENTS flag allows READ.
			if (ConfigParser.isFlagEnabledIfSupported(
					"XTRASHIFT_COMMENTS", "READ")) {
				notesLayout.setVisibility(View.VISIBLE);
			} else {
				notesLayout.setVisibility(View.GONE);
			}
			if (!ViewUtils.isBlank(timeOff)) {
				timeOffView.setText(timeOff);
				timeOffLayout.setVisibility(View.VISIBLE);
			} else {
				timeOffLayout.setVisibility(View.GONE);
			}
			// Released-to stores take priority over a transferred-to store, and the row is hidden
			// when neither is set.
			if (AppState.releasedToStores != null
					&& AppState.releasedToStores.size() > 0) {
				String assignmentUnitId = "";
				// Store keys are joined with ", " in the map's iteration order, e.g. keys A and B
				// display as "A, B".
				for (Map.Entry<String, ?> entry : AppState.releasedToStores
						.entrySet()) {
					if (ViewUtils.isBlank(assignmentUnitId)) {
						assignmentUnitId = entry.getKey();
					} else {
						assignmentUnitId = assignmentUnitId + ", "
								+ entry.getKey();
					}
				}
				if (!ViewUtils.isBlank(assignmentUnitId)) {
					releasedToLayout.setVisibility(View.VISIBLE);
					releasedToView.setText(assignmentUnitId);
				} else {
					releasedToLayout.setVisibility(View.GONE);
				}
			} else {
				if (!ViewUtils.isBlank(AppState.transferredToStore)) {
					releasedToLayout.setVisibility(View.VISIBLE);
					releasedToView.setText(AppState.transferredToStore);
					// The label is switched to the transferred-to-store text, so the same row
					// serves both cases.
					releasedToLabelView.setText(getString(R.string.ess_transfered_to_store));

				} else {
					releasedToLayout.setVisibility(View.GONE);
				}
			}

			try {
				// shiftDate must be in yyyyMMdd form. A null date becomes the text "null" through
				// the concatenation, fails to parse, and leaves the day label unset.
				final SimpleDateFormat currentDateFormat = new SimpleDateFormat(
						AppState.dateFormatWeekdayMonthDay, Locale.getDefault());
				final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd",
						Locale.getDefault());
				Date date = sdf.parse(shiftDate + "");
				scheduleDayView.setText(currentDateFormat.format(date));
			} catch (ParseException e) {
				e.printStackTrace();
				EssLog.infoException(logTag, e);
			}
			// TimeUtils turns the stored minute values into display text, and submitRequest later
			// parses that text back into minutes.
			final String startTimeStr = TimeUtils.formatTimeOfDay(startTime,
					this);
			startTimeView.setText(startTimeStr);

			final String endTimeStr = TimeUtils.formatTimeOfDay(endTime, this);
			endTimeView.setText(endTimeStr);

			// A zero duration leaves the duration view blank, so a "MyEW" submit will be rejected
			// until the user picks a duration.
			if (duration != 0) {
				final String currentDuration = TimeUtils.formatHoursMinutes(duration);
				durationView.setText(currentDuration);
			}
			// These listeners are attached only after the values are shown, so a failure earlier
			// in this method leaves the time fields unclickable.
			startTimeView.setOnClickListener(this);
			endTimeView.setOnClickListener(this);
			durationView.setOnClickListener(this);
		} catch (Exception e) {
			EssLog.warnException(logTag, e);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void onClick(final View view) {
		switch (view.getId()) {
		case R.id.btn_home:
			// The home button goes back and then finishes this activity explicitly.
			this.onBackPressed();
			this.finish();
			break;
		case R.id.BTN_save:
			submitRequest();
			break;
		case R.id.et_notes:
			openNotesEditor();
			break;
		case R.id.tv_start_time:
			showTimePicker(view);
			break;
		case R.id.tv_end_time:
			showTimePicker(view);
			break;
		case R.id.tv_duration:
			showDurationPicker(view);
			break;
		default:
			break;
		}
	}

	/** This methods handles click on submit button. */
	private void submitRequest() {
		try {
			// Only "MyEW" requests are validated and re-parsed. Other request types are sent with
			// the start, end and duration values taken from the extras.
			if ("MyEW".equals(requestType)) {
				// Each blank field stops the save with its own error alert, checked in the order
				// start, end, duration.
				if (ViewUtils.isBlank(startTimeView.getText() + "")) {
					showAlert(getString(R.string.ess_error_title),
							getString(R.string.ess_srt_tm_compl));
					return;
				}
				if (ViewUtils.isBlank(endTimeView.getText() + "")) {
					showAlert(getString(R.string.ess_error_title),
							getString(R.string.ess_end_tm_compl));
					return;
				}
				if (ViewUtils.isBlank(durationView.getText() + "")) {
					showAlert(getString(R.string.ess_error_title),
							getString(R.string.ess_dur_tm_compl));
					return;
				}
				try {
					if (ViewUtils.isBlank(durationView.getText() + "")) {
						duration = 0;
					} else {
						// Duration text is parsed with the "HH:mm' h'" pattern and converted by
						// TimeUtils.minutesOfDay. If parsing fails, the earlier duration value is
						// kept.
						Date date = durationFormat.parse(durationView.getText()
								.toString());
						duration = TimeUtils.minutesOfDay(date);
					}
				} catch (ParseException e) {
					e.printStackTrace();
					EssLog.infoException(logTag, e);
				}
				// The parse format must match the flag that chose the picker in showTimePicker.
				// Otherwise parsing fails, and the old start or end value is kept and only logged.
				if (use24HourFormat) {
					try {
						Date date = twentyFourHourFormat.parse(startTimeView
								.getText() + "");
						startTime = TimeUtils.minutesOfDay(date);
					} catch (ParseException e) {
						EssLog.infoException(logTag, e);
					}
					try {
						Date date1 = twentyFourHourFormat.parse(endTimeView
								.getText() + "");
						endTime = TimeUtils.minutesOfDay(date1);
					} catch (ParseException e) {
						EssLog.infoException(logTag, e);
					}
				} else {
					// The locale's AM/PM markers are replaced with "am" and "pm" on the shared
					// amPmTimeFormat field. The displayed text is then parsed against those
					// markers whatever the device locale is.
					final DateFormatSymbols dfs = new DateFormatSymbols(
							Locale.getDefault());
					String[] weeks = { "am", "pm" };
					dfs.setAmPmStrings(weeks);
					amPmTimeFormat.setDateFormatSymbols(dfs);
					try {
						Date date = amPmTimeFormat.parse(startTimeView
								.getText().toString());
						startTime = TimeUtils.minutesOfDay(date);
					} catch (ParseException e) {
						EssLog.infoException(logTag, e);
					}
					try {
						Date date1 = amPmTimeFormat.parse(endTimeView.getText()
								+ "");
						endTime = TimeUtils.minutesOfDay(date1);
					} catch (ParseException e) {
						EssLog.infoException(logTag, e);
					}
				}
				// This is the span from start to end. A day (1440 minutes) is added when end is
				// not after start, e.g. start 1320 and end 120 give 120 - 1320 + 1440 = 240. Equal
				// times give a full 1440.
				int durationCalc = endTime - startTime;
				if (startTime >= endTime) {
					durationCalc = durationCalc + 1440;
				}
				// The duration may not exceed that span. With the 240-minute span above, a
				// 300-minute duration is rejected and nothing is sent.
				if (duration > durationCalc) {
					showAlert(getString(R.string.ess_error_title),
							getString(R.string.ess_dur_grt_end_srt));
					return;
				}
			}
			// With the violation check on, the request is first posted to the alerts endpoint, and
			// submission only follows from handleAlertsResponse or the alerts screen's result.
			if (violationCheckEnabled) {
				new FetchAlertsTask().execute();
			} else {
				new SubmitRequestTask().execute();
			}
		} catch (Exception e) {
			EssLog.warnException(logTag, e);
		}
	}

	/**
	 * This methods opens a duration picker in response to click on duration TextView.
	 *
	 * @param view
	 *          the View.
	 */
	private void showDurationPicker(final View view) {
		try {
			// The isFinishing check stops a dialog fragment from being shown on an activity that
			// is closing.
			if (!isFinishing()) {
				use24HourFormat = "Y".equals(AppState.properties
						.getProperty(getString(R.string.USE_24HR_FMT)));
				// The tapped TextView is handed to the picker fragment. The "isActivity" argument
				// is set to true for every picker this class opens.
				DialogFragment newFragment = new TimePickerFragment(
						(TextView) view);
				Bundle bundle = new Bundle();
				bundle.putBoolean("isActivity", true);
				newFragment.setArguments(bundle);
				newFragment.show(getSupportFragmentManager(), "Select Duration");
			}
		} catch (Exception e) {
			EssLog.warnException(logTag, e);
		}
	}

	/**
	 * This methods opens a time picker in response to click on start/end time TextView.
	 *
	 * @param view
	 *          the View.
	 */

	private void showTimePicker(final View view) {
		try {
			if (!isFinishing()) {
				// The flag is refreshed from AppState.properties before the picker is chosen, so
				// the picker's format matches the one submitRequest uses to parse.
				use24HourFormat = "Y".equals(AppState.properties
						.getProperty(getString(R.string.USE_24HR_FMT)));
				DialogFragment newFragment;
				// TimePickerFragment2 is used for 24-hour display and TimePickerFragment3
				// otherwise.
				if (use24HourFormat) {
					newFragment = new TimePickerFragment2((TextView) view);
				} else {
					newFragment = new TimePickerFragment3((TextView) view);
				}
				Bundle bundle = new Bundle();
				bundle.putBoolean("isActivity", true);
				newFragment.setArguments(bundle);
				newFragment.show(getSupportFragmentManager(),
						getString(R.string.ess_sel_time));
			}
		} catch (Exception e) {
			EssLog.warnException(logTag, e);
		}
	}

	/** This method opens add notes screen in response to click on Notes TextView. */
	private void openNotesEditor() {
		try {
			if (!isFinishing()) {
				// The current notes, request type and title go to the notes editor. Request code 1
				// routes its result back to the notes case in onActivityResult.
				final Intent intent = new Intent(this, ESSAddMyNotes.class);
				intent.putExtra("MY_NOTES", notesView.getText()
						.toString());
				intent.putExtra("REQUEST_TYPE", requestType);
				intent.putExtra("TITLE", titleView.getText()
						.toString());
				this.startActivityForResult(intent, 1);
				overridePendingTransition(
						android.R.anim.slide_in_left,
						android.R.anim.slide_out_right);
			}
		} catch (Exception e) {
			EssLog.warnException(logTag, e);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			switch (requestCode) {
			case 1:
				// An OK result replaces the notes with MY_NOTES, or with an empty string when the
				// key is absent. A null data intent throws here and is logged by the inner catch.
				if (resultCode == RESULT_OK) {
					try {
						String myNotes = "";
						final Bundle extras = data.getExtras();
						if (extras != null) {
							if (extras.containsKey("MY_NOTES")) {
								myNotes = extras.getString("MY_NOTES");
							}
						}
						notesView.setText(myNotes);
					} catch (Exception e) {
						EssLog.warnException(logTag, e);
					}
				}
				break;

			// Code 12 is the alerts screen started by FetchAlertsTask. Only an OK result sends the
			// request, so any other result leaves it unsent.
			case 12:
				if (resultCode == RESULT_OK) {
					new SubmitRequestTask().execute();
				}
				break;

			default:
				break;
			}
		} catch (Exception e) {
			EssLog.infoException(logTag, e);
		}
	}

	/** {@inheritDoc} */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// The released-to stores are cleared here so the next screen that reads AppState does
			// not inherit this screen's selection.
			AppState.releasedToStores = null;
		} catch (Exception e) {
			EssLog.warnException(logTag, e);
		}
	}

	/** AsyncTask for submitting request. */
	private class SubmitRequestTask extends AsyncTask<Void, Void, String> {
		/**
		 * The notes are captured when the task is built on the UI thread, before doInBackground
		 * runs, so edits made after pressing save are not sent.
		 */
		String requestorNotes = notesView.getText().toString();

		@Override
		protected String doInBackground(final Void... params) {
			return postRequest(params);
		}

		@Override
		protected void onPostExecute(final String result) {
			handleResponse(result);
		}

		@Override
		protected void onPreExecute() {
			// Any progress indicator already showing is hidden first, so the one left over from
			// FetchAlertsTask is replaced rather than stacked.
			if (!isFinishing()) {
				app.hideProgress();
				app.showProgressDialog(ESSAddExtraWorkRequest.this);
			}
		}

		protected String postRequest(Void... params) {
			try {
				if (!isFinishing()) {
					ArrayList<String> inputList = new ArrayList<String>();
					// Released store keys are joined with commas and no spaces. With keys A and B
					// the loop builds ",A,B" and substring(1) drops the first comma, giving "A,B".
					if (AppState.releasedToStores != null
							&& AppState.releasedToStores.size() > 0) {
						Set<String> releaseKeys = AppState.releasedToStores.keySet();
						List<String> releaseList = new ArrayList<String>(
								releaseKeys);
						if (releaseList.size() == 1) {
							unitId = releaseList.get(0);
						} else {
							unitId = "";
							for (String string : releaseList) {
								unitId = unitId + "," + string;
							}
							unitId = unitId.substring(1);
						}
					} else if (ViewUtils.isBlank(unitId)) {
						try {
							unitId = AppState.jsonCache
									.getJSONObject("associateBasicDetailsBO")
									.getString("homeUnitId");
						} catch (JSONException e) {
							EssLog.warnException(logTag, e);
						}
					}
					// The list order (unit id, then shift id) fills the placeholders of the URL
					// template in that order.
					inputList.add(unitId);
					inputList.add(genShiftId);
					JSONObject requestObject = new JSONObject();
					try {
						requestObject
								.put("startTime", startTime + "");
						// When end is after start, the end time is sent as an Integer. Otherwise
						// it is sent as the string of end plus 1440, e.g. start 1320 and end 120
						// send "1560". The start time and duration are always sent as strings.
						requestObject
								.put("endTime",
										(endTime > startTime) ? Integer.valueOf(endTime)
												: ((endTime + 1440) + ""));
						requestObject
								.put("duration", duration + "");
						requestObject.put("requestorNotes",
								requestorNotes);
						requestObject.put("shiftDate", shiftDate);
					} catch (JSONException e) {
						EssLog.warnException(logTag, e);
					}
					String jsonString = requestObject.toString();
					String completeUrl = ResourceUtils.formatString(
							ESSAddExtraWorkRequest.this,
							R.string.add_extra_work_request_url, inputList);
					// The response text is returned to onPostExecute. An empty string is returned
					// when the activity is finishing or any step throws.
					return RwsHttpClient.send(completeUrl, jsonString,
							getString(R.string.POST),
							getString(R.string.json),
							ESSAddExtraWorkRequest.this);
				}
			} catch (Exception e) {
				EssLog.warnException(logTag, e);
			}
			return "";
		}

		protected void handleResponse(final String response) {
			if (!isFinishing()) {
				app.hideProgress();
				try {
					// A dialog appears only for statusCode 1 or -1. A blank response or any other
					// code just hides progress, and a response that is not JSON ends in the
					// JSONException catch.
					if (!ViewUtils.isBlank(response)
							&& ((new JSONObject(response)
									.getInt("statusCode") == 1) || (new JSONObject(
									response).getInt("statusCode") == -1))) {
						if (!isFinishing()) {
							final AlertDialog alertDialog = new AlertDialog.Builder(
									ESSAddExtraWorkRequest.this)
									.create();
							alertDialog
									.setTitle(getString(R.string.ess_request_extra_work));
							final String message = new JSONObject(response)
									.getString("message");
							// The server's message is preferred. Without one, the dialog shows the
							// success text for code 1 and the failure text for -1.
							if (!ViewUtils.isBlank(message)) {
								alertDialog.setMessage(message);
							} else {
								if ((new JSONObject(response)
										.getInt("statusCode") == 1)) {
									alertDialog
											.setMessage(getString(R.string.ess_req_add_suc));
								} else {
									alertDialog
											.setMessage(getString(R.string.ess_req_add_unable));
								}
							}
							// OK both dismisses the dialog and leaves the screen, and the dialog
							// cannot be cancelled, so this is the only way out of it.
							alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
									getString(R.string.ess_ok),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												final DialogInterface dialog,
												final int which) {
											dialog.dismiss();
											ESSAddExtraWorkRequest.this.onBackPressed();
											ESSAddExtraWorkRequest.this.finish();
										}
									});
							alertDialog.setCancelable(false);
							alertDialog.show();
						}
					}
				} catch (JSONException e) {
					EssLog.warnException(logTag, e);
				}
			}
		}
	}

	/** AsyncTask for fetching alerts. */
	private class FetchAlertsTask extends AsyncTask<Void, Void, String> {
		String requestorNotes = notesView.getText().toString();

		@Override
		protected String doInBackground(final Void... params) {
			return fetchAlerts(params);
		}

		@Override
		protected void onPostExecute(final String result) {
			handleAlertsResponse(result);
		}

		@Override
		protected void onPreExecute() {
			// Unlike SubmitRequestTask, this does not check isFinishing or hide an earlier
			// indicator before showing progress.
			app.showProgressDialog(ESSAddExtraWorkRequest.this);
		}

		protected String fetchAlerts(Void... params) {
			try {
				String homeUnitId = "";
				try {
					// Alerts are always requested for the cached home unit, not for any
					// released-to stores.
					homeUnitId = AppState.jsonCache
							.getJSONObject("associateBasicDetailsBO")
							.getString("homeUnitId");
				} catch (JSONException e) {
					EssLog.warnException(logTag, e);
				}
				ArrayList<String> inputList = new ArrayList<String>();
				inputList.add(homeUnitId);
				inputList.add(genShiftId);
				JSONObject requestObject = new JSONObject();
				try {
					// The body matches SubmitRequestTask's, including the same rule for wrapping
					// the end time past midnight.
					requestObject.put("startTime", startTime + "");
					requestObject.put("endTime",
							(endTime > startTime) ? Integer.valueOf(endTime)
									: ((endTime + 1440) + ""));
					requestObject.put("duration", duration + "");
					requestObject.put("requestorNotes",
							requestorNotes);
					requestObject.put("shiftDate", shiftDate);
				} catch (JSONException e) {
					EssLog.warnException(logTag, e);
				}
				String jsonString = requestObject.toString();
				String completeUrl = ResourceUtils.formatString(
						ESSAddExtraWorkRequest.this,
						R.string.fetch_extra_work_alerts, inputList);
				final String contentType = getString(R.string.json);
				return RwsHttpClient.send(completeUrl, jsonString,
						getString(R.string.POST), contentType,
						ESSAddExtraWorkRequest.this);
			} catch (Exception e) {
				EssLog.warnException(logTag, e);
				return "";
			}
		}

		protected void handleAlertsResponse(final String response) {
			app.hideProgress();
			try {
				if (!ViewUtils.isBlank(response)) {
					// nextValue only inspects the JSON type, so an object response falls through
					// to a direct submit instead of failing in the JSONArray constructor.
					Object json = new JSONTokener(response).nextValue();
					if (json instanceof JSONArray) {
						final JSONArray alertsJsonArray = new JSONArray(response);
						List<String> alertsList = new ArrayList<String>();
						for (int i = 0; i < alertsJsonArray.length(); i++) {
							// Each alert entry is read as a string, so the alerts screen receives
							// a list of plain texts.
							alertsList.add(alertsJsonArray.getString(i));
						}
						// A non-empty alert list opens the alerts screen under request code 12,
						// and submission waits for its OK result.
						if (!ViewUtils.isEmptyList(alertsList)) {
							final Intent intent = new Intent(
									ESSAddExtraWorkRequest.this,
									ESSAddShiftRequestAlertsActivity.class);
							intent.putExtra("ALERTS",
									(Serializable) alertsList);
							ESSAddExtraWorkRequest.this.startActivityForResult(
									intent, 12);
							overridePendingTransition(
									android.R.anim.slide_in_left,
									android.R.anim.slide_out_right);
						} else {
							// An empty array, a non-array response, a blank response and a JSON
							// parse error all submit the request directly.
							new SubmitRequestTask().execute();
						}
					} else {
						new SubmitRequestTask().execute();
					}
				} else {
					new SubmitRequestTask().execute();
				}
			} catch (JSONException e) {
				EssLog.warnException(logTag, e);
				new SubmitRequestTask().execute();
			}
		}
	}

}
