/*
 * Posts a device registration through ApiClient.postJsonSync to the stub server three times. The
 * first post has no token, the second has a token obtained by logging in through RwsHttpClient,
 * and the third has a stale token while the app is marked offline. The test registers itself on
 * the default EventBus, so every BundleOwner event the client posts lands in logouts; that list is
 * how the 401 handling is observed.
 */
package com.valmeza.android.storepulse.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.squareup.okhttp.Response;
import com.valmeza.android.TestServer;
import com.valmeza.android.rws.ess.core.ESSApplication;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.util.ResourceUtils;
import com.valmeza.android.rws.ess.util.RwsHttpClient;
import com.valmeza.android.storepulse.PulseTestSession;
import com.valmeza.android.storepulse.data.EncryptedSharedPreferences;
import com.valmeza.android.storepulse.events.BundleOwner;
import com.valmeza.android.storepulse.model.session.UserSession;
import com.valmeza.android.storepulse.util.StorePulseUtils;
import com.valmeza.stubserver.StubServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's shared OkHttp clients (ApiClient) against the server stand-in: stored token sent, 401 turned into a logout event. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    /**
     * The isLogout flag of each BundleOwner event received, in the order the events arrived.
     */
    private final List<Boolean> logouts = new ArrayList<>();
    private Context context;
    private String url;

    @Subscribe
    public void onEvent(BundleOwner event) {
        logouts.add(event.getBundle().getBoolean("isLogout"));
    }

    @Before
    public void setUp() throws Exception {
        StubServer server = TestServer.get();
        context = PulseTestSession.configure();
        // The registration path is formatted from a string resource with the employee id and the
        // platform, then appended to the stub server's RWS base URL.
        url = server.rwsUrl() + ResourceUtils.formatString(context, R.string.register_device, Arrays.asList("1001", "android"));
        // Registered here and unregistered in tearDown; left registered, this instance would keep
        // receiving events during later tests.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void theStoredTokenGoesWithEachPostAndARefusalRequestsLogoutOnlyWhileOnline() throws Exception {
        StorePulseUtils.saveBooleanPref(context, context.getString(R.string.mwconfig_IS_APP_ONLINE), true);
        // With the app marked online and no token stored, the server refuses, and exactly one
        // logout event with isLogout true follows.
        Response refused = ApiClient.postJsonSync(context, url, "{\"REGISTRATION_ID\":\"r1\"}");
        assertEquals(401, refused.code());
        assertEquals(Arrays.asList(true), logouts);

        // The token the login stores is sent as the CSRF header.
        String login = ResourceUtils.formatString(context, R.string.authenticate_user, Arrays.asList("jdoe", "Welcome1"));
        String appUrl = TestServer.get().essAppUrl();
        ESSApplication app = ESSApplication.getInstance();
        // RwsHttpClient reads the server address from the ESS app preferences, so the ESS app URL
        // is stored there before the login call.
        app.getPreferences().edit().putString(app.getString(R.string.AppUrl), appUrl).commit();
        // The token field of the login reply is the value then stored under the auth token key of
        // the encrypted login preferences.
        String token = new JSONObject(RwsHttpClient.send(login, "", "POST", "", app, true)).getString("token");
        EncryptedSharedPreferences.open(context, UserSession.LOGIN_PREFERENCES).edit()
                .putString(context.getString(R.string.mwconfig_mw_authToken), token).commit();
        Response accepted = ApiClient.postJsonSync(context, url, "{\"REGISTRATION_ID\":\"r1\"}");
        assertEquals(200, accepted.code());
        // The body is closed so that the connection is released.
        accepted.body().close();

        StorePulseUtils.saveBooleanPref(context, context.getString(R.string.mwconfig_IS_APP_ONLINE), false);
        EncryptedSharedPreferences.open(context, UserSession.LOGIN_PREFERENCES).edit()
                .putString(context.getString(R.string.mwconfig_mw_authToken), "stale").commit();
        // Offline with a stale token, the server still answers 401, but the logout count stays at
        // one, so no event is posted while the flag is false.
        assertEquals(401, ApiClient.postJsonSync(context, url, "{}").code());
        assertEquals(1, logouts.size());
        assertTrue(logouts.get(0));
    }
}
