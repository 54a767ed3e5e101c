/*
 * Shows one week of the associate's schedule on a my-requests tab and the week's shift requests on
 * an other-requests tab, and opens request screens when a row is tapped. Data arrives through a
 * chain of AsyncTasks started from onResume, the week arrows or the date picker. ScheduleTask
 * fills floaterData and preferredStores, AdvancedSummaryTask fills weekSchedule,
 * WeeklyScheduleTask fills shiftSchedule and unitDetails, and ShiftRequestsTask fills
 * shiftRequests, personsInfo and nonHomeStores, then calls refreshView. Each later step is started
 * from the previous step's main-thread callback, so the order is fixed. The background halves
 * write the fragment's fields directly. The week bounds, layoutType, isHomeStore and the floater
 * settings read in onCreateView decide which rows are drawn and which requests survive filtering.
 */
package com.valmeza.android.rws.ess.shiftrequest;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valmeza.android.common.NavigationListener;
import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.core.BaseFragment3;
import com.valmeza.android.rws.ess.core.ESSApplication;
import com.valmeza.android.rws.ess.core.SessionKey;
import com.valmeza.android.rws.ess.dashboard.ESSSliderActivity;
import com.valmeza.android.rws.ess.events.ScheduleBuilder;
import com.valmeza.android.rws.ess.helpers.ConfigParser;
import com.valmeza.android.rws.ess.helpers.DividerItemDecoration;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.helpers.TimeUtils;
import com.valmeza.android.rws.ess.model.AddressMapResponse;
import com.valmeza.android.rws.ess.model.ChapterSection;
import com.valmeza.android.rws.ess.model.LabeledResponse;
import com.valmeza.android.rws.ess.model.MediaList;
import com.valmeza.android.rws.ess.model.UnitDetailsResponse;
import com.valmeza.android.rws.ess.model.PagedQuery;
import com.valmeza.android.rws.ess.model.PersonsInfo;
import com.valmeza.android.rws.ess.model.ScheduleData;
import com.valmeza.android.rws.ess.model.ScheduleData2;
import com.valmeza.android.rws.ess.model.ScheduleListResponse;
import com.valmeza.android.rws.ess.model.ShiftNote;
import com.valmeza.android.rws.ess.model.ShiftRequest;
import com.valmeza.android.rws.ess.model.ShiftRequestLists;
import com.valmeza.android.rws.ess.model.TextRun;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.shiftrequest.adapter.ShiftRequestAdapter;
import com.valmeza.android.rws.ess.shiftrequest.adapter.ShiftRowInflater;
import com.valmeza.android.rws.ess.util.AppState;
import com.valmeza.android.rws.ess.util.DatePickerPopup;
import com.valmeza.android.rws.ess.util.FieldFactorySelector;
import com.valmeza.android.rws.ess.util.ResourceUtils;
import com.valmeza.android.rws.ess.util.RwsHttpClient;
import com.valmeza.android.rws.ess.util.collections.CollectionUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShiftTradeBoardFragment extends BaseFragment3 implements View.OnClickListener {
	private static final String TAG = "$" + ShiftTradeBoardFragment.class.getSimpleName() + "$";
	/**
	 * First day of the displayed week, always passed through TimeUtils.startOfWeek before use,
	 * with weekEnd derived from it by TimeUtils.endOfWeek. Every request URL and body formats
	 * these two dates, so both must be updated together before a fetch task is started.
	 */
	private Date weekStart;
	private Date weekEnd;
	private ESSApplication app;
	private ImageButton filterButton;
	/** The filter icon that buildRequestBody chose off the main thread, set when its task returns. */
	private Drawable filterIcon;
	private RadioButton myRequestsRadio;
	private RadioButton otherRequestsRadio;
	private TextView weekHeader;
	private TextView weekHeaderInvisible;
	private TextView myRequestPopup;
	private TextView otherRequestPopup;
	private ScrollView detailsScroll;
	private LinearLayout scheduleLayout;
	private LinearLayout otherRequestsLayout;
	private RecyclerView requestList;
	private TextView emptyView;
	private LinearLayout[] dayLayouts = null;
	/**
	 * Shift entries of the week from WeeklyScheduleTask; both renderers place an entry under a day
	 * when the entry's getStartPage equals that day's getIndex.
	 */
	private MediaList shiftSchedule;
	/**
	 * Per-day rows from AdvancedSummaryTask. The renderers read its first seven entries, and
	 * populateRequestList reads its first entry to choose an empty-list message.
	 */
	private ScheduleListResponse weekSchedule;
	/**
	 * Unit details for shifts outside the home unit, handed to every shift row inflated by the
	 * renderers; it is replaced only when the week has such shifts.
	 */
	private AddressMapResponse unitDetails;
	/**
	 * Parsed reply of ScheduleTask, supplying preferredStores, the floater store list, slot and
	 * period events and the meetings map. applySchedule replaces it only for a non-blank reply, so
	 * it can outlive a week change when a later fetch returns nothing.
	 */
	private ScheduleData floaterData;
	/**
	 * Set only from the LOCATION extra that comes back under request code 20, and passed to
	 * ShiftRequestAdapter the next time populateRequestList runs.
	 */
	private Location location;
	/**
	 * The four request lists from ShiftRequestsTask; populateRequestList sorts and filters them
	 * again on every call, so toggling the store side needs no refetch.
	 */
	private ShiftRequestLists shiftRequests;
	/**
	 * Person details fetched for the staff keys found in shiftRequests, passed to
	 * ShiftRequestAdapter; it is refreshed only when at least one list has entries.
	 */
	private PersonsInfo personsInfo;
	private boolean hasData = true;
	/**
	 * Home unit read from the cached associate details. populateRequestList treats items with this
	 * unit id as home-store items, and WeeklyScheduleTask leaves it out when collecting units to
	 * look up.
	 */
	private String homeUnitId = "";
	/**
	 * Passed to ShiftRowInflater.inflateScheduleDay; the detailed renderer sets it false and the
	 * summary renderer true just before each call.
	 */
	private boolean isSecondLayout = false;
	/**
	 * Schedule layout override: "S" and "D" replace the resource layout code with "1" and "2"; any
	 * other value, including the initial empty string, keeps the resource default.
	 */
	private String layoutType = "";
	/**
	 * Chooses the side of the other-requests filter: home-store items when true, nearby-store
	 * items when false. showMyRequestsTab resets it to true, and showOtherRequestsTab forces it
	 * true whenever no side toggle is offered.
	 */
	private boolean isHomeStore = true;
	/**
	 * Read once in onCreateView from the ENABLE_CROSS_SITE session value; ShiftRequestsTask reads
	 * that session value again on its own instead of using this field.
	 */
	private boolean crossSiteEnabled = false;
	/**
	 * Non-home store map from ShiftRequestsTask, set to null when that fetch throws. Its store map
	 * both decides nearby-side filtering and is handed to the adapter.
	 */
	private UnitDetailsResponse nonHomeStores;
	/**
	 * Copied from floaterData by applySchedule; a version 2 floater with none is prompted to
	 * choose stores instead of having requests fetched.
	 */
	private HashSet<String> preferredStores;
	/**
	 * Stores chosen on the filter screen under request code 19; when non-empty they take
	 * precedence over preferredStores in buildRequestBody.
	 */
	private HashSet<String> filteredStores;
	/**
	 * Whether floaterData lists any floater stores. It is recomputed each time
	 * showOtherRequestsTab runs, so populateRequestList must follow that call to see a current
	 * value.
	 */
	private boolean hasNonHomeStores = false;
	private boolean isFloater = false;
	/**
	 * Parsed from FLOATER_VERSION in productFeatures and left at -1 when absent. Only the value 2,
	 * together with isFloater, turns on the filter button, the POST request form and the floater
	 * filter rules.
	 */
	private int floaterVersion = -1;
	/**
	 * Set when the filter screen is cancelled, so the following onResume redraws the checked tab
	 * once and clears the flag.
	 */
	private boolean refreshOnResume = false;
	/**
	 * When true the extra-work section is left out of the request list and openDayRequest does
	 * nothing on a tap.
	 */
	private boolean hideAdditionalWork = false;
	/**
	 * Set when request code 20 returns, so the onResume that follows skips its ScheduleTask run
	 * once and clears the flag.
	 */
	private boolean skipNextRefresh = false;

	/**
	 * Binds the views, routes all their clicks to onClick and reads the cached associate and
	 * feature data before calling readArguments. That order matters because readArguments writes
	 * the week header and radio states and needs those views bound. Any exception is logged and
	 * the inflated view is still returned, so a failure leaves an unpopulated screen rather than a
	 * crash.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view;
		view = inflater.inflate(R.layout.ess_fragment_shift_trade_board, container, false);
		try {
			if (!isAdded()) {
				return view;
			} else if (getActivity() == null) {
				return view;
			} else {
				app = ((ESSApplication) getActivity().getApplicationContext());
				// If the session value is null or not a Boolean, the cast or unboxing throws here
				// and the outer catch skips all of the binding below.
				crossSiteEnabled = ((Boolean) app.getSessionValue(SessionKey.ENABLE_CROSS_SITE)).booleanValue();
				Button weekLeftButton = (Button) view.findViewById(R.id.IB_week_left);
				Button weekRightButton = (Button) view.findViewById(R.id.IB_week_right);
				LinearLayout arrowLeftLayout = (LinearLayout) view.findViewById(R.id.ll_arrow_left);
				LinearLayout arrowRightLayout = (LinearLayout) view.findViewById(R.id.ll_arrow_right);
				ImageButton navLinesButton = (ImageButton) view.findViewById(R.id.ib_nav_lines);
				ImageButton legendButton = (ImageButton) view.findViewById(R.id.BTN_legend);
				filterButton = ((ImageButton) view.findViewById(R.id.BTN_filter));
				myRequestsRadio = (RadioButton) view.findViewById(R.id.seg_rb_my_requests);
				otherRequestsRadio = (RadioButton) view.findViewById(R.id.seg_rb_other_requests);
				weekHeader = (TextView) view.findViewById(R.id.TV_week_hdr);
				weekHeaderInvisible = (TextView) view.findViewById(R.id.TV_week_hdr_invis);
				myRequestPopup = (TextView) view.findViewById(R.id.my_request_popup);
				otherRequestPopup = (TextView) view.findViewById(R.id.other_request_popup);
				detailsScroll = (ScrollView) view.findViewById(R.id.SV_req_details);
				scheduleLayout = (LinearLayout) view.findViewById(R.id.LL_sch_main);
				otherRequestsLayout = (LinearLayout) view.findViewById(R.id.LL_other_req);
				requestList = (RecyclerView) view.findViewById(R.id.LV_req_details);
				emptyView = (TextView) view.findViewById(R.id.tv_empty);
				// The RecyclerView needs a layout manager before an adapter can lay out rows;
				// populateRequestList sets a fresh adapter later.
				requestList.setLayoutManager(new LinearLayoutManager(getActivity()));
				requestList.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
				weekHeader.setOnClickListener(this);
				navLinesButton.setOnClickListener(this);
				legendButton.setOnClickListener(this);
				filterButton.setOnClickListener(this);
				weekLeftButton.setOnClickListener(this);
				weekRightButton.setOnClickListener(this);
				arrowLeftLayout.setOnClickListener(this);
				arrowRightLayout.setOnClickListener(this);
				myRequestsRadio.setOnClickListener(this);
				otherRequestsRadio.setOnClickListener(this);
				myRequestPopup.setOnClickListener(this);
				otherRequestPopup.setOnClickListener(this);
				try {
					// Each key is probed with has before it is read, so absent sections leave
					// homeUnitId empty, isFloater false and floaterVersion at -1.
					if (AppState.jsonCache != null) {
						if (AppState.jsonCache.has("associateBasicDetailsBO")) {
							homeUnitId = AppState.jsonCache.getJSONObject("associateBasicDetailsBO").getString("homeUnitId");
							if (AppState.jsonCache.getJSONObject("associateBasicDetailsBO").has("floater")) {
								isFloater = AppState.jsonCache.getJSONObject("associateBasicDetailsBO").getBoolean("floater");
							}
						}
						if ((AppState.jsonCache.has("productFeatures")) && (AppState.jsonCache.getJSONObject("productFeatures").has("FLOATER_VERSION"))) {
							// A FLOATER_VERSION that is not an integer throws
							// NumberFormatException, which the JSONException catch below does not
							// take; the outer catch logs it and readArguments is then not reached.
							floaterVersion = Integer.parseInt(AppState.jsonCache.getJSONObject("productFeatures").getString("FLOATER_VERSION"));
						}
						hideAdditionalWork = ConfigParser.getUicBoolean("HideAdditionalWorkRequests",
								"HIDE_ADDITIONAL_WORK_TAB", false);
					}
				} catch (JSONException jsonException) {
					EssLog.warnException(TAG, jsonException);
				}
				readArguments();
				((Boolean) app.getSessionValue(SessionKey.ENABLE_CROSS_SITE)).booleanValue();
			}
		} catch (Exception exception) {
			EssLog.warnException(TAG, exception);
		}

		return view;
	}

	/**
	 * Applies the launch arguments: layout override, selected date, store side and opening tab.
	 * The date is parsed as yyyy-MM-dd, falls back to today when missing or unparsable, and is
	 * snapped to its week before the header is written, so any day of a week opens that whole
	 * week. Only tab chrome is set here; data comes from the fetch chain that onResume starts.
	 */
	private void readArguments() {
		try {
			String strDate;
			if (!isAdded()) {
				return;
			} else if (getActivity() == null) {
				return;
			} else {
				Bundle bundle = getArguments();
				if ((bundle != null) && (bundle.containsKey("schdLayout"))) {
					layoutType = bundle.getString("schdLayout");
				}
				if ((bundle != null) && (bundle.containsKey("ess_sel_date"))) {
					strDate = bundle.getString("ess_sel_date");
					try {
						weekStart = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(strDate);
					} catch (ParseException parseException) {
						weekStart = new Date();
						EssLog.infoException(TAG, parseException);
					}
				} else {
					weekStart = new Date();
				}
				if ((bundle != null) && (bundle.containsKey("isHomeStore"))) {
					isHomeStore = bundle.getBoolean("isHomeStore");
				} else {
					isHomeStore = true;
				}

				// Defaults to true when the bundle or the key is absent, so the other-requests tab
				// opens unless the caller asks otherwise.
				boolean isOtherRequests = bundle != null && bundle.containsKey("isOtherRequests")
						? bundle.getBoolean("isOtherRequests") : true;
				weekStart = TimeUtils.startOfWeek(weekStart);
				weekEnd = TimeUtils.endOfWeek(weekStart);
				weekHeader.setText(
						getString(R.string.ess_week_indicator) + " " +
								new SimpleDateFormat(AppState.dateFormatMonthDayYear, Locale.getDefault()).format(weekStart));
				// ESSSliderActivity.sliderEnabled is a one-shot static flag: when set it checks
				// the my-requests radio and is cleared. Unlike the other branches it does not call
				// a show method, so the tab chrome waits for the next refreshView.
				if (ESSSliderActivity.sliderEnabled) {
					myRequestsRadio.setChecked(true);
					otherRequestsRadio.setChecked(false);
					ESSSliderActivity.sliderEnabled = false;

				} else if (isOtherRequests) {
					otherRequestsRadio.setChecked(true);
					myRequestsRadio.setChecked(false);
					showOtherRequestsTab();
				} else {
					myRequestsRadio.setChecked(true);
					otherRequestsRadio.setChecked(false);
					showMyRequestsTab();
				}

			}
		} catch (Exception exception) {
			EssLog.warnException(TAG, exception);
		}
	}

	/**
	 * Runs after onActivityResult when returning from a started activity, so the two flags set
	 * there take effect here. Unless skipNextRefresh is set, every resume starts the full fetch
	 * chain through ScheduleTask, so each return to this screen refetches the current week.
	 */
	public void onResume() {
		super.onResume();
		try {
			if (refreshOnResume) {
				refreshOnResume = false;
				if (myRequestsRadio.isChecked()) {
					showMyRequestsTab();
				} else {
					showOtherRequestsTab();
				}
			}
			if (!skipNextRefresh) {
				new ScheduleTask().execute(new Void[0]);
			} else {
				skipNextRefresh = false;
			}
		} catch (Exception exception) {
			EssLog.warnException(TAG, exception);
		}
	}

	/**
	 * Redraws whichever tab is checked from the data already held, without fetching. On my
	 * requests the layout code comes from the resource integer unless layoutType overrides it: "S"
	 * gives "1" and the detailed rows, "D" gives "2" and the summary rows. The other tab calls
	 * showOtherRequestsTab first because it refreshes hasNonHomeStores and isHomeStore, which
	 * populateRequestList reads.
	 */
	private void refreshView() {
		if ((!isAdded()) || (getActivity() == null)) {
			return;
		} else {
			String layout;
			if (myRequestsRadio.isChecked()) {
				showMyRequestsTab();
				layout = String.valueOf(getActivity().getResources().getInteger(R.integer.ESS_WK_SCHD_LAYOUT_CODE));
				if ("S".equals(layoutType)) {
					layout = "1";
				} else if ("D".equals(layoutType)) {
					layout = "2";
				}
				if ("1".equals(layout)) {
					renderDetailedSchedule();
				} else {
					renderSummarySchedule();
				}
			} else {
				showOtherRequestsTab();
				populateRequestList();
			}
		}
	}

	/**
	 * Dispatches every click registered in onCreateView by view id. The week arrows and the date
	 * picker change weekStart and start ScheduleTask; the tab radios and the two popup labels only
	 * redraw from held data.
	 */
	public void onClick(View view) {
		try {
			if (view.getId() == R.id.IB_week_left) {
				previousWeek();
			} else if (view.getId() == R.id.ll_arrow_left) {
				previousWeek();
			} else if (view.getId() == R.id.IB_week_right) {
				nextWeek();
			} else if (view.getId() == R.id.ll_arrow_right) {
				nextWeek();
			} else if (view.getId() == R.id.ib_nav_lines) {
				if ((!isAdded()) || (getActivity() == null)) {
					return;
				} else {
					((NavigationListener) getActivity()).toggleDrawer(view);
				}
			} else if (view.getId() == R.id.BTN_filter) {
				openFilterScreen();

			} else if (view.getId() == R.id.BTN_legend) {
				// The legend follows layoutType: "D" asks for the detailed legend, and any other
				// value, including empty, for the other one.
				if (layoutType.equals("D"))
					showLegend(true);
				else
					showLegend(false);
			} else if (view.getId() == R.id.my_request_popup) {
				if ((!isAdded()) || (getActivity() == null)) {
					return;
				} else {
					// Toggles the override between "S" and "D"; from the initial empty value the
					// first tap gives "D".
					if (layoutType.equals("D")) {
						layoutType = "S";
					} else {
						layoutType = "D";
					}
					refreshView();
				}
			} else if (view.getId() == R.id.other_request_popup) {
				// Flips between home-store and nearby-store requests and refilters the held lists;
				// no fetch is made.
				isHomeStore = (!isHomeStore);
				showOtherRequestsTab();
				populateRequestList();
			} else if (view.getId() == R.id.seg_rb_my_requests) {
				showMyRequestsTab();
				refreshView();
			} else if (view.getId() == R.id.seg_rb_other_requests) {
				showOtherRequestsTab();
				refreshView();
			} else if (view.getId() == R.id.TV_week_hdr) {
				// The hidden text view carries the current week start in the slashed format for
				// DatePickerPopup to start from, and the picked date comes back in that same
				// format.
				weekHeaderInvisible.setText(new SimpleDateFormat(AppState.dateFormatSlashed, Locale.getDefault()).format(weekStart));
				new DatePickerPopup(getContext(), weekHeaderInvisible, 1, new DatePickerPopup.OnDateSelectedListener() {
					public void onDateSelected(String date) {
						if ((!isAdded()) || (getActivity() == null)) {
							return;
						} else {
							try {
								// weekStart is assigned only if parsing succeeds, so a parse
								// failure prints the trace and leaves the week unchanged.
								// Otherwise the date is snapped to its week, the header is
								// rewritten and the fetch chain restarts.
								weekStart = new SimpleDateFormat(AppState.dateFormatSlashed, Locale.getDefault()).parse(date);
								weekStart = TimeUtils.startOfWeek(weekStart);
								weekEnd = TimeUtils.endOfWeek(weekStart);
								weekHeader.setText(
										getString(R.string.ess_week_indicator) + " " +
												new SimpleDateFormat(AppState.dateFormatMonthDayYear, Locale.getDefault()).format(weekStart));
								new ShiftTradeBoardFragment.ScheduleTask().execute(new Void[0]);
							} catch (ParseException e) {
								e.printStackTrace();
							}
						}
					}
				});
			}
		} catch (Exception exception) {
			EssLog.warnException(TAG, exception);
		}
	}

	/**
	 * Opens the store selection screen with the current preferred and filtered sets and the week
	 * start, either set possibly null. The result comes back under request code 19, which
	 * onActivityResult handles.
	 */
	private void openFilterScreen() {
		try {
			if ((!isAdded()) || (getActivity() == null)) {
				return;
			} else {
				Intent intent = new Intent(getActivity(), ESSSelectFloaterStoreActivity.class);
				intent.putExtra("PREFERRED_FLOATER_STORE_DATA", preferredStores);
				intent.putExtra("FILTERED_FLOATER_STORE_DATA", filteredStores);
				intent.putExtra("WEEK_START_DATE", weekStart);
				startActivityForResult(intent, 19);
				getActivity().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
				return;
			}
		} catch (Exception exception) {
			EssLog.warnException(TAG, exception);
		}
	}

	/**
	 * Removes any fragment already tagged "dialog" in the same transaction that shows the new
	 * legend, so repeated taps leave one legend. The legend is told which tab is checked and
	 * whether the detailed form is wanted.
	 */
	private void showLegend(boolean isDetailed) {

		try {
			if ((!isAdded()) || (getActivity() == null)) {
				return;
			} else {
				FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
				Fragment previousFragment = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
				DialogFragment dialog_legend_fragment = null;
				if (previousFragment != null) {
					transaction.remove(previousFragment);
				}
				dialog_legend_fragment = new ShiftTradeboardLegendFragment();
				Bundle arguments = new Bundle();
				if (myRequestsRadio.isChecked()) {
					arguments.putBoolean("isMyRequests", true);

				} else {
					arguments.putBoolean("isMyRequests", false);

				}
				arguments.putBoolean("isDetailed", isDetailed);
				dialog_legend_fragment.setArguments(arguments);
				dialog_legend_fragment.show(transaction, "dialog");
				return;
			}
		} catch (Exception exception) {
			EssLog.warnException(TAG, exception);
		}
	}

	/**
	 * Sets the chrome for the my-requests tab: checks and recolors the radios, shows the scroll
	 * and schedule layout, clears the schedule rows and labels the layout toggle. It resets
	 * isHomeStore to true, so going back to the other tab starts on home-store requests. Rows are
	 * drawn afterwards by refreshView's render call.
	 */
	private void showMyRequestsTab() {
		try {
			myRequestsRadio.setChecked(true);
			myRequestsRadio.setTextColor(getResources().getColor(R.color.ess_dark_blue));
			otherRequestsRadio.setChecked(false);
			otherRequestsRadio.setTextColor(getResources().getColor(R.color.ess_white_color));
			detailsScroll.setVisibility(View.VISIBLE);
			requestList.setVisibility(View.GONE);
			myRequestPopup.setVisibility(View.VISIBLE);
			String layoutValue = String.valueOf(getResources().getInteger(R.integer.ESS_WK_SCHD_LAYOUT_CODE));
			if ("S".equals(layoutType)) {
				layoutValue = "1";
			} else if ("D".equals(layoutType)) {
				layoutValue = "2";
			}
			// renderSummarySchedule does not clear scheduleLayout itself, so it depends on this
			// call coming first, as refreshView arranges.
			scheduleLayout.removeAllViews();
			// Layout code "1" labels the toggle with ess_detailed and any other code with
			// ess_summary.
			if ("1".equals(layoutValue)) {
				myRequestPopup.setText(getString(R.string.ess_detailed));
			} else {
				myRequestPopup.setText(getString(R.string.ess_summary));
			}
			isHomeStore = true;
			otherRequestPopup.setVisibility(View.GONE);
			scheduleLayout.setVisibility(View.VISIBLE);
			otherRequestsLayout.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
			filterButton.setVisibility(View.GONE);
			return;
		} catch (Exception exception) {
			EssLog.warnException(TAG, exception);
		}
	}

	/**
	 * Sets the chrome for the other-requests tab and recomputes hasNonHomeStores from floaterData.
	 * The side toggle is offered when cross-site is on and floater stores exist, or when the user
	 * is a version 2 floater; otherwise isHomeStore is forced back to true.
	 */
	private void showOtherRequestsTab() {
		try {
			otherRequestsRadio.setChecked(true);
			otherRequestsRadio.setTextColor(getResources().getColor(R.color.ess_dark_blue));
			myRequestsRadio.setChecked(false);
			myRequestsRadio.setTextColor(getResources().getColor(R.color.ess_white_color));
			detailsScroll.setVisibility(View.GONE);
			requestList.setVisibility(View.VISIBLE);
			myRequestPopup.setVisibility(View.GONE);
			otherRequestPopup.setVisibility(View.VISIBLE);
			// The filter button appears only for a version 2 floater, the one case in which
			// ShiftRequestsTask posts a store list.
			if ((!isFloater) || (floaterVersion != 2)) {
				filterButton.setVisibility(View.GONE);
			} else {
				filterButton.setVisibility(View.VISIBLE);
			}
			hasNonHomeStores = ((floaterData != null)
					&& (floaterData.getFloaterInfo() != null)
					&& (floaterData.getFloaterInfo().getFloaterStores() != null)
					&& (floaterData.getFloaterInfo().getFloaterStores().size() > 0));
			// Example: cross-site on but floaterData listing no floater stores, and not a version
			// 2 floater. Both halves hold, so the toggle is hidden and the list shows home-store
			// requests.
			if (((!crossSiteEnabled) || (!hasNonHomeStores)) && ((!isFloater) || (floaterVersion != 2))) {
				isHomeStore = true;
				otherRequestPopup.setVisibility(View.GONE);
			} else {
				otherRequestPopup.setVisibility(View.VISIBLE);
				if (isHomeStore) {
					// While home-store requests are shown the label reads ess_near_by, otherwise
					// ess_my_store; a tap on it flips isHomeStore in onClick.
					otherRequestPopup.setText(getString(R.string.ess_near_by));
				} else {
					otherRequestPopup.setText(getString(R.string.ess_my_store));
				}
			}
			scheduleLayout.setVisibility(View.GONE);
			otherRequestsLayout.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
			return;
		} catch (Exception exception) {
			EssLog.warnException(TAG, exception);
		}
	}

	/**
	 * Moves the displayed week back, rewrites the header and restarts the fetch chain. The rows
	 * change only when the chain reaches refreshView.
	 */
	private void previousWeek() {
		try {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(weekStart);
			// This moves back seven calendar days. Snapping to the week start again keeps
			// weekStart aligned even if it was not.
			calendar.add(Calendar.DATE, -7);
			weekStart = calendar.getTime();
			weekStart = TimeUtils.startOfWeek(weekStart);
			weekEnd = TimeUtils.endOfWeek(weekStart);
			weekHeader.setText(
					getString(R.string.ess_week_indicator) + " " +
							new SimpleDateFormat(AppState.dateFormatMonthDayYear, Locale.getDefault()).format(weekStart));
			new ScheduleTask().execute(new Void[0]);
			return;
		} catch (Exception exception) {
			EssLog.warnException(TAG, exception);
		}
	}

	/**
	 * Mirror of previousWeek going forward; the header changes at once and the rows change when
	 * the fetch chain completes.
	 */
	private void nextWeek() {
		try {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(weekStart);
			// This moves forward seven calendar days before snapping to the week start.
			calendar.add(Calendar.DATE, 7);
			weekStart = calendar.getTime();
			weekStart = TimeUtils.startOfWeek(weekStart);
			weekEnd = TimeUtils.endOfWeek(weekStart);
			weekHeader.setText(
					getString(R.string.ess_week_indicator) + " " +
							new SimpleDateFormat(AppState.dateFormatMonthDayYear, Locale.getDefault()).format(weekStart));
			new ScheduleTask().execute(new Void[0]);
			return;
		} catch (Exception exception) {
			EssLog.warnException(TAG, exception);
		}
	}

	/**
	 * Draws one block per day into scheduleLayout, reading the first seven entries of
	 * weekSchedule, so fewer than seven throws and the catch below logs it with the earlier rows
	 * left in place. A day with note "I" gets a non-clickable time-off row, a disabled day a
	 * tappable day header, and an enabled day one row per shiftSchedule entry matching its index.
	 * A day that is not visible swaps the schedule for the empty message and stops the loop.
	 */
	private void renderDetailedSchedule() {
		try {
			if ((!isAdded()) || (getActivity() == null)) {
				return;
			} else {
				emptyView.setVisibility(View.GONE);
				detailsScroll.setVisibility(View.VISIBLE);
				if ((weekSchedule == null) ||
						(weekSchedule.getSchedules() == null) || (weekSchedule.getSchedules().isEmpty())) {
					detailsScroll.setVisibility(View.GONE);
					otherRequestsLayout.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
					emptyView.setText(getString(R.string.ess_fetch_schedule_error));
					hasData = false;

				} else {

					// The background comes from the theme attribute, with the colour resource of
					// the same name as fallback, and the TypedArray is recycled straight after
					// reading it.
					TypedArray typedArray = getActivity().obtainStyledAttributes(new int[]{R.attr.ess_wk_sch_divider});
					scheduleLayout.setBackgroundColor(typedArray.getColor(0, ContextCompat.getColor(getActivity(),
							R.color.ess_wk_sch_divider)));
					typedArray.recycle();
					scheduleLayout.removeAllViews();
					ArrayList<ChapterSection> chapterList = null;
					// chapterList stays null without shift data, and enabled days then draw no
					// rows.
					if ((shiftSchedule != null) && (shiftSchedule.getEntries() != null)) {
						chapterList = shiftSchedule.getEntries();
					}
					ArrayList<ScheduleData2> days = weekSchedule.getSchedules();
					dayLayouts = new LinearLayout[days.size()];
					for (int i = 0; i < 7; i++) {
						final ScheduleData2 day = days.get(i);
						// true when the day lies after today
						final boolean isFutureDay = Integer.parseInt(new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date())) < day.getIndex();
						if (!day.isVisible()) {
							detailsScroll.setVisibility(View.GONE);
							otherRequestsLayout.setVisibility(View.GONE);
							emptyView.setVisibility(View.VISIBLE);
							emptyView.setText(getString(R.string.ess_no_sch_selected_week));
							hasData = false;
							break;
						}
						if ("I".equals(day.getNote().toUpperCase())) {

							View dayView = ShiftRowInflater.inflateTimeOffDay(R.layout.ess_thm2_111_sch_hdr_2, day, scheduleLayout, getActivity());
							dayView.setClickable(false);
							scheduleLayout.addView(dayView);

						} else if (!day.isEnabled()) {

							isSecondLayout = false;
							View dayView = ShiftRowInflater.inflateScheduleDay(R.layout.ess_my_request_sch_hdr, day, scheduleLayout, getActivity(), isSecondLayout);
							scheduleLayout.addView(dayView);
							// Tap rules for a day without a shift. A future day shows the day-off
							// snackbar when it is dirty and otherwise opens a new day request. A
							// past day opens its pending request with the past-date flag set when
							// it has one, else shows the past-date snackbar.
							dayView.setOnClickListener(new View.OnClickListener() {
								public void onClick(View clickedView) {
									if (isFutureDay) {
										if (day.isDirty()) {
											showDayOffSnackbar();
										} else {
											openDayRequest(day, false);
										}
									} else if ((day.getPendingItems() != null) && day.getPendingItems().size() > 0) {

										openDayRequest(day, true);
									} else {
										showPastDateSnackbar();
									}
								}
							});

						} else {

							hasData = true;
							if (!CollectionUtils.isEmpty(chapterList)) {
								for (int j = 0; j < chapterList.size(); j++) {
									// A day may hold several shifts; every entry whose start page
									// equals the day's index gets its own row, in shiftSchedule
									// order.
									if (day.getIndex() == chapterList.get(j).getStartPage()) {
										final ChapterSection shift = chapterList.get(j);
										View shiftView = ShiftRowInflater.inflateSwapShiftDay(R.layout.ess_my_request_sch_hdr, day, shift, unitDetails, floaterData, getActivity(), scheduleLayout);

										scheduleLayout.addView(shiftView);
										shiftView.setOnClickListener(new View.OnClickListener() {
											// The flag passed on is true for days on or before
											// today, and openShiftRequest forwards it as
											// isPastDateShift.
											public void onClick(View clickedView) {
												if (isFutureDay) {
													openShiftRequest(day, shift, false);
												} else {
													openShiftRequest(day, shift, true);
												}
											}
										});
									}
								}
							}
						}
					}
				}
				return;
			}
		} catch (Exception exception) {
			EssLog.warnException(TAG, exception);
		}
	}

	/**
	 * Draws the summary layout: for each of the first seven days a header followed by rows for
	 * time off, tasks, notes, events and store hours. Events from floaterData are bucketed by day
	 * once before the loop, and each enabled day repeats its detail rows under every matching
	 * shift. The same seven-day precondition and invisible-day stop as in the detailed renderer
	 * apply.
	 */
	private void renderSummarySchedule() {
		try {
			if ((!isAdded()) || (getActivity() == null)) {
				return;
			} else {

				emptyView.setVisibility(View.GONE);
				detailsScroll.setVisibility(View.VISIBLE);
				if ((weekSchedule == null) ||
						(weekSchedule.getSchedules() == null) || (weekSchedule.getSchedules().isEmpty())) {
					detailsScroll.setVisibility(View.GONE);
					otherRequestsLayout.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
					emptyView.setText(getString(R.string.ess_fetch_schedule_error));
					hasData = false;


				} else {

					TypedArray typedArray = getActivity().obtainStyledAttributes(new int[]{R.attr.ess_section_title_bg});
					scheduleLayout.setBackgroundColor(typedArray.getColor(0, getResources().getColor(R.color.ess_light_blue)));

					ArrayList<ChapterSection> chapter_list = null;
					if ((shiftSchedule != null) && (shiftSchedule.getEntries() != null)) {
						chapter_list = shiftSchedule.getEntries();
					}
					ArrayList<ScheduleData2> days = weekSchedule.getSchedules();
					Map<String, ArrayList<PagedQuery>> daily_events_map = new HashMap<>();
					String end_date_text;
					String start_date_text;
					{
						// Both bounds are Locale.US yyyyMMdd text, the same form dayyyyyMMdd uses
						// below for each day's event lookup, and Locale.US keeps the digits ASCII.
						start_date_text = new SimpleDateFormat("yyyyMMdd", Locale.US).format(weekStart);
						end_date_text = new SimpleDateFormat("yyyyMMdd", Locale.US).format(weekEnd);
					}
					if ((floaterData != null) &&
							(floaterData.getSlots() != null) && (floaterData.getSlots().getEntries() != null)) {
						// Each ScheduleBuilder call takes the map and returns it; slot entries are
						// added first, then B periods, then A periods, each only when floaterData
						// has that list.
						daily_events_map = ScheduleBuilder.addSlotEntries(floaterData.getSlots(), daily_events_map, start_date_text, end_date_text);
					}
					if ((floaterData != null) && (floaterData.getPeriodsB() != null) && (floaterData.getPeriodsB().getEntries() != null)) {
						daily_events_map = ScheduleBuilder.addPeriodEntries(floaterData.getPeriodsB(), "B", daily_events_map, start_date_text, end_date_text, floaterData.getPeriodDays());
					}
					if ((floaterData != null) && (floaterData.getPeriodsA() != null) && (floaterData.getPeriodsA().getEntries() != null)) {
						daily_events_map = ScheduleBuilder.addPeriodEntries(floaterData.getPeriodsA(), "A", daily_events_map, start_date_text, end_date_text, floaterData.getPeriodDays());
					}

					dayLayouts = new LinearLayout[days.size()];
					int i = 0;
					while (i < 7) {
						final ScheduleData2 day = days.get(i);
						// The day's lookup key comes from weekStart plus i days, not from
						// day.getIndex, so the event lookup assumes schedule entry i is the i-th
						// day of the week.
						Calendar calendar = Calendar.getInstance();
						calendar.setTime(weekStart);
						calendar.add(Calendar.DAY_OF_YEAR, i);
						Date dayTime = calendar.getTime();
						SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
						String dayyyyyMMdd = dayFormat.format(dayTime);
						// true when the day lies after today
						final boolean isFutureDay = Integer.parseInt(new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date())) < day.getIndex();
						if (!day.isVisible()) {
							detailsScroll.setVisibility(View.GONE);
							otherRequestsLayout.setVisibility(View.GONE);
							emptyView.setVisibility(View.VISIBLE);
							emptyView.setText(getString(R.string.ess_no_sch_selected_week));
							hasData = false;
							break;

						} else {

							// Inactive day: a header, a fixed notice row, then a time-off row when
							// the day has a header, or else a day-off row when it is dirty. None
							// of these rows gets a listener.
							if ("I".equals(day.getNote().toUpperCase())) {


								View dayView = ShiftRowInflater.inflateInactiveDay(R.layout.ess_thm2_111_sch_hdr, day, scheduleLayout, getActivity());
								scheduleLayout.addView(dayView);
								View nodatoLayout = ShiftRowInflater.inflateInactiveTask(R.layout.ess_thm2_111_sch_task_notif_item, getActivity());

								nodatoLayout.setClickable(false);
								scheduleLayout.addView(nodatoLayout);
								if (day.getHeader() != null) {
									View timeOfLayout = ShiftRowInflater.inflateActivityRow(R.layout.ess_thm2_111_sch_task_notif_item, day, getString(R.string.ess_time_off_app_from) + " " + TimeUtils.formatTimeRange(day.getHeader().getStartMinutes(), day.getHeader().getEndMinutes(), getActivity()),
											false, getActivity(), false, true);
									timeOfLayout.setClickable(false);
									scheduleLayout.addView(timeOfLayout);
								} else if (day.isDirty()) {
									View dayOffLayout = ShiftRowInflater.inflateActivityRow(R.layout.ess_thm2_111_sch_task_notif_item, day, getString(R.string.ess_day_off_app), false, getActivity(), false, true);
									dayOffLayout.setClickable(false);
									scheduleLayout.addView(dayOffLayout);
								}

							} else {
								// Day without a shift: the header, an optional time-off row and a
								// status row all get the same tap rules as the detailed layout's
								// day header.
								if (!day.isEnabled()) {
									isSecondLayout = true;
									View dayView = ShiftRowInflater.inflateScheduleDay(R.layout.ess_my_request_sch_hdr_2, day, scheduleLayout, getActivity(), isSecondLayout);
									scheduleLayout.addView(dayView);
									dayView.setOnClickListener(new View.OnClickListener() {
										public void onClick(View clickedView) {
											if (isFutureDay) {
												if (day.isDirty()) {
													showDayOffSnackbar();
												} else {
													openDayRequest(day, false);
												}
											} else if ((day.getPendingItems() != null) && day.getPendingItems().size() > 0) {

												openDayRequest(day, true);
											} else {
												showPastDateSnackbar();
											}
										}
									});
									if (day.getHeader() != null) {
										View freetimeLayout = ShiftRowInflater.inflateActivityRow(R.layout.ess_thm2_111_sch_task_notif_item, day,
												getString(R.string.ess_time_off_app_from) + " " +
														TimeUtils.formatTimeRange(day.getHeader().getStartMinutes(), day.getHeader().getEndMinutes(), getActivity()), false, getActivity(), false, true);
										freetimeLayout.setOnClickListener(new View.OnClickListener() {
											public void onClick(View clickedView) {
												if (isFutureDay) {
													if (day.isDirty()) {
														showDayOffSnackbar();
													} else {
														openDayRequest(day, false);
													}
												} else if ((day.getPendingItems() != null) && day.getPendingItems().size() > 0) {

													openDayRequest(day, true);
												} else {
													showPastDateSnackbar();
												}
											}
										});
										scheduleLayout.addView(freetimeLayout);

									}
									// The status row reads ess_day_off_app for a dirty day and
									// ess_not_scheduled otherwise. enableButton is true only for a
									// future day that is not dirty, the case whose tap opens a new
									// day request.
									String notSchStr = "";
									boolean enableButton = false;
									boolean imageDirty = false;
									if (day.isDirty()) {
										imageDirty = true;
										notSchStr = getString(R.string.ess_day_off_app);
									} else {
										notSchStr = getString(R.string.ess_not_scheduled);
										enableButton = isFutureDay;
									}
									View requestLayoutreview = ShiftRowInflater.inflateActivityRow(R.layout.ess_thm2_111_sch_task_notif_item, day, notSchStr, enableButton, getActivity(), false, imageDirty);
									requestLayoutreview.setOnClickListener(new View.OnClickListener() {
										public void onClick(View clickedView) {
											if (isFutureDay) {
												if (day.isDirty()) {
													showDayOffSnackbar();
												} else {
													openDayRequest(day, false);
												}
											} else if ((day.getPendingItems() != null) && day.getPendingItems().size() > 0) {

												openDayRequest(day, true);
											} else {
												showPastDateSnackbar();
											}
										}
									});
									scheduleLayout.addView(requestLayoutreview);
								} else {

									// Day with shifts: for each matching entry the shift header,
									// an optional time-off row, the tasks, a shift end row or the
									// collapsed work rows, the day's notes and the day's events
									// follow in that order. A day with two shifts therefore shows
									// its notes and events twice.
									hasData = true;
									if (chapter_list != null) {
										int jj = 0;
										while (jj < chapter_list.size()) {
											if (day.getIndex() == chapter_list.get(jj).getStartPage()) {
												final ChapterSection shift = chapter_list.get(jj);
												ArrayList<TextRun> tasks = shift.getParagraphs();

												View shiftView = ShiftRowInflater.inflateSwapShiftDay(R.layout.ess_my_request_sch_hdr_2, day, shift, unitDetails, floaterData, getActivity(), scheduleLayout);
												shiftView.setOnClickListener(new View.OnClickListener() {
													public void onClick(View clickedView) {
														if (isFutureDay) {
															openShiftRequest(day, shift, false);
														} else {
															openShiftRequest(day, shift, true);
														}
													}
												});
												scheduleLayout.addView(shiftView);
												if (day.getHeader() != null) {

													View timeOffView = ShiftRowInflater.inflateActivityRow(
															R.layout.ess_thm2_111_sch_task_notif_item, day,
															getString(R.string.ess_time_off_app_from) + " " + TimeUtils.formatTimeRange(day.getHeader().getStartMinutes(), day.getHeader().getEndMinutes(), getActivity()), false, getActivity(), false, true);
													timeOffView.setOnClickListener(new View.OnClickListener() {
														public void onClick(View clickedView) {
															if (isFutureDay) {
																openShiftRequest(day, shift, false);
															} else {
																openShiftRequest(day, shift, true);
															}
														}
													});
													scheduleLayout.addView(timeOffView);
												}


												ArrayList<TextRun> mealsRows = new ArrayList<>();
												boolean isHideTaskDetails;
												try {
													// Read once per shift from the uicMap section of
													// jsonCache; when the path is absent the
													// JSONException is logged and full task details are
													// shown.
													isHideTaskDetails = AppState.jsonCache.getJSONObject("uicMap").getJSONObject("shiftDetailsConfig").getBoolean("hideTaskDetails");
												} catch (JSONException jsonException) {
													EssLog.warnException(TAG, jsonException);
													isHideTaskDetails = false;
												}
												// hiddenTimeOffset holds the getLength of the first
												// task in a run of plain work tasks, and
												// hiddenAccumulatedDuration the sum of their
												// getEndOffset values. A nonzero sum means a run is
												// open and still has to be written as one T row.
												int hiddenTimeOffset = -1;
												int hiddenAccumulatedDuration = 0;
												for (int j = 0; j < tasks.size(); j++) {

													if (isHideTaskDetails) {
														// hide task details, plain work time is summed up into one row
														if (tasks.get(j).getText().equalsIgnoreCase("M") ||
																tasks.get(j).getText().equalsIgnoreCase("L")) {
															// A meal closes any open run first. Example with
															// tasks given as (getLength, getEndOffset):
															// work(480, 60), work(540, 120), M(660, 30),
															// work(690, 90). The rows become T at 480 lasting
															// 180, then the M row, then the closing T at 690
															// lasting 90, added after the loop.
															if (hiddenAccumulatedDuration != 0) {
																View hiddenRow = ShiftRowInflater.inflateTaskTimeRow(R.layout.ess_shift_task_hidden_item_big, hiddenTimeOffset, hiddenAccumulatedDuration, R.string.T, getContext());
																hiddenRow.setOnClickListener(new View.OnClickListener() {
																	public void onClick(View clickedView) {
																		if (isFutureDay) {
																			openShiftRequest(day, shift, false);
																		} else {
																			openShiftRequest(day, shift, true);
																		}
																	}
																});
																scheduleLayout.addView(hiddenRow);
																// Resetting the sum closes the run, so the next
																// plain task starts a new run at its own offset.
																hiddenAccumulatedDuration = 0;
															}

															View taskRow = ShiftRowInflater.inflateTaskTimeRow(R.layout.ess_shift_task_hidden_item_big, tasks.get(j).getLength(), tasks.get(j).getEndOffset(), R.string.M, getContext());
															taskRow.setOnClickListener(new View.OnClickListener() {
																public void onClick(View clickedView) {
																	if (isFutureDay) {
																		openShiftRequest(day, shift, false);
																	} else {
																		openShiftRequest(day, shift, true);
																	}
																}
															});
															scheduleLayout.addView(taskRow);

														} else if ((tasks.get(j).getText().equalsIgnoreCase("B")) || (tasks.get(j).getText().equalsIgnoreCase("R"))) {
															// B and R tasks close an open run the same way as a
															// meal and are drawn with the R label.
															if (hiddenAccumulatedDuration != 0) {
																View hiddenRow = ShiftRowInflater.inflateTaskTimeRow(R.layout.ess_shift_task_hidden_item_big, hiddenTimeOffset, hiddenAccumulatedDuration, R.string.T, getContext());
																hiddenRow.setOnClickListener(new View.OnClickListener() {
																	public void onClick(View clickedView) {
																		if (isFutureDay) {
																			openShiftRequest(day, shift, false);
																		} else {
																			openShiftRequest(day, shift, true);
																		}
																	}
																});
																scheduleLayout.addView(hiddenRow);
																hiddenAccumulatedDuration = 0;
															}

															View taskRow = ShiftRowInflater.inflateTaskTimeRow(R.layout.ess_shift_task_hidden_item_big, tasks.get(j).getLength(), tasks.get(j).getEndOffset(), R.string.R, getContext());
															taskRow.setOnClickListener(new View.OnClickListener() {
																public void onClick(View clickedView) {
																	if (isFutureDay) {
																		openShiftRequest(day, shift, false);
																	} else {
																		openShiftRequest(day, shift, true);
																	}
																}
															});
															scheduleLayout.addView(taskRow);

														} else {
															// Only the first task of a run sets the offset, so
															// the collapsed row starts where the run starts
															// while later tasks only add duration.
															if (hiddenAccumulatedDuration == 0)
																hiddenTimeOffset = tasks.get(j).getLength();
															hiddenAccumulatedDuration += tasks.get(j).getEndOffset();
														}

													} else {
														// show task details
														if (("mlbr").contains(tasks.get(j).getText().toLowerCase())) {
															// Java binds && tighter than ||, so this reads: M or
															// L when SHOWMEALBREAK is on, R when SHOWRESTPERIOD
															// is on, or B in every case; tasks of these letters
															// that fail it draw nothing. The outer test is a
															// substring check on "mlbr", so an empty task text
															// would also enter this branch.
															if ((ConfigParser.isMealShiftDisplayed("SHOWMEALBREAK")) && ((tasks.get(j).getText().equalsIgnoreCase("M")) || (tasks.get(j).getText().equalsIgnoreCase("L"))) || (ConfigParser.isMealShiftDisplayed("SHOWRESTPERIOD")) && (tasks.get(j).getText().equalsIgnoreCase("R")) || (tasks.get(j).getText().equalsIgnoreCase("B"))) {

																// With SHOWMEALDURATION the meal and break rows are
																// held back and drawn after the shift end row
																// instead of in time order.
																if (ConfigParser.isMealShiftDisplayed("SHOWMEALDURATION")) {
																	mealsRows.add(tasks.get(j));
																} else {
																	// floaterData must be non-null here; a null one
																	// throws, and the catch at the end of the method
																	// ends the whole render with the rows added so far.
																	View taskRow = ShiftRowInflater.inflateTaskRow(R.layout.ess_thm2_111_sch_task_item, day, tasks.get(j), isFutureDay, shift, floaterData.getMeetingsDetailsMap(), getActivity());
																	taskRow.setOnClickListener(new View.OnClickListener() {
																		public void onClick(View clickedView) {
																			if (isFutureDay) {
																				openShiftRequest(day, shift, false);
																			} else {
																				openShiftRequest(day, shift, true);
																			}
																		}
																	});
																	scheduleLayout.addView(taskRow);
																}
															}
														} else {
															tasks.get(j).getText().equalsIgnoreCase("U");
															View taskRow = ShiftRowInflater.inflateTaskRow(R.layout.ess_thm2_111_sch_task_item, day, tasks.get(j), isFutureDay, shift, floaterData.getMeetingsDetailsMap(), getActivity());
															taskRow.setOnClickListener(new View.OnClickListener() {
																public void onClick(View clickedView) {
																	if (isFutureDay) {
																		openShiftRequest(day, shift, false);
																	} else {
																		openShiftRequest(day, shift, true);
																	}
																}
															});
															scheduleLayout.addView(taskRow);
														}
													}
												}

												// process end of hidden section
												if (isHideTaskDetails) {
													// Flushes a run still open when the task list ends,
													// as with the trailing T row in the example for
													// meals.
													if (hiddenAccumulatedDuration != 0) {
														View hiddenRow = ShiftRowInflater.inflateTaskTimeRow(R.layout.ess_shift_task_hidden_item_big, hiddenTimeOffset, hiddenAccumulatedDuration, R.string.T, getContext());
														hiddenRow.setOnClickListener(new View.OnClickListener() {
															public void onClick(View clickedView) {
																if (isFutureDay) {
																	openShiftRequest(day, shift, false);
																} else {
																	openShiftRequest(day, shift, true);
																}
															}
														});
														scheduleLayout.addView(hiddenRow);
													}
												} else {
													// The shift end row and any held-back meal rows are
													// drawn only with full task details; the collapsed
													// mode ends with its last run instead.
													View shiftEndRow = ShiftRowInflater.inflateShiftEndRow(R.layout.ess_thm2_111_sch_task_item, day, shift, getActivity());
													shiftEndRow.setOnClickListener(new View.OnClickListener() {
														public void onClick(View clickedView) {
															if (isFutureDay) {
																openShiftRequest(day, shift, false);
															} else {
																openShiftRequest(day, shift, true);
															}
														}
													});
													scheduleLayout.addView(shiftEndRow);
													if ((ConfigParser.isMealShiftDisplayed("SHOWMEALDURATION")) && (mealsRows != null) && (mealsRows.size() > 0)) {

														for (int j1 = 0; j1 < mealsRows.size(); j1++) {
															View mealRow = ShiftRowInflater.inflateTaskRow(R.layout.ess_thm2_111_sch_task_item, day, mealsRows.get(j1), isFutureDay, shift, floaterData.getMeetingsDetailsMap(), getActivity());
															mealRow.setOnClickListener(new View.OnClickListener() {
																public void onClick(View clickedView) {
																	if (isFutureDay) {
																		openShiftRequest(day, shift, false);
																	} else {
																		openShiftRequest(day, shift, true);
																	}
																}
															});
															scheduleLayout.addView(mealRow);
														}
													}
												}
												// Notes are shown only when ConfigParser reports the
												// NOTES READ flag and the day has tasks. They come
												// from day.getTasks, not from the shift, so every
												// shift of the day repeats them.
												if ((ConfigParser.hasYesFlag("NOTES", "READ")) && (!ViewUtils.isEmptyList(day.getTasks()))) {
													for (int j1 = 0; j1 < day.getTasks().size(); j1++) {
														// loop through notes

														View noteRow = ShiftRowInflater.inflateNoteRow(R.layout.ess_sch_note_item, day.getTasks().get(j1), getActivity());
														noteRow.setOnClickListener(new View.OnClickListener() {
															public void onClick(View clickedView) {
																if (isFutureDay) {
																	openShiftRequest(day, shift, false);
																} else {
																	openShiftRequest(day, shift, true);
																}
															}
														});
														scheduleLayout.addView(noteRow);
													}
												}

												// Events tagged other than "E" get their own row.
												// "E" events are split by description into the
												// "ST01" one and any other, with the last of each
												// kind kept, and one combined store-hours row
												// follows when either was found.
												if ((daily_events_map != null) && (daily_events_map.containsKey(dayyyyyMMdd))) {
													ArrayList<PagedQuery> events_of_current_day = daily_events_map.get(dayyyyyMMdd);
													PagedQuery store_open_event = null;
													PagedQuery store_close_event = null;
													for (int j1 = 0; j1 < events_of_current_day.size(); j1++) {
														PagedQuery event = events_of_current_day.get(j1);
														if (!"E".equals(event.getTag())) {
															View eventRow = ShiftRowInflater.inflateEventRow(R.layout.ess_thm2_111_sch_event_item, event, getActivity());

															// inflateEventRow may return null, and such an event
															// is simply skipped.
															if (eventRow != null) {
																eventRow.setOnClickListener(new View.OnClickListener() {
																	public void onClick(View clickedView) {
																		if (isFutureDay) {
																			openShiftRequest(day, shift, false);
																		} else {
																			openShiftRequest(day, shift, true);
																		}
																	}
																});
																scheduleLayout.addView(eventRow);

															}
														} else if ("ST01".equals(event.getDescription())) {
															store_open_event = event;
														} else {
															store_close_event = event;
														}
													}
													if ((store_open_event != null) || (store_close_event != null)) {
														View storeHoursRow = ShiftRowInflater.inflateStoreHoursRow(R.layout.ess_thm2_111_sch_event_item, store_open_event, store_close_event, getActivity());
														if (storeHoursRow != null) {
															storeHoursRow.setOnClickListener(new View.OnClickListener() {
																public void onClick(View clickedView) {
																	if (isFutureDay) {
																		openShiftRequest(day, shift, false);
																	} else {
																		openShiftRequest(day, shift, true);
																	}
																}
															});
															scheduleLayout.addView(storeHoursRow);

														}
													}
												}
											}
											++jj;

										}
									}
								}

							}
						}
						++i;

					}
					typedArray.recycle();

				}

			}
		} catch (Exception exception) {
			EssLog.warnException(TAG, exception);
		}
	}

	/**
	 * Opens a screen for a day that has no shift of its own, unless hideAdditionalWork is set, in
	 * which case the tap does nothing. A day with pending items opens ESSMainMyShiftRequest on its
	 * first pending item, taking the request number from getEndRow and the notes from getLabel.
	 * Otherwise ESSAddExtraWorkRequest opens for a new request. The flag argument is forwarded as
	 * isPastDateShift only on the pending path.
	 */
	private void openDayRequest(ScheduleData2 day, boolean request) {
		try {
			if ((!isAdded()) || (getActivity() == null)) {
				return;
			} else {
				String requestNo = "";
				String notes = "";
				if (!hideAdditionalWork) {
					boolean enableShiftReq;
					boolean addGenShift = true;

					// enableShiftReq and addGenShift encode whether a request already exists: true
					// and false with a pending item, false and true without one.
					if ((day.getPendingItems() != null) && (day.getPendingItems().size() > 0)) {
						if (day.getPendingItems() != null) {
							requestNo = String.valueOf(day.getPendingItems().get(0).getEndRow());
							notes = day.getPendingItems().get(0).getLabel();
						}
						enableShiftReq = true;
						addGenShift = false;
					} else {
						requestNo = "";
						enableShiftReq = false;
					}

					if ((day.getPendingItems() != null) && (day.getPendingItems().size() > 0)) {
						Intent warningRequestIntent = new Intent(getActivity(), ESSMainMyShiftRequest.class);
						warningRequestIntent.putExtra("requestType", "MyEW");
						warningRequestIntent.putExtra("genShiftID", "" + day.getTotalCount());
						warningRequestIntent.putExtra("loggedInUserRequested", addGenShift);
						warningRequestIntent.putExtra("isShiftAdv", enableShiftReq);
						warningRequestIntent.putExtra("notes", notes);
						warningRequestIntent.putExtra("requestNo", requestNo);
						warningRequestIntent.putExtra("weekStartDate", weekStart);
						warningRequestIntent.putExtra("withdraw", false);
						warningRequestIntent.putExtra("date", "" + day.getIndex());
						warningRequestIntent.putExtra("isPastDateShift", request);

						if ((floaterData != null) && (floaterData.getMeetingsDetailsMap() != null))
							warningRequestIntent.putExtra("meetingsDetailsMap", floaterData.getMeetingsDetailsMap());
						if (day.getPendingItems() != null)
							warningRequestIntent.putExtra(
									"extraWorkRequests",
									(Serializable) day.getPendingItems().get(0));

						if (day.getHeader() != null)
							warningRequestIntent.putExtra("timeOff", getString(R.string.ess_time_off_app_from) + " " +
									TimeUtils.formatTimeRange(day.getHeader().getStartMinutes(), day.getHeader().getEndMinutes(), getActivity()));
						// The shared AppState is written for the next screen: releasedToStores
						// only when the day has groups, transferredToStore on every call.
						if ((day.getGroups() != null) && (day.getGroups().size() > 0))
							AppState.releasedToStores = day.getGroups();
						AppState.transferredToStore = day.getLabel();
						getActivity().startActivity(warningRequestIntent);
						getActivity().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
					} else {
						Intent genericShiftIntent = new Intent(getActivity(), ESSAddExtraWorkRequest.class);
						genericShiftIntent.putExtra("requestType", "MyEW");
						genericShiftIntent.putExtra("genShiftID", "" + day.getTotalCount());
						genericShiftIntent.putExtra("loggedInUserRequested", addGenShift);
						genericShiftIntent.putExtra("isShiftAdv", enableShiftReq);
						genericShiftIntent.putExtra("notes", notes);
						genericShiftIntent.putExtra("requestNo", requestNo);
						genericShiftIntent.putExtra("withdraw", false);
						genericShiftIntent.putExtra("date", "" + day.getIndex());
						if ((floaterData != null) && (floaterData.getMeetingsDetailsMap() != null))
							genericShiftIntent.putExtra("meetingsDetailsMap", floaterData.getMeetingsDetailsMap());

						if (day.getHeader() != null)
							genericShiftIntent.putExtra("timeOff", getString(R.string.ess_time_off_app_from) + " " +
									TimeUtils.formatTimeRange(day.getHeader().getStartMinutes(), day.getHeader().getEndMinutes(), getActivity()));
						if ((day.getGroups() != null) && (day.getGroups().size() > 0))
							AppState.releasedToStores = day.getGroups();
						AppState.transferredToStore = day.getLabel();
						getActivity().startActivity(genericShiftIntent);
						getActivity().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
					}
				}
			}
		} catch (Exception exception) {
			EssLog.warnException(TAG, exception);
		}
	}

	/**
	 * Shown when a future day that is already dirty is tapped; the snackbar anchors to the
	 * activity's content view with a white background.
	 */
	private void showDayOffSnackbar() {

		try {
			if ((!isAdded()) || (getActivity() == null)) {
				return;
			} else {
				Snackbar dayOff = Snackbar.make(getActivity().findViewById(android.R.id.content), getString(R.string.ess_day_off_shift), Snackbar.LENGTH_SHORT);
				dayOff.getView().setBackgroundColor(getResources().getColor(R.color.ess_white_color));
				dayOff.show();
			}
		} catch (Exception exception) {
			EssLog.warnException(TAG, exception);
		}
	}

	/**
	 * Shown when a past day with no pending request is tapped.
	 */
	private void showPastDateSnackbar() {

		try {
			if ((!isAdded()) || (getActivity() == null)) {
				return;
			} else {
				Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), getString(R.string.ess_past_date_shift), Snackbar.LENGTH_SHORT);
				snackbar.getView().setBackgroundColor(getResources().getColor(R.color.ess_white_color));
				snackbar.show();
			}
		} catch (Exception exception) {
			EssLog.warnException(TAG, exception);
		}
	}

	/**
	 * Opens ESSMainMyShiftRequest for one shift, passing its identity, timing and any request
	 * already linked to it. The request type follows a fixed precedence over the day's lists:
	 * warnings give MySW, alerts MyAD, periods MySWO and items MyEWO. The first entry of the
	 * chosen list travels as the matching Serializable extra. For warnings and alerts the request
	 * number is the rank of the first entry whose units equal the shift's table count, left empty
	 * when none matches.
	 */
	private void openShiftRequest(ScheduleData2 day, ChapterSection shift, boolean request) {
		try {
			if ((!isAdded()) || (getActivity() == null)) {
				return;
			} else {
				String requestNo = "";
				String requestType = "";
				boolean enableShiftReq = false;
				boolean addGenShift = true;
				boolean isShiftReleasedTo;
				boolean addSWapRequest = true;

				// addGenShift turns false and enableShiftReq true only when the first warning or
				// first alert belongs to this shift. Example: warnings with units 2 (rank 7) and
				// then 3 (rank 9), with shift table count 3. The first warning does not match, so
				// addGenShift stays true. The loop below still finds rank 9, so requestNo becomes
				// "9" and the type is MySW.
				if (((day.getWarnings() != null) && (day.getWarnings().size() > 0) && (day.getWarnings().get(0).getUnits() == shift.getTableCount()))
						||
						((day.getAlerts() != null) && (day.getAlerts().size() > 0) && (day.getAlerts().get(0).getUnits() == shift.getTableCount()))) {

					addGenShift = false;
					enableShiftReq = true;
				}

				if ((day.getWarnings() != null) && (day.getWarnings().size() > 0)) {
					for (int i = 0; i < day.getWarnings().size(); i++) {

						if (shift.getTableCount() == day.getWarnings().get(i).getUnits()) {
							requestNo = "" + day.getWarnings().get(i).getRank();
							break;
						}
					}
					requestType = "MySW";
				} else if ((day.getAlerts() != null) && (day.getAlerts().size() > 0)) {
					for (int i = 0; i < day.getAlerts().size(); i++) {

						if (shift.getTableCount() == day.getAlerts().get(i).getUnits()) {
							requestNo = "" + day.getAlerts().get(i).getRank();
							break;
						}
					}
					requestType = "MyAD";
				} else if ((day.getPeriods() != null) && (day.getPeriods().size() > 0)) {
					requestNo = "" + day.getPeriods().get(0).getRequestNo();
					requestType = "MySWO";
					enableShiftReq = true;
				} else if ((day.getItems() != null) && (day.getItems().size() > 0)) {
					requestNo = "" + day.getItems().get(0).getEndRow();
					requestType = "MyEWO";
					enableShiftReq = true;
				}
				// A shift counts as released to other stores when the day has groups and its note
				// is exactly "X".
				isShiftReleasedTo = ((day.getGroups() != null) && (day.getGroups().size() > 0)) && (!ViewUtils.isBlank(day.getNote())) && (day.getNote().equals("X"));
				// isSharable stays true only when floaterData lists at least one floater store.
				if (floaterData == null || (floaterData.getFloaterInfo() == null) || (floaterData.getFloaterInfo().getFloaterStores() == null)
						|| (floaterData.getFloaterInfo().getFloaterStores().size() <= 0)) {

					addSWapRequest = false;
				}
				Intent warningRequestIntent = new Intent(getActivity(), ESSMainMyShiftRequest.class);
				warningRequestIntent.putExtra("requestType", requestType);
				warningRequestIntent.putExtra("shiftUnitId", shift.getSourceUrl());
				warningRequestIntent.putExtra("genShiftID", "" + day.getTotalCount());
				warningRequestIntent.putExtra("shiftSeqNo", "" + shift.getTableCount());
				warningRequestIntent.putExtra("loggedInUserRequested", addGenShift);
				warningRequestIntent.putExtra("isShiftAdv", enableShiftReq);
				warningRequestIntent.putExtra("requestNo", requestNo);
				warningRequestIntent.putExtra("withdraw", false);
				warningRequestIntent.putExtra("startTime", shift.getEndPage());
				warningRequestIntent.putExtra("duration", shift.getLineCount());
				warningRequestIntent.putExtra("personId", shift.getDepth());
				warningRequestIntent.putExtra("date", "" + day.getIndex());
				warningRequestIntent.putExtra("weekStartDate", weekStart);
				warningRequestIntent.putExtra("isPastDateShift", request);
				// for meetings
				warningRequestIntent.putExtra("meetingTask", shift);
				if ((floaterData != null) && (floaterData.getMeetingsDetailsMap() != null))
					warningRequestIntent.putExtra("meetingsDetailsMap", floaterData.getMeetingsDetailsMap());

				if ((day.getWarnings() != null) && (day.getWarnings().size() > 0))
					warningRequestIntent.putExtra("swapShiftRequests", (Serializable) day.getWarnings().get(0));
				else if ((day.getAlerts() != null) && (day.getAlerts().size() > 0))
					warningRequestIntent.putExtra("advertisedShiftRequests", (Serializable) day.getAlerts().get(0));
				else if ((day.getPeriods() != null) && (day.getPeriods().size() > 0))
					warningRequestIntent.putExtra("swapShiftRequestsResponse", (Serializable) day.getPeriods().get(0));
				else if ((day.getItems() != null) && (day.getItems().size() > 0))
					warningRequestIntent.putExtra("extraWorkRequests", (Serializable) day.getItems().get(0));

				warningRequestIntent.putExtra("isReleasedTo", isShiftReleasedTo);
				warningRequestIntent.putExtra("isSharable", addSWapRequest);

				if (day.getHeader() != null)
					warningRequestIntent.putExtra("timeOff", getString(R.string.ess_time_off_app_from) + " " +
							TimeUtils.formatTimeRange(day.getHeader().getStartMinutes(), day.getHeader().getEndMinutes(), getActivity()));
				// AppState.releasedToStores is replaced only when the day has groups; otherwise the next
				// screen sees the value left by an earlier call. selectedDayLabel is always
				// replaced.
				if ((day.getGroups() != null) && (day.getGroups().size() > 0))
					AppState.releasedToStores = day.getGroups();
				if ((day.getTasks() != null) && (day.getTasks().size() > 0)) {
					warningRequestIntent.putExtra("shiftNotes", day.getTasks());
				}
				AppState.transferredToStore = day.getLabel();
				getActivity().startActivity(warningRequestIntent);
				getActivity().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}
		} catch (Exception exception) {
			EssLog.warnException(TAG, exception);
		}
	}

	/**
	 * Builds the other-requests list from shiftRequests in up to four sections, in this order:
	 * available (AV), extra work (EW), advertised (AD) and swap (SW). Each kept section is a
	 * header row followed by its sorted, filtered items, and a new adapter is set on requestList.
	 * Extra work is skipped when hideAdditionalWork is set, and advertised when the
	 * ess_allow_advertise_shifts resource is false. A section whose filter keeps nothing adds no
	 * header. With nothing left, or with shiftRequests null, the empty view shows a message
	 * instead.
	 */
	private void populateRequestList() {
		try {
			List<ShiftRequest> listRequests = new ArrayList<>();
			if (shiftRequests != null) {
				ShiftRequest request = new ShiftRequest();
				List<ShiftRequest> list;
				ShiftRequest item;
				if (!ViewUtils.isEmptyList(shiftRequests.getAvailable())) {
					list = shiftRequests.getAvailable();
					List<ShiftRequest> filtered = new ArrayList<>();
					// ShiftComparator orders by getSortPrimary and then getSortSecondary; the list
					// that getAvailable returned is sorted before filtering, so kept items stay in
					// that order.
					Collections.sort(list, new ShiftComparator());
					// The home side keeps items with a blank unit id or the home unit id. For
					// other units, users who are not version 2 floaters keep an item when
					// cross-site is on and its unit is absent from the non-home store map, or when
					// cross-site is on and no floater stores exist. Version 2 floaters keep none
					// of those. Example: cross-site on and a unit not in the map, so the item is
					// kept.
					if (isHomeStore) {
						for (int i = 0; i < list.size(); i++) {
							item = list.get(i);
							if (ViewUtils.isBlank(item.getUnitId())) {
								filtered.add(item);
							} else if (homeUnitId.equals(item.getUnitId())) {
								filtered.add(item);
							} else if ((!isFloater) || (floaterVersion != 2)) {
								if (crossSiteEnabled && (nonHomeStores != null) && (nonHomeStores.getStoreMap() != null)
										&& !nonHomeStores.getStoreMap().containsKey(item.getUnitId())) {
									filtered.add(item);
								} else if (crossSiteEnabled && !hasNonHomeStores) {
									filtered.add(item);
								}
							}
						}
					} else {
						// The nearby side: version 2 floaters keep every item not at the home
						// unit, blank unit ids included. Others keep only items whose non-blank
						// unit id is not the home unit and appears in the non-home store map.
						for (int i = 0; i < list.size(); i++) {
							item = list.get(i);
							if ((isFloater) && (floaterVersion == 2)) {
								if (!homeUnitId.equals(item.getUnitId())) {
									filtered.add(item);

								}
							} else if (!ViewUtils.isBlank(item.getUnitId())) {
								if (!homeUnitId.equals(item.getUnitId())) {
									if ((nonHomeStores != null) && (nonHomeStores.getStoreMap() != null)) {
										if (nonHomeStores.getStoreMap().containsKey(item.getUnitId())) {
											filtered.add(item);
										}
									}
								}
							}
						}
					}
					if (!ViewUtils.isEmptyList(filtered)) {
						// A new ShiftRequest flagged as a header with the section type precedes
						// the items; each section creates its own, so the headers are distinct
						// objects.
						request.setHeaderRow(true);
						request.setType("AV");
						listRequests.add(request);
						listRequests.addAll(filtered);
					}
				}
				// Extra work goes through the same sort and the same home and nearby rules as the
				// available section, under the EW header.
				if (!hideAdditionalWork) {
					request = new ShiftRequest();
					if (!ViewUtils.isEmptyList(shiftRequests.getExtraWork())) {

						list = shiftRequests.getExtraWork();
						List<ShiftRequest> filtered = new ArrayList<>();
						Collections.sort(list, new ShiftComparator());
						if (isHomeStore) {
							for (int i = 0; i < list.size(); i++) {
								item = list.get(i);
								if (ViewUtils.isBlank(item.getUnitId())) {
									filtered.add(item);
								} else if (homeUnitId.equals(item.getUnitId())) {
									filtered.add(item);
								} else if ((!isFloater) || (floaterVersion != 2)) {
									if (crossSiteEnabled && (nonHomeStores != null) && (nonHomeStores.getStoreMap() != null)
											&& !nonHomeStores.getStoreMap().containsKey(item.getUnitId())) {
										filtered.add(item);
									} else if (crossSiteEnabled && !hasNonHomeStores) {
										filtered.add(item);
									}
								}
							}
						} else {
							for (int i = 0; i < list.size(); i++) {
								item = list.get(i);
								if ((isFloater) && (floaterVersion == 2)) {
									if (!homeUnitId.equals(item.getUnitId())) {

										filtered.add(item);

									}
								} else if (!ViewUtils.isBlank(item.getUnitId())) {
									if (!homeUnitId.equals(item.getUnitId())) {
										if ((nonHomeStores != null) && (nonHomeStores.getStoreMap() != null)) {
											if (nonHomeStores.getStoreMap().containsKey(item.getUnitId())) {

												filtered.add(item);

											}
										}
									}
								}

							}
						}
						if (!ViewUtils.isEmptyList(filtered)) {
							request.setHeaderRow(true);
							request.setType("EW");
							listRequests.add(request);
							listRequests.addAll(filtered);
						}
					}
				}

				// Advertised requests are listed only when the resource flag allows them, with the
				// same sort and rules under the AD header.
				if (getResources().getBoolean(R.bool.ess_allow_advertise_shifts)) {
					request = new ShiftRequest();

					if (!ViewUtils.isEmptyList(shiftRequests.getAdvertised())) {

						list = shiftRequests.getAdvertised();
						List<ShiftRequest> filtered = new ArrayList<>();
						Collections.sort(list, new ShiftComparator());
						if (isHomeStore) {
							for (int i = 0; i < list.size(); i++) {
								item = list.get(i);
								if (ViewUtils.isBlank(item.getUnitId())) {
									filtered.add(item);
								} else if (homeUnitId.equals(item.getUnitId())) {
									filtered.add(item);
								} else if ((!isFloater) || (floaterVersion != 2)) {
									if (crossSiteEnabled && (nonHomeStores != null) && (nonHomeStores.getStoreMap() != null)
											&& !nonHomeStores.getStoreMap().containsKey(item.getUnitId())) {
										filtered.add(item);
									} else if (crossSiteEnabled && !hasNonHomeStores) {
										filtered.add(item);
									}
								}
							}
						} else {
							for (int i = 0; i < list.size(); i++) {
								item = list.get(i);
								if ((isFloater) && (floaterVersion == 2)) {
									if (!homeUnitId.equals(item.getUnitId())) {

										filtered.add(item);

									}
								} else if (!ViewUtils.isBlank(item.getUnitId())) {
									if (!homeUnitId.equals(item.getUnitId())) {
										if ((nonHomeStores != null) && (nonHomeStores.getStoreMap() != null)) {
											if (nonHomeStores.getStoreMap().containsKey(item.getUnitId())) {

												filtered.add(item);

											}
										}
									}
								}

							}
						}
						if (!ViewUtils.isEmptyList(filtered)) {
							request.setHeaderRow(true);
							request.setType("AD");
							listRequests.add(request);
							listRequests.addAll(filtered);
						}
					}
				}
				// Swap requests are always considered and use the same sort and rules under the SW
				// header.
				request = new ShiftRequest();
				if (!ViewUtils.isEmptyList(shiftRequests.getSwap())) {

					list = shiftRequests.getSwap();
					List<ShiftRequest> filtered = new ArrayList<>();
					Collections.sort(list, new ShiftComparator());
					if (isHomeStore) {
						for (int i = 0; i < list.size(); i++) {
							item = list.get(i);
							if (ViewUtils.isBlank(item.getUnitId())) {
								filtered.add(item);
							} else if (homeUnitId.equals(item.getUnitId())) {
								filtered.add(item);
							} else if ((!isFloater) || (floaterVersion != 2)) {
								if (crossSiteEnabled && (nonHomeStores != null) && (nonHomeStores.getStoreMap() != null)
										&& !nonHomeStores.getStoreMap().containsKey(item.getUnitId())) {
									filtered.add(item);
								} else if (crossSiteEnabled && !hasNonHomeStores) {
									filtered.add(item);
								}
							}
						}
					} else {
						for (int i = 0; i < list.size(); i++) {
							item = list.get(i);
							if ((isFloater) && (floaterVersion == 2)) {
								if (!homeUnitId.equals(item.getUnitId())) {

									filtered.add(item);

								}
							} else if (!ViewUtils.isBlank(item.getUnitId())) {
								if (!homeUnitId.equals(item.getUnitId())) {
									if ((nonHomeStores != null) && (nonHomeStores.getStoreMap() != null)) {
										if (nonHomeStores.getStoreMap().containsKey(item.getUnitId())) {

											filtered.add(item);

										}
									}
								}
							}

						}
					}
					if (!ViewUtils.isEmptyList(filtered)) {
						request.setHeaderRow(true);
						request.setType("SW");
						listRequests.add(request);
						listRequests.addAll(filtered);
					}
				}
				if (!ViewUtils.isEmptyList(listRequests)) {
					emptyView.setVisibility(View.GONE);
					otherRequestsLayout.setVisibility(View.VISIBLE);
					requestList.setVisibility(View.VISIBLE);
					// The adapter gets the non-home store map only when nonHomeStores exists,
					// along with personsInfo, the current side and location; any of these may be
					// null.
					ShiftRequestAdapter shiftRequestAdapter = nonHomeStores != null ? new ShiftRequestAdapter(getActivity(), listRequests, weekStart, personsInfo, nonHomeStores.getStoreMap(), isHomeStore, location) : new ShiftRequestAdapter(getActivity(), listRequests, weekStart, personsInfo, null, isHomeStore, location);
					requestList.setAdapter(shiftRequestAdapter);
				} else {
					detailsScroll.setVisibility(View.GONE);
					otherRequestsLayout.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
					emptyView.setText(getString(R.string.ess_no_shift_request));
					return;
				}
			} else {
				// Without request data the message depends on the first schedule day: enabled
				// gives ess_no_shift_request, disabled gives ess_no_sch_selected_week, and no
				// schedule at all gives the fetch error.
				if ((weekSchedule != null) && (weekSchedule.getSchedules().size() > 0)) {
					if (weekSchedule.getSchedules().get(0).isEnabled()) {
						emptyView.setText(getString(R.string.ess_no_shift_request));
					} else {
						emptyView.setText(getString(R.string.ess_no_sch_selected_week));
					}
				} else {
					emptyView.setText(getString(R.string.ess_fetch_schedule_error));
				}
				detailsScroll.setVisibility(View.GONE);
				otherRequestsLayout.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
				return;
			}
		} catch (Exception exception) {

			EssLog.warnException(TAG, exception);
		}
	}

	/**
	 * Prompts a version 2 floater with no preferred stores to pick some. The button id -1 is
	 * DialogInterface.BUTTON_POSITIVE, and its tap dismisses the dialog and opens the filter
	 * screen.
	 */
	private void showFloaterStoreDialog() {
		try {
			if ((!isAdded()) || (getActivity() == null)) {

			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				AlertDialog alertDialog = builder.create();
				alertDialog.setTitle(getString(R.string.ess_trade_board));
				alertDialog.setMessage(getString(R.string.ess_select_preferred_list_msg));
				alertDialog.setButton(-1, getString(R.string.ess_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int which) {
						dialogInterface.dismiss();
						openFilterScreen();
					}
				});
				alertDialog.show();
				return;
			}
		} catch (Exception exception) {
			EssLog.infoException(TAG, exception);
		}

	}

	/**
	 * Last step before ShiftRequestsTask: a version 2 floater without preferred stores gets the
	 * store prompt instead of a fetch, and everyone else fetches. It reads FLOATER_VERSION again
	 * rather than using floaterVersion; a missing productFeatures object throws JSONException,
	 * which the catch logs, and no fetch starts.
	 */
	private void fetchAfterFilter() {
		try {
			if ((!isAdded()) || (getActivity() == null)) {
				return;
			} else {

				int version = -1;
				if (AppState.jsonCache.getJSONObject("productFeatures").has("FLOATER_VERSION"))
					version = Integer.parseInt(AppState.jsonCache.getJSONObject("productFeatures").getString("FLOATER_VERSION"));
				if ((isFloater) && (version == 2)) {

					if ((preferredStores != null) && (preferredStores.size() > 0)) {
						new ShiftRequestsTask().execute(new Void[0]);
					} else {
						showFloaterStoreDialog();
					}
				} else {
					new ShiftRequestsTask().execute(new Void[0]);
				}
			}
		} catch (Exception exception) {
			EssLog.warnException(TAG, exception);
		}
	}

	/**
	 * Handles request code 19 from the filter screen and request code 20, which carries a LOCATION
	 * parcelable. Both run before the onResume that follows, which reads the refreshOnResume and
	 * skipNextRefresh flags set here.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 19:
				try {
					// On OK the returned selection replaces filteredStores when the key is present,
					// and requests are fetched again. A null data intent throws and is logged by the
					// outer catch.
					if (resultCode == Activity.RESULT_OK) {
						Bundle extras = data.getExtras();
						if ((extras != null) && (extras.containsKey("FILTERED_FLOATER_STORE_DATA_PARAM"))) {
							filteredStores = new HashSet<>();
							filteredStores = (HashSet<String>) extras.getSerializable("FILTERED_FLOATER_STORE_DATA_PARAM");
						}
						fetchAfterFilter();
					} else if (resultCode == Activity.RESULT_CANCELED) {
						// On cancel the next onResume redraws the tab. For a version 2 floater on
						// the other tab with no preferred stores, the select-preferred message is
						// also set here, ahead of that redraw.
						try {
							refreshOnResume = true;
							if (otherRequestsRadio.isChecked()) {
								int version = -1;
								if (AppState.jsonCache.getJSONObject("productFeatures").has("FLOATER_VERSION")) {
									version = Integer.parseInt(AppState.jsonCache.getJSONObject("productFeatures").getString("FLOATER_VERSION"));
								}
								if ((isFloater) && (version == 2) &&
										((preferredStores == null) || (preferredStores.size() == 0))) {
									detailsScroll.setVisibility(View.GONE);
									otherRequestsLayout.setVisibility(View.GONE);
									emptyView.setVisibility(View.VISIBLE);
									emptyView.setText(getString(R.string.ess_select_preferred_list_msg));
								}

							}
						} catch (Exception exception) {
							EssLog.warnException(TAG, exception);
						}
					}
				} catch (Exception exception) {
					EssLog.infoException(TAG, exception);
				}
				break;
			case 20:
				try {
					if ((data != null) && (data.getExtras() != null)) {
						// Only the location is stored. skipNextRefresh keeps the following
						// onResume from refetching the week.
						location = (Location) data.getExtras().getParcelable("LOCATION");
					}
					skipNextRefresh = true;
				} catch (Exception exception) {
					EssLog.infoException(TAG, exception);
				}
				break;
			default:
				break;
		}
	}


	/**
	 * Second step of the fetch chain: GETs the weekly advanced summary for weekStart to weekEnd
	 * and parses it into weekSchedule. A schedule whose first day is visible starts
	 * WeeklyScheduleTask. A blank or HTML body, a status reply of -1 or an exception shows the
	 * fetch error. A schedule with no days or an invisible first day shows the no-schedule
	 * message, and a status reply with any other code ends the chain with no message.
	 */
	private class AdvancedSummaryTask extends AsyncTask<Void, Void, String> {

		/**
		 * Shows the application's progress dialog for this step; applySummary hides it before
		 * doing anything else.
		 */
		protected void onPreExecute() {
			if ((!isAdded()) || (getActivity() == null)) {
				return;
			} else {
				app.showProgressDialog(getActivity());
				return;
			}
		}

		protected String doInBackground(Void[] params) {
			return fetchSummary(params);

		}

		protected void onPostExecute(String result) {
			applySummary(result);
		}

		/**
		 * Returns the raw body, or null when the fragment is detached or when building or sending
		 * the request throws.
		 */
		protected String fetchSummary(Void[] params) {
			try {
				if ((!isAdded()) || (getActivity() == null)) {
					return null;
				} else {
					String start_date = new SimpleDateFormat("yyyyMMdd", Locale.US).format(weekStart);
					String end_date = new SimpleDateFormat("yyyyMMdd", Locale.US).format(weekEnd);
					List<String> replacementStrings = new ArrayList<>();
					replacementStrings.add(start_date);
					replacementStrings.add(end_date);
					String url = ResourceUtils.formatString(getActivity(), R.string.weekly_advanced_summary_url, replacementStrings);
					String accept = getString(R.string.json);
					return RwsHttpClient.send(url, "", getString(R.string.GET), accept, getActivity());

				}
			} catch (Exception exception) {
				EssLog.infoException(TAG, exception);
			}
			return null;
		}

		protected void applySummary(String response) {
			if ((!isAdded()) || (getActivity() == null)) {
				return;
			} else {
				try {
					// Hiding the dialog first means every outcome below leaves it closed;
					// WeeklyScheduleTask shows its own.
					app.hideProgress();
					if (ViewUtils.isBlank(response)) {
						detailsScroll.setVisibility(View.GONE);
						otherRequestsLayout.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
						emptyView.setText(getString(R.string.ess_fetch_schedule_error));
						hasData = false;
						return;
					}
					// A body containing "<html" is handled like a failed fetch and stops the
					// chain.
					if (response.contains("<html")) {
						detailsScroll.setVisibility(View.GONE);
						otherRequestsLayout.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
						emptyView.setText(getString(R.string.ess_fetch_schedule_error));
						hasData = false;

						return;
					} else {
						if (response.contains("statusCode")) {
							LabeledResponse statusResponse = (LabeledResponse) new FieldFactorySelector().createField(response, 17, "JSON", getContext());
							if (statusResponse != null) {
								if ("-1".equals(statusResponse.getStatusCode())) {
									detailsScroll.setVisibility(View.GONE);
									otherRequestsLayout.setVisibility(View.GONE);
									emptyView.setVisibility(View.VISIBLE);
									emptyView.setText(getString(R.string.ess_fetch_schedule_error));
									hasData = false;
								}

							}
						} else {
							// weekSchedule is replaced only for replies without statusCode, so a
							// status reply leaves the previous days in place.
							weekSchedule = ((ScheduleListResponse) new FieldFactorySelector().createField(response, 15, "JSON", getContext()));
							if ((weekSchedule == null) || (CollectionUtils.isEmpty(weekSchedule.getSchedules()))) {
								detailsScroll.setVisibility(View.GONE);
								otherRequestsLayout.setVisibility(View.GONE);
								emptyView.setVisibility(View.VISIBLE);
								emptyView.setText(getString(R.string.ess_no_sch_selected_week));
								hasData = false;
								return;
							}
							// Only the first day's visibility decides whether the rest of the
							// week's data is loaded.
							if (weekSchedule.getSchedules().get(0).isVisible()) {
								new WeeklyScheduleTask().execute(new Void[0]);
								return;


							} else {

								detailsScroll.setVisibility(View.GONE);
								otherRequestsLayout.setVisibility(View.GONE);
								emptyView.setVisibility(View.VISIBLE);
								emptyView.setText(getString(R.string.ess_no_sch_selected_week));
								hasData = false;
								return;

							}
						}

					}

				} catch (Exception exception) {
					EssLog.infoException(TAG, exception);
					if ((!isAdded()) || (getActivity() == null)) {

						return;
					} else {
						app.hideProgress();
						detailsScroll.setVisibility(View.GONE);
						otherRequestsLayout.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
						emptyView.setText(getString(R.string.ess_fetch_schedule_error));
						hasData = false;
					}
				}
			}

		}

	}

	/**
	 * First step of the fetch chain: GETs the schedule context for the home unit, the person and
	 * the week, keeping the yyyyMMdd week texts in its own fields. applySchedule stores the parsed
	 * reply in floaterData, takes preferredStores from it and starts AdvancedSummaryTask unless
	 * something throws first.
	 */
	private class ScheduleTask extends AsyncTask<Void, Void, String> {

		private String weekStartText;
		private String weekEndText;

		protected void onPreExecute() {
			if ((!isAdded()) || (getActivity() == null)) {
				return;
			} else {
				app.showProgressDialog(getActivity());
				return;
			}
		}

		protected String doInBackground(Void[] params) {
			return fetchSchedule(params);

		}

		protected void onPostExecute(String result) {
			applySchedule(result);
		}

		/**
		 * Returns "NC" when detached, null when the server answers "NC" or "[]", and the raw body
		 * otherwise. Any exception is logged and the value held so far is returned.
		 */
		protected String fetchSchedule(Void[] params) {
			String str = "NC";
			try {
				if ((!isAdded()) || (getActivity() == null)) {
					return str;
				} else {
					weekStartText = new SimpleDateFormat("yyyyMMdd", Locale.US).format(weekStart);
					weekEndText = new SimpleDateFormat("yyyyMMdd", Locale.US).format(weekEnd);

					String personId = AppState.jsonCache.getJSONObject("associateBasicDetailsBO").getString("personId");
					String storeId = AppState.jsonCache.getJSONObject("associateBasicDetailsBO").getString("homeUnitId");
					ArrayList<String> parms = new ArrayList<String>();
					parms.add(storeId);
					parms.add(personId);
					parms.add(weekStartText);
					parms.add(weekEndText);

					String url = ResourceUtils.formatString(getActivity(), R.string.fetch_schedule_context_data_url, parms);
					String accept = getString(R.string.json);
					str = RwsHttpClient.send(url, "",
							getString(R.string.GET), accept, getActivity(), false);
					if (("NC".equals(str)) || ("[]".equals(str)))
					{
						return null;
					}

				}
			} catch (Exception exception) {
				EssLog.warnException(TAG, exception);
			}
			return str;
		}

		protected void applySchedule(String response) {
			if ((!isAdded()) || (getActivity() == null)) {
				return;
			} else {
				try {
					// A reply that ViewUtils.isBlank rejects keeps the previous floaterData and
					// therefore the previous preferredStores.
					if (!ViewUtils.isBlank(response)) {
						floaterData = ((ScheduleData) new FieldFactorySelector().createField(response, 39, "JSON", getContext()));
					}
					if (floaterData != null) {
						preferredStores = floaterData.getPreferredStores();
					}
					app.hideProgress();
					new AdvancedSummaryTask().execute(new Void[0]);
					return;
				} catch (Exception exception) {
					EssLog.warnException(TAG, exception);
					if ((!isAdded()) || (getActivity() == null)) {
						return;
					} else {
						app.hideProgress();
						detailsScroll.setVisibility(View.GONE);
						otherRequestsLayout.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
						emptyView.setText(getString(R.string.ess_fetch_schedule_error));
						hasData = false;
					}
				}
			}

		}
	}

	/**
	 * Orders requests by getSortPrimary and then getSortSecondary, both compared as integers.
	 * Example: (2, 5) sorts before (2, 7), and both sort before (3, 1).
	 */
	private class ShiftComparator
			implements Comparator<ShiftRequest> {
		private ShiftComparator() {
		}

		public int compare(ShiftRequest first, ShiftRequest second) {
			return compareShifts(first, second);
		}

		public int compareShifts(ShiftRequest first, ShiftRequest second) {
			int result = Integer.valueOf(first.getSortPrimary()).compareTo(Integer.valueOf(second.getSortPrimary()));
			if (result == 0) {
				return Integer.valueOf(first.getSortSecondary()).compareTo(Integer.valueOf(second.getSortSecondary()));
			}
			return result;
		}
	}

	/**
	 * Last fetch step: loads the week's shift requests into shiftRequests, then person details for
	 * every staff key found, then the non-home store map when cross-site is on, all on the
	 * background thread. onPostExecute applies the filterIcon chosen during the fetch and hands
	 * over to onShiftRequestsFetched, which redraws through refreshView.
	 */
	private class ShiftRequestsTask extends AsyncTask<Void, Void, Void> {

		private String responseBody = "";
		/**
		 * Sent as the first URL replacement on the GET form; the POST form sends the fixed
		 * homeFlag "B" in its body instead.
		 */
		String unitType = "B";

		@Override
		protected Void doInBackground(Void[] params) {
			return fetchShiftRequests(params);

		}

		@Override
		protected void onPostExecute(Void result) {
			if (filterIcon != null)
				filterButton.setImageDrawable(filterIcon);
			onShiftRequestsFetched(result);

		}

		@Override
		protected void onPreExecute() {
			if ((!isAdded()) || (getActivity() == null)) {
				return;
			} else {
				app.showProgressDialog(getActivity());
				return;
			}

		}

		/**
		 * Always returns null; all results travel through the fragment's fields.
		 */
		protected Void fetchShiftRequests(Void[] params) {
			try {
				if ((!isAdded()) || (getActivity() == null)) {
					return null;
				} else {
					List<String> replacementStrings = new ArrayList<>();
					String start_date = new SimpleDateFormat("yyyyMMdd", Locale.US).format(weekStart);
					String end_date = new SimpleDateFormat("yyyyMMdd", Locale.US).format(weekEnd);
					String method;
					String body;
					String url;

					if ((isFloater) && (floaterVersion == 2)) {
						// floaters post the selected stores as JSON body
						method = getString(R.string.POST);
						// The POST URL takes no replacements; the week bounds and the store list
						// travel in the body from buildRequestBody.
						url = ResourceUtils.loadString(getActivity(), R.string.weekly_other_shift_request_selected_units);
						body = buildRequestBody().toString();
					} else {
						replacementStrings.add(unitType);
						replacementStrings.add(start_date);
						replacementStrings.add(end_date);
						url = ResourceUtils.formatString(getActivity(), R.string.weekly_other_shift_request_url, replacementStrings);
						body = "";
						method = getString(R.string.GET);
					}
					responseBody = RwsHttpClient.send(
							url, body, method, getString(R.string.json), getActivity());

					shiftRequests = ((ShiftRequestLists) new FieldFactorySelector().createField(responseBody, 13, "JSON", getContext()));

					// Staff keys from all four lists are gathered into a set so each person is
					// looked up once. The set's toString, a bracketed comma-separated list, is
					// posted as the body.
					Set<String> person_set = new HashSet<>();
					if (shiftRequests != null) {
						if (!ViewUtils.isEmptyList(shiftRequests.getAdvertised())) {
							for (int i = 0; i < shiftRequests.getAdvertised().size(); i++) {
								person_set.add(shiftRequests.getAdvertised().get(i).getStaffKey());
							}

						}
						if (!ViewUtils.isEmptyList(shiftRequests.getAvailable())) {

							for (int i = 0; i < shiftRequests.getAvailable().size(); i++) {
								person_set.add(shiftRequests.getAvailable().get(i).getStaffKey());
							}

						}
						if (!ViewUtils.isEmptyList(shiftRequests.getExtraWork())) {

							for (int i = 0; i < shiftRequests.getExtraWork().size(); i++) {
								person_set.add(shiftRequests.getExtraWork().get(i).getStaffKey());
							}

						}
						if (!ViewUtils.isEmptyList(shiftRequests.getSwap())) {


							for (int i = 0; i < shiftRequests.getSwap().size(); i++) {
								person_set.add(shiftRequests.getSwap().get(i).getStaffKey());
							}
						}
					}
					// resolve persons
					if (!CollectionUtils.isEmpty(person_set)) {
						List<String> dateParams = new ArrayList<>();
						dateParams.add(start_date);
						dateParams.add(end_date);
						url = ResourceUtils.formatString(getActivity(), R.string.get_basic_persons_info, dateParams);
						body = person_set.toString();
						String accept = getString(R.string.json);
						String personsinfoResponse = RwsHttpClient.send(
								url, body, getString(R.string.POST), accept, getActivity());
						personsInfo = (PersonsInfo) new FieldFactorySelector().createField(personsinfoResponse, 30, "JSON", getContext());


					}

					// The session value is read again here. When this branch runs and the call
					// succeeds, responseBody is overwritten with the non-home store reply, so the
					// statusCode check in onShiftRequestsFetched then looks at that reply rather
					// than the request list.
					if ((Boolean) app.getSessionValue(SessionKey.ENABLE_CROSS_SITE)) {
						try {
							String personID = AppState.jsonCache.getJSONObject("associateBasicDetailsBO").getString("personId");
							List<String> parms = new ArrayList<>();
							parms.add(personID);
							parms.add(start_date);
							parms.add(end_date);
							url = ResourceUtils.formatString(getContext(), R.string.fetch_non_home_store_url, parms);
							String accept = getString(R.string.json);
							responseBody = RwsHttpClient.send(url, "",
									getString(R.string.GET), accept, getContext());
							// nonHomeStores keeps its earlier value when the reply is blank and
							// becomes null when the call throws.
							if (!ViewUtils.isBlank(responseBody))
								nonHomeStores = ((UnitDetailsResponse) new FieldFactorySelector().createField(responseBody, 36, "JSON", getContext()));

						} catch (Exception exception) {
							EssLog.infoException(TAG, exception);
							nonHomeStores = null;
						}
					}
				}
			} catch (Exception exception) {
				EssLog.warnException(TAG, exception);

			}

			return null;
		}

		/**
		 * Redraws the checked tab unless responseBody is a status reply with code -1. In that case
		 * the server's message is shown in a non-cancelable dialog and nothing is redrawn. A JSON
		 * failure shows the fetch error. On every path past the attachment check a debug line is
		 * logged and the progress dialog is hidden.
		 */
		protected void onShiftRequestsFetched(Void result) {
			if ((!isAdded()) || (getActivity() == null)) {
				return;
			} else {
				try {
					try {
						// A body without a status reply redraws the checked tab from whatever the
						// fields now hold.
						if (responseBody == null || !responseBody.contains("statusCode")) {
							refreshView();
						} else if (!ViewUtils.isBlank(responseBody) && new JSONObject(responseBody).getInt("statusCode") == -1) {
							if ((isAdded()) && (getActivity() != null)) {
								final AlertDialog alertPopup = new AlertDialog.Builder(getActivity()).create();
								alertPopup.setMessage(new JSONObject(responseBody).getString("message"));
								alertPopup.setTitle(getString(R.string.ess_error_title));

								alertPopup.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ess_ok), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										alertPopup.dismiss();
									}
								});
								alertPopup.setCancelable(false);
								alertPopup.show();
							}
						} else {
							refreshView();
						}
					} catch (JSONException jsonException) {
						EssLog.warnException(TAG, jsonException);
						if ((!isAdded()) || (getActivity() == null)) {

						} else {
							app.hideProgress();
							detailsScroll.setVisibility(View.GONE);
							otherRequestsLayout.setVisibility(View.GONE);
							emptyView.setVisibility(View.VISIBLE);
							emptyView.setText(getString(R.string.ess_fetch_schedule_error));
							hasData = false;

						}
					}
				} catch (Exception exception) {
					EssLog.warnException(TAG, exception);
					if ((!isAdded()) || (getActivity() == null)) {

					} else {
						app.hideProgress();
						detailsScroll.setVisibility(View.GONE);
						otherRequestsLayout.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
						emptyView.setText(getString(R.string.ess_fetch_schedule_error));
						hasData = false;

					}
				}

				EssLog.debug(TAG, getString(R.string.ess_data_displayed));
				app.hideProgress();
			}
		}
	}

	/**
	 * Third step: GETs the person's weekly schedule into shiftSchedule, then POSTs the ids of the
	 * other units its shifts belong to and stores the reply in unitDetails. The fetch returns 1 on
	 * success and -1 for detachment, an HTML body, a missing or -1 status reply, or an exception.
	 * onWeeklyScheduleFetched continues with fetchAfterFilter only on 1.
	 */
	private class WeeklyScheduleTask extends AsyncTask<Void, Void, Integer> {

		private LabeledResponse statusResponse;

		protected void onPreExecute() {
			if ((!isAdded()) || (getActivity() == null)) {
				return;
			} else {
				app.showProgressDialog(getActivity());
				return;
			}
		}

		protected Integer doInBackground(Void[] params) {
			return fetchWeeklySchedule(params);

		}

		protected void onPostExecute(Integer result) {
			onWeeklyScheduleFetched(result);
		}

		protected Integer fetchWeeklySchedule(Void[] params) {
			try {
				if ((!isAdded()) || (getActivity() == null)) {
					return -1;
				} else {
					String start_date = new SimpleDateFormat("yyyyMMdd", Locale.US).format(weekStart);
					String end_date = new SimpleDateFormat("yyyyMMdd", Locale.US).format(weekEnd);

					String personId = null;
					try {
						// A missing personId is logged and left null, and the URL is still built
						// with it.
						personId = AppState.jsonCache.getJSONObject("associateBasicDetailsBO").getString("personId");
					} catch (JSONException jsonException) {
						EssLog.warnException(TAG, jsonException);
					}
					List<String> replacementStrings = new ArrayList<>();
					replacementStrings.add(personId);
					replacementStrings.add(start_date);
					replacementStrings.add(end_date);
					String url = ResourceUtils.formatString(getActivity().getApplicationContext(), R.string.weekly_schedule_url, replacementStrings);
					String accept = getString(R.string.json);

					String responseBody = RwsHttpClient.send(url, "",
							getString(R.string.GET), accept, getActivity());

					if (responseBody.contains("<html")) {
						return Integer.valueOf(-1);

					}
					// A status reply with a code other than -1 is not treated as a failure and
					// goes on to the schedule parser below.
					if (responseBody.contains("statusCode")) {
						statusResponse = ((LabeledResponse) new FieldFactorySelector().createField(responseBody, 17, "JSON", getContext()));
						if (statusResponse == null) {
							return -1;
						}
						if ("-1".equals(statusResponse.getStatusCode())) {
							return -1;
						}
					}
					shiftSchedule = ((MediaList) new FieldFactorySelector().createField(responseBody, 16, "JSON", getContext()));

					JSONArray homeUnitIDs = new JSONArray();
					if ((shiftSchedule != null) && (!ViewUtils.isEmptyList(shiftSchedule.getEntries()))) {
						for (int i = 0; i < shiftSchedule.getEntries().size(); i++) {
							ChapterSection chapter = shiftSchedule.getEntries().get(i);

							// Units with a blank id or the home unit id are skipped; JSONArray.put
							// appends, so an id shared by several shifts appears once per shift.
							if ((!ViewUtils.isBlank(chapter.getSourceUrl())) && (!homeUnitId.equals(chapter.getSourceUrl()))) {
								homeUnitIDs.put(chapter.getSourceUrl());

							}
						}
					}
					// unitDetails is replaced only when some shift lies at another unit, so a week
					// with home shifts only keeps the previous value.
					if ((homeUnitIDs != null) && (homeUnitIDs.length() > 0)) {

						String fetch_units_url = getString(R.string.fetch_unit_details);
						String unitsBody = homeUnitIDs.toString();
						String unitsAccept = getString(R.string.json);
						String address = RwsHttpClient.send(fetch_units_url, unitsBody
								, getString(R.string.POST), unitsAccept, getActivity());

						unitDetails = ((AddressMapResponse) new FieldFactorySelector().createField(address, 24, "JSON", getContext()));

					}
					return 1;
				}
			} catch (Exception exception) {
				EssLog.warnException(TAG, exception);
			}
			return -1;
		}

		protected void onWeeklyScheduleFetched(Integer result) {
			if ((!isAdded()) || (getActivity() == null)) {
				return;
			} else {
				try {
					app.hideProgress();
					if (result == 1) {
						fetchAfterFilter();

					} else {
						detailsScroll.setVisibility(View.GONE);
						otherRequestsLayout.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
						emptyView.setText(getString(R.string.ess_fetch_schedule_error));
						hasData = false;
					}
					return;
				} catch (Exception exception) {
					EssLog.warnException(TAG, exception);
					if ((!isAdded()) || (getActivity() == null)) {
						return;
					} else {
						app.hideProgress();
						detailsScroll.setVisibility(View.GONE);
						otherRequestsLayout.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
						emptyView.setText(getString(R.string.ess_fetch_schedule_error));
						hasData = false;

					}
				}
			}

		}
	}

	/**
	 * Builds the POST body for version 2 floaters: homeFlag "B", the crossSiteStores list and the
	 * week bounds. When filteredStores is non-empty only its codes that contain "S" are used;
	 * otherwise all of preferredStores is used, and the own store code from ConfigParser is then
	 * appended. For example, filteredStores holding "S12" and "A3" gives "S12" plus the own code.
	 * filterIcon becomes the selected icon when either set supplied stores and the plain icon
	 * otherwise. Any exception is logged and the partly filled object is returned.
	 */
	private JSONObject buildRequestBody() {

		JSONObject jsonBody = new JSONObject();
		try {

			jsonBody.put("homeFlag", "B");

			JSONArray filterStores = new JSONArray();
			if ((filteredStores != null) && (!filteredStores.isEmpty())) {
				String[] tempUnitCodes = filteredStores.toArray(new String[filteredStores.size()]);

				for (String storeCode : tempUnitCodes) {
					if (storeCode.contains("S"))
						filterStores.put(storeCode);
				}
				try {
					filterIcon = ContextCompat.getDrawable(ESSApplication.getInstance(),
							R.drawable.ic_action_filter_selected);
				} catch (Exception exception) {
					EssLog.infoException(TAG, exception);
				}

			} else if ((preferredStores != null) && (!preferredStores.isEmpty())) {
				String[] tempUnitCodes = preferredStores.toArray(new String[preferredStores.size()]);
				filterStores = new JSONArray(Arrays.asList(tempUnitCodes));
				try {
					filterIcon = ContextCompat.getDrawable(ESSApplication.getInstance(),
							R.drawable.ic_action_filter_selected);
				} catch (Exception exception) {
					EssLog.infoException(TAG, exception);
				}
			} else {
				try {
					filterIcon = ContextCompat.getDrawable(ESSApplication.getInstance(),
							R.drawable.ic_action_filter);
				} catch (Exception exception) {
					EssLog.infoException(TAG, exception);
				}
			}

			filterStores.put(ConfigParser.getUnitBasicDetails().getStoreCode());
			jsonBody.put("crossSiteStores", filterStores);
			// In this pattern the hour is the literal 10 and Z is a literal letter, while minutes,
			// seconds and milliseconds come from the date in the default time zone.
			SimpleDateFormat fetch_date_formatter = new SimpleDateFormat("yyyy-MM-dd'T'10:mm:ss.SSS'Z'", Locale.getDefault());
			jsonBody.put("weekStartDate", fetch_date_formatter.format(weekStart));
			jsonBody.put("weekEndDate", fetch_date_formatter.format(weekEnd));

		} catch (Exception exception) {
			EssLog.warnException(TAG, exception);
		}

		return jsonBody;
	}

}
