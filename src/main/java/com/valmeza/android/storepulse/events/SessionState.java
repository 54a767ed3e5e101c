package com.valmeza.android.storepulse.events;

import com.valmeza.android.storepulse.model2.PulseFeed;

/**
 * Tracks one PulseFeed. synced, uploading and failed start false and retries starts at zero. The
 * setters do not keep the flags consistent with each other.
 */
public class SessionState {
  private PulseFeed device;
  private boolean synced;
  private int retries;
  private boolean uploading;
  private boolean failed;

  public SessionState(PulseFeed device) {
    this.device = device;
  }

  public PulseFeed getDevice() {
    return device;
  }

  public boolean isSynced() {
    return synced;
  }

  public void setSynced(boolean synced) {
    this.synced = synced;
  }

  public int getRetries() {
    return retries;
  }

  public void setRetries(int retries) {
    this.retries = retries;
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
