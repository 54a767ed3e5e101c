/*
 * Holds a department's id, name, level, parent and type, filled by Gson from the matching keys or
 * set in code; all five fields have setters, but only the id and name can be read back through
 * getters.
 */
package com.valmeza.android.rws.ess.advancetimecard.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Department implements Serializable {
    @SerializedName("deptId")
    private String deptId;

    @SerializedName("deptName")
    private String deptName;

    /**
     * Kept as a String rather than a number, both in the JSON mapping and in setDeptLevel.
     */
    @SerializedName("deptLevel")
    private String deptLevel;

    @SerializedName("parentDept")
    private String parentDept;

    @SerializedName("deptType")
    private String deptType;

    public String getDeptId() {
        return deptId;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public void setDeptType(String deptType) {
        this.deptType = deptType;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public void setDeptLevel(String deptLevel) {
        this.deptLevel = deptLevel;
    }

    public void setParentDept(String parentDept) {
        this.parentDept = parentDept;
    }
}
