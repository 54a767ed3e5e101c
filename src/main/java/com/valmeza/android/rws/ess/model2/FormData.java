/*
 * Plain serializable holder with one getter and one setter per field and no logic between them. A
 * row's texts and visibilities are therefore only as consistent as the caller makes them.
 */
package com.valmeza.android.rws.ess.model2;

import java.io.Serializable;

/**
 * Texts and view visibilities of one availability day row: subtitle/summary and pageIndex/pageSize
 * for the two base slots, note/footer and totalPages/rowCount for the preferred slots,
 * header/caption and columnCount/zoomLevel for the on-call slots. The int fields hold View
 * visibility constants; 0 is VISIBLE.
 */
public class FormData implements Serializable {
    /**
     * title has no visibility int paired with it, so nothing in this holder can mark it hidden.
     */
    private String title;
    /**
     * Texts start null, so a slot left visible without its text setter having been called carries
     * null text.
     */
    private String subtitle;
    private String summary;
    private String note;
    private String footer;
    private String header;
    private String caption;
    /**
     * Because 0 is VISIBLE and int fields default to 0, a freshly built FormData marks every slot
     * view visible until its visibility setters are called.
     */
    private int pageIndex;
    private int pageSize;
    private int totalPages;
    private int rowCount;
    private int columnCount;
    private int zoomLevel;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getFooter() {
        return footer;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    /**
     * Any int is accepted here and in the other visibility setters. Nothing limits the values to
     * the View visibility constants, so whatever is stored reaches the reader unchanged.
     */
    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    public int getRowCount() {
        return rowCount;
    }

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    public int getZoomLevel() {
        return zoomLevel;
    }

    public void setZoomLevel(int zoomLevel) {
        this.zoomLevel = zoomLevel;
    }
}
