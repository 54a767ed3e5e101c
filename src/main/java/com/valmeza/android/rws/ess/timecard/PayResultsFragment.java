/*
 * Lists pay results for the seven days starting at startDate, each day under a header, and fills a
 * footer with totals of hours, days and units. onCreateView binds the views, clears listItems and
 * calls loadPayResults, which writes the totals into the footer text views and fills listItems.
 * The filled list is then given to PayResultAdapter. PayResultTouchListener turns single taps into
 * clicks, and a click on a non-header row opens ESSPayResultDetails with that result. listItems is
 * shared by the builder, the adapter and the click handler, so positions agree.
 */
package com.valmeza.android.rws.ess.timecard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.core.SessionValue;
import com.valmeza.android.rws.ess.helpers.DividerItemDecoration;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.timecard.adapter.PayResultAdapter;
import com.valmeza.android.rws.ess.timecard.model.TimecardSummary;
import com.valmeza.android.rws.ess.util.AppState;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;

public class PayResultsFragment extends SessionValue {

	/**
	 * Set only by newInstance and kept out of the arguments bundle; null here is tolerated by
	 * loadPayResults.
	 */
	public ArrayList<TimecardSummary> payResults = new ArrayList<TimecardSummary>();
	private static final String TAG = "$" + PayResultsFragment.class.getSimpleName() + "$";
	/**
	 * Each entry is a map with "isHeader" and "isPayResult" flags: a header holds "schDayText" and
	 * "defaultDate", and a row holds "payResultData".
	 */
	List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
	/**
	 * Read as yyyyMMdd from its first eight characters.
	 */
	String startDate;

	public static PayResultsFragment newInstance(String value, String startDate,
			ArrayList<TimecardSummary> payResults) {
		PayResultsFragment fragment = new PayResultsFragment();
		fragment.setValue(value);
		fragment.startDate = startDate;
		fragment.payResults = payResults;

		return fragment;
	}

	TextView totalDaysText, totalUnitsText, totalHoursText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater
				.inflate(R.layout.ess_fragment_pay_result, container, false);
		try {
			// When the fragment is not attached, the inflated layout comes back with no adapter
			// and no totals.
			if (!PayResultsFragment.this.isAdded() || getActivity() == null) {
				return rootView;
			}
			RecyclerView recyclerView = (RecyclerView) rootView
					.findViewById(R.id.payResults_recycler_view);
			TextView emptyMessage = (TextView) rootView
					.findViewById(R.id.emptyMessage);
			LinearLayout footer = (LinearLayout) rootView
					.findViewById(R.id.footer);
			recyclerView.setLayoutManager(new LinearLayoutManager(
					getActivity()));
			recyclerView.setItemAnimator(new DefaultItemAnimator());
			totalDaysText = (TextView) rootView
					.findViewById(R.id.totalDaysText);
			totalUnitsText = (TextView) rootView
					.findViewById(R.id.totalUnitsText);
			totalHoursText = (TextView) rootView
					.findViewById(R.id.totalHoursText);
			// loadPayResults only appends, so clearing keeps rows from doubling when the view is
			// created again.
			listItems.clear();
			// Must follow the lookup of the three total text views, because loadPayResults writes
			// into them.
			loadPayResults();
			recyclerView.addItemDecoration(new DividerItemDecoration(
					getActivity(), 1));
			recyclerView.setAdapter(new PayResultAdapter(getActivity(),
					listItems));
			recyclerView
					.addOnItemTouchListener(new PayResultTouchListener(
							getContext(), recyclerView,
							new PayResultClickListener() {

								public void onClick(View view, int position) {
									try {
										Map<String, Object> item = listItems
												.get(position);
										boolean isHeader = (Boolean) listItems
												.get(position).get("isHeader");
										// Header rows carry no "payResultData", so a tap on a day
										// header does nothing.
										if (!isHeader) {
											TimecardSummary data = (TimecardSummary) item
													.get("payResultData");
											Intent detailsActivity = new Intent(
													getActivity(),
													ESSPayResultDetails.class);
											detailsActivity.putExtra(
													"payResultsData", data);
											getActivity().startActivity(
													detailsActivity);
											getActivity()
													.overridePendingTransition(
															android.R.anim.slide_in_left,
															android.R.anim.slide_out_right);
										}
									} catch (Exception e) {
										EssLog.infoException(TAG, e);
									}
								}

								public void onLongClick(View view, int position) {
								}

							}));

			// With no rows, the footer is hidden along with the list, and the empty message is
			// shown.
			if (listItems.size() == 0) {
				recyclerView.setVisibility(View.GONE);
				emptyMessage.setVisibility(View.VISIBLE);
				footer.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			EssLog.infoException(TAG, e);
		}
		return rootView;
	}

	/**
	 * This is used to load the pay results for Quick Check
	 *
	 */
	public void loadPayResults() {
		try {
			Calendar calendar = Calendar.getInstance();
			double totalUnits = 0, totalDays = 0, totalHours = 0;
			if (payResults != null && payResults.size() > 0) {
				for (int i = 0; i < payResults.size(); ++i) {

					payResults.get(i).getAmount();

					// A non-blank unit type decides directly: "H" goes to hours, "D" to days, and
					// any other value to units. A blank unit type falls back to the pay code
					// table.
					if (!ViewUtils.isBlank(payResults.get(i).getUnitType())) {
						if (payResults.get(i).getUnitType().equals("H")) {
							totalHours = totalHours
									+ payResults.get(i).getAmount();
						} else if (payResults.get(i).getUnitType().equals("D")) {
							totalDays = totalDays
									+ payResults.get(i).getAmount();
						} else {
							totalUnits = totalUnits
									+ payResults.get(i).getAmount();
						}

					} else {
						try {
							if (!ViewUtils.isBlank(payResults.get(i).getPayCode())) {
								// Looks through the cached "payCodes" array, and the first entry
								// whose payCode matches decides the total by its unitUsage,
								// compared case-insensitively. A result with no matching pay code
								// adds to no total.
								if (AppState.jsonCache.getJSONArray(
										"payCodes").length() != 0) {
									for (int j = 0; j < AppState.jsonCache
											.getJSONArray("payCodes")
											.length(); j++) {

										if (payResults.get(i).getPayCode()
												.equals(AppState.jsonCache
														.getJSONArray(
																"payCodes")
														.getJSONObject(j)
														.getString(
																"payCode"))) {
											if (AppState.jsonCache
													.getJSONArray("payCodes")
													.getJSONObject(j)
													.getString("unitUsage")
													.equalsIgnoreCase("H")) {
												totalHours = totalHours
														+ payResults
																.get(i)
																.getAmount();
												break;
											} else if (AppState.jsonCache
													.getJSONArray("payCodes")
													.getJSONObject(j)
													.getString("unitUsage")
													.equalsIgnoreCase("D")) {
												totalDays = totalDays
														+ payResults.get(i)
																.getAmount();
												break;
											} else {
												totalUnits = totalUnits
														+ payResults
																.get(i)
																.getAmount();
												break;
											}
										}
									}
								}
							}

						} catch (JSONException e) {
							// A missing array or field only skips this result's total; the loop
							// goes on with the next result.
							EssLog.warnException(TAG, e);
						}

					}

				}
			}
			// A total is shown with two decimals and a leading zero when below 10; 7.5 becomes
			// "07.50". A total of zero shows " - ".
			if (totalUnits != 0) {
				String totalFigure = String.format("%.2f", totalUnits);
				if (totalUnits < 10) {
					totalFigure = "0" + totalFigure;
				}

				// For units only, the decimal point becomes a colon, so "07.50" is shown as
				// "07:50".
				totalFigure = totalFigure.replace('.', ':');
				totalUnitsText.setText(totalFigure);
			} else {
				totalUnitsText.setText(" - ");
			}
			if (totalDays != 0) {
				String totalFigure = String.format("%.2f", totalDays);
				if (totalDays < 10) {
					totalFigure = "0" + totalFigure;

				}
				totalDaysText.setText(totalFigure);
			} else {
				totalDaysText.setText(" - ");
			}
			if (totalHours != 0) {
				String hours = String.format("%.2f", totalHours);
				if (totalHours < 10) {
					hours = "0" + hours;

				}
				totalHoursText.setText(hours);
			} else {
				totalHoursText.setText(" - ");
			}

			// Without a start date no rows are built, so the empty message shows while the totals
			// stay filled.
			if (startDate != null) {

				// A start date shorter than eight characters or holding non-digits throws here;
				// the outer catch logs it after the totals are already written.
				int year = Integer.parseInt(startDate.substring(0, 4));
				int month = Integer.parseInt(startDate.substring(4, 6));
				int day = Integer.parseInt(startDate.substring(6, 8));

				for (int i = 0; i < 7; i++) {

					// Resetting to the start date before adding i makes day i exactly start plus i
					// days. Calendar carries over month ends, so day 30 plus 3 in a 31-day month
					// gives day 2 of the next month.
					calendar.set(year, (month - 1), day);

					calendar.add(Calendar.DAY_OF_MONTH, i);
					Date nextDateObject = calendar.getTime();
					if (payResults != null && payResults.size() > 0) {

						boolean isDateForDo = false;
						int payResultsSize = payResults.size();
						// Every day scans all results, so rows within a day keep the order of
						// payResults.
						for (int j = 0; j < payResultsSize; j++) {

							TimecardSummary payResultEntry = payResults.get(j);
							payResultEntry.getAmount();
							String daysDateString = String
									.valueOf(payResultEntry.getDate());

							SimpleDateFormat simpleDateFormatDaily = new SimpleDateFormat(
									"yyyyMMdd", Locale.getDefault());

							String dateFormatDaily = simpleDateFormatDaily
									.format(nextDateObject);

							// The day is formatted as yyyyMMdd and compared as text with the
							// result's date, so a result matches only if its date prints as those
							// eight digits.
							if (dateFormatDaily.equals(daysDateString)) {
								// The header is added only on the first match, so a day gets
								// exactly one header and days without results get none.
								if (!isDateForDo) {
									isDateForDo = true;
									Map<String, Object> mapDateLabel = new HashMap<String, Object>(
											3);
									mapDateLabel.put("isHeader", true);
									mapDateLabel.put("isPayResult", false);

									SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
											AppState.dateFormatWeekdayMonthDay,
											Locale.getDefault());
									String payday = simpleDateFormat
											.format(nextDateObject);
									mapDateLabel.put("schDayText", payday);

									SimpleDateFormat defaultDateFormat = new SimpleDateFormat(
											"yyyyMMdd", Locale.getDefault());
									String defaultDateString = defaultDateFormat
											.format(nextDateObject);

									mapDateLabel.put("defaultDate",
											defaultDateString);

									listItems.add(mapDateLabel);
								}

								Map<String, Object> mapPayResults = new HashMap<String, Object>(
										3);
								mapPayResults.put("isHeader", false);
								mapPayResults.put("isPayResult", true);

								mapPayResults.put("payResultData",
										payResultEntry);

								listItems.add(mapPayResults);
							}
						}
					}
				}

			}

		} catch (Exception e) {
			// An exception is logged and the rows and totals produced so far remain.
			EssLog.infoException(TAG, e);

		}
	}

	/**
	 * Uses a GestureDetector to detect single taps and reports the tapped row's position to the
	 * PayResultClickListener it was given, working the same way as the audit list's touch
	 * listener.
	 */
	public static class PayResultTouchListener implements RecyclerView.OnItemTouchListener {

		private PayResultClickListener tListener;
		private GestureDetector gestureDetector;

		public PayResultTouchListener(Context context,
				final RecyclerView recycleView,
				final PayResultClickListener listenerArg) {
			tListener = listenerArg;
			gestureDetector = new GestureDetector(context,
					new GestureDetector.SimpleOnGestureListener() {
						@Override
						public boolean onSingleTapUp(MotionEvent e) {
							// Returning true here is what makes gestureDetector.onTouchEvent
							// report a completed tap to onInterceptTouchEvent.
							return true;
						}

						@Override
						public void onLongPress(MotionEvent e) {
							View child = recycleView
									.findChildViewUnder(e.getX(), e.getY());
							if (child != null && listenerArg != null) {
								listenerArg.onLongClick(child,
										recycleView.getChildPosition(child));
							}
						}
					});
		}

		@Override
		public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

			View child = rv.findChildViewUnder(e.getX(), e.getY());
			if (child != null && tListener != null
					&& gestureDetector.onTouchEvent(e)) {
				tListener.onClick(child, rv.getChildPosition(child));
			}
			// Always false, so the RecyclerView still gets every event and keeps scrolling.
			return false;
		}

		@Override
		public void onRequestDisallowInterceptTouchEvent(boolean b) {

		}

		@Override
		public void onTouchEvent(RecyclerView rv, MotionEvent e) {
		}

	}
	
	public interface PayResultClickListener {
		public void onClick(View view, int position);

		public void onLongClick(View view, int position);
	}

}
