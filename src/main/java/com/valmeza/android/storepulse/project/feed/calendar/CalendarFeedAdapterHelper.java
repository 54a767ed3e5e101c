/*
 * Picks and attaches a RecyclerView adapter for a copy of the given feeds. When the copy is empty,
 * or its first item is null or has tab source 0, a PulseFeedAdapter is used, with a no-data
 * placeholder row if the copy is empty; otherwise a FeedListAdapter gets the list and the
 * listener. Any exception raised while building or attaching the adapter is logged, not rethrown.
 */
package com.valmeza.android.storepulse.project.feed.calendar;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model2.PulseFeed;
import com.valmeza.android.storepulse.project.adapters.FeedListAdapter;
import com.valmeza.android.storepulse.project.pulse.adapters.ItemSelectListener;
import com.valmeza.android.storepulse.project.pulse.adapters.PulseFeedAdapter;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;
import java.util.List;

public class CalendarFeedAdapterHelper {

    private Context context;
    private List<PulseFeed> feeds;

    public CalendarFeedAdapterHelper(Context context, List<PulseFeed> feeds) {
        this.context = context;
        this.feeds = feeds;
    }

    public void populate(RecyclerView contentRv, ItemSelectListener listener) {
        try {
            // Working on a copy means the placeholder row added below never changes the caller's
            // list.
            ArrayList<PulseFeed> feedList = new ArrayList<>();
            if (!StorePulseUtils.isEmptyList(feeds)) {
                feedList.addAll(feeds);
            }
            // Only the first item decides the adapter for the whole list, so mixed tab sources
            // follow item 0.
            if ((StorePulseUtils.isEmptyList(feedList) || feedList.get(0) == null || feedList.get(0).getFeedTabSource() == 0)) {
                boolean setEmptyMessage = false;
                // An empty list gets a single placeholder row showing the "no data" message
                if (StorePulseUtils.isEmptyList(feedList)) {
                    PulseFeed emptyFeed = new PulseFeed();
                    emptyFeed.setFeedSource(-1);
                    emptyFeed.setFeedTitle(context.getString(R.string.NO_DATA_MSG));
                    feedList.add(emptyFeed);
                    setEmptyMessage = true;
                }
                PulseFeedAdapter adapter = new PulseFeedAdapter(context, feedList, 0, true);
                // The placeholder row gets no click listener, so tapping the no-data message
                // selects nothing.
                if (!setEmptyMessage) {
                    adapter.setOnItemClickListener(listener);
                }
                // swapAdapter with true clears the views already shown, while the other branch
                // uses setAdapter.
                contentRv.swapAdapter(adapter, true);
            } else {
                FeedListAdapter adapter = new FeedListAdapter(context, feedList);
                adapter.setListener(listener);
                contentRv.setAdapter(adapter);
            }
        } catch (Exception e) {
            AppLogger.logException("CalendarFeedAdapterHelp", e);
        }
    }
}
