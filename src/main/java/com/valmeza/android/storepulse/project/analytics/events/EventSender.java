package com.valmeza.android.storepulse.project.analytics.events;

import com.valmeza.android.components.ValmezaApplication;
import com.valmeza.android.storepulse.job.DisplayCommentRefreshJob;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.HashMap;

/**
 * Adds the common analytics parameters and the view type to the data and queues it as a job.
 */
public final class EventSender {

	public static final String TAG = "EventSender";
	public static EventSender instance;

	/**
	 * synchronized so that two threads asking at the same time cannot each create an instance.
	 */
	public static synchronized  EventSender getInstance() {
		if (instance == null) {
			instance = new EventSender();
		}

		return instance;
	}

	/**
	 * Writes into the caller's map, overwriting any keys of the same name with the common
	 * analytics params and "viewType", then hands that same map to the queued job.
	 */
	public void track(HashMap<String, String> data,boolean save) {
		data.putAll(StorePulseUtils.getAnalyticsParams());
		data.put("viewType", StorePulseUtils.getAccessMode());
		ValmezaApplication.getInstance().getJobManager().addJob(new DisplayCommentRefreshJob(data,save));
	}
}
