/*
 * Builds the weekly timecard list from cached punch groups. Groups that share a shift date are
 * merged into one summary day, the days are sorted by date, and each day becomes a header row
 * followed by one row per punch. onCreateView resets items and lastHeaderDate, reads the groups
 * from TimecardFragment2.TimecardCache and takes the first group's shift date as startDate before
 * calling buildTimecard, which fills the weekly total views and adds rows through addDayItems.
 * Tapping a punch row opens ESSTimecardDetails with that punch and the unitIdNameMap JSON, which
 * the saved instance state keeps across recreation.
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
import com.valmeza.android.rws.ess.timecard.adapter.TimecardAdapter;
import com.valmeza.android.rws.ess.timecard.model.TimecardPunch;
import com.valmeza.android.rws.ess.timecard.model.TimecardPunchGroup;
import com.valmeza.android.rws.ess.util.AppState;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Contains timecard display details
 */
public class TimecardFragment extends SessionValue {

    private static final String TAG = "$" + TimecardFragment.class.getSimpleName() + "$";
    /**
     * Weekly total views, looked up in onCreateView before buildTimecard writes to them.
     */
    private TextView totalScheduledHoursView, totalActualHoursView;
    /**
     * Row maps for TimecardAdapter; headers have isHeader true, and punch rows carry a
     * TimecardPunch under timecardData.
     */
    private List<Map<String, Object>> items = new ArrayList<>();
    /**
     * Groups as read from the cache, possibly several for one shift date.
     */
    private List<TimecardPunchGroup> timecardDays = new ArrayList<>();
    /**
     * One group per shift date in ascending order, rebuilt by buildTimecard; addDayItems reads it
     * by index.
     */
    private List<TimecardPunchGroup> summaryDays = new ArrayList<>();
    /**
     * Kept as a string so it can go into the saved state Bundle and the details Intent; stays
     * empty when newInstance gets null.
     */
    String unitIdNameMapJson = "";
    /**
     * Shift date of the first cached group as digits; it stays null until a non-empty cache is
     * read, and while null buildTimecard adds nothing.
     */
    String startDate;
    /**
     * Date of the latest header added. It is cleared along with items, and a day whose date
     * equals it gets no new header.
     */
    String lastHeaderDate = "";

    public static TimecardFragment newInstance(String sessionId, JSONObject unitIdNameMap) {
        TimecardFragment fragment = new TimecardFragment();
        fragment.setValue(sessionId);
        if (unitIdNameMap != null) {
            fragment.unitIdNameMapJson = unitIdNameMap.toString();
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored value replaces the one set by newInstance, and the current value is the
        // fallback when the key is absent.
        if (savedInstanceState != null) {
            unitIdNameMapJson = savedInstanceState.getString("unitIdNameMapJson", unitIdNameMapJson);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("unitIdNameMapJson", unitIdNameMapJson);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.ess_fragment_timecard, container, false);

        try {
            totalScheduledHoursView = (TextView) rootView.findViewById(R.id.totalWeeklyScheduleHours);
            totalActualHoursView = (TextView) rootView.findViewById(R.id.totalWeeklyActualHours);
            final RecyclerView timecardListView = (RecyclerView) rootView.findViewById(R.id.timecard_recycler_view);
            final TextView tvEmpty = (TextView) rootView.findViewById(R.id.empty_text);
            final LinearLayout emptyTextLl = (LinearLayout) rootView.findViewById(R.id.footer);

            final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            timecardListView.setLayoutManager(layoutManager);
            timecardListView.setItemAnimator(new DefaultItemAnimator());

            // Both are reset together because addDayItems gives no header to a date equal to
            // lastHeaderDate; a date left over from an earlier view would drop that day's header.
            items.clear();
            lastHeaderDate = "";
            timecardDays = TimecardFragment2.TimecardCache.getTimecardDays();

            if (!ViewUtils.isEmptyList(timecardDays)) {
                startDate = String.valueOf(timecardDays.get(0).getShiftDate());
            }

            buildTimecard();
            timecardListView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
            RecyclerView.Adapter timecardAdapter = new TimecardAdapter(getActivity(), items);
            timecardListView.setAdapter(timecardAdapter);

            timecardListView.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), timecardListView, new OnItemClickListener() {
                @Override
                public void onClick(View view, int position) {
                    // The position indexes items directly, the same list the adapter was given.
                    Map<String, Object> item = items.get(position);
                    boolean isHeader = (boolean) items.get(position).get("isHeader");
                    if (isHeader) return;
                    TimecardPunch timecardData = (TimecardPunch) item.get("timecardData");

                    Intent timecardIntent = new Intent(getActivity(), ESSTimecardDetails.class);
                    timecardIntent.putExtra("unitIdNameMap", unitIdNameMapJson);
                    // The punch travels as an extra, so TimecardPunch has to be Serializable or
                    // Parcelable for this overload.
                    timecardIntent.putExtra("timeCardData", timecardData);
                    getActivity().startActivity(timecardIntent);
                    getActivity().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                }

                @Override
                public void onItemLongClick(View view, int position) {

                }
            }));

            // With no rows, the empty text replaces both the list and the footer that holds the
            // totals.
            if (items.size() == 0) {
                timecardListView.setVisibility(View.GONE);
                tvEmpty.setVisibility(View.VISIBLE);
                emptyTextLl.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            EssLog.infoException(TAG, e);
        }

        return rootView;
    }

    /**
     * Does nothing when startDate is null. Otherwise it sets each weekly total, merges same-date
     * groups through summaryMap, sorts the merged days and adds rows for each day with at least
     * one punch. A startDate that is too short or not numeric throws before anything is added, and
     * the catch in onCreateView logs it, so no adapter is set.
     */
    public void buildTimecard() {
        Calendar startCal = Calendar.getInstance();
        if (startDate != null) {
            int sYear = Integer.parseInt(startDate.substring(0, 4));
            int sMonth = Integer.parseInt(startDate.substring(4, 6));
            int sDay = Integer.parseInt(startDate.substring(6, 8));

            int weeklyTotalActualHours = 0, weeklyTotalScheduledHours = 0;

            for (int i = 0; i < timecardDays.size(); i++) {
                // Summed across all groups before merging.
                weeklyTotalActualHours += timecardDays.get(i).getActualDuration();
                weeklyTotalScheduledHours += timecardDays.get(i).getScheduleDuration();
            }

            // A zero total leaves the view's text from the layout unchanged.
            if (weeklyTotalScheduledHours != 0) {
                totalScheduledHoursView.setText(com.valmeza.android.rws.ess.helpers.TimeUtils.formatHoursMinutes(weeklyTotalScheduledHours));
            }

            if (weeklyTotalActualHours != 0) {
                totalActualHoursView.setText(com.valmeza.android.rws.ess.helpers.TimeUtils.formatHoursMinutes(weeklyTotalActualHours));
            }

            // Create summary days, merging groups that belong to the same day
            DateFormat startDateFormat = new SimpleDateFormat("yyyyMMdd");
            // Keyed by shift date. The first group for a date is stored as it is; each later one
            // replaces it with a new group holding the summed durations and both punch lists,
            // earlier punches first, so cached groups are not changed here. For example, three
            // groups with actual durations 60, 45 and 30, where the first and third share a date,
            // give two entries: one with 90 and both punch lists, and one with 45.
            Map<Integer, TimecardPunchGroup> summaryMap = new HashMap<>();
            for (int i = 0; i < timecardDays.size(); i++) {
                TimecardPunchGroup timecardPunchDay = timecardDays.get(i);
                if (summaryMap.containsKey(timecardPunchDay.getShiftDate())) {
                    TimecardPunchGroup existingTimecardPunchDay = summaryMap.get(timecardPunchDay.getShiftDate());

                    TimecardPunchGroup clonedTimecardPunchDay = new TimecardPunchGroup();
                    clonedTimecardPunchDay.setShiftDate(existingTimecardPunchDay.getShiftDate());
                    clonedTimecardPunchDay.setActualDuration(existingTimecardPunchDay.getActualDuration() + timecardPunchDay.getActualDuration());
                    clonedTimecardPunchDay.setScheduleDuration(existingTimecardPunchDay.getScheduleDuration() + timecardPunchDay.getScheduleDuration());

                    List<TimecardPunch> clonePunches = new ArrayList<>();
                    clonePunches.addAll(existingTimecardPunchDay.getPunches());
                    clonePunches.addAll(timecardPunchDay.getPunches());

                    clonedTimecardPunchDay.setPunches(clonePunches);

                    summaryMap.put(timecardPunchDay.getShiftDate(), clonedTimecardPunchDay);
                } else {
                    summaryMap.put(timecardPunchDay.getShiftDate(), timecardPunchDay);
                }
            }

            // Create summary days from map
            summaryDays = new ArrayList<>();
            // HashMap iteration order is unspecified, which is why the list is sorted afterwards.
            for (Map.Entry<Integer, TimecardPunchGroup> entry : summaryMap.entrySet()) {
                TimecardPunchGroup summaryDay = entry.getValue();
                summaryDays.add(summaryDay);
            }

            // Sort summary days
            Collections.sort(summaryDays, new DateComparator());

            for (int i = 0; i < summaryDays.size(); i++) {
                startCal.set(sYear, sMonth - 1, sDay);
                startCal.add(Calendar.DAY_OF_MONTH, i);

                try {
                    String timeCardDate = String.valueOf(summaryDays.get(i).getShiftDate());
                    // This local startDate is a Date that shadows the String field of the same
                    // name for the rest of the block.
                    Date startDate = startDateFormat.parse(timeCardDate);
                    if (summaryDays != null) {
                        // Days with no punches get neither a header nor rows.
                        if (summaryDays.get(i).getPunches().size() > 0) {
                            boolean isheaderadded = false;
                            addDayItems(isheaderadded, startDate, "", i);
                        }
                    }
                } catch (ParseException e) {
                    // A shift date that does not parse is logged and that day skipped; later days
                    // still get rows.
                    EssLog.warnException(TAG, e);
                }
            }
        }
    }

    /**
     * date is an index into summaryDays, and isheaderadded starts false from the only caller. The
     * formatted startDate is compared with the day's shift date on every punch; because startDate
     * was parsed from that same text, they match whenever the text round-trips through yyyyMMdd,
     * and otherwise the day adds nothing. The first matching punch adds a header with the weekday
     * text, the yyyyMMdd date and the merged day's two durations, and then every punch adds a row
     * in merged order.
     */
    public void addDayItems(boolean isheaderadded, Date startDate, String timeCardDate, int date) {
        Map<String, Object> itemMap;

        for (int j = 0; j < summaryDays.get(date).getPunches().size(); j++) {
            String dateint = String.valueOf(summaryDays.get(date).getShiftDate());
            DateFormat startFormat = new SimpleDateFormat("yyyyMMdd");
            String scheduleDisplayDate = startFormat.format(startDate);
            if (scheduleDisplayDate.equals(dateint)) {

                long actualDuration = summaryDays.get(date).getActualDuration();
                long scheduleDuration = summaryDays.get(date).getScheduleDuration();

                // Blocks a second header for a date that already has one.
                if (lastHeaderDate.equals(dateint)) {
                    actualDuration += summaryDays.get(date).getActualDuration();
                    scheduleDuration += summaryDays.get(date).getScheduleDuration();
                    isheaderadded = true;
                }

                if (!isheaderadded) {
                    itemMap = new HashMap<>(3);
                    itemMap.put("isHeader", true);//Adding a header to the list
                    itemMap.put("isTimeCard", false);
                    itemMap.put("schDayText", new SimpleDateFormat(AppState.dateFormatWeekdayMonthDay).format(startDate));
                    itemMap.put("defaultDate", new SimpleDateFormat("yyyyMMdd").format(startDate));
                    itemMap.put("actualDuration", actualDuration);
                    itemMap.put("scheduleDuration", scheduleDuration);
                    lastHeaderDate = dateint;
                    items.add(itemMap);
                    isheaderadded = true;
                }

                itemMap = new HashMap<>(3);
                itemMap.put("isHeader", false);
                itemMap.put("isTimeCard", true);
                itemMap.put("timecardData", summaryDays.get(date).getPunches().get(j));
                items.add(itemMap);
            }
        }
    }

    //ClickListener interface
    public interface OnItemClickListener {
        void onClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    // Forwards taps and long presses on list items to the listener
    public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

        private OnItemClickListener listener;
        private GestureDetector gestureDetector;

        /**
         * A finished single tap makes the detector's onTouchEvent return true, which
         * onInterceptTouchEvent turns into onClick; a long press is located and reported from the
         * detector callback itself. Touches outside any child report nothing.
         */
        public RecyclerItemClickListener(Context context, final RecyclerView recyclerView, OnItemClickListener listener) {
            this.listener = listener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && listener != null) {
                        listener.onItemLongClick(child, recyclerView.getChildPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
            View childView = view.findChildViewUnder(e.getX(), e.getY());
            if (childView != null && listener != null && gestureDetector.onTouchEvent(e)) {
                listener.onClick(childView, view.getChildPosition(childView));
            }
            // Never intercepting leaves scrolling and child touches to RecyclerView, so this
            // listener only observes them.
            return false;
        }

        /**
         * RecyclerView calls this only after an intercept returns true, which does not happen
         * here.
         */
        @Override
        public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean b) {

        }
    }

    // custom comparator class for data sorting
    private class DateComparator implements Comparator<Object> {
        @Override
        public int compare(Object o1, Object o2) {
            return compareDates((TimecardPunchGroup) o1, (TimecardPunchGroup) o2);
        }

        /**
         * Orders by shift date ascending; as yyyyMMdd digits, numeric order matches calendar
         * order. The casts in compare limit this comparator to lists of TimecardPunchGroup.
         */
        public int compareDates(TimecardPunchGroup summaryDay1, TimecardPunchGroup summaryDay2) {
            Integer date1 = summaryDay1.getShiftDate();
            Integer date2 = summaryDay2.getShiftDate();
            int i = date1.compareTo(date2);
            if (i == 0) {
                Integer intime1 = summaryDay1.getShiftDate();
                Integer intime2 = summaryDay2.getShiftDate();
                return intime1.compareTo(intime2);
            }
            return i;
        }
    }
}
