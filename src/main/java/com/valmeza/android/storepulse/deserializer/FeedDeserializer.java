/*
 * Parses a feed response into FeedResponse when its "status" is OK in any case. Each PulseFeed
 * inside is handed to a PulseItemDeserializer built from the stored Context. Any other status, a
 * missing status or any exception yields a new empty FeedResponse instead of null, so callers
 * always get an object.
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
import com.valmeza.android.storepulse.model.pulse.FeedResponse;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class FeedDeserializer implements JsonDeserializer<FeedResponse> {

    Context context;

    public FeedDeserializer(Context context) {
        this.context = context;
    }

    @Override
    public FeedResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        try {
            JSONObject jObj = new JSONObject(json.toString());
            // getString throws when "status" is missing, which the catch turns into the empty
            // fallback.
            String status = jObj.getString("status");
            boolean isValid = "OK".equalsIgnoreCase(status);
            if (isValid) {
                final GsonBuilder gson = new GsonBuilder();
                gson.setFieldNamingPolicy(FieldNamingPolicy.IDENTITY);
                // A new PulseItemDeserializer per response reloads its static lookup caches from
                // preferences and the session before any item is read.
                gson.registerTypeAdapter(PulseFeed.class, new PulseItemDeserializer(this.context));
                return gson.create().fromJson(json, FeedResponse.class);
            }
        } catch (Exception e) {
            // fall back to an empty response
        }
        return new FeedResponse();
    }


}
