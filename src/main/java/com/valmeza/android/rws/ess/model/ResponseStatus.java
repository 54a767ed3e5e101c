/*
 * Response status holding a message, an integer status code and a success flag; getCode and
 * getStatusCode return the same code, and isValid and isSuccess the same flag, so either name can
 * be used.
 */
package com.valmeza.android.rws.ess.model;

public class ResponseStatus extends BaseResponse {
    private String message;
    private int statusCode;
    private boolean success;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getCode() {
        return statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isValid() {
        return success;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
