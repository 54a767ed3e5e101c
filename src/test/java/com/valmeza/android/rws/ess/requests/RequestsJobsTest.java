/*
 * Robolectric tests that drive the requests, leave balances, availability, delegation and
 * alternate work location screens against an in-process test server, then check the JSON rows the
 * server stores or the texts the screens draw. Each test signs in through openSlider and opens a
 * drawer item with openDrawerItem. It then moves between screens by taking the intent the current
 * activity just started and building it with open; results from picker screens are handed back
 * with receiveResult on the host's shadow. Tests seed and read the server's JSON arrays directly:
 * the leave request list is emptied before each test, and rows added to other lists are removed in
 * finally blocks. waitFor and waitForRows advance the main looper in small steps until background
 * loads and server calls have landed, which lets assertions follow asynchronous work.
 */
package com.valmeza.android.rws.ess.requests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valmeza.android.TestServer;
import com.valmeza.android.rws.ess.EssTestSession;
import com.valmeza.android.rws.ess.dashboard.ESSSliderActivity;
import com.valmeza.android.rws.ess.model2.PlanInfo;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.util.AppState;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs under Robolectric, so activities, fragments, dialogs and the main looper run on the JVM
 * without a device. Methods with the w320dp-h640dp qualifier get a small portrait screen, which is
 * why several steps bring a view on screen through Finger.reach or reachAndTap before using it.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestsJobsTest {
    /**
     * Today as yyyyMMdd in the US locale, fixed once when the class loads, so every test in a run
     * shares the same day; seeded rows and expected board labels are built from it.
     */
    private static final String TODAY = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    /**
     * Now plus 24 × 60 × 60 × 1000 = 86,400,000 ms, as yyyyMMdd. It can fall in the next month,
     * which openDetailsOfOnlyRequest and pendingAvailabilityRequestIsDeletedFromTheBoard check
     * before reading the board.
     */
    private static final String TOMORROW = new SimpleDateFormat("yyyyMMdd", Locale.US)
            .format(new Date(System.currentTimeMillis() + 24L * 60 * 60 * 1000));

    /**
     * The server state's leaveRequests array itself: the tests rely on rows added here being what
     * the app downloads, and on rows the app saves, edits or deletes showing up here for the
     * assertions.
     */
    private JsonArray requests;

    @Before
    public void signIn() throws Exception {
        // Fetched again before each test, so the field points at the array the server is using
        // now.
        requests = TestServer.get().state().list("ess_requests", "leaveRequests");
        // AppState fields are static, so values set by one test's screens would otherwise still be
        // there when the next test starts.
        AppState.selectedRequest = null;
        AppState.delegatees = null; // a delegation screen left open by an earlier test keeps its functions there
        // The array is emptied while holding its monitor, so the removals cannot interleave with
        // other code that synchronizes on the same array. Removing index 0 until the size is 0
        // keeps the same array object, so the server's reference to it stays the one the tests
        // read.
        synchronized (requests) {
            while (requests.size() > 0) {
                requests.remove(0);
            }
        }
    }

    /** The Requests drawer item lists the employee's day-off and time-off requests of the month. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w320dp-h640dp")
    public void requestBoardListsTheMonthsRequests() throws Exception {
        // First day of next month in BASIC_ISO_DATE form, which is yyyyMMdd like TODAY; a request
        // on that day must be absent from this month's board and present after one turn to the
        // right.
        String nextMonth = java.time.LocalDate.now().plusMonths(1).withDayOfMonth(1).format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE);
        // Four rows: two for employee 1001 today (a day off, and a time off from minute 600 to
        // 720), one for employee 1002 today, and one for 1001 on the first of next month. The
        // assertions below then expect four adapter rows.
        requests.add(request(1, "1001", "D", TODAY, "0", "0", "VAC", "A"));
        requests.add(request(2, "1001", "T", TODAY, "600", "720", "DOC", "R"));
        requests.add(request(3, "1002", "D", TODAY, "0", "0", "VAC", "R"));
        requests.add(request(4, "1001", "D", nextMonth, "0", "0", "VAC", "R"));
        ESSSliderActivity slider = openSlider();
        Fragment board = openDrawerItem(slider, R.string.ess_requests);
        assertTrue(board instanceof RequestListFragment);
        // waitForRows returns after 30 s even if fewer rows arrived, so the assertEquals on the
        // count below is what reports a short list.
        ListView list = waitForRows(board.getView().findViewById(R.id.LV_day_off_list), 4);
        List<String> texts = texts(list);
        // Some row must show today's date in the board's format, as shown() builds it.
        assertTrue(texts.toString(), texts.contains(shown(TODAY)));
        // Worked example of the time label: startTime 600 minutes is 600 / 60 = 10, shown as 10:00
        // AM, and endTime 720 is 720 / 60 = 12, shown as 12:00 PM, joined by a spaced hyphen.
        assertTrue(texts.toString(), texts.contains("10:00 AM - 12:00 PM"));
        assertEquals(texts.toString(), 4, list.getAdapter().getCount());
        // the arrows turn the board to the next month and back, by finger
        String today = shown(TODAY), next = shown(nextMonth);
        // waitFor polls after each arrow tap because the turned month's rows may appear only after
        // looper work runs. The left arrow must bring back exactly today's label and drop next
        // month's, so the turn is reversible.
        com.valmeza.android.Finger.tap(board.getView().findViewById(R.id.ll_arrow_right));
        waitFor(() -> texts(list).contains(next) && !texts(list).contains(today));
        com.valmeza.android.Finger.tap(board.getView().findViewById(R.id.ll_arrow_left));
        waitFor(() -> texts(list).contains(today) && !texts(list).contains(next));
    }

    /** msmith, whom the seed gives no availability, sees his pending time off on the board. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w320dp-h640dp")
    public void boardOfAUserWithoutAvailabilityListsHisRequests() throws Exception {
        // A time off for employee 1002 today. The second account's board is expected to draw it as
        // two adapter rows, one of them showing today's date.
        requests.add(request(5, "1002", "T", TODAY, "600", "720", "DOC", "R"));
        // openSlider with explicit credentials signs in as the second test account instead of the
        // default one.
        Fragment board = openDrawerItem(openSlider("msmith", "Welcome2"), R.string.ess_requests);
        ListView list = waitForRows(board.getView().findViewById(R.id.LV_day_off_list), 2);
        assertTrue("no rows listed", list.getAdapter() != null);
        assertEquals(texts(list).toString(), 2, list.getAdapter().getCount());
        // getChildAt(1).isShown() checks that the second row is laid out and visible on the small
        // screen, not only present in the adapter.
        assertTrue(texts(list).toString(), texts(list).contains(shown(TODAY)) && list.getChildAt(1).isShown());
    }

    /** A new day-off request, reason picked from the server's list, is stored on the server. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w320dp-h640dp")
    public void newDayOffRequestIsSubmitted() throws Exception {
        ESSSliderActivity slider = openSlider();
        Fragment board = openDrawerItem(slider, R.string.ess_requests);
        com.valmeza.android.Finger.tap(board.getView().findViewById(R.id.BTN_add_day_off));
        // Tapping Add starts an activity. getNextStartedActivity pops that intent from the
        // shadow's queue, so each start must be read once, in order, before the next one;
        // otherwise a later read returns an older intent.
        Activity add = open(shadowOf(slider).getNextStartedActivity());
        com.valmeza.android.Finger.tap(add.findViewById(R.id.tv_reason));
        // The reason picker's intent is kept because receiveResult must be given that same intent
        // to deliver the picker's result to the add screen.
        Intent pick = shadowOf(add).getNextStartedActivity();
        Activity picker = open(pick);
        android.support.v7.widget.RecyclerView reasons = picker.findViewById(R.id.accrual_reason_list);
        // The picker loads its reasons asynchronously; exactly two are expected from the server's
        // list.
        waitFor(() -> reasons.getAdapter() != null && reasons.getAdapter().getItemCount() == 2);
        // Measuring and laying out the RecyclerView by hand at 480 by 800 makes it create child
        // views, without which getChildAt(0) has nothing to return.
        reasons.measure(0, 0);
        reasons.layout(0, 0, 480, 800);
        View personal = reasons.getChildAt(0);
        assertEquals("Personal", ((TextView) personal.findViewById(R.id.TV_text)).getText().toString());
        // Clicking the row makes the picker set its result. The picker and the add screen are
        // built separately, so the result is passed across by receiveResult on the next line.
        personal.performClick();
        shadowOf(add).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Half a second of looper time lets the add screen apply the picked reason before the date
        // is chosen.
        idle(500);
        // pickDay opens the start date calendar and taps tomorrow, turning the calendar a month
        // when tomorrow is in the next one.
        pickDay(add.findViewById(R.id.ll_start_dt), TOMORROW);
        // Save waits until the effective duration field has any text, which shows that the date
        // choice has been processed.
        waitFor(() -> add.<TextView>findViewById(R.id.tv_eff_duration).length() > 0);
        com.valmeza.android.Finger.tap(add.findViewById(R.id.btn_save));
        // The @Before clearing leaves the server list empty, so a size of 1 means the save was
        // stored, and the row is read at index 0.
        waitFor(() -> requests.size() == 1);
        JsonObject stored = requests.get(0).getAsJsonObject();
        assertEquals("D", stored.get("availCd").getAsString());
        // The reason shown as Personal is stored by its code PER.
        assertEquals("PER", stored.get("reasonCd").getAsString());
        assertEquals(TOMORROW, stored.get("effDateSkey").getAsString());
        // A day off on one picked day stores that same day as both start and end.
        assertEquals(TOMORROW, stored.get("endDateSkey").getAsString());
        assertEquals("1001", stored.get("employeeId").getAsString());
    }

    /** Taps a date row by finger and, in the calendar it opens, the day (yyyyMMdd), turning to its month if needed. */
    static void pickDay(View row, String day) {
        // reachAndTap first brings the row into view when needed, then taps it, which opens the
        // calendar dialog.
        com.valmeza.android.Finger.reachAndTap(row);
        // The calendar is taken as the most recent dialog shown, so nothing else may open a dialog
        // between the tap and this line.
        android.app.Dialog calendar = ShadowDialog.getLatestDialog();
        // Rewrites yyyyMMdd as yyyy-MM-dd: characters 0 to 3 are the year, 4 and 5 the month, 6
        // and 7 the day. That is the form the calendar's day cells carry as view tags.
        String iso = day.substring(0, 4) + "-" + day.substring(4, 6) + "-" + day.substring(6);
        // At most one turn forward is made, so the day must be in the month shown first or the one
        // after; a day further away is found by neither lookup.
        if (calendar.findViewById(R.id.cal_recycler_view).findViewWithTag(iso) == null) {
            com.valmeza.android.Finger.tap(calendar.findViewById(R.id.right_month_btn));
        }
        // The cell is looked up again because the earlier lookup ran before the possible month
        // turn.
        com.valmeza.android.Finger.tap(calendar.findViewById(R.id.cal_recycler_view).findViewWithTag(iso));
    }

    /** A time off of two hours from 10 am tomorrow is sent in minutes of the day. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w320dp-h640dp")
    public void newTimeOffRequestIsSubmitted() throws Exception {
        ESSSliderActivity slider = openSlider();
        com.valmeza.android.Finger.tap(openDrawerItem(slider, R.string.ess_requests).getView().findViewById(R.id.BTN_add_day_off));
        Activity add = open(shadowOf(slider).getNextStartedActivity());
        // After choosing time off, the assertion checks that the day off choice was cleared by the
        // tap.
        com.valmeza.android.Finger.tap(add.findViewById(R.id.btn_time_off));
        assertTrue(!add.<android.widget.RadioButton>findViewById(R.id.btn_day_off).isChecked());
        // Time off has its own date row, ll_time_start_dt, separate from the day off row.
        pickDay(add.findViewById(R.id.ll_time_start_dt), TOMORROW);
        com.valmeza.android.Finger.tap(add.findViewById(R.id.ll_from));
        // The From dialog's boxes are found by view tag in its window and tapped in this order;
        // the outcome is the startTime of 600 asserted at the end.
        for (String box : new String[] {"10", "13", "17"}) {
            com.valmeza.android.Finger.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(box));
        }
        com.valmeza.android.Finger.tap(add.findViewById(R.id.ll_duration));
        // The duration dialog may close after the first box, so each tap happens only while it is
        // still showing; if it closes after 2, the tap on 24 is skipped.
        for (String box : new String[] {"2", "24"}) {
            if (ShadowDialog.getLatestDialog().isShowing()) {
                com.valmeza.android.Finger.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(box));
            }
        }
        com.valmeza.android.Finger.tap(add.findViewById(R.id.tv_reason));
        // choose pops the reason picker's intent, taps the Doctor visit row and returns the
        // result; the code DOC is asserted in the stored row.
        choose(add, R.id.accrual_reason_list, "Doctor visit");
        com.valmeza.android.Finger.tap(add.findViewById(R.id.btn_save));
        waitFor(() -> requests.size() == 1);
        JsonObject stored = requests.get(0).getAsJsonObject();
        assertEquals("T", stored.get("availCd").getAsString());
        assertEquals("DOC", stored.get("reasonCd").getAsString());
        assertEquals(TOMORROW, stored.get("effDateSkey").getAsString());
        // Minutes of the day: From 10:00 is 10 × 60 = 600, and two hours later is 600 + 120 = 720.
        assertEquals("600", stored.get("startTime").getAsString());
        assertEquals("720", stored.get("endTime").getAsString());
    }

    /** The screen turns while the From picker is open: the screen comes back and From opens a picker that sets the time. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w320dp-h640dp")
    public void fromPickerOpenWhenTheScreenTurnsLeavesTheScreenWorking() throws Exception {
        ESSSliderActivity slider = openSlider();
        com.valmeza.android.Finger.tap(openDrawerItem(slider, R.string.ess_requests).getView().findViewById(R.id.BTN_add_day_off));
        // Built through an ActivityController instead of open, because the controller is what
        // offers recreate.
        org.robolectric.android.controller.ActivityController<ESSAddRequestActivity> screen = Robolectric.buildActivity(
                ESSAddRequestActivity.class, shadowOf(slider).getNextStartedActivity()).setup();
        com.valmeza.android.Finger.tap(screen.get().findViewById(R.id.btn_time_off));
        // The From picker is open when the screen is recreated on the next line.
        com.valmeza.android.Finger.tap(screen.get().findViewById(R.id.ll_from));
        // recreate destroys the activity and builds a new instance from its saved state, as a
        // configuration change does; the old instance's views are not used after this.
        Activity add = screen.recreate().get();
        idle(500);
        // Time off and From are tapped again on the recreated instance, whose views are new
        // objects.
        com.valmeza.android.Finger.tap(add.findViewById(R.id.btn_time_off));
        com.valmeza.android.Finger.tap(add.findViewById(R.id.ll_from));
        for (String box : new String[] {"10", "13", "17"}) {
            com.valmeza.android.Finger.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(box));
        }
        // The same box sequence as in newTimeOffRequestIsSubmitted, where it is stored as 600,
        // must read 10:00 AM on the recreated screen.
        assertEquals("10:00 AM", ((TextView) add.findViewById(R.id.tv_from)).getText().toString());
    }

    /** An approved request of tomorrow, opened from the board, is cancelled on the server. */
    @Test
    public void approvedRequestIsCancelledFromItsDetails() throws Exception {
        // Status A is shown as Approved on the details screen; the request is dated tomorrow.
        requests.add(request(7, "1001", "T", TOMORROW, "600", "720", "DOC", "A"));
        Activity details = openDetailsOfOnlyRequest();
        assertEquals("Approved", ((TextView) details.findViewById(R.id.tv_status)).getText().toString());
        assertEquals("Time Off Details", ((TextView) details.findViewById(R.id.tv_add_req_title)).getText().toString());
        assertEquals(View.VISIBLE, details.findViewById(R.id.btn_cancel).getVisibility());
        details.findViewById(R.id.btn_cancel).performClick();
        // android.R.id.button1 is the AlertDialog's positive button, so this confirms the cancel.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        // A cancel keeps the row on the server and changes its status code to C, unlike the delete
        // test, where the row goes away.
        waitFor(() -> "C".equals(requests.get(0).getAsJsonObject().get("reqStatusCd").getAsString()));
    }

    /** A request still waiting for review is deleted from its details. */
    @Test
    public void pendingRequestIsDeletedFromItsDetails() throws Exception {
        // Status R, waiting for review, is the case in which Delete must be visible.
        requests.add(request(9, "1001", "D", TOMORROW, "0", "0", "VAC", "R"));
        Activity details = openDetailsOfOnlyRequest();
        assertEquals(View.VISIBLE, details.findViewById(R.id.btn_delete).getVisibility());
        details.findViewById(R.id.btn_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        // Deleting removes the row from the server list outright, leaving it empty.
        waitFor(() -> requests.size() == 0);
    }

    /** A pending day off is edited from its details to end a day later. */
    @Test
    public void pendingDayOffIsEditedFromItsDetails() throws Exception {
        requests.add(request(11, "1001", "D", TOMORROW, "0", "0", "VAC", "R"));
        Activity details = openDetailsOfOnlyRequest();
        assertEquals(View.VISIBLE, details.findViewById(R.id.btn_edit).getVisibility());
        details.findViewById(R.id.btn_edit).performClick();
        Activity edit = open(shadowOf(details).getNextStartedActivity());
        TextView reason = edit.findViewById(R.id.tv_reason);
        // The edit screen fills its reason from the code VAC and shows it as Vacation; waiting for
        // that shows the form was loaded before it is changed.
        waitFor(() -> "Vacation".equals(reason.getText().toString()));
        Date dayAfter = new SimpleDateFormat("yyyyMMdd", Locale.US).parse(TOMORROW);
        // Adds 86,400,000 ms to tomorrow's midnight to get the day after, the new end date.
        dayAfter = new Date(dayAfter.getTime() + 24L * 60 * 60 * 1000);
        ((TextView) edit.findViewById(R.id.tv_end)).setText(new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(dayAfter));
        // The new end date goes straight into the field's text in MM/dd/yyyy, the form this test
        // expects the screen to read back when saving.
        edit.findViewById(R.id.btn_save).performClick();
        String expected = new SimpleDateFormat("yyyyMMdd", Locale.US).format(dayAfter);
        // The stored endDateSkey must be that same day in yyyyMMdd.
        waitFor(() -> expected.equals(requests.get(0).getAsJsonObject().get("endDateSkey").getAsString()));
    }

    /** Opens the board at tomorrow's month and the details of its one request. */
    private static Activity openDetailsOfOnlyRequest() throws Exception {
        ESSSliderActivity slider = openSlider();
        Fragment board = openDrawerItem(slider, R.string.ess_requests);
        // Compares the yyyyMM prefixes. When tomorrow is in the next month, which happens on the
        // month's last day, the board is turned right so tomorrow's request is on it.
        if (!TOMORROW.substring(0, 6).equals(TODAY.substring(0, 6))) {
            board.getView().findViewById(R.id.IB_month_right).performClick();
        }
        // Waits for at least two adapter rows and clicks position 1, so the board must draw the
        // request seeded for tomorrow at that position.
        ListView list = waitForRows(board.getView().findViewById(R.id.LV_day_off_list), 2);
        // performItemClick is given a freshly drawn row view, since the ListView's children need
        // not be laid out.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        // The details screen is started by the slider, so its intent is read from the slider's
        // queue.
        return open(shadowOf(slider).getNextStartedActivity());
    }

    /** Adds a copy of the first availability row as temporary request 7, waiting for review, for the one day (yyyyMMdd). */
    static JsonObject addPendingAvailability(JsonArray availability, String day) {
        // deepCopy leaves the seeded first row unchanged; only the copy is marked and added.
        JsonObject pending = availability.get(0).getAsJsonObject().deepCopy();
        // T marks the copy temporary, and R below marks it waiting for review.
        pending.addProperty("permTempInd", "T");
        pending.addProperty("reqStatusCd", "R");
        // Dates are stored as numbers here, parsed from the yyyyMMdd text, while leave request
        // rows keep them as strings.
        pending.addProperty("effDateSkey", Integer.parseInt(day));
        pending.addProperty("endDateSkey", Integer.parseInt(day));
        // The copy is returned so the caller can wait for its removal and remove it in finally.
        pending.addProperty("requestNo", 7);
        pending.addProperty("requestedOn", "20261201");
        availability.add(pending);
        return pending;
    }

    /** Jobs 16 and 20: a pending availability request of next week is listed on the board and deleted from its own week. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w320dp-h640dp")
    public void pendingAvailabilityRequestIsDeletedFromTheBoard() throws Exception {
        // The server's availability list; the pending copy added below is removed in finally, or
        // it would stay for later tests.
        JsonArray availability = TestServer.get().state().list("ess_requests", "availability");
        // Now plus 7 × 86,400,000 = 604,800,000 ms, formatted as yyyyMMdd.
        String nextWeek = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(System.currentTimeMillis() + 7L * 24 * 60 * 60 * 1000));
        JsonObject pending = addPendingAvailability(availability, nextWeek);
        try {
            ESSSliderActivity slider = openSlider();
            Fragment board = openDrawerItem(slider, R.string.ess_requests);
            ListView list = board.getView().findViewById(R.id.LV_day_off_list);
            waitFor(() -> list.getAdapter() != null);
            // Turns the board a month when next week falls in the next month, matched on the
            // yyyyMM prefix as in openDetailsOfOnlyRequest.
            if (!nextWeek.substring(0, 6).equals(TODAY.substring(0, 6))) {
                com.valmeza.android.Finger.tap(board.getView().findViewById(R.id.ll_arrow_right));
            }
            String row = shown(nextWeek);
            // More than one child is required because the row tapped next is the one at adapter
            // position 1.
            waitFor(() -> texts(list).contains(row) && list.getChildCount() > 1);
            // Child index = adapter position minus first visible position. Unscrolled, 1 − 0 picks
            // child 1; scrolled so position 1 is first, 1 − 1 picks child 0.
            com.valmeza.android.Finger.tap(list.getChildAt(1 - list.getFirstVisiblePosition()));
            idle(200);
            Activity week = open(shadowOf(slider).getNextStartedActivity());
            // The week screen's title must be the first day of next week's week, as
            // TimeUtils.startOfWeek gives it, in dd, MMM form with the default locale.
            assertEquals(new SimpleDateFormat("dd, MMM", Locale.getDefault()).format(com.valmeza.android.rws.ess.helpers.TimeUtils
                    .startOfWeek(new SimpleDateFormat("yyyyMMdd", Locale.US).parse(nextWeek))), week.<TextView>findViewById(R.id.tv_month).getText().toString());
            // Texts of the whole window are collected on each poll until one equals the temporary
            // label.
            waitFor(() -> {
                List<String> texts = new ArrayList<>();
                collect(week.getWindow().getDecorView(), texts);
                return texts.contains(week.getString(R.string.ess_temporary));
            });
            assertEquals(View.VISIBLE, week.findViewById(R.id.btn_del).getVisibility());
            com.valmeza.android.Finger.reachAndTap(week.findViewById(R.id.btn_del));
            com.valmeza.android.Finger.tap(ShadowDialog.getLatestDialog().findViewById(android.R.id.button1));
            // JsonArray.contains compares by content, so this waits until no row equal to the copy
            // is left on the server.
            waitFor(() -> !availability.contains(pending));
        } finally {
            // Removes the copy even when an assertion above failed; if the app already deleted it,
            // nothing matches and nothing is removed.
            availability.remove(pending);
        }
    }

    /** The leave balances screen shows each reason's total, used and remaining hours. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w320dp-h640dp")
    public void leaveBalancesShowTheRemainingHours() throws Exception {
        // A two-hour Vacation time off, from minute 600 to 720 and waiting for review, is on the
        // server while the balances load.
        requests.add(request(8, "1001", "T", TODAY, "600", "720", "VAC", "R"));
        JsonArray seeded = TestServer.get().state().list("ess_requests", "balances");
        // The second seeded balance row is copied and recoded as DOC with a total of 12.0, which
        // the table must show as 12.00.
        JsonObject doctor = seeded.get(1).getAsJsonObject().deepCopy();
        doctor.addProperty("tmoffCd", "DOC");
        doctor.addProperty("tmoffCdDesc", "Doctor visit");
        doctor.addProperty("total", 12.0);
        seeded.add(doctor);
        try {
            ESSSliderActivity slider = openSlider();
            Fragment balances = openDrawerItem(slider, R.string.ess_leave_bal);
            ViewGroup table = balances.getView().findViewById(R.id.tl_balTable);
            // The table must have at least six children before reading, since the row at child
            // index 4 is read below.
            waitFor(() -> table.getChildCount() >= 6);
            List<String> texts = new ArrayList<>();
            collect(table, texts);
            // Amounts are drawn with two decimals, so the values are matched as text such as
            // 80.00.
            assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("Vacation", "80.00", "16.00", "62.00")));
            assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("Personal", "24.00", "0.00")));
            // the third balance is read on the screen, after a drag if it needs one
            TextView third = table.getChildAt(4).findViewById(R.id.TV_balance);
            // Finger.reach drags until the third balance is on screen; isShown below checks that
            // it is visible there, not only filled in.
            com.valmeza.android.Finger.reach(third);
            assertEquals("12.00", third.getText().toString());
            assertTrue(third.isShown());
            // the date header, which picks the balances' date, takes a finger
            com.valmeza.android.Finger.tap(balances.getView().findViewById(R.id.tv_date_hdr));
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            // Removes the added balance even if the test failed; the pending leave request is
            // cleared by the next @Before.
            seeded.remove(doctor);
        }
    }

    /** The availability month colours the base days of the permanent availability; a day opens its week. */
    @Test
    public void availabilityMonthShowsThePermanentAvailabilityAndItsWeek() throws Exception {
        ESSSliderActivity slider = openSlider();
        Fragment month = openDrawerItem(slider, R.string.ess_availability);
        android.widget.GridView grid = month.getView().findViewById(R.id.gridview);
        // The grid is usable once it has an adapter and is visible.
        waitFor(() -> grid.getAdapter() != null && grid.getVisibility() == View.VISIBLE);
        List<String> weekLabels = new ArrayList<>();
        List<Integer> baseDays = new ArrayList<>();
        // The base colour is read from resources and compared with ColorDrawable backgrounds; a
        // cell with another kind of background or another colour is not counted.
        int baseColour = slider.getResources().getColor(R.color.ess_avail_base);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            TextView date = cell.findViewById(R.id.date);
            // Cells at positions 0, 8, 16 and so on are read as week labels from their nondate
            // view; every other cell is a date cell whose background is checked.
            if (i % 8 == 0) {
                weekLabels.add(((TextView) cell.findViewById(R.id.nondate)).getText().toString());
            } else if (date.getBackground() instanceof android.graphics.drawable.ColorDrawable
                    && ((android.graphics.drawable.ColorDrawable) date.getBackground()).getColor() == baseColour) {
                baseDays.add(i);
            }
        }
        assertTrue(weekLabels.toString(), weekLabels.contains("P"));
        // The base day count covers date cells only, never label cells, and must reach 20.
        assertTrue("base days " + baseDays, baseDays.size() >= 20);
        int day = baseDays.get(0);
        // The first base day is clicked with its adapter position as both position and id; its
        // week screen is started by the slider.
        grid.performItemClick(grid.getAdapter().getView(day, null, grid), day, day);
        Activity week = open(shadowOf(slider).getNextStartedActivity());
        // The week screen must show both the approved and the permanent labels somewhere in its
        // window, read through collect.
        waitFor(() -> {
            List<String> texts = new ArrayList<>();
            collect(week.getWindow().getDecorView(), texts);
            return texts.contains(week.getString(R.string.ess_approved)) && texts.contains(week.getString(R.string.ess_permanent));
        });
    }

    /** A permanent availability, all days available between two picked weeks, is sent for review by finger. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w320dp-h640dp")
    public void availabilityRequestIsSubmitted() throws Exception {
        JsonArray availability = TestServer.get().state().list("ess_requests", "availability");
        // before marks where the app's new rows will be appended; they are read from that index
        // on, and the list is cut back to that size in finally.
        int before = availability.size();
        try {
            ESSSliderActivity slider = openSlider();
            Fragment month = openDrawerItem(slider, R.string.ess_availability);
            com.valmeza.android.Finger.tap(month.getView().findViewById(R.id.BTN_add_avail));
            Activity add = open(shadowOf(slider).getNextStartedActivity());
            // The permanent option and the all days toggle are set before the weeks are picked.
            com.valmeza.android.Finger.reachAndTap(add.findViewById(R.id.r_perm));
            com.valmeza.android.Finger.reachAndTap(add.findViewById(R.id.all_days_available_toggle));
            // Each week picker gets its own last listed week through pickLastWeek.
            pickLastWeek(add, R.id.LL_effective_week);
            pickLastWeek(add, R.id.LL_end_week);
            com.valmeza.android.Finger.reachAndTap(add.findViewById(R.id.btn_submit));
            waitFor(() -> availability.size() > before);
            // The first new row must carry the permanent flag P, status R, the default account's
            // id 1001 and a positive duration021.
            JsonObject row = availability.get(before).getAsJsonObject();
            assertEquals("P", row.get("permTempInd").getAsString());
            assertEquals("R", row.get("reqStatusCd").getAsString());
            assertEquals("1001", row.get("employeeId").getAsString());
            assertTrue(row.toString(), row.get("duration021").getAsInt() > 0);
            JsonObject preferred = null;
            // Scans every new row for basePrefOcInd PR; the last match is kept, and at least one
            // with a positive duration021 is required.
            for (int i = before; i < availability.size(); i++) {
                if ("PR".equals(availability.get(i).getAsJsonObject().get("basePrefOcInd").getAsString())) {
                    preferred = availability.get(i).getAsJsonObject();
                }
            }
            assertTrue(String.valueOf(preferred), preferred != null && preferred.get("duration021").getAsInt() > 0);
        } finally {
            // Removing at index before until the size falls back shifts each later row down, so
            // every row the app added is dropped.
            while (availability.size() > before) {
                availability.remove(before);
            }
        }
    }

    /** Next year's tab of the week picker lists its January weeks; one is picked as each week and stored. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w320dp-h640dp")
    public void availabilityForJanuaryOfNextYearIsSubmitted() throws Exception {
        JsonArray availability = TestServer.get().state().list("ess_requests", "availability");
        int before = availability.size();
        // Next year's four-digit year followed by 01, the yyyyMM prefix both stored dates must
        // start with.
        String january = (java.time.LocalDate.now().getYear() + 1) + "01";
        try {
            ESSSliderActivity slider = openSlider();
            com.valmeza.android.Finger.tap(openDrawerItem(slider, R.string.ess_availability).getView().findViewById(R.id.BTN_add_avail));
            Activity add = open(shadowOf(slider).getNextStartedActivity());
            com.valmeza.android.Finger.reachAndTap(add.findViewById(R.id.r_perm));
            com.valmeza.android.Finger.reachAndTap(add.findViewById(R.id.all_days_available_toggle));
            // The effective week is the first January week listed and the end week the last, so
            // the range stays inside next January.
            pickJanuaryWeek(add, R.id.LL_effective_week, false);
            pickJanuaryWeek(add, R.id.LL_end_week, true);
            com.valmeza.android.Finger.reachAndTap(add.findViewById(R.id.btn_submit));
            waitFor(() -> availability.size() > before);
            JsonObject row = availability.get(before).getAsJsonObject();
            assertTrue(row.toString(), row.get("effDateSkey").getAsString().startsWith(january)
                    && row.get("endDateSkey").getAsString().startsWith(january));
        } finally {
            while (availability.size() > before) {
                availability.remove(before);
            }
        }
    }

    /** Opens the week picker from the row, turns to next year's tab and taps its first (or last) January week by finger. */
    private static void pickJanuaryWeek(Activity add, int row, boolean last) throws Exception {
        // The week picker started by the row is read from the add screen's queue before its
        // next-year tab is tapped.
        com.valmeza.android.Finger.reachAndTap(add.findViewById(row));
        Intent pick = shadowOf(add).getNextStartedActivity();
        Activity weeks = open(pick);
        com.valmeza.android.Finger.tap(weeks.findViewById(R.id.tv_next_year));
        idle(200);
        ListView list = weeks.findViewById(R.id.week_list);
        // A pattern for a row label: the week indicator string, a space, 01/, any two digits, /,
        // and next year, so every January week label of next year matches.
        String week = weeks.getString(R.string.ess_week_indicator) + " 01/\\d\\d/" + (java.time.LocalDate.now().getYear() + 1);
        List<View> rows = new ArrayList<>();
        // Only laid-out children are scanned, so the January weeks must be among the rows the
        // ListView has drawn.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.TV_text)).getText().toString().matches(week)) {
                rows.add(list.getChildAt(i));
            }
        }
        // At least two matches are required so the first and last picks can differ.
        assertTrue(texts(list).toString(), rows.size() > 1);
        com.valmeza.android.Finger.tap(rows.get(last ? rows.size() - 1 : 0));
        idle(200);
        // The picker's result goes back to the add screen with the same intent that started it.
        shadowOf(add).receiveResult(pick, shadowOf(weeks).getResultCode(), shadowOf(weeks).getResultIntent());
    }

    /** A temporary week with Monday's own Base and Preferred times, picked on the times screen by finger, is sent for review. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w320dp-h640dp")
    public void availabilityTimesOfADayAreSubmitted() throws Exception {
        JsonArray availability = TestServer.get().state().list("ess_requests", "availability");
        int before = availability.size();
        try {
            ESSSliderActivity slider = openSlider();
            com.valmeza.android.Finger.tap(openDrawerItem(slider, R.string.ess_availability).getView().findViewById(R.id.BTN_add_avail));
            Activity add = open(shadowOf(slider).getNextStartedActivity());
            com.valmeza.android.Finger.reachAndTap(add.findViewById(R.id.r_temp));
            ViewGroup days = add.findViewById(R.id.tl_avail);
            // Taps the day row whose tv_day text equals the localized Monday string; rows without
            // a tv_day are skipped.
            for (int i = 0; i < days.getChildCount(); i++) {
                TextView day = days.getChildAt(i).findViewById(R.id.tv_day);
                if (day != null && add.getString(R.string.ess_mon).equals(day.getText().toString())) {
                    com.valmeza.android.Finger.reachAndTap(day);
                }
            }
            // The times screen's intent is kept for receiveResult after Submit.
            Intent timesIntent = shadowOf(add).getNextStartedActivity();
            Activity times = open(timesIntent);
            // only the chosen type's list shows
            assertTrue(times.findViewById(R.id.ll_body_AV).isShown() && !times.findViewById(R.id.ll_body_PF).isShown()
                    && !times.findViewById(R.id.ll_body_SO).isShown());
            // Base from 9 to 5 is asserted below as start021 = 9 × 60 = 540 and duration021 = (17
            // − 9) × 60 = 480.
            pickTimes(times, R.id.ll_body_AV, "9", "5");
            // tv_PF switches the screen to the Preferred list before its times are picked.
            com.valmeza.android.Finger.tap(times.findViewById(R.id.tv_PF));
            // Preferred from 10 to 2 is asserted as start021 = 10 × 60 = 600 and duration021 = (14
            // − 10) × 60 = 240.
            pickTimes(times, R.id.ll_body_PF, "10", "2");
            com.valmeza.android.Finger.tap(times.findViewById(R.id.btn_submit));
            shadowOf(add).receiveResult(timesIntent, shadowOf(times).getResultCode(), shadowOf(times).getResultIntent());
            pickLastWeek(add, R.id.LL_effective_week);
            pickLastWeek(add, R.id.LL_end_week);
            com.valmeza.android.Finger.reachAndTap(add.findViewById(R.id.btn_submit));
            waitFor(() -> availability.size() > before);
            // One Base row and one Preferred row are expected, and nothing else.
            assertEquals("a Base and a Preferred row", before + 2, availability.size());
            for (int i = before; i < availability.size(); i++) {
                JsonObject row = availability.get(i).getAsJsonObject();
                String type = row.get("basePrefOcInd").getAsString();
                assertEquals("T", row.get("permTempInd").getAsString());
                // BA rows must hold the Base times and any other type the Preferred times.
                assertEquals(row.toString(), "BA".equals(type) ? 540 : 600, row.get("start021").getAsInt());
                assertEquals(row.toString(), "BA".equals(type) ? 480 : 240, row.get("duration021").getAsInt());
            }
        } finally {
            while (availability.size() > before) {
                availability.remove(before);
            }
        }
    }

    /** On the times screen, Delete on the middle one of three rows removes that row, not the last. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w320dp-h640dp")
    public void availabilityRowDeletedInTheMiddleIsTheOneRemoved() throws Exception {
        ESSSliderActivity slider = openSlider();
        com.valmeza.android.Finger.tap(openDrawerItem(slider, R.string.ess_availability).getView().findViewById(R.id.BTN_add_avail));
        Activity add = open(shadowOf(slider).getNextStartedActivity());
        com.valmeza.android.Finger.reachAndTap(add.findViewById(R.id.r_temp));
        ViewGroup days = add.findViewById(R.id.tl_avail);
        for (int i = 0; i < days.getChildCount(); i++) {
            TextView day = days.getChildAt(i).findViewById(R.id.tv_day);
            if (day != null && add.getString(R.string.ess_mon).equals(day.getText().toString())) {
                com.valmeza.android.Finger.reachAndTap(day);
            }
        }
        Activity times = open(shadowOf(add).getNextStartedActivity());
        ViewGroup body = times.findViewById(R.id.ll_body_AV);
        // Tapping Add on the first row and then on the new second row grows the list to three
        // rows.
        com.valmeza.android.Finger.reachAndTap(body.getChildAt(0).findViewById(R.id.btn_add));
        com.valmeza.android.Finger.reachAndTap(body.getChildAt(1).findViewById(R.id.btn_add));
        assertEquals(3, body.getChildCount());
        // Start and end box sequences, tapped in the latest dialog after each field of the middle
        // row is opened.
        String[][] picks = {{"9", "13", "17"}, {"5", "13", "18"}};
        int[] fields = {R.id.tv_start_time, R.id.tv_end_time};
        for (int f = 0; f < 2; f++) {
            com.valmeza.android.Finger.reachAndTap(body.getChildAt(1).findViewById(fields[f]));
            for (String box : picks[f]) {
                com.valmeza.android.Finger.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(box));
            }
        }
        // A filled start time shows the picks reached the middle row before it is deleted.
        assertTrue(((TextView) body.getChildAt(1).findViewById(R.id.tv_start_time)).getText().length() > 0);
        com.valmeza.android.Finger.reachAndTap(body.getChildAt(1).findViewById(R.id.btn_del));
        assertEquals(2, body.getChildCount());
        // Both remaining rows must have empty start times; had Delete removed the last row, the
        // filled middle row would still be here.
        for (int i = 0; i < body.getChildCount(); i++) {
            assertEquals("row " + i, "", ((TextView) body.getChildAt(i).findViewById(R.id.tv_start_time)).getText().toString());
        }
    }

    /** On the times screen, ticks Monday in the list's row and picks its start and end hours (AM, then PM) by finger. */
    private static void pickTimes(Activity times, int list, String startHour, String endHour) {
        ViewGroup row = times.findViewById(list);
        // The row's tmo box is ticked before its times are set.
        com.valmeza.android.Finger.tap(row.findViewById(R.id.tmo));
        // Each field's dialog gets its hour box first, then two more boxes; for example start 9
        // and end 5 give the Base times asserted in availabilityTimesOfADayAreSubmitted.
        String[][] picks = {{startHour, "13", "17"}, {endHour, "13", "18"}};
        int[] fields = {R.id.tv_start_time, R.id.tv_end_time};
        for (int f = 0; f < 2; f++) {
            com.valmeza.android.Finger.reachAndTap(row.findViewById(fields[f]));
            for (String box : picks[f]) {
                com.valmeza.android.Finger.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(box));
            }
        }
    }

    /** A manager's delegation list shows the delegations in force, from the server. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w320dp-h640dp")
    public void managerSeesTheDelegationsInForce() throws Exception {
        // The second account signs in here as the manager; its delegation list must show exactly
        // one delegation once loaded.
        ESSSliderActivity slider = openSlider("msmith", "Welcome2");
        Fragment delegation = openDrawerItem(slider, R.string.ess_delegation);
        android.support.v7.widget.RecyclerView list = delegation.getView().findViewById(R.id.delegation_recycler_view);
        // Adapter count and laid-out child count must both be 1, so the single row's texts can be
        // read from child 0.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        List<String> texts = new ArrayList<>();
        collect(list.getChildAt(0), texts);
        assertTrue(texts.toString(), texts.contains("Covering the store during the manager's leave"));
        assertTrue(texts.toString(), texts.contains("Store manager"));
        // the filter, to a function that nobody holds, empties the list
        com.valmeza.android.Finger.tap(delegation.getView().findViewById(R.id.BTN_filter));
        // The filter screen's intent is kept so its result can be returned to the slider after
        // Apply.
        Intent filterIntent = shadowOf(slider).getNextStartedActivity();
        Activity filter = open(filterIntent);
        com.valmeza.android.Finger.tap(filter.findViewById(R.id.ll_function));
        choose(filter, R.id.reasons_recycler_view, "Edit the store schedule");
        com.valmeza.android.Finger.tap(filter.findViewById(R.id.BTN_apply));
        // The filter result goes to the slider, the activity that started the filter.
        shadowOf(slider).receiveResult(filterIntent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        // No delegation holds the chosen function, so an empty adapter is the expected result.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 0);
    }

    /** A manager delegates a function to an associate of the store, picked through the selectors. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w320dp-h640dp")
    public void managerDelegatesAFunctionToAnAssociate() throws Exception {
        JsonArray delegations = TestServer.get().state().list("ess_requests", "delegations");
        int before = delegations.size();
        try {
            ESSSliderActivity slider = openSlider("msmith", "Welcome2");
            Fragment delegation = openDrawerItem(slider, R.string.ess_delegation);
            com.valmeza.android.Finger.tap(delegation.getView().findViewById(R.id.BTN_add_delegation));
            Activity add = open(shadowOf(slider).getNextStartedActivity());
            TextView reason = add.findViewById(R.id.tv_reason1);
            // one reason control, the one the form reads, and it says what it is
            assertTrue(!add.findViewById(R.id.tv_reason).isShown() && add.getString(R.string.ess_select_reason).equals(reason.getHint().toString()));
            // Tapping the visible reason control opens the reason picker, from which choose takes
            // Training.
            com.valmeza.android.Finger.tap(reason);
            choose(add, R.id.reasons_recycler_view, "Training");
            // Four functions are added one at a time through the function screen, each for the
            // same unit and the same delegate, picked by name.
            String[] names = {"Approve leave requests", "Edit the store schedule", "Approve timecards", "Approve availability requests"};
            for (String name : names) {
                com.valmeza.android.Finger.reachAndTap(add.findViewById(R.id.iv_add_function));
                Intent functionIntent = shadowOf(add).getNextStartedActivity();
                Activity function = open(functionIntent);
                com.valmeza.android.Finger.tap(function.findViewById(R.id.tv_function));
                choose(function, R.id.reasons_recycler_view, name);
                com.valmeza.android.Finger.tap(function.findViewById(R.id.tv_unit));
                choose(function, R.id.reasons_recycler_view, "Store 101 Downtown");
                com.valmeza.android.Finger.tap(function.findViewById(R.id.r_name));
                com.valmeza.android.Finger.tap(function.findViewById(R.id.tv_delegate_to));
                choose(function, R.id.reasons_recycler_view, "Jane Doe");
                com.valmeza.android.Finger.tap(function.findViewById(R.id.btn_done));
                // Each function screen's result is handed back with its own intent, adding one
                // function row to the add screen.
                shadowOf(add).receiveResult(functionIntent, shadowOf(function).getResultCode(), shadowOf(function).getResultIntent());
            }
            idle(500);
            // the fourth function row is reached by a drag and its delegation turned off by finger
            View fourth = add.<ViewGroup>findViewById(R.id.ll_function_details).getChildAt(3);
            // The fourth row's function text is kept so its functionId can be looked up in the
            // server's functions list afterwards.
            String off = fourth.<TextView>findViewById(R.id.tv_function).getText().toString();
            com.valmeza.android.Finger.reachAndTap(fourth.findViewById(R.id.delegate_toggle));
            // back up to Submit; the drag's scroll settles before the tap, as on a device
            com.valmeza.android.Finger.reach(add.findViewById(R.id.tv_submit));
            com.valmeza.android.Finger.frames(add.findViewById(R.id.tv_submit));
            com.valmeza.android.Finger.tap(add.findViewById(R.id.tv_submit));
            // One new delegation must hold all four function rows.
            waitFor(() -> delegations.size() == before + 1);
            JsonObject saved = delegations.get(before).getAsJsonObject();
            assertEquals("Training", saved.get("reason").getAsString());
            assertEquals(TODAY, saved.get("effectiveDate").getAsString());
            JsonObject delegatee = saved.getAsJsonArray("delegateeDetails").get(0).getAsJsonObject();
            // The first detail is the first function added, with delegatee id 1001, the id the
            // picked associate has on the server.
            assertEquals("APPROVE_LEAVE", delegatee.get("functionId").getAsString());
            assertEquals("1001", delegatee.get("delegateeId").getAsString());
            String offId = null;
            // Finds the id of the function switched off by its description; if none matches, offId
            // stays null and every row must then be delegated.
            for (JsonElement f : TestServer.get().state().list("ess_requests", "functions")) {
                if (off.equals(f.getAsJsonObject().get("description").getAsString())) {
                    offId = f.getAsJsonObject().get("functionId").getAsString();
                }
            }
            assertEquals(4, saved.getAsJsonArray("delegateeDetails").size());
            for (JsonElement d : saved.getAsJsonArray("delegateeDetails")) {
                String id = d.getAsJsonObject().get("functionId").getAsString();
                // Each row's delegate flag must be false only for the switched-off function.
                assertEquals(id + " (" + off + " off)", !id.equals(offId), d.getAsJsonObject().get("delegate").getAsBoolean());
            }
        } finally {
            while (delegations.size() > before) {
                delegations.remove(before);
            }
        }
    }

    /** A function row reopened by finger, an associate's and a profile's, takes a new delegate; another row's function is refused. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w320dp-h640dp")
    public void managerChangesTheDelegateOfAFunctionRow() throws Exception {
        JsonArray delegations = TestServer.get().state().list("ess_requests", "delegations");
        int before = delegations.size();
        // Two function rows, each as function, first delegate and replacement delegate; the second
        // row's delegates are profile names.
        String[][] rows = {{"Approve leave requests", "Jane Doe", "Robin Lee"}, {"Edit the store schedule", "Associate", "Store manager"}};
        // r_name picks the first row's delegate by name, r_profile picks the second row's by
        // profile.
        int[] radios = {R.id.r_name, R.id.r_profile};
        try {
            ESSSliderActivity slider = openSlider("msmith", "Welcome2");
            Fragment delegation = openDrawerItem(slider, R.string.ess_delegation);
            com.valmeza.android.Finger.tap(delegation.getView().findViewById(R.id.BTN_add_delegation));
            Activity add = open(shadowOf(slider).getNextStartedActivity());
            com.valmeza.android.Finger.tap(add.findViewById(R.id.tv_reason1));
            choose(add, R.id.reasons_recycler_view, "Training");
            ViewGroup list = add.findViewById(R.id.ll_function_details);
            // Passes 0 and 1 add the two rows, passes 2 and 3 reopen them; pass % 2 picks the row
            // each time.
            for (int pass = 0; pass < 4; pass++) {
                String[] row = rows[pass % 2];
                ArrayList<View> shown = new ArrayList<>();
                // findViewsWithText collects views in the function list whose text contains the
                // row's function, ignoring case; the first is tapped to reopen the row.
                list.findViewsWithText(shown, row[0], View.FIND_VIEWS_WITH_TEXT);
                com.valmeza.android.Finger.reachAndTap(pass < 2 ? add.findViewById(R.id.iv_add_function) : shown.get(0));
                Intent functionIntent = shadowOf(add).getNextStartedActivity();
                Activity function = open(functionIntent);
                if (pass < 2) {
                    com.valmeza.android.Finger.tap(function.findViewById(R.id.tv_function));
                    choose(function, R.id.reasons_recycler_view, row[0]);
                    com.valmeza.android.Finger.tap(function.findViewById(R.id.tv_unit));
                    choose(function, R.id.reasons_recycler_view, "Store 101 Downtown");
                    com.valmeza.android.Finger.tap(function.findViewById(radios[pass]));
                } else {
                    // the row opens with its type checked; its delegate is picked anew
                    assertTrue(row[0], function.<android.widget.RadioButton>findViewById(radios[pass % 2]).isChecked());
                }
                com.valmeza.android.Finger.tap(function.findViewById(R.id.tv_delegate_to));
                // New rows take the first delegate, reopened rows the replacement.
                choose(function, R.id.reasons_recycler_view, row[pass < 2 ? 1 : 2]);
                // On the last pass, the second row is given the first row's function, and Done
                // must show the duplicate error instead of closing.
                if (pass == 3) {
                    // the function of the other row is refused
                    com.valmeza.android.Finger.tap(function.findViewById(R.id.tv_function));
                    choose(function, R.id.reasons_recycler_view, rows[0][0]);
                    com.valmeza.android.Finger.tap(function.findViewById(R.id.btn_done));
                    assertEquals(add.getString(R.string.ess_select_delegate_function_err),
                            ShadowDialog.getLatestDialog().<TextView>findViewById(android.R.id.message).getText().toString());
                    com.valmeza.android.Finger.tap(ShadowDialog.getLatestDialog().findViewById(android.R.id.button1));
                    com.valmeza.android.Finger.tap(function.findViewById(R.id.tv_function));
                    choose(function, R.id.reasons_recycler_view, row[0]);
                }
                com.valmeza.android.Finger.tap(function.findViewById(R.id.btn_done));
                // Once the dialog is dismissed and the row's own function is chosen again, Done
                // must close the screen.
                assertTrue(row[0], function.isFinishing());
                shadowOf(add).receiveResult(functionIntent, shadowOf(function).getResultCode(), shadowOf(function).getResultIntent());
                idle(500);
            }
            com.valmeza.android.Finger.reachAndTap(add.findViewById(R.id.tv_submit));
            waitFor(() -> delegations.size() == before + 1);
            List<String> saved = new ArrayList<>();
            for (JsonElement d : delegations.get(before).getAsJsonObject().getAsJsonArray("delegateeDetails")) {
                JsonObject o = d.getAsJsonObject();
                saved.add(o.get("functionId").getAsString() + " " + o.get("delegateeType").getAsString() + " " + o.get("delegateeId").getAsString());
            }
            java.util.Collections.sort(saved);
            // Sorted so the order of details does not matter: each row is saved with its
            // replacement delegate only, type P with id 1004 for the name and type O with MGR for
            // the profile.
            assertEquals("[APPROVE_LEAVE P 1004, EDIT_SCHEDULE O MGR]", saved.toString());
        } finally {
            while (delegations.size() > before) {
                delegations.remove(before);
            }
        }
    }

    /** A manager's alternate work location requests are listed with their stores; one is deleted from its details. */
    @Test
    public void alternateWorkLocationRequestIsListedAndDeleted() throws Exception {
        // The productFeatures object in the server's config; ENABLE_CROSS_SITE is set to Y for the
        // test and back to N in finally.
        JsonObject features = TestServer.get().state().data("ess").getAsJsonObject("config").getAsJsonObject("productFeatures");
        JsonArray shares = TestServer.get().state().list("ess_requests", "shareRequests");
        features.addProperty("ENABLE_CROSS_SITE", "Y");
        try {
            // Gson's JsonParser reads this lenient text with unquoted keys and single quotes; the
            // request has one store, 102, for today.
            shares.add(new com.google.gson.JsonParser().parse("{requestNo: 4, personId: 5002, shareGroupDesc: 'Holiday season',"
                    + " homeUnitId: '101', shareRequestDetails: [{requestNo: 4, mappingNo: 1, unitId: '102', unitName: 'Store 102 Uptown',"
                    + " effDateSkey: " + TODAY + ", endDateSkey: " + TODAY + ", sourceStoreStatus: 'N', destStoreStatus: 'A'}]}"));
            ESSSliderActivity slider = openSlider("msmith", "Welcome2");
            Fragment locations = openDrawerItem(slider, R.string.ess_alternate_work_locations);
            ViewGroup list = locations.getView().findViewById(R.id.ll_share_requests_list);
            // Rows are plain children of a ViewGroup, so a nonzero child count shows the list was
            // built.
            waitFor(() -> list.getChildCount() > 0);
            List<String> texts = new ArrayList<>();
            collect(list, texts);
            assertTrue(texts.toString(), texts.contains("Holiday season"));
            assertTrue(texts.toString(), texts.contains("Store 102 Uptown"));
            // Clicking the first row starts its details screen from the slider.
            list.getChildAt(0).performClick();
            Activity details = open(shadowOf(slider).getNextStartedActivity());
            details.findViewById(R.id.btn_delete_request).performClick();
            ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
            // Deleting removes the whole share request from the server list.
            waitFor(() -> shares.size() == 0);
        } finally {
            // Runs even on failure: the flag goes back to N and every share request is removed.
            features.addProperty("ENABLE_CROSS_SITE", "N");
            while (shares.size() > 0) {
                shares.remove(0);
            }
        }
    }

    /** A new alternate work location request, store picked from the eligible ones, is stored on the server. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w320dp-h640dp")
    public void alternateWorkLocationRequestIsAdded() throws Exception {
        JsonObject features = TestServer.get().state().data("ess").getAsJsonObject("config").getAsJsonObject("productFeatures");
        JsonArray shares = TestServer.get().state().list("ess_requests", "shareRequests");
        features.addProperty("ENABLE_CROSS_SITE", "Y");
        try {
            ESSSliderActivity slider = openSlider("msmith", "Welcome2");
            Fragment locations = openDrawerItem(slider, R.string.ess_alternate_work_locations);
            TextView empty = locations.getView().findViewById(R.id.empty);
            // Waits until the empty list message is shown, which shows the load finished with no
            // requests.
            waitFor(() -> slider.getString(R.string.ess_no_alternate_location_request).equals(empty.getText().toString()));
            com.valmeza.android.Finger.tap(locations.getView().findViewById(R.id.btn_add_share_request));
            Activity add = open(shadowOf(slider).getNextStartedActivity());
            ((TextView) add.findViewById(R.id.et_description)).setText("Inventory help");
            // Start and end are both today; the stored dates are later checked only as a range
            // that holds today.
            pickDay(add.findViewById(R.id.ll_start_dt), TODAY);
            pickDay(add.findViewById(R.id.ll_end_dt), TODAY);
            com.valmeza.android.Finger.tap(add.findViewById(R.id.ll_store_selection));
            Intent select = shadowOf(add).getNextStartedActivity();
            Activity selector = open(select);
            android.support.v7.widget.RecyclerView stores = selector.findViewById(R.id.recycler_view_store);
            // Taps each laid-out store row whose texts contain Store 103 Airport; other rows are
            // left alone.
            for (int i = 0; i < stores.getChildCount(); i++) {
                List<String> row = new ArrayList<>();
                collect(stores.getChildAt(i), row);
                if (row.contains("Store 103 Airport")) {
                    com.valmeza.android.Finger.tap(stores.getChildAt(i));
                }
            }
            com.valmeza.android.Finger.tap(selector.findViewById(R.id.btn_done));
            shadowOf(add).receiveResult(select, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
            com.valmeza.android.Finger.tap(add.findViewById(R.id.btn_submit));
            // One share request is expected, holding the one picked store.
            waitFor(() -> shares.size() == 1);
            JsonObject stored = shares.get(0).getAsJsonObject();
            assertEquals("Inventory help", stored.get("shareGroupDesc").getAsString());
            JsonObject store = stored.getAsJsonArray("shareRequestDetails").get(0).getAsJsonObject();
            assertEquals("103", store.get("unitId").getAsString());
            // the picker gives the week of the tapped day: its start, and its end
            String start = store.get("effDateSkey").getAsString();
            String end = store.get("endDateSkey").getAsString();
            // yyyyMMdd strings compare in calendar order, so start ≤ TODAY ≤ end holds exactly
            // when the stored range covers today.
            assertTrue(start + "-" + end, start.compareTo(TODAY) <= 0 && TODAY.compareTo(end) <= 0);
        } finally {
            features.addProperty("ENABLE_CROSS_SITE", "N");
            while (shares.size() > 0) {
                shares.remove(0);
            }
        }
    }

    /** Select All in the store picker sends a request for each eligible store, and none for the option itself. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w320dp-h640dp")
    public void alternateWorkLocationRequestForAllStoresIsAdded() throws Exception {
        JsonObject features = TestServer.get().state().data("ess").getAsJsonObject("config").getAsJsonObject("productFeatures");
        JsonArray shares = TestServer.get().state().list("ess_requests", "shareRequests");
        features.addProperty("ENABLE_CROSS_SITE", "Y");
        try {
            ESSSliderActivity slider = openSlider("msmith", "Welcome2");
            Fragment locations = openDrawerItem(slider, R.string.ess_alternate_work_locations);
            TextView empty = locations.getView().findViewById(R.id.empty);
            waitFor(() -> slider.getString(R.string.ess_no_alternate_location_request).equals(empty.getText().toString()));
            com.valmeza.android.Finger.tap(locations.getView().findViewById(R.id.btn_add_share_request));
            Activity add = open(shadowOf(slider).getNextStartedActivity());
            ((TextView) add.findViewById(R.id.et_description)).setText("Inventory help");
            pickDay(add.findViewById(R.id.ll_start_dt), TODAY);
            pickDay(add.findViewById(R.id.ll_end_dt), TODAY);
            com.valmeza.android.Finger.tap(add.findViewById(R.id.ll_store_selection));
            Intent select = shadowOf(add).getNextStartedActivity();
            Activity selector = open(select);
            android.support.v7.widget.RecyclerView stores = selector.findViewById(R.id.recycler_view_store);
            List<String> first = new ArrayList<>();
            collect(stores.getChildAt(0), first);
            // Row 0 of the store picker must be the Select All option, checked by its label before
            // it is tapped.
            assertTrue(first.toString(), first.contains(selector.getString(R.string.ess_select_all)));
            com.valmeza.android.Finger.tap(stores.getChildAt(0));
            com.valmeza.android.Finger.tap(selector.findViewById(R.id.btn_done));
            shadowOf(add).receiveResult(select, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
            com.valmeza.android.Finger.tap(add.findViewById(R.id.btn_submit));
            waitFor(() -> shares.size() == 1);
            List<String> units = new ArrayList<>();
            for (JsonElement d : shares.get(0).getAsJsonObject().getAsJsonArray("shareRequestDetails")) {
                units.add(d.getAsJsonObject().get("unitId").getAsString());
            }
            java.util.Collections.sort(units);
            // The sorted units are the two eligible stores; the Select All option adds no unit of
            // its own.
            assertEquals("[102, 103]", units.toString());
        } finally {
            features.addProperty("ENABLE_CROSS_SITE", "N");
            while (shares.size() > 0) {
                shares.remove(0);
            }
        }
    }

    /** A store left out when the stores are picked again on the edit screen is dropped; the approved one is saved. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w320dp-h640dp")
    public void alternateWorkLocationStoreLeftOutOnEditIsDropped() throws Exception {
        JsonObject features = TestServer.get().state().data("ess").getAsJsonObject("config").getAsJsonObject("productFeatures");
        JsonArray shares = TestServer.get().state().list("ess_requests", "shareRequests");
        features.addProperty("ENABLE_CROSS_SITE", "Y");
        try {
            // Seeded with two stores: 102 with both statuses A, and 103 with both N.
            shares.add(new com.google.gson.JsonParser().parse("{requestNo: 4, personId: 5002, shareGroupDesc: 'Holiday season', homeUnitId: '101', shareRequestDetails: ["
                    + "{requestNo: 4, mappingNo: 1, unitId: '102', unitName: 'Store 102 Uptown', effDateSkey: " + TODAY + ", endDateSkey: " + TODAY
                    + ", sourceStoreStatus: 'A', destStoreStatus: 'A'}, {requestNo: 4, mappingNo: 2, unitId: '103', unitName: 'Store 103 Airport',"
                    + " effDateSkey: " + TODAY + ", endDateSkey: " + TODAY + ", sourceStoreStatus: 'N', destStoreStatus: 'N'}]}"));
            ESSSliderActivity slider = openSlider("msmith", "Welcome2");
            Fragment locations = openDrawerItem(slider, R.string.ess_alternate_work_locations);
            ViewGroup list = locations.getView().findViewById(R.id.ll_share_requests_list);
            waitFor(() -> list.getChildCount() > 0);
            list.getChildAt(0).performClick();
            Activity details = open(shadowOf(slider).getNextStartedActivity());
            com.valmeza.android.Finger.reachAndTap(details.findViewById(R.id.btn_edit));
            Activity edit = open(shadowOf(details).getNextStartedActivity());
            // add_store_btn opens the store picker again on the edit screen.
            com.valmeza.android.Finger.reachAndTap(edit.findViewById(R.id.add_store_btn));
            Intent select = shadowOf(edit).getNextStartedActivity();
            Activity selector = open(select);
            android.support.v7.widget.RecyclerView stores = selector.findViewById(R.id.recycler_view_store);
            // Tapping the 103 row changes its selection; the save must then keep only 102.
            for (int i = 0; i < stores.getChildCount(); i++) {
                List<String> row = new ArrayList<>();
                collect(stores.getChildAt(i), row);
                if (row.contains("Store 103 Airport")) {
                    com.valmeza.android.Finger.tap(stores.getChildAt(i));
                }
            }
            com.valmeza.android.Finger.tap(selector.findViewById(R.id.btn_done));
            shadowOf(edit).receiveResult(select, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
            com.valmeza.android.Finger.reachAndTap(edit.findViewById(R.id.btn_submit));
            // The seeded row already makes the size 1, so the wait also needs lastUser, which the
            // seed lacks, to show the edit was saved.
            waitFor(() -> shares.size() == 1 && shares.get(0).getAsJsonObject().has("lastUser"));
            JsonArray saved = shares.get(0).getAsJsonObject().getAsJsonArray("shareRequestDetails");
            assertEquals(saved.toString(), 1, saved.size());
            assertEquals("102", saved.get(0).getAsJsonObject().get("unitId").getAsString());
        } finally {
            features.addProperty("ENABLE_CROSS_SITE", "N");
            while (shares.size() > 0) {
                shares.remove(0);
            }
        }
    }

    // ---- helpers ----

    /** Opens the picker the host has just started, taps the row showing text, and hands its result back. */
    static void choose(Activity host, int list, String text) throws Exception {
        // The picker must be the last activity the host started; its intent is popped here and
        // reused for receiveResult.
        Intent pick = shadowOf(host).getNextStartedActivity();
        Activity picker = open(pick);
        android.support.v7.widget.RecyclerView rows = picker.findViewById(list);
        waitFor(() -> {
            // Measure and layout run inside each poll so rows that arrive later still get child
            // views; the first row with a text equal to the given one is clicked and the poll
            // ends.
            rows.measure(0, 0);
            rows.layout(0, 0, 480, 800);
            for (int i = 0; i < rows.getChildCount(); i++) {
                List<String> row = new ArrayList<>();
                collect(rows.getChildAt(i), row);
                if (row.contains(text)) {
                    rows.getChildAt(i).performClick();
                    return true;
                }
            }
            return false;
        });
        // The result goes back to the host with the intent that started the picker, then the
        // looper runs so the host applies it.
        shadowOf(host).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle(500);
        EssTestSession.settle();
    }

    /** Opens the week picker from the row and picks its last week. */
    private static void pickLastWeek(Activity add, int row) throws Exception {
        // reachAndTap on the row starts the week picker.
        com.valmeza.android.Finger.reachAndTap(add.findViewById(row));
        Intent pick = shadowOf(add).getNextStartedActivity();
        Activity weeks = open(pick);
        ListView list = weeks.findViewById(R.id.week_list);
        // Last adapter position; the list must hold at least one week, or this is -1.
        int last = list.getAdapter().getCount() - 1;
        list.performItemClick(list.getAdapter().getView(last, null, list), last, last);
        shadowOf(add).receiveResult(pick, shadowOf(weeks).getResultCode(), shadowOf(weeks).getResultIntent());
    }

    /**
     * A one-method interface, so tests pass a lambda that is evaluated again on each poll.
     */
    interface Condition {
        boolean holds();
    }

    /** Idles (background tasks and server calls run) until the condition holds; fails after 30 s. */
    static void waitFor(Condition condition) throws InterruptedException {
        // The deadline is 30,000 ms of wall-clock time, not looper time, since idle advances the
        // simulated clock.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                // On timeout, the latest dialog's message text, or null, goes into the error, so a
                // failure reports what the app last showed.
                android.app.Dialog d = ShadowDialog.getLatestDialog();
                TextView message = d == null ? null : d.findViewById(android.R.id.message);
                throw new AssertionError("timed out; last dialog: " + (message == null ? null : message.getText()));
            }
            // idle(100) runs 100 ms of main looper work; the 20 ms sleep gives other threads, such
            // as server calls, real time to progress.
            idle(100);
            Thread.sleep(20);
        }
    }

    /**
     * Builds whatever activity the intent names and returns it after setup has created, started,
     * resumed and shown it.
     */
    static Activity open(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(type, intent).setup().get();
        // Half a second of looper time and settle let the new screen's first loads run before it
        // is used.
        idle(500);
        EssTestSession.settle();
        return a;
    }

    /**
     * Builds a leave request row in the shape the server list holds; start and end are minutes of
     * the day as strings, 0 for day offs.
     */
    static JsonObject request(int id, String employeeId, String type, String day, String start, String end,
            String reason, String status) {
        JsonObject r = new JsonObject();
        r.addProperty("leaveReqId", id);
        r.addProperty("employeeId", employeeId);
        r.addProperty("availCd", type);
        r.addProperty("effDateSkey", day);
        // Every row built here covers a single day: the end date equals the start date.
        r.addProperty("endDateSkey", day);
        r.addProperty("startTime", start);
        r.addProperty("endTime", end);
        r.addProperty("reasonCd", reason);
        r.addProperty("reqStatusCd", status);
        r.addProperty("paidFlag", "Y");
        r.addProperty("empComment", "");
        r.addProperty("apprDecBy", "");
        r.addProperty("requestedBy", employeeId);
        // requestedOn is the current time as a 14-digit yyyyMMddHHmmss number: four digits of
        // year, then two each of month, day, hour, minute and second.
        r.addProperty("requestedOn", Long.parseLong(new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date())));
        r.addProperty("dueByDateSkey", day);
        r.addProperty("employeeAvailableHoursDetail", "");
        return r;
    }

    /** A yyyyMMdd day as the board shows it. */
    static String shown(String day) throws Exception {
        // Parses yyyyMMdd in the US locale, then formats it as abbreviated weekday, abbreviated
        // month and two-digit day in the default locale, the form the board's labels are compared
        // with.
        return new SimpleDateFormat("EEE, MMM dd", Locale.getDefault())
                .format(new SimpleDateFormat("yyyyMMdd", Locale.US).parse(day));
    }

    /**
     * Signs in with the default test account, whose employee id the assertions take as 1001.
     */
    static ESSSliderActivity openSlider() throws Exception {
        return openSlider("jdoe", "Welcome1");
    }

    static ESSSliderActivity openSlider(String user, String password) throws Exception {
        // signIn supplies the intent that starts the slider for the signed-in user.
        Intent intent = EssTestSession.signIn(user, password);
        ESSSliderActivity slider = Robolectric.buildActivity(ESSSliderActivity.class, intent).setup().get();
        // A full second of looper time lets the slider's startup loads run before the drawer is
        // used.
        idle(1000);
        EssTestSession.settle();
        return slider;
    }

    /** Taps the drawer row with this title and returns the fragment it puts in the content frame. */
    static Fragment openDrawerItem(FragmentActivity slider, int title) throws InterruptedException {
        // Rows are matched on the string of the given title resource against each PlanInfo's plan
        // name; other item types are skipped.
        ListView drawer = slider.findViewById(R.id.left_drawer);
        String name = slider.getString(title);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            Object item = drawer.getAdapter().getItem(i);
            if (item instanceof PlanInfo && name.equals(((PlanInfo) item).getPlanName())) {
                // Clicking the row changes the content frame; the fragment is read there after the
                // looper has run.
                drawer.performItemClick(drawer.getAdapter().getView(i, null, drawer), i, i);
                idle(1000);
                EssTestSession.settle();
                return slider.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            }
        }
        // Reached when no row's plan name matches, meaning the signed-in user's drawer lacks that
        // item.
        throw new AssertionError("no drawer row " + name);
    }

    static void idle(long millis) {
        // Advances the paused main looper's clock by millis and runs every task due within that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Idles (background tasks run) until the list holds at least n rows, or 30 s. */
    static ListView waitForRows(ListView list, int n) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        // Stops at n rows or after 30 s; the list is returned either way, so callers assert the
        // count themselves.
        while ((list.getAdapter() == null || list.getAdapter().getCount() < n) && System.currentTimeMillis() < end) {
            idle(100);
            Thread.sleep(20);
        }
        return list;
    }

    /** Texts of the list's rows as its adapter draws them. */
    static List<String> texts(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is drawn fresh from the adapter with no recycled view, so rows off screen
            // are included.
            collect(list.getAdapter().getView(i, null, list), out);
        }
        return out;
    }

    static void collect(View v, List<String> out) {
        // Non-empty TextViews, including Buttons and other subclasses, add their text; empty ones
        // add nothing.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        // Children are visited in index order after their parent, giving a depth-first list of
        // texts.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
