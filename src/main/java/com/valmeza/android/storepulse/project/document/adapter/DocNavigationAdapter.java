/*
 * Shows the names of document items in a flat list. A tap hands the tapped item to the
 * OnNavigateListener, and what happens next is up to the caller.
 */
package com.valmeza.android.storepulse.project.document.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.project.documents.model.DocumentItem;

import java.util.ArrayList;

public class DocNavigationAdapter extends RecyclerView.Adapter<DocNavigationAdapter.NavViewHolder> {
    /**
     * This is the caller's list itself, not a copy. Changes the caller makes to it show up only
     * after the caller notifies the adapter.
     */
    ArrayList<DocumentItem> items;
    OnNavigateListener navigationListener;

    public DocNavigationAdapter(ArrayList<DocumentItem> items, OnNavigateListener navigationListener) {
        this.items = items;
        this.navigationListener = navigationListener;
    }

    @Override
    public NavViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.doc_navigation_item_layout, parent, false);
        return new NavViewHolder(view);
    }

    @Override
    public void onBindViewHolder(NavViewHolder holder, int position) {
        DocumentItem item = items.get(position);
        // Only the item's name is shown. Every other property of the item is ignored here.
        holder.titleText.setText(item.getName());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class NavViewHolder extends RecyclerView.ViewHolder {

        TextView titleText;
        public NavViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.documentText);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Looks up the item by adapter position at click time, then passes it to the
                    // listener given in the constructor.
                    navigationListener.onItemSelected(items.get(getAdapterPosition()));
                }
            });
        }
    }

    /**
     * Callback for a tapped navigation item. The adapter calls it once per tap.
     */
    public interface OnNavigateListener {
        void onItemSelected(DocumentItem item);
    }
}
