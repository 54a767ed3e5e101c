/*
 * Shows PulseFeed titles in a list and narrows them with a case-insensitive substring search over
 * the list given to the constructor. getCount and getView read the filtered copy, while the full
 * list is kept for each new search.
 */
package com.valmeza.android.storepulse.project.howto;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model2.PulseFeed;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;
import java.util.List;

public class HowArrayAdapter extends ArrayAdapter<PulseFeed> {
    private List<PulseFeed> allItems;
    /**
     * The rows currently shown; this list starts as a copy of every item.
     */
    private List<PulseFeed> visibleItems;

    public HowArrayAdapter(Context context, int resource, List<PulseFeed> objects) {
        super(context, resource, objects);
        this.allItems = objects;
        this.visibleItems = new ArrayList<>();
        visibleItems.addAll(allItems);
    }

    @Override
    public int getCount() {
        return visibleItems.size();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        if (view == null) {

            view = LayoutInflater.from(getContext())
                    .inflate(R.layout.list_item_how, parent, false);

            // The holder is stored in the view's tag so a recycled row reuses its looked-up child
            // views.
            view.setTag(new HowItemHolder(view));
        }

        HowItemHolder holder = (HowItemHolder) view.getTag();
        PulseFeed item = visibleItems.get(position);
        // Stores the parsed feed key and the title on the holder, so code holding the row view can
        // read them back through getTag.
        holder.itemCode = StorePulseUtils.parseIntOrDefault(item.getFeedKey());
        holder.title = item.getDisplayTitle();
        holder.titleView.setText(holder.title);
        return view;
    }

    /**
     * s must be non-null. Each call rebuilds the list from allItems, so searches never narrow
     * earlier results, and an empty query matches every title because every string contains "".
     */
    public void filterByText(String s) {
        int textLength = s.length();

        visibleItems.clear();

        if (textLength == 0) {
            visibleItems.clear();
        }

        for (PulseFeed item : allItems) {
            String title = item.getDisplayTitle();
            // A title shorter than the query cannot contain it, so it is skipped before
            // lowercasing.
            if (textLength <= title.length()) {
                if (title.toLowerCase().contains(s.toLowerCase())) {
                    visibleItems.add(item);
                }
            }
        }

        notifyDataSetChanged();
    }


    public class HowItemHolder {
        ImageView imageView;
        TextView titleView;
        public String title;
        public int itemCode;

        public HowItemHolder(View view) {
            imageView = (ImageView) view.findViewById(R.id.how_image_view);
            titleView = (TextView) view.findViewById(R.id.how_text_view);
        }
    }
}
