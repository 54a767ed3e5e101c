/*
 * Multi-select list of TabItem options, each drawn as a checkbox-style button beside its
 * description. Tapping a row adds its item to the selected list or removes it, then redraws that
 * row from the list. The selected list is a static field, so every instance reads and writes the
 * list from the most recent constructor call, and the caller's list is changed in place.
 */
package com.valmeza.android.storepulse.project.adapter2;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.project.entity.TabItem;

import java.util.ArrayList;

public class PickOptionAdapter extends RecyclerView.Adapter<PickOptionAdapter.OptionHolder> {

    ArrayList<TabItem> options;
    /**
     * Because this field is static, creating another adapter replaces this list for all existing
     * instances too.
     */
    static ArrayList<TabItem> selected;
    Context context;

    public PickOptionAdapter(Context context, ArrayList<TabItem> options, ArrayList<TabItem> selected) {
        this.context = context;
        this.options = options;
        PickOptionAdapter.selected = selected;
    }

    @Override
    public OptionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new OptionHolder(LayoutInflater.from(context).inflate(R.layout.item_pick_one_option, parent, false));
    }

    @Override
    public void onBindViewHolder(OptionHolder holder, int position) {
        int pos = holder.getAdapterPosition();
        TabItem item = options.get(pos);
        holder.descText.setText(item.getDescription());
        // The checked state comes only from membership in selected, checked through contains and
        // therefore through TabItem's equals.
        holder.radioButton.setChecked(selected.contains(item));
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    class OptionHolder extends RecyclerView.ViewHolder {

        TextView descText;
        EditText otherText;
        RadioButton radioButton;

        public OptionHolder(View itemView) {
            super(itemView);
            radioButton = (RadioButton) itemView.findViewById(R.id.radioButton);
            descText = (TextView) itemView.findViewById(R.id.tvDesc);
            otherText = (EditText) itemView.findViewById(R.id.etOtherText);
            // The free-text field is hidden for every row in this list.
            otherText.setVisibility(View.GONE);

            radioButton.setButtonDrawable(R.drawable.mw_ic_checkbox);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = getAdapterPosition();
                    TabItem item = options.get(pos);
                    // Toggles membership: an item already in the list is removed, otherwise it is
                    // added, and both contains and remove match by equals.
                    if(selected.contains(item))
                        selected.remove(item);
                    else
                        selected.add(item);
                    // Only the tapped row is redrawn, because no other row's checked state depends
                    // on this change.
                    notifyItemChanged(pos);
                }
            });
        }
    }
}
