/*
 * Wraps a map from String keys to KeyValue; getEntries returns the same map object, null until
 * setEntries runs.
 */
package com.valmeza.android.rws.ess.model;

import java.io.Serializable;
import java.util.HashMap;

public class KeyValueMap implements Serializable {
    private HashMap<String, KeyValue> entries;

    public HashMap<String, KeyValue> getEntries() {
        return entries;
    }

    public void setEntries(HashMap<String, KeyValue> entries) {
        this.entries = entries;
    }
}
