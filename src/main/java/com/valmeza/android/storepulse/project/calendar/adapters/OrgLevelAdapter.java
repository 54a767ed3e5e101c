/*
 * Adapts the generic tick list to execution levels. Each group is keyed by its level and shown by
 * its name. Ticks are stored in the calFilterOrgLevel map of the shared "leadership" FeedFilter,
 * so a choice outlives this adapter and is visible to anything else that reads that filter.
 */
package com.valmeza.android.storepulse.project.calendar.adapters;

import com.valmeza.android.storepulse.model.selection.FeedFilter;
import com.valmeza.android.storepulse.project.response.GroupResponse;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Searchable execution level list with a tick for the selected ones, kept in the leadership
 * filter's calFilterOrgLevel map, keyed by getGroupLevel.
 */
public class OrgLevelAdapter extends TickListAdapter<GroupResponse.Group> {

    private final FeedFilter selectionStore;

    public OrgLevelAdapter(ArrayList<GroupResponse.Group> items) {
        super(items);
        // Creates the map when it is missing, because TickListAdapter calls containsKey on
        // selection() while binding and tapping, and a null map would fail there.
        this.selectionStore = FeedFilter.getInstance("leadership");
        if (selectionStore.calFilterOrgLevel == null) {
            selectionStore.calFilterOrgLevel = new LinkedHashMap<>(0);
        }
    }

    @Override
    protected String key(GroupResponse.Group item) {
        return item.getGroupLevel();
    }

    @Override
    protected String label(GroupResponse.Group item) {
        return item.getGroupName();
    }

    @Override
    protected LinkedHashMap<String, String> selection() {
        return selectionStore.calFilterOrgLevel;
    }
}
