/*
 * Lets Room store a WalkDetails as one JSON string through Gson: toJson writes it and fromJson
 * reads it back.
 */
package com.valmeza.android.storepulse.converter;

import android.arch.persistence.room.TypeConverter;

import com.google.gson.Gson;
import com.valmeza.android.storepulse.project.walk.WalkDetails;

public class ModelConverter {
    @TypeConverter
    public static WalkDetails fromJson(String json) {
        try {
            return new Gson().fromJson(json, WalkDetails.class);
        } catch (Exception jsonEx) {
            // Any parse exception yields a fresh default WalkDetails rather than propagating.
            return new WalkDetails();
        }
    }

    @TypeConverter
    public static String toJson(WalkDetails walk) {
        return new Gson().toJson(walk);
    }
}
