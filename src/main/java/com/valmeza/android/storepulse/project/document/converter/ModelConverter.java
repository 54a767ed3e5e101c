/*
 * Room type converter that stores PermissionFlags as JSON text in one column and rebuilds it on
 * read. A fresh Gson instance is used per call.
 */
package com.valmeza.android.storepulse.project.document.converter;

import android.arch.persistence.room.TypeConverter;

import com.google.gson.Gson;
import com.valmeza.android.storepulse.project.documents.model.PermissionFlags;

public class ModelConverter
{

    /**
     * Falls back to an empty model when the JSON cannot be parsed.
     */
    @TypeConverter
    public static PermissionFlags toModel(String json)
    {
        try
        {
            return new Gson().fromJson(json, PermissionFlags.class);
        }
        catch (Exception e)
        {
            return new PermissionFlags();
        }
    }

    @TypeConverter
    public static String toJson(PermissionFlags flags)
    {
        return new Gson().toJson(flags);
    }
}
