/*
 * Shows PulseFeed rows, each with a title, an assigned-role line only for feeds whose project type
 * is "1", and an icon loaded through Glide with a default drawable. The list passed in is kept,
 * and addFeeds appends to it in place before rebinding every row, so later pages extend the same
 * list. A row tap reports its position and feed to the ItemSelectListener given to setListener, if
 * one is set.
 */
package com.valmeza.android.storepulse.project.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model2.PulseFeed;
import com.valmeza.android.storepulse.project.pulse.adapters.ItemSelectListener;
import com.valmeza.android.storepulse.util.AppLogger;

import java.util.List;

public class FeedListAdapter extends RecyclerView.Adapter<FeedListAdapter.FeedViewHolder> {
    private List<PulseFeed> feeds;
    private ItemSelectListener listener;
    private Context context;

    @Override
    public void onBindViewHolder(FeedViewHolder holder, int position) {
        bindFeed(holder, position);
    }

    @Override
    public FeedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFeedViewHolder(parent, viewType);
    }

    public FeedListAdapter(Context context, List<PulseFeed> feeds) {
        this.feeds = feeds;
        this.context = context;
    }

    /**
     * Can be set or replaced at any time; taps while no listener is set are ignored.
     */
    public void setListener(ItemSelectListener listener) {
        this.listener = listener;
    }

    public FeedViewHolder createFeedViewHolder(ViewGroup parent, int viewType) {
        return new FeedViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.calender_feed_item, parent, false));
    }

    public void bindFeed(FeedViewHolder holder, int position) {
        // Any exception while binding is logged, and the row is left partly filled instead of the
        // exception propagating.
        try {
            position = holder.getAdapterPosition();
            PulseFeed feed = feeds.get(position);
            holder.title.setText(feed.getDisplayTitle());
            // Comparing against the constant keeps a null project type on the hidden branch.
            if ("1".equals(feed.getProjectType())) {
                holder.assignedTo.setVisibility(View.VISIBLE);
                holder.assignedTo.setText(feed.getProjectAssignedRole());
            } else {
                holder.assignedTo.setVisibility(View.GONE);
            }
            String imageUrl = feed.getImageUrl();
            if (!TextUtils.isEmpty(imageUrl)) {
                // The default drawable shows while the image loads.
                Glide.with(context).load(imageUrl).placeholder(ContextCompat.getDrawable(context, R.drawable.default_project_type)).into(holder.priorityIcon);
            } else {
                // Clearing cancels any load still pending for a recycled view, so an earlier
                // feed's image cannot replace the default later.
                Glide.clear(holder.priorityIcon);
                holder.priorityIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.default_project_type));
            }

        } catch (Exception e) {
            AppLogger.logException("CalendarFeedAdapter", e);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return feeds != null ? feeds.size() : 0;
    }

    public void addFeeds(List<PulseFeed> result) {
        // With a null list the new items are dropped; otherwise they are added to the caller's
        // list and all rows rebind.
        if (feeds != null) {
            feeds.addAll(result);
            notifyDataSetChanged();
        }

    }

     class FeedViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView title;
        TextView assignedTo;
        ImageView priorityIcon;
        ProgressBar progressBar;

        public FeedViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.feed_title);
            assignedTo = (TextView) itemView.findViewById(R.id.assignedTo);
            priorityIcon = (ImageView) itemView.findViewById(R.id.priority_iv);
            progressBar = (ProgressBar) itemView.findViewById(R.id.pulse_image_prio);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns NO_POSITION while a row is being removed or the data is
            // being refreshed, so such taps are skipped.
            if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION)
                listener.onItemSelected(getAdapterPosition(), feeds.get(getAdapterPosition()));
        }
    }
}
