/*
 * Keeps one static flag map and, only while a user session exists, queues background refresh jobs
 * on the application's job manager. refreshTabs sets the "SURVEY_UPDATE" flag and adds one
 * FormRefreshJob2 per permitted tab. publishStateEvents queues broadcast, feeds and message
 * refreshes by permission. reset clears all queued jobs and then the flag. Because the map is
 * static, every caller sees the same flags whichever instance it holds.
 */
package com.valmeza.android.storepulse.project.refresh;

import com.valmeza.android.components.ValmezaApplication;
import com.valmeza.android.storepulse.job.BroadcastRefreshJob;
import com.valmeza.android.storepulse.job.FeedsRefreshJob;
import com.valmeza.android.storepulse.job.FormRefreshJob2;
import com.valmeza.android.storepulse.job.MessageRefreshJob;
import com.valmeza.android.storepulse.permission.PermissionStore;
import com.valmeza.android.storepulse.model.session.UserSession;

import java.util.HashMap;

/**
 * Tracks survey update flags and queues the related refresh jobs.
 */
public class SurveyManager {

    /**
     * Singleton instance
     */
    public static SurveyManager instance;

    /**
     * Flags by key
     */
    private static HashMap<String, Boolean> map = new HashMap<String, Boolean>();

    /**
     * Default Constructor
     */
    private SurveyManager() {

    }

    /**
     * Returns the survey manager instance
     */
    public static SurveyManager getInstance() {
        // The instance is created lazily on the first call and reused afterwards.
        if (instance == null) {
            instance = new SurveyManager();
        }
        return instance;
    }

    /**
     * Returns the status of the flag set
     */
    public boolean isFlagSet(String key) {
        // An absent key and a key set to false both read as false.
        return map != null && map.containsKey(key)
                && map.get(key);

    }

    /**
     * Sets the flag.
     */
    private void setFlag(String key, boolean value) {
        // Recreates the map if it is null, so the put below always has a map to write to.
        if (map == null) {
            map = new HashMap<String, Boolean>();
        }
        map.put(key, value);
    }

    /**
     * Queues the broadcast refresh and, where permitted, the feeds and messages refresh.
     */
    public void publishStateEvents() {
        // Without a session nothing is queued.
        if (UserSession.getInstance() != null) {
            // The broadcast refresh is queued for any session, while the feeds and message
            // refreshes below depend on permissions.
            ValmezaApplication.getInstance().getJobManager().addJob(new BroadcastRefreshJob(true));

            // Feeds refresh when either the incoming or the calendar permission is held.
            if (PermissionStore.getInstance().hasIncoming() || PermissionStore.getInstance().hasCalendar()) {
                // Refresh Feeds
                ValmezaApplication.getInstance().getJobManager().addJob(new FeedsRefreshJob());
            }
            if (PermissionStore.getInstance().hasMessaging()) {
                // Refresh Messages
                ValmezaApplication.getInstance().getJobManager().addJob(new MessageRefreshJob(true));
            }
        }
    }

    /**
     * Marks a survey update and refreshes the permitted form tabs for type "F", else the other survey tabs.
     */
    public void refreshTabs(String type) {

        if (UserSession.getInstance() != null) {
            // The flag is set before any job is queued, and it is set even when no tab permission
            // is held.
            setFlag("SURVEY_UPDATE", true);
            // Only the exact, case-sensitive type "F" takes the form branch; null, "f" or any
            // other value takes the other branch. The literal comes first, so a null type does not
            // throw.
            if ("F".equals(type)) {
                if (PermissionStore.getInstance().hasFormsSubmitted()) {
                    // Each permitted tab gets its own job with 0L as the second argument; for
                    // example, a user holding only the submitted and published permissions gets
                    // two jobs.
                    ValmezaApplication.getInstance().getJobManager().addJob(new FormRefreshJob2("REFRESH_tab-form-submitted", 0L));
                }
                if (PermissionStore.getInstance().hasFormsPublished()) {
                    ValmezaApplication.getInstance().getJobManager().addJob(new FormRefreshJob2("REFRESH_tab-form-created", 0L));
                }
                if (PermissionStore.getInstance().hasFormsAwaitApproval()) {
                    ValmezaApplication.getInstance().getJobManager().addJob(new FormRefreshJob2("REFRESH_tab-form-act-submit-on", 0L));
                }
                if (PermissionStore.getInstance().hasFormsAwaitAuthorize()) {
                    ValmezaApplication.getInstance().getJobManager().addJob(new FormRefreshJob2("REFRESH_tab-form-act-create-on", 0L));
                }
            } else {
                if (PermissionStore.getInstance().hasConductWalk()) {
                    ValmezaApplication.getInstance().getJobManager().addJob(new FormRefreshJob2("REFRESH_tab-sw-conduct", 0L));
                }
                if (PermissionStore.getInstance().hasScheduleWalk()) {
                    ValmezaApplication.getInstance().getJobManager().addJob(new FormRefreshJob2("REFRESH_tab-sw-schedule", 0L));
                }
                if (PermissionStore.getInstance().hasActOnWalk()) {
                    ValmezaApplication.getInstance().getJobManager().addJob(new FormRefreshJob2("REFRESH_tab-sw-act-on", 0L));
                }
                if (PermissionStore.getInstance().hasActOnWalkTemplate()) {
                    ValmezaApplication.getInstance().getJobManager().addJob(new FormRefreshJob2("REFRESH_tab-sw-act-on-template", 0L));
                }
            }
        }
    }


    /**
     * Method to reset the data.
     */
    public void reset() {
        // cleanup all the jobs
        ValmezaApplication.getInstance().getJobManager().clear();
        // The flag is cleared after the job manager is cleared, so isFlagSet reads false once
        // reset returns.
        clearSurveyFlag();
    }


    /**
     * Marks the flag as cleared.
     */
    public void clearSurveyFlag() {
        // Stores false rather than removing the key, which isFlagSet treats the same way.
        setFlag("SURVEY_UPDATE", false);
    }
}
