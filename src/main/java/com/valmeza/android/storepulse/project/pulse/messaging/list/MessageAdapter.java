/*
 * Lists either reason codes or SentTo recipients as single text rows from simple_text_view. The
 * constructor used sets selectionEnabled, which decides the list that binding and counting read. A
 * row tap reports the item to the SelectionListener through onReasonSelected or onItemSelected.
 */
package com.valmeza.android.storepulse.project.pulse.messaging.list;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valmeza.android.components.activities.CommentDataSelectionActivity;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model.pulse.comment.ReasonCode;
import com.valmeza.android.storepulse.model.pulse.comment.SentTo;

import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageViewHolder> {
    /**
     * Filled only by the reason-code constructor.
     */
    private List<ReasonCode> feedItems;
    private boolean selectionEnabled = false;
    CommentDataSelectionActivity.SelectionListener listener;
    /**
     * Filled only by the recipient constructor.
     */
    private List<SentTo> optionItems;

    public MessageAdapter(List<ReasonCode> feedItems, CommentDataSelectionActivity.SelectionListener listener) {
        this.feedItems = feedItems;
        this.listener = listener;
    }

    /**
     * optionItems is read only when selectionEnabled is true.
     */
    public MessageAdapter(List<SentTo> optionItems, boolean selectionEnabled, CommentDataSelectionActivity.SelectionListener listener) {
        this.optionItems = optionItems;
        this.selectionEnabled = selectionEnabled;
        this.listener = listener;
    }

    @NonNull
    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.simple_text_view, parent, false);

        return new MessageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MessageViewHolder holder, int position) {
        // The position parameter is replaced by the holder's current adapter position before the
        // item is looked up.
        position = holder.getAdapterPosition();
        if (selectionEnabled) {
            final SentTo sentTo = optionItems.get(position);
            holder.labelText.setText(sentTo.getDisplayName());
            // A new listener replaces the recycled holder's old one, and it captures this row's
            // item.
            holder.labelText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemSelected(sentTo);
                }
            });
        } else {
            final ReasonCode reasonCode = feedItems.get(position);
            holder.labelText.setText(reasonCode.getLabel());
            holder.labelText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onReasonSelected(reasonCode);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Counts the same list that onBindViewHolder reads.
        if (selectionEnabled){
            return optionItems.size();
        }

        return feedItems.size();
    }

    class MessageViewHolder extends RecyclerView.ViewHolder {
        public TextView labelText;

        public MessageViewHolder(View itemView) {
            super(itemView);
            labelText = itemView.findViewById(R.id.tvLabel);
        }
    }
}
