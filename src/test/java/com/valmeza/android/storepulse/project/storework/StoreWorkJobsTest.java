/*
 * Robolectric scenarios that sign a manager in and use the landing screen's "how do I" list to
 * reach the store work form (StoreWorkHolderActivity) and the simple project form
 * (AddTaskActivity). Rows are found by adapter view type through slot, laid out through row, and
 * tapped. Each child screen a row starts is built from the intent the form launched. Its result
 * code and intent are then fed back with receiveResult, standing in for the system's
 * activity-result delivery. Saves are checked against the JSON objects the TestServer appends to
 * its "sp_storework" lists. Shared singletons are reset before each scenario and sessions are
 * closed after it, because statics outlive each test's app.
 */
package com.valmeza.android.storepulse.project.storework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.squareup.timessquare.CalendarCellView;
import com.valmeza.android.Finger;
import com.valmeza.android.TestServer;
import com.valmeza.android.components.activities.AdHocFrequencyOptionsActivity;
import com.valmeza.android.components.activities.AddTaskActivity;
import com.valmeza.android.components.activities.DatePickerActivity;
import com.valmeza.android.components.activities.ErrorActivity;
import com.valmeza.android.components.activities.LandingActivity;
import com.valmeza.android.components.activities.RSPDptProfSelectionActivity;
import com.valmeza.android.components.activities.SelectEntityActivity;
import com.valmeza.android.components.activities.SelectionActivity;
import com.valmeza.android.components.activities.StoreSelectionActivity;
import com.valmeza.android.components.activities.StoreWorkHolderActivity;
import com.valmeza.android.components.activities.StoreWorkUnitSelectionActivity;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.PulseTestSession;
import com.valmeza.android.storepulse.model.help.HelpConfig;
import com.valmeza.android.storepulse.project.fragment.StoreListFragment;
import com.valmeza.android.storepulse.project.schedule2.ProjectFormState;
import com.valmeza.android.storepulse.project.schedule2.SelectionManager;
import com.valmeza.android.storepulse.util.StorePulseUtils;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Store work: the type list, the form its definition builds, the assignment choice and the save. */
@RunWith(RobolectricTestRunner.class)
public class StoreWorkJobsTest {

    @org.junit.Before
    public void freshForm() {
        // as the forms leave them when they close; the statics outlive each test's app
        SelectionManager.getInstance().reset();
        ProjectFormState.getInstance().reset();
        // A static field of AddTaskActivity, cleared along with the two singletons so a hierarchy
        // from an earlier scenario cannot leak into the next form.
        AddTaskActivity.unitHierarchy = null;
    }

    @org.junit.After
    public void close() {
        // Runs after every scenario, including failed ones, so screens and sessions left open
        // cannot affect the next one.
        PulseTestSession.closeAll();
    }

    /** Signs the manager in and taps the "how do I" entry with this text (the landing screen's second header tab); returns the landing screen. */
    static LandingActivity howDo(String text) throws Exception {
        LandingActivity landing = PulseTestSession.open(LandingActivity.class, PulseTestSession.signIn(PulseTestSession.MANAGER, PulseTestSession.MANAGER_PASSWORD));
        landing.findViewById(R.id.tv_2).performClick();
        ListView list = landing.findViewById(R.id.project_type_list_view);
        // The help list fills asynchronously, so this polls for up to 30 s until an adapter with
        // at least one entry exists.
        assertTrue(PulseTestSession.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 30000));
        assertTrue(list.isShown());
        // Every entry whose message text equals text is clicked; with no match nothing is clicked,
        // and the caller's later wait for a started screen fails instead.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(((HelpConfig) list.getAdapter().getItem(i)).getMessageText())) {
                list.performItemClick(null, i, i);
            }
        }
        return landing;
    }

    static View row(RecyclerView list, int position) {
        // Measures and lays out the list at an exact 1080 x 5000 px, so RecyclerView binds holders
        // for every position that fits in that height. Without a layout pass,
        // findViewHolderForAdapterPosition finds nothing for a list that was never drawn. A
        // position that is off the laid-out area returns null and fails on itemView.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The first view under v showing text, or null. */
    static View find(View v, String text) {
        // Depth-first and pre-order: the view itself is checked before its children, and
        // contains() rather than equals() is used. So "Mon" matches the first TextView in child
        // order whose text includes it.
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static Intent nextStarted(Activity a) throws Exception {
        ShadowActivity s = shadowOf(a);
        // peek does not consume the intent, so polling cannot swallow it; getNextStartedActivity
        // then takes it off the queue.
        assertTrue(PulseTestSession.waitFor(() -> s.peekNextStartedActivity() != null, 20000));
        return s.getNextStartedActivity();
    }

    /** Signs the manager in and opens, from its "how do I" entry, the store work form of a type of the type list (0 Cleaning, 1 Safety); the title and role are filled. */
    static StoreWorkHolderActivity openForm(int type, String title) throws Exception {
        LandingActivity landing = howDo("Create store work");
        // The type screen is built from the intent the landing screen started, because Robolectric
        // does not launch started activities by itself.
        StoreWorkHolderActivity typeScreen = Robolectric.buildActivity(StoreWorkHolderActivity.class,
                PulseTestSession.nextStarted(landing, StoreWorkHolderActivity.class, 20000)).setup().get();
        RecyclerView types = typeScreen.findViewById(R.id.typeList);
        // The definition must offer exactly two types; the type argument indexes them.
        assertEquals(2, types.getAdapter().getItemCount());
        row(types, type).performClick(); // one execution level, so the form opens at once

        // The form is the second StoreWorkHolderActivity, built from the intent that the tapped
        // type row started.
        StoreWorkHolderActivity form = Robolectric.buildActivity(StoreWorkHolderActivity.class, nextStarted(typeScreen)).setup().get();
        RecyclerView fields = form.findViewById(R.id.addTaskRecyclerView);
        // The field adapter arrives asynchronously; every row lookup below needs it.
        assertTrue(PulseTestSession.waitFor(() -> fields.getAdapter() != null, 20000));
        ((EditText) row(fields, 0).findViewById(R.id.editText)).setText(title);
        // View type 5 is the assign-to row. Tapping it starts SelectionActivity for a result; the
        // first entity is ticked and ibUtilityBtn3 confirms it.
        row(fields, slot(fields, 5)).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        SelectionActivity selection = Robolectric.buildActivity(SelectionActivity.class, pick.intent).setup().get();
        row((RecyclerView) selection.findViewById(R.id.entityList), 0).performClick();
        selection.findViewById(R.id.ibUtilityBtn3).performClick();
        // Hands the picker's result code and intent back to the form, as the system would after
        // the picker finishes; the role then shows on the form.
        shadowOf(form).receiveResult(pick.intent, shadowOf(selection).getResultCode(), shadowOf(selection).getResultIntent());
        return form;
    }

    static JsonObject saveAndGet(StoreWorkHolderActivity form) throws Exception {
        // The count is taken before the tap, so growth of the list marks this save; the newest
        // entry is the one returned.
        JsonArray saved = TestServer.get().state().list("sp_storework", "saved");
        int before = saved.size();
        form.findViewById(R.id.ivSave).performClick();
        assertTrue(PulseTestSession.waitFor(() -> saved.size() > before, 20000));
        // A completed save also closes the form, so the wait for isFinishing confirms the save
        // path ran to its end.
        assertTrue(PulseTestSession.waitFor(form::isFinishing, 30000));
        return saved.get(saved.size() - 1).getAsJsonObject();
    }

    @Test
    public void storeWorkIsCreatedFromTheTypeListThroughTheSave() throws Exception {
        StoreWorkHolderActivity form = openForm(1, "Check the fire exits");
        RecyclerView fields = form.findViewById(R.id.addTaskRecyclerView);
        // View type 13 is the priority row; it opens SelectEntityActivity, whose first entry
        // (High) is picked.
        row(fields, slot(fields, 13)).performClick(); // priority
        ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        SelectEntityActivity priorities = Robolectric.buildActivity(SelectEntityActivity.class, pick.intent).setup().get();
        row((RecyclerView) priorities.findViewById(R.id.entityList), 0).performClick(); // High
        shadowOf(form).receiveResult(pick.intent, shadowOf(priorities).getResultCode(), shadowOf(priorities).getResultIntent());
        JsonObject work = saveAndGet(form);
        // The first priority entry is stored as "1"; type 1 of the list is sent as "SW_SAFETY".
        // The role pick becomes "MGR$$10", and with no unit choice made the method is "A".
        assertEquals("1", work.get("priority").getAsString());
        assertEquals("Check the fire exits", work.get("strWkTitle").getAsString());
        assertEquals("SW_SAFETY", work.get("strWrkType").getAsString());
        assertEquals("MGR$$10", work.get("profDeptPair").getAsString());
        assertEquals("A", work.get("unitSelMethod").getAsString());
    }

    /** With no assignment type marked in the definition, the assign-to row is open and the role picked there shows on it. */
    @Test
    public void aRoleIsPickedBeforeAnyAssignmentTypeIsChosen() throws Exception {
        // The server's stored definition is edited in place: the first assignment type is unmarked
        // before the form loads it.
        JsonObject role = TestServer.get().state().data("sp_storework").getAsJsonObject("definition")
                .getAsJsonArray("assignType").get(0).getAsJsonObject();
        role.addProperty("isSelected", false);
        try {
            StoreWorkHolderActivity form = openForm(1, "Check the fire exits");
            RecyclerView fields = form.findViewById(R.id.addTaskRecyclerView);
            assertNotNull(find(row(fields, slot(fields, 5)), "Store Manager - Front End"));
        } finally {
            // Restored in finally so later scenarios get the definition's default even when an
            // assertion above fails.
            role.addProperty("isSelected", true);
        }
    }

    /** Asks for specific units on the form and taps the unit row; the unit selection it starts. */
    static ShadowActivity.IntentForResult openUnitSelection(StoreWorkHolderActivity form) {
        RecyclerView fields = form.findViewById(R.id.addTaskRecyclerView);
        // View type 8 offers all or specific units; dialog entry 1 is specific, which is chosen
        // before the unit row (view type 12) is tapped so that its selection screen is what
        // starts.
        row(fields, slot(fields, 8)).performClick(); // assign units: all or specific
        pickInDialog(form, 1);
        row(fields, slot(fields, 12)).performClick();
        return shadowOf(form).getNextStartedActivityForResult();
    }

    @Test
    public void storeWorkGoesToTheStoresUnderTheDistrictPickedInTheHierarchy() throws Exception {
        StoreWorkHolderActivity form = openForm(1, "Check the freezers");
        ShadowActivity.IntentForResult pick = openUnitSelection(form);
        StoreWorkUnitSelectionActivity units = Robolectric.buildActivity(StoreWorkUnitSelectionActivity.class, pick.intent).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300)); // the hierarchy segment opens first
        RecyclerView tree = units.findViewById(R.id.unitList);
        // The hierarchy shows a single top node (District 10) before anything is picked.
        assertTrue(PulseTestSession.waitFor(() -> tree.getAdapter() != null && tree.getAdapter().getItemCount() == 1, 20000));
        row(tree, 0).findViewById(R.id.unitRow).performClick(); // District 10
        // Picking the district selects the stores beneath it, so the count reaching 2 means the
        // pick spread to both. A ConcurrentModificationException from reading the state while the
        // app still writes it counts as not yet.
        assertTrue(PulseTestSession.waitFor(() -> {
            try {
                return ProjectFormState.getInstance().countSelected() == 2;
            } catch (java.util.ConcurrentModificationException e) { // the app still spreads the pick to the stores
                return false;
            }
        }, 20000));
        TestServer.settle(); // and ends it: its last step and the list's update
        shadowOf(android.os.Looper.getMainLooper()).idle();
        units.findViewById(R.id.btnDone).performClick();
        shadowOf(form).receiveResult(pick.intent, shadowOf(units).getResultCode(), shadowOf(units).getResultIntent());

        JsonObject work = saveAndGet(form);
        // The comma list is split and sorted through a TreeSet, so the order the stores were added
        // does not matter; for example "102,101" becomes "[101, 102]".
        assertEquals("[101, 102]", new java.util.TreeSet<>(java.util.Arrays.asList(work.get("unitSelect").getAsString().split(","))).toString());
    }

    @Test
    public void storeWorkGoesToTheUnitIdsEnteredAndListsTheUnknownOnes() throws Exception {
        StoreWorkHolderActivity form = openForm(1, "Sweep the lot");
        ShadowActivity.IntentForResult pick = openUnitSelection(form);
        StoreWorkUnitSelectionActivity units = Robolectric.buildActivity(StoreWorkUnitSelectionActivity.class, pick.intent).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        // The 300 ms idle above lets the hierarchy segment open before the "Enter Unit" segment is
        // chosen.
        find(units.getWindow().getDecorView(), "Enter Unit").performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((EditText) units.findViewById(R.id.etUnitIds)).setText("102,999");
        units.findViewById(R.id.btnApply).performClick();
        TextView error = units.findViewById(R.id.tvError);
        // Of "102,999", only 102 is known; the error text lists unknown ids one per line, so it
        // ends with "\n999".
        assertTrue(PulseTestSession.waitFor(() -> error.getText().toString().endsWith("\n999"), 20000));
        units.findViewById(R.id.btnDone).performClick();
        shadowOf(form).receiveResult(pick.intent, shadowOf(units).getResultCode(), shadowOf(units).getResultIntent());

        JsonObject work = saveAndGet(form);
        // "S" marks the specific-units method, and only the found unit 102 is sent.
        assertEquals("S", work.get("unitSelMethod").getAsString());
        assertEquals("102", work.get("unitSelect").getAsString());
    }

    @Test
    public void unitIdsEnteredAndLeftAtOnceStillGoToTheUnitsFound() throws Exception {
        StoreWorkHolderActivity form = openForm(1, "Sweep the lot");
        ShadowActivity.IntentForResult pick = openUnitSelection(form);
        org.robolectric.android.controller.ActivityController<StoreWorkUnitSelectionActivity> opened =
                Robolectric.buildActivity(StoreWorkUnitSelectionActivity.class, pick.intent).setup();
        StoreWorkUnitSelectionActivity units = opened.get();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        find(units.getWindow().getDecorView(), "Enter Unit").performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((EditText) units.findViewById(R.id.etUnitIds)).setText("102,999");
        units.findViewById(R.id.btnApply).performClick();
        // Back is pressed right after Apply, and the screen is destroyed before the lookup
        // answers.
        units.onBackPressed(); // before the lookup has answered
        opened.pause().stop().destroy();
        // The lookup still lands in the shared ProjectFormState after the screen is gone: one unit
        // (102) counts as selected.
        assertTrue(PulseTestSession.waitFor(() -> ProjectFormState.getInstance().countSelected() == 1, 20000));
        // The destroyed screen's result is still handed back, so the form reads the units from the
        // shared state.
        shadowOf(form).receiveResult(pick.intent, shadowOf(units).getResultCode(), shadowOf(units).getResultIntent());

        assertEquals("102", saveAndGet(form).get("unitSelect").getAsString());
    }

    @Test
    public void storeWorkGoesToTheUnitsPickedFromTheUnitList() throws Exception {
        StoreWorkHolderActivity form = openForm(1, "Mop the aisles");

        ShadowActivity.IntentForResult pick = openUnitSelection(form);
        StoreWorkUnitSelectionActivity units = Robolectric.buildActivity(StoreWorkUnitSelectionActivity.class, pick.intent).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300)); // the hierarchy segment opens first
        find(units.getWindow().getDecorView(), "Unit List").performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        RecyclerView list = units.findViewById(R.id.unitList);
        // The unit list shows two units, and the second row (position 1) is unit 102, as the saved
        // value confirms.
        assertTrue(PulseTestSession.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2, 20000));
        row(list, 1).performClick();
        units.findViewById(R.id.btnDone).performClick();
        shadowOf(form).receiveResult(pick.intent, shadowOf(units).getResultCode(), shadowOf(units).getResultIntent());

        JsonObject work = saveAndGet(form);
        assertEquals("S", work.get("unitSelMethod").getAsString());
        assertEquals("102", work.get("unitSelect").getAsString());
    }

    static void pickInDialog(StoreWorkHolderActivity form, int position) {
        // Idling first commits the dialog fragment that the previous tap showed, so it can be
        // found under the tag "AddUrlDialog". Idling after runs the pick's handling. With no such
        // dialog, the cast result is null and the next line throws.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.support.v4.app.DialogFragment dialog = (android.support.v4.app.DialogFragment)
                form.getSupportFragmentManager().findFragmentByTag("AddUrlDialog");
        row((RecyclerView) dialog.getDialog().findViewById(R.id.entityList), position).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void repeatingStoreWorkIsSavedWithItsWeeklySchedule() throws Exception {
        StoreWorkHolderActivity form = openForm(0, "Clean the restrooms");
        RecyclerView fields = form.findViewById(R.id.addTaskRecyclerView);
        // View type 3 is the release frequency; dialog entry 1 is Custom, which starts
        // AdHocFrequencyOptionsActivity for a result.
        row(fields, slot(fields, 3)).performClick(); // release frequency
        pickInDialog(form, 1); // Custom: the ad hoc options open
        ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        AdHocFrequencyOptionsActivity options = Robolectric.buildActivity(AdHocFrequencyOptionsActivity.class, pick.intent).setup().get();
        find(options.findViewById(R.id.flexBox), "Weekly").performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        find(options.findViewById(R.id.fragmentContainer), "Wed").performClick();
        options.findViewById(R.id.ibUtilityBtn3).performClick();
        shadowOf(form).receiveResult(pick.intent, shadowOf(options).getResultCode(), shadowOf(options).getResultIntent());

        JsonObject work = saveAndGet(form);
        // Day numbers count from Sunday as 1. The weekly view starts with Monday on (tapping Mon
        // elsewhere leaves no day), so tapping Wed gives "2,4". The weeks, end-after and
        // occurrence fields keep the options screen's defaults, because none were changed.
        assertEquals("C", work.get("swReleaseFrequency").getAsString());
        assertEquals("AW", work.get("selAvailAdhocFreq").getAsString());
        assertEquals("2,4", work.get("adhocWeeklySelDaysList").getAsString());
        assertEquals("1", work.get("weeksNoCurrVal").getAsString());
        assertEquals("OC", work.get("endAfterOptionsVal").getAsString());
        assertEquals("5", work.get("occur").getAsString());
    }

    @Test
    public void storeWorkKeepsTheChosenStartDateAndItsFortnightlyRecurrence() throws Exception {
        StoreWorkHolderActivity form = openForm(0, "Wash the windows");
        RecyclerView fields = form.findViewById(R.id.addTaskRecyclerView);
        // View type 2 is the start date row; tapping its inner row opens an inline DatePicker.
        View start = row(fields, slot(fields, 2));
        start.findViewById(R.id.row).performClick();
        android.widget.DatePicker picker = start.findViewById(R.id.datePicker);
        assertTrue(picker.isShown());
        java.time.LocalDate day = java.time.LocalDate.now().plusDays(10);
        // DatePicker months are zero-based, hence the minus one. The saved start must equal this
        // day, 10 days ahead, formatted as MM/dd/yyyy.
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());

        row(fields, slot(fields, 3)).performClick(); // release frequency: Custom
        pickInDialog(form, 1);
        ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        AdHocFrequencyOptionsActivity options = Robolectric.buildActivity(AdHocFrequencyOptionsActivity.class, pick.intent).setup().get();
        find(options.findViewById(R.id.flexBox), "Weekly").performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((EditText) options.findViewById(R.id.etWeeksNoCurrVal)).setText("2");
        // Mon toggles the preset Monday off while Thu and Sat are turned on, so the saved days are
        // "5,7" (Sunday counted as 1), repeating every 2 weeks.
        for (String d : new String[] {"Mon", "Thu", "Sat"}) {
            find(options.findViewById(R.id.fragmentContainer), d).performClick();
        }
        options.findViewById(R.id.ibUtilityBtn3).performClick();
        shadowOf(form).receiveResult(pick.intent, shadowOf(options).getResultCode(), shadowOf(options).getResultIntent());

        JsonObject work = saveAndGet(form);
        assertEquals(day.format(java.time.format.DateTimeFormatter.ofPattern("MM/dd/yyyy")), work.get("startDate").getAsString());
        assertEquals("AW", work.get("selAvailAdhocFreq").getAsString());
        assertEquals("2", work.get("weeksNoCurrVal").getAsString());
        assertEquals("5,7", work.get("adhocWeeklySelDaysList").getAsString());
    }

    @Test
    public void storeWorkWhoseEndIsPickedBeforeItsStartEndsOnTheStart() throws Exception {
        StoreWorkHolderActivity form = openForm(1, "Paint the fence");
        RecyclerView fields = form.findViewById(R.id.addTaskRecyclerView);
        View start = row(fields, slot(fields, 2));
        start.findViewById(R.id.row).performClick();
        java.time.LocalDate from = java.time.LocalDate.now().plusDays(10);
        ((android.widget.DatePicker) start.findViewById(R.id.datePicker)).updateDate(from.getYear(), from.getMonthValue() - 1, from.getDayOfMonth());
        // The priority pick rebinds the rows, so the end row is looked up afresh after it rather
        // than reused from before.
        row(fields, slot(fields, 13)).performClick(); // priority: the rows are bound again
        ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        SelectEntityActivity priorities = Robolectric.buildActivity(SelectEntityActivity.class, pick.intent).setup().get();
        row((RecyclerView) priorities.findViewById(R.id.entityList), 0).performClick();
        shadowOf(form).receiveResult(pick.intent, shadowOf(priorities).getResultCode(), shadowOf(priorities).getResultIntent());

        // The end date row sits directly after the start date row.
        View end = row(fields, slot(fields, 2) + 1);
        end.findViewById(R.id.row).performClick();
        android.widget.DatePicker to = end.findViewById(R.id.datePicker);
        assertTrue(to.isShown());
        java.time.LocalDate before = from.minusDays(5);
        to.updateDate(before.getYear(), before.getMonthValue() - 1, before.getDayOfMonth());
        JsonObject work = saveAndGet(form);
        // An end picked before the start is replaced by the start: with the start 10 days ahead
        // and the end set to 5 days ahead, endDate is the start date.
        assertEquals(from.format(java.time.format.DateTimeFormatter.ofPattern("MM/dd/yyyy")), work.get("endDate").getAsString());
    }

    static int slot(RecyclerView list, int type) {
        // Returns the first adapter position with this view type, or -1 if none. Passing -1 to row
        // fails, so callers wait for the slot to exist. The numbers are the adapters' view types:
        // for the simple project form, 101 title, 103 From, 104 To, 106 role and 111 store.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (list.getAdapter().getItemViewType(i) == type) {
                return i;
            }
        }
        return -1;
    }

    /** Signs the manager in and opens, from its "how do I" entry, the simple project form (the only simple type opens at once); the title and role are filled. */
    static AddTaskActivity openSimpleProject(String title) throws Exception {
        LandingActivity landing = howDo("Create a project");
        AddTaskActivity form = Robolectric.buildActivity(AddTaskActivity.class,
                PulseTestSession.nextStarted(landing, AddTaskActivity.class, 20000)).setup().get();
        RecyclerView fields = form.findViewById(R.id.addTaskRecyclerView);
        // The wait holds until the store row (111) exists, so the rows the helper uses below are
        // all in the adapter.
        assertTrue(PulseTestSession.waitFor(() -> fields.getAdapter() != null && slot(fields, 111) >= 0, 20000));
        ((EditText) row(fields, slot(fields, 101)).findViewById(R.id.mEtTitle)).setText(title);

        row(fields, slot(fields, 106)).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        RSPDptProfSelectionActivity roles = Robolectric.buildActivity(RSPDptProfSelectionActivity.class, pick.intent).setup().get();
        ListView roleList = roles.findViewById(R.id.dataListView);
        // The first role in RSPDptProfSelectionActivity is ticked and tvDone returns it to the
        // form.
        shadowOf(roleList).performItemClick(0);
        roles.findViewById(R.id.tvDone).performClick();
        shadowOf(form).receiveResult(pick.intent, shadowOf(roles).getResultCode(), shadowOf(roles).getResultIntent());
        return form;
    }

    @Test
    public void rolesTickedBeforeThePickerIsLeftAndResumedAreReturned() throws Exception {
        LandingActivity landing = howDo("Create a project");
        AddTaskActivity form = Robolectric.buildActivity(AddTaskActivity.class,
                PulseTestSession.nextStarted(landing, AddTaskActivity.class, 20000)).setup().get();
        RecyclerView fields = form.findViewById(R.id.addTaskRecyclerView);
        assertTrue(PulseTestSession.waitFor(() -> fields.getAdapter() != null && slot(fields, 106) >= 0, 20000));
        row(fields, slot(fields, 106)).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        org.robolectric.android.controller.ActivityController<RSPDptProfSelectionActivity> roles =
                Robolectric.buildActivity(RSPDptProfSelectionActivity.class, pick.intent).setup();
        shadowOf((ListView) roles.get().findViewById(R.id.dataListView)).performItemClick(0);
        // A pause and resume between the tick and Done must not drop the tick: the returned
        // INTENT_DATA list still holds one role.
        roles.pause().resume();
        roles.get().findViewById(R.id.tvDone).performClick();
        assertEquals(1, ((ArrayList<?>) shadowOf(roles.get()).getResultIntent().getSerializableExtra("INTENT_DATA")).size());
    }

    @Test
    public void simpleProjectAsksForTheStoreBeforeAnyServerCheck() throws Exception {
        AddTaskActivity form = openSimpleProject("Holiday window");
        form.findViewById(R.id.ivSave).performClick();
        // The idle lets the required-field dialog show; it must name the store before any request
        // is made.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull(find(dialog.getWindow().getDecorView(), "This field is required : Select store"));
    }

    @Test
    @Config(qualifiers = "w320dp-h640dp")
    public void simpleProjectIsCreatedWithoutTheClosedUnitTheServerReports() throws Exception {
        AddTaskActivity form = openSimpleProject("Holiday window");
        RecyclerView fields = form.findViewById(R.id.addTaskRecyclerView);
        // From and To picked by finger, each two days past the first it may take (today, then the From date)
        String from = pickDate(form, 103);
        String to = pickDate(form, 104);
        ShadowActivity.IntentForResult pick;
        row(fields, slot(fields, 111)).performClick();
        pick = shadowOf(form).getNextStartedActivityForResult();
        StoreSelectionActivity stores = Robolectric.buildActivity(StoreSelectionActivity.class, pick.intent).setup().get();
        RecyclerView storeList = null;
        // The store screen holds several StoreListFragments; only the one in list mode has the
        // RecyclerView whose rows are tapped.
        for (android.support.v4.app.Fragment f : stores.getSupportFragmentManager().getFragments()) {
            if (f instanceof StoreListFragment && ((StoreListFragment) f).isListView) {
                storeList = f.getView().findViewById(R.id.list_RecyclerView);
            }
        }
        // Stores 101 and 102 are both picked; the server then answers the save with an
        // ErrorActivity saying store 102 is closed.
        row(storeList, 0).performClick();
        row(storeList, 1).performClick();
        stores.findViewById(R.id.tvDone).performClick();
        shadowOf(form).receiveResult(pick.intent, shadowOf(stores).getResultCode(), shadowOf(stores).getResultIntent());

        form.findViewById(R.id.ivSave).performClick();
        // the reply's screen itself, not the form's own permission request (made on each resume) beneath it
        Intent reply = PulseTestSession.nextStarted(form, ErrorActivity.class, 20000);
        assertNotNull(reply);
        ErrorActivity closed = Robolectric.buildActivity(ErrorActivity.class, reply).setup().get();
        assertNotNull(find(closed.getWindow().getDecorView(), "Store 102 Uptown is closed for remodeling"));
        // The send action on that screen carries the save on without the closed store. Its result
        // goes back to the form, which then posts the project with units ["101"] only and empty
        // notes.
        shadowOf(closed).clickMenuItem(R.id.action_send);
        JsonArray projects = TestServer.get().state().list("sp_storework", "projects");
        int before = projects.size();
        shadowOf(form).receiveResult(reply, shadowOf(closed).getResultCode(), shadowOf(closed).getResultIntent());
        assertTrue(PulseTestSession.waitFor(() -> projects.size() > before, 20000));
        JsonObject project = projects.get(projects.size() - 1).getAsJsonObject();
        assertEquals("Holiday window", project.get("title").getAsString());
        assertEquals("[\"101\"]", project.get("units").toString());
        assertEquals("MGR", project.get("assignedTo").getAsString());
        assertEquals(from, project.get("startDate").getAsString());
        assertEquals(to, project.get("endDate").getAsString());
        assertEquals("", project.get("notes").getAsString());
    }

    @Test
    @Config(qualifiers = "w320dp-h640dp")
    public void storesTypedWithASpaceAfterEachCommaAreAllPicked() throws Exception {
        AddTaskActivity form = openSimpleProject("Holiday window");
        RecyclerView fields = form.findViewById(R.id.addTaskRecyclerView);
        row(fields, slot(fields, 111)).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        StoreSelectionActivity stores = Robolectric.buildActivity(StoreSelectionActivity.class, pick.intent).setup().get();
        // Finger taps and frames drive the real touch and paging path; the small screen qualifier
        // applies to every scenario that uses it.
        Finger.tap(find(stores.findViewById(R.id.tabs), "Enter Stores"));
        Finger.frames(stores.findViewById(R.id.pager));
        EditText typed = stores.findViewById(R.id.serach_text_edit);
        Finger.tap(typed);
        typed.setText("101, 102");
        Finger.tap(stores.findViewById(R.id.confirm_apply));
        assertTrue(!stores.findViewById(R.id.store_not_exist_tv).isShown());
        // "101, 102", typed with a space after the comma, still resolves to both stores, so no
        // "does not exist" text shows.
        assertEquals("2 stores selected", ((TextView) stores.findViewById(R.id.selected_store_tv)).getText().toString());
    }

    @Test
    @Config(qualifiers = "w320dp-h640dp")
    public void projectsToPickerTodayBeforeFromGivesFromAndToOpensAgain() throws Exception {
        AddTaskActivity form = openSimpleProject("Holiday window");
        // From lands two days after today, which is the first day the To picker offers.
        String from = pickDate(form, 103); // two days after today, the To picker's first day
        RecyclerView fields = form.findViewById(R.id.addTaskRecyclerView);
        // The To picker is opened twice: tapping Today, which is before From, must each time leave
        // To equal to From, and the row must open again after that result.
        for (int open = 0; open < 2; open++) {
            // requestLayout makes the rows bind again after the previous result, so
            // findViewHolderForAdapterPosition returns a current holder.
            fields.requestLayout();
            Finger.tap(fields.findViewHolderForAdapterPosition(slot(fields, 104)).itemView.findViewById(R.id.mSelection));
            ShadowActivity.IntentForResult to = shadowOf(form).getNextStartedActivityForResult();
            DatePickerActivity picker = Robolectric.buildActivity(DatePickerActivity.class, to.intent).setup().get();
            Finger.tap(picker.findViewById(R.id.tvToday));
            shadowOf(form).receiveResult(to.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals(from, ((TextView) fields.findViewHolderForAdapterPosition(slot(fields, 104)).itemView.findViewById(R.id.mSelection)).getText().toString());
        }
    }

    /** Taps the date row of a slot (103 From, 104 To) and, in the picker, the third day it lets a user pick; returns the date the row then shows. */
    static String pickDate(AddTaskActivity form, int slot) throws Exception {
        RecyclerView fields = form.findViewById(R.id.addTaskRecyclerView);
        fields.requestLayout();
        // Taps the row's mSelection view, which starts DatePickerActivity for a result.
        Finger.tap(fields.findViewHolderForAdapterPosition(slot(fields, slot)).itemView.findViewById(R.id.mSelection));
        ShadowActivity.IntentForResult open = shadowOf(form).getNextStartedActivityForResult();
        DatePickerActivity picker = Robolectric.buildActivity(DatePickerActivity.class, open.intent).setup().get();
        List<View> days = new ArrayList<>();
        ListView months = picker.findViewById(R.id.calendar_view);
        for (int m = 0; m < months.getChildCount(); m++) {
            collectDays(months.getChildAt(m), days);
        }
        // Index 2 is the third pickable day: for From, today plus two; for To, the From date plus
        // two, since the To picker starts at From.
        Finger.reachAndTap(days.get(2));
        // One tap on a day finishes the picker; no confirm step is needed.
        assertTrue(picker.isFinishing());
        shadowOf(form).receiveResult(open.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        String shown = ((TextView) fields.findViewHolderForAdapterPosition(slot(fields, slot)).itemView.findViewById(R.id.mSelection)).getText().toString();
        // Both the From and To pickers return the chosen day under "FROM_DATE"; the row must show
        // it as MM/dd/yyyy in the US locale.
        assertEquals(new java.text.SimpleDateFormat("MM/dd/yyyy", java.util.Locale.US).format(shadowOf(picker).getResultIntent().getSerializableExtra("FROM_DATE")), shown);
        return shown;
    }

    /** The days of the picker's months under v that a user may pick, in order. */
    static void collectDays(View v, List<View> days) {
        // Pre-order walk, so cells come in layout order. Padding days from neighbouring months and
        // unselectable days are skipped, so the list starts at the first day a user can pick.
        if (v instanceof CalendarCellView && ((CalendarCellView) v).isCurrentMonth() && ((CalendarCellView) v).isSelectable()) {
            days.add(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            collectDays(((ViewGroup) v).getChildAt(i), days);
        }
    }

    @Test
    public void storeWorkSaveStopsAtTheFormCheckAndShowsTheServersRefusal() throws Exception {
        StoreWorkHolderActivity form = openForm(0, "");
        JsonArray saved = TestServer.get().state().list("sp_storework", "saved");
        int before = saved.size();
        // The form check runs before any request: an empty title gives a toast at once and nothing
        // is saved.
        form.findViewById(R.id.ivSave).performClick(); // no title
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("This field is required - Title", String.valueOf(ShadowToast.getTextOfLatestToast()));

        RecyclerView fields = form.findViewById(R.id.addTaskRecyclerView);
        ((EditText) row(fields, 0).findViewById(R.id.editText)).setText("Dust the shelves");
        row(fields, slot(fields, 3)).performClick();
        pickInDialog(form, 1);
        ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        AdHocFrequencyOptionsActivity options = Robolectric.buildActivity(AdHocFrequencyOptionsActivity.class, pick.intent).setup().get();
        find(options.findViewById(R.id.flexBox), "Weekly").performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Weekly starts with Monday on, so this tap leaves the recurrence without any day.
        find(options.findViewById(R.id.fragmentContainer), "Mon").performClick(); // no day left
        options.findViewById(R.id.ibUtilityBtn3).performClick();
        shadowOf(form).receiveResult(pick.intent, shadowOf(options).getResultCode(), shadowOf(options).getResultIntent());
        form.findViewById(R.id.ivSave).performClick();
        // This message is polled for up to 20 s instead of read at once, and the saved list must
        // not have grown.
        assertTrue(PulseTestSession.waitFor(() -> "Select the days of the week.".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 20000));
        assertEquals(before, saved.size());
    }

    @Test
    public void typeListRefusedByTheServerShowsAnErrorAndOpensNothing() throws Exception {
        PulseTestSession.signIn(PulseTestSession.MANAGER, PulseTestSession.MANAGER_PASSWORD);
        // Closing the session of the stored auth token makes the server refuse the loader's
        // request.
        TestServer.get().state().closeSession(StorePulseUtils.getAuthToken(RuntimeEnvironment.getApplication()));
        // A bare Activity hosts the loader, so any screen it started would show up in this shadow.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The base URL gets a trailing "/" added before it is passed to the loader.
        new StoreWorkTypeLoader(host, StorePulseUtils.getBaseUrlKey() + "/", true).loadTypes();
        assertTrue(PulseTestSession.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 20000));
        assertEquals("Something went wrong. Please try again.", String.valueOf(ShadowToast.getTextOfLatestToast()));
        // On refusal, only the generic toast appears and no type screen is started.
        assertNull(shadowOf(host).getNextStartedActivity());
    }
}
