/*
 * Shows help messages as rows with a fixed information icon and filters them by case-insensitive
 * substring on the message text. A visible copy of the constructor's list backs getCount, getItem
 * and getView, and filterByText rebuilds that copy from the full list.
 */
package com.valmeza.android.storepulse.project.howto;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model.help.HelpConfig;

import java.util.ArrayList;
import java.util.List;

public class HowListAdapter extends BaseAdapter {
    private List<HelpConfig> allItems;
    private List<HelpConfig> visibleItems;

    @Override
    public Object getItem(int i) {
        return itemAt(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    public HowListAdapter(List<HelpConfig> allItems) {

        this.allItems = allItems;
        this.visibleItems = new ArrayList<>();
        visibleItems.addAll(this.allItems);
    }

    /**
     * Indexes the filtered rows, so a position from the list view maps to what is shown rather
     * than to the full list.
     */
    public HelpConfig itemAt(int index) {
        return visibleItems.get(index);
    }

    @Override
    public int getCount() {
        return visibleItems.size();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        if (view == null) {

            // A new row is inflated only when there is no view to recycle; the holder in its tag
            // caches both child views.
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_how, parent, false);
            view.setTag(new HowListItemHolder(view));
        }

        HowListItemHolder holder = (HowListItemHolder) view.getTag();
        HelpConfig item = itemAt(position);
        // The icon is set on every bind, so every row shows the same image whatever its item.
        holder.imageView.setImageResource(R.drawable.information);
        holder.titleView.setText(item.getMessageText());
        return view;
    }

    /**
     * s must be non-null. Matching runs over the full list each time, and both sides are
     * lowercased, so "wi" keeps "Wi-Fi setup"; an empty query keeps every item.
     */
    public void filterByText(String s) {
        int textLength = s.length();
        visibleItems.clear();

        if (textLength == 0) {
            visibleItems.clear();
        }

        for (HelpConfig item : allItems) {
            String title = item.getMessageText();
            if (textLength <= title.length()) {
                if (title.toLowerCase().contains(s.toLowerCase())) {
                    visibleItems.add(item);
                }
            }
        }

        notifyDataSetChanged();
    }


    private class HowListItemHolder {
        public HowListItemHolder(View view) {
            imageView = (ImageView) view.findViewById(R.id.how_image_view);
            titleView = (TextView) view.findViewById(R.id.how_text_view);
        }

        ImageView imageView;
        TextView titleView;
    }

}
