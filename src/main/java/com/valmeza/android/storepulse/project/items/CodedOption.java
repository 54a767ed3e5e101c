/*
 * Pairs an integer code with a label; equality and hashing use only the code, so two options with
 * the same code but different labels are equal.
 */
package com.valmeza.android.storepulse.project.items;

public class CodedOption {
    public int code;
    public String label;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CodedOption that = (CodedOption) o;

        return code == that.code;

    }

    @Override
    public int hashCode() {
        return code;
    }
}
