/*
 * Adapts the generic tick list to priorities. Each priority is keyed by its code and shown as its
 * description with the HTML converted to text. Ticks are stored in the orgFilters map of the same
 * shared "leadership" FeedFilter instance that OrgLevelAdapter writes its own map into.
 */
package com.valmeza.android.storepulse.project.calendar.adapters;

import com.valmeza.android.storepulse.model.selection.FeedFilter;
import com.valmeza.android.storepulse.project.response.PriorityResponse;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Searchable priority list with a tick for the selected ones, kept in the leadership filter's
 * orgFilters map, keyed by getCode.
 */
public class PriorityAdapter extends TickListAdapter<PriorityResponse.Priority> {

    private final FeedFilter selectionStore;

    public PriorityAdapter(ArrayList<PriorityResponse.Priority> items) {
        super(items);
        // An empty map is made up front so that binding and tapping, which read selection()
        // directly, always find a map.
        this.selectionStore = FeedFilter.getInstance("leadership");
        if (selectionStore.orgFilters == null) {
            selectionStore.orgFilters = new LinkedHashMap<>(0);
        }
    }

    @Override
    protected String key(PriorityResponse.Priority item) {
        return item.getCode();
    }

    @Override
    protected String label(PriorityResponse.Priority item) {
        // The converted text is what the rows show, what the search matches and what a tap stores
        // as the map value.
        return StorePulseUtils.htmlToText(item.getDescription());
    }

    @Override
    protected LinkedHashMap<String, String> selection() {
        return selectionStore.orgFilters;
    }
}
