/*
 * Starts the push service ESSNotification under Robolectric with a messaging-event intent that
 * carries "from" and "message" extras, then reads what it posted from the shadow
 * NotificationManager. A tap is checked through the notification's content intent, which targets
 * ESSNotifManagerActivity; the screen that activity then opens depends on whether a user is signed
 * in. AppState is static, so each test sets the login state it needs before pushing. The token
 * test runs ESSNotifyService and checks the stub server's "ess"/"devices" list before and after
 * logout.
 */
package com.valmeza.android.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;
import com.valmeza.android.TestServer;
import com.valmeza.android.rws.ess.EssTestSession;
import com.valmeza.android.rws.ess.activity.ESSLoginActivity;
import com.valmeza.android.rws.ess.activity.ESSNotifManagerActivity;
import com.valmeza.android.rws.ess.dashboard.ESSSliderActivity;
import com.valmeza.android.rws.ess.dashboard.EssDashboardJobsTest;
import com.valmeza.android.rws.ess.util.AppState;

import com.valmeza.stubserver.State;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class EssPushJobsTest {

    /** Signed out (a restarted app), a data push posts a notification whose tap opens the login screen. */
    @Test
    public void pushTapWhileSignedOutOpensLogin() throws Exception {
        TestServer.get();
        // The flag is static, so it is reset here; a sign-in left over from another test would
        // otherwise send the tap to the drawer.
        AppState.isLoggedIn = false;
        Notification posted = push("Your time off request was approved.");
        assertEquals("Your time off request was approved.",
                posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("ESS_Android", posted.getChannelId());
        assertEquals(ESSLoginActivity.class.getName(), tap(posted));
    }

    /** Two pushes post two notifications; after the first is tapped, the second still opens the app. */
    @Test
    public void secondNotificationStillOpensAfterTheFirstIsTapped() throws Exception {
        TestServer.get();
        AppState.isLoggedIn = false;
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The pushes are built inline because push() asserts that exactly one notification has
        // been posted.
        for (String message : new String[] {"Your shift was changed.", "Your time off request was approved."}) {
            Robolectric.buildService(ESSNotification.class, new Intent("com.google.firebase.MESSAGING_EVENT")
                    .putExtra("from", "ess-server").putExtra("message", message)).create().startCommand(0, 1);
        }
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(2, posted.size());
        // Both content intents are sent, and each getNextStartedActivity call below takes one
        // start from the application, so the two asserts cover one tap each.
        posted.get(0).contentIntent.send();
        posted.get(1).contentIntent.send();
        assertEquals(ESSNotifManagerActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(ESSNotifManagerActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** Signed in, the tap opens the drawer screen. */
    @Test
    public void pushTapWhileSignedInOpensTheDrawer() throws Exception {
        TestServer.get();
        // signIn leaves the app signed in, so the manager screen goes on to the drawer.
        EssTestSession.signIn();
        assertEquals(ESSSliderActivity.class.getName(), tap(push("Your shift was changed.")));
    }

    /**
     * The push token the push service hands the app is registered under the employee at sign-in;
     * logout unregisters that device and no other of the employee's.
     */
    @Test
    public void signInRegistersThePushTokenAndLogoutUnregistersIt() throws Exception {
        State state = TestServer.get().state();
        // A new process starts without the receivers that earlier tests' login screens (never destroyed) left registered.
        java.lang.reflect.Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        // Runs the token event before sign-in, so the token read on the next line is the one
        // sign-in registers.
        Robolectric.buildService(ESSNotifyService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1);
        String token = FirebaseInstanceId.getInstance().getToken();
        // Seeds a second device for the same employee, with a registration id made from the token
        // so it differs; logout must leave it in place.
        JsonObject other = new JsonObject();
        other.addProperty("employeeId", "1001");
        other.addProperty("registrationId", "tablet-" + token);
        state.list("ess", "devices").add(other);
        ESSSliderActivity slider = EssDashboardJobsTest.open(EssTestSession.signIn());
        EssTestSession.settle();
        // The stub seed maps the signed-in user to employee 1001, and this row proves sign-in
        // registered the token.
        assertEquals("1001", state.find("ess", "devices", "registrationId", token).get("employeeId").getAsString());
        EssDashboardJobsTest.pick(slider, "Logout");
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits up to 20 s for the drawer to start its next screen, which is when logout has run.
        EssTestSession.awaitStarted(slider, 20);
        assertNull(state.find("ess", "devices", "registrationId", token));
        assertNotNull(state.find("ess", "devices", "registrationId", "tablet-" + token));
    }

    private static Notification push(String message) {
        Context app = RuntimeEnvironment.getApplication();
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT");
        push.putExtra("from", "ess-server");
        push.putExtra("message", message);
        Robolectric.buildService(ESSNotification.class, push).create().startCommand(0, 1);
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        // Exactly one notification must be posted; none or more fails here.
        assertEquals(1, posted.size());
        return posted.get(0);
    }

    /** Starts the notification's intent; returns the class of the screen it opens. */
    private static String tap(Notification posted) {
        // getSavedIntent reads the intent inside the PendingIntent without sending it.
        Intent intent = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(ESSNotifManagerActivity.class.getName(), intent.getComponent().getClassName());
        // setup runs the manager through create, start and resume, and the screen it picks is the
        // next activity it starts.
        ESSNotifManagerActivity manager = Robolectric.buildActivity(ESSNotifManagerActivity.class, intent).setup().get();
        return shadowOf(manager).getNextStartedActivity().getComponent().getClassName();
    }

    /** A push whose text is empty posts nothing. */
    @Test
    public void emptyPushPostsNothing() {
        Context app = RuntimeEnvironment.getApplication();
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT");
        push.putExtra("from", "ess-server");
        push.putExtra("message", "");
        Robolectric.buildService(ESSNotification.class, push).create().startCommand(0, 1);
        // An empty message text must leave the notification list empty.
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().size());
    }
}
