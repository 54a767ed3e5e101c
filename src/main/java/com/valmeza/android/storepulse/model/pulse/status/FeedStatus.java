/*
 * Keeps a status key and its JSON-encoded value, and turns the value into a StatusItem the first
 * time it is requested, then caches it.
 */
package com.valmeza.android.storepulse.model.pulse.status;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * Feed status entry; the status is parsed lazily from its JSON value.
 */

public class FeedStatus {

    @com.google.gson.annotations.SerializedName("key")
    private String key;

    @com.google.gson.annotations.SerializedName("value")
    private String value;

    @com.google.gson.annotations.SerializedName("status")
    private StatusItem status;

    public StatusItem getStatus() {
        // Reuses a status already mapped from JSON; otherwise it parses the value once, or makes a
        // new StatusItem when the value is empty.
        if (status == null) {
            if (!TextUtils.isEmpty(value)) {
                status = new Gson().fromJson(value, new TypeToken<StatusItem>() {
                }.getType());
            } else {
                status = new StatusItem();
            }
        }
        // Sets the key again on every call, and the null check skips setKey if parsing returned
        // nothing.
        if (status != null) {
            status.setKey(key);
        }

        return status;
    }
}
