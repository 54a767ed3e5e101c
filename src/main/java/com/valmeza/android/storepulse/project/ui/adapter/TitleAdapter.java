/*
 * Abstract RecyclerView adapter that lists distribution items by description in the item_form_menu
 * row and hands the tapped DistributionItem to the subclass's onItemClick. Rows are inflated from
 * the adapter's context and have their expand toggle made invisible. The list is held by reference
 * and read directly for size and lookups, so it must be non-null, and changes need the usual
 * notify calls.
 */
package com.valmeza.android.storepulse.project.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.project.walk.DistributionItem;

import java.util.ArrayList;

public abstract class TitleAdapter extends RecyclerView.Adapter<TitleAdapter.TitleViewHolder> {

    Context context;
    ArrayList<DistributionItem> items;

    public TitleAdapter(Context context, ArrayList<DistributionItem> items){
        this.context = context;
        this.items = items;
    }

    @Override
    public TitleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TitleViewHolder(LayoutInflater.from(context).
                inflate(R.layout.item_form_menu, parent, false));
    }

    @Override
    public void onBindViewHolder(TitleViewHolder holder, int position) {
        // Relies on the holder's adapter position, which is the same as the position argument
        // during a regular bind.
        final int pos = holder.getAdapterPosition();
        final DistributionItem item = items.get(pos);
        holder.titleView.setText(item.getDescription());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class TitleViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        public TitleViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tvTitle);
            itemView.findViewById(R.id.btn_expand_toggle).setVisibility(View.INVISIBLE);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = getAdapterPosition();
                    // Ignores taps on a row that has lost its position, such as one mid-removal,
                    // so items.get never sees -1.
                    if (pos == RecyclerView.NO_POSITION) {
                        return;
                    }
                    onItemClick(items.get(pos));
                }
            });
        }
    }

    public abstract void onItemClick(DistributionItem item);
}
