/*
 * Shows the punches of the current timecard grouped by shift date, with a header per day and
 * weekly scheduled and actual totals in a footer. onCreateView takes the punch groups from the
 * shared AdvanceTimecardFragment.timecardData and calls populateItems. populateItems sums the
 * durations into the footer, merges groups that share a shift date, sorts them by date and calls
 * addDayItems for each day to append a header row and one row per punch. Tapping a punch row opens
 * ESSTimecardDetails with that punch and the unit name map, which survives recreation through
 * onSaveInstanceState and onCreate. AdvanceTimecardFragment.dateReset chooses between listing
 * every day and listing only AdvanceTimecardFragment.currentDate.
 */
package com.valmeza.android.rws.ess.advancetimecard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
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
import com.valmeza.android.rws.ess.helpers.TimeUtils;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.timecard.adapter.TimecardAdapter;
import com.valmeza.android.rws.ess.timecard.model.TimecardPunch;
import com.valmeza.android.rws.ess.timecard.model.TimecardPunchGroup;
import com.valmeza.android.rws.ess.util.AppState;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class TimecardFragment extends SessionValue {

    private RecyclerView timecardRecyclerView;
    private TextView emptyTextView;
    private TimecardAdapter adapter;
    private LinearLayout footer;
    private TextView totalWeeklyScheduleHoursView;
    private TextView totalWeeklyActualHoursView;
    /**
     * Holds whichever row map addDayItems built last, header or punch, and is reassigned for each
     * new row.
     */
    private Map<String, Object> currentHeader;
    private View rootView;
    /**
     * Adapter rows. A header map carries "schDayText", "defaultDate", "actualDuration" and
     * "scheduleDuration", and a punch row carries "timecardData".
     */
    private List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
    /**
     * Punch groups as returned by the shared timecard data, possibly with several groups for one
     * shift date.
     */
    private List<TimecardPunchGroup> timecardDays = new ArrayList<TimecardPunchGroup>();
    private static final String logTag = "$" + TimecardFragment.class.getSimpleName() + "$";
    /**
     * Decimal text of the first group's shift date. When there are no groups it stays null and
     * populateItems adds nothing.
     */
    String startDate;
    /**
     * One group per shift date in ascending date order, which addDayItems indexes by position.
     */
    private List<TimecardPunchGroup> groupedDays = new ArrayList<TimecardPunchGroup>();
    /**
     * Unit map JSON as text, passed to ESSTimecardDetails. It is empty when newInstance got a null
     * map.
     */
    String unitIdNameMap="";
    /**
     * Shift date text of the last header added, compared against by addDayItems.
     */
    String lastDate = "";

    public static TimecardFragment newInstance(String value, JSONObject unitMap) {
        TimecardFragment fragment = new TimecardFragment();
        fragment.setValue(value);
        if(unitMap!=null){
            fragment.unitIdNameMap = unitMap.toString();
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The stored default keeps the current value if the bundle lacks the key.
        if (savedInstanceState != null) {
            unitIdNameMap = savedInstanceState.getString("unitIdNameMap", unitIdNameMap);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so onCreate can restore the map after the system recreates the fragment without
        // newInstance.
        outState.putString("unitIdNameMap", unitIdNameMap);
    }


    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.ess_fragment_timecard, container, false);
        totalWeeklyScheduleHoursView = (TextView) rootView.findViewById(R.id.totalWeeklyScheduleHours);
        totalWeeklyActualHoursView = (TextView) rootView.findViewById(R.id.totalWeeklyActualHours);
        timecardRecyclerView = (RecyclerView) rootView.findViewById(R.id.timecard_recycler_view);
        emptyTextView = (TextView) rootView.findViewById(R.id.empty_text);
        footer = (LinearLayout) rootView.findViewById(R.id.footer);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        timecardRecyclerView.setLayoutManager(mLayoutManager);
        timecardRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // items and lastDate survive view recreation, so they are emptied before being rebuilt.
        items.clear();
        lastDate = "";

        // AdvanceTimecardFragment.timecardData must already be set when this view is created, or
        // this line throws.
        timecardDays = AdvanceTimecardFragment.timecardData.getPunchGroups();
        if(!ViewUtils.isEmptyList(timecardDays)){
            // The first group in input order, not necessarily the earliest, supplies this date.
            startDate=String.valueOf(timecardDays.get(0).getShiftDate());
        }

        populateItems();
        timecardRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));

        adapter = new TimecardAdapter(getActivity(), items);
        timecardRecyclerView.setAdapter(adapter);
        timecardRecyclerView.addOnItemTouchListener(new TimecardFragment.RecyclerTouchListener(getContext(), timecardRecyclerView, new TimecardFragment.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                Map<String, Object> item = items.get(position);
                if (!((Boolean) items.get(position).get("isHeader"))) {
                    TimecardPunch timecardDetails = (TimecardPunch) item.get("timecardData");
                    Intent detailsView = new Intent(getActivity(),ESSTimecardDetails.class);
                    detailsView.putExtra("unitIdNameMap", unitIdNameMap);
                    detailsView.putExtra("timeCardData", timecardDetails);
                    getActivity().startActivity(detailsView);
                    getActivity().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                }
            }
            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        // With no rows, the totals footer is hidden along with the list.
        if (items.size() == 0) {
            timecardRecyclerView.setVisibility(View.GONE);
            emptyTextView.setVisibility(View.VISIBLE);
            if (AdvanceTimecardFragment.dateReset) {
                emptyTextView.setText(getResources().getText(R.string.ess_error_timecard));
            } else {
                emptyTextView.setText(getResources().getText(R.string.ess_error_timecard_day));
            }
            footer.setVisibility(View.GONE);
        }
        return rootView;
    }

    public void populateItems() {

        Calendar c = Calendar.getInstance();
        // startDate must hold at least eight digit characters. Otherwise the parsing below throws
        // out of onCreateView, since no catch covers it.
        if (startDate != null) {
            int year = Integer.parseInt(startDate.substring(0, 4));
            int month = Integer.parseInt(startDate.substring(4, 6));
            int day = Integer.parseInt(startDate.substring(6, 8));
            int total = 0;
            int scheduledTotal = 0;
            // The totals are summed before groups are merged, which gives the same result because
            // merging adds the same two values. A total of 0 leaves that view's text as laid out.
            for (int i = 0; i < timecardDays.size(); i++) {
                // For example, groups with actual durations 240 and 180 give a total of 420, which
                // is formatted by TimeUtils.formatHoursMinutes.
                total = total + timecardDays.get(i).getActualDuration();
                scheduledTotal = scheduledTotal + timecardDays.get(i).getScheduleDuration();
            }

            if (scheduledTotal != 0) {
                totalWeeklyScheduleHoursView.setText(TimeUtils.formatHoursMinutes(scheduledTotal));
            }
            if (total != 0) {
                totalWeeklyActualHoursView.setText(TimeUtils.formatHoursMinutes(total));
            }

            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
            // Groups keyed by shift date. HashMap iteration order is arbitrary, so the list built
            // from it is sorted afterwards.
            Map<Integer, TimecardPunchGroup> tG = new HashMap<>();
            for (int i = 0; i < timecardDays.size(); i++) {
                TimecardPunchGroup group = timecardDays.get(i);
                if (tG.containsKey(group.getShiftDate())) {
                    TimecardPunchGroup existingGroup = tG.get(group.getShiftDate());
                    // A new group is built instead of changing existingGroup. Only the shift date,
                    // the two durations and the punches are set on it. For example, two groups
                    // with actual durations 240 and 180 merge into one group of 420, with the
                    // earlier group's punches listed first. A third group for the same date merges
                    // into that result the same way.
                    TimecardPunchGroup mergedGroup = new TimecardPunchGroup();

                    mergedGroup.setShiftDate(existingGroup.getShiftDate());
                    int groupCount = existingGroup.getActualDuration() + group.getActualDuration();
                    mergedGroup.setActualDuration(groupCount);
                    int groupIndex = existingGroup.getScheduleDuration() + group.getScheduleDuration();
                    mergedGroup.setScheduleDuration(groupIndex);

                    List<TimecardPunch> punchesList = new ArrayList<TimecardPunch>();
                    punchesList.addAll(existingGroup.getPunches());
                    punchesList.addAll(group.getPunches());
                    mergedGroup.setPunches(punchesList);

                    tG.put(group.getShiftDate(), mergedGroup);
                } else {
                    tG.put(group.getShiftDate(), group);
                }
            }

            groupedDays = new ArrayList<>();
            for (Map.Entry<Integer, TimecardPunchGroup> m : tG.entrySet()) {
                groupedDays.add(m.getValue());
            }
            // Sorts ascending by numeric shift date, so headers appear in date order.
            Collections.sort(groupedDays, new DayComparator());

            for (int i = 0; i < groupedDays.size(); i++) {

                c.set(year, month - 1, day);
                c.add(Calendar.DATE, i);

                try {
                    // The shift date text is parsed as yyyyMMdd. A ParseException is logged and
                    // skips only that day.
                    Date currentDate = sdf.parse(String.valueOf(groupedDays.get(i).getShiftDate()));

                    boolean isHeaderPresent = false;
                    // Days without punches get no header and no rows.
                    if (groupedDays != null && groupedDays.get(i).getPunches().size() > 0) {
                        addDayItems(isHeaderPresent, currentDate, "", i);
                    }
                } catch (ParseException e) {
                    EssLog.warnException(logTag, e);
                }
            }
        }
    }

    /**
     * Appends a header and one row per punch for day i of groupedDays. The header is added on the
     * first punch that passes the date test, and later punches of the same day only add rows. The
     * caller's isHeaderPresent and currentdate values are starting points, and currentdate is
     * always overwritten.
     */
    public void addDayItems(boolean isHeaderPresent, Date currentDate, String currentdate, int i) {
        for (int k = 0; k < groupedDays.get(i).getPunches().size(); k++) {
            String specialDate = String.valueOf(groupedDays.get(i).getShiftDate());
            // currentDate was parsed from this same shift date, so for a valid yyyyMMdd shift date
            // the formatted text equals specialDate and every punch of the day is listed.
            if (AdvanceTimecardFragment.dateReset) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                currentdate = sdf.format(currentDate);

                if (currentdate.equals(specialDate)) {
                    long duration = groupedDays.get(i).getActualDuration();
                    long scheduledDuration = groupedDays.get(i).getScheduleDuration();

                    // After the day's header sets lastDate, this test holds for every later punch
                    // of that day, so the header is not added twice.
                    if (lastDate.equals(specialDate)) {
                        duration = duration + groupedDays.get(i).getActualDuration();
                        scheduledDuration = scheduledDuration + groupedDays.get(i).getScheduleDuration();
                        isHeaderPresent = true;
                    }
                    if (!isHeaderPresent) {
                        currentHeader = new HashMap<String, Object>(3);
                        currentHeader.put("isHeader", true);
                        currentHeader.put("isTimeCard", false);
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(AppState.dateFormatWeekdayMonthDay);
                        String scheduleDate = simpleDateFormat.format(currentDate);
                        currentHeader.put("schDayText", scheduleDate);
                        // Also keeps the day as yyyyMMdd text in the header map for the adapter.
                        currentHeader.put("defaultDate", new SimpleDateFormat("yyyyMMdd").format(currentDate));
                        // The durations are long locals, so the map holds them boxed as Long.
                        currentHeader.put("actualDuration", duration);
                        currentHeader.put("scheduleDuration", scheduledDuration);
                        lastDate = specialDate;
                        items.add(currentHeader);
                        isHeaderPresent = true;
                    }
                    currentHeader = new HashMap<String, Object>(3);
                    currentHeader.put("isHeader", false);
                    currentHeader.put("isTimeCard", true);
                    // The TimecardPunch is stored under "timecardData", where the tap handler
                    // casts it back and sends it to ESSTimecardDetails.
                    currentHeader.put("timecardData", groupedDays.get(i).getPunches().get(k));
                    items.add(currentHeader);
                }
            } else {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                currentdate = sdf.format(currentDate);

                // When dateReset is off, only the day equal to AdvanceTimecardFragment.currentDate
                // is listed, and punches of other days add nothing.
                if (currentdate.equals(AdvanceTimecardFragment.currentDate)) {
                    long duration = groupedDays.get(i).getActualDuration();
                    long scheduledDuration = groupedDays.get(i).getScheduleDuration();
                    if (lastDate.equals(specialDate)) {
                        duration = duration + groupedDays.get(i).getActualDuration();
                        scheduledDuration = scheduledDuration + groupedDays.get(i).getScheduleDuration();
                        isHeaderPresent = true;
                    }
                    if (!isHeaderPresent) {
                        currentHeader = new HashMap<String, Object>(3);
                        currentHeader.put("isHeader", true);
                        currentHeader.put("isTimeCard", false);
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(AppState.dateFormatWeekdayMonthDay);
                        String scheduleDate = simpleDateFormat.format(currentDate);
                        currentHeader.put("schDayText", scheduleDate);
                        currentHeader.put("defaultDate", new SimpleDateFormat("yyyyMMdd").format(currentDate));
                        currentHeader.put("actualDuration", duration);
                        currentHeader.put("scheduleDuration", scheduledDuration);
                        lastDate = specialDate;
                        items.add(currentHeader);
                        isHeaderPresent = true;
                    }
                    currentHeader = new HashMap<String, Object>(3);
                    currentHeader.put("isHeader", false);
                    currentHeader.put("isTimeCard", true);
                    currentHeader.put("timecardData", groupedDays.get(i).getPunches().get(k));
                    items.add(currentHeader);
                }
            }
        }
    }

    /**
     * Same tap and long-press handling as the audits list. A tap is reported on the finger-up
     * event, and the touch is never consumed.
     */
    public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

        private GestureDetector gestureDetector;
        private TimecardFragment.ClickListener listener;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final TimecardFragment.ClickListener listener) {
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
                        listener.onLongClick(child, recyclerView.getChildPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            // The detector sees only events that land on a child. onClick fires once it reports a
            // completed tap.
            if (child != null && listener != null && gestureDetector.onTouchEvent(e)) {
                listener.onClick(child, rv.getChildPosition(child));
            }
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }

    public interface ClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }

    /**
     * Orders punch groups by shift date compared as integers, so yyyyMMdd values sort from
     * earliest to latest.
     */
    private class DayComparator implements Comparator<TimecardPunchGroup> {

        @Override
        public int compare(TimecardPunchGroup o1, TimecardPunchGroup o2) {
            return compareDays(o1, o2);
        }


        public int compareDays(TimecardPunchGroup left, TimecardPunchGroup right) {
            int value = Integer.valueOf(left.getShiftDate()).compareTo(Integer.valueOf(right.getShiftDate()));
            if (value == 0) {
                return Integer.valueOf(left.getShiftDate()).compareTo(Integer.valueOf(right.getShiftDate()));
            }
            return value;
        }
    }
}
