/*
 * Lists past Walk entries by name and a second text line, and reports row taps to an
 * ItemClickListener. Binding branches on the runtime type. FormModel shows its model description
 * and collapses the unit line. WalkModel shows its display date and hides the unit line while
 * keeping its space. Any other Walk subtype shows an empty name and text.
 */
package com.valmeza.android.storepulse.project.adapter2;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model2.FormModel;
import com.valmeza.android.storepulse.model2.WalkModel;
import com.valmeza.android.storepulse.project.entity.Walk;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;

public class FormHistoryAdapter extends RecyclerView.Adapter<FormHistoryAdapter.HistoryHolder> {
    private Context context;
    private ArrayList<Walk> items;
    private ItemClickListener listener;

    public FormHistoryAdapter(ArrayList<Walk> items, Context ctx) {
        this.items = items;
        this.context = ctx;
    }

    @Override
    public HistoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HistoryHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_form_history_list, null));
    }

    @Override
    public void onBindViewHolder(HistoryHolder holder, int position) {
        Walk walk = items.get(holder.getAdapterPosition());
        // A Walk that is neither FormModel nor WalkModel shows these empty defaults, which also
        // clears text left on a recycled holder.
        String name = "";
        String timeText = "";

        if (walk instanceof FormModel) {
            FormModel model = (FormModel) walk;
            name = model.getModelName();
            timeText = model.getModelDescription();
            holder.unitText.setVisibility(View.GONE);
        } else if (walk instanceof WalkModel) {
            WalkModel model = (WalkModel) walk;
            name = model.getWalkName();

            // INVISIBLE leaves the unit text set but not drawn, so walk rows keep the line's
            // height while form rows collapse it with GONE.
            holder.unitText.setVisibility(View.INVISIBLE);
            holder.unitText.setText(model.getUnitId());
            timeText = model.getDisplayDate();
        }

        holder.nameText.setText(name);
        holder.descText.setText(timeText);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class HistoryHolder extends RecyclerView.ViewHolder {

        TextView nameText, descText, unitText;

        public HistoryHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The callback is skipped when there is no listener, the list is empty, or the
                    // position is at or past the end, which guards against a list that shrank
                    // after binding.
                    if (listener != null && !StorePulseUtils.isEmptyList(items) && items.size() > getAdapterPosition()) {
                        Walk _items = items.get(getAdapterPosition());
                        listener.onItemClick(getAdapterPosition(), _items);
                    }
                }
            });

            descText = (TextView) itemView.findViewById(R.id.tvModelDesc);
            nameText = (TextView) itemView.findViewById(R.id.tvModelName);
            unitText = (TextView) itemView.findViewById(R.id.tvUnit);
        }
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the tapped position and the Walk at that position.
     */
    public interface ItemClickListener {
        public void onItemClick(int pos, Walk item);
    }
}
