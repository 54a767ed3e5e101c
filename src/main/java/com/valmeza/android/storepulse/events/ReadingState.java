/*
 * Wraps a PulseFeed fixed at construction with a mutable ready flag that starts false and changes
 * only through setReady.
 */
package com.valmeza.android.storepulse.events;

import com.valmeza.android.storepulse.model2.PulseFeed;

public class ReadingState {
    private boolean ready;
    private PulseFeed feed;

    public ReadingState(PulseFeed feed) {
        this.feed = feed;
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public PulseFeed getFeed() {
        return feed;
    }
}
