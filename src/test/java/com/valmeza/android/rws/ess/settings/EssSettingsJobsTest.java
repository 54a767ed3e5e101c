/*
 * Drives the settings flow end to end in Robolectric against the TestServer. It covers the splash
 * sending a first start to the settings screen, saving a checked server URL and domain, refusing
 * an unknown domain, carrying a language picked in the selector back into a save, and reading
 * server settings from a scanned QR code through to the login page and its JS bridge. Each test
 * acts, advances the paused main looper by hand, and waits in awaitDialog for the alert that ends
 * the background check. Only then does it read preferences or the next started activity.
 */
package com.valmeza.android.rws.ess.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.valmeza.android.TestServer;
import com.valmeza.android.rws.ess.activity.ESSLoginActivity;
import com.valmeza.android.rws.ess.activity.ESSSplashActivity;
import com.valmeza.android.rws.ess.core.ESSApplication;
import com.valmeza.android.rws.ess.profile.EssProfileJobsTest;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;

import java.net.URL;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The tests share no fields; each one reads its results from ESSApplication's preferences, the
 * shadow activities' started intents and the newest alert.
 */
@RunWith(RobolectricTestRunner.class)
public class EssSettingsJobsTest {

    /** First start: the launcher opens the settings screen; a typed server and domain are checked, saved, and lead to login. */
    @Test
    public void firstStartSavesServerAndOpensLogin() throws Exception {
        String server = TestServer.get().essAppUrl();
        // The launcher intent for the app's own package starts the same entry activity that a tap
        // on the home screen would start.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        ESSSplashActivity splash = Robolectric.buildActivity(ESSSplashActivity.class, launch).setup().get();
        // Moving the clock on by two seconds lets any delayed work posted by the splash run;
        // without it no next activity would be recorded yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        // With nothing saved yet, the splash's next activity is the settings screen.
        assertEquals(ESSSettingsView.class.getName(), next.getComponent().getClassName());

        // Building the settings screen from the splash's own intent starts it just as it starts
        // after the splash.
        ESSSettingsView settings = save(next, server, "demo");
        AlertDialog saved = awaitDialog();
        assertEquals("Settings saved.", message(saved));
        SharedPreferences prefs = ESSApplication.getInstance().getPreferences();
        // Keys are read as resource strings through the activity, so the test looks up the same
        // preference names the screen writes.
        assertEquals(server, prefs.getString(settings.getString(R.string.AppUrl), null));
        assertEquals("demo", prefs.getString(settings.getString(R.string.DomainKey), null));
        // Only confirming the saved alert starts the login screen; the idle runs the work the
        // click posts.
        saved.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ESSLoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    /** A server without the domain's login page is refused and the URL is not kept. */
    @Test
    public void unknownDomainIsRefused() throws Exception {
        // A plain explicit intent opens the settings screen directly, with no splash before it.
        ESSSettingsView settings = save(new Intent(RuntimeEnvironment.getApplication(), ESSSettingsView.class),
                TestServer.get().essAppUrl(), "nosuch");
        assertEquals("The settings are not valid.", message(awaitDialog()));
        // The null default makes a missing key read as null, which shows the refused URL was never
        // written.
        assertNull(ESSApplication.getInstance().getPreferences().getString(settings.getString(R.string.AppUrl), null));
        // Drains every activity the settings screen started, in order, and fails if any one is the
        // login screen; an empty queue passes.
        for (Intent started; (started = shadowOf(settings).getNextStartedActivity()) != null; ) {
            assertNotEquals(new ComponentName(settings, ESSLoginActivity.class), started.getComponent());
        }
    }

    /** A language picked in the selector comes back to the settings screen and is saved with the server. */
    @Test
    public void pickedLanguageIsSaved() throws Exception {
        String server = TestServer.get().essAppUrl();
        ESSSettingsView settings = Robolectric.buildActivity(ESSSettingsView.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The tap starts the selector for a result; the same request intent is used to build the
        // selector and, later, to hand its result back.
        settings.findViewById(R.id.TV_language).performClick();
        ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
        ESSLanguageSelectorActivity selector = Robolectric.buildActivity(ESSLanguageSelectorActivity.class,
                request.intent).setup().get();
        ListView list = selector.findViewById(R.id.lv_language);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row for each index, so labels are
            // read even for rows that were never laid out.
            View row = list.getAdapter().getView(i, null, list);
            if ("French (France)".equals(((TextView) row.findViewById(R.id.TV_text)).getText().toString())) {
                list.performItemClick(row, i, i);
            }
        }
        // Robolectric does not pass a finished activity's result on by itself, so the selector's
        // code and intent are delivered to the settings screen by hand.
        shadowOf(settings).receiveResult(request.intent, shadowOf(selector).getResultCode(),
                shadowOf(selector).getResultIntent());
        assertEquals("French (France)", ((TextView) settings.findViewById(R.id.TV_language)).getText().toString());
        // The already-built screen is reused, so the picked language stays set when server and
        // domain are typed and saved.
        save(settings, server, "DEMO");
        assertEquals("Settings saved.", message(awaitDialog()));
        // The label shown as French (France) is stored as the code fr_FR.
        assertEquals("fr_FR", ESSApplication.getInstance().getPreferences().getString(settings.getString(R.string.AppLanguageCode), null));
    }

    /**
     * The QR reader: a code without a server path is refused; a code holding the server's kernel
     * URL is stored and leads, through the settings screen's confirmation, to login, whose page the
     * server serves. The camera's frame is handed to the detector's processor as the camera would.
     */
    @Test
    public void scannedServerCodeLeadsToLogin() throws Exception {
        String kernel = TestServer.get().baseUrl() + "/kernel";
        // Any media source gets a 200 ms duration and no preparation delay, so a sound the reader
        // plays on a scan has media info to use.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        ESSBarcodeReaderActivity reader = Robolectric.buildActivity(ESSBarcodeReaderActivity.class).setup().get();
        // A URL with no server path is refused and nothing is stored.
        scan(reader, "https://stores.example.com/DEMO");
        AlertDialog refused = awaitDialog();
        assertEquals("This QR code does not hold valid settings.", message(refused));
        refused.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // From this text the reader keeps everything before the last path segment as the URL and
        // that segment as the domain; the trailing slash ends up in neither value.
        scan(reader, kernel + "/DEMO/");
        Intent next = shadowOf(reader).getNextStartedActivity();
        SharedPreferences prefs = ESSApplication.getInstance().getPreferences();
        assertEquals(kernel, prefs.getString(reader.getString(R.string.AppUrl), null));
        assertEquals("DEMO", prefs.getString(reader.getString(R.string.DomainKey), null));
        // The reader's next intent opens the settings screen, which checks and saves the scanned
        // values with no Save tap and then shows the saved alert.
        ESSSettingsView settings = Robolectric.buildActivity(ESSSettingsView.class, next).setup().get();
        AlertDialog saved = awaitDialog();
        assertEquals("Settings saved.", message(saved));
        saved.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent login = shadowOf(settings).getNextStartedActivity();
        assertEquals(ESSLoginActivity.class.getName(), login.getComponent().getClassName());
        // The storage permission and the CookieSyncManager instance are set up before the login
        // screen is built, so both exist during its setup.
        shadowOf(ESSApplication.getInstance()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CookieSyncManager.createInstance(ESSApplication.getInstance());
        ESSLoginActivity screen = Robolectric.buildActivity(ESSLoginActivity.class, login).setup().get();
        // The shadow WebView loads nothing and only records the last URL; that URL is then fetched
        // from the TestServer to prove it serves the login form.
        String page = shadowOf((WebView) screen.findViewById(R.id.wv_login)).getLastLoadedUrl();
        assertEquals(kernel + "/views/authenticate/mobile/DEMO.view", page);
        assertTrue(TestServer.page(page, null).contains("name=\"userId\""));
        // The page's form post, handed to the page's JS bridge as its script does: the login runs on to the licence check.
        String reply = TestServer.page(kernel + "/views/authenticate/mobile/validateuserlogin", "userId=jdoe&password=Welcome1&domain=DEMO");
        // The bridge is found by the name it was registered under; its method is called by
        // reflection with the reply wrapped in a pre element, as a page body would hold it.
        Object bridge = shadowOf((WebView) screen.findViewById(R.id.wv_login)).getJavascriptInterface("LOGINJS");
        java.lang.reflect.Method auth = bridge.getClass().getMethod("getAuthResponse", String.class);
        auth.setAccessible(true);
        auth.invoke(bridge, "<html><head></head><body><pre>" + reply + "</pre></body></html>");
        // The reply carries the login on to the licence check, whose refusal message is awaited
        // through the profile tests' helper.
        EssProfileJobsTest.awaitMessage("User is not authorized.");
    }

    /**
     * Feeds a one-barcode detection straight to the processor held by the detector inside the
     * reader's camera source, reaching each private field by reflection. Only displayValue is set
     * on the barcode. The looper is then idled so that UI work posted from the processor runs
     * before the caller checks the result.
     */
    @SuppressWarnings("unchecked")
    private static void scan(ESSBarcodeReaderActivity reader, String text) throws Exception {
        Barcode code = new Barcode();
        code.displayValue = text;
        SparseArray<Barcode> items = new SparseArray<>();
        items.put(0, code);
        Object camera = field(reader, ESSBarcodeReaderActivity.class, "cameraSource");
        Object detector = field(camera, CameraSource.class, "detector");
        ((Detector.Processor<Barcode>) field(detector, Detector.class, "processor"))
                .receiveDetections(new Detector.Detections<>(items));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * getDeclaredField sees only fields declared on type itself, so the caller passes the
     * declaring class and not the object's runtime class.
     */
    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        java.lang.reflect.Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /**
     * Builds the settings screen from the intent and idles so its start-up work finishes before
     * the fields are typed into.
     */
    private static ESSSettingsView save(Intent intent, String server, String domain) {
        ESSSettingsView settings = Robolectric.buildActivity(ESSSettingsView.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return save(settings, server, domain);
    }

    /** Unlocks the server fields (taps on the URL row), types server and domain, and presses Save. */
    private static ESSSettingsView save(ESSSettingsView settings, String server, String domain) {
        // Typing and saving happen only after all of the taps on the URL row, since those taps
        // unlock the server fields.
        for (int i = 0; i < 11; i++) {
            settings.findViewById(R.id.ll_url).performClick();
        }
        ((EditText) settings.findViewById(R.id.ET_server_url)).setText(server);
        ((EditText) settings.findViewById(R.id.ET_domain)).setText(domain);
        // Save only starts the check; its outcome arrives later as an alert, which callers wait
        // for.
        settings.findViewById(R.id.BTN_save).performClick();
        return settings;
    }

    /**
     * Polls for at most 20 s of wall-clock time: each round moves the looper on 100 ms and sleeps
     * 20 ms so background threads can progress. It returns the newest alert only once that alert
     * is showing with a non-empty message; otherwise it throws an AssertionError.
     */
    static AlertDialog awaitDialog() throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            if (d != null && d.isShowing() && message(d).length() > 0) {
                return d;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no alert shown");
    }

    /**
     * An alert without a message view gives an empty string, which awaitDialog treats as not ready
     * yet.
     */
    static String message(AlertDialog d) {
        TextView view = d.findViewById(android.R.id.message);
        return view == null ? "" : view.getText().toString();
    }
}
