/*
 * Robolectric tests of the profile screen. Each opens it through the dashboard helpers, drives
 * views with Finger or performClick, and then checks the test server's stored contact record.
 * await polls a condition: each round advances the main looper 100 ms and sleeps 20 ms of real
 * time, so that network work on other threads can finish, and it fails after 20 seconds.
 * awaitMessage builds on await to return the showing alert with a given message. Both are public
 * static and are also used by the dashboard tests.
 */
package com.valmeza.android.rws.ess.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.JsonObject;
import com.valmeza.android.Finger;
import com.valmeza.android.TestServer;
import com.valmeza.android.rws.ess.EssTestSession;
import com.valmeza.android.rws.ess.dashboard.ESSSliderActivity;
import com.valmeza.android.rws.ess.dashboard.EssDashboardJobsTest;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EssProfileJobsTest {

    /** The profile shows the server's contact record; a carrier picked by finger on the edited contact page is saved on the server. */
    @Test
    @Config(qualifiers = "w320dp-h640dp")
    public void editedContactInfoIsSaved() throws Exception {
        ESSSliderActivity slider = EssDashboardJobsTest.open(EssTestSession.signIn());
        Fragment profile = EssDashboardJobsTest.pick(slider, "Profile");
        TextView carrier = slider.findViewById(R.id.tv_mobileCarrier);
        // The carrier text is taken as proof that the server's contact record has loaded.
        await(() -> "Carrier A".equals(carrier.getText().toString()));
        // Tab 1, the second tab, is the contact page. Its custom view is the view that takes the
        // tap.
        Finger.tap(((TabLayout) profile.getView().findViewById(R.id.tabs)).getTabAt(1).getCustomView());
        Finger.frames(slider.getWindow().getDecorView());
        Finger.tap(profile.getView().findViewById(R.id.btn_edit));
        Finger.reach(slider.findViewById(R.id.et_ec1_mobile));
        Finger.reachAndTap(carrier);
        // The tap only records the picker's start intent. The picker is built from that same
        // intent here, and its result is fed back to the slider with receiveResult.
        Intent open = shadowOf(slider).getNextStartedActivity();
        ESSSelectMobileCarrierActivity picker = Robolectric.buildActivity(ESSSelectMobileCarrierActivity.class, open).setup().get();
        RecyclerView carriers = picker.findViewById(R.id.recycler_view_carrier);
        // The second row of the list is Carrier B, which the next assertion checks.
        Finger.tap(carriers.getChildAt(1));
        shadowOf(slider).receiveResult(open, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("Carrier B", carrier.getText().toString());
        Finger.tap(profile.getView().findViewById(R.id.btn_save));
        Finger.tap(awaitMessage("The profile was updated.").getButton(AlertDialog.BUTTON_POSITIVE));
        // Person 5001 is the record of the default sign-in user.
        assertEquals("Carrier B", contact("5001").get("mobileCarrier").getAsString());
    }

    /** A notification toggle sends the combined preference (e-mail was on, SMS added: both). */
    @Test
    public void notificationPreferenceIsSaved() throws Exception {
        ESSSliderActivity slider = EssDashboardJobsTest.open(EssTestSession.signIn());
        Fragment profile = EssDashboardJobsTest.pick(slider, "Profile");
        await(() -> !((TextView) slider.findViewById(R.id.et_office_email)).getText().toString().isEmpty());
        ((ViewPager) profile.getView().findViewById(R.id.profileViewPager)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        slider.findViewById(R.id.CB_sms).performClick();
        // The stored preference changes to "B" once the background save completes.
        await(() -> "B".equals(contact("5001").get("commPref").getAsString()));
    }

    /** Without a network a notification toggle is not saved: it turns back and the user is told. */
    @Test
    public void notificationPreferenceUnsavedOfflineTurnsBack() throws Exception {
        ESSSliderActivity slider = EssDashboardJobsTest.open(EssTestSession.signIn());
        Fragment profile = EssDashboardJobsTest.pick(slider, "Profile");
        await(() -> !((TextView) slider.findViewById(R.id.et_office_email)).getText().toString().isEmpty());
        ((ViewPager) profile.getView().findViewById(R.id.profileViewPager)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        ToggleButton sms = slider.findViewById(R.id.CB_sms);
        boolean before = sms.isChecked();
        // A null active network is how this test makes the app see no connection.
        shadowOf((ConnectivityManager) slider.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        sms.performClick();
        await(() -> slider.getString(R.string.ess_set_preference_unable).equals(ShadowToast.getTextOfLatestToast()));
        // The toggle must end in its original state after the failed save.
        assertEquals(before, sms.isChecked());
    }

    /** A stored profile photo is deleted through the photo options and the confirmation. */
    @Test
    public void profilePhotoIsDeleted() throws Exception {
        // This user's record stores a profile photo, which the default user's record does not.
        ESSSliderActivity slider = EssDashboardJobsTest.open(EssTestSession.signIn("msmith", "Welcome2"));
        Fragment profile = EssDashboardJobsTest.pick(slider, "Profile");
        await(() -> !((TextView) slider.findViewById(R.id.et_office_email)).getText().toString().isEmpty());
        slider.findViewById(R.id.cameraIcon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog options = shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Delete", options.getItems()[0].toString());
        options.clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        awaitMessage("Do you want to delete your profile photo?").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        awaitMessage("The profile photo was deleted.");
        assertFalse(contact("5002").has("profileImageURL"));
    }

    /**
     * Looks up the contacts collection of ess_start by personId. Checked exceptions are wrapped so
     * callers and lambdas need not declare them.
     */
    private static JsonObject contact(String personId) {
        try {
            return TestServer.get().state().find("ess_start", "contacts", "personId", personId);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // idleFor advances the looper's clock so posted and delayed UI work runs. The sleep
            // gives background threads real time to progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Waits for a shown alert with this message and returns it. */
    public static AlertDialog awaitMessage(String message) throws InterruptedException {
        // A one-element array lets the lambda hand the dialog out.
        AlertDialog[] found = new AlertDialog[1];
        await(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // Only AlertDialogs that are still showing and have a message view are compared.
                TextView text = d instanceof AlertDialog && d.isShowing() ? d.findViewById(android.R.id.message) : null;
                if (text != null && message.equals(text.getText().toString())) {
                    found[0] = (AlertDialog) d;
                    return true;
                }
            }
            return false;
        });
        // Never null here, since await throws on timeout before returning.
        return found[0];
    }
}
