/*
 * Gson model for a comment fetch reply: the comment list, UnreadCount entries, PulseFeed items and
 * a last-fetch timestamp, each read through a plain getter. Fields are filled only by
 * deserialization, so a key missing from the JSON leaves its list null and lastFetchTime at zero.
 */
package com.valmeza.android.storepulse.model.comment;

import com.google.gson.annotations.SerializedName;
import com.valmeza.android.storepulse.model2.PulseFeed;
import com.valmeza.android.storepulse.model.pulse.comment.Comment;
import com.valmeza.android.storepulse.model.pulse.comment.UnreadCount;

import java.util.List;

public class CommentResponse {

    @SerializedName("commentDataList")
    private List<Comment> commentDataList;

    @SerializedName("countData")
    private List<UnreadCount> countData;

    @SerializedName("lastFetchTime")
    private long lastFetchTime;

    public List<Comment> getCommentDataList() {
        return commentDataList;
    }

    public long getLastFetchTime() {
        return lastFetchTime;
    }

    public List<PulseFeed> getProjDataList() {
        return projDataList;
    }

    @SerializedName("projDataList")
    private List<PulseFeed> projDataList;

    public List<UnreadCount> getCountData() {
        return countData;
    }


}
