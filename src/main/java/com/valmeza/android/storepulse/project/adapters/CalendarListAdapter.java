/*
 * Abstract list adapter whose mode is fixed at construction. When showDates is true, each row
 * shows a LeadShipProject's title and hides the image; otherwise each row loads a PulseFeed image
 * with Glide. A row tap calls the empty onDateClick or onFeedClick hook that matches the mode, for
 * subclasses to override.
 */
package com.valmeza.android.storepulse.project.adapters;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model2.LeadShipProject;
import com.valmeza.android.storepulse.model2.PulseFeed;

import java.util.ArrayList;
import java.util.List;

public abstract class CalendarListAdapter extends RecyclerView.Adapter<CalendarListAdapter.ListViewHolder> {
    private List<LeadShipProject> dateItems;
    private List<LeadShipProject> filteredDates;
    private List<PulseFeed> feedItems = new ArrayList<>();
    private boolean showDatesOnly;

    @Override
    public void onBindViewHolder(ListViewHolder holder, int position) {
        bindListItem(holder, position);
    }

    @Override
    public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createListViewHolder(parent, viewType);
    }

    /**
     * dateItems keeps the caller's list itself, while filteredDates is a separate copy of it.
     */
    public CalendarListAdapter(List<LeadShipProject> fiscalDays, boolean showDates) {
        dateItems = fiscalDays;
        filteredDates = new ArrayList<>(fiscalDays);
        showDatesOnly = showDates;
    }

    public ListViewHolder createListViewHolder(ViewGroup parent, int viewType) {
        return new ListViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.calender_list_item, parent, false));
    }

    public void bindListItem(ListViewHolder holder, int position) {
        // Binding, the row count and click lookup all follow showDatesOnly, so the mode decides
        // which list a position indexes.
        if (showDatesOnly) {
            holder.image.setVisibility(View.GONE);
            LeadShipProject date = dateItems.get(position);
            holder.typeText.setText(date.getProjectTitle());
        } else {
            holder.image.setVisibility(View.VISIBLE);
            PulseFeed feed = feedItems.get(position);
            String url = feed.getImageUrl();
            // An empty or null URL skips the Glide load.
            if (!TextUtils.isEmpty(url)) {
                Glide.with(holder.image.getContext()).load(url).into(holder.image);
            }
        }
    }

    @Override
    public int getItemCount() {
        return showDatesOnly ? dateItems.size() : feedItems.size();
    }


    /**
     * Empty hooks; a subclass overrides the one for its mode.
     */
    public void onDateClick(LeadShipProject item) {

    }

    public void onFeedClick(PulseFeed item) {

    }

     class ListViewHolder extends RecyclerView.ViewHolder {
        TextView typeText;
        ImageView image;

        public ListViewHolder(View itemView) {
            super(itemView);
            typeText = (TextView) itemView.findViewById(R.id.tv_entity_group_type);
            image = (ImageView) itemView.findViewById(R.id.iv_image);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time, so the item comes from the list as it is
                    // at that moment.
                    if (showDatesOnly) {
                        onDateClick(dateItems.get(getAdapterPosition()));
                    } else {
                        onFeedClick(feedItems.get(getAdapterPosition()));
                    }
                }
            });
        }
    }
}
