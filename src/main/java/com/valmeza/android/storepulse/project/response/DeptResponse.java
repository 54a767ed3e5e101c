/*
 * Wraps the department list found under the JSON key "deptDataArrayList", where each department is
 * an id and a description. The wrapper can also be built directly from a list through its
 * constructor.
 */
package com.valmeza.android.storepulse.project.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class DeptResponse implements Serializable {
  /**
   * This is a non-static inner class, so each Dept belongs to an instance of the enclosing
   * DeptResponse.
   */
  public class Dept implements Serializable {
    @SerializedName("deptId")
    private String deptId;
    @SerializedName("description")
    private String description;

    public String getDeptId() {
      return deptId;
    }

    public String getDescription() {
      return description;
    }
  }

  @SerializedName("deptDataArrayList")
  private ArrayList<Dept> depts;

  public DeptResponse(ArrayList<Dept> depts) {
    this.depts = depts;
  }

  public ArrayList<Dept> getDepts() {
    return depts;
  }
}
