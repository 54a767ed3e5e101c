/*
 * Lists favorite feeds with a full list and a filtered copy that the list view reads, and a star
 * on each row that removes that feed. Every row is drawn as a favorite, and each bind copies the
 * feed's id and title into public holder fields that FeedsFragment's item click reads. Removing
 * writes the map under key "39" back without that feed and drops it from both lists, so the row
 * goes at once.
 */
package com.valmeza.android.storepulse.project.feeds.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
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

public class FavoriteFeedsAdapter extends BaseAdapter {

    private ArrayList<Feed> feeds, filteredFeeds;
    private Context context;
    private FavoriteViewHolder viewHolder = null;

    public FavoriteFeedsAdapter(Context context, ArrayList<Feed> feeds) {
        this.context = context;
        // The caller's list is kept, not copied, so removeFavorite also removes the feed from the
        // list FeedsFragment holds in its feeds field.
        this.feeds = feeds;
        this.filteredFeeds = new ArrayList<>();
        this.filteredFeeds.addAll(this.feeds);
    }

    @Override
    public int getCount() {
        return filteredFeeds.size();
    }

    @Override
    public Object getItem(int position) {
        return getFeed(position);
    }

    public Feed getFeed(int position) {
        return filteredFeeds.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // viewHolder is cleared, then set either from a new holder or from the recycled row's tag.
        viewHolder = null;
        if (convertView == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(R.layout.list_item_all_feeds, parent, false);
            viewHolder = new FavoriteViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (FavoriteViewHolder)convertView.getTag();
        }

        // Assigning feed on each bind makes removeFavorite act on the feed the row now shows.
        viewHolder.feed = filteredFeeds.get(position);
        Glide.with(context)
                .load(StorePulseUtils.getServerUrl(context) + viewHolder.feed.getImageUrl())
                .into(viewHolder.feedImage);
        viewHolder.titleView.setText(viewHolder.feed.getTitle());
        // The star is always drawn selected, since every listed feed came from the favorites map.
        viewHolder.favoriteButton.setImageResource(R.drawable.favorite_selected);
        viewHolder.favoriteButton.setTag(viewHolder.feed.getId());
        // FeedsFragment's item click reads feedId from the row tag to build its filter.
        viewHolder.feedId = viewHolder.feed.getId();
        viewHolder.feedTitle = viewHolder.feed.getTitle();

        return convertView;
    }
    // Filters the feeds by title
    public void filter(String charText) {
        // Keeps feeds whose title contains charText ignoring case, e.g. "news" keeps "Daily News";
        // titles shorter than the query are skipped, and an empty query keeps every feed.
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

    public class FavoriteViewHolder {
        ImageView feedImage;
        TextView titleView;
        ImageButton favoriteButton;
        /**
         * Public so FeedsFragment can read them from the row's tag.
         */
        public String feedId;
        public String feedTitle;
        private Feed feed = new Feed();

        public FavoriteViewHolder(View convertView) {
            feedImage = (ImageView) convertView.findViewById(R.id.feeds_image_iv);
            titleView = (TextView) convertView.findViewById(R.id.feed_message_type_tv);
            favoriteButton = (ImageButton) convertView.findViewById(R.id.feed_favorite_ib);

            favoriteButton.setOnClickListener (new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeFavorite();
                }
            });
        }

        /**
         * Removes this feed from the stored map, from feeds and from the shown rows, so a later
         * filter call does not bring it back.
         */
        void removeFavorite() {

            Type type = new TypeToken<HashMap<String, Feed>>() {}.getType();
            HashMap<String, Feed> feedHashMap = AppPreferences.
                    getInstance().getObject("39", type);

            if (feedHashMap == null) {
                feedHashMap = new HashMap<>();
            }

            // The holder's feed is the same object held in both lists, so remove finds it there;
            // if its id is not stored, lists and icon stay as they are, though the map is still
            // written back.
            if (feedHashMap.containsKey(feed.getId())){
                feedHashMap.remove(feed.getId());
                feeds.remove(feed);
                filteredFeeds.remove(feed);
                favoriteButton.setImageResource(R.drawable.favorite_unselected);
            }

            AppPreferences.getInstance().putObject("39", feedHashMap);
            // Refreshing makes the removed row disappear at once.
            notifyDataSetChanged();
        }
    }
}
