/*
 * Exercises the timecard inside the dashboard slider against a TestServer whose stored week data
 * the tests edit in place. The tests cover the week's tabs, a one-day week, punch details,
 * warnings, audits and notes surviving a rebuilt screen, sign-off, weekly and daily notes with
 * their checks and deletion, and parsing of a timecard reply. openTimecard signs in and writes
 * feature flags into AppState's cached JSON before building the slider. It then opens the Timecard
 * drawer item and fills the screen, activity and pager fields that later steps use. Every week
 * change goes through reloadAfter, because each load sets a new pager adapter. Tests that change
 * server data undo the change in finally blocks or in the After method.
 */
package com.valmeza.android.rws.ess.timecard;

import static com.valmeza.android.rws.ess.timecard.Screens.await;
import static com.valmeza.android.rws.ess.timecard.Screens.awaitAdapter;
import static com.valmeza.android.rws.ess.timecard.Screens.awaitAlert;
import static com.valmeza.android.rws.ess.timecard.Screens.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.valmeza.android.Finger;
import com.valmeza.android.TestServer;
import com.valmeza.android.rws.ess.EssTestSession;
import com.valmeza.android.rws.ess.dashboard.ESSSliderActivity;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.timecard.model.TimecardPunch;
import com.valmeza.android.rws.ess.timecard.model.TimecardResponse;
import com.valmeza.android.rws.ess.util.AppState;
import com.valmeza.android.rws.ess.util.FieldFactorySelector;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The fixed size qualifiers give every test the same screen, so the lists' measured rows and text
 * lines come out the same on each run.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w320dp-h640dp")
public class TimecardJobsTest {

    /**
     * The controller is kept so a test can recreate the activity; after that the activity and
     * pager fields point at the old screen until they are read again.
     */
    private org.robolectric.android.controller.ActivityController<ESSSliderActivity> screen;
    private ESSSliderActivity activity;
    private ViewPager pager;

    /** Signs jdoe in (approval mode as given, these timecard flags on) and opens the drawer's Timecard on the current week. */
    private void openTimecard(String approvalMode, String... flags) throws Exception {
        Intent start = EssTestSession.signIn();
        // Both the approval mode and the flags are written into the cached configuration after
        // sign-in but before the slider is built, so the timecard sees them when it opens.
        AppState.jsonCache.getJSONObject("productFeatures").put("TCARD_APPROVAL_MODE", approvalMode);
        for (String flag : flags) {
            AppState.jsonConfig.getJSONObject("TIMECARD").put(flag, "Y");
        }
        screen = Robolectric.buildActivity(ESSSliderActivity.class, start).setup();
        activity = screen.get();
        Screens.openDrawerItem(activity, activity.getString(R.string.ess_timecard));
        // The timecard loads in the background; the wait ends only when the pager exists and has
        // an adapter.
        await(() -> activity.findViewById(R.id.tcViewPager) != null
                && ((ViewPager) activity.findViewById(R.id.tcViewPager)).getAdapter() != null);
        pager = activity.findViewById(R.id.tcViewPager);
    }

    private void reloadAfter(Runnable action) throws InterruptedException {
        // The adapter is captured before the action runs and compared by identity, so only a newly
        // set adapter ends the wait; an action that triggers no reload fails after Screens.await's
        // 20 s.
        PagerAdapter before = pager.getAdapter();
        action.run();
        await(() -> pager.getAdapter() != before);
    }

    @Test
    public void weekShowsShiftsPayResultsAndSpecialPay() throws Exception {
        // The audit flag adds the Audits tab that the last asserts check.
        openTimecard("N", "TC_VIEW_AUDIT");
        // The week buttons say what they do.
        assertEquals("Previous week", ((android.widget.Button) activity.findViewById(R.id.IV_tc_left_button)).getText().toString());
        // Each click is waited out before the next, so the pager read afterwards shows the week
        // two back.
        reloadAfter(() -> activity.findViewById(R.id.IV_tc_left_button).performClick());
        reloadAfter(() -> activity.findViewById(R.id.IV_tc_left_button).performClick());

        // Two weeks back lie wholly in the past: jdoe's roster gives Mon and Tue 9-17, Thu 13-19
        // (both with a half-hour meal) and Sat 10-15, paid as regular hours, with a Saturday bonus.
        List<String> timecard = page(pager, 0);
        // The list of texts is the failure message, so a failed assert shows what the page listed.
        // The shifts add up to 8+8+6+5 = 27 hours; 25:30 h is 1:30 h less, and the Pay result tab
        // writes it in decimal as 25.50.
        assertTrue(timecard.toString(), timecard.contains("27:00 h") && timecard.contains("25:30 h"));
        // Texts come in view order, so offsets from a day's total find its first punch: a 9 to 17
        // shift less a half-hour meal gives 07:30 h, followed one place later by the punch label
        // and three places later by its time.
        assertEquals(timecard.toString(), "Shift start", timecard.get(timecard.indexOf("07:30 h") + 1));
        assertEquals(timecard.toString(), "09:00 am", timecard.get(timecard.indexOf("07:30 h") + 3));
        // Titles are checked before their pages, so a changed tab order fails with a clear
        // message.
        assertEquals("Pay result", pager.getAdapter().getPageTitle(4));
        assertTrue(page(pager, 4).toString(), page(pager, 4).contains("25.50"));
        assertEquals("Additional pay", pager.getAdapter().getPageTitle(3));
        assertTrue(page(pager, 3).toString(), page(pager, 3).contains("Bonus"));
        // With audits viewable, a week without any says so.
        assertEquals("Audits", pager.getAdapter().getPageTitle(1));
        // The whole list must equal this one line, so the page shows nothing else.
        assertEquals(java.util.Arrays.asList("No audits for this week."), page(pager, 1));
    }

    @Test
    public void oneDayWeekKeepsItsHeaderAfterAnotherTab() throws Exception {
        openTimecard("N");
        for (int i = 0; i < 3; i++) {
            reloadAfter(() -> activity.findViewById(R.id.IV_tc_left_button).performClick());
        }
        // Three weeks back, jdoe keeps only the punches of his first day.
        JsonObject weeks = TestServer.get().state().data("ess_timecard").getAsJsonObject("weeks");
        String key = AppState.jsonCache.getJSONObject("associateBasicDetailsBO").getString("personId") + "/" + TimecardFragment2.timecardData.getDate();
        com.google.gson.JsonArray punches = weeks.getAsJsonObject(key).getAsJsonArray("punches");
        // The first eight digits of actualTime are the punch's day, so every punch starting with
        // those digits is kept.
        String firstDay = punches.get(0).getAsJsonObject().get("actualTime").getAsString().substring(0, 8);
        com.google.gson.JsonArray oneDay = new com.google.gson.JsonArray();
        for (com.google.gson.JsonElement p : punches) {
            if (p.getAsJsonObject().get("actualTime").getAsString().startsWith(firstDay)) {
                oneDay.add(p);
            }
        }
        weeks.getAsJsonObject(key).add("punches", oneDay);
        try {
            // Forward and then back makes the timecard fetch the edited week again, since the week
            // on screen was loaded before the edit.
            reloadAfter(() -> activity.findViewById(R.id.IV_tc_right_button).performClick());
            reloadAfter(() -> activity.findViewById(R.id.IV_tc_left_button).performClick());
            List<String> week = page(pager, 0);
            // The last tab, reached without a smooth scroll, lets the first tab's page go.
            pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
            shadowOf(Looper.getMainLooper()).idle();
            // Going back to the first tab rebuilds its page, and comparing the whole list checks
            // that the header and rows come back in the same order.
            pager.setCurrentItem(0, false);
            // Back on the first tab its rows are built again, the day under its header.
            assertEquals(week, page(pager, 0));
        } finally {
            weeks.remove(key);
        }
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // text is measured for real
    public void punchDetailsReadWhole() throws Exception {
        openTimecard("N");
        reloadAfter(() -> activity.findViewById(R.id.IV_tc_left_button).performClick());
        reloadAfter(() -> activity.findViewById(R.id.IV_tc_left_button).performClick());
        page(pager, 0);
        // instantiateItem returns the fragment the adapter already holds for tab 0, so its view is
        // the one on screen.
        android.support.v7.widget.RecyclerView week = ((android.support.v4.app.Fragment) pager.getAdapter().instantiateItem(pager, 0))
                .getView().findViewById(R.id.timecard_recycler_view);
        android.view.View punch = null;
        // The search stops at the first laid-out row that shows the punch time.
        for (int i = 0; punch == null && i < week.getChildCount(); i++) {
            if (Screens.texts(week.getChildAt(i)).contains("09:00 am")) {
                punch = week.getChildAt(i);
            }
        }
        Finger.reachAndTap(punch);
        // The tap starts the details screen; it is built from the intent the slider recorded.
        ESSTimecardDetails details = Robolectric.buildActivity(ESSTimecardDetails.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        android.support.v7.widget.RecyclerView rows = details.findViewById(R.id.timecard_details_recycler_view);
        android.view.ViewGroup row = (android.view.ViewGroup) rows.getChildAt(0);
        // The punch's row fills the list's width, and each of its values stands on one line.
        assertEquals(rows.getWidth(), row.getWidth());
        List<String> values = Screens.texts(row);
        assertTrue(values.toString(), values.contains("Shift start") && values.contains("09:00 am") && values.contains("101 - Store 101 Downtown"));
        // Only direct TextView children with text are checked; under native graphics getLayout
        // reflects real line breaking.
        for (int i = 0; i < row.getChildCount(); i++) {
            if (row.getChildAt(i) instanceof android.widget.TextView && ((android.widget.TextView) row.getChildAt(i)).length() > 0) {
                android.widget.TextView value = (android.widget.TextView) row.getChildAt(i);
                assertEquals(value.getText().toString(), 1, value.getLayout().getLineCount());
            }
        }
    }

    /** A late clock-in's warning is still listed after the screen is built again, as when the device turns. */
    @Test
    public void warningStaysWhenTheScreenTurns() throws Exception {
        // The warnings flag shows the warnings list on tab 1.
        openTimecard("N", "TC_REVIEW_WARNINGS");
        // The day after the shown week's start, in the same yyyyMMdd form.
        String monday = java.time.LocalDate.parse(TimecardFragment2.timecardData.getDate(), java.time.format.DateTimeFormatter.BASIC_ISO_DATE).plusDays(1)
                .format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE);
        JsonObject late = new JsonObject();
        late.addProperty("adjPunchId", 9901);
        late.addProperty("transactionType", 1);
        // The day's digits followed by 091500 give a 14-digit time at 09:15:00, the form punch
        // times take.
        late.addProperty("actualTime", Long.parseLong(monday + "091500"));
        late.addProperty("unitId", "101");
        late.addProperty("deptId", "10");
        com.google.gson.JsonArray punches = TestServer.get().state().data("ess_timecard").getAsJsonObject("weeks")
                .getAsJsonObject(AppState.jsonCache.getJSONObject("associateBasicDetailsBO").getString("personId") + "/" + TimecardFragment2.timecardData.getDate())
                .getAsJsonArray("punches");
        // The punch is added to the live server week and removed again by identity in the finally
        // block.
        punches.add(late);
        try {
            // Back and then forward makes the timecard fetch the current week again, now with the
            // added punch.
            reloadAfter(() -> activity.findViewById(R.id.IV_tc_left_button).performClick());
            reloadAfter(() -> activity.findViewById(R.id.IV_tc_right_button).performClick());
            List<String> warnings = page(pager, 1);
            assertTrue(warnings.toString(), warnings.contains("Clocked in late"));

            // recreate destroys the activity and builds it anew, as a rotation does, so the
            // activity and pager must be read again from the controller.
            screen.recreate();
            activity = screen.get();
            pager = activity.findViewById(R.id.tcViewPager);
            // awaitAdapter does not fail when time runs out; the page call then fails on the
            // missing adapter instead.
            awaitAdapter(pager);
            assertEquals(warnings, page(pager, 1));
        } finally {
            punches.remove(late);
        }
    }

    /** An edited punch's audit is still listed on the Audits tab after the screen is built again, as when the device turns. */
    @Test
    public void auditStaysWhenTheScreenTurns() throws Exception {
        openTimecard("N", "TC_VIEW_AUDIT");
        // The shown week's start is used both for the edit's dates and for the server key of the
        // week the audit joins.
        String start = TimecardFragment2.timecardData.getDate();
        JsonObject edit = new JsonObject();
        edit.addProperty("changeType", "E");
        edit.addProperty("actionType", "P");
        edit.addProperty("tcStartDate", Integer.parseInt(start));
        edit.addProperty("segmentDateN", Integer.parseInt(start));
        JsonObject audit = new JsonObject();
        audit.addProperty("auditUserName", "Ann Lee");
        audit.addProperty("auditTime", 20261201120000L);
        audit.add("auditDetails", new com.google.gson.JsonArray());
        audit.getAsJsonArray("auditDetails").add(edit);
        com.google.gson.JsonArray audits = TestServer.get().state().data("ess_timecard").getAsJsonObject("weeks")
                .getAsJsonObject(AppState.jsonCache.getJSONObject("associateBasicDetailsBO").getString("personId") + "/" + start)
                .getAsJsonArray("audit");
        // The audit entry is added to the live week and removed again in the finally block.
        audits.add(audit);
        try {
            reloadAfter(() -> activity.findViewById(R.id.IV_tc_left_button).performClick());
            reloadAfter(() -> activity.findViewById(R.id.IV_tc_right_button).performClick());
            List<String> listed = page(pager, 1);
            assertTrue(listed.toString(), listed.contains("Ann Lee"));

            screen.recreate();
            // Only the pager is read again here; the check needs nothing else from the rebuilt
            // screen.
            pager = screen.get().findViewById(R.id.tcViewPager);
            awaitAdapter(pager);
            assertEquals(listed, page(pager, 1));
        } finally {
            audits.remove(audit);
        }
    }

    @Test
    public void signOffMarksTheWeekSigned() throws Exception {
        // Approval mode S shows the sign icon, which starts out unsigned.
        openTimecard("S");
        ImageView sign = activity.findViewById(R.id.iv_time_card_sign);
        // getCreatedFromResId tells which drawable resource the icon was made from.
        assertEquals(R.drawable.ess_unsigned_square, shadowOf(sign.getDrawable()).getCreatedFromResId());

        sign.performClick();
        // The agreement is started for a result; its weekStartDate extra also builds the server
        // key checked below.
        Intent agreement = shadowOf(activity).getNextStartedActivityForResult().intent;
        ESSTimecardSignAgreementActivity screen = Robolectric.buildActivity(ESSTimecardSignAgreementActivity.class, agreement).setup().get();
        screen.findViewById(R.id.BTN_accept).performClick();
        // A null before lets awaitAlert accept any showing message alert, as long as it is not a
        // progress dialog.
        assertEquals("Your timecard is signed.", awaitAlert(null));
        String key = AppState.jsonCache.getJSONObject("associateBasicDetailsBO").getString("personId") + "/" + agreement.getStringExtra("weekStartDate");
        JsonObject week = TestServer.get().state().data("ess_timecard").getAsJsonObject("weeks").getAsJsonObject(key);
        assertEquals("S", week.get("signed").getAsString());

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the alert finishes the agreement screen with RESULT_OK.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The result is delivered to the slider by hand; the slider then reloads the week, and
        // only after that does the icon show the signed state.
        reloadAfter(() -> shadowOf(activity).receiveResult(agreement, Activity.RESULT_OK, null));
        assertEquals(R.drawable.ess_signed_square, shadowOf(sign.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void weeklyNoteIsSavedAndListed() throws Exception {
        openTimecard("N");
        // With no flags on, tab 1 is Notes; the flagged tests find Audits or warnings at this
        // index instead.
        int notesTab = 1;
        assertEquals("Notes", pager.getAdapter().getPageTitle(notesTab));
        pager.setCurrentItem(notesTab);
        activity.findViewById(R.id.BTN_add_actions).performClick();
        ESSAddTimecardNotesActivity notes = Robolectric.buildActivity(ESSAddTimecardNotesActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // The wait ends once the notes screen has built its radio buttons.
        await(() -> notes.findViewById(R.id.rb_weekly_notes) != null);
        notes.findViewById(R.id.rb_weekly_notes).performClick();
        notes.findViewById(R.id.tv_add_note_text).performClick();
        // The text editor is opened for a result; its code and intent are handed back to the notes
        // screen by hand.
        Intent editor = shadowOf(notes).getNextStartedActivityForResult().intent;
        ESSAddMyNotes text = Robolectric.buildActivity(ESSAddMyNotes.class, editor).setup().get();
        ((EditText) text.findViewById(R.id.et_my_notes)).setText("Covered the late shift on Friday");
        text.findViewById(R.id.btn_done).performClick();
        shadowOf(notes).receiveResult(editor, shadowOf(text).getResultCode(), shadowOf(text).getResultIntent());

        assertEquals("Save", ((android.widget.Button) notes.findViewById(R.id.btn_add_action_save)).getText().toString());
        assertEquals("Cancel", ((android.widget.Button) notes.findViewById(R.id.btn_add_action_cancel)).getText().toString());
        Finger.tap(notes.findViewById(R.id.btn_add_action_save));
        assertEquals("The note is saved.", awaitAlert(null));
        // W is the weekly note's type as stored on the server.
        JsonObject saved = storedNote("W");
        assertEquals("Covered the late shift on Friday", saved.get("noteValue").getAsString());

        // Confirming the saved alert makes the timecard reload, and only the new adapter's Notes
        // page lists the text.
        reloadAfter(() -> ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        assertTrue(page(pager, notesTab).toString(), page(pager, notesTab).contains("Covered the late shift on Friday"));
    }

    @Test
    public void noteNeedsADateAndAText() throws Exception {
        openTimecard("N");
        // The count taken first lets the last line show that neither refused save added a note on
        // the server.
        int notesBefore = TestServer.get().state().list("ess_timecard", "notes").size();
        pager.setCurrentItem(1);
        activity.findViewById(R.id.BTN_add_actions).performClick();
        ESSAddTimecardNotesActivity notes = Robolectric.buildActivity(ESSAddTimecardNotesActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        await(() -> notes.findViewById(R.id.rb_weekly_notes) != null);
        // Saving with no date picked is refused with the select-date message.
        Finger.tap(notes.findViewById(R.id.btn_add_action_save));
        assertEquals(notes.getString(R.string.ess_sel_date), awaitAlert(null));
        notes.findViewById(R.id.rb_weekly_notes).performClick();
        // The earlier alert is kept so the wait skips it and takes only the new one shown for the
        // missing text.
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        Finger.tap(notes.findViewById(R.id.btn_add_action_save));
        assertEquals(notes.getString(R.string.ess_notes_err_msg), awaitAlert(before));
        assertEquals(0, TestServer.get().state().list("ess_timecard", "notes").size() - notesBefore);
    }

    @Test
    public void timecardReplyParsing() {
        // The reply is parsed through FieldFactorySelector into a TimecardResponse.
        // periodStartDate comes back as a string, and shifts become punch groups, with shiftDate
        // becoming each punch's date. Of the two warnings only the one of type W is kept, so the
        // list has one entry. released true with editable false sets both read-only flags.
        TimecardResponse week = (TimecardResponse) new FieldFactorySelector().createField("{\"timecardId\":7,\"signed\":\"ES\","
                + "\"otherSigned\":\"U\",\"released\":true,\"editable\":false,\"periodStartDate\":20261206,"
                + "\"warnings\":[{\"errorType\":\"W\",\"errorCode\":\"LATE_IN\"},{\"errorType\":\"E\",\"errorCode\":\"X\"}],"
                + "\"shifts\":[{\"shiftDate\":20261207,\"punches\":[{\"transactionType\":1,\"actualTime\":20261207090000}]}]}",
                25, "JSON", RuntimeEnvironment.getApplication());
        assertEquals(7, week.getTimecardId());
        assertEquals("ES", week.getSigned());
        assertEquals("U", week.getOtherSigned());
        assertEquals("20261206", week.getDate());
        assertTrue(week.isReadOnly() && week.isReadOnlyAfterRelease());
        assertEquals(1, week.getWarnings().size());
        assertEquals("LATE_IN", week.getWarnings().get(0).getErrorCode());
        TimecardPunch punch = week.getPunchGroups().get(0).getPunches().get(0);
        assertEquals(20261207, punch.getPunchDate());
        assertEquals(Long.valueOf(20261207090000L), punch.getActualTime());

        // A timecardId given as a string gives id 0 and no punch groups, and no exception reaches
        // the test.
        TimecardResponse broken = (TimecardResponse) new FieldFactorySelector().createField("{\"timecardId\":\"x\"}", 25, "JSON", RuntimeEnvironment.getApplication());
        assertEquals(0, broken.getTimecardId());
        assertEquals(null, broken.getPunchGroups());
    }

    /** jdoe's stored note of this type (the last one), or null. */
    private static JsonObject storedNote(String type) throws Exception {
        // Scans every stored note and keeps the last one whose person id is 5001, the id that
        // seeded notes use, and whose type matches; null when none matches.
        JsonObject found = null;
        for (com.google.gson.JsonElement n : TestServer.get().state().list("ess_timecard", "notes")) {
            if (n.getAsJsonObject().get("personId").getAsInt() == 5001 && type.equals(n.getAsJsonObject().get("noteType").getAsString())) {
                found = n.getAsJsonObject();
            }
        }
        return found;
    }

    /**
     * Set only by openSeededNote; the After method removes it from the server's notes after each
     * test, whether the test passed or not.
     */
    private JsonObject seededNote;

    @org.junit.After
    public void removeSeededNote() throws Exception {
        TestServer.get().state().list("ess_timecard", "notes").remove(seededNote);
    }

    /** Seeds a daily note of last week with these audit entries and opens it from the timecard's Notes tab. */
    private ESSAddTimecardNotesActivity openSeededNote(com.google.gson.JsonArray audit) throws Exception {
        openTimecard("N");
        reloadAfter(() -> activity.findViewById(R.id.IV_tc_left_button).performClick());
        JsonObject seeded = new JsonObject();
        seeded.addProperty("personId", 5001);
        java.time.format.DateTimeFormatter day = java.time.format.DateTimeFormatter.BASIC_ISO_DATE;
        // dateSkey is the day after the shown week's start, as a yyyyMMdd number.
        seeded.addProperty("dateSkey", Integer.parseInt(java.time.LocalDate.parse(TimecardFragment2.timecardData.getDate(), day).plusDays(1).format(day)));
        seeded.addProperty("noteType", "D");
        seeded.addProperty("noteValue", "Left early for a doctor's visit");
        seeded.addProperty("lastEditUserId", "1001");
        seeded.addProperty("lastEditTime", 20261201120000L);
        seeded.add("auditDetails", audit);
        TestServer.get().state().list("ess_timecard", "notes").add(seeded);
        // The note is recorded for removal before the reloads, so cleanup still runs if a later
        // step fails.
        seededNote = seeded;
        // Forward and then back makes the timecard fetch last week again, so the seeded note is
        // listed.
        reloadAfter(() -> activity.findViewById(R.id.IV_tc_right_button).performClick());
        reloadAfter(() -> activity.findViewById(R.id.IV_tc_left_button).performClick());

        assertTrue(page(pager, 1).contains("Left early for a doctor's visit"));
        android.support.v4.app.Fragment notesPage = (android.support.v4.app.Fragment) pager.getAdapter().instantiateItem(pager, 1);
        // Tapping the daily notes row starts the note screen, which is built from the recorded
        // intent.
        notesPage.getView().findViewById(R.id.dailyNotesLL).performClick();
        return Robolectric.buildActivity(ESSAddTimecardNotesActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
    }

    /** A daily note is still listed on the Notes tab after the screen is built again, as when the device turns. */
    @Test
    public void noteStaysWhenTheScreenTurns() throws Exception {
        openSeededNote(new com.google.gson.JsonArray());
        List<String> listed = page(pager, 1);
        screen.recreate();
        pager = screen.get().findViewById(R.id.tcViewPager);
        awaitAdapter(pager);
        assertEquals(listed, page(pager, 1));
    }

    @Test
    public void dailyNoteIsDeleted() throws Exception {
        ESSAddTimecardNotesActivity note = openSeededNote(new com.google.gson.JsonArray());
        // The delete button is tapped only once the note has loaded and the button is shown.
        await(() -> note.findViewById(R.id.BTN_delete) != null && note.findViewById(R.id.BTN_delete).isShown());
        note.findViewById(R.id.BTN_delete).performClick();
        // The confirm dialog is kept so that awaitAlert waits for the alert that follows it, not
        // the confirm itself.
        android.app.Dialog confirm = ShadowDialog.getLatestDialog();
        ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("The note is deleted.", awaitAlert(confirm));
        // No daily note of that person is left on the server.
        assertEquals(null, storedNote("D"));
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // lines are broken and ellipsized for real
    public void longAuditTextShowsCutShortAndOpensInFull() throws Exception {
        // Six copies joined by spaces give a text far longer than the audit row can show.
        String whole = String.join(" ", java.util.Collections.nCopies(6, "Left early for a doctor's visit; the store manager "
                + "agreed, the shift was covered by a colleague from the bakery and the hours are made up on Saturday."));
        JsonObject entry = new JsonObject();
        entry.addProperty("actionType", "E");
        entry.addProperty("noteNewValue", whole);
        entry.addProperty("notePrevValue", "Left early");
        entry.addProperty("auditUserId", "1001");
        entry.addProperty("auditTime", System.currentTimeMillis());
        com.google.gson.JsonArray audit = new com.google.gson.JsonArray();
        audit.add(entry);
        // Opening the note with an audit entry settles (it used to lay out again on every pass).
        ESSAddTimecardNotesActivity note = openSeededNote(audit);
        ViewPager tabs = note.findViewById(R.id.tcViewPager);
        // The note screen's pager gets two tabs, and tab 1 holds the audit entry.
        await(() -> tabs.getAdapter() != null && tabs.getAdapter().getCount() == 2);
        tabs.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.TextView newValue = ((android.support.v4.app.Fragment) tabs.getAdapter().instantiateItem(tabs, 1))
                .getView().findViewById(R.id.tv_new_value);
        // A non-zero ellipsis count on the last laid-out line shows that the text is cut short.
        assertTrue(newValue.isShown() && newValue.getLayout().getEllipsisCount(newValue.getLayout().getLineCount() - 1) > 0);

        newValue.performClick();
        // Tapping the cut text starts the expand screen, which must show the whole text unchanged.
        Intent expand = shadowOf(note).getNextStartedActivity();
        ESSNotesAuditExpandActivity full = Robolectric.buildActivity(ESSNotesAuditExpandActivity.class, expand).setup().get();
        assertEquals(whole, ((android.widget.TextView) full.findViewById(R.id.tv_notes_audit_expand)).getText().toString());
    }
}
