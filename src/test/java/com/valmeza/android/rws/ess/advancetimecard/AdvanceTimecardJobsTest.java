/*
 * Robolectric tests drive msmith's timecard through the slider activity's drawer against a
 * TestServer, then read the server's stored JSON back to check what was saved. openTimecard signs
 * in, opens the Timecard and steps back whole weeks; a reload is recognised when the ViewPager's
 * adapter is replaced by a new instance. Punch details screens are built from
 * AdvanceTimecardFragment.timecardData, the statically held loaded week, so they must be opened
 * after openTimecard. Tests tap time pickers and selection lists, hand the picked results back
 * through receiveResult or the edit fragment's onActivityResult, and then assert on alerts, pager
 * page texts and stored punches.
 */
package com.valmeza.android.rws.ess.advancetimecard;

import static com.valmeza.android.Finger.reachAndTap;
import static com.valmeza.android.Finger.tap;
import static com.valmeza.android.rws.ess.timecard.Screens.await;
import static com.valmeza.android.rws.ess.timecard.Screens.awaitAdapter;
import static com.valmeza.android.rws.ess.timecard.Screens.awaitAlert;
import static com.valmeza.android.rws.ess.timecard.Screens.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valmeza.android.TestServer;
import com.valmeza.android.rws.ess.EssTestSession;
import com.valmeza.android.rws.ess.advancetimecard.add_actions.ESSAddActionActivity;
import com.valmeza.android.rws.ess.advancetimecard.add_actions.ESSTimeCardActionsCommonListActivity;
import com.valmeza.android.rws.ess.advancetimecard.punch.details.ESSReasonSelectionActivity;
import com.valmeza.android.rws.ess.dashboard.ESSSliderActivity;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.timecard.Screens;
import com.valmeza.android.rws.ess.timecard.model.TimecardPunch;
import com.valmeza.android.rws.ess.util.AppState;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The self-edit timecard of msmith (ACL TIMECARD TC_SELF_EDIT): Mon, Wed and Fri 8-17 with a half-hour meal. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h640dp")
public class AdvanceTimecardJobsTest {

    /**
     * Kept so that weekAuditsStayWhenTheScreenTurns can recreate the slider activity.
     */
    private org.robolectric.android.controller.ActivityController<ESSSliderActivity> screen;
    private ESSSliderActivity activity;
    /**
     * Set by openTimecard; it must be fetched again after a recreate, because the new activity has
     * its own views.
     */
    private ViewPager pager;

    /** Signs msmith in and opens the drawer's Timecard, weeksBack weeks before the current one. */
    private void openTimecard(int weeksBack) throws Exception {
        // The intent that EssTestSession.signIn returns launches the slider, and setup() carries
        // it through create, start and resume.
        screen = Robolectric.buildActivity(ESSSliderActivity.class, EssTestSession.signIn("msmith", "Welcome2")).setup();
        activity = screen.get();
        Screens.openDrawerItem(activity, activity.getString(R.string.ess_timecard));
        // Loading is asynchronous, so the test waits for both the pager and its adapter before any
        // tap.
        await(() -> activity.findViewById(R.id.tcViewPager) != null
                && ((ViewPager) activity.findViewById(R.id.tcViewPager)).getAdapter() != null);
        pager = activity.findViewById(R.id.tcViewPager);
        for (int i = 0; i < weeksBack; i++) {
            // Each left-arrow tap moves one week back and must finish reloading before the next;
            // weeksBack 3 makes three taps and three waits.
            reloadAfter(() -> tap(activity.findViewById(R.id.IV_tc_left_button)));
        }
    }

    /**
     * The action must make the pager get a new adapter: the adapter is compared by identity, so
     * the wait ends only once a different instance is set.
     */
    private void reloadAfter(Runnable action) throws InterruptedException {
        PagerAdapter before = pager.getAdapter();
        action.run();
        await(() -> pager.getAdapter() != before);
    }

    /** Opens a loaded punch (day index, punch index) the way the timecard list does. */
    private ESSTimecardDetails openPunch(int day, int index) {
        return openPunchScreen(day, index).get();
    }

    /** As openPunch, keeping the screen's controller so that the screen can be built again. */
    private org.robolectric.android.controller.ActivityController<ESSTimecardDetails> openPunchScreen(int day, int index) {
        // The day index selects a punch group and the index a punch in it; an index past the
        // loaded week's groups or punches throws IndexOutOfBoundsException.
        TimecardPunch punch = AdvanceTimecardFragment.timecardData.getPunchGroups().get(day).getPunches().get(index);
        Intent details = new Intent(activity, ESSTimecardDetails.class);
        // A JSON string that maps unit 101 to its name, the same unit
        // clockInMovesToAnotherDepartment picks from the list.
        details.putExtra("unitIdNameMap", "{\"101\":\"Store 101 Downtown\"}");
        details.putExtra("timeCardData", punch);
        // The controller is returned after setup so that tests can call recreate() on it.
        return Robolectric.buildActivity(ESSTimecardDetails.class, details).setup();
    }

    /** Sets the first punch of the week to hour:minute on its details screen, saves it and waits for the week to load again. */
    private void editFirstPunch(int hour, int minute) throws InterruptedException {
        ESSTimecardDetails edit = openPunch(0, 0);
        pickTime(edit.findViewById(R.id.tvTimeSelection), hour, minute);
        tap(edit.findViewById(R.id.tvSave));
        // Passing null here, as in most calls, while editOfAStaleTimecardIsRefused passes the
        // dialog that was shown before.
        assertEquals("The punch is saved.", awaitAlert(null));
        // OK on the saved alert is the tap that reloads the week, so reloadAfter waits on it.
        reloadAfter(() -> tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)));
    }

    /** Taps a time field and sets hour:minute in the picker it opens. */
    private static void pickTime(View field, int hour, int minute) {
        tap(field);
        // The tapped field is expected to have just shown a TimePickerDialog; any other latest
        // dialog fails this cast.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        // The positive button confirms the time; without it the field keeps its old value.
        tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** Taps by finger the part that takes taps of the selection list's row that shows text. */
    private static void tapRow(RecyclerView list, String text) {
        // Only rows the RecyclerView has laid out as children are searched, so a row scrolled out
        // of view is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (Screens.texts(row).contains(text)) {
                // The selection lists use one of two row layouts, so whichever tappable container
                // the row has is the one tapped.
                View part = row.findViewById(R.id.ll_list_item) != null ? row.findViewById(R.id.ll_list_item) : row.findViewById(R.id.mainContainerLayout);
                reachAndTap(part);
                return;
            }
        }
        // The message lists every text in the list, to show which rows were there.
        throw new AssertionError("no row " + text + " in " + Screens.texts(list));
    }

    /** Taps by finger the Actions control, then the menu row with this id. */
    private void tapAction(int row) throws InterruptedException {
        tap(activity.findViewById(R.id.tvActions));
        // The Actions menu appears as a fragment tagged "dialog", and its rows exist only once
        // that fragment is added.
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        tap(activity.getSupportFragmentManager().findFragmentByTag("dialog").getView().findViewById(row));
    }

    /**
     * Searches each week under ess_timecard.weeks and each of its punches for the adjPunchId; a
     * punch in no week gives null, which deletedPunchIsGone relies on.
     */
    private static JsonObject storedPunch(int adjPunchId) throws Exception {
        for (java.util.Map.Entry<String, JsonElement> w : TestServer.get().state().data("ess_timecard").getAsJsonObject("weeks").entrySet()) {
            for (JsonElement p : w.getValue().getAsJsonObject().getAsJsonArray("punches")) {
                if (p.getAsJsonObject().get("adjPunchId").getAsInt() == adjPunchId) {
                    return p.getAsJsonObject();
                }
            }
        }
        return null;
    }


    /**
     * On a phone, a finger on Monday's "M" in the day header selects Monday: the timecard page lists Monday alone.
     * Back on All, each day lists its header again, Monday's too.
     */
    @Test
    public void tappedDayShowsItsRowsAlone() throws Exception {
        openTimecard(1);
        // tv_day2 is Monday's cell; tv_day1 is Sunday's, as
        // dayHeaderShowsInitialsInAnotherLanguage shows.
        tap(activity.findViewById(R.id.tv_day2));
        DateTimeFormatter header = DateTimeFormatter.ofPattern("EEE, MMM dd", Locale.getDefault());
        // Weeks start on Sunday: previousOrSame gives this week's Sunday and six days earlier is
        // the Monday of last week, the one openTimecard(1) shows; on a Thursday, Sunday is three
        // days back and Monday nine.
        LocalDate mondayDate = LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY)).minusDays(6);
        List<String> rows = page(pager, 0);
        // Monday's header must be there and Wednesday's, two days later, must not.
        assertTrue(rows.toString(), rows.contains(mondayDate.format(header)) && !rows.contains(mondayDate.plusDays(2).format(header)));

        tap(activity.findViewById(R.id.tv_dayAll));
        rows = page(pager, 0);
        // Days 0, 2 and 4 after Monday are Monday, Wednesday and Friday, the three worked days.
        for (int day = 0; day <= 4; day += 2) {
            assertTrue(rows.toString(), rows.contains(mondayDate.plusDays(day).format(header)));
        }
    }

    @Test
    public void editedClockInIsSavedWarnedAndAudited() throws Exception {
        openTimecard(1);
        // Taken before the edit so that its date and adjPunchId can find the stored punch
        // afterwards.
        TimecardPunch clockIn = AdvanceTimecardFragment.timecardData.getPunchGroups().get(0).getPunches().get(0);
        ESSTimecardDetails details = openPunch(0, 0);
        // 08:20 is twenty minutes after the 08:00 start, which later shows up as a warning.
        pickTime(details.findViewById(R.id.tvTimeSelection), 8, 20);
        tap(details.findViewById(R.id.tvSave));
        assertEquals("The punch is saved.", awaitAlert(null));
        String day = String.valueOf(clockIn.getPunchDate());
        // The server stores actualTime as the punch date's digits followed by hour, minute and
        // second, so 08:20 becomes the date followed by 082000.
        assertEquals(Long.parseLong(day + "082000"), storedPunch(clockIn.getAdjPunchId()).get("actualTime").getAsLong());

        reloadAfter(() -> tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)));
        // Pager page 1 is Warnings and page 2 is Audits.
        assertEquals("Warnings", pager.getAdapter().getPageTitle(1));
        assertTrue(page(pager, 1).toString(), !page(pager, 1).contains("No warnings for this week."));
        assertEquals("Audits", pager.getAdapter().getPageTitle(2));
        assertTrue(page(pager, 2).toString(), page(pager, 2).toString().contains("Mark Smith"));
    }

    /** An edited punch's form and audit still show after its details screen is built again, as when the device turns. */
    @Test
    public void punchAuditStaysWhenTheScreenTurns() throws Exception {
        openTimecard(8);
        // Both reading the punch and the edit use the first punch of the week, eight weeks back.
        editFirstPunch(8, 10);
        org.robolectric.android.controller.ActivityController<ESSTimecardDetails> screen = openPunchScreen(0, 0);
        List<String> form = page(screen.get().findViewById(R.id.viewPager), 0);
        List<String> audits = page(screen.get().findViewById(R.id.viewPager), 2);
        // The form shows the edited time in 12-hour form with lower-case am, and the audit tab
        // names Mark Smith.
        assertTrue(form + " " + audits, form.contains("08:10 am") && audits.contains("Mark Smith"));

        // Turned on the middle tab, the pages on both sides are built again too.
        page(screen.get().findViewById(R.id.viewPager), 1);
        // recreate() destroys the details activity and builds it again with saved state, as a
        // rotation does.
        screen.recreate();
        ViewPager tabs = screen.get().findViewById(R.id.viewPager);
        // Page 0 is read from the fragment the adapter returns for position 0, while the pager is
        // left on the middle tab.
        assertEquals(form, Screens.texts(((android.support.v4.app.Fragment) tabs.getAdapter().instantiateItem(tabs, 0)).getView()));
        assertEquals(audits, page(tabs, 2));
    }

    /** A late clock-in's warning is still listed on its details screen's warnings tab after the device turns. */
    @Test
    public void punchWarningStaysWhenTheScreenTurns() throws Exception {
        openTimecard(10);
        // 08:20 is later than the 08:00 start, which gives the "Clocked in late" warning.
        editFirstPunch(8, 20);
        org.robolectric.android.controller.ActivityController<ESSTimecardDetails> screen = openPunchScreen(0, 0);
        List<String> warnings = page(screen.get().findViewById(R.id.viewPager), 1);
        assertTrue(warnings.toString(), warnings.contains("Clocked in late"));

        screen.recreate();
        assertEquals(warnings, page(screen.get().findViewById(R.id.viewPager), 1));
    }

    /** The week's audits are still listed on its Audits tab after the screen is built again, as when the device turns. */
    @Test
    public void weekAuditsStayWhenTheScreenTurns() throws Exception {
        openTimecard(11);
        editFirstPunch(8, 5);
        List<String> audits = page(pager, 2);
        assertTrue(audits.toString(), audits.contains("Mark Smith"));

        screen.recreate();
        // The pager belongs to the destroyed activity, so it is looked up again and the test waits
        // for its new adapter.
        pager = screen.get().findViewById(R.id.tcViewPager);
        awaitAdapter(pager);
        assertEquals(audits, page(pager, 2));
    }

    /** A weekly note that someone else last edited names that editor, not the signed-in associate. */
    @Test
    public void noteNamesWhoLastEditedIt() throws Exception {
        openTimecard(9);
        JsonObject note = new JsonObject();
        // The note is put straight into the server's list, so the already loaded week does not
        // show it yet.
        note.addProperty("personId", 5002);
        // dateSkey is the loaded week's date as a number, so the note belongs to this week.
        note.addProperty("dateSkey", Integer.parseInt(AdvanceTimecardFragment.timecardData.getDate()));
        note.addProperty("noteType", "W");
        note.addProperty("noteValue", "Swapped Friday with Alex");
        // The last editor is user 1003, which the Notes page must show instead of the signed-in
        // name.
        note.addProperty("lastEditUserId", "1003");
        note.addProperty("lastEditTime", 20261201120000L);
        TestServer.get().state().list("ess_timecard", "notes").add(note);
        try {
            // Going one week forward and back again reloads the week, now with the note.
            reloadAfter(() -> tap(activity.findViewById(R.id.IV_tc_right_button)));
            reloadAfter(() -> tap(activity.findViewById(R.id.IV_tc_left_button)));
            assertEquals("Notes", pager.getAdapter().getPageTitle(4));
            List<String> notes = page(pager, 4);
            assertTrue(notes.toString(), notes.contains("Swapped Friday with Alex") && notes.contains("1003") && !notes.contains("Mark Smith"));
        } finally {
            // The note is taken out of the server's shared list even if an assertion fails.
            TestServer.get().state().list("ess_timecard", "notes").remove(note);
        }
    }

    /** With edit reasons on, Delete asks for a reason: one picked and confirmed, the punch is deleted. */
    @Test
    public void deletedPunchIsGone() throws Exception {
        openTimecard(2);
        // The feature is turned on in the cached productFeatures after the week loaded but before
        // the details screen is built, so Delete asks for a reason.
        AppState.jsonCache.getJSONObject("productFeatures").put("TIMECARD_EDIT_REASON", "Y");
        // The third punch of the second group, the meal end.
        TimecardPunch mealEnd = AdvanceTimecardFragment.timecardData.getPunchGroups().get(1).getPunches().get(2);
        ESSTimecardDetails details = openPunch(1, 2);
        // The edit fragment is kept because the reason picker's result is handed to it by hand.
        android.support.v4.app.Fragment edit = details.getSupportFragmentManager().getFragments().get(0);
        reachAndTap(details.findViewById(R.id.punchDelete));
        // Delete starts the reason picker for a result instead of deleting at once.
        Intent pick = shadowOf(details).getNextStartedActivityForResult().intent;
        ESSReasonSelectionActivity reasons = Robolectric.buildActivity(ESSReasonSelectionActivity.class, pick).setup().get();
        tapRow(reasons.findViewById(R.id.rvCommonList), "Forgot to punch");
        tap(reasons.findViewById(R.id.btn_delete));
        // Robolectric does not deliver the picker's result, so its code and intent are passed to
        // the fragment under request code 5353.
        edit.onActivityResult(5353, shadowOf(reasons).getResultCode(), shadowOf(reasons).getResultIntent());
        assertEquals("The punch is deleted.", awaitAlert(null));
        // null means no week on the server still holds the meal end.
        assertEquals(null, storedPunch(mealEnd.getAdjPunchId()));
    }

    @Test
    public void editOfAStaleTimecardIsRefused() throws Exception {
        openTimecard(3);
        // Both screens are built from the same loaded week before either saves.
        ESSTimecardDetails first = openPunch(0, 3);
        ESSTimecardDetails second = openPunch(1, 3);
        // Index 3 is the clock-out at 17:00, moved here to 17:15.
        pickTime(first.findViewById(R.id.tvTimeSelection), 17, 15);
        tap(first.findViewById(R.id.tvSave));
        assertEquals("The punch is saved.", awaitAlert(null));

        // The second screen still holds the timecard as loaded before the first save.
        Dialog saved = ShadowDialog.getLatestDialog();
        TimecardPunch other = AdvanceTimecardFragment.timecardData.getPunchGroups().get(1).getPunches().get(3);
        pickTime(second.findViewById(R.id.tvTimeSelection), 17, 30);
        tap(second.findViewById(R.id.tvSave));
        // awaitAlert is given the first save's dialog, still the latest one shown, while its other
        // calls pass null.
        assertTrue(awaitAlert(saved).startsWith("The timecard was changed meanwhile"));
        // The refused save leaves the other clock-out at 17:00.
        assertEquals(Long.parseLong(other.getPunchDate() + "170000"), storedPunch(other.getAdjPunchId()).get("actualTime").getAsLong());
    }

    @Test
    public void punchAtTheTimeOfAnotherIsRejectedBeforeSending() throws Exception {
        openTimecard(4);
        TimecardPunch mealStart = AdvanceTimecardFragment.timecardData.getPunchGroups().get(0).getPunches().get(1);
        ESSTimecardDetails details = openPunch(0, 1);
        // 12:30 is the time of the meal end, so moving the 12:00 meal start onto it overlaps
        // another punch.
        pickTime(details.findViewById(R.id.tvTimeSelection), 12, 30);
        tap(details.findViewById(R.id.tvSave));
        assertEquals(activity.getString(R.string.ess_overlapping_punch_validation), awaitAlert(null));
        // The meal start keeps 12:00 on the server, so nothing was sent.
        assertEquals(Long.parseLong(mealStart.getPunchDate() + "120000"), storedPunch(mealStart.getAdjPunchId()).get("actualTime").getAsLong());
    }

    @Test
    public void specialPayIsAddedWithAPayCode() throws Exception {
        openTimecard(0);
        tapAction(R.id.tv_add_special_pay);
        // The Actions row starts the add screen with a plain startActivity, which is taken from
        // the slider and built here.
        ESSAddActionActivity add = Robolectric.buildActivity(ESSAddActionActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();

        tap(add.findViewById(R.id.tv_pay_code));
        Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
        ESSTimeCardActionsCommonListActivity list = Robolectric.buildActivity(ESSTimeCardActionsCommonListActivity.class, pick).setup().get();
        tapRow(list.findViewById(R.id.rvCommonList), "BONUS - Bonus");
        // The picked pay code goes back to the add activity through receiveResult, unlike the
        // punch screens, whose results go to the fragment.
        shadowOf(add).receiveResult(pick, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals("BONUS - Bonus", ((TextView) add.findViewById(R.id.tv_pay_code)).getText().toString());
        ((EditText) add.findViewById(R.id.et_amount)).setText("12.5");
        tap(add.findViewById(R.id.btn_save));

        await(add::isFinishing);
        // currentDate names the loaded week in the server's key, the user number and week joined
        // by a slash.
        String week = AdvanceTimecardFragment.currentDate;
        JsonObject pay = TestServer.get().state().data("ess_timecard").getAsJsonObject("weeks")
                .getAsJsonObject(AdvanceTimecardRegistry.getAssociateDetails().getUserNumber() + "/" + week).getAsJsonArray("specialPays").get(0).getAsJsonObject();
        assertEquals("BONUS", pay.get("payCode").getAsString());
        // A delta of 0 asks for exact equality, which 12.5 allows because it is exact in binary.
        assertEquals(12.5, pay.get("amount").getAsDouble(), 0);
    }

    /**
     * With Friday selected, Actions, Add punch stores a Meal End at 12:40 on Friday, in Friday's week, and the
     * timecard reloads with it among Friday's rows.
     */
    @Test
    public void punchAddedWithADaySelectedIsStored() throws Exception {
        openTimecard(6);
        // ll_day6 is Friday's cell, counting Sunday as day 1, and selecting it sets currentDate to
        // Friday.
        tap(activity.findViewById(R.id.ll_day6));
        String friday = AdvanceTimecardFragment.currentDate;
        tapAction(R.id.tv_add_clock);
        ESSAddActionActivity add = Robolectric.buildActivity(ESSAddActionActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        pickTime(add.findViewById(R.id.tv_time), 12, 40);
        tap(add.findViewById(R.id.tv_transaction_type));
        Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
        ESSTimeCardActionsCommonListActivity list = Robolectric.buildActivity(ESSTimeCardActionsCommonListActivity.class, pick).setup().get();
        tapRow(list.findViewById(R.id.rvCommonList), "4 - Meal End");
        shadowOf(add).receiveResult(pick, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        // Taken before the save so that the reload the save starts can be told apart from the
        // adapter before it.
        PagerAdapter before = pager.getAdapter();
        tap(add.findViewById(R.id.btn_save));

        await(add::isFinishing);
        await(() -> pager.getAdapter() != before);
        List<String> rows = page(pager, 0);
        assertTrue(rows.toString(), rows.contains("12:40 pm"));
        // The server keys weeks by their Sunday: previousOrSame gives the Sunday five days before
        // Friday, in the same basic ISO form.
        String week = LocalDate.parse(friday, DateTimeFormatter.BASIC_ISO_DATE).with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY)).format(DateTimeFormatter.BASIC_ISO_DATE);
        JsonObject mealEnd = null;
        for (JsonElement p : TestServer.get().state().data("ess_timecard").getAsJsonObject("weeks")
                .getAsJsonObject(AdvanceTimecardRegistry.getAssociateDetails().getUserNumber() + "/" + week).getAsJsonArray("punches")) {
            // A match stays null if no punch has Friday's date with 12:40:00, and the next line
            // then throws.
            if (p.getAsJsonObject().get("actualTime").getAsLong() == Long.parseLong(friday + "124000")) {
                mealEnd = p.getAsJsonObject();
            }
        }
        // Type 4 is the "4 - Meal End" row that was picked.
        assertEquals(4, mealEnd.get("transactionType").getAsInt());
    }

    /** With Wednesday selected, Actions, Add shift from 22:00 to 06:00 stores the shift's end on Thursday. */
    @Test
    public void overnightShiftEndsOnTheNextDay() throws Exception {
        openTimecard(7);
        tap(activity.findViewById(R.id.ll_day4));
        LocalDate wednesday = LocalDate.parse(AdvanceTimecardFragment.currentDate, DateTimeFormatter.BASIC_ISO_DATE);
        tapAction(R.id.tv_add_shift);
        ESSAddActionActivity add = Robolectric.buildActivity(ESSAddActionActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        pickTime(add.findViewById(R.id.tv_time), 22, 0);
        // An end time before the start time makes an overnight shift.
        pickTime(add.findViewById(R.id.tv_end_time), 6, 0);
        tap(add.findViewById(R.id.btn_save));

        await(add::isFinishing);
        List<Long> times = new java.util.ArrayList<>();
        for (JsonElement p : TestServer.get().state().data("ess_timecard").getAsJsonObject("weeks")
                .getAsJsonObject(AdvanceTimecardRegistry.getAssociateDetails().getUserNumber() + "/" + wednesday.minusDays(3).format(DateTimeFormatter.BASIC_ISO_DATE)).getAsJsonArray("punches")) {
            times.add(p.getAsJsonObject().get("actualTime").getAsLong());
        }
        // The start is stored on Wednesday at 22:00:00 and the end on Thursday at 06:00:00.
        assertTrue(times.toString(), times.contains(Long.parseLong(wednesday.format(DateTimeFormatter.BASIC_ISO_DATE) + "220000"))
                && times.contains(Long.parseLong(wednesday.plusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE) + "060000")));
    }

    /** On a device set to German, the day header still shows each weekday's initial. */
    @Test
    @Config(qualifiers = "de-rDE-w320dp-h640dp")
    public void dayHeaderShowsInitialsInAnotherLanguage() throws Exception {
        openTimecard(0);
        // The expected initials are resolved from resources in the German configuration, so no
        // letter is written in the test.
        assertEquals(activity.getString(R.string.ess_initial_for_sunday), ((TextView) activity.findViewById(R.id.tv_day1)).getText().toString());
        assertEquals(activity.getString(R.string.ess_initial_for_wednesday), ((TextView) activity.findViewById(R.id.tv_day4)).getText().toString());
    }

    @Test
    public void dailyNoteIsAddedFromTheActions() throws Exception {
        openTimecard(0);
        tapAction(R.id.tv_add_notes);
        ESSAddActionActivity add = Robolectric.buildActivity(ESSAddActionActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        tap(add.findViewById(R.id.btn_save));
        // Saving with an empty note shows the notes error and sends nothing.
        assertEquals(add.getString(R.string.ess_notes_err_msg), awaitAlert(null));

        ((EditText) add.findViewById(R.id.et_notes)).setText("Inventory count ran late");
        tap(add.findViewById(R.id.btn_save));
        await(add::isFinishing);
        JsonObject note = null;
        for (JsonElement n : TestServer.get().state().list("ess_timecard", "notes")) {
            // Notes are matched by the associate's user number; if several match, the last one in
            // the list wins.
            if (n.getAsJsonObject().get("personId").getAsInt() == AdvanceTimecardRegistry.getAssociateDetails().getUserNumber()) {
                note = n.getAsJsonObject();
            }
        }
        // D marks a daily note, against W for the weekly note in noteNamesWhoLastEditedIt.
        assertEquals("D", note.get("noteType").getAsString());
        assertEquals(AdvanceTimecardFragment.currentDate, note.get("dateSkey").getAsString());
        assertEquals("Inventory count ran late", note.get("noteValue").getAsString());
    }

    /**
     * With alternate charge locations and edit reasons on, a clock in moved to another store's department is saved
     * with the reason picked.
     */
    @Test
    public void clockInMovesToAnotherDepartment() throws Exception {
        openTimecard(5);
        // JSONObject.put returns the same object, so both features are turned on in one chain.
        AppState.jsonCache.getJSONObject("productFeatures").put("ALT_CHARGE_LOC", "Y").put("TIMECARD_EDIT_REASON", "Y");
        TimecardPunch clockIn = AdvanceTimecardFragment.timecardData.getPunchGroups().get(0).getPunches().get(0);
        ESSTimecardDetails details = openPunch(0, 0);
        android.support.v4.app.Fragment edit = details.getSupportFragmentManager().getFragments().get(0);
        // Choosing an alternate location starts the unit picker for a result.
        tap(details.findViewById(R.id.rbAlternateLocation));
        Intent pickUnit = shadowOf(details).getNextStartedActivityForResult().intent;
        com.valmeza.android.rws.ess.advancetimecard.punch.details.ESSTimecardLocationSelectionActivity units =
                Robolectric.buildActivity(com.valmeza.android.rws.ess.advancetimecard.punch.details.ESSTimecardLocationSelectionActivity.class, pickUnit).setup().get();
        ((EditText) units.findViewById(R.id.searchValueEdt)).setText("Downtown");
        RecyclerView unitList = units.findViewById(R.id.rvCommonList);
        // The search runs asynchronously, so the test waits for rows before looking for the unit.
        await(() -> unitList.getAdapter() != null && unitList.getAdapter().getItemCount() > 0);
        tapRow(unitList, "101 - Store 101 Downtown");
        // The unit result goes to the edit fragment under 4949, which then loads that unit's
        // departments.
        edit.onActivityResult(4949, shadowOf(units).getResultCode(), shadowOf(units).getResultIntent());
        // The chosen unit's departments come from the server.
        await(() -> ((java.util.List<?>) org.robolectric.util.ReflectionHelpers.getField(edit, "departments")).size() == 2);

        tap(details.findViewById(R.id.tvDepartmentSelection));
        Intent pickDept = shadowOf(details).getNextStartedActivityForResult().intent;
        com.valmeza.android.rws.ess.advancetimecard.punch.details.ESSDepartmentSelectionActivity depts =
                Robolectric.buildActivity(com.valmeza.android.rws.ess.advancetimecard.punch.details.ESSDepartmentSelectionActivity.class, pickDept).setup().get();
        tapRow(depts.findViewById(R.id.rvCommonList), "Grocery");
        // Departments come back under 5050 and reasons under 5252, each passed to the fragment as
        // with the unit.
        edit.onActivityResult(5050, shadowOf(depts).getResultCode(), shadowOf(depts).getResultIntent());
        reachAndTap(details.findViewById(R.id.tvReasonSelection));
        Intent pickReason = shadowOf(details).getNextStartedActivityForResult().intent;
        ESSReasonSelectionActivity reasons = Robolectric.buildActivity(ESSReasonSelectionActivity.class, pickReason).setup().get();
        tapRow(reasons.findViewById(R.id.rvCommonList), "Forgot to punch");
        edit.onActivityResult(5252, shadowOf(reasons).getResultCode(), shadowOf(reasons).getResultIntent());
        pickTime(details.findViewById(R.id.tvTimeSelection), 8, 0);
        tap(details.findViewById(R.id.tvSave));

        assertEquals("The punch is saved.", awaitAlert(null));
        // Grocery is stored as department 20 and "Forgot to punch" as reason code FORGOT.
        assertEquals("20", storedPunch(clockIn.getAdjPunchId()).get("deptId").getAsString());
        assertEquals("FORGOT", storedPunch(clockIn.getAdjPunchId()).get("reasonCode").getAsString());
    }
}
