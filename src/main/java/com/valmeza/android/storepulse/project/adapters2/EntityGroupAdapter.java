/*
 * Binds a list of SavedFilter entries into RecyclerView rows, each showing the filter name, with a
 * gray background when its subtitle equals selectedKey and white otherwise. Row clicks and
 * delete-icon taps become calls to the abstract onGroupSelected and onDeleteRequested, which a
 * subclass implements to act on a selection or a deletion. The list is held by reference, so a
 * caller that changes it must notify the adapter itself.
 */
package com.valmeza.android.storepulse.project.adapters2;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.project.items.SavedFilter;

import java.util.ArrayList;

public abstract class EntityGroupAdapter extends RecyclerView.Adapter {

    /**
     * Same list object passed to the constructor; holder positions index directly into it.
     */
    private final ArrayList<SavedFilter> items;
    private final String selectedKey;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only returns holders built by createHolder.
        bindHolder((EntityGroupHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    protected EntityGroupAdapter(ArrayList<SavedFilter> groups, String selectedKey) {
        items = groups;
        this.selectedKey = selectedKey;
    }


    public EntityGroupHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(
                    R.layout.list_item_entity_group_type,
                    parent, false
                );
        return new EntityGroupHolder(view);
    }


    public void bindHolder(EntityGroupHolder holder, int position) {
        SavedFilter group = items.get(position);
        holder.title.setText(group.getName());
        // The subtitle must be non-null here; a null selectedKey makes equals false, so no row is
        // highlighted.
        if (group.getSubtitle().equals(selectedKey)) {
            holder.rootView.setBackgroundColor(ContextCompat.getColor(holder.title.getContext(), R.color.gray));
        } else {
            holder.rootView.setBackgroundColor(ContextCompat.getColor(holder.title.getContext(), R.color.white));
        }

        // Entries hidden during parsing, such as those whose type is SYSTEM, get no delete icon.
        if (group.isVisible()) {
            holder.deleteIcon.setVisibility(View.VISIBLE);
        } else {
            holder.deleteIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class EntityGroupHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView deleteIcon;

        private final View rootView;

        public EntityGroupHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            title = (TextView) itemView.findViewById(R.id.tv_entity_group_type);
            deleteIcon = (ImageView) itemView.findViewById(R.id.iv_tick);
            deleteIcon.setImageResource(R.drawable.ic_action_delete);
            // Tints the delete icon opaque red through an ARGB color filter.
            deleteIcon.setColorFilter(0xFFFF0000);
            deleteIcon.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while updates
                        // are pending, and implementations then receive that value.
                        onDeleteRequested(getAdapterPosition());
                    }
                }
            );

            itemView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SavedFilter model = items.get(getLayoutPosition());
                        // Clicking the already selected group clears the selection
                        if (model.getSubtitle().equals(selectedKey)) {
                            // -1 cannot collide with a real row position, so the subclass can read
                            // it as no selection; any other row sends its layout position.
                            onGroupSelected(-1);
                        } else {
                            onGroupSelected(getLayoutPosition());
                        }
                    }
                }
            );

        }
    }

    public abstract void onDeleteRequested(int position);

    /**
     * Receives the position of the row to select, or -1 to clear the selection.
     */
    public abstract void onGroupSelected(int position);
}
