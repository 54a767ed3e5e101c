/*
 * Read-only description of one pay code: Gson fills each field from its key, and only getters are
 * exposed.
 */
package com.valmeza.android.rws.ess.advancetimecard.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PayCode implements Serializable {

    @SerializedName("payCode")
    private String payCode;
    @SerializedName("description")
    private String description;
    @SerializedName("payCodeCat")
    private String payCodeCat;
    @SerializedName("unitUsage")
    private String unitUsage;
    /**
     * Declared as Object, so Gson fills it with whatever generic value the JSON holds, such as a
     * map for an object or a list for an array; callers must check its type before use.
     */
    @SerializedName("profilePermissions")
    private Object profilePermissions;

    public PayCode() {
    }

    /**
     * @return pay code
     */
    public String getPayCode() {
        return payCode;
    }

    /**
     * @return description
     */
    public String getDescription() {
        return description;
    }

    public String getPayCodeCat() {
        return payCodeCat;
    }

    public String getUnitUsage() {
        return unitUsage;
    }

    public Object getProfilePermissions() {
        return profilePermissions;
    }

}
