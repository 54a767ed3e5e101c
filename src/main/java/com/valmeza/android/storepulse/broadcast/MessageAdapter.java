/*
 * Shows each BroadcastMessage title in a RecyclerView row and reports taps. RecyclerView calls
 * onCreateViewHolder and onBindViewHolder, which forward to inflateItemView and bindItem. Each
 * MessageViewHolder installs a click handler that looks up the tapped message in the same list and
 * passes it to the listener given to setListener.
 */
package com.valmeza.android.storepulse.broadcast;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model2.BroadcastMessage;

import java.util.ArrayList;

public class MessageAdapter extends RecyclerView.Adapter {
    ArrayList<BroadcastMessage> messages;
    Context context;
    private BroadcastMessage.Callback2 listener;

    public MessageAdapter(Context context, ArrayList<BroadcastMessage> messages) {
        this.context = context;
        // The list is kept by reference, so the adapter reads whatever the caller's list holds at
        // bind and click time; it must not be null, since getItemCount calls size on it.
        this.messages = messages;
    }

    public void setListener(BroadcastMessage.Callback2 listener) {
        this.listener = listener;
    }

    public MessageAdapter.MessageViewHolder inflateItemView(ViewGroup parent, int viewType) {
        View ret = LayoutInflater.from(parent.getContext()).inflate(R.layout.bm_message_item, parent, false);
        return new MessageAdapter.MessageViewHolder(ret);
    }

    public void bindItem(MessageAdapter.MessageViewHolder holder, int position) {
        int pos = holder.getAdapterPosition();
        BroadcastMessage msg = this.messages.get(pos);
        holder.titleView.setText(msg.getBroadcastMsgTitle());
    }

    @Override
    public int getItemCount() {
        return this.messages.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindItem((MessageAdapter.MessageViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.inflateItemView(parent, viewType);
    }

    public class MessageViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        public MessageViewHolder(View itemView) {
            super(itemView);
            // The item layout must contain a TextView with id messageTitle; the lookup runs once
            // per holder, and rebinding only changes its text.
            this.titleView = (TextView) itemView.findViewById(R.id.messageTitle);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time because the row may have moved since it
                    // was bound; a NO_POSITION result or a missing listener drops the tap.
                    int pos = MessageViewHolder.this.getAdapterPosition();
                    if (MessageAdapter.this.listener != null && pos != RecyclerView.NO_POSITION) {
                        MessageAdapter.this.listener.onMessage(MessageAdapter.this.messages.get(pos));
                    }

                }
            });
        }
    }
}
