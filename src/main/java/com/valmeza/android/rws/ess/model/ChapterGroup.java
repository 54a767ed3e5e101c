/*
 * Filled through setters named after the server fields and read through getters named after
 * generic group terms. Only four of the seven fields are read back.
 */
package com.valmeza.android.rws.ess.model;

import java.io.Serializable;
import java.util.HashMap;

/**
 * An alternate work location request: its number (index), description (title), the
 * requester (size holds the person id) and its stores by unit id (entries).
 */
public class ChapterGroup implements Serializable {
    /**
     * Primitive, so getIndex returns 0 until setRequestNo runs.
     */
    private int requestNo;
    private String shareGroupDesc;
    private int personId;
    private long lastUpdateTime;
    private String lastUser;
    private String homeUnitId;
    /**
     * getEntries returns this same map, so a change made through it alters the group; null until
     * set.
     */
    private HashMap<String, ProfileRecord> shareRequestDetails;

    public int getIndex() {
        return requestNo;
    }

    public String getTitle() {
        return shareGroupDesc;
    }

    /**
     * Returns personId, not a count of entries; the number of stores is getEntries().size().
     */
    public int getSize() {
        return personId;
    }

    public HashMap<String, ProfileRecord> getEntries() {
        return shareRequestDetails;
    }

    public void setRequestNo(int value) {
        this.requestNo = value;
    }

    public void setShareGroupDesc(String value) {
        this.shareGroupDesc = value;
    }

    public void setPersonId(int value) {
        this.personId = value;
    }

    public void setLastUpdateTime(long value) {
        this.lastUpdateTime = value;
    }

    public void setLastUser(String value) {
        this.lastUser = value;
    }

    public void setHomeUnitId(String value) {
        this.homeUnitId = value;
    }

    public void setShareRequestDetails(HashMap<String, ProfileRecord> value) {
        this.shareRequestDetails = value;
    }
}
