/*
 * Shows the timecard audit entries that belong to one unit id as a list, grouped under date
 * headers. newInstance puts the unit id, audit days and name map into the arguments bundle, and
 * onCreateView reads them back. onCreateView then calls buildAuditItems, which fills auditItems
 * with header and row maps, and gives that list to AuditAdapter. AuditTouchListener turns single
 * taps into onClick calls, and a tap on a non-header row opens ESSAuditsDetails. auditItems is
 * shared by the builder, the adapter and the click handler, so a list position means the same row
 * to all three.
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
import android.widget.TextView;

import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.core.SessionValue;
import com.valmeza.android.rws.ess.helpers.DividerItemDecoration;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.helpers.TimeUtils;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.timecard.adapter.AuditAdapter;
import com.valmeza.android.rws.ess.timecard.model.TimecardDay;
import com.valmeza.android.rws.ess.timecard.model.TimecardEntry;
import com.valmeza.android.rws.ess.util.AppState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class AuditsFragment extends SessionValue {

	/**
	 * Replaced in onCreateView by the list read from the arguments bundle, so the empty list set
	 * here only holds until the view is created.
	 */
	public List<TimecardDay> timecardAudits = new ArrayList<TimecardDay>();
	private static final String TAG = "$" + AuditsFragment.class.getSimpleName() + "$";
	/**
	 * Each entry is a map with "isHeader" and "isAudit" flags, plus "schDayText" for a header row
	 * or "auditsData" for an audit row.
	 */
	List<Map<String, Object>> auditItems = new ArrayList<Map<String, Object>>();
	/**
	 * Matched against each entry's tcStartDate turned into a string, so it must hold the same
	 * digits to select any entries.
	 */
	public String unitId;

	/**
	 * The unit id, audits and name map travel in the arguments bundle, so a fragment the system
	 * builds again through the no-argument constructor gets them back when the view is created.
	 */
	public static AuditsFragment newInstance(String value, String unitId,
			ArrayList<TimecardDay> timecardAudits, String unitIdNameMap) {
		AuditsFragment fragment = new AuditsFragment();
		fragment.setValue(value);
		Bundle args = new Bundle();
		args.putString("unitId", unitId);
		args.putSerializable("timecardAudits", timecardAudits);
		args.putString("unitIdNameMap", unitIdNameMap);
		fragment.setArguments(args);

		return fragment;
	}

	/**
	 * Only passed on to the details activity as an extra; this class never parses it.
	 */
	String unitIdNameMap = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		unitId = getArguments().getString("unitId");
		timecardAudits = (List<TimecardDay>) getArguments().getSerializable("timecardAudits");
		unitIdNameMap = getArguments().getString("unitIdNameMap");
		View rootView = inflater.inflate(R.layout.ess_timecard_audits,
				container, false);

		try {
			RecyclerView recyclerView = (RecyclerView) rootView
					.findViewById(R.id.audits_recycler_view);
			TextView emptyMessage = (TextView) rootView
					.findViewById(R.id.emptyMessage_audit);
			recyclerView.setLayoutManager(new LinearLayoutManager(
					getActivity()));
			recyclerView.setItemAnimator(new DefaultItemAnimator());

			// buildAuditItems only appends, so clearing first keeps rows from doubling when the
			// view is created again on the same instance.
			auditItems.clear();
			buildAuditItems();
			recyclerView.addItemDecoration(new DividerItemDecoration(
					getActivity(), 1));
			recyclerView.setAdapter(new AuditAdapter(getActivity(),
					auditItems));

			recyclerView
					.addOnItemTouchListener(new AuditTouchListener(
							getContext(), recyclerView,
							new AuditItemClickListener() {
								public void onClick(View view, int position) {
									Map<String, Object> item = auditItems
											.get(position);
									// Header rows carry no "auditsData", so a tap on a date header
									// does nothing.
									boolean isHeader = (Boolean) auditItems
											.get(position).get("isHeader");
									if (!isHeader) {

										TimecardEntry data = (TimecardEntry) item
												.get("auditsData");
										Intent auditActivity = new Intent(
												getActivity(),
												ESSAuditsDetails.class);
										auditActivity.putExtra("auditsData",
												data);
										auditActivity.putExtra(
												"unitIdNameMap", unitIdNameMap);
										getActivity().startActivity(
												auditActivity);
										getActivity()
												.overridePendingTransition(
														android.R.anim.slide_in_left,
														android.R.anim.slide_out_right);

									}
								}

								public void onLongClick(View view, int position) {
								}

							}));

			// Either no audit matched the unit id or the input was empty, so the empty message
			// takes the list's place.
			if (auditItems.size() == 0) {
				recyclerView.setVisibility(View.GONE);
				emptyMessage.setVisibility(View.VISIBLE);
			}

		} catch (Exception e) {
			// A failure during setup is only logged, and the view is returned in whatever state it
			// reached.
			EssLog.infoException(TAG, e);
		}

		return rootView;

	}

	/**
	 * Uses a GestureDetector to tell single taps from other touches, then reports the tapped row's
	 * position to the AuditItemClickListener it was given.
	 */
	public static class AuditTouchListener implements RecyclerView.OnItemTouchListener {

		private AuditItemClickListener tListener;
		private GestureDetector gestureDetector;

		public AuditTouchListener(Context context,
				final RecyclerView recycleView,
				final AuditItemClickListener listenerArg) {
			tListener = listenerArg;
			gestureDetector = new GestureDetector(context,
					new GestureDetector.SimpleOnGestureListener() {
						@Override
						public boolean onSingleTapUp(MotionEvent e) {
							// Returning true makes gestureDetector.onTouchEvent return true on the
							// lifting event of a tap, which is the signal onInterceptTouchEvent
							// uses to fire onClick.
							return true;
						}

						@Override
						public void onLongPress(MotionEvent e) {
							// The row under the press point is found at press time; the listener
							// in this fragment has an empty onLongClick, so nothing visible
							// follows.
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
			// Always false, so the RecyclerView keeps receiving the events and scrolling still
			// works.
			return false;
		}

		@Override
		public void onTouchEvent(RecyclerView rv, MotionEvent e) {
		}

		@Override
		public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
		}

	}

	public static interface AuditItemClickListener {
		public void onClick(View view, int position);

		public void onLongClick(View view, int position);
	}

	/**
	 * Copies each day's audit source, user name, time and profile id onto its entries, keeps the
	 * entries whose tcStartDate matches unitId, and groups them by a date key. It then appends, in
	 * key order, one header map followed by that key's row maps.
	 */
	public void buildAuditItems() {
		try {
			// With no unit id or no audit days nothing is added, so auditItems stays empty and the
			// empty message shows.
			if (unitId != null && timecardAudits != null && timecardAudits.size() > 0) {

				Map<String, ArrayList<TimecardEntry>> auditsListMap = new HashMap<>();

				for (int k = 0; k < timecardAudits.size(); k++) {
					for (int i = 0; i < timecardAudits.get(k).getAudits().size(); i++) {
						String key = "";
						TimecardEntry timecardEntry = timecardAudits.get(k).getAudits().get(i);
						// These setters change the entry objects held in timecardAudits, so the
						// day-level audit fields travel with each entry to the details screen.
						timecardEntry.setAuditSource(timecardAudits.get(k).getAuditSource());
						timecardEntry.setAuditUserName(timecardAudits.get(k).getAuditUserName());
						timecardEntry.setAuditTime(timecardAudits.get(k).getAuditTime());
						timecardEntry.setAuditUserProfileId(timecardAudits.get(k).getAuditUserProfileId());

						if (unitId.equals(String.valueOf(timecardEntry.getTcStartDate()))) {
							// The key is the first non-zero of segmentDateN, segmentDateP and
							// tcStartDate; for example, N zero and P non-zero gives P. It stays
							// empty only when all three are zero.
							if (timecardEntry.getSegmentDateN() != 0) {
								key = String.valueOf(timecardEntry.getSegmentDateN());
							} else if (timecardEntry.getSegmentDateP() != 0) {
								key = String.valueOf(timecardEntry.getSegmentDateP());
							} else if (timecardEntry.getTcStartDate() != 0) {
								key = String.valueOf(timecardEntry.getTcStartDate());
							}
							// Every branch ends with the entry appended to the list for its key,
							// so entries keep their input order within a date.
							if (!ViewUtils.isEmptyMap(auditsListMap)) {
								if (auditsListMap.containsKey(key)) {
									ArrayList<TimecardEntry> valueListMap = auditsListMap.get(key);
									if (!ViewUtils.isEmptyList(valueListMap)) {
										valueListMap.add(timecardEntry);
									} else {
										valueListMap = new ArrayList<>();
										valueListMap.add(timecardEntry);
									}
									auditsListMap.put(key, valueListMap);
								} else {
									ArrayList<TimecardEntry> valueListMap = new ArrayList<TimecardEntry>();
									valueListMap.add(timecardEntry);
									auditsListMap.put(key, valueListMap);
								}
							} else {
								auditsListMap = new HashMap<>();
								ArrayList<TimecardEntry> valueListMap = new ArrayList<TimecardEntry>();
								valueListMap.add(timecardEntry);
								auditsListMap.put(key, valueListMap);
							}
						}
					}
				}
				if (!ViewUtils.isEmptyMap(auditsListMap)) {
					// TreeMap sorts the keys as strings, which matches numeric order for digit
					// keys of equal length.
					Map<String, ArrayList<TimecardEntry>> treeAuditMap = new TreeMap<>(auditsListMap);

					for (Map.Entry<String, ArrayList<TimecardEntry>> entry : treeAuditMap.entrySet()) {
						String keyString = entry.getKey();
						ArrayList<TimecardEntry> valueString = entry.getValue();

						if (!ViewUtils.isEmptyList(valueString)) {
							for (int i = 0; i < valueString.size(); i++) {
								TimecardEntry valueObject = valueString.get(i);
								// Only the first entry of each group is preceded by a header,
								// giving one header per date.
								if (i == 0) {
									// For dates
									Map<String, Object> mapDateLabel = new HashMap<String, Object>(3);
									mapDateLabel.put("isHeader", true);
									mapDateLabel.put("isAudit", false);
									// The key is parsed as yyyyMMdd and rewritten in the
									// weekday-month-day pattern held in AppState.
									mapDateLabel.put("schDayText", TimeUtils.reformatDate(keyString,
											"yyyyMMdd", AppState.dateFormatWeekdayMonthDay,
											getActivity()));

									auditItems.add(mapDateLabel);
								}

								// For Audit Row
								Map<String, Object> mapAudit = new HashMap<String, Object>(3);
								mapAudit.put("isHeader", false);
								mapAudit.put("isAudit", true);
								mapAudit.put("auditsData", valueObject);
								auditItems.add(mapAudit);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// An exception stops the build, but the rows already appended stay in auditItems.
			EssLog.infoException(TAG, e);
		}
	}
}
