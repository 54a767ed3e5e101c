/*
 * Lists PriorityItem entries, each with a description and an icon, and highlights one selected
 * row. The caller sets the selected position and must then refresh the list, because getView reads
 * it only when a row is built. Each row gets a fresh layout inflation and holder. The icon id is
 * parsed from the item's code and handed to FeedIconLoader.
 */
package com.valmeza.android.storepulse.project.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model.addtask.PriorityItem;
import com.valmeza.android.storepulse.project.pulse.feed.FeedIconLoader;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;

public class PriorityAdapter2 extends BaseAdapter {
    /**
     * -1 means no row is highlighted, because no position equals it.
     */
    int selectedPosition = -1;
    ArrayList<PriorityItem> items;
    Context context;

    public PriorityAdapter2(ArrayList<PriorityItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id.
        return i;
    }

    /**
     * Only stores the index. Nothing redraws until the host list rebuilds its rows.
     */
    public void setSelectedPosition(int pos) {
        selectedPosition = pos;
    }

    class PriorityViewHolder {
        View root;
        ProgressBar progressBar;
        TextView titleView;
        ImageView imageView;
        boolean selected;

        /**
         * The item argument is not used, and the progress bar starts hidden.
         */
        public PriorityViewHolder(View root, PriorityItem priorityItem) {
            this.root = root;
            this.progressBar = root.findViewById(R.id.priority_image_pb);
            this.titleView = root.findViewById(R.id.priority_text);
            this.imageView = root.findViewById(R.id.priority_imageView);
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PriorityItem item = items.get(position);
        // convertView is ignored, so every call inflates a new row and builds a new holder.
        View root = LayoutInflater.from(context).inflate(R.layout.priority_layout, parent, false);
        PriorityViewHolder holder = new PriorityViewHolder(root, item);
        // The item's code is parsed to an int that FeedIconLoader uses as the icon id.
        int iconId = StorePulseUtils.parseIntOrDefault(item.getCode());
        // The selected row gets the checkbox_selection colour, and every other row is reset to
        // white.
        if (position == selectedPosition) {
            holder.selected = true;
            holder.root.setBackgroundColor(ContextCompat.getColor(context, R.color.checkbox_selection));
        } else {
            holder.selected = false;
            holder.root.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        }
        holder.titleView.setText(item.getDescription());
        FeedIconLoader.getInstance().loadIcon(holder.imageView, iconId);
        return root;
    }
}
