/*
 * Shows a single-choice list of key/value settings. Each row displays the value, and a tick marks
 * the row whose key matches the selected key, ignoring case. A tap passes the tapped pair to
 * SettingSelectListener. The adapter keeps the key it was built with and never moves the tick
 * itself.
 */
package com.valmeza.android.storepulse.project.document.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.project.documents.model.KeyValuePair;

import java.util.ArrayList;

public class SettingAdapter extends RecyclerView.Adapter<SettingAdapter.SettingViewHolder> {
    private ArrayList<KeyValuePair> settings;
    private SettingSelectListener listener;
    /**
     * If no pair's key matches this value, no row shows a tick.
     */
    private String selectedKey;

    @Override
    public SettingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(SettingViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    public SettingAdapter(ArrayList<KeyValuePair> settings, String selectedKey, SettingSelectListener listener) {
        this.settings = settings;
        this.selectedKey = selectedKey;
        this.listener = listener;
    }

    public SettingViewHolder createHolder(ViewGroup parent, int viewtype) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // This is the same row layout SelectableProfileAdapter uses, and the holder hides its undo
        // button.
        return new SettingViewHolder(inflater.inflate(R.layout.setting_row_item, parent, false));
    }

    public void bindHolder(SettingViewHolder holder, int position) {
        final KeyValuePair entityType = settings.get(position);
        holder.titleText.setText(entityType.getValue());
        // Visibility is set in both branches, so recycled rows lose a stale tick. For example,
        // selectedKey "en" ticks the pair whose key is "EN".
        if(entityType.getKey().equalsIgnoreCase(selectedKey))
            holder.tickIcon.setVisibility(View.VISIBLE);
        else
            holder.tickIcon.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return settings.size();
    }

    public interface SettingSelectListener {
        public void onSettingSelected(KeyValuePair value);
    }

    class SettingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView titleText;
        View undoButton;
        ImageView tickIcon;

        public SettingViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.title_text_view);
            tickIcon = (ImageView) itemView.findViewById(R.id.iv_tick);
            undoButton = itemView.findViewById(R.id.undo_button);
            undoButton.setVisibility(View.GONE);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Passes the whole pair, so the listener gets both the key and the displayed value.
            listener.onSettingSelected(settings.get(getAdapterPosition()));
        }
    }
}
