/*
 * Holds one broadcast message, filled from JSON through the SerializedName keys and stored as a
 * row of the broadcastMessage table keyed by broadcastId. Callback2 lets a caller be handed a
 * single message.
 */
package com.valmeza.android.storepulse.model2;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

@Entity(
        tableName = "broadcastMessage"
)
public class BroadcastMessage {
    /**
     * Primary key, so saving a second message with the same id clashes with the first row.
     */
    @SerializedName("broadcastId")
    @ColumnInfo(
            name = "broadcastId"
    )
    @PrimaryKey
    @NonNull
    private int broadcastId;
    /**
     * Title and description both start as empty strings until a setter replaces them.
     */
    @SerializedName("broadcastMsgTitle")
    @ColumnInfo(
            name = "broadcastMsgTitle"
    )
    @NonNull
    private String broadcastMsgTitle = "";
    @SerializedName("broadcastMsgDesc")
    @ColumnInfo(
            name = "broadcastMsgDesc"
    )
    @NonNull
    private String broadcastMsgDesc = "";

    public BroadcastMessage() {
    }

    public void setBroadcastMsgTitle(String broadcastMsgTitle) {
        this.broadcastMsgTitle = broadcastMsgTitle;
    }

    public void setBroadcastId(int broadcastId) {
        this.broadcastId = broadcastId;
    }

    public void setBroadcastMsgDesc(String broadcastMsgDesc) {
        this.broadcastMsgDesc = broadcastMsgDesc;
    }

    public String getBroadcastMsgTitle() {
        return this.broadcastMsgTitle;
    }

    public int getBroadcastId() {
        return this.broadcastId;
    }

    public String getBroadcastMsgDesc() {
        return this.broadcastMsgDesc;
    }

    /**
     * Prints only the id, so a message with broadcastId 42 shows as "42"; the title and
     * description are left out.
     */
    @Override
    public String toString() {
        return String.valueOf(this.broadcastId);
    }

    public interface Callback2 {
        void onMessage(BroadcastMessage message);
    }
}
