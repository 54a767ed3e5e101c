package com.valmeza.android.storepulse.model.pulse;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A message type of the incoming feed ("msgTypeList" entry): its code, its display name and the
 * icon URL built for it.
 */
public class Feed implements Serializable {

    @SerializedName("messageType")
    private String messageType;

    @SerializedName("messageTypeDesc")
    private String messageTypeDesc;

    @SerializedName("imageUrl")
    private String imageUrl;

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getMessageTypeDesc() {
        return messageTypeDesc;
    }

    public void setMessageTypeDesc(String messageTypeDesc) {
        this.messageTypeDesc = messageTypeDesc;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getId() {
        return messageType;
    }

    public String getFeedId() {
        return messageType;
    }

    /**
     * The display name, or the code when the server sent no name.
     */
    public String getTitle() {
        return messageTypeDesc != null ? messageTypeDesc : messageType;
    }

    public String getFeedName() {
        return getTitle();
    }

    public String getName() {
        return getTitle();
    }
}
