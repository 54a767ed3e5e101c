/*
 * Holds a key and a display value read from JSON, which DocumentUpload uses for language choices.
 */
package com.valmeza.android.storepulse.project.documents.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class KeyValuePair implements Serializable {
    @SerializedName("key")
    String key;
    @SerializedName("value")
    String value;

    public KeyValuePair() {
        super();
    }

    public KeyValuePair(String key) {
        this.key = key;
    }

    public KeyValuePair(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    /**
     * Compares the key only, so new KeyValuePair("en_US") equals the pair ("en_US",
     * "English(US)"); selectLanguage relies on this when it calls indexOf.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        KeyValuePair that = (KeyValuePair) o;

        return key != null ? key.equals(that.key) : that.key == null;
    }

    /**
     * Uses the key alone, which keeps it consistent with equals; a null key hashes to 0.
     */
    @Override
    public int hashCode() {
        return key != null ? key.hashCode() : 0;
    }
}
