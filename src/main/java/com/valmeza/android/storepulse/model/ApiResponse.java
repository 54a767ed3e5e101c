/*
 * Gson-mapped base for server replies, carrying status, status message and error text. Two
 * transient strings are added that Gson skips, so callers must fill them in by hand.
 */
package com.valmeza.android.storepulse.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ApiResponse implements Serializable {
    @SerializedName("status")
    private String status;
    @SerializedName("statusMessage")
    private String statusMessage;
    @SerializedName("errorMsg")
    private String errorMsg;
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }


    /**
     * Text of a "response" that came as a plain string (an error text), kept apart from the
     * typed "response" payload of the subclasses.
     */
    private transient String message;
    /**
     * Transient, so neither Gson nor Java serialization carries it; it holds only what
     * setTaskResponse stores.
     */
    private transient String taskResponse;

    public String getMessage() {
        return message;
    }

    /**
     * Despite its name, this setter writes the message field, which is read back through
     * getMessage.
     */
    public void setResponse(String message) {
        this.message = message;
    }

    public String getTaskResponse() {
        return taskResponse;
    }

    public void setTaskResponse(String taskResponse) {
        this.taskResponse = taskResponse;
    }
}
