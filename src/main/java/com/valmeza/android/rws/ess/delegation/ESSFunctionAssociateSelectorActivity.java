/*
 * Lets the user pick an associate or a profile, chosen by the "DELEGATE_TO" extra, and hands the
 * choice back to the caller through setResult. onCreate finds the views, wires the home button and
 * a search box that filters the list, then calls loadFromIntent. loadFromIntent reads the extras
 * and starts one of two AsyncTasks. Each task shows a progress dialog and builds a GET URL from
 * the unit id, the manager's personId in AppState.jsonCache and a yyyyMMdd date range. It fetches
 * in the background and then fills a FilterableItemAdapter on the UI thread. Tapping a row puts
 * SEL_ITEM and SEL_ITEM_CODE extras on the result intent and finishes.
 */
package com.valmeza.android.rws.ess.delegation;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.availibility.adapter.FilterableItemAdapter;
import com.valmeza.android.rws.ess.availibility.adapter.FilterableItemAdapter.SelectionListener;
import com.valmeza.android.rws.ess.core.BaseActivity;
import com.valmeza.android.rws.ess.core.ESSApplication;
import com.valmeza.android.rws.ess.helpers.ConfigParser;
import com.valmeza.android.rws.ess.helpers.DividerItemDecoration;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.helpers.TimeUtils;
import com.valmeza.android.rws.ess.model.Associate;
import com.valmeza.android.rws.ess.model.ItemListResponse2;
import com.valmeza.android.rws.ess.model.OptionItem;
import com.valmeza.android.rws.ess.model.RequestInfo;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.util.AppState;
import com.valmeza.android.rws.ess.util.FieldFactorySelector;
import com.valmeza.android.rws.ess.util.ResourceUtils;
import com.valmeza.android.rws.ess.util.RwsHttpClient;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ESSFunctionAssociateSelectorActivity extends BaseActivity{

	private static final String logTag = "$"+ESSFunctionAssociateSelectorActivity.class.getSimpleName()+"$";
	private TextView titleView;
	private EditText searchView;
	private TextView emptyView;
	private RecyclerView recyclerView;
	private FilterableItemAdapter adapter;
	/**
	 * delegateTo selects the mode ("ASSOC" or "PROFILE"); the dates arrive in
	 * AppState.dateFormatSlashed and stay null when their extras are absent.
	 */
	private String delegateTo,startDate,endDate,unitId;

	/**
	 * Profiles that ProfileLoadTask matches by code; it only appends to this list.
	 */
	private ArrayList<RequestInfo> selectableItems = new ArrayList<RequestInfo>();
	/**
	 * Seeded from AppState.formDefinition in onCreate, so showAssociates falls back to that list
	 * when the fetch yields nothing usable.
	 */
	private ItemListResponse2 associateResponse;
	/**
	 * Never changed in this class, so the "clear" branch in the selection listeners fires only for
	 * a row whose code is the empty string.
	 */
	private String selectedCode ="";
	private ESSApplication application;

	@Override
	public void onCreate(Bundle safedInstanceState) {
		super.onCreate(safedInstanceState);
		setContentView(R.layout.ess_activity_reason_selector);
		try{

			// The cast requires the application class to be ESSApplication; it owns the progress
			// dialog that both tasks show and hide.
			application = (ESSApplication) getApplicationContext();

			titleView = (TextView) findViewById (R.id.tv_title);
			emptyView = (TextView) findViewById (R.id.tv_empty);
			searchView = (EditText) findViewById (R.id.et_search);
			ImageButton homeButton = (ImageButton) findViewById (R.id.btn_home);
			recyclerView = (RecyclerView) findViewById(R.id.reasons_recycler_view);
			recyclerView.setLayoutManager(new LinearLayoutManager(this));
			recyclerView.addItemDecoration(new DividerItemDecoration(this,1));

			// The search box stays hidden until a task has built a non-empty list.
			searchView.setVisibility(View.GONE);
			titleView.setText(getString(R.string.ess_select_function));

			homeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onBackPressed();
					finish();
				}
			});

			searchView.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Filtering needs an adapter, so text typed before a list loads is ignored.
					if(searchView.getText().toString()!=null && adapter !=null)
						adapter.getFilter().filter(s.toString());
				}
			});
			associateResponse = AppState.formDefinition;

			// Must run after the views are found, because it sets titleView and starts tasks that
			// later touch the other views.
			loadFromIntent();

		}catch(Exception e){
			// Setup errors are only logged, so the activity can stay open with a partly wired
			// screen.
			EssLog.infoException(logTag, e);
		}
	}

	/**
	 * Load data from intent extra.
	 */
	private void loadFromIntent() {
		try{
			Bundle extras = this.getIntent().getExtras();
			if (extras != null) {
				// DELEGATE_TO is read without a key check; the other three extras keep their
				// previous value, null at first, when missing.
				delegateTo = extras.getString("DELEGATE_TO");
				if(extras.containsKey("START_DATE"))
					startDate = extras.getString("START_DATE");
				if(extras.containsKey("END_DATE"))
					endDate = extras.getString("END_DATE");
				if(extras.containsKey("UNIT_ID"))
					unitId = extras.getString("UNIT_ID");
			}
			// Any other value, null included, starts no task, leaving the default "select
			// function" title and an empty screen.
			if("ASSOC".equals(delegateTo)){
				titleView.setText(getString(R.string.ess_select_associate));
				new AssociateLoadTask().execute();
			}else if("PROFILE".equals(delegateTo)){
				titleView.setText(getString(R.string.ess_select_profile));
				new ProfileLoadTask().execute();
			}
		}catch(Exception e){
			EssLog.infoException(logTag, e);
		}

	}

	private class ProfileLoadTask extends AsyncTask<Void, Void, String>{

		private String formattedStart;
		private String formattedEnd;
		@Override
		protected void onPreExecute() {

			// Skipping the dialog while the activity is finishing avoids attaching a dialog to a
			// closing window.
			if(!isFinishing()){
				application.showProgressDialog( ESSFunctionAssociateSelectorActivity.this);
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			return fetchProfiles(params);
		}

		protected String fetchProfiles(Void... params) {
			// "NC" is returned unchanged if the activity is finishing or a JSON or parse error
			// fires before the request. showProfiles then fails to parse "NC" as an array, logs
			// the error and keeps the empty message.
			String response = "NC";
			try{
				if(!isFinishing()){
					// If either date is blank, both ends of the range come from the week
					// containing today, as computed by TimeUtils.
					if(ViewUtils.isBlank(startDate) || ViewUtils.isBlank(endDate)){
						Date currentDate = new Date();
						Date startOfWeek =TimeUtils.startOfWeek(currentDate);
						Date endOfWeek = TimeUtils.endOfWeek(currentDate);
						formattedStart = (new SimpleDateFormat("yyyyMMdd", Locale.getDefault())).format(startOfWeek);
						formattedEnd = (new SimpleDateFormat("yyyyMMdd", Locale.getDefault())).format(endOfWeek);
					}else{
						Date stDate = new SimpleDateFormat(AppState.dateFormatSlashed, Locale.getDefault()).parse(startDate);
						Date enDate = new SimpleDateFormat(AppState.dateFormatSlashed, Locale.getDefault()).parse(endDate);
						formattedStart = (new SimpleDateFormat("yyyyMMdd", Locale.getDefault())).format(stDate);
						formattedEnd = (new SimpleDateFormat("yyyyMMdd", Locale.getDefault())).format(enDate);
					}
					// getJSONObject and getString throw JSONException when the cached details or
					// personId are missing; the catch below logs it.
					JSONObject jsonObject = AppState.jsonCache.getJSONObject("associateBasicDetailsBO");
					String managerPersonId = jsonObject.getString("personId");
					// The order fills the URL template's placeholders: unit id, manager personId,
					// start date, end date.
					ArrayList<String> argsList = new ArrayList<String>();
					argsList.add(unitId);
					argsList.add(managerPersonId);
					argsList.add(formattedStart);
					argsList.add(formattedEnd);

					String url = ResourceUtils.formatString(
							ESSFunctionAssociateSelectorActivity.this,
							R.string.fetch_delegate_profile_list_url, argsList);
					String format = getString(R.string.json);

					response = RwsHttpClient.send(url, "",getString(R.string.GET), format,ESSFunctionAssociateSelectorActivity.this,false);
					// An unreachable result ("NC") and an empty array are both turned into null so
					// that showProfiles shows only the empty message.
					if("NC".equals(response)||"[]".equals(response))
						response = null;
				}
			}catch(JSONException e){
				EssLog.warnException(logTag, e);
			}catch (ParseException e) {
				EssLog.warnException(logTag, e);
			}
			return response;
		}

		@Override
		protected void onPostExecute(String response) {
			showProfiles(response);
		}

		/**
		 * Show profiles.
		 *
		 * @param response the response
		 */
		protected void showProfiles(String response) {
			// The "no applicable profile" message is shown first and hidden again only once at
			// least one known profile matches.
			if(!isFinishing()){
				application.hideProgress();
				searchView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
				emptyView.setText(getString(R.string.ess_no_applicable_profile));
				// A body containing "statusCode" is treated as an error payload rather than a
				// list.
				if(!ViewUtils.isBlank(response)&&!response.contains("statusCode"))
				{
					HashMap<String, RequestInfo> profiles = ConfigParser.getUserProfiles();
					try{
						JSONArray jsonArray = new JSONArray(response);
						if(jsonArray != null || jsonArray.length()>0){
							for(int i=0;i<jsonArray.length();i++){
								// Each array element is a comma-separated string of codes; for
								// example, an element "A,B" adds the profiles for A and then B.
								// Unknown codes are dropped, and a repeated code adds the same
								// profile twice.
								String profileCodes = jsonArray.get(i).toString();
								String [] splits = profileCodes.split(",");
								for(String code:splits){
									if(profiles.containsKey(code))
										selectableItems.add(profiles.get(code));
								}
							}
						}
					}catch(JSONException e){
						EssLog.warnException(logTag, e);
					}

					if(!(selectableItems ==null || selectableItems.size()<=0)){
						emptyView.setVisibility(View.GONE);
						searchView.setVisibility(View.VISIBLE);
						// RequestInfo entries are copied into Associate objects because
						// FilterableItemAdapter only takes Associate rows.
						ArrayList<Associate> items = new ArrayList<Associate>();
						for(int i =0; i<selectableItems.size();i++){
							Associate values = new Associate();
							values.setCode(selectableItems.get(i).getCode());
							values.setDescription(selectableItems.get(i).getDescription());
							items.add(values);
						}

						recyclerView.setVisibility(View.VISIBLE);
						adapter = new FilterableItemAdapter(items,selectedCode,ESSFunctionAssociateSelectorActivity.this, new SelectionListener(){

							@Override
							public void onItemSelected(Associate associate) {
								try{
									Intent intent = new Intent();
									// Choosing the already-selected code returns empty strings, so
									// the caller can clear its selection.
									if(selectedCode.equals(associate.getCode())){
										intent.putExtra("SEL_ITEM","");
										intent.putExtra("SEL_ITEM_CODE","");
									}
									else{
										intent.putExtra("SEL_ITEM",associate.getDescription());
										intent.putExtra("SEL_ITEM_CODE",associate.getCode());
									}
									// RESULT_OK is set before finish so the caller's
									// onActivityResult receives the extras.
									setResult(RESULT_OK, intent);
									finish();
								}catch(Exception e){
									EssLog.infoException(logTag, e);
								}

							}
						});
						recyclerView.setAdapter(adapter);

					}else{
						searchView.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
						emptyView.setText(getString(R.string.ess_no_applicable_profile));
					}
				}
			}

		}

	}

	private class AssociateLoadTask extends AsyncTask<Void, Void, String>{

		private String formattedStart;
		private String formattedEnd;
		@Override
		protected void onPreExecute() {

			if(!isFinishing()){
				application.showProgressDialog( ESSFunctionAssociateSelectorActivity.this);
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			return fetchAssociates(params);
		}

		/**
		 * Same date, argument and null handling as fetchProfiles, but it calls the associate-list
		 * URL.
		 */
		protected String fetchAssociates(Void... params) {
			String response = "NC";
			try{
				if(!isFinishing()){
					if(ViewUtils.isBlank(startDate) || ViewUtils.isBlank(endDate)){
						Date currentDate = new Date();
						Date startOfWeek =TimeUtils.startOfWeek(currentDate);
						Date endOfWeek = TimeUtils.endOfWeek(currentDate);
						formattedStart = (new SimpleDateFormat("yyyyMMdd", Locale.getDefault())).format(startOfWeek);
						formattedEnd = (new SimpleDateFormat("yyyyMMdd", Locale.getDefault())).format(endOfWeek);
					}else{
						Date stDate = new SimpleDateFormat(AppState.dateFormatSlashed, Locale.getDefault()).parse(startDate);
						Date enDate = new SimpleDateFormat(AppState.dateFormatSlashed, Locale.getDefault()).parse(endDate);
						formattedStart = (new SimpleDateFormat("yyyyMMdd", Locale.getDefault())).format(stDate);
						formattedEnd = (new SimpleDateFormat("yyyyMMdd", Locale.getDefault())).format(enDate);
					}
					JSONObject jsonObject = AppState.jsonCache.getJSONObject("associateBasicDetailsBO");
					String managerPersonId = jsonObject.getString("personId");
					ArrayList<String> argsList = new ArrayList<String>();
					argsList.add(unitId);
					argsList.add(managerPersonId);
					argsList.add(formattedStart);
					argsList.add(formattedEnd);

					String url = ResourceUtils.formatString(
							ESSFunctionAssociateSelectorActivity.this,
							R.string.fetch_delegate_associate_list_url, argsList);
					String format = getString(R.string.json);

					response = RwsHttpClient.send(url, "",getString(R.string.GET), format,ESSFunctionAssociateSelectorActivity.this,false);
					if("NC".equals(response)||"[]".equals(response))
						response = null;
				}
			}catch(JSONException e){
				EssLog.warnException(logTag, e);
			}catch (ParseException e) {
				EssLog.infoException(logTag, e);
			}
			return response;
		}

		@Override
		protected void onPostExecute(String response) {
			showAssociates(response);
		}

		/**
		 * Show associates.
		 *
		 * @param response the response
		 */
		protected void showAssociates(String response) {
			if(!isFinishing()){
				application.hideProgress();
				// Only a non-blank body without "statusCode" replaces associateResponse; otherwise
				// the value seeded in onCreate is kept.
				if(!ViewUtils.isBlank(response)&&!response.contains("statusCode")){
					FieldFactorySelector factorySelector = new FieldFactorySelector();
					associateResponse = (ItemListResponse2) factorySelector.createField(
							response, 38, "JSON", ESSFunctionAssociateSelectorActivity.this);
				}
				// A response whose items are null shows the "no eligible associate" message. An
				// empty item list still builds an empty, searchable list.
				if(!(associateResponse==null || associateResponse.getItems()==null)){
					emptyView.setVisibility(View.GONE);
					searchView.setVisibility(View.VISIBLE);
					ArrayList<Associate> values = new ArrayList<Associate>();
					// Each OptionItem's code and description are copied into an Associate row,
					// keeping the server's order.
					ArrayList<OptionItem> items = associateResponse.getItems();
					for(int i =0; i<items.size();i++){
						Associate associate = new Associate();
						associate.setCode(items.get(i).getCode());
						associate.setDescription(items.get(i).getDescription());
						values.add(associate);
					}

					recyclerView.setVisibility(View.VISIBLE);
					adapter = new FilterableItemAdapter(values,selectedCode,ESSFunctionAssociateSelectorActivity.this, new SelectionListener(){

						@Override
						public void onItemSelected(Associate associate) {
							Intent intent = new Intent();
							if(selectedCode.equals(associate.getCode())){
								intent.putExtra("SEL_ITEM","");
								intent.putExtra("SEL_ITEM_CODE","");
							}
							else{
								intent.putExtra("SEL_ITEM",associate.getDescription());
								intent.putExtra("SEL_ITEM_CODE",associate.getCode());
							}
							setResult(RESULT_OK, intent);
							finish();
						}
					});
					recyclerView.setAdapter(adapter);
				}else{
					searchView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
					emptyView.setText(getString(R.string.ess_no_eligible_associate));
				}
			}
		}
	}


}
