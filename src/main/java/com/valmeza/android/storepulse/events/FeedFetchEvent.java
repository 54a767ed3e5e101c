package com.valmeza.android.storepulse.events;

/**
 * Posted when an incoming feed load starts (complete false) and when it ends (complete true).
 * A paging load (reset) is in progress behind the list; a first load covers the screen.
 */
public class FeedFetchEvent {
  private final boolean inProgress;
  private final boolean complete;

  public FeedFetchEvent(boolean inProgress, boolean complete) {
    this.inProgress = inProgress;
    this.complete = complete;
  }

  public boolean isInProgress() {
    return inProgress;
  }

  public boolean isComplete() {
    return complete;
  }
}
