/*
 * Binds LinkedForm entries to LinkViewHolder rows and leaves drawing each row to the holder's bind
 * method.
 */
package com.valmeza.android.storepulse.project.adapter2;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.project.entity.LinkedForm;
import com.valmeza.android.storepulse.project.link.LinkViewHolder;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;
import java.util.List;

public class LinkAdapter extends RecyclerView.Adapter<LinkViewHolder> {

    /**
     * Starts empty and is filled by copying, so a null or empty constructor list gives zero rows
     * and later changes to the caller's list are not seen.
     */
    private List<LinkedForm> items = new ArrayList<>(0);

    public LinkAdapter(List<LinkedForm> items) {
        if (!StorePulseUtils.isEmptyList(items))
            this.items.addAll(items);
    }

    @Override
    public LinkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LinkViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_link_form, parent, false));
    }

    @Override
    public void onBindViewHolder(LinkViewHolder holder, int position) {
        // Every row is bound with true as the second argument; what that flag controls is decided
        // inside LinkViewHolder.
        holder.bind(items.get(position), true);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
