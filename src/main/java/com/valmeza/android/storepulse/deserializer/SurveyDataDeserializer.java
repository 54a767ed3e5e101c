/*
 * Builds a WalkSummary from a survey data object: an optional fetch time, a comment list, and a
 * list of either form models or walk models. parseJson URL-decodes the whole reply text before
 * parsing it. SurveyResponseDeserializer instead calls parseSurveyData directly on an object it
 * has already extracted.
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
import com.valmeza.android.storepulse.model.pulse.comment.Comment;
import com.valmeza.android.storepulse.project.entity.WalkSummary;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SurveyDataDeserializer implements JsonDeserializer {
    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return parseJson(json, typeOfT, context);
    }

    public WalkSummary parseJson(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        try {
            // Decoding turns percent escapes and plus signs back into characters before org.json
            // sees the text; any failure, in decoding or parsing, is logged and gives null.
            return parseSurveyData(new JSONObject(URLDecoder.decode(json.toString(), "UTF-8")));
        } catch (Exception e) {
            AppLogger.logError("SurveyDataDeserializer", e);
            return null;
        }
    }

    public WalkSummary parseSurveyData(JSONObject jsonObject) throws Exception {
        WalkSummary walkSummary = new WalkSummary();
        Gson gson = StorePulseUtils.createGson();
        if (jsonObject.has("lastFetchTime")) {
            // The fetch time string goes through StorePulseUtils.parseLongOrDefault rather than a
            // plain Long parse.
            walkSummary.setLastFetchTime(StorePulseUtils.parseLongOrDefault(jsonObject.getString("lastFetchTime")));
        }
        // Each list value is read with getString and its text handed to Gson; a missing key leaves
        // comments null rather than an empty list.
        List<Comment> commentList = jsonObject.has("commentDataList") ? (List) gson.fromJson(jsonObject.getString("commentDataList"), new TypeToken<List<Comment>>() {
        }.getType()) : null;
        ArrayList walkList = null;
        // "modelList" wins over "walkList" when both are present. The first yields FormModel
        // elements and the second WalkModel elements; with neither key, walks stays null.
        if (jsonObject.has("modelList")) {
            walkList = (ArrayList) gson.fromJson(jsonObject.getString("modelList"), new TypeToken<ArrayList<FormModel>>() {
            }.getType());
        } else if (jsonObject.has("walkList")) {
            walkList = (ArrayList) gson.fromJson(jsonObject.getString("walkList"), new TypeToken<ArrayList<WalkModel>>() {
            }.getType());
        }
        walkSummary.setWalks(walkList);
        walkSummary.setComments(commentList);
        return walkSummary;
    }
}
