/*
 * Room table row and Gson model for one server label, stored under its resource key as the primary
 * key, so each key identifies a single row.
 */
package com.valmeza.android.storepulse.strings.data;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

/**
 * A label sent by the server: the resource key and its text in the user's language.
 */
@Entity(tableName = "resourceStringData")
public class ResourceStringData {

    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "resourceKey")
    @SerializedName("resourceKey")
    private String resourceKey = "";

    @ColumnInfo(name = "resourceValue")
    @SerializedName("resourceValue")
    private String resourceValue;

    public ResourceStringData() {
    }

    @Ignore
    public ResourceStringData(@NonNull String resourceKey, String resourceValue) {
        this.resourceKey = resourceKey;
        this.resourceValue = resourceValue;
    }

    @NonNull
    public String getResourceKey() {
        return resourceKey;
    }

    public void setResourceKey(@NonNull String resourceKey) {
        this.resourceKey = resourceKey;
    }

    public String getResourceValue() {
        return resourceValue;
    }

    public void setResourceValue(String resourceValue) {
        this.resourceValue = resourceValue;
    }
}
