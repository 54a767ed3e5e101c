package com.valmeza.android.storepulse.events;

import com.valmeza.android.storepulse.model2.PulseFeed;
import com.valmeza.android.storepulse.model.pulse.comment.Comment;

import java.util.List;

/**
 * Immutable message object
 */

public final class ChartData {
  /**
   * Fields are set only in the constructor and have no setters. The comments list is held by
   * reference, so later changes the caller makes to it still show here.
   */
  private boolean loading;
  private List<Comment> comments;
  private int endedCommuCount;

  private boolean confidential;

  private boolean first;
  private PulseFeed feed;

  public ChartData(boolean loading, List<Comment> comments, int endedCommuCount, boolean confidential,
      boolean first, PulseFeed feed) {
    this.loading = loading;
    this.comments = comments;
    this.endedCommuCount = endedCommuCount;
    this.confidential = confidential;
    this.first = first;
    this.feed = feed;
  }

  public boolean isLoading() {
    return loading;
  }

  public List<Comment> getComments() {
    return comments;
  }

  public boolean isConfidential() {
    return confidential;
  }

  public boolean isFirst() {
    return first;
  }

  public PulseFeed getFeed() {
    return feed;
  }
}
