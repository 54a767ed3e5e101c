package com.valmeza.android.storepulse.events;

import com.valmeza.android.storepulse.model2.PulseFeed;
import com.valmeza.android.storepulse.model.pulse.comment.Comment;

import java.util.List;

/**
 * Immutable message object
 */

public final class ChartData {
  /**
   * Fields are set only in the constructor and have no setters. The entries list is held by
   * reference, so later changes the caller makes to it still show here.
   */
  private boolean enabled;
  private List<Comment> entries;
  private int level;

  private boolean highlighted;

  private boolean locked;
  private PulseFeed device;

  public ChartData(boolean enabled, List<Comment> entries, int level, boolean highlighted,
      boolean locked, PulseFeed device) {
    this.enabled = enabled;
    this.entries = entries;
    this.level = level;
    this.highlighted = highlighted;
    this.locked = locked;
    this.device = device;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public List<Comment> getEntries() {
    return entries;
  }

  public boolean isHighlighted() {
    return highlighted;
  }

  public boolean isLocked() {
    return locked;
  }

  public PulseFeed getDevice() {
    return device;
  }
}
