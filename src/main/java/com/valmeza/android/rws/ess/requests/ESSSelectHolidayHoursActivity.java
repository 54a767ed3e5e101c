/*
 * Shows a grid of weekly rows for entering holiday hours per day across a requested date range.
 * From the extras it reads the start and end dates, the edit flag and any hours entered before. It
 * then builds one WeekRow per week, starting from the last configured week-start day on or before
 * the start date and ending at the row that covers the end date. Each row enables only the days
 * inside the range, prefills them and updates its own total and the grand total on every edit.
 * Done validates the hours and returns the non-zero days as a JSON array with result code 1234.
 */
package com.valmeza.android.rws.ess.requests;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valmeza.android.rws.ess.core.BaseActivity;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.util.AppState;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ESSSelectHolidayHoursActivity extends BaseActivity {
	
	private TextView totalHoursView;
	private Calendar startDate, endDate;
	/**
	 * Stays null when the extra is absent or fails to parse; it must be set before the rows are
	 * built, because each row prefills from it.
	 */
	private JSONArray existingHours; // in case of edit: keep the received hours
	private ArrayList<WeekRow> weekRows;
	/**
	 * Maps a week-start date string to its fiscal week. WeekRow looks it up with a yyyyMMdd key,
	 * so loadWeekNumbers must run before any row is created.
	 */
	private Map<String, Integer> weekNumbers;
	/**
	 * A value of 0 turns off the per-week cap in validateHours.
	 */
	private Double minNormalHours = 0.0;
	private boolean editEnabled = true;
	/**
	 * Uses Calendar.DAY_OF_WEEK numbering, where SUNDAY is 1.
	 */
	private int weekStart = 1;  // 1=Sunday, 2=Monday ....
	private static final String logTag ="$"+ESSSelectHolidayHoursActivity.class.getSimpleName()+"$";
	
	
	@Override
     public void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         setContentView(R.layout.ess_select_holiday_hrs_view);
         String sDate, eDate;
         Bundle params = getIntent().getExtras();
         // The extras bundle is used without a null check, so the caller must pass both startDate
         // and endDate.
         sDate = params.getString("startDate");
         eDate = params.getString("endDate");
         // Listed Sunday first, in the same order as Calendar.DAY_OF_WEEK.
         String[] dayNames = new String[]{getString(R.string.ess_s),getString(R.string.ess_m),getString(R.string.ess_t),
        		 getString(R.string.ess_w),getString(R.string.ess_t),getString(R.string.ess_f),getString(R.string.ess_s)}; 
         loadWeekNumbers();
         try{
        	 weekStart = AppState.jsonCache.getInt("weekStart");
         }catch(JSONException e){
        	 EssLog.warnException(logTag, e);
         }
         // set week day names, starting with the configured first day of the week
         LinearLayout headerLL = (LinearLayout) findViewById(R.id.headerLL);
         for(int i=0;i<7; i++){
        	 // The header's child 0 is skipped; the seven day labels come after it.
        	 TextView tv = ((TextView)headerLL.getChildAt(i+1));
        	  // With weekStart 2 (Monday), i=0 shows index 1 ("M") and i=6 shows index (6+1)%7=0,
        	  // the Sunday label.
        	  tv.setText(dayNames[(i+weekStart-1)%7]);
         }
         
         if(params.containsKey("isEditEnabled")){
        	 editEnabled = params.getBoolean("isEditEnabled");
         }
         
         // Read-only mode swaps Done and Cancel for a single Back button.
         if(!editEnabled){
        	 findViewById(R.id.btn_done).setVisibility(View.GONE);
        	 findViewById(R.id.btn_cancel).setVisibility(View.GONE);
        	 findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
         }
         
         
         // Set contracted hrs.
         try{
        	 JSONObject associateBasicDetailsBO = AppState.jsonCache.getJSONObject("associateBasicDetailsBO");
        	 minNormalHours = associateBasicDetailsBO.getDouble("minNormalHours");
         }catch(JSONException e){
        	 e.printStackTrace();
         }
         
         ((TextView)findViewById(R.id.weeklyHrsTV)).setText(""+minNormalHours);
         // total hours view
         totalHoursView = (TextView)findViewById(R.id.totalHrsTV);
         
         
         
         findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
 			@Override
 			public void onClick(View view) {
 				onBackPressed();
 			}
 		});
         
         findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
 			@Override
 			public void onClick(View view) {
 				onBackPressed();
 			}
 		});
         
         findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
 			@Override
 			public void onClick(View view) {
 				// Each day with hours above zero becomes an object holding its yyyyMMdd date and
 				// its hours; if a put throws, that day is left out.
 				if(validateHours()){
 					List<HolidayHoursEntry> allEntries = new ArrayList<HolidayHoursEntry>();
 					
 					for(WeekRow row : weekRows){
 						allEntries.addAll(row.collectEntries());
 					}
 					
 					JSONArray hoursArray = new JSONArray();
 					
 					for(HolidayHoursEntry entry : allEntries){
 						JSONObject hourEntry = new JSONObject();
 						try {
							hourEntry.put("leaveDateSkey", entry.getDate());
							hourEntry.put("hours", entry.getHours());
							hoursArray.put(hourEntry);
						} catch (JSONException e) {
							e.printStackTrace();
						}
 					}
 					
 					Intent intent = new Intent();
                 	intent.putExtra("employeeAvailableHoursDetail", hoursArray.toString());
                 	// Uses the custom result code 1234 rather than RESULT_OK, so the caller has to
                 	// check for that value.
                 	setResult(1234, intent);
                 	finish();

 				}
 			}
 		});
         
         // check for previously entered hours
         if(params.containsKey("employeeAvailableHoursDetail")){
        	try {
				existingHours = new JSONArray(params.getString("employeeAvailableHoursDetail"));
			} catch (JSONException e) {
				EssLog.warnException(logTag, e);
			}
         }
         
         LinearLayout weekLL = (LinearLayout) findViewById(R.id.weekLL);
         this.startDate = Calendar.getInstance();
         this.endDate = Calendar.getInstance();
         
         try{
        	 // If either date fails to parse, that Calendar keeps the current time.
        	 this.startDate.setTime(new SimpleDateFormat(AppState.dateFormatSlashed, Locale.getDefault())
        	 			.parse(sDate));
        	 this.endDate.setTime(new SimpleDateFormat(AppState.dateFormatSlashed, Locale.getDefault())
     	 			.parse(eDate));
         }catch(ParseException e){
        	 e.printStackTrace();
         }
         
         weekRows = new ArrayList<WeekRow>();
         // date of first row
         Calendar firstRowStartDate = (Calendar)startDate.clone();
         // Steps back to the configured week-start day. A Wednesday start (4) with weekStart 2
         // moves back 2 days, to Monday. A Sunday start (1) with weekStart 2 moves forward 1 day,
         // which the check below then pulls back 7 days.
         firstRowStartDate.add(Calendar.DAY_OF_MONTH, -(startDate.get(Calendar.DAY_OF_WEEK)-weekStart));
         
         if(firstRowStartDate.compareTo(startDate)>0){
        	 firstRowStartDate.add(Calendar.DAY_OF_MONTH, -7);
         }
         
         // create rows
         Calendar rowStart = firstRowStartDate;
         // The do-while always creates at least one row. rowStart is the same object as
         // firstRowStartDate and is moved forward in place, which is harmless because each WeekRow
         // clones it.
         do{
        	WeekRow row = new WeekRow(rowStart);
        	weekRows.add(row);
        	weekLL.addView(row.getRowView());
        	rowStart.add(Calendar.DAY_OF_MONTH, 7);
         }while(rowStart.compareTo(endDate)<=0);
         
         // Each row constructor updated the grand total before that row was added to weekRows, so
         // this call is the first to sum every row.
         updateTotalHours();
         
     }
	
	private boolean validateHours(){
		// check total != 0
		float totalHrs =  Float.valueOf(totalHoursView.getText().toString());
		if(totalHrs == 0){
			showAlert(getString(R.string.ess_holiday_hours), getString(R.string.ess_requested_hrs_gt_0));
			return false;
		}
		
		// check each week's hours : =< minNormalHours
		// check each hour amount: multiple of 0.25
		for(WeekRow row : weekRows){
			// A week over the contracted hours is rejected only when contracted hours are
			// non-zero.
			if(row.getTotalHours() > minNormalHours && minNormalHours !=0){
				showAlert(getString(R.string.ess_holiday_hours), getString(R.string.ess_requested_hrs_lt_contracted_1)
						+(row.getTotalHours())+getString(R.string.ess_requested_hrs_lt_contracted_2)+(minNormalHours)+")");
				return false;
			}
			if(!row.validateQuarterHours()){
				showAlert(getString(R.string.ess_holiday_hours), getString(R.string.ess_requested_hrs_multiple_25));
				return false;
			}
		}
		return true;
	}
	
	private void updateTotalHours(){
		float totalHrs = 0;
		for(int i=0;i<weekRows.size();i++){
			totalHrs+=weekRows.get(i).getTotalHours();
		}
		totalHoursView.setText(""+totalHrs);
	}
 
	
	/**
	 * If the cached calendar is missing or malformed, only the weeks read before the error are
	 * kept. A failed lookup yields null, so that week's label then begins with "null".
	 */
	private void loadWeekNumbers(){
		this.weekNumbers = new HashMap<String, Integer>();
		try{
			JSONArray weeks = AppState.jsonCache.getJSONArray("mobileWeeksCalendar");
		
			for(int i=0; i< weeks.length(); i++){
				JSONObject week = weeks.getJSONObject(i);
				weekNumbers.put(week.getString("weekStartDate"),
						week.getInt("fiscalWeek"));
			}
		}catch(JSONException e){
			EssLog.warnException(logTag, e);
		}
	}
	
	
	private class WeekRow {
		/**
		 * Index 0 is the configured week-start day and index 6 is the last day of that week.
		 */
		EditText dayInputs[];
		TextView weekLabel, totalLabel;
		
		View rowView;
		Calendar weekStartDate;
		
		/**
		 * One watcher is shared by all seven inputs of a row, so any edit recomputes the row total
		 * and the grand total.
		 */
		TextWatcher dayWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				updateRowTotal();
			}
		};

		public WeekRow(Calendar start){
			rowView = getLayoutInflater().inflate(R.layout.ess_holiday_hours_row_item, null);
			dayInputs = new EditText[7];
			dayInputs[0] = (EditText)rowView.findViewById(R.id.day1);
			dayInputs[1] = (EditText)rowView.findViewById(R.id.day2);
			dayInputs[2] = (EditText)rowView.findViewById(R.id.day3);
			dayInputs[3] = (EditText)rowView.findViewById(R.id.day4);
			dayInputs[4] = (EditText)rowView.findViewById(R.id.day5);
			dayInputs[5] = (EditText)rowView.findViewById(R.id.day6);
			dayInputs[6] = (EditText)rowView.findViewById(R.id.day7);
			weekLabel = (TextView)rowView.findViewById(R.id.weekTV);
			totalLabel = (TextView)rowView.findViewById(R.id.totalHrsWeekTV);
			
			Calendar rowDay = (Calendar) start.clone();
			weekStartDate = (Calendar) rowDay.clone();
			
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
			String weekNum = String.valueOf(weekNumbers.get(dateFormat.format(weekStartDate.getTime())));
			
			String dateFormatted = new SimpleDateFormat("MM/dd", Locale.getDefault()).format(weekStartDate.getTime());
			weekLabel.setText(weekNum+" - "+dateFormatted);
			for(int i=0; i<7; i++){
				// Row dates are cloned from startDate and share its time of day. Both dates are
				// parsed with the same format, so the boundary days compare as equal.
				if(rowDay.compareTo(startDate)>=0 && rowDay.compareTo(endDate)<=0){
					// value requested
					int k=0;
					Calendar current = (Calendar) weekStartDate.clone();
					current.add(Calendar.DAY_OF_MONTH, i);
					if(existingHours != null){
						for(int j=0; j<existingHours.length(); j++){
							try {
								if(existingHours.getJSONObject(j).getString("leaveDateSkey")
										.equals(dateFormat.format(current.getTime()))){
									
									// k marks that a saved entry was found; if a date appears more
									// than once, the last match sets the text.
									k=1;
									// Saved hours are normalised through Float, so "8" is shown as
									// "8.0".
									dayInputs[i].setText(String.valueOf(Float.valueOf(existingHours.getJSONObject(j).getString("hours"))));
									
								}
							} catch (JSONException e) {
								EssLog.warnException(logTag, e);
							}
						}
					}
					if(k==0)
						dayInputs[i].setText("0.0");
					
					// The watcher is attached after prefilling, so the setText calls above do not
					// trigger it.
					dayInputs[i].addTextChangedListener(dayWatcher);
					if(!editEnabled)
						dayInputs[i].setEnabled(editEnabled);
				}else{
					// Out-of-range days are disabled and shaded; collectEntries skips them through
					// isEnabled.
					dayInputs[i].setEnabled(false);
					dayInputs[i].setBackgroundColor(ContextCompat.getColor(ESSSelectHolidayHoursActivity.this, R.color.ess_sub_header_color));
				}
				rowDay.add(Calendar.DAY_OF_MONTH, 1);
			}
			updateRowTotal();
		}
		
		// update the week total label
		private void updateRowTotal(){
			float total = 0;
			for(int i=0; i< 7; i++){
				try{
					if(dayInputs[i].getText().toString().length()>0){
						// Text that does not parse is logged and adds nothing to the total.
						total += Float.valueOf(dayInputs[i].getText().toString());
					}
				}catch(Exception e){
					EssLog.infoException(logTag, e);
				}
			}
			// getTotalHours later parses this label, so it reflects the last recompute.
			totalLabel.setText(""+total);
			// update the total of all rows
			updateTotalHours();
		}
		
		public List<HolidayHoursEntry> collectEntries(){
			List<HolidayHoursEntry> entries = new ArrayList<HolidayHoursEntry>();
			Calendar current = (Calendar) weekStartDate.clone();
			
			// add non-zero hours for this week
			for(int i=0; i< 7; i++){
				// The date still advances for skipped days, so current stays in step with index i.
				if(!dayInputs[i].isEnabled() || dayInputs[i].getText().toString().length() == 0){
					current.add(Calendar.DAY_OF_MONTH, 1);
					continue; // skip days out of requested range and empty days
				}
			
				HolidayHoursEntry newEntry = new HolidayHoursEntry();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.US);
				newEntry.setDate(sdf.format(current.getTime()));
				newEntry.setHours(Float.valueOf(dayInputs[i].getText().toString()));
				
				// Only days with hours above zero are returned.
				if(newEntry.getHours()>0)
					entries.add(newEntry);
				
				current.add(Calendar.DAY_OF_MONTH, 1);
			}
			
			return entries;
		}

		public float getTotalHours() {
			return Float.valueOf(totalLabel.getText().toString());
		}

		public boolean validateQuarterHours() {
			for(EditText input : dayInputs){
				if(input.getText().toString().length() > 0){
					 try{
					 // Float remainder by 0.25: 1.75 gives 0 and passes, while 1.1 leaves a
					 // remainder and fails. Text that is not a number also fails.
					 if((Float.valueOf(input.getText().toString()))%0.25 !=0){
						return false;
					}	
					 }catch(NumberFormatException e){
						return false;
					 }
				}
			}
			return true;
		}
		
		public View getRowView() {
			return rowView;
		}
		
		
	}
	
	/**
	 * A plain holder for one day: the date as a yyyyMMdd string and the hours as a float.
	 */
	public class HolidayHoursEntry {
		String date;
		float hours;
		public String getDate() {
			return date;
		}
		public void setDate(String date) {
			this.date = date;
		}
		public float getHours() {
			return hours;
		}
		public void setHours(float hours) {
			this.hours = hours;
		}
		
	}
}
