/*
 * Picks the concrete survey model for a single walk reply: a "modelName" key produces a FormModel,
 * a "walkName" key a WalkModel, and neither key an empty Walk. Errors are logged and turn into
 * null.
 */
package com.valmeza.android.storepulse.deserializer;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.valmeza.android.storepulse.model2.FormModel;
import com.valmeza.android.storepulse.model2.WalkModel;
import com.valmeza.android.storepulse.project.entity.Walk;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class SurveyModelDeserializer implements JsonDeserializer {
    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return parseJson(json, typeOfT, context);
    }

    public Walk parseJson(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        try {
            return parseSurveyModel(new JSONObject(json.toString()));
        } catch (Exception e) {
            AppLogger.logError("SurveyModelDeserializer", e);
            return null;
        }
    }

    private Walk parseSurveyModel(JSONObject jsonObject) throws Exception {
        Walk walk = new Walk();
        Gson gson = StorePulseUtils.createGson();
        if (jsonObject.has("modelName")) {
            // Gson parses the text of the "modelName" value, not the surrounding object, and the
            // result is cast to Walk.
            return (Walk) gson.fromJson(jsonObject.getString("modelName"), new TypeToken<FormModel>() {
            }.getType());
        }
        // "modelName" is checked first, so a reply with both keys becomes a FormModel; the empty
        // Walk built above is returned only when neither key exists.
        return jsonObject.has("walkName") ? (Walk) gson.fromJson(jsonObject.getString("walkName"), new TypeToken<WalkModel>() {
        }.getType()) : walk;
    }
}
