/*
 * Wraps the "profileList" array of profiles, each an id and a description. The wrapper can be
 * filled by JSON or built directly from a list.
 */
package com.valmeza.android.storepulse.project.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ProfileResponse implements Serializable {
  public class Profile implements Serializable {
    @SerializedName("profileId")
    private String profileId;
    @SerializedName("description")
    private String description;

    public String getProfileId() {
      return profileId;
    }

    public String getDescription() {
      return description;
    }
  }

  @SerializedName("profileList")
  private ArrayList<Profile> profiles;

  /**
   * Stores the given list reference as-is, so later changes to that list show up through
   * getProfiles.
   */
  public ProfileResponse(ArrayList<Profile> profiles) {
    this.profiles = profiles;
  }

  public ArrayList<Profile> getProfiles() {
    return profiles;
  }
}
