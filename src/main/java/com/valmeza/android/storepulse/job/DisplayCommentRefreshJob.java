/*
 * Loads the source-1 feed list and unread counts, fetching them from the messaging service only
 * when either is missing locally, and posts both in a DeviceIndex event. A non-empty fetched list
 * replaces the stored source-1 feeds, with a general-messages entry put first when the permission
 * allows it. The job needs network, runs at priority 500 and shares the jobTag group, so jobs of
 * this kind run one after another.
 */
package com.valmeza.android.storepulse.job;

import android.content.Context;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.valmeza.android.components.ValmezaApplication;
import com.valmeza.android.components.data.DataFactory;
import com.valmeza.android.components.dataservices.MessagingService;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model2.PulseFeed;
import com.valmeza.android.storepulse.events.DeviceIndex;
import com.valmeza.android.storepulse.model.comment.CommentEnvelope;
import com.valmeza.android.storepulse.model.comment.CommentResult;
import com.valmeza.android.storepulse.model.pulse.comment.UnreadCount;
import com.valmeza.android.storepulse.network.ApiClient;
import com.valmeza.android.storepulse.permission.PermissionStore;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.NavigationEventPoster;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DisplayCommentRefreshJob extends Job {

	public static final String jobTag = "DisplayCommentRefreshJob";

	private HashMap<String, String> params;

	/**
	 * When true, onRun deletes the stored source-1 feeds and unread counts first, which leaves
	 * both lists empty and forces the network fetch.
	 */
	private boolean clearBeforeFetch;

	public DisplayCommentRefreshJob(HashMap<String, String> params,
			boolean clearBeforeFetch) {
		super(new Params(
				500)
				.requireNetwork().groupBy(jobTag));
		this.params = params;
		this.clearBeforeFetch = clearBeforeFetch;
	}

	@Override
	public void onRun() throws Throwable {
		ValmezaApplication application = ValmezaApplication.getInstance();
		if (clearBeforeFetch){
			DataFactory.getInstance().getPulseDao().deleteBySource(1);
			DataFactory.getInstance().getPulseDao().clearUnreadCounts();
		}
		MessagingService messagingService = ApiClient.createService(application,
				MessagingService.class,
				CommentEnvelope.class,
				StorePulseUtils.getServerUrl(application));

		List<PulseFeed> pulseFeeds = DataFactory.getInstance().getPulseDao().getBySource(1);
		List<UnreadCount> unreadCounts = DataFactory.getInstance().getPulseDao().getUnreadCounts();
		HashMap<String, UnreadCount> countMap = new HashMap<>();
		// The network call happens only if either local list is empty; otherwise the stored feeds
		// are posted as they are.
		if (StorePulseUtils.isEmptyList(pulseFeeds) || StorePulseUtils.isEmptyList(unreadCounts)) {
			CommentEnvelope commentEnvelope = null;
			try {
				commentEnvelope = messagingService.getDisplayCommentList(params);
			} catch (Exception e) {
				AppLogger.error(jobTag, e);
			}
			if (commentEnvelope != null) {
				CommentResult commentResult = commentEnvelope.getResponse();
				pulseFeeds = commentResult.getCommentDataList();
				List<UnreadCount> receivedUnreadCounts = commentResult.getCountData();
				if (!StorePulseUtils.isEmptyList(pulseFeeds)) {
					for (PulseFeed pulseFeed: pulseFeeds){
						pulseFeed.setFeedSource(1);
					}
					if (PermissionStore.getInstance().hasGeneralMessages()) {
						// The general entry goes to index 0, ahead of every fetched feed.
						pulseFeeds.add(0, createGeneralItem(pulseFeeds.get(0)));
					}
				} else {
					// With no fetched feeds the list holds at most the general entry, and if it
					// stays empty the stored feeds are kept.
					pulseFeeds = new ArrayList<>(0);
					if (PermissionStore.getInstance().hasGeneralMessages()) {
						pulseFeeds.add(createGeneralItem(null));
					}
				}
				// Stored counts are replaced only when the response carries some.
				if (!StorePulseUtils.isEmptyList(receivedUnreadCounts)){
					DataFactory.getInstance().getPulseDao().clearUnreadCounts();
					DataFactory.getInstance().getPulseDao().saveUnreadCounts(receivedUnreadCounts);
				}

			}
			if (!StorePulseUtils.isEmptyList(pulseFeeds)){
				// Deleting first means the saved list fully replaces the old source-1 feeds
				// instead of adding to them.
				DataFactory.getInstance().getPulseDao().deleteBySource(1);
				DataFactory.getInstance().getPulseDao().saveAll(pulseFeeds);
			}
		}
		// Nothing is posted without a subscriber. Counts are reread from storage so the event
		// carries any just saved, keyed by feed key, where a later duplicate key overwrites an
		// earlier one.
		if (EventBus.getDefault().hasSubscriberForEvent(DeviceIndex.class)){
			List<UnreadCount> unreadCountList = DataFactory.getInstance().getPulseDao().getUnreadCounts();
			if (!StorePulseUtils.isEmptyList(unreadCountList)){
				for (UnreadCount unreadCount : unreadCountList){
					countMap.put(unreadCount.getFeedKey(), unreadCount);
				}
			}
			NavigationEventPoster.getInstance().queueUnreadMessagesJob();
			EventBus.getDefault().post(new DeviceIndex(pulseFeeds, countMap));
		}
	}

	/**
	 * Builds the general-messages entry with key and cluster id "-1", the localized
	 * GENERAL_MESSAGES text as title, description and type, the current user and profile, source 1
	 * and txnTime 1.
	 */
	private PulseFeed createGeneralItem(PulseFeed topItem){
		Context context = ValmezaApplication.getInstance();
		PulseFeed generalItem = new PulseFeed();
		generalItem.setFeedKey(String.valueOf(-1));
		generalItem.setClusterId(String.valueOf(-1));
		generalItem.setFeedTitle(context.getString(R.string.GENERAL_MESSAGES));
		generalItem.setFeedDescription(context.getString(R.string.GENERAL_MESSAGES));
		generalItem.setMessageType(context.getString(R.string.GENERAL_MESSAGES));
		generalItem.setUserId(StorePulseUtils.getUserId());
		generalItem.setProfileId(StorePulseUtils.getProfileId());
		generalItem.setFeedSource(1);
		generalItem.setTxnTime(1L);
		return generalItem;
	}

	@Override
	public void onAdded() {
	}

	@Override
	protected void onCancel() {
	}

	@Override
	protected boolean shouldReRunOnThrowable(Throwable throwable) {
		return false;
	}
}
