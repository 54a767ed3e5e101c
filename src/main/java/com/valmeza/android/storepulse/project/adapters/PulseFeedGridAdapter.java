/*
 * Shows at most five PulseFeed entries as grid items, each with a styled title and a priority
 * icon, and opens the tapped feed through PulseFeedNavigator. getItemCount caps the count.
 * bindFeed and the click handler both resolve the feed from the holder's adapter position, so they
 * refer to the same list entry for a given cell.
 */
package com.valmeza.android.storepulse.project.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valmeza.android.components.views.CustomTextView;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model2.PulseFeed;
import com.valmeza.android.storepulse.project.feed.calendar.PulseFeedNavigator;
import com.valmeza.android.storepulse.project.pulse.feed.FeedIconLoader;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.List;

public class PulseFeedGridAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<PulseFeed> feeds;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindFeed((PulseFeedViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFeedViewHolder(parent, viewType);
    }


    public PulseFeedGridAdapter(Context context, List<PulseFeed> feeds) {
        this.context = context;
        this.feeds = feeds;
    }

    public PulseFeedViewHolder createFeedViewHolder(ViewGroup parent, int viewType) {
        return new PulseFeedViewHolder(LayoutInflater.from(context).inflate(R.layout.item_grid_list_item, parent, false));
    }

    public void bindFeed(PulseFeedViewHolder holder, int position) {
        final int adapterPosition = holder.getAdapterPosition();
        final PulseFeed feed = feeds.get(adapterPosition);
        final CustomTextView titleView = holder.titleView;
        // The feed styles the title view itself; this runs on every bind because the same holder
        // is reused for different feeds.
        feed.applyTitleStyle(titleView);
        titleView.setText(feed.getDisplayTitle());
        // parseIntOrDefault turns the priority string into the int the icon loader takes, even
        // when the string is missing or not numeric.
        FeedIconLoader.getInstance().loadIcon(holder.priorityIcon, StorePulseUtils.parseIntOrDefault(feed.getPriority()));
    }

    @Override
    public int getItemCount() {
        int size = 0;
        if(feeds != null) {
            // Five-item cap: seven feeds give 5, two give 2, and a null list gives 0.
            size = feeds.size() <= 5 ? feeds.size() : 5;
        }
        return size;
    }

    class PulseFeedViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final ImageView priorityIcon;
        final CustomTextView titleView;

        public PulseFeedViewHolder(View itemView) {
            super(itemView);
            priorityIcon = (ImageView) itemView.findViewById(R.id.ivPriority);
            titleView = (CustomTextView) itemView.findViewById(R.id.textFeedTitle);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            final int position = getAdapterPosition();
            // getAdapterPosition returns NO_POSITION, which is -1, while the item is being removed
            // or a layout is pending. Returning here keeps feeds.get from being called with -1,
            // which would throw.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            new PulseFeedNavigator(context).openFeed(feeds.get(position));
        }
    }
}
