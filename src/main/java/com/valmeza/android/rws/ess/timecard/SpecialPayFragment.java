/*
 * Shows a week of special pay entries as a list grouped by day, with one header row before the
 * entries of each day that has any. newInstance stores the session value, an eight-digit year,
 * month and day week start, and the entries in fields. onCreateView then clears and refills items
 * through buildItems and hands that list to SpecialPayAdapter. Each row is a map whose isHeader
 * and isSpecialPay flags tell header rows from entry rows. When nothing falls within the seven
 * days, the list is hidden and the empty message is shown instead.
 */
package com.valmeza.android.rws.ess.timecard;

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
import com.valmeza.android.rws.ess.timecard.adapter.SpecialPayAdapter;
import com.valmeza.android.rws.ess.timecard.model.TimecardTotals;
import com.valmeza.android.rws.ess.util.AppState;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpecialPayFragment extends SessionValue {
    private static final String TAG = "$" + SpecialPayFragment.class.getSimpleName() + "$";
    /**
     * Entries for the week; buildItems matches each one to a day by its segment date, and a null
     * or empty list yields no rows.
     */
    public ArrayList<TimecardTotals> specialPays = new ArrayList<>();

    /**
     * Week start as digits: buildItems reads the first four characters as the year and the next
     * two pairs as month and day, and a null value yields no rows.
     */
    String weekStartDate;

    /**
     * Row maps given to the adapter and read by the click handler, so a position in the list
     * indexes straight into this list.
     */
    List<Map<String, Object>> items = new ArrayList<>();

    public static SpecialPayFragment newInstance(String sessionData, String weekStartDate, ArrayList<TimecardTotals> specialPays) {
        SpecialPayFragment specialPayFragment = new SpecialPayFragment();
        specialPayFragment.setValue(sessionData);
        specialPayFragment.weekStartDate = weekStartDate;
        specialPayFragment.specialPays = specialPays;
        return specialPayFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.ess_fragment_special_pay, container, false);
        try {
            final RecyclerView specialPayListView = (RecyclerView) rootView.findViewById(R.id.specialPay_recycler_view);
            final TextView emptyTextLl = (TextView) rootView.findViewById(R.id.emptyMessage);

            final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            specialPayListView.setLayoutManager(layoutManager);
            specialPayListView.setItemAnimator(new DefaultItemAnimator());

            // The fragment and this list outlive its view, so clearing before rebuilding keeps a
            // recreated view from showing every row twice.
            items.clear();
            buildItems();

            specialPayListView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
            RecyclerView.Adapter adapter = new SpecialPayAdapter(getActivity(), items);
            specialPayListView.setAdapter(adapter);

            specialPayListView.addOnItemTouchListener(new TimecardWarningsFragment.WarningsTouchListener(getContext(), specialPayListView, new TimecardWarningsFragment.WarningClickListener() {
                @Override
                public void onClick(View view, int position) {
                    Map<String, Object> item = items.get(position);
                    boolean isHeader = (boolean) items.get(position).get("isHeader");
                    if (isHeader) return;
                }

                @Override
                public void onItemLongPress(View view, int position) {

                }
            }));

            // Empty covers a null week start, null or empty entries, no entry dated within the
            // week, and a parse failure in buildItems, which happens before any row is added.
            if (items.size() == 0) {
                specialPayListView.setVisibility(View.GONE);
                emptyTextLl.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            EssLog.infoException(TAG, e);
        }
        return rootView;
    }

    /**
     * Walks the seven days from the week start and scans every entry for each day, so rows come
     * out in day order and, within a day, in list order. The first match on a day adds a header
     * with the day text, and then each match adds a row holding the entry. Days without matches
     * add nothing. Any exception, such as a week start shorter than eight characters or holding
     * non-digits, is logged and keeps the rows added so far.
     */
    public void buildItems() {
        try {
            Calendar startCal = Calendar.getInstance();
            if (weekStartDate != null) {
                int sYear = Integer.parseInt(weekStartDate.substring(0, 4));
                int sMonth = Integer.parseInt(weekStartDate.substring(4, 6));
                int sDay = Integer.parseInt(weekStartDate.substring(6, 8));

                for (int i = 0; i < 7; i++) {
                    // Month minus one because Calendar months start at zero. Resetting to the week
                    // start on each pass and then adding i lets Calendar carry across month and
                    // year ends: starting on the 30th of a 30-day month, i = 2 gives the 2nd of
                    // the next month.
                    startCal.set(sYear, sMonth - 1, sDay);
                    startCal.add(Calendar.DAY_OF_MONTH, i);
                    Date startDate = startCal.getTime();
                    if (specialPays != null) {
                        if (specialPays.size() > 0) {
                            boolean isheaderadded = false;
                            int specialPaysSize = specialPays.size();
                            for (int j = 0; j < specialPaysSize; j++) {
                                TimecardTotals specialPay = specialPays.get(j);
                                Map<String, Object> itemMap;

                                // Matching is by text: the segment date as a string must equal the
                                // day formatted as yyyyMMdd, so a value in any other form never
                                // matches.
                                String specialPayDate = String.valueOf(specialPay.getSegmentDate());
                                DateFormat startFormat = new SimpleDateFormat("yyyyMMdd");
                                String scheduleDisplayDate = startFormat.format(startDate);
                                if (scheduleDisplayDate.equals(specialPayDate)) {
                                    // isheaderadded is reset for each day, which gives at most one
                                    // header per day.
                                    if (!isheaderadded) {
                                        itemMap = new HashMap<>(3);
                                        itemMap.put("isHeader", true);//Adding a header to the list
                                        itemMap.put("isSpecialPay", false);
                                        itemMap.put("schDayText", new SimpleDateFormat(AppState.dateFormatWeekdayMonthDay).format(startDate));
                                        items.add(itemMap);
                                        isheaderadded = true;
                                    }
                                    itemMap = new HashMap<>(3);
                                    itemMap.put("isHeader", false);
                                    itemMap.put("isSpecialPay", true);
                                    itemMap.put("specialPayData", specialPay);
                                    items.add(itemMap);

                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            EssLog.infoException(TAG, e);
        }

    }
}
