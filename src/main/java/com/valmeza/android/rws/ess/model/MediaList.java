/*
 * Wraps a list of ChapterSection entries on a BaseResponse; the getter returns the very list the
 * setter stored.
 */
package com.valmeza.android.rws.ess.model;

import java.util.ArrayList;

public class MediaList extends BaseResponse {
    private ArrayList<ChapterSection> entries;

    public ArrayList<ChapterSection> getEntries() {
        return entries;
    }

    public void setEntries(ArrayList<ChapterSection> entries) {
        this.entries = entries;
    }
}
