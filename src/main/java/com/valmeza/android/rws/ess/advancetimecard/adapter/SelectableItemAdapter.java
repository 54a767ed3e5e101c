/*
 * Shows a list of strings as rows and puts a marker icon beside the row equal to selectedItem. A
 * tap reports that row's string through OnItemSelectedListener. The adapter never changes
 * selectedItem after construction, so moving the marker is up to the caller. The RecyclerView
 * hooks hand off to createItemViewHolder and bindItemViewHolder.
 */
package com.valmeza.android.rws.ess.advancetimecard.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.views.MyTextView;

import java.util.ArrayList;

public class SelectableItemAdapter extends RecyclerView.Adapter {
    private ArrayList<String> items;
    private String selectedItem;
    private final OnItemSelectedListener listener;
    public interface OnItemSelectedListener {
        void onItemSelected(String item);
    }

    public SelectableItemAdapter(ArrayList<String> itemList, String selectedItem, OnItemSelectedListener listener) {
        this.items = itemList;
        this.listener = listener;
        this.selectedItem=selectedItem;
    }

    /**
     * Finds the row's text, icon and layout once, and registers the row's tap handler when the
     * holder is created.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        MyTextView textView;
        ImageView selectedIcon;
        RelativeLayout rowLayout;
        public ItemViewHolder(View itemView) {
            super(itemView);
            textView = (MyTextView) itemView.findViewById(R.id.tv_list_item);
            selectedIcon= (ImageView) itemView.findViewById(R.id.img_source_selected);
            rowLayout= (RelativeLayout) itemView.findViewById(R.id.ll_list_item);
            rowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition is read at tap time, so a recycled holder reports the
                    // item it currently shows, not the one it was created for.
                    listener.onItemSelected(items.get(getAdapterPosition()));
                }
            });
        }
    }
    @NonNull
    public ItemViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ess_timecard_common_list_item_, parent, false);
        return new ItemViewHolder(itemView);
    }

    /**
     * Sets the row text, then marks the row that equals selectedItem exactly (case-sensitive).
     */
    public void bindItemViewHolder(@NonNull ItemViewHolder holder, final int position) {
        holder.textView.setText(items.get(position));
        // The selection marker is only touched when a selected item was given
        if(selectedItem!=null && !selectedItem.isEmpty()){
            if (selectedItem.equals(items.get(position))) {
                holder.selectedIcon.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the icon's space, so text stays aligned whether or not a row is
                // marked.
                holder.selectedIcon.setVisibility(View.INVISIBLE);
            }
        }

    }
    @Override
    public int getItemCount() {
        // The count is the size of the list passed in, held by reference.
        return items.size();
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // This cast holds because createItemViewHolder creates every holder this adapter returns.
        bindItemViewHolder((ItemViewHolder) holder, position);
    }
}
