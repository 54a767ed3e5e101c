/*
 * Deletes the held comment from the comment store when run, but only while a user session exists;
 * a run that throws is not retried.
 */
package com.valmeza.android.storepulse.job;

import com.path.android.jobqueue.Job;
import com.valmeza.android.components.data.DataFactory;
import com.valmeza.android.storepulse.model.pulse.comment.Comment;
import com.valmeza.android.storepulse.model.session.UserSession;
import com.valmeza.android.storepulse.util.AppLogger;

public class PulseDeleteJob extends Job {

	private static final String jobTag = "PulseDeleteJob";
	private Comment pulseEntry;

	protected PulseDeleteJob() {
		super(null);
	}

	@Override
	protected void onCancel() {
	}

	@Override
	public void onAdded() {
		AppLogger.debug(jobTag, "onAdded");
	}

	@Override
	public void onRun() throws Throwable {
		// Without a session the run does nothing and finishes.
		if (UserSession.getInstance() != null){
			DataFactory.getInstance().getCommentDao().delete(pulseEntry);
		}
	}

	@Override
	protected boolean shouldReRunOnThrowable(Throwable throwable) {
		return false;
	}
}
