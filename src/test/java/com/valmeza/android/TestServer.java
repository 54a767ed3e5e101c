package com.valmeza.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.valmeza.android.components.ValmezaApplication;
import com.valmeza.android.components.data.DataFactory;
import com.valmeza.android.rws.ess.dashboard.ESSSliderActivity;
import com.valmeza.android.rws.ess.util.AppState;
import com.valmeza.android.session.SessionTimer;
import com.valmeza.android.storepulse.model.session.UserSession;
import com.valmeza.android.storepulse.network.ApiClient;
import com.valmeza.android.storepulse.util.BackgroundTask;
import com.valmeza.stubserver.StubServer;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitor;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.greenrobot.eventbus.EventBus;
import org.junit.Assert;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPausedMessageQueue;

/**
 * The server stand-in (stubs/server), started once per test JVM and trusted by it. The first call of
 * each test (each test has its own Application), made before the test opens a screen, also starts it
 * as a new process would start: see {@link #freshProcess}.
 */
public final class TestServer {
    private static StubServer server;
    private static Context lastApp;

    private TestServer() {
    }

    public static synchronized StubServer get() throws Exception {
        if (server == null) {
            StubServer.trustCertificate();
            server = new StubServer().start();
        }
        if (lastApp != RuntimeEnvironment.getApplication()) {
            Context previous = lastApp;
            lastApp = RuntimeEnvironment.getApplication();
            if (!hasScreens()) {
                freshProcess(previous);
            }
        }
        return server;
    }

    /** A page of the stand-in as a WebView loads it (GET), or its form's post (form given); returns the reply page. */
    public static String page(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        Assert.assertEquals(200, c.getResponseCode());
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /**
     * What outlives a test in the JVM but not a process: background work an earlier test left under
     * way ends first (the earlier test's job queue stops, so that its recurring refresh jobs don't
     * run on into this test), and what it posted to the main looper is dropped; the event bus (with the
     * never destroyed screens of earlier tests on it), the shared HTTP client (its interceptor
     * holds an earlier test's Application, its cookie jar that test's sessions) and the cached
     * StorePulse user session start anew; so do the local broadcasts (with the receivers of earlier
     * tests' screens), the open Room database (in an earlier test's files), the file provider's folders (an earlier
     * test's, cached when it first handed out a file), the session dialog's
     * flag, the ESS drawer's position statics and the signed-in ESS configuration.
     */
    private static void freshProcess(Context previous) throws Exception {
        if (previous instanceof ValmezaApplication && ((ValmezaApplication) previous).getJobManager() != null) {
            ((ValmezaApplication) previous).getJobManager().stop();
            ((ValmezaApplication) previous).getJobManager().clear();
        }
        boolean busy = settle();
        CountDownLatch serial = new CountDownLatch(1);
        BackgroundTask.EXECUTOR.execute(serial::countDown);
        if (!serial.await(20, TimeUnit.MILLISECONDS)) {
            busy = true;
            serial.await(20, TimeUnit.SECONDS);
        }
        if (busy) {
            ((ShadowPausedMessageQueue) Shadow.extract(Looper.getMainLooper().getQueue())).reset();
        }
        clear(EventBus.class, "defaultInstance");
        clear(ApiClient.class, "client");
        clear(ApiClient.class, "longPollClient");
        clear(ApiClient.class, "cookieManager");
        UserSession.reset();
        clear(LocalBroadcastManager.class, "mInstance");
        Field paths = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((java.util.Map<?, ?>) paths.get(null)).clear();
        Field db = DataFactory.class.getDeclaredField("instance");
        db.setAccessible(true);
        if (db.get(null) != null) {
            ((DataFactory) db.get(null)).close();
            db.set(null, null);
        }
        SessionTimer.isDialogShowing = false;
        AppState.jsonCache = null;
        // a new process starts the self-edit timecard on the whole week; the app resets it only when that screen is destroyed
        com.valmeza.android.rws.ess.advancetimecard.AdvanceTimecardFragment.dateReset = true;
        for (Field f : ESSSliderActivity.class.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers()) && f.getName().endsWith("Position")) {
                f.setAccessible(true);
                f.setInt(null, -1);
            }
        }
    }

    /**
     * The end of each test (robolectric.properties names this shadow; it keeps Robolectric's own for
     * the Application): Robolectric ends the Application before its reset, and the background work the
     * test started ends first. Work left running would meet the reset: it drops a preference write
     * still queued (QueuedWork), whose writer then waits for good (e.g. a StorePulse login's loads,
     * threads writing the preferences at once), and takes away the state the work runs on.
     */
    @Implements(Application.class)
    public static class TestEnd extends ShadowApplication {
        @Implementation
        protected void onTerminate() throws InterruptedException {
            settle();
            AppState.isSessionActive = false; // as the process's end: its ESS session timers end with it
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (t instanceof SessionTimer) {
                    t.interrupt();
                    t.join(2000);
                }
            }
        }
    }

    /** Whether this test has already opened a screen (then its own work is under way: left as it is). */
    private static boolean hasScreens() {
        ActivityLifecycleMonitor monitor = ActivityLifecycleMonitorRegistry.getInstance();
        for (Stage stage : Stage.values()) {
            if (stage != Stage.DESTROYED) {
                for (Activity a : monitor.getActivitiesInStage(stage)) {
                    if (a.getApplication() == lastApp) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static void clear(Class<?> type, String field) throws ReflectiveOperationException {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Whether an AsyncTask is running or waiting (a task holds the serial executor's slot until it has posted its result). */
    public static boolean asyncTasksBusy() {
        try {
            Field active = Class.forName("android.os.AsyncTask$SerialExecutor").getDeclaredField("mActive");
            active.setAccessible(true);
            ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
            return active.get(AsyncTask.SERIAL_EXECUTOR) != null || pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Whether the app's code runs on a thread other than this one: e.g. the loads a StorePulse login
     * leaves to the shared pool (BackgroundTask.execute) and the threads they start, which an earlier
     * test would otherwise leave to run on into this one, against its preferences, cached user session
     * and HTTP client. The ESS session timers, which poll until a logout, are no work.
     */
    private static boolean appThreadsBusy() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                if (thread.getKey() != Thread.currentThread() && frame.getClassName().startsWith("com.valmeza.android.")
                        && !frame.getClassName().equals(SessionTimer.class.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Waits (at most 20 s) until no background work of the app is under way, so that what it posts to
     * the main looper lands in the test that started it; returns whether any was.
     */
    public static boolean settle() throws InterruptedException {
        boolean busy = false;
        long end = System.currentTimeMillis() + 20000;
        while ((retrofitBusy() || asyncTasksBusy() || appThreadsBusy()) && System.currentTimeMillis() < end) {
            busy = true;
            Thread.sleep(20);
        }
        return busy;
    }

    /** Whether a Retrofit call is under way (its threads are named "Retrofit-" plus the path while busy). */
    public static boolean retrofitBusy() {
        ThreadGroup all = Thread.currentThread().getThreadGroup();
        while (all.getParent() != null) {
            all = all.getParent();
        }
        Thread[] threads = new Thread[all.activeCount() + 16];
        int n = all.enumerate(threads);
        for (int i = 0; i < n; i++) {
            String name = threads[i].getName();
            if (name.startsWith("Retrofit-") && !name.equals("Retrofit-Idle")) {
                return true;
            }
        }
        return false;
    }
}
