/*
 * Follows a deep-link login from ESSDeepLinkActivity through splash to login under Robolectric,
 * building each screen from the intent the previous one started. The link carries the stub
 * server's host without its scheme, the domain and a token from a session opened for the seed
 * user. The deep-link screen stores the App URL in preferences, and splash passes the token on as
 * "authToken". The login then shows "User is not authorized." and, after OK, the web login view.
 */
package com.valmeza.android.rws.ess.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.CookieSyncManager;

import com.valmeza.android.TestServer;
import com.valmeza.android.rws.ess.EssTestSession;
import com.valmeza.android.rws.ess.core.ESSApplication;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.profile.EssProfileJobsTest;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EssDeepLinkJobsTest {

    /**
     * A remote-login link (server, domain, auth token) sets the server up and signs in with the
     * token through splash and login, where the licence check refuses it; OK shows the web login.
     */
    @Test
    public void remoteLoginLinkEndsAtTheLicenceCheck() throws Exception {
        String server = TestServer.get().essAppUrl().replace("https://", "");
        ESSApplication app = ESSApplication.getInstance();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CookieSyncManager.createInstance(app);
        String token = TestServer.get().state().openSession("ESS",
                TestServer.get().state().find("ess", "employees", "userId", "jdoe"), 60000).token;
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("essmobile://login?isSecure=Y&domain=DEMO&serverURL="
                + Uri.encode(server) + "&authToken=" + token));
        link.addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolving the implicit intent proves that the manifest routes this link to the deep-link
        // screen.
        assertEquals(ESSDeepLinkActivity.class.getName(),
                app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        // The class is then set explicitly so that buildActivity gets the same link data.
        link.setClassName(app, ESSDeepLinkActivity.class.getName());

        ESSDeepLinkActivity deepLink = Robolectric.buildActivity(ESSDeepLinkActivity.class, link).setup().get();
        Intent splashIntent = EssTestSession.awaitStarted(deepLink, 10);
        assertEquals(TestServer.get().essAppUrl(), app.getPreferences().getString(app.getString(R.string.AppUrl), null));
        assertEquals(ESSSplashActivity.class.getName(), splashIntent.getComponent().getClassName());
        ESSSplashActivity splash = Robolectric.buildActivity(ESSSplashActivity.class, splashIntent).setup().get();
        // Advances the main looper 2 s so that the splash screen's delayed start of the login
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent loginIntent = shadowOf(splash).getNextStartedActivity();
        assertEquals(token, loginIntent.getStringExtra("authToken"));
        ESSLoginActivity login = Robolectric.buildActivity(ESSLoginActivity.class, loginIntent).setup().get();
        // Waits for the dialog with the licence refusal and presses its OK button.
        EssProfileJobsTest.awaitMessage("User is not authorized.").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The web login view is shown once the dialog is dismissed.
        assertTrue(login.findViewById(R.id.wv_login).isShown());
    }
}
