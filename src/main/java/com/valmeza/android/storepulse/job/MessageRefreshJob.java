/*
 * Polls the messaging service for comments and project items newer than a stored fetch time,
 * merges them into local storage and notifies listeners. Each run fills the session fields of the
 * request once per job. fetchAndApplyComments then sends them with the saved fromTime and stores
 * the server's lastFetchTime under preference key "116" for the next poll. A recurring job queues
 * a fresh instance after each run while a user session exists; a one-off job runs at once at
 * priority 1000.
 */
package com.valmeza.android.storepulse.job;

import com.path.android.jobqueue.Params;
import com.valmeza.android.components.ValmezaApplication;
import com.valmeza.android.components.data.DataFactory;
import com.valmeza.android.components.dataservices.MessagingService;
import com.valmeza.android.storepulse.data.AppPreferences;
import com.valmeza.android.storepulse.model2.PulseFeed;
import com.valmeza.android.storepulse.events.EmptyThree;
import com.valmeza.android.storepulse.events.EmptyTwo;
import com.valmeza.android.storepulse.model.comment.CommentResponse;
import com.valmeza.android.storepulse.model.comment.ResponseEnvelope;
import com.valmeza.android.storepulse.model.pulse.comment.Comment;
import com.valmeza.android.storepulse.model.selection.FeedFilter;
import com.valmeza.android.storepulse.model.session.UserSession;
import com.valmeza.android.storepulse.network.ApiClient;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.NavigationEventPoster;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class MessageRefreshJob extends BaseRefreshJob {

	/**
	 * Starts null in each instance, so every queued run rebuilds it from current session values.
	 */
	private HashMap<String, String> requestParams = null;

	private boolean recurring;

	/**
	 * recurring picks priority 500 and a delay of defaultDelaySeconds, e.g. 5 s gives 5000 ms;
	 * otherwise priority 1000 with no delay.
	 */
	public MessageRefreshJob(boolean recurring) {
		super(new Params(
				recurring ? 500
						: 1000)
				.requireNetwork().groupBy("MessageRefreshJob")
				.delayInMs(recurring ? TimeUnit.SECONDS.toMillis(defaultDelaySeconds) : 0));
		this.recurring = recurring;
	}

	@Override
	public void onAdded() {
		AppLogger.debug("MessageRefreshJob", "onAdded");
	}

	@Override
	public void onRun() throws Throwable {
		refreshMessages();
	}

	private void refreshMessages() {
		try {
			// Without a session nothing is fetched.
			if (UserSession.getInstance() != null) {
				buildRequestParams();
				fetchAndApplyComments();
			}
		} catch (Exception e) {
			AppLogger.error("MessageRefreshJob", e);
		} finally {
			// a recurring job queues its next run while a session exists
			if (UserSession.getInstance() != null) {
				if (recurring) {
					ValmezaApplication.getInstance().getJobManager().addJob(new MessageRefreshJob(recurring));
				}
			}
		}
	}

	private synchronized void fetchAndApplyComments() {
		try {
			ValmezaApplication application = ValmezaApplication.getInstance();
			MessagingService messagingService = ApiClient.createService(application, MessagingService.class,
					ResponseEnvelope.class, StorePulseUtils.getServerUrl(application));
			ResponseEnvelope commentResponseEnvelope = null;
			FeedFilter selection = FeedFilter.getInstance("messaging");
			// These entries are set on every call, overwriting earlier values; authToken replaces
			// the one put by buildRequestParams.
			requestParams.put("selectedDates", selection.getDateList());
			requestParams.put("authToken",
					StorePulseUtils.getAuthToken(application));
			requestParams.put("fromTime",
					AppPreferences.getInstance().getString("116",
							String.valueOf(System.currentTimeMillis())));
			requestParams.put("viewType", StorePulseUtils.getAccessMode());
			requestParams.put("langCode", StorePulseUtils.getLangCode());
			try {
				commentResponseEnvelope = messagingService.retrieveLatestComment(requestParams);
			} catch (Exception e) {
				AppLogger.error("MessageRefreshJob", e);
			}
			if (commentResponseEnvelope != null) {
				CommentResponse commentResponse = commentResponseEnvelope.getResponse();
				if (commentResponse != null) {
					if (!StorePulseUtils.isEmptyList(commentResponse.getCommentDataList())) {
						for (int i = 0; i < commentResponse.getCommentDataList().size(); i++) {
							Comment comment = commentResponse.getCommentDataList().get(i);
							// Comments are stored only for clusters that already have local
							// comments; the rest are skipped.
							if (DataFactory.getInstance().getCommentDao()
									.getCount(comment.getClusterId()) != 0) {
								Comment localMsg = DataFactory.getInstance().getCommentDao()
										.find(comment.getClusterId(), comment.getMsgId(),
												comment.getFeedKeyNumber());
								// A stored comment keeps its insertion time. A new top-level
								// comment (parent 0) gets 100*(i+1) less than the first listed
								// comment of its cluster, e.g. 10000 with i = 1 gives 9800; a new
								// reply keeps its own time.
								if (localMsg != null) {
									comment.setInsertionTime(localMsg.getInsertionTime());
								} else if (comment.getMsgParentId() == 0) {
									List<Comment> list = DataFactory.getInstance().getCommentDao()
											.getList(comment.getClusterId());
									if (!StorePulseUtils.isEmptyList(list)) {
										comment.setInsertionTime(list.get(0).getInsertionTime()
												- (100 * (i + 1)));
									}
								}
								DataFactory.getInstance().getCommentDao().save(comment);
							}
						}

						// Posted once after the loop whenever the list was non-empty, even if no
						// comment was saved.
						if (EventBus.getDefault().hasSubscriberForEvent(EmptyThree.class)) {
							EventBus.getDefault().post(new EmptyThree());
						}
					}

					if (!StorePulseUtils.isEmptyList(commentResponse.getProjDataList())) {
						// Project items and unread counts are saved even while no EmptyTwo
						// subscriber exists, as fromTime advances past them; a list shown later
						// reads them from storage.
						PulseFeed firstItem = DataFactory.getInstance().getPulseDao().getFirstBySource(1);
						for (int i = 0; i < commentResponse.getProjDataList().size(); i++) {
							PulseFeed pulseFeed = commentResponse.getProjDataList().get(i);
							pulseFeed.setFeedSource(1);
							// Each project item is placed 100*i below the current first source-1
							// feed, e.g. first at 9000 gives 9000, 8900, 8800; with no stored feed
							// the server times stay.
							if (firstItem != null) {
								pulseFeed.setTxnTime(firstItem.getTxnTime() - (i * 100));
							}
						}
						DataFactory.getInstance().getPulseDao()
								.saveAll(commentResponse.getProjDataList());
						DataFactory.getInstance().getPulseDao()
								.saveUnreadCounts(commentResponse.getCountData());
						if (EventBus.getDefault().hasSubscriberForEvent(EmptyTwo.class)) {
							EventBus.getDefault().post(new EmptyTwo());
							NavigationEventPoster.getInstance().queueUnreadMessagesJob();
						}
					}
					// fromTime advances whenever a response body arrives, even with both lists
					// empty.
					AppPreferences.getInstance().putString("116",
							String.valueOf(commentResponse.getLastFetchTime()));
				}
			}
		} catch (Exception e) {
			// Errors here are logged and swallowed, so refreshMessages never sees them.
			AppLogger.error("MessageRefreshJob", e);
		}
	}

	/**
	 * Fills the fixed session fields only while the map is null or empty, so they are read once
	 * per job instance.
	 */
	private void buildRequestParams() {
		if (StorePulseUtils.isEmptyMap(requestParams)) {
			requestParams = new HashMap<>();
			ValmezaApplication instance = ValmezaApplication.getInstance();
			requestParams.put("domainId", StorePulseUtils.getDomainId(instance));
			requestParams.put("storeId", StorePulseUtils.getUnitId());
			requestParams.put("unitCategory", StorePulseUtils.getUnitCategory());
			requestParams.put("timeZoneLong", StorePulseUtils.getTimeZoneShort());
			requestParams.put("msgType", "PROJECTEXTRACT");
			requestParams.put("projectCriteria", "C");
			requestParams.put("allStoreId", StorePulseUtils.getUnitId());
			requestParams.put("profileId", StorePulseUtils.getProfileId());
			requestParams.put("deptId", StorePulseUtils.getDeptId());
			requestParams.put("userId", StorePulseUtils.getUserId());
			requestParams.put("authToken", StorePulseUtils.getAuthToken(instance));
		}
	}
}
