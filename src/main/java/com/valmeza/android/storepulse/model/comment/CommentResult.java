/*
 * Serializable Gson model holding the comment list and UnreadCount entries under the same JSON
 * keys CommentResponse uses, except that comments are typed here as PulseFeed. Keys missing from
 * the JSON leave the lists null.
 */
package com.valmeza.android.storepulse.model.comment;

import com.google.gson.annotations.SerializedName;
import com.valmeza.android.storepulse.model2.PulseFeed;
import com.valmeza.android.storepulse.model.pulse.comment.UnreadCount;

import java.io.Serializable;
import java.util.List;

public class CommentResult implements Serializable {

    @SerializedName("commentDataList")
    private List<PulseFeed> commentDataList;

    @SerializedName("countData")
    private List<UnreadCount> countData;

    public List<PulseFeed> getCommentDataList() {
        return commentDataList;
    }

    public List<UnreadCount> getCountData() {
        return countData;
    }

}
