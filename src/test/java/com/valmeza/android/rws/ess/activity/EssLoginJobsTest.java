package com.valmeza.android.rws.ess.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.valmeza.android.rws.ess.profile.EssProfileJobsTest.awaitMessage;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.valmeza.android.TestServer;
import com.valmeza.android.rws.ess.core.ESSApplication;
import com.valmeza.android.rws.ess.core.SessionKey;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.timeclock.TimeClockFragment;

import java.net.URL;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The ESS web login. The login page runs in a WebView, which runs no page under Robolectric: the
 * test posts the page's form as the page would and hands the reply page to the JS bridge the
 * activity registers (LOGINJS.getAuthResponse), as the page's script does on load.
 */
@RunWith(RobolectricTestRunner.class)
public class EssLoginJobsTest {

    /**
     * The screen shows the web login, not the native fields; valid credentials sign in, but the
     * licence server refuses every product: the login ends at "not authorized".
     */
    @Test
    public void signedInUserIsStoppedByTheLicenceCheck() throws Exception {
        ESSLoginActivity login = openLogin(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(login.findViewById(R.id.wv_login).isShown());
        assertFalse(login.findViewById(R.id.ET_user_id).isShown());
        assertFalse(login.findViewById(R.id.BTN_login).isShown());
        assertEquals(TestServer.get().essAppUrl() + "views/authenticate/mobile/DEMO.view",
                shadowOf((WebView) login.findViewById(R.id.wv_login)).getLastLoadedUrl());
        submit(login, "jdoe", "Welcome1");
        awaitMessage("User is not authorized.");
        assertNotNull(TestServer.get().state().session("ESS",
                (String) ESSApplication.getInstance().getSessionValue(SessionKey.AUTH_TOKEN)));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /** A wrong password: the page's FAILURE reply shows the server's message. */
    @Test
    public void wrongPasswordShowsTheServerMessage() throws Exception {
        ESSLoginActivity login = openLogin(null);
        submit(login, "jdoe", "wrong");
        awaitMessage("The user id or password are not valid.");
    }

    /** The page's password change fails: its script tells the bridge (on the WebView's thread), and the invalid-login alert shows. */
    @Test
    public void failedPasswordChangeShowsTheInvalidLoginAlert() throws Exception {
        ESSLoginActivity login = openLogin(null);
        ESSLoginActivity.JavascriptBridge bridge = (ESSLoginActivity.JavascriptBridge)
                shadowOf((WebView) login.findViewById(R.id.wv_login)).getJavascriptInterface("LOGINJS");
        Thread script = new Thread(() -> bridge.getNewPassword(""));
        script.start();
        script.join();
        awaitMessage("Invalid user ID or password.");
    }

    /**
     * Forgot password (RWS URL known from an earlier licence): the login's link opens the password
     * page; its reply message, read by the page's script into the bridge (on the WebView's thread),
     * is shown and OK returns to login.
     */
    @Test
    public void forgotPasswordPageTellsWhereTheMailWent() throws Exception {
        String rwsUrl = TestServer.get().rwsUrl();
        ESSApplication app = ESSApplication.getInstance();
        app.getPreferences().edit().putString(app.getString(R.string.DefaultRWSUrl), rwsUrl).commit();
        ESSLoginActivity login = openLogin(null);
        assertEquals("Forgot password?", ((android.widget.TextView) login.findViewById(R.id.tv_forgot_password)).getText().toString());
        login.findViewById(R.id.tv_forgot_password).performClick();
        ESSWebViewActivity page = Robolectric.buildActivity(ESSWebViewActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        String url = shadowOf((WebView) page.findViewById(R.id.wv_fwdpwd)).getLastLoadedUrl();
        assertEquals(TestServer.get().rwsUrl() + "/ForgotPassword.jsp", url);
        Matcher hidden = Pattern.compile("id=\"mobileMsg\" value=\"([^\"]*)\"").matcher(TestServer.page(url, "userId=jdoe"));
        assertTrue(hidden.find());
        ESSWebViewActivity.LoginJsBridge bridge = (ESSWebViewActivity.LoginJsBridge)
                shadowOf((WebView) page.findViewById(R.id.wv_fwdpwd)).getJavascriptInterface("LOGINJS");
        // the page's script calls the bridge on the WebView's own thread, not the main one
        Thread script = new Thread(() -> bridge.getMessage(hidden.group(1)));
        script.start();
        script.join();
        awaitMessage("Password reset instructions were sent to j***@example.com.")
                .getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ESSLoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    /** The launcher's clock shortcut before sign-in: the login screen shows the time clock alone, without the form or the web login. */
    @Test
    public void clockShortcutShowsTheClockAloneOnTheLogin() throws Exception {
        String appUrl = TestServer.get().essAppUrl();
        ESSApplication app = ESSApplication.getInstance();
        app.getPreferences().edit().putString(app.getString(R.string.AppUrl), appUrl).commit();
        ESSSplashActivity splash = Robolectric.buildActivity(ESSSplashActivity.class, new Intent().putExtra("target", "clock")).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ESSLoginActivity login = openLogin(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((TimeClockFragment) login.getSupportFragmentManager().findFragmentById(R.id.content_frame)).getView().isShown());
        assertFalse(login.findViewById(R.id.rl_login_form).isShown());
        assertFalse(login.findViewById(R.id.wv_login).isShown());
    }

    private static ESSLoginActivity openLogin(Intent intent) throws Exception {
        String appUrl = TestServer.get().essAppUrl();
        shadowOf(ESSApplication.getInstance()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // On a device the first WebView makes CookieSyncManager.getInstance() usable; Robolectric's WebView doesn't.
        CookieSyncManager.createInstance(ESSApplication.getInstance());
        ESSApplication app = ESSApplication.getInstance();
        SharedPreferences.Editor editor = app.getPreferences().edit();
        editor.putString(app.getString(R.string.AppUrl), appUrl);
        editor.putString(app.getString(R.string.DomainKey), "demo");
        editor.commit();
        return Robolectric.buildActivity(ESSLoginActivity.class, intent).setup().get();
    }

    /** The login page's form post (validateuserlogin), then the page's call of the bridge with the reply page. */
    private static void submit(ESSLoginActivity login, String userId, String password) throws Exception {
        String page = TestServer.page(TestServer.get().essAppUrl() + "views/authenticate/mobile/validateuserlogin",
                "userId=" + userId + "&password=" + password + "&domain=DEMO");
        ESSLoginActivity.JavascriptBridge bridge = (ESSLoginActivity.JavascriptBridge)
                shadowOf((WebView) login.findViewById(R.id.wv_login)).getJavascriptInterface("LOGINJS");
        bridge.getAuthResponse("<html><head></head><body><pre>" + page + "</pre></body></html>");
    }
}
