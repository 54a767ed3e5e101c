/*
 * Gson model of one form section: its numeric id, group id, type and info message, plus a local
 * checked flag.
 */
package com.valmeza.android.storepulse.project.form.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Section implements Serializable {
    /**
     * Boxed Integer, so it stays null when the JSON omits it, instead of becoming 0.
     */
    @SerializedName("secId")
    private Integer secId;
    @SerializedName("groupId")
    private String groupId;
    @SerializedName("type")
    private String type;
    @SerializedName("infoMsg")
    private String infoMsg;

    /**
     * Has no setter in this class and no serialized-name annotation, so it reads false unless it
     * is set some other way.
     */
    private boolean checked;

    public Integer getSecId() {
        return secId;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getType(){
        return type;
    }

    public String getInfoMsg() {
        return infoMsg;
    }

    public boolean isChecked() {
        return checked;
    }
}
