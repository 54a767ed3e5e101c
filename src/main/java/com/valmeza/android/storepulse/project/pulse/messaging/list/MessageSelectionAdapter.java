/*
 * Shows comments as rows of reason text plus comment, with a detail line parsed from each
 * comment's key description and a checkbox. A checkbox is ticked when its comment is in
 * selectedItems. Taps on a row or on its checkbox go to OnMessageClickListener with the comment
 * and its position. The adapter never changes selectedItems, so the listener side must update the
 * set and refresh the rows.
 */
package com.valmeza.android.storepulse.project.pulse.messaging.list;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valmeza.android.components.views.CustomAppCompatCheckBox;
import com.valmeza.android.components.views.CustomTextView;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model.pulse.comment.Comment;
import com.valmeza.android.storepulse.util.AppLogger;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONObject;

public class MessageSelectionAdapter extends RecyclerView.Adapter<MessageSelectionAdapter.MessageSelectionViewHolder> {
    /**
     * Membership relies on Comment's equals and hashCode.
     */
    HashSet<Comment> selectedItems;
    ArrayList<Comment> items;
    OnMessageClickListener listener;

    public MessageSelectionAdapter(ArrayList<Comment> items, HashSet<Comment> selectedItems) {
        this.items = items;
        this.selectedItems = selectedItems;
    }

    /**
     * Does not notify; rows already bound keep their old tick until they are bound again.
     */
    public void setSelectedItems(HashSet<Comment> selectedItems) {
        this.selectedItems = selectedItems;
    }

    public void setListener(OnMessageClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public MessageSelectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_list_item, parent, false);
        return new MessageSelectionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MessageSelectionViewHolder holder, int position) {
        Comment comment = items.get(position);

        // Format example: reason "Late" and comment "ok" give "Late - ok".
        holder.nameText.setText(String.format("%s - %s", comment.getReasonText(), comment.getPlainComment()));

        // If keyDescription is {"From":"Ann"}, the detail shows "Ann". A missing key yields ""
        // from optString, and a parse failure is logged and leaves "".
        String description = "";
        try {
            String keyDescription = comment.getKeyDescription();
            JSONObject jObj = new JSONObject(keyDescription);
            description = jObj.optString("From");
        }
        catch (Exception e) {
            AppLogger.log(MessageSelectionAdapter.class.getSimpleName(), e);
        }

        // Both states are set because holders are recycled and keep the previous row's tick.
        if (selectedItems.contains(comment)) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }

        holder.detailText.setText(description);

        holder.rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position at click time, not at bind time.
                onItemClicked(holder.getAdapterPosition());
            }
        });

        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClicked(holder.getAdapterPosition());
            }
        });
    }

    private void onItemClicked(int position) {
        // Without a listener, clicks are ignored.
        if (listener != null) {
            listener.onMessageClick(items.get(position), position);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class MessageSelectionViewHolder extends RecyclerView.ViewHolder {
        CustomTextView nameText;
        CustomTextView detailText;
        CustomAppCompatCheckBox checkBox;
        private final View rowView;

        public MessageSelectionViewHolder(View itemView) {
            super(itemView);
            checkBox = (CustomAppCompatCheckBox) itemView.findViewById(R.id.ivTick);
            rowView = itemView;
            nameText = (CustomTextView) itemView.findViewById(R.id.pulse_msg_comment_name_tv);
            detailText = (CustomTextView) itemView.findViewById(R.id.pulse_msg_detail_tv);
        }
    }

    public interface OnMessageClickListener {
        void onMessageClick(Comment message, int position);
    }
}
