/*
 * Robolectric tests drive the signed-in slider activity through its dashboard tiles, navigation
 * drawer, launcher shortcuts, logout and an expired session, checking which fragment fills the
 * content frame after each step. Each test gets an intent from EssTestSession.signIn and passes it
 * to open, which builds the activity and runs a second of main-looper time. pick then taps a
 * drawer row by its title, and shown reads the fragment in R.id.content_frame. Tests that need the
 * feeds server write its URL into the app preferences and call PulseTestSession.configure before
 * the activity is built. open, shown and pick are public static so the profile tests reuse them.
 */
package com.valmeza.android.rws.ess.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.design.widget.TabLayout;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valmeza.android.TestServer;
import com.valmeza.android.rws.ess.EssTestSession;
import com.valmeza.android.rws.ess.activity.ESSLoginActivity;
import com.valmeza.android.rws.ess.activity.ESSSplashActivity;
import com.valmeza.android.rws.ess.core.ESSApplication;
import com.valmeza.android.rws.ess.core.SessionKey;
import com.valmeza.android.rws.ess.incoming.IncomingHolderFragment;
import com.valmeza.android.rws.ess.profile.EssProfileJobsTest;
import com.valmeza.android.rws.ess.profile.ProfileFragment;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.settings.AboutFragment;
import com.valmeza.android.rws.ess.settings.SettingsFragment;
import com.valmeza.android.storepulse.PulseTestSession;
import com.valmeza.android.storepulse.network.ApiClient;
import com.squareup.okhttp.Response;

import java.io.IOException;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class EssDashboardJobsTest {

    /** Signed in, the dashboard greets the employee; its tiles and the drawer's entries open their screens. */
    @Test
    public void dashboardAndDrawerOpenTheirScreens() throws Exception {
        // The sign-in happens before the activity is built, so the greeting and the drawer rows
        // reflect the signed-in session.
        ESSSliderActivity slider = open(EssTestSession.signIn());
        View dashboard = shown(slider).getView();
        assertEquals("Welcome Jane", ((TextView) dashboard.findViewById(R.id.tv_title)).getText().toString());
        // The tile is found by its view tag rather than an id. The click only posts the fragment
        // change, so the looper is idled before shown reads the frame.
        dashboard.findViewWithTag("Profile").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(ProfileFragment.class, shown(slider).getClass());
        // Each pick replaces whatever the previous one showed, so each assertion checks only the
        // row just tapped.
        assertEquals(DashboardFragment.class, pick(slider, "Dashboard").getClass());
        assertEquals(ProfileFragment.class, pick(slider, "Profile").getClass());
        assertEquals(SettingsFragment.class, pick(slider, "Settings").getClass());
        assertEquals(AboutFragment.class, pick(slider, "About").getClass());
    }

    /** The About page under Settings shows a home button; it leads back to the dashboard. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w320dp-h640dp")
    public void settingsAboutHomeButtonReturnsToTheDashboard() throws Exception {
        // The small-screen qualifier on this test sets the layout that the finger taps below are
        // made against.
        ESSSliderActivity slider = open(EssTestSession.signIn());
        Fragment settings = pick(slider, "Settings");
        TabLayout tabs = settings.getView().findViewById(R.id.tabs);
        // The TabLayout's first child holds the tab views. Its child at index 1 is the second tab,
        // which should bring the About page into the Settings child fragments.
        com.valmeza.android.Finger.tap(((ViewGroup) tabs.getChildAt(0)).getChildAt(1));
        com.valmeza.android.Finger.frames(tabs);
        // If no AboutFragment is among the child fragments, nothing is tapped, and the final
        // assertion fails because Settings is still shown.
        for (Fragment page : settings.getChildFragmentManager().getFragments()) {
            if (page instanceof AboutFragment) {
                com.valmeza.android.Finger.tap(page.getView().findViewById(R.id.BTN_home));
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(DashboardFragment.class, shown(slider).getClass());
    }

    /**
     * With the StorePulse server a granted licence would name (PulseUrl and the StorePulse server
     * preferences), the login hands the ESS token to StorePulse and the drawer's Incoming entry
     * opens the StorePulse feeds.
     */
    @Test
    public void incomingEntryOpensStorePulseFeeds() throws Exception {
        String pulseUrl = TestServer.get().pulseUrl();
        ESSApplication app = ESSApplication.getInstance();
        // commit writes synchronously, so the URL is stored before the sign-in below reads the
        // preferences.
        app.getPreferences().edit().putString(app.getString(R.string.PulseUrl), pulseUrl).commit();
        PulseTestSession.configure();
        // LoginManager.loginWithAuthToken swallows its failures: its calls and the app's errors tell why it failed
        List<String> calls = new ArrayList<>();
        // The interceptor is inserted at index 0 of the shared HTTP client's chain. It records
        // each call's method and path with either its status or its exception, and rethrows, so
        // the calls behave as before.
        ApiClient.getHttpClient(app).interceptors().add(0, chain -> {
            String call = chain.request().method() + " " + chain.request().httpUrl().encodedPath();
            try {
                Response response = chain.proceed(chain.request());
                calls.add(call + " " + response.code());
                return response;
            } catch (IOException | RuntimeException e) {
                calls.add(call + " " + e);
                throw e;
            }
        });
        // The log size is taken before the sign-in, so only the entries this sign-in adds are
        // scanned on failure.
        int logged = ShadowLog.getLogs().size();
        ESSSliderActivity slider = open(EssTestSession.signIn());
        // Boolean.TRUE.equals also treats a missing session value as a failed handoff. The
        // recorded calls and warnings are then put into the assertion message.
        if (!Boolean.TRUE.equals(app.getSessionValue(SessionKey.ALLOW_MY_WORK_INTEGRATION))) {
            List<String> errors = new ArrayList<>();
            for (ShadowLog.LogItem item : ShadowLog.getLogs().subList(logged, ShadowLog.getLogs().size())) {
                // Only warnings and errors are kept, each cut to its first line so stack traces do
                // not flood the message.
                if (item.type >= Log.WARN) {
                    errors.add(item.tag + ": " + item.msg.split("\n")[0]);
                }
            }
            throw new AssertionError("the StorePulse login of the ESS login failed; its calls: " + calls + "; errors logged: " + errors);
        }
        assertEquals(IncomingHolderFragment.class, pick(slider, "Incoming").getClass());
    }

    /**
     * The seed's user with every feature: each of the drawer's rows shows, the time clock,
     * alternate work locations and Incoming (a StorePulse user of the same id) among them.
     */
    @Test
    public void everyDrawerRowShowsForTheSeedsFullUser() throws Exception {
        String pulseUrl = TestServer.get().pulseUrl();
        ESSApplication app = ESSApplication.getInstance();
        app.getPreferences().edit().putString(app.getString(R.string.PulseUrl), pulseUrl).commit();
        PulseTestSession.configure();
        // This user is meant to have every feature, so every name in nav_drawer_names should
        // appear as a row.
        ESSSliderActivity slider = open(EssTestSession.signIn("akim", "Welcome3"));
        ListView drawer = slider.findViewById(R.id.left_drawer);
        java.util.List<String> rows = new java.util.ArrayList<>();
        // Counting starts at 1, as in pick, so the adapter's row 0 is never compared.
        for (int i = 1; i < drawer.getAdapter().getCount(); i++) {
            rows.add(((TextView) drawer.getAdapter().getView(i, null, drawer).findViewById(R.id.tv_nav_list_hdr)).getText().toString());
        }
        // Both sides become TreeSets, so order and duplicates are ignored. A name that is missing
        // on either side still fails.
        assertEquals(new java.util.TreeSet<>(java.util.Arrays.asList(slider.getResources().getStringArray(R.array.nav_drawer_names))), new java.util.TreeSet<>(rows));
    }

    /**
     * The launcher's static shortcuts (its meta-data) start the splash with a target; once signed
     * in, each opens the screen of the drawer row its label names.
     */
    @Test
    public void launcherShortcutsOpenTheirScreens() throws Exception {
        // Only the sign-in's effect is needed. Its intent is dropped because each shortcut builds
        // its own splash intent.
        EssTestSession.signIn("akim", "Welcome3");
        ESSApplication app = ESSApplication.getInstance();
        // The splash activity's meta-data holds the resource id of the shortcuts XML. That XML is
        // walked below with a pull parser.
        int shortcuts = app.getPackageManager().getActivityInfo(new android.content.ComponentName(app, ESSSplashActivity.class),
                android.content.pm.PackageManager.GET_META_DATA).metaData.getInt("android.app.shortcuts");
        android.content.res.XmlResourceParser xml = app.getResources().getXml(shortcuts);
        String ns = "http://schemas.android.com/apk/res/android";
        java.util.List<String> opened = new java.util.ArrayList<>();
        String label = null;
        Intent intent = null;
        // label and intent carry over from earlier tags until the shortcut's end tag uses them. An
        // extra tag must therefore follow its intent tag, or intent is still null.
        for (int e = xml.next(); e != org.xmlpull.v1.XmlPullParser.END_DOCUMENT; e = xml.next()) {
            if (e == org.xmlpull.v1.XmlPullParser.START_TAG && xml.getName().equals("shortcut")) {
                // The short label is a string resource reference, so it is resolved with
                // getString. The default is 0 when the attribute is absent.
                label = app.getString(xml.getAttributeResourceValue(ns, "shortcutShortLabel", 0));
            } else if (e == org.xmlpull.v1.XmlPullParser.START_TAG && xml.getName().equals("intent")) {
                intent = new Intent(xml.getAttributeValue(ns, "action")).setClassName(
                        xml.getAttributeValue(ns, "targetPackage"), xml.getAttributeValue(ns, "targetClass"));
            } else if (e == org.xmlpull.v1.XmlPullParser.START_TAG && xml.getName().equals("extra")) {
                intent.putExtra(xml.getAttributeValue(ns, "name"), xml.getAttributeValue(ns, "value"));
            } else if (e == org.xmlpull.v1.XmlPullParser.END_TAG && xml.getName().equals("shortcut")) {
                // The splash is set up with the shortcut intent, and the activity it starts next
                // is opened as the slider.
                ESSSplashActivity splash = Robolectric.buildActivity(ESSSplashActivity.class, intent).setup().get();
                ESSSliderActivity slider = open(shadowOf(splash).getNextStartedActivity());
                Class<?> screen = shown(slider).getClass();
                // The screen is read before pick, which replaces it. The label doubles as the
                // failure message and as the drawer row whose fragment must match.
                assertEquals(label, pick(slider, label).getClass(), screen);
                opened.add(screen.getSimpleName());
            }
        }
        // The expected order is the order in which the shortcuts appear in the XML.
        assertEquals(java.util.Arrays.asList("TimeClockFragment", "WeekScheduleFragment", "RequestListFragment"), opened);
    }

    /** The clock shortcut of a user without the Time Clock row (nor Incoming): the dashboard stays. */
    @Test
    public void clockShortcutOfAUserWithoutTheRowStaysOnTheDashboard() throws Exception {
        EssTestSession.signIn();
        // The intent carries only the target extra "clock", for a user whose drawer has no Time
        // Clock row.
        ESSSplashActivity splash = Robolectric.buildActivity(ESSSplashActivity.class, new Intent().putExtra("target", "clock")).setup().get();
        assertEquals(DashboardFragment.class, shown(open(shadowOf(splash).getNextStartedActivity())).getClass());
    }

    /** Logout: confirmed in the drawer, the server session ends and the login screen opens. */
    @Test
    public void logoutEndsTheServerSession() throws Exception {
        ESSSliderActivity slider = open(EssTestSession.signIn());
        String token = (String) ESSApplication.getInstance().getSessionValue(SessionKey.AUTH_TOKEN);
        // The server's state is checked first, so the null at the end proves the logout removed
        // this session.
        assertNotNull(TestServer.get().state().session("ESS", token));
        // The returned fragment is ignored: tapping Logout only raises the confirmation dialog
        // read next.
        pick(slider, "Logout");
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to log out?", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The 20 is passed through as EssTestSession's limit while it waits for the activity the
        // logout starts.
        Intent next = EssTestSession.awaitStarted(slider, 20);
        assertEquals(ESSLoginActivity.class.getName(), next.getComponent().getClassName());
        assertNull(TestServer.get().state().session("ESS", token));
    }

    /**
     * A session the server has ended: the next call gets 401 and the app tells the user the session
     * expired. (Its OK starts LogoutTask with the receiver's context, which on a device is the
     * activity; Robolectric hands receivers a plain context, so the logout that follows is not
     * followed here.)
     */
    @Test
    public void expiredSessionIsReported() throws Exception {
        ESSSliderActivity slider = open(EssTestSession.signIn());
        // The server ends the session directly, so the app still holds a token that the server now
        // rejects.
        TestServer.get().state().closeSession((String) ESSApplication.getInstance().getSessionValue(SessionKey.AUTH_TOKEN));
        pick(slider, "Profile");
        // The profile's load is the next server call, and the session-expired text must show as an
        // alert.
        EssProfileJobsTest.awaitMessage(slider.getString(R.string.ess_Session_Expired_Msg));
    }

    /**
     * setup takes the activity through create, start and resume. The one-second idle then runs the
     * work that startup posted, so callers can read views and fragments right away.
     */
    public static ESSSliderActivity open(Intent intent) {
        ESSSliderActivity slider = Robolectric.buildActivity(ESSSliderActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return slider;
    }

    public static Fragment shown(ESSSliderActivity slider) {
        // Returns null when nothing fills the frame. Callers then fail with a NullPointerException
        // at getClass.
        return slider.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Taps the drawer row with this title; returns the fragment shown afterwards. */
    public static Fragment pick(ESSSliderActivity slider, String title) {
        ListView drawer = slider.findViewById(R.id.left_drawer);
        for (int i = 1; i < drawer.getAdapter().getCount(); i++) {
            // A fresh row is inflated, with no convertView passed, only to read its title. The
            // click then uses that row with position and id both set to i.
            View row = drawer.getAdapter().getView(i, null, drawer);
            if (title.equals(((TextView) row.findViewById(R.id.tv_nav_list_hdr)).getText().toString())) {
                drawer.performItemClick(row, i, i);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                return shown(slider);
            }
        }
        // Titles are compared exactly, so a misspelled or hidden row ends up here.
        throw new AssertionError("no drawer entry " + title);
    }
}
