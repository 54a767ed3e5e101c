/*
 * Robolectric tests that drive the landing screen's Search tab against a test server and check the
 * results, the saved filters and the toasts it shows. openSearchTab must run first in each test:
 * it signs in, opens the landing screen on that tab, waits for the application row, empties the
 * queue of started screens and clears the criteria. Each test then fills rows of the criteria
 * list, taps search and follows the started intent with next into SmartSearchActivity, where
 * resultCount reads the number of results. Saved-filter tests go through the save dialog and the
 * FilterEntityFragment list, and check the server's list through filtersOnServer; the static field
 * opened keeps the landing controller so tests can pause, stop or destroy it.
 */
package com.valmeza.android.storepulse.project.search;

import static com.valmeza.android.storepulse.PulseTestSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import com.google.gson.JsonElement;
import com.valmeza.android.Finger;
import com.valmeza.android.TestServer;
import com.valmeza.android.components.activities.FeedDetailsActivity;
import com.valmeza.android.components.activities.LandingActivity;
import com.valmeza.android.components.activities.PulseClusterActivity;
import com.valmeza.android.components.activities.SmartSearchActivity;
import com.valmeza.android.components.activities.SmartSearchTagSelectionActivity;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.PulseTestSession;
import com.valmeza.android.storepulse.project.filter.FilterEntityFragment;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Robolectric runs each test in a simulated Android runtime, so main-looper work queued by clicks
 * only runs when a test idles the looper or waits.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartSearchJobsTest {

    /** The landing screen that openSearchTab opened. */
    static org.robolectric.android.controller.ActivityController<LandingActivity> opened;

    /** Signs in and opens the landing screen on its Search tab (the permKey extra the app's shortcuts use). */
    static SmartSearchFragment openSearchTab() throws Exception {
        // signIn gives the intent that opens the landing screen for a signed-in session.
        Intent landing = PulseTestSession.signIn();
        // The Smart Search permission key is what makes the landing screen open on the Search tab
        // rather than its default one.
        landing.putExtra("permKey", RuntimeEnvironment.getApplication().getString(R.string.mwconfig_PERM_SMART_SEARCH));
        // setup() takes the activity through create, start and resume, so its fragments exist when
        // the loop below looks for them.
        opened = Robolectric.buildActivity(LandingActivity.class, landing).setup();
        LandingActivity activity = opened.get();
        SmartSearchFragment search = null;
        // The loop keeps the last SmartSearchFragment it meets; if there is none, search stays
        // null and the next assert fails with "no Search tab".
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof SmartSearchFragment) {
                search = (SmartSearchFragment) f;
            }
        }
        assertNotNull("no Search tab", search);
        // The application row loads the applications from the server and selects the first one.
        assertTrue(waitFor(() -> rows(activity).getChildCount() > 0
                && "Pulse feeds".equals(((TextView) rows(activity).getChildAt(0).findViewById(R.id.mSelection)).getText().toString()), 10000));
        // getNextStartedActivity removes one queued intent per call, so this drains every start-up
        // intent; afterwards next() only sees screens started by the test's own taps.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // the landing screen's own start-up requests (permissions)
        }
        // Clear: the default criteria (the last 7 days); the date range outlives the screen in the app's process.
        search.getView().findViewById(R.id.clear_button).performClick();
        // Runs the work the clear click queued on the main looper, so the criteria are reset
        // before the caller reads any row.
        shadowOf(Looper.getMainLooper()).idle();
        return search;
    }

    /**
     * The criteria list: row 0 picks the application, row 1 holds the search text, row 2 opens the
     * tag picker and row 5 the date range, going by how the tests use them.
     */
    static RecyclerView rows(Activity landing) {
        return landing.findViewById(R.id.smartSearchRv);
    }

    /** Waits for the next screen the landing screen starts and opens it. */
    static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        // peekNextStartedActivity leaves the intent in the queue, so the line below can take it;
        // the wait fails the test if no screen is started in time.
        assertTrue(waitFor(() -> shadowOf(from).peekNextStartedActivity() != null, 30000));
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails when the tap started a different screen than the caller expects.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The new activity is built from the intent itself, so it gets the extras the landing
        // screen put on it.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Waits for the adapter to hold exactly expected items but ignores whether the wait succeeded,
     * then returns the real count, so the caller's assertEquals shows the actual number on a
     * timeout; 0 when the list or its adapter does not exist yet.
     */
    static int resultCount(SmartSearchActivity results, int expected) throws Exception {
        waitFor(() -> results.findViewById(R.id.resultList) != null && ((RecyclerView) results.findViewById(R.id.resultList)).getAdapter() != null
                && ((RecyclerView) results.findViewById(R.id.resultList)).getAdapter().getItemCount() == expected, 10000);
        RecyclerView list = results.findViewById(R.id.resultList);
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /**
     * Reads the test server's stored saved filters under "sp_search"/"filters"; checked exceptions
     * are wrapped so the call can sit inside waitFor lambdas.
     */
    static JsonElement filtersOnServer() {
        try {
            // savedFiltersMadeWhileAwayAreListedOnReturn changes the returned array and expects
            // what the server serves to change with it.
            return TestServer.get().state().list("sp_search", "filters");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Three feeds match "spill" in the last 7 days and the server sends 2 per page, so the first
     * page shows 2 and one loadMore brings the total to 3.
     */
    @Test
    public void searchOpensResultsAndLoadsMore() throws Exception {
        SmartSearchFragment search = openSearchTab();
        ((EditText) rows(search.getActivity()).getChildAt(1).findViewById(R.id.mEtTitle)).setText("spill");
        search.getView().findViewById(R.id.search_button).performClick();
        SmartSearchActivity results = next(search.getActivity(), SmartSearchActivity.class);
        // Pulse feeds of the last 7 days whose title or description holds "spill": 3, served 2 a page.
        assertEquals(2, resultCount(results, 2));
        // Fetches the next page and appends it to the same adapter, which is why the count grows
        // from 2 to 3 rather than resetting.
        results.loadMore();
        assertEquals(3, resultCount(results, 3));
    }

    /** The row at a position of the criteria list, scrolled into view. */
    static View row(Activity landing, int position) {
        // findViewHolderForAdapterPosition only returns holders that are laid out, so the row is
        // scrolled into view and the looper idled to run that layout first; otherwise a far row
        // such as position 5 would give null.
        rows(landing).scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return rows(landing).findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void theChosenApplicationDecidesWhatIsSearched() throws Exception {
        SmartSearchFragment search = openSearchTab();
        // Tapping the application row starts the picker with the list of applications as
        // SEARCH_PARAMS.
        row(search.getActivity(), 0).findViewById(R.id.itemLayout).performClick();
        // The picker screen itself is never built; its intent is only read to learn the choices
        // and to send a result back.
        Intent pick = shadowOf(search.getActivity()).getNextStartedActivity();
        java.util.ArrayList<com.valmeza.android.storepulse.project.model.Category> applications =
                (java.util.ArrayList<com.valmeza.android.storepulse.project.model.Category>) pick.getSerializableExtra("SEARCH_PARAMS");
        assertEquals(2, applications.size());
        // Answers as the picker would, with RESULT_OK and the second application as SEARCH_PARAM,
        // so the search that follows runs over that application's items.
        shadowOf(search.getActivity()).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("SEARCH_PARAM", applications.get(1)));
        ((EditText) row(search.getActivity(), 1).findViewById(R.id.mEtTitle)).setText("spill");
        search.getView().findViewById(R.id.search_button).performClick();
        // Forms: the spill incident form only.
        assertEquals(1, resultCount(next(search.getActivity(), SmartSearchActivity.class), 1));
    }

    @Test
    public void aWiderDateRangeFindsOlderFeeds() throws Exception {
        SmartSearchFragment search = openSearchTab();
        // Row 5 opens the date-range picker; like the application picker it is answered directly
        // with receiveResult.
        row(search.getActivity(), 5).findViewById(R.id.itemLayout).performClick();
        Intent pick = shadowOf(search.getActivity()).getNextStartedActivity();
        java.util.Calendar from = java.util.Calendar.getInstance();
        // The range starts 60 days before now and ends now, wide enough to include a report made
        // 40 days ago.
        from.add(java.util.Calendar.DATE, -60);
        // FROM_DATE and TO_DATE are the extras the landing screen reads from the picker's result.
        shadowOf(search.getActivity()).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("FROM_DATE", from.getTime()).putExtra("TO_DATE", new java.util.Date()));
        ((EditText) row(search.getActivity(), 1).findViewById(R.id.mEtTitle)).setText("spill");
        search.getView().findViewById(R.id.search_button).performClick();
        SmartSearchActivity results = next(search.getActivity(), SmartSearchActivity.class);
        // With the wider range 4 feeds match "spill": 3 from the last 7 days and the one from 40
        // days ago; at 2 per page the first page shows 2 and loadMore brings 4.
        assertEquals(2, resultCount(results, 2));
        results.loadMore();
        // The report of 40 days ago comes with the others.
        assertEquals(4, resultCount(results, 4));
    }

    /** A feed found by search opens by finger, and a finger on it there opens its details with its own text and its update time. */
    @Test
    @Config(qualifiers = "w320dp-h640dp")
    public void aFeedResultOpensTheFeed() throws Exception {
        SmartSearchFragment search = openSearchTab();
        ((EditText) rows(search.getActivity()).getChildAt(1).findViewById(R.id.mEtTitle)).setText("kit restock");
        Finger.tap(search.getView().findViewById(R.id.search_button));
        SmartSearchActivity results = next(search.getActivity(), SmartSearchActivity.class);
        assertEquals(1, resultCount(results, 1));
        // Taps the first result row, which starts the cluster screen for that feed.
        Finger.tap(((RecyclerView) results.findViewById(R.id.resultList)).getChildAt(0));
        PulseClusterActivity cluster = next(results, PulseClusterActivity.class);
        // The cluster screen's title changes to the feed's title once its data arrives, so the
        // test waits for it rather than reading it at once.
        assertTrue(waitFor(() -> "Spill kit restock".contentEquals(cluster.getTitle()), 30000));
        RecyclerView feeds = cluster.findViewById(R.id.clusterList);
        assertTrue(waitFor(() -> feeds.getChildCount() == 1, 10000));
        Finger.tap(feeds.getChildAt(0));
        FeedDetailsActivity details = next(cluster, FeedDetailsActivity.class);
        WebView notes = details.findViewById(R.id.pulse_message_wv);
        assertTrue(waitFor(() -> PulseTestSession.shows(notes, "Order two spill kits for the back room"), 10000));
        // Its header tells when it was last updated: the feed's day, 3 days ago.
        String day = java.time.LocalDate.now().minusDays(3).format(java.time.format.DateTimeFormatter.ofPattern("MM/dd/yyyy"));
        // startsWith lets any text after the date, such as a time, pass; the assert message is the
        // whole header so a mismatch shows what was there.
        String updated = ((TextView) details.findViewById(R.id.splitSubTitle)).getText().toString();
        assertTrue(updated, updated.startsWith("Last updated on " + day));
    }

    @Test
    public void tagPickerSuggestsServerTagsAndSearchUsesThem() throws Exception {
        SmartSearchFragment search = openSearchTab();
        // Row 2 opens the tag picker, which the test builds and drives, unlike the application and
        // date pickers.
        rows(search.getActivity()).getChildAt(2).performClick();
        SmartSearchTagSelectionActivity picker = next(search.getActivity(), SmartSearchTagSelectionActivity.class);
        ((EditText) picker.findViewById(R.id.etTextSearch)).setText("sa");
        RecyclerView suggestions = picker.findViewById(R.id.suggestionList);
        // Typing "sa" makes the picker ask the server for matching tags; exactly one, "Safety",
        // comes back.
        assertTrue(waitFor(() -> suggestions.getAdapter() != null && suggestions.getAdapter().getItemCount() == 1, 30000));
        suggestions.getChildAt(0).performClick();
        // The picker's utility button 3 finishes it and sets the chosen tags as its result, read
        // below as the TAGS extra.
        picker.findViewById(R.id.ibUtilityBtn3).performClick();
        Intent picked = shadowOf(picker).getResultIntent();
        assertEquals("Safety", picked.getStringExtra("TAGS"));

        // Robolectric finds the request code of the picker's start by an intent that filter-equals
        // the one that started it, so a new intent naming the picker class is enough here.
        shadowOf(search.getActivity()).receiveResult(
                new Intent(search.getActivity(), SmartSearchTagSelectionActivity.class), Activity.RESULT_OK, picked);
        search.getView().findViewById(R.id.search_button).performClick();
        // Tags alone make a search: the feeds tagged Safety in the last 7 days.
        SmartSearchActivity results = next(search.getActivity(), SmartSearchActivity.class);
        assertEquals(2, resultCount(results, 2));
        // The result's chips show their labels, not the markup they are built from: the first is as wide as a chip reading "Title".
        TextView chips = ((RecyclerView) results.findViewById(R.id.resultList)).getChildAt(0).findViewById(R.id.tvCategory);
        android.text.Spanned text = (android.text.Spanned) chips.getText();
        // A chip view inflated from the same layout as the real chips and set to "Title" gives the
        // width a correctly rendered first chip must have.
        TextView title = (TextView) android.view.LayoutInflater.from(results).inflate(R.layout.smart_search_chips_edittext, null);
        title.setText("Title");
        // measure(0, 0) passes UNSPECIFIED for both sides, so the view takes its natural size for
        // the text.
        title.measure(0, 0);
        // The first ImageSpan's drawable is the first chip; if the chips were drawn from their
        // markup, the width would differ from the "Title" chip's.
        assertEquals(title.getMeasuredWidth(), text.getSpans(0, text.length(), android.text.style.ImageSpan.class)[0].getDrawable().getBounds().width());
    }

    /** Taps the save-filter button and saves the search's filter under this name. */
    private static void saveFilterAs(SmartSearchFragment search, String name) {
        // The button opens a dialog asking for the filter's name; getLatestDialog is that dialog
        // because nothing else opens one in between.
        search.getView().findViewById(R.id.savedFilterBtn).performClick();
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The name field is found by searching the dialog's view tree, since the test has no id
        // for it.
        findEditText(dialog.getWindow().getDecorView()).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void saveFilterThenDeleteIt() throws Exception {
        SmartSearchFragment search = openSearchTab();
        ((EditText) rows(search.getActivity()).getChildAt(1).findViewById(R.id.mEtTitle)).setText("promo");
        saveFilterAs(search, "My promos");
        // The success toast is read as a string resource, so the test holds for any locale the app
        // is run in.
        String saved = search.getString(R.string.FILTER_SAVED_SUCCESS_MSG);
        assertTrue(waitFor(() -> saved.equals(ShadowToast.getTextOfLatestToast()), 30000));
        assertTrue(filtersOnServer().toString().contains("My promos"));
        // The server stores the search text inside the saved criteria string, so the "promo" text
        // must appear in it as shown.
        assertTrue(filtersOnServer().toString().contains("FT:promo;"));

        // After saving, the screen switches to the saved-filter list: the user's filter and the system one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The list is a child fragment of the search fragment, looked up by the tag
        // "FilterEntityFragment".
        FilterEntityFragment list = (FilterEntityFragment) search.getChildFragmentManager().findFragmentByTag("FilterEntityFragment");
        assertNotNull(list);
        RecyclerView entities = list.getView().findViewById(R.id.entityList);
        // Both the new filter and the system filter "Safety spills" must be listed before the test
        // goes on.
        assertTrue(waitFor(() -> filterRow(entities, "My promos") != null && filterRow(entities, "Safety spills") != null, 30000));
        // The tick icon on a saved-filter row deletes that filter.
        filterRow(entities, "My promos").findViewById(R.id.iv_tick).performClick();
        String deleted = RuntimeEnvironment.getApplication().getString(R.string.FILTER_DEL_MSG);
        assertTrue(waitFor(() -> deleted.equals(ShadowToast.getTextOfLatestToast()), 30000));
        // The filter is gone from the server, not just from the screen.
        assertFalse(filtersOnServer().toString().contains("My promos"));
    }

    /** The user deletes a saved filter and leaves before the server answers: the filter goes and the app carries on. */
    @Test
    public void leavingWhileASavedFilterIsDeletedDoesNotCrash() throws Exception {
        SmartSearchFragment search = openSearchTab();
        ((EditText) rows(search.getActivity()).getChildAt(1).findViewById(R.id.mEtTitle)).setText("promo");
        saveFilterAs(search, "Old promos");
        assertTrue(waitFor(() -> search.getChildFragmentManager().findFragmentByTag("FilterEntityFragment") != null, 30000));
        FilterEntityFragment list = (FilterEntityFragment) search.getChildFragmentManager().findFragmentByTag("FilterEntityFragment");
        RecyclerView entities = list.getView().findViewById(R.id.entityList);
        assertTrue(waitFor(() -> filterRow(entities, "Old promos") != null, 30000));
        View delete = filterRow(entities, "Old promos").findViewById(R.id.iv_tick);
        assertTrue(delete.isShown() && delete.isEnabled());
        // The delete request is sent, and the landing screen is destroyed before its answer can be
        // handled.
        delete.performClick();
        // opened is the landing controller from openSearchTab; this tears down the activity that
        // owns the list fragment.
        opened.pause().stop().destroy();
        // The server still removes the filter even though no screen is left to show the result.
        assertTrue(waitFor(() -> !filtersOnServer().toString().contains("Old promos"), 30000));
        // Runs any callbacks queued for the destroyed screen, so a crash in them would fail this
        // test instead of going unseen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void pickingSavedFilterRunsItsSearch() throws Exception {
        SmartSearchFragment search = openSearchTab();
        // The saved-filter tab shows the FilterEntityFragment; idling lets the fragment
        // transaction finish before it is looked up.
        search.getActivity().findViewById(R.id.savedFilterTab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        FilterEntityFragment list = (FilterEntityFragment) search.getChildFragmentManager().findFragmentByTag("FilterEntityFragment");
        RecyclerView entities = list.getView().findViewById(R.id.entityList);
        assertTrue(waitFor(() -> filterRow(entities, "Safety spills") != null, 30000));
        // Tapping a saved filter's row, not its tick, runs that filter's search and starts the
        // results screen.
        filterRow(entities, "Safety spills").performClick();
        // "Safety spills": text spill and tag Safety.
        assertEquals(2, resultCount(next(search.getActivity(), SmartSearchActivity.class), 2));
    }

    /** A saved filter made elsewhere while the list showed none is listed when the user comes back. */
    @Test
    public void savedFiltersMadeWhileAwayAreListedOnReturn() throws Exception {
        // The live server array is emptied so the list first shows its empty state; kept is a deep
        // copy used to refill and restore it.
        com.google.gson.JsonArray filters = (com.google.gson.JsonArray) filtersOnServer();
        com.google.gson.JsonArray kept = filters.deepCopy();
        // Every change to the array here holds its lock, so a request from the app can't see it
        // half emptied.
        synchronized (filters) {
            while (filters.size() > 0) {
                filters.remove(0);
            }
        }
        try {
            SmartSearchFragment search = openSearchTab();
            search.getActivity().findViewById(R.id.savedFilterTab).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            FilterEntityFragment list = (FilterEntityFragment) search.getChildFragmentManager().findFragmentByTag("FilterEntityFragment");
            View empty = list.getView().findViewById(R.id.empty_tv);
            // The empty message must be showing before the filters come back on the server.
            assertTrue(waitFor(empty::isShown, 30000));
            synchronized (filters) {
                // The filters reappear on the server while the list still shows none.
                filters.addAll(kept);
            }
            // the user leaves the app and comes back to the list
            opened.pause().stop().start().resume();
            // The entity list is looked up again after the screen returns to the foreground.
            RecyclerView entities = list.getView().findViewById(R.id.entityList);
            assertTrue(waitFor(() -> entities.isShown() && filterRow(entities, "Safety spills") != null, 30000));
            assertFalse(empty.isShown());
        } finally {
            // Whatever happens above, the array ends holding exactly the kept filters, so later
            // tests see the server's usual saved filters.
            synchronized (filters) {
                while (filters.size() > 0) {
                    filters.remove(0);
                }
                filters.addAll(kept);
            }
        }
    }

    @Test
    public void searchNeedsTextOrTagsWithoutPatternCharacters() throws Exception {
        SmartSearchFragment search = openSearchTab();
        // With no text and no tags the search is refused with the VALID_SEARCH_TXT toast.
        search.getView().findViewById(R.id.search_button).performClick();
        assertTrue(waitFor(() -> search.getString(R.string.VALID_SEARCH_TXT).equals(ShadowToast.getTextOfLatestToast()), 30000));
        ((EditText) rows(search.getActivity()).getChildAt(1).findViewById(R.id.mEtTitle)).setText("sp*ll");
        search.getView().findViewById(R.id.search_button).performClick();
        // "sp*ll" holds '*', one of the pattern characters ^$?* the message lists, so the search
        // is refused again.
        assertTrue(waitFor(() -> search.getString(R.string.FILTER_STRING_VALIDATE_ERROR, "^$?*").equals(ShadowToast.getTextOfLatestToast()), 30000));
        // Neither refused search started the results screen.
        assertEquals(null, shadowOf(search.getActivity()).getNextStartedActivity());
    }

    @Test
    public void aDuplicateFilterNameShowsTheServerMessage() throws Exception {
        SmartSearchFragment search = openSearchTab();
        ((EditText) rows(search.getActivity()).getChildAt(1).findViewById(R.id.mEtTitle)).setText("kit");
        String[] expected = {search.getString(R.string.FILTER_SAVED_SUCCESS_MSG), "A filter named Kits already exists"};
        // The same name is saved twice: the first save succeeds, the second gets the server's
        // duplicate-name reply as its toast.
        for (String toast : expected) {
            saveFilterAs(search, "Kits");
            // The text after the last "|" of the server's reply is shown.
            assertTrue(waitFor(() -> ShadowToast.getTextOfLatestToast() != null && toast.equals(ShadowToast.getTextOfLatestToast().trim()), 30000));
        }
    }

    /** A search while the server can't be reached ends with the no-data message, and its loading dialog goes. */
    @Test
    @Config(qualifiers = "w320dp-h640dp")
    public void aSearchThatFailsClosesItsLoadingDialog() throws Exception {
        SmartSearchFragment search = openSearchTab();
        ((EditText) rows(search.getActivity()).getChildAt(1).findViewById(R.id.mEtTitle)).setText("spill");
        // The device goes offline: nothing answers at the server's address any more.
        android.preference.PreferenceManager.getDefaultSharedPreferences(search.getActivity()).edit()
                .putString(search.getString(R.string.mwconfig_pref_server_url_key), PulseTestSession.unreachableUrl()).commit();
        Finger.tap(search.getView().findViewById(R.id.search_button));
        String noData = search.getString(R.string.NO_DATA_MSG);
        assertTrue(waitFor(() -> noData.equals(ShadowToast.getTextOfLatestToast()), 30000));
        // The loading dialog opened for the search must be closed after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The saved-filter row with this name, or null. */
    static View filterRow(RecyclerView entities, String name) {
        // Only the rows laid out in the list are checked, so a row scrolled out of view is not
        // found; the first row with a matching name is returned.
        for (int i = 0; i < entities.getChildCount(); i++) {
            View row = entities.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.tv_entity_group_type)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    static EditText findEditText(View view) {
        // Depth-first search in child order; returns the first EditText found, or null when the
        // tree has none.
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
