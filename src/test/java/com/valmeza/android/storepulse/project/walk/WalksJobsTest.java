/*
 * Drives the store-walk screens of a signed-in manager against TestServer, checking both what each
 * screen shows and what the server stored. Each test chains screens the same way: a click records
 * the next intent on the Robolectric shadow, the test builds that intent as a real activity, and
 * picker screens are skipped by handing their result straight back with receiveResult. Text
 * lookups and clicks go through the FormsJobsTest helpers, and anything loaded in the background
 * is polled with PulseTestSession.waitFor. The private helpers open the walk list, continue the
 * Monday walk, open the add-task screen and pick responder actions, so several tests share one
 * path to the same seeded walk.
 */
package com.valmeza.android.storepulse.project.walk;

import static com.valmeza.android.storepulse.project.formlaunch.FormsJobsTest.click;
import static com.valmeza.android.storepulse.project.formlaunch.FormsJobsTest.find;
import static com.valmeza.android.storepulse.project.formlaunch.FormsJobsTest.shows;
import static com.valmeza.android.storepulse.project.formlaunch.FormsJobsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.valmeza.android.TestServer;
import com.valmeza.android.components.activities.ActionWindowActivity;
import com.valmeza.android.components.activities.AddTagActivity;
import com.valmeza.android.components.activities.AddViolationTaskActivity;
import com.valmeza.android.components.activities.FormDetailsActivity;
import com.valmeza.android.components.activities.ResponderActivity;
import com.valmeza.android.components.activities.StartWalkActivity;
import com.valmeza.android.components.activities.SurveyFilterActivity;
import com.valmeza.android.components.activities.SurveyHolderActivity;
import com.valmeza.android.components.activities.TaskListActivity;
import com.valmeza.android.components.activities.WalkPreviewActivity;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.PulseTestSession;
import com.valmeza.android.storepulse.data.AppPreferences;
import com.valmeza.android.storepulse.project.entity.DepartmentProfile;
import com.valmeza.android.storepulse.project.formlaunch.FormsJobsTest;
import java.time.Duration;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Store walks: the walk lists of SurveyHolderActivity and their saved filters, starting (with the type preview) and scheduling a walk, withdrawing one, and continuing one to add tasks to it. */
@RunWith(RobolectricTestRunner.class)
public class WalksJobsTest {

    @Test
    public void walkIsStartedFromTheWalkListAndOpensItsQuestions() throws Exception {
        PulseTestSession.signIn(PulseTestSession.MANAGER, PulseTestSession.MANAGER_PASSWORD);
        // openWalks builds this same intent; this test builds it here because it waits only for
        // the walk name, not also for the status word.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SurveyHolderActivity.class).putExtra("STORE_WALK", "");
        SurveyHolderActivity holder = Robolectric.buildActivity(SurveyHolderActivity.class, intent).setup().get();
        // The first argument dumps every text on screen as the failure message, so a timeout shows
        // what the list did render.
        assertTrue(texts(holder.getWindow().getDecorView()).toString(),
                PulseTestSession.waitFor(() -> shows(holder, "Monday safety walk"), 20000));
        // The expected time text comes from FormsJobsTest.shownTime rather than a literal, so it
        // is formatted exactly as the list formats the row's time.
        assertTrue(shows(holder, FormsJobsTest.shownTime(1765700000000L)));

        holder.findViewById(R.id.ibUtilityBtn2).performClick();
        // getNextStartedActivity removes the recorded intent, so each later call returns the next
        // screen started, not this one again.
        Intent start = shadowOf(holder).getNextStartedActivity();
        StartWalkActivity walk = Robolectric.buildActivity(StartWalkActivity.class, start).setup().get();
        // Both conditions must hold before going on: the type label is filled, and the list stored
        // under key 29 exists, because the store list is read from that key further down.
        assertTrue(PulseTestSession.waitFor(() -> ((TextView) walk.findViewById(R.id.tvWalkType)).getText().toString().equals("Safety Walk")
                && AppPreferences.getInstance().getObject("29", new TypeToken<ArrayList<DistributionItem>>() {
                }.getType()) != null, 20000));
        // The walk type search offers a preview of each type's questions.
        ArrayList<FormModel> types = AppPreferences.getInstance().getObject("28", new TypeToken<ArrayList<FormModel>>() {
        }.getType());
        // The preview is built directly from the first entry read under key 28, not reached
        // through the search screen; it must show "Hazards seen", the same question the responder
        // shows at the end.
        WalkPreviewActivity preview = Robolectric.buildActivity(WalkPreviewActivity.class,
                new Intent(walk, WalkPreviewActivity.class).putExtra("walkType", types.get(0))).setup().get();
        assertTrue(PulseTestSession.waitFor(() -> shows(preview, "Hazards seen"), 20000));
        // The store list (two stores) goes to the search screen, which hands the chosen one back.
        ArrayList<DistributionItem> stores = AppPreferences.getInstance().getObject("29", new TypeToken<ArrayList<DistributionItem>>() {
        }.getType());
        // Two entries are expected so that handing back index 1 proves a choice other than the
        // default first one reaches the server.
        assertEquals(2, stores.size());
        walk.findViewById(R.id.viewStore).performClick();
        Intent search = shadowOf(walk).getNextStartedActivity();
        // The search screen is never built; its result is delivered under the STORE extra as if
        // the second store had been picked.
        shadowOf(walk).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("STORE", stores.get(1)));
        walk.findViewById(R.id.btnStart).performClick();

        // The responder intent appears only after starting completes, so it is polled; peek leaves
        // it in place for the next line to take.
        assertTrue(PulseTestSession.waitFor(() -> shadowOf(walk).peekNextStartedActivity() != null, 20000));
        Intent responder = shadowOf(walk).getNextStartedActivity();
        assertEquals(ResponderActivity.class.getName(), responder.getComponent().getClassName());
        JsonObject created = null;
        // The created instance is found by matching each stored instance's formTraceId against the
        // FORM_TRACE_ID extra; if none matches, created stays null and the next assertion throws.
        for (JsonElement e : TestServer.get().state().list("sp_forms", "instances")) {
            if (e.getAsJsonObject().get("formTraceId").getAsString().equals(responder.getStringExtra("FORM_TRACE_ID"))) {
                created = e.getAsJsonObject();
            }
        }
        // The unit must be "102" and the walk name the type label shown on the start screen, which
        // ties the new instance to the store and type chosen above.
        assertEquals("102", created.get("assignUnit").getAsString());
        assertEquals("Safety Walk", created.get("walkName").getAsString());
        ResponderActivity questions = Robolectric.buildActivity(ResponderActivity.class, responder).setup().get();
        assertTrue(PulseTestSession.waitFor(() -> shows(questions, "Hazards seen"), 20000));
    }

    @Test
    public void walkIsContinuedFromItsDetailsShowsEarlierWalksAndATaskIsAddedToIt() throws Exception {
        // The helper leaves the responder open on the Monday walk, whose trace id the task list
        // later carries as "9002".
        ResponderActivity responder = continueMondayWalk();

        // An earlier walk of the same type opens read-only from the previous responses.
        Intent earlier = chooseAction(responder, "Previous responses");
        ActionWindowActivity walks = Robolectric.buildActivity(ActionWindowActivity.class, earlier).setup().get();
        // One second of main-looper time lets the list rows appear before click searches for the
        // walk's text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        click(walks, "Last week's safety walk");
        // The window's result code and intent are forwarded unchanged, so the responder reacts as
        // if the window had returned on its own and then starts the earlier walk's responder.
        shadowOf(responder).receiveResult(earlier, shadowOf(walks).getResultCode(), shadowOf(walks).getResultIntent());
        ResponderActivity history = Robolectric.buildActivity(ResponderActivity.class,
                shadowOf(responder).getNextStartedActivity()).setup().get();
        assertTrue(PulseTestSession.waitFor(() -> shows(history, "Boxes in aisle 4"), 20000));

        Intent list = chooseAction(responder, "Tasks");
        // The task screen must be opened for the continued walk; tasks saved below are checked
        // against this same id.
        assertEquals("9002", list.getStringExtra("formTraceId"));
        TaskListActivity tasks = Robolectric.buildActivity(TaskListActivity.class, list).setup().get();
        assertTrue(texts(tasks.getWindow().getDecorView()).toString(),
                PulseTestSession.waitFor(() -> shows(tasks, "Move pallets away from exit 2"), 20000));

        // Key 34 is read right after this call, and the helper only returns once that list exists.
        AddViolationTaskActivity add = openAddTask(tasks);
        ArrayList<DepartmentProfile> profiles = AppPreferences.getInstance().getObject("34", new TypeToken<ArrayList<DepartmentProfile>>() {
        }.getType());
        // The profile whose id is MGR is used; when the first entry is not MGR, the second entry
        // is taken.
        DepartmentProfile manager = profiles.get(0).getProfileId().equals("MGR") ? profiles.get(0) : profiles.get(1);
        add.findViewById(R.id.tvAssignedProfile).performClick();
        // Handing back a profile makes the add screen start the department picker, so the next
        // recorded intent is that picker.
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("PROFILE", manager));
        Intent departments = shadowOf(add).getNextStartedActivity();
        // The second department of the chosen profile is expected to be department 20, which the
        // assertions at the end look for as respDepartment and inside permitDesc.
        shadowOf(add).receiveResult(departments, Activity.RESULT_OK, new Intent().putExtra("DEPARTMENT", manager.getDepartments().get(1)));
        ((TextView) add.findViewById(R.id.etTaskName)).setText("Mop the wet floor ");
        // A walk tag (from the login's WALK_ATTR codes) is added to the name on the tag screen.
        add.findViewById(R.id.add_tags).performClick();
        Intent tagging = shadowOf(add).getNextStartedActivity();
        // Unlike the pickers, the tag screen is built for real, so clicking "Safety" and its send
        // action produce the result that is forwarded below.
        AddTagActivity tags = Robolectric.buildActivity(AddTagActivity.class, tagging).setup().get();
        click(tags, "Safety");
        shadowOf(tags).clickMenuItem(R.id.action_send);
        shadowOf(add).receiveResult(tagging, shadowOf(tags).getResultCode(), shadowOf(tags).getResultIntent());
        ((TextView) add.findViewById(R.id.etDays)).setText("2");
        // The notes come back from the rich-text notes editor (a web view) as HTML.
        add.findViewById(R.id.note_text).performClick();
        // The notes editor is skipped and its result arrives as an HTML string under
        // INITIAL_NOTES.
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("INITIAL_NOTES", "<b>Put up the yellow sign</b>"));
        add.findViewById(R.id.btnSave).performClick();
        // Saving posts the task first, so the screen finishing is the signal that the server has
        // it.
        assertTrue(PulseTestSession.waitFor(add::isFinishing, 20000));
        // The lookup uses the form-encoded name: the typed "Mop the wet floor " with its trailing
        // space plus the tag "Safety" gives "Mop the wet floor Safety", stored with spaces as plus
        // signs.
        JsonObject saved = TestServer.get().state().find("sp_forms", "tasks", "taskPlainName", "Mop+the+wet+floor+Safety");
        assertEquals("9002", saved.get("formTraceId").getAsString());
        assertEquals("20", saved.get("respDepartment").getAsString());
        // permitDesc holds JSON text, so the check matches the quoted key and value of the chosen
        // department.
        assertTrue(saved.get("permitDesc").getAsString().contains("\"DEPT-20\":\"Grocery\""));
    }

    @Test
    public void taskWithoutNotesIsSavedFromTheWalksTaskList() throws Exception {
        ResponderActivity responder = continueMondayWalk();
        TaskListActivity tasks = Robolectric.buildActivity(TaskListActivity.class, chooseAction(responder, "Tasks")).setup().get();
        assertTrue(PulseTestSession.waitFor(() -> shows(tasks, "Move pallets away from exit 2"), 20000));
        // The add button must be visible on the walk's task list before it is clicked.
        assertTrue(tasks.findViewById(R.id.ibUtilityBtn2).isShown());
        AddViolationTaskActivity add = openAddTask(tasks);
        // This time the first stored profile is taken whatever its id, together with its first
        // department.
        DepartmentProfile profile = AppPreferences.getInstance().<ArrayList<DepartmentProfile>>getObject("34",
                new TypeToken<ArrayList<DepartmentProfile>>() {
                }.getType()).get(0);
        add.findViewById(R.id.tvAssignedProfile).performClick();
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("PROFILE", profile));
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("DEPARTMENT", profile.getDepartments().get(0)));
        ((TextView) add.findViewById(R.id.etTaskName)).setText("Sweep aisle 3");
        ((TextView) add.findViewById(R.id.etDays)).setText("1");
        add.findViewById(R.id.btnSave).performClick();
        assertTrue(PulseTestSession.waitFor(add::isFinishing, 20000));
        // With no tag added, the name is just "Sweep aisle 3" in form-encoded form, and the task
        // must belong to walk "9002".
        assertEquals("9002", TestServer.get().state().find("sp_forms", "tasks", "taskPlainName", "Sweep+aisle+3").get("formTraceId").getAsString());
    }

    /**
     * The filter of the walks to act on (no view-type spinner): on the my-walks and for-others tabs,
     * opening the filter throws under Robolectric only, whose AbsSpinner.setSelection calls the
     * selection listener at once with a null row view (on a device the listener runs after layout,
     * with the row); the spinner row layout has the text1 view the listener reads.
     */
    @Test
    public void walkFilterWithDatesIsSavedAndReadBack() throws Exception {
        // Tab index 2 is selected next; idling lets the tab switch finish before the filter button
        // is used.
        SurveyHolderActivity holder = openWalks("Monday safety walk");
        ((android.support.design.widget.TabLayout) holder.findViewById(R.id.tabLayout)).getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
        holder.findViewById(R.id.ibUtilityBtn1).performClick();
        Intent open = shadowOf(holder).getNextStartedActivity();
        SurveyFilterActivity filter = Robolectric.buildActivity(SurveyFilterActivity.class, open).setup().get();
        // Calendar months are zero-based constants, so DECEMBER gives 1 December and 31 December
        // 2026.
        java.util.Calendar from = new java.util.GregorianCalendar(2026, java.util.Calendar.DECEMBER, 1);
        java.util.Calendar to = new java.util.GregorianCalendar(2026, java.util.Calendar.DECEMBER, 31);
        assertTrue(filter.findViewById(R.id.ivStartCalendar).isShown());
        filter.findViewById(R.id.ivStartCalendar).performClick();
        // Both date pickers return their date under FROM_DATE, the end-date picker included.
        shadowOf(filter).receiveResult(shadowOf(filter).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("FROM_DATE", from.getTime()));
        filter.findViewById(R.id.ivEndCalendar).performClick();
        shadowOf(filter).receiveResult(shadowOf(filter).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("FROM_DATE", to.getTime()));
        assertTrue(filter.findViewById(R.id.save_filter_btn).isShown());
        filter.findViewById(R.id.save_filter_btn).performClick();
        // The save action shows a name dialog; its text field is taken from the dialog's touchable
        // views, the last EditText found winning.
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = null;
        for (View v : dialog.getWindow().getDecorView().getTouchables()) {
            name = v instanceof EditText ? (EditText) v : name;
        }
        name.setText("December walks");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String saved = filter.getString(R.string.FILTER_SAVED_SUCCESS_MSG);
        // Success is judged by the latest toast matching the saved-filter message string, polled
        // because saving goes to the server first.
        assertTrue(PulseTestSession.waitFor(() -> saved.equals(ShadowToast.getTextOfLatestToast()), 30000));
        // The stored criteria hold both dates in MM/dd/yyyy form after ST: and ET:.
        assertTrue(TestServer.get().state().find("sp_search", "filters", "name", "December walks").get("criteria").getAsString()
                .contains("ST:12/01/2026;ET:12/31/2026;"));

        // Read back: the saved filter, chosen from the saved-filter tab of a fresh filter screen, brings its dates.
        filter.findViewById(R.id.btn_reset).performClick();
        // After the reset, a fresh filter screen is expected to start with an empty start date, so
        // the dates seen later can only come from the saved filter.
        holder.findViewById(R.id.ibUtilityBtn1).performClick();
        SurveyFilterActivity again = Robolectric.buildActivity(SurveyFilterActivity.class, shadowOf(holder).getNextStartedActivity()).setup().get();
        assertEquals("", ((TextView) again.findViewById(R.id.tvStartDate)).getText().toString());
        again.findViewById(R.id.savedFilterTab).performClick();
        assertTrue(PulseTestSession.waitFor(() -> find(again.getWindow().getDecorView(), "December walks") != null
                && find(again.getWindow().getDecorView(), "December walks").isShown(), 10000));
        // Clicking the saved filter applies it; the screen opened next must show its two dates.
        click(again, "December walks");
        holder.findViewById(R.id.ibUtilityBtn1).performClick();
        SurveyFilterActivity shown = Robolectric.buildActivity(SurveyFilterActivity.class, shadowOf(holder).getNextStartedActivity()).setup().get();
        assertEquals("12/01/2026", ((TextView) shown.findViewById(R.id.tvStartDate)).getText().toString());
        assertEquals("12/31/2026", ((TextView) shown.findViewById(R.id.tvEndDate)).getText().toString());
        // The applied dates are cleared again before the test ends, as the clamp test also does.
        shown.findViewById(R.id.btn_reset).performClick();
    }

    /** A start date picked after the end date of the applied filter is clamped to that end date, not to today. */
    @Test
    public void startDatePickedAfterTheAppliedEndDateIsClampedToIt() throws Exception {
        SurveyHolderActivity holder = openWalks("Monday safety walk");
        ((android.support.design.widget.TabLayout) holder.findViewById(R.id.tabLayout)).getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
        holder.findViewById(R.id.ibUtilityBtn1).performClick();
        SurveyFilterActivity filter = Robolectric.buildActivity(SurveyFilterActivity.class, shadowOf(holder).getNextStartedActivity()).setup().get();
        // Only an end date, 10 January 2000, is picked and applied, which closes the filter
        // screen.
        filter.findViewById(R.id.ivEndCalendar).performClick();
        shadowOf(filter).receiveResult(shadowOf(filter).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("FROM_DATE", new java.util.GregorianCalendar(2000, java.util.Calendar.JANUARY, 10).getTime()));
        filter.findViewById(R.id.btn_apply).performClick();
        assertTrue(filter.isFinishing());

        holder.findViewById(R.id.ibUtilityBtn1).performClick();
        SurveyFilterActivity again = Robolectric.buildActivity(SurveyFilterActivity.class, shadowOf(holder).getNextStartedActivity()).setup().get();
        // The reopened screen starts from the applied filter, so its end date is already filled.
        assertEquals("01/10/2000", ((TextView) again.findViewById(R.id.tvEndDate)).getText().toString());
        again.findViewById(R.id.ivStartCalendar).performClick();
        // A start of 20 January 2000 lies after that end, so the start field is expected to show
        // 01/10/2000 instead of the picked day.
        shadowOf(again).receiveResult(shadowOf(again).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("FROM_DATE", new java.util.GregorianCalendar(2000, java.util.Calendar.JANUARY, 20).getTime()));
        assertEquals("01/10/2000", ((TextView) again.findViewById(R.id.tvStartDate)).getText().toString());
        again.findViewById(R.id.btn_reset).performClick();
    }

    @Test
    public void ownSubmittedWalkIsWithdrawnFromItsDetails() throws Exception {
        // "Friday closing walk" is expected to be the manager's own submitted walk, stored with
        // trace id "9009".
        SurveyHolderActivity holder = openWalks("Friday closing walk");
        click(holder, "Friday closing walk");
        FormDetailsActivity details = Robolectric.buildActivity(FormDetailsActivity.class,
                shadowOf(holder).getNextStartedActivity()).setup().get();
        // confirm answers the details screen's withdraw prompt; the screen then finishes once the
        // server has replied.
        FormsJobsTest.confirm(details, "Withdraw the submitted response.");
        assertTrue(PulseTestSession.waitFor(details::isFinishing, 20000));
        JsonObject walk = TestServer.get().state().find("sp_forms", "instances", "formTraceId", "9009");
        // Withdrawal must set status "W" and add a "Withdrawn" entry to the stored history.
        assertEquals("W", walk.get("status").getAsString());
        assertTrue(walk.get("history").toString().contains("Withdrawn"));
    }

    /** Signs in as the manager and opens the walk list; returns it once it shows the walk, its rows with their status word. */
    private static SurveyHolderActivity openWalks(String walk) throws Exception {
        PulseTestSession.signIn(PulseTestSession.MANAGER, PulseTestSession.MANAGER_PASSWORD);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SurveyHolderActivity.class).putExtra("STORE_WALK", "");
        SurveyHolderActivity holder = Robolectric.buildActivity(SurveyHolderActivity.class, intent).setup().get();
        assertTrue(PulseTestSession.waitFor(() -> shows(holder, walk) && shows(holder, "Response"), 20000));
        return holder;
    }

    /** Signs in, opens "Monday safety walk" from the walk list and continues it from its details; returns its questions. */
    private static ResponderActivity continueMondayWalk() throws Exception {
        SurveyHolderActivity holder = openWalks("Monday safety walk");
        click(holder, "Monday safety walk");
        FormDetailsActivity details = Robolectric.buildActivity(FormDetailsActivity.class,
                shadowOf(holder).getNextStartedActivity()).setup().get();
        // The continue prompt is built asynchronously, so its text is polled before the page
        // holding it is searched.
        assertTrue(PulseTestSession.waitFor(() -> find(details.getWindow().getDecorView(), "Continue the response.") != null, 20000));
        View page = find(details.getWindow().getDecorView(), "Continue the response.");
        // The OK button is found by climbing parents from the prompt's text view until one
        // contains confirm_ok, so it is the button of that prompt and not of another page.
        while (page.findViewById(R.id.confirm_ok) == null) {
            page = (View) page.getParent();
        }
        page.findViewById(R.id.confirm_ok).performClick();
        ResponderActivity responder = Robolectric.buildActivity(ResponderActivity.class,
                shadowOf(details).getNextStartedActivity()).setup().get();
        assertTrue(PulseTestSession.waitFor(() -> shows(responder, "Hazards seen"), 20000));
        return responder;
    }

    /** Opens the task list's add-task screen; returns it once the profiles (key 34) it assigns to are loaded. */
    private static AddViolationTaskActivity openAddTask(TaskListActivity tasks) throws Exception {
        tasks.findViewById(R.id.ibUtilityBtn2).performClick();
        AddViolationTaskActivity add = Robolectric.buildActivity(AddViolationTaskActivity.class,
                shadowOf(tasks).getNextStartedActivity()).setup().get();
        // The same key is read by the callers right after this returns, so waiting here keeps them
        // from reading null.
        assertTrue(PulseTestSession.waitFor(() -> AppPreferences.getInstance().getObject("34",
                new TypeToken<ArrayList<DepartmentProfile>>() {
                }.getType()) != null, 20000));
        return add;
    }

    /** Opens the responder's action menu, picks an action and returns the screen it opens. */
    private static Intent chooseAction(ResponderActivity responder, String action) throws InterruptedException {
        // btn_more starts the action window; like the other screens it is built from the recorded
        // intent.
        responder.findViewById(R.id.btn_more).performClick();
        Intent menu = shadowOf(responder).getNextStartedActivity();
        ActionWindowActivity actions = Robolectric.buildActivity(ActionWindowActivity.class, menu).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        click(actions, action);
        // The window's result is forwarded to the responder, which then starts the screen for the
        // chosen action.
        shadowOf(responder).receiveResult(menu, shadowOf(actions).getResultCode(), shadowOf(actions).getResultIntent());
        Intent[] next = new Intent[1]; // the earlier walks are fetched first when not loaded yet
        // The one-element array lets the lambda keep the intent it polled; the wait's outcome is
        // not checked, so after a timeout this returns null.
        PulseTestSession.waitFor(() -> (next[0] = shadowOf(responder).getNextStartedActivity()) != null, 20000);
        return next[0];
    }

    @Test
    public void walkIsScheduledForLaterForAnotherUserAndListedUnderForOthers() throws Exception {
        SurveyHolderActivity from = openWalks("Monday safety walk");
        ((android.support.design.widget.TabLayout) from.findViewById(R.id.tabLayout)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(from.findViewById(R.id.ibUtilityBtn2).isShown());
        from.findViewById(R.id.ibUtilityBtn2).performClick();
        StartWalkActivity walk = Robolectric.buildActivity(StartWalkActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        // The start screen's store list is polled under key 29 before any store is chosen.
        assertTrue(PulseTestSession.waitFor(() -> AppPreferences.getInstance().getObject("29", new TypeToken<ArrayList<DistributionItem>>() {
        }.getType()) != null, 20000));
        ArrayList<DistributionItem> stores = AppPreferences.getInstance().getObject("29", new TypeToken<ArrayList<DistributionItem>>() {
        }.getType());
        walk.findViewById(R.id.viewStore).performClick();
        // This time the first store is handed back, which leads the screen to pick the permit and
        // load its users under key 30.
        shadowOf(walk).receiveResult(shadowOf(walk).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("STORE", stores.get(0)));
        // One permit (Associate - Front End) is chosen by itself; its users come back for the user search.
        assertTrue(PulseTestSession.waitFor(() -> AppPreferences.getInstance().getObject("30", new TypeToken<ArrayList<UserInfo>>() {
        }.getType()) != null, 20000));
        assertEquals("Associate - Front End", ((TextView) walk.findViewById(R.id.tvProfile)).getText().toString());
        ArrayList<UserInfo> users = AppPreferences.getInstance().getObject("30", new TypeToken<ArrayList<UserInfo>>() {
        }.getType());
        // Exactly one user is expected, and that user is the one handed back.
        assertEquals(1, users.size());
        walk.findViewById(R.id.userView).performClick();
        shadowOf(walk).receiveResult(shadowOf(walk).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("USER", users.get(0)));
        // For a week from now at 10:30, from the date and time pickers.
        java.util.Calendar later = java.util.Calendar.getInstance();
        // Calendar.add rolls into the next month or year as needed, so "a week from now" is valid
        // on any day.
        later.add(java.util.Calendar.DAY_OF_MONTH, 7);
        assertTrue(walk.findViewById(R.id.fromDateView).isShown() && walk.findViewById(R.id.fromDateView).isEnabled());
        walk.findViewById(R.id.fromDateView).performClick();
        shadowOf(walk).receiveResult(shadowOf(walk).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("FROM_DATE", later.getTime()));
        walk.findViewById(R.id.timeView).performClick();
        // The time picker's result is two integers, HOURS 10 and MINUTES 30, which the server
        // record must hold as "10:30 AM".
        shadowOf(walk).receiveResult(shadowOf(walk).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("HOURS", 10).putExtra("MINUTES", 30));
        walk.findViewById(R.id.btnStart).performClick();
        assertTrue(PulseTestSession.waitFor(walk::isFinishing, 20000));
        // The scheduled instance is found by startDate formatted yyyy-MM-dd in US locale, the same
        // day computed above.
        String day = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(later.getTime());
        JsonObject scheduled = TestServer.get().state().find("sp_forms", "instances", "startDate", day);
        // Status "SC" and user "jdoe" show the walk was scheduled for the chosen user rather than
        // started for the manager.
        assertEquals("SC", scheduled.get("status").getAsString());
        assertEquals("10:30 AM", scheduled.get("startTime").getAsString());
        assertEquals("jdoe", scheduled.get("userId").getAsString());

        Intent list = new Intent(RuntimeEnvironment.getApplication(), SurveyHolderActivity.class).putExtra("STORE_WALK", "");
        SurveyHolderActivity holder = Robolectric.buildActivity(SurveyHolderActivity.class, list).setup().get();
        // The fragment at index 1 of a freshly built list is the for-others page, so the scheduled
        // walk's type must appear in its view.
        View forOthers = holder.getSupportFragmentManager().getFragments().get(1).getView();
        assertTrue(PulseTestSession.waitFor(() -> texts(forOthers).contains("Safety Walk"), 20000));
    }
}
