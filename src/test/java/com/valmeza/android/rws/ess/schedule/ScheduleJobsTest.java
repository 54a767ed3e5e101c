/*
 * Drives the schedule, events, trade board and store schedule screens the way a user does, then
 * checks what they show and what reached the server. Each test builds the slider through
 * openDrawerItem and acts on it with Finger taps or performClick. It then calls idle, which pumps
 * Robolectric's main looper while the app's AsyncTask threads run for real. Assertions read
 * visible texts gathered by texts, the newest dialog, recorded started intents, or entries in
 * TestServer's state lists. Expected dates come from monday(), so they follow the current week.
 * Tests that add roster, unit or day entries remove them in finally blocks, and two tests hold
 * AsyncTask.SERIAL_EXECUTOR with latches to force a load to finish only after the user has moved
 * on.
 */
package com.valmeza.android.rws.ess.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valmeza.android.TestServer;
import com.valmeza.android.rws.ess.EssTestSession;
import com.valmeza.android.rws.ess.dashboard.ESSSliderActivity;
import com.valmeza.android.rws.ess.events.EventsFragment;
import com.valmeza.android.rws.ess.events.LegendDialogFragment;
import com.valmeza.android.rws.ess.model2.PlanInfo;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.shiftrequest.AdvertiseShiftRequestFragment;
import com.valmeza.android.rws.ess.shiftrequest.ESSAddShiftRequestAlertsActivity;
import com.valmeza.android.rws.ess.shiftrequest.ESSAddExtraWorkRequest;
import com.valmeza.android.rws.ess.shiftrequest.ESSMainMyShiftRequest;
import com.valmeza.android.rws.ess.shiftrequest.ESSMainOtherShiftRequest;
import com.valmeza.android.rws.ess.shiftrequest.ESSOtherShiftMyResponseFragment;
import com.valmeza.android.rws.ess.shiftrequest.ShiftDetailsFragment;
import com.valmeza.android.rws.ess.shiftrequest.ShiftRespondFragment;
import com.valmeza.android.rws.ess.storeschedule.ESSStoreScheduleFilterPopup;
import com.valmeza.android.rws.ess.timecard.Screens;
import com.valmeza.android.rws.ess.timeclock.TimeClockJobsTest;
import com.valmeza.android.rws.ess.util.AppState;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The schedule side's jobs through the drawer of ESSSliderActivity, signed in as Jane Doe (person
 * 5001: Mon, Tue, Thu, Sat) of the stand-in's seed; Mark Smith (5002) works Mon, Wed, Fri. Weeks
 * start on Sunday. The stand-in's state lives as long as the test JVM, so each test uses its own
 * week or request.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rUS-w480dp-h2000dp")
public class ScheduleJobsTest {

    @Test
    @Config(qualifiers = "w320dp-h640dp")
    public void weekScheduleShowsTheRosterAndNavigatesWeeks() throws Exception {
        // Every visible text on screen is collected, so the shift's time range and the week total
        // only need to appear somewhere in the current week's view.
        ESSSliderActivity a = openDrawerItem(R.string.ess_schedule);
        assertTrue(texts(a).contains("09:00 AM - 05:00 PM"));
        assertTrue(texts(a).contains("27:00 h"));
        ViewGroup days = a.findViewById(R.id.LL_sch_main);
        // Saturday, the week's last row, and the week total are reached by a drag; Previous stays on screen
        com.valmeza.android.Finger.reach(days.getChildAt(days.getChildCount() - 1));
        com.valmeza.android.Finger.reach(a.findViewById(R.id.tv_scheduled_hrs));
        // A day off is seeded on last week's Monday before paging back, so the previous week has a
        // time-off row to show and to tap below.
        timeOff(monday(-1), true);
        com.valmeza.android.Finger.tap(a.findViewById(R.id.IB_week_left));
        idle(4);
        List<String> shown = texts(a);
        // The header names the Sunday before last week's Monday, formatted with the app's
        // month-day-year pattern.
        assertTrue(shown.toString(), shown.contains("Week of " + format(AppState.dateFormatMonthDayYear, monday(-1).minusDays(1))));
        assertTrue(shown.toString(), shown.contains("Time Off"));
        // in the detailed week, a tap on the middle of Monday's header and of its time off row opens the shift
        com.valmeza.android.Finger.tap(a.findViewById(R.id.BTN_display_pref));
        idle(1);
        // Choosing the detailed week in the display preference dialog switches the day rows to the
        // layout whose rows 2 and 3 are tapped below.
        com.valmeza.android.Finger.tap(fragment(a, DisplayPreferenceDialog.class).getDialog().findViewById(R.id.RL_week_details));
        idle(2);
        // Rows 2 and 3 are Monday's header and its time-off row, and each tap must start the shift
        // screen. If nothing starts, null goes into the comparison, so the test fails with the
        // row's texts as its message instead of a null pointer.
        for (int row : new int[] {2, 3}) {
            com.valmeza.android.Finger.tap(days.getChildAt(row));
            Intent open = shadowOf(a).getNextStartedActivity();
            assertEquals(texts(days.getChildAt(row)).toString(), ESSMainMyShiftRequest.class.getName(), open == null ? null : open.getComponent().getClassName());
        }
    }

    @Test
    @Config(qualifiers = "w320dp-h640dp")
    public void emailTheWeekSchedule() throws Exception {
        ESSSliderActivity a = openDrawerItem(R.string.ess_schedule);
        // The logo opens the schedule options dialog, from which the week is mailed or printed.
        com.valmeza.android.Finger.tap(a.findViewById(R.id.IV_rflx_logo));
        idle(1);
        View options = fragment(a, ScheduleOptionsDialog.class).getView();
        ((TextView) options.findViewById(R.id.et_email_address)).setText("jane@example.org");
        com.valmeza.android.Finger.tap(options.findViewById(R.id.tv_send));
        idle(3);
        assertEquals("Your schedule was sent to jane@example.org.", dialogMessage());
        // The newest outbox entry is the mail this test just sent. Its text must list this week's
        // Monday as eight digits, followed by the shift's start and end in 24-hour form.
        JsonArray outbox = TestServer.get().state().list("ess_schedule", "outbox");
        String text = outbox.get(outbox.size() - 1).getAsJsonObject().get("text").getAsString();
        assertTrue(text, text.contains(monday(0).format(DateTimeFormatter.BASIC_ISO_DATE) + " 09:00-17:00"));
    }

    @Test
    @Config(qualifiers = "w320dp-h640dp")
    public void printTheWeekScheduleAsPdf() throws Exception {
        ESSSliderActivity a = openDrawerItem(R.string.ess_schedule);
        com.valmeza.android.Finger.tap(a.findViewById(R.id.IV_rflx_logo));
        idle(1);
        com.valmeza.android.Finger.tap(fragment(a, ScheduleOptionsDialog.class).getView().findViewById(R.id.print_summary_LL));
        idle(4);
        // The file is looked up in the app's external cache directory, at the path the print
        // writes.
        File pdf = new File(a.getExternalCacheDir(), "ESS/ess_schedule.pdf");
        // ISO-8859-1 maps each byte to one character, so the binary pdf reads without decoding
        // errors and its header and plain text can be searched.
        String text = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(text, text.startsWith("%PDF") && text.contains("Schedule of Jane Doe"));
    }

    @Test
    @Config(qualifiers = "w320dp-h640dp")
    public void printTheWeekScheduleOfAProfileWithoutEmail() throws Exception {
        // Signing in first fills the cached profile; its email is removed before the slider is
        // built from that session, so the print runs without one.
        Intent session = EssTestSession.signIn();
        AppState.jsonCache.getJSONObject("associateBasicDetailsBO").remove("emailId");
        ESSSliderActivity a = openDrawerItem(R.string.ess_schedule, session);
        File pdf = new File(a.getExternalCacheDir(), "ESS/ess_schedule.pdf");
        // Any file left by an earlier print is deleted, so exists() below shows that this run
        // wrote it.
        pdf.delete();
        com.valmeza.android.Finger.tap(a.findViewById(R.id.IV_rflx_logo));
        idle(1);
        com.valmeza.android.Finger.tap(fragment(a, ScheduleOptionsDialog.class).getView().findViewById(R.id.print_summary_LL));
        idle(4);
        assertTrue(pdf.exists());
    }

    /** Unit 101 (at 40.7128, -74.006) shares its staff, so its shifts name it; their map link opens that place. */
    @Test
    @Config(qualifiers = "w320dp-h640dp", shadows = TimeClockJobsTest.PlayServicesPresent.class)
    public void mapLinkOfAShiftsUnitOpensItsPlace() throws Exception {
        // The shared unit is added to the live server list and removed in finally, because the
        // server's state outlives this test.
        JsonObject unit = new JsonObject();
        unit.addProperty("unitId", "101");
        unit.addProperty("unitName", "Store 101 Downtown");
        unit.addProperty("latitude", 40.7128);
        unit.addProperty("longitude", -74.006);
        JsonArray shared = TestServer.get().state().list("ess_schedule", "sharedUnits");
        shared.add(unit);
        try {
            // A package with this name is registered in Robolectric's package manager, so it
            // appears installed when the app looks it up.
            PackageInfo maps = new PackageInfo();
            maps.packageName = "com.google.android.apps.maps";
            maps.applicationInfo = new ApplicationInfo();
            maps.applicationInfo.packageName = maps.packageName;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(maps);
            ESSSliderActivity a = openDrawerItem(R.string.ess_schedule);
            com.valmeza.android.Finger.tap(a.findViewById(R.id.BTN_display_pref));
            idle(1);
            com.valmeza.android.Finger.tap(fragment(a, DisplayPreferenceDialog.class).getDialog().findViewById(R.id.RL_week_details));
            idle(2);
            // The link is scrolled on screen and laid out before the finger tap, so the tap lands
            // on it.
            View link = a.findViewById(R.id.TV_map_it);
            com.valmeza.android.Finger.reach(link);
            com.valmeza.android.Finger.frames(link);
            com.valmeza.android.Finger.tap(link);
            Intent open = shadowOf(a).getNextStartedActivity();
            // The geo URI carries six decimals: 40.7128 becomes 40.712800 and -74.006 becomes
            // -74.006000.
            assertEquals("geo:40.712800,-74.006000", open.getDataString());
        } finally {
            shared.remove(unit);
        }
    }

    @Test
    public void scheduleLegendNamesItsMarks() throws Exception {
        ESSSliderActivity a = openDrawerItem(R.string.ess_schedule);
        View legend = a.findViewById(R.id.BTN_legend);
        // performClick would fire even on a hidden or disabled view, so the button is first
        // checked to be usable as a user would find it.
        assertTrue(legend.isShown() && legend.isEnabled());
        legend.performClick();
        idle(1);
        List<String> shown = Screens.texts(fragment(a, ScheduleLegendDialog.class).getView());
        // containsAll allows other texts and any order, unlike the events legend below, whose list
        // must match exactly.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Advertised", "Swap", "Time Off", "Day Off")));
    }

    @Test
    public void eventsLegendNamesItsMarks() throws Exception {
        ESSSliderActivity a = openDrawerItem(R.string.ess_events);
        View legend = a.findViewById(R.id.BTN_legend);
        assertTrue(legend.isShown() && legend.isEnabled());
        legend.performClick();
        idle(1);
        List<String> shown = Screens.texts(fragment(a, LegendDialogFragment.class).getView());
        // An exact match: the events legend shows these four labels in this order and no other
        // visible text.
        assertEquals(Arrays.asList("Store hours", "Meeting", "Blackout", "Special day"), shown);
    }

    @Test
    @Config(qualifiers = "w320dp-h640dp")
    public void findWorkListsOpenShifts() throws Exception {
        // Request 900 is seeded first, so there is an open shift by person 5002 for find work to
        // list.
        advertisedByMark();
        ESSSliderActivity a = openDrawerItem(R.string.ess_schedule);
        TextView link = a.findViewById(R.id.tv_find_work);
        assertEquals("Find work", link.getText().toString());
        com.valmeza.android.Finger.tap(link);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(ESSFindWork.class.getName(), open.getComponent().getClassName());
        // Robolectric only records started intents, so the intent is built into a real activity
        // here before its list is read.
        ESSFindWork findWork = Robolectric.buildActivity(ESSFindWork.class, open).setup().get();
        idle(4);
        List<String> shown = texts(findWork);
        assertTrue(shown.toString(), shown.contains("Mark Smith"));
    }

    @Test
    @Config(qualifiers = "w320dp-h640dp")
    public void monthViewMarksWorkDays() throws Exception {
        ESSSliderActivity a = openDrawerItem(R.string.ess_schedule);
        com.valmeza.android.Finger.tap(a.findViewById(R.id.BTN_display_pref));
        idle(1);
        DisplayPreferenceDialog prefs = fragment(a, DisplayPreferenceDialog.class);
        // The monthly view replaces the week rows with a seven-column grid inside the same
        // ScheduleFragment.
        com.valmeza.android.Finger.tap(prefs.getDialog().findViewById(R.id.RL_monthly_view));
        idle(5);
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ScheduleFragment);
        GridView grid = a.findViewById(R.id.gridview);
        assertEquals(7, grid.getNumColumns());
        // This is the first Tuesday on or after the 1st of the current month. If the 1st is a
        // Thursday, nextOrSame gives the 6th and the Wednesday checked is the 7th. Both days fall
        // in the current month, so the grid shows them without paging.
        LocalDate tuesday = LocalDate.now().withDayOfMonth(1).with(TemporalAdjusters.nextOrSame(DayOfWeek.TUESDAY));
        LocalDate wednesday = tuesday.plusDays(1);
        // The Tuesday cell carries the green work-day colour and the Wednesday cell has no colour
        // drawable, which matches the person's work days.
        assertEquals(a.getResources().getColor(R.color.ess_schedule_green), background(grid, tuesday));
        assertEquals(0, background(grid, wednesday));
        // a day's rows open under the grid, and Next stays on screen to page the month
        com.valmeza.android.Finger.tap(grid.getChildAt(com.valmeza.android.rws.ess.helpers.CalendarAdapter.getDates().indexOf(tuesday.toString()) - grid.getFirstVisiblePosition()));
        idle(5);
        assertTrue(((ViewGroup) a.findViewById(R.id.LL_sch_main)).getChildCount() > 0);
        com.valmeza.android.Finger.tap(a.findViewById(R.id.IB_week_right));
        idle(5);
        // After Next, the title names the following month in US English; for example, a current
        // month of March gives April and the year.
        assertEquals(LocalDate.now().plusMonths(1).format(DateTimeFormatter.ofPattern("MMMM yyyy", Locale.US)),
                ((TextView) a.findViewById(R.id.title)).getText().toString());
    }

    @Test
    @Config(qualifiers = "w320dp-h640dp")
    public void tradeBoardListsColleaguesAdvertisedShifts() throws Exception {
        advertisedByMark();
        ESSSliderActivity a = openDrawerItem(R.string.ess_trade_board);
        List<String> shown = texts(a);
        assertTrue(shown.toString(), shown.contains("Advertised Shifts - My Store"));
        assertTrue(shown.toString(), shown.contains("Mark Smith"));
        // The arrow pages the trade board forward one week, so the header must name the Sunday
        // before next week's Monday.
        com.valmeza.android.Finger.tap(a.findViewById(R.id.ll_arrow_right));
        idle(4);
        TextView week = a.findViewById(R.id.TV_week_hdr);
        assertEquals("Week of " + format(AppState.dateFormatMonthDayYear, monday(1).minusDays(1)), week.getText().toString());
    }

    @Test
    public void respondToAnAdvertisedShift() throws Exception {
        advertisedByMark();
        ESSSliderActivity a = openDrawerItem(R.string.ess_trade_board);
        ESSMainOtherShiftRequest other = openRequest(a, monday(0));
        ((ViewPager) other.findViewById(R.id.swap_viewpager)).setCurrentItem(1);
        // Page 1 of the request's pager holds the respond form; idle lets that fragment be created
        // before fragment() looks it up.
        idle(1);
        View respond = fragment(other, ShiftRespondFragment.class).getView();
        ((TextView) respond.findViewById(R.id.tv_my_notes)).setText("I can take it");
        respond.findViewById(R.id.BTN_save).performClick();
        idle(3);
        assertEquals("Your response is sent.", dialogMessage());
        // The server's response list must now hold an answer to request 900 from person 5001 with
        // the notes typed above.
        JsonObject answer = find("shiftResponses", "requestNo", "900");
        assertEquals("5001", answer.get("personId").getAsString());
        assertEquals("I can take it", answer.get("responderNotes").getAsString());
    }

    @Test
    public void advertiseOwnShift() throws Exception {
        ESSSliderActivity a = openDrawerItem(R.string.ess_schedule);
        // Next week's Monday shift is used, and the notes text is what identifies this test's
        // request in the server list.
        a.findViewById(R.id.IB_week_right).performClick();
        idle(4);
        ESSMainMyShiftRequest mine = openMondayShift(a);
        ((ViewPager) mine.findViewById(R.id.swap_viewpager)).setCurrentItem(2);
        // Page 2 of the shift screen's pager is the advertise form.
        idle(1);
        View advertise = fragment(mine, AdvertiseShiftRequestFragment.class).getView();
        ((TextView) advertise.findViewById(R.id.et_my_notes)).setText("Family event");
        advertise.findViewById(R.id.BTN_save).performClick();
        idle(3);
        assertEquals("Your shift is advertised.", dialogMessage());
        JsonObject request = find("shiftRequests", "notes", "Family event");
        // shiftDate must be next week's Monday as eight digits, and the requestor the signed-in
        // person.
        assertEquals(monday(1).format(DateTimeFormatter.BASIC_ISO_DATE), request.get("shiftDate").getAsString());
        assertEquals("5001", request.get("requestorId").getAsString());
    }

    @Test
    public void advertisingAShiftWithinADayShowsItsAlerts() throws Exception {
        LocalDate tomorrow = LocalDate.now().plusDays(1);
        JsonObject line = new JsonObject();
        line.addProperty("personId", 5001);
        // Java numbers Monday 1 to Sunday 7; value % 7 + 1 turns that into Sunday 1 to Saturday 7.
        // For example, Tuesday 2 gives 3 and Sunday 7 gives 1.
        line.addProperty("dayOfWeek", tomorrow.getDayOfWeek().getValue() % 7 + 1);
        // A 60-minute shift at minute 0 of tomorrow shows as 12:00 AM - 01:00 AM. It always starts
        // less than 24 hours from now, because tomorrow's midnight is less than a day away.
        line.addProperty("startTime", 0);
        line.addProperty("duration", 60);
        line.addProperty("staffGroupId", "1");
        line.addProperty("unitId", "101");
        JsonArray roster = TestServer.get().state().list("ess", "roster");
        roster.add(line);
        try {
            ESSSliderActivity a = openDrawerItem(R.string.ess_schedule);
            // Weeks start on Sunday, so when tomorrow is a Sunday its row belongs to next week and
            // the week is paged first.
            if (tomorrow.getDayOfWeek() == DayOfWeek.SUNDAY) {
                a.findViewById(R.id.IB_week_right).performClick();
                idle(4);
            }
            ViewGroup rows = a.findViewById(R.id.LL_sch_main);
            int row = 0;
            // Scans the day rows until the added shift's time text appears; the roster line added
            // above is removed again in finally.
            while (!texts(rows.getChildAt(row)).contains("12:00 AM - 01:00 AM")) {
                row++;
            }
            com.valmeza.android.Finger.reachAndTap(rows.getChildAt(row));
            ESSMainMyShiftRequest mine = Robolectric.buildActivity(ESSMainMyShiftRequest.class, shadowOf(a).getNextStartedActivity()).setup().get();
            idle(3);
            ((ViewPager) mine.findViewById(R.id.swap_viewpager)).setCurrentItem(2);
            idle(1);
            View save = fragment(mine, AdvertiseShiftRequestFragment.class).getView().findViewById(R.id.BTN_save);
            assertTrue(save.isShown() && save.isEnabled());
            save.performClick();
            idle(3);
            Intent alerts = shadowOf(mine).getNextStartedActivity();
            assertEquals(ESSAddShiftRequestAlertsActivity.class.getName(), alerts.getComponent().getClassName());
            // The alerts activity must get a serializable list holding exactly the one
            // within-24-hours message.
            assertEquals("[This shift starts within 24 hours.]", alerts.getSerializableExtra("ALERTS").toString());
        } finally {
            roster.remove(line);
        }
    }

    @Test
    public void withdrawOwnAdvertisedShift() throws Exception {
        // Request 901 is the signed-in person's own advertised shift two weeks ahead, so paging
        // right twice reaches its week.
        seedRequest(901, 5001, "Jane Doe", monday(2), 1, 540, 480);
        ESSSliderActivity a = openDrawerItem(R.string.ess_schedule);
        a.findViewById(R.id.IB_week_right).performClick();
        idle(3);
        a.findViewById(R.id.IB_week_right).performClick();
        idle(4);
        ESSMainMyShiftRequest mine = openMondayShift(a);
        // The type string the schedule passed for this shift is checked before the withdraw button
        // on its details page is used.
        assertEquals("MyAD", mine.getIntent().getStringExtra("requestType"));
        fragment(mine, ShiftDetailsFragment.class).getView().findViewById(R.id.BTN_withdraw).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(3);
        assertNull(find("shiftRequests", "requestNo", "901"));
    }

    @Test
    @Config(qualifiers = "en-rUS-w320dp-h640dp")
    public void requestExtraWork() throws Exception {
        // Two weeks ahead, the Sunday row has no shift, so tapping it opens the extra work form.
        ESSAddExtraWorkRequest form = openExtraWorkForm(2);
        // From 09:00 am to 01:00 pm with a duration of 04:00 h, the server gets start 540 (9 × 60)
        // and duration 240 (4 × 60).
        fillExtraWork(form, "09:00 am", "01:00 pm", "04:00 h");
        com.valmeza.android.Finger.tap(form.findViewById(R.id.BTN_save));
        idle(3);
        assertEquals("Your extra work request is submitted.", dialogMessage());
        JsonObject request = find("shiftRequests", "notes", "Can work");
        assertEquals("EW", request.get("requestType").getAsString());
        // The shift date is the Sunday tapped, one day before that week's Monday.
        assertEquals(monday(2).minusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE), request.get("shiftDate").getAsString());
        assertEquals(540, request.get("startTime").getAsInt());
        assertEquals(240, request.get("duration").getAsInt());
    }

    @Test
    @Config(qualifiers = "en-rUS-w320dp-h640dp")
    public void extraWorkLongerThanItsHoursIsRefusedOnTheForm() throws Exception {
        // Four weeks ahead is a week no other test in this class uses.
        ESSAddExtraWorkRequest form = openExtraWorkForm(4);
        // Start to end spans 4 hours but the duration says 5, so the form must refuse.
        fillExtraWork(form, "09:00 am", "01:00 pm", "05:00 h");
        // The list is counted before the tap, so the final assertion shows that the refusal sent
        // nothing.
        int before = TestServer.get().state().list("ess", "shiftRequests").size();
        com.valmeza.android.Finger.tap(form.findViewById(R.id.BTN_save));
        idle(2);
        assertEquals(form.getString(R.string.ess_dur_grt_end_srt), dialogMessage());
        assertEquals(before, TestServer.get().state().list("ess", "shiftRequests").size());
    }

    @Test
    @Config(qualifiers = "w320dp-h640dp")
    public void storeScheduleListsTheTeamOfADay() throws Exception {
        ESSSliderActivity a = openDrawerItem(R.string.ess_store_schedule);
        // Pages one day per tap until Monday: from a Thursday that is four taps, and from a Monday
        // none.
        for (LocalDate day = LocalDate.now(); day.getDayOfWeek() != DayOfWeek.MONDAY; day = day.plusDays(1)) {
            com.valmeza.android.Finger.tap(a.findViewById(R.id.ll_arrow_right));
            idle(2);
        }
        idle(2);
        List<String> shown = texts(a);
        assertTrue(shown.toString(), shown.contains("Jane Doe"));
        assertTrue(shown.toString(), shown.contains("Mark Smith"));
        assertTrue(shown.toString(), shown.contains("08:00 AM - 05:00 PM"));
        assertTrue(shown.toString(), shown.contains("Store Manager"));
        RecyclerView roster = a.findViewById(R.id.store_schedule_recycler_view);
        // Every roster row must span the full list width.
        for (int i = 0; i < roster.getChildCount(); i++) {
            assertEquals(roster.getWidth(), roster.getChildAt(i).getWidth());
        }
    }

    @Test
    @Config(qualifiers = "w320dp-h640dp")
    public void storeScheduleFilterNotScheduledOnFirstTap() throws Exception {
        ESSSliderActivity a = openDrawerItem(R.string.ess_store_schedule);
        com.valmeza.android.Finger.tap(a.findViewById(R.id.BTN_filter));
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(ESSStoreScheduleFilterPopup.class.getName(), open.getComponent().getClassName());
        ESSStoreScheduleFilterPopup popup = Robolectric.buildActivity(ESSStoreScheduleFilterPopup.class, open).setup().get();
        // One tap must show the option's check mark, and Apply must return it as the NOT_SCHEDULED
        // extra in the result intent.
        com.valmeza.android.Finger.tap(popup.findViewById(R.id.RL_not_scheduled));
        assertTrue(popup.findViewById(R.id.not_scheduled_iv).isShown());
        com.valmeza.android.Finger.tap(popup.findViewById(R.id.BTN_apply));
        Intent result = shadowOf(popup).getResultIntent();
        assertTrue(result.getBooleanExtra("NOT_SCHEDULED", false));
    }

    @Test
    @Config(qualifiers = "w320dp-h640dp")
    public void eventsShowStoreHoursAndMeetings() throws Exception {
        ESSSliderActivity a = openDrawerItem(R.string.ess_events);
        List<String> shown = texts(a);
        // The index of this Monday's header text; the next three texts must be its store hours
        // label, its hours and its meeting.
        int monday = shown.indexOf(format(AppState.dateFormatWeekdayMonthDay, monday(0)));
        assertTrue(shown.toString(), monday > 0);
        assertEquals("Store hours", shown.get(monday + 1));
        assertEquals("08:00 AM - 08:00 PM", shown.get(monday + 2));
        assertEquals("Team huddle", shown.get(monday + 3));
        ViewGroup days = a.findViewById(R.id.LL_events_main);
        String saturday = format(AppState.dateFormatWeekdayMonthDay, monday(0).plusDays(5));
        // Finds Saturday's header among the day rows; its hours row is taken as the next child.
        for (int i = 0; i < days.getChildCount(); i++) {
            if (texts(days.getChildAt(i)).contains(saturday)) {
                View hours = days.getChildAt(i + 1);
                com.valmeza.android.Finger.reach(hours);
                int[] at = new int[2];
                hours.getLocationInWindow(at);
                // After reach, the hours row must have height and end within the window's height,
                // so it can be seen whole.
                assertTrue(hours.getHeight() > 0 && at[1] + hours.getHeight() <= a.getWindow().getDecorView().getHeight());
                assertEquals(Arrays.asList("Store hours", "09:00 AM - 07:00 PM"), texts(hours));
                return;
            }
        }
        // Reached only when no day row holds Saturday's header.
        throw new AssertionError("no " + saturday + " in " + shown);
    }

    /** A blackout on this week's Wednesday and a special day on its Thursday are listed under their days. */
    @Test
    public void eventsShowBlackoutAndSpecialDays() throws Exception {
        // Wednesday and Thursday are two and three days after this week's Monday.
        JsonObject blackout = daySlot("B", monday(0).plusDays(2)), special = daySlot("A", monday(0).plusDays(3));
        JsonArray blackouts = TestServer.get().state().list("ess_schedule", "blackoutDays");
        JsonArray specials = TestServer.get().state().list("ess_schedule", "specialDays");
        blackouts.add(blackout);
        specials.add(special);
        try {
            List<String> shown = texts(openDrawerItem(R.string.ess_events));
            int wednesday = shown.indexOf(format(AppState.dateFormatWeekdayMonthDay, monday(0).plusDays(2)));
            int thursday = shown.indexOf(format(AppState.dateFormatWeekdayMonthDay, monday(0).plusDays(3)));
            int friday = shown.indexOf(format(AppState.dateFormatWeekdayMonthDay, monday(0).plusDays(4)));
            // The headers must appear in day order, so each sublist between two of them holds one
            // day's entries.
            assertTrue(shown.toString(), wednesday > 0 && thursday > wednesday && friday > thursday);
            assertTrue(shown.toString(), shown.subList(wednesday, thursday).contains("Blackout"));
            assertTrue(shown.toString(), shown.subList(thursday, friday).contains("Special day"));
        } finally {
            blackouts.remove(blackout);
            specials.remove(special);
        }
    }

    /** The user opens Events and goes back to Schedule before its week has loaded (a busy device): the app runs on. */
    @Test
    public void leavingEventsBeforeTheyLoadDoesNotCrash() throws Exception {
        ESSSliderActivity a = openDrawerItem(R.string.ess_schedule);
        // Uncaught exceptions from any thread land in this list instead of ending the run; the
        // previous handler is restored in finally.
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        CountDownLatch hold = new CountDownLatch(1);
        try {
            // the app's serial background work is held, so the events load runs only once the user has left
            AsyncTask.SERIAL_EXECUTOR.execute(() -> {
                try {
                    hold.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            });
            // Switching to events queues its load behind the held task; a second of looper time
            // lets the fragment show while the load cannot start.
            Screens.openDrawerItem(a, a.getString(R.string.ess_events));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof EventsFragment);
            Screens.openDrawerItem(a, a.getString(R.string.ess_schedule));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // Released only after returning to schedule, so the events load finishes with the user
            // already gone.
            hold.countDown();
            idle(5);
        } finally {
            // countDown on a latch already at zero does nothing, so releasing again here also
            // frees the executor if the body threw early.
            hold.countDown();
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertTrue(crashes.toString(), crashes.isEmpty());
        // The schedule must still show its row after the late load.
        assertTrue(texts(a).toString(), texts(a).contains("09:00 AM - 05:00 PM"));
    }

    /** The user taps the next week twice quickly, the second tap before the first week's answer is shown: only the second week's rows are listed under its header. */
    @Test
    @Config(qualifiers = "w320dp-h640dp")
    public void quickWeekTapsListOnlyTheWeekShown() throws Exception {
        ESSSliderActivity a = openDrawerItem(R.string.ess_events);
        View right = a.findViewById(R.id.IB_week_right);
        // first holds the executor before the first week's load. The serial executor runs tasks in
        // submission order, so loaded fires only after that load's background part is done. second
        // then holds everything queued later, including the second week's load.
        CountDownLatch first = new CountDownLatch(1), loaded = new CountDownLatch(1), second = new CountDownLatch(1);
        try {
            // the app's serial background work is held before the first load and after it
            AsyncTask.SERIAL_EXECUTOR.execute(() -> awaitQuietly(first));
            com.valmeza.android.Finger.tap(right);
            AsyncTask.SERIAL_EXECUTOR.execute(() -> {
                loaded.countDown();
                awaitQuietly(second);
            });
            first.countDown();
            loaded.await();
            assertTrue(right.isShown() && right.isEnabled());
            right.performClick();
            // Runs the main looper's pending work, including the first load's result, after the
            // second tap; the first tap's week, monday(1), must then not be listed.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(texts(a).toString(), !texts(a).contains(format(AppState.dateFormatWeekdayMonthDay, monday(1))));
            second.countDown();
            idle(5);
        } finally {
            first.countDown();
            second.countDown();
        }
        // Once released, the second tap's week, two weeks ahead, is the one shown.
        assertTrue(texts(a).toString(), texts(a).contains(format(AppState.dateFormatWeekdayMonthDay, monday(2))));
    }

    // ---- rules and error paths ----

    @Test
    public void responderSeesTheirResponseAndWithdrawsIt() throws Exception {
        LocalDate wednesday = monday(0).plusDays(2);
        // Request 903 by person 5002 on this week's Wednesday, answered by the signed-in person
        // with a pending response.
        seedRequest(903, 5002, "Mark Smith", wednesday, 6, 480, 540);
        seedResponse(903, 5001, "Jane Doe", 0L, "First answer");
        ESSSliderActivity a = openDrawerItem(R.string.ess_trade_board);
        ESSMainOtherShiftRequest other = openRequest(a, wednesday);
        ViewPager pager = other.findViewById(R.id.swap_viewpager);
        // The second page must be titled with the own-response string.
        assertEquals(a.getString(R.string.ess_my_response), pager.getAdapter().getPageTitle(1));
        pager.setCurrentItem(1);
        idle(1);
        View response = fragment(other, ESSOtherShiftMyResponseFragment.class).getView();
        List<String> shown = texts(response);
        // The seeded status P must show as Pending, and response time 600 (10 × 60 minutes) as
        // 10:00 AM after the response date.
        assertTrue(shown.toString(), shown.contains("Pending") && shown.contains(format(AppState.dateFormatWeekdayMonthDay, LocalDate.of(2026, 1, 1)) + " 10:00 AM"));
        View withdraw = response.findViewById(R.id.BTN_withdraw);
        assertTrue(withdraw.isShown() && withdraw.isEnabled());
        withdraw.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(3);
        // Every remaining response is checked, so no answer to 903 may be left.
        for (JsonElement e : TestServer.get().state().list("ess", "shiftResponses")) {
            assertTrue(e.getAsJsonObject().get("requestNo").getAsInt() != 903);
        }
    }

    // ---- helpers ----

    /** Signs in, opens the drawer's screen with this title as a user's tap does, and waits for its loading. */
    static ESSSliderActivity openDrawerItem(int title) throws Exception {
        return openDrawerItem(title, EssTestSession.signIn());
    }

    static ESSSliderActivity openDrawerItem(int title, Intent session) throws Exception {
        // setup takes the activity through create, start and resume; idle lets its loading finish
        // before the drawer is read.
        ESSSliderActivity a = Robolectric.buildActivity(ESSSliderActivity.class, session).setup().get();
        idle(1);
        ListView drawer = a.findViewById(R.id.left_drawer);
        // The loop starts at index 1, so item 0 is never compared; items are matched by plan name
        // against the title string.
        for (int i = 1; i < drawer.getAdapter().getCount(); i++) {
            if (a.getString(title).equals(((PlanInfo) drawer.getAdapter().getItem(i)).getPlanName())) {
                // performItemClick runs the list's item click listener as a tap would, with a
                // fresh row view from the adapter.
                drawer.performItemClick(drawer.getAdapter().getView(i, null, drawer), i, i);
                idle(5);
                return a;
            }
        }
        throw new AssertionError("no drawer item " + a.getString(title));
    }

    /** Taps the middle of the week's Monday shift row (the second row) by finger and opens the shift screen it starts. */
    static ESSMainMyShiftRequest openMondayShift(ESSSliderActivity a) throws InterruptedException {
        // Row 0 is the week's Sunday, so child 1 is Monday's row.
        com.valmeza.android.Finger.tap(((ViewGroup) a.findViewById(R.id.LL_sch_main)).getChildAt(1));
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(ESSMainMyShiftRequest.class.getName(), open.getComponent().getClassName());
        ESSMainMyShiftRequest mine = Robolectric.buildActivity(ESSMainMyShiftRequest.class, open).setup().get();
        idle(3);
        return mine;
    }

    /** Taps the trade board's row of the request on that day and opens the request screen it starts. */
    static ESSMainOtherShiftRequest openRequest(ESSSliderActivity a, LocalDate day) throws InterruptedException {
        RecyclerView list = a.findViewById(R.id.LV_req_details);
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> row = new ArrayList<>();
            texts(list.getChildAt(i), row);
            // Taps the first row whose first visible text starts with the day's header text; rows
            // with no visible text are skipped.
            if (!row.isEmpty() && row.get(0).startsWith(format(AppState.dateFormatWeekdayMonthDay, day))) {
                list.getChildAt(i).performClick();
                Intent open = shadowOf(a).getNextStartedActivity();
                assertEquals(ESSMainOtherShiftRequest.class.getName(), open.getComponent().getClassName());
                ESSMainOtherShiftRequest other = Robolectric.buildActivity(ESSMainOtherShiftRequest.class, open).setup().get();
                idle(3);
                return other;
            }
        }
        throw new AssertionError("no request on " + day);
    }

    /** Opens the week that many weeks ahead, taps its Sunday (no shift) and opens the extra work form it starts. */
    private static ESSAddExtraWorkRequest openExtraWorkForm(int weeks) throws Exception {
        ESSSliderActivity a = openDrawerItem(R.string.ess_schedule);
        for (int i = 0; i < weeks; i++) {
            a.findViewById(R.id.IB_week_right).performClick();
            idle(3);
        }
        // Child 0 of the day rows is the week's Sunday.
        com.valmeza.android.Finger.tap(((ViewGroup) a.findViewById(R.id.LL_sch_main)).getChildAt(0));
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(ESSAddExtraWorkRequest.class.getName(), open.getComponent().getClassName());
        ESSAddExtraWorkRequest form = Robolectric.buildActivity(ESSAddExtraWorkRequest.class, open).setup().get();
        idle(1);
        return form;
    }

    private static void fillExtraWork(ESSAddExtraWorkRequest form, String start, String end, String duration) {
        ((TextView) form.findViewById(R.id.tv_start_time)).setText(start);
        ((TextView) form.findViewById(R.id.tv_end_time)).setText(end);
        ((TextView) form.findViewById(R.id.tv_duration)).setText(duration);
        ((TextView) form.findViewById(R.id.et_notes)).setText("Can work");
    }

    /** Waits for the latch on a background thread, as held work does. */
    private static void awaitQuietly(CountDownLatch latch) {
        try {
            latch.await();
        } catch (InterruptedException e) {
            // Sets the interrupt flag again, so the interrupt stays visible to the thread after
            // the wait ends early.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Runs posted work and lets the app's background tasks (real threads) finish meanwhile: returns
     * once nothing has run for half a second of the main looper's clock, or after that many seconds.
     */
    static void idle(int seconds) throws InterruptedException {
        // The deadline is in wall time, with seconds * 1000L computed as a long.
        long end = System.currentTimeMillis() + seconds * 1000L;
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // quiet counts consecutive rounds in which no pool thread is active and the main looper is
        // idle. Five such rounds of 100 ms of looper clock end the wait, and any busy round resets
        // the count to 0.
        for (int quiet = 0; quiet < 5 && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The short real sleep gives background threads time to run between looper rounds.
            Thread.sleep(20);
            quiet = pool.getActiveCount() > 0 || !shadowOf(Looper.getMainLooper()).isIdle() ? 0 : quiet + 1;
        }
    }

    static <T extends Fragment> T fragment(FragmentActivity a, Class<T> type) {
        // Only fragments added directly to the activity's support manager are searched, and the
        // first one of the type is returned.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    static String dialogMessage() {
        // Expects the newest dialog to be an AlertDialog and returns its message text.
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    /** The background colour of the month grid's cell of that day (0 when none). */
    private static int background(GridView grid, LocalDate day) {
        // Each cell is inflated afresh from the adapter; the first whose date text equals the day
        // of the month, such as "7", is used.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            if (String.valueOf(day.getDayOfMonth()).equals(((TextView) cell.findViewById(R.id.date)).getText().toString())) {
                View date = cell.findViewById(R.id.date);
                return date.getBackground() instanceof ColorDrawable ? ((ColorDrawable) date.getBackground()).getColor() : 0;
            }
        }
        throw new AssertionError("no cell for " + day);
    }

    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        texts(v, out);
        return out;
    }

    static List<String> texts(FragmentActivity a) {
        List<String> out = new ArrayList<>();
        texts(a.getWindow().getDecorView(), out);
        return out;
    }

    private static void texts(View v, List<String> out) {
        // INVISIBLE and GONE views are skipped along with their whole subtrees.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Any TextView subclass, buttons included, adds its text when it is not empty. Texts are
        // collected depth-first in child order, which the tests rely on when they read a header's
        // neighbours.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    private static String format(String pattern, LocalDate day) {
        // java.sql.Date.valueOf turns the LocalDate into a Date at local midnight, so the legacy
        // formatter can apply the app's pattern in the default locale.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(java.sql.Date.valueOf(day));
    }

    /** The Monday of this week (weeks start on Sunday) plus that many weeks. */
    static LocalDate monday(int weeks) {
        // previousOrSame(SUNDAY) finds this week's Sunday, and one more day gives Monday. On a
        // Sunday that Monday is tomorrow; on a Saturday it is five days back.
        return LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY)).plusDays(1).plusWeeks(weeks);
    }

    // ---- the stand-in's state (data/ess.json lists) ----

    static JsonObject find(String list, String field, String value) throws Exception {
        return TestServer.get().state().find("ess", list, field, value);
    }

    /** Mark Smith advertises his Monday shift of this week (request 900), once per test JVM. */
    private static void advertisedByMark() throws Exception {
        // The server's state outlives each test, so 900 is added only when no earlier test has
        // added it.
        if (find("shiftRequests", "requestNo", "900") == null) {
            seedRequest(900, 5002, "Mark Smith", monday(0), 5, 480, 540);
        }
    }

    static void seedRequest(int requestNo, int personId, String name, LocalDate day, int seq, int start, int duration) throws Exception {
        JsonObject q = new JsonObject();
        q.addProperty("requestNo", requestNo);
        q.addProperty("requestType", "AD");
        q.addProperty("requestorId", personId);
        q.addProperty("requestorName", name);
        q.addProperty("notes", "");
        q.addProperty("requestDate", 0);
        q.addProperty("unitId", "101");
        q.addProperty("unitSkey", 101);
        // The shift id is the day's count since the epoch, so requests on different days get
        // different ids.
        q.addProperty("genShiftId", day.toEpochDay());
        q.addProperty("shiftSeqNo", seq);
        q.addProperty("startTime", start);
        q.addProperty("duration", duration);
        q.addProperty("staffGroupId", "1");
        q.addProperty("shiftDate", day.format(DateTimeFormatter.BASIC_ISO_DATE));
        JsonArray all = TestServer.get().state().list("ess", "shiftRequests");
        // The add is made under the array's monitor, so code that synchronizes on the same array
        // sees it whole.
        synchronized (all) {
            all.add(q);
        }
    }

    /** A pending answer by the person to the request, for 2026-01-01 at minute 600, recorded at dateTime (responseDateTime). */
    static void seedResponse(int requestNo, int personId, String name, long dateTime, String notes) throws Exception {
        JsonObject answer = new JsonObject();
        answer.addProperty("requestNo", requestNo);
        answer.addProperty("personId", personId);
        answer.addProperty("responderName", name);
        answer.addProperty("status", "P");
        answer.addProperty("responseDate", "20260101");
        // Minute 600 of the day, shown as 10:00 AM.
        answer.addProperty("responseTime", 600);
        answer.addProperty("responseDateTime", dateTime);
        answer.addProperty("responderNotes", notes);
        TestServer.get().state().list("ess", "shiftResponses").add(answer);
    }

    /** A one-day entry of data/ess_schedule.json's blackoutDays (category B) or specialDays (A) for the home unit. */
    private static JsonObject daySlot(String category, LocalDate day) {
        JsonObject d = new JsonObject();
        d.addProperty("unitId", "101");
        d.addProperty("category", category);
        // fromDate and toDate are the same day, so the entry covers that day only.
        d.addProperty("fromDate", day.format(DateTimeFormatter.BASIC_ISO_DATE));
        d.addProperty("toDate", day.format(DateTimeFormatter.BASIC_ISO_DATE));
        return d;
    }

    private static void timeOff(LocalDate day, boolean dayOff) throws Exception {
        JsonObject t = new JsonObject();
        t.addProperty("personId", 5001);
        t.addProperty("date", day.format(DateTimeFormatter.BASIC_ISO_DATE));
        // The day is tied to person 5001, the signed-in person, with the day-off flag as given.
        t.addProperty("dayOff", dayOff);
        JsonArray all = TestServer.get().state().list("ess", "timeOffs");
        synchronized (all) {
            all.add(t);
        }
    }
}
