/*
 * Shows a timecard's audit entries as a list of day headers, each followed by that day's entries,
 * and opens a details screen when an entry row is tapped. newInstance stores the unit id, audit
 * days and name map in the arguments bundle, and onCreateView reads them back before it calls
 * populateItems. populateItems copies each day's audit fields onto its entries, keeps the entries
 * whose tcStartDate text equals unitId, groups them by date key and flattens the groups into the
 * items list that AuditAdapter renders. The shared flag AdvanceTimecardFragment.dateReset decides
 * whether every day is listed or only AdvanceTimecardFragment.currentDate, and it also picks the
 * message shown when nothing is listed.
 */
package com.valmeza.android.rws.ess.advancetimecard;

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

    private RecyclerView auditsRecyclerView;
    private TextView emptyMessageView;
    /**
     * Audit days as received; each TimecardDay holds entries plus the audit user, time, source and
     * approval status that populateItems copies onto those entries.
     */
    public List<TimecardDay> audits = new ArrayList<>();
    /**
     * Rows for the adapter, one map per row, each with "isHeader" and "isAudit". A header row also
     * has "schDayText", and an entry row has "auditsData". The adapter and the tap handler both
     * index this same list.
     */
    List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
    /**
     * Passed unchanged to ESSAuditsDetails with each tapped entry.
     */
    String unitIdNameMap="";
    /**
     * Compared with the decimal text of each entry's tcStartDate, and only matching entries are
     * listed.
     */
    public String unitId;

    private AuditAdapter auditsAdapter;

    /**
     * The unit id, audits and name map travel in the arguments bundle, so a fragment the system
     * builds again through the no-argument constructor gets them back when the view is created.
     */
    public static AuditsFragment newInstance(String value, String unitId,ArrayList<TimecardDay> audits, String unitIdNameMap) {
        AuditsFragment fragment = new AuditsFragment();
        fragment.setValue(value);
        Bundle args = new Bundle();
        args.putString("unitId", unitId);
        args.putSerializable("audits", audits);
        args.putString("unitIdNameMap", unitIdNameMap);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        // getArguments() is null for a fragment created without newInstance, so this line would
        // throw there.
        unitId = getArguments().getString("unitId");
        // The bundle holds the ArrayList given to newInstance, so the unchecked cast to List
        // succeeds.
        audits = (List<TimecardDay>) getArguments().getSerializable("audits");
        unitIdNameMap = getArguments().getString("unitIdNameMap");
        View rootView = inflater.inflate(R.layout.ess_timecard_audits, container, false);
        auditsRecyclerView = (RecyclerView) rootView.findViewById(R.id.audits_recycler_view);
        emptyMessageView = (TextView) rootView.findViewById(R.id.emptyMessage_audit);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        auditsRecyclerView.setLayoutManager(mLayoutManager);
        auditsRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // items is a field and outlives the view, so a second onCreateView on the same instance
        // would otherwise append every row again.
        items.clear();
        populateItems();
        auditsRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));

        // The adapter receives the list after populateItems has filled it, so the first layout
        // already shows every row.
        auditsAdapter = new AuditAdapter(getActivity(), items);
        auditsRecyclerView.setAdapter(auditsAdapter);
        // The tap position comes from the RecyclerView child and indexes items directly, so items
        // must stay in the adapter's order.
        auditsRecyclerView.addOnItemTouchListener(new AuditsFragment.RecyclerTouchListener(getContext(), auditsRecyclerView, new AuditsFragment.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                Map<String, Object> item = items.get(position);
                // Every row map carries "isHeader", so the Boolean cast never meets a missing key.
                // Taps on header rows are ignored.
                if (!((Boolean) items.get(position).get("isHeader"))) {
                    TimecardEntry auditEntry = (TimecardEntry) item.get("auditsData");
                    Intent detailsView = new Intent(getActivity(), ESSAuditsDetails.class);
                    detailsView.putExtra("auditsData", auditEntry);
                    detailsView.putExtra("unitIdNameMap", unitIdNameMap);
                    getActivity().startActivity(detailsView);
                    getActivity().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        // With no rows, the list is hidden and the message says there are no audits for the period
        // (dateReset) or for the selected day.
        if (items.size() == 0) {
            auditsRecyclerView.setVisibility(View.GONE);
            emptyMessageView.setVisibility(View.VISIBLE);
            if (AdvanceTimecardFragment.dateReset) {
                emptyMessageView.setText(getResources().getText(R.string.ess_error_audit));
            }

            else {
                emptyMessageView.setText(getResources().getText(R.string.ess_error_audit_day));
            }
        }
        return rootView;
    }
    /**
     * Fills items from audits and unitId. If unitId is null or audits is null or empty, nothing is
     * added and onCreateView shows the empty message.
     */
    public void populateItems() {
        if (this.unitId != null && this.audits != null && this.audits.size() > 0) {
            // Date key text mapped to the entries filed under it, in the order they were met.
            Map<String, ArrayList<TimecardEntry>> indexedAuditMap = new HashMap<>();
            for (int k = 0; k < this.audits.size(); k++) {
                for (int j = 0; j < this.audits.get(k).getEntries().size(); j++) {
                    String key = "";
                    TimecardEntry entry = this.audits.get(k).getEntries().get(j);
                    // These setters change the TimecardEntry objects inside audits, so the entry
                    // passed to the details screen carries its day's audit fields.
                    entry.setAuditUserName(this.audits.get(k).getAuditUserName());
                    entry.setAuditTime(this.audits.get(k).getAuditTime());
                    entry.setAuditSource(this.audits.get(k).getAuditSource());
                    entry.setApprovalStatus(this.audits.get(k).getApprovalStatus());

                    if (this.unitId.equals(String.valueOf(entry.getTcStartDate()))) {
                        // group by the first non-zero of segmentDateN, segmentDateP and tcStartDate
                        key = (entry.getSegmentDateN() != 0) ? String.valueOf(entry.getSegmentDateN()) : (entry.getSegmentDateP() != 0) ?
                                String.valueOf(entry.getSegmentDateP()) : (entry.getTcStartDate() !=0) ? String.valueOf(entry.getTcStartDate()) : key;

                        // All three branches end the same way, with the entry appended to the list
                        // stored under key. A missing or empty list is replaced by a new one, so
                        // the order of entries within a key follows the input order.
                        if (!ViewUtils.isEmptyMap(indexedAuditMap)) {
                            if (indexedAuditMap.containsKey(key)) {
                                ArrayList<TimecardEntry> deptPunchArray = indexedAuditMap.get(key);
                                if (!ViewUtils.isEmptyList(deptPunchArray)) {
                                    deptPunchArray.add(entry);
                                } else {
                                    deptPunchArray = new ArrayList<>();
                                    deptPunchArray.add(entry);
                                }
                                indexedAuditMap.put(key, deptPunchArray);

                            } else {
                                ArrayList<TimecardEntry> temp = new ArrayList<>();
                                temp.add(entry);
                                indexedAuditMap.put(key, temp);
                            }
                        } else {
                            indexedAuditMap = new HashMap<>();
                            ArrayList<TimecardEntry> temp = new ArrayList<>();
                            temp.add(entry);
                            indexedAuditMap.put(key, temp);
                        }
                    }
                }
            }
            if (!ViewUtils.isEmptyMap(indexedAuditMap)) {
                // The TreeMap orders the groups by key string. For keys of equal length, such as
                // eight-digit dates, this matches numeric order. The empty key, used when all
                // three dates are zero, sorts first.
                Map<String, ArrayList<TimecardEntry>> auditMap = new TreeMap<String, ArrayList<TimecardEntry>>(indexedAuditMap);
                for (final Map.Entry<String, ArrayList<TimecardEntry>> entry : auditMap.entrySet()) {
                    final String key = entry.getKey();
                    final ArrayList<TimecardEntry> values = entry.getValue();
                    // When dateReset is set, every group is listed. Otherwise only the group whose
                    // key equals AdvanceTimecardFragment.currentDate is listed.
                    if (AdvanceTimecardFragment.dateReset) {
                        if (!ViewUtils.isEmptyList(values)) {
                            for (int j = 0; j < values.size(); j++) {
                                TimecardEntry auditItem = values.get(j);
                                // A header goes in only before a group's first entry, so each date
                                // gets one header followed by its entries.
                                if (j == 0) {
                                    Map<String, Object> headerMap1 = new HashMap<String, Object>(3);
                                    headerMap1.put("isHeader", true);
                                    headerMap1.put("isAudit", false);
                                    // The key is read as yyyyMMdd and shown in the app's
                                    // weekday-month-day pattern.
                                    headerMap1.put("schDayText", TimeUtils.reformatDate(key, "yyyyMMdd",AppState.dateFormatWeekdayMonthDay, getActivity()));
                                    items.add(headerMap1);
                                }

                                Map<String, Object> detailsMap = new HashMap<String, Object>(3);
                                detailsMap.put("isHeader", false);
                                detailsMap.put("isAudit", true);
                                detailsMap.put("auditsData", auditItem);
                                items.add(detailsMap);

                            }
                        }
                    } else {
                        if (!ViewUtils.isEmptyList(values)) {
                            // Only the group keyed by the currently selected day is listed. Other
                            // groups are dropped.
                            if (key.equals(AdvanceTimecardFragment.currentDate)) {
                                for (int j = 0; j < values.size(); j++) {
                                    TimecardEntry auditItem = values.get(j);

                                    if (j == 0) {
                                        Map<String, Object> headerMap2 = new HashMap<String, Object>(3);
                                        headerMap2.put("isHeader", true);
                                        headerMap2.put("isAudit", false);
                                        headerMap2.put("schDayText", TimeUtils.reformatDate(key, "yyyyMMdd", AppState.dateFormatWeekdayMonthDay, getActivity()));
                                        items.add(headerMap2);
                                    }

                                    Map<String, Object> detailsMap = new HashMap<String, Object>(3);
                                    detailsMap.put("isHeader", false);
                                    detailsMap.put("isAudit", true);
                                    detailsMap.put("auditsData", auditItem);
                                    items.add(detailsMap);

                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Turns raw touches on the list into row taps and long presses for a ClickListener.
     * onSingleTapUp returns true, so the detector reports a completed tap on the finger-up event,
     * which onInterceptTouchEvent turns into onClick.
     */
    public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

        private GestureDetector gestureDetector;
        private AuditsFragment.ClickListener listener;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final AuditsFragment.ClickListener listener) {
            this.listener = listener;

            // The detector is bound to this RecyclerView, so onLongPress can locate the child
            // under the press.
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && listener != null) {
                        listener.onLongClick(child, recyclerView.getChildPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            // The detector is fed only when a child lies under the event and a listener exists,
            // because the && stops before reaching it otherwise. onClick fires on the event where
            // the detector reports a tap.
            if (child != null && listener != null && gestureDetector.onTouchEvent(e)) {
                listener.onClick(child, rv.getChildPosition(child));
            }
            // Returning false leaves the event to the RecyclerView and its children, so scrolling
            // and row views still receive the touch.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }

    /**
     * Callbacks for RecyclerTouchListener, each given the touched row view and its position in the
     * adapter.
     */
    public interface ClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }
}
