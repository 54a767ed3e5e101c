/*
 * Models an API reply whose response holds a document's setup details under DOCSETUP and its
 * permission profiles, keyed by string, under DOCPERMISSION. Each stays null when its key is
 * absent.
 */
package com.valmeza.android.storepulse.project.documents.model;

import com.google.gson.annotations.SerializedName;
import com.valmeza.android.storepulse.model.ApiResponse;

import java.io.Serializable;

public class DocumentSetupResponse extends ApiResponse {
    @SerializedName("response")
    private DocumentSetup response;

    public DocumentSetup getResponse() {
        return response;
    }

    public class DocumentSetup implements Serializable {
        @SerializedName("DOCSETUP")
        DocumentDetails setup;
        @SerializedName("DOCPERMISSION")
        java.util.HashMap<String, DocumentPermissionResponse.PermissionProfile> permissions;

        public DocumentDetails getSetup() {
            return setup;
        }

        public java.util.HashMap<String, DocumentPermissionResponse.PermissionProfile> getPermissions() {
            return permissions;
        }
    }
}
