package com.valmeza.android.storepulse.project.groups.model;

/**
 * Pairs a display name with a code and a selection flag. Name and code are fixed at construction,
 * and the flag, which starts false, is the only mutable part.
 */
public class SelectableItem {
  private String name;
  private String code;
  private boolean selected = false;

  public SelectableItem(String name, String code) {
    this.name = name;
    this.code = code;
  }

  public String getName() {
    return name;
  }

  public String getCode() {
    return code;
  }

  public boolean isSelected() {
    return selected;
  }

  public void setSelected(boolean selected) {
    this.selected = selected;
  }
}
