/*
 * Shows a punch's audit history as a list of timecard entries grouped under date headers, and
 * opens a details screen for a tapped entry. newInstance packs the days, the units and the unit
 * id-to-name map into the arguments bundle. onCreateView unpacks them, copies each matching day's
 * audit fields onto its entries and collects those entries in auditList. That one list backs the
 * adapter, the sticky header callback and the click handler, so their positions line up. If either
 * input list is null or empty, only the error view is shown.
 */
package com.valmeza.android.rws.ess.advancetimecard.punch.details;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valmeza.android.common.StickyHeaderDecoration;
import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.advancetimecard.AuditsFragment;
import com.valmeza.android.rws.ess.advancetimecard.adapter.AuditListAdapter;
import com.valmeza.android.rws.ess.helpers.DividerItemDecoration;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.core.SessionValue;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.timecard.ESSAuditsDetails;
import com.valmeza.android.rws.ess.timecard.model.TimecardCount;
import com.valmeza.android.rws.ess.timecard.model.TimecardDay;
import com.valmeza.android.rws.ess.timecard.model.TimecardEntry;
import com.valmeza.android.rws.ess.util.AppState;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONObject;

public class PunchAuditFragment extends SessionValue {

    private static final String TAG = "$" + PunchAuditFragment.class.getSimpleName() + "$";
    @Nullable
    private List<TimecardDay> punchGroups;
    @Nullable
    private List<TimecardCount> unitList;
    private List<TimecardEntry> auditList;
    /**
     * Static, so every instance shares it, and it is rewritten from the dimension resource on each
     * onCreateView.
     */
    public static int stickyHeaderHeight;
    private RecyclerView recyclerView;
    private TextView errorView;
    /**
     * Rebuilt from its string form in the arguments, and passed on as a string to the details
     * screen.
     */
    private JSONObject unitIdNameMap;

    /**
     * unitIdNameMap must be non-null because its string form is stored. Non-null lists must be
     * Serializable, or the casts below throw ClassCastException.
     */
    public static PunchAuditFragment newInstance(@Nullable List<TimecardDay> timeCardDays, List<TimecardCount> units, JSONObject unitIdNameMap, String personId) {
        PunchAuditFragment punchAuditFragment = new PunchAuditFragment();
        punchAuditFragment.setValue(personId);
        // The lists and the map travel in the arguments bundle, so a fragment the system builds
        // again through the no-argument constructor gets them back in onCreateView.
        Bundle args = new Bundle();
        args.putSerializable("punchGroups", (Serializable) timeCardDays);
        args.putSerializable("unitList", (Serializable) units);
        args.putString("unitIdNameMap", unitIdNameMap.toString());
        punchAuditFragment.setArguments(args);
        return punchAuditFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ess_timecard_punch_audit_fragment, container, false);
        try {
            // Any failure while reading the arguments or building the list is caught below and
            // only logged, and the inflated layout is returned as it is.
            punchGroups = (List<TimecardDay>) getArguments().getSerializable("punchGroups");
            unitList = (List<TimecardCount>) getArguments().getSerializable("unitList");
            unitIdNameMap = new JSONObject(getArguments().getString("unitIdNameMap"));
            stickyHeaderHeight = (int) getResources().getDimension(R.dimen.ess_sticky_header_height);
            bindViews(view);
            auditList = new ArrayList<>();
            // Null lists and empty lists both lead here, so no adapter or click handler is
            // attached.
            if (ViewUtils.isEmptyList(punchGroups) || ViewUtils.isEmptyList(unitList)) {

                recyclerView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
            } else {
                // An audit's entries are added for the first unit whose audit id equals that
                // audit's id. Later units with the same id do not add them again.
                Set<TimecardDay> addedDays = Collections.newSetFromMap(new IdentityHashMap<TimecardDay, Boolean>());
                // Entries come out in unit order, then in day order within each unit. For example,
                // units with audit ids 4, 4, 9 and days with ids 9 and 4 yield day 4's entries
                // first, then day 9's; the second unit adds nothing.
                for (TimecardCount timecardCount : unitList) {
                    for (TimecardDay timecardDay : punchGroups) {
                        if (timecardCount.getAuditId() == timecardDay.getAuditId() && addedDays.add(timecardDay)) {
                            List<TimecardEntry> rosteredList = timecardDay.getEntries();
                            for (TimecardEntry entry : rosteredList) {
                                // Each entry object gets the day's audit user, time, source and
                                // approval status, so the adapter and the details screen can read
                                // them from the entry alone.
                                entry.setAuditUserName(timecardDay.getAuditUserName());
                                entry.setAuditTime(timecardDay.getAuditTime());
                                entry.setAuditSource(timecardDay.getAuditSource());
                                entry.setApprovalStatus(timecardDay.getApprovalStatus());
                                auditList.add(entry);
                            }
                        }
                    }
                }
                LinearLayoutManager auditLayoutManager = new LinearLayoutManager(getActivity());
                recyclerView.setLayoutManager(auditLayoutManager);
                // The header callback reads the same auditList that the adapter shows, so header
                // positions match row positions.
                StickyHeaderDecoration decoration = new StickyHeaderDecoration(
                        stickyHeaderHeight,
                        true,
                        createStickyHeaderAdapter(auditList));
                recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
                recyclerView.addItemDecoration(decoration);
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                recyclerView.setAdapter(new AuditListAdapter(getActivity(),auditList));
                recyclerView.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
                // position indexes auditList directly. This holds because the adapter was built on
                // that list and the list is not changed afterwards.
                recyclerView.addOnItemTouchListener(new AuditsFragment.RecyclerTouchListener(getContext(), recyclerView, new AuditsFragment.ClickListener() {
                    @Override
                    public void onClick(View view, final int position) {
                        final TimecardEntry item = auditList.get(position);
                        Intent intent = new Intent(getActivity(), ESSAuditsDetails.class);
                        intent.putExtra("auditsData", item);
                        intent.putExtra("unitIdNameMap", unitIdNameMap.toString());
                        getActivity().startActivity(intent);
                        getActivity().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                    }

                    @Override
                    public void onLongClick(View view, int position) {

                    }
                }));
            }
        } catch (Exception e) {
            EssLog.infoException(TAG, e);
        }
        return view;
    }

    /**
     * Headers are keyed on segmentDateN when it is nonzero, otherwise on segmentDateP. A header
     * starts wherever that key differs from the previous row's key.
     */
    private StickyHeaderDecoration.HeaderCallback createStickyHeaderAdapter(final List<TimecardEntry> auditList) {
        return new StickyHeaderDecoration.HeaderCallback() {
            // Both formats are created once per callback and reused for every header; the source
            // pattern reads the stored date numbers as yyyyMMdd.
            SimpleDateFormat sourceSimpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(AppState.dateFormatWeekdayMonthDay, Locale.getDefault());

            @Override
            public boolean isHeaderPosition(int position) {

                // For example, segmentDateN 5, 5, 7 puts headers at positions 0 and 2. A row whose
                // segmentDateN and segmentDateP are both zero never starts a header.
                if (auditList.get(position).getSegmentDateN() != 0) {
                    // Each branch compares against the previous row's same field, even if that row
                    // used the other field. For example, a row with segmentDateN 7 that follows a
                    // row with segmentDateN 0 and segmentDateP 7 still starts a header, because 7
                    // differs from 0.
                    return position == 0 || auditList.get(position).getSegmentDateN() != auditList.get(position - 1).getSegmentDateN();
                } else if (auditList.get(position).getSegmentDateP() != 0) {
                    return position == 0 || auditList.get(position).getSegmentDateP() != auditList.get(position - 1).getSegmentDateP();
                } else {
                    return false;
                }
            }

            @Override
            public CharSequence getHeaderText(int position) {
                if (auditList.get(position).getSegmentDateN() != 0) {
                    // Returns the raw number as text, not the formatted date that bindHeader
                    // shows; a row with both values zero gives an empty string.
                    return String.valueOf(auditList.get(position).getSegmentDateN());
                } else if (auditList.get(position).getSegmentDateP() != 0) {
                    return String.valueOf(auditList.get(position).getSegmentDateP());
                } else {
                    return "";
                }
            }

            @Override
            public void bindHeader(View header, int position) {
                try {
                    TextView tv = (TextView) header.findViewById(R.id.tvStickyHeader1);
                    TimecardEntry timecardEntry = auditList.get(position);
                    // When both values are zero, the text view keeps whatever it held before. A
                    // number that does not parse as yyyyMMdd throws ParseException, which is
                    // logged and also leaves the text unchanged.
                    if (auditList.get(position).getSegmentDateN() != 0) {
                        tv.setText(simpleDateFormat.format(sourceSimpleDateFormat.parse(String.valueOf(timecardEntry.getSegmentDateN()))));
                    } else if (auditList.get(position).getSegmentDateP() != 0) {
                        tv.setText(simpleDateFormat.format(sourceSimpleDateFormat.parse(String.valueOf(timecardEntry.getSegmentDateP()))));
                    }
                } catch (ParseException e) {
                    EssLog.infoException(TAG, e);
                }
            }

            @Override
            public int getLayoutId() {
                return R.layout.ess_sticky_header;
            }
        };
    }

    private void bindViews(View view) {
        // Both ids must exist in the fragment layout, because onCreateView uses these views right
        // after binding.
        recyclerView = (RecyclerView) view.findViewById(R.id.auditListRecyclerView);
        errorView = (TextView) view.findViewById(R.id.tvError);
    }
}
