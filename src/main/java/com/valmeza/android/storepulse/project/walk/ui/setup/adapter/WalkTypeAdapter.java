/*
 * Binds walk types into item_form_menu rows that show only the model name, with the row's expand
 * toggle hidden. A tap passes the walk type to the abstract onItemClick, which a concrete subclass
 * must supply. The list passed in is held directly, so changes to it appear once the caller
 * notifies the adapter.
 */
package com.valmeza.android.storepulse.project.walk.ui.setup.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.project.walk.ui.setup.model.WalkType;

import java.util.ArrayList;

/**
 * Lists walk type names in item_form_menu rows. A tap is handed to the subclass's onItemClick.
 */
public abstract class WalkTypeAdapter extends RecyclerView.Adapter<WalkTypeAdapter.WalkTypeViewHolder> {

    private final Context context;
    private final ArrayList<WalkType> items;

    public WalkTypeAdapter(Context context, ArrayList<WalkType> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public WalkTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the context given at construction rather than the parent's.
        return new WalkTypeViewHolder(LayoutInflater.from(context).inflate(R.layout.item_form_menu, parent, false));
    }

    @Override
    public void onBindViewHolder(WalkTypeViewHolder holder, int position) {
        // Reads the item at the holder's current adapter position rather than at the position
        // argument.
        holder.titleView.setText(items.get(holder.getAdapterPosition()).getModelName());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class WalkTypeViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        WalkTypeViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tvTitle);
            itemView.findViewById(R.id.btn_expand_toggle).setVisibility(View.INVISIBLE);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The item is looked up when the click happens, so it follows the list's
                    // current order.
                    onItemClick(items.get(getAdapterPosition()));
                }
            });
        }
    }

    /**
     * Called with the tapped walk type; the subclass decides what choosing it does.
     */
    public abstract void onItemClick(WalkType item);
}
