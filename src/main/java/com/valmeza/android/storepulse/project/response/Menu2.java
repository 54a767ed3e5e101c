/*
 * A menu node read from JSON, with an id and a list of sub-menus of the same type, so the data
 * forms a tree of any depth.
 */
package com.valmeza.android.storepulse.project.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Menu2 implements Serializable {

  @SerializedName("menuId")
  private String menuId;
  @SerializedName("subMenus")
  private ArrayList<Menu2> subMenus;

  public Menu2(String menuId) {
    this.menuId = menuId;
  }

  public String getMenuId() {
    return menuId;
  }

  public ArrayList<Menu2> getSubMenus() {
    return subMenus;
  }

  /**
   * Two menus are equal when their ids match ignoring case, so "Home" equals "HOME", and two null
   * ids are also equal. ArrayList methods such as contains and indexOf rely on this rule.
   */
  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof Menu2)) {
      return false;
    }
    String otherId = ((Menu2) obj).getMenuId();
    return otherId == null ? getMenuId() == null : otherId.equalsIgnoreCase(getMenuId());
  }

}
