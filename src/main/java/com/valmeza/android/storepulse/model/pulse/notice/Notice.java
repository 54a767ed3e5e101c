/*
 * One notice with a priority, show flag, text, color, default flag and image. Priority is its
 * identity: equals and hashCode both use only priority, so a HashSet keeps at most one notice per
 * priority.
 */
package com.valmeza.android.storepulse.model.pulse.notice;

import java.io.Serializable;
import java.net.URLDecoder;

/**
 * Object class to notice*.
 */
public class Notice implements Serializable {

    @com.google.gson.annotations.SerializedName("priority")
    private int priority;

    @com.google.gson.annotations.SerializedName("show")
    private int show;

    @com.google.gson.annotations.SerializedName("text")
    private String text = "";

    @com.google.gson.annotations.SerializedName("color")
    private String color = "";

    @com.google.gson.annotations.SerializedName("defaultFlag")
    private String defaultFlag = "";

    @com.google.gson.annotations.SerializedName("image")
    private String image = "";

    public int getPriority() {
        return priority;
    }

    public void setPriority(int pri) {
        priority = pri;
    }

    public String getText() {
        try {
            // Decodes the text as UTF-8 URL encoding, so "Store%20open+now" reads "Store open
            // now".
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    public String getColor() {
        return color;
    }

    public int getShow() {
        return show;
    }

    public String getDefaultFlag() {
        return defaultFlag;
    }

    public String getImage() {
        return image;
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof Notice) {
            Notice noticeHolder = (Notice) other;
            return this.getPriority() == noticeHolder.getPriority();
        }
        return false;
    }

    @Override
    public int hashCode() {
        // The hash is the priority itself, which agrees with equals comparing only priority.
        return priority;
    }
}
