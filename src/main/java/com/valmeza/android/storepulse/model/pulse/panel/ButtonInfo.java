/*
 * Settings for one button as Gson reads them from a "buttonArray" entry: box, track, name, key,
 * input, service key and value, id and handler strings. All are kept as raw text, with no parsing.
 * The class is read-only, and each getter returns its field unchanged.
 */
package com.valmeza.android.storepulse.model.pulse.panel;

import java.io.Serializable;

/**
 * Object class to buttons information*.
 */
public class ButtonInfo implements Serializable {

    @com.google.gson.annotations.SerializedName("boxId")
    private String boxId;

    /**
     * Values such as btnPostAction and btnFinal are not turned into booleans or enums here, so
     * callers compare the raw text.
     */
    @com.google.gson.annotations.SerializedName("btnPostAction")
    private String btnPostAction;

    @com.google.gson.annotations.SerializedName("trackId")
    private String trackId;

    /**
     * This is the only field with a default, so it reads as an empty string instead of null when
     * the key is missing from the JSON. The other fields stay null.
     */
    @com.google.gson.annotations.SerializedName("btnInfoFlag")
    private String btnInfoFlag = "";

    @com.google.gson.annotations.SerializedName("btnName")
    private String btnName;

    @com.google.gson.annotations.SerializedName("btnFinal")
    private String btnFinal;

    @com.google.gson.annotations.SerializedName("trackText")
    private String trackText;

    @com.google.gson.annotations.SerializedName("btnKey")
    private String btnKey;

    @com.google.gson.annotations.SerializedName("btnInput")
    private String btnInput;

    @com.google.gson.annotations.SerializedName("btnSvcVal")
    private String btnSvcVal;

    @com.google.gson.annotations.SerializedName("btnSvcKey")
    private String btnSvcKey;

    @com.google.gson.annotations.SerializedName("btnId")
    private String btnId;

    @com.google.gson.annotations.SerializedName("mobileHandler")
    private String mobileHandler;

    @com.google.gson.annotations.SerializedName("infoLinkMobHandler")
    private String infoLinkMobHandler;

    public String getBoxId() {
        return boxId;
    }

    public String getBtnPostAction() {
        return btnPostAction;
    }

    public String getTrackId() {
        return trackId;
    }

    public String getBtnInfoFlag() {
        return btnInfoFlag;
    }

    public String getBtnName() {
        return btnName;
    }

    public String getBtnFinal() {
        return btnFinal;
    }

    public String getTrackText() {
        return trackText;
    }

    public String getBtnKey() {
        return btnKey;
    }

    public String getBtnInput() {
        return btnInput;
    }

    public String getBtnSvcVal() {
        return btnSvcVal;
    }

    public String getBtnSvcKey() {
        return btnSvcKey;
    }

    public String getBtnId() {
        return btnId;
    }

    public String getMobileHandler() {
        return mobileHandler;
    }

    public String getInfoLinkMobHandler() {
        return infoLinkMobHandler;
    }
}
