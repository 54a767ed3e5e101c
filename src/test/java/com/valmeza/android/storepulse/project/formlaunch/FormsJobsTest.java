/*
 * Drives the forms screens end to end under Robolectric against TestServer: SurveyHolderActivity's
 * tabs and filter, FormDetailsActivity's action pages, ResponderActivity's groups, answers, drafts
 * and submit, and the attachment and messaging flows. Each test signs in through PulseTestSession
 * and builds every started activity itself from the intent recorded by its caller's shadow,
 * handing results back with receiveResult. Assertions read the server state the app wrote and the
 * text of visible views, found by walking the view tree with texts, find and the parent-climbing
 * helpers. Waits go through PulseTestSession.waitFor with time limits, since the app's network
 * work runs in the background.
 */
package com.valmeza.android.storepulse.project.formlaunch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valmeza.android.Finger;
import com.valmeza.android.TestServer;
import com.valmeza.android.components.activities.ActionWindowActivity;
import com.valmeza.android.components.activities.AddMessageActivity;
import com.valmeza.android.components.activities.CommentDataSelectionActivity;
import com.valmeza.android.components.activities.FormDetailsActivity;
import com.valmeza.android.components.activities.ImageSelectorActivity;
import com.valmeza.android.components.activities.ResponderActivity;
import com.valmeza.android.components.activities.SearchLinkFromActivity;
import com.valmeza.android.components.activities.StartFormActivity;
import com.valmeza.android.components.activities.SubmitErrorActivity;
import com.valmeza.android.components.activities.SurveyFilterActivity;
import com.valmeza.android.components.activities.SurveyHolderActivity;
import com.valmeza.android.components.data.DataFactory;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.PulseTestSession;
import com.valmeza.android.storepulse.model2.QuestionResponse;
import com.valmeza.android.storepulse.project.entity.Walk;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Forms: the lists of SurveyHolderActivity and their filter, a response's details (view, preview, link, withdraw, approve), and a response through the responder (groups, choices, draft and its continuation, submit and its errors). */
@RunWith(RobolectricTestRunner.class)
public class FormsJobsTest {

    /**
     * The app's background work of a test ends within it, and what it posted runs there: posted after
     * the test, it would run as the next test starts, before that test's settings exist.
     */
    @After
    public void settle() throws Exception {
        // The order matters: background work is ended first, so anything it posts to the main
        // looper is still run by the idle that follows.
        TestServer.settle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Collects texts depth-first in child order. A view that is not VISIBLE (INVISIBLE or GONE)
     * cuts off its whole subtree, so its children add nothing even when they are marked visible.
     */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /**
     * Needs an exact match with one visible text anywhere in the activity's window; a partial text
     * does not count.
     */
    public static boolean shows(Activity a, String text) {
        return texts(a.getWindow().getDecorView()).contains(text);
    }

    @Test
    public void formsTabFilterKeepsTheMatchingForms() throws Exception {
        PulseTestSession.signIn();
        SurveyHolderActivity holder = openForms();
        // Both forms must be listed before filtering, so the later absence of Opening Checklist
        // comes from the filter and not from a list that is still loading.
        assertTrue(PulseTestSession.waitFor(() -> shows(holder, "Opening Checklist") && shows(holder, "Incident Report"), 20000));
        holder.findViewById(R.id.ibUtilityBtn1).performClick();
        Intent open = shadowOf(holder).getNextStartedActivity();
        SurveyFilterActivity filter = Robolectric.buildActivity(SurveyFilterActivity.class, open).setup().get();
        ((EditText) filter.findViewById(R.id.etTitle)).setText("incident");
        // Apply finishes the filter screen with the title "incident"; its result is then handed to
        // the holder as onActivityResult would be.
        filter.findViewById(R.id.btn_apply).performClick();
        assertTrue(filter.isFinishing());
        shadowOf(holder).receiveResult(open, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        // Fragment 0 is the forms tab. Its view is held so that later checks read only that tab's
        // texts and not the other tabs'.
        View formsTab = holder.getSupportFragmentManager().getFragments().get(0).getView();
        assertTrue(PulseTestSession.waitFor(() -> texts(formsTab).contains("Incident Report")
                && !texts(formsTab).contains("Opening Checklist"), 20000));

        holder.findViewById(R.id.ibUtilityBtn1).performClick();
        Intent again = shadowOf(holder).getNextStartedActivity();
        SurveyFilterActivity reset = Robolectric.buildActivity(SurveyFilterActivity.class, again).setup().get();
        // The reopened filter shows the title already applied, so the holder passes its current
        // filter to the filter screen. Reset then clears it, and every form is listed again.
        assertEquals("incident", ((EditText) reset.findViewById(R.id.etTitle)).getText().toString());
        reset.findViewById(R.id.btn_reset).performClick();
        shadowOf(holder).receiveResult(again, shadowOf(reset).getResultCode(), shadowOf(reset).getResultIntent());
        assertTrue(PulseTestSession.waitFor(() -> texts(formsTab).contains("Opening Checklist"), 20000));
    }

    /** The forms tab filtered, the screen turned, then the templates tab tapped and the forms tab again: leaving the tab dropped its filter, so every form shows. */
    @Test
    public void aFilterIsDroppedOnLeavingItsTabAfterTheScreenTurned() throws Exception {
        PulseTestSession.signIn();
        // The controller is kept so that recreate can imitate the screen turning on this same
        // activity.
        ActivityController<SurveyHolderActivity> screen = Robolectric.buildActivity(SurveyHolderActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SurveyHolderActivity.class).putExtra("FORMS", "")).setup();
        SurveyHolderActivity holder = screen.get();
        View before = holder.getSupportFragmentManager().getFragments().get(0).getView();
        assertTrue(PulseTestSession.waitFor(() -> texts(before).contains("Opening Checklist"), 20000));
        Finger.tap(holder.findViewById(R.id.ibUtilityBtn1));
        Intent open = shadowOf(holder).getNextStartedActivity();
        SurveyFilterActivity filter = Robolectric.buildActivity(SurveyFilterActivity.class, open).setup().get();
        ((EditText) filter.findViewById(R.id.etTitle)).setText("incident");
        Finger.tap(filter.findViewById(R.id.btn_apply));
        shadowOf(holder).receiveResult(open, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        assertTrue(PulseTestSession.waitFor(() -> !texts(before).contains("Opening Checklist"), 20000));
        // recreate builds a new activity and new fragments. The filter must survive this, which is
        // checked on the new forms tab's view.
        SurveyHolderActivity turned = screen.recreate().get();
        View formsTab = turned.getSupportFragmentManager().getFragments().get(0).getView();
        assertTrue(PulseTestSession.waitFor(() -> texts(formsTab).contains("Incident Report") && !texts(formsTab).contains("Opening Checklist"), 20000));
        TabLayout tabs = turned.findViewById(R.id.tabLayout);
        for (String tab : Arrays.asList(turned.getString(R.string.TEMPLATES), turned.getString(R.string.FORMS))) {
            View title = find(tabs, tab);
            // Climbs from the title text to the view whose grandparent is the TabLayout, the tab
            // view that takes the tap. Templates is tapped first, then forms.
            while (title.getParent().getParent() != tabs) {
                title = (View) title.getParent();
            }
            Finger.tap(title);
        }
        // Leaving the tab drops the filter, so the unfiltered form is listed again on the same
        // forms tab view.
        assertTrue(PulseTestSession.waitFor(() -> texts(formsTab).contains("Opening Checklist"), 20000));
    }

    @Test
    public void formRowsShowTheirCreationDateAsText() throws Exception {
        PulseTestSession.signIn();
        SurveyHolderActivity holder = openForms();
        assertTrue(PulseTestSession.waitFor(() -> shows(holder, "Incident Report"), 20000));
        // The creation time 1765820000000 must appear as shownTime formats it. On failure, the
        // message prints every visible text of the window.
        assertTrue(texts(holder.getWindow().getDecorView()).toString(), shows(holder, shownTime(1765820000000L)));
        assertTrue(!shows(holder, "1765820000000") && shows(holder, "Response"));
    }

    /** A time as the lists show it. */
    public static String shownTime(long millis) {
        // Uses a 12-hour clock with an AM/PM marker, the US locale, and the JVM's default time
        // zone.
        return new java.text.SimpleDateFormat("MM/dd/yyyy hh:mm a", java.util.Locale.US).format(new java.util.Date(millis));
    }

    @Test
    public void submittedResponseShowsItsHistoryAndIsViewedReadOnly() throws Exception {
        PulseTestSession.signIn();
        SurveyHolderActivity holder = openForms();
        assertTrue(PulseTestSession.waitFor(() -> shows(holder, "Opening Checklist"), 20000));
        click(holder, "Opening Checklist");
        FormDetailsActivity details = Robolectric.buildActivity(FormDetailsActivity.class,
                shadowOf(holder).getNextStartedActivity()).setup().get();
        // Waits for the view page's text, the Submitted history entry and the status line, all of
        // which appear only after the details load.
        assertTrue(PulseTestSession.waitFor(() -> find(details.getWindow().getDecorView(), "View the submitted response.") != null
                && shows(details, "Submitted") && shows(details, "STATUS : Response"), 20000));
        View page = find(details.getWindow().getDecorView(), "View the submitted response.");
        // Climbs from the page's text until an ancestor contains confirm_ok, so the OK pressed is
        // that page's own.
        while (page.findViewById(R.id.confirm_ok) == null) {
            page = (View) page.getParent();
        }
        page.findViewById(R.id.confirm_ok).performClick();
        ResponderActivity view = Robolectric.buildActivity(ResponderActivity.class,
                shadowOf(details).getNextStartedActivity()).setup().get();
        // Jane is the stored answer, and it shows once the responder has loaded the submitted
        // response.
        assertTrue(PulseTestSession.waitFor(() -> shows(view, "Jane"), 20000));
    }

    /**
     * The +h1600dp qualifier makes the screen tall, so more rows are bound as children and can be
     * found without scrolling.
     */
    @Test
    @Config(qualifiers = "+h1600dp")
    public void draftIsDiscardedFromItsDetails() throws Exception {
        PulseTestSession.signIn();
        SurveyHolderActivity holder = openForms();
        View formsTab = holder.getSupportFragmentManager().getFragments().get(0).getView();
        assertTrue(PulseTestSession.waitFor(() -> texts(formsTab).contains("Cash Count"), 20000));
        View row = find(formsTab, "Cash Count");
        // Climbs to the first ancestor with a click listener, which is the row that opens the
        // details.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        FormDetailsActivity details = Robolectric.buildActivity(FormDetailsActivity.class,
                shadowOf(holder).getNextStartedActivity()).setup().get();
        assertTrue(PulseTestSession.waitFor(() -> find(details.getWindow().getDecorView(), "Discard the response.") != null
                && find(details.getWindow().getDecorView(), "Continue the response.") != null, 20000));
        View page = find(details.getWindow().getDecorView(), "Discard the response.");
        while (page.findViewById(R.id.confirm_ok) == null) {
            page = (View) page.getParent();
        }
        page.findViewById(R.id.confirm_ok).performClick();
        assertTrue(PulseTestSession.waitFor(details::isFinishing, 20000));
        // Discarding deletes draft 9005 on the server, so the lookup by trace id finds nothing.
        assertNull(TestServer.get().state().find("sp_forms", "instances", "formTraceId", "9005"));
    }

    @Test
    public void templateIsPreviewedFromItsDetails() throws Exception {
        PulseTestSession.signIn();
        SurveyHolderActivity holder = openForms();
        // Fragment 1 is the templates tab. Its row opens the same details screen that responses
        // use.
        View templatesTab = holder.getSupportFragmentManager().getFragments().get(1).getView();
        assertTrue(PulseTestSession.waitFor(() -> texts(templatesTab).contains("Incident Report"), 20000));
        View row = find(templatesTab, "Incident Report");
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        FormDetailsActivity details = Robolectric.buildActivity(FormDetailsActivity.class,
                shadowOf(holder).getNextStartedActivity()).setup().get();
        // The template's question text appears in the details, which is what the preview shows.
        assertTrue(PulseTestSession.waitFor(() -> shows(details, "What happened?"), 20000));
    }

    @Test
    public void submittedResponseIsLinkedToAnotherByItsAccessKey() throws Exception {
        PulseTestSession.signIn();
        SurveyHolderActivity holder = openForms();
        assertTrue(PulseTestSession.waitFor(() -> shows(holder, "Opening Checklist"), 20000));
        click(holder, "Opening Checklist");
        Intent open = shadowOf(holder).getNextStartedActivity();
        // A response's access key is K followed by its trace id, taken here from the FORM_MODEL
        // extra of the intent that opens the details.
        String key = "K" + ((Walk) open.getSerializableExtra("FORM_MODEL")).getFormTraceId();
        FormDetailsActivity details = Robolectric.buildActivity(FormDetailsActivity.class, open).setup().get();
        TabLayout tabs = details.findViewById(R.id.tabs);
        assertTrue(PulseTestSession.waitFor(() -> tabs.getTabCount() > 0, 20000));
        // The last tab is selected, and its toolbar's second utility button opens the link search.
        // Idling lets the tab change settle before the click.
        tabs.getTabAt(tabs.getTabCount() - 1).select();
        shadowOf(Looper.getMainLooper()).idle();
        details.findViewById(R.id.ibUtilityBtn2).performClick();
        SearchLinkFromActivity search = Robolectric.buildActivity(SearchLinkFromActivity.class,
                shadowOf(details).getNextStartedActivity()).setup().get();

        ((EditText) search.findViewById(R.id.edtFormAccessKey)).setText(key);
        // The response's own key is refused with a message. Then K9003 is searched, selected with
        // its radio button and linked, which closes the search.
        search.findViewById(R.id.btnFindForm).performClick();
        assertTrue(PulseTestSession.waitFor(() -> shows(search, "A form cannot be linked to itself."), 20000));
        ((EditText) search.findViewById(R.id.edtFormAccessKey)).setText("K9003");
        search.findViewById(R.id.btnFindForm).performClick();
        assertTrue(PulseTestSession.waitFor(() -> search.findViewById(R.id.rbSelect) != null
                && search.findViewById(R.id.rbSelect).isShown(), 20000));
        search.findViewById(R.id.rbSelect).performClick();
        search.findViewById(R.id.btnLinkForm).performClick();
        assertTrue(PulseTestSession.waitFor(search::isFinishing, 20000));
        // The server keeps the linked keys as a JSON array on the source response, found by the
        // trace id with its K stripped.
        assertEquals("[\"K9003\"]", TestServer.get().state().find("sp_forms", "instances", "formTraceId", key.substring(1)).get("links").toString());
    }

    /** Signs in and starts a new "Opening Checklist" from the form menu (StartFormActivity); returns its responder. */
    static ResponderActivity startNewResponse() throws Exception {
        return openForm("Opening Checklist", "Who opened the store?");
    }

    /** Signs in, taps Store Operations and then the form by finger, and waits for the form's question. */
    static ResponderActivity openForm(String form, String question) throws Exception {
        PulseTestSession.signIn();
        StartFormActivity start = Robolectric.buildActivity(StartFormActivity.class).setup().get();
        assertTrue(PulseTestSession.waitFor(() -> shows(start, "Store Operations"), 20000));
        // clickable climbs from each label to the view holding its click listener. The category
        // row is tapped first, then the form's row.
        Finger.tap(clickable(find(start.getWindow().getDecorView(), "Store Operations")));
        Finger.reachAndTap(clickable(find(start.getWindow().getDecorView(), form)));
        // The responder is built from the intent that StartFormActivity's shadow recorded.
        ResponderActivity responder = Robolectric.buildActivity(ResponderActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
        // The failure message lists every visible text of the responder, to show what loaded
        // instead of the question.
        assertTrue(texts(responder.getWindow().getDecorView()).toString(),
                PulseTestSession.waitFor(() -> shows(responder, question), 20000));
        return responder;
    }

    @Test
    public void newResponseIsAnsweredGroupByGroupAndSubmitted() throws Exception {
        JsonObject saved = answerAndSubmit(startNewResponse());
        // S is the status the server keeps for a submitted response, and answer 11 carries the
        // typed name.
        assertEquals("S", saved.get("status").getAsString());
        assertTrue(saved.get("answers").toString(), saved.getAsJsonObject("answers").get("11").getAsString().contains("Jane"));
    }

    /** A response submitted elsewhere meanwhile: submit shows the server's message, and its OK closes the form. */
    @Test
    public void submitOfAResponseSubmittedElsewhereShowsWhyAndCloses() throws Exception {
        ResponderActivity responder = startNewResponse();
        answer(responder, 11, "Who opened the store?", "Jane");
        responder.findViewById(R.id.btnNext).performClick();
        assertTrue(PulseTestSession.waitFor(() -> shows(responder, "Are the fire exits clear?"), 20000));
        answer(responder, 21, "Are the fire exits clear?", "Yes");
        responder.findViewById(R.id.btnReview).performClick();
        assertTrue(PulseTestSession.waitFor(() -> responder.findViewById(R.id.btnSubmit).isShown(), 20000));
        responseOf("101", PulseTestSession.USER).addProperty("status", "S"); // submitted on another device meanwhile
        // The server already holds this response as S, so submit answers with the server's message
        // in a dialog rather than finishing straight away.
        responder.findViewById(R.id.btnSubmit).performClick();
        assertTrue(PulseTestSession.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 20000));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("This response can no longer be submitted."));
        // The dialog's positive button closes the responder once the looper has run.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(responder.isFinishing());
    }

    /** Answers the new "Opening Checklist" group by group, reviews and submits it; returns the response the stand-in stored. */
    static JsonObject answerAndSubmit(ResponderActivity responder) throws Exception {
        answer(responder, 11, "Who opened the store?", "Jane");
        // Next moves to the second group, whose question 21 is answered before review.
        responder.findViewById(R.id.btnNext).performClick();
        assertTrue(PulseTestSession.waitFor(() -> shows(responder, "Are the fire exits clear?"), 20000));
        answer(responder, 21, "Are the fire exits clear?", "Yes");
        responder.findViewById(R.id.btnReview).performClick();
        // Submit is shown only once review has finished, so the wait guards against clicking a
        // hidden button.
        assertTrue(PulseTestSession.waitFor(() -> responder.findViewById(R.id.btnSubmit).isShown(), 20000));
        responder.findViewById(R.id.btnSubmit).performClick();
        assertTrue(PulseTestSession.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 20000));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work queued by the confirm click, so the responder has finished before
        // isFinishing is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(responder.isFinishing());
        // Reads the last stored response of model 101 for the signed-in user, as responseOf picks
        // it.
        return responseOf("101", PulseTestSession.USER);
    }

    @Test
    public void draftIsSavedWithItsAnswersAndTheScreenCloses() throws Exception {
        ResponderActivity responder = startNewResponse();
        answer(responder, 11, "Who opened the store?", "Jane");
        // Save asks for confirmation first. Its positive button stores the response with status D
        // and closes the screen.
        responder.findViewById(R.id.btnSave).performClick();
        assertTrue(PulseTestSession.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 20000));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(responder.isFinishing());
        JsonObject draft = responseOf("101", PulseTestSession.USER);
        assertEquals("D", draft.get("status").getAsString());
        assertTrue(draft.getAsJsonObject("answers").get("11").getAsString().contains("Jane"));
    }

    /**
     * The 320 by 640 dp screen makes the form longer than the screen, so options below it have to
     * be dragged into view before they are tapped.
     */
    @Test
    @Config(qualifiers = "w320dp-h640dp")
    public void everyTickedOptionReachesTheServerAndARequiredPickPassesReview() throws Exception {
        ResponderActivity responder = openForm("Department Check", "Who checked the departments?");
        EditText name = responder.findViewById(R.id.etAnswer);
        Finger.tap(name);
        name.setText("Jane");
        // A drag leaves the field: the form must not take it back and scroll to it.
        Finger.drag(responder.findViewById(R.id.questionList), 100);
        assertTrue(!name.hasFocus());
        // Three options of question 61 and one of question 62 are ticked, each brought on screen
        // by tick.
        tick(responder, "Dairy");
        tick(responder, "Bakery");
        tick(responder, "Deli");
        tick(responder, "Clean");
        Finger.tap(responder.findViewById(R.id.btnReview));
        assertTrue(PulseTestSession.waitFor(() -> responder.findViewById(R.id.btnSubmit).isShown(), 20000));
        // Right after review, and before submit, the server already holds the ticked values DAIRY,
        // BAKERY and DELI under answer 61 and CLEAN under 62.
        String picks = responseOf("104", PulseTestSession.USER).getAsJsonObject("answers").get("61").getAsString();
        assertTrue(picks, picks.contains("DAIRY") && picks.contains("BAKERY") && picks.contains("DELI"));
        assertTrue(responseOf("104", PulseTestSession.USER).getAsJsonObject("answers").get("62").getAsString().contains("CLEAN"));
        submit(responder);
        JsonObject sent = responseOf("104", PulseTestSession.USER);
        assertEquals("S", sent.get("status").getAsString());
        // The name typed before the drag reached the server as answer 60, so leaving the field by
        // dragging kept what was typed.
        assertTrue(sent.getAsJsonObject("answers").get("60").getAsString().contains("Jane"));
    }

    /** A lone minus sign typed into a temperature field, then its up stepper tapped: the field takes the question's minimum. */
    @Test
    @Config(qualifiers = "w320dp-h640dp")
    public void aStepperTappedAfterALoneMinusSignSetsTheMinimum() throws Exception {
        ResponderActivity responder = openForm("Department Check", "Who checked the departments?");
        RecyclerView questions = responder.findViewById(R.id.questionList);
        // Drags by a third of the list's height, at most ten times, until the temperature
        // question's label is bound.
        for (int drags = 0; find(questions, "Frozen food case temperature") == null && drags < 10; drags++) {
            Finger.drag(questions, questions.getHeight() / 3f);
        }
        View row = find(questions, "Frozen food case temperature");
        // Climbs to the list's direct child, the question's row, so the field and stepper found
        // next belong to this question.
        while (row.getParent() != questions) {
            row = (View) row.getParent();
        }
        EditText field = row.findViewById(R.id.etAnswer);
        Finger.reachAndTap(field);
        field.setText("-");
        Finger.reachAndTap(row.findViewById(R.id.numericStepperUp));
        // With only a minus sign in the field, the up step starts from the question's minimum,
        // -10.0.
        assertEquals("-10.0", field.getText().toString());
    }

    /** A matrix question's rows (Top shelf Low, Bottom shelf Full) picked by finger, reviewed and submitted: the stand-in keeps each row's pick. */
    @Test
    @Config(qualifiers = "w320dp-h640dp")
    public void aFormWithAMatrixQuestionIsReviewedAndSubmitted() throws Exception {
        ResponderActivity responder = openForm("Shelf Stock Check", "Checked by");
        // the matrix question dragged whole onto the screen, then a pick in each of its rows
        View matrix = find(responder.findViewById(R.id.questionList), "Shelf stock");
        // Climbs until the parent's id is questionList, giving the whole matrix question row.
        while (((View) matrix.getParent()).getId() != R.id.questionList) {
            matrix = (View) matrix.getParent();
        }
        Finger.reach(matrix);
        // Each option is looked up inside its own row's parent, so Low and Full resolve to the
        // intended row even though every row shows the same labels.
        Finger.tap(clickable(find((View) find(matrix, "2.1 Top shelf").getParent(), "Low")));
        Finger.tap(clickable(find((View) find(matrix, "2.2 Bottom shelf").getParent(), "Full")));
        Finger.tap(responder.findViewById(R.id.btnReview));
        assertTrue(PulseTestSession.waitFor(() -> responder.findViewById(R.id.btnSubmit).isShown(), 20000));
        submit(responder);
        JsonObject sent = responseOf("200", PulseTestSession.USER);
        assertEquals("S", sent.get("status").getAsString());
        // Answer 82 is stored as JSON text. Its response array has one item per matrix row, in row
        // order, each with the picked value.
        com.google.gson.JsonArray rows = new com.google.gson.JsonParser().parse(sent.getAsJsonObject("answers").get("82").getAsString()).getAsJsonObject().getAsJsonArray("response");
        assertTrue(rows.toString(), rows.get(0).toString().contains("\"value\":\"LOW\"") && rows.get(1).toString().contains("\"value\":\"FULL\""));
    }

    /** A matrix of numbers with no bounds set (Shelf stock made one): a number typed into a row is kept, and a step from a lone dot does not fail. */
    @Test
    @Config(qualifiers = "w320dp-h640dp")
    public void aNumberInAMatrixWithoutBoundsIsKept() throws Exception {
        // Question 82 is found in the server's form models and set to subtype N for this test. The
        // finally block sets O again, so later tests find it as before.
        JsonObject question = null;
        for (JsonElement m : TestServer.get().state().list("sp_forms", "models")) {
            for (JsonElement q : m.getAsJsonObject().getAsJsonArray("questions")) {
                if ("82".equals(q.getAsJsonObject().get("questionId").getAsString())) {
                    question = q.getAsJsonObject();
                }
            }
        }
        question.addProperty("questionSubType", "N");
        try {
            ResponderActivity responder = openForm("Shelf Stock Check", "Checked by");
            View matrix = find(responder.findViewById(R.id.questionList), "Shelf stock");
            while (((View) matrix.getParent()).getId() != R.id.questionList) {
                matrix = (View) matrix.getParent();
            }
            // The number field sits in the parent of the Low label in the top shelf row.
            View low = (View) find((View) find(matrix, "2.1 Top shelf").getParent(), "Low").getParent();
            EditText value = low.findViewById(R.id.etValue);
            Finger.reachAndTap(value);
            value.setText("5");
            // Focus loss is triggered by calling the listener directly; it is the point where the
            // app checks and stores the value.
            value.getOnFocusChangeListener().onFocusChange(value, false);
            // tvError stays GONE because a matrix with no bounds accepts 5.
            assertEquals(View.GONE, low.findViewById(R.id.tvError).getVisibility());
            assertTrue(PulseTestSession.waitFor(() -> {
                QuestionResponse stored = DataFactory.getInstance().getQuestionResponseDao().getResponse(82);
                return stored != null && stored.getAnswer().contains("\"5\"");
            }, 10000));
            // a lone dot, then the step up button: the field starts again from the lowest value
            value.setText(".");
            Finger.tap(low.findViewById(R.id.numericStepperUp));
            // Starting from a lone dot, the up step lands on 0 instead of failing to parse the
            // dot.
            assertEquals("0", value.getText().toString());
        } finally {
            question.addProperty("questionSubType", "O");
        }
    }

    /** A multi-line name field of 5 columns (Who checked the departments? made one): a sixth letter on a full line is refused, the newline after it starts the next line. */
    @Test
    @Config(qualifiers = "w320dp-h640dp")
    public void aFullLineOfAMultiLineFieldTakesANewlineAndNoMoreLetters() throws Exception {
        // Question 60 becomes a multi-line field of 5 columns for this test; the finally block
        // restores subtype S and removes columns.
        JsonObject question = question("60");
        question.addProperty("questionSubType", "M");
        question.addProperty("columns", "5");
        try {
            ResponderActivity responder = openForm("Department Check", "Who checked the departments?");
            EditText name = responder.findViewById(R.id.etAnswer);
            Finger.tap(name);
            // Characters go in one at a time through the Editable, so the field's input filters
            // see each one as typing would.
            for (char c : "abcdef\ng".toCharArray()) {
                name.getText().append(String.valueOf(c));
            }
            // f would be the sixth letter on the first line, so it is dropped. The newline and the
            // g that follows are kept.
            assertEquals("abcde\ng", name.getText().toString());
        } finally {
            question.addProperty("questionSubType", "S");
            question.remove("columns");
        }
    }

    /** A name field of size 5 (Who checked the departments? given one) holding "Jan": a pasted "e Doe" would pass the size, so it is refused. */
    @Test
    @Config(qualifiers = "w320dp-h640dp")
    public void aPasteThatWouldPassTheSizeOfATextFieldIsRefused() throws Exception {
        JsonObject question = question("60");
        question.addProperty("size", "5");
        try {
            ResponderActivity responder = openForm("Department Check", "Who checked the departments?");
            EditText name = responder.findViewById(R.id.etAnswer);
            Finger.tap(name);
            // Jan fits within size 5. Appending "e Doe" in one step would make 8 characters, so
            // the whole append is refused rather than cut to fit.
            name.getText().append("Jan");
            name.getText().append("e Doe");
            assertEquals("Jan", name.getText().toString());
        } finally {
            question.remove("size");
        }
    }

    /** The question of this id in the stand-in's form models. */
    static JsonObject question(String id) throws Exception {
        // Returns the first match across every model's questions, or null. The object returned
        // belongs to the server's state, so the tests' edits show in what the app loads next.
        for (JsonElement m : TestServer.get().state().list("sp_forms", "models")) {
            for (JsonElement q : m.getAsJsonObject().getAsJsonArray("questions")) {
                if (id.equals(q.getAsJsonObject().get("questionId").getAsString())) {
                    return q.getAsJsonObject();
                }
            }
        }
        return null;
    }

    @Test
    @Config(qualifiers = "w320dp-h640dp")
    public void aFormWithAPickedPhotoIsSavedWithTheAnswerAndTheFile() throws Exception {
        ResponderActivity responder = openForm("Shelf Audit", "Photo of the shelf");
        // Mark 1 gives this file bytes of its own, so its content can be told apart from other
        // picks.
        java.io.File photo = pickPhotoAndRate(responder, "shelf.jpg", (byte) 1);
        // the photo's row shows a file-type icon: jpg has none of its own, so the html one
        android.graphics.drawable.Drawable icon = ((android.widget.ImageView) ((View) find(responder.getWindow().getDecorView(), "shelf.jpg").getParent()).findViewById(R.id.ivIcon)).getDrawable();
        // A non-null drawable with positive width shows that an icon was loaded into the row.
        assertTrue(icon != null && icon.getIntrinsicWidth() > 0);
        Finger.tap(responder.findViewById(R.id.btnSave));
        assertTrue(PulseTestSession.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 20000));
        Finger.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(PulseTestSession.waitFor(responder::isFinishing, 20000));
        JsonObject saved = responseOf("105", PulseTestSession.USER);
        // the stand-in keeps the file under a key of the response's own, which the stored answer names
        String key = "F" + saved.get("formTraceId").getAsString() + "_1";
        // Answer 71 names the key F<traceId>_1, files maps that key to the photo's name, and
        // answer 72 holds Front's rating, Fair, as value 2.
        assertTrue(saved.toString(), saved.getAsJsonObject("answers").get("71").getAsString().contains("\"" + key + "\""));
        assertEquals(saved.toString(), photo.getName(), saved.getAsJsonObject("files").get(key).getAsString());
        assertTrue(saved.toString(), saved.getAsJsonObject("answers").get("72").getAsString().contains("\"key\":\"Front\",\"value\":\"2\""));
    }

    /** The picker is recreated while the camera app is open: the photo taken is still attached to the Shelf Audit. */
    @Test
    @Config(qualifiers = "w320dp-h640dp")
    public void aPhotoTakenWhileThePickerWasRecreatedIsAttached() throws Exception {
        // a device with a camera and a camera app
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, new android.hardware.Camera.CameraInfo());
        // A camera feature, together with an activity registered for ACTION_IMAGE_CAPTURE, lets
        // the picker find something to start.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA, true);
        ResponderActivity responder = openForm("Shelf Audit", "Photo of the shelf");
        android.content.ComponentName camera = new android.content.ComponentName("org.example.camera", "org.example.camera.Shoot");
        shadowOf(responder.getPackageManager()).addActivityIfNotPresent(camera);
        android.content.IntentFilter shoots = new android.content.IntentFilter(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        shoots.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(responder.getPackageManager()).addIntentFilterForActivity(camera, shoots);
        View row = questionRow(responder, "Photo of the shelf");
        Finger.reachAndTap(row.findViewById(R.id.cameraView));
        Intent pick = PulseTestSession.nextStarted(responder, ImageSelectorActivity.class, 20000);
        ActivityController<ImageSelectorActivity> picker = Robolectric.buildActivity(ImageSelectorActivity.class, pick).setup();
        // On setup, the picker starts the camera intent, whose EXTRA_OUTPUT Uri names the file the
        // photo must be written to.
        Intent shoot = shadowOf(picker.get()).getNextStartedActivity();
        android.net.Uri photo = shoot.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        // the camera app writes the photo where the app's file provider names it
        Files.write(new java.io.File(com.valmeza.android.storepulse.util.StorePulseUtils.getCameraDirectory(responder), photo.getLastPathSegment()).toPath(),
                new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});
        // The picker is recreated before the camera's result arrives, so the new instance has to
        // find the photo's location by itself.
        ImageSelectorActivity back = picker.recreate().get();
        shadowOf(back).receiveResult(shoot, Activity.RESULT_OK, null);
        assertTrue(back.isFinishing());
        // The picker's result goes on to the responder, whose row then shows the photo by its file
        // name.
        shadowOf(responder).receiveResult(pick, shadowOf(back).getResultCode(), shadowOf(back).getResultIntent());
        assertTrue(PulseTestSession.waitFor(() -> shows(responder, photo.getLastPathSegment()), 20000));
    }

    /** A Shelf Audit photo question that takes pdf and docx files: a picked .doc file is refused, a .docx one taken. */
    @Test
    @Config(qualifiers = "w320dp-h640dp")
    public void aPickedFileIsTakenOnlyWhenItsWholeExtensionIsAllowed() throws Exception {
        JsonObject question = question("71");
        // Allowed types are pdf and docx. doc is a prefix of docx, so the check has to compare
        // whole extensions for notes.doc to be refused.
        question.addProperty("allowedFileTypes", "pdf,docx");
        try {
            ResponderActivity responder = openForm("Shelf Audit", "Photo of the shelf");
            // A file app answering ACTION_GET_CONTENT for any data type lets the picker's
            // btnPickFile start an activity.
            android.content.ComponentName files = new android.content.ComponentName("org.example.files", "org.example.files.Pick");
            shadowOf(responder.getPackageManager()).addActivityIfNotPresent(files);
            android.content.IntentFilter any = new android.content.IntentFilter(Intent.ACTION_GET_CONTENT);
            any.addCategory(Intent.CATEGORY_OPENABLE);
            any.addCategory(Intent.CATEGORY_DEFAULT);
            any.addDataType("*/*");
            shadowOf(responder.getPackageManager()).addIntentFilterForActivity(files, any);
            View row = questionRow(responder, "Photo of the shelf");
            Finger.reachAndTap(row.findViewById(R.id.galleryView));
            ImageSelectorActivity picker = Robolectric.buildActivity(ImageSelectorActivity.class,
                    PulseTestSession.nextStarted(responder, ImageSelectorActivity.class, 20000)).setup().get();
            for (String name : Arrays.asList("notes.doc", "notes.docx")) {
                Finger.tap(picker.findViewById(R.id.btnPickFile));
                Intent get = shadowOf(picker).getNextStartedActivity();
                java.io.File file = new java.io.File(responder.getCacheDir(), name);
                Files.write(file.toPath(), new byte[] {'P', 'K', 3, 4});
                shadowOf(picker).receiveResult(get, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(file)));
                // The picker finishes only for notes.docx. The file name serves as the assertion
                // message when this fails.
                assertEquals(name, name.endsWith("docx"), picker.isFinishing());
            }
            // The latest toast is the access-denied text shown for notes.doc.
            assertEquals(picker.getString(R.string.ATTACH_ACCES_DENIED), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        } finally {
            question.remove("allowedFileTypes");
        }
    }

    /** Both shelves of a new Shelf Audit rated Good (2 points), then reviewed: the rating sends 4 points, 2 for each shelf. */
    @Test
    @Config(qualifiers = "w320dp-h640dp")
    public void aRatingScoresEveryRowThatTakesTheSameStep() throws Exception {
        ResponderActivity responder = openForm("Shelf Audit", "Photo of the shelf");
        for (String shelf : Arrays.asList("Front", "Back")) {
            View row = (View) find(responder.getWindow().getDecorView(), shelf).getParent();
            // Good is tapped on its radio button, found through the label's parent, in both the
            // Front and Back rows.
            Finger.reachAndTap(((View) find(row, "Good").getParent()).findViewById(R.id.radioButton));
        }
        Finger.tap(responder.findViewById(R.id.btnReview));
        assertTrue(PulseTestSession.waitFor(() -> responder.findViewById(R.id.btnSubmit).isShown(), 20000));
        // Points for question 72 are the sum of the rows' scores: Good counts 2, so two rows give
        // 2 + 2 = 4.
        assertEquals(4f, responseOf("105", PulseTestSession.USER).getAsJsonObject("points").get("72").getAsFloat(), 0f);
    }

    /** Picks a JPEG (name, one byte of its own) for the new Shelf Audit's photo question and rates the front Fair, the back Good; returns the file. */
    static java.io.File pickPhotoAndRate(ResponderActivity responder, String name, byte mark) throws Exception {
        View row = questionRow(responder, "Photo of the shelf");
        View gallery = row.findViewById(R.id.galleryView);
        Finger.reachAndTap(gallery);
        // The gallery button starts the picker, which is not run. Its result is handed back
        // directly, with outputList holding the file's path.
        Intent pick = shadowOf(responder).getNextStartedActivity();
        java.io.File photo = new java.io.File(responder.getCacheDir(), name);
        // mark is the one byte that differs between calls, so two files with the same name have
        // different content.
        Files.write(photo.toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 1, 2, mark, (byte) 0xFF, (byte) 0xD9});
        shadowOf(responder).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("outputList", new ArrayList<>(java.util.Arrays.asList(photo.getAbsolutePath()))));
        // Front's "Fair" tapped on its radio circle, not its label.
        View front = (View) find(responder.getWindow().getDecorView(), "Front").getParent();
        Finger.tap(((View) find(front, "Fair").getParent()).findViewById(R.id.radioButton));
        View back = (View) find(responder.getWindow().getDecorView(), "Back").getParent();
        Finger.reachAndTap(((View) find(back, "Good").getParent()).findViewById(R.id.radioButton));
        return photo;
    }

    @Test
    @Config(qualifiers = "w320dp-h640dp")
    public void aSentPhotoOpensFromTheSummaryOfEachOfTwoResponsesAndLaterFromTheFirstsView() throws Exception {
        List<byte[]> photos = new ArrayList<>();
        String first = null;
        // Two responses are sent, each with a photo named pallet_monday.jpg and a different mark
        // byte.
        for (byte mark = 1; mark <= 2; mark++) {
            ResponderActivity responder = openForm("Shelf Audit", "Photo of the shelf");
            photos.add(Files.readAllBytes(pickPhotoAndRate(responder, "pallet_monday.jpg", mark).toPath()));
            Finger.tap(responder.findViewById(R.id.btnReview));
            assertTrue(PulseTestSession.waitFor(() -> responder.findViewById(R.id.btnSubmit).isShown(), 20000));
            // Before submit, the photo opened from the review summary must have this response's
            // bytes.
            assertTrue(Arrays.equals(photos.get(mark - 1), openByFinger(responder, clickable(find(responder.getWindow().getDecorView(), "pallet_monday.jpg")))));
            submit(responder);
            assertEquals("S", responseOf("105", PulseTestSession.USER).get("status").getAsString());
            // Keeps the trace id of the first response only, so its row can be found later.
            first = first == null ? responseOf("105", PulseTestSession.USER).get("formTraceId").getAsString() : first;
        }
        // both responses named their file ATTACH_71_1: the first one's view, at the list's end, still opens its own photo
        SurveyHolderActivity holder = openForms();
        View formsTab = holder.getSupportFragmentManager().getFragments().get(0).getView();
        RecyclerView rows = formsTab.findViewById(R.id.formList);
        assertTrue(PulseTestSession.waitFor(() -> rows.getChildCount() > 0, 20000));
        // Five drags, each a third of the list's height, move the list toward its end.
        for (int drags = 0; drags < 5; drags++) {
            Finger.drag(rows, rows.getHeight() / 3f);
        }
        FormDetailsActivity details = openRow(holder, formsTab, first);
        confirm(details, "View the submitted response.");
        ResponderActivity view = Robolectric.buildActivity(ResponderActivity.class, shadowOf(details).getNextStartedActivity()).setup().get();
        assertTrue(PulseTestSession.waitFor(() -> find(view.getWindow().getDecorView(), "pallet_monday.jpg") != null, 20000));
        // The first response's bytes must come back, not those of the second response's file with
        // the same name.
        assertTrue(Arrays.equals(photos.get(0), openByFinger(view, clickable(find(view.getWindow().getDecorView(), "pallet_monday.jpg")))));
    }

    @Test
    @Config(qualifiers = "w320dp-h640dp")
    public void aMessageWithAPictureOnAResponsesMessagingTabIsListedAndOpened() throws Exception {
        PulseTestSession.signIn();
        SurveyHolderActivity holder = openForms();
        // the incident report 9004 (its form takes messages), by its creation time
        tapRow(holder.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.formList), shownTime(1765820000000L));
        // The controller is kept so the details can be paused and resumed around the message
        // screens, as the activity behind them would be.
        ActivityController<FormDetailsActivity> screen =
                Robolectric.buildActivity(FormDetailsActivity.class, shadowOf(holder).getNextStartedActivity()).setup();
        FormDetailsActivity details = screen.get();
        TabLayout tabs = details.findViewById(R.id.tabs);
        assertTrue(PulseTestSession.waitFor(() -> tabs.getTabCount() > 0, 20000));
        View messaging = find(tabs, details.getString(R.string.MESSAGING));
        // Climbs from the Messaging title to the tab view whose grandparent is the TabLayout.
        while (messaging.getParent().getParent() != tabs) {
            messaging = (View) messaging.getParent();
        }
        // Swipes the tab strip, at most five times, while the Messaging tab's right edge lies
        // beyond the strip's visible width after scrolling.
        for (int swipes = 0; swipes < 5 && messaging.getRight() - tabs.getScrollX() > tabs.getWidth(); swipes++) {
            Finger.swipe(tabs, tabs.getWidth() / 2f);
            Finger.frames(tabs);
        }
        Finger.tap(messaging);
        Finger.frames(tabs);
        RecyclerView thread = details.findViewById(R.id.messagingRecyclerView);
        // The manager's earlier message must be in the thread before anything is added.
        assertTrue(PulseTestSession.waitFor(() -> find(thread, "Please add a photo of the floor.") != null, 20000));

        Finger.tap(details.findViewById(R.id.toolbar).findViewById(R.id.ibUtilityBtn2));
        AddMessageActivity add = Robolectric.buildActivity(
                AddMessageActivity.class,
                PulseTestSession.nextStarted(details, AddMessageActivity.class, 20000)).setup().get();
        // The details are paused while AddMessageActivity is in front. Resuming them later makes
        // them show the new message.
        screen.pause();
        Finger.tap(add.findViewById(R.id.sendTo_ll));
        Intent sendTo = PulseTestSession.nextStarted(add, CommentDataSelectionActivity.class, 20000);
        CommentDataSelectionActivity to = Robolectric.buildActivity(
                CommentDataSelectionActivity.class, sendTo).setup().get();
        RecyclerView entries = to.findViewById(R.id.entityList);
        assertTrue(PulseTestSession.waitFor(() -> entries.getChildCount() > 0, 20000));
        // The first entity's label is tapped as the recipient, and the selection is handed back to
        // the message screen.
        Finger.tap(entries.getChildAt(0).findViewById(R.id.tvLabel));
        shadowOf(add).receiveResult(sendTo, shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
        // an empty message is the app's to refuse: nothing is sent
        Finger.tap(add.findViewById(R.id.ibUtilityBtn3));
        EditText text = add.findViewById(R.id.edt_comment);
        // The empty message is refused with the field's FIELD_MANDATORY error, and the server
        // still holds just one comment.
        assertEquals(add.getString(R.string.FIELD_MANDATORY), String.valueOf(text.getError()));
        JsonObject response = TestServer.get().state().find("sp_forms", "instances", "formTraceId", "9004");
        assertEquals(1, response.getAsJsonArray("comments").size());
        text.setText("Photo of the floor attached");
        Finger.tap(add.findViewById(R.id.galleryView));
        Intent picker = PulseTestSession.nextStarted(add, ImageSelectorActivity.class, 20000);
        java.io.File picture = new java.io.File(add.getCacheDir(), "floor.jpg");
        Files.write(picture.toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xFE, 0, 5, '%', '&', '=', (byte) 0xFF, (byte) 0xD9});
        // The picture comes back under outputList, the same way as the gallery picker's result in
        // pickPhotoAndRate.
        shadowOf(add).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("outputList", new ArrayList<>(Arrays.asList(picture.getPath()))));
        Finger.tap(add.findViewById(R.id.ibUtilityBtn3));
        assertTrue(PulseTestSession.waitFor(add::isFinishing, 20000));
        screen.resume();
        assertTrue(PulseTestSession.waitFor(() -> find(thread, "Photo of the floor attached") != null, 20000));
        // The sent message's attachment icon must have a drawable, be shown and have a non-zero
        // size.
        View sent = row(thread, "Photo of the floor attached");
        android.widget.ImageView icon = sent.findViewById(R.id.msg_attach_iv);
        assertTrue("blank icon", icon.getDrawable() != null && icon.isShown() && icon.getWidth() > 0 && icon.getHeight() > 0);
        // Opening the icon hands the viewer the same bytes that were attached.
        assertTrue(Arrays.equals(Files.readAllBytes(picture.toPath()), openByFinger(details, sent.findViewById(R.id.msg_attach_iv))));

        // a reply to the manager's message, then the conversation closed
        Finger.tap(shownRow(thread, R.id.rmsgText, "Please add a photo of the floor.").findViewById(R.id.msg_reply_btn));
        AddMessageActivity reply = Robolectric.buildActivity(
                AddMessageActivity.class,
                PulseTestSession.nextStarted(details, AddMessageActivity.class, 20000)).setup().get();
        // Paused again while the reply screen is in front.
        screen.pause();
        ((EditText) reply.findViewById(R.id.edt_comment)).setText("Done");
        Finger.tap(reply.findViewById(R.id.ibUtilityBtn3));
        assertTrue(PulseTestSession.waitFor(reply::isFinishing, 20000));
        screen.resume();
        // comments now holds the manager's message, the picture message at 1 and the reply at 2.
        // The reply's parent id is the manager's message, 900401.
        JsonObject answer = response.getAsJsonArray("comments").get(2).getAsJsonObject();
        assertEquals("Done", answer.get("plainComment").getAsString());
        assertEquals("900401", answer.get("msgParentId").getAsString());
        // refreshed: the dot and Reply only on the manager's message (its dot gone once read), close only on your message
        assertTrue(PulseTestSession.waitFor(() -> shownRow(thread, R.id.msgText, "Done") != null, 20000));
        View theirs = shownRow(thread, R.id.rmsgText, "Please add a photo of the floor.");
        View done = shownRow(thread, R.id.msgText, "Done");
        sent = shownRow(thread, R.id.msgText, "Photo of the floor attached");
        assertTrue(theirs.findViewById(R.id.msg_reply_btn).isShown() && !theirs.findViewById(R.id.unreadView).isShown());
        for (View own : Arrays.asList(done, sent)) {
            assertTrue(!own.findViewById(R.id.msg_reply_btn).isShown() && !own.findViewById(R.id.unreadView).isShown());
        }
        assertTrue(!done.findViewById(R.id.closeMessage).isShown());
        // Closing the picture message, confirmed in the dialog, sets its messageStatus on the
        // server to C.
        Finger.tap(sent.findViewById(R.id.closeMessage));
        Finger.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        JsonObject mine = response.getAsJsonArray("comments").get(1).getAsJsonObject();
        assertTrue(PulseTestSession.waitFor(() -> "C".equals(mine.get("messageStatus").getAsString()), 20000));
    }

    /** The row of a list that shows this text. */
    static View row(RecyclerView list, String text) {
        View row = find(list, text);
        // Climbs from the text's view to the list's direct child, the row.
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** The row of a list whose shown text view of this id shows this text, or null. */
    static View shownRow(RecyclerView list, int id, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(id);
            // contentEquals compares characters, so text held as a spanned or styled sequence
            // still matches. A hidden view with that id is passed over.
            if (t.isShown() && text.contentEquals(t.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Drags a list until a row showing this text is bound, then taps that row by finger. */
    static void tapRow(RecyclerView rows, String text) throws Exception {
        assertTrue(PulseTestSession.waitFor(() -> rows.getChildCount() > 0, 20000));
        // At most ten drags, each a third of the list's height, before the tap.
        for (int drags = 0; find(rows, text) == null && drags < 10; drags++) {
            Finger.drag(rows, rows.getHeight() / 3f);
        }
        Finger.reachAndTap(clickable(find(rows, text)));
    }

    /**
     * Taps a sent file by finger, with an image viewer on the device; returns the bytes of the download that the app
     * hands the viewer.
     */
    static byte[] openByFinger(Activity a, View file) throws Exception {
        // An activity registered for ACTION_VIEW on image types gives the app's view intent
        // something to resolve to.
        android.content.ComponentName viewer = new android.content.ComponentName("org.example.viewer", "org.example.viewer.View");
        shadowOf(a.getPackageManager()).addActivityIfNotPresent(viewer);
        android.content.IntentFilter images = new android.content.IntentFilter(Intent.ACTION_VIEW);
        images.addCategory(Intent.CATEGORY_DEFAULT);
        images.addDataType("image/*");
        shadowOf(a.getPackageManager()).addIntentFilterForActivity(viewer, images);
        Finger.reachAndTap(file);
        assertTrue(PulseTestSession.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null, 20000));
        // The started intent carries the actual ACTION_VIEW intent in EXTRA_INTENT, as a chooser
        // does.
        Intent view = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(view.toString(), Intent.ACTION_VIEW.equals(view.getAction()) && view.getType().startsWith("image/"));
        // the app's file provider hands out the downloaded file by its name in the attachments folder
        return Files.readAllBytes(new java.io.File(com.valmeza.android.storepulse.util.StorePulseUtils.getAttachmentsDirectory(a),
                view.getData().getLastPathSegment()).toPath());
    }

    /** The view a tap on this one reaches: itself or the nearest parent with a click listener. */
    static View clickable(View v) {
        // Returns the view itself when it already has a click listener.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Taps an option row of a choice question, as a user does, dragging the form up until it shows. */
    static void tick(Activity a, String label) {
        RecyclerView questions = a.findViewById(R.id.questionList);
        // At most ten drags, each a third of the list's height, until the label is bound.
        for (int drags = 0; find(questions, label) == null && drags < 10; drags++) {
            Finger.drag(questions, questions.getHeight() / 3f);
        }
        View row = find(questions, label);
        assertNotNull(label + " can't be reached by a drag", row);
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        View question = row;
        // The whole question row is brought into reach before the tap, so the option lies on
        // screen.
        while (((View) question.getParent()).getId() != R.id.questionList) {
            question = (View) question.getParent();
        }
        Finger.reach(question);
        Finger.tap(row);
    }

    @Test
    @Config(qualifiers = "+h1600dp")
    public void draftSavedWithoutTheRequiredNameIsContinuedAndSubmitted() throws Exception {
        ResponderActivity responder = startNewResponse();
        // Save is pressed with nothing answered: a draft is stored even though the name is
        // required.
        responder.findViewById(R.id.btnSave).performClick();
        assertTrue(PulseTestSession.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 20000));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String traceId = responseOf("101", PulseTestSession.USER).get("formTraceId").getAsString();
        SurveyHolderActivity holder = openForms();
        ResponderActivity again = continueDraft(holder, holder.getSupportFragmentManager().getFragments().get(0).getView(), traceId);
        // Typed into the focused field, then Next straight away, as on a device.
        View row = questionRow(again, "Who opened the store?");
        EditText name = row.findViewById(R.id.etAnswer);
        // requestFocus must succeed, as a tap on the field would give it focus.
        assertTrue(name.isShown() && name.isEnabled() && name.requestFocus());
        name.setText("Jane");
        again.findViewById(R.id.btnNext).performClick();
        assertTrue(PulseTestSession.waitFor(() -> shows(again, "Are the fire exits clear?"), 20000));
        answer(again, 21, "Are the fire exits clear?", "Yes");
        again.findViewById(R.id.btnReview).performClick();
        assertTrue(PulseTestSession.waitFor(() -> again.findViewById(R.id.btnSubmit).isShown(), 20000));
        again.findViewById(R.id.btnSubmit).performClick();
        // Waits until the dialog is showing, not only created, before pressing its button.
        assertTrue(PulseTestSession.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing(), 20000));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The continued draft keeps its trace id, and that same record is now S with the name.
        JsonObject sent = TestServer.get().state().find("sp_forms", "instances", "formTraceId", traceId);
        assertEquals("S", sent.get("status").getAsString());
        assertTrue(sent.getAsJsonObject("answers").get("11").getAsString().contains("Jane"));
    }

    @Test
    public void groupPickerSkipsAGroupAndSubmitListsItsUnansweredQuestion() throws Exception {
        ResponderActivity responder = startNewResponse();
        responder.findViewById(R.id.ivGroupList).performClick();
        Intent pick = shadowOf(responder).getNextStartedActivity();
        ActionWindowActivity groups = Robolectric.buildActivity(ActionWindowActivity.class, pick).setup().get();
        // One second of main-looper time lets the group list load before Safety is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        click(groups, "Safety");
        shadowOf(responder).receiveResult(pick, shadowOf(groups).getResultCode(), shadowOf(groups).getResultIntent());
        assertTrue(PulseTestSession.waitFor(() -> shows(responder, "Are the fire exits clear?"), 20000));
        // Only the Safety group is shown, so the Front End question is not.
        assertTrue(!shows(responder, "Who opened the store?"));

        answer(responder, 21, "Are the fire exits clear?", "Yes");
        responder.findViewById(R.id.btnReview).performClick();
        assertTrue(PulseTestSession.waitFor(() -> responder.findViewById(R.id.btnSubmit).isShown(), 20000));
        responder.findViewById(R.id.btnSubmit).performClick();
        // With a required question unanswered, submit starts SubmitErrorActivity instead of
        // showing a dialog.
        assertTrue(PulseTestSession.waitFor(() -> shadowOf(responder).peekNextStartedActivity() != null, 20000));
        SubmitErrorActivity errors = Robolectric.buildActivity(SubmitErrorActivity.class,
                shadowOf(responder).getNextStartedActivity()).setup().get();
        // Lists the skipped group, Front End, with its unanswered question, and leaves out the
        // question that was answered.
        assertTrue(texts(errors.getWindow().getDecorView()).toString(), shows(errors, "Front End")
                && shows(errors, "Who opened the store?") && !shows(errors, "Are the fire exits clear?"));
        // After the errors, Submit becomes disabled, and the response stays a draft with status D.
        assertTrue(PulseTestSession.waitFor(() -> !responder.findViewById(R.id.btnSubmit).isEnabled(), 30000));
        assertEquals("D", responseOf("101", PulseTestSession.USER).get("status").getAsString());
    }

    /** Opens the list row of a response (by its trace id) in a tab of the form lists; returns its details. */
    static FormDetailsActivity openRow(SurveyHolderActivity holder, View tab, String traceId) throws Exception {
        RecyclerView rows = tab.findViewById(R.id.formList);
        assertTrue(PulseTestSession.waitFor(() -> rows.getChildCount() > 0, 20000));
        Intent open = null;
        // Taps each bound row in order and keeps the first whose started intent carries the trace
        // id. The intents of other rows are read and dropped, so they do not stay queued.
        for (int i = 0; open == null && i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            assertTrue(row.isShown() && row.isEnabled());
            row.performClick();
            Intent next = shadowOf(holder).getNextStartedActivity();
            if (next != null && traceId.equals(((Walk) next.getSerializableExtra("FORM_MODEL")).getFormTraceId())) {
                open = next;
            }
        }
        assertNotNull("no row of " + traceId, open);
        return Robolectric.buildActivity(FormDetailsActivity.class, open).setup().get();
    }

    /** The action page of the details that shows this text. */
    static View page(FormDetailsActivity details, String pageText) throws Exception {
        assertTrue(PulseTestSession.waitFor(() -> find(details.getWindow().getDecorView(), pageText) != null, 20000));
        View page = find(details.getWindow().getDecorView(), pageText);
        // Climbs from the page text until an ancestor contains confirm_ok.
        while (page.findViewById(R.id.confirm_ok) == null) {
            page = (View) page.getParent();
        }
        return page;
    }

    /** Confirms the action page of the details that shows this text. */
    public static void confirm(FormDetailsActivity details, String pageText) throws Exception {
        View ok = page(details, pageText).findViewById(R.id.confirm_ok);
        // OK must become enabled within the wait and be shown before it is clicked.
        assertTrue(PulseTestSession.waitFor(ok::isEnabled, 20000) && ok.isShown());
        ok.performClick();
    }

    /** Opens a draft from the forms list and continues it; returns the responder. */
    static ResponderActivity continueDraft(SurveyHolderActivity holder, View tab, String traceId) throws Exception {
        FormDetailsActivity details = openRow(holder, tab, traceId);
        confirm(details, "Continue the response.");
        ResponderActivity responder = Robolectric.buildActivity(ResponderActivity.class,
                shadowOf(details).getNextStartedActivity()).setup().get();
        // The first question shows once the continued response has loaded.
        assertTrue(PulseTestSession.waitFor(() -> shows(responder, "Who opened the store?"), 20000));
        return responder;
    }

    @Test
    @Config(qualifiers = "+h1600dp")
    public void ownerWithdrawsASubmittedResponseAndAManagerApprovesAnother() throws Exception {
        PulseTestSession.signIn();
        SurveyHolderActivity mine = openForms();
        // 9007 is the signed-in user's own submitted response.
        FormDetailsActivity own = openRow(mine, mine.getSupportFragmentManager().getFragments().get(0).getView(), "9007");
        confirm(own, "Withdraw the submitted response.");
        // The owner's details offer no approve page.
        assertNull(find(own.getWindow().getDecorView(), "Approve the response."));
        assertTrue(PulseTestSession.waitFor(own::isFinishing, 20000));
        // Withdrawing sets the response's status to W on the server.
        assertEquals("W", TestServer.get().state().find("sp_forms", "instances", "formTraceId", "9007").get("status").getAsString());
        FormDetailsActivity after = openRow(mine, mine.getSupportFragmentManager().getFragments().get(0).getView(), "9007");
        assertTrue(PulseTestSession.waitFor(() -> shows(after, "Withdrawn"), 20000));
        assertNull(find(after.getWindow().getDecorView(), "Withdraw the submitted response."));

        // The owner's forms screen refreshes its tabs 500 ms after it opened: that runs, with the owner's permissions, and ends before the manager signs in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        TestServer.settle();
        // The store manager's Approve tab lists the associate's submitted incident report.
        SurveyHolderActivity manager = openApproveTab();
        // Fragment 2 is the Approve tab.
        View approve = manager.getSupportFragmentManager().getFragments().get(2).getView();
        FormDetailsActivity theirs = openRow(manager, approve, "9008");
        confirm(theirs, "Approve the response.");
        assertNull(find(theirs.getWindow().getDecorView(), "Withdraw the submitted response."));
        assertTrue(PulseTestSession.waitFor(theirs::isFinishing, 20000));
        // Approving sets the response's status to A on the server.
        assertEquals("A", TestServer.get().state().find("sp_forms", "instances", "formTraceId", "9008").get("status").getAsString());
        FormDetailsActivity approved = openRow(manager, approve, "9008");
        assertTrue(PulseTestSession.waitFor(() -> shows(approved, "Approved"), 20000));
    }

    /** Submit on the review page, tapped and confirmed by finger; the responder closes. */
    static void submit(ResponderActivity responder) throws Exception {
        // Taps Submit, confirms the dialog with its positive button, then waits for the responder
        // to finish.
        Finger.tap(responder.findViewById(R.id.btnSubmit));
        assertTrue(PulseTestSession.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 20000));
        Finger.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(PulseTestSession.waitFor(responder::isFinishing, 20000));
    }

    /** The forms screen, opened as More's Forms row opens it. */
    static SurveyHolderActivity openForms() {
        // The FORMS extra, given an empty value, is what opens the forms screen this way.
        Intent forms = new Intent(RuntimeEnvironment.getApplication(), SurveyHolderActivity.class).putExtra("FORMS", "");
        return Robolectric.buildActivity(SurveyHolderActivity.class, forms).setup().get();
    }

    /** Signs the store manager in and opens the forms; returns them once the Approve tab (the third) lists the associate's incident reports. */
    static SurveyHolderActivity openApproveTab() throws Exception {
        // Signs in with the manager's credentials instead of the default user's.
        PulseTestSession.signIn(PulseTestSession.MANAGER, PulseTestSession.MANAGER_PASSWORD);
        SurveyHolderActivity manager = openForms();
        assertTrue(PulseTestSession.waitFor(() -> texts(manager.getSupportFragmentManager().getFragments().get(2).getView()).contains("Incident Report"), 20000));
        return manager;
    }

    @Test
    @Config(qualifiers = "+h1600dp")
    public void aCommentTypedOnRejectShowsInTheOwnersHistory() throws Exception {
        SurveyHolderActivity manager = openApproveTab();
        FormDetailsActivity theirs = openRow(manager, manager.getSupportFragmentManager().getFragments().get(2).getView(), "9004");
        // The reject page's comment field is filled before that page's OK is confirmed.
        EditText comment = page(theirs, "Reject the response.").findViewById(R.id.reject_edit_text);
        assertTrue(comment.isShown() && comment.isEnabled());
        comment.setText("Add a photo of the wet floor");
        confirm(theirs, "Reject the response.");
        assertTrue(PulseTestSession.waitFor(theirs::isFinishing, 20000));

        // The owner signs back in and opens the same response, 9004, from the forms tab.
        PulseTestSession.signIn();
        SurveyHolderActivity mine = openForms();
        FormDetailsActivity own = openRow(mine, mine.getSupportFragmentManager().getFragments().get(0).getView(), "9004");
        assertTrue(PulseTestSession.waitFor(() -> own.findViewById(R.id.showComment) != null && own.findViewById(R.id.showComment).isShown(), 20000));
        own.findViewById(R.id.showComment).performClick();
        // showComment reveals the comment; the wait is 30 seconds to allow for the reload.
        assertTrue(PulseTestSession.waitFor(() -> shows(own, "Add a photo of the wet floor"), 30000));
    }

    @Test
    @Config(qualifiers = "+h1600dp")
    public void anEscalatedResponseLeavesTheApproveListLeftOpen() throws Exception {
        SurveyHolderActivity manager = openApproveTab();
        View approve = manager.getSupportFragmentManager().getFragments().get(2).getView();
        // The row is identified by its shown creation time.
        String row = shownTime(1765827000000L);
        assertTrue(texts(approve).contains(row));
        FormDetailsActivity theirs = openRow(manager, approve, "9010");
        confirm(theirs, "Escalate the response to the district.");
        assertTrue(PulseTestSession.waitFor(theirs::isFinishing, 20000));
        // The Approve list, left open, drops the row without being reopened.
        assertTrue(PulseTestSession.waitFor(() -> !texts(approve).contains(row), 30000));
    }

    /** The newest stored response of a model by a user on the server stand-in. */
    static JsonObject responseOf(String modelId, String userId) throws Exception {
        JsonObject found = null;
        // A later match overwrites an earlier one, so the last match in the server's list is
        // returned. Returns null when the user has no response for that model.
        for (JsonElement e : TestServer.get().state().list("sp_forms", "instances")) {
            JsonObject o = e.getAsJsonObject();
            if (modelId.equals(o.get("modelId").getAsString()) && userId.equals(o.get("userId").getAsString())) {
                found = o;
            }
        }
        return found;
    }

    /** Types an answer into the question's field and leaves it, as a user does. */
    static void answer(Activity a, int questionId, String question, String text) throws Exception {
        View row = questionRow(a, question);
        EditText input = row.findViewById(R.id.etAnswer);
        input.setText(text);
        // Focus loss is fired directly on the listener so the app stores the answer. The wait then
        // checks the local QuestionResponse store for the text.
        input.getOnFocusChangeListener().onFocusChange(input, false);
        assertTrue(PulseTestSession.waitFor(() -> {
            QuestionResponse stored = DataFactory.getInstance().getQuestionResponseDao().getResponse(questionId);
            return stored != null && stored.getAnswer().contains(text);
        }, 10000));
    }

    public static void click(Activity a, String text) {
        View v = find(a.getWindow().getDecorView(), text);
        assertNotNull("no view " + text, v);
        clickable(v).performClick();
        // Idling runs the click's posted work before the caller reads started activities.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The form row (the recycler's child) that shows this question's text. */
    static View questionRow(Activity a, String question) {
        View row = find(a.getWindow().getDecorView(), question);
        // Climbs to the first ancestor whose parent is a RecyclerView, the question's row.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    public static View find(View view, String text) {
        // Searches depth-first and returns the first match in child order. Unlike texts, it also
        // searches views that are not visible.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View v = find(((ViewGroup) view).getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }
}
