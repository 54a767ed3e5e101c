package com.valmeza.android.gcm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.valmeza.android.rws.ess.dashboard.ESSSliderActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EssPushJobsTest {

    /** A data push delivered to the ESS messaging service posts a notification that opens the dashboard. */
    @Test
    public void dataPushPostsNotificationOpeningTheDashboard() {
        Context app = RuntimeEnvironment.getApplication();
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT");
        push.putExtra("from", "ess-server");
        push.putExtra("message", "Your time off request was approved.");
        Robolectric.buildService(ESSNotification.class, push).create().startCommand(0, 1);

        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Your time off request was approved.",
                posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("ESS_Android", posted.get(0).getChannelId());
        assertEquals(ESSSliderActivity.class.getName(),
                shadowOf(posted.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
    }

    /** A push whose text is empty posts nothing. */
    @Test
    public void emptyPushPostsNothing() {
        Context app = RuntimeEnvironment.getApplication();
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT");
        push.putExtra("from", "ess-server");
        push.putExtra("message", "");
        Robolectric.buildService(ESSNotification.class, push).create().startCommand(0, 1);
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().size());
    }
}
