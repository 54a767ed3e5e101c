/*
 * Parses a status response into ResponseEnvelope when its "status" is OK in any case. Each
 * PulseFeed inside is handed to a PulseItemDeserializer built from the stored Context. Any other
 * status, a missing status or any exception yields a new empty ResponseEnvelope, so callers never
 * receive null from this adapter.
 */
package com.valmeza.android.storepulse.deserializer;

import android.content.Context;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.valmeza.android.storepulse.model2.PulseFeed;
import com.valmeza.android.storepulse.model.comment.ResponseEnvelope;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class StatusDataDeserializer implements JsonDeserializer<ResponseEnvelope> {

    Context context;

    public StatusDataDeserializer(Context context) {
        this.context = context;
    }

    @Override
    public ResponseEnvelope deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        try {
            JSONObject jObj = new JSONObject(json.toString());
            // optString returns an empty string for a missing "status" instead of throwing, so
            // that case fails the OK check directly.
            String status = jObj.optString("status");
            boolean isValid = "OK".equalsIgnoreCase(status);
            if (isValid) {
                final GsonBuilder gson = new GsonBuilder();
                gson.setFieldNamingPolicy(FieldNamingPolicy.IDENTITY);
                // A new item deserializer is built per response, which reloads the shared lookup
                // caches before any item is filled.
                gson.registerTypeAdapter(PulseFeed.class, new PulseItemDeserializer(this.context));
                return gson.create().fromJson(json, ResponseEnvelope.class);
            }
        } catch (Exception e) {
            // fall back to an empty envelope
        }

        return new ResponseEnvelope();
    }


}
