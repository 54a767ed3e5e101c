/*
 * Displays one leave request taken from AppState.selectedRequest and lets the user cancel, delete
 * or edit it through the server. onCreate binds the views and then calls loadRequestData, which
 * turns the request into display strings in a FormRecord. populateViews writes those strings to
 * the screen and starts FetchAccrualDataTask, whose completion starts ApproverDetailsTask, so the
 * reason text, balance and person names appear after the screen does. Cancel and delete each pass
 * through a yes/no dialog, a background task and a result dialog that closes the screen on
 * success. AppState.selectedRequest is shared state read by the tasks and click handlers and
 * cleared in onDestroy.
 */
package com.valmeza.android.rws.ess.requests;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.valmeza.android.rws.ess.model.LeaveRequest;
import com.valmeza.android.rws.ess.model.LocationFix;
import com.valmeza.android.rws.ess.model2.FormRecord;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.util.AppState;
import com.valmeza.android.rws.ess.util.FieldFactorySelector;
import com.valmeza.android.rws.ess.util.RwsHttpClient;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one leave request held in AppState.selectedRequest, either a day off ("D") or a time off ("T").
 * Edit, delete and cancel appear by status, effective date and configuration flags. Loading runs
 * as a chain: views, then accrual and reason data, then approver names.
 */
public class ESSAccrualRequestDetailsActivity extends BaseActivity  implements OnClickListener {
	/**
	 * Tag passed to the EssLog calls in this class: the simple class name between two "$" signs.
	 */
	private static final String logTag = "$"+ESSAccrualRequestDetailsActivity.class.getSimpleName()+"$";
	private LinearLayout appByLayout, apprNotesLayout,dueDateLayout,balanceLayout;
	private TextView titleText,balanceText,effDurationText,appByTitleText,apprNotesTitleText,reqByText,appOnText,reqOnText,notesText,apprNotesText,dueDateText,balanceMsgText;
	private TextView startDateText,endDateText,startTimeText,fromText,toText,durationText,reasonText,statusText,statusHeaderText,appByText;
	private LinearLayout dayOffSelLayout, timeOffSelLayout,buttonsLayout,notesLayout;
	private Button editButton,deleteButton,cancelButton;
	private ImageView statusIcon;
	/**
	 * Display strings built from request by loadRequestData, stored in FormRecord slots whose
	 * names do not match their contents: phone holds the reason code, email the due date, website
	 * the createdBy value, fax the requested-on time, zipCode and region the approver id, notes
	 * the approved-on time, comment the remarks, street and city the start and end times, and
	 * state the duration. populateViews and handleAccrualResponse read the values back from these
	 * same slots.
	 */
	private FormRecord requestView;
	/**
	 * Same object as AppState.selectedRequest when the screen was created; populateViews and
	 * FetchAccrualDataTask read it, while ApproverDetailsTask, the cancel and delete tasks and the
	 * edit click read AppState.selectedRequest directly.
	 */
	private LeaveRequest request;
	private ESSApplication app;
	/**
	 * Starts empty and is replaced by the identity map of each accrual response, which may be
	 * null; it maps reason codes to Identity entries whose second value is the reason text shown.
	 */
	private IdentityMapResponse reasonCodeMap = new IdentityMapResponse();

	/**
	 * Stays false unless uicMap.empAvailableHrs.ENABLE_EMPLOYEE_AVAILABLE_HRS is read as true;
	 * while false, day-off requests hide the holiday-hours link.
	 */
	private boolean availableHrsEnabled = false;

	/**
	 * Binds every view before loading any data, because loadRequestData and populateViews write to
	 * these fields. If the binding itself fails, the outer catch logs the exception and the data
	 * load never runs.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById calls below can find any view.
		setContentView(R.layout.ess_accrual_request_details);
		ViewUtils.applyTheme(this);
		try {
			titleText = (TextView) findViewById(R.id.tv_add_req_title);
			appByLayout = (LinearLayout) findViewById(R.id.ll_app_by);
			apprNotesLayout = (LinearLayout) findViewById(R.id.ll_appr_notes);
			ImageButton homeButton = (ImageButton) findViewById(R.id.btn_home);
			statusIcon = (ImageView) findViewById(R.id.iv_status);
			statusHeaderText = (TextView)findViewById(R.id.tv_status_hdr);
			startTimeText = (TextView)findViewById(R.id.tv_time_start_dt);
			reasonText = (TextView)findViewById(R.id.tv_reason);
			dueDateText = (TextView)findViewById(R.id.tv_due_dt);
			startDateText = (TextView)findViewById(R.id.tv_start_dt);
			endDateText = (TextView)findViewById(R.id.tv_end);
			effDurationText = (TextView)findViewById(R.id.tv_eff_duration);
			fromText = (TextView)findViewById(R.id.tv_from);
			toText = (TextView)findViewById(R.id.tv_to);
			durationText = (TextView)findViewById(R.id.tv_duration);
			appByTitleText = (TextView)findViewById(R.id.tv_app_by_title);
			apprNotesTitleText = (TextView)findViewById(R.id.tv_appr_notes_title);
			appByText = (TextView)findViewById(R.id.tv_app_by);
			reqByText = (TextView)findViewById(R.id.tv_req_by);
			appOnText = (TextView)findViewById(R.id.tv_app_on);
			reqOnText = (TextView)findViewById(R.id.tv_req_on);
			notesText = (TextView)findViewById(R.id.tv_notes);
			apprNotesText = (TextView)findViewById(R.id.tv_appr_notes);
			editButton = (Button) findViewById(R.id.btn_edit);
			deleteButton = (Button) findViewById(R.id.btn_delete);
			cancelButton = (Button) findViewById(R.id.btn_cancel);
			notesLayout = (LinearLayout)findViewById(R.id.ll_notes);
			dueDateLayout = (LinearLayout)findViewById(R.id.main_rl_due_dt);
			balanceText = (TextView)findViewById(R.id.tv_balance);
			balanceMsgText = (TextView)findViewById(R.id.tv_balance_msg);
			balanceLayout = (LinearLayout)findViewById(R.id.ll_balance);
			statusText = (TextView)findViewById(R.id.tv_status);
			dayOffSelLayout = (LinearLayout) findViewById(R.id.ll_day_off_sel);
			timeOffSelLayout = (LinearLayout) findViewById(R.id.ll_time_off_sel);
			buttonsLayout = (LinearLayout)findViewById(R.id.buttons);
			// The application object supplies the progress dialog that each background task shows
			// and hides.
			app = (ESSApplication)getApplicationContext();

			// A missing key at any level throws JSONException, which is logged and leaves
			// availableHrsEnabled false without stopping the rest of onCreate.
			try {
				JSONObject uicMapJson = AppState.jsonCache.getJSONObject("uicMap");
				JSONObject empAvailableHrsJson = uicMapJson.getJSONObject("empAvailableHrs");
				availableHrsEnabled = empAvailableHrsJson.getBoolean("ENABLE_EMPLOYEE_AVAILABLE_HRS");
			} catch (JSONException e) {
				EssLog.warnException(logTag, e);
			}

			// One onClick handles home, edit, delete and cancel, telling them apart by view id.
			homeButton.setOnClickListener(this);
			editButton.setOnClickListener(this);
			deleteButton.setOnClickListener(this);
			cancelButton.setOnClickListener(this);
			// Opens the holiday-hours list read-only for the displayed date range. Each selected-request
			// item is sent as leaveDateSkey taken from its note and hours taken from its status.
			// With no items, "[]" is sent.
			findViewById(R.id.holidayHoursTV).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// The dates passed are the slashed display texts written by populateViews, not
					// the yyyyMMdd keys, and isEditEnabled is false.
					Intent intent = new Intent(ESSAccrualRequestDetailsActivity.this, ESSSelectHolidayHoursActivity.class);
					intent.putExtra("startDate", startDateText.getText().toString());
					intent.putExtra("endDate", endDateText.getText().toString());
					intent.putExtra("isEditEnabled", false);

					JSONArray holidayHoursJson = new JSONArray();

                    if(AppState.selectedRequest.getItems() != null) {
                        for (DateRangeInfo info : AppState.selectedRequest.getItems()) {
                            try {
                                JSONObject holidayHourInfo = new JSONObject();
                                holidayHourInfo.put("leaveDateSkey", info.getLeaveDateSkey());
                                holidayHourInfo.put("hours", info.getHours());

                                holidayHoursJson.put(holidayHourInfo);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // The list is serialized to a JSON array string so it can travel as a String
                    // extra.
                    String holidayHoursStr = holidayHoursJson.toString();

                    if (holidayHoursStr != null)
                        intent.putExtra("employeeAvailableHoursDetail", holidayHoursStr);

                    // onActivityResult acts on request code 0 alone, so the result from this code
                    // is not used.
                    startActivityForResult(intent, 1234);
                }
            });
            try{
                // request and AppState.selectedRequest are the same object. It must be set before
                // loadRequestData, which builds requestView from it. If it is null, requestView
                // stays null and populateViews fails inside its own catch, leaving the layout
                // defaults.
                request = AppState.selectedRequest;
				// loadRequestData must run before populateViews, which dereferences requestView in
				// its first lines.
				loadRequestData();

                // populate the view with data and show the view.
                populateViews();
            }catch(Exception e){
                EssLog.warnException(logTag, e);
            }
        } catch (Exception ex) {
			EssLog.infoException(logTag, ex);
		}
		// Logged whether or not the load above succeeded.
		String data = getString(R.string.ess_details_data_displayed);
		EssLog.debug(logTag,data);
	}

	/**
	 * set the values in the appropriate views.
	 */
	private void populateViews() {
		// Everything here runs inside one try. An exception at any step leaves the later views at
		// their layout defaults and skips the accrual fetch at the end.
		try {
			SimpleDateFormat inputFormatter = new SimpleDateFormat("yyyyMMdd");
			SimpleDateFormat outputFormat = new SimpleDateFormat(AppState.dateFormatSlashed);
			// The record id holds a theme attribute chosen in loadRequestData, and resolving it
			// through the theme yields the status drawable. The TypedArray is recycled once the
			// drawable has been read.
			int[] attrs = new int[] { requestView.getRecordId() };
			TypedArray ta = getTheme().obtainStyledAttributes(attrs);
			statusIcon.setBackground(ta.getDrawable(0));
			ta.recycle();
			// The status name is the codeset description looked up in loadRequestData; both the
			// header and the status row show it.
			statusHeaderText.setText(requestView.getName());
			statusText.setText(requestView.getName());
			// The numeric date keys become eight-digit yyyyMMdd strings, which inputFormatter
			// parses and outputFormat rewrites in AppState.dateFormatSlashed.
			String startDate = request.getEffDateSkey()+"";
			String toDate = request.getEndDateSkey()+"";
			// Request type "D" is a day off and "T" a time off. The status code checked further
			// down also uses "D", where it means denied, so the two checks are separate.
			if("D".equals(request.getRequestType())){
				if(!availableHrsEnabled)
					findViewById(R.id.holidayHoursTV).setVisibility(View.GONE);
				dayOffSelLayout.setVisibility(View.VISIBLE);
				timeOffSelLayout.setVisibility(View.GONE);
				// A configured label for the "DO" type becomes the title, with a space and the
				// ess_details string appended unless the label already contains that string; a
				// blank label falls back to the fixed day-off title.
				String title = ConfigParser.getRequestType("DO");
				if (!ViewUtils.isBlank(title)){
					if(title.contains(getString(R.string.ess_details))){
						titleText.setText(title);
					}else{
						title += " "+getString(R.string.ess_details);
						titleText.setText(title);
					}
				}else{
					titleText.setText(getString(R.string.ess_day_off_details));
				}
				Date formatedDate;
				// Both dates are parsed before either text is set, so a failure on the end date
				// leaves both date texts unchanged. buildAccrualQuery later parses these same
				// texts.
				try {
					formatedDate = inputFormatter.parse(startDate);
					Date toDateFormated = inputFormatter.parse(toDate);
					String newStartDate = outputFormat.format(formatedDate);
					String newToDate = outputFormat.format(toDateFormated);
					startDateText.setText(newStartDate);
					endDateText.setText(newToDate);
				} catch (ParseException e) {
					EssLog.infoException(logTag, e);
				}
			}
			else if("T".equals(request.getRequestType())){
				// Time-off requests hide the holiday-hours link whatever availableHrsEnabled
				// holds.
				findViewById(R.id.holidayHoursTV).setVisibility(View.GONE);
				dayOffSelLayout.setVisibility(View.GONE);
				timeOffSelLayout.setVisibility(View.VISIBLE);
				Date formatedDate;
				try {
					// The formatted start date goes to startTimeText, which buildAccrualQuery
					// parses back for the time-off query.
					formatedDate = inputFormatter.parse(startDate);
					String newStartDate = outputFormat.format(formatedDate);
					startTimeText.setText(newStartDate);
				} catch (ParseException e) {
					EssLog.infoException(logTag, e);
				}
				// The title follows the same rule as the day-off branch, using the "TO" label and
				// the fixed time-off title as fallback.
				String title = ConfigParser.getRequestType("TO");
				if (!ViewUtils.isBlank(title)){
					if(title.contains(getString(R.string.ess_details))){
						titleText.setText(title);
					}else{
						title += " "+getString(R.string.ess_details);
						titleText.setText(title);
					}
				}else{
					titleText.setText(getString(R.string.ess_time_off_details));
				}

				// Integer.parseInt throws on a non-numeric start or end time, which ends
				// populateViews at the outer catch before the status handling and the accrual
				// fetch.
				int fromMinutes = Integer.parseInt(request.getStartTime());
				Calendar fromCal = Calendar.getInstance();
				fromCal.set(Calendar.HOUR, 0);
				fromCal.set(Calendar.MINUTE, fromMinutes);
				int toMinutes = Integer.parseInt(request.getEndTime());
				Calendar toCal = Calendar.getInstance();
				toCal.set(Calendar.HOUR, 0);
				toCal.set(Calendar.MINUTE, toMinutes);
				fromText.setText(requestView.getCity());
				toText.setText(requestView.getState());
				durationText.setText(requestView.getDuration());
			}
			// Today as a yyyyMMdd integer orders the same way as the calendar because every field
			// has a fixed width and the year comes first, so it can be compared directly with the
			// date keys; Locale.US keeps the digits ASCII for parseInt.
			SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd", Locale.US);
			int todayDate = Integer.parseInt(f.format(new Date()));
			// Approved: the approver rows are shown, edit is removed, and delete is hidden while
			// keeping its space in the layout.
			if("A".equals(request.getStatusCode())){
				appByLayout.setVisibility(View.VISIBLE);
				appByTitleText.setVisibility(View.VISIBLE);
				appByText.setVisibility(View.VISIBLE);
				appOnText.setVisibility(View.VISIBLE);
				editButton.setVisibility(View.GONE);
				deleteButton.setVisibility(View.INVISIBLE);
				// Cancelling an approved request depends on the EDIT flag for its type, and the
				// button shows only while today is strictly before the effective date; on the
				// effective date itself or later it is hidden.
				if(("D".equals(request.getRequestType())
						&& ConfigParser.hasYesFlag("ESSDAYSOFF", "EDIT") ) ||
						("T".equals(request.getRequestType())
								&& ConfigParser.hasYesFlag("ESSTMOFF", "EDIT") )){
					if(todayDate >= request.getEffDateSkey()){
						cancelButton.setVisibility(View.INVISIBLE);
					}
					else{
						cancelButton.setVisibility(View.VISIBLE);
					}
				}else{
					cancelButton.setVisibility(View.INVISIBLE);
				}
				// The approver id shown here is replaced by a display name when
				// ApproverDetailsTask finishes.
				appByText.setText(requestView.getZipCode());
				appOnText.setText(requestView.getFax());
				if(("D".equals(request.getRequestType())
						&& ConfigParser.hasYesFlag("DOFF_COMMENTS", "READ")) ||
						("T".equals(request.getRequestType())
								&& ConfigParser.hasYesFlag("TOFF_COMMENTS", "READ"))){
					apprNotesLayout.setVisibility(View.VISIBLE);
					String appComment = requestView.getComment();
					if (!ViewUtils.isBlank(appComment)){
						// The first replacement collapses a doubled escaped sequence (backslash,
						// n, backslash, n) into one, the second turns each remaining backslash-n
						// pair into the platform line separator, and the third does the same for
						// real newline characters.
						appComment = appComment.replaceAll("\\\\n\\\\n", "\\\\n");
						appComment = appComment.replaceAll("\\\\n", System.getProperty("line.separator"));
						appComment=appComment.replaceAll("\\n", System.getProperty("line.separator"));
						apprNotesText.setText(appComment);
					}
				}else{
					apprNotesLayout.setVisibility(View.GONE);
				}
			}
			else if("C".equals(request.getStatusCode()) || "D".equals(request.getStatusCode())
					|| "E".equals(request.getStatusCode())){
				appByLayout.setVisibility(View.VISIBLE);
				appByTitleText.setVisibility(View.VISIBLE);
				String title = "";
				switch(request.getStatusCode()){
					case "C":
						title = getString(R.string.ess_canceled);
						break;
					case "D":
						title = getString(R.string.ess_denied);
						break;
					case "E":
						title = getString(R.string.ess_expired);
						break;
				}
				appByTitleText.setText(title +" "+getString(R.string.ess_by));
				appByText.setVisibility(View.VISIBLE);
				appOnText.setVisibility(View.VISIBLE);
				editButton.setVisibility(View.GONE);
				deleteButton.setVisibility(View.GONE);
				cancelButton.setVisibility(View.GONE);
				// appByText is not set in this branch; it receives the requester-approver lookup
				// result from ApproverDetailsTask.
				appOnText.setText(requestView.getFax());
				if(("D".equals(request.getRequestType())
						&& ConfigParser.hasYesFlag("DOFF_COMMENTS", "READ")) ||
						("T".equals(request.getRequestType())
								&& ConfigParser.hasYesFlag("TOFF_COMMENTS", "READ"))){
					apprNotesLayout.setVisibility(View.VISIBLE);
					// Only this branch swaps the notes title to the decision-notes string; the
					// approved branch keeps the title from the layout.
					apprNotesTitleText.setText(getString(R.string.ess_dec_notes));
					String compTxt = requestView.getComment();
					if (!ViewUtils.isBlank(compTxt)){
						compTxt = compTxt.replaceAll("\\\\n\\\\n", "\\\\n");
						compTxt = compTxt.replaceAll("\\\\n", System.getProperty("line.separator"));
						compTxt=compTxt.replaceAll("\\n", System.getProperty("line.separator"));
						apprNotesText.setText(compTxt);
					}
				}else{
					apprNotesLayout.setVisibility(View.GONE);
				}
			}
			else{
				// Any other status, such as "R" for pending: the approver rows and cancel are
				// removed, and edit and delete follow the type's EDIT and DELETE flags.
				appByLayout.setVisibility(View.GONE);
				appByTitleText.setVisibility(View.GONE);
				appByText.setVisibility(View.GONE);
				appOnText.setVisibility(View.GONE);
				apprNotesLayout.setVisibility(View.GONE);
				cancelButton.setVisibility(View.GONE);

				if("T".equals(request.getRequestType())){
					if(ConfigParser.hasYesFlag("ESSTMOFF", "EDIT")  ){
						// Edit and delete stay visible through the effective date itself and
						// disappear only after it, because this test is todayDate > effDateSkey,
						// unlike the >= used for cancel on approved requests.
						if(todayDate > request.getEffDateSkey()){
							editButton.setVisibility(View.GONE);
						}else{
							editButton.setVisibility(View.VISIBLE);
						}
					}else{
						editButton.setVisibility(View.GONE);
					}
					if(ConfigParser.hasYesFlag("ESSTMOFF", "DELETE")  ){
						if(todayDate > request.getEffDateSkey()){
							deleteButton.setVisibility(View.GONE);
						}else{
							deleteButton.setVisibility(View.VISIBLE);
						}
					}else{
						deleteButton.setVisibility(View.GONE);
					}
				}else if("D".equals(request.getRequestType())){
					if(ConfigParser.hasYesFlag("ESSDAYSOFF", "EDIT")  ){
						if(todayDate > request.getEffDateSkey()){
							editButton.setVisibility(View.GONE);
						}else{
							editButton.setVisibility(View.VISIBLE);
						}
					}else{
						editButton.setVisibility(View.GONE);
					}
					if(ConfigParser.hasYesFlag("ESSDAYSOFF", "DELETE")  ){
						if(todayDate > request.getEffDateSkey()){
							deleteButton.setVisibility(View.GONE);
						}else{
							deleteButton.setVisibility(View.VISIBLE);
						}
					}else{
						deleteButton.setVisibility(View.GONE);
					}
				}
			}
			reqOnText.setText(requestView.getNotes());
			// The email slot holds the due date reformatted by loadRequestData; when that is
			// blank, the layout's text is kept.
			if(!ViewUtils.isBlank(requestView.getEmail()))
				dueDateText.setText(requestView.getEmail());
			// The requester's comment follows the same READ flags as the approver notes; its text
			// comes from the website slot, which holds the request's createdBy value.
			if(("D".equals(request.getRequestType())
					&& ConfigParser.hasYesFlag("DOFF_COMMENTS", "READ")) ||
					("T".equals(request.getRequestType())
							&& ConfigParser.hasYesFlag("TOFF_COMMENTS", "READ"))){
				notesLayout.setVisibility(View.VISIBLE);
				String reqComment = requestView.getWebsite();
				if (!ViewUtils.isBlank(reqComment)){
					reqComment = reqComment.replaceAll("\\\\n\\\\n", "\\\\n");
					reqComment = reqComment.replaceAll("\\\\n", System.getProperty("line.separator"));
					reqComment=reqComment.replaceAll("\\n", System.getProperty("line.separator"));
					notesText.setText(reqComment);
				}
			}else{
				notesLayout.setVisibility(View.GONE);
			}

			// The button bar is hidden when neither delete nor cancel is visible; the edit button
			// plays no part in this test.
			if((deleteButton.getVisibility() != View.VISIBLE && cancelButton.getVisibility() != View.VISIBLE))
				buttonsLayout.setVisibility(View.GONE);
			else buttonsLayout.setVisibility(View.VISIBLE);

			//make accrual data call
			new FetchAccrualDataTask().execute();
		} catch (Exception ex) {
			EssLog.infoException(logTag, ex);
		}		
	}

	/**
	 * set details shown in the screen based on the request selected.
	 */
	private void loadRequestData() {
		try{
			// When the activity is finishing or request is null, nothing is built and requestView
			// stays null.
			if(!isFinishing() && (request != null)){
				requestView = new FormRecord();
				// The status code picks a theme attribute for the icon: "A" approved, "D" and "E"
				// declined, "R" pending, "C" cancelled. Any other code leaves the record id at its
				// default.
				if("A".equals(request.getStatusCode()))
					requestView.setRecordId(com.valmeza.android.rws.ess.quickcheck.quickchek.R.attr.ess_approved_white);
				else if("D".equals(request.getStatusCode()) ||
						"E".equals(request.getStatusCode())) {
					requestView.setRecordId(com.valmeza.android.rws.ess.quickcheck.quickchek.R.attr.ess_declined_white);
				}else if("R".equals(request.getStatusCode())){
					requestView.setRecordId(com.valmeza.android.rws.ess.quickcheck.quickchek.R.attr.ess_pending_white);
				}else if("C".equals(request.getStatusCode()))
					requestView.setRecordId(com.valmeza.android.rws.ess.quickcheck.quickchek.R.attr.ess_img_cancelled);

				try {
					// The status description comes from the cached codeset ESS_REQ_STATUS, keyed
					// by status code. If any level is missing, the failure is logged and the name
					// stays unset while the rest of the record is still filled.
					String status = AppState.jsonCache.getJSONObject("codesetIdVsValueVsDescriptionMap").getJSONObject("ESS_REQ_STATUS").getString(request.getStatusCode());
					requestView.setName(status);
				} catch (Exception e) {
					EssLog.infoException(logTag, e);
				}
				if("D".equals(request.getRequestType())){
					String startTime = "";
					// A day off shows a single time display, or "start - end" when the start and
					// end displays differ.
					if(!request.getEndTimeDisplay().equals(request.getStartTimeDisplay()))
						startTime = request.getStartTimeDisplay()+" - "+request.getEndTimeDisplay();
					else 	startTime = request.getStartTimeDisplay();
					requestView.setNickname(startTime);
					// The due-date row is hidden here as well, so this method depends on the views
					// already being bound in onCreate.
					if(!ConfigParser.hasYesFlag("DOFF_DUE_BY", "EDIT") )
						dueDateLayout.setVisibility(View.GONE);

				}else if("T".equals(request.getRequestType())){
					Calendar fromCal = Calendar.getInstance();
					fromCal.set(Calendar.HOUR, 0);
					fromCal.set(Calendar.MINUTE,  Integer.parseInt(request.getStartTime()));
					// Start and end times are minute counts from midnight, formatted by
					// TimeUtils.formatMinutes.
					String fromTime = TimeUtils.formatMinutes(Integer.parseInt(request.getStartTime()), this);
					Calendar toCal = Calendar.getInstance();
					toCal.set(Calendar.HOUR, 0);
					int toMinutes =  Integer.parseInt(request.getEndTime());
					// An end time beyond 1440 minutes runs into the next day and is brought back
					// within the day, so 1500 becomes 60; exactly 1440 is kept as it is.
					if(toMinutes > 1440)
						toMinutes = toMinutes-1440;
					toCal.set(Calendar.MINUTE, toMinutes);
					String toTime = TimeUtils.formatMinutes(toMinutes, this);
					requestView.setNickname(request.getStartTimeDisplay());
					requestView.setStreet(fromTime);
					requestView.setCity(toTime);
					// The duration string is parsed as a long and made non-negative, so -90 and 90
					// give the same text. A non-numeric value throws, and the catch below skips
					// every later field.
					long durationValue = Math.abs(Long.parseLong(request.getDuration()));
					String duration = TimeUtils.formatHoursMinutes(durationValue);
					requestView.setState(duration);
					if(!ConfigParser.hasYesFlag("TOFF_DUE_BY", "EDIT") )
						dueDateLayout.setVisibility(View.GONE);
				}
				// The reason code is kept so handleAccrualResponse can look up its display text in
				// the accrual response.
				requestView.setPhone(request.getReasonCode());
				String dueDate = "" + request.getDueByDateSkey();
				// Date keys are converted from their numeric forms to display formats: the due
				// date from yyyyMMdd, and requested-on and approved-on from the 14-digit
				// yyyyMMddHHmmss form.
				dueDate = TimeUtils.reformatDate(dueDate, "yyyyMMdd", AppState.dateFormatSlashed, this);
				requestView.setEmail(dueDate);
				requestView.setWebsite(request.getCreatedBy());
				String requestedOn = "" + request.getRequestedOn();
				requestedOn = TimeUtils.reformatDate(requestedOn, "yyyyMMddHHmmss", AppState.dateTimeFormat12Alt, this);
				requestView.setFax(requestedOn);
				requestView.setZipCode(request.getApprovedBy());
				requestView.setItems(request.getItems());
				requestView.setRegion(request.getApprovedBy());
				requestView.setCountry(request.getRequestedBy());
				String approvedOn = "" + request.getApprovedOn();
				approvedOn = TimeUtils.reformatDate(approvedOn, "yyyyMMddHHmmss", AppState.dateTimeFormat12Alt, this);
				requestView.setNotes(approvedOn);
				requestView.setComment(request.getRemarks());
			}
		}catch (Exception e) {
			EssLog.infoException(logTag, e);
		}
	}

	/**
	 * Fetches reason code data and balance for the request.
	 */
	private class FetchAccrualDataTask extends AsyncTask<Void, Void, String> {

		/**
		 * The progress dialog shown here is hidden in handleAccrualResponse.
		 */
		@Override
		protected void onPreExecute() {
			if(!isFinishing())
				app.showProgressDialog(ESSAccrualRequestDetailsActivity.this);
		}

		@Override
		protected String doInBackground(Void... args) {
			return fetchAccrualData(args);
		}

		/**
		 * Runs on the main thread, which handleAccrualResponse needs because it writes to views.
		 */
		protected void onPostExecute(String result) {
			handleAccrualResponse(result);
		}
		/**
		 * Runs on the background thread. Any failure is logged and the empty string is returned,
		 * which handleAccrualResponse treats as no data while still starting the names lookup.
		 */
		protected String fetchAccrualData(Void... args){
			String result = "";
			try{
				if(!isFinishing()){
					JSONObject balanceObject = buildAccrualQuery();
					String resourceURL = getString(R.string.fetch_accrual_data);
					String data = balanceObject.toString();
					String contentType = getString(R.string.json);
					result = RwsHttpClient.send(resourceURL, data, getString(R.string.POST), contentType, ESSAccrualRequestDetailsActivity.this, false);
				}
			}catch (Exception e) {
				EssLog.infoException(logTag, e);
			}
			return result;
		}

		private JSONObject buildAccrualQuery(){
			JSONObject accrualQuery = new JSONObject();
			try {
				// The site id comes from the cached associate details; if it is missing, the
				// exception ends the query here and an empty JSON object is sent.
				String siteId = AppState.jsonCache.getJSONObject("associateBasicDetailsBO").getString("homeUnitId");
				// A day off queries its full date range with fetchDuration true and both times set
				// to -1; any other type queries a single day using its start and end minute
				// values.
				if("D".equals(request.getRequestType())){
					SimpleDateFormat input = new SimpleDateFormat(AppState.dateFormatSlashed, Locale.getDefault());
					// Dates are read back from the displayed texts, not from the request keys, so
					// those texts must match AppState.dateFormatSlashed. A parse failure sends a
					// query that lacks the dates and the flags added below.
					Date input1 = input.parse(startDateText.getText().toString());
					SimpleDateFormat output = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
					String effDate = output.format(input1);
					SimpleDateFormat input2 = new SimpleDateFormat(AppState.dateFormatSlashed, Locale.getDefault());
					Date input3 = input2.parse(endDateText.getText().toString());
					SimpleDateFormat output2 = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
					String endDate = output2.format(input3);
					JSONArray reqTypeJSon = new JSONArray();
					reqTypeJSon.put("DO");
					accrualQuery.put("requestTypeCategories", reqTypeJSon);
					accrualQuery.put("effDate", effDate);
					accrualQuery.put("endDate", endDate);
					accrualQuery.put("fetchDuration", true);
					accrualQuery.put("startTime", -1);
					accrualQuery.put("endTime", -1);
				}
				else{
					SimpleDateFormat input = new SimpleDateFormat(AppState.dateFormatSlashed, Locale.getDefault());
					Date input1 = input.parse(startTimeText.getText().toString());
					SimpleDateFormat output = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
					String effDate = output.format(input1);
					JSONArray reqTypeJSon = new JSONArray();
					reqTypeJSon.put("TO");
					accrualQuery.put("requestTypeCategories", reqTypeJSon);
					accrualQuery.put("effDate", effDate);
					accrualQuery.put("endDate", effDate);
					accrualQuery.put("fetchDuration", false);
					accrualQuery.put("startTime", request.getStartTime());
					accrualQuery.put("endTime", request.getEndTime());
				}

				// These flags, the reason code and the unit id are added for both request types.
				accrualQuery.put("fetchAllReasonCodes", true);
				accrualQuery.put("fetchAllBalances", false);
				accrualQuery.put("fetchReasonCdBalance", true);
				accrualQuery.put("fetchConflicts", true);
				accrualQuery.put("reasonCd", request.getReasonCode());
				accrualQuery.put("unitId", siteId);
			}catch (Exception e) {
				e.printStackTrace();
			}
			return accrualQuery;
		}

		/**
		 * Hides the progress dialog, fills in the reason text, effective duration and balance, and
		 * then starts ApproverDetailsTask. A blank result skips the filling but still starts the
		 * names lookup.
		 */
		protected void handleAccrualResponse(String result){
			try{
				if(!isFinishing()){
					app.hideProgress();
					if(!ViewUtils.isBlank(result)){
						FieldFactorySelector fieldFactory = new FieldFactorySelector();
						// If the factory returns something other than a BalanceResponse, the cast
						// throws into the catch below, which clears the balance and skips the
						// names lookup.
						BalanceResponse responseObj = (BalanceResponse)fieldFactory.createField(result, 41, "JSON", ESSAccrualRequestDetailsActivity.this);
						if(responseObj != null){
							reasonCodeMap = responseObj.getIdentityMap();
							if(reasonCodeMap != null && reasonCodeMap.getIdentities().size()>0){
								HashMap<String, Identity> hashMapIndentity = reasonCodeMap.getIdentities();
								// The reason text is looked up by the reason code kept in the
								// phone slot; an unknown code leaves the layout's text.
								if(hashMapIndentity != null && hashMapIndentity.size()>0 && hashMapIndentity.containsKey(requestView.getPhone())){
									Identity identity = hashMapIndentity.get(requestView.getPhone());
									reasonText.setText(identity.getSecond());
								}
							}
							// A count of 1 takes the singular day string and 2 or more the plural;
							// zero or less leaves the duration text unchanged.
							if(responseObj.getBalanceCount() > 0){
								if(responseObj.getBalanceCount() == 1){
									effDurationText.setText(responseObj.getBalanceCount()+" "+getString(R.string.ess_day));
								}
								else
									effDurationText.setText(responseObj.getBalanceCount()+" "+getString(R.string.ess_days));
							}

							// Only the first balance entry is shown.
							if(responseObj.getBalances() != null && responseObj.getBalances().size()> 0){
								LocationFix balanceItem = responseObj.getBalances().get(0);
								balanceLayout.setVisibility(View.VISIBLE);
								if(!ViewUtils.isBlank(balanceItem.getUnit())) {
									balanceMsgText.setText(getString(R.string.ess_balance_msg));
									// A whole balance such as 8.0 is shown as 8. A fractional one
									// goes through TimeUtils.roundTo with two places when a unit
									// is present, or is printed unrounded by String.valueOf when
									// there is none, so 7.456 without a unit stays 7.456.
									if(balanceItem.getBalance()%1==0)
									{
										balanceText.setText(String.valueOf(Math.round(balanceItem.getBalance()))+" "+balanceItem.getUnit());
										balanceMsgText.setVisibility(View.VISIBLE);
									}
									else
									{

										balanceText.setText(TimeUtils.roundTo(balanceItem.getBalance(), 2)+" "+balanceItem.getUnit());
										balanceMsgText.setVisibility(View.VISIBLE);
									}
								}

								else{
									balanceMsgText.setText(getString(R.string.ess_balance_msg));
									if(balanceItem.getBalance()%1==0)
									{
										balanceText.setText(String.valueOf(Math.round(balanceItem.getBalance())));
										balanceMsgText.setVisibility(View.VISIBLE);
									}
									else
									{
										balanceText.setText(String.valueOf(balanceItem.getBalance()));
										balanceMsgText.setVisibility(View.VISIBLE);
									}
								}
								// The balance message stays visible only when
								// productFeatures.RTA_INTEGRATION is "Y". A missing
								// productFeatures object throws, is logged, and leaves the message
								// visible.
								try {
									if(!(AppState.jsonCache.getJSONObject("productFeatures").has("RTA_INTEGRATION") &&
											AppState.jsonCache.getJSONObject("productFeatures").getString("RTA_INTEGRATION").equals("Y"))) {
										balanceMsgText.setVisibility(View.GONE);
									}
								} catch (JSONException e) {
									EssLog.warnException(logTag, e);
								}
							}
							else{
								// With no balance entries, the balance text and message are
								// cleared and the whole balance block is removed.
								balanceText.setText("");
								balanceMsgText.setText("");
								balanceMsgText.setVisibility(View.GONE);
								balanceLayout.setVisibility(View.GONE);
							}
						}
						else{
							balanceText.setText("");
							balanceMsgText.setText("");
							balanceMsgText.setVisibility(View.GONE);
							balanceLayout.setVisibility(View.GONE);
						}
					}
					// Started only after the progress dialog above is hidden. It is not reached
					// when the activity is finishing or when an earlier step threw.
					new ApproverDetailsTask().execute();
				}
			}catch(Exception e){
				// Any exception clears and hides the balance views; ApproverDetailsTask is not
				// started if the failure came before it.
				EssLog.infoException(logTag, e);
				balanceText.setText("");
				balanceMsgText.setText("");
				balanceMsgText.setVisibility(View.GONE);
				balanceLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Fetches the display names of the requester and the approver.
	 */
	private class ApproverDetailsTask extends AsyncTask<Void, Void, JSONObject> {

		/**
		 * Shadows the activity's request field. It stays null if the activity was finishing in
		 * onPreExecute; buildApproverNames then sends an empty array and handleApproverResult
		 * changes no text.
		 */
		LeaveRequest request;
		@Override
		protected void onPreExecute() {
			if(!isFinishing()){
				app.showProgressDialog(ESSAccrualRequestDetailsActivity.this);
				// Captured on the main thread before the background work, so this task does not
				// depend on AppState.selectedRequest afterwards.
				request = AppState.selectedRequest;
			}
		}

		@Override
		protected JSONObject doInBackground(Void... args) {
			return fetchApprover(args);
		}

		protected void onPostExecute(JSONObject result) {
			handleApproverResult(result);
		}
		protected JSONObject fetchApprover(Void... args){

			try{
				if(!isFinishing()){
					// The reply is read as a JSON object keyed by associate id. A blank reply or
					// the "NC" marker returns null, and unparseable text throws JSONException,
					// which is logged and also returns null.
					String resourceURL = getString(R.string.associate_name_details);
					String data = buildApproverNames(request).toString();
					String contentType = getString(R.string.json);
					String result = RwsHttpClient.send(resourceURL, data, getString(R.string.POST), contentType, ESSAccrualRequestDetailsActivity.this, false);
					JSONObject approverNames = null;
					if(ViewUtils.isBlank(result))
						return null;
					else if("NC".equals(result))
						return null;
					approverNames = new JSONObject(result);
					return approverNames;
				}
			}catch(JSONException e) {
				EssLog.warnException(logTag, e);
			}
			return null;
		}

		/**
		 * Each id is replaced by its name when the reply has a non-blank one; otherwise, or when
		 * the reply is null or empty, the raw requester and approver ids are shown.
		 */
		protected void handleApproverResult(JSONObject  approverNames){
			try{
				if(!isFinishing()){
					app.hideProgress();
					if(request != null){
						if(approverNames != null && approverNames.length()>0){
							if(approverNames.has(request.getRequestedBy()) && !approverNames.isNull(request.getRequestedBy())){
								String reqByName = approverNames.getString(request.getRequestedBy());
								if(!ViewUtils.isBlank(reqByName))
									reqByText.setText(reqByName);
								else
									reqByText.setText(request.getRequestedBy());
							}else{
								reqByText.setText(request.getRequestedBy());
							}

							if(approverNames.has(request.getApprovedBy()) && !approverNames.isNull(request.getApprovedBy())){
								String apprOvedByName = approverNames.getString(request.getApprovedBy());
								if(!ViewUtils.isBlank(apprOvedByName))
									appByText.setText(apprOvedByName);
								else
									appByText.setText(request.getApprovedBy());
							}else{
								appByText.setText(request.getApprovedBy());
							}
						}
						else{
							reqByText.setText(request.getRequestedBy());
							appByText.setText(request.getApprovedBy());
						}
					}
				}
			}catch(JSONException e){
				EssLog.warnException(logTag, e);
			}
		}

	}

	/**
	 * Home sets result 101 and leaves through onBackPressed. Delete and cancel ask for
	 * confirmation first, and only the yes button starts the server task.
	 */
	@Override
	public void onClick(View v) {
		try{
			if(v.getId() == R.id.btn_home){
				setResult(101);
				onBackPressed();
			}
			else if(v.getId() == R.id.btn_delete){
				if(!isFinishing()){
					AlertDialog alertDialog = new AlertDialog.Builder(ESSAccrualRequestDetailsActivity.this).create();
					alertDialog.setTitle(getString(R.string.ess_delete));
					alertDialog.setMessage(getString(R.string.ess_request_del_msg));
					alertDialog .setButton(AlertDialog.BUTTON_POSITIVE,getString(R.string.ess_yes), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							new DeleteRequestTask().execute();
						}
					});
					alertDialog .setButton(AlertDialog.BUTTON_NEGATIVE,getString(R.string.ess_no), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					alertDialog.show();
				}
			}

			else if(v.getId() == R.id.btn_cancel){
				if(!isFinishing()){
					AlertDialog alertDialog = new AlertDialog.Builder(ESSAccrualRequestDetailsActivity.this).create();
					alertDialog.setTitle(getString(R.string.ess_cancel));
					alertDialog.setMessage(getString(R.string.ess_request_cancel_msg));
					alertDialog .setButton(AlertDialog.BUTTON_POSITIVE,getString(R.string.ess_yes), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							new CancelRequestTask().execute();
						}
					});
					alertDialog .setButton(AlertDialog.BUTTON_NEGATIVE,getString(R.string.ess_no), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					alertDialog.show();
				}
			}
			else if(v.getId() == R.id.btn_edit){
				if(!isFinishing()){
					Intent intent = new Intent(this,ESSAddRequestActivity.class);
					intent.putExtra("FROM_EDIT", true);
					// The edit screen is told whether the request is a time off and reports back
					// through onActivityResult with request code 0. A null
					// AppState.selectedRequest here throws, and the exception is only logged.
					boolean isTimeOff = AppState.selectedRequest.getRequestType().equals("T");
					intent.putExtra("IS_EDIT_TIMEOFF", isTimeOff);
					startActivityForResult(intent, 0);
				}
			}
		}catch(Exception e){
			EssLog.infoException(logTag, e);

		}
	}

	@Override
	public void onBackPressed() {
		// finish follows the default back handling, and the slide animation replaces the default
		// exit transition.
		super.onBackPressed();
		finish();
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}

	/**
	 * This task marks the selected request as canceled
	 *
	 */
	private class CancelRequestTask extends AsyncTask<Void, Void, JSONObject> {

		@Override
		protected void onPreExecute() {
			if(!isFinishing())
				app.showProgressDialog(ESSAccrualRequestDetailsActivity.this);
		}

		@Override
		protected JSONObject doInBackground(Void... args) {
			return sendCancel(args);
		}

		protected void onPostExecute(JSONObject result) {
			handleCancelResult(result);
		}

		/**
		 * The endpoint is chosen by availability code, not by request type. "D" uses the day-off
		 * cancel path with the effective date and status code, and "T" the time-off path, which
		 * adds the time-off id. Any other code, or a null selected request, leaves result as "NC"
		 * and returns null, which is reported as unable to cancel.
		 */
		protected JSONObject sendCancel(Void... args){
			String resourceURL = "";
			String data = "";
			String contentType = "";
			try{
				if(!isFinishing()){
					String result = "NC";
					// The payload is built before the null check; buildCancelPayload returns an
					// empty object when no request is selected.
					JSONObject params = buildCancelPayload();
					if(AppState.selectedRequest != null){
						if("D".equals(AppState.selectedRequest.getAvailabilityCode())){
							resourceURL = getString(R.string.cancel_appr_dayoff)+AppState.selectedRequest.getEffDateSkey()+"/"+AppState.selectedRequest.getStatusCode();
							data = params.toString();
							contentType = getString(R.string.json);
							result = RwsHttpClient.send(resourceURL, data, getString(R.string.PUT), contentType, ESSAccrualRequestDetailsActivity.this, false);
						}else if("T".equals(AppState.selectedRequest.getAvailabilityCode())){
							resourceURL = getString(R.string.cancel_appr_timeoff)+AppState.selectedRequest.getEffDateSkey()+"/"+ AppState.selectedRequest.getTimeOffId()+"/"+AppState.selectedRequest.getStatusCode();
							data = params.toString();
							contentType = getString(R.string.json);
							result = RwsHttpClient.send(resourceURL, data, getString(R.string.PUT), contentType, ESSAccrualRequestDetailsActivity.this, false);
						}

					}
					JSONObject cancelStatus = null;
					if("NC".equals(result))
						return null;
					// A blank or non-JSON reply throws JSONException, which is logged and yields
					// null.
					cancelStatus  = new JSONObject(result);
					return cancelStatus;
				}
			}catch(JSONException  e){
				EssLog.warnException(logTag, e);
			}
			return null;
		}

		/**
		 * A statusCode of "1" is success and goes to showDialog, whose OK button closes the
		 * screen; any other code goes to showAlert. Both use the server's message when present,
		 * otherwise a fixed string. A reply without statusCode or message throws JSONException, so
		 * after the progress is hidden no dialog appears.
		 */
		protected void handleCancelResult(JSONObject cancelStatus){
			try{
				if(!isFinishing()){
					app.hideProgress();
					String title = getString(R.string.ess_cancel_request);
					if(cancelStatus != null && cancelStatus.get("statusCode")!=null){
						String message = cancelStatus.getString("message");
						if("1".equals(cancelStatus.getString("statusCode"))){
							if(!ViewUtils.isBlank(message))
								showDialog(title, message);
							else
								showDialog(title, getString(R.string.ess_req_cancel_success));
						}else{
							if(!ViewUtils.isBlank(message))
								showAlert(title, message);
							else
								showAlert(title, getString(R.string.ess_req_cancel_unable));
						}
					}else{
						showAlert(title, getString(R.string.ess_req_cancel_unable));
					}
				}
			}catch(JSONException e){
				EssLog.warnException(logTag, e);
			}
		}
	}

	/**
	 * This task deletes the selected request.
	 *
	 */
	private class DeleteRequestTask extends AsyncTask<Void, Void, JSONObject> {

		@Override
		protected void onPreExecute() {
			if(!isFinishing())
				app.showProgressDialog(ESSAccrualRequestDetailsActivity.this);
		}

		@Override
		protected JSONObject doInBackground(Void... args) {
			return sendDelete(args);
		}

		protected void onPostExecute(JSONObject result) {
			handleDeleteResult(result);
		}

		/**
		 * Unlike cancel, every availability code other than "D" takes the time-off path, which is
		 * keyed by start time rather than by time-off id. The base path and the suffix are passed
		 * as separate arguments with the ESS_DELETE method, and a null selected request keeps "NC"
		 * and returns null.
		 */
		protected JSONObject sendDelete(Void... args){
			String resourceURL = "";
			String contentType = "";
			try{
				if(!isFinishing()){
					String result = "NC";
					if(AppState.selectedRequest != null){
						if("D".equals(AppState.selectedRequest.getAvailabilityCode())){
							resourceURL = "/"+AppState.selectedRequest.getEffDateSkey()+"/"+AppState.selectedRequest.getStatusCode();
							contentType = getString(R.string.json);
							result = RwsHttpClient.send("controller/ess/dayoff", resourceURL, getString(R.string.ESS_DELETE), contentType, ESSAccrualRequestDetailsActivity.this, false);
						}else {
							resourceURL = "/"+AppState.selectedRequest.getEffDateSkey()+"/"+ AppState.selectedRequest.getStartTime()+"/"+AppState.selectedRequest.getStatusCode();
							contentType = getString(R.string.json);
							result = RwsHttpClient.send("controller/ess/timeoff", resourceURL, getString(R.string.ESS_DELETE), contentType, ESSAccrualRequestDetailsActivity.this, false);
						}
					}
					if("NC".equals(result))
						return null;
					return new JSONObject(result);
				}
			}catch(JSONException e){
				EssLog.warnException(logTag, e);
			}
			return null;
		}

		/**
		 * Handles outcomes the same way as handleCancelResult, with the delete strings: "1" closes
		 * the screen through showDialog, other codes go to showAlert, and missing keys end in the
		 * catch with no dialog.
		 */
		protected void handleDeleteResult(JSONObject cancelStatus){
			try{
				if(!isFinishing()){
					app.hideProgress();
					String title = getString(R.string.ess_del_request);
					if(cancelStatus != null && cancelStatus.get("statusCode")!=null){
						String message = cancelStatus.getString("message");
						if("1".equals(cancelStatus.getString("statusCode"))){
							if(!ViewUtils.isBlank(message))
								showDialog(title, message);
							else
								showDialog(title, getString(R.string.ess_req_delete_suc));
						}else{
							if(!ViewUtils.isBlank(message))
								showAlert(title, message);
							else
								showAlert(title, getString(R.string.ess_req_del_unable));
						}
					}else{
						showAlert(title, getString(R.string.ess_req_del_unable));
					}
				}
			}catch(JSONException e){
				EssLog.warnException(logTag, e);
			}

		}
	}

	/**
	 * Show dialog with the given title and message; closes the screen when confirmed.
	 */
	public void showDialog(String title,String message){
		// Called here after a successful cancel or delete. OK dismisses the dialog and then leaves
		// through onBackPressed without setting a result.
		try{
			if(!isFinishing()){
				AlertDialog alertDialog = new AlertDialog.Builder(ESSAccrualRequestDetailsActivity.this).create();
				alertDialog.setTitle(title);
				alertDialog.setMessage(message);
				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,getString(R.string.ess_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						onBackPressed();
					}
				});
				alertDialog.show();
			}
		}catch(Exception e){
			EssLog.infoException(logTag, e);

		}
	}

	/**
	 * builds the json object for cancel request
	 */
	private JSONObject buildCancelPayload(){
		// The status is sent as "C" for every request. Day offs send zero start and end times, and
		// time offs send their minute values parsed as integers. Availability codes other than "D"
		// and "T" get only the first three fields, and a parse failure is logged while the partly
		// built object is still returned and sent.
		JSONObject cancelObj = new JSONObject();
		try{
			if(AppState.selectedRequest != null){
				cancelObj.put("reqStatusCd", "C");
				cancelObj.put("availCd", AppState.selectedRequest.getAvailabilityCode());
				cancelObj.put("paidFlag", AppState.selectedRequest.getPaidFlag());
				if("D".equals(AppState.selectedRequest.getAvailabilityCode())){
					cancelObj.put("effDateSkey", AppState.selectedRequest.getEffDateSkey());
					cancelObj.put("endDateSkey", AppState.selectedRequest.getEndDateSkey());
					cancelObj.put("reasonCd", AppState.selectedRequest.getReasonCode());
					cancelObj.put("startTime", 0);
					cancelObj.put("endTime", 0);
					cancelObj.put("dueByDateSkey", AppState.selectedRequest.getDueByDateSkey());
					// The employee comment is the displayed notes text when the type's comments
					// READ flag is set, and empty otherwise.
					if(ConfigParser.hasYesFlag("DOFF_COMMENTS", "READ"))
						cancelObj.put("empComment", notesText.getText().toString());
					else
						cancelObj.put("empComment", "");
				}else if("T".equals(AppState.selectedRequest.getAvailabilityCode())){
					cancelObj.put("effDateSkey", AppState.selectedRequest.getEffDateSkey());
					cancelObj.put("endDateSkey", AppState.selectedRequest.getEndDateSkey());
					cancelObj.put("reasonCd", AppState.selectedRequest.getReasonCode());
					cancelObj.put("startTime", Integer.parseInt(AppState.selectedRequest.getStartTime()));
					cancelObj.put("endTime", Integer.parseInt(AppState.selectedRequest.getEndTime()));
					cancelObj.put("dueByDateSkey", AppState.selectedRequest.getDueByDateSkey());
					if(ConfigParser.hasYesFlag("TOFF_COMMENTS", "READ"))
						cancelObj.put("empComment", notesText.getText().toString());
					else
						cancelObj.put("empComment", "");
				}

			}
		}catch(Exception e){
			EssLog.infoException(logTag, e);
		}

		return cancelObj;
	}

	/**
	 * Lists the approver id first and then the requester id, leaving out blank ones; the same id
	 * appears twice when one person both requested and approved. A null request gives an empty
	 * array.
	 */
	private JSONArray buildApproverNames(LeaveRequest request){
		JSONArray approverNamesArray = new JSONArray();
		if(request != null){
			try {
				if(!ViewUtils.isBlank(request.getApprovedBy()))
					approverNamesArray.put(request.getApprovedBy());
				if(!ViewUtils.isBlank(request.getRequestedBy()))
					approverNamesArray.put(request.getRequestedBy());
			}catch(Exception e){
				EssLog.infoException(logTag, e);
			}
		}
		return approverNamesArray;
	}

	/**
	 * Only the edit screen's request code 0 with result 1 is acted on: this screen passes result
	 * 10 to its caller and closes.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try{
			if(!isFinishing()){
				if(requestCode == 0 && resultCode == 1){
					setResult(10);
					finish();
				}
			}
		}catch(Exception e){
			EssLog.infoException(logTag, e);
		}
	}

	@Override
	protected void onDestroy() {
		// Because the selection is cleared on every destroy, a screen recreated after a
		// configuration change finds no request, and requestView stays null.
		super.onDestroy();
		// After this, AppState.selectedRequest is null for any code still reading it, such as the edit
		// check in onClick or the cancel and delete tasks.
		AppState.selectedRequest = null;
	}
}
