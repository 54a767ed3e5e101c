/*
 * Shows FormOption rows as radio buttons and keeps one chosen row in selectedPosition, which
 * getSelected reads back. The constructor seeds selectedPosition from the first option marked
 * selected. Binding seeds it from the first bound row while it is still unset. A click moves it
 * and refreshes every row so that only the new row stays checked.
 */
package com.valmeza.android.storepulse.project.adapter2;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valmeza.android.components.views.CustomRadioButton;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.project.entity.FormOption;

import java.util.ArrayList;

/**
 * Single-choice list of FormOption rows shown as radio buttons. selectedPosition starts at the
 * preselected row, or stays -1 until a row is bound or clicked.
 */
public class ActionOptionAdapter extends RecyclerView.Adapter<ActionOptionAdapter.OptionHolder> {

    private ArrayList<FormOption> items;
    private LayoutInflater inflater;
    /**
     * Index into items of the chosen row, with -1 meaning none; for options A, B (marked
     * selected), C the constructor sets it to 1.
     */
    private int selectedPosition = -1;

    public ActionOptionAdapter(Context ctx, ArrayList<FormOption> items) {
        this.items = items;
        if(items != null) {
            for(int i = 0; i < items.size(); i++) {
                if(items.get(i).isSelected()) {
                    selectedPosition = i;
                    // Stops at the first marked option, so if several options are marked, the
                    // earliest one wins.
                    break;
                }
            }
        }
        inflater = LayoutInflater.from(ctx);
    }

    /**
     * Returns null only while selectedPosition is -1; otherwise it returns the option at that
     * index of the list given to the constructor.
     */
    public FormOption getSelected() {
        if(selectedPosition != -1)
            return items.get(selectedPosition);
        return null;
    }

    @Override
    public OptionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new OptionHolder(inflater.inflate(R.layout.item_action_option, parent, false));
    }

    @Override
    public void onBindViewHolder(OptionHolder holder, int position) {
        final int pos = holder.getAdapterPosition();
        FormOption opt = items.get(pos);
        holder.radioButton.setText(opt.getDescription());
        if(selectedPosition != -1) {
            // Once a selection exists, each row is checked exactly when it is the selected one,
            // which also clears a check left on a recycled holder.
            holder.radioButton.setChecked(pos == selectedPosition);
        }else {
            // no selection yet: the first bound row takes the selection, checked state comes from the option
            selectedPosition = pos;
            holder.radioButton.setChecked(opt.isSelected());
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    class OptionHolder extends RecyclerView.ViewHolder {

        final CustomRadioButton radioButton;

        public OptionHolder(View itemView) {
            super(itemView);
            radioButton = (CustomRadioButton) itemView.findViewById(R.id.rbActionOption);
            radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A holder no longer tied to the adapter reports NO_POSITION, so the click is
                    // ignored rather than changing the selection.
                    if(getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    selectedPosition = getAdapterPosition();
                    // A full refresh is used because the previously checked row must also be
                    // unchecked, and its holder is not known here.
                    notifyDataSetChanged();
                }
            });
        }
    }
}
