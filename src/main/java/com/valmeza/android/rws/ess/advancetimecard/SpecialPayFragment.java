/*
 * Lists special pay totals for the seven days starting at selectedDate, grouped under one header
 * per day. newInstance sets selectedDate and specialPays on the fragment's fields, and
 * onCreateView calls populateItems to turn them into the items list that SpecialPayAdapter
 * renders. For each day, populateItems walks every special pay and adds the ones whose segment
 * date matches that day. When AdvanceTimecardFragment.dateReset is off, only the day equal to
 * AdvanceTimecardFragment.currentDate yields rows. An empty result hides the list and shows a
 * message chosen by the same flag.
 */
package com.valmeza.android.rws.ess.advancetimecard;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valmeza.android.rws.ess.core.SessionValue;
import com.valmeza.android.rws.ess.helpers.DividerItemDecoration;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.timecard.TimecardWarningsFragment;
import com.valmeza.android.rws.ess.timecard.adapter.SpecialPayAdapter;
import com.valmeza.android.rws.ess.timecard.model.TimecardTotals;
import com.valmeza.android.rws.ess.util.AppState;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SpecialPayFragment extends SessionValue {

    private RecyclerView specialPayRecyclerView;
    private SpecialPayAdapter adapter;
    private TextView emptyMessageView;
    /**
     * Special pays to place on days. When this is null or empty, no rows are added.
     */
    public ArrayList<TimecardTotals> specialPays = new ArrayList<>();
    /**
     * Start of the seven-day range as yyyyMMdd text. Characters 0 to 8 are parsed as year, month
     * and day.
     */
    String selectedDate;
    private static final String logTag = "$" + SpecialPayFragment.class.getSimpleName() + "$";
    /**
     * One map per row with "isHeader" and "isSpecialPay". Headers add "schDayText" and detail rows
     * add "specialPayData".
     */
    List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();

    /**
     * The date and list are stored in fields, not in the arguments bundle, so they are present
     * only on an instance built through this method.
     */
    public static SpecialPayFragment newInstance(String value, String selectedDate, ArrayList<TimecardTotals> specialPays) {
        SpecialPayFragment fragment = new SpecialPayFragment();
        fragment.setValue(value);
        fragment.selectedDate=selectedDate;
        fragment.specialPays=specialPays;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.ess_fragment_special_pay, container, false);
        specialPayRecyclerView = (RecyclerView) rootView.findViewById(R.id.specialPay_recycler_view);
        emptyMessageView = (TextView) rootView.findViewById(R.id.emptyMessage);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        specialPayRecyclerView.setLayoutManager(mLayoutManager);
        specialPayRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // Cleared first because items is a field and would keep rows from an earlier view of this
        // instance.
        items.clear();
        populateItems();
        specialPayRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
        adapter = new SpecialPayAdapter(getActivity(), items);
        specialPayRecyclerView.setAdapter(adapter);
        specialPayRecyclerView.addOnItemTouchListener(new TimecardWarningsFragment.WarningsTouchListener(getContext(), specialPayRecyclerView, new TimecardWarningsFragment.WarningClickListener() {
            @Override
            public void onClick(View view, final int position) {
                Map<String, Object> item = items.get(position);
                if (!((Boolean) items.get(position).get("isHeader"))) {

                } else {

                }
            }

            @Override
            public void onItemLongPress(View view, int position) {

            }
        }));
        // The message reads as period-wide when dateReset is set, and as single-day otherwise.
        if (items.size() == 0) {
            specialPayRecyclerView.setVisibility(View.GONE);
            emptyMessageView.setVisibility(View.VISIBLE);
            if (AdvanceTimecardFragment.dateReset) {
                emptyMessageView.setText(getResources().getText(R.string.ess_error_spl_pay));
            }

            else {
                emptyMessageView.setText(getResources().getText(R.string.ess_error_spl_pay_day));
            }
        }
        return rootView;
    }

    /**
     * Builds items day by day, so rows come out in date order, and within a day in specialPays
     * order. Any exception stops the build and leaves the rows added so far.
     */
    public void populateItems() {
        try {

            // One Calendar is reused. Each pass resets it to the start date before adding i days,
            // so the offsets do not build on each other. For example, i = 3 gives the start day
            // plus three days, and add rolls over month and year ends.
            Calendar c = Calendar.getInstance();
            int s = 0;
            if (selectedDate != null) {
                // selectedDate shorter than eight characters, or holding non-digits, throws here,
                // and the catch at the end leaves items empty.
                int year = Integer.parseInt(selectedDate.substring(0, 4));
                int month = Integer.parseInt(selectedDate.substring(4, 6));
                int day = Integer.parseInt(selectedDate.substring(6, 8));
                for (int i = 0; i < 7; i++) {
                    // Calendar months are zero-based, so the parsed month is lowered by one.
                    c.set(year, month - 1, day);
                    c.add(Calendar.DATE, i);
                    Date currentDate = c.getTime();
                    if (specialPays != null && specialPays.size() > 0) {
                        s = specialPays.size();
                        // Reset for each day, so each day gets at most one header, placed before
                        // its first matching pay.
                        boolean isHeaderPresent = false;
                        for (int k = 0; k < s; k++) {
                            TimecardTotals timecardTotals = specialPays.get(k);
                            // The special pay's day is taken from getSegmentDate and matched by
                            // its decimal text against the yyyyMMdd form of the day.
                            String specialDate = String.valueOf(timecardTotals.getSegmentDate());

                            // When dateReset is set, a pay is listed on whichever of the seven
                            // days matches its segment date.
                            if (AdvanceTimecardFragment.dateReset) {
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                                String currentdate = sdf.format(currentDate);

                                if (currentdate.equals(specialDate)) {

                                    if (!isHeaderPresent) {
                                        Map<String, Object> headerMap = new HashMap<String, Object>(3);
                                        headerMap.put("isHeader", true);
                                        headerMap.put("isSpecialPay", false);
                                        // The header text is the day formatted with the app's
                                        // weekday-month-day pattern in the default locale.
                                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(AppState.dateFormatWeekdayMonthDay, Locale.getDefault());
                                        String scheduleDate = simpleDateFormat.format(currentDate);
                                        headerMap.put("schDayText", scheduleDate);
                                        items.add(headerMap);
                                        isHeaderPresent = true;
                                    }
                                    Map<String, Object> detailsMap = new HashMap<String, Object>(3);
                                    detailsMap.put("isHeader", false);
                                    detailsMap.put("isSpecialPay", true);
                                    detailsMap.put("specialPayData", timecardTotals);
                                    items.add(detailsMap);
                                }
                            } else {
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                                String currentdate = sdf.format(currentDate);

                                if (currentdate.equals(specialDate)) {
                                    // The pay must match both the loop day and the selected day,
                                    // so at most one day of the week produces rows.
                                    if (specialDate.equals(AdvanceTimecardFragment.currentDate)) {

                                        if (!isHeaderPresent) {
                                            Map<String, Object> headerMap = new HashMap<String, Object>(3);
                                            headerMap.put("isHeader", true);
                                            headerMap.put("isSpecialPay", false);

                                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(AppState.dateFormatWeekdayMonthDay, Locale.getDefault());
                                            String scheduleDate = simpleDateFormat.format(currentDate);
                                            headerMap.put("schDayText", scheduleDate);
                                            items.add(headerMap);
                                            isHeaderPresent = true;
                                        }
                                        Map<String, Object> detailsMap = new HashMap<String, Object>(3);
                                        detailsMap.put("isHeader", false);
                                        detailsMap.put("isSpecialPay", true);
                                        detailsMap.put("specialPayData", timecardTotals);
                                        items.add(detailsMap);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Logged and swallowed, so a bad date or data error yields a partial or empty list
            // rather than a crash.
            EssLog.infoException(logTag, e);
        }

    }
}
