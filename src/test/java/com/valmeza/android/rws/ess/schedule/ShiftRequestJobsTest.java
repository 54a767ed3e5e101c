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
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.valmeza.android.rws.ess.EssTestSession;
import com.valmeza.android.rws.ess.dashboard.ESSSliderActivity;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.shiftrequest.ESSMainMyShiftRequest;
import com.valmeza.android.rws.ess.shiftrequest.ESSMainOtherShiftRequest;
import com.valmeza.android.rws.ess.shiftrequest.ESSOtherSwapShiftMyResponseFragment;
import com.valmeza.android.rws.ess.shiftrequest.ESSSelectorActivity;
import com.valmeza.android.rws.ess.shiftrequest.ShiftDetailsFragment;
import com.valmeza.android.rws.ess.shiftrequest.ShiftSelectBottomSheet;
import com.valmeza.android.rws.ess.shiftrequest.SwapShiftRequestFragment;
import com.valmeza.android.rws.ess.timecard.Screens;
import com.valmeza.android.rws.ess.util.RwsHttpClient;

import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Shift swaps through the schedule screens (see ScheduleJobsTest for the seed): Jane Doe (5001)
 * asks Mark Smith (5002) to swap her Monday shift for one of his shifts of that week.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rUS-w480dp-h2000dp")
public class ShiftRequestJobsTest {

    @Test
    public void swapAShiftWithAColleague() throws Exception {
        ESSMainMyShiftRequest mine = openWeekMonday(3);
        ViewPager pager = mine.findViewById(R.id.swap_viewpager);
        assertEquals(mine.getString(R.string.ess_swap), pager.getAdapter().getPageTitle(1));
        pager.setCurrentItem(1);
        idle(1);
        View swap = fragment(mine, SwapShiftRequestFragment.class).getView();
        click(swap.findViewById(R.id.ET_select_emp));
        Intent open = shadowOf(mine).getNextStartedActivity();
        assertTrue(open.getSerializableExtra("SEL_DATE") instanceof Date);
        ESSSelectorActivity picker = Robolectric.buildActivity(ESSSelectorActivity.class, open).setup().get();
        idle(3);
        Screens.clickRow(picker.findViewById(R.id.recycler_view_selection), "Mark Smith");
        idle(3);
        assertTrue(picker.isFinishing());
        shadowOf(mine).receiveResult(open, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        idle(3);
        click(swap.findViewById(R.id.tv_select_shift));
        idle(1);
        ListView shifts = fragment(mine, ShiftSelectBottomSheet.class).getView().findViewById(R.id.bottom_sheet_list_view);
        shifts.performItemClick(shifts.getAdapter().getView(0, null, shifts), 0, 0);
        idle(1);
        click(swap.findViewById(R.id.BTN_save));
        idle(4);
        assertEquals("Your swap request is submitted.", dialogMessage());
        JsonObject request = swapOn(3);
        assertEquals("SW", request.get("requestType").getAsString());
        assertEquals("5002", request.get("swapWith").getAsString());
    }

    @Test
    public void colleagueWithdrawsTheirSwapOfferAndRequesterWithdrawsTheSwap() throws Exception {
        swapRequestedByJane(5);
        ESSSliderActivity board = openDrawerItem(R.string.ess_trade_board, EssTestSession.signIn("msmith", "Welcome2"));
        for (int i = 0; i < 5; i++) {
            board.findViewById(R.id.IB_week_right).performClick();
            idle(3);
        }
        ESSMainOtherShiftRequest other = ScheduleJobsTest.openRequest(board, monday(5));
        ViewPager pager = other.findViewById(R.id.swap_viewpager);
        assertEquals(other.getString(R.string.ess_my_response), pager.getAdapter().getPageTitle(1));
        pager.setCurrentItem(1);
        idle(1);
        click(fragment(other, ESSOtherSwapShiftMyResponseFragment.class).getView().findViewById(R.id.BTN_withdraw));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(3);
        String requestNo = swapOn(5).get("requestNo").getAsString();
        assertNull(find("shiftResponses", "requestNo", requestNo));

        ESSMainMyShiftRequest mine = openWeekMonday(5);
        assertEquals("MySW", mine.getIntent().getStringExtra("requestType"));
        click(fragment(mine, ShiftDetailsFragment.class).getView().findViewById(R.id.BTN_withdraw));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(3);
        assertNull(find("shiftRequests", "requestNo", requestNo));
    }

    @Test
    public void colleagueSeesTheShiftTheyOfferInASwap() throws Exception {
        swapRequestedByJane(6);
        ESSSliderActivity a = openDrawerItem(R.string.ess_schedule, EssTestSession.signIn("msmith", "Welcome2"));
        for (int i = 0; i < 6; i++) {
            a.findViewById(R.id.IB_week_right).performClick();
            idle(3);
        }
        ESSMainMyShiftRequest offered = openMondayShift(a);
        assertEquals("MySWO", offered.getIntent().getStringExtra("requestType"));
        ViewPager pager = offered.findViewById(R.id.swap_viewpager);
        assertEquals(offered.getString(R.string.ess_offered_to), pager.getAdapter().getPageTitle(1));
        List<String> shown = Screens.page(pager, 1);
        assertTrue(shown.toString(), shown.contains("Jane Doe"));
    }

    // ---- helpers ----

    /** Jane asks Mark, through the app's client, to swap her Monday shift of that week for his Monday shift (roster lines 1 and 5). */
    private static void swapRequestedByJane(int weeks) throws Exception {
        ESSSliderActivity a = Robolectric.buildActivity(ESSSliderActivity.class, EssTestSession.signIn()).get();
        String url = a.getString(R.string.swap_shift_req) + monday(weeks).toEpochDay() + "/1/101";
        String reply = RwsHttpClient.send(url, "{\"notes\":\"Swap?\",\"requestDetailsObj\":{\"personId\":5002,\"shiftSeqNo\":5}}", "POST", a.getString(R.string.json), a);
        assertTrue(reply, reply.contains("submitted"));
    }

    private static JsonObject swapOn(int weeks) throws Exception {
        return find("shiftRequests", "shiftDate", monday(weeks).format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE));
    }

    private static ESSMainMyShiftRequest openWeekMonday(int weeks) throws Exception {
        ESSSliderActivity a = openDrawerItem(R.string.ess_schedule);
        for (int i = 0; i < weeks; i++) {
            a.findViewById(R.id.IB_week_right).performClick();
            idle(3);
        }
        return openMondayShift(a);
    }

    private static void click(View v) {
        assertTrue(v.isShown() && v.isEnabled());
        v.performClick();
    }
}
