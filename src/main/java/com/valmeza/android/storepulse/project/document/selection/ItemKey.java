/*
 * Serializable int key whose equality and hash both come from the value alone, so two keys built
 * from the same number, say 5, match in hash-based sets and maps.
 */
package com.valmeza.android.storepulse.project.document.selection;

import java.io.Serializable;

public class ItemKey  implements Serializable {
    private int value = -1;
    public ItemKey(int value) {
        this.value = value;
    }
    public int getValue() {
        return value;
    }
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ItemKey itemKey = (ItemKey) o;
        if (value != itemKey.value) return false;
        return true;
    }
    @Override
    public int hashCode() {
        return value;
    }
}
