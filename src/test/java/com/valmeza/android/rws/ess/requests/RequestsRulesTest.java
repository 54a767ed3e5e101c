/*
 * Checks three rules behind the day-off request jobs under Robolectric, using helpers shared from
 * RequestsJobsTest: the request list parser reached through FieldFactorySelector, the add form
 * refusing a start date before today, and a refusal sent back by TestServer shown in a dialog.
 * Before each test, the server's leave request list is emptied in place and the static selected
 * request is cleared. Each test therefore starts with no requests and can count exactly what its
 * own taps sent.
 */
package com.valmeza.android.rws.ess.requests;

import static com.valmeza.android.rws.ess.requests.RequestsJobsTest.open;
import static com.valmeza.android.rws.ess.requests.RequestsJobsTest.openDrawerItem;
import static com.valmeza.android.rws.ess.requests.RequestsJobsTest.openSlider;
import static com.valmeza.android.rws.ess.requests.RequestsJobsTest.request;
import static com.valmeza.android.rws.ess.requests.RequestsJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.valmeza.android.TestServer;
import com.valmeza.android.rws.ess.dashboard.ESSSliderActivity;
import com.valmeza.android.rws.ess.model.RequestList;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.util.AppState;
import com.valmeza.android.rws.ess.util.FieldFactorySelector;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The rules the request jobs rest on: the request list parser, the form's date check, the server's refusal shown. */
@RunWith(RobolectricTestRunner.class)
public class RequestsRulesTest {
    /**
     * The same array object as the server's leaveRequests list, so adding to it seeds the server
     * and its size shows what the app sent.
     */
    private JsonArray requests;

    @Before
    public void clear() throws Exception {
        requests = TestServer.get().state().list("ess_requests", "leaveRequests");
        // AppState is static and outlives a test, so a request selected by an earlier test would
        // otherwise carry into this one.
        AppState.selectedRequest = null;
        // Elements are removed one by one rather than the field being reassigned, because the
        // server keeps reading this same array object.
        while (requests.size() > 0) {
            requests.remove(0);
        }
    }

    @Test
    public void requestListParserKeepsTypesAndWrapsDurationsPastMidnight() {
        // Two requests serialized by the shared request helper are joined into one JSON array
        // text, the input the parser takes.
        String json = "[" + request(1, "1001", "T", "20261203", "1320", "120", "DOC", "R") + ","
                + request(2, "1001", "D", "20261204", "0", "0", "VAC", "A") + "]";
        RequestList list = (RequestList) new FieldFactorySelector().createField(json, 3, "JSON", RuntimeEnvironment.getApplication());
        assertEquals(2, list.size());
        assertEquals("T", list.get(0).getType());
        assertEquals("240", list.get(0).getDuration());
        assertEquals("D", list.get(1).getType());
        // The effective date comes back as the integer form of the eight-digit text given to the
        // helper.
        assertEquals(20261204, list.get(1).getEffDateSkey());
        // a request without the employee's comment fails the whole list
        assertNull(new FieldFactorySelector().createField(json.replace("\"empComment\":\"\",", ""), 3, "JSON",
                RuntimeEnvironment.getApplication()));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w320dp-h640dp")
    public void dayOffStartingBeforeTodayIsRefusedWithoutACall() throws Exception {
        Activity add = openAddRequest();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // Yesterday is formatted with the slashed pattern kept in AppState and the default locale,
        // and put straight into the form's date fields.
        String date = new SimpleDateFormat(AppState.dateFormatSlashed, Locale.getDefault()).format(yesterday.getTime());
        ((TextView) add.findViewById(R.id.tv_reason)).setText("Personal");
        ((TextView) add.findViewById(R.id.tv_start_dt)).setText(date);
        ((TextView) add.findViewById(R.id.tv_end)).setText(date);
        // The save tap must end in the form's own start-date message and leave the server list
        // empty, so the check ran before any request was sent.
        com.valmeza.android.Finger.tap(add.findViewById(R.id.btn_save));
        RequestsJobsTest.idle(1000);
        assertEquals(add.getString(R.string.ess_start_date_gt_curr_date), message(ShadowDialog.getLatestDialog()));
        assertEquals(0, requests.size());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w320dp-h640dp")
    public void dayOffOverlappingAnotherRequestShowsTheServersRefusal() throws Exception {
        // Today's date as eight digits, the form the request helper takes; the seeded request on
        // that day is what the server's refusal below is about.
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new java.util.Date());
        requests.add(request(1, "1001", "T", today, "600", "720", "DOC", "R"));
        Activity add = openAddRequest();
        Intent pick = null;
        // The reason picker is a separate activity; its result is fed back directly with a code
        // and a description instead of running the picker.
        com.valmeza.android.Finger.tap(add.findViewById(R.id.tv_reason));
        pick = shadowOf(add).getNextStartedActivity();
        Intent chosen = new Intent().putExtra("REASON_CODE", "PER").putExtra("REASON_DESC", "Personal");
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, chosen);
        RequestsJobsTest.idle(500);
        com.valmeza.android.Finger.tap(add.findViewById(R.id.btn_save));
        // waitFor polls until the newest dialog is showing with the server's text; the list still
        // holding only the seeded entry shows that nothing was added.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && "Another request already covers these dates.".equals(message(ShadowDialog.getLatestDialog())));
        assertEquals(1, requests.size());
    }

    /**
     * Opens the slider, taps the add button inside the requests drawer item's view, and builds the
     * activity that tap started.
     */
    private static Activity openAddRequest() throws Exception {
        ESSSliderActivity slider = openSlider();
        com.valmeza.android.Finger.tap(openDrawerItem(slider, R.string.ess_requests).getView().findViewById(R.id.BTN_add_day_off));
        return open(shadowOf(slider).getNextStartedActivity());
    }

    /**
     * Reads a dialog's standard message view and returns null when there is no dialog or the
     * dialog has no such view.
     */
    private static String message(Dialog dialog) {
        TextView view = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return view == null ? null : view.getText().toString();
    }
}
