package com.valmeza.android.storepulse.events;

import com.valmeza.android.storepulse.model2.PulseFeed;

/**
 * Tracks one PulseFeed. synced, uploading and failed start false and position starts at zero. The
 * setters do not keep the flags consistent with each other.
 */
public class SessionState {
  private PulseFeed feed;
  private boolean synced;
  private int position;
  private boolean uploading;
  private boolean failed;

  public SessionState(PulseFeed feed) {
    this.feed = feed;
  }

  public PulseFeed getFeed() {
    return feed;
  }

  public boolean isSynced() {
    return synced;
  }

  public void setSynced(boolean synced) {
    this.synced = synced;
  }

  public int getPosition() {
    return position;
  }

  public void setPosition(int position) {
    this.position = position;
  }

  public boolean isUploading() {
    return uploading;
  }

  public void setUploading(boolean uploading) {
    this.uploading = uploading;
  }

  public boolean isFailed() {
    return failed;
  }

  public void setFailed(boolean failed) {
    this.failed = failed;
  }
}
