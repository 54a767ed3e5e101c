package com.valmeza.android.storepulse.model.pulse.status;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A feed status: its code and the label shown for it. Two items are equal when their codes are.
 */
public class StatusItem implements Serializable {

    @SerializedName("key")
    private String key;

    @SerializedName(value = "code", alternate = {"status"})
    private String code;

    @SerializedName(value = "label", alternate = {"name"})
    private String label;

    public StatusItem() {
    }

    public StatusItem(String code) {
        this.code = code;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getCode() {
        return code;
    }

    public String getStatus() {
        return code;
    }

    public void setStatus(String code) {
        this.code = code;
    }

    /**
     * The label, or the code when the server sent no label.
     */
    public String getLabel() {
        return label != null ? label : code;
    }

    public String getName() {
        return getLabel();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof StatusItem)) return false;
        StatusItem other = (StatusItem) o;
        return code != null ? code.equals(other.code) : other.code == null;
    }

    @Override
    public int hashCode() {
        return code != null ? code.hashCode() : 0;
    }
}
