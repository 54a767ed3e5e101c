/*
 * Lets the user change or delete one timecard punch. onCreateView reads the location map and the
 * punch from the arguments, fills the form from the punch, and applies product feature flags read
 * from the shared JSON cache. Picker screens are started with request codes, and their results
 * come back through onActivityResult into the id fields. save checks the form and builds one
 * ActualPunch, tests it against the timecard's other punches for overlap and shift placement, and
 * posts it on a background task; delete posts the punch's stored values instead. Shared state
 * lives in static members of AdvanceTimecardFragment and AppState, and buildPunchList writes into
 * that shared timecard data.
 */
package com.valmeza.android.rws.ess.advancetimecard.punch.details;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valmeza.android.common.JsonMaps;
import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.advancetimecard.AdvanceTimecardFragment;
import com.valmeza.android.rws.ess.advancetimecard.AdvanceTimecardRegistry;
import com.valmeza.android.rws.ess.advancetimecard.add_actions.ESSAddActionActivity;
import com.valmeza.android.rws.ess.advancetimecard.model.ActivityCode;
import com.valmeza.android.rws.ess.advancetimecard.model.ActualPunch;
import com.valmeza.android.rws.ess.advancetimecard.model.Department;
import com.valmeza.android.rws.ess.advancetimecard.model.ResponseStatus;
import com.valmeza.android.rws.ess.advancetimecard.model.SaveResult;
import com.valmeza.android.rws.ess.advancetimecard.model.TimecardData;
import com.valmeza.android.rws.ess.advancetimecard.model.Unit;
import com.valmeza.android.rws.ess.core.ESSApplication;
import com.valmeza.android.rws.ess.core.SessionValue;
import com.valmeza.android.rws.ess.helpers.ConfigParser;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.helpers.TimeUtils;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.timecard.model.TimecardPunch;
import com.valmeza.android.rws.ess.util.AppState;
import com.valmeza.android.rws.ess.util.ResourceUtils;
import com.valmeza.android.rws.ess.util.RwsHttpClient;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All view clicks come through the single onClick switch. Network work runs in three inner
 * AsyncTasks that read this fragment's fields, so they must run while the fragment holds its
 * views.
 */
public class EditPunchFragment extends SessionValue implements View.OnClickListener {
	/**
	 * Static so that the static loadDepartments can log with the same tag as the instance code and
	 * inner tasks.
	 */
	private static final String logTag = "$" + EditPunchFragment.class.getSimpleName() + "$";
	private RadioGroup locationGroup;

	private RadioButton associateLocationRadio;
	private RadioButton alternateLocationRadio;
	private View locationDivider;

	private TextView timeText;
	private TextView locationText;
	private TextView departmentText;
	private TextView activityText;
	private View activityDivider;
	private TextView reasonText;
	private View reasonDivider;
	private TextView reasonLabel;
	private TextView dateText;
	private Button deleteButton;
	/**
	 * Set from the TIMECARD_EDIT_REASON flag. It makes the reason required in validateInputs and
	 * sends a delete through the reason picker instead of a yes/no dialog.
	 */
	private boolean reasonEnabled;
	/**
	 * Set true once validateShift or validatePunchRange has shown its own message, so that
	 * submitPunch does not add a second "not part of any valid shift" message. It is a field, so
	 * it keeps its value from one save attempt to the next.
	 */
	private boolean validationFailed = false;
	private LinearLayout reasonLayout;
	private LinearLayout activityLayout;

	/**
	 * These four ids are what submitPunch sends. onCreateView fills them from the punch, and
	 * onActivityResult or onLocationTypeChanged replaces them with picked values.
	 */
	private String locationId = "";
	private String departmentId = "";
	private String reasonId = "";
	private String activityId = "";
	/**
	 * Every punch of the loaded timecard, with the edited punch replaced by a zero-time copy.
	 * Built by buildPunchList and read by the overlap and same-date checks.
	 */
	private List<TimecardPunch> punches;
	/**
	 * Transaction type to display name. Used only to build validation messages.
	 */
	private TreeMap<Integer, String> activityNames;

	private ImageView timeDot;
	private ImageView locationDot;
	private ImageView departmentDot;
	private ImageView activityDot;
	private ImageView reasonDot;

	private ESSApplication app;
	/**
	 * Unit id to display name. Lookups check has and isNull before getString.
	 */
	public JSONObject locationsJson;
	public TimecardPunch punch;
	/**
	 * The list handed to the department picker. LoadDepartmentsTask replaces its contents in
	 * place, so this must stay the same list object.
	 */
	private List<Department> departments;
	private boolean use24HourFormat;

	/**
	 * Chosen time of day in 24-hour form. -1 in both means no time has been set yet, which makes
	 * showTimePicker open at the current time.
	 */
	private int hour = -1;
	private int minute = -1;

	public static EditPunchFragment newInstance(JSONObject locationsJson, TimecardPunch punch, String value) {

		EditPunchFragment fragment = new EditPunchFragment();
		fragment.setValue(value);

		// The map and the punch travel in the arguments bundle, so a fragment the system builds
		// again through the no-argument constructor gets them back in onCreateView.
		Bundle args = new Bundle();
		// A Bundle has no JSONObject slot, so the map is stored as text and parsed again in
		// onCreateView. locationsJson must not be null here, because toString is called on it.
		args.putString("locationsJson", locationsJson.toString());
		args.putSerializable("punch", punch);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
    @SuppressLint("SetTextI18n")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each branch matches the request code that onClick, onLocationTypeChanged or
		// onDeleteClicked used to start its picker. Results other than RESULT_OK with data are
		// ignored, and any exception is only logged.
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// Location result: the label shows "id - name", and the department label is cleared
			// because departments depend on the unit. The department list is then fetched again
			// for the new unit.
			if (requestCode == 4949) {
				if (resultCode == android.app.Activity.RESULT_OK && data != null) {
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						Unit unit = (Unit) bundle.getSerializable("LOCATION_DATA");
						if (unit != null) {
							locationId = unit.getUnitId();
							locationText.setText(unit.getUnitId() + " - " + unit.getUnitName());
							departmentText.setText("");
							new LoadDepartmentsTask().execute(unit.getUnitId());
						}

					}
				}
			} else if (requestCode == 5050) {
				if (resultCode == android.app.Activity.RESULT_OK && data != null) {
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						Department department = (Department) bundle.getSerializable("DEPARTMENT_DATA");
						if (department != null) {
							departmentId = department.getDeptId();
							departmentText.setText(department.getDeptName());
						}

					}
				}
			} else if (requestCode == 5151) {
				if (resultCode == android.app.Activity.RESULT_OK && data != null) {
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						ActivityCode activityCode = (ActivityCode) bundle.getSerializable("ACTIVITY_DATA");
						if (activityCode != null) {
							activityId = activityCode.getActivityCode();
							activityText.setText(activityCode.getDescription());
						}

					}
				}
			} else if (requestCode == 5252) {
				if (resultCode == android.app.Activity.RESULT_OK && data != null) {
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						String id = bundle.getString("REASON_DATA");
						if (!ViewUtils.isBlank(id)) {
							reasonId = id;
							reasonText.setText(AdvanceTimecardRegistry.getReasonDescription(id));
						}

					}
				}
			} else if (requestCode == 5353) {
				if (resultCode == android.app.Activity.RESULT_OK && data != null) {
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						String id = bundle.getString("REASON_DATA");
						if (!ViewUtils.isBlank(id)) {
							submitDelete(id);
						}

					}
				}
			}
		} catch (Exception e) {
			EssLog.infoException(logTag, e);
		}
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		// Order matters: views must be bound before applyFeatureFlags touches them, and the punch
		// must be read before buildPunchList uses its adjPunchId. An exception stops the remaining
		// setup, but the inflated view is still returned.
		View view = inflater.inflate(R.layout.ess_timecard_edit_punch_fragment, container, false);

		try {
			locationsJson = new JSONObject(getArguments().getString("locationsJson"));
			punch = (TimecardPunch) getArguments().getSerializable("punch");
			bindViews(view);
			// Only the property value "Y" selects 24-hour display and the 24-hour picker.
			use24HourFormat = "Y".equals(AppState.properties.getProperty(getResources().getString(R.string.USE_24HR_FMT)));
			departments = loadDepartments();
			app = (ESSApplication) getActivity().getApplicationContext();
			activityNames = new TreeMap<Integer, String>();
			// This result replaces the TreeMap created on the line above.
			activityNames = JsonMaps.getTransactionTypeMap(AppState.jsonCache.toString(), getActivity());
			applyFeatureFlags();
			buildPunchList();
			if (punch != null) {
				dateText.setText(TimeUtils.reformatDate(String.valueOf(punch.getPunchDate()), "yyyyMMdd", AppState.dateFormatSlashed, null));
				// A null or 0 actual time means the punch has no time. The time text then stays
				// blank, and hour and minute stay -1. Example: a time whose HHmmss part is 143000
				// gives hour 14, minute 30 and the text "14:30", or "02:30 PM" in 12-hour form.
				if (punch.getActualTime() != null && punch.getActualTime() != 0) {

					String actualTimeStr = use24HourFormat ? TimeUtils.reformatDate(punch.getActualTime().toString(), "yyyyMMddHHmmss", "HH:mm", null)
							: TimeUtils.reformatDate(punch.getActualTime().toString(), "yyyyMMddHHmmss", "hh:mm a", null);
					timeText.setText(actualTimeStr);
					Date date = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).parse(String.valueOf(punch.getActualTime()));
					hour = Integer.parseInt(new SimpleDateFormat("HH", Locale.getDefault()).format(date));
					minute = Integer.parseInt(new SimpleDateFormat("mm", Locale.getDefault()).format(date));

				}

				// The location name is shown only when the map has a non-null entry for the unit.
				// Otherwise the text and locationId stay empty.
				if (!ViewUtils.isBlank(punch.getUnitId()) && locationsJson != null && locationsJson.has(punch.getUnitId()) && !locationsJson.isNull(punch.getUnitId())) {

					String locationName = locationsJson.getString(punch.getUnitId());
					locationText.setText(locationName);
					locationId = punch.getUnitId();
				}
				departmentText.setText(ConfigParser.getDepartmentName(punch.getDeptId()));
				departmentId = punch.getDeptId();
				// The activity is filled only when the registry knows the code and the description
				// is not blank. Otherwise activityId stays empty.
				ActivityCode code = AdvanceTimecardRegistry.findActivityCode(punch.getActivityCode());
				if (code != null && !ViewUtils.isBlank(code.getDescription())) {
					activityText.setText(code.getDescription());
					activityId = code.getActivityCode();
				}

				if (punch.getReasonCode() != null) {
					reasonText.setText(AdvanceTimecardRegistry.getReasonDescription(punch.getReasonCode()));
					reasonId = punch.getReasonCode();
				}

				// A punch at the associate's default unit gets the associate radio and a fixed
				// location with no arrow. Any other unit gets the alternate radio, a pickable
				// location, and a fetch of that unit's departments.
				if (AdvanceTimecardRegistry.getAssociateDetails().getDefaultUnitId().equals(punch.getUnitId())) {
					associateLocationRadio.setChecked(true);
					locationText.setFocusable(false);
					locationText.setFocusableInTouchMode(false);
					locationText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				} else {
					alternateLocationRadio.setChecked(true);
					new LoadDepartmentsTask().execute(punch.getUnitId());
					locationText.setFocusable(true);
					locationText.setFocusableInTouchMode(true);
					locationText.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ess_arrow_down_blck), null);
				}

			}
		} catch (Exception e) {
			EssLog.infoException(logTag, e);
		}

		return view;
	}

	// Collects all punches of the timecard; the punch being edited is added as a copy with its time cleared.
	private void buildPunchList() {

		if (AdvanceTimecardFragment.timecardData != null && !TimeUtils.isNullOrEmpty(AdvanceTimecardFragment.timecardData.getPunchGroups())) {
			punches = new ArrayList<TimecardPunch>();
			for (int i = 0; i < AdvanceTimecardFragment.timecardData.getPunchGroups().size(); i++) {
				for (int j = 0; j < AdvanceTimecardFragment.timecardData.getPunchGroups().get(i).getPunches().size(); j++) {

					AdvanceTimecardFragment.timecardData.getPunchGroups().get(i).getPunches().get(j).setPunchDate(AdvanceTimecardFragment.timecardData.getPunchGroups().get(i).getShiftDate());
					if (AdvanceTimecardFragment.timecardData.getPunchGroups().get(i).getPunches().get(j).getActualTime() == null) {
						AdvanceTimecardFragment.timecardData.getPunchGroups().get(i).getPunches().get(j).setActualTime(Long.valueOf(0));
					}

					if (punch.getAdjPunchId() == AdvanceTimecardFragment.timecardData.getPunchGroups().get(i).getPunches().get(j).getAdjPunchId()) {
						// This local shadows the punch field inside the block. Only the copy goes
						// into the list; the shared punch is not changed beyond the date and zero
						// fill above.
						TimecardPunch punch = new TimecardPunch();
						punch.setActualTime(Long.valueOf(0));
						punch.setActivityCode(AdvanceTimecardFragment.timecardData.getPunchGroups().get(i).getPunches().get(j).getActivityCode());
						punch.setAdjPunchId(AdvanceTimecardFragment.timecardData.getPunchGroups().get(i).getPunches().get(j).getAdjPunchId());
						punch.setAudits(AdvanceTimecardFragment.timecardData.getPunchGroups().get(i).getPunches().get(j).getAudits());
						punch.setDeptId(AdvanceTimecardFragment.timecardData.getPunchGroups().get(i).getPunches().get(j).getDeptId());
						punch.setDuration(AdvanceTimecardFragment.timecardData.getPunchGroups().get(i).getPunches().get(j).getDuration());
						punch.setMissedPunch(AdvanceTimecardFragment.timecardData.getPunchGroups().get(i).getPunches().get(j).isMissedPunch());
						punch.setPrevNextDay(AdvanceTimecardFragment.timecardData.getPunchGroups().get(i).getPunches().get(j).getPrevNextDay());
						punch.setPunchDate(AdvanceTimecardFragment.timecardData.getPunchGroups().get(i).getPunches().get(j).getPunchDate());
						punch.setReasonCode(AdvanceTimecardFragment.timecardData.getPunchGroups().get(i).getPunches().get(j).getReasonCode());
						punch.setScheduleTime(AdvanceTimecardFragment.timecardData.getPunchGroups().get(i).getPunches().get(j).getScheduleTime());
						punch.setSystemGenerated(AdvanceTimecardFragment.timecardData.getPunchGroups().get(i).getPunches().get(j).isSystemGenerated());
						punch.setTransactionType(AdvanceTimecardFragment.timecardData.getPunchGroups().get(i).getPunches().get(j).getTransactionType());
						punch.setUnitId(AdvanceTimecardFragment.timecardData.getPunchGroups().get(i).getPunches().get(j).getUnitId());
						punch.setUtcTime(AdvanceTimecardFragment.timecardData.getPunchGroups().get(i).getPunches().get(j).getUtcTime());
						punch.setWarningReviewStatus(AdvanceTimecardFragment.timecardData.getPunchGroups().get(i).getPunches().get(j).getWarningReviewStatus());
						punch.setWarnings(AdvanceTimecardFragment.timecardData.getPunchGroups().get(i).getPunches().get(j).getWarnings());
						punches.add(punch);
						continue;
					}
					punches.add(AdvanceTimecardFragment.timecardData.getPunchGroups().get(i).getPunches().get(j));

				}
			}
		}

	}

	/**
	 * Each of the three flags under productFeatures counts as on only when its value is "Y". If
	 * productFeatures is absent, the first getJSONObject throws, and everything after it,
	 * including the delete button and department setup, is skipped and logged.
	 */
	private void applyFeatureFlags() {
		try {
			boolean isEditable = isEditableType(punch.getTransactionType());
			if (AppState.jsonCache.getJSONObject("productFeatures").has("TIMECARD_EDIT_REASON")
					&& "Y".equals(AppState.jsonCache.getJSONObject("productFeatures").getString("TIMECARD_EDIT_REASON"))) {
				reasonEnabled = true;
				reasonDot.setVisibility(View.VISIBLE);
				reasonLayout.setVisibility(View.VISIBLE);
				reasonDivider.setVisibility(View.VISIBLE);
			} else {
				reasonEnabled = false;
				reasonDot.setVisibility(View.INVISIBLE);
			}

			if (AppState.jsonCache.getJSONObject("productFeatures").has("DISPLAY_ACTIVITY_CODE")
					&& "Y".equals(AppState.jsonCache.getJSONObject("productFeatures").getString("DISPLAY_ACTIVITY_CODE"))) {
				activityLayout.setVisibility(View.VISIBLE);
				activityDivider.setVisibility(View.VISIBLE);
			} else {
				activityLayout.setVisibility(View.GONE);
				activityDivider.setVisibility(View.GONE);
			}
			if (AppState.jsonCache.getJSONObject("productFeatures").has("ALT_CHARGE_LOC")
					&& "Y".equals(AppState.jsonCache.getJSONObject("productFeatures").getString("ALT_CHARGE_LOC"))) {
				locationGroup.setVisibility(View.VISIBLE);
				locationDivider.setVisibility(View.VISIBLE);
				locationText.setClickable(true);

			} else {
				locationGroup.setVisibility(View.GONE);
				locationDivider.setVisibility(View.GONE);
				locationText.setClickable(false);
			}

			// Delete is offered only for a punch that has a real time, and only when the timecard
			// can be edited.
			if (punch != null && punch.getActualTime() != null && punch.getActualTime() > 0 && AdvanceTimecardFragment.canEdit) {
				deleteButton.setVisibility(View.VISIBLE);
			} else {
				deleteButton.setVisibility(View.GONE);
			}

			// isEditableType returns false for types 2, 3 and 5. For those types the department
			// cannot be picked, and neither location radio responds to taps.
			if (isEditable) {
				departmentText.setFocusable(true);
				departmentText.setClickable(true);
				departmentText.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ess_arrow_down_blck), null);
				departmentText.setOnClickListener(this);
				alternateLocationRadio.setClickable(true);
				associateLocationRadio.setClickable(true);
			} else {
				departmentText.setFocusable(false);
				departmentText.setClickable(false);
				departmentText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				departmentText.setOnClickListener(null);
				alternateLocationRadio.setClickable(false);
				associateLocationRadio.setClickable(false);
			}

		} catch (Exception e) {
			EssLog.infoException(logTag, e);
		}

	}

	/**
	 * Builds departments from the cache's "departments" array, where every field is required. A
	 * JSONException stops the loop but keeps the departments read so far. The result is sorted by
	 * name and is never null.
	 */
	public static List<Department> loadDepartments() {
		List<Department> result = new ArrayList<Department>();

		try {
			JSONArray array = AppState.jsonCache.getJSONArray("departments");
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				Department department = new Department();

				department.setDeptId(object.getString("deptId"));
				department.setDeptType(object.getString("deptType"));
				department.setDeptName(object.getString("deptName"));
				department.setParentDept(object.getString("parentDept"));
				department.setDeptLevel(object.getString("deptLevel"));
				result.add(department);
			}
		} catch (JSONException e) {
			EssLog.warnException(logTag, e);
		}

		Collections.sort(result, new DepartmentComparator());

		return result;
	}

	public void save() {
		try {
			// validateInputs runs first, so submitPunch can assume the date text parses and a time
			// has been chosen.
			if (validateInputs()) {
				submitPunch();
			}
		} catch (Exception e) {
			EssLog.infoException(logTag, e);
		}

	}

	/**
	 * Builds the edited punch from the form, keeps the timecard punches from the same date, then
	 * runs validateNoOverlap and validateShift before handing the data to EditPunchTask. A
	 * ParseException is only logged, and nothing is sent.
	 */
	private void submitPunch() {
		try {

			TimecardData data = new TimecardData();
			List<ActualPunch> actuals = new ArrayList<>();
			ActualPunch actual = new ActualPunch();
			actual.setPunchType(punch.getTransactionType());
			// The date text was written with AppState.dateFormatSlashed, so it is read back with
			// the same pattern. The result is local midnight of that day.
			Date date = new SimpleDateFormat(AppState.dateFormatSlashed, Locale.getDefault()).parse(String.valueOf(dateText.getText()));

			// The punch date goes as a yyyyMMdd integer.
			int dateKey = Integer.valueOf(new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(date));
			actual.setPunchDate(dateKey);

			// Hour and minute are added to midnight. Example: hour 9 and minute 5 give the date's
			// yyyyMMdd followed by 090500.
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			calendar.add(Calendar.HOUR_OF_DAY, hour);
			calendar.add(Calendar.MINUTE, minute);
			long time = Long.parseLong(new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(calendar.getTime()));

			actual.setActualTime(time);

			actual.setUnitId(locationId);
			actual.setDeptId(departmentId);
			actual.setReasonCode(reasonId);
			actual.setActivityCode(activityId);
			actual.setAdjPunchId(punch.getAdjPunchId());
			actuals.add(actual);
			data.setActuals(actuals);
			// The last update time of the loaded timecard goes with the request.
			data.setLastUpdateTimeLoaded(AdvanceTimecardFragment.timecardData.getLastUpdateTime());
			List<TimecardPunch> punches2 = new ArrayList<>();
			for (TimecardPunch timecardPunch : punches) {
				// Keeps only punches on the edited punch's date. Date.compareTo returns -1, 0 or
				// 1, and the two compares have opposite signs, so their product is -1 unless the
				// dates are equal, when it is 0. Punches with date 0 are skipped.
				if (timecardPunch.getPunchDate() != 0) {
					Date punchDate = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).parse(String.valueOf(timecardPunch.getPunchDate()));
					int punchCompare1 = date.compareTo(punchDate);
					int punchCompare2 = punchDate.compareTo(date);
					int punchCompare = punchCompare1 * punchCompare2;
					if (punchCompare >= 0) {
						punches2.add(timecardPunch);
					}
				}
			}

			// The same time is passed twice, so this is a single equality test. The shift check
			// runs only after the overlap check passes, and validateNoOverlap shows its own
			// message when it fails.
			if (validateNoOverlap(actuals.get(0).getActualTime(), actuals.get(0).getActualTime())) {
				if (validateShift(actuals.get(0).getPunchType(), punches2, actuals.get(0).getActualTime())) {
					submitEdit(data);
				} else if (!validationFailed) {
					showMessage(getString(R.string.ess_edit_punch), activityNames.get(punch.getTransactionType()) + " " + (getString(R.string.ess_not_part_of_any_valid_shift)));
				}
			}
		} catch (ParseException e) {
			EssLog.infoException(logTag, e);
		}
	}

	/**
	 * Returns false and shows a message at the first punch whose actual time equals either
	 * argument. The edited punch's zero-time copy can match only an edit time of 0.
	 */
	private boolean validateNoOverlap(long time1, long time2) {
		boolean result = true;

		if (!TimeUtils.isNullOrEmpty(punches)) {
			for (int i = 0; i < punches.size(); i++) {
				if (punches.get(i).getActualTime() != null && (punches.get(i).getActualTime() == time1 || punches.get(i).getActualTime() == time2)) {
					result = false;
					showMessage(getString(R.string.ess_timecard), getString(R.string.ess_overlapping_punch_validation));
					break;
				}
			}
		}

		return result;
	}

	// Checks that the edited punch lies within a clock-in/clock-out shift and keeps the punch order.
	private boolean validateShift(int editPunchType, List<TimecardPunch> punches2, long editTime) {
		// Scans punches2 in list order. A type 1 punch sets the open time and resets the close
		// time; a type 2 punch sets the close time. All other types met after an open is recorded
		// are collected into times and types. The branches below then decide on the last open and
		// close found.
		boolean result = true;
		List<Long> times = new ArrayList<Long>();
		List<Integer> types = new ArrayList<Integer>();

		// -1 means no such punch was seen. 0 means the punch had no time, which includes the
		// zero-time copy of the punch being edited.
		long worstClosePunchTime = -1;
		long worstOpenPunchTime = -1;
		for (TimecardPunch singleShow : punches2) {
			if (singleShow.getTransactionType() == 1) {
				worstOpenPunchTime = singleShow.getActualTime();
				worstClosePunchTime = -1;
			} else if (singleShow.getTransactionType() == 2) {
				worstClosePunchTime = singleShow.getActualTime();
			}

			// These lists are not cleared when a later type 1 punch appears, so they hold every
			// non-open, non-close punch from the first open onward.
			if (worstOpenPunchTime > -1 && singleShow.getTransactionType() != 1 && singleShow.getTransactionType() != 2) {
				times.add(singleShow.getActualTime());
				types.add(singleShow.getTransactionType());
			}

		}

		// A close was seen after the last open, so the last shift is closed.
		if (worstClosePunchTime > -1) {

			// Both ends have times, so the edit must lie strictly inside them. Example with open
			// 080000 and close 170000: a type 3 edit at 120000 goes on to validatePunchRange, a
			// type 1 edit there gets the clock-in message, and an edit at 180000 returns false
			// with no message, so submitPunch shows "not part of any valid shift".
			if (worstOpenPunchTime != 0 && worstClosePunchTime != 0) {

				if (editTime != worstOpenPunchTime && editTime != worstClosePunchTime) {
					if (editTime > worstOpenPunchTime && editTime < worstClosePunchTime) {
						if (editPunchType == 1 || editPunchType == 2) {
							if (editPunchType == 1) {
								result = false;
								validationFailed = true;
								showMessage(getString(R.string.ess_edit_punch), getString(R.string.clock_in_validation));

							}

							if (editPunchType == 2) {
								result = false;
								validationFailed = true;
								showMessage(getString(R.string.ess_edit_punch), getString(R.string.clock_out_validation));
							}
						} else {

							result = validatePunchRange(times, types, editTime, editPunchType, worstOpenPunchTime);
						}

					} else {
						result = false;
						validationFailed = false;
					}

				} else {
					result = false;
					validationFailed = true;
					showMessage(getString(R.string.ess_edit_punch), getString(R.string.ess_overlapping_punch_validation));
				}

			} else if (worstOpenPunchTime == 0 && worstClosePunchTime != 0) {

				if (editPunchType == 1) {
					if (!TimeUtils.isNullOrEmpty(times)) {
						long firstPunchTime = times.get(0);
						if (firstPunchTime != 0 && editTime >= firstPunchTime) {
							result = false;
							validationFailed = true;
							showMessage(getString(R.string.ess_edit_punch), activityNames.get(editPunchType) + " " + (getString(R.string.ess_punch_earlier_msg)) + " "
									+ activityNames.get(types.get(0)));
						}
					}

				} else {
					result = validatePunchRange(times, types, editTime, editPunchType, worstOpenPunchTime);
				}

			} else if (worstOpenPunchTime != 0) {

				if (editPunchType == 2) {
					if (!TimeUtils.isNullOrEmpty(times)) {
						long lastPunchTime = times.get(times.size() - 1);
						if (editTime > worstOpenPunchTime && editTime > lastPunchTime) {
						} else {
							result = false;
							validationFailed = true;
							showMessage(getString(R.string.ess_edit_punch),
									activityNames.get(editPunchType) + " " + getString(R.string.punch_later_than_msg) + " " + activityNames.get(types.get(types.size() - 1)));
						}
					}
				} else {
					result = validatePunchRange(times, types, editTime, editPunchType, worstOpenPunchTime);
				}

			} else {

				// Neither end has a time, so only open and close types are accepted. Any other
				// type fails quietly and gets the caller's message.
				if (editPunchType == 1 || editPunchType == 2) {
					result = true;
					validationFailed = false;
				} else {
					result = false;
					validationFailed = false;
				}
			}

		} else {

			// No close was seen. The only failure here is having no open either for a type other
			// than 1 or 2; a shift that is open but not closed accepts any time.
			if (worstOpenPunchTime == -1 && worstClosePunchTime == -1 && (editPunchType != 1 && editPunchType != 2)) {
				result = false;
				validationFailed = true;
				showMessage(getString(R.string.ess_edit_punch), activityNames.get(editPunchType) + " " + getString(R.string.ess_no_valid_shift_msg));
			}
		}
		return result;
	}

	// Checks the edited punch against the start/end pairs (3/4, 5/6) inside the shift.
	private boolean validatePunchRange(List<Long> punchTimes, List<Integer> types, long editTime, int editPunchType, long worstOpenPunchTime) {
		// Walks adjacent pairs of the collected times. It returns true when no pair decides, which
		// includes lists with fewer than two times.
		boolean result = true;

		if (!TimeUtils.isNullOrEmpty(punchTimes)) {
			for (int i = 0; i < punchTimes.size() - 1; i++) {
				long punch1 = punchTimes.get(i);
				long punch2 = punchTimes.get(i + 1);
				int punchType1 = types.get(i);
				int punchType2 = types.get(i + 1);
				// Both times of the pair are known: an edit inside the inclusive range passes and
				// ends the search.
				if (punch1 > 0 && punch2 > 0) {
					if (editTime >= punch1 && editTime <= punch2) {
						result = true;
						validationFailed = true;
						break;
					}
				} else {

					// Before looking at zero-time pairs, any edit earlier than the shift's open
					// fails.
					if (editTime < worstOpenPunchTime) {
						result = false;
						validationFailed = true;
						showMessage(getString(R.string.ess_edit_punch), activityNames.get(editPunchType) + " " + getString(R.string.ess_no_valid_shift_msg));
						break;
					}

					// A type 3 or type 5 start whose own time is 0, edited as the same type, must
					// fall before the pair's end. Example: times [0, T] with types [3, 4]: a type
					// 3 edit before T passes, while one at or after T fails with a message naming
					// type 4.
					if ((punch1 == 0 && ((punchType1 == 3 && editPunchType == 3) || (punchType1 == 5 && editPunchType == 5)))) {

						if (punch2 == 0 || editTime < punch2) {
							result = true;

						} else {
							result = false;
							validationFailed = true;
							int punchType2Query = editPunchType == 3 ? 4 : 6;
							showMessage(getString(R.string.ess_edit_punch), activityNames.get(editPunchType) + " " + (getString(R.string.ess_punch_earlier_msg)) + " "
									+ activityNames.get(punchType2Query));
						}
						break;
					}

					// The mirror case for type 4 and type 6 ends: the new end must fall after the
					// pair's start, and the message names type 3 or type 5.
					if ((punch2 == 0 && ((punchType2 == 4 && editPunchType == 4) || (punchType2 == 6 && editPunchType == 6)))) {

						if (punch1 == 0 || editTime > punch1) {
							result = true;
						} else {
							result = false;
							validationFailed = true;
							int punchType1Query = editPunchType == 4 ? 3 : 5;
							showMessage(getString(R.string.ess_edit_punch), activityNames.get(editPunchType) + " " + (getString(R.string.punch_later_than_msg)) + " "
									+ activityNames.get(punchType1Query));
						}
						break;
					}

				}
			}
		}

		return result;
	}

	private void submitEdit(TimecardData data) {
		// Sends the request on the AsyncTask default executor; the result comes back in
		// onEditResult.
		new EditPunchTask().execute(data);
	}

	private boolean validateInputs() {
		// Checks the displayed texts rather than the ids, in this order. The first blank field
		// shows a single message and stops the check; the reason is checked only when reasons are
		// enabled.
		if (ViewUtils.isBlank(String.valueOf(dateText.getText()))) {
			showMessage(getString(R.string.ess_edit_punch), getString(R.string.ess_select_valid_start_date));
			return false;
		} else if (ViewUtils.isBlank(String.valueOf(timeText.getText()))) {
			showMessage(getString(R.string.ess_edit_punch), getString(R.string.ess_select_valid_start_time));
			return false;
		} else if (ViewUtils.isBlank(String.valueOf(locationText.getText()))) {
			showMessage(getString(R.string.ess_edit_punch), getString(R.string.ess_select_valid_location));
			return false;
		} else if (ViewUtils.isBlank(String.valueOf(departmentText.getText()))) {
			showMessage(getString(R.string.ess_edit_punch), getString(R.string.ess_select_valid_department));
			return false;
		} else if (reasonEnabled && ViewUtils.isBlank(String.valueOf(reasonText.getText()))) {
			showMessage(getString(R.string.ess_edit_punch), getString(R.string.ess_select_valid_reason));
			return false;
		}

		return true;
	}

	public void showMessage(String title, String message) {
		// A plain notice; OK only dismisses it and leaves the screen open.
		final AlertDialog dialog = new Builder(getActivity()).create();
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setButton(Dialog.BUTTON_POSITIVE, getString(R.string.ess_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int whichButton) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private void bindViews(View view) {

		dateText = (TextView) view.findViewById(R.id.tvDateSelection);
		timeText = (TextView) view.findViewById(R.id.tvTimeSelection);
		locationGroup = (RadioGroup) view.findViewById(R.id.rgLocation);
		associateLocationRadio = (RadioButton) view.findViewById(R.id.rbAssociateLocation);
		alternateLocationRadio = (RadioButton) view.findViewById(R.id.rbAlternateLocation);
		locationDivider = view.findViewById(R.id.rbDivider);
		locationText = (TextView) view.findViewById(R.id.tvLocationSelection);
		departmentText = (TextView) view.findViewById(R.id.tvDepartmentSelection);
		activityLayout = (LinearLayout) view.findViewById(R.id.llActivity);
		activityText = (TextView) view.findViewById(R.id.tvActivitySelection);
		activityDivider = view.findViewById(R.id.activityDivider);
		reasonLayout = (LinearLayout) view.findViewById(R.id.llReason);
		reasonText = (TextView) view.findViewById(R.id.tvReasonSelection);
		reasonDivider = view.findViewById(R.id.reasonDivider);
		reasonLabel = (TextView) view.findViewById(R.id.tvReason);
		deleteButton = (Button) view.findViewById(R.id.punchDelete);

		timeDot = (ImageView) view.findViewById(R.id.ivTimeDot);
		locationDot = (ImageView) view.findViewById(R.id.ivLocationDot);
		departmentDot = (ImageView) view.findViewById(R.id.ivDepartmentDot);
		activityDot = (ImageView) view.findViewById(R.id.ivActivityDot);
		reasonDot = (ImageView) view.findViewById(R.id.ivReasonDot);

		// All listeners point at this fragment's onClick. applyFeatureFlags later adds or removes
		// the department listener again.
		timeText.setOnClickListener(this);
		associateLocationRadio.setOnClickListener(this);
		alternateLocationRadio.setOnClickListener(this);
		locationText.setOnClickListener(this);
		departmentText.setOnClickListener(this);
		activityText.setOnClickListener(this);
		reasonText.setOnClickListener(this);
		deleteButton.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		// When the timecard cannot be edited, every click, including delete and the radios, is
		// ignored.
		if (AdvanceTimecardFragment.canEdit) {

			switch (v.getId()) {
			case R.id.tvTimeSelection:
				showTimePicker();
				break;
			case R.id.tvLocationSelection:
				// The location picker opens only while the alternate location is chosen; the
				// associate location is fixed.
				if (alternateLocationRadio.isChecked() && AdvanceTimecardFragment.canEdit) {
					ESSTimecardLocationSelectionActivity.start(this, locationText.getText().toString(), 4949);
				}
				break;
			case R.id.tvDepartmentSelection:
				if (AdvanceTimecardFragment.canEdit) {
					ESSDepartmentSelectionActivity.start(this, departments, departmentText.getText().toString(), 5050);
				}
				break;
			case R.id.tvActivitySelection:
				if (AdvanceTimecardFragment.canEdit) {
					ESSActivitySelectionActivity.start(this, activityText.getText().toString(), 5151);
				}
				break;
			case R.id.tvReasonSelection:
				if (AdvanceTimecardFragment.canEdit) {
					ESSReasonSelectionActivity.start(this, reasonId, false, 5252);
				}
				break;
			case R.id.rbAssociateLocation:
				onLocationTypeChanged(associateLocationRadio);
				break;
			case R.id.rbAlternateLocation:
				onLocationTypeChanged(alternateLocationRadio);
				break;
			case R.id.punchDelete:
				onDeleteClicked();
				break;
			default:
				break;
			}

		}
	}

	private void onDeleteClicked() {
		// With reasons enabled, the reason picker is opened in delete mode with code 5353, and the
		// delete is sent from onActivityResult. Otherwise a yes/no dialog is shown, and yes sends
		// the delete with an empty reason, which makes submitDelete keep the punch's own reason
		// code.
		if (reasonEnabled) {
			ESSReasonSelectionActivity.start(this, reasonId, true, 5353);
		} else {
			final AlertDialog dialog = new Builder(getActivity()).create();
			dialog.setTitle(getString(R.string.ess_delete));
			dialog.setMessage(getString(R.string.ess_delete_this_entry));

			dialog.setButton(Dialog.BUTTON_POSITIVE, getString(R.string.ess_yes), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int whichButton) {
					submitDelete("");
					dialog.dismiss();
				}
			});

			dialog.setButton(Dialog.BUTTON_NEGATIVE, getString(R.string.ess_no), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int whichButton) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}

	}

	private void submitDelete(String reason) {
		// The delete carries the punch as it was loaded, not any values changed on screen. Only
		// the reason can come from the picker, and a blank one falls back to the punch's stored
		// reason code.
		try {
			TimecardData data = new TimecardData();
			List<ActualPunch> actuals = new ArrayList<>();
			ActualPunch actual = new ActualPunch();
			actual.setPunchType(punch.getTransactionType());

			actual.setPunchDate(punch.getPunchDate());

			actual.setActualTime(punch.getActualTime());

			actual.setUnitId(punch.getUnitId());
			actual.setDeptId(punch.getDeptId());
			if (!ViewUtils.isBlank(reason)) {
				actual.setReasonCode(reason);
			} else {
				actual.setReasonCode(punch.getReasonCode());
			}
			actual.setActivityCode(punch.getActivityCode());
			actual.setAdjPunchId(punch.getAdjPunchId());
			actuals.add(actual);
			data.setActuals(actuals);
			data.setLastUpdateTimeLoaded(AdvanceTimecardFragment.timecardData.getLastUpdateTime());

			sendDelete(data);

		} catch (Exception e) {
			EssLog.infoException(logTag, e);
		}
	}

	@SuppressLint("StaticFieldLeak")
	private class EditPunchTask extends AsyncTask<TimecardData, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				app.showProgressDialog(getActivity());
			} catch (Exception e) {
				EssLog.infoException(logTag, e);
			}
		}

		@Override
		protected String doInBackground(TimecardData... datas) {
			return requestEdit(datas);
		}

		protected String requestEdit(TimecardData... datas) {
			TimecardData data = datas[0];
			String result = null;
			Date date = new Date();
			try {
				// If the punch date cannot be parsed, the date stays at now, so the week of today
				// is used.
				date = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).parse(String.valueOf(punch.getPunchDate()));
			} catch (ParseException e) {
				EssLog.infoException(logTag, e);
			}
			String startOfWeek = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(TimeUtils.startOfWeek(date));
			String userNumber = String.valueOf(AdvanceTimecardRegistry.getAssociateDetails().getUserNumber());
			// A nonzero adjPunchId selects the edit endpoint, otherwise the add endpoint. Both get
			// "/userNumber/startOfWeek" appended, with the week start as yyyyMMdd.
			String endPoint = data.getActuals().get(0).getAdjPunchId() != 0 ? getString(R.string.timecard_edit_punch) + "/" + userNumber + "/" + startOfWeek
					: getString(R.string.timecard_add_punch) + "/" + userNumber + "/" + startOfWeek;

			String body = null;
			try {
				// If the JSON cannot be built, body stays null and the request is still sent.
				body = ESSAddActionActivity.toJson(data).toString();
			} catch (JSONException e) {
				EssLog.infoException(logTag, e);
			}
			String proxyString = getString(R.string.json);
			result = RwsHttpClient.send(endPoint, body, getString(R.string.POST), proxyString, getActivity(), false);

			return result;
		}

		@Override
		protected void onPostExecute(String data) {
			super.onPostExecute(data);
			onEditResult(data);
		}

		protected void onEditResult(String response) {

			try {
				// Acts only while the fragment is attached. Status "1" shows the result dialog,
				// which closes the screen; any other status shows a message. Progress is hidden
				// only on this attached path.
				if (isAdded()) {
					ResponseStatus status = ResourceUtils.parseResponse(getActivity(), response);
					if (status != null) {

						if (status.getStatusCode().equals("1")) {
							if (!ViewUtils.isBlank(status.getMessage())) {
								showResultDialog(getResources().getString(R.string.ess_timecard), status.getMessage());
							} else {
								showResultDialog(getResources().getString(R.string.ess_timecard), "");
							}
						} else {
							if (!ViewUtils.isBlank(status.getMessage())) {
								showMessage(getResources().getString(R.string.ess_timecard), status.getMessage());
							} else {
								showMessage(getResources().getString(R.string.ess_timecard), "");
							}
						}
					}
					app.hideProgress();
				}
			} catch (Exception e) {
				EssLog.infoException(logTag, e);
			}
		}

	}

	void showTimePicker() {

		Calendar mCurrentTime = Calendar.getInstance();
		// Example: with no time chosen yet at 14:30, the picker opens at 14:30, and that time is
		// kept in the fields even if the dialog is cancelled.
		if (hour == -1 && minute == -1) {
			hour = mCurrentTime.get(Calendar.HOUR_OF_DAY);
			minute = mCurrentTime.get(Calendar.MINUTE);
		}
		if (use24HourFormat) {
			TimePickerDialog mTimePicker = new TimePickerDialog(getActivity(), R.style.ESSTimePickerStyle, new TimePickerDialog.OnTimeSetListener() {
				@SuppressLint({ "SetTextI18n", "DefaultLocale" })
				@Override
				public void onTimeSet(TimePicker timePicker, int hourOfDay, int minuteOfHour) {
					hour = hourOfDay;
					minute = minuteOfHour;
					// The 24-hour text is zero padded, so hour 7 and minute 5 give "07:05".
					timeText.setText(String.format("%02d", hour) + ":" + String.format("%02d", minute));
				}
			}, hour, minute, true);
			mTimePicker.show();
		} else {
			TimePickerDialog mTimePicker = new TimePickerDialog(getActivity(), R.style.ESSTimePickerStyle, new TimePickerDialog.OnTimeSetListener() {
				@Override
				public void onTimeSet(TimePicker timePicker, int hourOfDay, int minuteOfHour) {
					hour = hourOfDay;
					minute = minuteOfHour;
					timeText.setText(TimeUtils.formatTimeAmPm(hourOfDay, minuteOfHour));
				}
			}, hour, minute, false);
			mTimePicker.show();
		}

	}

	/**
	 * Orders by String.compareTo on the name, which is case-sensitive. A department with a null
	 * name throws a NullPointerException.
	 */
	public static class DepartmentComparator implements Comparator<Department> {
		@Override
		public int compare(Department o1, Department o2) {
			return (compareByName(o1, o2));
		}

		public int compareByName(Department one, Department two) {
			return (one.getDeptName().compareTo(two.getDeptName()));
		}

	}

	void onLocationTypeChanged(RadioButton button) {
		// Associate: the location becomes the default unit's name, or empty when the map has no
		// entry for it, and the department goes back to the punch's own. Alternate: for types
		// other than 2 and 3, the location picker opens and both labels are cleared until a result
		// arrives.
		try {
			boolean isChecked = button.isChecked();

			switch (button.getId()) {
			case R.id.rbAssociateLocation:
				if (isChecked) {
					locationText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
					alternateLocationRadio.setChecked(false);

					locationText.setFocusable(false);
					locationText.setFocusableInTouchMode(false);

					if (locationsJson.has(AdvanceTimecardRegistry.associateDetails.getDefaultUnitId()) && !locationsJson.isNull(AdvanceTimecardRegistry.associateDetails.getDefaultUnitId())) {
						locationText.setText(locationsJson.getString(AdvanceTimecardRegistry.associateDetails.getDefaultUnitId()));
						locationId = AdvanceTimecardRegistry.associateDetails.getDefaultUnitId();
					} else {
						locationText.setText("");
						locationId = "";
					}

					departmentText.setText(ConfigParser.getDepartmentName(punch.getDeptId()));
					departmentId = punch.getDeptId();
				}
				break;
			case R.id.rbAlternateLocation:

				if (isChecked) {
					locationText.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ess_arrow_down_blck), null);
					// Types 2 and 3 only get the drop-down arrow, and the radios are left as they
					// are.
					if (punch.getTransactionType() == 2 || punch.getTransactionType() == 3) {

					} else {

						associateLocationRadio.setChecked(false);
						if (alternateLocationRadio.isChecked()

						) {
							// The picker receives the current location text before the labels are
							// cleared here.
							ESSTimecardLocationSelectionActivity.start(this, locationText.getText().toString(), 4949);
							departmentText.setText("");
							locationText.setText("");
						}
					}

				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			EssLog.infoException(logTag, e);
		}

	}

	private void showResultDialog(String title, String message) {
		// Used for successful saves and deletes. OK posts a SaveResult on the default EventBus,
		// sets RESULT_OK on the host activity and finishes it.
		final AlertDialog dialog = new Builder(getActivity()).create();
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setButton(Dialog.BUTTON_POSITIVE, getString(R.string.ess_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int whichButton) {
				dialog.dismiss();
				EventBus.getDefault().post(new SaveResult(true, message, false));
				Intent intent = new Intent();
				getActivity().setResult(android.app.Activity.RESULT_OK, intent);
				getActivity().finish();
			}
		});
		dialog.show();
	}

	public static boolean isEditableType(int type) {
		// Returns false for types 2, 3 and 5 and true for every other value.
		boolean result = true;

		switch (type) {
		case 2:
			result = false;
			break;
		case 3:
			result = false;
			break;
		case 5:
			result = false;
			break;
		}

		return result;
	}

	@SuppressLint("StaticFieldLeak")
	private class LoadDepartmentsTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				app.showProgressDialog(getActivity());
			} catch (Exception e) {
				EssLog.infoException(logTag, e);
			}
		}

		@Override
		protected String doInBackground(String... strings) {
			return fetchDepartments(strings);
		}

		protected String fetchDepartments(String... strings) {
			String result = null;
			String endPoint2 = null;
			try {
				endPoint2 = getString(R.string.department_list);
				// The unit id is passed as the message argument of the GET call.
				final String basMsg2 = strings[0];
				final String proxyString2 = getString(R.string.json);
				result = RwsHttpClient.send(endPoint2, basMsg2, getString(R.string.GET), proxyString2, getActivity(), false);
				// The response "NC" is treated as no data.
				boolean isNC = ("NC".equals(result));
				if (isNC) {
					result = null;
				}
			} catch (Exception e) {
				EssLog.infoException(logTag, e);
			}

			return result;
		}

		@Override
		protected void onPostExecute(String list) {
			super.onPostExecute(list);
			onDepartmentsResult(list);
		}

		protected void onDepartmentsResult(String response) {

			try {
				// A blank or failed response leaves departments and the label unchanged.
				if (!ViewUtils.isBlank(response)) {
					JSONArray json = new JSONArray(response);
					Gson maper = new Gson();
					Type type = new TypeToken<List<Department>>() {
					}.getType();
					final List<Department> list = maper.fromJson(json.toString(), type);

					Collections.sort(list, new DepartmentComparator());

					// clear and addAll keep the same list object that the department picker is
					// given.
					departments.clear();
					departments.addAll(list);

					if (!ViewUtils.isEmptyList(list)) {
						for (Department department : departments) {
							// The label takes the name of the punch's own department if the new
							// unit has it; departmentId is not changed here.
							if (department.getDeptId().equals(punch.getDeptId())) {
								departmentText.setText(department.getDeptName());
							}
						}
					}

				}
				// hideProgress runs whether parsing succeeded or failed.
				if (app != null) {
					app.hideProgress();
				}
			} catch (Exception e) {
				EssLog.infoException(logTag, e);
				if (app != null) {
					app.hideProgress();
				}
			}
		}
	}

	private void sendDelete(TimecardData gData) {
		// Sends the delete on the AsyncTask default executor; the result comes back in
		// onDeleteResult.
		new DeletePunchTask().execute(gData);
	}

	@SuppressLint("StaticFieldLeak")
	private class DeletePunchTask extends AsyncTask<TimecardData, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				app.showProgressDialog(getActivity());
			} catch (Exception e) {
				EssLog.infoException(logTag, e);
			}

		}

		@Override
		protected String doInBackground(TimecardData... datas) {
			return requestDelete(datas);
		}

		@Override
		protected void onPostExecute(String success) {
			super.onPostExecute(success);
			onDeleteResult(success);
		}

		/**
		 * Posts to the delete endpoint with the user number and the yyyyMMdd start of the punch
		 * date's week. If the date cannot be parsed, the current week is used.
		 */
		protected String requestDelete(TimecardData... datas) {
			TimecardData data = datas[0];
			String result = null;
			Date date = new Date();
			try {
				date = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).parse(String.valueOf(punch.getPunchDate()));
			} catch (ParseException e) {
				EssLog.infoException(logTag, e);
			}
			String startOfWeek = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(TimeUtils.startOfWeek(date));
			String userNumber = String.valueOf(AdvanceTimecardRegistry.getAssociateDetails().getUserNumber());
			String endPoint = getString(R.string.timecard_delete_punch) + "/" + userNumber + "/" + startOfWeek;

			String body = null;
			try {
				body = ESSAddActionActivity.toJson(data).toString();
			} catch (JSONException e) {
				EssLog.infoException(logTag, e);
			}
			String proxyString = getString(R.string.json);

			result = RwsHttpClient.send(endPoint, body, getString(R.string.POST), proxyString, getActivity(), false);
			return result;
		}

		protected void onDeleteResult(String response) {
			// Status "1" shows the closing result dialog. A failure with a blank message shows
			// nothing, and progress is hidden only while the fragment is attached.
			try {
				if (isAdded()) {
					ResponseStatus status = ResourceUtils.parseResponse(getActivity(), response);
					if (status != null) {

						if (status.getStatusCode().equals("1")) {
							if (!ViewUtils.isBlank(status.getMessage())) {
								showResultDialog(getResources().getString(R.string.ess_timecard), status.getMessage());
							} else {
								showResultDialog(getResources().getString(R.string.ess_timecard), "");
							}
						} else {
							if (!ViewUtils.isBlank(status.getMessage())) {
								showMessage(getResources().getString(R.string.ess_timecard), status.getMessage());
							}
						}
					}
					app.hideProgress();
				}
			} catch (Exception e) {
				EssLog.infoException(logTag, e);
			}
		}

	}

}
