/*
 * Option entry with a value, a display name and two independent flags. It is used in lists that
 * are sorted with primary items first and joined into delimited strings. Equality and hashing
 * follow the value alone, so two items with the same value but different names count as the same
 * item.
 */
package com.valmeza.android.storepulse.model.addtask;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.io.Serializable;
import java.util.List;

public class SelectItem implements Serializable, Comparable {

    @SerializedName("value")
    private String value;

    @SerializedName("name")
    private String name;

    /**
     * The JSON key isSelected fills primary, while the key selected fills the separate selected
     * flag.
     */
    @SerializedName("isSelected")
    private boolean primary;

    @SerializedName("selected")
    private boolean selected;

    public SelectItem() {

    }

    public SelectItem(String value, String name, boolean primary) {
        this.value = value;
        this.name = name;
        this.primary = primary;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    public boolean isPrimary() {
        return primary;
    }

    public boolean isSelected() {
        return selected;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SelectItem that = (SelectItem) o;

        // The value must be non-null here and in hashCode, or these calls throw
        // NullPointerException.
        return value.equals(that.value);

    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        // Returns the name, so any view that renders items through toString shows the name.
        return name;
    }

    @Override
    public int compareTo(@NonNull Object o) {
        // Because of this cast, comparing against anything but a SelectItem throws
        // ClassCastException.
        return comparePriority((SelectItem) o);
    }

    /**
     * Returns 0 when both items share the same primary flag. Otherwise it returns -1 when this
     * item is primary and 1 when it is not, so primary items sort first.
     */
    public int comparePriority(@NonNull SelectItem enumItem) {
        if ((primary && enumItem.primary) || (!primary && !enumItem.primary)) {
            return 0;
        }
        return primary ? -1 : 1;
    }

    public static String joinNames(List<SelectItem> itemList, String delimiter) {
        StringBuilder stringBuilder = new StringBuilder();

        if (!StorePulseUtils.isEmptyList(itemList)) {
            for (SelectItem item : itemList) {
                stringBuilder.append(item.getName());
                stringBuilder.append(delimiter);
            }
            // Drops the trailing delimiter after the loop: names A and B with ", " build "A, B, "
            // and are trimmed to "A, B". A null or empty list skips this step and returns an empty
            // string.
            stringBuilder.setLength(stringBuilder.length() - delimiter.length());
        }
        return stringBuilder.toString();

    }

    public static String joinValues(List<SelectItem> itemList, String delimiter) {
        StringBuilder stringBuilder = new StringBuilder();

        if (!StorePulseUtils.isEmptyList(itemList)) {
            for (SelectItem item : itemList) {
                stringBuilder.append(item.getValue());
                stringBuilder.append(delimiter);
            }
            // Same trimming as joinNames, applied to values instead of names.
            stringBuilder.setLength(stringBuilder.length() - delimiter.length());
        }
        return stringBuilder.toString();

    }

}
