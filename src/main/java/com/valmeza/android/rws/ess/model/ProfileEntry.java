package com.valmeza.android.rws.ess.model;

import java.io.Serializable;

/**
 * An absence of the absence calendar: weight the duration, code the home department, name the
 * employee, reference the end date, rank the end time, entryId the person, sortOrder the request
 * number, category the status, type the request type, description the start date (yyyyMMdd),
 * level the start time and label the reason.
 */
public class ProfileEntry implements Serializable {
    private int weight;
    private String code;
    private String name;
    private String reference;
    private int rank;
    private int entryId;
    private int sortOrder;
    private String category;
    private String type;
    private String description;
    private int level;
    private String label;

    public int getWeight() {
        return weight;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getReference() {
        return reference;
    }

    public int getRank() {
        return rank;
    }

    public int getEntryId() {
        return entryId;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public String getCategory() {
        return category;
    }

    public String getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    public int getLevel() {
        return level;
    }

    public String getLabel() {
        return label;
    }

    public void setWeight(int value) {
        this.weight = value;
    }

    public void setCode(String value) {
        this.code = value;
    }

    public void setName(String value) {
        this.name = value;
    }

    public void setReference(String value) {
        this.reference = value;
    }

    public void setRank(int value) {
        this.rank = value;
    }

    public void setEntryId(int value) {
        this.entryId = value;
    }

    public void setSortOrder(int value) {
        this.sortOrder = value;
    }

    public void setCategory(String value) {
        this.category = value;
    }

    public void setType(String value) {
        this.type = value;
    }

    public void setDescription(String value) {
        this.description = value;
    }

    public void setLevel(int value) {
        this.level = value;
    }

    public void setLabel(String value) {
        this.label = value;
    }
}
