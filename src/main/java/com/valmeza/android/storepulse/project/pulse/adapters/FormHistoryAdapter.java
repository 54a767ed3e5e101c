/*
 * Lists a form's history entries in a RecyclerView, one row per entry. Each row shows the time,
 * the action text, a label with the creator, a status line and an optional comment. Label maps for
 * two transaction categories are read from preferences once, in the constructor, and labelFor
 * picks one per entry. Tapping a row's comment icon flips the entry's selected flag and rebinds
 * that row, and this is what shows or hides the comment text.
 */
package com.valmeza.android.storepulse.project.pulse.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.data.AppPreferences;
import com.valmeza.android.storepulse.project.history.model.HistoryEntry;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FormHistoryAdapter extends RecyclerView.Adapter<FormHistoryAdapter.FormHistoryHolder> {

    private final Context context;
    private final ArrayList<HistoryEntry> entries;
    /**
     * Picks the status code passed to getStatusIconLabel: F when true, W when false.
     */
    private final boolean isFinalized;
    /**
     * Action-type labels for category R entries, read from preference key 40; labelFor handles a
     * null map.
     */
    private HashMap<String, String> recordLabels;
    private HashMap<String, String> workLabels;

    public FormHistoryAdapter(Context context, List<HistoryEntry> entries,boolean isFinalized) {
        this.context = context;
        this.isFinalized = isFinalized;
        recordLabels = (HashMap<String, String>) AppPreferences.getInstance().getObject("40", new TypeToken<HashMap<String, String>>() {
        }.getType());
        workLabels = (HashMap<String, String>) AppPreferences.getInstance().getObject("41", new TypeToken<HashMap<String, String>>() {
        }.getType());
        // Entries are copied into the adapter's own list, so later changes to the caller's list do
        // not change the rows. The HistoryEntry objects themselves are shared, so toggling the
        // selected flag changes them.
        this.entries = new ArrayList<>(entries);
    }

    @Override
    public FormHistoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    public FormHistoryHolder inflateHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.list_form_history_item, parent, false);

        return new FormHistoryHolder(v);
    }

    @Override
    public void onBindViewHolder(FormHistoryHolder holder, int position) {
        bindEntry(holder, position);
    }

    public void bindEntry(FormHistoryHolder holder, int position) {
        HistoryEntry entry = entries.get(position);
        holder.date.setText(entry.getActionTime());
        holder.actionSeq.setText(entry.getActionText());
        // Hides the action line when its text is empty and shows it again otherwise, because
        // holders are recycled.
        if (StorePulseUtils.isEmptyString(entry.getActionText())) {
            holder.actionSeq.setVisibility(View.GONE);
        } else {
            holder.actionSeq.setVisibility(View.VISIBLE);
        }
        String label = labelFor(entry.getTxnCategory(), entry.getActionType());
        // Without a label only the creator is shown; with one, label X and creator Y give X - Y.
        if (StorePulseUtils.isEmptyString(label)) {
            holder.result.setText(entry.getCreatorName());
        } else {
            holder.result.setText(String.format("%s - %s", label, entry.getCreatorName()));
        }
        String statusLabel = StorePulseUtils.getStatusIconLabel(isFinalized?"F":"W", entry.getTxnCategory(), entry.getNewStatus());
        // %S upper-cases the STATUS string before the colon; the status label itself keeps its
        // case.
        holder.userInfo.setText(String.format("%S : %s", context.getString(R.string.STATUS), statusLabel));
        // The comment icon appears only for entries that have comments; the comment text itself
        // follows the selected flag that the icon toggles.
        if (!StorePulseUtils.isEmptyString(entry.getComments())) {
            holder.showComment.setVisibility(View.VISIBLE);
            holder.userComment.setText(entry.getComments());
        } else {
            holder.showComment.setVisibility(View.GONE);
        }
        if (entry.isSelected()) {
            holder.userComment.setVisibility(View.VISIBLE);
        } else {
            holder.userComment.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    class FormHistoryHolder extends RecyclerView.ViewHolder {
        final TextView userInfo;
        final TextView actionSeq;
        final TextView result;
        final TextView date;
        final TextView userComment;
        private final ImageView showComment;

        FormHistoryHolder(View view) {
            super(view);
            userInfo = (TextView) view.findViewById(R.id.user_info);
            actionSeq = (TextView) view.findViewById(R.id.action_seq);
            result = (TextView) view.findViewById(R.id.result);
            date = (TextView) view.findViewById(R.id.date);
            userComment = (TextView) view.findViewById(R.id.user_comment);
            showComment = (ImageView) view.findViewById(R.id.showComment);
            showComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the selected flag and requests a rebind, so bindEntry applies the
                    // new comment visibility.
                    HistoryEntry historyEntry = entries.get(getAdapterPosition());
                    historyEntry.setSelected(!historyEntry.isSelected());
                    notifyItemChanged(getAdapterPosition());
                }
            });
        }
    }

    @NonNull
    private String labelFor(String txnCategory, String type) {
        String label;
        if ("R".equalsIgnoreCase(txnCategory)) {
            label = recordLabels != null ? recordLabels.get(type) : "";
        } else {
            label = workLabels != null ? workLabels.get(type) : "";
        }
        return label;
    }
}
