/*
 * Holds three strings, each written by two setters: setId and setName both write id, setEmpId and
 * setCode write empId, and setDispName and setDescription write dispName, so the last call wins.
 */
package com.valmeza.android.rws.ess.model;

import java.io.Serializable;

public class OptionItem implements Serializable {
    private String id;
    private String empId;
    private String dispName;

    /**
     * Returns id; likewise getCode returns empId and getDescription returns dispName.
     */
    public String getName() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCode() {
        return empId;
    }

    public void setEmpId(String empId) {
        this.empId = empId;
    }

    public String getDescription() {
        return dispName;
    }

    public void setDispName(String dispName) {
        this.dispName = dispName;
    }

    public void setName(String name) {
        this.id = name;
    }

    public void setCode(String code) {
        this.empId = code;
    }

    public void setDescription(String description) {
        this.dispName = description;
    }
}
