/*
 * Shared base for the periodic refresh jobs: it holds the reschedule delay in seconds, set once
 * when the class is initialized, and tells the queue not to rerun a run that throws.
 */
package com.valmeza.android.storepulse.job;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.valmeza.android.storepulse.project.settings.SetupParser;

public class BaseRefreshJob extends Job {

	static {
		loadDefaultDelay();
	}

	static int defaultDelaySeconds;

	BaseRefreshJob(Params params) {
		super(params);
	}

	private static void loadDefaultDelay() {

		defaultDelaySeconds = SetupParser.getInstance().getAutoRefreshTime();
		// A zero or negative setup value becomes 5 seconds.
		if (defaultDelaySeconds <= 0){
			defaultDelaySeconds = 5;
		}

	}

	@Override
	public void onAdded() {

	}

	@Override
	public void onRun() throws Throwable {
	}

	@Override
	protected void onCancel() {
	}

	@Override
	protected boolean shouldReRunOnThrowable(Throwable throwable) {
		return false;
	}
}
