/*
 * Lists FeedThread history entries, one list_item_history row each, showing creation time, user
 * name, action sequence and result. In the action sequence, each "^" is turned into " >> " and the
 * result is rendered as HTML; the other fields are set as plain text. The list passed in is held
 * by reference, so its size and contents are read fresh at each count and bind.
 */
package com.valmeza.android.storepulse.project.pulse.adapters;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model.pulse.thread.FeedThread;

import java.util.List;

public class PulseHistoryAdapter extends RecyclerView.Adapter {

    private static final String TAG = "PulseHistoryAdapter";
    private Context context;

    /**
     * Shared with the caller; getItemCount and bindHistory read it directly, so whoever changes it
     * must notify the adapter.
     */
    private List<FeedThread> historyItems;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHistory((HistoryViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        return createHistoryViewHolder(parent, viewType);
    }

    public PulseHistoryAdapter(Context context, List<FeedThread> items) {
        this.context = context;
        this.historyItems = items;
    }

    public HistoryViewHolder createHistoryViewHolder(ViewGroup parent,
                                                     int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.list_item_history, parent, false);
        return new HistoryViewHolder(v);
    }

    public void bindHistory(HistoryViewHolder holder,
                           int position) {
        // Uses the position argument directly to index the list.
        FeedThread pulseHistory = historyItems.get(position);
        holder.dateView.setText(pulseHistory.getCreationTime());
        holder.userInfoView.setText(pulseHistory.getUserName());
        // getActionSeq must not return null, because replace is called on it. For example,
        // "Open^Assign^Close" becomes "Open >> Assign >> Close" before HTML parsing.
        String actionSeq = pulseHistory.getActionSeq().replace("^", " >> ");
        Spanned actionSpanned;
        // API 24 and up use the fromHtml overload that takes a flag; older versions use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            actionSpanned = Html.fromHtml(actionSeq, Html.FROM_HTML_MODE_LEGACY);
        } else {
            actionSpanned = Html.fromHtml(actionSeq);
        }
        holder.actionSeqView.setText(actionSpanned);
        holder.resultView.setText(pulseHistory.getResult());
    }

    @Override
    public int getItemCount() {
        return historyItems.size();
    }

    class HistoryViewHolder extends RecyclerView.ViewHolder
    {
        final TextView userInfoView;
        final TextView actionSeqView;
        final TextView resultView;
        final TextView dateView;

        /**
         * All four views are looked up once per inflated row and reused on every bind.
         */
        HistoryViewHolder(View view) {
            super(view);
            userInfoView = (TextView)view.findViewById(R.id.user_info);
            actionSeqView = (TextView)view.findViewById(R.id.action_seq);
            resultView = (TextView)view.findViewById(R.id.result);
            dateView = (TextView)view.findViewById(R.id.date);
        }
    }
}
