/*
 * Drives the store feed screens end to end under Robolectric against a test server that runs in
 * the same process, whose JSON state (reached through TestServer.get().state()) the tests read and
 * sometimes edit, then restore in finally blocks. Each test signs in through PulseTestSession,
 * opens a screen, acts through tap or Finger, and polls with PulseTestSession.waitFor until the
 * views or the server state show the expected result. Several tests hold the monitor of the
 * server's feed array so that feed list requests stay blocked while the app's filtering,
 * refreshing and paging interleave, and feedFetches counts those blocked requests by scanning
 * thread stacks. Helpers such as rowWithText, tall and titles find bound rows, force a tall layout
 * so rows bind, and read the adapter's items, while the @After method clears sessions and the
 * in-memory incoming filter between tests.
 */
package com.valmeza.android.storepulse.project.pulse.feeddetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import java.util.ArrayList;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import com.valmeza.android.components.activities.BroadcastMessageListActivity;
import com.valmeza.android.components.activities.MessagingActivity;
import com.valmeza.android.components.activities.RSPHowDoWebViewActivity;
import com.valmeza.android.components.activities.TakeActionActivity;
import com.valmeza.android.components.activities.PulseClusterActivity;
import com.valmeza.android.components.activities.FilterActivity;
import com.valmeza.android.storepulse.model.selection.FeedFilter;
import com.valmeza.android.components.activities.TakeActionSurveyActivity;
import android.content.DialogInterface;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import com.valmeza.android.components.activities.AddMessageActivity;
import com.valmeza.android.components.activities.CommentDataSelectionActivity;
import com.valmeza.android.storepulse.data.AppPreferences;
import com.valmeza.android.components.data.DataFactory;
import android.support.v7.widget.RecyclerView;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.TextView;
import com.google.gson.JsonObject;
import com.valmeza.android.Finger;
import com.valmeza.android.TestServer;
import com.valmeza.android.components.activities.FeedDetailsActivity;
import com.valmeza.android.components.activities.FeedsActivity;
import com.valmeza.android.storepulse.project.pulse.adapters.PulseFeedAdapter;
import com.valmeza.android.components.activities.LandingActivity;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.PulseTestSession;
import com.valmeza.android.Finger;
import org.junit.After;
import org.robolectric.annotation.Config;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class SpFeedsJobsTest {

    /**
     * Runs after every test, whether it passed or failed, so sessions opened by PulseTestSession
     * and the filter named "incoming" cannot leak; a title or type filter left set by one test
     * would otherwise narrow the next test's Incoming list.
     */
    @After
    public void close() {
        PulseTestSession.closeAll();
        // the incoming filter is kept in memory, as in the app's process
        FeedFilter.getInstance("incoming").reset();
    }

    /**
     * The seeded feeds number ten: openIncoming waits for the first page of 8, a drag at the end
     * loads the remaining 2, and one more drag at the very end must add nothing further.
     */
    @Test
    @Config(qualifiers = "w320dp-h640dp")
    public void scrollingToTheEndLoadsTheNextRowsUntilTheSeedRunsOut() throws Exception {
        // openIncoming returns only once the adapter holds 8 rows, so the drags below start from a
        // complete first page rather than racing the first load.
        LandingActivity landing = openIncoming();
        RecyclerView list = landing.findViewById(R.id.pulse_feed_list_view);
        // dragged by finger to its end, the first page (longer than the screen) is followed by the second
        for (int drags = 0; drags < 12 && rowWithText(list, "Water the garden centre plants") == null; drags++) {
            // Each drag moves half the list's height; the loop stops as soon as the second page's
            // last title is bound, or after 12 drags, so broken paging fails at the assertion
            // below instead of looping without end.
            Finger.drag(list, list.getHeight() / 2f);
            // Its condition is never true, so waitFor acts as a plain 300 ms pause that leaves
            // time for the page request and the main looper's posted work between drags.
            PulseTestSession.waitFor(() -> false, 300);
        }
        View last = rowWithText(list, "Water the garden centre plants");
        assertTrue("the second page's last row is not reached", last != null);
        // Brings the last row fully into view so the following drag starts from the true end,
        // where another page would be requested if paging wrongly thought more rows remained.
        Finger.reach(last);
        Finger.drag(list, list.getHeight() / 2f);
        // The 2 s pause gives any extra page request time to be answered and shown before the
        // exact comparison.
        PulseTestSession.waitFor(() -> false, 2000);
        // Exact equality of the adapter's titles proves nothing was appended or duplicated: ten
        // titles, newest first, with the two second-page rows last.
        assertEquals(java.util.Arrays.asList("Clean the front entrance", "Price change: dairy aisle", "Check the freezer temperatures",
                "Sign for the bread delivery", "Weekly store walk", "Restock the freezer aisle", "Face the cereal aisle",
                "Check the trolley bay", "Empty the cardboard baler", "Water the garden centre plants"), titles(list));
    }

    /**
     * 19 feeds (pages of 8, 8, 3): the background refresh runs after page 2, bringing a new feed; the
     * next drags to the end still load page 3, and the new feed is on top once.
     */
    @Test
    @Config(qualifiers = "w320dp-h640dp")
    public void aRefreshBetweenPagesLeavesTheNextDragsLoadingTheNextPage() throws Exception {
        // The live array the server answers feed list requests from: adding to it changes what
        // later requests return, and holding its monitor keeps those requests blocked.
        com.google.gson.JsonArray feeds = TestServer.get().state().list("sp_feeds", "feeds");
        // The expected order is newest first: the feed the refresh brings has the largest txnDtm
        // and leads, then the ten seeded feeds, then the nine older copies appended by the loop
        // below.
        java.util.List<String> expected = new ArrayList<>(java.util.Arrays.asList("Back room delivery", "Clean the front entrance",
                "Price change: dairy aisle", "Check the freezer temperatures", "Sign for the bread delivery", "Weekly store walk",
                "Restock the freezer aisle", "Face the cereal aisle", "Check the trolley bay", "Empty the cardboard baler",
                "Water the garden centre plants"));
        try {
            // The array is changed under its own monitor so a request being answered on another
            // thread never reads it half changed.
            synchronized (feeds) {
                // Copies feed 5013 as keys 5201 to 5209 with txnDtm lowered by i, so Older task 1
                // is the newest copy and Older task 9 the oldest; with the ten seeded feeds this
                // makes 19, paged as 8, 8 and 3.
                for (int i = 1; i <= 9; i++) {
                    feeds.add(copy("5013", "520" + i, "Older task " + i, 1797000150000L - i));
                    expected.add("Older task " + i);
                }
            }
            LandingActivity landing = openIncoming();
            RecyclerView list = landing.findViewById(R.id.pulse_feed_list_view);
            // Drags until the adapter holds the first two pages, 8 + 8 = 16 rows, trying at most
            // 12 times.
            for (int drags = 0; drags < 12 && list.getAdapter().getItemCount() < 16; drags++) {
                Finger.drag(list, list.getHeight() / 2f);
                PulseTestSession.waitFor(() -> false, 300);
            }
            // Exactly 16 shows page 3 has not been loaded yet, so the refresh below happens
            // strictly between pages.
            assertEquals(16, list.getAdapter().getItemCount());
            // the stand-in answers the feed list under this lock: the refresh's fetch is seen, then answered
            synchronized (feeds) {
                // One fetch in flight means one thread sits inside the server's rangeFeeds,
                // blocked on this monitor: the background refresh has asked for the list, so the
                // feed added next is in its answer once the monitor is released.
                assertTrue(PulseTestSession.waitFor(() -> feedFetches() == 1, 20000));
                feeds.add(copy("5001", "5300", "Back room delivery", 1797000700000L));
            }
            // 17 is the 16 rows already shown plus the refreshed feed, so the refresh added its
            // new feed without reloading or dropping the pages already loaded.
            assertTrue(PulseTestSession.waitFor(() -> list.getAdapter().getItemCount() == 17, 20000));
            // The drags must still reach page 3 after the refresh; Older task 9 is the last title
            // of the expected order, so finding it bound means the third page arrived.
            for (int drags = 0; drags < 12 && rowWithText(list, "Older task 9") == null; drags++) {
                Finger.drag(list, list.getHeight() / 2f);
                PulseTestSession.waitFor(() -> false, 300);
            }
            assertTrue("page 3's last row is not reached", rowWithText(list, "Older task 9") != null);
            // Exact equality catches a second copy of the refreshed feed as well as any row lost
            // when the refresh landed.
            assertEquals(expected, titles(list));
        } finally {
            // Runs even when an assertion failed, so later tests see only the seeded feeds: i == 0
            // removes the refresh's key 5300, and i from 1 to 9 removes keys 5201 to 5209.
            synchronized (feeds) {
                for (int i = 0; i <= 9; i++) {
                    feeds.remove(TestServer.get().state().find("sp_feeds", "feeds", "feedKey", i == 0 ? "5300" : "520" + i));
                }
            }
        }
    }

    @Test
    @Config(qualifiers = "w320dp-h640dp")
    public void aTitleFilterNarrowsTheIncomingList() throws Exception {
        LandingActivity landing = openIncoming();
        RecyclerView list = landing.findViewById(R.id.pulse_feed_list_view);
        // The button is looked up inside the toolbar, so a view with the same id elsewhere in the
        // landing cannot be picked.
        View filterButton = landing.findViewById(R.id.toolbar).findViewById(R.id.ibfilter);
        android.graphics.Rect onScreen = new android.graphics.Rect();
        // getGlobalVisibleRect returns false when none of the view is visible and a smaller
        // rectangle when part of it is clipped; requiring both sides to equal the view's own size
        // means the whole button fits on the 320dp-wide screen.
        assertTrue("the filter button is not whole on screen", filterButton.getGlobalVisibleRect(onScreen)
                && onScreen.width() == filterButton.getWidth() && onScreen.height() == filterButton.getHeight());
        Finger.tap(filterButton);
        // nextStarted waits up to 30 s for the landing to start FilterActivity and returns that
        // intent; Robolectric does not create the started activity, so open builds it from the
        // same intent.
        Intent intent = PulseTestSession.nextStarted(landing, FilterActivity.class, 30000);
        FilterActivity filter = PulseTestSession.open(FilterActivity.class, intent);
        EditText title = filter.findViewById(R.id.filterSearchEdit);
        // A wildcard character is refused: the error shown is the validation string formatted with
        // the refused characters, and the screen stays open so the entry can be corrected.
        title.setText("fr*");
        Finger.tap(filter.findViewById(R.id.apply_button));
        assertEquals(filter.getString(R.string.FILTER_STRING_VALIDATE_ERROR, "^$?*"), String.valueOf(title.getError()));
        assertFalse(filter.isFinishing());
        title.setText("freezer");
        Finger.tap(filter.findViewById(R.id.apply_button));
        assertTrue(filter.isFinishing());
        // Robolectric does not pass a finished activity's result back by itself; receiveResult
        // hands RESULT_OK to the landing for the same intent, matching the request the landing
        // made.
        shadowOf(landing).receiveResult(intent, Activity.RESULT_OK, null);
        // The title filter keeps only the two titles holding freezer; tall lays the list out first
        // so both rows are bound when rowWithText looks for them.
        assertTrue(PulseTestSession.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2
                && rowWithText(tall(list), "Check the freezer temperatures") != null && rowWithText(list, "Restock the freezer aisle") != null, 10000));

        // the project type Task keeps the freezer task and leaves out the freezer notice
        Finger.tap(filterButton);
        // The filter screen is opened a second time from the same button; the title chosen before
        // is still held by the in-memory filter.
        Intent again = PulseTestSession.nextStarted(landing, FilterActivity.class, 30000);
        FilterActivity types = PulseTestSession.open(FilterActivity.class, again);
        // reachAndTap brings the project types row on screen before tapping it, then the type list
        // opens inside the same screen.
        Finger.reachAndTap(types.findViewById(R.id.viewProjectTypes));
        RecyclerView typeList = types.findViewById(R.id.entityList);
        View[] task = new View[1];
        // The type list holds two entries; the Task row is stored in a one-element array because a
        // lambda may only write through a local that is effectively final.
        assertTrue(PulseTestSession.waitFor(() -> typeList.getAdapter() != null && typeList.getAdapter().getItemCount() == 2
                && (task[0] = rowWithText(typeList, "Task")) != null, 10000));
        // Selecting Task, closing the section with sectionDone and applying finishes the screen
        // with both the type and the earlier title set.
        Finger.tap(task[0]);
        Finger.tap(types.findViewById(R.id.sectionDone));
        Finger.tap(types.findViewById(R.id.apply_button));
        assertTrue(types.isFinishing());
        shadowOf(landing).receiveResult(again, Activity.RESULT_OK, null);
        // A single remaining row shows both criteria apply together: the title alone would still
        // leave two rows.
        assertTrue(PulseTestSession.waitFor(() -> list.getAdapter().getItemCount() == 1
                && rowWithText(tall(list), "Check the freezer temperatures") != null, 10000));
    }

    /**
     * Saves a filter with one project type chosen and checks, on the server, how often the type
     * key appears in the stored criteria text.
     */
    @Test
    @Config(qualifiers = "w320dp-h640dp")
    public void aSavedFilterWithAProjectTypeNamesTheTypeOnce() throws Exception {
        LandingActivity landing = openIncoming();
        Finger.tap(landing.findViewById(R.id.toolbar).findViewById(R.id.ibfilter));
        FilterActivity filter = PulseTestSession.open(FilterActivity.class, PulseTestSession.nextStarted(landing, FilterActivity.class, 30000));
        Finger.reachAndTap(filter.findViewById(R.id.viewProjectTypes));
        RecyclerView typeList = filter.findViewById(R.id.entityList);
        View[] task = new View[1];
        assertTrue(PulseTestSession.waitFor(() -> typeList.getAdapter() != null && (task[0] = rowWithText(typeList, "Task")) != null, 10000));
        Finger.tap(task[0]);
        Finger.tap(filter.findViewById(R.id.sectionDone));
        Finger.reachAndTap(filter.findViewById(R.id.save_filter_btn));
        // The save button opens a naming dialog; ShadowDialog returns the most recently shown
        // dialog, cast to the support AlertDialog type it is.
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The name field is found among the dialog window's touchable views, so no layout id is
        // needed; every EditText found gets the name.
        for (View v : dialog.getWindow().getDecorView().getTouchables()) {
            if (v instanceof EditText) {
                ((EditText) v).setText("Tasks only");
            }
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String saved = filter.getString(R.string.FILTER_SAVED_SUCCESS_MSG);
        // The success toast marks the end of the save round trip; its text is compared with the
        // resource string for up to 30 s.
        assertTrue(PulseTestSession.waitFor(() -> saved.equals(ShadowToast.getTextOfLatestToast()), 30000));
        // The saved filter is read back from the server's sp_search store by its name, and its
        // criteria string is examined.
        String criteria = TestServer.get().state().find("sp_search", "filters", "name", "Tasks only").get("criteria").getAsString();
        // split with limit -1 keeps trailing empty pieces, so the piece count minus one equals the
        // number of ET: occurrences even at the very end: "A;ET:1;" gives 2 pieces, one
        // occurrence. The criteria text is the failure message.
        assertEquals(criteria, 1, criteria.split("ET:", -1).length - 1);
    }

    @Test
    @Config(qualifiers = "w320dp-h640dp")
    public void aBackgroundRefreshAddsOnlyFeedsThatMatchTheFilter() throws Exception {
        // Starts unfiltered with the first page of 8 loaded; the background refresh it runs next
        // is caught below.
        LandingActivity landing = openIncoming();
        RecyclerView list = landing.findViewById(R.id.pulse_feed_list_view);
        com.google.gson.JsonArray feeds = TestServer.get().state().list("sp_feeds", "feeds");
        try {
            // the stand-in answers the feed list under this lock: a slow server, still answering the
            // background refresh's unfiltered fetch while the filter is applied and the list reloads
            synchronized (feeds) {
                // Both fetches are held: first the refresh's unfiltered request, then the filtered
                // reload the result starts; a count of 2 proves the reload asked while the
                // unfiltered answer was still pending.
                assertTrue(PulseTestSession.waitFor(() -> feedFetches() == 1, 20000));
                Intent intent = titleFilter(landing, landing.findViewById(R.id.toolbar).findViewById(R.id.ibfilter), "freezer");
                shadowOf(landing).receiveResult(intent, Activity.RESULT_OK, null);
                assertTrue(PulseTestSession.waitFor(() -> feedFetches() == 2, 30000));
            }
            // After release both answers arrive; zero fetches in flight together with exactly two
            // rows shows the late unfiltered answer added none of the feeds that do not match.
            assertTrue(PulseTestSession.waitFor(() -> feedFetches() == 0 && list.getAdapter().getItemCount() == 2, 30000));
            synchronized (feeds) {
                // Two new feeds newer than the rest: one with freezer in its title and one
                // without; the next background refresh runs under the filter and must bring only
                // the first.
                feeds.add(copy("5008", "5100", "Freezer door seal", 1797000700000L));
                feeds.add(copy("5001", "5101", "Mop the back room", 1797000650000L));
            }
            assertTrue(PulseTestSession.waitFor(() -> rowWithText(tall(list), "Freezer door seal") != null, 20000));
            // The matching new feed is on top, ahead of the two filtered rows, and the
            // non-matching one never appears.
            assertEquals(java.util.Arrays.asList("Freezer door seal", "Check the freezer temperatures", "Restock the freezer aisle"), titles(list));
        } finally {
            synchronized (feeds) {
                // Removes both added feeds even on failure, under the monitor so no request in
                // progress sees the change midway.
                feeds.remove(TestServer.get().state().find("sp_feeds", "feeds", "feedKey", "5100"));
                feeds.remove(TestServer.get().state().find("sp_feeds", "feeds", "feedKey", "5101"));
            }
        }
    }

    @Test
    @Config(qualifiers = "w320dp-h640dp")
    public void aRefreshAnsweredUnderTheFormerFilterIsNeitherStoredNorShown() throws Exception {
        LandingActivity landing = openIncoming();
        RecyclerView list = landing.findViewById(R.id.pulse_feed_list_view);
        View filterButton = landing.findViewById(R.id.toolbar).findViewById(R.id.ibfilter);
        // First applies freezer and waits for its two rows, so the refresh held below runs under
        // that filter.
        Intent first = titleFilter(landing, filterButton, "freezer");
        shadowOf(landing).receiveResult(first, Activity.RESULT_OK, null);
        assertTrue(PulseTestSession.waitFor(() -> list.getAdapter().getItemCount() == 2, 30000));
        com.google.gson.JsonArray feeds = TestServer.get().state().list("sp_feeds", "feeds");
        // Latch that parks a task on the app's background executor until it is counted down below.
        java.util.concurrent.CountDownLatch hold = new java.util.concurrent.CountDownLatch(1);
        // the stand-in answers the feed list under this lock: the background refresh under "freezer" waits
        synchronized (feeds) {
            // Waits until the refresh under freezer is blocked in rangeFeeds on this monitor.
            assertTrue(PulseTestSession.waitFor(() -> feedFetches() == 1, 20000));
            // The dairy title is typed and applied while the freezer answer is held, but its
            // result is not handed to the landing yet.
            Intent second = titleFilter(landing, filterButton, "dairy");
            // the app's serial background work is held, so the list is emptied only once the result is in
            com.valmeza.android.storepulse.util.BackgroundTask.EXECUTOR.execute(() -> {
                try {
                    hold.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            });
            // The result is delivered first, then the hold is released, so the work it queued runs
            // right after the parked task.
            shadowOf(landing).receiveResult(second, Activity.RESULT_OK, null);
            hold.countDown();
            java.util.concurrent.CountDownLatch emptied = new java.util.concurrent.CountDownLatch(1);
            // A marker queued after that work counts down only once everything queued before it
            // has finished, which bounds the emptying step at 10 s.
            com.valmeza.android.storepulse.util.BackgroundTask.EXECUTOR.execute(emptied::countDown);
            assertTrue(emptied.await(10, java.util.concurrent.TimeUnit.SECONDS));
        }
        // the old filter's answer lands between the emptying and the reload (the main looper has not run)
        long end = System.currentTimeMillis() + 3000;
        // Sleeps at least 3 s and for as long as any feed request is in flight, using Thread.sleep
        // so the main looper does not run meanwhile.
        while (feedFetches() > 0 || System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        // Only the dairy row is shown, so the freezer answer that arrived between emptying and
        // reload did not reach the list.
        assertTrue(PulseTestSession.waitFor(() -> list.getAdapter().getItemCount() == 1
                && rowWithText(tall(list), "Price change: dairy aisle") != null, 10000));
        // The DAO holds exactly one feed, so the answer under the former filter was not stored
        // either; the stored list is the failure message.
        assertTrue(DataFactory.getInstance().getPulseDao().getFeeds(0).toString(), DataFactory.getInstance().getPulseDao().getFeeds(0).size() == 1);
    }

    /**
     * ESS Incoming, opened from the drawer: "freezer" is applied while the refresh under "dairy" is
     * held at the stand-in. The refresh queued after that dropped answer stores the freezer rows
     * while the list's reload waits; the list's next layouts don't throw, and it shows the two
     * freezer rows once each.
     */
    @Test
    @Config(qualifiers = "w320dp-h640dp")
    public void essIncomingTakesANewFilterWhileTheFormerFiltersRefreshIsHeld() throws Exception {
        // Points the ESS application's pulse URL preference at the test server and commits it
        // synchronously before configure, so the ESS screens talk to the same server as the other
        // tests.
        com.valmeza.android.rws.ess.core.ESSApplication app = com.valmeza.android.rws.ess.core.ESSApplication.getInstance();
        app.getPreferences().edit().putString(app.getString(R.string.PulseUrl), TestServer.get().pulseUrl()).commit();
        PulseTestSession.configure();
        // Signs in through the ESS session and opens its dashboard with the helper of the ESS
        // dashboard tests.
        Activity slider = com.valmeza.android.rws.ess.dashboard.EssDashboardJobsTest.open(com.valmeza.android.rws.ess.EssTestSession.signIn());
        // The nav button opens the drawer; frames lets it lay out its entries before they are
        // read.
        Finger.tap(slider.findViewById(R.id.ib_nav_lines));
        ListView drawer = slider.findViewById(R.id.left_drawer);
        Finger.frames(drawer);
        View[] entry = new View[1];
        // Scans every drawer entry and keeps the last one whose header text is exactly Incoming;
        // entries without that header view are passed over.
        for (int i = 0; i < drawer.getChildCount(); i++) {
            TextView name = drawer.getChildAt(i).findViewById(R.id.tv_nav_list_hdr);
            entry[0] = name != null && "Incoming".equals(name.getText().toString()) ? drawer.getChildAt(i) : entry[0];
        }
        Finger.reachAndTap(entry[0]);
        Finger.frames(drawer);
        RecyclerView list = slider.findViewById(R.id.pulse_feed_list_view);
        // Incoming inside the dashboard loads the same first page of 8 rows as the landing.
        assertTrue(PulseTestSession.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 8, 30000));
        View filterButton = slider.findViewById(R.id.ibfilter);
        // The dairy filter leaves one row; the refresh it then runs is the one held below.
        shadowOf(slider).receiveResult(titleFilter(slider, filterButton, "dairy"), Activity.RESULT_OK, null);
        assertTrue(PulseTestSession.waitFor(() -> list.getAdapter().getItemCount() == 1, 30000));
        com.google.gson.JsonArray feeds = TestServer.get().state().list("sp_feeds", "feeds");
        java.util.concurrent.CountDownLatch emptied = new java.util.concurrent.CountDownLatch(1);
        java.util.concurrent.CountDownLatch reload = new java.util.concurrent.CountDownLatch(1);
        // the stand-in answers the feed list under this lock: the app's refresh under "dairy" waits
        synchronized (feeds) {
            // Waits until the refresh under dairy is blocked in rangeFeeds on this monitor.
            assertTrue(PulseTestSession.waitFor(() -> feedFetches() == 1, 20000));
            // The freezer filter is applied while the dairy refresh is held, which queues the
            // emptying of the list and then its reload.
            shadowOf(slider).receiveResult(titleFilter(slider, filterButton, "freezer"), Activity.RESULT_OK, null);
            // the app's serial background work is held once the list is emptied, so its reload waits
            com.valmeza.android.storepulse.util.BackgroundTask.EXECUTOR.execute(() -> {
                emptied.countDown();
                try {
                    reload.await(20, java.util.concurrent.TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            });
            // Waits up to 10 s for the list to have been emptied before releasing the held
            // refresh.
            assertTrue(emptied.await(10, java.util.concurrent.TimeUnit.SECONDS));
        }
        // the answer under "dairy" is dropped; the refresh queued after it (5 s on) stores the freezer rows
        long end = System.currentTimeMillis() + 15000;
        // Polls up to 15 s for the stored feeds to reach two, the freezer rows stored by the
        // refresh queued after the dropped dairy answer; the second that follows lets that storing
        // settle.
        while (DataFactory.getInstance().getPulseDao().getFeeds(0).size() < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        Thread.sleep(1000);
        // a frame of the screen before the main looper runs, then the looper and its frame
        tall(list);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Releasing reload lets the parked executor go on, and the list must end with the two
        // freezer rows, once each.
        reload.countDown();
        assertTrue(PulseTestSession.waitFor(() -> list.getAdapter().getItemCount() == 2 && rowWithText(tall(list), "Restock the freezer aisle") != null, 10000));
        assertEquals(java.util.Arrays.asList("Check the freezer temperatures", "Restock the freezer aisle"), titles(list));
    }

    /** Opens the Incoming filter by its button, types a title and applies it; returns the filter's intent. */
    private static Intent titleFilter(Activity landing, View filterButton, String title) throws Exception {
        // Taps the given filter button; the caller's activity is the one nextStarted watches for
        // the new FilterActivity.
        Finger.tap(filterButton);
        Intent intent = PulseTestSession.nextStarted(landing, FilterActivity.class, 30000);
        FilterActivity filter = PulseTestSession.open(FilterActivity.class, intent);
        ((EditText) filter.findViewById(R.id.filterSearchEdit)).setText(title);
        Finger.tap(filter.findViewById(R.id.apply_button));
        // Fails here if the screen refused the title, so callers can hand the returned intent to
        // receiveResult as a finished filter.
        assertTrue(filter.isFinishing());
        return intent;
    }

    /** A new feed of the stand-in's store, made from a seeded one. */
    private static JsonObject copy(String fromKey, String key, String title, long txnDtm) throws Exception {
        // deepCopy leaves the seeded feed untouched; the copy differs from feed fromKey only in
        // key, title and txnDtm, which decides its place in the newest-first list.
        JsonObject feed = TestServer.get().state().find("sp_feeds", "feeds", "feedKey", fromKey).deepCopy();
        feed.addProperty("feedKey", key);
        feed.addProperty("feedTitle", title);
        feed.addProperty("txnDtm", txnDtm);
        return feed;
    }

    /** How many feed list requests the stand-in is answering. */
    private static int feedFetches() {
        // Counts threads rather than frames, so a request with several rangeFeeds frames still
        // counts once.
        int n = 0;
        // getAllStackTraces covers every live thread in this process, including server threads
        // blocked on the feed array's monitor inside rangeFeeds.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if ("rangeFeeds".equals(frame.getMethodName())) {
                    n++;
                    // Stops at the first matching frame of a thread so that thread adds exactly
                    // one to the count.
                    break;
                }
            }
        }
        return n;
    }

    @Test
    public void aClusterRowListsItsTasksAndATapOpensOne() throws Exception {
        LandingActivity landing = openIncoming();
        RecyclerView list = landing.findViewById(R.id.pulse_feed_list_view);
        // The cluster row lies past the first page; scrollToEnd lays the list out short and
        // scrolls past its end so the next page loads.
        scrollToEnd(list);
        View[] row = new View[1];
        // Weekly store walk is a cluster row; tall binds it once the second page is in.
        assertTrue(PulseTestSession.waitFor(() -> (row[0] = rowWithText(tall(list), "Weekly store walk")) != null, 30000));
        tap(row[0]);
        // Tapping the cluster row starts PulseClusterActivity, built here from the intent the
        // landing sent.
        PulseClusterActivity cluster = PulseTestSession.open(PulseClusterActivity.class,
                PulseTestSession.nextStarted(landing, PulseClusterActivity.class, 30000));
        RecyclerView tasks = cluster.findViewById(R.id.clusterList);
        View[] task = new View[1];
        // Both tasks must be bound before one is tapped, showing the cluster lists more than one
        // task.
        assertTrue(PulseTestSession.waitFor(() -> rowWithText(tall(tasks), "Walk: check the fire exits") != null
                && (task[0] = rowWithText(tasks, "Walk: check the price labels")) != null, 10000));
        tap(task[0]);
        Intent details = PulseTestSession.nextStarted(cluster, FeedDetailsActivity.class, 30000);
        // The details intent carries the tapped task as a serialized PulseFeed under FEED, whose
        // display title names it.
        assertEquals("Walk: check the price labels", ((com.valmeza.android.storepulse.model2.PulseFeed) details.getSerializableExtra("FEED")).getDisplayTitle());
    }

    /** On a tablet a task tapped in a cluster shows its own image in the header. */
    @Test
    @Config(qualifiers = "sw600dp-w600dp-h960dp")
    public void onATabletATappedClusterTaskShowsItsImage() throws Exception {
        // the header image is the one of the feed's type
        JsonObject task = TestServer.get().state().find("sp_feeds", "feeds", "feedKey", "5006");
        // Changes the server's type of feed 5006 so its header image key differs from the other
        // tasks; the finally block sets TASK back.
        task.addProperty("feedTypeId", "NOTICE");
        try {
            PulseTestSession.signIn();
            PulseClusterActivity cluster = PulseTestSession.open(PulseClusterActivity.class,
                    new Intent(org.robolectric.RuntimeEnvironment.getApplication(), PulseClusterActivity.class).putExtra("ClusterId", "C5004").putExtra("PulseFeedTitle", "Weekly store walk"));
            View[] row = new View[1];
            // the list is rebuilt as the tasks' updates arrive: the row of the list shown
            assertTrue(PulseTestSession.waitFor(() -> (row[0] = rowWithText(tall(cluster.findViewById(R.id.clusterList)),
                    "Walk: check the price labels")) != null && row[0].isShown(), 30000));
            // On the tablet layout the tapped task shows in the header beside the list rather than
            // opening a new screen.
            tap(row[0]);
            // the image the header's request loads
            java.lang.reflect.Field model = com.bumptech.glide.request.GenericRequest.class.getDeclaredField("model");
            model.setAccessible(true);
            // The model's text must hold fileKey=NOTICE&, the image key of the task's changed
            // type.
            assertTrue(String.valueOf(model.get(cluster.findViewById(R.id.pulse_image_iv).getTag())).contains("fileKey=NOTICE&"));
        } finally {
            task.addProperty("feedTypeId", "TASK");
        }
    }

    /** Swipes a list (laid out short, as on a small screen) to its end. */
    private static void scrollToEnd(RecyclerView list) {
        // An exact 1080 by 300 layout keeps the list shorter than its rows, so scrolling has
        // somewhere to go.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 300);
        // Scrolls far past any possible content, which stops at the end and lets the list ask for
        // the next page.
        list.scrollBy(0, 100000);
        // Runs the main looper's pending work, such as the page request the scroll triggered.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void incomingTabListsTheStoreFeeds() throws Exception {
        LandingActivity landing = PulseTestSession.open(LandingActivity.class, PulseTestSession.signIn());
        RecyclerView list = landing.findViewById(R.id.pulse_feed_list_view);
        assertTrue("feeds shown", PulseTestSession.waitFor(
                () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 8, 15000));
        // The adapter's first item is the newest feed of the first page.
        assertEquals("Clean the front entrance", ((PulseFeedAdapter) list.getAdapter()).getItems().get(0).getDisplayTitle());
    }

    @Test
    public void acknowledgingAFeedOnItsRowReachesTheServer() throws Exception {
        LandingActivity landing = PulseTestSession.open(LandingActivity.class, PulseTestSession.signIn());
        RecyclerView list = landing.findViewById(R.id.pulse_feed_list_view);
        View[] row = new View[1];
        assertTrue(PulseTestSession.waitFor(() -> (row[0] = rowWithText(list, "Price change: dairy aisle")) != null, 30000));
        // The acknowledge toggle inside the row is tapped, not the row itself, which would open
        // the details.
        tap(row[0].findViewById(R.id.pulse_acknowledge_tb));
        JsonObject feed = TestServer.get().state().find("sp_feeds", "feeds", "feedKey", "5002");
        // Polls the server's copy of feed 5002 until its acknowledgeFlag is 1.
        assertTrue("acknowledged", PulseTestSession.waitFor(() -> feed.get("acknowledgeFlag").getAsInt() == 1, 30000));
    }

    @Test
    public void messagingTabListsFeedsWithMessagesAndMarksUnread() throws Exception {
        LandingActivity landing = PulseTestSession.open(LandingActivity.class, PulseTestSession.signIn());
        ((TabLayout) landing.findViewById(R.id.tabs)).getTabAt(LandingActivity.messagingTabIndex).select();
        RecyclerView list = landing.findViewById(R.id.messagingRecyclerView);
        // Waits until the messaging list has bound at least one row.
        assertTrue("messages listed", PulseTestSession.waitFor(() -> list.getChildCount() > 0, 30000));
        View row = null;
        // Keeps the last row whose title matches; the row's read-status layout being visible marks
        // the feed's messages as unread.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.pulse_msg_commetname_tv);
            if ("Price change: dairy aisle".equals(title.getText().toString())) {
                row = list.getChildAt(i);
            }
        }
        assertEquals(View.VISIBLE, row.findViewById(R.id.msg_read_status_layout).getVisibility());
        // the header's "Messages" lists the feeds with a message to this user ("A"), "Feeds" all again ("C")
        View toolbar = landing.findViewById(R.id.toolbar);
        tap(toolbar.findViewById(R.id.tv_1));
        // Messages shows a single row, the one feed with a message addressed to this user.
        assertTrue(PulseTestSession.waitFor(() -> list.getChildCount() == 1 && rowWithText(list, "Check the freezer temperatures") != null, 30000));
        tap(toolbar.findViewById(R.id.tv_2));
        // Feeds lists three rows again, including the first feed.
        assertTrue(PulseTestSession.waitFor(() -> list.getChildCount() == 3 && rowWithText(list, "Clean the front entrance") != null, 30000));
    }

    /** A feed messaged while the landing screen is gone is listed when the system rebuilds the screen from its saved state. */
    @Test
    public void aFeedMessagedWhileTheLandingScreenIsGoneIsListedWhenItIsRebuilt() throws Exception {
        Intent signedIn = PulseTestSession.signIn();
        // An ActivityController controls the lifecycle, so the screen's state can be saved and the
        // screen destroyed as the system would.
        org.robolectric.android.controller.ActivityController<LandingActivity> screen =
                org.robolectric.Robolectric.buildActivity(LandingActivity.class, signedIn).setup();
        LandingActivity landing = screen.get();
        ((TabLayout) landing.findViewById(R.id.tabs)).getTabAt(LandingActivity.messagingTabIndex).select();
        RecyclerView list = landing.findViewById(R.id.messagingRecyclerView);
        assertTrue(PulseTestSession.waitFor(() -> rowWithText(list, "Clean the front entrance") != null, 30000));
        android.os.Bundle saved = new android.os.Bundle();
        // Pause, stop, save state, destroy: the order the system follows before discarding a
        // screen; the bundle is reused to rebuild it.
        screen.pause().stop().saveInstanceState(saved).destroy();

        JsonObject feed = TestServer.get().state().find("sp_feeds", "feeds", "feedKey", "5009");
        // The new message copies the first comment of feed 5001 and is given its own ids, re-keyed
        // to feed 5009.
        JsonObject message = TestServer.get().state().find("sp_feeds", "feeds", "feedKey", "5001").getAsJsonArray("comments").get(0).getAsJsonObject().deepCopy();
        message.addProperty("msgId", "500901");
        message.addProperty("msgMainId", "500901");
        message.addProperty("feedKey", "5009");
        message.addProperty("clusterId", "5009");
        synchronized (TestServer.get().state().list("sp_feeds", "feeds")) { // no refresh is being answered
            // creationTime is set to now, so the wait below can tell that a message refresh ran
            // after this point.
            message.addProperty("creationTime", String.valueOf(System.currentTimeMillis()));
            feed.add("comments", new com.google.gson.JsonArray());
            feed.getAsJsonArray("comments").add(message);
        }
        org.robolectric.android.controller.ActivityController<LandingActivity> rebuilt = null;
        try {
            // the message refresh runs on with no list on screen
            assertTrue(PulseTestSession.waitFor(() -> Long.parseLong(AppPreferences.getInstance().getString("116", "0"))
                    > Long.parseLong(message.get("creationTime").getAsString()), 30000));
            // setup(saved) recreates the landing from the saved bundle, as the system does when it
            // rebuilds a discarded screen.
            rebuilt = org.robolectric.Robolectric.buildActivity(LandingActivity.class, signedIn).setup(saved);
            RecyclerView again = rebuilt.get().findViewById(R.id.messagingRecyclerView);
            assertTrue(PulseTestSession.waitFor(() -> again.getAdapter() != null && again.getAdapter().getItemCount() > 0, 30000));
            // Feed 5009's row must be listed in the rebuilt messaging list.
            assertTrue(PulseTestSession.waitFor(() -> rowWithText(again, "Sign for the bread delivery") != null, 10000));
        } finally {
            // The added comments array and the rebuilt screen are removed even on failure, leaving
            // the server as seeded.
            feed.remove("comments");
            if (rebuilt != null) {
                rebuilt.pause().stop().destroy();
            }
        }
    }

    @Test
    public void addingAMessageToAFeedStoresItOnTheServer() throws Exception {
        FeedDetailsActivity details = openDetailsOfFirstFeed();
        AddMessageActivity activity = writeMessage(details, "Done at 8:30");
        // The send button of the add-message screen posts the message.
        tap(activity.findViewById(R.id.ibUtilityBtn3));
        JsonObject feed = TestServer.get().state().find("sp_feeds", "feeds", "feedKey", "5001");
        // Polls the server's comments of feed 5001 until they hold the text, then the screen
        // closes.
        assertTrue("stored", PulseTestSession.waitFor(() -> feed.getAsJsonArray("comments").toString().contains("Done at 8:30"), 30000));
        assertTrue(PulseTestSession.waitFor(activity::isFinishing, 30000));
    }

    /** A link added to a message stays on it when the screen is turned, and is sent with it. */
    @Test
    public void aMessagesLinkIsKeptWhenTheScreenTurnsAndIsSent() throws Exception {
        FeedDetailsActivity details = openDetailsOfFirstFeed();
        tap(details.findViewById(R.id.addMessage));
        // Built through a controller instead of PulseTestSession.open so it can be recreated
        // later, as a rotation does.
        org.robolectric.android.controller.ActivityController<AddMessageActivity> screen = org.robolectric.Robolectric.buildActivity(
                AddMessageActivity.class, PulseTestSession.nextStarted(details, AddMessageActivity.class, 30000)).setup();
        AddMessageActivity activity = screen.get();
        // Waits up to 10 s for preference key 113 to be present before picking; the wait's result
        // is not asserted.
        PulseTestSession.waitFor(() -> AppPreferences.getInstance().hasKey("113"), 10000);
        pick(activity, R.id.sendTo_ll);
        pick(activity, R.id.reason_ll);
        ((EditText) activity.findViewById(R.id.edt_comment)).setText("Plan for the entrance");
        tap(activity.findViewById(R.id.linkView));
        // The link dialog is a support DialogFragment found by its tag in the screen's fragment
        // manager.
        android.support.v4.app.DialogFragment dialog = (android.support.v4.app.DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("AddUrlDialog");
        ((EditText) dialog.getDialog().findViewById(R.id.etUrl)).setText("https://example.com/entrance");
        // The positive button attaches the URL to the message being written.
        tap(((android.support.v7.app.AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        // recreate destroys and rebuilds the activity from its saved state; the link must be
        // carried in that state to reach the send.
        activity = screen.recreate().get();
        tap(activity.findViewById(R.id.ibUtilityBtn3));
        JsonObject feed = TestServer.get().state().find("sp_feeds", "feeds", "feedKey", "5001");
        assertTrue(PulseTestSession.waitFor(() -> feed.getAsJsonArray("comments").toString().contains("Plan for the entrance"), 30000));
        // The server's comment JSON must carry a link field with the exact URL typed; the comments
        // are the failure message.
        assertTrue(feed.getAsJsonArray("comments").toString(), feed.getAsJsonArray("comments").toString().contains("\"link\":\"https://example.com/entrance\""));
        // Closes the controller's screen so it does not outlive the test.
        screen.pause().stop().destroy();
    }

    @Test
    public void markAsDoneInTheActionBoxConfirmsAndSetsTheFeedsStatus() throws Exception {
        FeedDetailsActivity details = openDetails("Sign for the bread delivery");
        TakeActionActivity box = openActionBox(details);
        tap(button(box, "Mark as done"));
        // Mark as done asks for confirmation first; the positive button confirms it.
        tap(((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        JsonObject feed = TestServer.get().state().find("sp_feeds", "feeds", "feedKey", "5009");
        // The server sets status C for the feed once the action is taken, then the action box
        // closes.
        assertTrue(PulseTestSession.waitFor(() -> "C".equals(feed.get("status").getAsString()), 30000));
        assertTrue(PulseTestSession.waitFor(box::isFinishing, 30000));
    }

    @Test
    public void aNonFinalButtonLeadsToItsNextButtonsAndTheInputButtonShowsItsForm() throws Exception {
        TakeActionActivity box = openActionBox(openDetails("Check the freezer temperatures"));
        // Escalate is not a final button: it replaces the box's buttons with its follow-ups.
        tap(button(box, "Escalate"));
        assertTrue(PulseTestSession.waitFor(() -> button(box, "Tell the store manager") != null, 30000));
        // The back button returns to the first level of buttons.
        tap(box.findViewById(R.id.back_action_btn));
        tap(button(box, "Record a reading"));
        // Record a reading is an input button: it shows its form's field instead of acting at
        // once.
        assertTrue(PulseTestSession.waitFor(() -> shows(box, "Freezer reading"), 30000));
        // The take-action button appears with the form so its answers can be sent.
        assertTrue(box.findViewById(R.id.take_action_btn).isShown());
    }

    /** A ranged number field of an action's form that holds a lone sign is refused with the range message; nothing is sent. */
    @Test
    public void aLoneSignInARangedNumberFieldIsRefusedWithTheRangeMessage() throws Exception {
        // The TEMP button's form array on the server; adding a field here changes what the action
        // box loads.
        com.google.gson.JsonArray form = TestServer.get().state().find("sp_feeds", "actionButtons", "btnId", "TEMP").getAsJsonArray("form");
        // An optional numeric (NU) field with range 0-40; its name and range are what the refusal
        // message quotes.
        JsonObject number = new com.google.gson.JsonParser().parse("{\"fldId\": \"DEGREES\", \"fldName\": \"Degrees below zero\", "
                + "\"fldType\": \"NU\", \"fldMandatory\": \"N\", \"fldSeq\": \"2\", \"fldRange\": \"0-40\"}").getAsJsonObject();
        // Added to the live array, then removed in finally so other tests see the seeded form.
        form.add(number);
        try {
            TakeActionActivity box = openActionBox(openDetails("Check the freezer temperatures"));
            tap(button(box, "Record a reading"));
            RecyclerView fields = box.findViewById(R.id.action_recyclerView);
            assertTrue(PulseTestSession.waitFor(() -> rowWithText(fields, "Degrees below zero") != null, 30000));
            ((EditText) rowWithText(fields, "Freezer reading").findViewById(R.id.form_single_line_text)).setText("Cold");
            ((EditText) rowWithText(fields, "Degrees below zero").findViewById(R.id.form_single_line_text)).setText("-");
            // Freezer reading is filled, so only the lone minus sign can be refused; the message
            // joins field name, range and the out-of-range phrase.
            tap(box.findViewById(R.id.take_action_btn));
            ArrayList<View> message = new ArrayList<>();
            ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(message, "Degrees below zero 0-40 - value out of range", View.FIND_VIEWS_WITH_TEXT);
            assertFalse(message.isEmpty());
            // The box stays open after the refusal, so nothing was sent.
            assertFalse(box.isFinishing());
        } finally {
            form.remove(number);
        }
    }

    /** A form longer than the screen, filled in while it scrolls down and then scrolled back up, sends each answer as given. */
    @Test
    public void aLongFormFilledInWhileScrollingSendsEachAnswerAsGiven() throws Exception {
        JsonObject reading = TestServer.get().state().find("sp_feeds", "actionButtons", "btnId", "TEMP");
        // The seeded form is copied before any change, so finally can put it back whole.
        com.google.gson.JsonArray seeded = reading.getAsJsonArray("form").deepCopy();
        try {
            // A single-choice SH field: options pair a label and value with ^ and are separated by
            // |; its default value 1 is Yes, so tapping No must make it 2.
            JsonObject door = new JsonObject();
            door.addProperty("fldId", "DOOR");
            door.addProperty("fldName", "Door closed");
            door.addProperty("fldType", "SH");
            door.addProperty("fldOptions", "Yes^1|No^2");
            door.addProperty("fldDefValue", "1");
            // A multi-value MV field; the assertion below shows its value is sent as each chosen
            // value followed by a comma.
            JsonObject shelves = new JsonObject();
            shelves.addProperty("fldId", "SHELVES");
            shelves.addProperty("fldName", "Shelves wiped");
            shelves.addProperty("fldType", "MV");
            shelves.addProperty("fldOptions", "Top^T|Bottom^B");
            com.google.gson.JsonArray form = new com.google.gson.JsonArray();
            form.add(door);
            form.add(shelves);
            // Ten reading fields copied from the first seeded field with their own ids and names,
            // so the form is longer than the screen.
            for (int i = 1; i <= 10; i++) {
                JsonObject field = seeded.get(0).getAsJsonObject().deepCopy();
                field.addProperty("fldId", "READING" + i);
                field.addProperty("fldName", "Freezer " + i + " reading");
                form.add(field);
            }
            // SEALS copies SHELVES but is never touched, so it must be left out of the sent
            // values.
            JsonObject seals = shelves.deepCopy();
            seals.addProperty("fldId", "SEALS");
            seals.addProperty("fldName", "Seals wiped");
            form.add(seals);
            reading.add("form", form);
            TakeActionActivity box = openActionBox(openDetails("Check the freezer temperatures"));
            tap(button(box, "Record a reading"));
            RecyclerView list = box.findViewById(R.id.action_recyclerView);
            // Waits until the first field of the new form is bound.
            assertTrue(PulseTestSession.waitFor(() -> rowWithText(list, "Door closed") != null, 30000));
            ArrayList<View> no = new ArrayList<>();
            rowWithText(list, "Door closed").findViewsWithText(no, "No", View.FIND_VIEWS_WITH_TEXT);
            // Taps the No option of the door field, changing it from its default.
            Finger.tap(no.get(0));
            ArrayList<View> top = new ArrayList<>();
            rowWithText(list, "Shelves wiped").findViewsWithText(top, "Top", View.FIND_VIEWS_WITH_TEXT);
            Finger.tap(top.get(0));
            for (int i = 1; i <= 10; i++) {
                View row = null;
                // Drags a third of the list's height per step, up to 20 times, until the reading
                // row is bound.
                for (int drags = 0; drags < 20 && (row = rowWithText(list, "Freezer " + i + " reading")) == null; drags++) {
                    Finger.drag(list, list.getHeight() / 3f);
                }
                // Brings the row fully into view before typing, as a user would.
                Finger.reach(row);
                ((EditText) row.findViewById(R.id.form_single_line_text)).setText("-" + i);
            }
            // Scrolls down to the last field and then back up to the first, so rows are recycled
            // and rebound; answers held only by views would be lost or shifted.
            for (int drags = 0; drags < 20 && rowWithText(list, "Seals wiped") == null; drags++) {
                Finger.drag(list, list.getHeight() / 3f);
            }
            for (int drags = 0; drags < 20 && rowWithText(list, "Door closed") == null; drags++) {
                Finger.drag(list, -list.getHeight() / 3f);
            }
            Finger.tap(box.findViewById(R.id.take_action_btn));
            JsonObject feed = TestServer.get().state().find("sp_feeds", "feeds", "feedKey", "5008");
            JsonObject[] sent = new JsonObject[1];
            // Waits for the feed's last recorded action to be TEMP, keeping it in sent for the
            // checks below.
            assertTrue(PulseTestSession.waitFor(() -> feed.has("actions") && "TEMP".equals((sent[0] = feed.getAsJsonArray("actions")
                    .get(feed.getAsJsonArray("actions").size() - 1).getAsJsonObject()).get("btnId").getAsString()), 30000));
            JsonObject values = sent[0].getAsJsonObject("values");
            // Tapping No sends its value 2 rather than the default 1.
            assertEquals(values.toString(), "2", values.get("DOOR").getAsString());
            // The multi-value answer is T followed by a comma.
            assertEquals(values.toString(), "T,", values.get("SHELVES").getAsString());
            assertFalse(values.toString(), values.has("SEALS"));
            for (int i = 1; i <= 10; i++) {
                // Each reading keeps its own answer, -1 to -10, despite the recycling.
                assertEquals(values.toString(), "-" + i, values.get("READING" + i).getAsString());
            }
        } finally {
            // Puts the seeded form back even when the test failed.
            reading.add("form", seeded);
        }
    }

    @Test
    public void theSurveyActionOpensTheSurveyPage() throws Exception {
        FeedDetailsActivity details = openDetails("Check the freezer temperatures");
        TakeActionActivity box = openActionBox(details);
        tap(button(box, "Fill in the survey"));
        // The survey button asks for confirmation first; the positive button opens the survey
        // page.
        tap(((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        Intent survey = PulseTestSession.nextStarted(box, TakeActionSurveyActivity.class, 30000);
        TakeActionSurveyActivity page = PulseTestSession.open(TakeActionSurveyActivity.class, survey);
        String url = shadowOf((android.webkit.WebView) page.findViewById(R.id.take_action_Web_view)).getLastLoadedUrl();
        // The page's web view loads the server's redirect URL with survey S1 and feed 5008.
        assertTrue(url.startsWith(TestServer.get().pulseUrl() + "/service/redirect/redirectUrl?surveyId=S1&feedKey=5008"));
        // the page's web view loads the survey from the server (with the session's token), as here
        java.net.HttpURLConnection get = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        // The session's token is sent under the header the server expects, so this request is
        // accepted like the web view's.
        get.setRequestProperty("X-valmeza-csrf-token-X", com.valmeza.android.storepulse.util.StorePulseUtils.getAuthToken(page));
        assertEquals(200, get.getResponseCode());
        // readAllBytes on an InputStream needs Java 9 or later; the body must be the survey's
        // page.
        assertTrue(new String(get.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8).contains("Freezer check survey"));
    }

    @Test
    public void actionOnAStaleActionBoxIsRefusedWithTheServersMessage() throws Exception {
        TakeActionActivity box = openActionBox(openDetails("Check the freezer temperatures"));
        JsonObject feed = TestServer.get().state().find("sp_feeds", "feeds", "feedKey", "5008");
        String status = feed.get("status").getAsString();
        // Changes the server's action token of feed 5008, so the token the open box holds no
        // longer matches.
        feed.addProperty("actionToken", "opened-elsewhere");
        tap(button(box, "Ask for help"));
        tap(((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(PulseTestSession.waitFor(() -> ShadowToast.getLatestToast() != null, 30000));
        // The server refuses the action and its message is shown as a toast.
        assertEquals("The action box has changed; open it again.", ShadowToast.getTextOfLatestToast());
        // The feed's status is unchanged, so the refused action had no effect.
        assertEquals(status, feed.get("status").getAsString());
    }

    /** Waits until the feed's action box (the quick action becomes usable) and details (which Take action hands on) have loaded, taps Take action and returns the action box screen with its buttons. */
    private static TakeActionActivity openActionBox(FeedDetailsActivity details) throws Exception {
        // The quick action becomes clickable once the action box data has loaded.
        assertTrue(PulseTestSession.waitFor(() -> details.findViewById(R.id.quickAction).isClickable(), 30000));
        PulseTestSession.drain();
        tap(details.findViewById(R.id.takeAction));
        TakeActionActivity box = PulseTestSession.open(TakeActionActivity.class,
                PulseTestSession.nextStarted(details, TakeActionActivity.class, 30000));
        // Waits until the Mark as done button is bound and shown, so callers find the first-level
        // buttons ready.
        assertTrue(PulseTestSession.waitFor(() -> button(box, "Mark as done") != null, 30000));
        return box;
    }

    /** The shown button of the action box with this name, or null. */
    private static View button(TakeActionActivity box, String name) {
        RecyclerView actions = box.findViewById(R.id.action_recyclerView);
        // Rows are matched by text, so a hidden row of another level cannot be taken for a shown
        // button.
        View row = rowWithText(actions, name);
        // Returns the row's text view so tap checks that view's own visibility and enabled state.
        return row == null || !row.isShown() ? null : row.findViewById(R.id.pulse_action_text);
    }

    /** Whether a shown text view of the screen holds this text. */
    private static boolean shows(Activity a, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Searches the whole window, since form fields may sit outside the action list.
        a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (v.isShown()) {
                return true;
            }
        }
        return false;
    }

    /** Taps a view as a user can: only when it is shown and enabled. */
    static void tap(View v) {
        // The null check runs first, so a missing view fails with the message instead of an
        // exception.
        assertTrue("not shown: " + v, v != null && v.isShown());
        assertTrue("not enabled: " + v, v.isEnabled());
        // performClick runs the click listener directly.
        v.performClick();
        // Idling the main looper runs the work the click posted, so the next step sees its
        // effects.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void aSentMessageShowsInTheFeedsThread() throws Exception {
        FeedDetailsActivity details = openDetails("Check the freezer temperatures");
        RecyclerView thread = messagingTab(details);
        // The seeded message must be listed before a new one is written.
        assertTrue(PulseTestSession.waitFor(() -> rowWithText(thread, "Log the readings by 7 am.") != null, 30000));
        AddMessageActivity activity = writeMessage(details, "Freezers at -18");
        tap(activity.findViewById(R.id.ibUtilityBtn3));
        assertTrue(PulseTestSession.waitFor(activity::isFinishing, 30000));
        View[] sent = new View[1];
        assertTrue(PulseTestSession.waitFor(() -> (sent[0] = rowWithText(tall(thread), "Freezers at -18")) != null, 12000));
        // The sender line gives store, sender and then to with a recipient starting with a word
        // character.
        assertTrue(((TextView) sent[0].findViewById(R.id.origId)).getText().toString().matches("Store 101 Downtown - Doe to \\w.*"));
        // The close button on the sent message asks for confirmation; the positive button
        // confirms.
        tap(sent[0].findViewById(R.id.closeMessage));
        tap(((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        JsonObject feed = TestServer.get().state().find("sp_feeds", "feeds", "feedKey", "5008");
        // The server marks the message closed with messageStatus C.
        assertTrue(PulseTestSession.waitFor(() -> "C".equals(comment(feed, "Freezers at -18").get("messageStatus").getAsString()), 30000));
        // After closing, the message's own close button is no longer shown.
        assertTrue(PulseTestSession.waitFor(() -> !rowWithText(tall(thread), "Freezers at -18").findViewById(R.id.closeMessage).isShown(), 12000));
    }

    @Test
    public void anotherUsersMessageCanBeRepliedToInTheThread() throws Exception {
        FeedDetailsActivity details = openDetails("Clean the front entrance");
        RecyclerView thread = messagingTab(details);
        View[] row = new View[1];
        assertTrue(PulseTestSession.waitFor(() -> (row[0] = rowWithText(tall(thread), "Please finish before 9 am.")) != null, 30000));
        // The reply button opens an add-message screen tied to the message.
        tap(row[0].findViewById(R.id.msg_reply_btn));
        AddMessageActivity reply = PulseTestSession.open(AddMessageActivity.class,
                PulseTestSession.nextStarted(details, AddMessageActivity.class, 30000));
        ((EditText) reply.findViewById(R.id.edt_comment)).setText("On it");
        tap(reply.findViewById(R.id.ibUtilityBtn3));
        JsonObject feed = TestServer.get().state().find("sp_feeds", "feeds", "feedKey", "5001");
        assertTrue(PulseTestSession.waitFor(() -> comment(feed, "On it") != null, 30000));
        // The reply's parent is message 500101 and its cluster id the feed key 5001.
        assertEquals("500101", comment(feed, "On it").get("msgParentId").getAsString());
        assertEquals("5001", comment(feed, "On it").get("clusterId").getAsString());
    }

    @Test
    public void aMessageWithAPickedImageShowsItsAttachmentInTheThread() throws Exception {
        FeedDetailsActivity details = openDetails("Clean the front entrance");
        RecyclerView thread = messagingTab(details);
        assertTrue(PulseTestSession.waitFor(() -> rowWithText(tall(thread), "Please finish before 9 am.") != null, 30000));
        AddMessageActivity activity = writeMessage(details, "Entrance photo");
        tap(activity.findViewById(R.id.galleryView));
        // The gallery button starts the image picker, whose intent is needed to hand its result
        // back.
        Intent picker = PulseTestSession.nextStarted(activity, com.valmeza.android.components.activities.ImageSelectorActivity.class, 30000);
        java.io.File image = new java.io.File(activity.getCacheDir(), "entrance.jpg");
        // a JPEG whose comment segment holds '%', '&' and '=' bytes, as a photo's data may
        java.nio.file.Files.write(image.toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xFE, 0, 5, '%', '&', '=', (byte) 0xFF, (byte) 0xD9});
        // The picked image is handed back as an ArrayList of paths under outputList.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("outputList", new ArrayList<>(java.util.Collections.singletonList(image.getPath()))));
        tap(activity.findViewById(R.id.ibUtilityBtn3));
        View[] sent = new View[1];
        assertTrue(PulseTestSession.waitFor(() -> (sent[0] = rowWithText(tall(thread), "Entrance photo")) != null, 12000));
        // The sent message's attachment icon is shown in the thread.
        assertTrue(sent[0].findViewById(R.id.msg_attach_iv).isShown());
        JsonObject feed = TestServer.get().state().find("sp_feeds", "feeds", "feedKey", "5001");
        // attachmentNames is stored by the server as a JSON string holding the file's name.
        assertTrue(comment(feed, "Entrance photo").get("attachmentNames").getAsString().contains("\"fileName\":\"entrance.jpg\""));
        // opening it downloads the image, as sent, into the file the app opens
        tap(sent[0].findViewById(R.id.msg_attach_iv));
        // The download lands in the app's attachments directory under the same name.
        java.io.File opened = new java.io.File(com.valmeza.android.storepulse.util.StorePulseUtils.getAttachmentsDirectory(details), "entrance.jpg");
        assertTrue(PulseTestSession.waitFor(() -> opened.length() == image.length(), 30000));
        // Equal length first, then equal bytes, so the image was sent and downloaded unchanged.
        assertTrue(java.util.Arrays.equals(java.nio.file.Files.readAllBytes(image.toPath()), java.nio.file.Files.readAllBytes(opened.toPath())));
    }

    @Test
    public void aMessageWithTwoImagesListsThemAndOpensTheOneWhoseNameHoldsAnAmpersand() throws Exception {
        FeedDetailsActivity details = openDetails("Check the freezer temperatures");
        RecyclerView thread = messagingTab(details);
        assertTrue(PulseTestSession.waitFor(() -> rowWithText(tall(thread), "Log the readings by 7 am.") != null, 30000));
        AddMessageActivity activity = writeMessage(details, "Both doors");
        tap(activity.findViewById(R.id.galleryView));
        Intent picker = PulseTestSession.nextStarted(activity, com.valmeza.android.components.activities.ImageSelectorActivity.class, 30000);
        java.io.File front = new java.io.File(activity.getCacheDir(), "front.jpg");
        // A name with a space and an ampersand tests how the name is kept through upload and
        // download.
        java.io.File back = new java.io.File(activity.getCacheDir(), "back & side.jpg");
        java.nio.file.Files.write(front.toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, 1, (byte) 0xFF, (byte) 0xD9});
        java.nio.file.Files.write(back.toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, 2, 2, (byte) 0xFF, (byte) 0xD9});
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("outputList", new ArrayList<>(java.util.Arrays.asList(front.getPath(), back.getPath()))));
        tap(activity.findViewById(R.id.ibUtilityBtn3));
        View[] sent = new View[1];
        assertTrue(PulseTestSession.waitFor(() -> (sent[0] = rowWithText(tall(thread), "Both doors")) != null, 12000));
        // two files open the message's attachment list, where one is tapped and downloaded
        tap(sent[0].findViewById(R.id.msg_attach_iv));
        // With two files, the attachment icon opens a list of them instead of downloading at once.
        com.valmeza.android.components.activities.MessageAttachmentActivity files = PulseTestSession.open(com.valmeza.android.components.activities.MessageAttachmentActivity.class,
                PulseTestSession.nextStarted(details, com.valmeza.android.components.activities.MessageAttachmentActivity.class, 30000));
        View[] row = new View[1];
        assertTrue(PulseTestSession.waitFor(() -> (row[0] = rowWithText(tall(files.findViewById(R.id.msg_attach_rv)), "back & side.jpg")) != null, 30000));
        tap(row[0]);
        // The saved name has the space turned into _ and keeps &: back & side.jpg becomes
        // back_&_side.jpg.
        java.io.File opened = new java.io.File(com.valmeza.android.storepulse.util.StorePulseUtils.getAttachmentsDirectory(files), "back_&_side.jpg");
        // The file's length equal to the original's shows its download finished.
        assertTrue(PulseTestSession.waitFor(() -> opened.length() == back.length(), 30000));
    }

    /** The feed's message with this text on the server. */
    private static JsonObject comment(JsonObject feed, String text) {
        // Returns the first comment whose plainComment equals the text, or null; callers test for
        // null to wait for a message.
        for (com.google.gson.JsonElement e : feed.getAsJsonArray("comments")) {
            if (text.equals(e.getAsJsonObject().get("plainComment").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Selects the Messaging tab of a feed's details and returns its thread list. */
    private static RecyclerView messagingTab(FeedDetailsActivity details) throws Exception {
        TabLayout tabs = details.findViewById(R.id.tabLayout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Tabs are matched by their label text, so their order does not matter.
            if (details.getString(R.string.MESSAGING).equals(String.valueOf(tabs.getTabAt(i).getText()))) {
                tabs.getTabAt(i).select();
            }
        }
        // A 500 ms pause lets the selected page be created.
        PulseTestSession.waitFor(() -> false, 500);
        android.support.v4.view.ViewPager pager = details.findViewById(R.id.viewPager);
        // Asks the pager's adapter for the item at the current position and takes its view's
        // messaging list.
        return ((android.support.v4.app.Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView().findViewById(R.id.messagingRecyclerView);
    }

    @Test
    public void messageWithoutAReasonIsNotSent() throws Exception {
        FeedDetailsActivity details = openDetailsOfFirstFeed();
        tap(details.findViewById(R.id.addMessage));
        AddMessageActivity activity = PulseTestSession.open(AddMessageActivity.class,
                PulseTestSession.nextStarted(details, AddMessageActivity.class, 30000));
        PulseTestSession.waitFor(() -> AppPreferences.getInstance().hasKey("113"), 10000);
        // Only the recipient is picked; the reason is left empty.
        pick(activity, R.id.sendTo_ll);
        ((EditText) activity.findViewById(R.id.edt_comment)).setText("No reason given");
        tap(activity.findViewById(R.id.ibUtilityBtn3));
        // The toast joins the mandatory label, " : " and the reason label.
        assertEquals(activity.getString(R.string.FIELD_MANDATORY) + " : " + activity.getString(R.string.REASON), ShadowToast.getTextOfLatestToast());
        // The 500 ms pause would let a wrongly sent message reach the server before it is checked.
        PulseTestSession.waitFor(() -> false, 500);
        JsonObject feed = TestServer.get().state().find("sp_feeds", "feeds", "feedKey", "5001");
        // The server has no comment with the text, and the screen stays open.
        assertFalse(feed.getAsJsonArray("comments").toString().contains("No reason given"));
        assertFalse(activity.isFinishing());
    }

    /** A feed whose title is styled (its titleCss: red, italic) is listed on the landing in that colour and an italic face. */
    @Test
    @Config(qualifiers = "w320dp-h640dp")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // fonts are loaded for real
    public void aStyledFeedTitleIsListedInItsColourAndStyle() throws Exception {
        RecyclerView list = openIncoming().findViewById(R.id.pulse_feed_list_view);
        TextView title = rowWithText(list, "Check the freezer temperatures").findViewById(R.id.pulse_title_tv);
        // Compares the text colour as a full ARGB int, alpha included.
        assertEquals(0xFFC62828, title.getCurrentTextColor());
        // The face must be italic as the title's styling asks.
        assertTrue(title.getTypeface().isItalic());
    }

    /** Signs in and opens the landing; returns it once its Incoming list shows the first page (8 rows). */
    private static LandingActivity openIncoming() throws Exception {
        LandingActivity landing = PulseTestSession.open(LandingActivity.class, PulseTestSession.signIn());
        RecyclerView list = landing.findViewById(R.id.pulse_feed_list_view);
        // Waits up to 30 s for an adapter holding exactly the first page of 8.
        assertTrue(PulseTestSession.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 8, 30000));
        return landing;
    }

    /** Opens the feed's add-message screen, picks the first recipient and reason and writes the text (not sent yet). */
    private static AddMessageActivity writeMessage(FeedDetailsActivity details, String text) throws Exception {
        tap(details.findViewById(R.id.addMessage));
        AddMessageActivity activity = PulseTestSession.open(AddMessageActivity.class,
                PulseTestSession.nextStarted(details, AddMessageActivity.class, 30000));
        // Waits up to 10 s for preference key 113 before the picks; the result is not asserted.
        PulseTestSession.waitFor(() -> AppPreferences.getInstance().hasKey("113"), 10000);
        pick(activity, R.id.sendTo_ll);
        pick(activity, R.id.reason_ll);
        ((EditText) activity.findViewById(R.id.edt_comment)).setText(text);
        return activity;
    }

    /** Taps a row of AddMessageActivity, picks the first entry on the selection screen it opens and hands the choice back. */
    private static void pick(AddMessageActivity activity, int row) throws Exception {
        // The row opens CommentDataSelectionActivity, whose intent is needed to return its result.
        tap(activity.findViewById(row));
        Intent intent = PulseTestSession.nextStarted(activity, CommentDataSelectionActivity.class, 30000);
        CommentDataSelectionActivity selection = PulseTestSession.open(CommentDataSelectionActivity.class, intent);
        RecyclerView entries = selection.findViewById(R.id.entityList);
        // Waits up to 2 s for entries to bind; the result is not asserted.
        PulseTestSession.waitFor(() -> entries.getChildCount() > 0, 2000);
        tap(entries.getChildAt(0).findViewById(R.id.tvLabel));
        // The selection screen's result intent is handed back for the same request, since
        // Robolectric does not deliver it.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, shadowOf(selection).getResultIntent());
    }

    private static FeedDetailsActivity openDetailsOfFirstFeed() throws Exception {
        // The first feed is the newest one, Clean the front entrance.
        return openDetails("Clean the front entrance");
    }

    /** Signs in and taps the Incoming row with this title; returns the details screen it opens. */
    private static FeedDetailsActivity openDetails(String title) throws Exception {
        LandingActivity landing = PulseTestSession.open(LandingActivity.class, PulseTestSession.signIn());
        RecyclerView list = landing.findViewById(R.id.pulse_feed_list_view);
        View[] row = new View[1];
        // tall binds rows beyond the first screen, so any title of the first page can be found.
        assertTrue(PulseTestSession.waitFor(() -> (row[0] = rowWithText(tall(list), title)) != null, 30000));
        tap(row[0]);
        Intent details = PulseTestSession.nextStarted(landing, FeedDetailsActivity.class, 30000);
        FeedDetailsActivity activity = PulseTestSession.open(FeedDetailsActivity.class, details);
        // A 2 s pause lets the details load before the caller uses them.
        PulseTestSession.waitFor(() -> false, 2000);
        return activity;
    }

    @Test
    public void howDoIEntryOpensItsPageFromTheServer() throws Exception {
        LandingActivity landing = PulseTestSession.open(LandingActivity.class, PulseTestSession.signIn());
        // The how-do entry is picked from the list the header opens.
        openHowDo(landing, "How do I clean the coffee machine?");
        Intent page = PulseTestSession.nextStarted(landing, RSPHowDoWebViewActivity.class, 30000);
        // The page's address comes from the server and is passed in the redirect_url extra.
        assertEquals(TestServer.get().pulseUrl() + "/howto/coffee-machine.html", page.getStringExtra("redirect_url"));
    }

    @Test
    public void anAnalyticsHowDoEntryOpensTheReportScreen() throws Exception {
        LandingActivity landing = PulseTestSession.open(LandingActivity.class, PulseTestSession.signIn());
        openHowDo(landing, "Store sales report");
        // An analytics entry opens the report screen instead of a web page.
        com.valmeza.android.components.activities.MobilityReportActivity reports = PulseTestSession.open(com.valmeza.android.components.activities.MobilityReportActivity.class,
                PulseTestSession.nextStarted(landing, com.valmeza.android.components.activities.MobilityReportActivity.class, 30000));
        RecyclerView list = reports.findViewById(R.id.reportList);
        // The report list must show the report the server lists.
        assertTrue(PulseTestSession.waitFor(() -> rowWithText(tall(list), "Daily sales") != null, 30000));
    }

    @Test
    public void theActNowTabIsTappedAndListsItsItems() throws Exception {
        // the manager's permissions include ENABLE_ACT_NOW
        LandingActivity landing = PulseTestSession.open(LandingActivity.class, PulseTestSession.signIn(PulseTestSession.MANAGER, PulseTestSession.MANAGER_PASSWORD));
        // The third header item is labelled Act now for this user.
        TextView actNow = landing.findViewById(R.id.tv_3);
        assertEquals(landing.getString(R.string.ACT_NOW), actNow.getText().toString());
        tap(actNow);
        android.support.v4.view.ViewPager pager = landing.findViewById(R.id.mViewPager);
        // Tapping it moves the pager to page 2.
        assertEquals(2, pager.getCurrentItem());
        // The Act now page's list comes from the fragment at position 2.
        ListView list = ((android.support.v4.app.Fragment) pager.getAdapter().instantiateItem(pager, 2)).getView().findViewById(R.id.message_type_list_view);
        assertTrue(PulseTestSession.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 30000));
        // A tall layout binds every row of the list before its texts are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        assertTrue(com.valmeza.android.rws.ess.timecard.Screens.texts(list).containsAll(java.util.Arrays.asList("Clean the front entrance", "Restock the freezer aisle")));
        // a row opens a landing on its feed's details
        assertTrue(list.getChildAt(0).isShown());
        // performItemClick runs the list's item click for the first row, as a tap would.
        list.performItemClick(list.getChildAt(0), 0, list.getAdapter().getItemId(0));
        // The row starts a new landing, which in turn starts the feed's details.
        LandingActivity again = PulseTestSession.open(LandingActivity.class, PulseTestSession.nextStarted(landing, LandingActivity.class, 30000));
        FeedDetailsActivity details = PulseTestSession.open(FeedDetailsActivity.class, PulseTestSession.nextStarted(again, FeedDetailsActivity.class, 30000));
        TextView title = details.findViewById(R.id.splitTitle);
        // The details title must be the first row's feed.
        assertTrue(PulseTestSession.waitFor(() -> "Clean the front entrance".equals(title.getText().toString()), 30000));
    }

    /** Opens the how-do page of the Incoming header and taps its entry with this text. */
    private static void openHowDo(LandingActivity landing, String text) throws Exception {
        // The second header item opens the how-do list.
        tap(landing.findViewById(R.id.tv_2));
        ListView list = landing.findViewById(R.id.project_type_list_view);
        int[] at = {-1};
        assertTrue(PulseTestSession.waitFor(() -> {
            // The list is laid out again on each poll because its rows arrive asynchronously.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 5000);
            for (int i = 0; i < list.getChildCount(); i++) {
                ArrayList<View> found = new ArrayList<>();
                list.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
                // Keeps the last shown row holding the text; -1 stays when none does, so the wait
                // fails.
                at[0] = found.isEmpty() || !list.getChildAt(i).isShown() ? at[0] : i;
            }
            return at[0] >= 0;
        }, 10000));
        // Clicks the found row with its adapter's item id, as a tap would.
        list.performItemClick(list.getChildAt(at[0]), at[0], list.getAdapter().getItemId(at[0]));
    }

    @Test
    public void broadcastMessagesOfTheDomainAreListedAndAFileIsServedByItsKey() throws Exception {
        LandingActivity landing = PulseTestSession.open(LandingActivity.class, PulseTestSession.signIn());
        // Both broadcast messages of the domain are stored before the list is opened.
        assertTrue(PulseTestSession.waitFor(() -> DataFactory.getInstance().getBroadcastMessageDao().getAll().size() == 2, 30000));
        // The More row named by the broadcast messages label opens the list.
        tap(PulseTestSession.moreRow(landing, landing.getString(R.string.BROD_MSG)));
        BroadcastMessageListActivity messages = PulseTestSession.open(BroadcastMessageListActivity.class,
                PulseTestSession.nextStarted(landing, BroadcastMessageListActivity.class, 30000));
        RecyclerView list = messages.findViewById(R.id.messageList);
        assertTrue(PulseTestSession.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2, 30000));
        View[] row = new View[1];
        assertTrue(PulseTestSession.waitFor(() -> (row[0] = rowWithText(tall(list), "Holiday hours")) != null, 30000));
        tap(row[0]);
        com.valmeza.android.components.activities.ModelDetailsActivity file = PulseTestSession.open(com.valmeza.android.components.activities.ModelDetailsActivity.class,
                PulseTestSession.nextStarted(messages, com.valmeza.android.components.activities.ModelDetailsActivity.class, 30000));
        android.webkit.WebView page = file.findViewById(R.id.infoView);
        // the web view meets the file (a download) and hands it to the screen, which saves it and shows the saved file
        shadowOf(page).getDownloadListener().onDownloadStart(shadowOf(page).getLastLoadedUrl(), "", "attachment", "application/pdf", 0);
        // Waits until the saved file is shown, its URL starting with file:.
        assertTrue(PulseTestSession.waitFor(() -> shadowOf(page).getLastLoadedUrl().startsWith("file:"), 30000));
        String body = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(shadowOf(page).getLastLoadedUrl().substring(7))), java.nio.charset.StandardCharsets.US_ASCII);
        // The saved file is the PDF the server serves for this message.
        assertTrue(body.startsWith("%PDF") && body.contains("Holiday hours: the store opens at 10 am"));
    }

    @Test
    public void feedsRowOfMoreOpensTheStoredFeeds() throws Exception {
        LandingActivity landing = PulseTestSession.open(LandingActivity.class, PulseTestSession.signIn());
        RecyclerView incoming = landing.findViewById(R.id.pulse_feed_list_view);
        // The landing's list is loaded before the More row is used.
        assertTrue(PulseTestSession.waitFor(() -> incoming.getAdapter() != null && incoming.getAdapter().getItemCount() > 0, 30000));
        View row = PulseTestSession.moreRow(landing, landing.getString(R.string.FEEDS));
        assertTrue(row.isShown());
        row.performClick();
        FeedsActivity feeds = PulseTestSession.open(FeedsActivity.class, PulseTestSession.nextStarted(landing, FeedsActivity.class, 30000));
        ListView all = feeds.findViewById(R.id.all_feeds_list_view);
        // The stored feeds screen lists two entries.
        assertTrue(PulseTestSession.waitFor(() -> all.getAdapter() != null && all.getAdapter().getCount() == 2, 30000));
    }

    @Test
    public void messagingRowOpensTheFeedsThreadFromTheServer() throws Exception {
        LandingActivity landing = PulseTestSession.open(LandingActivity.class, PulseTestSession.signIn());
        ((TabLayout) landing.findViewById(R.id.tabs)).getTabAt(LandingActivity.messagingTabIndex).select();
        RecyclerView list = landing.findViewById(R.id.messagingRecyclerView);
        View[] row = new View[1];
        assertTrue(PulseTestSession.waitFor(() -> (row[0] = rowWithText(list, "Clean the front entrance")) != null, 30000));
        // Tapping a messaging row opens the feed's thread screen.
        tap(row[0]);
        MessagingActivity thread = PulseTestSession.open(MessagingActivity.class,
                PulseTestSession.nextStarted(landing, MessagingActivity.class, 30000));
        RecyclerView messages = thread.findViewById(R.id.messagingRecyclerView);
        // The thread is fetched from the server and shows the seeded message.
        assertTrue(PulseTestSession.waitFor(() -> rowWithText(messages, "Please finish before 9 am.") != null, 30000));
    }

    /** On a tablet a messaging row opens its thread beside the list, and the toolbar's add button writes a message to that feed. */
    @Test
    @Config(qualifiers = "sw600dp-w600dp-h960dp")
    public void onATabletTheThreadBesideTheMessagingListHasTheAddButton() throws Exception {
        LandingActivity landing = PulseTestSession.open(LandingActivity.class, PulseTestSession.signIn());
        ((TabLayout) landing.findViewById(R.id.tabs)).getTabAt(LandingActivity.messagingTabIndex).select();
        RecyclerView list = landing.findViewById(R.id.messagingRecyclerView);
        View[] row = new View[1];
        assertTrue(PulseTestSession.waitFor(() -> (row[0] = rowWithText(list, "Clean the front entrance")) != null, 30000));
        // On the tablet the tap shows the thread beside the list.
        tap(row[0]);
        View add = landing.findViewById(R.id.toolbar).findViewById(R.id.ibUtilityBtn2);
        // The toolbar's add button appears with that thread.
        assertTrue(PulseTestSession.waitFor(add::isShown, 10000));
        ((TabLayout) landing.findViewById(R.id.tabs)).getTabAt(0).select();
        // Leaving the messaging tab hides the add button, and returning shows it again.
        assertTrue(PulseTestSession.waitFor(() -> !add.isShown(), 10000));
        ((TabLayout) landing.findViewById(R.id.tabs)).getTabAt(LandingActivity.messagingTabIndex).select();
        assertTrue(PulseTestSession.waitFor(add::isShown, 10000));
        // Tapping it opens the add-message screen.
        tap(add);
        AddMessageActivity message = PulseTestSession.open(AddMessageActivity.class, PulseTestSession.nextStarted(landing, AddMessageActivity.class, 30000));
        // The intent carries feed 5001 under the key given by a string resource.
        assertEquals("5001", ((com.valmeza.android.storepulse.model2.PulseFeed) message.getIntent()
                .getSerializableExtra(message.getString(R.string.mwconfig_feed_details))).getFeedKey());
    }

    /** On a tablet the Incoming row tapped (its feed shown beside the list) stands out from the other rows. */
    @Test
    @Config(qualifiers = "sw600dp-w600dp-h960dp")
    public void onATabletTheTappedIncomingRowIsHighlighted() throws Exception {
        LandingActivity landing = PulseTestSession.open(LandingActivity.class, PulseTestSession.signIn());
        RecyclerView list = landing.findViewById(R.id.pulse_feed_list_view);
        View[] row = new View[1];
        assertTrue(PulseTestSession.waitFor(() -> (row[0] = rowWithText(list, "Clean the front entrance")) != null, 30000));
        // On the tablet the tap shows the feed beside the list instead of opening a screen.
        Finger.tap(row[0]);
        // The tapped row's background colour must differ from another row's; both backgrounds are
        // read as ColorDrawable.
        assertTrue(PulseTestSession.waitFor(() -> ((android.graphics.drawable.ColorDrawable) rowWithText(list, "Clean the front entrance").getBackground()).getColor()
                != ((android.graphics.drawable.ColorDrawable) rowWithText(list, "Price change: dairy aisle").getBackground()).getColor(), 10000));
    }

    /** Lays a list out tall, so that it binds all its rows (as a user would scroll to them). */
    private static RecyclerView tall(RecyclerView list) {
        // An exact 1080 by 5000 layout makes the list bind as many rows as fit that height.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        return list;
    }

    /** The titles of the rows the list's adapter holds, in order. */
    private static java.util.List<String> titles(RecyclerView list) {
        java.util.List<String> titles = new ArrayList<>();
        // Reads the adapter's items, not views, so rows that are not bound count too.
        for (com.valmeza.android.storepulse.model2.PulseFeed f : ((PulseFeedAdapter) list.getAdapter()).getItems()) {
            titles.add(f.getDisplayTitle());
        }
        return titles;
    }

    /** The row of a list holding a text view with this text, or null. */
    private static View rowWithText(RecyclerView list, String text) {
        // Only bound children are searched; findViewsWithText matches text that contains the
        // search, ignoring case.
        for (int i = 0; i < list.getChildCount(); i++) {
            java.util.ArrayList<View> found = new java.util.ArrayList<>();
            list.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                // The first child in layout order wins when several rows match.
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void historyTabOfAFeedListsTheActionsTakenOnIt() throws Exception {
        FeedDetailsActivity details = openDetailsOfFirstFeed();
        TabLayout tabs = details.findViewById(R.id.tabLayout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // The History tab is found by its label and selected.
            if (details.getString(R.string.HISTORY).equals(String.valueOf(tabs.getTabAt(i).getText()))) {
                tabs.getTabAt(i).select();
            }
        }
        View[] row = new View[1];
        assertTrue(PulseTestSession.waitFor(() -> {
            ArrayList<View> found = new ArrayList<>();
            details.getWindow().getDecorView().findViewsWithText(found, "Ask for help", View.FIND_VIEWS_WITH_TEXT);
            // The matched text view's parent is taken as the action's row.
            return !found.isEmpty() && (row[0] = (View) found.get(0).getParent()) != null;
        }, 10000));
        ArrayList<View> by = new ArrayList<>();
        // The row must also name the user who took the action.
        row[0].findViewsWithText(by, "Mark Smith", View.FIND_VIEWS_WITH_TEXT);
        assertFalse(by.isEmpty());
    }

    /** A finger on an Incoming row opens the feed's details: its title, when it was last updated and its own text (the description). */
    @Test
    @Config(qualifiers = "w320dp-h640dp")
    public void tappingAFeedOpensItsDetails() throws Exception {
        LandingActivity landing = PulseTestSession.open(LandingActivity.class, PulseTestSession.signIn());
        RecyclerView list = landing.findViewById(R.id.pulse_feed_list_view);
        View[] row = new View[1];
        assertTrue(PulseTestSession.waitFor(() -> (row[0] = rowWithText(list, "Clean the front entrance")) != null, 30000));
        // A finger tap on the phone layout opens the details screen.
        Finger.tap(row[0]);
        FeedDetailsActivity activity = PulseTestSession.open(FeedDetailsActivity.class, PulseTestSession.nextStarted(landing, FeedDetailsActivity.class, 30000));
        assertEquals("Clean the front entrance", ((TextView) activity.findViewById(R.id.splitTitle)).getText().toString());
        String updated = ((TextView) activity.findViewById(R.id.splitSubTitle)).getText().toString();
        // The subtitle gives the date as two digits, two digits and four digits, then the time
        // with AM or PM.
        assertTrue(updated, updated.matches("Last updated on \\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d [AP]M"));
        android.webkit.WebView notes = activity.findViewById(R.id.pulse_message_wv);
        // The description is shown inside the details web view.
        assertTrue(PulseTestSession.waitFor(() -> PulseTestSession.shows(notes, "Sweep and mop the front entrance before opening."), 10000));
    }

    /**
     * The landing's Incoming list dragged to its end while the background refresh is held at the
     * stand-in: the next page's request joins it and both are answered together. The page lands
     * once, in order, at the list's end, and the list's layouts don't throw.
     */
    @Test
    @Config(qualifiers = "w320dp-h640dp")
    public void aPageLoadedDuringARefreshLandsOnceAtTheEnd() throws Exception {
        LandingActivity landing = openIncoming();
        RecyclerView list = landing.findViewById(R.id.pulse_feed_list_view);
        com.google.gson.JsonArray feeds = TestServer.get().state().list("sp_feeds", "feeds");
        // the stand-in answers the feed list under this lock: the refresh waits, then the page a drag asks for
        synchronized (feeds) {
            // Waits until the refresh is blocked in rangeFeeds on this monitor.
            assertTrue(PulseTestSession.waitFor(() -> feedFetches() == 1, 20000));
            // Drags until the page request joins the held refresh, at most 12 times.
            for (int drags = 0; drags < 12 && feedFetches() < 2; drags++) {
                Finger.drag(list, list.getHeight() / 2f);
                PulseTestSession.waitFor(() -> feedFetches() == 2, 300);
            }
            // Two requests are in flight: the refresh and the page.
            assertEquals(2, feedFetches());
        }
        // both answers are stored before the main looper runs; a frame of the whole list, then the looper and its frames
        TestServer.settle();
        // Lays out the whole list, then frames run the looper.
        tall(list);
        Finger.frames(list);
        // Drags to the end so the last page's rows are reached.
        for (int drags = 0; drags < 12 && rowWithText(list, "Water the garden centre plants") == null; drags++) {
            Finger.drag(list, list.getHeight() / 2f);
        }
        // The page appears once, in order, after the first page, with no duplicate from the
        // refresh.
        assertEquals(java.util.Arrays.asList("Clean the front entrance", "Price change: dairy aisle", "Check the freezer temperatures",
                "Sign for the bread delivery", "Weekly store walk", "Restock the freezer aisle", "Face the cereal aisle",
                "Check the trolley bay", "Empty the cardboard baler", "Water the garden centre plants"), titles(list));
    }

    /**
     * The landing's Incoming list dragged to its end while the next page is held at the stand-in:
     * the page is let go, the main looper hands it to the list, and the list is laid out before the
     * looper runs what that posted. The page lands once, in order, at the end, and no layout throws.
     */
    @Test
    @Config(qualifiers = "w320dp-h640dp")
    public void aPageLaidOutBeforeTheLooperRunsItsPostsLandsOnceAtTheEnd() throws Exception {
        LandingActivity landing = openIncoming();
        RecyclerView list = landing.findViewById(R.id.pulse_feed_list_view);
        // The progress bar at the list's end is shown while a page loads.
        View paging = landing.findViewById(R.id.loadProgressBar);
        // the stand-in answers the feed list under this lock: the page a drag at the end asks for waits
        synchronized (TestServer.get().state().list("sp_feeds", "feeds")) {
            // Drags until the page request starts, showing the bar.
            for (int drags = 0; drags < 12 && !paging.isShown(); drags++) {
                Finger.drag(list, list.getHeight() / 2f);
                PulseTestSession.waitFor(paging::isShown, 300);
            }
            // The bar is shown and the page request is held at the server.
            assertTrue(PulseTestSession.waitFor(() -> paging.isShown() && feedFetches() > 0, 10000));
        }
        // the page's answer is handed to the main looper, which runs it alone; a layout of the whole
        // list comes before the looper runs what that posted, then the looper and its frames
        TestServer.settle();
        // Runs one main looper task at a time, up to 100, until the page reaches the adapter.
        for (int tasks = 0; tasks < 100 && list.getAdapter().getItemCount() == 8; tasks++) {
            shadowOf(android.os.Looper.getMainLooper()).runOneTask();
        }
        // Lays out the whole list before the looper runs what the page posted.
        tall(list);
        Finger.frames(list);
        java.util.List<String> shown = new ArrayList<>();
        // Lays the list out again so every row is bound before the titles are read.
        tall(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Reads titles from bound views, so what is shown is checked rather than the adapter.
            shown.add(String.valueOf(((TextView) list.getChildAt(i).findViewById(R.id.pulse_title_tv)).getText()));
        }
        // The shown rows are the ten titles, once each, in order, with the page at the end.
        assertEquals(java.util.Arrays.asList("Clean the front entrance", "Price change: dairy aisle", "Check the freezer temperatures",
                "Sign for the bread delivery", "Weekly store walk", "Restock the freezer aisle", "Face the cereal aisle",
                "Check the trolley bay", "Empty the cardboard baler", "Water the garden centre plants"), shown);
    }
}
