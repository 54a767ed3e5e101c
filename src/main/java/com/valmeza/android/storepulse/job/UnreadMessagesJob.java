package com.valmeza.android.storepulse.job;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.valmeza.android.components.activities.LandingActivity;
import com.valmeza.android.components.data.DataFactory;
import com.valmeza.android.storepulse.events.StatusFlags;
import com.valmeza.android.storepulse.model.pulse.comment.UnreadCount;
import com.valmeza.android.storepulse.permission.PermissionStore;
import com.valmeza.android.storepulse.util.AppLogger;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Counts the message threads with unread messages (stored by the message refresh) and shows the
 * number on the messaging tab.
 */
public class UnreadMessagesJob extends Job {

	public UnreadMessagesJob() {
		super(new Params(1000).groupBy("UnreadMessagesJob"));
	}

	@Override
	public void onAdded() {
	}

	@Override
	public void onRun() throws Throwable {
		if (!PermissionStore.getInstance().hasMessaging()) {
			return;
		}
		int unread = 0;
		List<UnreadCount> counts = DataFactory.getInstance().getPulseDao().getUnreadCounts();
		if (counts != null) {
			for (UnreadCount count : counts) {
				if (count.isUnread()) {
					unread++;
				}
			}
		}
		StatusFlags flags = new StatusFlags();
		flags.setIndex(LandingActivity.messagingTabIndex);
		flags.setCount(unread);
		EventBus.getDefault().post(flags);
	}

	@Override
	protected void onCancel() {
		AppLogger.debug("UnreadMessagesJob", "onCancel");
	}

	@Override
	protected boolean shouldReRunOnThrowable(Throwable throwable) {
		return false;
	}
}
