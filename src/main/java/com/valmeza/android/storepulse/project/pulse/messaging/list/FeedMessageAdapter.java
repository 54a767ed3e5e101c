/*
 * Binds a list of comments to CommentViewHolder rows inflated from rsp_comments_view. Every bind
 * passes the context and the same Walk, which is null for feed threads in FeedMessageFragment.
 * setMessages replaces the list and redraws all rows.
 */
package com.valmeza.android.storepulse.project.pulse.messaging.list;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model.comment.CommentViewHolder;
import com.valmeza.android.storepulse.model.pulse.comment.Comment;
import com.valmeza.android.storepulse.project.entity.Walk;

import java.util.List;

public class FeedMessageAdapter extends RecyclerView.Adapter<CommentViewHolder> {
    private List<Comment> messages;
    private Context context;
    /**
     * Passed unchanged to every bindComment call.
     */
    private Walk commentDataHolder;

    public FeedMessageAdapter(Context context, List<Comment> commentList, Walk commentDataHolder) {
        this.context = context;
        // The list is kept by reference.
        this.messages = commentList;
        this.commentDataHolder = commentDataHolder;
    }

    @NonNull
    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CommentViewHolder(LayoutInflater.from(context).inflate(R.layout.rsp_comments_view, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CommentViewHolder holder, int position) {
        holder.bindComment(context, messages.get(position), commentDataHolder);
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return messages != null ? messages.size() : 0;
    }

    public void setMessages(List<Comment> messages) {
        this.messages = messages;
        // Redraws every row and does not compute item-level changes.
        notifyDataSetChanged();
    }
}
