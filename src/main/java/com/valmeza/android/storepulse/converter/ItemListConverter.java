/*
 * Converts between a JSON string column and an ArrayList of SearchDataEntity for Room, using a new
 * Gson instance on each call.
 */
package com.valmeza.android.storepulse.converter;

import android.arch.persistence.room.TypeConverter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valmeza.android.storepulse.project.model.SearchDataEntity;

import java.util.ArrayList;

public class ItemListConverter {
    @TypeConverter
    public static ArrayList<SearchDataEntity> fromJson(String json) {
        try {
            // The anonymous TypeToken keeps the SearchDataEntity element type despite erasure; any
            // parse exception yields an empty list instead of propagating.
            return new Gson().fromJson(json, new TypeToken<ArrayList<SearchDataEntity>>() {}.getType());
        } catch (Exception jsonEx) {
            return new ArrayList<SearchDataEntity>(0);
        }
    }

    @TypeConverter
    public static String toJson(ArrayList<SearchDataEntity> objects) {
        return new Gson().toJson(objects);
    }
}
