/*
 * A lazily created singleton posts StatusFlags events on the default EventBus to steer the landing
 * screen. It picks the tab value from whether the Incoming permission is held. It can also queue
 * an UnreadMessagesJob on the application's job manager instead of posting an event.
 */
package com.valmeza.android.storepulse.util;

import com.valmeza.android.components.ValmezaApplication;
import com.valmeza.android.components.activities.LandingActivity;
import com.valmeza.android.storepulse.job.UnreadMessagesJob;
import com.valmeza.android.storepulse.events.StatusFlags;
import com.valmeza.android.storepulse.permission.PermissionStore;

import org.greenrobot.eventbus.EventBus;

public final class NavigationEventPoster {

    private static NavigationEventPoster instance;

    private NavigationEventPoster() {
    }

    /**
     * The method is synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized NavigationEventPoster getInstance() {
        if (instance == null)
            instance = new NavigationEventPoster();
        return instance;
    }

    /**
     * Queues an UnreadMessagesJob on the application's job manager rather than posting an event.
     */
    public void queueUnreadMessagesJob() {
        ValmezaApplication.getInstance().getJobManager().addJob(new UnreadMessagesJob());
    }

    /**
     * Posts a StatusFlags with index 1 and the caller's activate flag; subscribers registered for
     * StatusFlags on the default bus receive it.
     */
    public void postLanding(boolean activate) {
        StatusFlags statusFlags = new StatusFlags();

        // Holders of the Incoming permission get TAB_INCOMING; everyone else gets TAB_DEFAULT.
        statusFlags.setActive(PermissionStore.getInstance().hasIncoming() ? LandingActivity.TAB_INCOMING : LandingActivity.TAB_DEFAULT);
        statusFlags.setIndex(1);
        statusFlags.setActive(activate);
        EventBus.getDefault().post(statusFlags);
    }

    /**
     * Builds the same tab value as postLanding but carries the caller's index instead of 1.
     */
    public void postLandingTab(int landingTab) {
        StatusFlags statusFlags = new StatusFlags();

        statusFlags.setActive(PermissionStore.getInstance().hasIncoming() ? LandingActivity.TAB_INCOMING : LandingActivity.TAB_DEFAULT);

        statusFlags.setIndex(landingTab);
        EventBus.getDefault().post(statusFlags);
    }

}
