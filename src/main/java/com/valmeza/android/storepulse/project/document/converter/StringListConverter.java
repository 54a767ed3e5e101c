/*
 * Room type converter that stores an ArrayList of strings as a JSON array in one text column.
 */
package com.valmeza.android.storepulse.project.document.converter;

import android.arch.persistence.room.TypeConverter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class StringListConverter
{

    @TypeConverter
    public static ArrayList<String> toList(String json)
    {
        // The anonymous TypeToken subclass keeps the generic element type, which erasure would
        // otherwise drop.
        Type listType = new TypeToken<ArrayList<String>>()
        {
        }.getType();
        return new Gson().fromJson(json, listType);
    }

    @TypeConverter
    public static String toJson(ArrayList<String> list)
    {
        return new Gson().toJson(list);
    }
}
