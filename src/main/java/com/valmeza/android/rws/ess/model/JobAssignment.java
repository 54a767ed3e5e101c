/*
 * Pairs a job code string with an int person id; both are read and written directly, and personId
 * is 0 until set.
 */
package com.valmeza.android.rws.ess.model;

import java.io.Serializable;

public class JobAssignment implements Serializable {
    private String jobCode;
    private int personId;

    public String getJobCode() {
        return jobCode;
    }

    public void setJobCode(String jobCode) {
        this.jobCode = jobCode;
    }

    public int getPersonId() {
        return personId;
    }

    public void setPersonId(int personId) {
        this.personId = personId;
    }
}
