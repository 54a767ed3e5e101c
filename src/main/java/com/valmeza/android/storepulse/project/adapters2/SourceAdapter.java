/*
 * Fills a list widget with one text row per source, reusing row views through a holder stored in
 * each view's tag. The superclass is given no data, so the count and item lookups are overridden
 * to read this adapter's own list.
 */
package com.valmeza.android.storepulse.project.adapters2;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.project.items.SourceInfo;

import java.util.ArrayList;

public class SourceAdapter extends ArrayAdapter {
    private final ArrayList<SourceInfo> items;

    public SourceAdapter(Context context, ArrayList<SourceInfo> items) {
        super(context, R.layout.item_cal_source);
        this.items = items;
    }

    @Override
    public int getCount() {
        // The count comes from this adapter's own list because no items were handed to
        // ArrayAdapter.
        return this.items.size();
    }

    public SourceInfo getItemAt(int position) {
        return this.items.get(position);
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        SourceHolder holder;
        SourceInfo feed = this.items.get(position);
        // A new row is inflated only when no recycled view is offered, and its holder is stored as
        // the tag so later reuse skips the view lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cal_source, parent, false);
            holder = new SourceHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (SourceHolder) convertView.getTag();
        }
        holder.label.setText(feed.getSourceName());
        return convertView;
    }

    @Override
    public Object getItem(int position) {
        // Routing through getItemAt keeps getItem consistent with getCount.
        return getItemAt(position);
    }

    private class SourceHolder {
        public TextView label;
        public ImageView tick;

        public SourceHolder(View view) {
            this.label = (TextView) view.findViewById(R.id.sourceTxt);
            this.tick = (ImageView) view.findViewById(R.id.tickView);
        }
    }
}
