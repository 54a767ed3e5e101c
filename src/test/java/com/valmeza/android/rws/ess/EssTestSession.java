package com.valmeza.android.rws.ess;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.valmeza.android.TestServer;
import com.valmeza.android.rws.ess.activity.ESSLoginActivity;
import com.valmeza.android.rws.ess.core.ESSApplication;
import com.valmeza.android.rws.ess.core.SessionKey;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.util.AppState;
import com.valmeza.android.rws.ess.util.ResourceUtils;
import com.valmeza.android.rws.ess.util.RwsHttpClient;
import com.valmeza.stubserver.StubServer;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;

import org.json.JSONObject;
import org.robolectric.Robolectric;

/**
 * ESS tests begin behind the login: signs an employee of the stand-in's seed (data/ess.json) in with
 * the app's own authenticate_user call, stores the App URL, domain and the RWS URL a granted licence
 * would store, then runs ESSLoginActivity's own configuration load (ACL + config into AppState and the
 * session), which ends by starting ESSSliderActivity. Returns that intent.
 */
public final class EssTestSession {

    private EssTestSession() {
    }

    public static Intent signIn() throws Exception {
        return signIn("jdoe", "Welcome1");
    }

    public static Intent signIn(String userId, String password) throws Exception {
        StubServer server = TestServer.get();
        ESSApplication app = ESSApplication.getInstance();
        AppState.selectedRequest = null;
        AppState.functionSettings = null;
        RwsHttpClient.queryString = "";
        app.getPreferences().edit()
                .putString(app.getString(R.string.AppUrl), server.essAppUrl())
                .putString(app.getString(R.string.DomainKey), "DEMO")
                .putString(app.getString(R.string.DefaultRWSUrl), server.rwsUrl())
                .commit();
        ESSLoginActivity login = Robolectric.buildActivity(ESSLoginActivity.class).setup().get();
        String url = ResourceUtils.formatString(app, R.string.authenticate_user, Arrays.asList(userId, password));
        String reply = RwsHttpClient.send(url, "", "POST", "", login, true);
        app.putSessionValue(SessionKey.AUTH_TOKEN, new JSONObject(reply).getString("token"));
        Method loadConfig = ESSLoginActivity.class.getDeclaredMethod("loadConfigData");
        loadConfig.setAccessible(true);
        loadConfig.invoke(login);
        return awaitStarted(login, 20);
    }

    /**
     * Idles the main looper until the app's AsyncTasks have all ended and their results have been
     * delivered (e.g. a screen's start-up load that resets its fields), at most 20 s. A task holds
     * the serial executor's active slot until it has posted its result.
     */
    public static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        int quiet = 0;
        while (quiet < 3 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            quiet = TestServer.asyncTasksBusy() || !shadowOf(Looper.getMainLooper()).isIdle() ? 0 : quiet + 1;
            Thread.sleep(10);
        }
    }

    /** Idles the main looper until the activity has started another activity (background tasks run meanwhile). */
    public static Intent awaitStarted(android.app.Activity activity, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                return next;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("nothing started by " + activity.getClass().getSimpleName());
    }
}
