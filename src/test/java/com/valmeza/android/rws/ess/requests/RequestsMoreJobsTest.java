/*
 * Robolectric tests that drive the request screens through their UI against an in-process test
 * server, whose JSON state lists the tests read and change directly. Each test signs in and
 * navigates with helpers from the sibling RequestsJobsTest class (openSlider, openDrawerItem,
 * open, waitFor, waitForRows). It then taps and fills views and checks either what a screen shows
 * or what rows the server stored. Before each test the leave-request list is emptied and the
 * selected request is reset, so size checks such as requests.size() == 1 count only what that test
 * added. Tests that change other shared server state (availability rows, the config's departments,
 * a feed) put it back in finally blocks, so later tests find the seeded data.
 */
package com.valmeza.android.rws.ess.requests;

import static com.valmeza.android.rws.ess.requests.RequestsJobsTest.addPendingAvailability;
import static com.valmeza.android.rws.ess.requests.RequestsJobsTest.collect;
import static com.valmeza.android.rws.ess.requests.RequestsJobsTest.open;
import static com.valmeza.android.rws.ess.requests.RequestsJobsTest.openDrawerItem;
import static com.valmeza.android.rws.ess.requests.RequestsJobsTest.openSlider;
import static com.valmeza.android.rws.ess.requests.RequestsJobsTest.request;
import static com.valmeza.android.rws.ess.requests.RequestsJobsTest.waitFor;
import static com.valmeza.android.rws.ess.requests.RequestsJobsTest.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.valmeza.android.TestServer;
import com.valmeza.android.components.activities.FeedDetailsActivity;
import com.valmeza.android.components.activities.LandingActivity;
import com.valmeza.android.components.activities.TakeActionActivity;
import com.valmeza.android.rws.ess.EssTestSession;
import com.valmeza.android.rws.ess.absence.AbsenceCalendarAdapter;
import com.valmeza.android.rws.ess.absence.AbsenceCalendarFragment;
import com.valmeza.android.rws.ess.annualvacation.ESSEnterVacationPreferenceActivity;
import com.valmeza.android.rws.ess.dashboard.ESSSliderActivity;
import com.valmeza.android.rws.ess.delegation.ESSAddEditDelegationActivity;
import com.valmeza.android.rws.ess.helpers.ConfigParser;
import com.valmeza.android.rws.ess.model.BidDates;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.util.AppState;
import com.valmeza.android.storepulse.PulseTestSession;

import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Request jobs: availability edit, conflicts, request details, delegation rows, accrual board, absence calendar. */
@RunWith(RobolectricTestRunner.class)
public class RequestsMoreJobsTest {
    /**
     * BASIC_ISO_DATE gives eight digits (year, month, day) with no separators, the form compared
     * against the server rows' effDateSkey values.
     */
    private static final DateTimeFormatter YMD = DateTimeFormatter.BASIC_ISO_DATE;
    /**
     * Computed once when the class is loaded, not for each test, so every test in a run shares the
     * same tomorrow.
     */
    private static final String TOMORROW = LocalDate.now().plusDays(1).format(YMD);

    /**
     * The server's own leaveRequests array; tests add seed rows to it and wait on its size to see
     * what the app saved.
     */
    private JsonArray requests;

    @Before
    public void clear() throws Exception {
        // The list is fetched again before each test and emptied by removing its items, not by
        // replacing it, so the array the server works on starts empty.
        requests = TestServer.get().state().list("ess_requests", "leaveRequests");
        // A static field keeps its value between tests in the same JVM, so a request chosen in an
        // earlier test would otherwise carry over.
        AppState.selectedRequest = null;
        // The removal holds the array's monitor, so it cannot interleave with other code that
        // locks the same array; it removes index 0 until the array is empty.
        synchronized (requests) {
            while (requests.size() > 0) {
                requests.remove(0);
            }
        }
    }

    /** Clicks a view the user can see and use. */
    static void tap(View v) {
        // The shown and enabled checks come before performClick, which does not check either
        // itself, so a hidden or disabled view fails with its description.
        assertTrue("not shown: " + v, v.isShown());
        assertTrue("not enabled: " + v, v.isEnabled());
        v.performClick();
    }

    /**
     * Gathers the texts found under v by the sibling class's collect, in the order collect appends
     * them.
     */
    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    /** A pending availability week, edited to all days available, replaces the request's rows on the server. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w320dp-h640dp")
    public void pendingAvailabilityIsUpdatedFromItsWeek() throws Exception {
        JsonArray availability = TestServer.get().state().list("ess_requests", "availability");
        String today = LocalDate.now().format(YMD);
        // Inserts a pending availability row dated today into the server list and returns that
        // object, which is later compared by identity.
        JsonObject pending = addPendingAvailability(availability, today);
        try {
            ESSSliderActivity slider = openSlider();
            Fragment board = openDrawerItem(slider, R.string.ess_requests);
            // Waits for the board's list with 2 rows, then clicks position 1, the second row,
            // using a freshly built row view as the clicked view.
            ListView list = waitForRows(board.getView().findViewById(R.id.LV_day_off_list), 2);
            list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
            // The activity the slider started for the row is opened so its week screen can be
            // edited.
            Activity week = open(shadowOf(slider).getNextStartedActivity());
            waitFor(() -> week.findViewById(R.id.btn_edit).isShown());
            com.valmeza.android.Finger.tap(week.findViewById(R.id.btn_edit));
            com.valmeza.android.Finger.reachAndTap(week.findViewById(R.id.all_days_available_toggle));
            com.valmeza.android.Finger.reachAndTap(week.findViewById(R.id.btn_submit));
            // The app replaces the request, so the wait ends once the original row object is gone
            // from the list.
            waitFor(() -> !availability.contains(pending));
            JsonObject row = null;
            // Scans for the row whose requestNo is 7; when several match, the last one wins.
            for (int i = 0; i < availability.size(); i++) {
                if (availability.get(i).getAsJsonObject().get("requestNo").getAsInt() == 7) {
                    row = availability.get(i).getAsJsonObject();
                }
            }
            // The replacement must have a positive duration011, keep today's effective date and
            // carry status "R".
            assertTrue(row.toString(), row.get("duration011").getAsInt() > 0);
            assertEquals(today, row.get("effDateSkey").getAsString());
            assertEquals("R", row.get("reqStatusCd").getAsString());
        } finally {
            // Walks from the end so that a removal does not shift indexes the loop has yet to
            // visit.
            for (int i = availability.size() - 1; i > 0; i--) {
                if (availability.get(i).getAsJsonObject().get("requestNo").getAsInt() == 7) {
                    availability.remove(i);
                }
            }
        }
    }

    /** A day off on a day jdoe works (Monday) lists the shift as a conflict, dated as the app shows dates. */
    @Test
    public void conflictScreenShowsTheShiftsDate() throws Exception {
        // TemporalAdjusters.next never returns the same day, so this is the next Monday strictly
        // after today.
        LocalDate monday = LocalDate.now().with(TemporalAdjusters.next(DayOfWeek.MONDAY));
        // Reparses the yyyyMMdd digits and formats them with the app's slashed pattern in the
        // default locale, giving the exact text the app shows for dates.
        String shown = new SimpleDateFormat(AppState.dateFormatSlashed, Locale.getDefault())
                .format(new SimpleDateFormat("yyyyMMdd", Locale.US).parse(monday.format(YMD)));
        ESSSliderActivity slider = openSlider();
        // Opens the requests board from the drawer and taps its add-day-off button, which starts
        // the entry screen.
        tap(openDrawerItem(slider, R.string.ess_requests).getView().findViewById(R.id.BTN_add_day_off));
        Activity add = open(shadowOf(slider).getNextStartedActivity());
        ((TextView) add.findViewById(R.id.tv_start_dt)).setText(shown);
        ((TextView) add.findViewById(R.id.tv_end)).setText(shown);
        // Opens the reason chooser, and choose then picks "Personal" in it.
        tap(add.findViewById(R.id.tv_reason));
        RequestsJobsTest.choose(add, R.id.accrual_reason_list, "Personal");
        TextView conflicts = add.findViewById(R.id.tv_conflicts);
        // The conflicts link is tapped only once it is both clickable and shown, which the test
        // takes as the conflict check being done.
        waitFor(() -> conflicts.isClickable() && conflicts.isShown());
        tap(conflicts);
        Activity conflict = open(shadowOf(add).getNextStartedActivity());
        // Gathers every text of the conflict screen's window, so the date and the shift time can
        // be matched as plain strings.
        List<String> rows = texts(conflict.getWindow().getDecorView());
        assertTrue(rows.toString(), rows.contains(shown));
        assertTrue(rows.toString(), rows.contains("09:00 AM - 05:00 PM"));
    }

    /** A time off submitted with a comment: its details show its own from, to, duration, requested-on and comment. */
    @Test
    public void requestDetailsShowTheRequestsOwnValues() throws Exception {
        ESSSliderActivity slider = openSlider();
        tap(openDrawerItem(slider, R.string.ess_requests).getView().findViewById(R.id.BTN_add_day_off));
        Activity add = open(shadowOf(slider).getNextStartedActivity());
        // Switches the entry screen to its time-off mode, whose start date, from time and duration
        // fields are filled next.
        tap(add.findViewById(R.id.btn_time_off));
        ((TextView) add.findViewById(R.id.tv_time_start_dt)).setText(new SimpleDateFormat(AppState.dateFormatSlashed, Locale.getDefault())
                .format(new SimpleDateFormat("yyyyMMdd", Locale.US).parse(TOMORROW)));
        ((TextView) add.findViewById(R.id.tv_from)).setText("10:00 am");
        ((TextView) add.findViewById(R.id.tv_duration)).setText("02h");
        ((TextView) add.findViewById(R.id.et_notes)).setText("Dentist at ten");
        // Opens the reason chooser, picks "Doctor visit" and saves.
        tap(add.findViewById(R.id.tv_reason));
        RequestsJobsTest.choose(add, R.id.accrual_reason_list, "Doctor visit");
        tap(add.findViewById(R.id.btn_save));
        // Waits until the app has written exactly one row into the list that was emptied before
        // the test.
        waitFor(() -> requests.size() == 1);
        // The slider is opened again, so the board loads and shows the saved request.
        slider = openSlider();
        Fragment board = openDrawerItem(slider, R.string.ess_requests);
        // The first six digits are year and month; when tomorrow falls in the next month, the
        // board is moved one month forward so the request is listed.
        if (!TOMORROW.substring(0, 6).equals(LocalDate.now().format(YMD).substring(0, 6))) {
            tap(board.getView().findViewById(R.id.IB_month_right));
        }
        ListView list = waitForRows(board.getView().findViewById(R.id.LV_day_off_list), 2);
        // Clicks position 1, the second row, to open the saved request's details.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Activity details = open(shadowOf(slider).getNextStartedActivity());
        // The end time is the start plus the duration: 10:00 am plus 02h gives 12:00 PM, and the
        // duration comes back as "02:00 h".
        assertEquals("10:00 AM", ((TextView) details.findViewById(R.id.tv_from)).getText().toString());
        assertEquals("12:00 PM", ((TextView) details.findViewById(R.id.tv_to)).getText().toString());
        assertEquals("02:00 h", ((TextView) details.findViewById(R.id.tv_duration)).getText().toString());
        String requestedOn = ((TextView) details.findViewById(R.id.tv_req_on)).getText().toString();
        // Only the date part of requested-on is checked: it must be today in the slashed format,
        // followed by a space.
        String today = new SimpleDateFormat(AppState.dateFormatSlashed, Locale.getDefault()).format(new java.util.Date());
        assertTrue(requestedOn, requestedOn.startsWith(today + " "));
        assertEquals("Dentist at ten", ((TextView) details.findViewById(R.id.tv_notes)).getText().toString());
    }

    /** The manager taps a delegation of the list: its edit screen opens filled, with delete allowed. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w320dp-h640dp")
    public void managerOpensADelegationFromTheList() throws Exception {
        // Signs in with the manager account, so the delegation list is that manager's.
        ESSSliderActivity slider = openSlider("msmith", "Welcome2");
        Fragment delegation = openDrawerItem(slider, R.string.ess_delegation);
        RecyclerView list = delegation.getView().findViewById(R.id.delegation_recycler_view);
        // Waits until the adapter holds exactly one item and that item has been laid out as a
        // child view, so getChildAt(0) exists.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        com.valmeza.android.Finger.tap(list.getChildAt(0));
        // The started intent is built through an ActivityController, not open, so the finally
        // block can pause, stop and destroy the screen.
        org.robolectric.android.controller.ActivityController<ESSAddEditDelegationActivity> screen = Robolectric
                .buildActivity(ESSAddEditDelegationActivity.class, shadowOf(slider).getNextStartedActivity()).setup();
        try {
            TextView reason = screen.get().findViewById(R.id.tv_reason1);
            // The filled-in reason shows that the screen has loaded the chosen delegation.
            waitFor(() -> "Covering the store during the manager's leave".equals(reason.getText().toString()));
            Activity edit = screen.get();
            assertTrue(edit.findViewById(R.id.BTN_delete).isShown());
        } finally {
            // left with back, as a user would: the screen's shared function list ends with it
            screen.pause().stop().destroy();
        }
    }

    /** The config's requestTypeMap, nested by category, names the reasons (store schedule time off, leave balances). */
    @Test
    public void requestTypeNamesComeFromTheConfig() throws Exception {
        // Signs in first; the assertions then read the loaded config through ConfigParser's static
        // lookups.
        openSlider();
        // Looks up a description by category "TO" and code "DOC", and then a name by the code
        // "PER" alone.
        assertEquals("Doctor visit", ConfigParser.getRequestTypeDescription("TO", "DOC"));
        assertEquals("Personal", ConfigParser.getRequestTypeName("PER"));
    }
    /** The drawer's absence calendar shows the store team's approved absences of a day; the filter narrows them to a type. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w320dp-h640dp")
    public void absenceCalendarListsTheTeamsAbsencesAndFilters() throws Exception {
        String today = LocalDate.now().format(YMD);
        // Three rows for today are seeded across two employee numbers; the later count check
        // expects the people list to hold 2 entries.
        requests.add(request(21, "1001", "D", today, "0", "0", "VAC", "A"));
        requests.add(request(22, "1002", "T", today, "600", "720", "DOC", "A"));
        requests.add(request(23, "1002", "D", today, "0", "0", "PER", "R"));
        // Built through a controller, so the test can pause and resume the slider to make the
        // calendar reload after the filter is applied.
        org.robolectric.android.controller.ActivityController<ESSSliderActivity> screen = Robolectric
                .buildActivity(ESSSliderActivity.class, EssTestSession.signIn()).setup();
        EssTestSession.settle();
        ESSSliderActivity slider = screen.get();
        Fragment calendar = openDrawerItem(slider, R.string.ess_absence_calendar);
        // The drawer item must open AbsenceCalendarFragment itself.
        assertEquals(AbsenceCalendarFragment.class, calendar.getClass());
        List<String> shown = absentOn(calendar, today);
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("Jane Doe", "Vacation", "Mark Smith", "Doctor visit")));
        assertEquals(shown.toString(), 2, calendar.getView().<ListView>findViewById(R.id.userdetails).getAdapter().getCount());
        // Seven columns, one for each weekday.
        assertEquals(7, calendar.getView().<android.widget.GridView>findViewById(R.id.gridview).getNumColumns());
        com.valmeza.android.Finger.tap(calendar.getView().findViewById(R.id.BTN_filter));
        android.content.Intent filterIntent = shadowOf(slider).getNextStartedActivity();
        Activity filter = open(filterIntent);
        android.widget.ExpandableListView groups = filter.findViewById(R.id.lvExp);
        // Clicks group position 2 of the filter's expandable list to expand it, and then lets
        // pending work settle.
        groups.performItemClick(groups.getAdapter().getView(2, null, groups), 2, 2);
        EssTestSession.settle();
        // Taps the model layout of each visible child whose texts include "Day-Off".
        for (int i = 0; i < groups.getChildCount(); i++) {
            if (texts(groups.getChildAt(i)).contains("Day-Off")) {
                com.valmeza.android.Finger.reachAndTap(groups.getChildAt(i).findViewById(R.id.model_layout));
            }
        }
        com.valmeza.android.Finger.tap(filter.findViewById(R.id.BTN_apply));
        // Apply finishes the filter screen.
        assertTrue(filter.isFinishing());
        // Pausing and resuming the slider makes the calendar reload with the filter applied.
        screen.pause().resume();
        EssTestSession.settle();
        shown = absentOn(calendar, today);
        // After the filter, the listing keeps one of the two people and drops the other.
        assertTrue(shown.toString(), shown.contains("Mark Smith") && !shown.contains("Jane Doe"));
    }

    /** With no departments in the config, the absence filter still lists the request statuses. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w320dp-h640dp")
    public void absenceFilterWithoutDepartmentsListsTheStatuses() throws Exception {
        // Removes departments from the live config and keeps the removed element, so the finally
        // block can add it back.
        JsonObject config = TestServer.get().state().data("ess").getAsJsonObject("config");
        com.google.gson.JsonElement departments = config.remove("departments");
        try {
            ESSSliderActivity slider = openSlider();
            Fragment calendar = openDrawerItem(slider, R.string.ess_absence_calendar);
            com.valmeza.android.Finger.tap(calendar.getView().findViewById(R.id.BTN_filter));
            Activity filter = open(shadowOf(slider).getNextStartedActivity());
            android.widget.ExpandableListView groups = filter.findViewById(R.id.lvExp);
            // Taps the second group row, waits until group 1 is expanded, then settles before
            // reading its children.
            com.valmeza.android.Finger.tap(groups.getChildAt(1));
            waitFor(() -> groups.isGroupExpanded(1));
            EssTestSession.settle();
            assertTrue(texts(groups).toString(), texts(groups).containsAll(java.util.Arrays.asList("Approved", "Denied")));
        } finally {
            config.add("departments", departments);
        }
    }

    /** With no absence this month, Next month still moves on and shows the next month's absences. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w320dp-h640dp")
    public void absenceCalendarWithNoAbsenceThisMonthMovesToTheNextMonth() throws Exception {
        // Day 15 exists in every month, so withDayOfMonth never throws; the date lies in the next
        // month.
        String next = LocalDate.now().plusMonths(1).withDayOfMonth(15).format(YMD);
        requests.add(request(24, "1001", "D", next, "0", "0", "VAC", "A"));
        ESSSliderActivity slider = Robolectric.buildActivity(ESSSliderActivity.class, EssTestSession.signIn()).setup().get();
        EssTestSession.settle();
        Fragment calendar = openDrawerItem(slider, R.string.ess_absence_calendar);
        View nextMonth = calendar.getView().findViewById(R.id.IB_month_right);
        // The empty view shows that this month has no absences; the next-month button must still
        // be enabled.
        waitFor(() -> calendar.getView().findViewById(R.id.empty).isShown() && nextMonth.isEnabled());
        com.valmeza.android.Finger.tap(nextMonth);
        android.widget.GridView grid = calendar.getView().findViewById(R.id.gridview);
        // Waits until the adapter's date list contains the seeded date, which means the grid shows
        // the next month.
        waitFor(() -> grid.getAdapter() != null && grid.isShown() && AbsenceCalendarAdapter.getDates().contains(next));
        // The adapter's date index minus the first visible position gives the child index; index
        // 20 with first visible 0 is child 20.
        View day = grid.getChildAt(AbsenceCalendarAdapter.getDates().indexOf(next) - grid.getFirstVisiblePosition());
        // The seeded absence marks its day with the special-day icon.
        assertTrue(day.findViewById(R.id.special_day_icon).isShown());
    }

    /** A finger swiped leftwards across the absence calendar's weekday names turns it to the next month. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w320dp-h640dp")
    public void absenceCalendarTurnsToTheNextMonthOnASwipe() throws Exception {
        ESSSliderActivity slider = Robolectric.buildActivity(ESSSliderActivity.class, EssTestSession.signIn()).setup().get();
        EssTestSession.settle();
        Fragment calendar = openDrawerItem(slider, R.string.ess_absence_calendar);
        View weekdays = calendar.getView().findViewById(R.id.header2);
        // Finger.swipe is given the weekday header and half of the header's width.
        com.valmeza.android.Finger.swipe(weekdays, weekdays.getWidth() / 2f);
        EssTestSession.settle();
        // The first of this month plus one month, formatted as the full month name and year in the
        // default locale, is the title expected after the swipe.
        assertEquals(LocalDate.now().withDayOfMonth(1).plusMonths(1).format(DateTimeFormatter.ofPattern("MMMM yyyy", Locale.getDefault())),
                calendar.getView().<TextView>findViewById(R.id.title).getText().toString());
    }

    /** Taps the day on the absence calendar and returns the texts of the people listed for it. */
    private static List<String> absentOn(Fragment calendar, String day) throws Exception {
        // The grid cells and the people list belong to the same fragment view: a tap on a cell
        // fills the list.
        android.widget.GridView grid = calendar.getView().findViewById(R.id.gridview);
        ListView people = calendar.getView().findViewById(R.id.userdetails);
        waitFor(() -> grid.getAdapter() != null && grid.isShown() && AbsenceCalendarAdapter.getDates().contains(day));
        // The cell's position in the adapter's dates, minus the first visible position, picks the
        // child view to tap.
        int cell = AbsenceCalendarAdapter.getDates().indexOf(day);
        com.valmeza.android.Finger.tap(grid.getChildAt(cell - grid.getFirstVisiblePosition()));
        // Waits until the people list has at least one entry, then settles before reading its
        // texts.
        waitFor(() -> people.getAdapter() != null && people.getAdapter().getCount() > 0);
        EssTestSession.settle();
        return RequestsJobsTest.texts(people);
    }
    /**
     * The StorePulse feed button "Request Calender" opens the accrual request board (the server
     * hands the redirect's parameters); My Requests shows the request with its pay category and the
     * month's availability request; the Accrual tab lists the reasons with balances, and one opens
     * the request form, which submits.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w320dp-h640dp")
    public void feedButtonOpensTheAccrualBoardWhereARequestIsMade() throws Exception {
        LocalDate now = LocalDate.now();
        // Yesterday, or tomorrow when today is the 1st, so the day stays in the current month and
        // is never today.
        String otherDay = (now.getDayOfMonth() > 1 ? now.minusDays(1) : now.plusDays(1)).format(YMD);
        requests.add(request(31, "1001", "T", otherDay, "600", "720", "VAC", "R"));
        JsonArray availability = TestServer.get().state().list("ess_requests", "availability");
        // Adds a pending availability row dated today, which the board's My Requests list is
        // expected to show.
        JsonObject pending = addPendingAvailability(availability, now.format(YMD));
        // The feed with feedKey "5002" is deep-copied before it is opened, so the finally block
        // can restore it.
        JsonObject feed = TestServer.get().state().find("sp_feeds", "feeds", "feedKey", "5002");
        JsonObject seeded = feed.deepCopy();
        try {
            // The requests side is signed in first through openSlider; the feed screens are then
            // opened through their own test session.
            openSlider();
            LandingActivity landing = PulseTestSession.open(LandingActivity.class, PulseTestSession.signIn());
            RecyclerView feeds = landing.findViewById(R.id.pulse_feed_list_view);
            // A one-element array lets the lambda record the matching row, because captured locals
            // must be effectively final.
            View[] feedRow = new View[1];
            waitFor(() -> {
                for (int i = 0; i < feeds.getChildCount(); i++) {
                    if (texts(feeds.getChildAt(i)).contains("Price change: dairy aisle")) {
                        feedRow[0] = feeds.getChildAt(i);
                    }
                }
                return feedRow[0] != null;
            });
            tap(feedRow[0]);
            FeedDetailsActivity details = PulseTestSession.open(FeedDetailsActivity.class,
                    PulseTestSession.nextStarted(landing, FeedDetailsActivity.class, 30000));
            // once the action box and the feed's details (which Take action hands on) have loaded, Take action is tapped
            waitFor(() -> details.findViewById(R.id.quickAction).isClickable());
            // Drains the feed session's pending work before Take action is tapped.
            PulseTestSession.drain();
            tap(details.findViewById(R.id.takeAction));
            TakeActionActivity box = PulseTestSession.open(TakeActionActivity.class,
                    PulseTestSession.nextStarted(details, TakeActionActivity.class, 30000));
            RecyclerView actions = box.findViewById(R.id.action_recyclerView);
            // Exactly one action, labelled "Request Calender", is expected.
            waitFor(() -> actions.getChildCount() == 1 && texts(actions.getChildAt(0)).contains("Request Calender"));
            tap(actions.getChildAt(0).findViewById(R.id.pulse_action_text));
            Activity board = open(PulseTestSession.nextStarted(box, ESSAccrualRequestListActivity.class, 30000));
            ListView mine = board.findViewById(R.id.LV_req_details);
            // Waits for 2 rows: the seeded request and the pending availability.
            waitForRows(mine, 2);
            assertTrue(RequestsJobsTest.texts(mine).toString(), RequestsJobsTest.texts(mine).contains("Paid"));
            // the month's pending availability is listed too, with its date and its kind
            assertTrue(RequestsJobsTest.texts(mine).toString(), RequestsJobsTest.texts(mine).contains(RequestsJobsTest.shown(now.format(YMD))));
            assertTrue(RequestsJobsTest.texts(mine).toString(), RequestsJobsTest.texts(mine).contains("Temporary"));
            // The tab labels are checked before the Accrual tab is tapped.
            TextView accrualTab = board.findViewById(R.id.seg_rb_accrual);
            assertEquals("Accrual", accrualTab.getText().toString());
            assertEquals("My Requests", board.<TextView>findViewById(R.id.seg_rb_my_requests).getText().toString());
            tap(accrualTab);
            ListView reasons = waitForRows(board.findViewById(R.id.LV_accrual_details), 2);
            // the Accrual tab shows the balances alone: neither the month controls nor the request rows
            for (int id : new int[] {R.id.TV_month, R.id.IB_week_left, R.id.IB_week_right, R.id.LV_req_details}) {
                // Each listed view must be hidden; its resource entry name is the assertion
                // message.
                assertTrue(board.getResources().getResourceEntryName(id), !board.findViewById(id).isShown());
            }
            List<String> shown = RequestsJobsTest.texts(reasons);
            assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("Personal", "24 Hours", "Vacation", "62 Hours")));
            // Row 0 when "Personal" is the first text, otherwise row 1; the texts come in row
            // order.
            int personal = shown.indexOf("Personal") == 0 ? 0 : 1;
            reasons.performItemClick(reasons.getAdapter().getView(personal, null, reasons), personal, personal);
            // The clicked reason opens the add-accrual screen with "Personal" already chosen.
            Activity add = open(shadowOf(board).getNextStartedActivity());
            assertEquals(ESSAddAccrualRequestActivity.class, add.getClass());
            assertEquals("Personal", add.<TextView>findViewById(R.id.tv_reason1).getText().toString());
            RequestsJobsTest.pickDay(add.findViewById(R.id.ll_start_dt), TOMORROW);
            com.valmeza.android.Finger.tap(add.findViewById(R.id.btn_save));
            // The seeded row is at index 0, so the saved one is the second and is read at index 1.
            waitFor(() -> requests.size() == 2);
            JsonObject stored = requests.get(1).getAsJsonObject();
            assertEquals("PER", stored.get("reasonCd").getAsString());
            assertEquals("D", stored.get("availCd").getAsString());
            assertEquals(TOMORROW, stored.get("effDateSkey").getAsString());
        } finally {
            // Removes the pending row by identity and closes every screen the feed session opened.
            availability.remove(pending);
            PulseTestSession.closeAll();
            // the feed as seeded again (opening it marked it and its messages read), as other tests find it
            new ArrayList<>(feed.keySet()).forEach(feed::remove);
            // The seeded entries go back into the same object, so anything holding that reference
            // sees the feed as seeded.
            seeded.entrySet().forEach(e -> feed.add(e.getKey(), e.getValue()));
        }
    }

    /** Back on the accrual board opened from My Work leaves the board, rather than a blank screen. */
    @Test
    public void backLeavesTheAccrualBoard() throws Exception {
        openSlider();
        // FROM_MY_WORK marks the board as opened from My Work.
        Activity board = open(new Intent(RuntimeEnvironment.getApplication(), ESSAccrualRequestListActivity.class)
                .putExtra("FROM_MY_WORK", true));
        // The board must host AccrualRequestBoardFragment in its content frame.
        assertTrue(((android.support.v4.app.FragmentActivity) board).getSupportFragmentManager()
                .findFragmentById(R.id.content_frame) instanceof AccrualRequestBoardFragment);
        board.onBackPressed();
        // Back must finish the activity itself.
        assertTrue(board.isFinishing());
    }

    /** The vacation preference screen counts down to the plan's bid end, which the plan gives as yyyyMMddHHmmss digits. */
    @Test
    public void vacationPreferenceCountsDownToTheBidEnd() throws Exception {
        BidDates plan = new BidDates();
        // The end is set two days, three hours and thirty minutes ahead; the extra thirty minutes
        // keep the count at 2 days and 3 hours while the test runs.
        plan.setVacBidEnd(Long.parseLong(java.time.LocalDateTime.now().plusDays(2).plusHours(3).plusMinutes(30)
                .format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"))));
        Activity preference = open(new Intent(RuntimeEnvironment.getApplication(), ESSEnterVacationPreferenceActivity.class)
                .putExtra("BID_END_DATE", plan.getEndDate()));
        assertEquals("2", preference.<TextView>findViewById(R.id.tv_vacation_days_item).getText().toString());
        assertEquals("3", preference.<TextView>findViewById(R.id.tv_vacation_hours_item).getText().toString());
    }
}
