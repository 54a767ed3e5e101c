/*
 * Collects what is entered for a new or edited document and turns it into request fields and a
 * file map for upload. Callers set the name, description, file path, icon, permissions and
 * language, then call toUploadParams, which writes strings into params and the chosen file into
 * fileMap. The type string decides the path: "F" sends the file and its extension, "D" sends none,
 * and editMode picks the operation mode. selectLanguage or setLanguage must run first, because
 * toUploadParams reads the language's key.
 */
package com.valmeza.android.storepulse.project.documents.model;

import com.google.gson.annotations.SerializedName;
import com.valmeza.android.storepulse.data.AppPreferences;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

public class DocumentUpload implements Serializable {
    private String documentKey;
    private String name;
    private String description;
    private String filePath;
    private boolean isSubmitted;
    private String type;
    private String iconPath;
    private boolean editMode;
    private ArrayList<DocumentPermissionResponse.PermissionProfile> permissions;
    private KeyValuePair language;
    /**
     * When null or empty, toUploadParams sends "1" instead.
     */
    private String version;

    public DocumentUpload(String docKey, String docType, boolean editMode, boolean isSubmitted) {
        this.type = "F";
        this.documentKey = docKey;
        this.type = docType;
        this.editMode = editMode;
        this.isSubmitted = isSubmitted;
    }

    public ArrayList<DocumentPermissionResponse.PermissionProfile> getPermissions() {
        return permissions;
    }

    public void setPermissions(ArrayList<DocumentPermissionResponse.PermissionProfile> permissions) {
        this.permissions = permissions;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public String getDocumentKey() {
        return documentKey;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isSubmitted() {
        return isSubmitted;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public KeyValuePair getLanguage() {
        return language;
    }

    public void setLanguage(KeyValuePair language) {
        this.language = language;
    }

    /**
     * Returns the text after the last dot of the file name; for example, docs/report.pdf gives
     * pdf. A name without a dot has lastIndexOf -1, so the whole name is returned, and an empty
     * path gives an empty string.
     */
    private String getFileExtension() {
        String extension = "";
        if (!StorePulseUtils.isEmptyString(getFilePath())) {
            File file = new File(getFilePath());
            String filename = file.getName();
            try {
                extension = filename.substring(filename.lastIndexOf(".") + 1);
            } catch (Exception ex) {
                extension = "";
            }
        }
        return extension;
    }

    public void toUploadParams(HashMap<String, String> params, HashMap<String, File> fileMap) throws JSONException {
        params.put("name", getName());
        params.put("description", getDescription());
        if ("F".equalsIgnoreCase(getType())) {
            params.put("isFileChanged", String.valueOf(true));
            params.put("docExt", getFileExtension());
            if (!StorePulseUtils.isEmptyString(filePath))
                fileMap.put("fileData", new File(filePath));
            if (getIconPath() != null)
                params.put("iconPath", getIconPath());
        } else if ("D".equalsIgnoreCase(getType())) {
            params.put("isFileChanged", String.valueOf(!editMode));
            params.put("docExt", "");
        }
        params.put("operMode", editMode ? "E" : "I");
        // For every type except "D", docExt is written again from the file path; a "D" upload
        // keeps the empty value set above.
        if (!"D".equalsIgnoreCase(getType()))
            params.put("docExt", getFileExtension());
        // Profiles are keyed by getProfileKey, so two with the same key keep only the later one;
        // with no permissions, permArr is sent as {}.
        HashMap<String, PermissionParam> perms = new HashMap<>(0);
        if (!StorePulseUtils.isEmptyList(permissions)) {
            for (DocumentPermissionResponse.PermissionProfile each : permissions) {
                perms.put(each.getProfileKey(), new PermissionParam(each));
            }
        }
        params.put("permArr", StorePulseUtils.createGson().toJson(perms));
        if (StorePulseUtils.isEmptyString(version))
            params.put("version", String.valueOf(1));
        else params.put("version", version);
        params.put("type", type);
        params.put("langCode", language.getKey());
    }


    /**
     * Looks the code up in the language list cached in preferences under DOCUMENT_LANG_LIST.
     * KeyValuePair equality uses the key only, so a key-only probe finds the full pair. With no
     * cached list or no match, it picks en_US, English(US).
     */
    public void selectLanguage(String languageCode) {
        LanguageListResponse languages = (LanguageListResponse) AppPreferences.getInstance().getObject("DOCUMENT_LANG_LIST",
                LanguageListResponse.class);
        if (languages != null && !StorePulseUtils.isEmptyList(languages.getLanguages())) {
            int index = languages.getLanguages().indexOf(new KeyValuePair(languageCode));
            if (index != -1)
                setLanguage(languages.getLanguages().get(index));
            else setLanguage(new KeyValuePair("en_US", "English(US)"));
        } else setLanguage(new KeyValuePair("en_US", "English(US)"));
    }

    private class PermissionParam implements Serializable {
        @SerializedName("id")
        String permissionId;
        @SerializedName("name")
        String permissionName;
        @SerializedName("permission")
        protected PermissionFlags permission;

        /**
         * Copies the effective permission, not the server's permission field, so unless
         * setEffectivePermission was called first the permission here is null.
         */
        public PermissionParam(DocumentPermissionResponse.PermissionProfile profile) {
            this.permission = profile.getEffectivePermission();
            this.permissionId = profile.getProfileKey();
            this.permissionName = profile.getProfileLabel();
        }

    }
}
