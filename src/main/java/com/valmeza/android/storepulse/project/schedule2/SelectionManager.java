/*
 * Tracks chosen OrgLevel items in a process-wide singleton that keeps two independent sets:
 * selected items, which ProjectFormState reads to build ids and counts, and pending items. Set
 * membership relies on OrgLevel's equals and hashCode. Only reset notifies the listener by itself,
 * so after select, deselect, a toggle or selectAll a caller must call notifyListener for the
 * listener to hear of it.
 */
package com.valmeza.android.storepulse.project.schedule2;

import com.valmeza.android.storepulse.model2.OrgLevel;

import java.util.HashSet;
import java.util.List;

public class SelectionManager {

    private HashSet<OrgLevel> selectedItems = new HashSet<OrgLevel>();
    private HashSet<OrgLevel> pendingItems = new HashSet<OrgLevel>();

    private SelectionListener listener;
    private OrgLevel rootUnit;

    private SelectionManager() {

    }

    private static SelectionManager instance;

    public static SelectionManager getInstance() {
        if (instance == null) {
            instance = new SelectionManager();
        }
        return instance;
    }

    public void reset() {
        selectedItems.clear();
        pendingItems.clear();
        notifyListener();
    }

    /**
     * Returns the live set, not a copy, so changes made by a caller alter the selection directly.
     */
    public HashSet<OrgLevel> getSelectedItems() {
        return selectedItems;
    }

    /**
     * The top unit of the hierarchy the selection is made from.
     */
    public void setRootUnit(OrgLevel rootUnit) {
        this.rootUnit = rootUnit;
    }

    /**
     * Holds one listener at a time; a new call replaces the previous one, and passing null stops
     * notification.
     */
    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    public interface SelectionListener {
        void onSelectionChanged();
    }

    public boolean isSelected(OrgLevel item) {
        return selectedItems.contains(item);
    }

    public void select(OrgLevel selectedItem) {
        selectedItems.add(selectedItem);
    }

    public void selectAll(List<OrgLevel> items) {
        selectedItems.addAll(items);
    }

    public void addPending(OrgLevel selectedItem) {
        pendingItems.add(selectedItem);
    }

    public void deselect(OrgLevel selectedItem) {
        selectedItems.remove(selectedItem);
    }

    public boolean isPending(OrgLevel item) {
        return pendingItems.contains(item);
    }

    public void toggleSelected(OrgLevel item) {
        if (isSelected(item)) {
            deselect(item);
        } else {
            select(item);
        }
    }

    public void togglePending(OrgLevel item) {
        if (isPending(item)) {
            pendingItems.remove(item);
        } else {
            addPending(item);
        }
    }

    public void notifyListener() {
        if (listener != null) {
            listener.onSelectionChanged();
        }
    }
}
