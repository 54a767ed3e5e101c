package com.valmeza.android.storepulse.project.entity;

import com.google.gson.annotations.SerializedName;
import com.valmeza.android.storepulse.model.pulse.comment.Comment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Groups walk records with their comments and a last fetch time, as read from one response. All
 * fields have setters, so callers can change them after Gson fills them.
 */
public class WalkSummary implements Serializable {

    /**
     * The main name is empty, so Gson matches this field through its alternates walkList or
     * modelList; if both are present, the one read last wins.
     */
    @SerializedName(value = "", alternate = {"walkList", "modelList"})
    private ArrayList<Walk> walks;

    @SerializedName("commentDataList")
    private List<Comment> comments;

    /**
     * Zero when the JSON lacks lastFetchTime.
     */
    @SerializedName("lastFetchTime")
    private long lastFetchTime;

    public ArrayList<Walk> getWalks() {
        return walks;
    }

    public List<Comment> getComments() {
        return comments;
    }

    public void setComments(List<Comment> comments) {
        this.comments = comments;
    }


    public long getLastFetchTime() {
        return lastFetchTime;
    }

    public void setLastFetchTime(long lastFetchTime) {
        this.lastFetchTime = lastFetchTime;
    }

    public void setWalks(ArrayList<Walk> walks) {
        this.walks = walks;
    }
}
