package com.valmeza.android.storepulse.job;

import com.b.a.a.d_2;
import com.valmeza.android.components.data.DataFactory;
import com.valmeza.android.storepulse.model.pulse.comment.Comment;
import com.valmeza.android.storepulse.model.session.UserSession;
import com.valmeza.android.storepulse.util.AppLogger;

public class PulseDeleteJob extends d_2 {

	private static final String jobTag = "g";
	private Comment pulseEntry;

	protected PulseDeleteJob() {
		super(null);
	}

	@Override
	protected void d() {
	}

	@Override
	public void b() {
		AppLogger.debug(jobTag, "onAdded");
	}

	@Override
	public void c() throws Throwable {
		// The stored entry is deleted only while a user session exists. Without one, the run does
		// nothing.
		if (UserSession.getInstance() != null){
			DataFactory.getInstance().getCommentDao().delete(pulseEntry);
		}
	}

	@Override
	protected boolean a(Throwable throwable) {
		return false;
	}
}
