/*
 * Runs the screen for adding or editing a delegation: a date range, a reason, notes, a delegate
 * switch and one row per delegated function. onCreate binds the views and reads shared lookups
 * from AppState and ConfigParser. In add mode it fills defaults; in edit mode it only stores the
 * ScheduleSlot from the intent. It then starts FetchFunctionsTask, and only when that fetch
 * returns is an edited delegation drawn, so its rows can use the fetched function labels. Rows
 * live in delegatees, keyed by function id and shared through AppState.delegatees. The notes,
 * function and reason screens report back through onActivityResult with request codes 1, 2 and 3.
 * Submit validates and then posts the JSON from buildRequestBody; delete asks for confirmation and
 * then sends a delete request keyed by the delegation's priority value.
 */
package com.valmeza.android.rws.ess.delegation;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.core.BaseActivity;
import com.valmeza.android.rws.ess.core.ESSApplication;
import com.valmeza.android.rws.ess.core.SessionKey;
import com.valmeza.android.rws.ess.helpers.ConfigParser;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.helpers.TimeUtils;
import com.valmeza.android.rws.ess.model.ConfigEntry;
import com.valmeza.android.rws.ess.model.ConfigSettings;
import com.valmeza.android.rws.ess.model.ItemListResponse2;
import com.valmeza.android.rws.ess.model.LabeledResponse;
import com.valmeza.android.rws.ess.model.OptionItem;
import com.valmeza.android.rws.ess.model.RequestInfo;
import com.valmeza.android.rws.ess.model.ScheduleSlot;
import com.valmeza.android.rws.ess.model.ServerEndpoint;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.shiftrequest.ESSAddMyNotes;
import com.valmeza.android.rws.ess.util.AppState;
import com.valmeza.android.rws.ess.util.DatePickerPopup;
import com.valmeza.android.rws.ess.util.FieldFactorySelector;
import com.valmeza.android.rws.ess.util.ResourceUtils;
import com.valmeza.android.rws.ess.util.RwsHttpClient;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick serves every view registered in onCreate and picks the action by view id; the rows
 * and the toggles inside them have their own listeners.
 */
public class ESSAddEditDelegationActivity extends BaseActivity implements View.OnClickListener{

	private static final String logTag = "$" + ESSAddEditDelegationActivity.class.getSimpleName() + "$";

	private Button cancelButton, submitButton, deleteButton;
	private TextView startDateView,endDateView, titleView, reasonView;
	private EditText notesView;
	private Spinner reasonSpinner;
	private ToggleButton delegateSwitch;
	private ImageView addFunctionIcon;
	private LinearLayout delegateFunctionsLayout;
	private LinearLayout functionDetailsLayout;

	/**
	 * Set only from the intent in edit mode and null in add mode; whether it is null decides if
	 * populateDelegation runs and which audit fields buildRequestBody sends.
	 */
	private ScheduleSlot delegation;
	private ESSApplication app;
	/**
	 * Code/description pairs used to label the delegate-to text of delegatees whose host is not
	 * "O".
	 */
	private ItemListResponse2 unitsData;
	/**
	 * Filled by FetchFunctionsTask; its settings map a function id to the label shown on a row.
	 * While it is null, rows show the raw id.
	 */
	private ConfigSettings functionsResponse;
	/**
	 * One entry per function id, so adding a function whose id is already present replaces the old
	 * entry instead of adding a second one. The map is created in onCreate after loadInitialData,
	 * so nothing may write to it before that point.
	 */
	private HashMap<String, ServerEndpoint> delegatees;
	/**
	 * Maps a delegatee id to profile details; used only for delegatees whose host is "O".
	 */
	private HashMap<String, RequestInfo> delegateeLookup;
	List<String> reasonList =new ArrayList<String>();
	/**
	 * Maps a unit id, which is held in the endpoint's password field, to a display name. onCreate
	 * replaces the initial empty map with AppState.stringCache.
	 */
	private HashMap<String, String> unitNames = new HashMap<String, String>();
	/**
	 * Set together with the reason text when the reason screen returns with request code 3.
	 */
	private String reasonCode = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ess_delegation_add_edit_view);
		startDateView = (TextView) findViewById(R.id.tv_start_dt);
		endDateView = (TextView) findViewById(R.id.tv_end_dt);
		titleView = (TextView) findViewById(R.id.tv_title);
		reasonView = (TextView) findViewById(R.id.tv_reason1);
		reasonSpinner = (Spinner) findViewById(R.id.tv_reason);
		notesView = (EditText) findViewById(R.id.et_notes);
		delegateSwitch = (ToggleButton)findViewById(R.id.delegateSwitch);
		deleteButton = (Button) findViewById(R.id.BTN_delete);
		cancelButton = (Button) findViewById(R.id.tv_cancel);
		submitButton = (Button) findViewById(R.id.tv_submit);
		addFunctionIcon = (ImageView) findViewById(R.id.iv_add_function);
		delegateFunctionsLayout = (LinearLayout) findViewById(R.id.ll_delegate_function);
		functionDetailsLayout = (LinearLayout) findViewById(R.id.ll_function_details);
		app = (ESSApplication) getApplicationContext();
		deleteButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		startDateView.setOnClickListener(this);
		endDateView.setOnClickListener(this);
		notesView.setOnClickListener(this);
		addFunctionIcon.setOnClickListener(this);
		reasonView.setOnClickListener(this);
		// These hold whatever the shared caches reference when the screen is created; every row
		// built afterwards labels itself from them.
		unitsData = AppState.formDefinition;
		unitNames = AppState.stringCache;
		delegateeLookup = ConfigParser.getUserProfiles();
		// In edit mode this only stores the delegation. Filling the form waits for onFetchResult,
		// which runs after delegatees is created a few lines below.
		loadInitialData();

		// Registered after loadInitialData, so the setChecked(true) in setDefaults fires no
		// callback, while the setChecked calls in populateDelegation do.
		delegateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
			    boolean isChecked) {
				if(delegateSwitch.isChecked()){
					delegateFunctionsLayout.setVisibility(View.VISIBLE);
				}else{
					delegateFunctionsLayout.setVisibility(View.GONE);
				}
			}


		});
		delegatees = new HashMap<String, ServerEndpoint>();
		// The progress dialog stays up until onFetchResult hides it; that result also triggers
		// edit-mode population.
		new FetchFunctionsTask().execute();
	}

	private void loadInitialData(){
		setupReasonSpinner();

		// Any extras at all select edit mode. The title and the delete button for that mode are
		// set later, in populateDelegation.
		Bundle extras = getIntent().getExtras();

		if (extras != null) {
			delegation=(ScheduleSlot)extras.get("DELEGATION_DATA");
		}else{
			setDefaults();
			deleteButton.setVisibility(View.GONE);
			titleView.setText("Add Delegation");
		}

	}

	/**
	 * Called from onFetchResult only when delegation is non-null. It fills every field from the
	 * slot and rebuilds the function rows, registering each one in delegatees.
	 */
	private void populateDelegation(){
		titleView.setText("Edit Delegation");
		Date date = new Date();
		try{
			// The delete button shows only when the session's authorization JSON has
			// ASSOCIATE_DELEGATION with DELETE equal to "Y". A missing session value is parsed as
			// an empty object, so the button is hidden.
			String authSession = (String)app.getSessionValue(
					SessionKey.AUTHORIZATION_RESOURCE_CONTROL_LIST);
			JSONObject authObject=new JSONObject(authSession != null ? authSession : "{}");
			if(authObject.has("ASSOCIATE_DELEGATION") &&
					"Y".equals(authObject.getJSONObject(
							"ASSOCIATE_DELEGATION").optString("DELETE"))){
				deleteButton.setVisibility(View.VISIBLE);
			}else{
				deleteButton.setVisibility(View.GONE);
			}

			// Start and end times are stored as yyyyMMdd numbers and are re-rendered in the
			// slashed display format. A zero leaves the view's text unchanged.
			if(delegation.getStartTime()!=0){
				date=new SimpleDateFormat("yyyyMMdd",
						Locale.getDefault()).parse(
						String.valueOf(delegation.getStartTime()));
				String startDate = new SimpleDateFormat(AppState.dateFormatSlashed, 
	        		Locale.getDefault()).format(date);
				startDateView.setText(startDate);
			}
			if(delegation.getEndTime()!=0){
				date=new SimpleDateFormat("yyyyMMdd",
						Locale.getDefault()).parse(
						String.valueOf(delegation.getEndTime()));
				String endDate = new SimpleDateFormat(AppState.dateFormatSlashed, 
		    		Locale.getDefault()).format(date);
				endDateView.setText(endDate);
			}

			// The first pattern matches real newline characters; the second matches the
			// two-character text of a backslash followed by n. Both become the platform line
			// separator, so line breaks stored as text display as real breaks.
			if(!ViewUtils.isBlank(delegation.getNote())){
				String notes=delegation.getNote().replaceAll("\\n",
						System.getProperty("line.separator"));
				String  notesProp1=notes.replaceAll("\\\\n",
						System.getProperty("line.separator"));
				notesView.setText(notesProp1);
			}

			// The loop does not stop at the first hit, so if the label appears more than once the
			// last matching position is selected.
			if(!ViewUtils.isBlank(delegation.getLabel())){
				for(int i=0;i<reasonList.size();i++){
					if(reasonList.get(i).equals(delegation.getLabel())){
						reasonSpinner.setSelection(i);
					}
				}
				String reason = delegation.getLabel().replaceAll("\\n",
						System.getProperty("line.separator"));
				String  reasonProp1 = reason.replaceAll("\\\\n",
						System.getProperty("line.separator"));
				reasonView.setText(reasonProp1);
			}
			// setChecked here triggers the switch listener from onCreate, which also updates the
			// visibility of the functions section.
			if(delegation.isActive()){
				delegateSwitch.setChecked(true);
			}else{
				delegateSwitch.setChecked(false);
			}

			if(delegateSwitch.isChecked()){
				delegateFunctionsLayout.setVisibility(View.VISIBLE);
				// A row is added for every slot in the list, but the map keeps only one entry per
				// path, so a later slot with the same path replaces the earlier entry.
				ArrayList<ServerEndpoint> functions=delegation.getSlots();

				if(functions !=null && functions.size()>0){
					functionDetailsLayout.setVisibility(View.VISIBLE);
					functionDetailsLayout.removeAllViews();
					for(int i=0;i<functions.size();i++){
						ServerEndpoint delegatee=functions.get(i);
						delegatees.put(delegatee.getPath(), delegatee);
						View v=createFunctionRow(R.layout.ess_delegation_function_item, delegatee);
						functionDetailsLayout.addView(v);
					}
					if(delegatees != null && delegatees.size()>0){
						// AppState.delegatees points at this same map rather than a copy, so later
						// edits to delegatees are visible through it until onDestroy replaces it.
						AppState.delegatees = delegatees;
					}

				}else{
					functionDetailsLayout.setVisibility(View.GONE);
				}
			}else{
				delegateFunctionsLayout.setVisibility(View.GONE);
			}


		}catch(Exception e){
			// Any failure, such as an unparseable date or bad session JSON, is logged and stops
			// population partway, leaving the remaining fields as they were.
			EssLog.infoException(logTag,e);
		}

	}

	/**
	 * Builds one function row. Each label is looked up in a table and falls back to the raw value
	 * when there is no match. The row's toggle writes back into delegatees, and tapping the row
	 * reopens the function editor.
	 */
	private View createFunctionRow(int resource, final ServerEndpoint delegatee){
		LayoutInflater inflater = LayoutInflater.from(this);
		LinearLayout v = (LinearLayout) inflater.inflate(resource, null, false);
		TextView functionView = (TextView)v.findViewById(R.id.tv_function);
		TextView unitView = (TextView)v.findViewById(R.id.tv_unit);
		TextView delegateToView = (TextView)v.findViewById(R.id.tv_delegate_to);
		final LinearLayout detailsLayout = (LinearLayout)v.findViewById(R.id.ll_delegate_details);
		final ToggleButton delegateToggle = (ToggleButton)v.findViewById(R.id.delegate_toggle);

		if(delegatee != null){

			if(functionsResponse != null && functionsResponse.getSettings() != null){
				ConfigSettings delegationResponse = functionsResponse;
				HashMap<String, ConfigEntry> settings = delegationResponse.getSettings();

				// The endpoint's path serves as the function id, both as the key here and as
				// functionId in the request body.
				if(settings.containsKey(delegatee.getPath())){
					functionView.setText(
							settings.get(delegatee.getPath()).getValue());
				}else{
					functionView.setText(delegatee.getPath());
				}
			}else{
				functionView.setText(delegatee.getPath());
			}

			if(!ViewUtils.isBlank(delegatee.getPassword())){
				if(unitNames!= null && unitNames.size()>0){
					if(unitNames.containsKey(delegatee.getPassword())){
						unitView.setText(unitNames.get(delegatee.getPassword()));
					}else{
						unitView.setText(delegatee.getPassword());
					}
				}else{
					unitView.setText(delegatee.getPassword());
				}
			}
			// getHost must return non-null here. A host of "O" is resolved through
			// delegateeLookup; any other host is resolved through the unitsData codes.
			if(delegatee.getHost().equals("O")){
				if(delegateeLookup != null && delegateeLookup.size()>0){
	
					if(delegateeLookup.containsKey(delegatee.getProtocol())){
						RequestInfo reqInfo = delegateeLookup.get(delegatee.getProtocol());
						delegateToView.setText(reqInfo.getDescription());
					}else{
						delegateToView.setText(delegatee.getProtocol());
					}
				}else{
					delegateToView.setText(delegatee.getProtocol());
				}
			}else if(unitsData!=null && unitsData.getItems()!=null &&
					unitsData.getItems().size()>0){
				ArrayList<OptionItem> units = unitsData.getItems();
				boolean contains = false;
				String description ="";

				// This scans the whole list without breaking, so if a code appears twice the last
				// description wins.
				for(int i=0;i<units.size();i++){
					if(units.get(i).getCode().equals(delegatee.getProtocol())){
						contains = true;
						description = units.get(i).getDescription() ;	
					}
				}

				if(contains){
					delegateToView.setText(description);
				}else{
					delegateToView.setText(delegatee.getProtocol());
				}
			}else{
				delegateToView.setText(delegatee.getProtocol());
			}

			// The tag carries the function id, so the click listener below can find this row's
			// entry in delegatees.
			delegateToggle.setTag(delegatee.getPath());

			delegateToggle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String tag = (String)delegateToggle.getTag();

					// The toggle sets the secure flag on the endpoint stored in the map.
					// buildRequestBody later sends that flag as each delegatee's "delegate" value.
					if(delegatees != null && delegatees.size()>0){
						if(delegatees.containsKey(tag)){
							ServerEndpoint temp = delegatees.get(tag);
							temp.setSecure(delegateToggle.isChecked());
							delegatees.remove(tag);
							delegatees.put(tag, temp);
						}
					}

					if(delegateToggle.isChecked()){
						detailsLayout.setVisibility(View.VISIBLE);
					}else{
						detailsLayout.setVisibility(View.GONE);
					}
				}
			});

			// setChecked does not invoke an OnClickListener, so setting the initial state here
			// leaves the map untouched.
			if(delegatee.isSecure()){
				delegateToggle.setChecked(delegatee.isSecure());
				detailsLayout.setVisibility(View.VISIBLE);
			}else{
				delegateToggle.setChecked(delegatee.isSecure());
				detailsLayout.setVisibility(View.GONE);
			}
		}

		// Tapping a row passes its endpoint and the current date texts to the function screen. The
		// result comes back as request code 2 and replaces the entry with the same FUNCTION_ID.
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ESSAddEditDelegationActivity.this,
						ESSAddFunctionActivity.class);
				intent.putExtra("DELEGATEE_DETAILS",
						delegatee);
				intent.putExtra("START_DATE", 
						startDateView.getText().toString());
				intent.putExtra("END_DATE", 
						endDateView.getText().toString());
				startActivityForResult(intent, 2);
				overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
			}
		});
		return v;
	}


	/**
	 * Add-mode defaults: both dates set to today in the slashed display format, the delegate
	 * switch on, and the notes and reason empty.
	 */
	private void setDefaults() {
		Date date = new Date();
		String startStr= new SimpleDateFormat(AppState.dateFormatSlashed, 
        		Locale.getDefault()).format(date);
		startDateView.setText(startStr);

		String endStr = new SimpleDateFormat(AppState.dateFormatSlashed, 
        		Locale.getDefault()).format(date);
		endDateView.setText(endStr);
		notesView.setText("");
		delegateSwitch.setChecked(true);
		reasonView.setText("");
		reasonSpinner.setSelection(0);
	}

	/**
	 * Sorts reasonList, then inserts the hint at position 0 so it stays first. Each call inserts
	 * one more hint, and loadInitialData calls this once.
	 */
	private void setupReasonSpinner(){
		try{ 
			Collections.sort(reasonList);

			// Adding hint to list
			reasonList.add(0, getString(R.string.ess_select_reason));

			// Adding the adapter
			ArrayAdapter<String> adapter =  new ArrayAdapter<String>(this, 
					R.layout.ess_thm2_111_spinner_item, reasonList){

				// Returns the plain count, so the hint is counted and shown as an item.
				@Override
				public int getCount() {
					return super.getCount();
				}

				@Override
				public View getDropDownView(int position, View convertView,
						ViewGroup parent) {
					View view = super.getDropDownView(position, convertView, parent);
					TextView tv = (TextView) view;
					// Setting the color
					if(position == 0){
						tv.setTextColor(Color.GRAY);
					}else {
						tv.setTextColor(Color.BLACK);
					}

					return view;
				}

				@Override
				public boolean isEnabled(int position) {
					if(position == 0){
						// Disable the special hint
						return false;
					}else{
						return true;
					}
				}};
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				reasonSpinner.setAdapter(adapter);
				adapter.notifyDataSetChanged();
		}catch(Exception e){   		
			EssLog.infoException(logTag,e);
		}
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.tv_cancel){
			onBackPressed();
		}else if(v.getId() == R.id.BTN_delete){
			confirmDelete();
		}else if(v.getId() == R.id.tv_submit){
			// The save task starts only when validation passes, so a failed check shows its alert
			// and sends nothing.
			if(validateForm()){
				new SaveDelegationTask().execute();
			}
		}else if(v.getId() == R.id.tv_start_dt){
			String curDate = startDateView.getText().toString();
			// The current text is passed along, but the popup receives the target view itself and
			// writes the chosen date back through the listener.
			showDatePicker(startDateView, false, curDate);
		}else if(v.getId() == R.id.tv_end_dt){
			String curDate = endDateView.getText().toString();
			showDatePicker(endDateView, false, curDate);
		}else if(v.getId() == R.id.et_notes){
			openNotesEditor();
		}else if(v.getId() == R.id.tv_reason1){
			openReasonPicker();
		}else if(v.getId() == R.id.iv_add_function){
			Intent intent = new Intent(this, ESSAddFunctionActivity.class);
			intent.putExtra("START_DATE",
					startDateView.getText().toString());
			intent.putExtra("END_DATE", 
					endDateView.getText().toString());
			startActivityForResult(intent, 2);
			overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
		}

	}

	/**
	 * Checks run in a fixed order and the first failure alerts and returns false: reason required,
	 * then end date not before start date, then at least one delegatee when the switch is on. The
	 * delegatee check runs whether or not both dates are filled in.
	 */
	private boolean validateForm(){
		if(ViewUtils.isBlank(reasonView.getText().toString())){
			showAlert(getString(R.string.ess_error_title), 
					getString(R.string.ess_select_reason_err));
			return false;
		}else if(!ViewUtils.isBlank(startDateView.getText().toString()) && 
				!ViewUtils.isBlank(endDateView.getText().toString())){

			SimpleDateFormat sdf = new SimpleDateFormat(AppState.dateFormatSlashed, 
	        		Locale.getDefault());

			// A date that fails to parse falls back to the current moment. Example: if the start
			// text cannot be parsed and the end date is yesterday, start is after end and the
			// end-before-start alert appears.
			Date startDate = new Date();
			try{
				startDate = sdf.parse(startDateView.getText().toString());
			}catch(ParseException pe){
				EssLog.infoException(logTag,pe);
			}

			Date endDate = new Date();
			try {
				endDate = sdf.parse(endDateView.getText().toString());
			} catch (ParseException e) {
				EssLog.infoException(logTag,e);
			}

			// Only a strictly later start fails, so a start and end on the same day pass, since
			// equal dates are not "after".
			if (startDate.after(endDate)){
				showAlert(getString(R.string.ess_error_title), 
						getString(R.string.ess_end_date_before_st_date));
				return false;
			}else if(delegateSwitch.isChecked() &&  (delegatees == null ||
					(delegatees != null && delegatees.size() == 0))){
				showAlert(getString(R.string.ess_error_title), 
	        			getString(R.string.ess_delegatee_details_err));
				return false;
			}
		}else if(delegateSwitch.isChecked() &&  (delegatees == null ||
				(delegatees != null && delegatees.size() == 0))){
			showAlert(getString(R.string.ess_error_title), 
        			getString(R.string.ess_delegatee_details_err));
			return false;
		}

		return true;
	}

	/**
	 * The isFinishing guard keeps a dialog from being shown on a window that is closing. Only the
	 * Yes button starts DeleteDelegationTask; No just dismisses.
	 */
	private void confirmDelete(){
		try {
			if (!isFinishing()) {
				AlertDialog ad = new AlertDialog.Builder(this).create();
				ad.setTitle(getString(R.string.ess_delete));
				ad.setMessage(getString(R.string.ess_delegation_del_msg));
				ad.setButton(DialogInterface.BUTTON_POSITIVE, 
						getString(R.string.ess_yes), 
					new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						new DeleteDelegationTask().execute();
					}
				});

				ad.setButton(DialogInterface.BUTTON_NEGATIVE, 
						getString(R.string.ess_no), 
					new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				ad.show();
			}
		} catch (Exception e) {
			EssLog.infoException(logTag,e);
		}
	}

	public void showDatePicker(final View target, boolean weekdayOnlyPicker,
			String bindedDate) {
		// The popup is given the target view and the constant 2. The listener copies the chosen
		// date string into the view.
		new DatePickerPopup(this,
				((TextView) target), 2,
				new DatePickerPopup.OnDateSelectedListener() {
					@Override
					public void onDateSelected(String date) {
						((TextView) target).setText(date);
					}
				});
	}

	/**
	 * Request code 1 routes the returned notes to case 1 of onActivityResult.
	 */
	private void openNotesEditor() {
		Intent intent = new Intent(this, ESSAddMyNotes.class);
		intent.putExtra("MY_NOTES", notesView.getText().toString());
		startActivityForResult(intent, 1);
		overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
	}

	/**
	 * Request code 3 routes the chosen reason text and code to case 3 of onActivityResult.
	 */
	private void openReasonPicker() {
		Intent intent = new Intent(this, ESSAddReason.class);
		intent.putExtra("REASON", reasonView.getText().toString());
		startActivityForResult(intent,3);
		overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Also used by showAlertAndClose to leave the screen after a successful save or delete.
		finish();
	}

	/**
	 * Each request code matches the screen that was opened. Results other than RESULT_OK leave the
	 * form unchanged.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			if(resultCode == RESULT_OK){
				Bundle extras = data.getExtras();
				String notesValue="";
				if(extras != null && extras.containsKey("MY_NOTES")){
					notesValue = extras.getString("MY_NOTES");
				}
				// If the extra is missing, the notes are cleared rather than left unchanged.
				notesView.setText(notesValue);
			}
			break;

		case 2:
			if(resultCode == RESULT_OK){
				Bundle extras = data.getExtras();

				ServerEndpoint delegatee = new ServerEndpoint();
				String functionId = "";
			
				if(extras != null && 
						extras.containsKey("DELEGATEE_DETAILS")){
					delegatee = (ServerEndpoint)extras.getSerializable("DELEGATEE_DETAILS");
				}
				if(extras != null && 
						extras.containsKey("FUNCTION_ID")){
					functionId = extras.getString("FUNCTION_ID");
				}

				// The returned endpoint is stored under FUNCTION_ID, replacing any earlier entry
				// with that id.
				if(delegatees == null || delegatees.size() == 0){
					delegatees.put(functionId,delegatee);
				}else{
					if(delegatees.containsKey(functionId)){
						delegatees.remove(functionId);
						delegatees.put(functionId, delegatee);
					}else{
						delegatees.put(functionId, delegatee);
					}
				}

				// All rows are rebuilt from the map in HashMap iteration order, so row order does
				// not follow the order in which functions were added.
				if(delegatees !=null && delegatees.size()>0){
					functionDetailsLayout.removeAllViews();
					for (Map.Entry<String, ServerEndpoint> entry : delegatees.entrySet()) {
						View v=createFunctionRow(R.layout.ess_delegation_function_item,entry.getValue());
						functionDetailsLayout.addView(v);
					}
					// The shared field refers to this same map rather than a copy.
					AppState.delegatees = delegatees;
				}
			}
			break;

		case 3:
			if(resultCode == RESULT_OK){
				Bundle extras = data.getExtras();
				String reasonValue="";
				if(extras != null && extras.containsKey("REASON")){
					reasonValue = extras.getString("REASON");
					// The code is read only when a REASON extra is present; otherwise it keeps its
					// old value while the text is cleared.
					reasonCode = extras.getString("REASON_CODE");
				}
				reasonView.setText(reasonValue);
			}
			break;
		}
	}

	/**
	 * Runs inside SaveDelegationTask.doInBackground. Dates are converted from the slashed display
	 * format to yyyyMMdd; edit mode adds the stored timestamps and an instance number taken from
	 * the slot's priority.
	 */
	private JSONObject buildRequestBody() throws JSONException {
		JSONObject delegationBody = new JSONObject();
		delegationBody.put("reason",
				reasonView.getText().toString());
		delegationBody.put("notes",
				notesView.getText().toString());
		String startDate=TimeUtils.reformatDate(
				startDateView.getText().toString(),
				AppState.dateFormatSlashed, 
				"yyyyMMdd",
				this);
		delegationBody.put("effectiveDate",startDate);
		String endDate=TimeUtils.reformatDate(
				endDateView.getText().toString(),
				AppState.dateFormatSlashed, 
				"yyyyMMdd",
				this);
		delegationBody.put("endDate",endDate);

		delegationBody.put("delegate",delegateSwitch.isChecked());	

		if(delegation!=null){
			delegationBody.put("updatedOn",
					delegation.getUpdatedAt());
			delegationBody.put("createdOn",
					delegation.getCreatedAt());
			delegationBody.put("delegationInstanceNo",
					delegation.getPriority());
		}else{
			// In add mode both timestamps are sent as 0 and no delegationInstanceNo is sent.
			delegationBody.put("updatedOn",
					0);
			delegationBody.put("createdOn",0);
		}

		delegationBody.put("updatedBy","");
		delegationBody.put("createdBy","");		

		// The employee id comes from the cached associateBasicDetailsBO object. If it is missing,
		// a JSONException is thrown here and caught in submitDelegation.
		JSONObject basicJsonObject = AppState.jsonCache.getJSONObject(
				"associateBasicDetailsBO");
		String employeeId = basicJsonObject.getString("employeeId");
		JSONArray delegateeArray=new JSONArray();

		// The delegatee array is sent empty when the switch is off, even if delegatees still holds
		// entries.
		if(delegateSwitch.isChecked() && delegatees != null && 
				delegatees.size()>0){
			for (Map.Entry<String, ServerEndpoint> entry : delegatees.entrySet()) {
				ServerEndpoint delegateeDetails=entry.getValue();
				JSONObject delegateeObject=new JSONObject();

				// Endpoint fields map to request fields as follows: protocol to delegateeId, host
				// to delegateeType, secure to delegate, path to functionId, and password to
				// unitId.
				delegateeObject.put("delegateeId",
						delegateeDetails.getProtocol());
				delegateeObject.put("delegateeType",
						delegateeDetails.getHost());
				delegateeObject.put("delegate",
						delegateeDetails.isSecure());
				delegateeObject.put("functionId",
						delegateeDetails.getPath());
				delegateeObject.put("unitId",
						delegateeDetails.getPassword());
				delegateeObject.put("employeeId","");
				
				if(delegation!=null){
					delegateeObject.put("updatedOn",
							delegation.getUpdatedAt());
					delegateeObject.put("createdOn",
							delegation.getCreatedAt());
					delegateeObject.put("delegationInstanceNo",
							delegation.getPriority());
				}

				delegateeArray.put(delegateeObject);
			}
		}

		delegationBody.put("delegateeDetails",delegateeArray);
		delegationBody.put("employeeId", employeeId);
		return delegationBody;
	}

	/**
	 * Resetting the shared map keeps this screen's rows from showing up on the next screen that
	 * reads AppState.delegatees.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		AppState.delegatees = new HashMap<String, ServerEndpoint>();
	}

	/**
	 * Loads the function settings that map function ids to labels. It shows a progress dialog
	 * before the request and hides it after.
	 */
	private class FetchFunctionsTask extends AsyncTask<Void, Void, String>{

		@Override
		protected String doInBackground(Void... params) {
			return fetchFunctions(params);
		}

		@Override
		protected void onPostExecute(String result) {
			onFetchResult(result);
		}

		@Override
		protected void onPreExecute() {
			if (!isFinishing()) {
				app.showProgressDialog(ESSAddEditDelegationActivity.this);
			}
		}

		protected String fetchFunctions(Void... params) {
			String responseString = "NC";

			try {
				if (!isFinishing()) {

					ArrayList<String> argumentList = new ArrayList<String>();
					String configUrl = ResourceUtils.formatString(ESSAddEditDelegationActivity.this,
							R.string.fetch_delegation_function_url,argumentList);
					String requestType = getString(R.string.json);
					responseString = RwsHttpClient.send(configUrl, "", getString(R.string.GET), requestType,
							ESSAddEditDelegationActivity.this, false);

					// The "NC" response and an empty JSON array both become null, so onFetchResult
					// skips parsing.
					if ("NC".equals(responseString)||
							"[]".equals(responseString)) {
						return null;
					}
				}
			} catch (Exception e) {
				EssLog.infoException(logTag, e);
			}
			return responseString;
		}

		protected void onFetchResult(String delegationResponseString){

			if (!isFinishing()) {
				app.hideProgress();
				// Responses containing "statusCode" are treated as error payloads and not parsed,
				// so rows then show raw function ids. The edited delegation is still drawn
				// afterwards.
				if(!ViewUtils.isBlank(delegationResponseString) && !(delegationResponseString.contains("statusCode"))){
					functionsResponse = (ConfigSettings) new FieldFactorySelector().createField(delegationResponseString,
							37, "JSON", ESSAddEditDelegationActivity.this);
					// The parsed settings are also published to AppState.functionSettings.
					AppState.functionSettings = functionsResponse;
				}

				if(delegation != null){
					populateDelegation();
				}
			}
		}
	}
	/**
	 * Posts the body from buildRequestBody to the save URL. Based on the parsed result it then
	 * shows an alert that either closes the screen or leaves it open.
	 */
	private class SaveDelegationTask extends AsyncTask<Void, Void, String>{
		@Override
		protected String doInBackground(Void... params) {
			return submitDelegation(params);
		}

		@Override
		protected void onPostExecute(String result) {
			onSaveResult(result);
		}

		@Override
		protected void onPreExecute() {
			if (!isFinishing()) {
				app.showProgressDialog(ESSAddEditDelegationActivity.this);
			}
		}
		protected String submitDelegation(Void... params) {
			String responseString = "NC";

			try {
				if (!isFinishing()) {

					ArrayList<String> argumentList = new ArrayList<String>();
					String configUrl = ResourceUtils.formatString(ESSAddEditDelegationActivity.this,
							R.string.delegation_save_url,argumentList);
					String requestBody=buildRequestBody().toString();
					String requestType = getString(R.string.json);
					responseString = RwsHttpClient.send(configUrl, requestBody, 
							getString(R.string.POST), 
							requestType,
							ESSAddEditDelegationActivity.this, false);

					// "NC" becomes null, which onSaveResult reports as "unable to save".
					if ("NC".equals(responseString)) {
						return null;
					}
				}
			} catch (JSONException e1) {
				EssLog.warnException(logTag, e1);
			}
			return responseString;
		}

		protected void onSaveResult(String delegationResponseString) {

			if (!isFinishing()) {
				app.hideProgress();

				if(!ViewUtils.isBlank(delegationResponseString)){
					// If parsing yields null, the generic "unable to save" alert is shown.
					LabeledResponse savedResponse = (LabeledResponse)new FieldFactorySelector().createField(delegationResponseString,
							17,"JSON",
							ESSAddEditDelegationActivity.this);
					// The server's message is preferred whenever it is not blank; the built-in
					// string is used only as a fallback.
					if(savedResponse!=null){
						String message=savedResponse.getMessage();
						// Label "1" means the save succeeded. Success uses showAlertAndClose so pressing
						// OK also leaves the screen.
						if(savedResponse.getStatusCode().equals("1")){
							if(!ViewUtils.isBlank(message)){
								showAlertAndClose(getString(R.string.ess_delegation), message);
							}else{
								showAlertAndClose(getString(R.string.ess_delegation),
										getString(R.string.ess_delegation_save_success));
							}	
						}else{
							if(!ViewUtils.isBlank(message)){
								showAlert(getString(R.string.ess_delegation), message);
							}else{
								showAlert(getString(R.string.ess_error_title),
										getString(R.string.ess_delegation_save_unable));
							}
						}

					}else{
						showAlert(getString(R.string.ess_error_title), 
								getString(R.string.ess_delegation_save_unable));
					}

				}else{
					showAlert(getString(R.string.ess_error_title), 
							getString(R.string.ess_delegation_save_unable));
				}
			}
		}
	}

	/**
	 * Sends a delete request for the edited delegation and parses the response body as a JSON
	 * object.
	 */
	private class DeleteDelegationTask extends AsyncTask<Void, Void, JSONObject>{

		@Override
		protected JSONObject doInBackground(Void... params) {
			return deleteDelegation(params);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			onDeleteResult(result);
		}

		@Override
		protected void onPreExecute() {
			if (!isFinishing()) {
				app.showProgressDialog(ESSAddEditDelegationActivity.this);
			}
		}

		protected JSONObject deleteDelegation(Void... params) {
			String responseString = "NC";
			JSONObject deleteResponse = null;

			try {
				if (!isFinishing()) {
					ArrayList<String> argumentList = new ArrayList<String>();
					// The only URL argument is the slot's priority value, the same number that
					// buildRequestBody sends as delegationInstanceNo. This requires delegation to
					// be non-null, which holds only in edit mode.
					argumentList.add(String.valueOf(delegation.getPriority()));
					String configUrl = ResourceUtils.formatString(ESSAddEditDelegationActivity.this,
							R.string.delete_associate_delegation_url,argumentList);
					String requestType = getString(R.string.json);
					responseString = RwsHttpClient.send(configUrl, "", 
							getString(R.string.ESS_DELETE), 
							requestType,
							ESSAddEditDelegationActivity.this, false);

					// "NC" and a JSON parse failure both end with a null result, which
					// onDeleteResult reports as "unable to delete".
					if ("NC".equals(responseString)) {
						return null;
					}else{
						deleteResponse = new JSONObject(responseString);
					}
				}
			} catch (JSONException e1) {
				EssLog.warnException(logTag, e1);
			}
			return deleteResponse;
		}

		protected void onDeleteResult(JSONObject deleteDelegationResponse) {

			if (!isFinishing()) {
				app.hideProgress();

				try {
					// A response without a statusCode field is treated as a failure, just like a
					// null response.
					if(deleteDelegationResponse!=null && 
							 deleteDelegationResponse.opt("statusCode")!=null){
						String message=deleteDelegationResponse.optString(
								"message");
						
						// Status "1" means success and closes the screen through showAlertAndClose.
						// Anything else keeps the form open.
						if("1".equals(deleteDelegationResponse.getString(
								"statusCode"))){
							if(!ViewUtils.isBlank(message)){
								showAlertAndClose(getString(R.string.ess_delete_delegation),message);
							}else{
								showAlertAndClose(getString(R.string.ess_delete_delegation),
										getString(R.string.ess_delegation_delete_success));
							}	
						}else{
							if(!ViewUtils.isBlank(message)){
								showAlert(getString(R.string.ess_delete_delegation), 
										message);
							}else{
								showAlert(getString(R.string.ess_error_title),
										getString(R.string.ess_delegation_delete_unable));
							}
						}
					}else{
						showAlert(getString(R.string.ess_error_title),
								getString(R.string.ess_delegation_delete_unable));
					}
				}catch (JSONException e1) {
					EssLog.warnException(logTag, e1);
				}
			}
		}
	}

	/**
	 * Pressing OK dismisses the dialog and then calls onBackPressed, which finishes the activity.
	 * Nothing is shown if the activity is already finishing.
	 */
	public void showAlertAndClose(String title, String message){
		try{
			if (!isFinishing()) {
				AlertDialog ad = new AlertDialog.Builder(this).create();
				ad.setTitle(title);
				ad.setMessage(message);
				ad.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ess_ok), 
					new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						onBackPressed();
					}
				});
				ad.show();
			}
		}catch(Exception e){
			EssLog.infoException(logTag,e);
		}
	}

}
