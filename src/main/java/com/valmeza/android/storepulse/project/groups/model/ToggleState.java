package com.valmeza.android.storepulse.project.groups.model;

/**
 * Holds one enabled flag that is set only at construction; the no-argument constructor leaves it
 * false.
 */
public class ToggleState {
  private boolean enabled;
  public ToggleState() {
  }

  public ToggleState(boolean enabled) {
    this.enabled = enabled;
  }



  public  boolean isEnabled(){
    return enabled;
  }
}
