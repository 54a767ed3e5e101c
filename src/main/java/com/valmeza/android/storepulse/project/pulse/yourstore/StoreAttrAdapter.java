/*
 * Lists store attributes as description and value pairs inflated from your_store_list_item. Both
 * texts pass through StorePulseUtils.htmlToText before display. The list is held by reference and
 * never changed by this adapter.
 */
package com.valmeza.android.storepulse.project.pulse.yourstore;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model.pulse.yourstore.StoreAttrModel;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;

public class StoreAttrAdapter extends RecyclerView.Adapter<StoreAttrAdapter.StoreAttrViewHolder> {
    private ArrayList<StoreAttrModel> items;

    public StoreAttrAdapter(ArrayList<StoreAttrModel> items) {
        this.items = items;
    }

    @Override
    public StoreAttrViewHolder onCreateViewHolder(ViewGroup parent,
                                                  final int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.your_store_list_item,
                parent, false);
        return new StoreAttrViewHolder(view);
    }

    @Override
    public void onBindViewHolder(StoreAttrViewHolder holder,
                                 final int position) {
        final StoreAttrModel attrModel = items.get(position);
        // Both texts are converted from HTML, not shown as raw markup.
        holder.descText.setText(StorePulseUtils.htmlToText(attrModel.getDescription()));
        holder.valueText.setText(StorePulseUtils.htmlToText(attrModel.getValue()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * View Holder
     */
    class StoreAttrViewHolder extends RecyclerView.ViewHolder {
        /**
         * Filled from desc_tv.
         */
        public TextView descText;
        /**
         * Filled from value_tv.
         */
        public TextView valueText;

        public StoreAttrViewHolder(View itemView) {
            super(itemView);
            descText = itemView.findViewById(R.id.desc_tv);
            valueText = itemView.findViewById(R.id.value_tv);
        }
    }
}
