/*
 * Pairs an int code with a display label; equality and hashing depend only on the code.
 */
package com.valmeza.android.storepulse.project.model;

public final class CodedLabel {
    private int code = -1;
    private String label = "";

    /**
     * With this constructor the label stays the empty string.
     */
    public CodedLabel(int code) {
        this.code = code;
    }

    public CodedLabel(int code, String label) {
        this.code = code;
        this.label = label;
    }

    public int getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CodedLabel that = (CodedLabel) o;
        // Labels are ignored, so CodedLabel(3, "A") equals CodedLabel(3, "B"), and both hash to 3.
        return code == that.code;
    }

    @Override
    public int hashCode() {
        return code;
    }
}
