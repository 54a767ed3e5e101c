package com.valmeza.android.rws.ess.model;

public class LabeledResponse extends BaseResponse {
    private String statusCode;
    private String message;

    public String getLabel() {
        return statusCode;
    }

    public String getStatus() {
        return statusCode;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public String getDescription() {
        return message;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
