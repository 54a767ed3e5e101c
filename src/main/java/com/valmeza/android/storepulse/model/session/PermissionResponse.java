/*
 * Carries one permission entry that Gson reads from the DATA key; the outer and inner classes both
 * implement Serializable.
 */
package com.valmeza.android.storepulse.model.session;

import com.google.gson.annotations.SerializedName;
import com.valmeza.android.storepulse.util.Constants;

import java.io.Serializable;

public class PermissionResponse implements Serializable {
    @SerializedName("DATA")
    private PermissionEntry data;

    public PermissionEntry getData() {
        return data;
    }

    /**
     * Declared as an inner, non-static class, so each entry holds a reference to its enclosing
     * response.
     */
    public class PermissionEntry implements Serializable{
        @SerializedName("permissionText")
        public String permissionText;
        @SerializedName("isPermAllowed")
        public String isPermAllowed;

        public String getPermissionText() {
            return permissionText;
        }
        /**
         * True only when isPermAllowed matches Constants.FLAG_YES with case ignored; a null flag
         * gives false, because equalsIgnoreCase returns false for null.
         */
        public boolean isPermissionAllowed() { return Constants.FLAG_YES.equalsIgnoreCase(isPermAllowed); }
    }
}
