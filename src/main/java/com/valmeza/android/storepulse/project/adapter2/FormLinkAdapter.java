/*
 * Shows a list of access keys in a RecyclerView and tracks which one is chosen. onCreateViewHolder
 * and onBindViewHolder hand off to inflateViewHolder and bindItem, which set each row's name and
 * check its radio only when the row's key equals selectedItem. A tap on a row's icon opens a
 * linked form for that key through LinkFormHelper. A tap on its radio stores the key as
 * selectedItem, rebinds every row and then reports the key to the listener. selectedItem is shared
 * by bindItem and every view holder, so all rows read the same choice.
 */
package com.valmeza.android.storepulse.project.adapter2;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.project.entity.AccessKey;
import com.valmeza.android.storepulse.project.formlaunch.LinkFormHelper;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.List;

/**
 * Adapter for a list of access keys, each row showing a model name, a view icon and a radio
 * button for choosing one key.
 */
public class FormLinkAdapter extends RecyclerView.Adapter<FormLinkAdapter.FormLinkViewHolder> {

    /**
     * Rows are read straight from this list by position in bindItem and onClick, so it must not
     * change without a matching notify call or positions go out of step.
     */
    private List<AccessKey> items;


    /**
     * Null means no row is checked; rows are matched with equals, so any key equal to a row's key
     * checks that row.
     */
    private AccessKey selectedItem;

    /**
     * May be null; onClick checks it before calling.
     */
    private SelectionListener listener;

    public FormLinkAdapter(List<AccessKey> mItems, SelectionListener mListener) {
        this.items = mItems;
        this.listener = mListener;
    }


    /**
     * Only stores the key and rebinds nothing, so radios already on screen keep their old state
     * until their rows are bound again.
     */
    public void setSelectedItem(AccessKey item) {
        selectedItem = item;
    }

    @Override
    public FormLinkViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return inflateViewHolder(viewGroup, i);
    }

    public FormLinkViewHolder inflateViewHolder(ViewGroup viewGroup, int i) {
        return new FormLinkViewHolder(LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.list_item_valid_link_form, viewGroup, false));
    }

    public void bindItem(FormLinkViewHolder holder, int position) {
        AccessKey item = items.get(position);
        holder.nameText.setText(item.getModelName());
        // Both branches set the state because holders are reused; without the else, a recycled row
        // that was checked before would stay checked.
        if (selectedItem != null && selectedItem.equals(item)) {
            holder.selectRadio.setChecked(true);
        } else {
            holder.selectRadio.setChecked(false);
        }
    }

    @Override
    public void onBindViewHolder(FormLinkViewHolder formLinkViewHolder, int i) {
        bindItem(formLinkViewHolder, i);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface SelectionListener {
        void onItemSelected(AccessKey accessKey);
    }

    class FormLinkViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameText;
        ImageView iconView;
        RadioButton selectRadio;

        public FormLinkViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.txtFormName);
            iconView = itemView.findViewById(R.id.ivView);
            selectRadio = itemView.findViewById(R.id.rbSelect);
            iconView.setOnClickListener(this);
            selectRadio.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition gives the row's current position in the list, which can differ
            // from the position it was first bound at.
            AccessKey mItem = items.get(getAdapterPosition());
            if (view.getId() == R.id.ivView) {
                // The model name is turned from HTML into plain text before it is passed on.
                LinkFormHelper.openLinkForm(view.getContext(), true, "E", mItem.getClusterChildId(),
                        true, mItem.getTraceId(), "R",
                        StorePulseUtils.htmlToText(mItem.getModelName()));
            } else if (view.getId() == R.id.rbSelect) {
                // The rows are bound again, so the radio of the key picked before is cleared.
                selectedItem = mItem;
                notifyDataSetChanged();
                // The listener gets the same object just stored in selectedItem, after the rebind
                // has been requested.
                if (listener != null) {
                    listener.onItemSelected(selectedItem);
                }
            }
        }
    }
}
