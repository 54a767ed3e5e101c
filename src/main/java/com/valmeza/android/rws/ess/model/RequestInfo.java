/*
 * Serializable bag of request attributes filled field by field through setters: a request time,
 * several text fields, a code and label, two int settings and four untyped Object slots. Of all
 * these, only description and code can be read back through a getter in this class.
 */
package com.valmeza.android.rws.ess.model;

import java.io.Serializable;

public class RequestInfo implements Serializable {
    private long requestTime;
    private String subject;
    private String title;
    private String notes;
    private String description;
    /**
     * Declared as Object, so serializing a RequestInfo throws NotSerializableException when
     * extraA, extraB, extraC or payload holds an instance whose class is not Serializable.
     */
    private Object extraA;
    private Object extraB;
    private String code;
    private int priority;
    private Object extraC;
    private int limit;
    private String label;
    private Object payload;

    public void setRequestTime(long requestTime) {
        this.requestTime = requestTime;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setExtraA(Object extraA) {
        this.extraA = extraA;
    }

    public void setExtraB(Object extraB) {
        this.extraB = extraB;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setExtraC(Object extraC) {
        this.extraC = extraC;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }
}
