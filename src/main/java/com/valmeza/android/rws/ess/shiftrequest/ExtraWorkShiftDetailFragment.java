/*
 * Shows the details of one extra-work shift request and lets the user withdraw it, edit its notes,
 * or submit the notes. onCreateView binds every view field, shows or hides the buttons and the
 * notes row from ESSMainMyShiftRequest.isPastDateShift and the XTRASHIFT_COMMENTS flag, then calls
 * populateDetails. populateDetails reads static state on ESSMainMyShiftRequest and AppState rather
 * than fragment arguments, so that state must be set before the view is created. It also writes
 * startTime, endTime and duration back onto ESSMainMyShiftRequest. Clicks go through onClick to
 * the withdraw dialog, the notes update task or the notes editor, whose result comes back through
 * onActivityResult under request code 1.
 */
package com.valmeza.android.rws.ess.shiftrequest;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.core.BaseFragment;
import com.valmeza.android.rws.ess.helpers.ConfigParser;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.helpers.TimeUtils;
import com.valmeza.android.rws.ess.model.PagedQuery;
import com.valmeza.android.rws.ess.util.AppState;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * Implements View.OnClickListener so that one onClick method serves the withdraw button, the
 * update button and the notes text.
 */
public class ExtraWorkShiftDetailFragment extends BaseFragment implements View.OnClickListener{
	
	private final static String logTag = "$"+ExtraWorkShiftDetailFragment.class.getSimpleName()+"$";
	
	private TextView shiftDateTimeText;
	private TextView deptText;
	private TextView roleText;
	private TextView requestedByText;
	private TextView requestedOnText;
	private TextView shiftNotesText;
	private TextView  shiftLengthText;
	private TextView  specialEventsText;
	private TextView  storeHoursText;
	/**
	 * Shows either the store-hours or the pharmacy-hours label string, depending on which entry
	 * populateDetails uses for the hours text.
	 */
	private TextView  storeHoursLabelText;
	private TextView  blackoutText;
	private LinearLayout storeHoursLayout; 
	private LinearLayout specialEventsLayout;
	private LinearLayout blackoutLayout;
	private LinearLayout timeOffLayout;
	private LinearLayout releasedToLayout;
	private TextView  timeOffText;
	private TextView  releasedToText;
	/**
	 * Changed only when a transferred-to store is shown; in the released-stores case it keeps the
	 * text from the layout.
	 */
	private TextView  releasedToLabelText;
	
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with attachToRoot false because the fragment returns the view itself.
		View view = inflater.inflate(R.layout.ess_fragment_my_extra_work_shift_details, container, false);
		try {
			// When the fragment is not attached, the bare inflated view is returned and every view
			// field stays null.
			if(this.isAdded() && getActivity() != null){
				
				shiftDateTimeText = (TextView) view.findViewById(R.id.tv_shift_date_time);
				deptText = (TextView) view.findViewById(R.id.tv_dept);
				roleText = (TextView) view.findViewById(R.id.tv_role);
				requestedByText = (TextView) view.findViewById(R.id.tv_requested_by);
				requestedOnText = (TextView) view.findViewById(R.id.tv_requested_on);
				shiftNotesText = (TextView) view.findViewById(R.id.tv_shift_notes);
				shiftLengthText = (TextView) view.findViewById(R.id.tv_shift_length);
				final Button btnWithDraw = (Button) view.findViewById(R.id.BTN_withdraw);
				final Button btnUpdateNotes = (Button) view.findViewById(R.id.BTN_update);
				
				storeHoursLayout = (LinearLayout) view.findViewById(R.id.ll_store_hours);
				specialEventsLayout = (LinearLayout) view.findViewById(R.id.ll_special_events);
				blackoutLayout = (LinearLayout) view.findViewById(R.id.ll_blackout);
				specialEventsText = (TextView) view.findViewById(R.id.tv_special_events);
				storeHoursText = (TextView) view.findViewById(R.id.tv_store_hours);
				storeHoursLabelText = (TextView) view.findViewById(R.id.tv_store_hours_text);
				blackoutText = (TextView) view.findViewById(R.id.tv_blackout);
				timeOffLayout = (LinearLayout) view.findViewById(R.id.ll_time_off);
				timeOffText = (TextView) view.findViewById(R.id.tv_time_off);
				releasedToLayout = (LinearLayout) view.findViewById(R.id.ll_released_to);
				releasedToText = (TextView) view.findViewById(R.id.tv_released_to);
				releasedToLabelText = (TextView) view.findViewById(R.id.tv_released_to_label);
				final LinearLayout shiftNotesLayout = (LinearLayout) view.findViewById(R.id.ll_shift_notes);
				
				btnWithDraw.setOnClickListener(this);
				btnUpdateNotes.setOnClickListener(this);
				btnUpdateNotes.setOnClickListener(this);
				shiftNotesText.setOnClickListener(this);
				
				// For a past shift both buttons are hidden, whatever the comments flag says.
				if(ESSMainMyShiftRequest.isPastDateShift){
					btnWithDraw.setVisibility(View.GONE);
					btnUpdateNotes.setVisibility(View.GONE);
					
				}else{
					btnWithDraw.setVisibility(View.VISIBLE);
					// For a current or future shift the update button depends on the
					// XTRASHIFT_COMMENTS READ flag, while withdraw is always shown.
					if(ConfigParser.isFlagEnabledIfSupported("XTRASHIFT_COMMENTS","READ"))
					 {
						btnUpdateNotes.setVisibility(View.VISIBLE);
					}else{
						btnUpdateNotes.setVisibility(View.GONE);
					}
				}
				
				// The notes row follows the flag alone and does not depend on isPastDateShift.
				if(ConfigParser.isFlagEnabledIfSupported("XTRASHIFT_COMMENTS","READ")) 
				{
					shiftNotesLayout.setVisibility(View.VISIBLE);
				}else{
					shiftNotesLayout.setVisibility(View.GONE);
				}
				
				// Called only after every view field is bound, because populateDetails writes to
				// all of them.
				populateDetails();
			}
			

		} catch (Exception e) {
			// The inflated view is still returned, with whatever fields were bound before the
			// exception.
			EssLog.warnException(logTag,e);
		}

		return view;
	}


	/**
	 * Fills the views from the cached associate JSON and the static request state, in this order:
	 * role and department, the day markers (special day, hours, blackout), time off, released or
	 * transferred stores, and then the shift itself. Any exception stops the method at that point
	 * and is only logged, so later fields keep their layout text.
	 */
	private void populateDetails(){
        try {
        	if(this.isAdded() && getActivity() != null){
        		
            // Role and department both come from the associate's primaryStaffGroupId. A missing
            // key throws here and skips everything below.
            JSONObject tempObject = AppState.jsonCache.getJSONObject("associateBasicDetailsBO");
            String primaryStaffGroupId = tempObject.getString("primaryStaffGroupId");
            roleText.setText(ConfigParser.getStaffGroupName(primaryStaffGroupId));
            deptText.setText(ConfigParser.getDeptNameForStaffGroup(primaryStaffGroupId));
            
            
            boolean isSplDayFound = false;
            boolean isStoreHrsFound = false;
    		boolean isBlackoutFound = false;
    		
        	// The map is keyed by the request date as a string, so the lookup uses String.valueOf
        	// on the same numeric date.
        	if(ESSMainMyShiftRequest.shiftsByDate!=null 	&&
        			ESSMainMyShiftRequest.shiftsByDate.containsKey(String.valueOf(ESSMainMyShiftRequest.date))){
        		
        		ArrayList<PagedQuery> shiftsOnDate = ESSMainMyShiftRequest.shiftsByDate.get(String.valueOf(ESSMainMyShiftRequest.date));
        		
        		// The first entry tagged "A" sets the special-event text and ends the loop. An
        		// enabled, unlocked entry with another tag also sets the text but does not stop
        		// the loop, so a later match overwrites it.
        		for (int i0 = 0; i0 < shiftsOnDate.size(); i0++) {
    				PagedQuery tempPagedQuery = shiftsOnDate.get(i0);
    				
    				
    				// A blank label falls back to the ess_special_day string.
    				if(tempPagedQuery.getTag().equals("A")){ // For Special Day
    					isSplDayFound = true;
    					if(!ViewUtils.isBlank(tempPagedQuery.getLabel())) {
    						specialEventsText.setText(tempPagedQuery.getLabel());
    						}else{
    						specialEventsText.setText(getString(R.string.ess_special_day));
    					}
    					specialEventsLayout.setVisibility(View.VISIBLE);
    					break;
    					
    					} else if(tempPagedQuery.isEnabled() && !tempPagedQuery.isLocked()){
    						isSplDayFound = true;
    						if(!ViewUtils.isBlank(tempPagedQuery.getLabel())) {
    							specialEventsText.setText(tempPagedQuery.getLabel());
    							}else{
    							specialEventsText.setText(getString(R.string.ess_special_day));
    						}
    						specialEventsLayout.setVisibility(View.VISIBLE);
    						}
    			}
        		
        		if(!isSplDayFound){
    				specialEventsLayout.setVisibility(View.GONE);
    			}
        		
        		// sh holds the entry whose description is "ST01", shown with the store-hours
        		// label; ph holds any other "E" entry, shown with the pharmacy-hours label. For
        		// each of them the last matching entry wins.
        		PagedQuery sh = null;
				PagedQuery ph = null;
    		
    			for (int i0 = 0; i0 < shiftsOnDate.size(); i0++) {
    				PagedQuery tempPagedQuery = shiftsOnDate.get(i0);
    
    				if(tempPagedQuery.getTag().equals("E")){ // For StoreDay
    					if("ST01".equals(tempPagedQuery.getDescription())){
    						isStoreHrsFound = true;
    						sh = tempPagedQuery;
    					}else{
    						isStoreHrsFound = true;
    						ph = tempPagedQuery;
    					}
    				}
    			}
    			if(isStoreHrsFound){

    				if(sh==null && ph==null){
    					storeHoursLayout.setVisibility(View.GONE);
    				}else{
    					storeHoursLayout.setVisibility(View.VISIBLE);
    					if(sh != null){//sh exists, ph is the fallback
    						// Count is the start minute and count plus offset the end minute. A
    						// start of 0 with an end of 1440 shows the all-day text, and a
    						// non-zero start with an end other than 1440 shows a range. Mixed
    						// cases fall through to ph.
    						if(sh.getCount() == 0 && (sh.getCount()+sh.getOffset() == 1440)) {      //store hours
    							storeHoursText.setText(getString(R.string.ess_all_day));
    							storeHoursLabelText.setText(getString(R.string.ess_store_hours));
    						} else if(sh.getCount() != 0 && (sh.getCount()+sh.getOffset() != 1440)){//store hours
    							int endMinutes = sh.getCount() + sh.getOffset();
    							// Wraps an end past midnight, e.g. count 1320 plus offset 180
    							// gives 1500, shown as 1320 to 60.
    							if(endMinutes > 1440){endMinutes = endMinutes - 1440;}
    							storeHoursText.setText(TimeUtils.formatTimeRange(sh.getCount(),endMinutes, getActivity()));
    							storeHoursLabelText.setText(getString(R.string.ess_store_hours));
    						} else if(ph !=null){
    							if(ph.getCount() == 0 && (ph.getCount()+ph.getOffset() == 1440)) {
    								storeHoursText.setText(getString(R.string.ess_all_day));
    								storeHoursLabelText.setText(getString(R.string.ess_pharmacy_hours));
    							} else if(ph.getCount() != 0 && (ph.getCount()+ph.getOffset() != 1440)){
    								int endMinutes = ph.getCount() + ph.getOffset();
    								if(endMinutes > 1440){endMinutes = endMinutes - 1440;}

    								storeHoursText.setText(TimeUtils.formatTimeRange(ph.getCount(),endMinutes, getActivity()));
    								storeHoursLabelText.setText(getString(R.string.ess_pharmacy_hours));
    							} else{
    								storeHoursLayout.setVisibility(View.GONE);
    							}
    						}
    					}else if(ph != null){// ph only exist
    						if(ph.getCount() == 0 && (ph.getCount()+ph.getOffset() == 1440)) {
    							storeHoursText.setText(getString(R.string.ess_all_day));
    							storeHoursLabelText.setText(getString(R.string.ess_pharmacy_hours));
    						} else if(ph.getCount() != 0 && (ph.getCount()+ph.getOffset() != 1440)){
    							int endMinutes = ph.getCount() + ph.getOffset();
    							if(endMinutes > 1440){endMinutes = endMinutes - 1440;}

    							storeHoursText.setText(TimeUtils.formatTimeRange(ph.getCount(),endMinutes, getActivity()));
    							storeHoursLabelText.setText(getString(R.string.ess_pharmacy_hours));
    						}
    					}
    				}
    			} else{
    				storeHoursLayout.setVisibility(View.GONE);
    			}

    			// Stops at the first entry tagged "B", or at the first enabled and locked entry,
    			// whichever comes first. A blank label falls back to the ess_holiday string.
    			for (int i0 = 0; i0 < shiftsOnDate.size(); i0++) {
    				PagedQuery tempPagedQuery = shiftsOnDate.get(i0);
    
    
    				if(tempPagedQuery.getTag().equals("B")){ // For Blackout
    					isBlackoutFound = true;
    					blackoutLayout.setVisibility(View.VISIBLE);
    					if(!ViewUtils.isBlank(tempPagedQuery.getLabel())) {
    						blackoutText.setText(tempPagedQuery.getLabel());
    					}else{
    						blackoutText.setText(getString(R.string.ess_holiday));
    					}
    					break;
    				} else if(tempPagedQuery.isEnabled() && tempPagedQuery.isLocked()){
    					isBlackoutFound = true;
    					blackoutLayout.setVisibility(View.VISIBLE);
    					if(!ViewUtils.isBlank(tempPagedQuery.getLabel())) {
    						blackoutText.setText(tempPagedQuery.getLabel());
    					}else{
    						blackoutText.setText(getString(R.string.ess_holiday));
    					}
    					break;
    				}
    			}
        		
        		if(!isBlackoutFound){
    				blackoutLayout.setVisibility(View.GONE);
    			}
        		
        	
        		
    		}else{
    			// No entries for the date, so none of the three day-marker sections apply.
    			specialEventsLayout.setVisibility(View.GONE);
	    		storeHoursLayout.setVisibility(View.GONE);
	    		blackoutLayout.setVisibility(View.GONE);
    		}
       		// Always hidden, overriding the visibility set above
       		specialEventsLayout.setVisibility(View.GONE);
    		storeHoursLayout.setVisibility(View.GONE);
    		blackoutLayout.setVisibility(View.GONE);
    		
        	
        	// A blank time-off string hides the row.
        	if(!ViewUtils.isBlank(ESSMainMyShiftRequest.timeOff)) {
        		timeOffText.setText(ESSMainMyShiftRequest.timeOff);
        		timeOffLayout.setVisibility(View.VISIBLE);
        	} else {
        		timeOffLayout.setVisibility(View.GONE);
        	}
        	
        	// A non-empty released-stores map takes precedence over transferredToStore; the
        	// transfer branch is reached only when the map is null or empty.
        	if(AppState.releasedToStores != null && AppState.releasedToStores.size() > 0){
        		String Tstore = "";
        		// Joins the released store keys in map iteration order, e.g. keys "12" and "34" give
        		// "12, 34". The label keeps its layout default here and is set only in the
        		// transferred-store branch.
        		for (Map.Entry entry : AppState.releasedToStores.entrySet()) {
				    if(ViewUtils.isBlank(Tstore)){
				    	Tstore = (String) entry.getKey();
				    }else{
				    	Tstore = Tstore + ", " + (String) entry.getKey();	
				    }
					
				}
        		
        		// If every key is blank, the joined string stays blank and the row is hidden.
        		if(!ViewUtils.isBlank(Tstore)) {
	        		releasedToLayout.setVisibility(View.VISIBLE);
	        		releasedToText.setText(Tstore);
	        	} else {
	        		releasedToLayout.setVisibility(View.GONE);
	        	}
        	}else if(!ViewUtils.isBlank(AppState.transferredToStore)) {
	    		releasedToLayout.setVisibility(View.VISIBLE);
	    		releasedToText.setText(AppState.transferredToStore);
	    		releasedToLabelText.setText(getString(R.string.ess_transfered_to_store));
	    	} else {
	    		releasedToLayout.setVisibility(View.GONE);
	    	}
        	
            // Without a request object, the shift date, length, requester and notes keep their
            // layout text.
            if(ESSMainMyShiftRequest.extraWorkRequests != null){
            	// Copies the times onto shared static fields, which other code reading
            	// ESSMainMyShiftRequest will then see.
            	ESSMainMyShiftRequest.startTime=ESSMainMyShiftRequest.extraWorkRequests.getStartTime();
            	ESSMainMyShiftRequest.endTime=ESSMainMyShiftRequest.extraWorkRequests.getEndTime();
            	ESSMainMyShiftRequest.duration = ESSMainMyShiftRequest.extraWorkRequests.getDuration();
            	
            	 SimpleDateFormat dateFormat = new SimpleDateFormat(AppState.dateFormatWeekdayMonthDay,Locale.getDefault());
            	 SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd",Locale.getDefault());
            	 // The numeric date is turned into its digit string and parsed as yyyyMMdd, then
            	 // reformatted with the app's weekday-month-day pattern.
            	 Date newDate = sdf.parse(ESSMainMyShiftRequest.date+"");
            	 String dateString = dateFormat.format(newDate);
            	 String startTimeFormatted = TimeUtils.formatMinutes(Integer.valueOf(ESSMainMyShiftRequest.startTime).longValue(), getActivity());
            	 String endTimeFormatted ;
            	 // An end time past 1440 minutes is shown on the next day's clock, e.g. 1500 is
            	 // formatted as 60.
            	 if(ESSMainMyShiftRequest.endTime > 1440 ){
            		 endTimeFormatted = TimeUtils.formatMinutes(Integer.valueOf(ESSMainMyShiftRequest.endTime - 1440).longValue(), getActivity());
            	 }else{
            		 endTimeFormatted = TimeUtils.formatMinutes(Integer.valueOf(ESSMainMyShiftRequest.endTime).longValue(), getActivity());
            	 }
            	
            	 
            	 // Builds "<date> <between> <start> <and> <end>" from localized strings.
            	 String displayStr =  dateString + " "+ getString(R.string.ess_between)+ " "+startTimeFormatted+ " "+getString(R.string.ess_and)+" "+endTimeFormatted;
                shiftDateTimeText.setText(displayStr);
                shiftLengthText.setText(TimeUtils.formatHoursMinutes(Integer.valueOf(ESSMainMyShiftRequest.duration).longValue()));
                if(!ViewUtils.isBlank(ESSMainMyShiftRequest.extraWorkRequests.getRequesterName())) {
                	requestedByText.setText(ESSMainMyShiftRequest.extraWorkRequests.getRequesterName());
                }
                
                // requestedOn is treated as epoch milliseconds; null or 0 clears the text instead
                // of showing a date.
                if(ESSMainMyShiftRequest.extraWorkRequests.getRequestedOn()!= null && ESSMainMyShiftRequest.extraWorkRequests.getRequestedOn() != 0){
                	Date dateTaken = new Date();
            		dateTaken.setTime(ESSMainMyShiftRequest.extraWorkRequests.getRequestedOn());

            		String dateTakenStr = new SimpleDateFormat(AppState.dateFormatWeekdayMonthDay,Locale.getDefault()).format(dateTaken);
            		String timeTakenStr;
            		// The app property named by the USE_24HR_FMT string selects HH:mm when it
            		// equals "Y"; any other value, including a missing one, uses the 12-hour
            		// format.
            		if("Y".equals(AppState.properties.getProperty(this.getString(R.string.USE_24HR_FMT)))){
            			final SimpleDateFormat sdf24Hr = new SimpleDateFormat("HH:mm",Locale.getDefault());
            			timeTakenStr = sdf24Hr.format(dateTaken);
            		}else{
            			final SimpleDateFormat sdf12Hr2 = new SimpleDateFormat("hh:mm a",Locale.getDefault());
            			final DateFormatSymbols symbols = new DateFormatSymbols(Locale.getDefault());
            			// Replaces the locale's AM/PM markers with lowercase am and pm.
            			symbols.setAmPmStrings(new String[] { "am", "pm" });
            			sdf12Hr2.setDateFormatSymbols(symbols);
            			timeTakenStr = sdf12Hr2.format(dateTaken);
            		}
        			requestedOnText.setText(dateTakenStr+" "+getString(R.string.ess_at)+" "+timeTakenStr);
                }else{
                	requestedOnText.setText("");
                }
                if(!ViewUtils.isBlank(ESSMainMyShiftRequest.extraWorkRequests.getNotes())) {
                	// The regex \n matches real newline characters and rewrites them with the
                	// platform line separator.
                	String mFinalString = ESSMainMyShiftRequest.extraWorkRequests.getNotes().replaceAll("\\n", System.getProperty("line.separator"));
                	// The regex \\n matches the two-character text backslash-n, turning escaped
                	// newlines from the data into real line breaks.
                	mFinalString = mFinalString.replaceAll("\\\\n", System.getProperty("line.separator"));
                	shiftNotesText.setText(mFinalString);
                }
            }
        	}
        } catch (Exception e) {
        	EssLog.infoException(logTag, e);
        }
    }
	
	@Override
	public void onClick(View v) {
		try {
		// Routes by view id; ids other than these three are ignored.
		if(v.getId() == R.id.BTN_withdraw) {
			confirmWithdraw();
		} else if(v.getId() == R.id.BTN_update) {
			submitNotesUpdate();
		}else if(v.getId() == R.id.tv_shift_notes) {
			openNotesEditor();
		}
		} catch (Exception e) { 
			EssLog.infoException(logTag, e);
		}
	}
	
	private void submitNotesUpdate(){
		try {
			// Sends the notes text currently on screen, so edits returned from the notes editor
			// are what get submitted.
			new UpdateNotesTask(getActivity(),ESSMainMyShiftRequest.requestNo,String.valueOf(0),shiftNotesText.getText().toString()).execute();
		} catch (Exception e) {
			EssLog.warnException(logTag, e);
		}
	}
	
	private void openNotesEditor() {
		try {
		if(this.isAdded() && getActivity() != null){
			// Passes the current notes and the request type to the editor activity.
			final Intent intent = new Intent(getActivity(), ESSAddMyNotes.class);
			intent.putExtra("MY_NOTES", shiftNotesText.getText().toString());
			intent.putExtra("REQUEST_TYPE", ESSMainMyShiftRequest.requestType);
			// Request code 1 is the value onActivityResult checks before it reads the returned
			// notes.
			startActivityForResult(intent, 1);
			getActivity().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		}
	} catch (Exception e) {
		EssLog.warnException(logTag, e);
	}
	}
	
	private void confirmWithdraw(){
		try {
		if(this.isAdded() && getActivity() != null){
			// The request is deleted only when the user confirms with the positive button; the
			// negative button just dismisses the dialog.
			final AlertDialog confirmDialog = new AlertDialog.Builder(getActivity()).create();
	        confirmDialog.setTitle(getString(R.string.ess_delete));
	        confirmDialog.setMessage(getString(R.string.ess_request_withdraw_msg));
	        confirmDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ess_yes), new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int id) {
	                dialog.dismiss();
	                // getActivity is read when the user taps, not when the dialog is built.
	                DeleteShiftRequestTask ds = new DeleteShiftRequestTask(getActivity(),ESSMainMyShiftRequest.requestNo,ESSMainMyShiftRequest.requestType);
					ds.execute();
	            }
	         });
	        confirmDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.ess_no), new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int id) {
	            	dialog.dismiss();
	            }
	         });
	        confirmDialog.show();
		}
	} catch (Exception e) {
		EssLog.warnException(logTag, e);
	}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	     super.onActivityResult(requestCode, resultCode, data);
	     // Handles only the notes editor's result; other request codes and non-OK results leave
	     // the notes unchanged.
	     if(requestCode == 1){
	    	 if(resultCode == Activity.RESULT_OK){
	    		 try {
	    		 // A null data intent throws here and ends in the catch, so the notes are not
	    		 // changed.
	    		 final Bundle bundle = data.getExtras();
	    		 final String notesString;
	    		 if(bundle != null && bundle.containsKey("MY_NOTES")){
	    			 notesString = bundle.getString("MY_NOTES");
	    		 }else{
	    			 // An OK result without the MY_NOTES extra clears the notes text.
	    			 notesString = "";
	    		 }
	    		 shiftNotesText.setText(notesString);
	    		 } catch (Exception e) {
	    				try {
							EssLog.warnException(logTag, e);
						} catch (Exception e1) {
							EssLog.infoException(logTag, e1);
						}
					}
	         }
	     }
	}
	
	
}
