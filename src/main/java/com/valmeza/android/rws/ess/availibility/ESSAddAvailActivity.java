/*
 * Builds and submits an availability request. The user picks permanent or temporary type, an
 * effective week (and an end week when that row is shown), a reason, optionally a number of
 * rotations, and per-day base, preferred and on-call time slots for each rotation. Per-rotation
 * state lives in three maps keyed by rotation number: parsed week schedules, the JSON strings they
 * came from, and day-by-day non-working flags. loadRotation draws an empty week and
 * displayAvailability draws a stored one; slot editing happens in ESSAddAvailActions, which is
 * started for a result that hands back replacement schedule maps. Submitting validates the maps
 * and dates, then SaveAvailabilityTask posts buildRequestBody's JSON and reports the server
 * outcome.
 */
package com.valmeza.android.rws.ess.availibility;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.core.BaseActivity;
import com.valmeza.android.rws.ess.core.ESSApplication;
import com.valmeza.android.rws.ess.core.SessionKey;
import com.valmeza.android.rws.ess.helpers.ConfigParser;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.helpers.TimeUtils;
import com.valmeza.android.rws.ess.model.ContactDetails;
import com.valmeza.android.rws.ess.model.LabeledResponse;
import com.valmeza.android.rws.ess.model.PlanDetail;
import com.valmeza.android.rws.ess.model2.FormData;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.util.AppState;
import com.valmeza.android.rws.ess.util.FieldFactorySelector;
import com.valmeza.android.rws.ess.util.ResourceUtils;
import com.valmeza.android.rws.ess.util.RwsHttpClient;
import com.valmeza.android.rws.ess.util.collections.CollectionUtils;

import java.io.Serializable;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Apart from doRequest and the buildRequestBody call it makes, everything here runs on the UI
 * thread. Click handlers, activity results and the save task all read and write the same rotation
 * fields, so selectedRotation must name the rotation currently drawn before any handler stores
 * data under it.
 */
public class ESSAddAvailActivity extends BaseActivity implements OnTouchListener {

	/**
	 * Tag passed to EssLog for every exception logged here: the simple class name wrapped in
	 * dollar signs.
	 */
	private static final String LOG_TAG = "$" + ESSAddAvailActivity.class.getSimpleName() + "$";	
	
	/**
	 * Maps a rotation number to its parsed week: a PlanDetail whose ContactDetails records hold
	 * that rotation's slot times, in the day order tsu, tmo, ttu, twe, tth, tfr, tsa used by
	 * parseAvailability. A null value means the rotation has no slots yet, and loadRotation draws
	 * it as an empty grid. The whole map is swapped for the one ESSAddAvailActions returns when it
	 * returns one.
	 */
	private Map<Integer, PlanDetail> availScheduleMap;
	/**
	 * Maps a rotation number to the JSON text of the three slot arrays (base, preferred, on-call)
	 * behind that rotation's schedule. It is kept in step with availScheduleMap, is set to null
	 * together with it, and is sent to and returned from the actions screen.
	 */
	private Map<Integer, String> availJsonMap;
	/**
	 * Maps a rotation number to a map from day 1..7 to true when that day is marked non-working.
	 * Day 1 is row 0 of the grid and the first record of the schedule. Unlike the two maps above,
	 * this one is sent to the actions screen but never read back from it, so only this screen
	 * changes it.
	 */
	private Map<Integer, Map<Integer, Boolean>> nonWorkingMap;
	private ESSApplication app;	
	/**
	 * availType holds the text of ess_perm_avail_type or ess_temp_avail_type and is sent as
	 * permTempInd. availJsonString keeps the last JSON text made by fillAllDays.
	 */
	private String availType,availJsonString;
	private LinearLayout timeSlotContainer,  rotationCountLayout, rotationButtonsLayout, endWeekLayout;
	/**
	 * Week-wide presets. At most one is checked, because checking either unchecks the other. Any
	 * per-day toggle, rotation switch, type switch or editor result unchecks both, since the week
	 * no longer matches either preset.
	 */
	private ToggleButton allDaysAvailableToggle, allDaysUnavailableToggle;
	private TextView reasonView, rotationsView, effectiveWeekView=null, endWeekView= null;
	/**
	 * The rotation button currently drawn highlighted; highlightButton restores its style when
	 * another button is picked.
	 */
	private Button selectedRotationButton;
	
	/**
	 * Week texts as returned by the week picker. They are parsed with AppState.dateFormatSlashed
	 * during validation and when the request is built. Both are empty until picked, and submitting
	 * with an empty effective week is refused.
	 */
	private String effectiveWeek = "", endWeek = "";
	/**
	 * reasonCode is sent as reasonCd and stays empty if no reason is picked; reasonText is only
	 * shown on reasonView.
	 */
	private String reasonCode = "", reasonText;
	/**
	 * rotationCount is how many rotations the request carries. It starts at 1, is changed by the
	 * rotation count picker, and is reset to 1 by either type button. selectedRotation is the
	 * 1-based key of the rotation being shown and edited.
	 */
	private int rotationCount = 1, selectedRotation = 1;
	/**
	 * Both flags must be true, from the productFeatures entries, before rotation codes are loaded
	 * and the rotation count row is offered.
	 */
	private boolean empRotationEnabled = false, staffRotationEnabled = false;
	/**
	 * Sorted map from rotation code to label, filled only when both rotation features are on.
	 * Buttons show the value stored under key k and carry the k-th key in sorted order as their
	 * tag, so rotationCount must not exceed its size when buttons are built.
	 */
	private TreeMap<Integer, String> rotationValues = new TreeMap<Integer, String>();
	/**
	 * Schedule last built by fillAllDays or taken from availScheduleMap after an activity result.
	 */
	private PlanDetail selectedSchedule;
	private View rotationDivider;
	
	/**
	 * Request codes told apart in onActivityResult; each must stay distinct from the others.
	 */
	private final int REQUEST_SELECT_WEEK = 1;	
	private final int REQUEST_ACTIONS = 2;
	private final int REQUEST_REASON = 11;
	private final int REQUEST_ROTATION = 12;
	
	/**
	 * Slot arrays rebuilt by fillAllDays, each holding one slot object, then wrapped in the outer
	 * array that parseAvailability reads.
	 */
	private JSONArray baseAvailJson, prefAvailJson, onCallAvailJson;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout must be set before initViews, which finds every view by id. app is the
		// application object used for session values and the progress dialog.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ess_availability_add);
		app = (ESSApplication) getApplicationContext();
		
		initViews();
	}

	/**
	 * Finds the views, reads feature and config flags, wires every listener, and then draws
	 * rotation 1 for whichever type button is checked. Any exception, such as a missing
	 * productFeatures object in AppState.jsonCache, is logged and stops setup at that point,
	 * leaving the later listeners unwired.
	 */
	private void initViews() {
		
		RadioGroup availTypeGroup ;
		RadioButton perm, temp;
		Button submit,cancel;
		try{
			// The outer maps are HashMaps so openActionsScreen can pass them as Serializable
			// extras. The per-day maps stored in nonWorkingMap are also created as HashMaps, which
			// the casts to HashMap elsewhere rely on.
			nonWorkingMap = new HashMap<Integer, Map<Integer, Boolean>>();
			availScheduleMap = new HashMap<Integer, PlanDetail>();
			availJsonMap = new HashMap<Integer, String>();
			timeSlotContainer = (LinearLayout) findViewById(R.id.tl_avail);
			availTypeGroup = (RadioGroup) findViewById(R.id.rg_type);
			perm = (RadioButton)findViewById(R.id.r_perm);
			temp = (RadioButton)findViewById(R.id.r_temp);
			submit = (Button)findViewById(R.id.btn_submit);
			cancel = (Button)findViewById(R.id.btn_cancel);
			allDaysAvailableToggle = (ToggleButton) findViewById(R.id.all_days_available_toggle);
			allDaysUnavailableToggle = (ToggleButton) findViewById(R.id.all_days_unavailable_toggle);
			reasonView = (TextView)findViewById(R.id.tv_reason);
			rotationCountLayout = (LinearLayout) findViewById(R.id.ll_no_of_rotations);
			rotationButtonsLayout = (LinearLayout) findViewById(R.id.ll_rotation_buttons);
			rotationDivider = findViewById(R.id.view_rotation);
			rotationsView = (TextView) findViewById(R.id.tv_rotations);
			LinearLayout startWeekLayout = (LinearLayout) findViewById(R.id.LL_effective_week);
			endWeekLayout = (LinearLayout) findViewById(R.id.LL_end_week);
			effectiveWeekView = (TextView)findViewById(R.id.tv_effective_week);
			endWeekView = (TextView)findViewById(R.id.tv_end_week);
			
			// On API level 19 and lower, each type radio button gets extra left padding: the
			// ess_padding_med dimension times the display density, added to its current left
			// padding.
			int version = Build.VERSION.SDK_INT;
			if (version <= 19) {
				float v = getResources().getDisplayMetrics().density;
				perm.setPadding(perm.getPaddingLeft()+(int)(v*(getResources().getDimension(R.dimen.ess_padding_med))), perm.getPaddingTop(), perm.getPaddingRight(), perm.getPaddingBottom());
				temp.setPadding(temp.getPaddingLeft()+(int)(v*(getResources().getDimension(R.dimen.ess_padding_med))), temp.getPaddingTop(), temp.getPaddingRight(), temp.getPaddingBottom());
			}

			// A feature is on only when productFeatures has its key and the value, upper-cased
			// with the default locale, equals "Y". So "y" also counts as on, and a missing key
			// leaves the flag false.
			if(AppState.jsonCache.getJSONObject("productFeatures").has("EMP_AVL_ROTATION"))
				empRotationEnabled = AppState.jsonCache.getJSONObject("productFeatures").getString("EMP_AVL_ROTATION").toUpperCase(Locale.getDefault()).equals("Y");

			if(AppState.jsonCache.getJSONObject("productFeatures").has("STAFF_ROTATION"))
				staffRotationEnabled = AppState.jsonCache.getJSONObject("productFeatures").getString("STAFF_ROTATION").toUpperCase(Locale.getDefault()).equals("Y");
				
			// The availibilityPreferences settings decide whether each type button is shown.
			boolean displayTemporary = ConfigParser.getUicBoolean("availibilityPreferences", "TEMPORARY", true);
			boolean displayPermanent = ConfigParser.getUicBoolean("availibilityPreferences", "PERMANENT", true);			
			
			if(displayTemporary)
				temp.setVisibility(View.VISIBLE);
			else
				temp.setVisibility(View.GONE);
			// When permanent is hidden but temporary is shown, temporary is checked so that the
			// closing branch below picks the temporary type. When both are shown, the checked
			// state comes from the layout.
			if(displayPermanent)
				perm.setVisibility(View.VISIBLE);
			else{
				perm.setVisibility(View.GONE);
				if(displayTemporary){
					temp.setSelected(true);
					temp.setChecked(true);
				}
			}

			
			// Without both features, rotationValues stays empty. The rotation count row then stays
			// hidden, and rotationsView never opens the picker.
			if(empRotationEnabled && staffRotationEnabled){
				Map<Integer, String> staffRotations = ConfigParser.getStaffRotaCodes();
				rotationValues.putAll(staffRotations);
			}
			
			// Choosing permanent resets to one rotation with rotation 1 selected, and shows the
			// count row only when rotation codes exist. It removes the rotation buttons, clears
			// both presets and redraws rotation 1.
			perm.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					availType = getString(R.string.ess_perm_avail_type);
					rotationCount = 1;
					selectedRotation = 1;
					if(empRotationEnabled && staffRotationEnabled && rotationValues!=null && rotationValues.size()>0){
						rotationCountLayout.setVisibility(View.VISIBLE);
						rotationsView.setText(String.valueOf(rotationCount));
						rotationButtonsLayout.removeAllViews();
						rotationButtonsLayout.setVisibility(View.GONE);
						rotationDivider.setVisibility(View.GONE);
					}else{
						rotationCountLayout.setVisibility(View.GONE);
					}

					allDaysAvailableToggle.setChecked(false);
					allDaysUnavailableToggle.setChecked(false);
					// Rotation 1 with a stored schedule is drawn with its times and non-working
					// flags; with none it gets the empty grid.
					if(availScheduleMap != null && availScheduleMap.size()>0){
						PlanDetail planDetail = availScheduleMap.get(1);
						if(planDetail != null)
							displayAvailability(planDetail,(HashMap<Integer, Boolean>)nonWorkingMap.get(1));
						else
							loadRotation(1);
					}else
						loadRotation(1);
				}
			});
			
			// Temporary allows only one rotation. With more than one set, a dialog asks first. OK
			// switches the type, drops every rotation above 1 through ensureRotationMaps and
			// redraws rotation 1. Cancel checks permanent again; since setChecked fires no click
			// listener, availType and the rotation data stay as they were.
			temp.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(rotationCount>1){					
						// No dialog is built while the activity is finishing, so the click then
						// does nothing.
						if(!ESSAddAvailActivity.this.isFinishing()){
							AlertDialog alertDialog;
							
							alertDialog = new AlertDialog.Builder(ESSAddAvailActivity.this).create();
							alertDialog.setTitle(getString(R.string.ess_availability_del_rotation_error_title));
							alertDialog.setMessage(getString(R.string.ess_availability_del_rotation_error_msg));
							alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ess_ok), new DialogInterface.OnClickListener() {							
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									availType = getString(R.string.ess_temp_avail_type);
									rotationCountLayout.setVisibility(View.GONE);
									allDaysAvailableToggle.setChecked(false);
									allDaysUnavailableToggle.setChecked(false);
									rotationCount = 1;
									selectedRotation = 1;
									ensureRotationMaps();							
									if(availScheduleMap != null && availScheduleMap.size()>0){
										PlanDetail planDetail = availScheduleMap.get(1);
										if(planDetail != null)
											displayAvailability(planDetail,(HashMap<Integer, Boolean>)nonWorkingMap.get(1));
										else
											loadRotation(1);
									}else
										loadRotation(1);
								}
							});
							alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.ess_cancel), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									perm.setChecked(true);
								}
							});
							alertDialog.show();
						}
					}else{
						// With a single rotation there is nothing to drop, so the type switches at
						// once.
						availType = getString(R.string.ess_temp_avail_type);
						rotationCountLayout.setVisibility(View.GONE);
						allDaysAvailableToggle.setChecked(false);
						allDaysUnavailableToggle.setChecked(false);
						rotationCount = 1;
						selectedRotation = 1;
						if(availScheduleMap != null && availScheduleMap.size()>0){
							PlanDetail planDetail = availScheduleMap.get(1);
							if(planDetail != null)
								displayAvailability(planDetail,(HashMap<Integer, Boolean>)nonWorkingMap.get(1));
							else
								loadRotation(1);
						}else
							loadRotation(1);
					}
				}
			});
			
			// Checking "all days available" unchecks the other preset, marks all seven days of the
			// selected rotation as working, and fills base and preferred slots for the whole week
			// through fillAllDays. Unchecking it sets the selected rotation's schedule and JSON to
			// null and draws the empty grid; the working-day flags set on check remain.
			allDaysAvailableToggle.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(((ToggleButton)v).isChecked()){
						if(allDaysUnavailableToggle.isChecked())
							allDaysUnavailableToggle.setChecked(false);
						Map<Integer, Boolean> nonWorkingDaysMap = new HashMap<Integer, Boolean>();
						for(int i=1; i<=7; i++ )
							nonWorkingDaysMap.put(i, false);
						nonWorkingMap.put(selectedRotation, nonWorkingDaysMap);
						fillAllDays(true);
					}else{
						// When the schedule map is empty, fresh maps are created before the null
						// entries are stored. Either way, the selected rotation ends with a null
						// schedule and null JSON.
						if(!CollectionUtils.isEmptyMap(availScheduleMap)){
							availScheduleMap.put(selectedRotation, null);
							availJsonMap.put(selectedRotation, null);
						}else{
							availScheduleMap = new HashMap<Integer, PlanDetail>();
							availScheduleMap.put(selectedRotation, null);
							availJsonMap = new HashMap<Integer, String>();
							availJsonMap.put(selectedRotation, null);
						}
						loadRotation(selectedRotation);
					}
				}
			});
			
			// Checking "all days unavailable" fills the selected rotation with slot rows whose day
			// flags are all N, so parseAvailability assigns no times to any day. Unlike the
			// available preset, it leaves the non-working flags untouched. Unchecking clears the
			// rotation the same way the other toggle does.
			allDaysUnavailableToggle.setOnClickListener(new OnClickListener() {								
				@Override
				public void onClick(View v) {
					if(((ToggleButton)v).isChecked()){
						if(allDaysAvailableToggle.isChecked())
							allDaysAvailableToggle.setChecked(false);
						fillAllDays(false);
					}else{
						if(!CollectionUtils.isEmptyMap(availScheduleMap)){
							availScheduleMap.put(selectedRotation, null);
							availJsonMap.put(selectedRotation, null);
						}else{
							availScheduleMap = new HashMap<Integer, PlanDetail>();
							availScheduleMap.put(selectedRotation, null);
							availJsonMap = new HashMap<Integer, String>();
							availJsonMap.put(selectedRotation, null);
						}
						loadRotation(selectedRotation);	
					}
				}
			});
			
			// Opens the reason picker, passing the current code when one is set; the choice comes
			// back as REQUEST_REASON.
			reasonView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent reasonScreen = new Intent(ESSAddAvailActivity.this, ESSAddAvailReasonActivity.class);
					if (!ViewUtils.isBlank(reasonCode))
						reasonScreen.putExtra("AVAIL_REASON", reasonCode);
					startActivityForResult(reasonScreen, REQUEST_REASON);
					
				}
			});
			
			// The count picker opens only when more than one rotation code exists. The current
			// count is passed, and the choice comes back as REQUEST_ROTATION.
			rotationsView.setOnClickListener(new OnClickListener() {							
				@Override
				public void onClick(View v) {
					if(!CollectionUtils.isEmptyMap(rotationValues) && rotationValues.size()>1){
						Intent rotationScreen = new Intent(ESSAddAvailActivity.this, ESSSelectRotationValueActivity.class);
						rotationScreen.putExtra("AVAIL_ROTATION_VALUE",rotationCount);
						startActivityForResult(rotationScreen, REQUEST_ROTATION);
					}
				}
			});
			
			// Runs the normal back handling and then finishes the activity; no result is set here.
			cancel.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onBackPressed();
					ESSAddAvailActivity.this.finish();
					
				}
			});
			
			// The end week row's visibility picks the validation: with it shown, both weeks and
			// their order are checked; without it, only the effective week is required.
			submit.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (endWeekLayout.getVisibility() == View.VISIBLE)
						submitWithEndWeek();
					else
						submitWithoutEndWeek();					
				}
			});
			
			// The start week row opens the picker in start mode and the end week row in end mode;
			// the reply says which week was picked.
			startWeekLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					openWeekPicker(true);
				}
				
			});
			
			endWeekLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					openWeekPicker(false);					
				}
			});
			
			// The first rotation is prepared before the screen is drawn. ensureRotationMaps gives
			// rotation 1 all-working flags plus a null schedule and JSON, so loadRotation finds a
			// day flag for every row.
			if(perm.isChecked()){
				availType = getString(R.string.ess_perm_avail_type);			
				if(empRotationEnabled && staffRotationEnabled && rotationValues!=null && rotationValues.size()>0){
					rotationCountLayout.setVisibility(View.VISIBLE);
					rotationsView.setText(String.valueOf(rotationCount));
					ensureRotationMaps();
					loadRotation(1);
				}else{
					rotationCountLayout.setVisibility(View.GONE);
					ensureRotationMaps();
					loadRotation(1);
				}
			}else{
				availType = getString(R.string.ess_temp_avail_type);
				rotationCountLayout.setVisibility(View.GONE);
				rotationCountLayout.setVisibility(View.GONE);
				rotationCount = 1;
				selectedRotation = 1;
				ensureRotationMaps();
				loadRotation(1);
			}
		}catch(Exception ex){
			EssLog.infoException(LOG_TAG, ex);
		}
	}

	/**
	 * Rebuilds rotationCount buttons in rows of woTerms (8). Each row is its own LinearLayout with
	 * a weight sum of 8, so each button takes an equal eighth. The row count is rotationCount
	 * divided by 8, rounded up: 8 rotations give 1 row and 10 give 2, and the inner loop stops
	 * once k passes rotationCount, so the last row then holds 2 buttons. k counts buttons from 1
	 * across rows, and a new row starts whenever k % 8 == 1, that is at k = 1, 9 and 17.
	 */
	private void buildRotationButtons() {
		
		rotationButtonsLayout.setVisibility(View.VISIBLE);
		rotationDivider.setVisibility(View.VISIBLE);
		
		rotationButtonsLayout.removeAllViews();
		LinearLayout rotationLayout = null;
		final int woTerms = 8;
		int rows = rotationCount;
		float weight = 1.0f;
		if(rows % woTerms == 0)
			rows = rows/woTerms;
		else
			rows = rows/woTerms+1;
		
		Button[][] rotaButtons = new Button[rows][woTerms];
		LinearLayout.LayoutParams params;
		ArrayList<Integer> rotationsSet = new ArrayList<Integer>(rotationValues.keySet());
		
		for (int i = 0, k = 1; i < rows; i++) {				
			if(k % woTerms == 1){
				rotationLayout = new LinearLayout(this);
				rotationLayout.setWeightSum(woTerms);
				rotationButtonsLayout.addView(rotationLayout);
			}
			for (int j = 0; j < woTerms; j++) {					
				rotaButtons[i][j] = new Button(this);			
				params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
				params.weight = weight;
				rotaButtons[i][j].setLayoutParams(params);
				rotaButtons[i][j].setBackground(null);
				// Column 7, or column rotationCount-1, gets the full square box; every other
				// button gets the three-side box. With 3 rotations, the third button (column 2)
				// gets the square box.
				if(j==7 || j==(rotationCount-1)){
					rotaButtons[i][j].setBackgroundResource(R.drawable.ess_square_box);
				}else{
					rotaButtons[i][j].setBackgroundResource(R.drawable.ess_three_side_square_box);
				}
				// The tag, not the label, becomes selectedRotation on click. Key order must
				// therefore line up with rotations 1..rotationCount for the tag to match the maps'
				// keys.
				rotaButtons[i][j].setText(String.valueOf(rotationValues.get(k)));
				rotaButtons[i][j].setTextColor(Color.GRAY);
				int rotationKey = rotationsSet.get(k-1);
				rotaButtons[i][j].setTag(rotationKey);
				// The button for the rotation already selected is highlighted while the buttons
				// are built.
				if(k==selectedRotation)
					highlightButton(rotaButtons[i][j]);
				// Clicking a button highlights it, makes its tag the selected rotation, clears
				// both presets, and draws that rotation's stored schedule or the empty grid.
				rotaButtons[i][j].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						highlightButton(((Button)v));
						selectedRotation =  (int) v.getTag();
						allDaysAvailableToggle.setChecked(false);
						allDaysUnavailableToggle.setChecked(false);
						if(availScheduleMap != null && availScheduleMap.containsKey(selectedRotation)){
							PlanDetail planDetail = availScheduleMap.get(selectedRotation);
							Map<Integer, Boolean> nonWorking = nonWorkingMap.get(selectedRotation);
							if(planDetail != null)
								displayAvailability(planDetail,(HashMap<Integer, Boolean>)nonWorking);
							else
								loadRotation(selectedRotation);
						}else
							loadRotation(selectedRotation);
					}
				});			
				
				// rotationLayout is set on the first pass because k starts at 1; k advances only
				// when a button is added.
				if(rotationLayout != null){
					rotationLayout.addView(rotaButtons[i][j]);
					k++;
				}
				if(k > rotationCount)
					break;
			}
		}
		
	}

	/**
	 * Restores the previously highlighted button to its normal style, then highlights the new one
	 * and remembers it. The old style is chosen from its tag: tag 8, or a tag equal to
	 * rotationCount, gets the square box and others get the three-side box, mirroring the
	 * last-column rule used when building.
	 */
	public void highlightButton(Button button) {
		if(selectedRotationButton != null){
			int rotationNo = (int) selectedRotationButton.getTag();
			selectedRotationButton.setBackground(null);
			if(rotationNo==8 || rotationNo==rotationCount){
				selectedRotationButton.setBackgroundResource(R.drawable.ess_square_box);
			}else{
				selectedRotationButton.setBackgroundResource(R.drawable.ess_three_side_square_box);
			}
			selectedRotationButton.setTextColor(Color.GRAY);
		}
		button.setBackground(null);
		button.setBackgroundResource(R.drawable.ess_blue_square_box);
		button.setTextColor(Color.WHITE);
		selectedRotationButton = button;
	}
	
	/**
	 * Makes the three maps cover exactly rotations 1..rotationCount. Missing rotations get seven
	 * working days plus a null schedule and JSON; existing rotations keep their data. Going from 1
	 * to 3 rotations adds keys 2 and 3, and going from 4 to 2 removes keys 3 and 4 from all three
	 * maps.
	 */
	private void ensureRotationMaps() {
		Map<Integer, Boolean> nonWorkingDaysMap;
		for(int i=1; i<= rotationCount; i++ ){
			nonWorkingDaysMap = new HashMap<Integer, Boolean>();
			if(!nonWorkingMap.containsKey(i)){
				for(int j=1; j<=7; j++){
					nonWorkingDaysMap.put(j, false);
				}
				nonWorkingMap.put(i, nonWorkingDaysMap);
				availScheduleMap.put(i, null);
				availJsonMap.put(i, null);
			}			
		}
		
		// Drop the data of rotations beyond the current rotation count
		Map<Integer, PlanDetail> tempAvailMap = new HashMap<Integer, PlanDetail>(availScheduleMap);
		// The loop walks a copy of availScheduleMap, so removing keys from the real maps does not
		// disturb the iterator. Only keys present in availScheduleMap are examined.
		Iterator<Entry<Integer, PlanDetail>> it = tempAvailMap.entrySet().iterator();
		
		while(it.hasNext()){
			Entry<Integer, PlanDetail> pair = it.next();
			int mapKey = pair.getKey();
			if(mapKey > rotationCount){
				availScheduleMap.remove(mapKey);
				availJsonMap.remove(mapKey);
				nonWorkingMap.remove(mapKey);
			}			
		}
	}

	/**
	 * Turns slot JSON into a week. The input is an array of arrays: position 0 is base (AV),
	 * position 1 is preferred (PF), and any later one is on-call (SO). Each holds slot objects
	 * with Y/N flags for tsu..tsa plus stTime and enTime. The result has one ContactDetails per
	 * day in that flag order, each holding up to two slots per type. A malformed string, or a slot
	 * missing a key, is logged and yields null. For example, base slot
	 * {"tsu":"Y","tmo":"N",...,"stTime":"480","enTime":"1020"} gives the first record firstName
	 * "480" and lastName "1020".
	 */
	public PlanDetail parseAvailability(String jsonStr) {
		PlanDetail planDetail = new PlanDetail();
		try{
			List<ContactDetails> contacts = new ArrayList<ContactDetails>();
			String[] days = {"tsu","tmo","ttu","twe","tth","tfr","tsa"};
			JSONArray mainAvailArray;
			ContactDetails record;
			mainAvailArray = new JSONArray(jsonStr);
			JSONArray all;
			String avlType;
			for(int i = 0; i< mainAvailArray.length(); i++){
				all = mainAvailArray.getJSONArray(i);		
				// The array's position, not the slot's selAvail value, decides the type.
				if(i==0)
					avlType = "AV";
				else if(i==1)
					avlType = "PF";
				else
					avlType = "SO";
								
				for(int u = 0; u<days.length; u++){
					// The first outer pass creates the seven records. Later passes find seven
					// already present and reuse the record for the same day, so all types for a
					// day land in one record.
					if(contacts.size() == 7)
						record = contacts.get(u);
					else
						record = new ContactDetails();
					
					// Slots are taken in array order. For each type, the first matching slot fills
					// the first pair of fields and the second fills the second pair; a third slot
					// for the same day and type is dropped.
					for(int l=0;l< all.length(); l++){
						JSONObject json = all.getJSONObject(l);
						if("Y".equals(json.getString(days[u]))){
							if("AV".equals(avlType)){							
								// A pair counts as free when both fields are blank per
								// ViewUtils.isBlank or both are null. Base slots go to
								// firstName/lastName first, then to middleName/email.
								if((ViewUtils.isBlank(record.getFirstName()) && ViewUtils.isBlank(record.getLastName())) || record.getFirstName()==null && record.getLastName()==null){
									record.setFirstName(json.getString("stTime"));
									record.setLastName(json.getString("enTime"));
								}else if((ViewUtils.isBlank(record.getMiddleName()) && ViewUtils.isBlank(record.getEmail())) || record.getMiddleName()==null && record.getEmail()==null){
									record.setMiddleName(json.getString("stTime"));
									record.setEmail(json.getString("enTime"));
								}
							}else if("PF".equals(avlType)){
								// Preferred slot 1 stores stTime in phone and enTime in mobile;
								// slot 2 uses fax/street the same way.
								if((ViewUtils.isBlank(record.getPhone()) && ViewUtils.isBlank(record.getMobile())) || record.getPhone()==null && record.getMobile()==null){
									record.setPhone(json.getString("stTime"));
									record.setMobile(json.getString("enTime"));
								}else if((ViewUtils.isBlank(record.getFax()) && ViewUtils.isBlank(record.getStreet())) || record.getFax()==null && record.getStreet()==null){
									record.setFax(json.getString("stTime"));
									record.setStreet(json.getString("enTime"));
								}
							}else{
								// On-call slots go to city/state first, then to zipCode/country.
								if((ViewUtils.isBlank(record.getCity()) && ViewUtils.isBlank(record.getState())) || record.getCity()==null && record.getState()==null){
									record.setCity(json.getString("stTime"));
									record.setState(json.getString("enTime"));
								}else if((ViewUtils.isBlank(record.getZipCode()) && ViewUtils.isBlank(record.getCountry())) || record.getZipCode()==null && record.getCountry()==null){
									record.setZipCode(json.getString("stTime"));
									record.setCountry(json.getString("enTime"));
								}
							}
						}
					}
					
					// Replacing at index u keeps the records in day order; on later passes it
					// stores the same record back.
					if(contacts.size() == 7){
						contacts.remove(u);
						contacts.add(u, record);
					}
					else
						contacts.add(record);
				}				
			}			
			// An empty outer array gives a schedule with no records, which displayAvailability
			// draws as a header only.
			planDetail.setItems(contacts);			
		}catch(JSONException ex){
			EssLog.warnException(LOG_TAG, ex);
			planDetail = null;
		}
		
		return planDetail;
	}

	/**
	 * Draws the empty grid for a rotation: the header plus one row per weekday name, with no slot
	 * times. Column visibility follows the three DISPLAY_* session values, which are unboxed as
	 * Boolean, so each must be set in the session before this runs. If the rotation has no flag
	 * map, row backgrounds and toggles stay as inflated. Exceptions are logged and leave the grid
	 * partly drawn.
	 */
	private void loadRotation(int currentRotation) {
		try{
			new TimeUtils();
			String[] weekArr = TimeUtils.weekdayNames(this);
			LayoutInflater inflater = getLayoutInflater();
			timeSlotContainer.removeAllViews();
			// Build Header Row
			LinearLayout rowHeader;
			rowHeader = (LinearLayout) inflater.inflate(R.layout.ess_add_avail_row_header, null, false);
			// Declared final so the row listeners below can use this rotation's flag map. The
			// toggle writes through it, and applyRowState also stores it back under
			// selectedRotation.
			final Map<Integer, Boolean> nonWorkingDaysMap = nonWorkingMap.get(currentRotation);
				
				// Each header column is shown only when its type is on for this session.
				if((Boolean)app.getSessionValue(SessionKey.DISPLAY_BASE_AVAILABILITY))
					rowHeader.findViewById(R.id.hdr_base).setVisibility(View.VISIBLE);
				else
					rowHeader.findViewById(R.id.hdr_base).setVisibility(View.GONE);
					
				if((Boolean)app.getSessionValue(SessionKey.DISPLAY_PREFERRED_AVAILABILITY))
					rowHeader.findViewById(R.id.hdr_preferred).setVisibility(View.VISIBLE);
				else
					rowHeader.findViewById(R.id.hdr_preferred).setVisibility(View.GONE);
					
				if((Boolean)app.getSessionValue(SessionKey.DISPLAY_ON_CALL_AVAILABILITY))
					rowHeader.findViewById(R.id.hdr_oncall).setVisibility(View.VISIBLE);
				else
					rowHeader.findViewById(R.id.hdr_oncall).setVisibility(View.GONE);
				
			timeSlotContainer.addView(rowHeader);

			for (int index = 0; index < weekArr.length; index++) {  
				final LinearLayout aRow = (LinearLayout) inflater.inflate(R.layout.ess_add_avail_row, null, false);
				
					if((Boolean)app.getSessionValue(SessionKey.DISPLAY_BASE_AVAILABILITY)){
						aRow.findViewById(R.id.ll_base_1);
						aRow.findViewById(R.id.ll_base_2);
						aRow.findViewById(R.id.ll_base);
					}else{
						// A type that is off has its box pair and container hidden in every row.
						aRow.findViewById(R.id.ll_base_1).setVisibility(View.GONE);
						aRow.findViewById(R.id.ll_base_2).setVisibility(View.GONE);
						aRow.findViewById(R.id.ll_base).setVisibility(View.GONE);
					}
					
					if((Boolean)app.getSessionValue(SessionKey.DISPLAY_PREFERRED_AVAILABILITY)){
						aRow.findViewById(R.id.ll_pref_1);
						aRow.findViewById(R.id.ll_pref_2);
						aRow.findViewById(R.id.ll_pref);
					}else{
						aRow.findViewById(R.id.ll_pref_1).setVisibility(View.GONE);
						aRow.findViewById(R.id.ll_pref_2).setVisibility(View.GONE);
						aRow.findViewById(R.id.ll_pref).setVisibility(View.GONE);
					}
					
					if((Boolean)app.getSessionValue(SessionKey.DISPLAY_ON_CALL_AVAILABILITY)){
						aRow.findViewById(R.id.ll_oncall_1);
						aRow.findViewById(R.id.ll_oncall_2);
						aRow.findViewById(R.id.ll_oncall);
					}else{
						aRow.findViewById(R.id.ll_oncall_1).setVisibility(View.GONE);
						aRow.findViewById(R.id.ll_oncall_2).setVisibility(View.GONE);
						aRow.findViewById(R.id.ll_oncall).setVisibility(View.GONE);
					}
				
				TextView dayName =(TextView)aRow.findViewById(R.id.tv_day);
				
					if((Boolean)app.getSessionValue(SessionKey.DISPLAY_BASE_AVAILABILITY)){
						aRow.findViewById(R.id.tv_base_1);
						aRow.findViewById(R.id.tv_base_2);
						if(nonWorkingDaysMap!=null){
							// Row index 0 reads day 1. The flag is unboxed, so a flag map must
							// hold all seven days, as ensureRotationMaps and the available preset
							// create them.
							if(nonWorkingDaysMap.get(index+1)){
								aRow.findViewById(R.id.ll_base_1).setBackground(getResources().getDrawable(R.drawable.ess_avail_base_non_working_bg));
								aRow.findViewById(R.id.ll_base_2).setBackground(getResources().getDrawable(R.drawable.ess_avail_base_non_working_bg));
							}else{
								aRow.findViewById(R.id.ll_base_1).setBackground(getResources().getDrawable(R.drawable.ess_avail_base_bg));
								aRow.findViewById(R.id.ll_base_2).setBackground(getResources().getDrawable(R.drawable.ess_avail_base_bg));
							}
						}
					}else{
						aRow.findViewById(R.id.tv_base_1).setVisibility(View.GONE);
						aRow.findViewById(R.id.tv_base_2).setVisibility(View.GONE);
					}
					
					if((Boolean)app.getSessionValue(SessionKey.DISPLAY_PREFERRED_AVAILABILITY)){
						aRow.findViewById(R.id.tv_pref_1);
						aRow.findViewById(R.id.tv_pref_2);
						if(nonWorkingDaysMap!=null){
							if(nonWorkingDaysMap.get(index+1)){
								aRow.findViewById(R.id.ll_pref_1).setBackground(getResources().getDrawable(R.drawable.ess_avail_preferred_non_working_bg));
								aRow.findViewById(R.id.ll_pref_2).setBackground(getResources().getDrawable(R.drawable.ess_avail_preferred_non_working_bg));
							}else{
								aRow.findViewById(R.id.ll_pref_1).setBackground(getResources().getDrawable(R.drawable.ess_avail_preferred_bg));
								aRow.findViewById(R.id.ll_pref_2).setBackground(getResources().getDrawable(R.drawable.ess_avail_preferred_bg));
							}
						}
					}else{
						aRow.findViewById(R.id.tv_pref_1).setVisibility(View.GONE);
						aRow.findViewById(R.id.tv_pref_2).setVisibility(View.GONE);
					}
						
					if((Boolean)app.getSessionValue(SessionKey.DISPLAY_ON_CALL_AVAILABILITY)){
						aRow.findViewById(R.id.tv_oncall_1);
						aRow.findViewById(R.id.tv_oncall_2);
						if(nonWorkingDaysMap!=null){
							if(nonWorkingDaysMap.get(index+1)){
								aRow.findViewById(R.id.ll_oncall_1).setBackground(getResources().getDrawable(R.drawable.ess_avail_on_call_non_working_bg));
								aRow.findViewById(R.id.ll_oncall_2).setBackground(getResources().getDrawable(R.drawable.ess_avail_on_call_non_working_bg));
							}else{
								aRow.findViewById(R.id.ll_oncall_1).setBackground(getResources().getDrawable(R.drawable.ess_avail_on_call_bg));
								aRow.findViewById(R.id.ll_oncall_2).setBackground(getResources().getDrawable(R.drawable.ess_avail_on_call_bg));
							}
						}
					}else{
						aRow.findViewById(R.id.tv_oncall_1).setVisibility(View.GONE);
						aRow.findViewById(R.id.tv_oncall_2).setVisibility(View.GONE);
					}
				
				dayName.setText(weekArr[index]);				
				// The row tag keeps the 0-based day index, which applyRowState turns into day
				// index+1.
				aRow.setTag(index);
				
				final ToggleButton nonWorkingToggle = (ToggleButton)aRow.findViewById(R.id.non_working_toggle);
				if(nonWorkingDaysMap!=null)
					nonWorkingToggle.setChecked(nonWorkingDaysMap.get(index+1));
				// Ticking a day clears both presets, since the week no longer matches either. The
				// flag is applied with no FormData, so un-ticking only clears the first box's
				// text.
				nonWorkingToggle.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(allDaysAvailableToggle.isChecked())
							allDaysAvailableToggle.setChecked(false);
						if(allDaysUnavailableToggle.isChecked())
							allDaysUnavailableToggle.setChecked(false);
						if(nonWorkingDaysMap!=null)
							applyRowState(((ToggleButton)v).isChecked(), aRow, null, nonWorkingDaysMap);
					}
				});
				
				// A row opens the actions screen only while it is not marked non-working. That
				// screen gets the whole set of maps and the selected rotation, not the tapped day.
				aRow.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(!nonWorkingToggle.isChecked())
							openActionsScreen();
					}
				});
				timeSlotContainer.addView(aRow);

				// A 1-pixel light gray divider follows each row.
				View emptyView = new View(this);
				emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
				emptyView.setBackgroundColor(Color.LTGRAY);
				timeSlotContainer.addView(emptyView);
			}
		}catch(Exception ex){
			EssLog.infoException(LOG_TAG, ex);
		}
	}

	/**
	 * Draws a stored week with the same header and column rules as loadRotation, but each row's
	 * texts and second-box visibility come from buildAvailRow for the matching record. Rows follow
	 * the schedule's record list and take names from weekArr by the same index, so a schedule may
	 * hold at most as many records as there are weekday names. map holds the rotation's
	 * non-working flags and may be null, in which case backgrounds and toggles stay as inflated. A
	 * null detail, or any other exception, is logged and leaves the grid partly drawn.
	 */
	public void displayAvailability(PlanDetail detail, final HashMap<Integer, Boolean> map) {

		new TimeUtils();
		String[] weekArr = TimeUtils.weekdayNames(this);
		try {
			List<ContactDetails> dataArr = detail.getItems();
			LayoutInflater inflater = getLayoutInflater();
			timeSlotContainer.removeAllViews();
			// Build Header Row
			LinearLayout rowHeader;
			rowHeader = (LinearLayout) inflater.inflate(R.layout.ess_add_avail_row_header, null, false);
				
				if((Boolean)app.getSessionValue(SessionKey.DISPLAY_BASE_AVAILABILITY))
					rowHeader.findViewById(R.id.hdr_base).setVisibility(View.VISIBLE);
				else
					rowHeader.findViewById(R.id.hdr_base).setVisibility(View.GONE);
					
				if((Boolean)app.getSessionValue(SessionKey.DISPLAY_PREFERRED_AVAILABILITY))
					rowHeader.findViewById(R.id.hdr_preferred).setVisibility(View.VISIBLE);
				else
					rowHeader.findViewById(R.id.hdr_preferred).setVisibility(View.GONE);
					
				if((Boolean)app.getSessionValue(SessionKey.DISPLAY_ON_CALL_AVAILABILITY))
					rowHeader.findViewById(R.id.hdr_oncall).setVisibility(View.VISIBLE);
				else
					rowHeader.findViewById(R.id.hdr_oncall).setVisibility(View.GONE);
				
			timeSlotContainer.addView(rowHeader);

			for (int index = 0; index < dataArr.size(); index++) { 
				// Built once per row and kept by the toggle listener, so un-ticking a day can
				// restore its texts. Because it reflects the day's flag at draw time, a day that
				// was non-working then restores empty texts until the week is redrawn.
				final FormData formDataBase= buildAvailRow(dataArr.get(index), index,map);
				final LinearLayout aRow = (LinearLayout) inflater.inflate(R.layout.ess_add_avail_row, null, false);
				
				TextView dayName =(TextView)aRow.findViewById(R.id.tv_day);
				if((Boolean)app.getSessionValue(SessionKey.DISPLAY_BASE_AVAILABILITY)){
					LinearLayout layoutBase1 = (LinearLayout)aRow.findViewById(R.id.ll_base_1);
					LinearLayout layoutBase2 = (LinearLayout)aRow.findViewById(R.id.ll_base_2);
					TextView base1 =(TextView)aRow.findViewById(R.id.tv_base_1);
					TextView base2 =(TextView)aRow.findViewById(R.id.tv_base_2);
					base1.setTextColor(Color.WHITE);
					base2.setTextColor(Color.WHITE);
					base1.setText(formDataBase.getSubtitle());
					base2.setText(formDataBase.getSummary());
					// The FormData ints carry View visibility values here. buildAvailRow sets
					// pageSize, rowCount and zoomLevel to View.GONE to hide an empty or
					// non-working second box, while pageIndex, totalPages and columnCount keep the
					// values FormData is created with. The texts map as subtitle/summary for base,
					// note/footer for preferred, and header/caption for on-call.
					layoutBase1.setVisibility(formDataBase.getPageIndex());
					layoutBase2.setVisibility(formDataBase.getPageSize());
					
					if(map!=null){
						if(map.get(index+1)){
							layoutBase1.setBackground(getResources().getDrawable(R.drawable.ess_avail_base_non_working_bg));
							layoutBase2.setBackground(getResources().getDrawable(R.drawable.ess_avail_base_non_working_bg));
						}else{
							layoutBase1.setBackground(getResources().getDrawable(R.drawable.ess_avail_base_bg));
							layoutBase2.setBackground(getResources().getDrawable(R.drawable.ess_avail_base_bg));
						}
					}
				}else{
					LinearLayout layoutBase1 = (LinearLayout)aRow.findViewById(R.id.ll_base_1);
					LinearLayout layoutBase2 = (LinearLayout)aRow.findViewById(R.id.ll_base_2);
					layoutBase1.setVisibility(View.GONE);
					layoutBase2.setVisibility(View.GONE);
				}

				if((Boolean)app.getSessionValue(SessionKey.DISPLAY_PREFERRED_AVAILABILITY)){
					LinearLayout layoutPref1 = (LinearLayout)aRow.findViewById(R.id.ll_pref_1);
					LinearLayout layoutPref2 = (LinearLayout)aRow.findViewById(R.id.ll_pref_2);
					TextView pref1 =(TextView)aRow.findViewById(R.id.tv_pref_1);
					TextView pref2 =(TextView)aRow.findViewById(R.id.tv_pref_2);
					pref1.setTextColor(Color.WHITE);
					pref2.setTextColor(Color.WHITE);
					pref1.setText(formDataBase.getNote());
					pref2.setText(formDataBase.getFooter());
					layoutPref1.setVisibility(formDataBase.getTotalPages());
					layoutPref2.setVisibility(formDataBase.getRowCount());
					
					if(map!=null){
						if(map.get(index+1)){
							layoutPref1.setBackground(getResources().getDrawable(R.drawable.ess_avail_preferred_non_working_bg));
							layoutPref2.setBackground(getResources().getDrawable(R.drawable.ess_avail_preferred_non_working_bg));
						}else{
							layoutPref1.setBackground(getResources().getDrawable(R.drawable.ess_avail_preferred_bg));
							layoutPref2.setBackground(getResources().getDrawable(R.drawable.ess_avail_preferred_bg));
						}
					}
				}else{
					LinearLayout layoutPref1 = (LinearLayout)aRow.findViewById(R.id.ll_pref_1);
					LinearLayout layoutPref2 = (LinearLayout)aRow.findViewById(R.id.ll_pref_2);
					LinearLayout layoutPref = (LinearLayout)aRow.findViewById(R.id.ll_pref);
					layoutPref.setVisibility(View.GONE);
					layoutPref1.setVisibility(View.GONE);
					layoutPref2.setVisibility(View.GONE);
				}
						
				if((Boolean)app.getSessionValue(SessionKey.DISPLAY_ON_CALL_AVAILABILITY)){
					LinearLayout layoutOnCall1 = (LinearLayout)aRow.findViewById(R.id.ll_oncall_1);
					LinearLayout layoutOnCall2 = (LinearLayout)aRow.findViewById(R.id.ll_oncall_2);
					TextView oncall1 =(TextView)aRow.findViewById(R.id.tv_oncall_1);
					TextView oncall2 =(TextView)aRow.findViewById(R.id.tv_oncall_2);
					oncall1.setTextColor(Color.WHITE);
					oncall2.setTextColor(Color.WHITE);
					oncall1.setText(formDataBase.getHeader());
					oncall2.setText(formDataBase.getCaption());
					layoutOnCall1.setVisibility(formDataBase.getColumnCount());
					layoutOnCall2.setVisibility(formDataBase.getZoomLevel());
					
					if(map!=null){
						if(map.get(index+1)){
							layoutOnCall1.setBackground(getResources().getDrawable(R.drawable.ess_avail_on_call_non_working_bg));
							layoutOnCall2.setBackground(getResources().getDrawable(R.drawable.ess_avail_on_call_non_working_bg));
						}else{
							layoutOnCall1.setBackground(getResources().getDrawable(R.drawable.ess_avail_on_call_bg));
							layoutOnCall2.setBackground(getResources().getDrawable(R.drawable.ess_avail_on_call_bg));
						}
					}
				}else{
					LinearLayout layoutOnCall1 = (LinearLayout)aRow.findViewById(R.id.ll_oncall_1);
					LinearLayout layoutOnCall2 = (LinearLayout)aRow.findViewById(R.id.ll_oncall_2);
					LinearLayout layoutOnCall = (LinearLayout)aRow.findViewById(R.id.ll_oncall);
					layoutOnCall1.setVisibility(View.GONE);
					layoutOnCall2.setVisibility(View.GONE);
					layoutOnCall.setVisibility(View.GONE);
				}
				
				aRow.setTag(index);
				final ToggleButton nonWorkingToggle = (ToggleButton)aRow.findViewById(R.id.non_working_toggle);
				nonWorkingToggle.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(allDaysAvailableToggle.isChecked())
							allDaysAvailableToggle.setChecked(false);
						if(allDaysUnavailableToggle.isChecked())
							allDaysUnavailableToggle.setChecked(false);
						if(map!=null)
							applyRowState(((ToggleButton)v).isChecked(), aRow, formDataBase, map);							
					}
				});
				// setChecked does not fire the click listener, so restoring the toggle does not
				// call applyRowState; the backgrounds were already set above.
				if(map!=null)
					nonWorkingToggle.setChecked(map.get(index+1));		
				aRow.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(!nonWorkingToggle.isChecked())
							openActionsScreen();
					}
				});
				dayName.setText(weekArr[index]);
				timeSlotContainer.addView(aRow);

				View emptyView = new View(this);
				emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
				emptyView.setBackgroundColor(Color.LTGRAY);
				timeSlotContainer.addView(emptyView);
			}
		} catch (Exception ex) {
			EssLog.infoException(LOG_TAG, ex);
		}

	}

	/**
	 * Starts the slot editor with operation ADDROW and the full rotation state, passing the three
	 * maps as Serializable extras along with the count and the selected rotation. The reply comes
	 * back as REQUEST_ACTIONS; a failure to start is logged.
	 */
	private void openActionsScreen() {
		try {
			Intent addAvailActions = new Intent(this, ESSAddAvailActions.class);
			addAvailActions.putExtra("OP", "ADDROW");
			addAvailActions.putExtra("availDataMap", (Serializable)availScheduleMap);
			addAvailActions.putExtra("availDataJSONArrayMap", (Serializable)availJsonMap);
			addAvailActions.putExtra("nonWorkingMap", (Serializable)nonWorkingMap);
			addAvailActions.putExtra("rotationValue", rotationCount);
			addAvailActions.putExtra("selectedRotation", selectedRotation);
			startActivityForResult(addAvailActions, REQUEST_ACTIONS);
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		} catch (Exception ex) {
			EssLog.infoException(LOG_TAG, ex);
		}
	}

	/**
	 * Applies a day's non-working flag. It stores value under the row's day (tag + 1) in map, then
	 * stores map as the selected rotation's entry, so map must belong to the selected rotation.
	 * Only boxes that are currently visible change. Marking a day clears the first box's text,
	 * gives it the non-working background and hides the second box. Un-marking gives the normal
	 * background and, with formDataBase, restores both boxes' visibility and texts; without it,
	 * only the first text is cleared.
	 */
	private void applyRowState(boolean value, LinearLayout aRow, FormData formDataBase, @NonNull Map<Integer, Boolean> map) {
			
		LinearLayout base1 = (LinearLayout)aRow.findViewById(R.id.ll_base_1);
		LinearLayout base2 = (LinearLayout)aRow.findViewById(R.id.ll_base_2);	
		LinearLayout pref1 = (LinearLayout)aRow.findViewById(R.id.ll_pref_1);
		LinearLayout pref2 = (LinearLayout)aRow.findViewById(R.id.ll_pref_2);
		LinearLayout onCall1 = (LinearLayout)aRow.findViewById(R.id.ll_oncall_1);
		LinearLayout onCall2 = (LinearLayout)aRow.findViewById(R.id.ll_oncall_2);
		
		map.put((int)aRow.getTag()+1,value);	
		nonWorkingMap.put(selectedRotation, map);
		if(value){
			if((Boolean)app.getSessionValue(SessionKey.DISPLAY_BASE_AVAILABILITY)){
				if(base1.getVisibility() == View.VISIBLE){
					base1.setBackground(getResources().getDrawable(R.drawable.ess_avail_base_non_working_bg));
					TextView txtView = (TextView)aRow.findViewById(R.id.tv_base_1);
					txtView.setText("");
				}
				if(base2.getVisibility() == View.VISIBLE)
					base2.setVisibility(View.GONE);
			}
			if((Boolean)app.getSessionValue(SessionKey.DISPLAY_PREFERRED_AVAILABILITY)){
				if(pref1.getVisibility() == View.VISIBLE){
					pref1.setBackground(getResources().getDrawable(R.drawable.ess_avail_preferred_non_working_bg));
					TextView txtView = (TextView)aRow.findViewById(R.id.tv_pref_1);
					txtView.setText("");
				}
				if(pref2.getVisibility() == View.VISIBLE)
					pref2.setVisibility(View.GONE);
			}
			if((Boolean)app.getSessionValue(SessionKey.DISPLAY_ON_CALL_AVAILABILITY)){
				if(onCall1.getVisibility() == View.VISIBLE){
					onCall1.setBackground(getResources().getDrawable(R.drawable.ess_avail_on_call_non_working_bg));
					TextView txtView = (TextView)aRow.findViewById(R.id.tv_oncall_1);
					txtView.setText("");
				}
				if(onCall2.getVisibility() == View.VISIBLE)
					onCall2.setVisibility(View.GONE);
			}
		}else{
			// A first box that is hidden stays untouched here, and a second box hidden by marking
			// comes back only through formDataBase's visibility values.
			if((Boolean)app.getSessionValue(SessionKey.DISPLAY_BASE_AVAILABILITY)){
				if(base1.getVisibility() == View.VISIBLE){
					base1.setBackground(getResources().getDrawable(R.drawable.ess_avail_base_bg));
					TextView txtView = (TextView)aRow.findViewById(R.id.tv_base_1);
					if(formDataBase != null){
						base1.setVisibility(formDataBase.getPageIndex());
						base2.setVisibility(formDataBase.getPageSize());
						txtView.setText(formDataBase.getSubtitle());
						txtView = (TextView)aRow.findViewById(R.id.tv_base_2);
						txtView.setText(formDataBase.getSummary());
					}else{
						txtView.setText("");
					}
						
				}
			}
			if((Boolean)app.getSessionValue(SessionKey.DISPLAY_PREFERRED_AVAILABILITY)){
				if(pref1.getVisibility() == View.VISIBLE){
					pref1.setBackground(getResources().getDrawable(R.drawable.ess_avail_preferred_bg));
					TextView txtView = (TextView)aRow.findViewById(R.id.tv_pref_1);
					if(formDataBase != null){
						pref1.setVisibility(formDataBase.getTotalPages());
						pref2.setVisibility(formDataBase.getRowCount());
						txtView.setText(formDataBase.getNote());
						txtView = (TextView)aRow.findViewById(R.id.tv_pref_2);
						txtView.setText(formDataBase.getFooter());
					}else{
						txtView.setText("");
					}						
				}
			}
			if((Boolean)app.getSessionValue(SessionKey.DISPLAY_ON_CALL_AVAILABILITY)){
				if(onCall1.getVisibility() == View.VISIBLE){
					onCall1.setBackground(getResources().getDrawable(R.drawable.ess_avail_on_call_bg));
					TextView txtView = (TextView)aRow.findViewById(R.id.tv_oncall_1);
					if(formDataBase != null){
						onCall1.setVisibility(formDataBase.getColumnCount());
						onCall2.setVisibility(formDataBase.getZoomLevel());
						txtView.setText(formDataBase.getHeader());
						txtView = (TextView)aRow.findViewById(R.id.tv_oncall_2);
						txtView.setText(formDataBase.getCaption());
					}else{
						txtView.setText("");
					}
						
				}
			}
		}
	}

	/**
	 * Turns a day record into display data for the six boxes. For each type's first slot, a
	 * non-working day gives empty text; a pair that is both empty or both null gives the
	 * unavailable string; otherwise start and end each pass through TimeUtils.formatClockTime and
	 * are joined with " - ". A second slot that is non-working or empty sets its visibility field
	 * to View.GONE. With map null, no day counts as non-working; with map set, it must hold key
	 * index+1, since the flag is unboxed.
	 */
	public FormData buildAvailRow(ContactDetails details, int index, HashMap<Integer, Boolean> map) throws Exception {

		FormData extraDataForm = new FormData();
		
		if(map!=null && map.get(index+1))
			extraDataForm.setSubtitle("");
		else if(("".equals(details.getFirstName()) && "".equals(details.getLastName())) || (details.getFirstName()==null && details.getLastName()==null) )
			extraDataForm.setSubtitle(getString(R.string.ess_unavailable));
		else
			extraDataForm.setSubtitle(TimeUtils.formatClockTime(details.getFirstName(), this)+ " - " + TimeUtils.formatClockTime(details.getLastName(), this));
		
		// Non-working and empty second slots both hide the box, but only the non-working case also
		// clears its text.
		if(map!=null && map.get(index+1)){
			extraDataForm.setSummary("");
			extraDataForm.setPageSize(View.GONE);
		}else if(("".equals(details.getMiddleName()) && "".equals(details.getEmail()))  || (details.getMiddleName()==null && details.getEmail()==null))
			extraDataForm.setPageSize(View.GONE);
		else
			extraDataForm.setSummary(TimeUtils.formatClockTime(details.getMiddleName(), this)+ " - " + TimeUtils.formatClockTime(details.getEmail(), this));
		
		if(map!=null && map.get(index+1))
			extraDataForm.setNote("");
		else if(("".equals(details.getPhone()) && "".equals(details.getMobile())) || (details.getPhone()==null && details.getMobile()==null))
			extraDataForm.setNote(getString(R.string.ess_unavailable));
		else
			extraDataForm.setNote(TimeUtils.formatClockTime(details.getPhone(), this)+ " - " + TimeUtils.formatClockTime(details.getMobile(), this));
		
		if(map!=null && map.get(index+1)){
			extraDataForm.setFooter("");
			extraDataForm.setRowCount(View.GONE);
		}else if(("".equals(details.getFax()) && "".equals(details.getStreet()))  || (details.getFax()==null && details.getStreet()==null))
			extraDataForm.setRowCount(View.GONE);
		else
			extraDataForm.setFooter(TimeUtils.formatClockTime(details.getFax(), this)+ " - " + TimeUtils.formatClockTime(details.getStreet(), this));
		
		if(map!=null && map.get(index+1))
			extraDataForm.setHeader("");
		else if(("".equals(details.getCity()) && "".equals(details.getState())) || (details.getCity()==null && details.getState()==null))
			extraDataForm.setHeader(getString(R.string.ess_unavailable));
		else{
			extraDataForm.setHeader(TimeUtils.formatClockTime(details.getCity(), this)+ " - " + TimeUtils.formatClockTime(details.getState(), this));
		}
		
		if(map!=null && map.get(index+1)){
			extraDataForm.setCaption("");
			extraDataForm.setZoomLevel(View.GONE);
		}else if(("".equals(details.getZipCode()) && "".equals(details.getCountry()))  || (details.getZipCode()==null && details.getCountry()==null))
			extraDataForm.setZoomLevel(View.GONE);
		else
			extraDataForm.setCaption(TimeUtils.formatClockTime(details.getZipCode(), this)+ " - " + TimeUtils.formatClockTime(details.getCountry(), this));
		
		// The title comes from the record's id through dayName.
		extraDataForm.setTitle(dayName(details.getRecordId()));

		return extraDataForm;
	}
	
	/**
	 * Maps 1..7 to the ess_sun..ess_sat strings; any other value gives an empty string.
	 */
	private String dayName(int index){
		switch (index){
		case 1:
			return getString(R.string.ess_sun);
		case 2:
			return getString(R.string.ess_mon);
		case 3:
			return getString(R.string.ess_tue);
		case 4:
			return getString(R.string.ess_wed);
		case 5:
			return getString(R.string.ess_thu);
		case 6:
			return getString(R.string.ess_fri);
		case 7:
			return getString(R.string.ess_sat);
		}
		
		return "";
	}

	/**
	 * Applies a preset to the selected rotation. It builds [[base slot], [preferred slot],
	 * [on-call slot]], keeps the text in availJsonString and availJsonMap, parses it into
	 * availScheduleMap, and draws it with the rotation's flags. The available preset fills base
	 * and preferred for all seven days; on-call is unavailable under either preset. Errors are
	 * logged and leave the maps as they were before the failing step.
	 */
	private void fillAllDays(boolean available) {
		try{
			JSONArray availArray = new JSONArray();

			baseAvailJson = new JSONArray();
			if(available)
				addAvailableBaseRow();
			else
				addUnavailableBaseRow();				
			availArray.put(baseAvailJson);

			prefAvailJson = new JSONArray();
			if(available)
				addAvailablePrefRow();
			else
				addUnavailablePrefRow();
			availArray.put(prefAvailJson);

			onCallAvailJson = new JSONArray();
			addUnavailableOnCallRow();
			availArray.put(onCallAvailJson);
			
			if(availArray!= null){
				availJsonString=availArray.toString();
				selectedSchedule = parseAvailability(availJsonString);
				availScheduleMap.put(selectedRotation, selectedSchedule);
				availJsonMap.put(selectedRotation, availArray.toString());
				displayAvailability(selectedSchedule,(HashMap<Integer, Boolean>)nonWorkingMap.get(selectedRotation));
			}				
		}catch (Exception ex){
			EssLog.infoException(LOG_TAG, ex);
		}
	}

	/**
	 * All day flags are N with empty times, so parseAvailability assigns this row to no day.
	 */
	private void addUnavailableBaseRow() throws JSONException {
		baseAvailJson.put(new JSONObject("{\"selAvail\":\"BA\",\"tsu\":\"N\",\"tmo\":\"N\",\"ttu\":\"N\",\"twe\":\"N\",\"tth\":\"N\",\"tfr\":\"N\",\"tsa\":\"N\","+
				"\"stTime\":\"\",\"enTime\":\"\" }"));

	}

	private void addUnavailablePrefRow() throws JSONException {
		prefAvailJson.put(new JSONObject("{\"selAvail\":\"PR\",\"tsu\":\"N\",\"tmo\":\"N\",\"ttu\":\"N\",\"twe\":\"N\",\"tth\":\"N\",\"tfr\":\"N\",\"tsa\":\"N\","+
				"\"stTime\":\"\",\"enTime\":\"\" }"));
	}

	private void addUnavailableOnCallRow() throws JSONException {
		onCallAvailJson.put(new JSONObject("{\"selAvail\":\"OC\",\"tsu\":\"N\",\"tmo\":\"N\",\"ttu\":\"N\",\"twe\":\"N\",\"tth\":\"N\",\"tfr\":\"N\",\"tsa\":\"N\","+
				"\"stTime\":\"\",\"enTime\":\"\" }"));
	}
	
	private void addAvailableBaseRow() throws JSONException {
		// The end time is 1440 past AppState.dayFlipMinutes, so the request body gets a duration of 1440 for each
		// day.
		baseAvailJson.put(new JSONObject("{\"selAvail\":\"BA\",\"tsu\":\"Y\",\"tmo\":\"Y\",\"ttu\":\"Y\",\"twe\":\"Y\",\"tth\":\"Y\",\"tfr\":\"Y\",\"tsa\":\"Y\","+
				"\"stTime\":\"" + AppState.dayFlipMinutes + "\",\"enTime\":\"" + (AppState.dayFlipMinutes + 1440) + "\" }"));

	}

	/**
	 * Same whole-week slot for preferred. With AppState.dayFlipMinutes at 300, the slot is stTime
	 * "300" and enTime "1740", and buildRequestBody sends start 300 with duration 1740 - 300 =
	 * 1440.
	 */
	private void addAvailablePrefRow() throws JSONException {
		prefAvailJson.put(new JSONObject("{\"selAvail\":\"PR\",\"tsu\":\"Y\",\"tmo\":\"Y\",\"ttu\":\"Y\",\"twe\":\"Y\",\"tth\":\"Y\",\"tfr\":\"Y\",\"tsa\":\"Y\","+
				"\"stTime\":\"" + AppState.dayFlipMinutes + "\",\"enTime\":\"" + (AppState.dayFlipMinutes + 1440) + "\" }"));
	}

	/**
	 * A type of true picks the start week. The picker is prefilled with the start week's text when
	 * picking the start week or when no end week is set yet, and with the end week's text
	 * otherwise. The reply carries isStartWeek back so onActivityResult knows which field to fill.
	 */
	private void openWeekPicker(boolean type) {
		try {
			Intent weekPicker = new Intent(this, ESSSelectWeekActivity.class);
			weekPicker.putExtra("OP", "SELWK");
			weekPicker.putExtra("SEL_WEEK",(type || ViewUtils.isBlank(endWeek)) ? effectiveWeekView.getText() : endWeekView.getText());
			weekPicker.putExtra("isStartWeek",type);
			startActivityForResult(weekPicker, REQUEST_SELECT_WEEK);
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		} catch (Exception ex) {
			EssLog.infoException(LOG_TAG, ex);
		}

	}
	
	/**
	 * Checks, in order: the effective week, the end week, that any schedule exists, then each
	 * rotation, and only then queues the save. Rotations 1..availScheduleMap.size() are checked. A
	 * rotation with every day non-working passes; one with a working day needs a schedule and an
	 * end week not before the effective week. The first failing rotation shows its alert and stops
	 * the save. When the flag map is empty, only the date order is checked.
	 */
	private void submitWithEndWeek() {
		if(ViewUtils.isBlank(effectiveWeek))
			showAlert(getString(R.string.ess_error_title), getString(R.string.ess_invalid_eff_week));
		else if(ViewUtils.isBlank(endWeek))
			showAlert(getString(R.string.ess_error_title), getString(R.string.ess_invalid_end_week));
		else if(CollectionUtils.isEmptyMap(availScheduleMap))			
			showAlert(getString(R.string.ess_error_title), getString(R.string.ess_invalid_avail_data));		
		else if (!CollectionUtils.isEmptyMap(nonWorkingMap) && !CollectionUtils.isEmptyMap(availScheduleMap)){
			boolean allowAction = true;
			for(int i=1;i<=availScheduleMap.size();i++){
				Map<Integer, Boolean> nonWorkingMap1 = nonWorkingMap.get(i);
				PlanDetail availSechduleData =  availScheduleMap.get(i);
				// The loop stops at the first working day, leaving noWorkingAllDays false: flags
				// {1:true, 2:false, …} give false, and seven true flags give true.
				Iterator<Entry<Integer, Boolean>> entries = nonWorkingMap1.entrySet().iterator();
				boolean noWorkingAllDays = true;
				while (entries.hasNext()) {
				    Entry<Integer, Boolean> entry = entries.next();
					if((entry.getValue()))
						continue;

					noWorkingAllDays=entry.getValue();
					break;
				}
				String ROTATION_LABEL = "";
				
				ROTATION_LABEL = getResources().getString(R.string.ess_error_title) ;	
				
				// With several rotations, the alert title names the rotation (ess_rotation plus
				// its number) through ess_error_title_rotation.
				if(rotationCount > 1){
					ROTATION_LABEL = new MessageFormat(getResources().getString(R.string.ess_error_title_rotation),Locale.getDefault())
					.format(new Object[] {getString(R.string.ess_rotation)+" "+i});											
				}
				
				if(!noWorkingAllDays){
					if(availSechduleData==null){
						showAlert(ROTATION_LABEL,getString(R.string.ess_invalid_avail_data));
						allowAction = false;
						break;
					}					
					if(!ViewUtils.isBlank(effectiveWeek) 
							&& !ViewUtils.isBlank(endWeek)){
						try{
								Date effWeek = new SimpleDateFormat(AppState.dateFormatSlashed, Locale.getDefault()).parse(effectiveWeek);
								Date endWk = new SimpleDateFormat(AppState.dateFormatSlashed, Locale.getDefault()).parse(endWeek);
								
								if(endWk.before(effWeek)){
									showAlert(getString(R.string.ess_error_title), getResources().getString(R.string.ess_invalid_avail_dates));
									allowAction = false;
									break;
								}
						}catch(ParseException ex){
							// A week that cannot be parsed is logged and does not block the save.
							EssLog.infoException(LOG_TAG, ex);
						}	
					}
					
				}
				
			}
			
			if(allowAction)
				new SaveAvailabilityTask().execute();
		}else if(!ViewUtils.isBlank(effectiveWeek) && !ViewUtils.isBlank(endWeek)){
			try{
					Date effWeek = new SimpleDateFormat(AppState.dateFormatSlashed, Locale.getDefault()).parse(effectiveWeek);
					Date endWk = new SimpleDateFormat(AppState.dateFormatSlashed, Locale.getDefault()).parse(endWeek);
					
					if(endWk.before(effWeek)){
						showAlert(getString(R.string.ess_error_title), getResources().getString(R.string.ess_invalid_avail_dates));						
					}else
						new SaveAvailabilityTask().execute();
			}catch(ParseException ex){
				EssLog.infoException(LOG_TAG, ex);
			}	
		}
	}

	/**
	 * The same rotation check without dates. An effective week and a schedule map are required,
	 * then every rotation with a working day must have a schedule. The middle branch runs only
	 * when nonWorkingMap is empty, and then saves without the per-rotation check. An exception is
	 * logged instead of saving.
	 */
	private void submitWithoutEndWeek() {
		try{
			if(ViewUtils.isBlank(effectiveWeek)){
				showAlert(getString(R.string.ess_error_title), getString(R.string.ess_invalid_eff_week));
			}
			else if(CollectionUtils.isEmptyMap(availScheduleMap))			
				showAlert(getString(R.string.ess_error_title), getString(R.string.ess_invalid_avail_data));
			else if (CollectionUtils.isEmptyMap(nonWorkingMap) || CollectionUtils.isEmptyMap(availScheduleMap)){
				new SaveAvailabilityTask().execute();
			}else{
				boolean allowAction = true;
				for(int i=1;i<=availScheduleMap.size();i++){
					Map<Integer, Boolean> nonWorkingMap1 = nonWorkingMap.get(i);
					PlanDetail availSechduleData =  availScheduleMap.get(i);
					Iterator<Entry<Integer, Boolean>> entries = nonWorkingMap1.entrySet().iterator();
					boolean noWorkingAllDays = true;
					while (entries.hasNext()) {
					    Entry<Integer, Boolean> entry = entries.next();
						if((entry.getValue()))
							continue;

						noWorkingAllDays=entry.getValue();
						break;
					}
					String ROTATION_LABEL = "";
					
					ROTATION_LABEL = getResources().getString(R.string.ess_error_title) ;	
					
					if(rotationCount > 1){
						ROTATION_LABEL = new MessageFormat(getResources().getString(R.string.ess_error_title_rotation),Locale.getDefault())
						.format(new Object[] {getString(R.string.ess_rotation)+" "+i});											
					}
					if(!noWorkingAllDays){
					
						if(availSechduleData==null){
							showAlert(ROTATION_LABEL,getString(R.string.ess_invalid_avail_data));
							allowAction = false;
							break;
						}
					}
				}
				
				if(allowAction)
					new SaveAvailabilityTask().execute();
			}
		}catch(Exception ex){
			EssLog.infoException(LOG_TAG, ex);
		}	
	}

	/**
	 * Builds the request. For each rotation 1..rotationCount it makes three objects, for base
	 * (BA), preferred (PR) and on-call (OC), carrying shared fields, day flags and per-day slots.
	 * Slot keys are start0<d><s> and duration0<d><s>, with day code d and slot s of 1 or 2, all
	 * preset to "0". A filled slot puts its start and its end minus start as integers, so "480" to
	 * "1020" sends 480 and 540. Only types whose DISPLAY_* session value is true are added, in
	 * that order, so two rotations with all three types give six objects.
	 */
	public JSONArray buildRequestBody() {
		try {
			JSONArray jsonArray = null;
			int size = 36;
			String effWeek = effectiveWeek;
			String endWk = endWeek;
			jsonArray = new JSONArray();
			int index = 0;
			
			for(int i=0;i< rotationCount;i++){
				Map<String, Object> row = new HashMap<String, Object>(size);
				Map<String, Object> prefRow = new HashMap<String, Object>(size);
				Map<String, Object> oncallRow = new HashMap<String, Object>(size);
				int rotation = i+1;
				JSONObject jsonObj = null;
				Map<Integer, Boolean> nonWorkingDaysMap = nonWorkingMap.get(rotation);
				PlanDetail planDetail = availScheduleMap.get(rotation);
				
				
				// effDateSkey re-formats the effective week from AppState.dateFormatSlashed to
				// yyyyMMdd; endDateSkey is added only while the end week row is shown.
				row.put("effDateSkey", new SimpleDateFormat("yyyyMMdd",Locale.getDefault()).format((new SimpleDateFormat(AppState.dateFormatSlashed,Locale.getDefault()).parse(effWeek))));
				
				if (endWeekLayout.getVisibility() == View.VISIBLE)
					row.put("endDateSkey", new SimpleDateFormat("yyyyMMdd",Locale.getDefault()).format((new SimpleDateFormat(AppState.dateFormatSlashed,Locale.getDefault()).parse(endWk))));
				
				row.put("permTempInd",availType);
				row.put("basePrefOcInd","BA");
				row.put("reasonCd",reasonCode);
				row.put("reqStatusCd","R");			
				row.put("rotationValue",String.valueOf(rotation));
				
				row.put("prefWklyHrs", "0");
				row.put("prefWklyShifts", "0");
				
				row.put("start011", "0");
				row.put("duration011", "0");
				row.put("start012", "0");
				row.put("duration012", "0");
				
				row.put("start021", "0");
				row.put("duration021", "0");
				row.put("start022", "0");
				row.put("duration022", "0");
				
				row.put("start031", "0");
				row.put("duration031", "0");
				row.put("start032", "0");
				row.put("duration032", "0");
				
				row.put("start041", "0");
				row.put("duration041", "0");
				row.put("start042", "0");
				row.put("duration042", "0");
				
				row.put("start051", "0");
				row.put("duration051", "0");
				row.put("start052", "0");
				row.put("duration052", "0");
				
				row.put("start061", "0");
				row.put("duration061", "0");
				row.put("start062", "0");
				row.put("duration062", "0");
				
				row.put("start071", "0");
				row.put("duration071", "0");
				row.put("start072", "0");
				row.put("duration072", "0");
				
				for(int nwInx=0;nwInx<nonWorkingDaysMap.size();nwInx++){
					// Grid day n+1 maps to day code n + AppState.dayStart, wrapped past 7. With
					// dayStart 3, n = 5 and n = 6 give 8 and 9, which become 1 + 8%8 = 1 and 1 +
					// 9%8 = 2. The flag is stored as a Boolean under nonWorkDay0<code>.
					int indx = nwInx + AppState.dayStart >= 8?1 + ((nwInx+AppState.dayStart)%8):nwInx+AppState.dayStart;
					row.put("nonWorkDay0"+indx, nonWorkingDaysMap.get(nwInx+1));				
				}
				
				// The copies are taken after the shared fields and day flags are in but before
				// slot times are added, so each type's object gets only its own slots.
				prefRow.putAll(row);
				prefRow.put("basePrefOcInd","PR");

				oncallRow.putAll(row);
				oncallRow.put("basePrefOcInd", "OC");
				
				if(planDetail!=null){
					int slotCount = planDetail.getItemCount();
					for(int i1=0;i1< slotCount;i1++ ){
						ContactDetails detail = planDetail.getItems().get(i1);
						// Uses the same day code rule as the flags. Non-working days are skipped,
						// so their slot keys keep "0".
						int dayOfWeek = i1+ AppState.dayStart >= 8 ? (1+ ((i1+AppState.dayStart)%8)): i1+AppState.dayStart;
						if(nonWorkingDaysMap.get(i1+1))
							continue;
						
						String st1 = "start0" + dayOfWeek + "1";
						String duration1 = "duration0" + dayOfWeek + "1";
						
						String st2 = "start0" + dayOfWeek + "2";
						String duration2 = "duration0" + dayOfWeek + "2";

						// A blank first field leaves the "0" defaults. A filled start with an end
						// that is not an integer throws NumberFormatException, which is not caught
						// here and reaches doRequest's catch.
						if(!ViewUtils.isBlank(detail.getFirstName())){
							row.put(st1, Integer.parseInt(detail.getFirstName()));
							row.put(duration1, Integer.parseInt(detail.getLastName()) - Integer.parseInt(detail.getFirstName()));
						}
						
						if(!ViewUtils.isBlank(detail.getMiddleName())){
							row.put(st2, Integer.parseInt(detail.getMiddleName()));
							row.put(duration2, Integer.parseInt(detail.getEmail()) - Integer.parseInt(detail.getMiddleName()));
						}
						
						if(!ViewUtils.isBlank(detail.getPhone())){
							prefRow.put(st1, Integer.parseInt(detail.getPhone()));
							prefRow.put(duration1, Integer.parseInt(detail.getMobile()) - Integer.parseInt(detail.getPhone()));
						}
						
						if(!ViewUtils.isBlank(detail.getFax())){
							prefRow.put(st2, Integer.parseInt(detail.getFax()));
							prefRow.put(duration2, Integer.parseInt(detail.getStreet()) - Integer.parseInt(detail.getFax()));
						}
											
						if(!ViewUtils.isBlank(detail.getCity())){
							oncallRow.put(st1, Integer.parseInt(detail.getCity()));
							oncallRow.put(duration1, Integer.parseInt(detail.getState()) - Integer.parseInt(detail.getCity()));
						}
						
						if(!ViewUtils.isBlank(detail.getZipCode())){
							oncallRow.put(st2, Integer.parseInt(detail.getZipCode()));
							oncallRow.put(duration2, Integer.parseInt(detail.getCountry()) - Integer.parseInt(detail.getZipCode()));
						}
					}					
				}
				
				jsonObj = new JSONObject(row);
				JSONObject jsonObj1 = new JSONObject(prefRow);
				JSONObject jsonObj2 = new JSONObject(oncallRow);
				
				// The same session flags that show the columns decide which of the three objects
				// are sent, and index keeps them contiguous.
				if((Boolean)app.getSessionValue(SessionKey.DISPLAY_BASE_AVAILABILITY))
					jsonArray.put(index++,jsonObj);
				if((Boolean)app.getSessionValue(SessionKey.DISPLAY_PREFERRED_AVAILABILITY))
					jsonArray.put(index++,jsonObj1);
				if((Boolean)app.getSessionValue(SessionKey.DISPLAY_ON_CALL_AVAILABILITY))
					jsonArray.put(index++,jsonObj2);
				}							
			return jsonArray;

		} catch (JSONException ex) {
			EssLog.warnException(LOG_TAG, ex);
		} catch (ParseException ex) {
			EssLog.infoException(LOG_TAG, ex);
		}

		// With a null result, doRequest's buildRequestBody().toString() throws; that exception is caught
		// there and the user sees the generic add-error alert.
		return null;
	}

	/**
	 * Shows a dialog whose OK closes the screen through finishWithResult; handleResponse uses it
	 * for replies with status "1" or "-1" that carry a message, and for the success text. Errors
	 * while building the dialog are logged.
	 */
	public void showMessage(String title, String message) {
		try {
			if (!isFinishing()) {
				AlertDialog alertDialog;
				alertDialog = new AlertDialog.Builder(this).create();
				alertDialog.setTitle(title);
				alertDialog.setMessage(message);
				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ess_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finishWithResult();
					}
				});
				alertDialog.show();
			}
		} catch (Exception ex) {
			EssLog.infoException(LOG_TAG, ex);
		}
	}
	
	/**
	 * Sets result code 1, the value of Activity.RESULT_FIRST_USER, then finishes.
	 */
	protected void finishWithResult() {
		setResult(1);
		finish();
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {

		case REQUEST_SELECT_WEEK:
			if (resultCode == RESULT_OK && data!=null) {
				// isStartWeek defaults to false, so a reply without it fills the end week.
				if (data.getExtras().getBoolean("isStartWeek",false)){
					effectiveWeek = data.getExtras().getString("SEL_WEEK");
					effectiveWeekView.setText(effectiveWeek);
				}else{
					endWeek = data.getExtras().getString("SEL_WEEK");
					endWeekView.setText(endWeek);
				}
			}
			break;
		// After the editor returns, both presets are cleared, the schedule and JSON maps are
		// replaced by the returned ones, and selectedRotation follows the editor if it sent one.
		// With no extras, the old maps stay. The rotation buttons are rebuilt when there is more
		// than one rotation and removed otherwise, then the selected rotation is drawn from the
		// returned data.
		case REQUEST_ACTIONS:
			if (resultCode == RESULT_OK) {
				if(allDaysUnavailableToggle.isChecked())
					allDaysUnavailableToggle.setChecked(false);
				if(allDaysAvailableToggle.isChecked()){
					allDaysAvailableToggle.setChecked(false);
				}
				if(data != null && data.getExtras() != null){	
					if(data.getExtras().containsKey("selectedRotation"))
						selectedRotation = data.getExtras().getInt("selectedRotation");
					availScheduleMap = (Map<Integer, PlanDetail>) data.getExtras().getSerializable("availDataMap");
					availJsonMap = (Map<Integer, String>) data.getExtras().getSerializable("availDataJSONArrayMap");
				}
				selectedSchedule = availScheduleMap.get(selectedRotation);
				if(rotationCount > 1)
					buildRotationButtons();
				else{
					rotationButtonsLayout.removeAllViews();
					rotationButtonsLayout.setVisibility(View.GONE);
					rotationDivider.setVisibility(View.GONE);
				}

				if(selectedSchedule != null)
					displayAvailability(selectedSchedule,(HashMap<Integer, Boolean>)nonWorkingMap.get(selectedRotation));
				else
					loadRotation(selectedRotation);
			}
			break;			
		case REQUEST_REASON:
			if (resultCode == RESULT_OK) {
								
				// The text and the code are each updated only when returned, and the view shows
				// reasonText even when only the code came back.
				Bundle bundle = data.getExtras();
				if( bundle != null && bundle.containsKey("SEL_ITEM"))
					reasonText = bundle.getString("SEL_ITEM");
				if( bundle != null && bundle.containsKey("SEL_ITEM_CODE"))
					reasonCode = bundle.getString("SEL_ITEM_CODE");
				reasonView.setText(reasonText);
			}
			break;
		// The count defaults to 0 when the reply has none. Raising it applies at once: going from
		// 2 to 4 adds rotations 3 and 4 with working days and no schedule, selects rotation 1 and
		// redraws. Lowering asks first, because ensureRotationMaps then drops the higher
		// rotations' data: going from 4 to 2 removes rotations 3 and 4 on OK, and Cancel keeps
		// everything. An unchanged count does nothing.
		case REQUEST_ROTATION:
			if (resultCode == RESULT_OK) {
				
				int selectedRotationValue = 0 ;
								
				Bundle bundle = data.getExtras();
				if( bundle != null && bundle.containsKey("SEL_ITEM_CODE"))
					selectedRotationValue = bundle.getInt("SEL_ITEM_CODE");
				
				if(rotationCount !=selectedRotationValue){
					if(selectedRotationValue>rotationCount){
						rotationCount = selectedRotationValue;
						rotationsView.setText(String.valueOf(selectedRotationValue));
						selectedRotation = 1;
						if(rotationCount > 1)
							buildRotationButtons();
						else{
							rotationButtonsLayout.removeAllViews();
							rotationButtonsLayout.setVisibility(View.GONE);
							rotationDivider.setVisibility(View.GONE);
						}
						
						ensureRotationMaps();
						
						selectedSchedule = availScheduleMap.get(selectedRotation);
						if(selectedSchedule != null)
							displayAvailability(selectedSchedule,(HashMap<Integer, Boolean>)nonWorkingMap.get(selectedRotation));
						else
							loadRotation(selectedRotation);
					}else{
						if(!ESSAddAvailActivity.this.isFinishing()){
							AlertDialog alertDialog;
							final int newRotationValue = selectedRotationValue;
							alertDialog = new AlertDialog.Builder(ESSAddAvailActivity.this).create();
							alertDialog.setTitle(getString(R.string.ess_availability_del_rotation_error_title));
							alertDialog.setMessage(getString(R.string.ess_availability_del_rotation_error_msg));
							alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ess_ok), new DialogInterface.OnClickListener() {							
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									rotationCount = newRotationValue;
									selectedRotation = 1;
									rotationsView.setText(String.valueOf(newRotationValue));
									if(rotationCount > 1)
										buildRotationButtons();
									else{
										rotationButtonsLayout.removeAllViews();
										rotationButtonsLayout.setVisibility(View.GONE);
										rotationDivider.setVisibility(View.GONE);
									}
									
									ensureRotationMaps();
									
									selectedSchedule = availScheduleMap.get(selectedRotation);
									if(selectedSchedule != null)
										displayAvailability(selectedSchedule,(HashMap<Integer, Boolean>)nonWorkingMap.get(selectedRotation));
									else
										loadRotation(selectedRotation);
								}
							});
							alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.ess_cancel), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();								
								}
							});
							alertDialog.show();
						}
					}
				}
			}
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Down and up both call performClick on the touched view. Down returns false, so the
		// view's own touch handling also runs; up and every other action return true.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			v.performClick();
			return false;
		}
		case MotionEvent.ACTION_UP: {
			v.performClick();
			break;
		}
		}
		return true;
	}

	/**
	 * Saves through an AsyncTask: onPreExecute shows the progress dialog, doInBackground posts off
	 * the UI thread, and onPostExecute hands the reply to handleResponse on the UI thread.
	 */
	@SuppressLint("StaticFieldLeak")
	private class SaveAvailabilityTask extends AsyncTask<Void, Void, LabeledResponse>{
		
		@Override
		protected LabeledResponse doInBackground(Void... params) {
			return doRequest(params);
		}
		
		@Override		
		protected void onPostExecute(LabeledResponse response) {
			handleResponse(response);
		}
		
		@Override
		protected void onPreExecute() {
			if (!ESSAddAvailActivity.this.isFinishing()){
				app.showProgressDialog(ESSAddAvailActivity.this);
			}
		}
		
		/**
		 * Posts the request JSON to the add_availability_url endpoint and turns the reply into a
		 * LabeledResponse through FieldFactorySelector. A reply of "NC" returns null, as does any
		 * exception, and handleResponse reports both as the generic add error. A finishing
		 * activity skips the request and also returns null.
		 */
		protected LabeledResponse doRequest(Void... params) {
			LabeledResponse response = null;
			try{
				if (!ESSAddAvailActivity.this.isFinishing()){
					String endPoint = ResourceUtils.formatString(getApplicationContext(), R.string.add_availability_url, null);
					String apiResp = RwsHttpClient.send(endPoint, buildRequestBody().toString(), getString(R.string.POST), getString(R.string.json),ESSAddAvailActivity.this);
					
					if("NC".equals(apiResp)){
						return null;
					}
					
					response = (LabeledResponse) new FieldFactorySelector().createField(apiResp, 17, "JSON",ESSAddAvailActivity.this);
				}
			}catch(Exception ex){
				EssLog.infoException(LOG_TAG, ex);
			}
			
			return response;
		}
		
		/**
		 * A status of "1" or "-1" with a message shows that message through showMessage, whose OK
		 * finishes the screen. "1" without a message shows the success text the same way. "-1"
		 * without a message, any other status, a null reply, or an exception shows the error alert
		 * and keeps the screen open.
		 */
		protected void handleResponse(LabeledResponse response) {
			if (!ESSAddAvailActivity.this.isFinishing()){
				// app.hideProgress runs before the outcome is shown, whether the save succeeded or
				// not.
				app.hideProgress();
				try{
					if(response != null){
						if("1".equals(response.getStatusCode())||"-1".equals(response.getStatusCode())){
							if(!ViewUtils.isBlank(response.getMessage()))
								showMessage(getString(R.string.ess_availability), response.getMessage());
							else{
								if("1".equals(response.getStatusCode()))
									showMessage(getString(R.string.ess_availability), getString(R.string.ess_avail_add_success));
								else	
									showAlert(getString(R.string.ess_availability), getString(R.string.ess_avail_add_error));
							}
						}else{
							showAlert(getString(R.string.ess_availability), getString(R.string.ess_avail_add_error));
						}
					}else{
						showAlert(getString(R.string.ess_availability), getString(R.string.ess_avail_add_error));
					}
				}catch(Exception ex){
					EssLog.infoException(LOG_TAG, ex);
					if(!ESSAddAvailActivity.this.isFinishing()){					
						showAlert(getString(R.string.ess_availability), getString(R.string.ess_avail_add_error));
					}
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
