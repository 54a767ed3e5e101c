/*
 * Shows a phone calendar made of a month grid, a week-day header and a project list, all driven by
 * two sticky EventBus events. A SelectableItem that carries two formatted dates rebuilds the grid.
 * A DataHolder supplies the report whose projects fill the events list. Each load parses every
 * project's start and due dates on a worker thread, marks the matching days on the grid, then
 * posts the list to the UI thread and picks a default day. Tapping a day filters the list to that
 * day on another thread, and tapping the same day again restores the full list. Worker threads
 * read the events list, so each snapshot and each change of it happens under its own lock.
 */
package com.valmeza.android.storepulse.project.calendar.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valmeza.android.components.activities.WebViewActivity;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model2.LeadShipProject;
import com.valmeza.android.storepulse.project.adapters3.CalendarMonthAdapter;
import com.valmeza.android.storepulse.project.adapters3.ProjectListAdapter;
import com.valmeza.android.storepulse.project.adapters3.WeekHeaderAdapter;
import com.valmeza.android.storepulse.project.groups.model.DataHolder;
import com.valmeza.android.storepulse.project.groups.model.SelectableItem;
import com.valmeza.android.storepulse.project.response.DateStatus;
import com.valmeza.android.storepulse.project.response.ReportResponse;
import com.valmeza.android.storepulse.project.smartsearch.ListDividerDecoration;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.Constants;
import com.valmeza.android.storepulse.util.ProgressPagerFragment;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CalendarPhoneFragment extends ProgressPagerFragment {

    private static final String TAG;

    static {
        TAG = "CalendarPhoneFragment";
    }

    /**
     * Static, so one selected day is shared by every instance and outlives this fragment; null
     * means no day is selected. onDateSelected compares it with equals, so a tap counts as the
     * same day only when the Date is exactly equal.
     */
    public static Date selectedDate;
    /**
     * Latest report from a DataHolder event. loadEvents decides from it whether there is anything
     * to list, and showEvents reads its manager map.
     */
    ReportResponse legend;
    private final Date today = Calendar.getInstance().getTime();
    /**
     * Projects of the current report. Worker threads copy it under synchronized(events), and
     * loadEvents clears and refills it under the same lock.
     */
    private final ArrayList<LeadShipProject> events = new ArrayList<>(0);
    private RecyclerView dayList;
    private RecyclerView monthList;
    private RecyclerView weekList;
    private TextView emptyText;
    private TextView legendText;
    /**
     * Replaced on every renderCalendar and null until the first one, so each use checks it for
     * null first.
     */
    private CalendarMonthAdapter monthAdapter;


    public static CalendarPhoneFragment newInstance() {
        CalendarPhoneFragment fragment = new CalendarPhoneFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The final Date object is kept and only its value is set, to today with the time
            // cleared.
            Calendar today = Calendar.getInstance();
            StorePulseUtils.clearTime(today);
            this.today.setTime(today.getTimeInMillis());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Sticky, so the last posted report is delivered again when onActivityCreated registers; each
     * delivery replaces the legend and reloads everything.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(DataHolder holder) {
        this.legend = holder.getEntity();
        loadEvents();
    }

    /**
     * When name or code is empty, nothing is re-rendered and only the selection logic below
     * runs. showEvents relies on this by sending an item with null fields to select today.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(SelectableItem item) {
        if (!StorePulseUtils.isEmptyString(item.getName())
                && !StorePulseUtils.isEmptyString(item.getCode())) {
            // The name is parsed as the range start and the code as its end, both in the app's
            // date pattern; a parse failure is logged and the old grid stays.
            SimpleDateFormat dateFormat = new SimpleDateFormat(StorePulseUtils.getDateFormatPattern(), Locale.getDefault());
            try {
                Date initDate = dateFormat.parse(item.getName());
                Date todayDate = dateFormat.parse(item.getCode());
                renderCalendar(initDate, todayDate);
            } catch (ParseException e) {
                AppLogger.error(TAG, e);
            }
        }
        // A selected item picks today and shows its events, but only once a grid exists. Any other
        // item, including a selected one that arrives before the grid, clears the selection.
        if (item.isSelected() && this.monthAdapter != null) {
            Calendar today = Calendar.getInstance();
            StorePulseUtils.clearTime(today);
            CalendarPhoneFragment.selectedDate = today.getTime();
            this.monthAdapter.notifyDataSetChanged();
            showEventsOn(CalendarPhoneFragment.selectedDate);
        } else {
            CalendarPhoneFragment.selectedDate = null;
        }
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_phone_lsc, container, false);
        bindViews(view);
        return view;
    }

    private void bindViews(View view) {
        legendText = (TextView) view.findViewById(R.id.project_legend_text);
        emptyText = (TextView) view.findViewById(R.id.emptyTextView);
        ListDividerDecoration itemDivider = new ListDividerDecoration(context, R.drawable.bg_diver);
        dayList = (RecyclerView) view.findViewById(R.id.recycler_view_cal);
        dayList.setLayoutManager(new LinearLayoutManager(context));
        dayList.addItemDecoration(itemDivider);
        monthList = (RecyclerView) view.findViewById(R.id.recycler_view_month);
        // Both grids use seven columns, so the header row lines up with the month grid.
        monthList.setLayoutManager(new GridLayoutManager(context, 7));
        weekList = (RecyclerView) view.findViewById(R.id.recycler_view_week);
        weekList.setLayoutManager(new GridLayoutManager(context, 7));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loads only on a fresh creation; after a state restore, loading waits for a DataHolder
        // event.
        if (savedInstanceState == null) {
            loadEvents();
        }
        // Registered once the views are bound. The isRegistered guard keeps a recreated view from
        // registering twice, which EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Posts to the UI thread because worker threads call this. When no month adapter exists yet
     * the dates are dropped, and a later renderCalendar builds its adapter without them.
     */
    private void markDates(final HashSet<Date> dates) {
        host.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (monthAdapter != null) {
                    monthAdapter.setSelectedDates(dates);
                    monthAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void renderCalendar(Date from, Date to) {
        // Entries are built on the calling thread; only adapter creation is posted to the UI
        // thread.
        final List<DateStatus> days = StorePulseUtils.buildDayEntries(from, to, false);
        // The first seven entries form the week-day header row
        final List<DateStatus> weekDays = new ArrayList<>(0);
        // A list of eight or more entries gives the header its first seven, for example entries 0
        // to 6 of 35. A shorter list leaves the header empty.
        if (days.size() >= 8) {
            weekDays.addAll(days.subList(0, 7));
        }
        AppLogger.debug(TAG, "");
        host.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A fresh adapter each render; its override sends taps back to this fragment's
                // onDateSelected.
                monthAdapter = new CalendarMonthAdapter(days,
                        false) {
                    @Override
                    public void onDateSelected(Date date) {
                        CalendarPhoneFragment.this.onDateSelected(date);
                    }
                };
                monthList.setAdapter(monthAdapter);
                weekList.setAdapter(new WeekHeaderAdapter(weekDays));
            }
        });
    }

    /**
     * Only a legend that passes the checks is stored, so a null argument hides the text but keeps
     * the previous legend field.
     */
    private void updateLegend(ReportResponse legend) {
        if (legend == null || legend.getMeta() == null || legend.getData() == null ||
                StorePulseUtils.isEmptyList(legend.getData().getLegendText())) {
            legendText.setVisibility(View.GONE);
        } else {
            this.legend = legend;
            legendText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The report argument only decides legend visibility; the days are always marked from the
     * events field.
     */
    private void renderEvents(ReportResponse calendarEventResponse, boolean show) {
        updateLegend(calendarEventResponse);
        loadDatesInBackground(events, show, false);
    }

    /**
     * The show and expect flags pass unchanged to showEvents: renderEvents sends show true and
     * expect false, clearSelection sends show false and expect true.
     */
    private void loadDatesInBackground(final ArrayList<LeadShipProject> events,
                                       final boolean show, final boolean expect) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Exception exception;
                HashSet<Date> dates = new HashSet<>();
                final ArrayList<LeadShipProject> snapshot;
                // Copied under the lock, so loadEvents can clear and refill the list while this
                // thread parses dates.
                synchronized (events) {
                    snapshot = new ArrayList<>(events);
                }
                if (!StorePulseUtils.isEmptyList(snapshot)) {
                    for (LeadShipProject event : snapshot) {
                        // A project whose dates fail to parse, or whose span is null, is logged
                        // and skipped, and the rest are still marked.
                        try {
                            String start = event.getStartDate();
                            String end = event.getDueDate();
                            Date startDate = StorePulseUtils.parseDate(start, context);
                            Date endDate = StorePulseUtils.parseDate(end, context);
                            addDatesInRange(startDate, endDate, dates, event);
                        } catch (Exception e) {
                            exception = e;
                            AppLogger.error(TAG, exception);
                        }
                    }
                }
                // Both calls post to the UI thread from this same thread, so the marks are queued
                // ahead of the list.
                markDates(dates);
                showEvents(CalendarPhoneFragment.this.events, show, expect);
            }
        }).start();
    }

    /**
     * Adds the days marked by the item's legend span: "S" only the start day,
     * "E" only the end day, "SE" every day from start to end inclusive.
     */
    public void addDatesInRange(Date startDate, Date endDate, HashSet<Date> dates,
                                LeadShipProject item) throws Exception {
        // Both ends are cleared to midnight, so the set holds one key per day and two projects on
        // the same day add only one entry.
        Calendar start = new GregorianCalendar();
        start.setTime(startDate);
        StorePulseUtils.clearTime(start);

        Calendar end = new GregorianCalendar();
        end.setTime(endDate);
        StorePulseUtils.clearTime(end);

        // A null span makes the string switch throw NullPointerException, which the callers log.
        // Any other unknown span adds nothing.
        switch (item.getLegendSpan()) {
            case "S":
                dates.add(start.getTime());
                break;
            case "E":
                dates.add(end.getTime());
                break;
            case "SE":
                // Inclusive walk: a start two days before the end adds three days, and an end
                // before the start adds none.
                while (start.getTime().equals(end.getTime()) || start.getTime().before(end.getTime())) {
                    dates.add(start.getTime());
                    start.add(Calendar.DATE, 1);
                }
                break;
        }
        start.clear();
        end.clear();
    }

    private void showEvents(final ArrayList<LeadShipProject> events, final boolean show,
                            final boolean expect) {
        host.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The events list here is either the whole project list or one day's filtered copy
                // from showEventsOn.
                if (!StorePulseUtils.isEmptyList(events)) {
                    dayList.setVisibility(View.VISIBLE);
                    // Passed to the adapter as is, and null when the report has no data section.
                    HashMap managerHashMap = null;
                    if (legend.getData() != null) {
                        managerHashMap = legend.getData().getManagerMap();
                    }
                    ProjectListAdapter projectListAdapter = new ProjectListAdapter(CalendarPhoneFragment.this.context, events,
                            managerHashMap) {
                        @Override
                        public void onItemClicked(LeadShipProject object) {
                            Intent intent = new Intent(CalendarPhoneFragment.this.context, WebViewActivity.class);
                            intent.putExtra("Web_URL", LeaderCalendarFragment.buildSummaryUrl(CalendarPhoneFragment.this.context, object));
                            intent.putExtra("TITLE", object.getProjectTitle());
                            CalendarPhoneFragment.this.startActivity(intent);
                        }
                    };
                    dayList.setAdapter(projectListAdapter);
                    emptyText.setVisibility(View.GONE);
                    // show is true only on the full load path, so a day filter never starts a new
                    // selection and cannot loop back here.
                    if (show) {
                        // When the selected year and month equal the initial ones, today is
                        // selected through onEvent. Otherwise the grid's first date is selected
                        // and its events are listed.
                        if (LeaderCalendarFragment.selectedYear == LeaderCalendarFragment.initYear &&
                                LeaderCalendarFragment.selectedMonth == LeaderCalendarFragment.initMonth) {
                            SelectableItem item = new SelectableItem(null, null);
                            item.setSelected(true);
                            onEvent(item);
                        } else if (monthAdapter != null) {
                            CalendarPhoneFragment.selectedDate = monthAdapter.getFirstDate();
                            monthAdapter.notifyDataSetChanged();
                            showEventsOn(selectedDate);
                        }
                    }
                } else {
                    emptyText.setVisibility(View.VISIBLE);
                    dayList.setVisibility(View.GONE);
                    // With nothing to list, a full load still picks a default day but lists no
                    // events for it, while an empty filtered day leaves the selection alone.
                    if (!expect && show) {
                        if (LeaderCalendarFragment.selectedYear == LeaderCalendarFragment.initYear &&
                                LeaderCalendarFragment.selectedMonth == LeaderCalendarFragment.initMonth) {
                            Calendar today = Calendar.getInstance();
                            StorePulseUtils.clearTime(today);
                            CalendarPhoneFragment.selectedDate = today.getTime();
                            if (monthAdapter != null) {
                                monthAdapter.notifyDataSetChanged();
                            }
                        } else if (monthAdapter != null) {
                            CalendarPhoneFragment.selectedDate = monthAdapter.getFirstDate();
                            monthAdapter.notifyDataSetChanged();
                        }
                    }
                }
                // Reached on both branches, so every call ends the progress dialog.
                hideProgressDialog();
            }
        });
    }

    /**
     * Returns the events that fall on the given day according to their legend span.
     */
    private ArrayList<LeadShipProject> filterEvents(Date date) {
        Exception exception;
        // The three calendars are reused for every project; each is reset with setTime before its
        // time is cleared.
        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        Calendar selectedDate = Calendar.getInstance();

        ArrayList<LeadShipProject> dayEvents = new ArrayList<>(0);
        final ArrayList<LeadShipProject> snapshot;
        synchronized (events) {
            snapshot = new ArrayList<>(events);
        }
        for (LeadShipProject event : snapshot) {
            try {
                String startDate = event.getStartDate();
                String dueDate = event.getDueDate();

                selectedDate.setTime(date);
                start.setTime(StorePulseUtils.parseDate(startDate, context));
                end.setTime(StorePulseUtils.parseDate(dueDate, context));

                StorePulseUtils.clearTime(start);
                StorePulseUtils.clearTime(end);
                StorePulseUtils.clearTime(selectedDate);

                Date startD = start.getTime();
                Date endD = end.getTime();
                // The parameter is overwritten with the cleared day, so later projects start from
                // a midnight value and get the same result.
                date = selectedDate.getTime();
                switch (event.getLegendSpan()) {
                    case "S":
                        if (date.equals(startD)) {
                            dayEvents.add(event);
                            break;
                        }
                        break;
                    case "E":
                        if (date.equals(endD)) {
                            dayEvents.add(event);
                            break;
                        }
                        break;
                    case "SE":
                        // Moving each end out by a day and testing strictly gives an inclusive
                        // range. A start on day 3 and an end on day 5 become bounds 2 and 6, so
                        // days 3 to 5 match and day 6 does not.
                        start.add(Calendar.DATE, -1);
                        end.add(Calendar.DATE, 1);
                        Date beforeStart = start.getTime();
                        Date afterEnd = end.getTime();
                        if (date.after(beforeStart) && date.before(afterEnd)) {
                            dayEvents.add(event);
                            break;
                        }
                        break;
                    default:
                        AppLogger.debug(TAG, "");
                        break;
                }
            } catch (Exception e) {
                exception = e;
                AppLogger.error(TAG, exception);
            }
        }
        return dayEvents;
    }

    /**
     * Tapping the day already selected clears the selection and restores the full list; any other
     * day becomes the selection and its events are listed. The argument must be non-null, since
     * equals is called on it.
     */
    public void onDateSelected(Date selectedDate) {
        if (selectedDate.equals(CalendarPhoneFragment.selectedDate)) {
            CalendarPhoneFragment.selectedDate = null;
            clearSelection();
        } else {
            CalendarPhoneFragment.selectedDate = selectedDate;
            showEventsOn(CalendarPhoneFragment.selectedDate);
        }
    }

    /**
     * Filtering parses every project's dates, so it runs off the UI thread. The result goes to
     * showEvents with show false, so no default selection follows.
     */
    private void showEventsOn(final Date day) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<LeadShipProject> dayEvents = filterEvents(day);
                showEvents(dayEvents, false, true);
            }
        }).start();
    }

    /**
     * Does nothing while isAdded is false. Marks and events are reset before the checks, so a
     * report that fails them ends in an empty list, the empty text and a default day.
     */
    private void loadEvents() {
        try {
            if (isAdded()) {
                markDates(new HashSet<Date>(0));
                synchronized (events) {
                    events.clear();
                }
                // A report counts only when its meta status equals STATUS_OK, ignoring case, and
                // it has at least one project.
                if (legend != null && legend.getMeta() != null
                        && legend.getData() != null
                        && Constants.STATUS_OK.equalsIgnoreCase(legend.getMeta().getStatus())
                        && !StorePulseUtils.isEmptyList(legend.getData().getProjects())) {
                    LeaderCalendarFragment.showLegendSheet(context, legendText,
                            legend.getData().getLegendText(), legend, 3333);
                    synchronized (events) {
                        events.addAll(legend.getData().getProjects());
                    }
                    renderEvents(legend, true);
                } else {
                    renderEvents(null, true);
                }
            }
        } catch (Exception e) {
            AppLogger.error(TAG, e);
        }
    }

    /**
     * Clears the marks, then re-marks and lists every project; show false leaves the selection
     * null.
     */
    private void clearSelection() {
        markDates(new HashSet<Date>(0));
        loadDatesInBackground(events, false, true);
    }

}
