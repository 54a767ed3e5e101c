package com.valmeza.android.rws.ess.advancetimecard.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Represents a text of the notes of a person time card.
 */
public class NoteText implements Serializable {

    /**
     * Note text under the "notes" JSON key. It is null until set or deserialized.
     */
    @SerializedName("notes")
    private String notes;

    public NoteText() {
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }
}
