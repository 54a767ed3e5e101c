package com.valmeza.android.storepulse.job;

import com.path.android.jobqueue.Params;
import com.valmeza.android.components.ValmezaApplication;
import com.valmeza.android.components.data.DataFactory;
import com.valmeza.android.components.dataservices.RSPAuthenticationService;
import com.valmeza.android.storepulse.broadcast.MessageList;
import com.valmeza.android.storepulse.events.BundleOwner;
import com.valmeza.android.storepulse.model.session.UserSession;
import com.valmeza.android.storepulse.model2.BroadcastMessage;
import com.valmeza.android.storepulse.network.ApiClient;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

/**
 * Fetches the user's broadcast messages, replaces the stored ones and announces how many are new
 * (a "newBroadcastMessage" count). A recurring instance queues a fresh copy of itself after each
 * run while a session exists.
 */
public class BroadcastRefreshJob extends BaseRefreshJob {

	private final boolean recurring;

	public BroadcastRefreshJob(boolean recurring) {
		super(new Params(recurring ? 500 : 1000)
				.requireNetwork().groupBy("BroadcastRefreshJob")
				.delayInMs(recurring ? TimeUnit.SECONDS.toMillis(defaultDelaySeconds) : 0));
		this.recurring = recurring;
	}

	@Override
	public void onAdded() {
		AppLogger.debug("BroadcastRefreshJob", "onAdded");
	}

	@Override
	public void onRun() throws Throwable {
		try {
			if (UserSession.getInstance() != null) {
				refreshBroadcasts();
			}
		} catch (Exception e) {
			AppLogger.error("BroadcastRefreshJob", e);
		} finally {
			if (recurring && UserSession.getInstance() != null) {
				ValmezaApplication.getInstance().getJobManager().addJob(new BroadcastRefreshJob(true));
			}
		}
	}

	private void refreshBroadcasts() {
		ValmezaApplication context = ValmezaApplication.getInstance();
		HashMap<String, String> params = StorePulseUtils.getAnalyticsParams();
		params.put("domainId", StorePulseUtils.getDomainId(context));
		params.put("domainKey", StorePulseUtils.getDomainKey(context));
		params.put("authToken", StorePulseUtils.getAuthToken(context));
		params.put("userId", StorePulseUtils.getUserId());
		params.put("langCode", StorePulseUtils.getLangCode());
		MessageList messageList = ApiClient.createService(context, RSPAuthenticationService.class,
				MessageList.class, StorePulseUtils.getServerUrl(context)).getBM(params);
		if (messageList == null || messageList.getMessages() == null) {
			return;
		}
		ArrayList<BroadcastMessage> messages = messageList.getMessages();
		List<Integer> ids = new ArrayList<>();
		for (BroadcastMessage message : messages) {
			ids.add(message.getBroadcastId());
		}
		int newMessages = ids.isEmpty() ? 0 : ids.size() - DataFactory.getInstance().getBroadcastMessageDao().countByIds(ids);
		DataFactory.getInstance().getBroadcastMessageDao().deleteAll();
		DataFactory.getInstance().getBroadcastMessageDao().insertAll(messages);
		if (newMessages > 0) {
			BundleOwner bundleOwner = new BundleOwner();
			bundleOwner.getBundle().putInt("newBroadcastMessage", newMessages);
			EventBus.getDefault().post(bundleOwner);
		}
	}
}
