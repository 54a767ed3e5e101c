/*
 * Screen that lists the week's available and advertised shift requests from other associates,
 * filtered either to nearby units or to other stores. onCreate reads the cross-site flag, and
 * initViews reads the week bounds, the shared flag and the home unit id. Each onResume starts a
 * LoadTask, except the one right after a location result. LoadTask fetches the request lists, then
 * person info for the collected staff keys, then the associate's non-home units when cross-site is
 * on, storing each in fields that populateList reads on the UI thread. populateList sorts and
 * filters the requests, puts a header row in front of each group and hands the flat list to
 * ShiftRequestAdapter.
 */
package com.valmeza.android.rws.ess.schedule;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.core.BaseActivity;
import com.valmeza.android.rws.ess.core.ESSApplication;
import com.valmeza.android.rws.ess.core.SessionKey;
import com.valmeza.android.rws.ess.helpers.DividerItemDecoration;
import com.valmeza.android.rws.ess.events.LegendDialogFragment;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.helpers.TimeUtils;
import com.valmeza.android.rws.ess.model.AssociateDetails;
import com.valmeza.android.rws.ess.model.ShiftRequestLists;
import com.valmeza.android.rws.ess.model.UnitDetailsResponse;
import com.valmeza.android.rws.ess.model.PersonsInfo;
import com.valmeza.android.rws.ess.model.ShiftRequest;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.shiftrequest.adapter.ShiftRequestAdapter;
import com.valmeza.android.rws.ess.util.AppState;
import com.valmeza.android.rws.ess.util.FieldFactorySelector;
import com.valmeza.android.rws.ess.util.ResourceUtils;
import com.valmeza.android.rws.ess.util.RwsHttpClient;
import com.valmeza.android.rws.ess.util.collections.CollectionUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ESSFindWork extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "$" + ESSFindWork.class.getSimpleName() + "$";
	/**
	 * Set by LoadTask off the UI thread; when it stays null, populateList shows the empty message.
	 */
	private ShiftRequestLists workRequests;
	/**
	 * Stays null unless the launching intent carries a "weekStart" extra; LoadTask formats both
	 * week bounds into its request URLs.
	 */
	private Date weekStart = null;
	private Date weekEnd;
	private RecyclerView recyclerView;
	private ESSApplication app = null;
	private PersonsInfo personsInfo;
	/**
	 * Starts empty rather than null, so the equals checks in populateList still work when the
	 * cached details lack a home unit.
	 */
	private String homeUnitId = "";
	private TextView emptyView;
	private TextView otherRequestLabel;
	/**
	 * Holds a unit-details map keyed by unit id, fetched only when cross-site is enabled;
	 * populateList uses it to tell other-store requests from nearby ones.
	 */
	private UnitDetailsResponse nonHomeStore;
	private LinearLayout requestsContainer;
	private boolean crossSiteEnabled = false;
	private boolean isShared = false;
	/**
	 * Flipped by the filter label; updateFilterButton forces it back to true whenever the label is
	 * hidden, so the nearby rules are then the only ones applied.
	 */
	private boolean nearbyOnly = true;//default near by only
	private Location location;
	/**
	 * Set in onActivityResult and cleared by the next onResume, so returning with a location skips
	 * exactly one reload.
	 */
	private  boolean  locationUpdated = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ess_thm2_111_find_work);
		try {
			app = (ESSApplication) this.getApplicationContext();
			// The cast unboxes the session value; if it is absent or not a Boolean, the exception
			// is logged and initViews never runs.
			crossSiteEnabled =(boolean)app.getSessionValue(SessionKey.ENABLE_CROSS_SITE);
			initViews();
		} catch (Exception e) {
			EssLog.warnException(TAG, e);
		}
	}

	@Override
	public void onClick(View v) {
		try {
			if (!this.isFinishing()) {
				if (v.getId() == R.id.BTN_back) {
					onBackPressed();
				} else if (v.getId() == R.id.other_request_popup) {
					// For example, from "nearby" a tap switches to other-store mode, relabels the
					// button and refetches every list, not just the filter.
					nearbyOnly = !nearbyOnly;
					updateFilterButton();
					(new LoadTask()).execute();
				} else if (v.getId() == R.id.BTN_legend) {
					showLegend();
				}
			}
		} catch(Exception e){
			EssLog.infoException(TAG, e);
		}
	}

	public void onBackPressed() {
		// finish() is called after the default back handling so the activity closes.
		super.onBackPressed();
		finish();
	}
	@Override
	public void onResume() {
		super.onResume();
		try {
			// When coming back from request 20, onActivityResult runs before onResume, so the flag
			// it set prevents that one reload; later resumes reload again.
			if(!locationUpdated) {
				(new LoadTask()).execute();
			}else{
				locationUpdated = false;
			}
		} catch (Exception e) {
			EssLog.warnException(TAG, e);
		}
	}

	private void showLegend(){
		try {
			if(!this.isFinishing()) {
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				// Any legend already shown under the "dialog" tag is removed in the same
				// transaction, so repeated taps do not stack dialogs.
				Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
				if (prev != null) {
					ft.remove(prev);
				}

				DialogFragment newFragment = new LegendDialogFragment();
				Bundle args = new Bundle();
				newFragment.setArguments(args);
				newFragment.show(ft, "dialog");
			}
		} catch(Exception e){
			EssLog.warnException(TAG, e);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 20 is handled; the location, when present, reaches the adapter on the
		// next populateList. The flag is set even without data.
		if (requestCode == 20) {
			try {
				if (data != null && data.getExtras() != null) {
					location = (Location) data.getExtras().getParcelable("LOCATION");
				}
				locationUpdated = true;
			} catch (Exception e) {
				EssLog.infoException(TAG, e);
			}
		}
	}

	private void initViews() {
		try {
			if(!this.isFinishing()) {
				Bundle params = getIntent().getExtras();
				ImageButton btnBack;
				TextView weekTv;
				ImageButton btnLegend;
				try {
					if (params != null) {
						if (params.containsKey("weekStart")) {
							SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
							// Expects an eight-digit year-month-day string; a parse failure is
							// logged by the generic catch, and weekStart stays null.
							weekStart = simpleDateFormat.parse(params.getString("weekStart"));
							// weekEnd is derived only here, so it is set only when weekStart was
							// parsed.
							weekEnd = TimeUtils.endOfWeek(weekStart);

						}if (params.containsKey("isShared")) {
							isShared = params.getBoolean("isShared");						}
					}
					// A missing cache key raises JSONException, logged at debug level only, which
					// leaves homeUnitId empty.
					JSONObject basicDeatils = AppState.jsonCache.getJSONObject("associateBasicDetailsBO");
					homeUnitId = basicDeatils.getString("homeUnitId");
				}catch(JSONException e){
					EssLog.debug(TAG,e.getMessage());
				}catch( Exception e){
					EssLog.infoException(TAG, e);
				}
				weekTv = (TextView) findViewById(R.id.TV_week_hdr);

				btnBack = (ImageButton) findViewById(R.id.BTN_back);
				btnLegend = (ImageButton) findViewById(R.id.BTN_legend);
				emptyView = (TextView) findViewById(R.id.tv_empty);
				requestsContainer = (LinearLayout) findViewById(R.id.LL_other_req);
				otherRequestLabel = (TextView) findViewById(R.id.other_request_popup);
				recyclerView = (RecyclerView) findViewById(R.id.LV_req_details);
				recyclerView.setLayoutManager(new LinearLayoutManager(this));
				recyclerView.addItemDecoration(
						new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));

				// Sets the filter label's visibility and text before its click listener is
				// attached.
				updateFilterButton();
				btnBack.setOnClickListener(this);
				otherRequestLabel.setOnClickListener(this);
				btnLegend.setOnClickListener(this);
				weekTv.setText(getString(R.string.ess_week_indicator)+" "+new SimpleDateFormat(AppState.dateFormatMonthDayYear,
						Locale.getDefault()).format(weekStart));
			}
		} catch (Exception e) {
			EssLog.warnException(TAG, e);
		}
	}

	private void updateFilterButton(){
		try {
			// The filter toggle appears only when cross-site is enabled and the screen was opened
			// as shared; its text names the current mode.
			if (crossSiteEnabled && isShared) {
				otherRequestLabel.setVisibility(View.VISIBLE);
				if (nearbyOnly) {
					otherRequestLabel.setText(getString(R.string.ess_near_by));
				} else {
					otherRequestLabel.setText(getString(R.string.ess_my_store));
				}
			} else {
				nearbyOnly = true;
				otherRequestLabel.setVisibility(View.GONE);
			}
		}catch (Exception e){
			EssLog.infoException(TAG,e);
		}

	}

	/**
	 * Builds one flat list: an "AV" header and the filtered available requests, then, if the
	 * resource flag allows, an "AD" header and the filtered advertised requests.
	 */
	private void populateList() {
		if (!this.isFinishing()) {
			try {
				List<ShiftRequest> list = new ArrayList();
				if (workRequests != null) {
						//to add header for Available requests
						ShiftRequest availHeader = new ShiftRequest();
						if(workRequests.getAvailable().size() != 0){
							List<ShiftRequest> aList = workRequests.getAvailable();
							List<ShiftRequest> nearByList = new ArrayList<>();
							// Sorts the list held by workRequests in place, by shift date and then
							// start time.
							Collections.sort(aList, new WorkComparator());
							// Nearby mode keeps a request with a blank unit, the home unit, or,
							// with cross-site on, a unit missing from the non-home map or any unit
							// when not shared. Example: cross-site on, shared, unit present in the
							// map, so it is dropped here but kept in other-store mode.
							if(nearbyOnly) {
								for(int i = 0; i < aList.size(); i++){
									ShiftRequest req = aList.get(i);
									if(ViewUtils.isBlank(req.getUnitId())){
										nearByList.add(req);
									}else if (homeUnitId.equals(req.getUnitId())){
										// home unit id's shift requests
										nearByList.add(req);
									}else 	if (crossSiteEnabled && nonHomeStore != null && nonHomeStore.getUnitDetails() != null && !nonHomeStore.getUnitDetails().containsKey(req.getUnitId())) {
										nearByList.add(req);
									}else 	if(crossSiteEnabled && !isShared ){
										nearByList.add(req);
									}
								}
							}else{
								// Other-store mode keeps only non-blank, non-home units found in
								// the non-home map; with no map loaded, nothing passes.
								for(int i = 0; i < aList.size(); i++){
									ShiftRequest req = aList.get(i);
									if(!ViewUtils.isBlank(req.getUnitId()) && !homeUnitId.equals(req.getUnitId()) && nonHomeStore != null && nonHomeStore.getUnitDetails() != null && nonHomeStore.getUnitDetails().containsKey(req.getUnitId()) ){
										//other's work
											nearByList.add(req);
									}
								}
							}
							if(!CollectionUtils.isNullOrEmpty(nearByList)) {
								availHeader.setHeaderRow(true);
								availHeader.setType("AV");
								list.add(availHeader);
								list.addAll(nearByList);
							}
						}
					// Advertised requests are shown only when the ess_allow_advertise_shifts
					// resource is true; they use the same two filters as the available ones.
					if (getResources().getBoolean(R.bool.ess_allow_advertise_shifts)) {
						//to add header for advertised requests
						ShiftRequest adHeader = new ShiftRequest();
						if(workRequests.getAdvertised().size() != 0){
							List<ShiftRequest> aList = workRequests.getAdvertised();
							List<ShiftRequest> nearByList = new ArrayList<>();
							Collections.sort(aList, new WorkComparator());
							if(nearbyOnly) {
								for (int i = 0; i < aList.size(); i++) {
									ShiftRequest req = aList.get(i);
									if (ViewUtils.isBlank(req.getUnitId())) {
										nearByList.add(req);
									} else if (homeUnitId.equals(req.getUnitId())) {
										// home unit id's shift requests
										nearByList.add(req);
									} else if (crossSiteEnabled && nonHomeStore != null && nonHomeStore.getUnitDetails() != null && !nonHomeStore.getUnitDetails().containsKey(req.getUnitId())) {
										nearByList.add(req);
									} else if (crossSiteEnabled && !isShared) {
										nearByList.add(req);
									}
								}
							}else{
								for(int i = 0; i < aList.size(); i++){
									ShiftRequest req = aList.get(i);
									if(!ViewUtils.isBlank(req.getUnitId()) && !homeUnitId.equals(req.getUnitId()) && nonHomeStore != null && nonHomeStore.getUnitDetails() != null && nonHomeStore.getUnitDetails().containsKey(req.getUnitId()) ){
										//other's work
										nearByList.add(req);
									}
								}
							}
							if(!CollectionUtils.isNullOrEmpty(nearByList)) {
								adHeader.setHeaderRow(true);
								adHeader.setType("AD");
								list.add(adHeader);
								list.addAll(nearByList);
							}
						}
					}
					// A list without any rows, header rows included, shows the empty message
					// instead of the recycler.
					if (!ViewUtils.isEmptyList(list)) {
						emptyView.setVisibility(View.GONE);
						requestsContainer.setVisibility(View.VISIBLE);
						recyclerView.setVisibility(View.VISIBLE);
						final ShiftRequestAdapter adapter;
						// The adapter receives the unit map only when non-home stores were loaded;
						// otherwise it gets null.
						if(nonHomeStore != null) {
							 adapter = new ShiftRequestAdapter(this, list, weekStart, personsInfo, nonHomeStore.getUnitDetails(), nearbyOnly,location);
						}else {
							 adapter = new ShiftRequestAdapter(this, list, weekStart, personsInfo,null, nearbyOnly,location);
						}
						recyclerView.setAdapter(adapter);
					} else {
						requestsContainer.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
						emptyView.setText(getString(R.string.ess_no_find_work_requests));
					}
				} else {
					requestsContainer.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
					emptyView.setText(getString(R.string.ess_no_find_work_requests));
				}
			} catch (Exception e) {
				EssLog.warnException(TAG, e);
			}
		}
	}


	/**
	 * Always returns null; its results reach the UI through the activity's fields, not through the
	 * result value.
	 */
	private class LoadTask extends AsyncTask<Void, Void, AssociateDetails> {
		/**
		 * Holds the last HTTP response body of the run, which onPostExecute checks for an error
		 * status.
		 */
		String responseBody = "";
		/**
		 * Sent as the first URL parameter, ahead of the start and end dates.
		 */
		String weekType = "B";

		protected void onPreExecute() {
			try {
				if(!ESSFindWork.this.isFinishing()) {
					// The progress dialog is hidden in onPostExecute, but only when the activity
					// is not finishing.
					app.showProgressDialog(ESSFindWork.this);
				}
			} catch (Exception e) {
				EssLog.warnException(TAG, e);
			}
		}

		protected AssociateDetails doInBackground(Void... params) {
			try {
				if(!ESSFindWork.this.isFinishing()) {
					//fetching find work details.
					String stDate = new SimpleDateFormat("yyyyMMdd", Locale.US).format(weekStart);
					String endDate = new SimpleDateFormat("yyyyMMdd", Locale.US).format(weekEnd);
					ArrayList<String> paramList = new ArrayList<String>();
					paramList.add(weekType);
					paramList.add(stDate);
					paramList.add(endDate);
					String fwUrl = ResourceUtils.formatString(ESSFindWork.this,R.string.weekly_other_shift_request_url, paramList);
					responseBody = RwsHttpClient.send(fwUrl, "", ESSFindWork.this.getString(R.string.GET),
							ESSFindWork.this.getString(R.string.json), ESSFindWork.this);

					// The response is parsed into ShiftRequestLists through FieldFactorySelector;
					// a null result skips the staff-key collection.
					workRequests = (ShiftRequestLists) new FieldFactorySelector().createField(responseBody, 13, "JSON", ESSFindWork.this);
					// A HashSet removes duplicate staff keys across the advertised, available,
					// extra-work and swap lists, so a person with several requests is sent once.
					Set<String> personIds = new HashSet<String>();
					if (workRequests != null) {
						// collecting person ids of all requests
						if(!ViewUtils.isEmptyList(workRequests.getAdvertised())){
							for (int i = 0; i < workRequests.getAdvertised().size(); i++) {
								personIds.add(((ShiftRequest) workRequests.getAdvertised().get(i)).getStaffKey());
							}
						}
						if(!ViewUtils.isEmptyList(workRequests.getAvailable())){
							for (int i = 0; i < workRequests.getAvailable().size(); i++) {
								personIds.add(((ShiftRequest) workRequests.getAvailable().get(i)).getStaffKey());
							}
						}
						if(!ViewUtils.isEmptyList(workRequests.getExtraWork())){
							for (int i = 0; i < workRequests.getExtraWork().size(); i++) {
								personIds.add(((ShiftRequest) workRequests.getExtraWork().get(i)).getStaffKey());
							}
						}
						if(!ViewUtils.isEmptyList(workRequests.getSwap())){
							for (int i = 0; i < workRequests.getSwap().size(); i++) {
								personIds.add(((ShiftRequest) workRequests.getSwap().get(i)).getStaffKey());
							}
						}
					}

					// With no staff keys the person-info call is skipped, and personsInfo keeps
					// whatever an earlier load stored.
					if (!CollectionUtils.isNullOrEmpty(personIds)) {
						//fetching person info for weekly shift requests.
						ArrayList<String> lst = new ArrayList();
						lst.add(stDate);
						lst.add(endDate);
						String personInfosURL = ResourceUtils.formatString(ESSFindWork.this, R.string.get_basic_persons_info, lst);
						// The POST body is the set's toString form, bracketed and comma-separated,
						// e.g. "[k1, k2]".
						String personInfoJson = personIds.toString();
						String response = RwsHttpClient.send(personInfosURL, personInfoJson, ESSFindWork.this.getString(R.string.POST),
								ESSFindWork.this.getString(R.string.json), ESSFindWork.this);
						personsInfo = (PersonsInfo) new FieldFactorySelector().createField(response, 30, "JSON", ESSFindWork.this);
					}
					// Re-reads the session flag instead of using crossSiteEnabled.
					if((boolean)app.getSessionValue(SessionKey.ENABLE_CROSS_SITE)){
						try {
							JSONObject basicDeatils = AppState.jsonCache.getJSONObject("associateBasicDetailsBO");
							String personId = basicDeatils.getString("personId");
							//fetching non home stores of the associate.
							ArrayList<String> pm = new ArrayList();
							pm.add(personId);
							pm.add(stDate);
							pm.add(endDate);
							String nonHomeURL = ResourceUtils.formatString(ESSFindWork.this, R.string.fetch_non_home_store_url, pm);
							// Overwrites responseBody, so when this call runs, onPostExecute
							// checks this response rather than the shift-request one.
							responseBody = RwsHttpClient.send(nonHomeURL, "", ESSFindWork.this.getString(R.string.GET),
									ESSFindWork.this.getString(R.string.json), ESSFindWork.this);
							// A blank body leaves nonHomeStore from an earlier load; any exception
							// in this block clears it to null.
							if (!ViewUtils.isBlank(responseBody)) {
								nonHomeStore = (UnitDetailsResponse) new FieldFactorySelector().createField(responseBody, 36, "JSON", ESSFindWork.this);
							}
						}catch (Exception e){
							EssLog.infoException(TAG,e );
							nonHomeStore = null;
						}
					}
				}
			}
			catch (Exception e) {
				EssLog.warnException(TAG, e);
			}
			return null;
		}

		/**
		 * Everything here, including hiding the progress dialog, is skipped if the activity is
		 * finishing.
		 */
		protected void onPostExecute(AssociateDetails result) {
			if(!ESSFindWork.this.isFinishing()) {
				app.hideProgress();
				try {
					try {
						// A blank body still repopulates, using whatever the fields now hold.
						if(ViewUtils.isBlank(responseBody)){
							populateList();
						} else if (new JSONObject(responseBody).getInt("statusCode") == -1) {
							if(!ESSFindWork.this.isFinishing()) {
								final AlertDialog dialog = new AlertDialog.Builder(ESSFindWork.this).create();
								dialog.setTitle(getString(R.string.ess_error_title));
								dialog.setMessage(new JSONObject(responseBody).getString("message"));
								DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialogInterface, int id) {
										dialog.dismiss();
									}
								};
								dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ess_ok), listener);
								// The dialog cannot be cancelled, so only its OK button closes it.
								dialog.setCancelable(false);
								dialog.show();
							}
						}else{
							populateList();
						}
					} catch (JSONException e) {
						EssLog.warnException(TAG, e);
						populateList();
					}
				} catch (Exception e) {
					EssLog.warnException(TAG, e);
				}
			}
		}
	}
	//Sorting find work requests
	private class WorkComparator implements Comparator {
		/**
		 * Raw Comparator: both arguments are cast to ShiftRequest before comparison.
		 */
		public int compare(Object object1, Object object2) {
			ShiftRequest workItem1 = (ShiftRequest) object1;
			ShiftRequest workItem2 = (ShiftRequest) object2;
			return compareShifts(workItem1, workItem2);
		}

		/**
		 * Orders by shift date parsed as an integer, then by start time. Example: equal dates with
		 * start times "900" and "1300" compare 900 to 1300, giving a negative result.
		 */
		public int compareShifts(ShiftRequest workItem1, ShiftRequest workItem2) {
			try {
				int hourComparison = Integer.valueOf(workItem1.getShiftDate()).compareTo(Integer.valueOf(workItem2.getShiftDate()));
				if (hourComparison == 0) {
					int minuteComparison = Integer.valueOf(workItem1.getStartTime()).compareTo(Integer.valueOf(workItem2.getStartTime()));
					return minuteComparison;
				} else {
					return hourComparison;
				}
			} catch (Exception ex) {
				EssLog.warnException(TAG, ex);
				// When either value does not parse as an integer, the error is logged and 999 is
				// returned, ordering the first item after the second.
				return 999;
			}

		}
	}
}
