/*
 * Shows a month calendar grid for the signed-in associate and, once a day is tapped, builds that
 * day's schedule rows in a scroll area beneath it. Loading runs as a chain of AsyncTasks: onResume
 * or refreshCalendar starts MonthSummaryTask, which caches per-day status flags in summaryMap and
 * then starts ScheduleFetchTask. ScheduleFetchTask loads the month's context data, merges store
 * hours and special days into allMeetings and rebuilds the CalendarAdapter. A grid tap sets
 * pickedDate and selectedDateKey and runs WeekFetchTask, whose results renderWeekSchedule turns
 * into header, task, location, event and note rows through the inflate and tint helpers. Month
 * changes from the buttons, swipes or the title picker all move the shared calendar field, clear
 * pickedDate and rerun the chain, and taps on the schedule area open request screens through
 * intents that also write AppState static fields.
 */
package com.valmeza.android.rws.ess.schedule;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import com.valmeza.android.common.NavigationListener;
import com.valmeza.android.common.SwipeListener;
import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.core.BaseFragment3;
import com.valmeza.android.rws.ess.core.ESSApplication;
import com.valmeza.android.rws.ess.events.ScheduleBuilder;
import com.valmeza.android.rws.ess.helpers.CalendarAdapter;
import com.valmeza.android.rws.ess.helpers.ConfigParser;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.helpers.TimeUtils;
import com.valmeza.android.rws.ess.model.ChapterSection;
import com.valmeza.android.rws.ess.model.LabeledResponse;
import com.valmeza.android.rws.ess.model.LocationInfo;
import com.valmeza.android.rws.ess.model.MediaList;
import com.valmeza.android.rws.ess.model.PagedQuery;
import com.valmeza.android.rws.ess.model.ReleaseTarget;
import com.valmeza.android.rws.ess.model.ScheduleData;
import com.valmeza.android.rws.ess.model.ScheduleData2;
import com.valmeza.android.rws.ess.model.ScheduleListResponse;
import com.valmeza.android.rws.ess.model.ShiftNote;
import com.valmeza.android.rws.ess.model.SliderConfig;
import com.valmeza.android.rws.ess.model.StatusFlags;
import com.valmeza.android.rws.ess.model.StatusListResponse;
import com.valmeza.android.rws.ess.model.TextRun;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.shiftrequest.ESSAddExtraWorkRequest;
import com.valmeza.android.rws.ess.shiftrequest.ESSMainMyShiftRequest;
import com.valmeza.android.rws.ess.util.AppState;
import com.valmeza.android.rws.ess.util.DatePickerPopup;
import com.valmeza.android.rws.ess.util.FieldFactorySelector;
import com.valmeza.android.rws.ess.util.ResourceUtils;
import com.valmeza.android.rws.ess.util.RwsHttpClient;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;

/**
 * The fragment is itself the click listener for the header buttons and logo, and onClick
 * dispatches on view id. Its onTouch implementation is separate from the grid's swipe handling,
 * which is an anonymous SwipeListener set in initViews.
 */
public class ScheduleFragment extends BaseFragment3 implements
		View.OnClickListener, View.OnTouchListener {

	private static final String logTag = "$"+ScheduleFragment.class.getSimpleName()+"$";
	private View rootView;
	/**
	 * initViews creates the first adapter, and each finished ScheduleFetchTask replaces it with a
	 * new CalendarAdapter. A reference taken earlier therefore points at an adapter that is no
	 * longer attached to gridView.
	 */
	public CalendarAdapter adapter;
	/**
	 * This is the single month cursor for the whole fragment. The adapter is built from it, the
	 * title is formatted from it and the navigation methods move it. MonthSummaryTask derives
	 * firstDayOfMonth from it before each load.
	 */
	private GregorianCalendar calendar;

	private ESSApplication mApp;
	private LinearLayout scheduleLayout;
	private TextView emptyView;
	private ScrollView scrollView;
	/**
	 * Holds the per-day containers for the rendered week, indexed by the day's offset from
	 * firstDayOfWeek. Only entries for the selected day are filled; the rest stay null.
	 */
	private LinearLayout[] dayRows = null;

	/**
	 * Holds the start of the month being loaded. MonthSummaryTask resets it from calendar on the
	 * UI thread before its background step, and ScheduleFetchTask reads it to bound its request.
	 */
	private Date firstDayOfMonth = null;
	/**
	 * Stays null until WeekFetchTask has run once, which is why showDisplayPreferences only adds
	 * the selected-date argument when it is set. Request intents send it as weekStartDate.
	 */
	private Date firstDayOfWeek = null;
	/**
	 * Holds the month context data loaded by ScheduleFetchTask, which supplies store hours,
	 * special days, locations and meeting details. A blank fetch leaves the previous value in
	 * place.
	 */
	private ScheduleData scheduleData;
	/**
	 * Holds the week's day summary from WeekFetchTask. renderWeekSchedule reads entries 0 to 6
	 * from it by position.
	 */
	private ScheduleListResponse scheduleResponse;
	/**
	 * Holds the week's shift entries. renderWeekSchedule matches each entry's start page to a
	 * day's index to find that day's shifts.
	 */
	private MediaList weeklySchedule;
	/**
	 * Only inflateTaskRow writes this flag and only inflateShiftEndRow reads it. The shift-end row
	 * therefore uses the setting read by the last task row built before it, or false if no task
	 * row has been built yet.
	 */
	private boolean use24Hour = false;
	/**
	 * Holds calendar events keyed by yyyyMMdd date strings, the same form as dateKey in
	 * renderWeekSchedule. refreshCalendar clears it, and it is rebuilt from scheduleData after
	 * each ScheduleFetchTask.
	 */
	Map<String, ArrayList<PagedQuery>> allMeetings = new HashMap<String, ArrayList<PagedQuery>>();

	/**
	 * Holds the monthly status flags keyed by each status's start date and is handed to the
	 * adapter as day statuses. A null or empty response leaves the previous map untouched.
	 */
	private HashMap<Integer, StatusFlags> summaryMap;
	/**
	 * Holds the yyyyMMdd bounds of the loaded month, written in MonthSummaryTask's background
	 * step. ScheduleFetchTask starts only after that task finishes, so it passes matching bounds
	 * to ScheduleBuilder.
	 */
	private String startDateKey = "";
	private String endDateKey = "";

	/**
	 * Both flags default to true and can be overridden by the STORE_HOURS and SPECIAL_EVENTS
	 * arguments. ScheduleFetchTask consults them when building allMeetings, and
	 * showDisplayPreferences passes them back out.
	 */
	private boolean showStoreHours = true;
	private boolean showSpecialEvents = true;
	/**
	 * When true, openExtraWorkRequest returns without opening anything, so taps that would open an
	 * extra work request do nothing.
	 */
	private boolean hideAdditionalWork = false;
	/**
	 * Holds the home unit from the cached associate details. inflateShiftRow hides the unit label
	 * for shifts whose unit equals it. It stays empty if the lookup throws.
	 */
	private String homeUnitId = "";
	/**
	 * Holds the initial date, taken from the SELECTED_DATE argument or today. It positions
	 * calendar and feeds ScheduleOptionsDialog. Grid taps update pickedDate instead and leave this
	 * unchanged.
	 */
	private Date selectedDate;
	private GridView gridView;

	/**
	 * Dropping rootView releases the inflated hierarchy. refreshCalendar and initViews dereference
	 * rootView, so they must not run after this.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		rootView = null;
	}

	/**
	 * rootView is only assigned inside the attached guard, so a detached fragment returns the
	 * previous value, which is null on first creation. Any exception from inflation or initViews
	 * is logged, and whatever rootView holds is returned.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		try {
			if (isAdded() && getActivity() != null) {
				rootView = inflater.inflate(
						R.layout.ess_thm2_111_calendar, container, false);
				Locale.setDefault(Locale.getDefault());
				mApp = (ESSApplication)getActivity().getApplicationContext();

				try {
					// Both reads share one try, so a JSONException on the home unit lookup skips
					// the config read and hideAdditionalWork keeps its default of false.
					homeUnitId = AppState.jsonCache.getJSONObject("associateBasicDetailsBO").getString("homeUnitId");
					hideAdditionalWork = ConfigParser.getUicBoolean("HideAdditionalWorkRequests", "HIDE_ADDITIONAL_WORK_TAB", false);
				} catch (JSONException e) {
					EssLog.infoException(logTag, e);
				}
				initViews();
			}
		} catch (Exception e) {
			EssLog.infoException(logTag, e);
		}
		return rootView;
	}

	/**
	 * Wires every view, listener and the first CalendarAdapter. The month data arrives later from
	 * the AsyncTask chain started in onResume, so the grid first shows without statuses or events.
	 */
	@SuppressLint("ClickableViewAccessibility")
	private void initViews() {
		try {
			if (isAdded() && getActivity() != null) {
				// This value is provisional; MonthSummaryTask.onPreExecute recomputes it from
				// calendar before any request uses it.
				firstDayOfMonth = new Date();
				firstDayOfMonth = TimeUtils.startOfMonth(firstDayOfMonth);
				ImageButton navLinesButton = (ImageButton) rootView.findViewById(R.id.ib_nav_lines);

				calendar = (GregorianCalendar) GregorianCalendar.getInstance();
				ImageView rflxLogoImageView = (ImageView) rootView.findViewById(R.id.IV_rflx_logo);
				ImageButton rflxLegendButton = (ImageButton) rootView.findViewById(R.id.BTN_legend);
				ImageButton rflxPreferenceButton = (ImageButton) rootView.findViewById(R.id.BTN_display_pref);
				scheduleLayout = (LinearLayout) rootView.findViewById(R.id.LL_sch_main);
				emptyView = (TextView) rootView.findViewById(R.id.tv_empty);

				scrollView = (ScrollView) rootView.findViewById(R.id.SV_req_details);

				rflxLogoImageView.setOnClickListener(this);
				navLinesButton.setOnClickListener(this);
				rflxLegendButton.setOnClickListener(this);
				rflxPreferenceButton.setOnClickListener(this);
				
				Bundle args = getArguments();
				// SELECTED_DATE must be in yyyy-MM-dd form. A missing argument and a parse failure
				// both fall back to the current date.
				if (args != null && args.containsKey("SELECTED_DATE")) {
					String sDate = args.getString("SELECTED_DATE");
					try {
						selectedDate = new SimpleDateFormat("yyyy-MM-dd",
								Locale.getDefault()).parse(sDate);
					} catch (ParseException e) {
						selectedDate = new Date(); // today
						EssLog.infoException(logTag, e);
					}
				} else {
					selectedDate = new Date(); // today
				}

				// Positions calendar so the grid, the title and the first month load all use the
				// month containing selectedDate.
				calendar.setTime(selectedDate);

				if (args != null) {
					if (args.containsKey("STORE_HOURS")) {
						showStoreHours = args.getBoolean("STORE_HOURS");
					}

					if (args.containsKey("SPECIAL_EVENTS")) {
						showSpecialEvents = args.getBoolean("SPECIAL_EVENTS");
					}
				}

				// The adapter's selectedDate uses yyyy-MM-dd, the same pattern the item click
				// handler uses to parse entries from CalendarAdapter.getDates().
				adapter = new CalendarAdapter(hostActivity, calendar);
				adapter.selectedDate = new SimpleDateFormat("yyyy-MM-dd",
						Locale.getDefault()).format(selectedDate);
				gridView = (GridView) rootView.findViewById(R.id.gridview);
				gridView.setAdapter(adapter);
				TextView titleView = (TextView) rootView
						.findViewById(android.support.v4.R.id.title);
				// The title must keep the MMMM yyyy pattern, because the date picker callback
				// parses the title text back with that same pattern to move calendar.
				titleView.setText(android.text.format.DateFormat.format(
						"MMMM yyyy", calendar));
				titleView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (isAdded() && getActivity() != null) {
							new DatePickerPopup(getContext(), titleView, 3,
									new DatePickerPopup.OnDateSelectedListener() {
										@Override
										public void onDateSelected(String date) {
											// The date argument is not used; the month comes from
											// parsing titleView's text. If that parse fails,
											// calendar keeps its month and the refresh still runs.
											// Clearing pickedDate stops ScheduleFetchTask from
											// reloading a week from the old month.
											pickedDate = null;
											scheduleLayout.removeAllViews();
											try {
												calendar.setTime(new SimpleDateFormat(
														"MMMM yyyy",
														Locale.getDefault())
														.parse(titleView
																.getText()
																.toString()));
											} catch (ParseException e) {
												EssLog.infoException(logTag, e);
											}
											refreshCalendar();
										}
									});
						}
					}
				});

				Button prevButton = (Button) rootView.findViewById(R.id.IB_week_left);
				Button nextButton = (Button) rootView.findViewById(R.id.IB_week_right);

				prevButton.setOnClickListener(this);
				nextButton.setOnClickListener(this);
				// onTouch rereads the month-swipe flag and the comma-separated swipe preference
				// list from resources on every touch event. It does this before calling
				// super.onTouch, so the fields are set before any swipe callback can read them.
				gridView.setOnTouchListener(new SwipeListener(hostActivity) {

					private String[] swipeTypes;
					private boolean swipeMonthEnabled;

					@Override
					public boolean onTouch(final View v, MotionEvent event) {
						swipeMonthEnabled = getResources().getBoolean(
								R.bool.ESS_ENABLE_SWIPE_MONTH_NAV);
						String swipeTypesSequence = getResources().getString(
								R.string.ESS_SWIPE_PREFERENCE);
						swipeTypes = swipeTypesSequence.split(",");

						return super.onTouch(v, event);
					}

					@Override
					public void onSwipeUp() {
					}

					// previous month
					@Override
					public void onSwipeRight() {
						// Walks the preference entries by first letter. An entry starting with T
						// does nothing, and the first entry starting with W moves back one month
						// when month swiping is enabled, after which the loop stops. Entries with
						// any other first letter are skipped.
						boolean refresh = false;
						for (String type : swipeTypes) {
							if (type.charAt(0) == 'T') {

							} else if (type.charAt(0) == 'W') {
								if (swipeMonthEnabled) {
									// Performs the same reset as the previous-month button, plus
									// hiding the empty message. pickedDate is cleared so the
									// reload does not fetch a week, and the old day's rows are
									// removed.
									pickedDate = null;
									emptyView.setVisibility(View.GONE);
									scheduleLayout.removeAllViews();
									retreatMonth();
									refreshCalendar();
									refresh = true;
								}
							}
							if (refresh) {
								break;
							}
						}
					}

					// next month
					@Override
					public void onSwipeLeft() {
						// Mirrors onSwipeRight but moves forward one month: a left swipe means
						// next month and a right swipe means previous month.
						boolean refresh = false;

						for (String type : swipeTypes) {
							if (type.charAt(0) == 'T') {

							} else if (type.charAt(0) == 'W') {
								if (swipeMonthEnabled) {
									pickedDate = null;
									emptyView.setVisibility(View.GONE);
									scheduleLayout.removeAllViews();
									advanceMonth();
									refreshCalendar();
									refresh = true;
								}
							}
							if (refresh) {
								break;
							}
						}
					}

					@Override
					public void onSwipeDown() {
					}

				});

				// Builds one weekday label per name from TimeUtils. A width of 0 with weight 1
				// gives each label an equal share of the header width.
				View headerLayout2 = rootView.findViewById(R.id.header2);

				TimeUtils timeUtils = new TimeUtils();
				String[] dayHeaderNames = timeUtils.weekdayNames(getActivity());

				for (int i = 0; dayHeaderNames != null && i < dayHeaderNames.length; i++) {
					TextView headerHeading = new TextView(hostActivity);
					headerHeading.setText(dayHeaderNames[i]);
					LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(0,
							LinearLayout.LayoutParams.MATCH_PARENT);
					headerParams.weight = 1;
					headerHeading.setLayoutParams(headerParams);
					headerHeading.setTextColor(getResources().getColor(
							R.color.ess_label_color));
					headerHeading.setGravity(Gravity.CENTER);
					headerHeading.setPadding(0, 4, 0, 4);
					((ViewGroup) headerLayout2).addView(headerHeading);
				}
				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> adapter, View v,
							int position, long id) {
						try {
							if (isAdded() && getActivity() != null) {
								((CalendarAdapter) adapter.getAdapter())
										.selectView(v);

								// The position indexes CalendarAdapter's static date list, whose
								// entries are yyyy-MM-dd strings. The parsed date goes to
								// pickedDate for the week fetch, and its yyyyMMdd form goes to
								// selectedDateKey, which renderWeekSchedule compares as an integer
								// with each day's index.
								String selectedGridDate = CalendarAdapter
										.getDates().get(position);
								((CalendarAdapter) adapter.getAdapter())
										.selectView(v);

								try {
									pickedDate = new SimpleDateFormat(
											"yyyy-MM-dd", Locale.getDefault())
											.parse(selectedGridDate);
									selectedDateKey = new SimpleDateFormat(
											"yyyyMMdd").format(pickedDate);
									Log.d("Selected Date", "Selected Date : "
											+ selectedDateKey);
								} catch (Exception e) {
									// On this fallback path selectedDateKey is not updated and
									// keeps whatever value it already held, while pickedDate
									// becomes today.
									pickedDate = new Date(); // today
									EssLog.infoException(logTag, e);
								}
								fetchWeekSchedule();
							}
						} catch (Exception e) {
							EssLog.infoException(logTag, e);
						}
					}

				});
			}
		} catch (Exception e) {
			EssLog.warnException(logTag, e);
		}
	}

	/**
	 * Holds the day chosen in the grid, or null when none is. Every month change clears it, and
	 * ScheduleFetchTask only refetches a week when it is set, which is what reloads the open day
	 * after onResume.
	 */
	private Date pickedDate;
	/**
	 * Holds the yyyyMMdd string of pickedDate. renderWeekSchedule calls Integer.parseInt on it for
	 * each day, so it must hold digits before a render.
	 */
	private String selectedDateKey;

	/**
	 * Starts the month chain on every resume, so returning from a request screen reloads statuses,
	 * events and, through pickedDate, the open day.
	 */
	@Override
	public void onResume() {
		super.onResume();
		try {
			new MonthSummaryTask().execute();
		} catch (Exception e) {
			EssLog.warnException(logTag, e);
		}
	}

	/**
	 * Clears the previous day's rows and hides both the scroll area and the empty message while
	 * loading. WeekFetchTask.onPostExecute makes them visible again as its result requires.
	 */
	private void fetchWeekSchedule() {
		try {
			scheduleLayout.removeAllViews();
			scrollView.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
			new WeekFetchTask().execute();
		} catch (Exception e) {
			EssLog.warnException(logTag, e);
		}
	}

	/**
	 * Runs on MonthSummaryTask's background thread and builds a fresh map keyed by each status's
	 * start date. If two statuses share a start date, the later one in the list wins. Null or
	 * empty input returns early without touching summaryMap.
	 */
	private void cacheMonthlySummary(StatusListResponse flist) {
		try {
			if (flist == null || flist.getStatuses().size() == 0) 
				return;

			summaryMap = new HashMap<Integer, StatusFlags>();
			for (int i = 0; i < flist.getStatuses().size(); i++)
				summaryMap.put(flist.getStatuses().get(i).getStartDate(),
						flist.getStatuses().get(i));
		} catch (Exception e) {
			EssLog.warnException(logTag, e);
		}
	}

	// next
	private void advanceMonth() {
		// At the calendar's last month, December for GregorianCalendar, the year is incremented
		// and the date is set to the first of the first month. Otherwise only MONTH is incremented
		// and the day of month is left as it was.
		try {
			if (calendar.get(Calendar.MONTH) == calendar
					.getActualMaximum(Calendar.MONTH)) {
				calendar.set(calendar.get(Calendar.YEAR) + 1,
						calendar.getActualMinimum(Calendar.MONTH), 1);
			} else {
				calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + 1);
			}
		} catch (Exception e) {
			EssLog.warnException(logTag, e);
		}
	}

	// prev
	private void retreatMonth() {
		// At the first month the year is decremented and the date is set to the first of the last
		// month, so January goes to December of the previous year. Other months just decrement
		// MONTH.
		try {
			if (calendar.get(Calendar.MONTH) == calendar
					.getActualMinimum(Calendar.MONTH)) {
				calendar.set(calendar.get(Calendar.YEAR) - 1,
						calendar.getActualMaximum(Calendar.MONTH), 1);
			} else {
				calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) - 1);
			}
		} catch (Exception e) {
			EssLog.warnException(logTag, e);
		}
	}

	/**
	 * Redraws the grid and title for the current calendar month right away. It then clears
	 * allMeetings so the old month's events are not shown while MonthSummaryTask reloads; that
	 * chain replaces the adapter again once data arrives.
	 */
	private void refreshCalendar() {
		try {
			adapter.rebuildDays();
			adapter.notifyDataSetChanged();

			TextView title = (TextView) rootView
					.findViewById(android.support.v4.R.id.title);
			title.setText(android.text.format.DateFormat.format("MMMM yyyy",
					calendar));
			allMeetings = new HashMap<String, ArrayList<PagedQuery>>();
			new MonthSummaryTask().execute();
		} catch (Exception e) {
			EssLog.warnException(logTag, e);
		}
	}

	/**
	 * Any fragment already tagged dialog is removed in the same transaction that shows the new
	 * one, so only one of these dialogs is open at a time. The date argument is selectedDate in
	 * yyyyMMdd form, not the day tapped in the grid.
	 */
	private void showScheduleDialog() {
		try{
		FragmentTransaction ft = hostActivity.getSupportFragmentManager()
				.beginTransaction();
		Fragment prev = hostActivity.getSupportFragmentManager().findFragmentByTag(
				"dialog");
		if (prev != null) {
			ft.remove(prev);
		}

		DialogFragment newFragment = new ScheduleOptionsDialog();
		Bundle arguments = new Bundle();
		arguments.putString("schdLayout", "M");
		arguments.putBoolean("show_email", false);
		arguments
				.putString("ess_sel_date", new SimpleDateFormat("yyyyMMdd",
						Locale.getDefault()).format(selectedDate));

		newFragment.setArguments(arguments);
		newFragment.show(ft, "dialog");
		}
		catch(Exception e)
		{
			EssLog.warnException(logTag, e);
		}
	}

	/**
	 * Uses the same single-dialog swap as showScheduleDialog, with no arguments bundle.
	 */
	private void showLegendDialog() {
		try{
		FragmentTransaction ft = hostActivity.getSupportFragmentManager()
				.beginTransaction();
		Fragment prev = hostActivity.getSupportFragmentManager().findFragmentByTag(
				"dialog");
		if (prev != null) {
			ft.remove(prev);
		}

		DialogFragment newFragment = new ScheduleLegendDialog(true);
		newFragment.show(ft, "dialog");
		}
		catch(Exception e)
		{
			EssLog.warnException(logTag, e);
		}
	}

	/**
	 * Passes the current store-hours and special-events flags so the dialog starts from them. The
	 * week date, in yyyy-MM-dd form, is added only once a week has been loaded.
	 */
	private void showDisplayPreferences() {
		try{
		FragmentTransaction ft = hostActivity.getSupportFragmentManager()
				.beginTransaction();
		Fragment prev = hostActivity.getSupportFragmentManager().findFragmentByTag(
				"dialog");
		if (prev != null) {
			ft.remove(prev);
		}

		DialogFragment newFragment = new DisplayPreferenceDialog();

		Bundle arguments = new Bundle();
		arguments.putString("SCHEDULE_VIEW", "M");
		if (firstDayOfWeek != null) {
			arguments.putString("ess_sel_date", new SimpleDateFormat(
					"yyyy-MM-dd", Locale.getDefault())
					.format(firstDayOfWeek));
		}

		arguments.putBoolean("STORE_HOURS", showStoreHours);
		arguments.putBoolean("SPECIAL_EVENTS", showSpecialEvents);
		newFragment.setArguments(arguments);
		newFragment.show(ft, "dialog");
		}
		catch(Exception e)
		{
			EssLog.warnException(logTag, e);
		}
	}

	/**
	 * Dispatches on view id. IB_week_left and IB_week_right move one month back or forward, first
	 * clearing pickedDate and the day's rows so the reload does not render a stale day.
	 */
	@Override
	public void onClick(View view) {
		try {
			if (isAdded() && getActivity() != null) {
				if (view.getId() == R.id.IV_rflx_logo) {				
					showScheduleDialog();
				} else if (view.getId() == R.id.IB_week_left) {
					try {
						pickedDate = null;
						scheduleLayout.removeAllViews();
						retreatMonth();
						refreshCalendar();
					} catch (Exception e) {
						EssLog.warnException(logTag, e);
					}
				} else if (view.getId() == R.id.IB_week_right) {
					try {
						pickedDate = null;
						scheduleLayout.removeAllViews();
						advanceMonth();
						refreshCalendar();
					} catch (Exception e) {
						EssLog.warnException(logTag, e);
					}
				}
				else if (view.getId() == R.id.ib_nav_lines) {
					try {
						// The host activity must implement NavigationListener; otherwise the cast
						// throws and the exception is logged.
						if (isAdded() && getActivity() != null) {
							((NavigationListener)getActivity()).toggleDrawer(view);
						}
						
					} catch (Exception e) {
						EssLog.warnException(logTag, e);
					}
				} else if (view.getId() == R.id.BTN_legend) {
					showLegendDialog();
				} else if (view.getId() == R.id.BTN_display_pref) {
					showDisplayPreferences();
				}
			}
		} catch (Exception e) {
			EssLog.infoException(logTag, e);
		}
	}

	/**
	 * Only forwards to the superclass; no result is handled here.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * On ACTION_DOWN a click is performed and false is returned, so the event is not consumed.
	 * ACTION_UP also performs a click but consumes the event, as does every other action.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			v.performClick();
			return false;
		case MotionEvent.ACTION_UP:
			v.performClick();
			return true;
		}
		return true;
	}

	/**
	 * Draws rows only for the day whose index equals selectedDateKey, using scheduleResponse for
	 * day state and weeklySchedule for shifts. It is called from WeekFetchTask.onPostExecute on
	 * the UI thread, and any exception is logged, leaving whatever rows were already added.
	 */
	public void renderWeekSchedule() {
		try {
			scheduleLayout.removeAllViews();
			scrollView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);

			// With no day entries at all, it shows the no-schedule message for the week starting
			// at firstDayOfWeek and stops.
			if (scheduleResponse.getSchedules() == null
					|| scheduleResponse.getSchedules().isEmpty()) {
				scrollView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
				String empty = getString(R.string.ess_no_sch_week_date_msg)
						+ " "
						+ new SimpleDateFormat(
								AppState.dateFormatMonthDayYear,
								Locale.getDefault()).format(firstDayOfWeek);

				emptyView.setText(empty);
				return;
			}

			ArrayList<ChapterSection> shifts = null;
			if (weeklySchedule != null && weeklySchedule.getEntries() != null) {
				shifts = weeklySchedule.getEntries();
			}

			ArrayList<ScheduleData2> schedules = scheduleResponse
					.getSchedules();
			// The array is sized by the response, but the loop below reads indexes 0 to 6. Fewer
			// than seven entries make get(i) throw, and the render stops at that point through the
			// outer catch.
			dayRows = new LinearLayout[schedules.size()];

			// Walks the seven days of the week. Each branch draws only when the day's index
			// matches selectedDateKey, except an invisible day, which replaces the whole display
			// with the no-schedule message.
			for (int i = 0; i < 7; i++) {
				ScheduleData2 schedule = schedules.get(i);
				// display date = start of week + i
				Calendar targetTime = Calendar.getInstance();
				// Position i is paired with the date i days after firstDayOfWeek, and dateKey is
				// the key into allMeetings for that day's events.
				targetTime.setTime(firstDayOfWeek);
				targetTime.add(Calendar.DAY_OF_YEAR, i);

				Date selectedDate = targetTime.getTime();
				final String dateKey = new SimpleDateFormat("yyyyMMdd",
						Locale.getDefault()).format(selectedDate);
				// Both values are yyyyMMdd numbers read as integers. They order like dates because
				// year, month and day run from the most significant digits down. Today itself
				// counts as not future, so only later days open new extra work requests and future
				// shift handling.
				int todayIntValue = Integer.parseInt(new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()));
				int scheduleIntValue = schedule.getIndex();
				final boolean futureDate;
				
				if(todayIntValue >= scheduleIntValue)
				{
					futureDate = false;
				}
				else
				{
					futureDate = true;
				}

				if (schedule.isVisible()) {
					
					// A note of I, in either case, marks an inactive day. It gets the inactive
					// header and an inactive row, then either a time-off row or, with no time off,
					// a day-off row when the day is dirty. None of these rows is clickable.
					if ("I".equals(schedule.getNote().toUpperCase())) {
						
						
						if(schedule.getIndex() == Integer.parseInt(selectedDateKey))
						{

							View scheduleRow = inflateDayHeader(
									R.layout.ess_thm2_111_sch_hdr,
									schedule);

							scheduleLayout.addView(scheduleRow);
							dayRows[i] = new LinearLayout(hostActivity);
							dayRows[i].setOrientation(LinearLayout.VERTICAL);
							dayRows[i].setPadding(0, 0, 0, 25);
							scheduleLayout.addView(dayRows[i]);
							
							// Inactive row
							View publishedRow = inflateBlankRow(
									R.layout.ess_thm2_111_sch_task_notif_item);
							publishedRow.setClickable(false);
							dayRows[i].addView(publishedRow);
							
							// Time off
							if (schedule.getHeader() != null) {
								View warningRow = inflateLabeledRow(
										R.layout.ess_thm2_111_sch_task_notif_item,
										schedule,
										getString(R.string.ess_time_off_app_from)
												+ " "
												+ TimeUtils.formatTimeRange(
														schedule.getHeader()
																.getStartMinutes(),
														schedule.getHeader()
																.getEndMinutes(),
														getActivity()),
										false,
										true);
								warningRow.setClickable(false);
								dayRows[i].addView(warningRow);
							} 
							else {
	
								if (schedule.isDirty()) {
									View warningRow = inflateLabeledRow(
											R.layout.ess_thm2_111_sch_task_notif_item,
											schedule,
											getString(R.string.ess_day_off_app),
											false,
											true);
									warningRow.setClickable(false);
									dayRows[i].addView(warningRow);
								}
							}
						}

					}
					
					// no shift on this day
					else if (!schedule.isEnabled()) {
						
						// A day with no shift gets a header from inflateDayRow, a time-off row
						// when there is a header, and then one status row.
						if(schedule.getIndex() == Integer.parseInt(selectedDateKey))
						{
						
							View offRow = inflateDayRow(
									R.layout.ess_thm2_111_sch_hdr_2,
									schedule);
							scheduleLayout.addView(offRow);
							dayRows[i] = new LinearLayout(hostActivity);
							dayRows[i].setOrientation(LinearLayout.VERTICAL);
							dayRows[i].setPadding(0, 0, 0, 25);
							scheduleLayout.addView(dayRows[i]);
	
							// Time off
							if (schedule.getHeader() != null) {
								View warningRow = inflateLabeledRow(
										R.layout.ess_thm2_111_sch_task_notif_item,
										schedule,
										getString(R.string.ess_time_off_app_from)
												+ " "
												+ TimeUtils.formatTimeRange(
														schedule.getHeader()
																.getStartMinutes(),
														schedule.getHeader()
																.getEndMinutes(),
														getActivity()),
										false,
										true);
								dayRows[i].addView(warningRow);
							}
							
							String scheduleStatus = null;
							Boolean enableCheckboxFlag = null;
							Boolean hideCheckboxFlag = null;							
							
							// Dirty days say day off and are tinted as availability; other days
							// say not scheduled and are tinted for pending extra work.
							// enableCheckboxFlag carries futureDate in both cases.
							if (schedule.isDirty()) {
								
								scheduleStatus = getString(R.string.ess_day_off_app);
								enableCheckboxFlag = futureDate;
								hideCheckboxFlag = true;
								
							} else {
								scheduleStatus = getString(R.string.ess_not_scheduled);
								enableCheckboxFlag = futureDate;
								hideCheckboxFlag = false;
								
							}
	
							View offRow2 = inflateLabeledRow(
									R.layout.ess_thm2_111_sch_task_notif_item,
									schedule, scheduleStatus, enableCheckboxFlag,
									hideCheckboxFlag);
							dayRows[i].addView(offRow2);
	
							// The listener is set on the whole schedule layout, not on a row. A
							// future day opens a new extra work request, and a past day with
							// pending extra work opens that request marked as past. Any other past
							// day only shows a snackbar.
							scheduleLayout.setOnClickListener(new View.OnClickListener() {
	
								@Override
								public void onClick(View v) {
									if (futureDate) 
									{
										openExtraWorkRequest(schedule, false);
									}
									else if(schedule.getPendingItems()!=null && schedule.getPendingItems().size() > 0)
									{
										openExtraWorkRequest(schedule, true);
									}
									else
									{
										showPastDateSnackbar();
									}
								}
								
							});
							
						}
					
					}
					
					// shift on this day
					else {
						
						// For a day with shifts, each weeklySchedule entry whose start page equals
						// the day's index gets its own header, day container and rows. A day with
						// two shifts therefore shows two blocks, and dayRows[i] ends up pointing
						// at the last one.
						if(schedule.getIndex() == Integer.parseInt(selectedDateKey) && shifts != null)
						{
							for (int j = 0; j < shifts.size(); j++) {
	
								if (schedule.getIndex() == shifts.get(j)
										.getStartPage()) {
	
									final ChapterSection shift = shifts.get(j);
	
									View shiftHeader = inflateShiftRow(
											R.layout.ess_thm2_111_sch_hdr_2,
											shift, schedule);
	
									scheduleLayout.addView(shiftHeader);
	
									ArrayList<TextRun> runs = shift
											.getParagraphs();
									dayRows[i] = new LinearLayout(hostActivity);
									dayRows[i]
											.setOrientation(LinearLayout.VERTICAL);
									dayRows[i].setPadding(0, 0, 0, 25);
	
									scheduleLayout.addView(dayRows[i]);
	
									// Time off
									if (schedule.getHeader() != null) {
										View warningRow = inflateLabeledRow(
												R.layout.ess_thm2_111_sch_task_notif_item,
												schedule,
												getString(R.string.ess_time_off_app_from)
														+ " "
														+ TimeUtils
																.formatTimeRange(
																		schedule.getHeader()
																				.getStartMinutes(),
																		schedule.getHeader()
																				.getEndMinutes(),
																		getActivity()),
												false,
												true);
										dayRows[i].addView(warningRow);
									}
	
									// Individual tasks; meal tasks are shown after the shift end when durations are displayed
									ArrayList<TextRun> mealTasks = new ArrayList<TextRun>();
									for (int rowindex = 0; rowindex < runs.size(); rowindex++) {
	
										TextRun row = runs.get(rowindex);
	
										// Runs are split by their text code: M, L, B and R are
										// meal or rest codes, and anything else becomes an
										// ordinary task row.
										if ("mlbr".contains(row.getText()
												.toLowerCase())) {
	
											// Because of operator precedence this reads as
											// (SHOWMEALBREAK and M or L) or (SHOWRESTPERIOD and R)
											// or B. A B run therefore passes without any config
											// flag, while M, L and R each need their own flag.
											if ((ConfigParser
													.isMealShiftDisplayed("SHOWMEALBREAK") && (row
													.getText()
													.equalsIgnoreCase("M") || row
													.getText()
													.equalsIgnoreCase("L")))
													|| (ConfigParser.isMealShiftDisplayed("SHOWRESTPERIOD") && row
															.getText()
															.equalsIgnoreCase(
																	"R") || row
													.getText()
													.equalsIgnoreCase("B"))) {
	
												// With durations shown, meal and rest rows are held
												// back and drawn after the shift-end row; otherwise
												// they appear inline in run order.
												if (ConfigParser
														.isMealShiftDisplayed("SHOWMEALDURATION")) {
	
													mealTasks.add(row);
	
												} else {
													View taskView = inflateTaskRow(
															R.layout.ess_thm2_111_sch_cal_item,
															schedule, row,
															futureDate, shift);
	
													dayRows[i].addView(taskView);
												}
											}
										} else {
											row.getText()
													.equalsIgnoreCase("U");
	
											// Ordinary tasks are drawn in the order of the shift's
											// paragraphs, each showing its start time.
											View taskView = inflateTaskRow(
													R.layout.ess_thm2_111_sch_cal_item,
													schedule, row, futureDate,
													shift);
											dayRows[i].addView(taskView);
	
										}
	
									}
	
									// The shift-end row follows the task rows, and with durations
									// enabled the held-back meal rows follow it.
									View taskView = inflateShiftEndRow(
											R.layout.ess_thm2_111_sch_cal_item,
											schedule, shift);
									dayRows[i].addView(taskView);
	
									if (ConfigParser
											.isMealShiftDisplayed("SHOWMEALDURATION")) {
										if (mealTasks != null
												&& mealTasks.size() > 0) {
											for (int index = 0; index < mealTasks
													.size(); index++) {
												View mealTaskView = inflateTaskRow(
														R.layout.ess_thm2_111_sch_cal_item,
														schedule,
														mealTasks.get(index),
														futureDate, shift);
												dayRows[i]
														.addView(mealTaskView);
	
											}
										}
									}
	
									// A location row is added only when the shift names a unit,
									// the day has no release groups, and scheduleData's location
									// map contains that unit.
									if (!ViewUtils.isBlank(shift.getSourceUrl())
											&& schedule.getGroups() == null
											&& scheduleData != null
											&& scheduleData.getLocationData() != null
											&& scheduleData.getLocationData().getLocations() != null) {
	
										HashMap<String, LocationInfo> locations = scheduleData
												.getLocationData().getLocations();
	
										if (locations.containsKey(shift
												.getSourceUrl())) {
											View locationView = inflateLocationRow(
													R.layout.ess_sch_location_item,
													locations.get(shift
															.getSourceUrl()));
	
											dayRows[i].addView(locationView);
	
										}
	
									}
	
									// Among this date's events, E-tagged entries are set aside:
									// one slot for the description ST01 and one for any other E
									// description, with later entries replacing earlier ones.
									// Every other tag gets a row of its own. The two set-aside
									// entries are then combined into one hours row.
									if (allMeetings != null
											&& allMeetings.containsKey(dateKey)) {
	
										if (dayRows[i] == null) {
											dayRows[i] = new LinearLayout(hostActivity);
	
										}
	
										ArrayList<PagedQuery> meetings = allMeetings
												.get(dateKey);
	
										PagedQuery ssh = null;
										PagedQuery psh = null;
	
										for (int eventindex = 0; eventindex < meetings
												.size(); eventindex++) {
	
											PagedQuery event = meetings
													.get(eventindex);
	
											if ("E".equals(event.getTag())) {
												if ("ST01".equals(event
														.getDescription())) {
													ssh = event;
												} else {
													psh = event;
												}
											} else {
												View eventView = inflateEventRow(
														R.layout.ess_thm2_111_sch_event_item,
														event);
												dayRows[i].addView(eventView);
	
											}
	
										}
	
										if (ssh != null || psh != null) {
											View eventStoreHoursView = inflateStoreHoursRow(
													R.layout.ess_thm2_111_sch_event_item,
													ssh, psh);
											// inflateStoreHoursRow can return null, and in that
											// case nothing is added.
											if (eventStoreHoursView != null) {
												dayRows[i].addView(eventStoreHoursView);
											}
	
										}
									}
	
									// Shift notes appear only when the NOTES READ config flag is
									// set, with one row per note.
									if (ConfigParser.hasYesFlag("NOTES", "READ")) {
	
										if (!ViewUtils.isEmptyList(schedule
												.getTasks())) {
											for (int index = 0; index < schedule
													.getTasks().size(); index++) {
	
												View noteView = inflateNoteRow(
														R.layout.ess_sch_note_item,
														schedule.getTasks()
																.get(index));
	
												dayRows[i].addView(noteView);
	
											}
	
										}
									}
	
									// As in the no-shift case, the listener sits on the whole
									// layout, so with several shifts the last shift drawn is the
									// one opened. The third argument is true for today and earlier
									// days.
									scheduleLayout.setOnClickListener(new View.OnClickListener() {
	
										@Override
										public void onClick(View v) {
											if (futureDate) 
											{
												openShiftRequest(schedule, shift, false);
											} 
											else 
											{
												openShiftRequest(schedule, shift, true);
											}
										}
									});
	
								}
							}
						}
					}
				} 
				else {
					// An invisible day anywhere in the week hides the scroll area, shows the
					// no-schedule message and ends the render, even if the selected day was
					// already drawn earlier in the loop.
					scrollView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
					String no = getString(R.string.ess_no_sch_week_date_msg)
							+ " "
							+ new SimpleDateFormat(
									AppState.dateFormatMonthDayYear,
									Locale.getDefault()).format(firstDayOfWeek);
					emptyView.setText(no);
					return;
				}
			}
			
		} catch (Exception e) {
			EssLog.infoException(logTag, e);
		}
	}

	
	 /**
	  * The snackbar is anchored to the activity's content view, and its background is set to the
	  * white color resource.
	  */
	 private void showPastDateSnackbar() {
		 try{
	        Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), getString(R.string.ess_past_date_shift), Snackbar.LENGTH_SHORT);
	        View sbView = snackbar.getView();
	        sbView.setBackgroundColor(getResources().getColor(R.color.ess_white_color));
	        snackbar.show();
		 }
		 catch(Exception e)
		 {
			 EssLog.warnException(logTag, e);
		 }
	    }
	 

	
	/**
	 * Opens the shift request screen for one shift, choosing the request type and number from the
	 * day's request lists. currentuser arrives as true for today and past days and is sent as
	 * isPastDateShift.
	 */
	private void openShiftRequest(ScheduleData2 schedule, ChapterSection shift,
			boolean currentuser) {
		try{
		String requestNo = "";
		String requestType = "";

		boolean loggedInUserRequested = true;
		boolean isShiftAdv = false;

		// The shift counts as swapped or advertised when the first warning, or failing that the
		// first alert, refers to its table count. That also marks the request as not made by the
		// signed-in user.
		if (schedule.getWarnings() != null
				&& schedule.getWarnings().size() > 0
				&& schedule.getWarnings().get(0).getUnits() == shift
						.getTableCount()) {
			loggedInUserRequested = false;
			isShiftAdv = true;
		} else if (schedule.getAlerts() != null
				&& schedule.getAlerts().size() > 0
				&& schedule.getAlerts().get(0).getUnits() == shift
						.getTableCount()) {
			loggedInUserRequested = false;
			isShiftAdv = true;
		}

		// The request type follows the first non-empty list: warnings give MySW, alerts MyAD,
		// periods MySWO and items MyEWO. For warnings and alerts, the number comes from the entry
		// whose units equal the shift's table count; for example, units 1 and 2 with table count 2
		// take the second entry. With no match the number stays empty while the type is still set.
		if (schedule.getWarnings() != null && schedule.getWarnings().size() > 0) {
			for (int index = 0; index < schedule.getWarnings().size(); index++) {
				if (shift.getTableCount() == schedule.getWarnings().get(index)
						.getUnits()) {
					requestNo = ""
							+ schedule.getWarnings().get(index).getRequestId();
					break;
				}
			}
			requestType = "MySW";

		} else if (schedule.getAlerts() != null
				&& schedule.getAlerts().size() > 0) {
			for (int index = 0; index < schedule.getAlerts().size(); index++) {
				if (shift.getTableCount() == schedule.getAlerts().get(index)
						.getUnits()) {
					requestNo = ""
							+ schedule.getAlerts().get(index).getRequestId();
					break;
				}
			}
			requestType = "MyAD";
		} else if (schedule.getPeriods() != null
				&& schedule.getPeriods().size() > 0) {
			requestNo = ""
					+ schedule.getPeriods().get(0).getRequestNo();
			requestType = "MySWO";
			isShiftAdv = true;

		}

		else if (schedule.getItems() != null && schedule.getItems().size() > 0) {
			// Periods and items take their number from their first entry only and mark the shift
			// as advertised without touching loggedInUserRequested.
			requestNo = "" + schedule.getItems().get(0).getEndRow();
			requestType = "MyEWO";
			isShiftAdv = true;
		}

		// Released-to needs at least one release group and a note of exactly X.
		boolean isReleasedTo = schedule.getGroups() != null
				&& schedule.getGroups().size() > 0
				&& !ViewUtils.isBlank(schedule.getNote())
				&& schedule.getNote().equals("X");
		// Sharable is true whenever the month's data holds at least one location, whatever this
		// shift's unit is.
		boolean isSharable = scheduleData != null && scheduleData.getLocationData() != null
				&& scheduleData.getLocationData().getLocations() != null
				&& scheduleData.getLocationData().getLocations().size() > 0;

		// Most extras are copied straight from the shift and day fields. Numeric ids are turned
		// into strings by concatenating with an empty string, while startTime, duration and
		// weekStartDate keep their own types.
		Intent intent = new Intent(getActivity(), ESSMainMyShiftRequest.class);
		intent.putExtra("requestType", requestType);
		intent.putExtra("shiftUnitId", shift.getSourceUrl());
		intent.putExtra("genShiftID", "" + schedule.getTotalCount());
		intent.putExtra("shiftSeqNo", "" + shift.getTableCount());
		intent.putExtra("loggedInUserRequested", loggedInUserRequested);
		intent.putExtra("isShiftAdv", isShiftAdv);
		intent.putExtra("requestNo", requestNo);
		intent.putExtra("withdraw", false);
		intent.putExtra("startTime", shift.getEndPage());
		intent.putExtra("duration", shift.getLineCount());
		intent.putExtra("personId", shift.getDepth());
		intent.putExtra("date", "" + schedule.getIndex());
		intent.putExtra("weekStartDate", firstDayOfWeek);

		intent.putExtra("meetingTask", shift);

		if (scheduleData != null && scheduleData.getMeetingDetails() != null) {
			intent.putExtra("meetingsDetailsMap", scheduleData.getMeetingDetails());
		}

		intent.putExtra("isPastDateShift", currentuser);

		// Only the first entry of the first non-empty list is attached, checked in the same order
		// used for the request type, under a key that names its kind.
		if (schedule.getWarnings() != null
				&& schedule.getWarnings().size() > 0) {
			intent.putExtra("swapShiftRequests", (Serializable) schedule.getWarnings()
					.get(0));
		} else if (schedule.getAlerts() != null
				&& schedule.getAlerts().size() > 0) {
			intent.putExtra("advertisedShiftRequests", (Serializable) schedule.getAlerts()
					.get(0));
		} else if (schedule.getPeriods() != null
				&& schedule.getPeriods().size() > 0) {
			intent.putExtra("swapShiftRequestsResponse", (Serializable) schedule
					.getPeriods().get(0));

		} else if (schedule.getItems() != null
				&& schedule.getItems().size() > 0) {
			intent.putExtra("extraWorkRequests", (Serializable) schedule.getItems()
					.get(0));
		}

		intent.putExtra("isReleasedTo", isReleasedTo);
		intent.putExtra("isSharable", isSharable);

		if (schedule.getHeader() != null) {
			intent.putExtra(
					"timeOff",
					getString(R.string.ess_time_off_app_from)
							+ " "
							+ TimeUtils.formatTimeRange(schedule
									.getHeader().getStartMinutes(), schedule
									.getHeader().getEndMinutes(), getActivity()));
		}

		// AppState.releasedToStores is overwritten only when groups exist, so an empty day leaves the
		// earlier value. transferredTo is always overwritten.
		if (schedule.getGroups() != null && schedule.getGroups().size() > 0) {
			AppState.releasedToStores = schedule.getGroups();
		}

		if (schedule.getTasks() != null && schedule.getTasks().size() > 0) {
			intent.putExtra("shiftNotes", schedule.getTasks());
		}
		AppState.transferredToStore = schedule.getLabel();
		getActivity().startActivity(intent);
		// The transition call follows startActivity so the new screen slides in from the left.
		getActivity().overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
		}
		catch(Exception e)
		{
			EssLog.warnException(logTag, e);
		}

	}

	/**
	 * Does nothing when hideAdditionalWork is set. With pending extra work it opens the shift
	 * request screen for the first pending item, using its end row as the request number and its
	 * label as notes. Without pending work it opens the add-extra-work screen with an empty
	 * number.
	 */
	private void openExtraWorkRequest(ScheduleData2 day, boolean pastDate) {
		
		try{
		String requeseNo = "";
		String notes = "";
		if(!hideAdditionalWork)
		{
			boolean loggedInUserRequested = true;
			boolean isShiftAdv = false;
		
			if(day.getPendingItems() != null && day.getPendingItems().size() >0)
			{
				if(day.getPendingItems() != null)
				{
					requeseNo = String.valueOf(day.getPendingItems().get(0).getEndRow());
					notes = day.getPendingItems().get(0).getLabel();
				}
				
				// A pending item sets the same two flags that openShiftRequest sets for a matched
				// swap or advertisement.
				loggedInUserRequested = false;
				isShiftAdv = true;
			}
			else
			{
				requeseNo = "";
			}
			
			if(day.getPendingItems() != null && day.getPendingItems().size() > 0)
			{
				Intent intent = new Intent(getActivity(), ESSMainMyShiftRequest.class);
				intent.putExtra("requestType", "MyEW");
				intent.putExtra("genShiftID", "" + day.getTotalCount());
				intent.putExtra("loggedInUserRequested", loggedInUserRequested);
				intent.putExtra("isShiftAdv", isShiftAdv);
				intent.putExtra("notes", notes);
				intent.putExtra("requestNo", requeseNo);
				intent.putExtra("weekStartDate", firstDayOfWeek);
				intent.putExtra("withdraw", false);
				intent.putExtra("date", "" + day.getIndex());
				intent.putExtra("isPastDateShift", pastDate);
	
				if (scheduleData != null && scheduleData.getMeetingDetails() != null)
					intent.putExtra("meetingsDetailsMap", scheduleData.getMeetingDetails());
					
				if (day.getPendingItems() != null)
					intent.putExtra("extraWorkRequests", (Serializable) day.getPendingItems().get(0));
					
				if(day.getHeader()!=null)
				{	
					intent.putExtra("timeOff", getString(R.string.ess_time_off_app_from) + " "
						+ TimeUtils.formatTimeRange(day.getHeader().getStartMinutes(),
								day.getHeader().getEndMinutes(), getActivity()));
				}
				
				if (day.getGroups() != null && day.getGroups().size() > 0) 
					AppState.releasedToStores = day.getGroups();
				
				AppState.transferredToStore = day.getLabel();
	
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}
			else
			{
				// The new-request path does not send weekStartDate, isPastDateShift or an
				// extraWorkRequests object.
				Intent intent = new Intent(getActivity(), ESSAddExtraWorkRequest.class);
				intent.putExtra("requestType", "MyEW");
				intent.putExtra("genShiftID", "" + day.getTotalCount());
				intent.putExtra("loggedInUserRequested", loggedInUserRequested);
				intent.putExtra("isShiftAdv", isShiftAdv);
				intent.putExtra("notes", notes);
				intent.putExtra("requestNo", requeseNo);
				intent.putExtra("withdraw", false);
				intent.putExtra("date", "" + day.getIndex());
	
				if (scheduleData != null && scheduleData.getMeetingDetails() != null)
					intent.putExtra("meetingsDetailsMap", scheduleData.getMeetingDetails());
					
				if(day.getHeader()!=null)
				{	
					intent.putExtra("timeOff", getString(R.string.ess_time_off_app_from) + " "
						+ TimeUtils.formatTimeRange(day.getHeader().getStartMinutes(),
								day.getHeader().getEndMinutes(), getActivity()));
				}
	
				if (day.getGroups() != null && day.getGroups().size() > 0) 
					AppState.releasedToStores = day.getGroups();
				
				AppState.transferredToStore = day.getLabel();
	
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}
		}
		}
		catch(Exception e)
		{
			EssLog.warnException(logTag, e);
		}
		
	}

	/**
	 * Builds the header for an inactive day. Inflating against scheduleLayout without attaching
	 * gives the root layout params suited to that parent, and the caller adds the view.
	 */
	private View inflateDayHeader(int layoutID, ScheduleData2 schedule) {

		RelativeLayout headerWrapper = (RelativeLayout) LayoutInflater.from(hostActivity)
				.inflate(layoutID, scheduleLayout, false);

		try {
			TextView dayHeaderTv = (TextView) headerWrapper
					.findViewById(R.id.TV_sch_day);
			TextView storeHoursTv = (TextView) headerWrapper
					.findViewById(R.id.TV_shift_time);
			Button legendButton = (Button) headerWrapper
					.findViewById(R.id.legend_color);
			final TextView start24HorsTv = (TextView) headerWrapper
					.findViewById(R.id.TV_store);
			TextView shiftRequestCountOnCalendar = (TextView) headerWrapper
					.findViewById(R.id.tv_response_count);
			TextView shiftRequestLabel = (TextView) headerWrapper
					.findViewById(R.id.TV_shift_request);
			LinearLayout shiftRequestLayout = (LinearLayout) headerWrapper
					.findViewById(R.id.ll_shift_request);

			// Applies the availability tint: the day-off color when the day is dirty or has time
			// off.
			if (legendButton != null)
				tintAvailability(legendButton, schedule);

			storeHoursTv.setText(getString(R.string.ess_inactive));

			try {
				// The day index is a yyyyMMdd number. Parsing it with Locale.US and reformatting
				// it with AppState's weekday-month-day pattern gives the header text.
				final Date daySchDate = new SimpleDateFormat(
						"yyyyMMdd", Locale.US).parse(""
						+ schedule.getIndex());
				dayHeaderTv.setText(new SimpleDateFormat(
						AppState.dateFormatWeekdayMonthDay, Locale.US)
						.format(daySchDate));
			} catch (ParseException e) {
				e.printStackTrace();
				EssLog.infoException(logTag, e);
			}

			shiftRequestCountOnCalendar.setVisibility(View.GONE);
		} catch (Exception e) {
			EssLog.warnException(logTag, e);
		}
		return headerWrapper;
	}

	/**
	 * Builds the header for a day without a shift. When the day is dirty, the main text says day
	 * off and the TV_store text carries release or transfer details; otherwise the main text
	 * itself carries those details or says not scheduled.
	 */
	private View inflateDayRow(int layoutID, ScheduleData2 schedule) {

		RelativeLayout headerWrapper = (RelativeLayout) LayoutInflater.from(hostActivity)
				.inflate(layoutID, scheduleLayout, false);

		try {
			TextView dayHeaderTv = (TextView) headerWrapper
					.findViewById(R.id.TV_sch_day);
			TextView storeHoursTv = (TextView) headerWrapper
					.findViewById(R.id.TV_shift_time);
			Button legendButton = (Button) headerWrapper
					.findViewById(R.id.legend_color);
			final TextView start24HorsTv = (TextView) headerWrapper
					.findViewById(R.id.TV_store);
			TextView shiftRequestCountOnCalendar = (TextView) headerWrapper
					.findViewById(R.id.tv_response_count);
			TextView shiftRequestLabel = (TextView) headerWrapper
					.findViewById(R.id.TV_shift_request);
			LinearLayout shiftRequestLayout = (LinearLayout) headerWrapper
					.findViewById(R.id.ll_shift_request);
			start24HorsTv.setEllipsize(TextUtils.TruncateAt.END);
			storeHoursTv.setEllipsize(TextUtils.TruncateAt.END);
			start24HorsTv.setVisibility(View.GONE);
			if (schedule.isDirty())
			{
				storeHoursTv.setText(getString(R.string.ess_day_off_app));
				// Release details take precedence over a locked title, which takes precedence over
				// a transfer label. A single group shows its display name, or its key when the
				// name is blank; several groups show only the released text.
				if ((schedule.getGroups() != null)
						&& (schedule.getGroups().size() > 0))
				{
					if(schedule.getGroups().size() == 1)
					{
					Map<String, ReleaseTarget> groupsMap=schedule.getGroups();
					// With exactly one entry, the first key of the key set is that entry's key.
					ReleaseTarget groupsObj=groupsMap.get(groupsMap.keySet().toArray()[0]);
					
					if(!ViewUtils.isBlank(groupsObj.getDisplayName()))
					{
						start24HorsTv.setText(getString(R.string.ess_release_to)+" "+groupsObj.getDisplayName());
					}
					else
					{
						start24HorsTv.setText(getString(R.string.ess_release_to)+" "+groupsMap.keySet().toArray()[0]);
					}
					start24HorsTv.setVisibility(View.VISIBLE);
					}
					else
					{
						start24HorsTv.setText(getString(R.string.ess_released));
						start24HorsTv.setVisibility(View.VISIBLE);
					}
				}
				else if (schedule.isLocked()
						&& !ViewUtils.isBlank(schedule.getTitle())) 
				{
					start24HorsTv.setText(schedule.getTitle());
					start24HorsTv.setVisibility(View.VISIBLE);
				}
				else if (!ViewUtils.isBlank(schedule.getLabel())) 
				{
					start24HorsTv.setText(getString(R.string.ess_transfered_to)
							+ " " + schedule.getLabel());
					start24HorsTv.setVisibility(View.VISIBLE);
				}
				else 
				{
					start24HorsTv.setVisibility(View.GONE);
				}
			} 
			else 
			{
				if ((schedule.getGroups() != null)
						&& (schedule.getGroups().size() > 0)) 
				{
					if(schedule.getGroups().size() == 1)
					{
						Map<String, ReleaseTarget> groupsMap=schedule.getGroups();
						ReleaseTarget groupsObj=groupsMap.get(groupsMap.keySet().toArray()[0]);
					
						if(!ViewUtils.isBlank(groupsObj.getDisplayName()))
						{
							storeHoursTv.setText(getString(R.string.ess_release_to)+" "+groupsObj.getDisplayName());
						}
						else
						{
							storeHoursTv.setText(getString(R.string.ess_release_to)+" "+groupsMap.keySet().toArray()[0]);
						}
						start24HorsTv.setVisibility(View.GONE);
					}
					else
					{
						storeHoursTv.setText(getString(R.string.ess_released));
						start24HorsTv.setVisibility(View.GONE);
					}
				}
				 else if (schedule.isLocked() && !ViewUtils.isBlank(schedule.getTitle())) 
				 {
					 storeHoursTv.setText(getString(R.string.ess_release_to) + " "+ schedule.getTitle());
					 start24HorsTv.setVisibility(View.GONE);
				 }
				 else if (!ViewUtils.isBlank(schedule.getLabel())) 
				 {
					 storeHoursTv.setText(getString(R.string.ess_transfered_to) + " "+ schedule.getLabel());
					 start24HorsTv.setVisibility(View.GONE);
				 }
				 else 
				 {
					 storeHoursTv.setText(getString(R.string.ess_not_scheduled));
					 start24HorsTv.setVisibility(View.GONE);
				 }
			}

			if (legendButton != null) {
				// Days off and time off use the availability color; other days are tinted only if
				// they have pending extra work.
				if (schedule.isDirty() || schedule.getHeader() != null)
				{
					tintAvailability(legendButton, schedule);
				} 
				else 
				{
					tintExtraWork(legendButton, schedule);
				}
			}

			/* For Shift request details */
			setExtraWorkLabel(shiftRequestLabel, schedule);

			// The count shows the first pending item's level when it is nonzero.
			if (!ViewUtils.isEmptyList(schedule.getPendingItems())) {
				if (schedule.getPendingItems().get(0).getLevel() != 0) {
					shiftRequestCountOnCalendar.setText(""
							+ schedule.getPendingItems().get(0)
									.getLevel());
					shiftRequestCountOnCalendar.setVisibility(View.VISIBLE);
				} else {
					shiftRequestCountOnCalendar.setVisibility(View.GONE);
				}
			} else {
				shiftRequestCountOnCalendar.setVisibility(View.GONE);
			}
			// setExtraWorkLabel uses INVISIBLE, not GONE, for an empty label, so the label only
			// counts as visible here when it has text. The count is hidden at the end of this
			// method, after this test has run.
			if ((shiftRequestLabel.getVisibility() == View.VISIBLE)
					|| (start24HorsTv.getVisibility() == View.VISIBLE)
					|| shiftRequestCountOnCalendar.getVisibility() == View.VISIBLE) {
				shiftRequestLayout.setVisibility(View.VISIBLE);
			} else {
				shiftRequestLayout.setVisibility(View.GONE);
			}
			/* end Extra work request details */
			try {
				final Date daySchDate = new SimpleDateFormat("yyyyMMdd",
						Locale.US).parse("" + schedule.getIndex());
				dayHeaderTv.setText(new SimpleDateFormat(
						AppState.dateFormatWeekdayMonthDay, Locale.getDefault())
						.format(daySchDate));
			} catch (ParseException e) {
				e.printStackTrace();
				EssLog.infoException(logTag, e);
			}

			shiftRequestCountOnCalendar.setVisibility(View.GONE);
		} catch (Exception e) {
			EssLog.warnException(logTag, e);
		}
		return headerWrapper;
	}

	/**
	 * Builds the header for one shift, with its date, start-end time, unit or release text,
	 * request label, request count and legend tint.
	 */
	private View inflateShiftRow(int schHeaderLayoutId, ChapterSection shift,
			ScheduleData2 schedule) {

		RelativeLayout headerWrapper = (RelativeLayout) LayoutInflater.from(hostActivity)
				.inflate(schHeaderLayoutId, scheduleLayout, false);

		try {
			TextView dayHeaderTv = (TextView) headerWrapper
					.findViewById(R.id.TV_sch_day);
			TextView storeHoursTv = (TextView) headerWrapper
					.findViewById(R.id.TV_shift_time);
			Button legendButton = (Button) headerWrapper
					.findViewById(R.id.legend_color);
			TextView start24HorsTv = (TextView) headerWrapper
					.findViewById(R.id.TV_store);
			TextView shiftRequestCountOnCalendar = (TextView) headerWrapper
					.findViewById(R.id.tv_response_count);
			TextView shiftRequestLabel = (TextView) headerWrapper
					.findViewById(R.id.TV_shift_request);
			LinearLayout shiftRequestLayout = (LinearLayout) headerWrapper
					.findViewById(R.id.ll_shift_request);
			start24HorsTv.setEllipsize(TextUtils.TruncateAt.END);

			// A locked day with a shift unit shows a release text. It uses the display name of the
			// group stored under that unit, or the raw unit when that name is blank or there are
			// no groups.
			if ((schedule.isLocked()) && (!ViewUtils.isBlank(shift.getSourceUrl()))) {
				start24HorsTv.setVisibility(View.VISIBLE);
				if ((schedule.getGroups() != null)
						&& (schedule.getGroups().size() > 0)) 
				{
					ReleaseTarget groupsObj = schedule.getGroups().get(
							shift.getSourceUrl());

					if (!ViewUtils.isBlank(groupsObj.getDisplayName())) {
						start24HorsTv.setText(getString(R.string.ess_release_to)
								+ " " + groupsObj.getDisplayName());
					}
					else
					{
						start24HorsTv.setText(getString(R.string.ess_release_to)
								+ " " + shift.getSourceUrl());
					}
				} 
				else {
					start24HorsTv.setText(getString(R.string.ess_release_to)
							+ " " + shift.getSourceUrl());
				}
			} 
			else if (!ViewUtils.isBlank(schedule.getLabel())) 
			{
				start24HorsTv.setText(getString(R.string.ess_transfered_to)
						+ " " + schedule.getLabel());
				start24HorsTv.setVisibility(View.VISIBLE);
			} 
			else if (!ViewUtils.isBlank(shift.getSourceUrl())) 
			{
				// For a shift at another unit, the location's unit name is preferred over the raw
				// unit. A shift at homeUnitId shows no unit text.
				if(!homeUnitId.equals(shift.getSourceUrl()))
				{
				start24HorsTv.setVisibility(View.VISIBLE);
				if (scheduleData.getLocationData() != null 
						&& scheduleData.getLocationData().getLocations() != null 
						&& scheduleData.getLocationData().getLocations().size() > 0) 
				{
					LocationInfo locationInfo = scheduleData.getLocationData().getLocations()
							.get(shift.getSourceUrl());

					if (locationInfo != null && !ViewUtils.isBlank(locationInfo.getUnitName())) 
					{
						start24HorsTv.setText(locationInfo.getUnitName());
					}
					else
					{
						start24HorsTv.setText(shift.getSourceUrl());
					}
				} 
				else 
				{
					
					start24HorsTv.setText(shift.getSourceUrl());
				}
				}
				else
				{
					start24HorsTv.setVisibility(View.GONE);
				}
			} 
			else if (schedule.isLocked() && !ViewUtils.isBlank(schedule.getTitle())) 
			{
				// A locked day's title is shown unless it equals homeUnitId.
				if(!homeUnitId.equals(schedule.getTitle()))
				{
					start24HorsTv.setVisibility(View.VISIBLE);
					start24HorsTv.setText(schedule.getTitle());
				}
				else
				{
					start24HorsTv.setVisibility(View.GONE);
				}
				
			}
			else 
			{
				start24HorsTv.setVisibility(View.GONE);
			}

			// The count comes from the first alert's plan id, or else from the first warning's,
			// and zero hides it. It is hidden again at the end of the method.
			if (!ViewUtils.isEmptyList(schedule.getAlerts())) 
			{
				if (schedule.getAlerts().get(0).getPlanId() != 0) {
					shiftRequestCountOnCalendar
							.setText(""
									+ schedule.getAlerts().get(0)
											.getPlanId());
					shiftRequestCountOnCalendar.setVisibility(View.VISIBLE);
				} else {
					shiftRequestCountOnCalendar.setVisibility(View.GONE);
				}
			} 
			else if (!ViewUtils.isEmptyList(schedule.getWarnings())) 
			{
				if (schedule.getWarnings().get(0).getPlanId() != 0) {
					shiftRequestCountOnCalendar.setText(""
							+ schedule.getWarnings().get(0).getPlanId());
					shiftRequestCountOnCalendar.setVisibility(View.VISIBLE);
				} else {
					shiftRequestCountOnCalendar.setVisibility(View.GONE);
				}
			} else {
				shiftRequestCountOnCalendar.setVisibility(View.GONE);
			}
			/* For Shift request details */
			setShiftRequestLabel(shiftRequestLabel, schedule, shift);

			// Without time off or a day off, the legend takes the request color of the shift's
			// first paragraph through tintTask.
			if (legendButton != null) {
				if (schedule.isDirty() || schedule.getHeader() != null) 
				{
					tintAvailability(legendButton, schedule);
					legendButton.setVisibility(View.VISIBLE);
				} 
				else 
				{
					tintTask(legendButton, schedule, shift.getParagraphs().get(
							0));
				}
			}

			if ((shiftRequestLabel.getVisibility() == View.VISIBLE)
					|| (start24HorsTv.getVisibility() == View.VISIBLE)
					|| shiftRequestCountOnCalendar.getVisibility() == View.VISIBLE) 
			{
				shiftRequestLayout.setVisibility(View.VISIBLE);
			} 
			else 
			{
				shiftRequestLayout.setVisibility(View.GONE);
			}

			try {
				final Date daySchDate = new SimpleDateFormat("yyyyMMdd",
						Locale.US).parse("" + schedule.getIndex());
				dayHeaderTv.setText(new SimpleDateFormat(
						AppState.dateFormatWeekdayMonthDay, Locale.getDefault())
						.format(daySchDate));
			} catch (ParseException e) {
				e.printStackTrace();
				EssLog.infoException(logTag, e);
			}

			// The end time is start plus duration in minutes, wrapped once past midnight: a start
			// of 1320 plus 480 gives 1800, shown as 360. An end of exactly 1440 is not wrapped.
			int hrs = shift.getEndPage() + shift.getLineCount();
			if (hrs > 1440)
				hrs -= 1440;

			// The start is reduced modulo 1440 before the comparison, so a start of 1500 compares
			// as 60.
			int st = shift.getEndPage() % 1440;

			// shift starts on the previous day's schedule
			if (st < AppState.dayStartMinutes) {
				View dayFlip = headerWrapper.findViewById(R.id.dayFlipIV);
				dayFlip.setVisibility(View.VISIBLE);
			}

			// The unwrapped start and the wrapped end are passed to formatTimeRange.
			String startEndRange = TimeUtils.formatTimeRange(
					shift.getEndPage(), hrs, getActivity());
			storeHoursTv.setText(startEndRange);

			shiftRequestCountOnCalendar.setVisibility(View.GONE);
		} catch (Exception e) {
			EssLog.warnException(logTag, e);
		}
		return headerWrapper;
	}

	/**
	 * Shows the extra work request text when the day has pending items. Otherwise the label
	 * becomes INVISIBLE, which keeps its space in the layout.
	 */
	public void setExtraWorkLabel(TextView shiftRequestLabel,
			ScheduleData2 schedule) {
		
		try{
		shiftRequestLabel.setVisibility(View.VISIBLE);

		if ((schedule.getPendingItems() != null)
				&& (schedule.getPendingItems().size() > 0)) 
		{
			shiftRequestLabel.setText(getResources().getString(
					R.string.ess_extra_work_request));
		} 
		else 
		{
			shiftRequestLabel.setVisibility(View.INVISIBLE);
		}
		}
		catch(Exception e)
		{
			EssLog.warnException(logTag, e);
		}
	}

	/**
	 * Label precedence is: advertised when the first alert refers to this shift, then any pending
	 * extra work, then swapped when the first warning refers to this shift, then offered for items
	 * or periods. openShiftRequest uses a different order and checks warnings before alerts.
	 */
	public void setShiftRequestLabel(TextView shiftRequestLabel,
			ScheduleData2 schedule, ChapterSection shift) {
		
		try{
		shiftRequestLabel.setVisibility(View.VISIBLE);

		if ((schedule.getAlerts() != null) && (schedule.getAlerts().size() > 0)
				&& (schedule.getAlerts().get(0).getUnits() == shift
						.getTableCount())) 
		{
			shiftRequestLabel.setText(getResources().getString(
					R.string.ess_advertised));
		}
		else if ((schedule.getPendingItems() != null)
				&& (schedule.getPendingItems().size() > 0)) 
		{
			shiftRequestLabel.setText(getResources().getString(
					R.string.ess_extra_work_request));
		} 
		else if ((schedule.getWarnings() != null)
				&& (schedule.getWarnings().size() > 0)
				&& (schedule.getWarnings().get(0).getUnits() == shift
						.getTableCount())) 
		{
			shiftRequestLabel.setText(getResources().getString(
					R.string.ess_swapped));
		} 
		else if ((schedule.getItems() != null)
				&& (schedule.getItems().size() > 0)) 
		{
			shiftRequestLabel.setText(getResources().getString(
					R.string.ess_offered));
		} 
		else if ((schedule.getPeriods() != null)
				&& (schedule.getPeriods().size() > 0)) 
		{
			shiftRequestLabel.setText(getResources().getString(
					R.string.ess_offered));
		} 
		else 
		{
			shiftRequestLabel.setVisibility(View.INVISIBLE);
		}
		}
		catch(Exception e)
		{
			EssLog.warnException(logTag, e);
		}
	}

	/**
	 * The row is inflated with no parent, so the container the caller adds it to supplies the
	 * layout params. The text is the unit id, a dash and the unit name, set only when the id is
	 * not blank.
	 */
	private View inflateLocationRow(int locationLayoutId, LocationInfo info) {

		LinearLayout lWrapper = (LinearLayout) LayoutInflater.from(hostActivity).inflate(
				locationLayoutId, null, false);
		try {
			TextView locationTv = (TextView) lWrapper
					.findViewById(R.id.TV_location);
			TextView mapitTv = (TextView) lWrapper.findViewById(R.id.TV_map_it);

			if ((info != null) && (!ViewUtils.isBlank(info.getUnitId()))) {
				locationTv.setText(info.getUnitId() + " - " + info.getUnitName());
			}

			// The map link shows only when Play services are available and a maps app is
			// installed.
			if (!ViewUtils.isPlayServicesAvailable(getActivity())) {
				mapitTv.setVisibility(View.GONE);
			} else {
				if (ViewUtils.isMapsInstalled(getActivity())) {
					mapitTv.setVisibility(View.VISIBLE);

					mapitTv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Locale.ENGLISH keeps a dot as the decimal separator, and %f writes
							// six decimals, so 1.5 and 2.25 give geo:1.500000,2.250000. The URI is
							// opened with ACTION_VIEW.
							String uri = String.format(Locale.ENGLISH,
									"geo:%f,%f", info.getLatitude(), info.getLongitude());
							Intent intent = new Intent(
									android.content.Intent.ACTION_VIEW,
									Uri.parse(uri));
							getActivity().startActivity(intent);
						}
					});
				} else {
					mapitTv.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			EssLog.warnException(logTag, e);
		}
		return lWrapper;
	}

	private View inflateNoteRow(int locationLayoutId, ShiftNote sNote) {

		LinearLayout lWrapper = (LinearLayout) LayoutInflater.from(hostActivity).inflate(
				locationLayoutId, null, false);
		try {
			TextView locationTv = (TextView) lWrapper
					.findViewById(R.id.TV_note);

			if ((sNote != null) && (!ViewUtils.isBlank(sNote.getNoteText()))) {
				// The first pattern matches a newline character. The second matches a literal
				// backslash followed by n, so notes that store escaped line breaks as those two
				// characters also show as separate lines.
				String devReturn = sNote.getNoteText().replaceAll("\\n",
						System.getProperty("line.separator"));
				devReturn = devReturn.replaceAll("\\\\n",
						System.getProperty("line.separator"));
				locationTv.setText(devReturn);
			}

		} catch (Exception e) {
			EssLog.warnException(logTag, e);
		}

		return lWrapper;
	}

	/**
	 * Builds the row showing when the shift ends, formatted like a task start time. It uses the
	 * task row layout with the second text view hidden and no meal icon.
	 */
	private View inflateShiftEndRow(int shiftEndRowId, ScheduleData2 schedule,
			ChapterSection shift) {

		LinearLayout taskWrapper = (LinearLayout) LayoutInflater.from(hostActivity)
				.inflate(shiftEndRowId, null, false);
		try {
			TextView tv_hrs = (TextView) taskWrapper.findViewById(R.id.TV_hrs);
			TextView tv_mins = (TextView) taskWrapper
					.findViewById(R.id.TV_mins);
			TextView tv_ampm = (TextView) taskWrapper
					.findViewById(R.id.TV_ampm);
			TextView tv_dept = (TextView) taskWrapper
					.findViewById(R.id.TV_activity);
			TextView tv_activity = (TextView) taskWrapper
					.findViewById(R.id.TV_dept);
			ImageView iv_mealBreak = (ImageView) taskWrapper
					.findViewById(R.id.IV_meal_break);
			Button legendColor = (Button) taskWrapper
					.findViewById(R.id.legend_color);

			int hrVal;
			int minVal;

			tintTask(legendColor, schedule, shift.getParagraphs().get(0));

			// Uses the same one-time midnight wrap as inflateShiftRow, so a shift ending after
			// midnight shows the next day's clock time.
			int endMinutes = shift.getEndPage() + shift.getLineCount();
			if (endMinutes > 1440)
				endMinutes -= 1440;

			hrVal = endMinutes / 60;

			minVal = endMinutes % 60;

			// In 24-hour mode, hours and minutes below 10 get the ess_zero prefix, and the AM/PM
			// view is made INVISIBLE so its space remains.
			if (use24Hour) {
				if ((hrVal >= 0) && (hrVal < 10)) {
					tv_hrs.setText(getString(R.string.ess_zero)
							+ hrVal);
				} else {
					tv_hrs.setText("" + hrVal);
				}

				if (minVal < 10) {
					tv_mins.setText(getString(R.string.ess_zero)
							+ minVal);
				} else {
					tv_mins.setText("" + minVal);
				}

				tv_ampm.setVisibility(View.INVISIBLE);
			} else {
				// In 12-hour mode, hour 24 (an end of exactly 1440) shows as 12 AM, hours 13 to 23
				// lose 12 and show PM, 12 shows PM and 0 shows 12 AM. For example, 810 minutes
				// gives hour 13, shown as 1 with the ess_zero prefix, minute 30, PM.
				if (hrVal >= 24) {
					tv_hrs.setText(((hrVal - 24) == 0) ? "12" : ((hrVal - 24) < 10) ? getString(R.string.ess_zero)
							+ (hrVal - 24) : "" + (hrVal - 24));
					tv_ampm.setText(getString(R.string.ess_am));
				} else if (hrVal > 12) {
					tv_hrs.setText((hrVal - 12 < 10) ? getString(R.string.ess_zero)
							+ (hrVal - 12) : "" + (hrVal - 12));
					tv_ampm.setText(getString(R.string.ess_pm));
				} else {
					if (hrVal == 12) {
						tv_hrs.setText("" + hrVal);
						tv_ampm.setText(getString(R.string.ess_pm));
					} else {
						tv_hrs.setText((hrVal == 0) ? "12" : (hrVal < 10) ? getString(R.string.ess_zero)
								+ hrVal : "" + hrVal);
						tv_ampm.setText(getString(R.string.ess_am));
					}
				}

				if (minVal < 10) {
					tv_mins.setText(getString(R.string.ess_zero)
							+ minVal);
				} else {
					tv_mins.setText("" + minVal);
				}
			}

			tv_dept.setText(getString(R.string.ess_shift_ends));

			tv_activity.setVisibility(View.GONE);
			iv_mealBreak.setVisibility(View.GONE);

		} catch (Exception e) {
			EssLog.warnException(logTag, e);
		}
		return taskWrapper;
	}

	/**
	 * Builds the row for one task run: its start time from getLength, or a duration for meal and
	 * rest codes when SHOWMEALDURATION is on, plus the description, meal icon and legend tint.
	 */
	private View inflateTaskRow(int taskLayoutId, ScheduleData2 schedule,
			TextRun textTask, Boolean futureDate, ChapterSection shift) {

		LinearLayout taskWrapper = (LinearLayout) LayoutInflater.from(hostActivity)
				.inflate(taskLayoutId, null, false);
		try {
			TextView tv_hrs = (TextView) taskWrapper.findViewById(R.id.TV_hrs);
			TextView tv_mins = (TextView) taskWrapper
					.findViewById(R.id.TV_mins);
			TextView tv_ampm = (TextView) taskWrapper
					.findViewById(R.id.TV_ampm);
			TextView tv_dept = (TextView) taskWrapper
					.findViewById(R.id.TV_activity);
			TextView tv_activity = (TextView) taskWrapper
					.findViewById(R.id.TV_dept);
			ImageView iv_mealBreak = (ImageView) taskWrapper
					.findViewById(R.id.IV_meal_break);
			Button legendColor = (Button) taskWrapper
					.findViewById(R.id.legend_color);

			int hours;
			int mins;

			tintTask(legendColor, schedule, textTask);

			// The 24-hour preference is reread on every task row and stored in the field, which
			// inflateShiftEndRow then uses.
			use24Hour = "Y".equals(appProperties.getProperty(getString(R.string.USE_24HR_FMT)));

			// getLength is the run's start in minutes, so 570 gives 9 and 30. Values of a day or
			// more, such as 1500, give hours of 24 or more, which both clock formats bring back
			// down by 24.
			hours = textTask.getLength() / 60;
			mins = textTask.getLength() % 60;

			// With SHOWMEALDURATION on, meal and rest rows show a duration taken from getEndOffset
			// instead of a clock time. 60 shows as 1h with the minute field at 00 and the
			// suffix m.
			if (ConfigParser.isMealShiftDisplayed("SHOWMEALDURATION")
					&& (textTask.getText().equalsIgnoreCase("M")
							|| textTask.getText().equalsIgnoreCase("L")
							|| textTask.getText().equalsIgnoreCase("B") || textTask
								.getText().equalsIgnoreCase("R"))) {
				// An offset of 30 gives 0h, 30 and m. In that branch the minute view's visibility
				// is left as the layout set it.
				int mealHours = textTask.getEndOffset() / 60;
				int mealMins = textTask.getEndOffset() % 60;
				if (mealHours != 0) {
					tv_hrs.setText(mealHours + "h");
					tv_mins.setVisibility(View.VISIBLE);
					tv_ampm.setVisibility(View.VISIBLE);
					tv_mins.setText((mealMins < 10 ? "0" : "") + mealMins);
					tv_ampm.setText("m");
				} else {
					tv_hrs.setText(mealHours + "h");
					tv_mins.setText((mealMins < 10 ? "0" : "") + mealMins);
					tv_ampm.setVisibility(View.VISIBLE);
					tv_ampm.setText("m");
				}
			} else {
				if (use24Hour) {
					// Only one day is subtracted, so hour 24 becomes 0 and shows with the zero
					// prefix.
					if (hours >= 24) {
						hours = hours - 24;
					}
					if ((hours >= 0) && (hours < 10)) {
						tv_hrs.setText(getString(R.string.ess_zero)
								+ hours);
					} else {
						tv_hrs.setText("" + hours);
					}

					if (mins < 10) {
						tv_mins.setText(getString(R.string.ess_zero)
								+ mins);
					} else {
						tv_mins.setText("" + mins);
					}

					tv_ampm.setVisibility(View.INVISIBLE);
				} else {
					// Hours from 24 up are next-day times: 25 shows as 1 AM with the zero prefix,
					// and exactly 24 shows as 12 AM.
					if (hours >= 24) {
						tv_hrs.setText(((hours - 24) == 0) ? "12" : ((hours - 24) < 10) ? getString(R.string.ess_zero)
								+ (hours - 24) : "" + (hours - 24));
						tv_ampm.setText(getString(R.string.ess_am));
					} else if (hours > 12) {
						tv_hrs.setText((hours - 12 < 10) ? getString(R.string.ess_zero)
								+ (hours - 12) : "" + (hours - 12));
						tv_ampm.setText(getString(R.string.ess_pm));
					} else {
						if (hours == 12) {
							tv_hrs.setText("" + hours);
							tv_ampm.setText(getString(R.string.ess_pm));
						} else {
							tv_hrs.setText((hours == 0) ? "12" : (hours < 10) ? getString(R.string.ess_zero)
									+ hours : "" + hours);
							tv_ampm.setText(getString(R.string.ess_am));
						}
					}

					if (mins < 10) {
						tv_mins.setText(getString(R.string.ess_zero)
								+ mins);
					} else {
						tv_mins.setText("" + mins);
					}
				}
			}

			// task description, from the task map or the meeting details
			if(textTask.getStartOffset()!=0)
			{
				try {
					
					// A start offset of 0 skips this lookup. Otherwise the description is looked
					// up under the offset as a string key, first in the cached task map and then,
					// only for P, N or T runs, among the meeting labels. With no match it is set
					// to empty, and the text goes through Html.fromHtml.
					String taskdata = "";
					if(AppState.jsonCache.getJSONObject("taskIdVsDescriptionMap").has(""+textTask.getStartOffset()))
					{
						taskdata=AppState.jsonCache.getJSONObject("taskIdVsDescriptionMap").getString(""+textTask.getStartOffset());
					}
					else if(textTask.getText().equalsIgnoreCase("P") || textTask.getText().equalsIgnoreCase("N") || textTask.getText().equalsIgnoreCase("T"))
					{
						if((scheduleData != null) && (scheduleData.getMeetingDetails() != null))
						{
							HashMap<String, SliderConfig> tasks = scheduleData.getMeetingDetails().getMeetings();
							if(tasks.containsKey(""+textTask.getStartOffset()))
							{
								taskdata=tasks.get(""+textTask.getStartOffset()).getLabel();
							}
						}
					}
					
					tv_dept.setText(Html.fromHtml(taskdata));
					
				}
				catch(JSONException e)
				{
					EssLog.infoException(logTag, e);
				}
			}
			
			tv_activity.setVisibility(View.GONE);

			// U, M, L, B and R runs overwrite the description with the codeset entry for their
			// code, so this lookup wins over any task map text set above. M, L and B show the meal
			// icon and R the break icon; other codes hide the icon.
			if (textTask.getText().equalsIgnoreCase("U")) 
			{
				try {
					tv_dept.setText(Html.fromHtml(AppState.jsonCache.getJSONObject("codesetIdVsValueVsDescriptionMap").getJSONObject("RWS_TASK_GROUP_SEC").getString(textTask.getText())));
				} catch (JSONException e) {
					EssLog.infoException(logTag, e);
				}
				
			} 
			else if (textTask.getText().equalsIgnoreCase("M") || textTask.getText().equalsIgnoreCase("L") || textTask.getText().equalsIgnoreCase("B")) 
			{
				try {
					tv_dept.setText(Html.fromHtml(AppState.jsonCache.getJSONObject("codesetIdVsValueVsDescriptionMap").getJSONObject("RWS_TASK_GROUP_SEC").getString(textTask.getText())));
				} catch (JSONException e) {
					EssLog.infoException(logTag, e);
				}

				iv_mealBreak.setVisibility(View.VISIBLE);

				iv_mealBreak.setBackground(getResources().getDrawable(
						R.drawable.ess_ess_meal_break_grey));
			} else if (textTask.getText().equalsIgnoreCase("R")) 
			{
				try {
					tv_dept.setText(Html.fromHtml(AppState.jsonCache.getJSONObject("codesetIdVsValueVsDescriptionMap").getJSONObject("RWS_TASK_GROUP_SEC").getString(textTask.getText())));
				} catch (JSONException e) {
					EssLog.infoException(logTag, e);
				}

				iv_mealBreak.setVisibility(View.VISIBLE);

				iv_mealBreak.setBackground(getResources().getDrawable(
						R.drawable.ess_break_grey));
			} else {
				iv_mealBreak.setVisibility(View.GONE);
			}

			try {
				AppState.jsonCache.getJSONObject(
						"associateBasicDetailsBO").getString("homeUnitId").equals(shift.getSourceUrl());
			} catch (JSONException e) {
				EssLog.warnException(logTag, e);
			}

		} catch (Exception e) {
			EssLog.warnException(logTag, e);
		}
		return taskWrapper;
	}

	/**
	 * Builds a placeholder row with the inactive text, the header row hidden and a transparent
	 * legend.
	 */
	private View inflateBlankRow(int layoutID) {

		LinearLayout taskWrapper = (LinearLayout) LayoutInflater.from(hostActivity)
				.inflate(layoutID, null, false);
		try {
			TextView tv_activity = (TextView) taskWrapper
					.findViewById(R.id.TV_activity);
			Button legendColor = (Button) taskWrapper
					.findViewById(R.id.legend_color);
			TableRow headerRow = (TableRow) taskWrapper
					.findViewById(R.id.tableRowHeader);

			tv_activity.setText(getString(R.string.ess_inactive));
			headerRow.setVisibility(View.GONE);
			legendColor.setBackgroundColor(getResources().getColor(
					android.R.color.transparent));
		} catch (Exception e) {
			EssLog.warnException(logTag, e);
		}
		return taskWrapper;
	}

	/**
	 * Builds a row carrying a status text. hideCheckoxFlag set to true picks the availability
	 * tint, and false picks the extra work tint.
	 */
	private View inflateLabeledRow(int shiftLabelLayoutId,
			ScheduleData2 schedule, String scheduleStatus,
			Boolean enableCheckboxFlag, Boolean hideCheckoxFlag) 
	{
		LinearLayout taskWrapper = (LinearLayout) LayoutInflater.from(hostActivity)
				.inflate(shiftLabelLayoutId, null, false);
		try {
			TextView tv_activity = (TextView) taskWrapper
					.findViewById(R.id.TV_activity);
			Button legendColor = (Button) taskWrapper
					.findViewById(R.id.legend_color);
			TableRow headerRow = (TableRow) taskWrapper
					.findViewById(R.id.tableRowHeader);

			tv_activity.setText(scheduleStatus);

			if (hideCheckoxFlag) 
			{
				tintAvailability(legendColor, schedule);
			} 
			else 
			{
				tintExtraWork(legendColor, schedule);
			}
		} catch (Exception e) {
			EssLog.warnException(logTag, e);
		}
		return taskWrapper;
	}

	/**
	 * A non-blank label wins as the description. Otherwise the tag decides: B shows blackout and A
	 * shows special day, both without a time; M shows the event name and E shows store hours, each
	 * with a range from getCount to getCount plus getOffset, not wrapped past midnight. Any other
	 * tag leaves the layout's defaults.
	 */
	private View inflateEventRow(int shiftLabelLayoutId, PagedQuery event) {
		RelativeLayout taskWrapper = (RelativeLayout) LayoutInflater.from(hostActivity)
				.inflate(shiftLabelLayoutId, null, false);
		try {
			TextView tv_desc = (TextView) taskWrapper
					.findViewById(R.id.TV_event_desc);
			TextView tv_mins = (TextView) taskWrapper
					.findViewById(R.id.TV_event_duration);
			Button legendColor = (Button) taskWrapper
					.findViewById(R.id.legend_color);

			if (!ViewUtils.isBlank(event.getLabel())) {
				tv_desc.setText(event.getLabel());
				tv_mins.setVisibility(View.GONE);
			} else if (event.getTag().equals("B")) {
				tv_desc.setText(getString(R.string.ess_blackout));
				tv_mins.setVisibility(View.GONE);
			} else if (event.getTag().equals("A")) {
				tv_desc.setText(getString(R.string.ess_special_day));
				tv_mins.setVisibility(View.GONE);
			} else if (event.getTag().equals("M")) {
				tv_desc.setText(event.getName());
				tv_mins.setVisibility(View.VISIBLE);
				tv_mins.setText(TimeUtils.formatTimeRange(event.getCount(),
						event.getCount() + event.getOffset(), getActivity()));
			} else if (event.getTag().equals("E")) {
				tv_desc.setText(getString(R.string.ess_store_hours));
				tv_mins.setVisibility(View.VISIBLE);
				tv_mins.setText(TimeUtils.formatTimeRange(event.getCount(),
						event.getCount() + event.getOffset(), getActivity()));
			}
			legendColor.setVisibility(View.INVISIBLE);

		} catch (Exception e) {
			EssLog.warnException(logTag, e);
		}
		return taskWrapper;
	}

	/**
	 * Returns null when no usable range is found, which renderWeekSchedule checks before adding.
	 * The first entry is tried first, and the second only when the first's range fits neither
	 * rule.
	 */
	private View inflateStoreHoursRow(int shiftLabelLayoutId,
			PagedQuery event_ssh, PagedQuery event_psh) {
		RelativeLayout taskWrapper = (RelativeLayout) LayoutInflater.from(hostActivity)
				.inflate(shiftLabelLayoutId, null, false);
		try {
			TextView tv_desc = (TextView) taskWrapper
					.findViewById(R.id.TV_event_desc);
			TextView tv_mins = (TextView) taskWrapper
					.findViewById(R.id.TV_event_duration);
			Button legendColor = (Button) taskWrapper
					.findViewById(R.id.legend_color);

			tv_mins.setVisibility(View.VISIBLE);

			legendColor.setVisibility(View.INVISIBLE);

			if (event_ssh != null) {
				// Each entry has two rules. A start of 0 with an end of 1440 shows all day, and a
				// nonzero start with an end other than 1440 shows a range wrapped once past 1440;
				// for example, 1200 plus 600 gives 1800, shown as 360. A start of 0 ending
				// elsewhere, or a nonzero start ending at exactly 1440, fits neither rule.
				if ((event_ssh.getCount() == 0)
						&& (event_ssh.getCount() + event_ssh.getOffset() == 1440)) {
					tv_mins.setText(getString(R.string.ess_all_day));
					tv_desc.setText(getString(R.string.ess_store_hours));
				} else if ((event_ssh.getCount() != 0)
						&& (event_ssh.getCount() + event_ssh.getOffset() != 1440)) {
					int hrs = event_ssh.getCount() + event_ssh.getOffset();
					if (hrs > 1440)
						hrs -= 1440;
					tv_mins.setText(TimeUtils.formatTimeRange(
							event_ssh.getCount(), hrs, getActivity()));
					tv_desc.setText(getString(R.string.ess_store_hours));
				} else if (event_psh != null) {
					if ((event_psh.getCount() == 0)
							&& (event_psh.getCount() + event_psh.getOffset() == 1440)) {
						tv_mins.setText(getString(R.string.ess_all_day));
						tv_desc.setText(getString(R.string.ess_pharmacy_hours));
					} else if ((event_psh.getCount() != 0)
							&& (event_psh.getCount() + event_psh.getOffset() != 1440)) {
						int hrs = event_psh.getCount() + event_psh.getOffset();
						if (hrs > 1440)
							hrs -= 1440;
						tv_mins.setText(TimeUtils.formatTimeRange(
								event_psh.getCount(), hrs, getActivity()));
						tv_desc.setText(getString(R.string.ess_pharmacy_hours));
					} else {
						taskWrapper = null;
					}
				} else {
					taskWrapper = null;
				}
			} else if (event_psh != null) {
				// When only the second entry exists and fits neither rule, the row is returned
				// with no text set rather than null.
				if ((event_psh.getCount() == 0)
						&& (event_psh.getCount() + event_psh.getOffset() == 1440)) {
					// This branch uses the literal All Day text, not the ess_all_day string
					// resource.
					tv_mins.setText("All Day");
					tv_desc.setText(getString(R.string.ess_pharmacy_hours));
				} else if ((event_psh.getCount() != 0)
						&& (event_psh.getCount() + event_psh.getOffset() != 1440)) {
					int hrs = event_psh.getCount() + event_psh.getOffset();
					if (hrs > 1440)
						hrs -= 1440;
					tv_mins.setText(TimeUtils.formatTimeRange(
							event_psh.getCount(), hrs, getActivity()));
					tv_desc.setText(getString(R.string.ess_pharmacy_hours));
				}
			} else {
				taskWrapper = null;
			}
		} catch (Exception e) {
			EssLog.warnException(logTag, e);
		}
		return taskWrapper;
	}

	/**
	 * Uses the day-off color when the day is dirty or has time off, and transparent otherwise.
	 */
	private void tintAvailability(Button btnLegend, ScheduleData2 schedule) 
	{
		
		try{
		if (schedule.isDirty() || schedule.getHeader() != null) 
		{
			btnLegend.setBackgroundColor(getResources().getColor(
					R.color.ess_avail_day_off));
		} 
		else 
		{
			btnLegend.setBackgroundColor(getResources().getColor(
					android.R.color.transparent));
		}
		}
		catch(Exception e)
		{
			EssLog.warnException(logTag, e);
		}
	}

	/**
	 * Uses the extra work color when the day has pending items, and transparent otherwise.
	 */
	private void tintExtraWork(Button btnLegend, ScheduleData2 schedule) {
		
		try{
		if ((schedule.getPendingItems() != null)
				&& (schedule.getPendingItems().size() > 0)) 
		{
			btnLegend.setBackgroundColor(getResources().getColor(
					R.color.ess_extra_work_color));
		} 
		else 
		{
			btnLegend.setBackgroundColor(getResources().getColor(
					android.R.color.transparent));
		}
		}
		catch(Exception e)
		{
			EssLog.warnException(logTag, e);
		}
	}

	/**
	 * Starts visible and transparent, then checks only the first non-empty list in the order
	 * alerts, pending items, warnings. The color applies when the run's shift sequence matches an
	 * entry, and with no match the button stays transparent but visible. Items or periods color it
	 * whatever the run, and with all lists empty the button is hidden.
	 */
	private void tintTask(Button btnLegend, ScheduleData2 schedueData,
			TextRun textRun) {
		
		try{
		btnLegend.setVisibility(View.VISIBLE);
		btnLegend.setBackgroundColor(getResources().getColor(
				android.R.color.transparent));

		if (schedueData.getAlerts().size() > 0) 
		{
			for (int i = 0; i < schedueData.getAlerts().size(); i++) 
			{
				if (textRun.getShiftSequence() == schedueData.getAlerts().get(i).getUnits()) 
				{
					btnLegend.setBackgroundColor(getResources().getColor(
							R.color.ess_advertised_color));
				}
			}
		} 
		else if (schedueData.getPendingItems().size() > 0) 
		{
			for (int i = 0; i < schedueData.getPendingItems().size(); i++) 
			{
				if (textRun.getShiftSequence() == schedueData.getPendingItems().get(i).getEndColumn()) 
				{
					btnLegend.setBackgroundColor(getResources().getColor(
							R.color.ess_extra_work_color));
				}
			}
		} 
		else if (schedueData.getWarnings().size() > 0) 
		{
			for (int i = 0; i < schedueData.getWarnings().size(); i++) 
			{
				if (textRun.getShiftSequence() == schedueData.getWarnings().get(i).getUnits()) 
				{
					btnLegend.setBackgroundColor(getResources().getColor(
							R.color.ess_swap_shift_color));
				}
			}
		} 
		else if (schedueData.getItems() != null
				&& schedueData.getItems().size() > 0) 
		{
			btnLegend.setBackgroundColor(getResources().getColor(
					R.color.ess_offered_color));
		} 
		else if (schedueData.getPeriods() != null
				&& schedueData.getPeriods().size() > 0) 
		{
			btnLegend.setBackgroundColor(getResources().getColor(
					R.color.ess_offered_color));
		} 
		else 
		{
			btnLegend.setBackgroundColor(getResources().getColor(
					android.R.color.transparent));
			btnLegend.setVisibility(View.INVISIBLE);
		}
		}
		catch(Exception e)
		{
			EssLog.warnException(logTag, e);
		}
	}

	/**
	 * The first link of the load chain fetches the month's status flags. When the fragment is
	 * still attached, onPostExecute then hands off to ScheduleFetchTask whatever the result.
	 */
	private class MonthSummaryTask extends
			AsyncTask<Void, Void, Integer> {

		@Override
		protected void onPreExecute() 
		{
			try{
			if (isAdded() && getActivity() != null) {
				// Any earlier progress dialog is closed before a new one is shown. firstDayOfMonth
				// is computed here on the UI thread so the background step reads a settled value.
				mApp.hideProgress();

				mApp.showProgressDialog(getActivity());
			
				firstDayOfMonth = calendar.getTime();
				firstDayOfMonth = TimeUtils.startOfMonth(firstDayOfMonth);
				}
			}
			catch(Exception e)
			{
				EssLog.warnException(logTag, e);
			}
		}

		@Override
		protected Integer doInBackground(Void... params) {
			try {
			
				if (isAdded() && getActivity() != null) {

				List<String> arguments = new ArrayList<>();
				// The month bounds, as yyyyMMdd strings, are stored for ScheduleFetchTask and
				// substituted, start first, into the summary URL template.
				startDateKey = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(TimeUtils.startOfMonth(firstDayOfMonth));
				endDateKey = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(TimeUtils.endOfMonth(firstDayOfMonth));

				arguments.add(startDateKey);
				arguments.add(endDateKey);

				String fullUrl = ResourceUtils.formatString(getActivity(),R.string.monthly_summary_url, arguments);
				String accept = getString(R.string.json);
				String response = RwsHttpClient.send(fullUrl, "",
						getString(R.string.GET), accept, hostActivity);
				// A null parse result is ignored by cacheMonthlySummary.
				StatusListResponse flist = (StatusListResponse) new FieldFactorySelector()
						.createField(response,
								18, "JSON", getContext());

				cacheMonthlySummary(flist);
			
				return 1;
				}
			} catch (Exception e) {
				EssLog.warnException(logTag, e);
			}
			return -1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if(isAdded() && getActivity() != null)
			{
				// The result is not checked, so a failed summary still moves on to the schedule
				// fetch.
				mApp.hideProgress();
				try{					
					new ScheduleFetchTask().execute();
				}
				catch(Exception e)
				{
					EssLog.warnException(logTag, e);
				}
			}
		}
	}

	/**
	 * The second link loads the month's context data for the home unit and person. It then
	 * rebuilds allMeetings and the adapter, and reloads the open day if one was picked.
	 */
	private class ScheduleFetchTask extends 
			AsyncTask<Void, Void, String> {

		private String startKey;
		private String endKey;

		@Override
		protected void onPreExecute() 
		{
			if(isAdded() && getActivity() != null)
			{
				mApp.showProgressDialog(getActivity());			
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			// Returns the reply, or null when the reply is NC or []. It returns NC when the
			// fragment is detached or when an exception occurs before the send completes.
			String schResponse = "NC";

			try 
			{
				if (isAdded() && getActivity() != null) 
				{
					startKey = 	new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(TimeUtils.startOfMonth(firstDayOfMonth));
					endKey = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(TimeUtils.endOfMonth(firstDayOfMonth));

					String personId = AppState.jsonCache
							.getJSONObject("associateBasicDetailsBO")
							.getString("personId");
					String sUnit = 	AppState.jsonCache.getJSONObject("associateBasicDetailsBO").getString("homeUnitId");

					ArrayList<String> arguments = new ArrayList<>();
					// The URL arguments go in the order unit, person, start, end.
					arguments.add(sUnit);
					arguments.add(personId);
					arguments.add(startKey);
					arguments.add(endKey);

					String fullUrl = ResourceUtils.formatString(getActivity(),R.string.fetch_schedule_context_data_url,arguments);
					String accept = getString(R.string.json);
					 schResponse = RwsHttpClient.send(fullUrl,
							"", getString(R.string.GET),
							accept, getActivity(),false);

					if(!"NC".equals(schResponse) && !"[]".equals(schResponse))
					return schResponse;
					return null;
				}
			} catch (Exception e) {
				EssLog.warnException(logTag, e);
			}
			return schResponse;
		}

		@Override
		protected void onPostExecute(String schResponse) 
		{
			if (isAdded() && getActivity() != null) 
			{
				mApp.hideProgress();

				try {

					// A blank result keeps scheduleData from the previous load, so the rebuild
					// below uses that data.
					if(!ViewUtils.isBlank(schResponse))
					{
					scheduleData = (ScheduleData) new FieldFactorySelector().createField(schResponse, 39, "JSON",getContext());
					}

					// allMeetings is rebuilt from scratch. Store hours are added only when
					// showStoreHours is set, and blackout days tagged B and special days tagged A
					// only when showSpecialEvents is set; these tags match cases handled by
					// inflateEventRow.
					allMeetings = new HashMap<String, ArrayList<PagedQuery>>();

					if (showStoreHours
							&& (scheduleData != null)
							&& (scheduleData.getStoreHours() != null)
							&& (scheduleData.getStoreHours().getSlots() != null)) 
					{
						allMeetings = ScheduleBuilder.addSlotEntries(scheduleData.getStoreHours(),allMeetings, startDateKey, endDateKey);
					}

					if (showSpecialEvents) 
					{
						if ((scheduleData != null)
								&& (scheduleData.getBlackoutDays() != null)
								&& (scheduleData.getBlackoutDays().getDays() != null)) 
						{
							allMeetings = ScheduleBuilder.addPeriodEntries(scheduleData.getBlackoutDays(),"B", allMeetings, startDateKey, endDateKey,scheduleData.getEventTypes());
						}

						if ((scheduleData != null)
								&& (scheduleData.getSpecialDays() != null)
								&& (scheduleData.getSpecialDays().getDays() != null)) 
						{
							allMeetings = ScheduleBuilder.addPeriodEntries(scheduleData.getSpecialDays(),
									"A", allMeetings, startDateKey, endDateKey,
									scheduleData.getEventTypes());
						}
					}

					// A new adapter with an empty selectedDate clears the highlighted cell, and
					// summaryMap and allMeetings give it per-day statuses and events.
					adapter = new CalendarAdapter(hostActivity, calendar);
					adapter.selectedDate = "";

					adapter.setDayStatuses(summaryMap);
					adapter.setShiftsByDate(allMeetings);
					gridView.setAdapter(adapter);
					mApp.hideProgress();
					// Month navigation clears pickedDate, so this refetch only happens for a day
					// still open, for example after onResume.
					if (pickedDate != null) {

					fetchWeekSchedule();
					
					}

				} catch (Exception e) {
					EssLog.warnException(logTag, e);
				}

				EssLog.debug(logTag, getString(R.string.ess_data_displayed));

			}
		}
	}

	/**
	 * Loads the week around pickedDate in two requests, first the day summary and then the shift
	 * entries. A result of 1 lets onPostExecute call renderWeekSchedule; anything else shows the
	 * fetch-error message.
	 */
	private class WeekFetchTask extends AsyncTask<Void,Void,Integer> {
		private LabeledResponse label;

		@Override
		protected void onPreExecute() 
		{
			if(isAdded() && getActivity() != null)
			{
				mApp.showProgressDialog(getActivity());			
			}
		}

		@Override
		protected Integer doInBackground(Void... params) {
			try {
				if (isAdded() && getActivity() != null) {
					
					// firstDayOfWeek is set here on the background thread and read later by
					// renderWeekSchedule and the request intents.
					firstDayOfWeek = TimeUtils.startOfWeek(pickedDate);
					Date endWeekDate = TimeUtils.endOfWeek(pickedDate);
					String startFormatWeek = new SimpleDateFormat(
							"yyyyMMdd", Locale.US).format(firstDayOfWeek);
					String endFormatWeek = new SimpleDateFormat(
							"yyyyMMdd", Locale.US).format(endWeekDate);

					// personId stays null if the cached details lack it, and it is still passed to
					// the schedule URL.
					String personId = null;
					try {
						personId = AppState.jsonCache
								.getJSONObject("associateBasicDetailsBO")
								.getString("personId");
					} catch (JSONException e) {
						EssLog.infoException(logTag, e);
					}

					ArrayList<String> arguments = new ArrayList<String>();
					arguments.add(startFormatWeek);
					arguments.add(endFormatWeek);
					String fullUrl = ResourceUtils.formatString(getActivity(),
							R.string.weekly_advanced_summary_url, arguments);
					String accept = getString(R.string.json);

					String weekResponse = RwsHttpClient.send(fullUrl,
							"", getString(R.string.GET), accept, getActivity());

					// A reply containing statusCode is first read as a status. A null status or a
					// code of -1 ends the task as a failure, and any other code continues to the
					// schedule parse.
					if (weekResponse.contains("statusCode")) {

						label = (LabeledResponse) new FieldFactorySelector().createField(weekResponse, 17, "JSON", getContext());

						if (label == null) {
							return -1;
						}

						if ("-1".equals(label.getStatusCode())) {
							return -1;
						}
					}

					scheduleResponse = (ScheduleListResponse) new FieldFactorySelector().createField(weekResponse, 15, "JSON", getContext());
					
					List<String> scheduleArgument = new ArrayList<String>();
					scheduleArgument.add(personId);
					scheduleArgument.add(startFormatWeek);
					scheduleArgument.add(endFormatWeek);
					String scheduleUrl = ResourceUtils.formatString(getActivity()
							.getApplicationContext(),
							R.string.weekly_schedule_url, scheduleArgument);
					// This local string shadows the scheduleData field, which stays unchanged
					// here.
					String scheduleData = RwsHttpClient.send(scheduleUrl, "", "GET",
							"json", getActivity());
					
					weeklySchedule = (MediaList) new FieldFactorySelector().createField(scheduleData, 16, "JSON", getContext());
					
					return 1;
				}
			} catch (Exception e) {
				EssLog.warnException(logTag, e);
			}
			return -1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (isAdded() && getActivity() != null) {
				mApp.hideProgress();

				// Both paths run on the UI thread, and the error text uses the firstDayOfWeek set
				// in the background step.
				if (result == 1) {
					renderWeekSchedule();
				} else {
					try {
						scrollView.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
						String no = getString(R.string.ess_fetch_schedule_error_week_date_msg)
								+ " "
								+ new SimpleDateFormat(
										AppState.dateFormatMonthDayYear,
										Locale.getDefault())
										.format(firstDayOfWeek);
						emptyView.setText(no);
					} catch (Exception e) {
						EssLog.warnException(logTag, e);
					}

				}
				EssLog.debug(logTag, getString(R.string.ess_data_displayed));
			}
		}
	}
}
