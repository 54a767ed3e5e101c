/*
 * Lets a user edit weekly availability for one or more rotations in three kinds: base (BA),
 * preferred (PR) and on call (SO). Each kind is a JSON array of rows, and each row has
 * Sunday-to-Saturday Y/N flags plus start and end times in minutes. Rotation data arrives in the
 * launching intent as a PlanDetail map and a JSON-text map, both keyed by rotation number.
 * loadRotation turns the selected rotation into the three row arrays, rebuilding them with
 * buildAvailRows when no JSON is stored, and renderRows draws them. Day taps, time pickers and the
 * all-day toggle write straight back into those arrays. Switching rotation or submitting packs the
 * arrays through toAvailData into both maps, and submit runs validateForm over every rotation
 * before returning the maps as the result.
 */
package com.valmeza.android.rws.ess.availibility;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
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
import com.valmeza.android.rws.ess.model.PlanDetail;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.util.AppState;
import com.valmeza.android.rws.ess.util.TimePickerFragment2;
import com.valmeza.android.rws.ess.util.TimePickerFragment3;

import java.io.Serializable;
import java.text.DateFormatSymbols;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity keeps all edit state in fields. The three row arrays are the working copy of the
 * selected rotation only; other rotations live in availDataMap and availJsonMap until they are
 * selected.
 */
public class ESSAddAvailActions extends BaseActivity implements OnClickListener{
	private static final String logTag = "$"+ESSAddAvailActions.class.getSimpleName()+"$";
	/**
	 * Underline views for the three tabs; onClick shows exactly one of them together with its
	 * body.
	 */
	private View avIndicator, pfIndicator, soIndicator;
	/**
	 * Picks the row array that the add and delete buttons, the all-day toggle and the time pickers
	 * write to: BA picks baseRows, PR picks prefRows, and any other value picks onCallRows.
	 */
	private String currentAvailType = "BA";
	/**
	 * Row index of the last opened time picker. onDurationPicked reads it back because the picker
	 * callback carries only the TextView.
	 */
	private int timePickIndex =0;
	/**
	 * Three-element array [base, preferred, on call], used to load a rotation and to pack the
	 * current one before it is stored.
	 */
	private JSONArray pendingAvail;
	private JSONArray baseRows, prefRows, onCallRows;
	private Button selectedRotationButton;
	/**
	 * PlanDetail per rotation number, starting at 1. Each holds seven day items whose field pairs
	 * carry slot start and end minutes, as toAvailData lays out.
	 */
	private Map<Integer, PlanDetail> availDataMap;
	/**
	 * Same keys as availDataMap; the value is the packed three-array JSON text. loadRotation and
	 * validateForm prefer it over the PlanDetail whenever it is not blank.
	 */
	private Map<Integer, String> availJsonMap;
	/**
	 * Maps each rotation to a Calendar day constant and true when that day cannot be selected.
	 * renderRows unboxes a value for every weekday, so each entry needs all seven.
	 */
	private Map<Integer, java.util.Map<Integer, Boolean>> nonWorkingMap;
	/**
	 * True only when the property named by USE_24HR_FMT is Y. It chooses both the picker fragment
	 * and the HH:mm or hh:mm a parse pattern.
	 */
	private Boolean use24Hr;
	/**
	 * Only changes the screen title.
	 */
	private Boolean isEdit=false;
	private LinearLayout avBody, pfBody, soBody;
	private LinearLayout rotationButtons;
	private View rotationDivider;
	private ESSApplication app;
	/**
	 * Both this flag and staffRotation must be on for the rotation labels to be loaded.
	 */
	private boolean empRotation =false;
	private boolean staffRotation =false;
	/**
	 * Number of rotations passed in. Above 1 the rotation buttons are shown, and validateForm
	 * checks rotations 1 to rotationCount.
	 */
	private int rotationCount =1;
	/**
	 * 1-based key of the rotation being edited, used for availDataMap, availJsonMap and
	 * nonWorkingMap alike.
	 */
	private int selectedRotation =1;
	/**
	 * Rotation labels sorted by key. buildRotationButtons labels button l with key l and tags it
	 * with the l-th key in sort order.
	 */
	private TreeMap<Integer,String> rotationLabels = new TreeMap<Integer,String>();
	
	/** Called when the activity is first created. */
	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Wires the tabs and buttons from session flags, reads the rotation features and the
		// intent extras, then loads the selected rotation. Any exception is logged and the rest of
		// setup is skipped, so the screen can be left half built.
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.ess_availability_add_row);
			
			// Session flags are read through the application object and cast to Boolean, so each
			// DISPLAY key must hold a Boolean value.
			app = (ESSApplication) getApplicationContext();

			TextView tvTitle = (TextView) findViewById(R.id.tv_title);
			TextView tvAV = (TextView) findViewById(R.id.tv_AV);
			TextView tvPF = (TextView) findViewById(R.id.tv_PF);
			TextView tvSO = (TextView) findViewById(R.id.tv_SO);
			avIndicator = findViewById(R.id.view_AV);
			pfIndicator = findViewById(R.id.view_PF);
			soIndicator = findViewById(R.id.view_SO);
			
			LinearLayout llTAV = (LinearLayout) findViewById(R.id.LL_AV);
			LinearLayout llTPF = (LinearLayout) findViewById(R.id.LL_PF);
			LinearLayout llTSO = (LinearLayout) findViewById(R.id.LL_SO);
			
			Button btnSubmit = (Button) findViewById(R.id.btn_submit);
			Button btnCancel = (Button) findViewById(R.id.btn_cancel);
			Button btnClear = (Button) findViewById(R.id.BTN_clear);
			
			avBody = (LinearLayout) findViewById(R.id.ll_body_AV);
			pfBody = (LinearLayout) findViewById(R.id.ll_body_PF);
			soBody = (LinearLayout) findViewById(R.id.ll_body_SO);
			rotationButtons = (LinearLayout) findViewById(R.id.ll_rotation_buttons);
			rotationDivider = findViewById(R.id.view_rotation);
			
			// for 24 hrs time format check
			String time_format_24 = AppState.properties.getProperty(getString(R.string.USE_24HR_FMT));
			use24Hr = ("Y".equals(time_format_24))?true:false;
			
			/* Availability Check */
			if( (Boolean) app.getSessionValue(SessionKey.DISPLAY_BASE_AVAILABILITY) ) {
				// Only visible tabs get a click listener, so a hidden tab cannot be selected by
				// tapping.
				tvAV.setOnClickListener(this);
				avIndicator.setVisibility(View.VISIBLE);
			} else {
				llTAV.setVisibility(View.GONE);
				tvAV.setVisibility(View.GONE);
			} 
			/* Preferred Check */
			if( (Boolean) app.getSessionValue(SessionKey.DISPLAY_PREFERRED_AVAILABILITY) )
				tvPF.setOnClickListener(this);
			else {
				tvPF.setVisibility(View.GONE);
				llTPF.setVisibility(View.GONE);
			}
			/* On Call Check */
			if( (Boolean) app.getSessionValue(SessionKey.DISPLAY_ON_CALL_AVAILABILITY) )
				{
				tvSO.setVisibility(View.VISIBLE);
				tvSO.setOnClickListener(this);}
			else {
				tvSO.setVisibility(View.GONE);
				llTSO.setVisibility(View.GONE);
			}
			// Shown whatever the base flag is; currentAvailType starts as BA.
			avIndicator.setVisibility(View.VISIBLE);
			btnSubmit.setOnClickListener(this);
			btnCancel.setOnClickListener(this);
			btnClear.setOnClickListener(this);
			// Starts empty and is replaced when the intent carries a nonWorkingMap extra.
			nonWorkingMap =new HashMap<Integer, java.util.Map<Integer,Boolean>>();
			
			/* Rotation Check */
			if(AppState.jsonCache.getJSONObject("productFeatures").has("EMP_AVL_ROTATION")){
				empRotation = (AppState.jsonCache.getJSONObject("productFeatures").getString("EMP_AVL_ROTATION").
						toUpperCase(Locale.getDefault()).equals("Y")?true:false);
			}
			if(AppState.jsonCache.getJSONObject("productFeatures").has("STAFF_ROTATION")){
				staffRotation = (AppState.jsonCache.getJSONObject("productFeatures").getString("STAFF_ROTATION").
						toUpperCase(Locale.getDefault()).equals("Y")?true:false);
			}
			// Labels load only when both features are on. The visibility set here is overridden by
			// the rotationCount check further down.
			if(empRotation && staffRotation){
				Map<Integer, String> codes = ConfigParser.getStaffRotaCodes();
				rotationLabels.putAll(codes);
				rotationButtons.setVisibility(View.VISIBLE);
				rotationDivider.setVisibility(View.VISIBLE);
			}else{
				rotationButtons.setVisibility(View.GONE);
				rotationDivider.setVisibility(View.GONE);
			}
			
			Bundle extras = getIntent().getExtras();
			// Extras are read and rows loaded only when OP is ADDROW; otherwise the maps stay
			// null.
			if (extras != null && "ADDROW".equals(extras.getString("OP"))) {
				if(extras.containsKey("availDataMap")){
					this.availDataMap = (Map<Integer, PlanDetail>) extras.getSerializable("availDataMap");
				}
				if(extras.containsKey("availDataJSONArrayMap")){
					this.availJsonMap = (Map<Integer, String>) extras.getSerializable("availDataJSONArrayMap");	
				}
				if(extras.containsKey("nonWorkingMap")){
					this.nonWorkingMap = (Map<Integer, java.util.Map<Integer, Boolean>>) 
							extras.getSerializable("nonWorkingMap");
				}
				/* Get rotation count */
				if(extras.containsKey("rotationValue")){
					rotationCount = extras.getInt("rotationValue");
				}
				if(extras.containsKey("isEdit")){
					isEdit = extras.getBoolean("isEdit");	
				}
				if(extras.containsKey("selectedRotation")){
					selectedRotation = extras.getInt("selectedRotation");
				}
				// loadRotation looks the selected rotation up in availDataMap, so it depends on
				// that extra having been read.
				loadRotation();
			}
			
			if (isEdit == true)
				tvTitle.setText(getString(R.string.ess_edit_availability));
			
			// This check sets the final visibility of the rotation strip: it is shown only when
			// there is more than one rotation.
			if (rotationCount>1){
				buildRotationButtons();
				rotationButtons.setVisibility(View.VISIBLE);
				rotationDivider.setVisibility(View.VISIBLE);
			}else{
				rotationButtons.setVisibility(View.GONE);
				rotationDivider.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			EssLog.infoException(logTag, e);
		}
	}
	
	/**
	 * Fills baseRows, prefRows and onCallRows for selectedRotation, then renders them. It prefers
	 * the stored JSON text, falls back to the PlanDetail, and finally uses one blank row per type.
	 * Example: a rotation with a PlanDetail but a blank JSON entry is rebuilt by buildAvailRows; a
	 * rotation with neither gets three default rows.
	 */
	private void loadRotation(){
		try{
			// availDataMap must be set. Without it this line throws, and the exception is logged
			// with no rows drawn.
			PlanDetail plan = this.availDataMap.get(selectedRotation);
			pendingAvail = new JSONArray();
			if(plan != null){
				// When the JSON map is missing or empty, a new map is created so later puts from
				// switching or submitting have a target.
				if(availJsonMap!=null && availJsonMap.size()>0){
					if(!ViewUtils.isBlank((availJsonMap.get(selectedRotation)))){
						pendingAvail = new JSONArray(availJsonMap.get(selectedRotation));
					}
					// An empty stored array counts as missing and falls back to the PlanDetail.
					if(pendingAvail==null || pendingAvail.length()==0){
						pendingAvail = buildAvailRows(plan);
					}
				}else{
					this.availJsonMap = new HashMap<Integer, String>();
					pendingAvail = buildAvailRows(plan);
				}
			}
			// Indexes 0, 1 and 2 are base, preferred and on call, the order that toAvailData and
			// buildAvailRows also use.
			if(pendingAvail!=null && pendingAvail.length()>0){
				baseRows = pendingAvail.getJSONArray(0);
				prefRows = pendingAvail.getJSONArray(1);
				onCallRows = pendingAvail.getJSONArray(2);
			}else{
				baseRows = new JSONArray();
				prefRows = new JSONArray();
				onCallRows = new JSONArray();
				pendingAvail = new JSONArray();
				// pendingAvail stays empty here; it is rebuilt from the three arrays whenever the
				// rotation is stored.
				addDefaultRows();
			}
			renderRows();
		}catch(Exception e){
			EssLog.infoException(logTag, e);
		}
	}
	
	/**
	 * Rebuilds every row view of all three types from the arrays, wiring each day cell, time
	 * field, all-day toggle and add and delete button to its row index. Listeners capture those
	 * indexes, so any change in row count or day flags must be followed by another renderRows
	 * call.
	 */
	private void renderRows(){
		// Needs an entry for the selected rotation with a Boolean for each weekday, because each
		// day case below unboxes one.
		HashMap<Integer, Boolean> nonWorking = (HashMap<Integer, Boolean>) nonWorkingMap.get(selectedRotation);
		String[] weekday = TimeUtils.weekdayNames(ESSAddAvailActions.this);
		try{            
            LinearLayout[] layouts = new LinearLayout[]{avBody,pfBody,soBody};
            for(int i=0;i<layouts.length;i++){
                // Layout, array and type code stay in step: 0 is base, 1 is preferred, 2 is on
                // call (SO).
                JSONArray arr = (i==0)?this.baseRows:(i==1?this.prefRows:this.onCallRows);
                String avType = (i==0)?"BA":(i==1?"PR":"SO");
                layouts[i].removeAllViews();
                if (arr!=null){
                	// Per-day counts of rows of this type already drawn as checked. They reset for
                	// each type and cap a day at two checked rows.
                	int twe=0,tmo=0,tsa=0,tsu=0,tth=0,ttu=0,tfr=0;
                    for(int j=0, x=arr.length();j<x;j++){
                        // Each row is a fresh view inflated without a parent and added to the
                        // type's body at the end of the pass.
                        LinearLayout counts = (LinearLayout) getLayoutInflater().inflate(R.layout.ess_availability_add_selector, null,false);
                        LinearLayout mainLayout = (LinearLayout) counts.findViewById(R.id.ll_main_add_avail);
                        LinearLayout days = (LinearLayout) counts.findViewById(R.id.days);
                        final TextView startTime = (TextView)counts.findViewById(R.id.tv_start_time);
                        final TextView endTime = (TextView)counts.findViewById(R.id.tv_end_time);
                        ToggleButton allDayToggle = (ToggleButton)counts.findViewById(R.id.all_day_toggle);
                        LinearLayout lLine = (LinearLayout) counts.findViewById(R.id.ll_line);
                        mainLayout.setVisibility(View.VISIBLE);
                        
                        // counterInfo is the row's live JSON object, so the cells and listeners
                        // edit the array in place.
                        final JSONObject counterInfo = arr.getJSONObject(j);
                        final int counterPos =j;
                        // Day cells are matched to AppState.weekdayCodes by child position, so the
                        // layout's cell order must follow that array.
                        for(int i1=0;i1<days.getChildCount();i1++){
                        	View day = days.getChildAt(i1);
                        	// dayIter counts how many rows of this type, across the whole array,
                        	// have this day set.
                        	int dayIter=0;
                        	for(int k=0;k<arr.length();k++){
                        		JSONObject obj = arr.getJSONObject(k); 
                        		if(obj!=null && "Y".equals(obj.get(AppState.weekdayCodes[i1])))
                        			dayIter++;
                        	}
                        	((TextView)day).setText(weekday[i1]);
                        	// Every case applies the same rules. A non-working day is greyed and
                        	// disabled. If two rows already hold the day, a row without it gets a
                        	// disabled cell. Otherwise a Y flag is drawn checked while fewer than
                        	// two rows have been, and later rows get a disabled cell. Example:
                        	// rows 0 and 1 with Monday Y and row 2 with Monday N give row 2 a
                        	// disabled Monday cell.
                        	switch(day.getId()){
                        	case R.id.tsu:
                        		if(nonWorking.get(Calendar.SUNDAY)){
                        			setCellChecked(day, counterPos, avType, false);
                        			break;
                        		}
                        		if(dayIter ==2 && "N".equals(counterInfo.getString("tsu")))
                        			setCellChecked(day, counterPos, avType, false);
                        		if(tsu<2){
                        			if("Y".equals(counterInfo.getString("tsu"))) {
                        				// On a freshly inflated cell, setCellChecked with true
                        				// turns the missing tag into N and then flips it to Y,
                        				// writing Y back into the row.
                        				setCellChecked(day, counterPos, avType,true);
                        				tsu++;
                        			}
                        		}else
                        			setCellChecked(day, counterPos, avType, false);
                        		break;
                        	case R.id.tmo:
                        		if(nonWorking.get(Calendar.MONDAY)){
                        			setCellChecked(day, counterPos, avType, false);
                        			break;}
                        		if(dayIter ==2 && "N".equals(counterInfo.getString("tmo")))
                        			setCellChecked(day, counterPos, avType, false);
                        		if(tmo<2){
                        			if("Y".equals(counterInfo.getString("tmo"))){
                        				setCellChecked(day, counterPos, avType, true);
                        				tmo++;
                        			}
                        		}else
                        			setCellChecked(day, counterPos, avType, false);
                        		break;
                        	case R.id.ttu:
                        		if(nonWorking.get(Calendar.TUESDAY)){
                        			setCellChecked(day, counterPos, avType, false);
                        			break;}
                        		if(dayIter ==2 && "N".equals(counterInfo.getString("ttu")))
                        			setCellChecked(day, counterPos, avType, false);
                        		if(ttu<2){
                        			if("Y".equals(counterInfo.getString("ttu"))){
                        				setCellChecked(day, counterPos, avType, true);
                        				ttu++;
                        			}
                        		}else
                        			setCellChecked(day, counterPos, avType, false);
                        		break;
                        	case R.id.twe:
                        		if(nonWorking.get(Calendar.WEDNESDAY)){
                        			setCellChecked(day, counterPos, avType, false);
                        			break;}
                        		if(dayIter ==2 && "N".equals(counterInfo.getString("twe")))
                        			setCellChecked(day, counterPos, avType, false);
                        		if(twe<2){
                        			if("Y".equals(counterInfo.getString("twe"))){
                        				setCellChecked(day, counterPos, avType, true);
                        				twe++;
                        			}
                        		}else
                        			setCellChecked(day, counterPos, avType, false);
                        		break;
                        	case R.id.tth:
                        		if(nonWorking.get(Calendar.THURSDAY)){
                        			setCellChecked(day, counterPos, avType, false);
                        			break;}
                        		if(dayIter ==2 && "N".equals(counterInfo.getString("tth")))
                        			setCellChecked(day, counterPos, avType, false);
                        		if(tth<2){
                        			if("Y".equals(counterInfo.getString("tth"))){
                        				setCellChecked(day, counterPos, avType, true);
                        				tth++;
                        			}
                        		}else
                        			setCellChecked(day, counterPos, avType, false);
                        		break;    	
                        	case R.id.tfr:
                        		if(nonWorking.get(Calendar.FRIDAY)){
                        			setCellChecked(day, counterPos, avType, false);
                        			break;}
                        		if(dayIter ==2 && "N".equals(counterInfo.getString("tfr")))
                        			setCellChecked(day, counterPos, avType, false);
                        		if(tfr<2){
                        			if("Y".equals(counterInfo.getString("tfr"))){
                        				setCellChecked(day, counterPos, avType, true);
                        				tfr++;
                        			}
                        		}else
                        			setCellChecked(day, counterPos, avType, false);
                        		break;	
                        	case R.id.tsa:
                        		if(nonWorking.get(Calendar.SATURDAY)){
                        			setCellChecked(day, counterPos, avType, false);
                        			break;}
                        		if(dayIter ==2 && "N".equals(counterInfo.getString("tsa")))
                        			setCellChecked(day, counterPos, avType, false);
                        		if(tsa<2){
                        			if("Y".equals(counterInfo.getString("tsa"))){
                        				setCellChecked(day, counterPos, avType, true);
                        				tsa++;
                        			}
                        		}else
                        			setCellChecked(day, counterPos, avType, false);
                        		break;	
                        	}
                        	// A tap flips the cell between N and Y, stores the result in the row
                        	// under avType, and redraws so the two-row limits apply again.
                        	// Disabled cells do not fire this listener.
                        	day.setOnClickListener(new View.OnClickListener() {
                    			@Override
                    			public void onClick(View arg0) {
                    				setCellChecked(arg0, counterPos, avType, true);
                    				renderRows();
                    			}
                    		});
                        	
                        }

                        // Times are stored as minute strings; an empty string leaves the field
                        // showing its layout text.
                        String stTime = counterInfo.getString("stTime");
                        
                        if(!"".equals(stTime)) {
                        	startTime.setText(TimeUtils.formatClockTimeAlt(stTime, ESSAddAvailActions.this));
                        }

                        // Copies of j for the listeners, which run after the loop has moved on.
                        int rowNum = j;
                        // The picker records this row index, and its result comes back through
                        // onDurationPicked.
                        startTime.setOnClickListener(new View.OnClickListener() {
                			@Override
                			public void onClick(View v) {
                				showTimePicker(v, rowNum);
                			}
                		});
                        final int rowNum1 = j;
                        
                        String enTime = counterInfo.getString("enTime");

                        if(!"".equals(counterInfo.getString("enTime"))) {
                        	endTime.setText(TimeUtils.formatClockTimeAlt(counterInfo.getString("enTime"), ESSAddAvailActions.this));
                        }

                        endTime.setOnClickListener(new View.OnClickListener() {
                			@Override
                			public void onClick(View v) {
                				showTimePicker(v, rowNum1);
                			}
                		});

                        // The stored pair 0–1440, or 0–0 from the 24-hour text, marks a row as all
                        // day. Its time fields are locked and lose their dropdown arrow.
                        if(!ViewUtils.isBlank(stTime) && !ViewUtils.isBlank(enTime) && "0".equals(stTime) && ("1440".equals(enTime) || "0".equals(enTime))) {
                        	allDayToggle.setChecked(true);
                			startTime.setClickable(false);
							endTime.setClickable(false);
							startTime.setEnabled(false);
                			endTime.setEnabled(false);
                			startTime.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                			endTime.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                        } else {
                        	startTime.setClickable(true);
							endTime.setClickable(true);
							startTime.setEnabled(true);
                			endTime.setEnabled(true);
                			startTime.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ess_arrow_down_grey), null);
                			endTime.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ess_arrow_down_grey), null);
                        }

                        // Checking sets both fields to AppState.dayStartMinutes and locks them;
                        // unchecking unlocks them. Either way both texts are parsed back through
                        // saveTimeField, which picks the array from currentAvailType. Example:
                        // with dayStartMinutes 0 in 24-hour mode, both fields read 00:00 and store
                        // 0, the pair that the all-day check above also accepts.
                        allDayToggle.setOnClickListener(new OnClickListener() {
                			@Override
                			public void onClick(View v) {
                				if(((ToggleButton)v).isChecked()){
                					try {
	                					startTime.setText(TimeUtils.formatClockTimeAlt(AppState.dayStartMinutes + "", getApplicationContext()));
										endTime.setText(TimeUtils.formatClockTimeAlt(AppState.dayStartMinutes + "", getApplicationContext()));
									} catch (Exception e) {
										EssLog.infoException(logTag, e);
									}
									startTime.setClickable(false);
									endTime.setClickable(false);
									startTime.setEnabled(false);
	                    			endTime.setEnabled(false);
	                    			startTime.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
	                    			endTime.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                				}else{
                					startTime.setClickable(true);
									endTime.setClickable(true);
									startTime.setEnabled(true);
                        			endTime.setEnabled(true);
                        			startTime.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ess_arrow_down_blck), null);
                        			endTime.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ess_arrow_down_blck), null);
                				}
                				int id = rowNum;
                				saveTimeField(startTime, id);
                				saveTimeField(endTime, id);
                				allDayToggle.setTag(id);
                			}
                        });
                        
                        final TextView add = (TextView) counts.findViewById(R.id.btn_add);
                        final TextView del = (TextView) counts.findViewById(R.id.btn_del);
                        
                        // Appends a blank row to the array of the tab now shown; only the last
                        // row's add button is visible.
                        add.setOnClickListener(new OnClickListener(){
            				@Override
            				public void onClick(View v) {
            					try {
            						if("BA".equals(currentAvailType)) {
										addBaseRow();               							
            						} else if("PR".equals(currentAvailType)) {
            							addPrefRow();
            						} else if("SO".equals(currentAvailType)) {
            							addOnCallRow();
            						}
            						renderRows();
								} catch (JSONException e) {
									EssLog.warnException(logTag, e);
								}
            				}
            			});
                        
                        // This removes the row whose button was pressed from the visible tab.
                        del.setOnClickListener(new OnClickListener(){
            				@Override
            				public void onClick(View v) {
            					try {
            						if("BA".equals(currentAvailType)) {
										// removeRowAt returns a new array, so the field must be
										// reassigned for the removal to take effect.
										baseRows = removeRowAt(baseRows,counterPos);   
            						} else if("PR".equals(currentAvailType)) {
            							prefRows = removeRowAt(prefRows,counterPos);
            						} else if("SO".equals(currentAvailType)) {
            							onCallRows = removeRowAt(onCallRows,counterPos);
            						}
            						renderRows();
								} catch (JSONException e) {
									EssLog.warnException(logTag, e);
								}
            				}
            			});
                        
                        /*check for lines and add button visibility*/
                        
                        lLine.setVisibility(View.VISIBLE);
                        int pos = j;			//pos contains current row number
                        // Only the last row shows the add button, and it hides the separator line
                        // below itself.
                        if(pos==(arr.length()-1)) {
                        	add.setVisibility(View.VISIBLE);
                        	lLine.setVisibility(View.GONE);
                        } else {		
                        	add.setVisibility(View.INVISIBLE);
                        	lLine.setVisibility(View.VISIBLE);
                        }
                        /*check for delete icon visibility*/
                        if(pos >0) {
                        	// The first row never shows delete, so the last remaining row of a
                        	// type cannot be removed here.
                        	del.setVisibility(View.VISIBLE);
                        } else {
                        	del.setVisibility(View.INVISIBLE);
                        }
                        layouts[i].addView(counts);
                    }
                }
            }
		} catch (Exception e) {
			EssLog.infoException(logTag, e);
		}
	}
	
	/**
	 * Parses a time field's text back into minutes after midnight. The result goes into row id of
	 * the currentAvailType array, as stTime or enTime according to the view id. An empty text
	 * stores an empty string. Example: 01:30 pm in 12-hour mode gives 13 × 60 + 30 = 810.
	 */
	private void saveTimeField(TextView view, int id) {
		try {
			JSONArray arr;
			if(currentAvailType.equals("BA")) {
				arr = this.baseRows;
			} else if(currentAvailType.equals("PR")) {
				arr = this.prefRows;
			} else {
				arr = this.onCallRows;
			}
			JSONObject availRow = arr.getJSONObject(id);
			if(view.getText() != null && !"".equals(view.getText().toString())) {
				Date date = null;
				if(use24Hr){
					SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
					date = sdf.parse(view.getText()+"");
				}else{
					SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.getDefault());
					DateFormatSymbols dateformatSymbols = new DateFormatSymbols(Locale.getDefault());
					// The AM/PM markers are replaced with lower-case am and pm, so parsing expects
					// those markers whatever the locale.
					dateformatSymbols.setAmPmStrings(new String[] {"am", "pm"});
					sdf.setDateFormatSymbols(dateformatSymbols);
					date = sdf.parse(view.getText()+"");	
				}
				int hours = date.getHours()*60;
				int minutes = date.getMinutes();
				minutes = hours + minutes;
				// An end field reading 12:00 am marks the end of the day and is stored as 1440
				// instead of 0. This matches only the 12-hour text; 00:00 in 24-hour mode stays 0,
				// which validateForm reads as 1440.
				if(view.getTag().equals(getString(R.string.ess_end)) && view.getText().equals("12:00 am")){
					minutes = 1440;
				}
				if(view.getId() == R.id.tv_start_time){
					availRow.put("stTime", minutes+ "");
				}else if(view.getId() == R.id.tv_end_time){
					availRow.put("enTime", minutes+ "");
				}
			} else {
				if(view.getId() == R.id.tv_start_time){
					availRow.put("stTime", "");
				}else if(view.getId() == R.id.tv_end_time){
					availRow.put("enTime", "");
				}
			}
			// Writes the same object back at id; the earlier put has already changed it in place.
			arr.put(id,availRow);
		} catch (Exception e) {
			EssLog.infoException(logTag, e);
		}
	}
	
	/**
	 * Opens a 24-hour or 12-hour picker bound to the tapped TextView and remembers the row for
	 * onDurationPicked. use24Hr is refreshed from the property first, so the later parse uses the
	 * same format as the picker.
	 */
	public void showTimePicker(View v, int id){
		use24Hr = ("Y".equals(AppState.properties.getProperty(getString(R.string.USE_24HR_FMT))))?true:false;
		DialogFragment newFragment = null;
		if(use24Hr)
			newFragment = new TimePickerFragment2((TextView)v);
		else
			newFragment = new TimePickerFragment3((TextView)v);
		Bundle message = new Bundle();
		message.putBoolean("isActivity", true);
		newFragment.setArguments(message);
		newFragment.show(getSupportFragmentManager(), getString(R.string.ess_sel_time));
		// The result arrives through onDurationPicked only after the user picks, so setting the
		// index after show() is in time.
		timePickIndex =id;
	}
	
	/**
	 * Picker callback. It stores the picked start or end text into row timePickIndex of the
	 * current type, using the same parsing and 12:00 am end rule as saveTimeField. It relies on
	 * showTimePicker having just run for the same row and type.
	 */
	@Override
	public void onDurationPicked(TextView view){
		int id = this.timePickIndex;
		try{
			JSONArray arr;
			if(currentAvailType.equals("BA")) {
				arr = this.baseRows;
			} else if(currentAvailType.equals("PR")) {
				arr = this.prefRows;
			} else {
				arr = this.onCallRows;
			}
			JSONObject availRow = arr.getJSONObject(id);
			if(view.getText() != null && !"".equals(view.getText().toString())) {
				Date date = null;
				if(use24Hr){
					SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
					date = sdf.parse(view.getText()+"");
				}else{
					SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.getDefault());
					DateFormatSymbols dateformatSymbols = new DateFormatSymbols(Locale.getDefault());
					String[] strAmPm = new String[] {"am", "pm"};
					dateformatSymbols.setAmPmStrings(strAmPm);
					sdf.setDateFormatSymbols(dateformatSymbols);
					date = sdf.parse(view.getText().toString());
				}
				int hours = date.getHours()*60;
				int minutes = date.getMinutes();
				minutes = hours + minutes;
				if(view.getTag().equals(getString(R.string.ess_end)) && view.getText().equals("12:00 am")){
					minutes = 1440;
				}
				if(view.getId() == R.id.tv_start_time){
					availRow.put("stTime", minutes+ "");
				}else if(view.getId() == R.id.tv_end_time){
					availRow.put("enTime", minutes+ "");
				}
			} else {
				if(view.getId() == R.id.tv_start_time){
					availRow.put("stTime", "");
				}else if(view.getId() == R.id.tv_end_time){
					availRow.put("enTime", "");
				}
			}
			arr.put(id,availRow);
			
		} catch (Exception e) {
			EssLog.infoException(logTag, e);
		}
	}
	/**
	 * With isClick true, the cell flips between unselected (tag N, light text on white) and
	 * selected (tag Y, white on the themed ess_avail_base colour, or blue when that is unset). The
	 * new tag is then copied into the row's day key in the array for defAV: BA and PR pick their
	 * own arrays, and any other code picks the on-call rows. With isClick false, the cell is only
	 * greyed and disabled and the row data stays as it is.
	 */
	public void setCellChecked(View view, int rowId, String defAV, Boolean isClick) {
		TextView vw = (TextView)view;
		
		try {
			// A cell with no tag counts as unselected, so its first flip selects it.
			if(vw.getTag() == null)
				vw.setTag("N");
			TypedArray ta = obtainStyledAttributes(new int[] {
					R.attr.ess_avail_base});
			
			if(isClick){
				if("N".equals(vw.getTag())) {
					vw.setTextColor(Color.WHITE);
					vw.setBackgroundColor(ta.getColor(0, Color.BLUE));
					vw.setTag("Y");
				} else if("Y".equals(vw.getTag())) {
					vw.setTextColor(getResources().getColor(R.color.ess_light_text));
					vw.setBackgroundColor(Color.WHITE);
					vw.setTag("N");
				}
				ta.recycle();
				
				JSONArray arr;
				if(defAV.equals("BA")) {
					arr = this.baseRows;
				} else if(defAV.equals("PR")) {
					arr = this.prefRows;
				} else {
					arr = this.onCallRows;
				}
				JSONObject availRow = arr.getJSONObject(rowId);
				
				// The view id picks the day key. An id outside the seven cells changes no key but
				// still writes the row back.
				switch(vw.getId()) {
				
				case R.id.tsu:
					availRow.put("tsu", vw.getTag());
					break;
				
				case R.id.tmo:
					availRow.put("tmo", vw.getTag());
					break;
				
				case R.id.ttu:
					availRow.put("ttu", vw.getTag());
					break;
				
				case R.id.twe:
					availRow.put("twe", vw.getTag());
					break;
				
				case R.id.tth:
					availRow.put("tth", vw.getTag());
					break;
				
				case R.id.tfr:
					availRow.put("tfr", vw.getTag());
					break;
				
				case R.id.tsa:	
					availRow.put("tsa", vw.getTag());
					break;
				
				}
				arr.put(rowId,availRow);
			}
			else {
				vw.setTextColor(Color.WHITE);
				vw.setBackgroundColor(Color.GRAY);
				vw.setEnabled(false);
				ta.recycle();
				
			}
		} catch (Exception e) {
			EssLog.infoException(logTag, e);
		}
	}
	
	/**
	 * Appends one blank row to each of the three arrays, which must already exist. A failure is
	 * logged and the remaining appends are skipped.
	 */
	private void addDefaultRows() {
		try {
			addBaseRow();
			addPrefRow();
			addOnCallRow();
		} catch (Exception e) {
			EssLog.infoException(logTag, e);
		}
	}
	
	/**
	 * Template row with all seven days N and empty times, tagged selAvail BA. The preferred and
	 * on-call templates differ only in that tag.
	 */
	private void addBaseRow() throws JSONException {
		this.baseRows.put(new JSONObject("{\"selAvail\":\"BA\",\"tsu\":\"N\",\"tmo\":\"N\",\"ttu\":\"N\",\"twe\":\"N\",\"tth\":\"N\",\"tfr\":\"N\",\"tsa\":\"N\",\"stTime\":\"\",\"enTime\":\"\" }"));
	}
	
	private void addPrefRow() throws JSONException {
		this.prefRows.put(new JSONObject("{\"selAvail\":\"PR\",\"tsu\":\"N\",\"tmo\":\"N\",\"ttu\":\"N\",\"twe\":\"N\",\"tth\":\"N\",\"tfr\":\"N\",\"tsa\":\"N\",\"stTime\":\"\",\"enTime\":\"\" }"));
	}
	
	private void addOnCallRow() throws JSONException {
		this.onCallRows.put(new JSONObject("{\"selAvail\":\"OC\",\"tsu\":\"N\",\"tmo\":\"N\",\"ttu\":\"N\",\"twe\":\"N\",\"tth\":\"N\",\"tfr\":\"N\",\"tsa\":\"N\",\"stTime\":\"\",\"enTime\":\"\" }"));
	}
	
	/**
	 * Returns a new array holding every element except index row, in order. A null input gives an
	 * empty array, and an out-of-range row gives a full copy.
	 */
	public JSONArray removeRowAt(JSONArray arr, int row) throws JSONException{
		JSONArray newJson = new JSONArray();
		if(arr != null){
			int len = arr.length(); 
	        for (int i = 0; i < len; i++){
	            if (i != row){
	            	newJson.put(arr.get(i));
	                }
	        }
		}
		return newJson;
	}
	/* to build rotation buttons */
	@SuppressWarnings("unchecked")
	private void buildRotationButtons(){
		// Lays out one button per rotation in rows of eight equal-weight buttons, numbering them l
		// from 1 to rotationCount. Example: 10 rotations give j = 2 rows, the first with buttons 1
		// to 8 and the second with 9 and 10, after which the break ends the loop.
		rotationButtons.setVisibility(View.VISIBLE);
		rotationDivider.setVisibility(View.VISIBLE);
		rotationButtons.removeAllViews();
		LinearLayout rows = null;
		// Ceiling of rotationCount / 8: 16 gives 2 and 17 gives 3.
		int j= rotationCount%8==0?rotationCount/8:(rotationCount/8)+1;
		int k=8;
		Button[][] existingButtons = new Button[j][k];
		int l=1;
		for(int m=0;m<existingButtons.length;m++){
			// A new row starts at l = 1, 9, 17 and so on, which is the first button of each outer
			// pass.
			if (l%8==1){
				rows = new LinearLayout(this);
				rows.setWeightSum(8);
				rotationButtons.addView(rows);
			}
			for(int n=0;n<existingButtons[m].length;n++){
				existingButtons[m][n] = new Button (this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT);
				params.weight =1;
				existingButtons[m][n].setLayoutParams(params);
				existingButtons[m][n].setBackground(null);
				// The eighth button of a row gets a closed box, and so does position rotationCount
				// - 1; the others get a three-sided box. That second test can only match in the
				// first row, when there are fewer than eight rotations.
				if(n==7 || n==rotationCount-1){
					existingButtons[m][n].setBackgroundResource(R.drawable.ess_square_box);
				}else{
					existingButtons[m][n].setBackgroundResource(R.drawable.ess_three_side_square_box);
				}
				existingButtons[m][n].setText(rotationLabels.get(l)+"");
				existingButtons[m][n].setTextColor(Color.GRAY);
				ArrayList<Integer> keys = new ArrayList<Integer>(rotationLabels.keySet());
				// keys.get(l - 1) needs rotationLabels to hold at least rotationCount keys. The
				// tag is the l-th key in sorted order and becomes selectedRotation on click.
				existingButtons[m][n].setTag(keys.get(l-1));
				if(l == selectedRotation){
					highlightRotationButton(existingButtons[m][n]);
				}
				// Stores the edited rows of the current rotation in both maps before switching, so
				// its edits are kept, then loads the tapped rotation.
				existingButtons[m][n].setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						try{
							pendingAvail = new JSONArray();
							pendingAvail.put(baseRows);
							pendingAvail.put(prefRows);
							pendingAvail.put(onCallRows);
							PlanDetail plan = toAvailData(pendingAvail);
							availDataMap.put(selectedRotation,plan);
							availJsonMap.put(selectedRotation, pendingAvail.toString());
							selectedRotation = (int)v.getTag();
							highlightRotationButton((Button)v);
							loadRotation();
						}catch (Exception e) {
							EssLog.infoException(logTag, e);
						}
					}
				});
				if(rows!=null)
					rows.addView(existingButtons[m][n]);
				l++;
				// Ends the row once every rotation has a button, so no buttons are created past
				// rotationCount.
				if(l>rotationCount){
					break;
				}
			}
		}
	}
	/**
	 * Restores the previously selected button to grey text and its normal border, using the closed
	 * box when its tag is 8 or rotationCount. It then paints the new button blue with white text
	 * and remembers it.
	 */
	public void highlightRotationButton(Button button){
		if(selectedRotationButton!=null){
			int tag = (int) selectedRotationButton.getTag();
			selectedRotationButton.setBackground(null);
			if(tag==8 || tag==rotationCount){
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
	 * Inverse of toAvailData: turns the seven day items of a PlanDetail into the three row arrays,
	 * merging days that share the same start and end text into one row. Item i stands for day
	 * dayKey(i + 1), so item 0 is Sunday. Example: Monday and Wednesday items that both hold base
	 * start 480 and end 1020 become one base row with tmo and twe set to Y. Each empty type gets
	 * one blank row. The result is [base, preferred, on call], or an empty array if an exception
	 * is logged first.
	 */
	private JSONArray buildAvailRows(PlanDetail compositePlan){
		
		JSONArray availDataJson = new JSONArray();
		JSONArray avRows = new JSONArray();
		JSONArray pfRows = new JSONArray();
		JSONArray soRows = new JSONArray();
		try{
			if(compositePlan !=null){
				List<ContactDetails> itemList = compositePlan.getItems();
				for (int i = 0; i < itemList.size(); i++) {
					ContactDetails plan = itemList.get(i);
					// A pair is skipped when both sides are blank or both are null.
					if ((ViewUtils.isBlank(plan.getFirstName()) && ViewUtils.isBlank(plan.getLastName()))
							|| (plan.getFirstName()== null && plan.getLastName()== null)){
						
					}else{
						boolean flag =false;
						int j=0;
						// Linear search for a base row with identical start and end text. j is
						// kept outside the loop so the matching row can be updated.
						for(j=0; j<avRows.length();j++){
							JSONObject jsonObj = avRows.getJSONObject(j);
							if(plan.getFirstName().equals(jsonObj.getString("stTime"))
									&& plan.getLastName().equals(jsonObj.getString("enTime"))){
								flag = true;
								break;
							}
						}
						if(flag){
							JSONObject json = avRows.getJSONObject(j);
							// Marks this day on the matching row instead of adding a second row
							// with the same times.
							json.put(dayKey(i+1), "Y");
							avRows.put(j, json);
						}else{
							addSlotRow(avRows,plan.getFirstName(),plan.getLastName(),dayKey(i+1));
						}
					}
					// The second base pair also goes into avRows, so on a day with two base slots,
					// two rows carry that day.
					if ((ViewUtils.isBlank(plan.getMiddleName()) && ViewUtils.isBlank(plan.getEmail()) )
							|| (plan.getMiddleName() == null && plan.getEmail()==null)){
						
					} else {
						boolean flag =false;
						int j=0;
						for(j=0; j<avRows.length();j++){
							JSONObject jsonObj = avRows.getJSONObject(j);
							if(plan.getMiddleName().equals(jsonObj.getString("stTime"))
									&& plan.getEmail().equals(jsonObj.getString("enTime"))){
								flag = true;
								break;
							}
						}
						if(flag){
							JSONObject json = avRows.getJSONObject(j);
							json.put(dayKey(i+1), "Y");
							avRows.put(j, json);
						}else{
							addSlotRow(avRows,plan.getMiddleName(),plan.getEmail(),dayKey(i+1));
						}
					}
					// Phone and mobile, then fax and street, are the preferred pairs; city and
					// state, then zip code and country, are the on-call pairs.
					if ((ViewUtils.isBlank(plan.getPhone()) && ViewUtils.isBlank(plan.getMobile()))
							|| (plan.getPhone() == null && plan.getMobile()==null)){
						
					} else{
						boolean flag =false;
						int j=0;
						for(j=0; j<pfRows.length();j++){
							JSONObject jsonObj = pfRows.getJSONObject(j);
							if(plan.getPhone().equals(jsonObj.getString("stTime"))
									&& plan.getMobile().equals(jsonObj.getString("enTime"))){
								flag = true;
								break;
							}
						}
						if(flag){
							JSONObject json = pfRows.getJSONObject(j);
							json.put(dayKey(i+1), "Y");
							pfRows.put(j, json);
						}else{
							addSlotRow(pfRows,plan.getPhone(),plan.getMobile(),dayKey(i+1));
						}
					}
					if ((ViewUtils.isBlank(plan.getFax()) && ViewUtils.isBlank(plan.getStreet())) 
							|| (plan.getFax() == null && plan.getStreet()==null)){
						
					} else{
						boolean flag =false;
						int j=0;
						for(j=0; j<pfRows.length();j++){
							JSONObject jsonObj = pfRows.getJSONObject(j);
							if(plan.getFax().equals(jsonObj.getString("stTime"))
									&& plan.getStreet().equals(jsonObj.getString("enTime"))){
								flag = true;
								break;
							}
						}
						if(flag){
							JSONObject json = pfRows.getJSONObject(j);
							json.put(dayKey(i+1), "Y");
							pfRows.put(j, json);
						}else{
							addSlotRow(pfRows,plan.getFax(),plan.getStreet(),dayKey(i+1));
						}
					}
					if ((ViewUtils.isBlank(plan.getCity()) && ViewUtils.isBlank(plan.getState()))
							|| (plan.getCity() == null && plan.getState()==null)){
						
					}else{
						boolean flag =false;
						int j=0;
						for(j=0; j<soRows.length();j++){
							JSONObject jsonObj = soRows.getJSONObject(j);
							if(plan.getCity().equals(jsonObj.getString("stTime"))
									&& plan.getState().equals(jsonObj.getString("enTime"))){
								flag = true;
								break;
							}
						}
						if(flag){
							JSONObject json = soRows.getJSONObject(j);
							json.put(dayKey(i+1), "Y");
							soRows.put(j, json);
						}else{
							addSlotRow(soRows,plan.getCity(),plan.getState(),dayKey(i+1));
						}
					}
					if ((ViewUtils.isBlank(plan.getZipCode()) && ViewUtils.isBlank(plan.getCountry()))
							|| (plan.getZipCode() == null && plan.getCountry()==null)){
						
					} else{
						boolean flag =false;
						int j=0;
						for(j=0; j<soRows.length();j++){
							JSONObject jsonObj = soRows.getJSONObject(j);
							if(plan.getZipCode().equals(jsonObj.getString("stTime"))
									&& plan.getCountry().equals(jsonObj.getString("enTime"))){
								flag = true;
								break;
							}
						}
						if(flag){
							JSONObject json = soRows.getJSONObject(j);
							json.put(dayKey(i+1), "Y");
							soRows.put(j, json);
						}else{
							addSlotRow(soRows,plan.getZipCode(),plan.getCountry(),dayKey(i+1));
						}
					}
				}
			}
			// Each type ends with at least one row, so the editor always has a row to draw.
			if(avRows.length()==0){
				addEmptyRow(avRows);
			}
			if(pfRows.length()==0){
				addEmptyRow(pfRows);
			}
			if(soRows.length()==0){
				addEmptyRow(soRows);
			}
			availDataJson.put(avRows);
			availDataJson.put(pfRows);
			availDataJson.put(soRows);
		}catch(Exception e){
			EssLog.infoException(logTag, e);
		}
		
		return availDataJson;
	}
	
	/**
	 * Builds a row with all days N and the given times by placing them into JSON text, then sets
	 * the one given day to Y and appends the row.
	 */
	private void addSlotRow(JSONArray rows, String stTime, String enTime, String day) throws JSONException {
		JSONObject json = new JSONObject("{\"tsu\":\"N\",\"tmo\":\"N\",\"ttu\":\"N\",\"twe\":\"N\",\"tth\":\"N\",\"tfr\":\"N\",\"tsa\":\"N\",\"stTime\":\"" + stTime + "\",\"enTime\":\"" + enTime + "\" }");
		json.put(day, "Y");
		rows.put(json);
	}

	/**
	 * Maps 1 to 7 onto the Sunday to Saturday keys, the same order as the keys array in
	 * toAvailData. Any other number gives an empty string.
	 */
	private String dayKey(int i) {
		String key ="";
		switch(i){
		case 1:
			key ="tsu";
			break;
		case 2:
			key ="tmo";
			break;
		case 3:
			key ="ttu";
			break;
		case 4:
			key ="twe";
			break;
		case 5:
			key ="tth";
			break;
		case 6:
			key ="tfr";
			break;
		case 7:
			key ="tsa";
			break;
		}
		return key;
	}
	
	/**
	 * Blank row without a selAvail tag, used when a type has no slots in the PlanDetail.
	 */
	private void addEmptyRow(JSONArray rows) throws JSONException {
		JSONObject json = new JSONObject("{\"tsu\":\"N\",\"tmo\":\"N\",\"ttu\":\"N\",\"twe\":\"N\",\"tth\":\"N\",\"tfr\":\"N\",\"tsa\":\"N\",\"stTime\":\"\",\"enTime\":\"\" }");
		rows.put(json);		
	} 
	
	/**
	 * Handles the three tab headers and the submit, cancel and clear buttons. Submit stores the
	 * current rotation in both maps before validating, so the maps hold the edits even when
	 * validation fails and the screen stays open. On success, both maps and selectedRotation are
	 * returned with RESULT_OK. Cancel finishes with no result set, and Clear resets only the
	 * in-memory rows of the current rotation.
	 */
	@Override
	public void onClick(View v) {
		try {
			if(v.getId() == R.id.tv_AV) {
				EssLog.debug(logTag, "Displaying Available Details.");
				// Tab switches change only visibility and currentAvailType. All three bodies stay
				// built, so add, delete and time edits act on the tab now shown.
				this.currentAvailType = "BA";
				avIndicator.setVisibility(View.VISIBLE);
				pfIndicator.setVisibility(View.GONE);
				soIndicator.setVisibility(View.GONE);
				avBody.setVisibility(View.VISIBLE);
				pfBody.setVisibility(View.GONE);
				soBody.setVisibility(View.GONE);
			}
			else if(v.getId() == R.id.tv_PF) {
				EssLog.debug(logTag, "Displaying Preferred Details.");
				this.currentAvailType = "PR";
				pfIndicator.setVisibility(View.VISIBLE);
				avIndicator.setVisibility(View.GONE);
				soIndicator.setVisibility(View.GONE);
				avBody.setVisibility(View.GONE);
				pfBody.setVisibility(View.VISIBLE);
				soBody.setVisibility(View.GONE);
			}
			else if(v.getId() == R.id.tv_SO) {
				EssLog.debug(logTag, "Displaying Sub-Only Details.");
				this.currentAvailType = "SO";
				soIndicator.setVisibility(View.VISIBLE);
				avIndicator.setVisibility(View.GONE);	
				pfIndicator.setVisibility(View.GONE);
				avBody.setVisibility(View.GONE);
				pfBody.setVisibility(View.GONE);
				soBody.setVisibility(View.VISIBLE);
			}
			else if(v.getId() == R.id.btn_cancel) {
				finish();
			} else if(v.getId() == R.id.btn_submit) {
				pendingAvail = new JSONArray();
				pendingAvail.put(baseRows);
				pendingAvail.put(prefRows);
				pendingAvail.put(onCallRows);
				PlanDetail plan = toAvailData(pendingAvail);
				availDataMap.put(selectedRotation, plan);
				availJsonMap.put(selectedRotation, pendingAvail.toString());
				// validateForm shows its own alert for the first problem it finds.
				if(validateForm()){
					Intent myIntent = new Intent();
					myIntent.putExtra("availDataMap",(Serializable) availDataMap);
					myIntent.putExtra("availDataJSONArrayMap",(Serializable) availJsonMap);
					myIntent.putExtra("selectedRotation",selectedRotation);
					setResult(RESULT_OK,myIntent);
					finish();
				}
			}else if(v.getId() == R.id.BTN_clear){
				initEmptyRows();
				renderRows();
			}
		} catch (Exception e) {
			EssLog.infoException(logTag, e);
		}
	
	}
	
	/**
	 * Replaces the three arrays with one blank row each. The stored maps are untouched until the
	 * rotation is switched or submitted.
	 */
	private void initEmptyRows(){
		baseRows = new JSONArray();
		prefRows = new JSONArray();
		onCallRows = new JSONArray();
		addDefaultRows();
	}
	
	/**
	 * Checks every rotation from 1 to rotationCount against the stored maps, not the on-screen
	 * arrays, so the current rotation must be stored first, as onClick does. It stops at the first
	 * broken rule, shows an alert, and returns false; when there are several rotations, the alert
	 * title names the rotation number. True means every rotation passed.
	 */
	public boolean validateForm() throws Exception{
		for(int k=0;k<rotationCount;k++){
			String rotationTitle = getResources().getString(R.string.ess_error_title);
			if(rotationCount>1){
				rotationTitle = getResources().getString(R.string.ess_error_title_rotation);
				// Example: with three rotations, the second is titled with the rotation label
				// followed by 2, formatted into the ess_error_title_rotation pattern.
				Object argument[] = { getString(R.string.ess_rotation) + " " + (k+1)};
				rotationTitle = new MessageFormat(rotationTitle, Locale.getDefault()).format(argument);
				
			}
			JSONArray compositePlan = new JSONArray();
			// Stored JSON text wins; the PlanDetail is converted only when no text is stored. A
			// rotation with neither yields an empty array and skips every check.
			PlanDetail compositePlann = this.availDataMap.get(k+1);
			String availJson = this.availJsonMap.get(k+1);
			if(!ViewUtils.isBlank(availJson)){
				compositePlan = new JSONArray(availJson);
			}else if(compositePlann!= null){
				compositePlan = buildAvailRows(compositePlann);
			}
			boolean hasAny = false;
			int availability =0, preferred=0;
			if(compositePlan != null && compositePlan.length() >0){
				// These locals shadow the fields and hold the rotation being checked.
				JSONArray baseRows = compositePlan.getJSONArray(0);
				JSONArray prefRows = compositePlan.getJSONArray(1);
				JSONArray onCallRows = compositePlan.getJSONArray(2);
				String stTime, enTime;
				JSONObject obj;
				for(int i=0;i<3;i++){
					JSONArray rowArray = null;
					if(i==0){
						rowArray = baseRows;
					}
					else if(i==1){
						rowArray = prefRows;
					}
					else{
						rowArray = onCallRows;
					}
					// The display name of the type, passed into each error message.
					String type = (i==0)?getString(R.string.ess_base):(i==1?getString(R.string.ess_preferred):
						getString(R.string.ess_on_call));
					if(rowArray !=null){
						for(int j=0, x=rowArray.length();j<x;j++){
							obj = rowArray.getJSONObject(j);
							if(obj==null)
								continue;
							stTime = (obj.getString("stTime"));
							enTime = (obj.getString("enTime"));
							
							boolean hasEnd = !ViewUtils.isBlank(enTime);
							boolean hasStart = !ViewUtils.isBlank(stTime);
							// hasAny records that some time exists anywhere in the rotation.
							// availability and preferred record the same per type, for the rule
							// that preferred needs base.
							if(hasEnd || hasStart){
								hasAny = true;
								if(i==0){
									availability=1;
								}else if(i==1){
									preferred=1;
								}
							}
							/* only one of start and end time is set */
							if((hasEnd && !hasStart) || (!hasEnd && hasStart)){
								String err = getResources().getString(R.string.ess_invalid_avail);
								Object argument[] = { type};
								err = new MessageFormat(err, Locale.getDefault()).format(argument);
								showAlert(rotationTitle, err);
								return false;
							}							
							
							boolean selected =false;
							// selected is true when any of the seven day flags is Y.
							if("Y".equals(obj.get("tsu")) || "Y".equals(obj.get("tmo")) || "Y".equals(obj.get("ttu"))
									|| "Y".equals(obj.get("twe")) || "Y".equals(obj.get("tth")) || "Y".equals(obj.get("tfr"))
									|| "Y".equals(obj.get("tsa"))){
								selected =true;
							}
							
							if(hasEnd && hasStart){
								// When the day starts at minute 0, start must come before end, and
								// an end of 0 is read as midnight at the end of the day. Example:
								// 1020 to 480 fails, while 1020 to 0 passes.
								if(0==AppState.dayStartMinutes && Integer.parseInt(stTime)>=Integer.parseInt(enTime)
										&& !"0".equals(enTime)){
									String err = getResources().getString(R.string.ess_invalid_start_end_time);
									Object argument[] = { type};
									err = new MessageFormat(err, Locale.getDefault()).format(argument);
									showAlert(rotationTitle, err);
									return false;
								}
								/* time is set but no day is selected */
								if(!selected){
									String err = getResources().getString(R.string.ess_invalid_days);
									Object argument[] = { type};
									err = new MessageFormat(err, Locale.getDefault()).format(argument);
									showAlert(rotationTitle, err);
									return false;
								}
							}
							
							/* days are selected and time duration is not selected */
							if(selected && !hasEnd && !hasStart){
								String err = getResources().getString(R.string.ess_invalid_sel_time);
								Object argument[] = { type};
								err = new MessageFormat(err, Locale.getDefault()).format(argument);
								showAlert(rotationTitle, err);
								return false;
							}
						}
					}
				}
				
				/* preferred availability requires base availability */
				if (availability==0 && preferred==1){
					showAlert(rotationTitle, getResources().getString(R.string.ess_invalid_pref_base));
					return false;
				}
				
				for(String d:AppState.weekdayCodes){
					/* per day: at most two slots per type, and the two slots must not overlap */
					int baseStart1, baseStart2, baseEnd1, baseEnd2;
					if(baseRows != null){
						baseStart1 = -1;
						baseStart2 = -1;
						baseEnd1 = -1;
						baseEnd2 = -1;
						for(int i1=0, x=baseRows.length();i1<x;i1++){	
							JSONObject counterInfo = baseRows.getJSONObject(i1);
							if (counterInfo!=null && "Y".equals(counterInfo.get(d))){
								if(baseStart1 == -1){
									// Every row with this day set has both times by now, since the
									// row checks above rejected the others, so the parse never
									// meets an empty string.
									baseStart1 = Integer.parseInt(counterInfo.getString("stTime"));
									baseEnd1 = Integer.parseInt(counterInfo.getString("enTime"));
								}else{
									// A third row with the same day is rejected.
									if(baseStart2 != -1){
										showAlert(rotationTitle,getResources().getString(R.string.ess_invalid_split_avail));
										return false;
									}
									baseStart2 = Integer.parseInt(counterInfo.getString("stTime"));
									baseEnd2 = Integer.parseInt(counterInfo.getString("enTime"));
								}
							}
						}
					}else{
						baseStart1 = -1;
						baseStart2 = -1;
						baseEnd1 = -1;
						baseEnd2 = -1;
					}
					// An end of 0 means midnight at the end of the day, so it becomes 1440. The -1
					// markers of a missing slot become 0, which keeps that slot out of the later
					// checks.
					if(baseEnd1 ==0) baseEnd1 =1440;
					if(baseEnd2 ==0) baseEnd2 =1440;
					if(baseEnd1 ==-1) baseEnd1 =0;
					if(baseEnd2 ==-1) baseEnd2 =0;
					// Two slots overlap when each starts before the other ends. Example: 480–720
					// and 600–900 overlap because 480 < 900 and 600 < 720; 480–600 and 600–900 do
					// not, since 600 < 600 is false.
					if(baseEnd1!=0 && baseStart1!=-1 && baseEnd2!=0 && baseStart2!=-1
							&& baseStart1<baseEnd2 && baseStart2<baseEnd1){
						showAlert(rotationTitle,getResources().getString(R.string.ess_overlap_avail));
						return false;
					}
					
					int prefStart1, prefStart2, prefEnd1, prefEnd2;
					if(prefRows != null){
						prefStart1 = -1;
						prefStart2 = -1;
						prefEnd1 = -1;
						prefEnd2 = -1;
						for(int i1=0, x=prefRows.length();i1<x;i1++){	
							JSONObject counterInfo = prefRows.getJSONObject(i1);
							if (counterInfo!=null && "Y".equals(counterInfo.get(d))){
								if(prefStart1 == -1){
									prefStart1 = Integer.parseInt(counterInfo.getString("stTime"));
									prefEnd1 = Integer.parseInt(counterInfo.getString("enTime"));
								}else{
									if(prefStart2 != -1){
										showAlert(rotationTitle,getResources().getString(R.string.ess_invalid_split_avail));
										return false;
									}
									prefStart2 = Integer.parseInt(counterInfo.getString("stTime"));
									prefEnd2 = Integer.parseInt(counterInfo.getString("enTime"));
								}
							}
						}
					}else{
						prefStart1 = -1;
						prefStart2 = -1;
						prefEnd1 = -1;
						prefEnd2 = -1;
					}
					// Unlike base, a missing preferred slot keeps an end of -1; its start of -1
					// alone keeps it out of the checks.
					if(prefEnd1 ==0) prefEnd1 =1440;
					if(prefEnd2 ==0) prefEnd2 =1440;
					if(prefEnd1!=0 && prefStart1!=-1 && prefEnd2!=0 && prefStart2!=-1
							&& prefStart1<prefEnd2 && prefStart2<prefEnd1){
						showAlert(rotationTitle,getResources().getString(R.string.ess_overlap_avail));
						return false;
					}
					
					int onCallStart1, onCallStart2, onCallEnd1, onCallEnd2;
					if(onCallRows != null){
						onCallStart1 = -1;
						onCallStart2 = -1;
						onCallEnd1 = -1;
						onCallEnd2 = -1;
						for(int i1=0, x=onCallRows.length();i1<x;i1++){	
							JSONObject counterInfo = onCallRows.getJSONObject(i1);
							if (counterInfo!=null && "Y".equals(counterInfo.get(d))){
								if(onCallStart1 == -1){
									onCallStart1 = Integer.parseInt(counterInfo.getString("stTime"));
									onCallEnd1 = Integer.parseInt(counterInfo.getString("enTime"));
								}else{
									if(onCallStart2 != -1){
										showAlert(rotationTitle,getResources().getString(R.string.ess_invalid_split_avail));
										return false;
									}
									onCallStart2 = Integer.parseInt(counterInfo.getString("stTime"));
									onCallEnd2 = Integer.parseInt(counterInfo.getString("enTime"));
								}
							}
						}
					}else{
						onCallStart1 = -1;
						onCallStart2 = -1;
						onCallEnd1 = -1;
						onCallEnd2 = -1;
					}
					if(onCallEnd1 ==0) onCallEnd1 =1440;
					if(onCallEnd2 ==0) onCallEnd2 =1440;
					if(onCallEnd1!=0 && onCallStart1!=-1 && onCallEnd2!=0 && onCallStart2!=-1
							&& onCallStart1<onCallEnd2 && onCallStart2<onCallEnd1){
						showAlert(rotationTitle,getResources().getString(R.string.ess_overlap_avail));
						return false;
					}
					
					/* 15 minute steps covered by each type: preferred must lie within base, on call outside of it */
					Set<Integer> base = new HashSet<Integer>();
					Set<Integer> pref = new HashSet<Integer>();
					Set<Integer> onCall = new HashSet<Integer>();
					
					// Each slot adds the 15-minute marks after its start, up to and including its
					// end. Example: 480 to 540 adds 495, 510, 525 and 540. Slots that only touch
					// therefore share no mark.
					if(baseEnd1!=0 && baseStart1!=-1){
						baseStart1 +=15;
						while(baseEnd1>=baseStart1){
							base.add(baseStart1);
							baseStart1 +=15;
						}
					}
					if(baseEnd2!=0 && baseStart2!=-1){
						baseStart2 +=15;
						while(baseEnd2>=baseStart2){
							base.add(baseStart2);
							baseStart2 +=15;
						}
					}
					
					if(prefEnd1!=0 && prefStart1!=-1){
						prefStart1 +=15;
						while(prefEnd1>=prefStart1){
							pref.add(prefStart1);
							prefStart1 +=15;
						}
					}
					if(prefEnd2!=0 && prefStart2!=-1){
						prefStart2 +=15;
						while(prefEnd2>=prefStart2){
							pref.add(prefStart2);
							prefStart2 +=15;
						}
					}
					
					if(onCallEnd1!=0 && onCallStart1!=-1){
						onCallStart1 +=15;
						while(onCallEnd1>=onCallStart1){
							onCall.add(onCallStart1);
							onCallStart1 +=15;
						}
					}
					if(onCallEnd2!=0 && onCallStart2!=-1){
						onCallStart2 +=15;
						while(onCallEnd2>=onCallStart2){
							onCall.add(onCallStart2);
							onCallStart2 +=15;
						}
					}
					// Every preferred mark must also be a base mark. This runs only when preferred
					// availability is displayed.
					if((Boolean) app.getSessionValue(SessionKey.DISPLAY_PREFERRED_AVAILABILITY)  && !pref.isEmpty()){
						for(Integer value : pref){
							if(!base.contains(value)){
								showAlert(rotationTitle,getResources().getString(R.string.ess_invalid_pref_base));
								return false;
							}
						}
					}
					// Any on-call mark that is also a base mark fails. This runs only when on-call
					// availability is displayed.
					if((Boolean) app.getSessionValue(SessionKey.DISPLAY_ON_CALL_AVAILABILITY) && !onCall.isEmpty()){
						for(Integer value: onCall){
							if(base.contains(value)){
								showAlert(rotationTitle,getResources().getString(R.string.ess_invalid_sub_base));
								return false;
							}
						}
					}
					// Re-checks the two-row limit for all three types over every weekday on each
					// pass of this loop. It also returns false when a time cannot be parsed or
					// formatted.
					if(!validateSlotsPerDay(baseRows,prefRows,onCallRows)){
						showAlert(rotationTitle,getResources().getString(R.string.ess_invalid_avail_data));
						return false;
					}
				}
			}
			/* no times entered for this rotation: drop its stored rows */
			if(!hasAny){
				// The JSON entry is set to null, while the PlanDetail entry keeps its value, or
				// becomes null when there was none.
				PlanDetail compPlan = this.availDataMap.get(k+1);
				if(compPlan!=null )
					this.availDataMap.put(k+1,compPlan); 
				else
					this.availDataMap.put(k+1,null); 
				this.availJsonMap.put(k+1,null);
			}
		}
		return true;
	}
	
	/**
	 * For each weekday, allows at most two rows per type to have that day set. It returns false at
	 * the first third row or on any exception. The formatted times are put into slot only so that
	 * has() can tell which of the two places is taken.
	 */
	public boolean validateSlotsPerDay(JSONArray baseRows, JSONArray prefRows, JSONArray onCallRows){
		try{
			JSONObject obj, slot;
			
			String stTime, enTime;
			for(String code:AppState.weekdayCodes){
				// A fresh slot object per day, so counts never carry over between days.
				slot = new JSONObject();
				if(baseRows != null){
					for(int i1=0, x=baseRows.length();i1<x;i1++){	
						obj = baseRows.getJSONObject(i1);
						if (obj !=null && "Y".equals(obj.get(code))){
							stTime = (obj.getString("stTime"));
							enTime = (obj.getString("enTime"));
							if(!slot.has("bst1")){
								slot.put("bst1",TimeUtils.formatTimeOfDay(Integer.parseInt(stTime), ESSAddAvailActions.this));
								slot.put("ben1",TimeUtils.formatTimeOfDay(Integer.parseInt(enTime), ESSAddAvailActions.this));
							}else if(!slot.has("bst2")){
								slot.put("bst2",TimeUtils.formatTimeOfDay(Integer.parseInt(stTime), ESSAddAvailActions.this));
								slot.put("ben2",TimeUtils.formatTimeOfDay(Integer.parseInt(enTime), ESSAddAvailActions.this));
							}else
								return false;
						}
					}
				}
				if(prefRows != null){
					for(int i1=0, x=prefRows.length();i1<x;i1++){	
						obj = prefRows.getJSONObject(i1);
						if (obj!=null && "Y".equals(obj.get(code))) {
							stTime = (obj.getString("stTime"));
							enTime = (obj.getString("enTime"));
							if(!slot.has("pst1")){
								slot.put("pst1",TimeUtils.formatTimeOfDay(Integer.parseInt(stTime), ESSAddAvailActions.this));
								slot.put("pen1",TimeUtils.formatTimeOfDay(Integer.parseInt(enTime), ESSAddAvailActions.this));
							}else if(!slot.has("pst2")){
								slot.put("pst2",TimeUtils.formatTimeOfDay(Integer.parseInt(stTime), ESSAddAvailActions.this));
								slot.put("pen2",TimeUtils.formatTimeOfDay(Integer.parseInt(enTime), ESSAddAvailActions.this));
							}else
								return false;
						}
					}
				}
				if(onCallRows != null){
					for(int i1=0, x=onCallRows.length();i1<x;i1++){	
						obj = onCallRows.getJSONObject(i1);
						if (obj!=null && "Y".equals(obj.get(code))) {
							stTime = (obj.getString("stTime"));
							enTime = (obj.getString("enTime"));
							if(!slot.has("ost1")){
								slot.put("ost1",TimeUtils.formatTimeOfDay(Integer.parseInt(stTime), ESSAddAvailActions.this));
								slot.put("oen1",TimeUtils.formatTimeOfDay(Integer.parseInt(enTime), ESSAddAvailActions.this));
							}else if(!slot.has("ost2")){
								slot.put("ost2",TimeUtils.formatTimeOfDay(Integer.parseInt(stTime), ESSAddAvailActions.this));
								slot.put("oen2",TimeUtils.formatTimeOfDay(Integer.parseInt(enTime), ESSAddAvailActions.this));
							}else
								return false;
						}
					}
				}
			}
		} catch(Exception e){
			EssLog.infoException(logTag, e);
			return false;
		}
		return true;
	}
	
	/**
	 * Packs the three row arrays into seven day items, Sunday first, each holding up to two slots
	 * per type as start and end minute strings. Base uses firstName/lastName then
	 * middleName/email, preferred uses phone/mobile then fax/street, and on call uses city/state
	 * then zipCode/country. A third row for the same day and type is dropped. Example: a base row
	 * with tmo and twe set to Y, start 480 and end 1020 sets firstName 480 and lastName 1020 on
	 * items 1 and 3. Returns null on a JSON error.
	 */
	public PlanDetail toAvailData(JSONArray obj){
		PlanDetail availDataObj = new PlanDetail();
		try{
			JSONObject json;
			
			ArrayList<ContactDetails> items = new ArrayList<ContactDetails>();
			String[] keys = new String[]{"tsu","tmo","ttu","twe","tth","tfr","tsa"};
			String type ="";
			JSONArray shiftRows =null;
              for(int i=0;i<obj.length();i++){
            	  type = "";
            	  shiftRows = obj.getJSONArray(i);
              	  if(i==0)
              		  type ="AV";
              	  else if(i==1)
              		  type ="PF";
              	  else 
              		  type = "SO";
              	  
            	  for(int j=0;j<7;j++){
            		  ContactDetails item=null;
            		  // The first array creates the seven items; later arrays find seven already
            		  // and fill the same items.
            		  boolean hasElement = items.size() == 7;
            		  if(hasElement)
            			  item = items.get(j);
            		  else
	            		  item = new ContactDetails();
            		  
            		  for(int k= 0;k< shiftRows.length();k++)
	            	  {
	            		  json = shiftRows.getJSONObject(k);
	            		  if("Y".equals(json.getString(keys[j]))){
	            			  if("AV".equals(type)){
	            				  // A pair counts as free when both sides are blank or both are
	            				  // null. The second pair is used only when the first is taken.
	            				  if ((ViewUtils.isBlank(item.getFirstName()) && ViewUtils.isBlank(item.getLastName())) 
	      							|| (item.getFirstName()==null && item.getLastName()== null)){
	            					  item.setFirstName(json.getString("stTime"));
		            				  item.setLastName(json.getString("enTime"));
	            				  }else if ((ViewUtils.isBlank(item.getMiddleName()) && ViewUtils.isBlank(item.getEmail())) 
	      							|| (item.getMiddleName()==null && item.getEmail()== null)){
	            					  item.setMiddleName(json.getString("stTime"));
		            				  item.setEmail(json.getString("enTime"));
	            				  }
	            				  	
	            			  }else if("PF".equals(type)){
	            				  
	            				  if ((ViewUtils.isBlank(item.getPhone()) && ViewUtils.isBlank(item.getMobile())) 
		      							|| (item.getPhone()== null && item.getMobile()== null)){
	            					  item.setPhone(json.getString("stTime"));
		            				  item.setMobile(json.getString("enTime"));
	            				  }else if ((ViewUtils.isBlank(item.getFax()) && ViewUtils.isBlank(item.getStreet())) 
		      							|| (item.getFax()== null && item.getStreet()== null)){
	            					  item.setFax(json.getString("stTime"));
		            				  item.setStreet(json.getString("enTime"));
	            				  }
	            			  }else{
	            				  if ((ViewUtils.isBlank(item.getCity()) && ViewUtils.isBlank(item.getState())) 
		      							|| (item.getCity()== null && item.getState()== null)){
	            					  item.setCity(json.getString("stTime"));
		            				  item.setState(json.getString("enTime"));
	            				  }else if ((ViewUtils.isBlank(item.getZipCode()) && ViewUtils.isBlank(item.getCountry())) 
		      							|| (item.getZipCode()== null && item.getCountry()== null)){
	            					  item.setZipCode(json.getString("stTime"));
		            				  item.setCountry(json.getString("enTime"));
	            				  }
	            			  }
	            		  }
	            	  }
            		  // When the item already existed it is put back at j; during the first array
            		  // it is appended.
            		  if(hasElement){
            			  items.remove(j);
            			  items.add(j, item);
            		  }else{
            			  items.add(item);
            		  }
            	  }
              }
			availDataObj.setItems(items);
		} catch(JSONException e){
			EssLog.warnException(logTag, e);
			return null;
		}
		
		return availDataObj;
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
