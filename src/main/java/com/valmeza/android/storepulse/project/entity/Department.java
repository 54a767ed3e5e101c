package com.valmeza.android.storepulse.project.entity;

import com.google.gson.annotations.SerializedName;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.io.Serializable;

/**
 * Holds a department id and name read by Gson; it is Serializable, as is DepartmentProfile, which
 * keeps a list of these.
 */
public class Department implements Serializable {
    @SerializedName("deptId")
    private String deptId;
    @SerializedName("deptName")
    private String deptName;

    public String getDeptId() {
        return deptId;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    /**
     * The setter stores the raw name, and each read decodes it again through
     * StorePulseUtils.decodeText.
     */
    public String getDeptName() {
        return StorePulseUtils.decodeText(deptName, false);
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }
}
