/*
 * Wraps a survey reply in a WalkResponse. On an "ok" status, compared without case, the "response"
 * text is parsed as a JSON object and handed to SurveyDataDeserializer.parseSurveyData; any other
 * status keeps the response text as a message. Missing keys or unparsable text are logged and
 * yield null.
 */
package com.valmeza.android.storepulse.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.valmeza.android.storepulse.project.entity.WalkResponse;
import com.valmeza.android.storepulse.util.AppLogger;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class SurveyResponseDeserializer implements JsonDeserializer {
    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return parseJson(json, typeOfT, context);
    }

    public WalkResponse parseJson(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        try {
            JSONObject jsonObject = new JSONObject(json.toString());
            WalkResponse response = new WalkResponse();
            if ("ok".equalsIgnoreCase(jsonObject.getString("status"))) {
                // Unlike SurveyDataDeserializer.parseJson, this path does no URL decoding.
                // Example: {"status":"OK","response":"{\"walkList\":[]}"} gives a summary with an
                // empty walk list and null comments.
                response.setWalkSummary(new SurveyDataDeserializer().parseSurveyData(new JSONObject(jsonObject.getString("response"))));
            } else {
                // Example: {"status":"ER","response":"Session expired"} stores "Session expired"
                // and leaves the summary unset.
                response.setResponse(jsonObject.getString("response"));
            }
            return response;
        } catch (Exception e) {
            AppLogger.logError("SurveyResponseDeseriali", e);
            return null;
        }
    }
}
