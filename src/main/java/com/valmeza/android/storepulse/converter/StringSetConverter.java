/*
 * Lets Room store a set of strings as a JSON array string through Gson; reading malformed JSON
 * returns an empty HashSet rather than throwing.
 */
package com.valmeza.android.storepulse.converter;

import android.arch.persistence.room.TypeConverter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashSet;
import java.util.Set;

public class StringSetConverter {
    @TypeConverter
    public static Set<String> fromJson(String json) {
        try {
            return new Gson().fromJson(json, new TypeToken<Set<String>>() {}.getType());
        } catch (Exception jsonEx) {
            return new HashSet<>();
        }
    }

    @TypeConverter
    public static String toJson(Set<String> objects) {
        return new Gson().toJson(objects);
    }
}
