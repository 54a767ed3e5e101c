/*
 * Carries a status code and a message, both as strings just as set, on top of what BaseResponse
 * declares.
 */
package com.valmeza.android.rws.ess.model;

public class LabeledResponse extends BaseResponse {
    private String statusCode;
    private String message;

    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
