/*
 * Tests the static RwsHttpClient against the shared test server. @Before signs in for every test:
 * it writes both base URLs to preferences, authenticates through send and stores the returned
 * token in the app session. The tests then cover URL templates, parameters, the one-time secondary
 * key, the session cookie, the expired-session logout and the "NC" result on connection failures.
 * RwsHttpClient keeps static fields (queryString, sessionExpired, httpClient) that live across
 * tests in the same JVM.
 */
package com.valmeza.android.rws.ess.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.valmeza.android.TestServer;
import com.valmeza.stubserver.StubServer;
import com.valmeza.android.rws.ess.core.ESSApplication;
import com.valmeza.android.rws.ess.core.SessionKey;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;

import ch.boye.httpclientandroidlib.client.config.RequestConfig;
import ch.boye.httpclientandroidlib.impl.client.HttpClientBuilder;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The ESS client against the server stand-in: URL building, session token and cookie, 401 and failures. */
@RunWith(RobolectricTestRunner.class)
public class RwsHttpClientTest {
    /**
     * The application singleton, used for preferences, string resources and session keys.
     */
    private ESSApplication app;
    /**
     * The token from sign-in, reused when a test swaps or restores the session.
     */
    private String token;

    @Before
    public void signIn() throws Exception {
        StubServer server = TestServer.get();
        app = ESSApplication.getInstance();
        // The static queryString is cleared before each test, since static state survives from one
        // test to the next.
        RwsHttpClient.queryString = "";
        app.getPreferences().edit()
                .putString(app.getString(R.string.AppUrl), server.essAppUrl())
                .putString(app.getString(R.string.DefaultRWSUrl), server.rwsUrl())
                .commit();
        // The authenticate_user template is filled with user id and password in order.
        String url = ResourceUtils.formatString(app, R.string.authenticate_user, Arrays.asList("jdoe", "Welcome1"));
        // The token field of the JSON reply is kept for the session; a reply without it makes
        // getString throw and fails setup.
        token = new JSONObject(RwsHttpClient.send(url, "", "POST", "", app, true)).getString("token");
        app.put(SessionKey.AUTH_TOKEN, token);
    }

    @Test
    public void templatedAndParameterisedUrlsReachTheServerWithTheSessionToken() throws Exception {
        String url = ResourceUtils.formatString(app, R.string.roster_context, Arrays.asList("101"));
        // stateCodes in the reply shows the templated roster URL for unit 101 reached the server
        // with the token.
        assertTrue(new JSONObject(RwsHttpClient.send(url, "", "GET", "json", app)).has("stateCodes"));

        // GET appends the parameter to the path; the one-time secondary token rides along and is spent.
        app.put(SessionKey.SECONDARY_KEY, "otp1");
        JSONObject unknown = new JSONObject(RwsHttpClient.send("api/roster/context/", "999", "GET", "json", app));
        // The server's message for unit 999 shows the parameter reached the path.
        assertEquals("Unknown unit 999", unknown.getString("message"));
        assertEquals("", app.get(SessionKey.SECONDARY_KEY));
    }

    @Test
    public void typedValuesGoIntoTheUrlAsTyped() {
        // $ and a backslash are the characters String.replaceAll treats specially in a
        // replacement. The assertion checks they arrive in the URL unchanged.
        assertEquals("api/authenticate?userId=jdoe&password=pa$w\\rd1",
                ResourceUtils.formatString(app, R.string.authenticate_user, Arrays.asList("jdoe", "pa$w\\rd1")));
    }

    @Test
    public void theSessionCookieStandsInForTheToken() throws Exception {
        // With the token removed, only the JSESSIONID cookie in the session's cookie map carries
        // the session.
        app.remove(SessionKey.AUTH_TOKEN);
        Map<String, String> cookies = new HashMap<>();
        cookies.put("JSESSIONID", token);
        app.put(SessionKey.COOKIE_MAP, cookies);
        JSONObject profile = new JSONObject(RwsHttpClient.send(app.getString(R.string.profile_details_url), "", "GET", "json", app));
        assertEquals("Jane", profile.getString("firstName"));
    }

    @Test
    public void anExpiredSessionBroadcastsTheLogoutAndHoldsBackAppUrlCalls() {
        app.put(SessionKey.AUTH_TOKEN, "stale");
        // A stale token makes send return an empty string and set the static sessionExpired flag.
        assertEquals("", RwsHttpClient.send(app.getString(R.string.profile_details_url), "", "GET", "json", app));
        assertTrue(RwsHttpClient.sessionExpired);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The last broadcast sent must be the logout action with isLogout true.
        Intent logout = sent.get(sent.size() - 1);
        assertEquals(app.getString(R.string.ACTION_LOGOUT), logout.getAction());
        assertTrue(logout.getBooleanExtra(app.getString(R.string.isLogout), false));

        String url = ResourceUtils.formatString(app, R.string.authenticate_user, Arrays.asList("jdoe", "Welcome1"));
        // While the session is marked expired, even a good sign-in call returns "".
        assertEquals("", RwsHttpClient.send(url, "", "POST", "", app, true));
        // The next RWS call tries again.
        app.put(SessionKey.AUTH_TOKEN, token);
        RwsHttpClient.send(app.getString(R.string.profile_details_url), "", "GET", "json", app);
        // A successful RWS call with the valid token clears the expired flag.
        assertFalse(RwsHttpClient.sessionExpired);
    }

    @Test
    public void anUnreachableServerGivesNC() {
        // Port 1 on loopback serves as an address that refuses the connection.
        app.getPreferences().edit().putString(app.getString(R.string.DefaultRWSUrl), "https://127.0.0.1:1/RWS").commit();
        // getRwsUrl returns the stored base URL with a trailing slash added.
        assertEquals("https://127.0.0.1:1/RWS/", RwsHttpClient.getRwsUrl(app));
        assertEquals("NC", RwsHttpClient.send(app.getString(R.string.profile_details_url), "", "GET", "json", app));
    }

    /** A server that takes no connection: the connect timeout (set as the app sets its own) ends in NC. */
    @Test
    public void aConnectTimeoutGivesNC() throws Exception {
        // Sockets that fill the listener's queue are kept open until finally, so the queue stays
        // full during the call.
        List<Socket> queued = new ArrayList<>();
        // Port 0 picks a free port; backlog 1 keeps the accept queue small, and accept is never
        // called.
        try (ServerSocket full = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // once its accept queue is full, the kernel drops further connection attempts unanswered
            boolean timedOut = false;
            // Connects up to 8 times with a 300 ms limit each; if none times out, the assertion
            // below fails.
            while (!timedOut && queued.size() < 8) {
                Socket s = new Socket();
                queued.add(s);
                try {
                    s.connect(full.getLocalSocketAddress(), 300);
                } catch (SocketTimeoutException e) {
                    timedOut = true;
                }
            }
            assertTrue(timedOut);
            app.getPreferences().edit().putString(app.getString(R.string.DefaultRWSUrl), "https://127.0.0.1:" + full.getLocalPort() + "/RWS").commit();
            // The private static httpClient is replaced by reflection with a client whose connect
            // timeout is 500 ms, so the call gives up quickly. Renaming the field breaks this
            // test.
            Field client = RwsHttpClient.class.getDeclaredField("httpClient");
            client.setAccessible(true);
            client.set(null, HttpClientBuilder.create().setDefaultRequestConfig(RequestConfig.custom().setConnectTimeout(500).build()).build());
            // The connect timeout against the full queue ends in "NC", as an unreachable server
            // does.
            assertEquals("NC", RwsHttpClient.send(app.getString(R.string.profile_details_url), "", "GET", "json", app));
        } finally {
            for (Socket s : queued) {
                s.close();
            }
        }
    }
}
