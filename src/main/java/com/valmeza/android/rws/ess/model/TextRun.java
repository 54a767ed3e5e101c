/*
 * Serializable bean that describes a run of text by offsets, length, text and style values. All
 * values are stored exactly as given.
 */
package com.valmeza.android.rws.ess.model;

import java.io.Serializable;

public class TextRun implements Serializable {
    private int startOffset;
    private String text;
    private int length;
    /**
     * Nothing derives endOffset from startOffset plus length. A run with startOffset 4 and length
     * 3 reports 7 only if the caller also sets endOffset to 7.
     */
    private int endOffset;
    private String style;
    private int fontSize;
    private int weight;
    private int alignment;
    private int indent;
    private int spacing;

    public int getStartOffset() {
        return startOffset;
    }

    public void setStartOffset(int startOffset) {
        this.startOffset = startOffset;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public int getEndOffset() {
        return endOffset;
    }

    public void setEndOffset(int endOffset) {
        this.endOffset = endOffset;
    }

    /**
     * style, fontSize, weight, indent and spacing have setters only; being non-transient, they are
     * still carried by Java serialization.
     */
    public void setStyle(String style) {
        this.style = style;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    /**
     * getShiftSeqNo, getShiftSequence and getAlignment all return alignment, so a shift sequence
     * number is stored with setAlignment.
     */
    public int getShiftSeqNo() {
        return alignment;
    }

    public int getShiftSequence() {
        return alignment;
    }

    public int getAlignment() {
        return alignment;
    }

    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    public void setIndent(int indent) {
        this.indent = indent;
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }
}
