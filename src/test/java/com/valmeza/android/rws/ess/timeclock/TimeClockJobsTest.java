/*
 * Robolectric tests drive the time clock screen against the shared test server, then check the
 * punches the server recorded. Each test signs in (or goes through the splash and login screens)
 * and opens the time clock. It feeds ESSLocationActivity a location fix, types a badge and taps
 * punch or dialog buttons. Results are read from the alert text and from the server's ess_timecard
 * data through lastPunch. The tests share the activity field, static AppState values, the server's
 * JSON data and the default time zone; tests that change these put them back in finally blocks.
 * locate must run only after the screen has started its location request, because it consumes that
 * request.
 */
package com.valmeza.android.rws.ess.timeclock;

import static com.valmeza.android.rws.ess.timecard.Screens.await;
import static com.valmeza.android.rws.ess.timecard.Screens.awaitAlert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.provider.Settings;
import android.text.InputType;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valmeza.android.Finger;
import com.valmeza.android.TestServer;
import com.valmeza.android.rws.ess.EssTestSession;
import com.valmeza.android.rws.ess.activity.ESSLoginActivity;
import com.valmeza.android.rws.ess.activity.ESSSplashActivity;
import com.valmeza.android.rws.ess.core.ESSApplication;
import com.valmeza.android.rws.ess.dashboard.ESSSliderActivity;
import com.valmeza.android.rws.ess.model.DetailResponse;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.timecard.Screens;
import com.valmeza.android.rws.ess.util.AppState;
import com.valmeza.android.rws.ess.util.FieldFactorySelector;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** jdoe (badge = employee id 1001) punches at the time clock of Store 101 (data/ess_timecard.json storeLocations). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h640dp", shadows = TimeClockJobsTest.PlayServicesPresent.class)
public class TimeClockJobsTest {

    /** The device has Google Play services. */
    @Implements(GooglePlayServicesUtil.class)
    public static class PlayServicesPresent {
        @Implementation
        public static int isGooglePlayServicesAvailable(Context context) {
            // 0 is the Play services success code (ConnectionResult.SUCCESS), so the app sees Play
            // services as installed and usable.
            return 0;
        }
    }

    /**
     * The screen under test. openTimeClock sets it to the drawer activity, and the shortcut test
     * sets it to the login screen. locate, awaitButtons and every view lookup read from it.
     */
    private FragmentActivity activity;

    /** The device's location is on, and the app may read it. */
    @Before
    public void allowLocation() {
        // Grants both location permissions to the Robolectric application, so the app's permission
        // checks pass without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // High-accuracy location mode in the secure settings marks device location as switched on.
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
    }

    /** Signs jdoe in (mobile clock on), opens the drawer's Time clock and hands it a location fix. */
    private void openTimeClock(double latitude, double longitude) throws Exception {
        // signIn returns the intent that starts the drawer activity. The static mobile clock flag
        // is set after that call and before the activity is built.
        Intent start = EssTestSession.signIn();
        AppState.mobileClockEnabled = true;
        // setup() takes the activity through create, start and resume, so its views exist before
        // the drawer item is opened.
        ESSSliderActivity slider = Robolectric.buildActivity(ESSSliderActivity.class, start).setup().get();
        activity = slider;
        Screens.openDrawerItem(slider, activity.getString(R.string.ess_time_clock));
        locate(latitude, longitude);
    }

    /** The time clock shown on activity asks ESSLocationActivity for a fix: it gets this one. */
    private void locate(double latitude, double longitude) throws Exception {
        // Waits until content_frame holds a TimeClockFragment; only then is the location request
        // expected to have been started.
        await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof TimeClockFragment);
        // getNextStartedActivityForResult removes the request from the shadow's queue, so each
        // call to locate needs a new request from the screen.
        Intent locate = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ESSLocationActivity.class.getName(), locate.getComponent().getClassName());
        // The location screen is built from the exact intent the time clock sent, so it sees the
        // same extras.
        ESSLocationActivity screen = Robolectric.buildActivity(ESSLocationActivity.class, locate).setup().get();
        Location fix = new Location("fused");
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // The fused location provider reports the fix to the screen's callback.
        LocationCallback callback = ReflectionHelpers.getField(screen, "locationCallback");
        // A one-element LocationResult goes straight to the callback, with no location provider
        // involved.
        callback.onLocationResult(LocationResult.create(Collections.singletonList(fix)));
        // Hands the location screen's result code and data back to the time clock activity as the
        // answer to the same request, as onActivityResult would.
        shadowOf(activity).receiveResult(locate, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /**
     * Waits for either of the two outcomes of a location check: the clock-in button (in store) or
     * the not-in-store message. This lets the same helper serve both the in-store and the away
     * tests.
     */
    private void awaitButtons() throws InterruptedException {
        await(() -> activity.findViewById(R.id.clock_in_btn).isShown() || activity.findViewById(R.id.not_in_store_tv).isShown());
    }

    /**
     * Scans the punches of every week in the server's ess_timecard data and keeps the one with the
     * highest adjPunchId. "Last" therefore means the highest id, not the latest time: with ids 3
     * and 7 in one week and 5 in another, it returns the punch with id 7. With no punches it
     * returns null, and a caller's get(...) then throws.
     */
    private static JsonObject lastPunch() throws Exception {
        JsonObject last = null;
        for (Map.Entry<String, JsonElement> w : TestServer.get().state().data("ess_timecard").getAsJsonObject("weeks").entrySet()) {
            for (JsonElement p : w.getValue().getAsJsonObject().getAsJsonArray("punches")) {
                // Because the comparison is strict, when two punches share an id the first one met
                // is kept.
                if (last == null || p.getAsJsonObject().get("adjPunchId").getAsInt() > last.get("adjPunchId").getAsInt()) {
                    last = p.getAsJsonObject();
                }
            }
        }
        return last;
    }

    /** At store 101 the clock shows its store and buttons; badge 1001 (Jane Doe) clocks in (type 1). */
    private void clockInWithJanesBadge() throws Exception {
        // Waits until the location result has turned into visible buttons before reading the store
        // label.
        awaitButtons();
        assertEquals("Current store 101 - Store 101 Downtown", ((TextView) activity.findViewById(R.id.tv_store)).getText().toString());
        ((EditText) activity.findViewById(R.id.badge_id_tv)).setText("1001");
        Finger.tap(activity.findViewById(R.id.clock_in_btn));
        // Passing null means no earlier dialog is compared against; awaitAlert returns the shown
        // alert's message.
        assertTrue(awaitAlert(null).startsWith("Punch recorded for Jane Doe"));
        // Checks the server stored the clock-in as transaction type 1.
        assertEquals(1, lastPunch().get("transactionType").getAsInt());
    }

    @Test
    public void clockInAtTheStore() throws Exception {
        openTimeClock(40.7130, -74.0062);
        clockInWithJanesBadge();

        // The store's clock offers a break (type 5): its button shows, and a finger punches it.
        Dialog before = ShadowDialog.getLatestDialog();
        before.dismiss();
        ((EditText) activity.findViewById(R.id.badge_id_tv)).setText("1001");
        Finger.tap(activity.findViewById(R.id.break_in_btn));
        assertTrue(awaitAlert(before).startsWith("Punch recorded for Jane Doe"));
        assertEquals(5, lastPunch().get("transactionType").getAsInt());
    }

    /** The launcher's clock shortcut before sign-in (no session): at store 101 a badge clocks in. */
    @Test
    public void clockShortcutBeforeSignInRecordsTheBadgesPunch() throws Exception {
        // With no signed-in session, the app and RWS base URLs must be written to preferences for
        // the splash and clock screens to reach the server.
        ESSApplication app = ESSApplication.getInstance();
        app.getPreferences().edit().putString(app.getString(R.string.AppUrl), TestServer.get().essAppUrl())
                .putString(app.getString(R.string.DefaultRWSUrl), TestServer.get().rwsUrl()).commit();
        // The extra target=clock asks the splash screen for the clock shortcut.
        ESSSplashActivity splash = Robolectric.buildActivity(ESSSplashActivity.class, new Intent().putExtra("target", "clock")).setup().get();
        // Waits until the splash screen has started its next activity, then builds the login
        // screen from that intent. locate then finds the TimeClockFragment inside the login
        // screen's content_frame.
        await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        activity = Robolectric.buildActivity(ESSLoginActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        locate(40.7130, -74.0062);
        clockInWithJanesBadge();
        // Unit 101 shows the sessionless punch was filed under the store found from the location.
        assertEquals("101", lastPunch().get("unitId").getAsString());
    }

    @Test
    public void laborTransferToAnotherDepartment() throws Exception {
        // The store's clock asks for an activity code with each transfer.
        JsonObject features = TestServer.get().state().data("ess_timecard").getAsJsonObject("timeclock").getAsJsonObject("productFeatures");
        // The server's shared clock data is changed only while the clock context loads. It is
        // reset to N in finally, so later tests see N even if opening fails.
        features.addProperty("SEND_ACTIVITY_CODES_TO_CLK", "Y");
        try {
            openTimeClock(40.7130, -74.0062);
            awaitButtons();
        } finally {
            features.addProperty("SEND_ACTIVITY_CODES_TO_CLK", "N");
        }
        ((EditText) activity.findViewById(R.id.badge_id_tv)).setText("1004");
        Finger.tap(activity.findViewById(R.id.labor_transfer_btn));
        // The transfer dialog is looked up by its fragment tag "dialog"; await polls until it is
        // added.
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        View dialog = activity.getSupportFragmentManager().findFragmentByTag("dialog").getView();
        // The dialog is wide enough for its words, and its fields say what they take.
        assertTrue(dialog.getWidth() > activity.getWindow().getDecorView().getWidth() / 2);
        assertEquals(activity.getString(R.string.ess_department), ((TextView) dialog.findViewById(R.id.tv_labor_dept)).getHint().toString());
        Finger.tap(dialog.findViewById(R.id.tv_labor_dept));
        // Tapping the department field starts the picker for a result, which is taken from the
        // queue here.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        ESSSelectLaborDepartmentActivity departments = Robolectric.buildActivity(ESSSelectLaborDepartmentActivity.class, pick).setup().get();
        ListView list = departments.findViewById(R.id.lv_dept_list);
        // Two departments are listed. The click below picks position 1 (the second), passing 1 as
        // both position and id.
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        // Returns the picker's result to the time clock activity so the dialog's department field
        // is filled.
        shadowOf(activity).receiveResult(pick, shadowOf(departments).getResultCode(), shadowOf(departments).getResultIntent());
        assertEquals(activity.getString(R.string.ess_activity), ((TextView) dialog.findViewById(R.id.tv_activity_code)).getHint().toString());
        Finger.tap(dialog.findViewById(R.id.tv_activity_code));
        // The activity code field starts its own picker, which uses the same list view id as the
        // department picker.
        pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        ESSSelectActivityCodeActivity activities = Robolectric.buildActivity(ESSSelectActivityCodeActivity.class, pick).setup().get();
        list = activities.findViewById(R.id.lv_dept_list);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        shadowOf(activity).receiveResult(pick, shadowOf(activities).getResultCode(), shadowOf(activities).getResultIntent());
        // Submits with both a department and an activity code chosen.
        Finger.tap(dialog.findViewById(R.id.btn_labor_submit));

        assertTrue(awaitAlert(null).startsWith("Punch recorded for Robin Lee"));
        // The transfer is stored as type 9, with department 20 and code STOCK taken from the
        // second entry of each picker.
        assertEquals(9, lastPunch().get("transactionType").getAsInt());
        assertEquals("20", lastPunch().get("deptId").getAsString());
        assertEquals("STOCK", lastPunch().get("activityCode").getAsString());

        // Jane's clock out next goes with the store and her home department, not Robin's transfer.
        Dialog before = ShadowDialog.getLatestDialog();
        // The transfer's confirmation alert is dismissed and kept so the next awaitAlert waits for
        // a new one.
        before.dismiss();
        ((EditText) activity.findViewById(R.id.badge_id_tv)).setText("1001");
        Finger.tap(activity.findViewById(R.id.clock_out_btn));
        assertTrue(awaitAlert(before).startsWith("Punch recorded for Jane Doe"));
        // Unit 101 and department 10 on badge 1001's punch show that the earlier transfer's
        // department was not reused for the next badge.
        assertEquals("101", lastPunch().get("unitId").getAsString());
        assertEquals("10", lastPunch().get("deptId").getAsString());
    }

    @Test
    public void laborTransferWhenTheClockOptionsOmitTheActivityFlag() throws Exception {
        JsonObject options = TestServer.get().state().data("ess_timecard").getAsJsonObject("timeclock").getAsJsonObject("clockUIOptions");
        // The key is removed from the server data only while the clock loads, then put back as
        // false in finally.
        options.remove("ACTIVITY_SELECTION_MANDATORY");
        try {
            openTimeClock(40.7130, -74.0062);
            awaitButtons();
        } finally {
            options.addProperty("ACTIVITY_SELECTION_MANDATORY", false);
        }
        ((EditText) activity.findViewById(R.id.badge_id_tv)).setText("1004");
        Finger.tap(activity.findViewById(R.id.labor_transfer_btn));
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        View dialog = activity.getSupportFragmentManager().findFragmentByTag("dialog").getView();
        Finger.tap(dialog.findViewById(R.id.tv_labor_dept));
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        ESSSelectLaborDepartmentActivity departments = Robolectric.buildActivity(ESSSelectLaborDepartmentActivity.class, pick).setup().get();
        ListView list = departments.findViewById(R.id.lv_dept_list);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        shadowOf(activity).receiveResult(pick, shadowOf(departments).getResultCode(), shadowOf(departments).getResultIntent());
        Finger.tap(dialog.findViewById(R.id.btn_labor_submit));

        assertTrue(awaitAlert(null).startsWith("Punch recorded for Robin Lee"));
        // Department 20 is recorded even though no activity code was picked.
        assertEquals("20", lastPunch().get("deptId").getAsString());
    }

    /** The device keeps UTC, store 101 is in New York, and the 24-hour setting is on. */
    @Test
    public void theTwentyFourHourClockShowsTheStoresTime() throws Exception {
        // The JVM default zone is saved so finally can restore it for later tests.
        TimeZone device = TimeZone.getDefault();
        String use24 = RuntimeEnvironment.getApplication().getString(R.string.USE_24HR_FMT);
        // The device runs in UTC while the store is in New York, so the displayed time must follow
        // the store's zone rather than the device's.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            Intent start = EssTestSession.signIn();
            AppState.mobileClockEnabled = true;
            // AppState.properties is keyed by the string resource USE_24HR_FMT; "Y" turns the
            // 24-hour format on.
            AppState.properties.setProperty(use24, "Y");
            ESSSliderActivity slider = Robolectric.buildActivity(ESSSliderActivity.class, start).setup().get();
            activity = slider;
            Screens.openDrawerItem(slider, activity.getString(R.string.ess_time_clock));
            locate(40.7130, -74.0062);
            awaitButtons();
            // The expected text is the current time in New York, formatted as two-digit 24-hour
            // hours and minutes.
            SimpleDateFormat storeClock = new SimpleDateFormat("HH:mm", Locale.getDefault());
            storeClock.setTimeZone(TimeZone.getTimeZone("America/New_York"));
            Date now = new Date();
            String shown = ((TextView) activity.findViewById(R.id.time_tv)).getText().toString();
            // Either the current minute or the one before is accepted, in case the minute turns
            // between rendering and this check. For example, a screen drawn at 09:59:59 and
            // checked at 10:00:00 shows "09:59", which matches the second comparison.
            assertTrue(shown, shown.equals(storeClock.format(now)) || shown.equals(storeClock.format(new Date(now.getTime() - 60000))));
        } finally {
            // Removes the 24-hour setting and restores the zone even when an assertion fails.
            AppState.properties.remove(use24);
            TimeZone.setDefault(device);
        }
    }

    @Test
    public void managerOverridesThePunchTime() throws Exception {
        openTimeClock(40.7130, -74.0062);
        awaitButtons();
        Finger.tap(activity.findViewById(R.id.manager_override));
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        // The first fragment under the "dialog" tag is the credentials check that comes before the
        // override.
        DialogFragment check = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        // The two fields say what they take, and the password is hidden as it is typed.
        EditText password = check.getView().findViewById(R.id.et_manager_password);
        assertEquals(activity.getString(R.string.ess_manager_id), ((EditText) check.getView().findViewById(R.id.et_manager_id)).getHint().toString());
        assertEquals(activity.getString(R.string.ess_manager_password), password.getHint().toString());
        // The input type must equal exactly text class combined with the password variation.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());
        ((EditText) check.getView().findViewById(R.id.et_manager_id)).setText("msmith");
        password.setText("Welcome2");
        Finger.tap(check.getView().findViewById(R.id.btn_punch_ok));
        // The credentials were accepted once the "dialog" tag holds a ManagerOverrideDialog
        // instead of the check dialog.
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("dialog") instanceof ManagerOverrideDialog);
        View override = activity.getSupportFragmentManager().findFragmentByTag("dialog").getView();
        assertEquals(activity.getString(R.string.ess_action_time), ((TextView) override.findViewById(R.id.tv_override_time)).getHint().toString());
        Finger.tap(override.findViewById(R.id.tv_override_time));
        // Tapping the time field opens a TimePickerDialog, which is the newest dialog.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 7:45 is expected back as "07:45" in the alert and as a time ending in 074500 in the
        // stored punch.
        picker.updateTime(7, 45);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Finger.tap(override.findViewById(R.id.btn_override_ok));

        ((EditText) activity.findViewById(R.id.badge_id_tv)).setText("1001");
        // The current dialog is captured so awaitAlert waits for the punch's own alert.
        Dialog before = ShadowDialog.getLatestDialog();
        Finger.tap(activity.findViewById(R.id.clock_in_btn));
        String message = awaitAlert(before);
        assertTrue(message, message.endsWith("at 07:45 (manager override)."));
        // actualTime ends in hours, minutes and seconds of the chosen override time.
        assertTrue(lastPunch().get("actualTime").getAsString().endsWith("074500"));
    }

    @Test
    public void wrongManagerPasswordIsRefused() throws Exception {
        openTimeClock(40.7130, -74.0062);
        awaitButtons();
        Finger.tap(activity.findViewById(R.id.manager_override));
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        DialogFragment check = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        ((EditText) check.getView().findViewById(R.id.et_manager_id)).setText("jdoe");
        ((EditText) check.getView().findViewById(R.id.et_manager_password)).setText("Welcome1");
        Finger.tap(check.getView().findViewById(R.id.btn_punch_ok));
        // The refusal is shown as an alert with this exact text.
        assertEquals("The manager id or password is not valid.", awaitAlert(null));
        // After the refusal the credentials dialog stays under the "dialog" tag; no override
        // dialog replaces it.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("dialog") instanceof ManagerPunchDialog);
    }

    @Test
    public void awayFromTheStoreNoPunchIsOffered() throws Exception {
        // A fix that matches no store, unlike the coordinates the other tests use.
        openTimeClock(40.7580, -73.9855);
        awaitButtons();
        assertTrue(activity.findViewById(R.id.not_in_store_tv).isShown());
        // The whole button row is GONE, not just hidden, so no punch can be made.
        assertEquals(View.GONE, activity.findViewById(R.id.clockbtns_LL).getVisibility());
        assertEquals(activity.getString(R.string.ess_store_not_found), ((TextView) activity.findViewById(R.id.tv_store)).getText().toString());
    }

    @Test
    public void clockContextKeepsFeaturesAndClockOptions() {
        // The cast needs createField to return a DetailResponse for these arguments. txnIds feed
        // getIds, departments feed getLaborDepartments, productFeatures feed getSettings, and
        // clockUIOptions nested under uicMap feed getFlags, next to an unrelated "other" entry.
        DetailResponse context = (DetailResponse) new FieldFactorySelector().createField("{\"txnIds\":[1,2,9],\"departments\":[{\"deptId\":\"20\"}],"
                + "\"productFeatures\":{\"SEND_ACTIVITY_CODES_TO_CLK\":\"Y\"},\"uicMap\":{\"other\":{},\"clockUIOptions\":"
                + "{\"DISPLAY_MGR_OVERRIDE\":true,\"ACTIVITY_SELECTION_MANDATORY\":false}}}", 43, "JSON", RuntimeEnvironment.getApplication());
        assertEquals(java.util.Arrays.asList(1, 2, 9), context.getIds());
        assertEquals(1, context.getLaborDepartments().size());
        assertEquals("Y", context.getSettings().get("SEND_ACTIVITY_CODES_TO_CLK"));
        assertEquals(Boolean.TRUE, context.getFlags().get("DISPLAY_MGR_OVERRIDE"));
        // The flags are kept as Boolean values, so false stays Boolean.FALSE rather than being
        // dropped.
        assertEquals(Boolean.FALSE, context.getFlags().get("ACTIVITY_SELECTION_MANDATORY"));
    }
}
