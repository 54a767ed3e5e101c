package com.valmeza.android.storepulse.job;

/**
 * Refresh of one form tab, named by its tab code ("tab-form-submitted" ...). It runs at once;
 * while the survey update flag stays set it queues its next run after the refresh delay.
 */
public class FormRefreshJob extends FormRefreshJob2 {

	public FormRefreshJob(String tabCode) {
		super("REFRESH_" + tabCode, 0L);
	}

	public FormRefreshJob(String tabCode, boolean noReschedule) {
		super("REFRESH_" + tabCode, noReschedule);
	}
}
