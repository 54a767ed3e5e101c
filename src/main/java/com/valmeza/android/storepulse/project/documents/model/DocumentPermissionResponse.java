/*
 * Models a reply that maps string keys to permission profiles, which Gson reads along with a
 * status string. A profile may carry either id and name or profileId and profileName, and its
 * getters prefer the profile fields. effectivePermission is filled by setEffectivePermission, and
 * DocumentUpload sends it, not the server's permission, when it builds upload parameters.
 */
package com.valmeza.android.storepulse.project.documents.model;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;

public class DocumentPermissionResponse implements Serializable {
    @SerializedName("response")
    HashMap<String, PermissionProfile> response;
    @SerializedName("status")
    String status;

    public HashMap<String, PermissionProfile> getResponse() {
        return response;
    }

    public String getStatus() {
        return status;
    }

    public class PermissionProfile implements Serializable {
        @SerializedName("id")
        String id;
        @SerializedName("name")
        String name;
        @SerializedName("profileId")
        String profileId;
        @SerializedName("profileName")
        String profileName;
        @SerializedName("permission")
        protected PermissionFlags permission;
        @Expose(serialize = false, deserialize = false)
        protected PermissionFlags effectivePermission;

        /**
         * Falls back to id when profileId is null or empty. For example, profileId "" and id "7"
         * give "7".
         */
        public String getProfileKey() {
            return !TextUtils.isEmpty(profileId) ? profileId : id;
        }

        public String getProfileLabel() {
            return !TextUtils.isEmpty(profileName) ? profileName : name;
        }

        public PermissionFlags getPermission() {
            return permission;
        }

        public PermissionFlags getEffectivePermission() {
            return effectivePermission;
        }

        public void setEffectivePermission(PermissionFlags effectivePermission) {
            this.effectivePermission = effectivePermission;
        }
    }
}
