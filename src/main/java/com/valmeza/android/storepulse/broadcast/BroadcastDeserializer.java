/*
 * Turns a Gson JSON tree shaped like {"response":{"broadcastMsgList":[...]}} into a MessageList.
 * Gson calls deserialize, which hands off to parse. parse walks the tree with org.json, then lets
 * a Gson from StorePulseUtils.createGson bind the array, so the result is either a filled
 * MessageList or null.
 */
package com.valmeza.android.storepulse.broadcast;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.valmeza.android.storepulse.model2.BroadcastMessage;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BroadcastDeserializer implements JsonDeserializer {
    public BroadcastDeserializer() {
    }

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return this.parse(json, typeOfT, context);
    }

    /**
     * Reads "response.broadcastMsgList" into a MessageList; returns null when it is missing or cannot be parsed.
     */
    public MessageList parse(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        try {
            // The Gson tree is printed back to text and reparsed by org.json, so a structural
            // error here or below lands in the catch and gives null rather than a
            // JsonParseException.
            JSONObject rootObject = new JSONObject(json.toString());
            if (rootObject.has("response")) {
                JSONObject response = rootObject.getJSONObject("response");
                if (response.has("broadcastMsgList")) {
                    JSONArray msgList = response.getJSONArray("broadcastMsgList");
                    MessageList bmList = new MessageList();
                    // The array is serialized again and bound through a TypeToken so Gson knows
                    // each element is a BroadcastMessage; an empty array gives a MessageList
                    // holding an empty list, not null.
                    ArrayList messages = (ArrayList) StorePulseUtils.createGson().fromJson(msgList.toString(), (new TypeToken<ArrayList<BroadcastMessage>>() {
                    }).getType());
                    bmList.setMessages(messages);
                    return bmList;
                }
            }
        } catch (Exception ignored) {
        }

        return null;
    }
}
