/*
 * Outcome of a save, set only through the constructor because there are no setters; only
 * isUpdateData has a getter, while the message and the inner-message flag have no accessor in this
 * class.
 */
package com.valmeza.android.rws.ess.advancetimecard.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SaveResult implements Serializable {

    @SerializedName("isUpdateData")
    private boolean isUpdateData;

    @SerializedName("successMessage")
    private String successMessage;

    @SerializedName("isInnerSuccessMessage")
    private boolean isInnerSuccessMessage;

    public SaveResult(boolean isUpdateData, String successMessage, boolean isInnerSuccessMessage) {
        this.isUpdateData = isUpdateData;
        this.successMessage = successMessage;
        this.isInnerSuccessMessage = isInnerSuccessMessage;
    }

    public boolean isUpdateData() {
        return isUpdateData;
    }

}
