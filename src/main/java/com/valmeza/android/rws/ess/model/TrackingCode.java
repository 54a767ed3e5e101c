/*
 * Pairs a name with a description as a serializable bean; both start null and come back exactly as
 * set. No equals is defined, so two codes with the same name still compare by identity.
 */
package com.valmeza.android.rws.ess.model;

import java.io.Serializable;

/**
 * A unit of the delegation filter.
 */
public class TrackingCode implements Serializable {
    private String name;
    private String description;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
