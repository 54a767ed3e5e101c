/*
 * Lets the user switch any number of permission profiles on or off. Rows follow a key order copied
 * from the profile map at construction, and each shows the profile label, with a tick when its key
 * is in the selected set. setSelected must supply that set before rows bind or are tapped. Taps
 * change the same set in place, so the caller sees the choices without a callback.
 */
package com.valmeza.android.storepulse.project.document.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.project.documents.model.DocumentPermissionResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class SelectableProfileAdapter extends RecyclerView.Adapter<SelectableProfileAdapter.SelectableProfileViewHolder> {
    HashMap<String, DocumentPermissionResponse.PermissionProfile> profiles;
    private final ArrayList<String> keys;
    private HashSet<String> selected;

    @Override
    public SelectableProfileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(SelectableProfileViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    public SelectableProfileAdapter(HashMap<String, DocumentPermissionResponse.PermissionProfile> availableProfiles) {
        this.profiles = availableProfiles;
        // HashMap key order is unspecified, so this copy fixes one order for positions. Later
        // changes to the map do not reach keys.
        keys = new ArrayList<>(profiles.keySet());
    }

    public SelectableProfileViewHolder createHolder(ViewGroup parent, int viewtype) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new SelectableProfileViewHolder(inflater.inflate(R.layout.setting_row_item, parent, false));
    }

    public void bindHolder(SelectableProfileViewHolder holder, int position) {
        final DocumentPermissionResponse.PermissionProfile profile = profiles.get(keys.get(position));
        holder.titleText.setText(profile.getProfileLabel());
        // Membership is checked with the profile's own getProfileKey(), while onClick toggles the
        // map key, so the tick follows taps only when the two are equal.
        if(selected.contains(profile.getProfileKey()))
            holder.tickIcon.setVisibility(View.VISIBLE);
        else
            holder.tickIcon.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return keys.size();
    }

    /**
     * Keeps the caller's set itself rather than a copy.
     */
    public void setSelected(HashSet<String> selected) {
        this.selected = selected;
    }

    class SelectableProfileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView titleText;
        View undoButton;
        ImageView tickIcon;

        public SelectableProfileViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.title_text_view);
            tickIcon = (ImageView) itemView.findViewById(R.id.iv_tick);
            undoButton = itemView.findViewById(R.id.undo_button);
            undoButton.setVisibility(View.GONE);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Toggles membership: a key that is present is removed and an absent one is added.
            // notifyItemChanged then rebinds just this row, which flips its tick.
            final String key = keys.get(getAdapterPosition());
            if(selected.contains(key))
                selected.remove(key);
            else
                selected.add(key);
            notifyItemChanged(getAdapterPosition());
        }
    }
}
