/*
 * Parses a response into CommentEnvelope when its "status" is OK in any case. Each PulseFeed
 * inside is handed to a PulseItemDeserializer built from the stored Context. Any other status, a
 * missing status or any exception yields a new empty CommentEnvelope, so callers never receive
 * null from this adapter.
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
import com.valmeza.android.storepulse.model.comment.CommentEnvelope;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class SummaryDeserializer implements JsonDeserializer<CommentEnvelope> {

    Context context;

    public SummaryDeserializer(Context context) {
        this.context = context;
    }

    @Override
    public CommentEnvelope deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        try {
            JSONObject jObj = new JSONObject(json.toString());
            // A missing "status" reads as an empty string, not an exception, and so falls straight
            // to the empty envelope.
            String status = jObj.optString("status");
            boolean isValid = "OK".equalsIgnoreCase(status);
            if (isValid) {
                final GsonBuilder gson = new GsonBuilder();
                gson.setFieldNamingPolicy(FieldNamingPolicy.IDENTITY);
                // A new item deserializer per response refreshes the static caches it shares with
                // all other instances.
                gson.registerTypeAdapter(PulseFeed.class, new PulseItemDeserializer(this.context));
                return gson.create().fromJson(json, CommentEnvelope.class);
            }
        } catch (Exception e) {
            // fall back to an empty envelope
        }
        return new CommentEnvelope();
    }

}
