/*
 * Drives the shift-request screens end to end under Robolectric against the shared test server,
 * reusing ScheduleJobsTest's navigation and lookup helpers. A typical test signs in, steps the
 * week forward, opens a shift or trade-board request, and taps through swap, respond, preference
 * or store-picker screens. It then checks both the dialog text shown and the JSON records the
 * server stored in its shiftRequests, shiftResponses or employees lists. Each test works in its
 * own week offset, and swapOn finds a request only by that week's Monday date. Tests that add
 * roster or hierarchy entries remove them in a finally block, so later tests see the seed
 * unchanged.
 */
package com.valmeza.android.rws.ess.schedule;

import static com.valmeza.android.rws.ess.schedule.ScheduleJobsTest.dialogMessage;
import static com.valmeza.android.rws.ess.schedule.ScheduleJobsTest.find;
import static com.valmeza.android.rws.ess.schedule.ScheduleJobsTest.fragment;
import static com.valmeza.android.rws.ess.schedule.ScheduleJobsTest.idle;
import static com.valmeza.android.rws.ess.schedule.ScheduleJobsTest.monday;
import static com.valmeza.android.rws.ess.schedule.ScheduleJobsTest.openDrawerItem;
import static com.valmeza.android.rws.ess.schedule.ScheduleJobsTest.openMondayShift;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.valmeza.android.Finger;
import com.valmeza.android.TestServer;
import com.valmeza.android.rws.ess.EssTestSession;
import com.valmeza.android.rws.ess.dashboard.ESSSliderActivity;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.shiftrequest.ESSMainMyShiftRequest;
import com.valmeza.android.rws.ess.shiftrequest.ESSMainOtherShiftRequest;
import com.valmeza.android.rws.ess.shiftrequest.ESSOtherSwapShiftMyResponseFragment;
import com.valmeza.android.rws.ess.shiftrequest.ESSSelectFloaterStoreActivity;
import com.valmeza.android.rws.ess.shiftrequest.ESSSelectorActivity;
import com.valmeza.android.rws.ess.shiftrequest.OtherShiftRequestDetailsFragment;
import com.valmeza.android.rws.ess.shiftrequest.SelectPreferencesFragment;
import com.valmeza.android.rws.ess.shiftrequest.ShiftDetailsFragment;
import com.valmeza.android.rws.ess.shiftrequest.ShiftRespondFragment;
import com.valmeza.android.rws.ess.shiftrequest.ShiftSelectBottomSheet;
import com.valmeza.android.rws.ess.shiftrequest.ShiftTradeboardLegendFragment;
import com.valmeza.android.rws.ess.shiftrequest.SwapShiftRequestFragment;
import com.valmeza.android.rws.ess.timecard.Screens;
import com.valmeza.android.rws.ess.util.RwsHttpClient;
import com.valmeza.android.rws.ess.util.TimePickerFragment3;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Shift swaps through the schedule screens (see ScheduleJobsTest for the seed): Jane Doe (5001)
 * asks Mark Smith (5002) to swap her Monday shift for one of his shifts of that week.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rUS-w480dp-h2000dp")
public class ShiftRequestJobsTest {

    /**
     * Named-colleague swap: the request is built on the swap page, the colleague comes back from
     * the selector activity, his first listed shift is taken from the bottom sheet, and the stored
     * record and reopened details are checked.
     */
    @Test
    @Config(qualifiers = "en-rUS-w320dp-h640dp")
    public void swapAShiftWithAColleague() throws Exception {
        // The week offset 3 here must match the swapOn(3) lookup below, since the stored request
        // is found only by that week's Monday date.
        ESSMainMyShiftRequest mine = openWeekMonday(3);
        ViewPager pager = mine.findViewById(R.id.swap_viewpager);
        // Checking the page title first makes sure that page index 1 really is the swap form
        // before the pager is moved to it.
        assertEquals(mine.getString(R.string.ess_swap), pager.getAdapter().getPageTitle(1));
        pager.setCurrentItem(1, false);
        idle(1);
        // The fragment's view is captured once and is used again after the picker returns. This
        // relies on the result delivery not recreating the fragment.
        View swap = fragment(mine, SwapShiftRequestFragment.class).getView();
        Finger.reachAndTap(swap.findViewById(R.id.ET_select_emp));
        // Robolectric records the started activity instead of launching it, so the test takes the
        // recorded intent and builds the selector itself.
        Intent open = shadowOf(mine).getNextStartedActivity();
        assertTrue(open.getSerializableExtra("SEL_DATE") instanceof Date);
        // setup() takes the selector through create, start and resume, so its list is loaded
        // before a row is clicked.
        ESSSelectorActivity picker = Robolectric.buildActivity(ESSSelectorActivity.class, open).setup().get();
        idle(3);
        Screens.clickRow(picker.findViewById(R.id.recycler_view_selection), "Mark Smith");
        idle(3);
        // Picking a row must finish the selector on its own; only then is its result intent
        // complete and ready to hand back.
        assertTrue(picker.isFinishing());
        // The result is delivered by hand against the same intent, so the swap form receives the
        // chosen colleague as if the selector had returned normally.
        shadowOf(mine).receiveResult(open, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        idle(3);
        Finger.reachAndTap(swap.findViewById(R.id.tv_select_shift));
        idle(1);
        ListView shifts = fragment(mine, ShiftSelectBottomSheet.class).getView().findViewById(R.id.bottom_sheet_list_view);
        // A row view is made straight from the adapter, so the click does not depend on the
        // sheet's list having been laid out. Position 0 selects the first shift offered.
        shifts.performItemClick(shifts.getAdapter().getView(0, null, shifts), 0, 0);
        idle(1);
        Finger.reachAndTap(swap.findViewById(R.id.BTN_save));
        idle(4);
        assertEquals("Your swap request is submitted.", dialogMessage());
        // The assertions read the server's stored record, not the screen: "SW" is the request type
        // and swapWith holds the chosen colleague's id.
        JsonObject request = swapOn(3);
        assertEquals("SW", request.get("requestType").getAsString());
        assertEquals("5002", request.get("swapWith").getAsString());
        // The shift is reopened from the schedule through the full navigation, so the details
        // shown come from what the server now returns.
        List<String> details = Screens.texts(fragment(openWeekMonday(3), ShiftDetailsFragment.class).getView());
        assertTrue(details.toString(), details.contains("Mark Smith"));
    }

    /** Jane asks any associate to swap her Monday shift; Mark sees her criteria and answers with one of his shifts; Jane sees his offer and stars it. */
    @Test
    @Config(qualifiers = "en-rUS-w320dp-h640dp")
    public void colleagueAnswersASwapWithTheirShiftAndRequesterStarsIt() throws Exception {
        // Week 9 is shared by the request, the board lookup and the final star step, so all three
        // meet on the same Monday.
        ESSMainMyShiftRequest mine = openWeekMonday(9);
        ((ViewPager) mine.findViewById(R.id.swap_viewpager)).setCurrentItem(1, false);
        idle(1);
        // Same page-switch pattern as the named swap, but the any-associate path follows.
        View swap = fragment(mine, SwapShiftRequestFragment.class).getView();
        // The multiple-associates radio swaps the form: the criteria block appears and the
        // single-employee row hides.
        Finger.reachAndTap(swap.findViewById(R.id.rb_multiple_associates));
        assertTrue(swap.findViewById(R.id.ll_multiple_associate).isShown() && !swap.findViewById(R.id.ll_employee).isShown());
        // each criterion's label stands above its filled field
        assertEquals(Arrays.asList("Start time", "12:00 AM", "End time", "12:00 AM", "Minimum length", "00:00 h", "Maximum length", "08:00 h"),
                Screens.texts(swap.findViewById(R.id.ll_multiple_associate)).subList(0, 8));
        // Start bound is hour 6 with the AM box and end bound is hour 2 with PM. The board later
        // shows them as "Between 06:00 AM - 02:00 PM".
        pickTime(mine, swap.findViewById(R.id.tv_shift_after), "6", "17");
        pickTime(mine, swap.findViewById(R.id.tv_shift_before), "2", "18");
        // click asserts the save button is shown and enabled before pressing it.
        click(swap.findViewById(R.id.BTN_save));
        idle(4);
        assertEquals("Your swap request is submitted.", dialogMessage());
        // An any-associate request stores swapWith as "0", where the named swap stored the
        // colleague's id.
        assertEquals("0", swapOn(9).get("swapWith").getAsString());

        // From here the other user's session is used, so the board lists the request as someone
        // else's.
        ESSSliderActivity board = openDrawerItem(R.string.ess_trade_board, EssTestSession.signIn("msmith", "Welcome2"));
        weeksAhead(board, 9);
        ESSMainOtherShiftRequest other = ScheduleJobsTest.openRequest(board, monday(9));
        List<String> criteria = Screens.texts(fragment(other, OtherShiftRequestDetailsFragment.class).getView());
        // The length range "00h and 08h" matches the untouched defaults of 00:00 h and 08:00 h
        // asserted above.
        assertTrue(criteria.toString(), criteria.contains("Between 06:00 AM - 02:00 PM") && criteria.contains("Between 00h and 08h") && criteria.contains("Any"));
        ((ViewPager) other.findViewById(R.id.swap_viewpager)).setCurrentItem(1, false);
        idle(1);
        // On the respond page the save button opens the shift bottom sheet; the offer is only sent
        // once a shift is picked there.
        Finger.reachAndTap(fragment(other, ShiftRespondFragment.class).getView().findViewById(R.id.BTN_save));
        idle(1);
        ListView shifts = fragment(other, ShiftSelectBottomSheet.class).getView().findViewById(R.id.bottom_sheet_list_view);
        shifts.performItemClick(shifts.getAdapter().getView(0, null, shifts), 0, 0);
        idle(3);
        assertEquals("Your swap offer is sent.", dialogMessage());
        // The requestNo links the stored request to the responses made against it.
        String requestNo = swapOn(9).get("requestNo").getAsString();
        // The offered shift's start date is compared in BASIC_ISO_DATE form (yyyyMMdd), so the
        // response must carry the week-9 Monday shift.
        assertEquals(monday(9).format(DateTimeFormatter.BASIC_ISO_DATE), find("shiftResponses", "requestNo", requestNo).getAsJsonObject("offeredShift").get("startDate").getAsString());

        // One offer is expected on the Responses page; starring it must turn its stored preference
        // to "Y".
        starMarksResponse(openWeekMonday(9), 1);
        assertEquals("Y", find("shiftResponses", "requestNo", requestNo).get("preference").getAsString());
    }

    /**
     * The colleague's offer is seeded through the HTTP client, not the UI. He withdraws his
     * response, and then the requester withdraws the whole swap.
     */
    @Test
    public void colleagueWithdrawsTheirSwapOfferAndRequesterWithdrawsTheSwap() throws Exception {
        // Week 5 keeps this request apart from those of the other tests.
        swapRequestedByJane(5);
        ESSSliderActivity board = openDrawerItem(R.string.ess_trade_board, EssTestSession.signIn("msmith", "Welcome2"));
        // Same stepping as weeksAhead, written inline.
        for (int i = 0; i < 5; i++) {
            board.findViewById(R.id.IB_week_right).performClick();
            idle(3);
        }
        ESSMainOtherShiftRequest other = ScheduleJobsTest.openRequest(board, monday(5));
        ViewPager pager = other.findViewById(R.id.swap_viewpager);
        // For a colleague who is already part of the swap, page 1 is titled My Response instead of
        // the swap form.
        assertEquals(other.getString(R.string.ess_my_response), pager.getAdapter().getPageTitle(1));
        pager.setCurrentItem(1);
        idle(1);
        View response = fragment(other, ESSOtherSwapShiftMyResponseFragment.class).getView();
        List<String> shown = Screens.texts(response);
        assertTrue(shown.toString(), shown.contains("Pending") && shown.contains("Store 101 Downtown") && shown.contains("08:00 AM"));
        // Withdraw opens a confirmation dialog; the positive button on the next line confirms it.
        click(response.findViewById(R.id.BTN_withdraw));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(3);
        String requestNo = swapOn(5).get("requestNo").getAsString();
        // Withdrawing removes the response record entirely, so the lookup by requestNo finds
        // nothing.
        assertNull(find("shiftResponses", "requestNo", requestNo));

        // Jane's swap still shows Mark's shift that she picked.
        ESSMainMyShiftRequest mine = openWeekMonday(5);
        List<String> details = Screens.texts(fragment(mine, ShiftDetailsFragment.class).getView());
        // The text following the colleague's name must be his shift ending with the time range.
        // This relies on Screens.texts keeping on-screen order.
        assertTrue(details.toString(), details.contains("Mark Smith") && details.get(details.indexOf("Mark Smith") + 1).endsWith(" 08:00 AM - 05:00 PM"));
        // "MySW" on the opening intent marks the shift as the requester's own swap request.
        assertEquals("MySW", mine.getIntent().getStringExtra("requestType"));
        click(fragment(mine, ShiftDetailsFragment.class).getView().findViewById(R.id.BTN_withdraw));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(3);
        // The requester's withdrawal deletes the request record itself.
        assertNull(find("shiftRequests", "requestNo", requestNo));
    }

    /**
     * The offered side: the colleague's own schedule opens his offered Monday shift with its own
     * request type and an Offered To page naming the requester.
     */
    @Test
    public void colleagueSeesTheShiftTheyOfferInASwap() throws Exception {
        swapRequestedByJane(6);
        ESSSliderActivity a = openDrawerItem(R.string.ess_schedule, EssTestSession.signIn("msmith", "Welcome2"));
        for (int i = 0; i < 6; i++) {
            a.findViewById(R.id.IB_week_right).performClick();
            idle(3);
        }
        ESSMainMyShiftRequest offered = openMondayShift(a);
        // "MySWO" marks a shift the signed-in user is offering in someone else's swap.
        assertEquals("MySWO", offered.getIntent().getStringExtra("requestType"));
        ViewPager pager = offered.findViewById(R.id.swap_viewpager);
        assertEquals(offered.getString(R.string.ess_offered_to), pager.getAdapter().getPageTitle(1));
        // Screens.page reads the texts of pager page 1.
        List<String> shown = Screens.page(pager, 1);
        assertTrue(shown.toString(), shown.contains("Jane Doe"));
    }

    /**
     * An extra-work request is written straight into the server list; the colleague answers it
     * from the board, and his schedule then shows the offered shift.
     */
    @Test
    public void offerExtraWorkToAColleagueShowsInOnesWeek() throws Exception {
        LocalDate wednesday = monday(7).plusDays(2);
        JsonObject q = new JsonObject();
        // String fields go in as string properties, numeric ones in the next loop as numbers, so
        // the JSON types match what the server stores.
        for (String[] f : new String[][] {{"requestNo", "950"}, {"requestType", "EW"}, {"requestorId", "5001"}, {"requestorName", "Jane Doe"},
                {"notes", "Extra hours"}, {"unitId", "101"}, {"staffGroupId", "1"}, {"shiftDate", wednesday.format(DateTimeFormatter.BASIC_ISO_DATE)}}) {
            q.addProperty(f[0], f[1]);
        }
        // Each pair is an index into the name array and a value; for example {4, 540} sets
        // "startTime" to 540, and genShiftId gets the Wednesday's epoch day.
        for (long[] f : new long[][] {{0, 0}, {1, 101}, {2, wednesday.toEpochDay()}, {3, 0}, {4, 540}, {5, 240}}) {
            q.addProperty(new String[] {"requestDate", "unitSkey", "genShiftId", "shiftSeqNo", "startTime", "duration"}[(int) f[0]], f[1]);
        }
        // The record is appended to the live server list, so the board request that follows sees
        // it.
        TestServer.get().state().list("ess", "shiftRequests").add(q);
        ESSSliderActivity board = openDrawerItem(R.string.ess_trade_board, EssTestSession.signIn("msmith", "Welcome2"));
        weeksAhead(board, 7);
        ESSMainOtherShiftRequest other = ScheduleJobsTest.openRequest(board, wednesday);
        ((ViewPager) other.findViewById(R.id.swap_viewpager)).setCurrentItem(1);
        idle(1);
        // For extra work the save button sends the offer directly, with no shift bottom sheet,
        // hence the different message.
        click(fragment(other, ShiftRespondFragment.class).getView().findViewById(R.id.BTN_save));
        idle(3);
        assertEquals("Your offer is sent.", dialogMessage());
        // The response is stored under the responder's personId.
        assertEquals("5002", find("shiftResponses", "requestNo", "950").get("personId").getAsString());

        ESSSliderActivity a = openDrawerItem(R.string.ess_schedule, EssTestSession.signIn("msmith", "Welcome2"));
        weeksAhead(a, 7);
        ViewGroup rows = a.findViewById(R.id.LL_sch_main);
        // Rows are tapped in order until one opens an intent typed "MyEWO"; rows that open nothing
        // leave a null intent and are skipped.
        for (int i = 0; i < rows.getChildCount(); i++) {
            Finger.tap(rows.getChildAt(i));
            Intent open = shadowOf(a).getNextStartedActivity();
            if (open != null && "MyEWO".equals(open.getStringExtra("requestType"))) {
                ESSMainMyShiftRequest offered = Robolectric.buildActivity(ESSMainMyShiftRequest.class, open).setup().get();
                idle(3);
                ViewPager pager = offered.findViewById(R.id.swap_viewpager);
                assertEquals(offered.getString(R.string.ess_offered_to), pager.getAdapter().getPageTitle(1));
                List<String> shown = Screens.page(pager, 1);
                assertTrue(shown.toString(), shown.contains("Jane Doe"));
                return;
            }
        }
        // Reached only when no row of the week opened the extra-work offer.
        throw new AssertionError("no shift with the extra work offer");
    }

    /** Jane finds her advertised Monday shift in the trade board's My Requests; a tap on the middle of its row opens it; Mark's and Alex's offers read whole; her pick goes from Mark to Alex and back. */
    @Test
    @Config(qualifiers = "en-rUS-w320dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text is measured for real
    public void pickAPreferredResponderAmongOffers() throws Exception {
        // Request 951 gets two responses, from 5002 and 5003, for the week-8 Monday.
        ScheduleJobsTest.seedRequest(951, 5001, "Jane Doe", monday(8), 1, 540, 480);
        ScheduleJobsTest.seedResponse(951, 5002, "Mark Smith", 20260101100000L, "I can take it");
        ScheduleJobsTest.seedResponse(951, 5003, "Alex Kim", 20260101110000L, "Me too");
        // openOwnAdvert(8) opens the same week's request from My Requests.
        ESSMainMyShiftRequest mine = openOwnAdvert(8);
        starMarksResponse(mine, 2);
        // This reads the response that find returns for 951; the per-person checks at the end are
        // the exact ones.
        assertEquals("Y", find("shiftResponses", "requestNo", "951").get("preference").getAsString());
        // OK on the message, then Alex's star, then Mark's grey one again: each grey star asks to select its offer.
        RecyclerView list = fragment(mine, SelectPreferencesFragment.class).getView().findViewById(R.id.lv_response_list);
        // Each pass first dismisses the dialog left open by the previous step, then taps that
        // name's grey star, expects the select prompt and confirms it.
        for (String name : new String[] {"Alex Kim", "Mark Smith"}) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // With exactly two rows, row 0 is used if it holds the name, and row 1 otherwise.
            Finger.tap(list.getChildAt(Screens.texts(list.getChildAt(0)).contains(name) ? 0 : 1).findViewById(R.id.BTN_preference));
            assertEquals(mine.getString(R.string.ess_select_pref_msg), dialogMessage());
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle(3);
        }
        // Starring moved the choice to 5003 and back, so 5002 ends with "Y" and 5003 with "N".
        assertEquals("Y", find("shiftResponses", "personId", "5002").get("preference").getAsString());
        assertEquals("N", find("shiftResponses", "personId", "5003").get("preference").getAsString());
    }

    /** Eight offers, six rows on the screen: Jane stars Mark, drags to the list's end, stars Ana, then Pat; every row, shown or bound again after a drag back, shows Pat's choice alone. */
    @Test
    @Config(qualifiers = "en-rUS-w320dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // rows as tall as on a device
    public void starsOfALongListOfOffersShowTheServersChoice() throws Exception {
        // Request 952 gets eight responses, with personIds 5002 to 5009 in the order of the names.
        ScheduleJobsTest.seedRequest(952, 5001, "Jane Doe", monday(10), 1, 540, 480);
        String[] names = {"Mark Smith", "Alex Kim", "Lee Ray", "Pat Cole", "Kim Ito", "Sam Roy", "Joe Fox", "Ana Diaz"};
        for (int i = 0; i < names.length; i++) {
            ScheduleJobsTest.seedResponse(952, 5002 + i, names[i], 20260101100000L + i, "Me");
        }
        ESSMainMyShiftRequest mine = openOwnAdvert(10);
        // Tab 1 is the Responses page.
        Finger.tap(((TabLayout) mine.findViewById(R.id.tabs)).getTabAt(1).view);
        Finger.frames(mine.findViewById(R.id.swap_viewpager));
        RecyclerView list = fragment(mine, SelectPreferencesFragment.class).getView().findViewById(R.id.lv_response_list);
        star(list, "Mark Smith");
        // After this drag the later rows are bound; the drag back at 282 rebinds rows that were
        // recycled away.
        Finger.drag(list, 2000);
        star(list, "Ana Diaz");
        star(list, "Pat Cole");
        // Only rows attached at this moment are checked.
        starsShow(list, "Pat Cole");
        // A grey star asks first; the negative button cancels, so the server's choice stays the
        // last one starred.
        Finger.tap(starOf(list, "Ana Diaz"));
        assertEquals(mine.getString(R.string.ess_select_pref_msg), dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Finger.drag(list, -2000);
        // Rebound rows must still draw the last starred choice and no earlier one.
        starsShow(list, "Pat Cole");
    }

    /**
     * Robin Lee (5004) is a floater (FLOATER_VERSION 2) whose saved stores are S102 and S103: the trade
     * board's filter button opens the store picker with the hierarchy; keeping only Store 103 saves it
     * and narrows the board's other-store requests to that store.
     */
    @Test
    public void floaterPicksTheStoresOfTheTradeBoard() throws Exception {
        // Two requests are placed in different stores, S102 and S103, by overwriting unitId after
        // seeding.
        ScheduleJobsTest.seedRequest(961, 5002, "Mark Smith", monday(0), 5, 480, 540);
        find("shiftRequests", "requestNo", "961").addProperty("unitId", "S102");
        ScheduleJobsTest.seedRequest(962, 5001, "Jane Doe", monday(0).plusDays(2), 2, 480, 480);
        find("shiftRequests", "requestNo", "962").addProperty("unitId", "S103");
        ESSSliderActivity board = openDrawerItem(R.string.ess_trade_board, EssTestSession.signIn("rlee", "Welcome4"));
        ImageButton filter = board.findViewById(R.id.BTN_filter);
        // The filter icon already uses its selected drawable because this floater has saved
        // stores.
        assertEquals(R.drawable.ic_action_filter_selected, shadowOf(filter.getDrawable()).getCreatedFromResId());
        click(board.findViewById(R.id.other_request_popup));
        idle(1);
        // laidOut forces a tall layout so every row is bound before the texts are read.
        List<String> shown = laidOut(board.findViewById(R.id.LV_req_details));
        assertTrue(shown.toString(), shown.contains("S102") && shown.contains("S103"));

        click(filter);
        // The filter starts the picker for a result, so the intent comes from
        // getNextStartedActivityForResult.
        Intent open = shadowOf(board).getNextStartedActivityForResult().intent;
        ESSSelectFloaterStoreActivity picker = Robolectric.buildActivity(ESSSelectFloaterStoreActivity.class, open).setup().get();
        idle(3);
        View stores = picker.findViewById(R.id.recycler_view_store);
        // The district heads the list, followed by its two stores.
        assertEquals(Arrays.asList("North District", "Store 102 Uptown", "Store 103 Harbor"), laidOut(stores));
        // Store 102 starts out selected, so clicking it deselects it and leaves only Store 103.
        Screens.clickRow(stores, "Store 102 Uptown");
        click(picker.findViewById(R.id.BTN_save));
        idle(3);
        assertEquals("Your preferred stores are saved.", dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(1);
        assertTrue(picker.isFinishing());
        // The saved list is checked as raw JSON, a one-element array.
        assertEquals("[\"S103\"]", find("employees", "personId", "5004").get("preferredStoreList").toString());
        // The board only refilters once the picker's result is handed back.
        shadowOf(board).receiveResult(open, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        idle(3);
        shown = laidOut(board.findViewById(R.id.LV_req_details));
        // Only the S103 request remains after filtering.
        assertTrue(shown.toString(), shown.contains("S103") && !shown.contains("S102"));
    }

    /** Jane picks Mark and one of his shifts, then Alex, who works two shifts that week: the shift field is emptied, and save asks for one of Alex's shifts. */
    @Test
    @Config(qualifiers = "en-rUS-w320dp-h640dp")
    public void anotherColleagueDropsTheShiftPickedOfTheFirst() throws Exception {
        // Two Monday-independent shifts for 5003 are added: dayOfWeek is 3 + 2·i, so 3 and then 5.
        com.google.gson.JsonArray roster = TestServer.get().state().list("ess", "roster");
        JsonObject[] alex = new JsonObject[2];
        for (int i = 0; i < 2; i++) {
            // Gson's JsonParser is lenient, so unquoted keys and single-quoted values are
            // accepted.
            alex[i] = new com.google.gson.JsonParser().parse("{personId:5003,dayOfWeek:" + (3 + 2 * i) + ",startTime:600,duration:300,staffGroupId:'1',unitId:'101'}").getAsJsonObject();
            roster.add(alex[i]);
        }
        try {
            swapWithAlexAfterMark();
        } finally {
            // Removing the exact objects added keeps the shared roster unchanged for other tests,
            // even when the swap steps fail.
            roster.remove(alex[0]);
            roster.remove(alex[1]);
        }
    }

    /**
     * Picks the first colleague and one of his shifts, then switches to a second colleague without
     * picking a shift.
     */
    private static void swapWithAlexAfterMark() throws Exception {
        ESSMainMyShiftRequest mine = openWeekMonday(11);
        ((ViewPager) mine.findViewById(R.id.swap_viewpager)).setCurrentItem(1, false);
        idle(1);
        View swap = fragment(mine, SwapShiftRequestFragment.class).getView();
        for (String colleague : new String[] {"Mark Smith", "Alex Kim"}) {
            Finger.reachAndTap(swap.findViewById(R.id.ET_select_emp));
            Intent open = shadowOf(mine).getNextStartedActivity();
            ESSSelectorActivity picker = Robolectric.buildActivity(ESSSelectorActivity.class, open).setup().get();
            idle(3);
            Screens.clickRow(picker.findViewById(R.id.recycler_view_selection), colleague);
            idle(3);
            shadowOf(mine).receiveResult(open, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
            idle(3);
            // A shift is picked only for the first colleague; the second is left without one.
            if (colleague.startsWith("Mark")) {
                Finger.reachAndTap(swap.findViewById(R.id.tv_select_shift));
                idle(1);
                ListView shifts = fragment(mine, ShiftSelectBottomSheet.class).getView().findViewById(R.id.bottom_sheet_list_view);
                shifts.performItemClick(shifts.getAdapter().getView(0, null, shifts), 0, 0);
                idle(1);
            }
        }
        // Changing the colleague must empty the shift chosen for the previous one.
        assertEquals("", ((TextView) swap.findViewById(R.id.tv_select_shift)).getText().toString());
        Finger.reachAndTap(swap.findViewById(R.id.BTN_save));
        idle(4);
        // Save is refused with the select-shift message.
        assertEquals(mine.getString(R.string.ess_sel_shift_swap_with_msg), dialogMessage());
        // Because save was refused, nothing is stored for week 11.
        assertNull(swapOn(11));
    }

    /** Jane asks any associate, picks Monday, turns All on and off again, then picks Tuesday: only Tuesday is sent. */
    @Test
    @Config(qualifiers = "en-rUS-w320dp-h640dp")
    public void daysClearedByAllAreNotSent() throws Exception {
        // Day-criteria test in week 12, on the any-associate form.
        ESSMainMyShiftRequest mine = openWeekMonday(12);
        ((ViewPager) mine.findViewById(R.id.swap_viewpager)).setCurrentItem(1, false);
        idle(1);
        View swap = fragment(mine, SwapShiftRequestFragment.class).getView();
        Finger.reachAndTap(swap.findViewById(R.id.rb_multiple_associates));
        // The clicks go Monday, All, All, Tuesday; the second All click clears the days the first
        // one set, Monday included.
        for (int id : new int[] {R.id.swap_mon, R.id.swap_all, R.id.swap_all, R.id.swap_tue}) {
            click(swap.findViewById(id));
        }
        click(swap.findViewById(R.id.BTN_save));
        idle(4);
        assertEquals("Your swap request is submitted.", dialogMessage());
        // shiftDays is a comma-terminated list of day tags; with Tuesday alone it is that tag
        // followed by one comma.
        assertEquals(swap.findViewById(R.id.swap_tue).getTag() + ",", swapOn(12).getAsJsonObject("swapDetails").get("shiftDays").getAsString());
    }

    /** A store group of Robin's district that has no stores yet: the store picker still lists the district and its stores. */
    @Test
    public void floaterStorePickerListsStoresBesideAnEmptyStoreGroup() throws Exception {
        // A group unit with no stores under it is added to the district's hierarchy.
        JsonObject group = new JsonObject();
        for (String[] f : new String[][] {{"unitId", "G12"}, {"unitName", "North District new stores"}, {"parentUnitId", "D10"}, {"unitCategory", "G"}}) {
            group.addProperty(f[0], f[1]);
        }
        // unitSkey and unitOrgLevel are numbers, so they are added outside the string loop.
        group.addProperty("unitSkey", 112);
        group.addProperty("unitOrgLevel", 5);
        com.google.gson.JsonArray hierarchy = TestServer.get().state().list("ess", "unitHierarchy");
        hierarchy.add(group);
        try {
            ESSSliderActivity board = openDrawerItem(R.string.ess_trade_board, EssTestSession.signIn("rlee", "Welcome4"));
            click(board.findViewById(R.id.BTN_filter));
            Intent open = shadowOf(board).getNextStartedActivityForResult().intent;
            ESSSelectFloaterStoreActivity picker = Robolectric.buildActivity(ESSSelectFloaterStoreActivity.class, open).setup().get();
            idle(3);
            // The expected list is the same as in the floater store test, so the empty group
            // leaves it unchanged.
            assertEquals(Arrays.asList("North District", "Store 102 Uptown", "Store 103 Harbor"), laidOut(picker.findViewById(R.id.recycler_view_store)));
        } finally {
            // The group is removed again even if the assertions fail.
            hierarchy.remove(group);
        }
    }

    @Test
    @Config(qualifiers = "en-rUS-w320dp-h640dp")
    public void tradeBoardLegendNamesItsMarks() throws Exception {
        // The legend opens from the board and lists exactly three marks in this order.
        ESSSliderActivity board = openDrawerItem(R.string.ess_trade_board, EssTestSession.signIn("msmith", "Welcome2"));
        Finger.tap(board.findViewById(R.id.BTN_legend));
        idle(1);
        List<String> shown = Screens.texts(fragment(board, ShiftTradeboardLegendFragment.class).getView());
        assertEquals(Arrays.asList("Available Shift", "Responded", "Extra Work"), shown);
    }

    // ---- helpers ----

    /** Opens the Responses page of one's own request with that many offers: each offer's date, time and colleague read whole on one line; Mark Smith's star, tapped by finger, stars his answer. */
    private static void starMarksResponse(ESSMainMyShiftRequest mine, int offers) throws InterruptedException {
        // Tab 1 is tapped by finger, and the pager's frames run before the list is read.
        Finger.tap(((TabLayout) mine.findViewById(R.id.tabs)).getTabAt(1).view);
        Finger.frames(mine.findViewById(R.id.swap_viewpager));
        idle(1);
        RecyclerView list = fragment(mine, SelectPreferencesFragment.class).getView().findViewById(R.id.lv_response_list);
        // The count holds only while every offer's row is attached, so it fits short lists.
        assertEquals(offers, list.getChildCount());
        View marks = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            for (int id : new int[] {R.id.tv_shift_date_time, R.id.tv_responder_name}) {
                TextView text = list.getChildAt(i).findViewById(id);
                // The message carries the row text and its width to show where the line broke.
                assertEquals(text.getText() + " at " + text.getWidth() + " px", 1, text.getLayout().getLineCount());
                // No characters may be elided on the single line.
                assertEquals(0, text.getLayout().getEllipsisCount(0));
            }
            // Keeps the last row that holds the name; the tap below uses it.
            marks = Screens.texts(list.getChildAt(i)).contains("Mark Smith") ? list.getChildAt(i) : marks;
        }
        assertTrue("no offer of Mark Smith", marks != null);
        Finger.tap(marks.findViewById(R.id.BTN_preference));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(3);
    }

    /** The star of the shown row of that name, tapped by finger and confirmed; OK on the server's message. */
    private static void star(RecyclerView list, String name) throws InterruptedException {
        // The first positive button confirms the prompt; after the wait, the second one dismisses
        // the server's reply.
        Finger.tap(starOf(list, name));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(3);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /**
     * Searches only the attached rows, so a row scrolled out of view fails here.
     */
    private static View starOf(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Screens.texts(list.getChildAt(i)).contains(name)) {
                return list.getChildAt(i).findViewById(R.id.BTN_preference);
            }
        }
        throw new AssertionError("no shown offer of " + name);
    }

    /** Every row of the list is drawn with the chosen star for that name only, the grey star for the others. */
    private static void starsShow(RecyclerView list, String chosen) {
        // Each row's star background must come from the selected drawable exactly when the row
        // holds the chosen name.
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> row = Screens.texts(list.getChildAt(i));
            assertEquals(row.toString(), row.contains(chosen) ? R.drawable.ess_star_selected : R.drawable.ess_star,
                    shadowOf(list.getChildAt(i).findViewById(R.id.BTN_preference).getBackground()).getCreatedFromResId());
        }
    }

    /** The trade board's My Requests of that many weeks ahead: a tap on the middle of the request's row opens one's advertised shift. */
    private static ESSMainMyShiftRequest openOwnAdvert(int weeks) throws Exception {
        // My Requests is selected before stepping weeks, so the weeks are stepped within that
        // segment.
        ESSSliderActivity board = openDrawerItem(R.string.ess_trade_board);
        Finger.tap(board.findViewById(R.id.seg_rb_my_requests));
        idle(3);
        weeksAhead(board, weeks);
        // The row at index 1 of the week is tapped.
        Finger.reachAndTap(((ViewGroup) board.findViewById(R.id.LL_sch_main)).getChildAt(1));
        Intent open = shadowOf(board).getNextStartedActivity();
        assertTrue("the row's tap opened nothing", open != null);
        ESSMainMyShiftRequest mine = Robolectric.buildActivity(ESSMainMyShiftRequest.class, open).setup().get();
        idle(3);
        // "MyAD" marks one's own advertised shift.
        assertEquals("MyAD", mine.getIntent().getStringExtra("requestType"));
        return mine;
    }

    /** The texts of a list laid out tall, so that it binds all its rows. */
    private static List<String> laidOut(View list) {
        // RecyclerView binds only rows that fit in its laid-out height. Measuring and laying out
        // exactly 1080×3000 makes room for all rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 3000);
        return Screens.texts(list);
    }

    /**
     * Each step taps the week-forward button and waits.
     */
    private static void weeksAhead(ESSSliderActivity a, int weeks) throws InterruptedException {
        for (int i = 0; i < weeks; i++) {
            a.findViewById(R.id.IB_week_right).performClick();
            idle(3);
        }
    }

    /** Jane asks Mark, through the app's client, to swap her Monday shift of that week for his Monday shift (roster lines 1 and 5). */
    private static void swapRequestedByJane(int weeks) throws Exception {
        // The activity is built but not set up; it serves only as the Context for resources and
        // the client.
        ESSSliderActivity a = Robolectric.buildActivity(ESSSliderActivity.class, EssTestSession.signIn()).get();
        // The URL is the request path plus the Monday's epoch day and the fixed suffix "/1/101".
        String url = a.getString(R.string.swap_shift_req) + monday(weeks).toEpochDay() + "/1/101";
        // The body names colleague 5002 and his shift sequence number 5.
        String reply = RwsHttpClient.send(url, "{\"notes\":\"Swap?\",\"requestDetailsObj\":{\"personId\":5002,\"shiftSeqNo\":5}}", "POST", a.getString(R.string.json), a);
        // The reply doubles as the failure message, so a refusal shows the server's text.
        assertTrue(reply, reply.contains("submitted"));
    }

    /**
     * Returns whatever find gives for that Monday's date in yyyyMMdd form; test 369 expects null
     * when nothing was stored.
     */
    private static JsonObject swapOn(int weeks) throws Exception {
        return find("shiftRequests", "shiftDate", monday(weeks).format(DateTimeFormatter.BASIC_ISO_DATE));
    }

    /**
     * Signs in through the one-argument openDrawerItem, steps forward the given number of weeks
     * and opens that week's Monday shift.
     */
    private static ESSMainMyShiftRequest openWeekMonday(int weeks) throws Exception {
        ESSSliderActivity a = openDrawerItem(R.string.ess_schedule);
        for (int i = 0; i < weeks; i++) {
            a.findViewById(R.id.IB_week_right).performClick();
            idle(3);
        }
        return openMondayShift(a);
    }

    /** Taps a time field and picks hour:00 with the AM (17) or PM (18) box. */
    private static void pickTime(ESSMainMyShiftRequest a, View field, String hour, String amPm) throws Exception {
        // click asserts the field is visible and enabled before opening the picker.
        click(field);
        idle(1);
        View picker = fragment(a, TimePickerFragment3.class).getView();
        // The picker's boxes are tagged; they are clicked in order: the hour, then "13", then the
        // AM/PM box.
        for (String tag : new String[] {hour, "13", amPm}) {
            click(picker.findViewWithTag(tag));
        }
        idle(1);
    }

    /**
     * performClick fires even on hidden or disabled views, so the assertion first makes a click on
     * a control the user could not press fail the test.
     */
    private static void click(View v) {
        assertTrue(v.isShown() && v.isEnabled());
        v.performClick();
    }
}
