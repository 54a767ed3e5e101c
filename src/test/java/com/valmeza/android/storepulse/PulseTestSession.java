package com.valmeza.android.storepulse;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.path.android.jobqueue.JobManager;
import com.valmeza.android.TestServer;
import com.valmeza.android.components.ValmezaApplication;
import com.valmeza.android.components.activities.LandingActivity;
import com.valmeza.android.components.activities.RSPLoginActivity;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model.session.UserSession;
import com.valmeza.android.storepulse.util.BackgroundTask;
import java.lang.reflect.Field;
import java.security.Security;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * StorePulse session for tests: points the app at the server stand-in through its own preference
 * keys and signs a user of stubs/server/data/pulse.json in through the login screen (RSPLoginActivity
 * and its LoginTask), leaving the state LandingActivity and the other StorePulse screens read.
 */
public final class PulseTestSession {
    public static final String USER = "jdoe";
    public static final String PASSWORD = "Welcome1";
    public static final String MANAGER = "msmith";
    public static final String MANAGER_PASSWORD = "Welcome2";
    public static final String DOMAIN = "DEMO";

    private static final List<ActivityController<? extends Activity>> OPENED = new ArrayList<>();

    private PulseTestSession() {
    }

    /** Creates, starts and resumes a screen with the intent the app uses; {@link #closeAll} ends it. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        OPENED.add(controller);
        return controller.get();
    }

    /**
     * Ends every screen {@link #open} made, newest first, and stops the app's job queue (call it
     * after each test), as the end of the process would: their event subscriptions, observers and
     * recurring refresh jobs would otherwise reach into the next test.
     */
    public static void closeAll() {
        drain();
        // the app's serial background work (e.g. a feed row refresh writing the feed table) ends first
        CountDownLatch drained = new CountDownLatch(1);
        BackgroundTask.EXECUTOR.execute(drained::countDown);
        try {
            drained.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        JobManager jobs = ValmezaApplication.getInstance() == null ? null : ValmezaApplication.getInstance().getJobManager();
        if (jobs != null) {
            jobs.stop();
            jobs.clear();
        }
        for (int i = OPENED.size() - 1; i >= 0; i--) {
            try {
                OPENED.get(i).pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished by the app
            }
        }
        OPENED.clear();
        shadowOf(Looper.getMainLooper()).idle();
        // A fresh event bus, as in a new process: the default one's main-thread poster stays
        // "active" when the looper is reset between tests with one of its deliveries pending,
        // and would then deliver nothing more.
        resetBus();
    }

    private static void resetBus() {
        try {
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the main looper until no Retrofit call of the app is under way (its threads are named
     * "Retrofit-" plus the path while busy), so that replies land in this test and not in the next
     * one, whose main looper would run them against its own, empty settings. At most 20 s.
     */
    public static void drain() {
        long end = System.currentTimeMillis() + 20000;
        int quiet = 0;
        try {
            while (quiet < 3 && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                quiet = TestServer.retrofitBusy() ? 0 : quiet + 1;
                Thread.sleep(20);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * The server URL and domain preferences, as RSPSettingActivity stores them. Also puts Bouncy Castle
     * first among the JVM's security providers, as on Android: the app's encrypted preferences use
     * PBEWithMD5AndDES with a salt longer than the JDK's provider accepts.
     */
    public static Context configure() throws Exception {
        String url = TestServer.get().pulseUrl();
        if (!"BC".equals(Security.getProviders()[0].getName())) {
            Security.removeProvider("BC");
            Security.insertProviderAt(new BouncyCastleProvider(), 1);
        }
        Context context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.mwconfig_pref_server_url_key), url)
                .putString(context.getString(R.string.mwconfig_pref_id_domain_key), DOMAIN)
                .commit();
        return context;
    }

    /** Signs USER in; returns the intent of the screen the login opened (LandingActivity). */
    public static Intent signIn() throws Exception {
        return signIn(USER, PASSWORD);
    }

    /** Types the credentials on the login screen and taps Login; returns the screen the login opened. */
    public static Intent signIn(String user, String password) throws Exception {
        RSPLoginActivity login = submitLogin(user, password);
        Intent[] next = new Intent[1];
        // the landing screen the login opens, once the session it reads is stored
        waitFor(() -> {
            for (Intent i = shadowOf(login).getNextStartedActivity(); i != null; i = shadowOf(login).getNextStartedActivity()) {
                if (i.getComponent() != null && LandingActivity.class.getName().equals(i.getComponent().getClassName())) {
                    next[0] = i;
                }
            }
            return next[0] != null && UserSession.getInstance() != null;
        }, 30000);
        assertNotNull("the login did not open a screen", next[0]);
        return next[0];
    }

    /** Opens the login screen (server configured), types the credentials and taps Login. */
    public static RSPLoginActivity submitLogin(String user, String password) throws Exception {
        configure();
        RSPLoginActivity login = open(RSPLoginActivity.class, null);
        ((EditText) login.findViewById(R.id.et_user_id)).setText(user);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        while (shadowOf(login).getNextStartedActivity() != null) {
            // screens left over from earlier work are not this login's
        }
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    /** Opens the More tab (the last) of the landing screen and returns its row with this title, scrolled into view, or null. */
    public static View moreRow(Activity landing, String title) throws InterruptedException {
        TabLayout tabs = landing.findViewById(R.id.tabs);
        tabs.getTabAt(tabs.getTabCount() - 1).select();
        RecyclerView menu = landing.findViewById(R.id.recycler_view_abt);
        View[] row = new View[1];
        waitFor(() -> {
            if (menu.getAdapter() != null) {
                menu.scrollToPosition(menu.getAdapter().getItemCount() - 1);
                menu.measure(0, 0);
                menu.layout(0, 0, 1000, 10000);
            }
            for (int i = 0; i < menu.getChildCount(); i++) {
                TextView text = menu.getChildAt(i).findViewById(R.id.tv_id);
                if (text != null && title.equals(text.getText().toString())) {
                    row[0] = menu.getChildAt(i);
                    return true;
                }
            }
            return false;
        }, 10000);
        return row[0];
    }

    /** The next screen `from` starts whose class is `type` (others, e.g. permission requests, are passed over), or null. */
    public static Intent nextStarted(Activity from, Class<? extends Activity> type, long millis) throws InterruptedException {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent i = shadowOf(from).getNextStartedActivity(); i != null; i = shadowOf(from).getNextStartedActivity()) {
                if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        }, millis);
        return found[0];
    }

    /**
     * Runs the main looper, its clock advancing with real time, until the condition holds or the
     * time is up (background threads run meanwhile).
     */
    /** An https address on this machine where nothing answers: a server set to it can't be reached, as when the device is offline. */
    public static String unreachableUrl() throws java.io.IOException {
        try (java.net.ServerSocket gone = new java.net.ServerSocket(0)) {
            return "https://127.0.0.1:" + gone.getLocalPort();
        }
    }

    /** Whether the web view is shown and the data it last loaded holds this text. */
    public static boolean shows(android.webkit.WebView view, String text) {
        org.robolectric.shadows.ShadowWebView web = org.robolectric.Shadows.shadowOf(view);
        return view.isShown() && (web.getLastLoadData() != null && web.getLastLoadData().data.contains(text)
                || web.getLastLoadDataWithBaseURL() != null && web.getLastLoadDataWithBaseURL().data.contains(text));
    }

    public static boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }
}
