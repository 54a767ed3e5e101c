/*
 * Describes a file by entity, type, key, name and action, each mapped to the JSON key of the same
 * name. Every field starts as an empty string rather than null. Code sets only type, entity and
 * action through the constructors, and there is no setter for fileKey or name.
 */
package com.valmeza.android.storepulse.model.pulse.notice;

/**
 * Object class to file reference*.
 */
public class FileReference {

    @com.google.gson.annotations.SerializedName("entity")
    String entity = "";

    @com.google.gson.annotations.SerializedName("type")
    String type = "";

    /**
     * File Key.
     */
    @com.google.gson.annotations.SerializedName("fileKey")
    String fileKey = "";

    /**
     * File Name.
     */
    @com.google.gson.annotations.SerializedName("name")
    String name = "";

    /**
     * File Action.
     */
    @com.google.gson.annotations.SerializedName("action")
    String action = "";

    /**
     * Leaves action, fileKey and name at their empty-string defaults.
     */
    public FileReference(String type, String entity) {
        this.type = type;
        this.entity = entity;
    }

    /**
     * Works like the two-argument form but also records the action.
     */
    public FileReference(String type, String entity, String action) {
        this.type = type;
        this.entity = entity;
        this.action = action;
    }

    public String getAction() {
        return action;
    }

    public String getName() {
        return name;
    }

    public String getEntity() {
        return entity;
    }

    public String getType() {
        return type;
    }

    public String getFileKey() {
        return fileKey;
    }
}
