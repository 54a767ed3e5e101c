/*
 * Displays a list of action buttons, each with a title and either an action icon, an info icon or
 * neither, and sends taps to two abstract callbacks that subclasses supply. The RecyclerView calls
 * onCreateViewHolder and onBindViewHolder, which hand off to createActionHolder and
 * bindActionHolder. The inner holder reads the adapter's list to turn a tap into its item. The
 * list is kept by reference, so a caller that changes it must then notify the adapter.
 */
package com.valmeza.android.storepulse.project.pulse.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model.pulse.panel.ButtonInfo;
import com.valmeza.android.storepulse.util.Constants;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.List;

public abstract class ActionAdapter extends RecyclerView.Adapter {
    private List<ButtonInfo> items;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder returns an ActionViewHolder from
        // createActionHolder; a subclass that overrides creation must keep that type.
        bindActionHolder((ActionViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createActionHolder(parent, viewType);
    }



    public ActionAdapter(List<ButtonInfo> items) {
        this.items = items;
    }

    public abstract void onItemClick(ButtonInfo item);
    public abstract void onInfoClick(ButtonInfo item);

    public ActionViewHolder createActionHolder(ViewGroup parent, int viewType) {
        return new ActionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_pulse_action, parent, false));
    }

    public void bindActionHolder(ActionViewHolder holder, int position) {
        ButtonInfo button = items.get(position);
        // Both flags are compared case-insensitively against the yes flag, so any other value,
        // including null, counts as no.
        boolean isFinal = Constants.FLAG_YES.equalsIgnoreCase(button.getBtnFinal());
        boolean hasInfo = Constants.FLAG_YES.equalsIgnoreCase(button.getBtnInfoFlag());

        holder.titleView.setText(StorePulseUtils.htmlToText(button.getBtnName()));
        holder.actionIcon.setVisibility(View.VISIBLE);

        // Final buttons without info show no icon; info buttons show only the info icon
        if(hasInfo || isFinal) {
            if(!hasInfo) {
                holder.actionIcon.setVisibility(View.GONE);
                holder.infoIcon.setVisibility(View.GONE);
            }
            else {
                holder.actionIcon.setVisibility(View.GONE);
                holder.infoIcon.setVisibility(View.VISIBLE);

            }
        } else {
            // Buttons that are neither final nor informational show only the action icon; every
            // branch sets both icons because holders are reused across rows.
            holder.actionIcon.setVisibility(View.VISIBLE);
            holder.infoIcon.setVisibility(View.GONE);
        }


    }



    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Non-static inner class, so its click handlers can read the enclosing adapter's items and
     * call its abstract callbacks.
     */
    class ActionViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public ImageView actionIcon;
        public ImageView infoIcon;

        public ActionViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.pulse_action_text);
            actionIcon = (ImageView) itemView.findViewById(R.id.imageView);
            infoIcon = (ImageView) itemView.findViewById(android.support.v4.R.id.info);
            // The NO_POSITION check drops taps that arrive while the holder is not bound to a
            // position, such as during removal or a rebind.
            infoIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) onInfoClick(items.get(getAdapterPosition()));
                }
            });
            // The title and the action icon share one listener, so tapping either reports
            // onItemClick for the same item.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) onItemClick(items.get(getAdapterPosition()));
                }
            };
            titleView.setOnClickListener(listener);
            actionIcon.setOnClickListener(listener);
        }
    }
}
