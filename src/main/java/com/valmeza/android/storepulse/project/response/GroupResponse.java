/*
 * Maps a response that carries a Status under META and a list of groups under DATA. Each group has
 * a level, a name and a default flag, and none of them can be changed except through JSON binding.
 */
package com.valmeza.android.storepulse.project.response;

import com.google.gson.annotations.SerializedName;
import com.valmeza.android.storepulse.model.access.Status;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class GroupResponse implements Serializable {
  @SerializedName("META")
  private Status meta;

  public Status getMeta() {
    return meta;
  }

  public class Group implements Serializable {
    @SerializedName("grpLevel")
    private String groupLevel;
    @SerializedName("grpName")
    private String groupName;
    @SerializedName("isDefault")
    private String defaultFlag;

    public String getGroupName() {
      // Every read passes the raw name through StorePulseUtils.decodeText with false; the raw
      // field itself is never returned.
      return StorePulseUtils.decodeText(groupName, false);
    }

    public String getGroupLevel() {
      return groupLevel;
    }

    /**
     * Only "Y" in either case counts, so "y" gives true, while null, "N" or any other value gives
     * false.
     */
    public boolean isDefaultGroup() {
      return "Y".equalsIgnoreCase(defaultFlag);
    }

    /**
     * When a group is turned into text it shows its level, not its decoded name.
     */
    @Override
    public String toString() {
      return getGroupLevel();
    }
  }

  @SerializedName("DATA")
  private ArrayList<Group> groups;

  public ArrayList<Group> getGroups() {
    return groups;
  }
}
