/*
 * Lists ResourceTag names as plain text rows and hands the tapped tag to the TagSelectListener
 * supplied by the caller. The list is stored as given rather than copied, so getItemCount and
 * clicks read whatever it holds at that moment.
 */
package com.valmeza.android.storepulse.project.adapter2;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valmeza.android.components.activities.AddTagActivity;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.project.entity.ResourceTag;

import java.util.ArrayList;

public class AddTagAdapter extends RecyclerView.Adapter<AddTagAdapter.LabelHolder> {

    AddTagActivity activity;
    AddTagActivity.TagSelectListener listener;
    ArrayList<ResourceTag> items;

    public AddTagAdapter(AddTagActivity activity, ArrayList<ResourceTag> items, AddTagActivity.TagSelectListener listener) {
        this.activity = activity;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public LabelHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LabelHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.simple_text_view, parent, false));
    }

    @Override
    public void onBindViewHolder(LabelHolder holder, int position) {
        // The position is captured at bind time; the click listener set below is replaced on every
        // bind, so a recycled row reports the tag it currently shows.
        final int pos = holder.getAdapterPosition();
        holder.labelView.setText(items.get(pos).getTagName());
        holder.labelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the ResourceTag object itself rather than its name, so the listener gets
                // every field of the tapped tag.
                listener.onTagSelected(items.get(pos));
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class LabelHolder extends RecyclerView.ViewHolder {
        public TextView labelView;
        public LabelHolder(View itemView) {
            super(itemView);
            labelView = (TextView) itemView.findViewById(R.id.tvLabel);
        }
    }
}
