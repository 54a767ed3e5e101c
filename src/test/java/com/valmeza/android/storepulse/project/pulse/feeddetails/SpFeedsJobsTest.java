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
import com.valmeza.android.TestServer;
import com.valmeza.android.components.activities.FeedDetailsActivity;
import com.valmeza.android.storepulse.project.pulse.adapters.PulseFeedAdapter;
import com.valmeza.android.components.activities.LandingActivity;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.PulseTestSession;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpFeedsJobsTest {

    @After
    public void close() {
        PulseTestSession.closeAll();
    }

    @Test
    public void incomingTabListsTheStoreFeeds() throws Exception {
        LandingActivity landing = PulseTestSession.open(LandingActivity.class, PulseTestSession.signIn());
        RecyclerView list = landing.findViewById(R.id.pulse_feed_list_view);
        assertTrue("feeds shown", PulseTestSession.waitFor(
                () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2, 15000));
        assertEquals("Clean the front entrance", ((PulseFeedAdapter) list.getAdapter()).getItems().get(0).getDisplayTitle());
    }

    @Test
    public void acknowledgingAFeedOnItsRowReachesTheServer() throws Exception {
        LandingActivity landing = PulseTestSession.open(LandingActivity.class, PulseTestSession.signIn());
        RecyclerView list = landing.findViewById(R.id.pulse_feed_list_view);
        PulseTestSession.waitFor(() -> list.getChildCount() == 2, 15000);
        list.getChildAt(1).findViewById(R.id.pulse_acknowledge_tb).performClick();
        JsonObject feed = TestServer.get().state().find("sp_feeds", "feeds", "feedKey", "5002");
        assertTrue("acknowledged", PulseTestSession.waitFor(() -> feed.get("acknowledgeFlag").getAsInt() == 1, 10000));
    }

    @Test
    public void messagingTabListsFeedsWithMessagesAndMarksUnread() throws Exception {
        LandingActivity landing = PulseTestSession.open(LandingActivity.class, PulseTestSession.signIn());
        ((TabLayout) landing.findViewById(R.id.tabs)).getTabAt(LandingActivity.messagingTabIndex).select();
        RecyclerView list = landing.findViewById(R.id.messagingRecyclerView);
        assertTrue("messages listed", PulseTestSession.waitFor(() -> list.getChildCount() > 0, 15000));
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.pulse_msg_commetname_tv);
            if ("Price change: dairy aisle".equals(title.getText().toString())) {
                row = list.getChildAt(i);
            }
        }
        assertEquals(View.VISIBLE, row.findViewById(R.id.msg_read_status_layout).getVisibility());
    }

    @Test
    public void addingAMessageToAFeedStoresItOnTheServer() throws Exception {
        FeedDetailsActivity details = openDetailsOfFirstFeed();
        details.findViewById(R.id.addMessage).performClick();
        Intent add = PulseTestSession.nextStarted(details, AddMessageActivity.class, 5000);
        AddMessageActivity activity = PulseTestSession.open(AddMessageActivity.class, add);
        PulseTestSession.waitFor(() -> AppPreferences.getInstance().hasKey("113"), 10000);
        pick(activity, R.id.sendTo_ll);
        pick(activity, R.id.reason_ll);
        ((EditText) activity.findViewById(R.id.edt_comment)).setText("Done at 8:30");
        activity.findViewById(R.id.ibUtilityBtn3).performClick();
        JsonObject feed = TestServer.get().state().find("sp_feeds", "feeds", "feedKey", "5001");
        assertTrue("stored", PulseTestSession.waitFor(() -> feed.getAsJsonArray("comments").toString().contains("Done at 8:30"), 10000));
        assertTrue(PulseTestSession.waitFor(activity::isFinishing, 5000));
    }

    @Test
    public void takingAnActionOnAFeedChangesItsStatusOnTheServer() throws Exception {
        FeedDetailsActivity details = openDetailsOfFirstFeed();
        details.findViewById(R.id.takeAction).performClick();
        TakeActionActivity box = PulseTestSession.open(TakeActionActivity.class,
                PulseTestSession.nextStarted(details, TakeActionActivity.class, 5000));
        RecyclerView actions = box.findViewById(R.id.action_recyclerView);
        assertTrue(PulseTestSession.waitFor(() -> actions.getChildCount() == 2, 10000));
        actions.getChildAt(0).findViewById(R.id.pulse_action_text).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        JsonObject feed = TestServer.get().state().find("sp_feeds", "feeds", "feedKey", "5001");
        assertTrue(PulseTestSession.waitFor(() -> "C".equals(feed.get("status").getAsString()), 10000));
        assertTrue(PulseTestSession.waitFor(box::isFinishing, 5000));
    }

    @Test
    public void actionOnAStaleActionBoxIsRefusedWithTheServersMessage() throws Exception {
        FeedDetailsActivity details = openDetailsOfFirstFeed();
        details.findViewById(R.id.takeAction).performClick();
        TakeActionActivity box = PulseTestSession.open(TakeActionActivity.class,
                PulseTestSession.nextStarted(details, TakeActionActivity.class, 5000));
        RecyclerView actions = box.findViewById(R.id.action_recyclerView);
        assertTrue(PulseTestSession.waitFor(() -> actions.getChildCount() == 2, 10000));
        JsonObject feed = TestServer.get().state().find("sp_feeds", "feeds", "feedKey", "5001");
        String status = feed.get("status").getAsString();
        feed.addProperty("actionToken", "opened-elsewhere");
        actions.getChildAt(1).findViewById(R.id.pulse_action_text).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(PulseTestSession.waitFor(() -> ShadowToast.getLatestToast() != null, 10000));
        assertEquals("The action box has changed; open it again.", ShadowToast.getTextOfLatestToast());
        assertEquals(status, feed.get("status").getAsString());
    }

    @Test
    public void messageWithoutAReasonIsNotSent() throws Exception {
        FeedDetailsActivity details = openDetailsOfFirstFeed();
        details.findViewById(R.id.addMessage).performClick();
        AddMessageActivity activity = PulseTestSession.open(AddMessageActivity.class,
                PulseTestSession.nextStarted(details, AddMessageActivity.class, 5000));
        PulseTestSession.waitFor(() -> AppPreferences.getInstance().hasKey("113"), 10000);
        pick(activity, R.id.sendTo_ll);
        ((EditText) activity.findViewById(R.id.edt_comment)).setText("No reason given");
        activity.findViewById(R.id.ibUtilityBtn3).performClick();
        assertEquals(activity.getString(R.string.FIELD_MANDATORY) + " : " + activity.getString(R.string.REASON), ShadowToast.getTextOfLatestToast());
        PulseTestSession.waitFor(() -> false, 500);
        JsonObject feed = TestServer.get().state().find("sp_feeds", "feeds", "feedKey", "5001");
        assertFalse(feed.getAsJsonArray("comments").toString().contains("No reason given"));
        assertFalse(activity.isFinishing());
    }

    /** Taps a row of AddMessageActivity, picks the first entry on the selection screen it opens and hands the choice back. */
    private static void pick(AddMessageActivity activity, int row) throws Exception {
        activity.findViewById(row).performClick();
        Intent intent = PulseTestSession.nextStarted(activity, CommentDataSelectionActivity.class, 5000);
        CommentDataSelectionActivity selection = PulseTestSession.open(CommentDataSelectionActivity.class, intent);
        RecyclerView entries = selection.findViewById(R.id.entityList);
        PulseTestSession.waitFor(() -> entries.getChildCount() > 0, 2000);
        entries.getChildAt(0).findViewById(R.id.tvLabel).performClick();
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, shadowOf(selection).getResultIntent());
    }

    private static FeedDetailsActivity openDetailsOfFirstFeed() throws Exception {
        LandingActivity landing = PulseTestSession.open(LandingActivity.class, PulseTestSession.signIn());
        RecyclerView list = landing.findViewById(R.id.pulse_feed_list_view);
        PulseTestSession.waitFor(() -> list.getChildCount() == 2, 15000);
        list.getChildAt(0).performClick();
        Intent details = PulseTestSession.nextStarted(landing, FeedDetailsActivity.class, 5000);
        FeedDetailsActivity activity = PulseTestSession.open(FeedDetailsActivity.class, details);
        PulseTestSession.waitFor(() -> false, 2000);
        return activity;
    }

    @Test
    public void howDoIEntryOpensItsPageFromTheServer() throws Exception {
        LandingActivity landing = PulseTestSession.open(LandingActivity.class, PulseTestSession.signIn());
        landing.findViewById(R.id.tv_2).performClick();
        ListView list = landing.findViewById(R.id.project_type_list_view);
        assertTrue(PulseTestSession.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3, 10000));
        list.performItemClick(null, 0, 0);
        Intent page = PulseTestSession.nextStarted(landing, RSPHowDoWebViewActivity.class, 10000);
        assertEquals(TestServer.get().pulseUrl() + "/howto/coffee-machine.html", page.getStringExtra("redirect_url"));
    }

    @Test
    public void broadcastMessagesOfTheDomainAreListedFromMoreTab() throws Exception {
        LandingActivity landing = PulseTestSession.open(LandingActivity.class, PulseTestSession.signIn());
        // the landing's background refresh stores the user's broadcasts
        assertTrue(PulseTestSession.waitFor(() -> DataFactory.getInstance().getDao5().getAll().size() == 2, 10000));
        PulseTestSession.moreRow(landing, landing.getString(R.string.BROD_MSG)).performClick();
        Intent intent = PulseTestSession.nextStarted(landing, BroadcastMessageListActivity.class, 5000);
        BroadcastMessageListActivity messages = PulseTestSession.open(BroadcastMessageListActivity.class, intent);
        RecyclerView list = messages.findViewById(R.id.messageList);
        assertTrue(PulseTestSession.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2, 10000));
    }

    @Test
    public void messagingRowOpensTheFeedsThreadFromTheServer() throws Exception {
        LandingActivity landing = PulseTestSession.open(LandingActivity.class, PulseTestSession.signIn());
        ((TabLayout) landing.findViewById(R.id.tabs)).getTabAt(LandingActivity.messagingTabIndex).select();
        RecyclerView list = landing.findViewById(R.id.messagingRecyclerView);
        View[] row = new View[1];
        assertTrue(PulseTestSession.waitFor(() -> (row[0] = rowWithText(list, "Clean the front entrance")) != null, 15000));
        row[0].performClick();
        MessagingActivity thread = PulseTestSession.open(MessagingActivity.class,
                PulseTestSession.nextStarted(landing, MessagingActivity.class, 5000));
        RecyclerView messages = thread.findViewById(R.id.messagingRecyclerView);
        assertTrue(PulseTestSession.waitFor(() -> rowWithText(messages, "Please finish before 9 am.") != null, 10000));
    }

    /** The row of a list holding a text view with this text, or null. */
    private static View rowWithText(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            java.util.ArrayList<View> found = new java.util.ArrayList<>();
            list.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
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
            if (details.getString(R.string.HISTORY).equals(String.valueOf(tabs.getTabAt(i).getText()))) {
                tabs.getTabAt(i).select();
            }
        }
        View[] row = new View[1];
        assertTrue(PulseTestSession.waitFor(() -> {
            ArrayList<View> found = new ArrayList<>();
            details.getWindow().getDecorView().findViewsWithText(found, "Ask for help", View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty() && (row[0] = (View) found.get(0).getParent()) != null;
        }, 10000));
        ArrayList<View> by = new ArrayList<>();
        row[0].findViewsWithText(by, "Mark Smith", View.FIND_VIEWS_WITH_TEXT);
        assertFalse(by.isEmpty());
    }

    @Test
    public void tappingAFeedOpensItsDetails() throws Exception {
        FeedDetailsActivity activity = openDetailsOfFirstFeed();
        assertEquals("Clean the front entrance", ((TextView) activity.findViewById(R.id.splitTitle)).getText().toString());
    }
}
