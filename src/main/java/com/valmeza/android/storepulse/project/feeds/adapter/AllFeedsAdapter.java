/*
 * Lists feeds for the all-feeds tab, keeping the full list and a filtered copy that the list view
 * reads, plus a star button per row that adds or removes the feed in the favorites map stored
 * under key "39". getView reads that stored map for every row it binds to pick the star icon, and
 * the row's holder writes the map back when its star is tapped. The star therefore follows the
 * stored map, not anything held in the adapter. filter rebuilds the filtered copy from the full
 * list and refreshes the view.
 */
package com.valmeza.android.storepulse.project.feeds.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.data.AppPreferences;
import com.valmeza.android.storepulse.model.pulse.Feed;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AllFeedsAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Feed> feeds, filteredFeeds;
    private AllFeedsViewHolder viewHolder = null;

    public AllFeedsAdapter(Context context, List<Feed> feeds) {
        this.context = context;
        // The cast needs an ArrayList; the caller's list is kept by reference, and filter always
        // reads from it.
        this.feeds = (ArrayList) feeds;
        filteredFeeds = new ArrayList<>();
        // Every feed shows until filter is first called.
        this.filteredFeeds.addAll(this.feeds);
    }

    @Override
    public int getCount() {
        return filteredFeeds.size();
    }

    @Override
    public Object getItem(int position) {
        return filteredFeeds.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(R.layout.list_item_all_feeds, parent, false);
            viewHolder = new AllFeedsViewHolder(convertView);
            convertView.setTag(viewHolder);
        }

        // The holder is always read from the tag, so new and recycled rows take the same path.
        viewHolder = (AllFeedsViewHolder)convertView.getTag();

        Type type = new TypeToken<HashMap<String, Feed>>() {
        }.getType();
        // The favorites map is read again for each bound row, so stars follow taps made in other
        // rows once those rows are bound again.
        HashMap<String, Feed> feedHashMap = AppPreferences.
                getInstance().getObject("39", type);

        // The holder's feed is replaced on each bind, so toggleFavorite acts on the feed a
        // recycled row now shows.
        viewHolder.feed = filteredFeeds.get(position);

        Glide.with(context)
                .load(StorePulseUtils.getServerUrl(context) + viewHolder.feed.getImageUrl())
                .into(viewHolder.feedImage);
        viewHolder.titleView.setText(viewHolder.feed.getTitle());

        if (feedHashMap != null && !feedHashMap.isEmpty()) {
            if (feedHashMap.containsKey(viewHolder.feed.getId()))
                viewHolder.favoriteButton.setImageResource(R.drawable.favorite_selected);
            else
                viewHolder.favoriteButton.setImageResource(R.drawable.favorite_unselected);
        } else {
            viewHolder.favoriteButton.setImageResource(R.drawable.favorite_unselected);
        }
        viewHolder.favoriteButton.setTag(viewHolder.feed.getId());
        viewHolder.favoriteButton.setVisibility(View.VISIBLE);

        return convertView;
    }

    // Filters the feeds by title
    public void filter(String charText) {
        // Rebuilds filteredFeeds from feeds, keeping titles that contain charText ignoring case,
        // e.g. "ale" keeps "Sales" and "Alerts"; titles shorter than the query are skipped, and an
        // empty query keeps every feed.
        int textLength = charText.length();
        filteredFeeds.clear();
        if (textLength == 0) {
            filteredFeeds.clear();
        }

        for (Feed wp : feeds) {
            String title = wp.getTitle();

            if (textLength <= title.length()) {
                if (title.toLowerCase().contains(charText.toLowerCase())) {
                    filteredFeeds.add(wp);
                }
            }
        }
        notifyDataSetChanged();
    }

    class AllFeedsViewHolder {
        ImageView feedImage;
        TextView titleView;
        ImageButton favoriteButton;
        /**
         * Placeholder until getView assigns the row's real feed.
         */
        private Feed feed = new Feed();

        public AllFeedsViewHolder(View convertView) {
            feedImage = (ImageView) convertView.findViewById(R.id.feeds_image_iv);
            titleView = (TextView) convertView.findViewById(R.id.feed_message_type_tv);
            favoriteButton = (ImageButton) convertView.findViewById(R.id.feed_favorite_ib);
            if (favoriteButton != null)
                favoriteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toggleFavorite();
                    }
                });
        }

        /**
         * Reads the map under key "39", starting empty if none is stored, removes the feed if its
         * id is there or adds it otherwise, updates the icon, and writes the whole map back.
         */
        void toggleFavorite() {

            Type type = new TypeToken<HashMap<String, Feed>>() {
            }.getType();
            HashMap<String, Feed> feedHashMap = AppPreferences.
                    getInstance().getObject("39", type);

            if (feedHashMap == null) {
                feedHashMap = new HashMap<>();
            }

            if (feedHashMap.containsKey(feed.getId())) {
                feedHashMap.remove(feed.getId());
                favoriteButton.setImageResource(R.drawable.favorite_unselected);
            } else {
                feedHashMap.put(feed.getId(), feed);
                favoriteButton.setImageResource(R.drawable.favorite_selected);
            }

            AppPreferences.getInstance().putObject("39", feedHashMap);
        }
    }
}
