/*
 * Shows a list of SelectItem rows, each with a title and a tick that is visible when the row's
 * item is in the selected list, and updates that list on tap in single- or multi-select mode. The
 * adapter keeps the caller's items and selected lists as given, so taps change the caller's
 * selected list in place; a null selected list is replaced by a new empty one. Every tap ends in
 * onSelectionChanged, which does nothing here and which a subclass can override to react.
 */
package com.valmeza.android.storepulse.project.grouptype;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model.addtask.SelectItem;
import com.valmeza.android.storepulse.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class GroupTypeAdapter extends RecyclerView.Adapter<GroupTypeAdapter.ItemViewHolder> {

    private List<SelectItem> items, selected;
    private boolean singleSelect;

    public GroupTypeAdapter(boolean singleSelect, List<SelectItem> items, List<SelectItem> selected) {
        this.singleSelect = singleSelect;
        this.items = items;
        this.selected = selected != null ? selected : new ArrayList<SelectItem>();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.list_item_entity_group_type, parent, false);

        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {
        // The item is looked up by the holder's adapter position rather than the position
        // argument, so it matches the holder's current place in the list.
        final SelectItem item = items.get(holder.getAdapterPosition());
        holder.title.setText(item.getName());

        holder.tick.setVisibility(selected.contains(item) ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public int getItemCount() {
        // A null items list is shown as an empty list.
        return items != null ? items.size() : 0;
    }

    class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView image;
        ImageView tick;
        TextView title;

        public ItemViewHolder(View itemView) {

            super(itemView);

            image = ViewUtils.findView(itemView, R.id.iv_image);
            tick = ViewUtils.findView(itemView, R.id.iv_tick);
            title = ViewUtils.findView(itemView, R.id.tv_entity_group_type);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            final SelectItem item = items.get(getAdapterPosition());

            // Single-select replaces the whole selection with the tapped item; only this row's
            // tick is changed here, so other rows' ticks are refreshed only when they are rebound.
            if (singleSelect) {
                selected.clear();
                selected.add(item);
                tick.setVisibility(View.VISIBLE);
            } else {
                // The row whose value is SELECT_ALL toggles the whole list: tapping it while
                // selected empties the selection, otherwise the selection becomes every item,
                // itself included.
                if ("SELECT_ALL".equals(item.getValue())) {
                    if (selected.contains(item)) {
                        tick.setVisibility(View.INVISIBLE);
                        selected.clear();
                    } else {
                        tick.setVisibility(View.VISIBLE);
                        selected.add(item);
                        selected.clear();
                        selected.addAll(items);
                    }
                } else if (selected.contains(item)) {
                    tick.setVisibility(View.INVISIBLE);
                    selected.remove(item);
                    // Deselecting an ordinary item also drops the select-all entry, matched
                    // through SelectItem equality against an item built with value SELECT_ALL.
                    selected.remove(new SelectItem("SELECT_ALL", "", false));
                } else {
                    tick.setVisibility(View.VISIBLE);
                    selected.add(item);
                }
            }
            onSelectionChanged(selected);
        }
    }

    // Hook invoked after the selection changes.
    public void onSelectionChanged(List<SelectItem> items) {
    }
}
