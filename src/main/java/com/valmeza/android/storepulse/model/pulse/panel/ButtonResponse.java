/*
 * API reply that carries a ButtonBundle under "response" plus a top-level "responseString" text.
 */
package com.valmeza.android.storepulse.model.pulse.panel;

import java.io.Serializable;

import com.valmeza.android.storepulse.model.ApiResponse;

/***
 * Object class to button*/
public class ButtonResponse extends ApiResponse implements Serializable {

    @com.google.gson.annotations.SerializedName("responseString")
    private String responseString = "";

    public String getResponseString() {
        return responseString;
    }

    public void setResponseString(String responseString) {
        this.responseString = responseString;
    }

    @com.google.gson.annotations.SerializedName("response")
    private ButtonBundle buttonBundle;

    public ButtonBundle getButtonBundle() {
        return buttonBundle;
    }
}
