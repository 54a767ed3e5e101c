/*
 * End-to-end tests of StorePulse startup and session handling, run under Robolectric against the
 * shared TestServer. Most tests sign in through PulseTestSession, open the resulting activity and
 * drive it through views, dialogs, alarms and pushes. They then check what the app stored through
 * StorePulseUtils, or what the server state now holds. PulseTestSession.waitFor polls a condition
 * until it holds or the given limit passes; a condition that always returns false is used simply
 * to let time pass. The two private helpers walk a view tree, either to find a view of a given
 * type or to gather its texts for contains checks.
 */
package com.valmeza.android.components.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import com.google.firebase.messaging.RemoteMessage;
import com.valmeza.android.components.services.RflxFirebaseMessagingService;
import com.valmeza.android.storepulse.model2.PulseFeed;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import com.valmeza.android.TestServer;
import com.valmeza.android.rws.ess.activity.ESSLoginActivity;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.PulseTestSession;
import com.valmeza.android.storepulse.data.AppPreferences;
import com.valmeza.android.storepulse.util.StorePulseUtils;
import com.valmeza.stubserver.State;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SpStartJobsTest {

    /**
     * JUnit runs this after every test, including failed ones, so each test starts from whatever
     * PulseTestSession.closeAll leaves behind.
     */
    @After
    public void close() {
        PulseTestSession.closeAll();
    }

    @Test
    public void loginOpensLandingWithTheUsersTabs() throws Exception {
        // signIn returns the Intent that the login started next, so the class of its component
        // shows where a successful login leads.
        Intent next = PulseTestSession.signIn();
        assertEquals(LandingActivity.class.getName(), next.getComponent().getClassName());
        LandingActivity landing = PulseTestSession.open(LandingActivity.class, next);
        // jdoe may see incoming, calendar, messaging and smart search; More comes last
        assertEquals(5, ((TabLayout) landing.findViewById(R.id.tabs)).getTabCount());
    }

    @Test
    public void splashOnFirstRunTakesTheOnlyDomainAndOpensLoginWithSettings() throws Exception {
        Context context = PulseTestSession.configure();
        // Clears the default shared preferences so the splash behaves as on a first run, with no
        // server or domain stored.
        android.preference.PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();
        // The storage permission is granted up front, so the splash runs with it already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RSPSplashActivity splash = PulseTestSession.open(RSPSplashActivity.class, null);
        java.util.Set<String> started = new java.util.HashSet<>();
        // no server yet: the login opens with the settings over it
        assertTrue(PulseTestSession.waitFor(() -> {
            // getNextStartedActivity removes each started Intent as it returns it, so the loop
            // drains all of them into a set on every poll. Login and settings can start in either
            // order or across several polls; both only have to appear by the end.
            for (Intent i = shadowOf(splash).getNextStartedActivity(); i != null; i = shadowOf(splash).getNextStartedActivity()) {
                started.add(String.valueOf(i.getComponent()));
            }
            // Components are compared by their string form, since the set holds strings.
            return started.contains(String.valueOf(new android.content.ComponentName(context, RSPLoginActivity.class)))
                    && started.contains(String.valueOf(new android.content.ComponentName(context, RSPSettingActivity.class)));
        }, 3000));
        // With exactly one domain on the server, the splash stores that one as the domain key.
        assertEquals(PulseTestSession.DOMAIN, StorePulseUtils.getDomainKey(context));
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStaysOnLogin() throws Exception {
        RSPLoginActivity login = PulseTestSession.submitLogin(PulseTestSession.USER, "wrong");
        // The error dialog shows up only after the server has answered, so the test polls until
        // the latest dialog is a showing AlertDialog.
        assertTrue(PulseTestSession.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing(), 15000));
        // The server's text can sit in any TextView of the dialog, so texts gathers the text of
        // the whole window before the check.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Invalid user id or password."));
        // No next activity was started, which means the login screen stays in front.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void loginScreenListsTheDomainsPublicBroadcasts() throws Exception {
        PulseTestSession.configure();
        RSPLoginActivity login = PulseTestSession.open(RSPLoginActivity.class, null);
        RecyclerView list = login.findViewById(R.id.messageList);
        // The login loads the public broadcasts without anyone signed in; the test data gives this
        // domain exactly one, so one row is expected.
        assertTrue(PulseTestSession.waitFor(() -> list.getChildCount() == 1, 30000));
    }

    @Test
    public void logoutFromMoreTabEndsTheServerSessionAndOpensLogin() throws Exception {
        LandingActivity landing = PulseTestSession.open(LandingActivity.class, PulseTestSession.signIn());
        // The token is read before logging out, so the test can afterwards check that the server
        // dropped this exact session.
        String token = StorePulseUtils.getAuthToken(landing);
        PulseTestSession.moreRow(landing, landing.getString(R.string.LOGOUT)).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNotNull(PulseTestSession.nextStarted(landing, ESSLoginActivity.class, 30000));
        State state = TestServer.get().state();
        // The server ends the session asynchronously, so the test polls until the PULSE session
        // for the old token is gone.
        assertTrue(PulseTestSession.waitFor(() -> state.session("PULSE", token) == null, 30000));
    }

    @Test
    public void sessionAlarmLogsOutAfterTheIdleTimeout() throws Exception {
        LandingActivity landing = PulseTestSession.open(LandingActivity.class, PulseTestSession.signIn());
        String token = StorePulseUtils.getAuthToken(landing);
        AlarmManager alarms = (AlarmManager) landing.getSystemService(Context.ALARM_SERVICE);
        // Landing scheduled the session alarm, and its PendingIntent is fired directly rather than
        // by advancing the clock.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        // The first firing happens while the last interaction is still recent, so no logout may
        // follow.
        alarm.operation.send();
        // Only lets 200 time units pass, so that any reaction to the alarm has time to show.
        PulseTestSession.waitFor(() -> false, 200);
        assertNull("not idle yet", PulseTestSession.nextStarted(landing, ESSLoginActivity.class, 200));
        // the last interaction (kept by BaseActivity) is ten hours old, past the setup's timeout (480 minutes)
        AppPreferences.getInstance().putLong("52", System.currentTimeMillis() - 10 * 60 * 60 * 1000L);
        // The same alarm is fired again, now with the stored interaction time ten hours old.
        alarm.operation.send();
        assertNotNull(PulseTestSession.nextStarted(landing, ESSLoginActivity.class, 30000));
        State state = TestServer.get().state();
        assertTrue(PulseTestSession.waitFor(() -> state.session("PULSE", token) == null, 30000));
    }

    /** The launcher icon tapped while the signed-in app runs returns to it, its session kept. */
    @Test
    public void launcherOverTheRunningAppReturnsToItWithItsSession() throws Exception {
        LandingActivity landing = PulseTestSession.open(LandingActivity.class, PulseTestSession.signIn());
        AlarmManager alarms = (AlarmManager) landing.getSystemService(Context.ALARM_SERVICE);
        // Signing in must have scheduled the session alarm; the test checks later that the alarm
        // is still there.
        assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());
        Intent launcher = new Intent(landing, RSPSplashActivity.class).setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // The controller is built, not set up, so the task-root flag can be set before onCreate
        // runs.
        org.robolectric.android.controller.ActivityController<RSPSplashActivity> splash = Robolectric.buildActivity(RSPSplashActivity.class, launcher);
        // the app's task is running below the new splash
        shadowOf(splash.get()).setIsTaskRoot(false);
        // Only create is called, since the splash is expected to finish itself in onCreate when it
        // is not the task root.
        splash.create();
        assertTrue(splash.get().isFinishing());
        assertNotNull("session alarm cancelled", shadowOf(alarms).peekNextScheduledAlarm());
        // Destroys the finished splash so its controller does not outlive the test.
        splash.destroy();
    }

    @Test
    public void feedPushFetchesTheFeedAndAnnouncesIt() throws Exception {
        PulseTestSession.open(LandingActivity.class, PulseTestSession.signIn());
        Bundle data = new Bundle();
        // Feed 5002 exists in the server's data, while the other push test uses a key the server
        // does not hold.
        data.putString("feedKey", "5002");
        // The message is delivered by calling onMessageReceived on a created service directly,
        // with no messaging backend involved.
        Robolectric.buildService(RflxFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        assertTrue(PulseTestSession.waitFor(() -> ShadowToast.getLatestToast() != null, 30000));
        // The toast combines a fixed prefix with the fetched feed's title, which shows that the
        // feed was fetched and not only announced.
        assertEquals("New feed received: Price change: dairy aisle", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pushRedirectOpensTheFeedsDetails() throws Exception {
        PulseTestSession.open(LandingActivity.class, PulseTestSession.signIn());
        Intent push = new Intent(RuntimeEnvironment.getApplication(), PushNotificationRedirect.class).putExtra("feedKey", "5002");
        PushNotificationRedirect redirect = PulseTestSession.open(PushNotificationRedirect.class, push);
        Intent details = PulseTestSession.nextStarted(redirect, FeedDetailsActivity.class, 30000);
        // Details receive the fetched feed as a serializable PulseFeed under "FEED", and its key
        // must match the pushed one.
        assertEquals("5002", ((PulseFeed) details.getSerializableExtra("FEED")).getFeedKey());
    }

    @Test
    public void pushForAFeedTheServerNoLongerHasOpensTheApp() throws Exception {
        PulseTestSession.open(LandingActivity.class, PulseTestSession.signIn());
        Intent push = new Intent(RuntimeEnvironment.getApplication(), PushNotificationRedirect.class).putExtra("feedKey", "5999");
        PushNotificationRedirect redirect = PulseTestSession.open(PushNotificationRedirect.class, push);
        // When the feed cannot be fetched, the redirect falls back to opening the app's splash and
        // finishes itself.
        assertNotNull(PulseTestSession.nextStarted(redirect, com.valmeza.android.rws.ess.activity.ESSSplashActivity.class, 30000));
        assertTrue(redirect.isFinishing());
    }

    @Test
    public void switchingUnitFromMoreTabMovesTheSessionToThatStore() throws Exception {
        // The manager account is used because it has two units to switch between.
        LandingActivity landing = PulseTestSession.open(LandingActivity.class,
                PulseTestSession.signIn(PulseTestSession.MANAGER, PulseTestSession.MANAGER_PASSWORD));
        PulseTestSession.moreRow(landing, landing.getString(R.string.UNIT_NAME)).performClick();
        SwitchUnitActivity switchUnit = PulseTestSession.open(SwitchUnitActivity.class,
                PulseTestSession.nextStarted(landing, SwitchUnitActivity.class, 30000));
        android.widget.ListView units = switchUnit.findViewById(R.id.unitListView);
        // The wait result is not asserted, and the click below depends on the list having loaded.
        PulseTestSession.waitFor(() -> units.getAdapter() != null && units.getAdapter().getCount() == 2, 5000);
        // Position 1 with id 1 picks the second unit, which the next lines expect to be store 102.
        units.performItemClick(null, 1, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNotNull(PulseTestSession.nextStarted(switchUnit, LandingActivity.class, 30000));
        // After the confirmed switch, the stored unit id and unit name belong to the picked store.
        assertEquals("102", StorePulseUtils.getUnitId());
        assertEquals("Store 102 Uptown", StorePulseUtils.getUnitName());
    }

    @Test
    public void switchingDepartmentFromMoreTabUpdatesTheSessionAndSavesThePerspective() throws Exception {
        LandingActivity landing = PulseTestSession.open(LandingActivity.class, PulseTestSession.signIn());
        PulseTestSession.moreRow(landing, landing.getString(R.string.DEPARTMENT)).performClick();
        SwitchDepartmentActivity departments = PulseTestSession.open(SwitchDepartmentActivity.class,
                PulseTestSession.nextStarted(landing, SwitchDepartmentActivity.class, 30000));
        RecyclerView list = departments.findViewById(R.id.listContainer);
        // The list fills in after a server call, and the test data gives this user two
        // departments.
        assertTrue(PulseTestSession.waitFor(() -> list.getChildCount() == 2, 30000));
        // The second row is picked, which is department "20" per the check below.
        list.getChildAt(1).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNotNull(PulseTestSession.nextStarted(departments, LandingActivity.class, 30000));
        assertEquals("20", StorePulseUtils.getDeptId());
        // The user's JSON record is taken from the server state and read again on each poll below,
        // so the saved perspective shows up there once the app has sent it.
        com.google.gson.JsonObject user = TestServer.get().state().find("pulse", "users", "userId", PulseTestSession.USER);
        assertTrue(PulseTestSession.waitFor(() -> user.has("perspectives") && user.getAsJsonObject("perspectives").has("DEPT_VIEW"), 30000));
        // taken back, so that later sign-ins of this user start in the home department
        assertEquals("20", user.getAsJsonObject("perspectives").remove("DEPT_VIEW").getAsString());
    }

    @Test
    public void settingsStoreTheServerUrlAndDomainTheLoginReads() throws Exception {
        android.content.Context context = PulseTestSession.configure();
        // Clearing preferences leaves no server URL, so the URL and domain typed here are the only
        // ones stored.
        android.preference.PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();
        RSPSettingActivity settings = PulseTestSession.open(RSPSettingActivity.class, null);
        // Only lets the settings screen settle before its views are clicked.
        PulseTestSession.waitFor(() -> false, 300);
        settings.findViewById(R.id.edit_serverurl).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's input field is found by type, as the first EditText in a depth-first walk
        // of its window.
        android.widget.EditText input = (android.widget.EditText) find(dialog.getWindow().getDecorView(), android.widget.EditText.class);
        input.setText(TestServer.get().pulseUrl());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RecyclerView domains = settings.findViewById(R.id.domainList);
        // The domain list is loaded from the URL just entered, so the test waits for rows to
        // appear; the wait result is not asserted.
        PulseTestSession.waitFor(() -> domains.getChildCount() > 0, 2000);
        domains.getChildAt(0).performClick();
        assertEquals(TestServer.get().pulseUrl(), StorePulseUtils.getServerUrl(context));
        assertEquals(PulseTestSession.DOMAIN, StorePulseUtils.getDomainKey(context));
        // Picking a domain saves it, and the settings screen stays open.
        assertFalse(settings.isFinishing());
    }

    /**
     * Runs with a fixed 320×640 dp screen configuration for the Finger taps and swipes.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w320dp-h640dp")
    public void addingADomainLeftEmptyKeepsTheSelectedDomain() throws Exception {
        android.content.Context context = PulseTestSession.configure();
        RSPSettingActivity settings = PulseTestSession.open(RSPSettingActivity.class, null);
        com.valmeza.android.Finger.tap(settings.findViewById(R.id.add_domain));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((android.widget.EditText) find(dialog.getWindow().getDecorView(), android.widget.EditText.class)).setText("");
        com.valmeza.android.Finger.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        // The empty entry does not replace the domain that was already stored.
        assertEquals(PulseTestSession.DOMAIN, StorePulseUtils.getDomainKey(context));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w320dp-h640dp")
    public void swipingAwayBothDomainsKeepsTheLastOne() throws Exception {
        android.content.Context context = PulseTestSession.configure();
        // Saves two domains as a comma-separated list, so the list shows DOMAIN in row 0 and SHOP
        // in row 1.
        StorePulseUtils.saveDomainKeyList(context, PulseTestSession.DOMAIN + ",SHOP");
        RSPSettingActivity settings = PulseTestSession.open(RSPSettingActivity.class, null);
        RecyclerView domains = settings.findViewById(R.id.domainList);
        for (int row = 0; row < 2; row++) {
            // Each row is swiped 80% of the list's width, and the looper is then idled 500 ms so
            // the swipe's handling finishes before the next row.
            com.valmeza.android.Finger.swipe(domains.getChildAt(row), domains.getWidth() * 0.8f);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        }
        // The latest toast must be the ART_DOMAIN string, shown on the second swipe.
        assertEquals(settings.getString(R.string.ART_DOMAIN), ShadowToast.getTextOfLatestToast());
        // Idles another three seconds so the list has settled before the count is taken.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertEquals(1, domains.getAdapter().getItemCount());
        // Row 0 (DOMAIN) was removed and SHOP kept, so the stored list is "SHOP" alone and the
        // adapter holds one item.
        assertEquals("SHOP", StorePulseUtils.getDomainKeyList(context));
    }

    /**
     * Depth-first search that returns the first view of the given type, starting with the root
     * itself, or null if there is none. The instanceof test in the loop condition stops the loop
     * at once for views that are not groups.
     */
    private static android.view.View find(android.view.View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            android.view.View found = find(((android.view.ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String texts(android.view.View view) {
        // Every TextView adds its text plus a newline before its children are visited, so the
        // result lists all texts of the tree in depth-first order.
        StringBuilder all = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() + "\n" : "");
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }
}
