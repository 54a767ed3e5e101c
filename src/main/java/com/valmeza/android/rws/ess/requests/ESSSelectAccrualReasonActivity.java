/*
 * Lets the user pick an accrual reason code and returns it to the calling screen. On creation it
 * reads the effective date, current reason code and add type from the intent extras, then starts a
 * background task that posts a balance request and parses the reply into a reason map and a
 * reason-code list. showReasons filters that map, sorts it by description and gives it to the
 * adapter. Tapping a row returns the code and description with RESULT_OK and closes the screen. A
 * progress dialog is shown before the request and hidden once the response has been handled.
 */
package com.valmeza.android.rws.ess.requests;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.core.BaseActivity;
import com.valmeza.android.rws.ess.core.ESSApplication;
import com.valmeza.android.rws.ess.helpers.DividerItemDecoration;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.model.BalanceResponse;
import com.valmeza.android.rws.ess.model.Identity;
import com.valmeza.android.rws.ess.model.IdentityMapResponse;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.util.AppState;
import com.valmeza.android.rws.ess.util.FieldFactorySelector;
import com.valmeza.android.rws.ess.util.RwsHttpClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ESSSelectAccrualReasonActivity extends BaseActivity {

	private RecyclerView reasonList;
	/**
	 * Codes from the response, used only in rtaIntegration mode to choose which map entries to
	 * show; stays null if the response carried none.
	 */
	private ArrayList<String> reasonCodes;
	/**
	 * Created empty in the constructor, so showReasons has a non-null map even before the task
	 * finishes; it is replaced only when the response carries a map.
	 */
	private IdentityMapResponse reasonMap;
	private TextView emptyView;
	private ESSApplication app;
	/**
	 * These four fields default to empty strings, so the isBlank and equals checks that use them
	 * still work when an extra is absent.
	 */
	private String effectiveDate = "";
	private String reasonCode = "";
	private String requestType = "";
	private String addType = "";
	private static final String logTag ="$"+ESSSelectAccrualReasonActivity.class.getSimpleName()+"$";

	public ESSSelectAccrualReasonActivity() {
		super();
		reasonMap = new IdentityMapResponse();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.ess_select_accrual_reason_activity);
		ViewUtils.applyTheme(this);

		// Any failure during setup is logged, not thrown, which can leave the screen partly
		// initialised.
		try {
			app = (ESSApplication) getApplicationContext();
			Bundle params = getIntent().getExtras();
			if (params != null) {
				if (params.containsKey("EFF_DATE_STR")) {
					effectiveDate = params.getString("EFF_DATE_STR");
				}
				if (params.containsKey("ACCRUAL_REASON_CD")) {
					reasonCode = params.getString("ACCRUAL_REASON_CD");
				}
				if (params.containsKey("REQUEST_TYPE")) {
					requestType = params.getString("REQUEST_TYPE");
				}
				if (params.containsKey("ACCRUAL_ADD_TYPE")) {
					addType = params.getString("ACCRUAL_ADD_TYPE");
				}
			}
			// The extras must be read before this call, because initViews starts the task whose
			// request body uses effectiveDate.
			initViews();
		} catch (Exception e) {
			EssLog.infoException(logTag, e);
		}

	}

	private void initViews() {
		try {
			Button btnCancel = (Button) findViewById(R.id.btn_cancel);
			emptyView = (TextView) findViewById(R.id.tv_empty);
			reasonList = (RecyclerView) findViewById(R.id.accrual_reason_list);
			// The list needs its layout manager before the adapter set later by showReasons can
			// show any rows.
			reasonList.setLayoutManager(new LinearLayoutManager(this));
			reasonList.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));

			// Only starts the load; the adapter is attached later, on the main thread, through
			// onPostExecute, handleResponse and showReasons.
			new LoadReasonsTask().execute();

			btnCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
		} catch (Exception e) {
			EssLog.infoException(logTag, e);
		}
	}

	private void showReasons() {
		try {
			// Keyed by each reason's first value, so entries that share a code collapse to one
			// row.
			HashMap<String, Identity> filteredReasonMap = new HashMap<String, Identity>();

			if (reasonMap != null && reasonMap.getIdentities() != null) {
				reasonList.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);

				HashMap<String, Identity> reasons = reasonMap.getIdentities();
				if (reasons != null && reasons.size() > 0) {
					// Two filter modes. With rtaIntegration, only codes listed in reasonCodes
					// that also exist in the map are kept. Otherwise, with addType set, entries
					// whose third value contains it are kept, and with no addType the whole map is
					// shown.
					if (AppState.rtaIntegration) {
						// In this mode a null reasonCodes leaves the filtered map empty, so the
						// empty view is shown.
						if (null != reasonCodes) {
							for (int i = 0; i < reasonCodes.size(); i++) {
								if (reasons.containsKey(reasonCodes.get(i))) {
									Identity reason = reasons.get(reasonCodes.get(i));
									filteredReasonMap.put(reason.getFirst(), reason);
								}
							}
						}
					} else {
						if (!ViewUtils.isBlank(addType)) {
							Iterator it = reasons.entrySet().iterator();
							while (it.hasNext()) {
								Map.Entry<String, Identity> pair = (Map.Entry) it.next();
								EssLog.debug(logTag, pair.getKey() + " : " + pair.getValue());
								Identity accrualType = pair.getValue();
								// This is a substring match, so an addType of "AB" keeps an entry
								// whose third value is "AB,CD".
								if (accrualType.getThird().contains(addType)) {
									filteredReasonMap.put(accrualType.getFirst(), accrualType);
								}
							}
						} else {
							// No filtering here; the response map itself is used.
							filteredReasonMap = reasons;
						}
					}
					// Sorted by the second value (the description) with String.compareTo, which is
					// case-sensitive: every uppercase letter sorts before any lowercase one.
					ArrayList<Identity> alphabeticallyOrderedRequests = new ArrayList<>(filteredReasonMap.values());
					if (!ViewUtils.isEmptyList(alphabeticallyOrderedRequests)) {
						Collections.sort(alphabeticallyOrderedRequests, new ReasonDescriptionComparator());
						AccrualReasonAdapter itemAdapter = new AccrualReasonAdapter(alphabeticallyOrderedRequests);
						reasonList.setAdapter(itemAdapter);
					} else {
						reasonList.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					}

				} else {
					reasonList.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				}
			} else {
				reasonList.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			// On any failure, including a null description during sorting, the empty view is shown
			// instead of the list.
			EssLog.infoException(logTag, e);
			reasonList.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Builds the POST body for one day: effDate and endDate both hold the effective date as
	 * yyyyMMdd, or today when no date was passed in. Parsing the date or reading the unit id comes
	 * before every put, so a failure there is printed and an empty JSON object is returned.
	 */
	private JSONObject buildRequestBody() {
		JSONObject requestBody = new JSONObject();
		try {
			Date getDate = new Date();
			if (!ViewUtils.isBlank(effectiveDate)) {
				SimpleDateFormat newDateFormat = new SimpleDateFormat(AppState.dateFormatSlashed, Locale.getDefault());
				getDate = newDateFormat.parse(effectiveDate);
			}

			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
			String formattedDate = sdf.format(getDate);
			// The home unit id comes from the cached associate details; if that key is missing, a
			// JSONException is thrown and caught below.
			String unitId = AppState.jsonCache.getJSONObject("associateBasicDetailsBO").getString("homeUnitId");

			JSONArray requestTypeCategories = new JSONArray();
			requestTypeCategories.put("DO");
			requestTypeCategories.put("TO");
			requestBody.put("requestTypeCategories", requestTypeCategories);
			requestBody.put("effDate", formattedDate);
			requestBody.put("endDate", formattedDate);
			// Both times are sent as -1; the request asks for all reason codes and all balances
			// rather than the data for one reason.
			requestBody.put("startTime", -1);
			requestBody.put("endTime", -1);

			requestBody.put("fetchAllReasonCodes", true);
			requestBody.put("fetchAllBalances", true);
			requestBody.put("fetchReasonCdBalance", false);
			requestBody.put("fetchDuration", false);
			requestBody.put("fetchConflicts", false);
			requestBody.put("reasonCd", "");
			requestBody.put("unitId", unitId);


		} catch (Exception e) {
			e.printStackTrace();
		}

		return requestBody;
	}

	/**
	 * A raw Comparator that casts both arguments to Identity and compares their second values.
	 */
	private static class ReasonDescriptionComparator implements Comparator {
		@Override
		public int compare(Object o1, Object o2) {
			return compareDescriptions((Identity) o1, (Identity) o2);
		}

		public int compareDescriptions(Identity i1, Identity i2) {
			return i1.getSecond().compareTo(i2.getSecond());
		}
	}

	/**
	 * Keeps its own copy of the sorted list; both binding and the click handler read from that
	 * copy by position.
	 */
	public class AccrualReasonAdapter extends RecyclerView.Adapter<AccrualReasonAdapter.AccrualReasonViewHolder> {
		private ArrayList<Identity> items = new ArrayList<>();

		AccrualReasonAdapter(List<Identity> initialItems) {
			items.addAll(initialItems);
		}

		@NonNull
		@Override
		public AccrualReasonAdapter.AccrualReasonViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			return createItemHolder(parent, viewType);
		}

		@Override
		public void onBindViewHolder(@NonNull AccrualReasonViewHolder holder, int position) {
			bindItem(holder, position);
		}

		@Override
		public int getItemCount() {
			return items.size();
		}

		@NonNull
		public AccrualReasonAdapter.AccrualReasonViewHolder createItemHolder(@NonNull ViewGroup parent, int viewType) {
			return new AccrualReasonViewHolder(
					LayoutInflater
							.from(parent.getContext())
							.inflate(R.layout.ess_avail_selwk_item, parent, false));
		}

		/**
		 * The check icon is shown only on the row whose code equals reasonCode. Its visibility is
		 * set in both branches because recycled holders keep their previous state.
		 */
		public void bindItem(@NonNull final AccrualReasonViewHolder holder, final int position) {
			try {
				Identity reason = items.get(position);
				holder.titleView.setText(reason.getSecond());

				if (reasonCode.equals(reason.getFirst())) {
					holder.checkIcon.setVisibility(View.VISIBLE);
				} else {
					holder.checkIcon.setVisibility(View.GONE);
				}
				holder.reasonCode = reason.getFirst();
				holder.description = reason.getSecond();

			} catch (Exception e) {
				EssLog.infoException(logTag, e);
			}
		}

		class AccrualReasonViewHolder extends RecyclerView.ViewHolder {
			TextView titleView;
			String reasonCode;
			ImageView checkIcon;
			String description;

			public AccrualReasonViewHolder(View itemView) {
				super(itemView);

				titleView = (TextView) itemView.findViewById(R.id.TV_text);
				checkIcon = (ImageView) itemView.findViewById(R.id.im_check);
				itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// getAdapterPosition can return -1 while the layout is changing;
							// items.get then throws, and the error is logged rather than returning
							// a result.
							int pos = getAdapterPosition();
							Identity reason = items.get(pos);
							Intent returnIntent = new Intent();
							returnIntent.putExtra("REASON_CODE", reason.getFirst());
							returnIntent.putExtra("REASON_DESC", reason.getSecond());
							// The caller reads the reason from the REASON_CODE and REASON_DESC
							// extras.
							setResult(Activity.RESULT_OK, returnIntent);
							finish();
						} catch (Exception e) {
							EssLog.infoException(logTag, e);
						}
					}
				});
			}
		}
	}

	/**
	 * A non-static inner task: it reads the activity's fields and updates its views after the
	 * network call.
	 */
	private class LoadReasonsTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			return fetchReasons(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleResponse(result);
		}

		@Override
		protected void onPreExecute() {
			// The dialog is shown only while the activity is not finishing; handleResponse always
			// hides it.
			if (!isFinishing()) {
				app.showProgressDialog(ESSSelectAccrualReasonActivity.this);
			}
		}

		/**
		 * Runs off the main thread. It returns an empty string if the activity is finishing or the
		 * send fails, and handleResponse treats that as no data.
		 */
		protected String fetchReasons(Void... params) {
			String response = "";

			try {
				if (!isFinishing()) {
					JSONObject requestBody = buildRequestBody();
					response = RwsHttpClient.send(getString(R.string.fetch_accrual_data),
							requestBody.toString(),
							getString(R.string.POST),
							getString(R.string.json),
							ESSSelectAccrualReasonActivity.this, false);
				}
			} catch (Exception e) {
				EssLog.infoException(logTag, e);
			}
			return response;
		}

		protected void handleResponse(String result) {
			try {
				if (!isFinishing()) {
					if (!ViewUtils.isBlank(result)) {
						FieldFactorySelector fieldFactory = new FieldFactorySelector();
						// The factory's result is cast to BalanceResponse; a cast failure is
						// caught by the outer catch and logged.
						BalanceResponse response = (BalanceResponse) fieldFactory.createField(result, 41, "JSON", ESSSelectAccrualReasonActivity.this);
						if (response != null) {
							// A null map or code list in the response keeps the previous value, so
							// the initially empty map is used when none arrives.
							if (response.getReasonMap() != null) {
								reasonMap = response.getReasonMap();
							}
							if (response.getReasonCodes() != null) {
								reasonCodes = response.getReasonCodes();
							}

							showReasons();
						} else {
							reasonList.setVisibility(View.GONE);
							emptyView.setVisibility(View.VISIBLE);
						}
					} else {
						reasonList.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					}
				}
			} catch (Exception e) {
				EssLog.infoException(logTag, e);
			}
			// Outside the try, so the progress dialog is hidden even when handling throws or the
			// activity is finishing.
			app.hideProgress();
		}
	}
}
