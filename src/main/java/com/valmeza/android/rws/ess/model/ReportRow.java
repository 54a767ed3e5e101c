/*
 * Serializable holder for one report row: column and row positions, a long timestamp, and title,
 * subtitle and footer text, each stored by its setter exactly as given with no checks.
 */
package com.valmeza.android.rws.ess.model;

import java.io.Serializable;

public class ReportRow implements Serializable {
    /**
     * columnNumber, rowNumber and footer have no getter in this class, but none is transient, so
     * they still go with the object whenever it is serialized.
     */
    private int columnNumber;
    private int rowNumber;
    private long timestamp;
    private String title;
    private String footer;
    private String subtitle;

    public void setColumnNumber(int columnNumber) {
        this.columnNumber = columnNumber;
    }

    public void setRowNumber(int rowNumber) {
        this.rowNumber = rowNumber;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
}
