/*
 * Server reply whose fields are read under two vocabularies, a document section's (pages, counts,
 * paragraphs) and a shift's (date, start time, duration, employee id, shift id, tasks). Each shift
 * getter returns one of the section fields, so a setter under one vocabulary changes what the
 * other vocabulary reads. Ints default to 0 and the paragraph list to null when unset.
 */
package com.valmeza.android.rws.ess.model;

import java.util.ArrayList;

public class ChapterSection extends BaseResponse {
    private String title;
    /**
     * Returned by getDate, getShiftDate and getStartPage alike.
     */
    private int startPage;
    /**
     * Also returned by getStartTime, so setEndPage(540) makes getStartTime() return 540.
     */
    private int endPage;
    /**
     * Returned by getDuration, getShiftDuration and getLineCount alike.
     */
    private int lineCount;
    /**
     * Returned by getEmployeeId as well as getDepth.
     */
    private int depth;
    private String html;
    private int wordCount;
    /**
     * Read back only as getShiftId; setCharCount is the way to set the shift id.
     */
    private int charCount;
    private int imageCount;
    private int linkCount;
    private int tableCount;
    private int footnoteCount;
    private int listCount;
    private int headingLevel;
    private String anchor;
    private boolean hidden;
    private String sourceUrl;
    private int revision;
    /**
     * Returned by getTasks and getParagraphs as the same list reference, so changes through either
     * are seen by both.
     */
    private ArrayList<TextRun> paragraphs;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Same value as getShiftDate and getStartPage.
     */
    public int getDate() {
        return startPage;
    }

    public int getShiftDate() {
        return startPage;
    }

    public int getStartPage() {
        return startPage;
    }

    public void setStartPage(int startPage) {
        this.startPage = startPage;
    }

    public int getStartTime() {
        return endPage;
    }

    public int getEndPage() {
        return endPage;
    }

    public void setEndPage(int endPage) {
        this.endPage = endPage;
    }

    public int getDuration() {
        return lineCount;
    }

    public int getShiftDuration() {
        return lineCount;
    }

    public int getLineCount() {
        return lineCount;
    }

    public void setLineCount(int lineCount) {
        this.lineCount = lineCount;
    }

    public int getEmployeeId() {
        return depth;
    }

    public int getDepth() {
        return depth;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public void setWordCount(int wordCount) {
        this.wordCount = wordCount;
    }

    public int getShiftId() {
        return charCount;
    }

    public void setCharCount(int charCount) {
        this.charCount = charCount;
    }

    public int getImageCount() {
        return imageCount;
    }

    public void setImageCount(int imageCount) {
        this.imageCount = imageCount;
    }

    public int getLinkCount() {
        return linkCount;
    }

    public void setLinkCount(int linkCount) {
        this.linkCount = linkCount;
    }

    public int getTableCount() {
        return tableCount;
    }

    public void setTableCount(int tableCount) {
        this.tableCount = tableCount;
    }

    public void setFootnoteCount(int footnoteCount) {
        this.footnoteCount = footnoteCount;
    }

    public void setListCount(int listCount) {
        this.listCount = listCount;
    }

    public int getHeadingLevel() {
        return headingLevel;
    }

    public void setHeadingLevel(int headingLevel) {
        this.headingLevel = headingLevel;
    }

    public void setAnchor(String anchor) {
        this.anchor = anchor;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public void setRevision(int revision) {
        this.revision = revision;
    }

    public ArrayList<TextRun> getTasks() {
        return paragraphs;
    }

    public ArrayList<TextRun> getParagraphs() {
        return paragraphs;
    }

    public void setParagraphs(ArrayList<TextRun> paragraphs) {
        this.paragraphs = paragraphs;
    }
}
