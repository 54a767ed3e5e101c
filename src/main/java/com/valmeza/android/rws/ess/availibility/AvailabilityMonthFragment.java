/*
 * Shows a month grid of availability entries and lets the user change month by buttons, swipes or
 * a month picker, open a day's details, add availability and view a legend. Three fields must move
 * together: calendar, which the adapter lays out as the grid; selectedDate, the first day of the
 * shown month, used for the title and the add screen; and monthOffset, the number of months from
 * the current one, which alone sets the range LoadMonthTask fetches. Each navigation path updates
 * them, sets the title and starts a LoadMonthTask, and onResume starts one too. The task fetches
 * the month in the background, then builds a new adapter from the returned items or shows the
 * empty view.
 */
package com.valmeza.android.rws.ess.availibility;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valmeza.android.common.NavigationListener;
import com.valmeza.android.common.SwipeListener;
import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.core.BaseFragment3;
import com.valmeza.android.rws.ess.core.ESSApplication;
import com.valmeza.android.rws.ess.helpers.ConfigParser;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.helpers.TimeUtils;
import com.valmeza.android.rws.ess.model.DisplayOptions;
import com.valmeza.android.rws.ess.model.ScheduleListResponse2;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.util.DatePickerPopup;
import com.valmeza.android.rws.ess.util.FieldFactorySelector;
import com.valmeza.android.rws.ess.util.ResourceUtils;
import com.valmeza.android.rws.ess.util.RwsHttpClient;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class AvailabilityMonthFragment extends BaseFragment3 {

	private static final String LOG_TAG = "$" + AvailabilityMonthFragment.class.getSimpleName() + "$";

	private GridView gridView;
	private Button prevButton;
	private Button nextButton;
	private TextView titleView;
	/**
	 * Month the grid lays out; the adapter is built from it, so it must be moved before
	 * refreshAdapter runs or a new adapter is made.
	 */
	private GregorianCalendar calendar;

	private AvailabilityCalendarAdapter adapter;
	private View headerRow;
	private TextView emptyView;
	private ESSApplication app;

	/**
	 * First day of the shown month, used for the title and the date sent to the add screen; it
	 * starts at the first of the current month.
	 */
	private Date selectedDate;
	/**
	 * Months between the shown month and the current month: 0 is now, -1 is last month;
	 * fetchMonthData adds it to today's date to choose the range.
	 */
	private int monthOffset = 0;

	@SuppressWarnings("rawtypes")
	private class LoadMonthTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object[] args) {
			return fetchMonthData((Void[]) args);
		}

		@Override
		protected void onPostExecute(Object responseObj) {
			showMonthData((ScheduleListResponse2) responseObj);
		}

		@Override
		protected void onPreExecute() {
			// The month buttons are locked while a load runs and unlocked in showMonthData, so the
			// buttons cannot start overlapping loads; swipes are not locked.
			if (isAdded() && getActivity() != null) {
				app.hideProgress();
				app.showProgressDialog(getActivity());
				if (nextButton != null) {
					nextButton.setClickable(false);
					nextButton.setEnabled(false);
				}
				if (prevButton != null) {
					prevButton.setClickable(false);
					prevButton.setEnabled(false);
				}
			}
		}

		protected ScheduleListResponse2 fetchMonthData(Void... args) {
			ScheduleListResponse2 scheduleListResponse2 = null;
			try {
				if (isAdded() && getActivity() != null) {
					// The range comes from today plus monthOffset, not from the calendar field or
					// selectedDate, which these locals shadow; with today in March and monthOffset
					// -2, the request covers the first through the last day of January.
					Date date = new Date();
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(date);
					calendar.add(Calendar.MONTH, monthOffset);
					Date selectedDate = calendar.getTime();

					// Both ends are formatted as yyyyMMdd and passed to ResourceUtils.formatString
					// in the order start, then end.
					String starofmonth = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(TimeUtils.startOfMonth(selectedDate));
					String endofmonth = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(TimeUtils.endOfMonth(selectedDate));

					String responseType = getString(R.string.json);
					String requestType = getString(R.string.GET);
					List<String> params = new ArrayList<String>();
					params.add(starofmonth);
					params.add(endofmonth);
					String responsestr = RwsHttpClient.send(ResourceUtils.formatString(getActivity().getApplicationContext(),
							R.string.monthly_availability_url, params), "", requestType, responseType, getActivity());

					// The response text is turned into a ScheduleListResponse2 by
					// FieldFactorySelector; any exception here is logged and leaves the result
					// null.
					scheduleListResponse2 = (ScheduleListResponse2) new FieldFactorySelector().createField(responsestr,
							10, "JSON", getContext());
				}

			} catch (Exception e) {
				EssLog.infoException(LOG_TAG, e);
			}
			return scheduleListResponse2;
		}

		protected void showMonthData(ScheduleListResponse2 scheduleListResponse2) {
			if (isAdded() && getActivity() != null) {
				try {
					// A null response and an empty item list both end in the empty view, with the
					// header and grid hidden.
					if (scheduleListResponse2 != null) {
						ArrayList<DisplayOptions> displayOptionsList = scheduleListResponse2.getScheduleItems();

						if (!ViewUtils.isEmptyList(displayOptionsList)) {
							emptyView.setVisibility(View.GONE);
							headerRow.setVisibility(View.VISIBLE);
							gridView.setVisibility(View.VISIBLE);
							// A fresh adapter is built from the items and the calendar field,
							// replacing the one made by onCreateView or refreshed by
							// refreshAdapter.
							ViewUtils.removeAllViews(gridView);
							adapter = new AvailabilityCalendarAdapter(getActivity(), calendar, displayOptionsList);
							gridView.setAdapter(adapter);
							app.hideProgress();
							EssLog.debug(LOG_TAG, getString(R.string.ess_data_displayed));

						} else {
							app.hideProgress();
							headerRow.setVisibility(View.GONE);
							gridView.setVisibility(View.GONE);
							emptyView.setVisibility(View.VISIBLE);
						}
					} else {
						app.hideProgress();
						headerRow.setVisibility(View.GONE);
						gridView.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					EssLog.infoException(LOG_TAG, e);
				}
				// Reached after success, empty results and caught exceptions, so the month buttons
				// come back in each case while the fragment is attached.
				if (nextButton != null) {
					nextButton.setClickable(true);
					nextButton.setEnabled(true);
				}
				if (prevButton != null) {
					prevButton.setClickable(true);
					prevButton.setEnabled(true);
				}
				app.hideProgress();
			}
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = inflater.inflate(R.layout.ess_avail_month, container, false);
		// All setup runs inside one try and the isAdded check; on an exception the inflated view
		// is still returned with whatever listeners were set before it.
		try {
			if (isAdded() && getActivity() != null) {
				gridView = (GridView) rootView.findViewById(R.id.gridview);
				ImageButton navlines = (ImageButton) rootView.findViewById(R.id.ib_nav_lines);
				ImageButton addAvail = (ImageButton) rootView.findViewById(R.id.BTN_add_avail);
				nextButton = (Button) rootView.findViewById(R.id.IB_month_right);
				prevButton = (Button) rootView.findViewById(R.id.IB_month_left);
				titleView = (TextView) rootView.findViewById(android.support.v4.R.id.title);
				emptyView = (TextView) rootView.findViewById(R.id.empty);
				ImageButton legendButton = (ImageButton) rootView.findViewById(R.id.BTN_legend);
				app = (ESSApplication) getActivity().getApplicationContext();

				// Starts at today, so the grid and the first fetched range both begin on the
				// current month.
				calendar = (GregorianCalendar) GregorianCalendar.getInstance();
				final String[] days = TimeUtils.weekdayNames(getActivity());
				headerRow = rootView.findViewById(R.id.header2);

				// Blank cell above the week column
				TextView tvblank = new TextView(activity);
				// Every header cell has zero width and weight 1, so the blank week-column cell and
				// the weekday names share the row equally.
				LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
				llParams.weight = 1;
				tvblank.setLayoutParams(llParams);
				tvblank.setPadding(0, 4, 0, 4);
				((ViewGroup) headerRow).addView(tvblank);

				for (int i = 0; days != null && i < days.length; i++) {
					String day = days[i];
					TextView tv = new TextView(activity);
					tv.setText(day);

					LinearLayout.LayoutParams llparams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
					llparams.weight = 1;
					tv.setLayoutParams(llparams);
					tv.setTextColor(Color.GRAY);
					tv.setGravity(Gravity.CENTER);
					tv.setSingleLine(true);
					tv.setPadding(0, 4, 0, 4);
					((ViewGroup) headerRow).addView(tv);
				}
				selectedDate = TimeUtils.startOfMonth(new Date());
				titleView.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(selectedDate));

				titleView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new DatePickerPopup(getContext(), titleView, 3, new DatePickerPopup.OnDateSelectedListener() {

							@Override
							public void onDateSelected(String date) {
								try {
									// The picker's text is parsed as full month name and year; on
									// a parse error selectedDate and monthOffset keep their old
									// values but the steps below still run.
									SimpleDateFormat sdf = new SimpleDateFormat("MMMM yyyy");
									selectedDate = sdf.parse(date);

									Calendar cal1 = Calendar.getInstance();
									Calendar cal2 = Calendar.getInstance();

									cal1.setTime(selectedDate);

									// Month difference from now, with zero-based MONTH: with now
									// in November (10) and February of the next year picked (1),
									// the result is (-10 + 1) + 12 * 1 = 3.
									monthOffset = (-cal2.get(Calendar.MONTH) + cal1.get(Calendar.MONTH)) + 12
											* (-cal2.get(Calendar.YEAR) + cal1.get(Calendar.YEAR));
								} catch (ParseException e) {
									EssLog.infoException(LOG_TAG, e);
								}
								// The calendar is moved and the current adapter rebuilt at once so
								// the grid matches the title before the task swaps in an adapter
								// with loaded data.
								calendar.setTime(selectedDate);
								refreshAdapter();
								titleView.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(selectedDate));
								new LoadMonthTask().execute(new Void[0]);
								gridView.setAdapter(adapter);
							}
						});
					}
				});

				adapter = new AvailabilityCalendarAdapter(activity, calendar);

				rootView.setOnTouchListener(new SwipeListener(activity) {
					String[] swipeOrder;
					boolean swipeWeekEnabled;

					public boolean onTouch(View v, MotionEvent event) {
						// Both settings are read again on every touch, so the swipe callbacks see
						// the current resource values.
						swipeWeekEnabled = getResources().getBoolean(R.bool.ESS_ENABLE_SWIPE_WEEK_NAV);
						swipeOrder = getResources().getString(R.string.ESS_SWIPE_PREFERENCE).split(",");
						return super.onTouch(v, event);
					}

					@Override
					public void onSwipeRight() {
						// Codes are tried in ESS_SWIPE_PREFERENCE order by first character; 'T'
						// does nothing here, and the first 'W' with week swiping enabled moves one
						// month back and ends the loop.
						for (String s : swipeOrder) {
							char code = s.charAt(0);
							boolean done = false;
							switch (code) {
							case 'T':
								break;
							case 'W':
								if (swipeWeekEnabled) {
									done = true;
									goToPreviousMonth();

								}
								break;

							}
							if (done)
								break;
						}
					}

					@Override
					public void onSwipeLeft() {
						// Same rule as onSwipeRight, but a matching 'W' moves one month forward.
						for (String s : swipeOrder) {
							char code = s.charAt(0);
							boolean done = false;
							switch (code) {
							case 'T':
								break;
							case 'W':
								if (swipeWeekEnabled) {
									done = true;
									goToNextMonth();

								}
								break;

							}
							if (done)
								break;
						}

					}

					@Override
					public void onSwipeUp() {
					}

					@Override
					public void onSwipeDown() {
					}

				});
				// Same handling as on the root view, attached to the grid so swipes that begin on
				// the grid cells also change month.
				gridView.setOnTouchListener(new SwipeListener(activity) {
					String[] swipeOrder;
					boolean swipeWeekEnabled;

					public boolean onTouch(View v, MotionEvent event) {
						swipeWeekEnabled = getResources().getBoolean(R.bool.ESS_ENABLE_SWIPE_WEEK_NAV);
						swipeOrder = getResources().getString(R.string.ESS_SWIPE_PREFERENCE).split(",");
						return super.onTouch(v, event);
					}

					@Override
					public void onSwipeRight() {
						for (String s : swipeOrder) {
							char code = s.charAt(0);
							boolean done = false;
							switch (code) {
							case 'T':
								break;
							case 'W':
								if (swipeWeekEnabled) {
									done = true;
									goToPreviousMonth();

								}
								break;

							}
							if (done)
								break;
						}
					}

					@Override
					public void onSwipeLeft() {
						for (String s : swipeOrder) {
							char code = s.charAt(0);
							boolean done = false;
							switch (code) {
							case 'T':
								break;
							case 'W':
								if (swipeWeekEnabled) {
									done = true;
									goToNextMonth();

								}
								break;

							}
							if (done)
								break;
						}

					}

					@Override
					public void onSwipeUp() {
					}

					@Override
					public void onSwipeDown() {
					}

				});
				legendButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showLegendDialog();
					}

				});

				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
						try {
							// Every row has 8 cells; the first one of each row is not a date
							int row = 0;
							if(position==0)
								row=0;
							else	
								row = position / 8;
									
							if (position%8 != 0) {
								row++;
							}
							List<String> daysList = AvailabilityCalendarAdapter.getDates();
							String date = daysList.get(position-row);
							EssLog.debug(LOG_TAG, "Details for :" + date);
							// Blank entries in the date list open nothing.
							if (!ViewUtils.isBlank(date)) {
								Intent intent;
								intent = new Intent(activity, ESSWeekAvailDetialsActivity.class);
								intent.putExtra("dateskey", date);
								startActivity(intent);
							}
						} catch (Exception e) {
							EssLog.infoException(LOG_TAG, e);
						}
					}
				});

				navlines.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						NavigationListener listener = (NavigationListener) getActivity();
						if (listener != null) {
							listener.toggleDrawer(view);
						}
					}
				});

				// The add button shows only when the ESSAVAIL ADD flag is set; it sends
				// selectedDate as yyyyMMdd, and coming back triggers onResume, which reloads the
				// month.
				if (ConfigParser.hasYesFlag("ESSAVAIL", "ADD")) {
					addAvail.setVisibility(View.VISIBLE);
					addAvail.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Intent intent;
							intent = new Intent(activity, ESSAddAvailActivity.class);
							intent.putExtra("dateskey", new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(selectedDate));
							startActivityForResult(intent, 0);
							activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
						}
					});
				}else
					addAvail.setVisibility(View.GONE);

				prevButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						goToPreviousMonth();
					}
				});

				nextButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						goToNextMonth();
					}
				});

			}
		} catch (Exception e) {
			EssLog.infoException(LOG_TAG, e);
		}
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, including the first display and the return from the detail and
		// add screens.
		new LoadMonthTask().execute(new Void[0]);
	}

	private void showLegendDialog() {
		try {
			FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
			// Any earlier fragment tagged dialog is removed in the same transaction, so only one
			// legend is shown.
			Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("dialog");
			if (prev != null) {
				ft.remove(prev);
			}

			new AvailabilityLegendDialog().show(ft, "dialog");
		} catch (Exception e) {
			EssLog.infoException(LOG_TAG, e);
		}
	}

	private void advanceMonth() {
		try {
			// On the last month the year goes up and the date becomes the first day of the first
			// month; otherwise only MONTH changes and the day of month stays as it was.
			if (calendar.get(Calendar.MONTH) == calendar.getActualMaximum(Calendar.MONTH)) {
				calendar.set(calendar.get(Calendar.YEAR) + 1, calendar.getActualMinimum(Calendar.MONTH), 1);
			} else {
				calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + 1);
			}
			// The current adapter is set again so the grid resets; it is not rebuilt here.
			gridView.setAdapter(adapter);
		} catch (Exception e) {
			EssLog.infoException(LOG_TAG, e);
		}
	}

	private void retreatMonth() {
		try {
			// Mirror of advanceMonth: the first month rolls back to the first day of the last
			// month of the previous year.
			if (calendar.get(Calendar.MONTH) == calendar.getActualMinimum(Calendar.MONTH)) {
				calendar.set(calendar.get(GregorianCalendar.YEAR) - 1, calendar.getActualMaximum(GregorianCalendar.MONTH), 1);
			} else {
				calendar.set(GregorianCalendar.MONTH, calendar.get(GregorianCalendar.MONTH) - 1);
			}
			gridView.setAdapter(adapter);
		} catch (Exception e) {
			EssLog.infoException(LOG_TAG, e);
		}
	}

	private void goToPreviousMonth() {
		try {
			// The grid calendar, monthOffset and selectedDate each step back one month so the
			// fetched range, grid and title agree; skipping one would show a title for one month
			// and data for another.
			retreatMonth();
			monthOffset--;

			Calendar cal = Calendar.getInstance();
			cal.setTime(selectedDate);
			// selectedDate is always the first of a month, from startOfMonth or a month-and-year
			// parse, so stepping it keeps it on the first.
			cal.add(Calendar.MONTH, -1);
			selectedDate = cal.getTime();

			titleView.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(selectedDate));
			new LoadMonthTask().execute(new Void[0]);
			gridView.setAdapter(adapter);
		} catch (Exception e) {
			EssLog.infoException(LOG_TAG, e);
		}
	}

	private void goToNextMonth() {
		try {
			advanceMonth();
			// Same order as goToPreviousMonth, one month forward.
			monthOffset++;

			Calendar cal = Calendar.getInstance();
			cal.setTime(selectedDate);
			cal.add(Calendar.MONTH, 1);
			selectedDate = cal.getTime();

			titleView.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(selectedDate));
			new LoadMonthTask().execute(new Void[0]);
			gridView.setAdapter(adapter);
		} catch (Exception e) {
			EssLog.infoException(LOG_TAG, e);
		}
	}

	private void refreshAdapter() {
		// Asks the current adapter to rebuild its cells and tells the grid its data changed; the
		// calendar field must already hold the new month.
		adapter.buildCalendar();
		adapter.notifyDataSetChanged();
	}
}
