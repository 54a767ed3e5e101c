/*
 * Parses a JSON element into an AttachmentEntry only when its top-level "status" reads OK in any
 * letter case. Any other status, a missing status or any parse error returns null, and exceptions
 * are logged through AppLogger rather than thrown. Identity field naming means JSON keys must
 * match the model's field names exactly.
 */
package com.valmeza.android.storepulse.deserializer;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.valmeza.android.storepulse.model.pulse.AttachmentEntry;
import com.valmeza.android.storepulse.util.AppLogger;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class CalendarFeedDeserializer implements JsonDeserializer<AttachmentEntry> {

    @Override
    public AttachmentEntry deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        AttachmentEntry message = null;

        try {
            // The element is re-read through org.json only to check the status. getString throws
            // when "status" is absent, so that case reaches the catch and yields null.
            JSONObject jObj = new JSONObject(json.toString());
            String status = jObj.getString("status");
            boolean isValid = "OK".equalsIgnoreCase(status);

            if (isValid) {
                // A separate Gson without this adapter maps the object. Deserializing
                // AttachmentEntry through the context would call back into this same method.
                GsonBuilder gson = new GsonBuilder();
                gson.setFieldNamingPolicy(FieldNamingPolicy.IDENTITY);
                message = gson.create().fromJson(json, AttachmentEntry.class);
            }
        } catch (Exception e) {
            AppLogger.logError("CalendarFeedDeserialize", e);
        }
        return message;
    }
}
