package com.valmeza.android.storepulse.job;

import com.path.android.jobqueue.Params;
import com.valmeza.android.components.data.DataFactory;
import com.valmeza.android.storepulse.events.Reading;
import com.valmeza.android.storepulse.model.session.UserSession;
import com.valmeza.android.storepulse.model2.PulseFeed;
import com.valmeza.android.storepulse.store.IncomingFeedsStore;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

/**
 * Background refresh of the incoming feed. IncomingFeedsStore fetches and stores the latest
 * feeds and queues the next run after a successful fetch; the feeds that fetch added to the
 * store or changed there are then handed to the open list as Reading events.
 */
public class FeedsRefreshJob extends BaseRefreshJob {

	public FeedsRefreshJob() {
		super(new Params(500)
				.requireNetwork().groupBy("FeedsRefreshJob")
				.delayInMs(TimeUnit.SECONDS.toMillis(defaultDelaySeconds)));
	}

	@Override
	public void onAdded() {
		AppLogger.debug("FeedsRefreshJob", "onAdded");
	}

	@Override
	public void onRun() throws Throwable {
		try {
			if (UserSession.getInstance() != null) {
				List<PulseFeed> stored = DataFactory.getInstance().getPulseDao().getFeeds(0);
				List<PulseFeed> fetched = IncomingFeedsStore.getInstance().load(false, true);
				// Only what this fetch (under the list's filter) added or changed: stored rows that
				// the filter leaves out are not handed on again, nor rows that a page load of the list
				// stored meanwhile (the list appends those itself). An emptied store (the list reloading
				// it, e.g. for a new filter) hands nothing on: that reload shows the stored rows.
				List<PulseFeed> changed = new ArrayList<>();
				for (PulseFeed feed : fetched != null ? fetched : new ArrayList<PulseFeed>()) {
					int i = stored.indexOf(feed);
					if (i < 0 || stored.get(i).isDifferentFrom(feed)) {
						changed.add(feed);
					}
				}
				if (!stored.isEmpty()) {
					publishFeedItems(changed);
				}
			}
		} catch (Exception e) {
			AppLogger.error("FeedsRefreshJob", e);
		}
	}

	/**
	 * Stores changed feeds (a removed row comes with a final status) and shows them in the open
	 * incoming list.
	 */
	public static void processFeedItems(List<PulseFeed> feeds) {
		if (StorePulseUtils.isEmptyList(feeds)) {
			return;
		}
		DataFactory.getInstance().getPulseDao().saveFeeds(feeds);
		publishFeedItems(feeds);
	}

	private static void publishFeedItems(List<PulseFeed> feeds) {
		if (StorePulseUtils.isEmptyList(feeds) || !EventBus.getDefault().hasSubscriberForEvent(Reading.class)) {
			return;
		}
		for (PulseFeed feed : feeds) {
			EventBus.getDefault().post(new Reading(feed, true, false));
		}
	}
}
