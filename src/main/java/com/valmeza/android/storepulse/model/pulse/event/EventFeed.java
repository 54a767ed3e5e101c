/*
 * Holds one event feed read by Gson: an integer key plus the panels from the "eventPanelList" JSON
 * key. Equality rests on the key alone, so feeds from separate fetches match when their keys
 * match.
 */
package com.valmeza.android.storepulse.model.pulse.event;

import java.io.Serializable;
import java.util.List;

/**
 * Object class to event feed*.
 */

public class EventFeed implements Serializable {
    @com.google.gson.annotations.SerializedName("feedKey")
    public int feedKey;
    @com.google.gson.annotations.SerializedName("eventPanelList")
    private List<EventPanel> eventPanels;

    /**
     * getEventPanels and getPanels return the same list object, with no copy.
     */
    public List<EventPanel> getEventPanels() {
        return eventPanels;
    }

    public void setEventPanels(List<EventPanel> eventPanels) {
        this.eventPanels = eventPanels;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        EventFeed eventFeed = (EventFeed) o;

        // Only feedKey is compared, so two feeds both keyed 7 are equal even when their panel
        // lists differ.
        if (feedKey != eventFeed.feedKey) {
            return false;
        }
        return true;
    }

    public List<EventPanel> getPanels() {
        return eventPanels;
    }
}
