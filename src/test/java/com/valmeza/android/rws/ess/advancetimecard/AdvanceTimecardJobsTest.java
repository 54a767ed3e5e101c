package com.valmeza.android.rws.ess.advancetimecard;

import static com.valmeza.android.Finger.tap;
import static com.valmeza.android.rws.ess.timecard.Screens.await;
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
import android.os.Looper;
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
import com.valmeza.android.rws.ess.dashboard.ESSSliderActivity;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.timecard.Screens;
import com.valmeza.android.rws.ess.timecard.model.TimecardPunch;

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
public class AdvanceTimecardJobsTest {

    private ESSSliderActivity activity;
    private ViewPager pager;

    /** Signs msmith in and opens the drawer's Timecard, weeksBack weeks before the current one. */
    private void openTimecard(int weeksBack) throws Exception {
        activity = Robolectric.buildActivity(ESSSliderActivity.class, EssTestSession.signIn("msmith", "Welcome2")).setup().get();
        Screens.openDrawerItem(activity, activity.getString(R.string.ess_timecard));
        await(() -> activity.findViewById(R.id.tcViewPager) != null
                && ((ViewPager) activity.findViewById(R.id.tcViewPager)).getAdapter() != null);
        pager = activity.findViewById(R.id.tcViewPager);
        for (int i = 0; i < weeksBack; i++) {
            reloadAfter(() -> activity.findViewById(R.id.IV_tc_left_button).performClick());
        }
    }

    private void reloadAfter(Runnable action) throws InterruptedException {
        PagerAdapter before = pager.getAdapter();
        action.run();
        await(() -> pager.getAdapter() != before);
    }

    /** Opens a loaded punch (day index, punch index) the way the timecard list does. */
    private ESSTimecardDetails openPunch(int day, int index) {
        TimecardPunch punch = AdvanceTimecardFragment.timecardData.getPunchGroups().get(day).getPunches().get(index);
        Intent details = new Intent(activity, ESSTimecardDetails.class);
        details.putExtra("unitIdNameMap", "{\"101\":\"Store 101 Downtown\"}");
        details.putExtra("timeCardData", punch);
        return Robolectric.buildActivity(ESSTimecardDetails.class, details).setup().get();
    }

    /** Taps a time field and sets hour:minute in the picker it opens. */
    private static void pickTime(View field, int hour, int minute) {
        field.performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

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
    @Config(qualifiers = "w320dp-h640dp")
    public void tappedDayShowsItsRowsAlone() throws Exception {
        openTimecard(1);
        tap(activity.findViewById(R.id.tv_day2));
        DateTimeFormatter header = DateTimeFormatter.ofPattern("EEE, MMM dd", Locale.getDefault());
        LocalDate mondayDate = LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY)).minusDays(6);
        List<String> rows = page(pager, 0);
        assertTrue(rows.toString(), rows.contains(mondayDate.format(header)) && !rows.contains(mondayDate.plusDays(2).format(header)));

        tap(activity.findViewById(R.id.tv_dayAll));
        rows = page(pager, 0);
        for (int day = 0; day <= 4; day += 2) {
            assertTrue(rows.toString(), rows.contains(mondayDate.plusDays(day).format(header)));
        }
    }

    @Test
    public void editedClockInIsSavedWarnedAndAudited() throws Exception {
        openTimecard(1);
        TimecardPunch clockIn = AdvanceTimecardFragment.timecardData.getPunchGroups().get(0).getPunches().get(0);
        ESSTimecardDetails details = openPunch(0, 0);
        pickTime(details.findViewById(R.id.tvTimeSelection), 8, 20);
        details.findViewById(R.id.tvSave).performClick();
        assertEquals("The punch is saved.", awaitAlert(null));
        String day = String.valueOf(clockIn.getPunchDate());
        assertEquals(Long.parseLong(day + "082000"), storedPunch(clockIn.getAdjPunchId()).get("actualTime").getAsLong());

        reloadAfter(() -> ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        assertEquals("Warnings", pager.getAdapter().getPageTitle(1));
        assertTrue(page(pager, 1).toString(), !page(pager, 1).contains("No warnings for this week."));
        assertEquals("Audits", pager.getAdapter().getPageTitle(2));
        assertTrue(page(pager, 2).toString(), page(pager, 2).toString().contains("Mark Smith"));
    }

    @Test
    public void deletedPunchIsGone() throws Exception {
        openTimecard(2);
        TimecardPunch mealEnd = AdvanceTimecardFragment.timecardData.getPunchGroups().get(1).getPunches().get(2);
        ESSTimecardDetails details = openPunch(1, 2);
        details.findViewById(R.id.punchDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("The punch is deleted.", awaitAlert(ShadowDialog.getLatestDialog()));
        assertEquals(null, storedPunch(mealEnd.getAdjPunchId()));
    }

    @Test
    public void editOfAStaleTimecardIsRefused() throws Exception {
        openTimecard(3);
        ESSTimecardDetails first = openPunch(0, 3);
        ESSTimecardDetails second = openPunch(1, 3);
        pickTime(first.findViewById(R.id.tvTimeSelection), 17, 15);
        first.findViewById(R.id.tvSave).performClick();
        assertEquals("The punch is saved.", awaitAlert(null));

        // The second screen still holds the timecard as loaded before the first save.
        Dialog saved = ShadowDialog.getLatestDialog();
        TimecardPunch other = AdvanceTimecardFragment.timecardData.getPunchGroups().get(1).getPunches().get(3);
        pickTime(second.findViewById(R.id.tvTimeSelection), 17, 30);
        second.findViewById(R.id.tvSave).performClick();
        assertTrue(awaitAlert(saved).startsWith("The timecard was changed meanwhile"));
        assertEquals(Long.parseLong(other.getPunchDate() + "170000"), storedPunch(other.getAdjPunchId()).get("actualTime").getAsLong());
    }

    @Test
    public void punchAtTheTimeOfAnotherIsRejectedBeforeSending() throws Exception {
        openTimecard(4);
        TimecardPunch mealStart = AdvanceTimecardFragment.timecardData.getPunchGroups().get(0).getPunches().get(1);
        ESSTimecardDetails details = openPunch(0, 1);
        pickTime(details.findViewById(R.id.tvTimeSelection), 12, 30);
        details.findViewById(R.id.tvSave).performClick();
        assertEquals(activity.getString(R.string.ess_overlapping_punch_validation), awaitAlert(null));
        assertEquals(Long.parseLong(mealStart.getPunchDate() + "120000"), storedPunch(mealStart.getAdjPunchId()).get("actualTime").getAsLong());
    }

    @Test
    public void specialPayIsAddedWithAPayCode() throws Exception {
        openTimecard(0);
        activity.findViewById(R.id.tvActions).performClick();
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        activity.getSupportFragmentManager().findFragmentByTag("dialog").getView().findViewById(R.id.tv_add_special_pay).performClick();
        ESSAddActionActivity add = Robolectric.buildActivity(ESSAddActionActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();

        add.findViewById(R.id.tv_pay_code).performClick();
        Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
        ESSTimeCardActionsCommonListActivity list = Robolectric.buildActivity(ESSTimeCardActionsCommonListActivity.class, pick).setup().get();
        RecyclerView codes = list.findViewById(R.id.rvCommonList);
        codes.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        codes.layout(0, 0, 1080, 3000);
        for (int i = 0; i < codes.getChildCount(); i++) {
            View row = codes.getChildAt(i).findViewById(R.id.mainContainerLayout);
            if (row != null && Screens.texts(row).toString().contains("BONUS")) {
                row.performClick();
                break;
            }
        }
        shadowOf(add).receiveResult(pick, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals("BONUS - Bonus", ((TextView) add.findViewById(R.id.tv_pay_code)).getText().toString());
        ((EditText) add.findViewById(R.id.et_amount)).setText("12.5");
        add.findViewById(R.id.btn_save).performClick();

        await(add::isFinishing);
        String week = AdvanceTimecardFragment.currentDate;
        JsonObject pay = TestServer.get().state().data("ess_timecard").getAsJsonObject("weeks")
                .getAsJsonObject(AdvanceTimecardRegistry.getDataStore().getUserNumber() + "/" + week).getAsJsonArray("specialPays").get(0).getAsJsonObject();
        assertEquals("BONUS", pay.get("payCode").getAsString());
        assertEquals(12.5, pay.get("amount").getAsDouble(), 0);
    }

    /** With Friday selected, Actions, Add punch stores a Meal End at 12:40 on Friday, in Friday's week. */
    @Test
    public void punchAddedWithADaySelectedIsStored() throws Exception {
        openTimecard(6);
        activity.findViewById(R.id.ll_day6).performClick();
        String friday = AdvanceTimecardFragment.currentDate;
        activity.findViewById(R.id.tvActions).performClick();
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        activity.getSupportFragmentManager().findFragmentByTag("dialog").getView().findViewById(R.id.tv_add_clock).performClick();
        ESSAddActionActivity add = Robolectric.buildActivity(ESSAddActionActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        pickTime(add.findViewById(R.id.tv_time), 12, 40);
        add.findViewById(R.id.tv_transaction_type).performClick();
        Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
        ESSTimeCardActionsCommonListActivity list = Robolectric.buildActivity(ESSTimeCardActionsCommonListActivity.class, pick).setup().get();
        Screens.clickRow(list.findViewById(R.id.rvCommonList), "4 - Meal End");
        shadowOf(add).receiveResult(pick, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        add.findViewById(R.id.btn_save).performClick();

        await(add::isFinishing);
        String week = LocalDate.parse(friday, DateTimeFormatter.BASIC_ISO_DATE).with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY)).format(DateTimeFormatter.BASIC_ISO_DATE);
        JsonObject mealEnd = null;
        for (JsonElement p : TestServer.get().state().data("ess_timecard").getAsJsonObject("weeks")
                .getAsJsonObject(AdvanceTimecardRegistry.getDataStore().getUserNumber() + "/" + week).getAsJsonArray("punches")) {
            if (p.getAsJsonObject().get("actualTime").getAsLong() == Long.parseLong(friday + "124000")) {
                mealEnd = p.getAsJsonObject();
            }
        }
        assertEquals(4, mealEnd.get("transactionType").getAsInt());
    }

    @Test
    public void dailyNoteIsAddedFromTheActions() throws Exception {
        openTimecard(0);
        activity.findViewById(R.id.tvActions).performClick();
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        activity.getSupportFragmentManager().findFragmentByTag("dialog").getView().findViewById(R.id.tv_add_notes).performClick();
        ESSAddActionActivity add = Robolectric.buildActivity(ESSAddActionActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        add.findViewById(R.id.btn_save).performClick();
        assertEquals(add.getString(R.string.ess_notes_err_msg), awaitAlert(null));

        ((EditText) add.findViewById(R.id.et_notes)).setText("Inventory count ran late");
        add.findViewById(R.id.btn_save).performClick();
        await(add::isFinishing);
        JsonObject note = null;
        for (JsonElement n : TestServer.get().state().list("ess_timecard", "notes")) {
            if (n.getAsJsonObject().get("personId").getAsInt() == AdvanceTimecardRegistry.getDataStore().getUserNumber()) {
                note = n.getAsJsonObject();
            }
        }
        assertEquals("D", note.get("noteType").getAsString());
        assertEquals(AdvanceTimecardFragment.currentDate, note.get("dateSkey").getAsString());
        assertEquals("Inventory count ran late", note.get("noteValue").getAsString());
    }

    @Test
    public void clockInMovesToAnotherDepartment() throws Exception {
        openTimecard(5);
        TimecardPunch clockIn = AdvanceTimecardFragment.timecardData.getPunchGroups().get(0).getPunches().get(0);
        ESSTimecardDetails details = openPunch(0, 0);
        android.support.v4.app.Fragment edit = details.getSupportFragmentManager().getFragments().get(0);
        details.findViewById(R.id.rbAlternateLocation).performClick();
        Intent pickUnit = shadowOf(details).getNextStartedActivityForResult().intent;
        com.valmeza.android.rws.ess.advancetimecard.punch.details.ESSTimecardLocationSelectionActivity units =
                Robolectric.buildActivity(com.valmeza.android.rws.ess.advancetimecard.punch.details.ESSTimecardLocationSelectionActivity.class, pickUnit).setup().get();
        ((EditText) units.findViewById(R.id.searchValueEdt)).setText("Downtown");
        RecyclerView unitList = units.findViewById(R.id.rvCommonList);
        await(() -> unitList.getAdapter() != null && unitList.getAdapter().getItemCount() > 0);
        Screens.clickRow(unitList, "101 - Store 101 Downtown");
        edit.onActivityResult(4949, shadowOf(units).getResultCode(), shadowOf(units).getResultIntent());
        // The chosen unit's departments come from the server.
        await(() -> ((java.util.List<?>) org.robolectric.util.ReflectionHelpers.getField(edit, "departments")).size() == 2);

        details.findViewById(R.id.tvDepartmentSelection).performClick();
        Intent pickDept = shadowOf(details).getNextStartedActivityForResult().intent;
        com.valmeza.android.rws.ess.advancetimecard.punch.details.ESSDepartmentSelectionActivity depts =
                Robolectric.buildActivity(com.valmeza.android.rws.ess.advancetimecard.punch.details.ESSDepartmentSelectionActivity.class, pickDept).setup().get();
        Screens.clickRow(depts.findViewById(R.id.rvCommonList), "Grocery");
        edit.onActivityResult(5050, shadowOf(depts).getResultCode(), shadowOf(depts).getResultIntent());
        pickTime(details.findViewById(R.id.tvTimeSelection), 8, 0);
        details.findViewById(R.id.tvSave).performClick();

        assertEquals("The punch is saved.", awaitAlert(null));
        assertEquals("20", storedPunch(clockIn.getAdjPunchId()).get("deptId").getAsString());
    }
}
