/*
 * Lists job statuses as tickable rows, each with a status-specific icon, and keeps picked codes in
 * statuses of the FeedFilter fetched under "calendar" or "incoming", chosen by forCal. Holder
 * creation stores the parent's context, which the icon lookup needs later, so binding relies on
 * RecyclerView creating a holder before binding it. A tap toggles the row's code in the shared
 * collection and rebinds just that row.
 */
package com.valmeza.android.storepulse.project.adapters2;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model.pulse.status.StatusItem;
import com.valmeza.android.storepulse.model.selection.FeedFilter;

import java.util.ArrayList;

public class StatusAdapter extends RecyclerView.Adapter {

    /**
     * The constructor does not set this field. It is filled by createStatusHolder and read by
     * setStatusIcon.
     */
    private Context context;
    private final FeedFilter selections;
    private final ArrayList<StatusItem> items;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindStatusHolder((StatusHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        return createStatusHolder(parent, position);
    }

    public StatusAdapter(ArrayList<StatusItem> items, boolean forCal) {
        this.items = items;
        if (forCal)
            this.selections = FeedFilter.getInstance("calendar");
        else
            this.selections = FeedFilter.getInstance("incoming");
    }

    public StatusHolder createStatusHolder(ViewGroup parent, int position) {
        // This must run before any bind, because setStatusIcon resolves drawables through this
        // context.
        this.context = parent.getContext();
        return new StatusHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_entity_group_type, parent, false));

    }

    public void bindStatusHolder(StatusHolder holder, int position) {
        StatusItem item = items.get(position);
        holder.label.setText(item.getLabel());
        setStatusIcon(item.getCode(), holder.image);
        // Both branches set the tick because recycled holders carry the previous row's state.
        if (selections.statuses.contains(item.getCode())) holder.tick.setVisibility(View.VISIBLE);
        else holder.tick.setVisibility(View.INVISIBLE);
    }

    /**
     * Maps a one-letter status code to its drawable. The image is made visible first so that a row
     * recycled from an unknown code shows its new icon. Example: "O" loads the overdue drawable.
     */
    private void setStatusIcon(String status, ImageView jobStatus) {
        jobStatus.setVisibility(View.VISIBLE);
        // A switch on a String compares with equals, so codes must match exactly, including case.
        switch (status) {
            case "C":
                jobStatus.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.status_complete));
                break;
            case "O":
                jobStatus.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.status_overdue));
                break;
            case "N":
                jobStatus.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_new));
                break;
            case "I":
                jobStatus.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_ignored));
                break;
            case "P":
                jobStatus.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.in_progress));
                break;
            case "E":
                jobStatus.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_expired));
                break;
            case "F":
                jobStatus.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.status_forcecolsed));
                break;
            case "R":
                jobStatus.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.reviewed));
                break;
            // An unknown code hides the icon with INVISIBLE, which keeps its space so labels stay
            // aligned across rows.
            default:
                jobStatus.setVisibility(View.INVISIBLE);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    class StatusHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView label;
        ImageView tick;

        public StatusHolder(View itemView) {
            super(itemView);
            label = (TextView) itemView.findViewById(R.id.tv_entity_group_type);
            tick = (ImageView) itemView.findViewById(R.id.iv_tick);
            image = (ImageView) itemView.findViewById(R.id.iv_image);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = getAdapterPosition();
                    // Taps are ignored when the holder has no adapter position.
                    if (pos == RecyclerView.NO_POSITION) return;
                    StatusItem item = items.get(pos);
                    // Toggling lets several statuses be ticked together, and a second tap removes
                    // the code the first tap added.
                    if (selections.statuses.contains(item.getCode())) selections.statuses.remove(item.getCode());
                    else selections.statuses.add(item.getCode());
                    notifyItemChanged(pos);
                }
            });

        }
    }
}
