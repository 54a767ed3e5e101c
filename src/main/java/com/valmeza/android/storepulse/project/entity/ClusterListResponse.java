package com.valmeza.android.storepulse.project.entity;

import com.google.gson.annotations.SerializedName;
import com.valmeza.android.storepulse.model.ApiResponse;

import java.util.ArrayList;

/**
 * Extends the shared ApiResponse with a list of clusters, a review submit flag, its enable switch
 * and an info message. The fields are package-visible and have setters, so code can fill or change
 * them after Gson builds the object.
 */
public class ClusterListResponse extends ApiResponse {

    /**
     * Null when the JSON has no clusterList key, so callers must check before iterating.
     */
    @SerializedName("clusterList")
    ArrayList<Cluster> clusters;

    @SerializedName("reviewSubmitFlag")
    boolean reviewSubmitFlag;

    @SerializedName("infoMessage")
    String infoMessage;

    @SerializedName("enableReviewSubmit")
    boolean enableReviewSubmit;

    public boolean isReviewSubmitFlag() {
        return reviewSubmitFlag;
    }

    public void setReviewSubmitFlag(boolean reviewSubmitFlag) {
        this.reviewSubmitFlag = reviewSubmitFlag;
    }

    public String getInfoMessage() {
        return infoMessage;
    }

    public void setInfoMessage(String infoMessage) {
        this.infoMessage = infoMessage;
    }

    public boolean isEnableReviewSubmit() {
        return enableReviewSubmit;
    }

    /**
     * Takes a boxed Boolean and unboxes it into the primitive field, so passing null throws
     * NullPointerException.
     */
    public void setEnableReviewSubmit(Boolean enableReviewSubmit) {
        this.enableReviewSubmit = enableReviewSubmit;
    }

    public ArrayList<Cluster> getClusters() {
        return clusters;
    }

    public void setClusters(ArrayList<Cluster> clusters) {
        this.clusters = clusters;
    }
}
