/*
 * Lets Room store an ArrayList of PanelItem as one JSON string using Gson, with parsing falling
 * back to an empty list.
 */
package com.valmeza.android.storepulse.converter;

import android.arch.persistence.room.TypeConverter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valmeza.android.storepulse.project.panel.PanelItem;

import java.util.ArrayList;

public class ModelListConverter {
    @TypeConverter
    public static ArrayList<PanelItem> fromJson(String json) {
        try {
            // The TypeToken subclass carries the PanelItem element type, which a plain class
            // literal would lose to erasure.
            return new Gson().fromJson(json, new TypeToken<ArrayList<PanelItem>>() {}.getType());
        } catch (Exception jsonEx) {
            return new ArrayList<PanelItem>();
        }
    }

    @TypeConverter
    public static String toJson(ArrayList<PanelItem> objects) {
        return new Gson().toJson(objects);
    }
}
