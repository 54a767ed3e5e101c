package com.valmeza.android.storepulse.project.adapters;

import android.content.Context;

import com.valmeza.android.storepulse.model2.PulseFeed;

import java.util.List;

/**
 * The feeds listed inside one tablet calendar day cell: at most the first five, since the cell
 * counts the rest on its "more" label.
 */
public class DayFeedListAdapter extends FeedListAdapter {

    private static final int MAX_SHOWN = 5;

    public DayFeedListAdapter(Context context, List<PulseFeed> feeds) {
        super(context, feeds);
    }

    @Override
    public int getItemCount() {
        return Math.min(MAX_SHOWN, super.getItemCount());
    }
}
