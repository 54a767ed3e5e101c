/*
 * More StorePulse startup tests, run under Robolectric against the shared TestServer. Device
 * features are simulated with Robolectric shadows: shortcuts, the fingerprint sensor, GPS and
 * fused location fixes, alarms, and WebView loads and JavaScript interfaces. Tests that need a
 * different server setup change a PULSE_SETUP entry found by setupEntry in place and put the
 * seeded value back in a finally block. locationCheck and deliver give the geofence tests a fixed
 * path: log in as pnguyen, open the location check, then hand it a chosen fix.
 */
package com.valmeza.android.components.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.hardware.fingerprint.FingerprintManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valmeza.android.TestServer;
import com.valmeza.android.components.services.LocationService;
import com.valmeza.android.rws.ess.activity.ESSLoginActivity;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.PulseTestSession;
import com.valmeza.android.storepulse.data.AppPreferences;
import com.valmeza.android.storepulse.util.StorePulseUtils;
import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * StorePulse start, continued: More rows, launcher shortcuts, the geofence at login (pnguyen, whose
 * home Store 102 has a fence in data/pulse.json), switching role (rlee, who may assume Key Holder)
 * the SSO web login and the fingerprint offer after login.
 */
@RunWith(RobolectricTestRunner.class)
public class SpStartMoreJobsTest {

    /**
     * JUnit runs this after every test, including failed ones, and PulseTestSession.closeAll is
     * called each time.
     */
    @After
    public void close() {
        PulseTestSession.closeAll();
    }

    @Test
    public void moreRowsShowTheirTitlesBesideTheirIcons() throws Exception {
        LandingActivity landing = PulseTestSession.open(LandingActivity.class, PulseTestSession.signIn());
        for (String title : new String[] {landing.getString(R.string.FORMS), landing.getString(R.string.LOGOUT)}) {
            View row = PulseTestSession.moreRow(landing, title);
            TextView text = row.findViewById(R.id.tv_id);
            // A row counts as correct only when its title is shown with a nonzero width and its
            // icon is shown too. The title doubles as the assertion message, so a failure names
            // the row.
            assertTrue(title, text.isShown() && text.getWidth() > 0 && row.findViewById(R.id.icon).isShown());
        }
    }

    @Test
    public void keepAppSetupMakesShortcutsThatOpenTheirTab() throws Exception {
        JsonObject attributes = setupEntry("MOBILE_ATTRIBUTES");
        String seeded = attributes.get("value").getAsString();
        // Swaps the persistence flag's value from N to Y by plain text replacement. If the seeded
        // text is not written exactly like this, the value stays unchanged.
        attributes.addProperty("value", seeded.replace("{\"id\":\"ENABLE_APP_PERSISTENCE\",\"value\":\"N\"}",
                "{\"id\":\"ENABLE_APP_PERSISTENCE\",\"value\":\"Y\"}"));
        // as on a device, a drawable that is no image decodes to no bitmap
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // The try/finally puts the seeded setup back even when an assertion fails, so later tests
        // see the server data as seeded.
        try {
            LandingActivity landing = PulseTestSession.open(LandingActivity.class, PulseTestSession.signIn());
            List<ShortcutInfo> shortcuts = landing.getSystemService(ShortcutManager.class).getDynamicShortcuts();
            // jdoe may see incoming, messaging and smart search
            assertEquals(3, shortcuts.size());
            // Shortcuts follow the tab order of incoming, messaging and smart search, so index 1
            // is messaging.
            ShortcutInfo messaging = shortcuts.get(1);
            assertEquals(landing.getString(R.string.MESSAGING), messaging.getShortLabel().toString());
            // The shortcut's first Intent opens the splash, which should forward to landing with
            // that tab picked.
            RSPSplashActivity splash = PulseTestSession.open(RSPSplashActivity.class, messaging.getIntents()[0]);
            LandingActivity tab = PulseTestSession.open(LandingActivity.class, PulseTestSession.nextStarted(splash, LandingActivity.class, 30000));
            // On landing, the tabs run incoming, calendar, messaging, and so on, so messaging is
            // at position 2.
            assertEquals(2, ((TabLayout) tab.findViewById(R.id.tabs)).getSelectedTabPosition());
        } finally {
            attributes.addProperty("value", seeded);
        }
    }

    @Test
    public void backDuringTheFingerprintSuccessClosesTheOfferWithoutACrash() throws Exception {
        JsonObject attributes = setupEntry("MOBILE_ATTRIBUTES");
        String seeded = attributes.get("value").getAsString();
        // The seeded value is a JSON array, so its closing bracket is cut off and the entry is
        // added before a new one. For example, "[a]" becomes "[a,{...ENABLE_TOUCH_ID...}]".
        attributes.addProperty("value", seeded.substring(0, seeded.length() - 1) + ",{\"id\":\"ENABLE_TOUCH_ID\",\"value\":\"Y\"}]");
        try {
            // The sensor is reported as present with one enrolled fingerprint, which is what makes
            // landing offer fingerprint login.
            ShadowFingerprintManager sensor = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
            sensor.setIsHardwareDetected(true);
            sensor.setDefaultFingerprints(1);
            LandingActivity landing = PulseTestSession.open(LandingActivity.class, PulseTestSession.signIn());
            // The offer is a framework DialogFragment added under the tag "FingerprintDialog".
            DialogFragment offer = (DialogFragment) landing.getFragmentManager().findFragmentByTag("FingerprintDialog");
            assertTrue(offer.getDialog().isShowing());
            sensor.authenticationSucceeds();
            // the user presses back while the success shows
            offer.getDialog().onBackPressed();
            // Lets delayed work from the success run out, so that a late dismiss after back would
            // show up before the checks.
            PulseTestSession.waitFor(() -> false, 2000);
            assertNull(landing.getFragmentManager().findFragmentByTag("FingerprintDialog"));
            assertFalse(landing.isFinishing());
        } finally {
            attributes.addProperty("value", seeded);
        }
    }

    @Test
    public void loginInsideTheUnitsFenceOpensLandingAndTracksTheFence() throws Exception {
        MapsActivity check = locationCheck();
        // The fix is placed inside the fence of pnguyen's home store.
        deliver(check, 40.7831, -73.9712);
        assertNotNull(PulseTestSession.nextStarted(check, LandingActivity.class, 30000));
        // A fix inside the fence starts LocationService, which keeps tracking the fence after the
        // login.
        assertEquals(LocationService.class.getName(), shadowOf(check).getNextStartedService().getComponent().getClassName());
        // the session ends when idle, as after a login without a fence
        AppPreferences.getInstance().putLong("52", System.currentTimeMillis() - 10 * 60 * 60 * 1000L);
        // Fires the session alarm once, after the last interaction was made ten hours old.
        shadowOf((AlarmManager) check.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation.send();
        assertNotNull(PulseTestSession.nextStarted(check, ESSLoginActivity.class, 30000));
    }

    @Test
    public void loginFarFromTheFenceOffersToSwitchUnit() throws Exception {
        MapsActivity check = locationCheck();
        // The fix is placed far from the store's fence.
        deliver(check, 40.7128, -74.0060);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String shown = texts(dialog.getWindow().getDecorView());
        // The dialog text must hold both the invalid-location message and the not-in-fence
        // message. The gathered text is the assertion message, so a failure shows what the dialog
        // actually said.
        assertTrue(shown, shown.contains(check.getString(R.string.INVALID_LOCATION)) && shown.contains(check.getString(R.string.NOT_IN_FENCE_LOGIN)));
        Button switchUnit = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        // The label is compared ignoring case, so a button that shows its text in capitals still
        // matches.
        assertTrue(check.getString(R.string.SWITCH_UNIT).equalsIgnoreCase(switchUnit.getText().toString()));
        assertTrue(switchUnit.isShown() && switchUnit.isEnabled());
        switchUnit.performClick();
        assertNotNull(PulseTestSession.nextStarted(check, SwitchUnitActivity.class, 30000));
        // Only switching unit follows; no landing is started within the short wait.
        assertEquals(null, PulseTestSession.nextStarted(check, LandingActivity.class, 200));
    }

    @Test
    public void loginWithGpsSwitchedOffSkipsTheLocationCheck() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // the setup allows a login without GPS, so pnguyen's fenced store opens landing at once
        assertNotNull(PulseTestSession.open(LandingActivity.class, PulseTestSession.signIn("pnguyen", "Welcome3")));
    }

    @Test
    public void switchingRoleFromMoreChangesTheRoleAndTheTabs() throws Exception {
        LandingActivity landing = PulseTestSession.open(LandingActivity.class, PulseTestSession.signIn("rlee", "Welcome4"));
        // incoming and calendar, then More
        assertEquals(3, ((TabLayout) landing.findViewById(R.id.tabs)).getTabCount());
        // The row's label is taken from the role it offers, so it is looked up by that exact text.
        View assume = PulseTestSession.moreRow(landing, "Assume role Key Holder");
        assertTrue(assume.isShown() && assume.isEnabled());
        assume.performClick();
        LandingActivity after = PulseTestSession.open(LandingActivity.class, PulseTestSession.nextStarted(landing, LandingActivity.class, 30000));
        // the Key Holder role adds messaging
        assertEquals(4, ((TabLayout) after.findViewById(R.id.tabs)).getTabCount());
        // The assumed role is added to the profile name after a comma, and the original role stays
        // first.
        assertEquals("Clerk,Key Holder", StorePulseUtils.getProfileName());
        assertNotNull(PulseTestSession.moreRow(after, "Key Holder"));
        // After assuming a role, More shows that role and a row to leave it.
        assertNotNull(PulseTestSession.moreRow(after, "Leave role Key Holder"));
    }

    @Test
    public void ssoFromTheUrlConfigLogsInThroughTheWebLogin() throws Exception {
        PulseTestSession.configure();
        // Without stored preferences, the splash takes the server, domain and SSO flag from the
        // file written below.
        android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
        // The file is read from the MyWork folder on external storage, so the folder is created if
        // missing.
        File config = new File(Environment.getExternalStorageDirectory(), "MyWork/url.properties");
        config.getParentFile().mkdirs();
        Files.write(config.toPath(), ("url=" + TestServer.get().pulseUrl() + "\ndomain=" + PulseTestSession.DOMAIN + "\nsso=true\n")
                .getBytes(StandardCharsets.UTF_8));
        // The try/finally deletes the file even when an assertion fails, so other splash tests do
        // not pick it up.
        try {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            RSPSplashActivity splash = PulseTestSession.open(RSPSplashActivity.class, null);
            Intent webLogin = PulseTestSession.nextStarted(splash, WebLoginActivity.class, 30000);
            assertNotNull("the splash did not open the web login", webLogin);
            WebLoginActivity web = PulseTestSession.open(WebLoginActivity.class, webLogin);
            WebView view = web.findViewById(R.id.login_webview);
            // The web login loads the server's validateUser page with the domain key and
            // loginType=SSO.
            String url = shadowOf(view).getLastLoadedUrl();
            assertEquals(TestServer.get().pulseUrl() + "/service/users/validateUser?domainKey=DEMO&loginType=SSO", url);
            // the page's sign-in form, sent as the WebView sends it; the bridge gets the reply's pre element
            Matcher form = Pattern.compile("action=\"([^\"]*)\"").matcher(TestServer.page(url, null));
            assertTrue(form.find());
            // The action is resolved against the page URL after "&amp;" is unescaped, then sent
            // with the user's credentials. The pattern does not cross line breaks, so the reply's
            // pre element has to be on one line.
            Matcher pre = Pattern.compile("<pre>(.*)</pre>").matcher(TestServer.page(new URL(new URL(url), form.group(1).replace("&amp;", "&")).toString(),
                    "userId=" + PulseTestSession.USER + "&password=" + PulseTestSession.PASSWORD));
            assertTrue(pre.find());
            // The page calls the app through the JavaScript interface registered as "HtmlViewer",
            // and the test calls its getHTMLResp directly with the pre content. setAccessible lets
            // the call work even when the bridge class is not public.
            Object bridge = shadowOf(view).getJavascriptInterface("HtmlViewer");
            Method read = bridge.getClass().getMethod("getHTMLResp", String.class);
            read.setAccessible(true);
            read.invoke(bridge, pre.group(1));
            LandingActivity landing = PulseTestSession.open(LandingActivity.class, PulseTestSession.nextStarted(web, LandingActivity.class, 30000));
            assertEquals(PulseTestSession.USER, StorePulseUtils.getUserId());
            // logout returns to the web login
            View logout = PulseTestSession.moreRow(landing, landing.getString(R.string.LOGOUT));
            assertTrue(logout.isShown() && logout.isEnabled());
            logout.performClick();
            ((android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            // An SSO session's logout leads back to the web login, not to the ESS login.
            assertNotNull(PulseTestSession.nextStarted(landing, WebLoginActivity.class, 30000));
        } finally {
            // Removes the config file that the splash read.
            config.delete();
        }
    }

    @Test
    public void closingTheCertificateWarningWithBackOffersRetry() throws Exception {
        PulseTestSession.configure();
        WebLoginActivity web = PulseTestSession.open(WebLoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), WebLoginActivity.class));
        WebView view = web.findViewById(R.id.login_webview);
        // A one-element array, because the anonymous handler can only capture an effectively final
        // local.
        boolean[] cancelled = new boolean[1];
        // the web view meets a certificate it does not trust and asks the app
        shadowOf(view).getWebViewClient().onReceivedSslError(view, new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, new SslError(SslError.SSL_UNTRUSTED, new SslCertificate("127.0.0.1", "stub", new Date(), new Date()), shadowOf(view).getLastLoadedUrl()));
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        // the user presses back
        warning.onBackPressed();
        // Back on the warning must lead to the handler's cancel being called.
        assertTrue(PulseTestSession.waitFor(() -> cancelled[0], 5000));
        // After cancelling, the screen shows its try-again button.
        assertTrue(web.findViewById(R.id.btn_try_again).isShown());
    }

    /** Signs pnguyen in; the login opens the location check, which is opened and allowed the location. */
    private static MapsActivity locationCheck() throws Exception {
        // The location permission is granted before login so the location check can ask for a fix
        // without being stopped by a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        RSPLoginActivity login = PulseTestSession.submitLogin("pnguyen", "Welcome3");
        Intent check = PulseTestSession.nextStarted(login, MapsActivity.class, 30000);
        assertNotNull("the login did not open the location check", check);
        return PulseTestSession.open(MapsActivity.class, check);
    }

    /** The fused location provider reports a fix to the screen's callback. */
    private static void deliver(MapsActivity check, double latitude, double longitude) throws Exception {
        Location fix = new Location("fused");
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // The screen keeps its LocationCallback in a private field named "callback", which is read
        // by reflection so a fix can be handed in directly.
        LocationCallback callback = ReflectionHelpers.getField(check, "callback");
        callback.onLocationResult(LocationResult.create(Collections.singletonList(fix)));
        // Only lets the screen handle the fix before the caller checks what followed.
        PulseTestSession.waitFor(() -> false, 200);
    }

    private static String texts(View view) {
        // Gathers the text of every TextView in the tree, depth-first, each followed by a newline,
        // so contains checks cover the whole dialog window.
        StringBuilder all = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() + "\n" : "");
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    private static JsonObject setupEntry(String key) throws Exception {
        // Searches the PULSE_SETUP array under systemCodes in the server's pulse data for the
        // entry whose key matches. The entry is returned as the object held there, so callers
        // change it in place and restore it afterwards.
        for (JsonElement e : TestServer.get().state().data("pulse").getAsJsonObject("systemCodes").getAsJsonArray("PULSE_SETUP")) {
            if (key.equals(e.getAsJsonObject().get("key").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        // A missing entry fails the test with the key named, instead of returning null.
        throw new AssertionError("no setup entry " + key);
    }
}
